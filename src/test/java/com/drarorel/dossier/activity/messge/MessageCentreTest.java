package com.drarorel.dossier.activity.messge;

import static com.drarorel.dossier.medicalrecord.activity.main.OldMainScreenTest.shown;
import static com.drarorel.dossier.medicalrecord.activity.main.OldMainScreenTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.activity.share.ShareDetailsActivity;
import com.drarorel.dossier.medicalrecord.activity.main.OldMainScreenTest;
import com.drarorel.dossier.medicalrecord.activity.main.SlidingActivity;
import com.drarorel.dossier.model.BuddyGroup;
import com.drarorel.dossier.model.Friends;
import com.drarorel.dossier.model.ShareComment;
import com.drarorel.dossier.model.ShareInfo;
import com.drarorel.dossier.model.ShareInfoDetail;
import com.drarorel.dossier.service.HttpSetShare;
import com.drarorel.usercenter.utils.NewUserInfoSharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The old message centre (MesegeListActivity in SlidingActivity) of doctor 1001, signed in through the
 * login, to whom peer 3002 shared a record (directly and through a group that holds him too).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class,
        instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application"})
public class MessageCentreTest {

    @Before
    public void aPeerSharesARecord() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInApplication.server.<String>store("share.users").put("3002", "{\"userID\":\"3002\",\"truename\":\"张医生\"}");
        StandInApplication.server.<String>store("share.buddies").put("1001:3002", "{\"remarkName\":\"老张\",\"status\":\"1\"}");
        StandInApplication.server.<String>store("share.groups").put("grp-1",
                "{\"group\":{\"GroupUID\":\"grp-1\",\"UserID\":\"3002\"},\"members\":[{\"UserID\":\"1001\"},{\"UserID\":\"3003\"}]}");
        StandInApplication.server.<String>store("tokens").put("t-3002", "3002");
        NewUserInfoSharedPreference.saveUserToken(app, "t-3002");   // the peer's share call, as NewShare makes it
        ShareInfo info = new ShareInfo();
        info.setShareUID("sh-1");
        info.setShareType("1");
        ShareComment comment = new ShareComment();
        comment.setComment("请会诊");
        ShareInfoDetail detail = new ShareInfoDetail();
        detail.setMedicalRecordUID("rec-1");
        Friends me = new Friends();
        me.setUserID("1001");
        BuddyGroup group = new BuddyGroup();
        group.setGroupUID("grp-1");
        HttpSetShare.SynchronizationShare(app, new ArrayList<>(), comment, info,
                new ArrayList<>(Collections.singletonList(detail)), new ArrayList<>(Collections.singletonList(me)),
                new ArrayList<>(Collections.singletonList(group)));

        new OldMainScreenTest().signIn();   // as doctor 1001 with a hospital, as the old main screen's tests do
    }

    /** The notices push (msgType 3) opens SlidingActivity on the message centre. */
    private static ActivityController<SlidingActivity> pushed() {
        Application app = RuntimeEnvironment.getApplication();
        new PushMessageReceiver().onNotificationClicked(app, "New message", "", "{\"msgType\":\"3\"}");
        return Robolectric.buildActivity(SlidingActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    private static ListView messages(SlidingActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("messageActivity").getView().findViewById(R.id.fglistView01);
    }

    private static View row(SlidingActivity main, int position) {
        ListView list = messages(main);
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void theShareShowsOnceInTheMessageCentre() throws Exception {
        SlidingActivity main = pushed().get();
        waitFor(() -> shown(main, "messageActivity") && messages(main).getAdapter() != null
                && messages(main).getAdapter().getCount() > 0);
        assertEquals(1, messages(main).getAdapter().getCount());
        View row = row(main, 0);
        assertEquals("老张", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("分享病历", ((TextView) row.findViewById(R.id.sharetype)).getText().toString());
        assertEquals("有1条评论", ((TextView) row.findViewById(R.id.commentCount)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.content_newsign).getVisibility());
    }

    @Test
    public void aTapMarksTheShareReadAndLowersTheUnreadCount() throws Exception {
        ActivityController<SlidingActivity> controller = Robolectric.buildActivity(SlidingActivity.class).setup();
        SlidingActivity main = controller.get();
        waitFor(() -> shown(main, "indrxActivity"));
        main.getSupportFragmentManager().findFragmentByTag("indrxActivity").getView().findViewById(R.id.sliding_img).performClick();
        ListView menu = main.findViewById(R.id.more_list);
        waitFor(() -> menu.getAdapter().getView(4, null, menu).findViewById(R.id.messegesize_img).getVisibility() == View.VISIBLE);
        menu.performItemClick(null, 4, 4);   // notices
        waitFor(() -> shown(main, "messageActivity") && messages(main).getAdapter() != null
                && messages(main).getAdapter().getCount() == 1);

        ListView list = messages(main);
        Object before = list.getAdapter();
        list.performItemClick(row(main, 0), 0, 0);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("sh-1", details.getStringExtra("ShareUID"));
        assertEquals(View.GONE, menu.getAdapter().getView(4, null, menu).findViewById(R.id.messegesize_img).getVisibility());
        controller.pause().resume();   // back from the details: the list comes again from the service
        waitFor(() -> list.getAdapter() != before
                && row(main, 0).findViewById(R.id.content_newsign).getVisibility() == View.GONE);
    }

    @Test
    public void clearingRemovesTheShareMessage() throws Exception {
        SlidingActivity main = pushed().get();
        waitFor(() -> shown(main, "messageActivity") && messages(main).getAdapter() != null
                && messages(main).getAdapter().getCount() == 1);
        main.getSupportFragmentManager().findFragmentByTag("messageActivity").getView().findViewById(R.id.add_fg_tv).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> messages(main).getAdapter().getCount() == 0);

        SlidingActivity again = pushed().get();
        waitFor(() -> shown(again, "messageActivity") && messages(again).getAdapter() != null);
        assertEquals(0, messages(again).getAdapter().getCount());
    }
}
