/*
 * Runs the live camera screen for a device reached through a native command module: it shows
 * incoming frames and lets the user take photos, record video, pick a resolution, rotate or zoom
 * the image, set brightness, and open settings, album or comparison views. Camera and
 * device-button callbacks are turned into Messages on mHandler, and most UI state changes happen
 * there. Two Timers drive behaviour: timer ticks the recording clock each second, and touchTimer
 * counts mTouchTimeNum down to auto-hide the controls. Static flags in Constant and FunctionSwitch
 * are set in onCreate and cleared in offline and onDestroy. onCreate must run initView before
 * initData, initListener and setGuideView, because those read the views it looks up.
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
import android.widget.ProgressBar;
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
import com.ixvovo.application.homepage.view.DialScaleCircle;
import com.ixvovo.application.homepage.view.ProgressBarView;
import com.ixvovo.application.homepage.view.ScaleShowView;
import com.ixvovo.application.homepage.view.TransformativeImageView;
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
import com.ypcc.otgcamera.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkVideoView;

/**
 * The one instance serves as click, item, rotation, brightness and camera-event listener.
 * initListener registers it with the views and with CameraManager, and onDestroy removes it from
 * CameraManager.
 */
public class HomepageWiFi3CameraActivity extends BaseHomepage implements View.OnClickListener, AdapterView.OnItemClickListener, DialScaleCircle.OnProgressChangeListener, UpglideActionRelative.OnButtonClickListener, ProgressBarView.onProgressChangeLisener, CameraEventObserver.OnTakePhotoOrRecoderListener, CameraEventObserver.OnAcceptBitmapListener, CameraEventObserver.OnKeyPhotoOrRecoderListener, CameraEventObserver.OnKeyZoomListener {


    /**
     * Resolution used for taking photos and passed to the compare preview. It stays null until
     * getResolutionList2Cheap picks 640x480 as a default or onItemClick sets the user's choice.
     */
    private AOADeviceCameraResolution mAoaDeviceCameraResolution;
    /**
     * Latest frame stored by message 100. takePhoto passes it to CameraManager, so a photo is
     * taken from the last displayed frame.
     */
    private Bitmap mBitmap;

    private RelativeLayout mGotoSettingRl; //设置
    private RelativeLayout mCameraCompare; //对比
    private RelativeLayout mTakeVideo;//拍摄视频
    private RelativeLayout mTakePhoto;//拍摄照片
    private RelativeLayout mCameraLight;//亮度
    private RelativeLayout mCameraSave;//相册

    private RelativeLayout mCameraResolutionRl;//用于获取分辨率
    private ImageView mCameraResolution;//用于获取分辨率
    private RelativeLayout mCameraTopBar;//顶部信息
    private LinearLayout mButtonBar;

    private LinearLayout mTakeVideoTimeRl; //拍摄时间显示
    private TextView mTakeVideoTime; //拍摄时间显示
    private View mTakeVideoTimeDot; //拍摄时间显示闪烁

    /**
     * Blink animation loaded in onCreate, started on the record dot when recording begins and
     * cleared when it ends.
     */
    private Animation alphaAnimation;

    private String mVideoPath;


    /**
     * Seconds left before the controls auto-hide. TouchTimerTask lowers it once per second, and
     * each interaction resets it to 6. After a reset the bars hide on the sixth tick, about six
     * seconds later.
     */
    private int mTouchTimeNum = 6;
    /**
     * Created by setGuideView, or when the guide is skipped, and cancelled in onDestroy.
     */
    private Timer touchTimer;

    private TransformativeImageView mCameraShowView;
    private ProgressBar mProgressBar;
    private IjkVideoView mVideoView;
    private DialScaleCircle mDialScaleCircle;
    private UpglideActionRelative mUpglideActionRelative;

    private ScaleShowView mScaleShowView;
    private ProgressBarView mProgressBarView;
    private RelativeLayout mGuideView;
    private TextView mSkipView;
    private RelativeLayout mFindNewLic;
    private TextView mFindNewLicTv;

    private SpUtils spUtils;
    /**
     * While the first-run guide is showing, most onClick branches return early and the upglide
     * control is disabled.
     */
    private boolean isGuideViewShow = false;

    /**
     * Tracks photo or video mode. setPhotoMode and setVideoMode change it together with the
     * visibility of the recording-time row.
     */
    private boolean TAKE_ACTION_IS_PHOTO = true;

    /**
     * Message codes handled by mHandler. The handler also uses the bare codes 100 (frame), 120/121
     * (compare result), 200 (open settings), 301/302 (zoom) and 1002 (restart after auto-stop).
     */
    public final static int TAKE_PHOTO_BACK = 0; //照片拍摄返回
    public final static int TAKE_VIDEO_START_RECODER = 1; //开始录像
    public final static int TAKE_VIDEO_REFLASH_TIME = 2; //刷新录像时间
    public final static int TAKE_VIDEO_FINISH_RECODER = 3; //完成录像
    public final static int DEVICE_TAKE_PHOTO_CLICK = 5; //设备拍摄照片
    public final static int SET_RESOLUTION_BACK = 6; //设置分辨率
    public final static int DEVICE_TAKE_VIDEO_CLICK = 7; //设备录像按钮

    private boolean isSetResolution = false;

    private static final int VIDEO_VIEW_ASPECT = 0;
    private static final int VIDEO_VIEW_RENDER = 2;
    private static final int RECONNECT_INTERVAL = 500;

    /**
     * Recording clock. takeVideo and the DEVICE_TAKE_PHOTO_CLICK case treat a non-null value as a
     * recording in progress, so every stop path must cancel it and set it to null.
     */
    private Timer timer;

