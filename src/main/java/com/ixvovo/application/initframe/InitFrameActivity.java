/*
 * Runs the startup screen of a USB (OTG) and Wi-Fi camera app and routes the user to the home
 * screen that matches the device that logs in. On first run a notice dialog comes first; its
 * handler message leads to the runtime permission request, and then to initData. Otherwise
 * initData runs straight from onCreate or onNewIntent. initData starts the native storage manager
 * and then either opens an OTG camera or waits for a Wi-Fi device, whose login arrives through
 * polling or the registered broadcast receiver and ends in loginSuss. Shared state lives in static
 * flags on FunctionSwitch and Constant, which onStart, onResume and the homepage methods read and
 * write, plus SharedPreferences flags through spUtils.
 */
package com.ixvovo.application.initframe;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvenix.UStorageDeviceCommandAPI;
import com.jni.CallBack.UCallBackFuc;
import com.jni.UStorageDeviceModule;
import com.serenegiant.usb.UVCCamera;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.WDApplication;
import com.ixvovo.application.camera.CameraManager;
import com.ixvovo.application.devicefound.AcceptLicenseInstance;
import com.ixvovo.application.dialog.GeneralDialog;
import com.ixvovo.application.dialog.UserNoticeDialog;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.homepage.dialog.AppExitDialog;
import com.ixvovo.application.homepage.handler.CheapSdkHandler;
import com.ixvovo.application.homepage.view.GuideView;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.i4seasonUtil.AppSrceenInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.initframe.dialog.CameraDeviceInitializationErrorDialog;
import com.ixvovo.application.ipchange.IpChangManager;
import com.ixvovo.application.licenseburn.LicFindDownloadDialog;
import com.ixvovo.application.licenseburn.SystemUtils;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;
import com.ixvovo.application.onlineupgrade.UpgradeDialog;
import com.ixvovo.application.permissionmanage.GuidePermissionForCameraActivity;
import com.ixvovo.application.permissionmanage.GuidePermissionForStorageActivity;
import com.ixvovo.application.permissionmanage.PermissionInstans;
import com.ixvovo.application.serverstatistics.ServerStatisticsInstance;
import com.ypcc.otgcamera.R;

import java.util.ArrayList;

