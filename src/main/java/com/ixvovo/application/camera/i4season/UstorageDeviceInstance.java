/*
 * Finds a USB storage peer attached either as an Android Open Accessory or as an OTG host device,
 * gets permission for it, and starts the native storage module. Each stage is reported through the
 * IFileSystemInitSucc callback as a (stage, result, extra) triple. tryAttcheDeviceHandle prefers
 * an accessory over an OTG device. Where permission is missing it is requested with a
 * PendingIntent, whose reply broadcast reaches one of two receivers; these finish initialization
 * on grant or report DEVICE_REQUEST_ERROR. The single instance holds the UsbManager, callback and
 * pending intent as shared state, so tryAttcheDeviceHandle or isHasAoaDevice must run before the
 * helpers and receivers that read mUsbManager.
 */
package com.ixvovo.application.camera.i4season;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.jni.AOADeviceHandle.AOADevicePlugHandle;
import com.jni.UStorageDeviceModule;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.logmanage.LogWD;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * U-Storage 设备（OTG / AOA）的接入、授权与文件系统初始化管理
 */
public class UstorageDeviceInstance {
	/**
	 * Mark for caller or receiver
	 * 
	 */
	public final static String ACTION_USB_PERMISSION = "wfd.action.USB_PERMISSION";

	/**
	 * Configure instance only constructed once
	 * 
	 */
	private static Lock mLock = new ReentrantLock();
	/**
	 * Created lazily by getInstance, which checks it again under mLock so that two first callers
	 * do not both construct it.
	 */
	private static UstorageDeviceInstance instance;
	/**
	 * Uses a different action from ACTION_USB_PERMISSION, so replies to accessory requests reach
	 * only mAOAReceiver and replies to OTG requests only mUsbReceiver.
	 */
	public final static String ACTION_AOA_PERMISSION="com.smartdisk2.application.action.USB_PERMISSION";
	
	
	
	private boolean isPullOut = true;
	/**
	 * Shared by the OTG and AOA paths: whichever one set it last decides which action the next
	 * requestPermission reply carries. dectoryDeviceModule clears it.
	 */
	private PendingIntent mPermissionIntent;

	public static final String MANUFACTURER = "i4season";
	public static final String MODEL = "U-Storage";
	public static final String VERSION = "1.0";
	/**
	 * Stage codes go in the first argument of fileSystemInitType; the result codes below go in the
	 * second.
	 */
	public static int SHOWING_PAGE=0;
	public static int FILESYSTEM_INITEND=1;
	//sd文件系统初始化结束的回调
	public static int FILESYSTEM_INIT_SD_END=5;
	public static int DEVICE_PULLOUT = 3;
	//SD卡已经拔掉
	public static int DEVICE_SD_PULLOUT=6;
	//文件系统初始化成功
	public static int INIT_FILESYSTEN_SUCC=0;
	//设备权限请求失败
	public static int DEVICE_REQUEST_ERROR=-2;
	// 文件系统
	public static int FILESYSTEM_INITEND_ERR = 10;
	/**
	 * Stays null until tryAttcheDeviceHandle or isHasAoaDevice sets it; the receivers and private
	 * helpers only read it.
	 */
	private UsbManager mUsbManager;
	/**
	 * Replaced by each call to the two-argument tryAttcheDeviceHandle; the one-argument overload
	 * reuses the last value.
	 */
	private AOADevicePlugHandle.IFileSystemInitSucc mIFileSystemInitSucc;

	private UstorageDeviceInstance() {
		// Constructor manufactured to be private
	}

	public static UstorageDeviceInstance getInstance() {
		if (instance == null) {
			mLock.lock();
			if (instance == null) {
				instance = new UstorageDeviceInstance();
			}
			mLock.unlock();
		}
		return instance;
	}
	
	public void tryAttcheDeviceHandle(Context mContext) {
		// Runs detection again with the callback kept from the previous call.
		tryAttcheDeviceHandle(mContext, mIFileSystemInitSucc);
	}
	public void tryAttcheDeviceHandle(Context mContext,AOADevicePlugHandle.IFileSystemInitSucc iFileSystemInitSucc) {
		mIFileSystemInitSucc = iFileSystemInitSucc;
		mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
		//AOA设备优先，其次是OTG设备
		if(acceptAOADeviceInfo(mUsbManager) != null && FunctionSwitch.DEVICE_AOA){
			initAOADeviceModule(mContext);
		}
		else if (acceptOTGDeviceInfo(mUsbManager) != null && FunctionSwitch.DEVICE_OTG){
			mIFileSystemInitSucc.fileSystemInitType(SHOWING_PAGE, INIT_FILESYSTEN_SUCC, 0);
		}
	}
	
