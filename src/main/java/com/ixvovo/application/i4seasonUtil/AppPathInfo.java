/*
 * Builds the app's storage paths by plain string joining: the external storage root, then the
 * changeable app_package_name, then one fixed suffix. Only getLogPath depends on the Android
 * version; on Q and later it uses the app's own external Documents folder instead of the storage
 * root.
 */
package com.ixvovo.application.i4seasonUtil;

import android.os.Build;
import android.os.Environment;

import com.ixvovo.application.WDApplication;

public class AppPathInfo {
	/**
	 * Joined with no separator, so it should begin with "/"; while it stays "" every path sits
	 * directly under the storage root, e.g. root + "/Download".
	 */
	public static String app_package_name = "";
	/**
	 * Read once when the class loads, so later changes to the storage root are not picked up.
	 */
	public static final String app_sdcard = Environment.getExternalStorageDirectory().getPath();
	public static final String app_camera_data = "/" + Environment.DIRECTORY_DCIM;
	public static final String camera_video = "Video";
    public static final String camera_photo = "Image";
    public static final String app_database_save = "/Database/";
    public static final String app_thumb_cache = "/ThumbCache/";
    public static final String app_download = "/Download";
    public static final String app_camera_cache = "/inskam";
    public static final String hide_folder = "/.random";
    public static final String app_log_save = "/Log";
    public static final String app_pdf = "/PdfSave";
    public static final String app_pdf_thumb_save ="/ThumbSave";
    public static final String PACKAGE_NAME_WEIXIN = "com.tencent.mm";
    public static final String PACKAGE_NAME_WEIBO = "com.sina.weibo";
        
    public static String getSaveDownloadPath(){
        return app_sdcard+app_package_name+app_download;
    }
	public static String getSaveCameraDataPath(){
	    return app_sdcard+app_package_name+app_camera_cache;
	}

	public static String getSaveCameraDataPath2AndroidO() {
		return getSaveCameraDataPath();
	}

    public static String getLogPath(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            return WDApplication.getInstance().getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath()+app_log_save;
        else  return app_sdcard+ app_package_name+app_log_save;
    }
    public static String getSavePdfPath(){
        return app_sdcard+app_package_name+app_pdf;
    }
    public static String getSavePdfThumbPath(){
        return app_sdcard+app_package_name+app_pdf_thumb_save;
    }

    /**
     * Same as getSaveCameraDataPath without the storage root, e.g. "/x" + "/inskam".
     */
    public static String getSaveCameraDataPathName() {
        return app_package_name + app_camera_cache;
    }
}
