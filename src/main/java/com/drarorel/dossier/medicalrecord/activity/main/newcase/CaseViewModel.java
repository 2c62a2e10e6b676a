/*
 * Loads one medical record when built and saves medical records through MedicalRecordDao. The
 * record is read with loadMedicalRecordById when no user is logged in, otherwise with
 * findMedicalRecord. Only updateGroupId and getMedicalRecord use that loaded record; the other
 * save methods work on the record or uid they are given. Before saving, the save paths derive
 * stored fields: age unit from birthday or age, an encounter month tag and an upper-case name
 * initial. Each save marks the record with an edit flag, either setChanged or setEdited.
 */
package com.drarorel.dossier.medicalrecord.activity.main.newcase;

import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.dao.GroupRelationShipDao;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecord_ManageGroupDao;
import com.drarorel.dossier.helpers.UserInfoHelper;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.model.ChartTimeline;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecord_Group;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.Util;

import java.util.ArrayList;

@Deprecated
public class CaseViewModel
{
	/**
	 * 医疗记录
	 */
	private MedicalRecord medicalRecord;

	/**
	 * 病程列表
	 */
	private ArrayList<ChartTimeline> chart_Timelines = new ArrayList<>();


	public CaseViewModel(String recordId)
	{
		// Which DAO lookup runs depends on whether a user is logged in.
		if(!UserSystemUtil.hasUserLogin())
			medicalRecord = MedicalRecordDao.getInstance().loadMedicalRecordById(recordId);
		else
			medicalRecord = MedicalRecordDao.getInstance().findMedicalRecord(recordId);
	}


	/** The older form, with the caller's context (not needed). */
	public CaseViewModel(android.content.Context context, String recordId)
	{
		this(recordId);
	}

	/** Sets the group of the loaded record ("0": none); changed marks the record for upload. */
	public void updateGroupId(boolean changed, String groupId)
	{
		// The group id is always set, but changed alone decides whether the record is flagged with
		// setChanged.
		medicalRecord.setGroupid(groupId);
		if (changed)
			medicalRecord.setChanged();
	}

	/**
	 * Saves a record's group: the record's groupid and its group relationship rows (none for
	 * "0"), with the given status, marked edited.
	 */
	public void updateGroup(String status, String groupId, String uid, MedicalRecord record)
	{
		// Edit status "3" and setChanged match what update(MedicalRecord) writes. The record is
		// saved under the uid argument, not under its own uid.
		record.setStatus(status);
		record.setGroupid(groupId);
		record.setEditStatus("3");
		record.setChanged();
		MedicalRecordDao.getInstance().update(record, uid);
		// A group id of "0" or a blank one sends an empty array, so the record is left with no
		// group rows. Any other id, such as "12", becomes the single entry {"12"}.
		String[] groups = "0".equals(groupId) || StringUtils.isBlank(groupId) ? new String[0] : new String[]{groupId};
		GroupRelationShipDao.getInstance().updateRelationship(uid, groups, UserSystemUtil.getCurrentUserId());
	}

	public int getUserid()
	{
		// Integer.parseInt throws NumberFormatException if the current user id is null or not a
		// decimal number.
		return Integer.parseInt(UserSystemUtil.getCurrentUserId());
	}

	public MedicalRecord getMedicalRecord()
	{
		return medicalRecord;
	}

	public String getUid(int id)
	{
		// The argument is an index into chart_Timelines, not a record id, so an index outside the
		// list throws.
		return chart_Timelines.get(id).getUid();
	}

	/**
	 * 从数据库获取病历
	 */
	public MedicalRecord findMedicalRecord(String mruid)
	{
		return MedicalRecordDao.getInstance().findMedicalRecord(mruid);
	}

