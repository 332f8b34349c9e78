/*
 * Plays one video through a LibVLC MediaPlayer into a SurfaceView inside a FrameLayout, and
 * reports player state to a caller-supplied Handler as integer message codes. The constructor
 * creates LibVLC, the player and a background HandlerThread, then registers a surface callback.
 * Playback begins when the surface is created: views are attached, media is set and played, and a
 * one-second position tick starts on mUIHandler. VLC events reach onEvent and are forwarded
 * through the playerOn* callbacks. VLC layout reports and frame layout changes both end in
 * updateVideoSurfaces, which sizes the surface and frame for the CURRENT_SIZE mode. A nonzero
 * bookmark makes the start paths report code 100 and pause; destory quits the thread and releases
 * the player and LibVLC, so it must be the last call.
 */
package com.ixvovo.application.videoplay.handler;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixvovo.application.bean.SubtitleOrAudioBean;
import com.ixvovo.application.i4seasonUtil.VideoUtils;
import com.ixvovo.application.logmanage.LogWD;

import java.util.ArrayList;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * 视频播放封装类
 */
public class VlcPlayHandler implements VideoHandler, IVlcPlayerCompleted, MediaPlayer.EventListener, IVLCVout.OnNewVideoLayoutListener {

    /**
     * Tag used for the Log.e call when the window has no size yet.
     */
    public static final String TAG = "VidonPlayHandler";
    /**
     * Display modes; changeMediaPlayerLayout and updateVideoSurfaces both switch on these values
     * through CURRENT_SIZE.
     */
    private static final int SURFACE_BEST_FIT = 0;
    private static final int SURFACE_FIT_SCREEN = 1;
    private static final int SURFACE_FILL = 2;
    private static final int SURFACE_16_9 = 3;
    private static final int SURFACE_4_3 = 4;
    private static final int SURFACE_ORIGINAL = 5;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Static, so it is shared by every instance; this class only reads it, so layout here runs in
     * the mode it is initialised with.
     */
    private static int CURRENT_SIZE = SURFACE_BEST_FIT;
    /**
     * 每秒更新进度条的频率
     */
    private static final int DEFAULT_SEND_UI_INTERVAL_TIME = 1 * 1000;
    /**
     * Created in initVideoCore together with mVlcPlayer; both are released in destory, after which
     * neither may be used.
     */
    private LibVLC mLibVLC = null;
    private MediaPlayer mVlcPlayer;
    /**
     * May be null; updateVideoSurfaces checks it before copying the video surface's layout params
     * onto it.
     */
    private SurfaceView mSubtitlesSurface = null;
    /**
     * Built on the first surfaceCreated and reused later; destory detaches it from the frame and
     * clears it.
     */
    private View.OnLayoutChangeListener mOnLayoutChangeListener = null;
    /**
     * Bound to mHandlerThread's looper, so EVENT_PLAY handling, including its blocking wait, runs
     * off the thread that posts it.
     */
    private EventHandler mEventHandler;
    private HandlerThread mHandlerThread;
    /**
     * A value starting with "http" is opened as a Uri; any other value is handed to Media as a
     * plain path.
     */
    private String mVideoSourcePath = "";
    /**
     * true:正在播放，false:没有播放
     */
    private boolean isPlaying = false;
    /**
     * Last percent passed to onPlayingBufferCache; getBufferPercentage returns it and destory
     * resets it to 0.
     */
    private int bufferCache = 0;
    private boolean isCacheing = false;
    /**
     * 50 000 ms window after the first compareResolution call during which the lower-resolution
     * notices are still raised.
     */
    private static final int PERIOD_TIME = 50 * 1000;
    /**
     * The surface view mode.
     */
    private int viewMode = SURFACE_BEST_FIT;
    /**
     * Set to PLAYER_PREPARING by startSubMethod once VLC reports playing, back to idle by stop and
     * destory; any state other than idle makes EVENT_PLAY wait on SYNC_Playing.
     */
    private PLAYER_STATUS mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
    /**
     * Monitor on which the event thread waits in EVENT_PLAY while mPlayerStatus is not idle.
     */
    private final Object SYNC_Playing = new Object();
    public long duration;
    public long position;
    /**
     * Same value as the literal 0 that start() removes and posts to mEventHandler.
     */
    private final int EVENT_PLAY = 0;
    /**
     * 更新进度条消息
     */
    private final int UI_EVENT_UPDATE_CURRPOSITION = 1;
    /**
     * 播放界面
     */
    private SurfaceView mSurfaceView;
    /**
     * Parent frame of the video surface; updateVideoSurfaces sizes it to the display rectangle, so
     * a larger surface inside it is cropped.
     */
    private FrameLayout mVideoSurfaceFrame;

    /**
     * 通信句柄
     */
    private Handler mVideoPlayerHandler;
    /**
     * The context.
     */
    private Context mContext;
    /**
     * Returned unchanged by getCurrentNetworkSpeed; nothing in this class assigns it.
     */
    private String currentNetworkSpeed = "0";

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that constructs this object; it drives the position tick and the debounced relayout
     * runnable.
     */
    @SuppressLint("HandlerLeak")
    Handler mUIHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case UI_EVENT_UPDATE_CURRPOSITION:
                    updateCurrentPosition();
                    // Rescheduling from inside the handler keeps a one-second loop alive until
                    // destory removes the pending message.
                    mUIHandler.sendEmptyMessageDelayed(UI_EVENT_UPDATE_CURRPOSITION, DEFAULT_SEND_UI_INTERVAL_TIME);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Timestamp of the first compareResolution call, set only while it is 0; destory sets it back
     * to 0.
     */
    private long periodTime = 0;
    /**
     * Set true by seekTo and both step-seek methods; reported by isManulCache and cleared by
     * destory.
     */
    private boolean isMaunlCache = false;
    /**
     * start() and destory set it to 0; showToast moves it to -1.
     */
    private int catonTimes = 0;

