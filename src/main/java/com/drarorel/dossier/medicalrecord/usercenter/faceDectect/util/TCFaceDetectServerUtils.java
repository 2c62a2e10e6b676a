/*
 * Runs one face verification from start to end. openCloudFaceService fetches prepare data through
 * ProjectFaceDetectUtil and records a start event, then openService packs that data into a Bundle
 * for the face-verify SDK. The SDK must log in through initSdk before startWbFaceVerifySdk can
 * run, so verification starts only inside onLoginSuccess. When the SDK reports a passed scan, the
 * server confirms it through getFaceVerStatus, and that check alone can trigger
 * FaceDetectCallback.onSuccess; failures reported by the SDK record an end event and go to
 * onFailed. The SDK instance is released after each finish and after a failed login, so each
 * attempt starts again with initSdk.
 */
package com.drarorel.dossier.medicalrecord.usercenter.faceDectect.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.drarorel.dossier.medicalrecord.usercenter.faceDectect.model.FaceVerPrepareInfo;
import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.obleren.xDesign.XToast;

import java.util.HashMap;
import java.util.Map;

/**
 * 腾讯云实名制认证帮助类
 */
public class TCFaceDetectServerUtils {
    static String TAG = "TCFaceDetectServerUtils";
    /**
     * Target-page names below are written into analytics events as target_page_name. The
     * SOURCE_PAGE values are candidates for the page field.
     */
    public static final String TARGET_PAGE_FACE_PATIENT = "患者详情页";
    public static final String TARGET_PAGE_CERT = "项目门禁页面";
    public static final String TARGET_PAGE_PROJECT = "项目首页";
    public static final String TARGET_PAGE_USER_CENTER = "我的页面";

    public static final String SOURCE_PAGE_FACE = "人脸识别页面";
    public static final String SOURCE_PAGE_FACE_RESULT = "人脸识别结果页";

    public static final int FACE_SCENE_PROJECT = 0; // 项目
    public static final int FACE_SCENE_COMMON = 1;  // 常规场景
    /**
     * Public entry point. It logs the call and then delegates everything to getFaceDetectInfo.
     */
    public static void openCloudFaceService(final String source, final Context context, int scene, final String targetPage, final FaceDetectCallback callback) {
        Log.d(TAG, "openCloudFaceService");
        getFaceDetectInfo(source, context, scene, targetPage, callback);
    }

    /**
     * 获取项目人脸识别的一些参数
     */
    public static void getFaceDetectInfo( final String source, final Context context, int scene, final String targetPage, final FaceDetectCallback callback) {
        //开始人脸统计
        ProjectFaceDetectUtil.getFaceVerPreInfo((Activity) context, scene, new ProjectFaceDetectUtil.ProjectFaceVerPreInfoCallBack() {
            @Override
            public void success(FaceVerPrepareInfo result) {
                // The context is cast to Activity before the prepare request, so callers must pass
                // an Activity or the cast throws. On success the start event is recorded before
                // the SDK is opened, with the agreement number logged as the service order id.
                trackFaceStart(source, result.getOpenApiUserId(), result.getAgreementNo(), targetPage);
                openService(source,  context, result, targetPage, callback);


            }

            @Override
            public void fail() {

            }
        });

    }


