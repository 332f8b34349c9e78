package com.ixvovo.application.homepage.handler;

import com.obnolor.ipcam.IPCam;
import com.obnolor.rcipcam.VIDEO_FRAME;

/**
 * Listener of the CHEAP camera's IPCam session with every callback empty, so a camera class only
 * overrides the callbacks it needs.
 */
public abstract class CheapSDKDeletagate implements IPCam.IPCam_Listener {

    @Override
    public void on_status_changed(IPCam ipcam) {
    }

    @Override
    public void on_camera_video_data(IPCam ipcam, VIDEO_FRAME vf) {
    }

    @Override
    public void on_camera_power_down_value_changed(IPCam ipcam) {
    }

    @Override
    public void on_camera_swift_low_voltage_status_changed(IPCam ipcam) {
    }

    @Override
    public void on_monitored_status_changed(IPCam ipcam, String key, int value) {
    }
}
