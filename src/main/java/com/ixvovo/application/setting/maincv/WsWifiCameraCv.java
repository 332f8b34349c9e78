package com.ixvovo.application.setting.maincv;

import android.content.Context;
import android.os.Handler;

import com.ixvovo.application.setting.view.WsCenterView;

/**
 * Wi-Fi camera settings panel. SettingActivity notifies it through mWeakHandler (message 31) each
 * time a page is popped. The program gives this panel no content and the settings list has no row
 * that opens it, so no handler is ever set and mWeakHandler stays null.
 */
public class WsWifiCameraCv extends WsCenterView {

    public static Handler mWeakHandler = null;

    public WsWifiCameraCv(Context context) {
        super(context);
    }
}
