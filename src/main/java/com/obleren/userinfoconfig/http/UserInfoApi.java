package com.obleren.userinfoconfig.http;

import com.alibaba.fastjson.JSONObject;
import com.obleren.userinfoconfig.model.UserInfoResult;
import com.obleren.userinfoconfig.model.UserInfoResultBean;
import com.obleren.userinfoconfig.model.UserInfoType;

import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Retrofit endpoints resolved against APIUrls.BASE_URL. Every path starts with '/', so it resolves
 * from the host root and any path part of the base URL is dropped. Path values are URL-encoded by
 * Retrofit before substitution. In getCollectStatus the Java parameter collectType fills the
 * {resourceType} segment. The page and pageSize values are sent as query parameters exactly as
 * given. Every response is wrapped in HttpResult, so callers check success or apply
 * HttpResponseListOperator to get the data. The PUT methods send the given JSONObject as the
 * request body through the Gson converter configured in ServiceGenerator.
 */
public interface UserInfoApi {

    /**
     * 获取登录用户的历史记录总量统计
     *
     * @return rx.Observable<HttpResult < List < UserInfoType>>>
     */
    @GET("/api/view/history/category")
    Observable<HttpResult<List<UserInfoType>>> getViewHistoryType();

    /**
     * 分页翻页获取专属园地登录用户浏览记录
     * 不同类型细分
     *
     * @param collectType 历史记录的类型
     * @param page        页码
     * @param pageSize    分页页面数应该传递多少
     * @return rx.Observable<HttpResult < UserInfoResult>>
     */
    @GET("/api/view/history/{collectType}/detail")
    Observable<HttpResult<UserInfoResult>> getViewHistoryList(@Path("collectType") String collectType,
                                                              @Query("page") int page,
                                                              @Query("pageSize") int pageSize);

    /**
     * 获取收藏状态
     *
     * @param collectType 收藏的类型
     * @param id          资源id
     * @return rx.Observable<HttpResult < UserInfoResultBean>>
     */
    @GET("/api/collect/{resourceType}/{id}/status")
    Observable<HttpResult<UserInfoResultBean>> getCollectStatus(@Path("resourceType") String collectType,
                                                                @Path("id") String id);


    /**
     * 记录用户浏览历史信息
     *
     * @param param 用户浏览历史记录项
     */
    @PUT("/api/view/history")
    Observable<HttpResult<JSONObject>> recordViewHistory(@Body JSONObject param);

    /**
     * 收藏/取消
     *
     * @param param 用户收藏项
     * @return rx.Observable<HttpResult < JSONObject>>
     */
    @PUT("/api/collect")
    Observable<HttpResult<JSONObject>> collect(@Body JSONObject param);

    /**
     * 删除我的收藏夹
     *
     * @param collectType 收藏的类型
     * @param favoriteId  文件夹ID
     * @return Observable<HttpResult < Boolean>>
     */
    @DELETE("/api/collect/{collectType}/favorite/{favoriteId}")
    Observable<HttpResult<Boolean>> collectDeleteFolder(@Path("collectType") String collectType,
                                                        @Path("favoriteId") int favoriteId);

    /**
     * 获取全部收藏种类接口
     *
     * @return rx.Observable<HttpResult < List < UserInfoType>>>
     */
    @GET("/api/collect/category")
    Observable<HttpResult<List<UserInfoType>>> getCollectType();

    /**
     * 分页翻页获取专属园地
     * 不同类型细分
     *
     * @param collectType 收藏的类型
     * @param page        页码
     * @param pageSize    分页页面数应该传递多少
     * @return rx.Observable<HttpResult < UserInfoResult>>
     */
    @GET("/api/collect/{collectType}/detail")
    Observable<HttpResult<UserInfoResult>> getCollectList(@Path("collectType") String collectType,
                                                          @Query("page") int page,
                                                          @Query("pageSize") int pageSize);

    /**
     * 分页翻页获取用户发布主题贴
     *
     * @param page     页码
     * @param pageSize 分页页面数
     * @return rx.Observable<HttpResult < UserInfoResult>>
     */
    @GET("/api/medical/discuss/post/list")
    Observable<HttpResult<UserInfoResult>> getPostList(@Query("page") int page,
                                                       @Query("pageSize") int pageSize);
}
