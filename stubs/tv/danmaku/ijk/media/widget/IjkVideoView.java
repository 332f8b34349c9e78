// Stand-in for the ijkplayer RTSP renderer (tv.danmaku.ijk.media.widget.IjkVideoView): a
// FrameLayout that "plays" the path it is given without opening it (no network is touched). After
// setVideoPath it reports prepared on the main thread and, with "start-on-prepared" (the default),
// starts a stream thread that every FRAME_INTERVAL_MS hands a JPEG frame to the original-data
// listener (once setOutputOriginalVideo(true)). Frames come from com.ixvovo.standin.StandInFrames:
// the picture file named by the system property "camera.frame.file", or a generated picture.
// The stream thread also passes on the hardware key a run presses with the system property
// "camera.key" (StandInFrames.takeKey) as the RTCP sender-report data the camera would send: the
// value is key class * 256 + key command, e.g. 1 = photo, 257 = record, 259 = zoom in,
// 260 = zoom out.
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.ixvovo.standin.StandInFrames;

public class IjkVideoView extends FrameLayout {

    private static final String TAG = "IjkStandIn";
    private static final int FRAME_WIDTH = 640;
    private static final int FRAME_HEIGHT = 480;
    /**
     * About 15 frames a second.
     */
    private static final long FRAME_INTERVAL_MS = 66;
    /**
     * Pixel format code handed with the original frames: the frame is the camera's JPEG as is.
     */
    private static final int FORMAT_JPEG = 0;
    /**
     * Start of the camera's key packets in the RTCP sender-report data.
     */
    private static final byte[] KEY_SIGNATURE = {0x0F, 0x5A, 0x1E, 0x69};

    /**
     * Holds the callback types of the player.
     */
    public interface IVideoView {
        interface OnPreparedListener {
            void onPrepared(IjkVideoView mp);
        }

        interface OnErrorListener {
            boolean onError(IjkVideoView mp, int what, int extra);
        }

        interface OnCompletionListener {
            void onCompletion(IjkVideoView mp);
        }

        interface OnReceivedRtcpSrDataListener {
            void onReceivedRtcpSrData(IjkVideoView mp, byte[] rtcpData);
        }

        interface OnReceivedDataListener {
            void onReceivedData(IjkVideoView mp, byte[] data);
        }

        interface OnTookPictureListener {
            void onTookPicture(IjkVideoView mp, int result, String path);
        }

        interface OnRecordVideoListener {
            void onRecordVideo(IjkVideoView mp, int result, String path);
        }

        interface OnInsertVideoListener {
            void onInsertVideo(IjkVideoView mp, int result);
        }

        interface OnReceivedFrameListener {
            void onReceivedFrame(IjkVideoView mp, byte[] frameData, int width, int height, int format);
        }

        interface OnReceivedOriginalDataListener {
            void onReceivedOriginalData(IjkVideoView mp, byte[] originalData, int width, int height, int format, int size);
        }
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private IVideoView.OnPreparedListener mOnPreparedListener;
    private IVideoView.OnErrorListener mOnErrorListener;
    private IVideoView.OnCompletionListener mOnCompletionListener;
    private IVideoView.OnReceivedRtcpSrDataListener mOnReceivedRtcpSrDataListener;
    private IVideoView.OnReceivedDataListener mOnReceivedDataListener;
    private IVideoView.OnTookPictureListener mOnTookPictureListener;
    private IVideoView.OnRecordVideoListener mOnRecordVideoListener;
    private IVideoView.OnInsertVideoListener mOnInsertVideoListener;
    private IVideoView.OnReceivedFrameListener mOnReceivedFrameListener;
    private IVideoView.OnReceivedOriginalDataListener mOnReceivedOriginalDataListener;

    private IjkMpOptions mOptions = IjkMpOptions.defaultOptions();
    private String mPath;
    private volatile boolean mOutputOriginalVideo = false;
    private Thread mStreamThread;

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The stand-in draws nothing itself, so the render kind has no effect.
     */
    public void setRender(int render) {
    }

    /**
     * See setRender.
     */
    public void setAspectRatio(int aspectRatio) {
    }

    public void setOptions(IjkMpOptions options) {
        mOptions = options;
    }

