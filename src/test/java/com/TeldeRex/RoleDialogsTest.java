package com.TeldeRex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.TeldeRex.Authority.UserManageAuthorDialog;
import com.TeldeRex.Authority.UserManageLoginDialog;
import com.TeldeRex.Authority.UserRoleAuthority;
import com.TeldeRex.Util.SSOAccountShare;
import com.TeldeRex.Util.UserInfoSharedPreference;
import com.TeldeRex.VO.UserInfoVO;
import com.drarorel.usercenter.activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The role check that gates the old screens by the stored user's state, and the prompt that explains a state. */
@RunWith(RobolectricTestRunner.class)
public class RoleDialogsTest {

    @Test
    public void onlyALoggedInUserPassesAndEveryOtherStateGetsItsOwnPrompt() throws Exception {
        UserServiceTestSupport.reset(UserInfoSharedPreference.class, "uiu");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> shown = new ArrayList<>();
        UserRoleAuthority role = new UserRoleAuthority() {
            protected void unLoginStateShow(Context c) { shown.add("login"); }
            protected void unActivedStateShow(Context c) { shown.add("activate"); }
            protected void unCompletedStateShow(Context c) { shown.add("complete"); }
            protected void unSettingStateShow(Context c) { shown.add("settings"); }
        };
        assertFalse(role.JudgeUserRole(activity)); // nobody stored
        UserInfoVO user = new UserInfoVO();
        user.setId(4);
        for (int status : new int[]{0, -1, -2, 1}) {
            user.setStatus(status);
            UserInfoSharedPreference.getInstance(activity).saveUserInfo(user);
            assertEquals(status == 1, role.JudgeUserRole(activity));
        }
        assertEquals(List.of("login", "activate", "complete", "settings"), shown);

        UserManageAuthorDialog prompt = new UserManageAuthorDialog(activity);
        prompt.show();
        prompt.setBtnName("Go");
        boolean[] clicked = {false};
        prompt.setBtnOnClickListener(v -> clicked[0] = true);
        button(prompt.getWindow().getDecorView(), "Go").performClick();
        assertTrue(clicked[0]);
    }

    private static Button button(View root, String text) {
        if (root instanceof Button && text.contentEquals(((Button) root).getText())) {
            return (Button) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button b = button(((ViewGroup) root).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    @Test
    public void loginPromptTakesAnSsoUserToQuickLoginAndAnyoneElseToTheLoginScreen() throws Exception {
        UserServiceTestSupport.resetStores();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserManageLoginDialog prompt = new UserManageLoginDialog(activity);
        prompt.show();
        prompt.setUpBtnName("Later");
        prompt.setLoginBtnClickListener(null, null);
        String login = activity.getString(R.string.UserManageLoginDialog_btn_login);
        button(prompt.getWindow().getDecorView(), login).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        UserInfoVO sso = new UserInfoVO();
        sso.setUsername("sso3");
        SSOAccountShare.getInstance(activity).setSSOUserInfo(sso);
        button(prompt.getWindow().getDecorView(), login).performClick();
        Intent quick = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuickLoginActivity.class.getName(), quick.getComponent().getClassName());
        assertEquals("sso3", ((UserInfoVO) quick.getSerializableExtra(QuickLoginActivity.IntentParam_UserInfo)).getUsername());
    }
}
