/*
 * Builds an unstarted task that asks the server for the latest app version, which the caller must
 * execute. When OnlyShow is true the check runs without a progress bar and only reports to the
 * optional getAppUpdateInfo listener whether a newer version exists. Otherwise the parsed version
 * info goes to UpdateManager.checkUpdate. The listener must be set before the task completes to be
 * notified.
 */
package com.drarorel.dossier.medicalrecord.usercenter.more;

import android.content.Context;

import com.drarorel.dossier.http.CommonProHttpRequestService;
import com.drarorel.dossier.medicalrecord.usercenter.data.EPocketAsyncTask;
import com.AlvaTor.netdata.BaseObjectVO;
import com.drarorel.dossier.update.AppInfoUtil;
import com.drarorel.dossier.update.UpdateManager;
import com.drarorel.dossier.update.VersionInfo;
import com.drarorel.dossier.util.PhoneInfoUtils;
import com.drarorel.dossier.util.UserSystemUtil;

public class UpdateSoftUtil
{
	/**
	 * 获取软件更新信息
	 */
	public EPocketAsyncTask GetAppUpdateInfoFromServiceAsyncTask(final Context mcontext, final boolean OnlyShow)
	{
		// The progress-bar flag is the inverse of OnlyShow, so silent checks run with it off;
		// EPocketAsyncTask then passes even failed results to the success callback, which is why
		// that branch checks isResultObj.
		EPocketAsyncTask epocketAsyncTask = EPocketAsyncTask.getNetTaskInstance(mcontext, OnlyShow == false);
		epocketAsyncTask.setEpocketAsyncInter(new EPocketAsyncTask.EpocketAsyncTaskInterface()
		{
			@Override
			public String epocketDoInBackground(String... params)
			{
				String returnData = null;
				String sessionkey = UserSystemUtil.getUserToken();
				// Without a session token no request is sent; the task then yields an empty
				// BaseObjectVO.
				if (sessionkey != null)
				{
					int intVersionCode = PhoneInfoUtils.getInstance(mcontext).getVersionCode();
					String versionName = PhoneInfoUtils.getInstance(mcontext).getAppVersionNum();
					returnData = new CommonProHttpRequestService(mcontext).ApkUpdateServcice(sessionkey, intVersionCode,
							versionName, "medchart_for_android");
				}

				return returnData;
			}

			@Override
			public void epocketAfterFinishTask()
			{

			}

			@Override
			public void epocketOnPostExecuteSuccessResult(BaseObjectVO result)
			{
				if (OnlyShow)
				{
					if (result != null && result.isResultObj())
					{
					        String jsonData = result.getObj();
					        if (jsonData != null)
					        {
					            AppInfoUtil appInfoUtil = new AppInfoUtil();
					            VersionInfo versionInfo = appInfoUtil.getVersionInfo(jsonData);
					            if (versionInfo == null)
					            {
					                return;
					            }
					            versionInfo.setDownLoadFileDir(mcontext.getPackageName());
					            UpdateManager um = new UpdateManager(mcontext);
					            // The listener is optional; without it a silent check finishes
					            // with no visible effect.
					            if (UpdateSoftUtil.this.getAppUpdateInfo != null)
					            {
					                UpdateSoftUtil.this.getAppUpdateInfo.afterFindUpdateInfo(um.checkUpdateVersion(versionInfo));
					            }
					        }
					}
				}
				else
				{
                                            // This branch runs with the progress bar on, where
                                            // EPocketAsyncTask calls the success callback only for
                                            // a successful result, so the result is not checked
                                            // again here.
                                            String jsonData = result.getObj();
                                            AppInfoUtil appInfoUtil = new AppInfoUtil();
                                            VersionInfo versionInfo = appInfoUtil.getVersionInfo(jsonData);
                                            if (versionInfo != null)
                                            {
                                                // 获取服务器端的
                                                UpdateManager um = new UpdateManager(mcontext);
                                                um.checkUpdate(versionInfo);
                                            }
				}
			}

		});
		return epocketAsyncTask;
	}
	
	public interface GetAppUpdateInfoInterface
	{
		void afterFindUpdateInfo(boolean isNewVersionAvailable);
	}
	
	public void setGetAppUpdateInfoInterface(GetAppUpdateInfoInterface getAppUpdateInfo)
	{
		this.getAppUpdateInfo = getAppUpdateInfo;
	}
	
	/**
	 * Public and also settable through setGetAppUpdateInfoInterface; it is read only when the
	 * task's result arrives.
	 */
	public GetAppUpdateInfoInterface getAppUpdateInfo = null;
}