    private LoadingDialog loadingDialog;
    private byte[] cifVideoData;
    private boolean isLand; //是否横屏
    private boolean isPreview; //是否已经预览
    private boolean isRequest;

    private LicFindDownloadDialog licFindDownloadDialog;
    private PopupWindow popupWindow;
    /**
     * Backing list of the resolution popup. onItemClick indexes it by the clicked position, so it
     * must be the same list that was handed to the adapter.
     */
    private ArrayList<AOADeviceCameraResolution> mResolutionList;


    /**
     * 设备按键拍照
     */
    @Override
    public void onKeyTakePhoto() {
        // Device buttons can fire off the main thread, so the work is posted to mHandler instead
        // of being done here.
        mHandler.sendEmptyMessage(DEVICE_TAKE_PHOTO_CLICK);
    }

    /**
     * Begin and end both send the same code. takeVideo then starts or stops, depending on whether
     * timer is set.
     */
    @Override
    public void onKeyRecoderBegin() {
        mHandler.sendEmptyMessage(DEVICE_TAKE_VIDEO_CLICK);
    }

    @Override
    public void onKeyRecoderEnd() {
        mHandler.sendEmptyMessage(DEVICE_TAKE_VIDEO_CLICK);
    }


    /**
     * 给传来图片的回调通知
     */
    @Override
    public void onAcceptBitmap(Bitmap bitmap) {
        // Code 100 carries the frame to mHandler, which stores it in mBitmap, hides the loading
        // spinner and shows the image.
        Message message = Message.obtain();
        message.what = 100;
        message.obj = bitmap;
        mHandler.sendMessage(message);
    }


    /**
     * 设置是否第一次进来了
     */
    private void setGuideView() {
        //在线刻录的时候不显示引导页
        if (FunctionSwitch.Lic_Need_Online_Burning) {
            // While online burning is required, neither the guide nor the auto-hide timer starts.
            // The ONLINE_BURNING_SUSS broadcast calls this method again later.
            return;
        }
        // The first-run flag defaults to true, so the guide shows until the skip button stores
        // false.
        if (spUtils.getBoolean(Constant.APP_IS_FIRST_RUN, true)) {
            isGuideViewShow = true;
            mUpglideActionRelative.setmIsEnable(false);
            mGuideView.setVisibility(View.VISIBLE);

            TextView mResolutionTV = mGuideView.findViewById(R.id.guide_view_resolution_setting);
            TextView mRotationTV = mGuideView.findViewById(R.id.guide_view_rotation);
            TextView mVideoTV = mGuideView.findViewById(R.id.guide_view_video);
            TextView mPhotoTV = mGuideView.findViewById(R.id.guide_view_photo);
            TextView mAlbumTV = mGuideView.findViewById(R.id.guide_view_save);
            TextView mSettingTV = mGuideView.findViewById(R.id.guide_view_setting);
            TextView mCompareTV = mGuideView.findViewById(R.id.guide_view_compare);
            TextView mContentTv = mGuideView.findViewById(R.id.guide_view_content);

            mResolutionTV.setText(Strings.getString(R.string.Guide_View_Resolution, this));
            mRotationTV.setText(Strings.getString(R.string.Guide_View_Rotation, this));
            mVideoTV.setText(Strings.getString(R.string.Camera_Label_Take_RecodeVideo, this));
            mPhotoTV.setText(Strings.getString(R.string.Camera_Label_Take_Photo, this));
            mAlbumTV.setText(Strings.getString(R.string.Guide_View_Save, this));
            mSettingTV.setText(Strings.getString(R.string.Settings_Label, this));
            mContentTv.setText(Strings.getString(R.string.Guide_View_Content, this));
            mCompareTV.setText(Strings.getString(R.string.Guide_View_Compare, this));
        } else {
            // The first tick comes after a 1 s delay, then one every second.
            touchTimer = new Timer();
            touchTimer.schedule(new TouchTimerTask(), 1000, 1000);
        }
    }


    /**
     * view 的点击事件的设置
     */
    private void initListener() {
        // Frames, device key presses and device zoom keys all come from CameraManager to this
        // activity.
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
        mVideoView.setOnClickListener(this);
        mProgressBarView.setOnProgressChangeLisener(this);
        mFindNewLicTv.setOnClickListener(this);
        CameraManager.getInstance().setOnOnKeyPhotoOrRecoderListener(this);
        CameraManager.getInstance().setOnKeySmallOrBigListener(this);
    }


