/*
 * Holds one camera session as a native handle plus its status. start_connect resets the session
 * and opens it; the library's ManipulateListener callbacks then drive status changes, and
 * listeners hear about status, frames and monitored values. On connect it reads the camera's
 * properties and starts a monitor loop on one work thread shared by all instances. On failure or
 * disconnect it closes the handle and, with auto-reconnect on, schedules another connect. connect
 * and the status callback share the instance lock, and stop_connect cancels pending work before
 * closing the handle.
 */
package com.obnolor.ipcam;

import android.os.Handler;
import android.os.HandlerThread;

import com.obnolor.ipcammgr.IPCamMgr;
import com.obnolor.rcipcam.DISCOVERED_CAMERA_INFO;
import com.obnolor.rcipcam.IR_FRAME;
import com.obnolor.rcipcam.ManipulateListener;
import com.obnolor.rcipcam.RCIPCam;
import com.obnolor.rcipcam.VIDEO_FRAME;

import org.json.JSONObject;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One IP camera session over the native RCIPCam library: connects (to an address, or to a camera
 * id found by discovery), keeps reconnecting when asked to, plays the video stream and hands the
 * frames, the connection status and the camera's monitored values to its listeners.
 * <p>
 * Once connected it reads the camera's properties (RCIPCam.GetProperties: a JSON object whose
 * "fw_version" is the firmware version and whose "voudp" is 1 when video is to be played over UDP)
 * and polls the monitored values (RCIPCam.MonitorStatus: a JSON object of names and int values,
 * such as "button1", "button2", "led", "power_down", "swift_low_voltage") twice a second; each
 * value that changed after the first reading is reported.
 */
public class IPCam {

    public enum ERROR {
        NO_ERROR,
        INTERNAL,
        BAD_STATUS,
        BAD_PARAM,
        RESTART_CONN,
        RELAY_TIMEOUT,
        RELAY_PEER_TIMEOUT,
        P2P_TIMEOUT,
        P2P_PEER_TIMEOUT,
        RUDP_TIMEOUT,
        RUDP_CLOSED,
        RELAY_CLOSED,
        P2P_MAX_SESSIONS,
        RELAY_MAX_SESSIONS,
        P2P_INVALID_ID,
        P2P_SERVER,
        P2P_OFFLINE,
        P2P_UNKNOWN,
        DEVICE_BAD_AUTH,
        DEVICE_MAX_SESSIONS,
        DEVICE_INTERNAL,
        DEVICE_BAD_PARAM,
        DEVICE_FORBIDDEN,
        DEVICE_OPERATION_FAIL,
        DEVICE_BAD_STATUS,
        DEVICE_UNKNOWN,
        DEVICE_BAD_PACKET,
        DEVICE_NOT_DISCOVERED,
        DEVICE_CLOSED,
        DEVICE_BROKEN,
        DEVICE_BAD_ID,
        DEVICE_TIMEOUT,
        DEVICE_DONE,
        RECORD_UNSUPPORT_CODEC,
        RECORD_DISK,
        RECORD_PARAM_CHANGED,
        /**
         * The camera's answer could not be read; no SDK code maps to it.
         */
        DEVICE_BAD_REQUEST
    }

    /**
     * Connection status, as RCIPCam reports it (DISCONNECTED 0 to P2P_FAIL 6).
     */
    public enum CONN_STATUS {
        DISCONNECTED,
        CONNECTING,
        AUTHING,
        CONNECTED,
        CONNECT_FAIL,
        P2P_CONNECTING,
        P2P_FAIL
    }

    public enum WIFI_AUTH {
        UNKNOWN,
        OPEN,
        WEP,
        WPAPSK,
        WPA2PSK
    }

    public enum WIFI_ENCRYPT {
        UNKNOWN,
        NONE,
        WEP,
        TKIP,
        AES
    }

