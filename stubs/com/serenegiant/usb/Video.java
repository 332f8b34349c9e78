package com.serenegiant.usb;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Log;

import com.serenegiant.usb.encoder.MjpegAviWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Stand-in for the UVC camera SDK's frame recorder: records the frames it is handed into a
 * Motion-JPEG AVI file at exactly the given path. A frame may be JPEG bytes (kept as they are) or
 * an NV21 picture of the recording size (encoded to JPEG).
 */
public class Video {
    private static final String TAG = "Video";
    private static Video sInstance;

    private MjpegAviWriter mWriter;
    private int mWidth;
    private int mHeight;

    public static synchronized Video getInstance() {
        if (sInstance == null) {
            sInstance = new Video();
        }
        return sInstance;
    }

    public synchronized void handleStartRecording(String path, int width, int height) {
        handleStopRecording();
        mWidth = width;
        mHeight = height;
        try {
            mWriter = new MjpegAviWriter(path, width, height);
        } catch (IOException e) {
            Log.w(TAG, "handleStartRecording " + path, e);
            mWriter = null;
        }
    }

    public synchronized void setRawYuv(byte[] frame) {
        if (mWriter == null || frame == null || frame.length < 2) {
            return;
        }
        byte[] jpeg = frame;
        boolean isJpeg = (frame[0] & 0xFF) == 0xFF && (frame[1] & 0xFF) == 0xD8;
        if (!isJpeg) {
            if (mWidth <= 0 || mHeight <= 0 || frame.length < mWidth * mHeight * 3 / 2) {
                return;
            }
            YuvImage image = new YuvImage(frame, ImageFormat.NV21, mWidth, mHeight, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            image.compressToJpeg(new Rect(0, 0, mWidth, mHeight), 85, out);
            jpeg = out.toByteArray();
        }
        try {
            mWriter.addFrame(jpeg);
        } catch (IOException e) {
            Log.w(TAG, "setRawYuv", e);
        }
    }

    public synchronized void handleStopRecording() {
        if (mWriter == null) {
            return;
        }
        try {
            mWriter.close();
        } catch (IOException e) {
            Log.w(TAG, "handleStopRecording", e);
        }
        mWriter = null;
    }
}
