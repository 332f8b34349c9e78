/*
 * Finds an attached USB camera, gets USB permission for it on Android 10 and later, and parses and
 * verifies a versioned license buffer read from the device. initUsbOtgDevive picks a device and
 * either reports success through onInitResultLicense at once or registers mUsbReceiver and
 * requests permission, and the permission broadcast later finishes the same callback.
 * licenseBufHandler splits the buffer into license bytes and serial number and has
 * LicenseCheckInstance verify them. On success it goes on to uploadLicenseHandler, which may mark
 * the device online and may start a statistics upload. The isCheck field and the shared Constant
 * flags DEVICE_IS_ONLINE and IS_OTGCAMERA_HIGH decide whether a new device check may start.
 */
package com.ixvovo.application.devicefound;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.text.TextUtils;

import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.serverstatistics.ServerStatisticsInstance;

import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * There is one shared instance, and each call overwrites the stored context and listeners, so only
 * the latest caller receives callbacks.
 */
public class AcceptLicenseInstance {

    private static AcceptLicenseInstance instance;
    private static Lock mLock = new ReentrantLock();

    /**
     * True while a device check is running. It is set when initUsbOtgDevive starts and cleared
     * when no device is found, after licenseBufHandler and after checkLicense; the
     * permission-request path does not clear it.
     */
    private boolean isCheck = false;

    private UsbManager mUsbManager;
    private Context mContext;

    private static final String ACTION_USB_PERMISSION_BASE = "com.serenegiant.USB_PERMISSION.";
    /**
     * The suffix ties the permission broadcast action to this object's hash code, and mUsbReceiver
     * matches that exact string.
     */
    private final String ACTION_USB_PERMISSION = ACTION_USB_PERMISSION_BASE + hashCode();

    private static final int KEEP_ALIVE_TIME = 10;
    private static final int CORE_POOL_SIZE = 4;
    private static final int MAX_POOL_SIZE = 8;

    public static int LICENSE_CHECK_ERROR = 0;
    public static int DEVICE_ILLEGAL = 1;
    public static int DEVICE_MATCH_ERROR = 2;

    protected static final ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE,
            MAX_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    private LicenseCheckListener licenseCheckListener;
    private onInitResultLicense onInitResultLicense;

    private final String GC1009 = "inskam-201";
    private final String GC2755 = "inskam-302";
    private final String inskam_102 = "inskam-102";
    private final String inskam_105 = "inskam-105";
    private final String inskam_106 = "inskam-106";
    private final String inskam_107 = "inskam-107";
    private final String inskam_108 = "inskam-108";
    private final String inskam_402 = "inskam-402";
    private final String ICT_Camera = "ICT Camera";
    private final String USB_PC_CAMERA = "USB2.0 PC CAMERA";
    private final String USB_CAMERA = "USB 2.0 Camera";
    private final String inskam312 = "inskam-312";
    private final String inskam203 = "inskam203";
    private final String inskam_203 = "inskam-203";
    private final String inskam204 = "inskam204";
    private final String inskam_204 = "inskam-204";
    private final String inskam_101 = "inskam-101";
    private final String inskam_103 = "inskam-103";
    private final String inskam_104 = "inskam-104";
    private final String inskam_202 = "inskam-202";
    private final String inskam_315 = "inskam-315";
    private final String inskam_316 = "inskam-316";

    private AcceptLicenseInstance() {

    }

    /**
     * Double-checked creation: the unlocked null test skips the lock once the instance exists, and
     * the second test under mLock stops two racing threads from both constructing one.
     */
    public static AcceptLicenseInstance getInstance() {
        if (instance == null) {
            mLock.lock();
            if (instance == null) {
                instance = new AcceptLicenseInstance();
            }
            mLock.unlock();
        }
        return instance;
    }

