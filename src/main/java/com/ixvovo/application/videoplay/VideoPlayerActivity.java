/*
 * Full-screen player screen that plays a list of video files through a VlcPlayHandler, starting at
 * the index passed in the launch Intent. Player events come back as numbered messages to
 * VideoPlayerHandler, which updates the seek bar, the loading overlay and the play buttons, and
 * moves to the next or previous file. Taps show or hide the top and bottom overlay bars with slide
 * animations, and a Timer hides them again after four seconds. Vertical drags on the right or left
 * of the screen change volume or window brightness, and horizontal drags build a seek target that
 * endGesture applies when the finger lifts. onCreate must read the Intent and inflate the views
 * before it builds the player, because the player is given those surfaces and that handler.
 */
package com.ixvovo.application.videoplay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.bean.FileNode;
import com.ixvovo.application.filemanager.handler.InitCameraDataInstance;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.FileUtil;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.i4seasonUtil.VideoUtils;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.videoplay.handler.VideoHandler;
import com.ixvovo.application.videoplay.handler.VlcPlayHandler;
import com.ixvovo.application.videoplay.widget.ScreenListener;
import com.ixvovo.application.videoplay.widget.ScreenListener.ScreenStateListener;
import com.ixvovo.application.videoplay.widget.VideoToast;
import com.ypcc.otgcamera.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayerActivity extends Activity implements OnClickListener, ScreenStateListener{

	public final static int VIDEO_CONTROLBAR_HIDE_TIME = 4000;
	public final static int FADEOUT_FADEIN_TIME = 200;
	public final static int BRIGHTNESS_VOLUME_OVERLAY_HIDE_TIME = 1000;
	public final static int FORWARD_BACKWARD_TIME = 500;// 快进快退每次500ms
	
	/**
	 * Static, so the list and mCurrPlayIndex outlive a single activity instance; if a launch
	 * Intent has no extras, receiverIntentDate leaves the previous values in place.
	 */
	public static ArrayList<FileNode>  fileNodes;//视频文件列表

	/**
	 * Index into fileNodes of the file now playing; playNextVideo wraps it around at both ends of
	 * the list.
	 */
	private static int mCurrPlayIndex;
	
	private TextView player_loading_tv;
	private RelativeLayout player_loading_overall;
	

	private View mPlayerOverlayToptoolbar;
	private Timer mTimer;
	private View mPlayControlContainer;

	private VideoToast mSizeToast;
	private Toast mErrToast;
	private GestureDetector mGestureDetector;


	private View mVolumeBrightnessLayout;
	private ImageView mOperationBg;
	private ImageView mOperationPercent;
	
	
	private ImageView mPlayPause;
	private ImageView mCenterPlayeBtn;
	private ImageView dlnaPushBtnIV;
	private ImageView chromeCastPushBtnIV;
	private ImageView mVideoShare;
	private ImageView mPrevious;
	private View mNext;
	private ImageView mTopToolBarBack;
	private TextView mTopToolBarVideoName;
	private SeekBar mSeekbar;
	private TextView mTime;
	private TextView mLength;
	private ImageView mPlayerSizeBtn;
	/**
	 * Last seek bar position the user dragged to, in milliseconds; onProgressChanged compares it
	 * with the new value to choose the forward or rewind label, and onStopTrackingTouch seeks to
	 * it.
	 */
	protected int videoProgress = 0; // 拖动进度条返回的当前快进时间

	private int mVideoWidth;
	private int mVideoHeight;
	private int mVideoVisibleHeight;
	private int mVideoVisibleWidth;
	/**
	 * Sample aspect ratio numerator and denominator as passed to setSurfaceSize; only stored in
	 * this class.
	 */
	private int mSarNum;
	private int mSarDen;

	protected final String SRT = ".srt";
	protected final String ASS = ".ass";

	/** 播放器 */
	private VideoHandler videoHandler = null;
	
	private String playurl = "";// 当前播放视频文件的播放url/本地路径

	private FrameLayout mVideoSurfaceFrame = null;//视频显示区域
	private SurfaceView mSurface;
	private SurfaceView mSubtitlesSurface = null;//字幕显示区域

	private AudioManager mAudioManager = null;//音量加减
	private ScreenListener mScreenListener;

	private int mMaxVolume;

	/**
	 * Cleared by onPause and by the back button so that an end-of-file message (case 4) no longer
	 * starts the next video once the screen is leaving.
	 */
	private boolean isCanNext = true;

	private SparseArray<String> subtitlePaths = null;

	// 获取播放进度预期时间
	private long currentPlayeTime = 0;

	private final OnSeekBarChangeListener mSeekListener = new OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			videoHandler.seekTo(videoProgress);
			setOverlayProgress(videoProgress);

			hideSlideGestureView();

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Only user drags show the gesture toast; progress set by setOverlayProgress arrives
			// with fromUser false and is ignored here.
			if (fromUser) {
				long max = seekBar.getMax();

				String Duration = length2time(max);

				String currPlayTime = length2time(progress);

				String forward_backwardStr;
				// Direction comes from the previous drag value: a drag from 60000 to 65000 shows
				// the fast-forward label, one from 65000 to 60000 shows rewind.
				if(videoProgress<progress){	
					forward_backwardStr = Strings.getString(R.string.VideoPlayer_MSG_Fast_Forward, VideoPlayerActivity.this);		
				}else{		
					forward_backwardStr = Strings.getString(R.string.VideoPlayer_MSG_Fast_Rewind, VideoPlayerActivity.this);
				}
				showSlideGestureView(currPlayTime + " / " + Duration, forward_backwardStr);				
				videoProgress = progress;
				mTime.setText(VideoUtils.timeToStr(progress));
				
				 // Restarts the four-second hide timer so the bars stay up while the user drags.
				 startTimer();

			}
		}
	};

	/**
	 * NormalComplete lets an end-of-file message advance to the next file; ButtonComplete is set
	 * when the user pressed previous or next, so that message does not advance a second time.
	 */
	private enum IsVideoPlayComplete {
		ButtonComplete, NormalComplete
	}

	private IsVideoPlayComplete iVideoPlayComplete = IsVideoPlayComplete.NormalComplete;

	private enum PlayOrder {
		NextVideo, PreVideo, RandomVideo
	}

	private Handler mVideoPlayerHandler = null;

	// 续播确认对话框的消息处理
	Handler mReplayDialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LogWD.writeMsg(this, Log.INFO, "mReplayDialogHandler handleMessage() msgWhat = " + msg.what);
			if (msg.what == 16) {
				LogWD.writeMsg(this, Log.INFO, "取消续播放");
				videoHandler.deletePlayRecording();
				videoHandler.pause();
			} else if (msg.what == 32) {
				LogWD.writeMsg(this, Log.INFO, "确认续播");
				if (videoHandler != null) {
					videoHandler.breakpointPlay(true);
					videoHandler.deletePlayRecording();
				}
			} else if (msg.what == 48 && videoHandler != null) {
				videoHandler.play();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogWD.writeMsg(this, Log.INFO,  "onCreate()");
		// Keeps the display awake for as long as this window is shown; the flag is set before
		// super.onCreate and before any content view.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		mScreenListener = new ScreenListener(this);
		mScreenListener.begin(this);

		// Must run before initVideoHandler, which reads fileNodes and mCurrPlayIndex to build the
		// play URL.
		receiverIntentDate();

		setContentView(R.layout.activity_video_player);
		// The surfaces and mVideoPlayerHandler created here are handed to the player in
		// initVideoHandler, so the views must exist first.
		initControlUI();
		initVolume();

		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(TELEPHONY_SERVICE);
		// Pauses on an incoming ring and resumes when the call state returns to idle; see
		// PhoneCallStateListener.
		telephonyManager.listen(new PhoneCallStateListener(),
				PhoneStateListener.LISTEN_CALL_STATE);

		mGestureDetector = new GestureDetector(this, new MyGestureListener());

		initVideoHandler();
		
		// Paired with unregisterReceiver in onDestroy.
		registReceiver();
	}
	
	/** 设置屏幕亮度，范围(0, 1)*/
	private void setScreenBrightness() {
		LogWD.writeMsg(this, Log.INFO, "setScreenBrightness()");
		android.view.WindowManager.LayoutParams layoutParams = getWindow().getAttributes();									
		layoutParams.screenBrightness = 0.8f;           //设置亮度
		getWindow().setAttributes(layoutParams);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		LogWD.writeMsg(this, Log.INFO, "onPause()");

		if (videoHandler != null) {
			// Stores the current playback position through the player before the screen goes to
			// the background.
			videoHandler.saveRecording();
		}

		isCanNext = false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		LogWD.writeMsg(this, Log.INFO, "onConfigurationChanged()");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (videoHandler != null) {
			videoHandler.pause();
		}
	}

	@Override
	protected void onDestroy() {
		LogWD.writeMsg(this, Log.INFO, "onDestroy()");
		// Releases the screen on/off listener started in onCreate.
		mScreenListener.unregisterListener();
		if(mSizeToast!=null){
			mSizeToast.onHide();
		}
		
		// 清空有利于回收的内存
		clearProperMemory();
		unregisterReceiver(deviceStatusReceiver);
		if (videoHandler != null) {
			videoHandler.destory();

		}

		super.onDestroy();
	}

	/**
	 * 从Intent中接收数据
	 */
	private void receiverIntentDate() {
		LogWD.writeMsg(this, Log.INFO, "receiverIntentDate()");
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Start index into the video list; getInt returns 0 when the key is absent.
			mCurrPlayIndex = extras.getInt(Constant.FILENODE_OPEN_POSITION);
			LogWD.writeMsg(this, Log.INFO,"receiverIntentDate() 接收Intent的数据 mCurrPlayIndex = " + mCurrPlayIndex);

			fileNodes = InitCameraDataInstance.getInstance().getFileVideoArray();// 视频文件列表
			// Clears the extras after reading them.
			extras.clear();
		}
	}

	private void initControlUI() {
		LogWD.writeMsg(this, Log.INFO, "initControlUI()");
		mVolumeBrightnessLayout = findViewById(R.id.operation_volume_brightness);
		mOperationBg = (ImageView) findViewById(R.id.operation_bg);
		mOperationPercent = (ImageView) findViewById(R.id.operation_percent);
		mPlayControlContainer = findViewById(R.id.play_control_container);
		mPlayerOverlayToptoolbar = findViewById(R.id.player_overlay_toptoolbar);//player_overlay_toptoolbar头部信息栏
		mTopToolBarBack = (ImageView) findViewById(R.id.player_overlay_back);
		mTopToolBarBack.setOnClickListener(this);
		
		mTopToolBarVideoName = (TextView) findViewById(R.id.player_overlay_videoname);
		// Selected state lets a single-line TextView marquee-scroll a long file name.
		mTopToolBarVideoName.setSelected(true);
		
		player_loading_overall = (RelativeLayout) findViewById(R.id.player_loading_overall);
		player_loading_tv = (TextView) findViewById(R.id.player_loading_tv);
		player_loading_tv.setText(Strings.getString(R.string.App_CenterProgress_Loading, this));

		mPrevious = (ImageView) findViewById(R.id.player_overlay_previous);
		mPrevious.setOnClickListener(this);

		mPlayPause = (ImageView) findViewById(R.id.player_overlay_play);
		mPlayPause.setOnClickListener(this);

		mCenterPlayeBtn = (ImageView) findViewById(R.id.video_center_player_btn);
		mCenterPlayeBtn.setOnClickListener(this);

		dlnaPushBtnIV = (ImageView) findViewById(R.id.iv_videoPlay_dlna_push_btn);
		chromeCastPushBtnIV = (ImageView) findViewById(R.id.iv_videoPlay_chromeCast_push_btn);

		dlnaPushBtnIV.setOnClickListener(this);
		chromeCastPushBtnIV.setOnClickListener(this);
		
		mVideoShare = (ImageView) findViewById(R.id.iv_videoPlay_share);
		mVideoShare.setOnClickListener(this);
	
		mNext = findViewById(R.id.player_overlay_next);
		mNext.setOnClickListener(this);

		mSeekbar = (SeekBar) findViewById(R.id.player_overlay_seekbar);
		mSeekbar.setOnSeekBarChangeListener(mSeekListener);

		mTime = (TextView) findViewById(R.id.player_overlay_time);
		mLength = (TextView) findViewById(R.id.player_overlay_length);

		mPlayerSizeBtn = (ImageView) findViewById(R.id.player_overlay_size);
		mPlayerSizeBtn.setOnClickListener(this);

		mVideoSurfaceFrame = (FrameLayout) findViewById(R.id.video_surface_frame);
		
		
		mSurface = (SurfaceView) findViewById(R.id.video_player_surfaceView);
		// A transparent pixel format on the video surface, with the subtitle stub below set as a
		// media overlay, places subtitles above the video picture within the window.
		mSurface.getHolder().setFormat(PixelFormat.TRANSPARENT);
		mSurface.setVisibility(View.VISIBLE);

		mSubtitlesSurface = (SurfaceView) ((ViewStub) findViewById(R.id.subtitles_stub)).inflate();//字幕
		mSubtitlesSurface.setZOrderMediaOverlay(true);
		mSubtitlesSurface.getHolder().setFormat(PixelFormat.TRANSLUCENT);

		mVideoPlayerHandler = new VideoPlayerHandler(this);
		mSizeToast = new VideoToast(this);
		// The two labels inside the size toast are written by showSlideGestureView for seek
		// feedback.
		forwordTv = (TextView) mSizeToast.getView().findViewById(R.id.message_time);		
		forward_gestrue = (TextView) mSizeToast.getView().findViewById(R.id.forward_gestrue);
		
		mPlayerSizeBtn.setVisibility(View.VISIBLE);
	}

	private BroadcastReceiver deviceStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action
					.equals("DeviceStatusChangeNotifyReflash")) {
				VideoPlayerActivity.this.finish();
			}
		}
	};
	
	private void judgePushBtnShow(){
		LogWD.writeMsg(this, Log.INFO, "judgePushBtnShow()");

		// Both cast buttons are hidden unconditionally.
		dlnaPushBtnIV.setVisibility(View.GONE);
		chromeCastPushBtnIV.setVisibility(View.GONE);
	}

	private void initVideoHandler() {
		LogWD.writeMsg(this, Log.INFO, "initVideoHandler()");
		
		playurl = getPlayUrl(mCurrPlayIndex);
		// The player receives the subtitle surface, the frame, the video surface and
		// mVideoPlayerHandler; playback status returns to this class as messages on that handler.
		videoHandler = new VlcPlayHandler(mSubtitlesSurface, mVideoSurfaceFrame, mSurface, mVideoPlayerHandler, playurl, this);

		String name = VideoUtils.getVideoNameFromUrl(playurl);
		mTopToolBarVideoName.setText(name);
	}

	/**
	 * 获取视频文件的播放url.
	 * @param index 视频文件index
	 * @return 播放url，路径为空时返回空字符串
	 */
	private String getPlayUrl(int index) {
		LogWD.writeMsg(this, Log.INFO, "getPlayUrl() index = " + index);

		// An index outside the list makes get throw; a null path gives an empty URL.
		String devPath = fileNodes.get(index).getmFilePath();

		LogWD.writeMsg(this, Log.INFO, "getPlayUrl() devPath = " + devPath);

		String url = "";
		if (devPath!= null) {
			url = UtilTools.getInfoUTF8toStr(fileNodes.get(index).getmFilePath());
		}
		LogWD.writeMsg(this, Log.INFO, "getPlayUrl() url = " + url);
		return url;
	}

	/**
	 * Turned off while prev/next switches files so repeated presses cannot stack; message 0 turns
	 * them back on.
	 */
	private void setOperateBtnEnable(boolean enable) {
		LogWD.writeMsg(this, Log.INFO, "setOperateBtnEnable() enable = " + enable);
		mNext.setEnabled(enable);
		mPrevious.setEnabled(enable);
		mPlayPause.setEnabled(enable);
		mPlayerSizeBtn.setEnabled(enable);
	}

	private void initVolume() {
		LogWD.writeMsg(this, Log.INFO, "initVolume()");
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The maximum music-stream volume is the scale onVolumeSlide multiplies the drag fraction
		// by.
		mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Refreshes the seek bar and both time labels from the player; the duration becomes the bar
	 * maximum and the position its progress, and negative values leave the label text unchanged.
	 * Returns the position, or 0 when there is no player.
	 */
	private int setOverlayProgress() {
		if (videoHandler == null) {
			return 0;
		}

		int time = (int) videoHandler.getCurrentPosition();
		int length = (int) videoHandler.getDuration();

		mSeekbar.setMax(length);
		mSeekbar.setProgress(time);

		if (time >= 0) {
			mTime.setText(VideoUtils.timeToStr(time));
		}

		if (length >= 0) {
			mLength.setText(VideoUtils.timeToStr(length));
		}

		return time;
	}

	/**
	 * Same as the no-argument form but shows the given time instead of asking the player, used
	 * right after a user seek.
	 */
	private int setOverlayProgress(int setTime) {
		if (videoHandler == null) {
			return 0;
		}

		int length = (int) videoHandler.getDuration();

		mSeekbar.setMax(length);
		mSeekbar.setProgress(setTime);

		if (setTime >= 0) {
			mTime.setText(VideoUtils.timeToStr(setTime));
		}

		if (length >= 0) {
			mLength.setText(VideoUtils.timeToStr(length));
		}

		return setTime;
	}

	/**
	 * Resets the time labels and bar before a new file loads, and brings the bars back if they
	 * were hidden.
	 */
	private void completebeforeInitTime() {
		LogWD.writeMsg(this, Log.INFO, "completebeforeInitTime()");
		mTime.setText("00:00:00");
		mLength.setText("00:00:00");
		mSeekbar.setProgress(0);
		if (mPlayerOverlayToptoolbar == null){
			return;
		}else if (mPlayerOverlayToptoolbar.getVisibility() == View.INVISIBLE) {
			enterInOverlay();
		}
	}

	public void setSurfaceSize(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den) {
		LogWD.writeMsg(this, Log.INFO,  "setSurfaceSize()");
		// A zero width or height (product 0) leaves the stored size as it was.
		if (width * height == 0)
			return;

		// store video size
		mVideoHeight = height;
		mVideoWidth = width;
		mVideoVisibleHeight = visible_height;
		mVideoVisibleWidth = visible_width;
		mSarNum = sar_num;
		mSarDen = sar_den;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_videoPlay_share :
			// Shares only the file that is playing, wrapped in a one-item list.
			FileNode node=fileNodes.get(mCurrPlayIndex);
			List<FileNode> mSelects = new ArrayList<FileNode>();
			mSelects.add(node);
			FileUtil.shareVideoFile(mSelects, this);
			break;
		case R.id.video_center_player_btn:
			// canPause is treated as "currently playing", so the centre button only starts
			// playback when the player is not already playing.
			if (!videoHandler.canPause()) {
				videoHandler.play();
				mCenterPlayeBtn.setVisibility(View.GONE);
			}
			break;

		case R.id.player_overlay_play:
			if (videoHandler.canPause()) {
				videoHandler.pause();

				mCenterPlayeBtn.setVisibility(View.VISIBLE);
				startTimer();
			} else {
				videoHandler.play();
				mCenterPlayeBtn.setVisibility(View.GONE);
				
				startTimer();
			}
			break;

		case R.id.player_overlay_back:
			// Cleared before finish so a pending end-of-file message does not open another file.
			isCanNext = false;
			finish();
			break;

		case R.id.player_overlay_previous:
			if (videoHandler != null) {
				videoHandler.previous();
				setOperateBtnEnable(false);// 失效

				mCenterPlayeBtn.setVisibility(View.GONE);

				// Marks the switch as user-driven; message 0 resets it to NormalComplete once the
				// new file starts.
				iVideoPlayComplete = IsVideoPlayComplete.ButtonComplete;

				startTimer();
			}
			break;

		case R.id.player_overlay_next:
			if (videoHandler != null) {
				videoHandler.next();
				setOperateBtnEnable(false);

				mCenterPlayeBtn.setVisibility(View.GONE);

				iVideoPlayComplete = IsVideoPlayComplete.ButtonComplete;

				startTimer();
			}
			break;

		case R.id.player_overlay_size:
			// Toggles orientation: portrait requests landscape, anything else requests portrait.
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				// 横屏播放
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				// 竖屏播放
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onUserPresent() {
	}

	@Override
	public void onScreenOn() {
	}

	@Override
	public void onScreenOff() {
		LogWD.writeMsg(this, Log.INFO, "onScreenOff()");
		if (videoHandler != null) {
			// Pauses on screen off and shows the centre play button so the user resumes by hand.
			videoHandler.pause();
			mCenterPlayeBtn.setVisibility(View.VISIBLE);
			startTimer();					
		}
	}

	private void errToastShow() {
		LogWD.writeMsg(this, Log.INFO, "errToastShow()");
		// One Toast is created once and then reused with new text, so repeated errors replace the
		// message instead of queuing new toasts.
		if (mErrToast == null) {
			mErrToast = Toast.makeText(getApplicationContext(), Strings.getString(R.string.VideoPlayer_MSG_Play_Err, this), Toast.LENGTH_SHORT);
						
		} else {
			mErrToast.setText(Strings.getString(R.string.VideoPlayer_MSG_Play_Err, this));
		}
		mErrToast.show();
		mPlayPause.setImageResource(R.drawable.bg_musicplay_view_playorpausebtn_selector);

		enterInOverlay();
	}

	/**
	 * Advances the index by order, wrapping around: with 5 files, NextVideo from index 4 goes to 0
	 * and PreVideo from index 0 goes to 4; RandomVideo uses RandomIndex as given.
	 */
	private void playNextVideo(PlayOrder order, int RandomIndex) {
		LogWD.writeMsg(this, Log.INFO, "playNextVideo()");
		if (fileNodes == null) {
			return;
		}

	
		// Shows the loading overlay and clears subtitle paths before the new file opens; message 0
		// or 9 hides the overlay again.
		player_loading_overall.setVisibility(View.VISIBLE);
		completebeforeInitTime();
		subtitlePaths = null;

		if (order == PlayOrder.NextVideo) {
			mCurrPlayIndex++;
			if (mCurrPlayIndex > fileNodes.size() - 1) {
				mCurrPlayIndex = 0;
			}
		} else if (order == PlayOrder.PreVideo) {
			mCurrPlayIndex--;
			if (mCurrPlayIndex < 0) {
				mCurrPlayIndex = fileNodes.size() - 1;
			}
		} else if (order == PlayOrder.RandomVideo) {
			mCurrPlayIndex = RandomIndex;
		}

		playurl = getPlayUrl(mCurrPlayIndex);
		String name = VideoUtils.getVideoNameFromUrl(playurl);
		mTopToolBarVideoName.setText(name);

		// Skips opening a file when the activity is already finishing.
		if (isFinishing()) {
			return;
		}

		videoHandler.openVideo(playurl);
		videoHandler.play();
	}

	private void fadeOutOverlay() {
		LogWD.writeMsg(this, Log.INFO, "fadeOutOverlay()");
		// The top bar's visibility stands for both bars: when it is INVISIBLE the bars are treated
		// as already hidden.
		if (mPlayerOverlayToptoolbar == null){
			return;
		}else if(mPlayerOverlayToptoolbar.getVisibility() == View.INVISIBLE){
			return;
		} else {
			// The top bar slides up by its height and the control bar slides down by its height;
			// mark picks which listener flips visibility at the end.
			fadeOutAnimation(mPlayerOverlayToptoolbar, -mPlayerOverlayToptoolbar.getMeasuredHeight(), 1);//顶部视频名称信息
			fadeOutAnimation(mPlayControlContainer, mPlayControlContainer.getMeasuredHeight(), 0);//底部操作栏
		}
	}

	private void enterInOverlay() {
		LogWD.writeMsg(this, Log.INFO, "enterInOverlay()");
		if (mPlayerOverlayToptoolbar == null){
			return;
		}else if(mPlayerOverlayToptoolbar.getVisibility() == View.VISIBLE){
			return;
		} else {
			// Slides both bars back from off-screen to their layout position; the listeners make
			// them VISIBLE when the animation ends.
			fadeInAnimation(mPlayerOverlayToptoolbar, -mPlayerOverlayToptoolbar.getMeasuredHeight(), 1);
			fadeInAnimation(mPlayControlContainer, mPlayControlContainer.getMeasuredHeight(), 0);
		}
	}

	/**
	 * A TranslateAnimation only moves the drawing, so the real visibility flip happens here at the
	 * end: INVISIBLE becomes VISIBLE (after a fade-in) and VISIBLE becomes INVISIBLE (after a
	 * fade-out).
	 */
	private Animation.AnimationListener mTopToolBarAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (mPlayerOverlayToptoolbar.getVisibility() == View.INVISIBLE) {
				mPlayerOverlayToptoolbar.setVisibility(View.VISIBLE);
			} else {
				mPlayerOverlayToptoolbar.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	};

	private Animation.AnimationListener mControlAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (mPlayControlContainer.getVisibility() == View.INVISIBLE) {
				mPlayControlContainer.setVisibility(View.VISIBLE);
			} else {
				mPlayControlContainer.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	};

	/**
	 * Moves the view vertically from its place to toY over FADEOUT_FADEIN_TIME ms; mark 0 attaches
	 * the control-bar listener, 1 the top-bar listener, any other value none.
	 */
	private void fadeOutAnimation(View view, float toY, int mark) {
		LogWD.writeMsg(this, Log.INFO, "fadeOutAnimation()");
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		Animation translateAnimation = new TranslateAnimation(0, 0, 0, toY);
		translateAnimation.setDuration(FADEOUT_FADEIN_TIME);

		if (mark == 0) {
			translateAnimation.setAnimationListener(mControlAnimationListener);
		} else if (mark == 1) {
			translateAnimation.setAnimationListener(mTopToolBarAnimationListener);
		}
		
		view.startAnimation(translateAnimation);
	}

	private void fadeInAnimation(View view, float fromY, int mark) {
		LogWD.writeMsg(this, Log.INFO, "fadeInAnimation()");
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		Animation translateAnimation = new TranslateAnimation(0, 0, fromY, 0);
		translateAnimation.setDuration(FADEOUT_FADEIN_TIME);

		if (mark == 0) {
			translateAnimation.setAnimationListener(mControlAnimationListener);
		} else if (mark == 1) {
			translateAnimation.setAnimationListener(mTopToolBarAnimationListener);
		}

		view.startAnimation(translateAnimation);
	}

	/**
	 * Horizontal slide from fromX to the view's place; no listener, so visibility is not changed.
	 */
	private void SAfadeInAnimation(View view, float fromX) {
		LogWD.writeMsg(this, Log.INFO, "SAfadeInAnimation()");
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		Animation translateAnimation = new TranslateAnimation(fromX, 0, 0, 0);
		translateAnimation.setDuration(FADEOUT_FADEIN_TIME);

		view.startAnimation(translateAnimation);
	}

	private void SAfadeOutAnimation(View view, float toX) {
		LogWD.writeMsg(this, Log.INFO, "SAfadeOutAnimation()");
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		Animation translateAnimation = new TranslateAnimation(0, toX, 0, 0);
		translateAnimation.setDuration(FADEOUT_FADEIN_TIME);

		view.startAnimation(translateAnimation);
	}
	private TextView forwordTv = null;
	private TextView forward_gestrue = null;
	/**
	 * Writes the direction label and the "position / duration" text into the size toast and shows
	 * it.
	 */
	private void showSlideGestureView(String mTimeStr, String strName) {
		LogWD.writeMsg(this, Log.INFO, "showSlideGestureView()");

		
		if( mSizeToast != null){
			forward_gestrue.setText(strName);
			forwordTv.setText(mTimeStr);
			mSizeToast.onShow();
		}
	}

	private void hideSlideGestureView() {
		LogWD.writeMsg(this, Log.INFO, "hideSlideGestureView()");
		if(mSizeToast!=null){
			
			mSizeToast.onHide();
		}
	}

	/**
	 * Runs on the main thread, so the timer thread below reaches the views only through this
	 * handler.
	 */
	Handler hideOverlayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			fadeOutOverlay();
		}
	};

	/**
	 * Cancels any earlier timer first, so only the latest call counts: each tap or button press
	 * pushes the hide back to 4000 ms from that moment.
	 */
	private void startTimer() {
		LogWD.writeMsg(this, Log.INFO, "startTimer()");
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		mTimer = new Timer();

		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the Timer's own thread, so it posts a message instead of
				// touching views directly.
				hideOverlayHandler.sendEmptyMessage(0);
				mTimer.cancel();
				mTimer = null;
			}
		}, VIDEO_CONTROLBAR_HIDE_TIME);
	}

	/**
	 * Toggles the bars: shows them if the top bar is INVISIBLE, otherwise hides them.
	 */
	private void showControlView() {
		LogWD.writeMsg(this, Log.INFO, "showControlView()");
		if (mPlayerOverlayToptoolbar == null){
			return;
		}else if (mPlayerOverlayToptoolbar.getVisibility() == View.INVISIBLE) {
			enterInOverlay();
		} else {
			fadeOutOverlay();
		}
	}

	/**
	 * -1 means "not captured yet"; the first slide of a gesture reads the starting volume or
	 * brightness, and endGesture sets them back to -1.
	 */
	private int mVolume = -1;
	private float mBrightness = -1f;
	int mSlideNumber = 0;// 用来判断是否进行过滑动
	/**
	 * 0 no choice yet, 1 volume, 2 brightness, 3 seek; chosen on the first scroll event of a
	 * gesture.
	 */
	int mSlideFlag = 0;// 用来判断滑动是在调节声音、亮度还是快进快退
	long mSlideSpeed = 0;// 快进快退累计的滑动步数
	long mVideo_start_length = 0;// 快进到的时间

	private void onVolumeSlide(float percent) {
		LogWD.writeMsg(this, Log.INFO, "onVolumeSlide() percent = " + percent);
		if (mVolume == -1) {
			mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (mVolume < 0)
				mVolume = 0;

			mOperationBg.setImageResource(R.drawable.ic_bg_videoview_volumnbtn);
			mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
		}

		// percent is the drag from the gesture start as a share of screen height, applied to the
		// volume captured at the start: with max 15, start 5 and percent 0.2, index is 3 + 5 = 8,
		// clamped to 0..15.
		int index = (int) (percent * mMaxVolume) + mVolume;
		if (index > mMaxVolume) {
			index = mMaxVolume;
		} else if (index < 0) {
			index = 0;
		}

		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);

		ViewGroup.LayoutParams lp = mOperationPercent.getLayoutParams();
		// Bar width scales with volume: a 200 px full bar at volume 8 of 15 becomes 200 * 8 / 15 =
		// 106 px.
		lp.width = findViewById(R.id.operation_full).getLayoutParams().width* index / mMaxVolume;
		mOperationPercent.setLayoutParams(lp);
	}

	private void onBrightnessSlide(float percent) {
		LogWD.writeMsg(this, Log.INFO, "onBrightnessSlide() percent = " + percent);
		if (mBrightness < 0) {
			mBrightness = getWindow().getAttributes().screenBrightness;
			// The window's screenBrightness is negative when no override is set, so the starting
			// point falls back to 0.5.
			if (mBrightness <= 0.00f)
				mBrightness = 0.50f;
			if (mBrightness < 0.01f)
				mBrightness = 0.01f;

			mOperationBg.setImageResource(R.drawable.ic_bg_videoview_brightness);
			mVolumeBrightnessLayout.setVisibility(View.VISIBLE);
		}

		WindowManager.LayoutParams lpa = getWindow().getAttributes();
		// Start brightness plus the drag fraction: 0.5 + 0.3 gives 0.8, and the result is clamped
		// to 0.01..1.0.
		lpa.screenBrightness = mBrightness + percent;
		if (lpa.screenBrightness > 1.0f) {
			lpa.screenBrightness = 1.0f;
		} else if (lpa.screenBrightness < 0.01f) {
			lpa.screenBrightness = 0.01f;
		}

		getWindow().setAttributes(lpa);

		ViewGroup.LayoutParams lp = mOperationPercent.getLayoutParams();
		lp.width = (int) (findViewById(R.id.operation_full).getLayoutParams().width* lpa.screenBrightness);
		mOperationPercent.setLayoutParams(lp);
	}

	/** 控制快进快退 */
	private void onVideoSpeed(float px) {
		LogWD.writeMsg(this, Log.INFO, "onVideoSpeed() distanceX = " + px);
		long time_all = videoHandler.getDuration();

		String str_all_length = length2time(time_all);

		long fast_length = 0;
		long start_length = videoHandler.getCurrentPosition();

		String forward_backwardStr = "";

		if (px > 0) {
			mSlideSpeed -= 1;
			fast_length = (FORWARD_BACKWARD_TIME*mSlideSpeed);
			forward_backwardStr = Strings.getString(R.string.VideoPlayer_MSG_Fast_Rewind, this);
		} else if (px < 0) {
			mSlideSpeed += 1;
			fast_length = (FORWARD_BACKWARD_TIME*mSlideSpeed);
			forward_backwardStr = Strings.getString(R.string.VideoPlayer_MSG_Fast_Forward, this);
		}

		// The offset is added to the live position and clamped: with position 10000, six forward
		// steps give 10000 + 3000 = 13000, never below 0 or above the duration.
		mVideo_start_length = start_length + fast_length;
		if (mVideo_start_length >= time_all) {
			mVideo_start_length = time_all;
		} else if (mVideo_start_length <= 0) {
			mVideo_start_length = 0;
		}

		String str_start_length = length2time(mVideo_start_length);
		showSlideGestureView(str_start_length + " / " + str_all_length, forward_backwardStr);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Gestures the detector consumes stop here; otherwise a finger lift ends the slide
		// gesture.
		if (mGestureDetector.onTouchEvent(event))
			return true;

		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
			endGesture();
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Resets all gesture state and hides the volume/brightness panel after 1000 ms; an earlier
	 * pending hide is removed so only one is queued.
	 */
	private void endGesture() {
		LogWD.writeMsg(this, Log.INFO, "endGesture()");
		mVolume = -1;
		mBrightness = -1f;

		mSlideNumber = 0;
		mSlideFlag = 0;
		mSlideSpeed = 0;
		
		mDismissHandler.removeMessages(0);
		mDismissHandler.sendEmptyMessageDelayed(0, BRIGHTNESS_VOLUME_OVERLAY_HIDE_TIME);
		
		// 0 doubles as "no pending seek", so a drag clamped to the very start does not seek.
		if (mVideo_start_length != 0) {
			videoHandler.seekTo((int) mVideo_start_length);
			mVideo_start_length = 0;
		}
	}

	private class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// A single tap cancels a pending hide, toggles the bars and restarts the hide timer.
			LogWD.writeMsg(this, Log.INFO, "onSingleTapUp()");			
			if(hideOverlayHandler!=null){
				hideOverlayHandler.removeMessages(0);
				showControlView();
				startTimer();
			}

			return super.onSingleTapUp(e);
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// Consuming double taps keeps them from reaching the single-tap handling.
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			LogWD.writeMsg(this, Log.INFO, "onScroll()");
			float mOldX = e1.getX(), mOldY = e1.getY();
			int y = (int) e2.getRawY();
			Display disp = getWindowManager().getDefaultDisplay();
			int windowWidth = disp.getWidth();
			int windowHeight = disp.getHeight();

			// The first event of a drag only chooses the mode; later events (mSlideNumber above 0)
			// act on it.
			if (mSlideNumber != 0) {
				if (mSlideFlag == 1) {
					onVolumeSlide((mOldY - y) / windowHeight);
				} else if (mSlideFlag == 2) {
					onBrightnessSlide((mOldY - y) / windowHeight);
				} else if (mSlideFlag == 3) {
					onVideoSpeed(distanceX);
				}
			} else {
				// Zones split the width in fifths: on a 1080 px screen, a mostly vertical drag
				// starting right of 648 px sets volume, left of 432 px sets brightness, and any
				// mostly horizontal drag seeks.
				if (mOldX > windowWidth * 3.0 / 5 && Math.abs(distanceY) > Math.abs(distanceX)) {
					hideSlideGestureView();
					mSlideFlag = 1;
				} else if (mOldX < windowWidth * 2.0 / 5 && Math.abs(distanceY) > Math.abs(distanceX)) {
					hideSlideGestureView();
					mSlideFlag = 2;
				} else if (Math.abs(distanceX) > Math.abs(distanceY) && Math.abs(distanceX)  > Math.abs(distanceY)) {
					mSlideFlag = 3;
				}
			}

			mSlideNumber++;
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	}

	/**
	 * Converts milliseconds to hh:mm:ss: 3723500 ms becomes 3723 s, 62 min, hour 1, minute 2,
	 * second 3, giving "01:02:03".
	 */
	private String length2time(long length) {
		LogWD.writeMsg(this, Log.INFO, "length2time() length = " + length);
		length = length / 1000;
        long totalTime = length / 60;
        long hour = totalTime / 60;
        long second = length % 60;
        long minute = totalTime % 60;
        return String.format("%02d:%02d:%02d", hour, minute, second);
    }

	private Handler mDismissHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mVolumeBrightnessLayout.setVisibility(View.GONE);
		}
	};
	
	/**
	 * 播发控制Handler消息处理.
	 */
	private class VideoPlayerHandler extends Handler {

		/**
		 * A weak reference so a queued message does not keep a finished activity alive; messages
		 * after it has been collected are dropped.
		 */
		private WeakReference<VideoPlayerActivity> mOwner;

		public VideoPlayerHandler(VideoPlayerActivity owner) {
			mOwner = new WeakReference<VideoPlayerActivity>(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			final VideoPlayerActivity owner = mOwner.get();
			if (owner == null) {
				return;
			}

			switch (msg.what) {
				// Playback started: restores the pause icon, hides loading, applies any pending
				// seek, re-enables the buttons, schedules the bars to hide and marks the next
				// end-of-file as a normal one.
				case 0: 
					mPlayPause.setImageResource(R.drawable.draw_music_player_pause_bt);
						player_loading_overall.setVisibility(View.GONE);
						if (currentPlayeTime != 0) {
							videoHandler.seekTo((int) currentPlayeTime);
							currentPlayeTime = 0;
						}
		

					setOperateBtnEnable(true);// 可用

					if (mCenterPlayeBtn.getVisibility() == View.VISIBLE) {
						mCenterPlayeBtn.setVisibility(View.GONE);
					}

					hideOverlayHandler.removeMessages(0);
					hideOverlayHandler.sendEmptyMessageDelayed(0, VIDEO_CONTROLBAR_HIDE_TIME);
					iVideoPlayComplete = IsVideoPlayComplete.NormalComplete;

					break;

				case 1:
					mPlayPause.setImageResource(R.drawable.bg_musicplay_view_playorpausebtn_selector);
					break;

				case 2:
					setOverlayProgress();
					break;

				case 3:
					setOverlayProgress();
					break;

				case 4:
					// Auto-advance only when the screen is still active and the end was not
					// triggered by a prev/next press.
					if (isCanNext && iVideoPlayComplete == IsVideoPlayComplete.NormalComplete) {
						
							playNextVideo(PlayOrder.NextVideo, 0);
					}
					break;

				case 5:
					errToastShow();
					break;

				case 6:
					playNextVideo(PlayOrder.NextVideo, 0);
					break;

				case 7:
					playNextVideo(PlayOrder.PreVideo, 0);
					break;

				case 8:
					

					// arg1 is a percentage; 0 and 100 hide the loading overlay, anything between
					// shows it with the number.
					if (msg.arg1 == 0 || msg.arg1 == 100) {
						player_loading_overall.setVisibility(View.GONE);
					} else {
						player_loading_tv.setText(msg.arg1 + "%");
						player_loading_overall.setVisibility(View.VISIBLE);
					}
					break;

				case 9:			
					player_loading_overall.setVisibility(View.GONE);
					break;

				case 11:
					setOverlayProgress();
					break;

				case 16: {
					// arg1 picks the track kind (1 subtitles, 2 audio) and arg2 is the index to
					// select.
					if (msg.arg1 == 1) {
						videoHandler.setSubtitleIndex(msg.arg2);
					} else if (msg.arg1 == 2) {
						videoHandler.setAudioIndex(msg.arg2);

					}

					break;

				}

				case 100:
					// Same resume path as the dialog handler's 32: continue from the saved
					// position, then remove it.
					if (videoHandler != null) {
						videoHandler.breakpointPlay(true);
						videoHandler.deletePlayRecording();
					}

					break;
				}
		}
	}

	private class PhoneCallStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			// Ringing pauses only when the player is playing, and shows the centre button.
			case TelephonyManager.CALL_STATE_RINGING:
				if (videoHandler != null) {
					if (videoHandler.canPause()) {
						videoHandler.pause();

						mCenterPlayeBtn.setVisibility(View.VISIBLE);
						startTimer();
					}
				}
				break;

			case TelephonyManager.CALL_STATE_IDLE:
				if (videoHandler != null) {
					// When the call ends, playback restarts whenever the player is not in a
					// pausable state.
					if (!videoHandler.canPause()) {
						videoHandler.play();

						mCenterPlayeBtn.setVisibility(View.GONE);
						startTimer();
					}
				}

				break;
			}

			super.onCallStateChanged(state, incomingNumber);
		}
	}

	private void registReceiver() {
		LogWD.writeMsg(this, Log.INFO, "registReceiver()");
		IntentFilter filter = new IntentFilter();
		filter.addAction("DeviceStatusChangeNotifyReflash");
		registerReceiver(deviceStatusReceiver, filter);
	}

	/**
	 * Drops view backgrounds and references so they can be collected; after this videoHandler is
	 * null.
	 */
	private void clearProperMemory() {
		LogWD.writeMsg(this, Log.INFO, "clearProperMemory()");
		if (mPlayerOverlayToptoolbar != null) {
			mPlayerOverlayToptoolbar.setBackgroundDrawable(null);
			mPlayerOverlayToptoolbar = null;
		}

		if (mPlayControlContainer != null) {
			mPlayControlContainer.setBackgroundDrawable(null);
			mPlayControlContainer = null;
		}


		if (videoHandler != null) {
			videoHandler = null;
		}

		currentPlayeTime = 0;
	}
}
