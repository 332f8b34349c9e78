package com.ixvovo.application.i4seasonUtil;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size of the device and whether it is a phone (portrait pages) or a tablet (landscape).
 */
public class AppSrceenInfo {

    /** Smallest screen width, in dp, from which a device counts as a tablet. */
    private static final int TABLET_MIN_WIDTH_DP = 600;

    private static AppSrceenInfo instance;

    private boolean mIsPhoneVersion = true;

    private AppSrceenInfo() {
    }

    public static synchronized AppSrceenInfo getInstance() {
        if (instance == null) {
            instance = new AppSrceenInfo();
        }
        return instance;
    }

    /**
     * Reads the screen size; called once by the entry screen.
     */
    public void initScreenPixValue(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float smallestWidthDp = Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density;
        mIsPhoneVersion = smallestWidthDp < TABLET_MIN_WIDTH_DP;
    }

    public boolean isPhoneVersion() {
        return mIsPhoneVersion;
    }

    public int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
