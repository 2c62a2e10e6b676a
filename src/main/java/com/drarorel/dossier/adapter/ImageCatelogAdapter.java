package com.drarorel.dossier.adapter;

import android.content.Context;

import com.welveza.discussioncircle.photo.domain.ImageObjectVO;

import java.util.List;

/**
 * The album list of the picture picker; the same list as
 * com.welveza.discussioncircle.photo.adapter.ImageCatelogAdapter.
 */
public class ImageCatelogAdapter extends com.welveza.discussioncircle.photo.adapter.ImageCatelogAdapter {

    public ImageCatelogAdapter(Context context, List<ImageObjectVO> albums) {
        super(context, albums);
    }
}
