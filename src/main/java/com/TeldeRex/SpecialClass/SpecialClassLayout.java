/*
 * Vertical layout that draws a list of specialty groups, each with a header checkbox and a block
 * of item chips that wrap into horizontal rows. Checked state is kept in two places at once:
 * Boolean tags on the header image and chip views, and the checked flags on the group and item
 * objects, and every click updates both. A header click sets all items to the group's new value
 * and rebuilds the chips; a chip click toggles that item and recomputes the header from "all items
 * checked" through a private callback. An optional listener is told of each click after the state
 * has changed.
 */
package com.TeldeRex.SpecialClass;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.AlvaTor.exception.LogUtil;
import com.TeldeRex.R;

import java.util.ArrayList;
import java.util.List;

public class SpecialClassLayout extends LinearLayout {
	public SpecialClassItemClickListener mClickListener;
	/**
	 * 0 means not yet computed; it is measured from the first inflated group view and reused for
	 * every later group and rebuild.
	 */
	private int avaiableSpaceWidth = 0;

	public SpecialClassLayout(Context context) {
		super(context);
		initView();
	}

	public SpecialClassLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		setOrientation(LinearLayout.VERTICAL);

	}

	public void initData(List<NewSpecialClassVO> list) {
		// Clears previous groups so a repeated call replaces the content instead of appending; the
		// list itself must not be null.
		removeAllViews();
		for (NewSpecialClassVO newSpecialClass : list) {
			View parent = getParentItemView(newSpecialClass);
			addView(parent);
		}
	}

	private View getParentItemView(final NewSpecialClassVO newSpecialClass) {
		View itemView = null;
		if (newSpecialClass != null) {
			itemView = LayoutInflater.from(getContext()).inflate(
					R.layout.afum_new_specialist_item, null);
			RelativeLayout groupLayout = (RelativeLayout) itemView
					.findViewById(R.id.afum_new_specialist_item_group_layout);
			TextView groupTxtView = (TextView) itemView
					.findViewById(R.id.afum_new_specialist_item_group_text_view);
			final ImageView imageview = (ImageView) itemView
					.findViewById(R.id.afum_new_specialist_item_group_image_view);
			final ImageView divideLineView = (ImageView) itemView
					.findViewById(R.id.afum_new_special_item_divide_line);
			final LinearLayout childGroupLayout = (LinearLayout) itemView
					.findViewById(R.id.afum_new_specialist_item_items_layout);

			groupTxtView.setText(newSpecialClass.getMedialName());
			imageview
					.setImageResource(getCheckImageRes(newSpecialClass
							.isChecked()));
			// The Boolean tag is the state the click handler reads and flips, so it must match the
			// image set just above.
			imageview.setTag(newSpecialClass.isChecked());

			// A group with an empty name loses its header and divider, leaving its chips shown
			// without a heading or checkbox.
			if (groupTxtView.getText().length() == 0) {
				groupLayout.setVisibility(View.GONE);
				divideLineView.setVisibility(View.GONE);
			}

			if (avaiableSpaceWidth == 0) {
				avaiableSpaceWidth = getAvaiableSpaceWidth(itemView);
			}

			getChildItemListView(childGroupLayout, divideLineView,
					newSpecialClass, specialClassGroupCallBack(imageview));

			imageview.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Worked case: a group unchecked with items A checked and B unchecked becomes
					// checked, and both A and B become checked.
					if (imageview.getTag() != null) {
						boolean isChecked = (Boolean) imageview.getTag();
						imageview.setTag(!isChecked);
						imageview.setImageResource(
								getCheckImageRes(!isChecked));
						newSpecialClass.setChecked(!isChecked);
						// The old rows must be removed first, otherwise the rebuild below would
						// append a second copy of every chip.
						childGroupLayout.removeAllViews();
						List<NewSpecialClassItemVO> specialClassItemList = newSpecialClass
								.getSpecialties();
						for (NewSpecialClassItemVO specialClassItem : specialClassItemList) {
							specialClassItem.setChecked(!isChecked);
						}
						getChildItemListView(childGroupLayout, divideLineView,
								newSpecialClass,
								specialClassGroupCallBack(imageview));

						if (mClickListener != null) {
							mClickListener.onParentLayoutClick(newSpecialClass);
						}
					}

				}

			});
		}
		return itemView;
	}

	private int getAvaiableSpaceWidth(View view) {
		DisplayMetrics dm = new DisplayMetrics();
		dm = getResources().getDisplayMetrics();
		int mWidthPixels = dm.widthPixels;
		// Subtracts twice the sum of the item view's left and right padding: on a 1080 px wide
		// screen with 16 px on each side the width is 1080 - 64 = 1016.
		int leftPaddingNRightPadding = (view.getPaddingLeft() + view
				.getPaddingRight()) * 2;
		int mAvailable = mWidthPixels - leftPaddingNRightPadding;

		return mAvailable;
	}

	/**
	 * 父条目与子条目的关联，用于根据子条目选中状态获得当前父条目选中状态
	 * 
	 * @param imageView
	 */

	private SepcialClassGroupViewCallBack specialClassGroupCallBack(
			final ImageView imageView) {
		// Updates both image and tag, so a later header click toggles from the state the items
		// last produced.
		SepcialClassGroupViewCallBack specialClassGroupViewCallBack = new SepcialClassGroupViewCallBack() {
			@Override
			public void viewCallBack(boolean isGroupViewSelected) {
				imageView.setImageResource(getCheckImageRes(isGroupViewSelected));
				imageView.setTag(isGroupViewSelected);
			}
		};
		return specialClassGroupViewCallBack;
	}

	public void clearAllView() {
		removeAllViews();
	}

	/**
	 * Places chips in reading order: each goes into the current row if that row's remaining width
	 * is at least the chip's measured width, otherwise into a new row. With 1000 px available and
	 * chips of 400, 400 and 300, the first row keeps 400 + 400 and has 200 left, so the 300 chip
	 * starts a second row. A chip wider than the whole width still goes into a row of its own.
	 */
	private void getChildItemListView(final LinearLayout childGroupLayout,
			final ImageView divideLineView,
			final NewSpecialClassVO newSpecialClass,
			final SepcialClassGroupViewCallBack callBack) {
		List<View> viewList = new ArrayList<View>();
		final List<NewSpecialClassItemVO> specialClassItemList = newSpecialClass
				.getSpecialties();
		for (NewSpecialClassItemVO specialClass : specialClassItemList) {
			viewList.add(getChildItemView(newSpecialClass, specialClass,
					callBack));
		}

		LinearLayout itemRowLayout = getRowLinearLayout(childGroupLayout);
		for (int i = 0; i < viewList.size(); i++) {
			View childView = viewList.get(i);
			if (getReleaseRowLayoutWidth(itemRowLayout) >= getViewMeasureWidth(childView)) {
				itemRowLayout.addView(childView);
			} else {
				itemRowLayout = getRowLinearLayout(childGroupLayout);
				itemRowLayout.addView(childView);
			}
		}

		// With exactly one item the chip area and divider are hidden and the header checkbox alone
		// stands for that item, taking its checked state.
		if (viewList.size() == 1) {
			divideLineView.setVisibility(View.GONE);
			childGroupLayout.setVisibility(View.GONE);
			callBack.viewCallBack(isGroupSelectALl(specialClassItemList));
		}

	}

	private int getViewMeasureWidth(View view) {
		// Unspecified specs give the chip's natural size, independent of any parent constraint; 4
		// px is then added as spacing.
		int w = MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);
		int h = MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);
		view.measure(w, h);
		int height = view.getMeasuredHeight();
		int width = view.getMeasuredWidth() + 4;
		LogUtil.i(getContext(), "\n" + height + "," + width);
		return width;
	}

	/**
	 * Returns the available width minus the measured widths of chips already in the row; every
	 * call measures each child again, so filling a row costs more as it grows.
	 */
	private int getReleaseRowLayoutWidth(LinearLayout itemRowLayout) {
		int totalSize = avaiableSpaceWidth;
		int childViewWidth = 0;
		if (itemRowLayout.getChildCount() > 0) {
			for (int i = 0; i < itemRowLayout.getChildCount(); i++) {
				View childView = itemRowLayout.getChildAt(i);
				childViewWidth = getViewMeasureWidth(childView);
				totalSize -= childViewWidth;
			}
		}
		return totalSize;
	}

	private LinearLayout getRowLinearLayout(LinearLayout childGroupLayout) {
		LinearLayout itemRowLayout = new LinearLayout(getContext());
		LinearLayout.LayoutParams itemlayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		itemRowLayout.setLayoutParams(itemlayoutParams);
		itemRowLayout.setOrientation(LinearLayout.HORIZONTAL);
		LogUtil.i(getContext(), "" + childGroupLayout.getPaddingLeft()
				+ childGroupLayout.getPaddingRight());
		// The row is attached to the group container before it is returned, so every new row
		// appears below the previous one.
		childGroupLayout.addView(itemRowLayout);
		return itemRowLayout;
	}

	private View getChildItemView(final NewSpecialClassVO specialClass,
			final NewSpecialClassItemVO newSpecialClassItem,
			final SepcialClassGroupViewCallBack callBack) {
		View childItemView = LayoutInflater.from(getContext()).inflate(
				R.layout.afum_new_specialist_item_child_item, null);

		final LinearLayout itemLayout = (LinearLayout) childItemView
				.findViewById(R.id.afum_new_specialist_item_child_item_layout);
		final TextView title_text = (TextView) childItemView
				.findViewById(R.id.afum_new_specialist_item_child_item_text_view);

		int resId;
		if (newSpecialClassItem != null) {
			title_text.setText(newSpecialClassItem.getSpecialtyName());
			resId = getChildItemImageRes(newSpecialClassItem.isChecked());
			itemLayout.setBackgroundResource(resId);
			// A null item leaves this tag null, which makes the click handler below do nothing.
			itemLayout.setTag(newSpecialClassItem.isChecked());
		}

		// The outer view's tag holds the length of the title text, separate from the checked tag
		// on itemLayout.
		childItemView.setTag(title_text.getText().length());
		childItemView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (itemLayout.getTag() != null) {
					boolean isChecked = (Boolean) itemLayout.getTag();
					itemLayout.setTag(!isChecked);
					itemLayout
							.setBackgroundResource(getChildItemImageRes(!isChecked));
					newSpecialClassItem.setChecked(isChecked ? false : true);
					// The group becomes checked only when all its items are checked, so unchecking
					// any single item also unchecks the group.
					specialClass.setChecked(isGroupSelectALl(specialClass
							.getSpecialties()));
					if (callBack != null) {
						callBack.viewCallBack(isGroupSelectALl(specialClass
								.getSpecialties()));
					}
					if (mClickListener != null) {
						mClickListener.onItemLayoutClick(specialClass,
								newSpecialClassItem);
					}
				}
			}
		});
		return childItemView;
	}

	/**
	 * 判断一个列表的小条目是否全部选中
	 * 
	 * @param specialClasItemList
	 */
	private boolean isGroupSelectALl(
			List<NewSpecialClassItemVO> specialClasItemList) {
		// Starting true means an empty list counts as fully selected; the loop stops at the first
		// unchecked item.
		boolean selectAll = true;
		for (NewSpecialClassItemVO specialClassItem : specialClasItemList) {
			if (!specialClassItem.isChecked()) {
				selectAll = false;
				break;
			}
		}
		return selectAll;
	}

	public int getCheckImageRes(boolean isSelect) {
		return (isSelect == true ? R.drawable.common_checkbox_selected_logo
				: R.drawable.common_checkbox_unselect_logo);
	}

	public int getChildItemImageRes(boolean isSelect) {
		return (isSelect == true ? R.drawable.afum_specialist_bg_selected
				: R.drawable.afum_specialist_bg_normal);
	}

	/**
	 * Links a group's chips to its header checkbox; each rebuild of the chips creates a new one
	 * bound to that header image.
	 */
	private interface SepcialClassGroupViewCallBack {
		void viewCallBack(boolean isGroupViewSelected);
	}

	/**
	 * 父条目与子条目的点击回调
	 */
	public interface SpecialClassItemClickListener {
		/**
		 * Called after the group and all of its items have been updated and the chips rebuilt.
		 */
		public void onParentLayoutClick(NewSpecialClassVO newSpecialClass);

		public void onItemLayoutClick(NewSpecialClassVO specialClass,
				NewSpecialClassItemVO specialClassItem);
	}

	public void setSpecialClassItemClickListener(
			SpecialClassItemClickListener mClickListener) {
		this.mClickListener = mClickListener;
	}
}
