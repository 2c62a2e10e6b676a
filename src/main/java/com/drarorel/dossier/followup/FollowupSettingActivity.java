/*
 * Lets a doctor confirm a patient for follow-up: it lists the patient's contacts, previews the
 * invitation text, and on confirm posts the patient to the server in the background. The caller
 * supplies a medical record or a patient name, plus a contact list, through one of the two go
 * overloads; getPatientName prefers the record. A successful post stores the returned Patient,
 * sets a static registration flag chosen by the source page, and sets RESULT_OK. After a 500 ms
 * handler delay it moves on to either the follow-up chat or the main tab. Contact edits come back
 * through onActivityResult and redraw the list.
 */
package com.drarorel.dossier.followup;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.TeldeRex.Util.UserInfoSharedPreference;
import com.TeldeRex.VO.UserInfoVO;
import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.followup.domain.FollowupPatient;
import com.drarorel.dossier.followup.domain.Patient;
import com.drarorel.dossier.followup.domain.PatientContact;
import com.drarorel.dossier.model.MedicalRecord;
import com.drarorel.dossier.model.WebViewOptions;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.usercenter.utils.UserInfoUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 随访设置
 */

public class FollowupSettingActivity extends BaseActivity {


    /**
     * Either this or the PATIENT_NAME extra names the patient. It is also sent with the request,
     * and when present its uid goes into the chat navigation.
     */
    MedicalRecord medicalRecord;
    /**
     * Filled by a successful request in doInBackground and read by navigateToFollowupChat, which
     * only runs after that success.
     */
    Patient patient;
    /**
     * Shown in order and sent with the request; refreshContactsUIByNewData edits it in place,
     * putting the patient's own contact first.
     */
    List<PatientContact> contacts;
    /**
     * Any message it receives triggers showPopupWindowIfNeeded, whatever the content. The only
     * sender is the request's success path, 500 ms after it completes.
     */
    Handler handler;
    public static final String MEDICAL_RECORD = "medicalRecord";
    public static final String PATIENT_NAME = "PatientName";
    public static final String CONTACTS = "contacts";

    /**
     * Request code for PatientContactEditActivity; onActivityResult handles only this code.
     */
    private static final int REQUEST_CODE_CONTACTS = 4;
    /**
     * Request code that both go overloads use to start this screen; on success the caller receives
     * RESULT_OK from setResult.
     */
    public static final int ADD_PATIENT_SUCCESS = 200;

    Button confirm;
    private LinearLayout back;
    private LinearLayout contactList;
    private ImageView editIcon;
    /**
     * Name of the calling screen, from the source_page extra. It selects which static registration
     * flag is set on success and, together with medicalRecord, where the screen goes next.
     */
    private String sourcePage;
    private TextView followupSmsDemo;