    /**
     * Pan/tilt/zoom commands of RCIPCam.PTZControl, by action code.
     */
    public enum PTZ_CMD {
        MOTOR(0);

        private final int action;

        PTZ_CMD(int action) {
            this.action = action;
        }
    }

    /**
     * What an IPCam tells the code using it; callbacks come on the library's threads.
     */
    public interface IPCam_Listener {
        void on_status_changed(IPCam ipcam);

        void on_camera_video_data(IPCam ipcam, VIDEO_FRAME vf);

        void on_camera_power_down_value_changed(IPCam ipcam);

        void on_camera_swift_low_voltage_status_changed(IPCam ipcam);

        void on_monitored_status_changed(IPCam ipcam, String key, int value);
    }

    /**
     * Access points a camera sees, from a WiFi scan of the discovery (IPCamMgr.discover_scan_wifi).
     */
    public interface wifi_scan_listener {
        class ap_info {
            public String bssid;
            public String ssid;
            public int rssi;
            public WIFI_AUTH auth;
            public WIFI_ENCRYPT encrypt;
        }
    }

    /**
     * Strongest signal first.
     */
    public static class APComparator implements Comparator<wifi_scan_listener.ap_info> {
        /**
         * Sorts by descending RSSI, so -40 comes before -70.
         */
        @Override
        public int compare(wifi_scan_listener.ap_info a, wifi_scan_listener.ap_info b) {
            return Integer.compare(b.rssi, a.rssi);
        }
    }

    /**
     * MONITOR_INTERVAL is the poll interval in ms. BUFFER_SIZE is the number of bytes given to the
     * library for each JSON answer.
     */
    private static final int MONITOR_INTERVAL = 500;
    private static final int BUFFER_SIZE = 4096;
    /**
     * Created on first use by work_handler and shared by every IPCam instance.
     */
    private static HandlerThread sWorkThread;
    private static Handler sWorkHandler;

    /**
     * Copy-on-write, so listeners can be added while a library thread iterates; each loop sees a
     * snapshot of the list.
     */
    private final List<IPCam_Listener> m_listeners = new CopyOnWriteArrayList<>();
    private String m_alias = "";
    private String m_camera_id = "";
    private String m_user = "";
    private String m_pwd = "";
    private boolean m_https = false;

    private String m_ip = "";
    private int m_port = 0;
    private boolean m_auto_reconnect = false;
    private int m_reconnect_delay = 0;
    /**
     * A value of -1 means no session. Both this and m_status are volatile because they are read on
     * library threads, the work thread and the caller's thread.
     */
    private volatile int m_handle = -1;
    private volatile CONN_STATUS m_status = CONN_STATUS.DISCONNECTED;
    private String m_fw_version = "";
    private boolean m_voudp = false;
    /**
     * The last value seen for each monitored key. Only runnables on the work thread touch it, so
     * it needs no lock.
     */
    private final HashMap<String, Integer> m_monitored = new HashMap<>();

    private final Runnable m_reconnect_runnable = new Runnable() {
        @Override
        public void run() {
            // Does nothing if stop_connect has cleared auto-reconnect, or if a session already
            // exists, by the time the delay runs out.
            if (m_auto_reconnect && m_handle < 0) {
                connect();
            }
        }
    };

    /**
     * Posted ahead of the monitor runnable on the same thread. A new connection's first reading
     * therefore finds the map empty and is taken as the baseline instead of being reported.
     */
    private final Runnable m_clear_monitored_runnable = new Runnable() {
        @Override
        public void run() {
            m_monitored.clear();
        }
    };

    private final Runnable m_monitor_runnable = new Runnable() {
        @Override
        public void run() {
            // The loop reschedules itself only while connected. Once the handle is dropped or the
            // status leaves CONNECTED, it stops on its next run.
            int handle = m_handle;
            if (handle < 0 || m_status != CONN_STATUS.CONNECTED) {
                return;
            }
            read_monitored_status(handle);
            work_handler().postDelayed(this, MONITOR_INTERVAL);
        }
    };

