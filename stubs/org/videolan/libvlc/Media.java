// Stand-in for the libVLC renderer (org.videolan.libvlc.Media): a media source. A local file is
// probed with MediaMetadataRetriever for its length, picture size, rotation and audio; an http
// source is not probed (nothing is fetched).
package org.videolan.libvlc;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;

import java.io.File;

public class Media {

    private static final String TAG = "VlcStandIn";

    public static class VideoTrack {

        /**
         * Where the first row and first column of the stored picture end up on screen.
         */
        public static final class Orientation {
            public static final int TopLeft = 0;
            public static final int BottomRight = 1;
            /**
             * Stored picture turned 90 degrees clockwise for display.
             */
            public static final int RightTop = 2;
            /**
             * Stored picture turned 270 degrees clockwise for display.
             */
            public static final int LeftBottom = 3;

            private Orientation() {
            }
        }

        public final int width;
        public final int height;
        public final int sarNum;
        public final int sarDen;
        public final int orientation;

        VideoTrack(int width, int height, int sarNum, int sarDen, int orientation) {
            this.width = width;
            this.height = height;
            this.sarNum = sarNum;
            this.sarDen = sarDen;
            this.orientation = orientation;
        }
    }

    final String mLocation;
    /**
     * True for an existing local file or an http source.
     */
    final boolean mPlayable;
    /**
     * Length in ms, or 0 when it could not be read.
     */
    final long mLength;
    /**
     * Null when the picture size could not be read.
     */
    final VideoTrack mVideoTrack;
    final boolean mHasAudio;

    public Media(LibVLC libVLC, String path) {
        this(path, path);
    }

    public Media(LibVLC libVLC, Uri uri) {
        this(uri.toString(), "file".equals(uri.getScheme()) ? uri.getPath() : null);
    }

    private Media(String location, String localPath) {
        mLocation = location;
        long length = 0;
        VideoTrack track = null;
        boolean hasAudio = false;
        boolean playable;
        if (localPath == null) {
            playable = location.startsWith("http");
        } else {
            playable = new File(localPath).isFile();
        }
        if (localPath != null && playable) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(localPath);
                length = parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                int width = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                int height = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                int rotation = (int) parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                if (width > 0 && height > 0) {
                    track = new VideoTrack(width, height, 1, 1, orientationOf(rotation));
                }
                hasAudio = "yes".equals(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
            } catch (RuntimeException e) {
                Log.w(TAG, "cannot read " + localPath + ": " + e);
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    Log.w(TAG, "release: " + e);
                }
            }
        }
        mPlayable = playable;
        mLength = length;
        mVideoTrack = track;
        mHasAudio = hasAudio;
    }

    /**
     * The player keeps what it needs at setMedia, so a released Media still plays.
     */
    public void release() {
    }

    private static long parseLong(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int orientationOf(int rotation) {
        switch (rotation) {
            case 90:
                return VideoTrack.Orientation.RightTop;
            case 180:
                return VideoTrack.Orientation.BottomRight;
            case 270:
                return VideoTrack.Orientation.LeftBottom;
            default:
                return VideoTrack.Orientation.TopLeft;
        }
    }
}
