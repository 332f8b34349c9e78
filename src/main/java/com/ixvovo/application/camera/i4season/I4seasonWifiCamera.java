package com.ixvovo.application.camera.i4season;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraData;
import com.jni.AOADeviceHandle.AOADeviceCameraResolution;
import com.jni.AOADeviceHandle.AOADeviceFirmInfo;
import com.jni.UStorageDeviceModule;
import com.ixvovo.application.camera.CameraConstant;
import com.ixvovo.application.camera.CameraEventObserver;
import com.ixvovo.application.camera.ICameraProgramme;
import com.ixvovo.application.homepage.handler.LoopThreadRotation;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.FileUtil;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.i4seasonUtil.media.OperateLocalMedia;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;
import com.ixvovo.application.pdfmake.thumbnails.ImgUtil;
import com.ixvovo.application.recoder.I4seasonRecoderInstanse;
import com.ixvovo.application.recoder.RecoderVideoRunable;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The I4SEASON WiFi camera (programme 1), driven through the storage-device module
 * (UStorageDeviceModule, cameraWifi* calls). The module logs the camera in, and so streams from it,
 * only when the licence record in the camera passes its check. Frames are polled by
 * LoopThreadRotation, which tells this class when frames start (online) and stop (offline), hands
 * each frame to the camera handler (MainFrameHandleInstance), which is this class's handler, and
 * key presses to its own handler: this class's handler until the live page puts its own in place.
 * Events go to the observer with type 1.
 */
