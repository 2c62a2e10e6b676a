package com.drarorel.dossier.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.model.EventBusMessage.EventMessage;
import com.drarorel.dossier.persistentconnection.PersistentConnectionService;
import com.drarorel.usercenter.models.user.Profile;
import com.drarorel.usercenter.utils.NewUserInfoSharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The network-change receiver, as the system hands it a connectivity broadcast through the manifest:
 * it posts the change on the event bus and starts the persistent connection when a network is up,
 * stops it when none is.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class,
        instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application"})
public class NetWorkStateChangeReceiverTest {
    private Application app;
    private final List<String> posted = new ArrayList<>();

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        Profile profile = new Profile("Li Lei");
        profile.setUserId(1001);
        NewUserInfoSharedPreference.saveProfile(app, profile);
        NewUserInfoSharedPreference.saveUserToken(app, "net-token");
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /** EventBus 2 hands posted events to onEvent. */
    public void onEvent(EventMessage message) {
        posted.add(message.getEventName());
    }

    @Test
    public void connectivityChangeRestartsOrStopsThePersistentConnection() {
        broadcastConnectivityChange();
        assertEquals(List.of(EventMessage.EVENT_NAME_NET_STATE_CHANGE), posted);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PersistentConnectionService.class.getName(), started.getComponent().getClassName());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        shadowOf(app).clearStartedServices();
        while (shadowOf(app).getNextStoppedService() != null) {
            // the start stops a running connection first
        }
        broadcastConnectivityChange();
        assertEquals(2, posted.size());
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(PersistentConnectionService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    private void broadcastConnectivityChange() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