    public void setOnPreparedListener(IVideoView.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnErrorListener(IVideoView.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void setOnCompletionListener(IVideoView.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnReceivedRtcpSrDataListener(IVideoView.OnReceivedRtcpSrDataListener l) {
        mOnReceivedRtcpSrDataListener = l;
    }

    public void setOnReceivedDataListener(IVideoView.OnReceivedDataListener l) {
        mOnReceivedDataListener = l;
    }

    public void setOnTookPictureListener(IVideoView.OnTookPictureListener l) {
        mOnTookPictureListener = l;
    }

    public void setOnRecordVideoListener(IVideoView.OnRecordVideoListener l) {
        mOnRecordVideoListener = l;
    }

    public void setOnInsertVideoListener(IVideoView.OnInsertVideoListener l) {
        mOnInsertVideoListener = l;
    }

    public void setOnReceivedFrameListener(IVideoView.OnReceivedFrameListener l) {
        mOnReceivedFrameListener = l;
    }

    public void setOnReceivedOriginalDataListener(IVideoView.OnReceivedOriginalDataListener l) {
        mOnReceivedOriginalDataListener = l;
    }

    /**
     * Opens path (not really: nothing is fetched) and reports prepared on the main thread; with
     * "start-on-prepared" not 0 the stream starts right after.
     */
    public void setVideoPath(String path) {
        stopStream();
        mPath = path;
        Log.d(TAG, "setVideoPath " + path);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPath == null) {
                    return;
                }
                IVideoView.OnPreparedListener listener = mOnPreparedListener;
                if (listener != null) {
                    listener.onPrepared(IjkVideoView.this);
                }
                if (mOptions.getPlayerOption("start-on-prepared", 1) != 0) {
                    startStream();
                }
            }
        });
    }

    /**
     * When on, every frame is handed to the original-data listener as the camera's JPEG.
     */
    public void setOutputOriginalVideo(boolean output) {
        mOutputOriginalVideo = output;
    }

    public void stopPlayback() {
        stopStream();
    }

    /**
     * Stops and forgets the path.
     */
    public void release(boolean clearTargetState) {
        stopStream();
        mPath = null;
    }

    /**
     * The stand-in never plays in the background, so there is nothing to stop.
     */
    public void stopBackgroundPlay() {
    }

    /**
     * The view records nothing itself (the app records the frames it is handed), so there is no
     * recording to stop.
     */
    public void stopRecordVideo() {
    }

    @Override
    protected void onDetachedFromWindow() {
        stopStream();
        super.onDetachedFromWindow();
    }

    private synchronized void startStream() {
        if (mStreamThread != null) {
            return;
        }
        mStreamThread = new Thread("ijk-standin-stream") {
            @Override
            public void run() {
                StandInFrames frames = new StandInFrames(FRAME_WIDTH, FRAME_HEIGHT);
                while (!isInterrupted()) {
                    long start = System.currentTimeMillis();
                    IVideoView.OnReceivedOriginalDataListener dataListener = mOnReceivedOriginalDataListener;
                    if (mOutputOriginalVideo && dataListener != null) {
                        byte[] jpeg = frames.nextJpeg();
                        dataListener.onReceivedOriginalData(IjkVideoView.this, jpeg,
                                frames.getWidth(), frames.getHeight(), FORMAT_JPEG, jpeg.length);
                    }
                    IVideoView.OnReceivedRtcpSrDataListener keyListener = mOnReceivedRtcpSrDataListener;
                    if (keyListener != null) {
                        int key = StandInFrames.takeKey();
                        if (key > 0) {
                            keyListener.onReceivedRtcpSrData(IjkVideoView.this, keyPacket(key));
                        }
                    }
                    if (!StandInFrames.waitForNextFrame(start, FRAME_INTERVAL_MS)) {
                        return;
                    }
                }
            }
        };
        mStreamThread.setDaemon(true);
        mStreamThread.start();
    }

    private synchronized void stopStream() {
        if (mStreamThread != null) {
            mStreamThread.interrupt();
            mStreamThread = null;
        }
    }

    /**
     * The key packet: signature, key class, 0, key command.
     */
    private static byte[] keyPacket(int key) {
        byte[] packet = new byte[KEY_SIGNATURE.length + 3];
        System.arraycopy(KEY_SIGNATURE, 0, packet, 0, KEY_SIGNATURE.length);
        packet[4] = (byte) (key >> 8);
        packet[6] = (byte) key;
        return packet;
    }
}
