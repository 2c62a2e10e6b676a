/*
 * Shows one medical record as a list row. The constructor inflates the row layout and finds its
 * child views, and setModel stores the list model and fills every view from its record. The
 * diagnosis text comes from Util's cache, keyed by record uid. On a miss the row shows a
 * placeholder and may start a ListStringTask on the diagnosis view, tagged with the uid, to fill
 * it later. The other fields are formatted in place: upload marker, name, gender, age with unit, a
 * case number chosen by the name tag, and a date chosen by the record type.
 */
package com.drarorel.dossier.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.asynctask.ListStringTask;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.Util;

public class ListItemMedicalRecordView extends RelativeLayout
{

	private MedicalRecordListModel medicalRecordListModel;

	public ListItemMedicalRecordView(Context context)
	{
		super(context);
		initUi(context);
	}

	/**
	 * Inflating with attachToRoot true adds the layout as a child of this view, so the row itself
	 * is the container the list shows.
	 */
	private void initUi(Context appContext)
	{
		View view = LayoutInflater.from(appContext).inflate(R.layout.indexlistelement, this, true);

		diagnoses = (TextView) view.findViewById(R.id.diagnoses);
		patientNam = (TextView) view.findViewById(R.id.patientNam);
		gender = (TextView) view.findViewById(R.id.gender);
		age = (TextView) view.findViewById(R.id.age);
		caseCode = (TextView) view.findViewById(R.id.caseCode);
		encounterTime = (TextView) view.findViewById(R.id.encounterTime);
		upload = (TextView) view.findViewById(R.id.upload);
		img_icon = (ImageView) view.findViewById(R.id.img_icon);
		time_icon = (ImageView) view.findViewById(R.id.time_icon);
		record_icon = (ImageView) view.findViewById(R.id.record_icon);
		vide_icon = (ImageView) view.findViewById(R.id.vide_icon);
		save_from_share_icon = (ImageView) view.findViewById(R.id.save_from_share_icon);
	}

