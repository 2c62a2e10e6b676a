package com.obleren.commonservice.module;

import java.util.List;

/**
 * Request for upload credentials: the upload scene and the file name (single) or names (batch).
 */
public class UploadCredentialBody {

    private String scene;
    private String fileName;
    private List<String> fileNames;

    public void setScene(String scene) {
        this.scene = scene;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileNames(List<String> fileNames) {
        this.fileNames = fileNames;
    }
}
