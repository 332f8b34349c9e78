/*
 * Connects a wireless camera to the app's camera-programme interface over a socket singleton and
 * an RTSP preview stream. A background poll sends info requests until the device answers, and the
 * socket callbacks use the shared `action` field to tell which request a reply or disconnect
 * belongs to. A flash read feeds the license check, whose result also decides whether the poll
 * keeps running. Preview frames from the IjkVideoView are decoded into bitmaps, cached in mBitmap
 * and passed to the observer. Photos are saved from a given bitmap on a worker thread, and video
 * is recorded by a timer that pushes mBitmap into the recorder. initProgrammeSdk must run first,
 * because it sets the context and socket that the other calls use.
 */
package com.ixvovo.application.camera.baishiwei;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraData;
import com.jni.AOADeviceHandle.AOADeviceCameraResolution;
import com.jni.AOADeviceHandle.AOADeviceFirmInfo;
import com.jni.UStorageDeviceModule;
import com.ixvovo.application.camera.CameraConstant;
import com.ixvovo.application.camera.CameraEventObserver;
import com.ixvovo.application.camera.ICameraProgramme;
import com.ixvovo.application.devicefound.LexinLicenseCheckInstance;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.homepage.handler.baishiwei.bwsocket.BWSocket;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.FileUtil;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.i4seasonUtil.media.OperateLocalMedia;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.pdfmake.thumbnails.ImgUtil;
import com.ixvovo.application.recoder.I4seasonRecoderInstanse;
import com.ixvovo.application.recoder.RecoderVideoRunable;
import com.ypcc.otgcamera.R;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkMpOptions;
import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * 功能描述：相机管理类
 */
public class BaishiweiCamera implements ICameraProgramme, BWSocket.BWSocketCallback, RecoderVideoRunable.RecoderDelegate {

    // HW
    private static final byte HW_ACTION_SIGNATURE_BYTE_1 = 0x0F;
    private static final byte HW_ACTION_SIGNATURE_BYTE_2 = 0x5A;
    private static final byte HW_ACTION_SIGNATURE_BYTE_3 = 0x1E;
    private static final byte HW_ACTION_SIGNATURE_BYTE_4 = 0x69;

    /**
     * doHwAction compares these class and command bytes with bytes 4 and 6 of the RTCP
     * sender-report data received from the stream.
     */
    private static final byte HW_ACTION_CLASS_TAKE_PHOTO = 0x00;
    private static final byte HW_ACTION_COMMAND_TAKE_PHOTO = 0x01;

    private static final byte HW_ACTION_CLASS_RECORD_VIDEO_SCALE = 0x01;
    private static final byte HW_ACTION_COMMAND_RECORD_VIDEO = 0x01;
    private static final byte HW_ACTION_COMMAND_ZOOM_BIG = 0x03;
    private static final byte HW_ACTION_COMMAND_ZOOM_SMALL = 0x04;

    /**
     * Set to the BWSocket singleton by getBsishiweiVerision. readFlash, writeFlash and the poll
     * loop all dereference it, so they need initProgrammeSdk to have run first.
     */
    private BWSocket asyncSocket;
    /**
     * The latest preview frame, set by showBitmap. The recording timer reads it on every tick.
     */
    private Bitmap mBitmap;

    private Context mContext;
    /**
     * True while a socket request awaits its reply, so the poll loop sends no new getInfo. It is
     * cleared on disconnect, on an empty info reply and on flash replies.
     */
    private boolean mIsGetInfo = false;
    /**
     * The poll thread loops while this is true. It is set to the license result after a flash read
     * and to false when the read fails, and either false case ends the loop.
     */
    private boolean mIsLicenseCheck = true;
    private String mVerSion = "";
    private String mModleName = "";
    private String mSn = "";
    private boolean mIsOnline = false;
    /**
     * The last status code from setStatus, from 1 to 4. It stays 0 until the first callback
     * arrives.
     */
    private int SDKCallbackOnlineStatus = 0;

    private SpUtils spUtils;

    private String mVideoSavePath = "";
    /**
     * Gates videoRecorder, so that timer ticks add frames only between the start and the stop or
     * finish of a recording.
     */
    private boolean IS_RECODEER = false;

    private CameraEventObserver mCameraEventObserver;
    /**
     * The time of the last info reply. didDisconnectFromHost ignores disconnects within 1000 ms of
     * it.
     */
    private long mLastTime;

    public BaishiweiCamera(CameraEventObserver cameraEventObserver) {
        mCameraEventObserver = cameraEventObserver;
    }


    @Override
    public void initProgrammeSdk(Context context) {
        mContext = context;
        // Starts the socket registration and the info poll as soon as the context is known.
        getBsishiweiVerision();
    }

