package com.ixvovo.standin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;

/**
 * Picture source of the stand-in cameras (USB UVC and Lexin WiFi stand-ins): there is no sensor, so
 * each frame is either the picture file named by the system property "camera.frame.file" (scaled
 * to the frame size) or, without that property, a generated test picture (colour bars with a band
 * that moves a little on every frame). It also holds the stand-in cameras' hardware key: a run
 * "presses" a key by setting the system property "camera.key" to the key code, and the camera that
 * reports keys takes it once.
 */
public final class StandInFrames {
    public static final String PROP_FRAME_FILE = "camera.frame.file";
    public static final String PROP_KEY = "camera.key";

    private static final int[] BAR_COLOURS = {
            0xFFFFFFFF, 0xFFFFFF00, 0xFF00FFFF, 0xFF00FF00,
            0xFFFF00FF, 0xFFFF0000, 0xFF0000FF, 0xFF202020};

    private final int mWidth;
    private final int mHeight;
    private int mFrameCount;
    private Bitmap mFilePicture;
    private byte[] mFileJpeg;

    public StandInFrames(int width, int height) {
        mWidth = width;
        mHeight = height;
        String path = System.getProperty(PROP_FRAME_FILE);
        if (!TextUtils.isEmpty(path)) {
            Bitmap picture = BitmapFactory.decodeFile(path);
            if (picture != null) {
                mFilePicture = Bitmap.createScaledBitmap(picture, width, height, true);
            }
        }
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * The next frame as a new bitmap the caller may keep.
     */
    public Bitmap nextBitmap() {
        mFrameCount++;
        if (mFilePicture != null) {
            return mFilePicture.copy(Bitmap.Config.ARGB_8888, false);
        }
        int[] pixels = new int[mWidth * mHeight];
        int barWidth = Math.max(1, mWidth / BAR_COLOURS.length);
        int bandHeight = Math.max(1, mHeight / 12);
        int bandTop = (mFrameCount * 4) % mHeight;
        for (int y = 0; y < mHeight; y++) {
            boolean inBand = y >= bandTop && y < bandTop + bandHeight;
            int row = y * mWidth;
            for (int x = 0; x < mWidth; x++) {
                int colour = BAR_COLOURS[Math.min(BAR_COLOURS.length - 1, x / barWidth)];
                pixels[row + x] = inBand ? (colour ^ 0x00FFFFFF) : colour;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, mWidth, 0, 0, mWidth, mHeight);
        return bitmap;
    }

    /**
     * The next frame as JPEG bytes (what a UVC camera sends in MJPEG mode).
     */
    public byte[] nextJpeg() {
        if (mFilePicture != null) {
            mFrameCount++;
            if (mFileJpeg == null) {
                mFileJpeg = toJpeg(mFilePicture);
            }
            return mFileJpeg;
        }
        Bitmap bitmap = nextBitmap();
        byte[] jpeg = toJpeg(bitmap);
        bitmap.recycle();
        return jpeg;
    }

    private static byte[] toJpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }

    /**
     * Sleeps out the rest of one frame interval begun at start (System.currentTimeMillis()); false when the
     * stream thread was interrupted and has to end.
     */
    public static boolean waitForNextFrame(long start, long intervalMs) {
        long wait = intervalMs - (System.currentTimeMillis() - start);
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Ends a stand-in camera's frame thread: interrupts it and, unless it is the calling thread, waits up to a
     * second for it to end.
     */
    public static void stopFrameThread(Thread thread) {
        thread.interrupt();
        if (thread != Thread.currentThread()) {
            try {
                thread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Takes the key the run pressed (system property "camera.key"), or 0 when no key is pressed.
     */
    public static synchronized int takeKey() {
        String key = System.getProperty(PROP_KEY);
        if (TextUtils.isEmpty(key)) {
            return 0;
        }
        System.clearProperty(PROP_KEY);
        try {
            return Integer.parseInt(key.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
