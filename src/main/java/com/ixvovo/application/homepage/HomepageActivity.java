/*
 * Runs the main preview screen for an external camera device. It binds the preview surface, the
 * capture, record, resolution and settings buttons and the touch gestures, and routes every
 * worker-thread result back to the UI through the one mHandler. A photo is fetched by polling the
 * device command API on a background thread, saved to the capture folder and reported with a
 * TAKE_PHOTO_BACK message; resolution changes follow the same thread-then-message path. Drag,
 * pinch and the rotate button write view state into shared static Constant fields. When the screen
 * stops, an optional floating overlay keeps showing frames, and a broadcast receiver reacts to
 * device removal, language changes and temperature reports.
 */
package com.ixvovo.application.homepage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.renvenix.UStorageDeviceCommandAPI;
import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraData;
import com.jni.AOADeviceHandle.AOADeviceCameraResolution;
import com.jni.UStorageDeviceModule;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.homepage.adapter.ResolutionChooseAdapter;
import com.ixvovo.application.homepage.dialog.AppExitDialog;
import com.ixvovo.application.homepage.handler.LoopThreadRotation;
import com.ixvovo.application.homepage.view.GlideCircleTransform;
import com.ixvovo.application.homepage.view.GuideView;
import com.ixvovo.application.homepage.view.MicroscopeSurfaceView;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.i4seasonUtil.AppSrceenInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.FileUtil;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.i4seasonUtil.VideoUtils;
import com.ixvovo.application.i4seasonUtil.media.OperateLocalMedia;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;
import com.ypcc.otgcamera.R;
import com.zyao89.view.zloading.Z_TYPE;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the click listener for its own buttons and the overlay buttons, the touch listener for
 * the preview surface, and the item listener for the resolution list.
 */
