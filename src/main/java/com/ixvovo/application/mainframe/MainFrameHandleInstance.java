/*
 * Shared helper for the app's screens, reached through a lazily created singleton. It owns one
 * centered progress dialog, a camera Handler set by other code, and a static current context. It
 * opens the app's activities with explicit intents and sends action-only or single-extra
 * broadcasts for device, temperature, light, login, offline, discovery and upgrade events. A
 * dialog should be built with an initCenterProgressDialog overload before it is shown; otherwise
 * showing falls back to building one from the context stored by setCurrentContext, and does
 * nothing if neither exists. Some broadcasts use the caller's context, others the WDApplication
 * instance, so those need no Activity.
 */
package com.ixvovo.application.mainframe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.ixvovo.application.WDApplication;
import com.ixvovo.application.dialog.CenterProgressDialog;
import com.ixvovo.application.filemanager.FileShowManagerActivity;
import com.ixvovo.application.homepage.HomepageRotationOffetActivity;
import com.ixvovo.application.homepage.HomepageWiFi2CameraActivity;
import com.ixvovo.application.homepage.HomepageWiFi3CameraActivity;
import com.ixvovo.application.homepage.HomepageWiFi4CameraActivity;
import com.ixvovo.application.homepage.HomepageWiFiCameraActivity;
import com.ixvovo.application.homepage.HomepageYiPCOTGCameraActivity;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.initframe.InitFrameActivity;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.pdfmake.PDFFileManagerActivity;
import com.ixvovo.application.pdfmake.PDFHeaderFooterSettingActivity;
import com.ixvovo.application.pdfmake.PDFMakeActivity;
import com.ixvovo.application.photopreview.PhotoPreviewActivity;
import com.ixvovo.application.setting.SettingActivity;
import com.ixvovo.application.videoplay.VideoPlayerActivity;
import com.zyao89.view.zloading.Z_TYPE;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MainFrameHandleInstance
{
	/**
	 * Held only while getInstance checks for and constructs the singleton.
	 */
	private static Lock reentantLock = new ReentrantLock();

	
	/**
	 * Static, so shared by every object of this class; it is the fallback context when a dialog
	 * must be built on demand.
	 */
	private static Context mCurrentContext;

	
	private static MainFrameHandleInstance instance = null;
	

	/**
	 * The first check skips locking once the instance exists, and the second check under the lock
	 * stops two threads from each constructing one.
	 */
	public static MainFrameHandleInstance getInstance() 
	{
		if (instance == null) 
		{
			try {
				reentantLock.lock();
				if (instance == null) 
				{
					instance = new MainFrameHandleInstance();
				}
			} 
			finally 
			{
				reentantLock.unlock();
			}
		}
		return instance;
	}

	/**
	 * Public, so other objects can exist besides the one from getInstance; they get their own
	 * dialog and Handler fields but share mCurrentContext.
	 */
	public MainFrameHandleInstance()
	{

	}


	/**
	 * Only stored and returned here; this class never posts to it.
	 */
	private Handler mCameraHandler;
	

	/**
	 * At most one dialog is referenced at a time; each init call replaces it.
	 */
	private CenterProgressDialog mCenterProgressWin;

	/**
	 * Both branches build a new dialog; an earlier dialog is only dereferenced, not dismissed, so
	 * one still showing stays on screen.
	 */
	public void initCenterProgressDialog(final Context context,Z_TYPE type) {
		LogWD.writeMsg(this, 8, "initCenterProgressDialog()");
		if(mCenterProgressWin != null){
			mCenterProgressWin = null;
			mCenterProgressWin = new CenterProgressDialog(context,type);
		}else{
			mCenterProgressWin = new CenterProgressDialog(context,type);
		}
	}

	/**
	 * Same replacement rule as the two-argument overload, with message text passed to the dialog
	 * and no log line.
	 */
	public void initCenterProgressDialog(final Context context,String message,Z_TYPE type) {
		if(mCenterProgressWin != null){
			mCenterProgressWin = null;
			mCenterProgressWin = new CenterProgressDialog(context,message,type);
		}else{
			mCenterProgressWin = new CenterProgressDialog(context,message,type);
		}
	}

	/**
	 * Any Exception thrown while showing or closing is logged through LogWD.writeMsg(Throwable)
	 * and not rethrown to the caller.
	 */
	public void showCenterProgressDialog(boolean isShow) {
		LogWD.writeMsg(this, 8, "showCenterProgressDialog() isShow = "+isShow);
		try{
			if (isShow) {
				showCenterProgressDialog();
			} else {
				closeCenterProgressDialog();
			}
		}catch (Exception e){
			LogWD.writeMsg(e);
		}
	}

	private void showCenterProgressDialog() 
	{
		// An existing dialog is shown only if it is not already showing, so repeated calls do not
		// show it twice.
		if(null != mCenterProgressWin)
		{
			if(!mCenterProgressWin.isShowing())
			{
				mCenterProgressWin.show();
			}
		}
		else if(null != mCurrentContext)
		{
			// Two arguments select the (Context, Z_TYPE) overload, so this on-demand dialog gets a
			// null type.
			initCenterProgressDialog(mCurrentContext,null);
			mCenterProgressWin.show();
		}
	}

	private void closeCenterProgressDialog() {

		// The dialog object is kept after dismissal, so the next show reuses it instead of
		// rebuilding.
		if(null != mCenterProgressWin && mCenterProgressWin.isShowing())
		{
			mCenterProgressWin.dismiss();
		}
	}

	/**
	 * nStatus is only logged; the intent has no extras, so receivers learn only that a change
	 * happened.
	 */
	public void sendDeviceStatusChangeBoradcastNotify(int nStatus,Context context){
		LogWD.writeMsg(this, 8, "sendDeviceStatusChangeBoradcastNotify() nStatus = "+nStatus);
		Intent intent = new Intent();
		intent.setAction("DeviceStatusChangeNotifyReflash");
		context.sendBroadcast(intent);
		LogWD.writeMsg(this, 8, "sendDeviceStatusChangeBoradcastNotify() nStatus = "+nStatus);
	}

	public void sendTemperatureChangeBoradcastNotify(int nTemper,Context context){
		LogWD.writeMsg(this, 8, "sendDeviceStatusChangeBoradcastNotify() nStatus = "+nTemper);
		Intent intent = new Intent();
		// Receivers read the temperature as an int extra under this key on the
		// "Device_Temperature" action.
		intent.putExtra("DEVICE_TEMPERATURE_VALUE", nTemper);
		intent.setAction("Device_Temperature");
		context.sendBroadcast(intent);
		LogWD.writeMsg(this, 8, "sendDeviceStatusChangeBoradcastNotify() nStatus = "+nTemper);
	}

	public void sendLightChangeBoradcastNotify(int pvm){
		LogWD.writeMsg(this, 8, "sendLightChangeBoradcastNotify() pvm = "+pvm);
		Intent intent = new Intent();
		intent.putExtra("DEVICE_TLIGHT_VALUE", pvm);
		intent.setAction("DEVICE_TTLIGHT_NOTIFY");
		// Sent through the application instance rather than a caller context, so it can be called
		// without an Activity.
		WDApplication.getInstance().sendBroadcast(intent);
		LogWD.writeMsg(this, 8, "sendLightChangeBoradcastNotify() pvm = "+pvm);
	}

	public void sendDeviceInsertBoradcastNotify(Context context){
		LogWD.writeMsg(this, 8, "sendDeviceInsertBoradcastNotify()");
		Intent intent = new Intent();
		intent.setAction("DeviceInsert");
		context.sendBroadcast(intent);
	}

	/**
	 * context must be an Activity: it is cast and finished after the init screen starts, and any
	 * other Context throws ClassCastException after the start.
	 */
	public void showInitActivity(Context context)
	{
		LogWD.writeMsg(this, 8, "showInitActivity()");
		Log.d("appdebug", "跳转到初始化界面.");
		context.startActivity(new Intent(context, InitFrameActivity.class));
		((Activity)context).finish();

	}
	public void showInitActivity(Context context,boolean isInit)
	{
		LogWD.writeMsg(this, 8, "showInitActivity()");
		Intent  intent =  new Intent(context, InitFrameActivity.class);
		// Lets InitFrameActivity tell which kind of entry this is; the caller is still finished
		// afterwards.
		intent.putExtra("isInit", isInit);
		context.startActivity(intent);
		((Activity)context).finish();

	}

	public void showHomePageActivity(Context context){
		LogWD.writeMsg(this, 8, "showLoginActivity()");
		Intent intent = null;

		// The constant picks the Wi-Fi camera home page or the rotation-offset home page; the
		// caller is not finished in either case.
		if(Constant.IS_WIFI_CAMERA)
		{
			intent = new Intent(context, HomepageWiFiCameraActivity.class);
			context.startActivity(intent);
		}
		else
		{
			intent = new Intent(context, HomepageRotationOffetActivity.class);
			context.startActivity(intent);
		}
	}

	public void showHomePageActivity2(Context context){
		LogWD.writeMsg(this, 8, "showLoginActivity()");
		Intent intent = null;
			// Always opens the second Wi-Fi camera home page, with no condition and no extras.
			intent = new Intent(context, HomepageWiFi2CameraActivity.class);
			context.startActivity(intent);

	}
	
	public void showHomePageActivity3(Context context){
		LogWD.writeMsg(this, 8, "showHomePageActivity3()");
		// Like the other home-page variants, it leaves the calling screen open.
		Intent intent = new Intent(context, HomepageWiFi3CameraActivity.class);
		context.startActivity(intent);
	}

	public void showHomePageActivity4(Context context){
		LogWD.writeMsg(this, 8, "showHomePageActivity3()");
		Intent intent = new Intent(context, HomepageWiFi4CameraActivity.class);
		context.startActivity(intent);
	}

	public void showHomepageYiPCOTGCameraActivity(Context context){
		LogWD.writeMsg(this, 8, "HomepageYiPCOTGCameraActivity()");
		Intent intent = new Intent(context, HomepageYiPCOTGCameraActivity.class);
		context.startActivity(intent);
	}

	public void showSettingActivity(Context context){
		LogWD.writeMsg(this, 8, "SettingActivity()");
		Intent intent = new Intent(context, SettingActivity.class);
		context.startActivity(intent);
	}
	
	public void showFileShowActivity(Context context){
		LogWD.writeMsg(this, 8, "SettingActivity()");
		Intent intent = new Intent(context, FileShowManagerActivity.class);
		context.startActivity(intent);
	}

	public void showPhotoPreviewActivity(Context context,Bundle bundle){
		LogWD.writeMsg(this, 8, "SettingActivity()");
		Intent intent = new Intent(context, PhotoPreviewActivity.class);
		// Everything in the caller's bundle reaches PhotoPreviewActivity as intent extras.
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * This method and the PDF methods below cast context to Activity before starting, so they
	 * require an Activity.
	 */
	public void showVideoPlayerActivity(Context context, Bundle bundle){
		LogWD.writeMsg(this, 8, "showVideoPlayerActivity()");
		Intent intent = new Intent(context, VideoPlayerActivity.class);
		intent.putExtras(bundle);
		((Activity)context).startActivity(intent);

	}

	public void showPDFMakeActivity(Context context){
		LogWD.writeMsg(this, 8, "showVideoPlayerActivity()");
		Intent intent = new Intent(context, PDFMakeActivity.class);
		((Activity)context).startActivity(intent);

	}


	public void showPDFHeaderFooterSettingActivity(Context context){
		LogWD.writeMsg(this, 8, "showVideoPlayerActivity()");
		Intent intent = new Intent(context, PDFHeaderFooterSettingActivity.class);
		((Activity)context).startActivity(intent);

	}

	public void showPDFFileManagerActivity(Context context){
		LogWD.writeMsg(this, 8, "showPDFFileManagerActivity()");
		Intent intent = new Intent(context, PDFFileManagerActivity.class);
		((Activity)context).startActivity(intent);
	}
	
	public Handler getmCameraHandler() {
		return mCameraHandler;
	}

	public void setmCameraHandler(Handler mCameraHandler) {
		this.mCameraHandler = mCameraHandler;
	}

	public void sendOnlineBurnSussBoradcastNotify(Context context){
		LogWD.writeMsg(this, 8, "在线烧入lic成功通知");
		Intent intent = new Intent();
		intent.setAction("ONLINE_BURNING_SUSS");
		// Uses the caller's context, unlike the login and device notices below, which go through
		// WDApplication.
		context.sendBroadcast(intent);
	}

	public void setCurrentContext(Context context) {
		LogWD.writeMsg(this, 8, "setCurrentContext()");
		// Stores a reference to the given context in the static field until replaced;
		// showCenterProgressDialog uses it when no dialog exists.
		mCurrentContext = context;
	}

	public Context getmCurrentContext(){
		return mCurrentContext;
	}

	public void sendRegistSuccfulBoradcastNotify(){
		LogWD.writeMsg(this, 1, "登录成功通知");
		Log.d("appdebug", "登录成功通知");
		Intent intent = new Intent();
		intent.setAction("DEVICE_REGIST_SUCCFUL_NOTIFY");
		// Action-only broadcast, so no caller context is needed.
		WDApplication.getInstance().sendBroadcast(intent);
	}

	public void sendRegistErrorBoradcastNotify(int nErrorInfo){
		LogWD.writeMsg(this, 1, "登录失败通知");
		Intent intent = new Intent();
		// The error code travels as an int extra for receivers of DEVICE_REGIST_ERROR_NOTIFY.
		intent.putExtra("DEVICE_REGIST_ERROR_INFO", nErrorInfo);
		intent.setAction("DEVICE_REGIST_ERROR_NOTIFY");
		WDApplication.getInstance().sendBroadcast(intent);
	}

	public void sendDeviceOfflineBoradcastNotify(){
		// Offline, discovery and upgrade notices are action-only broadcasts sent through
		// WDApplication.
		LogWD.writeMsg(this, 1, "掉线通知");
		Intent intent = new Intent();
		intent.setAction("DEVICE_OFFLINE_NOTIFY");
		WDApplication.getInstance().sendBroadcast(intent);
	}

	public void sendFindDeviceBoradcastNotify(){
		LogWD.writeMsg(this, 1, "发现设备通知");
		Intent intent = new Intent();
		intent.setAction("DEVICE_FIND");
		WDApplication.getInstance().sendBroadcast(intent);
	}

	public void sendAppUpgradeBoradcastNotify(){
		LogWD.writeMsg(this, 1, "应用升级通知");
		Intent intent = new Intent();
		intent.setAction("APP_NEED_UPGRADE_NOTIFY");
		WDApplication.getInstance().sendBroadcast(intent);
	}
}