	/**
	 * 更新数据
	 */
	public void update(MedicalRecord medicalRecordNew)
	{
		// The department on the incoming record is always replaced by the user's last department
		// id.
		medicalRecordNew.setDepartment(UserInfoHelper.getInstance().getLastDepartmentId());
		/**
		 * 有birthday时，根据birthday更新年龄单位
		 */
		if(medicalRecordNew.getBirthday().length() > 0)
		{
			// Age is measured against the encounter time of the record being saved.
			// Util.getAge returns "value&unit", and only the unit after
			// "&" is kept.
			String str = Util.getAge(medicalRecordNew.getBirthday(), medicalRecordNew.getEncounterTime());
			// If the result has no "&", indexOf gives -1, so the substring starts at 0 and the
			// whole string becomes the unit.
			medicalRecordNew.setAgeunit(str.substring(str.indexOf("&") + 1));
		} else if(medicalRecordNew.getAge().length() > 0)
		{
			// A typed age is used only when there is no birthday, and then only its unit is
			// derived.
			medicalRecordNew.setAgeunit(Util.getAgeunit(medicalRecordNew.getAge().trim()));
		}

		if(medicalRecordNew.getEncounterTime().length() > 0) //就诊时间
		{
			// The tag is the first seven characters, the year-month part of a "yyyy-MM-..." time.
			// A non-empty time shorter than seven characters throws
			// StringIndexOutOfBoundsException.
			medicalRecordNew.setEncountertimetag(medicalRecordNew.getEncounterTime().substring(0, 7));
		} else
		{
			medicalRecordNew.setEncountertimetag("");
		}
		// The tag is the upper-case pinyin initial for a Chinese first character. In both other
		// branches it is the first character upper-cased.
		if(medicalRecordNew.getPatientName().length() > 0)
		{
			//若首字是中文，获取首字的拼音  若不是，则获取其本身
			if(Util.checkCh(medicalRecordNew.getPatientName().substring(0, 1)))
			{
				medicalRecordNew.setPatientnametag(Util.getPinYinHeadChar(medicalRecordNew.getPatientName().substring(0, 1)).toUpperCase());
			} else if(Util.checkEn(medicalRecordNew.getPatientName().substring(0, 1)))
			{
				medicalRecordNew.setPatientnametag(medicalRecordNew.getPatientName().substring(0, 1).toUpperCase());
			} else
			{
				medicalRecordNew.setPatientnametag(medicalRecordNew.getPatientName().substring(0, 1).toUpperCase());
			}

		} else
		{
			medicalRecordNew.setPatientnametag("");
		}
		// The record is saved under its own uid.
		medicalRecordNew.setEditStatus("3");
		medicalRecordNew.setChanged();
		MedicalRecordDao.getInstance().update(medicalRecordNew, medicalRecordNew.getUid());
	}


	/**
	 * The patient form's save: the fields of the form (newRecord) go into the stored record, which
	 * keeps its status, version and uid, and is then saved as {@link #update(MedicalRecord)} does.
	 */
	public void update(String status, String ver, String uid, MedicalRecord newRecord, MedicalRecord stored)
	{
		// stored is changed in place, so the caller's object holds the merged values afterwards.
		// Fields not copied here, such as the group id, keep their stored values. The department
		// is still replaced by update(stored).
		stored.setUid(uid);
		stored.setStatus(status);
		stored.setVer(ver);
		stored.setEncounterTime(newRecord.getEncounterTime());
		stored.setCaseCode(newRecord.getCaseCode());
		stored.setGender(newRecord.getGender());
		stored.setCaseCodeType(newRecord.getCaseCodeType());
		stored.setBirthday(newRecord.getBirthday());
		stored.setOtherCaseCodeType(newRecord.getOtherCaseCodeType());
		stored.setOtherCaseCode(newRecord.getOtherCaseCode());
		stored.setAge(newRecord.getAge());
		stored.setPatientName(newRecord.getPatientName());
		stored.setCell(newRecord.getCell());
		stored.setTel(newRecord.getTel());
		stored.setEmail(newRecord.getEmail());
		stored.setAddress(newRecord.getAddress());
		stored.setContactPersonName(newRecord.getContactPersonName());
		stored.setIntroducer(newRecord.getIntroducer());
		stored.setPatientOccupation(newRecord.getPatientOccupation());
		stored.setOtherMemo(newRecord.getOtherMemo());
		stored.setIDCardNumber(newRecord.getIDCardNumber());
		// The derived tags and the last department are applied to the merged record here.
		update(stored);
	}

	/** The tags (groups) of a user, as the group picker lists them. */
	public ArrayList<MedicalRecord_Group> getAllGroupLs(String userId)
	{
		return MedicalRecord_ManageGroupDao.getInstance().findAll(userId);
	}

	/**
	 * 更新病历状态和基本信息
	 *
	 * @param medicalrecordocrstatus 状态
	 * @param medicalrecordcontent   基本信息
	 * @param medicalrecorduid       病历uid
	 */
	public void update(String medicalrecordocrstatus, String medicalrecordcontent, String medicalrecorduid)
	{
		// The record is reloaded by uid rather than taken from the loaded field.
		MedicalRecord medicalRecord = MedicalRecordDao.getInstance().findMedicalRecord(medicalrecorduid);
		medicalRecord.setStatus(medicalrecordocrstatus);
		medicalRecord.setBasicInformation(medicalrecordcontent);
		// Each call sets a new update time and month tag and a new upload key.
		medicalRecord.setUpdateTime(TimeUtil.gettimeYMDkkms());
		medicalRecord.setUpdatetimetag(TimeUtil.getTimeYM());
		medicalRecord.setUploadKey(SystemUtils.generateUUID());
		// The version is set to "2" only when it is null; an existing version is kept.
		if(medicalRecord.getVer() == null)
			medicalRecord.setVer("2");
		medicalRecord.setClientSource("android" + XSLApplicationLike.appVersionInfo().versionName);
		// Only the "basicinformation" column is passed as the changed key and value, together with
		// the rest of the record.
		MedicalRecordDao.getInstance().updateWithGivenKeyValue(medicalRecord, medicalrecorduid, "basicinformation", medicalrecordcontent);
	}


