/*
 * Links the storage-permission result to the follow-up screen: a grant starts saveCodeToPhone,
 * while a denial does nothing, so no save dialog opens and no message is shown.
 */
package com.drarorel.dossier.followup;

import com.obleren.xDesign.permission.XPermissionUtils;

class StoragePermissionCallback implements XPermissionUtils.XPermissionCallback {
    final AddFollowUpPatientActivity activity;

    StoragePermissionCallback(AddFollowUpPatientActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGranted() {
        activity.saveCodeToPhone();
    }

    @Override
    public void onDenied() {

    }
}
