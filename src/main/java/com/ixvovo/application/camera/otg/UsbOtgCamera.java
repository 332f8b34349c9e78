/*
 * Connects a USB UVC camera to the app's camera interface and reports its state, frames and
 * capture results to a CameraEventObserver. setVideoView gives the view to the shared
 * UVCCameraHelper, which watches USB devices, feeds preview frames back and asks for permission.
 * The attach, connect, detach and surface callbacks keep the isRequest and isPreview flags, start
 * or stop preview, and report online or offline. Each preview frame's bytes are decoded, rotated
 * by Constant.CAMERA_ROTATE, kept as mBitmap and forwarded. Photos are saved on a worker thread;
 * recording uses a Timer that pushes mBitmap to the recorder until stop or the recorder's finish
 * callback.
 */
package com.ixvovo.application.camera.otg;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.jiangdg.usbcamera.UVCCameraHelper;
import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraData;
import com.jni.AOADeviceHandle.AOADeviceCameraResolution;
import com.serenegiant.usb.UVCCamera;
import com.serenegiant.usb.common.AbstractUVCCameraHandler;
import com.serenegiant.usb.widget.CameraViewInterface;
import com.ixvovo.application.camera.CameraEventObserver;
import com.ixvovo.application.camera.ICameraProgramme;
import com.ixvovo.application.devicefound.AcceptLicenseInstance;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.FileUtil;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.i4seasonUtil.media.OperateLocalMedia;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;
import com.ixvovo.application.recoder.I4seasonRecoderInstanse;
import com.ixvovo.application.recoder.RecoderVideoRunable;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * USB OTG 摄像头
 */
