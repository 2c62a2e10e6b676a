/*
 * Reports the outcome of a medical-record share. QQ outcomes also show a toast, and success and
 * error are sent to MedChartDataAnalyzerHelper.trackShareOut with the record uid and a channel
 * label. A cancel only shows the QQ toast, and start does nothing.
 */
package com.welveza.utils.share;

import com.drarorel.dossier.R;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.welveza.utils.statistics.MedChartDataAnalyzerHelper;

public class ShareListener implements UMShareListener {

    /**
     * Passed unchanged to every tracking call; it stays null when the no-argument constructor is
     * used.
     */
    private String medicalRecordUid;

    public ShareListener() {
    }

    public ShareListener(String medicalRecordUid) {
        this.medicalRecordUid = medicalRecordUid;
    }

    @Override
    public void onResult(SHARE_MEDIA platform) {
        if (SHARE_MEDIA.QQ.equals(platform)) {
            ToastWrapper.showText(R.string.recordshare_success);
        }

        String shareChannel;
        // Any platform other than the two WeChat targets, including QQ itself, is recorded with
        // the QQ label.
        if (SHARE_MEDIA.WEIXIN.equals(platform)) {
            shareChannel = "微信好友";
        } else if (SHARE_MEDIA.WEIXIN_CIRCLE.equals(platform)) {
            shareChannel = "朋友圈";
        } else {
            shareChannel = "QQ";
        }
        MedChartDataAnalyzerHelper.trackShareOut(medicalRecordUid, shareChannel,
                "succeeded", "");

    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
        if (SHARE_MEDIA.QQ.equals(platform)) {
            ToastWrapper.showText(R.string.recordshare_failure);
        }

        String shareChannel;
        if (SHARE_MEDIA.WEIXIN.equals(platform)) {
            shareChannel = "微信好友";
        } else if (SHARE_MEDIA.WEIXIN_CIRCLE.equals(platform)) {
            shareChannel = "朋友圈";
        } else {
            shareChannel = "QQ";
        }
        // The throwable's message becomes the failure detail, where a success sends an empty
        // string instead.
        MedChartDataAnalyzerHelper.trackShareOut(medicalRecordUid, shareChannel,
                "failed", t.getMessage());
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        // A cancel produces no tracking event, only the QQ toast.
        if (SHARE_MEDIA.QQ.equals(platform)) {
            ToastWrapper.showText(R.string.recordshare_cancle);
        }
    }

    @Override
    public void onStart(SHARE_MEDIA platform) {
    }
}
