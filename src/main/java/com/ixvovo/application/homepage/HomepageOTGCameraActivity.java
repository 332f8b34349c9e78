/*
 * Runs the main screen for a USB video camera attached over OTG. It opens the camera when a device
 * attaches and draws each preview frame as a bitmap into a rotatable image view. Frames arrive on
 * a background callback and are decoded and optionally rotated on a new thread. The bitmap then
 * goes to the main-thread Handler, which also handles photo-saved, recording-finished and
 * timer-tick messages. The flags isPreview, isRequest and isSetResolution carry preview,
 * permission and resolution-change state across the USB callbacks, while static fields in Constant
 * and UVCCamera carry state to other screens and to the camera layer.
 */
package com.ixvovo.application.homepage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.jiangdg.usbcamera.UVCCameraHelper;
import com.jiangdg.usbcamera.utils.FileUtils;
import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraResolution;
import com.serenegiant.usb.CameraDialog;
import com.serenegiant.usb.Size;
import com.serenegiant.usb.USBMonitor;
import com.serenegiant.usb.UVCCamera;
import com.serenegiant.usb.common.AbstractUVCCameraHandler;
import com.serenegiant.usb.encoder.RecordParams;
import com.serenegiant.usb.widget.CameraViewInterface;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.devicefound.AcceptLicenseInstance;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.homepage.adapter.ResolutionChooseAdapter;
import com.ixvovo.application.homepage.dialog.AppExitDialog;
import com.ixvovo.application.homepage.view.CirqueProgressControlViewNew;
import com.ixvovo.application.homepage.view.GlideCircleTransform;
import com.ixvovo.application.homepage.view.GuideView;
import com.ixvovo.application.homepage.view.TransformativeImageView;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.i4seasonUtil.AppSrceenInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.i4seasonUtil.VideoUtils;
import com.ixvovo.application.i4seasonUtil.media.OperateLocalMedia;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;
import com.ixvovo.application.recoder.I4seasonRecoderInstanse;
import com.ypcc.otgcamera.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the camera dialog parent, the surface callback, the helper's device-connect listener,
 * the click and list-item listeners and the rotation dial listener, so this one object receives
 * every event the screen reacts to.
 */
