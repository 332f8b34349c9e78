package com.ixvovo.application.camera;

import android.graphics.Bitmap;

import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraResolution;
import com.jni.AOADeviceHandle.AOADeviceFirmInfo;

import java.util.List;

/**
 * The events a camera programme raises, and the listener interfaces the screens implement to
 * receive them. CameraManager is the observer every programme reports to; it hands each event on
 * to the listeners registered with it.
 * <p>
 * The int that ends most event methods is the programme type of the sender (CameraConstant
 * I4SEASON_PROGRAMME to USB_OTG_PROGRAMME).
 */
public interface CameraEventObserver {

    /**
     * The camera came online (true) or dropped (false).
     */
    void cameraOnlineOrOffline(boolean isOnline, int programmeType);

    /**
     * Result of the licence check that runs when the camera comes online.
     */
    void sendAllEventResponse2LicenseCheckObserver(boolean isLicensePass, int programmeType);

    /**
     * A new live frame.
     */
    void sendAllEventResponse2ShowBitmapObserver(Bitmap bitmap, int programmeType);

    /**
     * Result of a photo (type 1) or a video recording (type 2).
     */
    void sendAllTakePhotoRecoder2FWObserver(boolean isSuccess, String path, int type);

    /**
     * Firmware information of the camera.
     */
    void sendAllEventResponse2FWObserver(boolean isSuccess, AOADeviceFirmInfo firmInfo, int programmeType);

    /**
     * A key on the device was pressed: CameraConstant KEY_TYPE_TAKEPHOTO (20) to
     * KEY_TYPE_ZOOM_SMALL (24).
     */
    void sendAllEventKeyPressStatus2ResolutionObserver(int keyType, int programmeType);

    void sendAllEventResponse2BatteryAndChargingObserver(int battery, float voltage, int charging);

    void sendAllEventResponse2CurrentResolutionObserver(AOADeviceCameraConfig config);

    /**
     * The device asks the user to move it (long time without movement).
     */
    void sendAllEventResponse2LongTimeObserver(boolean isShow);

    /**
     * Result of a resolution change.
     */
    void sendAllEventResponse2SetResolutionObserver(boolean isSuccess);

    void sendAllEventResponse2ThresoldObserver(int threshold, int programmeType);

    /**
     * Live frames (event CameraConstant.EVENT_BITMAP).
     */
    interface OnAcceptBitmapListener {
        void onAcceptBitmap(Bitmap bitmap);
    }

    /**
     * Results of photos and recordings (event CameraConstant.EVENT_TAKE_PHOTO_RECORDERO);
     * recoderFlag 1 is a photo, 2 a video.
     */
    interface OnTakePhotoOrRecoderListener {
        void onTakePhotoOrRecoderListener(boolean isSuccess, String path, int recoderFlag);
    }

    /**
     * The photo and record keys of the device (event CameraConstant.EVENT_KEY_PHOTO_RECORDER).
     */
    interface OnKeyPhotoOrRecoderListener {
        void onKeyTakePhoto();

        void onKeyRecoderBegin();

        void onKeyRecoderEnd();
    }

    /**
     * The zoom keys of the device (event CameraConstant.EVENT_KEY_ZOOM): true to magnify, false to
     * make smaller.
     */
    interface OnKeyZoomListener {
        void onKeyZoom(boolean isMagnify);
    }

    /**
     * Answer to CameraManager.acceptFwInfo.
     */
    interface OnAcceptFwInfoListener {
        void onOnAcceptFwInfoListener(boolean isSuccess, AOADeviceFirmInfo firmInfo);
    }

    /**
     * Answers to CameraManager.resolutionSet.
     */
    interface OnResolutionListListener {
        void resolutionSet(boolean isSuccess);

        void onAcceptResolutionList(List<AOADeviceCameraResolution> resolutions);

        void onAcceptCurrentResolution(AOADeviceCameraConfig cameraConfig);
    }
}
