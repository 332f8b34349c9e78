package com.ixvovo.application.logmanage;

import android.util.Log;

/**
 * Log output of the app (camera) module to logcat. Each message carries a category bit
 * (1, 2, 4, 8, 16, ...); it is written when that bit is set in LOG_SWITCH. WDApplication and the
 * hidden switch in About set LOG_SWITCH to 0 (all off) or 0xffffff (all on).
 */
public class LogManagerWD {

    private static final String TAG = "WDLog";

    public static int LOG_SWITCH = 0;

    private static LogManagerWD instance;

    private LogManagerWD() {
    }

    public static synchronized LogManagerWD getInstance() {
        if (instance == null) {
            instance = new LogManagerWD();
        }
        return instance;
    }

    public void Log(Object obj, int nLevel, String szMsg) {
        if ((LOG_SWITCH & nLevel) == 0) {
            return;
        }
        Log.d(TAG, "[" + getTag(obj) + "] " + szMsg);
    }

    /**
     * A whole stack trace as one entry, written whenever any log category is on.
     */
    public void Log(String szMsg) {
        if (LOG_SWITCH == 0) {
            return;
        }
        Log.e(TAG, szMsg);
    }

    private static String getTag(Object obj) {
        if (obj == null) {
            return "null";
        }
        Class<?> cls = obj instanceof Class ? (Class<?>) obj : obj.getClass();
        String name = cls.getSimpleName();
        // Anonymous classes have no simple name
        return name.isEmpty() ? cls.getName() : name;
    }
}
