package com.ixvovo.application.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraResolution;
import com.jni.AOADeviceHandle.AOADeviceFirmInfo;
import com.serenegiant.usb.widget.CameraViewInterface;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.WDApplication;
import com.ixvovo.application.camera.baishiwei.BaishiweiCamera;
import com.ixvovo.application.camera.cheap.CheapCamera;
import com.ixvovo.application.camera.i4season.I4seasonWifiCamera;
import com.ixvovo.application.camera.lexin.LexinCamera;
import com.ixvovo.application.camera.otg.UsbOtgCamera;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.homepage.handler.CheapSdkHandler;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.initframe.dialog.CameraDeviceInitializationErrorDialog;
import com.ixvovo.application.ipchange.IpListenerDelagate;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;
import com.ypcc.otgcamera.R;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * Drives the camera programmes and is the observer they all report to.
 * <p>
 * initProgrammeSdk starts the four WiFi programmes together (I4SEASON, LEXIN, BAISHIWEI, CHEAP);
 * initOtgCamera starts the USB OTG one. The programme that comes online becomes mProgrammeType and
 * its licence check runs; a passed check logs the camera in (broadcast DEVICE_REGIST_SUCCFUL_NOTIFY,
 * which InitFrameActivity waits for to open the live page). A failed one logs a WiFi camera in locked
 * (FunctionSwitch.Lic_Need_Online_Burning, the live page offers the licence burn); the USB camera is
 * not logged in and the error is shown. Going offline broadcasts DeviceStatusChangeNotifyReflash,
 * which sends the live page back to InitFrameActivity. Every other event is handed to the listeners
 * the screens registered.
 */
public class CameraManager implements CameraEventObserver, IpListenerDelagate {

    /**
     * The programme of the camera that came online last (CameraConstant I4SEASON_PROGRAMME to
     * USB_OTG_PROGRAMME); NONE_PROGRAMME before any did.
     */
    public static int mProgrammeType = CameraConstant.NONE_PROGRAMME;

    /**
     * LEXIN and CHEAP report no drop of their own: a camera that sent no frame for this long has
     * gone offline.
     */
    private static final long FRAME_TIMEOUT = 5000;

    private static Lock mLock = new ReentrantLock();
    private static CameraManager instance;

    private Context mContext;
    private ICameraProgramme mI4seasonWifiCamera;
    private ICameraProgramme mLexinCamera;
    private ICameraProgramme mBswCamera;
    private ICameraProgramme mCheapCamera;
    private ICameraProgramme mUsbOtgCamera;
    private volatile boolean mIsWifiSdkInit = false;

    /**
     * The camera of mProgrammeType is online / its licence check passed and it is logged in.
     */
    private volatile boolean mIsOnline = false;
    private volatile boolean mIsLogin = false;
    private volatile long mLastFrameTime;
    private AOADeviceFirmInfo mAoaDeviceFirmInfo;