    /**
     * Static and synchronized, so two first callers cannot each start a thread.
     */
    private static synchronized Handler work_handler() {
        if (sWorkHandler == null) {
            sWorkThread = new HandlerThread("IPCam");
            sWorkThread.start();
            sWorkHandler = new Handler(sWorkThread.getLooper());
        }
        return sWorkHandler;
    }

    public static ERROR parse_sdk_error(int sdk_error) {
        // Any code at or above RC_ERROR_OK counts as success. A negative code is negated into an
        // index: -2 gives BAD_STATUS and -35 gives RECORD_PARAM_CHANGED, while anything below -35
        // falls back to INTERNAL.
        if (sdk_error >= RCIPCam.RC_ERROR_OK) {
            return ERROR.NO_ERROR;
        }
        // RC_ERROR_INTERNAL (-1) to RC_ERROR_RECORD_PARAM_CHANGED (-35) follow the enum order.
        int index = -sdk_error;
        if (index <= -RCIPCam.RC_ERROR_RECORD_PARAM_CHANGED) {
            return ERROR.values()[index];
        }
        return ERROR.INTERNAL;
    }

    /**
     * auth of a scanned access point: 0 open, 1 WEP, 2 WPA-PSK, 3 WPA2-PSK.
     */
    public static WIFI_AUTH parse_wifi_auth(int auth) {
        switch (auth) {
            case 0:
                return WIFI_AUTH.OPEN;
            case 1:
                return WIFI_AUTH.WEP;
            case 2:
                return WIFI_AUTH.WPAPSK;
            case 3:
                return WIFI_AUTH.WPA2PSK;
            default:
                return WIFI_AUTH.UNKNOWN;
        }
    }

    /**
     * encrypt of a scanned access point: 0 none, 1 WEP, 2 TKIP, 3 AES.
     */
    public static WIFI_ENCRYPT parse_wifi_encrypt(int encrypt) {
        switch (encrypt) {
            case 0:
                return WIFI_ENCRYPT.NONE;
            case 1:
                return WIFI_ENCRYPT.WEP;
            case 2:
                return WIFI_ENCRYPT.TKIP;
            case 3:
                return WIFI_ENCRYPT.AES;
            default:
                return WIFI_ENCRYPT.UNKNOWN;
        }
    }

    public void add_listener(IPCam_Listener listener) {
        // A listener that is already present is not added a second time.
        if (!m_listeners.contains(listener)) {
            m_listeners.add(listener);
        }
    }

    public void set_alias(String alias) {
        m_alias = alias;
    }

    public void set_camera_id(String camera_id) {
        m_camera_id = camera_id;
    }

    public void set_user(String user) {
        m_user = user;
    }

    public void set_pwd(String pwd) {
        m_pwd = pwd;
    }

    public void set_https(boolean https) {
        m_https = https;
    }

    public CONN_STATUS status() {
        return m_status;
    }

    public String current_fw_version() {
        return m_fw_version;
    }

    /**
     * The camera wants its video played over UDP.
     */
    public boolean voudp() {
        return m_voudp;
    }

    /**
     * Connects to the camera at ip:port.
     *
     * @param auto_reconnect  connect again, reconnect_delay seconds after the connection failed or
     *                        dropped, until stop_connect
     */
    public ERROR start_connect(String ip, int port, boolean auto_reconnect, int reconnect_delay) {
        // Any previous session is closed first, which also cancels its pending reconnect and
        // monitor work.
        stop_connect();
        m_ip = ip;
        m_port = port;
        m_auto_reconnect = auto_reconnect;
        m_reconnect_delay = reconnect_delay;
        return connect();
    }

