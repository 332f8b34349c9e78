package com.ixvovo.application.licenseburn;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.ixvovo.application.i4seasonUtil.UtilTools;

import java.security.SecureRandom;

/**
 * Phone facts and the uuid the licence download identifies this phone with. The uuid is kept in
 * a file on the storage (needs the storage permission), so it survives a reinstall.
 */
public class SystemUtils {

    private static final String UUID_FILE_NAME = "uuid";
    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 0 no network, 1 Wi-Fi, 2 mobile data.
     */
    public static int getNetWorkStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return 2;
        }
        return 0;
    }

    /**
     * A random text of the given length from lower-case letters and digits.
     */
    public static String getRandomCode(int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * The stored uuid, "" when there is none.
     */
    public static String getUuid(Context context) {
        return UtilTools.readHiddenFile(UUID_FILE_NAME);
    }

    public static void saveUuid(Context context, String uuid) {
        UtilTools.writeHiddenFile(UUID_FILE_NAME, uuid);
    }
}
