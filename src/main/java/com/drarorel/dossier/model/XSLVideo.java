package com.drarorel.dossier.model;

import java.io.Serializable;

/**
 * A recorded video clip: its file path and its length as shown to the user.
 */
public class XSLVideo implements Serializable
{
    private String videoPath;
    private int recordTime;

    public String getVideoPath() { return videoPath; }
    public void setVideoPath(String videoPath) { this.videoPath = videoPath; }
    public int getRecordTime() { return recordTime; }
    public void setRecordTime(int recordTime) { this.recordTime = recordTime; }
}
