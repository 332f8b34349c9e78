/*
 * Shows a dialog prompting the user to join a Wi-Fi network. onCreate inflates the layout, binds
 * its views, fills their texts and wires the clicks. onClick then either closes the dialog or
 * opens the system Wi-Fi picker and closes it.
 */
package com.ixvovo.application.initframe.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvovo.application.Language.Strings;
import com.ypcc.otgcamera.R;

/**
 * 连接WiFi提示弹窗
 */
public class ConnectWiFiDialog extends Dialog implements View.OnClickListener{

	private ImageView mConnectWifiCancel;
	private TextView mConnectWifiTitle,mConnectWifiContent,mConnectWifiBtn;
	private Context mContext;
	
	public ConnectWiFiDialog(Context context) {
		// Uses the app's wdDialog style when the caller gives no theme.
		super(context, R.style.wdDialog);
		mContext = context;
	}

	public ConnectWiFiDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.dialog_connect_wifi);
		// The order matters: initData and initListener use the fields that initView fills, so
		// calling them first would throw a NullPointerException.
		initView();
		initData();
		initListener();
	}
	
	private void initView() {
		mConnectWifiCancel = (ImageView)findViewById(R.id.connent_wifi_cancel);
		mConnectWifiTitle = (TextView)findViewById(R.id.connent_wifi_title);
		mConnectWifiContent = (TextView)findViewById(R.id.connent_wifi_content);
		mConnectWifiBtn = (TextView)findViewById(R.id.connent_wifi_btn);
	}

	private void initData() {
		mConnectWifiTitle.setText(Strings.getString(R.string.App_Goto_WifiSetting, mContext));
		mConnectWifiContent.setText(Strings.getString(R.string.Init_Frame_Device_Notice, mContext));
		mConnectWifiBtn.setText(Strings.getString(R.string.App_Goto_WifiSetting_Now, mContext));
	}

	private void initListener() {	
		mConnectWifiCancel.setOnClickListener(this);
		mConnectWifiBtn.setOnClickListener(this);		
	}
   
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.connent_wifi_cancel :
			this.dismiss();
			break;
		case R.id.connent_wifi_btn :
			Intent intent = new Intent();
			// Uses the platform's PICK_WIFI_NETWORK action string, started through the dialog's
			// Context before the dialog is dismissed.
			intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
			mContext.startActivity(intent);
			this.dismiss();
			break;
		default:
			break;
		}
	}
}