public class InitFrameActivity extends Activity implements View.OnClickListener , AcceptLicenseInstance.LicenseCheckListener{
    /**
     * Handles codes posted by the dialogs it is passed to (UserNoticeDialog, GeneralDialog,
     * CameraDeviceInitializationErrorDialog). A no-argument Handler binds to the looper of the
     * thread that builds the activity, so these cases run on the UI thread and may touch views.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {

            switch (msg.what) {
                // Reloads the device notice text, guarded because the view may not be bound yet.
                case 100:
                    if (mDeviceNotice != null) {
                        mDeviceNotice.setText(Strings.getString(R.string.Init_Frame_Device_Notice,InitFrameActivity.this));
                    }
                    break;
                // Opens this app's system settings page, using the permission type last stored by
                // checkPermissionForType.
                case 200:
                    goSettingPermission();
                    break;
                // Clears the first-run flag before checking permissions, so later launches skip
                // the notice dialog and call initData directly from onCreate.
                case 125:
                    spUtils.putBoolean("isFirst",false);
                    checkPermission();
                    break;
                default:
                    break;
            }
        }
    };
    private TextView mDeviceNotice;
    private TextView mShowSavePicture;
    private RelativeLayout mGotoSetting;
    private RelativeLayout mPdfHeader;
    private RelativeLayout mPdfFotter;
    private LinearLayout mPdfBg;
    private ImageView mPdfHeaderIcon;
    private TextView mPdfHeaderHint;
    private ImageView mPdfFooterIcon;
    private TextView mPdfFooterHint;
    private ImageView mPdfLogo;
    private TextView mPdfGuideHeaderHint;
    private TextView mPdfGuideFooterHint;
    private ImageView mPdfGuideHeaderIcon;
    private ImageView mPdfGuideFooterIcon;
    /**
     * Stays false after onCreate and is only set from the "isInit" extra in onNewIntent (true when
     * the extra is absent), so showUpgradeDialog does nothing until such an intent arrives.
     */
    private boolean isInit;
    private UpgradeDialog upgradeDialog;
    /**
     * Request codes for the image picker launched by acceptPhoto2Album; each picks the image for
     * one guide step.
     */
    private static final int PHOTO_REQUEST_HEADER = 0;
    private static final int PHOTO_REQUEST_FOOTER = 1;
    private static final int PHOTO_REQUEST_LOGO   = 2;
    private Uri mHeaderUri;
    private Uri mFooterUri;
    private Uri mLogoUri;
    private GuideView mHeaderGuideView;
    private GuideView mFotterGuideView;
    private GuideView mLogoGuideView;
    private ImageView mGifView;
    /**
     * Permission kinds passed to checkPermissionForType and its helpers; any other value matches
     * none of their branches.
     */
    private static final int STORAGE = 0x01;  //存储权限类型
    private static final int CAMERA = 0x02;
    /**
     * Remembered by checkPermissionForType so goSettingPermission, which runs later from a handler
     * message, knows which request code to use.
     */
    private int currentRequestPermissionType;
    /**
     * Written here and read in onStart, onResume, onDestroy and the homepage methods; those
     * methods copy its tag into FunctionSwitch.dialogTag when they dismiss it.
     */
    private LicFindDownloadDialog licFindDownloadDialog;
    private InitFrameRegisterReceiver mRegisterBoadcastReceiver = null;
    private boolean isVisible = false;
    /**
     * Set in onStop and cleared in onStart only on the one brand and model check, and only when
     * online burning is off.
     */
    private boolean isStop = false;
    /**
     * initView must run before the preference check below, because it creates spUtils; reversing
     * the order would dereference a null field. First run shows the notice dialog and defers
     * initData until handler message 125, while later runs start initialisation at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init_frame);
        // Registers this activity as the current context before any later step uses
        // MainFrameHandleInstance.
        MainFrameHandleInstance.getInstance().setCurrentContext(this);
        initView();
        initListener();
        // Paired with the unregister call in onDestroy; the receiver stays active between those
        // two calls, also while the activity is stopped.
        registerBoadcastReceiverHandle();
        if (spUtils.getBoolean("isFirst",true)){
            if (userNoticeDialog == null){
                userNoticeDialog = new UserNoticeDialog(this,mHandler);
            }
            userNoticeDialog.show();
        }else{
            initData();
        }

    }

    /**
     * Marks the screen visible and sends 0 to cameraWifiSetSleep on each return to the foreground.
     * On one brand and model only, it also handles the license dialog or clears isStop, depending
     * on FunctionSwitch.Lic_Need_Online_Burning.
     */
    @Override
    protected void onStart() {
        super.onStart();
        isVisible = true;
        UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiSetSleep(0);
        LogWD.writeMsg(this,16,"cameraWifiSetSleep: 0");
        if ("OPPO".equals(SystemUtils.getDeviceBrand()) && "PBAT00".equals(SystemUtils.getSystemModel())) {
            if (FunctionSwitch.Lic_Need_Online_Burning) {
                /**回到前台时，若licFindDownloadDialog仍处于显示状态且标记为TAG_UPDATE或者TAG_UPDATE_ERROR，
                 记下该标记并手动dismiss该弹窗*/
                if (licFindDownloadDialog != null && licFindDownloadDialog.isShowing()
                        && ("TAG_UPDATE".equals(licFindDownloadDialog.getTag())
                        || "TAG_UPDATE_ERROR".equals(licFindDownloadDialog.getTag()))) {
                    // Saves the tag before dismissing, so onResume can see it was an update dialog
                    // and will not show the dialog again.
                    FunctionSwitch.dialogTag = licFindDownloadDialog.getTag();
                    licFindDownloadDialog.dismiss();
                }
            } else {
                if (isStop) {
                    isStop = false;
                }
            }
        }
    }

    /**
     * Only flips the two lifecycle flags; the receiver and any dialogs are left in place.
     */
    @Override
    protected void onStop() {
        super.onStop();
        isVisible = false;
        isStop = true;
    }

