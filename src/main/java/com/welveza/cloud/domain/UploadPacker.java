/*
 * Holds the details of one share upload (its uid, title, audio length, image paths and upload
 * token), parsed from a JSON string with fastjson, and derives the local file paths and bare file
 * names to upload. The parse factories return an empty instance for empty input. parseByImages and
 * parseByAudio also mark which media kind is present and build the storage key root from the
 * caller's uid and the parsed shareUid.
 */
package com.welveza.cloud.domain;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UploadPacker {
    String shareUid;
    long audioLength;
    String[] imageKeys;
    String title;
    /**
     * hasAudio and hasImages are set only by parseByAudio and parseByImages respectively; they
     * have no setter, so parse and the constructor leave both false.
     */
    private boolean hasAudio;
    private boolean hasImages;
    private boolean isSuccess;
    private String uploadToken;
    private String keyRoot;
    private String audioLocalPath;

    public UploadPacker() {
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public long getAudioLength() {
        return audioLength;
    }

    public void setAudioLength(long audioLength) {
        this.audioLength = audioLength;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShareUid() {
        return shareUid;
    }

    public void setShareUid(String shareUid) {
        this.shareUid = shareUid;
    }

    public String[] getImageKeys() {
        return imageKeys;
    }

    public void setImageKeys(String[] imageKeys) {
        this.imageKeys = imageKeys;
    }

    public boolean hasAudio() {
        return hasAudio;
    }

    public boolean hasImages() {
        return hasImages;
    }

    public String getUploadToken() {
        return uploadToken;
    }

    public void setUploadToken(String token) {
        this.uploadToken = token;
    }

    public String getKeyRoot() {
        return keyRoot;
    }

    public void setKeyRoot(String keyRoot) {
        this.keyRoot = keyRoot;
    }

    public String getAudioLocalPath() {
        return audioLocalPath;
    }

    public void setAudioLocalPath(String audioLocalPath) {
        this.audioLocalPath = audioLocalPath;
    }

    /**
     * Copies imageKeys into a new list, so callers may modify the result; null or empty keys yield
     * an empty list.
     */
    public List<String> getImageLocalPaths() {
        List<String> uploadFilePaths = new ArrayList<>();
        if (imageKeys != null && imageKeys.length != 0) {
            Collections.addAll(uploadFilePaths, imageKeys);
        }
        return uploadFilePaths;
    }

    /**
     * Maps each image path to the text after its last slash, so "dir/sub/a.jpg" becomes "a.jpg";
     * the array is presized to the path count so toArray fills it in place.
     */
    public String[] getImageNames() {
        String[] imageNames = new String[getImageLocalPaths().size()];

        List<String> fileNameList = new ArrayList<>();

        for (String path : getImageLocalPaths()) {
            fileNameList.add(getFileName(path));
        }
        return fileNameList.toArray(imageNames);
    }

    public String getAudioName() {
        String localPath = getAudioLocalPath();
        // A missing audio path gives an empty name rather than reaching getFileName with null.
        if (TextUtils.isEmpty(localPath)) {
            return "";
        }
        return getFileName(localPath);
    }

    public static UploadPacker parse(String postBackObject) {
        if (TextUtils.isEmpty(postBackObject)) {
            return new UploadPacker();
        }
        return JSON.parseObject(postBackObject, UploadPacker.class);
    }

    public static UploadPacker parseByImages(String postBackObject, int uid) {
        if (TextUtils.isEmpty(postBackObject)) {
            return new UploadPacker();
        }
        UploadPacker uploadPacker = JSON.parseObject(postBackObject, UploadPacker.class);
        uploadPacker.hasImages = true;
        // With uid 7 and shareUid "abc" the key root is "7/abc/"; a null shareUid is concatenated
        // as the text "null".
        uploadPacker.setKeyRoot(uid + "/" + uploadPacker.getShareUid() + "/");
        return uploadPacker;
    }

    public static UploadPacker parseByAudio(String postBackObject, int uid) {
        if (TextUtils.isEmpty(postBackObject)) {
            return new UploadPacker();
        }
        UploadPacker uploadPacker = JSON.parseObject(postBackObject, UploadPacker.class);
        uploadPacker.hasAudio = true;
        uploadPacker.setKeyRoot(uid + "/" + uploadPacker.getShareUid() + "/");
        return uploadPacker;
    }

    /**
     * When the path has no slash, lastIndexOf gives -1, so the start index is 0 and the whole
     * string is returned.
     */
    private String getFileName(String path) {
        return path.substring(path.lastIndexOf("/") + 1, path.length());
    }
}
