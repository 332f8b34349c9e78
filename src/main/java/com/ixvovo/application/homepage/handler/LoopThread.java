/*
 * Polls the camera through the device command API in a loop, over USB or Wi-Fi as
 * Constant.IS_WIFI_CAMERA selects, and decodes each frame's bytes into a Bitmap. It then
 * optionally rotates the Bitmap and draws it, scaled and centred, onto the SurfaceHolder's canvas.
 * The physical button states carried with each frame become messages 5 and 7 on the Handler given
 * to setmHandler. The drawing reads shared static settings in Constant (rotation, zoom factor, pan
 * offsets, landscape flag) and writes the recorder width and height back there. Callers must set
 * the handler and call setRunning(true) before start(), because isRunning begins false and run()
 * would return at once.
 */
package com.ixvovo.application.homepage.handler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.renvenix.UStorageDeviceCommandAPI;
import com.ixvovo.application.logmanage.LogWD;
import com.jni.AOADeviceHandle.AOADeviceCameraData;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.UtilTools;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

public class LoopThread extends Thread {
	private SurfaceHolder surfaceHolder; 
	private Handler mHandler;
	/**
	 * 标志位
	 */
	private boolean isRunning;
	/**
	 * Screen size is read once in the constructor, so all layout math uses the size at
	 * construction time.
	 */
	private int srceenWidth;
	private int srceenHeight;
	private Paint paint;
	/**
	 * Set through setLand; when true, the first layout branch in doDraw fills the screen width.
	 */
	private boolean isLand;
	private Context context;
	/**
	 * True while the record button is up, so message 7 goes out once per press instead of on every
	 * frame the button is held.
	 */
	private boolean mDevViceoFirstClick = true;  //防止点击按键导致瞬间按键弹起

	/**
	 * One object is passed to every cameraGet call and read right after it, so each call
	 * overwrites the previous frame's fields.
	 */
	private AOADeviceCameraData aoaDeviceCameraData = new AOADeviceCameraData();

