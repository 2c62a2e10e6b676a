/*
 * Represents one row of a follow-up plan: a display name, its reminder interval stored as a
 * JSON-encoded SolutionRemindFormDate in json, an enabled flag, ordering, type flags and a list of
 * content entries. Two factories build preset rows: one generic two-week row, and one row per
 * built-in content string for first use. Both format the name from the interval's toString. Being
 * Serializable lets FollowupSolution parcel its item list, while fastjson uses the same getters
 * and setters for the database column.
 */
package com.drarorel.dossier.followup.solution.solutionJsonResult;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FollowupSolutionFormItem implements Serializable
{

	private String name;
	private String json;
	private String status;//1表示启用，0关闭
	private int itemId;
	private int orderNum;
	private int type; //标记是新添加的表单数据 ：0  是    系统预制 ： 1
    private int solutionItemType; //标记是新添加表单数据类型 ：0  是    自定义： 1
    private String beforeOrAfter;//标记是基准日期之前还是之后
    /**
     * Resolved once, when the class is first loaded, so the application instance must exist by
     * then and later resource changes are not picked up; createFirstUseDefaultDataRow makes one
     * row per entry.
     */
    private static String[] itemContents = {
            XSLApplicationLike.getInstance().getString(R.string.default_solution_item_content_one),
            XSLApplicationLike.getInstance().getString(R.string.default_solution_item_content_two)
    };//新增的默认表单项
    
    /**
     * Read in parallel with itemContents by index, so both arrays must be at least as long as it:
     * row 0 gets 0 weeks and 0 days, row 1 gets 1 week and 7 days.
     */
    private static int[] weeks = {0, 1};
    private static int[] totalDays = {0, 7};
    private List<FollowupSolutionFormContent> contents;
    
    public FollowupSolutionFormItem()
    {
        
    }
    
    public static FollowupSolutionFormItem createDefaultDataRow()
    {
    	// The blank name is overwritten below by the formatted period, where the interval's
    	// toString gives 2周.
    	FollowupSolutionFormItem formItem = new FollowupSolutionFormItem();
    	formItem.setName("");
    	SolutionRemindFormDate daysBetween = new SolutionRemindFormDate();
        // totalDays is set directly and matches what initTotalDays would compute, 2 × 7 = 14.
        daysBetween.setWeek(2);
        daysBetween.setTotalDays(14);
    	formItem.setJson(JSON.toJSONString(daysBetween));
    	formItem.setName(String.format(XSLApplicationLike.getInstance().getString(R.string.followup_solution_defined_date_period), 
    	        daysBetween.toString()));
    	formItem.setStatus("1");
        // orderNum 0 is a placeholder; createDefaultSolutionForCreation renumbers the rows from 1.
        formItem.setOrderNum(0);
        formItem.setBeforeOrAfter("2");
        formItem.setSolutionItemType(1);
        formItem.setType(1);
        
        // Each new row starts with one content entry that has an empty name.
        List<FollowupSolutionFormContent> contents = new ArrayList<FollowupSolutionFormContent>();
        FollowupSolutionFormContent formContent = new FollowupSolutionFormContent();
        formContent.setName("");
        contents.add(formContent);
        formItem.setContents(contents);
    	
        return formItem;
    }
    
    public static List<FollowupSolutionFormItem> createFirstUseDefaultDataRow()
    {
        List<FollowupSolutionFormItem> formItems = new ArrayList<FollowupSolutionFormItem>();

        for (int index = 0; index < itemContents.length; index++)
        {
            FollowupSolutionFormItem formItem = new FollowupSolutionFormItem();
            formItem.setName("");
            formItem.setStatus("1");
            formItem.setOrderNum(index+1);
            formItem.setSolutionItemType(1);
            formItem.setType(1);
            formItem.setBeforeOrAfter("2");
            
            List<FollowupSolutionFormContent> contents = new ArrayList<FollowupSolutionFormContent>();

            // Unlike createDefaultDataRow, the content entry is named from itemContents; row 0's
            // all-zero interval formats as 0天 in the row name and row 1's as 1周.
            FollowupSolutionFormContent formContent = new FollowupSolutionFormContent();
            formContent.setName(itemContents[index]);
            SolutionRemindFormDate daysBetween = new SolutionRemindFormDate();
            daysBetween.setWeek(weeks[index]);
            daysBetween.setTotalDays(totalDays[index]);
            contents.add(formContent);
            
            formItem.setJson(JSON.toJSONString(daysBetween));
            
            formItem.setName(String.format(XSLApplicationLike.getInstance().getString(
                    R.string.followup_solution_defined_date_period),
                    daysBetween.toString()));
            
            formItem.setContents(contents);
            formItems.add(formItem);
        }
        return formItems;
    }

    
    public String getBeforeOrAfter() {
		return beforeOrAfter;
	}

	public void setBeforeOrAfter(String beforeOrAfter) {
		this.beforeOrAfter = beforeOrAfter;
	}
    @Override
    public boolean equals(Object object)
    {
        // Rows compare by itemId only when both ids are non-zero; a zero id on either side, as on
        // every factory-built row, falls back to identity.
        if (itemId != 0 && object != null && object instanceof FollowupSolutionFormItem)
        {
            FollowupSolutionFormItem solution = (FollowupSolutionFormItem)object;
            if (solution.getItemId() != 0)
            {
                return solution.getItemId() == itemId;
            }
        }
        return super.equals(object);
    }

	public List<FollowupSolutionFormContent> getContents() {
		return contents;
	}

	public void setContents(List<FollowupSolutionFormContent> contents) {
		this.contents = contents;
	}

	public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
    
    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getJson()
    {
        return json;
    }

    public void setJson(String json)
    {
        this.json = json;
    }
    public int getOrderNum()
    {
        return orderNum;
    }

    public void setOrderNum(int orderNum)
    {
        this.orderNum = orderNum;
    }
  
    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public int getSolutionItemType()
    {
        return solutionItemType;
    }

    public void setSolutionItemType(int solutionItemType)
    {
        this.solutionItemType = solutionItemType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