	public void dectoryDeviceModule(){
		synchronized (this){
			// After this, a new permission request needs initAOADeviceModule or the attach branch
			// to build a pending intent again.
			UStorageDeviceModule.getInstance().destoryUStorageDeviceModule();
			mPermissionIntent=null;
		}
	}
	
	//注册sd广播
	public void registerReceiver(Context context){
		//加上这个开关拦截双OTG
		if(FunctionSwitch.DEVICE_OTG){
			// The OTG permission receiver is registered only when DEVICE_OTG is on, while the AOA
			// receiver always is.
			registerOTGReceiver(context);
		}
		registerAOAReceiver(context);
	}
	
	public void unRegisterReceiver(Context context){
		//加上这个开关拦截双OTG
		if(FunctionSwitch.DEVICE_OTG){
			// DEVICE_OTG must hold the same value as at registerReceiver, because unregistering a
			// receiver that was never registered throws IllegalArgumentException.
			unRegisterOTGReceiver(context);
		}
		unRegisterAOAReceiver(context);
	}
	
	//拿到设备信息（OTG）
	private UsbDevice acceptOTGDeviceInfo(UsbManager mUsbManager) {
		UsbDevice device  = null;
		HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
		LogWD.writeMsg(this, 2, "tryAttcheOTGDeviceHandle:checkInfo() deviceList的数量为: " + deviceList.size());
		Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
		// Returns the first device in map iteration order that passes the filter, or null. HashMap
		// order is not fixed, so with several eligible devices which one is picked is not defined.
		while(deviceIterator.hasNext()){
			UsbDevice candidate = (UsbDevice) deviceIterator.next();
			String productName;
			try {
				LogWD.writeMsg(this, 2, "getDeviceName: " + candidate.getDeviceName() + "---getManufacturerName: " + candidate.getManufacturerName() + "---getProductName: " + candidate.getProductName() + "----getVendorId: " + candidate.getVendorId());
				// UsbDevice.getProductName exists only from API 21; older systems throw
				// NoSuchMethodError, caught below.
				productName = candidate.getProductName();
			} catch (NoSuchMethodError e) {
				//旧系统上没有这些接口
				e.printStackTrace();
				// The placeholder name passes the name checks, so on older systems any device is
				// accepted unless its productId is the excluded one.
				productName = "error";
			}
			
			int productId = candidate.getProductId();
			
			//跳过无名称、Qualcomm 以及 productId 为 36940 的设备
			if(productName == null || "".equals(productName) || productName.contains("Qualcomm") || productId == 36940){
				continue;
			}
			device = candidate;
			break;
		}
		LogWD.writeMsg(this, 2, "device: " + device);
		return device;
	}
	
