package com.obleren.userinfoconfig.util;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads the list items' pictures.
 */
public class ImageLoaderUtils {

    public static void displayImageForIv(ImageView imageView, String url) {
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }
}
