/*
 * A single background thread pulls frames from the USB or Wi-Fi camera through the device command
 * API. Each frame is decoded and optionally rotated into a Bitmap, which is handed as a message to
 * the main frame's camera handler if one exists, else to mHandler. The same pass turns button and
 * zoom states into handler messages, reports gyroscope angle changes to an IProgressChange
 * listener, and tracks online/offline state for a DeviceStatusDelegate. Obtain it with getInstance
 * and call setLoopThreadRotationParametes before start(), since the data object is read on every
 * pass.
 */
package com.ixvovo.application.homepage.handler;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.renvenix.UStorageDeviceCommandAPI;
import com.jni.AOADeviceHandle.AOADeviceCameraData;
import com.serenegiant.usb.Video;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LoopThreadRotation extends Thread {
	private Handler mHandler;
	private AOADeviceCameraData aoaDeviceCameraData;
	/**
	 * 标志位
	 */
	private boolean isRunning = true;
	private boolean mDevViceoFirstClick = true;  //防止点击按键导致瞬间按键弹起
	private boolean mIsStart;

	private float mLastAngle;
	private float mAtan = 0;  //角度

	public static final int REFLASH_IMAGE_SHOW = 100;

	public static final int TAKE_VIDEO_RECODER_ERROR = 101;

	public static final int DEVICE_OFFLINE = 102;

	public static final int IMAGE_ZOOM_SMALL = 301;

	public static final int IMAGE_ZOOM_BIG = 302;

	private byte[] newByte = new byte[1024 * 200];

	private DeviceStatusDelegate deviceStatusDelegate;

	public static final int ONLINE_STATUS = 0;

	public static final int OFFLINE_STATUS = 1;

	/**
	 * Starts offline; the delegate is notified only on transitions, so it sees each change once.
	 */
	public int CURRENT_DEVICE_STATUS = OFFLINE_STATUS;

	private IProgressChange iProgressChange;

	private LoopThreadRotation(){

	}

	/**
	 * Double-checked creation under a ReentrantLock, so repeated calls return the same object.
	 * Being a Thread, that one object can be started only once.
	 */
	public static LoopThreadRotation getInstance() {
		if(instance == null) {
			mLock.lock();
			if(instance == null) {
				instance = new LoopThreadRotation();
			} 
			mLock.unlock();
		}
		return instance;
	}
	
	private static  LoopThreadRotation instance;
	private static Lock mLock = new ReentrantLock(); 


	public void setDeviceStatusDelegate(DeviceStatusDelegate deviceStatusDelegate){
		this.deviceStatusDelegate = deviceStatusDelegate;
	}


	public void setLoopThreadRotationParametes(Handler handler,
												AOADeviceCameraData aoaDeviceCameraData){
		this.mHandler = handler;
		this.aoaDeviceCameraData = aoaDeviceCameraData;
	}
	
	@Override 
    public void run() { 
		mIsStart = true;
		try {
            // Exceptions and OutOfMemoryError are caught per pass, so a bad frame is logged and
            // the loop continues.
            while (this.isRunning) {
             	try {
					acceptImageData();
				} catch (Exception e) {
					e.printStackTrace();
					LogWD.writeMsg(e);
				}catch(OutOfMemoryError error){
					LogWD.writeMsg(error);
				}
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
    private void acceptImageData() { 
    	LogWD.writeMsg(this, 2, "请求画面");
        int errCode = 0;
		if(!Constant.IS_WIFI_CAMERA){
			errCode = UStorageDeviceCommandAPI.getInstance().cameraGet(
					aoaDeviceCameraData);
		}else{
			errCode = UStorageDeviceCommandAPI.getInstance().cameraWifiGet(
					aoaDeviceCameraData);
		}
	    LogWD.writeMsg(this, 2, "请求画面 errCode: " + errCode);
	    // A positive code means a frame arrived, 0 means none yet (retry after 20 ms), and a
	    // negative code marks the device offline (retry after 500 ms).
	    if( errCode > 0){
	    	if( aoaDeviceCameraData.data == null ){
	    		LogWD.writeMsg(this, 2, "没有数据");
	    		SystemClock.sleep(10);
	    	}else{
				if(deviceStatusDelegate != null) {
					// The first frame after offline flips the status to online, unless
					// Constant.IS_OTGCAMERA_HIGH is set. If no handler is attached at that moment,
					// the frame is dropped.
					if(CURRENT_DEVICE_STATUS == OFFLINE_STATUS && !Constant.IS_OTGCAMERA_HIGH) {
						CURRENT_DEVICE_STATUS = ONLINE_STATUS;
						deviceStatusDelegate.deviceStatusChange(CURRENT_DEVICE_STATUS);
						if(mHandler == null)
							return;
					}
				}
	    		int type = aoaDeviceCameraData.type;
				//开始拍照
				if(aoaDeviceCameraData.take == 1 || aoaDeviceCameraData.take == 3){
					LogWD.writeMsg(this, 2, "物理拍摄按键按下");

					if(mHandler != null) {
						Message msg = Message.obtain();
						msg.what = 5;
						mHandler.sendMessage(msg);
					}
				}
				//录像
				if(aoaDeviceCameraData.take == 2 || aoaDeviceCameraData.take == 3){
					LogWD.writeMsg(this, 2, "物理录制按键按下");
					if(mDevViceoFirstClick){
						if(mHandler != null) {
							Message msg = Message.obtain();
							msg.what = 7;
							mHandler.sendMessage(msg);
						}
					}
					mDevViceoFirstClick = false;
				}
				
				if(aoaDeviceCameraData.take == 0){
					if(! mDevViceoFirstClick && Constant.IS_RECODER_VIDEO){
						LogWD.writeMsg(this, 2, "物理录制按键按下");
						if(mHandler != null) {
							Message msg = Message.obtain();
							msg.what = 7;
							mHandler.sendMessage(msg);
						}
					}
					mDevViceoFirstClick = true;
				}

				// Zoom 1 and 2 map to IMAGE_ZOOM_SMALL and IMAGE_ZOOM_BIG and repeat on every
				// frame the value persists.
				if(aoaDeviceCameraData.zoom == 1){
					LogWD.writeMsg(this, 2, "缩小");
					if(mHandler != null) {
						mHandler.sendEmptyMessage(IMAGE_ZOOM_SMALL);
					}
				}
				
				if(aoaDeviceCameraData.zoom == 2){
					LogWD.writeMsg(this, 2, "放大");
					if(mHandler != null) {
						mHandler.sendEmptyMessage(IMAGE_ZOOM_BIG);
					}
				}

				// Runs before decoding, so the listener is updated even if the decode that follows
				// throws.
				gyrocopeAngleHandler();
		    	Bitmap bitmap = byteToBitmap(aoaDeviceCameraData.data);
				//获取待录制的图像宽高
				if(Constant.CAMERA_ROTATE == 0){
					Constant.RECODER_VIDEO_WIDTH =  bitmap.getWidth();
					Constant.RECODER_VIDEO_HEIGHT = bitmap.getHeight();
				}


				// The bitmap goes to exactly one receiver: what 120 to the camera handler when
				// present, otherwise REFLASH_IMAGE_SHOW to mHandler.
				Handler mCameraHandler = MainFrameHandleInstance.getInstance().getmCameraHandler();

				if(mCameraHandler != null){
					Message msg = Message.obtain();
					msg.what = 120;
					msg.obj = bitmap;
					mCameraHandler.sendMessage(msg);
				}else{
					if(mHandler != null) {
						Message msg = Message.obtain();
						msg.what = REFLASH_IMAGE_SHOW;
						msg.obj = bitmap;
						mHandler.sendMessage(msg);

					}
				}

	    	}
	    }else if(errCode == 0){
	    	SystemClock.sleep(20);
		} else if(errCode < 0){
			LogWD.writeMsg(this, 16, "wifi掉线");
			if(deviceStatusDelegate != null) {
				// Reported once per drop; further negative codes only sleep.
				if(CURRENT_DEVICE_STATUS == ONLINE_STATUS ) {
					CURRENT_DEVICE_STATUS = OFFLINE_STATUS;
					deviceStatusDelegate.deviceStatusChange(CURRENT_DEVICE_STATUS);
				}
			}
			SystemClock.sleep(500);

		}
    } 

    private void gyrocopeAngleHandler(){
		float angle = aoaDeviceCameraData.angle;
		LogWD.writeMsg(this, 2, "gyroscopeChangeAngle angle: " + angle);
		System.out.println("angle: " + angle);
		// Delta against the previous frame: from 30 to 45 gives 15. On the first frame mLastAngle
		// is 0, so the delta equals the angle.
		float changeAngle = angle - mLastAngle;
		mLastAngle = angle;
		if(iProgressChange != null ){
			iProgressChange.OnChangeProgress(angle, changeAngle);
		}
    }
    
    private void sendRecoderData(byte[] buffer){
    	if(Constant.IS_RECODER_VIDEO){
    		if(Constant.IS_RECODER_DATA == 0){
    			Constant.IS_RECODER_DATA = 1;
				// Raw bytes are passed only when the flag flips to 1, so while recording every
				// other call forwards its buffer.
				Video.getInstance().setRawYuv(buffer);
				LogWD.writeMsg(this, 16 , "jpeg2videoWrite errCode: " + 0);
    		}else{
    			Constant.IS_RECODER_DATA = 0;
    		}
    	}
    }
    
    /**
     * Decodes at full resolution and returns null when the bytes cannot be decoded.
     */
    public Bitmap byteToBitmap(byte[] data) {

		BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize =1;
        InputStream input = new ByteArrayInputStream(data);  
        SoftReference<Bitmap> softRef = new SoftReference<Bitmap>(BitmapFactory.decodeStream(input, null,options));
        Bitmap bitmap = (Bitmap) softRef.get();  
        try {
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

        if(Constant.CAMERA_ROTATE == 0){
        	return bitmap;
        }
        
        return rotateBitmap(bitmap, Constant.CAMERA_ROTATE);
    }  
    
    private Bitmap rotateBitmap(Bitmap bitmap, float rotate){  
       
        if(bitmap == null)  
            return null;  
       
        int w = bitmap.getWidth();  
        int h = bitmap.getHeight();  
       
        Matrix mtx = new Matrix();
        mtx.setRotate(rotate);  
        
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, false); 
       
        // Recycling is skipped when createBitmap returned the source itself, because that object
        // is the return value.
        if(newbmp.equals(bitmap)){  
            return newbmp;  
        }  
        bitmap.recycle();  
        return newbmp;
    }

 	public interface DeviceStatusDelegate{
		public void deviceStatusChange(int deviceStatus);
	}
	/** 
     * @return the isRunning 
     */ 
    public boolean isRunning() { 
        return isRunning; 
    } 
 
    /** 
     * @param isRunning 
     *            the isRunning to set 
     */ 
    public void setRunning(boolean isRunning) { 
        this.isRunning = isRunning;
    }

	public Handler getmHandler() {
		return mHandler;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;		
	}

	public AOADeviceCameraData getAoaDeviceCameraData() {
		return aoaDeviceCameraData;
	}

	public void setAoaDeviceCameraData(AOADeviceCameraData aoaDeviceCameraData) {
		this.aoaDeviceCameraData = aoaDeviceCameraData;
	}

	public boolean ismIsStart() {
		return mIsStart;
	}
	
	public void setiProgressChange(IProgressChange iProgressChange){
		this.iProgressChange = iProgressChange;
	}
	
	public float getmAtan() {
		return mAtan;
	}
	
	public interface IProgressChange{
		public void OnChangeProgress(float angle, float changeAngle);
	}
}
