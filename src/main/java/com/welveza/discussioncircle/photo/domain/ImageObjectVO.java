package com.welveza.discussioncircle.photo.domain;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.drarorel.dossier.model.ThumbnailVO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One row of a media-store images query: an image, or from readCursor(Cursor) one album (its
 * bucket and the picture that stands for it). index is the image's place in a selection,
 * position its place in the grid.
 */
public class ImageObjectVO {
    public String id;
    public String bucket_id;
    public String bucket_display_name;
    public String data;
    /** The thumbnail file the media store holds for this image, or null. */
    public String thumbnail;
    public int index;
    public int position;

    /** Every image thumbnail the media store holds; none when it can't be read. */
    public static ArrayList<ThumbnailVO> loadThumbnail(Context context) {
        ArrayList<ThumbnailVO> thumbnails = new ArrayList<ThumbnailVO>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA},
                null, null, null);
        if (cursor == null) {
            return thumbnails;
        }
        try {
            while (cursor.moveToNext()) {
                ThumbnailVO thumbnail = new ThumbnailVO();
                thumbnail.id = cursor.getString(0);
                thumbnail.image_id = cursor.getString(1);
                thumbnail.data = cursor.getString(2);
                thumbnails.add(thumbnail);
            }
        } finally {
            cursor.close();
        }
        return thumbnails;
    }

    /** The first row of each album (bucket) of an images query, in the query's order. */
    public static List<ImageObjectVO> readCursor(Cursor cursor) {
        List<ImageObjectVO> albums = new ArrayList<ImageObjectVO>();
        Set<String> bucketIds = new HashSet<String>();
        for (ImageObjectVO image : readCursor(cursor, new ArrayList<ThumbnailVO>())) {
            if (bucketIds.add(image.bucket_id)) {
                albums.add(image);
            }
        }
        return albums;
    }

    /** The rows of an images query, each joined with its thumbnail; a null cursor gives none. */
    public static List<ImageObjectVO> readCursor(Cursor cursor, List<ThumbnailVO> thumbnails) {
        List<ImageObjectVO> images = new ArrayList<ImageObjectVO>();
        if (cursor == null) {
            return images;
        }
        while (cursor.moveToNext()) {
            ImageObjectVO image = new ImageObjectVO();
            image.id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));
            image.bucket_id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_ID));
            image.bucket_display_name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
            image.data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
            for (ThumbnailVO thumbnail : thumbnails) {
                if (image.id != null && image.id.equals(thumbnail.image_id)) {
                    image.thumbnail = thumbnail.data;
                    break;
                }
            }
            images.add(image);
        }
        return images;
    }
}
