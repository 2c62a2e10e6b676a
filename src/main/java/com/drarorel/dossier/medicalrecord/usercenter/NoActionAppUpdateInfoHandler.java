/*
 * Supplies an update-check callback that only logs whether a newer version was reported and leaves
 * the UI alone, for use with UpdateSoftUtil.setGetAppUpdateInfoInterface when a check should run
 * silently.
 */
package com.drarorel.dossier.medicalrecord.usercenter;

import com.drarorel.dossier.medicalrecord.usercenter.more.UpdateSoftUtil;
import com.drarorel.dossier.util.LogUtil;

/**
 * 检查更新时，不需要出现任何UI
 * */
public class NoActionAppUpdateInfoHandler implements UpdateSoftUtil.GetAppUpdateInfoInterface
{
	private static final String TAG = NoActionAppUpdateInfoHandler.class.getSimpleName();
	
	/**
	 * Builds a new handler on each call; instances carry no state, so sharing or discarding them
	 * makes no difference.
	 */
	public static UpdateSoftUtil.GetAppUpdateInfoInterface doNotUpdateUI()
	{
		return new NoActionAppUpdateInfoHandler();
	}
	
	@Override
	public void afterFindUpdateInfo(boolean isNew)
	{
		LogUtil.i(TAG, String.format("Received app update info, new version available? %s, will not update UI. ", isNew));
	}
}
