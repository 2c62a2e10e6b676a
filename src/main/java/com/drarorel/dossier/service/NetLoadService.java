/*
 * Base IntentService for the sync services. onCreate builds most of the DAOs on the application
 * context, and subclasses override onHandleIntent and use the package-private fields directly.
 * Intents are handled one at a time on one worker thread, after onCreate has filled context and
 * the DAOs. Subclasses tell the UI to refresh through the two synchronized refresh methods, and
 * they read the login session key through getSessionKey.
 */
package com.drarorel.dossier.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.TeldeRex.Util.UserInfoShareprefrence;
import com.drarorel.dossier.dao.Chart_TimelineDao;
import com.drarorel.dossier.dao.Event_Attach_RDao;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.dao.MedicalRecord_DagnoseDao;
import com.drarorel.dossier.dao.MedicalRecord_ManageGroupDao;
import com.drarorel.dossier.dao.UserTemplateFieldValueDao;
import com.drarorel.dossier.dao.UserTempletFieldsDao;
import com.drarorel.dossier.dao.User_RemindDao;
import com.drarorel.dossier.medicalrecord.activity.main.SlidingActivity;
import com.drarorel.dossier.model.MedicalRecord_Group;

import java.util.ArrayList;

public class NetLoadService extends IntentService
{
	Event_Attach_RDao						event_Attach_RDao;
	Chart_TimelineDao						chart_TimelineDao;
	User_RemindDao							user_RemindDao;
	MedicalRecordDao						medicalRecordDao;
	Context									context;
	boolean									userState;
	boolean									TxtisRunnig			= false;
	boolean									FileisRunnig		= false;
	/**
	 * This working list is shared with subclasses, and SynchronizationGroupService replaces it
	 * with each parsed or queried list, so its contents last for only one call.
	 */
	ArrayList<MedicalRecord_Group>			medicalRecord_Groups	= new ArrayList<MedicalRecord_Group>();
	MedicalRecord_DagnoseDao				medicalRecord_DagnoseDao;
	MedicalRecord_AffixDao					medicalRecord_AffixDao;
	/**
	 * This DAO is not created in onCreate, so a subclass must assign it before use, as
	 * SynchronizationGroupService does.
	 */
	MedicalRecord_ManageGroupDao			medicalRecord_ManageGroupDao;
	UserTempletFieldsDao					userTempletFieldsDao;
	UserTemplateFieldValueDao				userTemplateFieldValueDao;

	public NetLoadService()
	{
		// IntentService uses this name for its worker thread, so the empty string gives the thread
		// no distinguishing name.
		super("");
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		context = getApplicationContext();
		event_Attach_RDao = new Event_Attach_RDao(context);
		chart_TimelineDao = new Chart_TimelineDao(context);
		user_RemindDao = new User_RemindDao(context);
		medicalRecordDao = new MedicalRecordDao(context);
		medicalRecord_DagnoseDao = new MedicalRecord_DagnoseDao(context);
		medicalRecord_AffixDao = new MedicalRecord_AffixDao(context);
		userTempletFieldsDao = new UserTempletFieldsDao(context);
		userTemplateFieldValueDao = new UserTemplateFieldValueDao(context);
	}

	/**
	 * Both refresh methods call SlidingActivity.getInstance() directly, so a null instance would
	 * throw a NullPointerException here.
	 */
	synchronized void RefreshIndexList()
	{
		SlidingActivity.getInstance().updateIndexHandel(); // 通知SlidingActivity刷新
	}

	synchronized void RefreshMoresetCount()
	{
		SlidingActivity.getInstance().updateMoresetHandel();// 通知SlidingActivity刷新
	}

	/**
	 * This does nothing for a plain NetLoadService, and each subclass supplies the work for its
	 * intents.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
	}

	public String getSessionKey()
	{

		// The key is read again on every call, so each request uses the key stored at that moment.
		return UserInfoShareprefrence.getInstance(context).getLocalSessionKey();
	}

}
