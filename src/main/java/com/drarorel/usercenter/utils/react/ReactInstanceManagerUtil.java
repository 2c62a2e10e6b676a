/*
 * Builds the app's React Native instance manager with the core, user-auth and CodePush packages
 * registered. The debug flag turns developer support on or off and is also passed to CodePush. The
 * JS bundle path comes from CodePush. Exceptions raised in native module calls go to a handler
 * that only prints the stack trace.
 */
package com.drarorel.usercenter.utils.react;

import android.app.Application;

import com.drarorel.usercenter.reactnative.UserAuthPackage;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.shell.MainReactPackage;
import com.microsoft.codepush.react.CodePush;

public class ReactInstanceManagerUtil {
	private static final String CODE_PUSH_DEPLOYMENT_KEY = "YOUR_CODE_PUSH_DEPLOYMENT_KEY";
	/**
	 * 创建ReactInstanceManager
	 *
	 * @param application
	 * @param debug       true 用于debug，连接本地server，调试bundle
	 *                    false 打release版本用，缓存到apk的assets folder下
	 * @return
	 */
	public static ReactInstanceManager createReactInstanceManager(Application application, boolean debug) {
		ReactInstanceManager reactInstanceManager = ReactInstanceManager.builder()
				.setApplication(application)
				.setBundleAssetName("index.android.bundle")
				.setJSMainModulePath("index.android")
				.addPackage(new MainReactPackage())
				.addPackage(new UserAuthPackage())
				.addPackage(new CodePush(CODE_PUSH_DEPLOYMENT_KEY, application, debug))
				.setJSBundleFile(CodePush.getJSBundleFile())
				.setUseDeveloperSupport(debug)
				.setInitialLifecycleState(LifecycleState.BEFORE_RESUME)
				.setNativeModuleCallExceptionHandler(new UserCenterModuleCallExceptionHandler())
				.build();
		return reactInstanceManager;
	}

	/**
	 * Prints the stack trace and returns, so this handler does not rethrow a failed native call.
	 */
	private static class UserCenterModuleCallExceptionHandler implements NativeModuleCallExceptionHandler {
		@Override
		public void handleException(Exception e) {
			e.printStackTrace();
		}
	}
}
