package com.joyhonest.wifination;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.ixvovo.standin.StandInFrames;
import com.jni.UStorageDeviceModule;

import org.simple.eventbus.EventBus;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the Lexin WiFi camera SDK (programme 2). Calls never touch the network: the camera
 * is simulated in this process and answers as EventBus events by tag, like the SDK does. A camera
 * is present only when the system property "camera.standin" is "lexin"; without it every call
 * succeeds and nothing answers. A present camera, once naInit opened it, reports
 * "SDStatus_Changed" 1 and its info ("GetWifiInfoData": model STANDIN, or the system property
 * "camera.standin.model" when set), then sends frames ("ReviceBMP", when naSetRevBmp(true)) from
 * StandInFrames at about 10 a second until naStop. Its flash holds no
 * licence record (it reads back erased, all 0xFF) until naWriteData2Flash stores data there.
 * After naGetGP_RTSP_Status it reports its keys ("OnGetGP_Status", see StandInFrames.takeKey).
 */
public class wifination {
    public static final String PROP_STANDIN = "camera.standin";
    private static final String STANDIN_LEXIN = "lexin";

    private static final int FLASH_SIZE = 128;
    private static final int FRAME_WIDTH = 640;
    private static final int FRAME_HEIGHT = 480;
    private static final long FRAME_INTERVAL_MS = 100;
    private static final int INFO_LENGTH = 36;
    private static final int INFO_MODEL_OFFSET = 17;
    private static final int INFO_MODEL_LENGTH = 15;
    private static final int INFO_VERSION_OFFSET = 33;
    private static final String MODEL = "STANDIN";
    private static final int FIRMWARE_VERSION = 1;
    private static final int CMD_PORT = 20000;
    private static final byte[] CMD_HEADER = {'J', 'H', 'C', 'M', 'D', ' '};
    private static final int CMD_READ_INFO = 0;

    public static Context appContext;

