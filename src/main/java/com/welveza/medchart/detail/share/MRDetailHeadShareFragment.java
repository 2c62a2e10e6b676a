/*
 * Renders the header of a medical-record share screen and lets the user choose which sections to
 * share. The presenter pushes data through the HeadView callbacks, which show patient details,
 * privacy details, diagnoses and basic information, each rebuilding its container from scratch.
 * Three checkboxes, made visible only when their section is shown, feed every change back through
 * cbCheck into the presenter, which can call setCB* and getCBAllCheck to keep an overall
 * select-all state. The loading and title helpers tolerate being called after the bindings are
 * cleared.
 */
package com.welveza.medchart.detail.share;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.common.BaseFragment;
import com.drarorel.dossier.dao.MediacalspecialityDao;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.UserTemplateFieldValue;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.Util;
import com.drarorel.dossier.views.FlowLayout;
import com.welveza.medchart.views.FormItemView;
import com.obleren.base.utils.ScreenUtil;

import java.util.ArrayList;

public class MRDetailHeadShareFragment extends BaseFragment implements MedicalRecordDetailShareContract.HeadView {

    @BindView(R.id.cb_privacy_info)
    CheckBox cbPrivacyInfo;
    @BindView(R.id.cb_diagnose)
    CheckBox cbDiagnose;
    @BindView(R.id.cb_basic_info)
    CheckBox cbBasicInfo;
    @BindView(R.id.patient_info_root_view)
    LinearLayout patient_info_root_view;
    @BindView(R.id.patient_info_content)
    LinearLayout patient_info_content;
    @BindView(R.id.privacy_info_root_view)
    LinearLayout privacy_info_root_view;
    @BindView(R.id.privacy_info_content)
    LinearLayout privacy_info_content;
    @BindView(R.id.diagnose_content)
    LinearLayout diagnoseContent;
    @BindView(R.id.diagnose_root_view)
    LinearLayout diagnoseRootView;
    @BindView(R.id.basic_info_root_view)
    LinearLayout basicInfoRootView;
    @BindView(R.id.list_pb)
    LinearLayout listPb;
    @BindView(R.id.list_title)
    LinearLayout listTitle;
    @BindView(R.id.list_tip)
    FrameLayout listTip;

