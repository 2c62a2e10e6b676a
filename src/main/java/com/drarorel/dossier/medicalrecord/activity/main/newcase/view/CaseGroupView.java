/*
 * Shows a drop-down list of the current user's case groups under a group label and records the
 * user's pick on the case model. openPopupwin loads the groups from the CaseViewModel and copies
 * them, marking checked the one whose name matches the label text. It shows the copies through a
 * NewPpListAdapter in a PopupWindow anchored below the label. A tap reports the group name to the
 * CaseGroupTextViewListener and updates the model's group id. The popupWindow and mother fields
 * hold the latest popup and listener, and the click handlers read them.
 */
package com.drarorel.dossier.medicalrecord.activity.main.newcase.view;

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
import com.drarorel.dossier.adapter.NewPpListAdapter;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.CaseViewBuilder;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.CaseViewModel;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.listener.CaseGroupTextViewListener;
import com.drarorel.dossier.medicalrecord.common.Log;
import com.drarorel.dossier.medicalrecord.common.NetworkUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.MedicalRecord_Group;
import com.drarorel.dossier.util.Util;

import java.util.ArrayList;

/**
 * 病历分组弹出类
 */
public class CaseGroupView
{
    /**
     * Most recent popup; the click, touch and dismiss handlers read this field, not a local copy.
     */
    private PopupWindow popupWindow;
    /**
     * Kept as a field so the pre-draw listener can measure and resize it.
     */
    private ListView pplistview;
    /**
     * Receives the tapped group name; replaced on every openPopupwin call.
     */
    private CaseGroupTextViewListener mother;
    private String TAG ="CaseGroupCustomView";
    

/**
 * 
 * @param context  上下文
 * @param caseModel  病历模型类
 * @param group_tv_txt  分组tv文本
 * @param group_tv  分组tv 把分组tv传过来 是为了计算分组下拉列表的位置
 */
    public void openPopupwin(final CaseGroupTextViewListener parent,final Context context,final CaseViewModel caseModel, final String group_tv_txt,View group_tv,String uid)
    {
        
        // group_tv_txt is used twice: to pre-check the matching row, and on a tap to tell a
        // re-pick of the current group from a new choice.
        mother =parent;
        ArrayList<MedicalRecord_Group> medicalRecord_Groups = new ArrayList<MedicalRecord_Group>();
        medicalRecord_Groups.clear();
        // The empty list is replaced by the model's groups for the current user id, turned into a
        // String.
        medicalRecord_Groups = caseModel.getAllGroupLs("" + Util.getUserId(context));
        
        ViewGroup menuView = (ViewGroup) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.newgridview_pop, null, true);
        
        pplistview = (ListView) menuView.findViewById(R.id.pplistview);
        pplistview.setVerticalScrollBarEnabled(false);
        
