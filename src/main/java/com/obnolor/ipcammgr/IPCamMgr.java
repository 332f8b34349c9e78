/*
 * Keeps a process-wide registry of IP cameras and drives their connections and LAN discovery from
 * the app's lifecycle and network state. init takes Wi-Fi and multicast locks, registers a
 * connectivity receiver, initialises RCIPCam and calls start. start begins discovery and connects
 * each registered camera, unless the network is mobile and mobile use is forbidden. Discovery
 * callbacks only post Handler messages, so the discovered-camera map and the listener callbacks
 * are touched on the handler's thread. A self-repeating 2-second check stops everything when the
 * screen is off or another app is on top, and restart resumes it.
 */
package com.obnolor.ipcammgr;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;

import com.obnolor.ipcam.IPCam;
import com.obnolor.rcipcam.DISCOVERED_CAMERA_INFO;
import com.obnolor.rcipcam.DiscoverListener;
import com.obnolor.rcipcam.RCIPCam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IPCamMgr {
    /**
     * Set by init and cleared by deinit; the background check skips its work while this is null.
     */
    private static Context m_context = null;
    
    /**
     * Both locks are acquired in init and released in deinit.
     */
    private static WifiManager.MulticastLock m_multicast_lock = null;
    private static WifiManager.WifiLock m_wifi_lock = null;
    private static ConnectivityManager m_connectivity_manager = null;

    /**
     * Set by the connectivity receiver from the active network; an ethernet connection is also
     * classed as WIFI.
     */
    public enum NETWORK_TYPE {
        DOWN,
        WIFI,
        MOBILE
    }

    /**
     * Stays DOWN until the first connectivity broadcast is handled.
     */
    private static NETWORK_TYPE m_network_type = NETWORK_TYPE.DOWN;

    public static NETWORK_TYPE get_network_type() {
        return m_network_type;
    }

    /**
     * Does nothing when the type is unchanged. When started, it restarts discovery and empties the
     * discovered map. Connections are touched only when entering or leaving MOBILE while mobile
     * use is forbidden. Example: MOBILE to WIFI with the flag set restarts discovery, and
     * connections start 1 s later; MOBILE to DOWN starts them at once; WIFI to DOWN leaves
     * connections alone.
     */
    private static void set_network_type(NETWORK_TYPE network_type) {
        if (m_network_type == network_type) {
            return;
        }

        // When stopped, only the stored type changes, and start reads it later.
        if (m_started) {
            //停止发现.
            RCIPCam.StopDiscoverCameras();
            m_cameras_discovered_list.clear();

            // Entering MOBILE under the flag stops every registered camera and drops the one-off
            // camera.
            if (network_type == NETWORK_TYPE.MOBILE && m_forbidden_in_mobile) {
                //移动网络下禁用了网络连接, 需要停止现有连接.
                clear_disposable_camera();
                for (IPCam ipcam : m_ipcam_list.values()) {
                    ipcam.stop_connect();
                }
            }

            //开始发现.
            RCIPCam.StartDiscoverCameras(m_discover_listener);

            // Tests the previous type, which is still stored because the assignment comes last.
            if (m_network_type == NETWORK_TYPE.MOBILE && m_forbidden_in_mobile) {
                //准备开始连接网络.
                if (network_type == NETWORK_TYPE.WIFI) {
                    //当前是wifi网络, 稍后再启动.
                    Runnable check_runnable = new Runnable() {
                        @Override
                        public void run() {
                            if (m_started) {
                                for (IPCam ipcam : m_ipcam_list.values()) {
                                    ipcam.start_connect(true, RECONNECT_DELAY);
                                }
                            }
                        }
                    };
                    // Delays by 1000 ms on the calling thread's looper; the runnable re-checks
                    // m_started because stop may run in between.
                    new Handler().postAtTime(check_runnable, SystemClock.uptimeMillis() + 1000);
                }
                else {
                    //马上启动连接.
                    for (IPCam ipcam : m_ipcam_list.values()) {
                        ipcam.start_connect(true, RECONNECT_DELAY);
                    }
                }
            }
        }

        // Must stay after the branches above, which depend on seeing the old type.
        m_network_type = network_type;
    }


    /**
     * Maps the active network to NETWORK_TYPE. A null or unavailable network gives DOWN. An
     * available but unconnected network, or one of another type, leaves the stored type unchanged.
     */
    private static BroadcastReceiver m_Receiver = new BroadcastReceiver() {
        // Reused across broadcasts, but read only within the same onReceive call.
        private NetworkInfo info;
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {
                info = m_connectivity_manager.getActiveNetworkInfo();

                if(info != null && info.isAvailable()){
                    if ((info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected())
                            || (info.getType() == ConnectivityManager.TYPE_ETHERNET && info.isConnected())) {
                        set_network_type(NETWORK_TYPE.WIFI);
                    } else if (info.getType() == ConnectivityManager.TYPE_MOBILE && info.isConnected()) {
                        set_network_type(NETWORK_TYPE.MOBILE);
                    }
                }
                else{
                    set_network_type(NETWORK_TYPE.DOWN);
                }
            }
        }
    };

    /**
     * True between start and stop; the message handler drops everything while it is false.
     */
    private static boolean m_started = false;
    /**
     * When true on a MOBILE network, registered cameras stay disconnected and the one-off camera
     * is cleared.
     */
    private static boolean m_forbidden_in_mobile = false;

    /**
     * Passed unchanged to RCIPCam.Init; it is public and non-final, so it only has an effect if
     * changed before init.
     */
    public static int init_flag = 15;
    /**
     * Registered cameras keyed by camera id; LinkedHashMap keeps the order in which they were
     * added for every iteration.
     */
    private static LinkedHashMap<String, IPCam> m_ipcam_list = new LinkedHashMap<String, IPCam>();
    /**
     * Discovered cameras keyed by id; emptied whenever discovery is restarted or stopped.
     */
    private static LinkedHashMap<String,DISCOVERED_CAMERA_INFO> m_cameras_discovered_list = new LinkedHashMap<String,DISCOVERED_CAMERA_INFO>();
    /**
     * Notified in registration order; add_listener keeps out duplicates.
     */
    private static ArrayList<IPCamMgr_Listener> m_listener_list = new ArrayList<IPCamMgr_Listener>();

    /**
     * Stops the manager when the device is non-interactive or when the top task belongs to another
     * package.
     */
    private static Runnable m_check_background_runnable = new Runnable() {
        @Override
        public void run() {
            if (null != m_context) {
                if (m_started) {
                    //check if we have run on the forground.

                    boolean inbackground = false;

                    //check if the screen is plugged off
                    PowerManager power_manager = (PowerManager)m_context.getSystemService(Context.POWER_SERVICE);
                    // isInteractive is available from API 20; older releases use isScreenOn.
                    inbackground = (Build.VERSION.SDK_INT >= 20) ? !power_manager.isInteractive() : !power_manager.isScreenOn();
                    if (!inbackground) {
                        //check if current top activity is not a activity of this app.
                        ActivityManager am = (ActivityManager)m_context.getSystemService(Context.ACTIVITY_SERVICE);
                        // Asks only for the top task; an empty result is treated as background.
                        List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1);
                        inbackground = runningTaskInfo.isEmpty() || !runningTaskInfo.get(0).baseActivity.getPackageName().equals(m_context.getPackageName());
                    }

                    if (inbackground) {
                        // stop leaves m_started false, so later runs do nothing until restart is
                        // called.
                        stop();
                    }
                }
            }

            // Reposts itself every 2000 ms unconditionally, so once init posts it, the check keeps
            // running even while stopped or after deinit.
            Handler h = new Handler();
            h.postAtTime(m_check_background_runnable, SystemClock.uptimeMillis() + 2000);
        }
    };


    /**
     * Applies discovery events to the manager's state on the handler's thread.
     */
    private static class IPCamMgrHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Messages queued before stop are still delivered; dropping them keeps the map cleared
            // by stop from being refilled.
            if (!m_started) {
                //just ignore the old messages after we have stopped.
                return;
            }

            switch (msg.what) {
                case MSG_CAMERA_DISCOVERED:
                case MSG_CAMERA_UPDATED: {
                    DISCOVERED_CAMERA_INFO info = (DISCOVERED_CAMERA_INFO) msg.obj;
                    // Reports with either of these two addresses are dropped and never reach the
                    // map.
                    if (info.current_ip.equals("0.0.0.0") || info.current_ip.equals("169.78.32.56") ) {
                        //get a invalid ip address, just ignore it.
                        break;
                    }

                    // used tells whether a discovered camera is already registered; add_camera,
                    // remove_camera and clear_cameras_list keep it in step afterwards.
                    if ( m_ipcam_list.get(info.camera_id) != null) {
                        info.used = true;
                    }
                    else {
                        info.used = false;
                    }

                    // Remove then put moves the entry to the end of the insertion order, so the
                    // most recently reported camera iterates last; a bare put would keep its old
                    // place.
                    m_cameras_discovered_list.remove(info.camera_id);
                    m_cameras_discovered_list.put(info.camera_id, info);

                } break;

                case MSG_CAMERA_DISAPPEARED: {
                    String id = (String) msg.obj;
                    // An id that is not in the map makes this a no-op.
                    m_cameras_discovered_list.remove(id);
                } break;

                case MSG_CAMERA_SCAN_WIFI_RESULT: {
                    SCAN_WIFI_RESULT result = (SCAN_WIFI_RESULT) msg.obj;
                    // The result was already parsed and sorted in the discovery callback; here it
                    // is only fanned out.
                    for (IPCamMgr_Listener listener : m_listener_list) {
                        listener.on_discover_scan_wifi_result(result.id, result.error, result.times_of_retry_auth, result.delay_of_retry_auth, result.ap_list);
                    }
                } break;

                case MSG_CAMERA_SET_WIFI_RESULT: {
                    SET_WIFI_RESULT result = (SET_WIFI_RESULT) msg.obj;
                    for (IPCamMgr_Listener listener : m_listener_list) {
                        listener.on_discover_set_wifi_result(result.id, result.error, result.times_of_retry_auth, result.delay_of_retry_auth);
                    }
                } break;

                case MSG_CAMERA_RESTORE_FACTORY_DONE: {
                    String id = (String) msg.obj;
                    for (IPCamMgr_Listener listener : m_listener_list) {
                        listener.on_discover_restore_factory_done(id);
                    }
                } break;
            }
        }
    }

    /**
     * Message codes for the handler; DISCOVERED and UPDATED are processed identically.
     */
    private static final int MSG_CAMERA_DISCOVERED = 0;
    private static final int MSG_CAMERA_UPDATED = 1;
    private static final int MSG_CAMERA_DISAPPEARED = 2;
    private static final int MSG_CAMERA_SCAN_WIFI_RESULT = 3;
    private static final int MSG_CAMERA_SET_WIFI_RESULT = 4;
    private static final int MSG_CAMERA_RESTORE_FACTORY_DONE = 5;
    /**
     * Built during static initialization with the no-argument Handler constructor, so it binds to
     * the looper of the thread that first loads this class, and that thread must have one.
     */
    private static Handler m_camera_discover_handler = new IPCamMgrHandler();

    /**
     * Carries a parsed scan result from the discovery callback to the handler.
     */
    private static class SCAN_WIFI_RESULT {
        public String id;

        public IPCam.ERROR error;
        public int times_of_retry_auth;
        public int delay_of_retry_auth;

        /**
         * Never null once the callback has run; it is empty when the SDK reported an error.
         */
        ArrayList<IPCam.wifi_scan_listener.ap_info> ap_list;
    }

    private static class SET_WIFI_RESULT {
        public String id;

        public IPCam.ERROR error;
        public int times_of_retry_auth;
        public int delay_of_retry_auth;
    }

    /**
     * Each callback only posts a message, so shared state changes on the handler's thread; only
     * the scan callback does work of its own by parsing JSON.
     */
    private static DiscoverListener m_discover_listener = new DiscoverListener() {
        @Override
        public void OnCameraDiscovered(DISCOVERED_CAMERA_INFO info) {
            m_camera_discover_handler.obtainMessage(MSG_CAMERA_DISCOVERED, info).sendToTarget();
        }

        @Override
        public void OnCameraUpdated(DISCOVERED_CAMERA_INFO info) {
            m_camera_discover_handler.obtainMessage(MSG_CAMERA_UPDATED, info).sendToTarget();
        }

        @Override
        public void OnCameraDisappeared(String id) {
            m_camera_discover_handler.obtainMessage(MSG_CAMERA_DISAPPEARED, id).sendToTarget();
        }

        @Override
        public void OnCameraScanWifiResult(String id, int sdk_error, int times_of_retry_auth, int delay_of_retry_auth, String ap_list_json) {
            SCAN_WIFI_RESULT result = new SCAN_WIFI_RESULT();
            result.id = id;

            result.error = IPCam.parse_sdk_error(sdk_error);
            result.delay_of_retry_auth = delay_of_retry_auth;
            result.times_of_retry_auth = times_of_retry_auth;

            result.ap_list = new ArrayList<IPCam.wifi_scan_listener.ap_info>();

            // JSON is parsed only on success; otherwise the empty list is sent with the SDK error.
            if (result.error == IPCam.ERROR.NO_ERROR && ap_list_json != null) {
                try {
                    JSONArray jarray = new JSONArray(ap_list_json);
                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject jobj = jarray.getJSONObject(i);

                        // Entries whose type is not 0 are skipped.
                        if (jobj.getInt("type") != 0) {
                            continue;
                        }

                        IPCam.wifi_scan_listener.ap_info ap = new IPCam.wifi_scan_listener.ap_info();
                        ap.bssid = jobj.getString("bssid");
                        ap.ssid = jobj.getString("ssid");
                        ap.rssi = jobj.getInt("rssi");

                        ap.auth = IPCam.parse_wifi_auth(jobj.getInt("auth"));
                        // Access points with an unrecognised auth or encrypt value are dropped one
                        // by one rather than failing the whole scan.
                        if (ap.auth == IPCam.WIFI_AUTH.UNKNOWN) {
                            continue;
                        }

                        ap.encrypt = IPCam.parse_wifi_encrypt(jobj.getInt("encrypt"));
                        if (ap.encrypt == IPCam.WIFI_ENCRYPT.UNKNOWN) {
                            continue;
                        }

                        result.ap_list.add(ap);
                    }

                    //sort the list.
                    IPCam.APComparator comparator = new IPCam.APComparator();
                    // The order comes from IPCam.APComparator.
                    Collections.sort(result.ap_list, comparator);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    result.error = IPCam.ERROR.DEVICE_BAD_REQUEST;
                }
            }

            m_camera_discover_handler.obtainMessage(MSG_CAMERA_SCAN_WIFI_RESULT, result).sendToTarget();
        }

        @Override
        public void OnCameraSetWifiResult(String id, int sdk_error, int times_of_retry_auth, int delay_of_retry_auth) {
            SET_WIFI_RESULT result = new SET_WIFI_RESULT();
            result.id = id;

            result.error = IPCam.parse_sdk_error(sdk_error);
            result.delay_of_retry_auth = delay_of_retry_auth;
            result.times_of_retry_auth = times_of_retry_auth;

            m_camera_discover_handler.obtainMessage(MSG_CAMERA_SET_WIFI_RESULT, result).sendToTarget();
        }

        @Override
        public void OnCameraRestoreFactoryDone(String id) {
            m_camera_discover_handler.obtainMessage(MSG_CAMERA_RESTORE_FACTORY_DONE, id).sendToTarget();
        }
    };

    /**
     * One-off connection kept apart from m_ipcam_list; stop and the mobile-forbidden paths clear
     * it.
     */
    private static IPCam m_disposable_ipcam = null;

    /**
     * Empties the map so every camera is reported afresh; does nothing while stopped.
     */
    static public void rediscover_cameras() {
        if (m_started) {
            RCIPCam.StopDiscoverCameras();
            m_cameras_discovered_list.clear();
            RCIPCam.StartDiscoverCameras(m_discover_listener);
        }
    }

    /**
     * Does nothing if already started. On WIFI, connections start after 1 s; on DOWN, they start
     * at once; on MOBILE with the flag set, none start.
     */
    private static void start() {
        if (m_started) {
            return;
        }
        m_started = true;

        RCIPCam.StartDiscoverCameras(m_discover_listener);

        // Cameras stay disconnected here; set_network_type or set_forbidden_in_mobile connects
        // them when the condition changes.
        if (m_network_type == NETWORK_TYPE.MOBILE && m_forbidden_in_mobile) {

        }
        else {
            if (m_network_type == NETWORK_TYPE.WIFI) {
                //当前是wifi网络, 稍后再启动.
                Runnable check_runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (m_started) {
                            for (IPCam ipcam : m_ipcam_list.values()) {
                                ipcam.start_connect(true, RECONNECT_DELAY);
                            }
                        }
                    }
                };
                new Handler().postAtTime(check_runnable, SystemClock.uptimeMillis() + 1000);
            }
            else {
                //马上启动连接.
                for (IPCam ipcam : m_ipcam_list.values()) {
                    ipcam.start_connect(true, RECONNECT_DELAY);
                }
            }
        }
    }

    /**
     * Registered cameras stay in m_ipcam_list, so a later start reconnects the same set.
     */
    private static void stop() {
        if (m_started) {
            RCIPCam.StopDiscoverCameras();
            m_cameras_discovered_list.clear();

            clear_disposable_camera();

            // In this state start does not connect cameras, and entering it stops them, so they
            // are skipped here.
            if (m_network_type == NETWORK_TYPE.MOBILE && m_forbidden_in_mobile) {

            }
            else {
                for (IPCam ipcam : m_ipcam_list.values()) {
                    ipcam.stop_connect();
                }
            }

            // Cleared last so the handler keeps working until discovery is stopped.
            m_started = false;
        }
    }

    /**
     * Acts at once only on a MOBILE network, and then without checking m_started; on other
     * networks the flag is only stored.
     */
    static public void set_forbidden_in_mobile(boolean forbidden_in_mobile) {
        if (m_forbidden_in_mobile != forbidden_in_mobile) {
            m_forbidden_in_mobile = forbidden_in_mobile;

            if (m_network_type == NETWORK_TYPE.MOBILE) {
                if (!m_forbidden_in_mobile) {
                    for (IPCam ipcam : m_ipcam_list.values()) {
                        ipcam.start_connect(true, RECONNECT_DELAY);
                    }
                }
                else {
                    for (IPCam ipcam : m_ipcam_list.values()) {
                        ipcam.stop_connect();
                    }
                    clear_disposable_camera();
                }
            }
        }
    }

    /**
     * Returns the live map, which the handler keeps changing; callers see later updates.
     */
    static public LinkedHashMap<String,DISCOVERED_CAMERA_INFO> get_discovered_cameras_list() {
        return m_cameras_discovered_list;
    }

    static public LinkedHashMap<String, IPCam> get_cameras_list() {
        return m_ipcam_list;
    }

    static public IPCam get_camera(String camera_id) {
        return m_ipcam_list.get(camera_id);
    }

    /**
     * Returns null for an id that is already registered and leaves that camera untouched.
     * Listeners hear of the new camera before it is connected, and it connects under the same
     * network rule as start.
     */
    static public IPCam add_camera(String alias, String camera_id, String user, String pwd, boolean https) {
        //reject if any camera with the same id has already been added.
        if (m_ipcam_list.containsKey(camera_id)) {
            return null;
        }

        IPCam ipcam = new IPCam();

        ipcam.set_alias(alias);
        ipcam.set_https(https);
        ipcam.set_camera_id(camera_id);
        ipcam.set_pwd(pwd);
        ipcam.set_user(user);

        // Marks a matching discovered entry as already registered.
        DISCOVERED_CAMERA_INFO info = m_cameras_discovered_list.get(camera_id);
        if (info != null) {
            info.used = true;
        }

        m_ipcam_list.put(camera_id, ipcam);

        for (IPCamMgr_Listener listener : m_listener_list) {
            listener.on_camera_added(camera_id);
        }

        if (m_started) {
            if (m_network_type == NETWORK_TYPE.MOBILE && m_forbidden_in_mobile) {

            }
            else {
                ipcam.start_connect(true, RECONNECT_DELAY);
            }
        }

        return ipcam;
    }

    /**
     * Returns the removed camera, or null if none; any discovered entry with this id is marked
     * unused either way.
     */
    static public IPCam remove_camera(String camera_id) {
        IPCam ipcam = m_ipcam_list.remove(camera_id);

        if (ipcam != null) {
            ipcam.stop_connect();

            for (IPCamMgr_Listener listener : m_listener_list) {
                listener.on_camera_removed(camera_id);
            }
        }

        DISCOVERED_CAMERA_INFO info = m_cameras_discovered_list.get(camera_id);
        if (info != null) {
            info.used = false;
        }

        return ipcam;
    }

    /**
     * Sends one on_cameras_cleared instead of an on_camera_removed per camera.
     */
    static public void clear_cameras_list() {
        for (IPCam ipcam : m_ipcam_list.values()) {
            ipcam.stop_connect();
        }

        for (DISCOVERED_CAMERA_INFO info : m_cameras_discovered_list.values()) {
            info.used = false;
        }

        m_ipcam_list.clear();

        for (IPCamMgr_Listener listener : m_listener_list) {
            listener.on_cameras_cleared();
        }
    }

    /**
     * Stops before changing the password, then reconnects only when the network rule used by start
     * allows it.
     */
    static public void update_camera_pwd(String camera_id, String pwd) {
        IPCam ipcam = m_ipcam_list.get(camera_id);
        if (ipcam == null) {
            return;
        }

        ipcam.stop_connect();
        ipcam.set_pwd(pwd);

        if (m_started) {
            if (m_network_type == NETWORK_TYPE.MOBILE && m_forbidden_in_mobile) {

            }
            else {
                ipcam.start_connect(true, RECONNECT_DELAY);
            }
        }
    }

    /**
     * Same sequence as update_camera_pwd, changing the user instead.
     */
    static public void update_camera_user(String camera_id, String user) {
        IPCam ipcam = m_ipcam_list.get(camera_id);
        if (ipcam == null) {
            return;
        }

        ipcam.stop_connect();
        ipcam.set_user(user);

        if (m_started) {
            if (m_network_type == NETWORK_TYPE.MOBILE && m_forbidden_in_mobile) {

            }
            else {
                ipcam.start_connect(true, RECONNECT_DELAY);
            }
        }
    }

    /**
     * Reconnects the camera with unchanged settings, under the same network rule.
     */
    static public void reset_camera(String camera_id) {
        IPCam ipcam = m_ipcam_list.get(camera_id);
        if (ipcam == null) {
            return;
        }

        ipcam.stop_connect();

        if (m_started) {
            if (m_network_type == NETWORK_TYPE.MOBILE && m_forbidden_in_mobile) {

            }
            else {
                ipcam.start_connect(true, RECONNECT_DELAY);
            }
        }
    }

    /**
     * Order matters: the connectivity manager must exist before the receiver can fire, and
     * RCIPCam.Init must precede start, which begins discovery. The first background check runs
     * 2000 ms later.
     */
    static public void init(Context context) {
        m_context = context;

        WifiManager manager = (WifiManager) m_context.getSystemService(Context.WIFI_SERVICE);
        m_multicast_lock = manager.createMulticastLock("obnolor");
        m_wifi_lock = manager.createWifiLock("obnolor");

        m_multicast_lock.acquire();
        m_wifi_lock.acquire();

        m_connectivity_manager = (ConnectivityManager) m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        m_context.registerReceiver(m_Receiver, mFilter);

        RCIPCam.Init(init_flag);

        start();

        //start a timer to check if we have been moved into the background
        Handler h = new Handler();
        h.postAtTime(m_check_background_runnable, SystemClock.uptimeMillis() + 2000);
    }

    /**
     * Relies on the locks and context that init set. The registry and listeners are emptied, so a
     * new init begins with no cameras.
     */
    static public void deinit() {
        stop();
        RCIPCam.Deinit();

        m_ipcam_list.clear();
        m_listener_list.clear();

        m_wifi_lock.release();
        m_multicast_lock.release();

        m_context.unregisterReceiver(m_Receiver);

        m_context = null;
    }

    /**
     * Just calls start, so it does nothing while running; need_restart reports whether a stop,
     * such as the background check's, has happened.
     */
    static public void restart() {
        start();
    }

    static public boolean need_restart() {
        return !m_started;
    }

    /**
     * contains uses equals, so an equal listener is not added twice.
     */
    static public void add_listener(IPCamMgr_Listener listener) {
        if (!m_listener_list.contains(listener)) {
            m_listener_list.add(listener);
        }
    }

    static public void remove_listener(IPCamMgr_Listener listener) {
        m_listener_list.remove(listener);
    }

    /**
     * Returns BAD_STATUS while stopped; otherwise returns the immediate SDK error. The scan
     * outcome arrives later through on_discover_scan_wifi_result.
     */
    static public IPCam.ERROR discover_scan_wifi(String id, String user, String pwd) {
        if (!m_started) {
            return IPCam.ERROR.BAD_STATUS;
        }

        int sdk_err = RCIPCam.DiscoverScanWifi(id, user, pwd);
        return IPCam.parse_sdk_error(sdk_err);
    }

    /**
     * Result arrives later through on_discover_set_wifi_result.
     */
    static public IPCam.ERROR set_wifi(String id, String user, String pwd, String ssid, String wpa_psk) {
        if (!m_started) {
            return IPCam.ERROR.BAD_STATUS;
        }

        int sdk_err = RCIPCam.DiscoverSetWifi(id, user, pwd, ssid, wpa_psk);
        return IPCam.parse_sdk_error(sdk_err);
    }

    /**
     * Completion arrives later through on_discover_restore_factory_done.
     */
    static public IPCam.ERROR discover_restore_factory(String id) {
        if (!m_started) {
            return IPCam.ERROR.BAD_STATUS;
        }

        int sdk_err = RCIPCam.DiscoverRestoreFactory(id);
        return IPCam.parse_sdk_error(sdk_err);
    }

    static public IPCam get_disposable_camera() {
        return m_disposable_ipcam;
    }

    /**
     * 设定1次性连接的camera.
     * @param camera_id   camera的id; camera的密码; 连接是否使用https.
     * @return 如果连接成功,则返回true, 否则返回false.
     */
    static public boolean set_disposable_camera(String camera_id, String user, String pwd, boolean https) {
        // Returns false without change while stopped. Otherwise any previous one-off camera is
        // stopped first, and the new one is kept only if start_connect returns NO_ERROR.
        if (m_started) {
            clear_disposable_camera();

            IPCam ipcam = new IPCam();

            ipcam.set_https(https);
            ipcam.set_camera_id(camera_id);
            ipcam.set_pwd(pwd);
            ipcam.set_user(user);

            IPCam.ERROR err = ipcam.start_connect(true, RECONNECT_DELAY);
            if (IPCam.ERROR.NO_ERROR == err) {
                m_disposable_ipcam = ipcam;
                return true;
            }
        }

        return false;
    }

    /**
     * 清除1次性连接的camera.
     */
    static public void clear_disposable_camera( ) {
        if (null != m_disposable_ipcam) {
            m_disposable_ipcam.stop_connect();
            m_disposable_ipcam = null;
        }
    }

    /**
     * On failure the camera, already stopped, is dropped and false is returned; false also means
     * no one-off camera exists.
     */
    static public boolean update_disposable_camera_pwd(String pwd) {
        if (null != m_disposable_ipcam) {
            m_disposable_ipcam.stop_connect();
            m_disposable_ipcam.set_pwd(pwd);

            IPCam.ERROR err = m_disposable_ipcam.start_connect(true, RECONNECT_DELAY);
            if (IPCam.ERROR.NO_ERROR == err) {
                return true;
            }

            m_disposable_ipcam = null;
        }
        return false;
    }

    /**
     * Same as update_disposable_camera_pwd without changing anything before reconnecting.
     */
    static public boolean reset_disposable_camera() {
        if (null != m_disposable_ipcam) {
            m_disposable_ipcam.stop_connect();

            IPCam.ERROR err = m_disposable_ipcam.start_connect(true, RECONNECT_DELAY);
            if (IPCam.ERROR.NO_ERROR == err) {
                return true;
            }

            m_disposable_ipcam = null;
        }
        return false;
    }

    /**
     * The add, remove and clear callbacks run on the caller's thread; the discover callbacks run
     * on the handler's thread.
     */
    static public interface IPCamMgr_Listener {
        public void on_camera_added(String id);
        public void on_camera_removed(String id);
        public void on_cameras_cleared();

        public void on_discover_scan_wifi_result(String id, IPCam.ERROR error, int times_of_retry_auth, int delay_of_retry_auth, ArrayList<IPCam.wifi_scan_listener.ap_info> ap_list);
        public void on_discover_set_wifi_result(String id, IPCam.ERROR error, int times_of_retry_auth, int delay_of_retry_auth);

        public void on_discover_restore_factory_done(String id);
    }


    /**
     * Passed to every start_connect call here; its unit is whatever IPCam.start_connect expects.
     */
    static public final int RECONNECT_DELAY = 5;
}
