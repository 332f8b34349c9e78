/*
 * Drives a USB-attached camera through a native device module and relays what it produces to a
 * CameraEventObserver. An attach thread registers a plug callback, which on a successful input-end
 * event starts a polling thread that repeatedly calls cameraGet and forwards battery, threshold,
 * button, gyroscope and frame events, most tagged with source code 5. The latest decoded frame is
 * kept in mBitmap and is shared by that thread, the photo-saving thread and the recording timer.
 * Recording starts a Timer that pushes mBitmap to the recorder singleton at 15 fps until
 * stopVideoRecoder or the recorder's finish callback cancels it. A detach event stops polling,
 * reports offline and resets the authorisation flags.
 */
package com.ixvovo.application.camera.i4season;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Log;

import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraData;
import com.jni.AOADeviceHandle.AOADeviceCameraResolution;
import com.jni.AOADeviceHandle.AOADeviceFirmInfo;
import com.jni.AOADeviceHandle.AOADevicePlugHandle;
import com.jni.UStorageDeviceModule;
import com.ixvovo.application.WDApplication;
import com.ixvovo.application.camera.CameraConstant;
import com.ixvovo.application.camera.CameraEventObserver;
import com.ixvovo.application.camera.ICameraProgramme;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.FileUtil;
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

public class I4seasonOtgCamera implements ICameraProgramme,RecoderVideoRunable.RecoderDelegate {
    
    /**
     * 读取图片线程
     */
    private Thread getFrameDataThread;
    /**
     * 标识是否运行线程
     */
    private boolean isRuning;
    /**
     * Edge detector for the record button: it is true until a record press is seen and is reset
     * only when take returns to 0, so holding the button fires the start key once rather than on
     * every frame.
     */
    private boolean mDevViceoFirstClick = true;
    /**
     * True from startVideoRecoder until stopVideoRecoder or onRecoderAddFrameFinish; it gates
     * timer frame pushes and the hardware stop-record key.
     */
    private boolean IS_RECODEER = false;
    private CameraEventObserver mCameraEventObserver;
    /**图片数据*/
    private AOADeviceCameraData aoaDeviceCameraData;
    
    //-----------------------------------
    private static final int USBDEVICE_DEVICE_INPUT = 0;
    /**
     * The plug callback acts only on codes 0, 1 and 3; every other code falls to its default
     * branch.
     */
    private static final int USBDEVICE_DEVICE_INPUT_END = 1;
    private static final int USBDEVICE_DEVICE_OUTPUT = 2;
    private static final int USBDEVICE_DEVICE_OUTPUT_END = 3;
    private static final int USBDEVICE_CARD_INPUT = 4;
    private static final int USBDEVICE_CARD_INPUT_END = 5;
    private static final int USBDEVICE_CARD_OUTPUT = 6;
    private static final int USBDEVICE_CARD_OUTPUT_END = 7;
    //-----------------------------------
    /**
     * 在线状态
     */
    private boolean mOnlineStatus = false;
    /**
     * 认证的值
     */
    public static boolean LICENSE_CHECK_ISOK ;
    /**
     * 记录是否授权的值
     */
    private boolean mIsScamError = false;
    
    /**
     * Written by the polling thread and read by the photo thread and the recording timer; it stays
     * null until the first frame arrives.
     */
    private Bitmap mBitmap;
    /**
     * 视频保存地址
     */
    private String mVideoSavePath = "" ;
    private Timer timer;
    /**
     * Flipped on every call to acceptThreshold, so only every second frame's threshold reaches the
     * observer.
     */
    private boolean mIsThreshold  = true;
    
    public I4seasonOtgCamera(CameraEventObserver mCameraEventObserver){
        this.mCameraEventObserver = mCameraEventObserver;
        // One data object is reused for every cameraGet call, so each poll overwrites the fields
        // of the previous one.
        aoaDeviceCameraData = new AOADeviceCameraData();
    }
    
