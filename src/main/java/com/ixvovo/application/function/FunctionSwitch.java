package com.ixvovo.application.function;

/**
 * Feature flags and shared values. The flags that are not final are switched at run time by the
 * live pages, the licence dialog and the settings.
 */
public class FunctionSwitch {

    // ---------------- device kinds the U-Storage module accepts ----------------
    public static boolean DEVICE_AOA = true;
    public static boolean DEVICE_OTG = true;
    /** A virtual device for runs without hardware; off in the app. */
    public static boolean DEVICE_VIRTUAL = false;

    // ---------------- licence ----------------
    /** Licence checking of the cameras is on. */
    public static boolean LICENSE_CHECK = true;
    /** Set when a connected camera lacks a licence and one has to be downloaded and burnt. */
    public static boolean Lic_Need_Online_Burning = false;
    /** Set when a camera's licence check failed. */
    public static boolean isCheckError = false;
    /** Set by a live page when its camera went offline while the licence dialog was up. */
    public static boolean isOffline = false;
    /** The state tag of the licence dialog, kept to reopen it in the same state. */
    public static String dialogTag = "";
    /** Vendor of the logged-in camera: Constant.Siji, Lexin, Bsw or Lianjia. */
    public static int deviceVendor = 0;
    /** Wi-Fi SSID of the camera that needs the licence. */
    public static String deveceWifiSsid = "";
    /** Model name of the camera that needs the licence. */
    public static String deviceModleName = "";

    // ---------------- live page ----------------
    /** The floating preview window (pref WINDOW_VIEW_SWITCH). */
    public static boolean SHOW_WINDOE_VIEW = false;
    /** Digital zoom step 1..4 and the matching crop ratio of the frame. */
    public static int zoomGear = 1;
    public static float zoomRatios = 1.0f;

    // ---------------- services ----------------
    /** Bugly app id: placeholder, no key is set here. */
    public static String Bugly_Key = "";
    /** FileProvider authority declared in the manifest. */
    public static String authorities = "com.ypcc.otgcamera.fileprovider";

    // ---------------- contact page (placeholders) ----------------
    public static String phone_about_QQs = "";
    public static String phone_about_QQ1 = "";
    public static String phone_about_QQ2 = "";
    public static String phone_about_Tel = "";
    public static String phone_about_qq1_url = "";
    public static String phone_about_qq2_url = "";
    /** QQ group key: placeholder, no key is set here. */
    public static String phone_about_qqskey = "";
    public static String phone_about_link_url = "http://www.vendor.example";
}
