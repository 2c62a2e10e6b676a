package com.drarorel.dossier.discover.domain;

/**
 * An upload token as the server hands it out ({"token": "..."}), with the time it was fetched so
 * that a cached token is renewed once it is older than its lifetime. The text is read by
 * com.welveza.cloud.domain.UploadToken.
 */
public class UploadToken {

    /** Tokens are handed out for an hour; one is renewed five minutes before that. */
    private static final long LIFETIME_MILLIS = 55 * 60 * 1000L;

    private long createTime;

    public static UploadToken parse(String json) {
        UploadToken uploadToken = new UploadToken();
        uploadToken.token = com.welveza.cloud.domain.UploadToken.parse(json).getToken();
        return uploadToken;
    }

    private String token;

    public String getToken() {
        return token;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() - createTime > LIFETIME_MILLIS;
    }
}
