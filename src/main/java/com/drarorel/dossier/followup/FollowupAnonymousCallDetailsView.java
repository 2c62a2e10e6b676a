/*
 * Shows a patient's name and phone number beside the doctor's phone number, lets the user edit and
 * check either number, and places an anonymous call through an HTTP request run on a background
 * task. Each number row switches between a read-only label and an edit box, and the text of its
 * edit button (the modify or confirm label) records which mode the row is in. Pressing call first
 * confirms or checks both numbers, then checks network and login, and only then starts the
 * request. A looping set of frame and tween animations runs meanwhile, restarted each time the
 * doctor arrow's scale animation ends. Results go back to the host through
 * OnAnonymousCallListener.
 */
package com.drarorel.dossier.followup;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Selection;
import android.text.Spannable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.drarorel.dossier.R;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.followup.domain.BaseJsonResult;
import com.drarorel.dossier.followup.domain.PatientContact;
import com.drarorel.dossier.http.HttpServese;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.NetworkUtils;
import com.drarorel.dossier.util.StringUtils;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.dossier.util.Util;
import com.drarorel.usercenter.views.UserCenterDialog;

public class FollowupAnonymousCallDetailsView extends LinearLayout {

    private TextView patientName;
    private TextView patientPhone;
    private TextView patientPhoneEditButton;
    private EditText patientPhoneEditText;
    private ColorStateList patientPhoneEditTextColors;
    private TextView doctorPhone;
    private TextView doctorPhoneEditButton;
    private EditText doctorPhoneEditText;
    private ColorStateList doctorPhoneEditTextColors;
    private Button callButton;
    /**
     * Set to true by the two checks just before they fire a confirm click. The confirm branch sets
     * it to false if the number is rejected, which is how the check learns the outcome of that
     * click.
     */
    private boolean isNumberValid;
    private OnAnonymousCallListener listener;
    /**
     * Copies of both numbers taken on the UI thread in onPreExecute, so the background request
     * never reads the views.
     */
    String patientPhoneText;
    String doctorPhoneText;
    private String patientId;
    /**
     * Runs the tween animations after the frame animations have played one full cycle.
     */
    private Handler mAnimationHandler = new Handler();
    private ImageView phoneRotateImage;
    private ImageView arrowTop;
    private ImageView arrowBottom;
    private ImageView patientArrow;
    private ImageView doctorArrow;
    private TextView hintText;
    private AlphaAnimation hintAlphaAnimation;
    private ScaleAnimation patientArrowAnimation;
    private ScaleAnimation doctorArrowAnimation;
    private FollowupCallAnimationListener animationListener;
    /**
     * Label strings that also act as state: an edit button showing modify means its row is
     * read-only, and one showing confirm means it is being edited.
     */
    private String modify;
    private String confirm;
    private Activity activity;

    /**
     * initView must run first because initData and initListener use the views it looks up, and
     * initData loads the modify and confirm labels.
     */
    public FollowupAnonymousCallDetailsView(Activity context, PatientContact contact, String patientId) {
        super(context);
        this.patientId = patientId;
        this.activity = context;
        initView(context);
        initData(contact);
        initListener();
    }

