/*
 * Builds the settings "about" panel: it shows the firmware version read from the attached camera
 * and the app's versionName, and it routes taps on its rows. The constructor inflates the layout,
 * then runs initView, initData and initListener in that order, because setting text and listeners
 * needs the views found first. The firmware lookup asks the device command API first and otherwise
 * falls back to versions held by three SDK handler singletons. A hidden logging switch stores its
 * state in SpUtils and sets log flags in several modules together; tapping the icon ten times
 * shows or hides it.
 */
package com.ixvovo.application.setting.maincv;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.renvenix.UStorageDeviceCommandAPI;
import com.jni.AOADeviceHandle.AOADeviceFirmInfo;
import com.jni.UStorageDeviceModule;
import com.jni.logmanage.LogManagerWD;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.homepage.handler.CheapSdkHandler;
import com.ixvovo.application.homepage.handler.LexinSdkHandler;
import com.ixvovo.application.homepage.handler.baishiwei.BaishiweiSdkHandler;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.setting.view.CenterView;
import com.ypcc.otgcamera.R;

public class WsAboutCv extends CenterView implements View.OnClickListener{

	private ImageView mIcon;
	private TextView mFirmwareName;
	private TextView mAppName;
	private TextView mConnectionQQ;
	private TextView mConnectionWebset;
	private TextView mFirmwareVersion;
	private TextView mAppVersion;
	private Switch mSwitch;
	
	private Context mContext;
	private RelativeLayout mQQClick;
	private RelativeLayout mWebClick;
	private SpUtils spUtils;
	private RelativeLayout mSwitchRl;
	/**
	 * Counts icon taps since the last toggle; it resets to 0 on the tenth tap, so it stays within
	 * 0 to 9 between clicks.
	 */
	private int num;
	
	public WsAboutCv(Context context) {
		this(context,null);
	}
	public WsAboutCv(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The layout must be inflated before initView, because findViewById finds none of these
		// ids until the layout is attached to this view.
		getInflater().inflate(R.layout.ws_about_info, this);
		this.mContext = context;
		initView();
		initData();
		initListener();
	}
	private void initView() {
		mFirmwareName= (TextView) findViewById(R.id.app_about_firmware_name);
		mFirmwareVersion= (TextView) findViewById(R.id.app_about_firmware_version);
		mAppName= (TextView) findViewById(R.id.app_about_app_name);
		mAppVersion= (TextView) findViewById(R.id.app_about_app_version);
		mConnectionQQ= (TextView) findViewById(R.id.app_about_connection);
		mConnectionWebset= (TextView) findViewById(R.id.app_about_webset);
		mIcon= (ImageView) findViewById(R.id.app_about_icon);
		mSwitch= (Switch) findViewById(R.id.app_about_logcat_switch);
		mSwitchRl = (RelativeLayout) findViewById(R.id.app_about_logcat);
		mQQClick = (RelativeLayout) findViewById(R.id.app_about_connection_rl);
		mWebClick = (RelativeLayout) findViewById(R.id.app_about_connection_webset);
	}

	private void initData() {
		mFirmwareName.setText(Strings.getString(R.string.Settings_Label_About_Firmware, mContext));
		mAppName.setText(Strings.getString(R.string.Settings_Label_About_Version, mContext));
		mConnectionQQ.setText(Strings.getString(R.string.Settings_Label_About_QQ, mContext));
		mConnectionWebset.setText(Strings.getString(R.string.Settings_Label_About_Webset, mContext));
		
		// Both versions are looked up on the constructing thread, so the firmware query to the
		// device runs before the panel is first shown.
		String firmwareVersion=getFirmwareVersion();
		String appVersion=getAppVersion();
		mFirmwareVersion.setText(firmwareVersion);
		mAppVersion.setText(appVersion);
		spUtils = new SpUtils(mContext);
		// A missing LOGCAT_SWITCH entry reads as false, so the switch starts off when nothing has
		// been stored.
		boolean isSwitch = spUtils.getBoolean(Constant.LOGCAT_SWITCH, false);
		mSwitch.setChecked(isSwitch);
	}
	
	private void initListener() {
		mConnectionQQ.setOnClickListener(this);
		mConnectionWebset.setOnClickListener(this);
		mQQClick.setOnClickListener(this);
		mWebClick.setOnClickListener(this);
		mSwitch.setOnClickListener(this);
		mIcon.setOnClickListener(this);
	}

