package com.ixvovo.application.i4seasonUtil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.ixvovo.application.bean.FileNode;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.logmanage.LogWD;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Saving pictures and handing files to other apps.
 */
public class FileUtil {

    /**
     * Writes a bitmap into the given file, as PNG for a ".png" name and JPEG otherwise.
     */
    public static boolean bytesToImageBitmap(Bitmap bitmap, String path) {
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(path)) {
            boolean result = bitmap.compress(format, 100, out);
            out.flush();
            return result;
        } catch (IOException e) {
            LogWD.writeMsg(e);
            return false;
        }
    }

    /**
     * Writes picture bytes (already encoded) into the given file.
     */
    public static boolean bytesToImageFile(byte[] data, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
            out.flush();
            return true;
        } catch (IOException e) {
            LogWD.writeMsg(e);
            return false;
        }
    }

    /**
     * Saves a bitmap as &lt;capture folder&gt;/&lt;name&gt;&lt;photo suffix&gt;, the path the
     * callers record afterwards.
     */
    public static boolean saveBitmap(Context context, Bitmap bitmap, String name) {
        File folder = new File(AppPathInfo.getSaveCameraDataPath2AndroidO());
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String path = folder.getPath() + File.separator + name + Constant.SAVE_PHOTO_SUFFIX;
        LogWD.writeMsg(context, 16, "saveBitmap: " + path);
        return bytesToImageBitmap(bitmap, path);
    }

    /**
     * The length of a video in milliseconds, 0 when it cannot be read.
     */
    public static int getVideoTime(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Integer.parseInt(duration);
        } catch (RuntimeException e) {
            LogWD.writeMsg(e);
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                LogWD.writeMsg(e);
            }
        }
    }

    /**
     * Shares one or several pictures.
     */
    public static void shareMultipleFile(List<FileNode> fileNodes, Context context) {
        shareFiles(fileNodes, "image/*", context);
    }

    /**
     * Shares one or several videos.
     */
    public static void shareVideoFile(List<FileNode> fileNodes, Context context) {
        shareFiles(fileNodes, "video/*", context);
    }

    /**
     * Shares a PDF report.
     */
    public static void shareDoc(String path, Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_STREAM, getShareUri(context, new File(path)));
        startShare(intent, context);
    }

    private static void shareFiles(List<FileNode> fileNodes, String mimeType, Context context) {
        Intent intent;
        if (fileNodes.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, getShareUri(context, new File(fileNodes.get(0).getmFilePath())));
        } else {
            ArrayList<Uri> uris = new ArrayList<>();
            for (FileNode fileNode : fileNodes) {
                uris.add(getShareUri(context, new File(fileNode.getmFilePath())));
            }
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        intent.setType(mimeType);
        startShare(intent, context);
    }

    private static Uri getShareUri(Context context, File file) {
        return FileProvider.getUriForFile(context, FunctionSwitch.authorities, file);
    }

    private static void startShare(Intent intent, Context context) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, null);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
