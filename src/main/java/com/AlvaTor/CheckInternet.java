package com.AlvaTor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.AlvaTor.Authority.AppNetAuthority;

/**
 * Network state checks, and the prompt that offers the system's network settings.
 */
public class CheckInternet {

	public static final int NET_NONE = 0;
	public static final int NET_WIFI = 1;
	public static final int NET_MOBILE = 2;

	private final Context context;

	private CheckInternet(Context context) {
		this.context = context;
	}

	public static CheckInternet getInstance(Context context) {
		return new CheckInternet(context);
	}

	public boolean checkInternet() {
		return JudgeCurrentNetState() != AppNetAuthority.NetAuthority.unNetConnect;
	}

	/** unNetConnect without a connected network, else wifiNetConnect or mobileNetConnect. */
	public AppNetAuthority.NetAuthority JudgeCurrentNetState() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return AppNetAuthority.NetAuthority.unNetConnect;
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? AppNetAuthority.NetAuthority.wifiNetConnect
				: AppNetAuthority.NetAuthority.mobileNetConnect;
	}

	public static void netDialog(final Context context) {
		new AlertDialog.Builder(context)
				.setTitle("网络连接不可用")
				.setMessage("是否进行网络设置？")
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
