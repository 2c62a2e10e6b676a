package com.drarorel.dossier.model;

/**
 * A scale/form template of the doctor's form list. formType 1 is a form of the new form system: it has a
 * formIdentity, and its URL is complete as given.
 */
public class Form
{
    private String formName;
    private String formUrl;
    private int formType;
    private String formIdentity;

    public String getFormName() { return formName; }
    public void setFormName(String formName) { this.formName = formName; }
    public String getFormUrl() { return formUrl; }
    public void setFormUrl(String formUrl) { this.formUrl = formUrl; }
    public int getFormType() { return formType; }
    public void setFormType(int formType) { this.formType = formType; }
    public String getFormIdentity() { return formIdentity; }
    public void setFormIdentity(String formIdentity) { this.formIdentity = formIdentity; }
    public boolean isNewFormUrl() { return formType == 1; }
}
