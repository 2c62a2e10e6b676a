package com.drarorel.dossier.followup.domain;

/**
 * A business (project) entry of the add-patient hub: name, icon and the project QR code with its share page.
 */
public class AddPatientEntry {
    private String name;
    private String icon;
    private String qrcode;
    private String qrcodePage;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public String getQrcodePage() {
        return qrcodePage;
    }

    public void setQrcodePage(String qrcodePage) {
        this.qrcodePage = qrcodePage;
    }
}
