/*
 * Shows a dropdown menu in a PopupWindow below a given view, with one row per icon and its
 * matching title, and passes row clicks to the caller's listener. openPopupwin stores the title
 * and icon arrays in the fields that the list adapter reads, optionally replaces the first title
 * with the record's group name, and then builds and shows the window. The popupWindow field is
 * assigned only by openPopupwin, so dismiss must follow a call to it.
 */
package com.drarorel.dossier.medicalrecord.activity.main.newcase.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.dao.MedicalRecord_ManageGroupDao;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.util.LogUtil;

/**
 * 病历的更多操作弹出菜单
 */
public class MorePopupView {
	private final String TAG = "MorePopupView";
	private Context mContext;
	private ListView lv_more;
	/**
	 * 菜单选项对应的图片
	 */
	private int[] _itemIconRes = { R.drawable.browse_groop,
			R.drawable.browse_share, R.drawable.browse_delete };
	/**
	 * 菜单选项的标题
	 */
	private String[] _itemTitle;

	private PopupWindow popupWindow;

	/**
	 * Adds nothing to OnItemClickListener; it is set on the menu list, so the position it receives
	 * indexes the title and icon arrays.
	 */
	public interface OnPopupListViewItemClickListener extends
			AdapterView.OnItemClickListener {

	}

	public MorePopupView() {
		
	}


	public void openPopupwin(Context context, MedicalRecord medicalRecords,
			View baseView,
			final OnPopupListViewItemClickListener onPopupListViewItemClickListener,
			String[] itemTitle, int[] itemIconRes) {
		mContext = context;
		_itemTitle = itemTitle;
		// The adapter reads both arrays, so itemTitle needs at least as many entries as
		// itemIconRes, whose length sets the row count.
		_itemIconRes = itemIconRes;
		try {
			String group = null;
			if (medicalRecords != null) {
				MedicalRecord_ManageGroupDao medicalRecord_ManageGroupDao = MedicalRecord_ManageGroupDao.getInstance();
				group = medicalRecord_ManageGroupDao.findGroupName(medicalRecords.getGroupid());
				if (group == null) {
					// Writes into the caller's array, which is the same one held in _itemTitle, so
					// the first row shows the group name, or "未分组" when findGroupName returns
					// null.
					itemTitle[0]="未分组";
				} else {
					itemTitle[0]=group;
				}
			}

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View view = inflater.inflate(R.layout.more_popup_view, null,
					true);
			initView(view);
			popupWindow = new PopupWindow(
					view,
					context.getResources().getDimensionPixelSize(
							R.dimen.browse_pp_w1), ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setFocusable(true);
			// Being focusable and outside-touchable lets a touch outside the window dismiss it.
			popupWindow.setOutsideTouchable(true);
			// Shifts the dropdown 50 pixels to the left of the anchor's left edge.
			int offX = -50;
			int offY = 0;
			popupWindow.showAsDropDown(baseView, offX, offY);
			popupWindow.update();
			view.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					final int heightTop = view.getTop();
					final int heightBottom = view.getBottom();
					final int widthLeft = view.getLeft();
					final int y = (int) event.getY();
					final int x = (int) event.getX();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// Only a release above the top, below the bottom or left of the left edge,
						// as compared here, closes the popup; every touch on the root is consumed.
						if (y < heightTop || y > heightBottom || x < widthLeft) {
							popupWindow.dismiss();
						}
					}
					return true;
				}
			});
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					popupWindow.dismiss();
				}
			});
			lv_more.setOnItemClickListener(onPopupListViewItemClickListener);

		} catch (Exception e) {
			// Any failure while building or showing the popup is logged and swallowed, so the
			// caller gets neither a popup nor an exception.
			LogUtil.e(TAG, "", e);
		}
	}

	private void initView(View view) {
		lv_more = (ListView) view.findViewById(R.id.lv_more);
		lv_more.setAdapter(new PopupListAdapter());
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	private class PopupListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The row count comes from the icon array, and getItem returns the icon resource id.
			return _itemIconRes.length;
		}

		@Override
		public Object getItem(int position) {
			return _itemIconRes[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(MorePopupView.this.mContext)
						.inflate(R.layout.more_popup_view_list_item, null);
				holder.iv = (ImageView) convertView
						.findViewById(R.id.iv_list_item_icon);
				holder.tv = (TextView) convertView
						.findViewById(R.id.tv_list_item_title);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.tv.setText(_itemTitle[position]);
			holder.iv.setImageResource(_itemIconRes[position]);
			// The third row gets red text, and all others get grey 170,170,170.
			if (position == 2) {
				holder.tv.setTextColor(Color.RED);
			} else {
				holder.tv.setTextColor(Color.rgb(170, 170, 170));
			}
			return convertView;
		}

		class Holder {
			private ImageView iv;
			private TextView tv;
		}
	}

}
