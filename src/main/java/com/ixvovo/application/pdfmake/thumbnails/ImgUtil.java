package com.ixvovo.application.pdfmake.thumbnails;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.logmanage.LogWD;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers for frames, saved photos and PDF thumbnails. None of them recycles the bitmap
 * it is given, since callers keep showing it.
 */
public class ImgUtil {

    /**
     * Decodes a JPEG frame; null when the bytes are no picture.
     */
    public static Bitmap byteToBitmap(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * The bitmap scaled to exactly width x height.
     */
    public static Bitmap zoomBitmapNoRecyled(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * The bitmap turned by the live view's rotation (Constant.CAMERA_ROTATE degrees), so a saved
     * photo looks as shown.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap) {
        if (bitmap == null || Constant.CAMERA_ROTATE == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(Constant.CAMERA_ROTATE);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Digital zoom: the centre part of the frame, ratio of its width and height (1.0 = whole).
     */
    public static Bitmap cuttingZoom(Bitmap bitmap, float ratio) {
        if (ratio >= 1.0f) {
            return bitmap;
        }
        int width = Math.max(1, (int) (bitmap.getWidth() * ratio));
        int height = Math.max(1, (int) (bitmap.getHeight() * ratio));
        int x = (bitmap.getWidth() - width) / 2;
        int y = (bitmap.getHeight() - height) / 2;
        return Bitmap.createBitmap(bitmap, x, y, width, height);
    }

    /**
     * The picture fitted, with its proportions kept, into a white width x height picture.
     */
    public static Bitmap onDrawBitmap(Bitmap bitmap, int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int drawWidth = Math.round(bitmap.getWidth() * scale);
        int drawHeight = Math.round(bitmap.getHeight() * scale);
        int left = (width - drawWidth) / 2;
        int top = (height - drawHeight) / 2;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bitmap, null, new Rect(left, top, left + drawWidth, top + drawHeight), paint);
        return result;
    }

    /**
     * Writes a thumbnail as PNG, creating its folder; true on success.
     */
    public static boolean saveThumbImageFile(String path, Bitmap bitmap) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            boolean result = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return result;
        } catch (IOException e) {
            LogWD.writeMsg(e);
            return false;
        }
    }
}
