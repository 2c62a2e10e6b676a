/*
 * Bridges a Flutter method channel to host-app features. Each incoming method name is routed to
 * one call on the XSLCloudAcadePluginInterface supplied at construction. Most methods reply with a
 * null success right away. chooseImg, uploadImg and playAudio reply only when the host calls back.
 * The channel is created on FlutterBoost's shared engine when the plugin attaches, and its handler
 * is cleared on detach. The activity and binding are kept in static fields, so every instance
 * shares them.
 */
package com.obleren.cloudplugin;

import android.app.Activity;

import com.idlefish.flutterboost.FlutterBoost;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * CloudAcadePlugin
 */
public class XSLCloudAcadePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    /**
     * The Dart side must open a channel with this same name for calls to arrive here.
     */
    static String CHANNEL = "XSLCommonsPlugin";
    /**
     * These strings are compared exactly against call.method in onMethodCall, so they must match
     * the names Dart sends.
     */
    static String SHARE = "share", CHOOSE_IMG = "chooseImg", CHOOSE_IMG_RESULT = "chooseImgResult", UPLOAD_IMG = "uploadImg",
            GO_BACK = "goBack", HIDE_MAIN_TAB = "hideMainTab", SHOW_MAIN_TAB = "showMainTab", GO_CLOUD_CLASSROOM = "goCloudClassRoom", GO_LINK_DETAIL = "goLinkDetail",
            GO_WEBVIEW = "goWebView", PLAY_AUDIO = "playAudio", STOP_AUDIO = "stopAudio", PREVIEW_IMAGE = "Preview_Image", TRACK_EVENT = "trackEvent", BOTTOM_BAR_HIDDEN = "bottomBarHidden", PUSH_NATIVE_PAGE = "pushNativePage";
    static PluginRegistry.Registrar registrar;
    /**
     * Set on activity attach and reattach, and cleared on detach. Being static, it holds whichever
     * instance was updated last.
     */
    static Activity activity;
    static FlutterPluginBinding flutterPluginBinding;


    /**
     * Holds the pending reply of the most recent chooseImg call.
     */
    public static MethodChannel.Result imageResult;
    private XSLCloudAcadePluginInterface xslCloudAcadePluginInterface;

    public XSLCloudAcadePlugin(XSLCloudAcadePluginInterface xslCloudAcadePluginInterface) {
        this.xslCloudAcadePluginInterface = xslCloudAcadePluginInterface;
    }

    /**
     * Null until onAttachedToEngine runs, so invokeMethod needs the plugin attached first.
     */
    private MethodChannel _channel;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        flutterPluginBinding = binding;
        // The channel runs on the DartExecutor of FlutterBoost's engine, not on the messenger from
        // the given binding.
        _channel = new MethodChannel(FlutterBoost.instance().getEngine().getDartExecutor(), CHANNEL);
        _channel.setMethodCallHandler(this);
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        activity = binding.getActivity();
    }

    /**
     * Sends a call from native code to Dart on this plugin's channel and delivers the reply to
     * onMethodResult.
     */
    public void invokeMethod(String method, Object arguments, MethodChannel.Result onMethodResult) {
        _channel.invokeMethod(method, arguments, onMethodResult);
    }

    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {

        // Methods are matched one at a time in this order. A name with no match falls through to
        // notImplemented.
        if (call.method.equals(SHARE)) {
            String title = call.argument("title");
            String content = call.argument("content");
            String url = call.argument("url");
            String imageUrl = call.argument("imageUrl");
            xslCloudAcadePluginInterface.share(title, content, url, imageUrl);
            result.success(null);
        } else if (call.method.equals(CHOOSE_IMG)) {
            XSLCloudAcadePlugin.imageResult = result;
            // The Integer argument is unboxed into an int, so Dart must send "limit".
            int limit = call.argument("limit");
            // The reply is deferred until the host's callback supplies the chosen image list.
            xslCloudAcadePluginInterface.chooseImg(limit, images -> result.success(images));
        } else if (call.method.equals(UPLOAD_IMG)) {
            String shareUid = call.argument("shareUid");
            String scene = call.argument("scene");
            List<String> imagePaths = call.argument("imagePaths");
            xslCloudAcadePluginInterface.uploadImg(shareUid, scene, imagePaths, images -> result.success(images));
        } else if (call.method.equals(GO_BACK)) {
            // Unboxed to a primitive, so "canPop" must be present.
            boolean canPop = call.argument("canPop");
            xslCloudAcadePluginInterface.goBack(canPop);
            result.success(null);
        } else if (call.method.equals(HIDE_MAIN_TAB)) {
            xslCloudAcadePluginInterface.hidMainTab();
            result.success(null);
        } else if (call.method.equals(SHOW_MAIN_TAB)) {
            xslCloudAcadePluginInterface.showMainTab();
            result.success(null);
        } else if (call.method.equals(GO_CLOUD_CLASSROOM)) {
            String url = call.argument("url");
            xslCloudAcadePluginInterface.goCloudClassRoom(url);
            result.success(null);
        } else if (call.method.equals(GO_LINK_DETAIL)) {
            String actionData = call.argument("actionData");
            String lessonID = call.argument("lessonID");
            xslCloudAcadePluginInterface.goLinkDetail(actionData, lessonID);
            result.success(null);
        } else if (call.method.equals(GO_WEBVIEW)) {
            String url = call.argument("url");
            xslCloudAcadePluginInterface.goWebView(url);
            result.success(null);
        } else if (call.method.equals(PLAY_AUDIO)) {
            String url = call.argument("url");
            // The host's success flag and message are wrapped in a map under the keys "isSuccess"
            // and "msg".
            Map<String, Object> reply = new HashMap<>();
            xslCloudAcadePluginInterface.playAudio(url, (isSuccess, msg) -> {
                reply.put("isSuccess", isSuccess);
                reply.put("msg", msg);
                result.success(reply);
            });
        } else if (call.method.equals(STOP_AUDIO)) {
            String url = call.argument("url");
            xslCloudAcadePluginInterface.stopAudio(url);
            result.success(null);
        } else if (call.method.equals(PREVIEW_IMAGE)) {
            List<String> imageUrls = call.argument("imageUrls");
            // Defaults to the first image when Dart omits "position". For example, calling without
            // it previews imageUrls from index 0.
            int position = 0;

            if (call.hasArgument("position"))
                position = call.argument("position");

            xslCloudAcadePluginInterface.previewImages(imageUrls, position);
            result.success(null);
        } else if (call.method.equals(PUSH_NATIVE_PAGE)) {
            String url = call.argument("url");
            xslCloudAcadePluginInterface.pushNativePage(url);
            result.success(null);
        } else if (call.method.equals(TRACK_EVENT)) {
            String eventID = call.argument("event");
            Map<String, Object> properties = call.argument("params");
            xslCloudAcadePluginInterface.trackEvent(eventID, properties);
            result.success(null);
        } else if (call.method.equals(BOTTOM_BAR_HIDDEN)) {
            // Unboxed to a primitive, so "hidden" must be sent.
            boolean hiddenBottomBar = call.argument("hidden");
            xslCloudAcadePluginInterface.hideBar(hiddenBottomBar);
            result.success(null);
        } else {
            result.notImplemented();
        }

    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Once the handler is cleared, Dart calls on this channel no longer reach this plugin.
        _channel.setMethodCallHandler(null);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivity() {
        activity = null;
    }
}
