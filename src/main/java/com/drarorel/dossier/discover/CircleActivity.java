/*
 * Shows a discussion circle page in its own screen. go() starts this activity with a target URL,
 * and onCreate adds a DiscussionCircleWebViewFragment for that URL with back=goBack appended. Key
 * presses and activity results are passed on to that fragment. When the activity is recreated from
 * saved state, the fragment the manager restored is found by its class-name tag and reused, so no
 * second one is added.
 */
package com.drarorel.dossier.discover;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentTransaction;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;

public class CircleActivity extends BaseActivity {
    public static final String KEY_TARGET_URL = "KEY_TARGET_URL";

    private DiscussionCircleWebViewFragment discussionCircleFragment;

    public static void go(Context context, String targetUrl) {
        final Intent intent = new Intent(context, CircleActivity.class);
        intent.putExtra(KEY_TARGET_URL, targetUrl);
        // With CLEAR_TOP, if this activity is already in the task, the activities above it are
        // cleared instead of a new copy being stacked on top of them.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle);

        String targetUrl = getIntent().getStringExtra(KEY_TARGET_URL);
        if (savedInstanceState != null) {
            discussionCircleFragment = (DiscussionCircleWebViewFragment) getSupportFragmentManager().findFragmentByTag(DiscussionCircleWebViewFragment.class.getName());
            if (discussionCircleFragment != null) {
                return;
            }
        }
        discussionCircleFragment = DiscussionCircleWebViewFragment.newInstance(getFinalUrl(targetUrl));

        FragmentTransaction transactionAddFragment = this.getSupportFragmentManager().beginTransaction();
        // The tag is the class name, which is the same key onCreate uses to look the fragment up
        // after recreation.
        transactionAddFragment.add(R.id.fragment_circle, discussionCircleFragment, discussionCircleFragment.getClass().getName());
        transactionAddFragment.commitAllowingStateLoss();
    }

    private String getFinalUrl(String targetUrl) {
        StringBuilder finalUrl = new StringBuilder(targetUrl);

        // The separator is chosen so the parameter joins any existing query: "/circle" becomes
        // "/circle?back=goBack", and "/circle?id=1" becomes "/circle?id=1&back=goBack".
        if (targetUrl.contains("?")) {
            finalUrl.append("&");
        } else {
            finalUrl.append("?");
        }

        finalUrl.append("back=goBack");

        return finalUrl.toString();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (discussionCircleFragment == null) {
            super.onKeyDown(keyCode, event);
        }

        // The fragment decides how each key is handled, and its answer becomes this activity's
        // return value.
        return discussionCircleFragment.onKeyDown(keyCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are passed on to the fragment after the activity's own handling.
        discussionCircleFragment.onActivityResult(requestCode, resultCode, data);
    }
}
