/*
 * Holds app-wide values as static fields. Fields that are not final act as shared state that any
 * code can change at run time and every reader then sees. Final fields fix message and state
 * codes, timings, pixel counts and file suffixes. Many strings are keys whose value is simply
 * their own name.
 */
package com.ixvovo.application.i4seasonUtil;

public class Constant {
    public static boolean DEVICE_IS_ONLINE = false;
    public static boolean DeviceIsOnline = false;
    public static boolean IS_NOT_JL_WIFI = true;
    public static boolean IS_WIFI_CAMERA = true;
    public static boolean IS_OTGCAMERA_HIGH = false;
    public static boolean IS_INITPAGE_SHOW = false;
    public static boolean IS_RECODER_VIDEO = false;
    public static boolean IS_DEVICE_PULLOUT = false;
    public static boolean IS_ROTATE_LAND = false;
    public static boolean IS_CHEAP_WIFI = false;
    public static boolean IS_USTORAGE_MODE = false;


    public static int IS_RECODER_DATA = 0;
    public static int DEFAULT_BIT_STREAM = 0;//默认是主码流
    public static int SHOW_MODE_TIME = 0;
    public static int SHOW_MODE_GRID = 1;
    public static int CAMERA_MARK = 0;//默认不带参考线

    /**
     * These have no initializer, so they read 0 until something assigns them.
     */
    public static int RECODER_VIDEO_WIDTH;
    public static int RECODER_VIDEO_HEIGHT;
    public static String RECODER_VIDEO_PATH = "";
    /**
     * Starts at 0 like the other int fields left uninitialized.
     */
    public static int RECODER_LOGCAT_SWITCH;


    public static final String PLAYER_URL = "play_url";
    /**
     * Kept as text rather than a number, so it is passed on as a string.
     */
    public static final String VIDEO_NETWORKCACHING = "5000";
    public static final String SMB_HEAD = "smb://";
    public static final String SMB_CHAR = "@";
    public static final String SMB_COLON = ":";

    /**
     * Both are strings and not final, so the camera's address and port can be replaced at run
     * time.
     */
    public static String WIFI_CAMERA_IP = "192.168.14.145";
    public static String WIFI_CAMERA_PORT = "10005";
    // Address of the WiFi camera on its own network; the system property camera.host points it elsewhere.
    public static String CAMERA_HOST = System.getProperty("camera.host", "192.168.1.1");

    public static final String UPDATA_url = "http://updates.example/c/UStorage/android/version.xml";

    /**
     * Written as seconds times 1000, giving 5000 and 10000.
     */
    public static final long RECORD_DEAFAULT_TIME = 5 * 1000;
    public static final long BACKWARD_DEAFAULT_TIME = 10 * 1000;

    // 1080p pixel count
    public static final long RESOLUTON_1080P = 2073600L;
    // 720p pixel count
    public static final long RESOLUTON_720P = 921600L;

    // 480p pixel count
    public static final long RESOLUTON_480P = 345600L;

    /**
     * Tags whose value is the same as their name.
     */
    public static final String STORAGE_PERMISSION_TAG = "STORAGE_PERMISSION_TAG";
    public static final String CAMERA_PERMISSION_TAG = "CAMERA_PERMISSION_TAG";
    // wifi名称
    public static final String CANNOT_GET_SSID = "CANNOT_GET_SSID";
    public static boolean isHomepageShow = false;

    public static final String LWRATIO = "lwratio";
    public static final String LWRATIO_VALUE = "lwratio_value";

    // ////////////////////////////////video
    public static final boolean DEBUG = false;

    public static final int BAIDU_DURETION = 1000;

    // 图片浏览上下文浏览标识
    public static String PHOTO_VIEW_COMPARE = "PHOTO_VIEW_COMPARE";

    public static String FILENODE_OPEN_POSITION = "FILENODE_OPEN_POSITION";

    // 播放模式
    public static final String DECODE_MODE = "decode_mode";
    /**
     * Three decode modes numbered 0 to 2; DECODE_MODE is the string key that goes with them.
     */
    public static final int DECODE_SELFADAPTATION = 0;
    public static final int DECODE_SOFTWARE = 1;
    public static final int DECODE_HARDWARE = 2;
    /**
     * The software and hardware thread types reuse 1 and 2, the same numbers as DECODE_SOFTWARE
     * and DECODE_HARDWARE.
     */
    public static final int THREAD_WORK_TYPE_SOFTWARE_PLAYER = 1;
    public static final int THREAD_WORK_TYPE_HARDWARE_PLAYER = 2;
    // 收状态
    public static final int VIDEO_PLAY = 0;
    public static final int VIDEO_PAUSE = 1;
    public static final int VIDEO_FORWARD = 3;
    public static final int VIDEO_BACKWARD = 2;
    public static final int VIDEO_PLAY_COMPLETION = 4;
    public static final int VIDEO_PLAY_ERROR = 5;
    public static final int VIDEO_NEXT = 6;
    public static final int VIDEO_PREVIOUS = 7;
    public static final int VIDEO_FRAMESKIP = 6;//seekTo后跳帧收
    public static final int VIDEO_DEINTERLACE = 7;//反交织
    public static final int VIDEO_SHOW_LOADING_PROGRESS = 8;
    public static final int VIDEO_SHOW_LOADING_VIEW = 9;
    /**
     * Stands apart from the 0 to 9 range used by the other video states.
     */
    public static final int VIDEO_SIZE = 101;
    public static final int VIDEO_HARDWARE_IOMX = 4;

