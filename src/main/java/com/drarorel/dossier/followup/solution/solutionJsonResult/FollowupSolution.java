/*
 * Models a follow-up plan and moves it between three forms: a database row (asContentValues,
 * readOneSolution, toList), an Android Parcel (writeToParcel and the Parcel constructor), and
 * fastjson for its item list, which the row keeps as one JSON array in the Items column. Two
 * factories build a new plan for the current user with a fresh UUID, a zero patient count and a
 * selectable base date. They differ in base date type and in which FollowupSolutionFormItem
 * factory fills the rows. Display helpers turn stored codes into labels, and equals/hashCode treat
 * plans with the same non-blank solutionUID as one plan.
 */
package com.drarorel.dossier.followup.solution.solutionJsonResult;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.util.DatabaseUtil;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 随访方案 Bean类
 */
public class FollowupSolution  extends SolutionBase implements Parcelable 
{

	/**
	 * Base date type codes compared against baseDateType; any other code, such as "2", is shown by
	 * getBaseDateTypeStr as the operation date.
	 */
	public static final String CONCERN_TIME_MARK = "4";
	public static final String ENCOUNTER_DATE_MARK = "3";
	public static final String LEAVE_HOSPITAL_DATE_MARK = "1";
	public static final String OPERATION_DATE_MARK = "0";
	/**
	 * Compared against isSelectDateType, not baseDateType; it has the same value "1" as
	 * LEAVE_HOSPITAL_DATE_MARK, so the two constants must not be swapped.
	 */
	public static final String SELECTED_DATE_TYPE_MARK = "1";//1表示 基准日期可选择，0表示基准日期不可选择

	public static final String DEFAULT_SOLUTION = "defaultSolution";


	/**
	 * Values for solutionType; both factories below use USERDEFINED_SOLUTION.
	 */
	public static final int CUSTOMIZED_SOLUTION = 0;

	public static final int USERDEFINED_SOLUTION = 1;

    private int isDefault;//1表示默认方案，0表示非默认方案
    
    private String 	isSelectDateType;//1表示 基准日期可选择，0表示基准日期不可选择
    
    private String 	baseDateType;//基准日期类型 手术日期：0，出院日期1，就诊日期3，关注时间4
    
    private String 	userId;  //用户id
    
    private String 	solutionUID; //方案 id
    
    /**
     * Plan rows, added by the factories in increasing orderNum; persisted as one JSON string in
     * the Items column and parcelled as a list of Serializable values.
     */
    private List<FollowupSolutionFormItem> items;
    
    private String 	name;
    
    private String 	patientsCount; //方案使用次数
    
    private String 	remark;
    
    private String 	templateURL;
    
    private int 	solutionType; //0,用户自建方案   1 用户自定义方案
    
    private String 	diseaseName;
    
    private String 	source;
    
    private int 	useCondition;
    
    private String 	introduction;
    
    private int 	solutionLibraryStatus;
    /**
     * 默认方案制作
     * @return
     */
    public static FollowupSolution createDefaultSolutionForCreation()
    {
        // Starts from an operation-date base and exactly two rows from createDefaultDataRow, each
        // first built as a 2-week, 14-day interval.
        FollowupSolution solution = new FollowupSolution();
        solution.setSolutionUID(SystemUtils.generateUUID());
        solution.setName("");
        solution.setPatientsCount("0");
        solution.setIsSelectDateType(SELECTED_DATE_TYPE_MARK);
        solution.setUserId(UserSystemUtil.getCurrentUserId());
        solution.setSolutionType(USERDEFINED_SOLUTION);
        solution.setBaseDateType(OPERATION_DATE_MARK);
        
        // Row 0 is then given an all-zero interval, which ismmediately reports as immediate and
        // toString shows as 0天, and a fixed name from resources replaces its formatted one; row 1
        // keeps the 2-week interval and its formatted name.
        int numRows = 2;
        List<FollowupSolutionFormItem> items = new ArrayList<FollowupSolutionFormItem>();
        
        for (int index = 0; index < numRows; index++)
        {
            FollowupSolutionFormItem formItem = FollowupSolutionFormItem.createDefaultDataRow();
            //数据有所不同，因此这里做特殊处理
            if (index == 0)
            {
                SolutionRemindFormDate daysBetween = new SolutionRemindFormDate();
                formItem.setJson(JSON.toJSONString(daysBetween));
                formItem.setName(XSLApplicationLike.getInstance()
                        .getString(R.string.followup_solution_item_firstTime));
            }
            
            // Overrides the orderNum 0 set by createDefaultDataRow so rows are numbered from 1:
            // row 0 gets 1 and row 1 gets 2.
            formItem.setOrderNum(index+1);
            items.add(formItem);
        }
        solution.setItems(items);
        return solution;
    }
	/**
	 * 第一次进入应用时，获取的随访方案
	 * @return
	 */
	public static FollowupSolution createFirstUseDefaultSolution() {
		// Same defaults as createDefaultSolutionForCreation, except the base date is the encounter
		// date and the rows come from createFirstUseDefaultDataRow, one per built-in content
		// string.
		FollowupSolution solution = new FollowupSolution();
        solution.setSolutionUID(SystemUtils.generateUUID());
        solution.setName("");
        solution.setPatientsCount("0");
        solution.setIsSelectDateType(SELECTED_DATE_TYPE_MARK);
        solution.setUserId(UserSystemUtil.getCurrentUserId());
        solution.setSolutionType(USERDEFINED_SOLUTION);
        solution.setBaseDateType(ENCOUNTER_DATE_MARK);

        List<FollowupSolutionFormItem> items = FollowupSolutionFormItem.createFirstUseDefaultDataRow();

        solution.setItems(items);
        return solution;
	}
	
