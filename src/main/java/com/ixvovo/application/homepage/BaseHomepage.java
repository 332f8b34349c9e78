package com.ixvovo.application.homepage;

import android.app.Activity;

/**
 * Base of the live camera pages. Holds the tap debounce times shared by the photo and album
 * buttons, and the flag that marks a recording stopped by the 10-minute split.
 */
public class BaseHomepage extends Activity {

    /**
     * Time of the last accepted photo tap, in ms.
     */
    protected long lastClickTime = 0;
    /**
     * Photo taps closer than this (ms) to the last one are dropped.
     */
    protected long intervalTime = 1000;
    /**
     * The album cannot be opened for this long (ms) after a photo, while the picture is saved.
     */
    protected long goAlbumIntervalTime = 1500;
    /**
     * true while a recording is being stopped by the automatic split, so the stop callback starts
     * the next part instead of ending the session.
     */
    protected boolean isAutoStop = false;
}
