package com.drarorel.dossier.medicalrecord.usercenter.more;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;

/**
 * Picks the quality pictures are kept in: high definition or standard. The choice is stored as
 * {@link AppUseStateShareService#setSaveHDImg(boolean)}, which the settings page shows.
 */
public class SetImgQualityActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RadioGroup group = new RadioGroup(this);
        RadioButton hd = new RadioButton(this);
        hd.setId(1);
        hd.setText(R.string.setting_saveHDImg_true);
        RadioButton standard = new RadioButton(this);
        standard.setId(2);
        standard.setText(R.string.setting_saveHDImg_false);
        group.addView(hd);
        group.addView(standard);
        group.check(AppUseStateShareService.getInstance().getSaveHDImg() ? 1 : 2);
        group.setOnCheckedChangeListener((g, checkedId) ->
                AppUseStateShareService.getInstance().setSaveHDImg(checkedId == 1));
        setContentView(group);
    }

    @Override
    public void finish() {
        super.finish();
        TransitionUtility.LeftPushInTrans(this);
    }
}
