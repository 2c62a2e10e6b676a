/*
 * One row of a single-choice list: it inflates a layout with a title and a checkbox into this
 * LinearLayout, then fills them from a BaseListModel's name and checked flag.
 */
package com.drarorel.usercenter.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarorel.usercenter.R;
import com.drarorel.usercenter.models.BaseListModel;

public class UserCenterSingleChoiceItemView extends LinearLayout
{
    private TextView title;
    private CheckBox status;
    /**
     * The one- and two-argument constructors chain down to the three-argument one with null attrs
     * and style 0, so each construction path runs initView exactly once.
     */
    public UserCenterSingleChoiceItemView(Context context)
    {
        this(context, null);
    }

    public UserCenterSingleChoiceItemView(Context context,  AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public UserCenterSingleChoiceItemView(Context context,  AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public UserCenterSingleChoiceItemView(Context context,  AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context)
    {
        LayoutInflater.from(context).inflate(R.layout.user_center_single_choice_list_item, this);
        title = (TextView)this.findViewById(R.id.single_choice_list_item_text);
        status = (CheckBox)this.findViewById(R.id.single_choice_list_item_check_box);
    }

    /**
     * A null model is ignored and the row keeps whatever title and check state it already showed.
     */
    public void setValues(BaseListModel baseListModel)
    {
        if (baseListModel != null)
        {
            title.setText(baseListModel.getName());
            status.setChecked(baseListModel.isChecked());
        }

    }

}