    private final List<OnAcceptBitmapListener> mAcceptBitmapListeners = new CopyOnWriteArrayList<>();
    private final List<OnTakePhotoOrRecoderListener> mTakePhotoOrRecoderListeners = new CopyOnWriteArrayList<>();
    private final List<OnKeyPhotoOrRecoderListener> mKeyPhotoOrRecoderListeners = new CopyOnWriteArrayList<>();
    private final List<OnKeyZoomListener> mKeyZoomListeners = new CopyOnWriteArrayList<>();
    private final List<OnAcceptFwInfoListener> mAcceptFwInfoListeners = new CopyOnWriteArrayList<>();
    private OnResolutionListListener mResolutionListListener;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private final Runnable mFrameTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mIsOnline || (mProgrammeType != CameraConstant.LEXIN_PROGRAMME
                    && mProgrammeType != CameraConstant.CHEAP_PROGRAMME)) {
                return;
            }
            if (System.currentTimeMillis() - mLastFrameTime > FRAME_TIMEOUT) {
                LogWD.writeMsg(this, 8, "no frame for " + FRAME_TIMEOUT + " ms, programme " + mProgrammeType + " dropped");
                getProgramme(mProgrammeType).setStatus(mProgrammeType, 4);
            } else {
                mMainHandler.postDelayed(this, 1000);
            }
        }
    };

    private CameraManager() {
    }

    public static CameraManager getInstance() {
        if (instance == null) {
            mLock.lock();
            try {
                if (instance == null) {
                    instance = new CameraManager();
                }
            } finally {
                mLock.unlock();
            }
        }
        return instance;
    }

    // ------------------------------------------------------------------ start and stop

    /**
     * Starts the SDKs of the WiFi programmes; whichever finds its camera on the phone's WiFi
     * reports online. Called again (InitFrameActivity shown again) while no camera is online, it
     * has them connect again.
     */
    public void initProgrammeSdk(Context context) {
        mContext = context;
        if (!mIsWifiSdkInit) {
            LogWD.writeMsg(this, 8, "initProgrammeSdk");
            if (mI4seasonWifiCamera == null) {
                mI4seasonWifiCamera = new I4seasonWifiCamera(this);
                mLexinCamera = new LexinCamera(this);
                mBswCamera = new BaishiweiCamera(this);
                mCheapCamera = new CheapCamera(this);
            }
            mIsWifiSdkInit = true;
            EventBus.getDefault().register(this);
            // Each SDK starts on its own: one that cannot start leaves the others running.
            for (ICameraProgramme programme : new ICameraProgramme[]{mI4seasonWifiCamera, mLexinCamera, mBswCamera, mCheapCamera}) {
                try {
                    programme.initProgrammeSdk(context);
                } catch (Throwable e) {
                    LogWD.writeMsg(e);
                }
            }
        } else if (!mIsOnline) {
            resetConnectInBackground();
        }
    }

    /**
     * Starts the USB OTG camera (programme USB_OTG_PROGRAMME).
     */
    public void initOtgCamera(Context context) {
        mContext = context;
        if (mUsbOtgCamera == null) {
            mUsbOtgCamera = new UsbOtgCamera(this);
        }
        mUsbOtgCamera.initProgrammeSdk(context);
    }

    /**
     * Reconnecting stops and starts SDKs, which waits: it is not done on the caller's (main)
     * thread.
     */
    private void resetConnectInBackground() {
        new Thread("CameraReconnect") {
            @Override
            public void run() {
                resetConnect2DevChange();
            }
        }.start();
    }

    /**
     * Has the WiFi programmes connect again.
     */
    public void resetConnect2DevChange() {
        if (!mIsWifiSdkInit) {
            return;
        }
        for (ICameraProgramme programme : new ICameraProgramme[]{mI4seasonWifiCamera, mLexinCamera, mBswCamera, mCheapCamera}) {
            programme.resetConnect2DevChange();
        }
    }

    /**
     * Takes the WiFi programmes down (an OTG camera was plugged in); initProgrammeSdk starts them
     * again.
     */
    public void destoryCamera() {
        if (!mIsWifiSdkInit) {
            return;
        }
        LogWD.writeMsg(this, 8, "destoryCamera");
        mIsWifiSdkInit = false;
        EventBus.getDefault().unregister(this);
        mMainHandler.removeCallbacks(mFrameTimeoutRunnable);
        for (ICameraProgramme programme : new ICameraProgramme[]{mI4seasonWifiCamera, mLexinCamera, mBswCamera, mCheapCamera}) {
            programme.cameraOnlineOrOffline(false);
            programme.disconnectDev();
            programme.releaseCamera();
        }
        CheapSdkHandler.getInstance().deinitCheap();
    }

    // ------------------------------------------------------------------ state

    /**
     * 2: the camera is online and logged in; 1: online, not logged in (yet); 0: no camera.
     */
    public int getSDKCallbackOnlineStatus() {
        if (mIsOnline && mIsLogin) {
            return 2;
        }
        return mIsOnline ? 1 : 0;
    }

    public boolean getDeviceOnlineStatus() {
        return mIsOnline;
    }

    /**
     * The firmware information last read from the camera; null until acceptFwInfo answered.
     */
    public AOADeviceFirmInfo getmAoaDeviceFirmInfo() {
        return mAoaDeviceFirmInfo;
    }

    /**
     * The SSID of the WiFi the phone is on, which is the camera's own WiFi.
     */
    public String getCurrentDeviceWifiSsid() {
        return UtilTools.acceptCurrentWifiId(mContext != null ? mContext : WDApplication.getInstance());
    }

    public String getDeviceModelName() {
        String modelName = null;
        if (mProgrammeType == CameraConstant.LEXIN_PROGRAMME && mLexinCamera != null) {
            modelName = ((LexinCamera) mLexinCamera).getmModel();
        } else if (mProgrammeType == CameraConstant.BAISHIWEI_PROGRAMME && mBswCamera != null) {
            modelName = ((BaishiweiCamera) mBswCamera).getmModleName();
        } else if (mAoaDeviceFirmInfo != null) {
            modelName = mAoaDeviceFirmInfo.getModelName();
        }
        return modelName == null ? "" : modelName;
    }

    public ICameraProgramme getLexinCamera() {
        return mLexinCamera;
    }

    public ICameraProgramme getmBswCamera() {
        return mBswCamera;
    }

    public ICameraProgramme getmCheapCamera() {
        return mCheapCamera;
    }

    public ICameraProgramme getmUsbOtgCamera() {
        return mUsbOtgCamera;
    }

    private ICameraProgramme getProgramme(int programmeType) {
        switch (programmeType) {
            case CameraConstant.I4SEASON_PROGRAMME:
                return mI4seasonWifiCamera;
            case CameraConstant.LEXIN_PROGRAMME:
                return mLexinCamera;
            case CameraConstant.BAISHIWEI_PROGRAMME:
                return mBswCamera;
            case CameraConstant.CHEAP_PROGRAMME:
                return mCheapCamera;
            case CameraConstant.USB_OTG_PROGRAMME:
                return mUsbOtgCamera;
            default:
                return null;
        }
    }

    private boolean isWifiProgramme(int programmeType) {
        return programmeType >= CameraConstant.I4SEASON_PROGRAMME && programmeType <= CameraConstant.CHEAP_PROGRAMME;
    }

    // ------------------------------------------------------------------ commands of the screens

    public void takePhoto(Bitmap bitmap, OnTakePhotoOrRecoderListener listener, AOADeviceCameraResolution resolution) {
        addListener(mTakePhotoOrRecoderListeners, listener);
        ICameraProgramme programme = getProgramme(mProgrammeType);
        if (programme == null) {
            listener.onTakePhotoOrRecoderListener(false, "", 1);
            return;
        }
        programme.takePhoto(bitmap, resolution);
    }

    public void startVideoRecoder() {
        ICameraProgramme programme = getProgramme(mProgrammeType);
        if (programme != null) {
            programme.startVideoRecoder();
        }
    }

    /**
     * Stops the recording; the listener hears the result.
     */
    public void stopVideoRecoder(OnTakePhotoOrRecoderListener listener) {
        addListener(mTakePhotoOrRecoderListeners, listener);
        ICameraProgramme programme = getProgramme(mProgrammeType);
        if (programme != null) {
            programme.stopVideoRecoder();
        }
    }

    /**
     * Reads the firmware information of the online camera; the listener hears it once.
     */
    public void acceptFwInfo(OnAcceptFwInfoListener listener) {
        ICameraProgramme programme = getProgramme(mProgrammeType);
        if (programme == null) {
            return;
        }
        addListener(mAcceptFwInfoListeners, listener);
        programme.acceptFwInfo();
    }

    public void resolutionSet(OnResolutionListListener listener, AOADeviceCameraConfig config) {
        mResolutionListListener = listener;
        ICameraProgramme programme = getProgramme(mProgrammeType);
        if (programme != null) {
            programme.resolutionSet(config);
        }
    }

    /**
     * Light of the CHEAP camera, 0 to 100.
     */
    public void lightSet(int brightness) {
        if (mCheapCamera != null) {
            ((CheapCamera) mCheapCamera).lightSet(brightness);
        }
    }

    public int lightGet() {
        if (mCheapCamera == null) {
            return 0;
        }
        return ((CheapCamera) mCheapCamera).lightGet();
    }

    /**
     * The player view of the BAISHIWEI camera's stream.
     */
    public void setVideoView(IjkVideoView videoView) {
        if (mBswCamera != null) {
            ((BaishiweiCamera) mBswCamera).setVideoView(videoView);
        }
    }

    /**
     * The preview view of the USB OTG camera.
     */
    public void setVideoView(CameraViewInterface videoView) {
        if (mUsbOtgCamera != null) {
            ((UsbOtgCamera) mUsbOtgCamera).setVideoView(videoView);
        }
    }

    // ------------------------------------------------------------------ listeners

    public void setOnAcceptBitmapListener(OnAcceptBitmapListener listener) {
        addListener(mAcceptBitmapListeners, listener);
        if (mProgrammeType == CameraConstant.I4SEASON_PROGRAMME && mI4seasonWifiCamera != null) {
            ((I4seasonWifiCamera) mI4seasonWifiCamera).attachCameraHandler();
        }
    }

    public void setOnOnKeyPhotoOrRecoderListener(OnKeyPhotoOrRecoderListener listener) {
        addListener(mKeyPhotoOrRecoderListeners, listener);
    }

    public void setOnKeySmallOrBigListener(OnKeyZoomListener listener) {
        addListener(mKeyZoomListeners, listener);
    }

    /**
     * Removes a listener from the event it was registered for: CameraConstant.EVENT_BITMAP,
     * EVENT_TAKE_PHOTO_RECORDERO, EVENT_KEY_PHOTO_RECORDER or EVENT_KEY_ZOOM.
     */
    public void removeEventObserverListenser(int eventType, Object listener) {
        switch (eventType) {
            case CameraConstant.EVENT_BITMAP:
                mAcceptBitmapListeners.remove(listener);
                break;
            case CameraConstant.EVENT_TAKE_PHOTO_RECORDERO:
                mTakePhotoOrRecoderListeners.remove(listener);
                break;
            case CameraConstant.EVENT_KEY_PHOTO_RECORDER:
                mKeyPhotoOrRecoderListeners.remove(listener);
                break;
            case CameraConstant.EVENT_KEY_ZOOM:
                mKeyZoomListeners.remove(listener);
                break;
            default:
                break;
        }
    }

    private static <T> void addListener(List<T> listeners, T listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    // ------------------------------------------------------------------ events of the programmes

    @Override
    public void cameraOnlineOrOffline(boolean isOnline, int programmeType) {
        LogWD.writeMsg(this, 8, "cameraOnlineOrOffline isOnline: " + isOnline + " programme: " + programmeType);
        if (isOnline) {
            if (isWifiProgramme(programmeType) && !mIsWifiSdkInit) {
                return;
            }
            mProgrammeType = programmeType;
            mIsOnline = true;
            mIsLogin = false;
            mAoaDeviceFirmInfo = null;
            mLastFrameTime = System.currentTimeMillis();
            if (programmeType == CameraConstant.LEXIN_PROGRAMME || programmeType == CameraConstant.CHEAP_PROGRAMME) {
                mMainHandler.removeCallbacks(mFrameTimeoutRunnable);
                mMainHandler.postDelayed(mFrameTimeoutRunnable, 1000);
            }
            if (CameraConstant.LICENSE_CHECK) {
                getProgramme(programmeType).licenseCheck();
            } else {
                sendAllEventResponse2LicenseCheckObserver(true, programmeType);
            }
        } else {
            if (programmeType != mProgrammeType || !mIsOnline) {
                return;
            }
            mIsOnline = false;
            mIsLogin = false;
            mAoaDeviceFirmInfo = null;
            mMainHandler.removeCallbacks(mFrameTimeoutRunnable);
            // The USB OTG page's own detach handler is not the helper's listener (UsbOtgCamera is), so it is sent
            // for every programme.
            MainFrameHandleInstance.getInstance().sendDeviceStatusChangeBoradcastNotify(CameraConstant.EVENT_OFFLINE,
                    WDApplication.getInstance());
        }
    }

    @Override
    public void sendAllEventResponse2LicenseCheckObserver(boolean isLicensePass, int programmeType) {
        LogWD.writeMsg(this, 8, "licence check of programme " + programmeType + ": " + isLicensePass);
        if (programmeType != mProgrammeType || !mIsOnline || (isWifiProgramme(programmeType) && !mIsWifiSdkInit)) {
            return;
        }
        boolean isWifi = isWifiProgramme(programmeType);
        if (isWifi) {
            // A WiFi camera without a valid licence is logged in locked: its live page hides its controls and
            // opens the licence download and burn (LicFindDownloadDialog), which clears this on success.
            FunctionSwitch.Lic_Need_Online_Burning = !isLicensePass;
        }
        if (isLicensePass || isWifi) {
            if (!mIsLogin) {
                mIsLogin = true;
                MainFrameHandleInstance.getInstance().sendRegistSuccfulBoradcastNotify();
            }
        } else {
            mIsLogin = false;
            MainFrameHandleInstance.getInstance().sendRegistErrorBoradcastNotify(CameraConstant.DEVICE_ILLEGAL);
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    showLicenseErrorDialog();
                }
            });
        }
    }

    /**
     * Tells the user on the screen in front that the camera's licence is not valid.
     */
    private void showLicenseErrorDialog() {
        Context context = MainFrameHandleInstance.getInstance().getmCurrentContext();
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        String msg = Strings.getString(R.string.License_Device_Illegal, context) + "\r\n\r\n" + "errCode: "
                + CameraConstant.DEVICE_ILLEGAL;
        CameraDeviceInitializationErrorDialog errorDialog = new CameraDeviceInitializationErrorDialog(context,
                R.style.wdDialog, msg, mMainHandler);
        errorDialog.setCanceledOnTouchOutside(false);
        errorDialog.show();
    }

    @Override
    public void sendAllEventResponse2ShowBitmapObserver(Bitmap bitmap, int programmeType) {
        if (isWifiProgramme(programmeType) && !mIsWifiSdkInit) {
            return;
        }
        if (programmeType == mProgrammeType) {
            mLastFrameTime = System.currentTimeMillis();
        }
        // A CHEAP camera is online from its first frame: its SDK reports no status of its own.
        if (programmeType == CameraConstant.CHEAP_PROGRAMME
                && ((CheapCamera) mCheapCamera).getSDKCallbackOnlineStatus() != 2) {
            mCheapCamera.setStatus(CameraConstant.CHEAP_PROGRAMME, 2);
        }
        for (OnAcceptBitmapListener listener : mAcceptBitmapListeners) {
            listener.onAcceptBitmap(bitmap);
        }
    }

    /**
     * Status of the LEXIN SDK: 1 connected to the camera, 0 not.
     */
    @Subscriber(tag = "SDStatus_Changed")
    private void SDStatus_Changed(Integer status) {
        LogWD.writeMsg(this, 8, "SDStatus_Changed: " + status);
        if (!mIsWifiSdkInit || mLexinCamera == null || status == null) {
            return;
        }
        LexinCamera lexinCamera = (LexinCamera) mLexinCamera;
        if (status == 1 && lexinCamera.getSDKCallbackOnlineStatus() != 2) {
            lexinCamera.setStatus(CameraConstant.LEXIN_PROGRAMME, 2);
        } else if (status == 0 && lexinCamera.getSDKCallbackOnlineStatus() == 2) {
            lexinCamera.setStatus(CameraConstant.LEXIN_PROGRAMME, 4);
        }
    }

    @Override
    public void sendAllTakePhotoRecoder2FWObserver(boolean isSuccess, String path, int type) {
        for (OnTakePhotoOrRecoderListener listener : mTakePhotoOrRecoderListeners) {
            listener.onTakePhotoOrRecoderListener(isSuccess, path, type);
        }
    }

    @Override
    public void sendAllEventResponse2FWObserver(boolean isSuccess, AOADeviceFirmInfo firmInfo, int programmeType) {
        if (isSuccess) {
            mAoaDeviceFirmInfo = firmInfo;
        }
        for (OnAcceptFwInfoListener listener : mAcceptFwInfoListeners) {
            mAcceptFwInfoListeners.remove(listener);
            listener.onOnAcceptFwInfoListener(isSuccess, firmInfo);
        }
    }

    @Override
    public void sendAllEventKeyPressStatus2ResolutionObserver(int keyType, int programmeType) {
        switch (keyType) {
            case CameraConstant.KEY_TYPE_TAKEPHOTO:
                for (OnKeyPhotoOrRecoderListener listener : mKeyPhotoOrRecoderListeners) {
                    listener.onKeyTakePhoto();
                }
                break;
            case CameraConstant.KEY_TYPE_RECODE_BEGIN:
                for (OnKeyPhotoOrRecoderListener listener : mKeyPhotoOrRecoderListeners) {
                    listener.onKeyRecoderBegin();
                }
                break;
            case CameraConstant.KEY_TYPE_RECODER_END:
                for (OnKeyPhotoOrRecoderListener listener : mKeyPhotoOrRecoderListeners) {
                    listener.onKeyRecoderEnd();
                }
                break;
            case CameraConstant.KEY_TYPE_ZOOM_MAGNIFY:
            case CameraConstant.KEY_TYPE_ZOOM_SMALL:
                for (OnKeyZoomListener listener : mKeyZoomListeners) {
                    listener.onKeyZoom(keyType == CameraConstant.KEY_TYPE_ZOOM_MAGNIFY);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void sendAllEventResponse2BatteryAndChargingObserver(int battery, float voltage, int charging) {
        LogWD.writeMsg(this, 2, "battery: " + battery + " voltage: " + voltage + " charging: " + charging);
    }

    @Override
    public void sendAllEventResponse2CurrentResolutionObserver(AOADeviceCameraConfig config) {
        if (mResolutionListListener != null) {
            mResolutionListListener.onAcceptCurrentResolution(config);
        }
    }

    @Override
    public void sendAllEventResponse2LongTimeObserver(boolean isShow) {
        LogWD.writeMsg(this, 2, "long time prompt: " + isShow);
    }

    @Override
    public void sendAllEventResponse2SetResolutionObserver(boolean isSuccess) {
        if (mResolutionListListener != null) {
            mResolutionListListener.resolutionSet(isSuccess);
        }
    }

    @Override
    public void sendAllEventResponse2ThresoldObserver(int threshold, int programmeType) {
        LogWD.writeMsg(this, 2, "threshold: " + threshold);
    }

    // ------------------------------------------------------------------ WiFi changes

    /**
     * The phone's WiFi changed: the WiFi programmes connect again.
     */
    @Override
    public void onIpChangeListener(String oldIp, String newIp) {
        LogWD.writeMsg(this, 8, "onIpChangeListener " + oldIp + " -> " + newIp);
        resetConnectInBackground();
    }

    /**
     * The phone has no WiFi address any more: a WiFi camera online is gone.
     */
    @Override
    public void onEmptyIpListener() {
        LogWD.writeMsg(this, 8, "onEmptyIpListener");
        if (mIsOnline && isWifiProgramme(mProgrammeType)) {
            getProgramme(mProgrammeType).cameraOnlineOrOffline(false);
        }
    }
}
