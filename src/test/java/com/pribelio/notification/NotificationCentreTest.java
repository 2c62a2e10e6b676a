package com.pribelio.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.drarorel.dossier.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pribelio.notification.bean.NotificationFolderBean;
import com.pribelio.notification.service.NotificationHttpClient;
import com.pribelio.notification.utils.PushUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import stubserver.StandInServer;

/** The message centre: folders with the unread badge, a folder's messages, push guide, notice board. */
@RunWith(RobolectricTestRunner.class)
public class NotificationCentreTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    /** The host the message centre needs (the user centre and the notification screen are such hosts). */
    public static class Host extends FragmentActivity implements NotificationFolderFragment.OnFragmentInteractionListener {
        int tabCount = -2;

        @Override
        public void notificationItemClick(View view, NotificationFolderBean notificationFolder) {
        }

        @Override
        public void setNotificationTabCount(int count) {
            tabCount = count;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = StandInServer.startForApp(app);
        // the start sets up the image loader as ApplicationInitHelper does
        com.welveza.imageloader.XSLImageLoader.getInstance().init(app, new com.welveza.imageloader.XSLImageLoaderConfiguration.Builder()
                .diskCachePath(app.getCacheDir()).memoryCacheSize(4 * 1024 * 1024).build());
        ReflectionHelpers.setStaticField(NotificationHttpClient.class, "notificationService", null);
        JsonObject tag = new JsonObject();
        tag.addProperty("id", 1);
        tag.addProperty("name", "system");
        tag.addProperty("icon", server.baseUrl("files") + "system.png");
        server.<JsonObject>store("message-tags").put("1", tag);
        message(11, 0);
        message(12, 3);
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    private void message(long id, int priority) {
        JsonObject m = new JsonObject();
        m.addProperty("id", id);
        m.addProperty("messageTagId", 1);
        m.addProperty("readFlag", 0);
        m.addProperty("priority", priority);
        m.addProperty("styleId", 0);
        m.addProperty("createdTimestamp", 1000L * id);
        JsonObject content = new JsonObject();
        content.addProperty("title", "message " + id);
        m.add("content", content);
        server.<JsonObject>store("messages").put(String.valueOf(id), m);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Shows the folder list in the host and waits for its first load. */
    private NotificationFolderFragment showFolders(Host host) throws InterruptedException {
        NotificationFolderFragment folders = NotificationFolderFragment.newInstance("#ffffff", "#000000", false, false);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, folders).commitNow();
        await(() -> host.tabCount == 2);
        return folders;
    }

    /** Shows the "system" folder's messages in the host and waits for its two messages. */
    private NotificationFragment showMessages(Host host) throws InterruptedException {
        NotificationFragment messages = NotificationFragment.newInstance(1, "system", false);
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, messages).commitNow();
        RecyclerView list = messages.getView().findViewById(R.id.notification_recycler_view);
        await(() -> list.getAdapter().getItemCount() == 2);
        return messages;
    }

    @Test
    public void foldersShowTheBadgeAndOpeningAFolderMarksItsMessagesRead() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        showFolders(host);
        assertEquals(2, host.tabCount);

        NotificationFragment messages = showMessages(host);
        RecyclerView list = messages.getView().findViewById(R.id.notification_recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        // leaving the folder marks the messages seen read
        host.getSupportFragmentManager().beginTransaction().remove(messages).commitNow();
        await(() -> server.<JsonObject>store("messages").get("11").get("readFlag").getAsInt() == 1);
        assertEquals(1, server.<JsonObject>store("messages").get("12").get("readFlag").getAsInt());
    }

    @Test
    public void pullingTheFoldersWithoutNetworkStopsTheSpinner() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        SwipeRefreshLayout pull = showFolders(host).getView().findViewById(R.id.swipe_refresh);
        org.robolectric.Shadows.shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        pull.setRefreshing(true);   // the user pulls the list down
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(pull, "mListener").onRefresh();
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void aMessageRowReboundFromAnAnsweredMessageOffersTheButtonAgain() throws Exception {
        button(11, 3);   // message 11 was answered with its button (component 3), message 12 not yet
        button(12, 0);
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        RecyclerView list = showMessages(host).getView().findViewById(R.id.notification_recycler_view);
        RecyclerView.Adapter messages = list.getAdapter();
        int answered = messages.getItemId(0) == 11 ? 0 : 1;
        RecyclerView.ViewHolder row = messages.onCreateViewHolder(list, messages.getItemViewType(answered));
        messages.onBindViewHolder(row, answered);
        Button button = row.itemView.findViewById(R.id.button);
        assertFalse(button.isEnabled());
        messages.onBindViewHolder(row, 1 - answered);   // the row is recycled for message 12
        assertTrue(button.isEnabled());
    }

    private void button(long id, int readFlag) {
        JsonObject m = server.<JsonObject>store("messages").get(String.valueOf(id));
        m.addProperty("readFlag", readFlag);
        JsonObject component = new JsonObject();
        component.addProperty("id", 3);
        component.addProperty("label", "Accept");
        component.addProperty("readLabel", "Accepted");
        JsonArray components = new JsonArray();
        components.add(component);
        m.getAsJsonObject("content").add("components", components);
        server.<JsonObject>store("messages").put(String.valueOf(id), m);
    }

    @Test
    public void pushGuideShowsOncePerHalfDayAndANoticeOnlyOnce() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        org.robolectric.Shadows.shadowOf(app.getSystemService(android.app.NotificationManager.class)).setNotificationsEnabled(false);
        assertTrue(PushUtils.showPushDialog(activity));
        assertFalse(PushUtils.showPushDialog(activity));

        new PushUtils().openNotificationDialog(activity);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.close) != null);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertNotNull(notice.findViewById(R.id.close));
        notice.findViewById(R.id.close).performClick();
        ShadowDialog.reset();
        new PushUtils().openNotificationDialog(activity);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
