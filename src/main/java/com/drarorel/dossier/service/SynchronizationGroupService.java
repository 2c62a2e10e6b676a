/*
 * Synchronizes the user's medical record groups with the server in the direction named by the
 * intent's "action" extra: "up" sends local groups and "down" merges server groups into the local
 * table. Either path runs only when Util.getUserState reports a logged-in user. Upload takes the
 * groups from findAlluploadstatus, turns them into JSON, hex-encodes its UTF-8 bytes and posts
 * them, and a reply containing "true" marks each sent group as uploaded. Download posts a request,
 * parses the reply, inserts unknown groups whose status is "1" at the next priority, updates known
 * ones, and then asks SlidingActivity to refresh its index.
 */
package com.drarorel.dossier.service;

import android.content.Context;
import android.content.Intent;

import com.TeldeRex.Util.UserInfoShareprefrence;
import com.drarorel.dossier.activity.messge.XSLApplication;
import com.drarorel.dossier.dao.MedicalRecord_ManageGroupDao;
import com.drarorel.dossier.json.JsonMedicalRecordParsing;
import com.drarorel.dossier.json.JsonUtil;
import com.drarorel.dossier.medicalrecord.common.Log;
import com.drarorel.dossier.medicalrecord.common.NetworkUtils;
import com.drarorel.dossier.model.MedicalRecord_Group;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.Util;
import com.drarorel.dossier.xinshulinutil.NetDataFromService;

import java.util.ArrayList;

import org.apache.commons.httpclient.NameValuePair;

/**
 * 同步病历组服务
 */