        // 编辑分组的layout
        TextView edit_group = (TextView) ((LinearLayout) menuView.findViewById(R.id.bottomView)).findViewById(R.id.edit_group);
        /**
         * 判断是否是匿名用户 <br>
         * 0: 匿名<br>
         * 非：登录
         */
        if ("0".equals(Util.getUserId(context)))
        {
            edit_group.setVisibility(View.GONE);
        }
        else
        {
            edit_group.setVisibility(View.VISIBLE);
            edit_group.setOnClickListener(new View.OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    // Group editing opens ManageGroup only with a network connection; without one
                    // a toast is shown and the popup stays open.
                    if (NetworkUtils.isNetworkConnected(context))
                    {
                        Intent it = new Intent(context, ManageGroup.class);
                        context.startActivity(it);
                        
                        if (popupWindow != null)
                        {
                            popupWindow.dismiss();
                        }
                    }
                    else
                    {
                        
                        ToastWrapper.showText(context, context.getResources().getString(R.string.tipinfo_network_notfound));
                    }
                    
                }
            });
        }
        
        final ArrayList<MedicalRecord_Group> medicalRecord_Groups2 = new ArrayList<MedicalRecord_Group>();
        medicalRecord_Groups2.clear();
        MedicalRecord_Group medicalRecord_Group2;
        
        // Each group is copied into a new object holding only name and uid, so the checked flag is
        // set on the copies rather than on the loaded objects.
        for (MedicalRecord_Group medicalRecord_Group : medicalRecord_Groups)
        {
            medicalRecord_Group2 = new MedicalRecord_Group();
            medicalRecord_Group2.setGroupname(medicalRecord_Group.getGroupname());
            medicalRecord_Group2.setUid(medicalRecord_Group.getUid());
            if (medicalRecord_Group.getGroupname().equals(group_tv_txt))
            {
                medicalRecord_Group2.setChecked(true);
            }
            medicalRecord_Groups2.add(medicalRecord_Group2);
        }
        
        /** 这里判断是否显示列表 */
        if (medicalRecord_Groups.size() > 0)
        {
            pplistview.setVisibility(View.VISIBLE);
        }
        else
        {
            pplistview.setVisibility(View.GONE);
        }
        
        final NewPpListAdapter newPpListAdapter = new NewPpListAdapter(context, medicalRecord_Groups2);
        pplistview.setAdapter(newPpListAdapter);
        
        // 列表高度最多240dp
        ViewTreeObserver vto = pplistview.getViewTreeObserver();
        // Runs before every draw. If the measured list is taller than 240dp, it is fixed at that
        // height with its measured width. Returning true lets the draw go ahead.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
        {
            
            @Override
            public boolean onPreDraw()
            {
                int height = pplistview.getMeasuredHeight();
                int width = pplistview.getMeasuredWidth();
                
                int maxHeight =dip2px(context, 240);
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
                // The save flag is set before the lookup, so it stays set even if the update below
                // fails.
                Util.setSave(true);
                try
                {
                    if (medicalRecord_Groups2.get(arg2) == null)
                    {
                        Log.w(TAG, "medicalRecord_Groups2.get(arg2) is null");
                    }
                    else
                    {
                        //更新分组HAndler
                        mother.updateGroupTextView(medicalRecord_Groups2.get(arg2).getGroupname());
                        String groupid = medicalRecord_Groups2.get(arg2).getUid();
                        // Tapping the group already shown on the label sets the case's group id to
                        // "0" and calls CaseViewBuilder.setgroup_tv(). Tapping another group
                        // stores that group's uid. For example, with the label reading A, tapping
                        // A gives "0" and tapping B gives B's uid. The tapped name is passed to
                        // mother in both cases.
                        if (medicalRecord_Groups2.get(arg2).getGroupname().equals(group_tv_txt))
                        {
                            caseModel.updateGroupId(true, "0");
                            CaseViewBuilder.setgroup_tv();
                        }
                        else
                        {
                            caseModel.updateGroupId(true, groupid);
                        }
                        // Dismissal is the last step, so any exception above only gets logged and
                        // leaves the popup open.
                        popupWindow.dismiss();
                        
                    }
                }
                catch (Exception e)
                {
                    Log.e(TAG, "", e);
                }
                
            }
        });
        
        // Width comes from the index_pp_w dimension and height wraps the content. Focusable plus
        // outside-touchable lets a touch outside close it.
        popupWindow = new PopupWindow(menuView, context.getResources().getDimensionPixelSize(R.dimen.index_pp_w),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // Shown 20 below the anchor's left edge; this offset is raw pixels, not dp.
        popupWindow.showAsDropDown(group_tv, 0, 20);
        popupWindow.update();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                popupWindow.dismiss();
            }
        });
        
        // A touch that reaches the content view itself dismisses the popup and is consumed.
        popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener()
        {
            
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                popupWindow.dismiss();
                return true;
            }
        });
    }
    
    /**
     * Converts dp to pixels by screen density, rounding to nearest. At density 2.0, 240dp gives
     * 240*2+0.5 = 480.5, cast to 480. At density 1.5, 9dp gives 13.5+0.5 = 14.0, so 14.
     */
    public static int dip2px(Context context, float dipValue)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
}
