package com.drarorel.dossier.medicalrecord.activity.main.newcase;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.dao.MedicalRecord_ManageGroupDao;
import com.drarorel.dossier.medicalrecord.activity.main.PatientInforActivity;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.listener.CaseGroupTextViewListener;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.listener.SexTextViewListener;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.util.TimeUtil;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.view.CaseGroupView;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.view.DateCustomView;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.view.GroupMoreInfoView;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.view.MorePopupView;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.view.NumberView;
import com.drarorel.dossier.medicalrecord.activity.main.newcase.view.SexView;
import com.drarorel.dossier.medicalrecord.common.SystemUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.util.Util;

/**
 * The form of {@link com.drarorel.dossier.medicalrecord.activity.main.NewCaseActivity}: a new record
 * (extra "uid" empty) or the stored record of that uid. Patient name, sex, number type and number,
 * encounter date, the group (picked in {@link CaseGroupView}); the more menu shows the group, opens
 * the patient details and deletes the record.
 * Back saves what was entered (a new record only when something was entered) and closes the screen.
 */
public class CaseViewBuilder implements SexTextViewListener, CaseGroupTextViewListener {
    private static final int MENU_TODAY = 1;
    private static final int MENU_CLEAR = 2;
    private static CaseViewBuilder current;

    private final Activity activity;
    public String uid;
    private MedicalRecord record;
    private final EditText patientName;
    private final EditText caseCode;
    private final TextView sex;
    private final TextView caseCodeType;
    private final TextView encounterTime;
    private final TextView group;
    private boolean groupPicked;

