package com.welveza.xslimagelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obleren.commonservice.network.CommonHttpClient;
import com.welveza.imageloader.XSLImageLoader;
import com.welveza.imageloader.XSLImageLoaderConfiguration;
import com.welveza.xslimagelib.activity.BrowseImageActivity;
import com.welveza.xslimagelib.activity.DrawPhotoActivity;
import com.welveza.xslimagelib.activity.ShareContinuousCaptureActivity;
import com.welveza.xslimagelib.activity.ShareImageGridViewActivity;
import com.welveza.xslimagelib.util.ProgressDialogWrapper;
import com.welveza.xslimagelib.view.MosaicImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StandInServer;

/** The image library's screens: viewer, mosaic editor with upload, multi-shot camera, album picker. */
@RunWith(RobolectricTestRunner.class)
public class ImageScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> broadcasts = new ArrayList<>();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.startForApp(app);
        System.setProperty("cos.endpoint", server.baseUrl("cos"));
        XSLImageLoader.getInstance().init(app, new XSLImageLoaderConfiguration.Builder().build());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        IntentFilter filter = new IntentFilter(XSLImageConstants.XSL_IMAGE_MODIFIED_ACTION);
        filter.addAction("com.media.selected");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("cos.endpoint");
        server.close();
        // the media-centre client is kept in a static field: the next test's stand-in has another port
        java.lang.reflect.Field client = CommonHttpClient.class.getDeclaredField("mMediaCenterService");
        client.setAccessible(true);
        client.set(null, null);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {   // ends as soon as it holds
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private File photo(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void viewerPutsTheMosaicImageInPlaceAndBroadcastsTheListOnClose() {
        Intent intent = new Intent(app, BrowseImageActivity.class)
                .putStringArrayListExtra(BrowseImageActivity.URLS, new ArrayList<>(Arrays.asList("file:///a.jpg", "file:///b.jpg")))
                .putExtra(BrowseImageActivity.INDEX, 1).putExtra(BrowseImageActivity.SHOW_MOSAIC, true)
                .putExtra(BrowseImageActivity.CALLBACK_ID, "cb7").putExtra(BrowseImageActivity.UPLOAD_SCENE, "content.patient.file");
        BrowseImageActivity activity = Robolectric.buildActivity(BrowseImageActivity.class, intent).setup().get();
        assertEquals("2/2", ((TextView) activity.findViewById(R.id.browse_image_indicator)).getText().toString());

        activity.findViewById(R.id.browse_image_edit_bar).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("file:///b.jpg", edit.getStringExtra(DrawPhotoActivity.FILE_PATH));
        assertEquals("content.patient.file", edit.getStringExtra("uploadScene"));
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK,
                new Intent().putExtra(DrawPhotoActivity.EXTRA_KEY_MOSAIC_IMAGE_URL, "http://127.0.0.1:9/m.jpg"));
        activity.findViewById(R.id.close).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(activity.isFinishing());
        assertEquals(1, broadcasts.size());
        assertEquals(Arrays.asList("file:///a.jpg", "http://127.0.0.1:9/m.jpg"),
                broadcasts.get(0).getStringArrayListExtra(BrowseImageActivity.IMAGE_URLS));
        assertEquals("cb7", broadcasts.get(0).getStringExtra(BrowseImageActivity.CALLBACK_ID));
    }

    @Test
    public void viewerReportsTheSaveOfAnImageTheLoaderHoldsInMemory() throws Exception {
        String url = "file://" + photo("kept.jpg").getPath();
        // in the loader's memory cache but not on disk: the save's load answers at once
        ImageLoader.getInstance().loadImageSync(url, new DisplayImageOptions.Builder().cacheInMemory(true).build());
        Intent intent = new Intent(app, BrowseImageActivity.class)
                .putStringArrayListExtra(BrowseImageActivity.URLS, new ArrayList<>(Arrays.asList(url)))
                .putExtra(BrowseImageActivity.SHOW_MENU, true);
        BrowseImageActivity activity = Robolectric.buildActivity(BrowseImageActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        ((ViewGroup) activity.findViewById(R.id.parent_layout)).getChildAt(0).performClick();   // "save to album"
        await(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void mosaicEditorShowsThePhotoAndUploadsTheEditedCopyToTheScene() throws Exception {
        Intent intent = new Intent(app, DrawPhotoActivity.class)
                .putExtra(DrawPhotoActivity.FILE_PATH, photo("case.jpg").getPath()).putExtra("uploadScene", "content.patient.file");
        DrawPhotoActivity activity = Robolectric.buildActivity(DrawPhotoActivity.class, intent).setup().get();
        ViewGroup content = activity.findViewById(R.id.draw_photo_view);
        await(() -> content.getChildCount() == 1);
        MosaicImageView mosaic = (MosaicImageView) content.getChildAt(0);
        assertTrue(mosaic.sourceBitmap != null && mosaic.mosaicBitmap != null);

        activity.findViewById(R.id.back_title_right_img).performClick();
        await(activity::isFinishing);
        String url = shadowOf(activity).getResultIntent().getStringExtra(DrawPhotoActivity.EXTRA_KEY_MOSAIC_IMAGE_URL);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(url, url.startsWith(server.baseUrl("url.media_center") + "files/content.patient.file/"));
    }

    @Test
    public void loadingShowsOnAScreenOpenedAfterOneThatClosedWhileLoading() {
        ActivityController<Activity> closed = Robolectric.buildActivity(Activity.class).setup();
        ProgressDialogWrapper.showLoading(closed.get(), "first");
        closed.pause().stop().destroy();   // gone without dismissLoading

        ProgressDialogWrapper.showLoading(Robolectric.buildActivity(Activity.class).setup().get(), "second");
        ProgressDialog shown = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertEquals("second", shadowOf(shown).getMessage().toString());
    }

    @Test
    public void multiShotCameraReturnsTheSavedShots() throws Exception {
        Intent intent = new Intent(app, ShareContinuousCaptureActivity.class)
                .putExtra(ShareContinuousCaptureActivity.LIMIT, 2).putExtra(ShareContinuousCaptureActivity.CALLBACK_ID, "cb8");
        ShareContinuousCaptureActivity activity = Robolectric.buildActivity(ShareContinuousCaptureActivity.class, intent).setup().get();
        activity.findViewById(R.id.camera_btn).performClick();
        activity.onCameraCaptured(new byte[]{1, 2, 3, 4});   // what the camera view hands on for the shot
        TextView quit = activity.findViewById(R.id.quit);
        assertEquals("确定(1)", quit.getText().toString());
        await(() -> { quit.performClick(); return activity.isFinishing(); });

        @SuppressWarnings("unchecked")
        List<String> paths = (List<String>) shadowOf(activity).getResultIntent().getSerializableExtra("path");
        assertEquals(1, paths.size());
        assertEquals(4, new File(paths.get(0)).length());
        ShadowLooper.idleMainLooper();
        assertEquals("cb8", broadcasts.get(0).getStringExtra("callbackId"));
    }

    /** The media store as the picker reads it: one album, two images. Like a current platform's, it takes plain columns only. */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            for (String column : projection) {
                if (!column.matches("\\w+")) {
                    throw new IllegalArgumentException("Invalid column " + column);
                }
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.toString().contains("thumbnails")) {
                return cursor;
            }
            for (String id : new String[]{"1", "2"}) {
                List<Object> row = new ArrayList<>();
                for (String column : projection) {
                    row.add(column.equals(MediaStore.Images.Media.DATA) ? "/sdcard/DCIM/" + id + ".jpg"
                            : column.equals(MediaStore.Images.Media.BUCKET_DISPLAY_NAME) ? "Camera"
                            : column.equals(MediaStore.Images.Media.BUCKET_ID) ? "77" : id);
                }
                cursor.addRow(row.toArray());
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void albumPickerReturnsTheTappedImages() {
        Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
        Intent intent = new Intent(app, ShareImageGridViewActivity.class).putExtra(ShareImageGridViewActivity.LIMIT, 1);
        ShareImageGridViewActivity activity = Robolectric.buildActivity(ShareImageGridViewActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        GridView grid = activity.findViewById(R.id.imageGridView);
        assertEquals(2, grid.getAdapter().getCount());

        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);   // over the limit of 1
        activity.findViewById(R.id.quit).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Arrays.asList("/sdcard/DCIM/2.jpg"), shadowOf(activity).getResultIntent().getSerializableExtra("path"));
    }

    @Test
    public void albumPickerClearsTheCountWhenAnotherAlbumOpens() {
        Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
        Intent intent = new Intent(app, ShareImageGridViewActivity.class);
        ShareImageGridViewActivity activity = Robolectric.buildActivity(ShareImageGridViewActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        GridView grid = activity.findViewById(R.id.imageGridView);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        TextView quit = activity.findViewById(R.id.quit);
        assertEquals("确定(1)", quit.getText().toString());

        activity.findViewById(R.id.back_title_right_img).performClick();
        ListView albums = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.main_list_view);
        albums.performItemClick(albums.getAdapter().getView(0, null, albums), 0, 0);
        ShadowLooper.idleMainLooper();

        assertEquals("确定", quit.getText().toString());
        assertFalse(quit.isEnabled());
    }

    @Test
    public void albumPickerListsEachAlbumOnceWithItsCount() {
        Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
        ShareImageGridViewActivity activity = Robolectric.buildActivity(ShareImageGridViewActivity.class,
                new Intent(app, ShareImageGridViewActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.back_title_right_img).performClick();
        ListView albums = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.main_list_view);
        assertEquals(1, albums.getAdapter().getCount());
        assertEquals("Camera (2)", ((TextView) albums.getAdapter().getView(0, null, albums)).getText().toString());
    }
}
