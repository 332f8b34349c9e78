/*
 * Lists the image formats the camera reports and lets the user switch to one. The constructor
 * shows a progress dialog and starts a worker thread. That thread reads the current config,
 * fetches the supported types into typeArray, builds a parallel list of WSChooseBean rows with the
 * current format marked, and posts GET_FOEMAT_LIST so mHandler sets the adapter on the UI thread.
 * A tap runs another thread that looks up the default resolution for the chosen type, writes a new
 * config built from it, and posts SET_FOEMAT with the error code for the toast. Rows and types
 * share indices, which is how a tap maps to its type.
 */
package com.ixvovo.application.setting.maincv;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraResolution;
import com.jni.AOADeviceHandle.AOADeviceCameraType;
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

public class WsImageFormatCv extends WsCenterView implements AdapterView.OnItemClickListener{
	
	public static final int GET_FOEMAT_LIST = 0;
	public static final int SET_FOEMAT = 1;
	private Context mContext;
	/**
	 * Row models for the list. Position i matches typeArray position i, because the loop adds
	 * exactly one bean per type.
	 */
	private List<WSChooseBean> mWsChooseBeans=new ArrayList<WSChooseBean>();
	private WSChooseAdapter wsChooseAdapter;
	/**
	 * Supported types filled by cameraTypeGet. It is cleared just before that call, so the fill
	 * starts from an empty list.
	 */
	private ArrayList<AOADeviceCameraType> typeArray = new ArrayList<AOADeviceCameraType>();
	
	public WsImageFormatCv(Context context) {
		this(context,null);
	}
	
	public WsImageFormatCv(Context context, AttributeSet attrs) {
		super(context, attrs);
		getInflater().inflate(R.layout.ws_main_info, this);
		this.mContext = context;
		initData();
		initListener();
	}

	private void initData() {
		MainFrameHandleInstance.getInstance().showCenterProgressDialog(true);
		new Thread(){
			public void run() {
				AOADeviceCameraConfig aoaDeviceCameraConfig = new AOADeviceCameraConfig();
				// This config is read only to learn the current bFormatType for marking the
				// selected row. Its errCode is logged but not checked.
				int errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle
						.cameraConfigGet(aoaDeviceCameraConfig,Constant.CAMERA_MARK);
				LogWD.writeMsg(this, 2,"获取当前配置信息:"+" errCode： "+errCode+
						"aoaDeviceCameraConfig.toString(): "+aoaDeviceCameraConfig.toString());
				typeArray.clear();
				int size = UStorageDeviceModule.getInstance().gStorageCommandHandle
						.cameraTypeGet(typeArray,
								Constant.CAMERA_MARK);
				LogWD.writeMsg(this, 2,"获取当前可支持帧率信息:"+" errCode： "+size+
						"typeArray.size(): "+typeArray.size());
				for(AOADeviceCameraType aoaDeviceCameraType:typeArray){
					WSChooseBean wsChBean=new WSChooseBean();
					String format="";
					// Maps type codes 1 to 5 to display names. Any other code leaves format empty,
					// which gives a row with a blank title that can still be tapped.
					switch (aoaDeviceCameraType.Type) {
					case 1:
						format="MJPEG";
						break;
					case 2:
						format="YUV";
						break;
					case 3:
						format="NV12";
						break;
					case 4:
						format="M420";
						break;
					case 5:
						format="I420";
						break;

					default:
						break;
					}
					LogWD.writeMsg(this,2,"显示当前格式信息:"+" format： "+format+
							"aoaDeviceCameraType.toString(): "+aoaDeviceCameraType.toString());
					wsChBean.setWSChTitle(format);
					wsChBean.setWSChInfo(format);
					// For example, a current bFormatType of 2 marks the "YUV" row. If the current
					// type is not in typeArray, no row is selected.
					if(aoaDeviceCameraConfig.bFormatType==aoaDeviceCameraType.Type){
						wsChBean.setChSelect(true);
					}else{
						wsChBean.setChSelect(false);
					}
					mWsChooseBeans.add(wsChBean);
				}
				mHandler.sendEmptyMessage(GET_FOEMAT_LIST);
			}
		}.start();
	}
	