    /**
     * Runs when the activity is brought back with a new intent. The "isInit" extra defaults to
     * true, so a plain intent repeats the start-up flow: the notice dialog while first run is
     * still pending, otherwise initData again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogWD.writeMsg(this,4,"onNewIntent()");
        isInit = intent.getBooleanExtra("isInit",true);
        if (isInit){
            if (spUtils.getBoolean("isFirst",true)){
                if (userNoticeDialog == null){
                    userNoticeDialog = new UserNoticeDialog(this,mHandler);
                }
                // Guards against showing the same notice dialog twice when onNewIntent fires while
                // it is already open.
                if (!userNoticeDialog.isShowing()){
                    userNoticeDialog.show();
                }
            }else{
                initData();
            }
        }
    }

    /**
     * Releases what this screen set up: the SDK handler, the license dialog and the receiver
     * registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogWD.writeMsg(this,8,"initFram onDestroy()");
        CheapSdkHandler.getInstance().deinitCheap();
        if (licFindDownloadDialog != null) {
            if (licFindDownloadDialog.isShowing()) {
                licFindDownloadDialog.dismiss();
            }
            licFindDownloadDialog = null;
        }
        // The null check covers a destroy before registerBoadcastReceiverHandle has run.
        if (mRegisterBoadcastReceiver != null) {
            unregisterReceiver(mRegisterBoadcastReceiver);
        }
    }

    /**
     * Shows the license dialog again after the app was marked offline, unless the saved tag marks
     * an update dialog. The offline flag is cleared first, so each offline event causes at most
     * one new dialog from here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("liusheng","modelname :" + SystemUtils.getDeviceBrand());
        Log.d("liusheng","modelname :" + SystemUtils.getSystemModel());
        LogWD.writeMsg(this, 8, "initFram onResume()");

        /**需要在线烧录且处于离线标记、且弹窗标记不是TAG_UPDATE/TAG_UPDATE_ERROR时，
         * 先清除isOffline标记，再重新弹出licFindDownloadDialog
         * */
        if (FunctionSwitch.Lic_Need_Online_Burning && FunctionSwitch.isOffline
                && !"TAG_UPDATE".equals(FunctionSwitch.dialogTag)
                && !"TAG_UPDATE_ERROR".equals(FunctionSwitch.dialogTag)) {
            // A new dialog is created from the saved tag, and it is shown only while the activity
            // is neither finishing nor destroyed, since showing a dialog on a dead window fails.
            FunctionSwitch.isOffline = false;
            licFindDownloadDialog = new LicFindDownloadDialog(this,FunctionSwitch.dialogTag);
            if (!isFinishing() && !isDestroyed()) {
                licFindDownloadDialog.show();
            }
        }
    }

    /**
     * Back shows the exit confirmation instead of leaving, and returning true consumes the event
     * so the default finish never runs; all other keys go to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                AppExitDialog appExitDialog = new AppExitDialog(this,R.style.wdDialog);
                appExitDialog.setCanceledOnTouchOutside(false);
                appExitDialog.show();
                return true;
                default:
                    return super.onKeyDown(keyCode, event);
        }


    }

    /**
     * Created in initView; every preference flag in this class (isFirst, the permission tags, PDF
     * paths) goes through it.
     */
    private SpUtils spUtils;
    /**
     * Binds the views and sets their texts through Strings.getString, the same calls
     * setCompanentValue repeats after a language change.
     */
    private void initView() {

        mGifView = (ImageView) this.findViewById(R.id.gif_init);
        mDeviceNotice = (TextView) this.findViewById(R.id.init_frame_notice);
        mShowSavePicture = (TextView)this.findViewById(R.id.init_frame_show_save_file);
        mGotoSetting = (RelativeLayout)this.findViewById(R.id.init_frame_setting_rl);
        mPdfBg = (LinearLayout)this.findViewById(R.id.pdf_bg);
        mDeviceNotice.setText(Strings.getString(R.string.Init_Frame_Device_Notice,this));
        mShowSavePicture.setText(Strings.getString(R.string.App_GuideView_PictureVideo_List,this));
        spUtils = new SpUtils(this);
    }

    /**
     * Both clicks are routed to onClick below by view id.
     */
    private void initListener() {
        mShowSavePicture.setOnClickListener(this);
        mGotoSetting.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */

    private void initData() {
        // Order matters: the native log path and screen values are set before the storage manager
        // thread and device initialisation start, which may depend on them.
        UVCCamera.mLogPath = AppPathInfo.getLogPath();
        setShowWindView();
        initScreenValue();                  //获取当前手机屏幕分别率
        initUstorageManager();
        ServerStatisticsInstance.getInstance().acceptAndUploadServer(this);
        initDevice();
    }

    /**
     * 初始化终端
     */
    private void initDevice() {
        // An attached OTG camera takes priority; only without one does the Wi-Fi path in
        // checkWifiStatus run.
        boolean hasOtg = AcceptLicenseInstance.getInstance().isHasOtgDevice(this);//OTG上是否已经插入了摄像机设备
        LogWD.writeMsg(this, 8, "当前是否有直连设备：" + hasOtg);
        Log.d("liusheng", "当前是否有直连设备：" + hasOtg);
        if(hasOtg){
            boolean isWifiDeviceOnline = CameraManager.getInstance().getDeviceOnlineStatus();
            // Only Wi-Fi program types 1 to 4 count as online here; with a device online as type 5
            // or 6 the Wi-Fi camera is left running.
            isWifiDeviceOnline = isWifiDeviceOnline&&(CameraManager.mProgrammeType == 1
                                            || CameraManager.mProgrammeType == 2
                                            || CameraManager.mProgrammeType == 3
                                            || CameraManager.mProgrammeType == 4);
            LogWD.writeMsg(this,8,"当前是否有wifi设备在线："+isWifiDeviceOnline);
            Log.d("liusheng","当前是否有wifi设备在线："+isWifiDeviceOnline);
            // Removes the IP change listener before destroying the Wi-Fi camera, so a network
            // change cannot reach a camera that is being torn down.
            if(isWifiDeviceOnline){
                IpChangManager.getInstance().removerWifiChangeListener(CameraManager.getInstance());
                CameraManager.getInstance().destoryCamera();
            }

            // Without camera permission the OTG camera is not opened here; onActivityResult opens
            // it once the user grants the permission.
            if(PermissionInstans.getInstance().isHavaCameraPermission(this)){
                CameraManager.getInstance().initOtgCamera(this);
            }else{
                checkPermissionForType(CAMERA);
            }
        }else{
            checkWifiStatus();
        }

    }

    /**
     * Sets up the program SDK and listens for IP changes, then checks the SDK's connection status
     * once. Status 2 (connected and logged in) goes straight to loginSuss; status 1 or any other
     * value does nothing here, and a later login arrives as DEVICE_REGIST_SUCCFUL_NOTIFY in
     * InitFrameRegisterReceiver.
     */
    private void checkWifiStatus(){
        CameraManager.getInstance().initProgrammeSdk(this);//获取当前摄像机WIFI类型
        IpChangManager.getInstance().addWifiChangeListener(CameraManager.getInstance());

        /**
         * OnePlus机型：绑定摄像机的wifi
         */
        if("OnePlus".equals(Build.MANUFACTURER)){
            // On that manufacturer the process is bound to the camera's Wi-Fi network and the
            // native bind is then released through UCallBackFuc.
            UtilTools.bindWifi2(this);
            UCallBackFuc.getInstance().breakbind();
        }

        int connectStatus = CameraManager.getInstance().getSDKCallbackOnlineStatus();
        LogWD.writeMsg(this,8,"当前设备连接状态 connectStatus："+connectStatus);
        Log.d("liusheng","当前设备连接状态 connectStatus："+connectStatus);
        if (connectStatus == 1) {//已连接
        } else if (connectStatus == 2) {//已连接且已登陆
            loginSuss();
        }
    }

    /**
     * Chooses between the in-app guide and the settings dialog using a per-type preference flag.
     * For example, with CAMERA and CAMERA_PERMISSION_TAG true the settings dialog is shown; with
     * the flag false or unset the camera guide activity starts.
     */
    private void checkPermissionForType(int currentRequestPermissionType){
        this.currentRequestPermissionType = currentRequestPermissionType;
        String tagName = "";
        if(currentRequestPermissionType == STORAGE){
            tagName = "STORAGE_PERMISSION_TAG";
        }else if(currentRequestPermissionType == CAMERA){
            tagName = "CAMERA_PERMISSION_TAG";
        }
        // For an unknown type the key is the empty string, and the default false leads to
        // showGuidePermission, which starts an Intent with no target class.
        boolean isRequest = spUtils.getBoolean(tagName,false);
        if(isRequest){
            showGoSettingPermissionDialog(currentRequestPermissionType);
        }else{
            showGuidePermission(currentRequestPermissionType);
        }

    }

    /**
     * Shows a dialog carrying the handler; message 200 on that handler leads to
     * goSettingPermission. notiyId stays 0 for an unknown type.
     */
    private void showGoSettingPermissionDialog(int currentRequestPermissionType){
        int notiyId = 0;
        if(currentRequestPermissionType == STORAGE){
            notiyId = R.string.App_Not_Storage_Title;
        }else if(currentRequestPermissionType == CAMERA){
            notiyId = R.string.App_Not_Camera_Title;
        }
        GeneralDialog generalDialog = new GeneralDialog(this, R.style.wdDialog, mHandler, notiyId);
        generalDialog.show();
        generalDialog.setButtonText(R.string.Refuse_Permission_And_GoTo_Setting,R.string.App_Button_Cancel);

    }

    /**
     * Starts the guide screen for the permission type with request code 0.
     */
    private void showGuidePermission(int currentRequestPermissionType){
        Intent greantIntent = new Intent();
        if(currentRequestPermissionType == STORAGE){
            greantIntent.setClass(this, GuidePermissionForStorageActivity.class);
        }else if(currentRequestPermissionType == CAMERA){
            greantIntent.setClass(this, GuidePermissionForCameraActivity.class);
        }
        startActivityForResult(greantIntent,0);
    }
    /**
     * Opens this app's details page in system settings, with request code 114 for storage, 115 for
     * camera, or 0 otherwise; onActivityResult checks these codes in its branch for result code 0.
     */
    private void goSettingPermission(){
        Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.fromParts("package", getPackageName(), null));
        int requestCode = 0;
        if(currentRequestPermissionType == STORAGE){
            requestCode = 114;
        }else if(currentRequestPermissionType == CAMERA){
            requestCode = 115;
        }
        startActivityForResult(i,requestCode);
    }

    /**
     * Back from the settings page the result code is normally 0 (RESULT_CANCELED), so the branch
     * for result code 0 does the work. Request code 114 or 115 rechecks the permission: when
     * granted, the matching preference tag is reset to false so the next request shows the guide
     * again, and for camera the OTG camera is opened; when still denied, the settings dialog is
     * shown again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == 114){
            if(PermissionInstans.getInstance().isHavaStoragePermission(this)){

            }
        }else if(resultCode == 115){
            if(PermissionInstans.getInstance().isHavaCameraPermission(this)){
                CameraManager.getInstance().initOtgCamera(this);
            }
        }else if(resultCode == 0){
            // Each branch makes its own SpUtils rather than using the field, and writes the same
            // preference file through the same context.
            if (requestCode == 114){
                if(PermissionInstans.getInstance().isHavaStoragePermission(this)){
                    SpUtils spUtils = new SpUtils(this);
                    spUtils.putBoolean("STORAGE_PERMISSION_TAG",false);
                }else{
                    showGoSettingPermissionDialog(STORAGE);
                }

            }else if(requestCode == 115){
                if(PermissionInstans.getInstance().isHavaCameraPermission(this)){
                    SpUtils spUtils = new SpUtils(this);
                    spUtils.putBoolean("CAMERA_PERMISSION_TAG",false);
                    CameraManager.getInstance().initOtgCamera(this);
                }else{
                    showGoSettingPermissionDialog(CAMERA);
                }
            }
        }
    }

    private void initWifiCamera() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CameraManager.getInstance().resetConnect2DevChange();
            }
        }).start();
    }

    /**
     * Stores this device's screen resolution in AppSrceenInfo.
     */
    private void initScreenValue() {
        LogWD.writeMsg(this,8,"initScreenValue()");
        AppSrceenInfo.getInstance().initScreenPixValue(this);
    }

    private void initDeviceSDK() {
        LogWD.writeMsg(this,4,"initDeviceSDK()");
    }

    /**
     * Runs the native storage manager setup on its own thread so onCreate is not blocked; initData
     * goes on at once, and nothing waits for this thread.
     */
    private void initUstorageManager() {
        LogWD.writeMsg(this,4,"initUstorageManager()");
        new Thread(){
            @Override
            public void run() {
                UStorageDeviceCommandAPI.getInstance().initiStorageDeviceManagerDll(InitFrameActivity.this);
            }
        }.start();
    }

    /**
     * Runtime permissions requested on first run; only the ones still denied are requested.
     */
    private String[] needRequestPermissions =
            new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION};
    private ArrayList<String> needRPDatas;
    /**
     * Matched in onRequestPermissionsResult to tell this request from others.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    /**
     * Created lazily in onCreate or onNewIntent and reused, so one notice dialog instance serves
     * both.
     */
    private UserNoticeDialog userNoticeDialog;
    /**
     * 检测所需权限
     */
    private void checkPermission() {
        // Runtime permissions exist from API 23; below that they are granted at install, so
        // initData runs directly.
        if (Build.VERSION.SDK_INT >= 23) {
            needRPDatas = checkAllPermissions();
            // An empty list means everything is already granted, so no system prompt appears and
            // initialisation starts at once.
            if (needRPDatas.size() == 0)//表示没有要申请的权限
            {
                initData();
            } else {
                requestPermissions(needRPDatas.toArray(new String[needRPDatas.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            }
        } else {
            initData();
        }
    }

    /**
     * 检查所有需要的权限(封装一层)
     */
    public ArrayList<String> checkAllPermissions() {
        // Gathers the still-denied permissions in declaration order. For example, with CAMERA and
        // both location permissions granted, the list is READ_EXTERNAL_STORAGE then
        // WRITE_EXTERNAL_STORAGE.
        ArrayList<String> needRequestPermissions = new ArrayList<>();
        for (String request : this.needRequestPermissions) {
            // The single-argument checkPermission returns true when the permission is denied, not
            // granted. It calls checkSelfPermission, which exists only from API 23, and
            // checkPermission() keeps that guard before calling here.
            if (checkPermission(request)) {
                needRequestPermissions.add(request);
            }
        }
        return needRequestPermissions;
    }

    /**
     * 只检测传入权限是否未被授予
     *
     * @param permission 权限字符串 注意 是 Manifest.Permission 下的字符
     */
    private boolean checkPermission(String permission) {

        /** 检查权限是否已经存在 大于6.0使用官方封装好的方法 */
        return checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED;
    }

    /**
     * initData runs whatever the user chose, so start-up goes on with any permissions refused;
     * only the temp cache directory depends on storage access.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {
            // The cache directory needs storage permission, so it is created only when that
            // permission was granted.
            if(PermissionInstans.getInstance().isHavaStoragePermission(this)){
                WDApplication.getInstance().createTempCacheDir();
            }
            initData();
        }
    }


    /**
     * License check callback from AcceptLicenseInstance. The error dialog is shown for every call,
     * whatever licenseSuss is.
     */
    @Override
    public void licenseCheckEnd(boolean licenseSuss, final int errCode) {
        // The callback may come on a non-UI thread; the dialog must be built and shown on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg = "";
                // Only these three error codes produce a message; for any other code the dialog is
                // shown with an empty message.
                if(errCode == AcceptLicenseInstance.LICENSE_CHECK_ERROR || errCode == AcceptLicenseInstance.DEVICE_ILLEGAL || errCode == AcceptLicenseInstance.DEVICE_MATCH_ERROR){
                    msg = Strings.getString(R.string.License_Device_Illegal,InitFrameActivity.this) + "\r\n\r\n" + "errCode: " + errCode;
                }
                CameraDeviceInitializationErrorDialog generalDialog = new CameraDeviceInitializationErrorDialog(InitFrameActivity.this, R.style.wdDialog, msg, mHandler);
                generalDialog.setCanceledOnTouchOutside(false);
                generalDialog.show();
            }
        });

    }

    /**
     * The settings row always opens settings, while the saved-files row first needs storage
     * permission and otherwise starts the storage permission flow.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.init_frame_setting_rl:
                MainFrameHandleInstance.getInstance().showSettingActivity(this);
            break;
            case R.id.init_frame_show_save_file:
                if (PermissionInstans.getInstance().isHavaStoragePermission(this)){
                    MainFrameHandleInstance.getInstance().showFileShowActivity(this);
                }else{
                    checkPermissionForType(STORAGE);
                }
                break;
        }
    }


    /**
     * Registers for the five actions that InitFrameRegisterReceiver's switch handles;
     * registerReceiver without a permission argument accepts them from any sender.
     */
    public void registerBoadcastReceiverHandle(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DEVICE_REGIST_SUCCFUL_NOTIFY");
        intentFilter.addAction("DEVICE_REGIST_ERROR_NOTIFY");
        intentFilter.addAction("DEVICE_FIND");
        intentFilter.addAction("APP_NEED_UPGRADE_NOTIFY");
        intentFilter.addAction("languageChangeNotify");
        mRegisterBoadcastReceiver = new InitFrameRegisterReceiver();
        registerReceiver(mRegisterBoadcastReceiver,intentFilter);

    }

    /**
     * Called after a language change to reapply the localised texts.
     */
    private void setCompanentValue() {
        //跟进国际化标准设置控件的值
        mDeviceNotice.setText(Strings.getString(R.string.Init_Frame_Device_Notice,this));
        mShowSavePicture.setText(Strings.getString(R.string.App_GuideView_PictureVideo_List,this));
        // Dropping the cached dialog makes the next showUpgradeDialog build a new one, so it picks
        // up the new language.
        upgradeDialog = null;
    }

    /**
     * Copies the saved window-view preference (default false) into the static FunctionSwitch flag
     * for other screens to read.
     */
    private void setShowWindView() {
        FunctionSwitch.SHOW_WINDOE_VIEW = spUtils.getBoolean(Constant.WINDOW_VIEW_SWITCH, false);
    }

    /**
     * Reuses the cached dialog and shows it only when it is not already up and the activity is
     * still alive; nothing happens unless isInit was set true by onNewIntent.
     */
    public void showUpgradeDialog(){
        if (!isInit){
            return;
        }
        if (upgradeDialog == null ){
            upgradeDialog = new UpgradeDialog(this);

        }
        if (!upgradeDialog.isShowing() && !isDestroyed() && !isFinishing()){
            upgradeDialog.show();
        }
    }

    //注册回到执行接收器接收到数据后，做出相应的处理
    private class InitFrameRegisterReceiver extends BroadcastReceiver{
        /**
         * Runs on the main thread for each registered action; the DEVICE_FIND case does nothing.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogWD.writeMsg(this,8,"HomePageRegisterReceiver onReceive() action = " + action);
            switch (action){
                case "languageChangeNotify":
                /*用户切换语言后，更新控件值*/
                    setCompanentValue();
                    break;
                case "DEVICE_FIND":
                    break;
                // Login success enters the same routing as status 2 in checkWifiStatus.
                case "DEVICE_REGIST_SUCCFUL_NOTIFY"://login
                    Log.d("liusheng","登陆成功  当前登陆方案："+CameraManager.mProgrammeType);
                    loginSuss();
                    break;
                case "DEVICE_REGIST_ERROR_NOTIFY":

                    // Missing error info shows as errcode 0 in the toast.
                    int errcode = intent.getIntExtra("DEVICE_REGIST_ERROR_INFO",0);
                    Toast.makeText(InitFrameActivity.this,"登陆失败 errcode："+errcode,Toast.LENGTH_LONG).show();
                    break;
                case "APP_NEED_UPGRADE_NOTIFY":
                    showUpgradeDialog();
                    break;

            }
        }


    }

    /**
     * Routes by CameraManager.mProgrammeType: types 1 to 4 each open their own homepage, type 6
     * opens the OTG camera homepage, and type 5 or any other value does nothing.
     */
    private void loginSuss(){
        if(CameraManager.mProgrammeType == 1) {
            goToHomePage();
        }else if(CameraManager.mProgrammeType == 2){
            goLexinHomepage();
        }else if(CameraManager.mProgrammeType == 3) {
            goBswHomepage();
        }else if(CameraManager.mProgrammeType == 4) {
            goNewCheapHomepage();
        }else if(CameraManager.mProgrammeType == 5){
        }else if(CameraManager.mProgrammeType == 6){
            MainFrameHandleInstance.getInstance().showHomepageYiPCOTGCameraActivity(this);
        }
    }

    /**
     * Each homepage method follows the same pattern: set the vendor and online flags, dismiss a
     * showing license dialog while saving its tag into FunctionSwitch.dialogTag, then open the
     * homepage activity.
     */
    private void goToHomePage(){
        FunctionSwitch.deviceVendor = Constant.Siji;     //标识当前登陆的设备供应商
        Constant.DeviceIsOnline = true;
        // The tag is read after dismiss, the reverse of the order in onStart; either way the tag
        // ends up saved for onResume.
        if (licFindDownloadDialog != null && licFindDownloadDialog.isShowing()) {
            licFindDownloadDialog.dismiss();
            FunctionSwitch.dialogTag = licFindDownloadDialog.getTag();
        }
        MainFrameHandleInstance.getInstance().showHomePageActivity(InitFrameActivity.this);
    }

    /**
     * Besides the shared online flag, this route sets DEVICE_IS_ONLINE and clears IS_NOT_JL_WIFI
     * before opening the second homepage variant.
     */
    private void goLexinHomepage() {
        Constant.IS_NOT_JL_WIFI = false;
        Constant.DEVICE_IS_ONLINE = true;
        Constant.DeviceIsOnline = true;
        /**标识当前登陆的设备供应商*/
        FunctionSwitch.deviceVendor = Constant.Lexin;
        if (licFindDownloadDialog != null && licFindDownloadDialog.isShowing()) {
            licFindDownloadDialog.dismiss();
            FunctionSwitch.dialogTag = licFindDownloadDialog.getTag();
        }
        MainFrameHandleInstance.getInstance().showHomePageActivity2(InitFrameActivity.this);
    }

    /**
     * Sets only DeviceIsOnline, not DEVICE_IS_ONLINE, before opening the third homepage variant.
     */
    private void goBswHomepage() {
        FunctionSwitch.deviceVendor = Constant.Bsw;
        Constant.DeviceIsOnline = true;
        if (licFindDownloadDialog != null && licFindDownloadDialog.isShowing()) {
            licFindDownloadDialog.dismiss();
            FunctionSwitch.dialogTag = licFindDownloadDialog.getTag();
        }
        MainFrameHandleInstance.getInstance().showHomePageActivity3(InitFrameActivity.this);
    }

    /**
     * Sets both online flags and the vendor before opening the fourth homepage variant.
     */
    private void goNewCheapHomepage() {
        FunctionSwitch.deviceVendor = Constant.Lianjia;
        Constant.DEVICE_IS_ONLINE = true;
        Constant.DeviceIsOnline = true;
        if (licFindDownloadDialog != null && licFindDownloadDialog.isShowing()) {
            licFindDownloadDialog.dismiss();
            FunctionSwitch.dialogTag = licFindDownloadDialog.getTag();
        }
        MainFrameHandleInstance.getInstance().showHomePageActivity4(InitFrameActivity.this);
    }

    /**
     * Binds the PDF header, footer and logo targets, then starts the first of three chained guide
     * overlays.
     */
    private void initPdfGuideView(){
        mPdfHeader = (RelativeLayout)findViewById(R.id.pdf_header);
        mPdfHeaderIcon = (ImageView)mPdfHeader.findViewById(R.id.pdf_header_or_footer);
        mPdfHeaderHint = (TextView)mPdfHeader.findViewById(R.id.pdf_header_or_footer_size);
        mPdfFotter = (RelativeLayout)findViewById(R.id.pdf_footer);
        mPdfFooterIcon = (ImageView)mPdfFotter.findViewById(R.id.pdf_header_or_footer);
        mPdfFooterHint = (TextView)mPdfFotter.findViewById(R.id.pdf_header_or_footer_size);
        mPdfLogo = (ImageView)this.findViewById(R.id.pdf_logo);
        mPdfHeaderHint.setText(Strings.getString(R.string.PDF_Header_Footer_Size_Hint,this));
        mPdfFooterHint.setText(Strings.getString(R.string.PDF_Header_Footer_Size_Hint,this));
        setGuideHeader();

    }
    /**
     * First guide step. The left button opens the image picker for the header, and the right
     * button hides this overlay, opens the footer step, and saves the chosen header image path.
     */
    private void setGuideHeader() {
        View view = View.inflate(this,R.layout.guide_set_header,null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        mPdfGuideHeaderHint = (TextView)view.findViewById(R.id.pdf_header_or_footer_size);
        TextView hint = (TextView)view.findViewById(R.id.pdf_guide_header_hint);
        mPdfGuideHeaderIcon = (ImageView)view.findViewById(R.id.pdf_header_or_footer);
        TextView left = (TextView)view.findViewById(R.id.button_left);
        TextView right = (TextView)view.findViewById(R.id.button_right);
        mPdfGuideHeaderHint.setText(Strings.getString(R.string.PDF_Header_Footer_Size_Hint,this));
        hint.setText(Strings.getString(R.string.PDF_Header_Hint,this));
        left.setText(Strings.getString(R.string.PDF_File_Select,this));
        right.setText(Strings.getString(R.string.PDF_Guide_Next,this));
        // The font is loaded from assets on each call and used only for this overlay's three
        // texts.
        Typeface typeface = Typeface.createFromAsset(this.getAssets(),"fonts/senty.ttf");
        hint.setTypeface(typeface);
        left.setTypeface(typeface);
        right.setTypeface(typeface);
        mHeaderGuideView = GuideView.Builder.newInstance(this)
                .setTargetView(mPdfHeader)
                .setCustomGuideView(view)
                .setClickView(left,right)
                .setDirction(GuideView.Direction.BOTTOM_HIDE)
                .setShape(GuideView.MyShape.RECTANGULAR)
                .setBgColor(getResources().getColor(R.color.guide_pdf_bg))
                .setOnClickViewListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {

                        switch (v.getId()){
                            case R.id.button_left:
                                acceptPhoto2Album(PHOTO_REQUEST_HEADER);
                                break;
                            case R.id.button_right:
                                mHeaderGuideView.hide();
                                setGuideFooter();
                                // A null URI means no image was chosen, and the saved path is left
                                // unchanged; a failed path lookup is only printed, so the guide
                                // still moves on.
                                if (mHeaderUri != null){

                                    try{
                                        String headerPath = UtilTools.getPath2Uri(mHeaderUri,InitFrameActivity.this);
                                        spUtils.putString(Constant.PDF_HEADER,headerPath);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }

                                }
                                break;

                        }
                    }
                });
        mHeaderGuideView.show();
    }

    /**
     * Second guide step, the same as the header step, but it targets the footer, saves under
     * Constant.PDF_FOOTER and goes on to the logo step.
     */
    private void setGuideFooter() {
        View view = View.inflate(this,R.layout.guide_set_footer,null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        mPdfGuideFooterHint = (TextView)view.findViewById(R.id.pdf_header_or_footer_size);
        TextView hint = (TextView)view.findViewById(R.id.pdf_guide_footer_hint);
        mPdfGuideFooterIcon = (ImageView)view.findViewById(R.id.pdf_header_or_footer);
        TextView left = (TextView)view.findViewById(R.id.button_left);
        TextView right = (TextView)view.findViewById(R.id.button_right);
        mPdfGuideFooterHint.setText(Strings.getString(R.string.PDF_Header_Footer_Size_Hint,this));
        hint.setText(Strings.getString(R.string.PDF_Footer_Hint,this));
        left.setText(Strings.getString(R.string.PDF_File_Select,this));
        right.setText(Strings.getString(R.string.PDF_Guide_Next,this));
        Typeface typeface = Typeface.createFromAsset(this.getAssets(),"fonts/senty.ttf");
        hint.setTypeface(typeface);
        left.setTypeface(typeface);
        right.setTypeface(typeface);
        mFotterGuideView = GuideView.Builder.newInstance(this)
                .setTargetView(mPdfFotter)
                .setCustomGuideView(view)
                .setClickView(left,right)
                .setDirction(GuideView.Direction.TOP_HIDE)
                .setShape(GuideView.MyShape.RECTANGULAR)
                .setBgColor(getResources().getColor(R.color.guide_pdf_bg))
                .setOnClickViewListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {

                        switch (v.getId()){
                            case R.id.button_left:
                                acceptPhoto2Album(PHOTO_REQUEST_FOOTER);
                                break;
                            case R.id.button_right:
                                mFotterGuideView.hide();
                                // The next overlay is built before the path is saved, so a failure
                                // while saving cannot stop the guide.
                                setGuideLogo();
                                if (mFooterUri != null){
                                    try{
                                        String path = UtilTools.getPath2Uri(mFooterUri,InitFrameActivity.this);
                                        spUtils.putString(Constant.PDF_FOOTER,path);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                                break;

                        }
                    }
                });
        mFotterGuideView.show();
    }

    /**
     * Final guide step, with a circular highlight on the logo. Its right button also hides the
     * whole PDF background.
     */
    private void setGuideLogo() {
        View view = View.inflate(this,R.layout.guide_set_logo,null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        TextView hint = (TextView)view.findViewById(R.id.pdf_guide_logo_hint);
        TextView left = (TextView)view.findViewById(R.id.button_left);
        TextView right = (TextView)view.findViewById(R.id.button_right);
        hint.setText(Strings.getString(R.string.PDF_Footer_Logo,this));
        left.setText(Strings.getString(R.string.PDF_File_Select,this));
        right.setText(Strings.getString(R.string.PDF_Guide_Next,this));
        Typeface typeface = Typeface.createFromAsset(this.getAssets(),"fonts/senty.ttf");
        hint.setTypeface(typeface);
        left.setTypeface(typeface);
        right.setTypeface(typeface);
        mLogoGuideView = GuideView.Builder.newInstance(this)
                .setTargetView(mPdfLogo)
                .setCustomGuideView(view)
                .setClickView(left,right)
                .setDirction(GuideView.Direction.LEFT_BOTTOM)
                .setShape(GuideView.MyShape.CIRCULAR)
                .setBgColor(getResources().getColor(R.color.guide_pdf_bg))
                .setOnClickViewListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {

                        switch (v.getId()){
                            case R.id.button_left:
                                acceptPhoto2Album(PHOTO_REQUEST_LOGO);
                                break;
                            case R.id.button_right:
                                mLogoGuideView.hide();
                                mPdfBg.setVisibility(View.GONE);
                                if (mLogoUri != null){
                                    try{
                                        String path = UtilTools.getPath2Uri(mLogoUri,InitFrameActivity.this);
                                        spUtils.putString(Constant.PDF_LOGO,path);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                                // Cleared only when this last step finishes; leaving partway
                                // leaves the PDF first-run flag as it was.
                                spUtils.putBoolean(Constant.APP_IS_FIRST_RUN_PDF,false);
                                break;

                        }
                    }
                });
        mLogoGuideView.show();
    }


    /**
     * Opens the system image picker, and reqCode (0, 1 or 2) marks which guide step asked for the
     * image.
     */
    private void acceptPhoto2Album(int reqCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent,reqCode);
    }

}
