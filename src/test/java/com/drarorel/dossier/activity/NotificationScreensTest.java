package com.drarorel.dossier.activity;

import static com.drarorel.dossier.ShownScreens.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.medicalrecord.usercenter.FeedbackLocalActivity;
import com.welveza.push.model.PushMessage;
import com.google.gson.JsonObject;
import com.pribelio.notification.NotificationFragment;
import com.pribelio.notification.service.NotificationHttpClient;
import com.welveza.minions.wrapper.XslReactNativeActivity;
import com.welveza.push.PushNavigation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** The notification centre as the "me" tab opens it, and the alert that a push's apply result opens. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class,
        instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application"})
public class NotificationScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void centreListsTheFoldersAndAFolderOpensItsMessages() throws Exception {
        // the start sets up the image loader as ApplicationInitHelper does
        com.welveza.imageloader.XSLImageLoader.getInstance().init(app, new com.welveza.imageloader.XSLImageLoaderConfiguration.Builder()
                .diskCachePath(app.getCacheDir()).memoryCacheSize(4 * 1024 * 1024).build());
        ReflectionHelpers.setStaticField(NotificationHttpClient.class, "notificationService", null);
        JsonObject tag = new JsonObject();
        tag.addProperty("id", 5);
        tag.addProperty("name", "审核");
        tag.addProperty("icon", StandInApplication.server.baseUrl("files") + "audit.png");
        StandInApplication.server.<JsonObject>store("message-tags").put("5", tag);
        JsonObject m = new JsonObject();
        m.addProperty("id", 51);
        m.addProperty("messageTagId", 5);
        m.addProperty("readFlag", 0);
        m.addProperty("priority", 0);
        m.addProperty("styleId", 0);
        m.addProperty("createdTimestamp", 51000L);
        JsonObject content = new JsonObject();
        content.addProperty("title", "认证已通过");
        m.add("content", content);
        StandInApplication.server.<JsonObject>store("messages").put("51", m);

        Intent start = sent(NotificationActivity::start);
        NotificationActivity centre = Robolectric.buildActivity(NotificationActivity.class, start).setup().get();
        RecyclerView folders = centre.findViewById(R.id.notification_recycler_view);
        await(() -> folders.getAdapter() != null && folders.getAdapter().getItemCount() > 0);
        RecyclerView.ViewHolder row = folders.getAdapter().onCreateViewHolder(folders, folders.getAdapter().getItemViewType(0));
        folders.getAdapter().onBindViewHolder(row, 0);
        row.itemView.performClick();
        Intent folder = shadowOf(centre).getNextStartedActivity();
        assertEquals(5L, folder.getLongExtra(NotificationActivity.NOTIFICATION_TYPE, 0));

        NotificationActivity messages = Robolectric.buildActivity(NotificationActivity.class, folder).setup().get();
        NotificationFragment fragment = (NotificationFragment) messages.getSupportFragmentManager()
                .findFragmentByTag(NotificationFragment.class.getSimpleName());
        RecyclerView list = fragment.getView().findViewById(R.id.notification_recycler_view);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void anApplyResultPushShowsItsAlertUntilAcknowledged() throws Exception {
        PushMessage push = new PushMessage();
        push.setContent("{\"msgType\":7,\"isSuc\":0,\"pushType\":1,\"reason\":\"方案已停用\"}");
        Intent alert = sent(c -> PushNavigation.doNavigation(c, push));
        assertEquals(GlobalNotificationDialogActivity.class.getName(), alert.getComponent().getClassName());
        GlobalNotificationDialogActivity screen = Robolectric.buildActivity(GlobalNotificationDialogActivity.class, alert).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("方案已停用", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(screen.getString(R.string.followup_solution_apply_failed_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(true, screen.isFinishing());
    }

    @Test
    public void helpDeskReplyIdentityAndRevenuePushesOpenTheirScreensOverTheMeTab() throws Exception {
        String[][] pushes = {   // the push's content, the screen it opens, the React Native page of it
                {"{\"type\":\"feedback\"}", FeedbackLocalActivity.class.getName(), null},
                {"{\"msgType\":10}", XslReactNativeActivity.class.getName(), "RNXSLUser"},
                {"{\"msgType\":14}", XslReactNativeActivity.class.getName(), "XSLUserRevenue"}};
        for (String[] p : pushes) {
            PushMessage push = new PushMessage();
            push.setContent(p[0]);
            MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class,
                    sent(c -> PushNavigation.doNavigation(c, push))).setup().get();
            assertTrue(main.radioUserCenter.isChecked());
            Fragment records = main.getSupportFragmentManager().findFragmentByTag("病历");   // the records tab's
            assertTrue(records == null || records.isHidden());
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(p[1], opened.getComponent().getClassName());
            assertEquals(p[2], opened.getStringExtra("REACT_NATIVE_COMPONENT"));
        }
    }
}
