/*
 * Represents one entry on a medical record's timeline as a serializable bean, with string fields
 * for its content, type, order, dates, edit state and upload state, plus an optional list of
 * template field values. The two static factories build a ready entry: createChart_Timeline blanks
 * the text fields, stamps the entry through setChanged and sets the order to "0", and
 * getChart_timeline then applies the caller's values on top. setChanged and
 * setChangedWithoutItemDate mark an entry as new or edited by recording the current user and times
 * and resetting the edit, upload and status flags; only setChanged also resets the item date to
 * today. isDeleted compares the status with a shared constant.
 */
package com.drarorel.dossier.model;

import android.text.TextUtils;

import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.xinshulinutil.ConstantData;

import java.io.Serializable;
import java.util.ArrayList;

public class ChartTimeline implements Serializable
{
	
    /**
     * The text fields start as empty strings rather than null, while itemtitle, eventcode,
     * actioncode, newUID and fields stay null. setChanged runs before the order is set to "0".
     */
    public static ChartTimeline createChart_Timeline()
    {
        ChartTimeline ct = new ChartTimeline();
        ct.setUid("");
        ct.setMedicalrecorduid("");
        ct.setItemcontent("");
        ct.setItemtype("");
        ct.setItemtag("");
        ct.setChanged();
        ct.setDefaultItemnumorder();
        return ct ;
    }
    
    /**
     * setChanged runs again here after createChart_Timeline has already run it, which refreshes
     * updatetime. createtime keeps the value from the first call unless that value was empty. The
     * ItemDate argument then replaces the date that setChanged wrote, and itemtag stays the empty
     * string.
     */
    public static ChartTimeline getChart_timeline (String uid,String rid,String itemcontent,String itemtype,String ItemDate)
    {
        ChartTimeline ct=createChart_Timeline();
        ct.setChanged();
        ct.setUid(uid);
        ct.setMedicalrecorduid(rid);
        ct.setItemcontent(itemcontent);
        ct.setItemtype(itemtype);
        ct.setItemdate(ItemDate);
        return ct;
    }
	
	/**
	 * Fixes the serialized form's version id so that stored or passed instances stay readable as
	 * long as the fields stay compatible.
	 */
	private static final long serialVersionUID = -5998466550946224986L;

    /**
	 * 唯一标识
	 */
	private String newUID;
	
	private int id;
	
	private String uid;
	
	private String medicalrecorduid;
	
	private String eventcode;

	private String actioncode;

	/**
	 * 医事件标题
	 */
	private String itemtitle;
	
	/**
	 * 医事件内容
	 */
	private String itemcontent;
	
	private String itemtag;
	
	/**
	 * 时间轴节点类型(标签)
	 */
	private String itemtype;
	
	/**
	 * The order is kept as a string; both factories give it "0" through setDefaultItemnumorder.
	 */
	private String itemnumorder;
	
	/**
	 * 新事件时间
	 */
	private String itemdate;

	private String creator;

	private String createtime;

	private String updatetime;

	/**
	 * 编辑状态
	 */
	private String editstatus;

	/**
	 * 上传状态  1上传 0未上传
	 */
	private String uploadstatus;

	private String status;
	
	private ArrayList<UserTemplateFieldValue> fields;

	
	/**
	 * 是否已删除
	 * @return
	 */
	public boolean isDeleted(){
	    // getStatus() is dereferenced directly, so a status must be set first, as setChanged does
	    // with "1"; a null status throws NullPointerException.
	    return getStatus().equals(ConstantData.CONSTANTS_OF_DATA_STATUS_DELETE);
	}
	
	/**
	 * 新的UID
	 * @return String
	 */
	public String getNewUID()
	{
	    return newUID;
	}
	public void setNewUID(String newUID)
	{
	    this.newUID = newUID;
	}
	
	public int getId()
	{
		return this.id;
	}

	public void setId(int id)
	{
		this.id = id;
	}
	
	public String getUid()
	{
		return this.uid;
	}

	public void setUid(String uid)
	{
		this.uid = uid;
	}

	public String getMedicalrecorduid()
	{
		return this.medicalrecorduid;
	}

	public void setMedicalrecorduid(String medicalrecorduid)
	{
		this.medicalrecorduid = medicalrecorduid;
	}

	public String getEventcode()
	{
		return this.eventcode;
	}

	public void setEventcode(String eventcode)
	{
		this.eventcode = eventcode;
	}

	public String getActioncode()
	{
		return this.actioncode;
	}

	public void setActioncode(String actioncode)
	{
		this.actioncode = actioncode;
	}

	/**
	 * 获取
	 * @return itemtitle - 模板名称
	 */
	public String getItemtitle()
	{
		return this.itemtitle;
	}

	/**
	 * 设置
	 * @param itemtitle - 模板名称
	 */
	public void setItemtitle(String itemtitle)
	{
		this.itemtitle = itemtitle;
	}

