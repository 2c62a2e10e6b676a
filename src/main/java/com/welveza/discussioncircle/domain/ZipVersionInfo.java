package com.welveza.discussioncircle.domain;

/**
 * The web-asset package the version check answers with: where to download it, its version, its MD5
 * and whether the installed one must be replaced.
 */
public class ZipVersionInfo {
    private String path;
    private String version;
    private String md5;
    private boolean needUpdate;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    public boolean isNotNeedUpdate() {
        return !needUpdate;
    }
}