public class SynchronizationGroupService extends NetLoadService
{
	private static final String TAG = SynchronizationGroupService.class.getSimpleName();

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// An intent without extras throws here, and a missing action throws at the equals calls
		// once the user is logged in. Any value other than "up" or "down" does nothing.
		String action = intent.getExtras().getString("action");
		Log.i(TAG, "action:" + action);
		userState = Util.getUserState(context);
		// 获得登陆状态
		if (userState)
		{
			if (action.equals("up"))
				SynchronizationUploadGroup(context, getSessionKey());
			else if (action.equals("down"))
				SynchronizationDownloadGroup(context);
		}
	}

	/**
	 * 下载病历组
	 * 
	 * @param context
	 */
	private synchronized void SynchronizationDownloadGroup(Context context)
	{
		if (NetworkUtils.isNetworkConnected(context))
		{
			// The DAO is created here because the parent's onCreate does not build it.
			medicalRecord_ManageGroupDao = new MedicalRecord_ManageGroupDao(context);
			String sessionkey = UserInfoShareprefrence.getInstance(context).getLocalSessionKey();
			String downjosngroup = DownloadMedicalGroup(context, sessionkey);
			// Only a null reply skips the merge, so an empty or error reply still goes to the
			// parser.
			if (downjosngroup != null)
			{
				medicalRecord_Groups.clear();
				// The parsed list replaces the shared field, so the clear above only empties the
				// previous list object.
				medicalRecord_Groups = JsonMedicalRecordParsing.getJsonGroup(downjosngroup);
				for (MedicalRecord_Group medicalRecord_Group : medicalRecord_Groups)
				{
					MedicalRecord_Group findmedicalRecord_Group = medicalRecord_ManageGroupDao.findMedicalRecordGroup(medicalRecord_Group.getUid());
					if (findmedicalRecord_Group == null)
					{
						// A group that is not stored locally is inserted only when its status is
						// "1", and one with any other status, such as "0", is skipped.
						if (medicalRecord_Group.getStatus().equals("1"))
						{
							// The new priority is one more than the value findPriority returns for
							// this user: a stored "4" gives "5". Integer.parseInt throws if that
							// value is not an integer string.
							String priority = String.valueOf(Integer.parseInt(medicalRecord_ManageGroupDao.findPriority(Util.getUserId(context) + "")) + 1);
							medicalRecord_ManageGroupDao.insertMedicalRecord_GroupUpdatePriority(medicalRecord_Group, priority);
						}
					} else
						medicalRecord_ManageGroupDao.updateMedicalRecord_Group(medicalRecord_Group, medicalRecord_Group.getUid(), "1");
				}
			}
			// The index refresh runs after every online download attempt, even when the request
			// returned null.
			RefreshIndexList();
		}
	}

	/**
	 * 下载病历组
	 * 
	 * @param context
	 * @param sessionKey
	 * @return
	 */
	private static synchronized String DownloadMedicalGroup(Context context, String sessionKey)
	{
		String data = null;
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		try
		{
			list.add(new NameValuePair("m", "DownloadMedicalGroup"));
			list.add(new NameValuePair("sessionKey", sessionKey));
			list.add(new NameValuePair("clientType", "android"));
			list.add(new NameValuePair("clientVer", XSLApplication.appVersionInfo().versionName));
			// The method name and the session key are sent both in the URL query and in the posted
			// pairs.
			data = NetDataFromService.getInstance(context).PostFileByHttp(
					AppUrls.MEDICAL_RECORDS_DATA + "m=DownloadMedicalGroup&sessionKey=" + sessionKey, list);

		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * 同步上传病历组
	 * 
	 * @param context
	 * @param sessionKey
	 */
	private synchronized void SynchronizationUploadGroup(Context context, String sessionKey)
	{
		medicalRecord_ManageGroupDao = new MedicalRecord_ManageGroupDao(context);
		medicalRecord_Groups.clear();
		// The list is queried for the current user id and replaces the shared field rather than
		// filling it.
		medicalRecord_Groups = medicalRecord_ManageGroupDao.findAlluploadstatus(Util.getUserId(context) + "");
		Log.w(TAG, "Util.getUserId(context)==" + Util.getUserId(context));
		Log.w(TAG, "medicalRecord_Groups.size==" + medicalRecord_Groups.size());
		// If the query finds no groups, no request is made.
		if (medicalRecord_Groups.size() > 0)
		{
			String jsongroup = JsonUtil.getJsonGroup(medicalRecord_Groups); // 转换成JSON
			String uploadGroup = UploadMedicalGroup(context, sessionKey, jsongroup);
			if (uploadGroup != null)
			{
				// Success means the reply contains the substring "true" anywhere. A null reply or
				// one without it leaves every group's upload status unchanged.
				if (uploadGroup.indexOf("true") != -1)
				{
					for (MedicalRecord_Group medicalRecord_Group : medicalRecord_Groups)
					{
						// Each sent group's upload status is set to "1" by its uid.
						medicalRecord_ManageGroupDao.updateMedicalRecord_Groupuploadstatus(medicalRecord_Group.getUid(), "1");// 修改用户uploadstatus标志
					}
				}
			}
		}
	}

	/**
	 * 上传病历组
	 * 
	 * @param context
	 * @param sessionKey
	 * @param zipJsonHexStr
	 * @return
	 */
	private synchronized String UploadMedicalGroup(Context context, String sessionKey, String zipJsonHexStr)
	{
		String data = null;
		ArrayList<NameValuePair> list = new ArrayList<NameValuePair>();
		try
		{
			// If getBytes throws for the encoding name, the catch below turns the failure into a
			// null return.
			String json = IOUtils.parseByte2HexStr(zipJsonHexStr.getBytes("utf-8"));
			list.add(new NameValuePair("json", json));
			list.add(new NameValuePair("clientType", "android"));
			list.add(new NameValuePair("clientVer", XSLApplication.appVersionInfo().versionName));
			// Unlike the download, the session key and method name travel only in the URL and not
			// as posted pairs.
			data = NetDataFromService.getInstance(context).PostFileByHttp(
					AppUrls.MEDICAL_RECORDS_DATA + "m=UploadMedicalGroup&sessionKey=" + sessionKey, list);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return data;
	}
}