	private void initOTGDeviceModule(Context mContext,UsbDevice mDevice){
		// With request code 0 and flags 0, getBroadcast returns the existing PendingIntent for
		// this action if one is still alive rather than creating another.
		mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION), 0);                             
        tryAttcheOTGDeviceHandle(mContext,mDevice);
	}
	
	/**
     * 尝试链接OTG指定设备
     * 
     */
    private void tryAttcheOTGDeviceHandle(Context mContext, UsbDevice mDevice) {
		// Without permission, the reply arrives as ACTION_USB_PERMISSION in mUsbReceiver, which
		// calls initOTGDeviceHandle only on grant.
		if (mUsbManager.hasPermission(mDevice)) {
			LogWD.writeMsg(this, 2, "tryAttcheOTGDeviceHandle：OTGDeviceHandle发现OTG设备授权成功！");
			initOTGDeviceHandle(mContext, mDevice);
		} else {
			LogWD.writeMsg(this, 2, "tryAttcheOTGDeviceHandle：OTG没有权限，请求授权！");
			mUsbManager.requestPermission(mDevice, mPermissionIntent);    
		}
	}
    
    //初始化设备模块
    private void initOTGDeviceHandle(Context mContext, UsbDevice mDevice) {
		LogWD.writeMsg(this, 2, "OTG设备插入,系统初始化---");
		//此时才调用JNI相关的东西
		int ret = UStorageDeviceModule.getInstance().initUStorageDeviceModuleWithOTG(mContext, mDevice,mIFileSystemInitSucc);
		
		// The SD stage is reported before the outcome, whatever ret is.
		mIFileSystemInitSucc.fileSystemInitType(FILESYSTEM_INIT_SD_END,INIT_FILESYSTEN_SUCC,0);
		
		// ret 0 is reported as (1, FILESYSTEM_INITEND_ERR = 10, 0); any other value, e.g. ret 3,
		// as (1, -10, 0).
		if(ret == 0){
			mIFileSystemInitSucc.fileSystemInitType(FILESYSTEM_INITEND,FILESYSTEM_INITEND_ERR,0);
		}else{
			mIFileSystemInitSucc.fileSystemInitType(FILESYSTEM_INITEND,-10,0);
		}
	}
    
    private void registerOTGReceiver(Context context){
    	// The filter holds only the permission action; the attach and detach branches below act
    	// only on intents that carry those actions.
    	IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        context.registerReceiver(mUsbReceiver, filter);
    }
    
    private void unRegisterOTGReceiver(Context context){
    	if(mUsbReceiver != null){
    		context.unregisterReceiver(mUsbReceiver);
    	}
    }
    
    /**
     * OTG设备拔插监听器
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {

		@Override
        public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogWD.writeMsg(this, 2, "BroadcastReceiver：监听到的广播action： " + action);
            if (ACTION_USB_PERMISSION.equals(action)) {
                // Locks the receiver object, so the branches of this receiver run one at a time,
                // but not against mAOAReceiver or the instance methods.
                synchronized (this) {
                	requestPremissionHandler(context, intent);
                }
            }
            // 监听设备插入
            else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
            	LogWD.writeMsg(this, 2, "BroadcastReceiver：" + "action :" + action + ",接收到OTG插入的广播");
                synchronized (this) {
                    UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    LogWD.writeMsg(this, 2, "BroadcastReceiver：" + "device = " + device + ",是否有权限 :" + mUsbManager.hasPermission(device));
                    
                    if (device != null) {
                    	// Rebuilt with the OTG action because initAOADeviceModule may have left
                    	// mPermissionIntent pointing at the AOA action.
                    	mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0); 
						// The page stage is reported before the permission result is known.
						mIFileSystemInitSucc.fileSystemInitType(SHOWING_PAGE, INIT_FILESYSTEN_SUCC,0);
                    	tryAttcheOTGDeviceHandle(context, device);

                    }
                }
            }
            // 监听设备拔出
            else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                synchronized (this) {
                    UsbDevice device = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    if (device != null) {
                    	LogWD.writeMsg(this, 2, "BroadcastReceiver：监听到OTG拔出的广播");
                    	// On removal the SD stage is reported first, then the device stage, both
                    	// with result 0.
                    	mIFileSystemInitSucc.fileSystemInitType(DEVICE_SD_PULLOUT, INIT_FILESYSTEN_SUCC,0);
                        mIFileSystemInitSucc.fileSystemInitType(DEVICE_PULLOUT, INIT_FILESYSTEN_SUCC,0);
                    }
                }
            }

        }
    	
    	private void requestPremissionHandler(Context context, Intent intent){
    		UsbDevice mDevice = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            // A missing granted flag counts as denial. A grant where the device is missing or
            // hasPermission is false also reports (-2, -2, 0).
            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    if (mUsbManager != null && mDevice != null && mUsbManager.hasPermission(mDevice)) {
						LogWD.writeMsg(this, 2, "requestPremissionHandler：OTG授权成功！打开通道，"
								+ "device" + mDevice + ",是否有权限 :" + mUsbManager.hasPermission(mDevice));
                        initOTGDeviceHandle(context, mDevice);
                    } else {
                    	mIFileSystemInitSucc.fileSystemInitType(DEVICE_REQUEST_ERROR, DEVICE_REQUEST_ERROR,0);
                    }
            } else {
			LogWD.writeMsg(this, 2, "requestPremissionHandler：OTG授权失败！，" + "device" + mDevice);
                mIFileSystemInitSucc.fileSystemInitType(DEVICE_REQUEST_ERROR,DEVICE_REQUEST_ERROR,0);
            }
    	}
    };
	
    private UsbAccessory acceptAOADeviceInfo(UsbManager usbManager) {
        UsbAccessory usbAccessory=null;
	    final UsbAccessory[] accessories = usbManager.getAccessoryList();
			// getAccessoryList returns null when nothing is attached; otherwise only the first
			// accessory is used.
			if (accessories != null && accessories.length > 0) {
				final UsbAccessory accessory = accessories[0];
				accessory.getManufacturer();
				accessory.getModel();
				accessory.getVersion();
				LogWD.writeMsg(this, 2, "存在符合设备");
				usbAccessory=accessory;
			}
	return usbAccessory;
	
	}
    
    
    public void initAOADeviceModule(Context mContext){
    	// Overwrites any OTG pending intent, so replies to the next request carry
    	// ACTION_AOA_PERMISSION.
    	mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_AOA_PERMISSION), 0);
		
		if (mPermissionIntent == null) {
			return;
		}
		// Looks the accessory up again instead of reusing the one found in tryAttcheDeviceHandle.
		detectUsbDeviceState(mContext);
    }
	
    
    /**
	 * 检测USB设备当前状态
	 * 
	 */
	private void detectUsbDeviceState(Context mContext) {
		UsbAccessory accessory=null;
		
		accessory=acceptAOADeviceInfo(mUsbManager);
	
			
		if (accessory != null) {
			// 初始化文件系统
			LogWD.writeMsg(this,2, "初始化文件系统");
			attachAOADeviceHandle(accessory,mContext);
		}
	}

	/**
	 * 尝试链接USB指定设备 
	 * 
	 * @param accessory
	 * @param mContext
	 */
	private void attachAOADeviceHandle(UsbAccessory accessory,
			Context mContext) {
		// Without permission, the reply is delivered to mAOAReceiver, which calls
		// initAOADeviceHandle on grant.
		if (mUsbManager.hasPermission(accessory)) {
			LogWD.writeMsg(this,2, "AOA 有权限");
			initAOADeviceHandle(mContext,accessory);
		} else {
			LogWD.writeMsg(this,2, "AOA 无权限");
			mUsbManager.requestPermission(accessory,
					mPermissionIntent);    
		}
	}
    
	private void initAOADeviceHandle(Context mContext, UsbAccessory accessory) {
		LogWD.writeMsg(this, 2, "AOA设备插入,系统初始化---");

		// No stage is reported here; the callback is only passed on to the module.
		UStorageDeviceModule.getInstance().initUStorageDeviceModuleWithAOA(
				mContext, accessory,mIFileSystemInitSucc);
	}
	

	private void registerAOAReceiver(Context context)
	{
		IntentFilter iFilter=new IntentFilter(ACTION_AOA_PERMISSION);
		context.registerReceiver(mAOAReceiver, iFilter);
	}
	
	private void unRegisterAOAReceiver(Context context){
    	if(mAOAReceiver != null){
    		context.unregisterReceiver(mAOAReceiver);
    	}
    }
	
	
	 private final BroadcastReceiver mAOAReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				String action = intent.getAction();
				LogWD.writeMsg(this, 2, "BroadcastReceiver：监听到的广播action： " + action);
				if (ACTION_AOA_PERMISSION.equals(action)) 
				{
					 synchronized (this) 
					 {
						 
						// onReceive runs on the main thread, so initialization runs on a new
						// thread; the synchronized block covers only starting that thread.
						new Thread() {
							@Override
							public void run() {
								requestPremissionHandler(context, intent);
							}
						}.start();

					}
				}
			}

			private void requestPremissionHandler(Context context, Intent intent) {
				// When the extra is absent, the first accessory currently attached is used
				// instead.
				UsbAccessory accessory = (UsbAccessory) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				if (accessory==null) {
					accessory=acceptAOADeviceInfo(mUsbManager);
				}
				if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
					if (mUsbManager != null && accessory != null && mUsbManager.hasPermission(accessory)) {
						LogWD.writeMsg(this, 2, "requestPremissionHandler：AOA授权成功！打开通道，"+"accessory"+accessory
								+",是否有权限 :"+mUsbManager.hasPermission(accessory));
						initAOADeviceHandle(context, accessory);
					}
					else{
						// Extra 1 marks an AOA failure, where the OTG path passes 0.
						mIFileSystemInitSucc.fileSystemInitType(DEVICE_REQUEST_ERROR, DEVICE_REQUEST_ERROR,1);
					}
				} else {
					LogWD.writeMsg(this, 2,
							"requestPremissionHandler：AOA授权失败！，" + "accessory"+accessory);
					mIFileSystemInitSucc.fileSystemInitType(DEVICE_REQUEST_ERROR,DEVICE_REQUEST_ERROR,1);
				}
			}
		};
		
		public boolean isHasAoaDevice(Context context){
			// Also replaces the shared mUsbManager that later helpers and receivers use.
			mUsbManager = (UsbManager) context
					.getSystemService(Context.USB_SERVICE);
			UsbAccessory accessory=acceptAOADeviceInfo(mUsbManager);
		
			if(accessory!=null){
				return true;
			}
			return false;
		}
}
