/*
 * Static helpers for video screens. They turn a millisecond count into hours, minutes and seconds,
 * take the last path segment of a path or url, and post empty messages to a caller's Handler,
 * either at once or after a delay.
 */
package com.ixvovo.application.i4seasonUtil;

import android.os.Handler;

import java.io.File;
import java.util.Locale;

public class VideoUtils {

    /**
     * Milliseconds as "HH:mm:ss".
     */
    public static String timeToStr(long time) {
        long seconds = time / 1000;
        // For example, 3725000 ms is 3725 s, which gives 1 hour, 62 % 60 = 2 minutes and 5
        // seconds, so "01:02:05". Hours are not wrapped, so 100 hours prints as "100".
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
    }

    /**
     * The file name part of a path or url.
     */
    public static String getVideoNameFromUrl(String url) {
        int index = url.lastIndexOf(File.separatorChar);
        // With no separator the whole string is returned, and a trailing separator gives an empty
        // name.
        return index >= 0 ? url.substring(index + 1) : url;
    }

    public static void handlerMsgToUI(Handler handler, int what) {
        handler.sendEmptyMessage(what);
    }

    public static void handlerMsgToUI(Handler handler, int what, long delayMillis) {
        handler.sendEmptyMessageDelayed(what, delayMillis);
    }
}
