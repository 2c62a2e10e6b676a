/*
 * Serves as a pinned section header row for the records list. The constructor inflates the header
 * layout and finds its group name, size and sort labels, and setModel writes fixed text into all
 * three.
 */
package com.drarorel.dossier.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;

public class ListItemSectionView extends RelativeLayout
{
	public ListItemSectionView(Context context)
	{
		super(context);
		initUi(context);
	}

	private TextView groupname;

	private TextView groupsize;

	private TextView sortItem;

	private void initUi(Context context)
	{
		LayoutInflater layoutInflater = LayoutInflater.from(context);

		// attachToRoot true makes the inflated layout a child of this header view.
		View view = layoutInflater.inflate(R.layout.group_list_item_tag, this, true);

		groupname = (TextView) view.findViewById(R.id.groupname);
		groupsize = (TextView) view.findViewById(R.id.groupsize);
		sortItem = (TextView) view.findViewById(R.id.sorting_item);
	}

	public void setModel(MedicalRecordListModel medicalRecordListModel)
	{
		groupname.setText("测试分组名");
		groupsize.setText("3" + "个");
		sortItem.setText("创建时间");
	}
}
