/*
 * Runs the live-view screen for a Wi-Fi camera. Frames come in through the bitmap callback, are
 * posted to mHandler as message 100 and drawn into whichever of the two transformable image views
 * is visible. Button taps, device key callbacks, recorder callbacks and the recording timer all
 * post into the same mHandler switch, so work from background threads reaches the views on the
 * main thread. Recording state lives in the timer field and the global Constant.IS_RECODER_VIDEO
 * flag. A second timer counts mTouchTimeNum down to auto-hide the control bars. onCreate must run
 * registerReceiver, initView, initData and initListener in that order, because later steps use
 * views and spUtils created by earlier ones.
 */
package com.ixvovo.application.homepage;

import android.app.Activity;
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
import android.text.TextUtils;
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

import com.google.gson.Gson;
import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraResolution;
import com.jni.AOADeviceHandle.AOADeviceFirmInfo;
import com.jni.UStorageDeviceModule;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.camera.CameraEventObserver;
import com.ixvovo.application.camera.CameraManager;
import com.ixvovo.application.camera.cheap.CheapResolution;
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
import com.ixvovo.application.permissionmanage.GuidePermissionForStorageActivity;
import com.ixvovo.application.permissionmanage.PermissionInstans;
import com.ixvovo.application.recoder.I4seasonRecoderInstanse;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.ypcc.otgcamera.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomepageWiFi4CameraActivity extends BaseHomepage implements View.OnClickListener,
		AdapterView.OnItemClickListener, DialScaleCircle.OnProgressChangeListener,
		UpglideActionRelative.OnButtonClickListener, ProgressBarView.onProgressChangeLisener,
		LoopThreadRotation.IProgressChange, CameraEventObserver.OnTakePhotoOrRecoderListener
		, CameraEventObserver.OnAcceptBitmapListener, CameraEventObserver.OnKeyPhotoOrRecoderListener
		, CameraEventObserver.OnKeyZoomListener {
    /**
     * Message codes for mHandler's what field. The handler also switches on unnamed codes: 100
     * (new frame), 120/121 (compare files found or not), 200 (open app settings), 301/302 (key
     * zoom out/in) and 1002 (restart recording after the length cap). SHOW_CHANGE_CAMERA reaches
     * the handler but does nothing.
     */
    public static final int SHOW_CHANGE_CAMERA = 10;
    public static final int SET_RESOLUTION_BACK = 6;
    public static final int DEVICE_TAKE_PHOTO_CLICK = 5;
    public static final int DEVICE_TAKE_VIDEO_CLICK = 7;
    public static final int TAKE_PHOTO_BACK = 0;
    public static final int TAKE_VIDEO_START_RECODER = 1;
    public static final int TAKE_VIDEO_FINISH_RECODER = 3;
    public static final int TAKE_VIDEO_REFLASH_TIME = 2;
    public static final int TUO_LUO_YI_JIAOZHUN = 9;

    /**
     * Exactly one of these two views is expected to be visible. Frame display, dial rotation and
     * position reset each check mCameraShowView2's visibility and act on that view, falling back
     * to mCameraShowView otherwise. Key zoom (301/302) always acts on mCameraShowView.
     */
    private TransformativeImageView mCameraShowView;
    private TransformativeImageView2 mCameraShowView2;
    private RelativeLayout mZhezhao;
    private DialScaleCircle mDialScaleCircle;
    private UpglideActionRelative mUpglideActionRelative;
    private LinearLayout mButtonBar;
    private RelativeLayout mTakeVideo;
    private RelativeLayout mTakePhoto;
    private RelativeLayout mCameraSave;

    private RelativeLayout mGotoSettingRl;
    private RelativeLayout mCameraCompare;
    private RelativeLayout mCameraLight;

    private LinearLayout mTakeVideoTimeRl;
    private TextView mTakeVideoTime;

    private View mTakeVideoTimeDot;
    private Animation alphaAnimation;
    /**
     * Non-null while the recording time is being refreshed. takeVideo treats null as "not
     * recording, start" and non-null as "stop". DEVICE_TAKE_PHOTO_CLICK uses the same test to turn
     * a photo key press into a stop.
     */
    private Timer timer;
    private ImageView mCameraResolution;
    private RelativeLayout mCameraResolutionRl;
    private RelativeLayout mCameraTopBar;
    private ScaleShowView mScaleShowView;

    private ProgressBarView mProgressBarView;
    /**
     * Rebuilt each time the resolution popup opens. onItemClick indexes it with the clicked
     * position, so it must match the adapter's list.
     */
    private ArrayList<AOADeviceCameraResolution> mResolutionList;
    /**
     * Currently selected resolution. It is passed to takePhoto, put into the compare bundle and
     * used to mark the checked row. getResolutionList2Cheap or onAcceptCurrentResolution fill it
     * in when it is null.
     */
    private AOADeviceCameraResolution mAoaDeviceCameraResolution;

    private RelativeLayout mGuideView;
    private TextView mSkipView;
    private PopupWindow popupWindow;

    /**
     * Seconds of inactivity left before TouchTimerTask hides the bars. Taps on the preview,
     * brightness changes and the device video key reset it to 6. With the 1 s period the bars
     * disappear on the sixth tick after the last reset.
     */
    private int mTouchTimeNum = 6;
    private Timer touchTimer;
    private boolean isGuideViewShow = false;
    /**
     * True selects photo mode, where the time row is gone. False selects video mode, which shows
     * it. setPhotoMode and setVideoMode keep this flag and the row's visibility in step.
     */
    private boolean TAKE_ACTION_IS_PHOTO = true;
    private boolean isSetResolution = false;
    private boolean isLand;
    private boolean isPreview;
    private boolean isRequest;
    /**
     * Last frame shown on screen, handed to CameraManager.takePhoto as the picture source.
     */
    private Bitmap mBitmap;
    private SpUtils spUtils;
    /**
     * isFirst turns false at the first onStop, so onStart can tell a restart from the first start.
     * mIsFirst arms the one-off delayed TUO_LUO_YI_JIAOZHUN rotation in OnChangeProgress, and
     * onStart re-arms it on restarts.
     */
    private boolean isFirst = true;
    private boolean mIsFirst = true;

    private LicFindDownloadDialog licFindDownloadDialog;
    private RelativeLayout mFindNewLic;
    private TextView mFindNewLicTv;

    /**
     * Written by the background HTTP probe in checkChangeCamera. Until its reply arrives this
     * stays false, so a popup opened earlier shows the list for devices without the 1280x712 mode.
     */
    private boolean isCanChangeCamera = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ypc_otgcamera_homepage);
        LogWD.writeMsg(this, Log.VERBOSE, "HomepageWiFi4CameraActivity  onCreate：");
        alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.recode_dot);
        // Keeps the display awake for as long as this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Registered first and unregistered in onDestroy, so offline and license broadcasts are
        // caught for the whole lifetime of the activity.
        registerReceiver();
        initView();
        initData();
        initCameraData();
        initListener();
        // Sleep flag 0 while this screen is in front. onResume sets 0 again and onPause sets 1.
        UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiSetSleep(0);
        LogWD.writeMsg(this, 16, "cameraWifiSetSleep: 0");
        // In online license-burn mode the controls are hidden and the download dialog is shown.
        // setGuideView returns early in this mode, and the guide is retried when the
        // ONLINE_BURNING_SUSS broadcast arrives.
        if(FunctionSwitch.Lic_Need_Online_Burning){
            if (Constant.DeviceIsOnline){
                FunctionSwitch.deviceModleName = "WiFi-Cm-cheap-new";
                FunctionSwitch.deveceWifiSsid = CameraManager.getInstance().getCurrentDeviceWifiSsid();
                //显示查找更新页面
                updataUi(false);
                licFindDownloadDialog = new LicFindDownloadDialog(this,FunctionSwitch.dialogTag);
                // A dialog shown on a finishing or destroyed activity cannot attach its window.
                if(!isFinishing() && !isDestroyed()){
                    licFindDownloadDialog.show();
                }
            }
        }
        setGuideView();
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
        super.onStart();
        // Marks the app as out of storage mode each time this screen starts.
        Constant.IS_USTORAGE_MODE = false;
        // The firmware check and scale reset below happen only on API levels below 27.
        if(Build.VERSION.SDK_INT < 27){
            AOADeviceFirmInfo info = new AOADeviceFirmInfo();
            int getErr = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiGetFirmInfo(info);
            if(getErr == 0){
                // On a restart (isFirst already cleared by onStop) with an angle-capable device,
                // this resets the shared initial scale of the second view and re-arms mIsFirst.
                // The next angle update then schedules the calibration rotation again.
                if(isSupportAngle(info,"WiFi-Camera-c-ear")){
                    if(!isFirst){
                        TransformativeImageView2.INIT_SCALE_FACTOR = 1.4f;
                        mIsFirst = true;
                    }

                }
            }
        }


    }

    /**
     * Returns true when the firmware model name equals the given name, or when the device reports
     * a nonzero angle capability. The angle query always runs and is logged, even when the model
     * name already matches. Example: model differs and hasAngle is 1, so the result is true. Model
     * differs and hasAngle is 0, so the result is false.
     */
    private boolean isSupportAngle(AOADeviceFirmInfo info, String wifiCameraC) {
        int  hasAngle = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiHasAngle();
        LogWD.writeMsg(this, 16, "hasAngle: " + hasAngle);
        return wifiCameraC.equals(info.getModelName()) || hasAngle != 0;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isFirst = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, and the exit confirmation dialog is shown instead of closing. All
        // other keys keep the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                AppExitDialog homepageExitDialog = new AppExitDialog(this, R.style.wdDialog);
                homepageExitDialog.setCanceledOnTouchOutside(false);
                homepageExitDialog.show();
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
        // A non-null timer means a recording is still running, so the recorder is stopped before
        // the screen goes away.
        if (timer != null) {
            timer.cancel();
            timer = null;
            CameraManager.getInstance().stopVideoRecoder(this);
        }
        // Detaches this activity from CameraManager's event observer under keys 3, 2, 5 and 6, so
        // later camera events do not reach a destroyed screen.
        CameraManager.getInstance().removeEventObserverListenser(3,this);
        CameraManager.getInstance().removeEventObserverListenser(2,this);
        CameraManager.getInstance().removeEventObserverListenser(5,this);
        CameraManager.getInstance().removeEventObserverListenser(6,this);
        if (touchTimer != null) {
            touchTimer.cancel();
            touchTimer = null;
        }
        // Closes the license dialog if it is still up, so its window does not outlive the
        // activity.
        if(licFindDownloadDialog != null){
            if(licFindDownloadDialog.isShowing()){
                licFindDownloadDialog.dismiss();
            }
            licFindDownloadDialog = null;
        }
        // Clears the global flags so other screens do not see a stale calibration or recording
        // state.
        Constant.mIsTuoluoyi = false;
        Constant.IS_RECODER_VIDEO = false;
    }

    private void initView() {
        mCameraShowView = (TransformativeImageView) findViewById(R.id.homepage_camera_photoview);
        mCameraShowView2 = (TransformativeImageView2) findViewById(R.id.homepage_camera_photoview2);
        // INIT_SCALE_FACTOR is static, so this value applies to every TransformativeImageView2. It
        // is set before any frame is drawn.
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
        mTakeVideoTimeDot = (View) findViewById(R.id.camera_take_recode_dot);
        mCameraResolution = (ImageView) findViewById(R.id.camera_take_more_resolution);
        mCameraResolutionRl = (RelativeLayout) findViewById(R.id.camera_take_resolution_rl);
        mCameraTopBar = (RelativeLayout) findViewById(R.id.camera_top_bar);
        mScaleShowView = (ScaleShowView) findViewById(R.id.show_scale_view);
        mProgressBarView = (ProgressBarView) findViewById(R.id.show_light_view);
        mGuideView = (RelativeLayout) findViewById(R.id.guide_yipc_view);
        mSkipView = (TextView) findViewById(R.id.guide_view_click);
        mSkipView.setText(Strings.getString(R.string.Guide_View_Skip));
        mFindNewLic = findViewById(R.id.lic_find_burn);
        mFindNewLicTv =  findViewById(R.id.lic_find_burn_tv);
    }

    private void initData() {
        spUtils = new SpUtils(this);
        // TAKE_ACTION_IS_PHOTO starts as true, so the screen always opens in photo mode here.
        if (TAKE_ACTION_IS_PHOTO) {
            setPhotoMode();
        } else {
            setVideoMode();
        }
        // The brightness bar is draggable over 0–100. onProgressChange(String) forwards each value
        // to the device.
        mProgressBarView.setDraggingEnabled(true);
        mProgressBarView.setMax(100);

        // Starts the asynchronous probe for the 1280x712 mode. The result only matters the next
        // time the resolution popup is built.
        checkChangeCamera();
        // When firmware info has not been fetched yet, the light-control decision is deferred to
        // the callback. Otherwise it is made right away with the same rule.
        AOADeviceFirmInfo info = CameraManager.getInstance().getmAoaDeviceFirmInfo();
        if (info == null) {
            CameraManager.getInstance().acceptFwInfo(new CameraEventObserver.OnAcceptFwInfoListener() {
                @Override
                public void onOnAcceptFwInfoListener(boolean isSuccess, AOADeviceFirmInfo info) {
                    String fwVersion = info.getFwVersion();
                    // The brightness control is shown only when the firmware version string
                    // contains this fixed marker. Its starting position is read from the device's
                    // current light value.
                    if(fwVersion.contains("142.19.7")){
                        mCameraLight.setVisibility(View.VISIBLE);
                        int light = CameraManager.getInstance().lightGet();
                        mProgressBarView.setProgress(light);
                    }else{
                        mCameraLight.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            String fwVersion = info.getFwVersion();
            if(fwVersion.contains("142.19.7")){
                mCameraLight.setVisibility(View.VISIBLE);
                int light = CameraManager.getInstance().lightGet();
                mProgressBarView.setProgress(light);
            }else{
                mCameraLight.setVisibility(View.GONE);
            }
        }
    }

    private void initListener() {
        // One onClick, switched on view id, serves every button. The device key and zoom callbacks
        // are routed into mHandler messages.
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
        CameraManager.getInstance().setOnOnKeyPhotoOrRecoderListener(this);
        CameraManager.getInstance().setOnKeySmallOrBigListener(this);
    }

    private void setGuideView() {

        // Does nothing in license-burn mode. The receiver calls this again after
        // ONLINE_BURNING_SUSS.
        if (FunctionSwitch.Lic_Need_Online_Burning){
            return;
        } else {
            // The first-run preference defaults to true. While the guide is up, isGuideViewShow
            // blocks most buttons and the upglide control is disabled. The auto-hide timer is only
            // started when the skip text is tapped.
            boolean isFirst = spUtils.getBoolean(Constant.APP_IS_FIRST_RUN, true);
            if (isFirst) {
                isGuideViewShow = true;
                mUpglideActionRelative.setmIsEnable(false);
                mGuideView.setVisibility(View.VISIBLE);
                TextView resolutionSetting = (TextView) mGuideView.findViewById(R.id.guide_view_resolution_setting);
                TextView rotation = (TextView) mGuideView.findViewById(R.id.guide_view_rotation);
                TextView video = (TextView) mGuideView.findViewById(R.id.guide_view_video);
                TextView photo = (TextView) mGuideView.findViewById(R.id.guide_view_photo);
                TextView save = (TextView) mGuideView.findViewById(R.id.guide_view_save);
                TextView setting = (TextView) mGuideView.findViewById(R.id.guide_view_setting);
                TextView compare = (TextView) mGuideView.findViewById(R.id.guide_view_compare);
                TextView content = (TextView) mGuideView.findViewById(R.id.guide_view_content);
                RelativeLayout guide_view_zoom = (RelativeLayout) mGuideView.findViewById(R.id.guide_view_zoom);
                ImageView guide_view_arrow1 = (ImageView) mGuideView.findViewById(R.id.guide_view_arrow1);
                ImageView guide_view_arrow2 = (ImageView) mGuideView.findViewById(R.id.guide_view_arrow2);
                ImageView guide_view_arrow3 = (ImageView) mGuideView.findViewById(R.id.guide_view_arrow3);

                resolutionSetting.setText(Strings.getString(R.string.Guide_View_Resolution, this));
                rotation.setText(Strings.getString(R.string.Guide_View_Rotation, this));
                video.setText(Strings.getString(R.string.Camera_Label_Take_RecodeVideo, this));
                photo.setText(Strings.getString(R.string.Camera_Label_Take_Photo, this));
                save.setText(Strings.getString(R.string.Guide_View_Save, this));
                setting.setText(Strings.getString(R.string.Settings_Label, this));
                content.setText(Strings.getString(R.string.Guide_View_Content, this));
                compare.setText(Strings.getString(R.string.Guide_View_Compare, this));

                // For angle-capable devices, the resolution, compare and rotation hints and their
                // zoom area and arrows are hidden from the guide.
                AOADeviceFirmInfo info = new AOADeviceFirmInfo();
                UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiGetFirmInfo(info);
                if (isSupportAngle(info,"WiFi-Camera-c-ear")) {
                    resolutionSetting.setVisibility(View.GONE);
                    compare.setVisibility(View.GONE);
                    rotation.setVisibility(View.GONE);
                    guide_view_zoom.setVisibility(View.GONE);
                    guide_view_arrow1.setVisibility(View.GONE);
                    guide_view_arrow2.setVisibility(View.GONE);
                    guide_view_arrow3.setVisibility(View.GONE);
                }
            } else {
                // Not the first run, so the auto-hide countdown starts now. It first ticks after 1
                // s and then every 1 s.
                touchTimer = new Timer();
                touchTimer.schedule(new TouchTimerTask(), 1000, 1000);
            }
        }

    }

    @Override
    public void onProgressChange(int currentProgress, int jiaodu) {
        if(mCameraShowView2.getVisibility() == View.VISIBLE) {
            Matrix matrix = mCameraShowView2.getmMatrix();
            RectF mImageRect = mCameraShowView2.getmImageRect();
            matrix.postRotate(jiaodu, mImageRect.centerX(), mImageRect.centerY());
            mCameraShowView2.setImageMatrix(matrix);
        } else {
            Matrix matrix = mCameraShowView.getmMatrix();
            RectF mImageRect = mCameraShowView.getmImageRect();
            matrix.postRotate(jiaodu, mImageRect.centerX(), mImageRect.centerY());
            mCameraShowView.setImageMatrix(matrix);
        }
    }

    @Override
    public void scrollChange() {
        mDialScaleCircle.setVisibility(View.VISIBLE);
    }

    @Override
    public void onButtonClick() {
        mDialScaleCircle.setVisibility(View.GONE);
        mDialScaleCircle.setmIsRecover(true);
        mDialScaleCircle.invalidate();
        if(mCameraShowView2.getVisibility() == View.VISIBLE) {
            mCameraShowView2.initImgPositionAndSize();
        } else {
            mCameraShowView.initImgPositionAndSize();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera_take_more_resolution: {
                // While the first-run guide is visible, these buttons are ignored.
                if (isGuideViewShow) {
                    return;
                }
                changeResolution();
                break;
            }
            case R.id.camera_take_resolution_rl: {
                if (isGuideViewShow) {
                    return;
                }
                changeResolution();
                break;
            }

            case R.id.guide_view_click: {
                // Skipping the guide stores the first-run flag as false, so it is not shown again,
                // and starts the auto-hide countdown.
                isGuideViewShow = false;
                mUpglideActionRelative.setmIsEnable(true);
                mGuideView.setVisibility(View.GONE);
                spUtils.putBoolean(Constant.APP_IS_FIRST_RUN, false);
                touchTimer = new Timer();
                touchTimer.schedule(new TouchTimerTask(), 1000, 1000);
                break;
            }

            case R.id.homepage_camera_photoview:
            case R.id.homepage_camera_photoview2: {
                // Preview taps toggle the top bar, resolution button and button bar together. They
                // do nothing in license-burn mode or while recording.
                if (FunctionSwitch.Lic_Need_Online_Burning){
                    return;
                }else{
                    if (Constant.IS_RECODER_VIDEO) {
                        return;
                    }
                    if (mButtonBar.getVisibility() == View.VISIBLE) {
                        mButtonBar.setVisibility(View.GONE);
                        mCameraResolutionRl.setVisibility(View.GONE);
                        mCameraTopBar.setVisibility(View.GONE);
                    } else {
                        // Showing the bars restarts the 6-second countdown.
                        mTouchTimeNum = 6;
                        mButtonBar.setVisibility(View.VISIBLE);
                        //涂洛仪校准的时候去掉分辨率调整按钮
                        mCameraResolutionRl.setVisibility(Constant.mIsTuoluoyi ? View.GONE : View.VISIBLE);
                        mCameraTopBar.setVisibility(View.VISIBLE);
                    }
                    if (Constant.IS_RECODER_VIDEO) {
                        mCameraTopBar.setVisibility(View.VISIBLE);
                        mCameraResolutionRl.setVisibility(View.GONE);
                        mTakeVideoTimeRl.setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }

            case R.id.homepage_compare: {
                // The saved-file scan runs on a worker thread. The outcome goes back to mHandler
                // as 120 (files exist, open compare preview) or 121 (nothing saved toast).
                new Thread() {
                    @Override
                    public void run() {
                        InitCameraDataInstance.getInstance().initCamerData(mHandler);
                        List arrayList = InitCameraDataInstance.getInstance().getFilePhototArray();
                        if (arrayList.size() > 0) {
                            mHandler.sendEmptyMessage(120);
                        } else {
                            mHandler.sendEmptyMessage(121);
                        }
                    }
                }.start();
                break;
            }

            // Toggles the brightness bar. TouchTimerTask also hides it when the countdown reaches
            // zero.
            case R.id.homepage_light: {    //点击亮度调节按钮之后亮度的变化
                if (isGuideViewShow) {
                    return;
                }
                if (mProgressBarView.getVisibility() == View.VISIBLE) {
                    mProgressBarView.setVisibility(View.GONE);
                } else {
                    mProgressBarView.setVisibility(View.VISIBLE);
                }
                break;
            }

            case R.id.homepage_photo: {
                if(isGuideViewShow) {
                    return;
                }
                // Debounce: a tap at time t is accepted only when t − lastClickTime is at least
                // intervalTime milliseconds. Only accepted taps move lastClickTime to t.
                long currentTime = System.currentTimeMillis();
                long time = currentTime - lastClickTime;
                if (time < intervalTime) {
                    return;
                }
                lastClickTime = currentTime;
                // Without storage permission, the tap goes to the permission flow and no photo is
                // taken.
                if(PermissionInstans.getInstance().isHavaStoragePermission(this)){
                    setPhotoMode();
                    takePhoto();
                } else {
                    checkPermissionForType();
                }
                break;
            }

            case R.id.homepage_save: {
                if (isGuideViewShow) {
                    return;
                }
                // Compares against the same lastClickTime with goAlbumIntervalTime, so opening the
                // album is blocked shortly after an accepted photo tap. This case does not update
                // lastClickTime itself.
                long currentTime = System.currentTimeMillis();
                long time = currentTime - lastClickTime;
                if (time < goAlbumIntervalTime) {
                    return;
                }
                if(PermissionInstans.getInstance().isHavaStoragePermission(this)){
                    MainFrameHandleInstance.getInstance().showFileShowActivity(this);
                }else{
                    checkPermissionForType();
                }
                break;
            }

            case R.id.homepage_setting: {
                if(isGuideViewShow) {
                    return;
                }
                MainFrameHandleInstance.getInstance().showSettingActivity(this);
                break;
            }

            case R.id.homepage_video: {
                if(isGuideViewShow) {
                    return;
                }
                // The video button toggles. With storage permission, takeVideo starts a recording
                // when none is running and stops the one that is running otherwise.
                if(PermissionInstans.getInstance().isHavaStoragePermission(this)){
                    setVideoMode();
                    takeVideo();
                } else {
                    checkPermissionForType();
                }
                break;
            }

            case R.id.lic_find_burn_tv: {       //手动查找更新按钮
                // Manual license lookup, using a dialog with an empty tag.
                showDialog();
            }

        }
    }

    private void takePhoto() {
        LogWD.writeMsg(this, 16, "take photo");
        // Passes the last displayed frame and the selected resolution. The outcome returns through
        // onTakePhotoOrRecoderListener with recoderFlag 1.
        CameraManager.getInstance().takePhoto(mBitmap, this, mAoaDeviceCameraResolution);
    }

    private void takeVideo() {
        // Cleared so that a stop started by the user is not handled as a length-cap restart in
        // onTakePhotoOrRecoderListener.
        isAutoStop = false;
        // A null timer means idle. The recording layout and timer are set up before the recorder
        // starts. Otherwise a stop is requested and the loading dialog stays up until
        // TAKE_VIDEO_FINISH_RECODER dismisses it.
        if (timer == null) {
            reflshUI2Recoder();
            CameraManager.getInstance().startVideoRecoder();
        } else {
            CameraManager.getInstance().stopVideoRecoder(this);
            showLoading(true);
        }
    }

    private void reflshUI2Recoder() {
        // Hides every control except the video button and time row while recording. The top bar is
        // hidden only in landscape.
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
        // The first tick is immediate, so the time label updates as soon as recording starts, and
        // then every second.
        timer.schedule(new ReflashTimerTask(), 0, 1000);
        mTakeVideoTimeDot.startAnimation(alphaAnimation);
        // Global recording flag read by preview taps, TouchTimerTask and the resolution-button
        // visibility logic. reflashUI2RecoderEnd clears it.
        Constant.IS_RECODER_VIDEO = true;
    }

    /**
     * Runs on the Timer's thread. It only reads the recorder's duration and posts it, so the label
     * is updated on the main thread. The handler treats the value as seconds and multiplies it by
     * 1000 before formatting.
     */
    private class ReflashTimerTask extends TimerTask {
        @Override
        public void run() {
            int dura = I4seasonRecoderInstanse.getInstance().getDuration();
            Message message = Message.obtain();
            message.obj = dura;
            message.what = TAKE_VIDEO_REFLASH_TIME;
            mHandler.sendMessage(message);
        }
    }

    @Override
    public void onProgressChange(String progress) {
        LogWD.writeMsg(this,16,"progress");
        mTouchTimeNum = 6;
        if(mProgressBarView.getVisibility() == View.VISIBLE) {
            LogWD.writeMsg(this,16,"设置");
            new Thread() {
                @Override
                public void run() {
                    CameraManager.getInstance().lightSet(Integer.valueOf(progress));
                }
            }.start();
        }

    }

    @Override
    public void OnChangeProgress(final float startAngle, final float changAngle) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mCameraShowView2.getVisibility() == View.VISIBLE) {
                    // The first update after mIsFirst is armed also schedules a single extra
                    // rotation by startAngle 500 ms later. Example: startAngle 30 and changAngle 2
                    // rotate by 2° now and by 30° more after 500 ms.
                    if(mIsFirst){
                        mIsFirst = false;
                        Message message = Message.obtain();
                        message.what = TUO_LUO_YI_JIAOZHUN;
                        message.obj = startAngle;
                        mHandler.sendMessageDelayed(message,500);
                    }
                    Matrix matrix = mCameraShowView2.getmMatrix();
                    RectF mImageRect = mCameraShowView2.getmImageRect();
                    matrix.postRotate(changAngle, mImageRect.centerX(), mImageRect.centerY());
                    mCameraShowView2.setImageMatrix(matrix);
                }
            }
        });
    }

    @Override
    public void onKeyTakePhoto() {
        // Device shutter key. Posting to mHandler moves the work to the main thread, and
        // DEVICE_TAKE_PHOTO_CLICK decides between photo and stop.
        mHandler.sendEmptyMessage(DEVICE_TAKE_PHOTO_CLICK);
    }

    @Override
    public void onKeyRecoderBegin() {
        // Begin and end post the same code because takeVideo toggles on the timer state rather
        // than on which key event arrived.
        mHandler.sendEmptyMessage(DEVICE_TAKE_VIDEO_CLICK);

    }

    @Override
    public void onKeyRecoderEnd() {
        mHandler.sendEmptyMessage(DEVICE_TAKE_VIDEO_CLICK);
    }

    @Override
    public void onKeyZoom(boolean isUp) {
        // Key up zooms in (302) and key down zooms out (301). Both run on mHandler and are bounded
        // there by the current scale factor.
        if(isUp) {
            mHandler.sendEmptyMessage(302);
        } else {
            mHandler.sendEmptyMessage(301);
        }
    }

    private void reflashUI2RecoderEnd() {
        // Reverses reflshUI2Recoder. The resolution button and compare button stay hidden during
        // calibration (Constant.mIsTuoluoyi).
        mGotoSettingRl.setVisibility(View.VISIBLE);
        //涂洛仪校准的时候去掉分辨率调整按钮
        mCameraResolutionRl.setVisibility(Constant.mIsTuoluoyi ? View.GONE : View.VISIBLE);
        mCameraResolution.setVisibility(View.VISIBLE);
        //涂洛仪校准的时候去掉识别按钮
        mCameraCompare.setVisibility(Constant.mIsTuoluoyi ? View.GONE : View.VISIBLE);
        mCameraSave.setVisibility(View.VISIBLE);
        mTakePhoto.setVisibility(View.VISIBLE);
        if (isLand) {
            mCameraTopBar.setVisibility(View.VISIBLE);
        }
        mTakeVideoTimeDot.setVisibility(View.INVISIBLE);
        mTakeVideoTime.setVisibility(View.INVISIBLE);
        // The timer is dereferenced without a null check.
        timer.cancel();
        timer = null;
        // Posting duration 0 resets the time label through the same TAKE_VIDEO_REFLASH_TIME path.
        // The label is reset that way rather than with a text literal.
        Message message = Message.obtain();
        message.obj = 0;
        message.what = TAKE_VIDEO_REFLASH_TIME;
        mHandler.sendMessage(message);
        mTakeVideoTimeDot.clearAnimation();
        Constant.IS_RECODER_VIDEO = false;

    }

    private void setVideoMode() {
        // Video mode shows the time row.
        TAKE_ACTION_IS_PHOTO = false;
        mTakeVideoTimeRl.setVisibility(View.VISIBLE);
    }

    private void setPhotoMode() {
        TAKE_ACTION_IS_PHOTO = true;
        mTakeVideoTimeRl.setVisibility(View.GONE);
    }

    private void changeResolution() {
        // The popup lists the fixed resolutions from getResolutionList2Cheap, with the current
        // selection checked.
        View pupupWindowView = View.inflate(this, R.layout.popupwindow_resolution, null);
        ListView listView = (ListView) pupupWindowView.findViewById(R.id.pop_resolution_lv);
        mResolutionList = getResolutionList2Cheap();
        // getResolutionList2Cheap always returns a non-empty list and fills
        // mAoaDeviceCameraResolution when it is null, so the width and height read below are set.
        if (mResolutionList.size() > 0) {
            AOADeviceCameraConfig checkedConfig = new AOADeviceCameraConfig();
            checkedConfig.SetWidth(mAoaDeviceCameraResolution.wWidth);
            checkedConfig.SetHeight(mAoaDeviceCameraResolution.wHeight);
            ResolutionChooseAdapter resolutionChooseAdapter =
                    new ResolutionChooseAdapter(this, checkedConfig, mResolutionList);
            resolutionChooseAdapter.setmIsChange(false);
            listView.setAdapter(resolutionChooseAdapter);
            listView.setOnItemClickListener(this);
            // The popup is 120 dp wide. The x offset of −50 dp plus half the icon width places it
            // near the icon. Example: at 3x density, with a 48 px icon, the offset is −150 + 24 =
            // −126 px.
            popupWindow = new PopupWindow(pupupWindowView, AppSrceenInfo.getInstance().dip2px(this, 120), ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.showAsDropDown(mCameraResolution, -AppSrceenInfo.getInstance().dip2px(this, 50) + mCameraResolution.getMeasuredWidth() / 2, 0);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Picking the resolution already selected only closes the popup, with no device call and
        // no toast.
        if (mAoaDeviceCameraResolution != null && mAoaDeviceCameraResolution.wWidth == mResolutionList.get(position).wWidth && mAoaDeviceCameraResolution.wHeight == mResolutionList.get(position).wHeight) {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            return;
        }
        // The progress dialog shown here is hidden by the SET_RESOLUTION_BACK handler.
        MainFrameHandleInstance.getInstance().showCenterProgressDialog(true);
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        isSetResolution = true;
        mAoaDeviceCameraResolution = mResolutionList.get(position);
        // The new choice is published to the global width and height before any device call.
        Constant.CURRENT_SELECT_WIDTH = mAoaDeviceCameraResolution.wWidth;
        Constant.CURRENT_SELECT_HEIGHT = mAoaDeviceCameraResolution.wHeight;
        //1280*720与1280*712需下发到设备
        if(mAoaDeviceCameraResolution.wWidth == 1280 && (mAoaDeviceCameraResolution.wHeight == 720 || mAoaDeviceCameraResolution.wHeight == 712)) {
            AOADeviceCameraConfig config = new AOADeviceCameraConfig();
            config.wHeight = mAoaDeviceCameraResolution.wHeight;
            config.wWidth = mAoaDeviceCameraResolution.wWidth;
            CameraManager.getInstance().resolutionSet(onResolutionListListener, config);
        }
        // Result 0 is posted right away, without waiting for onResolutionListListener. The popup
        // was just dismissed but the field is still set, so the handler shows the success toast.
        Message message = Message.obtain();
        message.what = SET_RESOLUTION_BACK;
        message.obj = 0;
        mHandler.sendMessage(message);
    }

    private ArrayList<AOADeviceCameraResolution> getResolutionList() {
        // Asks the device for its resolution list and logs the error code. The list is returned
        // with whatever entries the call added.
        int errorCode;
        ArrayList<AOADeviceCameraResolution> aoaDeviceCameraResolutions = new ArrayList<AOADeviceCameraResolution>();
        errorCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiResolutionGet(aoaDeviceCameraResolutions);
        LogWD.writeMsg(this, Log.VERBOSE, "获取分辨率 errorCode： " + errorCode);
        return aoaDeviceCameraResolutions;
    }

    private ArrayList<AOADeviceCameraResolution> getResolutionList2Cheap() {
        // Builds a fixed list instead of querying the device. The list is freshly created and
        // empty, so the size check always passes.
        ArrayList<AOADeviceCameraResolution> aoaDeviceCameraResolutions = new ArrayList<AOADeviceCameraResolution>();
        if (aoaDeviceCameraResolutions.size() == 0) {
            // With 1280x712 support there are five entries from 640x472 to 1280x720, and the
            // default is 1280x720 when nothing is selected yet.
            if (isCanChangeCamera) {//true的话代表有1280*712分辨率
                AOADeviceCameraResolution cheapResolution = new AOADeviceCameraResolution();
                cheapResolution.SetWidth(640);
                cheapResolution.SetHeight(472);
                aoaDeviceCameraResolutions.add(cheapResolution);

                AOADeviceCameraResolution cheapResolution2 = new AOADeviceCameraResolution();
                cheapResolution2.SetWidth(640);
                cheapResolution2.SetHeight(480);
                aoaDeviceCameraResolutions.add(cheapResolution2);


                AOADeviceCameraResolution cheapResolution3 = new AOADeviceCameraResolution();
                cheapResolution3.SetWidth(1280);
                cheapResolution3.SetHeight(480);
                aoaDeviceCameraResolutions.add(cheapResolution3);

                AOADeviceCameraResolution cheapResolution4 = new AOADeviceCameraResolution();
                cheapResolution4.SetWidth(1280);
                cheapResolution4.SetHeight(712);
                aoaDeviceCameraResolutions.add(cheapResolution4);

                AOADeviceCameraResolution cheapResolution5 = new AOADeviceCameraResolution();
                cheapResolution5.SetWidth(1280);
                cheapResolution5.SetHeight(720);
                aoaDeviceCameraResolutions.add(cheapResolution5);
                if (mAoaDeviceCameraResolution == null) {
                    mAoaDeviceCameraResolution = cheapResolution5;
                }
            } else {
                // Without it there are five entries: 640x480, 1280x720, 1920x1080, 1600x1200 and
                // 2592x1944. The first one, 640x480, is the default.
                AOADeviceCameraResolution cheapResolution = new AOADeviceCameraResolution();
                cheapResolution.SetWidth(640);
                cheapResolution.SetHeight(480);
                aoaDeviceCameraResolutions.add(cheapResolution);


                AOADeviceCameraResolution cheapResolution3 = new AOADeviceCameraResolution();
                cheapResolution3.SetWidth(1280);
                cheapResolution3.SetHeight(720);
                aoaDeviceCameraResolutions.add(cheapResolution3);

                AOADeviceCameraResolution cheapResolution4 = new AOADeviceCameraResolution();
                cheapResolution4.SetWidth(1920);
                cheapResolution4.SetHeight(1080);
                aoaDeviceCameraResolutions.add(cheapResolution4);

                AOADeviceCameraResolution cheapResolution5 = new AOADeviceCameraResolution();
                cheapResolution5.SetWidth(1600);
                cheapResolution5.SetHeight(1200);
                aoaDeviceCameraResolutions.add(cheapResolution5);

                AOADeviceCameraResolution cheapResolution6 = new AOADeviceCameraResolution();
                cheapResolution6.SetWidth(2592);
                cheapResolution6.SetHeight(1944);
                aoaDeviceCameraResolutions.add(cheapResolution6);
            }
            if (mAoaDeviceCameraResolution == null) {
                mAoaDeviceCameraResolution = aoaDeviceCameraResolutions.get(0);
            }
            // The current selection is written to the globals on every call, so opening the popup
            // re-publishes it.
            Constant.CURRENT_SELECT_WIDTH = mAoaDeviceCameraResolution.wWidth;
            Constant.CURRENT_SELECT_HEIGHT = mAoaDeviceCameraResolution.wHeight;
        }
        return aoaDeviceCameraResolutions;
    }

    private void showScaleValue(float scaleValue) {
        // Shows one decimal with the "x " prefix. Example: 1.46f becomes "x 1.5". If formatting
        // throws, the raw float text is shown instead.
        try{
            DecimalFormat df = new DecimalFormat("##0.0");
            String showText = df.format(scaleValue);
            mScaleShowView.showText("x " + showText);
        } catch (Exception e) {
            e.printStackTrace();
            mScaleShowView.showText("x " + scaleValue);
        }
    }

    /**
     * Created when the activity is constructed on the main thread, so every message below runs on
     * the main looper. It overrides dispatchMessage rather than handleMessage.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case TAKE_PHOTO_BACK: {
                    // obj holds the Boolean success flag from onTakePhotoOrRecoderListener.
                    boolean isSuccess = (boolean) msg.obj;
                    if (isSuccess) {
                        UtilTools.showToast(HomepageWiFi4CameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success,HomepageWiFi4CameraActivity.this));
                    } else {
                        UtilTools.showToast(HomepageWiFi4CameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed,HomepageWiFi4CameraActivity.this));

                    }
                    break;
                }

                case TAKE_VIDEO_START_RECODER: {
                    // arg1 0 means the recorder started, so the recording layout and timer are set
                    // up. Any other value shows the failure toast.
                    if (msg.arg1 == 0) {
                        reflshUI2Recoder();
                    } else {
                        UtilTools.showToast(HomepageWiFi4CameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed,HomepageWiFi4CameraActivity.this));

                    }
                    break;
                }

                case TAKE_VIDEO_REFLASH_TIME: {
                    int duration = (int) msg.obj;
                    String timeStr = VideoUtils.timeToStr(duration * 1000);
                    mTakeVideoTime.setText(timeStr);
                    // Length cap: at 600 seconds the timer is stopped, isAutoStop is set and the
                    // recorder is stopped. The resulting recoderFlag 2 callback sees isAutoStop
                    // and posts 1002, which starts a new recording instead of ending the session.
                    if(duration >= 600 ){
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        isAutoStop = true;
                        CameraManager.getInstance().stopVideoRecoder(HomepageWiFi4CameraActivity.this);
                    }
                    break;
                }

                case TAKE_VIDEO_FINISH_RECODER: {

                    // Skipped once the activity is finishing or destroyed, because it touches
                    // views and dialogs.
                    if(!HomepageWiFi4CameraActivity.this.isFinishing() && !HomepageWiFi4CameraActivity.this.isDestroyed()){
                        reflashUI2RecoderEnd();
                        showLoading(false);
                        if (msg.arg1 == 0) {
                            // On success the recording path is saved as the last save location.
                            spUtils.putString(Constant.LAST_SAVE_PATH, Constant.RECODER_VIDEO_PATH);
                            UtilTools.showToast(HomepageWiFi4CameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success,HomepageWiFi4CameraActivity.this));
                        } else {
                            UtilTools.showToast(HomepageWiFi4CameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed,HomepageWiFi4CameraActivity.this));
                        }
                    }

                    break;
                }

                case SHOW_CHANGE_CAMERA: {
                    break;
                }

                case SET_RESOLUTION_BACK: {
                    int result = (int) msg.obj;
                    // The toast appears only when a popup has been created. The dial reset and the
                    // progress dialog dismissal run either way.
                    if (popupWindow != null) {
                        if (result == 0) {
                            UtilTools.showToast(HomepageWiFi4CameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success,HomepageWiFi4CameraActivity.this));
                        } else {
                            UtilTools.showToast(HomepageWiFi4CameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed,HomepageWiFi4CameraActivity.this));
                        }
                        popupWindow.dismiss();
                    }
                    mDialScaleCircle.setmIsRecover(true);
                    mDialScaleCircle.invalidate();
                    MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
                    break;
                }
                case DEVICE_TAKE_PHOTO_CLICK: {
                    // During a recording the device photo key stops the recording instead of
                    // taking a photo.
                    if (timer != null) {
                        takeVideo();
                    } else {
                        takePhoto();
                    }
                    break;
                }
                case DEVICE_TAKE_VIDEO_CLICK: {
                    // The device video key forces video mode, shows the bars with a fresh
                    // countdown, and then toggles recording.
                    mTouchTimeNum = 6;
                    setVideoMode();
                    mButtonBar.setVisibility(View.VISIBLE);
                    //涂洛仪校准的时候去掉分辨率调整按钮
                    mCameraResolutionRl.setVisibility(Constant.mIsTuoluoyi ? View.GONE : View.VISIBLE);
                    mCameraTopBar.setVisibility(View.VISIBLE);
                    takeVideo();
                    break;
                }

                case 100:{
                    Bitmap bitmap = (Bitmap) msg.obj;
                    // Stored so the shutter can save exactly the frame on screen.
                    mBitmap = bitmap;
                    LogWD.writeMsg(this, Log.VERBOSE, "显示 bitmap：" + bitmap);
                    if(mCameraShowView2.getVisibility() == View.VISIBLE) {
                        mCameraShowView2.setImageBitmap(bitmap);
                    } else {
                        mCameraShowView.setImageBitmap(bitmap);
                    }
                    break;
                }
                case 120: {
                    Bundle bundle = new Bundle();
                    // Opens the preview at position 0 in compare mode. The resolution extras are
                    // added only when a selection exists.
                    bundle.putInt(Constant.FILENODE_OPEN_POSITION, 0);
                    bundle.putBoolean(Constant.PHOTO_VIEW_COMPARE,true);
                    if(mAoaDeviceCameraResolution != null) {
                        Log.d("HomepageCam","传入分辨率 wWidth:"+mAoaDeviceCameraResolution.wWidth+"   wHeight:"+mAoaDeviceCameraResolution.wHeight);
                        LogWD.writeMsg(this, 16,"传入分辨率 wWidth:"+mAoaDeviceCameraResolution.wWidth+"   wHeight:"+mAoaDeviceCameraResolution.wHeight);
                        bundle.putInt(Constant.TAKE_PTOTO_WIDTH,mAoaDeviceCameraResolution.wWidth);
                        bundle.putInt(Constant.TAKE_PTOTO_HEIGHT,mAoaDeviceCameraResolution.wHeight);
                    }
                    MainFrameHandleInstance.getInstance().showPhotoPreviewActivity(HomepageWiFi4CameraActivity.this, bundle);
                    break;
                }
                case 121: {
                    UtilTools.showToast(HomepageWiFi4CameraActivity.this,
                            Strings.getString(R.string.File_Manager_No_Data_Saved,HomepageWiFi4CameraActivity.this));
                    break;
                }
                case 1002: {
                    // Restart after the length cap. The recording layout is kept, the label is
                    // reset, and the new timer waits 1 s before its first tick so the label does
                    // not skip back.
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    mTakeVideoTime.setText("00:00:00");
                    timer = new Timer();
                    timer.schedule(new ReflashTimerTask(), 1000, 1000);
                    CameraManager.getInstance().startVideoRecoder(); //开始录像
                    break;
                }
                case TUO_LUO_YI_JIAOZHUN: {
                    if(mCameraShowView2 != null) {
                        // The one-off rotation scheduled by OnChangeProgress, by startAngle
                        // degrees about the image center.
                        float angle = (float)msg.obj;

                        Matrix matrix = mCameraShowView2.getmMatrix();
                        RectF mImageRect = mCameraShowView2.getmImageRect();
                        matrix.postRotate(angle, mImageRect.centerX(), mImageRect.centerY());
                        mCameraShowView2.setImageMatrix(matrix);
                    }
                    break;
                }
                case 200: {
                    // Opens the system app-details screen with request code 114.
                    goSettingPermission();
                    break;
                }
                //后置按键缩小
                case 301: {
                    if (mCameraShowView != null) {
                        float scaleFactorValue = mCameraShowView.getmScaleFactorValue();
                        // Zoom out takes a step only while the factor is above 1.0, and zoom in
                        // only while it is below 2.0. Repeated presses therefore stop once a bound
                        // is reached or crossed.
                        if(scaleFactorValue > 1.0f) {
                            mCameraShowView.changeSmallOrBig(true);
                            float scaleValue = mCameraShowView.getmScaleFactorValue();
                            showScaleValue(scaleValue);
                        }
                    }
                    break;
                }
                //后置按键放大
                case 302: {
                    if (mCameraShowView != null) {
                        final float scaleFactorValue = mCameraShowView.getmScaleFactorValue();
                        if(scaleFactorValue < 2.0f) {
                            mCameraShowView.changeSmallOrBig(false);
                            float scaleValue = mCameraShowView.getmScaleFactorValue();
                            showScaleValue(scaleValue);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Only onAcceptCurrentResolution does anything here. The set result and the list callbacks are
     * empty.
     */
    CameraEventObserver.OnResolutionListListener onResolutionListListener = new CameraEventObserver.OnResolutionListListener() {
        @Override
        public void resolutionSet(boolean isSuccess) {

        }

        @Override
        public void onAcceptResolutionList(List<AOADeviceCameraResolution> aoaDeviceCameraResolutions) {

        }

        @Override
        public void onAcceptCurrentResolution(AOADeviceCameraConfig cameraConfig) {
            //记录数据
            if (mAoaDeviceCameraResolution == null) {
                mAoaDeviceCameraResolution = new AOADeviceCameraResolution();
            }
            mAoaDeviceCameraResolution.SetWidth(cameraConfig.GetwWidth());
            mAoaDeviceCameraResolution.SetHeight(cameraConfig.GetwHeight());
            Constant.CURRENT_SELECT_WIDTH = mAoaDeviceCameraResolution.wWidth;
            Constant.CURRENT_SELECT_HEIGHT = mAoaDeviceCameraResolution.wHeight;
        }
    };

    @Override
    public void onTakePhotoOrRecoderListener(boolean isSuccess, String Videopath, int recoderFlag) {
        // Results that arrive after the screen is gone are dropped.
        if(isDestroyed() || isFinishing()){
            return;
        }

        // recoderFlag 2 marks the end of a recording and 1 a photo. An end caused by the 600 s cap
        // restarts recording through 1002, and no finish message is sent.
        if (recoderFlag == 2 && isAutoStop) {
            isAutoStop = false;
            mHandler.sendEmptyMessage(1002);
            return;
        }

        if (recoderFlag == 2) {
            Message message = Message.obtain();
            // arg1 carries the outcome to TAKE_VIDEO_FINISH_RECODER: 0 means success and −1 means
            // failure.
            if (!isSuccess) {
                message.arg1 = -1;
            } else {
                message.arg1 = 0;
            }
            message.what = TAKE_VIDEO_FINISH_RECODER;
            mHandler.sendMessage(message);
        } else if(recoderFlag == 1) {
            Message message = Message.obtain();
            message.what = TAKE_PHOTO_BACK;
            message.obj = isSuccess;
            mHandler.sendMessage(message);
        }
    }

    @Override
    public void onAcceptBitmap(Bitmap bitmap) {
            // Called for each frame from the camera side. Posting message 100 lets the handler
            // draw it on the main thread.
            Message message = Message.obtain();
            message.what = 100;
            message.obj = bitmap;
            mHandler.sendMessage(message);
    }

    private void offline() {
        // Marks the device as removed in every global flag read elsewhere.
        Constant.IS_DEVICE_PULLOUT = true;
        Constant.IS_USTORAGE_MODE = false;
        Constant.DEVICE_IS_ONLINE = false;
        Constant.DeviceIsOnline = false;
        FunctionSwitch.isOffline = true;
        // Keeps the license dialog's tag for the next session, except the success tag, which is
        // cleared to empty.
        if(licFindDownloadDialog != null){
            FunctionSwitch.dialogTag = licFindDownloadDialog.getTag();
            if("TAG_UPDATE_SUSS".equals(FunctionSwitch.dialogTag)){
                FunctionSwitch.dialogTag = "";
            }
        }
        // Normally this goes back to the init screen with IS_INITPAGE_SHOW set. With
        // IS_OTGCAMERA_HIGH it only finishes. When finishing or destroyed without that flag, it
        // still opens the init screen but does not set IS_INITPAGE_SHOW.
        if (!isFinishing() && !isDestroyed() && !Constant.IS_OTGCAMERA_HIGH) {
            Constant.IS_INITPAGE_SHOW = true;
            MainFrameHandleInstance.getInstance().showInitActivity(HomepageWiFi4CameraActivity.this);
        } else if(Constant.IS_OTGCAMERA_HIGH){
            finish();
        } else {
            MainFrameHandleInstance.getInstance().showInitActivity(HomepageWiFi4CameraActivity.this);
        }
    }

    //查看存储卡权限
    private void checkPermissionForType() {
        // The preference flag chooses between the settings dialog and the guide activity. When it
        // is false, the user is sent to the storage permission guide first.
        boolean tag = spUtils.getBoolean("STORAGE_PERMISSION_TAG", false);
        if(tag){
            showGoSettingPermissionDialog();
        }else{
            showGuidePermission();
        }
    }

    private void showGoSettingPermissionDialog() {
        // mHandler is passed to the dialog, and code 200 in the handler opens the app-details
        // settings.
        GeneralDialog permissionDialog = new GeneralDialog(this, R.style.wdDialog, mHandler,
                R.string.App_Not_Storage_Title);
        permissionDialog.show();
        permissionDialog.setButtonText(R.string.Refuse_Permission_And_GoTo_Setting,
                R.string.App_Button_Cancel);
    }

    //存储空间 权限引导页
    private void showGuidePermission() {
        Intent intent = new Intent();
        intent.setClass(this, GuidePermissionForStorageActivity.class);
        startActivityForResult(intent, 0);
    }

    /**
     * 跳转权限设置界面
     */
    private void goSettingPermission(){
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(),null);
        intent.setData(uri);
        startActivityForResult(intent, 114);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This branch only re-queries the permission and ignores the result.
        if(resultCode == 114) {
            PermissionInstans permissionInstans = PermissionInstans.getInstance();
            permissionInstans.isHavaStoragePermission(this);
        } else if(resultCode == Activity.RESULT_CANCELED &&
                requestCode == 114){
            PermissionInstans permissionInstans = PermissionInstans.getInstance();
            if (permissionInstans.isHavaStoragePermission(this)) {
                SpUtils spUtils = new SpUtils(this);
                spUtils.putBoolean("STORAGE_PERMISSION_TAG", false);
            } else {
                showGoSettingPermissionDialog();
            }
        }
    }

    private void initCameraData() {

    }

    //查询设备是否支持1280*712分辨率
    private void checkChangeCamera(){
        // Runs on its own thread and sends a GET request through a NoHttp queue for the device's
        // JSON properties. Only an HTTP 200 with a non-empty body is parsed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                RequestQueue requestQueue = NoHttp.newRequestQueue();
                Request<String> request = NoHttp.createStringRequest(
                        "http://" + Constant.CAMERA_HOST + "/get_properties.cgi?camera=&user=admin&pwd=&json=1",
                        RequestMethod.GET);
                requestQueue.add(1, request, new OnResponseListener<String>() {
                    @Override
                    public void onStart(int what) {

                    }

                    @Override
                    public void onSucceed(int what, Response<String> response) {
                        int responseCode = response.responseCode();//服务器响应码
                        if (responseCode == 200) {//成功状态
                            String jsonResult = response.get();//结果字符串
                            if(!TextUtils.isEmpty(jsonResult)) {
                                CheapResolution cheapResolution;
                                try {
                                    Gson gson = new Gson();//解析类
                                    // Any Gson failure is treated the same as no data, so
                                    // isCanChangeCamera is left unchanged.
                                    cheapResolution = gson.fromJson(jsonResult, CheapResolution.class);
                                } catch (Exception e) {
                                    cheapResolution = null;
                                }
                                if (cheapResolution != null) {
                                    List<List<Integer>> camera = cheapResolution.getCamera();
                                    if (camera != null && camera.size() > 0) {
                                        // Each entry is read as a [width, height] pair. Any
                                        // 1280x712 pair sets the flag, and nothing here ever
                                        // resets it to false.
                                        for (int i = 0; i < camera.size(); i++) {
                                            Log.d("HomepageCam",camera.get(i).get(0)+"--"+camera.get(i).get(1));
                                            if(camera.get(i).get(0) == 1280 && camera.get(i).get(1) == 712) {
                                                isCanChangeCamera = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailed(int what, Response<String> response) {
                        // A failed request is only logged, and the flag stays false.
                        LogWD.writeMsg(this, Log.VERBOSE, "writeLicense onFailed");
                    }

                    @Override
                    public void onFinish(int what) {

                    }
                });
            }
        }).start();
    }

    private LoadingDialog loadingDialog;
    /**
     * Creates the dialog lazily on first use and reuses it for every later show and dismiss.
     */
    private void showLoading(boolean isShow) {
        if(loadingDialog == null){
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        if(isShow){
            loadingDialog.show();
        }else {
            loadingDialog.dismiss();
        }
    }
    /**
     * 一段时间无操作后自动隐藏控制栏
     */
    private class TouchTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs once a second on the Timer thread. The count stops at zero until something
            // resets it, so the bars are hidden once per reset. The view changes are passed to
            // runOnUiThread.
            if (mTouchTimeNum > 0) {
                mTouchTimeNum--;
                if (mTouchTimeNum == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mButtonBar != null && mCameraTopBar != null) {
                                mButtonBar.setVisibility(View.GONE);
                                mCameraResolutionRl.setVisibility(View.GONE);
                                mCameraTopBar.setVisibility(View.GONE);
                            }
                            // The brightness bar is hidden on every timeout, including during
                            // recording.
                            mProgressBarView.setVisibility(View.GONE);
                            // While recording, the top bar, time row and button bar stay visible
                            // so the stop button remains reachable.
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

    private void updataUi(boolean isShow){
        // true means burning succeeded: the license banner is hidden and the camera controls are
        // shown. false means waiting for a license: the banner is shown and the controls are
        // hidden.
        if(isShow){//在线烧录请求成功
            mFindNewLic.setVisibility(View.GONE);
            mCameraTopBar.setVisibility(View.VISIBLE);
            mUpglideActionRelative.setVisibility(View.VISIBLE);
            mButtonBar.setVisibility(View.VISIBLE);
        }else {//等待证书烧录
            mFindNewLic.setVisibility(View.VISIBLE);
            mCameraTopBar.setVisibility(View.GONE);
            mUpglideActionRelative.setVisibility(View.GONE);
            mButtonBar.setVisibility(View.GONE);
        }
    }

    private final BroadcastReceiver mWifiChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogWD.writeMsg(this,Log.VERBOSE,"WifiChangeReceiver onReceive() action = " + action);
            // Handles the three actions registered in registerReceiver. The language change action
            // is accepted but does nothing.
            switch (action){
                case "DeviceStatusChangeNotifyReflash":  //设备离线
                    offline();
                    break;
                case "languageChangeNotify":
                    break;
                case "ONLINE_BURNING_SUSS":{   //证书烧录/更新成功
                    // The UI is restored only on a live activity. setGuideView then runs its
                    // normal first-run check.
                    if(!isFinishing() && !isDestroyed()){
                        updataUi(true);
                    }
                    setGuideView();
                }
                break;
            }
        }
    };

    /**
     * This no-argument overload belongs to this class and registers mWifiChangeReceiver for the
     * three actions. onDestroy unregisters it.
     */
    public void registerReceiver() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("DeviceStatusChangeNotifyReflash");
        mFilter.addAction("languageChangeNotify");
        mFilter.addAction("ONLINE_BURNING_SUSS");
        registerReceiver(mWifiChangeReceiver, mFilter);
    }

    //弹出证书更新弹窗
    public void showDialog(){
        // Replaces the field with a new dialog, so onDestroy dismisses only the most recent one.
        licFindDownloadDialog = new LicFindDownloadDialog(this,"");
        licFindDownloadDialog.show();
    }

}
