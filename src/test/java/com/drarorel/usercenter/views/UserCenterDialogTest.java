package com.drarorel.usercenter.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.drarorel.usercenter.UserCenterStandIn;
import com.obleren.xDesign.R;
import com.welveza.minions.wrapper.XslReactNativeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The user centre's dialogs are shown, and their buttons reach the listeners and the login screen. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterDialogTest {

    private static void click(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void commonDialogShowsItsTextsAndCallsTheChainedListenersAndLoginDialogOpensLogin() throws Exception {
        UserCenterStandIn.get();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();

        new UserCenterDialog().showCommonDialog(screen, "Tip", "Give up?", "Give up", "Cancel")
                .setOnCancelButtonClickListener(() -> calls.add("cancel"))
                .setOnOkButtonClickListener(() -> calls.add("ok"));
        Dialog common = ShadowDialog.getLatestDialog();
        assertEquals("Give up", ((TextView) common.findViewById(R.id.alert_left_button)).getText().toString());
        click(R.id.alert_left_button);
        new UserCenterDialog().showCommonDialog(screen, "Tip", "Give up?", "Give up", "Cancel")
                .setOnOkButtonClickListener(() -> calls.add("ok"));
        click(R.id.alert_right_button);
        assertEquals("[cancel, ok]", calls.toString());

        new UserCenterDialog().showWarningDialog(screen, "Wrong code");
        assertEquals("Wrong code", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_desc)).getText().toString());

        new UserCenterDialog().showLoginDialog(screen);
        click(R.id.alert_right_button);
        assertEquals(XslReactNativeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
