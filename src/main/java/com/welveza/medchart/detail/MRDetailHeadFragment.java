/*
 * Fills the header of a medical-record detail screen: patient name with a gender icon, phone, a
 * list of other patient fields, and tag, diagnosis and basic-information sections that each switch
 * between a placeholder title and a filled content view. The fragment is the head view of a
 * presenter, which must be injected with setPresenter before onCreateView, since view creation at
 * once asks the presenter for data via showHeadDetails. Data comes in through the show* methods of
 * the HeadView contract. Section clicks open editing activities keyed by the record uid, and sort
 * clicks go to an optional ReverseCallback. The patient list can be folded at a Space separator
 * inserted while it is filled.
 */
package com.welveza.medchart.detail;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.drarorel.dossier.R;
import com.drarorel.dossier.application.XSLApplicationLike;
import com.drarorel.dossier.common.BaseFragment;
import com.drarorel.dossier.dao.MediacalspecialityDao;
import com.drarorel.dossier.medicalrecord.activity.main.TagListActivity;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.UserTemplateFieldValue;
import com.drarorel.dossier.util.DialogUtil;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.Util;
import com.drarorel.dossier.views.FlowLayout;
import com.welveza.medchart.baseinfo.BaseInformationActivity;
import com.welveza.medchart.diagnosis.DiagnosisActivity;
import com.welveza.medchart.patientinfo.PatientInfoActivity;
import com.welveza.medchart.views.FormItemView;
import com.welveza.utils.statistics.MedChartDataAnalyzer;
import com.obleren.base.utils.ScreenUtil;

import java.util.ArrayList;

public class MRDetailHeadFragment extends BaseFragment implements MedicalRecordDetailContract.HeadView {

