/*
 * Reports app and device details to a remote report service over HTTP POST and stores the replies
 * in SpUtils preferences. One lazily created instance is shared, so its upload flag limits the
 * status report to one attempt per process unless no UUID was found. acceptAndUploadServer sends
 * phone, app and UUID fields, then saves the ad and hot-update switches and a running failure
 * count. uploadLisenseAndSn sends a serial number with the first attached USB device's product
 * name and saves the Available answer under that serial. Replies arrive later on NoHttp listener
 * callbacks, which write preferences through the captured SpUtils.
 */
package com.ixvovo.application.serverstatistics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.logmanage.LogWD;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ServerStatisticsInstance {
    private static ServerStatisticsInstance instance;
    private static Lock mLock = new ReentrantLock();

    private ServerStatisticsInstance() {

    }

    /**
     * Creates the instance on first use; the second null check inside the lock stops two threads
     * that both saw null from each building one.
     */
    public static ServerStatisticsInstance getInstance() {
        if (instance == null) {
            mLock.lock();
            if (instance == null) {
                instance = new ServerStatisticsInstance();
            }
            mLock.unlock();
        }
        return instance;
    }

    /**
     * Set on entry to acceptAndUploadServer and cleared only when no UUID is available, so once a
     * request is sent, later calls return at once even if that request fails.
     */
    private boolean isUploadData = false;

    public void acceptAndUploadServer(Context context) {
        if (isUploadData) {
            return;
        }
        isUploadData = true;
        final SpUtils spUtils = new SpUtils(context);
        String mobVer = Build.VERSION.RELEASE;
        String appVer = getAppVersion(context);
        String appName = Strings.getAppName(context);
        String mobModel = Build.MODEL;
        String mobVendor = Build.BRAND;
        // The UUID comes from UtilTools.getRondomString2SdCard first, then the SERVER_RANDOM
        // preference, then a freshly generated string. A value found in the preference or newly
        // generated is passed to writeRondomFile, and a value from the first source is copied into
        // the preference.
        String randomStr = UtilTools.getRondomString2SdCard();
        if (TextUtils.isEmpty(randomStr)) {
            randomStr = spUtils.getString(Constant.SERVER_RANDOM, "");
            if (TextUtils.isEmpty(randomStr)) {
                randomStr = UtilTools.getRandomStraing();
                spUtils.putString(Constant.SERVER_RANDOM, randomStr);
            }
            UtilTools.writeRondomFile(randomStr);
        } else {
            spUtils.putString(Constant.SERVER_RANDOM, randomStr);
        }
        String uuid = "" + randomStr;
        // Without an identifier the report is skipped and the flag is cleared, so a later call can
        // try again.
        if (TextUtils.isEmpty(uuid)) {
            isUploadData = false;
            return;
        }

        String mobType = "Android";
        // Count of earlier failed reports, sent as text; after two failures it is "2", and a later
        // success resets it to 0.
        String failTimes = spUtils.getInt(Constant.ADVERT_UPLOAD_FAIL, 0) + "";
        // 1.创建RequestQueue。
        RequestQueue requestQueue = NoHttp.newRequestQueue();
        Request<String> uploadServerRequest = NoHttp.createStringRequest("https://www.appreport.example/api/report/app/status", RequestMethod.POST);
        uploadServerRequest.add("MobVer", mobVer);
        uploadServerRequest.add("AppVer", appVer);
        uploadServerRequest.add("AppName", appName);
        uploadServerRequest.add("UUID", uuid);
        uploadServerRequest.add("MobVendor", mobVendor);
        uploadServerRequest.add("MobModel", mobModel);
        uploadServerRequest.add("MobType", mobType);
        uploadServerRequest.add("FailTimes", failTimes);
        // 3.添加到请求到请求队列。
        requestQueue.add(1, uploadServerRequest, new OnResponseListener<String>() {

            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                int responseCode = response.responseCode();
                // A completed reply with any status other than 200 counts as a failure, the same
                // as onFailed.
                if (responseCode != 200) {
                    int count = spUtils.getInt(Constant.ADVERT_UPLOAD_FAIL, 0) + 1;
                    spUtils.putInt(Constant.ADVERT_UPLOAD_FAIL, count);
                } else {
                    String json = response.get();
                    Gson gson = new Gson();
                    SeaverStatistics seaverStatistics = gson.fromJson(json, SeaverStatistics.class);
                    // Only a value of exactly 1 turns a switch on; any other number, or a field
                    // absent from the JSON and so left at 0, turns it off.
                    spUtils.putBoolean(Constant.ADVERT_SWITCH, seaverStatistics.ShowAd == 1 ? true : false);
                    spUtils.putBoolean(Constant.HOTFIX_SWITCH, seaverStatistics.HotUpdate == 1 ? true : false);
                    spUtils.putInt(Constant.ADVERT_UPLOAD_FAIL, 0);
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                int count = spUtils.getInt(Constant.ADVERT_UPLOAD_FAIL, 0) + 1;
                spUtils.putInt(Constant.ADVERT_UPLOAD_FAIL, count);
            }

            @Override
            public void onFinish(int what) {
            }
        });
    }

    public void uploadLisenseAndSn(final Context context, final String sn) {
        final SpUtils spUtils = new SpUtils(context);

        // Unlike the status report, only the SERVER_RANDOM preference is read here, and a new
        // string is generated and stored when it is empty.
        String randomStr = spUtils.getString(Constant.SERVER_RANDOM, "");
        if (TextUtils.isEmpty(randomStr)) {
            randomStr = UtilTools.getRandomStraing();
            spUtils.putString(Constant.SERVER_RANDOM, randomStr);
        }
        String uuid = randomStr + "";

        UsbDevice usbDeviceConnection = acceptDevice(context);
        String devMode = "";
        // UsbDevice.getProductName exists only from API 21, so on older platforms the
        // NoSuchMethodError leaves devMode empty. Any other exception, including the
        // NullPointerException when no USB device is attached, sends "error" instead.
        try {
            devMode = usbDeviceConnection.getProductName();
        } catch (NoSuchMethodError error) {

        } catch (Exception e) {
            e.printStackTrace();
            devMode = "error";
        }
        String appName = Strings.getAppName(context);
        // 1.创建RequestQueue。
        RequestQueue requestQueue = NoHttp.newRequestQueue();
        Request<String> uploadLisenseAndSnRequest = NoHttp.createStringRequest("https://www.appreport.example/api/report/dev/check", RequestMethod.POST);
        uploadLisenseAndSnRequest.add("SN", sn);
        uploadLisenseAndSnRequest.add("UUID", uuid);
        uploadLisenseAndSnRequest.add("DevMode", devMode);
        uploadLisenseAndSnRequest.add("AppName", appName);
        // 3.添加到请求到请求队列。
        requestQueue.add(2, uploadLisenseAndSnRequest, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                try {
                    String json = response.get();
                    Gson gson = new Gson();
                    SeaverStatistics seaverStatistics = gson.fromJson(json, SeaverStatistics.class);
                    // The answer is stored with the serial number itself as the key, true only
                    // when Available is 1, along with the time of this check in milliseconds.
                    // Malformed JSON is printed and leaves both values unchanged.
                    spUtils.putBoolean(sn, seaverStatistics.Available == 1 ? true : false);
                    spUtils.putLong(Constant.LICENSE_UPLOAD_TIME, System.currentTimeMillis());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
            }

            @Override
            public void onFinish(int what) {
            }
        });

    }

    /**
     * Returns whichever device the map's iteration yields first, or null when none is attached;
     * with several devices the choice follows HashMap order.
     */
    private UsbDevice acceptDevice(Context context) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> usbList = usbManager.getDeviceList();
        for (UsbDevice usbDevice : usbList.values()) {
            return usbDevice;
        }
        return null;
    }

    /**
     * Returns the manifest versionName, or an empty string when the package lookup fails.
     */
    private String getAppVersion(Context context) {
        String version = "";
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogWD.writeMsg(e);
        }
        return version;
    }

}
