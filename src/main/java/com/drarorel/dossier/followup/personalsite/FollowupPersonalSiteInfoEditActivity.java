/*
 * Generic single-text editor for one personal site item. The caller passes a
 * FollowupPersonalSiteInfoItem through go, which also uses that item's request code, so the
 * caller's onActivityResult can tell which item came back. The item's title becomes the screen
 * title and its content pre-fills the edit box. Save returns the typed text under CONTENT with
 * RESULT_OK.
 */
package com.drarorel.dossier.followup.personalsite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class FollowupPersonalSiteInfoEditActivity extends BaseActivity
{
    public static final String EXTRA_PARAM = "EXTRA_PARAM";
    public static final String EXTRA_CONTENT = "CONTENT";
    
    private EditText content;
    private TextView save;

    public static void go(Activity activity, FollowupPersonalSiteInfoItem param) {
        Intent intent = new Intent(activity, FollowupPersonalSiteInfoEditActivity.class);
        intent.putExtra(EXTRA_PARAM, param);
        activity.startActivityForResult(intent, param.getRequestCode());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.followup_personal_site_edit_info);
        initView();
        initValue();
        initListener();
    }

    private void initListener()
    {
        save.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                // The text is returned exactly as typed, even when it is empty.
                intent.putExtra(EXTRA_CONTENT, content.getText().toString());
                setResult(Activity.RESULT_OK, intent);
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Back finishes without setResult, so the caller sees RESULT_CANCELED and no CONTENT
        // extra.
        findViewById(R.id.back_title_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void initView() {
        content = (EditText) findViewById(R.id.content);
        save = (TextView) findViewById(R.id.save);
    }

    private void initValue() {
        // The item is read back as a Parcelable under the same key that go used.
        FollowupPersonalSiteInfoItem info = getIntent().getParcelableExtra(EXTRA_PARAM);
        if(info ==  null) {
            // Without an item, the title and box stay blank, but save still works and returns
            // whatever is typed.
            return ;
        }
        setTextViewText(R.id.back_title_title, info.getTitle());
        setTextViewText(R.id.content, info.getContent());
    }
}
