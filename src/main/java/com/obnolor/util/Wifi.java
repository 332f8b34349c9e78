/*
 * Tracks Android Wi‑Fi scanning and connecting as one static state machine driven by system
 * broadcasts, with scan() and connect() only starting an operation and reporting the outcome later
 * through a listener. init() must run first because it stores the WifiManager and context and
 * registers the receiver that advances m_wifi_action; deinit() undoes it. Scan results are sorted
 * by signal, filtered by security type and sorted into a camera list and a general access point
 * list, which callers copy out with the getters. Scanning and connecting share m_wifi_action, so
 * only one of them can be in progress at a time.
 */
package com.obnolor.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.obnolor.ipcam.IPCam.WIFI_AUTH;
import com.obnolor.ipcam.IPCam.WIFI_ENCRYPT;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Wifi {
	/**
	 * Set by init() and cleared by deinit(); get_9_ssid and deinit dereference it, so both need
	 * init() to have run first.
	 */
	private static Context m_context;
	private static WifiManager m_wifi_manager = null;

	/**
	 * Id returned by addNetwork in connect(), kept so the receiver can re-enable the same network
	 * when the link comes up on a different SSID.
	 */
	private static int m_network_id;
	private static ArrayList<AP> m_camera_list = new ArrayList<AP>();
	private static ArrayList<AP> m_ap_list = new ArrayList<AP>();

	/**
	 * Single state shared by the scan and connect flows: scanning moves IDLE, ENABLING, SCANNING
	 * and back to IDLE, while connecting moves IDLE, WAIT_CONNECT, CONNECTING, AUTHING, COMPLETED
	 * and back to IDLE.
	 */
	private static WIFI_ACTION m_wifi_action = WIFI_ACTION.IDLE;
	/**
	 * Uptime when the first startScan of a scan() call succeeded; rescans do not update it, so the
	 * 20 second limit covers the whole sequence of rescans.
	 */
	private static long m_wifi_scan_tick = 0;
	/**
	 * Counts supplicant DISCONNECTED events during one connect; it is reset when connect() starts
	 * and on the first association.
	 */
	private static int m_connect_wifi_error_times = 0;
	private static boolean m_scan_4_camera = false;
	private static List<String> m_scan_include_list = null;
	private static List<String> m_scan_exclude_list = null;
	private static scan_listener m_scan_listener = null;
	private static String m_ssid_to_connect = "";
	private static connect_listener m_connect_listener = null;
	/**
	 * With 3, the third disconnect while CONNECTING or COMPLETED reports failure, and the first
	 * two put the state back to CONNECTING.
	 */
	private static int MAX_WIFI_CONNECT_RETRY_TIMES = 3;

	public interface scan_listener {
		public void on_wifi_scan_result(boolean result);
	}

	public interface connect_listener {
		public void on_wifi_connect_result(boolean result);
	}

	private enum WIFI_ACTION {
		IDLE, ENABLING, SCANNING, WAIT_CONNECT, CONNECTING, AUTHING, COMPLETED
	}

	/**
	 * One filtered scan entry; connect() also reads auth, wep_key_index and key from it, so
	 * callers fill in key before connecting.
	 */
	public static class AP {
		public String bssid = "";
		public String ssid = "";
		/**
		 * Signal from 0 to 100 as computed by dbm2quality.
		 */
		public int quality = 0;
		public WIFI_AUTH auth = WIFI_AUTH.OPEN;
		public WIFI_ENCRYPT encrypt = WIFI_ENCRYPT.NONE;
		public int wep_key_index = 0;
		public String key = "";
	}

	/**
	 * Orders scan results by descending level (dBm), so the strongest network comes first in both
	 * lists.
	 */
	private static class SortByLevel implements Comparator<ScanResult> {

		@Override
		public int compare(ScanResult ap1, ScanResult ap2) {
			if (ap1.level > ap2.level)
				return -1;
			else if (ap1.level == ap2.level)
				return 0;
			else
				return 1;
		}
	}

	// Known SSID patterns of camera access points
	private static boolean is_camera_ap(String ssid) {
		// Each pattern is a fixed prefix, a dash, six digits, a dash and five uppercase letters,
		// and must match the whole SSID.
		if (ssid.matches("^RCAM-\\d{6}-[A-Z]{5}$"))
			return true;
		else if (ssid.matches("^SOSO-\\d{6}-[A-Z]{5}$"))
			return true;
		else if (ssid.matches("^LCAM-\\d{6}-[A-Z]{5}$"))
			return true;
		else if (ssid.matches("^YSTC-\\d{6}-[A-Z]{5}$"))
			return true;
		else if (ssid.matches("^RTEST-\\d{6}-[A-Z]{5}$"))
			return true;
		else
			return false;
	}

	/**
	 * "WPA2" also contains "WPA", so WPA2 entries set both flags. Checks run in order: WEP wins
	 * over everything, then WPA2 with PSK, then WPA with PSK. WPA without PSK (for example
	 * "[WPA2-EAP-CCMP]") gives UNKNOWN, and the scan handler drops those entries.
	 */
	private static WIFI_AUTH check_auth(String capabilities) {
		boolean is_wep = false;
		boolean is_wpa = false;
		boolean is_wpa2 = false;
		boolean is_psk = false;
		if (capabilities.contains("WEP") || capabilities.contains("wep")) {
			is_wep = true;
		}
		if (capabilities.contains("WPA") || capabilities.contains("wpa")) {
			is_wpa = true;
		}
		if (capabilities.contains("WPA2") || capabilities.contains("wpa2")) {
			is_wpa2 = true;
		}
		if (capabilities.contains("PSK") || capabilities.contains("psk")) {
			is_psk = true;
		}

		if (is_wep) {
			return WIFI_AUTH.WEP;
		} else if (is_wpa2 && is_psk) {
			return WIFI_AUTH.WPA2PSK;
		} else if (is_wpa && is_psk) {
			return WIFI_AUTH.WPAPSK;
		} else if (is_wpa) {
			return WIFI_AUTH.UNKNOWN;
		} else {
			return WIFI_AUTH.OPEN;
		}
	}

	/**
	 * CCMP is checked before TKIP, so a mixed "[WPA-PSK-TKIP+CCMP]" gives AES. UNKNOWN makes the
	 * scan handler drop a PSK entry.
	 */
	private static WIFI_ENCRYPT check_encrypt(String capabilities) {
		if (capabilities.contains("CCMP") || capabilities.contains("ccmp"))
			return WIFI_ENCRYPT.AES;
		if (capabilities.contains("TKIP") || capabilities.contains("tkip"))
			return WIFI_ENCRYPT.TKIP;
		return WIFI_ENCRYPT.UNKNOWN;
	}

	/**
	 * Scan and connect progress come only from the four broadcasts registered here, so nothing in
	 * the state machine advances before this call.
	 */
	public static void init(Context cxt) {
		m_wifi_manager = (WifiManager) cxt.getSystemService(Context.WIFI_SERVICE);
		m_context = cxt;
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		cxt.registerReceiver(m_Receiver, filter);
	}

	public static void deinit() {
		m_context.unregisterReceiver(m_Receiver);
		m_wifi_manager = null;
		m_context = null;
		m_camera_list.clear();
		m_ap_list.clear();
		m_wifi_action = WIFI_ACTION.IDLE;
	}

	/**
	 * Every branch checks m_wifi_action first, so broadcasts arriving while IDLE are ignored apart
	 * from logging.
	 */
	private static BroadcastReceiver m_Receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
				switch (wifiState) {
				case WifiManager.WIFI_STATE_DISABLING:
				case WifiManager.WIFI_STATE_DISABLED:
				case WifiManager.WIFI_STATE_UNKNOWN:
					// Losing Wi‑Fi ends the current operation. The state shows which one is
					// running, so only the matching listener is told false.
					if (m_wifi_action == WIFI_ACTION.ENABLING || m_wifi_action == WIFI_ACTION.SCANNING) {
						m_wifi_action = WIFI_ACTION.IDLE;
						m_scan_listener.on_wifi_scan_result(false);
					} else if (m_wifi_action != WIFI_ACTION.IDLE) {
						m_wifi_action = WIFI_ACTION.IDLE;
						m_connect_listener.on_wifi_connect_result(false);
					}
					break;

				case WifiManager.WIFI_STATE_ENABLED:
					// Second half of the scan path: scan() turned Wi‑Fi on instead of scanning, so
					// the scan starts once the radio reports enabled.
					if (m_wifi_action == WIFI_ACTION.ENABLING) {
						if (m_wifi_manager.startScan()) {
							m_wifi_action = WIFI_ACTION.SCANNING;
							m_wifi_scan_tick = SystemClock.uptimeMillis();
						} else {
							m_wifi_action = WIFI_ACTION.IDLE;
							m_scan_listener.on_wifi_scan_result(false);
						}
					}
					break;

				default:
					break;
				}
			} else if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				if (m_wifi_action == WIFI_ACTION.SCANNING) {
					List<ScanResult> wifi_con = m_wifi_manager.getScanResults();
					// Sorting first keeps both output lists in strongest-first order because
					// entries are appended in this order.
					Collections.sort(wifi_con, new SortByLevel());
					m_camera_list.clear();
					m_ap_list.clear();
					for (ScanResult r : wifi_con) {
						AP e = new Wifi.AP();
						e.auth = check_auth(r.capabilities);
						if (e.auth == WIFI_AUTH.UNKNOWN)
							continue;
						else if (e.auth == WIFI_AUTH.OPEN) {
							e.encrypt = WIFI_ENCRYPT.NONE;
						} else if (e.auth == WIFI_AUTH.WEP) {
							e.encrypt = WIFI_ENCRYPT.WEP;
						} else if (e.auth == WIFI_AUTH.WPAPSK || e.auth == WIFI_AUTH.WPA2PSK) {
							e.encrypt = check_encrypt(r.capabilities);
							if (e.encrypt == WIFI_ENCRYPT.UNKNOWN)
								continue;
						}
						e.ssid = r.SSID;
						e.bssid = r.BSSID;
						e.quality = dbm2quality(r.level);
						// An SSID on the include list bypasses the camera pattern and the exclude
						// list. It reaches the camera list only if open and never reaches the AP
						// list, so an SSID on both lists counts as included.
						if ((m_scan_include_list != null) && (m_scan_include_list.size() != 0)
								&& m_scan_include_list.contains(e.ssid)) {
							if (e.auth == WIFI_AUTH.OPEN) {
								m_camera_list.add(e);
							}
							continue;
						}
						if ((m_scan_exclude_list != null) && (m_scan_exclude_list.size() != 0)
								&& m_scan_exclude_list.contains(e.ssid)) {
							continue;
						}
						if (is_camera_ap(e.ssid)) {
							Log.e("wificonfig", "find camera: " + e.ssid + "," + e.auth);
							if (e.auth == WIFI_AUTH.OPEN) {
								m_camera_list.add(e);
							}
						} else {
							m_ap_list.add(e);
						}
					}
					// The scan is done as soon as the list that was asked for is non-empty.
					// Otherwise it rescans until 20 seconds have passed since the first scan, or
					// fails if a rescan cannot start.
					if ((m_scan_4_camera && (m_camera_list.size() != 0))
							|| (!m_scan_4_camera && (m_ap_list.size() != 0))) {
						m_wifi_action = WIFI_ACTION.IDLE;
						m_scan_listener.on_wifi_scan_result(true);
					} else if (SystemClock.uptimeMillis() - m_wifi_scan_tick >= 20 * 1000) {
						m_wifi_action = WIFI_ACTION.IDLE;
						m_scan_listener.on_wifi_scan_result(false);
					} else if (!m_wifi_manager.startScan()) {
						m_wifi_action = WIFI_ACTION.IDLE;
						m_scan_listener.on_wifi_scan_result(false);
					}
				}
			} else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {

				NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				NetworkInfo.State detailstate = info.getState();

				if (m_wifi_action == WIFI_ACTION.WAIT_CONNECT) {
					Log.e("obnolor", "WAIT_CONNECT --> NETWORK_STATE_CHANGED_ACTION --> " + detailstate);
				} else if (m_wifi_action == WIFI_ACTION.CONNECTING) {
					Log.e("obnolor", "CONNECTING --> NETWORK_STATE_CHANGED_ACTION --> " + detailstate);
				} else if (m_wifi_action == WIFI_ACTION.AUTHING) {
					Log.e("obnolor", "AUTHING --> NETWORK_STATE_CHANGED_ACTION --> " + detailstate);
				} else if (m_wifi_action == WIFI_ACTION.COMPLETED) {
					Log.e("soscam", "COMPLETED --> NETWORK_STATE_CHANGED_ACTION --> " + detailstate);
				}

				switch (detailstate) {
				case CONNECTED: {
					// Only after the supplicant reached COMPLETED does a connected event count. If
					// the link joined some other SSID, the target network is enabled again and the
					// wait starts over.
					if (m_wifi_action != WIFI_ACTION.COMPLETED) {
						break;
					} else {
						WifiInfo connectinfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);

						Log.e("obnolor", connectinfo.getSSID());

						// m_ssid_to_connect holds the quoted form from connect(), and getSSID may
						// return the name with or without quotes, so both forms are compared.
						String ssid_have_double_quote = "\"" + connectinfo.getSSID() + "\"";

						if (connectinfo.getSSID().equals(m_ssid_to_connect)
								|| ssid_have_double_quote.equals(m_ssid_to_connect)) {
							m_wifi_action = WIFI_ACTION.IDLE;
							m_connect_listener.on_wifi_connect_result(true);
						} else {
							m_wifi_action = WIFI_ACTION.WAIT_CONNECT;
							m_wifi_manager.enableNetwork(m_network_id, true);
						}
						break;
					}
				}
				case CONNECTING: {
					// For networks that never report a handshake, this and the supplicant
					// ASSOCIATING events move WAIT_CONNECT to CONNECTING.
					if (m_wifi_action == WIFI_ACTION.WAIT_CONNECT) {
						m_wifi_action = WIFI_ACTION.CONNECTING;
					}
					break;
				}
				default:
					break;
				}
			} else if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {

				SupplicantState supl_state = (SupplicantState) intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);

				if (m_wifi_action == WIFI_ACTION.WAIT_CONNECT) {
					Log.e("obnolor", "WAIT_CONNECT --> SUPPLICANT_STATE_CHANGED_ACTION --> " + supl_state);
				} else if (m_wifi_action == WIFI_ACTION.CONNECTING) {
					Log.e("obnolor", "CONNECTING --> SUPPLICANT_STATE_CHANGED_ACTION --> " + supl_state);
				} else if (m_wifi_action == WIFI_ACTION.AUTHING) {
					Log.e("obnolor", "AUTHING --> SUPPLICANT_STATE_CHANGED_ACTION --> " + supl_state);
				} else if (m_wifi_action == WIFI_ACTION.COMPLETED) {
					Log.e("obnolor", "COMPLETED --> SUPPLICANT_STATE_CHANGED_ACTION --> " + supl_state);
				}

				switch (supl_state) {
				case ASSOCIATED:
				case ASSOCIATING:
				case SCANNING:
					// The first association resets the disconnect counter, so disconnects before
					// this point do not count toward the retry limit.
					if (m_wifi_action == WIFI_ACTION.WAIT_CONNECT) {
						m_wifi_action = WIFI_ACTION.CONNECTING;
						m_connect_wifi_error_times = 0;
					}
					break;
				case COMPLETED:
					// Open networks skip AUTHING and go straight from CONNECTING to COMPLETED;
					// secured ones pass through the handshake states first.
					if ((m_wifi_action == WIFI_ACTION.CONNECTING) || (m_wifi_action == WIFI_ACTION.AUTHING)) {
						m_wifi_action = WIFI_ACTION.COMPLETED;
					}
					break;
				case DISCONNECTED:
					// A disconnect during the key handshake fails at once, with no retry. Drops at
					// other stages go through the retry counter below.
					if ((m_wifi_action == WIFI_ACTION.AUTHING)) {
						m_wifi_action = WIFI_ACTION.IDLE;
						m_connect_listener.on_wifi_connect_result(false);
					} else if ((m_wifi_action == WIFI_ACTION.CONNECTING) || (m_wifi_action == WIFI_ACTION.COMPLETED)) {
						
						m_connect_wifi_error_times ++;
						
						if(m_connect_wifi_error_times >= MAX_WIFI_CONNECT_RETRY_TIMES){
							m_wifi_action = WIFI_ACTION.IDLE;
							m_connect_listener.on_wifi_connect_result(false);
						}else{
							m_wifi_action = WIFI_ACTION.CONNECTING;
						}
						
					}
					break;
				case FOUR_WAY_HANDSHAKE:
				case GROUP_HANDSHAKE:
					if (m_wifi_action == WIFI_ACTION.CONNECTING) {
						m_wifi_action = WIFI_ACTION.AUTHING;
					}
					break;
				case INACTIVE:
				case INTERFACE_DISABLED:
					// The supplicant going inactive or the interface going down ends any connect
					// in progress with failure.
					if ((m_wifi_action == WIFI_ACTION.WAIT_CONNECT) || (m_wifi_action == WIFI_ACTION.CONNECTING)
							|| (m_wifi_action == WIFI_ACTION.AUTHING) || (m_wifi_action == WIFI_ACTION.COMPLETED)) {
						m_wifi_action = WIFI_ACTION.IDLE;
						m_connect_listener.on_wifi_connect_result(false);
					}
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Returns true when a scan has started or is already running; the result arrives later through
	 * cb. If one is already running, cb and the filter lists passed here are not used and the
	 * earlier ones stay in effect.
	 */
	public static boolean scan(boolean only_scan_camera, List<String> scan_white_list, List<String> scan_blacklist,
			scan_listener cb) {

		if (m_wifi_manager == null)
			return false;

		if ((m_wifi_action == WIFI_ACTION.ENABLING) || (m_wifi_action == WIFI_ACTION.SCANNING)) {
			return true;
		}

		// Any connect that was in progress is dropped to IDLE here without its listener being
		// called.
		m_wifi_action = WIFI_ACTION.IDLE;

		if (cb == null)
			return false;

		if (!m_wifi_manager.isWifiEnabled()) {
			if (!m_wifi_manager.setWifiEnabled(true)) {
				return false;
			} else {
				m_wifi_action = WIFI_ACTION.ENABLING;
			}
		} else {
			if (m_wifi_manager.startScan()) {
				m_wifi_action = WIFI_ACTION.SCANNING;
				m_wifi_scan_tick = SystemClock.uptimeMillis();
			} else {
				return false;
			}
		}

		// State is stored after the scan starts, while the receiver only reads it when the scan
		// results broadcast arrives.
		m_camera_list.clear();
		m_ap_list.clear();
		m_scan_4_camera = only_scan_camera;
		m_scan_listener = cb;
		m_scan_include_list = scan_white_list;
		m_scan_exclude_list = scan_blacklist;
		return true;
	}

	/**
	 * Returns a new list holding the same AP objects, so the list can be changed by the caller but
	 * the entries are shared.
	 */
	public static ArrayList<Wifi.AP> get_camera_list() {
		ArrayList<Wifi.AP> list = new ArrayList<Wifi.AP>();
		list.addAll(m_camera_list);
		return list;
	}

	public static ArrayList<Wifi.AP> get_ap_list() {
		ArrayList<Wifi.AP> list = new ArrayList<Wifi.AP>();
		list.addAll(m_ap_list);
		return list;
	}

	public static String get_current_connect_ssid() {
		WifiInfo connectinfo = m_wifi_manager.getConnectionInfo();

		String ssid = "";

		int deviceini = Build.VERSION.SDK_INT;

		ssid = connectinfo.getSSID();

		// From API 17 the platform returns the SSID in double quotes when it is valid UTF-8. Only
		// a quote at both ends is stripped, so a name like "abc comes back as it is.
		if (deviceini >= 17) {
			if (ssid.startsWith("\"") && ssid.endsWith("\""))
				ssid = ssid.substring(1, ssid.length() - 1);
			else
				ssid = connectinfo.getSSID();
		} else {
			ssid = connectinfo.getSSID();
		}
		
		Log.e("obnolor", "deviceini:::"+deviceini + "---obnolor wifi SDK:::"+ssid);

		return ssid;
	}

	/**
	 * Returns the new network id, or -1 if Wi‑Fi is not set up, another operation is running, cb
	 * is null, or adding or enabling the network fails. Success is reported later through cb.
	 */
	public static int connect(AP ap, connect_listener cb) {

		if (m_wifi_manager == null)
			return -1;

		if (m_wifi_action != WIFI_ACTION.IDLE)
			return -1;

		if (cb == null)
			return -1;

		WifiConfiguration config = new WifiConfiguration();

		config.SSID = "\"" + ap.ssid + "\"";

		if ((ap.auth == WIFI_AUTH.WPAPSK) || (ap.auth == WIFI_AUTH.WPA2PSK)) {
			// Quoting marks the key as an ASCII passphrase. Both TKIP and CCMP are allowed,
			// whatever encrypt the scan found.
			config.preSharedKey = "\"" + ap.key + "\"";
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		} else if (ap.auth == WIFI_AUTH.WEP) {
			config.wepTxKeyIndex = ap.wep_key_index;
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.NONE);
			// Key length picks the format: 5 or 13 characters are ASCII and get quoted, 10 or 26
			// are hex digits and are passed as they are. Any other length leaves wepKeys empty, so
			// the connect would run with no key.
			if (ap.key.length() == 5) {
				config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
				config.wepKeys[ap.wep_key_index] = "\"" + ap.key + "\"";
			} else if (ap.key.length() == 10) {
				config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
				config.wepKeys[ap.wep_key_index] = ap.key;
			} else if (ap.key.length() == 13) {
				config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
				config.wepKeys[ap.wep_key_index] = "\"" + ap.key + "\"";
			} else if (ap.key.length() == 26) {
				config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
				config.wepKeys[ap.wep_key_index] = ap.key;
			}
		} else {
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}

		// DISABLED only for the stored configuration; enableNetwork below turns it on.
		config.status = WifiConfiguration.Status.DISABLED;

		m_network_id = m_wifi_manager.addNetwork(config);
		if (m_network_id == -1) {
		    Log.e("obnolor", "add network failed");
			return -1;
		} else {
			// 启用新接入点
			WifiInfo connectinfo = m_wifi_manager.getConnectionInfo();
			// Only matches when getSSID returns the quoted form, since config.SSID is quoted.
			if (connectinfo.getSSID().equals(config.SSID)) {
				m_wifi_manager.disconnect();
			}
			
			// With true, enableNetwork also disables the other configured networks, so the device
			// tries only this one.
			if (!m_wifi_manager.enableNetwork(m_network_id, true)) {
				return -1;
			} else {
				m_ssid_to_connect = config.SSID;
				m_wifi_action = WIFI_ACTION.WAIT_CONNECT;
				m_connect_wifi_error_times = 0;
				m_connect_listener = cb;
				return m_network_id;
			}
		}
	}

	/**
	 * Stops tracking without calling either listener; later broadcasts are then ignored while the
	 * state is IDLE.
	 */
	public static void cancel() {
		m_wifi_action = WIFI_ACTION.IDLE;
	}

	/**
	 * Looks up the configured network with the current network id and uses its SSID. If no entry
	 * matches, the SSID from the connection info is kept. All double quotes are removed, not only
	 * surrounding ones.
	 */
	public static String get_9_ssid() {
		WifiManager wm = (WifiManager) m_context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wm.getConnectionInfo();
		String ssid = wifiInfo.getSSID();
		int networkid = wifiInfo.getNetworkId();
		List<WifiConfiguration> list = wm.getConfiguredNetworks();
		for (WifiConfiguration i : list) {
			if (i.networkId == networkid) {
				ssid = i.SSID;
			}
		}
		return ssid.replace("\"", "");
	}

	/**
	 * Linear map from -100 dBm to 0 and -50 dBm to 100, clamped at both ends, so -75 dBm gives 2 *
	 * 25 = 50.
	 */
	private static int dbm2quality(int dBm) {
		return dBm <= -100 ? 0 : (dBm >= -50 ? 100 : 2 * (dBm + 100));
	}
}
