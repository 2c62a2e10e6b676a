package com.welveza.discussioncircle.domain;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Images the discussion-circle page hands to the viewer for editing: the image paths and the one
 * shown first. The page sends it as JSON, for example
 * {"index":0,"imagePathList":[{"imageUrl":"https://..."}]}.
 */
public class EditImage implements Serializable {

    /**
     * One image; its URL is replaced by the edited copy's.
     */
    public static class ImagePath implements Serializable {
        private String imageUrl;

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }

    private int index;
    private ArrayList<ImagePath> imagePathList = new ArrayList<>();

    public static EditImage parse(String json) {
        EditImage editImage = new Gson().fromJson(json, EditImage.class);
        if (editImage.imagePathList == null) {
            editImage.imagePathList = new ArrayList<>();
        }
        return editImage;
    }

    public int getIndex() {
        return index;
    }

    public ArrayList<ImagePath> getImagePathList() {
        return imagePathList;
    }

    /**
     * The URLs of the image paths, in order.
     */
    public ArrayList<String> getImageUrls() {
        ArrayList<String> urls = new ArrayList<>();
        for (ImagePath imagePath : imagePathList) {
            urls.add(imagePath.getImageUrl());
        }
        return urls;
    }
}
