/*
 * Runs on the service's worker thread: if the user is logged in and the network is connected, it
 * posts a template-list request carrying the session key and app version. A non-blank reply is
 * parsed into UserTemplateField objects, which go to the userTempletFieldsDao inherited from
 * NetLoadService. That DAO and the context come from the parent's onCreate, so they must be set
 * before an intent is handled.
 */
package com.drarorel.dossier.service;

import android.content.Intent;

import com.drarorel.dossier.activity.messge.XSLApplication;
import com.drarorel.dossier.json.JsonMedicalRecordParsing;
import com.drarorel.dossier.medicalrecord.common.Log;
import com.drarorel.dossier.medicalrecord.common.NetworkUtils;
import com.drarorel.dossier.model.UserTemplateField;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.Util;
import com.drarorel.dossier.xinshulinutil.NetDataFromService;

import java.util.ArrayList;

import org.apache.commons.httpclient.NameValuePair;

/**
 * 下载用户模板服务
 * 
 */
public class DownloadUserTemplateService extends NetLoadService
{
	private static final String TAG = DownloadUserTemplateService.class.getSimpleName();

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// userState is a field shared with the parent class, and it is read again for each intent,
		// so a logout between intents stops later downloads.
		userState = Util.getUserState(context);
		{
			if (userState)
			{
				if (NetworkUtils.isNetworkConnected(context))
				{
					String templateFieldListResult = downloadUserTemplateField(getSessionKey());
					// A null reply, which comes back when the request throws, or a blank reply
					// skips parsing, so the stored template fields are left as they are.
					if (!StringUtils.isBlank(templateFieldListResult))
					{
						ArrayList<UserTemplateField> userTemplateFieldArrayList = JsonMedicalRecordParsing.getJsonUserTemplateField(templateFieldListResult);
						updateUserTemplateFieldTable(userTemplateFieldArrayList);
					}
				}
			}

		}
	}

	/**
	 * @param userTemplateFieldArrayList
	 */
	private void updateUserTemplateFieldTable(ArrayList<UserTemplateField> userTemplateFieldArrayList)
	{
		// The rebuild clears and inserts in one transaction, so the table holds only the latest
		// downloaded list, or the old one when that list could not be stored. If the parsed list
		// is empty, the table is left empty.
		userTempletFieldsDao.rebuildUserTemplates(userTemplateFieldArrayList);
	}

	/**
	 * @param sessionkey
	 * @return 请求模板字段下载
	 */
	private String downloadUserTemplateField(String sessionkey)
	{
		String templateFieldListResult = null;
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		try
		{
			// The method name travels only as a posted pair, because the URL constant is used
			// without a query string.
			list.add(new NameValuePair("m", "medicalrecordTempletList"));
			list.add(new NameValuePair("sessionKey", sessionkey));
			list.add(new NameValuePair("clientType", "android"));
			list.add(new NameValuePair("clientVer", XSLApplication.appVersionInfo().versionName));
			templateFieldListResult = NetDataFromService.getInstance(context).PostFileByHttp(AppUrls.MEDICAL_RECORDS_SYNC, list);
			Log.d(TAG, templateFieldListResult);
		} catch (Exception e)
		{
			// Any failure, including one while reading the version name, is swallowed here, and
			// the method returns null, which onHandleIntent treats as no data.
			e.printStackTrace();
		}
		return templateFieldListResult;
	}
}
