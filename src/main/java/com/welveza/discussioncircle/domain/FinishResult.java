/*
 * Builds and reads the JSON message that reports the outcome of an upload or a share, made of a
 * type string and a FinishData payload. The static builders take the upload state held by an
 * UploadPacker, or a plain flag for sharing, fill in a FinishData and serialize the whole object
 * with fastjson. parse does the reverse, so its input must use the same "type" and "data" keys
 * that the getters and setters expose.
 */
package com.welveza.discussioncircle.domain;

import com.alibaba.fastjson.JSON;
import com.welveza.cloud.domain.UploadPacker;

public class FinishResult  {
    private String type;
    private FinishData data;

    /**
     * Type values written by the image and audio builders; the share builder writes its own
     * literal "share".
     */
    public static final String UPLOAD_CIRCLE_IMAGE = "uploadCircleImage";
    public static final String UPLOAD_CIRCLE_AUDIO = "uploadCircleAudio";

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public FinishData getData() {
        return data;
    }

    public void setData(FinishData data) {
        this.data = data;
    }

    /**
     * fastjson fills the fields through the setters, so keys are matched against the property
     * names type and data.
     */
    public static FinishResult parse(String jsonString) {
        return JSON.parseObject(jsonString, FinishResult.class);
    }

    public static String toJSONStringByImage(UploadPacker packer) {
        FinishResult finishResult = new FinishResult();
        finishResult.setType(FinishResult.UPLOAD_CIRCLE_IMAGE);
        FinishData imageData = new FinishData();
        // The result flag is always written, but the file names are added only on success, so a
        // failed upload serializes with a false result and no names.
        imageData.setResult(packer.isSuccess());
        if (packer.isSuccess()) {
            imageData.setFileNames(packer.getImageNames());
        }
        finishResult.setData(imageData);
        return JSON.toJSONString(finishResult);
    }

    public static String toJSONStringByAudio(UploadPacker packer) {
        FinishResult finishResult = new FinishResult();
        finishResult.setType(FinishResult.UPLOAD_CIRCLE_AUDIO);
        FinishData imageData = new FinishData();
        // As with images, the file name and time length are copied only when the upload succeeded.
        imageData.setResult(packer.isSuccess());
        if (packer.isSuccess()) {
            imageData.setFileName(packer.getAudioName());
            imageData.setTimeLength(packer.getAudioLength());
        }
        finishResult.setData(imageData);
        return JSON.toJSONString(finishResult);
    }

    /**
     * A share carries only the result flag, with no file details.
     */
    public static String toJSONStringByShare(boolean state) {
        FinishResult finishResult = new FinishResult();
        finishResult.setType("share");
        FinishData imageData = new FinishData();
        imageData.setResult(state);
        finishResult.setData(imageData);
        return JSON.toJSONString(finishResult);
    }
}
