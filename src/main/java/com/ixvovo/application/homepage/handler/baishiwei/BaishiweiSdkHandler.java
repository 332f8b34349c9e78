/*
 * Keeps one handler that polls a wireless device over BWSocket for its info and, when the device
 * answers, reads its flash to check a license, reporting the outcome through delegates.
 * getBsishiweiVerision must be called first, because it stores the status delegate, fetches the
 * socket and registers itself as the socket callback. It also starts the polling thread. The
 * action field records which request was sent last, so didGetInformation and didDisconnectFromHost
 * read each socket event by that request. mIsGetInfo pauses polling while a request is
 * outstanding. mIsOnline and mIsLicenseCheck decide whether polling asks again or stops.
 */
package com.ixvovo.application.homepage.handler.baishiwei;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.ixvovo.application.devicefound.AcceptLicenseInstance;
import com.ixvovo.application.devicefound.LexinLicenseCheckInstance;
import com.ixvovo.application.homepage.handler.baishiwei.bwsocket.BWSocket;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.logmanage.LogWD;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BaishiweiSdkHandler implements BWSocket.BWSocketCallback {

    /**
     * Created on first getInstance call and shared afterwards.
     */
    private static BaishiweiSdkHandler instance;
    private static Lock mLock = new ReentrantLock();
    /**
     * 判断设备是否在线
     */
    private boolean mIsOnline = false;
    /**
     * Set to true when a request is sent and cleared by its reply or by a disconnect. While it is
     * true, the polling thread sleeps instead of sending.
     */
    private boolean mIsGetInfo = false;//同步锁 

    private BWSocket asyncSocket;
    private IBaiShiWeiDellegate iBaiShiWeiDellegate;
    // 写flash
    private IBaiShiWeiWriteFlashDelegate iBaiShiWeiWriteFlashDelegate;

    // 读flash
    private IBaiShiWeiReadFlashDelegate iBaiShiWeiReadFlashDelegate;
    /**
     * 最后一次收到数据的时间
     */
    private long mLastTime;
    /**
     * Keeps the polling loop alive. A failed or empty license read or setStatus(false) sets it to
     * false, which ends that thread for good.
     */
    private boolean mIsLicenseCheck = true;

    private String mVerSion = "";
    private String mModleName = "";

    /**
     * The value stays after a reply arrives, so a later disconnect is handled according to the
     * last request made.
     */
    private WirelessAction action = WirelessAction.WIRELESS_ACTION_IDLE;

    private BaishiweiSdkHandler() {
        // This default read delegate checks the license. The automatic read in didGetInformation
        // uses whatever read delegate the field holds at that moment.
        iBaiShiWeiReadFlashDelegate = new IBaiShiWeiReadFlashDelegate() {
            @Override
            public void readFlashFinish(boolean isTure, String data) {
                LogWD.writeMsg(this, Log.VERBOSE, "readFlashFinish isSuccessful: " + isTure);
                // The record is split by position: bytes 0–3 become licenseTips characters, bytes
                // 4–88 go into num (85 bytes) and bytes 89–96 become the 8 authCode characters.
                // copyOfRange pads the 97-byte license with zeros when the data is shorter.
                if (isTure && !TextUtils.isEmpty(data)) {
                    byte[] bytes = UtilTools.hexString2Bytes(data);
                    LogWD.writeMsg(this, Log.VERBOSE, "dataString: " + bytes.length);
                    byte[] license = Arrays.copyOfRange(bytes, 0, 97);
                    byte[] num = new byte[85];
                    String licenseTips = "";
                    String authCode = "";
                    for (int i = 0; i < bytes.length; i++) {
                        if (i <= 3) {
                            licenseTips += (char) bytes[i];
                        } else if (i <= 88) {
                            num[i - 4] = bytes[i];
                        } else if (i <= 96) {
                            authCode += (char) bytes[i];
                        } else {
                            break;
                        }
                    }
                    // Only the 97-byte license and authCode are checked. Storing the result in
                    // mIsLicenseCheck means a failure also stops the polling loop.
                    boolean isCheck = LexinLicenseCheckInstance.getInstance().startLicenseCheck(license, authCode);
                    mIsLicenseCheck = isCheck;
                    Log.d("liusheng", "license验证： = " + isCheck);
                    LogWD.writeMsg(this, Log.VERBOSE, "license验证： = " + isCheck);
                    if (isCheck) {
                        mIsOnline = true;
                        iBaiShiWeiDellegate.baiShiWeiOnline();
                    } else {
                        mIsOnline = false;
                        iBaiShiWeiDellegate.deviceCheckError(AcceptLicenseInstance.LICENSE_CHECK_ERROR);
                    }
                } else {
                    // A failed or empty read is treated like a failed check: it stops polling and
                    // reports LICENSE_CHECK_ERROR.
                    Log.d("liusheng", "license验证： = false");
                    mIsLicenseCheck = false;
                    mIsOnline = false;
                    iBaiShiWeiDellegate.deviceCheckError(AcceptLicenseInstance.LICENSE_CHECK_ERROR);
                }
            }
        };
    }

    /**
     * The lock is taken only while instance is null, so later calls return without locking.
     */
    public static BaishiweiSdkHandler getInstance() {
        if (instance == null) {
            mLock.lock();
            if (instance == null) {
                instance = new BaishiweiSdkHandler();
            }
            mLock.unlock();
        }
        return instance;
    }

    /**
     * Each call starts another polling thread and replaces the status delegate.
     */
    public void getBsishiweiVerision(IBaiShiWeiDellegate iBaiShiWeiDellegate) {
        Log.d("liusheng", "百事威  sdk初始化");
        this.iBaiShiWeiDellegate = iBaiShiWeiDellegate;
        asyncSocket = BWSocket.getInstance();
        asyncSocket.setCallback(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // After a 2 s start delay, the loop asks for info every 2 s while the device is
                // offline and rechecks every 10 s otherwise.
                SystemClock.sleep(2000);
                while (mIsLicenseCheck) {
                    if (mIsGetInfo) { // 获取info未返回
                        SystemClock.sleep(2000);
                        continue;
                    }
                    // Info is requested only when neither this handler nor
                    // Constant.DEVICE_IS_ONLINE reports the device online. Setting action before
                    // sending routes the reply to the GET_INFO case.
                    if ((!mIsOnline) && (!Constant.DEVICE_IS_ONLINE)) {
                        mIsGetInfo = true;
                        action = WirelessAction.WIRELESS_ACTION_GET_INFO;
                        asyncSocket.getInfo();
                        SystemClock.sleep(2000);
                    } else {
                        SystemClock.sleep(10000);
                    }
                }
                Log.d("liusheng", "!mIsLicenseCheck break");
            }
        }).start();
    }

    /**
     * Requires getBsishiweiVerision to have run, since it uses asyncSocket. Any reply to this
     * request reports true, and an unignored disconnect reports false.
     */
    public void writeFlash(String data, IBaiShiWeiWriteFlashDelegate writeFlash) {
        this.iBaiShiWeiWriteFlashDelegate = writeFlash;
        mIsGetInfo = true; // 获取数据开始
        action = WirelessAction.WIRELESS_ACTION_ERITE_FLASH;
        asyncSocket.writeFlash(data);
    }

    /**
     * Replacing the read delegate also changes which delegate the automatic license read after
     * getInfo will call.
     */
    public void readFlash(IBaiShiWeiReadFlashDelegate readFlash) {
        this.iBaiShiWeiReadFlashDelegate = readFlash;
        LogWD.writeMsg(this, Log.VERBOSE, "readFlash: ");
        mIsGetInfo = true; // 获取数据开始
        action = WirelessAction.WIRELESS_ACTION_READ_FLASH;
        asyncSocket.readFlash();
    }

    @Override
    public void didConnectToHost(String host, int port) { // 连接成功
    }

    @Override
    public void didDisconnectFromHost() {
        mIsGetInfo = false; // 获取数据结束
        // 距上次收到数据不足1秒时忽略断开回调
        long time = System.currentTimeMillis() - mLastTime;
        if (time < 1000) {
            return;
        }
        switch (action) {
            // Clearing the info and mIsOnline lets the polling thread send getInfo again on its
            // next pass.
            case WIRELESS_ACTION_GET_INFO:
                // 重置设备信息，等待重新获取
                mVerSion = "";
                mModleName = "";
                mIsOnline = false;
                break;
            case WIRELESS_ACTION_ERITE_FLASH:
                iBaiShiWeiWriteFlashDelegate.writeFlashFinish(false);
                break;
            case WIRELESS_ACTION_READ_FLASH:
                LogWD.writeMsg(this, Log.VERBOSE, "readFlash: false");
                iBaiShiWeiReadFlashDelegate.readFlashFinish(false, "");
                break;
            default:
                break;
        }
    }

    @Override
    public void didGetInformation(HashMap<String, String> map) {
        // The timestamp is stored before anything else so a disconnect that closely follows this
        // reply is ignored.
        mLastTime = System.currentTimeMillis();
        switch (action) {
            case WIRELESS_ACTION_GET_INFO:
                if (map.size() > 0) {
                    LogWD.writeMsg(this, Log.VERBOSE, "WIRELESS_ACTION_GET_INFO");
                    mVerSion = map.get("VERSION");
                    mModleName = map.get("SSID");
                    // Only the change from offline to online starts the flash read. It sleeps 1 s
                    // on the callback thread first, then readFlash switches action to READ_FLASH
                    // and keeps mIsGetInfo true until the flash reply.
                    if (!mIsOnline) {
                        mIsOnline = true;
                        SystemClock.sleep(1000);
                        readFlash(iBaiShiWeiReadFlashDelegate);
                    }
                } else {
                    LogWD.writeMsg(this, Log.VERBOSE, "WIRELESS_ACTION_GET_INFO   0");
                    mIsOnline = false;
                    mIsGetInfo = false;
                }
                break;
            case WIRELESS_ACTION_ERITE_FLASH:
                mIsGetInfo = false; // 获取数据结束
                iBaiShiWeiWriteFlashDelegate.writeFlashFinish(true);
                break;
            case WIRELESS_ACTION_READ_FLASH:
                mIsGetInfo = false; // 获取数据结束
                String status = map.get("statusCode");
                // For any status other than "200", no delegate is called, so the license check
                // reports nothing for this read.
                if ("200".equals(status)) {
                    String data = map.get("DATA");
                    LogWD.writeMsg(this, Log.VERBOSE, "flashData: " + data);
                    iBaiShiWeiReadFlashDelegate.readFlashFinish(true, data);
                }
                break;
            default:
                break;
        }
    }

    /**
     * @return the mVerSion
     */
    public String getmVerSion() {
        return mVerSion;
    }


    /**
     * @return the mModleName
     */
    public String getmModleName() {
        return mModleName;
    }

    /**
     * @param mIsOnline the mIsOnline to set
     */
    public void setmIsOnline(boolean mIsOnline) {
        this.mIsOnline = mIsOnline;
    }

    /**
     * Passing false ends the polling loop once its current sleep finishes.
     */
    public void setStatus(boolean isUpdataStatus) {
        mIsLicenseCheck = isUpdataStatus;
    }

    /**
     * Receives the license outcome from the default read delegate, which calls deviceCheckError
     * with LICENSE_CHECK_ERROR or baiShiWeiOnline.
     */
    public interface IBaiShiWeiDellegate {
        /**
         * 设备校验错误
         * 
         * @param flage
         */
        void deviceCheckError(int flage);

        /**
         * 校验完成
         */
        void baiShiWeiOnline();

    }

    public interface IBaiShiWeiWriteFlashDelegate {
        // 授权结果
        public void writeFlashFinish(boolean isOk);
    }

    public interface IBaiShiWeiReadFlashDelegate {
        // 授权结果
        public void readFlashFinish(boolean isOk, String data);
    }

    // 无线操作
    private enum WirelessAction {
        WIRELESS_ACTION_NONE,
        WIRELESS_ACTION_IDLE,
        WIRELESS_ACTION_PROCESSING,
        WIRELESS_ACTION_GET_INFO,
        WIRELESS_ACTION_SET_SSID,
        WIRELESS_ACTION_RESET_NET,
        WIRELESS_ACTION_ERITE_FLASH,
        WIRELESS_ACTION_READ_FLASH,
    }

}