	/**
	 * setModel must run first, since the record comes from the stored model. getPatientName,
	 * getGender and getType must be non-null, or their trim and equals calls throw.
	 */
	private void fillView(Context context)
	{
		// 诊断
		MedicalRecord medicalRecord = getMedicalRecord();
		String DagnoseMap = Util.getDagnoseList(medicalRecord.getUid());
		diagnoses.setText("诊断无");
		if (DagnoseMap == null)
		{
			// Starts a background lookup only while Util's shared task list holds fewer than 9
			// entries, and each start adds one entry. Once nine are pending, further rows keep the
			// placeholder text.
			if (Util.getAsyncTaskSize().size() < 9)
			{
				// 异步加载
				Util.AsyncTaskSize.add("1");
				// The uid tag lets the task tie its result to the record it was started for.
				diagnoses.setTag(medicalRecord.getUid());
				ListStringTask asyncTask = new ListStringTask(context);
				// 启动
				asyncTask.execute(diagnoses);

			}
		}
		else
		{
			// The cached value's first character is dropped, so a cached "xAB" shows as "AB".
			diagnoses.setText(DagnoseMap.substring(1, DagnoseMap.length()));

		}

		// 上传标示
		if (medicalRecord.getUploadStatus() != null && (!Util.hasNotLogin(context)))
		{
			if (medicalRecord.getUploadStatus().equals("0"))
			{
				upload.setVisibility(VISIBLE);
			}
			else
			{
				upload.setVisibility(GONE);
			}
		}
		else
		{
			upload.setVisibility(GONE);
		}

		// 姓名
		if (medicalRecord.getPatientName().trim().length() > 0)
		{
			patientNam.setText(medicalRecord.getPatientName());
		}
		else
		{
			patientNam.setText("姓名无");
		}
		// 性别
		if (medicalRecord.getGender().trim().length() > 0)
		{
			gender.setText(medicalRecord.getGender());
		}
		else
		{
			gender.setText("");
		}
		// 年龄
		updateAge(medicalRecord);

		// 病历编号
		String[] level =
		{ "门诊号", "住院号", "床位号", "病案号", "其他编号" };
		caseCode.setVisibility(VISIBLE);
		// When the name tag is one of the five listed number kinds, the row shows the code whose
		// type matches the tag: the primary code first, then the other code. With no match the
		// field is blank. getCaseCodeType must be non-null whenever getCaseCode is non-null.
		if (Util.Contains(level, medicalRecord.getPatientnametag()))
		{
			if (medicalRecord.getCaseCode() != null && medicalRecord.getCaseCodeType().equals(medicalRecord.getPatientnametag()))
			{
				caseCode.setText(medicalRecord.getCaseCode());
			}
			else if (medicalRecord.getOtherCaseCodeType() != null && medicalRecord.getOtherCaseCodeType().trim().equals(medicalRecord.getPatientnametag()))
			{
				caseCode.setText(medicalRecord.getOtherCaseCode());
			}
			else
			{
				caseCode.setText("");
			}
		}
		else
		// 病历自定类型编号
		{
			// For any other tag, a null or blank primary code shows the other code alone. A blank
			// other code shows the primary code alone. When both are present they are joined by
			// two spaces, as in "A1  B2".
			if (((medicalRecord.getCaseCode() == null)) || ((medicalRecord.getCaseCode() != null) && (medicalRecord.getCaseCode().trim().equals(""))))
			{
				caseCode.setText(medicalRecord.getOtherCaseCode());
			}
			else
			{
				if (medicalRecord.getOtherCaseCode() == null || medicalRecord.getOtherCaseCode().trim().equals(""))
				{
					caseCode.setText(medicalRecord.getCaseCode());
				}
				else
				{
					caseCode.setText(medicalRecord.getCaseCode() + "  " + medicalRecord.getOtherCaseCode());
				}
			}
		}
		// 显示时间
		encounterTime.setText("");
		// The date shown is the first ten characters of the time that matches the type, followed
		// by the type label, such as "2015-02-04" plus the label. Update and create times must
		// have at least ten characters. An encounter time shorter than ten, or any other type,
		// leaves the field blank.
		if (medicalRecord.getType().equals("更新"))
		{
			encounterTime.setText(medicalRecord.getUpdateTime().substring(0, 10) + " " + medicalRecord.getType());
		}
		else if (medicalRecord.getType().equals("就诊"))
		{
			if (medicalRecord.getEncounterTime() != null && medicalRecord.getEncounterTime().length() > 9)
			{
				encounterTime.setText((medicalRecord.getEncounterTime().substring(0, 10) + " " + medicalRecord.getType()));
			}
		}
		else if (medicalRecord.getType().equals("创建"))
		{
			encounterTime.setText((medicalRecord.getCreateTime().substring(0, 10) + " " + medicalRecord.getType()));
		}
	}

	private MedicalRecord medicalRecord;

	private ImageView img_icon;
	private ImageView time_icon;
	private ImageView record_icon;
	private ImageView vide_icon;
	private ImageView save_from_share_icon;
	private TextView diagnoses;

	private TextView patientNam;

	private TextView gender;
	private TextView age;
	private TextView caseCode;
	private TextView encounterTime;
	private TextView upload;

	private MedicalRecord getMedicalRecord()
	{
		return medicalRecordListModel.getMedicalRecord();
	}

	/**
	 * A blank age shows nothing, and so does an age whose integer part Util reads as "0".
	 * Otherwise the integer part is followed by the record's trimmed unit. When that unit is
	 * blank, the unit Util extracts from the age text is used instead. getAgeunit must not be
	 * null.
	 */
	private void updateAge(MedicalRecord medicalRecord)
	{
		// 年龄
		if (StringUtils.isBlank(medicalRecord.getAge()))
		{
			age.setText("");
		}
		else
		{
			String age = medicalRecord.getAge();
			if (Util.getAgeInt(age).equals("0"))
			{
				this.age.setText("");
			}
			else
			{
				if (medicalRecord.getAgeunit().trim().equals(""))
				{
					this.age.setText(Util.getAgeInt(age) + Util.getAgeunit(age));
				}
				else
				{
					this.age.setText(Util.getAgeInt(age) + medicalRecord.getAgeunit().trim());
				}
			}
		}
	}

	/**
	 * Each call replaces the model and refills every view at once.
	 */
	public void setModel(MedicalRecordListModel medicalRecordListModel)
	{
		this.medicalRecordListModel = medicalRecordListModel;
		fillView(getContext());
	}

}
