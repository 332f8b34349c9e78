/*
 * Runs the live-camera screen for a device attached over the storage module: frames are shown,
 * rotated, captured as photos, recorded as video, and mirrored into a draggable floating window
 * while the activity is stopped. onCreate builds views, then initData starts the
 * LoopThreadRotation singleton with mHandler and aoaDeviceCameraData, and registers the device
 * broadcast receiver. Slow work (saving photos, starting and stopping recording, changing
 * resolution) runs on throwaway threads that report back to mHandler, so every view change happens
 * on the main thread. State shared with other screens travels through static Constant flags such
 * as IS_RECODER_VIDEO, IS_DEVICE_PULLOUT and CAMERA_ROTATE.
 */
package com.ixvovo.application.homepage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraData;
import com.jni.AOADeviceHandle.AOADeviceCameraResolution;
import com.jni.UStorageDeviceModule;
import com.serenegiant.usb.Video;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.homepage.adapter.ResolutionChooseAdapter;
import com.ixvovo.application.homepage.dialog.AppExitDialog;
import com.ixvovo.application.homepage.handler.LoopThreadRotation;
import com.ixvovo.application.homepage.view.CirqueProgressControlViewNew;
import com.ixvovo.application.homepage.view.GlideCircleTransform;
import com.ixvovo.application.homepage.view.GuideView;
import com.ixvovo.application.homepage.view.TransformativeImageView;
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
 * The activity is its own click, rotation-dial and resolution-list listener; the floating window's
 * two buttons also route into onClick.
 */
public class HomepageRotationOffetActivity extends Activity implements View.OnClickListener,CirqueProgressControlViewNew.OnProgressChangeListener,AdapterView.OnItemClickListener{

    /**
     * Message codes handled by mHandler; worker threads and the Timer task post them so UI work
     * runs on the main thread.
     */
    public final static int TAKE_PHOTO_BACK = 0;
    public final static int TAKE_VIDEO_REFLASH_TIME = 1;
    public final static int TAKE_VIDEO_START_RECODER = 2;
    public final static int TAKE_VIDEO_FINISH_RECODER = 4;
    public final static int DEVICE_TAKE_PHOTO_CLICK = 5;
    public final static int SET_RESOLUTION_BACK = 6;
    public final static int DEVICE_TAKE_VIDEO_CLICK = 7;


    private final ArrayList<String> args = new ArrayList<>();

    private TransformativeImageView mCameraShowView;

    private CirqueProgressControlViewNew mCirqueProgressRotation;

    private LinearLayout mTakeVideoTimeRl;
    private TextView mTakeVideoTime;
    private View mTakeVideoTimeDot;

    private ImageView mCameraSave;
    private ImageView mCameraTakeAction;
    private ImageView mCameraTakeShow;

    private RelativeLayout mCameraResolutionRl;
    private ImageView mCameraResolution;

    private RelativeLayout mGotoSettingRl;
    private ImageView mGotoSetting;

    private RelativeLayout mScreenChangeRl;
    private ImageView mScreenChange;

    private ImageView mWindowIv;
    /**
     * Seconds recorded so far, advanced once per tick of the recording Timer and reset to 0 when
     * recording ends.
     */
    private int mRecoderTime = 0;

    /**
     * True between onStart and onStop; decides whether a finished recording refreshes the
     * thumbnail and whether a detached device opens the init screen or just finishes.
     */
    private boolean isVisible = true;

    private boolean isLand;

    private RelativeLayout mCameraTopBar;
    private RelativeLayout mCameraBottomBar;

    private GuideView mGguideView;
    private boolean isGuideViewShow = false;

    private Timer timer;

    private SpUtils spUtils;

    /**
     * Mode flag for the main shutter button: true takes a photo, false starts or stops video.
     */
    private boolean TAKE_ACTION_IS_PHOTO = true;

    private PopupWindow popupWindow;

    // 存储器设备返回的相机数据
    private AOADeviceCameraData aoaDeviceCameraData = new AOADeviceCameraData();

    /**
     * Filled by changeResolution and read by index in onItemClick's worker thread, so the list
     * order must match the popup adapter's rows.
     */
    private ArrayList<AOADeviceCameraResolution> resolutionArray = new ArrayList<>();
    //摄像头显示线程
    private LoopThreadRotation mThread;

    private WindowManager mWindowManager;

    /**
     * Latest frame from message 100; the photo thread saves it and the floating window shows it
     * when first created.
     */
    private Bitmap mBitmap;

    private Animation alphaAnimation;

    private TextView mTemperature;

    /**
     * Tracks whether a tap on the preview last hid the controls, so the next tap shows them again.
     */
    private boolean mBottonIsHide = false;