    /**
     * The value in `action` picks which branch of didGetInformation and didDisconnectFromHost
     * handles the next socket event.
     */
    private enum WirelessAction {
        WIRELESS_ACTION_NONE,
        WIRELESS_ACTION_IDLE,
        WIRELESS_ACTION_PROCESSING,
        WIRELESS_ACTION_GET_INFO,
        WIRELESS_ACTION_SET_SSID,
        WIRELESS_ACTION_RESET_NET,
        WIRELESS_ACTION_ERITE_FLASH,
        WIRELESS_ACTION_READ_FLASH
    }

    private WirelessAction action = WirelessAction.WIRELESS_ACTION_IDLE;

    /**
     * Registers this object as the socket callback and starts the poll thread. After a 2 s start
     * delay, each pass works like this. If no request is pending and neither mIsOnline nor
     * Constant.DEVICE_IS_ONLINE is set, it sends getInfo and waits 2 s. If the device is online,
     * it waits 10 s. If a request is pending, it waits 2 s.
     */
    public void getBsishiweiVerision() {
        Log.d("camtrace","Acme  sdk初始化");
        asyncSocket = BWSocket.getInstance();
        asyncSocket.setCallback(BaishiweiCamera.this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                SystemClock.sleep(2000);
                while (mIsLicenseCheck) {
                    if (!mIsGetInfo) {
                        if (!mIsOnline && !Constant.DEVICE_IS_ONLINE) {
                            // Marked pending before the send so that the reply or disconnect
                            // handler, which clears the flag, is what allows the next request.
                            mIsGetInfo = true;
                            action = WirelessAction.WIRELESS_ACTION_GET_INFO;
                            asyncSocket.getInfo();
                            SystemClock.sleep(2000);
                        } else {
                            SystemClock.sleep(10000);
                        }
                    } else {
                        SystemClock.sleep(2000);
                    }
                }
                Log.d("camtrace","!mIsLicenseCheck break");

            }
        }).start();
    }

    @Override
    public void didConnectToHost(String host, int port) {
        LogWD.writeMsg(this, 2, "didConnectToHost: " + host + ":" + port);
    }

    @Override
    public void didDisconnectFromHost() {
        // A disconnect always clears the pending flag, so the poll can retry even when the rest of
        // the handler is skipped.
        mIsGetInfo = false;
        // Example: a reply at time t and a disconnect at t+400 ms returns here and keeps the
        // version and model just received. At t+1500 ms the switch runs and, for a get-info
        // request, clears them.
        if (System.currentTimeMillis() - mLastTime < 1000) {
            return;
        }
        switch (action) {
            case WIRELESS_ACTION_GET_INFO:
                // A failed info request clears the cached version and model, so acceptFwInfo
                // reports empty strings until the next reply.
                mVerSion = "";
                mModleName = "";
                mIsOnline = false;
                break;

            case WIRELESS_ACTION_ERITE_FLASH:
                // Tells the delegate given to writeFlash that the write failed, since the
                // connection dropped before a reply.
                iBaiShiWeiWriteFlashDelegate.writeFlashFinish(false);
                break;

            case WIRELESS_ACTION_READ_FLASH:
                LogWD.writeMsg(this, 2,"readFlash: " + false);
                // A dropped read counts as a failed read, which the default delegate turns into a
                // failed license check.
                iBaiShiWeiReadFlashDelegate.readFlashFinish(false, "");
                break;

            default:
                break;
        }
    }

    @Override
    public void didGetInformation(HashMap<String, String> info) {
        // Stamped before the switch so that a disconnect arriving right after this reply is
        // ignored.
        mLastTime = System.currentTimeMillis();
        switch (action) {
            case WIRELESS_ACTION_GET_INFO:
                // A non-empty map means the device answered. VERSION becomes the firmware version
                // and SSID becomes the model name.
                if (info.size() > 0) {
                    LogWD.writeMsg(this, 2,"WIRELESS_ACTION_GET_INFO");
                    mVerSion = info.get("VERSION");
                    mModleName = info.get("SSID");
                    // Only the first reply after being offline raises the online event. The
                    // callback thread sleeps 1 s before notifying.
                    if (!mIsOnline) {
                        mIsOnline = true;
                        SystemClock.sleep(1000);
                        cameraOnlineOrOffline(true);

                    }
                } else {
                    LogWD.writeMsg(this, 2,"WIRELESS_ACTION_GET_INFO   0");
                    // An empty reply leaves the camera offline and clears the pending flag, so the
                    // poll sends again after its 2 s wait.
                    mIsOnline = false;
                    mIsGetInfo = false;
                }
                break;

            case WIRELESS_ACTION_ERITE_FLASH:
                mIsGetInfo = false;
                iBaiShiWeiWriteFlashDelegate.writeFlashFinish(true);
                break;

            case WIRELESS_ACTION_READ_FLASH:
                mIsGetInfo = false;
                String statusCode = info.get("statusCode");
                // Only status "200" passes the DATA hex string to the delegate. Any other code
                // clears the pending flag and calls no delegate.
                if ("200".equals(statusCode)) {
                    String dataString = info.get("DATA");
                    LogWD.writeMsg(this, 2,"flashData: " + dataString);
                    iBaiShiWeiReadFlashDelegate.readFlashFinish(true, dataString);
                }
                break;

            default:
                break;
        }

    }

    /**
     * The default read delegate parses the hex flash dump into bytes. Bytes 0–3 go into `license`,
     * bytes 4–88 into the 85-byte verificationBytes, and bytes 89–96 become the eight-character
     * serial. Anything from byte 97 on ends the loop. The first 97 bytes and the serial then go to
     * the license check.
     */
    private IBaiShiWeiReadFlashDelegate iBaiShiWeiReadFlashDelegate = new IBaiShiWeiReadFlashDelegate() {

        @Override
        public void readFlashFinish(boolean success, String dataString) {
            LogWD.writeMsg(this, 2,"readFlashFinish isSuccessful: " + success);
            if (success && !TextUtils.isEmpty(dataString)) {
                byte[] dataBytes = UtilTools.hexString2Bytes(dataString);
                LogWD.writeMsg(this, 2,"dataString: " + dataBytes.length);
                // The whole 97-byte block, including the serial bytes, goes to startLicenseCheck,
                // not only the verification part.
                byte[] lisense_bytes = Arrays.copyOfRange(dataBytes, 0, 97);
                byte[] verificationBytes = new byte[85];
                String license = "";
                String sn = "";
                for (int i = 0; i < dataBytes.length; i++) {
                    if (i <= 3) {
                        license = license + (char) dataBytes[i];
                    } else if (i <= 88) {
                        verificationBytes[i - 4] = dataBytes[i];
                    } else if (i <= 96) {
                        // Each byte is cast straight to char, so a byte above 0x7F sign-extends to
                        // a char in the U+FF80–U+FFFF range instead of a Latin-1 character.
                        sn = sn + (char) dataBytes[i];
                    } else {
                        break;
                    }
                }
                mSn = sn;
                boolean check_result = LexinLicenseCheckInstance.getInstance().startLicenseCheck(lisense_bytes, sn);
                // A failed check stops the poll loop. A passed check keeps it running.
                mIsLicenseCheck = check_result;
                Log.d("camtrace", "license验证： = " + check_result);
                LogWD.writeMsg(this, 2,"license验证： = " + check_result);
                FunctionSwitch.isCheckError = true;
                mCameraEventObserver.sendAllEventResponse2LicenseCheckObserver(check_result, 3);
            } else {
                Log.d("camtrace", "license验证： = " + false);
                mIsLicenseCheck = false;
                mCameraEventObserver.sendAllEventResponse2LicenseCheckObserver(false, 3);
            }
        }

    };

    @Override
    public void cameraOnlineOrOffline(boolean isOnline) {
        mIsOnline = isOnline;
        if (!isOnline){
            // Any recording in progress is stopped before observers learn that the camera is
            // offline.
            stopVideoRecoder();
        }
        mCameraEventObserver.cameraOnlineOrOffline(isOnline, 3);
    }

    @Override
    public void resetConnect2DevChange() {

    }

    @Override
    public void disconnectDev() {

    }

    @Override
    public void licenseCheck() {
        // Passes the current delegate field, so the default parser stays in place unless an
        // earlier readFlash call replaced it.
        readFlash(iBaiShiWeiReadFlashDelegate);
    }

    @Override
    public void showBitmap(Bitmap mBitmap) {
        // Records the frame size globally. startSendRecoder later uses it as the recording width
        // and height.
        Constant.RECODER_VIDEO_WIDTH = mBitmap.getWidth();
        Constant.RECODER_VIDEO_HEIGHT = mBitmap.getHeight();
        this.mBitmap = mBitmap;
        mCameraEventObserver.sendAllEventResponse2ShowBitmapObserver(mBitmap, 3);
    }

    @Override
    public void acceptKeyPressStatus(int keyStatus) {
        LogWD.writeMsg(this, 2,"acceptKeyPressStatus keyType: " + keyStatus);
        mCameraEventObserver.sendAllEventKeyPressStatus2ResolutionObserver(keyStatus, 3);
    }

    @Override
    public void acceptCurrentResolution() {

    }

    @Override
    public void acceptResolutionList() {

    }

    @Override
    public void resolutionSet(AOADeviceCameraConfig config) {

    }

    @Override
    public void acceptFwInfo() {
        // Built from cached values. They are empty before the first info reply, and the version
        // and model are empty again after a failed info request.
        AOADeviceFirmInfo firmInfo = new AOADeviceFirmInfo();
        firmInfo.SetfwVersion(mVerSion);
        firmInfo.SetmodelName(mModleName);
        firmInfo.Setsn(mSn);
        mCameraEventObserver.sendAllEventResponse2FWObserver(true, firmInfo, 2);
    }

    @Override
    public void setData(int index, AOADeviceCameraData data) {

    }

    @Override
    public void acceptThreshold(int thresoldIndex) {

    }


    @Override
    public void takePhoto(final Bitmap bitmap, final AOADeviceCameraResolution aoaDeviceCameraResolution) {
        // The shutter sound plays on the calling thread, while the file is written on a new
        // thread. A null bitmap skips saving, and the observer gets false.
        UtilTools.playTakePhotoAudio(mContext);
        new Thread() {
            @Override
            public void run() {
                boolean isSaveSuccessful = false;
                if (bitmap != null) {
                    isSaveSuccessful = isSavePhotoSuccful(bitmap, aoaDeviceCameraResolution);
                }
                mCameraEventObserver.sendAllTakePhotoRecoder2FWObserver(isSaveSuccessful, "", 1);
            }
        }.start();
    }

    /**
     * 是否保存图片
     */
    private boolean isSavePhotoSuccful(Bitmap bitmap, AOADeviceCameraResolution aoaDeviceCameraResolution) {
        // Timestamp used in the file name, with colons replaced by underscores so the name
        // contains none.
        String msecTimeFromLong = UtilTools.getMsecTimeFromLong(System.currentTimeMillis()).replace(":","_");
        boolean isSavePhotoSuccesse = false;
        boolean isCreatSuccesful = false;
        String path = AppPathInfo.getSaveCameraDataPath2AndroidO();
        File file = new File(path);
        if (!file.exists()) {
            UtilTools.createFolderInSdcard(AppPathInfo.getSaveCameraDataPath2AndroidO());
        }
        LogWD.writeMsg(this, 16,"take photo creat savePath: " + isCreatSuccesful);
        // With no resolution, the bitmap is only rotated. Otherwise it is first scaled to wWidth ×
        // wHeight and then rotated.
        if (aoaDeviceCameraResolution == null) {
            isSavePhotoSuccesse = save2Photo(msecTimeFromLong, ImgUtil.rotateBitmap(bitmap));
        } else {
            Bitmap photoBitmap = ImgUtil.zoomBitmapNoRecyled(bitmap, aoaDeviceCameraResolution.wWidth,
                    aoaDeviceCameraResolution.wHeight);
            isSavePhotoSuccesse = save2Photo(msecTimeFromLong, ImgUtil.rotateBitmap(photoBitmap));
        }
        LogWD.writeMsg(this, 16,"take photo save: " + isSavePhotoSuccesse);
        return isSavePhotoSuccesse;
    }

    /**
     * 保存图片
     */
    private boolean save2Photo(String msecTimeFromLong, Bitmap bitmap) {
        boolean isSuccessful = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            isSuccessful = takePhoto2LowerVersion(msecTimeFromLong, bitmap);
        } else {
            isSuccessful = takePhoto2LowerVersion(msecTimeFromLong, bitmap);
        }
        return isSuccessful;
    }

    /**
     * 8.0系统以下保存图片
     */
    private boolean takePhoto2LowerVersion(String msecTimeFromLong, Bitmap bitmap) {
        // The file name is "Image_" plus the timestamp plus the photo suffix, under the camera
        // save folder.
        String path = AppPathInfo.getSaveCameraDataPath2AndroidO() + File.separator + "Image_"
                + msecTimeFromLong + Constant.SAVE_PHOTO_SUFFIX;
        LogWD.writeMsg(this, 16,"take photo savePath: " + path);
        boolean isCreatsuccessful = UtilTools.createFileInfSdcard(path);
        LogWD.writeMsg(this, 16,"take photo creat savePath: " + isCreatsuccessful);
        boolean isSuccessful = FileUtil.bytesToImageBitmap(bitmap, path);
        // After a successful write, the path is remembered as the last save and added to the media
        // database. spUtils is created once and reused.
        if (isSuccessful) {
            // 存最近路径
            if (spUtils == null) {
                spUtils = new SpUtils(mContext);
            }
            spUtils.putString(Constant.LAST_SAVE_PATH, path);
            // 更新数据库
            OperateLocalMedia.getInstance().updateMediaSqlite(mContext, path);
        }

        return isSuccessful;
    }

    /**
     * 8.0系统以上保存图片
     */
    private boolean takePhoto2HightVersion(String msecTimeFromLong, Bitmap bitmap) {
        // The bitmap is saved by base name only, and the path recorded afterwards is rebuilt from
        // that name plus the photo suffix under the save folder.
        boolean isSaveSuccessful = FileUtil.saveBitmap(mContext, bitmap, "Image_" + msecTimeFromLong);
        if (isSaveSuccessful) {
            String path = AppPathInfo.getSaveCameraDataPath2AndroidO() + File.separator + "Image_"
                    + msecTimeFromLong + Constant.SAVE_PHOTO_SUFFIX;
            // 存最近路径
            if (spUtils == null) {
                spUtils = new SpUtils(mContext);
            }
            spUtils.putString(Constant.LAST_SAVE_PATH, path);
            // 更新数据库
            OperateLocalMedia.getInstance().updateMediaSqlite(mContext, path);
        }
        return isSaveSuccessful;
    }

    @Override
    public void startVideoRecoder() {
        startSendRecoder();
    }

    @Override
    public void stopVideoRecoder() {
        sendFinishRecoder();
    }

    @Override
    public void sendLowerBattery(int batteryStatus) {

    }

    @Override
    public void gyroscopeChangeAngle(float mPreviousY, float mPreviousX) {

    }

    @Override
    public void sendBatteryAndChargingStatus(int eletricity, float voltage, int charging) {

    }

    @Override
    public void sendLongTimePrompt(boolean canCeiver) {

    }

    private String mVideoPath;

    private IjkVideoView mVideoView;


    private static final int VIDEO_VIEW_ASPECT = 0;
    private static final int VIDEO_VIEW_RENDER = 2;

    private void startSendRecoder() {
        // The video file is named "Video_" plus the timestamp plus the video suffix, under the
        // save folder.
        String msecTimeFromLong = UtilTools.getMsecTimeFromLong(System.currentTimeMillis()).replace(":","_");
        String path = "";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            path = AppPathInfo.getSaveCameraDataPath2AndroidO() + File.separator + "Video_"
                    + msecTimeFromLong + Constant.SAVE_VIDEO_SUFFIX;
        } else {
            path = AppPathInfo.getSaveCameraDataPath2AndroidO() + File.separator + "Video_"
                    + msecTimeFromLong + Constant.SAVE_VIDEO_SUFFIX;
        }
        LogWD.writeMsg(this, 16,"take photo savePath: " + path);
        mVideoSavePath = path;
        
        // The recorder is set to 15 fps to match the 66 ms timer period (1000 / 66 ≈ 15.2 ticks
        // per second).
        I4seasonRecoderInstanse.getInstance().setFrameRate(15);
        I4seasonRecoderInstanse.getInstance().startRecoder(Constant.RECODER_VIDEO_WIDTH,
                Constant.RECODER_VIDEO_HEIGHT, CameraConstant.GYROSCOPE_SWITCH, false, mVideoSavePath, this);
        // Set before the timer starts so that the first tick, which runs with no delay, already
        // adds a frame.
        IS_RECODEER = true;
        // Any earlier timer is cancelled so that only one feeder thread pushes frames.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                // Reads mBitmap as it is at tick time. If no new frame has arrived, the same
                // bitmap is added again.
                videoRecorder(mBitmap);
            }
        }, 0, 66);
        LogWD.writeMsg(this, 16,"startAviVideoRecord: ");
    }

    private void videoRecorder(Bitmap videoBitmap) {
        LogWD.writeMsg(this, 16,"videoRecorder: " + IS_RECODEER);

        if (IS_RECODEER) {
            I4seasonRecoderInstanse.getInstance().addRecoderFrame(videoBitmap);
        }
    }

    private Timer timer;

    /**
     * The recorder reports here when it is done. The feeder stops, a successful file is added to
     * the media database, and the observer gets the result with an empty path.
     */
    @Override
    public void onRecoderAddFrameFinish(boolean isSuccessful) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        IS_RECODEER = false;
        LogWD.writeMsg(this, 16,"jpeg2videoEnd errCode: " + isSuccessful);
        if (isSuccessful) {
            OperateLocalMedia.getInstance().updateMediaSqlite(mContext, mVideoSavePath);
        }
        mCameraEventObserver.sendAllTakePhotoRecoder2FWObserver(isSuccessful, "", 2);
    }

    private void sendFinishRecoder() {
        // The feeder is stopped before stopRecoder so that no frame is added after the stop
        // request. The outcome reaches the observer only through onRecoderAddFrameFinish.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        IS_RECODEER = false;
        I4seasonRecoderInstanse.getInstance().stopRecoder();
        LogWD.writeMsg(this, 16,"sendFinishRecoder: ");
    }

    /**
     * 底层回调的状态
     */
    @Override
    public void setStatus(int status, int BWSManagerStatus) {
        // Only the second argument is examined. Codes 1–4 are stored, and code 5 is only logged.
        switch (BWSManagerStatus) {
            case 1:
                LogWD.writeMsg(this, 8,"底层回调状态   发现设备");
                SDKCallbackOnlineStatus = 1;
                break;
            case 2:
                LogWD.writeMsg(this, 8,"底层回调状态   设备上线成功");
                SDKCallbackOnlineStatus = 2;
                break;
            case 3:
                LogWD.writeMsg(this, 8,"底层回调状态   设备上线失败");
                SDKCallbackOnlineStatus = 3;
                break;
            case 4:
                LogWD.writeMsg(this, 8,"底层回调状态   设备掉线");
                SDKCallbackOnlineStatus = 4;
                // A drop marks the camera offline, which also stops recording. It then forgets the
                // video view and sets the license flag back to true.
                cameraOnlineOrOffline(false);
                mVideoView = null;
                mIsLicenseCheck = true;
                break;
            case 5:
                LogWD.writeMsg(this, 8,"底层回调状态   底层不能创建Socket的错误");
                break;

            default:
                break;
        }
    }

    public interface IBaiShiWeiWriteFlashDelegate {
        public void writeFlashFinish(boolean success);
    }

    public interface IBaiShiWeiReadFlashDelegate {
        public void readFlashFinish(boolean success, String string);
    }

    public void readFlash(IBaiShiWeiReadFlashDelegate iReadFlashDelegate) {
        // Replaces the delegate field, so later read replies and disconnects go to this delegate.
        // The pending flag keeps the poll from sending getInfo meanwhile.
        iBaiShiWeiReadFlashDelegate = iReadFlashDelegate;
        LogWD.writeMsg(this, 2,"readFlash: ");
        mIsGetInfo = true;
        action = WirelessAction.WIRELESS_ACTION_READ_FLASH;
        asyncSocket.readFlash();
    }

    private IBaiShiWeiWriteFlashDelegate iBaiShiWeiWriteFlashDelegate;

    public void writeFlash(String data, IBaiShiWeiWriteFlashDelegate iWriteFlashDelegate) {
        // Same pattern as readFlash, with `action` set so that replies and disconnects go to the
        // write delegate.
        iBaiShiWeiWriteFlashDelegate = iWriteFlashDelegate;
        mIsGetInfo = true;
        action = WirelessAction.WIRELESS_ACTION_ERITE_FLASH;
        asyncSocket.writeFlash(data);
    }

    public int getSDKCallbackOnlineStatus() {
        return SDKCallbackOnlineStatus;
    }

    public void setSDKCallbackOnlineStatus(int SDKCallbackOnlineStatus) {
        this.SDKCallbackOnlineStatus = SDKCallbackOnlineStatus;
    }

    @Override
    public void releaseCamera() {

    }

    public boolean ismIsOnline() {
        return mIsOnline;
    }

    public void setmIsOnline(boolean mIsOnline) {
        this.mIsOnline = mIsOnline;
    }

    public void setVideoView(IjkVideoView videoView) {
        // A null view only drops the reference. Setting a view wires it to the RTSP stream.
        mVideoView = videoView;
        if (mVideoView != null) {
            initCameraData(videoView);
        }
    }

    private IjkVideoView.IVideoView.OnPreparedListener mPlayerPreparedListener = new IjkVideoView.IVideoView.OnPreparedListener() {
        @Override
        public void onPrepared(IjkVideoView mp) {
            LogWD.writeMsg(this, 16,"onPrepared");
            // Turns on original-video output so that frames reach mReceivedOriginalDataListener.
            mVideoView.setOutputOriginalVideo(true);
        }
    };

    private IjkVideoView.IVideoView.OnErrorListener mPlayerErrorListener =
            new IjkVideoView.IVideoView.OnErrorListener() {
        @Override
        public boolean onError(IjkVideoView iVideoView, int i, int i1) {
            LogWD.writeMsg(this, 16,"onError");
            // A player error is treated as the camera going offline. Returning true marks the
            // error as handled.
            cameraOnlineOrOffline(false);
            return true;
        }
    };

    private IjkVideoView.IVideoView.OnReceivedRtcpSrDataListener mReceivedRtcpSrDataListener =
            new IjkVideoView.IVideoView.OnReceivedRtcpSrDataListener() {
        @Override
        public void onReceivedRtcpSrData(IjkVideoView mp, byte[] rtcpData) {
            // At least 7 bytes are needed to read index 6. The class is at index 4 and the command
            // at index 6.
            if (rtcpData == null || rtcpData.length < 7) {
                return;
            }
            byte hwClass = rtcpData[4];
            byte hwCommand = rtcpData[6];

            doHwAction(hwClass, hwCommand);

        }
    };

    private IjkVideoView.IVideoView.OnCompletionListener mPlayerCompletionListener =
            new IjkVideoView.IVideoView.OnCompletionListener() {
        @Override
        public void onCompletion(IjkVideoView iVideoView) {
            // These calls dereference mVideoView, which status 4 sets to null.
            mVideoView.stopPlayback();
            mVideoView.release(true);
            mVideoView.stopBackgroundPlay();
        }
    };

    private IjkVideoView.IVideoView.OnReceivedDataListener mReceivedDataListener = new IjkVideoView.IVideoView.OnReceivedDataListener() {
        @Override
        public void onReceivedData(IjkVideoView iVideoView, byte[] bytes) {
        }
    };

    private IjkVideoView.IVideoView.OnTookPictureListener mTookPictureListener = new IjkVideoView.IVideoView.OnTookPictureListener() {
        @Override
        public void onTookPicture(IjkVideoView iVideoView, final int i, String s) {
        }
    };
    /**
     * Toggles between the start and save key codes on each press of the record button.
     */
    boolean isTakeVideo = false;
    private IjkVideoView.IVideoView.OnRecordVideoListener mRecordVideoListener = new IjkVideoView.IVideoView.OnRecordVideoListener() {
        @Override
        public void onRecordVideo(IjkVideoView iVideoView, final int i, final String s) {
            new Handler(mContext.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    };
    private IjkVideoView.IVideoView.OnInsertVideoListener mInsertVideoListener = new IjkVideoView.IVideoView.OnInsertVideoListener() {
        @Override
        public void onInsertVideo(IjkVideoView iVideoView, final int i) {
            new Handler(mContext.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    };
    private IjkVideoView.IVideoView.OnReceivedFrameListener mReceivedFrameListener = new IjkVideoView.IVideoView.OnReceivedFrameListener() {
        @Override
        public void onReceivedFrame(IjkVideoView iVideoView, byte[] frameData, int width, int height, int format) {
            LogWD.writeMsg(this, 16,"OnReceivedFrameListener: " + "len = " + frameData.length
                    + ", w = " + width + ", h = " + height + ", pf = " + format);
        }
    };

    private IjkVideoView.IVideoView.OnReceivedOriginalDataListener mReceivedOriginalDataListener =
            new IjkVideoView.IVideoView.OnReceivedOriginalDataListener() {
        @Override
        public void onReceivedOriginalData(IjkVideoView iVideoView, byte[] originalData, int width, int height, int format, int size) {
            LogWD.writeMsg(this, 16,"OnReceivedOriginalDataListener: " + "len = "
                    + originalData.length + ", w = " + width + ", h = " + height
                    + ", pf = " + format + ", v = " + size);
            // Runs once for each decoded frame. The frame is turned into a bitmap, caPicFlush(4)
            // is sent, and showBitmap caches and publishes the bitmap.
            Bitmap mBitmap = ImgUtil.byteToBitmap(originalData);
            UStorageDeviceModule.getInstance().gStorageCommandHandle.caPicFlush(4);
            showBitmap(mBitmap);

        }
    };

    private void initCameraData(IjkVideoView videoView) {
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        // The stream URL is the camera host on port 7070 with path /webcam.
        mVideoPath = "rtsp://" + Constant.CAMERA_HOST + ":7070/webcam";
        initVideoView(videoView, mVideoPath);
        InputStream inputStream = mContext.getResources().openRawResource(R.raw.cif);
        try {
            byte[] inputData = new byte[inputStream.available()];
            inputStream.read(inputData);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Returns false only for a null view. Listeners and options are set before the path so they
     * are in place when the stream opens.
     */
    private boolean initVideoView(IjkVideoView ijkVideoView, String videoPath) {
        if (ijkVideoView == null) {
            return false;
        }
        ijkVideoView.setRender(VIDEO_VIEW_RENDER);
        ijkVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);

        ijkVideoView.setOnPreparedListener(mPlayerPreparedListener);
        ijkVideoView.setOnErrorListener(mPlayerErrorListener);
        ijkVideoView.setOnReceivedRtcpSrDataListener(mReceivedRtcpSrDataListener);
        ijkVideoView.setOnReceivedDataListener(mReceivedDataListener);
        ijkVideoView.setOnTookPictureListener(mTookPictureListener);
        ijkVideoView.setOnRecordVideoListener(mRecordVideoListener);
        ijkVideoView.setOnInsertVideoListener(mInsertVideoListener);
        ijkVideoView.setOnReceivedFrameListener(mReceivedFrameListener);
        ijkVideoView.setOnReceivedOriginalDataListener(mReceivedOriginalDataListener);
        ijkVideoView.setOnCompletionListener(mPlayerCompletionListener);
        applyOptionsToVideoView(ijkVideoView);

        //设置视频路径
        ijkVideoView.setVideoPath(videoPath);
        return true;

    }

    private void applyOptionsToVideoView(IjkVideoView videoView) {
        IjkMpOptions ijkMpOptions = IjkMpOptions.defaultOptions();
        // ijkplayer's mediacodec 0 turns off MediaCodec hardware decoding, so decoding is done in
        // software.
        ijkMpOptions.setPlayerOption("mediacodec", 0);
        ijkMpOptions.setPlayerOption("rtp-jpeg-parse-packet-method", 1);//设置rtpjpeg 解析方式 1：metadata 2:jpeg方式
        ijkMpOptions.setPlayerOption("readtimeout", 5000000);//设置收包超时 5秒
        ijkMpOptions.setPlayerOption("preferred-image-type", 0);//设置默认输出的图像格式 0:使用原avframe 1：rgb32格式
        ijkMpOptions.setPlayerOption("image-quality-min", 2);
        ijkMpOptions.setPlayerOption("image-quality-max", 20);
        ijkMpOptions.setPlayerOption("preferred-video-type", 2);//设置输出视频的压缩格式
        ijkMpOptions.setPlayerOption("video-need-transcoding", 1);//设置是否输出h264 是否输出mp4格式
        ijkMpOptions.setPlayerOption("mjpeg-pix-fmt", 1);//设置硬件解码的输出格式 0:原始jpeg 1：I420 2：NV21
        ijkMpOptions.setPlayerOption("video-quality-min", 2);
        ijkMpOptions.setPlayerOption("video-quality-max", 20);
        ijkMpOptions.setPlayerOption("x264-option-preset", 0);
        ijkMpOptions.setPlayerOption("x264-option-tune", 5);
        ijkMpOptions.setPlayerOption("x264-option-profile", 1);
        // Passes a constant-rate-factor of 20 to x264 for the transcoded output.
        ijkMpOptions.setPlayerOption("x264-params", "crf=20");
        ijkMpOptions.setPlayerOption("start-on-prepared", 1);

        // These FFmpeg format options (nobuffer, flush_packets, max_delay 0) cut demuxer buffering
        // to lower the live preview delay.
        ijkMpOptions.setFormatOption("fflags", "nobuffer");
        ijkMpOptions.setFormatOption("flush_packets", 1);
        ijkMpOptions.setFormatOption("max_delay", 0);
        videoView.setOptions(ijkMpOptions);
    }


    /**
     * Class 0 with command 1 sends key code 20. Class 1 with command 1 alternates 21 and 22,
     * command 3 sends 23 and command 4 sends 24. Other values do nothing. Example: the first
     * report with class 0x01 and command 0x01 sends 21, and the next one sends 22.
     */
    private void doHwAction(byte hwClass, byte hwCommand) {
        switch (hwClass) {
            case HW_ACTION_CLASS_TAKE_PHOTO:
                if (hwCommand == HW_ACTION_COMMAND_TAKE_PHOTO) {
                     LogWD.writeMsg(this, 2,"物理按键拍照");
                    acceptKeyPressStatus(20);

                }
                break;
            case HW_ACTION_CLASS_RECORD_VIDEO_SCALE:
                if (hwCommand == HW_ACTION_COMMAND_RECORD_VIDEO) {
                    if (!isTakeVideo){
                        isTakeVideo = true;
                         LogWD.writeMsg(this, 2,"物理按键录制 开始");
                        acceptKeyPressStatus(21);
                    }else {
                        isTakeVideo = false;
                         LogWD.writeMsg(this, 2,"物理按键录制 保存");
                        acceptKeyPressStatus(22);
                    }
                } else if (hwCommand == HW_ACTION_COMMAND_ZOOM_BIG) {
                    LogWD.writeMsg(this, 16,"物理按键 放大");
                    acceptKeyPressStatus(23);
                } else if (hwCommand == HW_ACTION_COMMAND_ZOOM_SMALL) {
                    LogWD.writeMsg(this, 16,"物理按键 缩小");
                    acceptKeyPressStatus(24);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns the SSID from the last info reply, or an empty string before it and after a failed
     * info request.
     */
    public String getmModleName() {
        return mModleName;
    }
}