    private void initListener() {
        callButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The patient number is checked before the doctor number, and the || stops early,
                // so an invalid patient number leaves the doctor row untouched on that press.
                if (patientPhoneInvalid() || doctorPhoneInvalid()) {
                    return;
                }
                if (NetworkUtils.noNetworkConnection()) {
                    ToastWrapper.showText(getContext().getString(R.string.tipinfo_network_notfound), Toast.LENGTH_SHORT, Gravity.CENTER);
                } else if (!UserSystemUtil.hasUserLogin()) {
                    UserCenterDialog center = new UserCenterDialog();
                    center.showLoginDialog(activity, getContext().getString(R.string.anonymouscall_notlogin_tips));
                } else {
                    // The fixed number is only put in the row when no user was logged in at setup.
                    // Now that a login exists, it is swapped for the cached or account number
                    // before the request reads the label.
                    if ("13800000000".equals(doctorPhone.getText().toString())) {
                        doctorPhone.setText(getDoctorPhone());
                    }
                    // Each press that passes these checks starts a new task, and nothing here
                    // stops two requests from running at once.
                    new FollowupAnonymousCallTask().execute();
                }
            }
        });

        patientPhoneEditButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button's current label picks the action: modify opens the edit box filled
                // with the shown number, while confirm checks the number and closes the box.
                if (modify.equals(patientPhoneEditButton.getText())) {
                    patientPhoneEditText.setVisibility(View.VISIBLE);
                    patientPhoneEditText.setText(patientPhone.getText());
                    patientPhoneEditText.requestFocus();
                    patientPhone.setVisibility(View.GONE);
                    patientPhoneEditButton.setText(confirm);
                    // getText of an EditText returns editable text, so the cast to Spannable
                    // holds. Putting the selection at its length places the cursor after the last
                    // digit.
                    CharSequence patientMobileText = patientPhoneEditText.getText();
                    if (patientMobileText != null) {
                        Spannable spanText = (Spannable) patientMobileText;
                        Selection.setSelection(spanText, patientMobileText.length());
                    }
                    Util.showKeyboard(getContext());
                } else {
                    // A rejected number keeps the row in edit mode with red text, so the user can
                    // correct it in place.
                    String patientMobile = patientPhoneEditText.getText().toString();
                    if (!isValidMobile(patientMobile)) {
                        // Tells patientPhoneInvalid, which may have triggered this click through
                        // performClick, that the number was rejected.
                        isNumberValid = false;
                        patientPhoneEditText.setTextColor(Color.RED);
                        ToastWrapper.showText(getContext().getString(R.string.followup_anonymous_call_invalid_phone),
                                Toast.LENGTH_SHORT, Gravity.CENTER);
                    } else {
                        // Restores the colours saved in initView, clearing any red left by an
                        // earlier rejected attempt.
                        patientPhoneEditText.setTextColor(patientPhoneEditTextColors);
                        patientPhoneEditText.setVisibility(View.GONE);
                        patientPhone.setVisibility(View.VISIBLE);
                        patientPhone.setText(patientPhoneEditText.getText());
                        patientPhoneEditButton.setText(modify);
                        Util.closeKeyboard(getContext(), v);
                    }
                }
            }
        });

        doctorPhoneEditButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (modify.equals(doctorPhoneEditButton.getText())) {
                    doctorPhoneEditText.setVisibility(View.VISIBLE);
                    doctorPhoneEditText.setText(doctorPhone.getText());
                    doctorPhoneEditText.requestFocus();
                    doctorPhone.setVisibility(View.GONE);
                    doctorPhoneEditButton.setText(confirm);
                    CharSequence doctorMobileText = doctorPhoneEditText.getText();
                    if (doctorMobileText != null) {
                        Spannable spanText = (Spannable) doctorMobileText;
                        Selection.setSelection(spanText, doctorMobileText.length());
                    }
                    Util.showKeyboard(getContext());
                } else {
                    String doctorMobile = doctorPhoneEditText.getText().toString();
                    if (!isValidMobile(doctorMobile)) {
                        isNumberValid = false;
                        doctorPhoneEditText.setTextColor(Color.RED);
                        ToastWrapper.showText(getContext().getString(R.string.followup_anonymous_call_invalid_phone),
                                Toast.LENGTH_SHORT, Gravity.CENTER);
                    } else {
                        doctorPhoneEditText.setTextColor(doctorPhoneEditTextColors);
                        doctorPhoneEditText.setVisibility(View.GONE);
                        doctorPhone.setVisibility(View.VISIBLE);
                        doctorPhone.setText(doctorMobile);
                        doctorPhoneEditButton.setText(modify);
                        Util.closeKeyboard(getContext(), v);
                        // Only the doctor number is saved to preferences, so getDoctorPhone offers
                        // it again later. The patient number is never stored.
                        cacheDoctorNumber(doctorMobile);
                    }
                }
            }
        });
    }

    /**
     * Returns true when the doctor number must block the call. If the row is still being edited,
     * it runs the confirm click, which shows its own toast when the number is rejected. Otherwise
     * it checks the label's text directly.
     */
    private boolean doctorPhoneInvalid() {
        if (confirm.equals(doctorPhoneEditButton.getText())) {
            isNumberValid = true;
            doctorPhoneEditButton.performClick();
            if (!isNumberValid) {
                return true;
            }
        } else {
            String doctorMobile = doctorPhone.getText().toString();
            if (!isValidMobile(doctorMobile)) {
                ToastWrapper.showText(getContext().getString(R.string.followup_anonymous_call_invalid_phone),
                        Toast.LENGTH_SHORT, Gravity.CENTER);
                return true;
            }
        }
        return false;
    }

    /**
     * Same as doctorPhoneInvalid, but for the patient row, and it stores nothing.
     */
    private boolean patientPhoneInvalid() {
        if (confirm.equals(patientPhoneEditButton.getText())) {
            isNumberValid = true;
            patientPhoneEditButton.performClick();
            if (!isNumberValid) {
                return true;
            }
        } else {
            String patientMobile = patientPhone.getText().toString();
            if (!isValidMobile(patientMobile)) {
                ToastWrapper.showText(getContext().getString(R.string.followup_anonymous_call_invalid_phone),
                        Toast.LENGTH_SHORT, Gravity.CENTER);
                return true;
            }
        }
        return false;
    }

    /**
     * Checks only that the text is not blank and is 11 to 16 characters long, without looking at
     * which characters they are. For example, "12345678901" has 11 characters and passes, while a
     * 10-character number fails.
     */
    private boolean isValidMobile(String doctorMobile) {
        return StringUtils.isNotBlank(doctorMobile) && doctorMobile.length() >= 11 && doctorMobile.length() <= 16;
    }

    private void cacheDoctorNumber(String doctorMobile) {
        MySharedPreferences.setFollowupAnonymousCallDoctorMobile(doctorMobile);
    }

    /**
     * A blank patient name leaves the label with whatever text the layout gave it. The mobile
     * number is set as given.
     */
    private void initData(PatientContact contact) {
        String contactPatientName = contact.getPatientName();
        if (StringUtils.isNotBlank(contactPatientName)) {
            patientName.setText(contactPatientName);
        }
        patientPhone.setText(contact.getMobile());
        doctorPhone.setText(getDoctorPhone());
        modify = getContext().getString(R.string.followup_anonymous_call_phone_modify);
        confirm = getContext().getString(R.string.followup_anonymous_call_phone_confirm);
        initAnimations();
        startAllAnimation();
    }

    /**
     * Order of choice: the fixed number when nobody is logged in, otherwise the number cached from
     * an earlier confirm, otherwise the account's own mobile.
     */
    private String getDoctorPhone() {
        String doctorMobile;
        // Fixed number shown when no user is logged in
        if (!UserSystemUtil.hasUserLogin()) {
            doctorMobile = "13800000000";
        } else {
            doctorMobile = MySharedPreferences.getFollowupAnonymousCallDoctorMobile();
            if (StringUtils.isBlank(doctorMobile)) {
                doctorMobile = UserSystemUtil.getMobile();
            }
        }
        return doctorMobile;
    }

    /**
     * Starts the frame animations, then waits one full cycle of the bottom arrow's frames before
     * starting the fade and the two arrow scales. When the doctor arrow scale ends, its listener
     * calls this method again, which keeps the loop running.
     */
    private void startAllAnimation() {
        startDrawableAnimation();
        mAnimationHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                hintText.startAnimation(hintAlphaAnimation);
                patientArrow.startAnimation(patientArrowAnimation);
                doctorArrow.startAnimation(doctorArrowAnimation);
            }
        }, getTotalDuration((AnimationDrawable) arrowBottom.getDrawable()));
    }

    private void initAnimations() {
        phoneRotateImage.setImageResource(R.drawable.followup_anonymous_call_phone_rotate);
        arrowTop.setImageResource(R.drawable.followup_anonymous_call_arrow_top);
        arrowBottom.setImageResource(R.drawable.followup_anonymous_call_arrow_bottom);

        // Stretches the patient arrow to four times its height over 2000 ms, with the pivot at its
        // top edge so it grows downward. Its width stays the same, and it snaps back at the end.
        patientArrowAnimation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 4.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        patientArrowAnimation.setDuration(2000);
        patientArrowAnimation.setFillAfter(false);

        // Same stretch, but pivoted at the bottom edge, so the doctor arrow grows upward.
        doctorArrowAnimation = new ScaleAnimation(1.0f, 1.0f, 1.0f, 4.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        doctorArrowAnimation.setDuration(2000);
        doctorArrowAnimation.setFillAfter(false);

        hintAlphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        hintAlphaAnimation.setDuration(2000);
        hintAlphaAnimation.setFillAfter(false);

        // Created once and reused, so each restart reattaches the same listener rather than making
        // a new one.
        if (animationListener == null) {
            animationListener = new FollowupCallAnimationListener();
        }
        // Only the doctor arrow drives the loop. The hint fade and patient arrow share its 2000 ms
        // length, so they finish together.
        doctorArrowAnimation.setAnimationListener(animationListener);
    }

    /**
     * Each drawable is hidden first because AnimationDrawable.start does nothing while the
     * animation is already running. Stopping it lets each loop start the frames again.
     */
    private void startDrawableAnimation() {
        phoneRotateImage.getDrawable().setVisible(false, true);
        arrowTop.getDrawable().setVisible(false, true);
        arrowBottom.getDrawable().setVisible(false, true);

        ((AnimationDrawable) phoneRotateImage.getDrawable()).start();
        ((AnimationDrawable) arrowTop.getDrawable()).start();
        ((AnimationDrawable) arrowBottom.getDrawable()).start();
    }

    /**
     * Adds the length of every frame. For example, three frames of 100 ms give 300 ms, and a
     * drawable with no frames gives 0, so the tween animations start at once.
     */
    public int getTotalDuration(AnimationDrawable drawable) {
        int iDuration = 0;
        for (int i = 0; i < drawable.getNumberOfFrames(); i++) {
            iDuration += drawable.getDuration(i);
        }
        return iDuration;
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated layout to this view, so the later
        // findViewById calls without container find the same children.
        final View container = inflater.inflate(R.layout.followup_anonymous_call_details, this);
        patientName = (TextView) container.findViewById(R.id.followup_anonymous_call_patient_name);
        patientPhone = (TextView) container.findViewById(R.id.followup_anonymous_call_patient_phone);
        patientPhoneEditButton = (TextView) container.findViewById(R.id.followup_anonymous_call_patient_phone_edit_button);
        patientPhoneEditText = (EditText) container.findViewById(R.id.followup_anonymous_call_patient_phone_edit);
        // Saves the normal text colours, so a red error colour can be cleared later.
        patientPhoneEditTextColors = patientPhoneEditText.getTextColors();

        doctorPhone = (TextView) container.findViewById(R.id.followup_anonymous_call_doctor_phone);
        doctorPhoneEditButton = (TextView) container.findViewById(R.id.followup_anonymous_call_doctor_phone_edit_button);
        doctorPhoneEditText = (EditText) container.findViewById(R.id.followup_anonymous_call_doctor_phone_edit);
        doctorPhoneEditTextColors = doctorPhoneEditText.getTextColors();

        callButton = (Button) container.findViewById(R.id.followup_anonymous_phone_call_button);

        phoneRotateImage = (ImageView) findViewById(R.id.followup_anonymous_call_phone_animation);
        arrowTop = (ImageView) findViewById(R.id.followup_anonymous_call_arrow_top);
        arrowBottom = (ImageView) findViewById(R.id.followup_anonymous_call_arrow_bottom);
        patientArrow = (ImageView) findViewById(R.id.followup_anonymous_call_arrow_patient);
        doctorArrow = (ImageView) findViewById(R.id.followup_anonymous_call_arrow_doctor);
        hintText = (TextView) findViewById(R.id.followup_anonymous_call_hint);

        // Widens each edit button's touch area by 48 pixels on every side.
        expandViewTouchDelegate(patientPhoneEditButton, 48, 48, 48, 48);
        expandViewTouchDelegate(doctorPhoneEditButton, 48, 48, 48, 48);
    }

    /**
     * The work is posted to the parent so it runs after layout, when the hit rect holds real
     * bounds. A parent keeps only one TouchDelegate, so if both buttons share a parent, the later
     * post replaces the earlier delegate.
     */
    private void expandViewTouchDelegate(final View view, final int top, final int bottom, final int left,
            final int right) {
        ((View) view.getParent()).post(new Runnable() {

            @Override
            public void run() {
                Rect bounds = new Rect();
                view.setEnabled(true);
                // Fills bounds with the view's hit rectangle in its parent's coordinates, which is
                // the frame the delegate expects.
                view.getHitRect(bounds);

                bounds.top -= top;
                bounds.bottom += bottom;
                bounds.left -= left;
                bounds.right += right;

                TouchDelegate touchDelegate = new TouchDelegate(bounds, view);

                if (View.class.isInstance(view.getParent())) {
                    ((View) view.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });
    }

    /**
     * Uses only the end callback, to start the next round of the animation loop.
     */
    private class FollowupCallAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            startAllAnimation();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Returns true only when the server replies with a valid body whose result field is true.
     */
    private class FollowupAnonymousCallTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            String response = HttpServese.followupHideNumberCall(patientPhoneText, doctorPhoneText, patientId);
            // A reply that BaseJsonResult.isValid rejects counts as failure without being parsed.
            if (!BaseJsonResult.isValid(response)) {
                return false;
            }

            BaseJsonResult result = JSON.parseObject(response, BaseJsonResult.class);
            return result.result;
        }

        @Override
        protected void onPreExecute() {
            // Reads both labels on the UI thread, so the background request works on fixed copies
            // of the numbers.
            patientPhoneText = patientPhone.getText().toString();
            doctorPhoneText = doctorPhone.getText().toString();
            if (listener != null) {
                // The host hears onCallSuccess as soon as the request is sent, before any reply. A
                // later false result then adds onCallFailed.
                listener.onCallSuccess();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // onCallFailed fires only when the result is false. A true result adds no second
            // callback.
            if (listener != null && !result) {
                listener.onCallFailed();
            }
        }
    }

    /**
     * The listener may be null, and both callbacks check for that before use.
     */
    public void setAnonymousCallListener(OnAnonymousCallListener listener) {
        this.listener = listener;
    }

    /**
     * onCallSuccess reports that the call request was sent, and onCallFailed reports that the
     * server refused it or returned an invalid reply.
     */
    public interface OnAnonymousCallListener {
        public void onCallSuccess();

        public void onCallFailed();
    }
}
