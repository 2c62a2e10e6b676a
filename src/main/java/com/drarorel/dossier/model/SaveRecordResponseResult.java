package com.drarorel.dossier.model;

import org.json.JSONObject;

/**
 * The answer to saving a shared record as one's own: success is the answer's "result"; a new
 * result, or one that doesn't parse, is no success.
 */
public class SaveRecordResponseResult
{
    private boolean success;

    public static SaveRecordResponseResult parse(String json)
    {
        SaveRecordResponseResult result = new SaveRecordResponseResult();
        try {
            result.success = new JSONObject(json).optBoolean("result");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean isSuccess() { return success; }
}
