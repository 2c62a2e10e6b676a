/*
 * Stand-in for CameraImpl of Google's cameraview sample library (not served): the camera behind a
 * camera view, and the callback that receives its pictures.
 */
package com.google.android.cameraview;

public abstract class CameraImpl {

    public abstract static class Callback {

        /** A JPEG picture taken by the camera. */
        public void onPictureTaken(CameraImpl camera, byte[] data) {
        }
    }
}
