/*
 * Wraps two server calls of the face-verification flow as Rx subscriptions. getFaceVerPreInfo
 * requests the preparation data for a scene and hands it to a ProjectFaceVerPreInfoCallBack.
 * getFaceVerStatus asks the server for the final result of a finished scan and reports it to a
 * TCFaceDetectServerUtils.FaceDetectCallback. Both calls keep only the first response in each
 * one-second window, and both send errors down the failure branch of their callback.
 */
package com.drarorel.dossier.medicalrecord.usercenter.faceDectect.util;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.http.HttpResponseListOperator;
import com.drarorel.dossier.http.MedChartHttpClient;
import com.drarorel.dossier.medicalrecord.usercenter.faceDectect.model.FaceVerPrepareInfo;
import com.drarorel.dossier.medicalrecord.usercenter.faceDectect.model.FaceVerStatusInfo;
import com.welveza.utils.RxUtils;
import com.obleren.xDesign.XToast;

import java.util.concurrent.TimeUnit;

import rx.functions.Action1;

/**
 * 项目中人脸识别相关工具类
 */
public class ProjectFaceDetectUtil {
    /**
     * Scene codes sent as the "scene" request field. TCFaceDetectServerUtils declares the same
     * values, 0 and 1, as FACE_SCENE_PROJECT and FACE_SCENE_COMMON.
     */
    public static int FACE_PROJECT_SCENE = 0; // 项目
    public static int FACE_COMMON_SCENE = 1;  // 常规场景
    public static String FORM_PROJECT = "projectPage";  // 项目

    public static String FORM_PATIENT_DETAIL = "patientDetailPage";  // 患者详情

    /**
     * 获取项目人脸识别的一些参数
     */
    public static void getFaceVerPreInfo(final Activity context, int scene, final ProjectFaceVerPreInfoCallBack back) {

        // The request body is a JSON object that carries only the scene code.
        JSONObject param = new JSONObject();
        param.put("scene", scene);
        MedChartHttpClient.getUasService().getFaceVerPrepareInfo(param).throttleFirst(1, TimeUnit.SECONDS)
                .lift(new HttpResponseListOperator<FaceVerPrepareInfo>()).compose(RxUtils.<FaceVerPrepareInfo>applySchedulers()).
                subscribe(new Action1<FaceVerPrepareInfo>() {

                    @Override
                    public void call(FaceVerPrepareInfo faceVerPrepareInfo) {
                        back.success(faceVerPrepareInfo);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // An error with a non-empty message is first shown to the user as a toast.
                        // fail() runs in either case, so the caller hears about every error that
                        // reaches this handler.
                        if (!TextUtils.isEmpty(throwable.getMessage())) {
                            XToast.makeText(context, throwable.getMessage()).show();
                        }
                        back.fail();
                    }
                });
    }

    public static void getFaceVerStatus(FaceVerPrepareInfo info, final TCFaceDetectServerUtils.FaceDetectCallback callback) {
        // The status request reuses the id and agreement number from the prepare data, so info
        // must be the object that getFaceVerPreInfo delivered for this attempt. The trailing
        // argument is fixed at 1.
        MedChartHttpClient.getUasService().
                getFaceVerResult(info.getId(), info.getAgreementNo(),1).throttleFirst(1, TimeUnit.SECONDS).
                lift(new HttpResponseListOperator<FaceVerStatusInfo>()).compose(RxUtils.<FaceVerStatusInfo>applySchedulers()).
                subscribe(new Action1<FaceVerStatusInfo>() {
                    @Override
                    public void call(final FaceVerStatusInfo response) {

                        // Only a non-null response with status 1 counts as success. For example,
                        // status 0 calls onFailed with the server's reason, and a null response
                        // falls back to the default failure text.
                        if (null != response && response.getStatus() == 1) {
                            callback.onSuccess();
                        } else {
                            callback.onFailed(null!=response?response.getReason():"刷脸失败");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Request errors also end in onFailed, with the exception message, or with
                        // the same default text when that message is empty.
                        callback.onFailed(!TextUtils.isEmpty(throwable.getMessage()) ? throwable.getMessage() : "刷脸失败");
                    }
                });

    }

    /**
     * Receives the outcome of getFaceVerPreInfo: success with the parsed prepare data, or fail()
     * after any request error.
     */
    public interface ProjectFaceVerPreInfoCallBack {
        void  success(FaceVerPrepareInfo info);
        void  fail();
    }
}
