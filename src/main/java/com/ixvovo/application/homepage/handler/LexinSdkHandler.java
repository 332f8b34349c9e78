/*
 * Singleton that connects the wifination camera SDK to the app. initLexin opens the stream on a
 * background HandlerThread and registers with EventBus, whose tagged callbacks then deliver
 * frames, status, flash license data, Wi-Fi info, button and PWM events. When status 1 arrives,
 * either a license read from device flash is checked or the device is marked online directly; both
 * paths request device info and notify the delegate only on an offline-to-online change. A Timer
 * started in the constructor polls every 1.5 s and, after more than 5 s without a frame, releases
 * the SDK once and reports state 0. Frames and button events are forwarded as Messages to
 * handlers; motion packets become an angle passed to IProgressChange.
 */
package com.ixvovo.application.homepage.handler;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.joyhonest.wifination.wifination;
import com.ixvovo.application.WDApplication;
import com.ixvovo.application.devicefound.AcceptLicenseInstance;
import com.ixvovo.application.devicefound.LexinLicenseCheckInstance;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

@SuppressWarnings("all")
public class LexinSdkHandler {
    private static LexinSdkHandler instance = null;
    private static Lock mLock = new ReentrantLock();
    private Context mContext;
    private LexinStatusDelegate lexinStatusDelegate;
    // 是否已发起license校验
    private boolean mIsLicenseCheck = false;
    private Handler mHandler;
    private String mFirmwareVersion;
    private boolean mIsOnline = false;
    private String mModel = "";
    private IGetPwmData iGetPwmData;
    private IProgressChange iProgressChange;
    private GetResolution getResolution;

    private Timer timer;

    // region 设备状态改变回调
    public interface LexinStatusDelegate {
        void lexinStatusChange(int state);

        void deviceCheckError(int error);
    }
    // endregion

    private LexinSdkHandler() {
        timer = new Timer();
        // First run after 1 s, then every 1.5 s, on the Timer's own thread; release does not
        // cancel it, so it keeps polling for the singleton's lifetime.
        timer.schedule(new ReflashTimerTask(), 1000, 1500);

    }

    public static LexinSdkHandler getInstance() {

        // The outer check skips the lock once the instance exists; the inner check stops a second
        // construction when two threads both pass the outer check.
        if (instance == null) {
            mLock.lock();
            if (instance == null) {
                instance = new LexinSdkHandler();
            }
            mLock.unlock();
        }
        return instance;
    }

    /**
     * The delegate passed here receives state changes and license errors.
     */
    public void initLexin(LexinStatusDelegate lexinStatusDelegate) {
        this.mContext = WDApplication.getInstance().getmApplicationContext();
        this.lexinStatusDelegate = lexinStatusDelegate;
        initCameraData(mContext);
    }

    /**
     * Clearing mIsLicenseCheck lets the next status 1 read the license again. EventBus is
     * unregistered first so no callback runs during teardown; pending open and command runnables
     * are dropped before the thread quits, then recording and the stream are stopped. The 200 ms
     * sleep blocks the caller, which may be the timer thread.
     */
    public void release() {
        mIsLicenseCheck = false;
        EventBus.getDefault().unregister(this);
        if (openHandler != null) {
            openHandler.removeCallbacksAndMessages(null);
        }
        if (handler_cmd != null) {
            handler_cmd.removeCallbacksAndMessages(null);
        }
        if (thread1 != null) {
            thread1.quit();
        }
        wifination.naStopRecord_All();
        wifination.naStop();
        SystemClock.sleep(200);
    }


    /**
     * appContext is set before naInit is posted. The thread is started before its looper is used.
     * F_OpenStream uses new Handler() on the calling thread, so the caller needs a Looper.
     * EventBus registration happens synchronously, before the delayed open runs.
     */
    private void initCameraData(Context context) {
        mIsLicenseCheck = false;
        wifination.appContext = context;
        thread1 = new HandlerThread("MyHandlerThread");
        thread1.start();
        openHandler = new Handler(thread1.getLooper());
        wifination.naSetRevBmp(true);
        F_OpenStream();
        EventBus.getDefault().register(this);
        // Shares thread1's looper with openHandler, so opening and command work run one after
        // another on the same thread.
        handler_cmd = new Handler(thread1.getLooper());
        // Each run reposts itself 20 ms later, so once posted it loops until handler_cmd is
        // cleared in release or the thread quits.
        Runnable_Cmd = new Runnable() {
            @Override
            public void run() {
                F_SentCmd();
                handler_cmd.postDelayed(this, 20);
            }
        };
    }