    /**
     * Called for EndReached; sends code 4 to the caller.
     */
    @Override
    public void playerOnCompleted() {
        LogWD.writeMsg(this, Log.INFO, "playerOnCompleted() 视频播放自动结束");
        mVideoPlayerHandler.sendEmptyMessage(4);
    }

    /**
     * Called for the Playing event; reports code 0, and when a bookmark exists also reports code
     * 100 and pauses, which leads VLC to send a Paused event and so code 1.
     */
    @Override
    public void playerOnStarted() {
        LogWD.writeMsg(this, Log.INFO, "playerOnStarted()");
        VideoUtils.handlerMsgToUI(mVideoPlayerHandler, 0);
        if (replayVideo()) {
            VideoUtils.handlerMsgToUI(mVideoPlayerHandler, 100);
            pause();
        }
    }

    @Override
    public void playerOnStopped() {
        LogWD.writeMsg(this, Log.INFO, "playerOnStopped()");
    }

    @Override
    public void playerOnResumed() {
        LogWD.writeMsg(this, Log.INFO, "playerOnResumed()");
        VideoUtils.handlerMsgToUI(mVideoPlayerHandler, 0);
    }

    @Override
    public void playerOnPaused() {
        LogWD.writeMsg(this, Log.INFO, "playerOnPaused()");
        VideoUtils.handlerMsgToUI(mVideoPlayerHandler, 1);
    }

    @Override
    public void playerOnSeeked() {
        LogWD.writeMsg(this, Log.INFO, "playerOnSeeked()");
    }

    @Override
    public void playerOnHwDecodeFailed() {
        LogWD.writeMsg(this, Log.INFO, "playerOnHwDecodeFailed()");
    }

    @Override
    public void playerOnFailed() {
        LogWD.writeMsg(this, Log.INFO, "playerOnFailed()");
    }

    @Override
    public void playerOnSeekState(int seekState) {
        LogWD.writeMsg(this, Log.INFO, "playerOnSeekState()");
    }

    /**
     * Only Playing, Paused and EndReached are forwarded; every other VLC event type is ignored.
     */
    @Override
    public void onEvent(MediaPlayer.Event event) {

        switch (event.type) {
            case MediaPlayer.Event.Playing:
                playerOnStarted();
                break;
            case MediaPlayer.Event.Paused:
                playerOnPaused();
                break;
            case MediaPlayer.Event.EndReached:
                playerOnCompleted();
                break;
            default:
                break;
        }
    }

    /**
     * initVideoCore runs here, so surfaceView must be non-null (initSurfaceView dereferences it)
     * and context must be an Activity for the later cast in updateVideoSurfaces.
     */
    public VlcPlayHandler(SurfaceView subtitlesSurface, FrameLayout videoSurfaceFrame, SurfaceView surfaceView,
                          Handler videoPlayerHandler, String path, Context context) {
        mContext = context;
        mSurfaceView = surfaceView;
        mSubtitlesSurface = subtitlesSurface;
        mVideoSurfaceFrame = videoSurfaceFrame;
        mVideoPlayerHandler = videoPlayerHandler;
        mVideoSourcePath = path;
        initVideoCore();
    }

    private enum PLAYER_STATUS {
        PLAYER_IDLE, PLAYER_PREPARING, PLAYER_PREPARED
    }

    private String lastOpenTime = "";

    /**
     * Handles EVENT_PLAY on the background thread; other message codes are only logged.
     */
    private class EventHandler extends Handler {
        EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            LogWD.writeMsg(this, Log.INFO, "EventHandler handleMessage() msgWhat = " + msg.what);