    private byte[] newByte = new byte[1024 * 200];
    public LoopThread(SurfaceHolder surfaceHolder, Context context) { 
        this.surfaceHolder = surfaceHolder; 
        this.context = context;
        this.isRunning = false; 
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); 
        srceenWidth = windowManager.getDefaultDisplay().getWidth(); 
        srceenHeight = windowManager.getDefaultDisplay().getHeight(); 
        paint = new Paint();
        
    } 
    

    @Override 
    public void run() { 
        
        // The catch sits outside the while, so any exception thrown by doDraw ends the loop for
        // good. The only delay is the 10 ms sleep on frames with no data.
        try { 
            // 不断的进行UI绘制 
            while (this.isRunning) { 
                // 这个要注意一下，lockCanvas在一个线程循环中的话，要在draw后unlockCanvasAndPost 
                // 否则只会lock一次，然后就一直黑屏了。 
                synchronized (surfaceHolder) { 
                	doDraw();
                } 
            } 
        } catch (Exception e) { 
            e.printStackTrace(); 
        } 
    } 
    
    private void doDraw() { 

    	LogWD.writeMsg(this, 8, "请求画面");
        int errCode = 0;
		// USB and Wi-Fi sources fill the same data object, so everything after this point is
		// source-independent.
		if(!Constant.IS_WIFI_CAMERA){
			errCode = UStorageDeviceCommandAPI.getInstance().cameraGet(
					aoaDeviceCameraData);
		}else{
			errCode = UStorageDeviceCommandAPI.getInstance().cameraWifiGet(
					aoaDeviceCameraData);
		}
	    // Only errCode 0 leads to drawing; any other code returns at once without sleeping.
	    if( errCode == 0){
	    	if( aoaDeviceCameraData.data == null ){
	    		com.ixvovo.application.logmanage.LogWD.writeMsg(this, 2, "没有数据");
	    		SystemClock.sleep(10);
	    	}else{
	    		 // The canvas stays locked until unlockCanvasAndPost at the end of this branch.
	    		 Canvas canvas = surfaceHolder.lockCanvas(null);
		    	 com.ixvovo.application.logmanage.LogWD.writeMsg(this, 2, "aoaDeviceCameraData.data.length："+aoaDeviceCameraData.data.length);
		         int type = aoaDeviceCameraData.type;
				 // take 3 means both buttons are down, so the photo message here and the record
				 // handling below both run for the same frame. Message 5 carries the shared data
				 // object itself.
				 if(aoaDeviceCameraData.take == 1 || aoaDeviceCameraData.take == 3){
					com.ixvovo.application.logmanage.LogWD.writeMsg(this, 2, "物理拍摄按键按下");

					Message msg = Message.obtain();
					msg.what = 5;
					msg.obj = aoaDeviceCameraData;
					mHandler.sendMessage(msg);

				 }
				
				// Edge detection, for example take values 2, 2, 2, 0 across frames: message 7 is
				// sent on the first 2 only, and the flag then stays false until a 0 arrives.
				if(aoaDeviceCameraData.take == 2 || aoaDeviceCameraData.take == 3){
					com.ixvovo.application.logmanage.LogWD.writeMsg(this, 2, "物理录制按键按下");
					if(mDevViceoFirstClick){
						Message msg = Message.obtain();
						msg.what = 7;
						mHandler.sendMessage(msg);
					}
					mDevViceoFirstClick = false;
				}
				
				// On release, a second message 7 is sent only if a press was seen and recording is
				// on, so a hold-and-release pair starts and then stops recording.
				if(aoaDeviceCameraData.take == 0){
					if(! mDevViceoFirstClick && Constant.IS_RECODER_VIDEO){
						com.ixvovo.application.logmanage.LogWD.writeMsg(this, 2, "物理录制按键按下");
						Message msg = Message.obtain();
						msg.what = 7;
						mHandler.sendMessage(msg);
					}
					mDevViceoFirstClick = true;
				}
		         // Only toggles Constant.IS_RECODER_DATA; the frame bytes are not used there.
		         sendRecoderData(aoaDeviceCameraData.data);
		    	 Bitmap bitmap = byteToBitmap(aoaDeviceCameraData.data);
		    	 com.ixvovo.application.logmanage.LogWD.writeMsg(this, 2, "转化完成");
		    	 int width = bitmap.getWidth();
		    	 int height = bitmap.getHeight();
		    	 
		    	 //获取待录制的图像宽高
		    	 if(Constant.CAMERA_ROTATE_TIMES == 0 || Constant.CAMERA_ROTATE_TIMES == 2){
		    		 Constant.RECODER_VIDEO_WIDTH =  width;
		    		 Constant.RECODER_VIDEO_HEIGHT = height;
		    	 }else if(Constant.CAMERA_ROTATE_TIMES == 1 || Constant.CAMERA_ROTATE_TIMES == 3){
		    		 Constant.RECODER_VIDEO_WIDTH =  height;
		    		 Constant.RECODER_VIDEO_HEIGHT = width;
		    	 }
		    	 	
		    	 
		    	 com.ixvovo.application.logmanage.LogWD.writeMsg(this, 2, "srceenHeight"+ srceenHeight + "---width: " + width + "---height" + height);
		    	 
		    	 if(Constant.IS_ROTATE_LAND){
		    		 // Both sides are scaled by the same factor so the aspect ratio is kept. With
		    		 // a factor of 1.5, 640x480 becomes 960x720.
		    		 double tempDecimal = UtilTools.getRoundDecimal(srceenHeight, height, 4);
		    		 width = (int)(width * tempDecimal); 
		    		 height = (int)(height * tempDecimal);
		    		 com.ixvovo.application.logmanage.LogWD.writeMsg(this, 2, "width: " + width + "---height" + height);
		    	 }
		    	 
		    	 float x;
		    	 float y;
		    	 
		    	 // Zoom above 1.0 enlarges the target size and applies the pan offsets. Otherwise
		    	 // the offsets are reset to 0, so an earlier pan does not carry over when zoom
		    	 // returns to 1.
		    	 if(Constant.CAMERA_SCALING > 1.0){
		    		 width = (int)(width * Constant.CAMERA_SCALING);
		    		 height = (int)(height * Constant.CAMERA_SCALING);
		    		 x = Constant.roateX;
			    	 y =  Constant.roateY;
		    	 }else{
		    		 Constant.roateX = 0;
			    	 Constant.roateY = 0;
			    	 x = 0;
			    	 y =  0;
		    	 }
		    	// SRC mode writes transparent pixels over everything, which clears the previous
		    	// frame before the new one is drawn.
		    	canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
		    	// 竖屏  && 图片比例 < 屏幕比例
		    	double roundDecimal = UtilTools.getRoundDecimal(srceenWidth, width, 4);
		    	
		    	// Taken in landscape unless zoom exceeds the fit factor by more than 0.1. The
		    	// image spans the full width and its height is scaled by roundDecimal, then
		    	// centred vertically. With height 480, factor 2 and screen height 1920, tempHeight
		    	// is 960 and the top edge is 480.
		    	if(isLand && !(Constant.CAMERA_SCALING > (roundDecimal + 0.1))){ // 竖屏横向填充满
		    		com.ixvovo.application.logmanage.LogWD.writeMsg(this, 2, "roundDecimal: " + roundDecimal);
		    		int tempHeight = (int)(height * roundDecimal); 
		    		com.ixvovo.application.logmanage.LogWD.writeMsg(this, 2, "width: " + width + "---height" + tempHeight);
		    		canvas.drawBitmap(bitmap, null, new RectF(0, (srceenHeight - tempHeight) / 2, srceenWidth, (srceenHeight - tempHeight) / 2 + tempHeight), paint);
		    	}else if(Constant.IS_ROTATE_LAND){ 				// 横屏 （ 横向填充满，或者竖项填充满）
		    		com.ixvovo.application.logmanage.LogWD.writeMsg(this, 2, "roundDecimal: " + roundDecimal);
		    		com.ixvovo.application.logmanage.LogWD.writeMsg(this, 2, "srceenWidth: " + srceenWidth + "---srceenHeight" + srceenHeight);
		    		com.ixvovo.application.logmanage.LogWD.writeMsg(this, 2, "width: " + width + "---height" + height);
		    		// When the screen is taller than the image and zoom is near the fit factor or
		    		// at most 1.0, the target rect spans the full screen height at the image's
		    		// width, centred horizontally.
		    		if(srceenHeight > height &&
		    				(Constant.CAMERA_SCALING < (roundDecimal + 0.1) || Constant.CAMERA_SCALING <= 1.0)){ // 横向填充满
		    			canvas.drawBitmap(bitmap, null, new RectF((srceenWidth - width) / 2 + x, 0 + y, (srceenWidth + width) / 2 + x, srceenHeight + y), paint);
		    			com.ixvovo.application.logmanage.LogWD.writeMsg(this, 2, "111Constant.CAMERA_SCALING: " + Constant.CAMERA_SCALING + "---roundDecimal: "+roundDecimal);
		    		}else{ 								//竖向填充满
		    			// Otherwise the image is centred at its own size, shifted by the pan
		    			// offsets; the top edge goes negative when the image is taller than the
		    			// screen.
		    			canvas.drawBitmap(bitmap, null, new RectF((srceenWidth - width) / 2 + x, (srceenHeight - height) / 2 + y, (srceenWidth + width) / 2 + x, (height - srceenHeight) / 2 + srceenHeight + y), paint);
		    			com.ixvovo.application.logmanage.LogWD.writeMsg(this, 2, "222Constant.CAMERA_SCALING: " + Constant.CAMERA_SCALING + "---roundDecimal: "+roundDecimal);
		    		}
		    	}else if((srceenWidth > width && Constant.CAMERA_SCALING < (roundDecimal + 0.1)) ||
		    			(srceenWidth < width && Constant.CAMERA_SCALING <= 1.0) ){ // 竖项填充满
		    		// The image fills the width shifted by x, and its height is scaled by
		    		// roundDecimal and centred vertically around y.
		    		com.ixvovo.application.logmanage.LogWD.writeMsg(this, 2, "roundDecimal: " + roundDecimal);
		    		int tempHeight = (int)(height * roundDecimal);
		    		com.ixvovo.application.logmanage.LogWD.writeMsg(this, 2, "srceenWidth: " + srceenWidth + "---srceenHeight" + srceenHeight);
		    		com.ixvovo.application.logmanage.LogWD.writeMsg(this, 2, "width: " + width + "---height" + tempHeight);
		    		com.ixvovo.application.logmanage.LogWD.writeMsg(this, 2, "v: " + ((srceenHeight - tempHeight) / 2 + y) + "---v1" + ((srceenHeight + tempHeight) / 2 + y) + "---y" + y);
		    		canvas.drawBitmap(bitmap, null, new RectF(0 + x, (srceenHeight - tempHeight) / 2 + y, srceenWidth + x, (srceenHeight + tempHeight) / 2 + y), paint);
		    	}else{
		    		// Fallback: draws at the computed size, centred and shifted by the pan
		    		// offsets.
		    		canvas.drawBitmap(bitmap, null, new RectF((srceenWidth - width) / 2 + x, (srceenHeight - height) / 2 + y, (srceenWidth + width) / 2 + x, (srceenHeight + height) / 2 + y), paint);
		    	}

		         
		    	surfaceHolder.unlockCanvasAndPost(canvas); // 结束锁定画图 
	    	}
	    }
    } 
    
    /**
     * While recording, flips Constant.IS_RECODER_DATA between 0 and 1 on each call, so consecutive
     * frames alternate its value.
     */
    private void sendRecoderData(byte[] buffer){
    	if(Constant.IS_RECODER_VIDEO){
    		if(Constant.IS_RECODER_DATA == 0){
    			Constant.IS_RECODER_DATA = 1;
    		}else{
    			Constant.IS_RECODER_DATA = 0;
    		}
    	}
    }
    
    /**
     * Decodes at full resolution (inSampleSize 1). Returns null when the bytes cannot be decoded,
     * since decodeStream yields null and rotateBitmap passes null through.
     */
    public Bitmap byteToBitmap(byte[] data) {
    	           
        BitmapFactory.Options options = new BitmapFactory.Options();  
        options.inSampleSize =1;  
        InputStream input = new ByteArrayInputStream(data);  
        SoftReference<Bitmap> softRef = new SoftReference<Bitmap>(BitmapFactory.decodeStream(input,null,options));  
        // The SoftReference is read right away, and the local variable holds a strong reference
        // from then on.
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
    
    /**
     * Rotates by the given degrees about the origin; createBitmap recomputes bounds, so a
     * 90-degree turn of 640x480 gives 480x640.
     */
    private Bitmap rotateBitmap(Bitmap bitmap, float rotate){  
       
        if(bitmap == null)  
            return null;  
       
        int w = bitmap.getWidth();  
        int h = bitmap.getHeight();  
       
        Matrix mtx = new Matrix();
        mtx.setRotate(rotate);  
        
        Bitmap newbmp = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, false);  
       
        // createBitmap can return the source itself when no transform is needed, and recycling it
        // would then free the returned image; so the source is recycled only when a new bitmap was
        // made.
        if(newbmp.equals(bitmap)){  
            return newbmp;  
        }  
        bitmap.recycle();  
       
        return newbmp;  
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


	public boolean isLand() {
		return isLand;
	}


	public void setLand(boolean isLand) {
		this.isLand = isLand;
	}


	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;		
	} 
	
	
}