    //悬浮窗布局参数
    private WindowManager.LayoutParams mLayout;
    /**
     * Non-null exactly while the floating window is attached; each removal path nulls it so
     * removeView is not called twice.
     */
    View mWindowsView;

    /**
     * Built with the no-argument Handler constructor during activity construction, so it runs on
     * the main looper. Overriding dispatchMessage handles every message here directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what){
                case TAKE_PHOTO_BACK:
                    // Re-enables the shutter that onClick disabled before the save thread started;
                    // obj holds the Boolean result of isSavePhotoSuccful.
                    mCameraTakeAction.setEnabled(true);
                    boolean isSave = (Boolean) msg.obj;
                    if (isSave){
                        showLastTakeDataThumb();
                        UtilTools.showToast(HomepageRotationOffetActivity.this,Strings.getString(R.string.Camera_Tip_Message_Save_Success,HomepageRotationOffetActivity.this));
                    } else {
                        UtilTools.showToast(HomepageRotationOffetActivity.this,Strings.getString(R.string.Camera_Tip_Message_Save_Failed,HomepageRotationOffetActivity.this));
                    }
                    break;

                case TAKE_VIDEO_REFLASH_TIME:
                    // timeToStr is given milliseconds, so a count of 65 seconds is passed as
                    // 65000.
                    String recoderTime = VideoUtils.timeToStr(mRecoderTime*1000);
                    mTakeVideoTime.setText(recoderTime);
                    break;

                case TAKE_VIDEO_START_RECODER:
                    // arg1 carries the start result; only 0 switches the UI into recording mode
                    // and starts the timer.
                    int errCode = msg.arg1;
                    if (errCode == 0){
                        //开始录制视频
                        reflshUI2Recoder();
                    } else {
                        UtilTools.showToast(HomepageRotationOffetActivity.this,Strings.getString(R.string.Camera_Tip_Message_Save_Failed,HomepageRotationOffetActivity.this));
                    }

                    break;
                case TAKE_VIDEO_FINISH_RECODER:
                    // When the screen is visible, the progress dialog opened by sendFinishRecoder
                    // is closed and the thumbnail reloaded; when it is not, only the saved path
                    // and toast are handled.
                    if (isVisible){
                        MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
                        int errorCode = msg.arg1;
                        if (errorCode == 0){
                            // RECODER_VIDEO_PATH was set by startSendRecoder; storing it as
                            // LAST_SAVE_PATH makes the thumbnail show the new video.
                            spUtils.putString(Constant.LAST_SAVE_PATH, Constant.RECODER_VIDEO_PATH);
                            showLastTakeDataThumb();
                            UtilTools.showToast(HomepageRotationOffetActivity.this,Strings.getString(R.string.Camera_Tip_Message_Save_Success,HomepageRotationOffetActivity.this));
                        } else {
                            UtilTools.showToast(HomepageRotationOffetActivity.this,Strings.getString(R.string.Camera_Tip_Message_Save_Failed,HomepageRotationOffetActivity.this));
                        }
                    } else {
                        int errorCode = msg.arg1;
                        if (errorCode == 0){
                            spUtils.putString(Constant.LAST_SAVE_PATH, Constant.RECODER_VIDEO_PATH);
                            UtilTools.showToast(HomepageRotationOffetActivity.this,Strings.getString(R.string.Camera_Tip_Message_Save_Success,HomepageRotationOffetActivity.this));
                        } else {
                            UtilTools.showToast(HomepageRotationOffetActivity.this,Strings.getString(R.string.Camera_Tip_Message_Save_Failed,HomepageRotationOffetActivity.this));
                        }
                    }
                    break;

                // Device-triggered captures call takePhoto directly, without disabling the shutter
                // button first.
                case DEVICE_TAKE_PHOTO_CLICK:
                    takePhoto();
                    break;

                case DEVICE_TAKE_VIDEO_CLICK:
                    takeVideo();
                    break;
                // A frame message: obj must be a Bitmap, which becomes the preview image, the
                // stored mBitmap and, if the floating window exists, its image too.
                case 100:
                    Bitmap convertJpegData = (Bitmap) msg.obj;
                    //摄像头开始显示
                    mBitmap = convertJpegData;
                    mCameraShowView.setImageBitmap(convertJpegData);
                    if (mWindowIv != null){
                        mWindowIv.setImageBitmap(convertJpegData);
                    }
                    break;
                // Message 101 ends a recording through the same path as the stop button, without
                // the UI reset done by takeVideo.
                case 101:
                    sendFinishRecoder();
                    break;



                case SET_RESOLUTION_BACK:
                    // obj is the boxed int error code posted by onItemClick; 0 means both the
                    // config read and write succeeded.
                    int result = (int) msg.obj;
                    if (result == 0){
                        UtilTools.showToast(HomepageRotationOffetActivity.this,Strings.getString(R.string.Camera_Tip_Message_Save_Success,HomepageRotationOffetActivity.this));
                    } else {
                        UtilTools.showToast(HomepageRotationOffetActivity.this,Strings.getString(R.string.Camera_Tip_Message_Save_Failed,HomepageRotationOffetActivity.this));
                    }
                    MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);

                    break;

            }
        }
    };

    float x;
    float y;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here: the progress dialog and orientation are set first, then views are
        // found before initData and initListener use them.
        setContentView(R.layout.activity_homepage_rotationoffset);
        //屏幕保持长亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        MainFrameHandleInstance.getInstance().initCenterProgressDialog(HomepageRotationOffetActivity.this, Z_TYPE.SINGLE_CIRCLE);
        setPhoneOrLand();
        alphaAnimation = AnimationUtils.loadAnimation(this,R.anim.recode_dot);
        initView();
        initData();
        initListener();
    }

    //手机屏幕默认竖屏，平板屏幕默认横屏
    private void setPhoneOrLand() {
        // Phones are locked to portrait and tablets to landscape; the choice comes from
        // AppSrceenInfo, not from the current rotation.
        if (AppSrceenInfo.getInstance().isPhoneVersion()){
            //竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            //横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the first-run guide is rebuilt each time until its click view
        // is tapped.
        setGuideView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Entering the foreground marks storage mode on and clears the detach flag, and removes
        // any floating window left from onStop.
        Constant.IS_USTORAGE_MODE = true;
        Constant.IS_DEVICE_PULLOUT = false;
        isVisible = true;
        if (mWindowsView != null && mWindowManager != null){
            mWindowManager.removeView(mWindowsView);
            mWindowsView = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A stopped activity shows the floating preview only when the feature switch is on and the
        // device was not unplugged; the detach broadcast sets IS_DEVICE_PULLOUT first, so no
        // window appears after a pull-out.
        isVisible = false;
        LogWD.writeMsg(this,8,"FunctionSwitch.SHOW_WINDOE_VIEW "+ FunctionSwitch.SHOW_WINDOE_VIEW);
        if (FunctionSwitch.SHOW_WINDOE_VIEW && !Constant.IS_DEVICE_PULLOUT){
            showWindowview();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){

        switch(keyCode){
            // Back opens the exit dialog and returns true, so the default finish does not run.
            case KeyEvent.KEYCODE_BACK:
                AppExitDialog appExistDlg = new AppExitDialog(this, R.style.wdDialog);
                appExistDlg.setCanceledOnTouchOutside(false);
                appExistDlg.show();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void setGuideView() {
        // A missing preference counts as first run because of the true default; the flag is
        // cleared only from the guide's click handler.
        boolean isFirstRun =  spUtils.getBoolean(Constant.APP_IS_FIRST_RUN,true);
        if (isFirstRun){
            final View inflate = View.inflate(this, R.layout.guideview_layout, null);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            inflate.setLayoutParams(layoutParams);
            final TextView clickView = (TextView) inflate.findViewById(R.id.guide_view_click);
            TextView contentView = (TextView) inflate.findViewById(R.id.guide_view_content);

            clickView.setText(Strings.getString(R.string.App_GuideView_Click,this));
            contentView.setText(Strings.getString(R.string.App_GuideView_Content,this));

            Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/senty.ttf");
            clickView.setTypeface(typeface);
            contentView.setTypeface(typeface);

            // The guide highlights the preview view with a circular cut-out and uses the inflated
            // layout as its content; clickView is the only view that closes it.
            mGguideView = GuideView.Builder
                    .newInstance(this)
                    .setTargetView(mCameraShowView)
                    .setCustomGuideView(inflate)
                    .setClickView(clickView)
                    .setDirction(GuideView.Direction.CENTER)
                    .setShape(GuideView.MyShape.CIRCULAR)
                    .setBgColor(getResources().getColor(R.color.guide_view_bg))
                    .setOnClickViewListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mGguideView != null){
                                mGguideView.hide();
                                isGuideViewShow = false;
                                inflate.setVisibility(View.GONE);
                                spUtils.putBoolean(Constant.APP_IS_FIRST_RUN,false);
                            }
                        }
                    });


            mGguideView.show();
            // While this is true, onClick ignores every control.
            isGuideViewShow = true;
        }
    }

    private void initView() {

        mCameraShowView = (TransformativeImageView)findViewById(R.id.homepage_camera_photoview);

        mCirqueProgressRotation = (CirqueProgressControlViewNew)findViewById(R.id.camera_rotation_progress);

        mTakeVideoTimeRl = (LinearLayout)findViewById(R.id.camera_take_recode_rl);
        mTakeVideoTime = (TextView)findViewById(R.id.camera_take_recode_time);
        mTakeVideoTimeDot = findViewById(R.id.camera_take_recode_dot);

        mCameraSave = (ImageView)findViewById(R.id.camera_save_data);
        mCameraTakeAction = (ImageView)findViewById(R.id.camera_take_action);

        mCameraTakeShow = (ImageView)findViewById(R.id.camera_take_action_show);
        mCameraResolution = (ImageView)findViewById(R.id.camera_take_more_resolution);
        mCameraResolutionRl = (RelativeLayout)findViewById(R.id.camera_take_resolution_rl);

        mGotoSetting = (ImageView)findViewById(R.id.homepage_setting);
        mGotoSettingRl = (RelativeLayout)findViewById(R.id.homepage_setting_rl);

        mScreenChangeRl = (RelativeLayout)findViewById(R.id.camera_take_screen_rl);
        mScreenChange = (ImageView)findViewById(R.id.camera_screen_change);

        mCameraTopBar = (RelativeLayout)findViewById(R.id.camera_top_bar);
        mCameraBottomBar = (RelativeLayout)findViewById(R.id.camera_bottom_bar);

        mTemperature = (TextView)findViewById(R.id.camera_temperature);
    }

    private void initData() {
        // spUtils must exist before setGuideView runs in onResume and before showLastTakeDataThumb
        // below.
        spUtils = new SpUtils(this);

        //启动显示线程，持续获取图像显示
        mThread = LoopThreadRotation.getInstance();
        mThread.setLoopThreadRotationParametes(mHandler, aoaDeviceCameraData);
        mThread.start();

        // TAKE_ACTION_IS_PHOTO starts true, so the screen always opens in photo mode.
        if (TAKE_ACTION_IS_PHOTO){
            setPhotoMode();
        }else {
            setVideoMode();
        }

        registerBoadcastReceiverHandle();

        showLastTakeDataThumb();
    }

    private void showLastTakeDataThumb() {
        // An empty or missing path falls back to the default drawable; both branches crop to
        // centre and then clip to a circle.
        String path = spUtils.getString(Constant.LAST_SAVE_PATH, "");
        if (!TextUtils.isEmpty(path)){
            Glide.with(this).load(path)
                    .transform(new CenterCrop(this), new GlideCircleTransform(this))
                    .into(mCameraSave);
        } else {
            Glide.with(this).load(R.drawable.ic_camera_photo_default)
                    .transform(new CenterCrop(this), new GlideCircleTransform(this))
                    .into(mCameraSave);
        }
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
        mCameraShowView.setOnClickListener(this);
        mCirqueProgressRotation.setChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        // Blocks every button while the first-run guide is on screen.
        if (isGuideViewShow){
            return;
        }

        switch (v.getId()){
            case R.id.camera_save_data:
                // Opening the file browser and the settings screen is refused while a video is
                // being recorded.
                if (!Constant.IS_RECODER_VIDEO){
                    //预览文件
                    MainFrameHandleInstance.getInstance().showFileShowActivity(HomepageRotationOffetActivity.this);
                }
                break;
            case R.id.camera_screen_change:
            case R.id.camera_take_screen_rl:
                //摄像头旋转
                cameraRotate();
                break;
            case R.id.camera_take_action:
                if (TAKE_ACTION_IS_PHOTO){
                    // The shutter stays disabled until TAKE_PHOTO_BACK arrives, which prevents
                    // overlapping saves from repeated taps.
                    mCameraTakeAction.setEnabled(false);
                    takePhoto();
                }else {
                    takeVideo();
                }

                break;

            case R.id.camera_take_action_show:
                if (TAKE_ACTION_IS_PHOTO){
                    setVideoMode();

                } else {
                    setPhotoMode();
                }

                break;

            case R.id.camera_take_more_resolution:
            case R.id.camera_take_resolution_rl:
                changeResolution();
                break;

            case R.id.homepage_camera_photoview:
                //按钮隐藏控制
                setButtonIsHide();
                break;

            // Both small_ ids belong to the floating window layout, whose buttons use this
            // activity as their click listener.
            case R.id.small_camera_take_action:
                takePhoto();
                break;

            case R.id.small_rempve_view:
                // Closing the floating window removes it and clears the reference so onStart does
                // not remove it again.
                if (mWindowManager != null && mWindowsView != null){
                    mWindowManager.removeView(mWindowsView);
                    mWindowsView = null;
                }
                break;

            case R.id.homepage_setting:
            case R.id.homepage_setting_rl:
                //进入设置界面
                if (!Constant.IS_RECODER_VIDEO){
                    MainFrameHandleInstance.getInstance().showSettingActivity(HomepageRotationOffetActivity.this);
                }
                break;
            default:
                break;
        }
    }

    private void setButtonIsHide() {
        //录像的时候不做隐藏处理
        if (Constant.IS_RECODER_VIDEO){
            return;
        }
        if (mBottonIsHide){
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }

        mBottonIsHide = !mBottonIsHide;
    }


    /**
     * Builds the resolution popup from live device data: the current config is read first because
     * its bFormatType selects which resolution list the device returns.
     */
    private void changeResolution() {
        View contentView = View.inflate(this, R.layout.popupwindow_resolution, null);
        ListView resolutionLv = (ListView)contentView.findViewById(R.id.pop_resolution_lv);

        AOADeviceCameraConfig aoaDeviceCameraConfig = new AOADeviceCameraConfig();
        //获取当前配置信息
        int errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraConfigGet(aoaDeviceCameraConfig, Constant.CAMERA_MARK);
        LogWD.writeMsg(this,2,"获取当前配置信息: errCode： " + errCode +
                "aoaDeviceCameraConfig.toString(): " + aoaDeviceCameraConfig.toString());

        AOADeviceCameraResolution transferCameraResolution  = new AOADeviceCameraResolution();
        // Cleared first so that opening the popup again does not append a second copy of the list.
        resolutionArray.clear();

        errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraResolutionGet(transferCameraResolution,resolutionArray, aoaDeviceCameraConfig.bFormatType,Constant.CAMERA_MARK);
        LogWD.writeMsg(this,2,"获取当前可支持分辨率信息: errCode： " + errCode +
                "resolutionArray.size(): " + resolutionArray.size());

        resolutionLv.setAdapter(new ResolutionChooseAdapter(this,aoaDeviceCameraConfig,resolutionArray));
        resolutionLv.setOnItemClickListener(this);
        // The popup is 100 dp wide; the x offset of -50 dp plus half the icon width centres it
        // under the icon. At density 2 with a 40 px icon, the offset is -100 + 20 = -80 px, so the
        // popup's centre lands on the icon's centre.
        popupWindow = new PopupWindow(contentView, AppSrceenInfo.getInstance().dip2px(this,100), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(mCameraResolution,-AppSrceenInfo.getInstance().dip2px(this,50)+mCameraResolution.getMeasuredWidth()/2,0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // The progress dialog stays up until SET_RESOLUTION_BACK closes it, whichever error code
        // comes back.
        MainFrameHandleInstance.getInstance().showCenterProgressDialog(true);
        if (popupWindow != null){
            popupWindow.dismiss();
        }
        new Thread(){

            @Override
            public void run() {
                //选择设备分辨率
                AOADeviceCameraResolution cameraResolution = resolutionArray.get(position);
                //修改设备相机配置信息
                AOADeviceCameraConfig aoaDeviceCameraConfig = new AOADeviceCameraConfig();
                int errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraConfigGet(aoaDeviceCameraConfig, Constant.CAMERA_MARK);
                LogWD.writeMsg(this,2,"获取当前配置信息: errCode： " + errCode +
                        "aoaDeviceCameraConfig.toString(): " + aoaDeviceCameraConfig.toString());

                if (errCode == 0){
                    aoaDeviceCameraConfig.SetWidth(cameraResolution.wWidth);
                    aoaDeviceCameraConfig.SetHeight(cameraResolution.wHeight);
                    aoaDeviceCameraConfig.SetFrameInterval(cameraResolution.dwDefaultFrameInterval);

                    errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraConfigSet(aoaDeviceCameraConfig, Constant.CAMERA_MARK);
                    LogWD.writeMsg(this,2,"设置当前配置信息: errCode： " + errCode +
                            "aoaDeviceCameraConfig.toString(): " + aoaDeviceCameraConfig.toString());

                    if (errCode == 0){
                        int path = aoaDeviceCameraConfig.bFormatType;
                    }
                }


                // errCode is whichever call ran last: the failed read, or the set result when the
                // read succeeded.
                Message obtain = Message.obtain();
                obtain.what = SET_RESOLUTION_BACK;
                obtain.obj = errCode;
                mHandler.sendMessage(obtain);
            }
        }.start();
    }

    private void cameraRotate() {
        // Each tap adds a quarter turn to an absolute angle: CAMERA_ROTATE_TIMES 0 gives 90, 1
        // gives 180, 2 gives 270, and 3 gives 360, which becomes 0 while the counter wraps back to
        // 0.
        Constant.CAMERA_ROTATE = 90 + Constant.CAMERA_ROTATE_TIMES*90;
        if (Constant.CAMERA_ROTATE == 360){
            Constant.CAMERA_ROTATE = 0;
        }
        if (Constant.CAMERA_ROTATE_TIMES == 3){
            Constant.CAMERA_ROTATE_TIMES = 0;
        } else {
            Constant.CAMERA_ROTATE_TIMES++;
        }

        //屏幕要按缩放后的原始位置旋转
        Matrix matrix = mCameraShowView.getmMatrix();
        RectF mImageRect = mCameraShowView.getmImageRect();
        matrix.postRotate(Constant.CAMERA_ROTATE,mImageRect.centerX(),mImageRect.centerY());
        mCameraShowView.setImageMatrix(matrix);
        mCameraShowView.applyMatrix();
    }

    /**
     * 录制视频
     */
    private void takeVideo() {
        // The timer doubles as the recording state: null starts a recording, non-null stops it and
        // restores the controls.
        if (timer == null){
            //开始录制
            startSendRecoder();
        } else {
            //结束录制
            sendFinishRecoder();
            reflashUI2RecoderEnd();
        }
    }

    private void reflshUI2Recoder() {
        // Recording mode hides every control except the shutter and the time label; in landscape
        // the top bar is hidden as well.
        mGotoSettingRl.setVisibility(View.GONE);
        mScreenChange.setVisibility(View.GONE);
        mCameraResolutionRl.setVisibility(View.GONE);
        mCameraResolution.setVisibility(View.GONE);
        mCameraTakeShow.setVisibility(View.GONE);
        mCameraSave.setVisibility(View.GONE);
        mScreenChangeRl.setVisibility(View.GONE);

        if (isLand){
            mCameraTopBar.setVisibility(View.GONE);
            mCameraTakeShow.setVisibility(View.GONE);
            mCameraSave.setVisibility(View.GONE);
        }

        mCameraTakeAction.setImageResource(R.drawable.ic_camera_take_video_press);
        mTakeVideoTimeDot.setVisibility(View.VISIBLE);
        // The first tick runs at once and later ticks follow every 1000 ms, so the label starts at
        // zero and advances once per second.
        timer = new Timer();
        timer.schedule(new ReflashTimerTask(),0,1000);
        mTakeVideoTimeDot.startAnimation(alphaAnimation);
        // Set only after the start succeeded; other screens and the detach receiver check this
        // flag.
        Constant.IS_RECODER_VIDEO = true;
    }

    private void startSendRecoder() {
        //开始录制视频
        new Thread(){

            @Override
            public void run() {

                // Colons in the timestamp become underscores to build the file name; the path is
                // kept in a static so the finish handler can save it as the last capture.
                String timeFromLong = UtilTools.getMsecTimeFromLong(System.currentTimeMillis());
                timeFromLong = timeFromLong.replace(":","_");

                String path = AppPathInfo.getSaveCameraDataPath()+ File.separator+"Video_"+timeFromLong;
                Constant.RECODER_VIDEO_PATH = path;
                LogWD.writeMsg(this,16,"take photo savePath: "+ path);
                int errorCode = 0;
                Video.getInstance().handleStartRecording(path,Constant.RECODER_VIDEO_WIDTH,Constant.RECODER_VIDEO_HEIGHT);
                LogWD.writeMsg(this,16,"jpeg2videoBegin errCode: " + errorCode);

                Message obtain = Message.obtain();
                // arg1 is always 0 here, so the handler always takes the success branch for a
                // started recording.
                obtain.arg1 = 0;
                obtain.what = TAKE_VIDEO_START_RECODER;
                mHandler.sendMessage(obtain);
            }
        }.start();

    }

    private void reflashUI2RecoderEnd() {
        // Restores the controls hidden by reflshUI2Recoder and brings the shutter back to its
        // video icon.
        mGotoSetting.setVisibility(View.VISIBLE);
        mGotoSettingRl.setVisibility(View.VISIBLE);
        mScreenChange.setVisibility(View.VISIBLE);
        mCameraResolutionRl.setVisibility(View.VISIBLE);
        mCameraResolution.setVisibility(View.VISIBLE);
        mCameraTakeShow.setVisibility(View.VISIBLE);
        mCameraSave.setVisibility(View.VISIBLE);
        mScreenChangeRl.setVisibility(View.GONE);

        if (isLand){
            mCameraTopBar.setVisibility(View.VISIBLE);
            mCameraTakeShow.setVisibility(View.VISIBLE);
            mCameraSave.setVisibility(View.VISIBLE);
        }

        mCameraTakeAction.setImageResource(R.drawable.camera_take_video_selecter);
        mTakeVideoTimeDot.setVisibility(View.INVISIBLE);
        // Cancelling and nulling the timer returns takeVideo to its start state; the count is
        // reset and refreshed so the label shows zero.
        timer.cancel();
        timer = null;
        mRecoderTime = 0;
        mHandler.sendEmptyMessage(TAKE_VIDEO_REFLASH_TIME);

        mTakeVideoTimeDot.clearAnimation();
    }

    private class ReflashTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's own thread, so it only posts a refresh message and leaves the
            // label to the handler.
            mHandler.sendEmptyMessage(TAKE_VIDEO_REFLASH_TIME);
            mRecoderTime++;
        }
    }

