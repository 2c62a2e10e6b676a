package com.drarorel.dossier.discover;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.activity.friends.AddFriendsActivity;
import com.drarorel.dossier.activity.friends.SelectMobilShareActivity;
import com.drarorel.dossier.dao.UserDataBaseUpdateTool;
import com.drarorel.dossier.model.Friends;
import com.drarorel.usercenter.models.user.Profile;
import com.drarorel.usercenter.utils.NewUserInfoSharedPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Map;

/** The doctor's peers as the "me" tab's peers row opens them, through the old peer service's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class, instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application"})
public class PeersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signInWithPeers() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        StandInApplication.server.<String>store("tokens").put("p-peers", "3101");
        Map<String, String> users = StandInApplication.server.store("share.users");
        users.put("3101", "{\"userID\":\"3101\",\"truename\":\"李医生\",\"hospital\":\"和平医院\"}");
        users.put("3102", "{\"userID\":\"3102\",\"truename\":\"张医生\",\"hospital\":\"和平医院\",\"mobile\":\"13800000012\"}");
        users.put("3103", "{\"userID\":\"3103\",\"truename\":\"王医生\",\"hospital\":\"和平医院\",\"mobile\":\"13800000013\"}");
        users.put("3104", "{\"userID\":\"3104\",\"truename\":\"赵医生\",\"hospital\":\"同仁\",\"mobile\":\"13800000014\"}");
        Map<String, String> buddies = StandInApplication.server.store("share.buddies");
        buddies.put("3101:3102", "{\"remarkName\":\"\",\"status\":\"1\"}");
        buddies.put("3101:3103", "{\"remarkName\":\"\",\"status\":\"1\"}");
        Profile profile = new Profile("李医生");
        profile.setUserId(3101);
        NewUserInfoSharedPreference.saveProfile(app, profile);
        NewUserInfoSharedPreference.saveUserToken(app, "p-peers");
    }

    @Before
    @After
    public void closeDaos() {
        UserDataBaseUpdateTool.changeUserDatabase();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void peersAreListedByInitialAndTheLetterIndexJumpsToThem() {
        MyPeerActivity peers = Robolectric.buildActivity(MyPeerActivity.class, new Intent(app, MyPeerActivity.class)).setup().get();
        idle();
        ListView list = peers.findViewById(R.id.fglistView01);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("王医生", ((Friends) list.getAdapter().getItem(0)).getTruename());   // W before Z
        assertEquals(peers.getString(R.string.peer_friend_count, 2), ((TextView) peers.findViewById(R.id.peer_count)).getText().toString());

        View letters = peers.findViewById(R.id.letterList);
        View window = peers.getWindow().getDecorView();   // laid out as a screen of 480x800 (a sandbox may not have laid it out yet)
        window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 480, 800);
        float z = letters.getHeight() * 25.5f / 27;
        long now = SystemClock.uptimeMillis();
        letters.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, z, 0));
        assertEquals(1, list.getSelectedItemPosition());

        peers.findViewById(R.id.add_peer_friend).performClick();
        AddFriendsActivity add = Robolectric.buildActivity(AddFriendsActivity.class,
                shadowOf(peers).getNextStartedActivity()).setup().get();
        add.findViewById(R.id.rl_02).performClick();
        Intent find = shadowOf(add).getNextStartedActivity();
        assertEquals("xsl", find.getStringExtra("gettype"));
        SelectMobilShareActivity search = Robolectric.buildActivity(SelectMobilShareActivity.class, find).setup().get();
        idle();
        ListView found = search.findViewById(R.id.select_list);
        assertEquals(2, found.getAdapter().getCount());   // recommended: the colleagues of the same hospital
        ((EditText) search.findViewById(R.id.search_editText)).setText("赵");
        search.findViewById(R.id.select_tv).performClick();
        idle();
        assertEquals(1, found.getAdapter().getCount());
        assertEquals("3104", ((Friends) found.getAdapter().getItem(0)).getUserID());
    }
}
