/*
 * Prepares chart timeline items for display. GetSortList copies each item into a new object and
 * keeps its type only when that type is listed in the record_attachement_type string array.
 * getGroupList folds items that share a type into one entry whose uid and update-time fields are
 * comma-joined lists. Both methods return new lists and leave their input unchanged.
 */
package com.drarorel.dossier.medicalrecord.activity;

import android.content.Context;

import com.drarorel.dossier.R;
import com.drarorel.dossier.model.Chart_Timeline;
import com.drarorel.dossier.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediacalTypeUtil {
	
	private final static String TAG = "";
	
	/**
	 * Output keeps the input order and size. An item whose type is not in the array is still
	 * added, but setItemtype is never called for it, and the type is logged.
	 */
	public static ArrayList<Chart_Timeline> GetSortList(Context cxt,ArrayList<Chart_Timeline> list)
	{
		 ArrayList<Chart_Timeline> chartTimelineList = new ArrayList<Chart_Timeline>();
		 for(int i=0; i<list.size(); i++)
		 {
			 Chart_Timeline chart_Timeline = new Chart_Timeline();
			 chart_Timeline.setUid(list.get(i).getUid());
			 chart_Timeline.setItemdate(list.get(i).getItemdate());
			 chart_Timeline.setUpdatetime(list.get(i).getUpdatetime());
			 chart_Timeline.setCreatetime(list.get(i).getCreatetime());
			 chart_Timeline.setMedicalrecorduid(list.get(i).getMedicalrecorduid());
			 String[] aryName = cxt.getResources().getStringArray(R.array.record_attachement_type);
			 List<String> aryNLst = Arrays.asList(aryName);
			 String type = list.get(i).getItemtype();
			 int indexType = aryNLst.indexOf(type);
			 if(indexType!=-1)
			 {
				 chart_Timeline.setItemtype(aryNLst.get(indexType));
			 }else
			 {
				 LogUtil.d(TAG, "type:"+type);
				 LogUtil.w("", "病程类型没找到:"+type);
			 }
			 
			 chartTimelineList.add(chart_Timeline);
		 }
		 return chartTimelineList;
	}

	/**
	 * Each group is built by scanning the whole list for the current item's type. For example,
	 * types A, A, B with uids 1, 2, 3 give A with uid "1,2" and B with uid "3". The second A is
	 * skipped because patientnametag still holds A.
	 */
	public static ArrayList<Chart_Timeline> getGroupList(ArrayList<Chart_Timeline> chart_TimelineList)
	{
		 ArrayList<Chart_Timeline> chartList = new ArrayList<Chart_Timeline>();
		 String patientnametag = "";
		 String uids = "";
		 
		 String updatetimes="";
		 
		 for(int i=0; i<chart_TimelineList.size(); i++)
		 {
			 if(!patientnametag.equals(chart_TimelineList.get(i).getItemtype()))
			 {
				 for(int j=0; j<chart_TimelineList.size(); j++)
				 {
					 if(chart_TimelineList.get(i).getItemtype()!=null 
							 && chart_TimelineList.get(i).getItemtype().equals(chart_TimelineList.get(j).getItemtype()))
					 {
						 patientnametag = chart_TimelineList.get(j).getItemtype();
						 uids += ","+chart_TimelineList.get(j).getUid();
                         
						 updatetimes += ","+chart_TimelineList.get(j).getUpdatetime();
					 }
					 
				 }
				 // items without a type collect nothing and form no group
				 if(!uids.isEmpty())
				 {
					 Chart_Timeline chart = new Chart_Timeline();
					 chart.setItemtype(patientnametag);
					 // Each joined value starts with a comma, so substring(1) drops it. The update
					 // times are trimmed the same way.
					 chart.setUid(uids.substring(1, uids.length()));
					 chart.setUpdatetime(updatetimes.substring(1, updatetimes.length()));
					 chartList.add(chart);
				 }
				 uids = "";
				 updatetimes ="";
				 
			 }
		 }
		 
		 return chartList;
	}

}
