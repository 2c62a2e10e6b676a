/*
 * Plain data holder pairing a device's model and name with a picture width and height. Values pass
 * through getters and setters unchanged, with no checks, and stay null or 0 until set.
 */
package com.welveza.mediaX.takePhoto;

/**
 * @ClassName CameraConfig
 * @Description 摄像头参数配置
 */
public class CameraConfig {
    private String DeviceMode;// 设备型号
    private int PictureWidth;// 图片宽
    private int PictureHeight;// 图片高
    private String DeviceName;// 设备名称

    public String getDeviceMode() {
        return DeviceMode;
    }

    public void setDeviceMode(String deviceMode) {
        DeviceMode = deviceMode;
    }

    public int getPictureWidth() {
        return PictureWidth;
    }

    public void setPictureWidth(int pictureWidth) {
        PictureWidth = pictureWidth;
    }

    public int getPictureHeight() {
        return PictureHeight;
    }

    public void setPictureHeight(int pictureHeight) {
        PictureHeight = pictureHeight;
    }

    public String getDeviceName() {
        return DeviceName;
    }

    public void setDeviceName(String deviceName) {
        DeviceName = deviceName;
    }

}
