package com.renvenix;

import android.content.Context;

import com.jni.AOADeviceHandle.AOADeviceCameraData;
import com.jni.AOADeviceHandle.AOADeviceFirmInfo;
import com.jni.UStorageDeviceModule;

/**
 * Stand-in for the camera/storage device SDK's command API: frame polling and firmware info. It
 * talks to the same stand-in cameras as com.jni.UStorageDeviceModule (see the header there for
 * how a camera comes online): cameraGet and getFirmwareInfo reach the U-Storage USB camera,
 * cameraWifiGet the Wi-Fi camera. Frame calls return the JPEG length (&gt; 0) with the frame in
 * data, 0 when no new frame is due yet, -1 without camera.
 */
public class UStorageDeviceCommandAPI {
    private static final UStorageDeviceCommandAPI instance = new UStorageDeviceCommandAPI();

    /** The context the device manager was started with (null before initiStorageDeviceManagerDll). */
    public Context mContext;

    public static UStorageDeviceCommandAPI getInstance() {
        return instance;
    }

    /**
     * Starts the storage device manager: loads the SDK module.
     */
    public int initiStorageDeviceManagerDll(Context context) {
        mContext = context.getApplicationContext();
        UStorageDeviceModule.getInstance();
        return 0;
    }

    public int cameraGet(AOADeviceCameraData data) {
        return UStorageDeviceModule.gStorageCommandHandle.cameraGet(data);
    }

    public int cameraWifiGet(AOADeviceCameraData data) {
        return UStorageDeviceModule.gStorageCommandHandle.cameraWifiGet(data);
    }

    public int getFirmwareInfo(AOADeviceFirmInfo info) {
        return UStorageDeviceModule.gStorageCommandHandle.aoaGetFirmInfo(info);
    }
}
