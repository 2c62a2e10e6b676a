package com.drarorel.dossier.update;

import java.io.Serializable;

/**
 * A version of the app that the update check offers ("obj" of /rest/conf/checkUpdate): its status
 * against the installed one (ForceUpdateManager's LATEST_VERSION, RECOMMEND_UPDATE, FORCE_UPDATE),
 * the texts of its dialog and where its APK is. Handed to UpdateAppService as the "VersionInfo" extra.
 */
public class VersionInfo implements Serializable {
    private String productname;
    private String apk_path;
    private String downLoadFileDir;
    private int updateStatus;
    private String title;
    private String message;

    public String getProductname() {
        return productname;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public String getApk_path() {
        return apk_path;
    }

    public void setApk_path(String apk_path) {
        this.apk_path = apk_path;
    }

    public String getDownLoadFileDir() {
        return downLoadFileDir;
    }

    public void setDownLoadFileDir(String downLoadFileDir) {
        this.downLoadFileDir = downLoadFileDir;
    }

    public int getUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(int updateStatus) {
        this.updateStatus = updateStatus;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
