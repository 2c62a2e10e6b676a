package com.welveza.ad.network.service;

import com.welveza.ad.model.AdSystemBaseResult;
import com.welveza.ad.model.BannerInfo;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * 广告系统 service类
 */
public interface AdSystemService {

    /**
     * 获取banner
     */
    @GET("/api/app/ad")
    Observable<AdSystemBaseResult<List<BannerInfo>>> getBannerList(@Query("location") int location);


    /**
     * 获取兴趣科室banner
     */
    @GET("/api/app/interest/ad")
    Observable<AdSystemBaseResult<List<BannerInfo>>> getBannerListByInterestSpecialty(@Query("location") int location, @Query("department") String department);

    /**
     * 上传点击日志
     *
     * @param bannerId 广告ID
     * @param rank     广告排序
     */
    @FormUrlEncoded
    @POST("/api/app/ad/click/{bannerId}/{rank}")
    Observable<AdSystemBaseResult> reportBannerClick(@Path("bannerId") int bannerId,
                                                     @Path("rank") int rank,
                                                     @Field("itemType") String itemType,
                                                     @Field("keyword") String itemValue);

}