    private void sendFinishRecoder() {
        // The progress dialog opened here is closed by the TAKE_VIDEO_FINISH_RECODER branch while
        // the activity is visible.
        MainFrameHandleInstance.getInstance().showCenterProgressDialog(true);
        //结束录制
        new Thread(){

            @Override
            public void run() {
                // The recording flag is cleared on the worker thread before the stop call, so the
                // controls stop being locked before stopping finishes.
                Constant.IS_RECODER_VIDEO = false;
                int errorCode = 0;
                Video.getInstance().handleStopRecording();
                LogWD.writeMsg(this,16,"jpeg2videoEnd errCode: " + errorCode);
                Message obtain = Message.obtain();
                obtain.arg1 = 0;
                obtain.what = TAKE_VIDEO_FINISH_RECODER;
                mHandler.sendMessage(obtain);
            }
        }.start();
    }

    //拍摄照片操作
    private void takePhoto() {
        LogWD.writeMsg(this,16,"take photo");
        // The shutter sound plays on the main thread before the save thread starts.
        UtilTools.playTakePhotoAudio(this);
        new Thread(){
            @Override
            public void run() {
                boolean isRight = isSavePhotoSuccful();

                Message obtain = Message.obtain();
                obtain.what = TAKE_PHOTO_BACK;
                obtain.obj = isRight;
                mHandler.sendMessage(obtain);
            }
        }.start();
    }

