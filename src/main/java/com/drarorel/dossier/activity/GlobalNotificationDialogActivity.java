/*
 * Shows a non-cancelable alert over a layout with no title bar, built from the intent's CONTENT,
 * IS_SUCCESS and RESOURCE_TYPE extras, and finishes once the button is tapped. initData reads the
 * extras, with defaults of true and 0, and getContent and getAlertTitle choose the message and the
 * title from them.
 */
package com.drarorel.dossier.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Window;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class GlobalNotificationDialogActivity extends BaseActivity {
    /**
     * Intent extra keys; when absent, IS_SUCCESS defaults to true and RESOURCE_TYPE to 0.
     */
    public static final String CONTENT = "CONTENT";

    public static final String IS_SUCCESS = "IS_SUCCESS";

    public static final String RESOURCE_TYPE = "RESOURCE_TYPE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.hyaline_activity_view);
        initData();
    }

    private void initData() {
        String content = getIntent().getStringExtra(CONTENT);
        boolean isSuccess = getIntent().getBooleanExtra(IS_SUCCESS, true);
        int resourceType = getIntent().getIntExtra(RESOURCE_TYPE, 0);
        displayAlert(content, isSuccess, resourceType);
    }

    private void displayAlert(String content, boolean isSuccess, int resourceType) {
        String actionContent = getContent(isSuccess, resourceType, content);
        AlertDialog.Builder builder = new AlertDialog.Builder(GlobalNotificationDialogActivity.this);
        // Not cancelable, so the button is the only way to close both the dialog and the activity.
        builder.setTitle(getAlertTitle(isSuccess, resourceType))
                .setMessage(actionContent)
                .setCancelable(false)
                .setPositiveButton(R.string.known, (dialog, id) -> {
                    dialog.cancel();
                    finish();
                    SensorsDataAutoTrackHelper.trackDialog(dialog, id);
                });
        builder.show();
    }

    /**
     * Message for the resource type: 1 is a follow-up solution, 2 is patient education.
     */
    private String getContent(boolean isSuccess, int resourceType, String content) {
        // For types 1 and 2, success shows a fixed string and failure shows the caller's content;
        // any other type gives an empty message, so type 0 shows nothing even when content is set.
        String actionContent = "";
        switch (resourceType) {
            case 2:
                actionContent = isSuccess ? getString(R.string.followup_patient_education_apply_success_cotent) : content;
                break;
            case 1:
                actionContent = isSuccess ? getString(R.string.followup_solution_apply_success_content) : content;
                break;
            default:
                break;
        }
        return actionContent;
    }

    /**
     * Title resource for the resource type: 1 is a follow-up solution, 2 is patient education.
     */
    private int getAlertTitle(boolean isSuccess, int resourceType) {
        // Any type other than 1 or 2 returns 0.
        int titleId = 0;
        switch (resourceType) {
            case 2:
                titleId = isSuccess ? R.string.followup_patient_education_apply_success_title : R.string.followup_patient_education_apply_failed_title;
                break;
            case 1:
                titleId = isSuccess ? R.string.followup_solution_apply_success_title : R.string.followup_solution_apply_failed_title;
                break;
            default:
                break;
        }
        return titleId;
    }
}
