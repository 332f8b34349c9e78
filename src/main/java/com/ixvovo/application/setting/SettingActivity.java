/*
 * Hosts the settings screen as a stack of CenterView pages, showing only the top page inside one
 * RelativeLayout and its title in the top bar. The root page, a WsMainCv, is pushed in initData
 * and given mHandler, through which pages ask to push a new page or pop the current one. The back
 * key and the top-left image pop pages and close the activity once only the root remains. A
 * broadcast receiver registered in onCreate and unregistered in onDestroy reacts to device,
 * language and insert notifications, and an overlay-permission result can switch the window-view
 * option back off.
 */
package com.ixvovo.application.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.i4seasonUtil.AppSrceenInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;
import com.ixvovo.application.setting.maincv.WsMainCv;
import com.ixvovo.application.setting.maincv.WsWifiCameraCv;
import com.ixvovo.application.setting.view.CenterView;
import com.ypcc.otgcamera.R;

import java.util.LinkedList;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView mTopBack;
    private TextView mTopTitle;
    /**
     * 存放内容的RelativeLayout
     */
    private RelativeLayout mShowContentView;
    private CenterView mShowView = null;
    /**
     * Page stack: the last element is the page on screen and the first is the root WsMainCv.
     * clearPropertyInfo sets it to null.
     */
    private LinkedList<CenterView> mShowViewArray = new LinkedList<CenterView>();

    private WsMainCv wsMainCv;

    public static final int HANDLER_MESSAGE_CONTENTVIEW_ADD = 0;
    public static final int HANDLER_MESSAGE_CONTENTVIEW_REMOVE = 1;

    /**
     * Overriding dispatchMessage handles every message here directly. A what of 0 pushes msg.obj,
     * which must be a CenterView, a what of 1 pops the top page, and other values are ignored.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_MESSAGE_CONTENTVIEW_ADD: {
                    addNewContentView((CenterView) msg.obj);
                    break;
                }
                case HANDLER_MESSAGE_CONTENTVIEW_REMOVE: {
                    removeNewContentView();
                    break;
                }
            }
        }
    };
    private SpUtils spUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // Receiver and orientation are set up before the views. initView must run before initData,
        // because addNewContentView fills mShowContentView and mTopTitle.
        registerBoadcastReceiverHandle();
        setPhoneOrLand();

        initView();
        initData();
        initListener();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // With only the root page left the back key closes the activity; otherwise it pops
                // one page. Returning true keeps the key from reaching the default handling.
                if (mShowViewArray.size() == 1) {
                    finish();
                } else {
                    removeNewContentView();
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver from onCreate, then drops the page stack.
        unregisterReceiver(mRegisterBoadcastReceiver);
        clearPropertyInfo();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 10 is the overlay-permission check. On API 23 and later, if drawing over
        // other apps is still not allowed, the window-view option is turned off in FunctionSwitch
        // and in preferences, and the main list is refreshed to show it.
        if (requestCode == 10 && Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(this)) {
                FunctionSwitch.SHOW_WINDOE_VIEW = false;
                spUtils.putBoolean(Constant.WINDOW_VIEW_SWITCH, false);
                UtilTools.showToast(this, Strings.getString(R.string.Settings_Label_Window_View_ERROR, this));
                wsMainCv.reflsahAdapter();
            }
        }

    }


    /**
     * 初始化控件
     */
    private void initView() {
        mTopBack = (ImageView) findViewById(R.id.app_topbar_left_image);
        mTopTitle = (TextView) findViewById(R.id.app_topbar_center_text);
        mShowContentView = (RelativeLayout) findViewById(R.id.show_content_view);

        mTopBack.setVisibility(View.VISIBLE);
        mTopBack.setImageResource(R.drawable.app_back_selecter);
    }

    private void initData() {
        MainFrameHandleInstance.getInstance().initCenterProgressDialog(this, Strings.getString(R.string.App_CenterProgress_Loading, this),
                null);
        spUtils = new SpUtils(this);
        wsMainCv = new WsMainCv(this, mHandler);
        wsMainCv.setCvTitle(R.string.Settings_Label);
        addNewContentView(wsMainCv);
        mTopTitle.setText(Strings.getString(R.string.Settings_Label, this));

    }

    private void initListener() {
        mTopBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_topbar_left_image:
                if (mShowViewArray.size() == 1) {
                    finish();
                } else {
                    removeNewContentView();
                }
                break;
        }
    }

    /**
     * 新增页面
     */
    private void addNewContentView(CenterView newContentView) {
        // Replaces the shown page with the top of the stack after pushing newContentView. A page
        // already in the stack is not pushed again, so the current top stays shown: with stack
        // [main, A], adding A or main shows A.
        mShowContentView.removeView(mShowView);
        mShowContentView.removeAllViews();
        mShowView = addNewView(newContentView);
        mShowContentView.addView(mShowView);
        mTopTitle.setText(mShowView.getStrTitle());
    }

    /**
     * 移除最新的界面
     */
    private void removeNewContentView() {
        mShowContentView.removeView(mShowView);
        mShowContentView.removeAllViews();

        // The back key and the back image call this only when more than one page is on the stack,
        // so the root remains after removeLast.
        mShowViewArray.removeLast();

        mShowView = getLastView();
        mShowContentView.addView(mShowView);
        // The title is read from the page's title resource here, while pushing uses its title
        // string.
        mTopTitle.setText(Strings.getString(mShowView.getTitleId(), this));
        mShowContentView.requestFocus();
        mShowContentView.requestFocusFromTouch();
        // If the Wi-Fi camera page has registered a handler, it is sent message 31 after each pop.
        if (WsWifiCameraCv.mWeakHandler != null) {
            WsWifiCameraCv.mWeakHandler.sendEmptyMessage(31);
        }
    }

    /**
     * 判断时候有新的界面
     */
    protected CenterView addNewView(CenterView newContentView) {
        // Pages are compared by identity, not by equals.
        if (!isExistView(newContentView)) {
            mShowViewArray.addLast(newContentView);
        }
        return getLastView();
    }

    protected boolean isExistView(CenterView showView) {
        boolean isExistNewView = false;
        for (int i = 0; i < mShowViewArray.size(); i++) {
            if (showView == mShowViewArray.get(i)) {
                isExistNewView = true;
                break;
            }
        }
        return isExistNewView;
    }

    protected CenterView getLastView() {
        // Null when the stack is empty.
        return mShowViewArray.size() > 0 ? mShowViewArray.getLast() : null;
    }

    /**
     * 注册广播
     */
    private SettingRegisterReceiver mRegisterBoadcastReceiver = null;

    public void registerBoadcastReceiverHandle() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DeviceStatusChangeNotifyReflash");
        intentFilter.addAction("languageChangeNotify");
        intentFilter.addAction("DeviceInsert");
        mRegisterBoadcastReceiver = new SettingRegisterReceiver();
        registerReceiver(mRegisterBoadcastReceiver, intentFilter);
    }

    private class SettingRegisterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogWD.writeMsg(this, 8, "HomePageRegisterReceiver onReceive() action = " + action);
            // A device status change hands the screen to MainFrameHandleInstance.showInitActivity,
            // a language change refreshes the root list, and DeviceInsert closes settings.
            switch (action) {
                case "DeviceStatusChangeNotifyReflash": {
                    MainFrameHandleInstance.getInstance().showInitActivity(SettingActivity.this);
                    break;
                }
                case "languageChangeNotify": {
                    setCompanentValue();
                    break;
                }
                case "DeviceInsert": {
                    finish();
                    break;
                }
            }

        }
    }

    private void setCompanentValue() {
        wsMainCv.reflsahAdapter();
    }

    private void setPhoneOrLand() {
        // Phones are locked to portrait and other devices to landscape, before the views are
        // built.
        if (AppSrceenInfo.getInstance().isPhoneVersion()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Calls deleteObject on a CenterView. A null view is ignored, and any failure, including a
     * view that is not a CenterView, is logged.
     */
    public void clearViewAtMemory(View mainView) {
        if (mainView == null) {
            return;
        }

        try {
            ((CenterView) mainView).deleteObject();
        } catch (Exception e) {
            LogWD.writeMsg(e);
        }
    }

    /***
	 * 清除传递的Java层 属性数值
	 */
    public void clearPropertyInfo() {

        // After this the stack field is null, so this must run only once the pages are no longer
        // used, as in onDestroy.
        if (mShowViewArray != null) {
            mShowViewArray.clear();
            mShowViewArray = null;
        }

    }
}
