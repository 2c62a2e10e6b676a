package com.drarorel.dossier.medicalrecord.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.drarorel.dossier.R;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.followup.db.FollowupDao;
import com.drarorel.dossier.medicalrecord.usercenter.data.EpLoginBroadcastReceiver;
import com.drarorel.dossier.util.UserSystemUtil;
import com.drarorel.usercenter.activities.LoginActivity;
import com.drarorel.usercenter.utils.LoginBroadcastReceiver;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

/** The old user centre's header fragments, as UserCenterActivity adds them, the login receiver, the feedback chat. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class,
        instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application"})
public class UserCenterFragmentsTest {

    private static FragmentActivity host(Fragment fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    @Test
    public void signedOutLoginHandsTheReceiverToLoginAndItsBroadcastTurnsOcrOn() {
        FragmentActivity activity = host(new UserCenterUnLoginFragment());
        activity.findViewById(R.id.usercenter_unlogin_main_btn_login).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getSerializableExtra("loginBroadCaseReceiver") instanceof EpLoginBroadcastReceiver);

        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(LoginBroadcastReceiver.LoginBroadCast_Action));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("OCR已开启", app.getSharedPreferences("mycasessp", 0).getString("ocr", null));
    }

    @Test
    public void signedInHeaderShowsTheNameAndOpensTheUserInfo() throws InterruptedException {
        signIn();
        FragmentActivity activity = host(new UserCenterLoginFragment());
        assertEquals(UserSystemUtil.getFullName(),
                ((TextView) activity.findViewById(R.id.usercenter_login_main_txt_username)).getText().toString());
        activity.findViewById(R.id.usercenter_login_main_userinfo_layout).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity() != null);
    }

    @Test
    public void feedbackShowsAndKeepsTheDeskAnswerAndSendsTheTypedText() throws Exception {
        FollowupDao.clossDao();
        java.util.Map<String, JsonObject> messages = StandInApplication.server.store("followup-messages");
        messages.clear();
        JsonObject answer = new JsonObject();
        answer.addProperty("id", "1");
        answer.addProperty("patientGroupId", "10000");
        answer.addProperty("fromUserType", "service");
        answer.addProperty("content", "{\"content\": \"请描述问题\"}");
        messages.put("1", answer);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        FeedbackLocalActivity.go(caller, "帮助", "usercenter");
        Intent started = shadowOf(caller).getNextStartedActivity();
        FeedbackLocalActivity feedback = Robolectric.buildActivity(FeedbackLocalActivity.class, started).setup().get();
        assertEquals("帮助", ((TextView) feedback.findViewById(R.id.screen_title)).getText().toString());
        ListView chat = feedback.findViewById(R.id.access_list);
        waitFor(() -> chat.getAdapter().getCount() - chat.getHeaderViewsCount() - chat.getFooterViewsCount() == 1);
        assertEquals("1", FollowupDao.getInstance().loadLastMessageID("10000").getNewListLeaveMsg().get(0).getID());

        ((EditText) feedback.findViewById(R.id.editContent)).setText("无法同步");
        feedback.findViewById(R.id.btnSend).performClick();
        waitFor(() -> messages.size() == 2 && FollowupDao.getInstance().loadMessages("10000").getNewListLeaveMsg().size() == 2);
        assertTrue(FollowupDao.getInstance().loadMessages("10000").getNewListLeaveMsg().get(1).getFeedBackText().equals("无法同步"));
    }

    @Test
    public void feedbackOpenedWhereItWasNotKeptShowsTheSentTimeAsTheAppWritesIt() throws Exception {
        FollowupDao.clossDao();
        java.util.Map<String, JsonObject> messages = StandInApplication.server.store("followup-messages");
        messages.clear();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        FeedbackLocalActivity.go(caller, "帮助", "usercenter");
        ActivityController<FeedbackLocalActivity> first = Robolectric.buildActivity(FeedbackLocalActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup();
        ((EditText) first.get().findViewById(R.id.editContent)).setText("无法同步");
        first.get().findViewById(R.id.btnSend).performClick();
        waitFor(() -> messages.size() == 1 && FollowupDao.getInstance().loadMessages("10000").getNewListLeaveMsg().size() == 1);
        first.pause().stop().destroy();

        // opened again on a phone that has not kept the chat: the rows are the service's
        FollowupDao.clossDao();
        RuntimeEnvironment.getApplication().deleteDatabase(FollowupDao.getDbName());
        FeedbackLocalActivity.go(caller, "帮助", "usercenter");
        ListView chat = Robolectric.buildActivity(FeedbackLocalActivity.class, shadowOf(caller).getNextStartedActivity())
                .setup().get().findViewById(R.id.access_list);
        waitFor(() -> chat.getAdapter().getCount() - chat.getHeaderViewsCount() - chat.getFooterViewsCount() == 1);
        String time = ((TextView) chat.getAdapter().getView(chat.getHeaderViewsCount(), null, chat)
                .findViewById(R.id.message_time)).getText().toString();
        assertTrue(time, time.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
    }

    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    private static void signIn() throws InterruptedException {
        JsonObject account = new JsonObject();
        account.addProperty("userId", "1002");
        account.addProperty("account", "13800000003");
        account.addProperty("password", "secret-2");
        account.addProperty("type", "MOBILE");
        account.addProperty("status", "VALID");
        account.addProperty("fullName", "王医生");
        StandInApplication.server.<JsonObject>store("accounts").put("13800000003", account);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_main_username_edt)).setText("13800000003");
        ((EditText) login.findViewById(R.id.login_main_pwd_edt)).setText("secret-2");
        login.findViewById(R.id.login_main_login_btn).performClick();
        for (int i = 0; i < 200 && !UserSystemUtil.hasUserLogin(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(UserSystemUtil.hasUserLogin());
    }
}