    /**
     * view的点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Dispatches on view id. The guide-skip, compare, preview-tap and license branches ignore
        // isGuideViewShow. The other branches do nothing while the guide is visible.
        switch (v.getId()) {
            case R.id.homepage_setting:
                if (isGuideViewShow) {
                    return;
                }
                MainFrameHandleInstance.getInstance().showSettingActivity(this);
                break;
            case R.id.camera_take_resolution_rl:
            case R.id.camera_take_more_resolution:
                if (isGuideViewShow) {
                    return;
                }
                changeResolution();
                break;
            case R.id.homepage_video:
                if (isGuideViewShow) {
                    return;
                }
                // Video and photo both need storage permission. Without it, checkPermissionForType
                // sends the user to the guide activity or to the settings dialog.
                if (PermissionInstans.getInstance().isHavaStoragePermission(this)) {
                    setVideoMode();
                    takeVideo();
                } else {
                    checkPermissionForType();
                }
                break;
            case R.id.homepage_photo:
                if (isGuideViewShow) {
                    return;
                }
                // Debounces the shutter: a tap within intervalTime ms of the last accepted photo
                // tap is dropped, and the time is recorded only after a tap passes.
                if (System.currentTimeMillis() - lastClickTime < intervalTime) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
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
                // The album check compares against the last photo tap but never updates
                // lastClickTime. Opening the album is therefore blocked only for
                // goAlbumIntervalTime after a photo.
                if (System.currentTimeMillis() - lastClickTime < goAlbumIntervalTime) {
                    return;
                }
                if (PermissionInstans.getInstance().isHavaStoragePermission(this)) {
                    MainFrameHandleInstance.getInstance().showFileShowActivity(this);
                } else {
                    checkPermissionForType();
                }
                break;
            case R.id.homepage_light:
                if (isGuideViewShow) {
                    return;
                }
                // Toggles the brightness slider. TouchTimerTask also hides it when the countdown
                // ends.
                if (mProgressBarView.getVisibility() == View.VISIBLE) {
                    mProgressBarView.setVisibility(View.GONE);
                } else {
                    mProgressBarView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.homepage_compare:
                // Scanning saved files happens on a worker thread. The outcome goes back to
                // mHandler as 120 (at least one photo, open compare preview) or 121 (none, show a
                // toast).
                new Thread() {
                    @Override
                    public void run() {
                        InitCameraDataInstance.getInstance().initCamerData(mHandler);
                        if (InitCameraDataInstance.getInstance().getFilePhototArray().size() > 0) {
                            mHandler.sendEmptyMessage(120);
                        } else {
                            mHandler.sendEmptyMessage(121);
                        }
                    }
                }.start();
                break;
            // Skipping the guide stores the first-run flag as false and starts the auto-hide
            // countdown that setGuideView skipped.
            case R.id.guide_view_click:
                isGuideViewShow = false;
                mUpglideActionRelative.setmIsEnable(true);
                mGuideView.setVisibility(View.GONE);
                spUtils.putBoolean(Constant.APP_IS_FIRST_RUN, false);
                touchTimer = new Timer();
                touchTimer.schedule(new TouchTimerTask(), 1000, 1000);
                break;
            case R.id.homepage_camera_photoview:
            case R.id.video_view:
                // A tap on the preview toggles the button bar, resolution button and top bar
                // together. It is ignored during online burning and while recording.
                if (FunctionSwitch.Lic_Need_Online_Burning) {
                    return;
                }
                if (Constant.IS_RECODER_VIDEO) {
                    return;
                }
                if (mButtonBar.getVisibility() == View.VISIBLE) {
                    mButtonBar.setVisibility(View.GONE);
                    mCameraResolutionRl.setVisibility(View.GONE);
                    mCameraTopBar.setVisibility(View.GONE);
                } else {
                    // Showing the bars restarts the six-second countdown, so they do not vanish at
                    // once.
                    mTouchTimeNum = 6;
                    mButtonBar.setVisibility(View.VISIBLE);
                    mCameraResolutionRl.setVisibility(View.VISIBLE);
                    mCameraTopBar.setVisibility(View.VISIBLE);
                }
                //录像的时候不用隐藏顶部特使视频的也显示出来
                if (Constant.IS_RECODER_VIDEO) {
                    mCameraTopBar.setVisibility(View.VISIBLE);
                    mCameraResolutionRl.setVisibility(View.GONE);
                    mTakeVideoTimeRl.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.lic_find_burn_tv:
                showDialog();
                break;
        }
    }


    /**
     * 处理旋转事件
     *
     * @param changeX 偏移量 正时顺时针 负是逆时针
     */
    @Override
    public void onProgressChange(int percent, int changeX) {
        Matrix matrix = mCameraShowView.getmMatrix();
        RectF rectF = mCameraShowView.getmImageRect();
        matrix.postRotate(changeX, rectF.centerX(), rectF.centerY());
        mCameraShowView.setImageMatrix(matrix);
    }

    /**
     * 旋转按钮的显示
     */
    @Override
    public void scrollChange() {
        // The dial appears when the upglide control is scrolled and is hidden again by
        // onButtonClick.
        mDialScaleCircle.setVisibility(View.VISIBLE);
    }

    /**
     * 旋转还原位置
     */
    @Override
    public void onButtonClick() {
        // Hides the dial, flags it to recover its position on the next draw, and restores the
        // image's original position and size, undoing any rotation.
        mDialScaleCircle.setVisibility(View.GONE);
        mDialScaleCircle.setmIsRecover(true);
        mDialScaleCircle.invalidate();
        mCameraShowView.initImgPositionAndSize();
    }


    /**
     * 拍照
     */
    private void takePhoto() {
        // The result comes back through onTakePhotoOrRecoderListener with type 1 and is shown by
        // the TAKE_PHOTO_BACK case.
        LogWD.writeMsg(this, 16, "take photo");
        CameraManager.getInstance().takePhoto(mBitmap, this, mAoaDeviceCameraResolution);
    }

    /**
     * 录像事件处理
     */
    private void takeVideo() {
        // Clearing isAutoStop first makes a manual stop end the recording, not restart it.
        // Starting updates the UI at once. Stopping shows the loading dialog, which
        // TAKE_VIDEO_FINISH_RECODER hides.
        isAutoStop = false;
        if (timer == null) {
            CameraManager.getInstance().startVideoRecoder();
            reflshUI2Recoder();
        } else {
            CameraManager.getInstance().stopVideoRecoder(this);
            showLoading(true);
        }
    }

    /**
     * 进入录像UI状态
     */
    private void reflshUI2Recoder() {
        // Hides every control except video, and the top bar too in landscape. It starts the clock
        // with no delay, so the time shows at once, then every second. It also sets the global
        // recording flag read by tap handling, TouchTimerTask and onPause.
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
        timer.schedule(new ReflashTimerTask(), 0, 1000);
        mTakeVideoTimeDot.startAnimation(alphaAnimation);
        Constant.IS_RECODER_VIDEO = true;
    }


