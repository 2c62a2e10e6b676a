/*
 * Shows a static blood glucose page with a back arrow that closes it and a text link that opens
 * AppUrls.BLOOD_GLUCOSE in a web page hosted by BannerContentActivity. The web page is built
 * without a session key, share button, menu or close button, and shows a progress bar.
 */
package com.drarorel.dossier.followup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.util.AppUrls;
import com.drarorel.dossier.webview.BannerContentActivity;
import com.drarorel.dossier.webview.XSLWebViewActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

/**
 * 血糖控制
 *
 */
public class FollowupBloodGlucoseActivity extends BaseActivity{

    private TextView understandBloodGlucose;
    private ImageView back;

    /**
     * Stores sourcePage under "source_page" in the intent; onCreate here does not read it.
     */
    public static void go(Context context, String sourcePage){
        Intent intent = new Intent(context, FollowupBloodGlucoseActivity.class);
        intent.putExtra("source_page", sourcePage);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because the view lookups there return null
        // without it.
        setContentView(R.layout.activity_blood_glucose);
        initView();
        initListener();
    }

    private void initListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        understandBloodGlucose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Titled with the understand_blood_sugar string; the builder flags keep the web
                // page free of session key, share, menu and close controls while showing its
                // progress bar.
                XSLWebViewActivity.go(FollowupBloodGlucoseActivity.this, BannerContentActivity.class, new XSLWebViewActivity.Builder()
                        .setURL(AppUrls.BLOOD_GLUCOSE).setTitle(getString(R.string.understand_blood_sugar)).shouldAddSessionKey(false)
                        .shouldShowShareButton(false).shouldShowMenu(false).shouldShowCloseButton(false).shouldShowProgressBar(true).build());
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    /**
     * Fills the shared back-title bar with the blood_sugar title and picks up the back image and
     * the link text.
     */
    private void initView() {
        TextView titleTxt = (TextView) findViewById(R.id.back_title_title);
        back = (ImageView) findViewById(R.id.back_title_left_img);
        titleTxt.setText(getString(R.string.blood_sugar));
        understandBloodGlucose = (TextView) findViewById(R.id.understand_blood_glucose);
    }
}
