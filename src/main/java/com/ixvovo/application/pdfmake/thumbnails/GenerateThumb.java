/*
 * Builds small JPEG thumbnails of image files and writes them to the PDF thumbnail directory. Each
 * generateThumb2Path variant decodes the image at a sample size picked by fitSizeImg, fixes its
 * orientation, redraws it to a fixed size (350x250 or 750x87), and round-trips it through JPEG at
 * quality 20. It then saves the result under a name built from a hash of the source path. If no
 * bitmap comes out, the file is missing, or the save reports failure, the caller gets the source
 * path back instead.
 */
package com.ixvovo.application.pdfmake.thumbnails;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.logmanage.LogWD;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class GenerateThumb {


    /**
     * Returns the path of the saved 350x250 thumbnail for the image at generateThumbFilePath, or
     * the input path unchanged when any step fails.
     */
    public static String generateThumb2Path(String generateThumbFilePath) {
        Bitmap  bitmap = handlePictureThumb(generateThumbFilePath);
        if (bitmap == null) {
            return generateThumbFilePath;
        }
        File f = new File(generateThumbFilePath);
        if (f.exists()) {
            // The name comes from the source file's path plus the photo suffix, so the same source
            // always maps to the same thumbnail file name.
            String  thumbImageFileName = UtilTools.cachePathMD5ValueForKey(f.getPath()) + Constant.SAVE_PHOTO_SUFFIX;
            String thumbImagePath = AppPathInfo.getSavePdfThumbPath() + File.separator + thumbImageFileName;
            if (ImgUtil.saveThumbImageFile(thumbImagePath, bitmap)) {
                return thumbImagePath;
            }
        }
        return generateThumbFilePath;
    }

    /**
     * Same flow as generateThumb2Path, but with the 750x87 bitmap from handlePictureThumb2; both
     * variants use the same directory and naming, so for one source they produce the same file
     * name.
     */
    public static String generateThumb2Path2(String generateThumbFilePath) {
        Bitmap  bitmap = handlePictureThumb2(generateThumbFilePath);
        if (bitmap == null) {
            return generateThumbFilePath;
        }
        File f = new File(generateThumbFilePath);
        if (f.exists()) {
            String  thumbImageFileName = UtilTools.cachePathMD5ValueForKey(f.getPath()) + Constant.SAVE_PHOTO_SUFFIX;
            String thumbImagePath = AppPathInfo.getSavePdfThumbPath() + File.separator + thumbImageFileName;
            if (ImgUtil.saveThumbImageFile(thumbImagePath, bitmap)) {
                return thumbImagePath;
            }
        }
        return generateThumbFilePath;
    }


    /**
     * Decode, orient, resize to 350x250, then pass the bitmap through a quality-20 JPEG encode and
     * decode. If an OutOfMemoryError occurs, it is logged and whatever bitmap was last assigned is
     * returned, which may be null or an earlier stage.
     */
    public static Bitmap handlePictureThumb(String path) {
        Bitmap bitmap = null;
        try {
            bitmap = fitSizeImg(path);
            bitmap = LoadingLargeBitmap.handleImageOrientation(bitmap, path, true);
            if(bitmap!=null) {
                bitmap = ImgUtil.onDrawBitmap(bitmap, 350, 250);
                int size_b = bitmap.getByteCount();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Quality 20 gives a small buffer at the cost of heavy detail loss; decoding those
                // bytes back yields a bitmap holding only what that JPEG kept.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 20, baos);
                byte[] data = baos.toByteArray();
                int size_under = baos.toByteArray().length;
                bitmap = BitmapFactory.decodeByteArray(data, 0, size_under);
            }
        } catch (OutOfMemoryError e) {
            LogWD.writeMsg(e);
        }
        return bitmap;
    }

    /**
     * Same pipeline as handlePictureThumb, with a 750x87 target instead of 350x250.
     */
    public static Bitmap handlePictureThumb2(String path) {
        Bitmap bitmap = null;
        try {
            bitmap = fitSizeImg(path);
            bitmap = LoadingLargeBitmap.handleImageOrientation(bitmap, path, true);
            if(bitmap!=null) {
                bitmap = ImgUtil.onDrawBitmap(bitmap, 750, 87);
                int size_b = bitmap.getByteCount();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 20, baos);
                byte[] data = baos.toByteArray();
                int size_under = baos.toByteArray().length;
                bitmap = BitmapFactory.decodeByteArray(data, 0, size_under);
            }
        } catch (OutOfMemoryError e) {
            LogWD.writeMsg(e);
        }
        return bitmap;
    }


    /**
     * Picks the decode sample size from the file's byte length rather than its pixel size: under
     * 50 KB decodes at 1, under 800 KB at 2, under 1 MB at 4, anything larger at 6. For example, a
     * 500 KB file passes the 300 KB test, lands in the under-800 KB branch and decodes with
     * inSampleSize 2, roughly halving width and height. A null or empty path, a failed decode or
     * an OutOfMemoryError gives null.
     */
    public static Bitmap fitSizeImg(String path) {
        Bitmap bitmap = null;
        try {
            if (path != null && path.length() >= 1) {
                //Get Bitmap resource
                File f = new File(path);
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // File.length() is 0 for a missing file, which lands here and leaves decodeFile to
                // return null.
                if (f.length() < 20 * 1024) { //image<20K
                    opts.inSampleSize = 1;
                }else if (f.length() < 50 * 1024) { //image<50K
                    opts.inSampleSize = 1;
                }else if (f.length() < 300 * 1024) {    //image<300K
                    opts.inSampleSize = 2;
                } else if (f.length() < 800*1024) { //image:300K-800K
                    opts.inSampleSize = 2;
                } else if (f.length() < 1*1024 * 1024) {    //image<1M
                    opts.inSampleSize = 4;
                } else {
                    opts.inSampleSize = 6;
                }
                bitmap = BitmapFactory.decodeFile(f.getPath(), opts);
            }
        } catch (OutOfMemoryError e) {
            LogWD.writeMsg(e);
        }
        return bitmap;
    }
}
