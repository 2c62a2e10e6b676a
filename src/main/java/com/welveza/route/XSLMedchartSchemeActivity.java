/*
 * Receives a URI, sends users who are not logged in to the access control screen, and otherwise
 * routes the URI before closing itself.
 */
package com.welveza.route;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.drarorel.dossier.activity.AccessControlActivity;
import com.drarorel.dossier.medicalrecord.activity.ExtraWorkInitHelper;
import com.drarorel.usercenter.UserSystem;
import com.obleren.xDesign.scheme.XSLScheme;
import com.pribelio.notification.service.NotificationServiceUtils;

public class XSLMedchartSchemeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ExtraWorkInitHelper(this).checkInit();
        if (!UserSystem.hasUserLogin(this)) {
            startActivity(new Intent(this, AccessControlActivity.class));
            // Nothing is dispatched on this path.
            finish();
        } else {
            Uri uri = getIntent().getData();
            if ("xmc".equalsIgnoreCase(uri.getQueryParameter("from"))) {
                SchemeUtils.dispatchToMainTab(this, uri);
                // Marking the notification read is best effort: a missing or non-numeric id throws
                // NumberFormatException, which is swallowed, and the subscription ignores both the
                // result and any error.
                try {
                    NotificationServiceUtils.readNotification(this,
                            Long.parseLong(uri.getQueryParameter("messageTagId")),
                            Long.parseLong(uri.getQueryParameter("messageId")))
                            .subscribe(msgResponse -> {

                                    },
                                    throwable -> {

                                    });
                } catch (Exception e) {
                }
            } else {
                XSLScheme.dispatch(this, uri);
            }
            // The one-second delay keeps this activity alive briefly after dispatching; Handler()
            // binds to the main looper because onCreate runs on it.
            new Handler().postDelayed(() -> finish(), 1000);
        }
    }

    /**
     * Left empty so back presses do nothing during that delay.
     */
    @Override
    public void onBackPressed() {
    }
}
