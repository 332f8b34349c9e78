// Stand-in for the libVLC renderer (org.videolan.libvlc.MediaPlayer): plays a Media on a clock
// instead of decoding it. play() reports Playing, the time runs from the position while playing,
// pause() reports Paused, and when the time reaches the media's length EndReached is reported.
// Events come on the main thread. A media whose length could not be read runs for
// DEFAULT_LENGTH_MS.
package org.videolan.libvlc;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaPlayer {

    private static final String TAG = "VlcStandIn";
    static final long DEFAULT_LENGTH_MS = 10 * 1000;
    /**
     * Slave type of a subtitle file in addSlave.
     */
    private static final int SLAVE_TYPE_SUBTITLE = 0;

    public static class Event {
        public static final int Playing = 1;
        public static final int Paused = 2;
        public static final int EndReached = 3;

        public final int type;

        Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class TrackDescription {
        public final int id;
        public final String name;

        TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final VLCVout mVout = new VLCVout();
    private final List<TrackDescription> mSpuTracks = new ArrayList<>();
    private final List<TrackDescription> mAudioTracks = new ArrayList<>();

    private EventListener mEventListener;
    private Media mMedia;
    private long mLength;
    private boolean mPlaying = false;
    private boolean mReleased = false;
    /**
     * Position in ms when playback last started or was moved; the time while playing is this plus
     * the time since mPlayStart.
     */
    private long mPosition = 0;
    private long mPlayStart = 0;
    private int mSpuTrack = -1;
    private int mAudioTrack = -1;

    private final Runnable mEndReached = new Runnable() {
        @Override
        public void run() {
            synchronized (MediaPlayer.this) {
                if (!mPlaying) {
                    return;
                }
                mPlaying = false;
                mPosition = mLength;
            }
            dispatch(Event.EndReached);
        }
    };

    public MediaPlayer(LibVLC libVLC) {
    }

    public synchronized void setEventListener(EventListener listener) {
        mEventListener = listener;
    }

    public IVLCVout getVLCVout() {
        return mVout;
    }

    /**
     * Replaces the media; a running playback stops without an event and the time goes back to 0.
     */
    public synchronized void setMedia(Media media) {
        mMainHandler.removeCallbacks(mEndReached);
        mPlaying = false;
        mMedia = media;
        mLength = media.mLength > 0 ? media.mLength : DEFAULT_LENGTH_MS;
        mPosition = 0;
        mSpuTracks.clear();
        mSpuTrack = -1;
        mAudioTracks.clear();
        mAudioTrack = -1;
        if (media.mHasAudio) {
            mAudioTracks.add(new TrackDescription(1, "Track 1"));
            mAudioTrack = 1;
        }
    }

    /**
     * Starts or resumes; after the end the media starts again from 0. Does nothing without a
     * playable media or after release.
     */
    public void play() {
        synchronized (this) {
            if (mReleased || mPlaying || mMedia == null) {
                return;
            }
            if (!mMedia.mPlayable) {
                Log.w(TAG, "cannot play " + mMedia.mLocation);
                return;
            }
            if (mPosition >= mLength) {
                mPosition = 0;
            }
            mPlaying = true;
            mPlayStart = SystemClock.uptimeMillis();
            mMainHandler.postDelayed(mEndReached, mLength - mPosition);
        }
        dispatch(Event.Playing);
        mVout.reportLayout();
    }

    public void pause() {
        synchronized (this) {
            if (!mPlaying) {
                return;
            }
            mPosition = currentTime();
            mPlaying = false;
            mMainHandler.removeCallbacks(mEndReached);
        }
        dispatch(Event.Paused);
    }

    /**
     * Stops and goes back to the start.
     */
    public synchronized void stop() {
        mMainHandler.removeCallbacks(mEndReached);
        mPlaying = false;
        mPosition = 0;
    }

    public synchronized void release() {
        stop();
        mReleased = true;
    }

    public synchronized boolean isPlaying() {
        return mPlaying;
    }

    /**
     * Length in ms, or -1 without a media.
     */
    public synchronized long getLength() {
        return mMedia == null ? -1 : mLength;
    }

    /**
     * Time in ms, or -1 without a media.
     */
    public synchronized long getTime() {
        return mMedia == null ? -1 : currentTime();
    }

    public synchronized boolean isSeekable() {
        return mMedia != null && mMedia.mPlayable;
    }

    /**
     * Moves to time ms (kept within the media's length).
     */
    public synchronized void setTime(long time) {
        if (mMedia == null) {
            return;
        }
        mPosition = Math.max(0, Math.min(mLength, time));
        if (mPlaying) {
            mPlayStart = SystemClock.uptimeMillis();
            mMainHandler.removeCallbacks(mEndReached);
            mMainHandler.postDelayed(mEndReached, mLength - mPosition);
        }
    }

    private long currentTime() {
        if (!mPlaying) {
            return mPosition;
        }
        return Math.min(mLength, mPosition + SystemClock.uptimeMillis() - mPlayStart);
    }

    /**
     * Nothing is drawn by the stand-in, so the picture placement has nothing to act on.
     */
    public void setAspectRatio(String aspect) {
    }

    /**
     * See setAspectRatio.
     */
    public void setScale(float scale) {
    }

    /**
     * The media's picture size, or null when unknown.
     */
    public synchronized Media.VideoTrack getCurrentVideoTrack() {
        return mMedia == null ? null : mMedia.mVideoTrack;
    }

    public synchronized int getSpuTracksCount() {
        return mSpuTracks.size();
    }

    public synchronized TrackDescription[] getSpuTracks() {
        return mSpuTracks.toArray(new TrackDescription[0]);
    }

    /**
     * Id of the shown subtitle track, -1 for none.
     */
    public synchronized int getSpuTrack() {
        return mSpuTrack;
    }

    public synchronized boolean setSpuTrack(int index) {
        if (!hasTrack(mSpuTracks, index) && index != -1) {
            return false;
        }
        mSpuTrack = index;
        return true;
    }

    public synchronized int getAudioTracksCount() {
        return mAudioTracks.size();
    }

    public synchronized TrackDescription[] getAudioTracks() {
        return mAudioTracks.toArray(new TrackDescription[0]);
    }

    /**
     * Id of the playing audio track, -1 for none.
     */
    public synchronized int getAudioTrack() {
        return mAudioTrack;
    }

    public synchronized boolean setAudioTrack(int index) {
        if (!hasTrack(mAudioTracks, index) && index != -1) {
            return false;
        }
        mAudioTrack = index;
        return true;
    }

    /**
     * Adds a subtitle file (type 0) as a new subtitle track named after the file; select makes it
     * the shown one. A local file must exist.
     */
    public synchronized boolean addSlave(int type, String path, boolean select) {
        if (type != SLAVE_TYPE_SUBTITLE || mMedia == null || !new File(path).isFile()) {
            return false;
        }
        return addSubtitleTrack(new File(path).getName(), select);
    }

    /**
     * As addSlave(int, String, boolean); a file: uri must name an existing file, other uris are
     * taken as they are.
     */
    public synchronized boolean addSlave(int type, Uri uri, boolean select) {
        if ("file".equals(uri.getScheme())) {
            return addSlave(type, uri.getPath(), select);
        }
        if (type != SLAVE_TYPE_SUBTITLE || mMedia == null) {
            return false;
        }
        String name = uri.getLastPathSegment();
        return addSubtitleTrack(name != null ? name : uri.toString(), select);
    }

    private boolean addSubtitleTrack(String name, boolean select) {
        int id = mSpuTracks.size() + 1;
        mSpuTracks.add(new TrackDescription(id, name));
        if (select) {
            mSpuTrack = id;
        }
        return true;
    }

    private static boolean hasTrack(List<TrackDescription> tracks, int id) {
        for (TrackDescription track : tracks) {
            if (track.id == id) {
                return true;
            }
        }
        return false;
    }

    private void dispatch(final int type) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                EventListener listener;
                synchronized (MediaPlayer.this) {
                    listener = mEventListener;
                }
                if (listener != null) {
                    listener.onEvent(new Event(type));
                }
            }
        });
    }

    /**
     * The player's video output: keeps the view and the layout listener, and tells the listener
     * the media's picture size when playback starts (or on attach while playing).
     */
    private final class VLCVout implements IVLCVout {
        private OnNewVideoLayoutListener mLayoutListener;

        /**
         * Nothing is drawn by the stand-in, so the view is not used.
         */
        @Override
        public void setVideoView(SurfaceView videoSurfaceView) {
        }

        @Override
        public void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener) {
            synchronized (this) {
                mLayoutListener = onNewVideoLayoutListener;
            }
            if (isPlaying()) {
                reportLayout();
            }
        }

        @Override
        public synchronized void detachViews() {
            mLayoutListener = null;
        }

        /**
         * See setVideoView.
         */
        @Override
        public void setWindowSize(int width, int height) {
        }

        void reportLayout() {
            final Media.VideoTrack track = getCurrentVideoTrack();
            if (track == null) {
                return;
            }
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    OnNewVideoLayoutListener listener;
                    synchronized (VLCVout.this) {
                        listener = mLayoutListener;
                    }
                    if (listener != null) {
                        listener.onNewVideoLayout(VLCVout.this, track.width, track.height,
                                track.width, track.height, track.sarNum, track.sarDen);
                    }
                }
            });
        }
    }
}
