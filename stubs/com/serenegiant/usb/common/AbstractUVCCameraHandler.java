package com.serenegiant.usb.common;

import com.serenegiant.usb.UVCCamera;

/**
 * Stand-in for the UVC camera SDK: the camera handler's shared listener and callback types. The
 * camera work itself runs in com.jiangdg.usbcamera.UVCCameraHelper.
 */
public abstract class AbstractUVCCameraHandler {

    /** Receives the licence record read from the camera and the camera's hardware keys. */
    public static UVCCamera.LicenseDelegateListener licenseDelegateListener;

    /** Each preview frame, as the JPEG bytes the camera sent. */
    public interface OnPreViewResultListener {
        void onPreviewResult(byte[] data);
    }

    /** A picture was written to path. */
    public interface OnCaptureListener {
        void onCaptureResult(String path);
    }

    /** Each frame written to a recording, and the finished recording's path. */
    public interface OnEncodeResultListener {
        void onEncodeResult(byte[] data, int offset, int length, long timestamp, int type);

        void onRecordResult(String videoPath);
    }
}
