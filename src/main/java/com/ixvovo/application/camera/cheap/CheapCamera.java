/*
 * Drives a network camera at Constant.CAMERA_HOST through one IPCam connection, turning each
 * received video frame into a Bitmap that is cached and also forwarded to the CameraEventObserver.
 * initProgrammeSdk opens the connection, the IPCam status callback starts the stream for
 * currentIndex, and resolutionSet toggles that index and restarts the stream through a delayed
 * Handler message. setStatus and the frame callback change the online state, and going offline
 * resets the stream index and stops any recording. Photos are saved on a worker thread, while
 * recordings feed the cached frame to a recorder singleton from a Timer. License checks fetch hex
 * text over HTTP, retry on errors and report every outcome through the observer.
 */
package com.ixvovo.application.camera.cheap;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraData;
import com.jni.AOADeviceHandle.AOADeviceCameraResolution;
import com.jni.AOADeviceHandle.AOADeviceFirmInfo;
import com.jni.UStorageDeviceModule;
import com.obnolor.ipcam.IPCam;
import com.obnolor.ipcammgr.IPCamMgr;
import com.obnolor.rcipcam.DISCOVERED_CAMERA_INFO;
import com.obnolor.rcipcam.VIDEO_FRAME;
import com.ixvovo.application.camera.CameraEventObserver;
import com.ixvovo.application.camera.ICameraProgramme;
import com.ixvovo.application.devicefound.LexinLicenseCheckInstance;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.homepage.handler.CheapReadLicenseBean;
import com.ixvovo.application.homepage.handler.CheapSDKDeletagate;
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
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered as m_ipcam's listener in initProgrammeSdk, so the on_* callbacks for status, frames
 * and monitored values arrive here; as the recorder delegate it also receives encoding completion
 * in onRecoderAddFrameFinish.
 */
public class CheapCamera extends CheapSDKDeletagate implements ICameraProgramme , RecoderVideoRunable.RecoderDelegate{
    private Context mContext;
    /**
     * Latest decoded frame, replaced in showBitmap. startVideoRecoder reads its size, and the
     * timer task re-reads it on every tick, so a recording needs at least one frame to have
     * arrived first.
     */
    private Bitmap mBitmap;
    /**
     * While true, initProgrammeSdk does not reconnect. Any frame or license result sets it true,
     * and cameraOnlineOrOffline sets it either way.
     */
    private boolean mIsOnline = false;
    /**
     * Last sub-status from setStatus: 1 device found, 2 online, 3 going online failed, 4 dropped.
     * It stays 0 until the first callback, and code 5 leaves it unchanged.
     */
    private int SDKCallbackOnlineStatus = 0;
    private CameraEventObserver mCameraEventObserver;
    private String mModel = "newCheap";
    private String mFirmwareVersion;
    private String mSn = "";
    /**
     * Mirror of the camera's "led" monitored value. lightGet returns it without querying the
     * device.
     */
    private int led_brightness = 0;

    public CheapCamera(CameraEventObserver cameraEventObserver) {
        this.mCameraEventObserver = cameraEventObserver;
    }


    /**
     * Sets the SDK init flag before IPCamMgr.init, registers this object as listener before
     * start_connect so the first status change reaches on_status_changed, then connects to port 80
     * as admin with an empty password over plain HTTP. Once mIsOnline is true, a call only stores
     * the context.
     */
    @Override
    public void initProgrammeSdk(Context mContext) {
        this.mContext = mContext;
        Log.d("camdebug", "新廉价sdk初始化");
        if (!mIsOnline) {
            IPCamMgr.init_flag = 8;
            IPCamMgr.init(mContext);
            m_ipcam.add_listener(this);
            m_ipcam.set_user("admin");
            m_ipcam.set_pwd("");
            m_ipcam.set_https(false);
            m_ipcam.start_connect(Constant.CAMERA_HOST, 80, true, 1);
        }
    }

