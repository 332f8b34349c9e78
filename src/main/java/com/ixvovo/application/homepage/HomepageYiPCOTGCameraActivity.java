/*
 * Runs the main screen for a USB OTG camera: it shows frames that CameraManager delivers as
 * bitmaps, takes photos or records video, rotates and zooms the shown frame, changes the preview
 * resolution, and returns to the init page when the device goes away. Input comes from many
 * sources: UVCCameraHelper device callbacks, CameraEventObserver callbacks, hardware-button
 * commands through the license delegate listener, a broadcast receiver, and two Timer tasks. Work
 * that touches the UI is funnelled into mHandler, which runs on the main looper. A non-null timer
 * means a recording is in progress, and several static Constant flags are shared with other
 * screens. onCreate must run initView before initData and initListener, because those two use the
 * views it finds.
 */
package com.ixvovo.application.homepage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.usb.UsbDevice;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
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
import android.widget.Toast;

import com.jiangdg.usbcamera.UVCCameraHelper;
import com.jiangdg.usbcamera.utils.FileUtils;
import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraResolution;
import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.Size;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.UVCCamera;
import com.serenegiant.usb.common.AbstractUVCCameraHandler;
import com.serenegiant.usb.widget.CameraViewInterface;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.camera.CameraEventObserver;
import com.ixvovo.application.camera.CameraManager;
import com.ixvovo.application.camera.otg.UsbOtgCamera;
import com.ixvovo.application.devicefound.AcceptLicenseInstance;
import com.ixvovo.application.dialog.GeneralDialog;
import com.ixvovo.application.filemanager.handler.InitCameraDataInstance;
import com.ixvovo.application.homepage.adapter.ResolutionChooseAdapter;
import com.ixvovo.application.homepage.dialog.AppExitDialog;
import com.ixvovo.application.homepage.view.DialScaleCircle;
import com.ixvovo.application.homepage.view.TransformativeImageView;
import com.ixvovo.application.homepage.view.UpglideActionRelative;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.i4seasonUtil.AppSrceenInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.i4seasonUtil.VideoUtils;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;
import com.ixvovo.application.permissionmanage.GuidePermissionForStorageActivity;
import com.ixvovo.application.permissionmanage.PermissionInstans;
import com.ixvovo.application.recoder.I4seasonRecoderInstanse;
import com.ypcc.otgcamera.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomepageYiPCOTGCameraActivity extends BaseHomepage implements CameraDialog.CameraDialogParent, CameraViewInterface.Callback,
        UVCCameraHelper.OnMyDevConnectListener, View.OnClickListener, AdapterView.OnItemClickListener,
        DialScaleCircle.OnProgressChangeListener, UpglideActionRelative.OnButtonClickListener,
        CameraEventObserver.OnTakePhotoOrRecoderListener, CameraEventObserver.OnAcceptBitmapListener {
    // 发送消息
    public static final int TAKE_PHOTO_BACK = 0;
    public static final int TAKE_VIDEO_FINISH_RECODER = 1;
    public static final int TAKE_VIDEO_REFLASH_TIME = 2;
    public static final int REFLASH_IMAGE_SHOW = 3;
    /**
     * Command codes for the device's hardware button, posted to mHandler by
     * licenseDelegateListener. Codes 0 to 3 are internal messages, and codes 120, 121, 200 and
     * 1002 are handled as plain numbers in mHandler.
     */
    public static final int KEY_TAKE_PHOTO = 501;
    public static final int KEY_TAKE_VIDEO = 502;
    public static final int KEY_ZOOM = 503;
    /**
     * Seconds left before the tapped-in control bars hide again. TouchTimerTask lowers it once per
     * second, and a tap on the image sets it back to 6.
     */
    private int mTouchTimeNum = 6;
    private boolean isVisible = true;
    /**
     * Guards startPreview and stopPreview so that each runs once per surface life. onConnectDev
     * also sets it from the connection state.
     */
    private boolean isPreview;
    /**
     * Set once a USB permission request is made, so repeated attach reports do not ask again. A
     * detach clears it and closes the camera.
     */
    private boolean isRequest;
    private boolean isGuideViewShow = false;
    /**
     * Records which capture mode was chosen last. setPhotoMode and setVideoMode keep it in step
     * with the visibility of the recording-time row.
     */
    private boolean TAKE_ACTION_IS_PHOTO = true;
    private boolean isLand;
    /**
     * Set just before a resolution change so that the single disconnect that follows is absorbed
     * in onDisConnectDev instead of sending the user to the init page.
     */
    private boolean isSetResolution = false;
    /**
     * Counts zoom-in steps from the hardware button, from 0 to 5. The next press after 5 resets
     * the view.
     */
    private int mZoomIndex = 0;
    private UpglideActionRelative mUpglideActionRelative;
    /**
     * Non-null only while a recording is running. takeVideo and KEY_TAKE_PHOTO use this to decide
     * between starting and stopping.
     */
    private Timer timer;
    private Timer touchTimer;
    private TransformativeImageView mCameraShowView;
    /**
     * Holds the last frame shown by REFLASH_IMAGE_SHOW. takePhoto saves this bitmap rather than
     * asking the camera for a new capture.
     */
    private Bitmap mBitmap;
    private RelativeLayout mGuideView;
    private TextView mSkipView;
    private SpUtils spUtils;
    private CameraViewInterface mUVCCameraView;
    private ImageView mCameraResolution;
    private RelativeLayout mCameraSave, mCameraResolutionRl, mCameraTopBar;
    private DialScaleCircle mDialScaleCircle;
    private UVCCameraHelper mCameraHelper;
    private RelativeLayout mTakePhoto;
    private RelativeLayout mTakeVideo;
    private RelativeLayout mCameraCompare;
    private RelativeLayout mGotoSettingRl;
    private LinearLayout mTakeVideoTimeRl, mButtonBar;
    private TextView mTakeVideoTime;

    /**
     * Holds the deduplicated sizes currently shown in the popup. onItemClick uses the clicked
     * position to index into this list, so it must match the adapter built in changeResolution.
     */
    private ArrayList<AOADeviceCameraResolution> mResolutionList;
    private PopupWindow popupWindow;
    private Animation alphaAnimation;
    private View mTakeVideoTimeDot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ypc_otgcamera_homepage);
        LogWD.writeMsg(this, Log.VERBOSE, "onCreate：");
        alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.recode_dot);
        // Keeps the screen on while the live view is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AcceptLicenseInstance.getInstance().closeLicenseFinish();
        initView();
        initData();
        initListener();
        registerReceiver();

    }

    @Override
    protected void onResume() {
        super.onResume();
        setGuideView();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Marks the app as being in USB OTG camera mode for the other screens. onDestroy sets
        // IS_WIFI_CAMERA back to true.
        Constant.IS_USTORAGE_MODE = false;
        Constant.IS_WIFI_CAMERA = false;
        Constant.IS_NOT_JL_WIFI = true;
        isVisible = true;
        //上电注册设备
        UsbOtgCamera OtgCamera = (UsbOtgCamera) CameraManager.getInstance().getmUsbOtgCamera();
        // The helper is owned by the shared UsbOtgCamera. Registration happens on every start, and
        // unregistration happens only in onDestroy.
        UVCCameraHelper cameraHelper = OtgCamera.getmCameraHelper();
        if (cameraHelper != null) {
            LogWD.writeMsg(this, Log.VERBOSE, "registerUSB：");
            cameraHelper.registerUSB();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isVisible = false;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back does not leave the screen directly. It shows a non-cancelable exit dialog
                // and returns true so the system does not finish the activity.
                AppExitDialog exitDialog = new AppExitDialog(this, R.style.wdDialog);
                exitDialog.setCanceledOnTouchOutside(false);
                exitDialog.show();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from observer slots 3 and 2 of CameraManager, and unregisters the
        // receiver that registerReceiver added in onCreate.
        CameraManager.getInstance().removeEventObserverListenser(3, this);
        CameraManager.getInstance().removeEventObserverListenser(2, this);
        unregisterReceiver(mWifiChangeReceiver);
        FileUtils.releaseFile();
        Constant.IS_WIFI_CAMERA = true;
        // 断开设备
        UsbOtgCamera OtgCamera = (UsbOtgCamera) CameraManager.getInstance().getmUsbOtgCamera();
        // Stops USB monitoring and then releases the helper. A null helper skips both steps.
        UVCCameraHelper cameraHelper = OtgCamera.getmCameraHelper();
        if (cameraHelper != null) {
            cameraHelper.unregisterUSB();
        }
        if (cameraHelper != null) {
            cameraHelper.release();
        }
        // Stops the auto-hide countdown so that TouchTimerTask no longer runs after the views are
        // gone.
        if (touchTimer != null) {
            touchTimer.cancel();
            touchTimer = null;
        }
    }

    private void initView() {
        mCameraShowView = (TransformativeImageView) findViewById(R.id.homepage_camera_photoview);
        mDialScaleCircle = (DialScaleCircle) findViewById(R.id.camera_rotation_scale);
        mUpglideActionRelative = (UpglideActionRelative) findViewById(R.id.camera_rotation_upglide);
        mUVCCameraView = (CameraViewInterface) findViewById(R.id.homepage_camera_view);
        mButtonBar = findViewById(R.id.homepage_button_bar);
        mTakeVideo = (RelativeLayout) findViewById(R.id.homepage_video);
        mTakePhoto = (RelativeLayout) findViewById(R.id.homepage_photo);
        mCameraSave = (RelativeLayout) findViewById(R.id.homepage_save);
        mGotoSettingRl = findViewById(R.id.homepage_setting);
        mCameraCompare = findViewById(R.id.homepage_compare);
        mTakeVideoTimeRl = findViewById(R.id.camera_take_recode_rl);
        mTakeVideoTime = findViewById(R.id.camera_take_recode_time);
        mTakeVideoTimeDot = findViewById(R.id.camera_take_recode_dot);
        mCameraResolution = (ImageView) findViewById(R.id.camera_take_more_resolution);
        mCameraResolutionRl = findViewById(R.id.camera_take_resolution_rl);
        mCameraTopBar = (RelativeLayout) findViewById(R.id.camera_top_bar);
        //引导页
        mGuideView = (RelativeLayout) findViewById(R.id.guide_yipc_view);
        mSkipView = findViewById(R.id.guide_view_click);
        // Only the skip label is localised here. The other guide labels are filled in
        // setGuideView.
        mSkipView.setText(Strings.getString(R.string.Guide_View_Skip));
    }

    private void initData() {
        // Preferences hold the first-run flag and STORAGE_PERMISSION_TAG.
        spUtils = new SpUtils(this);
        //拍照录像
        if (TAKE_ACTION_IS_PHOTO) {
            setPhotoMode();
        } else {
            setVideoMode();
        }

        UVCCamera.mLogPath = AppPathInfo.getLogPath();
        ((UsbOtgCamera) CameraManager.getInstance().getmUsbOtgCamera()).setActivity(this);
        CameraManager.getInstance().setVideoView(mUVCCameraView);
        UsbOtgCamera OtgCamera = (UsbOtgCamera) CameraManager.getInstance().getmUsbOtgCamera();
        mCameraHelper = OtgCamera.getmCameraHelper();
        //点击显示后自动消失计时
        touchTimer = new Timer();
        // Ticks once per second after a one-second delay. Each tick lowers mTouchTimeNum until it
        // reaches 0.
        touchTimer.schedule(new TouchTimerTask(), 1000, 1000);
    }

    private void setListener() {
        // The listener is stored in a static field of AbstractUVCCameraHandler, so the most
        // recently created activity receives the hardware-button commands.
        AbstractUVCCameraHandler.licenseDelegateListener = licenseDelegateListener;
    }

    private void initListener() {
        setListener();
        //设置图像回调监听
        CameraManager.getInstance().setOnAcceptBitmapListener(this);
        mGotoSettingRl.setOnClickListener(this);
        mCameraResolution.setOnClickListener(this);
        mCameraResolutionRl.setOnClickListener(this);
        mCameraCompare.setOnClickListener(this);
        mTakeVideo.setOnClickListener(this);
        mTakePhoto.setOnClickListener(this);
        mCameraSave.setOnClickListener(this);
        mSkipView.setOnClickListener(this);
        mDialScaleCircle.setChangeListener(this);
        mUpglideActionRelative.setOnButtonClickListener(this);
        mCameraShowView.setOnClickListener(this);
    }

    @Override
    public USBMonitor getUSBMonitor() {
        // Lets CameraDialog reach the USB monitor held by the shared helper.
        return mCameraHelper.getUSBMonitor();
    }

    @Override
    public void onSurfaceCreated(CameraViewInterface view, Surface surface) {
        // Starts the preview only when the camera is already open and no preview is running, so a
        // surface recreated after rotation resumes the stream exactly once.
        if (!isPreview && mCameraHelper.isCameraOpened()) {
            mCameraHelper.startPreview(mUVCCameraView);
            isPreview = true;
        }
    }

    @Override
    public void onSurfaceChanged(CameraViewInterface view, Surface surface, int width, int height) {

    }

    @Override
    public void onSurfaceDestroy(CameraViewInterface view, Surface surface) {
        if (isPreview && mCameraHelper.isCameraOpened()) {
            mCameraHelper.stopPreview();
            isPreview = false;
        }
    }

    @Override
    public void onDialogResult(boolean canceled) {
    }


    @Override
    public void onAttachDev(UsbDevice device) {
        //只上报一次
        LogWD.writeMsg(this, Log.VERBOSE, "onAttachDev：");
        // Ignores attach reports when there is no helper or when the helper sees no USB devices,
        // and then requests permission for device index 0 only.
        if (mCameraHelper == null || mCameraHelper.getUsbDeviceCount() == 0) {
            return;
        }
        if (!isRequest) {
            isRequest = true;
            if (mCameraHelper != null) {
                mCameraHelper.requestPermission(0);
            }
        }
    }

    @Override
    public void onDettachDev(UsbDevice device) {
        // Closes the camera only if a permission request was made for this attachment.
        if (isRequest) {
            isRequest = false;
            mCameraHelper.closeCamera();
        }
        //设备断开退回初始页发送广播
        LogWD.writeMsg(this, Log.INFO, "掉线");
        // Reports device status 0 to the main frame, clears the online and high-speed flags, and
        // switches to the init activity. UVCCamera.mIsReset is set so the next connection starts
        // from a reset state.
        MainFrameHandleInstance.getInstance().sendDeviceStatusChangeBoradcastNotify(0, this);
        Constant.IS_INITPAGE_SHOW = true;
        Constant.IS_OTGCAMERA_HIGH = false;
        Constant.DEVICE_IS_ONLINE = false;
        MainFrameHandleInstance.getInstance().showInitActivity(this);
        UVCCamera.mIsReset = true;
    }

    @Override
    public void onConnectDev(UsbDevice device, boolean isConnected) {
        LogWD.writeMsg(this, Log.VERBOSE, "connecting：");
        if (!isConnected) {
            isPreview = false;
        } else {
            isPreview = true;
            // After a successful connect, a background thread waits 2.5 seconds and then queries
            // the helper. Looper.prepare gives that thread its own message loop, and Looper.loop
            // keeps the thread running there.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SystemClock.sleep(2500);
                    Looper.prepare();
                    if (mCameraHelper != null) {
                        mCameraHelper.isCameraOpened();
                    }
                    Looper.loop();
                }
            }).start();
        }
    }

    @Override
    public void onDisConnectDev(UsbDevice device) {
        // A disconnect caused by a resolution change is consumed once, and the flag is cleared so
        // the next real disconnect is handled. Otherwise, a visible screen goes to the init page
        // and a hidden one simply finishes.
        if (isSetResolution) {
            isSetResolution = false;
        } else {
            LogWD.writeMsg(this, Log.INFO, "掉线");
            //退回初始页
            if (isVisible) {
                Constant.IS_INITPAGE_SHOW = true;
                MainFrameHandleInstance.getInstance().showInitActivity(this);
            } else {
                //页面不可见时直接finish
                finish();
            }
        }
    }

    private void setGuideView() {
        // APP_IS_FIRST_RUN defaults to true, so the guide overlay appears on every resume until
        // the skip label stores false. While it is shown, the swipe control is disabled and most
        // buttons return early.
        if (spUtils.getBoolean(Constant.APP_IS_FIRST_RUN, true)) {
            isGuideViewShow = true;
            mUpglideActionRelative.setmIsEnable(false);
            mGuideView.setVisibility(View.VISIBLE);
            TextView resolutionTip = mGuideView.findViewById(R.id.guide_view_resolution_setting);
            TextView rotationTip = mGuideView.findViewById(R.id.guide_view_rotation);
            TextView takeRecoderTip = mGuideView.findViewById(R.id.guide_view_video);
            TextView takePhotoTip = mGuideView.findViewById(R.id.guide_view_photo);
            TextView saveTip = mGuideView.findViewById(R.id.guide_view_save);
            TextView settingTip = mGuideView.findViewById(R.id.guide_view_setting);
            TextView compareTip = mGuideView.findViewById(R.id.guide_view_compare);
            TextView contentTip = mGuideView.findViewById(R.id.guide_view_content);
            resolutionTip.setText(Strings.getString(R.string.Guide_View_Resolution, this));
            rotationTip.setText(Strings.getString(R.string.Guide_View_Rotation, this));
            takeRecoderTip.setText(Strings.getString(R.string.Camera_Label_Take_RecodeVideo, this));
            takePhotoTip.setText(Strings.getString(R.string.Camera_Label_Take_Photo, this));
            saveTip.setText(Strings.getString(R.string.Guide_View_Save, this));
            settingTip.setText(Strings.getString(R.string.Settings_Label, this));
            contentTip.setText(Strings.getString(R.string.Guide_View_Content, this));
            compareTip.setText(Strings.getString(R.string.Guide_View_Compare, this));
        }
    }


    @Override
    // 旋转监听
    public void onProgressChange(int progress, int changeProgress) {
        // changeProgress is added to the current matrix, so rotations accumulate. The pivot is the
        // centre of the displayed image rectangle; for example, two calls of 15 turn the image 30
        // degrees about that centre.
        Matrix matrix = mCameraShowView.getmMatrix();
        RectF rectF = mCameraShowView.getmImageRect();
        matrix.postRotate(changeProgress, rectF.centerX(), rectF.centerY());
        mCameraShowView.setImageMatrix(matrix);
    }

    @Override
    public void scrollChange() {
        // Swiping the control reveals the rotation dial.
        mDialScaleCircle.setVisibility(View.VISIBLE);
    }

    @Override
    public void onButtonClick() {
        // Hides the dial, tells it to redraw with its pointer recovered, and restores the image's
        // initial position and size. This undoes both the rotation and any zoom.
        mDialScaleCircle.setVisibility(View.GONE);
        //重置指针位置，重绘
        mDialScaleCircle.setmIsRecover(true);
        mDialScaleCircle.invalidate();
        mCameraShowView.initImgPositionAndSize();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.camera_take_more_resolution:
            case R.id.camera_take_resolution_rl:
                // While the first-run guide is shown, taps on the resolution, photo, video, save
                // and settings controls do nothing.
                if (isGuideViewShow) {
                    return;
                }
                changeResolution();
                break;
            case R.id.guide_view_click:
                isGuideViewShow = false;
                mUpglideActionRelative.setmIsEnable(true);
                mGuideView.setVisibility(View.GONE);
                // Persists the skip so setGuideView stops showing the overlay on later resumes.
                spUtils.putBoolean(Constant.APP_IS_FIRST_RUN, false);
                break;

            case R.id.homepage_camera_photoview:
                // Tapping the image toggles the top bar, the resolution control and the button
                // bar, except while a video is recording. Showing them also restarts the
                // six-second auto-hide countdown.
                if (Constant.IS_RECODER_VIDEO) {
                    return;
                }
                if (mButtonBar.getVisibility() == View.VISIBLE) {
                    mButtonBar.setVisibility(View.GONE);
                    mCameraResolutionRl.setVisibility(View.GONE);
                    mCameraTopBar.setVisibility(View.GONE);
                } else {
                    mTouchTimeNum = 6;
                    mButtonBar.setVisibility(View.VISIBLE);
                    mCameraResolutionRl.setVisibility(View.VISIBLE);
                    mCameraTopBar.setVisibility(View.VISIBLE);
                }
                if (Constant.IS_RECODER_VIDEO) {
                    mCameraTopBar.setVisibility(View.VISIBLE);
                    mCameraResolutionRl.setVisibility(View.GONE);
                    mTakeVideoTimeRl.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.homepage_compare:
                // Loads the saved-file list on a background thread. It then posts 120 to open the
                // compare preview when at least one photo exists, or 121 to show a no-data toast.
                new Thread() {
                    @Override
                    public void run() {
                        InitCameraDataInstance.getInstance().initCamerData(mHandler);
                        if ((InitCameraDataInstance.getInstance().getFilePhototArray()).size() > 0) {
                            mHandler.sendEmptyMessage(120);
                        } else {
                            mHandler.sendEmptyMessage(121);
                        }
                    }
                }.start();
                break;
            case R.id.homepage_photo:
                if (isGuideViewShow) {
                    return;
                }
                if (mCameraHelper != null) {
                    mCameraHelper.isCameraOpened();
                }
                // Without storage permission, no capture starts and the permission flow runs
                // instead.
                if (PermissionInstans.getInstance().isHavaStoragePermission(this)) {
                    setPhotoMode();
                    takePhoto();
                } else {
                    checkPermissionForType();
                }
                break;
            case R.id.homepage_save:
                if (isGuideViewShow) {
                    return;
                }
                // Marks the device online before opening the file screen.
                Constant.DEVICE_IS_ONLINE = true;
                if (PermissionInstans.getInstance().isHavaStoragePermission(this)) {
                    MainFrameHandleInstance.getInstance().showFileShowActivity(this);
                } else {
                    checkPermissionForType();
                }
                break;
            case R.id.homepage_setting:
                if (isGuideViewShow) {
                    return;
                }
                MainFrameHandleInstance.getInstance().showSettingActivity(this);
                break;
            case R.id.homepage_video:
                if (isGuideViewShow) {
                    return;
                }
                if (mCameraHelper != null) {
                    mCameraHelper.isCameraOpened();
                }
                // The same button both starts and stops recording. takeVideo decides which one by
                // checking timer.
                if (PermissionInstans.getInstance().isHavaStoragePermission(this)) {
                    setVideoMode();
                    takeVideo();
                } else {
                    checkPermissionForType();
                }
                break;
            default:
                break;
        }
    }

    private void takePhoto() {
        LogWD.writeMsg(this, 0x10, "take photo");
        // Saves the last displayed frame held in mBitmap. The result arrives later in
        // onTakePhotoOrRecoderListener with type 1.
        CameraManager.getInstance().takePhoto(mBitmap, this, null);
    }

    private void takeVideo() {
        // Clears the auto-stop mark so a user-requested stop goes through the normal finish path,
        // not the restart in message 1002.
        isAutoStop = false;
        if (timer == null) {
            // A null timer means no recording is running. The UI switches to the recording layout
            // and starts the timer before recording begins.
            reflshUI2Recoder();
            CameraManager.getInstance().startVideoRecoder();
        } else {
            CameraManager.getInstance().stopVideoRecoder(this);
        }
    }

    private void reflshUI2Recoder() {
        //隐藏
        mGotoSettingRl.setVisibility(View.GONE);
        mCameraResolutionRl.setVisibility(View.GONE);
        mCameraResolution.setVisibility(View.GONE);
        mCameraCompare.setVisibility(View.GONE);
        mCameraSave.setVisibility(View.GONE);
        mTakePhoto.setVisibility(View.GONE);
        // In landscape the top bar is hidden during recording, while in portrait it stays visible.
        if (isLand) {
            mCameraTopBar.setVisibility(View.GONE);
        } else {
            mCameraTopBar.setVisibility(View.VISIBLE);
        }
        //显示
        mTakeVideoTimeRl.setVisibility(View.VISIBLE);
        mTakeVideoTimeDot.setVisibility(View.VISIBLE);
        mTakeVideoTime.setVisibility(View.VISIBLE);
        timer = new Timer();
        // Polls the recorder duration right away and then every second. Each poll updates the
        // on-screen time through TAKE_VIDEO_REFLASH_TIME.
        timer.schedule(new ReflashTimerTask(), 0, 1000);
        mTakeVideoTimeDot.startAnimation(alphaAnimation);
    }

    private void reflashUI2RecoderEnd() {
        //显示
        mGotoSettingRl.setVisibility(View.VISIBLE);
        mCameraCompare.setVisibility(View.VISIBLE);
        mCameraResolutionRl.setVisibility(View.VISIBLE);
        mCameraResolution.setVisibility(View.VISIBLE);
        mCameraSave.setVisibility(View.VISIBLE);
        mTakePhoto.setVisibility(View.VISIBLE);
        if (isLand) {
            mCameraTopBar.setVisibility(View.VISIBLE);
        }
        //隐藏
        mTakeVideoTimeDot.setVisibility(View.INVISIBLE);
        mTakeVideoTime.setVisibility(View.INVISIBLE);
        // Expects timer to be set, as it is during recording. Clearing it to null is what lets the
        // next video press start a new recording.
        timer.cancel();
        timer = null;
        //重置录像时间显示
        Message msg = Message.obtain();
        msg.obj = 0;
        msg.what = TAKE_VIDEO_REFLASH_TIME;
        mHandler.sendMessage(msg);
        mTakeVideoTimeDot.clearAnimation();
        Constant.IS_RECODER_VIDEO = false;
    }

    private void setVideoMode() {
        TAKE_ACTION_IS_PHOTO = false;
        mTakeVideoTimeRl.setVisibility(View.VISIBLE);
    }

    private void setPhotoMode() {
        TAKE_ACTION_IS_PHOTO = true;
        mTakeVideoTimeRl.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // The flag is set both here and on the shared UsbOtgCamera before the resolution update,
        // so the disconnect that the update triggers is treated as expected.
        isSetResolution = true;
        ((UsbOtgCamera) CameraManager.getInstance().getmUsbOtgCamera()).setSetResolution(true);
        AOADeviceCameraResolution AOADeviceCameraResolution = mResolutionList.get(position);
        // The list position is also stored in UVCCamera.mIndex, so the index refers to the
        // deduplicated list, not to the camera's raw size list.
        UVCCamera.mIndex = position;
        mCameraHelper.updateResolution(AOADeviceCameraResolution.wWidth, AOADeviceCameraResolution.wHeight);
        popupWindow.dismiss();
        // A new resolution resets the hardware-zoom step count and recovers the dial pointer.
        mZoomIndex = 0;
        //重置指针位置，重绘
        mDialScaleCircle.setmIsRecover(true);
        mDialScaleCircle.invalidate();
    }


    private void changeResolution() {
        View contentView = View.inflate(this, R.layout.popupwindow_resolution, null);
        ListView resolutionLv = (ListView) contentView.findViewById(R.id.pop_resolution_lv);
        mResolutionList = getResolutionList();
        // With no supported sizes, no popup is shown. The current preview size is passed in so the
        // adapter can mark the active entry.
        if (mResolutionList.size() > 0) {
            AOADeviceCameraConfig config = new AOADeviceCameraConfig();
            config.SetWidth(mCameraHelper.getPreviewWidth());
            config.SetHeight(mCameraHelper.getPreviewHeight());
            ResolutionChooseAdapter resolutionAdapter = new ResolutionChooseAdapter(this, config, mResolutionList);
            resolutionLv.setAdapter(resolutionAdapter);
            resolutionLv.setOnItemClickListener(this);
            popupWindow = new PopupWindow(contentView, AppSrceenInfo.getInstance().dip2px(this, 120.0f), ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            // The x offset is half the icon width minus 50 dp. Because the popup is 120 dp wide,
            // it sits roughly centred under the icon; for example, a 40 dp icon gives 20 minus 50,
            // which is minus 30 dp.
            popupWindow.showAsDropDown(mCameraResolution, -AppSrceenInfo.getInstance().dip2px(this, 50.0f)
                    + mCameraResolution.getMeasuredWidth() / 2, 0);
        }

    }

    //去重后返回所有支持的预览分辨率
    private ArrayList<AOADeviceCameraResolution> getResolutionList() {
        List<Size> supportedSizes = mCameraHelper.getSupportedPreviewSizes();
        ArrayList<AOADeviceCameraResolution> previewSizeList = new ArrayList<AOADeviceCameraResolution>();
        LogWD.writeMsg(this, 0x10, "获取分辨率列表");
        AOADeviceCameraResolution supportedSize;
        if (supportedSizes != null && supportedSizes.size() != 0) {
            for (Size size : supportedSizes) {
                if (size != null) {
                    // repeat stays true only when no earlier entry has the same width and height,
                    // and only then is the size added. For example, 640x480, 1280x720, 640x480
                    // produces two entries, kept in their first-seen order.
                    boolean repeat = true;
                    for (AOADeviceCameraResolution cameraSize : previewSizeList) {
                        if (cameraSize.wWidth == size.width && cameraSize.wHeight == size.height) {
                            repeat = false;
                            break;
                        }
                    }
                    if (repeat) {
                        supportedSize = new AOADeviceCameraResolution();
                        supportedSize.SetWidth(size.width);
                        supportedSize.SetHeight(size.height);
                        previewSizeList.add(supportedSize);
                    }
                }
            }
        }
        return previewSizeList;
    }

    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case TAKE_PHOTO_BACK:
                    // msg.obj carries the boolean success flag set in onTakePhotoOrRecoderListener
                    // for type 1.
                    boolean flag = (boolean) msg.obj;
                    if (flag) {
                        UtilTools.showToast(HomepageYiPCOTGCameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success, HomepageYiPCOTGCameraActivity.this));
                    } else {
                        UtilTools.showToast(HomepageYiPCOTGCameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed, HomepageYiPCOTGCameraActivity.this));
                    }
                    break;
                case TAKE_VIDEO_FINISH_RECODER:
                    reflashUI2RecoderEnd();
                    Toast.makeText(HomepageYiPCOTGCameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success, HomepageYiPCOTGCameraActivity.this), Toast.LENGTH_SHORT).show();
                    break;

                case TAKE_VIDEO_REFLASH_TIME:
                    int time = (int) msg.obj;
                    // The duration is treated as seconds and turned into milliseconds for
                    // formatting.
                    String timerStr = VideoUtils.timeToStr(time * 1000);
                    mTakeVideoTime.setText(timerStr);
                    // At 600 seconds the timer is stopped and isAutoStop is set before recording
                    // stops. The stop callback then posts 1002, which starts a new recording, so
                    // long sessions are split into 10-minute files.
                    if (time >= 600) {
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        isAutoStop = true;
                        CameraManager.getInstance().stopVideoRecoder(HomepageYiPCOTGCameraActivity.this);
                    }
                    break;

                case REFLASH_IMAGE_SHOW:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    // Keeps this frame as the one takePhoto will save.
                    mBitmap = bitmap;
                    LogWD.writeMsg(this, 0x02, "显示 bitmap：" + bitmap);
                    mCameraShowView.setImageBitmap(bitmap);
                    break;
                case KEY_TAKE_PHOTO:
                    // A photo press during recording stops the recording instead of taking a
                    // photo.
                    if (timer == null) {
                        setPhotoMode();
                        takePhoto();
                    } else {
                        takeVideo();
                    }
                    break;
                case KEY_TAKE_VIDEO:
                    setVideoMode();
                    takeVideo();
                    break;
                case KEY_ZOOM:
                    // Presses 1 to 5 each zoom in one step, raising mZoomIndex to 5. The sixth
                    // press sees 5, resets it to 0, and restores the original size.
                    if (mZoomIndex >= 5) {
                        mZoomIndex = 0;
                        mCameraShowView.initImgPositionAndSize();
                    } else {
                        mZoomIndex++;
                        mCameraShowView.changeSmallOrBig(false);
                    }
                    break;
                case 200:
                    // mHandler is handed to the GeneralDialog built in
                    // showGoSettingPermissionDialog, and message 200 opens the app's system
                    // settings page.
                    goSettingPermission();
                    break;
                case 120:
                    Bundle bundle = new Bundle();
                    bundle.putInt(Constant.FILENODE_OPEN_POSITION, 0);
                    bundle.putBoolean(Constant.PHOTO_VIEW_COMPARE, true);
                    MainFrameHandleInstance.getInstance().showPhotoPreviewActivity(
                            HomepageYiPCOTGCameraActivity.this, bundle);
                    break;
                case 121:
                    UtilTools.showToast(HomepageYiPCOTGCameraActivity.this,
                            Strings.getString(R.string.File_Manager_No_Data_Saved, HomepageYiPCOTGCameraActivity.this));
                    break;
                case 1002:
                    // Restarts recording after an auto-stop. The label is reset, and a new
                    // one-second timer starts after a one-second delay, so its first tick does not
                    // count the gap.
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    mTakeVideoTime.setText("00:00:00");
                    timer = new Timer();
                    timer.schedule(new ReflashTimerTask(), 1000, 1000);
                    CameraManager.getInstance().startVideoRecoder();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onAcceptBitmap(Bitmap bitmap) {
        // Frames may arrive off the UI thread, so they are passed to mHandler rather than set on
        // the view here.
        Message msg = Message.obtain();
        msg.what = REFLASH_IMAGE_SHOW;
        msg.obj = bitmap;
        mHandler.sendMessage(msg);
    }


    /**
     * A countdown shared with onClick through mTouchTimeNum. When the count first reaches 0, the
     * bars are hidden on the UI thread, and the task then does nothing until a tap sets the count
     * back to 6.
     */
    private class TouchTimerTask extends TimerTask {
        @Override
        public void run() {
            // 点击显示计数自动消失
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
                            //视频录制期间显示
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

    /**
     * Runs on the Timer thread, so it only reads the duration and posts it to mHandler.
     */
    private class ReflashTimerTask extends TimerTask {
        @Override
        public void run() {
            int time = I4seasonRecoderInstanse.getInstance().getDuration();
            Message msg = Message.obtain();
            msg.obj = time;
            msg.what = TAKE_VIDEO_REFLASH_TIME;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Decodes at full size (inSampleSize 1) and then applies Constant.CAMERA_ROTATE when it is not
     * zero. Any exception produces null.
     */
    public Bitmap byteToBitmap(byte[] imgByte) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            InputStream input = new ByteArrayInputStream(imgByte);
            Bitmap bitmap = (Bitmap) new SoftReference(BitmapFactory.decodeStream(input, null, options)).get();
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (Constant.CAMERA_ROTATE == 0.0f) {
                return bitmap;
            } else {
                return rotateBitmap(bitmap, Constant.CAMERA_ROTATE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    private Bitmap rotateBitmap(Bitmap origin, float alpha) {
        if (origin == null) {
            return null;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(alpha);
        // createBitmap may return the source itself when the matrix changes nothing. The source is
        // recycled only when a separate bitmap was made, so the returned bitmap is never recycled
        // here.
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        if (newBM.equals(origin)) {
            return newBM;
        }
        origin.recycle();
        return newBM;
    }

    //录像或拍照回调
    @Override
    public void onTakePhotoOrRecoderListener(boolean isSuccess, String filePath, int type) {
        // Results that arrive after the screen is finishing or destroyed are dropped.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        // Type 2 is a video result. If the stop came from the 600-second limit, message 1002
        // starts the next segment instead of ending recording.
        if (type == 2 && isAutoStop) {
            isAutoStop = false;
            mHandler.sendEmptyMessage(1002);
            return;
        }
        if (type == 2) {
            Message msg = Message.obtain();
            msg.arg1 = isSuccess ? 0 : -1;
            msg.what = TAKE_VIDEO_FINISH_RECODER;
            mHandler.sendMessage(msg);

        } else if (type == 1) {
            Message msg = Message.obtain();
            msg.what = TAKE_PHOTO_BACK;
            msg.obj = isSuccess;
            mHandler.sendMessage(msg);
        }
    }

    public void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("DeviceStatusChangeNotifyReflash");
        registerReceiver(mWifiChangeReceiver, filter);
    }

    //监听设备状态变化广播
    private final BroadcastReceiver mWifiChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogWD.writeMsg(this, Log.VERBOSE, "WifiChangeReceiver onReceive() action = " + action);
            switch (action) {
                // Another part of the app broadcasts a device status change. The flags are reset
                // and the init page is shown, just as on a detach.
                case "DeviceStatusChangeNotifyReflash":
                    Constant.IS_INITPAGE_SHOW = true;
                    Constant.IS_OTGCAMERA_HIGH = false;
                    Constant.DEVICE_IS_ONLINE = false;
                    MainFrameHandleInstance.getInstance().showInitActivity(HomepageYiPCOTGCameraActivity.this);
                    break;
                default:
                    break;
            }
        }
    };

    private UVCCamera.LicenseDelegateListener licenseDelegateListener = new UVCCamera.LicenseDelegateListener() {
        @Override
        public void acceptLicenseFinish(byte[] bytes) {
            LogWD.writeMsg(this, Log.VERBOSE, "松翰license");
        }

        @Override
        public void deviceTakePhotoClick(int cmdType) {
            LogWD.writeMsg(this, Log.VERBOSE, "按键拍照/录制/放大缩小: " + cmdType);
            // Command 1 is photo (or stop while recording), 2 is zoom, and 3 is video. Other
            // values are ignored, and every command is posted to mHandler so it runs on the UI
            // thread.
            if (cmdType == 1) {
                mHandler.sendEmptyMessage(KEY_TAKE_PHOTO);
            } else if (cmdType == 2) {
                mHandler.sendEmptyMessage(KEY_ZOOM);
            } else if (cmdType == 3) {
                mHandler.sendEmptyMessage(KEY_TAKE_VIDEO);
            }
        }
    };

    private void checkPermissionForType() {
        //防止用户拒绝权限，再次点击权限直接重新申请
        if (spUtils.getBoolean("STORAGE_PERMISSION_TAG", false)) {
            showGoSettingPermissionDialog();
        } else {
            showGuidePermission();
        }
    }

    private void showGoSettingPermissionDialog() {
        GeneralDialog dialog = new GeneralDialog(this, R.style.wdDialog, mHandler,
                R.string.App_Not_Storage_Title);
        dialog.show();
        dialog.setButtonText(R.string.Refuse_Permission_And_GoTo_Setting, R.string.App_Button_Cancel);
    }

    private void showGuidePermission() {
        Intent intent = new Intent();
        intent.setClass(this, GuidePermissionForStorageActivity.class);
        // The guide is started with request code 0. onActivityResult takes no action for that
        // request code.
        startActivityForResult(intent, 0);
    }

    /**
     * 跳转到权限设置页处理
     */
    private void goSettingPermission() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(intent, 114);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 114) { //从权限设置页返回
            PermissionInstans.getInstance().isHavaStoragePermission(this);
        } else if (resultCode == 0 && requestCode == 114) {
            if (PermissionInstans.getInstance().isHavaStoragePermission(this)) {
                SpUtils spUtils = new SpUtils(this);
                spUtils.putBoolean("STORAGE_PERMISSION_TAG", false);
            } else {
                showGoSettingPermissionDialog();
            }
        }
    }
}
