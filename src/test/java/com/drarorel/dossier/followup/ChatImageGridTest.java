package com.drarorel.dossier.followup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.GridView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.followup.domain.FollowupChatMoreItem;
import com.drarorel.dossier.medicalrecord.usercenter.FeedbackLocalActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The chat's picture grid (as the feedback chat opens it): a picture of the phone's chosen and sent. */
public class ChatImageGridTest extends FollowupJobsTestBase {

    @After
    public void clearTheEndpoint() {
        System.clearProperty("cos.endpoint");
    }

    @Test
    public void pictureChosenInTheGridIsSent() throws Exception {
        System.setProperty("cos.endpoint", server.baseUrl("cos"));
        File picture = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "IMG_3001.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContactListInviteTest.Rows.columns = new String[] {MediaStore.Images.Media.DATA};   // the phone's pictures
        ContactListInviteTest.Rows.rows = new Object[][] {{picture.getAbsolutePath()}};
        Robolectric.setupContentProvider(ContactListInviteTest.Rows.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity helpRow = Robolectric.buildActivity(Activity.class).setup().get();
        FeedbackLocalActivity.go(helpRow, "帮助", "usercenter");   // as the user centre's help row opens the chat
        FeedbackLocalActivity chat = started(helpRow, FeedbackLocalActivity.class);
        List<FollowupChatMoreItem> items = FollowupChatMoreItem.getFollowupFeedBackChatMoreItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getItemType() == 2) {   // the picture button
                attachedRow(chat.findViewById(R.id.followup_chat_more_area), i).performClick();
            }
        }
        ShadowActivity.IntentForResult asked = shadowOf(chat).getNextStartedActivityForResult();
        FollowupChatImageGridActivity grid = open(FollowupChatImageGridActivity.class, asked.intent);
        GridView pictures = grid.findViewById(R.id.followup_chat_image_grid);
        assertEquals(1, pictures.getAdapter().getCount());
        pictures.performItemClick(pictures.getAdapter().getView(0, null, pictures), 0, 0);
        Button done = grid.findViewById(R.id.followup_chat_image_grid_done);
        assertTrue(done.getText().toString().endsWith("(1/9)"));
        done.performClick();
        shadowOf(chat).receiveResult(asked.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());

        ChatButtonsTest.runService(chat, UploadImageService.class);
        waitFor(() -> server.<JsonObject>store("followup-messages").values().stream()
                .anyMatch(m -> m.get("content").getAsString().contains("IMG_3001")));
    }
}
