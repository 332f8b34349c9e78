package com.ixvovo.application.i4seasonUtil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaActionSound;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import com.ixvovo.application.logmanage.LogWD;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class UtilTools {

    /** File on the storage root that keeps the app's random id across reinstalls. */
    private static final String RANDOM_FILE_NAME = "random";

    private static MediaActionSound mShutterSound;

    // ------------------------------------------------------------------ toasts / UI

    /**
     * Shows a short toast; from a worker thread it is posted to the main thread.
     */
    public static void showToast(final Context context, final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Colours the status bar with a colour resource.
     */
    public static void setStatusBarColor(Activity activity, int colorId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(colorId));
        }
    }

    /**
     * Lets a view blink until its animation is cleared.
     */
    public static void startFlick(View view) {
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(500);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(animation);
    }

    /**
     * Plays the camera shutter sound.
     */
    public static synchronized void playTakePhotoAudio(Context context) {
        if (mShutterSound == null) {
            mShutterSound = new MediaActionSound();
            mShutterSound.load(MediaActionSound.SHUTTER_CLICK);
        }
        mShutterSound.play(MediaActionSound.SHUTTER_CLICK);
    }

    // ------------------------------------------------------------------ files and folders

    public static void createFolderInSdcard(String folderPath) {
        File folder = new File(folderPath);
        if (!folder.exists()) {
            boolean made = folder.mkdirs();
            LogWD.writeMsg(UtilTools.class, 1, "createFolderInSdcard " + folderPath + " : " + made);
        }
    }

    /**
     * Creates the file (and its folder) if it is not there yet; true when the file exists after.
     */
    public static boolean createFileInfSdcard(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            return true;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            LogWD.writeMsg(e);
            return false;
        }
    }

    /**
     * The extension of a file name without the dot, "" when there is none.
     */
    public static String getFileTypeFromName(String fileName) {
        int index = fileName.lastIndexOf('.');
        if (index < 0 || index == fileName.length() - 1) {
            return "";
        }
        return fileName.substring(index + 1);
    }

    /**
     * A file name without its extension.
     */
    public static String getPrefixFromName(String fileName) {
        int index = fileName.lastIndexOf('.');
        if (index <= 0) {
            return fileName;
        }
        return fileName.substring(0, index);
    }

    /**
     * A byte count given as text, shown as B, KB, MB or GB.
     */
    public static String FormetFileSize(String fileSize) {
        long size = Long.parseLong(fileSize);
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * The file path behind a picked content Uri (gallery, documents or file Uri).
     */
    public static String getPath2Uri(Uri uri, Context context) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + (split.length > 1 ? split[1] : "");
                }
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                if (docId.startsWith("raw:")) {
                    return docId.substring(4);
                }
                Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                return getDataColumn(context, contentUri, null, null);
            } else if ("com.android.providers.media.documents".equals(authority)) {
                String[] split = docId.split(":");
                Uri contentUri = null;
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
            }
        }
        return getDataColumn(context, uri, null, null);
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String column = MediaStore.MediaColumns.DATA;
        Cursor cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
        if (cursor == null) {
            return "";
        }
        try {
            if (cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(column));
                return path != null ? path : "";
            }
            return "";
        } finally {
            cursor.close();
        }
    }

    // ------------------------------------------------------------------ random id on the storage

    /**
     * A new random id.
     */
    public static String getRandomStraing() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The first line of a file kept in the hidden folder on the storage, "" when there is none or it cannot be read.
     */
    public static String readHiddenFile(String name) {
        File file = new File(AppPathInfo.app_sdcard + AppPathInfo.hide_folder, name);
        if (!file.exists()) {
            return "";
        }
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line = reader.readLine();
            return line != null ? line.trim() : "";
        } catch (IOException e) {
            LogWD.writeMsg(e);
            return "";
        }
    }

    /**
     * Keeps a text in the hidden folder on the storage, so it outlives the app's data.
     */
    public static void writeHiddenFile(String name, String text) {
        File file = new File(AppPathInfo.app_sdcard + AppPathInfo.hide_folder, name);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file, false), StandardCharsets.UTF_8)) {
            writer.write(text);
        } catch (IOException e) {
            LogWD.writeMsg(e);
        }
    }

    /**
     * The random id kept on the storage, "" when there is none or it cannot be read.
     */
    public static String getRondomString2SdCard() {
        return readHiddenFile(RANDOM_FILE_NAME);
    }

    /**
     * Keeps the random id on the storage, so it outlives the app's data.
     */
    public static void writeRondomFile(String randomStr) {
        writeHiddenFile(RANDOM_FILE_NAME, randomStr);
    }

    // ------------------------------------------------------------------ time

    /**
     * Date and time down to the millisecond, used in file names (callers replace the colons).
     */
    public static String getMsecTimeFromLong(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss:SSS", Locale.US);
        return format.format(new Date(time));
    }

    public static String getTimeFromLong(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        return format.format(new Date(time));
    }

    /**
     * The day part of a time from getTimeFromLong; files of one day share the tag.
     */
    public static String getTimeTag(String time) {
        int index = time.indexOf(' ');
        return index > 0 ? time.substring(0, index) : time;
    }

    // ------------------------------------------------------------------ numbers

    /**
     * dividend / divisor rounded half up to the given number of decimals.
     */
    public static double getRoundDecimal(int dividend, int divisor, int scale) {
        return new BigDecimal(dividend).divide(new BigDecimal(divisor), scale, RoundingMode.HALF_UP).doubleValue();
    }

    // ------------------------------------------------------------------ text encodings, hex

    /**
     * The text as GBK can hold it (characters GBK lacks become '?').
     */
    public static String encoderGbk(String str) {
        try {
            return new String(str.getBytes("GBK"), "GBK");
        } catch (UnsupportedEncodingException e) {
            LogWD.writeMsg(e);
            return str;
        }
    }

    /**
     * Text read as UTF-8.
     */
    public static String getInfoUTF8toStr(String info) {
        return new String(info.getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8);
    }

    /**
     * Hex text (two digits a byte, either case) to bytes.
     */
    public static byte[] hexString2Bytes(String hex) {
        int len = hex.length() / 2;
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * Bytes as lower-case hex, two digits a byte.
     */
    public static String bytes2hex02(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Bytes as upper-case hex, two digits a byte.
     */
    public static String byteArrToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ digests and cipher

    /**
     * MD5 of the text as 32 lower-case hex digits.
     */
    public static String cachePathMD5ValueForKey(String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return bytes2hex02(digest.digest(key.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform has MD5.
            throw new IllegalStateException(e);
        }
    }

    /**
     * AES in CBC mode without padding: the key text (32 characters, AES-256), the iv text
     * (16 characters) and the data text (a multiple of 16 characters) are taken as their bytes.
     * Gives the cipher text as lower-case hex, or "" when the cipher refuses the input.
     */
    public static String encrypt(String key, String data, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8));
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            return bytes2hex02(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            LogWD.writeMsg(e);
            return "";
        }
    }

    // ------------------------------------------------------------------ Wi-Fi

    /**
     * The SSID of the Wi-Fi the phone is on, without quotes; Constant.CANNOT_GET_SSID when it
     * cannot be read.
     */
    @SuppressLint("MissingPermission")
    public static String acceptCurrentWifiId(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return Constant.CANNOT_GET_SSID;
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return Constant.CANNOT_GET_SSID;
        }
        String ssid = info.getSSID();
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * The address of the Wi-Fi gateway (the camera on its own network), like "192.168.1.1"; ""
     * when the phone has no DHCP answer.
     */
    public static String getWifiRouteIPAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        if (dhcpInfo == null) {
            // No DHCP answer yet
            return "";
        }
        int gateway = dhcpInfo.gateway;
        return (gateway & 0xff) + "." + ((gateway >> 8) & 0xff) + "." + ((gateway >> 16) & 0xff) + "."
                + ((gateway >> 24) & 0xff);
    }

    /**
     * Binds the process to the Wi-Fi network, so traffic to the camera (a network without
     * internet) is not routed over mobile data.
     */
    public static void bindWifi2(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        final ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();
        connectivityManager.requestNetwork(request, new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    connectivityManager.bindProcessToNetwork(network);
                } else {
                    ConnectivityManager.setProcessDefaultNetwork(network);
                }
                LogWD.writeMsg(UtilTools.class, 1, "bindWifi2 bound to " + network);
            }
        });
    }
}
