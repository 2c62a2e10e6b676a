/*
 * Carries the Qiniu upload token, an optional key root and a source string alongside the base
 * uploader options. The uploader reads the token for each put and reads the source when it first
 * configures its manager.
 */
package com.welveza.cloud.qiniu;

import com.welveza.cloud.FileUploaderOptions;

public class QiniuFileUploaderOptions extends FileUploaderOptions {

    private String keyRoot;
    private String token;
    private String source;

    public QiniuFileUploaderOptions(String token) {
        this.token = token;
    }

    public void setKeyRoot(String keyRoot) {
        this.keyRoot = keyRoot;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getKeyRoot() {
        return keyRoot;
    }

    @Deprecated
    public String getSource() {
        return source;
    }

    public String getToken() {
        return token;
    }

}
