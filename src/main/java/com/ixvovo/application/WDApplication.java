/*
 * Prepares process-wide state when the app starts. onCreate stores the running instance, then
 * reads the saved logging switch, applies the saved language and creates the log and capture
 * folders. Next it hands the log path, device details and SSID prefixes to the native storage
 * module, starts tracking whether any activity is visible, relaxes the VM policy on newer systems
 * and installs crash handling. The order matters: the log folder is created before its path is
 * given to the native report setup, and the logging flags are set before the native steps write
 * their log messages.
 */
package com.ixvovo.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.multidex.MultiDexApplication;

import com.jni.UStorageDeviceModule;
import com.serenegiant.usb.UVCCamera;
import com.tencent.bugly.crashreport.CrashReport;
import com.ixvovo.application.Language.LanguageInfo;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.camera.utils.SystemUtil;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.ipchange.IpChangManager;
import com.ixvovo.application.logmanage.CrashHandler;
import com.ixvovo.application.logmanage.LogWD;
import com.yanzhenjie.nohttp.NoHttp;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class WDApplication extends MultiDexApplication {

    /**
     * Set to the running instance in onCreate, so getInstance only builds an object itself when
     * called before onCreate.
     */
    private static WDApplication wdApplication; //完整的上下文
    private SharedPreferences languageRecord;
    private Context mApplicationContext;
    /**
     * Goes up on every activity start and down on every stop, so zero means no activity is
     * visible; moving from activity A to B starts B (count 2) before stopping A (back to 1), so no
     * background event fires.
     */
    private int activityShowCounts; //APP进程中activity显示的数量，用于监听APP前后台的切换
    /**
     * Guards the lazy creation in getInstance so that concurrent first calls create at most one
     * object.
     */
    private static Lock reentantLock = new ReentrantLock();

    public static WDApplication getInstance() {
        if (wdApplication == null) {
            try { //双重检查加锁的单例
                reentantLock.lock();
                if (wdApplication == null) {
                    wdApplication = new WDApplication();
                }
            } finally {
                reentantLock.unlock();
            }
        }
        return wdApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any setup step so that code run by those steps can reach the instance
        // through getInstance.
        wdApplication = WDApplication.this;
        initApplicationInformation();  //初始化nohttp库 日志开关 多语言 缓存目录
        //初始化底层jni模块
        initDeviceJniLibValue(getApplicationContext());
        //监听前后台
        backgroundOrForeground(this);
        //API 24及以上放宽VM策略，允许以 file:// URI 共享文件
        if (Build.VERSION.SDK_INT >= 24) {
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        }
        mApplicationContext = getApplicationContext();
        //初始化Bugly崩溃上报
        CrashReport.initCrashReport(mApplicationContext, FunctionSwitch.Bugly_Key, false);
        // The app's own crash handler is set up after the crash reporter has been initialised with
        // the application context.
        CrashHandler.getInstance().init(getApplicationContext());
    }

    /**
     * 初始化nohttp库 初始化多语言模块 创建缓存目录，读取广告设定值
     */
    private void initApplicationInformation() {
        // Runs first so that the logging flags are already set when the later steps start logging.
        initAppVendorValue();
        initMulitLanguage();
        createTempCacheDir();
        Context mContext = this.getApplicationContext();
        //获取广告开关的值
        new SpUtils(mContext).getBoolean(Constant.ADVERT_SWITCH, true);//默认true，既有广告
    }

    //初始化nohttp库 设置APP路径名 设置APP日志的开关
    private void initAppVendorValue() {
        //【1】初始化nohttp库
        NoHttp.initialize(this);
        // The app's name, with a leading slash, becomes the package-name segment kept in
        // AppPathInfo.
        AppPathInfo.app_package_name = "/" + Strings.getAppName(this);
        setLogcatSwitch();
    }

    private void initMulitLanguage() {
        // 初始化语言包
        Strings.initLanguage(this);
        String mSelLan = LanguageInfo.getInstance().getSetLanguage(getApplicationContext());
        String mSysLan = Strings.getLanguage();
        // The auto flag is cleared every time, whichever language ends up being used.
        LanguageInfo.isAUTO = false;
        // A saved language is applied only when it differs from the system language and is neither
        // empty nor "auto"; for example, a saved "auto" leaves the system language in effect.
        if (!mSelLan.equals(mSysLan)) {
            if (!(mSelLan.equals("") || mSelLan.equals("auto"))) {
                Strings.setLanguage(getApplicationContext(), mSelLan);
            }
        }
    }

    /**
     * 创建日志及单帧抓拍的缓存文件夹
     */
    public void createTempCacheDir() {
        //在手机根目录创建单帧抓拍文件夹和WDLog文件夹
        UtilTools.createFolderInSdcard(AppPathInfo.getLogPath());
        UtilTools.createFolderInSdcard(AppPathInfo.getSaveCameraDataPath());
        UtilTools.createFolderInSdcard(AppPathInfo.getSaveCameraDataPath2AndroidO());
        // The native module's SD card path is set here and set again in initDeviceJniLibValue,
        // both times to the log path.
        UStorageDeviceModule.APP_SDCARD = AppPathInfo.getLogPath();
    }

    /**
     * Stays null until setLanguageRecord is called, because this class never assigns it anywhere
     * else.
     */
    public SharedPreferences getLanguageRecord() {
        return languageRecord;
    }

    public void setLanguageRecord(SharedPreferences languageRecord) {
        this.languageRecord = languageRecord;
    }

    public Context getmApplicationContext() {
        return mApplicationContext;
    }

    /**
     * 设置LogCat的开启和关闭
     */
    private void setLogcatSwitch() {
        SpUtils mSpUtils = new SpUtils(this.getApplicationContext());
        // Logging stays off when no value has been saved.
        boolean logcat_switch = mSpUtils.getBoolean(Constant.LOGCAT_SWITCH, false);
        UVCCamera.LOG_IS_OPEN = logcat_switch;
        // When logging is off, every module switch is set to 0; when it is on, the native and
        // log-manager switches get 0xffffff, while the SDK and recorder switches get 1.
        if (!logcat_switch) {
            //当前不开启日志
            UStorageDeviceModule.getInstance();
            UStorageDeviceModule.sdk_switch = 0;//jni 开关
            com.jni.logmanage.LogManagerWD.LOG_SWITCH = 0;//jni模块 所有调试信息关闭
            Constant.RECODER_LOGCAT_SWITCH = 0;//普通录像模块 日志开关
            com.ixvovo.application.logmanage.LogManagerWD.LOG_SWITCH = 0;//镜头模块 日志开关
            com.renvenix.logmanage.LogManagerWD.LOG_SWITCH = 0;//文件模块 日志开关
        } else {
            //当前开启日志
            UStorageDeviceModule.getInstance();
            UStorageDeviceModule.sdk_switch = 1;//jni开关
            com.jni.logmanage.LogManagerWD.LOG_SWITCH = 0xffffff;//jni模块 所有调试信息开启
            Constant.RECODER_LOGCAT_SWITCH = 1;//普通录像模块 日志开关
            com.ixvovo.application.logmanage.LogManagerWD.LOG_SWITCH = 0xffffff;//镜头模块 日志开关
            com.renvenix.logmanage.LogManagerWD.LOG_SWITCH = 0xffffff;//文件模块 日志开关
            // A toast reminds the user on every launch while logging is enabled.
            UtilTools.showToast(WDApplication.this, "当前日志为开启状态");
        }
    }

    /***
     * 初始化底层jni库
     */
    public void initDeviceJniLibValue(Context context) {
        LogWD.writeMsg(this, 1, "initDeviceJniLibValue()");
        //【2】jni初始化流程 最先初始化ip模块
        LogWD.writeMsg(this, 1, "注册ip变换");
        IpChangManager.getInstance().init(context);
        //sd卡路径设置
        UStorageDeviceModule.APP_SDCARD = AppPathInfo.getLogPath();
        //【3】初始化上报信息
        LogWD.writeMsg(this, 1, "初始化上报信息");
        // Sends the log path, the app version, the device model and the OS version to the native
        // report, with the platform fixed to "android".
        UStorageDeviceModule.getInstance().gStorageCommandHandle.caReportParamSet(AppPathInfo
                .getLogPath(), "Time siso", SystemUtil.getVerName(context),
                SystemUtil.getSystemModel(), SystemUtil.getSystemVersion(), "android");
        //【4】传入支持的设备 根据ssid前缀区分
        LogWD.writeMsg(this, 1, "初始化底层 传入支持的设备 根据ssid前缀区分");
        // Each call registers one SSID prefix, so both constant keys are passed to the native
        // layer.
        UStorageDeviceModule.getInstance().gStorageCommandHandle.caReportSsidPreSet(Constant.CONNECT_WIFI_KEY1);
        UStorageDeviceModule.getInstance().gStorageCommandHandle.caReportSsidPreSet(Constant.CONNECT_WIFI_KEY2);
        //jni初始化最后流程
        LogWD.writeMsg(this, 1, "摄像头模块初始化");
    }

    //监听程序是否进入前后台
    public void backgroundOrForeground(Application application) {
        // Only the start and stop callbacks change the counter; the other lifecycle events are
        // left empty.
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            public void onActivityDestroyed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            public void onActivityStarted(Activity activity) {
                activityShowCounts++;
                // The foreground signal (argument 0) is sent only on the change from 0 to 1, so
                // opening a second activity does not send it again.
                if (activityShowCounts == 1) {
                    LogWD.writeMsg(this, 1, "APP进入了前台");
                    //通知底层 app进前后台了
                    UStorageDeviceModule.getInstance().gStorageCommandHandle.caAppBackup(0);
                }
            }

            public void onActivityStopped(Activity activity) {
                activityShowCounts--;
                // The background signal (argument 1) is sent only when the last visible activity
                // stops.
                if (activityShowCounts == 0) {
                    LogWD.writeMsg(this, 1, "APP进入了后台");
                    //通知底层 app进前后台了
                    UStorageDeviceModule.getInstance().gStorageCommandHandle.caAppBackup(1);
                }
            }
        });
    }

}
