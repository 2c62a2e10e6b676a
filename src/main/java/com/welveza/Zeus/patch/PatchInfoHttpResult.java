package com.welveza.Zeus.patch;

import java.io.Serializable;

/**
 * The patch-info answer: {"result": true, "obj": {"patchVersion", "fileUrl", "signature" (MD5), "inBackground"}}.
 */
public class PatchInfoHttpResult {

    public boolean result;
    private PatchInfo obj;

    public PatchInfo getObj() {
        return obj;
    }

    public static class PatchInfo implements Serializable {
        private int patchVersion;
        private String fileUrl;
        private String signature;
        private boolean inBackground;

        public int getPatchVersion() {
            return patchVersion;
        }

        public String getFileUrl() {
            return fileUrl;
        }

        public String getSignature() {
            return signature;
        }

        public boolean isInBackground() {
            return inBackground;
        }
    }
}
