package com.drarorel.dossier.medicalrecord.usercenter.faceDectect.model;

/**
 * The server's answer to a face verification request (UasService.getFaceVerPrepareInfo): the
 * order the face SDK is opened with, filled from the JSON by field name.
 */
public class FaceVerPrepareInfo {
    private long id;
    private String faceId;
    private String agreementNo;
    private String openApiAppId;
    private String openApiAppVersion;
    private String openApiNonce;
    private String openApiUserId;
    private String openApiSign;
    private String keyLicence;

    public long getId() {
        return id;
    }

    public String getFaceId() {
        return faceId;
    }

    public String getAgreementNo() {
        return agreementNo;
    }

    public String getOpenApiAppId() {
        return openApiAppId;
    }

    public String getOpenApiAppVersion() {
        return openApiAppVersion;
    }

    public String getOpenApiNonce() {
        return openApiNonce;
    }

    public String getOpenApiUserId() {
        return openApiUserId;
    }

    public String getOpenApiSign() {
        return openApiSign;
    }

    public String getKeyLicence() {
        return keyLicence;
    }
}
