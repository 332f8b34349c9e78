/*
 * Runs a drawing thread that keeps fetching camera frames from UStorageDeviceCommandAPI, using the
 * Wi-Fi call when Constant.IS_WIFI_CAMERA is set and the other call otherwise. Each frame is
 * decoded at half size and drawn at the top-left of the surface while the thread holds the
 * surfaceHolder lock. A frame whose take flag is 1 is also posted to the handler set through
 * setmHandler. Call setRunning(true) before start(), because the loop checks isRunning first and
 * the constructor sets it to false.
 */
package com.ixvovo.application.homepage.handler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.renvenix.UStorageDeviceCommandAPI;
import com.ixvovo.application.logmanage.LogWD;
import com.jni.AOADeviceHandle.AOADeviceCameraData;
import com.ixvovo.application.i4seasonUtil.Constant;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

/**
 * 业务处理类，循环取数据
 */
public class LoopThreadSmall extends Thread {

    /**
     * The same instance is passed to every fetch call and is sent as the message object when take
     * is 1.
     */
    private AOADeviceCameraData aoaDeviceCameraData = new AOADeviceCameraData();
    private SurfaceHolder surfaceHolder;
    private Context context;
    private boolean isRunning;
    private int srceenWidth;
    private int srceenHeight;
    private Paint paint;
    private Handler mHandler;

    private boolean isLand;

    private byte[] newByte = new byte[204800];

    public LoopThreadSmall(SurfaceHolder surfaceHolder, Context context) {
        this.surfaceHolder = surfaceHolder;
        this.context = context;
        isRunning = false;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        srceenWidth = wm.getDefaultDisplay().getWidth();
        srceenHeight = wm.getDefaultDisplay().getHeight();
        paint = new Paint();
    }

    public void run() {
        try {
            // The flag is checked once per frame, so setRunning(false) stops the loop only after
            // the current doDraw returns. Any exception ends the thread through the catch below.
            while (isRunning) {
                // Locking the holder keeps each frame's lock, draw and post from overlapping with
                // other code that synchronizes on the same holder.
                synchronized (surfaceHolder) {
                    // 开始绘制
                    doDraw();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取数据解码后绘制出来
     */
    private void doDraw() {
        Canvas canvas = null;
        LogWD.writeMsg(this, 8, "请求画面");

        // 返回结果类型参数
        int result = 0;

        if (!Constant.IS_WIFI_CAMERA) {
            result = UStorageDeviceCommandAPI.getInstance().cameraGet(aoaDeviceCameraData);
        } else {
            result = UStorageDeviceCommandAPI.getInstance().cameraWifiGet(aoaDeviceCameraData);
        }
        // When the fetch returns non-zero, nothing is drawn and there is no sleep, so the loop
        // retries at once.
        if (result == 0) {
            // The 10 ms sleep keeps the loop from spinning while the device has no frame ready.
            if (null == aoaDeviceCameraData.data) {
                com.ixvovo.application.logmanage.LogWD.writeMsg(this, Log.VERBOSE, "没有数据");
                SystemClock.sleep(10);
                return;
            }

            // Passing null locks the whole surface. The canvas must be released by
            // unlockCanvasAndPost below before the next frame can lock it.
            canvas = surfaceHolder.lockCanvas(null);
            com.ixvovo.application.logmanage.LogWD.writeMsg(this, Log.VERBOSE, "aoaDeviceCameraData.data.length：" + aoaDeviceCameraData.data.length);
            int type = aoaDeviceCameraData.type;

            /**
             * 拍照
             */
            if (aoaDeviceCameraData.take == 1) {
                com.ixvovo.application.logmanage.LogWD.writeMsg(this, Log.VERBOSE, "物理拍摄按键按下");
                // This needs setmHandler to have been called before a frame with take set to 1
                // arrives.
                Message msg = Message.obtain();
                msg.what = 5;
                msg.obj = aoaDeviceCameraData;
                mHandler.sendMessage(msg);
            }

            /**
             * 录像
             */
            sendRecoderData(aoaDeviceCameraData.data);

            Bitmap bmp = byteToBitmap(aoaDeviceCameraData.data);

            com.ixvovo.application.logmanage.LogWD.writeMsg(this, Log.VERBOSE, "转化完成");

            com.ixvovo.application.logmanage.LogWD.writeMsg(this, Log.VERBOSE, "width: " + bmp.getWidth() + "---height" + bmp.getHeight());

            // Filling with transparent in SRC mode replaces every pixel, which clears the previous
            // frame where the new bitmap does not cover it.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
            canvas.drawBitmap(bmp, 0, 0, paint);
            surfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * While IS_RECODER_VIDEO is true, IS_RECODER_DATA flips on every frame, so three frames
     * starting from 0 give 1, 0, 1.
     */
    private void sendRecoderData(byte[] src) {
        if (Constant.IS_RECODER_VIDEO) {
            if (Constant.IS_RECODER_DATA == 0) {
                Constant.IS_RECODER_DATA = 1;
            } else {
                Constant.IS_RECODER_DATA = 0;
            }
        }
    }

    /**
     * An inSampleSize of 2 halves each dimension, so a 1280x720 image decodes to 640x360.
     * BitmapFactory returns null when the bytes cannot be decoded.
     */
    public Bitmap byteToBitmap(byte[] imgByte) {
        InputStream input = null;
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        input = new ByteArrayInputStream(imgByte);
        SoftReference<Bitmap> softRef = new SoftReference<Bitmap>(BitmapFactory.decodeStream(input, null, options));
        bitmap = (Bitmap) softRef.get();

        try {
            if (input != null) {
                input.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public boolean isRunning() {
        return isRunning;
    }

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