    public static List<FollowupSolution> toList(Cursor cursor)
    {
        List<FollowupSolution> list = new ArrayList<FollowupSolution>();
        // Reads from the cursor's current position onward, so a freshly queried cursor yields
        // every row and an empty result yields an empty list; the cursor is left open for the
        // caller to close.
        while(cursor.moveToNext())
        {
            FollowupSolution solution = readOneSolution(cursor);
            list.add(solution);
        }
        return list;
    }

    public static FollowupSolution readOneSolution(Cursor cursor)
    {
        // Maps the row the cursor is on, so the caller must already have moved it onto a row.
        // UserId and the network-only fields are not read and keep their defaults of null or 0.
        FollowupSolution solution = new FollowupSolution();
        
        String json = DatabaseUtil.stringValue(cursor, 
                "Items");
        // The Items column holds the JSON array written by asContentValues, so the item list
        // survives a save-and-load round trip through fastjson.
        List<FollowupSolutionFormItem> items = JSON.parseArray(json, FollowupSolutionFormItem.class);
        solution.setItems(items);
        
        solution.setName(DatabaseUtil.stringValue(cursor, 
                "Name"));
        solution.setPatientsCount(DatabaseUtil.stringValue(cursor, 
                "PatientsCount"));
        solution.setRemark(DatabaseUtil.stringValue(cursor,
                "Remark"));
        solution.setIsDefault(DatabaseUtil.intValue(cursor, "IsDefault"));
        solution.setSolutionUID(DatabaseUtil.stringValue(cursor,
                "SolutionUID"));
        solution.setTemplateURL(DatabaseUtil.stringValue(cursor,
                "TemplateURL"));
        solution.setSolutionType(DatabaseUtil.intValue(cursor,
                "SolutionType"));
        solution.setBaseDateType(DatabaseUtil.stringValue(cursor,
                "BaseDateType"));
        solution.setIsSelectDateType(DatabaseUtil.stringValue(cursor,
                "IsSelectDateType"));
        
        return solution;
    }
    
    public int getIsDefault()
    {
        return isDefault;
    }
    
    public void setIsDefault(int isDefault)
    {
        this.isDefault = isDefault;
    }
    
    public String getIsSelectDateType()
    {
    	// A null value reads as "0", meaning the base date cannot be chosen, and
    	// getBaseDateTypeStr then returns the generic label.
    	return isSelectDateType==null?"0":isSelectDateType;
    }
    
    public void setIsSelectDateType(String isSelectDateType)
    {
        this.isSelectDateType = isSelectDateType;
    }
    
    public String getBaseDateType()
    {
        // A null base type reads as "0", the operation-date code.
        return baseDateType==null?"0":baseDateType;
    }
    
    public void setBaseDateType(String baseDateType)
    {
        this.baseDateType = baseDateType;
    }
    
    public String getTemplateURL() {
		return templateURL;
	}

	public void setTemplateURL(String templateURL) {
		this.templateURL = templateURL;
	}
    public String getSolutionUID() {
		return solutionUID;
	}

