/*
 * Static helpers that turn a file extension into a type code and a type code into a drawable id,
 * and that decode a raw resource into a Bitmap. The type code from getFileTypeMarked is stored on
 * each FileNode and drives the photo and video split in InitCameraDataInstance.
 */
package com.ixvovo.application.filenodehandler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixvovo.application.logmanage.LogWD;
import com.ypcc.otgcamera.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class AdapterType
{
    // Maps a file extension to 1 (photo), 2 (video) or 0 (other)
    public static int getFileTypeMarked(String fileType)
    {
        if (fileType == null)
        {
            return 0;
        }else {
            // Uppercasing is needed because Power7AudioSupportFormat matches the image extensions
            // case-sensitively in uppercase.
            fileType = fileType.toUpperCase(Locale.getDefault());
            AudioSupportInterface audioSupport = new Power7AudioSupportFormat();
            // The starting value 0 is what comes back when no extension matches.
            return audioSupport.getSupportFormatMarked(0, fileType);
        }
    }

    public static int getPicID(int fileTypeMarked)
    {
        switch (fileTypeMarked)
        {
        case 1:
            return R.drawable.ic_camera_photo_default;
        case 2:
            return R.drawable.ic_camera_video_default;
        }

        // Any code other than 1 or 2 gives 0, meaning no icon.
        return 0;
    }

    public static Bitmap getShowBitmap(Context context, int id)
    {
        if (context == null) {
            return null;
        }

        try
        {
            InputStream is = context.getResources().openRawResource(id);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            // A sample size of 1 decodes at full resolution, with no downscaling.
            options.inSampleSize = 1;
            Bitmap result = BitmapFactory.decodeStream(is, null, options);
            is.close();

            return result;
        } catch (IOException e) {
            // On an IOException this method logs it and returns null, the same result as a null
            // context.
            LogWD.writeMsg(e);
        }

        return null;
    }
}