    /**
     * 亮度调节
     */
    @Override
    public void onProgressChange(String progress) {
        // Runs for brightness changes. The device is written only while the slider panel is
        // visible. The native call runs on a worker thread, and progress must be a decimal integer
        // string, or parseInt throws there.
        LogWD.writeMsg(this, 16, "progress");
        mTouchTimeNum = 6;
        if (mProgressBarView.getVisibility() == View.VISIBLE) {
            LogWD.writeMsg(this, 16, "设置");
            new Thread() {
                @Override
                public void run() {
                    int lightSet = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiLightSet(Integer.parseInt(progress));
                    LogWD.writeMsg(this, 16, "cameraWifiLightSet lightSet: " + lightSet);
                }
            }.start();
        }
    }

    /**
     * 放大缩小
     */
    @Override
    public void onKeyZoom(boolean isZoomIn) {
        // Code 302 zooms in and 301 zooms out, and both are limited in mHandler.
        if (isZoomIn) {
            mHandler.sendEmptyMessage(302);
        } else {
            mHandler.sendEmptyMessage(301);
        }
    }

    /**
     * 录像结束
     */
    private void reflashUI2RecoderEnd() {
        // Undoes reflshUI2Recoder and cancels the clock. The posted duration of 0 shows as the
        // zero time string, so the next recording starts from a cleared display.
        mGotoSettingRl.setVisibility(View.VISIBLE);
        mCameraResolutionRl.setVisibility(View.VISIBLE);
        mCameraResolution.setVisibility(View.VISIBLE);
        mCameraCompare.setVisibility(View.VISIBLE);
        mCameraSave.setVisibility(View.VISIBLE);
        mTakePhoto.setVisibility(View.VISIBLE);
        if (isLand) {
            mCameraTopBar.setVisibility(View.VISIBLE);
        }
        mTakeVideoTimeDot.setVisibility(View.INVISIBLE);
        mTakeVideoTime.setVisibility(View.INVISIBLE);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        Message message = Message.obtain();
        message.obj = 0;
        message.what = TAKE_VIDEO_REFLASH_TIME;
        mHandler.sendMessage(message);
        mTakeVideoTimeDot.clearAnimation();
        Constant.IS_RECODER_VIDEO = false;
    }

    /**
     * 录像模式
     */
    private void setVideoMode() {
        // Only the flag and the recording-time row change; the recording itself is started by
        // takeVideo.
        TAKE_ACTION_IS_PHOTO = false;
        mTakeVideoTimeRl.setVisibility(View.VISIBLE);

    }

    /**
     * 拍照模式
     */
    private void setPhotoMode() {
        TAKE_ACTION_IS_PHOTO = true;
        mTakeVideoTimeRl.setVisibility(View.GONE);

    }

