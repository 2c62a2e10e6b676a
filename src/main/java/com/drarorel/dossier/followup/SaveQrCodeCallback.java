/*
 * Relays a finished QR image save to AddFollowUpPatientActivity.updateUi, passing true or false;
 * since updateUi posts to the UI thread, these callbacks may arrive from any thread.
 */
package com.drarorel.dossier.followup;

import com.welveza.xslimagelib.util.BaseImageUtil;

class SaveQrCodeCallback implements BaseImageUtil.SaveImgCallBack {
    final AddFollowUpPatientActivity activity;

    SaveQrCodeCallback(AddFollowUpPatientActivity activity) {
        this.activity = activity;
    }

    @Override
    public void success() {
        activity.updateUi(true);
    }

    @Override
    public void fail() {
        activity.updateUi(false);
    }
}
