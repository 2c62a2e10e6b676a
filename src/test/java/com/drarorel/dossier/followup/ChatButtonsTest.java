package com.drarorel.dossier.followup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drarorel.dossier.R;
import com.drarorel.dossier.followup.domain.ChatItem;
import com.drarorel.dossier.followup.resource.FormSendWebViewActivity;
import com.drarorel.dossier.medicalrecord.activity.main.SelectFormActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** The chat's buttons: a photo sent and seen in the chat's pictures, a picture of the phone's, a voice message (and one whose upload fails), a form from the form list. */
@Config(shadows = ChatButtonsTest.CameraWithPicture.class)
public class ChatButtonsTest extends FollowupJobsTestBase {

    /** The phone's camera: its picture is a small JPEG (the host's camera hands over no bytes). */
    @Implements(android.hardware.Camera.class)
    public static class CameraWithPicture extends ShadowCamera {
        @RealObject
        private android.hardware.Camera real;

        @Implementation
        @Override
        protected void takePicture(android.hardware.Camera.ShutterCallback shutter, android.hardware.Camera.PictureCallback raw,
                android.hardware.Camera.PictureCallback jpeg) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), real);
        }
    }

    @Before
    public void pointTheUploadsAtTheStandIn() {
        System.setProperty("cos.endpoint", server.baseUrl("cos"));
        server.store("forms").clear();
    }

    @After
    public void clearTheEndpoint() {
        System.clearProperty("cos.endpoint");
    }

    @Test
    public void photoIsSentToThePatientAndOpensInTheChatsPictures() throws Exception {
        FollowupChatActivity chat = QuickRepliesTest.openChat(this, "77");
        QuickRepliesTest.chatButton(chat, 1).performClick();   // the photo button
        ShadowActivity.IntentForResult camera = shadowOf(chat).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        FollowupChatCaptureActivity capture = open(FollowupChatCaptureActivity.class, camera.intent);
        android.view.SurfaceView preview = capture.findViewById(R.id.followup_chat_surface);
        capture.surfaceCreated(preview.getHolder());   // the preview's surface appears
        capture.findViewById(R.id.followup_chat_camera_capture_btn).performClick();
        android.app.Dialog saving = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        waitFor(() -> !saving.isShowing());   // the picture is kept
        capture.findViewById(R.id.followup_chat_camera_ok_btn).performClick();
        waitFor(capture::isFinishing);
        shadowOf(chat).receiveResult(camera.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        runService(chat, UploadImageService.class);
        JsonObject sent = waitForMessage("images");
        assertTrue(sent.get("content").getAsString().contains(shadowOf(capture).getResultIntent()
                .getStringExtra(FollowupChatCaptureActivity.KEY_IMAGE_PATH).replace(".jpg", "")));
        ChatItem shown = waitForRow(chat, item -> item.getImage() != null);

        rowView(chat, shown).findViewById(R.id.image_content).performClick();
        FollowupChatHistoryActivity pictures = started(chat, FollowupChatHistoryActivity.class);
        assertEquals(shown.getMessageId(), pictures.getIntent().getStringExtra("messageId"));
        assertEquals("1/1", ((TextView) pictures.findViewById(R.id.followup_chat_history_index)).getText().toString());
    }

    @Test
    public void galleryPictureIsSentToThePatient() throws Exception {
        FollowupChatActivity chat = QuickRepliesTest.openChat(this, "77");
        QuickRepliesTest.chatButton(chat, 2).performClick();   // the gallery button
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        com.welveza.mediaX.MediaXPickActivity picker = open(com.welveza.mediaX.MediaXPickActivity.class, pick.intent);
        // the system's picker answers with a picture of the phone's
        ShadowActivity.IntentForResult system = shadowOf(picker).getNextStartedActivityForResult();
        File phone = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "IMG_2001.jpg");
        try (FileOutputStream out = new FileOutputStream(phone)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(picker).receiveResult(system.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(phone)));
        assertTrue(picker.isFinishing());
        shadowOf(chat).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        runService(chat, UploadImageService.class);
        JsonObject sent = waitForMessage("images");
        assertTrue(sent.get("content").getAsString().contains(".jpg"));
        waitForRow(chat, item -> item.getImage() != null);
    }

    @Test
    public void heldVoiceButtonSendsAVoiceMessage() throws Exception {
        FollowupChatActivity chat = QuickRepliesTest.openChat(this, "77");
        Intent upload = holdToTalk(chat);
        Robolectric.buildIntentService(UploadVoiceService.class, upload).create().handleIntent();
        JsonObject sent = waitForMessage("voice");
        assertTrue(sent.get("content").getAsString().contains(new File(upload.getStringExtra("path")).getName()));
        waitForRow(chat, item -> item.getAudio() != null);
    }

    @Test
    public void voiceMessageWhoseUploadFailsSaysSoInTheChat() throws Exception {
        System.setProperty("cos.endpoint", server.baseUrl("no-storage"));   // the storage answers no upload (404)
        FollowupChatActivity chat = QuickRepliesTest.openChat(this, "77");
        Robolectric.buildIntentService(UploadVoiceService.class, holdToTalk(chat)).create().handleIntent();
        waitFor(() -> chat.getString(R.string.tip_message_send_fail).equals(latestToast()));
        assertTrue(server.store("followup-messages").isEmpty());
    }

    /** Holds the chat's talk button a while, as the doctor does: the voice upload that the chat starts. */
    private static Intent holdToTalk(FollowupChatActivity chat) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        chat.findViewById(R.id.followup_chat_send_voice).performClick();   // to the hold-to-talk button
        View talk = chat.findViewById(R.id.btnRecord);
        assertEquals(View.VISIBLE, talk.getVisibility());
        long down = SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Thread.sleep(1200);
        talk.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        Intent upload = startedService(chat, UploadVoiceService.class);
        try (FileOutputStream out = new FileOutputStream(upload.getStringExtra("path"))) {
            out.write(new byte[] {'#', '!', 'A', 'M', 'R', '\n'});   // what the recorder wrote (the host's writes none)
        }
        return upload;
    }

    @Test
    public void formButtonListsTheDoctorsFormsAndOpensOneToSend() throws Exception {
        JsonObject form = new JsonObject();
        form.addProperty("formName", "Quality of life");
        form.addProperty("formUrl", server.baseUrl("url.follow_up") + "forms/quality/view");
        form.addProperty("formType", 1);
        form.addProperty("formIdentity", "form-9");
        server.<JsonObject>store("forms").put("1", form);   // the doctor's forms (UserPagesRoutes)
        FollowupChatActivity chat = QuickRepliesTest.openChat(this, "77");
        QuickRepliesTest.chatButton(chat, 6).performClick();   // the form button
        SelectFormActivity forms = started(chat, SelectFormActivity.class);
        ListView list = forms.findViewById(R.id.select_form_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        FormSendWebViewActivity send = started(forms, FormSendWebViewActivity.class);
        assertEquals("77", send.getIntent().<com.drarorel.dossier.followup.domain.FollowupPatient>getParcelableExtra("patient").getId());
    }

    /** Runs the service of this type that the chat started, as the system would. */
    static void runService(Activity chat, Class<? extends android.app.IntentService> type) throws Exception {
        Robolectric.buildIntentService(type, startedService(chat, type)).create().handleIntent();
    }

    /** The intent of the service of this type that the chat started, once it has (the app starts others too: record sync ...). */
    static Intent startedService(Activity chat, Class<?> type) throws Exception {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i = shadowOf(chat).getNextStartedService(); i != null && found[0] == null; i = shadowOf(chat).getNextStartedService()) {
                if (type.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The doctor's message to patient 77 that the service received, once it has one with this field. */
    private JsonObject waitForMessage(String field) throws Exception {
        JsonObject[] found = new JsonObject[1];
        waitFor(() -> {
            for (JsonObject m : server.<JsonObject>store("followup-messages").values()) {
                if ("77".equals(m.get("patientGroupId").getAsString()) && m.get("content").getAsString().contains("\"" + field + "\"")) {
                    found[0] = m;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private interface RowTest {
        boolean holds(ChatItem item);
    }

    /** The chat's row that passes the test, once the chat shows it. */
    private static ChatItem waitForRow(FollowupChatActivity chat, RowTest test) throws Exception {
        ListView list = chat.findViewById(R.id.access_list);
        ChatItem[] found = new ChatItem[1];
        Callable<Boolean> shown = () -> {
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                if (adapter.getItem(i) instanceof ChatItem && test.holds((ChatItem) adapter.getItem(i))) {
                    found[0] = (ChatItem) adapter.getItem(i);
                }
            }
            return found[0] != null;
        };
        waitFor(shown);
        return found[0];
    }

    private static View rowView(FollowupChatActivity chat, ChatItem item) {
        ListView list = chat.findViewById(R.id.access_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == item) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("no row of " + item.getMessageId());
    }
}
