package com.ixvovo.application.homepage.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ixvovo.application.homepage.handler.LoopThread;
import com.ixvovo.application.logmanage.LogWD;

/**
 * Live preview surface of the microscope page. While the surface exists a LoopThread pulls the
 * camera frames and draws them on it; the thread posts the device key presses (what 5 photo,
 * what 7 record) to the page's handler. Zoom, pan and rotation come from the Constant values the
 * page sets from its touch handling.
 */
public class MicroscopeSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private Context mContext;
    private LoopThread mLoopThread;
    private Handler mHandler;
    private boolean isLand;

    public MicroscopeSurfaceView(Context context) {
        this(context, null);
    }

    public MicroscopeSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MicroscopeSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogWD.writeMsg(this, 2, "surfaceCreated");
        mLoopThread = new LoopThread(holder, mContext);
        mLoopThread.setLand(isLand);
        mLoopThread.setmHandler(mHandler);
        mLoopThread.setRunning(true);
        mLoopThread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogWD.writeMsg(this, 2, "surfaceChanged width: " + width + " height: " + height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogWD.writeMsg(this, 2, "surfaceDestroyed");
        if (mLoopThread != null) {
            mLoopThread.setRunning(false);
            // The thread must leave lockCanvas/unlockCanvasAndPost before the surface goes away.
            try {
                mLoopThread.join(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mLoopThread = null;
        }
    }

    public void setLand(boolean isLand) {
        this.isLand = isLand;
        if (mLoopThread != null) {
            mLoopThread.setLand(isLand);
        }
    }

    public void setmHandler(Handler handler) {
        this.mHandler = handler;
        if (mLoopThread != null) {
            mLoopThread.setmHandler(handler);
        }
    }
}
