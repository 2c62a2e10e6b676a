package com.drarorel.dossier.model;

import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecordDiagnosisDao;
import com.drarorel.dossier.dao.SqliteCommitEntity;
import com.drarorel.dossier.util.PinYinUtil;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One diagnosis of a record (a row of medicalrecord_diagnose). Status "1" is live, "0" deleted.
 */
public class MedicalRecordDiagnosis implements Serializable
{
    private int id;
    private String uid;
    private String userid;
    private String medicalrecorduid;
    private String diagnose;
    private String diagnosename;
    private String createtime;
    private String updatetime;
    private String editstatus;
    private String uploadstatus;
    private String status;

    public boolean isDeleted() { return "0".equals(status); }

    /** Sets the record's diagnosetag to the upper-cased head letter of its first live diagnosis, or "". */
    public static void updateMedRecordDiagnoseTag(String medicalRecordUid)
    {
        String tag = "";
        ArrayList<MedicalRecordDiagnosis> diagnoses =
                MedicalRecordDiagnosisDao.getInstance().findMedicalRecordDiagnoses(medicalRecordUid);
        if (diagnoses != null && !diagnoses.isEmpty() && diagnoses.get(0).getDiagnose().length() > 0)
        {
            tag = PinYinUtil.getPinYinHeadChar(diagnoses.get(0).getDiagnose().substring(0, 1)).toUpperCase();
        }
        MedicalRecordDao.getInstance().updateDiagnoseTag(tag, medicalRecordUid);
    }

    /**
     * The same update as a statement to run later: the first live diagnosis is read when the
     * statement runs, so diagnoses queued before it count. SQL has no pinyin, so a Chinese head
     * character is stored as it is; saveAndParse sets its letter after the commit.
     */
    public static SqliteCommitEntity updateMedRecordDiagnoseTagForSyncData(String medicalRecordUid)
    {
        return new SqliteCommitEntity("update medicalrecord set diagnosetag=ifnull((select upper(substr(diagnose,1,1))"
                + " from medicalrecord_diagnose where medicalrecorduid=? and status='1' and diagnose!=''"
                + " order by createtime limit 1),'') WHERE uid=?", new Object[]{medicalRecordUid, medicalRecordUid});
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getUserid() { return userid; }
    public void setUserid(String userid) { this.userid = userid; }
    public String getMedicalrecorduid() { return medicalrecorduid; }
    public void setMedicalrecorduid(String medicalrecorduid) { this.medicalrecorduid = medicalrecorduid; }
    public String getDiagnose() { return diagnose; }
    public void setDiagnose(String diagnose) { this.diagnose = diagnose; }
    public String getDiagnosename() { return diagnosename; }
    public void setDiagnosename(String diagnosename) { this.diagnosename = diagnosename; }
    public String getCreatetime() { return createtime; }
    public void setCreatetime(String createtime) { this.createtime = createtime; }
    public String getUpdatetime() { return updatetime; }
    public void setUpdatetime(String updatetime) { this.updatetime = updatetime; }
    public String getEditstatus() { return editstatus; }
    public void setEditstatus(String editstatus) { this.editstatus = editstatus; }
    public String getUploadstatus() { return uploadstatus; }
    public void setUploadstatus(String uploadstatus) { this.uploadstatus = uploadstatus; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
}
