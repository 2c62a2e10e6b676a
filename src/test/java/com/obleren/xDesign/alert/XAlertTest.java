package com.obleren.xDesign.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obleren.xDesign.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class XAlertTest {

    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @Test
    public void menuRowReportsItsIndexAndCloses() {
        int[] chosen = {-1};
        XAlert alert = new XAlert(activity)
                .setItems(new ArrayList<>(Arrays.asList("Camera", "Album")), index -> chosen[0] = index)
                .show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.action_layout).getVisibility());

        RecyclerView list = dialog.findViewById(R.id.menu_list);
        list.measure(0, 0);
        list.layout(0, 0, 800, 800);
        TextView second = (TextView) list.getChildAt(1);
        assertEquals("Album", second.getText().toString());
        second.performClick();

        assertEquals(1, chosen[0]);
        assertFalse(alert.isShowing());
    }

    @Test
    public void requiredInputEnablesTheRightButtonAndHandsOnTheText() {
        String[] typed = {null};
        XAlert alert = new XAlert(activity);
        alert.setInputStyle("Note", "", true, new XAlertCallback() {
            @Override
            public void onLeftButtonClick() {
            }

            @Override
            public void onRightButtonClick(String... params) {
                typed[0] = params[0];
            }
        });
        alert.show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View right = dialog.findViewById(R.id.alert_right_button);
        assertFalse(right.isEnabled());
        ((EditText) dialog.findViewById(R.id.et_alert_input)).setText("fever");
        assertTrue(right.isEnabled());
        right.performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("fever", typed[0]);
        assertFalse(alert.isShowing());
    }
}
