/*
 * Runs the live-preview screen for a Wi-Fi camera. Frames from CameraManager reach mHandler and
 * are drawn into one of two zoomable image views, while the control bars take photos, start and
 * stop recordings, and change resolution and brightness. Camera callbacks, timers and worker
 * threads post Messages to mHandler, so that view updates run on the main thread. A non-null timer
 * marks an active recording, drives the elapsed-time display and triggers the automatic
 * stop-and-restart at a count of 600. Capability probes in initData choose between the two preview
 * views and set Constant.mIsTuoluoyi, which later visibility code reads; a broadcast receiver
 * handles device loss and licence burning, and TouchTimerTask hides idle controls.
 */
package com.ixvovo.application.homepage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.icu.text.DecimalFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraResolution;
import com.jni.AOADeviceHandle.AOADeviceFirmInfo;
import com.jni.UStorageDeviceModule;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.camera.CameraEventObserver;
import com.ixvovo.application.camera.CameraManager;
import com.ixvovo.application.dialog.GeneralDialog;
import com.ixvovo.application.dialog.LoadingDialog;
import com.ixvovo.application.filemanager.handler.InitCameraDataInstance;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.homepage.adapter.ResolutionChooseAdapter;
import com.ixvovo.application.homepage.dialog.AppExitDialog;
import com.ixvovo.application.homepage.handler.LoopThreadRotation;
import com.ixvovo.application.homepage.view.DialScaleCircle;
import com.ixvovo.application.homepage.view.ProgressBarView;
import com.ixvovo.application.homepage.view.ScaleShowView;
import com.ixvovo.application.homepage.view.TransformativeImageView;
import com.ixvovo.application.homepage.view.TransformativeImageView2;
import com.ixvovo.application.homepage.view.UpglideActionRelative;
import com.ixvovo.application.i4seasonUtil.AppSrceenInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.i4seasonUtil.VideoUtils;
import com.ixvovo.application.licenseburn.LicFindDownloadDialog;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;
import com.ixvovo.application.mtktest.TelnetUtil;
import com.ixvovo.application.permissionmanage.GuidePermissionForStorageActivity;
import com.ixvovo.application.permissionmanage.PermissionInstans;
import com.ixvovo.application.recoder.I4seasonRecoderInstanse;
import com.ypcc.otgcamera.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the listener for its own custom views and for CameraManager and LoopThreadRotation.
 * initListener and initCameraData register these listeners, and onDestroy removes the
 * CameraManager observers again.
 */
