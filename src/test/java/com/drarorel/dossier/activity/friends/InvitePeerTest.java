package com.drarorel.dossier.activity.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.drarorel.dossier.medicalrecord.activity.main.OldMainScreenTest.shown;
import static com.drarorel.dossier.medicalrecord.activity.main.OldMainScreenTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.RecordJobs;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.activity.messge.PushMessageReceiver;
import com.drarorel.dossier.activity.share.ShareScreensTest;
import com.drarorel.dossier.dao.FriendsDao;
import com.drarorel.dossier.dao.UserDataBaseUpdateTool;
import com.drarorel.dossier.discover.PeerMessageActivity;
import com.drarorel.dossier.followup.ContactListInviteTest;
import com.drarorel.dossier.medicalrecord.activity.main.OldMainScreenTest;
import com.drarorel.dossier.medicalrecord.activity.main.SlidingActivity;
import com.drarorel.dossier.model.Friends;
import com.drarorel.usercenter.models.user.Profile;
import com.drarorel.usercenter.utils.NewUserInfoSharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.StandInServer;

/**
 * Peers invited on the old peer service (stubserver.ShareRoutes): a group member from the card that the old main
 * screen's peers page opens (the group made by 1002 on his peers page), and the doctors found among the phone's
 * contacts. Signed in through the app's login as doctor 1001, whose peer on the service is 1002.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class, instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application"})
public class InvitePeerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final StandInServer server = StandInApplication.server;
    private final Map<String, String> users = server.store("share.users");

    @Before
    public void signIn() throws Exception {
        new OldMainScreenTest().signIn();   // as doctor 1001 with a hospital, as the old main screen's tests do
        users.put("1001", "{\"userID\":\"1001\",\"truename\":\"李医生\",\"hospital\":\"协和\",\"mobile\":\"13800000002\"}");
        users.put("1002", "{\"userID\":\"1002\",\"truename\":\"张医生\",\"hospital\":\"同仁\",\"mobile\":\"13800000012\"}");
        users.put("1003", "{\"userID\":\"1003\",\"truename\":\"王医生\",\"hospital\":\"同仁\",\"mobile\":\"13800000013\"}");
        server.<String>store("share.buddies").put("1001:1002", "{\"remarkName\":\"\",\"status\":\"1\"}");
    }

    @Test
    public void aGroupMemberIsInvitedFromTheirCardAndTheInvitationReachesThem() throws Exception {
        groupOfHisPeersMadeBy1002();
        new OldMainScreenTest().signIn();   // back on doctor 1001's device, a member of that group
        ManageShareGruopActivity group = theGroup();   // he still has the group after 1002 added 1004, with all four members
        View grid = group.findViewById(R.id.ll_groupmanage_index);
        waitFor(() -> java.util.stream.Stream.of("李医生", "张医生", "王医生", "赵医生").allMatch(n -> memberNamed(grid, n) != null));
        memberNamed(grid, "王医生").findViewById(R.id.img_user_icon).performClick();
        ShareUserDetailed card = RecordJobs.next(group, ShareUserDetailed.class).get();
        group.findViewById(R.id.sliding_img).performClick();   // back, nothing changed
        assertTrue(group.isFinishing());
        TextView add = card.findViewById(R.id.quit_button);
        waitFor(() -> "添加好友".equals(add.getText().toString()));   // not a peer yet
        add.performClick();
        waitFor(() -> !server.store("share.buddy-messages").isEmpty());

        // the invited doctor's peer messages list the request
        server.<String>store("tokens").put("tok-1003", "1003");
        Profile invited = new Profile("王医生");
        invited.setUserId(1003);
        NewUserInfoSharedPreference.saveProfile(app, invited);
        NewUserInfoSharedPreference.saveUserToken(app, "tok-1003");
        UserDataBaseUpdateTool.changeUserDatabase();
        PeerMessageActivity messages = Robolectric.buildActivity(PeerMessageActivity.class).setup().get();
        ListView list = messages.findViewById(R.id.message_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("李医生", ((TextView) row.findViewById(R.id.FriendName)).getText().toString());
        assertEquals("同意", ((TextView) row.findViewById(R.id.add_plise)).getText().toString());
    }

    @Test
    public void uploadedContactsFindTheDoctorsOnTheServiceWhoCanBeAdded() throws Exception {
        ContactListInviteTest.Rows.columns = new String[] {Phone.DISPLAY_NAME, Phone.NUMBER};   // the phone's contacts
        ContactListInviteTest.Rows.rows = new Object[][] {{"老张", "138 0000 0012"}, {"小王", "138-0000-0013"}, {"钱七", "139 0000 0099"}};
        Robolectric.setupContentProvider(ContactListInviteTest.Rows.class, android.provider.ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        SelectMobilShareActivity screen = Robolectric.buildActivity(SelectMobilShareActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.select_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        String[][] expected = {{"小王", "1", "1003"}, {"老张", "2", "1002"}, {"钱七", "0", null}};   // may be added, a peer, not on the service
        for (int i = 0; i < expected.length; i++) {
            Friends f = (Friends) list.getAdapter().getItem(i);
            assertEquals(expected[i][0], f.getTruename());
            assertEquals(expected[i][1], f.getFriendStatus());
            assertEquals(expected[i][2], f.getUserID());
        }

        list.getAdapter().getView(0, null, list).findViewById(R.id.add_plise).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);   // the app's toast shows its text in its own view
        assertEquals("已添加小王成为你的好友，请等待对方同意",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());
        assertTrue(server.<String>store("share.buddy-messages").values().iterator().next().contains("\"passiveUserID\":\"1003\""));
    }

    /**
     * Doctor 1002 makes a group of his peers 1001 and 1003 on his peers page (the group tab's add button) with his
     * remark, reopens it (his remark shown), adds his peer 1004 with another remark, and reopens it again.
     */
    private void groupOfHisPeersMadeBy1002() throws Exception {
        users.put("1004", "{\"userID\":\"1004\",\"truename\":\"赵医生\",\"hospital\":\"同仁\",\"mobile\":\"13800000014\"}");
        for (String peer : new String[] {"1001", "1003", "1004"}) {
            server.<String>store("share.buddies").put("1002:" + peer, "{\"remarkName\":\"\",\"status\":\"1\"}");
        }
        new OldMainScreenTest().signIn("1002", "13800000012");
        SlidingActivity main = peersPage();
        waitFor(() -> FriendsDao.getInstance().findAllFriendsForFriendStatus("1002").size() == 3);   // his peers from the service, kept
        main.findViewById(R.id.group_tv).performClick();
        main.findViewById(R.id.add_fg_tv).performClick();
        ManageShareGruopActivity group = RecordJobs.next(main, ManageShareGruopActivity.class).get();
        ((EditText) group.findViewById(R.id.group_name_et)).setText("心内群");
        for (String[] step : new String[][] {{"1001,1003", "老张"}, {"1004", "张主任"}}) {
            ShareScreensTest.lastSlot(group.findViewById(R.id.ll_groupmanage_index)).performClick();   // the add slot
            AddShareGroupUserActivity picker = RecordJobs.next(group, AddShareGroupUserActivity.class).get();
            ListView list = picker.findViewById(R.id.fglistView01);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (step[0].contains(((Friends) list.getAdapter().getItem(i)).getUserID())) {
                    list.performItemClick(null, i, i);
                }
            }
            picker.findViewById(R.id.add_fg_tv).performClick();
            shadowOf(group).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            ((EditText) group.findViewById(R.id.group_remarkname_et)).setText(step[1]);
            group.findViewById(R.id.add_fg_tv).performClick();
            waitFor(group::isFinishing);
            EditText remark = (group = theGroup()).findViewById(R.id.group_remarkname_et);
            waitFor(() -> step[1].equals(remark.getText().toString()));   // his remark, as the service keeps it
        }
    }

    /** The group (the only one) that the peers page's group tab lists, opened. */
    private ManageShareGruopActivity theGroup() throws Exception {
        SlidingActivity main = peersPage();
        main.findViewById(R.id.group_tv).performClick();
        ListView groups = main.findViewById(R.id.fglistView02);
        waitFor(() -> groups.getAdapter().getCount() == 1);
        groups.performItemClick(null, 0, 0);
        return RecordJobs.next(main, ManageShareGruopActivity.class).get();
    }

    /** The old main screen as the push of message type 5 opens it, on its peers page. */
    private SlidingActivity peersPage() throws Exception {
        new PushMessageReceiver().onNotificationClicked(app, "New message", "", "{\"msgType\":\"5\"}");
        SlidingActivity main = Robolectric.buildActivity(SlidingActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ((ListView) main.findViewById(R.id.more_list)).performItemClick(null, 3, 3);   // peers
        waitFor(() -> shown(main, "friendActivity"));
        return main;
    }

    /** The member's cell (picture and name) of the group screen's grid. */
    private static View memberNamed(View grid, String name) {
        if (grid instanceof ViewGroup) {
            View label = grid.findViewById(R.id.tv_groupmanage_username);
            if (label != null && grid.findViewById(R.id.img_user_icon) != null && ((ViewGroup) grid).indexOfChild(label) >= 0
                    && name.contentEquals(((TextView) label).getText())) {
                return grid;
            }
            for (int i = 0; i < ((ViewGroup) grid).getChildCount(); i++) {
                View found = memberNamed(((ViewGroup) grid).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