    private void F_SentCmd() {
    }

    private static final float NS2S = 1.0f / 1000000000.0f;


    private HandlerThread thread1;
    byte cmd[] = new byte[5];

    /**
     * Builds the six ASCII header bytes JHCMD plus a space, then command byte 0. Only the first 7
     * of the 20 bytes are written.
     */
    private void F_ReadInfo() {
        byte[] cmd;
        cmd = new byte[20];
        cmd[0] = 'J';
        cmd[1] = 'H';
        cmd[2] = 'C';
        cmd[3] = 'M';
        cmd[4] = 'D';
        cmd[5] = ' ';
        cmd[6] = 0;
        wifination.naWriteport20000(cmd, 7);
    }

    /**
     * Keeps the callback for the asynchronous reply, then sends header, command 1 and 0 as 8 bytes
     * by UDP to port 20000 of the given ip. Replies arrive through GP4225_GetResolution or
     * GetDataFromWifi, and both forward them only for the two listed model prefixes.
     */
    public void ReadResolution(GetResolution getResolution,String ip) {
        this.getResolution = getResolution;
        byte[] cmd;
        cmd = new byte[10];
        cmd[0] = 'J';
        cmd[1] = 'H';
        cmd[2] = 'C';
        cmd[3] = 'M';
        cmd[4] = 'D';
        cmd[5] = ' ';
        cmd[6] = 1;
        cmd[7] = 0;
        wifination.naSentUdpData(ip, 20000, cmd, 8);
    }

    public interface GetResolution{
        void  currentResolution(int resolution);
    }
    /**
     * mModel is filled by GetWifiInfoData, so a reply arriving before the model is known is only
     * logged.
     */
    @Subscriber(tag = "GP4225_GetResolution")
    private void GP4225_GetResolution(int resolution) {
        LogWD.writeMsg(this, 16, "收到回调  GP4225_GetResolution");
        if (mModel.startsWith("YPC109B")||mModel.startsWith("YPC110B")){
            LogWD.writeMsg(this, 16, "收到 当前分辨率");
          if (getResolution!=null){
              getResolution.currentResolution(resolution);
          }
        }
    }

    /**
     * Same 8-byte layout as ReadResolution, with the value in byte 7. The cast keeps the low 8
     * bits, e.g. 300 becomes 44.
     */
    public void SetResolution(int resolution,String ip) {
        byte[] cmd;
        cmd = new byte[20];
        cmd[0] = 'J';
        cmd[1] = 'H';
        cmd[2] = 'C';
        cmd[3] = 'M';
        cmd[4] = 'D';
        cmd[5] = ' ';
        cmd[6] = 1;
        cmd[7] = (byte)resolution;
        wifination.naSentUdpData(ip, 20000, cmd, 8);
    }

    Handler openHandler;
    Runnable openRunnable = new Runnable() {
        @Override
        public void run() {
            wifination.naInit("");
        }
    };

