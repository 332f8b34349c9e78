/*
 * Lists the frame rates the camera supports for its current format and resolution, and lets the
 * user pick one. The constructor shows a progress dialog and starts a worker thread. That thread
 * reads the current config, fetches the supported intervals into intervalArray, builds one
 * WSChooseBean per interval, and posts GET_FRAMERATE_LIST so mHandler sets the adapter and hides
 * the dialog on the UI thread. A tap starts another thread that writes the chosen interval to the
 * device and posts SET_FRAMERATE with the error code. The bean list and the interval list share
 * indices, which is how a tapped row maps back to its interval.
 */
package com.ixvovo.application.setting.maincv;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraInterval;
import com.jni.UStorageDeviceModule;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.bean.WSChooseBean;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;
import com.ixvovo.application.setting.adapter.WSChooseAdapter;
import com.ixvovo.application.setting.view.WsCenterView;
import com.ypcc.otgcamera.R;

import java.util.ArrayList;
import java.util.List;

public class WsFrameRateCv extends WsCenterView implements
		AdapterView.OnItemClickListener {

	public static final int GET_FRAMERATE_LIST = 0;
	public static final int SET_FRAMERATE = 1;
	private Context mContext;
	/**
	 * Row models for the list. Position i matches intervalArray position i, because both are
	 * filled in the same loop.
	 */
	private List<WSChooseBean> mWsChooseBeans = new ArrayList<WSChooseBean>();
	private WSChooseAdapter wsChooseAdapter;
	/**
	 * Supported intervals reported by the device. cameraIntervalGet fills it, and onItemClick
	 * reads it by the tapped position.
	 */
	private ArrayList<AOADeviceCameraInterval> intervalArray = new ArrayList<AOADeviceCameraInterval>();

	public WsFrameRateCv(Context context) {
		this(context, null);
	}

	public WsFrameRateCv(Context context, AttributeSet attrs) {
		super(context, attrs);
		getInflater().inflate(R.layout.ws_main_info, this);
		// mHandler is already assigned at this point, because field initializers run before the
		// constructor body, so the worker thread in initData can post to it.
		this.mContext = context;
		initData();
		initListener();
	}

	private void initData() {
		MainFrameHandleInstance.getInstance().showCenterProgressDialog(true);
		new Thread() {
			public void run() {
				AOADeviceCameraConfig aoaDeviceCameraConfig = new AOADeviceCameraConfig();
				int errCode = UStorageDeviceModule
						.getInstance().gStorageCommandHandle
						.cameraConfigGet(aoaDeviceCameraConfig,
								Constant.CAMERA_MARK);
				LogWD.writeMsg(this, 2, "获取当前配置信息:"
						+ " errCode： " + errCode
						+ " aoaDeviceCameraConfig.toString(): "
						+ aoaDeviceCameraConfig.toString());
				intervalArray.clear();
				// The supported intervals depend on the current format and size, so the config
				// read above supplies bFormatType, wWidth and wHeight. That read's errCode is only
				// logged, not checked.
				int size = UStorageDeviceModule.getInstance().gStorageCommandHandle
						.cameraIntervalGet(intervalArray,
								aoaDeviceCameraConfig.bFormatType,
								aoaDeviceCameraConfig.wWidth,
								aoaDeviceCameraConfig.wHeight, Constant.CAMERA_MARK);
				LogWD.writeMsg(this, 2, "获取当前可支持帧率信息:"
						+ " errCode： " + size + "intervalArray.size(): "
						+ intervalArray.size());

				for (AOADeviceCameraInterval aoaDeviceCameraInterval : intervalArray) {
					WSChooseBean wsChBean = new WSChooseBean();
					// Interval is in 100 ns units
					String frameRateStr = 10000000 / aoaDeviceCameraInterval.Interval + " f/s";

					LogWD.writeMsg(this, 2, "显示当前帧率信息:"
							+ " frameRate： " + frameRateStr
							+ "aoaDeviceCameraInterval.toString(): "
							+ aoaDeviceCameraInterval.toString());
					wsChBean.setWSChTitle(frameRateStr);
					wsChBean.setWSChInfo(frameRateStr);
					// The row whose interval equals the device's current dwFrameInterval is marked
					// selected; if none matches, no row is selected.
					if (aoaDeviceCameraConfig.dwFrameInterval == aoaDeviceCameraInterval.Interval) {
						wsChBean.setChSelect(true);
					} else {
						wsChBean.setChSelect(false);
					}
					mWsChooseBeans.add(wsChBean);
				}
				mHandler.sendEmptyMessage(GET_FRAMERATE_LIST);
			}
		}.start();
	}

	/**
	 * Runs on the UI thread through mHandler because setAdapter touches the list view. It also
	 * closes the dialog opened in initData.
	 */
	private void initView() {
		wsChooseAdapter = new WSChooseAdapter(mContext, mWsChooseBeans, null);
		mSettingListview.setAdapter(wsChooseAdapter);
		MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
	}

	private void initListener() {
		mSettingListview.setOnItemClickListener(this);
	}

	/**
	 * Created with no looper argument, so it binds to the thread that builds this view. Because
	 * dispatchMessage is overridden, messages are handled here and not in handleMessage.
	 */
	private Handler mHandler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_FRAMERATE_LIST:
				initView();
				break;
			case SET_FRAMERATE:
				int errCode = (Integer) msg.obj;
				MainFrameHandleInstance.getInstance()
						.showCenterProgressDialog(false);
				// The worker changes the selection flags only on success, so notifying the adapter
				// redraws the new tick. On failure the old selection stays.
				if (errCode == 0) {
					wsChooseAdapter.notifyDataSetChanged();
					UtilTools.showToast(
							mContext,
							Strings.getString(
									R.string.Camera_Tip_Message_Save_Success,
									mContext));
				} else {
					UtilTools.showToast(
							mContext,
							Strings.getString(
									R.string.Camera_Tip_Message_Save_Failed,
									mContext));
				}
				break;
			}
		}
	};

	public void onItemClick(AdapterView<?> arg0, View view, final int index,
			long id) {
		MainFrameHandleInstance.getInstance().showCenterProgressDialog(true);
		new Thread() {
			public void run() {
				// index is the tapped list position, and it is used for both lists because they
				// are parallel.
				WSChooseBean wsChBean = mWsChooseBeans.get(index);
				AOADeviceCameraInterval aoaDeviceCameraInterval = intervalArray
						.get(index);
				AOADeviceCameraConfig aoaDeviceCameraConfig = new AOADeviceCameraConfig();
				int errCode = UStorageDeviceModule
						.getInstance().gStorageCommandHandle
						.cameraConfigGet(aoaDeviceCameraConfig,
								Constant.CAMERA_MARK);
				LogWD.writeMsg(this, 2, "获取当前配置信息:"
						+ " errCode： " + errCode
						+ "aoaDeviceCameraConfig.toString(): "
						+ aoaDeviceCameraConfig.toString());

				// The current config is read back and only its frame interval is replaced, so
				// format and resolution are kept. If that read fails, nothing is written and its
				// error code is reported.
				if (errCode == 0) {
					aoaDeviceCameraConfig.SetFrameInterval(aoaDeviceCameraInterval.Interval);
					errCode = UStorageDeviceModule
							.getInstance().gStorageCommandHandle
							.cameraConfigSet(aoaDeviceCameraConfig,
									Constant.CAMERA_MARK);
					LogWD.writeMsg(this, 2, "设置当前配置信息:"
							+ " errCode： " + errCode
							+ "aoaDeviceCameraConfig.toString(): "
							+ aoaDeviceCameraConfig.toString());
					if (errCode == 0) {
						// Clears every flag and then sets the tapped one, so exactly one row is
						// selected after a successful set.
						for (WSChooseBean wsChBean2 : mWsChooseBeans) {
							wsChBean2.setChSelect(false);
						}
						wsChBean.setChSelect(true);
					}
				}
				// errCode is boxed to an Integer in obj and unboxed again in mHandler.
				Message message = Message.obtain();
				message.what = SET_FRAMERATE;
				message.obj = errCode;
				mHandler.sendMessage(message);
			};
		}.start();
	}
}
