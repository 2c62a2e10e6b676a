/*
 * Shows a small popup below a given view with a medical record's group name and the dates it was
 * created and last updated. openPopupwin builds the content from moreview_pop and looks up the
 * group name through MedicalRecord_ManageGroupDao. It then creates and shows a fixed-size
 * PopupWindow kept in the field, which replaces the reference to any earlier popup. An exception
 * at any step is logged, and the steps after it do not run.
 */
package com.drarorel.dossier.medicalrecord.activity.main.newcase.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.dao.MedicalRecord_ManageGroupDao;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.util.Log;

public class GroupMoreInfoView {
	private final String TAG="GroupMoreInfoView";
	private PopupWindow popupWindow;

	public void openPopupwin(Context mContext, MedicalRecord medicalRecords,
			View view) {
		
		try {
			MedicalRecord_ManageGroupDao mrmgd = MedicalRecord_ManageGroupDao.getInstance();
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View contentView = inflater.inflate(R.layout.moreview_pop, null, true);
			TextView groupname_tv = (TextView) contentView.findViewById(R.id.groupname_tv);
			TextView createtime_tv = (TextView) contentView.findViewById(R.id.createtime_tv);
			TextView updatetime_tv = (TextView) contentView.findViewById(R.id.updatetime_tv);
			// 显示所属分组名称
			String groupname = mrmgd.findGroupName(medicalRecords.getGroupid());
			// A null lookup result is shown as ungrouped.
			if (groupname == null) {
			    groupname_tv.setText("分组：未分组");
			} else {
				groupname_tv.setText("分组：" + groupname);
			}
			// Only the first ten characters of each trimmed time are shown.
			createtime_tv.setText("创建："+ medicalRecords.getCreateTime().trim().substring(0,10));
			updatetime_tv.setText("更新："+ medicalRecords.getUpdateTime().trim().substring(0,10));			
			
			//设置显示和隐藏的事件
			int width = mContext.getResources().getDimensionPixelSize(R.dimen.browse_pp_w);
			int height = mContext.getResources().getDimensionPixelSize(R.dimen.browse_pp_h);
			popupWindow = new PopupWindow(contentView,width,height);
			boolean focusable = true; 
			popupWindow.setFocusable(focusable);
			popupWindow.setOutsideTouchable(true);
			// Anchored below the view and shifted 50 pixels to the left.
			popupWindow.showAsDropDown(view,-50,0);
			popupWindow.update();
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					popupWindow.dismiss();
				}
			});
			popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Any touch on the content closes the popup, and returning true consumes the
					// event.
					popupWindow.dismiss();
					return true;
				}
			});
		} catch(Exception e) {
			Log.e(TAG, "", e);
		}
	}
}
