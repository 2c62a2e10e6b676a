package com.drarorel.dossier.discover;

import static com.drarorel.dossier.ShownScreens.idle;
import static com.drarorel.dossier.ShownScreens.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.dao.UserDataBaseUpdateTool;
import com.drarorel.dossier.model.Friends;
import com.drarorel.dossier.util.Global;
import com.drarorel.usercenter.models.user.Profile;
import com.drarorel.usercenter.utils.NewUserInfoSharedPreference;
import com.welveza.push.PushNavigation;
import com.welveza.push.model.PushMessage;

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

/** The doctor's peer messages as a peer push opens them: a request is agreed, a notice read, on the old peer service's stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class, instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application"})
public class PeerMessagesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, String> users = StandInApplication.server.store("share.users");
    private final Map<String, String> messages = StandInApplication.server.store("share.buddy-messages");

    @Before
    public void signInWithMessages() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        StandInApplication.server.<String>store("tokens").put("p4-peer-messages", "3201");
        users.put("3201", "{\"userID\":\"3201\",\"truename\":\"孙医生\"}");
        users.put("3202", "{\"userID\":\"3202\",\"truename\":\"周医生\",\"hospital\":\"协和\"}");
        users.put("3203", "{\"userID\":\"3203\",\"truename\":\"吴医生\",\"hospital\":\"协和\"}");
        messages.put("bm-1", "{\"buddyMessageUID\":\"bm-1\",\"activeUserID\":\"3202\",\"passiveUserID\":\"3201\",\"message\":\"请加我为同行\",\"status\":\"2\"}");
        messages.put("bm-2", "{\"buddyMessageUID\":\"bm-2\",\"activeUserID\":\"3203\",\"passiveUserID\":\"3201\",\"message\":\"已同意\",\"status\":\"1\"}");
        Profile profile = new Profile("孙医生");
        profile.setUserId(3201);
        NewUserInfoSharedPreference.saveProfile(app, profile);
        NewUserInfoSharedPreference.saveUserToken(app, "p4-peer-messages");
        UserDataBaseUpdateTool.changeUserDatabase();
    }

    @After
    public void clear() {
        messages.clear();
        for (String id : new String[] {"3201", "3202", "3203"}) {
            users.remove(id);
            StandInApplication.server.store("share.buddies").keySet().removeIf(k -> k.startsWith(id + ":"));
        }
        UserDataBaseUpdateTool.changeUserDatabase();
    }

    @Test
    public void aPeerPushOpensTheMessagesWhereARequestIsAgreedAndANoticeRead() throws Exception {
        PushMessage push = new PushMessage();
        push.setContent("{\"msgType\":1}");   // a peer message without a page
        Intent open = sent(c -> PushNavigation.doNavigation(c, push));
        assertEquals(PeerMessageActivity.class.getName(), open.getComponent().getClassName());
        PeerMessageActivity screen = Robolectric.buildActivity(PeerMessageActivity.class, open).setup().get();
        idle();
        ListView list = screen.findViewById(R.id.message_list);
        assertEquals(2, list.getAdapter().getCount());
        int request = "2".equals(((Friends) list.getAdapter().getItem(0)).getStatus()) ? 0 : 1;
        View row = list.getAdapter().getView(request, null, list);
        assertEquals("周医生", ((TextView) row.findViewById(R.id.FriendName)).getText().toString());
        TextView agree = row.findViewById(R.id.add_plise);
        assertEquals("同意", agree.getText().toString());

        agree.performClick();
        idle();
        assertTrue(StandInApplication.server.store("share.buddies").containsKey("3201:3202"));
        assertEquals(1, list.getAdapter().getCount());   // the list is read again: only the notice is left
        assertEquals("吴医生", ((Friends) list.getAdapter().getItem(0)).getTruename());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);   // a notice is marked read when tapped
        idle();
        assertTrue(messages.get("bm-2").contains("\"status\":\"4\""));
        screen.finish();
    }

    @Test
    public void aNoticeTappedTwiceLowersTheUnreadCountOnce() throws Exception {
        Global.setMessageSize(1);   // the unread notice
        PeerMessageActivity screen = Robolectric.buildActivity(PeerMessageActivity.class).setup().get();
        idle();
        ListView list = screen.findViewById(R.id.message_list);
        int notice = "1".equals(((Friends) list.getAdapter().getItem(0)).getStatus()) ? 0 : 1;

        list.performItemClick(list.getAdapter().getView(notice, null, list), notice, notice);
        idle();
        list.performItemClick(list.getAdapter().getView(notice, null, list), notice, notice);
        idle();
        assertTrue(messages.get("bm-2").contains("\"status\":\"4\""));
        assertEquals(0, Global.getMessageSize());
        screen.finish();
    }
}