	/**
	 * Constant.IS_WIFI_CAMERA chooses the command path. Both paths fill aoaDeviceFirmInfo and
	 * return 0 on success, and in that case its FwVersion is used as is.
	 */
	public String getFirmwareVersion() {
		String Version = "";
		AOADeviceFirmInfo aoaDeviceFirmInfo=new AOADeviceFirmInfo();
		int result = 0;
		if (Constant.IS_WIFI_CAMERA) {
			result = UStorageDeviceModule.getInstance().gStorageCommandHandle
					.cameraWifiGetFirmInfo(aoaDeviceFirmInfo);
		}else {
			result = UStorageDeviceCommandAPI.getInstance().getFirmwareInfo(aoaDeviceFirmInfo);
		}  
		if(result==0){
			LogWD.writeMsg(this, 8,"aoaDeviceFirmInfo.getFwVersion(): "+aoaDeviceFirmInfo.getFwVersion());
			Version = aoaDeviceFirmInfo.getFwVersion();
		}else {
			// Fall back to the versions reported by the other device SDKs
			Version = LexinSdkHandler.getInstance().getmFirmwareVersion();
			String baisString = BaishiweiSdkHandler.getInstance()
					.getmVerSion();
			String cheapFw = CheapSdkHandler.getInstance().getFw();
			// Priority is LexinSdkHandler, then BaishiweiSdkHandler, then CheapSdkHandler, then
			// the localized no-version message. For example, an empty Lexin value and a Baishiwei
			// value of "V1.2" give "V1.2" even if the cheap SDK also has a value.
			// TextUtils.isEmpty counts null as empty, so a null from any handler also falls
			// through.
			if (TextUtils.isEmpty(Version)) {
				if (!TextUtils.isEmpty(baisString)) {
					Version = baisString;
				} else if (!TextUtils.isEmpty(cheapFw)) {
					Version = cheapFw;
				} else {
					Version = Strings.getString(
							R.string.Error_MSG_Device_Error_No_Version,
							mContext);
				}

			}
		}
           
		return Version;
	}
	/**
	 * Reads the versionName of this app's own package. The NameNotFoundException branch uses the
	 * same no-version message as the firmware lookup.
	 */
	public String getAppVersion() {
		PackageManager manager = mContext.getPackageManager();
		String version = "";
		try {
			PackageInfo info = manager.getPackageInfo(
					mContext.getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			LogWD.writeMsg(e);
			version = Strings.getString(
					R.string.Error_MSG_Device_Error_No_Version, mContext);
		}
		return version;
	}

	@Override
	public void onClick(View v) {
		// Each label and its row share one case, so a tap on either target does the same thing.
		switch (v.getId()) {
		case R.id.app_about_connection:
		case R.id.app_about_connection_rl:
			// Opens a connection sub-page. The new view gets this view's inherited mHandler so it
			// can post its own messages, and a what=0 message carrying the view is sent through
			// that same handler.
			CenterView cv = new WsAboutConnectionCv(mContext);
			cv.setCvTitle(Strings.getString(R.string.Settings_Label_About_QQ,mContext));
			Message message=new Message();
			message.what = 0;
			message.obj = cv;
			cv.setmHandler(mHandler);
			mHandler.sendMessage(message);
			break;
		case R.id.app_about_connection_webset:
		case R.id.app_about_webset:
			// The address comes from FunctionSwitch.phone_about_link_url. ACTION_VIEW lets the
			// system choose which app opens it.
			Uri uri = Uri.parse(FunctionSwitch.phone_about_link_url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			mContext.startActivity(intent);
			break;
		case R.id.app_about_logcat_switch:
			// The Switch has already toggled itself when onClick runs, so isChecked is the new
			// state. That state is saved first, so the choice is restored the next time this view
			// is built.
			spUtils.putBoolean(Constant.LOGCAT_SWITCH, mSwitch.isChecked());
			// Turning on sets sdk_switch and RECODER_LOGCAT_SWITCH to 1 and the three
			// LogManagerWD.LOG_SWITCH fields to 0xFFFFFF. Turning off sets all five to 0, so the
			// modules always change together.
			if (mSwitch.isChecked()) {
				UStorageDeviceModule.getInstance().sdk_switch = 1;
				com.jni.logmanage.LogManagerWD.LOG_SWITCH = 0xFFFFFF;
				Constant.RECODER_LOGCAT_SWITCH = 1;
				com.ixvovo.application.logmanage.LogManagerWD.LOG_SWITCH = 0xFFFFFF;
				com.renvenix.logmanage.LogManagerWD.LOG_SWITCH = 0xFFFFFF;
			} else {
				UStorageDeviceModule.getInstance().sdk_switch = 0;
				com.jni.logmanage.LogManagerWD.LOG_SWITCH = 0;
				Constant.RECODER_LOGCAT_SWITCH = 0;
				com.ixvovo.application.logmanage.LogManagerWD.LOG_SWITCH = 0;
				com.renvenix.logmanage.LogManagerWD.LOG_SWITCH = 0;
			}

			break;
		case R.id.app_about_icon:
			// Every tenth tap toggles the logging row and restarts the count. Taps 1 to 9 do
			// nothing, tap 10 shows the row if it is hidden, and tap 20 hides it again.
			num++;
			if (num ==10) {
				num = 0;
				if (mSwitchRl.getVisibility()==View.VISIBLE) {
					mSwitchRl.setVisibility(View.GONE);
				}else {
					mSwitchRl.setVisibility(View.VISIBLE);
				}
			}
			break;
		default:
			break;
		}
	}
	
}
