package com.obleren.userinfoconfig.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.drarorel.dossier.R;
import com.google.gson.JsonObject;
import com.obleren.base.utils.PackageUtil;
import com.obleren.base.utils.PropertyUtils;
import com.obleren.userinfoconfig.HistoryLibUtil;
import com.obleren.userinfoconfig.model.UserInfoResultBean;
import com.obleren.userinfoconfig.util.HistoryRequest;
import com.obleren.userinfoconfig.views.recyclerview.RefreshRecyclerView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.util.Collections;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import stubserver.StandInServer;

/** "My publish / collect / history": the three list tabs and HistoryRequest, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoListsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    // one server for the class: the list client keeps the base URL it was first built with
    private static StandInServer server;

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = StandInServer.start();
        }
        server.clearStores();
        Properties props = new Properties();
        try (InputStream in = app.getResources().openRawResource(R.raw.app)) {
            props.load(in);
        }
        PropertyUtils.initProperties(server.settings(props));
        HistoryLibUtil.getInstance().init(app);
        // the manifest names no versionName yet; the client sends it as the appVersion header
        org.robolectric.Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
        server.<String>store("resource-types").put("all", "All");
        server.<String>store("resource-types").put("medicalCircle", "Circle");
        for (int i = 1; i <= 2; i++) {
            JsonObject item = new JsonObject();
            item.addProperty("id", String.valueOf(i));
            item.addProperty("title", "circle post " + i);
            item.addProperty("time", "2024-05-0" + i);
            item.addProperty("style", 0);
            server.<JsonObject>store("resources").put("medicalCircle/" + i, item);
        }
    }

    @AfterClass
    public static void tearDown() throws Exception {
        server.close();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Shows the tab as the user-info screen does and returns its list. */
    private RecyclerView show(Fragment tab, int listId) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        tab.setUserVisibleHint(true);
        return tab.getView().findViewById(listId);
    }

    /** The title of the list's first item, once the list shows one (null until then). */
    private static String firstTitle(RecyclerView list) {
        java.util.List<?> items = ((me.drakeet.multitype.MultiTypeAdapter) list.getAdapter()).getItems();
        return !items.isEmpty() && items.get(0) instanceof UserInfoResultBean ? ((UserInfoResultBean) items.get(0)).getTitle() : null;
    }

    /** How many items the list shows (footers not counted). */
    private static int itemCount(RecyclerView list) {
        int n = 0;
        for (Object item : ((me.drakeet.multitype.MultiTypeAdapter) list.getAdapter()).getItems()) {
            n += item instanceof UserInfoResultBean ? 1 : 0;
        }
        return n;
    }

    /** Puts 50 entries in the store, shows the tab (20 a page) and scrolls its list to the bottom twice. */
    private int itemsShownAfterScrolling(String store, Fragment tab) throws Exception {
        for (int i = 1; i <= 50; i++) {
            JsonObject item = new JsonObject();
            item.addProperty("id", "p" + i);
            item.addProperty("title", "post " + i);
            item.addProperty("style", 0);
            server.<JsonObject>store(store).put("medicalCircle/p" + i, item);
        }
        RefreshRecyclerView list = (RefreshRecyclerView) show(tab, R.id.userInfo_recycler_view);
        await(() -> itemCount(list) == 20);
        list.onBottom();
        await(() -> itemCount(list) == 40);
        list.onBottom();
        await(() -> itemCount(list) == 50);
        return itemCount(list);
    }

    @Test
    public void historyOf50ItemsIsAllListedWhenScrolledToTheEnd() throws Exception {
        assertEquals(50, itemsShownAfterScrolling("view-history", new UserHistoryFragment(null)));
    }

    @Test
    public void collectionOf50ItemsIsAllListedWhenScrolledToTheEnd() throws Exception {
        assertEquals(50, itemsShownAfterScrolling("collects", new UserCollectFragment(null)));
    }

    @Test
    public void collectTabOfTheEpocketAppShowsAllTypesUnderTheAllTag() throws Exception {
        java.lang.reflect.Field appName = PackageUtil.class.getDeclaredField("appName");
        appName.setAccessible(true);
        Object before = appName.get(null);
        appName.set(null, HistoryLibUtil.APP_EPOCKET);
        try {
            JsonObject news = new JsonObject();
            news.addProperty("id", "3");
            news.addProperty("title", "news post 3");
            news.addProperty("style", 0);
            server.<JsonObject>store("collects").put("news/3", news);
            server.<JsonObject>store("collects").put("medicalCircle/1", server.<JsonObject>store("resources").get("medicalCircle/1"));
            UserCollectFragment tab = new UserCollectFragment(null);
            RecyclerView list = show(tab, R.id.userInfo_recycler_view);
            RecyclerView tags = tab.getView().findViewById(R.id.type_container);
            await(() -> itemCount(list) == 2 && tags.getAdapter().getItemCount() == 2);

            assertEquals(2, itemCount(list));
            RecyclerView.ViewHolder tag = tags.getAdapter().createViewHolder(tags, 0);
            tags.getAdapter().bindViewHolder(tag, 0);
            android.widget.TextView all = tag.itemView.findViewById(R.id.tv_userinfo_tag);
            assertEquals("All", all.getText().toString());
            assertTrue(all.isSelected());
        } finally {
            appName.set(null, before);
        }
    }

    @Test
    public void viewedAndCollectedItemsAreListedInTheirTabs() throws Exception {
        HistoryRequest.recordViewHistory(app, "medicalCircle", "2");
        await(() -> server.store("view-history").size() == 1);
        RecyclerView history = show(new UserHistoryFragment(null), R.id.userInfo_recycler_view);
        await(() -> firstTitle(history) != null);
        assertEquals("circle post 2", firstTitle(history));

        boolean[] collected = new boolean[1];
        HistoryRequest request = new HistoryRequest();
        request.setCollectStatusCallBack(new HistoryRequest.CollectStatusCallBack() {
            @Override
            public void collectStatusCallBackSuccess(boolean isCollected) {
                collected[0] = isCollected;
            }

            @Override
            public void collectStatusCallBackFail(Throwable throwable) {
            }
        });
        request.collect(app, "medicalCircle", "1", HistoryRequest.COLLECT_ACTION, Collections.singletonList(1));
        await(() -> server.store("collects").containsKey("medicalCircle/1"));
        request.getCollectStatus(app, "medicalCircle", "1");
        await(() -> collected[0]);
        assertTrue(collected[0]);
        RecyclerView collect = show(new UserCollectFragment(null), R.id.userInfo_recycler_view);
        await(() -> firstTitle(collect) != null);
        assertEquals("circle post 1", firstTitle(collect));

        request.collect(app, "medicalCircle", "1", HistoryRequest.CANCEL_ACTION, Collections.singletonList(1));
        await(() -> server.store("collects").isEmpty());
        assertFalse(server.store("collects").containsKey("medicalCircle/1"));
    }
}
