// Stand-in for the libVLC renderer (org.videolan.libvlc.LibVLC): there is no native player here;
// this only carries the context the stand-in MediaPlayer and Media use.
package org.videolan.libvlc;

import android.content.Context;

import java.util.List;

public class LibVLC {

    private final Context mContext;
    private boolean mReleased = false;

    /**
     * options are libVLC command-line switches (such as "-vvv" for verbose logs); the stand-in has
     * no use for them.
     */
    public LibVLC(Context context, List<String> options) {
        mContext = context;
    }

    Context getContext() {
        return mContext;
    }

    public void release() {
        mReleased = true;
    }

    boolean isReleased() {
        return mReleased;
    }
}