    public void initUsbOtgDevive(Context context, onInitResultLicense onInitResultLicense) {
        LogWD.writeMsg(this, 2, "isCheck: " + isCheck + "   Constant.DEVICE_IS_ONLINE: " + Constant.DEVICE_IS_ONLINE + "   Constant.IS_OTGCAMERA_HIGH: " + Constant.IS_OTGCAMERA_HIGH);
        // A check starts only when none is running and no device is marked online, or whenever
        // acceptOTGDeviceInfo(Context) last found a listed camera. Otherwise the call does nothing
        // and no callback fires.
        if ((!isCheck && !Constant.DEVICE_IS_ONLINE) || Constant.IS_OTGCAMERA_HIGH) {
            isCheck = true;
            mContext = context;
            this.onInitResultLicense = onInitResultLicense;
            mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
            UsbDevice usbCameraDevice = acceptOTGDeviceInfo(mUsbManager);
            if (usbCameraDevice != null) {
                LogWD.writeMsg(this, 4, "满足 即当前存在OTG设备插入  OTG设备类型");
                boolean hasPermission = mUsbManager.hasPermission(usbCameraDevice);
                // Below Android 10 (API 29) the code goes ahead without asking for permission;
                // from Android 10 on it needs a granted permission first.
                if (hasPermission || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    LogWD.writeMsg(this, 4, "设备有权限或低于android10  走正常流程");
                    initDevice(context);
                } else {
                    LogWD.writeMsg(this, 4, "android10 设备无权限 开始请求");
                    // The receiver is registered before requestPermission so the reply broadcast
                    // cannot arrive unheard. Attach and detach actions are also delivered, but
                    // onReceive acts only on the permission action.
                    IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
                    filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
                    filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
                    mContext.registerReceiver(mUsbReceiver, filter);
                    PendingIntent mReceivePendingIntent = PendingIntent.getBroadcast(context, 0,
                            new Intent(ACTION_USB_PERMISSION), 0);
                    mUsbManager.requestPermission(usbCameraDevice, mReceivePendingIntent);
                }
            } else {
                LogWD.writeMsg(this, 4, "未找到支持的otg设备");
                // Clearing the flag lets a later call retry once a device is plugged in.
                isCheck = false;
                if (onInitResultLicense != null) {
                    onInitResultLicense.initEnd(false);
                }
            }

        }
    }

    /**
     * Returns the first attached device that passes a loose filter rather than an exact name
     * match: any name except one containing a particular vendor string, and a product id other
     * than 0x904C. A device with no name gets the default name, so it passes unless its id is
     * excluded.
     */
    private UsbDevice acceptOTGDeviceInfo(UsbManager mUsbManager) {
        UsbDevice resultDevice = null;
        Iterator<UsbDevice> iterator = mUsbManager.getDeviceList().values().iterator();

        while (iterator.hasNext()) {
            UsbDevice device = iterator.next();
            String productName = "inskam-102";
            try {
                productName = device.getProductName();
                if (TextUtils.isEmpty(productName)) {
                    productName = "inskam-102";
                }
                LogWD.writeMsg(this, 2, "productName: " + productName);
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
            }
            LogWD.writeMsg(this, 2, "productName: " + productName);

            int pid = device.getProductId();
            boolean isMatch = false;
            if (!TextUtils.isEmpty(productName) && !productName.contains("Qualcomm") && pid != 0x904C) {
                isMatch = true;
            }
            if (isMatch) {
                LogWD.writeMsg(this, 2, "符合厂商型号");
                resultDevice = device;
                break;
            }
        }
        return resultDevice;
    }