    /**
     * 选择分辨率
     */
    private void changeResolution() {
        // Builds the resolution popup from the fixed list. The current resolution goes to the
        // adapter as a config object, which it can use to mark the active entry.
        View popupView = View.inflate(this, R.layout.popupwindow_resolution, null);
        ListView resolutionLv = popupView.findViewById(R.id.pop_resolution_lv);
        mResolutionList = getResolutionList2Cheap();
        if (mResolutionList.size() > 0) {
            AOADeviceCameraConfig aoaDeviceCameraConfig = new AOADeviceCameraConfig();
            aoaDeviceCameraConfig.SetWidth(mAoaDeviceCameraResolution.wWidth);
            aoaDeviceCameraConfig.SetHeight(mAoaDeviceCameraResolution.wHeight);
            ResolutionChooseAdapter mAdapter = new ResolutionChooseAdapter(this, aoaDeviceCameraConfig, mResolutionList);
            mAdapter.setmIsChange(false);
            resolutionLv.setAdapter(mAdapter);
            resolutionLv.setOnItemClickListener(this);

            // The popup is 120dp wide. The x offset is the icon's half width minus 50dp in pixels:
            // for example, if 50dp converts to 150px and the icon is 96px wide, the offset is -150
            // + 48 = -102.
            popupWindow = new PopupWindow(popupView, AppSrceenInfo.getInstance().dip2px(this, 120), ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.showAsDropDown(mCameraResolution, -AppSrceenInfo.getInstance().dip2px(this, 50) + mCameraResolution.getMeasuredWidth() / 2, 0);

        }

    }

    /**
     * 选择分辨率的回调
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Shows the progress dialog and stores the chosen size, locally and in Constant. The
        // SET_RESOLUTION_BACK message always carries 0, so its handler shows the success toast and
        // hides the dialog again.
        MainFrameHandleInstance.getInstance().showCenterProgressDialog(true);
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        isSetResolution = true;
        mAoaDeviceCameraResolution = mResolutionList.get(position);

        Constant.CURRENT_SELECT_WIDTH = mAoaDeviceCameraResolution.wWidth;
        Constant.CURRENT_SELECT_HEIGHT = mAoaDeviceCameraResolution.wHeight;

        Message message = Message.obtain();
        message.what = SET_RESOLUTION_BACK;
        message.obj = 0;
        mHandler.sendMessage(message);

    }


    /**
     * 获取分辨率
     *
     * @return
     */
    private ArrayList<AOADeviceCameraResolution> getResolutionList() {
        ArrayList<AOADeviceCameraResolution> mResolutionList = new ArrayList<>();
        int error = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiResolutionGet(mResolutionList);
        LogWD.writeMsg(this, 2, "获取分辨率 errorCode： " + error);

        return mResolutionList;
    }

    /**
     * 获取分辨率
     *
     * @return
     */
    private ArrayList<AOADeviceCameraResolution> getResolutionList2Cheap() {
        // Returns five fixed sizes in order: 640x480, 1280x720, 1920x1080, 1600x1200, 2592x1944.
        // The list is newly created, so the size check passes on every call.
        ArrayList<AOADeviceCameraResolution> mResolutionList = new ArrayList<>();
        if (mResolutionList.size() == 0) {
            AOADeviceCameraResolution aoaDeviceCameraResolution1 = new AOADeviceCameraResolution();
            aoaDeviceCameraResolution1.SetWidth(640);
            aoaDeviceCameraResolution1.SetHeight(480);
            mResolutionList.add(aoaDeviceCameraResolution1);

            AOADeviceCameraResolution aoaDeviceCameraResolution2 = new AOADeviceCameraResolution();
            aoaDeviceCameraResolution2.SetWidth(1280);
            aoaDeviceCameraResolution2.SetHeight(720);
            mResolutionList.add(aoaDeviceCameraResolution2);

            AOADeviceCameraResolution aoaDeviceCameraResolution3 = new AOADeviceCameraResolution();
            aoaDeviceCameraResolution3.SetWidth(1920);
            aoaDeviceCameraResolution3.SetHeight(1080);
            mResolutionList.add(aoaDeviceCameraResolution3);

            AOADeviceCameraResolution aoaDeviceCameraResolution4 = new AOADeviceCameraResolution();
            aoaDeviceCameraResolution4.SetWidth(1600);
            aoaDeviceCameraResolution4.SetHeight(1200);
            mResolutionList.add(aoaDeviceCameraResolution4);

            AOADeviceCameraResolution aoaDeviceCameraResolution5 = new AOADeviceCameraResolution();
            aoaDeviceCameraResolution5.SetWidth(2592);
            aoaDeviceCameraResolution5.SetHeight(1944);
            mResolutionList.add(aoaDeviceCameraResolution5);
            // On the first call with no resolution chosen, 640x480 becomes the current one and is
            // published to Constant.
            if (mAoaDeviceCameraResolution == null) {
                mAoaDeviceCameraResolution = aoaDeviceCameraResolution1;
                Constant.CURRENT_SELECT_WIDTH = mAoaDeviceCameraResolution.wWidth;
                Constant.CURRENT_SELECT_HEIGHT = mAoaDeviceCameraResolution.wHeight;
            }
        }
        return mResolutionList;
    }


    /**
     * Runs on the Timer thread, so it only reads the recorder duration and posts it. mHandler
     * formats it and enforces the length limit.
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

    private class TouchTimerTask extends TimerTask {

        @Override
        public void run() {
            // Once the count reaches 0 it stays there and the task does nothing until an
            // interaction sets it back to 6.
            if (mTouchTimeNum > 0) {
                mTouchTimeNum--;
                if (mTouchTimeNum == 0) {
                    // View changes must run on the UI thread, not on the Timer thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mButtonBar != null && mCameraTopBar != null) {
                                mButtonBar.setVisibility(View.GONE);
                                mCameraResolutionRl.setVisibility(View.GONE);
                                mCameraTopBar.setVisibility(View.GONE);
                            }
                            mProgressBarView.setVisibility(View.GONE);
                            //录像的时候不用隐藏顶部特使视频的也显示出来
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
     * Overriding dispatchMessage handles every message here by its what code. Runnables posted to
     * this handler would not run, because the default dispatch is bypassed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case TAKE_PHOTO_BACK:
                    // obj is the Boolean that onTakePhotoOrRecoderListener copies from the photo
                    // result.
                    if ((Boolean) msg.obj) {
                        UtilTools.showToast(HomepageWiFi3CameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success, HomepageWiFi3CameraActivity.this));
                    } else {
                        UtilTools.showToast(HomepageWiFi3CameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed, HomepageWiFi3CameraActivity.this));
                    }
                    break;
                case TAKE_VIDEO_START_RECODER:
                    // arg1 of 0 means recording started and switches to the recording UI. Any
                    // other value shows the failure toast.
                    if (msg.arg1 == 0) {
                        reflshUI2Recoder();
                    } else {
                        UtilTools.showToast(HomepageWiFi3CameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed, HomepageWiFi3CameraActivity.this));
                    }
                    break;
                case TAKE_VIDEO_REFLASH_TIME:
                    // duration is treated as seconds: it is multiplied by 1000 for timeToStr.
                    int duration = (int) msg.obj;
                    String time = VideoUtils.timeToStr(duration * 1000);
                    mTakeVideoTime.setText(time);
                    // Caps each segment. At a duration of 600 (10 minutes) the clock stops,
                    // isAutoStop is set and the recorder is stopped. The stop callback then sees
                    // isAutoStop and posts 1002, which starts the next segment.
                    if (duration >= 600) {
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        isAutoStop = true;
                        CameraManager.getInstance().stopVideoRecoder(HomepageWiFi3CameraActivity.this);
                    }
                    break;
                case TAKE_VIDEO_FINISH_RECODER:
                    // The stop callback can arrive after the activity begins closing. Touching the
                    // UI or dialogs then is skipped.
                    if (!isFinishing() && !isDestroyed()) {
                        reflashUI2RecoderEnd();
                        showLoading(false);
                        if (msg.arg1 == 0) {
                            // A successful recording stores Constant.RECODER_VIDEO_PATH as the
                            // last save path.
                            spUtils.putString(Constant.LAST_SAVE_PATH, Constant.RECODER_VIDEO_PATH);
                            UtilTools.showToast(HomepageWiFi3CameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success, HomepageWiFi3CameraActivity.this));
                        } else {
                            UtilTools.showToast(HomepageWiFi3CameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed, HomepageWiFi3CameraActivity.this));
                        }
                    }
                    break;
                // The device record button brings the controls back and resets the countdown
                // before toggling recording, so the stop state is visible.
                case HomepageWiFi3CameraActivity.DEVICE_TAKE_VIDEO_CLICK:
                    mTouchTimeNum = 6;
                    setVideoMode();
                    mButtonBar.setVisibility(View.VISIBLE);
                    mCameraResolutionRl.setVisibility(View.VISIBLE);
                    mCameraTopBar.setVisibility(View.VISIBLE);
                    takeVideo();
                    break;
                case 301:
                    // Zooms out one step only while the scale is above 1.0, and zoom in (302) only
                    // while it is below 2.0. The displayed factor is updated after each step.
                    if (mCameraShowView != null && mCameraShowView.getmScaleFactorValue() > 1.0f) {
                        mCameraShowView.changeSmallOrBig(true);
                        float scaleFactorValue = mCameraShowView.getmScaleFactorValue();
                        showScaleValue(scaleFactorValue);
                    }
                    break;
                case 302:
                    if (mCameraShowView != null && mCameraShowView.getmScaleFactorValue() < 2.0f) {
                        mCameraShowView.changeSmallOrBig(false);
                        float scaleFactorValue = mCameraShowView.getmScaleFactorValue();
                        showScaleValue(scaleFactorValue);
                    }
                    break;
                case 100:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    mBitmap = bitmap;
                    // The first frame hides the spinner that initData showed.
                    mProgressBar.setVisibility(View.GONE);
                    LogWD.writeMsg(this, 2, "显示 bitmap：" + bitmap);
                    mCameraShowView.setImageBitmap(bitmap);
                    break;
                case 120:
                    // Opens the preview at position 0 in compare mode, with the current resolution
                    // when one is set.
                    Bundle photoBundle = new Bundle();
                    photoBundle.putInt(Constant.FILENODE_OPEN_POSITION, 0);
                    photoBundle.putBoolean(Constant.PHOTO_VIEW_COMPARE, true);
                    if (mAoaDeviceCameraResolution != null) {
                        Log.d("camdebug", "传入分辨率 wWidth:" + mAoaDeviceCameraResolution.wWidth + "   wHeight:" + mAoaDeviceCameraResolution.wHeight);
                        LogWD.writeMsg(this, 16, "传入分辨率 wWidth:" + mAoaDeviceCameraResolution.wWidth + "   wHeight:" + mAoaDeviceCameraResolution.wHeight);
                        photoBundle.putInt(Constant.TAKE_PTOTO_WIDTH, mAoaDeviceCameraResolution.wWidth);
                        photoBundle.putInt(Constant.TAKE_PTOTO_HEIGHT, mAoaDeviceCameraResolution.wHeight);
                    }
                    MainFrameHandleInstance.getInstance().showPhotoPreviewActivity(HomepageWiFi3CameraActivity.this, photoBundle);
                    break;
                case 121:
                    UtilTools.showToast(HomepageWiFi3CameraActivity.this, Strings.getString(R.string.File_Manager_No_Data_Saved, HomepageWiFi3CameraActivity.this));
                    break;
                case DEVICE_TAKE_PHOTO_CLICK:
                    if (timer != null) {
                        takeVideo();
                    } else {
                        takePhoto();
                    }
                    break;
                case SET_RESOLUTION_BACK:
                    // onItemClick always sends 0 here, so this shows the success toast.
                    if ((int) msg.obj == 0) {
                        UtilTools.showToast(HomepageWiFi3CameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success, HomepageWiFi3CameraActivity.this));
                    } else {
                        UtilTools.showToast(HomepageWiFi3CameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed, HomepageWiFi3CameraActivity.this));
                    }
                    // popupWindow is already set here, since this message comes only from
                    // onItemClick, which is called from the popup built in changeResolution.
                    popupWindow.dismiss();
                    mDialScaleCircle.setmIsRecover(true);
                    mDialScaleCircle.invalidate();
                    MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
                    break;
                case 200:
                    // Code 200 opens the app's system settings page. showGoSettingPermissionDialog
                    // gives mHandler to the dialog.
                    goSettingPermission();
                    break;
                case 1002:
                    // 自动停止后重新开始录像计时
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    mTakeVideoTime.setText("00:00:00");
                    timer = new Timer();
                    timer.schedule(new ReflashTimerTask(), 1000, 1000);
                    CameraManager.getInstance().startVideoRecoder();
                    break;


            }
        }
    };

    /**
     * Formats with one decimal, so 2.0 shows as "x 2.0". If formatting throws, the raw float is
     * shown instead.
     */
    private void showScaleValue(float scaleFactorValue) {
        try {
            DecimalFormat df = new DecimalFormat("##0.0");
            String xscaleFactorValue = df.format(scaleFactorValue);
            mScaleShowView.showText("x " + xscaleFactorValue);
        } catch (Exception e) {
            e.printStackTrace();
            mScaleShowView.showText("x " + scaleFactorValue);
        }
    }

    @Override
    public void onTakePhotoOrRecoderListener(boolean success, String msg, int type) {
        // Callbacks that arrive after the activity starts closing are dropped.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        // Type 2 is a finished recording and type 1 a photo; other types are ignored. A recording
        // stopped by the 600-second limit is restarted through 1002 and is not reported as
        // finished.
        if (type == 2 && isAutoStop) { //自动停止的录像需要重新开始录像
            isAutoStop = false;
            mHandler.sendEmptyMessage(1002);
            return;

        }
        Message message;
        if (type == 2) {
            message = Message.obtain();
            // success becomes arg1 0 or -1, which the TAKE_VIDEO_FINISH_RECODER case checks.
            message.arg1 = success ? 0 : -1;
            message.what = TAKE_VIDEO_FINISH_RECODER;
            mHandler.sendMessage(message);
        } else if (type == 1) {
            message = Message.obtain();
            message.what = TAKE_PHOTO_BACK;
            message.obj = success;
            mHandler.sendMessage(message);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ypc_otgcamera_homepage);
        LogWD.writeMsg(this, 2, "HomepageWiFi3CameraActivity  onCreate：");
        alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.recode_dot);
        // Keeps the screen on while the live view is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Marks the device online for code that reads these globals. offline and onDestroy set
        // them back to false.
        Constant.DEVICE_IS_ONLINE = true;
        Constant.DeviceIsOnline = true;
        Constant.IS_NOT_JL_WIFI = false;
        registerReceiver();
        initView();
        initData();
        initCameraData();
        initListener();
        // When online license burning is needed, the device model name arrives asynchronously. The
        // Wi-Fi SSID is recorded, the controls are hidden, and the license dialog opens with the
        // tag kept from an earlier offline.
        if (FunctionSwitch.Lic_Need_Online_Burning && Constant.DeviceIsOnline) {
            CameraManager.getInstance().acceptFwInfo(new CameraEventObserver.OnAcceptFwInfoListener() {
                @Override
                public void onOnAcceptFwInfoListener(boolean isVailable, AOADeviceFirmInfo device) {
                    FunctionSwitch.deviceModleName = device.getModelName();
                }
            });
            FunctionSwitch.deveceWifiSsid = CameraManager.getInstance().getCurrentDeviceWifiSsid();
            updataUi(false);
            licFindDownloadDialog = new LicFindDownloadDialog(this, FunctionSwitch.dialogTag);
            if (!isFinishing() && !isDestroyed()) {
                licFindDownloadDialog.show();
            }

        }
        // Runs last, because it reads spUtils from initData and the views from initView.
        setGuideView();
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {

        super.onPause();
        // Leaving the screen ends an active recording through the video view and resets the UI,
        // which also cancels the clock.
        if (Constant.IS_RECODER_VIDEO) {
            mVideoView.stopRecordVideo();
            reflashUI2RecoderEnd();
        }
        LogWD.writeMsg(this, 16, "stopRecordVideo: 1");
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Marks the app as out of storage mode whenever this screen becomes visible.
        Constant.IS_USTORAGE_MODE = false;
    }
    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back opens an exit confirmation and consumes the event instead of closing the
            // activity.
            case KeyEvent.KEYCODE_BACK:
                AppExitDialog mAppExitDialog = new AppExitDialog(this, R.style.wdDialog);
                mAppExitDialog.setCanceledOnTouchOutside(false);
                mAppExitDialog.show();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that onCreate registered.
        unregisterReceiver(mWifiChangeReceiver);
        // A non-null clock means a recording is running, so it is stopped along with the clock.
        if (timer != null) {
            timer.cancel();
            timer = null;
            CameraManager.getInstance().stopVideoRecoder(this);
        }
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
        IjkMediaPlayer.native_profileEnd();
        // Clears the online and recording flags so other screens do not see this session as
        // active.
        Constant.DEVICE_IS_ONLINE = false;
        Constant.DeviceIsOnline = false;
        Constant.IS_RECODER_VIDEO = false;
    }

