package com.obnolor.rcipcam;

/**
 * One camera found by RCIPCam.StartDiscoverCameras on the local network, handed to the
 * DiscoverListener callbacks.
 */
public class DISCOVERED_CAMERA_INFO {
	public String camera_id = "";
	/**
	 * Address the camera answered from, in dotted form such as "192.168.1.1".
	 */
	public String current_ip = "";
	/**
	 * Set by IPCamMgr while a camera with this id is in its list of added cameras; the native side
	 * leaves it false.
	 */
	public boolean used = false;
}