    public static void openService(final String source, final Context context, final FaceVerPrepareInfo prepareInfo, final String targetPage, final FaceDetectCallback callback) {
        Bundle data = new Bundle();
        // Every SDK input comes from the server's prepare data, passed in the order the InputData
        // constructor takes them, with the verification mode fixed to GRADE.
        WbCloudFaceVerifySdk.InputData inputData = new WbCloudFaceVerifySdk.InputData(
                prepareInfo.getFaceId(),
                prepareInfo.getAgreementNo(),
                prepareInfo.getOpenApiAppId(),
                prepareInfo.getOpenApiAppVersion(),
                prepareInfo.getOpenApiNonce(),
                prepareInfo.getOpenApiUserId(),
                prepareInfo.getOpenApiSign(),
                FaceVerifyStatus.Mode.GRADE,
                prepareInfo.getKeyLicence());
        // The SDK gets its input and its UI and compare options only through this Bundle, keyed by
        // these string names.
        data.putSerializable("inputData", inputData);

        data.putString("WBFaceVerifyLanguage", "WBFaceVerifyLanguage_zh_cn");
        /**
         * 设置界面颜色主题模式
         */
        data.putString("colorMode", "custom");

        /**
         * 是否横版显示
         * isLandscape
         * false 竖版
         * true 横版
         */
        data.putBoolean("isLandscape", false);
        /**
         * 设置比对类型
         */
        data.putString("compareType", "idCard");

        // SDK logging is switched on for every session started here.
        data.putBoolean("isEnableLog", true);
        Log.d(TAG, "WbCloudFaceVerifySdk initSdk");
        WbCloudFaceVerifySdk.getInstance().initSdk(context, data, new WbCloudFaceVerifyLoginListener() {
            @Override
            public void onLoginSuccess() {
                Log.i(TAG, "onLoginSuccess");

                // This call sits inside onLoginSuccess because verification can only start after
                // initSdk has logged in.
                WbCloudFaceVerifySdk.getInstance().startWbFaceVerifySdk(context, new WbCloudFaceVerifyResultListener() {

                    /**
                     * 人脸识别 刷脸结果回调
                     *
                     * @param wbFaceVerifyResult 刷脸 sdk 返回的数据。包含了比对得分和活体得分
                     */
                    @Override
                    public void onFinish(WbFaceVerifyResult wbFaceVerifyResult) {
                        // Three outcomes are handled: a passed scan, a failed scan with or without
                        // an error object, and a null result. The last two call onFailed directly.
                        if (wbFaceVerifyResult != null) {
                            if (wbFaceVerifyResult.isSuccess()) {
                                //刷脸成功。
                                trackFaceEnd(source, prepareInfo.getOpenApiUserId(), prepareInfo.getAgreementNo(), targetPage, true, "", "", "");
                                Log.d(TAG, "刷脸成功! liveRate=" + wbFaceVerifyResult.getLiveRate()
                                        + "; similarity=" + wbFaceVerifyResult.getSimilarity());

                                // A passed scan on the device does not end the flow. The server
                                // status check decides whether the callback gets onSuccess or
                                // onFailed.
                                ProjectFaceDetectUtil.getFaceVerStatus(prepareInfo, callback);

                            } else {
                                //刷脸失败。
                                WbFaceError wbFaceError = wbFaceVerifyResult.getError();
                                // With no error object, desc and reason fall back to the default
                                // text and code becomes an empty string. desc is also the message
                                // passed to onFailed.
                                String desc = wbFaceError != null ? wbFaceError.getDesc() : "人脸识别失败";
                                String reason = wbFaceError != null ? wbFaceError.getReason() : "人脸识别失败";
                                String code = wbFaceError != null ? wbFaceError.getCode() : "";
                                trackFaceEnd(source, prepareInfo.getOpenApiUserId(), prepareInfo.getAgreementNo(), targetPage, false, code, desc, reason);
                                if (wbFaceError != null) {
                                    Log.d(TAG, "刷脸失败！"
                                            + "domain=" + wbFaceError.getDomain()
                                            + " ;code= " + wbFaceError.getCode()
                                            + " ;desc=" + wbFaceError.getDesc()
                                            + ";reason=" + wbFaceError.getReason());

                                    // Errors from the compare-server domain also log the liveness
                                    // and similarity scores, which help tell a mismatch from a
                                    // liveness failure.
                                    if (wbFaceError.getDomain().equals("WBFaceErrorDomainCompareServer")) {
                                        Log.d(TAG, "对比失败，liveRate=" + wbFaceVerifyResult.getLiveRate()
                                                + "; similarity=" + wbFaceVerifyResult.getSimilarity());
                                    }
                                } else {
                                    Log.e(TAG, "sdk返回error为空！");
                                }
                                callback.onFailed(desc);

                            }

                        } else {
                            Log.e(TAG, "sdk返回结果为空！");
                            callback.onFailed("刷脸失败");
                        }
                        Log.d(TAG, "更新userId");
                        // Release runs on every path through onFinish, including the success path,
                        // while the server status request is still running.
                        WbCloudFaceVerifySdk.getInstance().release();

                    }
                });
            }

            @Override
            public void onLoginFailed(WbFaceError wbFaceError) {
                Log.i(TAG, "onLoginFailed!");
                // Login failure uses the same fallbacks as a failed scan and records a failed end
                // event. It then shows a toast and releases the SDK, without calling the callback.
                String desc = wbFaceError != null ? wbFaceError.getDesc() : "人脸识别初始化失败";
                String reason = wbFaceError != null ? wbFaceError.getReason() : "人脸识别初始化失败";
                String code = wbFaceError != null ? wbFaceError.getCode() : "";
                trackFaceEnd(source, prepareInfo.getOpenApiUserId(), prepareInfo.getAgreementNo(), targetPage, false, code, desc, reason);
                if (wbFaceError != null) {
                    Log.d(TAG, "登录失败！"
                            + "domain=" + wbFaceError.getDomain()
                            + " ;code= " + wbFaceError.getCode()
                            + " ;desc=" + wbFaceError.getDesc()
                            + ";reason=" + wbFaceError.getReason());
                    wbFaceError.getDomain().equals("WBFaceErrorDomainParams");
                    XToast.makeText(context, wbFaceError.getDesc()).show();

                } else {
                    XToast.makeText(context, "登录刷脸sdk失败").show();
                    Log.e(TAG, "sdk返回error为空！");
                }
                // Releasing here means a retry has to go through initSdk again.
                WbCloudFaceVerifySdk.getInstance().release();
            }
        });
    }


