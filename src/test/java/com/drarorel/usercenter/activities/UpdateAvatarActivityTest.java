package com.drarorel.usercenter.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.drarorel.usercenter.R;
import com.drarorel.usercenter.UserCenterStandIn;
import com.drarorel.usercenter.UserSystem;
import com.drarorel.usercenter.utils.NewUserInfoSharedPreference;
import com.welveza.mediaX.Constants;
import com.welveza.mediaX.MediaXPickActivity;
import com.welveza.mediaX.entity.LocalMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Map;

import stubserver.StandInServer;

/** Changing the avatar: the picker with a square crop, then the upload and the refreshed profile. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAvatarActivityTest {

    @Test
    public void croppedPickIsUploadedAsAvatarAndTheProfileRefreshed() throws Exception {
        StandInServer server = UserCenterStandIn.get();
        server.<String>store("tokens").put("avatar-token", "1003");
        UpdateAvatarActivity screen = Robolectric.buildActivity(UpdateAvatarActivity.class).setup().get();
        NewUserInfoSharedPreference.saveUserToken(screen, "avatar-token");

        screen.findViewById(R.id.change_avatar).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(188, pick.requestCode);
        assertEquals(MediaXPickActivity.class.getName(), pick.intent.getComponent().getClassName());

        File cut = new File(screen.getCacheDir(), "cut.jpg");
        try (FileOutputStream out = new FileOutputStream(cut)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        LocalMedia media = new LocalMedia();
        media.setPath(new File(screen.getCacheDir(), "original.jpg").getPath());
        media.setCutPath(cut.getPath());
        ArrayList<LocalMedia> picked = new ArrayList<>();
        picked.add(media);
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra(Constants.EXTRA_MEDIA_PATHS, picked));

        Map<String, String> avatars = server.store("avatars");
        for (int i = 0; i < 500 && !String.valueOf(UserSystem.getAvatar(screen)).startsWith("http"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(avatars.get("1003").contains("filename=\"cut.jpg\""));
        assertEquals(server.baseUrl("url.uas") + "avatar/1003", UserSystem.getAvatar(screen));
        assertEquals(1003, UserSystem.getUserId(screen));
    }
}