public class HomepageActivity extends Activity implements View.OnTouchListener, View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageView mCameraTakeAction;
    private ImageView mCameraTakeShow;
    private ImageView mCameraResolution;
    private ImageView mGotoSetting;
    private ImageView mCameraSave;
    private ImageView mScreenChange;
    private RelativeLayout mCameraTopBar;
    private RelativeLayout mCameraBottomBar;
    private LinearLayout mTakeVideoTimeRl;
    private TextView mTakeVideoTime;
    private View mTakeVideoTimeDot;
    private RelativeLayout mCameraResolutionRl;
    private RelativeLayout mScreenChangeRl;
    private RelativeLayout mGotoSettingRl;
    private MicroscopeSurfaceView mMicroscopeSurfaceView;
    private TextView mTemperature;
    /**
     * Latest frame delivered with message code 100, kept even when the overlay image view does not
     * exist yet.
     */
    private Bitmap mBitmap;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayout;
    private ImageView mWindowIv;
    /**
     * Updated only in onConfigurationChanged, so it stays false until the first configuration
     * change. It is passed to the preview surface and also decides whether the top bar is hidden
     * while recording.
     */
    private boolean isLand;

    /**
     * Blinking animation for the red recording dot, loaded once in onCreate and started and
     * cleared around each recording.
     */
    private Animation alphaAnimation;
    private GuideView mGguideView;
    private SpUtils spUtils;
    /**
     * Message codes handled in mHandler. TAKE_PHOTO_BACK shares the value 0, and preview frames
     * for the overlay arrive under the literal code 100.
     */
    public static final int TAKE_PHOTO_BACK = 0;
    public static final int TAKE_VIDEO_REFLASH_TIME = 0x01;
    public static final int TAKE_VIDEO_START_RECODER = 0x02;
    public static final int TAKE_VIDEO_RECODER_ERROR = 0x03;
    public static final int TAKE_VIDEO_FINISH_RECODER = 0x04;
    public static final int DEVICE_TAKE_PHOTO_CLICK = 5;
    public static final int SET_RESOLUTION_BACK = 6;
    public static final int DEVICE_TAKE_VIDEO_CLICK = 7;
    /**
     * x1/y1 hold the first finger's down point and x4/y4 the second pointer's down point; x3/y3
     * and x5/y5 are the two current pointers during a pinch. All are zeroed when a pinch ends.
     */
    private float x1 =0 , x2 = 0, x3 = 0;
    private float y1 = 0, y2 =0, y3 = 0;
    private float x4 = 0, x5 = 0;
    private float y4 = 0, y5 = 0;
    /**
     * Time the last pinch ended. For 1000 ms after it, single-finger moves do not change the
     * rotation offsets.
     */
    private long time;
    /**
     * Chooses whether the main action button takes a photo or starts or stops a video. initData
     * reapplies it after a configuration change.
     */
    private boolean TAKE_ACTION_IS_PHOTO = true;
    /**
     * Loop flag for the polling thread in takePhoto; it is cleared as soon as a frame has been
     * fetched.
     */
    private boolean isGetData = true;
    /**
     * Non-null exactly while the recording-time timer runs. takeVideo uses this to decide between
     * starting and stopping.
     */
    private Timer timer;
    private boolean isGuideViewShow = false;
    /**
     * Elapsed recording seconds, advanced by ReflashTimerTask and reset to 0 when recording ends.
     */
    private int mRecoderTime = 0;
    /**
     * True between onStart and onStop. It decides whether UI updates happen after a recording
     * finishes and where the app goes when the device is removed.
     */
    private boolean isVisible = true;
    private LoopThreadRotation loopThreadRotation;
    View mWindowsView;
    private boolean mBottonIsHide = false;
    private PopupWindow popupWindow;
    /**
     * Filled by changeResolution and read by index in onItemClick, so the list position maps
     * straight to an entry here.
     */
    private ArrayList<AOADeviceCameraResolution> resolutionArray = new ArrayList<>();
    private final ArrayList<String> args = new ArrayList<>();

    /**
     * Built on the main thread during activity construction, so dispatchMessage runs on the UI
     * thread. Worker threads, the preview surface and the overlay loop post here. Overriding
     * dispatchMessage sends every message through this switch.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case TAKE_VIDEO_RECODER_ERROR:
                    // A recorder error is treated like a user stop and finishes the recording.
                    sendFinishRecoder();
                    break;
                case TAKE_VIDEO_FINISH_RECODER:
                    // When the screen is not visible, only the last-save path and a toast are
                    // updated. The progress dialog and thumbnail are touched only while visible.
                    if (isVisible) {
                        MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
                        if (msg.arg1 == 0) {
                            // arg1 of 0 means success, and the recorded video path becomes the
                            // thumbnail source.
                            spUtils.putString(Constant.LAST_SAVE_PATH, Constant.RECODER_VIDEO_PATH);
                            showLastTakeDataThumb();
                            UtilTools.showToast(HomepageActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success, HomepageActivity.this));
                        } else {
                            UtilTools.showToast(HomepageActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed, HomepageActivity.this));
                        }

                    } else {
                        if (msg.arg1 == 0) {
                            spUtils.putString(Constant.LAST_SAVE_PATH, Constant.RECODER_VIDEO_PATH);
                            UtilTools.showToast(HomepageActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success, HomepageActivity.this));
                        } else {
                            UtilTools.showToast(HomepageActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed, HomepageActivity.this));
                        }
                    }
                    break;
                case DEVICE_TAKE_PHOTO_CLICK:
                    // Frame data arrives in obj and is written to disk here, on the UI thread,
                    // unlike the threaded takePhoto path.
                    AOADeviceCameraData aoaDeviceCameraData = (AOADeviceCameraData) msg.obj;
                    UtilTools.playTakePhotoAudio(HomepageActivity.this);
                    if (isSavePhotoSuccful(aoaDeviceCameraData)) {
                        showLastTakeDataThumb();
                        UtilTools.showToast(HomepageActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success, HomepageActivity.this));
                    } else {
                        UtilTools.showToast(HomepageActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed, HomepageActivity.this));
                    }
                    break;
                // Overlay preview frame. mWindowIv is null until showWindowview creates the
                // overlay, so the bitmap is only cached then.
                case 100:
                    Bitmap map = (Bitmap) msg.obj;
                    LogWD.writeMsg(this, 2, "收到数据 bitmap ：" + map + "  mWindowIv: " + mWindowIv);
                    mBitmap = map;
                    if (mWindowIv != null) {
                        LogWD.writeMsg(this, 2, "显示数据 bitmap： " + map);
                        mWindowIv.setImageBitmap(map);
                    }
                    break;
                case TAKE_PHOTO_BACK:
                    // Re-enables the button that onClick disabled before takePhoto, so another
                    // capture can begin.
                    mCameraTakeAction.setEnabled(true);
                    // obj is the Boolean result of isSavePhotoSuccful from the capture thread.
                    if((boolean)msg.obj) {
                        showLastTakeDataThumb();
                        UtilTools.showToast(HomepageActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success, HomepageActivity.this));
                    } else {
                        UtilTools.showToast(HomepageActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed, HomepageActivity.this));
                    }
                    break;
                case TAKE_VIDEO_REFLASH_TIME:
                    // Converts seconds to milliseconds for the formatter; for example, 65 seconds
                    // becomes 65000 ms.
                    String timeStr = VideoUtils.timeToStr(mRecoderTime * 1000);
                    mTakeVideoTime.setText(timeStr);
                    break;
                case TAKE_VIDEO_START_RECODER:
                    // arg1 of 0 switches the UI into recording mode; anything else only reports a
                    // failure.
                    if (msg.arg1 == 0) {
                        reflshUI2Recoder();
                    } else {
                        UtilTools.showToast(HomepageActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed, HomepageActivity.this));
                    }
                    break;
                case SET_RESOLUTION_BACK:
                    // obj is the Integer result code from onItemClick; 0 means the new
                    // configuration was written.
                    int rst = (int) msg.obj;
                    if(rst == 0){
                        UtilTools.showToast(HomepageActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success, HomepageActivity.this));
                    } else {
                        UtilTools.showToast(HomepageActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed, HomepageActivity.this));
                    }
                    // Hides the progress dialog that onItemClick showed before starting its
                    // thread.
                    MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
                    break;
                case DEVICE_TAKE_VIDEO_CLICK:
                    takeVideo();
                    break;
            }
        }
    };
    private HomePageRegisterReceiver mRegisterBoadcastReceiver = null;
    /**
     * Frame buffer shared with LoopThreadRotation for the overlay; takePhoto uses its own local
     * buffer instead.
     */
    private AOADeviceCameraData aoaDeviceCameraData = new AOADeviceCameraData();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homepage);
        // The progress dialog must be set up before any show or hide call from the handler or
        // click paths.
        MainFrameHandleInstance.getInstance().initCenterProgressDialog(this, Z_TYPE.SINGLE_CIRCLE);
        // Requests a fixed orientation before the layout is bound.
        setPhoneOrLand();
        alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.recode_dot);
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setGuideView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Coming back to the foreground marks the device as connected and in storage mode. It also
        // removes any overlay and stops the overlay frame loop, since the full preview takes over
        // again.
        Constant.IS_USTORAGE_MODE = true;
        Constant.IS_DEVICE_PULLOUT = false;
        isVisible = true;

        if (mWindowsView != null && mWindowManager != null) {
            mWindowManager.removeView(mWindowsView);
            mWindowsView = null;
            if (loopThreadRotation != null) {
                loopThreadRotation.setRunning(false);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Showing the overlay depends on the feature switch and on the device still being
        // attached.
        isVisible = false;
        LogWD.writeMsg(this, 8, "FunctionSwitch.SHOW_WINDOE_VIEW " + FunctionSwitch.SHOW_WINDOE_VIEW);
        if (FunctionSwitch.SHOW_WINDOE_VIEW && !Constant.IS_DEVICE_PULLOUT) {

            showWindowview();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogWD.writeMsg(this, 8, "onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);
        // Recorded so initView can pass it to the new surface view and so recording can hide the
        // top bar in landscape.
        isLand = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? true : false;

        if (isLand) {
            // Inflating a new layout replaces every view, so all references and listeners are
            // bound again below.
            setContentView(R.layout.activity_homepage_land);
        } else {
            setContentView(R.layout.activity_homepage);
        }

        initView();
        // Reapplies the current photo or video mode to the new views and reloads the thumbnail.
        initData();
        initListener();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back does not close the screen directly. It opens the exit dialog and consumes
                // the key.
                AppExitDialog dialog = new AppExitDialog(this, R.style.wdDialog);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private void setCompanentValue() {
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver held in mRegisterBoadcastReceiver, which is set by
        // registerBoadcastReceiverHandle.
        unregisterReceiver(mRegisterBoadcastReceiver);
    }
    private void initView() {
        mTakeVideoTimeRl = (LinearLayout) findViewById(R.id.camera_take_recode_rl);
        mTakeVideoTime = (TextView) findViewById(R.id.camera_take_recode_time);
        mTakeVideoTimeDot = (View) findViewById(R.id.camera_take_recode_dot);
        mMicroscopeSurfaceView = (MicroscopeSurfaceView) findViewById(R.id.microscope_surfaceView);
        mMicroscopeSurfaceView.setLand(isLand);
        mMicroscopeSurfaceView.setmHandler(mHandler);
        mCameraSave = (ImageView) findViewById(R.id.camera_save_data);
        mCameraTakeAction = (ImageView) findViewById(R.id.camera_take_action);
        mCameraTakeShow = (ImageView) findViewById(R.id.camera_take_action_show);
        mCameraResolution = (ImageView) findViewById(R.id.camera_take_more_resolution);
        mCameraResolutionRl = (RelativeLayout) findViewById(R.id.camera_take_resolution_rl);
        mGotoSetting = (ImageView) findViewById(R.id.homepage_setting);
        mGotoSettingRl = (RelativeLayout) findViewById(R.id.homepage_setting_rl);
        mScreenChangeRl = (RelativeLayout) findViewById(R.id.camera_take_screen_rl);
        mScreenChange = (ImageView) findViewById(R.id.camera_screen_change);
        mCameraTopBar = (RelativeLayout) findViewById(R.id.camera_top_bar);
        mCameraBottomBar = (RelativeLayout) findViewById(R.id.camera_bottom_bar);
        mTemperature = (TextView) findViewById(R.id.camera_temperature);

        // In portrait the bars get a solid background; in landscape they lie over the preview and
        // stay transparent.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mCameraTopBar.setBackgroundColor(getResources().getColor(R.color.photo_preview_barbg));
            mCameraBottomBar.setBackgroundColor(getResources().getColor(R.color.photo_preview_barbg));
        } else {
            mCameraTopBar.setBackgroundColor(getResources().getColor(R.color.transparent));
            mCameraBottomBar.setBackgroundColor(getResources().getColor(R.color.transparent));
        }

        // The time label appears only in video mode, and the dot appears only while recording.
        mTakeVideoTime.setVisibility(View.GONE);
        mTakeVideoTimeDot.setVisibility(View.INVISIBLE);
    }

    private void initData() {
        spUtils = new SpUtils(this);
        if (TAKE_ACTION_IS_PHOTO) {
            setPhotoMode();
        } else {
            setVideoMode();
        }
        registerBoadcastReceiverHandle();
        // Registers the device, language and temperature receiver, then shows the last saved
        // capture.
        showLastTakeDataThumb();
    }

    private void initListener() {
        mGotoSetting.setOnClickListener(this);
        mGotoSettingRl.setOnClickListener(this);
        mCameraTakeAction.setOnClickListener(this);
        mCameraResolution.setOnClickListener(this);
        mCameraResolutionRl.setOnClickListener(this);
        mCameraSave.setOnClickListener(this);
        mScreenChange.setOnClickListener(this);
        mScreenChangeRl.setOnClickListener(this);
        mCameraTakeShow.setOnClickListener(this);
        // Touches on the preview go to onTouch for drag and pinch handling.
        mMicroscopeSurfaceView.setOnTouchListener(this);
    }

    private void setGuideView() {
        // The first-run flag defaults to true, so the guide shows until its click view is tapped
        // once.
        if (spUtils.getBoolean(Constant.APP_IS_FIRST_RUN, true)) {

            View customView = View.inflate(this, R.layout.guideview_layout, null);
            customView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            TextView click = (TextView) customView.findViewById(R.id.guide_view_click);
            TextView content = (TextView) customView.findViewById(R.id.guide_view_content);
            click.setText(Strings.getString(R.string.App_GuideView_Click, this));
            content.setText(Strings.getString(R.string.App_GuideView_Content, this));
            // Loads the guide font from the app assets.
            Typeface fontFace = Typeface.createFromAsset(getAssets(), "fonts/senty.ttf");
            click.setTypeface(fontFace);
            content.setTypeface(fontFace);
            mGguideView = GuideView.Builder.newInstance(this)
                    .setTargetView(mMicroscopeSurfaceView)
                    .setCustomGuideView(customView)
                    .setClickView(click)
                    .setDirction(GuideView.Direction.CENTER)
                    .setShape(GuideView.MyShape.CIRCULAR)
                    .setBgColor(getResources().getColor(R.color.guide_view_bg))
                    .setOnClickViewListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dismissing the guide unblocks clicks and touches and stores the
                            // first-run flag as false, so it is not shown on later resumes.
                            if (mGguideView != null) {
                                mGguideView.hide();
                                isGuideViewShow = false;
                                customView.setVisibility(View.GONE);
                                spUtils.putBoolean(Constant.APP_IS_FIRST_RUN, false);
                            }
                        }
                    });
            mGguideView.show();
            // While this is true, onClick and onTouch ignore input.
            isGuideViewShow = true;
        }
    }

    private void showLastTakeDataThumb() {
        // An empty stored path means nothing has been saved yet, so the default placeholder is
        // shown instead.
        String filePath = spUtils.getString(Constant.LAST_SAVE_PATH, "");
        if (!TextUtils.isEmpty(filePath)) {
            Glide.with(this)
                    .load(filePath)
                    .transform(new CenterCrop(this),new GlideCircleTransform(this))
                    .into(mCameraSave);
        } else {
            Glide.with(this)
                    .load(R.drawable.ic_camera_photo_default)
                    .transform(new CenterCrop(this),new GlideCircleTransform(this))
                    .into(mCameraSave);
        }
    }

    public void registerBoadcastReceiverHandle() {
        IntentFilter filter = new IntentFilter();
        // These action strings must match the senders, and onReceive switches on the same
        // literals.
        filter.addAction("DeviceStatusChangeNotifyReflash");
        filter.addAction("languageChangeNotify");
        filter.addAction("Device_Temperature");
        mRegisterBoadcastReceiver = new HomePageRegisterReceiver();
        registerReceiver(mRegisterBoadcastReceiver, filter);
    }
    @Override
    public void onClick(View v) {
        // Input is ignored while the first-run guide covers the screen.
        if (isGuideViewShow) {
            return;
        }
        switch (v.getId()) {
            case R.id.homepage_setting:
            case R.id.homepage_setting_rl:
                // Settings and the file browser are blocked while a recording is in progress.
                if (!Constant.IS_RECODER_VIDEO) {
                    MainFrameHandleInstance.getInstance().showSettingActivity(HomepageActivity.this);
                }
                break;
            case R.id.camera_take_action://视频或者图片拍摄按钮
                if (TAKE_ACTION_IS_PHOTO) {
                    // Disabled until the TAKE_PHOTO_BACK message re-enables it, so only one
                    // capture thread runs from this button.
                    mCameraTakeAction.setEnabled(false);
                    takePhoto();
                } else {
                    takeVideo();
                }
                break;
            case R.id.camera_take_more_resolution:
            case R.id.camera_take_resolution_rl:
                changeResolution();
                break;
            // These ids belong to the overlay buttons, which showWindowview registers with this
            // listener.
            case R.id.small_camera_take_action:
                takePhoto();
                break;
            case R.id.small_rempve_view:
                if (mWindowManager != null && mWindowsView != null) {
                    mWindowManager.removeView(mWindowsView);
                    mWindowsView =null;
                }
                break;
            case R.id.camera_save_data:
               if(!Constant.IS_RECODER_VIDEO) {
                   MainFrameHandleInstance.getInstance().showFileShowActivity(HomepageActivity.this);
               }
                break;
            case R.id.camera_screen_change:
            case R.id.camera_take_screen_rl:
                cameraRotate();
                break;
            case R.id.camera_take_action_show:
                // Switches between photo and video mode and swaps the icons.
                if (TAKE_ACTION_IS_PHOTO) {
                    setVideoMode();
                } else {
                    setPhotoMode();
                }
                break;

        }
    }

    /**
     * Runs on the Timer's own thread once per second. The label value is read from mRecoderTime
     * only when the main thread handles the message.
     */
    private class ReflashTimerTask extends TimerTask {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(TAKE_VIDEO_REFLASH_TIME);
            mRecoderTime ++;
        }
    }
    /**
     * A null timer means no recording is running. It is also called for hardware video clicks and
     * on device removal while recording.
     */
    private void takeVideo(){
        if (timer == null) {
            startSendRecoder();
        } else {
            sendFinishRecoder();
            reflashUI2RecoderEnd();
        }
    }
    /**
     * Hides every control that must not be used while recording, and in landscape the top bar too.
     * It then starts the per-second timer and sets IS_RECODER_VIDEO, which blocks settings and the
     * file browser.
     */
    private void reflshUI2Recoder(){
        mGotoSettingRl.setVisibility(View.GONE);
        mScreenChange.setVisibility(View.GONE);
        mCameraResolutionRl.setVisibility(View.GONE);
        mCameraResolution.setVisibility(View.GONE);
        mCameraTakeShow.setVisibility(View.GONE);
        mCameraSave.setVisibility(View.GONE);
        mScreenChangeRl.setVisibility(View.GONE);
        if (isLand) {
            mCameraTopBar.setVisibility(View.GONE);
            mCameraTakeShow.setVisibility(View.GONE);
            mCameraSave.setVisibility(View.GONE);
        }
        mCameraTakeAction.setImageResource(R.drawable.ic_camera_take_video_press);
        mTakeVideoTimeDot.setVisibility(View.VISIBLE);
        timer = new Timer();
        // First tick at once, then every 1000 ms.
        timer.schedule(new ReflashTimerTask(), 0, 1000);
        mTakeVideoTimeDot.startAnimation(alphaAnimation);
        Constant.IS_RECODER_VIDEO = true;
    }

    private void startSendRecoder(){
        new Thread() {
            @Override
            public void run() {
            }
        }.start();
    }
    /**
     * Restores the controls hidden by reflshUI2Recoder and resets the counter.
     */
    private void reflashUI2RecoderEnd(){
        mGotoSetting.setVisibility(View.VISIBLE);
        mGotoSettingRl.setVisibility(View.VISIBLE);
        mScreenChange.setVisibility(View.VISIBLE);
        mCameraResolutionRl.setVisibility(View.VISIBLE);
        mCameraResolution.setVisibility(View.VISIBLE);
        mCameraTakeShow.setVisibility(View.VISIBLE);
        mCameraSave.setVisibility(View.VISIBLE);
        mScreenChangeRl.setVisibility(View.VISIBLE);
        if (isLand) {
            mCameraTopBar.setVisibility(View.VISIBLE);
            mCameraTakeShow.setVisibility(View.VISIBLE);
            mCameraSave.setVisibility(View.VISIBLE);
        }
        mCameraTakeAction.setImageResource(R.drawable.camera_take_video_selecter);
        mTakeVideoTimeDot.setVisibility(View.INVISIBLE);
        // Nulling the timer makes the next takeVideo call start a recording instead of stopping
        // one.
        timer.cancel();
        timer = null;
        mRecoderTime = 0;
        // Forces the label to redraw with the reset counter of 0.
        mHandler.sendEmptyMessage(TAKE_VIDEO_REFLASH_TIME);
        mTakeVideoTimeDot.clearAnimation();
    }
    private void sendFinishRecoder(){
        // Shows the progress dialog, which the TAKE_VIDEO_FINISH_RECODER handling hides while the
        // screen is visible.
        MainFrameHandleInstance.getInstance().showCenterProgressDialog(true);
        new Thread() {
            @Override
            public void run() {
                // Clearing the flag re-enables the settings and file-browser buttons.
                Constant.IS_RECODER_VIDEO = false;
            }
        }.start();

    }
    private void takePhoto() {
        LogWD.writeMsg(this, 16, "take photo");
        isGetData = true;
        UtilTools.playTakePhotoAudio(this);
        // A fresh local buffer for each capture, separate from the overlay's shared buffer.
        final AOADeviceCameraData aoaDeviceCameraData = new AOADeviceCameraData();
        new Thread() {
            @Override
            public void run() {
                int returnBack;
                // Keeps asking the device for a frame until one arrives.
                while (isGetData) {
                    // The USB and Wi-Fi camera paths use different fetch calls but fill the same
                    // buffer.
                    if(!Constant.IS_WIFI_CAMERA) {
                        returnBack = UStorageDeviceCommandAPI.getInstance().cameraGet(aoaDeviceCameraData);
                    } else {
                        returnBack = UStorageDeviceCommandAPI.getInstance().cameraWifiGet(aoaDeviceCameraData);
                    }
                    // Success needs both a 0 return code and non-null data; the save runs here on
                    // the worker thread and only the Boolean result is posted.
                    if (returnBack == 0 && aoaDeviceCameraData.data != null) {
                        isGetData = false;
                        boolean rstTrue = isSavePhotoSuccful(aoaDeviceCameraData);
                        Message msg = Message.obtain();
                        msg.obj = rstTrue;
                        msg.what = TAKE_PHOTO_BACK;
                        mHandler.sendMessage(msg);
                    } else {
                        // Waits 1 ms between failed attempts instead of spinning.
                        SystemClock.sleep(1);
                    }
                }

            }
        }.start();

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes touches while the guide is up, so nothing reaches the preview.
        if (isGuideViewShow) {
            return true;
        }
        // One pointer means a drag or tap; two or more mean a pinch zoom.
        if (event.getPointerCount() == 1) {
            changeTackMode(event);
        } else {
            zoomTackCamera(event);
        }
        return true;
    }
     /**
      * Zoom is the ratio of the current distance between the two fingers to the distance between
      * the first finger's down point and the second finger's down point, multiplied onto the last
      * committed zoom. For example, a start distance of 100 px, a current distance of 150 px and a
      * last zoom of 1.0 give CAMERA_SCALING 1.5.
      */
     private void zoomTackCamera(MotionEvent event){
         int index = event.getActionIndex();
         switch (event.getActionMasked()) {
             case MotionEvent.ACTION_MOVE:
                 x3 = event.getX(0);
                 y3 = event.getY(0);
                 x5 = event.getX(1);
                 y5 = event.getY(1);
                 // Baseline distance: the first finger's ACTION_DOWN point (x1,y1) to the second
                 // finger's ACTION_POINTER_DOWN point (x4,y4).
                 float sqrt1 = (x4 - x1);
                 float sqrt3 = (y4 - y1);
                 double pow1 = Math.pow(sqrt1, 2);
                 double pow3 = Math.pow(sqrt3, 2);

                 float sqrt2 = (x5 - x3);
                 float sqrt4 = (y5 - y3);
                 double pow2 = Math.pow(sqrt2, 2);
                 double pow4 = Math.pow(sqrt4, 2);
                 double sqrt = Math.sqrt(pow1 + pow3);
                 double sqrt5 = Math.sqrt(pow2 + pow4);
                 // Values above 1 zoom in as the fingers spread, and values below 1 zoom out.
                 double v = sqrt5 / sqrt;
                 Constant.CAMERA_SCALING = Constant.CAMERA_SCALING_LAST * v;
                 LogWD.writeMsg(this, 2, "sqrt1: " + sqrt + "---sqrt2: " + sqrt5 + "---v: " + v
                         + "---Constant.CAMERA_SCALING: " + Constant.CAMERA_SCALING);
                 break;
             // Stores where the second finger landed, completing the baseline.
             case MotionEvent.ACTION_POINTER_DOWN:
                 x4 = event.getX(index);
                 y4 = event.getY(index);
                 break;
             case MotionEvent.ACTION_POINTER_UP:
                 // Commits the zoom and timestamps the end of the pinch, so the remaining finger's
                 // moves are ignored for a second instead of jumping the rotation.
                 time = System.currentTimeMillis();
                 Constant.CAMERA_SCALING_LAST = Constant.CAMERA_SCALING;
                 x5 = x4 = x3 = x2 = x1 = 0;
                 y5 = y4 = y3 = y2 = y1 = 0;
                 break;
         }

     }
    /**
     * Single-finger drag offsets the view. Each move sets roateX/roateY to the committed value
     * plus the distance from the down point, and lifting the finger commits it.
     */
    private void changeTackMode(MotionEvent event){
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                x1 = event.getX();
                y1 = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                float rx = 0;
                float ry = 0;

                // Skips moves within 1000 ms of a pinch ending.
                if (System.currentTimeMillis() - time > 1000) {
                    // For example, down at x=200 and a move to x=260 with last_roateX 10 gives
                    // roateX 70.
                    rx = x - x1;
                    ry = y - y1;
                    Constant.roateX = Constant.last_roateX + rx;
                    Constant.roateY = Constant.last_roateY + ry;
                }

                break;
            // Commits the offsets. Every lift, including a plain tap, also toggles the control
            // bars.
            case MotionEvent.ACTION_UP:
                Constant.last_roateX = Constant.roateX;
                Constant.last_roateY = Constant.roateY;
                setButtonIsHide();
                break;
        }
    }
    private void setVideoMode() {
        TAKE_ACTION_IS_PHOTO = false;
        mTakeVideoTime.setVisibility(View.VISIBLE);
        mCameraTakeAction.setImageResource(R.drawable.camera_take_video_selecter);
        // The small switch button shows the icon of the other mode, the one a tap would switch to.
        mCameraTakeShow.setImageResource(R.drawable.ic_camera_take_photo);
    }

    private void setPhotoMode() {
        TAKE_ACTION_IS_PHOTO = true;
        mTakeVideoTime.setVisibility(View.GONE);
        mCameraTakeAction.setImageResource(R.drawable.camera_take_photo_selecter);
        mCameraTakeShow.setImageResource(R.drawable.ic_camera_take_video);
    }

    /**
     * Phone-class screens are locked to portrait and all others to landscape.
     */
    private void setPhoneOrLand() {
        if (AppSrceenInfo.getInstance().isPhoneVersion()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }


    private void showWindowview() {
        mWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        mLayout = new WindowManager.LayoutParams();

        // From API 26 overlays must use TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.mLayout.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            this.mLayout.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        // Not focusable, so key events still go to whatever is underneath.
        this.mLayout.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        this.mLayout.format = PixelFormat.RGBA_8888;
        this.mLayout.gravity = Gravity.LEFT | Gravity.TOP;
        // A 210×135 dp window anchored at the top-left, which the x/y offsets then move.
        mLayout.width = AppSrceenInfo.getInstance().dip2px(this, 210);
        mLayout.height = AppSrceenInfo.getInstance().dip2px(this, 135);

        mWindowsView = View.inflate(this, R.layout.window_view_camera, null);
        ImageView remove = (ImageView) mWindowsView.findViewById(R.id.small_rempve_view);
        ImageView takeAction = (ImageView) mWindowsView.findViewById(R.id.small_camera_take_action);
        remove.setOnClickListener(this);
        takeAction.setOnClickListener(this);
        // Starts the frame loop, which posts message 100 frames that update mWindowIv.
        loopThreadRotation = LoopThreadRotation.getInstance();
        loopThreadRotation.setLoopThreadRotationParametes(mHandler, aoaDeviceCameraData);
        loopThreadRotation.start();
        mWindowIv = (ImageView) mWindowsView.findViewById(R.id.small_microscope_photoview);

        mWindowManager.addView(mWindowsView, mLayout);
        mWindowsView.setOnTouchListener(new View.OnTouchListener() {
            float mTouchStartX;
            float mTouchStartY;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Raw screen coordinates go into the fields x and y.
                x = event.getRawX();
                y = event.getRawY()-25;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Remembers where inside the overlay the finger landed.
                        mTouchStartX = event.getX();
                        mTouchStartY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moves the window so the grabbed point follows the finger.
                        mLayout.x = (int) (x - mTouchStartX);
                        mLayout.y = (int) (y - mTouchStartY);
                        mWindowManager.updateViewLayout(mWindowsView, mLayout);
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Scratch coordinates written by the overlay drag listener.
     */
    float x;
    float y;

    /**
     * Each tap flips IS_ROTATE_LAND and animates CAMERA_ROTATE by one quarter turn on a worker
     * thread. CAMERA_ROTATE_TIMES counts the quarter turns already done, from 0 to 3.
     */
    private void cameraRotate() {
        Constant.IS_ROTATE_LAND = !Constant.IS_ROTATE_LAND;
        new Thread() {
            @Override
            public void run() {
                long circleTime = System.currentTimeMillis();

                // Busy loop that recomputes the angle until CAMERA_ROTATE_TIME milliseconds have
                // passed.
                while (true) {
                    long time = System.currentTimeMillis() - circleTime;
                    if (time <= Constant.CAMERA_ROTATE_TIME) {
                        double v = UtilTools.getRoundDecimal((int) time, Constant.CAMERA_ROTATE_TIME, 4);
                        // The base angle is CAMERA_ROTATE_TIMES×90, plus v, the completed
                        // fraction, times 90. For example, TIMES=1 and v=0.5 give 135.
                        Constant.CAMERA_ROTATE = (float) (Constant.CAMERA_ROTATE_TIMES * 90) + (float) (v * 90);
                    } else {
                        break;
                    }
                }
                // Snaps to the exact end angle; a full turn of 360 wraps to 0.
                Constant.CAMERA_ROTATE = 90 + Constant.CAMERA_ROTATE_TIMES * 90;
                if (Constant.CAMERA_ROTATE == 360.0f) {
                    Constant.CAMERA_ROTATE = 0;
                }

                // Cycles the quarter-turn count 0→1→2→3→0.
                if (Constant.CAMERA_ROTATE_TIMES == 3) {
                    Constant.CAMERA_ROTATE_TIMES = 0;
                } else {
                    Constant.CAMERA_ROTATE_TIMES++;
                }
            }
        }.start();
    }

    private void changeResolution() {
        View view = View.inflate(this, R.layout.popupwindow_resolution, null);
        ListView listView = (ListView) view.findViewById(R.id.pop_resolution_lv);
        AOADeviceCameraConfig aoaDeviceCameraConfig = new AOADeviceCameraConfig();
        // Both device queries run synchronously on the UI thread. The current format type from the
        // config selects which resolutions are listed.
        int errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraConfigGet(aoaDeviceCameraConfig, Constant.CAMERA_MARK);
        LogWD.writeMsg(this, 2, "获取当前配置信息: errCode： " + errCode + "aoaDeviceCameraConfig.toString(): " + aoaDeviceCameraConfig.toString());

        AOADeviceCameraResolution aoaDeviceCameraResolution = new AOADeviceCameraResolution();
        // Clears before refilling so list positions match entries for onItemClick.
        resolutionArray.clear();
        errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraResolutionGet(aoaDeviceCameraResolution, resolutionArray, aoaDeviceCameraConfig.bFormatType, Constant.CAMERA_MARK);
        LogWD.writeMsg(this, 2, "获取当前可支持分辨率信息: errCode： " + errCode +"resolutionArray.size(): " + resolutionArray.size());

        ResolutionChooseAdapter resolutionChooseAdapter = new ResolutionChooseAdapter(this, aoaDeviceCameraConfig, resolutionArray);
        listView.setAdapter(resolutionChooseAdapter);
        listView.setOnItemClickListener(this);

        // A fixed 100 dp wide popup.
        popupWindow = new PopupWindow(view, AppSrceenInfo.getInstance().dip2px(this, 100), ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // The offset -50 dp + half the icon width centers the 100 dp popup under the resolution
        // icon.
        popupWindow.showAsDropDown(mCameraResolution, -AppSrceenInfo.getInstance().dip2px(this, 50) + mCameraResolution.getMeasuredWidth()/2, 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog is hidden by SET_RESOLUTION_BACK once the worker thread reports.
        MainFrameHandleInstance.getInstance().showCenterProgressDialog(true);
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        new Thread(){
            @Override
            public void run() {
                // The clicked position indexes the array filled by changeResolution.
                AOADeviceCameraResolution aoaDeviceCameraResolution = resolutionArray.get(position);
                AOADeviceCameraConfig aoaDeviceCameraConfig = new AOADeviceCameraConfig();
                int rst = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraConfigGet(aoaDeviceCameraConfig, Constant.CAMERA_MARK);
                LogWD.writeMsg(this, 2, "获取当前配置信息: errCode： " + rst + "aoaDeviceCameraConfig.toString(): " + aoaDeviceCameraConfig.toString());
                // Only a successful read is modified and written back. rst carries whichever step
                // failed, or 0 if both succeeded.
                if (rst == 0) {
                    aoaDeviceCameraConfig.SetWidth(aoaDeviceCameraResolution.wWidth);
                    aoaDeviceCameraConfig.SetHeight(aoaDeviceCameraResolution.wHeight);
                    aoaDeviceCameraConfig.SetFrameInterval(aoaDeviceCameraResolution.dwDefaultFrameInterval);
                    rst = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraConfigSet(aoaDeviceCameraConfig, Constant.CAMERA_MARK);
                    LogWD.writeMsg(this, 2, "设置当前配置信息: errCode： " + rst + "aoaDeviceCameraConfig.toString(): " + aoaDeviceCameraConfig.toString());
                    if (rst == 0) {
                        int bFormatType = aoaDeviceCameraConfig.bFormatType;
                    }
                }
                Message message = Message.obtain();
                message.what = SET_RESOLUTION_BACK;
                message.obj = rst;
                mHandler.sendMessage(message);

            }
        }.start();


    }

    private boolean isSavePhotoSuccful(AOADeviceCameraData aoaDeviceCameraData) {
        // Colons from the timestamp become underscores to build the file name.
        String time = UtilTools.getMsecTimeFromLong(System.currentTimeMillis()).replace(":", "_");
        File file = new File(AppPathInfo.getSaveCameraDataPath());
        // Creates the capture folder on the first save.
        if (!file.exists()) {
            UtilTools.createFolderInSdcard(AppPathInfo.getSaveCameraDataPath());
        }
        String savePath = AppPathInfo.getSaveCameraDataPath() + File.separator + "Image_" + time + Constant.SAVE_PHOTO_SUFFIX;
        LogWD.writeMsg(this, 16, "take photo savePath: " + savePath);
        boolean isTrue = UtilTools.createFileInfSdcard(savePath);
        LogWD.writeMsg(this, 16, "take photo creat savePath: " + isTrue);
        // The bytes are written only if the file was created. The media index and last-save path
        // are updated in the same branch, and the returned flag is the result of the byte write.
        if (isTrue) {
            isTrue = FileUtil.bytesToImageFile(aoaDeviceCameraData.data, savePath);
            OperateLocalMedia.getInstance().updateMediaSqlite(this, savePath);
            spUtils.putString(Constant.LAST_SAVE_PATH, savePath);
        }
        LogWD.writeMsg(this, 16, "take photo save: " + isTrue);
        return isTrue;
    }

    /**
     * Flips the bars and buttons between shown and hidden on each call.
     */
    private void setButtonIsHide() {
        if (mBottonIsHide) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }
        mBottonIsHide = !mBottonIsHide;
    }

    /**
     * Also hides the main action button, leaving only the preview.
     */
    private void setVisibility(int visibility) {
        mCameraTopBar.setVisibility(visibility);
        mCameraBottomBar.setVisibility(visibility);
        mGotoSetting.setVisibility(visibility);
        mGotoSettingRl.setVisibility(visibility);
        mScreenChange.setVisibility(visibility);
        mCameraResolutionRl.setVisibility(visibility);
        mCameraResolution.setVisibility(visibility);
        mCameraTakeShow.setVisibility(visibility);
        mCameraSave.setVisibility(visibility);
        mScreenChangeRl.setVisibility(visibility);
        mCameraTopBar.setVisibility(visibility);
        mCameraTakeShow.setVisibility(visibility);
        mCameraSave.setVisibility(visibility);
        mCameraTakeAction.setVisibility(visibility);
    }

    /**
     * Handles the three actions registered in registerBoadcastReceiverHandle, on the main thread.
     */
    private class HomePageRegisterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogWD.writeMsg(this, 8, "HomePageRegisterReceiver onReceive() action = " + action);
            switch (action) {
                case "DeviceStatusChangeNotifyReflash":

                    // Marks the device as gone, which also stops onStop from opening the overlay.
                    Constant.IS_DEVICE_PULLOUT = true;
                    Constant.IS_USTORAGE_MODE = false;
                    //拔掉设备如果是视频录像关闭视频录像
                    if(Constant.IS_RECODER_VIDEO) {
                        // An active recording is stopped through the normal stop path.
                        takeVideo();
                    }
                    if (mWindowsView != null && mWindowManager != null) {
                        mWindowManager.removeView(mWindowsView);
                        mWindowsView = null;
                    }
                    // A visible screen opens the init screen; a hidden one just finishes.
                    if (isVisible) {
                        Constant.IS_INITPAGE_SHOW = true;
                        MainFrameHandleInstance.getInstance().showInitActivity(HomepageActivity.this);
                    } else {
                        HomepageActivity.this.finish();
                    }
                    if (mTemperature != null) {
                        mTemperature.setVisibility(View.GONE);
                    }
                    break;

                case "languageChangeNotify":
                    setCompanentValue();
                    break;
                case "Device_Temperature":
                    LogWD.writeMsg(this, 4, "温度变化");
                    if (mTemperature != null) {
                        mTemperature.setVisibility(View.VISIBLE);
                        // A missing extra shows as -1.
                        int temperature = intent.getIntExtra("DEVICE_TEMPERATURE_VALUE", -1);
                        LogWD.writeMsg(this, 4, "温度变化 temperature: " + temperature);
                        mTemperature.setText(temperature + " \u00B0C");
                        // Below 70 the reading is steady white; at 70 or more it flickers red.
                        if (temperature < 70) {
                            mTemperature.clearAnimation();
                            mTemperature.setTextColor(Color.WHITE);
                        } else {
                            UtilTools.startFlick(mTemperature);
                            mTemperature.setTextColor(Color.RED);
                        }
                    }
                    break;
            }
        }
    }
}
