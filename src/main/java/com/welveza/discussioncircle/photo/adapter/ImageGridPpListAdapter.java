package com.welveza.discussioncircle.photo.adapter;

import android.content.Context;

import com.welveza.discussioncircle.photo.domain.ImageObjectVO;

import java.util.List;

/**
 * The album list of the drop-down popup; its rows are those of the album dialog.
 */
public class ImageGridPpListAdapter extends ImageCatelogAdapter {
    public ImageGridPpListAdapter(Context context, List<ImageObjectVO> albums) {
        super(context, albums);
    }
}