public class HomepageOTGCameraActivity extends Activity implements CameraDialog.CameraDialogParent, CameraViewInterface.Callback, UVCCameraHelper.OnMyDevConnectListener
        , View.OnClickListener, AdapterView.OnItemClickListener,CirqueProgressControlViewNew.OnProgressChangeListener {
    private ImageView mCameraTakeAction, mCameraSave, mCameraResolution, mGotoSetting, mScreenChange,mCameraTakeShow;//拍照，去相册，更改分辨率
    private RelativeLayout mCameraResolutionRl, mGotoSettingRl, mScreenChangeRl, mCameraTopBar;//去设置页RelativeLayout
    /**
     * Message codes for mHandler: REFLASH_IMAGE_SHOW carries a Bitmap in obj,
     * TAKE_VIDEO_REFLASH_TIME carries elapsed whole seconds as an Integer, and the other two carry
     * nothing.
     */
    public static final int TAKE_PHOTO_BACK = 0x000;
    public static final int TAKE_VIDEO_FINISH_RECODER = 0x001;
    public static final int TAKE_VIDEO_REFLASH_TIME = 0x002;
    public static final int REFLASH_IMAGE_SHOW = 0x003;
    private SpUtils spUtils;
    /**
     * Set when a preview is started or a connection succeeds, and cleared when it stops or fails,
     * so the surface callbacks never start or stop the preview twice.
     */
    private boolean isPreview;//正在预览中
    /**
     * Makes onAttachDev ask for permission only once per attach; onDettachDev clears it, which
     * allows the next attach to ask again.
     */
    private boolean isRequest;//是否有请求USB设备
    /**
     * When true, starting a recording also hides the top bar and ending it shows the bar again.
     */
    private boolean isLand;//横屏模式
    private PopupWindow popupWindow;//弹出的选择分辨率
    /**
     * Rebuilt by changeResolution and indexed by list position in onItemClick, so its order must
     * match the rows shown in the popup.
     */
    private ArrayList<AOADeviceCameraResolution> mResolutionList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView runs before initData because setPhotoMode touches views. acceptLicense runs
        // before initListener, so the license listener is installed before the USB monitor is
        // initialised.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otgcamera_homepage);
        alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.recode_dot);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AcceptLicenseInstance.getInstance().closeLicenseFinish();
        initView();
        initData();
        acceptLicense();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    private UVCCameraHelper mCameraHelper;
    private CameraViewInterface mUVCCameraView;
    private TransformativeImageView mCameraShowView;

    private boolean isGuideViewShow = false;
    private boolean TAKE_ACTION_IS_PHOTO = true;//拍照/录像功能模式

    /**
     * Registers USB each time the screen becomes visible, so attach events are delivered again
     * after coming back from another screen. It also clears the shared storage-mode flag.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Constant.IS_USTORAGE_MODE = false;
        isVisible = true;
        if (mCameraHelper != null) {
            mCameraHelper.registerUSB();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        isVisible = false;
    }

    /**
     * Read in onDisConnectDev to choose between showing the init screen and simply finishing this
     * one.
     */
    private boolean isVisible = true;

    // 设置返回键的监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always opens the exit dialog and returns true, which consumes the event so the
        // default finish does not run; every other key goes to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                AppExitDialog dialog = new AppExitDialog(HomepageOTGCameraActivity.this, R.style.wdDialog);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // USB is unregistered before the helper is released, so no device callbacks reach a
        // released helper.
        super.onDestroy();
        FileUtils.releaseFile();
        if (mCameraHelper != null) {
            mCameraHelper.unregisterUSB();
        }
        if (mCameraHelper!= null){
            mCameraHelper.release();
        }
    }

    private CirqueProgressControlViewNew mCirqueProgressRotation;

    private void initView() {
        // The casts rely on each layout id being the view type named here; a mismatch throws
        // ClassCastException at startup.
        mCameraShowView = (TransformativeImageView) findViewById(R.id.homepage_camera_photoview);
        mCirqueProgressRotation = (CirqueProgressControlViewNew) findViewById(R.id.camera_rotation_progress);
        mUVCCameraView = (CameraViewInterface) findViewById(R.id.homepage_camera_view);
        //拍照，去相册，更改分辨率
        mCameraTakeShow = (ImageView) findViewById(R.id.camera_take_action_show);
        mCameraTakeAction = (ImageView) findViewById(R.id.camera_take_action);
        mCameraSave = (ImageView) findViewById(R.id.camera_save_data);

        mTakeVideoTimeRl = (LinearLayout) findViewById(R.id.camera_take_recode_rl);
        mTakeVideoTime = (TextView) findViewById(R.id.camera_take_recode_time);
        mTakeVideoTimeDot = findViewById(R.id.camera_take_recode_dot);

        mCameraResolution = (ImageView) findViewById(R.id.camera_take_more_resolution);
        mCameraResolutionRl = (RelativeLayout) findViewById(R.id.camera_take_resolution_rl);
        mGotoSetting = (ImageView) findViewById(R.id.homepage_setting);
        mGotoSettingRl = (RelativeLayout) findViewById(R.id.homepage_setting_rl);
        //转屏按钮
        mScreenChangeRl = (RelativeLayout) findViewById(R.id.camera_take_screen_rl);
        mScreenChange = (ImageView) findViewById(R.id.camera_screen_change);
        mCameraTopBar = findViewById(R.id.camera_top_bar);
    }

    private void initData() {
        spUtils = new SpUtils(this);
        // Starts the screen in photo mode with the recording-time row hidden.
        setPhotoMode();
        mCameraHelper = UVCCameraHelper.getInstance();
        // The log path is handed to the camera class before any camera is opened.
        UVCCamera.mLogPath = AppPathInfo.getLogPath();
        showLastTakeDataThumb();
    }

    /**
     * Shows the last saved photo or video path as a centre-cropped, circle-clipped thumbnail on
     * the gallery button. If no path is stored it shows the default drawable, and any exception is
     * only printed.
     */
    private void showLastTakeDataThumb() {
        try {
            String path = spUtils.getString(Constant.LAST_SAVE_PATH, "");
            if (!TextUtils.isEmpty(path)) {
                Glide.with(this).load(path).transform(new CenterCrop(this), new GlideCircleTransform(this)).into(mCameraSave);
            } else {
                Glide.with(this).load(R.drawable.ic_camera_photo_default).transform(new CenterCrop(this), new GlideCircleTransform(this)).into(mCameraSave);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void initListener() {
        // Each listener below is this activity, so every tap ends up in onClick.
        mGotoSetting.setOnClickListener(this);
        mGotoSettingRl.setOnClickListener(this);
        //切换分辨率
        mCameraResolution.setOnClickListener(this);
        mCameraResolutionRl.setOnClickListener(this);
        //转屏按钮
        mScreenChangeRl.setOnClickListener(this);

        mCameraTakeShow.setOnClickListener(this);
        mCameraTakeShow.setOnClickListener(this);
        mCameraTakeAction.setOnClickListener(this);
        mCameraSave.setOnClickListener(this);
        mUVCCameraView.setCallback(this);
        // Passes this activity as the device-connect listener, which is how onAttachDev,
        // onConnectDev and the other device callbacks reach this class.
        mCameraHelper.initUSBMonitor(this, mUVCCameraView, this);
        // 添加实时视频监听
        mCameraHelper.setOnPreviewFrameListener(new AbstractUVCCameraHandler.OnPreViewResultListener() {
            @Override
            public void onPreviewResult(final byte[] nv21Yuv) {
                // Each frame gets its own thread for decoding and rotation, and the bitmap is
                // posted to mHandler because views may only be touched on the main thread.
                new Thread() {
                    @Override
                    public void run() {
                        Bitmap bmp = byteToBitmap(nv21Yuv);
                        Message message = Message.obtain();
                        message.what = REFLASH_IMAGE_SHOW;
                        message.obj = bmp;
                        mHandler.sendMessage(message);
                    }
                }.start();
            }
        });
        mCirqueProgressRotation.setChangeListener(this);

    }

    /**
     * Passes the license buffer from the camera layer to the license handler together with this
     * activity; device shutter clicks are ignored.
     */
    private UVCCamera.LicenseDelegateListener licenseDelegateListener = new UVCCamera.LicenseDelegateListener() {
        @Override
        public void acceptLicenseFinish(byte[] licenseBuf) {
            LogWD.writeMsg(this, 2, "松翰license");
            AcceptLicenseInstance.getInstance().licenseBufHandler(HomepageOTGCameraActivity.this, licenseBuf);
        }

        @Override
        public void deviceTakePhotoClick(int state) {
        }
    };

    private void acceptLicense() {
        // The listener is stored in a static field of the handler class, so it is installed only
        // when the license-check switch is on and is shared by every camera handler.
        if (FunctionSwitch.LICENSE_CHECK) {
            AbstractUVCCameraHandler.licenseDelegateListener = licenseDelegateListener;
        }
    }

    @Override
    public USBMonitor getUSBMonitor() {
        // Used by the camera dialog to reach the helper's USB monitor.
        return mCameraHelper.getUSBMonitor();
    }

    @Override
    public void onDialogResult(boolean canceled) {
        if (canceled) {
            // 点击对话框空白处取消对话框显示
            UtilTools.showToast(HomepageOTGCameraActivity.this, "取消操作");
        }
    }

    @Override
    public void onSurfaceCreated(CameraViewInterface view, Surface surface) {
        // Starts the preview only when the camera is already open and no preview is running; a
        // connect that arrives later has set isPreview itself.
        if (!isPreview && mCameraHelper.isCameraOpened()) {
            mCameraHelper.startPreview(mUVCCameraView);
            isPreview = true;
        }
    }

    @Override
    public void onSurfaceDestroy(CameraViewInterface view, Surface surface) {
        // Stops the preview only if one is running and the camera is still open, and clears the
        // flag so a new surface can start it again.
        if (isPreview && mCameraHelper.isCameraOpened()) {
            mCameraHelper.stopPreview();
            isPreview = false;
        }
    }

    private Animation alphaAnimation;

    @Override
    public void onSurfaceChanged(CameraViewInterface view, Surface surface, int width, int height) {
        //no need
    }

    @Override
    public void onAttachDev(UsbDevice device) {
        // When the helper reports no USB devices it shows a toast and returns without asking for
        // permission.
        if (mCameraHelper == null || mCameraHelper.getUsbDeviceCount() == 0) {
            UtilTools.showToast(this, "check no usb camera");
            return;
        }
        // 请求打开摄像头
        if (!isRequest) {
            isRequest = true;
            if (mCameraHelper != null) {
                // Permission is always requested for device index 0, the first device the helper
                // lists.
                mCameraHelper.requestPermission(0);
            }
        }
    }

    @Override
    public void onDettachDev(UsbDevice device) {
        // The camera is closed only if a permission request was made for this attach.
        if (isRequest) {
            //摄像头退出,关掉预览，显示初始化页面
            isRequest = false;
            mCameraHelper.closeCamera();
        }
        /**发出中断/切线成功的广播通知，关闭控制页面*/
        LogWD.writeMsg(this, 4, "掉线");
        // The steps below run on every detach: broadcast status 0, mark the device offline, show
        // the init screen and set the camera reset flag.
        MainFrameHandleInstance.getInstance().sendDeviceStatusChangeBoradcastNotify(0, this);
        Constant.IS_INITPAGE_SHOW = true;
        Constant.DEVICE_IS_ONLINE = false;
        MainFrameHandleInstance.getInstance().showInitActivity(this);
        UVCCamera.mIsReset = true;
    }

    /**
     * Delay in milliseconds, 2.5 seconds, before the connect thread checks the camera state.
     */
    private static final int SLEEP_WAIT_TIME = 2500;

    @Override
    public void onConnectDev(UsbDevice device, boolean isConnected) {
        // A failed connect clears isPreview; a successful one sets it, so a later onSurfaceCreated
        // will not start a second preview.
        if (!isConnected) {
            UtilTools.showToast(this, "fail to connect,please check resolution params");
            isPreview = false;
        } else {
            isPreview = true;
            UtilTools.showToast(this, "connecting");
            // need to wait uvccamera initialize
            new Thread(new Runnable() {
                @Override
                public void run() {
                    SystemClock.sleep(SLEEP_WAIT_TIME);
                    // A plain thread has no Looper, so prepare must come before loop; loop then
                    // blocks this thread to process its messages.
                    Looper.prepare();
                    if (mCameraHelper != null) {
                        //必须另开线程判断，否则会delay会视频无法呈现画面
                        mCameraHelper.isCameraOpened();
                    }
                    Looper.loop();
                }
            }).start();

        }
    }

    /**
     * Set in onItemClick before updateResolution, so the next onDisConnectDev is treated as part
     * of the resolution change instead of a lost device; that disconnect clears it.
     */
    private boolean isSetResolution = false;

    @Override
    public void onDisConnectDev(UsbDevice device) {
        // If no resolution change is pending, a visible screen switches to the init page and a
        // hidden one just finishes.
        if (isSetResolution) {
            isSetResolution = false;
            UtilTools.showToast(this, "disconnecting");
        } else {
            /**发出中断/切线成功的点个通知，关闭控制页面*/
            LogWD.writeMsg(this, 4, "掉线");
            if (isVisible) {
                Constant.IS_INITPAGE_SHOW = true;
                MainFrameHandleInstance.getInstance().showInitActivity(this);
            } else {
                finish();
            }
        }
    }

    //只在第一次运行时显示引导页
    private GuideView mGguideView;

    /**
     * Acts only when APP_IS_FIRST_RUN is missing or true. It puts a circular overlay over the
     * camera view and sets isGuideViewShow, which makes onClick ignore taps. Tapping the guide's
     * text hides it and stores false, so it does not appear again.
     */
    private void setGuideView() {
        final boolean isFirstRun = spUtils.getBoolean(Constant.APP_IS_FIRST_RUN, true);
        if (isFirstRun) {//第一次运行才需要设置
            final View view = View.inflate(HomepageOTGCameraActivity.this, R.layout.guideview_layout, null);//引导界面view
            view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            TextView guideContent = (TextView) view.findViewById(R.id.guide_view_content);
            TextView guideViewClick = (TextView) view.findViewById(R.id.guide_view_click);
            guideViewClick.setText(Strings.getString(R.string.App_GuideView_Click, HomepageOTGCameraActivity.this));
            guideContent.setText(Strings.getString(R.string.App_GuideView_Content, HomepageOTGCameraActivity.this));

            // The font is loaded from the assets folder; the path must exist there or
            // createFromAsset throws.
            Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/senty.ttf");
            guideViewClick.setTypeface(typeface);
            guideContent.setTypeface(typeface);

            mGguideView = GuideView.Builder
                    .newInstance(HomepageOTGCameraActivity.this)
                    .setTargetView((View) mUVCCameraView)
                    .setCustomGuideView(view)
                    .setClickView(guideViewClick)
                    .setDirction(GuideView.Direction.CENTER)
                    .setShape(GuideView.MyShape.CIRCULAR)   // 圆形
                    .setBgColor(HomepageOTGCameraActivity.this.getResources().getColor(R.color.guide_view_bg))
                    .setOnClickViewListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View clickedView) {
                            if (mGguideView != null) {
                                mGguideView.hide();
                                isGuideViewShow = false;
                                view.setVisibility(View.GONE);
                                spUtils.putBoolean(Constant.APP_IS_FIRST_RUN, false);
                            }
                        }
                    });
            mGguideView.show();
            isGuideViewShow = true;
        }
    }


    @Override
    public void onProgressChange(int lastAngle, int angle, int progressDegrees) {
        // Applies progressDegrees as a rotation about the centre of the image rect, on top of the
        // matrix the view returns, and sets the result back on the view.
        Matrix matrix = mCameraShowView.getmMatrix();
        RectF rectF = mCameraShowView.getmImageRect();
        matrix.postRotate(progressDegrees, rectF.centerX(), rectF.centerY());
        mCameraShowView.setImageMatrix(matrix);
    }

    @Override
    public void onProgressChangeEnd(int lastAngle, int angle, int progressDegrees) {
        //no needs
    }

    @Override
    public void onClick(View view) {
        // While the guide overlay is shown, every tap is ignored.
        if (isGuideViewShow) {
            return;
        }
        switch (view.getId()) {
            case R.id.camera_save_data://查看保存图片
                MainFrameHandleInstance.getInstance().showFileShowActivity(this);
                break;
            case R.id.camera_take_action:
                if (mCameraHelper == null || !mCameraHelper.isCameraOpened()) {
                    UtilTools.showToast(this, "sorry,camera open failed");
                }
                if (TAKE_ACTION_IS_PHOTO) {
                    // The button stays disabled until TAKE_PHOTO_BACK re-enables it, so a second
                    // capture cannot start before the first is saved.
                    mCameraTakeAction.setEnabled(false);
                    takePhoto();//拍照
                } else {
                    takeVideo();//录像
                }
                break;
            case R.id.camera_take_action_show:
                // The same button toggles between photo and video mode, depending on the current
                // mode.
                if (TAKE_ACTION_IS_PHOTO) {
                    setVideoMode();
                } else {
                    setPhotoMode();
                }
                break;
            case R.id.camera_take_more_resolution:
            case R.id.camera_take_resolution_rl:
                changeResolution();
                break;
            case R.id.homepage_setting:
            case R.id.homepage_setting_rl:
                MainFrameHandleInstance.getInstance().showSettingActivity(this);
                break;
        }
    }

    private void takePhoto() {
        // Colons in the time string become underscores for the file name; for example "12:30:05"
        // turns into "12_30_05", which gives Image_..12_30_05 plus the photo suffix.
        String nowDate = UtilTools.getMsecTimeFromLong(System.currentTimeMillis());//时间+秒数作为文件名称
        nowDate = nowDate.replace(":", "_");
        File savePathFile = new File(AppPathInfo.getSaveCameraDataPath());
        // The save folder is created on demand if it does not exist yet.
        if (!savePathFile.exists()) {
            UtilTools.createFolderInSdcard(AppPathInfo.getSaveCameraDataPath());
        }
        //拍照保存的路径
        String photoSavePath = AppPathInfo.getSaveCameraDataPath() + File.separator + "Image" + "_" + nowDate + Constant.SAVE_PHOTO_SUFFIX;
        LogWD.writeMsg(this, 16, "take photo savePath: " + photoSavePath);
        mCameraHelper.capturePicture(photoSavePath, new AbstractUVCCameraHandler.OnCaptureListener() {
            @Override
            public void onCaptureResult(String path) {
                //更新媒体库
                Context context = HomepageOTGCameraActivity.this;
                // The media store is updated and the path is stored as the last capture before the
                // handler refreshes the thumbnail from that stored path.
                OperateLocalMedia.getInstance().updateMediaSqlite(context, path);
                spUtils.putString(Constant.LAST_SAVE_PATH, path);
                mHandler.sendEmptyMessage(TAKE_PHOTO_BACK);
            }
        });
    }

    /**
     * Created with no looper argument, so it binds to the thread that builds the activity, which
     * is the main thread. Overriding dispatchMessage handles each message directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case TAKE_PHOTO_BACK://拍照，回显缩略图，按钮状态恢复
                    mCameraTakeAction.setEnabled(true);
                    //回显缩略图
                    showLastTakeDataThumb();
                    UtilTools.showToast(HomepageOTGCameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success, HomepageOTGCameraActivity.this));
                    break;
                case TAKE_VIDEO_FINISH_RECODER://视频录制完成，回显缩略图，按钮恢复,状态恢复
                    //回显缩略图
                    showLastTakeDataThumb();
                    reflashUI2RecoderEnd();
                    Toast.makeText(HomepageOTGCameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success, HomepageOTGCameraActivity.this), Toast.LENGTH_SHORT).show();
                    break;
                case TAKE_VIDEO_REFLASH_TIME:
                    // obj holds whole seconds and timeToStr expects milliseconds; for example 75
                    // becomes 75000.
                    int value = (int) msg.obj;
                    String timeStr = VideoUtils.timeToStr(value * 1000);
                    mTakeVideoTime.setText(timeStr);
                    break;
                case REFLASH_IMAGE_SHOW:
                    Bitmap bmp = (Bitmap) msg.obj;
                    mCameraShowView.setImageBitmap(bmp);
                    break;
                default:
                    break;
            }
        }
    };

    private TextView mTakeVideoTime;
    private LinearLayout mTakeVideoTimeRl;
    private View mTakeVideoTimeDot;
    /**
     * Created when recording starts, then cancelled and set to null when it ends.
     */
    private Timer timer;

    private void takeVideo() {
        // Toggles on the helper's recording state: the first tap starts recording and the next tap
        // stops it.
        if (!mCameraHelper.isRecording()) {//没有录制视频
            // The result callback acts only while this flag is true and clears it, so each
            // recording sends at most one finish message.
            Constant.IS_RECODER_VIDEO = true;
            String nowDate = UtilTools.getMsecTimeFromLong(System.currentTimeMillis());
            nowDate = nowDate.replace(":", "_");
            String videoSavePath = AppPathInfo.getSaveCameraDataPath() +
                    File.separator + "Video" + "_" + nowDate;
            //录制视频相关参数封装
            RecordParams recordParams = new RecordParams();
            recordParams.setRecordPath(videoSavePath);
            // A duration of 0 is passed as the record duration, and sound recording is turned off.
            recordParams.setRecordDuration(0);
            recordParams.setVoiceClose(true);    //关闭录音
            //录制视频回调
            mCameraHelper.startRecording(recordParams, new AbstractUVCCameraHandler.OnEncodeResultListener() {
                @Override
                public void onRecordResult(String videoPath) {
                    if (Constant.IS_RECODER_VIDEO) {
                        spUtils.putString(Constant.LAST_SAVE_PATH, videoPath);
                        mHandler.sendEmptyMessage(TAKE_VIDEO_FINISH_RECODER);//录制完成！
                        Constant.IS_RECODER_VIDEO = false;
                    }
                }

                @Override
                public void onEncodeResult(byte[] data, int offset, int length, long timestamp, int type) {
                }
            });
            UtilTools.showToast(this, "start record...");
            reflshUI2Recoder();
        } else {
            // Restores the controls right after asking the recorder to stop.
            mCameraHelper.stopRecording();
            reflashUI2RecoderEnd();
            UtilTools.showToast(this, "stop record...");
        }
    }

    /**
     * Runs on the Timer's own thread once a second after a one-second delay. It reads the elapsed
     * duration from the recorder and posts it to mHandler for display.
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

    //录制时，UI变为红色闪烁！
    private void reflshUI2Recoder() {
        //获取UI界面，点击事件失效
        mGotoSettingRl.setVisibility(View.GONE);
        // Settings, resolution, mode switch and gallery are hidden, so they cannot be used during
        // a recording.
        mScreenChange.setVisibility(View.GONE);
        mCameraResolutionRl.setVisibility(View.GONE);
        mCameraResolution.setVisibility(View.GONE);
        mCameraTakeShow.setVisibility(View.GONE);
        mCameraSave.setVisibility(View.GONE);
        mScreenChangeRl.setVisibility(View.GONE);
        if (isLand) {
            mCameraTopBar.setVisibility(View.GONE);
        }
        mCameraTakeAction.setImageResource(R.drawable.ic_camera_take_video_press);
        mTakeVideoTimeDot.setVisibility(View.VISIBLE);
        mTakeVideoTime.setVisibility(View.VISIBLE);
        // A new Timer is created for each recording, and the blinking dot animation starts with
        // it.
        timer = new Timer();
        timer.schedule(new ReflashTimerTask(), 1000, 1000);
        mTakeVideoTimeDot.startAnimation(alphaAnimation);
    }

    //录制结束时，UI恢复
    private void reflashUI2RecoderEnd() {
        //获取UI界面，点击事件恢复
        mGotoSetting.setVisibility(View.VISIBLE);
        // Controls come back, but the screen-change button and its container stay hidden.
        mGotoSettingRl.setVisibility(View.VISIBLE);
        mScreenChange.setVisibility(View.GONE);
        mCameraResolutionRl.setVisibility(View.VISIBLE);
        mCameraResolution.setVisibility(View.VISIBLE);
        mCameraTakeShow.setVisibility(View.VISIBLE);
        mCameraSave.setVisibility(View.VISIBLE);
        mScreenChangeRl.setVisibility(View.GONE);
        if (isLand)
            mCameraTopBar.setVisibility(View.VISIBLE);
        mCameraTakeAction.setImageResource(R.drawable.camera_take_video_selecter);
        mTakeVideoTimeDot.setVisibility(View.INVISIBLE);
        mTakeVideoTime.setVisibility(View.INVISIBLE);
        // Requires timer to be non-null, which means reflshUI2Recoder must have run since the last
        // end.
        timer.cancel();
        timer = null;
        //尝试发送消息到主界面，更改录制时间UI
        Message message = Message.obtain();
        // Posting 0 resets the time text to zero for the next recording.
        message.obj = 0;
        message.what = TAKE_VIDEO_REFLASH_TIME;
        mHandler.sendMessage(message);
        mTakeVideoTimeDot.clearAnimation();
    }

    private void setVideoMode() {
        // mCameraTakeShow shows the icon of the other mode, the one a tap will switch to.
        TAKE_ACTION_IS_PHOTO = false;
        mTakeVideoTimeRl.setVisibility(View.VISIBLE);
        mCameraTakeAction.setImageResource(R.drawable.camera_take_video_selecter);
        mCameraTakeShow.setImageResource(R.drawable.ic_camera_take_photo);

    }

    private void setPhotoMode() {
        // Hides the recording-time row, because it only matters in video mode.
        TAKE_ACTION_IS_PHOTO = true;
        mTakeVideoTimeRl.setVisibility(View.GONE);
        mCameraTakeAction.setImageResource(R.drawable.camera_take_photo_selecter);
        mCameraTakeShow.setImageResource(R.drawable.ic_camera_take_video);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // Set before updateResolution so the disconnect that follows is read as expected.
        isSetResolution = true;
        AOADeviceCameraResolution item = mResolutionList.get(position);
        //切换分辨率开始，显示camera页面
        UVCCamera.mIndex = position;
        int width = item.wWidth;
        int height = item.wHeight;
        mCameraHelper.updateResolution(width, height);
        popupWindow.dismiss();
    }

    private void changeResolution() {
        View resolutionView = View.inflate(HomepageOTGCameraActivity.this, R.layout.popupwindow_resolution, null);
        ListView resolutionList = (ListView) resolutionView.findViewById(R.id.pop_resolution_lv);
        // The list is rebuilt from the sizes the camera reports each time; if it is empty, no
        // popup is shown.
        mResolutionList = getResolutionList();
        if (mResolutionList.size() > 0) {
            AOADeviceCameraConfig config = new AOADeviceCameraConfig();
            // UVCCamera.mIndex must fall within the new list, or get throws
            // IndexOutOfBoundsException.
            AOADeviceCameraResolution previewResolution = mResolutionList.get(UVCCamera.mIndex);
            config.SetWidth(previewResolution.wWidth);
            config.SetHeight(previewResolution.wHeight);
            ResolutionChooseAdapter adapter = new ResolutionChooseAdapter(HomepageOTGCameraActivity.this, config,
                    mResolutionList);
            resolutionList.setAdapter(adapter);
            resolutionList.setOnItemClickListener(this);
            popupWindow = new PopupWindow(resolutionView, AppSrceenInfo.getInstance().dip2px(HomepageOTGCameraActivity.this, 100), ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);
            // The popup is 100 dp wide, so shifting it by minus 50 dp plus half the button width
            // centres it under the button; for example, a 48 px button at density 2 gives -100 +
            // 24 = -76 px.
            popupWindow.showAsDropDown(mCameraResolution, -AppSrceenInfo.getInstance().dip2px(HomepageOTGCameraActivity.this, 50) + mCameraResolution.getMeasuredWidth() / 2, 0);
        }
    }

    private ArrayList<AOADeviceCameraResolution> getResolutionList() {
        List<Size> supportedPreviewSizes = mCameraHelper.getSupportedPreviewSizes();
        ArrayList<AOADeviceCameraResolution> resolutionList = new ArrayList<>();
        // Returns an empty list when the camera reports no sizes; null entries are skipped.
        if (supportedPreviewSizes == null || supportedPreviewSizes.size() == 0) {
            return resolutionList;
        } else {
            for (Size size : supportedPreviewSizes) {
                if (size != null) {
                    AOADeviceCameraResolution itemPre = new AOADeviceCameraResolution();
                    itemPre.SetWidth(size.width);
                    itemPre.SetHeight(size.height);
                    resolutionList.add(itemPre);
                }
            }
        }
        return resolutionList;
    }

    //Bitmap格式转换
    public Bitmap byteToBitmap(byte[] decodeData) {
        // Decodes the frame bytes at full size with BitmapFactory, so the data must be in a format
        // it can decode. It returns null when decoding fails or throws.
        byte[] data = decodeData;
        try {
            BitmapFactory.Options newOpt = new BitmapFactory.Options();
            newOpt.inSampleSize = 1;
            ByteArrayInputStream localArrayInputStream = new ByteArrayInputStream(data);
            SoftReference<Bitmap> softRef = new SoftReference<Bitmap>(BitmapFactory.decodeStream(localArrayInputStream,
                    null, newOpt));
            Bitmap bitmap = softRef.get();
            localArrayInputStream.close();
            // Rotation runs only for a non-zero Constant.CAMERA_ROTATE, which avoids an extra
            // bitmap copy per frame.
            if (Constant.CAMERA_ROTATE != 0) {
                // 按照角度对图像进行旋转
                bitmap = rotateBitmap(bitmap, Constant.CAMERA_ROTATE);
            }
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private Bitmap rotateBitmap(Bitmap origin, float alpha) {
        // Returns null for a null input. createBitmap sizes the output to the rotated bounds; for
        // example, 640x480 turned 90 degrees gives 480x640.
        if (origin == null) {
            return null;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(alpha);
        // 围绕原地进行旋转
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        // createBitmap can return the same object when nothing changes, so the original is
        // recycled only when a new bitmap was made.
        if (newBM.equals(origin)) {
            return newBM;
        }
        origin.recycle();
        return newBM;
    }
}
