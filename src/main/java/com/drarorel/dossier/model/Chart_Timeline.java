/*
 * A serializable record of one timeline entry (历程) of a medical record, with every date, code and
 * status held as a string. setChanged stamps the entry as edited by the current user: it sets
 * today's date, the update time, and a creation time only if none exists. It also sets both
 * editstatus and uploadstatus to "0" and status to "1". The two static factories build entries on
 * top of setChanged. isDeleted compares status with a shared delete constant.
 */
package com.drarorel.dossier.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.xinshulinutil.ConstantData;

import java.io.Serializable;
import java.util.ArrayList;

public class Chart_Timeline implements Serializable {

    /**
     * 0:未上传 ;1:已上传
     */
    public static final String STATUS_UNUPLOADED = "0";
    /**
     * setChanged uses STATUS_UNUPLOADED for both editstatus and uploadstatus.
     */
    public static final String STATUS_UPLOADED = "1";
    private static final long serialVersionUID = -5998466550946224986L;
    private String newUID;// 病例服务器上传生成的id

    public String getNewUID() {
        return newUID;
    }

    public void setNewUID(String newUID) {
        this.newUID = newUID;
    }

    /**
     * 本地ID
     */
    private int id;
    /**
     * uid
     */
    private String uid;

    /**
     * medicalrecorduid(属于哪个病例)
     */
    private String medicalrecorduid;

    /**
     * eventcode(事件类型)
     */
    private String eventcode;

    /**
     * actioncode(事件的具体情况)
     */
    private String actioncode;
    
    /**
     * 历程的标题
     */
    private String itemtitle;

    /**
     * 详细的历程
     */
    private String itemcontent;
    /**
     * 历程的辨色标签
     */
    private String itemtag;
    /**
     * 历程的类型
     */
    private String itemtype;
    /**
     * 历程的顺序
     */
    private String itemnumorder;
    /**
     * 保存日期
     */
    private String itemdate;
    /**
     * 登录者的ID
     */
    private String creator;
    /**
     * 生成时间
     */
    private String createtime;

    /**
     * 修改时间
     */
    private String updatetime;

    /**
     * 是否从服务器下载
     */
    private String editstatus;
    /**
     * 是否已经上传到服务器
     */
    private String uploadstatus;
    /**
     * 状态
     */
    private String status;

    /**
     * 自定义模板字段值集合
     */
    private ArrayList<UserTemplateFieldValue> fields;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMedicalrecorduid() {
        return medicalrecorduid;
    }

    public void setMedicalrecorduid(String medicalrecorduid) {
        this.medicalrecorduid = medicalrecorduid;
    }

    public String getEventcode() {
        return eventcode;
    }

    public void setEventcode(String eventcode) {
        this.eventcode = eventcode;
    }

    public String getActioncode() {
        return actioncode;
    }

    public void setActioncode(String actioncode) {
        this.actioncode = actioncode;
    }
    
    public String getItemtitle() {
		return itemtitle;
	}

	public void setItemtitle(String itemtitle) {
		this.itemtitle = itemtitle;
	}

	public String getItemcontent() {
        return itemcontent;
    }

    public void setItemcontent(String itemcontent) {
        this.itemcontent = itemcontent;
    }

    public String getItemtag() {
        return itemtag;
    }

    public void setItemtag(String itemtag) {
        this.itemtag = itemtag;
    }

    public String getItemtype() {
        return itemtype;
    }

    public void setItemtype(String itemtype) {
        this.itemtype = itemtype;
    }

    public String getItemnumorder() {
        return itemnumorder;
    }

    public void setItemnumorder(String itemnumorder) {
        this.itemnumorder = itemnumorder;
    }

    /**
     * The order "0" is what createChart_Timeline gives every new entry.
     */
    public void setDefaultItemnumorder() {
        this.itemnumorder = "0";
    }

    public String getItemdate() {
        return itemdate;
    }

    public void setItemdate(String itemdate) {
        this.itemdate = itemdate;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getEditstatus() {
        return editstatus;
    }

    public void setEditstatus(String editstatus) {
        this.editstatus = editstatus;
    }

    public String getUploadstatus() {
        return uploadstatus;
    }

    public void setUploadstatus(String uploadstatus) {
        this.uploadstatus = uploadstatus;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * 标记为已修改：更新日期、创建者、时间和各状态
     */
    public void setChanged() {
        // Each call overwrites itemdate with today's date, even if a caller set a different one
        // earlier.
        setItemdate(TimeUtil.getTimeYMD());
        setCreator(UserSystemUtil.getCurrentUserId());
        // TextUtils.isEmpty treats null and "" alike. The first call stamps createtime, and later
        // calls keep that value while updatetime moves on.
        setCreatetime(TextUtils.isEmpty(createtime) ? TimeUtil.gettimeYMDkkms().toString() : createtime);
        setUpdatetime(TimeUtil.gettimeYMDkkms().toString());
        setEditstatus(Chart_Timeline.STATUS_UNUPLOADED);
        setUploadstatus(Chart_Timeline.STATUS_UNUPLOADED);
        // Resets status to "1" on every change, so an entry whose status holds the delete value is
        // no longer treated as deleted after setChanged.
        setStatus("1");
    }

    public ArrayList<UserTemplateFieldValue> getFields() {
        return fields;
    }

    public void setFields(ArrayList<UserTemplateFieldValue> fields) {
        this.fields = fields;
    }
    
    /**
     * Sets empty strings rather than null for uid, record uid, content, type and tag. itemtitle,
     * eventcode, actioncode, fields and newUID stay null.
     */
    public static Chart_Timeline createChart_Timeline(){
        Chart_Timeline chartTimeline = new Chart_Timeline();
        chartTimeline.setUid("");
        chartTimeline.setMedicalrecorduid("");
        chartTimeline.setItemcontent("");
        chartTimeline.setItemtype("");
        chartTimeline.setItemtag("");
        chartTimeline.setChanged();
        // Runs after setChanged, which does not touch the order, so new entries start at "0".
        chartTimeline.setDefaultItemnumorder();
        return chartTimeline;
    } 
    /**
     * 历程是否是已经删除的
     * @return true:删除;false:未删除
     */
    public boolean isDeleted(){
    	// Throws NullPointerException if status was never set. Entries built by either factory
    	// have status "1", so they return false unless the delete constant is "1".
    	return getStatus().equals(ConstantData.CONSTANTS_OF_DATA_STATUS_DELETE);
    }
    
    /*还原数据结构*/
    @NonNull
    public static Chart_Timeline getChart_timeline(String progressId,String medicalRecordId,String first,String select,String date) {
    	Chart_Timeline dataChart = createChart_Timeline();
    	// This is the second setChanged call, since createChart_Timeline already ran one.
    	// createtime is kept from the first call because it is now non-empty, while updatetime and
    	// itemdate are stamped again.
    	dataChart.setChanged();
    	dataChart.setUid(progressId);
		dataChart.setMedicalrecorduid(medicalRecordId);
		dataChart.setItemcontent(first);
		dataChart.setItemtype(select);
		// Set last so the given date replaces the date that setChanged just wrote.
		dataChart.setItemdate(date);
		return dataChart;
	}
}
