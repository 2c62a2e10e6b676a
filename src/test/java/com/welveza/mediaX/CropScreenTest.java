package com.welveza.mediaX;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;

import androidx.appcompat.widget.Toolbar;

import com.welveza.mediaX.config.MediaXMimeType;
import com.welveza.mediaX.entity.LocalMedia;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLegacyMatrix;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** The crop screen (uCrop, translated to androidx by the build) as the avatar's picker starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CropScreenTest.SelfSetMatrix.class)
public class CropScreenTest {

    /**
     * Robolectric's legacy Matrix empties itself on set(itself), which a device's Matrix leaves as it
     * is; uCrop's TransformImageView does that on every move of the image.
     */
    @Implements(Matrix.class)
    public static class SelfSetMatrix extends ShadowLegacyMatrix {
        @RealObject
        private Matrix real;

        @Implementation
        @Override
        protected void set(Matrix src) {
            if (src != real) {
                super.set(src);
            }
        }
    }

    @Test
    public void squareCropOfAPickedImageOpensAndReturnsTheCroppedFile() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MediaX.create(host).openGallery(MediaXMimeType.ofImage()).selectionMode(1).enableCrop(true)
                .withAspectRatio(1, 1).freeStyleCropEnabled(false).showCropFrame(true).forResult(188);
        ShadowActivity.IntentForResult open = shadowOf(host).getNextStartedActivityForResult();
        MediaXPickActivity pick = Robolectric.buildActivity(MediaXPickActivity.class, open.intent).setup().get();
        Intent system = shadowOf(pick).getNextStartedActivity();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri picked = Uri.parse("content://media/external/images/photo.png");
        shadowOf(pick.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(pick).receiveResult(system, Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = shadowOf(pick).getNextStartedActivity();
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());

        UCropActivity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        // the crop button of the screen's toolbar (its action bar) shows once the picture is loaded
        Toolbar bar = cropScreen.findViewById(com.yalantis.ucrop.R.id.toolbar);
        idleUntil(() -> bar.getMenu().findItem(com.yalantis.ucrop.R.id.menu_crop).isVisible());
        bar.getMenu().performIdentifierAction(com.yalantis.ucrop.R.id.menu_crop, 0);
        idleUntil(cropScreen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
        Intent cropped = shadowOf(cropScreen).getResultIntent();
        int width = cropped.getIntExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, 0);
        assertTrue(width > 0);
        // the 1:1 frame of the avatar
        assertEquals(width, cropped.getIntExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, -1));
        shadowOf(pick).receiveResult(crop, Activity.RESULT_OK, cropped);
        List<LocalMedia> result = MediaX.obtainMultipleResult(shadowOf(pick).getResultIntent());
        assertEquals(UCrop.getOutput(cropped).getPath(), result.get(0).getCutPath());
        assertTrue(new File(result.get(0).getCutPath()).length() > 0);
    }

    /** Runs the main looper while the crop's tasks load and save the picture in the background. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}
