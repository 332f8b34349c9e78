package com.serenegiant.usb.widget;

import android.view.Surface;

/**
 * Stand-in for the UVC camera SDK: the preview view the camera helper is given
 * (UVCCameraTextureView implements it). It tells its Callback when its surface comes and goes.
 */
public interface CameraViewInterface {

    interface Callback {
        void onSurfaceCreated(CameraViewInterface view, Surface surface);

        void onSurfaceChanged(CameraViewInterface view, Surface surface, int width, int height);

        void onSurfaceDestroy(CameraViewInterface view, Surface surface);
    }

    void setCallback(Callback callback);
}
