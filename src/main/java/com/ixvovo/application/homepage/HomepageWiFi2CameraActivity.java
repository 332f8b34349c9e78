/*
 * Shows a live preview from a connected camera and runs photo capture, video recording, resolution
 * choice, rotation, zoom and brightness from on-screen controls and from device key events.
 * Frames, capture results and key events arrive through CameraManager and LexinCamera callbacks,
 * which mostly become Message objects handled on the main thread by mHandler, so view changes
 * happen there. A repeating TouchTimerTask counts mTouchTimeNum down and hides the control bars
 * after about six idle seconds, while ReflashTimerTask polls the recording duration each second
 * and stops recording at 600 seconds. A broadcast receiver handles device disconnection and online
 * license burning success. The device model name prefix selects the preview view, the light
 * control and the resolution list.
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
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraResolution;
import com.jni.AOADeviceHandle.AOADeviceFirmInfo;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.camera.CameraEventObserver;
import com.ixvovo.application.camera.CameraManager;
import com.ixvovo.application.camera.lexin.LexinCamera;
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
import com.ypcc.otgcamera.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class HomepageWiFi2CameraActivity extends BaseHomepage
		implements View.OnClickListener, AdapterView.OnItemClickListener,
		DialScaleCircle.OnProgressChangeListener, UpglideActionRelative.OnButtonClickListener,
		ProgressBarView.onProgressChangeLisener, LexinCamera.IGetPwmData, LexinCamera.IProgressChange,
		LexinCamera.GetResolution, CameraEventObserver.OnTakePhotoOrRecoderListener,
		CameraEventObserver.OnAcceptBitmapListener,
		CameraEventObserver.OnKeyPhotoOrRecoderListener, CameraEventObserver.OnKeyZoomListener {

	private LinearLayout mButtonBar;
	private RelativeLayout mTakePhoto;
	private RelativeLayout mTakeVideo;
	private RelativeLayout mCameraSave;
	private RelativeLayout mCameraCompare;
	private RelativeLayout mCameraLight;
	private LinearLayout mTakeVideoTimeRl;
	private TextView mTakeVideoTime;
	private TransformativeImageView mCameraShowView;
	private TransformativeImageView2 mCameraShowView2;
	private DialScaleCircle mDialScaleCircle;
	private UpglideActionRelative mUpglideActionRelative;
	/**
	 * Used as the recording state: takeVideo starts recording when this is null and stops it when
	 * it is not, so it must be set and cleared together with Constant.IS_RECODER_VIDEO.
	 */
	private Timer timer;
	private PopupWindow popupWindow;
	private View mTakeVideoTimeDot;
	private ImageView mCameraResolution;
	private RelativeLayout mCameraResolutionRl;
	private RelativeLayout mCameraTopBar;
	private RelativeLayout mGotoSettingRl;
	private RelativeLayout mZhezhao;
	private ScaleShowView mScaleShowView;
	private ProgressBarView mProgressBarView;
	private RelativeLayout mGuideView;
	private TextView mSkipView;
	private boolean isLand;
	private SpUtils spUtils;
	private Animation alphaAnimation;
	private long mLastTime;
	private LoadingDialog loadingDialog;

	private LicFindDownloadDialog licFindDownloadDialog;
	private RelativeLayout mFindNewLic;
	private TextView mFindNewLicTv;

	/**
	 * Raw resolution index reported by the device, stored by currentResolution only while
	 * mResolutionArray is still empty; getResolutionList converts it to a list position later.
	 */
	private int mCurrentResolutionIndex;
	/**
	 * Currently selected resolution, passed to takePhoto and to the compare preview; stays null
	 * until getResolutionList, currentResolution or onItemClick sets it.
	 */
	private AOADeviceCameraResolution mAoaDeviceCameraResolution;
	private ArrayList<AOADeviceCameraResolution> mResolutionList;
	private Timer touchTimer;
	/**
	 * Seconds left before TouchTimerTask hides the controls; every interaction path resets it to
	 * 6.
	 */
	private int mTouchTimeNum = 6;
	/**
	 * Built once, lazily, by getResolutionList; an empty list means it has not been built yet,
	 * which currentResolution also checks.
	 */
	private ArrayList<AOADeviceCameraResolution> mResolutionArray = new ArrayList<>();
	/**
	 * While true, most click actions return early so the first-run guide cannot be bypassed by
	 * tapping controls beneath it.
	 */
	private boolean isGuideViewShow = false;
	private boolean TAKE_ACTION_IS_PHOTO = true;
	/**
	 * Latest preview frame, stored by the handler's frame message and handed to takePhoto.
	 */
	private Bitmap mBitmap;
	/**
	 * Cleared in onStop, so onStart re-sends the calibration message only on restarts; the first
	 * start is covered by initData.
	 */
	private boolean isFirst = true;
	private boolean isSetResolution = false;
	/**
	 * Makes the device resolution query run only once, on the first preview frame.
	 */
	private boolean isFirstGetResolution = true;
	private boolean isRequest;

	/**
	 * Message codes handled in mHandler; the handler also handles literal codes (100, 120, 121,
	 * 200, 301, 302, 1002) sent elsewhere in this class.
	 */
	public static final int SET_RESOLUTION_BACK = 6;
	public static final int TAKE_PHOTO_BACK = 0;
	public static final int TAKE_VIDEO_START_RECODER = 1;
	public static final int TAKE_VIDEO_REFLASH_TIME = 2;
	public static final int TAKE_VIDEO_FINISH_RECODER = 3;
	public static final int DEVICE_TAKE_PHOTO_CLICK = 5;
	public static final int DEVICE_TAKE_VIDEO_CLICK = 7;
	public static final int TUO_LUO_YI_JIAOZHUN = 9;

	private boolean isPreview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initData and initListener because both dereference the views it
		// looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ypc_otgcamera_homepage);
		LogWD.writeMsg(this, 2, "onCreate：");
		Log.d("liusheng", "lexin onCreate()");
		alphaAnimation = AnimationUtils.loadAnimation(HomepageWiFi2CameraActivity.this, R.anim.recode_dot);
		// Keeps the screen on while the preview is open.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		initView();
		//设置数据
		initData();
		initCameraData();
		//设置监听
		initListener();

		// registerReceiver sleeps 200 ms on the calling thread before registering, so onCreate is
		// delayed by that amount.
		registerReceiver();

		// 是否需要在线刻录
		boolean needOnlineBurning = FunctionSwitch.Lic_Need_Online_Burning;
		// Only with online burning enabled and the device online: fetch the model name
		// asynchronously, hide the controls with updataUi(false) and show the license dialog.
		if (needOnlineBurning && Constant.DeviceIsOnline) {
			CameraManager.getInstance().acceptFwInfo(new CameraEventObserver.OnAcceptFwInfoListener() {
				@Override
				public void onOnAcceptFwInfoListener(boolean b, AOADeviceFirmInfo aoaDeviceFirmInfo) {
					// Runs when the firmware info arrives; the model name is stored in the shared
					// FunctionSwitch state rather than in this activity.
					FunctionSwitch.deviceModleName = aoaDeviceFirmInfo.getModelName();
				}
			});

			FunctionSwitch.deveceWifiSsid = CameraManager.getInstance().getCurrentDeviceWifiSsid();

			//更新UI
			updataUi(false);
			//弹框
			licFindDownloadDialog = new LicFindDownloadDialog(this, FunctionSwitch.dialogTag);
			// Showing a dialog on a finishing or destroyed activity fails, so the show is skipped
			// in that case.
			if ((!isFinishing()) && (!isDestroyed())) {
				licFindDownloadDialog.show();
			}
		}

		// setGuideView returns at once when online burning is enabled, so in that mode neither the
		// guide nor the idle timer starts here.
		setGuideView();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d("liusheng", "lexin onNewIntent()");

	}

	@Override
	protected void onResume() {
		super.onResume();
		mLastTime = System.currentTimeMillis();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Constant.IS_USTORAGE_MODE = false;
		mLastTime = System.currentTimeMillis();
		// The scale factor is a static field shared by all TransformativeImageView2 instances, so
		// it is reset on every start as well as in initView.
		TransformativeImageView2.INIT_SCALE_FACTOR = 1.4f;
		// Below API 27 and for the model prefix that uses mCameraShowView2, calibration rotation
		// is re-applied 500 ms after a restart; on first start initData already sent message 9.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
			if (CameraManager.getInstance().getDeviceModelName().startsWith("YPC208")) {
				if (!isFirst) {
					mHandler.sendEmptyMessageDelayed(TUO_LUO_YI_JIAOZHUN, 500);
				}
			}
		}


	}

	@Override
	protected void onStop() {
		super.onStop();
		// Marks that the activity has been stopped at least once, enabling the restart branch in
		// onStart.
		isFirst = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// Back shows an exit confirmation dialog instead of finishing; returning true consumes
			// the key.
			case KeyEvent.KEYCODE_BACK:
				AppExitDialog exitDialog = new AppExitDialog(HomepageWiFi2CameraActivity.this, R.style.wdDialog);
				exitDialog.setCanceledOnTouchOutside(false);
				exitDialog.show();
				return true;
			default:
				return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver called in onCreate; unregistering a receiver that was never
		// registered throws.
		unregisterReceiver(mWifiChangeReceiver);
		// A non-null timer means recording is still running, so the recorder is stopped before the
		// page goes away.
		if (timer != null) {
			timer.cancel();
			timer = null;
			CameraManager.getInstance().stopVideoRecoder(this);
		}
		// Detaches this activity from each observer type it was registered with, so camera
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

		// 清空缩放倍率
		FunctionSwitch.zoomRatios = 1;
		FunctionSwitch.zoomGear = 1;
		Constant.IS_RECODER_VIDEO = false;
	}

	private void initCameraData() {
	}

	private void initView() {

		mCameraShowView = (TransformativeImageView) findViewById(R.id.homepage_camera_photoview);
		mCameraShowView2 = (TransformativeImageView2) findViewById(R.id.homepage_camera_photoview2);
		// Set before the view is used so its first layout uses the 1.4 factor.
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

		mFindNewLic = (RelativeLayout) findViewById(R.id.lic_find_burn);
		mFindNewLicTv = (TextView) findViewById(R.id.lic_find_burn_tv);
	}

	private void initData() {
		spUtils = new SpUtils(this);
		// TAKE_ACTION_IS_PHOTO starts true, so the page opens in photo mode with the recording
		// time row hidden.
		if (TAKE_ACTION_IS_PHOTO) {
			setPhotoMode();
		} else {
			setVideoMode();
		}

		String deviceModelName = CameraManager.getInstance().getDeviceModelName();
		// Only these model prefixes get the light control; acceptLight registers this activity so
		// OnGetPwmData reports the current light value.
		if (deviceModelName.startsWith("YPC109") || deviceModelName.startsWith("YPC130B")) {
			mCameraLight.setVisibility(View.VISIBLE);
			mProgressBarView.setDraggingEnabled(true);
			mProgressBarView.setMax(100);

			((LexinCamera) CameraManager.getInstance().getLexinCamera()).acceptLight(this);
		}

		((LexinCamera) CameraManager.getInstance().getLexinCamera()).setiProgressChange(this);

		// This prefix swaps to mCameraShowView2, hides the resolution button and sets the global
		// Constant.mIsTuoluoyi, which later visibility code reads to keep the resolution row
		// hidden.
		if (deviceModelName.startsWith("YPC208")) {
			mCameraShowView.setVisibility(View.GONE);
			mUpglideActionRelative.setVisibility(View.GONE);
			mCameraShowView2.setVisibility(View.VISIBLE);
			mZhezhao.setVisibility(View.VISIBLE);
			mCameraResolutionRl.setVisibility(View.GONE);
			Constant.mIsTuoluoyi = true;
			// Message 9 is TUO_LUO_YI_JIAOZHUN; the 500 ms delay lets the view lay out before its
			// image rect is used for rotation.
			mHandler.sendEmptyMessageDelayed(9, 500);
		} else {
			Constant.mIsTuoluoyi = false;
		}


	}

	private void initListener() {
		// Registers the frame listener; frames reach onAcceptBitmap and are shown through handler
		// message 100.
		CameraManager.getInstance().setOnAcceptBitmapListener(this);
		mGotoSettingRl.setOnClickListener(this);
		mCameraResolution.setOnClickListener(this);
		mCameraResolutionRl.setOnClickListener(this);
		mCameraCompare.setOnClickListener(this);
		mCameraLight.setOnClickListener(this);
		mTakeVideo.setOnClickListener(this);
		mTakePhoto.setOnClickListener(this);
		mCameraSave.setOnClickListener(this);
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

	@Override
	public void onKeyTakePhoto() {
		Log.d("liusheng", "短按拍照");
		// Device key events are forwarded through mHandler, which was created on the main thread,
		// so all view work runs there.
		mHandler.sendEmptyMessage(DEVICE_TAKE_PHOTO_CLICK);
	}

	@Override
	public void onKeyRecoderBegin() {
		Log.d("liusheng", "长按录制开始");
		// Begin and end send the same message; the handler calls takeVideo, which toggles on
		// whether timer is set, so the first starts and the second stops.
		mHandler.sendEmptyMessage(DEVICE_TAKE_VIDEO_CLICK);
	}

	@Override
	public void onKeyRecoderEnd() {
		Log.d("liusheng", "长按录制结束");
		mHandler.sendEmptyMessage(DEVICE_TAKE_VIDEO_CLICK);
	}

	@Override
	public void onKeyZoom(boolean b) {
		// true posts 302, which acts only while the scale factor is below 2; false posts 301,
		// which acts only while it is above 1.
		if (b) {
			mHandler.sendEmptyMessage(302);
		} else {
			mHandler.sendEmptyMessage(301);
		}
	}

	@Override
	public void onProgressChange(String s) {
		LogWD.writeMsg(this, 16, "progress");
		// Any slider movement restarts the six-second idle countdown.
		mTouchTimeNum = 6;
		if (mProgressBarView.getVisibility() == View.VISIBLE) {
			// The value is parsed as an int before being sent; a non-numeric string would throw
			// here.
			LogWD.writeMsg(this, 16, "设置");
			((LexinCamera) CameraManager.getInstance().getLexinCamera()).changLight(Integer.parseInt(s));
		}
	}

	@Override
	public void OnGetPwmData(final int i) {
		LogWD.writeMsg(this, 16, "OnGetPwmData: " + i);
		// Device callback; the slider is updated on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mProgressBarView.setProgress(i);
			}
		});
	}

	@Override
	public void OnChangeProgress(final float v) {
		// postRotate adds to the existing matrix, so each call rotates by a further -v degrees
		// around the image centre of whichever preview view is visible.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mCameraShowView2.getVisibility() == View.VISIBLE) {
					Matrix mMatrix = mCameraShowView2.getmMatrix();
					RectF mImageRect = mCameraShowView2.getmImageRect();
					mMatrix.postRotate(-v, mImageRect.centerX(), mImageRect.centerY());
					mCameraShowView2.setImageMatrix(mMatrix);
				} else {
					Matrix mMatrix = mCameraShowView.getmMatrix();
					RectF mImageRect = mCameraShowView.getmImageRect();
					mMatrix.postRotate(-v, mImageRect.centerX(), mImageRect.centerY());
					mCameraShowView.setImageMatrix(mMatrix);
				}

			}
		});
	}

	@Override
	public void currentResolution(int index) {
		LogWD.writeMsg(this, 16, "获取到当前设备的分辨率为:" + index);
		Log.d("liusheng", "获取到当前设备的分辨率为:" + index);
		// With the list built, the device index is converted to a list position: subtract 1, then
		// 1 more if the result exceeds 1. Example: 1→0, 2→1, 4→2, 5→3, 6→4; this inverts the
		// mapping in onItemClick.
		if (mResolutionArray != null && mResolutionArray.size() > 0) {
			LogWD.writeMsg(this, 16, "分辨率列表已创建  更新当前分辨率");
			index -= 1;
			if (index > 1) {
				index -= 1;
			}
			LogWD.writeMsg(this, 16, "换算过后的数组下标 : " + index);
			mAoaDeviceCameraResolution = mResolutionArray.get(index);
		} else {
			LogWD.writeMsg(this, 16, "分辨率列表未创建  记录当下标");
			// Before the list exists, the raw index is kept; getResolutionList applies the same
			// conversion when it builds the list.
			mCurrentResolutionIndex = index;
		}
	}

	private void setGuideView() {
		//		当添加并使用在线刻录功能时 不显示指引UI
		boolean needOnlineBurning = FunctionSwitch.Lic_Need_Online_Burning;
		// With online burning enabled, neither the guide nor the idle timer is set up here.
		if (needOnlineBurning) {
			return;
		}

		// Defaults to true, so a missing preference counts as first run; while the guide is up,
		// the upglide control is disabled and no idle timer runs until the skip click.
		boolean isFirstRun = spUtils.getBoolean(Constant.APP_IS_FIRST_RUN, true);
		if (isFirstRun) {
			isGuideViewShow = true;
			mUpglideActionRelative.setmIsEnable(false);
			mGuideView.setVisibility(View.VISIBLE);
			TextView mResolutionTextView = (TextView) mGuideView.findViewById(R.id.guide_view_resolution_setting);
			TextView mRotationTextView = (TextView) mGuideView.findViewById(R.id.guide_view_rotation);
			TextView mVideoTextView = (TextView) mGuideView.findViewById(R.id.guide_view_video);
			TextView mPhotoTextView = (TextView) mGuideView.findViewById(R.id.guide_view_photo);
			TextView mSaveTextView = (TextView) mGuideView.findViewById(R.id.guide_view_save);
			TextView mSettingTextView = (TextView) mGuideView.findViewById(R.id.guide_view_setting);
			TextView mCompareTextView = (TextView) mGuideView.findViewById(R.id.guide_view_compare);
			TextView mLightTextView = (TextView) mGuideView.findViewById(R.id.guide_view_light);
			LinearLayout mLightLL = (LinearLayout) mGuideView.findViewById(R.id.guide_view_light_rl);
			TextView mContentTextView = (TextView) mGuideView.findViewById(R.id.guide_view_content);
			// Guide labels are filled from the localized Strings lookup at show time.
			mResolutionTextView.setText(Strings.getString(R.string.Guide_View_Resolution, this));
			mRotationTextView.setText(Strings.getString(R.string.Guide_View_Rotation, this));
			mVideoTextView.setText(Strings.getString(R.string.Camera_Label_Take_RecodeVideo, this));
			mPhotoTextView.setText(Strings.getString(R.string.Camera_Label_Take_Photo, this));
			mSaveTextView.setText(Strings.getString(R.string.Guide_View_Save, this));
			mSettingTextView.setText(Strings.getString(R.string.Settings_Label, this));
			mContentTextView.setText(Strings.getString(R.string.Guide_View_Content, this));
			mCompareTextView.setText(Strings.getString(R.string.Guide_View_Compare, this));
			mLightTextView.setText(Strings.getString(R.string.Guide_View_Light, this));
			String deviceModelName = CameraManager.getInstance().getDeviceModelName();
			// The light hint is shown only for the same prefixes that get the light control in
			// initData.
			if (deviceModelName.startsWith("YPC109") || deviceModelName.startsWith("YPC130B")) {
				mLightLL.setVisibility(View.VISIBLE);
			}
		} else {
			// Starts the idle countdown: first tick after 1 s, then every second.
			touchTimer = new Timer();
			touchTimer.schedule(new TouchTimerTask(), 1000, 1000);
		}
	}

	@Override
	public void onProgressChange(int value, int progress) {
		// Dial rotation: adds progress degrees around the image centre of the visible view; the
		// matrix accumulates, so the caller's value acts as a step.
		if (mCameraShowView2.getVisibility() == View.VISIBLE) {
			Matrix mMatrix = mCameraShowView2.getmMatrix();
			RectF mImageRect = mCameraShowView2.getmImageRect();
			mMatrix.postRotate(progress, mImageRect.centerX(), mImageRect.centerY());
			mCameraShowView2.setImageMatrix(mMatrix);
		} else {
			Matrix mMatrix = mCameraShowView.getmMatrix();
			RectF mImageRect = mCameraShowView.getmImageRect();
			mMatrix.postRotate(progress, mImageRect.centerX(), mImageRect.centerY());
			mCameraShowView.setImageMatrix(mMatrix);
		}
	}

	@Override
	public void scrollChange() {
		// The rotation dial appears once the upglide control is scrolled.
		mDialScaleCircle.setVisibility(View.VISIBLE);
	}


	@Override
	public void onButtonClick() {
		// Hides the dial, tells it to redraw in its recovered state and resets the visible
		// preview's position, size and rotation.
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
			case R.id.homepage_video:
				if (isGuideViewShow) {
					return;
				}
				// Recording needs storage permission; without it, checkPermissionForType picks
				// between the settings dialog and the guide activity.
				if (PermissionInstans.getInstance().isHavaStoragePermission(this)) {
					// setVideoMode runs first so the time row is visible; takeVideo then starts or
					// stops depending on timer.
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
				long currentTime = System.currentTimeMillis();
				// Debounce: lastClickTime and intervalTime are base-class fields, and a second
				// photo tap inside the interval is dropped.
				if (currentTime - lastClickTime < intervalTime) {
					return;
				}
				lastClickTime = currentTime;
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
				// Compared with lastClickTime, which only the photo case updates, so the album
				// cannot open just after a photo tap.
				if (System.currentTimeMillis() - lastClickTime < goAlbumIntervalTime) {
					return;
				}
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
			// Skipping persists first run as false so the guide never shows again, re-enables the
			// upglide control and starts the idle countdown.
			case R.id.guide_view_click:
				isGuideViewShow = false;
				mUpglideActionRelative.setmIsEnable(true);
				mGuideView.setVisibility(View.GONE);
				spUtils.putBoolean(Constant.APP_IS_FIRST_RUN, false);
				touchTimer = new Timer();
				touchTimer.schedule(new TouchTimerTask(), 1000, 1000);
				break;
			case R.id.homepage_light:
				// Toggles the brightness slider; this case is not blocked by the guide.
				if (mProgressBarView.getVisibility() == View.VISIBLE) {
					mProgressBarView.setVisibility(View.GONE);
				} else {
					mProgressBarView.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.camera_take_more_resolution:
			case R.id.camera_take_resolution_rl:
				if (isGuideViewShow) {
					return;
				} else {
					changeResolution();
				}
				break;
			case R.id.homepage_camera_photoview:
			case R.id.homepage_camera_photoview2:
				// Tapping the preview toggles the control bars, except in online burning mode or
				// while recording.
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
					// Showing the bars restarts the six-second idle countdown.
					mTouchTimeNum = 6;
					mButtonBar.setVisibility(View.VISIBLE);
					// The resolution row stays hidden for models flagged by Constant.mIsTuoluoyi.
					if (Constant.mIsTuoluoyi) {
						mCameraResolutionRl.setVisibility(View.GONE);
					} else {
						mCameraResolutionRl.setVisibility(View.VISIBLE);
					}
					mCameraTopBar.setVisibility(View.VISIBLE);
				}
				if (Constant.IS_RECODER_VIDEO) {
					mCameraTopBar.setVisibility(View.VISIBLE);
					mCameraResolutionRl.setVisibility(View.GONE);
					mTakeVideoTimeRl.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.homepage_compare:
				// File scanning runs off the main thread; the result is posted back as 120 (files
				// exist, open compare preview) or 121 (no files toast).
				Thread thread = new Thread() {
					@Override
					public void run() {
						InitCameraDataInstance.getInstance().initCamerData(mHandler);
						if (InitCameraDataInstance.getInstance().getFilePhototArray().size() > 0) {
							mHandler.sendEmptyMessage(120);
						} else {
							mHandler.sendEmptyMessage(121);
						}
					}
				};
				thread.start();
				break;
			case R.id.lic_find_burn_tv:
				showDialog();
				break;
		}
	}


	private void takePhoto() {
		LogWD.writeMsg(this, 16, "take photo");
		// Sends the last preview frame and the selected resolution; the outcome returns through
		// onTakePhotoOrRecoderListener with i equal to 1.
		CameraManager.getInstance().takePhoto(mBitmap, this, mAoaDeviceCameraResolution);

	}


	private void takeVideo() {
		// Clears the base-class isAutoStop so a manual stop is not treated as the 600-second
		// automatic restart.
		isAutoStop = false;
		// Idle: switch the UI to recording (which creates timer and sets IS_RECODER_VIDEO) before
		// starting the recorder. Recording: stop it and show the loading dialog until
		// TAKE_VIDEO_FINISH_RECODER hides it.
		if (timer == null) {
			reflshUI2Recoder();
			CameraManager.getInstance().startVideoRecoder();
		} else {
			CameraManager.getInstance().stopVideoRecoder(this);
			showLoading(true);
		}

	}

	private void reflshUI2Recoder() {
		// Leaves only the record control and time display visible during recording.
		mGotoSettingRl.setVisibility(View.GONE);
		mCameraResolutionRl.setVisibility(View.GONE);
		mCameraResolution.setVisibility(View.GONE);
		mCameraCompare.setVisibility(View.GONE);
		mCameraSave.setVisibility(View.GONE);
		mTakePhoto.setVisibility(View.GONE);
		mCameraLight.setVisibility(View.GONE);
		if (isLand) {
			mCameraTopBar.setVisibility(View.GONE);
		}
		mTakeVideoTimeRl.setVisibility(View.VISIBLE);
		mTakeVideoTimeDot.setVisibility(View.VISIBLE);
		mTakeVideoTime.setVisibility(View.VISIBLE);
		timer = new Timer();
		// First tick at once, then every second, so the time text updates right away.
		timer.schedule(new ReflashTimerTask(), 0, 1000);
		mTakeVideoTimeDot.startAnimation(alphaAnimation);
		// Global recording flag, read by the preview tap, device key and idle timer paths.
		Constant.IS_RECODER_VIDEO = true;
	}

	//拿到拍到录像的结果 主要判断是否是自动停止
	@Override
	public void onTakePhotoOrRecoderListener(boolean b, String s, int i) {
		// Results that arrive after the activity starts finishing are dropped.
		if ((isDestroyed()) || (isFinishing())) {
			return;
		}
		// A recording that ended because of the 600-second limit posts 1002 to start a new
		// recording instead of ending the recording UI.
		if ((i == 2) && (isAutoStop)) {
			isAutoStop = false;
			mHandler.sendEmptyMessage(1002);
			return;
		}
		if (i == 2) {
			Message mMessage = Message.obtain();
			// arg1 is 0 on success and -1 on failure; what 3 is TAKE_VIDEO_FINISH_RECODER.
			if (b) {
				mMessage.arg1 = 0;
			} else {
				mMessage.arg1 = -1;
			}
			mMessage.what = 3;
			mHandler.sendMessage(mMessage);
		} else if (i == 1) {
			Message mMessage = Message.obtain();
			mMessage.what = TAKE_PHOTO_BACK;
			// The boolean is boxed into obj and unboxed by the TAKE_PHOTO_BACK case.
			mMessage.obj = b;
			mHandler.sendMessage(mMessage);
		}

	}

	// 拿到预览bitmap 发送到主线程显示
	@Override
	public void onAcceptBitmap(Bitmap b) {
		// Frames can arrive off the main thread, so they are posted as message 100 and dropped
		// once the activity is finishing.
		if ((isDestroyed()) || (isFinishing())) {
			return;
		}
		Message mMassage = Message.obtain();
		mMassage.obj = b;
		mMassage.what = 100;
		mHandler.sendMessage(mMassage);
	}

	private void reflashUI2RecoderEnd() {
		// Restores the controls hidden by reflshUI2Recoder; the resolution row stays hidden for
		// Constant.mIsTuoluoyi models.
		mGotoSettingRl.setVisibility(View.VISIBLE);
		if (Constant.mIsTuoluoyi) {
			mCameraResolutionRl.setVisibility(View.GONE);
		} else {
			mCameraResolutionRl.setVisibility(View.VISIBLE);
		}
		mCameraResolution.setVisibility(View.VISIBLE);
		mCameraCompare.setVisibility(View.VISIBLE);
		mCameraSave.setVisibility(View.VISIBLE);
		mTakePhoto.setVisibility(View.VISIBLE);
		String deviceModelName = CameraManager.getInstance().getDeviceModelName();

		// The light button returns only for the prefixes that have it.
		if (deviceModelName.startsWith("YPC109") || deviceModelName.startsWith("YPC130B")) {
			mCameraLight.setVisibility(View.VISIBLE);
		}
		if (isLand) {
			mCameraTopBar.setVisibility(View.VISIBLE);
		}
		mTakeVideoTimeDot.setVisibility(View.INVISIBLE);
		mTakeVideoTime.setVisibility(View.INVISIBLE);
		// Stops the per-second timer started by reflshUI2Recoder and clears it so the next
		// takeVideo starts a new recording.
		timer.cancel();
		timer = null;
		// Posts a refresh with 0 seconds so the time text resets.
		Message mMessage = Message.obtain();
		mMessage.obj = 0;
		mMessage.what = 2;
		mHandler.sendMessage(mMessage);
		mTakeVideoTimeDot.clearAnimation();
		Constant.IS_RECODER_VIDEO = false;
	}

	private void setVideoMode() {
		// Shows the recording time row; setPhotoMode below hides it.
		TAKE_ACTION_IS_PHOTO = false;
		mTakeVideoTimeRl.setVisibility(View.VISIBLE);
	}

	private void setPhotoMode() {
		TAKE_ACTION_IS_PHOTO = true;
		mTakeVideoTimeRl.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Shows a progress dialog and closes the popup before applying the choice; the handler
		// hides the progress again.
		MainFrameHandleInstance.getInstance().showCenterProgressDialog(true);
		if (popupWindow != null) {
			popupWindow.dismiss();
		}

		isSetResolution = true;
		mAoaDeviceCameraResolution = mResolutionArray.get(position);
		// The chosen size is also written to global Constant fields read elsewhere.
		Constant.CURRENT_SELECT_WIDTH = mAoaDeviceCameraResolution.wWidth;
		Constant.CURRENT_SELECT_HEIGHT = mAoaDeviceCameraResolution.wHeight;
		String deviceModelName = CameraManager.getInstance().getDeviceModelName();
		// Only these prefixes get a device command: list position is converted back to the device
		// index by adding 1, then 1 more if above 2. Example: position 2 (1280x480) → 3 → 4;
		// position 0 → 1.
		if (deviceModelName.startsWith("YPC109B") || deviceModelName.startsWith("YPC130B") || deviceModelName.startsWith("YPC110B")) {
			LogWD.writeMsg(this, 16, "开始发送命令 给设备  下标:" + position);
			String wifiRouteIPAddress = UtilTools.getWifiRouteIPAddress(this);
			int index = position + 1;
			if (index > 2) {
				index += 1;
			}

			LogWD.writeMsg(this, 16, "设备wif ip地址 : " + wifiRouteIPAddress + "   发送给设备的index :" + index);
			Log.d("liusheng", "设备wif ip地址 : " + wifiRouteIPAddress + "   发送给设备的index :" + index);
			((LexinCamera) CameraManager.getInstance().getLexinCamera()).SetResolution(index, wifiRouteIPAddress);
		}
		// Posts SET_RESOLUTION_BACK with result 0 right after sending, so the handler shows the
		// success toast without waiting for a device reply.
		Message message = Message.obtain();
		message.what = SET_RESOLUTION_BACK;
		message.obj = 0;
		mHandler.sendMessage(message);

	}

	private void changeResolution() {
		// Builds the list on first use; the popup appears only when the list has entries.
		View resolutionView = View.inflate(this, R.layout.popupwindow_resolution, null);
		ListView resolutionListView = (ListView) resolutionView.findViewById(R.id.pop_resolution_lv);
		mResolutionList = getResolutionList();
		if (mResolutionList.size() > 0) {
			// The adapter receives the current width and height so it can mark the selected row.
			AOADeviceCameraConfig mCurrentCameraInfo = new AOADeviceCameraConfig();
			mCurrentCameraInfo.SetWidth(mAoaDeviceCameraResolution.wWidth);
			mCurrentCameraInfo.SetHeight(mAoaDeviceCameraResolution.wHeight);
			ResolutionChooseAdapter resolutionChooseAdapter = new ResolutionChooseAdapter(this, mCurrentCameraInfo, mResolutionList);
			resolutionChooseAdapter.setmIsChange(false);
			resolutionListView.setAdapter(resolutionChooseAdapter);
			resolutionListView.setOnItemClickListener(this);
			// Popup is 120 dp wide and shifted left by 50 dp minus half the anchor width. Example:
			// a 48 px anchor at density 2 gives -100 + 24 = -76 px.
			popupWindow = new PopupWindow(resolutionView, AppSrceenInfo.getInstance().dip2px(this, 120), FrameLayout.LayoutParams.WRAP_CONTENT);
			popupWindow.setTouchable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.showAsDropDown(mCameraResolution, -AppSrceenInfo.getInstance().dip2px(this, 50) + mCameraResolution.getMeasuredWidth() / 2, 0);
		}
	}

	private ArrayList<AOADeviceCameraResolution> getResolutionList() {
		String deviceModelName = CameraManager.getInstance().getDeviceModelName();
		// Built only once; later calls return the cached list and leave the selection unchanged.
		if (mResolutionArray.size() == 0) {
			// Five-entry list in device-index order, matching the conversions in currentResolution
			// and onItemClick.
			if (deviceModelName.startsWith("YPC109B") || deviceModelName.startsWith("YPC130B")
					|| deviceModelName.startsWith("YPC110B")) {
				AOADeviceCameraResolution aoaDeviceCameraResolution5 = new AOADeviceCameraResolution();
				aoaDeviceCameraResolution5.SetWidth(1280);
				aoaDeviceCameraResolution5.SetHeight(720);
				mResolutionArray.add(aoaDeviceCameraResolution5);

				AOADeviceCameraResolution aoaDeviceCameraResolution6 = new AOADeviceCameraResolution();
				aoaDeviceCameraResolution6.SetWidth(1280);
				aoaDeviceCameraResolution6.SetHeight(712);
				mResolutionArray.add(aoaDeviceCameraResolution6);

				AOADeviceCameraResolution aoaDeviceCameraResolution1 = new AOADeviceCameraResolution();
				aoaDeviceCameraResolution1.SetWidth(1280);
				aoaDeviceCameraResolution1.SetHeight(480);
				mResolutionArray.add(aoaDeviceCameraResolution1);

				AOADeviceCameraResolution aoaDeviceCameraResolution2 = new AOADeviceCameraResolution();
				aoaDeviceCameraResolution2.SetWidth(640);
				aoaDeviceCameraResolution2.SetHeight(480);
				mResolutionArray.add(aoaDeviceCameraResolution2);

				AOADeviceCameraResolution aoaDeviceCameraResolution4 = new AOADeviceCameraResolution();
				aoaDeviceCameraResolution4.SetWidth(640);
				aoaDeviceCameraResolution4.SetHeight(472);
				mResolutionArray.add(aoaDeviceCameraResolution4);

				LogWD.writeMsg(this, 16, "当前设备分辨率下标为" + mCurrentResolutionIndex);
				// An unset index of 0 is treated as 1, giving list position 0. Example: stored 5 →
				// 4 → 3 → 640x480.
				if (mCurrentResolutionIndex == 0) {
					mCurrentResolutionIndex = 1;
				}
				int index = mCurrentResolutionIndex - 1;
				if (index > 1) {
					index -= 1;
				}
				LogWD.writeMsg(this, 16, "换算过后的数组下标 : " + index);
				mAoaDeviceCameraResolution = mResolutionArray.get(index);
			} else {
				// General list of four entries, or five when the prefix test below matches.
				AOADeviceCameraResolution aoaDeviceCameraResolution = new AOADeviceCameraResolution();
				aoaDeviceCameraResolution.SetWidth(640);
				aoaDeviceCameraResolution.SetHeight(480);
				mResolutionArray.add(aoaDeviceCameraResolution);

				AOADeviceCameraResolution aoaDeviceCameraResolution1 = new AOADeviceCameraResolution();
				aoaDeviceCameraResolution1.SetWidth(1280);
				aoaDeviceCameraResolution1.SetHeight(720);
				mResolutionArray.add(aoaDeviceCameraResolution1);

				AOADeviceCameraResolution aoaDeviceCameraResolution2 = new AOADeviceCameraResolution();
				aoaDeviceCameraResolution2.SetWidth(1920);
				aoaDeviceCameraResolution2.SetHeight(1080);
				mResolutionArray.add(aoaDeviceCameraResolution2);

				AOADeviceCameraResolution aoaDeviceCameraResolution3 = new AOADeviceCameraResolution();
				aoaDeviceCameraResolution3.SetWidth(1600);
				aoaDeviceCameraResolution3.SetHeight(1200);
				mResolutionArray.add(aoaDeviceCameraResolution3);

				// Models caught by the first branch never reach here, so this adds the 2048x1536
				// entry only for the remaining names with the first prefix.
				if (deviceModelName.startsWith("YPC109") || deviceModelName.startsWith("YPC130B")) {
					AOADeviceCameraResolution aoaDeviceCameraResolution11 = new AOADeviceCameraResolution();
					aoaDeviceCameraResolution11.SetWidth(2048);
					aoaDeviceCameraResolution11.SetHeight(1536);
					mResolutionArray.add(aoaDeviceCameraResolution11);
				}

				AOADeviceCameraResolution aoaDeviceCameraResolution4 = new AOADeviceCameraResolution();
				aoaDeviceCameraResolution4.SetWidth(2592);
				aoaDeviceCameraResolution4.SetHeight(1944);
				mResolutionArray.add(aoaDeviceCameraResolution4);
			}

			// With no selection yet, the first entry is used, or index 1 when the recording size
			// constant is 1280x720 (index 1 is 1280x720 in the general list).
			if (mAoaDeviceCameraResolution == null) {
				mAoaDeviceCameraResolution = mResolutionArray.get(0);
				if (Constant.RECODER_VIDEO_WIDTH == 1280 && Constant.RECODER_VIDEO_HEIGHT == 720) {
					mAoaDeviceCameraResolution = mResolutionArray.get(1);
				}
			}
			// Mirrors the selection into the global size fields.
			Constant.CURRENT_SELECT_WIDTH = mAoaDeviceCameraResolution.wWidth;
			Constant.CURRENT_SELECT_HEIGHT = mAoaDeviceCameraResolution.wHeight;
		}
		return mResolutionArray;
	}

	private void showScaleValue(float scaleFactor) {
		try {

			// One decimal place, e.g. 1.5f → "x 1.5" and 2 → "x 2.0"; if formatting throws, the
			// raw float is shown.
			DecimalFormat decimalFormat = new DecimalFormat("##0.0");
			String scaleFact = decimalFormat.format(scaleFactor);//format 返回的是字符串
			mScaleShowView.showText("x " + scaleFact);
		} catch (Exception e) {
			e.printStackTrace();
			mScaleShowView.showText("x " + scaleFactor);
		}
	}

	private void showLoading(boolean b) {
		// The dialog is created once and reused for later show/hide calls.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
			loadingDialog.setCanceledOnTouchOutside(false);
		}
		if (b) {
			loadingDialog.show();
		} else {
			loadingDialog.dismiss();
		}
	}

	private class ReflashTimerTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer thread, so it only reads the duration and posts it; the handler
			// treats it as seconds.
			int duration = I4seasonRecoderInstanse.getInstance().getDuration();
			Message message = Message.obtain();
			message.obj = duration;
			message.what = TAKE_VIDEO_REFLASH_TIME;
			mHandler.sendMessage(message);
		}
	}

	/**
	 * Created during field initialization on the main thread, so it is bound to the main looper;
	 * dispatchMessage is overridden, so every message is handled here directly.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
				case TAKE_PHOTO_BACK:
					boolean obj =  (boolean) msg.obj;
					if (obj) {
						UtilTools.showToast(HomepageWiFi2CameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success,HomepageWiFi2CameraActivity.this));
					} else {
						UtilTools.showToast(HomepageWiFi2CameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed,HomepageWiFi2CameraActivity.this));
					}
					break;
				case TAKE_VIDEO_REFLASH_TIME:
					int time = (int) msg.obj;
					// Seconds are multiplied by 1000 because timeToStr takes milliseconds.
					String mTime = VideoUtils.timeToStr(time * 1000);
					mTakeVideoTime.setText(mTime);
					// At 600 seconds the timer is stopped and isAutoStop is set, so the recorder's
					// stop result posts 1002 to restart rather than ending the recording UI.
					if (time >= 600) {
						if (timer != null) {
							timer.cancel();
							timer = null;
						}
						isAutoStop = true;
						CameraManager.getInstance().stopVideoRecoder(HomepageWiFi2CameraActivity.this);
					}
					break;
				case TAKE_VIDEO_FINISH_RECODER:
					if ((!HomepageWiFi2CameraActivity.this.isFinishing()) && (!HomepageWiFi2CameraActivity.this.isDestroyed())) {
						reflashUI2RecoderEnd();
						showLoading(false);
						if (msg.arg1 == 0) {
							// Only a successful save updates the stored last save path.
							spUtils.putString(Constant.LAST_SAVE_PATH, Constant.RECODER_VIDEO_PATH);
							UtilTools.showToast(HomepageWiFi2CameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success,HomepageWiFi2CameraActivity.this));
						} else {
							UtilTools.showToast(HomepageWiFi2CameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed,HomepageWiFi2CameraActivity.this));
						}
					}
					break;
				case DEVICE_TAKE_PHOTO_CLICK:
					// A short device key press during recording stops it instead of taking a
					// photo.
					if (Constant.IS_RECODER_VIDEO) {
						takeVideo();
					} else {
						takePhoto();
					}
					break;
				case DEVICE_TAKE_VIDEO_CLICK:
					// The device record key also brings the control bars back and restarts the
					// idle countdown before toggling recording.
					mTouchTimeNum = 6;
					setVideoMode();
					mButtonBar.setVisibility(View.VISIBLE);
					if (Constant.mIsTuoluoyi) {
						mCameraResolutionRl.setVisibility(View.GONE);
					} else {
						mCameraResolutionRl.setVisibility(View.VISIBLE);
					}
					mCameraTopBar.setVisibility(View.VISIBLE);
					takeVideo();
					break;

				case TAKE_VIDEO_START_RECODER:
					if (msg.arg1 == 0) {
						reflshUI2Recoder();
					} else {
						UtilTools.showToast(HomepageWiFi2CameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed,HomepageWiFi2CameraActivity.this));
					}
					break;
				// Restart after an automatic stop: the time resets, a new timer starts with a 1 s
				// delay, and the layout stays in recording mode since reflashUI2RecoderEnd is not
				// called on this path.
				case 1002:
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					mTakeVideoTime.setText("00:00:00");
					timer = new Timer();
					timer.schedule(new ReflashTimerTask(), 1000, 1000);
					CameraManager.getInstance().startVideoRecoder();
					break;
				case TUO_LUO_YI_JIAOZHUN:
					if (mCameraShowView2 != null) {
						// Rotates the view by the negative of the angle the camera reports; as
						// with the other rotations, this adds to the current matrix.
						float mAtan = ((LexinCamera) CameraManager.getInstance().getLexinCamera()).getmAtan();
						Matrix mMatrix = mCameraShowView2.getmMatrix();
						RectF mImageRect = mCameraShowView2.getmImageRect();
						mMatrix.postRotate(-mAtan, mImageRect.centerX(), mImageRect.centerY());
						mCameraShowView2.setImageMatrix(mMatrix);
					}
					break;
				case 302:
					// For this prefix the gear cycles 1→2→3→4→1 with ratios 1, 0.75, 0.5, 0.75,
					// shown as x 1.0, x 1.5, x 2.0 and x 1.5. Example: from gear 3 the next press
					// gives gear 4, ratio 0.75, label "x 1.5".
					if (CameraManager.getInstance().getDeviceModelName().startsWith("YPCT7")) {
						FunctionSwitch.zoomGear = FunctionSwitch.zoomGear >= 4 ? 1 : FunctionSwitch.zoomGear + 1;
						if (FunctionSwitch.zoomGear == 1) {
							FunctionSwitch.zoomRatios = 1.0f;
						} else if (FunctionSwitch.zoomGear == 2) {
							FunctionSwitch.zoomRatios = 0.75f;
						} else if (FunctionSwitch.zoomGear == 3) {
							FunctionSwitch.zoomRatios = 0.5f;
						} else if (FunctionSwitch.zoomGear == 4) {
							FunctionSwitch.zoomRatios = 0.75f;
						}
						if (FunctionSwitch.zoomRatios == 1.0f) {
							showScaleValue(1);
						} else if (FunctionSwitch.zoomRatios == 0.75f) {
							showScaleValue(1.5f);
						} else if (FunctionSwitch.zoomRatios == 0.5f) {
							showScaleValue(2.0f);
						}
					} else {
						if (mCameraShowView != null) {
							// Other models zoom the preview view itself, one step per press while
							// the factor is below 2.
							if (mCameraShowView.getmScaleFactorValue() < 2f) {
								mCameraShowView.changeSmallOrBig(false);
								float mScaleFactorValue = mCameraShowView.getmScaleFactorValue();
								showScaleValue(mScaleFactorValue);
							}
						}
					}
					break;
				case 301:
					// Zooming out has no per-model branch; it steps down only while the factor is
					// above 1.
					if (mCameraShowView != null) {
						if (mCameraShowView.getmScaleFactorValue() > 1.0f) {
							mCameraShowView.changeSmallOrBig(true);
							float mScaleFactorValue = mCameraShowView.getmScaleFactorValue();
							showScaleValue(mScaleFactorValue);
						}
					}
					break;

				case SET_RESOLUTION_BACK:
					int result = (int) msg.obj;
					if (result == 0) {
						UtilTools.showToast(HomepageWiFi2CameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success, HomepageWiFi2CameraActivity.this));
					} else {
						UtilTools.showToast(HomepageWiFi2CameraActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed, HomepageWiFi2CameraActivity.this));
					}
					// The popup exists here because this message is only sent from onItemClick,
					// which runs from the popup's list.
					popupWindow.dismiss();
					mDialScaleCircle.setmIsRecover(true);
					mDialScaleCircle.invalidate();
					MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
					break;
				case 100:
					Bitmap mBitmap = (Bitmap) msg.obj;
					// Keeps the frame for the next takePhoto call and shows it on whichever
					// preview view is visible.
					HomepageWiFi2CameraActivity.this.mBitmap = mBitmap;
					LogWD.writeMsg(this, 2, "显示 bitmap：" + mBitmap);
					if (mCameraShowView2.getVisibility() == View.VISIBLE) {
						mCameraShowView2.setImageBitmap(mBitmap);
					} else {
						mCameraShowView.setImageBitmap(mBitmap);
					}

					if (isFirstGetResolution) {

						isFirstGetResolution = false;

						// 获取当前分辨率
						String modelName = CameraManager.getInstance().getDeviceModelName();
						// On the first frame these prefixes are asked for their resolution; the
						// reply arrives through currentResolution.
						if (modelName.startsWith("YPC109B") || modelName.startsWith("YPC130B")
								|| modelName.startsWith("YPC110B") || modelName.startsWith("YPC99")) {
							LogWD.writeMsg(this, 16, "开始获取分辨率");
							String wifiRouteIPAddress = UtilTools.getWifiRouteIPAddress(HomepageWiFi2CameraActivity.this);
							((LexinCamera) CameraManager.getInstance().getLexinCamera()).ReadResolution(HomepageWiFi2CameraActivity.this, wifiRouteIPAddress);
						}
					}
					break;

				case 120:
					Bundle bundle = new Bundle();
					// Opens the compare preview at the first file, passing the selected resolution
					// when one has been set.
					bundle.putInt(Constant.FILENODE_OPEN_POSITION, 0);
					bundle.putBoolean(Constant.PHOTO_VIEW_COMPARE, true);
					if (mAoaDeviceCameraResolution != null) {
						Log.d("liusheng", "传入分辨率 wWidth:" + mAoaDeviceCameraResolution.wWidth + "   wHeight:" + mAoaDeviceCameraResolution.wHeight);
						LogWD.writeMsg(this, 16, "传入分辨率 wWidth:" + mAoaDeviceCameraResolution.wWidth + "   wHeight:" + mAoaDeviceCameraResolution.wHeight);
						bundle.putInt(Constant.TAKE_PTOTO_WIDTH, mAoaDeviceCameraResolution.wWidth);
						bundle.putInt(Constant.TAKE_PTOTO_HEIGHT, mAoaDeviceCameraResolution.wHeight);
					}
					MainFrameHandleInstance.getInstance().showPhotoPreviewActivity(HomepageWiFi2CameraActivity.this, bundle);
					break;
				case 121:
					UtilTools.showToast(HomepageWiFi2CameraActivity.this, Strings.getString(R.string.File_Manager_No_Data_Saved,HomepageWiFi2CameraActivity.this));
					break;
				case 200:
					// Opens this app's details page in system settings.
					goSettingPermission();
					break;
				default:
					break;
			}
		}
	};

	private class TouchTimerTask extends TimerTask {
		@Override
		public void run() {
			// Counts down once per second while above 0; at 0 it hides the controls once and stays
			// there until an interaction resets it to 6.
			if (mTouchTimeNum > 0) {
				mTouchTimeNum--;
				if (mTouchTimeNum == 0) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if ((mButtonBar != null) && (mCameraTopBar != null)) {
								mButtonBar.setVisibility(View.GONE);
								mCameraResolutionRl.setVisibility(View.GONE);
								mCameraTopBar.setVisibility(View.GONE);
							}
							mProgressBarView.setVisibility(View.GONE);
							// During recording the top bar, time row and button bar are kept
							// visible, so only the resolution row and slider are hidden.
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

	private final BroadcastReceiver mWifiChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The action string selects the handling; registerReceiver subscribes to the device
			// status, language change and burning success actions.
			String action = intent.getAction();
			LogWD.writeMsg(this, 2, "WifiChangeReceiver onReceive() action = " + action);
			Log.d("liusheng", "WifiChangeReceiver onReceive() action = " + action);

			switch (action) {
				// Device status change is handled as a disconnect.
				case "DeviceStatusChangeNotifyReflash":
					if (!isFinishing() && !isDestroyed()) {
						offlineHandler();
					}
					break;
				case "languageChangeNotify":
				case "DEVICE_TLIGHT_VALUE":
					break;
				// After a successful burn, the controls are shown and the guide or idle timer is
				// set up.
				case "ONLINE_BURNING_SUSS":
					if (!isFinishing() && !isDestroyed()) {
						updataUi(true);
					}
					setGuideView();
					break;
				default:
					break;
			}

		}
	};

	public void registerReceiver() {
		// Blocks the calling thread for 200 ms; called from onCreate, so it runs on the main
		// thread.
		SystemClock.sleep(200);
		IntentFilter filter = new IntentFilter();
		filter.addAction("DeviceStatusChangeNotifyReflash");
		//  添加语言改变监听
		filter.addAction("languageChangeNotify");
		// 在线刻录成功广播的接收监听
		filter.addAction("ONLINE_BURNING_SUSS");

		// From Android 13 the flagged overload is used, registering the receiver as not exported
		// so it gets only broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mWifiChangeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mWifiChangeReceiver, filter);
		}
	}

	private void offlineHandler() {

		if ((!isFinishing()) && (!isDestroyed())) {
			Log.d("liusheng", "offlineHandler  掉线");

			// Keeps the license dialog's tag in FunctionSwitch.dialogTag, which onCreate passes to
			// a new dialog; the update success tag is replaced by an empty string.
			FunctionSwitch.isOffline = true;
			if (licFindDownloadDialog != null) {
				FunctionSwitch.dialogTag = licFindDownloadDialog.getTag();
				if ("TAG_UPDATE_SUSS".equals(FunctionSwitch.dialogTag)) {
					FunctionSwitch.dialogTag = "";
				}
			}
		}

		// Marks the device as removed and offline in the global state read by other pages.
		Constant.IS_DEVICE_PULLOUT = true;
		Constant.IS_USTORAGE_MODE = false;
		Constant.DEVICE_IS_ONLINE = false;
		Constant.DeviceIsOnline = false;
		// Opens the init page unless the activity is finishing or IS_OTGCAMERA_HIGH is set;
		// otherwise the activity just finishes.
		if ((!isFinishing()) && (!isDestroyed()) && (!Constant.IS_OTGCAMERA_HIGH)) {
			Constant.IS_INITPAGE_SHOW = true;
			MainFrameHandleInstance.getInstance().showInitActivity(this);
		} else {
			finish();
		}
	}

	private void updataUi(boolean isChecked) {
		// true shows the controls and hides the license banner; false does the opposite. The
		// resolution row stays hidden for Constant.mIsTuoluoyi models.
		if (isChecked) {
			mFindNewLic.setVisibility(View.GONE);
			mCameraTopBar.setVisibility(View.VISIBLE);
			mUpglideActionRelative.setVisibility(View.VISIBLE);
			mButtonBar.setVisibility(View.VISIBLE);
			if (!Constant.mIsTuoluoyi)
				mCameraResolutionRl.setVisibility(View.VISIBLE);
		} else {
			mFindNewLic.setVisibility(View.VISIBLE);
			mCameraTopBar.setVisibility(View.GONE);
			mUpglideActionRelative.setVisibility(View.GONE);
			mButtonBar.setVisibility(View.GONE);

		}
	}


	public void showDialog() {
		// Replaces the field with a new dialog that has an empty tag; onDestroy dismisses
		// whichever dialog the field holds.
		licFindDownloadDialog = new LicFindDownloadDialog(this, "");
		licFindDownloadDialog.show();
	}

	private void checkPermissionForType() {
		// The stored flag chooses between the dialog that leads to system settings and the in-app
		// permission guide.
		boolean mGoSettingTag = spUtils.getBoolean("STORAGE_PERMISSION_TAG", false);
		if (mGoSettingTag) {
			showGoSettingPermissionDialog();
		} else {
			showGuidePermission();
		}


	}

	private void showGoSettingPermissionDialog() {
		GeneralDialog mNewVersionSussDialog = new GeneralDialog(HomepageWiFi2CameraActivity.this, R.style.wdDialog, mHandler, R.string.App_Not_Storage_Title);
		mNewVersionSussDialog.show();
		mNewVersionSussDialog.setButtonText(R.string.Refuse_Permission_And_GoTo_Setting, R.string.App_Button_Cancel);
	}

	private void showGuidePermission() {
		Intent mIntent = new Intent();
		mIntent.setClass(HomepageWiFi2CameraActivity.this, GuidePermissionForStorageActivity.class);
		// Request code 0; onActivityResult has no handling for this request.
		startActivityForResult(mIntent, 0);
	}

	private void goSettingPermission() {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", this.getPackageName(), null);
		intent.setData(uri);
		// Request code 114 is matched in onActivityResult to re-check the permission.
		startActivityForResult(intent, 114);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 114) {
			boolean mTemp = PermissionInstans.getInstance().isHavaStoragePermission(HomepageWiFi2CameraActivity.this);
		} else {
			// Returning from the settings page (request 114) normally gives result 0, which is
			// Activity.RESULT_CANCELED; if permission is now granted the flag is cleared,
			// otherwise the settings dialog is shown again.
			if (resultCode == 0) {
				if (requestCode == 114) {
					boolean mTemp = PermissionInstans.getInstance().isHavaStoragePermission(HomepageWiFi2CameraActivity.this);
					if (mTemp) {
						SpUtils mSpUtils = new SpUtils(HomepageWiFi2CameraActivity.this);
						mSpUtils.putBoolean("STORAGE_PERMISSION_TAG", false);
					} else {
						showGoSettingPermissionDialog();
					}
				}
			}
		}
	}
}