    /**
     * 授权回调
     */
    private AOADevicePlugHandle.IFileSystemInitSucc iFileSystemInitSucc = new AOADevicePlugHandle.IFileSystemInitSucc() {
        
        @Override
        public void fileSystemInitType(int type, int rec, int deviceType) {
            // Runs from the native module, so state it changes is read later by the polling
            // thread.
            LogWD.writeMsg(this, Log.INFO, "iFileSystemInitSucc fileSystemInitType() 设备插入,系统初始化" +
            		                                          " type = "+type +" rec = " +rec+" deviceType: "+deviceType);
            switch (type) {
            // rec == -1 on input sets mIsScamError, which stops the input-end branch from starting
            // polling until a detach clears it.
            case USBDEVICE_DEVICE_INPUT:
                if(rec == -1){
                    mIsScamError = true;
                }
                break;
            case USBDEVICE_DEVICE_INPUT_END:
                // Only rec == -3 leaves the license flag false; any other value, including other
                // negatives, sets it true, and the polling loop reports the camera online only
                // while it is true.
                LICENSE_CHECK_ISOK = (rec == -3)?false:true;
                // Negative rec never starts polling, while 0 or a positive rec does unless
                // mIsScamError is set; for example, input rec = -1 followed by end rec = 0 starts
                // no thread.
                if(rec < 0){
                    if(mIsScamError){
                        //授权
                    }else{
                        //无需授权
                    }
                }else if(rec == 0){
                    //授权成功
                    if(!mIsScamError){
                        initThread();
                    }
                }else{
                    //需授权
                    if(!mIsScamError){
                        initThread();
                    }
                }
                break;
            case USBDEVICE_DEVICE_OUTPUT_END:
                // Polling is stopped first so no further frame can mark the camera online after
                // offline is reported, then both flags are cleared so the next attach begins
                // unauthorised.
                destoryThread();
                if(mOnlineStatus){
                    cameraOnlineOrOffline(false);
                }
                mIsScamError = false;
                LICENSE_CHECK_ISOK = false;
                UstorageDeviceInstance.getInstance().dectoryDeviceModule();
                break;
            default:
                break;
            }
        }
    };
    
    /**
     * 初使化设备SDK数据
     */
    private void initDeviceSDK(){
        LogWD.writeMsg(this, Log.INFO, "initDeviceSDK()");
        // Attachment runs off the caller's thread, and its result arrives later through
        // iFileSystemInitSucc.
        new Thread(){
            public void run() {
                UstorageDeviceInstance.getInstance().tryAttcheDeviceHandle(MainFrameHandleInstance.getInstance().getmCurrentContext(), iFileSystemInitSucc);
       
            };
        }.start();

    }
    
    /**
     * 初使化线程
     */
    private void initThread(){
        // Set before the thread starts so its loop runs; destoryThread clears it to end the loop.
        isRuning = true;
        getFrameDataThread = new Thread(){
            
            @Override
            public void run() {
                super.run();
                /**循环读取设备数据，直到线程停止*/
                while(isRuning){
                    try {
                        // Exceptions and OutOfMemoryError are logged and the loop continues, so
                        // one bad frame does not end polling.
                        acceptImageData();
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogWD.writeMsg(e);
                    } catch (OutOfMemoryError e) {
                        LogWD.writeMsg(e);
                    }
                }
            }
        };
        if(!getFrameDataThread.isAlive()){
            getFrameDataThread.start();
        }
    }
    
    /**
     * 摧毁线程
     */
    private void destoryThread(){
        if(getFrameDataThread != null && getFrameDataThread.isAlive()){
            // The loop exits only after the current acceptImageData returns, which can include a
            // sleep of up to 500 ms.
            isRuning = false;
            getFrameDataThread.isInterrupted();
        }
        getFrameDataThread = null;
    }
    