    /** A posted uid reloads the form from the stored record (after the patient details were edited). */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            MedicalRecord stored = MedicalRecordDao.getInstance().findMedicalRecord((String) msg.obj);
            if (stored != null) {
                show(stored);
            }
        }
    };

    public CaseViewBuilder(final Activity activity) {
        this.activity = activity;
        current = this;
        Intent intent = activity.getIntent();
        uid = intent.getStringExtra("uid");
        if (uid != null && uid.length() > 0) {
            record = MedicalRecordDao.getInstance().findMedicalRecord(uid);
        } else {
            uid = SystemUtils.generateUUID();
        }
        patientName = (EditText) activity.findViewById(R.id.newcase_patientname);
        caseCode = (EditText) activity.findViewById(R.id.newcase_casecode);
        sex = (TextView) activity.findViewById(R.id.newcase_sex);
        caseCodeType = (TextView) activity.findViewById(R.id.newcase_casecodetype);
        encounterTime = (TextView) activity.findViewById(R.id.newcase_encountertime);
        group = (TextView) activity.findViewById(R.id.newcase_group);
        if (intent.getStringExtra("newm") != null) {
            ((TextView) activity.findViewById(R.id.newcase_title)).setText(intent.getStringExtra("newm"));
        }
        if (record != null) {
            show(record);
        } else {
            encounterTime.setText(TimeUtil.getTimeYMD());
            caseCodeType.setText(activity.getResources().getStringArray(R.array.newcase_casecodetypes)[0]);
        }
        sex.setOnClickListener(v -> SexView.showSex(activity.getString(R.string.newcase_sex), this, activity,
                sex.getText().toString()));
        caseCodeType.setOnClickListener(v -> new NumberView(activity).showNumber(
                activity.getString(R.string.newcase_casecodetype), caseCodeType, caseCodeType.getText().toString(), "1"));
        encounterTime.setOnClickListener(v -> {
            DateCustomView picker = new DateCustomView(activity);
            picker.setOnSelectDateListener(new DateCustomView.onSelectDateListener() {
                @Override
                public void onSelectDate(String date) {
                    encounterTime.setText(date);
                }

                @Override
                public void onCancel() {
                }
            });
            picker.showDateTimePicker(encounterTime.getText().toString());
        });
        group.setOnClickListener(v -> {
            if (record == null) {
                ToastWrapper.showText(R.string.newcase_not_saved);
                return;
            }
            CaseViewModel model = new CaseViewModel(uid);   // the picker sets the group of its record
            record = model.getMedicalRecord();
            groupPicked = true;
            new CaseGroupView().openPopupwin(this, activity, model, group.getText().toString(), group, uid);
        });
        activity.registerForContextMenu(encounterTime);
        activity.findViewById(R.id.newcase_back).setOnClickListener(v -> gobackSave());
        activity.findViewById(R.id.newcase_more).setOnClickListener(this::showMore);
    }

    private void show(MedicalRecord stored) {
        record = stored;
        patientName.setText(stored.getPatientName());
        caseCode.setText(stored.getCaseCode());
        sex.setText(stored.getGender());
        caseCodeType.setText(stored.getCaseCodeType());
        encounterTime.setText(stored.getEncounterTime());
        setgroup_tv();
    }

    /** Shows the group of the record on screen (called when its group was changed). */
    public static void setgroup_tv() {
        if (current != null && current.record != null) {
            String name = MedicalRecord_ManageGroupDao.getInstance().findGroupName(current.record.getGroupid());
            current.group.setText(name == null ? "" : name);
        }
    }

    private void showMore(final View anchor) {
        final MorePopupView popup = new MorePopupView();
        String[] titles = activity.getResources().getStringArray(R.array.newcase_more_items);
        popup.openPopupwin(activity, record, anchor, (MorePopupView.OnPopupListViewItemClickListener) (parent, view, position, id) -> {
            popup.dismiss();
            if (record == null) {
                ToastWrapper.showText(R.string.newcase_not_saved);
            } else if (position == 0) {
                new GroupMoreInfoView().openPopupwin(activity, record, anchor);
            } else if (position == 1) {
                Intent intent = new Intent(activity, PatientInforActivity.class);
                intent.putExtra("info", record);
                intent.putExtra("uid", uid);
                activity.startActivity(intent);
            } else {
                activity.showDialog(0);
            }
        }, titles, new int[]{R.drawable.browse_groop, R.drawable.browse_share, R.drawable.browse_delete});
    }

    @Override
    public void updateGroupTextView(String text) {
        group.setText(text);
    }

    @Override
    public void updateSexTextView(String text) {
        sex.setText(text);
    }

    /** Saves what was entered and closes the screen. */
    public void gobackSave() {
        String name = patientName.getText().toString().trim();
        String code = caseCode.getText().toString().trim();
        if (record == null && name.length() == 0 && code.length() == 0) {
            activity.finish();
            return;
        }
        CaseViewModel model = new CaseViewModel(uid);
        if (record == null) {
            model.insertMedicalRecord(uid, new MedicalRecord(), encounterTime.getText().toString(), code,
                    caseCodeType.getText().toString(), "", name, sex.getText().toString(), "", "", null, "", "", "", "");
            MedicalRecordDao.getInstance().updateMedicalRecordStatus(uid, "1");   // kept, as the lists read it
        } else {
            record.setPatientName(name);
            record.setCaseCode(code);
            record.setGender(sex.getText().toString());
            record.setCaseCodeType(caseCodeType.getText().toString());
            record.setEncounterTime(encounterTime.getText().toString());
            if (groupPicked) {
                model.updateGroup(record.getStatus(), record.getGroupid(), uid, record);
            }
            model.update(record);
        }
        Util.setSave(true);   // an operation was done: the old list reloads as it resumes
        ToastWrapper.showText(R.string.newcase_saved);
        activity.finish();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onCreateContextMenu(ContextMenu menu, ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(0, MENU_TODAY, 0, R.string.newcase_today);
        menu.add(0, MENU_CLEAR, 1, R.string.newcase_clear);
    }

    public void onContextItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_TODAY) {
            encounterTime.setText(TimeUtil.getTimeYMD());
        } else if (item.getItemId() == MENU_CLEAR) {
            encounterTime.setText("");
        }
    }

    /** Dialog 0: delete the record. */
    public Dialog onCreateDialog() {
        return new AlertDialog.Builder(activity).setMessage(R.string.recordremove_dlg_confirm)
                .setPositiveButton(android.R.string.ok, (d, w) -> {
                    MedicalRecordDao.getInstance().delete(uid);
                    Util.setSave(true);
                    activity.finish();
                })
                .setNegativeButton(android.R.string.cancel, null).create();
    }

    public void onResume() {
    }

    public void onDestory() {
        handler.removeCallbacksAndMessages(null);
        if (current == this) {
            current = null;
        }
    }
}
