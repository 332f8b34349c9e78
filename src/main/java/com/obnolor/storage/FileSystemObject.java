package com.obnolor.storage;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Small file helpers for the storage classes. Paths are plain absolute paths.
 */
public class FileSystemObject {

    /**
     * Root of the primary external storage, such as "/storage/emulated/0".
     */
    public static String getExternalPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static boolean is_exist_file(String path) {
        return new File(path).exists();
    }

    public static boolean mkdir(String path) {
        return new File(path).mkdir();
    }

    public static boolean mkdirs(String path) {
        return new File(path).mkdirs();
    }

    /**
     * Deletes a file, or a folder with everything in it. Returns false if anything was left.
     */
    public static boolean delete(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * Deletes one file and asks the media scanner to look at its path again, so a picture or
     * video that was indexed leaves the gallery too.
     */
    public static boolean delete_file(String path, Context context) {
        boolean deleted = new File(path).delete();
        if (deleted && context != null) {
            MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        }
        return deleted;
    }

    /**
     * Adds the entries (files and folders) directly inside dir to list. A missing dir adds nothing.
     */
    public static void getFiles(ArrayList<File> list, String dir) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            list.add(f);
        }
    }

    /**
     * Writes data to path, replacing any file there. Returns false on an I/O error.
     */
    public static boolean write_file(byte[] data, String path) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            fos.write(data);
            fos.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