    /**
     * Going offline resets currentIndex to 0 and stops recording, so the next connection plays
     * stream 0. The observer is told the new state, tagged 4, in both cases.
     */
    @Override
    public void cameraOnlineOrOffline(boolean isOnline) {
        this.mIsOnline = isOnline;
        if (!isOnline) {
            currentIndex = 0;
            stopVideoRecoder();
        }
        mCameraEventObserver.cameraOnlineOrOffline(isOnline, 4);
    }

    /**
     * Only the height is read, as a two-way toggle between stream 0 and stream 1: height 720 on
     * stream 0, or 712 on stream 1, returns at once, and any other height flips currentIndex. For
     * example, on stream 0 a height of 712 sets index 1, stops video and queues a play of stream 1
     * twenty ms later; a height of 1080 on stream 0 also flips to 1.
     */
    @Override
    public void resolutionSet(AOADeviceCameraConfig resolution) {
        int height = resolution.wHeight;

        if (height == 720 && currentIndex == 0) {
            return;
        }

        if (height == 712 && currentIndex == 1) {
            return;
        }

        if (currentIndex == 0) {
            currentIndex = 1;
        } else {
            currentIndex = 0;
        }

        m_ipcam.stop_video();
        LogWD.writeMsg(this, 16, "cheapcamera  切换镜头   stop_video()");


        // Removing pending switches means a burst of calls plays only the last index queued, and
        // the play runs on the Handler 20 ms after stop_video instead of right after it.
        mHandler.removeMessages(CHANGE_RESOLUITION);
        Message msg = mHandler.obtainMessage(CHANGE_RESOLUITION, currentIndex);
        mHandler.sendMessageDelayed(msg, 20);
    }

