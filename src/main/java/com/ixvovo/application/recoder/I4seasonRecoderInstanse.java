package com.ixvovo.application.recoder;

import android.graphics.Bitmap;

import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.logmanage.LogWD;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The app's video recorder: the camera programmes start a recording into the Video_&lt;time&gt;.mp4
 * file they name, hand it their latest frame on a timer, and stop it; the result comes back to the
 * delegate given at start. One recording runs at a time.
 */
public class I4seasonRecoderInstanse {
    private static Lock mLock = new ReentrantLock();
    private static I4seasonRecoderInstanse instance;

    private int mFrameRate = 15;
    private RecoderVideoRunable mRecoderRunable;
    private long mStartTime;

    private I4seasonRecoderInstanse() {
    }

    public static I4seasonRecoderInstanse getInstance() {
        if (instance == null) {
            mLock.lock();
            try {
                if (instance == null) {
                    instance = new I4seasonRecoderInstanse();
                }
            } finally {
                mLock.unlock();
            }
        }
        return instance;
    }

    /**
     * Frames per second of the next recording; it matches the period of the caller's frame timer.
     */
    public void setFrameRate(int frameRate) {
        mFrameRate = frameRate;
    }

    /**
     * Starts recording into savePath. The video takes the given size; frames of another size are
     * scaled to it.
     *
     * @param isGyroscope   the frames come from a gyroscope camera and keep their shape in the video
     * @param isRecodeAudio every caller passes false: the video has no sound track
     * @param delegate      hears the result when the recording ends
     */
    public synchronized void startRecoder(int width, int height, boolean isGyroscope, boolean isRecodeAudio,
                                          String savePath, RecoderVideoRunable.RecoderDelegate delegate) {
        if (mRecoderRunable != null) {
            mRecoderRunable.stop();
        }
        LogWD.writeMsg(this, 16, "startRecoder " + width + "x" + height + " fps: " + mFrameRate + " path: " + savePath);
        Constant.RECODER_VIDEO_PATH = savePath;
        mRecoderRunable = new RecoderVideoRunable(width, height, mFrameRate, isGyroscope, savePath, delegate);
        mStartTime = System.currentTimeMillis();
        new Thread(mRecoderRunable, "RecoderVideo").start();
    }

    /**
     * Adds a frame to the running recording; without one it does nothing.
     */
    public void addRecoderFrame(Bitmap bitmap) {
        RecoderVideoRunable recoderRunable = mRecoderRunable;
        if (recoderRunable != null && bitmap != null) {
            recoderRunable.addFrame(bitmap);
        }
    }

    /**
     * Ends the running recording; the file is finished on the recording thread, which then tells
     * the delegate.
     */
    public synchronized void stopRecoder() {
        if (mRecoderRunable != null) {
            LogWD.writeMsg(this, 16, "stopRecoder");
            mRecoderRunable.stop();
            mRecoderRunable = null;
        }
    }

    /**
     * Seconds since the running recording started, 0 when none runs.
     */
    public int getDuration() {
        if (mRecoderRunable == null) {
            return 0;
        }
        return (int) ((System.currentTimeMillis() - mStartTime) / 1000);
    }
}