public class HomepageWiFiCameraActivity extends BaseHomepage implements View.OnClickListener,
        AdapterView.OnItemClickListener, DialScaleCircle.OnProgressChangeListener,
        UpglideActionRelative.OnButtonClickListener, ProgressBarView.onProgressChangeLisener,
        LoopThreadRotation.IProgressChange, CameraEventObserver.OnTakePhotoOrRecoderListener,
        CameraEventObserver.OnAcceptBitmapListener, CameraEventObserver.OnKeyPhotoOrRecoderListener,
        CameraEventObserver.OnKeyZoomListener {
    /**
     * Standard preview view. initData hides it for angle-capable devices, and mCameraShowView2
     * then shows the frames; most preview code checks which of the two is visible before acting.
     */
    private TransformativeImageView mCameraShowView;
    private DialScaleCircle mDialScaleCircle;
    private UpglideActionRelative mUpglideActionRelative;
    private LinearLayout mButtonBar;
    private RelativeLayout mTakeVideo;
    private RelativeLayout mTakePhoto;

    private RelativeLayout mCameraSave;
    private RelativeLayout mGotoSettingRl;

    private RelativeLayout mCameraCompare;
    private RelativeLayout mCameraLight;

    /**
     * Row holding the blinking dot and elapsed time. setVideoMode shows it and setPhotoMode hides
     * it.
     */
    private LinearLayout mTakeVideoTimeRl;
    private TextView mTakeVideoTime;
    private View mTakeVideoTimeDot;

    private PopupWindow popupWindow;
    private RelativeLayout mCameraTopBar;
    private RelativeLayout mCameraResolutionRl;
    private RelativeLayout mZhezhao;

    private ScaleShowView mScaleShowView;
    private ProgressBarView mProgressBarView;

    /**
     * Non-null while a recording is in progress. reflshUI2Recoder and the 1002 restart create it;
     * reflashUI2RecoderEnd, the 600 limit and onDestroy clear it. takeVideo,
     * DEVICE_TAKE_PHOTO_CLICK and onDestroy use it as their is-recording test.
     */
    private Timer timer;
    private Animation alphaAnimation;

    private RelativeLayout mGuideView;
    private TextView mSkipView;

    /**
     * Only ever read in this class; when true, starting a recording also hides the top bar and
     * ending one shows it again.
     */
    private boolean isLand;
    /**
     * True while the first-run guide overlay is shown; most buttons in onClick return early while
     * it is set.
     */
    private boolean isGuideViewShow = false;
    /**
     * Starts true, so initData enters photo mode first. setPhotoMode and setVideoMode flip it.
     */
    private boolean TAKE_ACTION_IS_PHOTO = true;
    private LoopThreadRotation mThread;

    /**
     * Message codes handled by mHandler. The literal codes used there (100, 120, 121, 200, 301,
     * 302, 1002) sit beside these in the same switch, so new codes must not collide with any of
     * them.
     */
    public static final int TAKE_PHOTO_BACK = 0;
    public static final int TAKE_VIDEO_START_RECODER = 1;
    public static final int TAKE_VIDEO_REFLASH_TIME = 2;
    public static final int TAKE_VIDEO_FINISH_RECODER = 3;
    public static final int DEVICE_TAKE_PHOTO_CLICK = 5;
    public static final int SET_RESOLUTION_BACK = 6;
    public static final int DEVICE_TAKE_VIDEO_CLICK = 7;
    /**
     * Posted once per mIsFirst cycle by OnChangeProgress, 500 ms late, carrying the measured angle
     * to apply to mCameraShowView2.
     */
    public static final int TUO_LUO_YI_JIAOZHUN = 9;
    private TransformativeImageView2 mCameraShowView2;

    private ImageView mCameraResolution;
    /**
     * Entries shown in the resolution popup. onItemClick indexes it by list position, so it must
     * stay unchanged while the popup is open.
     */
    private ArrayList<AOADeviceCameraResolution> mResolutionList;
    /**
     * Assigned only on the cheap-Wi-Fi path (the default in getResolutionList2Cheap, or a popup
     * pick). It is passed to takePhoto and to the compare bundle and is null until then;
     * changeResolution's cheap branch reads its fields after getResolutionList2Cheap has set it.
     */
    private AOADeviceCameraResolution mAoaDeviceCameraResolution;
    private boolean isSetResolution = false;

    private Timer touchTimer;
    /**
     * Idle countdown in seconds for TouchTimerTask. Any interaction that shows controls resets it
     * to 6, and the bars hide when it reaches 0.
     */
    private int mTouchTimeNum = 6;

    private boolean isPreview;
    private final ArrayList<String> args = new ArrayList<>();

    private RelativeLayout mFindNewLic;
    private TextView mFindNewLicTv;
    /**
     * Latest frame received through message 100; takePhoto hands this exact bitmap to
     * CameraManager.
     */
    private Bitmap mBitmap;
    /**
     * True until the first onStop, so onStart's scale reset only happens when the activity comes
     * back to the foreground.
     */
    private boolean isFirst = true;
    /**
     * Arms the one-shot calibration rotation in OnChangeProgress; onStart sets it to true again
     * when that reset happens.
     */
    private boolean mIsFirst = true;
    private boolean isRequest;

    private SpUtils spUtils;

    /**
     * Created on the activity's thread, so every case below runs on the main looper; worker
     * threads, Timer tasks and camera callbacks all post here instead of touching views.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void dispatchMessage(final Message msg) {
            switch (msg.what) {
                case TAKE_PHOTO_BACK:
                    // Photo result: obj is the boolean success flag set in
                    // onTakePhotoOrRecoderListener.
                    boolean isSuss = (boolean) msg.obj;
                    if (isSuss) {
                        UtilTools.showToast(HomepageWiFiCameraActivity.this,
                                Strings.getString(R.string.Camera_Tip_Message_Save_Success, HomepageWiFiCameraActivity.this));

                    } else {
                        UtilTools.showToast(HomepageWiFiCameraActivity.this,
                                Strings.getString(R.string.Camera_Tip_Message_Save_Failed, HomepageWiFiCameraActivity.this));
                    }
                    break;
                case TAKE_VIDEO_START_RECODER:
                    // arg1 0 means recording started; any other value shows the save-failed toast
                    // and leaves the UI in its idle layout.
                    if (msg.arg1 == 0) {
                        reflshUI2Recoder();
                    } else {
                        UtilTools.showToast(HomepageWiFiCameraActivity.this,
                                Strings.getString(R.string.Camera_Tip_Message_Save_Failed, HomepageWiFiCameraActivity.this));
                    }
                    break;
                case TAKE_VIDEO_REFLASH_TIME:
                    int value = (int) msg.obj;
                    // The duration is multiplied by 1000 before formatting, so the counter
                    // compared with 600 below is in the same unit that timeToStr receives divided
                    // by 1000.
                    String time = VideoUtils.timeToStr(value * 1000);
                    mTakeVideoTime.setText(time);
                    // Reaching the limit sets isAutoStop before stopping.
                    // onTakePhotoOrRecoderListener then sees it and posts 1002 to start a new
                    // recording instead of finishing, so the recording UI stays as it is.
                    if (value >= 600) {
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        isAutoStop = true;
                        CameraManager.getInstance().stopVideoRecoder(HomepageWiFiCameraActivity.this);
                    }
                    break;
                case TAKE_VIDEO_FINISH_RECODER:
                    // The recorder result can arrive after the user leaves; views and dialogs are
                    // only touched while the activity is alive.
                    if (!isFinishing() && !isDestroyed()) {
                        reflashUI2RecoderEnd();
                        showLoading(false);

                        if (msg.arg1 == 0) {
                            // Stores the video folder as the last save location only when the
                            // recording finished successfully.
                            spUtils.putString(Constant.LAST_SAVE_PATH, Constant.RECODER_VIDEO_PATH);
                            UtilTools.showToast(HomepageWiFiCameraActivity.this,
                                    Strings.getString(R.string.Camera_Tip_Message_Save_Success, HomepageWiFiCameraActivity.this));
                        } else {
                            UtilTools.showToast(HomepageWiFiCameraActivity.this,
                                    Strings.getString(R.string.Camera_Tip_Message_Save_Failed, HomepageWiFiCameraActivity.this));
                        }
                    }
                    break;
                case DEVICE_TAKE_PHOTO_CLICK:
                    // A hardware photo key pressed during recording (timer set) stops the
                    // recording rather than taking a still.
                    if (timer != null) {
                        takeVideo();
                    } else {
                        takePhoto();
                    }
                    break;
                case DEVICE_TAKE_VIDEO_CLICK:
                    // Both device record keys arrive here; takeVideo decides between start and
                    // stop from timer. The controls are shown first and the idle countdown
                    // restarts.
                    mTouchTimeNum = 6;
                    setVideoMode();
                    mButtonBar.setVisibility(View.VISIBLE);
                    // Resolution row stays hidden on angle-capable devices, matching
                    // reflashUI2RecoderEnd and the tap handler.
                    mCameraResolutionRl.setVisibility(Constant.mIsTuoluoyi ? View.GONE : View.VISIBLE);
                    mCameraTopBar.setVisibility(View.VISIBLE);
                    takeVideo();
                    break;
                case SET_RESOLUTION_BACK:
                    // obj is the device error code, 0 meaning success, from either
                    // setHighResolution or onItemClick.
                    int state = (int) msg.obj;
                    // The toast appears only once a resolution popup has been created, so the
                    // automatic choice made at startup in setHighResolution finishes silently.
                    if (popupWindow != null) {
                        if (state == 0) {
                            UtilTools.showToast(HomepageWiFiCameraActivity.this,
                                    Strings.getString(R.string.Camera_Tip_Message_Save_Success, HomepageWiFiCameraActivity.this));
                        } else {
                            UtilTools.showToast(HomepageWiFiCameraActivity.this,
                                    Strings.getString(R.string.Camera_Tip_Message_Save_Failed, HomepageWiFiCameraActivity.this));
                        }
                        popupWindow.dismiss();
                    }
                    // Resets the dial and hides the centre progress dialog that setHighResolution
                    // or onItemClick showed before starting its work.
                    mDialScaleCircle.setmIsRecover(true);
                    mDialScaleCircle.invalidate();
                    MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
                    break;
                case TUO_LUO_YI_JIAOZHUN:
                    if (mCameraShowView2 != null) {
                        float angle = (float) msg.obj;
                        Matrix currentMatrix = mCameraShowView2.getmMatrix();
                        RectF imgrect2 = mCameraShowView2.getmImageRect();
                        // postRotate adds to the current matrix, so the calibration angle is added
                        // on top of whatever rotation the view already has, about the image
                        // centre.
                        currentMatrix.postRotate(angle, imgrect2.centerX(), imgrect2.centerY());
                        mCameraShowView2.setImageMatrix(currentMatrix);
                    }
                    break;
                case 200:
                    // permission dialog confirmed: open the app settings page
                    goSettingPermission();
                    break;
                case 1002:
                    // recording stopped at the time limit: start a new one
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    mTakeVideoTime.setText("00:00:00");
                    timer = new Timer();
                    timer.schedule(new ReflashTimerTask(), 1000, 1000);
                    CameraManager.getInstance().startVideoRecoder();
                    break;
                case 100:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    // Keeps the frame for takePhoto before drawing it into whichever preview view
                    // is currently visible.
                    mBitmap = bitmap;
                    LogWD.writeMsg(this, Log.VERBOSE, "显示 bitmap：" + bitmap);
                    if (mCameraShowView2.getVisibility() == View.VISIBLE) {
                        mCameraShowView2.setImageBitmap(bitmap);
                    } else {
                        mCameraShowView.setImageBitmap(bitmap);
                    }
                    break;
                case 120:
                    // photos loaded: open the compare preview
                    Bundle bundle = new Bundle();
                    // Opens the preview at index 0 in compare mode. The photo size is added only
                    // when a cheap-Wi-Fi resolution has been chosen.
                    bundle.putInt(Constant.FILENODE_OPEN_POSITION, 0);
                    bundle.putBoolean(Constant.PHOTO_VIEW_COMPARE, true);
                    if (mAoaDeviceCameraResolution != null) {
                        Log.d("devuser", "传入分辨率 wWidth:" + mAoaDeviceCameraResolution.wWidth
                                + "   wHeight:" + mAoaDeviceCameraResolution.wHeight);
                        LogWD.writeMsg(this, 16, "传入分辨率 wWidth:" + mAoaDeviceCameraResolution.wWidth
                                + "   wHeight:" + mAoaDeviceCameraResolution.wHeight);
                        bundle.putInt(Constant.TAKE_PTOTO_WIDTH, mAoaDeviceCameraResolution.wWidth);
                        bundle.putInt(Constant.TAKE_PTOTO_HEIGHT, mAoaDeviceCameraResolution.wHeight);
                    }
                    MainFrameHandleInstance.getInstance().showPhotoPreviewActivity(HomepageWiFiCameraActivity.this, bundle);
                    break;
                case 121:
                    UtilTools.showToast(HomepageWiFiCameraActivity.this,
                            Strings.getString(R.string.File_Manager_No_Data_Saved, HomepageWiFiCameraActivity.this));
                    break;
                case 301:
                    // zoom out
                    if (mCameraShowView != null && mCameraShowView.getmScaleFactorValue() > 1.0f) {
                        mCameraShowView.changeSmallOrBig(true);
                        showScaleValue(mCameraShowView.getmScaleFactorValue());
                    }
                    break;
                case 302:
                    // zoom in
                    if (mCameraShowView != null && mCameraShowView.getmScaleFactorValue() < 2.0f) {
                        mCameraShowView.changeSmallOrBig(false);
                        showScaleValue(mCameraShowView.getmScaleFactorValue());
                    }
                    break;
            }
        }
    };

    /**
     * Registered in onCreate through registerReceiver() and unregistered in onDestroy. It handles
     * device loss, licence-burning success, and a language action that is ignored.
     */
    private final BroadcastReceiver mWifiChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogWD.writeMsg(this, Log.VERBOSE, "WifiChangeReceiver onReceive() action = " + action);
            switch (action) {
                case "DeviceStatusChangeNotifyReflash":
                    Log.d("devuser", "掉线");
                    if (!isFinishing() && !isDestroyed()) {
                        // offline resets global connection flags and leaves for the init page or
                        // finishes, depending on Constant.IS_OTGCAMERA_HIGH.
                        offline();
                    }
                    break;
                case "languageChangeNotify":
                    break;
                case "ONLINE_BURNING_SUSS":
                    if (!isFinishing() && !isDestroyed()) {
                        // After a successful licence burn the controls hidden by updataUi(false)
                        // come back. setGuideView then runs, because onCreate skipped it while
                        // burning was still required.
                        updataUi(true);
                    }

                    setGuideView();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: views are bound in initView before initData and initListener use them,
        // and the sleep command is sent after setup.
        setContentView(R.layout.activity_ypc_otgcamera_homepage);
        LogWD.writeMsg(this, Log.VERBOSE, "onCreate：");
        alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.recode_dot);
        // Keeps the display on while the live preview is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        registerReceiver();
        initView();
        initData();
        initCameraData();
        initListener();
        // Sleep 0 is sent on create and resume, and sleep 1 on pause, so the camera sleep setting
        // follows whether this screen is in front.
        UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiSetSleep(0);
        LogWD.writeMsg(this, 16, "cameraWifiSetSleep: 0");

        // When an online licence burn is required and the device is online, the model name and
        // SSID are recorded in FunctionSwitch, the controls are hidden, and the licence dialog
        // opens using the saved dialogTag.
        if (FunctionSwitch.Lic_Need_Online_Burning && Constant.DeviceIsOnline) {
            CameraManager.getInstance().acceptFwInfo(new CameraEventObserver.OnAcceptFwInfoListener() {
                @Override
                public void onOnAcceptFwInfoListener(boolean isSuss, AOADeviceFirmInfo aoaDeviceFirmInfo) {
                    // Runs when the firmware info callback arrives and overwrites the global model
                    // name used elsewhere.
                    FunctionSwitch.deviceModleName = aoaDeviceFirmInfo.getModelName();
                }
            });
            FunctionSwitch.deveceWifiSsid = CameraManager.getInstance().getCurrentDeviceWifiSsid();
            updataUi(false);
            licFindDownloadDialog = new LicFindDownloadDialog(this, FunctionSwitch.dialogTag);
            licFindDownloadDialog.show();
            if (!isFinishing() && !isDestroyed()) {
                licFindDownloadDialog.show();
            }
        }
        // Shows the first-run guide or starts the idle auto-hide timer; inside, nothing happens
        // while an online burn is required.
        setGuideView();
    }

    TelnetUtil tn;

    private void tnTest() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    tn.writeMac(new String[]{"00", "1C", "C2", "12", "25", "49"});
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    @Override
    protected void onResume() {
        super.onResume();
        UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiSetSleep(0);
        LogWD.writeMsg(this, 16, "cameraWifiSetSleep: 0");
    }

    @Override
    protected void onPause() {
        super.onPause();
        UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiSetSleep(1);
        LogWD.writeMsg(this, 16, "cameraWifiSetSleep: 1");
    }

    @Override
    protected void onStart() {
        // Entering this screen always leaves U-storage mode.
        super.onStart();
        Constant.IS_USTORAGE_MODE = false;
        // Only on SDK levels below 27: when an angle-capable camera returns after the first
        // onStop, the initial scale of mCameraShowView2 is set back to 1.4 and calibration is
        // armed again through mIsFirst.
        if (Build.VERSION.SDK_INT < 27) {
            AOADeviceFirmInfo info = new AOADeviceFirmInfo();
            int ret = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiGetFirmInfo(info);
            if (ret == 0) {
                if (isSupportAngle(info, "WiFi-Camera-c-ear") && !isFirst) {
                    TransformativeImageView2.INIT_SCALE_FACTOR = 1.4f;
                    mIsFirst = true;
                }
            }
        }
    }

    /**
     * True if the model name equals deviceName exactly, or if the device reports a non-zero angle
     * capability. For example, model "WiFi-Camera" with hasAngle 0 is false for
     * "WiFi-Camera-c-ear" but true for "WiFi-Camera".
     */
    private boolean isSupportAngle(AOADeviceFirmInfo info, String deviceName) {
        int hasAngle = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiHasAngle();
        LogWD.writeMsg(this, 16, "hasAngle: " + hasAngle);
        return deviceName.equals(info.getModelName()) || hasAngle != 0;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks that the activity has been stopped at least once, which onStart checks before
        // resetting the scale.
        isFirst = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back never closes the activity directly; it shows an exit confirmation dialog
                // that cannot be dismissed by an outside tap, and the key is consumed.
                AppExitDialog appExitDialog = new AppExitDialog(this, R.style.wdDialog);
                appExitDialog.setCanceledOnTouchOutside(false);
                appExitDialog.show();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mWifiChangeReceiver);
        // A recording still running at destroy is stopped so the recorder is not left open.
        if (timer != null) {
            timer.cancel();
            timer = null;
            CameraManager.getInstance().stopVideoRecoder(this);
        }
        // Removes this activity from each CameraManager observer slot it may be registered in, so
        // callbacks stop reaching a destroyed activity.
        CameraManager.getInstance().removeEventObserverListenser(3, this);
        CameraManager.getInstance().removeEventObserverListenser(2, this);
        CameraManager.getInstance().removeEventObserverListenser(5, this);
        CameraManager.getInstance().removeEventObserverListenser(6, this);
        if (touchTimer != null) {
            touchTimer.cancel();
            touchTimer = null;
        }
        if (licFindDownloadDialog != null) {
            if (licFindDownloadDialog.isShowing()) {
                licFindDownloadDialog.dismiss();
            }
            licFindDownloadDialog = null;
        }
        // Resets global flags that other screens read, so they do not keep this session's
        // angle-view or recording state.
        Constant.mIsTuoluoyi = false;
        Constant.IS_RECODER_VIDEO = false;
    }

    private void initView() {
        mCameraShowView = (TransformativeImageView) findViewById(R.id.homepage_camera_photoview);
        mCameraShowView2 = (TransformativeImageView2) findViewById(R.id.homepage_camera_photoview2);
        // Static field, so the value applies to every TransformativeImageView2 and is set before
        // the view is configured.
        TransformativeImageView2.INIT_SCALE_FACTOR = 1.4f;
        mCameraShowView2.setmIsTuoluoyi(true);
        mZhezhao = (RelativeLayout) findViewById(R.id.homepage_camera_zhezhao);
        mDialScaleCircle = (DialScaleCircle) findViewById(R.id.camera_rotation_scale);
        mUpglideActionRelative = (UpglideActionRelative) findViewById(R.id.camera_rotation_upglide);
        mButtonBar = (LinearLayout) findViewById(R.id.homepage_button_bar);

        mTakeVideo = (RelativeLayout) findViewById(R.id.homepage_video);
        mTakePhoto = (RelativeLayout) findViewById(R.id.homepage_photo);

        mCameraSave = (RelativeLayout) findViewById(R.id.homepage_save);
        mGotoSettingRl = (RelativeLayout) findViewById(R.id.homepage_setting);
        mCameraCompare = (RelativeLayout) findViewById(R.id.homepage_compare);
        mCameraLight = (RelativeLayout) findViewById(R.id.homepage_light);

        mTakeVideoTimeRl = (LinearLayout) findViewById(R.id.camera_take_recode_rl);
        mTakeVideoTime = (TextView) findViewById(R.id.camera_take_recode_time);
        mTakeVideoTimeDot = findViewById(R.id.camera_take_recode_dot);
        mCameraResolution = (ImageView) findViewById(R.id.camera_take_more_resolution);
        mCameraResolutionRl = (RelativeLayout) findViewById(R.id.camera_take_resolution_rl);
        mCameraTopBar = (RelativeLayout) findViewById(R.id.camera_top_bar);
        mScaleShowView = (ScaleShowView) findViewById(R.id.show_scale_view);
        mProgressBarView = (ProgressBarView) findViewById(R.id.show_light_view);

        mGuideView = (RelativeLayout) findViewById(R.id.guide_yipc_view);
        mSkipView = (TextView) findViewById(R.id.guide_view_click);
        mSkipView.setText(Strings.getString(R.string.Guide_View_Skip));
        mFindNewLic = (RelativeLayout) findViewById(R.id.lic_find_burn);
        mFindNewLicTv = (TextView) findViewById(R.id.lic_find_burn_tv);
    }

    private void initData() {
        spUtils = new SpUtils(this);
        // TAKE_ACTION_IS_PHOTO starts true, so this picks photo mode and hides the time row.
        if (TAKE_ACTION_IS_PHOTO) {
            setPhotoMode();
        } else {
            setVideoMode();
        }
        int wifiLightGet = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiLightGet();
        LogWD.writeMsg(this, 16, "wifiLightGet: " + wifiLightGet);
        // A negative light reading means no brightness control. Otherwise the light button appears
        // and the slider is set to a 0–100 range at the device's current value.
        if (wifiLightGet >= 0) {
            mCameraLight.setVisibility(View.VISIBLE);
            mProgressBarView.setDraggingEnabled(true);
            mProgressBarView.setMax(100);
            mProgressBarView.setProgress(wifiLightGet);
        }
        AOADeviceFirmInfo info = new AOADeviceFirmInfo();
        UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiGetFirmInfo(info);
        // Angle-capable devices get the second view and its overlay, and lose resolution, compare
        // and the rotate gesture. Constant.mIsTuoluoyi is set here and read by later visibility
        // code.
        if (isSupportAngle(info, "WiFi-Camera-c-ear")) {
            Constant.mIsTuoluoyi = true;
            mCameraShowView.setVisibility(View.GONE);
            mCameraResolutionRl.setVisibility(View.GONE);
            mCameraCompare.setVisibility(View.GONE);
            mUpglideActionRelative.setVisibility(View.GONE);
            mCameraShowView2.setVisibility(View.VISIBLE);
            mZhezhao.setVisibility(View.VISIBLE);
        } else {
            Constant.mIsTuoluoyi = false;
        }
        // Runs for any camera passing the "WiFi-Camera" check, which also includes angle-capable
        // devices through hasAngle.
        setHighResolution(info);
    }

    private void setHighResolution(AOADeviceFirmInfo info) {
        if (isSupportAngle(info, "WiFi-Camera")) {
            ArrayList<AOADeviceCameraResolution> resolutionArray = new ArrayList<>();
            int ret = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiResolutionGet(resolutionArray);
            LogWD.writeMsg(HomepageWiFiCameraActivity.this, Log.VERBOSE, "获取分辨率 errorCode： " + ret);
            if (ret == 0) {
                // An empty list or a failed query leaves everything unchanged, and the progress
                // dialog is never shown.
                if (resolutionArray.size() > 0) {
                    // Dismissed in the SET_RESOLUTION_BACK case once the worker thread reports
                    // back.
                    MainFrameHandleInstance.getInstance().showCenterProgressDialog(true);
                    new Thread() {
                        @Override
                        public void run() {
                            // pick the widest resolution the camera offers
                            AOADeviceCameraResolution aoaDeviceCameraResolution = resolutionArray.get(0);
                            int widtwWidth = 0;
                            // The <= keeps the last of any equally wide entries. For [640x480,
                            // 1920x1080, 1920x1200], 1920x1080 replaces 640x480, then 1920x1200
                            // replaces it because 1920 <= 1920.
                            for (AOADeviceCameraResolution cameraResolution : resolutionArray) {
                                if (widtwWidth <= cameraResolution.wWidth) {
                                    aoaDeviceCameraResolution = cameraResolution;
                                    widtwWidth = cameraResolution.wWidth;
                                }
                            }
                            AOADeviceCameraConfig aoaDeviceCameraConfig = new AOADeviceCameraConfig();
                            int ret = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiConfGet(aoaDeviceCameraConfig);
                            LogWD.writeMsg(this, Log.VERBOSE, "获取当前配置 errorCode： " + ret + "aoaDeviceCameraConfig.toString(): " + aoaDeviceCameraConfig.toString());
                            // A current config with either side equal to 1080 is left alone.
                            boolean isNoneed = aoaDeviceCameraConfig.wWidth == 1080 || aoaDeviceCameraConfig.wHeight == 1080;
                            if (ret == 0 && !isNoneed) {
                                // The config is written only when the chosen entry's wHeight
                                // differs from the current config's wWidth; the frame interval
                                // comes from the chosen entry.
                                if (aoaDeviceCameraResolution.wHeight != aoaDeviceCameraConfig.wWidth) {
                                    aoaDeviceCameraConfig.SetHeight(aoaDeviceCameraResolution.wHeight);
                                    aoaDeviceCameraConfig.SetWidth(aoaDeviceCameraResolution.wWidth);
                                    aoaDeviceCameraConfig.SetFrameInterval(aoaDeviceCameraResolution.dwDefaultFrameInterval);
                                    ret = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiConfSet(aoaDeviceCameraConfig);
                                    LogWD.writeMsg(this, Log.VERBOSE, "设置当前配置信息: errCode： " + ret + "aoaDeviceCameraConfig.toString(): " + aoaDeviceCameraConfig.toString());
                                }
                            }
                            Message message = Message.obtain();
                            message.what = SET_RESOLUTION_BACK;
                            // ret holds the last device call's code: the write result if a write
                            // happened, otherwise the read result.
                            message.obj = ret;
                            mHandler.sendMessage(message);
                        }
                    }.start();
                }
            }
        }
    }

    private void initCameraData() {
        // LoopThreadRotation is a shared instance; this activity becomes both its message target
        // and its progress listener, replacing any earlier registration.
        mThread = LoopThreadRotation.getInstance();
        mThread.setmHandler(mHandler);
        mThread.setiProgressChange(this);
    }

    private void initListener() {
        // Frame callbacks arrive through onAcceptBitmap and are forwarded to message 100.
        CameraManager.getInstance().setOnAcceptBitmapListener(this);
        mGotoSettingRl.setOnClickListener(this);
        mCameraResolution.setOnClickListener(this);
        mCameraResolutionRl.setOnClickListener(this);
        mCameraCompare.setOnClickListener(this);
        mTakeVideo.setOnClickListener(this);
        mTakePhoto.setOnClickListener(this);
        mCameraSave.setOnClickListener(this);
        mCameraLight.setOnClickListener(this);
        mSkipView.setOnClickListener(this);
        mDialScaleCircle.setChangeListener(this);
        mUpglideActionRelative.setOnButtonClickListener(this);
        mCameraShowView.setOnClickListener(this);
        mCameraShowView2.setOnClickListener(this);
        mProgressBarView.setOnProgressChangeLisener(this);
        mFindNewLicTv.setOnClickListener(this);
        // Device key events for photo, record and zoom are routed to this activity's callbacks
        // below.
        CameraManager.getInstance().setOnOnKeyPhotoOrRecoderListener(this);
        CameraManager.getInstance().setOnKeySmallOrBigListener(this);
    }

    @Override
    public void onKeyTakePhoto() {
        // Posted rather than run directly, so takePhoto or takeVideo executes on the main thread.
        mHandler.sendEmptyMessage(DEVICE_TAKE_PHOTO_CLICK);
    }

    @Override
    public void onKeyRecoderBegin() {
        // Begin and end post the same code, because DEVICE_TAKE_VIDEO_CLICK decides the action
        // from timer.
        mHandler.sendEmptyMessage(DEVICE_TAKE_VIDEO_CLICK);
    }

    @Override
    public void onKeyRecoderEnd() {
        mHandler.sendEmptyMessage(DEVICE_TAKE_VIDEO_CLICK);
    }

    private void setGuideView() {
        // While an online burn is required neither the guide nor the auto-hide timer starts; the
        // ONLINE_BURNING_SUSS broadcast calls this again later.
        if (!FunctionSwitch.Lic_Need_Online_Burning) {
            // The guide appears until the skip click stores APP_IS_FIRST_RUN as false. While it
            // shows, the rotate gesture is disabled and the idle timer is started by the skip
            // click instead.
            if (spUtils.getBoolean(Constant.APP_IS_FIRST_RUN, true)) {
                isGuideViewShow = true;
                mUpglideActionRelative.setmIsEnable(false);
                mGuideView.setVisibility(View.VISIBLE);
                TextView resolutionSettingView = (TextView) mGuideView.findViewById(R.id.guide_view_resolution_setting);
                TextView rotationView = (TextView) mGuideView.findViewById(R.id.guide_view_rotation);
                TextView videoView = (TextView) mGuideView.findViewById(R.id.guide_view_video);
                TextView photoView = (TextView) mGuideView.findViewById(R.id.guide_view_photo);
                TextView saveView = (TextView) mGuideView.findViewById(R.id.guide_view_save);
                TextView settingView = (TextView) mGuideView.findViewById(R.id.guide_view_setting);
                TextView compareView = (TextView) mGuideView.findViewById(R.id.guide_view_compare);
                TextView contentView = (TextView) mGuideView.findViewById(R.id.guide_view_content);
                RelativeLayout guideViewZoom = (RelativeLayout) mGuideView.findViewById(R.id.guide_view_zoom);
                ImageView arrow1 = (ImageView) mGuideView.findViewById(R.id.guide_view_arrow1);
                ImageView arrow2 = (ImageView) mGuideView.findViewById(R.id.guide_view_arrow2);
                ImageView arrow3 = (ImageView) mGuideView.findViewById(R.id.guide_view_arrow3);
                resolutionSettingView.setText(Strings.getString(R.string.Guide_View_Resolution, this));
                rotationView.setText(Strings.getString(R.string.Guide_View_Rotation, this));
                videoView.setText(Strings.getString(R.string.Camera_Label_Take_RecodeVideo, this));
                photoView.setText(Strings.getString(R.string.Camera_Label_Take_Photo, this));
                saveView.setText(Strings.getString(R.string.Guide_View_Save, this));
                settingView.setText(Strings.getString(R.string.Settings_Label, this));
                contentView.setText(Strings.getString(R.string.Guide_View_Content, this));
                compareView.setText(Strings.getString(R.string.Guide_View_Compare, this));
                AOADeviceFirmInfo info = new AOADeviceFirmInfo();
                UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiGetFirmInfo(info);
                // Angle-capable devices hide the hints for controls that initData already removed.
                if (isSupportAngle(info, "WiFi-Camera-c-ear")) {
                    resolutionSettingView.setVisibility(View.GONE);
                    compareView.setVisibility(View.GONE);
                    rotationView.setVisibility(View.GONE);
                    guideViewZoom.setVisibility(View.GONE);
                    arrow1.setVisibility(View.GONE);
                    arrow2.setVisibility(View.GONE);
                    arrow3.setVisibility(View.GONE);
                }
            } else {
                // Ticks every second after a one-second delay; see TouchTimerTask for the
                // countdown.
                touchTimer = new Timer();
                touchTimer.schedule(new TouchTimerTask(), 1000, 1000);
            }
        }
    }

    @Override
    public void onProgressChange(int measureAngle, int rotateAngle) {
        // Dial rotation: rotateAngle is post-multiplied onto the visible view's current matrix, so
        // successive calls add up around the image centre.
        if (mCameraShowView2.getVisibility() == View.VISIBLE) {
            Matrix currentMatrix = mCameraShowView2.getmMatrix();
            RectF imgrect2 = mCameraShowView2.getmImageRect();
            currentMatrix.postRotate(rotateAngle, imgrect2.centerX(), imgrect2.centerY());
            mCameraShowView2.setImageMatrix(currentMatrix);
        } else {
            Matrix currentMatrix = mCameraShowView.getmMatrix();
            RectF imgrect = mCameraShowView.getmImageRect();
            currentMatrix.postRotate(rotateAngle, imgrect.centerX(), imgrect.centerY());
            mCameraShowView.setImageMatrix(currentMatrix);
        }
    }

    @Override
    public void scrollChange() {
        // The rotate gesture on UpglideActionRelative reveals the dial; onButtonClick hides it
        // again.
        mDialScaleCircle.setVisibility(View.VISIBLE);
    }

    @Override
    public void onButtonClick() {
        // Reset: the dial is hidden and cleared, and the visible preview's position and size are
        // restored.
        mDialScaleCircle.setVisibility(View.GONE);
        mDialScaleCircle.setmIsRecover(true);
        mDialScaleCircle.invalidate();
        if (mCameraShowView2.getVisibility() == View.VISIBLE) {
            mCameraShowView2.initImgPositionAndSize();
        } else {
            mCameraShowView.initImgPositionAndSize();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.homepage_setting:
                // Guide overlay showing: settings, resolution, photo, video, light and save taps
                // are ignored.
                if (isGuideViewShow) {
                    return;
                }
                MainFrameHandleInstance.getInstance().showSettingActivity(HomepageWiFiCameraActivity.this);
                break;
            case R.id.camera_take_resolution_rl:
            case R.id.camera_take_more_resolution:
                if (isGuideViewShow) {
                    return;
                }
                changeResolution();
                break;
            case R.id.homepage_photo:
                if (isGuideViewShow) {
                    return;
                }
                // Drops photo taps that arrive within intervalTime of the previous accepted one,
                // then records this tap's time.
                if (System.currentTimeMillis() - lastClickTime < intervalTime) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                // Without storage permission nothing is captured; checkPermissionForType chooses
                // between the settings dialog and the guide activity.
                if (PermissionInstans.getInstance().isHavaStoragePermission(this)) {
                    setPhotoMode();
                    takePhoto();
                } else {
                    checkPermissionForType();
                }
                break;
            case R.id.homepage_video:
                if (isGuideViewShow) {
                    return;
                }
                if (PermissionInstans.getInstance().isHavaStoragePermission(this)) {
                    setVideoMode();
                    takeVideo();
                } else {
                    checkPermissionForType();
                }
                break;
            case R.id.homepage_camera_photoview:
            case R.id.homepage_camera_photoview2:
                // Preview taps do nothing while an online burn is pending or while recording.
                if (FunctionSwitch.Lic_Need_Online_Burning) {
                    return;
                }
                if (Constant.IS_RECODER_VIDEO) {
                    return;
                }
                // Toggles the control bars; showing them also restarts the idle countdown, and the
                // resolution row stays hidden on angle-capable devices.
                if (mButtonBar.getVisibility() == View.VISIBLE) {
                    mButtonBar.setVisibility(View.GONE);
                    mCameraResolutionRl.setVisibility(View.GONE);
                    mCameraTopBar.setVisibility(View.GONE);
                } else {
                    mTouchTimeNum = 6;
                    mButtonBar.setVisibility(View.VISIBLE);
                    mCameraResolutionRl.setVisibility(Constant.mIsTuoluoyi ? View.GONE : View.VISIBLE);
                    mCameraTopBar.setVisibility(View.VISIBLE);
                }
                if (Constant.IS_RECODER_VIDEO) {
                    mCameraTopBar.setVisibility(View.VISIBLE);
                    mCameraResolutionRl.setVisibility(View.GONE);
                    mTakeVideoTimeRl.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.homepage_compare:
                new Thread() {

                    @Override
                    public void run() {
                        // Loads the saved camera data on a worker thread, then posts 120 to open
                        // the compare preview if any photos exist, or 121 to show a no-data toast.
                        InitCameraDataInstance mInstance = InitCameraDataInstance.getInstance();
                        mInstance.initCamerData(mHandler);
                        if (mInstance.getFilePhototArray().size() > 0) {
                            mHandler.sendEmptyMessage(120);
                        } else {
                            mHandler.sendEmptyMessage(121);
                        }
                    }

                }
                        .start();
                break;
            case R.id.homepage_light:
                if (isGuideViewShow) {
                    return;
                }
                // Toggles the brightness slider; onProgressChange(String) only sends values to the
                // device while it is visible.
                if (mProgressBarView.getVisibility() == View.VISIBLE) {
                    mProgressBarView.setVisibility(View.GONE);
                } else {
                    mProgressBarView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.lic_find_burn_tv:
                showDialog();
                break;
            case R.id.guide_view_click:
                // Skipping the guide re-enables the rotate gesture, stores that the first run is
                // over, and starts the idle auto-hide timer.
                isGuideViewShow = false;
                mUpglideActionRelative.setmIsEnable(true);
                mGuideView.setVisibility(View.GONE);
                spUtils.putBoolean(Constant.APP_IS_FIRST_RUN, false);
                touchTimer = new Timer();
                touchTimer.schedule(new TouchTimerTask(), 1000, 1000);
                break;
            case R.id.homepage_save:
                if (isGuideViewShow) {
                    return;
                }
                // Album taps within goAlbumIntervalTime of the last accepted photo tap are
                // dropped; this branch does not update lastClickTime itself.
                if (System.currentTimeMillis() - lastClickTime < goAlbumIntervalTime) {
                    return;
                }
                if (PermissionInstans.getInstance().isHavaStoragePermission(this)) {
                    MainFrameHandleInstance.getInstance().showFileShowActivity(HomepageWiFiCameraActivity.this);
                } else {
                    checkPermissionForType();
                }
                break;
        }
    }

    private void takePhoto() {
        LogWD.writeMsg(this, 16, "take photo");
        // Passes the last displayed frame and the cheap-Wi-Fi resolution, which may be null; the
        // result comes back through onTakePhotoOrRecoderListener with type 1.
        CameraManager.getInstance().takePhoto(mBitmap, this, mAoaDeviceCameraResolution);
    }

    private void takeVideo() {
        // Cleared so a manual stop is reported as a normal finish rather than treated as the
        // time-limit restart.
        isAutoStop = false;
        // No timer means idle: the recording UI and timer start at once. Otherwise the recording
        // is stopped and a loading dialog stays until TAKE_VIDEO_FINISH_RECODER.
        if (timer == null) {
            reflshUI2Recoder();
            CameraManager.getInstance().startVideoRecoder();
        } else {
            CameraManager.getInstance().stopVideoRecoder(this);
            showLoading(true);
        }
    }

    private void reflshUI2Recoder() {
        mGotoSettingRl.setVisibility(View.GONE);
        mCameraResolutionRl.setVisibility(View.GONE);
        mCameraResolution.setVisibility(View.GONE);
        mCameraCompare.setVisibility(View.GONE);
        mCameraSave.setVisibility(View.GONE);
        mTakePhoto.setVisibility(View.GONE);
        if (isLand) {
            mCameraTopBar.setVisibility(View.GONE);
        }
        mTakeVideoTimeDot.setVisibility(View.VISIBLE);
        mTakeVideoTime.setVisibility(View.VISIBLE);
        timer = new Timer();
        // First tick at delay 0, then once per second; creating the timer here is what marks
        // recording as active.
        timer.schedule(new ReflashTimerTask(), 0, 1000);
        mTakeVideoTimeDot.startAnimation(alphaAnimation);
        // Global flag read by the tap handler and TouchTimerTask to keep the recording controls
        // visible.
        Constant.IS_RECODER_VIDEO = true;
    }

    @Override
    public void onTakePhotoOrRecoderListener(boolean isSuss,
                                             String path,
                                             int type) {
        // Results arriving after the activity has ended are dropped.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        // type 2: video, type 1: photo
        if (type == 2 && isAutoStop) {
            isAutoStop = false;
            mHandler.sendEmptyMessage(1002);
            return;
        }
        if (type == 2) {
            Message message = Message.obtain();
            // Success maps to arg1 0 and failure to -1, as TAKE_VIDEO_FINISH_RECODER expects.
            message.arg1 = !isSuss ? -1 : 0;
            message.what = TAKE_VIDEO_FINISH_RECODER;
            mHandler.sendMessage(message);
        } else if (type == 1) {
            Message message = Message.obtain();
            message.what = TAKE_PHOTO_BACK;
            message.obj = isSuss;
            mHandler.sendMessage(message);
        }
    }

    @Override
    public void onAcceptBitmap(Bitmap bitmap) {
        // Frames arriving after the activity has ended are dropped; otherwise the bitmap is handed
        // to the main thread as message 100.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        Message message = Message.obtain();
        message.obj = bitmap;
        message.what = 100;
        mHandler.sendMessage(message);
    }

    @Override
    public void onProgressChange(String progress) {
        LogWD.writeMsg(this, 16, "progress");
        // Dragging the slider counts as activity and restarts the idle countdown.
        mTouchTimeNum = 6;
        if (mProgressBarView.getVisibility() == View.VISIBLE) {
            LogWD.writeMsg(this, 16, "设置");
            new Thread() {
                @Override
                public void run() {
                    // The slider value arrives as a string and is parsed to an int before being
                    // sent to the device on a worker thread.
                    int result = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiLightSet(Integer.parseInt(progress));
                    LogWD.writeMsg(this, 16, "cameraWifiLightSet lightSet: " + result);
                }
            }.start();
        }
    }

    @Override
    public void OnChangeProgress(final float measureAngle, final float rotateAngle) {
        // The rotation thread calls this off the main thread, so the matrix work runs through
        // runOnUiThread and only affects mCameraShowView2.
        runOnUiThread(new Runnable() {
            public void run() {
                if (mCameraShowView2.getVisibility() == View.VISIBLE) {
                    // First call after mIsFirst is set: one delayed TUO_LUO_YI_JIAOZHUN is
                    // scheduled 500 ms later with measureAngle, and the flag is cleared so later
                    // calls skip it.
                    if (mIsFirst) {
                        mIsFirst = false;
                        Message message = Message.obtain();
                        message.what = TUO_LUO_YI_JIAOZHUN;
                        message.obj = measureAngle;
                        mHandler.sendMessageDelayed(message, 500);
                    }
                    // Every call, including the first, also adds rotateAngle to the current
                    // matrix.
                    Matrix currentMatrix = mCameraShowView2.getmMatrix();
                    RectF imgrect2 = mCameraShowView2.getmImageRect();
                    currentMatrix.postRotate(rotateAngle, imgrect2.centerX(), imgrect2.centerY());
                    mCameraShowView2.setImageMatrix(currentMatrix);
                }
            }
        });
    }

    @Override
    public void onKeyZoom(final boolean isZoomOut) {
        // true posts 302 and false posts 301; the bounds check and step happen in mHandler.
        if (isZoomOut) {
            mHandler.sendEmptyMessage(302);
        } else {
            mHandler.sendEmptyMessage(301);
        }
    }

    /**
     * Runs on the Timer thread and only reads the recorder duration, posting it to mHandler for
     * display and the limit check.
     */
    private class ReflashTimerTask extends TimerTask {

        @Override
        public void run() {
            int duration = I4seasonRecoderInstanse.getInstance().getDuration();
            Message message = Message.obtain();
            message.obj = duration;
            message.what = TAKE_VIDEO_REFLASH_TIME;
            mHandler.sendMessage(message);
        }
    }

    private void reflashUI2RecoderEnd() {
        mGotoSettingRl.setVisibility(View.VISIBLE);
        // Restores the idle layout; resolution and compare stay hidden on angle-capable devices.
        mCameraResolutionRl.setVisibility(Constant.mIsTuoluoyi ? View.GONE : View.VISIBLE);
        mCameraResolution.setVisibility(View.VISIBLE);
        mCameraCompare.setVisibility(Constant.mIsTuoluoyi ? View.GONE : View.VISIBLE);
        mCameraSave.setVisibility(View.VISIBLE);
        mTakePhoto.setVisibility(View.VISIBLE);
        if (isLand) {
            mCameraTopBar.setVisibility(View.VISIBLE);
        }
        mTakeVideoTimeDot.setVisibility(View.INVISIBLE);
        mTakeVideoTime.setVisibility(View.INVISIBLE);
        // Clearing timer here is what lets the next takeVideo start a new recording.
        timer.cancel();
        timer = null;
        // Posts a duration of 0 so the display reads zero; 0 is below 600, so this never triggers
        // the limit stop.
        Message message = Message.obtain();
        message.obj = 0;
        message.what = TAKE_VIDEO_REFLASH_TIME;
        mHandler.sendMessage(message);
        mTakeVideoTimeDot.clearAnimation();
        Constant.IS_RECODER_VIDEO = false;
    }

    private void setVideoMode() {
        // Only changes the mode flag and shows the time row; recording itself starts in takeVideo.
        TAKE_ACTION_IS_PHOTO = false;
        mTakeVideoTimeRl.setVisibility(View.VISIBLE);
    }

    private void setPhotoMode() {
        TAKE_ACTION_IS_PHOTO = true;
        mTakeVideoTimeRl.setVisibility(View.GONE);
    }

    private void changeResolution() {
        View resolutionView = View.inflate(this,
                R.layout.popupwindow_resolution, null);
        ListView resolutionListView = (ListView) resolutionView.findViewById(R.id.pop_resolution_lv);
        // Cheap-Wi-Fi devices get a fixed list with no device query, and the current selection is
        // built from mAoaDeviceCameraResolution, which getResolutionList2Cheap fills on first use.
        if (Constant.IS_CHEAP_WIFI) {
            mResolutionList = getResolutionList2Cheap();
            if (mResolutionList.size() > 0) {
                AOADeviceCameraConfig aoaDeviceCameraConfig = new AOADeviceCameraConfig();
                aoaDeviceCameraConfig.SetWidth(mAoaDeviceCameraResolution.wWidth);
                aoaDeviceCameraConfig.SetHeight(mAoaDeviceCameraResolution.wHeight);
                ResolutionChooseAdapter mResolutionChooseAdapter =
                        new ResolutionChooseAdapter(this, aoaDeviceCameraConfig, mResolutionList);
                // Passed false only on the cheap path.
                mResolutionChooseAdapter.setmIsChange(false);
                resolutionListView.setAdapter(mResolutionChooseAdapter);
                resolutionListView.setOnItemClickListener(this);
                // The popup is 120 dp wide, and its x offset is minus 50 dp plus half the icon
                // width. With a 48 px icon at density 1, the offset is -50 + 24 = -26 px.
                popupWindow = new PopupWindow(resolutionView, AppSrceenInfo.getInstance().dip2px(this, 120),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setTouchable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.showAsDropDown(mCameraResolution,
                        -AppSrceenInfo.getInstance().dip2px(this, 50)
                                + mCameraResolution.getMeasuredWidth() / 2, 0);// 显示弹出框

            }
        } else {
            mResolutionList = getResolutionList();
            if (mResolutionList.size() > 0) {
                AOADeviceCameraConfig aoaDeviceCameraConfig = new AOADeviceCameraConfig();
                // The adapter receives the device's current config to mark the active entry; the
                // read result is only logged, so a failed read still opens the popup.
                int ret = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiConfGet(aoaDeviceCameraConfig);
                LogWD.writeMsg(HomepageWiFiCameraActivity.this, Log.VERBOSE, "获取当前配置 errorCode： " + ret);
                ResolutionChooseAdapter mResolutionChooseAdapter =
                        new ResolutionChooseAdapter(this, aoaDeviceCameraConfig, mResolutionList);
                resolutionListView.setAdapter(mResolutionChooseAdapter);
                resolutionListView.setOnItemClickListener(this);
                popupWindow = new PopupWindow(resolutionView, AppSrceenInfo.getInstance().dip2px(this, 120),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setTouchable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.showAsDropDown(mCameraResolution,
                        -AppSrceenInfo.getInstance().dip2px(this, 50)
                                + mCameraResolution.getMeasuredWidth() / 2, 0);// 显示弹出框

            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // The progress dialog stays up until the SET_RESOLUTION_BACK case hides it.
        MainFrameHandleInstance.getInstance().showCenterProgressDialog(true);

        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        isSetResolution = true;
        if (Constant.IS_CHEAP_WIFI) {

            // Cheap path: only the local selection and the global width and height change, with no
            // device call, and success (0) is reported at once.
            mAoaDeviceCameraResolution = mResolutionList.get(position);
            Constant.CURRENT_SELECT_WIDTH = mAoaDeviceCameraResolution.wWidth;
            Constant.CURRENT_SELECT_HEIGHT = mAoaDeviceCameraResolution.wHeight;
            Message message = Message.obtain();
            message.what = SET_RESOLUTION_BACK;
            message.obj = 0;
            mHandler.sendMessage(message);
        } else {
            // Other devices get a worker-thread read-modify-write of the camera config: size and
            // frame interval from the chosen entry replace the current values.
            new Thread() {

                @Override
                public void run() {
                    AOADeviceCameraResolution aoaDeviceCameraResolution =
                            mResolutionList.get(position);
                    AOADeviceCameraConfig aoaDeviceCameraConfig = new AOADeviceCameraConfig();
                    int errCode = UStorageDeviceModule.getInstance()
                            .gStorageCommandHandle.cameraWifiConfGet(aoaDeviceCameraConfig);
                    LogWD.writeMsg(this, Log.VERBOSE, "获取当前配置 errorCode： " + errCode
                            + "aoaDeviceCameraConfig.toString(): " + aoaDeviceCameraConfig.toString());
                    // If the read fails, no write is attempted, and the read's error code is what
                    // gets reported.
                    if (errCode == 0) {
                        aoaDeviceCameraConfig.SetHeight(aoaDeviceCameraResolution.wHeight);
                        aoaDeviceCameraConfig.SetWidth(aoaDeviceCameraResolution.wWidth);
                        aoaDeviceCameraConfig.SetFrameInterval(aoaDeviceCameraResolution.dwDefaultFrameInterval);
                        errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiConfSet(aoaDeviceCameraConfig);
                        LogWD.writeMsg(this, Log.VERBOSE, "设置当前配置信息: errCode： " + errCode
                                + "aoaDeviceCameraConfig.toString(): " + aoaDeviceCameraConfig.toString());
                        if (errCode == 0) {
                            int changedResolutionType = aoaDeviceCameraConfig.bFormatType;
                        }
                    }

                    Message message = Message.obtain();
                    message.what = SET_RESOLUTION_BACK;
                    // Reports the code of the last device call; the SET_RESOLUTION_BACK toast
                    // treats 0 as success.
                    message.obj = errCode;
                    mHandler.sendMessage(message);
                }
            }.start();
        }

    }

    private ArrayList<AOADeviceCameraResolution> getResolutionList() {
        ArrayList<AOADeviceCameraResolution> resolutionArray = new ArrayList<>();
        // The list is returned whatever ret is; a failed query may leave it empty, and
        // changeResolution then shows no popup.
        int ret = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiResolutionGet(resolutionArray);
        LogWD.writeMsg(HomepageWiFiCameraActivity.this, Log.VERBOSE, "获取分辨率 errorCode： " + ret);
        return resolutionArray;
    }

    private ArrayList<AOADeviceCameraResolution> getResolutionList2Cheap() {
        ArrayList<AOADeviceCameraResolution> resolutionArray = new ArrayList<>();

        // The list is created just above, so this block always runs and returns five fixed sizes
        // in this order: 640x480, 1280x720, 1920x1080, 1600x1200, 2592x1944.
        if (resolutionArray.size() == 0) {
            AOADeviceCameraResolution aoaDeviceCameraResolution = new AOADeviceCameraResolution();
            aoaDeviceCameraResolution.SetWidth(640);
            aoaDeviceCameraResolution.SetHeight(480);
            resolutionArray.add(aoaDeviceCameraResolution);

            aoaDeviceCameraResolution = new AOADeviceCameraResolution();
            aoaDeviceCameraResolution.SetWidth(1280);
            aoaDeviceCameraResolution.SetHeight(720);
            resolutionArray.add(aoaDeviceCameraResolution);

            aoaDeviceCameraResolution = new AOADeviceCameraResolution();
            aoaDeviceCameraResolution.SetWidth(1920);
            aoaDeviceCameraResolution.SetHeight(1080);
            resolutionArray.add(aoaDeviceCameraResolution);

            aoaDeviceCameraResolution = new AOADeviceCameraResolution();
            aoaDeviceCameraResolution.SetWidth(1600);
            aoaDeviceCameraResolution.SetHeight(1200);
            resolutionArray.add(aoaDeviceCameraResolution);

            aoaDeviceCameraResolution = new AOADeviceCameraResolution();
            aoaDeviceCameraResolution.SetWidth(2592);
            aoaDeviceCameraResolution.SetHeight(1944);
            resolutionArray.add(aoaDeviceCameraResolution);
            // default to the first (640x480) entry
            if (mAoaDeviceCameraResolution == null) {
                mAoaDeviceCameraResolution = resolutionArray.get(0);
                Constant.CURRENT_SELECT_WIDTH = mAoaDeviceCameraResolution.wWidth;
                Constant.CURRENT_SELECT_HEIGHT = mAoaDeviceCameraResolution.wHeight;
            }

        }
        return resolutionArray;
    }

    private void showScaleValue(float value) {
        try {
            // One decimal place: 1.5 shows as "x 1.5" and 2.0 as "x 2.0". If formatting throws,
            // the raw float is shown instead.
            DecimalFormat decimalFormat = new DecimalFormat("##0.0");
            String floatString = decimalFormat.format(value);
            mScaleShowView.showText("x " + floatString);
        } catch (Exception e) {
            e.printStackTrace();
            mScaleShowView.showText("x " + value);
        }
    }

    public void registerReceiver() {
        // The receiver listens for exactly these three actions; the matching unregister is in
        // onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DeviceStatusChangeNotifyReflash");
        intentFilter.addAction("languageChangeNotify");
        intentFilter.addAction("ONLINE_BURNING_SUSS");
        registerReceiver(mWifiChangeReceiver, intentFilter);
    }

    private void offline() {
        Log.d("devuser", "掉线");
        // Marks the device as gone in every global connection flag before navigating away.
        Constant.IS_DEVICE_PULLOUT = true;
        Constant.IS_USTORAGE_MODE = false;
        Constant.DEVICE_IS_ONLINE = false;
        Constant.DeviceIsOnline = false;
        FunctionSwitch.isOffline = true;
        // The open licence dialog's tag is saved so it can be restored later, except
        // "TAG_UPDATE_SUSS", which is stored as an empty tag.
        if (licFindDownloadDialog != null) {
            FunctionSwitch.dialogTag = licFindDownloadDialog.getTag();
            if ("TAG_UPDATE_SUSS".equals(FunctionSwitch.dialogTag)) {
                FunctionSwitch.dialogTag = "";
            }
        }
        // A live activity without IS_OTGCAMERA_HIGH sets the init-page flag and opens it. With
        // that flag the activity finishes; otherwise the init page is opened without setting the
        // flag.
        if ((!isFinishing() && !isDestroyed()) && !Constant.IS_OTGCAMERA_HIGH) {
            Constant.IS_INITPAGE_SHOW = true;
            MainFrameHandleInstance.getInstance().showInitActivity(this);
        } else {
            if (Constant.IS_OTGCAMERA_HIGH) {
                finish();
            } else {
                MainFrameHandleInstance.getInstance().showInitActivity(this);

            }
        }
    }

    private void updataUi(boolean isOnline) {
        // true hides the licence banner and shows the controls, with the resolution row only on
        // other than angle-capable devices. false shows the banner and hides the bars and rotate
        // gesture, leaving the resolution row as it was.
        if (isOnline) {
            mFindNewLic.setVisibility(View.GONE);
            mCameraTopBar.setVisibility(View.VISIBLE);
            mUpglideActionRelative.setVisibility(View.VISIBLE);
            mButtonBar.setVisibility(View.VISIBLE);
            if (!Constant.mIsTuoluoyi) {
                mCameraResolutionRl.setVisibility(View.VISIBLE);
            }
        } else {
            mFindNewLic.setVisibility(View.VISIBLE);
            mCameraTopBar.setVisibility(View.GONE);
            mUpglideActionRelative.setVisibility(View.GONE);
            mButtonBar.setVisibility(View.GONE);
        }
    }

    private LicFindDownloadDialog licFindDownloadDialog;

    public void showDialog() {
        // Opens a new licence dialog with an empty tag and replaces the field, so onDestroy and
        // offline then refer to this dialog.
        licFindDownloadDialog = new LicFindDownloadDialog(HomepageWiFiCameraActivity.this, "");
        licFindDownloadDialog.show();
    }

    private void checkPermissionForType() {
        // STORAGE_PERMISSION_TAG set to true sends the user to the settings dialog; otherwise the
        // in-app permission guide opens.
        if (spUtils.getBoolean("STORAGE_PERMISSION_TAG", false)) {
            showGoSettingPermissionDialog();
            return;
        }
        showGuidePermission();
    }

    private void showGoSettingPermissionDialog() {
        // The dialog receives mHandler; its confirm result is handled as message 200, which opens
        // the app settings page.
        GeneralDialog generalDialog = new GeneralDialog(this, R.style.wdDialog, mHandler, R.string.App_Not_Storage_Title);
        generalDialog.show();
        generalDialog.setButtonText(R.string.Refuse_Permission_And_GoTo_Setting, R.string.App_Button_Cancel);
    }

    private void showGuidePermission() {
        Intent intent = new Intent();
        intent.setClass(this, GuidePermissionForStorageActivity.class);
        // Request code 0; onActivityResult does not react to this request specifically.
        startActivityForResult(intent, 0);
    }

    private void goSettingPermission() {
        // Opens this app's details page in system settings with request code 114, which
        // onActivityResult checks.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 114);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 114 only re-checks the permission, without acting on the answer.
        if (resultCode == 114) {
            PermissionInstans.getInstance().isHavaStoragePermission(HomepageWiFiCameraActivity.this);
        } else if (resultCode == 0 && requestCode == 114) {
            boolean isResult = PermissionInstans.getInstance().isHavaStoragePermission(HomepageWiFiCameraActivity.this);
            if (isResult) {
                new SpUtils(this).putBoolean("STORAGE_PERMISSION_TAG", false);
            } else {
                showGoSettingPermissionDialog();
            }
        }
    }

    private LoadingDialog loadingDialog;

    private void showLoading(boolean state) {
        // One loading dialog is created lazily and reused for every show and hide.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(HomepageWiFiCameraActivity.this);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        if (state) {
            loadingDialog.show();
        } else {
            loadingDialog.dismiss();
        }
    }

    // hides the control bars after a few idle seconds
    private class TouchTimerTask extends TimerTask {

        @Override
        public void run() {
            // Counts down once per tick. At 6 and one tick per second, the controls hide about six
            // seconds after the last reset; the count then rests at 0 until an interaction sets it
            // back to 6.
            if (mTouchTimeNum > 0) {
                mTouchTimeNum--;
                if (mTouchTimeNum == 0) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (mButtonBar != null && mCameraTopBar != null) {
                                mButtonBar.setVisibility(View.GONE);
                                mCameraResolutionRl.setVisibility(View.GONE);
                                mCameraTopBar.setVisibility(View.GONE);
                            }
                            mProgressBarView.setVisibility(View.GONE);
                            // During recording the top bar, button bar and time row are shown
                            // again, so the stop control and elapsed time stay on screen.
                            if (Constant.IS_RECODER_VIDEO) {
                                mCameraTopBar.setVisibility(View.VISIBLE);
                                mCameraResolutionRl.setVisibility(View.GONE);
                                mTakeVideoTimeRl.setVisibility(View.VISIBLE);
                                mButtonBar.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        }
    }
}