    /**
     * Connects to the camera set with set_camera_id: at the address discovery found it on, else by
     * its id.
     */
    public ERROR start_connect(boolean auto_reconnect, int reconnect_delay) {
        // Port 0 is passed either way. If discovery has not seen this id, the address is empty and
        // ConnectCamera gets only the id.
        DISCOVERED_CAMERA_INFO info = IPCamMgr.get_discovered_cameras_list().get(m_camera_id);
        return start_connect(info != null ? info.current_ip : "", 0, auto_reconnect, reconnect_delay);
    }

    /**
     * Sets CONNECTING without telling listeners; they learn of status changes through the
     * callback. The lock is held until the handle is stored, so OnStatus for this session cannot
     * see an old m_handle. A negative handle is an SDK error: the status becomes CONNECT_FAIL and
     * the mapped error is returned.
     */
    private synchronized ERROR connect() {
        m_status = CONN_STATUS.CONNECTING;
        int handle = RCIPCam.ConnectCamera(m_ip, m_camera_id, m_port, m_user, 0, false, m_pwd, "", "",
                false, 0, m_manipulate_listener);
        if (handle < 0) {
            m_status = CONN_STATUS.CONNECT_FAIL;
            return parse_sdk_error(handle);
        }
        m_handle = handle;
        return ERROR.NO_ERROR;
    }

    public void stop_connect() {
        // Auto-reconnect is cleared and m_handle is set to -1 before DisconnectCamera. A
        // DISCONNECTED callback during teardown then neither schedules a retry nor closes the
        // handle a second time. Listeners are told only if a session was open.
        m_auto_reconnect = false;
        work_handler().removeCallbacks(m_reconnect_runnable);
        work_handler().removeCallbacks(m_monitor_runnable);
        int handle = m_handle;
        m_handle = -1;
        if (handle >= 0) {
            RCIPCam.DisconnectCamera(handle);
            m_status = CONN_STATUS.DISCONNECTED;
            for (IPCam_Listener listener : m_listeners) {
                listener.on_status_changed(this);
            }
        }
    }

    public ERROR play_video(int channel) {
        // Without a session, the bad-status code is mapped and returned without calling the
        // library.
        return parse_sdk_error(m_handle < 0 ? RCIPCam.RC_ERROR_BAD_STATUS : RCIPCam.PlayVideo(m_handle, channel));
    }

    public ERROR play_video_over_udp(int channel) {
        return parse_sdk_error(m_handle < 0 ? RCIPCam.RC_ERROR_BAD_STATUS : RCIPCam.PlayVideoOverUdp(m_handle, channel));
    }

    public void stop_video() {
        if (m_handle >= 0) {
            RCIPCam.StopVideo(m_handle);
        }
    }

    /**
     * @return the SDK result, RC_ERROR_OK or an RC_ERROR_* code
     */
    public int ptz_control(PTZ_CMD cmd, int param) {
        // Returns the raw SDK code, not an ERROR; parse_sdk_error turns it into the enum.
        if (m_handle < 0) {
            return RCIPCam.RC_ERROR_BAD_STATUS;
        }
        return RCIPCam.PTZControl(m_handle, cmd.action, param);
    }