	public void setSolutionUID(String solutionUID) {
		this.solutionUID = solutionUID;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getPatientsCount() {
		return patientsCount;
	}

	public void setPatientsCount(String patientsCount) {
		this.patientsCount = patientsCount;
	}

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public FollowupSolution()
    {
    }
    
    public List<FollowupSolutionFormItem> getItems()
    {
        return items;
    }

    public void setItems(List<FollowupSolutionFormItem> items)
    {
        this.items = items;
    }

    public int getSolutionType()
    {
        return solutionType;
    }

    public void setSolutionType(int solutionType)
    {
        this.solutionType = solutionType;
    }
    
    /**
     * Builds the row for the plan table; the UserId column comes from the argument, not from the
     * userId field. diseaseName, source, useCondition, introduction and solutionLibraryStatus are
     * not written, so they are lost on a save-and-load round trip.
     */
    public ContentValues asContentValues(String currentUserId)
    {
        ContentValues values = new ContentValues();
        values.put("UserId", currentUserId);
        values.put("Items", 
                JSON.toJSONString(getItems()));
        values.put("Name", this.name);
        values.put("IsDefault", this.isDefault);
        values.put("PatientsCount", this.patientsCount);
        values.put("Remark", this.remark);
        values.put("SolutionUID", this.solutionUID);
        values.put("TemplateURL", this.templateURL);
        values.put("SolutionType", this.solutionType);
        // The raw fields are stored, not the getters, so a null baseDateType or isSelectDateType
        // is written as null rather than "0".
        values.put("BaseDateType", this.baseDateType);
        values.put("IsSelectDateType", this.isSelectDateType);
        return values;
    }
    
    


//-------------------网络请求返回的json字段-----------------
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDiseaseName() {
        return diseaseName;
    }

    public void setDiseaseName(String diseaseName) {
        this.diseaseName = diseaseName;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getUseCondition() {
        return useCondition;
    }

    public void setUseCondition(int useCondition) {
        this.useCondition = useCondition;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public int getSolutionLibraryStatus() {
        return solutionLibraryStatus;
    }

    public void setSolutionLibraryStatus(int solutionLibraryStatus) {
        this.solutionLibraryStatus = solutionLibraryStatus;
    }

    public String getUseConditionString()
    {
        // useCondition is 1-based: 3 maps to index 2, and 0 or a negative value clamps to index 0.
        // A value past the resource array's length throws ArrayIndexOutOfBoundsException, so it
        // must stay within the array.
        int index = (getUseCondition() - 1) < 0 ? 0 : (getUseCondition() - 1);
        String[] array = XSLApplicationLike.getInstance().getResources().getStringArray(R.array.followup_solution_use_conditions);
        return array[index];
    }

    public String getBaseDateTypeStr()
    {
        // A specific label is chosen only when the base date is selectable; otherwise this generic
        // label is returned. Example: isSelectDateType "1" with a null baseDateType reads as "0"
        // and gives the operation-date label, as does any unknown code.
        String selectedName = "基准日期";
        if (SELECTED_DATE_TYPE_MARK.equals(getIsSelectDateType()))
        {
            if (OPERATION_DATE_MARK.equals(getBaseDateType()))
            {
                selectedName = "手术日期";
            }
            else if (LEAVE_HOSPITAL_DATE_MARK.equals(getBaseDateType()))
            {
                selectedName = "出院日期";
            }
            else if (ENCOUNTER_DATE_MARK.equals(getBaseDateType()))
            {
                selectedName = "就诊日期";
            }
            else if (CONCERN_TIME_MARK.equals(getBaseDateType()))
            {
                selectedName = "关注日期";
            }
            else
            {
                selectedName = "手术日期";
            }
        }
        return selectedName;

    }

    /**
     * 如果 uuid 一样认为方案一样
     */
    @Override
    public boolean equals(Object object)
    {
        // Both sides need a non-blank UID to be compared by UID; if either is blank, equality
        // falls back to identity through Object.equals, since SolutionBase does not override it.
        if (StringUtils.isNotBlank(this.solutionUID) && object != null && object instanceof FollowupSolution)
        {
            FollowupSolution solution = (FollowupSolution)object;
            if (StringUtils.isNotBlank(solution.getSolutionUID()))
            {
                return solution.solutionUID.equals(this.solutionUID);
            }
        }
        
        return super.equals(object);
    }

    @Override
    public int hashCode()
    {
        // Matches equals: a non-blank UID decides the hash, otherwise identity is used.
        if (StringUtils.isNotBlank(this.solutionUID))
        {
            return this.solutionUID.hashCode();
        }
        return super.hashCode();
    }
    @SuppressWarnings("unchecked")
    protected FollowupSolution(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them; adding, removing or
        // reordering a field must change both methods together, or later values land in the wrong
        // fields. The list is created first because readList fills an existing list.
        items = new ArrayList<FollowupSolutionFormItem>();
        in.readList(items, FollowupSolutionFormItem.class.getClassLoader());
        name = in.readString();
        patientsCount = in.readString();
        remark = in.readString();
        solutionUID = in.readString();
        templateURL = in.readString();
        solutionType = in.readInt();
        userId = in.readString();
        diseaseName = in.readString();
        source = in.readString();
        useCondition = in.readInt();
        introduction = in.readString();
        solutionLibraryStatus = in.readInt();
        baseDateType = in.readString();
        isSelectDateType = in.readString();
        isDefault = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes every field; writeList stores each FollowupSolutionFormItem as a Serializable
        // value, which the Parcel constructor reads back with that class's loader.
        dest.writeList(items);
        dest.writeString(name);
        dest.writeString(patientsCount);
        dest.writeString(remark);
        dest.writeString(solutionUID);
        dest.writeString(templateURL);
        dest.writeInt(solutionType);
        dest.writeString(userId);
        dest.writeString(diseaseName);
        dest.writeString(source);
        dest.writeInt(useCondition);
        dest.writeString(introduction);
        dest.writeInt(solutionLibraryStatus);
        dest.writeString(baseDateType);
        dest.writeString(isSelectDateType);
        dest.writeInt(isDefault);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<FollowupSolution> CREATOR = new Parcelable.Creator<FollowupSolution>() {
        @Override
        public FollowupSolution createFromParcel(Parcel in) {
            return new FollowupSolution(in);
        }

        @Override
        public FollowupSolution[] newArray(int size) {
            return new FollowupSolution[size];
        }
    };
}
