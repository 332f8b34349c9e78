/*
 * Drives a Wi-Fi camera through the native wifination calls and adapts it to the app's camera
 * interface. connectDev starts the link and registers this object on EventBus, whose tagged
 * subscriber methods then receive frames, key presses, device info, flash license data, resolution
 * replies and sensor data. setStatus codes switch the online flag, and frames arriving through
 * ReviceBMP are passed on only while online; each one is cropped, kept in mBitmap and sent to the
 * observer. Photos are saved on a background thread. Recording runs a Timer that feeds mBitmap to
 * the shared recorder about twelve times a second until it is stopped, the device drops or the
 * recorder reports that it has finished.
 */
package com.ixvovo.application.camera.lexin;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraData;
import com.jni.AOADeviceHandle.AOADeviceCameraResolution;
import com.jni.AOADeviceHandle.AOADeviceFirmInfo;
import com.jni.UStorageDeviceModule;
import com.joyhonest.wifination.wifination;
import com.ixvovo.application.camera.CameraConstant;
import com.ixvovo.application.camera.CameraEventObserver;
import com.ixvovo.application.camera.ICameraProgramme;
import com.ixvovo.application.function.FunctionSwitch;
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

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class LexinCamera implements ICameraProgramme, RecoderVideoRunable.RecoderDelegate {
    private static final int LEXIN_INIT = 111;
    private static final float NS2S = 1e-09F;
    /**
     * The model, serial and firmware fields are filled by the EventBus handlers below. Until those
     * events arrive, acceptFwInfo and the license check see the initial values: null for the
     * firmware and empty strings for the model and serial.
     */
    private String currentSsid;
    private String mFirmwareVersion;
    private boolean mIsOnline = false;
    private CameraEventObserver mCameraEventObserver;
    private String mVideoSavePath = "";
    private SpUtils spUtils;
    private String mModel = "";
    private String mSn = "";
    private Timer timer;
    /**
     * The latest cropped preview frame. It is written by showBitmap and read by the recording
     * Timer thread, which re-sends the same frame on every tick until a newer one replaces it.
     */
    private Bitmap mBitmap;
    private int maxInitIndex = 5;
    private int mCurrentIndex = 0;
    /**
     * Tracks whether naInit has run without a later naStop. It lets connectDev and disconnectDev
     * stop the native side first only when it is actually running.
     */
    private boolean LexinRun = false;
    /**
     * Gates videoRecorder, so Timer ticks that are already queued after a stop add no frames.
     */
    private boolean IS_RECODEER = false;
    private int SDKCallbackOnlineStatus = 0;//乐信设备SDK回调 1：发现设备 2：设备上线成功 3：设备上线失败 4：设备掉线
    private boolean mDevViceoFirstClick = true;//物理按键录制，第一次点击，录制，第二次点击，保存录像

    /**
     * Handles only LEXIN_INIT messages, and only by logging the thread id.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == LEXIN_INIT) {
                LogWD.writeMsg(this, 2, "handler msg LEXIN_INIT  开始处理初始化线程： 当前线程id:  " + android.os.Process.myTid());
                Log.d("camlog", "handler msg LEXIN_INIT  开始处理初始化线程   当前线程id:  " + android.os.Process.myTid());
            }
        }
    };
    private Context mContext;
    private boolean mIsFirst = true;
    private float mAtan = 0;

    @Override
    public void initProgrammeSdk(Context context) {
        mContext = context;
        connectDev();
    }

    @Override
    public void resetConnect2DevChange() {
        connectDev();
    }

    @Override
    public void disconnectDev() {

        // Stops all recording before stopping the link, and clears the flag so a second call does
        // nothing.
        if (LexinRun == true) {
            wifination.naStopRecord_All();
            wifination.naStop();
            LexinRun = false;
        }
    }


    public LexinCamera(CameraEventObserver observer) {
        mCameraEventObserver = observer;
    }

    private void initGyroscope() {

        wifination.naSetGsensorPara(10, 2);
        wifination.naSetEnableRotate(true);
        wifination.naSetSensor(true);
        wifination.naStartReadUdp(20001);
    }

    private void connectDev() {
        Log.d("camlog", "乐信设备初始化");
        LogWD.writeMsg(this, 2, "乐信设备初始化");
        EventBus.getDefault().register(this);
        // The context is handed to the native layer before naInit is called.
        wifination.appContext = mContext;
        wifination.naSetRevBmp(true);
        // When already running, the old session is stopped and given 200 ms before it is
        // initialized again.
        if (LexinRun == true) {

            wifination.naStopRecord_All();
            wifination.naStop();
            SystemClock.sleep(200);
        }
        wifination.naInit("");
        LexinRun = true;

    }

    @Override
    public void setStatus(int ID, int arg2) {
        // arg2 follows the codes documented on SDKCallbackOnlineStatus. Only 2 and 4 change the
        // online state. Code 5 is logged but does not update SDKCallbackOnlineStatus.
        switch (arg2) {
            case 1: {
                LogWD.writeMsg(this, 8, "底层回调状态   发现设备");
                SDKCallbackOnlineStatus = 1;
            }
            break;
            case 2: {
                LogWD.writeMsg(this, 8, "底层回调状态   设备上线成功");
                SDKCallbackOnlineStatus = 2;
                Log.d("camlog", "乐信上线");
                cameraOnlineOrOffline(true);
                // On a successful connection the device status is requested straight away.
                wifination.naGetGP_RTSP_Status();
            }
            break;
            case 3: {
                LogWD.writeMsg(this, 8, "底层回调状态   设备上线失败");
                SDKCallbackOnlineStatus = 3;
            }
            break;
            case 4:
            {
                LogWD.writeMsg(this, 8, "底层回调状态   设备掉线");
                Log.d("camlog", "乐信掉线");
                SDKCallbackOnlineStatus = 4;
                cameraOnlineOrOffline(false);
            }
            break;
            case 5:
            {
                LogWD.writeMsg(this, 8, "底层回调状态   底层不能创建Socket的错误");
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void releaseCamera() {
        release();
    }

    /**
     * The same flag switches all three native settings together, so they never get out of step
     * through this method.
     */
    public void naSetCircul(boolean isCircul) {
        // 手机传感器开关
        wifination.naSetEnableRotate(isCircul);
        // 全景开关
        wifination.naSetCircul(isCircul);
        // SDK陀螺仪开关
        wifination.naSetSensor(isCircul);
    }

    public void mirrorSwitch(boolean isTurnOn) {
        wifination.naSetMirror(isTurnOn);
    }

    private void releaseGyroscope() {
        // UDP reading is stopped first, then the sensor, rotation and circular modes are turned
        // off.
        wifination.naStopReadUdp();
        wifination.naSetSensorA(false);
        wifination.naSetEnableRotate(false);
        wifination.naSetCircul(false);
    }

    public void release() {
        // Unregisters from EventBus before stopping, so no further callbacks reach this object
        // during or after teardown.
        EventBus.getDefault().unregister(this);
        releaseGyroscope();
        wifination.naStopRecord_All();
        wifination.naStop();
        SystemClock.sleep(200);
    }


    @Override
    public void cameraOnlineOrOffline(boolean isOnline) {
        mIsOnline = isOnline;
        // When the device goes offline, any running recording is finalized and the record-key
        // toggle is reset, so the next physical press starts a new recording instead of trying to
        // save one.
        if (!isOnline) {
            sendFinishRecoder();
            mDevViceoFirstClick = true;
        }
        mCameraEventObserver.cameraOnlineOrOffline(isOnline, 2);
    }

    @Override
    public void licenseCheck() {
        LogWD.writeMsg(this, 16, "licenseCheck");
        Log.d("camlog", "licenseCheck start");
        // Only requests the flash read. ReadDataFromFlash below parses the returned bytes and
        // reports the license result.
        wifination.naReadDataFromFlash();
    }

    @Override
    public void takePhoto(final Bitmap bitmap, AOADeviceCameraResolution resolution) {

        LogWD.writeMsg(this, 16, "take photo");
        // The shutter sound plays on the calling thread. Encoding and writing the file happen on
        // the new thread, so the caller is not blocked.
        UtilTools.playTakePhotoAudio(mContext);
        new Thread() {
            @Override
            public void run() {
                boolean issave = false;
                if (null != bitmap) {
                    issave = isSavePhotoSuccful(bitmap, resolution);
                }
                // Reports the result with type 1 (photo). A null bitmap or a failed save is
                // reported as false.
                mCameraEventObserver.sendAllTakePhotoRecoder2FWObserver(issave, "", 1);
            }
        }.start();
    }

    private boolean isSavePhotoSuccful(Bitmap bitmap, AOADeviceCameraResolution resolution) {
        boolean ishavePhoto = false;
        try {
            // Colons in the millisecond timestamp are replaced with underscores so the value can
            // be used in a file name.
            String timeStamp = UtilTools.getMsecTimeFromLong(System.currentTimeMillis()).replace(":", "_");
            if (!new File(AppPathInfo.getSaveCameraDataPath2AndroidO()).exists()) {
                UtilTools.createFolderInSdcard(AppPathInfo.getSaveCameraDataPath2AndroidO());
            }

            // Without a resolution the frame is only rotated. Otherwise it is first scaled to
            // resolution.wWidth × resolution.wHeight and then rotated. Any exception turns into a
            // false result.
            if (null == resolution) {
                ishavePhoto = save2Photo(timeStamp, ImgUtil.rotateBitmap(bitmap));
            } else {

                ishavePhoto = save2Photo(timeStamp, ImgUtil.rotateBitmap(ImgUtil.zoomBitmapNoRecyled(bitmap,
                        resolution.wWidth, resolution.wHeight)));
            }
            LogWD.writeMsg(this, 16, "take photo save: " + ishavePhoto);
            return ishavePhoto;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean save2Photo(String timeStamp, Bitmap bitmap) {
        boolean ishavePhoto = false;
        int version = Build.VERSION.SDK_INT;
        LogWD.writeMsg(this, 16, "save2Photo 低版本拍照");
        // Every save goes through takePhoto2LowerVersion, whatever the SDK level.
        ishavePhoto = takePhoto2LowerVersion(timeStamp,bitmap);

        return ishavePhoto;
    }

    /**
     * 低版本拍照
     */
    private boolean takePhoto2LowerVersion(String timeStamp,Bitmap bitmap) {
        boolean ishavePhoto;
        // The path is the camera data folder plus "Image_", the timestamp and the photo suffix, so
        // two photos taken within the same millisecond would get the same name.
        String savePath = AppPathInfo.getSaveCameraDataPath2AndroidO() + File.separator + "Image_"
                + timeStamp + Constant.SAVE_PHOTO_SUFFIX;
        LogWD.writeMsg(this, 16, "take photo savePath: " + savePath);

        boolean createFile = UtilTools.createFileInfSdcard(savePath);
        LogWD.writeMsg(this, 16, "take photo creat savePath: " + createFile);

        ishavePhoto = FileUtil.bytesToImageBitmap(bitmap, savePath);
        LogWD.writeMsg(this, 16, "take photo save photo: " + ishavePhoto);

        // Only a successful write records the path as the last saved file in preferences and adds
        // it to the media database. SpUtils is created lazily the first time it is needed.
        if (ishavePhoto) {
            if (null == spUtils) {
                spUtils = new SpUtils(mContext);
            }
            spUtils.putString(Constant.LAST_SAVE_PATH, savePath);
            OperateLocalMedia.getInstance().updateMediaSqlite(mContext, savePath);
        }
        return ishavePhoto;
    }

    private boolean takePhoto2HightVersion(String timeStamp,Bitmap bitmap) {
        boolean ishavePhoto;
        ishavePhoto = FileUtil.saveBitmap(mContext, bitmap, "Image_" + timeStamp);
        if (ishavePhoto) {
            String savePath = AppPathInfo.getSaveCameraDataPath2AndroidO() + File.separator + "Image_"
                    + timeStamp + Constant.SAVE_PHOTO_SUFFIX;
            if (null == spUtils) {
                spUtils = new SpUtils(mContext);
            }
            spUtils.putString(Constant.LAST_SAVE_PATH, savePath);
            OperateLocalMedia.getInstance().updateMediaSqlite(mContext, savePath);
        }
        return ishavePhoto;
    }

    @Override
    public void startVideoRecoder() {

        startSendRecoder();
    }

    @Override
    public void stopVideoRecoder() {
        sendFinishRecoder();
    }

    private void startSendRecoder() {
        String timeStamp = UtilTools.getMsecTimeFromLong(System.currentTimeMillis()).replace(":", "_");
        int version = Build.VERSION.SDK_INT;
        String savePath;
        // The video path uses the same timestamp scheme as photos, with the "Video_" prefix, and
        // is kept in mVideoSavePath so it can be registered when the recorder finishes.
        savePath = AppPathInfo.getSaveCameraDataPath2AndroidO() + File.separator + "Video_" + timeStamp + Constant.SAVE_VIDEO_SUFFIX;

        LogWD.writeMsg(this, 16, "take photo savePath: " + savePath);
        mVideoSavePath = savePath;
        I4seasonRecoderInstanse.getInstance().setFrameRate(12);
        // The output size comes from Constant.RECODER_VIDEO_WIDTH/HEIGHT, which showBitmap sets
        // from the last cropped frame, so the video takes the size of the current preview.
        I4seasonRecoderInstanse.getInstance().startRecoder(Constant.RECODER_VIDEO_WIDTH, Constant.RECODER_VIDEO_HEIGHT, CameraConstant.GYROSCOPE_SWITCH, false, mVideoSavePath, this);

        IS_RECODEER = true;
        // Any earlier Timer is cancelled so that two timers never feed frames at the same time.
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {

                videoRecorder(mBitmap);
            }
        }, 0, 1000 / 12);
        LogWD.writeMsg(this, 16, "startAviVideoRecord: ");
    }

    private void videoRecorder(Bitmap data) {
        LogWD.writeMsg(this, 16, "videoRecorder: " + IS_RECODEER);
        if (IS_RECODEER)
            I4seasonRecoderInstanse.getInstance().addRecoderFrame(data);

    }

    @Override
    public void onRecoderAddFrameFinish(boolean b) {
        // This recorder callback ends the feed itself, so the Timer also stops when the recorder
        // finishes on its own.
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        IS_RECODEER = false;
        LogWD.writeMsg(this, 16, "jpeg2videoEnd errCode: " + b);

        int version = Build.VERSION.SDK_INT;
        // Only a successful recording is added to the media database. The result is always
        // reported with type 2 (video).
        if (b) {
            OperateLocalMedia.getInstance().updateMediaSqlite(mContext, mVideoSavePath);
        }
        mCameraEventObserver.sendAllTakePhotoRecoder2FWObserver(b, "", 2);
    }

    private void sendFinishRecoder() {
        // The Timer is cancelled and the flag cleared before stopRecoder, so no frame is added
        // after the recorder has been told to stop.
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        IS_RECODEER = false;
        I4seasonRecoderInstanse.getInstance().stopRecoder();
        LogWD.writeMsg(this, 16, "sendFinishRecoder: ");
    }

    @Subscriber(tag = "ReadDataFromFlash")
    private void ReadDataFromFlash(byte[] bArr) {
        LogWD.writeMsg(this, 16, "licenseCheck ReadDataFromFlash");
        Log.d("camlog", "licenseCheck ReadDataFromFlash");
        String modelShort = "";
        String sn = "";
        if (bArr != null) {
            byte[] lic = null;
            // Builds a 97-byte record that starts with 'v'. If the data does not start with 'v',
            // the marker is inserted and the first 96 data bytes follow it. copyOfRange pads with
            // zeros when the source is shorter than the requested range.
            if (bArr[0] == 'v') {
                lic = Arrays.copyOfRange(bArr, 0, 97);
            } else {
                lic = new byte[97];
                lic[0] = 'v';
                byte[] tImage = Arrays.copyOfRange(bArr, 0, 96);
                System.arraycopy(tImage, 0, lic, 1, tImage.length);
            }
            byte[] licence = new byte[85];
            // Splits the record by index: 0–3 make the 4-character model prefix, 4–88 the 85
            // licence bytes, and 89–96 the 8-character serial. For example, index 50 lands in
            // licence[46].
            for (int i = 0; i < lic.length; i++) {
                if (i <= 3) {//获取前4个元素
                    modelShort = modelShort + (char) lic[i];
                } else if (i <= 88) {//获取中间85个元素
                    licence[i - 4] = lic[i];
                } else if (i <= 96) {//获取最后8个元素
                    sn = sn + (char) lic[i];
                } else {
                    break;
                }
            }

            mSn = sn;
            // The whole 97-byte record is checked against mModel, so GetWifiInfoData must have run
            // first for the right model to be used.
            boolean s1 = wifiLicenseCheck(lic, mModel);
            Log.d("camlog", "license校验结果:" + s1 + "  lic:" + lic.toString() + "  lic.length:" + lic.length);
            LogWD.writeMsg(this, 2, "license校验结果: " + s1 + "  lic:" + lic.toString() + "  lic.length:" + lic.length);

            // The flag is set whatever the outcome. The observer receives the boolean result.
            FunctionSwitch.isCheckError = true;
            mCameraEventObserver.sendAllEventResponse2LicenseCheckObserver(s1, 2);
        } else {
            LogWD.writeMsg(this, 2, "licenseCheckCommand：" + " = " + false);
            mCameraEventObserver.sendAllEventResponse2LicenseCheckObserver(false, 2);
        }

    }

    private boolean wifiLicenseCheck(byte[] lic, String model) {
        boolean b = false;
        // A native return code of 0 means the licence passed; any other value fails.
        int code = UStorageDeviceModule.getInstance().gStorageCommandHandle.checkLic10(lic, lic.length, model);
        Log.d("camlog", "license校验结果  code : " + code);
        if (code == 0) {
            b = true;
        } else {
            b = false;
        }
        return b;
    }

    @Subscriber(tag = "ReviceBMP")
    private void ReviceBMP(Bitmap img) {
        // Empty or zero-sized frames are ignored. caPicFlush(2) runs for every valid frame, even
        // while offline.
        if (img != null && img.getHeight() != 0 && img.getWidth() != 0) {
            UStorageDeviceModule.getInstance().gStorageCommandHandle.caPicFlush(2);
            LogWD.writeMsg(this, 2, "ReviceBMP mIsOnline: " + mIsOnline);
            if (mIsOnline) {
                // A mutable ARGB_8888 copy is displayed, so later processing never works on the
                // bitmap delivered by the event.
                SoftReference<Bitmap> mSR_Bitmap = new SoftReference<Bitmap>(img.copy(Bitmap.Config.ARGB_8888,
                        true));
                showBitmap(mSR_Bitmap.get());
            }
        }
    }

    @Subscriber(tag = "GetWifiInfoData")
    private void GetWifiInfoData(byte[] bArr) {
        // Byte 33 is turned into unsigned hex and parsed back as hex, so the stored version is the
        // byte's decimal value. For example, 0x1A gives "1a" and then "26".
        String firmwareVersion = Integer.toHexString(bArr[33] & 0xFF);
        mFirmwareVersion = firmwareVersion.length() < 2 ? "0" + firmwareVersion : firmwareVersion;
        mFirmwareVersion = "" + Integer.valueOf(mFirmwareVersion,16);

        // Bytes 17–31 (15 bytes) are read as characters, upper-cased and cut to their first 7
        // characters.
        byte[] b = Arrays.copyOfRange(bArr, 17, 32);
        mModel = "";
        for (byte a : b) {
            mModel = mModel + (char) a;
        }
        mModel = mModel.toUpperCase();
        mModel = mModel.substring(0, 7);
        if (!TextUtils.isEmpty(mModel) && mModel.contains("YPCT5")) {
            mModel = "YPCT5";
        } else if (mModel.contains("YPC109B")) {
            mModel = "YPC109B";
        } else if (mModel.contains("YPC109")) {
            mModel = "YPC109";
        }
        Log.d("camlog", "lexin mModel name:" + mModel);
        LogWD.writeMsg(this, 2, "model: " + mModel);
    }

    // 物理按键回调：1 拍照，2 录制开始/保存，5/37 上，6/38 下
    @Subscriber(tag = "OnGetGP_Status")
    private void OnGetGP_Status(int bArr) {
        Log.d("camlog", "乐信按键： " + bArr);
        if (bArr == 1) {
            LogWD.writeMsg(this, 16, "按键拍照");
            acceptKeyPressStatus(20);
        } else if (bArr == 2) {
            LogWD.writeMsg(this, 16, "按键录制");
            // The record key alternates: the first press sends 21 (start), the next sends 22
            // (save), and so on. cameraOnlineOrOffline(false) resets it to start.
            if (mDevViceoFirstClick) {
                LogWD.writeMsg(this, 2, "物理录制按键 开始");
                acceptKeyPressStatus(21);
            } else {
                LogWD.writeMsg(this, 2, "物理录制按键 保存");
                acceptKeyPressStatus(22);
            }

            mDevViceoFirstClick = !mDevViceoFirstClick;

        } else if (bArr == 5 || bArr == 37) {
            LogWD.writeMsg(this, 16, "UP");
            acceptKeyPressStatus(23);
        } else if (bArr == 6 || bArr == 38) {
            LogWD.writeMsg(this, 16, "DOWN");
            acceptKeyPressStatus(24);
        }
    }

    @Override
    public void showBitmap(Bitmap bitmap) {

        // The frame is cropped by the global zoom ratio, and its size then becomes the recording
        // size used by the next startSendRecoder.
        bitmap = ImgUtil.cuttingZoom(bitmap, FunctionSwitch.zoomRatios);
        Constant.RECODER_VIDEO_WIDTH = bitmap.getWidth();
        Constant.RECODER_VIDEO_HEIGHT = bitmap.getHeight();
        mBitmap = bitmap;
        mCameraEventObserver.sendAllEventResponse2ShowBitmapObserver(mBitmap, 2);
    }

    @Override
    public void acceptKeyPressStatus(int status) {
        LogWD.writeMsg(this, 2, "acceptKeyPressStatus keyType: " + status);
        mCameraEventObserver.sendAllEventKeyPressStatus2ResolutionObserver(status, 2);

    }


    @Override
    public void gyroscopeChangeAngle(float x, float y) {

    }

    @Override
    public void sendBatteryAndChargingStatus(int battery, float voltage, int status) {

    }

    @Override
    public void sendLongTimePrompt(boolean isShow) {

    }

    @Override
    public void sendLowerBattery(int battery) {

    }

    @Override
    public void setData(int code, AOADeviceCameraData data) {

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
    public void acceptThreshold(int threshold) {

    }

    @Override
    public void acceptFwInfo() {

        // Packs whatever the device events have stored so far. The response is always reported as
        // successful.
        AOADeviceFirmInfo info = new AOADeviceFirmInfo();
        info.SetfwVersion(mFirmwareVersion);
        info.SetmodelName(mModel);
        info.Setsn(mSn);

        mCameraEventObserver.sendAllEventResponse2FWObserver(true, info, 2);

    }

    public boolean ismIsOnline() {
        LogWD.writeMsg(this, 8, "ismIsOnline： " + mIsOnline);
        return mIsOnline;
    }

    public void setmIsOnline(boolean mIsOnline) {
        this.mIsOnline = mIsOnline;
    }

    public int getSDKCallbackOnlineStatus() {
        return SDKCallbackOnlineStatus;
    }

    public String getmModel() {
        return mModel;
    }

    /**
     * @param bytes
     * @return 字节数组转十六进制字符串
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuffer md5str = new StringBuffer();
        //把数组每一字节换成16进制连成字符串
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];
            if (digital < 0) {
                digital += 256;
            }
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        return md5str.toString();
    }


    /**
     * 16进制串转字符串
     */
    public static String hexStr2Str(String hexStr) {
        // Only upper-case digits are found in the lookup string. Each pair of characters makes one
        // byte, for example "0A1F" gives bytes 10 and 31, and an odd trailing character is dropped
        // by length / 2. The text is decoded with the platform's default charset.
        String str = "0123456789ABCDEF";
        char[] hexs = hexStr.toCharArray();
        byte[] bytes = new byte[hexStr.length() / 2];
        int n;
        for (int i = 0; i < bytes.length; i++) {
            n = str.indexOf(hexs[2 * i]) * 16;
            n += str.indexOf(hexs[2 * i + 1]);
            bytes[i] = (byte) (n & 0xff);
        }
        return new String(bytes);
    }

    public interface GetResolution {
        void currentResolution(int resolution);
    }

    private GetResolution getResolution;

    //读取当前分辨率
    public void ReadResolution(GetResolution currentResolution, String ipPath) {
        // The listener is kept for GP4225_GetResolution or GetDataFromWifi, which deliver the
        // reply.
        getResolution = currentResolution;
        int packageLenth = 10;
        int commondLenth = 8;
        byte[] packet = new byte[packageLenth];
        //报文头JHC
        packet[0] = (byte) 0x4A;
        packet[1] = (byte) 0x48;
        packet[2] = (byte) 0x43;
        //报文类型M
        packet[3] = (byte) 0x4D;
        //相机命令D
        packet[4] = (byte) 0x44;
        //命令空格位  分隔符
        packet[5] = (byte) 0x20;
        //分辨率命令
        packet[6] = (byte) 0x01;
        //读取当前分辨率 有效值
        packet[7] = (byte) 0x00;
        // Only the first 8 bytes of the 10-byte buffer are sent, to UDP port 20000 at ipPath.
        wifination.naSentUdpData(ipPath, 20000, packet, commondLenth);
    }

    //设置分辨率
    public void SetResolution(int resolution, String ipPath) {
        int packageLenth = 20;
        int commondLenth = 8;
        byte[] packet = new byte[packageLenth];
        //报文头JHC
        packet[0] = (byte) 0x4A;
        packet[1] = (byte) 0x48;
        packet[2] = (byte) 0x43;
        //报文类型M
        packet[3] = (byte) 0x4D;
        //相机命令D
        packet[4] = (byte) 0x44;
        //命令空格位  分隔符
        packet[5] = (byte) 0x20;
        //分辨率命令
        packet[6] = (byte) 0x01;
        //要设置的分辨率
        packet[7] = (byte) resolution;
        // Same 8-byte frame as ReadResolution, with the requested value in byte 7. The cast keeps
        // only the low 8 bits of resolution.
        wifination.naSentUdpData(ipPath, 20000, packet, commondLenth);
    }

    /**
     * 乐信回调  获取当前分辨率
     */
    @Subscriber(tag = "GP4225_GetResolution")
    private void GP4225_GetResolution(int bArr) {
        LogWD.writeMsg(this, 16, "收到回调  GP4225_GetResolution");
        // Resolution replies are passed on only for models starting with YPC109B or YPC110B, and
        // only when a listener is set.
        if (mModel.startsWith("YPC109B") || mModel.startsWith("YPC110B")) {
            LogWD.writeMsg(this, 16, "收到 当前分辨率");
            if (getResolution != null) {
                getResolution.currentResolution(bArr);
            }
        }
    }

    public void changLight(int pwm) {
        // The value is cast to a byte, so values above 127 wrap around. For example, 200 is sent,
        // and logged, as -56.
        wifination.naSetLedPWM((byte) pwm);
        LogWD.writeMsg(this, 16, "设置 pvm： " + (byte) pwm);
    }

    public interface IGetPwmData {
        void OnGetPwmData(int pwm);
    }

    private IGetPwmData iGetPwmData;

    public void acceptLight(IGetPwmData pwm) {
        LogWD.writeMsg(this, 16, "acceptLight： ");
        // Only one listener is kept. Each call replaces it, and OnGetPwmData passes the next reply
        // to it.
        iGetPwmData = pwm;
        wifination.naGetLedPWM();
    }


    //收到获取pwm值回调
    @Subscriber(tag = "OnGetPwmData")
    private void OnGetPwmData(int PWM) {
        LogWD.writeMsg(this, 16, "OnGetPwmData pvm： " + PWM);
        if (iGetPwmData != null) {
            iGetPwmData.OnGetPwmData(PWM);
        }
    }

    /**
     * 乐信回调
     */
    @Subscriber(tag = "GetDataFromWifi")
    private void GetDataFromWifi(byte[] bArr) {
        LogWD.writeMsg(this, 16, "收到回调  GetDataFromWifi");
        if (mModel.startsWith("YPC109B") || mModel.startsWith("YPC110B")) {
            LogWD.writeMsg(this, 16, "收到 当前分辨率");
           if(bArr!=null&&bArr.length>=3) {
               if (getResolution != null) {
                   // A reply counts as a resolution only when its first two bytes match the
                   // separator and command bytes sent in byte 5 and byte 6, and its third byte
                   // carries the value.
                   if (bArr[0] == (byte) 0x20 && bArr[1] == (byte) 0x01) {
                       getResolution.currentResolution(bArr[2]);
                   }
               }
           }
        } else {

            // The rest of the packet is read as three signed 16-bit little-endian values, at bytes
            // 2–3, 4–5 and 6–7. If byte 8 is not zero, the packet is dropped before any state
            // changes.
            bArr[0] = 0x30;
            bArr[1] = 0x09;
            int xL = pinJie2ByteToInt(bArr[3], bArr[2]);
            int xH = pinJie2ByteToInt(bArr[5], bArr[4]);
            int yL = pinJie2ByteToInt(bArr[7], bArr[6]);
            if (bArr[8] != 0x00) {
                return;
            }
            // The division is on int values and happens before the conversion to float. For
            // example, -240 / 4 gives -60 and 7 / 4 gives 1.
            float ax = xL / 4;
            float ay = xH / 4;
            float az = yL / 4;
            // 由两轴加速度求旋转角度，按象限换算到 0~360 度
            double atan = Math.toDegrees(Math.atan(Math.abs(ay) / Math.abs(az)));
            if (ay >= 0 && az >= 0) {
                atan = atan;
            } else if (ay >= 0 && az < 0) {
                atan = 180 - atan;
            } else if (ay < 0 && az < 0) {
                atan = 180 + atan;
            } else if (ay < 0 && az >= 0) {
                atan = 360 - atan;
            }
            // The listener gets the change since the previous packet, not the absolute angle. With
            // mLastProgress at 0, the first packet reports the whole angle.
            float changeValue = (float) (atan - mLastProgress);
            mLastProgress = atan;

            if (iProgressChange != null) {
                iProgressChange.OnChangeProgress(changeValue);
            }

            mIsFirst = false;
            mAtan = (float) atan;
        }
    }

    /**
     * The angle from the previous accelerometer packet. It starts at 0.
     */
    private double mLastProgress;

    /**
     * Returns the last absolute angle from GetDataFromWifi, in the range 0–360, or 0 if no packet
     * has arrived.
     */
    public float getmAtan() {
        return mAtan;
    }


    private IProgressChange iProgressChange;

    public void setiProgressChange(IProgressChange iProgressChange) {
        this.iProgressChange = iProgressChange;
    }

    /**
     * 乐信回调  获取角度
     *
     * @param gX
     */
    @Subscriber(tag = "OnGetAngle")
    private void OnGetAngle(Float gX) {

    }


    public interface IProgressChange {
        void OnChangeProgress(float progress);
    }

    /**
     * high is sign-extended before the shift, so the result is a signed 16-bit value. For example,
     * high 0xFF and low 0x10 give -256 | 16 = -240.
     */
    public int pinJie2ByteToInt(byte high, byte low) {
        int value = 0;
        int high_int = (high << 8);
        value = high_int | (low & 0xFF);
        return value;
    }

}
