package com.welveza.mediaX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.welveza.mediaX.config.MediaXMimeType;
import com.welveza.mediaX.entity.LocalMedia;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaXTest {

    @Test
    public void pickedContentImageIsCopiedCroppedAndReturnedUnderPath() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MediaX.create(host).openGallery(MediaXMimeType.ofImage()).selectionMode(1).enableCrop(true)
                .withAspectRatio(1, 1).forResult(188);
        ShadowActivity.IntentForResult open = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(188, open.requestCode);
        assertEquals(MediaXPickActivity.class.getName(), open.intent.getComponent().getClassName());

        MediaXPickActivity pick = Robolectric.buildActivity(MediaXPickActivity.class, open.intent).setup().get();
        Intent system = shadowOf(pick).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, system.getAction());
        assertEquals("image/*", system.getType());
        assertTrue(!system.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));

        Uri picked = Uri.parse("content://media/external/images/a.png");
        shadowOf(pick.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(pick).receiveResult(system, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(pick).getNextStartedActivity();
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());

        File cut = new File(pick.getCacheDir(), "cut.jpg");
        shadowOf(pick).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(cut)));
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        List<LocalMedia> result = MediaX.obtainMultipleResult(shadowOf(pick).getResultIntent());
        assertEquals(1, result.size());
        assertEquals(cut.getPath(), result.get(0).getCutPath());
        assertEquals(picked, result.get(0).getUri());
        assertEquals(3, new File(result.get(0).getPath()).length());
    }

    @Test
    public void cropResultIsReturnedByThePickerRecreatedWhileTheCropScreenWasOpen() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MediaX.create(host).openGallery(MediaXMimeType.ofImage()).selectionMode(1).enableCrop(true).forResult(5);
        ActivityController<MediaXPickActivity> controller = Robolectric.buildActivity(MediaXPickActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup();
        Uri photo = Uri.parse("content://media/external/images/b.png");
        shadowOf(controller.get().getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[]{4, 5}));
        shadowOf(controller.get()).receiveResult(shadowOf(controller.get()).getNextStartedActivity(),
                Activity.RESULT_OK, new Intent().setData(photo));
        Intent crop = shadowOf(controller.get()).getNextStartedActivity();

        // the device is turned while the crop screen is open
        controller.recreate();
        File cut = new File(controller.get().getCacheDir(), "turned.jpg");
        shadowOf(controller.get()).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(cut)));

        List<LocalMedia> result = MediaX.obtainMultipleResult(shadowOf(controller.get()).getResultIntent());
        assertEquals(1, result.size());
        assertEquals(cut.getPath(), result.get(0).getCutPath());
        assertEquals(photo, result.get(0).getUri());
    }
}
