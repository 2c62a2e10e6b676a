package com.drarorel.dossier.medicalrecord.activity.main;

import static com.drarorel.dossier.RecordJobs.idle;
import static com.drarorel.dossier.RecordJobs.menuItem;
import static com.drarorel.dossier.RecordJobs.next;
import static com.drarorel.dossier.RecordJobs.recordPage;
import static com.drarorel.dossier.RecordJobs.saveRecord;
import static com.drarorel.dossier.RecordJobs.signIn;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.drarorel.dossier.R;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.dao.UserDataBaseUpdateTool;
import com.welveza.medchart.detail.MedicalRecordDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Inviting a peer to co-manage a record, from the record page's menu. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class,
        instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application"})
public class CooperationJobsTest {

    @Before
    @After
    public void closeDaos() {
        UserDataBaseUpdateTool.changeUserDatabase();
    }

    @Test
    public void aPeerIsInvitedAndListedAsCoManager() throws Exception {
        signIn();
        StandInApplication.server.<String>store("share.users").put("2002",
                "{userID:'2002',truename:'Zhang Wei',mobile:'13800000003',hospital:'City Hospital'}");
        StandInApplication.server.<String>store("share.buddies").put("1001:2002", "{remarkName:'',status:'2'}");
        String uid = saveRecord("Ma Lin");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        MedicalRecordDetailActivity page = recordPage(main, uid);
        menuItem(page, R.id.case_more_cooperation);
        ActivityController<InviteCooperationActivity> holders = next(page, InviteCooperationActivity.class);
        assertEquals(View.VISIBLE, holders.get().findViewById(R.id.what_is_cooperation_text).getVisibility());   // none yet

        holders.get().findViewById(R.id.invite_cooperation_invite).performClick();
        InviteFriendCooperationActivity invite = next(holders.get(), InviteFriendCooperationActivity.class).get();
        ListView peers = invite.findViewById(R.id.invite_friend_cooperation_listView);
        assertEquals(1, peers.getAdapter().getCount());
        peers.performItemClick(peers.getAdapter().getView(0, null, peers), 0, 0);
        invite.findViewById(R.id.invite_friend_cooperation_invite).performClick();
        idle();
        Dialog asked = ShadowDialog.getLatestDialog();
        if (asked instanceof MaterialDialog && asked.isShowing()) {
            ((MaterialDialog) asked).getActionButton(DialogAction.POSITIVE).performClick();   // not on Wi-Fi: send anyway
        }
        for (int i = 0; i < 20 && StandInApplication.server.store("record-holders").get(uid) == null; i++) {
            idle();
        }
        assertEquals("[2002]", String.valueOf(StandInApplication.server.store("record-holders").get(uid)));

        holders.pause().resume();   // back on the co-managers page
        idle();
        ListView listed = holders.get().findViewById(R.id.invite_cooperation_holder_listview);
        assertEquals(1, listed.getAdapter().getCount());
    }

    @Test
    public void aCoManagerWhoIsNotAPeerIsListedFromTheirInfo() throws Exception {
        signIn();
        StandInApplication.server.<String>store("share.users").put("2003",
                "{userID:'2003',truename:'Wang Fang',hospital:'West Hospital'}");
        String uid = saveRecord("Ma Lin");
        com.google.gson.JsonArray ids = new com.google.gson.JsonArray();
        ids.add(2003);
        StandInApplication.server.<com.google.gson.JsonArray>store("record-holders").put(uid, ids);
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        MedicalRecordDetailActivity page = recordPage(main, uid);
        menuItem(page, R.id.case_more_cooperation);
        InviteCooperationActivity holders = next(page, InviteCooperationActivity.class).get();
        ListView listed = holders.findViewById(R.id.invite_cooperation_holder_listview);
        assertEquals(1, listed.getAdapter().getCount());   // the peer list lacks them: their info is asked for
        View row = listed.getAdapter().getView(0, null, listed);
        assertEquals("Wang Fang", ((android.widget.TextView) row.findViewById(R.id.contact_name)).getText().toString());
        assertEquals("West Hospital", ((android.widget.TextView) row.findViewById(R.id.contact_hospital)).getText().toString());
    }
}