            switch (msg.what) {

                case EVENT_PLAY:
                    LogWD.writeMsg(this, Log.INFO, "---handleMessage --- EVENT_PLAY");
                    // When the player is not idle the thread blocks on SYNC_Playing; while it
                    // waits, later messages on this looper are not handled.
                    if (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {// 播放之前是否需要暂停播放
                        synchronized (SYNC_Playing) {
                            try {
                                LogWD.writeMsg(this, Log.INFO, "---handleMessage --- wait-----");
                                SYNC_Playing.wait();
                            } catch (InterruptedException e) {
                                LogWD.writeMsg(e);
                            }
                        }
                    }
                    LogWD.writeMsg(this, Log.INFO, "---handleMessage --- startSubMethod");
                    if (mSurfaceView != null) {
                        // A saved bookmark takes this branch and reports code 100 instead of
                        // calling startSubMethod.
                        if (replayVideo()) {
                            VideoUtils.handlerMsgToUI(mVideoPlayerHandler, 100);
                        } else {
                            startSubMethod();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Must run before anything uses mVlcPlayer, mEventHandler or the surface callback; the
     * constructor calls it last.
     */
    private void initVideoCore() {
        LogWD.writeMsg(this, Log.INFO, "initVideoCore()");

        final ArrayList<String> args = new ArrayList<>();
        // Passes LibVLC's verbose logging option.
        args.add("-vvv");

        mLibVLC = new LibVLC(mContext, args);
        mVlcPlayer = new MediaPlayer(mLibVLC);
        // Routes VLC events to onEvent.
        mVlcPlayer.setEventListener(this);

        mHandlerThread = new HandlerThread("event handler thread", Process.THREAD_PRIORITY_BACKGROUND);
        mHandlerThread.start();
        // HandlerThread.getLooper blocks until the thread's looper exists, so the handler is never
        // built on a null looper.
        mEventHandler = new EventHandler(mHandlerThread.getLooper());

        // Registers the callback last; playback itself waits for the surface to be created.
        initSurfaceView();
    }

    private void initSurfaceView() {
        LogWD.writeMsg(this, Log.INFO, "initSurfaceView()");
        // Playback is started from surfaceCreated rather than from the constructor because VLC
        // needs a live surface to draw on.
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                LogWD.writeMsg(this, Log.INFO, "mSurfaceView surfaceCreated()");
                mSurfaceHolder = holder;

                // With a null path nothing is attached or played and the position tick is not
                // started.
                if (mVideoSourcePath != null && mVlcPlayer != null) {

                    try {

                        final IVLCVout vlcVout = mVlcPlayer.getVLCVout();
                        vlcVout.setVideoView(mSurfaceView);
                        // Passing this as the listener makes VLC call onNewVideoLayout whenever
                        // the video size or aspect changes.
                        vlcVout.attachViews(VlcPlayHandler.this);

                        final Media media;
                        if (mVideoSourcePath.startsWith("http")) {
                            media = new Media(mLibVLC, Uri.parse(mVideoSourcePath));
                        } else {
                            media = new Media(mLibVLC, mVideoSourcePath);
                        }

                        mVlcPlayer.setMedia(media);

                        // setMedia keeps its own reference inside LibVLC, so the local reference
                        // is released immediately.
                        media.release();

                        // Code 0 is sent before play(); playerOnStarted sends code 0 again when
                        // VLC reports Playing.
                        VideoUtils.handlerMsgToUI(mVideoPlayerHandler, 0);

                        mVlcPlayer.play();

                        // At this point the video size is usually unknown, so this call normally
                        // takes the MATCH_PARENT branch of updateVideoSurfaces.
                        updateVideoSurfaces();

                        addSubtitle2Video();

                        // The listener is created once; each surfaceCreated adds that same
                        // instance to the frame.
                        if (mOnLayoutChangeListener == null) {
                            mOnLayoutChangeListener = new View.OnLayoutChangeListener() {
                                private final Runnable mRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        updateVideoSurfaces();
                                    }
                                };

                                @Override
                                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                                           int oldTop, int oldRight, int oldBottom) {
                                    // Acts only when the bounds really change; removing the
                                    // pending runnable before posting collapses a burst of layout
                                    // passes into one relayout.
                                    if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                                        mUIHandler.removeCallbacks(mRunnable);
                                        mUIHandler.post(mRunnable);
                                    }
                                }
                            };
                        }
                        mVideoSurfaceFrame.addOnLayoutChangeListener(mOnLayoutChangeListener);

                        LogWD.writeMsg(this, Log.INFO, "mPlayer.ntStart; mVideoSourcePath = " + mVideoSourcePath);
                    } catch (IllegalArgumentException e) {
                        LogWD.writeMsg(this, Log.INFO, "mPlayer.catch IllegalArgumentException !!!!!!!!!!!!!!!!!!!!!!!");
                        LogWD.writeMsg(e);
                    } catch (IllegalStateException e) {
                        LogWD.writeMsg(this, Log.INFO, "mPlayer.catch IllegalStateException !!!!!!!!!!!!!!!!!!!!!!!");
                        LogWD.writeMsg(e);
                    } catch (SecurityException e) {
                        LogWD.writeMsg(this, Log.INFO, "mPlayer.catch SecurityException !!!!!!!!!!!!!!!!!!!!!!!");
                        LogWD.writeMsg(e);
                    } catch (Exception e) {
                        LogWD.writeMsg(e);
                    }

                    /** 启动消息,更新当前进度 */
                    mUIHandler.sendEmptyMessageDelayed(UI_EVENT_UPDATE_CURRPOSITION, DEFAULT_SEND_UI_INTERVAL_TIME);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                LogWD.writeMsg(this, Log.INFO, "mSurfaceView surfaceChanged()");
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                LogWD.writeMsg(this, Log.INFO, "mSurfaceView surfaceDestroyed()");
            }
        });
    }



    /**
     * Reports the on-screen size of the surface view, not the decoded stream, as "WxH", e.g.
     * "1920x1080".
     */
    @Override
    public String getResolution() {
        LogWD.writeMsg(this, Log.INFO, "getResolution()");
        int w = mSurfaceView.getWidth();
        int h = mSurfaceView.getHeight();
        String resolution = String.valueOf(w) + "x" + String.valueOf(h);
        LogWD.writeMsg(this, Log.INFO, "getResolution() resolution = " + resolution);
        return resolution;
    }

    /**
     * Returns the pixel area of the surface view, e.g. 1280×720 gives 921600, or 0 when the view
     * is null.
     */
    @Override
    public int getVideoResolution() {
        LogWD.writeMsg(this, Log.INFO, "getVideoResolution()");
        int resolution = 0;
        if (mSurfaceView != null) {
            resolution = mSurfaceView.getWidth() * mSurfaceView.getHeight();
        }
        LogWD.writeMsg(this, Log.INFO, "-getVideoResolution() resolution = " + resolution);
        return resolution;
    }

    /**
     * Check is loading.
     */
    private void checkIsLoading() {

    }

    /**
     * Each one-second tick sends code 11 so the caller can read the position itself.
     */
    private void updateCurrentPosition() {
        if (mVideoPlayerHandler != null) {
            mVideoPlayerHandler.sendEmptyMessage(11);
        }
    }

    @Override
    public String getCurrentNetworkSpeed() {
        return currentNetworkSpeed;
    }

    /**
     * Classifies the surface area: above 921600 is HighVideo, 345600 or less is R480P, anything
     * between is RInternetInter; the lower two are reported only within PERIOD_TIME of the first
     * call.
     */
    @Override
    public void compareResolution() {
        LogWD.writeMsg(this, Log.INFO, "compareResolution()");
        long resolution = getVideoResolution();
        if (periodTime == 0) {
            periodTime = System.currentTimeMillis();
        }
        // Worked example: a 1280×720 surface gives 921600, which is not above the bound and is
        // above 345600, so it takes the last branch.
        if (resolution > 921600L) {
            showToast(Resoluton.HighVideo);

        } else if (resolution <= 345600L) {
            if (System.currentTimeMillis() - periodTime <= PERIOD_TIME) { // 50秒内

                showToast(Resoluton.R480P);
            }

        } else {

            if (System.currentTimeMillis() - periodTime <= PERIOD_TIME) { // 50秒内

                showToast(Resoluton.RInternetInter);
            }
        }
    }

    /**
     * Show toast.
     *
     * @param resoluton the resoluton
     */
    private void showToast(final Resoluton resoluton) {
        // HighVideo and RInternetInter set catonTimes to -1 and return when it was not -1 yet;
        // with catonTimes 0 after start(), the first such call sets -1 and later calls fall
        // through with no effect.
        LogWD.writeMsg(this, Log.INFO, "showToast() resoluton =  " + resoluton.toString());

        if (resoluton == Resoluton.HighVideo) {
            if (catonTimes != -1) {
                catonTimes = -1;
                return;
            }
        } else if (resoluton == Resoluton.RInternetInter) {
            if (catonTimes != -1) {
                catonTimes = -1;
                return;
            }

        } else if (resoluton == Resoluton.R720P || resoluton == Resoluton.R480P) {

            // R720P and R480P act only after catonTimes reaches 2, and then only set it to -1.
            if (catonTimes >= 2) {

                if (resoluton == Resoluton.R480P) {

                } else if (resoluton == Resoluton.R720P) {

                }
                catonTimes = -1;
            }
        }
    }

    /**
     * Checks if is manul cache.
     *
     * @return true, if is manul cache
     */
    @Override
    public boolean isManulCache() {
        return this.isMaunlCache;
    }

    /**
     * Sets the manul cache.
     *
     * @param ismanul the new manul cache
     */
    @Override
    public void setManulCache(boolean ismanul) {
        this.isMaunlCache = ismanul;
    }

    /**
     * Stores the percent for getBufferPercentage and forwards it as code 8 with the value in arg1.
     */
    public void onPlayingBufferCache(int percent) {
        LogWD.writeMsg(this, Log.INFO, "onPlayingBufferCache() percent = " + percent);
        bufferCache = percent;

        Message msg = mVideoPlayerHandler.obtainMessage(8);
        msg.arg1 = percent;
        mVideoPlayerHandler.sendMessage(msg);
    }

    @Override
    public void startSubMethod() {
        LogWD.writeMsg(this, Log.INFO, "startSubMethod() mVideoSourcePath = " + mVideoSourcePath);
        try {
            String playfile = mVideoSourcePath;
            if (mVideoSourcePath.startsWith("file://")) {
                playfile = playfile.substring(7);
            }

            // Status moves to PREPARING only when VLC already reports playing; from then on
            // EVENT_PLAY waits on SYNC_Playing until the status returns to idle.
            if (mVlcPlayer != null && mVlcPlayer.isPlaying()) {
                LogWD.writeMsg(this, Log.INFO, "mPlayer.OpenFile success.");
                mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARING;
            } else {
                LogWD.writeMsg(this, Log.INFO, "mPlayer.OpenFile failed.");
            }
        } catch (Exception e) {
            LogWD.writeMsg(e);
        }
    }

    /**
     * The track methods below pass straight through to the VLC player and need mVlcPlayer to be
     * live.
     */
    @Override
    public int getSubtitleCount() {
        return mVlcPlayer.getSpuTracksCount();
    }

    @Override
    public int getCurSubtitleIndex() {
        return mVlcPlayer.getSpuTrack();
    }

    @Override
    public SubtitleOrAudioBean getSubtitleInfo(final int index) {
        // index is a position in VLC's SPU track array; the bean carries that entry's name and VLC
        // track id, and an index outside the array throws.
        SubtitleOrAudioBean subtitleOrAudioBean = new SubtitleOrAudioBean();
        MediaPlayer.TrackDescription[] spuTracks = mVlcPlayer.getSpuTracks();
        subtitleOrAudioBean.setShowContent(spuTracks[index].name);
        subtitleOrAudioBean.setId(spuTracks[index].id);
        return subtitleOrAudioBean;
    }

    @Override
    public void isShowSubtitle() {

    }

    @Override
    public void setSubtitleIndex(int sub_id) {
        // The value goes unchanged to setSpuTrack, so callers supply the track id from
        // getSubtitleInfo.
        mVlcPlayer.setSpuTrack(sub_id);
    }

    @Override
    public int getAudioCount() {
        return mVlcPlayer.getAudioTracksCount();
    }

    @Override
    public int getCurAudioIndex() {
        return mVlcPlayer.getAudioTrack();
    }

    @Override
    public SubtitleOrAudioBean getAudioInfo(final int index) {
        // Same mapping as getSubtitleInfo, using the audio track array.
        SubtitleOrAudioBean subtitleOrAudioBean = new SubtitleOrAudioBean();
        MediaPlayer.TrackDescription[] audioTracks = mVlcPlayer.getAudioTracks();
        subtitleOrAudioBean.setShowContent(audioTracks[index].name);
        subtitleOrAudioBean.setId(audioTracks[index].id);
        return subtitleOrAudioBean;
    }

    @Override
    public void setAudioIndex(final int sub_id) {
        mVlcPlayer.setAudioTrack(sub_id);
    }

    @Override
    public void setRotationDegree(int index) {

    }

    /**
     * string path.
     *
     * @param path the string path
     */
    @Override
    public int addSubtitle(String path) {
        // Adds the file as a VLC slave of type 0 with selection requested; returns 0 when VLC
        // accepts it and -1 otherwise.
        boolean result;
        if (!path.startsWith("http")) {
            result = mVlcPlayer.addSlave(0, path, true);
        } else {
            result = mVlcPlayer.addSlave(0, Uri.parse(path), true);
        }
        return result == false ? -1 : 0;
    }

    @Override
    public void start() {
        // Removing pending message 0 first leaves at most one EVENT_PLAY queued; isPlaying is a
        // local flag set here, not read from VLC.
        LogWD.writeMsg(this, Log.INFO, "start()");
        if (mEventHandler.hasMessages(0))
            mEventHandler.removeMessages(0);
        mEventHandler.sendEmptyMessage(0);
        isPlaying = true;
        catonTimes = 0;
    }

    @Override
    public void pause() {
        LogWD.writeMsg(this, Log.INFO, "pause()");
        if (mVlcPlayer != null) {
            mVlcPlayer.pause();
        }
    }

    @Override
    public void play() {
        LogWD.writeMsg(this, Log.INFO, "play()");
        if (mVlcPlayer != null) {
            mVlcPlayer.play();
        }
    }

    /**
     * 视频播放界面显示模式设置.
     *
     * @param viewMode the view mode
     */
    @Override
    public void videoViewMode(int viewMode) {
        // Every value reaches the default branch: the layout is recomputed and code 15 is sent
        // with the field viewMode in arg1.
        LogWD.writeMsg(this, Log.INFO, "videoViewMode() mode = " + viewMode);
        switch (viewMode) {

            default:
                if (mVlcPlayer != null) {
                    LogWD.writeMsg(this, Log.INFO, "videoViewMode() viewMode = " + this.viewMode);
                    updateVideoSurfaces();
                    Message message = new Message();
                    message.what = 15;
                    message.arg1 = this.viewMode;
                    mVideoPlayerHandler.sendMessage(message);
                }
            break;
        }
    }

    @Override
    public void stop() {
        // Acts only while VLC reports playing; a paused player is left untouched and mPlayerStatus
        // keeps its value.
        LogWD.writeMsg(this, Log.INFO, "stop()");
        if (mVlcPlayer != null && mVlcPlayer.isPlaying()) {
            if (mVlcPlayer != null) {
                try {
                    mVlcPlayer.release();
                    mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
                } catch (IllegalStateException e) {
                    LogWD.writeMsg(e);
                }
            }
            mVlcPlayer.getVLCVout().detachViews();
        }
    }

    /**
     * Code 6 is scheduled 500 ms ahead before the player is stopped, so the caller handles it
     * after the stop.
     */
    @Override
    public void next() {
        LogWD.writeMsg(this, Log.INFO, "next()");
        VideoUtils.handlerMsgToUI(mVideoPlayerHandler, 6, 500L);
        mVlcPlayer.stop();
    }

    @Override
    public void previous() {
        // Same pattern as next() with code 7.
        LogWD.writeMsg(this, Log.INFO, "previous()");
        mVideoPlayerHandler.sendEmptyMessageDelayed(7, 500);
        mVlcPlayer.stop();
    }

    @Override
    public void ramdom(int ramdomIndex) {
        LogWD.writeMsg(this, Log.INFO, "ramdom() ramdomIndex = " + ramdomIndex);
        sendPlayeRamdomVideo(ramdomIndex);
    }

    /**
     * Send playe ramdom video.
     *
     * @param ramdomIndex the ramdom index
     */
    private void sendPlayeRamdomVideo(int ramdomIndex) {
        // Removing pending code 13 first means only the last random request inside 1500 ms reaches
        // the caller, with the index in arg2.
        LogWD.writeMsg(this, Log.INFO, "sendPlayeRamdomVideo() ramdomIndex = " + ramdomIndex);
        mVideoPlayerHandler.removeMessages(13);
        Message msg = mVideoPlayerHandler.obtainMessage(13);
        msg.arg2 = ramdomIndex;
        mVideoPlayerHandler.sendMessageDelayed(msg, 1500);
    }

    /**
     * Length in milliseconds from VLC, or 0 when the player is null or the call throws.
     */
    @Override
    public long getDuration() {
        long playDuring = 0;
        try {
            if (mVlcPlayer != null) {
                playDuring = mVlcPlayer.getLength();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return playDuring;
    }

    @Override
    public long getCurrentPosition() {
        // Playback time in milliseconds, or 0 when the player is null or the call throws.
        long time = 0;
        try {
            if (mVlcPlayer != null) {
                time = mVlcPlayer.getTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    @Override
    public void seekTo(long pos) {
        LogWD.writeMsg(this, Log.INFO, "seekTo() pos = " + pos);
        // The manual flag is set even when the stream is not seekable, in which case the position
        // is left as it is.
        if (mVlcPlayer != null) {
            setManulCache(true);
            final boolean canSeek = mVlcPlayer.isSeekable() ? true : false;
            if (canSeek)
                mVlcPlayer.setTime(pos);

        }
    }

    @Override
    public boolean isPlaying() {
        // Returns the flag kept by start() and destory, not VLC's own state; canPause asks VLC
        // instead.
        return this.isPlaying;
    }

    @Override
    public int getBufferPercentage() {
        return this.bufferCache;
    }

    @Override
    public boolean canPause() {
        LogWD.writeMsg(this, Log.INFO, "canPause()");
        boolean flag = false;
        // Reflects VLC's live state, so a paused player reports false.
        if (mVlcPlayer != null) {
            flag = mVlcPlayer.isPlaying();
        }
        LogWD.writeMsg(this, Log.INFO, "canPause() flag = " + flag);
        return flag;
    }

    @Override
    public boolean moveSeekBackward() {
        LogWD.writeMsg(this, Log.INFO, "moveSeekBackward()");
        setManulCache(true);
        // Steps back 10 000 ms, clamped at 0: at 4000 ms the target is -6000, which becomes 0;
        // code 2 is then sent and false is returned.
        int movePosition = (int) (getCurrentPosition() - 10000);
        if (movePosition < 0)
            movePosition = 0;

        seekTo(movePosition);

        VideoUtils.handlerMsgToUI(mVideoPlayerHandler, 2);
        return false;
    }

    @Override
    public boolean moveSeekForward() {
        LogWD.writeMsg(this, Log.INFO, "moveSeekForward()");
        setManulCache(true);
        // Steps forward 10 000 ms, clamped to the length: with length 60000 at 55000 the target
        // 65000 becomes 60000; code 3 is then sent.
        int movePosition = (int) (getCurrentPosition() + 10000);
        if (movePosition > getDuration())
            movePosition = (int) getDuration();

        seekTo(movePosition);

        VideoUtils.handlerMsgToUI(mVideoPlayerHandler, 3);
        return false;
    }

    @Override
    public void openVideo(final String string) {
        LogWD.writeMsg(this, Log.INFO, "openVideo() url = " + string);
        this.mVideoSourcePath = string;
        try {
            final Media media;
            if (mVideoSourcePath.startsWith("http")) {
                media = new Media(mLibVLC, Uri.parse(mVideoSourcePath));
            } else {
                media = new Media(mLibVLC, mVideoSourcePath);
            }
            mVlcPlayer.setMedia(media);
            media.release();
            mVlcPlayer.play();
            addSubtitle2Video();
        } catch (Exception e) {
            e.printStackTrace();
        }
        start();
    }

    /**
     * Destory.
     */
    @Override
    public void destory() {
        // Order matters: stop, quit the event thread, cancel the tick, reset state, release the
        // player and LibVLC, then detach the layout listener.
        LogWD.writeMsg(this, Log.INFO, "destory()");
        stop();
        closeBookmark();
        mHandlerThread.quit();
        mUIHandler.removeMessages(UI_EVENT_UPDATE_CURRPOSITION);
        isPlaying = false;
        bufferCache = 0;
        bookmark = 0;
        catonTimes = 0;
        periodTime = 0;
        isMaunlCache = false;
        mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
        mVlcPlayer.release();
        mLibVLC.release();
        if (this.mOnLayoutChangeListener != null) {
            mVideoSurfaceFrame.removeOnLayoutChangeListener(this.mOnLayoutChangeListener);
            this.mOnLayoutChangeListener = null;
        }
    }

    @Override
    public String getSubTitleName() {
        return "";
    }

    @Override
    public void setSubTitleFilePath(final String filePath) {

    }

    @Override
    public void setDecodeMode(DecodeMode decodeMode) {

    }

    @Override
    public DecodeMode getDecodeMode() {
        LogWD.writeMsg(this, Log.INFO, "getDecodeMode()");
        // Reads the mode from SaveVideoDecodeValue rather than from anything kept in this object.
        DecodeMode decodeMode = SaveVideoDecodeValue.getDecodeMode();
        LogWD.writeMsg(this, Log.INFO, "getDecodeMode() decodeMode = " + decodeMode);
        return decodeMode;
    }

    /**
     * Saved position in milliseconds; any nonzero value makes playerOnStarted and EVENT_PLAY take
     * the code 100 path.
     */
    private long bookmark = 0;

    @Override
    public void recordBookmark() {

    }

    @Override
    public void setIsShowToast(boolean isShowToast) {

    }

    /**
     * 关闭取缓存书签
     */
    private void closeBookmark() {

    }

    /**
     * A finished seek is reported as a full buffer, code 8 with arg1 = 100.
     */
    public void OnPlayBackSeekEnd() {
        LogWD.writeMsg(this, Log.INFO, "OnPlayBackSeekEnd()");
        onPlayingBufferCache(100);
    }

    @Override
    public void breakpointPlay(boolean isLandFlag) {
        LogWD.writeMsg(this, Log.INFO, "OnPlayBackSeekEnd()");
        // Seeks to the saved position and pauses; isLandFlag is not read.
        this.seekTo((int) this.bookmark);
        pause();
    }

    @Override
    public void deletePlayRecording() {
        LogWD.writeMsg(this, Log.INFO, "deletePlayRecording()");
        // Zeroing the bookmark turns off the code 100 and pause behaviour on the next start.
        bookmark = 0;
    }

    @Override
    public void saveRecording() {
        // Stores VLC's current time, or 0 when it cannot be read.
        bookmark = getCurrentPosition();
    }

    @Override
    public void getWiFiHotSpot() {

    }

    /**
     * 是否重放视频.
     *
     * @return true, if successful
     */
    private boolean replayVideo() {
        // True for any nonzero bookmark, negative ones included.
        LogWD.writeMsg(this, Log.INFO, "replayVideo()");
        final boolean flag = (this.bookmark == 0) ? false : true;
        LogWD.writeMsg(this, Log.INFO, "replayVideo() 是否有播放记录: " + flag + " 记录的时间为: " + bookmark);
        return flag;
    }

    @Override
    public int getRecordingTime() {
        LogWD.writeMsg(this, Log.INFO, "getRecordingTime()");
        // Negative bookmarks are reported as 0.
        return bookmark > 0 ? (int) bookmark : 0;

    }

    /**
     * Places the video with VLC's own scale and aspect settings; updateVideoSurfaces calls it only
     * while the video size is still unknown.
     */
    private void changeMediaPlayerLayout(int displayW, int displayH) {
        /* Change the video placement using MediaPlayer API */
        switch (CURRENT_SIZE) {
            case SURFACE_BEST_FIT:
                // Scale 0 with no forced aspect leaves fitting to VLC.
                mVlcPlayer.setAspectRatio(null);
                mVlcPlayer.setScale(0);
                break;
            case SURFACE_FIT_SCREEN:
            case SURFACE_FILL: {
                Media.VideoTrack vtrack = mVlcPlayer.getCurrentVideoTrack();
                if (vtrack == null)
                    return;
                // LeftBottom and RightTop orientations are rotated a quarter turn, so width and
                // height are swapped before comparing ratios.
                final boolean videoSwapped = vtrack.orientation == Media.VideoTrack.Orientation.LeftBottom
                        || vtrack.orientation == Media.VideoTrack.Orientation.RightTop;
                if (CURRENT_SIZE == SURFACE_FIT_SCREEN) {
                    int videoW = vtrack.width;
                    int videoH = vtrack.height;

                    if (videoSwapped) {
                        int swap = videoW;
                        videoW = videoH;
                        videoH = swap;
                    }
                    // Corrects width for non-square pixels, e.g. 720 wide with SAR 16:15 becomes
                    // 720×16/15 = 768.
                    if (vtrack.sarNum != vtrack.sarDen)
                        videoW = videoW * vtrack.sarNum / vtrack.sarDen;

                    float ar = videoW / (float) videoH;
                    float dar = displayW / (float) displayH;

                    float scale;
                    // Worked example: video 1920×1080 on a 1080×1920 display gives ar ≈ 1.778 and
                    // dar = 0.5625, so scale = 1920/1080 ≈ 1.778 and the width overflows the
                    // screen.
                    if (dar >= ar)
                        scale = displayW / (float) videoW; /* horizontal */
                    else
                        scale = displayH / (float) videoH; /* vertical */
                    mVlcPlayer.setScale(scale);
                    mVlcPlayer.setAspectRatio(null);
                } else {
                    mVlcPlayer.setScale(0);
                    // Fill forces the display ratio, e.g. "1920:1080", written the other way round
                    // for rotated video.
                    mVlcPlayer.setAspectRatio(!videoSwapped ? "" + displayW + ":" + displayH : ""
                            + displayH + ":" + displayW);
                }
            }
                break;
            case SURFACE_16_9:
                mVlcPlayer.setAspectRatio("16:9");
                mVlcPlayer.setScale(0);
                break;
            case SURFACE_4_3:
                mVlcPlayer.setAspectRatio("4:3");
                mVlcPlayer.setScale(0);
                break;
            case SURFACE_ORIGINAL:
                mVlcPlayer.setAspectRatio(null);
                mVlcPlayer.setScale(1);
                break;
            default:
                break;
        }
    }


    /* The original video size */
    private int mVideoHeight = 0;
    /**
     * The four video size fields are written by onNewVideoLayout; all are 0 until VLC reports a
     * layout.
     */
    private int mVideoWidth = 0;
    private int mVideoSarNum = 0;
    private int mVideoSarDen = 0;

    private void updateVideoSurfaces() {
        // The decor view size stands for the screen area; the cast requires mContext to be an
        // Activity.
        int sw = ((Activity) mContext).getWindow().getDecorView().getWidth();
        int sh = ((Activity) mContext).getWindow().getDecorView().getHeight();

        // sanity check
        if (sw * sh == 0) {
            // Before the first layout pass the decor view measures 0, so nothing is sized yet.
            Log.e(TAG, "Invalid surface size");
            return;
        }

        // Tells VLC the output window size before any placement.
        mVlcPlayer.getVLCVout().setWindowSize(sw, sh);

        ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
        // Unknown video size means VLC places the video itself: both views fill their parent and
        // changeMediaPlayerLayout applies the mode.
        if (mVideoWidth * mVideoHeight == 0) {
            /* Case of OpenGL vouts: handles the placement of the video using MediaPlayer API */
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mSurfaceView.setLayoutParams(lp);
            lp = mVideoSurfaceFrame.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            mVideoSurfaceFrame.setLayoutParams(lp);
            changeMediaPlayerLayout(sw, sh);
            return;
        } else {
            // When the surface fills its parent in both directions, VLC's own scaling is reset so
            // these layout params alone do the placement.
            if (lp.width == lp.height && lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                /* We handle the placement of the video using Android View LayoutParams */
                mVlcPlayer.setAspectRatio(null);
                mVlcPlayer.setScale(0);
            }
        }

        double dw = sw, dh = sh;
        final boolean isPortrait = mContext.getResources().getConfiguration().orientation == Configuration
                .ORIENTATION_PORTRAIT;

        // If the decor view does not yet match the orientation, e.g. 1920×1080 while in portrait,
        // the sides are swapped to 1080×1920.
        if (sw > sh && isPortrait || sw < sh && !isPortrait) {
            dw = sh;
            dh = sw;
        }

        // compute the aspect ratio
        double ar, vw;
        // Equal SAR values, including the initial 0 and 0, are taken as square pixels.
        if (mVideoSarDen == mVideoSarNum) {
            /* No indication about the density, assuming 1:1 */
            vw = mVideoVisibleWidth;
            ar = (double) mVideoVisibleWidth / (double) mVideoVisibleHeight;
        } else {
            /* Use the specified aspect ratio */
            vw = mVideoVisibleWidth * (double) mVideoSarNum / mVideoSarDen;
            ar = vw / mVideoVisibleHeight;
        }

        // compute the display aspect ratio
        double dar = dw / dh;

        switch (CURRENT_SIZE) {
            case SURFACE_BEST_FIT:
                // Best fit worked example: display 1080×1920 (dar 0.5625) and video ar 1.778 give
                // dh = 1080/1.778 ≈ 607.5, letterboxed.
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case SURFACE_FIT_SCREEN:
                // Fit screen covers the display: with the same numbers dw = 1920×1.778 ≈ 3413 and
                // the frame crops the excess.
                if (dar >= ar)
                    dh = dw / ar; /* horizontal */
                else
                    dw = dh * ar; /* vertical */
                break;
            case SURFACE_16_9:
                ar = 16.0 / 9.0;
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case SURFACE_4_3:
                ar = 4.0 / 3.0;
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case SURFACE_ORIGINAL:
                // Original size uses the visible height and the SAR-corrected width unchanged.
                dh = mVideoVisibleHeight;
                dw = vw;
                break;
            // Fill keeps the display size, stretching the video.
            case SURFACE_FILL:
                break;
        }

        // set display size
        lp.width = (int) Math.ceil(dw * mVideoWidth / mVideoVisibleWidth);
        // The surface is scaled by full size over visible size so only the visible part fills
        // dw×dh, e.g. height 1088 with 1080 visible and dh 607.5 gives ceil(612.0) = 612.
        lp.height = (int) Math.ceil(dh * mVideoHeight / mVideoVisibleHeight);
        mSurfaceView.setLayoutParams(lp);
        if (mSubtitlesSurface != null)
            mSubtitlesSurface.setLayoutParams(lp);

        // set frame size (crop if necessary)
        lp = mVideoSurfaceFrame.getLayoutParams();
        // Flooring dw and dh for the frame crops the padding rows the surface carries beyond the
        // visible area.
        lp.width = (int) Math.floor(dw);
        lp.height = (int) Math.floor(dh);
        mVideoSurfaceFrame.setLayoutParams(lp);

        // Invalidating both surfaces makes them redraw with the new size.
        mSurfaceView.invalidate();
        if (mSubtitlesSurface != null)
            mSubtitlesSurface.invalidate();
    }

    /* Video size */
    private int mVideoVisibleHeight = 0;
    /**
     * Visible size excludes padding the decoder adds; updateVideoSurfaces divides by these, so
     * they are meaningful only once a layout has been reported.
     */
    private int mVideoVisibleWidth = 0;

    @Override
    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        // Called by VLC through attachViews; the values are stored first because
        // updateVideoSurfaces reads them.
        mVideoWidth = width;
        mVideoHeight = height;
        mVideoVisibleWidth = visibleWidth;
        mVideoVisibleHeight = visibleHeight;
        mVideoSarNum = sarNum;
        mVideoSarDen = sarDen;
        updateVideoSurfaces();
    }

    /**
     * The Enum Resoluton.
     */
    private enum Resoluton {

        /**
         * R480p.
         */
        R480P,

        /**
         * R720p.
         */
        R720P,

        /**
         * RInternet inter.
         */
        RInternetInter,

        /**
         * High video.
         */
        HighVideo
    }

    /**
     * Sends code 18 from a new short-lived thread; the caller's handler still handles it on its
     * own looper.
     */
    private void addSubtitle2Video(){
        new Thread() {
            @Override
            public void run() {
                mVideoPlayerHandler.sendEmptyMessage(18);
            };

        }.start();
    }
}
