package com.welveza.xslimagelib.domain;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * One image of an album: its media-store id, file (data), and its thumbnail file when the media
 * store has one.
 */
public class AlbumImage {
    public String id;
    public String data;
    public String thumbnail;

    public String getPath() {
        return data;
    }

    /** The file to show in a grid cell: the thumbnail if there is one, else the image. */
    public String getDisplayPath() {
        return thumbnail != null ? thumbnail : data;
    }

    /** Every image thumbnail the media store knows; none when it can't be read. */
    public static ArrayList<AlbumThumbnail> loadThumbnail(Context context) {
        ArrayList<AlbumThumbnail> thumbnails = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA}, null, null, null);
        if (cursor == null) {
            return thumbnails;
        }
        try {
            while (cursor.moveToNext()) {
                AlbumThumbnail thumbnail = new AlbumThumbnail();
                thumbnail.imageId = cursor.getString(0);
                thumbnail.data = cursor.getString(1);
                thumbnails.add(thumbnail);
            }
        } finally {
            cursor.close();
        }
        return thumbnails;
    }

    /** The images of an images query, each joined with its thumbnail; a null cursor gives none. */
    public static List<AlbumImage> readCursor(Cursor cursor, List<AlbumThumbnail> thumbnails) {
        List<AlbumImage> images = new ArrayList<>();
        if (cursor == null) {
            return images;
        }
        try {
            while (cursor.moveToNext()) {
                AlbumImage image = new AlbumImage();
                image.id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                image.data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                for (AlbumThumbnail thumbnail : thumbnails) {
                    if (image.id != null && image.id.equals(thumbnail.imageId)) {
                        image.thumbnail = thumbnail.data;
                        break;
                    }
                }
                images.add(image);
            }
        } finally {
            cursor.close();
        }
        return images;
    }
}
