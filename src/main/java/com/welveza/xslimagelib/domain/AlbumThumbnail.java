package com.welveza.xslimagelib.domain;

/**
 * The media store's thumbnail of one image: the image's id and the thumbnail file.
 */
public class AlbumThumbnail {
    public String imageId;
    public String data;
}