    private void read_properties(int handle) {
        // A length above the buffer size is capped to it, and a length of 0 or less leaves the old
        // values in place. A missing fw_version keeps the previous value, while a missing voudp
        // resets it to false. A parse error is logged.
        byte[] buf = new byte[BUFFER_SIZE];
        int length = RCIPCam.GetProperties(handle, buf);
        if (length <= 0) {
            return;
        }
        try {
            JSONObject properties = new JSONObject(new String(buf, 0, Math.min(length, buf.length), "UTF-8"));
            m_fw_version = properties.optString("fw_version", m_fw_version);
            m_voudp = properties.optInt("voudp", 0) == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void read_monitored_status(int handle) {
        byte[] buf = new byte[BUFFER_SIZE];
        int length = RCIPCam.MonitorStatus(handle, buf);
        if (length <= 0) {
            return;
        }
        try {
            JSONObject values = new JSONObject(new String(buf, 0, Math.min(length, buf.length), "UTF-8"));
            // is_first is true only when the map was empty at the start of this pass. Afterwards a
            // key counts as changed when its value differs or when it first appears. Example: led
            // going from 0 to 1 calls on_monitored_status_changed(this, "led", 1), while
            // power_down and swift_low_voltage get their own callbacks, which carry no value. A
            // value that is not an int throws and ends the pass; keys read before it stay stored.
            boolean is_first = m_monitored.isEmpty();
            Iterator<String> keys = values.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                int value = values.getInt(key);
                Integer old = m_monitored.put(key, value);
                if (is_first || (old != null && old == value)) {
                    continue;
                }
                for (IPCam_Listener listener : m_listeners) {
                    if ("power_down".equals(key)) {
                        listener.on_camera_power_down_value_changed(this);
                    } else if ("swift_low_voltage".equals(key)) {
                        listener.on_camera_swift_low_voltage_status_changed(this);
                    } else {
                        listener.on_monitored_status_changed(this, key, value);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Callbacks of the native session.
     */
    private final ManipulateListener m_manipulate_listener = new ManipulateListener() {
        @Override
        public void OnStatus(int status, int error) {
            // connect() holds the lock until the handle of a new session is stored.
            synchronized (IPCam.this) {
                on_status(status);
            }
        }

        private void on_status(int status) {
            CONN_STATUS[] all = CONN_STATUS.values();
            // The status number is mapped by ordinal; a number outside 0 to 6 is treated as
            // CONNECT_FAIL.
            m_status = status >= 0 && status < all.length ? all[status] : CONN_STATUS.CONNECT_FAIL;
            int handle = m_handle;
            // On CONNECTED the properties are read on this callback thread. Any running monitor
            // loop is then cancelled, the map cleared and a new loop started, so only one loop
            // runs per camera.
            if (m_status == CONN_STATUS.CONNECTED && handle >= 0) {
                read_properties(handle);
                work_handler().removeCallbacks(m_monitor_runnable);
                work_handler().post(m_clear_monitored_runnable);
                work_handler().post(m_monitor_runnable);
            } else if (m_status == CONN_STATUS.DISCONNECTED || m_status == CONN_STATUS.CONNECT_FAIL
                    || m_status == CONN_STATUS.P2P_FAIL) {
                // DISCONNECTED, CONNECT_FAIL and P2P_FAIL end the session here. With a
                // reconnect_delay of 5, connect runs 5000 ms later; an earlier pending retry is
                // removed first, so only one is ever queued.
                work_handler().removeCallbacks(m_monitor_runnable);
                if (handle >= 0) {
                    m_handle = -1;
                    RCIPCam.DisconnectCamera(handle);
                }
                if (m_auto_reconnect) {
                    work_handler().removeCallbacks(m_reconnect_runnable);
                    work_handler().postDelayed(m_reconnect_runnable, m_reconnect_delay * 1000L);
                }
            }
            // Listeners hear every status, intermediate ones such as AUTHING included, after the
            // state above has been updated.
            for (IPCam_Listener listener : m_listeners) {
                listener.on_status_changed(IPCam.this);
            }
        }

        @Override
        public void OnVideoStatus(int status, int error) {
        }

        @Override
        public void OnVideoData(VIDEO_FRAME frame) {
            // Each frame goes to every listener on the library thread that delivered it.
            for (IPCam_Listener listener : m_listeners) {
                listener.on_camera_video_data(IPCam.this, frame);
            }
        }

        @Override
        public void OnIRVideoData(IR_FRAME frame) {
        }

        @Override
        public void OnAudioData(byte[] pcm) {
        }

        @Override
        public void OnCommData(byte[] data) {
        }

        @Override
        public void OnTFRecordEvent(int event, String name) {
        }
    };
}