    /**
     * 循环读取图片数据
     */
    private void acceptImageData(){
        // A positive code may carry a frame, zero means nothing is ready yet (20 ms wait), and a
        // negative code is treated as a lost link that reports offline and backs off for 500 ms.
        int errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraGet(aoaDeviceCameraData);
        LogWD.writeMsg(this, Log.VERBOSE, "请求画面 errCode: "+errCode);
        if(errCode > 0){
            // An empty payload is not treated as an error: the online state is left alone and the
            // next poll comes after 10 ms.
            if(aoaDeviceCameraData.data == null || aoaDeviceCameraData.data.length == 0){
                LogWD.writeMsg(this, Log.VERBOSE, "没有数据");
                SystemClock.sleep(10);
            }else{
                // Online is announced only once the license flag is set; because mOnlineStatus
                // becomes true, it is announced once per online period.
                if(!mOnlineStatus && LICENSE_CHECK_ISOK){
                    cameraOnlineOrOffline(true);
                }
                LogWD.writeMsg(this, Log.VERBOSE, "电量："+aoaDeviceCameraData.electricity+" 充電狀態： "+aoaDeviceCameraData.charging);
                // The constant 5 is passed in the battery slot, followed by the device's
                // electricity and charging values.
                sendBatteryAndChargingStatus(5, aoaDeviceCameraData.electricity, aoaDeviceCameraData.charging);
                System.out.println("电量："+aoaDeviceCameraData.electricity+" 充電狀態： "+aoaDeviceCameraData.charging);

                LogWD.writeMsg(this, Log.VERBOSE, "阀值");
                // The frame's byte length is what is passed as the threshold value.
                acceptThreshold(aoaDeviceCameraData.data.length);//阀值
                LogWD.writeMsg(this, Log.VERBOSE, "判断是否有物理按键需要处理");
                physicalKeysHandler();//判断是否有物理按键需要处理
                LogWD.writeMsg(this, Log.VERBOSE, "陀螺仪角度处理");
                // Only needmove == 1 counts as true; any other value sends false.
                sendLongTimePrompt(aoaDeviceCameraData.needmove == 1?true:false);//陀螺仪角度处理
                // The frame is decoded and shown last, so key, battery and prompt events for a
                // poll reach the observer before its image.
                showBitmap(ImgUtil.byteToBitmap(aoaDeviceCameraData.data));//显示图片
            }
        }else if(errCode == 0){
            SystemClock.sleep(20);
        }else{
            if(mOnlineStatus){
                cameraOnlineOrOffline(false);
            }
            SystemClock.sleep(500);
        }
    }
    
    /**
     * 判断物理按键
     */
    private void physicalKeysHandler(){
        // take is treated as bits: 1 is photo, 2 is record, 3 is both and 0 is released; for
        // example, the sequence 2, 2, 0 sends key 21 once and then key 22 if recording.
        if(aoaDeviceCameraData.take == 1 || aoaDeviceCameraData.take == 3){
            //拍照按钮
            LogWD.writeMsg(this, Log.VERBOSE, "物理拍摄按键");
            acceptKeyPressStatus(20);
        }
        if(aoaDeviceCameraData.take == 2 || aoaDeviceCameraData.take == 3){
            //录制按钮
            if(mDevViceoFirstClick){
                LogWD.writeMsg(this, Log.VERBOSE, "物理录制按键 开始");
                acceptKeyPressStatus(21);
            }
            mDevViceoFirstClick = false;
        }
        if(aoaDeviceCameraData.take == 0){
            //停止录制
            if((!mDevViceoFirstClick) && IS_RECODEER){
                LogWD.writeMsg(this, Log.VERBOSE, "物理录制按键 保存");
                acceptKeyPressStatus(22);
            }
            mDevViceoFirstClick = true;
        }
        // Zoom keys have no edge detection, so key 24 or 23 is sent on every frame while zoom
        // stays at 1 or 2.
        if(aoaDeviceCameraData.zoom == 1){
            //缩小
            LogWD.writeMsg(this, Log.VERBOSE, "物理 缩小 按键");
            acceptKeyPressStatus(24);
        }
        if(aoaDeviceCameraData.zoom == 2){
            //10  放大
            LogWD.writeMsg(this, Log.VERBOSE, "物理 放大 按键");
            acceptKeyPressStatus(23);
        }
    }

    /**
     * 初使化设备底层SDK
     */
    @Override
    public void initProgrammeSdk(Context mContext) {
        initDeviceSDK();
    }

    @Override
    public void gyroscopeChangeAngle(float pitch, float roll) {
        
    }

    @Override
    public void resetConnect2DevChange() {
        
    }

    @Override
    public void disconnectDev() {
        
    }

    /**
     * 在线或者掉线
     * @param isOnline  
     * //true：在线 false：离线
     */
    @Override
    public void cameraOnlineOrOffline(boolean isOnline){
        // The field is stored before the observer is told, so ismOnlineStatus already matches
        // during the callback.
        this.mOnlineStatus = isOnline;
        mCameraEventObserver.cameraOnlineOrOffline(isOnline,5);
    }    
    
    /**
     * 授权信息
     */
    @Override
    public void licenseCheck() {
        // Reports success to the observer without reading LICENSE_CHECK_ISOK.
        mCameraEventObserver.sendAllEventResponse2LicenseCheckObserver(true,5);
    }
    
    @Override
    public void resolutionSet(AOADeviceCameraConfig config) {        
    }


