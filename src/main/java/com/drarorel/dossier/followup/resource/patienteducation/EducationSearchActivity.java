/*
 * Searches local patient-education resources as the doctor types and lists the matches. Each text
 * change or search-key press calls refreshData. refreshData cancels the previous query and clears
 * the list for blank input. Otherwise it runs a DAO search through an Rx observable with the
 * schedulers from RxUtils, then shows either the results or an empty-state message with the
 * keyword highlighted. Tapping a match opens the preview screen with the operation type, patient
 * and select-all flag taken from this activity's own intent.
 */
package com.drarorel.dossier.followup.resource.patienteducation;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.followup.db.FollowupDao;
import com.drarorel.dossier.followup.domain.FollowupPatient;
import com.drarorel.dossier.followup.resource.FollowupResource;
import com.drarorel.dossier.followup.resource.FollowupResourceListAdapter;
import com.drarorel.dossier.followup.resource.FollowupResourcePreviewActivity;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.Util;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.welveza.utils.EmptyErrorHandler;
import com.welveza.utils.RxUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;

/**
 * 患者教育搜索界面
 */
public class EducationSearchActivity extends BaseActivity {

    @BindView(R.id.search_top_bar_editText)
    EditText searchTopBarEditText;//搜索框
    @BindView(R.id.search_top_bar_cancel)
    TextView searchTopBarCancel;//取消按钮
    @BindView(R.id.education_list)
    ListView educationList;
    @BindView(R.id.search_patient_default_tips)
    TextView searchPatientDefaultTips;
    @BindView(R.id.search_education_empty)
    LinearLayout searchEducationEmpty;
    @BindView(R.id.search_top_bar_clear_content)
    ImageView searchTopBarClearContent;

    /**
     * The latest search. It is unsubscribed before each new one so a slower earlier query cannot
     * overwrite newer results.
     */
    private Subscription searchSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_education_search);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        searchTopBarEditText.setHint(getString(R.string.search_my_education));
        // Caps the query at 50 characters.
        searchTopBarEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        // The search key reruns the query. Returning true consumes the action; other actions fall
        // through to default handling.
        searchTopBarEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                refreshData();
                return true;
            }
            return false;
        });
        searchTopBarEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button is visible only while the text is non-blank.
                searchTopBarClearContent.setVisibility(StringUtils.isNotBlank(editable.toString()) ? View.VISIBLE : View.GONE);
                refreshData();
            }
        });
        educationList.setOnItemClickListener((parent, view, position, id) -> {
            FollowupPatient patient = getIntent().getParcelableExtra("patient");
            FollowupResourcePreviewActivity.OperationType type = (FollowupResourcePreviewActivity.OperationType) getIntent().getSerializableExtra("OperationType");
            boolean isSelectAll = false;
            // Send always uses false. Any other type reads "isSelectAll", which defaults to true.
            if (type != FollowupResourcePreviewActivity.OperationType.Send)
                isSelectAll = getIntent().getBooleanExtra("isSelectAll", true);
            // The adapter's items are cast to FollowupResource.
            FollowupResourcePreviewActivity.go(view.getContext(), (FollowupResource) educationList.getAdapter().getItem(position), type, patient, isSelectAll);
            SensorsDataAutoTrackHelper.trackListView(parent, view, position);
        });
        searchTopBarClearContent.setOnClickListener(v -> {
            // Emptying the text fires afterTextChanged, which hides the button and shows an empty
            // list. The keyboard is then reopened for new input.
            searchTopBarEditText.setText("");
            hideClearButton();
            Util.showKeyboard(this);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });


    }

    private void refreshData() {
        String searchStr = getSearchText();
        if (searchSubscription != null) {
            searchSubscription.unsubscribe();
        }
        // Blank input after trimming skips the database, hides the empty state and shows an empty
        // list.
        if (TextUtils.isEmpty(searchStr)) {
            searchEducationEmpty.setVisibility(View.GONE);
            educationList.setAdapter(new FollowupResourceListAdapter(new ArrayList<>(), searchStr));
            return;
        }

        Observable.OnSubscribe<List<FollowupResource>> getPatient = new Observable.OnSubscribe<List<FollowupResource>>() {
            @Override
            public void call(Subscriber<? super List<FollowupResource>> subscriber) {
                // The query runs on subscription and is skipped if the subscriber was cancelled
                // before it started.
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(FollowupDao.getInstance().searchPatientEducation(searchStr));
                    subscriber.onCompleted();
                }
            }
        };
        addSubscription(searchSubscription = Observable.create(getPatient)
                .compose(RxUtils.applySchedulers())
                .subscribe(resources -> {
                    searchEducationEmpty.setVisibility(resources.isEmpty() ? View.VISIBLE : View.GONE);
                    if (resources.isEmpty()) {
                        SpannableString span = new SpannableString(getString(R.string.no_search_education_result, getSearchText()));
                        // Colours the characters from index 5 to 5 plus the keyword length, for
                        // example 5 to 8 for "abc". The formatted message must therefore place the
                        // keyword at index 5.
                        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.search_keyword)), 5, 5 + getSearchText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        searchPatientDefaultTips.setText(span);
                    }
                    // A new adapter replaces the old one on every search and receives the query
                    // string as well.
                    educationList.setAdapter(new FollowupResourceListAdapter(resources, searchStr));
                }, EmptyErrorHandler.getEmptyErrorHandler()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful return with request code 1 reruns the current search so the list reflects
        // changes.
        if (resultCode == RESULT_OK && requestCode == 1) {
            refreshData();
        }
    }

    private String getSearchText() {
        // Trimmed, so input made only of spaces counts as empty.
        return searchTopBarEditText.getText().toString().trim();
    }

    @OnClick({R.id.search_top_bar_cancel})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_top_bar_cancel:
                finish();
                break;
            default:
                break;
        }
    }

    private void showClearButton() {
        searchTopBarClearContent.setVisibility(View.VISIBLE);
    }

    private void hideClearButton() {
        searchTopBarClearContent.setVisibility(View.GONE);
    }

}
