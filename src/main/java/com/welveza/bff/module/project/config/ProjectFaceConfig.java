/*
 * Holds one flag saying whether face verification is enabled; it is false until set.
 */
package com.welveza.bff.module.project.config;

public class ProjectFaceConfig {
    private boolean enableFaceVerification;

    public boolean isEnableFaceVerification() {
        return enableFaceVerification;
    }

    public void setEnableFaceVerification(boolean enableFaceVerification) {
        this.enableFaceVerification = enableFaceVerification;
    }

    @Override
    public String toString() {
        return "ProjectFaceConfig{" +
                "enableFaceVerification=" + enableFaceVerification +
                '}';
    }
}