public class I4seasonWifiCamera implements ICameraProgramme, LoopThreadRotation.DeviceStatusDelegate,
        RecoderVideoRunable.RecoderDelegate {

    private Context mContext;
    private CameraEventObserver mCameraEventObserver;
    private final AOADeviceCameraData mCameraData = new AOADeviceCameraData();
    private volatile boolean mIsOnline = false;
    private Bitmap mBitmap;
    private SpUtils spUtils;

    private boolean IS_RECODEER = false;
    private String mVideoSavePath = "";
    private Timer timer;

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LoopThreadRotation.REFLASH_IMAGE_SHOW:
                case 120:
                    // 100 comes from the loop's own handler, 120 as the camera handler.
                    if (mIsOnline && msg.obj instanceof Bitmap) {
                        showBitmap((Bitmap) msg.obj);
                    }
                    break;
                case 5:
                    acceptKeyPressStatus(CameraConstant.KEY_TYPE_TAKEPHOTO);
                    break;
                case 7:
                    // The loop sends 7 when the record key goes down and again when it comes up
                    // during a recording.
                    acceptKeyPressStatus(IS_RECODEER ? CameraConstant.KEY_TYPE_RECODER_END : CameraConstant.KEY_TYPE_RECODE_BEGIN);
                    break;
                case LoopThreadRotation.IMAGE_ZOOM_SMALL:
                    acceptKeyPressStatus(CameraConstant.KEY_TYPE_ZOOM_SMALL);
                    break;
                case LoopThreadRotation.IMAGE_ZOOM_BIG:
                    acceptKeyPressStatus(CameraConstant.KEY_TYPE_ZOOM_MAGNIFY);
                    break;
                default:
                    break;
            }
        }
    };

    public I4seasonWifiCamera(CameraEventObserver cameraEventObserver) {
        mCameraEventObserver = cameraEventObserver;
    }

    /**
     * Starts polling the camera: the loop thread starts once and keeps running; a later call only
     * takes its frames and status back.
     */
    @Override
    public void initProgrammeSdk(Context context) {
        mContext = context;
        LoopThreadRotation loopThread = LoopThreadRotation.getInstance();
        loopThread.setLoopThreadRotationParametes(mHandler, mCameraData);
        loopThread.setDeviceStatusDelegate(this);
        attachCameraHandler();
        if (loopThread.getState() == Thread.State.NEW) {
            LogWD.writeMsg(this, 2, "I4seasonWifiCamera start LoopThreadRotation");
            loopThread.start();
        }
    }

    /**
     * Makes this class the camera handler again, so it gets the frames even after a screen (the
     * photo preview) has cleared it.
     */
    public void attachCameraHandler() {
        MainFrameHandleInstance.getInstance().setmCameraHandler(mHandler);
    }

    @Override
    public void deviceStatusChange(int deviceStatus) {
        LogWD.writeMsg(this, 2, "deviceStatusChange: " + deviceStatus);
        if (deviceStatus == LoopThreadRotation.ONLINE_STATUS) {
            // While the USB camera's page shows, the loop reads the USB camera, not this one.
            if (Constant.IS_WIFI_CAMERA) {
                cameraOnlineOrOffline(true);
            }
        } else if (mIsOnline) {
            // Key presses go back to this class until the next live page takes them.
            LoopThreadRotation.getInstance().setmHandler(mHandler);
            cameraOnlineOrOffline(false);
        }
    }

    @Override
    public void resetConnect2DevChange() {
    }

    /**
     * Stops taking the loop's frames and status; the loop itself keeps running. After
     * initProgrammeSdk the next frame reports online again.
     */
    @Override
    public void disconnectDev() {
        LoopThreadRotation loopThread = LoopThreadRotation.getInstance();
        loopThread.setDeviceStatusDelegate(null);
        loopThread.setmHandler(null);
        loopThread.CURRENT_DEVICE_STATUS = LoopThreadRotation.OFFLINE_STATUS;
        if (MainFrameHandleInstance.getInstance().getmCameraHandler() == mHandler) {
            MainFrameHandleInstance.getInstance().setmCameraHandler(null);
        }
        if (mIsOnline) {
            cameraOnlineOrOffline(false);
        }
    }

    @Override
    public void releaseCamera() {
    }

    @Override
    public void setStatus(int type, int status) {
    }

    @Override
    public void setData(int code, AOADeviceCameraData data) {
    }

    @Override
    public void cameraOnlineOrOffline(boolean isOnline) {
        mIsOnline = isOnline;
        if (!isOnline) {
            stopVideoRecoder();
        }
        mCameraEventObserver.cameraOnlineOrOffline(isOnline, CameraConstant.I4SEASON_PROGRAMME);
    }

    /**
     * The module checks this camera's licence record when it logs the camera in, and only a camera
     * it logged in streams: the loop reports online only for such a camera.
     */
    @Override
    public void licenseCheck() {
        mCameraEventObserver.sendAllEventResponse2LicenseCheckObserver(mIsOnline, CameraConstant.I4SEASON_PROGRAMME);
    }

    @Override
    public void showBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        Constant.RECODER_VIDEO_WIDTH = bitmap.getWidth();
        Constant.RECODER_VIDEO_HEIGHT = bitmap.getHeight();
        mBitmap = bitmap;
        mCameraEventObserver.sendAllEventResponse2ShowBitmapObserver(bitmap, CameraConstant.I4SEASON_PROGRAMME);
    }

    @Override
    public void acceptKeyPressStatus(int keyType) {
        LogWD.writeMsg(this, 2, "acceptKeyPressStatus keyType: " + keyType);
        mCameraEventObserver.sendAllEventKeyPressStatus2ResolutionObserver(keyType, CameraConstant.I4SEASON_PROGRAMME);
    }

    @Override
    public void takePhoto(final Bitmap bitmap, final AOADeviceCameraResolution resolution) {
        LogWD.writeMsg(this, 16, "take photo");
        UtilTools.playTakePhotoAudio(mContext);
        new Thread() {
            @Override
            public void run() {
                boolean isSaveSuccess = false;
                if (bitmap != null) {
                    isSaveSuccess = isSavePhotoSuccful(bitmap, resolution);
                }
                mCameraEventObserver.sendAllTakePhotoRecoder2FWObserver(isSaveSuccess, "", 1);
            }
        }.start();
    }

    /**
     * Saves Image_&lt;time&gt;.png into the capture folder: scaled to the resolution when one is
     * given, then rotated as the live picture is.
     */
    private boolean isSavePhotoSuccful(Bitmap bitmap, AOADeviceCameraResolution resolution) {
        try {
            String timeStamp = UtilTools.getMsecTimeFromLong(System.currentTimeMillis()).replace(":", "_");
            if (!new File(AppPathInfo.getSaveCameraDataPath2AndroidO()).exists()) {
                UtilTools.createFolderInSdcard(AppPathInfo.getSaveCameraDataPath2AndroidO());
            }
            Bitmap photo = bitmap;
            if (resolution != null) {
                photo = ImgUtil.zoomBitmapNoRecyled(bitmap, resolution.wWidth, resolution.wHeight);
            }
            photo = ImgUtil.rotateBitmap(photo);
            String savePath = AppPathInfo.getSaveCameraDataPath2AndroidO() + File.separator + "Image_"
                    + timeStamp + Constant.SAVE_PHOTO_SUFFIX;
            LogWD.writeMsg(this, 16, "take photo savePath: " + savePath);
            boolean isCreate = UtilTools.createFileInfSdcard(savePath);
            LogWD.writeMsg(this, 16, "take photo creat savePath: " + isCreate);
            boolean isSave = FileUtil.bytesToImageBitmap(photo, savePath);
            if (isSave) {
                if (spUtils == null) {
                    spUtils = new SpUtils(mContext);
                }
                spUtils.putString(Constant.LAST_SAVE_PATH, savePath);
                OperateLocalMedia.getInstance().updateMediaSqlite(mContext, savePath);
            }
            LogWD.writeMsg(this, 16, "take photo save: " + isSave);
            return isSave;
        } catch (Exception e) {
            LogWD.writeMsg(e);
            return false;
        }
    }

    @Override
    public void startVideoRecoder() {
        attachCameraHandler();
        String timeStamp = UtilTools.getMsecTimeFromLong(System.currentTimeMillis()).replace(":", "_");
        mVideoSavePath = AppPathInfo.getSaveCameraDataPath2AndroidO() + File.separator + "Video_"
                + timeStamp + Constant.SAVE_VIDEO_SUFFIX;
        LogWD.writeMsg(this, 16, "video savePath: " + mVideoSavePath);
        // The timer below feeds the newest frame every 66 ms, about 15 frames per second.
        I4seasonRecoderInstanse.getInstance().setFrameRate(15);
        I4seasonRecoderInstanse.getInstance().startRecoder(Constant.RECODER_VIDEO_WIDTH, Constant.RECODER_VIDEO_HEIGHT,
                CameraConstant.GYROSCOPE_SWITCH, false, mVideoSavePath, this);
        IS_RECODEER = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (IS_RECODEER) {
                    I4seasonRecoderInstanse.getInstance().addRecoderFrame(mBitmap);
                }
            }
        }, 0, 66);
    }

    @Override
    public void stopVideoRecoder() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        IS_RECODEER = false;
        I4seasonRecoderInstanse.getInstance().stopRecoder();
        LogWD.writeMsg(this, 16, "sendFinishRecoder: ");
    }

    @Override
    public void onRecoderAddFrameFinish(boolean isSuccess) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        IS_RECODEER = false;
        LogWD.writeMsg(this, 16, "recoder end: " + isSuccess);
        if (isSuccess) {
            OperateLocalMedia.getInstance().updateMediaSqlite(mContext, mVideoSavePath);
        }
        mCameraEventObserver.sendAllTakePhotoRecoder2FWObserver(isSuccess, "", 2);
    }

    @Override
    public void acceptFwInfo() {
        new Thread() {
            @Override
            public void run() {
                AOADeviceFirmInfo firmInfo = new AOADeviceFirmInfo();
                int errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiGetFirmInfo(firmInfo);
                LogWD.writeMsg(this, 2, "cameraWifiGetFirmInfo errCode: " + errCode);
                mCameraEventObserver.sendAllEventResponse2FWObserver(errCode == 0, firmInfo, CameraConstant.I4SEASON_PROGRAMME);
            }
        }.start();
    }

    @Override
    public void acceptCurrentResolution() {
        AOADeviceCameraConfig config = new AOADeviceCameraConfig();
        if (UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiConfGet(config) == 0) {
            mCameraEventObserver.sendAllEventResponse2CurrentResolutionObserver(config);
        }
    }

    @Override
    public void acceptResolutionList() {
    }

    @Override
    public void resolutionSet(AOADeviceCameraConfig config) {
        int errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiConfSet(config);
        LogWD.writeMsg(this, 16, "cameraWifiConfSet errCode: " + errCode);
        mCameraEventObserver.sendAllEventResponse2SetResolutionObserver(errCode == 0);
    }

    @Override
    public void gyroscopeChangeAngle(float angleX, float angleY) {
    }

    @Override
    public void sendBatteryAndChargingStatus(int battery, float voltage, int charging) {
    }

    @Override
    public void sendLongTimePrompt(boolean isShow) {
    }

    @Override
    public void sendLowerBattery(int battery) {
    }

    @Override
    public void acceptThreshold(int threshold) {
    }
}