    Activity mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.followupsetting_layout);
        mContext = this;

        handler = new Handler() {

            @Override
            public void handleMessage(final Message msg) {
                super.handleMessage(msg);
                showPopupWindowIfNeeded();
            }
        };
        // initData must run first, because initView reads contacts and the patient name;
        // initListener needs the views that initView looks up, including followupSmsDemo.
        initData();
        initView();
        initListener();
    }

    private void initView() {
        contactList = (LinearLayout) findViewById(R.id.followupsetting_contact_container);
        editIcon = (ImageView) findViewById(R.id.followup_set_eidt_contact_icon);
        setTextViewText(R.id.back_title_title, getResources().getString(R.string.followup_setting));
        back = (LinearLayout) findViewById(R.id.back_title_back);
        confirm = (Button) findViewById(R.id.followup_setting_confirm);
        setFollowupSMSDemo();
        setTopTips();
        setDashedView();
        refreshContactsUIByNewData();
    }

    /**
     * 设置随访短信案例
     */
    private void setFollowupSMSDemo() {
        // The three %s slots take the patient name, then hospital and doctor name joined with no
        // separator, then the doctor name again. Example: for hospital "H" and doctor "D" the
        // second slot becomes "HD".
        String demoTemplate = "%s您好，%s医生邀请您加入患者管理，点击扫码后关注微信云病房公众号，与%s医生沟通联系。如无法使用微信，您仍然可以收到医生的管理通知。";
        String patientName = getPatientName();
        String hospitalName = getHospitalName();
        String doctorName = getDoctorName();
        String hospitalAndDoctorName = hospitalName + doctorName;
        String smsDemo = String.format(demoTemplate, patientName, hospitalAndDoctorName, doctorName);
        String topic = "云病房";
        // The colour span covers the first occurrence of the topic, which is searched in the
        // formatted text, so it also looks inside the inserted names.
        int startIndex = smsDemo.indexOf(topic);
        int endIndex = startIndex + topic.length();
        SpannableString spannableString = new SpannableString(smsDemo);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.tab_checked));
        spannableString.setSpan(foregroundColorSpan, startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        followupSmsDemo = (TextView) findViewById(R.id.followup_sms_demo);
        followupSmsDemo.setText(spannableString);
    }

    /**
     * Falls back from the stored true name to the login user name, and otherwise to
     * StringUtils.EMPTY_STRING.
     */
    private String getDoctorName() {
        String doctorname = StringUtils.EMPTY_STRING;
        UserInfoVO userInfoVO = UserInfoSharedPreference.getInstance(this).getUserInfo();
        if (StringUtils.isNotBlank(userInfoVO.getTruename())) {
            doctorname = userInfoVO.getTruename();
        } else if (StringUtils.isNotBlank(UserInfoUtil.getUserName(this))) {
            doctorname = UserInfoUtil.getUserName(this);
        }
        return doctorname;
    }

    /**
     * Uses the stored hospital when it is not blank, otherwise StringUtils.EMPTY_STRING, so the
     * second template slot may hold the doctor name alone.
     */
    private String getHospitalName() {
        String hospitalName = StringUtils.EMPTY_STRING;
        UserInfoVO userInfoVO = UserInfoSharedPreference.getInstance(this).getUserInfo();
        if (StringUtils.isNotBlank(userInfoVO.getHospital())) {
            hospitalName = userInfoVO.getHospital();
        }
        return hospitalName;
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setDashedView() {
        // setLayerType exists only from API 11, so older devices skip it; from there the dashed
        // view is drawn with a software layer instead of hardware acceleration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            findViewById(R.id.followup_dashed).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    private void initListener() {
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String confirmStr = getResources().getString(R.string.confirm);
                // Acts only while the button shows the confirm string. It disables the button
                // before the request, so taps cannot start a second post while one is running;
                // onPostExecute enables it again unless the post succeeded.
                if (confirm.getText().equals(confirmStr)) {
                    confirm.setEnabled(false);
                    initFollowupSettingHttp();
                }
            }
        });

        editIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the editor with the current list under REQUEST_CODE_CONTACTS; the edited
                // list comes back in onActivityResult.
                PatientContactEditActivity.go(mContext, getPatientName(), contacts, REQUEST_CODE_CONTACTS,
                        FollowupSettingActivity.class.getSimpleName());
            }
        });
        followupSmsDemo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the invitation preview opens the page at XSL_CLOUD_WARD_QR_CODE_URL,
                // with the session key appended, in the in-app web view.
                WebViewOptions options = new WebViewOptions.Builder()
                        .setUrl(AppUrls.appendSessionKeyToUrl(AppUrls.XSL_CLOUD_WARD_QR_CODE_URL))
                        .setTitle("云病房")
                        .build();
                WebViewActivity.openInternalWithAnimation(FollowupSettingActivity.this, options);
            }
        });
    }

    /**
     * An empty list leaves the container untouched. Otherwise the icon reflects the incoming count
     * (more than one versus exactly one). The patient's own contact is renamed to the patient and
     * moved to index 0; if there is none, a new own contact without a mobile is inserted there.
     * Then one row is inflated per contact. Example: [A, own] becomes [own, A] and two rows are
     * drawn.
     */
    private void refreshContactsUIByNewData() {
        if (!contacts.isEmpty()) {
            if (contacts.size() > 1) {
                editIcon.setImageResource(R.drawable.followup_edit_contact_icon);
            } else {
                editIcon.setImageResource(R.drawable.followup_edit_patient_contact_icon);
            }
            contactList.removeAllViews();
            PatientContact patientContact = hasOwnMobile(contacts);
            if (patientContact != null) {
                patientContact.setName(getPatientName());
                contacts.remove(patientContact);
                contacts.add(0, patientContact);
            } else {
                PatientContact contact = new PatientContact();
                contact.setName(getPatientName());
                contact.setRelationship(ContactRelationshipActivity.Relationship.own.toString());
                contacts.add(0, contact);
            }
            // Rows with a blank mobile show a placeholder instead of a number, which is how the
            // inserted own contact appears when none came in.
            for (int i = 0; i < contacts.size(); i++) {
                PatientContact info = contacts.get(i);
                View view = View.inflate(mContext, R.layout.followupsetting_contact_item, null);
                TextView relationshipTv = (TextView) view.findViewById(R.id.followupsetting_contact_item_relationship);
                TextView mobileTv = (TextView) view.findViewById(R.id.followupsetting_contact_item_mobile);
                ContactRelationshipActivity.Relationship relationship = ContactRelationshipActivity.Relationship.fromString(info.getRelationship());
                String mobileStr = info.getMobile();
                relationshipTv.setText(getRelationshipName(relationship));
                mobileTv.setText(StringUtils.isBlank(mobileStr) ? "暂无联系电话" : mobileStr);
                contactList.addView(view);
            }
        }
    }

    /**
     * Blank text gives StringUtils.EMPTY_STRING. When the relationship's text equals the literal
     * checked here, the row shows the patient's name instead; any other relationship shows its own
     * text.
     */
    private String getRelationshipName(ContactRelationshipActivity.Relationship relationship) {
        if (StringUtils.isBlank(relationship.toString())) {
            return StringUtils.EMPTY_STRING;
        } else if ("本人".equals(relationship.toString())) {
            return getPatientName();
        } else {
            return relationship.toString();
        }
    }

    @SuppressWarnings("unchecked")
    private void initData() {
        // Either extra may be absent depending on which go overload started the screen: the first
        // sends the record, the second sends PATIENT_NAME instead.
        medicalRecord = (MedicalRecord) getIntent().getParcelableExtra(
                MEDICAL_RECORD);
        contacts = (List<PatientContact>) getIntent().getSerializableExtra(
                CONTACTS);
        sourcePage = getIntent().getStringExtra("source_page");
    }

    /**
     * Returns the first contact whose relationship text equals Relationship.own's, or null when
     * none does, including for an empty list.
     */
    private PatientContact hasOwnMobile(List<PatientContact> contacts) {
        PatientContact patientContact = null;
        for (PatientContact contact : contacts) {
            if (ContactRelationshipActivity.Relationship.own.toString().equals(contact.getRelationship())) {
                patientContact = contact;
                return patientContact;
            }
        }
        return patientContact;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_CONTACTS:
                if (resultCode == Activity.RESULT_OK) {
                    // update contact
                    contacts = (List<PatientContact>) data.getSerializableExtra("contactList");
                    refreshContactsUIByNewData();
                }
                break;
        }
    }


    /**
     * With a medical record, the name comes from it and the PATIENT_NAME extra is ignored; without
     * one the extra is used, which can be null.
     */
    private String getPatientName() {
        String name = null;
        if (medicalRecord == null) {
            name = getIntent().getStringExtra(PATIENT_NAME);
        } else {
            name = medicalRecord.getPatientName();
        }
        return name;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void setTopTips() {
        TextView top_tips = (TextView) findViewById(R.id.followup_setting_top_tips);
        CharSequence text = top_tips.getText();
        SpannableString spannableString = new SpannableString(text);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.gray));
        // Greys indices 9 to 12 of the tip text taken from the layout; setSpan throws if that text
        // is shorter than 13 characters, so the indices must match the text.
        spannableString.setSpan(foregroundColorSpan, 9, 13, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        top_tips.setText(spannableString);
    }

    @SuppressWarnings("unchecked")
    public static void go(Activity context, MedicalRecord medicalRecord,
                          ArrayList<PatientContact> contacts, String refer) {
        Intent it = new Intent(context, FollowupSettingActivity.class);
        // The Intent is built first, but the screen starts only when both the record and the
        // contact list are non-null; otherwise the call does nothing.
        if (medicalRecord == null || contacts == null) {
            return;
        }
        it.putExtra(MEDICAL_RECORD, medicalRecord);
        it.putExtra(CONTACTS, contacts);
        it.putExtra("source_page", refer);
        context.startActivityForResult(it, ADD_PATIENT_SUCCESS);

    }

    @SuppressWarnings("unchecked")
    public static void go(Activity context, String patientName,
                          ArrayList<PatientContact> contacts, String refer) {
        Intent it = new Intent(context, FollowupSettingActivity.class);
        // Only the contact list is required here; a null patientName is stored as is, and
        // getPatientName then returns null.
        if (contacts == null) {
            return;
        }
        it.putExtra(PATIENT_NAME, patientName);
        it.putExtra(CONTACTS, contacts);
        it.putExtra("source_page", refer);

        context.startActivityForResult(it, ADD_PATIENT_SUCCESS);

    }

    /**
     * The result travels as a string. "1" means the patient was stored and "0" means the reply did
     * not carry result 1 (the initial value). "-2" means sending failed with HttpSendException.
     */
    public void initFollowupSettingHttp() {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {

                FollowupHttpOperation followupHttpOperation = FollowupHttpOperation
                        .getInstance();

                String response = "0";
                String patientName = getPatientName();
                try {
                    // Runs on the background thread and reads the current contacts list and
                    // medicalRecord, which is null when the screen was started by name.
                    JSONObject jsonObject = followupHttpOperation.postAddFollowupPatientInfo(patientName, contacts, medicalRecord, new Transition(mContext),null);
                    int resultCode = jsonObject.optInt("result");

                    if (resultCode == 1) {
                        //同步患者到本地
                        String serializedPatient = jsonObject.optString("patient");
                        Gson gson = new Gson();
                        // Gson's type token for Patient; as an anonymous class it keeps a reference
                        // to its enclosing task.
                        Type type = new TypeToken<Patient>() {
                        }.getType();
                        // Kept in the field so the delayed chat navigation can read the patient's
                        // id.
                        patient = gson.fromJson(serializedPatient, type);

                        String confirmLocalSuccess = getTransitionActivity().getString(R.string.loading_patient_info_success);
                        String confirmLocalFailed = getTransitionActivity().getString(R.string.loading_patient_info_failed);
                        // Confirms the patient locally, using success and failure strings read
                        // from the activity's resources; the result becomes "1" only after this
                        // call returns.
                        followupHttpOperation.confirmLocalPatient(followupHttpOperation, patient, confirmLocalSuccess, confirmLocalFailed);
                        response = "1";
                    }
                } catch (HttpSendException e) {
                    response = "-2";
                }

                return response;
            }

            @Override
            protected void onPostExecute(String result) {
                // Keeps the button disabled after success and re-enables it for every other
                // result, so the doctor can retry.
                confirm.setEnabled(!"1".equals(result));
                if ("1".equals(result)) {
                    setViewEnabled(false);
                    // During the 500 ms before the handler calls showPopupWindowIfNeeded, all
                    // controls stay disabled.
                    handler.sendEmptyMessageDelayed(0, 500);
                    setResult(Activity.RESULT_OK);
                    // A blank source page marks DossierSettingActivity's static info as
                    // registered, and the ContactRelationshipActivity name marks
                    // FollowupPatientsActivity's; any other name marks neither.
                    if (StringUtils.isNotBlank(sourcePage)) {
                        if (ContactRelationshipActivity.class.getSimpleName()
                                .equals(sourcePage)) {
                            FollowupPatientsActivity.registedHospitalInfo.setIsRegisted(true);
                        }
                    } else {
                        DossierSettingActivity.registedHospitalInfo.setIsRegisted(true);
                    }

                } else if ("0".equals(result)) {
                    // Reached when the reply did not carry result 1.
                    showMiddleToast(R.string.add_patient_failed);
                } else if ("-1".equals(result)) {
                    showMiddleToast(R.string.followup_medicalrecord_exist);
                } else if ("-2".equals(result)) {
                    showMiddleToast(R.string.check_network);
                }
            }
        }.execute();

    }

    /** The screen the add request is made from. */
    private Activity getTransitionActivity() {
        return mContext;
    }

    private void showMiddleToast(int textResId) {
        ToastWrapper.showText(getString(textResId), android.view.Gravity.CENTER);
    }

    /**
     * Disables back, confirm and the edit icon together after success, so nothing can change while
     * the delayed navigation is pending.
     */
    final void setViewEnabled(boolean enabled) {
        back.setEnabled(enabled);
        confirm.setEnabled(enabled);
        editIcon.setEnabled(enabled);
    }


    /**
     * Only navigates: to the chat when isFromMedicalRecord holds, otherwise to main tab 1 with an
     * empty JSON object, closing this screen.
     */
    public void showPopupWindowIfNeeded() {
        if (isFromMedicalRecord()) {
            navigateToFollowupChat();
        } else {
            MainTabActivity.navigateToMainTab(mContext, 1, new JSONObject());
            finish();
        }
    }

    private void navigateToFollowupChat() {
        FollowupPatient followupPatient = new FollowupPatient();
        // patient comes from the successful request that scheduled this navigation.
        followupPatient.setId(patient.patientID);
        followupPatient.setPatientName(getPatientName());
        followupPatient.setValidateStatus("1");
        if (medicalRecord != null) {
            followupPatient.setMedicalRecordUID(medicalRecord.getUid());
        }
        FollowupChatActivity.go(mContext, followupPatient, FollowupSettingActivity.class.getSimpleName());
    }

    private boolean isFromMedicalRecord() {
        // Re-reads source_page from the intent. The result is false only when that page equals
        // FollowupEditPatientContactActivity's simple name, ignoring case, and there is no medical
        // record; every other combination goes to the chat.
        sourcePage = getIntent().getStringExtra("source_page");
        boolean isEditPatient = FollowupEditPatientContactActivity.class
                .getSimpleName().equalsIgnoreCase(sourcePage)
                && medicalRecord == null;

        return !isEditPatient;
    }

}
