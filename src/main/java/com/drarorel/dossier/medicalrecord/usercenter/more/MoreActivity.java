package com.drarorel.dossier.medicalrecord.usercenter.more;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.activity.main.PrivacyPolicyActivity;
import com.drarorel.dossier.medicalrecord.common.ToastWrapper;
import com.drarorel.dossier.util.AppUrls;
import com.obleren.base.utils.PackageUtil;

/**
 * The about page of the settings: the app's name and version, the privacy policy and user
 * agreement (opened in the about-us mode of {@link PrivacyPolicyActivity}) and a link to rate the
 * app in the installed app store.
 */
public class MoreActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView version = row(root, PackageUtil.getAppName(this) + " " + PackageUtil.getAppVersion(this));
        version.setGravity(Gravity.CENTER);
        row(root, "隐私政策").setOnClickListener(v ->
                PrivacyPolicyActivity.start(this, AppUrls.PRIVACYPOLICY_URL, PrivacyPolicyActivity.PRIVACY_TYPE));
        row(root, "用户协议").setOnClickListener(v ->
                PrivacyPolicyActivity.start(this, AppUrls.USERAGREEMENT_URL, PrivacyPolicyActivity.PRIVACY_TYPE));
        row(root, "给我们评分").setOnClickListener(v -> {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException e) {
                ToastWrapper.showText("没有找到应用市场");
            }
        });
        setContentView(root);
    }

    static TextView row(LinearLayout root, String text) {
        TextView view = new TextView(root.getContext());
        int pad = (int) (16 * root.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setTextSize(16);
        view.setText(text);
        root.addView(view);
        return view;
    }

    @Override
    public void finish() {
        super.finish();
        TransitionUtility.LeftPushInTrans(this);
    }
}
