/*
 * Writes the local database rows that go with capturing images into a medical record. It can
 * create the record, optionally tied to a group found by trimmed name, and write the record's
 * version back. It stores each image as an attachment linked to an event, and adds a timeline
 * entry for that event when none exists. All five DAOs are built once in the constructor from the
 * application-wide instance. The methods share no other state and do not call each other, so
 * callers choose the order.
 */
package com.drarorel.dossier.helpers;

import android.content.Context;

import com.drarorel.dossier.activity.messge.XSLApplication;
import com.drarorel.dossier.dao.Chart_TimelineDao;
import com.drarorel.dossier.dao.Event_Attach_RDao;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecord_AffixDao;
import com.drarorel.dossier.dao.MedicalRecord_ManageGroupDao;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.model.Chart_Timeline;
import com.drarorel.dossier.model.Event_Attach_R;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.Util;

public class DossierContinuousCaptureHelper
{

	private MedicalRecord_ManageGroupDao medicalRecord_ManageGroupDao;
	private MedicalRecordDao medicalRecordDao;
	public MedicalRecord_AffixDao medicalRecord_AffixDao;
	public Event_Attach_RDao event_Attach_RDao;
	public Chart_TimelineDao chart_TimelineDao;

	/**
	 * Every DAO is built on the instance returned by XSLApplication.getInstance(), so none of them
	 * depend on a caller-supplied context.
	 */
	public DossierContinuousCaptureHelper()
	{
		Context appContext = XSLApplication.getInstance();
		medicalRecord_ManageGroupDao = new MedicalRecord_ManageGroupDao(appContext);
		medicalRecordDao = new MedicalRecordDao(appContext);
		medicalRecord_AffixDao = new MedicalRecord_AffixDao(appContext);
		event_Attach_RDao = new Event_Attach_RDao(appContext);
		chart_TimelineDao = new Chart_TimelineDao(appContext);
	}

	/**
	 * Builds a fresh record for the given uid. A null group name, or a name whose trimmed form
	 * matches no group, leaves the record's group unset, and the record is still inserted.
	 */
	public void insertMedicalRecord(String medicalUid, String groupName)
	{
		MedicalRecord medicalRecord = MedicalRecord.newMedicalRecordWithUid(medicalUid);
		if (groupName != null)
		{
			String groupId = medicalRecord_ManageGroupDao.findGroupUid(StringUtils.nullSafeTrim(groupName));
			if (groupId != null)
			{
				medicalRecord.setGroupid(groupId);
			}
		}

		medicalRecordDao.insertMedicalRecord(medicalRecord);
	}

	/**
	 * Writes the record's stored version back through updateVersion. When findVer returns null,
	 * "2" is written instead, so a record with no version ends up at "2".
	 */
	public void updateMedicalRecordStatus(String medicalUid)
	{
		String ver = medicalRecordDao.findVer(medicalUid);
		if (ver == null)
		{
			ver = "2";
		}
		medicalRecordDao.updateVersion(medicalUid, ver);
	}

	/**
	 * Stores the image at path as an attachment row, then inserts a link row tying that attachment
	 * to the event. The link uses the uid generated for the attachment, so that uid must be set
	 * before both inserts. flag is written unchanged to both OCR fields.
	 */
	public void saveAttachmentInfo(String path, String medicalUid, String event_uid, String flag)
	{
		MedicalRecord_Affix medicalRecord_Affix = MedicalRecord_Affix.createDefaultMedicalRecord_Affix();
		medicalRecord_Affix.setMedicalrecorduid(medicalUid);
		medicalRecord_Affix.setUid(SystemUtils.getUid());

		medicalRecord_Affix.setFilepath(path);
		// File size is stored as text, so a size of 20480 is saved as "20480".
		medicalRecord_Affix.setFilesize(Util.getFileSize(path) + "");
		medicalRecord_Affix.setFiletype("image");
		medicalRecord_Affix.setIsocr(flag);
		medicalRecord_Affix.setOcrstatus(flag);
		medicalRecord_AffixDao.insertMedicalRecord_Affix(medicalRecord_Affix);

		Event_Attach_R event_Attach_R = new Event_Attach_R();
		event_Attach_R.setMedicalrecorduid(medicalUid);
		event_Attach_R.setEventuid(event_uid);
		event_Attach_R.setAttachuid(medicalRecord_Affix.getUid());
		event_Attach_R.setStatus("1");
		event_Attach_RDao.insertEvent_Attach_R(event_Attach_R);
	}

	/**
	 * Inserts a timeline row keyed by the event uid only when findId returns null for it, so later
	 * calls for the same event leave the existing row untouched. A blank or null flag picks the
	 * first item-type label, and any other value picks the second.
	 */
	public void updateChart_Timeline(String event_uid,String medicalRecord_uid,String flag)
	{
		String timelineId = chart_TimelineDao.findId(event_uid);
		if (timelineId == null)
		{
			Chart_Timeline chart_Timeline = Chart_Timeline.createChart_Timeline();
			chart_Timeline.setUid(event_uid);
			chart_Timeline.setMedicalrecorduid(medicalRecord_uid);

			if(StringUtils.nullSafeTrim(flag).isEmpty()){
				chart_Timeline.setItemtype("复诊");
			}else{
				chart_Timeline.setItemtype("首诊");
			}
			chart_TimelineDao.insertChart_Timeline(chart_Timeline);
		}
	}
}