	/**
	 * 获取
	 * @return itemcontent - 模板内容
	 */
	public String getItemcontent()
	{
		return this.itemcontent;
	}

	/**
	 * 设置
	 * @param itemcontent - 模板内容
	 */
	public void setItemcontent(String itemcontent)
	{
		this.itemcontent = itemcontent;
	}
	
	public String getItemtag()
	{
		return itemtag;
	}

	public void setItemtag(String itemtag)
	{
		this.itemtag = itemtag;
	}

	public String getItemtype()
	{
		return itemtype;
	}

	public void setItemtype(String itemtype)
	{
		this.itemtype = itemtype;
	}

	public String getItemnumorder()
	{
		return itemnumorder;
	}

	public void setItemnumorder(String itemnumorder)
	{
		this.itemnumorder = itemnumorder;
	}
	/**
	 * 设置默认值0
	 */
	public void setDefaultItemnumorder()
	{
	       this.itemnumorder = "0";
	}

	/**Get
	 * @return 时间
	 */
	public String getItemdate()
	{
		return itemdate;
	}

	/**Set
	 * @param 时间
	 */
	public void setItemdate(String itemdate)
	{
		this.itemdate = itemdate;
	}

	/**
	 * 获取
	 * @return creator - 创建者ID
	 */
	public String getCreator()
	{
		return this.creator;
	}

	/**
	 * 设置
	 * @param creator - 创建者id
	 */
	public void setCreator(String creator)
	{
		this.creator = creator;
	}

	/**
	 * 获取
	 * @return createtime - 创建时间
	 */
	public String getCreatetime()
	{
		return this.createtime;
	}

	/**
	 * 设置
	 * @param createtime - 创建时间
	 */
	public void setCreatetime(String createtime)
	{
		this.createtime = createtime;
	}

	/**
	 * 获取
	 * @return updatetime - 更新时间
	 */
	public String getUpdatetime()
	{
		return this.updatetime;
	}

	/**
	 * 设置
	 * @param updatetime - 更新时间
	 */
	public void setUpdatetime(String updatetime)
	{
		this.updatetime = updatetime;
	}

	/**
	 * 获取
	 * @return editstatus - 编辑状态
	 */
	public String getEditstatus()
	{
		return this.editstatus;
	}

	/**
	 * 设置
	 * @param editstatus - 编辑状态
	 */
	public void setEditstatus(String editstatus)
	{
		this.editstatus = editstatus;
	}


	/**
	 * 获取
	 * @return uploadstatus -  上传状态  1上传 0未上传
	 */
	public String getUploadstatus()
	{
		return this.uploadstatus;
	}

	/**
	 * 设置
	 * @param uploadstatus -上传状态
	 */
	public void setUploadstatus(String uploadstatus)
	{
		this.uploadstatus = uploadstatus;
	}

	public String getStatus()
	{
		return this.status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}
	
	public void setChanged()
	{
		// The item date is reset to today, so an edit made through this method moves the entry to
		// the current day. Use setChangedWithoutItemDate to keep the existing date.
		this.setItemdate(TimeUtil.getTimeYMD());
	    setCreator(UserSystemUtil.getCurrentUserId());
	    // createtime is read before it is written: a non-empty existing value is kept and only an
	    // empty or null value gets the current time, so repeated calls keep the first creation
	    // time while updatetime moves forward.
	    setCreatetime(TextUtils.isEmpty(createtime) ? TimeUtil.gettimeYMDkkms() : createtime );
	    setUpdatetime(TimeUtil.gettimeYMDkkms());
	    //默认编辑状态为 可编辑
	    setEditstatus("0");
	    // The upload flag is reset to "0", which equals STATUS_UNUPLOADED, so after every change
	    // the entry reads as not uploaded.
	    setUploadstatus("0");
	    setStatus("1");
	}
	
	/**
	 * 设置这条数据有改变(不改变事件发生时间)
	 */
	public void setChangedWithoutItemDate()
	{
	    // This is the same stamping as setChanged except that itemdate is not touched, so a date
	    // set earlier survives the edit.
	    setCreator(UserSystemUtil.getCurrentUserId());
	    setCreatetime(TextUtils.isEmpty(createtime) ? TimeUtil.gettimeYMDkkms() : createtime );
	    setUpdatetime(TimeUtil.gettimeYMDkkms());
	    //默认编辑状态为 可编辑
	    setEditstatus("0");
	    setUploadstatus("0");
	    setStatus("1");
	}
	

	public ArrayList<UserTemplateFieldValue> getFields()
	{
	    return fields;
	}
	
	/**
	 * The list reference is stored as given, and a null list is allowed.
	 */
	public void setFields(ArrayList<UserTemplateFieldValue> fields)
	{
	    this.fields = fields;
	}
	
	/**
	 * These are the two values of uploadstatus. Both setChanged methods write the literal "0",
	 * which equals STATUS_UNUPLOADED.
	 */
	public static final String STATUS_UNUPLOADED = "0";
	public static final String STATUS_UPLOADED = "1";
	
}
