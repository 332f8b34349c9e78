package com.ixvovo.application.homepage.handler;

import com.jni.AOADeviceHandle.AOADeviceFirmInfo;
import com.obnolor.ipcammgr.IPCamMgr;
import com.ixvovo.application.camera.CameraConstant;
import com.ixvovo.application.camera.CameraManager;
import com.ixvovo.application.logmanage.LogWD;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The CHEAP camera's SDK (IPCamMgr) as the rest of the app sees it: the firmware version of the
 * connected camera, and shutting the SDK down.
 */
public class CheapSdkHandler {
    private static Lock mLock = new ReentrantLock();
    private static CheapSdkHandler instance;

    private CheapSdkHandler() {
    }

    public static CheapSdkHandler getInstance() {
        if (instance == null) {
            mLock.lock();
            try {
                if (instance == null) {
                    instance = new CheapSdkHandler();
                }
            } finally {
                mLock.unlock();
            }
        }
        return instance;
    }

    /**
     * Firmware version of the CHEAP camera online, "" when there is none or it was not read yet.
     */
    public String getFw() {
        AOADeviceFirmInfo firmInfo = CameraManager.getInstance().getmAoaDeviceFirmInfo();
        if (CameraManager.mProgrammeType != CameraConstant.CHEAP_PROGRAMME || firmInfo == null
                || firmInfo.getFwVersion() == null) {
            return "";
        }
        return firmInfo.getFwVersion();
    }

    /**
     * Shuts the SDK down (discovery, connections, the native library) if it runs; CheapCamera
     * starts it again.
     */
    public void deinitCheap() {
        if (!IPCamMgr.need_restart()) {
            LogWD.writeMsg(this, 8, "deinitCheap");
            IPCamMgr.deinit();
        }
    }
}
