/*
 * Declares the Retrofit GET lookups for reference data: areas, hospitals, schools, majors,
 * departments and professional titles. Each method fills its path placeholders from its int or
 * String arguments and returns an RxJava Observable, which sends the request when it is subscribed
 * and emits the parsed NewBaseJsonResult. Results come back either as a bare List or, for
 * hospitals, schools and majors, inside a BaseJsonListResult. Paths have no leading slash, so they
 * are appended to the base URL's own path.
 */
package com.drarorel.usercenter.network;

import com.drarorel.usercenter.models.BaseJsonListResult;
import com.drarorel.usercenter.models.CityInfo;
import com.drarorel.usercenter.models.CollegeInfo;
import com.drarorel.usercenter.models.DepartmentInfo;
import com.drarorel.usercenter.models.HospitalInfo;
import com.drarorel.usercenter.models.MajorInfo;
import com.drarorel.usercenter.models.NewBaseJsonResult;
import com.drarorel.usercenter.models.ProfessionalTitleInfo;
import com.drarorel.usercenter.models.ProvinceInfo;

import java.util.List;

import retrofit.http.GET;
import retrofit.http.Path;

import rx.Observable;

/**
 * getProvinceList and getCityList hit the same path with a parentId and differ only in the element
 * type the data is parsed into. In both search methods the keyword fills a path segment, so
 * Retrofit URL-encodes it, and a null keyword fails when the request is built; index and size
 * select the page.
 */
public interface NewUserCenterService {
    /**
     * 获取省列表信息
     *
     * @param parentId
     * @return
     */
    @GET("data/area/sub/{parentId}")
    Observable<NewBaseJsonResult<List<ProvinceInfo>>> getProvinceList(@Path("parentId") int parentId);

    /**
     * 获取市列表信息
     *
     * @param parentId
     * @return
     */
    @GET("data/area/sub/{parentId}")
    Observable<NewBaseJsonResult<List<CityInfo>>> getCityList(@Path("parentId") int parentId);

    /**
     * 获取医院名称接口
     *
     * @param areaId
     * @return
     */
    @GET("data/hospital/{areaId}")
    Observable<NewBaseJsonResult<BaseJsonListResult<HospitalInfo>>> getHospitalList(@Path("areaId") int areaId);

    /**
     * 获取学校接口
     *
     * @param areaId
     * @return
     */
    @GET("data/school/{areaId}")
    Observable<NewBaseJsonResult<BaseJsonListResult<CollegeInfo>>> getCollegeList(@Path("areaId") int areaId);

    /**
     * 获取专业列表
     * @return
     */
    @GET("data/school/0/major")
    Observable<NewBaseJsonResult<BaseJsonListResult<MajorInfo>>> getMajors();

    /**
     * 根据关键字查询医院
     * @param areaId
     * @param hospitalName
     * @param page
     * @param pageSize
     * @return
     */
    @GET("data/hospital/{areaId}/{keyword}/{index}/{size}")
    Observable<NewBaseJsonResult<BaseJsonListResult<HospitalInfo>>> searchHospital(
            @Path("areaId") int areaId,
            @Path("keyword") String hospitalName,
            @Path("index") int page,
            @Path("size") int pageSize);


    /**
     * Puts departmentId before the fixed recur segment and, like getSubDepartments, returns a bare
     * List rather than a BaseJsonListResult.
     */
    @GET("data/department/{departmentId}/recur")
    Observable<NewBaseJsonResult<List<DepartmentInfo>>> getDepartment(
            @Path("departmentId") int departmentId);

    /***
     * 根据关键字查询院校
     * @param areaId
     * @param key
     * @param page
     * @param pageSize
     * @return
     */
    @GET("data/school/{areaId}/{keyword}/{index}/{size}")
    Observable<NewBaseJsonResult<BaseJsonListResult<CollegeInfo>>> searchCollege(
            @Path("areaId") int areaId,
            @Path("keyword") String key,
            @Path("index") int page,
            @Path("size") int pageSize);

    @GET("data/department/sub/{parentId}")
    Observable<NewBaseJsonResult<List<DepartmentInfo>>> getSubDepartments(@Path("parentId") int parentId);


    /**
     * roleId sits in the middle of the path before /title, and the result is a bare List of
     * ProfessionalTitleInfo.
     */
    @GET("data/user/spec/{roleId}/title")
    Observable<NewBaseJsonResult<List<ProfessionalTitleInfo>>> getTitleByRole(
            @Path("roleId") int roleId);
}
