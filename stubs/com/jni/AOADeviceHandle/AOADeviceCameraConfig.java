package com.jni.AOADeviceHandle;

/**
 * Stand-in for the camera/storage device SDK: the camera's current stream configuration
 * (format type, frame size and frame interval in 100 ns units), filled by the config queries and
 * handed back to the config setters.
 */
public class AOADeviceCameraConfig {
    public int bFormatType;
    public int wWidth;
    public int wHeight;
    public int dwFrameInterval;

    public void SetFormatType(int formatType) {
        this.bFormatType = formatType;
    }

    public void SetWidth(int width) {
        this.wWidth = width;
    }

    public void SetHeight(int height) {
        this.wHeight = height;
    }

    public void SetFrameInterval(int frameInterval) {
        this.dwFrameInterval = frameInterval;
    }

    public int GetwWidth() {
        return wWidth;
    }

    public int GetwHeight() {
        return wHeight;
    }

    @Override
    public String toString() {
        return "AOADeviceCameraConfig [bFormatType=" + bFormatType + ", wWidth=" + wWidth
                + ", wHeight=" + wHeight + ", dwFrameInterval=" + dwFrameInterval + "]";
    }
}
