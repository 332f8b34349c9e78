package com.jni.AOADeviceHandle;

/**
 * Stand-in for the camera/storage device SDK: one image format the camera offers
 * (1 MJPEG, 2 YUV, 3 NV12, 4 M420, 5 I420).
 */
public class AOADeviceCameraType {
    public int Type;

    @Override
    public String toString() {
        return "AOADeviceCameraType [Type=" + Type + "]";
    }
}