    @Override
    public void showBitmap(Bitmap bit) {
        // The frame size is stored in global constants, and startVideoRecoder later uses them as
        // the recording size.
        this.mBitmap = bit;
        Constant.RECODER_VIDEO_WIDTH = bit.getWidth();
        Constant.RECODER_VIDEO_HEIGHT = bit.getHeight();
        LogWD.writeMsg(this, Log.VERBOSE, "showBitmap mIsOnline: ");
        mCameraEventObserver.sendAllEventResponse2ShowBitmapObserver(bit,5);
    }

    @Override
    public void sendLowerBattery(int lowerBattery) {
    }

    @Override
    public void acceptKeyPressStatus(int keyType) {
        LogWD.writeMsg(this, Log.VERBOSE, "acceptKeyPressStatus keyType: "+keyType);
        mCameraEventObserver.sendAllEventKeyPressStatus2ResolutionObserver(keyType,5);
    }

    @Override
    public void acceptCurrentResolution() {
        
    }

    @Override
    public void acceptResolutionList() {
        
    }

    @Override
    public void acceptThreshold(int threshold) {
        LogWD.writeMsg(this, Log.VERBOSE, "sendAllEventResponse2ThresoldObserver threshold: "+threshold);
        if(mIsThreshold){
            mCameraEventObserver.sendAllEventResponse2ThresoldObserver(threshold,5);
        }
        // For example, over three frames the first and third thresholds are sent and the second is
        // dropped.
        mIsThreshold = !mIsThreshold;
    }

    @Override
    public void sendBatteryAndChargingStatus(int battery,float currentBattery,int chargingStart) {
        LogWD.writeMsg(this, Log.VERBOSE, "sendAllEventResponse2BatteryAndChargingObserver 电量："+aoaDeviceCameraData.battery+" 充電狀態： "+aoaDeviceCameraData.charging);
        mCameraEventObserver.sendAllEventResponse2BatteryAndChargingObserver(battery, currentBattery, chargingStart);
    }

    @Override
    public void acceptFwInfo() {
        // Firmware info is read on a new thread; success means exactly errCode == 0, and the info
        // object is passed to the observer in either case.
        new Thread(){
            @Override
            public void run() {
                AOADeviceFirmInfo aoaDeviceFirmInfo = new AOADeviceFirmInfo();
                int errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.aoaGetFirmInfo(aoaDeviceFirmInfo);

                LogWD.writeMsg(this, Log.VERBOSE, "errorCode = "+errCode);
                mCameraEventObserver.sendAllEventResponse2FWObserver(errCode == 0 ? true : false,aoaDeviceFirmInfo,5);
            }
        }.start();
    }

    /**
     * 照相
     */
    @Override
    public void takePhoto(final Bitmap photoBitmap,AOADeviceCameraResolution deviceCameraResolution) {
        // The shutter sound plays at once, while saving happens on a background thread from the
        // latest preview frame; if no frame exists yet, false is reported with type 1.
        LogWD.writeMsg(this, 16, "take photo");
        UtilTools.playTakePhotoAudio(MainFrameHandleInstance.getInstance().getmCurrentContext());
        new Thread(){
            public void run() {
                boolean errCode = false;
                if(mBitmap != null){
                    errCode = isSavePhotoSuccful(mBitmap);
                }
                mCameraEventObserver.sendAllTakePhotoRecoder2FWObserver(errCode, "",1);
            };
        }.start();
    }
    
