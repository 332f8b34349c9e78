package com.jni.AOADeviceHandle;

/**
 * Stand-in for the camera/storage device SDK: one frame interval the camera offers for a format
 * and size, in 100 ns units (333333 = 30 frames a second).
 */
public class AOADeviceCameraInterval {
    public int Interval;

    @Override
    public String toString() {
        return "AOADeviceCameraInterval [Interval=" + Interval + "]";
    }
}
