package com.welveza.xslimagelib.domain;

import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * One media-store image album (bucket): its id, name, image count and newest image.
 */
public class Album {
    private String bucketId;
    private String bucketDisplayName;
    private int count;
    private String coverPath;

    /** One album per row of a grouped images query; a null cursor gives an empty list. */
    public static List<Album> readCursor(Cursor cursor) {
        List<Album> albums = new ArrayList<>();
        if (cursor == null) {
            return albums;
        }
        try {
            while (cursor.moveToNext()) {
                Album album = new Album();
                album.bucketId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
                album.bucketDisplayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                album.coverPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                int countIndex = cursor.getColumnIndex("_count");
                album.count = countIndex < 0 ? 0 : cursor.getInt(countIndex);
                albums.add(album);
            }
        } finally {
            cursor.close();
        }
        return albums;
    }

    public String getBucketId() {
        return bucketId;
    }

    public String getBucketDisplayName() {
        return bucketDisplayName;
    }

    public int getCount() {
        return count;
    }

    public String getCoverPath() {
        return coverPath;
    }
}
