/*
 * Shows an add-friends screen with a titled back bar and one row that opens
 * SelectMobilShareActivity.
 */
package com.drarorel.dossier.activity.friends;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class AddFriendsActivity extends BaseActivity {
    private Context context;
    private LinearLayout backView;
    private RelativeLayout addFriendFromUsers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addfriend);
        context = this;
        initView();
        setListener();
    }

    /**
     * Views are looked up in the addfriend layout, so setContentView must run before initView, as
     * onCreate orders it.
     */
    private void initTitleBar() {
        backView = (LinearLayout) findViewById(R.id.back_title_back);
        TextView title = (TextView) findViewById(R.id.back_title_title);
        title.setText(R.string.add_friends);
    }

    private void initView() {
        initTitleBar();
        addFriendFromUsers = (RelativeLayout) findViewById(R.id.rl_02);
    }

    private void setListener() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only finishes the screen; no result is set.
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        addFriendFromUsers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started with startActivity, so no result comes back here; the "gettype" extra is
                // set to "xsl" for the next screen.
                Intent intent = new Intent(context, SelectMobilShareActivity.class);
                intent.putExtra("gettype", "xsl");
                startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }
}
