/*
 * Shows every follow-up patient in a list so the user can tick the ones a group notification goes
 * to, then hands them to FollowupGroupNotificationActivity. The patients come from the network
 * when the screen resumes with nothing selected, or from the local database when a tag filter is
 * chosen in TagDialog. Every tick goes through setSelectCount, which keeps patientsSelected and
 * patientsSelectedNUm in step with each patient's check flag. showSelectAll and the select-all
 * label are recomputed after each change, so the one button can either select all or clear all.
 */
package com.drarorel.dossier.followup.manage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.followup.db.FollowupDao;
import com.drarorel.dossier.followup.domain.FollowupPatient;
import com.drarorel.dossier.followup.domain.groupnotification.FollowupGroupNotificationPatientInfo;
import com.drarorel.dossier.http.MedChartHttpClient;
import com.drarorel.dossier.http.MedChartHttpResponseOperator;
import com.drarorel.dossier.indexlist.IndexListDaoHelper;
import com.drarorel.dossier.medicalrecord.common.ProgressDialogWrapper;
import com.drarorel.dossier.model.MedicalRecord_Group;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.views.TagDialog;
import com.google.common.collect.Lists;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.utils.MemoryStore;
import com.welveza.utils.RxUtils;
import com.welveza.utils.statistics.MedChartDataAnalyzer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;

/**
 * 群发通知-全部患者
 */

public class SelectGroupSendPatientActivity extends BaseActivity implements TagDialog.OnSelectCompleteListener {

    private TextView selectAll;

    private TextView nextStep;
    private TextView mTitle;
    private TextView mRecordCount;
    private RelativeLayout next;
    private RelativeLayout headerArea;
    private ImageView back;
    private ListView patientsListView;

    /**
     * True means the next tap on select-all checks every patient; false means it unchecks them.
     * The text of selectAll shows the opposite word.
     */
    private boolean showSelectAll;

    private GroupSendPatientListAdapter patientsListAdapter = new GroupSendPatientListAdapter();

    /**
     * Holds every patient that has passed through setSelectCount, keyed by id, whether or not it
     * is checked; only entries whose check flag is set are sent on.
     */
    private HashMap<String, FollowupPatient> patientsSelected = new HashMap<>();

    /**
     * Number of checked entries in patientsSelected, changed only by setSelectCount, so that
     * "next" can be enabled and labelled without scanning the map.
     */
    private int patientsSelectedNUm;

    private List<FollowupPatient> patients = new ArrayList<>();

    private ArrayList<MedicalRecord_Group> selectedTags;

    private HashMap<String, Integer> numOfTag = new HashMap<>();

    private IndexListDaoHelper daoHelper;
    /**
     * Number of already-checked patients found while a tag filter reloads the list, used to choose
     * the select-all label.
     */
    int selectCount;

    /**
     * numOfTag and allTagMap are filled by the dialog through onDataLoadCompleted and passed back
     * to it the next time it opens.
     */
    private HashMap<String, MedicalRecord_Group> allTagMap = new HashMap<>();

    public static void go(Context context) {
        Intent intent = new Intent(context, SelectGroupSendPatientActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.followup_select_group_send_patient);

        // The views must be found in initView before initListener and initTitle touch them.
        initDataForViews();
        initView();
        initListener();
        initTitle();
    }

    private void initTitle(){
        mTitle.setText("全部患者");
    }

    private void initDataForViews() {
        selectedTags = new ArrayList<>();
        daoHelper = new IndexListDaoHelper();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resetScreen();
    }

    /**
     * Reloads only when nothing is selected, so coming back from the next screen with ticks in
     * place keeps the current list and its selection.
     */
    private void resetScreen() {
        if (patientsSelected == null || patientsSelected.size() == 0) {
            selectAll.setText(getString(R.string.common_select_all));
            showSelectAll = true;

            showSelectCount();

            if (!NetworkUtils.noNetworkConnection()) {
                ProgressDialogWrapper.showLoading(this, getString(R.string.data_loading));
                // The fetched list replaces the field, and item clicks index into it, so it must
                // stay in the same order as the adapter's data.
                addSubscription(getPatients().subscribe(patients -> {
                    this.patients = patients;
                    patientsListAdapter.refresh(patients);
                }, e -> {
                    ProgressDialogWrapper.dismissLoading();
                    showToast(getString(R.string.load_error));
                }));
            }else {
                showToast(XSLApplicationLike.getInstance().getString(R.string.tipinfo_network_notfound));
            }
        }
    }

