package com.jni.AOADeviceHandle;

/**
 * Stand-in for the camera/storage device SDK: one polled frame and the device state sent with it.
 * data holds the frame as JPEG bytes; take is the key state (1 photo key, 2 record key, 3 both,
 * 0 none); zoom is 1 for the zoom-out key, 2 for zoom-in, 0 none; type is the frame's format type;
 * electricity/battery the charge level, charging 1 while charging; needmove 1 when the device asks
 * to be moved; angle the gyroscope angle in degrees.
 */
public class AOADeviceCameraData {
    public byte[] data;
    public int type;
    public int take;
    public int zoom;
    public float electricity;
    public int battery;
    public int charging;
    public int needmove;
    public float angle;
}
