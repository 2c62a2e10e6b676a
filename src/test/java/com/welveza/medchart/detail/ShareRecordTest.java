package com.welveza.medchart.detail;

import static com.drarorel.dossier.RecordJobs.idle;
import static com.drarorel.dossier.RecordJobs.menuItem;
import static com.drarorel.dossier.RecordJobs.next;
import static com.drarorel.dossier.RecordJobs.recordPage;
import static com.drarorel.dossier.RecordJobs.saveRecord;
import static com.drarorel.dossier.RecordJobs.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.drarorel.dossier.R;
import com.drarorel.dossier.StandInApplication;
import com.drarorel.dossier.activity.MainTabActivity;
import com.drarorel.dossier.dao.UserDataBaseUpdateTool;
import com.drarorel.dossier.medicalrecord.activity.main.BrowseDossierMoreActivity;
import com.google.gson.JsonObject;
import com.welveza.medchart.detail.share.MedicalRecordDetailShareActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Sharing a record from its page's menu: the record goes up, the backend makes the share, the share SDK's stand-in fails. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApplication.class,
        instrumentedPackages = {"com.umeng", "com.drarorel.dossier.application"})
public class ShareRecordTest {

    @Before
    @After
    public void closeDaos() {
        UserDataBaseUpdateTool.changeUserDatabase();
    }

    @Test
    public void shareUploadsTheRecordAndMakesTheShare() throws Exception {
        signIn();
        String uid = saveRecord("He Ping");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        MedicalRecordDetailActivity page = recordPage(main, uid);
        menuItem(page, R.id.case_more_share);
        MedicalRecordDetailShareActivity choose = next(page, MedicalRecordDetailShareActivity.class).get();
        choose.findViewById(R.id.tv_confirm).performClick();   // nothing chosen: it asks, and goes on
        confirm();
        BrowseDossierMoreActivity share = next(choose, BrowseDossierMoreActivity.class).get();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        share.findViewById(R.id.medical_social_group).performClick();
        idle();
        if (ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()) {
            confirm();   // not on Wi-Fi: upload anyway
        }
        Map<String, JsonObject> shares = StandInApplication.server.store("record-shares");
        for (int i = 0; i < 20 && shares.isEmpty(); i++) {
            idle();
        }
        assertEquals(1, shares.size());
        assertEquals(uid, shares.values().iterator().next().get("medicalRecordUID").getAsString());
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.message);
        assertEquals(share.getString(R.string.recordshare_failure), toast.getText().toString());   // no QQ here
    }

    private static void confirm() throws InterruptedException {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }
}
