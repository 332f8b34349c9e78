package com.obnolor.rcipcam;

/**
 * Callbacks of the discovery started by RCIPCam.StartDiscoverCameras. They may arrive on the
 * library's own thread.
 */
public interface DiscoverListener {
	public void OnCameraDiscovered(DISCOVERED_CAMERA_INFO info);

	public void OnCameraUpdated(DISCOVERED_CAMERA_INFO info);

	public void OnCameraDisappeared(String id);

	/**
	 * Answer to RCIPCam.DiscoverScanWifi. sdk_error is an RC_ERROR_* code; ap_list_json is a JSON
	 * array of objects with type, bssid, ssid, rssi, auth and encrypt, or null on an error.
	 */
	public void OnCameraScanWifiResult(String id, int sdk_error, int times_of_retry_auth, int delay_of_retry_auth, String ap_list_json);

	/**
	 * Answer to RCIPCam.DiscoverSetWifi.
	 */
	public void OnCameraSetWifiResult(String id, int sdk_error, int times_of_retry_auth, int delay_of_retry_auth);

	/**
	 * Answer to RCIPCam.DiscoverRestoreFactory.
	 */
	public void OnCameraRestoreFactoryDone(String id);
}