    @BindView(R.id.diagnose_layout)
    RelativeLayout diagnoseLayout;
    @BindView(R.id.basic_info_layout)
    RelativeLayout basicInfoLayout;
    @BindView(R.id.basic_info_content_layout)
    LinearLayout basicInfoContentLayout;
    private Unbinder unbinder;
    /**
     * Host activity captured in onAttach; the dynamically created views and the dip conversions
     * use it, so no view can be built before attach.
     */
    private Activity context;
    private MedicalRecordDetailSharePresenter presenter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated unattached and returned, so the fragment manager adds it. Binding must happen before
        // showHeadDetails, because presenter callbacks write to the bound views. setPresenter must
        // run before this method.
        View views = inflater.inflate(R.layout.medical_record_detail_share_head, container, false);
        unbinder = ButterKnife.bind(this, views);
        presenter.showHeadDetails();
        return views;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls every bound field and detaches the listeners; later callbacks that touch bound
        // fields must tolerate that, as the loading and title helpers do.
        unbinder.unbind();
    }

    @Override
    public void setPresenter(MedicalRecordDetailSharePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showEmptyDiagnose() {
        diagnoseRootView.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyBasicInformation() {
        basicInfoRootView.setVisibility(View.GONE);
    }


    @Override
    public void showPatientInfo(MedicalRecord record, ArrayList<UserTemplateFieldValue> basicInfoList) {
        // Clearing the content before adding rows keeps repeated calls, such as from refresh, from
        // duplicating them; a Space goes in first, ahead of the rows. Rows whose value is blank
        // are skipped by addPatientInfoItem, so a record with no age shows only the remaining
        // rows.
        patient_info_root_view.setVisibility(View.VISIBLE);
        patient_info_content.removeAllViews();
        Space space = new Space(context);
        patient_info_content.addView(space);
        addPatientInfoItem(getString(R.string.medical_detail_share_sex), record.getGender(), patient_info_content);
        addPatientInfoItem(getString(R.string.patient_detail_age), record.getAge(), patient_info_content);
        addPatientInfoItem(getString(R.string.medical_detail_share_clinic_time), record.getEncounterTime(), patient_info_content);
        // The department id is mapped to its name through the speciality DAO; a blank name drops
        // the row.
        addPatientInfoItem(getString(R.string.my_peer_info_office),
                MediacalspecialityDao.getInstance(XSLApplicationLike.getInstance()).getDepartmentNameById(record.getDepartment()),
                patient_info_content);

    }

    @Override
    public void showProvityInfo(MedicalRecord record){
        // Revealing the checkbox makes this section count in checkAllClick and getCBAllCheck.
        cbPrivacyInfo.setVisibility(View.VISIBLE);
        privacy_info_root_view.setVisibility(View.VISIBLE);
        privacy_info_content.removeAllViews();
        Space space = new Space(context);
        privacy_info_content.addView(space);
        addPatientInfoItem(getString(R.string.medical_detail_share_name), record.getPatientName(), privacy_info_content);
        addPatientInfoItem(getString(R.string.medical_detail_share_cell), record.getCell(), privacy_info_content);
        addPatientInfoItem(getString(R.string.medical_detail_share_birthday), record.getBirthday(), privacy_info_content);
        // Both case-code rows take their label from the record rather than from a string resource,
        // and each is dropped when its code is blank.
        addPatientInfoItem(record.getCaseCodeType(), record.getCaseCode(), privacy_info_content);
        addPatientInfoItem(record.getOtherCaseCodeType(), record.getOtherCaseCode(), privacy_info_content);
        addPatientInfoItem(getString(R.string.medical_detail_share_idCard), record.getIDCardNumber(), privacy_info_content);
    }

    @Override
    public void showDiagnose(ArrayList<String> disgnoseStringList){
        cbDiagnose.setVisibility(View.VISIBLE);
        diagnoseRootView.setVisibility(View.VISIBLE);
        diagnoseContent.removeAllViews();
        int color = Color.parseColor("#444444");
        // 5 dp converted to pixels for the top margin of each diagnosis; the single params object
        // is applied to every line.
        int space = Util.dip2px(context, 5);
        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, space, 0, 0);
        // Each diagnosis string becomes one 16sp text line in list order; an empty list leaves the
        // section visible but blank.
        for (int i = 0; i < disgnoseStringList.size(); i++) {
            TextView diagnoseView = new TextView(context);
            diagnoseView.setTextColor(color);
            diagnoseView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            diagnoseView.setText(disgnoseStringList.get(i));
            diagnoseView.setLayoutParams(params);
            diagnoseContent.addView(diagnoseView);
        }
    }

    @Override
    public void showBasicInformation(String content, ArrayList<UserTemplateFieldValue> basicValueList){
        cbBasicInfo.setVisibility(View.VISIBLE);
        basicInfoRootView.setVisibility(View.VISIBLE);
        basicInfoContentLayout.removeAllViews();
        // Free-text content, when not blank, goes first, followed by one line per field value
        // formatted as name, colon, four spaces, value; e.g. Height and 170 give "Height:    170".
        if (StringUtils.isNotBlank(content)){
            TextView basicInfoTextView = getBaseInfoView(content);
            basicInfoContentLayout.addView(basicInfoTextView);
        }

        for (UserTemplateFieldValue value : basicValueList) {
            String baseString = value.getTemplateFieldName() + ":" + "    " + value.getTemplateFieldValue();
            TextView basicInfoTextView = getBaseInfoView(baseString);
            basicInfoContentLayout.addView(basicInfoTextView);
        }
    }

    private TextView getBaseInfoView(String content){
        int space = ScreenUtil.dip2px(context, 5);
        int color = Color.parseColor("#444444");
        TextView textView = new TextView(context);
        textView.setPadding(0, space, 0, 0);
        textView.setTextColor(color);
        textView.setLineSpacing(0.0f, 1.2f);
        // setLetterSpacing exists only from API 21, so older devices keep the default spacing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            textView.setLetterSpacing(0.05f);
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setText(content);
        return textView;
    }


    @OnClick(R.id.privacy_info_layout)
    void privacyInfoClick(){
        // Tapping the row toggles its checkbox, which in turn fires cbCheck through the
        // checked-change listener.
        cbPrivacyInfo.setChecked(!cbPrivacyInfo.isChecked());
    }

    @OnClick(R.id.diagnose_layout)
    void diagnoseClick(){
        cbDiagnose.setChecked(!cbDiagnose.isChecked());
    }

    @OnClick(R.id.basic_info_layout)
    void basicInfoClick(){
        cbBasicInfo.setChecked(!cbBasicInfo.isChecked());
    }


    /**
     * Bound to all three boxes; it ignores which one changed, pushes the current state of every
     * box to the presenter, then asks it to recompute the overall check.
     */
    @OnCheckedChanged({R.id.cb_basic_info, R.id.cb_diagnose, R.id.cb_privacy_info})
    void cbCheck(){
        presenter.setPrivate(cbPrivacyInfo.isChecked());
        presenter.setDiagnosis(cbDiagnose.isChecked());
        presenter.setBasicInformation(cbBasicInfo.isChecked());
        presenter.checkAll();
    }

    /**
     * Adds one label-value row to the given container, skipping blank values so empty fields leave
     * no row.
     */
    private void addPatientInfoItem(String key, String value, LinearLayout contentLayout) {
        if (StringUtils.isBlank(value)) {
            return;
        }
        FormItemView item = new FormItemView(context);
        item.setContent(key, value);
        item.setTextColor(getResources().getColor(com.obleren.R.color.top_bar_text));
        contentLayout.addView(item);
    }

    @Override
    public boolean checkAllClick() {
        // True when at least one section checkbox is visible, meaning at least one shareable
        // section was shown.
        return cbPrivacyInfo.getVisibility() == View.VISIBLE || cbBasicInfo.getVisibility() == View.VISIBLE || cbDiagnose.getVisibility()==View.VISIBLE ;
    }

    @Override
    public void refresh() {
        // Re-requests all header data; each show method clears its container first, so repeated
        // refreshes don't stack rows.
        presenter.showHeadDetails();
    }

    @Override
    public void showLoading() {
        // Null checks cover calls arriving after onDestroyView has cleared the bindings.
        if (listPb != null){
            listPb.setVisibility(View.VISIBLE);
        }
        if (listTitle != null){
            listTitle.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideLoading() {
        if (listPb != null){
            listPb.setVisibility(View.GONE);
        }
    }

    @Override
    public void showNoteTitle() {
        if (listTitle != null){
            listTitle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideNoteTitle() {
        if (listTitle != null){
            listTitle.setVisibility(View.GONE);
        }
    }

    @Override
    public void setCBProvityCheck(boolean isChecked) {
        // A visible box takes the requested state and a hidden box takes the opposite one.
        // setChecked only notifies the listener when the state actually changes, so a change here
        // re-enters cbCheck while an unchanged box does not.
        if (cbPrivacyInfo.getVisibility() == View.VISIBLE){
            cbPrivacyInfo.setChecked(isChecked);
        }else {
            cbPrivacyInfo.setChecked(!isChecked);
        }
    }

    @Override
    public void setCBDiagnoseCheck(boolean isChecked){
        if (cbDiagnose.getVisibility() == View.VISIBLE){
            cbDiagnose.setChecked(isChecked);
        }else {
            cbDiagnose.setChecked(!isChecked);
        }
    }

    @Override
    public void setCBBasicInfoCheck(boolean isChecked){
        if (cbBasicInfo.getVisibility() == View.VISIBLE){
            cbBasicInfo.setChecked(isChecked);
        }else {
            cbBasicInfo.setChecked(!isChecked);
        }
    }

    @Override
    public boolean getCBAllCheck() {
        // Returns false at the first visible but unchecked box and ignores hidden boxes. With only
        // diagnosis visible and checked the result is true, and with every box hidden it is also
        // true.
        if (cbBasicInfo.getVisibility() == View.VISIBLE && !cbBasicInfo.isChecked()){
            return false;
        }else if (cbPrivacyInfo.getVisibility() == View.VISIBLE && !cbPrivacyInfo.isChecked()){
            return false;
        }else if (cbDiagnose.getVisibility() == View.VISIBLE && !cbDiagnose.isChecked()){
            return false;
        }else {
            return true;
        }


    }
}
