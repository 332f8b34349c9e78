/*
 * Reads the EXIF orientation tag of an image file and applies the matching rotation or mirror to
 * an already decoded bitmap through a Matrix, giving back either a new bitmap or the input
 * unchanged.
 */
package com.ixvovo.application.pdfmake.thumbnails;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.ixvovo.application.logmanage.LogWD;

import java.io.IOException;

public class LoadingLargeBitmap {

    /**
     * Turns a decoded picture upright as its file's EXIF orientation says. With isRecycle the
     * given bitmap is recycled when a new one replaces it. A null bitmap gives null.
     */
    public static Bitmap handleImageOrientation(Bitmap bitmap, String path, boolean isRecycle) {
        if (bitmap == null) {
            return null;
        }
        // The orientation is read from the file at path, not from the bitmap, so path must name
        // the file the bitmap was decoded from.
        int orientation;
        try {
            // A file without the tag reads as ORIENTATION_NORMAL, which reaches the default branch
            // and returns the input.
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            // When the EXIF data cannot be read, the input comes back unchanged and is not
            // recycled, even with isRecycle.
            LogWD.writeMsg(e);
            return bitmap;
        }
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                // postScale mirrors after the 90° turn, so transpose means rotate and then flip
                // horizontally.
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(270);
                break;
            // NORMAL and undefined values return the same object, so callers must not recycle both
            // the input and the result.
            default:
                return bitmap;
        }
        // With a 90° or 270° turn the sides swap; for example a 400x300 bitmap comes back 300x400.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The identity check keeps the input alive if createBitmap hands back the source itself.
        if (isRecycle && rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