    // 收消息
    public static final int DISMISS_DIALOG = 16;
    public static final int SEEK_DIALOG = 32;
    public static final int DISMISS_DIALOG_AUTO = 48;
    public static final int SAVE_SUBTITLE_AND_REPLAY = 19;

    /**
     * 5 * 1000 = 5000 and 10 * 1000 = 10000, written the same way as the record and backward times
     * above.
     */
    public static final int DISMISS_DELAY = 1000 * 5;
    public static final int DEFAULT_RCURRENTTIME = 1000 * 10;

    /**
     * In hex, 0x0b is 11 and 0x0c is 12. With the codes below, this fills 11 to 18, and
     * VIDEO_RAMDOM takes 13.
     */
    public static final int HANDLER_MSG_DISPLAY_CURRENT_PLAY_TIME = 0x0b;
    public static final int HANDLER_MSG_SOFT_UPDATE_UI = 0x0c;
    public static final int VIDEO_DELAY_HIDE_BUFFER_CIRCLE = 14;
    public static final int VIDEO_UPDATA_CHANGESCREENSIZE_BTN = 15;
    public static final int VIDEO_SETSUBTITLE_AUDIO = 16;
    public static final int VIDEO_RAMDOM = 13;
    public static final int VIDEO_SHOW_DEVICE_SETSUBTITLE_DIALOG = 17;
    public static final int VIDEO_SHOW_DEVICE_ADD_SUBTITLE = 18;

    /**
     * Listed lowercase with no leading dot, unlike the SAVE_* suffixes below, which include the
     * dot.
     */
    public static final String[] SYSTEM_SUPPORT_VIDEO_FORMATS =
            new String[]{"mp4", "3gp"};


    /**
     * Each includes the leading dot, so it can be added straight to a base name. None is final, so
     * the suffix in use can be reassigned.
     */
    public static String SAVE_VIDEO_SUFFIX_AVI = ".avi";
    public static String SAVE_VIDEO_SUFFIX_MOV = ".mov";
    public static String SAVE_VIDEO_SUFFIX = ".mp4";
    public static String SAVE_PHOTO_SUFFIX = ".png";
    public static String SAVE_PDF_SUFFIX = ".pdf";
    public static final int VIDEO_REPLAYVIDEO = 100;

    // 多字弹操作
    public static final int OVERLAY_CONTROL = 0;
    public static final int OVERLAY_TOPTOOLBAR = 1;
    ///////////////////////////////////
    public static float roateX = 0;
    public static float roateY = 0;
    public static float last_roateX = 0;
    public static float last_roateY = 0;
    public static float CAMERA_ROTATE = 0;
    public static double CAMERA_ROTATE_DECIMAL = 0.0;
    /**
     * Unlike the zero-initialized rotation fields around it, this one starts at 500.
     */
    public static int CAMERA_ROTATE_TIME = 500;
    public static int CAMERA_ROTATE_TIMES = 0;
    public static boolean mIsTuoluoyi = false;

    /**
     * Both start at 1.0, so the current and last scale agree until something changes one of them.
     */
    public static double CAMERA_SCALING = 1.0;
    public static double CAMERA_SCALING_LAST = 1.0;
    public static boolean isScreenOFF = false;
    public static boolean isCleancache = false;

    public static String SUBTITLE_ENCOEDED_KEY = "SUBTITLE_ENCOEDED_KEY";

    /**
     * Kept in step with videoPlaySubtitleEncodedsTitle: both hold 41 entries, matched by index.
     * For example, index 2 is UTF-16BE and the title at index 2 is big endian UTF-16. Any entry
     * added or removed here needs the same change there.
     */
    public static String[] videoPlaySubtitleEncodeds = {"UTF-8", "UTF-16", "UTF-16BE", "UTF-16LE",
            "GB18030", "ISO-8859-15", "Windows-1252", "IBM850", "ISO-8859-2", "Windows-1250",
            "ISO-8859-3", "ISO-8859-10", "Windows-1251", "KOI8-R", "KOI8-U", "ISO-8859-6",
            "Windows-1256", "ISO-8859-7", "Windows-1253", "ISO-8859-8", "Windows-1255",
            "ISO-8859-9", "Windows-1254", "ISO-8859-11", "Windows-874", "ISO-8859-13",
            "Windows-1257", "ISO-8859-14", "ISO-8859-16", "ISO-2022-CN-EXT", "EUC-CN",
            "ISO-2022-JP-2", "EUC-JP", "Shift_JIS", "CP949", "ISO-2022-KR", "Big5", "ISO-2022-TW",
            "Big5-HKSCS", "VISCII", "Windows-1258"};