    /**
     * Layout: bytes 0-3 are an ASCII version tag. For v1.0, bytes 4-88 are the 85-byte license and
     * 89-96 an 8-character serial number; v1.1 adds one vendor character at 97 and one product
     * character at 98. For a 99-byte v1.1 buffer, licenseBuf gets buffer[4..88] and sn gets the
     * characters at 89..96, and later bytes are ignored.
     */
    public void licenseBufHandler(Context context, byte[] buffer) {
        LogWD.writeMsg(this, 2, "buffer.length: " + buffer.length);
        // The array stays all zeros for an unknown version and is partly zero when the buffer is
        // shorter than 89 bytes; the check still runs on it, with an empty or partial serial.
        byte[] licenseBuf = new byte[85];
        String version = "";
        String sn = "";
        String vid = "";
        String pid = "";
        // At most four bytes are read, so a shorter buffer gives a shorter tag that matches
        // neither version.
        for (int i = 0; i < buffer.length && i <= 3; i++) {
            version += (char) buffer[i];
        }

        if ("v1.0".equals(version)) {
            for (int i = 0; i < buffer.length; i++) {
                if (i <= 3) {
                    //version
                } else if (i <= 88) {
                    licenseBuf[i - 4] = buffer[i];        //85位 license
                } else if (i <= 96) {
                    sn += (char) buffer[i];    //8位  sn
                } else {
                    break;
                }
            }

        } else if ("v1.1".equals(version)) {
            for (int i = 0; i < buffer.length; i++) {
                if (i <= 3) {
                    //version
                } else if (i <= 88) {
                    licenseBuf[i - 4] = buffer[i];        //85位 license
                } else if (i <= 96) {
                    sn += (char) buffer[i];    //8位  sn
                } else if (i <= 97) {
                    vid += (char) buffer[i];
                } else if (i <= 98) {
                    pid += (char) buffer[i];
                } else {
                    break;
                }
            }
        }

        LogWD.writeMsg(this, 2, "version: " + version + "   sn: " + sn + "   vid: " + vid + "   pid: " + pid);
        // The already extracted license and serial are verified; vid and pid are only logged.
        boolean isPass = LicenseCheckInstance.getInstance().startLicenseCheck(licenseBuf, sn);
        LogWD.writeMsg(this, 2, "isPass: " + isPass);
        if (isPass) {
            uploadLicenseHandler(context, sn);
        } else {
            // The listener is the one stored by checkLicense; if that was never called, no result
            // reaches a caller here. On failure it receives the same arguments, true and 0, that
            // the success path sends.
            if (licenseCheckListener != null) {
                licenseCheckListener.licenseCheckEnd(true, 0);
            }
        }
        // Cleared whatever the outcome, so the next initUsbOtgDevive may start a new check unless
        // DEVICE_IS_ONLINE was set meanwhile.
        isCheck = false;
    }

    /**
     * Reads a per-serial preference keyed by the serial itself, which defaults to true when never
     * stored. When true, the device is marked online, which blocks later initUsbOtgDevive runs
     * unless IS_OTGCAMERA_HIGH is set. In both branches the listener gets licenseCheckEnd(true,
     * 0).
     */
    private void uploadLicenseHandler(Context context, String sn) {
        SpUtils sp = new SpUtils(context);
        boolean sn_is_useful = sp.getBoolean(sn, true);
        LogWD.writeMsg(this, 2, "Sn 是否禁用: " + sn_is_useful);
        if (sn_is_useful) {
            Constant.DEVICE_IS_ONLINE = true;
            if (licenseCheckListener != null) {
                licenseCheckListener.licenseCheckEnd(true, 0);
            }
        } else {
            if (licenseCheckListener != null) {
                licenseCheckListener.licenseCheckEnd(true, 0);
            }
        }

        // An upload runs when more than 24 * 60 * 60 * 1000 = 86,400,000 ms have passed since the
        // stored time, or when the serial differs from the one last saved. With no stored time the
        // default 0 makes the difference huge, so the first run uploads; this method writes SN_USE
        // but not LICENSE_UPLOAD_TIME.
        long lastUploadTime = sp.getLong(Constant.LICENSE_UPLOAD_TIME, 0L);
        long nowTime = System.currentTimeMillis();
        LogWD.writeMsg(this, 2, "lastUploadTime: " + lastUploadTime + "  nowTime: " + nowTime);
        String sn_use = sp.getString(Constant.SN_USE, "");
        if (nowTime - lastUploadTime > 24 * 60 * 60 * 1000 || !sn_use.equals(sn)) {
            // The serial is stored before the upload call, so a repeat call with the same serial
            // is judged by the time rule alone.
            sp.putString(Constant.SN_USE, sn);
            ServerStatisticsInstance.getInstance().uploadLisenseAndSn(context, sn);
        }
    }

    /**
     * Sets the listener used by licenseBufHandler and uploadLicenseHandler. It then runs the
     * upload step with the fixed serial "000", without parsing or verifying any license buffer.
     */
    public void checkLicense(Context mContext, LicenseCheckListener licenseCheckListener) {
        this.licenseCheckListener = licenseCheckListener;
        uploadLicenseHandler(mContext, "000");
        isCheck = false;
    }

