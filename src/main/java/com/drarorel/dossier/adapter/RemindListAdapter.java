/*
 * Flattens a list of Category objects into one list whose rows are each category's entries in
 * order. The first entry of every category is drawn as a header with a group name and size, and
 * the rest as reminder rows for medical records. Positions are mapped back to a category and an
 * offset by walking the categories and summing their item counts, the same walk used to choose the
 * view type. Reminder rows look up the full record through MedicalRecordDao to show patient
 * details and, on phones, call and SMS buttons for the patient's number.
 */
package com.drarorel.dossier.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.model.Category;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.MedicalRecordGroup;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.Util;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.utils.SecurityUtil;

import java.util.ArrayList;

/**
 * 提醒病历列表的Adapter
 * 
 */
public class RemindListAdapter extends BaseAdapter
{
	private Context context;
	private ArrayList<Category> mListData;
	private LayoutInflater mInflater;
	/**
	 * The header type is 0 and the item type is 1, the two values counted by getViewTypeCount.
	 * ListView requires view types from 0 to that count minus 1.
	 */
	private static final int TYPE_ITEM = 1;
	private static final int TYPE_CATEGORY_ITEM = 0;

	public RemindListAdapter(Context context, ArrayList<Category> mListData)
	{
		this.context = context;
		this.mListData = mListData;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		// The row total is the sum of each category's item count, headers included; a null list
		// gives 0.
		int total = 0;
		if (mListData != null)
			for (Category category : mListData)
				total += category.getItemCount();
		return total;
	}

	@Override
	public Object getItem(int position)
	{
		// A position equal to getCount passes this check, but no category contains it, so the loop
		// falls through to null.
		if (mListData == null || position < 0 || position > getCount())
			return null;
		int offset = 0;
		for (Category category : mListData)
		{
			int entryCount = category.getItemCount();
			// With categories of 3 and 2 items, position 4 gives location 4 in the first category
			// (not below 3), and offset becomes 3. It then gives location 1 in the second
			// category, so that category's item 1 is returned.
			int location = position - offset;
			if (location < entryCount)
				return category.getItem(location);
			offset += entryCount;
		}
		return null;
	}

