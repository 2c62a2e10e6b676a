package com.drarorel.dossier.discover.domain;

/**
 * One picture of a discussion to upload: the data or content URL the page shows and the local
 * file path that is uploaded.
 */
public class UploadFileInfoImageUrl {

    private String imageUrl;
    private String imagePath;

    public UploadFileInfoImageUrl(String imageUrl, String imagePath) {
        this.imageUrl = imageUrl;
        this.imagePath = imagePath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImagePath() {
        return imagePath;
    }
}
