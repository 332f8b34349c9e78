/*
 * A singleton that tracks the phone's Wi-Fi IPv4 address and notifies registered listeners when it
 * changes. init stores the application context, reads the starting address and registers a
 * receiver for connectivity and Wi-Fi state broadcasts. Each broadcast runs checkIpChange, which
 * reads the address again through getWifiIp. Only when the address differs from the stored one
 * does it update the stored value and call every listener, passing the old and new address, or
 * calling the empty-address callback when the new address is "". init must run before any
 * broadcast or getWifiIp call, since both rely on mContext.
 */
package com.ixvovo.application.ipchange;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.ixvovo.application.logmanage.LogWD;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the phone's Wi-Fi address. On every network change it reads the present address and
 * tells the registered listeners when it changed (onIpChangeListener) or went away
 * (onEmptyIpListener). Listeners are called on the main thread.
 */
public class IpChangManager {

    private static IpChangManager instance;

    /**
     * A copy-on-write list lets a listener add or remove itself during a notification loop without
     * a ConcurrentModificationException, and addWifiChangeListener rejects duplicates.
     */
    private final List<IpListenerDelagate> mListeners = new CopyOnWriteArrayList<>();
    private Context mContext;
    private String mCurrentIp = "";

    private final BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            checkIpChange();
        }
    };

    private IpChangManager() {
    }

    public static synchronized IpChangManager getInstance() {
        if (instance == null) {
            instance = new IpChangManager();
        }
        return instance;
    }

    /**
     * Reads the present address and starts watching the network; a second call with the same
     * application does nothing.
     */
    public synchronized void init(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (appContext == mContext) {
            return;
        }
        mContext = appContext;
        mCurrentIp = getWifiIp();
        LogWD.writeMsg(this, 1, "IpChangManager init ip: " + mCurrentIp);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mContext.registerReceiver(mNetworkReceiver, filter);
    }

    public void addWifiChangeListener(IpListenerDelagate listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removerWifiChangeListener(IpListenerDelagate listener) {
        mListeners.remove(listener);
    }

    private void checkIpChange() {
        String oldIp;
        String newIp = getWifiIp();
        // The compare-and-update of mCurrentIp runs under the lock, so two broadcasts cannot both
        // report the same change. The listeners are called after the lock is released.
        synchronized (this) {
            oldIp = mCurrentIp;
            if (newIp.equals(oldIp)) {
                return;
            }
            mCurrentIp = newIp;
        }
        LogWD.writeMsg(this, 1, "ip change old: " + oldIp + " new: " + newIp);
        for (IpListenerDelagate listener : mListeners) {
            if (newIp.isEmpty()) {
                listener.onEmptyIpListener();
            } else {
                listener.onIpChangeListener(oldIp, newIp);
            }
        }
    }

    /**
     * The phone's address on the Wi-Fi, "" when it has none.
     */
    private String getWifiIp() {
        WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return "";
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        int ip = info == null ? 0 : info.getIpAddress();
        if (ip == 0) {
            return "";
        }
        // WifiInfo keeps the first octet in the low byte, so 0x0101A8C0 becomes 192.168.1.1.
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
    }
}