    /**
     * Runs on the save thread and writes the latest frame, mBitmap, to a timestamped file in the
     * capture folder, creating the folder when it is missing.
     */
    private boolean isSavePhotoSuccful(){
        boolean result = false;

        String timeFromLong = UtilTools.getMsecTimeFromLong(System.currentTimeMillis());
        timeFromLong = timeFromLong.replace(":","_");

        //存储文件
        File father = new File(AppPathInfo.getSaveCameraDataPath());
        if (!father.exists()){
            UtilTools.createFolderInSdcard(AppPathInfo.getSaveCameraDataPath());
        }

        String path = AppPathInfo.getSaveCameraDataPath()+ File.separator+"Image_"+timeFromLong+ Constant.SAVE_PHOTO_SUFFIX;
        LogWD.writeMsg(this,16,"take photo savePath: "+ path);
        boolean isPathRight = UtilTools.createFileInfSdcard(path);
        LogWD.writeMsg(this,16,"take photo creat savePath: "+ isPathRight);
        // Media indexing and the last-path update happen only when the file could be created;
        // result reports whether the bitmap write itself succeeded.
        if (isPathRight){
            result = FileUtil.bytesToImageBitmap(mBitmap,path);
            OperateLocalMedia.getInstance().updateMediaSqlite(this,path);
            spUtils.putString(Constant.LAST_SAVE_PATH,path);
        }

        LogWD.writeMsg(this,16,"take photo save: "+ result);
        return result;
    }

