package com.drarorel.dossier.discover.domain;

import org.json.JSONObject;

/**
 * What the discussion page asks a voice comment for: the discussion, the comment it answers and
 * the title shown over the recorder. Text that does not parse gives empty fields.
 */
public class AudioComment {

    private String discussUid = "";
    private String commentUid = "";
    private String title = "";

    public static AudioComment parse(String json) {
        AudioComment comment = new AudioComment();
        try {
            JSONObject object = new JSONObject(json);
            comment.discussUid = object.optString("discussUid", object.optString("shareUid", ""));
            comment.commentUid = object.optString("commentUid", "");
            comment.title = object.optString("title", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return comment;
    }

    public String getDiscussUid() {
        return discussUid;
    }

    public String getCommentUid() {
        return commentUid;
    }

    public String getTitle() {
        return title;
    }
}
