package com.jiangdg.usbcamera.utils;

import android.util.Log;

import com.serenegiant.usb.encoder.MjpegAviWriter;

import java.io.IOException;

/**
 * Stand-in for the USB camera helper library's file utilities: holds the recording file the
 * camera helper writes frames to (a Motion-JPEG AVI). releaseFile() finishes and closes it.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";
    private static MjpegAviWriter sWriter;

    /**
     * Starts a new recording file (any open one is finished first).
     *
     * @return false when the file cannot be created
     */
    public static synchronized boolean createfile(String path, int width, int height) {
        releaseFile();
        try {
            sWriter = new MjpegAviWriter(path, width, height);
            return true;
        } catch (IOException e) {
            Log.w(TAG, "createfile " + path, e);
            return false;
        }
    }

    public static synchronized void putFileStream(byte[] jpeg) {
        if (sWriter == null) {
            return;
        }
        try {
            sWriter.addFrame(jpeg);
        } catch (IOException e) {
            Log.w(TAG, "putFileStream", e);
        }
    }

    /**
     * Finishes and closes the recording file.
     *
     * @return the path of the closed file, or null when none was open
     */
    public static synchronized String releaseFile() {
        if (sWriter == null) {
            return null;
        }
        MjpegAviWriter writer = sWriter;
        sWriter = null;
        try {
            writer.close();
        } catch (IOException e) {
            Log.w(TAG, "releaseFile", e);
        }
        return writer.getPath();
    }
}