    /**
     * Called by the rotation dial: rotationDegrees is applied to the current matrix around the
     * image centre, and the dial's progress value is stored as the shared rotation angle.
     */
    @Override
    public void onProgressChange(int position, int progress, int rotationDegrees) {
        //屏幕要旋转
        Matrix matrix = mCameraShowView.getmMatrix();
        RectF mImageRect = mCameraShowView.getmImageRect();
        matrix.postRotate(rotationDegrees,mImageRect.centerX(),mImageRect.centerY());
        mCameraShowView.setImageMatrix(matrix);
        mCameraShowView.applyMatrix();

        Constant.CAMERA_ROTATE = progress;
    }

    @Override
    public void onProgressChangeEnd(int position, int progress, int rotationDegrees) {

    }

    /**
     * Switching modes only swaps icons and the time label; the shutter handler reads
     * TAKE_ACTION_IS_PHOTO to pick photo or video.
     */
    private void setVideoMode() {
        TAKE_ACTION_IS_PHOTO = false;
        mTakeVideoTimeRl.setVisibility(View.VISIBLE);
        mCameraTakeAction.setImageResource(R.drawable.camera_take_video_selecter);
        mCameraTakeShow.setImageResource(R.drawable.ic_camera_take_photo);
    }

    private void setPhotoMode() {
        TAKE_ACTION_IS_PHOTO = true;
        mTakeVideoTimeRl.setVisibility(View.GONE);
        mCameraTakeAction.setImageResource(R.drawable.camera_take_photo_selecter);
        mCameraTakeShow.setImageResource(R.drawable.ic_camera_take_video);
    }

