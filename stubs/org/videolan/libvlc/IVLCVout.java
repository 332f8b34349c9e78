// Stand-in for the libVLC renderer (org.videolan.libvlc.IVLCVout): the video output of a
// MediaPlayer. It takes the view to draw in and tells the listener the video size once playback
// has started.
package org.videolan.libvlc;

import android.view.SurfaceView;

public interface IVLCVout {

    interface OnNewVideoLayoutListener {
        /**
         * Sizes in pixels; sarNum/sarDen is the sample (pixel) aspect ratio. Called on the main
         * thread.
         */
        void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth,
                              int visibleHeight, int sarNum, int sarDen);
    }

    void setVideoView(SurfaceView videoSurfaceView);

    void attachViews(OnNewVideoLayoutListener onNewVideoLayoutListener);

    void detachViews();

    void setWindowSize(int width, int height);
}
