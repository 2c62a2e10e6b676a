package com.drarorel.dossier.followup.domain;

/**
 * A web page parsed by the server into a patient-education resource: title and URL.
 */
public class FollowupEducationParseUrl {
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
