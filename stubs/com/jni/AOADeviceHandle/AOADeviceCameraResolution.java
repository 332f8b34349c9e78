package com.jni.AOADeviceHandle;

/**
 * Stand-in for the camera/storage device SDK: one frame size the camera offers, with its default
 * frame interval (100 ns units).
 */
public class AOADeviceCameraResolution {
    public int wWidth;
    public int wHeight;
    public int dwDefaultFrameInterval;

    public void SetWidth(int width) {
        this.wWidth = width;
    }

    public void SetHeight(int height) {
        this.wHeight = height;
    }

    @Override
    public String toString() {
        return "AOADeviceCameraResolution [wWidth=" + wWidth + ", wHeight=" + wHeight
                + ", dwDefaultFrameInterval=" + dwDefaultFrameInterval + "]";
    }
}
