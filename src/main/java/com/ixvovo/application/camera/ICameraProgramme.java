package com.ixvovo.application.camera;

import android.content.Context;
import android.graphics.Bitmap;

import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraData;
import com.jni.AOADeviceHandle.AOADeviceCameraResolution;

/**
 * One camera "programme" (CameraConstant I4SEASON_PROGRAMME to USB_OTG_PROGRAMME): the SDK of one
 * kind of camera, driven by CameraManager. Results come back through the CameraEventObserver the
 * programme was built with.
 */
public interface ICameraProgramme {

    /**
     * Starts the camera SDK; the camera reports online through cameraOnlineOrOffline.
     */
    void initProgrammeSdk(Context context);

    /**
     * Connects again, after the phone's network changed.
     */
    void resetConnect2DevChange();

    void disconnectDev();

    void releaseCamera();

    /**
     * Status callback of the SDK: 1 device found, 2 online, 3 online failed, 4 dropped, 5 socket
     * error.
     */
    void setStatus(int type, int status);

    void setData(int code, AOADeviceCameraData data);

    void cameraOnlineOrOffline(boolean isOnline);

    /**
     * Checks the licence of the online camera; the result goes to
     * sendAllEventResponse2LicenseCheckObserver.
     */
    void licenseCheck();

    /**
     * Saves the frame as a photo (scaled to the resolution when one is given).
     */
    void takePhoto(Bitmap bitmap, AOADeviceCameraResolution resolution);

    void startVideoRecoder();

    void stopVideoRecoder();

    void showBitmap(Bitmap bitmap);

    void acceptKeyPressStatus(int keyType);

    void gyroscopeChangeAngle(float angleX, float angleY);

    void sendBatteryAndChargingStatus(int battery, float voltage, int charging);

    void sendLongTimePrompt(boolean isShow);

    void sendLowerBattery(int battery);

    void acceptCurrentResolution();

    void acceptResolutionList();

    void resolutionSet(AOADeviceCameraConfig config);

    void acceptThreshold(int threshold);

    void acceptFwInfo();
}