    /**
     * Handles the reply to requestPermission. It unregisters itself on the first permission
     * broadcast, so each new request must register it again, which initUsbOtgDevive does every
     * time it asks.
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogWD.writeMsg(this, 4, "收到权限广播 action:" + action);
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    mContext.unregisterReceiver(mUsbReceiver);
                    UsbDevice device = intent.getParcelableExtra(
                            UsbManager.EXTRA_DEVICE);
                    // The grant flag is checked again with hasPermission before going on. Both a
                    // denial and a grant that is not in effect are reported through needUpgrade
                    // rather than initEnd(false).
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        LogWD.writeMsg(this, 4, "授权成功，操作USB设备");
                        if (mUsbManager.hasPermission(device)) {
                            LogWD.writeMsg(this, 4, "授权成功，检测是否有权限");
                            initDevice(context);
                        } else {
                            LogWD.writeMsg(this, 4, "授权成功，检测无权限");
                            if (onInitResultLicense != null) {
                                onInitResultLicense.needUpgrade();
                            }
                        }
                    } else {
                        LogWD.writeMsg(this, 4, "用户拒绝授权");
                        if (onInitResultLicense != null) {
                            onInitResultLicense.needUpgrade();
                        }
                    }
                }
            }
        }
    };

    public void closeLicenseFinish() {

    }

    /**
     * Unlike the private overload, matches only an exact list of twenty product names and records
     * the result in Constant.IS_OTGCAMERA_HIGH. The flag is reset to false first, so it reflects
     * only this scan. An unnamed device gets the default name, which is in the list, so it counts
     * as a match; a set flag lets the next initUsbOtgDevive run even while a check is marked or
     * the device is online.
     */
    public boolean acceptOTGDeviceInfo(Context context) {
        UsbManager mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        boolean resultFlag = false;
        Constant.IS_OTGCAMERA_HIGH = false;
        Iterator<UsbDevice> iterator = mUsbManager.getDeviceList().values().iterator();

        while (iterator.hasNext()) {
            UsbDevice device = iterator.next();
            String productName = "inskam-102";
            try {
                productName = device.getProductName();
                if (TextUtils.isEmpty(productName)) {
                    productName = "inskam-102";
                }
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
            }

            LogWD.writeMsg(this, 2, "productName: " + productName);

            int pid = device.getProductId();
            boolean numberCheck = "inskam-201".equals(productName) || "inskam-302".equals(productName) || "inskam203".equals(productName)
                    || "inskam204".equals(productName) || "inskam-203".equals(productName) || "inskam-204".equals(productName)
                    || "inskam-312".equals(productName) || "inskam-102".equals(productName) || "inskam-101".equals(productName)
                    || "inskam-103".equals(productName) || "inskam-104".equals(productName) || "inskam-105".equals(productName)
                    || "inskam-106".equals(productName) || "inskam-107".equals(productName) || "inskam-108".equals(productName)
                    || "inskam-202".equals(productName) || "inskam-315".equals(productName) || "inskam-316".equals(productName)
                    || "USB2.0 PC CAMERA".equals(productName) || "USB 2.0 Camera".equals(productName);
            if (numberCheck) {
                LogWD.writeMsg(this, 2, "符合厂商型号");
                resultFlag = true;
                Constant.IS_OTGCAMERA_HIGH = true;
                break;
            }
        }
        return resultFlag;
    }

    /**
     * Uses the loose matcher, so it accepts more devices than acceptOTGDeviceInfo(Context) and
     * leaves IS_OTGCAMERA_HIGH untouched; a missing USB service gives false.
     */
    public boolean isHasOtgDevice(Context context) {
        UsbManager mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (mUsbManager == null) {
            return false;
        }

        UsbDevice usbCameraDevice = acceptOTGDeviceInfo(mUsbManager);
        if (usbCameraDevice == null) {
            return false;
        }

        return true;
    }

    /**
     * Reports success at once; no device setup happens here.
     */
    private void initDevice(Context context) {
        if (onInitResultLicense != null) {
            onInitResultLicense.initEnd(true);
        }
    }

    /**
     * needUpgrade is called when USB permission is denied, or is not in effect after the grant
     * broadcast.
     */
    public interface onInitResultLicense {
        void initEnd(boolean success);

        void needUpgrade();
    }

    /**
     * The callers in this class always pass success true and error 0.
     */
    public interface LicenseCheckListener {
        void licenseCheckEnd(boolean success, int error);
    }
}