	@Override
	public int getViewTypeCount()
	{
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		if (mListData == null || position < 0 || position > getCount())
			return TYPE_ITEM;
		int offset = 0;
		for (Category category : mListData)
		{
			int entryCount = category.getItemCount();
			int location = position - offset;
			// Only location 0 in a category is a header, so with counts 3 and 2, positions 0 and 3
			// are headers.
			if (location == 0)
				return TYPE_CATEGORY_ITEM;
			offset += entryCount;
		}
		return TYPE_ITEM;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View source, ViewGroup parent)
	{
		View view = null;
		// Because view types match row kinds, ListView passes a recycled source only from the
		// layout for this type.
		int type = getItemViewType(position);
		switch (type)
		{
		case TYPE_CATEGORY_ITEM:
			if (source == null) {
				view = mInflater.inflate(R.layout.remind_list_item_tag, null);
			}else{
				view = source;
			}
			TextView groupname = (TextView) view.findViewById(R.id.groupname);
			TextView groupsize = (TextView) view.findViewById(R.id.groupsize);
			// Header rows are cast to MedicalRecordGroup and item rows to MedicalRecord, so each
			// Category must supply those types in those places.
			MedicalRecordGroup medicalrecordgroup = (MedicalRecordGroup) getItem(position);
			groupname.setText(medicalrecordgroup.getPatientnametag());
			groupsize.setText(medicalrecordgroup.getCount());
			break;
		case TYPE_ITEM:
			if (source == null) {
				view = LayoutInflater.from(context).inflate(R.layout.remind_list_item, null);
			}else{
				view = source;
			}
			TextView diagnoses = (TextView) view.findViewById(R.id.diagnoses);
			TextView patientNam = (TextView) view.findViewById(R.id.patientNam);
			TextView gender = (TextView) view.findViewById(R.id.gender);
			TextView age = (TextView) view.findViewById(R.id.age);
			TextView txt_mindperiod = (TextView) view.findViewById(R.id.txt_mindperiod);
			TextView txt_mindtime = (TextView) view.findViewById(R.id.txt_mindtime);
			final ImageView call_icon = (ImageView) view.findViewById(R.id.call_icon);
			final ImageView sms_icon = (ImageView) view.findViewById(R.id.sms_icon);
			
			MedicalRecord medicalrecord = (MedicalRecord) getItem(position);
			// The full record supplies the phone and patient details. It may be null, in which
			// case name, gender and age are cleared.
			final MedicalRecord inforecord = MedicalRecordDao.getInstance().findMedicalRecord(medicalrecord.getUid());
			 // Drops the first 11 and last 3 characters, so a 19-character value keeps characters
			 // 11 to 15.
			 txt_mindtime.setText(medicalrecord.getUpdateTime().substring(11, medicalrecord.getUpdateTime().length()-3));
			// Matching ignores case; null or any unlisted value falls to "从不".
			if ("Once".equalsIgnoreCase(medicalrecord.getCaseCodeType()))
				txt_mindperiod.setText("仅一次");
			else if ("Day".equalsIgnoreCase(medicalrecord.getCaseCodeType()))
				txt_mindperiod.setText("每天");
			else if ("Week".equalsIgnoreCase(medicalrecord.getCaseCodeType()))
				txt_mindperiod.setText("每周");
			else if ("Month".equalsIgnoreCase(medicalrecord.getCaseCodeType()))
				txt_mindperiod.setText("每月");
			else if ("Year".equalsIgnoreCase(medicalrecord.getCaseCodeType()))
				txt_mindperiod.setText("每年");
			else
				txt_mindperiod.setText("从不");
			// Tablets never show the buttons, and phones show them only when the record has a
			// non-blank number. The hidden branches still set visibility because recycled rows
			// keep it; listeners are replaced only when the buttons are shown.
			if (Util.isTablet(context)) {
				sms_icon.setVisibility(View.GONE);
				call_icon.setVisibility(View.GONE);
			} else if(inforecord != null && StringUtils.isNotBlank(inforecord.getCell())){
				sms_icon.setVisibility(View.VISIBLE);
				call_icon.setVisibility(View.VISIBLE);
				sms_icon.setOnClickListener(v->{
						Uri smsToUri = Uri.parse("smsto:"+inforecord.getCell());
						Intent intent = new Intent(Intent.ACTION_SENDTO,smsToUri);
						context.startActivity(intent);
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
					});
				call_icon.setOnClickListener(v ->{
						// Sets SecurityUtil's new-activity flag before leaving for the dialer; the
						// SMS path does not set it.
						SecurityUtil.setStartNewActivity(true);
						Uri parse = Uri.parse("tel:"+inforecord.getCell());
						Intent intent = new Intent(Intent.ACTION_VIEW, parse);
						context.startActivity(intent);
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
				});
			} else {
				sms_icon.setVisibility(View.GONE);
				call_icon.setVisibility(View.GONE);
			}
			// The reminder's address field is the text shown as its diagnosis, and an empty value
			// shows "提醒无".
			String diagno = medicalrecord.getAddress();
			if (diagno.length() > 0)
				diagnoses.setText(diagno);
			else
				diagnoses.setText("提醒无");
			if (inforecord != null)
			{
				if (StringUtils.isNotBlank(inforecord.getPatientName()))
					patientNam.setText(inforecord.getPatientName());
				else
					patientNam.setText(R.string.no_name);
				if (StringUtils.isNotBlank(inforecord.getGender()))
					gender.setText(inforecord.getGender());
				else
					gender.setText("");
				if (StringUtils.isBlank(inforecord.getAge()))
					age.setText("");
				else
				{
					String ages = inforecord.getAge();
					// Text from "岁" onward is dropped before parsing, so "30岁" becomes 30 and
					// shows as 30 plus the age unit.
					if (ages.contains("岁"))
						ages = ages.substring(0, ages.indexOf("岁"));
					try
					{
						// Zero or negative numbers are shown without a unit. Non-numeric text is
						// shown as it is, after the stack trace is printed.
						int agei = Integer.parseInt(ages);
						if (agei > 0)
							age.setText(ages + " " + inforecord.getAgeunit());
						else
							age.setText(ages);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						age.setText(ages);
					}
				}
			}
			else
			{
				// Without a full record the patient fields are cleared, so a recycled row shows no
				// stale data.
				patientNam.setText("");
				gender.setText("");
				age.setText("");
			}
			break;
		}
		return view;
	}
}