    @BindView(R.id.patient_name)
    TextView patientName;
    @BindView(R.id.switch_button)
    TextView switchButton;
    @BindView(R.id.tag_root_view)
    LinearLayout tagRootView;
    @BindView(R.id.diagnose_content)
    LinearLayout diagnoseContent;
    @BindView(R.id.diagnose_root_view)
    LinearLayout diagnoseRootView;
    @BindView(R.id.diagnose_title)
    TextView diagnoseTitle;
    @BindView(R.id.basic_info_root_view)
    LinearLayout basicInfoRootView;
    @BindView(R.id.basic_information_title)
    TextView basicInformationTitle;
    @BindView(R.id.tag_list)
    FlowLayout tagList;
    @BindView(R.id.tag_title)
    TextView tagTitle;
    @BindView(R.id.list_pb)
    LinearLayout listPb;
    @BindView(R.id.list_title)
    LinearLayout listTitle;
    @BindView(R.id.list_tip)
    FrameLayout listTip;
    @BindView(R.id.patient_tel)
    TextView patientTel;
    @BindView(R.id.other_patient_info_layout)
    LinearLayout otherPatientInfoLayout;
    @BindView(R.id.tag_layout)
    FrameLayout tagLayout;
    @BindView(R.id.diagnose_layout)
    FrameLayout diagnoseLayout;
    @BindView(R.id.basic_info_layout)
    FrameLayout basicInfoLayout;
    @BindView(R.id.basic_info_content_layout)
    LinearLayout basicInfoContentLayout;
    @BindView(R.id.sort_asc)
    TextView sortAsc;
    @BindView(R.id.sort_desc)
    TextView sortDesc;
    /**
     * Dereferenced in onCreateView, refresh and every click handler without a check, so it has to
     * be set first.
     */
    private MedicalRecordDetailPresenter presenter;
    private Unbinder unbinder;
    /**
     * Captured in onAttach and used as the Context for dp conversion, for building row, tag and
     * text views, and for explicit intents.
     */
    private Activity context;
    /**
     * Optional; while it is null, taps on the sort buttons do nothing.
     */
    private ReverseCallback reverseCallback;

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
        View view = inflater.inflate(R.layout.medical_record_detail_head, container, false);
        // Views are bound before the presenter is asked for data, so the show* calls it triggers
        // find their fields filled.
        unbinder = ButterKnife.bind(this, view);
        presenter.showHeadDetails();
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound fields are null; only the loading and note-title methods check for
        // that.
        unbinder.unbind();
    }

    @Override
    public void setPresenter(MedicalRecordDetailPresenter presenter) {
        this.presenter = presenter;
    }


    @Override
    public void setReverseCallback(ReverseCallback reverseCallback) {
        this.reverseCallback = reverseCallback;
    }


    //显示空的tag布局
    @Override
    public void showEmptyTag() {
        // Placeholder title shown and content hidden; showTags flips both back, so the two states
        // never show together.
        tagTitle.setVisibility(View.VISIBLE);
        tagRootView.setVisibility(View.GONE);
    }


    //显示空的诊断布局
    @Override
    public void showEmptyDiagnose() {
        diagnoseTitle.setVisibility(View.VISIBLE);
        diagnoseRootView.setVisibility(View.GONE);
    }


    //显示空的基本信息布局
    @Override
    public void showEmptyBasicInformation() {
        basicInformationTitle.setVisibility(View.VISIBLE);
        basicInfoRootView.setVisibility(View.GONE);
    }


    @Override
    public void showPatientInfo(MedicalRecord medicalRecord, ArrayList<UserTemplateFieldValue> userTemplateFieldValues) {
        patientName.setText(medicalRecord.getPatientName());
        // A blank gender skips setGenderIcon entirely, so any icon set by an earlier call stays on
        // the name.
        if (StringUtils.isNotBlank(medicalRecord.getGender())) {
            setGenderIcon(medicalRecord.getGender());
        }
        patientTel.setText(medicalRecord.getCell());
        // Cleared first so that repeated calls, for example through refresh, rebuild the list
        // instead of appending duplicate rows.
        otherPatientInfoLayout.removeAllViews();
        addPatientInfoItem(getString(R.string.patient_detail_age), medicalRecord.getAgeForDisplay());
        addPatientInfoItem(medicalRecord.getCaseCodeType(), medicalRecord.getCaseCode());
        addPatientInfoItem(medicalRecord.getOtherCaseCodeType(), medicalRecord.getOtherCaseCode());
        // Marks the fold boundary. Example: with an age and one case code present and the other
        // case code blank, the children are [age, code, Space, …], and folding hides index 3
        // onward.
        Space space = new Space(context);
        otherPatientInfoLayout.addView(space);
        addPatientInfoItem(getString(R.string.patient_detail_id_number), medicalRecord.getIDCardNumber());
        addPatientInfoItem(getString(R.string.patient_detail_date_encounter), medicalRecord.getEncounterTime());
        addPatientInfoItem(getString(R.string.patient_detail_department), MediacalspecialityDao.getInstance(XSLApplicationLike.getInstance()).getDepartmentNameById(medicalRecord.getDepartment()));
        // Custom template fields go between department and contact phone; each blank value is
        // dropped by addPatientInfoItem.
        for (UserTemplateFieldValue item : userTemplateFieldValues) {
            addPatientInfoItem(item.getTemplateFieldName(), item.getTemplateFieldValue());
        }
        addPatientInfoItem(getString(R.string.patient_detail_contact_phone), medicalRecord.getTel());
        addPatientInfoItem(getString(R.string.patient_detail_contact_email), medicalRecord.getEmail());
        addPatientInfoItem(getString(R.string.patient_detail_contact_address), medicalRecord.getAddress());
        addPatientInfoItem(getString(R.string.patient_detail_job), medicalRecord.getPatientOccupation());
        addPatientInfoItem(getString(R.string.patient_detail_contact_name), medicalRecord.getContactPersonName());
        addPatientInfoItem(getString(R.string.patient_detail_introduce_name), medicalRecord.getIntroducer());
        addPatientInfoItem(getString(R.string.patient_detail_remark), medicalRecord.getOtherMemo());
    }

    private void setGenderIcon(String gender) {
        Drawable drawable;
        // The gender is compared with the localized label strings; a value matching neither
        // returns early and leaves the name's drawables unchanged.
        if (getString(R.string.patient_detail_male).equals(gender)) {
            drawable = getResources().getDrawable(R.drawable.male);
        } else if (getString(R.string.patient_detail_female).equals(gender)) {
            drawable = getResources().getDrawable(R.drawable.female);
        } else {
            return;
        }
        // setCompoundDrawables uses the drawable's bounds as given, so without setting them here
        // the icon would have zero size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // The icon sits on the right side of the name text.
        patientName.setCompoundDrawables(null, null, drawable, null);
    }

    @Override
    public void showTags(ArrayList<String> tags) {
        tagTitle.setVisibility(View.GONE);
        tagRootView.setVisibility(View.VISIBLE);
        tagList.removeAllViews();
        // Spacing between tags: 5dp to the right and 8dp on top, converted to pixels for the
        // current density.
        int marginRight = Util.dip2px(context, 5);
        int marginTop = Util.dip2px(context, 8);
        // One LayoutParams instance is shared by every tag view, so any change to it affects all
        // tags at once.
        com.drarorel.dossier.views.FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, marginTop, marginRight, 0);
        int textColor = Color.parseColor("#444444");
        int bgColor = Color.parseColor("#F7F7F7");
        for (int i = 0; i < tags.size(); i++) {
            TextView tv = getTagView(layoutParams, textColor, bgColor, tags.get(i));
            tagList.addView(tv);
        }
    }

    private TextView getTagView(FlowLayout.LayoutParams layoutParams, int textColor, int bgColor, String s) {
        TextView tv = new TextView(context);
        tv.setText(s);
        // The size is in sp, so 16 scales with the user's font size setting.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setTextColor(textColor);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setBackgroundColor(bgColor);
        tv.setLayoutParams(layoutParams);
        // Padding is in raw pixels (30 horizontal, 10 vertical), so it does not scale with density
        // the way the margins do.
        tv.setPadding(30, 10, 30, 10);//必须得放在setBackgroundColor()之后
        return tv;
    }

    //显示诊断信息
    @Override
    public void showDiagnose(ArrayList<String> diagnose) {
        // Text size in sp; each diagnosis entry becomes one TextView, added in list order.
        int smallTextSize = 16;
        diagnoseTitle.setVisibility(View.GONE);
        diagnoseRootView.setVisibility(View.VISIBLE);
        diagnoseContent.removeAllViews();
        int textColor = Color.parseColor("#444444");
        TextView textTemp;
        //5dp的margin
        int marginOfText = Util.dip2px(context, 5);
        // A single params object with a 5dp top margin is shared by all diagnosis rows.
        com.drarorel.dossier.views.FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, marginOfText, 0, 0);
        for (int i = 0; i < diagnose.size(); i++) {
            textTemp = new TextView(context);
            textTemp.setTextColor(textColor);
            textTemp.setTextSize(TypedValue.COMPLEX_UNIT_SP, smallTextSize);
            textTemp.setText(diagnose.get(i));
            textTemp.setLayoutParams(layoutParams);
            diagnoseContent.addView(textTemp);
        }
    }

    @Override
    public void showBasicInformation(String basicInformation, ArrayList<UserTemplateFieldValue> basicInfoList) {
        basicInformationTitle.setVisibility(View.GONE);
        basicInfoRootView.setVisibility(View.VISIBLE);
        basicInfoContentLayout.removeAllViews();
        TextView textTemp;
        if (StringUtils.isNotBlank(basicInformation)) {
            textTemp = getBaseInfoView(basicInformation);
            basicInfoContentLayout.addView(textTemp);
        }
        for (UserTemplateFieldValue item : basicInfoList) {
            // Example: field "Allergy" with value "none" renders as "Allergy:    none".
            textTemp = getBaseInfoView(item.getTemplateFieldName() + ":    " + item.getTemplateFieldValue());
            basicInfoContentLayout.addView(textTemp);
        }
    }

    /**
     * Builds one basic-info row: 5dp top padding, 1.2× line spacing and 16sp dark text.
     */
    private TextView getBaseInfoView(String text) {
        int textColor = Color.parseColor("#444444");
        int paddingOfText = ScreenUtil.dip2px(context, 5);
        TextView textTemp = new TextView(context);
        textTemp.setPadding(0, paddingOfText, 0, 0);
        int smallTextSize = 16;
        float spacingMultiplier = 1.2f;
        textTemp.setTextColor(textColor);
        textTemp.setLineSpacing(0, spacingMultiplier);
        // setLetterSpacing exists only from API 21, so older devices get default letter spacing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textTemp.setLetterSpacing(0.05f);
        }
        textTemp.setTextSize(TypedValue.COMPLEX_UNIT_SP, smallTextSize);
        textTemp.setText(text);
        return textTemp;
    }

    @Override
    public void foldPatientInfoView(boolean fold) {
        // Scans for the first Space; afterwards i holds its index, or the child count when there
        // is none.
        int i = 0;
        for (; i < otherPatientInfoLayout.getChildCount(); i++) {
            if (otherPatientInfoLayout.getChildAt(i) instanceof Space) {
                break;
            }
        }
        // Without a Space separator, everything after the first child is folded
        if (i >= otherPatientInfoLayout.getChildCount()) {
            i = 0;
        }
        // Starting at i + 1 leaves the separator itself, or the first child when there is no
        // separator, untouched. Example: 5 children with the Space at index 2 toggles indices 3
        // and 4.
        for (i = i + 1; i < otherPatientInfoLayout.getChildCount(); i++) {
            otherPatientInfoLayout.getChildAt(i).setVisibility(fold ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void setSwitchBtnText(String text) {
        switchButton.setText(text);
    }

    @Override
    public void setDescBtnSelected() {
        sortDesc.setTextColor(Color.parseColor("#444444"));
        sortAsc.setTextColor(Color.parseColor("#BBBBBB"));
    }

    @Override
    public void setAscBtnSelected() {
        sortAsc.setTextColor(Color.parseColor("#444444"));
        sortDesc.setTextColor(Color.parseColor("#BBBBBB"));
    }

    @Override
    public void showNumberClickDialog(String tel) {
        // Shows the call dialog first, then records the click event for analytics.
        DialogUtil.showCallDialog(getContext(), tel);
        MedChartDataAnalyzer.trackClick("病历详情页", "拨打患者电话");
    }

    @OnClick(R.id.switch_button)
    void onSwitchBtnClick() {
        presenter.handleHeadSwitch();
    }

    @OnClick(R.id.patient_info_layout)
    void onPatientInfoClick() {
        Intent intent = new Intent();
        intent.setClass(context, PatientInfoActivity.class);
        // The editing screens get the record uid and the createNew flag; the diagnosis screen gets
        // only the uid.
        intent.putExtra("uid", presenter.getMedicalRecordUid());
        intent.putExtra("createNew", presenter.isCreateNew());
        startActivity(intent);
        MedChartDataAnalyzer.trackPageView("患者信息页");
    }

    @OnClick(R.id.tag_layout)
    void onTagClick() {
        Intent intent = new Intent(context, TagListActivity.class);
        intent.putExtra("medicalRecordUid", presenter.getMedicalRecordUid());
        intent.putExtra("createNew", presenter.isCreateNew());
        startActivity(intent);
    }

    @OnClick(R.id.diagnose_layout)
    void onDiagnoseClick() {
        Intent intent = new Intent();
        intent.setClass(context, DiagnosisActivity.class);
        intent.putExtra("uid", presenter.getMedicalRecordUid());
        startActivity(intent);
        MedChartDataAnalyzer.trackPageView("诊断页");
    }

    @OnClick(R.id.basic_info_layout)
    void onBasicInfoClick() {
        Intent intent = new Intent(context, BaseInformationActivity.class);
        intent.putExtra("uid", presenter.getMedicalRecordUid());
        intent.putExtra("createNew", presenter.isCreateNew());
        startActivity(intent);
        MedChartDataAnalyzer.trackPageView("基本病情页");
    }

    @OnClick(R.id.sort_desc)
    void sortDescClick() {
        // Descending is passed as true; with no callback registered, the tap is ignored.
        if (reverseCallback != null) {
            reverseCallback.sort(true);
        }
    }

    @OnClick(R.id.sort_asc)
    void sortAscClick() {
        if (reverseCallback != null) {
            reverseCallback.sort(false);
        }
    }

    @OnClick(R.id.patient_tel)
    void handlePhoneNumberClick() {
        presenter.handlePhoneNumberClick();
    }

    private void addPatientInfoItem(String title, String content) {
        // Blank content adds no row at all, so missing fields leave no empty lines; the title is
        // used as given.
        if (StringUtils.isBlank(content)) return;
        FormItemView formItemView = new FormItemView(context);
        formItemView.setContent(title, content);
        otherPatientInfoLayout.addView(formItemView);
    }


    @Override
    public void refresh() {
        // Re-runs the same data load as onCreateView. The show* methods clear their containers
        // first, so calling this again does not duplicate rows.
        presenter.showHeadDetails();
    }

    @Override
    public void showLoading() {
        // The null checks let these loading and note-title methods run safely after unbind has
        // cleared the fields.
        if (listPb != null) {
            listPb.setVisibility(View.VISIBLE);
        }
        if (listTitle != null) {
            // The note title is hidden while loading; hideLoading does not restore it, so
            // showNoteTitle has to be called afterwards.
            listTitle.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideLoading() {
        if (listPb != null) {
            listPb.setVisibility(View.GONE);
        }
    }

    @Override
    public void showNoteTitle() {
        if (listTitle != null) {
            listTitle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideNoteTitle() {
        if (listTitle != null) {
            listTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Lets a host receive sort requests from the header: desc is true for the descending button
     * and false for the ascending one.
     */
    public interface ReverseCallback {
        void sort(boolean desc);
    }
}
