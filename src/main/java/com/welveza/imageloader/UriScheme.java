package com.welveza.imageloader;

/**
 * URI schemes of the images that XSLImageLoader loads besides web URLs: local files, assets and
 * drawables.
 */
public class UriScheme {

    public enum Scheme {
        FILE("file"), ASSETS("assets"), DRAWABLE("drawable");

        private final String uriPrefix;

        Scheme(String scheme) {
            uriPrefix = scheme + "://";
        }

        /** The path with this scheme's prefix, e.g. FILE.wrap("/sdcard/a.jpg") = "file:///sdcard/a.jpg". */
        public String wrap(String path) {
            return uriPrefix + path;
        }
    }
}