    private void initView() {
        mCameraShowView = findViewById(R.id.homepage_camera_photoview);
        mVideoView = findViewById(R.id.video_view);
        mProgressBar = findViewById(R.id.video_progressBar);

        mDialScaleCircle = findViewById(R.id.camera_rotation_scale);
        mUpglideActionRelative = findViewById(R.id.camera_rotation_upglide);

        mButtonBar = findViewById(R.id.homepage_button_bar);
        mTakeVideo = findViewById(R.id.homepage_video);
        mTakePhoto = findViewById(R.id.homepage_photo);
        mCameraSave = findViewById(R.id.homepage_save);
        mGotoSettingRl = findViewById(R.id.homepage_setting);
        mCameraCompare = findViewById(R.id.homepage_compare);
        mCameraLight = findViewById(R.id.homepage_light);
        mTakeVideoTimeRl = findViewById(R.id.camera_take_recode_rl);
        mTakeVideoTime = findViewById(R.id.camera_take_recode_time);
        mTakeVideoTimeDot = findViewById(R.id.camera_take_recode_dot);
        mCameraResolution = findViewById(R.id.camera_take_more_resolution);
        mCameraResolutionRl = findViewById(R.id.camera_take_resolution_rl);
        mCameraTopBar = findViewById(R.id.camera_top_bar);
        mScaleShowView = findViewById(R.id.show_scale_view);
        mProgressBarView = findViewById(R.id.show_light_view);

        mGuideView = findViewById(R.id.guide_yipc_view);
        mSkipView = findViewById(R.id.guide_view_click);
        mSkipView.setText(Strings.getString(R.string.Guide_View_Skip));

        mFindNewLic = findViewById(R.id.lic_find_burn);
        mFindNewLicTv = findViewById(R.id.lic_find_burn_tv);
    }