public class UsbOtgCamera implements ICameraProgramme, AcceptLicenseInstance.onInitResultLicense,
        AcceptLicenseInstance.LicenseCheckListener, CameraViewInterface.Callback,
        UVCCameraHelper.OnMyDevConnectListener, AbstractUVCCameraHandler.OnPreViewResultListener, RecoderVideoRunable.RecoderDelegate {

    /**
     * Last online state sent to the observer; setmIsOnline changes it without notifying anyone.
     */
    private boolean mIsOnline = false;
    private Context context;

    /**
     * Set when recording starts and read again in onRecoderAddFrameFinish to register the finished
     * file.
     */
    private String mVideoSavePath = "";
    /**
     * Checked on every timer tick; cleared on stop and on finish, so a tick that still runs
     * afterwards adds no frame.
     */
    private boolean IS_RECODEER = false;
    private Timer timer ;
    /**
     * Latest decoded frame, replaced on each showBitmap and read by the recording timer thread; it
     * stays null until the first frame arrives.
     */
    private Bitmap mBitmap;
    private CameraEventObserver mCameraEventObserver;
    /**
     * Created on the first successful photo save.
     */
    private SpUtils spUtils;

    /************************USBCAMERA****************************/
    // 设备监听
    private UVCCameraHelper mCameraHelper;
    // 预览
    private CameraViewInterface mUVCCameraView;

    /**
     * Guards start and stop of preview so each runs once per surface; onConnectDev also sets it
     * from the connection result.
     */
    private boolean isPreview;
    /**
     * When true, the next onDisConnectDev is treated as part of a resolution change: the flag is
     * cleared and no offline event is sent.
     */
    private boolean isSetResolution = false;
    private Activity activity;
    /**
     * Set on the first attach and cleared on detach, so repeated attach events ask for permission
     * once.
     */
    private boolean isRequest;


    public UsbOtgCamera(CameraEventObserver mCameraEventObserver) {
        this.mCameraEventObserver = mCameraEventObserver;
    }

    /**
     * Must be called before setVideoView, because initVideoView passes this activity to
     * initUSBMonitor.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * 设置显示控制器
     *
     * @param videoView
     */
    public void setVideoView(CameraViewInterface videoView) {
        this.mUVCCameraView = videoView;
        // With a null view no helper is set up and mCameraHelper stays null.
        if (mUVCCameraView != null) {
            initVideoView();
        }
    }

    private void initVideoView() {
        mCameraHelper = UVCCameraHelper.getInstance();

        // Surface callbacks from the view drive onSurfaceCreated and onSurfaceDestroy below.
        mUVCCameraView.setCallback(this);
        mCameraHelper.initUSBMonitor(activity, mUVCCameraView, this);
        mCameraHelper.setOnPreviewFrameListener(this);
        if (mCameraHelper != null) {
            // Permission is requested here at setup as well as in onAttachDev.
            mCameraHelper.requestPermission(0);
        }
    }

    /**
     * 初始化SDK
     * @param context
     */
    @Override
    public void initProgrammeSdk(Context context) {
        this.context = context;
        // This object is passed as the result listener, so the result comes back through initEnd.
        AcceptLicenseInstance.getInstance().initUsbOtgDevive(context, this);
    }

    /**
     * 上线状态回调
     *
     * @param isOnline
     */
    @Override
    public void cameraOnlineOrOffline(boolean isOnline) {
        LogWD.writeMsg(this, 4, "上线状态  isOnline :" + isOnline);
        this.mIsOnline = isOnline;
        // The tag 6 goes with every online, frame and license event this class sends.
        mCameraEventObserver.cameraOnlineOrOffline(mIsOnline, 6);
    }

    /**
     * 认证检测
     */
    @Override
    public void licenseCheck() {
        AcceptLicenseInstance.getInstance().checkLicense(context, this);
    }

    /**
     * SDK收图成功 将图片进行预览
     *
     * @param bitmap
     */
    @Override
    public void showBitmap(Bitmap bitmap) {
        // Frame size is stored globally; startVideoRecoder reads it, so a recording takes the size
        // of the last frame shown before it starts.
        Constant.RECODER_VIDEO_WIDTH = bitmap.getWidth();
        Constant.RECODER_VIDEO_HEIGHT = bitmap.getHeight();
        mBitmap = bitmap;
        mCameraEventObserver.sendAllEventResponse2ShowBitmapObserver(bitmap, 6);
    }

    /**
     * 拍摄照片 存储照片
     *
     * @param bitmap
     * @param resolution(保留所需可修改)
     */
    @Override
    public void takePhoto(final Bitmap bitmap, AOADeviceCameraResolution resolution) {
        LogWD.writeMsg(this, 16, "take photo");
        // The sound plays on the caller's thread, and the disk write runs on a new thread so the
        // caller is not blocked.
        UtilTools.playTakePhotoAudio(context);
        new Thread(){
            @Override
            public void run() {
                // A null bitmap is reported as failure without touching the disk.
                boolean isTakePhotoSuccess = false;
                if (bitmap != null) {
                    isTakePhotoSuccess=isSavePhotoSuccful(bitmap);
                }
                //拍照结果反馈给客户端
                mCameraEventObserver.sendAllTakePhotoRecoder2FWObserver(isTakePhotoSuccess, "", 1);
            }
        }.start();
    }

    /**
     * 判断照片是否保存成功
     * @param bitmap
     */
    private boolean isSavePhotoSuccful(Bitmap bitmap){
        // Every ':' in the time string becomes '_', so the value can be used in a file name.
        String timeString = UtilTools.getMsecTimeFromLong(System.currentTimeMillis()).replace(":","_");
        File dir=new File(AppPathInfo.getSaveCameraDataPath2AndroidO());
        // The folder is created if missing; its result is not checked, and a failed write later
        // reports false.
        if(!dir.exists()){
            UtilTools.createFolderInSdcard(AppPathInfo.getSaveCameraDataPath2AndroidO());
        }
        boolean isSavePhotoSuccful = save2Photo(timeString,bitmap);
        LogWD.writeMsg(this, 16, "take photo save: " + isSavePhotoSuccful);
        return isSavePhotoSuccful;
    }

    /**
     * 保存照片到本地
     *
     * @param timeString
     * @param bitmap
     * @return
     */
    private boolean save2Photo(String timeString, Bitmap bitmap) {
        int currentSystemVersion = Build.VERSION.SDK_INT;
        return takePhoto2LowerVersion(timeString, bitmap);
    }

    private boolean takePhoto2LowerVersion(String timeString, Bitmap bitmap) {
        // Path is the save folder, then "Image_", the time string and the photo suffix.
        String localTempPhotoPath = AppPathInfo.getSaveCameraDataPath2AndroidO() + File.separator
                + "Image_" + timeString + Constant.SAVE_PHOTO_SUFFIX;
        LogWD.writeMsg(this, 16, "take photo savePath: " + localTempPhotoPath);
        // The result of creating the file is only logged; success is decided by the write below.
        boolean creatFileStatus = UtilTools.createFileInfSdcard(localTempPhotoPath);
        LogWD.writeMsg(this, 16, "take photo creat savePath: " + creatFileStatus);
        boolean isSavePhotoSuccful = FileUtil.bytesToImageBitmap(bitmap, localTempPhotoPath);
        if (isSavePhotoSuccful) {
            if (spUtils == null) {
                spUtils = new SpUtils(context);
            }
            // Only a successful save is recorded as the last saved path and added to the media
            // database.
            spUtils.putString(Constant.LAST_SAVE_PATH, localTempPhotoPath);
            OperateLocalMedia.getInstance().updateMediaSqlite(context,localTempPhotoPath);
        }
        return isSavePhotoSuccful;
    }

    /**
     * 保存照片到本地
     * @param timeString
     * @param bitmap
     * @return
     */
    private boolean takePhoto2HightVersion(String timeString, Bitmap bitmap) {
        boolean isSavePhotoSuccful = FileUtil.saveBitmap(context,bitmap,"Image_"+timeString);
        if (isSavePhotoSuccful) {
            // The recorded path is rebuilt with the same pattern as takePhoto2LowerVersion, not
            // returned by saveBitmap.
            String localTempPhotoPath = AppPathInfo.getSaveCameraDataPath2AndroidO()+ File.separator
                    + "Image_"  +timeString + Constant.SAVE_PHOTO_SUFFIX;
            if (spUtils == null) {
                spUtils = new SpUtils(context);
            }
            spUtils.putString(Constant.LAST_SAVE_PATH, localTempPhotoPath);
            OperateLocalMedia.getInstance().updateMediaSqlite(context,localTempPhotoPath);
        }


        return isSavePhotoSuccful;
    }

    /**
     * 开始视频录制
     */
    @Override
    public void startVideoRecoder() {
        String timeString = UtilTools.getMsecTimeFromLong(System.currentTimeMillis()).replace(":","_");
        int currentSystemVersion = Build.VERSION.SDK_INT;

        mVideoSavePath = AppPathInfo.getSaveCameraDataPath2AndroidO() + File.separator
                + "Video_" + timeString + Constant.SAVE_VIDEO_SUFFIX;
        LogWD.writeMsg(this, 16, "take photo savePath: " + mVideoSavePath);
        // 16 frames per second matches the 62 ms timer period below (1000 / 16 = 62.5, cut to 62).
        I4seasonRecoderInstanse.getInstance().setFrameRate(16);
        I4seasonRecoderInstanse.getInstance().startRecoder(Constant.RECODER_VIDEO_WIDTH, Constant.RECODER_VIDEO_HEIGHT, false, false,
                mVideoSavePath, this);
        // Set before the timer starts, so the first tick at delay 0 already adds a frame.
        IS_RECODEER = true;
        // Any earlier timer is cancelled, so only one feeder pushes frames.
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        // 按约16帧每秒的间隔送入当前帧
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Each tick sends whatever mBitmap holds at that moment, so a frame repeats when
                // no new one has arrived.
                videoRecorder(mBitmap);
            }
        },0,62);
        LogWD.writeMsg(this, 16, "startAviVideoRecord: ");

    }

    /**
     * 视屏生成结束后回调
     *
     * @param error 录制是否成功
     */
    @Override
    public void onRecoderAddFrameFinish(boolean error) {
        // The feeder stops as soon as the recorder reports it is done.
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        IS_RECODEER = false;
        LogWD.writeMsg(this, 16, "jpeg2videoEnd errCode: " + error);
        int currentSystemVersion = Build.VERSION.SDK_INT;
        // A true value registers the video in the media database and is reported as success with
        // result type 2; photos use type 1.
        if (error) {
            OperateLocalMedia.getInstance().updateMediaSqlite(context,mVideoSavePath);
        }
        boolean b;
        b = error;

        //视频录制结束后回调反馈
        mCameraEventObserver.sendAllTakePhotoRecoder2FWObserver(b, "", 2);
    }

    private void videoRecorder(Bitmap bitmap){
        // Logs on every tick, about 16 times a second while the timer runs.
        LogWD.writeMsg(this, 16, "videoRecorder: " + IS_RECODEER);
        if(IS_RECODEER){
            I4seasonRecoderInstanse.getInstance().addRecoderFrame(bitmap);
        }
    }

    /**
     * 停止视频录制
     */
    @Override
    public void stopVideoRecoder() {
        // The timer is cancelled and the flag cleared before the recorder is stopped, so no frame
        // is added after stopRecoder.
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        IS_RECODEER = false;
        I4seasonRecoderInstanse.getInstance().stopRecoder();
    }

    /**
     * SDK初始化成功后 使SDK处于可工作状态
     */
    @Override
    public void initEnd(boolean b) {
        // A failed init sends no offline event; the state is left as it was.
        if(b){
            LogWD.writeMsg(this, 4, "上线成功 ");
            cameraOnlineOrOffline(true);
        }
    }

    @Override
    public void needUpgrade() {
        MainFrameHandleInstance.getInstance().sendAppUpgradeBoradcastNotify();
    }


    @Override
    public void licenseCheckEnd(boolean isLicenseEffect,int status) {
        // The status value is dropped; only whether the license is valid is forwarded.
        mCameraEventObserver.sendAllEventResponse2LicenseCheckObserver(isLicenseEffect, 6);

    }

    /********************************未使用的方法********************************/

    @Override
    public void setStatus(int status, int value) {

    }

    @Override
    public void setData(int dataType, AOADeviceCameraData data) {

    }

    @Override
    public void releaseCamera() {

    }

    @Override
    public void disconnectDev() {

    }

    @Override
    public void acceptFwInfo() {

    }

    @Override
    public void acceptResolutionList() {

    }

    @Override
    public void acceptCurrentResolution() {

    }

    @Override
    public void acceptKeyPressStatus(int status) {

    }

    @Override
    public void resetConnect2DevChange() {

    }

    @Override
    public void resolutionSet(AOADeviceCameraConfig config) {

    }

    @Override
    public void sendLongTimePrompt(boolean isOpen) {

    }

    @Override
    public void acceptThreshold(int threshold) {

    }

    @Override
    public void sendBatteryAndChargingStatus(int status, float currentVoltage, int remainingPercentage) {

    }

    @Override
    public void sendLowerBattery(int level) {

    }

    public boolean ismIsOnline() {
        return mIsOnline;
    }

    public void setmIsOnline(boolean mOnline) {
        this.mIsOnline = mOnline;
    }

    public UVCCameraHelper getmCameraHelper() {
        return mCameraHelper;
    }

    /**
     * Set to true before a resolution change so the disconnect that follows does not report the
     * camera offline.
     */
    public void setSetResolution(boolean setResolution) {
        isSetResolution = setResolution;
    }

    @Override
    public void gyroscopeChangeAngle(float AngleX, float AngleY) {

    }
    /*******************************USBCAMERA START**************************************/
    @Override
    public void onSurfaceCreated(CameraViewInterface view, Surface surface) {
        // Preview starts only when the camera is already open and not yet previewing.
        if (!isPreview && mCameraHelper.isCameraOpened()) {
            mCameraHelper.startPreview(mUVCCameraView);
            isPreview = true;
        }
    }

    @Override
    public void onSurfaceChanged(CameraViewInterface view, Surface surface, int width, int height) {

    }

    @Override
    public void onSurfaceDestroy(CameraViewInterface view, Surface surface) {
        // Preview stops only if it was running and the camera is still open.
        if (isPreview && mCameraHelper.isCameraOpened()) {
            mCameraHelper.stopPreview();
            isPreview = false;
        }
    }

    @Override
    public void onAttachDev(UsbDevice device) {
        LogWD.writeMsg(this, 2, "onAttachDev：");
        // Attach events are ignored until the helper exists and sees at least one USB device.
        if (mCameraHelper == null || mCameraHelper.getUsbDeviceCount() == 0) {
            return;
        }
        // request open permission
        if (!isRequest) {
            isRequest = true;
            if (mCameraHelper != null) {
                mCameraHelper.requestPermission(0);
            }
        }
    }

    @Override
    public void onDettachDev(UsbDevice device) {
        // close camera
        if (isRequest) {
            isRequest = false;
            mCameraHelper.closeCamera();
        }
        // camera离线
        LogWD.writeMsg(this, 4, "usb onDettachDev 掉线");
        cameraOnlineOrOffline(false);
        // Sets the same UVCCamera.mIsReset flag as onDisConnectDev.
        UVCCamera.mIsReset = true;
    }

    @Override
    public void onConnectDev(UsbDevice device, boolean isConnected) {
        LogWD.writeMsg(this, 2, "connecting：");
        if (!isConnected) {
            isPreview = false;
        } else {
            isPreview = true;
            // The thread waits 2.5 s, calls isCameraOpened and drops the result, then blocks in
            // Looper.loop until its looper quits.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SystemClock.sleep(2500);
                    Looper.prepare();
                    if (mCameraHelper != null) {
                        mCameraHelper.isCameraOpened();
                    }
                    Looper.loop();
                }
            }).start();
        }
    }

    @Override
    public void onDisConnectDev(UsbDevice device) {
        // A disconnect caused by a resolution change only clears the flag and keeps the online
        // state.
        if (isSetResolution) {
            isSetResolution = false;
        } else {
            // camera离线
            LogWD.writeMsg(this,4, "usb onDisConnectDev 掉线");
            cameraOnlineOrOffline(false);
            UVCCamera.mIsReset = true;
        }
    }

    /**
     * 预览帧数据解码为图片后进行显示
     *
     * @param bytes
     */
    @Override
    public void onPreviewResult(byte[] bytes) {
        // A frame that fails to decode is dropped, so mBitmap keeps the previous frame.
        Bitmap bitmap = byteToBitmap(bytes);
        if (bitmap != null) {
            showBitmap(bitmap);
        }
    }


    public Bitmap byteToBitmap(byte[] bytes) {
        Bitmap b = null;
        try {
            // inSampleSize 1 decodes at full size, with no downsampling.
            BitmapFactory.Options op = new BitmapFactory.Options();
            op.inSampleSize = 1;
            InputStream ins = new ByteArrayInputStream(bytes);
            // The soft reference is read at once; b is null if decoding failed.
            SoftReference<Bitmap> softRef = new SoftReference<>(BitmapFactory.decodeStream(ins, null, op));
            b = softRef.get();
            try {
                ins.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Rotation 0 returns the decoded bitmap as is; any exception during decoding returns
            // null.
            if(Constant.CAMERA_ROTATE == 0){
                return b;
            }
            return rotateBitmap(b,Constant.CAMERA_ROTATE);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    private Bitmap rotateBitmap(Bitmap bitmap, float degree) {
        if(bitmap == null){
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix mtx = new Matrix();
        mtx.setRotate(degree);
        // A 90 degree turn swaps the sides, e.g. 640x480 becomes 480x640, and that size then
        // reaches the recording width and height.
        Bitmap bitmapRotate = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, false);
        // createBitmap can return the same object when nothing changes; recycling it then would
        // destroy the result, so only a different source is recycled.
        if (bitmapRotate.equals(bitmap)) {
            return bitmapRotate;
        }
        bitmap.recycle();
        return bitmapRotate;
    }

}
