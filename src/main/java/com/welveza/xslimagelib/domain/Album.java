package com.welveza.xslimagelib.domain;

import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One media-store image album (bucket): its id, name, image count and newest image.
 */
public class Album {
    private String bucketId;
    private String bucketDisplayName;
    private int count;
    private String coverPath;

    /**
     * One album per bucket of an images query, in the order of its first row, which gives the
     * cover; a null cursor gives an empty list.
     */
    public static List<Album> readCursor(Cursor cursor) {
        List<Album> albums = new ArrayList<>();
        if (cursor == null) {
            return albums;
        }
        Map<String, Album> byBucket = new HashMap<>();
        try {
            while (cursor.moveToNext()) {
                String bucketId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
                Album album = byBucket.get(bucketId);
                if (album == null) {
                    album = new Album();
                    album.bucketId = bucketId;
                    album.bucketDisplayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    album.coverPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    byBucket.put(bucketId, album);
                    albums.add(album);
                }
                album.count++;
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
