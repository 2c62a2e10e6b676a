/*
 * Handles the confirm dialog for deleting the patient on the settings screen. OK starts a delete
 * task for the activity's patient and, once the request finishes, opens the patient list tab and
 * closes the screen. Cancel does nothing.
 */
package com.drarorel.dossier.followup;

import com.drarorel.dossier.model.CommonDialogCallback;
import com.welveza.utils.statistics.MedChartDataAnalyzerHelper;

/**
 * 随访管理中的患者删除回调类
 *
 */
class FollowupPatientDeleteCallback implements CommonDialogCallback {
    final FollowupPatientSetActivity activity;

    FollowupPatientDeleteCallback(FollowupPatientSetActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOKButtonClick() {
        FollowupDeletePatientTask task = new FollowupDeletePatientTask(activity, activity.getPatientId());
        task.execute();
        task.setRequestFinishListener(() -> {
            activity.goToFollowupPatientList();
            activity.finish();
        });

        // Runs as soon as OK is pressed, before the delete request has finished.
        MedChartDataAnalyzerHelper.trackDeletePatient(activity.patient, "患者详情页");
    }

    @Override
    public void onCancelButtonClick() {

    }

}