    /**
     * Display titles, one for each encoding at the same index in videoPlaySubtitleEncodeds.
     */
    public static String[] videoPlaySubtitleEncodedsTitle = {"Universal (UTF-8)",
            "Universal (UTF-16)", "Universal (big endian UTF-16)", "Universal (little endian UTF-16)",
            "Universal Chinese (GB18030)", "Western European (Latin-9)",
            "Western European (Windows-1252)", "Western European (IBM 00850)",
            "Eastern European (Latin-2)", "Eastern European (Windows-1250)", "Esperanto (Latin-3)",
            "Nordic (Latin-6)", "Cyrillic (Windows-1251)", "Russian (KOI8-R)", "Ukrainian (KOI8-U)",
            "Arabic (ISO 8859-6)", "Arabic (Windows-1256)", "Greek (ISO 8859-7)",
            "Greek (Windows-1253)", "Hebrew (ISO 8859-8)", "Hebrew (Windows-1255)",
            "Turkish (ISO 8859-9)", "Turkish (Windows-1254)", "Thai (TIS 620-2533/ISO 8859-11)",
            "Thai (Windows-874)", "Baltic (Latin-7)", "Baltic (Windows-1257)", "Celtic (Latin-8)",
            "South-Eastern European (Latin-10)", "Simplified Chinese (ISO-2022-CN-EXT)",
            "Simplified Chinese Unix (EUC-CN)", "Japanese (7-bits JIS/ISO-2022-JP-2)",
            "Japanese Unix (EUC-JP)", "Japanese (Shift JIS)", "Korean (EUC-KR/CP949)",
            "Korean (ISO-2022-KR)", "Traditional Chinese (Big5)", "Traditional Chinese Unix (EUC-TW)",
            "Hong-Kong Supplementary (HKSCS)", "Vietnamese (VISCII)", "Vietnamese (Windows-1258)"};
    /**
     * Keys whose value is their own name. They are not final, so each key can be reassigned.
     */
    public static String APP_IS_FIRST_RUN = "APP_IS_FIRST_RUN";
    public static String APP_IS_FIRST_RUN_PDF = "APP_IS_FIRST_RUN_PDF";
    public static String LAST_SAVE_PATH = "LAST_SAVE_PATH";
    public static String LAST_SHOW_MODE = "LAST_SHOW_MODE";
    public static String LOGCAT_SWITCH = "LOGCAT_SWITCH";
    public static String WINDOW_VIEW_SWITCH = "WINDOW_VIEW_SWITCH";
    public static String ADVERT_SWITCH = "ADVERT_SWITCH";
    public static String HOTFIX_SWITCH = "HOTFIX_SWITCH";
    public static String SERVER_RANDOM = "SERVER_RANDOM";
    public static String SN_USE = "SN_USE";
    public static String LICENSE_UPLOAD_TIME = "LICENSE_UPLOAD_TIME";
    public static String ADVERT_UPLOAD_FAIL = "ADVERT_UPLOAD_FAIL";

    /**
     * PDF-related keys, each valued as its own name.
     */
    public static String PDF_HEADER = "PDF_HEADER";
    public static String PDF_FOOTER = "PDF_FOOTER";
    public static String PDF_LOGO = "PDF_LOGO";
    public static String PDF_TITLE = "PDF_TITLE";
    public static String PDF_MOTORCYLE = "PDF_MOTORCYLE";
    public static String PDF_PLATE_NUMBER = "PDF_PLATE_NUMBER";
    public static String PDF_MILEAGE = "PDF_MILEAGE";
    public static String PDF_REMARK = "PDF_REMARK";
    public static String PDF_MAKEABLE_TIME = "PDF_MAKEABLE_TIME";

    public static String TAKE_PTOTO_WIDTH = "TAKE_PTOTO_WIDTH";
    public static String TAKE_PTOTO_HEIGHT = "TAKE_PTOTO_HEIGHT";

    /**
     * The current selection starts at 0 by 0 until it is set.
     */
    public static int CURRENT_SELECT_WIDTH = 0;
    public static int CURRENT_SELECT_HEIGHT = 0;

    /**
     * Numbered 1 to 4; none of them uses 0.
     */
    public static int Siji = 1;
    public static int Lexin = 2;
    public static int Bsw = 3;
    public static int Lianjia = 4;

    // wifi ssid keywords
    public static String CONNECT_WIFI_KEY1 = "YPC";
    /**
     * A second keyword, held separately from CONNECT_WIFI_KEY1. Neither is final.
     */
    public static String CONNECT_WIFI_KEY2 = "inskam";

}
