package com.drarorel.dossier.followup.domain;

/**
 * A follow-up form as the server returns it: template page URL, view definition JSON and the filled-in data.
 */
public class FormInfo {
    private String templateURL;
    private String viewJson;
    private String data;

    public String getTemplateURL() {
        return templateURL;
    }

    public void setTemplateURL(String templateURL) {
        this.templateURL = templateURL;
    }

    public String getViewJson() {
        return viewJson;
    }

    public void setViewJson(String viewJson) {
        this.viewJson = viewJson;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
