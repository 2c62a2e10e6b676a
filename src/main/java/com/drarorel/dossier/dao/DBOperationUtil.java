/*
 * Cascades the local deletion of a medical record, a timeline entry or an attachment across the
 * DAOs that hold related rows. delRecord removes the record, then its reminder, group relation,
 * diagnoses, timelines and attachments (through delTimeLineByRecordId), follow-up patient and
 * cooperation rows. delTimeLine and deleteAffix remove one timeline entry or attachment with its
 * links. When needGenerateNum is true, the path first calls updateVersionByStatus on the owning
 * record. Attachment files found on disk are handed to FileUtils.setDeleteFilePath rather than
 * deleted here.
 */
package com.drarorel.dossier.dao;

import com.drarorel.dossier.followup.db.FollowupDao;
import com.drarorel.dossier.medicalrecord.activity.RemindManager;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.model.ChartTimeline;
import com.drarorel.dossier.model.MedicalRecordDiagnosis;
import com.drarorel.dossier.model.MedicalRecord_Affix;
import com.drarorel.dossier.util.UserSystemUtil;

import java.util.ArrayList;
import java.util.List;

public class DBOperationUtil {

    /**
     * 本地删除病历
     *
     * @param mrUid     病历主键
     * @param needGenerateNum     删除病历时是否产生病历编号
     */
    public static void delRecord(String mrUid, boolean needGenerateNum) {
		// A uid of "0" returns before any DAO is touched.
		if (mrUid.equals("0")) {
			return;
		}
		// Only NumberFormatException is caught; any other exception reaches the caller, and the
		// steps already done are not undone.
		try {
			MedicalRecordDao.getInstance().delete(mrUid);
			if(needGenerateNum) {
                // The version update runs after the record row has been deleted.
                MedicalRecordDao.getInstance().updateVersionByStatus(mrUid);
            }
			RemindManager.stopRemind(mrUid);
			GroupRelationShipDao.getInstance().deleteRelationship(mrUid);
			// 删除诊断表相关
			ArrayList<MedicalRecordDiagnosis> list = MedicalRecordDiagnosisDao
					.getInstance().findMedicalRecordDiagnoses(mrUid);
			// A null diagnosis list skips this step; each diagnosis is deleted by its own uid.
			if (list != null) {
				for (MedicalRecordDiagnosis md : list) {
					MedicalRecordDiagnosisDao.getInstance()
							.deleteMedicalRecordDiagnose(md.getUid());
				}
			}
			delTimeLineByRecordId(mrUid);
			// Finds the follow-up patient linked to this record and passes its id as a one-element
			// list.
			FollowupDao.getInstance().removeFollowupPatientsById(new ArrayList<String>() {{
                add(FollowupDao.getInstance().getPatientByRecordUID(mrUid).getId());
			}});
			// Removes cooperation rows only where the current user is the holder of this record.
			CooperationDao.getInstance().deleteRelationship(mrUid, UserSystemUtil.getCurrentUserId());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除病历时 级联删除对应的述诊
	 * @param mrUid 病历主键
	 */
	public static void delTimeLineByRecordId(String mrUid) {
		// 删除记录相关
		List<ChartTimeline> ctl = ChartTimelineDao.getInstance()
				.findAttachMedicalRecordUID(mrUid);
		for (ChartTimeline c : ctl) {
			ChartTimelineDao.getInstance().deleteChartTimeline(c.getUid());
		}
		// 删除附件,改变附件存储文件状态
		ArrayList<MedicalRecord_Affix> maList = MedicalRecord_AffixDao
				.getInstance().loadAllAttachments(mrUid);
		// Timelines are already deleted when a null attachment list ends the method early.
		if (maList == null) {
			return;
		}
		for (MedicalRecord_Affix ma : maList) {
			MedicalRecord_AffixDao.getInstance().deleteMedicalRecord_Affix(
					ma.getUid());
			// Only a path that still exists on disk is passed to setDeleteFilePath.
			if (FileUtils.fileExists(ma.getFilepath()))
				FileUtils.setDeleteFilePath(ma.getFilepath());
		}
	}

	/**
	 * 删除时间线
	 * 
	 * @param MedicalRecordUid
	 *            病历主键
	 * @param Id
	 *            时间线主键
	 * @param needGenerateNum
	 *            是否需要产生病历编号
	 */
	public static void delTimeLine(String MedicalRecordUid, String Id,
			boolean needGenerateNum) {
		if (needGenerateNum) {
			MedicalRecordDao.getInstance().updateVersionByStatus(
					MedicalRecordUid);
		}

		// The timeline row is deleted before its attachments are fetched by timeline id and record
		// uid.
		ChartTimelineDao.getInstance().deleteChartTimeline(Id);

		// 删除附件相关
		List<MedicalRecord_Affix> mrlist = MedicalRecord_AffixDao.getInstance()
				.findAllAffixInEa(Id, MedicalRecordUid);

		EventAttachRDao.getInstance().deletedEAR(MedicalRecordUid, Id);
		// 改变相应关联关系的状态
		EventAttachRDao.getInstance().deletedEAR(MedicalRecordUid, Id);

		// Each attachment goes through deleteAffix, which repeats the version update for that
		// attachment when needGenerateNum is true.
		for (MedicalRecord_Affix mr_affix : mrlist) {
			deleteAffix(mr_affix, needGenerateNum);
		}
	}

	/**
	 * 删除附件
	 * 
	 * @param mr_affix
	 *            MedicalRecord_Affix对象
	 * @param needGenerateNum
	 *            是否需要产生病历编号
	 */
	public static void deleteAffix(MedicalRecord_Affix mr_affix,
			boolean needGenerateNum) {
		// The owning record uid is read from the attachment itself, so no record uid parameter is
		// needed.
		String mri = mr_affix.getMedicalrecorduid();
		if (needGenerateNum) {
			MedicalRecordDao.getInstance().updateVersionByStatus(mri);
		}

		MedicalRecord_AffixDao.getInstance().deleteMedicalRecord_Affix(
				mr_affix.getUid());
		// Clears the event-attachment links by attachment uid before the file status changes.
		EventAttachRDao.getInstance().delEARStatus(mr_affix.getUid());
		// 改变文件存储状态
		if (FileUtils.fileExists(mr_affix.getFilepath()))
			FileUtils.setDeleteFilePath(mr_affix.getFilepath());
	}
}
