/*
 * Lists the follow-up patients linked to one or more tags named in the intent. The tag string,
 * separated by commas, is read in initData; a blank value closes the screen, and any other value
 * is shown in the list header with " + " between the names. Each onResume reloads the patients: a
 * fixed literal tag name selects patients of records with no relation, while other names resolve
 * tags to record ids and then to patients. Each patient's message is transformed before the
 * adapter, count and empty view are updated. Every load's subscription goes into one
 * SubscriptionList, which onDestroy unsubscribes.
 */
package com.drarorel.dossier.followup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.dao.MedicalRecordDao;
import com.drarorel.dossier.followup.db.FollowupDao;
import com.drarorel.dossier.followup.domain.FollowupPatient;
import com.drarorel.dossier.indexlist.IndexListDaoHelper;
import com.drarorel.dossier.model.MedicalRecord_Group;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.views.TopBarView;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.utils.RxUtils;
import com.welveza.utils.statistics.MedChartDataAnalyzer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.internal.util.SubscriptionList;

/**
 * Lists the follow-up patients that carry the selected tags.
 */

public class FollowupTagActivity extends BaseActivity{

    /**
     * Extra key for the tag string, e.g. "a,b" for two tags.
     */
    private static final String DATA_FOLLOWUP_TAG = "tag";

    private TopBarView topBarView;

    private Context context;

    private ListView listView;

    private TextView tagNameText;

    private FollowupPatientListAdapter patientListAdapter;

    private TextView patientCount;

    /**
     * Created in initData and unsubscribed in onDestroy, so pending loads stop delivering to a
     * destroyed screen.
     */
    private SubscriptionList subscriptionList;

    private RelativeLayout emptyView;

    private String tagNames;

    private LinearLayout loading;

    public static void go(Context fromContext, String selectedTag,String strFrom) {
        Intent intent = new Intent(fromContext, FollowupTagActivity.class);
        intent.putExtra(DATA_FOLLOWUP_TAG, selectedTag);
        intent.putExtra("source_page",strFrom);
        fromContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_followup_tag);
        // context must be set before initView, which inflates the header with it.
        context = this;
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscriptionList != null) {
            subscriptionList.unsubscribe();
        }
        // Cleared after unsubscribing so the null check above keeps a second call harmless.
        subscriptionList = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up changes made elsewhere, e.g. after returning from a
        // chat. Because initData calls finish() inside onCreate on a blank tag, the platform skips
        // onResume and this load never runs in that case.
        getPatientsByTagName(tagNames);
    }

    private void initData() {
        tagNames = getIntent().getStringExtra(DATA_FOLLOWUP_TAG);
        if (StringUtils.isBlank(tagNames)) {
            showToast(getString(R.string.load_error));
            finish();
        } else {
            // For "a,b" the header shows "a + b".
            String s = tagNames.replace(",", " + ");
            tagNameText.setText(s);
            patientListAdapter = new FollowupPatientListAdapter(context);
            listView.setAdapter(patientListAdapter);
            subscriptionList = new SubscriptionList();
        }
    }

    private void initView() {

        initTitleBar();

        View headerView = View.inflate(context, R.layout.followup_tag_list_header,
                null);

        listView = (ListView) findViewById(R.id.followup_tag_patient_list);

        // The header is added here, before initData sets the adapter, so it stays at list position
        // 0.
        listView.addHeaderView(headerView);

        tagNameText = (TextView) headerView.findViewById(R.id.followup_tag_content);

        patientCount = (TextView) headerView.findViewById(R.id.followup_tag_patient_count);

        loading = (LinearLayout) findViewById(R.id.followup_tag_loading);

        emptyView = (RelativeLayout) findViewById(R.id.followup_tag_empty_view);
    }

    private void initTitleBar() {
        topBarView = (TopBarView) findViewById(R.id.followup_tag_top_bar);
        topBarView.setTitle(getResources().getString(R.string.followup_patient));
    }

    private void initListener() {
        topBarView.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });

        // The ListView wraps the adapter because of the header, so getItemAtPosition below already
        // skips the header row.
        listView.setOnItemClickListener((adapterView, view, i, l) -> {

            // position 0 is the list header
            if(i == 0){
                SensorsDataAutoTrackHelper.trackListView(adapterView, view, i);
                return;
            }

            final FollowupPatient patient = (FollowupPatient) adapterView.getItemAtPosition(i);
            FollowupChatActivity.go(context, patient, FollowupTagActivity.class.getSimpleName());
            // Logs a page view for the chat page, with fixed page and source labels and the
            // patient's id.
            MedChartDataAnalyzer.trackPageView(new HashMap<String, Object>(){
                {
                    put("page", "医患对话页");
                    put("source", "标签筛选结果页");
                    put("patient_id", patient.getId());
                }
            });
            SensorsDataAutoTrackHelper.trackListView(adapterView, view, i);
        });
    }

    private void getPatientsByTagName(final String tagName) {
        loading.setVisibility(View.VISIBLE);
        // Reads tags, record ids and patients from the local stores inside the observable, so the
        // work runs when the chain is subscribed.
        Subscription subscribe = Observable.create(observableEmitter -> {
            IndexListDaoHelper dao = new IndexListDaoHelper();
            ArrayList<MedicalRecord_Group> tags = dao.getSelectedTags(tagName);
            List<FollowupPatient> patients;
            // This exact literal tag name means patients whose records are linked to no tag, found
            // through findAllUnRelatedUID, instead of a tag lookup.
            if (tagName.equals("未贴标签的患者")) {
                ArrayList<String> uids = MedicalRecordDao.getInstance().findAllUnRelatedUID();
                patients = FollowupDao.getInstance().loadPatientsByRecordUIDs(uids);

            } else {
                ArrayList<String> mediaRecordIdByTags = dao.getMediaRecordIdByTags(tags);
                patients = FollowupDao.getInstance().loadPatientsByRecordUIDs(mediaRecordIdByTags);
            }
            // Emits only while still subscribed, so a load cancelled by onDestroy delivers
            // nothing.
            if (!observableEmitter.isUnsubscribed()) {
                observableEmitter.onNext(patients);
                observableEmitter.onCompleted();
            }

        }).map(p -> {
            List<FollowupPatient> patients = (List<FollowupPatient>) p;
            for (FollowupPatient pa : patients) {//在listview中显示时对json数据进行解析
                pa.transformMessage();
            }
            return patients;
        }).compose(RxUtils.applySchedulers()).subscribe(new Subscriber<List<FollowupPatient>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // On failure the previous list stays on screen and only a toast is shown.
                loading.setVisibility(View.GONE);
                showToast(getString(R.string.load_error));
            }

            @Override
            public void onNext(List<FollowupPatient> patients) {
                loading.setVisibility(View.GONE);
                // The empty view is toggled on every load, so a later non-empty result hides it
                // again.
                if (patients.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
                patientListAdapter.refresh(patients);
                // The count string is formatted with the number of patients, e.g. 3 for three
                // results.
                String countText = String.format(context.getString(R.string.followup_tag_patient_count), patients.size());
                patientCount.setText(countText);
            }
        });
        subscriptionList.add(subscribe);
    }
}
