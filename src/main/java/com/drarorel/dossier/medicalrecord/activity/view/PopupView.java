/*
 * Opens the drop-down that picks which case group the main index screen shows, and returns the
 * PopupWindow. openGroupPopupwin reads the current user's groups from
 * MedicalRecord_ManageGroupDao. It builds rows of label and value pairs, headed by an all-records
 * row carrying the record count, and shows them through a PpListAdapter below the anchor. A tap
 * stores the chosen label on the IndrxActivity's groupname field and in MySharedPreferences, logs
 * an analytics event and sends the activity the message "1".
 */
package com.drarorel.dossier.medicalrecord.activity.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.ManageGroup;
import com.drarorel.dossier.adapter.PpListAdapter;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecord_ManageGroupDao;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.medicalrecord.activity.MedicalRecordGroupUtil;
import com.drarorel.dossier.medicalrecord.activity.main.IndrxActivity;
import com.drarorel.dossier.medicalrecord.common.CountlyAgent;
import com.drarorel.dossier.model.MedicalRecord_Group;
import com.drarorel.dossier.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @description: 弹出病历分组view
 */
public class PopupView
{
    
    /**
     * The popup that this view opened; its listeners dismiss only this one.
     */
    private PopupWindow popupWindow;
    /**
     * Field so the pre-draw listener can measure and resize the list.
     */
    private ListView pplistview;

    /**
     * @return 弹出的分组窗口
     */
    public PopupWindow openGroupPopupwin(View anchorView, final Context context, final IndrxActivity act,View view,MedicalRecordGroupUtil groupUtil)
    {
    	// Groups are loaded through a new DAO for Util.getCurrentUserId on every call.
    	MedicalRecord_ManageGroupDao medicalRecord_ManageGroupDao=new MedicalRecord_ManageGroupDao(context);
        ArrayList<MedicalRecord_Group> medicalRecord_Groups = new ArrayList<MedicalRecord_Group>();
        medicalRecord_Groups.clear();
        medicalRecord_Groups = medicalRecord_ManageGroupDao.findAll(Util.getCurrentUserId(context));
        
        LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup menuView = (ViewGroup) mLayoutInflater.inflate(R.layout.gridview_pop, null, true);
        
        LinearLayout bottomView=(LinearLayout) menuView.findViewById(R.id.bottomView);
        pplistview = (ListView) menuView.findViewById(R.id.pplistview);
        
        //编辑病历分组
        TextView deit_group=(TextView) bottomView.findViewById(R.id.deit_group);
        LinearLayout editLayout = (LinearLayout) menuView.findViewById(R.id.edit_layout);
        
        // The edit row is always shown here. Its click logs an analytics event and opens
        // ManageGroup with no network check.
        editLayout.setVisibility(View.VISIBLE);
        deit_group.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
            	CountlyAgent.onEvent(context, "UMgroup", "编辑病历分组");
                Intent it = new Intent(context, ManageGroup.class);
                context.startActivity(it);

                popupWindow.dismiss();
            }
        });
        
        pplistview.setVerticalScrollBarEnabled(true);
        // Each row is a label and value pair. The first always exists and pairs the all-records
        // label with the record count string; in the others the value is the group uid.
        final List<String[]> stringArray = new ArrayList<String[]>();
        stringArray.clear();
        MedicalRecordDao medicalRecordDao = groupUtil.getMedicalRecordDao();
        String[] strings ={"全部病历",Util.getRecordCount(context, medicalRecordDao)};
        stringArray.add(strings);
        // The ungrouped row, with value "0", is added only when there is at least one group. With
        // groups A and B the rows are all, A, B, ungrouped; with no groups only the all-records
        // row remains.
        if (medicalRecord_Groups.size() > 0)
        {
            for (MedicalRecord_Group medicalRecord_Group : medicalRecord_Groups)
            {
                String[] strings2 =
                {medicalRecord_Group.getGroupname(), medicalRecord_Group.getUid()};
                stringArray.add(strings2);
            }
            String[] strings2 =
            {"未分组", "0"};
            stringArray.add(strings2);
        }
        
        final PpListAdapter gridViewAdapter = new PpListAdapter(context, stringArray);
        pplistview.setAdapter(gridViewAdapter);
        
        //列表高度最多240dp
        ViewTreeObserver vto = pplistview.getViewTreeObserver();
        // Runs before each draw. It shrinks the list to 240dp, keeping its measured width, when
        // the list is taller; returning true lets the draw continue.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
        {
            
            @Override
            public boolean onPreDraw()
            {
                int height = pplistview.getMeasuredHeight();
                int width = pplistview.getMeasuredWidth();
                
                int maxHeight = Util.dip2px(context, 240);
                if (height > maxHeight)
                {
                    pplistview.setLayoutParams(new RelativeLayout.LayoutParams(width, maxHeight));
                }
                return true;
            }
        });
        
        
        
        pplistview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
            {
                // Only the label is used on a tap; the value column (count or uid) is not read
                // here.
                String[] stringArray1 = stringArray.get(arg2);
                act.groupname = stringArray1[0];
                if (act.groupname.equals("全部病历"))
                {
                	CountlyAgent.onEvent(context, "UMgroup", "选择全部分组");
                }else if (act.groupname.equals("未分组")) {
                	CountlyAgent.onEvent(context, "UMgroup", "选择未分组");
                }else {
                    CountlyAgent.onEvent(context, "UMgroup", "选择用户的某一分组");
                }
                // The activity field and preferences both hold the new name before the activity is
                // sent "1", and the popup closes last.
                MySharedPreferences.setGroupname(context, act.groupname);
				act.sendMessage("1");
                popupWindow.dismiss();
            }
        });
        
        // Width comes from index_pp_w and height wraps the list. Focusable with outside touch
        // enabled lets a tap outside close it.
        popupWindow = new PopupWindow(menuView, context.getResources()
				.getDimensionPixelSize(R.dimen.index_pp_w),
				ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Dropped below the anchor by 9dp converted to pixels.
        popupWindow.showAsDropDown(anchorView, 0, Util.dip2px(context, 9));
        popupWindow.update();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                popupWindow.dismiss();
            }
        });
        
        // Any touch that reaches the content view itself closes the popup and is consumed.
        popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener()
        {
            
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                popupWindow.dismiss();
                return true;
            }
        });
        
        // Returned so the caller can hold on to the popup or dismiss it.
        return popupWindow;
        
    }
    
}
