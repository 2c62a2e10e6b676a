/*
 * Holds the save-video request body. Gson writes its four fields as JSON keys with the same names,
 * and the setters can change any value before sending.
 */
package io.pelvano.gopro.network;

public class SavaBean {

    private String pptUid;
    private String vid;
    private String title;
    /**
     * Keeps the caller's array itself, not a copy, so later edits to it show up in the body.
     */
    private int[] pageRecordTime;

    public SavaBean(String pptUid, String vid, String title, int[] pageRecordTime) {
        this.pptUid = pptUid;
        this.vid = vid;
        this.title = title;
        this.pageRecordTime = pageRecordTime;
    }

    public String getPptUid() {
        return pptUid;
    }

    public void setPptUid(String pptUid) {
        this.pptUid = pptUid;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int[] getPageRecordTime() {
        return pageRecordTime;
    }

    public void setPageRecordTime(int[] pageRecordTime) {
        this.pageRecordTime = pageRecordTime;
    }
}