	/**
	 * 创建病历
	 *
	 * @param medicalrecorduid     病历uid
	 * @param inputInfo            病历信息
	 * @param encounterTime        就诊时间
	 * @param caseCode             门诊诊号
	 * @param caseCodeType         病历号类型
	 * @param departmentName       科室名称
	 * @param patientName          病人姓名
	 * @param gender               性别
	 * @param dateOfBirth          出生日期
	 * @param age                  年龄
	 * @param medicalRecordNumber  身份证号
	 * @param basicinformation     基本信息
	 * @param customerfieldname    自定义字段名
	 * @param caseIdentifier       病历标识
	 * @param customerfieldcontent 自定义字段内容
	 */
	public void insertMedicalRecord(String medicalrecorduid, MedicalRecord inputInfo, String encounterTime,
	                                String caseCode, String caseCodeType, String departmentName, String patientName, String gender, String dateOfBirth,
	                                String age, String medicalRecordNumber, String basicinformation, String customerfieldname, String caseIdentifier,
	                                String customerfieldcontent)
	{
		// trim() and length() are called on encounterTime, caseCode, caseCodeType, patientName,
		// gender, dateOfBirth, age and customerfieldcontent. These must therefore be non-null. The
		// ID number and the inputInfo fields go through nullSafeTrim instead.
		MedicalRecord medicalRecord = new MedicalRecord();
		medicalRecord.setUid(medicalrecorduid);
		medicalRecord.setUserID(UserSystemUtil.getCurrentUserId());
		medicalRecord.setEncounterTime(encounterTime.trim());
		medicalRecord.setCaseCode(caseCode.trim());
		medicalRecord.setCaseCodeType(caseCodeType.trim());
		// The department id is looked up from the department's display name.
		medicalRecord.setDepartment(UserInfoHelper.getInstance().getDepartmentId(departmentName));
		medicalRecord.setPatientName(patientName.trim());
		medicalRecord.setGender(gender.trim());
		medicalRecord.setIDCardNumber(StringUtils.nullSafeTrim(medicalRecordNumber));
		if(dateOfBirth.length() > 0)
		{
			String str = Util.getAge(dateOfBirth, medicalRecord.getEncounterTime());//获得的格式为2&岁
			// For example "2&岁" gives age "2" and unit "岁".
			medicalRecord.setAge(str.substring(0, str.indexOf("&")));
			medicalRecord.setAgeunit(str.substring(str.indexOf("&") + 1));
			medicalRecord.setBirthday(dateOfBirth);
		} else if(age.length() > 0)
		{
			String ageStr = age.trim();
			// A typed age such as "5岁" is split into its number and unit by the Util helpers, and
			// the birthday is cleared.
			medicalRecord.setAge(Util.getAgeInt(ageStr));
			medicalRecord.setAgeunit(Util.getAgeunit(ageStr));
			medicalRecord.setBirthday("");
		} else
		{
			// With neither birthday nor age, all three fields are stored as empty strings.
			medicalRecord.setAge("");
			medicalRecord.setAgeunit("");
			medicalRecord.setBirthday("");
		}

		medicalRecord.setBasicInformation(basicinformation);

		medicalRecord.setOtherCaseCodeType(customerfieldname);
		medicalRecord.setOtherCaseCode(customerfieldcontent.trim());
		medicalRecord.setContactPersonName(StringUtils.nullSafeTrim(inputInfo.getContactPersonName()));
		medicalRecord.setCell(StringUtils.nullSafeTrim(inputInfo.getCell()));
		medicalRecord.setPatientOccupation(StringUtils.nullSafeTrim(inputInfo.getPatientOccupation()));
		medicalRecord.setIntroducer(StringUtils.nullSafeTrim(inputInfo.getIntroducer()));
		medicalRecord.setAddress(StringUtils.nullSafeTrim(inputInfo.getAddress()));
		medicalRecord.setEmail(StringUtils.nullSafeTrim(inputInfo.getEmail()));
		medicalRecord.setTel(StringUtils.nullSafeTrim(inputInfo.getTel()));
		medicalRecord.setOtherMemo(StringUtils.nullSafeTrim(inputInfo.getOtherMemo()));
		medicalRecord.setCreateTime(TimeUtil.gettimeYMDkkms());
		// Unlike update(MedicalRecord), no name initial tag is derived here; it starts empty.
		medicalRecord.setPatientnametag("");
		// The case identifier is stored as the diagnose tag.
		medicalRecord.setDiagnosetag(caseIdentifier);
		medicalRecord.setTransferInfo("");
		// New records are flagged with setEdited rather than setChanged.
		medicalRecord.setEdited();
		MedicalRecordDao.getInstance().insertMedicalRecord(medicalRecord);
	}

}
