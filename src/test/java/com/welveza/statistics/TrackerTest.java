package com.welveza.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welveza.statistics.dao.TrackEventDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import rx.schedulers.TestScheduler;
import stubserver.StandInServer;

@RunWith(RobolectricTestRunner.class)
// a plain Application: the app's own start binds the tracker and starts the SDK before a test could set them up
@Config(application = Application.class)
public class TrackerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final TestScheduler clock = new TestScheduler();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.startForApp(app);
        java.lang.reflect.Field bound = Tracker.class.getDeclaredField("piwikTracker");
        bound.setAccessible(true);
        bound.set(null, null);   // an earlier test's app bound one on the real clock
        TrackEventDao events = TrackEventDao.getInstance(app);
        events.removeTrackEvent(events.getCachedTrackEvents());   // page views that earlier tests' screens left in the store
        RxJavaHooks.setOnComputationScheduler(s -> clock);
        RxJavaHooks.setOnIOScheduler(s -> Schedulers.immediate());
    }

    @After
    public void tearDown() throws Exception {
        RxJavaHooks.reset();
        server.close();
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void pageViewsAreStoredLocallyAndSentOnlyOverWifi() {
        network(ConnectivityManager.TYPE_MOBILE);
        Tracker.bindTracker(app);
        Intent intent = new Intent().putExtra(Tracker.KEY_SOURCE_PAGE, "record_list");
        Robolectric.buildActivity(Activity.class, intent).setup();

        clock.advanceTimeBy(30, TimeUnit.SECONDS);   // buffer flushes to events.db; no Wi-Fi, no upload
        assertEquals(1, TrackEventDao.getInstance(app).getCachedTrackEvents().size());
        Map<String, Map<String, String>> received = server.store("track-events");
        assertTrue(received.isEmpty());

        network(ConnectivityManager.TYPE_WIFI);
        clock.advanceTimeBy(30, TimeUnit.SECONDS);
        assertEquals(1, received.size());
        Map<String, String> event = received.values().iterator().next();
        assertEquals("Activity", event.get("page"));
        assertEquals("record_list", event.get("referrer"));
        assertEquals("view", event.get("logType"));
        assertEquals("Android", event.get("systemName"));
        assertTrue(TrackEventDao.getInstance(app).getCachedTrackEvents().isEmpty());
    }
}