    /**
     * 开始人脸识别
     * @param source 当前页面
     * @param userId
     * @param orderId
     * @param targetPage 需要进入的页面
     */
    public static void trackFaceStart(String source, String userId, String orderId,String targetPage) {
        // A fresh property map is built for each event. The service provider is fixed, and the
        // agreement number is logged as service_order_id.
        Map<String, Object> props = new HashMap<>();
        props.put("page", source);
        props.put("description", "开始人脸识别");
        props.put("user_id", userId);

        props.put("service_provider", "腾讯云");
        props.put("service_order_id", orderId);
        props.put("target_page_name", targetPage);
        MedChartDataAnalyzer.trackEvent("face_recognition_start", props);
    }

    /**
     *  人脸识别结束
     * @param source 当前页面
     * @param userId
     * @param orderId
     * @param targetPage 需要进入的页面
     * @param isSuccess 是否识别成功
     * @param errorCode 返回错误码
     * @param message 返回信息
     * @param reason 错误字段内容
     */
    public static void trackFaceEnd(String source, String userId, String orderId,String targetPage,
                                    boolean isSuccess, String errorCode, String message, String reason) {
        Map<String, Object> props = new HashMap<>();
        props.put("page", source);
        props.put("description", "完成人脸识别");
        props.put("user_id", userId);
        // The boolean outcome is logged as a text result. errorCode, message and reason are empty
        // strings on success.
        String result = isSuccess ? "成功" : "失败";
        props.put("service_provider", "腾讯云");
        props.put("service_order_id", orderId);
        props.put("target_page_name", targetPage);
        props.put("result", result);
        props.put("errorCode", errorCode);
        props.put("message", message);
        props.put("reason", reason);
        // Uses a separate event name from the start event, so a start can be paired with its end
        // through user_id and service_order_id.
        MedChartDataAnalyzer.trackEvent("face_recognition_done", props);


    }


    /**
     * onSuccess is reached only after the server reports status 1. onFailed carries a message that
     * can be shown to the user, taken from the SDK error, the server reason or a default text.
     */
    public interface FaceDetectCallback {
        void onSuccess();
        void onFailed(String errorMsg);
    }

}