    /**
     * After 30 ms on the caller's looper, pending work on openHandler is cleared and naInit is
     * posted 25 ms later on thread1, so rapid repeated calls collapse into one open.
     */
    private void F_OpenStream() {
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        openHandler.removeCallbacksAndMessages(null);
                        openHandler.postDelayed(openRunnable, 25);
                    }
                }, 30);

    }

    /**
     * Only status 1 on a Wi-Fi camera acts. With LICENSE_CHECK on, one flash read is started per
     * init, guarded by mIsLicenseCheck; otherwise the device is treated as online at once.
     */
    @Subscriber(tag = "SDStatus_Changed")
    private void SDStatus_Changed(Integer status) {
        Log.d("liusheng", " SDStatus_Changed 状态变化 status: " + status);
        switch (status) {
            case 0:

                break;
            case 1:
                if (Constant.IS_WIFI_CAMERA) {
                    LogWD.writeMsg(this, 16, "SDStatus_Changed nStatusA: " + status);
                    if (FunctionSwitch.LICENSE_CHECK) {
                        Log.d("liusheng", "获取lic");
                        if (!mIsLicenseCheck) {
                            acceptLicense2Device();
                        }
                    } else {
                        F_ReadInfo();
                        if (lexinStatusDelegate != null) {
                            // The global flag is checked before it is set, so the delegate hears
                            // state 1 only on a transition from offline.
                            if (!Constant.DEVICE_IS_ONLINE) {
                                lexinStatusDelegate.lexinStatusChange(1);
                            }
                        }
                        Constant.DEVICE_IS_ONLINE = true;
                        mIsOnline = true;
                    }
                }
                break;
        }
    }


    /**
     * Frames go to the main-frame camera handler (what 120) if it exists, else to mHandler (what
     * 100), and are dropped if neither exists. LAST_TIME feeds the timer's 5 s check, and
     * mIsDestory tells the timer that frames were seen, so a later silence triggers one release.
     */
    @Subscriber(tag = "ReviceBMP")
    private void ReviceBMP(Bitmap data) {

        Handler mCameraHandler = MainFrameHandleInstance.getInstance().getmCameraHandler();
        if (mCameraHandler != null) {
            Message message = Message.obtain();
            message.what = 120;
            message.obj = data;
            mCameraHandler.sendMessage(message);
        } else if (mHandler != null) {
            Message message = Message.obtain();
            message.what = 100;
            message.obj = data;
            mHandler.sendMessage(message);
        }
        LAST_TIME = System.currentTimeMillis();
        mIsDestory = true;
    }

    @Subscriber(tag = "ReadDataFromFlash")
    private void ReadDataFromFlash(byte[] data) {
        // Null or empty data reports LICENSE_CHECK_ERROR. mIsLicenseCheck stays true, so no new
        // read starts until release or init resets it.
        if (data != null && data.length > 0) {
            //获取数据成功
            Log.d("liusheng", "开始校验");
            licenseCheckHandler(data);
        } else {
            //获取数据失败
            if (lexinStatusDelegate != null) {
                Log.d("liusheng", "data != null");
                lexinStatusDelegate.deviceCheckError(AcceptLicenseInstance.LICENSE_CHECK_ERROR);
            }
        }
    }

    @Subscriber(tag = "GetWifiInfoData")
    private void GetWifiInfoData(byte[] data) {
        // Needs at least 34 bytes. Byte 33 becomes a two-digit lowercase hex version, e.g. 0x0A
        // gives "a" and then "0a".
        if (data == null || data.length < 34) {
            return;
        }
        String hexString = Integer.toHexString(data[33] & 0xFF);
        mFirmwareVersion = hexString.length() < 2 ? "0" + hexString : hexString;
        // The end index is exclusive, so bytes 17 to 31 (15 bytes) are appended character by
        // character to the current mModel and not substituted for it.
        data = Arrays.copyOfRange(data, 17, 32);
        char c;
        for (int i = 0; i < data.length; i++) {
            c = (char) data[i];
            mModel += c;
        }
        mModel = mModel.toUpperCase();
        LogWD.writeMsg(this, 2, "model: " + mModel);

    }

    /**
     * Turns the data into 97 bytes that start with 'v'. If byte 0 is already 'v', the first 97
     * bytes are kept, with zero padding when shorter. Otherwise 'v' is placed before the first 96
     * bytes.
     */
    private void licenseCheckHandler(byte[] data) {
        byte first = data[0];
        LogWD.writeMsg(this, 16,"lic 首字节 c: "+first);

        // license 须以 'v' 开头，否则补上
        if (first == 'v') {
            data = Arrays.copyOfRange(data, 0, 96 + 1);
        } else {
            byte[] licensDate = new byte[96 + 1];
            licensDate[0] = 'v';
            byte[] body = Arrays.copyOfRange(data, 0, 96);
            System.arraycopy(body, 0, licensDate, 1, body.length);
            data = licensDate;
            LogWD.writeMsg(this, 16, "license : " + data.length);
        }


        byte[] baserand = new byte[85];
        String basebBck = "";
        String baseCrc = "";
        // Since data is 97 bytes, the split is bytes 0-3, 4-88 (85 bytes into baserand) and 89-96
        // (8 characters into baseCrc). Only the full data and baseCrc go to startLicenseCheck.
        for (int i = 0; i < data.length; i++) {
            if (i <= 3) {
                basebBck += (char) data[i];
            } else if (i <= 88) {
                baserand[i - 4] = data[i];
            } else if (i <= 96) {
                baseCrc += (char) data[i];
            } else {
                break;
            }
        }
        boolean isSucc = LexinLicenseCheckInstance.getInstance().startLicenseCheck(data, baseCrc);
        LogWD.writeMsg(this, 16, "licenseCheckHandler isSucc: " + isSucc);
        Log.d("liusheng", "licenseCheckHandler isSucc: " + isSucc);
        // Success follows the same online path as the case without a license check; failure
        // reports LICENSE_CHECK_ERROR to the delegate.
        if (isSucc) {
            F_ReadInfo();
            if (lexinStatusDelegate != null) {
                if (!Constant.DEVICE_IS_ONLINE) {
                    lexinStatusDelegate.lexinStatusChange(1);
                }
            }
            Constant.DEVICE_IS_ONLINE = true;
            mIsOnline = true;
        } else {
            if (lexinStatusDelegate != null) {
                Log.d("liusheng", "isSucc == false");
                lexinStatusDelegate.deviceCheckError(AcceptLicenseInstance.LICENSE_CHECK_ERROR);
            }
        }
    }

    /**
     * 获取license
     */
    private void acceptLicense2Device() {
        LogWD.writeMsg(this, 16,"获取license");
        // Set before the read, so a repeated status 1 while the flash read is pending does not
        // start a second one.
        mIsLicenseCheck = true;
        wifination.naReadDataFromFlash();

    }

    @Subscriber(tag = "OnGetGP_Status")
    private void OnGetGP_Status(int status) {
        // Device statuses 1, 2, 5 and 6 map to mHandler codes 5, 7, 302 and 301; other values and
        // a null mHandler are ignored.
        if (status == 1) {
            LogWD.writeMsg(this, 16,"按键拍照");
             if (mHandler!=null){
                 mHandler.sendEmptyMessage(5);
             }
        } else if (status == 2) {
            LogWD.writeMsg(this, 16,"按键录制");
            if (mHandler!=null){
                mHandler.sendEmptyMessage(7);
            }
        } else if (status == 5) {
            LogWD.writeMsg(this, 16,"UP");
            if (mHandler!=null){
                mHandler.sendEmptyMessage(302);
            }
        } else if (status == 6) {
            LogWD.writeMsg(this, 16,"DOWN");
            if (mHandler!=null){
                mHandler.sendEmptyMessage(301);
            }
        }
    }

    /**
     * 修改灯光亮度
     * @param pwm
     */
    public void changLight(int pwm) {
        // Only the low 8 bits are sent, e.g. 200 becomes the signed byte -56 (0xC8).
        wifination.naSetLedPWM((byte) pwm);
        LogWD.writeMsg(this, 16,"设置 pvm： "+(byte) pwm);
    }

    /**
     * 获取亮度大小
     * @param iGetPwmData
     */
    public void acceptLight(IGetPwmData iGetPwmData) {
        LogWD.writeMsg(this, 16,"acceptLight： ");
        // Each call replaces the stored callback, so only the latest caller gets the value that
        // arrives in OnGetPwmData.
        this.iGetPwmData = iGetPwmData;
        wifination.naGetLedPWM();
    }


    @Subscriber(tag = "OnGetPwmData")
    private void OnGetPwmData(int pvm){
        LogWD.writeMsg(this, 16,"OnGetPwmData pvm： " + pvm);
        if (iGetPwmData!=null){
            iGetPwmData.OnGetPwmData(pvm);
        }
    }

    public interface IGetPwmData {
        public void OnGetPwmData(int pwm);
    }

    /**
     * Starting at 0 makes the first timer tick see more than 5 s of silence and mark the device
     * offline.
     */
    private long LAST_TIME = 0L;
    private boolean mIsDestory = false;

    /**
     * 子线程
     */
    private class ReflashTimerTask extends TimerTask {
        @Override
        public void run() {
            // 超过5秒未收到图像则视为离线
            if ((System.currentTimeMillis() - LAST_TIME) > 5000) {
                Constant.DEVICE_IS_ONLINE = (false);
            }

            // DEVICE_IS_ONLINE is a shared static, so this branch reacts to whatever code cleared
            // it. mIsDestory limits release and state 0 to once per run of frames; after release
            // EventBus is unregistered, so it stays false until a new init.
            if (!Constant.DEVICE_IS_ONLINE) {
                Constant.DEVICE_IS_ONLINE = (false);
                mIsOnline = false;
                if (mIsDestory) {
                    release();
                    lexinStatusDelegate.lexinStatusChange(0);
                    mIsDestory = false;
                }

            } else {
                LogWD.writeMsg(this, 16, "SDStatus_Changed nStatusA: " + Constant.DEVICE_IS_ONLINE);
            }
        }
    }

    private double mLastProgress;
    private Runnable Runnable_Cmd;
    private Handler handler_cmd;


    @Subscriber(tag = "GetDataFromWifi")
    private void GetDataFromWifi(byte[] data) {


        LogWD.writeMsg(this , 16, "收到回调  GetDataFromWifi");
        // For the listed models a packet is read as a resolution reply whose bytes 0 and 1 are 32
        // and 1, with the value in byte 2; the method returns there whatever the content.
        if (mModel.startsWith("YPC109B")||mModel.startsWith("YPC110B")){
            LogWD.writeMsg(this , 16, "收到 当前分辨率");
            if (data != null && data.length >= 3) {
                if (getResolution != null) {
                    if (data[0] == 32 && data[1] == 1) {
                        getResolution.currentResolution(data[2]);
                    }
                }
            }
            return;
        }
        if (data == null || data.length < 9) {
            return;
        }
        // Overwrites the first two bytes of the array passed in by the event.
        data[0] = 0x30;
        data[1] = 9;

        // Axes are little-endian pairs: low byte first, then high byte. Byte 8 must be 0 or the
        // packet is ignored.
        int xdata_l = data[2];
        int xdata_h = data[3];

        int ydata_l = data[4];
        int ydata_h = data[5];

        int zdata_l = data[6];
        int zdata_h = data[7];
        int sw = data[8];
        if (sw != 0) return;


        float xv, yv, zv, yy, zz;
        // The signed 16-bit value is integer-divided by 4, truncating toward zero: 256 gives 64,
        // -5 gives -1.
        xv = pinJie2ByteToInt((byte) xdata_h, (byte) xdata_l);
        xv = (int) xv / 4;
        yv = pinJie2ByteToInt((byte) ydata_h, (byte) ydata_l);
        yv = (int) yv / 4;
        zv = pinJie2ByteToInt((byte) zdata_h, (byte) zdata_l);
        zv = (int) zv / 4;
        yy = yv;
        zz = zv;
        // Quadrant fix maps the y/z angle into 0 to 360, e.g. y=10, z=-10 gives atan(1)=45, then
        // 180-45=135. When z is 0 and y is not, the ratio is infinite and atan gives 90.
        double degree = Math.toDegrees(Math.atan(Math.abs(yy) / Math.abs(zz)));
        if (yy >= 0 && zz >= 0) {
        } else if (yy >= 0 && zz < 0) {
            degree = 180 - degree;
        } else if (yy < 0 && zz < 0) {
            degree = 180 + degree;
        } else if (yy < 0 && zz >= 0) {
            degree = 360 - degree;
        }
        // mLastProgress starts at 0, so the first delta equals the full angle. There is no
        // wrap-around: going from 350 to 10 yields -340.
        float delY = (float) (degree - mLastProgress);
        mLastProgress = degree;
        if (iProgressChange != null) {
            iProgressChange.OnChangeProgress(delY);
        }
        mIsFirst = false;
        // Latest absolute angle, read through getmAtan.
        mAtan = (float) degree;

    }


    private boolean mIsFirst = true;
    private float mAtan = 0;


    // 高字节与低字节拼接为有符号整数
    public int pinJie2ByteToInt(byte high, byte low) {
        // high is sign-extended when shifted, while low is masked to 0-255 (& binds before |):
        // high 0xFF, low 0xFE gives -2.
        int targets = (high << 8) | low & 0xff;
        return targets;
    }

    public Handler getmHandler() {
        return mHandler;
    }

    /**
     * Target for button events, and for frames when no camera handler exists.
     */
    public void setmHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    public String getmFirmwareVersion() {
        return mFirmwareVersion;
    }

    public void setmFirmwareVersion(String mFirmwareVersion) {
        this.mFirmwareVersion = mFirmwareVersion;
    }

    public boolean ismIsOnline() {
        return mIsOnline;
    }

    public void setmIsOnline(boolean mIsOnline) {
        this.mIsOnline = mIsOnline;
    }

    public String getmModel() {
        return mModel;
    }

    /**
     * GetWifiInfoData appends to whatever value is held here.
     */
    public void setmModel(String mModel) {
        this.mModel = mModel;
    }

    public void setiProgressChange(IProgressChange iProgressChange) {
        this.iProgressChange = iProgressChange;
    }

    public float getmAtan() {
        return mAtan;
    }

    public void setmAtan(float mAtan) {
        this.mAtan = mAtan;
    }

    public interface IProgressChange {
        public void OnChangeProgress(float progress);
    }
}
