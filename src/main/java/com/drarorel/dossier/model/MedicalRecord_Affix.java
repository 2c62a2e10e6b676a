/*
 * Models one attachment of a medical record as a serializable bean whose status fields are all
 * strings compared against the constants below. createDefaultMedicalRecord_Affix seeds a new
 * instance that is not yet uploaded and not deleted, with a uid from SystemUtils, the current user
 * and timestamps. setChanged later resets the same upload flags when the attachment is edited.
 * needToUpload, isDeleted and the other predicates read those flags, getFilesToDownload turns
 * filetype and filepath into the list of paths to fetch, and clone copies every field into a new
 * instance through the setters.
 */
package com.drarorel.dossier.model;

import android.text.TextUtils;

import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.common.FileUtils;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.util.UserSystemUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MedicalRecord_Affix implements Serializable, Cloneable
{
    private static final long serialVersionUID = 2257732668430510790L;
    // 附件上传状态
    public static final String ATTACHMENT_UN_UPLOAD = "0";
    /**
     * ATTACHMENT_* values go in attachmentuploadstatus and track the file itself, separately from
     * uploadstatus, which tracks the record data; needToUpload reads only the attachment flag.
     */
    public static final String ATTACHMENT_UPLOADED = "1";

    // 数据上传状态
    public static final String STATUS_UN_UPLOAD = "0";
    /**
     * Uploaded data is marked "21", so only a comparison with this constant, not with
     * ATTACHMENT_UPLOADED's "1", identifies it.
     */
    public static final String STATUS_UPLOADED = "21";

    /**
     * Values for editstatus; isEdited tests only STATUS_EDITED, which is the value setChanged
     * writes.
     */
    public static final String STATUS_UN_EDITED = "11";
    public static final String STATUS_EDITED = "12";

    /**
     * needToUpload never counts an attachment of this type, whatever its attachment upload status.
     */
    public static final String FILE_TYPE_FORM = "form";

    /**
     * Same "1" that ocrstatus and isocr are initialised with.
     */
    public static final String IS_OCR_DEFAULT_VALUE = "1";

    /**
     * OCR识别关闭
     */
    public static final int OCR_SET_OFF = 0;

    /**
     * OCR识别开启
     */
    public static final int OCR_SET_ON = 1;

    private int id;

    private String uid;

    private String newUID;

    private String userid;

    private String medicalrecorduid;

    private String filesize;

    private String filetype;

    private String filepath;

    private String timetag;

    private String filetitle;

    private String filedescription;

    private String filenumorder;

    private String timelength;

    private String resolutionsize;

    private String createtime;

    private String updatetime;

    private String attachtag;

    private String attachtype;

    private String editstatus;

    private String attachmentuploadstatus;

    private String uploadstatus;

    private String status;

    /**
     * Never null, empty or "0": it starts as "1" and setOcrstatus maps each of those three inputs
     * to "1".
     */
    private String ocrstatus = "1";

    private String ocrreason;

    private String ocrstatusreadtime;

    /**
     * Starts at the IS_OCR_DEFAULT_VALUE string; setIsocr stores any value unchanged, unlike
     * setOcrstatus.
     */
    private String isocr = "1";

    private String originalUid;

    private String chartTimelineUid;

    /**
     * Defaults to 0, which equals OCR_SET_OFF; the factory also sets it explicitly.
     */
    private int ocrType;

    /**
     * 创建默认的病历附件信息, 未包含 需要图片压缩的数据
     */
    public static MedicalRecord_Affix createDefaultMedicalRecord_Affix()
    {
        // Fields not set below, such as filetitle, filenumorder, resolutionsize, editstatus,
        // ocrreason, chartTimelineUid and newUID, stay null, while ocrstatus and isocr keep their
        // "1" defaults.
        MedicalRecord_Affix medicalrecord_Affix = new MedicalRecord_Affix();
        medicalrecord_Affix.setTimetag("");
        medicalrecord_Affix.setAttachtype("");
        medicalrecord_Affix.setAttachtag("");
        medicalrecord_Affix.setFiledescription("");
        medicalrecord_Affix.setFilesize("");
        medicalrecord_Affix.setFilepath("");
        // An empty, non-null filetype lets isVideo, isForm and needToUpload call equals on it;
        // since "" is not "form", needToUpload returns true for a fresh instance.
        medicalrecord_Affix.setFiletype("");
        medicalrecord_Affix.setTimelength("");
        medicalrecord_Affix.setCreatetime(TimeUtil.gettimeYMDkkms());
        medicalrecord_Affix.setUpdatetime(TimeUtil.gettimeYMDkkms());
        medicalrecord_Affix.setUploadstatus(MedicalRecord_Affix.STATUS_UN_UPLOAD);
        medicalrecord_Affix.setOcrType(OCR_SET_OFF);
        medicalrecord_Affix.setOcrstatusreadtime("");
        // Status "1" makes isDeleted return false; setChanged writes the same value.
        medicalrecord_Affix.setStatus("1");
        medicalrecord_Affix.setMedicalrecorduid("");
        medicalrecord_Affix.setUid(SystemUtils.generateUUID());
        // Ties the attachment to whichever user UserSystemUtil reports as current at creation
        // time.
        medicalrecord_Affix.setUserid(UserSystemUtil.getCurrentUserId());
        medicalrecord_Affix.setAttachmentuploadstatus(MedicalRecord_Affix.ATTACHMENT_UN_UPLOAD);
        medicalrecord_Affix.setUploadstatus(MedicalRecord_Affix.STATUS_UN_UPLOAD);
        medicalrecord_Affix.setOriginalUid("");
        return medicalrecord_Affix;
    }

    public String getAttachmentuploadstatus()
    {
        return attachmentuploadstatus;
    }

    public void setAttachmentuploadstatus(String attachmentuploadstatus)
    {
        this.attachmentuploadstatus = attachmentuploadstatus;
    }

    public void setNewUID(String newUID)
    {
        this.newUID = newUID;
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public String getUid()
    {
        return uid;
    }

    public void setUid(String uid)
    {
        this.uid = uid;
    }

    public String getUserid()
    {
        return userid;
    }

    public void setUserid(String userid)
    {
        this.userid = userid;
    }

    public String getMedicalrecorduid()
    {
        return medicalrecorduid;
    }

    public void setMedicalrecorduid(String medicalrecorduid)
    {
        this.medicalrecorduid = medicalrecorduid;
    }

    public String getFilesize()
    {
        return filesize;
    }

    public void setFilesize(String filesize)
    {
        this.filesize = filesize;
    }

    public String getFiletype()
    {
        return filetype;
    }

    public void setFiletype(String filetype)
    {
        this.filetype = filetype;
    }

    public String getFilepath()
    {
        return filepath;
    }

    public void setFilepath(String filepath)
    {
        this.filepath = filepath;
    }

    public String getTimetag()
    {
        return timetag;
    }

    public void setTimetag(String timetag)
    {
        this.timetag = timetag;
    }

    public String getFiletitle()
    {
        return filetitle;
    }

    public void setFiletitle(String filetitle)
    {
        this.filetitle = filetitle;
    }

    public String getFiledescription()
    {
        return filedescription;
    }

    public void setFiledescription(String filedescription)
    {
        this.filedescription = filedescription;
    }

    public String getFilenumorder()
    {
        return filenumorder;
    }

    public void setFilenumorder(String filenumorder)
    {
        this.filenumorder = filenumorder;
    }

    public String getTimelength()
    {
        return timelength;
    }

    public void setTimelength(String timelength)
    {
        this.timelength = timelength;
    }

    public String getResolutionsize()
    {
        return resolutionsize;
    }

    public void setResolutionsize(String resolutionsize)
    {
        this.resolutionsize = resolutionsize;
    }

    public String getCreatetime()
    {
        return createtime;
    }

    public void setCreatetime(String createtime)
    {
        this.createtime = createtime;
    }

    public String getUpdatetime()
    {
        return updatetime;
    }

    public void setUpdatetime(String updatetime)
    {
        this.updatetime = updatetime;
    }

    public String getAttachtag()
    {
        return attachtag;
    }

    public void setAttachtag(String attachtag)
    {
        this.attachtag = attachtag;
    }

    public String getAttachtype()
    {
        return attachtype;
    }

    public void setAttachtype(String attachtype)
    {
        this.attachtype = attachtype;
    }

    public String getEditstatus()
    {
        return editstatus;
    }

    public void setEditstatus(String editstatus)
    {
        this.editstatus = editstatus;
    }

    public String getUploadstatus()
    {
        return uploadstatus;
    }

    public void setUploadstatus(String uploadstatus)
    {
        this.uploadstatus = uploadstatus;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getOcrstatus()
    {
        return ocrstatus;
    }

    public void setOcrstatus(String ocrstatus)
    {
        // Null, empty and "0" all become "1", so setOcrstatus("0") followed by getOcrstatus()
        // returns "1"; any other value, such as "2", is stored as given.
        if (TextUtils.isEmpty(ocrstatus) || "0".equals(ocrstatus))
        {
            this.ocrstatus = "1";
        }
        else
        {
            this.ocrstatus = ocrstatus;
        }
    }

    public String getOcrreason()
    {
        return ocrreason;
    }

    public void setOcrreason(String ocrreason)
    {
        this.ocrreason = ocrreason;
    }

    public String getOcrstatusreadtime()
    {
        return ocrstatusreadtime;
    }

    public void setOcrstatusreadtime(String ocrstatusreadtime)
    {
        this.ocrstatusreadtime = ocrstatusreadtime;
    }

    public String getIsocr()
    {
        return isocr;
    }

    public void setIsocr(String isocr)
    {
        this.isocr = isocr;
    }

    public int getOcrType()
    {
        return ocrType;
    }

    public void setOcrType(int ocrType)
    {
        this.ocrType = ocrType;
    }

    public boolean isDeleted()
    {
        // Status must be non-null, since equals is called on it; only "0" counts as deleted, and
        // both the factory and setChanged write "1".
        return getStatus().equals("0");
    }

    // 是否需要上传文件至服务器
    public boolean needToUpload()
    {
        // Both attachmentuploadstatus and filetype must be non-null. Example: status "0" with
        // filetype "image" gives true; the same status with filetype "form" gives false, as does
        // status "1" with any type.
        return (getAttachmentuploadstatus().equals(ATTACHMENT_UN_UPLOAD) && !getFiletype().equals(FILE_TYPE_FORM));
    }

    public boolean noNeedToUpload()
    {
        return !needToUpload();
    }

    public boolean isVideo()
    {
        // Exact, case-sensitive match on "vedio", whereas getFilesToDownload compares the same
        // word ignoring case, so a filetype of "VEDIO" is downloaded as a video there but fails
        // this test.
        return getFiletype().equals("vedio");
    }

    public boolean isForm()
    {
        // Same value as FILE_TYPE_FORM, written as a literal; the match is case-sensitive and
        // needs a non-null filetype.
        return getFiletype().equals("form");
    }

    public String getOriginalUid()
    {
        return originalUid;
    }

    public void setOriginalUid(String originalUid)
    {
        this.originalUid = originalUid;
    }

    public String getChartTimelineUid()
    {
        return chartTimelineUid;
    }

    public void setChartTimelineUid(String chartTimelineUid)
    {
        this.chartTimelineUid = chartTimelineUid;
    }

    /**
     * Chooses paths from filetype, compared ignoring case. An image always yields the path
     * FileUtils.getFilePathImageC derives from filepath, preceded by filepath itself when
     * needShowLargeBitmap is true. Record and office types yield just filepath, and vedio yields
     * filepath plus the C and B derived paths, but those three cases apply only when
     * needPreviewImg is false. Example: "record" with needPreviewImg true matches no branch and
     * returns an empty list.
     */
    public List<String> getFilesToDownload(boolean needShowLargeBitmap, boolean needPreviewImg)
    {
        if ("record".equalsIgnoreCase(filetype) && !needPreviewImg)
        {
            return Arrays.asList(filepath);
        }
        else if ("image".equalsIgnoreCase(filetype))
        {
            if (!needShowLargeBitmap)
            {
                return Arrays.asList(FileUtils.getFilePathImageC(filepath));
            }
            else
            {
                return Arrays.asList(filepath, FileUtils.getFilePathImageC(filepath));
            }
        }
        else if ("vedio".equalsIgnoreCase(filetype) && !needPreviewImg)
        {
            // Three entries in a fixed order: the file, then the C path and the B path derived
            // from it.
            return Arrays.asList(filepath, FileUtils.getFilePathImageC(filepath), FileUtils.getFilePathImageB(filepath));
        }
        else if (isOfficeAffix() && !needPreviewImg)
        {
            return Arrays.asList(filepath);
        }
        // Unlike the fixed-size Arrays.asList results above, this empty list can be added to; a
        // null filetype also ends here, because every comparison is made on the literal.
        return new ArrayList<String>(0);
    }

    private boolean isOfficeAffix()
    {
        // Only these four type names, ignoring case, count as office files; a null filetype yields
        // false.
        return "pdf".equalsIgnoreCase(filetype)
                || "word".equalsIgnoreCase(filetype)
                || "excel".equalsIgnoreCase(filetype)
                || "txt".equalsIgnoreCase(filetype);
    }

    public boolean isAttachmentUnUploaded()
    {
        // Counterpart of the attachment check in needToUpload, but a null status gives false here
        // instead of throwing.
        return ATTACHMENT_UN_UPLOAD.equals(attachmentuploadstatus);
    }

    public boolean isUnUploaded()
    {
        // Reads the data upload status, not the attachment one; null gives false.
        return STATUS_UN_UPLOAD.equals(uploadstatus);
    }

    public boolean isEdited()
    {
        // True only for "12"; "11" and null both give false.
        return STATUS_EDITED.equals(editstatus);
    }

    /**
     * Marks both the file and the data as needing upload, sets status to "1" so the attachment is
     * not deleted, and flags it as edited; needToUpload therefore becomes true again for non-form
     * files.
     */
    public void setChanged()
    {
        setAttachmentuploadstatus(ATTACHMENT_UN_UPLOAD);
        setUploadstatus(STATUS_UN_UPLOAD);
        setStatus("1");
        setEditstatus(STATUS_EDITED);
        // An existing creation time is kept and only a missing or empty one is filled in, while
        // updatetime below is always refreshed.
        if (TextUtils.isEmpty(createtime))
        {
            setCreatetime(TimeUtil.gettimeYMDkkms());
        }
        setUpdatetime(TimeUtil.gettimeYMDkkms());
    }

    @Override
    public MedicalRecord_Affix clone() throws CloneNotSupportedException
    {
        // Builds a new instance field by field instead of calling super.clone(); all 29 fields are
        // copied, and the strings are immutable, so sharing them is enough.
        MedicalRecord_Affix medicalRecord_Affix = new MedicalRecord_Affix();
        medicalRecord_Affix.setChartTimelineUid(chartTimelineUid);
        medicalRecord_Affix.setAttachmentuploadstatus(attachmentuploadstatus);
        medicalRecord_Affix.setAttachtag(attachtag);
        medicalRecord_Affix.setAttachtype(attachtype);
        medicalRecord_Affix.setCreatetime(createtime);
        medicalRecord_Affix.setEditstatus(editstatus);
        medicalRecord_Affix.setFiledescription(filedescription);
        medicalRecord_Affix.setFilenumorder(filenumorder);
        medicalRecord_Affix.setFilepath(filepath);
        medicalRecord_Affix.setFilesize(filesize);
        medicalRecord_Affix.setFiletitle(filetitle);
        medicalRecord_Affix.setFiletype(filetype);
        medicalRecord_Affix.setId(id);
        medicalRecord_Affix.setOcrType(ocrType);
        medicalRecord_Affix.setMedicalrecorduid(medicalrecorduid);
        medicalRecord_Affix.setNewUID(newUID);
        medicalRecord_Affix.setUserid(userid);
        medicalRecord_Affix.setUploadstatus(uploadstatus);
        medicalRecord_Affix.setUpdatetime(updatetime);
        medicalRecord_Affix.setUid(uid);
        medicalRecord_Affix.setTimetag(timetag);
        medicalRecord_Affix.setTimelength(timelength);
        medicalRecord_Affix.setStatus(status);
        medicalRecord_Affix.setResolutionsize(resolutionsize);
        medicalRecord_Affix.setOriginalUid(originalUid);
        medicalRecord_Affix.setOcrstatusreadtime(ocrstatusreadtime);
        // Goes through setOcrstatus, whose mapping leaves an already normalised value unchanged.
        medicalRecord_Affix.setOcrstatus(ocrstatus);
        medicalRecord_Affix.setOcrreason(ocrreason);
        medicalRecord_Affix.setIsocr(isocr);
        return medicalRecord_Affix;
    }
    
    public boolean isGoldForm(){
    	// True only for a non-empty filepath containing "serialNumber" as a substring, such as
    	// "a/serialNumber/b"; null and "" return false.
    	return !TextUtils.isEmpty(filepath) && filepath.contains("serialNumber");
    }

    public static long getSerialversionuid()
    {
        // Exposes the serialization id; changing serialVersionUID makes previously serialized
        // instances fail to deserialize.
        return serialVersionUID;
    }

}
