package com.drarorel.dossier.discover.domain;

import com.drarorel.dossier.util.UserSystemUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What goes up to the discussion circle: either one voice comment (a discussion, the comment it
 * answers and the audio file) or a picture discussion (its uid, group, text and pictures). Files
 * are uploaded under "<user id>/<discussion uid>/" with the upload token set once it is fetched.
 */
public class SendHelper {

    private boolean sendImagesDiscussion;
    private String discussUID;
    private String commentUID;
    private String groupUID;
    private String content;
    private String uploadFilePath;
    private final List<Object> imageUrls = new ArrayList<Object>();
    private String uploadToken;

    public static SendHelper parseByAudioType(String discussUid, String commentUid, String audioFilePath) {
        SendHelper helper = new SendHelper();
        helper.discussUID = discussUid;
        helper.commentUID = commentUid;
        helper.uploadFilePath = audioFilePath;
        return helper;
    }

    /**
     * The page's JSON: the discussion uid, group uid, text and the pictures (imageUrls with
     * imageUrl/imagePath, or imageKeys with the paths).
     */
    public static SendHelper parseByImageType(String json) {
        SendHelper helper = new SendHelper();
        helper.sendImagesDiscussion = true;
        try {
            JSONObject object = new JSONObject(json);
            helper.discussUID = object.optString("shareUid", object.optString("discussUid", ""));
            helper.groupUID = object.optString("groupUid", "");
            helper.content = object.optString("content", object.optString("description", object.optString("title", "")));
            JSONArray images = object.optJSONArray("imageUrls");
            for (int i = 0; images != null && i < images.length(); i++) {
                JSONObject image = images.getJSONObject(i);
                helper.imageUrls.add(new UploadFileInfoImageUrl(image.optString("imageUrl"), image.optString("imagePath")));
            }
            // The newer pages hand the local paths alone, as "imageKeys".
            JSONArray keys = images == null ? object.optJSONArray("imageKeys") : null;
            for (int i = 0; keys != null && i < keys.length(); i++) {
                helper.imageUrls.add(new UploadFileInfoImageUrl(null, keys.getString(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return helper;
    }

    public boolean isSendImagesDiscussion() {
        return sendImagesDiscussion;
    }

    public String getDiscussUID() {
        return discussUID;
    }

    public String getCommentUID() {
        return commentUID;
    }

    public String getGroupUID() {
        return groupUID;
    }

    public String getContent() {
        return content;
    }

    public List<Object> getImageUrls() {
        return imageUrls;
    }

    public String getUploadFilePath() {
        return uploadFilePath;
    }

    public List<String> getUploadFilePaths() {
        List<String> paths = new ArrayList<String>();
        for (Object image : imageUrls) {
            paths.add(((UploadFileInfoImageUrl) image).getImagePath());
        }
        return paths;
    }

    public String getKeyRoot() {
        return UserSystemUtil.getCurrentUserId() + "/" + discussUID + "/";
    }

    public String getUploadToken() {
        return uploadToken;
    }

    public void setUploadToken(String uploadToken) {
        this.uploadToken = uploadToken;
    }
}
