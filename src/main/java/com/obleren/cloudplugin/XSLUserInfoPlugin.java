/*
 * Exposes the host app's user header map to Flutter over a method channel. The plugin attaches to
 * FlutterBoost's shared engine, and it answers getUserHeader by calling XSLUserInfoPluginInterface
 * synchronously and returning that map as the result. It tracks the current activity in a static
 * field that every instance shares. Its setup and teardown follow the same steps as
 * XSLCloudAcadePlugin.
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

public class XSLUserInfoPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    /**
     * This name must match the channel name the Dart side uses.
     */
    static String CHANNEL = "XSLUserInfoPlugin";
    static String GET_USER_HEADER = "getUserHeader";
    static PluginRegistry.Registrar registrar;
    static Activity activity;
    static FlutterPlugin.FlutterPluginBinding flutterPluginBinding;

    public static MethodChannel.Result imageResult;
    private XSLUserInfoPluginInterface xslUserInfoPluginInterface;

    long firstTime = 0;


    public XSLUserInfoPlugin(XSLUserInfoPluginInterface xslUserInfoPluginInterface) {
        this.xslUserInfoPluginInterface = xslUserInfoPluginInterface;
    }

    private MethodChannel _channel;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        flutterPluginBinding = binding;
        // The channel is bound to FlutterBoost's engine executor rather than to the binding's
        // messenger.
        _channel = new MethodChannel(FlutterBoost.instance().getEngine().getDartExecutor(), CHANNEL);
        _channel.setMethodCallHandler(this);

    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        activity = binding.getActivity();
    }

    public void invokeMethod(String method, Object arguments, MethodChannel.Result onMethodResult) {
        _channel.invokeMethod(method, arguments, onMethodResult);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {

        // Only getUserHeader gets a reply. The map returned by the interface is passed straight to
        // result.success.
        if (call.method.equals(GET_USER_HEADER)) {
            result.success(xslUserInfoPluginInterface.getUserHeader());
        }
    }


    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Clearing the handler stops Dart calls from reaching this instance after detach.
        _channel.setMethodCallHandler(null);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {

    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        // Reattachment after a configuration change stores the new activity in the shared static
        // field.
        activity = binding.getActivity();
    }

    @Override
    public void onDetachedFromActivity() {
        activity = null;
    }


}