    private Observable<List<FollowupPatient>> getPatients() {
        // doOnCompleted sits before the response operator, so the loading dialog is closed when
        // the raw call finishes; the error path closes it separately.
        return MedChartHttpClient.getServiceInstance().getFollowupPatientList()
                .doOnCompleted(() -> ProgressDialogWrapper.dismissLoading()).lift(new MedChartHttpResponseOperator<>()).compose(RxUtils.applySchedulers());
    }

    private void initView() {
        patientsListView = (ListView) findViewById(R.id.group_send_patients);
        patientsListView.setAdapter(patientsListAdapter);

        selectAll = (TextView) findViewById(R.id.select_all);
        nextStep = (TextView) findViewById(R.id.next_step);
        mTitle = findViewById(R.id.list_title_name);
        mRecordCount = findViewById(R.id.medicalrecord_count);
        next = findViewById(R.id.next);
        back = findViewById(R.id.back_img);
        headerArea = findViewById(R.id.header_group);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.empty_view);
        patientsListView.setEmptyView(layout);
    }

    private void initListener() {

        back.setOnClickListener(v -> {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        selectAll.setOnClickListener(v -> {
            setSelectAll();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });

        next.setOnClickListener(view -> {
            // With no patient checked, the tap is only tracked and does nothing else.
            if(patientsSelectedNUm <= 0){
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
                return;
            }else{
                MedChartDataAnalyzer.trackClick("全部患者列表页", "选择患者");
                MedChartDataAnalyzer.trackClick("全部患者列表页", "点击下一步");

                goGroupSendScreen();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        patientsListView.setOnItemClickListener((parent, view, position, id) -> {
            // Flips the tapped patient's check state, then sets showSelectAll to true if any
            // patient is still unchecked. The label then reads "cancel" only once all of them are
            // checked.
            FollowupPatient patient = patients.get(position);

            setSelectCount(patient, !patient.isCheck());

            showSelectCount();

            patientsListAdapter.refresh(patients);

            showSelectAll = false;
            for (FollowupPatient p : patients) {
                if (!p.isCheck()) {
                    showSelectAll = true;
                    break;
                }
            }

            selectAll.setText(getString(showSelectAll ? R.string.common_select_all : R.string.common_cancel));
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        });

        headerArea.setOnClickListener(v -> {
            // 点击标签弹出标签选择框，按标签筛选患者
            TagDialog tagDialog = new TagDialog(SelectGroupSendPatientActivity.this, selectedTags, SelectGroupSendPatientActivity.this, 1, numOfTag, allTagMap);
            tagDialog.show();

            MedChartDataAnalyzer.trackClick("全部患者列表页", "标签页");
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    private void goGroupSendScreen() {
        ArrayList<FollowupGroupNotificationPatientInfo> patientInfos = new ArrayList<>();

        // Iterates a HashMap, so the order of recipients is not the list order. Unchecked entries
        // are skipped. Integer.parseInt throws if a patient id is not numeric.
        for (Map.Entry<String, FollowupPatient> entry : patientsSelected.entrySet()) {
            FollowupPatient patient = entry.getValue();
            if (patient.isCheck()) {
                FollowupGroupNotificationPatientInfo patientInfo = new FollowupGroupNotificationPatientInfo();
                patientInfo.setPatientId( Integer.parseInt(patient.getId()));
                patientInfo.setPatientName( patient.getPatientName());
                patientInfos.add(patientInfo);
            }
        }

        // The chosen patients reach the next screen through MemoryStore under this key rather than
        // through the Intent.
        MemoryStore.getInstance().put("KEY_GROUP_NOTIFICATION",
                FollowupGroupNotificationPatientInfo.getFollowupPatientInfo(patientInfos));
        FollowupGroupNotificationActivity.go(this, false, "全部患者页");
    }
    /**
     * Applies showSelectAll to every row shown by the adapter, then flips the flag and the label.
     * An empty list returns at once, so the label is left as it was.
     */
    private void setSelectAll() {
        List<FollowupPatient> patients = patientsListAdapter.getData();
        if (patients.size() == 0) {
            return;
        }
        for (FollowupPatient patient : patients) {
            setSelectCount(patient, showSelectAll);
        }

        showSelectCount();
        patientsListAdapter.refresh(patients);

        selectAll.setText(getString(showSelectAll ? R.string.common_cancel : R.string.common_select_all));
        showSelectAll = !showSelectAll;
    }

    /**
     * The parameter is the wanted check state, not the field of the same name. An id already in
     * the map changes the count only when its state really changes; for example, a checked patient
     * set to false lowers the count by one. A new id is added in either state, and it adds one
     * only if it is checked.
     */
    private void setSelectCount(FollowupPatient patient, boolean showSelectAll) {
        String patientId = patient.getId();

        if (patientsSelected.containsKey(patientId)) {
            //判断是否是改变了
            if (patientsSelected.get(patientId).isCheck() != showSelectAll) {
                patientsSelectedNUm += (showSelectAll?1:-1);
                patient.setCheck(showSelectAll);
                patientsSelected.get(patientId).setCheck(showSelectAll);
            }
        } else {
            if (showSelectAll) {
                patientsSelectedNUm += 1;
            }
            patient.setCheck(showSelectAll);
            patientsSelected.put(patientId, patient);
        }
    }

    private void showSelectCount(){
        if(patientsSelectedNUm > 0){
            nextStep.setText(String.format(getString(R.string.next_count),patientsSelectedNUm));
            nextStep.setTextColor(getResources().getColor(R.color.title_bg));
        }else{
            nextStep.setText(getString(R.string.common_next_step));
            nextStep.setTextColor(getResources().getColor(R.color.blue));
        }
    }

    @Override
    public void onSelectCompleted(String text, ArrayList<MedicalRecord_Group> group) {
        mTitle.setText(text);
        selectCount = 0;
        patientsSelected.clear();
        patientsSelectedNUm = 0;
        ProgressDialogWrapper.showLoading(this);

        List<FollowupPatient> selectedPatients = Lists.newArrayList();
        // The database reads run inside Observable.create, so they happen on whatever thread
        // RxUtils.applySchedulers subscribes on. Each loaded patient's check state is copied from
        // patientsSelected and counted into selectCount.
        Observable.create(subscriber -> {
            // selectedTags is kept only when a tag filter is used, so choosing all patients leaves
            // the dialog's last tag choice in place.
            if (!text.equals("全部患者")) {
                selectedTags = group;
                //根据标签获取患者
                ArrayList<String> recordUIDs = daoHelper.getMediaRecordIdByTags(group);
                selectedPatients.addAll(FollowupDao.getInstance().loadPatientsByRecordUIDs(recordUIDs));
            } else {
                selectedPatients.addAll(FollowupDao.getInstance().loadNormalPatients());
            }
            for (FollowupPatient patient : selectedPatients) {
                Boolean isSelected = patientsSelected.containsKey(patient.getId()) && patientsSelected.get(patient.getId()).isCheck();
                patient.setCheck(isSelected);
                selectCount += isSelected ? 1 : 0;
            }
            // The result is not emitted if the subscriber has already gone.
            if (!subscriber.isUnsubscribed()) {
                subscriber.onNext(selectedPatients);
                subscriber.onCompleted();
            }
        }).compose(RxUtils.applySchedulers()).subscribe(o -> {
            List<FollowupPatient> data = (List<FollowupPatient>) o;
            // The patients list is cleared and refilled in place, keeping item clicks aligned with
            // the new adapter data.
            patients.clear();
            patients.addAll(data);
            // Feeds each loaded patient through setSelectCount to rebuild the cleared map and
            // count.
            for (int i = 0; i < data.size(); i++) {
                setSelectCount(data.get(i), data.get(i).isCheck());
            }

            showSelectCount();
            // "cancel" is shown only when every loaded patient is checked and there is at least
            // one. For example, 3 of 3 checked shows cancel and sets showSelectAll to false, while
            // 2 of 3 shows select all and sets it to true.
            selectAll.setText(getString((selectCount == data.size() && data.size() > 0) ? R.string.common_cancel : R.string.common_select_all));
            showSelectAll = (selectCount < data.size());

            mRecordCount.setText(String.valueOf(data.size()));
            patientsListAdapter.refresh(data);
        }, e -> hideProgress(), () -> hideProgress());
    }

    @Override
    public void onDataLoadCompleted(HashMap<String, Integer> map, HashMap<String, MedicalRecord_Group> allTagMap) {
        numOfTag = map;
        this.allTagMap = allTagMap;
    }
}
