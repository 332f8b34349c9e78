/*
 * Detects a USB storage device attached to the phone, either as a USB accessory (AOA) or as a
 * host-mode device (OTG), gets the user's USB permission and hands the device to
 * UStorageDeviceModule to mount its file system, with a virtual disk as the fallback when
 * FunctionSwitch allows it. tryAttcheDeviceHandle picks the path, trying AOA first, then OTG, then
 * the virtual disk. When permission is missing, the system answers through a broadcast that
 * mUsbReceiver or mAOAReceiver handles, and those receivers continue the same initialization.
 * Progress and errors go to one IFileSystemInitSucc callback, whose third argument is 0 for OTG, 1
 * for AOA and 2 for the virtual disk. mUsbManager and the callback are assigned only in
 * tryAttcheDeviceHandle, so it must run before the receivers handle any broadcast.
 */
package com.ixvovo.application.devicefound;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.renvenix.logmanage.LogWD;
import com.renvenix.utils.Constants;
import com.jni.AOADeviceHandle.AOADevicePlugHandle;
import com.jni.UStorageDeviceModule;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.i4seasonUtil.SpUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class UstorageDeviceInstance {

    /**
     * Created on first use by getInstance. mLock is taken only there, and the null check is
     * repeated after locking so that a racing first call finds the instance already built.
     */
    private static UstorageDeviceInstance instance = null;
    public static final String ACTION_AOA_PERMISSION = "com.smartdisk2.application.action.USB_PERMISSION";
    public static final String ACTION_USB_PERMISSION = "wfd.action.USB_PERMISSION";
    public static final String MODEL = "U-Storage";
    public static final String MANUFACTURER = "i4season";
    public static final String VERSION = "1.0";

    private static Lock mLock = new ReentrantLock();

    /**
     * Event codes passed as the first argument of fileSystemInitType. SHOWING_PAGE and
     * INIT_FILESYSTEN_SUCC are both 0, so a call such as (SHOWING_PAGE, INIT_FILESYSTEN_SUCC, 0)
     * sends 0, 0, 0.
     */
    public static int SHOWING_PAGE = 0;
    public static int FILESYSTEM_INITEND = 1;
    public static int FILESYSTEM_INIT_SD_END = 5;
    public static int DEVICE_PULLOUT = 3;
    public static int DEVICE_SD_PULLOUT = 6;
    public static int INIT_FILESYSTEN_SUCC = 0;

    //直接判断 初始化是否成功的
    public static int DEVICE_REQUEST_ERROR = -2;
    /**
     * Sent as the status with FILESYSTEM_INITEND when OTG or virtual-disk initialization ends
     * normally. A non-zero result from the OTG module sends -10 instead.
     */
    public static int FILESYSTEM_INITEND_ERR = 10;

    private UsbManager mUsbManager;
    /**
     * Must be built before UsbManager.requestPermission is called, because the system fires it to
     * deliver the user's answer. Its action decides which receiver gets that answer.
     */
    private PendingIntent mPermissionIntent;

    private boolean isPullOut = true;

    /**
     * Shared by every path and both receivers. It is replaced on each two-argument
     * tryAttcheDeviceHandle call.
     */
    private AOADevicePlugHandle.IFileSystemInitSucc mIFileSystemInitSucc;

    private UstorageDeviceInstance() {

    }

    public static UstorageDeviceInstance getInstance() {
        if (instance == null) {
            mLock.lock();
            if (instance == null) {
                instance = new UstorageDeviceInstance();
            }
            mLock.unlock();
        }
        return instance;
    }

    /**
     * Reuses the callback stored by the last two-argument call.
     */
    public void tryAttcheDeviceHandle(Context context) {
        tryAttcheDeviceHandle(context, mIFileSystemInitSucc);
    }

    public void tryAttcheDeviceHandle(Context context, AOADevicePlugHandle.IFileSystemInitSucc mIFileSystemInitSucc) {
        this.mIFileSystemInitSucc = mIFileSystemInitSucc;
        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // acceptAOADeviceInfo runs before the switch is checked, so it queries and logs
        // accessories even when AOA support is off.
        if (acceptAOADeviceInfo(mUsbManager) != null && FunctionSwitch.DEVICE_AOA) {
            com.ixvovo.application.logmanage.LogWD.writeMsg(this, 4, "aoa设备插入");
            Constants.loginDeviceType = Constants.LoginDdevice.USTORAGE_AOADEVICE;
            initAOADeviceModule(context);
        } else if (acceptOTGDeviceInfo(mUsbManager) != null && FunctionSwitch.DEVICE_OTG) {
            com.ixvovo.application.logmanage.LogWD.writeMsg(this, 4, "otg设备插入");
            // This branch only reports the page event and records the device type. The OTG module
            // itself is started from mUsbReceiver when the attach or permission broadcast arrives.
            mIFileSystemInitSucc.fileSystemInitType(SHOWING_PAGE, INIT_FILESYSTEN_SUCC, 0);
            Constants.loginDeviceType = Constants.LoginDdevice.USTORAGE_OTGDEVICE;
        } else if (FunctionSwitch.DEVICE_VIRTUAL) {
            initVirtualDiskDeviceModule();
        }

    }

    public void dectoryDeviceModule() {
        // Locks on this singleton, which is not the same object the receivers lock on. Clearing
        // mPermissionIntent means a new one must be built before the next permission request.
        synchronized (this) {
            UStorageDeviceModule.getInstance().destoryUStorageDeviceModule();
            mPermissionIntent = null;
        }
    }

    /**
     * The AOA receiver is always registered, but the OTG receiver only when OTG is enabled.
     * unRegisterReceiver follows the same rule, so both calls must see the same FunctionSwitch
     * value.
     */
    public void registerReceiver(Context context) {
        if (FunctionSwitch.DEVICE_OTG) {
            registerOTGReceiver(context);
        }
        registerAOAReceiver(context);
    }

    public void unRegisterReceiver(Context context) {
        if (FunctionSwitch.DEVICE_OTG) {
            unRegisterOTGReceiver(context);
        }
        unRegisterAOAReceiver(context);
    }

    /**
     * Runs synchronously and blocks the calling thread for about 500 ms. The events fire in this
     * order: page shown, SD end, then init end with status 10.
     */
    public void initVirtualDiskDeviceModule() {
        mIFileSystemInitSucc.fileSystemInitType(SHOWING_PAGE, INIT_FILESYSTEN_SUCC, 2);
        UStorageDeviceModule.getInstance().initUStorageDeviceModuleWithVirtualDisk();
        //虚拟盘 设备 装载成功时间
        SystemClock.sleep(500);
        mIFileSystemInitSucc.fileSystemInitType(FILESYSTEM_INIT_SD_END, INIT_FILESYSTEN_SUCC, 2);
        mIFileSystemInitSucc.fileSystemInitType(FILESYSTEM_INITEND, FILESYSTEM_INITEND_ERR, 2);
    }

    //================================ OTG 设备处理的相关方法 ================================

    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogWD.writeMsg(this, 1, "BroadcastReceiver：监听到的广播action： " + action);
            if (ACTION_USB_PERMISSION.equals(action)) {
                // Here this is the anonymous receiver, so the lock only serializes this receiver's
                // own broadcasts.
                synchronized (this) {
                    requestPremissionHandler(context, intent);
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                LogWD.writeMsg(this, 1, "BroadcastReceiver：action :" + action + ",接收到OTG插入的广播");
                synchronized (this) {
                    UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    LogWD.writeMsg(this, 1, "BroadcastReceiver：device = " + device + ",是否有权限 :" + mUsbManager.hasPermission(device));
                    if (device != null) {
                        // Request code 0 with no flags. This must be assigned before
                        // tryAttcheOTGDeviceHandle, which may pass it to requestPermission.
                        mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
                        mIFileSystemInitSucc.fileSystemInitType(SHOWING_PAGE, INIT_FILESYSTEN_SUCC, 0);
                        tryAttcheOTGDeviceHandle(context, device);
                    }
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                synchronized (this) {
                    UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (device != null) {
                        LogWD.writeMsg(this, 1, "BroadcastReceiver：监听到OTG拔出的广播");

                        // The SD pull-out event is sent before the device pull-out event, and both
                        // use type 0.
                        mIFileSystemInitSucc.fileSystemInitType(DEVICE_SD_PULLOUT, INIT_FILESYSTEN_SUCC, 0);
                        mIFileSystemInitSucc.fileSystemInitType(DEVICE_PULLOUT, INIT_FILESYSTEN_SUCC, 0);
                    }
                }
            }
        }

        private void requestPremissionHandler(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            // A missing extra counts as refused. Even after a grant, hasPermission is checked
            // again before the module is initialized.
            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                if (mUsbManager != null && device != null && mUsbManager.hasPermission(device)) {
                    LogWD.writeMsg(this, 1, "requestPremissionHandler：OTG授权成功！打开通道，device" + device
                            + ",是否有权限 :" + mUsbManager.hasPermission(device));
                    initOTGDeviceHandle(context, device);
                } else {
                    mIFileSystemInitSucc.fileSystemInitType(DEVICE_REQUEST_ERROR, DEVICE_REQUEST_ERROR, 0);
                }
            } else {
                LogWD.writeMsg(this, 1, "requestPremissionHandler：OTG授权失败！，device" + device);
                mIFileSystemInitSucc.fileSystemInitType(DEVICE_REQUEST_ERROR, DEVICE_REQUEST_ERROR, 0);
            }
        }
    };

    /**
     * Returns the first listed device that is not skipped, or null when every device is skipped or
     * the list is empty. For example, with a Qualcomm modem followed by a flash drive, the modem
     * sets device to null and the loop continues, then the drive breaks the loop and is returned.
     */
    private UsbDevice acceptOTGDeviceInfo(UsbManager usbManager) {
        UsbDevice device = null;
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        LogWD.writeMsg(this, 1, "tryAttcheOTGDeviceHandle:checkInfo() deviceList的数量为: " + deviceList.size());
        Iterator deviceIterator = deviceList.values().iterator();
        String manuFacturer = "error";
        int vendorId = 0;//厂商modelid
        while (deviceIterator.hasNext()) {
            device = (UsbDevice)deviceIterator.next();
            //根据产品名和产品id判断是否要忽略该设备
            try {
                LogWD.writeMsg(this, 1, "getDeviceName: " + device.getDeviceName()
                        + "---getManufacturerName: " + device.getManufacturerName()
                        + "---getProductName: " + device.getProductName()
                        + "----getVendorId: " + device.getVendorId()
                );
                manuFacturer = device.getProductName();
                // After this step manuFacturer is never empty. A device with no product name is
                // therefore kept under "error" rather than skipped.
                if (TextUtils.isEmpty(manuFacturer)) {
                    manuFacturer = "error";
                }
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                manuFacturer = "error";
            }
            // Despite its name, vendorId holds the product ID.
            vendorId = device.getProductId();
            //跳过高通设备及产品id为0x904c的设备，全部跳过时返回null
            if (TextUtils.isEmpty(manuFacturer) || manuFacturer.contains("Qualcomm") || vendorId == 0x904c) {
                device = null;
                continue;
            }
            break;
        }
        LogWD.writeMsg(this, 1, "device: " + device);
        return device;

    }

    private void initOTGDeviceModule(Context context, UsbDevice device) {
        mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
        tryAttcheOTGDeviceHandle(context, device);
    }

    /**
     * With permission, initialization runs at once. Otherwise the answer comes back later as
     * ACTION_USB_PERMISSION, handled by mUsbReceiver's requestPremissionHandler.
     */
    private void tryAttcheOTGDeviceHandle(Context context, UsbDevice device) {
        if (mUsbManager.hasPermission(device)) {
            LogWD.writeMsg(this, 1, "tryAttcheOTGDeviceHandle：OTGDeviceHandle发现OTG设备授权成功！");
            initOTGDeviceHandle(context, device);

        } else {
            LogWD.writeMsg(this, 1, "tryAttcheOTGDeviceHandle：OTG没有权限，请求授权！");
            mUsbManager.requestPermission(device, mPermissionIntent);
        }
    }

    private void initOTGDeviceHandle(Context context, UsbDevice device) {
        LogWD.writeMsg(this, 1, "OTG设备插入,系统初始化---");
        // The SD-end event is sent whatever the result. Only after it comes the final event, whose
        // status depends on whether the module returned 0.
        int status =UStorageDeviceModule.getInstance().initUStorageDeviceModuleWithOTG(context, device, mIFileSystemInitSucc);
        mIFileSystemInitSucc.fileSystemInitType(FILESYSTEM_INIT_SD_END, INIT_FILESYSTEN_SUCC, 0);
        if(status==0){
            mIFileSystemInitSucc.fileSystemInitType(FILESYSTEM_INITEND, FILESYSTEM_INITEND_ERR, 0);
        }else {
            mIFileSystemInitSucc.fileSystemInitType(FILESYSTEM_INITEND, -10, 0);
        }
    }

    private void registerOTGReceiver(Context context) {
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        context.registerReceiver(mUsbReceiver, filter);
    }

    private void unRegisterOTGReceiver(Context context) {
        // Unregistering a receiver that was never registered makes Context throw
        // IllegalArgumentException, so call this only after registerOTGReceiver.
        if (mUsbReceiver != null) {
            context.unregisterReceiver(mUsbReceiver);
        }
    }

    //================================ AOA 设备处理的相关方法 ================================

    private final BroadcastReceiver mAOAReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogWD.writeMsg(this, 1, "BroadcastReceiver：监听到的广播action： " + action);
            if (ACTION_AOA_PERMISSION.equals(action)) {
                synchronized (this) {
                    requestPremissionHandler(context, intent);
                }
            }
        }

        private void requestPremissionHandler(Context context, Intent intent) {
            // When the intent carries nothing under this key, the handler falls back to the first
            // attached accessory.
            UsbAccessory accessory = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

            if (accessory == null) {
                accessory = acceptAOADeviceInfo(mUsbManager);
            }

            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                // The same rule as the OTG handler applies: the grant flag and a fresh
                // hasPermission check must both pass. Failures report type 1.
                if (mUsbManager != null && accessory != null && mUsbManager.hasPermission(accessory)) {
                    LogWD.writeMsg(this, 1, "requestPremissionHandler：AOA授权成功！打开通道，accessory" + accessory
                            + ",是否有权限 :" + mUsbManager.hasPermission(accessory));
                    initAOADeviceHandle(context, accessory);
                } else {
                    mIFileSystemInitSucc.fileSystemInitType(DEVICE_REQUEST_ERROR, DEVICE_REQUEST_ERROR, 1);
                }
            } else {
                LogWD.writeMsg(this, 1, "requestPremissionHandler：AOA授权失败！，accessory" + accessory);
                mIFileSystemInitSucc.fileSystemInitType(DEVICE_REQUEST_ERROR, DEVICE_REQUEST_ERROR, 1);
            }
        }
    };

    /**
     * 返回当前连接的第一个 AOA 设备，没有则返回 null
     *
     * @param usbManager usb设备管理器
     */
    private UsbAccessory acceptAOADeviceInfo(UsbManager usbManager) {
        UsbAccessory accessory = null ;
        // getAccessoryList can return null when nothing is attached. Only the first accessory is
        // ever used.
        UsbAccessory[] accessories = usbManager.getAccessoryList();
        if (accessories != null && accessories.length > 0) {
            UsbAccessory usbAccessory = accessories[0];
            usbAccessory.getManufacturer();
            usbAccessory.getModel();
            usbAccessory.getVersion();
            accessory = usbAccessory;
            LogWD.writeMsg(this, 1, "存在符合设备");
        }
        return accessory;
    }




    /**
     * 初始化 AOA 设备模块
     */
    public void initAOADeviceModule(Context context) {
        // Targets ACTION_AOA_PERMISSION, so the permission answer reaches mAOAReceiver rather than
        // mUsbReceiver.
        mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_AOA_PERMISSION), 0);
        if (mPermissionIntent == null) {
            return;
        }
        detectUsbDeviceState(context);
    }

    /**
     * 检查当前USB 状态的相关方法
     */
    private void detectUsbDeviceState(Context context) {
        // When no accessory is attached, nothing happens and the callback receives no event.
        UsbAccessory accessory = acceptAOADeviceInfo(mUsbManager);
        if (accessory != null) {
            LogWD.writeMsg(this, 1, "初始化文件系统");
            attachAOADeviceHandle(accessory, context);
        }
    }

    private void attachAOADeviceHandle(UsbAccessory accessory, Context context) {
        if (mUsbManager.hasPermission(accessory)) {
            LogWD.writeMsg(this, 1, "AOA 有权限");
            initAOADeviceHandle(context, accessory);
        } else {
            LogWD.writeMsg(this, 1, "AOA 无权限");
            // Initialization resumes in mAOAReceiver once the user answers.
            mUsbManager.requestPermission(accessory, mPermissionIntent);
        }
    }

    /**
     * 初始化 AOA 设备的文件系统
     */
    private void initAOADeviceHandle(Context context, UsbAccessory accessory) {
        LogWD.writeMsg(this, 1, "AOA设备插入,系统初始化---");
        new SpUtils(context);
        // Unlike the OTG path, no SD-end or init-end events are sent here. Only the module
        // receives the callback.
        UStorageDeviceModule.getInstance().initUStorageDeviceModuleWithAOA(context, accessory, mIFileSystemInitSucc);
    }

    private void registerAOAReceiver(Context context) {
        IntentFilter filter = new IntentFilter(ACTION_AOA_PERMISSION);
        // Listens for the permission answer only. Attach and detach broadcasts are not filtered
        // here.
        context.registerReceiver(mAOAReceiver, filter);
    }

    private void unRegisterAOAReceiver(Context context) {
        // The same rule as unRegisterOTGReceiver applies: call this only after registerAOAReceiver
        // has run.
        if (mAOAReceiver != null) {
            context.unregisterReceiver(mAOAReceiver);
        }
    }

}
