/*
 * Static helpers that keep no state: the app's version name from the package manager, the device
 * model and Android release from Build, and a transparent status bar with the activity's content
 * laid out beneath it.
 */
package com.ixvovo.application.camera.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ixvovo.application.logmanage.LogWD;

public class SystemUtil {

    /**
     * The app's versionName, "" when it cannot be read.
     */
    public static String getVerName(Context context) {
        try {
            // Flag 0 asks for the basic package info of this app's own package, which is all that
            // versionName needs.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogWD.writeMsg(e);
            return "";
        }
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Makes the status bar transparent and lets the page draw under it.
     */
    public static void setStatusBarColor(Activity activity) {
        // Window.setStatusBarColor exists only from API 21, so older devices keep their default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // Translucent status is cleared and system-bar background drawing is enabled; without
            // that flag the colour set below has no effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // LAYOUT_FULLSCREEN puts content under the status bar, and LAYOUT_STABLE keeps the
            // insets fixed, so a page must pad its own top.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }
}
