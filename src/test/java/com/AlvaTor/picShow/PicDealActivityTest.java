package com.AlvaTor.picShow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PicDealActivityTest {

    @Before
    public void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void reset() {
        ShadowPausedAsyncTask.reset();
    }

    private TouchView touchView(View view) {
        if (view instanceof TouchView) {
            return (TouchView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TouchView found = touchView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private PicDealActivity show(String path) {
        Intent intent = new Intent().putExtra("picUrl", path).putExtra("picSource", "Local");
        PicDealActivity activity = Robolectric.buildActivity(PicDealActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void localPictureIsShown() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PicDealActivity activity = show(file.getAbsolutePath());
        assertNotNull(touchView(activity.getWindow().getDecorView()).getDrawable());
    }

    @Test
    public void webPictureThatCannotBeLoadedSaysSo() {
        Intent intent = new Intent().putExtra("picUrl", "http://127.0.0.1:1/pic.png").putExtra("picSource", "Web"); // nothing listens there
        Robolectric.buildActivity(PicDealActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        assertEquals("图片加载失败", ShadowToast.getTextOfLatestToast());
    }
}
