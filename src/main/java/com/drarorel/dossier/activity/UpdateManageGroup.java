/*
 * Renames a record group: it loads the group by the "uid" extra and prefills the edit box with the
 * current name. On confirm it checks the name, writes the new name through Update, and returns
 * result code 0. The back image also returns code 0, without saving.
 */
package com.drarorel.dossier.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarorel.dossier.R;
import com.drarorel.dossier.dao.MedicalRecord_ManageGroupDao;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.model.MedicalRecord_Group;
import com.drarorel.dossier.util.Util;

public class UpdateManageGroup extends Activity {
	private Context context;
	private TextView add_group_tv;
	private EditText group_editText;
	private ImageView newcases_back_img;
	private MedicalRecord_ManageGroupDao medicalRecord_ManageGroupDao;
	private String uid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.managgroupname);

		// 用于保存后续使用的context对象
		context = UpdateManageGroup.this;
		medicalRecord_ManageGroupDao = new MedicalRecord_ManageGroupDao(context);
		uid = getIntent().getStringExtra("uid");
		// The group must exist, because its name is read straight away to fill the edit box.
		MedicalRecord_Group medicalRecord_Group = medicalRecord_ManageGroupDao
				.findMedicalRecordGroupDao(uid);

		newcases_back_img = (ImageView) findViewById(R.id.newcases_back_img);
		newcases_back_img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				Intent it = new Intent();
				// Uses the same result code, 0, as a successful save.
				setResult(0, it);
				finish();
			}
		});
		add_group_tv = (TextView) findViewById(R.id.add_group_tv);
		group_editText = (EditText) findViewById(R.id.group_editText);
		group_editText.setText(medicalRecord_Group.getGroupname());
		// Puts the cursor after the prefilled name.
		group_editText.setSelection(medicalRecord_Group.getGroupname()
				.length());
		add_group_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in this order: empty, then longer than 20 as measured by
				// Util.getCount, then a name this user already has. Only the first failing check
				// shows a toast, and nothing is saved.
				if (group_editText.getText().length() < 1) {
					Toast.makeText(context, "分组不能为空", Toast.LENGTH_LONG).show();
				} else if (Util.getCount(group_editText.getText().toString()) > 20) {
					Toast.makeText(context, "分组名称不能大于20个字符", Toast.LENGTH_LONG).show();
				} else if (medicalRecord_ManageGroupDao.isFavorOpusIDExist(
						group_editText.getText().toString(), ""
								+ Util.getUserId(context))) {
					Toast.makeText(context, "分组名称不能重复", Toast.LENGTH_LONG).show();
				} else {
					Update();
					Intent it = new Intent();
					setResult(0, it);
					// The result is set before finish, so the caller gets code 0 after the write.
					finish();
				}
			}
		});
	}

	public void Update() {
		// The stored group with the new name, update time and status "1": the DAO picks the row by
		// uid and writes every column, its uid and create time too.
		MedicalRecord_Group medicalRecord_Group = medicalRecord_ManageGroupDao.findMedicalRecordGroupDao(uid);
		medicalRecord_Group.setGroupname(group_editText.getText().toString());
		medicalRecord_Group.setUpdatetime(TimeUtil.gettimeYMDkkms().toString());
		medicalRecord_Group.setStatus("1");
		medicalRecord_ManageGroupDao.updateMedicalRecord_Group(
				medicalRecord_Group, uid, "0");
	}
}
