package com.drarorel.dossier.medicalrecord.usercenter.more;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.activity.IndexPdActivity;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.medicalrecord.usercenter.shareprefer.AppUseStateShareService;

/**
 * Account safety: the state of the app's lock password, and the way to the page that sets,
 * changes or turns it off ({@link IndexPdActivity}).
 */
public class AccountsSafetyActivity extends BaseActivity {

    private TextView passwordRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        passwordRow = MoreActivity.row(root, "");
        passwordRow.setOnClickListener(v -> {
            startActivity(new Intent(this, IndexPdActivity.class));
            TransitionUtility.RightPushInTrans(this);
        });
        setContentView(root);
    }

    @Override
    public void onResume() {
        super.onResume();
        boolean protectedByPassword = AppUseStateShareService.getInstance().isOpenMyPD();
        passwordRow.setText("安全密码  "
                + getString(protectedByPassword ? R.string.setting_protected : R.string.setting_unprotect));
    }

    @Override
    public void finish() {
        super.finish();
        TransitionUtility.LeftPushInTrans(this);
    }
}
