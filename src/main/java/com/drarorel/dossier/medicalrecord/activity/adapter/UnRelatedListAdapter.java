/*
 * Binds a list of medical records to indexlistelement rows, showing name, gender, age, diagnoses,
 * case code, a dated event label and status icons for each record. getView reuses recycled rows
 * through a Holder kept in the view tag, resets the optional elements, then fills each field from
 * the record at that position. Diagnoses come from a cache through Util.getDagnoseList. On a miss,
 * a ListStringTask may be started for the row's diagnoses view, limited by the size of the shared
 * Global.AsyncTaskSize list. The list passed in is held by reference and read on each call.
 */
package com.drarorel.dossier.medicalrecord.activity.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.asynctask.ListStringTask;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.util.Global;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserInfoUtil;
import com.drarorel.dossier.util.Util;
import com.blueware.agent.android.instrumentation.AsyncTaskInstrumentation;

import java.util.ArrayList;

public class UnRelatedListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<MedicalRecord> medicalRecords;

	public UnRelatedListAdapter(Context context,
			ArrayList<MedicalRecord> medicalRecords) {
		this.context = context;
		this.medicalRecords = medicalRecords;
	}

	@Override
	public int getCount() {
		return medicalRecords.size();
	}

	@Override
	public MedicalRecord getItem(int position) {
		return medicalRecords.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes if items before it are added or
		// removed.
		return position;
	}

	/**
	 * Caches a row's child views so a recycled row skips the findViewById lookups.
	 */
	private class Holder {
		private TextView patientNam;
		private TextView diagnoses;
		private TextView upload;
		private ImageView img_icon;
		private TextView caseCode;
		private TextView encounterTime;
		private TextView gender;
		private TextView age;
		private ImageView time_icon;
		private ImageView record_icon;
		private ImageView vide_icon;
		private ImageView save_from_share_icon;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.indexlistelement, null);
			holder.diagnoses = (TextView) convertView
					.findViewById(R.id.diagnoses);
			holder.patientNam = (TextView) convertView
					.findViewById(R.id.patientNam);
			holder.gender = (TextView) convertView.findViewById(R.id.gender);
			holder.age = (TextView) convertView.findViewById(R.id.age);
			holder.caseCode = (TextView) convertView.findViewById(R.id.caseCode);
			holder.encounterTime = (TextView) convertView
					.findViewById(R.id.encounterTime);
			holder.upload = (TextView) convertView.findViewById(R.id.upload);
			holder.img_icon = (ImageView) convertView
					.findViewById(R.id.img_icon);
			holder.time_icon = (ImageView) convertView
					.findViewById(R.id.time_icon);
			holder.record_icon = (ImageView) convertView
					.findViewById(R.id.record_icon);
			holder.vide_icon = (ImageView) convertView
					.findViewById(R.id.vide_icon);
			holder.save_from_share_icon = (ImageView) convertView
					.findViewById(R.id.save_from_share_icon);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		
		// Recycled rows keep the visibility left by the previous record, so every optional element
		// is reset before this record decides what to show.
		holder.save_from_share_icon.setVisibility(View.GONE);
		holder.caseCode.setVisibility(View.INVISIBLE);
		holder.img_icon.setVisibility(View.INVISIBLE);
		holder.time_icon.setVisibility(View.INVISIBLE);
		holder.record_icon.setVisibility(View.INVISIBLE);
		holder.vide_icon.setVisibility(View.INVISIBLE);
		MedicalRecord record = getItem(position);
		
		if (StringUtils.isNotBlank(record.getTransferInfo())) {
			holder.save_from_share_icon.setVisibility(View.VISIBLE);
		}
		
		// A null result means nothing is cached for this uid; otherwise the cached string is shown
		// without its first character, so a five-character value shows its last four.
		String DagnoseMap = Util.getDagnoseList(record.getUid());

		// Placeholder text, left in place when no cached value exists and no task is started.
		holder.diagnoses.setText("诊断无");
		if (null == DagnoseMap) {
			// A task is started only while the shared list holds fewer than nine entries, and an
			// entry is added before launching; a miss past that limit leaves the row at the
			// placeholder.
			if (Global.AsyncTaskSize.size() < 9) {
				Global.AsyncTaskSize.add("1");
				String uid = record.getUid();
				// The record uid is stored as the view's tag before the view is passed to the
				// task.
				holder.diagnoses.setTag(uid);
				ListStringTask listStringTask = new ListStringTask(context);
				Object[] params = { holder.diagnoses };
				if (!(listStringTask instanceof AsyncTask)) {
					listStringTask.execute(params);
				} else {
					AsyncTaskInstrumentation.execute((AsyncTask) listStringTask, params);
				}
			}
		} else {
			String value = DagnoseMap.substring(1, DagnoseMap.length());
			holder.diagnoses.setText(value);

		}
		// The upload marker appears only for a logged-in user with an upload status of exactly
		// "0"; a null status hides it.
		if (record.getUploadStatus() == null || UserInfoUtil.hasNotLogin()) {
			holder.upload.setVisibility(View.GONE);
		} else {
			if (record.getUploadStatus().equals("0")) {
				holder.upload.setVisibility(View.VISIBLE);
			} else {
				holder.upload.setVisibility(View.GONE);
			}
		}
		
		// 设置姓名
		if (StringUtils.nullSafeTrim(record.getPatientName()).length() > 0) {
			holder.patientNam.setText(record.getPatientName());
		} else {
			holder.patientNam.setText("姓名无");
		}
		
		// 设置性别
		if (StringUtils.nullSafeTrim(record.getGender()).length() > 0) {
			holder.gender.setText(record.getGender());
		} else {
			holder.gender.setText("");
		}

		this.updateAge(holder, record);
		// 设置编号及编号类型
		if (record.getCaseCodeType() != null
				&& !record.getCaseCodeType().trim().equals("")
				&& record.getOtherCaseCodeType() != null
				&& !StringUtils.nullSafeTrim(record.getOtherCaseCode()).equals("")) {
			String[] level = { "门诊号", "住院号", "床位号", "病案号", "其他编号" };
			holder.caseCode.setVisibility(View.VISIBLE);
			// When the name tag is one of the five known labels, only the code whose type matches
			// it is shown: the primary code if its type equals the tag, else the other code if its
			// trimmed type equals it, else an empty string.
			if (Util.Contains(level, record.getPatientnametag())) {
				if (record.getCaseCode() != null
						&& record.getCaseCodeType().equals(
								record.getPatientnametag())) {
					holder.caseCode.setText(record.getCaseCode());
				} else {
					if (record.getOtherCaseCodeType() != null
							&& record.getOtherCaseCodeType().trim()
									.equals(record.getPatientnametag())) {
						holder.caseCode.setText(record.getOtherCaseCode());
					} else {
						holder.caseCode.setText("");
					}
				}

			} else {

				// With any other tag, both codes are joined by two spaces when both are non-blank;
				// otherwise the single one present is shown.
				if (record.getCaseCode() != null
						&& !record.getCaseCode().trim().equals("")) {
					if (record.getOtherCaseCode() != null
							&& !record.getOtherCaseCode().trim().equals("")) {
						holder.caseCode.setText(record.getCaseCode() + "  "
								+ record.getOtherCaseCode());
					} else {
						holder.caseCode.setText(record.getCaseCode());
					}
				} else {
					holder.caseCode.setText(record.getOtherCaseCode());
				}
			}
		} else {
			holder.caseCode.setVisibility(View.INVISIBLE);
		}

		holder.encounterTime.setText("");
		// The label is the first ten characters of the time that matches the type, then a space
		// and the type. Encounter time is used only when it has at least ten characters, and any
		// other type leaves the label empty.
		if (record.getType().equals("更新")) {
			holder.encounterTime.setText(record.getUpdateTime().substring(0, 10)
					+ " " + record.getType());
		} else if (record.getType().equals("就诊")) {
			if (record.getEncounterTime() != null
					&& record.getEncounterTime().length() > 9)
				holder.encounterTime.setText(record.getEncounterTime()
						.substring(0, 10) + " " + record.getType());

		} else if (record.getType().equals("创建")) {
			holder.encounterTime.setText(record.getCreateTime().substring(0, 10)
					+ " " + record.getType());
		}
		return convertView;
	}
	/**
	 * 
	 * update age
	 * 
	 * @param holder
	 * @param record
	 */
	private void updateAge(Holder holder, MedicalRecord record) {
		// 设置年龄
		if (StringUtils.isBlank(record.getAge())) {
			holder.age.setText("");
		} else {
			String ageStr = record.getAge();
			// A non-blank age whose integer part from Util.getAgeInt is "0" shows nothing.
			// Otherwise the integer part is followed by the record's trimmed unit, or by the unit
			// Util.getAgeunit derives from the age string when the record's unit is blank.
			if (Util.getAgeInt(ageStr).equals("0")) {
				holder.age.setText("");
			} else {
				if (record.getAgeunit().trim().equals("")) {
					holder.age.setText(Util.getAgeInt(ageStr)
							+ Util.getAgeunit(ageStr));
				} else {
					holder.age.setText(Util.getAgeInt(ageStr)
							+ record.getAgeunit().trim());
				}
			}
		}
	
	}

}
