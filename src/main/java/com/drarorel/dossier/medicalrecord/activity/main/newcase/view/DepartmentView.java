/*
 * Shows a two-wheel department picker dialog. The first wheel lists every top-level department
 * from the DAO, and the second lists the sub-departments of whichever first-wheel entry is
 * selected. The departmenttype array holds the second wheel's current items: it is rewritten when
 * the dialog opens and on every first-wheel change, and the confirm handler reads it to pick the
 * result. Confirming passes the chosen name to the supplied listener and stores it, trimmed, in
 * shared preferences.
 */
package com.drarorel.dossier.medicalrecord.activity.main.newcase.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.adapter.ArrayWheelAdapter;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.dao.MediacalspecialityDao;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.listener.DepartmentTextViewListener;
import com.drarorel.dossier.views.timeview.OnWheelChangedListener;
import com.drarorel.dossier.views.timeview.WheelView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class DepartmentView {
    /**
     * Kept across calls so that a second showDepartment dismisses the dialog still open from the
     * first before replacing it.
     */
    public Dialog dialog;

    private DepartmentTextViewListener mother;

    /**
     * The text is the currently shown department name and sets both initial wheel positions; the
     * code checks it both as a sub-department and as a top-level name.
     */
    public void showDepartment(String departmenttitle, DepartmentTextViewListener m, Context context, String text) {
        mother = m;
        final String departmentid = MediacalspecialityDao.getInstance
                (XSLApplicationLike.getInstance()).getDepartmentIdByName(text);

        Object[] aa = MediacalspecialityDao.getInstance(XSLApplicationLike
                .getInstance()).getAllDepartments();

        Boolean a = true;
        String[] departmentSN = new String[aa.length];
        int default1 = 0;
        int len = departmentSN.length;
        // If text names a sub-department, the first wheel starts on its parent: the parent id
        // found from text's id is mapped back to a name and matched against each top-level entry,
        // and a match clears a so the fallback below is skipped.
        for (int i = 0; i < len; i++) {
            departmentSN[i] = (String) (aa[i]);
            String pid = MediacalspecialityDao.getInstance
                    (XSLApplicationLike.getInstance()).getParentDepartmentId(departmentid);

            if (MediacalspecialityDao.getInstance(XSLApplicationLike.getInstance())
                    .getDepartmentNameById(pid) != null) {
                if (MediacalspecialityDao.getInstance(XSLApplicationLike.getInstance())
                        .getDepartmentNameById(pid)
                        .equals(aa[i])) {
                    a = false;
                    default1 = i;
                }
            }
        }

        // Fallback when no parent matched: the first wheel starts on the entry equal to text, the
        // last one if names repeat, and stays at index 0 when nothing matches.
        if (a) {
            for (int i = 0; i < len; i++) {
                if (text.equals(aa[i])) {
                    default1 = i;
                }
            }
        }

        String pid = null;

        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = new Dialog(context, R.style.todoDialogTheme);
        View parentView = LayoutInflater.from(context).
                inflate(R.layout.depattment_layout, null, false);
        dialog.setContentView(parentView);
        TextView transfer_txt_title = (TextView) parentView.findViewById(R.id.txt_title);
        transfer_txt_title.setText(departmenttitle);
        final WheelView mDepartmentOne = (WheelView) parentView.findViewById(R.id.dp_01);
        mDepartmentOne.setAdapter(new ArrayWheelAdapter<String>(departmentSN, len));
        mDepartmentOne.setCurrentItem(default1);

        final WheelView mDepartmentTwo = (WheelView) parentView.findViewById(R.id.dp_02);

        int r = departmentSN.length;
        int re = 0;
        // With no top-level departments the method returns here, so the dialog built above is
        // never shown and gets no button or wheel listeners.
        if (r > 0) {
            pid = MediacalspecialityDao.getInstance(XSLApplicationLike.getInstance())
                    .getDepartmentIdByName(departmentSN[default1]);
            Object[] departList = MediacalspecialityDao.getInstance(XSLApplicationLike
                    .getInstance()).getSubDepartmentByParentId(pid);

            DepartmentView.this.departmenttype = null;
            DepartmentView.this.departmenttype = new String[departList.length];

            // The second wheel starts on the sub-department equal to text, or at index 0 when text
            // is the parent itself or absent from the list.
            for (int i = 0; i < DepartmentView.this.departmenttype.length; i++) {
                DepartmentView.this.departmenttype[i] = (String) departList[i];
                if (text.equals(departList[i])) {
                    re = i;
                }
            }
        } else {
            return;
        }
        mDepartmentTwo.setAdapter(new ArrayWheelAdapter<String>(DepartmentView.this
                .departmenttype, DepartmentView.this.departmenttype.length));
        mDepartmentTwo.setCurrentItem(re);

        // Each first-wheel move reloads the second wheel with the new entry's sub-departments and
        // resets it to index 0, keeping departmenttype in step for the confirm handler.
        mDepartmentOne.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(int newValue) {
                String pid;

                pid = MediacalspecialityDao.getInstance(XSLApplicationLike.getInstance())
                        .getDepartmentIdByName(departmentSN[newValue]);
                Object[] s = MediacalspecialityDao.getInstance(XSLApplicationLike
                        .getInstance()).getSubDepartmentByParentId(pid);
                DepartmentView.this.departmenttype = null;
                DepartmentView.this.departmenttype = new String[s.length];

                for (int i = 0; i < DepartmentView.this.departmenttype.length; i++) {
                    DepartmentView.this.departmenttype[i] = (String) (s[i]);
                }
                mDepartmentTwo.setAdapter(new ArrayWheelAdapter<String>
                        (DepartmentView.this.departmenttype, DepartmentView.this
                                .departmenttype.length));
                mDepartmentTwo.setCurrentItem(0);
            }
        });

        final Button btn_datetime_sure = (Button) parentView.findViewById(R.id.btn_datetime_sure);
        final Button btn_datetime_cancel = (Button) parentView.findViewById(R.id
                .btn_datetime_cancel);

        btn_datetime_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int len_2;
                len_2 = DepartmentView.this.departmenttype.length;
                String _text;
                // A top-level department with no sub-departments leaves departmenttype empty, so
                // the first wheel's name becomes the result instead.
                if (len_2 == 0) {
                    _text = departmentSN[mDepartmentOne.getCurrentItem()];
                } else {
                    _text = DepartmentView.this.departmenttype[mDepartmentTwo.getCurrentItem()];
                }
                mother.updateDepartmentTextView(_text);
                MySharedPreferences.setParentname(context, _text.trim());
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        btn_datetime_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dialog.show();
    }

    /**
     * Items currently on the second wheel; replaced whenever the first wheel's entry changes and
     * read on confirm.
     */
    public String[] departmenttype;
}