    private static final ExecutorService sReplies = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "wifination-reply");
            thread.setDaemon(true);
            return thread;
        }
    });
    private static byte[] sFlash = erasedFlash();
    private static Thread sStreamThread;
    private static volatile boolean sRevBmp;
    private static volatile boolean sMirror;
    private static volatile boolean sStatusReport;
    private static int sLedPwm;

    private static byte[] erasedFlash() {
        byte[] flash = new byte[FLASH_SIZE];
        Arrays.fill(flash, (byte) 0xFF);
        return flash;
    }

    private static boolean isPresent() {
        return STANDIN_LEXIN.equals(System.getProperty(PROP_STANDIN));
    }

    private static synchronized boolean isConnected() {
        return sStreamThread != null;
    }

    private static void answer(final Object event, final String tag) {
        sReplies.execute(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(event, tag);
            }
        });
    }

    /**
     * Opens the camera's stream; a present camera then answers as described above.
     */
    public static synchronized int naInit(String path) {
        if (sStreamThread != null || !isPresent()) {
            return 0;
        }
        sStreamThread = new Thread("wifination-stream") {
            @Override
            public void run() {
                StandInFrames frames = new StandInFrames(FRAME_WIDTH, FRAME_HEIGHT);
                while (!isInterrupted()) {
                    long start = System.currentTimeMillis();
                    if (sRevBmp) {
                        answer(mirror(frames.nextBitmap()), "ReviceBMP");
                    }
                    if (sStatusReport) {
                        int key = StandInFrames.takeKey();
                        if (key > 0) {
                            answer(Integer.valueOf(key), "OnGetGP_Status");
                        }
                    }
                    if (!StandInFrames.waitForNextFrame(start, FRAME_INTERVAL_MS)) {
                        return;
                    }
                }
            }
        };
        sStreamThread.setDaemon(true);
        answer(Integer.valueOf(1), "SDStatus_Changed");
        answer(readInfo(), "GetWifiInfoData");
        sStreamThread.start();
        return 0;
    }

    private static Bitmap mirror(Bitmap frame) {
        if (!sMirror) {
            return frame;
        }
        Matrix matrix = new Matrix();
        matrix.preScale(-1f, 1f);
        Bitmap mirrored = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, false);
        if (mirrored != frame) {
            frame.recycle();
        }
        return mirrored;
    }

    /**
     * Closes the stream.
     */
    public static int naStop() {
        Thread thread;
        synchronized (wifination.class) {
            thread = sStreamThread;
            sStreamThread = null;
            sStatusReport = false;
        }
        if (thread == null) {
            return 0;
        }
        StandInFrames.stopFrameThread(thread);
        answer(Integer.valueOf(0), "SDStatus_Changed");
        return 0;
    }

    /**
     * Stops the recordings the camera makes itself; the stand-in camera records none.
     */
    public static int naStopRecord_All() {
        return 0;
    }

    /** Whether frames are sent as bitmaps ("ReviceBMP"). */
    public static void naSetRevBmp(boolean b) {
        sRevBmp = b;
    }

    public static void naSetMirror(boolean b) {
        sMirror = b;
    }

    /*
     * Gravity sensor, panorama and sensor-data settings: the stand-in camera has no sensor and
     * sends no sensor data, so they change nothing.
     */

    public static void naSetGsensorPara(int a, int b) {
    }

    public static void naSetEnableRotate(boolean b) {
    }

    public static void naSetSensor(boolean b) {
    }

    public static void naSetSensorA(boolean b) {
    }

    public static void naSetCircul(boolean b) {
    }

    public static int naStartReadUdp(int port) {
        return 0;
    }

    public static void naStopReadUdp() {
    }

    /**
     * Asks the camera to report its key status from now on ("OnGetGP_Status").
     */
    public static int naGetGP_RTSP_Status() {
        if (isConnected()) {
            sStatusReport = true;
        }
        return 0;
    }

    /**
     * Reads the camera's flash; the content comes as "ReadDataFromFlash".
     */
    public static int naReadDataFromFlash() {
        if (!isConnected()) {
            return -1;
        }
        byte[] copy;
        synchronized (wifination.class) {
            copy = Arrays.copyOf(sFlash, sFlash.length);
        }
        answer(copy, "ReadDataFromFlash");
        return 0;
    }

    /**
     * Stores data in the camera's flash; the result (non-zero: written) comes as
     * "WriteData2FlashResult".
     */
    public static int naWriteData2Flash(byte[] data, int length) {
        if (!isConnected()) {
            return -1;
        }
        int result = 0;
        if (data != null && length > 0 && length <= data.length) {
            synchronized (wifination.class) {
                sFlash = Arrays.copyOf(data, length);
            }
            result = length;
        }
        answer(Integer.valueOf(result), "WriteData2FlashResult");
        return 0;
    }

    public static synchronized void naSetLedPWM(byte pwm) {
        sLedPwm = pwm & 0xFF;
    }

    /**
     * Reads the LED brightness; it comes as "OnGetPwmData".
     */
    public static int naGetLedPWM() {
        if (!isConnected()) {
            return -1;
        }
        int pwm;
        synchronized (wifination.class) {
            pwm = sLedPwm;
        }
        answer(Integer.valueOf(pwm), "OnGetPwmData");
        return 0;
    }

    /**
     * Sends a command to the camera's command port.
     */
    public static int naWriteport20000(byte[] cmd, int length) {
        return command(cmd, length);
    }

    /**
     * Sends a UDP packet to the camera; only its command port (20000) answers. The packet is
     * handled by the simulated camera, not sent over the network.
     */
    public static int naSentUdpData(String ip, int port, byte[] data, int length) {
        if (port != CMD_PORT) {
            return -1;
        }
        return command(data, length);
    }

    /**
     * The camera's command port: "JHCMD " then a command byte. Command 0 reads the camera's info
     * ("GetWifiInfoData"); the stand-in model has no other commands (no selectable resolutions,
     * no sensor), so they get no answer.
     */
    private static int command(byte[] cmd, int length) {
        if (!isConnected() || cmd == null || length < CMD_HEADER.length + 1 || length > cmd.length) {
            return -1;
        }
        for (int i = 0; i < CMD_HEADER.length; i++) {
            if (cmd[i] != CMD_HEADER[i]) {
                return -1;
            }
        }
        if (cmd[CMD_HEADER.length] == CMD_READ_INFO) {
            answer(readInfo(), "GetWifiInfoData");
        }
        return length;
    }

    private static byte[] readInfo() {
        byte[] info = new byte[INFO_LENGTH];
        System.arraycopy(CMD_HEADER, 0, info, 0, CMD_HEADER.length);
        byte[] model = System.getProperty(UStorageDeviceModule.PROP_MODEL, MODEL).getBytes();
        System.arraycopy(model, 0, info, INFO_MODEL_OFFSET, Math.min(model.length, INFO_MODEL_LENGTH));
        info[INFO_VERSION_OFFSET] = (byte) FIRMWARE_VERSION;
        return info;
    }
}
