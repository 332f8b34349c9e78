package com.jni;

import android.content.Context;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.text.TextUtils;
import android.util.Log;

import com.ixvovo.application.devicefound.LexinLicenseCheckInstance;
import com.ixvovo.standin.StandInFrames;
import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraData;
import com.jni.AOADeviceHandle.AOADeviceCameraInterval;
import com.jni.AOADeviceHandle.AOADeviceCameraResolution;
import com.jni.AOADeviceHandle.AOADeviceCameraType;
import com.jni.AOADeviceHandle.AOADeviceFirmInfo;
import com.jni.AOADeviceHandle.AOADevicePlugHandle;
import com.jni.logmanage.LogManagerWD;
import com.jni.tool.ToolCreatePdf;
import com.jni.tool.ToolCreatePdf2;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.FontSelector;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the native camera/storage device SDK (there is no device here). It plays two
 * cameras and answers the SDK calls the app makes:
 * <ul>
 * <li>"wifi": the programme-1 Wi-Fi camera (model "WiFi-Camera", MJPEG 640x480 or 1280x720 at
 * 30 f/s, an LED light 0..100, no gyroscope). Used by the cameraWifi* calls and
 * UStorageDeviceCommandAPI.cameraWifiGet.</li>
 * <li>"usb": the U-Storage USB camera (model "U-Storage"; MJPEG 640x480/1280x720/1920x1080 at
 * 30 or 15 f/s, YUV 640x480/320x240 at 15 or 10 f/s). Used by cameraGet, cameraConfig*,
 * cameraResolutionGet, cameraIntervalGet, cameraTypeGet, aoaGetFirmInfo, the AOA/OTG init
 * calls and UStorageDeviceCommandAPI.cameraGet/getFirmwareInfo.</li>
 * </ul>
 * <b>Which camera is present</b> is read on every call from the Java system property
 * {@code camera.standin}: "wifi", "usb" or "wifi,usb". Without the property NO camera is present
 * (every device call fails with -1 and the app waits for a camera). A test plugs a camera in with
 * {@code System.setProperty("camera.standin", "usb")} and pulls it out with
 * {@code System.clearProperty("camera.standin")}.
 * <p>
 * <b>Frames</b> (cameraGet / cameraWifiGet): return the JPEG length (&gt; 0) with a new frame in
 * data, 0 when the next frame is not due yet (frame interval of the current config), -1 when the
 * camera is not there. The picture is the file named by the property {@code camera.frame.file}
 * scaled to the current frame size, else a generated test picture that changes every frame
 * (com.ixvovo.standin.StandInFrames). Frames are always JPEG, whatever format type is set.
 * Keys are held states read with each frame: property {@code camera.standin.take} (1 photo key,
 * 2 record key, 3 both) and {@code camera.standin.zoom} (1 zoom out, 2 zoom in); unset means 0.
 * Property {@code camera.standin.model} replaces the model name the camera reports (for example
 * "WiFi-Camera-c-ear").
 * <p>
 * <b>Licence</b>: each camera's licence flash holds 97 zero bytes: no valid licence record.
 * Licence checks run the app's own check (LexinLicenseCheckInstance) on the record, so they refuse
 * it. The module logs in to (streams from) the Wi-Fi camera only when the record in its flash
 * passes: with the stand-in's record cameraWifiGet answers -1, so the programme-1 camera never
 * comes online (its other cameraWifi* commands answer while it is present). The U-Storage camera
 * streams, but its AOA init reports rec -3 and initUStorageDeviceModuleWithOTG returns -3, and the
 * app keeps it offline. cameraWifiSetLic writes the record it is given into the Wi-Fi camera's
 * flash (checked at the next frame request). caGetMissLic, the licence server request, always
 * refuses: it returns an empty answer.
 * <p>
 * An AOA-attached U-Storage camera that goes away is reported as fileSystemInitType(2, 0, 1) and
 * (3, 0, 1) by the SDK's plug thread (checks every 200 ms).
 * caReportParamSet, caReportSsidPreSet, caAppBackup, caPicFlush, cameraWifiSetSleep store what
 * they are given in public fields of {@link #gStorageCommandHandle}.
 * pdfCreate / pdfCreate2 write a real PDF (openpdf) at the job's filepath.
 */
public class UStorageDeviceModule {
    private static final String TAG = "UStorageDeviceModule";

    public static final String PROP_STANDIN = "camera.standin";
    public static final String PROP_MODEL = "camera.standin.model";
    public static final String PROP_TAKE = "camera.standin.take";
    public static final String PROP_ZOOM = "camera.standin.zoom";

    /** Folder the SDK writes its logs into. */
    public static String APP_SDCARD = "";
    /** SDK debug switch: 1 on, 0 off. */
    public static int sdk_switch = 0;

    private static final int MJPEG = 1;
    private static final int YUV = 2;

    private static final StandInCamera WIFI_CAMERA = new StandInCamera("wifi", true,
            "WiFi-Camera", "V1.0.0", "SI000001", new int[]{MJPEG},
            new int[][][]{{{640, 480}, {1280, 720}}},
            new int[][]{{333333}});
    private static final StandInCamera USB_CAMERA = new StandInCamera("usb", false,
            "U-Storage", "1.0", "SI000002", new int[]{MJPEG, YUV},
            new int[][][]{{{640, 480}, {1280, 720}, {1920, 1080}}, {{640, 480}, {320, 240}}},
            new int[][]{{333333, 666666}, {666666, 1000000}});

    public static final StorageCommandHandle gStorageCommandHandle = new StorageCommandHandle();

    private static UStorageDeviceModule instance;

    private AOADevicePlugHandle.IFileSystemInitSucc mPlugCallBack;
    /** 1 AOA, 0 OTG, -1 no U-Storage camera attached. */
    private int mAttachedType = -1;

    private Thread mPlugThread;

    private UStorageDeviceModule() {
    }

    public static synchronized UStorageDeviceModule getInstance() {
        if (instance == null) {
            instance = new UStorageDeviceModule();
        }
        return instance;
    }

    /**
     * Attaches the U-Storage camera reached over AOA. Reports fileSystemInitType(0, 0, 1), then
     * (1, rec, 1) with rec 0 (licence record passes), -3 (it does not) or -1 (no camera).
     */
    public int initUStorageDeviceModuleWithAOA(Context context, UsbAccessory accessory,
                                               AOADevicePlugHandle.IFileSystemInitSucc callBack) {
        log("initUStorageDeviceModuleWithAOA " + accessory);
        synchronized (this) {
            mPlugCallBack = callBack;
        }
        callBack.fileSystemInitType(0, 0, 1);
        int rec = -1;
        if (USB_CAMERA.isPresent()) {
            synchronized (this) {
                mAttachedType = 1;
                startPlugThread();
            }
            rec = USB_CAMERA.checkLicense() == 0 ? 0 : -3;
        }
        callBack.fileSystemInitType(1, rec, 1);
        return rec;
    }

    /**
     * Attaches the U-Storage camera reached over OTG. Reports fileSystemInitType(0, 0, 0); returns
     * 0 when the camera is there and its licence record passes, -3 when the record does not pass,
     * -1 without a camera. The caller reports the end of the init itself.
     */
    public int initUStorageDeviceModuleWithOTG(Context context, UsbDevice device,
                                               AOADevicePlugHandle.IFileSystemInitSucc callBack) {
        log("initUStorageDeviceModuleWithOTG " + device);
        synchronized (this) {
            mPlugCallBack = callBack;
        }
        callBack.fileSystemInitType(0, 0, 0);
        if (!USB_CAMERA.isPresent()) {
            return -1;
        }
        synchronized (this) {
            mAttachedType = 0;
        }
        return USB_CAMERA.checkLicense() == 0 ? 0 : -3;
    }

    public synchronized void destoryUStorageDeviceModule() {
        log("destoryUStorageDeviceModule");
        mPlugCallBack = null;
        mAttachedType = -1;
    }

    /**
     * Watches the AOA-attached camera and reports when it goes away.
     */
    private void startPlugThread() {
        if (mPlugThread != null) {
            return;
        }
        mPlugThread = new Thread("UStorageSDK-plug") {
            @Override
            public void run() {
                while (true) {
                    checkAoaCamera();
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        mPlugThread.setDaemon(true);
        mPlugThread.start();
    }

    private void checkAoaCamera() {
        AOADevicePlugHandle.IFileSystemInitSucc callBack = null;
        synchronized (this) {
            if (mAttachedType == 1 && !USB_CAMERA.isPresent()) {
                callBack = mPlugCallBack;
                mAttachedType = -1;
            }
        }
        if (callBack != null) {
            log("aoa camera pulled out");
            callBack.fileSystemInitType(2, 0, 1);
            callBack.fileSystemInitType(3, 0, 1);
        }
    }

    private static void log(String msg) {
        if (sdk_switch != 0 && LogManagerWD.LOG_SWITCH != 0) {
            Log.d(TAG, msg);
        }
    }

    /**
     * The SDK's command interface.
     */
    public static class StorageCommandHandle {
        /** caReportParamSet arguments. */
        public String reportLogPath;
        public String reportAppName;
        public String reportAppVersion;
        public String reportPhoneModel;
        public String reportOsVersion;
        public String reportPlatform;
        /** SSID prefixes of the supported Wi-Fi cameras (caReportSsidPreSet). */
        public final List<String> ssidPrefixes = new ArrayList<>();
        /** Last caAppBackup value: 0 app in the foreground, 1 in the background. */
        public int appBackup;
        /** Last caPicFlush value (the programme that showed a frame) and how many were reported. */
        public int picFlushProgramme;
        public int picFlushCount;
        /** Last cameraWifiSetSleep value. */
        public int wifiSleep;
        /** Last licence request sent to the licence server (caGetMissLic) and how many were sent. */
        public String missLicSsid;
        public String missLicModel;
        public int missLicCount;
        /** Serial number given with the last licence record written (cameraWifiSetLic). */
        public String burntSn;
        /** Reference-line mark passed with the last USB camera config call. */
        public int cameraMark;

        private int mWifiLight = 0;

        // ---- frames and firmware ----

        public int cameraGet(AOADeviceCameraData data) {
            return USB_CAMERA.nextFrame(data);
        }

        public int cameraWifiGet(AOADeviceCameraData data) {
            return WIFI_CAMERA.nextFrame(data);
        }

        public int aoaGetFirmInfo(AOADeviceFirmInfo info) {
            return USB_CAMERA.firmInfo(info);
        }

        public int cameraWifiGetFirmInfo(AOADeviceFirmInfo info) {
            return WIFI_CAMERA.firmInfo(info);
        }

        // ---- U-Storage camera configuration ----

        public int cameraConfigGet(AOADeviceCameraConfig config, int mark) {
            cameraMark = mark;
            return USB_CAMERA.getConfig(config);
        }

        public int cameraConfigSet(AOADeviceCameraConfig config, int mark) {
            cameraMark = mark;
            return USB_CAMERA.setConfig(config);
        }

        /**
         * Fills list with the sizes offered for formatType and defaultResolution with the first
         * (default) one. Returns 0, or -1 without camera or for a format it does not offer.
         */
        public int cameraResolutionGet(AOADeviceCameraResolution defaultResolution,
                                       ArrayList<AOADeviceCameraResolution> list, int formatType, int mark) {
            cameraMark = mark;
            int result = USB_CAMERA.resolutions(list, formatType);
            if (result == 0 && !list.isEmpty()) {
                AOADeviceCameraResolution first = list.get(0);
                defaultResolution.wWidth = first.wWidth;
                defaultResolution.wHeight = first.wHeight;
                defaultResolution.dwDefaultFrameInterval = first.dwDefaultFrameInterval;
            }
            return result;
        }

        /**
         * Fills list with the frame intervals offered for the format and size; returns their
         * number, or -1.
         */
        public int cameraIntervalGet(ArrayList<AOADeviceCameraInterval> list, int formatType,
                                     int width, int height, int mark) {
            cameraMark = mark;
            return USB_CAMERA.intervals(list, formatType, width, height);
        }

        /**
         * Fills list with the formats offered; returns their number, or -1.
         */
        public int cameraTypeGet(ArrayList<AOADeviceCameraType> list, int mark) {
            cameraMark = mark;
            return USB_CAMERA.types(list);
        }

        // ---- Wi-Fi camera ----

        public int cameraWifiConfGet(AOADeviceCameraConfig config) {
            return WIFI_CAMERA.getConfig(config);
        }

        public int cameraWifiConfSet(AOADeviceCameraConfig config) {
            return WIFI_CAMERA.setConfig(config);
        }

        /**
         * Fills list with the sizes the Wi-Fi camera offers in its current format; returns 0 or -1.
         */
        public int cameraWifiResolutionGet(ArrayList<AOADeviceCameraResolution> list) {
            return WIFI_CAMERA.resolutions(list, WIFI_CAMERA.currentFormat());
        }

        /** 1 when the Wi-Fi camera reports angles (gyroscope), else 0. */
        public int cameraWifiHasAngle() {
            return 0;
        }

        /** LED level 0..100, or -1 without camera. */
        public int cameraWifiLightGet() {
            if (!WIFI_CAMERA.isPresent()) {
                return -1;
            }
            synchronized (this) {
                return mWifiLight;
            }
        }

        public int cameraWifiLightSet(int level) {
            if (!WIFI_CAMERA.isPresent() || level < 0 || level > 100) {
                return -1;
            }
            synchronized (this) {
                mWifiLight = level;
            }
            return 0;
        }

        /** 1 lets the Wi-Fi camera sleep, 0 keeps it awake. */
        public int cameraWifiSetSleep(int sleep) {
            wifiSleep = sleep;
            return WIFI_CAMERA.isPresent() ? 0 : -1;
        }

        /**
         * Writes a licence record into the Wi-Fi camera's licence flash.
         */
        public int cameraWifiSetLic(String sn, byte[] license, int length) {
            if (!WIFI_CAMERA.isPresent() || license == null || length <= 0 || length > license.length) {
                return -1;
            }
            burntSn = sn;
            WIFI_CAMERA.writeLicense(Arrays.copyOf(license, length));
            return 0;
        }

        /**
         * Checks a camera licence record (version, licence, serial number) with the app's check.
         * Returns 0 when it passes, -1 when not.
         */
        public int checkLic10(byte[] license, int length, String model) {
            if (license == null || length <= 0 || length > license.length) {
                return -1;
            }
            boolean pass = LexinLicenseCheckInstance.getInstance()
                    .startLicenseCheck(Arrays.copyOf(license, length), model);
            return pass ? 0 : -1;
        }

        // ---- reports to the SDK and the licence server ----

        public void caReportParamSet(String logPath, String appName, String appVersion,
                                     String phoneModel, String osVersion, String platform) {
            reportLogPath = logPath;
            reportAppName = appName;
            reportAppVersion = appVersion;
            reportPhoneModel = phoneModel;
            reportOsVersion = osVersion;
            reportPlatform = platform;
        }

        public synchronized void caReportSsidPreSet(String ssidPrefix) {
            ssidPrefixes.add(ssidPrefix);
        }

        public void caAppBackup(int backup) {
            appBackup = backup;
        }

        public synchronized void caPicFlush(int programme) {
            picFlushProgramme = programme;
            picFlushCount++;
        }

        /**
         * Asks the licence server for the licence of a camera that has none. The stand-in server
         * refuses every request: the answer is empty.
         */
        public synchronized String caGetMissLic(String uuid, String androidVersion, String ssid,
                                                String appName, String modelName, int is4g) {
            missLicSsid = ssid;
            missLicModel = modelName;
            missLicCount++;
            log("caGetMissLic refused: ssid " + ssid + " model " + modelName);
            return "";
        }

        // ---- PDF reports ----

        /**
         * Writes the older report: header picture, logo, title, model line, up to six pictures,
         * remark, footer picture. Returns 0, -2 when a named picture cannot be read, -1 when the
         * PDF cannot be written.
         */
        public int pdfCreate(ToolCreatePdf job) {
            return writeReport(job.filepath, job.headerfile, job.logofile, job.title, job.model,
                    job.message, new String[]{job.pic1, job.pic2, job.pic3, job.pic4, job.pic5, job.pic6},
                    job.footerfile);
        }

        /**
         * Writes the report: header picture, title, the line under it, up to six pictures, remark.
         * Returns 0; throws IllegalStateException when a named picture cannot be read or the PDF
         * cannot be written.
         */
        public int pdfCreate2(ToolCreatePdf2 job) {
            int result = writeReport(job.filepath, job.headerfile, null, job.title, job.headmessage,
                    job.message, new String[]{job.pic1, job.pic2, job.pic3, job.pic4, job.pic5, job.pic6},
                    null);
            if (result != 0) {
                throw new IllegalStateException("pdfCreate2 failed: " + result + " (" + job.filepath + ")");
            }
            return result;
        }
    }

    // ---------------------------------------------------------------- PDF writing

    private static final String[] CJK_FONT_FILES = {
            "/system/fonts/NotoSansCJK-Regular.ttc,0",
            "/system/fonts/NotoSansSC-Regular.otf",
            "/system/fonts/DroidSansFallbackFull.ttf",
            "/system/fonts/DroidSansFallback.ttf"};
    private static BaseFont sCjkFont;
    private static boolean sCjkFontLooked;

    private static int writeReport(String path, String headerFile, String logoFile, String title,
                                   String subTitle, String remark, String[] pictures, String footerFile) {
        if (TextUtils.isEmpty(path)) {
            return -1;
        }
        Image header;
        Image logo;
        Image footer;
        List<Image> images = new ArrayList<>();
        try {
            header = loadImage(headerFile);
            logo = loadImage(logoFile);
            footer = loadImage(footerFile);
            for (String picture : pictures) {
                Image image = loadImage(picture);
                if (image != null) {
                    images.add(image);
                }
            }
        } catch (Exception e) {
            log("pdf picture error: " + e);
            return -2;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        Document document = new Document(PageSize.A4, 36, 36, 36, 36);
        try (FileOutputStream out = new FileOutputStream(file)) {
            PdfWriter writer = PdfWriter.getInstance(document, out);
            if (!TextUtils.isEmpty(title)) {
                document.addTitle(title);
            }
            document.open();
            writer.setPageEmpty(false);
            float width = document.right() - document.left();
            if (header != null) {
                header.scaleToFit(width, 150);
                header.setAlignment(Image.ALIGN_CENTER);
                document.add(header);
            }
            if (logo != null) {
                logo.scaleToFit(80, 80);
                logo.setAlignment(Image.ALIGN_LEFT);
                document.add(logo);
            }
            document.add(paragraph(title, 20, Font.BOLD, Element.ALIGN_CENTER));
            if (!TextUtils.isEmpty(subTitle)) {
                document.add(paragraph(subTitle, 12, Font.NORMAL, Element.ALIGN_CENTER));
            }
            if (!images.isEmpty()) {
                PdfPTable table = new PdfPTable(2);
                table.setWidthPercentage(100);
                table.setSpacingBefore(12);
                for (Image image : images) {
                    PdfPCell cell = new PdfPCell(image, true);
                    cell.setPadding(4);
                    cell.setBorder(PdfPCell.NO_BORDER);
                    table.addCell(cell);
                }
                if (images.size() % 2 != 0) {
                    PdfPCell empty = new PdfPCell();
                    empty.setBorder(PdfPCell.NO_BORDER);
                    table.addCell(empty);
                }
                document.add(table);
            }
            if (!TextUtils.isEmpty(remark)) {
                Paragraph remarkParagraph = paragraph(remark, 12, Font.NORMAL, Element.ALIGN_LEFT);
                remarkParagraph.setSpacingBefore(12);
                document.add(remarkParagraph);
            }
            if (footer != null) {
                footer.scaleToFit(width, 150);
                footer.setAlignment(Image.ALIGN_CENTER);
                document.add(footer);
            }
            document.close();
        } catch (Exception e) {
            log("pdf write error: " + e);
            if (document.isOpen()) {
                try {
                    document.close();
                } catch (Exception ignored) {
                    // the file is already broken
                }
            }
            return -1;
        }
        return 0;
    }

    /**
     * null for an empty path; throws when a named picture cannot be read.
     */
    private static Image loadImage(String path) throws Exception {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (!new File(path).isFile()) {
            throw new java.io.FileNotFoundException(path);
        }
        return Image.getInstance(path);
    }

    private static Paragraph paragraph(String text, float size, int style, int alignment) {
        FontSelector selector = new FontSelector();
        selector.addFont(new Font(Font.HELVETICA, size, style));
        BaseFont cjk = cjkFont();
        if (cjk != null) {
            selector.addFont(new Font(cjk, size, style));
        }
        Paragraph paragraph = new Paragraph();
        paragraph.add(selector.process(text == null ? "" : text));
        paragraph.setAlignment(alignment);
        return paragraph;
    }

    /**
     * A system font with Chinese glyphs, or null when the system has none (Chinese characters are
     * then left out of the PDF text).
     */
    private static synchronized BaseFont cjkFont() {
        if (!sCjkFontLooked) {
            sCjkFontLooked = true;
            for (String name : CJK_FONT_FILES) {
                String file = name.endsWith(",0") ? name.substring(0, name.length() - 2) : name;
                if (!new File(file).isFile()) {
                    continue;
                }
                try {
                    sCjkFont = BaseFont.createFont(name, BaseFont.IDENTITY_H, BaseFont.EMBEDDED);
                    break;
                } catch (Exception e) {
                    log("font " + name + " unusable: " + e);
                }
            }
        }
        return sCjkFont;
    }

    // ---------------------------------------------------------------- the stand-in cameras

    private static final class StandInCamera {
        private final String mKind;
        /** Frames only after the licence record in the flash passed the check (login). */
        private final boolean mLoginNeedsLicense;
        private final String mModelName;
        private final String mFwVersion;
        private final String mSn;
        private final int[] mTypes;
        private final int[][][] mSizes;
        private final int[][] mIntervals;

        private int mFormat;
        private int mWidth;
        private int mHeight;
        private int mInterval;
        private long mLastFrameNanos;
        private StandInFrames mFrames;
        private String mFramesKey;
        /** The licence flash: 97 zero bytes, no valid licence record. */
        private byte[] mLicense = new byte[97];
        /** Result of the login licence check; null until checked while present. */
        private Boolean mLicenseOk;

        StandInCamera(String kind, boolean loginNeedsLicense, String modelName, String fwVersion,
                      String sn, int[] types, int[][][] sizes, int[][] intervals) {
            mKind = kind;
            mLoginNeedsLicense = loginNeedsLicense;
            mModelName = modelName;
            mFwVersion = fwVersion;
            mSn = sn;
            mTypes = types;
            mSizes = sizes;
            mIntervals = intervals;
            mFormat = types[0];
            mWidth = sizes[0][0][0];
            mHeight = sizes[0][0][1];
            mInterval = intervals[0][0];
        }

        boolean isPresent() {
            String present = System.getProperty(PROP_STANDIN, "");
            for (String name : present.split(",")) {
                if (name.trim().equalsIgnoreCase(mKind)) {
                    return true;
                }
            }
            return false;
        }

        synchronized int currentFormat() {
            return mFormat;
        }

        int firmInfo(AOADeviceFirmInfo info) {
            if (!isPresent()) {
                return -1;
            }
            String model = System.getProperty(PROP_MODEL);
            info.SetmodelName(TextUtils.isEmpty(model) ? mModelName : model);
            info.SetfwVersion(mFwVersion);
            info.Setsn(mSn);
            return 0;
        }

        synchronized int getConfig(AOADeviceCameraConfig config) {
            if (!isPresent()) {
                return -1;
            }
            config.bFormatType = mFormat;
            config.wWidth = mWidth;
            config.wHeight = mHeight;
            config.dwFrameInterval = mInterval;
            return 0;
        }

        synchronized int setConfig(AOADeviceCameraConfig config) {
            if (!isPresent()) {
                return -1;
            }
            int typeIndex = typeIndex(config.bFormatType);
            if (typeIndex < 0 || sizeIndex(typeIndex, config.wWidth, config.wHeight) < 0) {
                return -1;
            }
            boolean intervalOffered = false;
            for (int interval : mIntervals[typeIndex]) {
                intervalOffered |= interval == config.dwFrameInterval;
            }
            if (!intervalOffered) {
                return -1;
            }
            mFormat = config.bFormatType;
            mWidth = config.wWidth;
            mHeight = config.wHeight;
            mInterval = config.dwFrameInterval;
            return 0;
        }

        int resolutions(List<AOADeviceCameraResolution> list, int formatType) {
            int typeIndex = typeIndex(formatType);
            if (!isPresent() || typeIndex < 0) {
                return -1;
            }
            for (int[] size : mSizes[typeIndex]) {
                AOADeviceCameraResolution resolution = new AOADeviceCameraResolution();
                resolution.wWidth = size[0];
                resolution.wHeight = size[1];
                resolution.dwDefaultFrameInterval = mIntervals[typeIndex][0];
                list.add(resolution);
            }
            return 0;
        }

        int intervals(List<AOADeviceCameraInterval> list, int formatType, int width, int height) {
            int typeIndex = typeIndex(formatType);
            if (!isPresent() || typeIndex < 0 || sizeIndex(typeIndex, width, height) < 0) {
                return -1;
            }
            for (int value : mIntervals[typeIndex]) {
                AOADeviceCameraInterval interval = new AOADeviceCameraInterval();
                interval.Interval = value;
                list.add(interval);
            }
            return mIntervals[typeIndex].length;
        }

        int types(List<AOADeviceCameraType> list) {
            if (!isPresent()) {
                return -1;
            }
            for (int value : mTypes) {
                AOADeviceCameraType type = new AOADeviceCameraType();
                type.Type = value;
                list.add(type);
            }
            return mTypes.length;
        }

        synchronized void writeLicense(byte[] record) {
            mLicense = record;
            mLicenseOk = null;
        }

        /**
         * The licence check on the record in the camera's flash: 0 passes, -1 not.
         */
        int checkLicense() {
            byte[] record;
            synchronized (this) {
                record = mLicense;
            }
            return gStorageCommandHandle.checkLic10(record, record.length, mSn);
        }

        synchronized int nextFrame(AOADeviceCameraData data) {
            if (!isPresent()) {
                mLicenseOk = null;
                return -1;
            }
            if (mLoginNeedsLicense) {
                if (mLicenseOk == null) {
                    mLicenseOk = checkLicense() == 0;
                }
                if (!mLicenseOk) {
                    return -1;
                }
            }
            long now = System.nanoTime();
            if (mLastFrameNanos != 0 && now - mLastFrameNanos < mInterval * 100L) {
                return 0;
            }
            mLastFrameNanos = now;
            String key = mWidth + "x" + mHeight + "|" + System.getProperty(StandInFrames.PROP_FRAME_FILE);
            if (mFrames == null || !key.equals(mFramesKey)) {
                mFrames = new StandInFrames(mWidth, mHeight);
                mFramesKey = key;
            }
            data.data = mFrames.nextJpeg();
            data.type = mFormat;
            data.take = intProperty(PROP_TAKE);
            data.zoom = intProperty(PROP_ZOOM);
            data.electricity = 100;
            data.battery = 100;
            data.charging = 0;
            data.needmove = 0;
            data.angle = 0;
            return data.data.length;
        }

        private int typeIndex(int formatType) {
            for (int i = 0; i < mTypes.length; i++) {
                if (mTypes[i] == formatType) {
                    return i;
                }
            }
            return -1;
        }

        private int sizeIndex(int typeIndex, int width, int height) {
            int[][] sizes = mSizes[typeIndex];
            for (int i = 0; i < sizes.length; i++) {
                if (sizes[i][0] == width && sizes[i][1] == height) {
                    return i;
                }
            }
            return -1;
        }

        private static int intProperty(String name) {
            String value = System.getProperty(name);
            if (TextUtils.isEmpty(value)) {
                return 0;
            }
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }
}
