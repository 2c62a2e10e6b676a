package com.obleren.xDesign.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obleren.xDesign.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpgradeDialogTest {

    @Test
    public void forcedUpgradeShowsProgressThenInstall() {
        List<String> calls = new ArrayList<>();
        UpgradeDialog dialog = new UpgradeDialog(Robolectric.setupActivity(Activity.class), "New version", "2.0",
                "Fixes", true, new UpgradeDialog.UpgradeDialogCallback() {
            public void upgrade() { calls.add("upgrade"); }
            public void nextTime() { calls.add("next"); }
            public void close() { calls.add("close"); }
            public void complete() { calls.add("complete"); }
        });
        dialog.show();
        assertEquals(View.GONE, dialog.findViewById(R.id.button_next).getVisibility());

        dialog.findViewById(R.id.button_upgrade).performClick();
        dialog.setProgress(512, 1024);
        assertEquals(50, ((ProgressBar) dialog.findViewById(R.id.progress_bar)).getProgress());
        assertEquals("50%", ((TextView) dialog.findViewById(R.id.tv_progress)).getText().toString());

        dialog.setProgress(100);
        dialog.findViewById(R.id.button_complete).performClick();
        assertEquals(List.of("upgrade", "complete"), calls);
        // a forced upgrade never lets the user leave
        assertTrue(dialog.isShowing());
    }
}
