/*
 * Settings panel that inflates the ws_main_info layout into itself when it is built and keeps the
 * list view found in that layout. The constants give names to item numbers 0 to 7.
 */
package com.ixvovo.application.setting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.ypcc.otgcamera.R;

public class WsCenterView extends CenterView {
    protected ListView mSettingListview;
    public static final int LANGUAGE_ITEM = 0;
    public static final int ABOUT_ITEM = 1;
    public static final int WINDOW_VIEW_ITEM = 2;
    public static final int FRAME_RATE = 3;
    public static final int IMAGE_FORMAT = 4;
    public static final int PDF_ITEM = 5;
    public static final int PRIVACY_POLICY = 6;
    public static final int WIFI_CAMERA = 7;
    public WsCenterView(Context context) {
        this(context, null);
    }

    /**
     * Inflation must come before initUI, because findViewById only finds setting_listview once the
     * layout is attached to this view.
     */
    public WsCenterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getInflater().inflate(R.layout.ws_main_info, this);
        initUI();
    }

    private void initUI() {
        mSettingListview = (ListView) findViewById(R.id.setting_listview);
    }
}
