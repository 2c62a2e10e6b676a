/*
 * Shows a static introduction screen titled with the function-introduction string. The only action
 * is the top bar's left button, which closes the screen; the right button does nothing.
 */
package com.welveza.medchart.patientinfo;

import android.os.Bundle;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarorel.dossier.R;
import com.drarorel.dossier.common.BaseActivity;
import com.drarorel.dossier.views.TopBarView;

public class OcrInroductionActivity extends BaseActivity {

    @BindView(R.id.top_bar)
    TopBarView topBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ocr_inroduction);
        // Binding has to follow setContentView, because the bound view ids must already be in the
        // inflated layout when topBar is looked up.
        ButterKnife.bind(this);

        topBar.setTitle(getString(R.string.function_introduction));
        topBar.setOnTopBarClickListener(new TopBarView.TopBarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {

            }
        });
    }
}
