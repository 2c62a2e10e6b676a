package com.drarorel.dossier.followup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.EditText;

import com.drarorel.dossier.R;
import com.drarorel.dossier.db.MySharedPreferences;
import com.drarorel.dossier.followup.personalsite.FollowupPersonalSiteActivity;
import com.drarorel.dossier.followup.personalsite.FollowupPersonalSiteInfoEditActivity;
import com.drarorel.dossier.followup.personalsite.FollowupPersonalSiteWebView;
import com.google.gson.JsonObject;
import com.welveza.mediaX.Constants;
import com.welveza.mediaX.entity.LocalMedia;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The doctor's personal site: the service's texts, one edited on its edit page, a new photo, previewed and published. */
public class PersonalSiteTest extends FollowupJobsTestBase {

    @After
    public void clearTheEndpoint() {
        System.clearProperty("cos.endpoint");
    }

    @Test
    public void siteTextAndPhotoEditedPreviewedAndSavedToTheService() throws Exception {
        System.setProperty("cos.endpoint", server.baseUrl("cos"));
        JsonObject info = new JsonObject();
        info.addProperty("skill", "Heart failure");
        info.addProperty("profile", "Twenty years in cardiology");
        JsonObject site = new JsonObject();
        site.add("personalInfo", info);
        server.<JsonObject>store("personal-site").put("mine", site);
        Activity workstation = Robolectric.buildActivity(Activity.class).setup().get();
        FollowupPersonalSiteActivity.go(workstation);   // as the doctor's workstation opens it
        FollowupPersonalSiteActivity page = started(workstation, FollowupPersonalSiteActivity.class);
        waitFor(() -> MySharedPreferences.getPersonalSiteInfo().contains("Heart failure"));   // the service's site, kept

        page.findViewById(R.id.personal_site_skill).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
        FollowupPersonalSiteInfoEditActivity edit = open(FollowupPersonalSiteInfoEditActivity.class, asked.intent);
        EditText content = edit.findViewById(R.id.content);
        assertEquals("Heart failure", content.getText().toString());
        content.setText("Heart failure and hypertension");
        edit.findViewById(R.id.save).performClick();
        assertTrue(edit.isFinishing());
        shadowOf(page).receiveResult(asked.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        // a new photo: the picker's cropped picture
        page.findViewById(R.id.personal_site_image).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(page).getNextStartedActivityForResult();
        java.io.File photo = new java.io.File(page.getCacheDir(), "head.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        LocalMedia cropped = new LocalMedia();
        cropped.setPath(photo.getPath());
        cropped.setCut(true);
        cropped.setCutPath(photo.getPath());
        java.util.ArrayList<LocalMedia> picked = new java.util.ArrayList<>();
        picked.add(cropped);
        shadowOf(page).receiveResult(picker.intent, Activity.RESULT_OK, new android.content.Intent().putExtra(Constants.EXTRA_MEDIA_PATHS, picked));

        page.findViewById(R.id.preview).performClick();
        FollowupPersonalSiteWebView preview = started(page, FollowupPersonalSiteWebView.class);
        assertTrue(preview.getIntent().getStringExtra("DATA").contains("Heart failure and hypertension"));
        assertEquals(FollowupPersonalSiteActivity.PERSONAL_SITE_TEMPLATE, shadowOf(preview.webView).getLastLoadedUrl());
        preview.getAssets().open("personal_site/PersonalPage.html").close();   // the page ships with the app
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        preview.save();   // the page's publish button calls the bridge
        waitFor(preview::isFinishing);
        JsonObject saved = server.<JsonObject>store("personal-site").get("mine").getAsJsonObject("personalInfo");
        assertEquals("Heart failure and hypertension", saved.get("skill").getAsString());
        assertEquals("Twenty years in cardiology", saved.get("profile").getAsString());
        assertTrue(server.<byte[]>store("oss-files").containsKey(saved.get("headImageUrl").getAsString()));   // the photo went up
        assertEquals(preview.getString(R.string.common_save_success), latestToast());
    }
}
