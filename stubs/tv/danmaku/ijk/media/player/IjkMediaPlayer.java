// Stand-in for the ijkplayer RTSP renderer (tv.danmaku.ijk.media.player.IjkMediaPlayer): the
// static calls the app makes before and after playing. There is no native library to load and no
// profiler to run, so they only log.
package tv.danmaku.ijk.media.player;

import android.util.Log;

public final class IjkMediaPlayer {

    private static final String TAG = "IjkStandIn";

    private IjkMediaPlayer() {
    }

    /**
     * libLoader would load the native libraries a custom way; null means the default.
     */
    public static void loadLibrariesOnce(Object libLoader) {
        Log.d(TAG, "loadLibrariesOnce: nothing to load");
    }

    public static void native_profileBegin(String libName) {
        Log.d(TAG, "native_profileBegin " + libName);
    }

    public static void native_profileEnd() {
        Log.d(TAG, "native_profileEnd");
    }
}