	/**
	 * Called from mHandler on the UI thread once the worker has filled mWsChooseBeans. It also
	 * closes the progress dialog opened by initData.
	 */
	private void initView() {
		wsChooseAdapter=new WSChooseAdapter(mContext,mWsChooseBeans,null);
		mSettingListview.setAdapter(wsChooseAdapter);
		MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
	}
	
	private void initListener(){
		mSettingListview.setOnItemClickListener(this);
	}
	
	/**
	 * Created with no looper argument, so it binds to the thread that builds this view. Messages
	 * are handled in the overridden dispatchMessage.
	 */
	private Handler mHandler=new Handler(){
		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_FOEMAT_LIST:
				initView();
				break;
			case SET_FOEMAT:
				int errCode=(Integer) msg.obj;
				MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
				// On success the worker has already moved the selection flag, so
				// notifyDataSetChanged redraws it. On failure the list is left as it was.
				if (errCode==0) {
					wsChooseAdapter.notifyDataSetChanged();
					UtilTools.showToast(mContext, Strings.getString(R.string.Camera_Tip_Message_Save_Success,mContext));
				}else {
					UtilTools.showToast(mContext, Strings.getString(R.string.Camera_Tip_Message_Save_Failed,mContext));
				}
				break;
			}
		};
	};
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, final int index, long id) {
		MainFrameHandleInstance.getInstance().showCenterProgressDialog(true);
		new Thread(){
			public void run() {
				WSChooseBean wsChBean=mWsChooseBeans.get(index);
				// The same index is used for both parallel lists.
				AOADeviceCameraType aoaDeviceCameraType=typeArray.get(index);
				// Apply the chosen format with its default resolution and frame interval
				AOADeviceCameraResolution aoaDeviceCameraResolution= new AOADeviceCameraResolution();
				ArrayList<AOADeviceCameraResolution> resolutionArray = new ArrayList<AOADeviceCameraResolution>();
				// cameraResolutionGet fills the default resolution into aoaDeviceCameraResolution
				// and the supported list into resolutionArray. Only the default is used below.
				int errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle
						.cameraResolutionGet(aoaDeviceCameraResolution, resolutionArray,aoaDeviceCameraType.Type,
								Constant.CAMERA_MARK);
				LogWD.writeMsg(this, 2,"获取当前可支持分辨率信息:"+" errCode： "+errCode+
						"defaultResolution.toString(): "+aoaDeviceCameraResolution.toString());
				
				if(errCode==0){
					// A new config object is filled instead of reading the current one back. Any
					// earlier resolution or frame-rate choice is therefore replaced, and any other
					// fields keep whatever the AOADeviceCameraConfig constructor gives them.
					AOADeviceCameraConfig aoaDeviceCameraConfig = new AOADeviceCameraConfig();
					aoaDeviceCameraConfig.SetFrameInterval(aoaDeviceCameraResolution.dwDefaultFrameInterval);
	        		aoaDeviceCameraConfig.SetHeight(aoaDeviceCameraResolution.wHeight);
	        		aoaDeviceCameraConfig.SetWidth(aoaDeviceCameraResolution.wWidth);
	        		aoaDeviceCameraConfig.SetFormatType(aoaDeviceCameraType.Type);
	            	errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle
	            			.cameraConfigSet(aoaDeviceCameraConfig, Constant.CAMERA_MARK);
	            	LogWD.writeMsg(this, 2,"设置当前配置信息:"+" errCode： "+errCode+
							"aoaDeviceCameraConfig.toString(): "+aoaDeviceCameraConfig.toString());
	            	if(errCode==0){
	            		// Clears every flag and then marks the tapped row, so only one format
	            		// shows as selected.
	            		for(WSChooseBean wsChBean2:mWsChooseBeans){
							wsChBean2.setChSelect(false);
						}
						wsChBean.setChSelect(true);
	            	}
				}
				// errCode is either the failed resolution lookup's code or the result of the set.
				// The handler shows success only for 0.
				Message message = Message.obtain();
				message.what=SET_FOEMAT;
				message.obj=errCode;
				mHandler.sendMessage(message);
			};
		}.start();
	}
}
