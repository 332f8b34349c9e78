package com.serenegiant.usb;

import android.text.TextUtils;
import android.util.Log;

import com.ixvovo.standin.StandInFrames;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the UVC camera SDK: one USB video camera opened on a UsbControlBlock. There is no
 * sensor: it sends MJPEG frames made by StandInFrames (the picture file named by the system
 * property "camera.frame.file", or a generated test picture) at the chosen preview size. Its flash
 * holds no licence record (it reads back erased, all 0xFF).
 */
public class UVCCamera {
    private static final String TAG = "UVCCamera";
    private static final int LICENSE_RECORD_LENGTH = 99;
    private static final int[][] SUPPORTED_SIZES = {{640, 480}, {1280, 720}, {1920, 1080}};
    public static final int DEFAULT_PREVIEW_WIDTH = 640;
    public static final int DEFAULT_PREVIEW_HEIGHT = 480;

    /** Writes the SDK log (logcat and mLogPath/uvccamera.log) when true. */
    public static boolean LOG_IS_OPEN = false;
    /** Folder of the SDK log file. */
    public static String mLogPath;
    /** Set after the camera went away: the next open starts again from the default settings. */
    public static boolean mIsReset = false;
    /** Index of the chosen preview size in the app's resolution list. */
    public static int mIndex = 0;

    public interface LicenseDelegateListener {
        /** The licence record read from the camera's flash. */
        void acceptLicenseFinish(byte[] licenseBuf);

        /** A camera key: 1 photo, 2 zoom, 3 video. */
        void deviceTakePhotoClick(int state);
    }

    private USBMonitor.UsbControlBlock mCtrlBlock;
    private int mPreviewWidth = DEFAULT_PREVIEW_WIDTH;
    private int mPreviewHeight = DEFAULT_PREVIEW_HEIGHT;
    private boolean mPreviewing;
    private StandInFrames mFrames;

    /**
     * Opens the camera on the opened USB device.
     *
     * @return false when the device is already closed
     */
    public synchronized boolean open(USBMonitor.UsbControlBlock ctrlBlock) {
        if (ctrlBlock == null || ctrlBlock.isClosed()) {
            log("open: device not open");
            return false;
        }
        if (mIsReset) {
            mPreviewWidth = DEFAULT_PREVIEW_WIDTH;
            mPreviewHeight = DEFAULT_PREVIEW_HEIGHT;
        }
        mCtrlBlock = ctrlBlock;
        log("open: " + ctrlBlock.getDevice());
        return true;
    }

    public synchronized boolean isOpened() {
        return mCtrlBlock != null && !mCtrlBlock.isClosed();
    }

    public USBMonitor.UsbControlBlock getCtrlBlock() {
        return mCtrlBlock;
    }

    public List<Size> getSupportedSizeList() {
        List<Size> sizes = new ArrayList<>();
        for (int[] size : SUPPORTED_SIZES) {
            sizes.add(new Size(size[0], size[1]));
        }
        return sizes;
    }

    /**
     * @throws IllegalArgumentException when the camera has no such size
     */
    public synchronized void setPreviewSize(int width, int height) {
        boolean supported = false;
        for (int[] size : SUPPORTED_SIZES) {
            if (size[0] == width && size[1] == height) {
                supported = true;
                break;
            }
        }
        if (!supported) {
            throw new IllegalArgumentException("unsupported preview size " + width + "x" + height);
        }
        mPreviewWidth = width;
        mPreviewHeight = height;
        mFrames = null;
        log("setPreviewSize: " + width + "x" + height);
    }

    public synchronized int getPreviewWidth() {
        return mPreviewWidth;
    }

    public synchronized int getPreviewHeight() {
        return mPreviewHeight;
    }

    public synchronized void startPreview() {
        if (isOpened()) {
            mPreviewing = true;
            log("startPreview " + mPreviewWidth + "x" + mPreviewHeight);
        }
    }

    public synchronized void stopPreview() {
        mPreviewing = false;
        log("stopPreview");
    }

    /**
     * The next MJPEG frame, or null when the camera is not previewing.
     */
    public byte[] grabFrame() {
        StandInFrames frames;
        synchronized (this) {
            if (!mPreviewing || !isOpened()) {
                return null;
            }
            if (mFrames == null) {
                mFrames = new StandInFrames(mPreviewWidth, mPreviewHeight);
            }
            frames = mFrames;
        }
        return frames.nextJpeg();
    }

    /**
     * The licence record area of the camera's flash.
     */
    public byte[] readLicenseRecord() {
        byte[] record = new byte[LICENSE_RECORD_LENGTH];
        Arrays.fill(record, (byte) 0xFF);
        return record;
    }

    public synchronized void close() {
        mPreviewing = false;
        mFrames = null;
        if (mCtrlBlock != null) {
            log("close: " + mCtrlBlock.getDevice());
            mCtrlBlock.close();
            mCtrlBlock = null;
        }
    }

    static void log(String msg) {
        if (!LOG_IS_OPEN) {
            return;
        }
        Log.d(TAG, msg);
        if (TextUtils.isEmpty(mLogPath)) {
            return;
        }
        File dir = new File(mLogPath);
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(new File(dir, "uvccamera.log"), true)) {
            writer.write(time + " " + msg + "\n");
        } catch (IOException e) {
            Log.w(TAG, "log write failed", e);
        }
    }
}