    /**
     * Message code for the delayed stream switch; the index to play travels in msg.obj as a boxed
     * Integer.
     */
    private static final int CHANGE_RESOLUITION = 1003;
    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates this object. Because it overrides dispatchMessage, posted Runnables and
     * handleMessage are bypassed, and only CHANGE_RESOLUITION messages do anything.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == CHANGE_RESOLUITION) {
                int index = (int) msg.obj;
                IPCam.ERROR code;
                boolean isSuccessChangeVideo=false;
                // Uses UDP playback when the connection reports voudp and play_video otherwise;
                // either way the observer hears true only for IPCam.ERROR.NO_ERROR.
                if (m_ipcam.voudp()) {
                    code = m_ipcam.play_video_over_udp(index);
                } else {
                    code = m_ipcam.play_video(index);
                }
                if (code == IPCam.ERROR.NO_ERROR){
                    isSuccessChangeVideo=true;
                }
                else {
                    isSuccessChangeVideo=false;
                }
                mCameraEventObserver.sendAllEventResponse2SetResolutionObserver(isSuccessChangeVideo);
            }
        }
    };

    /**
     * Forwards key codes from on_monitored_status_changed (20 for button1, 21 for button2) to the
     * observer with source tag 4.
     */
    @Override
    public void acceptKeyPressStatus(int key) {
        LogWD.writeMsg(this, 2, "acceptKeyPressStatus keyType: " + key);
        mCameraEventObserver.sendAllEventKeyPressStatus2ResolutionObserver(key, 4);
    }

    /**
     * Sends brightness as a PTZ MOTOR command. Only 100 is lowered to 99; other values, including
     * those above 100, are sent as given, and the return code is only logged.
     */
    public void lightSet(int Brightness) {
        if (Brightness == 100) {
            Brightness = 99;
        }
        int i = m_ipcam.ptz_control(IPCam.PTZ_CMD.MOTOR, Brightness);
        LogWD.writeMsg(this, 16, " lightSet: " + i);
    }

    public int lightGet() {
        LogWD.writeMsg(this, 16, " lightGet: " + led_brightness);
        return led_brightness;
    }

    /**
     * Reports the firmware version taken from the latest frame, the fixed model string and the
     * serial from the last license check. Before any frame or license arrives, the version is null
     * and the serial is empty.
     */
    @Override
    public void acceptFwInfo() {
        AOADeviceFirmInfo firmInfo = new AOADeviceFirmInfo();
        firmInfo.SetfwVersion(mFirmwareVersion);
        firmInfo.SetmodelName(mModel);
        firmInfo.Setsn(mSn);
        mCameraEventObserver.sendAllEventResponse2FWObserver(true, firmInfo, 2);
    }

    /**
     * Plays the shutter sound on the calling thread, then saves on a new thread so that encoding
     * and disk writes stay off the caller. A null bitmap is reported as failure (type 1) without
     * touching storage.
     */
    @Override
    public void takePhoto(final Bitmap bitmap, final AOADeviceCameraResolution resolution) {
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
     * Names the file from the current millisecond time with colons replaced by underscores,
     * creates the save folder if needed, then picks scaling from build flags. With IS_CHEAP_WIFI
     * or IS_NOT_JL_WIFI, the frame is scaled to the given resolution when one is passed; otherwise
     * the device config is queried and a 1280x720 stream is scaled to 1920x1080. Every branch
     * rotates the bitmap before saving.
     */
    private boolean isSavePhotoSuccful(Bitmap bitmap, AOADeviceCameraResolution resolution) {
        boolean isSaveSuccess = false;
        String mSysTime = UtilTools.getMsecTimeFromLong(System.currentTimeMillis()).replace(":", "_");
        File fileDir = new File(AppPathInfo.getSaveCameraDataPath2AndroidO());
        if (!fileDir.exists()) {
            UtilTools.createFolderInSdcard(AppPathInfo.getSaveCameraDataPath2AndroidO());
        }


        if (Constant.IS_CHEAP_WIFI) {
            if (resolution == null) {
                isSaveSuccess = save2Photo(mSysTime, ImgUtil.rotateBitmap(bitmap));
            } else {
                isSaveSuccess = save2Photo(mSysTime, ImgUtil.rotateBitmap(ImgUtil.zoomBitmapNoRecyled(bitmap, resolution.wWidth, resolution.wHeight)));
            }
        } else {
            if (Constant.IS_NOT_JL_WIFI) {
                if (resolution == null) {
                    isSaveSuccess = save2Photo(mSysTime, ImgUtil.rotateBitmap(bitmap));
                } else {
                    isSaveSuccess = save2Photo(mSysTime, ImgUtil.rotateBitmap(ImgUtil.zoomBitmapNoRecyled(bitmap, resolution.wWidth, resolution.wHeight)));
                }
            } else {
                // A non-zero return from cameraWifiConfGet, or any size other than 1280x720, falls
                // back to saving the frame unscaled but rotated.
                AOADeviceCameraConfig resolution2 = new AOADeviceCameraConfig();
                if (UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiConfGet(resolution2) == 0 && resolution2.wWidth == 1280 && resolution2.wHeight == 720) {
                    isSaveSuccess = save2Photo(mSysTime, ImgUtil.rotateBitmap(ImgUtil.zoomBitmapNoRecyled(bitmap, 1920, 1080)));
                } else {
                    isSaveSuccess = save2Photo(mSysTime, ImgUtil.rotateBitmap(bitmap));
                }
            }

        }
        LogWD.writeMsg(this, 16, "take photo save: " + isSaveSuccess);
        return isSaveSuccess;
    }

    /**
     * Goes through takePhoto2LowerVersion whatever the SDK level.
     */
    private boolean save2Photo(String mSysTime, Bitmap bitmap) {
        int sdkInt = Build.VERSION.SDK_INT;
        return takePhoto2LowerVersion(mSysTime, bitmap);
    }

    /**
     * Builds Image_<time><suffix> inside the save folder, creates the file and writes the bitmap.
     * The file-creation result is only logged, so success depends on the write alone. On success,
     * the path is stored as LAST_SAVE_PATH and added to the media database.
     */
    private boolean takePhoto2LowerVersion(String mSysTime, Bitmap bitmap) {
        boolean isSaveSuccess;
        String savePath = AppPathInfo.getSaveCameraDataPath2AndroidO() + File.separator + "Image_" + mSysTime + Constant.SAVE_PHOTO_SUFFIX;
        LogWD.writeMsg(this, 16, "take photo savePath: " + savePath);
        boolean fileInSdcard = UtilTools.createFileInfSdcard(savePath);
        LogWD.writeMsg(this, 16, "take photo creat savePath: " + fileInSdcard);
        isSaveSuccess = FileUtil.bytesToImageBitmap(bitmap, savePath);
        if (isSaveSuccess) {
            // spUtils is created lazily on the first successful save, using the context stored by
            // initProgrammeSdk.
            if (spUtils == null) {
                spUtils = new SpUtils(mContext);
            }
            spUtils.putString(Constant.LAST_SAVE_PATH, savePath);
            OperateLocalMedia.getInstance().updateMediaSqlite(mContext, savePath);
        }
        return isSaveSuccess;
    }

    /**
     * Lets FileUtil.saveBitmap write by display name, then records a path built the same way as in
     * takePhoto2LowerVersion, not one returned by the save.
     */
    private boolean takePhoto2HightVersion(String mSysTime, Bitmap bitmap) {
        boolean isSaveSuccess;
        isSaveSuccess = FileUtil.saveBitmap(mContext, bitmap, "Image_" + mSysTime);
        if (isSaveSuccess) {
            String savePath = AppPathInfo.getSaveCameraDataPath2AndroidO() + File.separator + "Image_" + mSysTime + Constant.SAVE_PHOTO_SUFFIX;
            if (spUtils == null) {
                spUtils = new SpUtils(mContext);
            }
            spUtils.putString(Constant.LAST_SAVE_PATH, savePath);
            OperateLocalMedia.getInstance().updateMediaSqlite(mContext, savePath);
        }
        return isSaveSuccess;
    }

    private SpUtils spUtils;


    /**
     * Starts the recorder at the cached frame's size and 12 fps, then schedules a Timer every 83
     * ms (1000 / 12 ≈ 83) to push mBitmap. Each tick sends the newest frame, so a stalled stream
     * repeats a bitmap and a fast one skips frames. Any earlier timer is cancelled first, so two
     * tasks never feed one recording.
     */
    @Override
    public void startVideoRecoder() {
        String mSysTime = UtilTools.getMsecTimeFromLong(System.currentTimeMillis()).replace(":", "_");

        int sdkInt = Build.VERSION.SDK_INT;
        String savePath = AppPathInfo.getSaveCameraDataPath2AndroidO() + File.separator + "Video_" + mSysTime + Constant.SAVE_VIDEO_SUFFIX;
        LogWD.writeMsg(this, 16, "take photo savePath: " + savePath);
        mVideoSavePath = savePath;
        int recoderVideoWidth = mBitmap.getWidth();
        int recoderVideoHeight = mBitmap.getHeight();
        I4seasonRecoderInstanse.getInstance().setFrameRate(12);
        I4seasonRecoderInstanse.getInstance().startRecoder(recoderVideoWidth, recoderVideoHeight, false, false, mVideoSavePath, this);

        // Set before the timer starts, because videoRecorder drops every frame while this flag is
        // false.
        IS_RECODEER = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                videoRecorder(mBitmap);
            }
        }, 0, 83);
        LogWD.writeMsg(this, 16, "startAviVideoRecord: ");
    }

    /**
     * Runs on the Timer thread and stops passing frames once stopVideoRecoder or
     * onRecoderAddFrameFinish clears IS_RECODEER.
     */
    private void videoRecorder(Bitmap bitmap) {
        LogWD.writeMsg(this, 16, "videoRecorder: " + IS_RECODEER);
        if (IS_RECODEER) {
            I4seasonRecoderInstanse.getInstance().addRecoderFrame(bitmap);
        }
    }

    /**
     * Called when encoding ends. It also cancels the timer and clears the flag, so it leaves the
     * same state whether or not stopVideoRecoder ran first. Only a finished encode is added to the
     * media database, and the observer receives the outcome with type 2.
     */
    @Override
    public void onRecoderAddFrameFinish(boolean isEncodeFinish) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        IS_RECODEER = false;
        LogWD.writeMsg(this, 16, "jpeg2videoEnd errCode: " + isEncodeFinish);
        int sdkInt = Build.VERSION.SDK_INT;
        if (isEncodeFinish) {
            OperateLocalMedia.getInstance().updateMediaSqlite(mContext, mVideoSavePath);
        }
        mCameraEventObserver.sendAllTakePhotoRecoder2FWObserver(isEncodeFinish, "", 2);
    }

    /**
     * Stops feeding frames before asking the recorder to stop. No result goes to the observer
     * here; onRecoderAddFrameFinish is where one is sent.
     */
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

    /**
     * Only sub_status is read: 2 and 4 call cameraOnlineOrOffline with true and false, 1 and 3
     * only record the code, 5 is logged, and other values are ignored.
     */
    @Override
    public void setStatus(int main_status, int sub_status) {
        switch (sub_status) {
            case 1:
                LogWD.writeMsg(this, 8, "底层回调状态   发现设备");
                SDKCallbackOnlineStatus = 1;
                break;
            case 2:
                LogWD.writeMsg(this, 8, "底层回调状态   设备上线成功");
                SDKCallbackOnlineStatus = 2;
                cameraOnlineOrOffline(true);
                break;
            case 3:
                LogWD.writeMsg(this, 8, "底层回调状态   设备上线失败");
                SDKCallbackOnlineStatus = 3;
                break;
            case 4:
                LogWD.writeMsg(this, 8, "底层回调状态   设备掉线");
                SDKCallbackOnlineStatus = 4;
                cameraOnlineOrOffline(false);
                break;
            case 5:
                LogWD.writeMsg(this, 8, "底层回调状态   底层不能创建Socket的错误");
                break;
            default:
                break;
        }
    }

    @Override
    public void acceptThreshold(int threshold) {

    }

    @Override
    public void acceptResolutionList() {

    }

    /**
     * Reports the size of the last decoded frame; nothing is sent until on_camera_video_data has
     * stored a non-zero width and height.
     */
    @Override
    public void acceptCurrentResolution() {
        if (Constant.RECODER_VIDEO_WIDTH == 0 || Constant.RECODER_VIDEO_HEIGHT == 0) {
            return;
        }
        AOADeviceCameraConfig config = new AOADeviceCameraConfig();
        config.SetWidth(Constant.RECODER_VIDEO_WIDTH);
        config.SetHeight(Constant.RECODER_VIDEO_HEIGHT);
        mCameraEventObserver.sendAllEventResponse2CurrentResolutionObserver(config);
    }

    @Override
    public void disconnectDev() {

    }

    @Override
    public void sendBatteryAndChargingStatus(int batteryValue, float voltage, int chrgStatus) {

    }

    @Override
    public void sendLowerBattery(int alertType) {

    }

    @Override
    public void sendLongTimePrompt(boolean isCharging) {

    }

    @Override
    public void setData(int brandIndex, AOADeviceCameraData deviceData) {

    }

    @Override
    public void licenseCheck() {
        readLicense();
    }

    /**
     * Sleeps 300 ms on the calling thread, then GETs get_license.cgi with json=1 on a new NoHttp
     * queue. A non-200 reply or a network failure calls readLicense again, sleeping again each
     * time. An empty body goes to licErr(false), and any other body is parsed with Gson and
     * handled in readLicenseBackHandler.
     */
    private void readLicense() {
        SystemClock.sleep(300);
        String url = "http://" + Constant.CAMERA_HOST + "/get_license.cgi?user=admin&pwd=&json=1";
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.GET);
        RequestQueue requestQueue = NoHttp.newRequestQueue();
        requestQueue.add(1, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                System.out.println("succ");
                int code = response.responseCode();
                if (code != 200) {
                    Log.d("camdebug", "返回码不=200  请求失败  此时拿不到图像  再次请求");
                    readLicense();
                } else {
                    String license = response.get();
                    if (!TextUtils.isEmpty(license)) {
                        Gson gson = new Gson();
                        CheapReadLicenseBean readLicenseBean = gson.fromJson(license, CheapReadLicenseBean.class);
                        readLicenseBackHandler(readLicenseBean);
                    } else {
                        licErr(false);
                    }
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                LogWD.writeMsg(this, 2, "readLicense onFailed");
                System.out.println("onerror:" + response.responseCode());
                System.out.println(response.get());
                Log.d("camdebug", "请求lic失败onerror:" + response.responseCode());
                readLicense();
            }

            @Override
            public void onFinish(int what) {

            }
        });
    }

    /**
     * A null bean or a non-zero error counts as failure; otherwise the hex license field is
     * decoded to bytes. Any exception from the check, such as reading lic[0] of an empty array, is
     * reported as failure instead of being thrown.
     */
    private void readLicenseBackHandler(CheapReadLicenseBean cheapReadLicenseBean) {
        if (cheapReadLicenseBean == null || cheapReadLicenseBean.error != 0) {
            licErr(false);
        } else {
            String license = cheapReadLicenseBean.license;
            byte[] licenseBytes = UtilTools.hexString2Bytes(license);
            try {
                licenseCheckHandler(licenseBytes);
            } catch (Exception e) {
                licErr(false);
            }
        }
    }

    /**
     * Normalises the license to 97 bytes that start with 118. If the first byte is already 118,
     * the first 97 bytes are taken; otherwise 118 is placed in front of the first 96.
     * Arrays.copyOfRange pads with zeros, so short input still yields 97 bytes; for example, a
     * 96-byte input without the prefix becomes 118 followed by all 96 bytes.
     */
    private void licenseCheckHandler(byte[] lic) {
        byte c = lic[0];
        byte[] licBt = null;
        LogWD.writeMsg(this, 16, "lic 首字节 c: " + c);
        if (c == 118) {      //当前license以v开头
            licBt = Arrays.copyOfRange(lic, 0, 97);
        } else {
            licBt = new byte[97];
            licBt[0] = 118;
            byte[] ll = Arrays.copyOfRange(lic, 0, 96);
            System.arraycopy(ll, 0, licBt, 1, ll.length);
            LogWD.writeMsg(this, 16, "license : " + licBt.length);

        }

        // Splits the 97 bytes: indices 0–3 become model text, 4–88 fill the 85-byte license array,
        // and 89–96 become the 8-character serial, each byte cast directly to a char.
        String model = "";
        String sn = "";
        byte[] license = new byte[85];
        for (int i = 0; i < licBt.length; i++) {
            if (i <= 3) {
                model = model + ((char) licBt[i]);
            } else if (i <= 88) {
                license[(i - 4)] = licBt[i];
            } else if (i <= 96) {
                sn = sn + ((char) licBt[i]);
            } else {
                break;
            }
        }
        // The serial is kept for acceptFwInfo. The checker receives the full 97 bytes and the
        // serial, and FunctionSwitch.isCheckError is set true whatever the outcome.
        mSn = sn;
        boolean isSucc = LexinLicenseCheckInstance.getInstance().startLicenseCheck(licBt, sn);
        Log.d("camdebug", "licenseCheckHandler isSucc: " + isSucc);
        LogWD.writeMsg(this, 16, "licenseCheckHandler isSucc: " + isSucc);
        FunctionSwitch.isCheckError = true;
        licErr(isSucc);
    }

    /**
     * Reports both outcomes: it marks the device online, globally and in mIsOnline, then passes
     * isSucc to the license observer with tag 4.
     */
    private void licErr(boolean isSucc) {
        Constant.DEVICE_IS_ONLINE = true;
        mIsOnline = true;
        mCameraEventObserver.sendAllEventResponse2LicenseCheckObserver(isSucc, 4);
    }

    private int m_playing_video_stream = 0;
    /**
     * Single IPCam connection shared by setup, the status callback, the stream-switch Handler and
     * light control.
     */
    private IPCam m_ipcam = new IPCam();
    final List<DISCOVERED_CAMERA_INFO> store_list = new ArrayList<>();

    /**
     * Caches the frame before forwarding it, so the recording timer always reads the newest one.
     */
    @Override
    public void showBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mCameraEventObserver.sendAllEventResponse2ShowBitmapObserver(bitmap, 4);
    }

    /**
     * On reaching CONNECTED, starts the stream for currentIndex, using UDP or not in the same way
     * as the switch Handler. The returned code is neither checked nor reported here, and other
     * statuses are only logged.
     */
    @Override
    public void on_status_changed(IPCam ipcam) {
        LogWD.writeMsg(this, 2, "on_status_changed:");
        if (ipcam.status() == IPCam.CONN_STATUS.CONNECTED) {
            IPCam.ERROR code;
            if (m_ipcam.voudp()) {
                LogWD.writeMsg(this, 2, "voudp: true");
                code = m_ipcam.play_video_over_udp(currentIndex);
            } else {
                LogWD.writeMsg(this, 2, "voudp: false");
                code = m_ipcam.play_video(currentIndex);
            }
        }
    }

    private boolean IS_RECODEER = false;
    private Timer timer;
    private String mVideoSavePath = "";

    /**
     * Every frame marks the device online and refreshes the firmware version, even when decoding
     * fails. Only a decoded frame updates the global recording size, calls caPicFlush(5) and
     * reaches showBitmap.
     */
    @Override
    public void on_camera_video_data(IPCam ipcam, VIDEO_FRAME vf) {
        LogWD.writeMsg(this, 2, "on_camera_video_data:");
        Constant.DEVICE_IS_ONLINE = true;
        mIsOnline = true;
        mFirmwareVersion = ipcam.current_fw_version();
        Bitmap bitmap = ImgUtil.byteToBitmap(vf.data);
        if (bitmap == null) {
            return;
        }
        Constant.RECODER_VIDEO_WIDTH = bitmap.getWidth();
        Constant.RECODER_VIDEO_HEIGHT = bitmap.getHeight();
        UStorageDeviceModule.getInstance().gStorageCommandHandle.caPicFlush(5);
        showBitmap(bitmap);

    }

    @Override
    public void on_camera_power_down_value_changed(IPCam ipcam) {

    }

    @Override
    public void on_camera_swift_low_voltage_status_changed(IPCam ipcam) {

    }

    /**
     * Maps monitored keys: button1 to key 20, button2 to key 21, and led stores v as the
     * brightness; other keys are ignored.
     */
    @Override
    public void on_monitored_status_changed(IPCam c, String k, int v) {
        if ("button1".equals(k)) {
            acceptKeyPressStatus(20);
        } else if ("button2".equals(k)) {
            acceptKeyPressStatus(21);
        } else if ("led".equals(k)) {
            led_brightness = v;
            LogWD.writeMsg(this, 16, " led: " + led_brightness);

        }
    }

    /**
     * Callback pair for license transfers; writeLicense below calls only writeLicense(boolean).
     */
    public interface ReadOrWriteLicense {
        void readLicense(boolean isSucc, byte[] lic);

        void writeLicense(boolean isSucc);
    }

    /**
     * Sends the bytes as hex in the query string of set_license.cgi. Any 200 reply counts as
     * success without the body being read, and a non-200 reply or a network failure reports false;
     * unlike readLicense, there is no retry.
     */
    public void writeLicense(final ReadOrWriteLicense IWriteLicense, byte[] lic) {
        String s = UtilTools.byteArrToHex(lic);
        String url = "http://" + Constant.CAMERA_HOST + "/set_license.cgi?user=admin&pwd=&license=" + s;
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.GET);
        RequestQueue requestQueue = NoHttp.newRequestQueue();
        requestQueue.add(1, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                int code = response.responseCode();
                if (code != 200) {
                    IWriteLicense.writeLicense(false);
                } else {
                    IWriteLicense.writeLicense(true);
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                LogWD.writeMsg(this, 2, "writeLicense onFailed");
                IWriteLicense.writeLicense(false);
            }

            @Override
            public void onFinish(int what) {

            }
        });
    }

    public boolean ismIsOnline() {
        return mIsOnline;
    }

    public void setmIsOnline(boolean mIsOnline) {
        this.mIsOnline = mIsOnline;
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

    @Override
    public void gyroscopeChangeAngle(float angleX, float angleY) {

    }

    @Override
    public void resetConnect2DevChange() {

    }

    /**
     * Stream index passed to play_video: 0 or 1, toggled by resolutionSet and reset to 0 on going
     * offline. Both the connect callback and the switch Handler read it.
     */
    private int currentIndex = 0;
}
