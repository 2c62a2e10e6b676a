/*
 * Shows a single-choice list of attachment types and returns the chosen one to the caller. The
 * list is the preset string-array resource followed by the current user's usable template fields
 * whose parent id is 4. The incoming "selectedType" extra picks the row checked at start, falling
 * back to row 0. Tapping a row or pressing the back key puts the checked type in the "type" extra
 * with RESULT_OK, while the back layout only finishes.
 */
package com.drarorel.dossier.medicalrecord.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.UserTemplateFieldsDao;
import com.drarorel.dossier.model.UserTemplateField;
import com.drarorel.dossier.util.UserSystemUtil;

import java.util.ArrayList;

/**
 * 选择附件类型
 */
public class SelectAttachmentTypeActivity extends BaseActivity {
	private LinearLayout backLayout;
	private Context context;
	private ListView listView;
	private TypeAdapter adapter;
	private String[] allTypes = {};
	private UserTemplateFieldsDao userTempletFieldsDao;
	private final static String TAG = SelectAttachmentTypeActivity.class
			.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		setContentView(R.layout.activity_select_attachment_type);

		// initView must run first, because init sets the adapter on listView and checks a row in
		// it, and initView is what looks listView up.
		initView();
		init();

	}

	private void initView() {

		backLayout = (LinearLayout) findViewById(R.id.select_attachment_type_back);
		listView = (ListView) findViewById(R.id.attachment_type_list);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In single-choice mode the list marks the tapped row as checked before calling
				// this listener, so setResultType reads the row that was just tapped.
				setResultType();

				SelectAttachmentTypeActivity.this.finish();
			}
		});
		listView.setItemsCanFocus(false);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes without calling setResultType, so this path adds no "type" extra of its
				// own.
				SelectAttachmentTypeActivity.this.finish();
			}
		});

	}
	
	/**
	 * 设置结果类型
	 */
	private void setResultType() {

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The checked position indexes allTypes directly, which relies on the adapter rows being
		// allTypes in the same order.
		String type = allTypes[listView.getCheckedItemPosition()];
		bundle.putString("type", type);
		intent.putExtras(bundle);
		SelectAttachmentTypeActivity.this.setResult(RESULT_OK, intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back also counts as a choice: the currently checked row, at first the one matching
		// selectedType or row 0, is returned before the default back handling closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			setResultType();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void init() {

		userTempletFieldsDao = UserTemplateFieldsDao.getInstance();
		String selectedType = getIntent().getStringExtra("selectedType");
		allTypes = getAllTypes();
		adapter = new TypeAdapter(context, allTypes);
		listView.setAdapter(adapter);
		int selectedIndex = getSelectedIndex(selectedType);
		// Checking must come after setAdapter; with no match this checks row 0, the first preset
		// type.
		listView.setItemChecked(selectedIndex, true);

	}

	/**
	 * Linear, case-sensitive search that returns the first index equal to selectedType, or 0 when
	 * none matches. A null selectedType throws inside the try, is caught there, and also yields 0.
	 */
	private int getSelectedIndex(String selectedType) {

		try {
			for (int i = 0; i < allTypes.length; i++) {
				String type = allTypes[i];

				if (selectedType.equals(type)) {
					return i;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	private class TypeAdapter extends BaseAdapter {
		private String[] types;
		private Context context;

		public TypeAdapter(Context context, String[] list) {
			this.types = list;
			this.context = context;
		}

		@Override
		public int getCount() {
			return types.length;
		}

		@Override
		public String getItem(int position) {
			return types[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			String type = getItem(position);
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.attachment_type, null);
				vh.ct = (CheckedTextView) convertView
						.findViewById(R.id.attachment_type_name);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.ct.setText(type);
			vh.ct.setCheckMarkDrawable(R.drawable.selector_checkbox_bg);

			return convertView;

		}

		class ViewHolder {
			CheckedTextView ct;
		}

	}

	/**
	 * Preset types come first and template types after, so template entries start at index
	 * resetTypes.length; for example, 3 presets and 2 template names give 5 entries, with the
	 * templates at 3 and 4.
	 */
	private String[] getAllTypes() {
		String[] resetTypes = context.getResources().getStringArray(
				R.array.record_attachement_type);

		// 获取用户自定义的可选项
		String[] templateTypes = getTemplateTypes();
		String[] allTypes = new String[resetTypes.length
				+ templateTypes.length];
		// 第1个参数是要复制的数组，第2个参数是复制开始的位置,第3个参数是要复制到的数组，第4个参数是从要复制的位置开始粘贴,第5个参数是要从源数组中选取多少数据
		System.arraycopy(resetTypes, 0, allTypes, 0, resetTypes.length);
		System.arraycopy(templateTypes, 0, allTypes, resetTypes.length,
				templateTypes.length);
		return allTypes;

	}

	private String[] getTemplateTypes() {
		String types = "";

		// The current user id is a string that parseInt must read as a decimal integer, or a
		// NumberFormatException ends the call.
		ArrayList<UserTemplateField> allUserTempletFields = userTempletFieldsDao
				.getAllUserTemplateFields(Integer.parseInt(UserSystemUtil
						.getCurrentUserId()));
		String[] result;
		if (allUserTempletFields.size() > 0) {
			for (int i = 0; i < allUserTempletFields.size(); i++) {
				UserTemplateField userTemplateField = allUserTempletFields
						.get(i);
				if (userTemplateField.getTemplateFieldParentID() == 4&&userTemplateField.getTemplateFieldUseableStatus()==1) {
					types += userTemplateField.getTemplateFieldName() + ",";
				}
			}
			// Only fields with parent id 4 and usable status 1 are joined, each followed by a
			// comma, and the last comma is cut before splitting: names A and B give "A,B," then
			// "A,B" then {"A","B"}. With no match the result is an empty array, and the list shows
			// only the presets.
			if (types.length() > 0) {
				types = types.substring(0, types.length() - 1);
				result = types.split(",");
			} else {
				result = new String[] {};
			}
		} else {
			result = new String[] {};
		}

		return result;
	}
}
