package com.welveza.discussioncircle.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.drarorel.dossier.adapter.PhotoGridViewAdapter;
import com.example.haozhixin.discussioncircle.R;
import com.welveza.discussioncircle.photo.photoutil.AppUseStateShareService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareImageGridViewActivityTest {
    /** Rows of the media store the test serves: id, bucket id, album name, file. */
    static final List<String[]> IMAGES = new ArrayList<>();

    @Before
    public void noImages() {
        IMAGES.clear();
    }

    @Test
    public void pickedPicturesAreCopiedAndHandedBack() throws Exception {
        image("1", "Camera", 400, 300);
        image("1", "Camera", 200, 200);
        ShareImageGridViewActivity activity = open(new Intent().putExtra("source", "social"));
        pick(activity, 0);
        pick(activity, 1);
        activity.findViewById(R.id.quit).performClick();

        List<String> paths = result(activity);
        assertEquals(2, paths.size());
        assertTrue(new File(paths.get(0)).exists());
        // "social" thumbnails are half the shorter side of the picture: 300 / 2
        Bitmap thumbnail = BitmapFactory.decodeFile(new File(paths.get(0)).getParent() + "/c_" + new File(paths.get(0)).getName());
        assertEquals(150, thumbnail.getWidth());
    }

    @Test
    public void withoutHdImagesABigPictureIsConvertedAtScreenSize() throws Exception {
        AppUseStateShareService.ausss = null; // the settings of this test's app, and none kept for the next test
        try {
            AppUseStateShareService.getInstance(RuntimeEnvironment.getApplication()).setSaveHDImg(false);
            image("1", "Camera", 1280, 960);
            ShareImageGridViewActivity activity = open(new Intent());
            pick(activity, 0);
            activity.findViewById(R.id.quit).performClick();

            int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
            assertTrue(BitmapFactory.decodeFile(result(activity).get(0)).getWidth() <= screenWidth);
        } finally {
            AppUseStateShareService.ausss = null;
        }
    }

    @Test
    public void picturesAlreadyHeldCountAgainstTheNine() throws Exception {
        image("1", "Camera", 50, 50);
        image("1", "Camera", 50, 50);
        ShareImageGridViewActivity activity = open(new Intent().putExtra("maxImage", "8"));
        pick(activity, 0);
        pick(activity, 1);

        TextView quit = activity.findViewById(R.id.quit);
        assertEquals("确定(1)", quit.getText().toString());
        assertEquals(1, ((PhotoGridViewAdapter) ((GridView) activity.findViewById(R.id.imageGridView)).getAdapter()).getmImgList().size());
    }

    @Test
    public void anotherAlbumIsChosenFromTheFolderDialog() throws Exception {
        image("1", "Camera", 50, 50);
        image("2", "Screenshots", 50, 50);
        image("2", "Screenshots", 50, 50);
        ShareImageGridViewActivity activity = open(new Intent());
        assertEquals(1, grid(activity).getAdapter().getCount());

        activity.findViewById(R.id.back_title_right_img).performClick();
        ListView albums = ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.pplistview);
        assertEquals(2, albums.getCount());
        albums.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, grid(activity).getAdapter().getCount());
    }

    @Test
    public void withoutPicturesConfirmingReturnsAnEmptyChoice() throws Exception {
        ShareImageGridViewActivity activity = open(new Intent());
        activity.findViewById(R.id.quit).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(2, shadowOf(activity).getResultCode());
        assertEquals("", shadowOf(activity).getResultIntent().getSerializableExtra("picpaths"));
        assertNull(grid(activity).getAdapter());
    }

    private static void image(String bucketId, String album, int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "img" + IMAGES.size() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        IMAGES.add(new String[]{String.valueOf(IMAGES.size() + 1), bucketId, album, file.getPath()});
    }

    private static ShareImageGridViewActivity open(Intent intent) {
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        intent.setClass(RuntimeEnvironment.getApplication(), ShareImageGridViewActivity.class);
        ShareImageGridViewActivity activity = Robolectric.buildActivity(ShareImageGridViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static GridView grid(ShareImageGridViewActivity activity) {
        return activity.findViewById(R.id.imageGridView);
    }

    private static void pick(ShareImageGridViewActivity activity, int position) {
        GridView grid = grid(activity);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static List<String> result(ShareImageGridViewActivity activity) throws InterruptedException {
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(2, shadowOf(activity).getResultCode());
        return (List<String>) shadowOf(activity).getResultIntent().getSerializableExtra("picpaths");
    }

    /** The media store: images, all or by album, no thumbnails. Like a current platform's, it takes plain columns only. */
    public static class Media extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            for (String column : projection) {
                if (!column.matches("\\w+")) {
                    throw new IllegalArgumentException("Invalid column " + column);
                }
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            if (!uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                return cursor;
            }
            for (String[] image : IMAGES) {
                boolean wanted = selection == null || image[1].equals(args[0]);
                if (!wanted) {
                    continue;
                }
                MatrixCursor.RowBuilder row = cursor.newRow();
                for (String column : projection) {
                    row.add(column.equals(MediaStore.Images.ImageColumns._ID) ? image[0]
                            : column.equals(MediaStore.Images.ImageColumns.BUCKET_ID) ? image[1]
                            : column.equals(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME) ? image[2]
                            : column.equals(MediaStore.Images.ImageColumns.DATA) ? image[3] : null);
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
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
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
