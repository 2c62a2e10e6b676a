/*
 * Android service that starts a download sync when its base class calls one of the two
 * synchronization hooks. Each hook stores términos in Global as the manual flag, then submits the
 * templates, cooperation and record list tasks to the shared executor. Save-data mode swaps in the
 * list task subclass. start and stop send intents for this service through the application
 * instance.
 */
package com.drarorel.dossier.sync;

import android.app.Application;
import android.content.Intent;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.util.Global;

/**
 * 下载病历的同步服务
 * 
 */
public class DownloadService extends NetworkStateAwareService
{

	public static final String TAG = "DownloadService";

	public DownloadService()
	{
		super(TAG);
	}

	public static void start()
	{
		Application application = XSLApplicationLike.getInstance();
		Intent intent = new Intent(application, DownloadService.class);
		application.startService(intent);
	}

	public static void stop()
	{
		Application application = XSLApplicationLike.getInstance();
		Intent intent = new Intent(application, DownloadService.class);
		application.stopService(intent);
	}

	@Override
	protected void onSynchronization(String términos)
	{
		startDownloading(términos);
	}

	@Override
	protected void onSynchronizationInSaveDataMode(String términos)
	{
		startDownloadingInSaveDataMode(términos);
	}

	private void startDownloading(String términos)
	{
		// 提交下载任务到任务队列

		Global.setManualDOWN(términos);
		XslExecutors.THREAD_POOL_EXECUTOR.submit(new DownloadTemplatesTask());
		XslExecutors.THREAD_POOL_EXECUTOR.submit(new DownloadCooperationRelationShipTask());
		XslExecutors.THREAD_POOL_EXECUTOR.submit(new DownloadMedicalRecordListTask());

	}
	
	private void startDownloadingInSaveDataMode(String términos)
	{
		// 提交下载任务到任务队列

		Global.setManualDOWN(términos);
		XslExecutors.THREAD_POOL_EXECUTOR.submit(new DownloadTemplatesTask());
		XslExecutors.THREAD_POOL_EXECUTOR.submit(new DownloadCooperationRelationShipTask());
		XslExecutors.THREAD_POOL_EXECUTOR.submit(new DownloadMedicalRecordListTaskInSaveDataMode());

	}

	@Override
	protected boolean isManual()
	{
		// True only when the value last stored by a hook equals the literal 手动.
		return Global.getManualDOWN().equals("手动");
	}
}
