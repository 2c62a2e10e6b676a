/*
 * Declares Retrofit reads of the reference data used to fill in a profile: areas by parent id,
 * hospitals, schools, departments, role titles and majors, plus two posts that add a school or a
 * hospital and return an Integer payload. Its paths have no leading slash, so they resolve under
 * the base URL's path instead of replacing it. Hospital, school and major lists come wrapped in
 * BaseJsonListResult, while areas, departments and titles come as plain lists.
 */
package com.drarorel.usercenter.network.services;

import com.drarorel.usercenter.models.BaseJsonListResult;
import com.drarorel.usercenter.models.CityInfo;
import com.drarorel.usercenter.models.CollegeInfo;
import com.drarorel.usercenter.models.DepartmentInfo;
import com.drarorel.usercenter.models.HospitalInfo;
import com.drarorel.usercenter.models.MajorInfo;
import com.drarorel.usercenter.models.NewBaseJsonResult;
import com.drarorel.usercenter.models.ProfessionalTitleInfo;
import com.drarorel.usercenter.models.ProvinceInfo;

import java.util.HashMap;
import java.util.List;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import rx.Observable;

/**
 * getProvinceList and getCityList call the same data/area/sub/{parentId} endpoint and differ only
 * in the type Gson builds for each list entry; the two search calls put keyword, page index and
 * page size into path segments, so the keyword is URL-encoded into its own segment.
 */
public interface UserDataService {

    /**
     * 获取省份（一级城市）
     */
    @GET("data/area/sub/{parentId}")
    Observable<NewBaseJsonResult<List<ProvinceInfo>>> getProvinceList(@Path("parentId") int areaId);


    /**
     * 获取城市（下级地区）
     */
    @GET("data/area/sub/{parentId}")
    Observable<NewBaseJsonResult<List<CityInfo>>> getCityList(@Path("parentId") int areaId);

    /**
     * 获取本省、本城医院列表。可从第一页开始，取到尽头
     */
    @GET("data/hospital/{areaId}")
    Observable<NewBaseJsonResult<BaseJsonListResult<HospitalInfo>>> getHospitalList(@Path("areaId") int areaId);

    /**
     * 根据关键字模糊查找，并分页。可从第一页开始，取到尽头
     */
    @GET("data/hospital/{areaId}/{keyword}/{index}/{size}")
    Observable<NewBaseJsonResult<BaseJsonListResult<HospitalInfo>>> searchHospital(@Path("areaId") int areaId, @Path("keyword") String keyword, @Path("index") int pageIndex, @Path("size") int pageSize);

    /**
     * 根据科室parentId及医院hospitalId查询科室列表
     */
    @GET("data/department/{parentId}/{hospitalId}/{roleId}")
    Observable<NewBaseJsonResult<List<DepartmentInfo>>> getDepartments(@Path("parentId") int parentId, @Path("hospitalId") int hospitalId, @Path("roleId") int roleId);

    /**
     * 根据职位id查询职称
     *
     * @param id 职位id
     */
    @GET("data/user/spec/{roleId}/title")
    Observable<NewBaseJsonResult<List<ProfessionalTitleInfo>>> getTitleByRole(@Path("roleId") int id);

    /**
     * 根据地区查询学校
     */
    @GET("data/school/{areaId}")
    Observable<NewBaseJsonResult<BaseJsonListResult<CollegeInfo>>> getCollegeList(@Path("areaId") int areaId);

    /**
     * 添加学校
     */
    @POST("data/school")
    Observable<NewBaseJsonResult<Integer>> addSchool(@Body HashMap<String, String> param);

    /**
     * 添加医院
     */
    @POST("data/hospital")
    Observable<NewBaseJsonResult<Integer>> addHospital(@Body HashMap<String, String> param);

    /**
     * 注册界面学校搜索
     */
    @GET("data/school/{areaId}/{keyword}/{index}/{size}")
    Observable<NewBaseJsonResult<BaseJsonListResult<CollegeInfo>>> searchCollege(@Path("areaId") int areaId, @Path("keyword") String key, @Path("index") int from, @Path("size") int size);

    /**
     * 获取专业下拉列表
     */
    @GET("data/school/0/major")
    Observable<NewBaseJsonResult<BaseJsonListResult<MajorInfo>>> getMajors();

    /**
     * Fetches the child departments of parentId alone, without the hospital and role segments that
     * getDepartments adds, and returns a plain list.
     */
    @GET("data/department/sub/{parentId}")
    Observable<NewBaseJsonResult<List<DepartmentInfo>>> getSubDepartments(@Path("parentId") int parentId);
}
