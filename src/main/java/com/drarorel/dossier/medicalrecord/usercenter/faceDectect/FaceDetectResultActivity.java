/*
 * Shows the result of a face verification as an icon, a headline, a reason text and one action
 * button, and reports the outcome to the activity that launched it for a result. If verification
 * failed, the button restarts the cloud face check through TCFaceDetectServerUtils. The check's
 * callbacks update isFaceSuccess and faceFailReason, and refreshView redraws the same screen
 * without starting a new activity. After a success the button finishes with RESULT_OK.
 */
package com.drarorel.dossier.medicalrecord.usercenter.faceDectect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.usercenter.faceDectect.util.TCFaceDetectServerUtils;

/**
 * @Title: project
 *         com.drarorel.dossier.medicalrecord.usercenter.faceDectect
 * @Description: 人脸验证结果页面
 */
public class FaceDetectResultActivity extends BaseActivity {
    /**
     * Intent extra keys. The scene and target-page keys are plain literals in start and onCreate,
     * so both places must use the same spelling.
     */
    public static String FACE_DETECT_SUCCESS = "FACE_DETECT_SUCCESS";
    public static String FACE_FAIL_REASON = "FACE_FAIL_REASON";

    /**
     * Request code used by start. FaceDetectVerActivity's onActivityResult does not check it; it
     * reacts only to the result code.
     */
    public static int REQUEST_CODE_FACE_DETECT = 2001;
    private TextView resultTxt;
    private TextView resultTips;
    private ImageView resultImg;
    private Button faceFinishAction;
    boolean isFaceSuccess = false;
    String faceFailReason;
    /**
     * Scene value passed through to TCFaceDetectServerUtils on a retry. It falls back to 1 when
     * the intent has no scene extra.
     */
    private int faceScene = 1;
    private ImageView titleCancel;
    private String targetPage;

    /**
     * Opens this screen for a result. The caller receives RESULT_OK or RESULT_CANCELED, depending
     * on which control the user uses to leave.
     */
    public static void start(Activity context, int faceScene, boolean isFaceSuccess,
            String faceFailReason, String targetPage) {
        Intent it = new Intent(context, FaceDetectResultActivity.class);
        it.putExtra(FACE_DETECT_SUCCESS, isFaceSuccess);
        it.putExtra(FACE_FAIL_REASON, faceFailReason);
        it.putExtra("KEY_FACE_SCENE", faceScene);
        it.putExtra("KEY_TARGET_PAGE", targetPage);
        context.startActivityForResult(it, REQUEST_CODE_FACE_DETECT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_detect_result);
        // An intent with no success extra is treated as a failure.
        isFaceSuccess = getIntent().getBooleanExtra(FACE_DETECT_SUCCESS, false);
        faceFailReason = getIntent().getStringExtra(FACE_FAIL_REASON);
        targetPage = getIntent().getStringExtra("KEY_TARGET_PAGE");
        faceScene = getIntent().getIntExtra("KEY_FACE_SCENE", 1);
        initView();
        // The views must be bound by initView before refreshView runs, because refreshView writes
        // to all four of them.
        refreshView();
    }

    private void initView() {
        titleCancel = findViewById(R.id.project_face_title_cancel);
        resultTxt = findViewById(R.id.project_face_result_txt);
        resultTips = findViewById(R.id.project_face_result_tips);
        resultImg = findViewById(R.id.project_face_result_img);
        faceFinishAction = findViewById(R.id.project_face_finish_action);
        titleCancel.setOnClickListener(v -> {
            // The title-bar close button still reports success if verification passed, so closing
            // after a successful retry is not counted as a cancel.
            setResult(isFaceSuccess ? RESULT_OK : RESULT_CANCELED);
            finish();
        });
        faceFinishAction.setOnClickListener(v -> {
            if (isFaceSuccess) {
                setResult(RESULT_OK);
                finish();
            } else {
                // On failure the same button becomes "retry". The callback only changes fields and
                // redraws, so the user stays on this screen whatever the outcome.
                TCFaceDetectServerUtils.openCloudFaceService("人脸识别结果页", this, faceScene,
                        targetPage,
                        new TCFaceDetectServerUtils.FaceDetectCallback() {
                            @Override
                            public void onSuccess() {
                                isFaceSuccess = true;
                                refreshView();
                            }

                            @Override
                            public void onFailed(String faceFailReason) {
                                isFaceSuccess = false;
                                // The qualified this is needed here, because the callback
                                // parameter has the same name as the field.
                                FaceDetectResultActivity.this.faceFailReason = faceFailReason;
                                refreshView();
                            }
                        });
            }
        });
    }

    final void refreshView() {
        // On success the tip text is cleared and hidden. On failure it shows the latest reason,
        // which may be null if none was supplied.
        resultTips.setText(isFaceSuccess ? "" : faceFailReason);
        resultTips.setVisibility(isFaceSuccess ? View.GONE : View.VISIBLE);
        resultTxt.setText(
                isFaceSuccess ? R.string.project_face_detect_success : R.string.project_face_detect_failed);
        resultImg.setImageResource(
                isFaceSuccess ? R.drawable.icon_face_detect_success : R.drawable.icon_face_detect_failed);
        // The button label matches its click behaviour: finish when verification passed, retry
        // when it failed.
        faceFinishAction.setText(
                isFaceSuccess ? R.string.project_face_detect_finish : R.string.project_face_detect_retry);
    }

    @Override
    public void onBackPressed() {
        // This keeps the default back behaviour. Unless setResult was called earlier, the launcher
        // receives Android's default result code, RESULT_CANCELED.
        super.onBackPressed();
    }
}
