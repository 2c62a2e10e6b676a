package com.drarorel.dossier.model;

/**
 * The older name of a diagnosis row of a record (medicalrecord_diagnose), as the old sync, share and
 * diagnosis code uses it; newUID is the uid that the server gives the row after an upload.
 */
public class MedicalRecord_Diagnose extends MedicalRecordDiagnosis
{
    private String newUID;

    /** The given row as this type: itself if it is one, else a copy of its columns. */
    public static MedicalRecord_Diagnose of(MedicalRecordDiagnosis d)
    {
        if (d instanceof MedicalRecord_Diagnose) {
            return (MedicalRecord_Diagnose) d;
        }
        MedicalRecord_Diagnose copy = new MedicalRecord_Diagnose();
        copy.setId(d.getId());
        copy.setUid(d.getUid());
        copy.setUserid(d.getUserid());
        copy.setMedicalrecorduid(d.getMedicalrecorduid());
        copy.setDiagnose(d.getDiagnose());
        copy.setDiagnosename(d.getDiagnosename());
        copy.setCreatetime(d.getCreatetime());
        copy.setUpdatetime(d.getUpdatetime());
        copy.setEditstatus(d.getEditstatus());
        copy.setUploadstatus(d.getUploadstatus());
        copy.setStatus(d.getStatus());
        return copy;
    }

    public String getNewUID() { return newUID; }
    public void setNewUID(String newUID) { this.newUID = newUID; }
}