    private void initData() {
        // The spinner stays visible until message 100 delivers the first frame.
        mVideoView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        spUtils = new SpUtils(this);
        // The flag starts true, so the screen opens in photo mode with the time row hidden.
        if (TAKE_ACTION_IS_PHOTO) {
            setPhotoMode();
        } else {
            setVideoMode();
        }

        // The brightness control is shown only when the device returns a value of 0 or more. The
        // slider range is 0 to 100.
        final int wifiLightGet = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiLightGet();
        LogWD.writeMsg(this, 16, "wifiLightGet: " + wifiLightGet);
        if (wifiLightGet >= 0) { //只有有值才显示
            mCameraLight.setVisibility(View.VISIBLE);
            mProgressBarView.setDraggingEnabled(true);
            mProgressBarView.setMax(100);
            mProgressBarView.setProgress(wifiLightGet);
        }
    }


    private void initCameraData() {
        // CameraManager renders into this video view.
        CameraManager.getInstance().setVideoView(mVideoView);
    }


    private final BroadcastReceiver mWifiChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogWD.writeMsg(this, 2, "WifiChangeReceiver onReceive() action = " + action);
            // Device status changes send the app offline. A successful online burn restores the
            // controls and starts the guide or the auto-hide countdown. Language changes are
            // received but do nothing.
            switch (action) {
                case "DeviceStatusChangeNotifyReflash":
                    if (!isFinishing() && !isDestroyed()) {
                        offline();
                    }
                    break;
                case "languageChangeNotify":
                    break;
                case "ONLINE_BURNING_SUSS":
                    if (!isFinishing() && !isDestroyed()) {
                        updataUi(true);
                    }
                    setGuideView();
                    break;

            }
        }
    };

    private void offline() {
        // Marks the device as removed and offline in the shared flags.
        Constant.IS_DEVICE_PULLOUT = true;
        Constant.IS_USTORAGE_MODE = false;
        Constant.DEVICE_IS_ONLINE = false;
        Constant.DeviceIsOnline = false;
        FunctionSwitch.isOffline = true;
        // The license dialog's tag is kept so a later screen can reopen it, except that the
        // update-success tag is cleared.
        if (licFindDownloadDialog != null) {
            FunctionSwitch.dialogTag = licFindDownloadDialog.getTag();
            if ("TAG_UPDATE_SUSS".equals(FunctionSwitch.dialogTag)) {
                FunctionSwitch.dialogTag = "";
            }
        }
        // Normally goes back to the init screen with IS_INITPAGE_SHOW set. With IS_OTGCAMERA_HIGH
        // the activity just finishes. If it is already closing and that flag is off, the init
        // screen opens without setting IS_INITPAGE_SHOW.
        if (!isFinishing() && !isDestroyed()&&!Constant.IS_OTGCAMERA_HIGH) {
            Constant.IS_INITPAGE_SHOW = true;
            MainFrameHandleInstance.getInstance().showInitActivity(HomepageWiFi3CameraActivity.this);
        } else if(Constant.IS_OTGCAMERA_HIGH) {
            finish();
        }else {
            MainFrameHandleInstance.getInstance().showInitActivity(HomepageWiFi3CameraActivity.this);
        }
    }

    /**
     * Each action listed here needs a case in mWifiChangeReceiver.
     */
    public void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("DeviceStatusChangeNotifyReflash");
        filter.addAction("languageChangeNotify");
        filter.addAction("ONLINE_BURNING_SUSS");
        registerReceiver(mWifiChangeReceiver, filter);
    }


    /**
     * 需要在线刻录界面UI处理
     *
     * @param isOnline
     */
    private void updataUi(boolean isOnline) {
        // true shows the normal controls and hides the license prompt. false does the reverse, so
        // only the prompt can be used until burning succeeds.
        if (isOnline) {
            mFindNewLic.setVisibility(View.GONE);
            mCameraTopBar.setVisibility(View.VISIBLE);
            mUpglideActionRelative.setVisibility(View.VISIBLE);
            mButtonBar.setVisibility(View.VISIBLE);
        } else {
            mFindNewLic.setVisibility(View.VISIBLE);
            mCameraTopBar.setVisibility(View.GONE);
            mUpglideActionRelative.setVisibility(View.GONE);
            mButtonBar.setVisibility(View.GONE);
        }
    }

    public void showDialog() {
        // Opens a new license dialog with an empty tag and replaces the field, so onDestroy
        // dismisses this dialog.
        licFindDownloadDialog = new LicFindDownloadDialog(this, "");
        licFindDownloadDialog.show();
    }


    private void checkPermissionForType() {
        // The STORAGE_PERMISSION_TAG pref picks the path: when true the user goes to the settings
        // dialog, otherwise to the guide activity with request code 0.
        if (spUtils.getBoolean("STORAGE_PERMISSION_TAG", false)) {
            showGoSettingPermissionDialog();
        } else {
            showGuidePermission();
        }
    }

    private void showGoSettingPermissionDialog() {
        GeneralDialog generalDialog = new GeneralDialog(this, R.style.wdDialog, mHandler, R.string.App_Not_Storage_Title);
        generalDialog.show();
        generalDialog.setButtonText(R.string.Refuse_Permission_And_GoTo_Setting, R.string.App_Button_Cancel);
    }

    private void showGuidePermission() {
        Intent intent = new Intent();
        intent.setClass(this, GuidePermissionForStorageActivity.class);
        startActivityForResult(intent, 0);
    }

    private void goSettingPermission() {
        // Opens this package's details page in system settings with request code 114, which
        // onActivityResult checks.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 114);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 114 only runs the permission check and discards its result. A result
        // code of 0 on request 114 clears the pref flag if permission is now granted, or shows the
        // settings dialog again.
        if (resultCode == 114) {
            PermissionInstans.getInstance().isHavaStoragePermission(this);
        } else if (resultCode == 0) {
            if (requestCode == 114) {
                if (PermissionInstans.getInstance().isHavaStoragePermission(this)) {
                    SpUtils spUtils = new SpUtils(this);
                    spUtils.putBoolean("STORAGE_PERMISSION_TAG", false);
                } else {
                    showGoSettingPermissionDialog();
                }
            }
        }
    }


    /**
     * The dialog is created on first use and then reused. It cannot be dismissed by an outside
     * touch, so it stays up until TAKE_VIDEO_FINISH_RECODER hides it.
     */
    private void showLoading(boolean isShow) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        if (isShow) {
            loadingDialog.show();
        } else {
            loadingDialog.dismiss();
        }
    }
}
