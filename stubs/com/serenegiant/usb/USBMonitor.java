/*
 * Keeps two pieces of shared state. The first is a snapshot of the last device list, which each
 * check compares with the system list to find arrivals and departures. The second maps each device
 * to its open control block, so a repeated connect hands back the same block. Registering clears
 * the snapshot, so the first check reports every present device as attached. Checks run off the
 * main thread and post their reports to the main looper. Without register(), requestPermission
 * reports onCancel for a device the app may not yet use, because no answer could arrive.
 */
package com.serenegiant.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for the UVC camera SDK: watches the USB devices through the system UsbManager. While
 * registered it checks the device list once a second (and on the system attach/detach broadcasts)
 * and reports devices that appear (onAttach) and go (onDisconnect for an open one, then onDettach).
 * requestPermission opens a device that may be used (asking the system first when it may not) and
 * reports it with onConnect. All listener calls arrive on the main thread.
 */
public final class USBMonitor {
    private static final String ACTION_USB_PERMISSION_BASE = "com.serenegiant.USB_PERMISSION.";
    private static final long CHECK_INTERVAL_MS = 1000;

    private final String ACTION_USB_PERMISSION = ACTION_USB_PERMISSION_BASE + hashCode();
    private final Context mContext;
    private final UsbManager mUsbManager;
    private final OnDeviceConnectListener mListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final HashMap<UsbDevice, UsbControlBlock> mCtrlBlocks = new HashMap<>();
    private final List<UsbDevice> mKnownDevices = new ArrayList<>();
    private PendingIntent mPermissionIntent;
    private Thread mCheckThread;
    private volatile boolean mDestroyed;

    public interface OnDeviceConnectListener {
        void onAttach(UsbDevice device);

        void onDettach(UsbDevice device);

        /** createNew is false when the device was already open and the same block is handed again. */
        void onConnect(UsbDevice device, UsbControlBlock ctrlBlock, boolean createNew);

        void onDisconnect(UsbDevice device, UsbControlBlock ctrlBlock);

        void onCancel(UsbDevice device);
    }

    /**
     * An opened USB device: its connection stays open until close().
     */
    public static final class UsbControlBlock {
        /**
         * The UVC camera SDK's control block also hands out the connection, its file descriptor
         * and the vendor and product ids used to open the camera; this stub's block offers only
         * the device, isClosed and close.
         */
        private final USBMonitor mMonitor;
        private final UsbDevice mDevice;
        private UsbDeviceConnection mConnection;

        private UsbControlBlock(USBMonitor monitor, UsbDevice device, UsbDeviceConnection connection) {
            mMonitor = monitor;
            mDevice = device;
            mConnection = connection;
        }

        public UsbDevice getDevice() {
            return mDevice;
        }

        public synchronized boolean isClosed() {
            return mConnection == null;
        }

        public void close() {
            synchronized (this) {
                if (mConnection == null) {
                    return;
                }
                mConnection.close();
                mConnection = null;
            }
            synchronized (mMonitor.mCtrlBlocks) {
                if (mMonitor.mCtrlBlocks.get(mDevice) == this) {
                    mMonitor.mCtrlBlocks.remove(mDevice);
                }
            }
        }
    }