    /**
     * 判断照片是否保存成功
     * @return
     */
    private boolean isSavePhotoSuccful(Bitmap bit){
        boolean errCode_jpeg = false;                
        try {
            // Colons in the timestamp are replaced by underscores before it becomes part of a file
            // name.
            String date = UtilTools.getMsecTimeFromLong(System.currentTimeMillis()).replace(":", "_");
            if(!new File(AppPathInfo.getSaveCameraDataPath()).exists()){
                UtilTools.createFolderInSdcard(AppPathInfo.getSaveCameraDataPath());
            }
            String savePath = AppPathInfo.getSaveCameraDataPath()+File.separator+"Image_"+date+Constant.SAVE_PHOTO_SUFFIX;
            LogWD.writeMsg(this, 16, "take photo savePath: "+savePath);
            // Scaling and writing happen only when the empty file could be created; otherwise
            // false is returned.
            boolean errCode = UtilTools.createFileInfSdcard(savePath);
            LogWD.writeMsg(this, 16, "take photo creat savePath: "+errCode);
            if(errCode){
                // The frame is scaled to 3072x1728, copied as mutable ARGB_8888 so it can be
                // rotated, then written; the media index is updated after the write attempt
                // whatever its result.
                bit = ImgUtil.zoomBitmapNoRecyled(bit, 3072, 1728).copy(Bitmap.Config.ARGB_8888, true);
                bit = ImgUtil.rotateBitmap(bit);
                errCode_jpeg = FileUtil.bytesToImageBitmap(bit, savePath);
                OperateLocalMedia.getInstance().updateMediaSqlite(WDApplication.getInstance(), savePath);            
            }
            LogWD.writeMsg(this, 16, "take photo save: "+errCode_jpeg);
            return errCode_jpeg;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 开始录像
     */
    @Override
    public void startVideoRecoder() {  
        String date = UtilTools.getMsecTimeFromLong(System.currentTimeMillis()).replace(":", "_");
        String savePath = AppPathInfo.getSaveCameraDataPath()+File.separator+"Video_"+date+Constant.SAVE_VIDEO_SUFFIX;
        LogWD.writeMsg(this, 16, "take photo savePath: "+savePath);
        mVideoSavePath = savePath;
        // The 15 fps recorder rate matches the timer period of 1000 / 15, which is 66 ms under
        // integer division.
        I4seasonRecoderInstanse.getInstance().setFrameRate(15);
        I4seasonRecoderInstanse.getInstance().startRecoder(Constant.RECODER_VIDEO_WIDTH, Constant.RECODER_VIDEO_HEIGHT, CameraConstant.GYROSCOPE_SWITCH, false, mVideoSavePath, this);
        IS_RECODEER = true;
        // Any earlier timer is cancelled so two timers never feed frames into one recording.
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            
            @Override
            public void run() {
                // Each tick pushes whatever mBitmap holds, so a frame repeats when polling runs
                // slower than 15 fps.
                videoRecorder(mBitmap);
            }
        }, 0 , 1000 / 15);
        LogWD.writeMsg(this, 16, "startAviVideoRecord: ");
    }
    
    /**
     * 视频录制代理
     * @param bit
     */
    private void videoRecorder(Bitmap bit) {
        LogWD.writeMsg(this, 16, "videoRecorder: "+IS_RECODEER);
        // Ticks that are already queued when recording stops are dropped here.
        if(IS_RECODEER){
            I4seasonRecoderInstanse.getInstance().addRecoderFrame(bit);
        }
    }

    /**
     * 添加帧完成
     */
    @Override
    public void onRecoderAddFrameFinish(boolean isSaveVideoSucful) {
        // The recorder's finish callback stops the timer and clears the flag, registers the file
        // in the media index only on success, and reports the result with type 2.
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        IS_RECODEER = false;
        LogWD.writeMsg(this, 16, "jpeg2videoEnd errCode: "+isSaveVideoSucful);
        if(isSaveVideoSucful){
            OperateLocalMedia.getInstance().updateMediaSqlite(MainFrameHandleInstance.getInstance().getmCurrentContext(), mVideoSavePath);
        }
         mCameraEventObserver.sendAllTakePhotoRecoder2FWObserver(isSaveVideoSucful, "",2);
    }

    /**
     * 停止录像
     */
    @Override
    public void stopVideoRecoder() {
        
        // The timer is cancelled and the flag cleared before the recorder is stopped, so no frame
        // is added once stop begins.
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        IS_RECODEER = false;
        I4seasonRecoderInstanse.getInstance().stopRecoder();
        LogWD.writeMsg(this, 16, "sendFinishRecoder: ");
    }

    /**
     * 释放摄像头
     */
    @Override
    public void releaseCamera() {
       
    }

    @Override
    public void sendLongTimePrompt(boolean needmove) {
        // Unlike the other forwards, this one carries no source code.
        mCameraEventObserver.sendAllEventResponse2LongTimeObserver(needmove);
    }

    @Override
    public void setData(int dataeventId, AOADeviceCameraData data) {
    }

    @Override
    public void setStatus(int type, int eventId) {
    }

    public boolean ismOnlineStatus() {
        return mOnlineStatus;
    }

    /**
     * Changes the state without notifying the observer, unlike cameraOnlineOrOffline.
     */
    public void setmOnlineStatus(boolean mOnlineStatus) {
        this.mOnlineStatus = mOnlineStatus;
    }

}