    /**
     * 注册广播
     */
    private HomePageRegisterReceiver mRegisterBoadcastReceiver = null;
    /**
     * Listens for the device-status, language and temperature actions; only the device-status
     * action changes state.
     */
    public void registerBoadcastReceiverHandle(){
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("DeviceStatusChangeNotifyReflash");
        intentFilter.addAction("languageChangeNotify");
        intentFilter.addAction("Device_Temperature");

        mRegisterBoadcastReceiver = new HomePageRegisterReceiver();
        registerReceiver(mRegisterBoadcastReceiver,intentFilter);
    }

    private class HomePageRegisterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogWD.writeMsg(this,8,"HomePageRegisterReceiver onReceive() action = " + action);
            switch (action){
                // On a device status change the device is marked as pulled out, an ongoing
                // recording is stopped through takeVideo, and the floating window is removed
                // before leaving this screen.
                case "DeviceStatusChangeNotifyReflash":
                    Constant.IS_DEVICE_PULLOUT = true;
                    Constant.IS_USTORAGE_MODE = false;
                    if (Constant.IS_RECODER_VIDEO){
                        takeVideo();
                    }

                    if (mWindowsView != null && mWindowManager != null){
                        mWindowManager.removeView(mWindowsView);
                        mWindowsView = null;
                    }

                    // A visible screen moves to the init activity; a background one just finishes,
                    // so nothing is started from the background.
                    if (isVisible){
                        Constant.IS_INITPAGE_SHOW = true;
                        MainFrameHandleInstance.getInstance().showInitActivity(HomepageRotationOffetActivity.this);
                    } else {
                        finish();
                    }

                    break;

                case "languageChangeNotify":
                    //语言变化
                    break;
                case "Device_Temperature":
                    LogWD.writeMsg(this,4,"温度变化");

                    break;
                default:
                    break;

            }
        }
    }

    /**
     * Builds the floating preview shown while stopped: a 210 by 135 dp window pinned to the
     * top-left origin and moved by dragging.
     */
    private void showWindowview(){
        mWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        mLayout = new WindowManager.LayoutParams();

        // 设置 type (重点)
        if (Build.VERSION.SDK_INT >= 26) {
            mLayout.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else { // API < 26
            mLayout.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        // Not focusable, so key events keep going to whatever window is underneath.
        mLayout.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        mLayout.format = 1;
        mLayout.gravity = Gravity.LEFT|Gravity.TOP;
        mLayout.width = AppSrceenInfo.getInstance().dip2px(this,210);
        mLayout.height = AppSrceenInfo.getInstance().dip2px(this,135);
        mWindowsView = View.inflate(this, R.layout.window_view_camera, null);
        ImageView small_rempve_view = (ImageView)mWindowsView.findViewById(R.id.small_rempve_view);
        ImageView small_camera_take_action = (ImageView)mWindowsView.findViewById(R.id.small_camera_take_action);
        small_rempve_view.setOnClickListener(this);
        small_camera_take_action.setOnClickListener(this);

        // Assigning mWindowIv makes message 100 mirror new frames into this window; it starts with
        // the last stored frame.
        mWindowIv = (ImageView)mWindowsView.findViewById(R.id.small_microscope_photoview);

        mWindowIv.setImageBitmap(mBitmap);
        // 显示悬浮窗
        mWindowManager.addView(mWindowsView, mLayout);
        //拖动悬浮窗
        mWindowsView.setOnTouchListener(new View.OnTouchListener() {
            float mTouchStartX;
            float mTouchStartY;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                x = event.getRawX();
                y = event.getRawY()-25;
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        // The touch point inside the window is saved on press, so moves set the
                        // window origin to the raw pointer minus that offset and the grabbed spot
                        // stays under the finger.
                        mTouchStartX = event.getX();
                        mTouchStartY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mLayout.x = (int) (x - mTouchStartX);
                        mLayout.y = (int) (y - mTouchStartY);
                        mWindowManager.updateViewLayout(mWindowsView, mLayout);  //刷新显示
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Applies one visibility to the bars, their icon containers and the shutter; used by
     * setButtonIsHide to show or hide all controls together.
     */
    private void setVisibility(int visibility){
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
}