    public USBMonitor(Context context, OnDeviceConnectListener listener) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        mListener = listener;
    }

    public synchronized void register() {
        if (mDestroyed || mPermissionIntent != null) {
            return;
        }
        Intent intent = new Intent(ACTION_USB_PERMISSION);
        intent.setPackage(mContext.getPackageName());
        int flags = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
        mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, intent, flags);
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(mUsbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mUsbReceiver, filter);
        }
        synchronized (mKnownDevices) {
            mKnownDevices.clear();
        }
        mCheckThread = new Thread("USBMonitor") {
            @Override
            public void run() {
                while (!isInterrupted()) {
                    checkDevices();
                    try {
                        Thread.sleep(CHECK_INTERVAL_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        mCheckThread.setDaemon(true);
        mCheckThread.start();
    }

    public synchronized void unregister() {
        if (mCheckThread != null) {
            mCheckThread.interrupt();
            mCheckThread = null;
        }
        if (mPermissionIntent != null) {
            try {
                mContext.unregisterReceiver(mUsbReceiver);
            } catch (IllegalArgumentException e) {
                // not registered
            }
            mPermissionIntent = null;
        }
    }

    /**
     * Stops watching and closes every device this monitor opened (without reporting them).
     */
    public void destroy() {
        unregister();
        mDestroyed = true;
        List<UsbControlBlock> blocks;
        synchronized (mCtrlBlocks) {
            blocks = new ArrayList<>(mCtrlBlocks.values());
        }
        for (UsbControlBlock block : blocks) {
            block.close();
        }
    }

    public List<UsbDevice> getDeviceList() {
        if (mUsbManager == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(mUsbManager.getDeviceList().values());
    }

    public int getDeviceCount() {
        return getDeviceList().size();
    }

    /**
     * Opens the device when this app may use it, else asks the system; the result comes as
     * onConnect or onCancel.
     *
     * @return true when the request could not be made (no device, or monitor destroyed)
     */
    public boolean requestPermission(UsbDevice device) {
        if (device == null || mDestroyed) {
            return true;
        }
        if (mUsbManager.hasPermission(device)) {
            processConnect(device);
            return false;
        }
        PendingIntent permissionIntent;
        synchronized (this) {
            permissionIntent = mPermissionIntent;
        }
        if (permissionIntent == null) {
            // not registered: the answer could not be received
            processCancel(device);
            return true;
        }
        try {
            mUsbManager.requestPermission(device, permissionIntent);
        } catch (Exception e) {
            processCancel(device);
            return true;
        }
        return false;
    }

    private void processConnect(final UsbDevice device) {
        final UsbControlBlock block;
        final boolean createNew;
        synchronized (mCtrlBlocks) {
            UsbControlBlock known = mCtrlBlocks.get(device);
            if (known != null) {
                block = known;
                createNew = false;
            } else {
                UsbDeviceConnection connection = mUsbManager.openDevice(device);
                if (connection == null) {
                    block = null;
                    createNew = false;
                } else {
                    block = new UsbControlBlock(this, device, connection);
                    mCtrlBlocks.put(device, block);
                    createNew = true;
                }
            }
        }
        if (block == null) {
            processCancel(device);
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null && !mDestroyed) {
                    mListener.onConnect(device, block, createNew);
                }
            }
        });
    }

    private void processCancel(final UsbDevice device) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null && !mDestroyed) {
                    mListener.onCancel(device);
                }
            }
        });
    }

    /**
     * Compares the system's device list with the devices seen before and reports the changes.
     */
    private void checkDevices() {
        if (mDestroyed || mUsbManager == null) {
            return;
        }
        List<UsbDevice> current = getDeviceList();
        final List<UsbDevice> attached = new ArrayList<>();
        final List<UsbDevice> detached = new ArrayList<>();
        synchronized (mKnownDevices) {
            for (UsbDevice device : current) {
                if (!mKnownDevices.contains(device)) {
                    attached.add(device);
                }
            }
            for (UsbDevice device : mKnownDevices) {
                if (!current.contains(device)) {
                    detached.add(device);
                }
            }
            mKnownDevices.clear();
            mKnownDevices.addAll(current);
        }
        for (final UsbDevice device : detached) {
            final UsbControlBlock block;
            synchronized (mCtrlBlocks) {
                block = mCtrlBlocks.get(device);
            }
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (block != null) {
                        block.close();
                    }
                    if (mListener == null || mDestroyed) {
                        return;
                    }
                    if (block != null) {
                        mListener.onDisconnect(device, block);
                    }
                    mListener.onDettach(device);
                }
            });
        }
        for (final UsbDevice device : attached) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null && !mDestroyed) {
                        mListener.onAttach(device);
                    }
                }
            });
        }
    }

    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action)) {
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (device != null && intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    processConnect(device);
                } else {
                    processCancel(device);
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)
                    || UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                Thread check = new Thread("USBMonitor-check") {
                    @Override
                    public void run() {
                        checkDevices();
                    }
                };
                check.setDaemon(true);
                check.start();
            }
        }
    };
}
