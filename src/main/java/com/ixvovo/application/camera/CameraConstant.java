/*
 * Holds shared integer codes for camera events, license-check results, key actions and programme
 * kinds, plus two mutable static switches used as global settings.
 */
package com.ixvovo.application.camera;

public class CameraConstant {
	public static final int EVENT_LONG_TIMEPROMPT = 11;
	
	/**
	 * Event codes reuse values found in the license and programme groups (for example 1), so a
	 * value means something only within its own group.
	 */
	public static final int EVENT_FW_INFO = 1;
	public static final int EVENT_BITMAP = 2;
	public static final int EVENT_TAKE_PHOTO_RECORDERO = 3;
	public static final int EVENT_GYROCOPE = 4;
	public static final int EVENT_KEY_PHOTO_RECORDER = 5;
	public static final int EVENT_KEY_ZOOM = 6;
	public static final int EVENT_RESOLUTION = 7;
	public static final int EVENT_THRESHOLD = 8;
	public static final int EVENT_BATTERY_CHARGING = 9;
	
	public static final int EVENT_OFFLINE = 12;
	
	/**
	 * Not final, so any code can change it at run time and every reader sees the new value.
	 */
	public static boolean LICENSE_CHECK = true;
	public static final int LICENSE_CHECK_ERROR = 0;
	public static final int DEVICE_ILLEGAL = 1;
	public static final int DEVICE_MATCH_ERROR = 2;
	public static final int DEVICE_ONLINE_ERROR = 3;
	public static final int DEVICE_NOT_CONNECT = 4;
	
	/**
	 * Key codes start at 20, above every event code here.
	 */
	public static final int KEY_TYPE_TAKEPHOTO = 20;
	public static final int KEY_TYPE_RECODE_BEGIN = 21;
	public static final int KEY_TYPE_RECODER_END = 22;
	public static final int KEY_TYPE_ZOOM_MAGNIFY = 23;
	public static final int KEY_TYPE_ZOOM_SMALL = 24;

	
	/**
	 * Zero stands for no programme.
	 */
	public static final int NONE_PROGRAMME = 0;
	public static final int I4SEASON_PROGRAMME = 1;
	public static final int LEXIN_PROGRAMME = 2;
	public static final int BAISHIWEI_PROGRAMME = 3;
	public static final int CHEAP_PROGRAMME = 4;
	public static final int I4SEASON_OTG_PROGRAMME = 5;
	public static final int USB_OTG_PROGRAMME = 6;
	
	/**
	 * Mutable like LICENSE_CHECK, and off by default.
	 */
	public static boolean GYROSCOPE_SWITCH = false;
	
}
