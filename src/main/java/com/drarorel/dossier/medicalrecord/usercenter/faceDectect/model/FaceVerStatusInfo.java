package com.drarorel.dossier.medicalrecord.usercenter.faceDectect.model;

/**
 * The server's result of a face verification (UasService.getFaceVerResult): status 1 is passed,
 * any other status comes with the reason.
 */
public class FaceVerStatusInfo {
    private int status;
    private String reason;

    public int getStatus() {
        return status;
    }

    public String getReason() {
        return reason;
    }
}
