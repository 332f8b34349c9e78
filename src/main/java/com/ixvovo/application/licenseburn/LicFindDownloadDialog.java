/*
 * A non-cancelable dialog that gets a device license and then writes it to the connected camera.
 * The license and serial come from a native storage command run on the background thread1. They
 * are parsed with Gson and kept in SpUtils under "lic" and "sn", and whether they are there
 * decides if the dialog opens on the download step or the write step. The confirm button's view
 * tag holds the current screen state, and onClick dispatches on it. Writes run on worker threads
 * that branch on FunctionSwitch.deviceVendor and reach burnEnd directly, through an SDK callback
 * or through the EventBus subscriber; burnEnd then posts to the main-thread mHandler. show
 * registers with EventBus, and dismiss unregisters, clears both handlers and quits thread1.
 */
package com.ixvovo.application.licenseburn;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jni.UStorageDeviceModule;
import com.joyhonest.wifination.wifination;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.camera.CameraManager;
import com.ixvovo.application.camera.baishiwei.BaishiweiCamera;
import com.ixvovo.application.camera.cheap.CheapCamera;
import com.ixvovo.application.devicefound.LicenseCheckInstance;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;
import com.ixvovo.application.permissionmanage.PermissionInstans;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Response;
import com.ypcc.otgcamera.R;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class LicFindDownloadDialog extends Dialog implements View.OnClickListener {

    private ImageView mBack;
    private ImageView mFindAndDownload;
    private TextView mFindNewLicTitle;
    private TextView mFindNewLicPrompt;
    private TextView mConfirm;

    private RelativeLayout mLicBurnResultRl;
    private ImageView mLicBurnResultImg;
    private TextView mLicBurnResultTv;
    private RelativeLayout mLicFindDownloadRl;
    private ProgressBar mLicProgressBar;

    /**
     * State names for the screen; updateUi draws the matching screen and stores the same string as
     * mConfirm's tag, so onClick knows what the button means. TAG_NEXT stands for "no license
     * stored yet, fetch one".
     */
    public static final String TAG_UPDATE = "TAG_UPDATE";
    public static final String TAG_NEXT = "TAG_NEXT";
    public static final String TAG_INTENER_ERROR = "TAG_INTENER_ERROR";
    public static final String TAG_UPDATE_SUSS = "TAG_UPDATE_SUSS";
    public static final String TAG_UPDATE_ERROR = "TAG_UPDATE_ERROR";
    public static final String TAG_LOADING = "TAG_LOADING";

    private SpUtils spUtils;

    /**
     * Codes for the two handlers: START_REQUEST_LIC_FORSDK goes to threadHandler, and
     * REQUEST_LIC_END comes back to mHandler with a Boolean success flag in msg.obj.
     */
    private static final int REQUEST_LIC_END = 103;
    private static final int START_REQUEST_LIC_FORSDK = 102;

    private HandlerThread thread1;
    private Handler threadHandler;

    /**
     * mHandler codes that report a wait or write outcome, plus START_BURN_CLICK, which carries the
     * phone's current SSID as msg.obj.
     */
    private static final int WAIT_SUSS = 3;
    private static final int BURN_SUSS = 1;
    private static final int BURN_ERROR = 2;
    private static final int START_BURN_CLICK = 4;

    private String tag;

    /**
     * The tag picks the first screen in initData: empty or TAG_NEXT means "check stored license",
     * and any other value is drawn directly.
     */
    public LicFindDownloadDialog(Context context, String tag) {
        super(context, R.style.wdDialog);
        this.tag = tag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData because initData writes into the found views. Turning
        // off cancel leaves mBack and the final OK as the only ways to close the dialog.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_lic_find_download);
        initView();
        initData();
        initListener();
        setCancelable(false);
    }

    @Override
    public void show() {
        super.show();
        // Registration is paired with unregister in dismiss so the WriteData2FlashResult
        // subscriber only receives results while the dialog is shown.
        EventBus.getDefault().register(this);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        EventBus.getDefault().unregister(this);
        // Dropping queued messages on both handlers keeps late worker results from redrawing a
        // closed dialog. quit() ends thread1's looper so the HandlerThread exits.
        mHandler.removeCallbacksAndMessages(null);
        threadHandler.removeCallbacksAndMessages(null);
        thread1.quit();
    }

    private void initView() {
        mBack = findViewById(R.id.lic_back);
        mFindAndDownload = findViewById(R.id.lic_download_img);
        mFindNewLicTitle = findViewById(R.id.lic_find_lic_tv);
        mFindNewLicPrompt = findViewById(R.id.lic_find_state_tv);
        mConfirm = findViewById(R.id.lic_confirm_tv);

        mLicBurnResultRl = findViewById(R.id.lic_burn_result_rl);
        mLicBurnResultImg = findViewById(R.id.lic_state_img);
        mLicBurnResultTv = findViewById(R.id.lic_state_tv);
        mLicFindDownloadRl = findViewById(R.id.lic_find_rl);
        mLicProgressBar = findViewById(R.id.progress_loading);
    }

    private void initData() {
        thread1 = new HandlerThread("LicDialogHandlerThread");
        thread1.start();
        // Requests posted to threadHandler run on thread1, which keeps the blocking native license
        // request off the UI thread.
        threadHandler = new Handler(thread1.getLooper(),threadHandlerCallback);
        spUtils = new SpUtils(getContext());
        // TAG_NEXT and an empty tag take the same path: a stored lic and sn go straight to the
        // write screen, otherwise the download prompt with the device SSID is shown. Any other tag
        // goes to updateUi as is. For example, TAG_UPDATE_ERROR opens on the retry screen, and a
        // tag no branch knows leaves the layout's defaults.
        if (!TextUtils.isEmpty(tag)) {
            if(TAG_NEXT.equals(tag)){
                if (getLocalLic()) {
                    updateUi(TAG_UPDATE);
                } else {
                    mFindAndDownload.setImageResource(R.drawable.ic_lic_download_icon);
                    mFindNewLicTitle.setText(Strings.getString(R.string.App_Lic_Find_New, getContext()));
                    mFindNewLicPrompt.setText(String.format(Strings.getString(R.string.App_Lic_Find_New_State, getContext()), FunctionSwitch.deveceWifiSsid));
                    mConfirm.setText(Strings.getString(R.string.PDF_Guide_Next, getContext()));
                    mConfirm.setTag(TAG_NEXT);
                }
            }else{
                updateUi(tag);
            }
        } else {
            if (getLocalLic()) {
                updateUi(TAG_UPDATE);
            } else {
                mFindAndDownload.setImageResource(R.drawable.ic_lic_download_icon);
                mFindNewLicTitle.setText(Strings.getString(R.string.App_Lic_Find_New, getContext()));
                mFindNewLicPrompt.setText(String.format(Strings.getString(R.string.App_Lic_Find_New_State, getContext()), FunctionSwitch.deveceWifiSsid));
                mConfirm.setText(Strings.getString(R.string.PDF_Guide_Next, getContext()));
                mConfirm.setTag(TAG_NEXT);
            }
        }
    }

    private void initListener() {
        mBack.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // TAG_NEXT and TAG_INTENER_ERROR both lead to a fetch, TAG_UPDATE and TAG_UPDATE_ERROR
        // both start a write, and TAG_UPDATE_SUSS closes. TAG_LOADING matches nothing, and the
        // button is hidden in that state anyway.
        switch (v.getId()) {
            case R.id.lic_back:
                dismiss();
                break;
            case R.id.lic_confirm_tv:
                String confirm_tag = (String) mConfirm.getTag();
                if (TAG_NEXT.equals(confirm_tag)) {
                    nextClick();
                } else if (TAG_UPDATE.equals(confirm_tag)) {
                    startBurnClick();
                } else if (TAG_UPDATE_SUSS.equals(confirm_tag)) {
                    dismiss();
                } else if (TAG_INTENER_ERROR.equals(confirm_tag)) {
                    nextClick();
                } else if (TAG_UPDATE_ERROR.equals(confirm_tag)) {
                    startBurnClick();
                }
                break;
        }
    }

    private void nextClick() {
        // A license already in preferences skips the network. Otherwise the loading screen is
        // shown and the request is posted to thread1 with false as its flag.
        if(getLocalLic()){
            updateUi(TAG_UPDATE);
        }else{
            updateUi(TAG_LOADING);//loading
            threadHandler.sendMessage(threadHandler.obtainMessage(START_REQUEST_LIC_FORSDK,false));
        }
    }

    /**
     * Runs on thread1 and blocks on the native caGetMissLic call. A non-empty JSON reply is parsed
     * into LicBean, the license is lowercased and stored with its sn, and REQUEST_LIC_END is
     * posted with true. An empty reply or a JsonSyntaxException posts false, which leads to the
     * internet-error screen.
     */
    private void requestLoginCommand2(String uuid,String androidVersion,String ssid,String modleName,String appName,boolean isOnline) {
        //设备在线 使用4g  设备不在线 使用wifi
        Log.d("devlog","requestLoginCommand2  开始下载lic");
        LogWD.writeMsg(this, Log.VERBOSE, "requestLoginCommand2  开始下载lic");
        int mobileStatus = SystemUtils.getNetWorkStatus(getContext());
        Log.d("devlog","requestLoginCommand2 network type: " + mobileStatus);
        LogWD.writeMsg(this, Log.VERBOSE, "requestLoginCommand2 network type: " + mobileStatus);
        int is4g = 0;
        // Network status 2 sends 1 straight away, status 1 sends 1 only while the camera is
        // online, and anything else sends 0. For example, status 1 with the camera offline gives
        // is4g = 0.
        if(mobileStatus==2){
            is4g = 1;//2是4g
        }else if(mobileStatus==1 && CameraManager.getInstance().getDeviceOnlineStatus()){
            is4g = 1;//wifi并且相机连接 也是4g状态
        }
        Log.d("devlog","开始请求");
        LogWD.writeMsg(this, Log.VERBOSE, "requestLoginCommand2 开始请求  isUse4g: " + is4g);
        String json = UStorageDeviceModule.getInstance().gStorageCommandHandle.caGetMissLic(uuid, androidVersion, ssid, appName,modleName,is4g);
        Log.d("devlog","jsonResult:" + json);
        LogWD.writeMsg(this, Log.VERBOSE, "requestLoginCommand2 jsonResult:" + json);
        // An empty reply is treated as failure before Gson is reached.
        if(!TextUtils.isEmpty(json)){
            try {
                Gson gson = new Gson();
                LicBean licBean = gson.fromJson(json, LicBean.class);
                spUtils.putString("lic", licBean.getLicense().toLowerCase());
                spUtils.putString("sn", licBean.getSn());
                LogWD.writeMsg(this, 8, "json转换完成");
                Log.d("devlog","json转换完成");
                mHandler.sendMessage(mHandler.obtainMessage(REQUEST_LIC_END, true));
            } catch (JsonSyntaxException e) {
                LogWD.writeMsg(this, 8, "json转换异常: " + e.toString());
                mHandler.sendMessage(mHandler.obtainMessage(REQUEST_LIC_END, false));
            }
        }else{
            LogWD.writeMsg(this, 8, "获取到的lic为空  通常是SDK发送请求命令超时了 提示用户检查网络环境");
            mHandler.sendMessage(mHandler.obtainMessage(REQUEST_LIC_END, false));
        }
    }

    /**
     * Collects the request parameters on thread1. A uuid is read only with storage permission, and
     * if none is saved a 20-character random code is made and saved so later requests reuse it.
     * Without permission the fixed placeholder string is sent instead. Returning false lets the
     * Handler's own handleMessage run too, and that is the base no-op here.
     */
    Handler.Callback threadHandlerCallback = new Handler.Callback(){
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == START_REQUEST_LIC_FORSDK){
                String uuid = "没有存储权限";
                if (PermissionInstans.getInstance().isHavaStoragePermission(getContext())) {
                    uuid = SystemUtils.getUuid(getContext());
                    if (TextUtils.isEmpty(uuid)) {
                        uuid = SystemUtils.getRandomCode(20);
                        SystemUtils.saveUuid(getContext(), uuid);
                    }
                }
                String mmmm = "android" + SystemUtils.getSystemVersion();
                String ssid = FunctionSwitch.deveceWifiSsid;
                String modleName = FunctionSwitch.deviceModleName;

                String appName = "Time siso";
                Log.d("devlog","uuid:" + uuid + "  androidVersion:" + mmmm + "  ssid:" + ssid + "  modeName:" + modleName + " appName:"+appName);
                requestLoginCommand2(uuid,mmmm,ssid,modleName,appName,(boolean)msg.obj);
            }
            return false;
        }
    };

    /**
     * Fetches the license with a NoHttp GET instead of the native command. In the SSID, spaces
     * become underscores, so "My Cam" is sent as "My_Cam"; the other values go into the query
     * unchanged. onStart shows loading, a parsed success stores lic and sn and shows the write
     * screen, and a failed request or a bad JSON reply shows the internet-error screen.
     */
    private void requestLoginCommand(String uuid, String platform, String ssid, String modleName, String appName) {
        String url = "https://activation.example/api/nto/miss?" + "uuid=" + uuid + "&platform=" + platform + "&ssid=" + ssid.replace(" ", "_") + "&mode=" + modleName + "&appname=" + appName;
        LogWD.writeMsg(this, 8, "请求url  url: " + url);
        Log.d("devlog","请求url  url: " + url);
        NoHttp.newRequestQueue().add(0, NoHttp.createStringRequest(url, RequestMethod.GET), new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
                updateUi(TAG_LOADING);
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                LogWD.writeMsg(this, 8, "请求成功  json: " + response.toString());
                try {
                    String json = response.get();
                    Gson gson = new Gson();
                    LicBean licBean = gson.fromJson(json, LicBean.class);
                    spUtils.putString("lic", licBean.getLicense().toLowerCase());
                    spUtils.putString("sn", licBean.getSn());
                    updateUi(TAG_UPDATE);
                } catch (JsonSyntaxException e) {
                    LogWD.writeMsg(this, 8, "json转换异常: " + e.toString());
                    updateUi(TAG_INTENER_ERROR);
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                LogWD.writeMsg(this, 8, "请检查网络连接");
                Log.d("devlog","请求失败:" + response.getException());
                updateUi(TAG_INTENER_ERROR);
            }

            @Override
            public void onFinish(int what) {

            }
        });
    }

    /**
     * The current Wi-Fi SSID is read on a plain worker thread and handed to mHandler, so the SSID
     * comparison and the screen change happen on the main thread.
     */
    private void startBurnClick(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                String ssid = UtilTools.acceptCurrentWifiId(getContext());
                mHandler.sendMessage(mHandler.obtainMessage(START_BURN_CLICK,ssid));
            }
        }).start();
    }

    // Layout: header "v1.0" + checksum + license + magic + "0" + sn
    private byte[] getLicenseByte(String lic,String mSn) {
        // Both values are lowercased before the checksum is computed, so the checksum and the
        // payload are built from the same text.
        lic = lic.toLowerCase();
        mSn = mSn.toLowerCase();
        String sum = "";
        String header = "v1.0";
        // The checksum comes from LicenseCheckInstance.getNewSum with an empty starting value, the
        // serial and the license.
        sum = LicenseCheckInstance.getInstance().getNewSum(sum, mSn, lic);
        byte[] bytes = header.getBytes();
        byte[] btLic = lic.getBytes();
        byte[] btSn = mSn.getBytes();
        byte[] btSum = sum.getBytes();
        byte[] magic = LicenseCheckInstance.getInstance().magicByte;
        byte[] index = "0".getBytes();
        // The buffer size is the sum of the six parts, and each arraycopy below writes at the
        // running total of the lengths before it. For example, with a 32-byte license, a 12-byte
        // sn, an S-byte sum and an M-byte magic, the sn starts at 4+S+32+M+1. getBytes uses the
        // platform default charset, which is UTF-8 on Android.
        byte[] buf = new byte[bytes.length + btSum.length + btLic.length + magic.length + index.length + btSn.length];
        System.arraycopy(bytes, 0, buf, 0, bytes.length);
        System.arraycopy(btSum, 0, buf, bytes.length, btSum.length);
        System.arraycopy(btLic, 0, buf, bytes.length + btSum.length, btLic.length);
        System.arraycopy(magic, 0, buf, bytes.length + btSum.length + btLic.length, magic.length);
        System.arraycopy(index, 0, buf, bytes.length + btSum.length + btLic.length + magic.length, index.length);
        System.arraycopy(btSn, 0, buf, bytes.length + btSum.length + btLic.length + magic.length + index.length, btSn.length);

        return buf;
    }

    //开始烧录
    private boolean isBurnLic = false;
    /**
     * isBurnLic blocks a second write while one is running. Only burnEnd sets it back to false,
     * which allows a retry.
     */
    private void startBurn() {
        if(isBurnLic){
            return;
        }
        isBurnLic = true;
        updateUi(TAG_LOADING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The lic and sn saved by the fetch step are read back on the worker thread. Both
                // must be non-empty to build the payload.
                String lic = spUtils.getString("lic", "");
                String mSn = spUtils.getString("sn", "");
                if (TextUtils.isEmpty(lic) || TextUtils.isEmpty(mSn)) {
                    LogWD.writeMsg(this, Log.VERBOSE, "烧录字节有误  license: " + lic + "  sn: " + mSn);
                    return;
                }

                byte[] licenseBytes = getLicenseByte(lic, mSn);
                // Each vendor writes the same payload in its own way. Siji returns a result code
                // at once. Lexin's result arrives later on the EventBus tag
                // "WriteData2FlashResult". Bsw and Lianjia report through the baishiweiSdkHandler
                // and cheapSdk callbacks.
                if(FunctionSwitch.deviceVendor == Constant.Siji){
                    int result = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiSetLic(mSn, licenseBytes, licenseBytes.length);
                    burnEnd(result);
                }else if(FunctionSwitch.deviceVendor == Constant.Lexin){
                    wifination.naWriteData2Flash(licenseBytes,licenseBytes.length);
                }else if(FunctionSwitch.deviceVendor == Constant.Bsw){
                    // The Bsw writer takes the payload as a hex string made by bytes2hex02, not as
                    // raw bytes.
                    String hexStr = UtilTools.bytes2hex02(licenseBytes);
                    BaishiweiCamera bswCamera = (BaishiweiCamera) CameraManager.getInstance().getmBswCamera();
                    bswCamera.writeFlash(hexStr,baishiweiSdkHandler);
                }else if(FunctionSwitch.deviceVendor == Constant.Lianjia){
                    CheapCamera cheap = (CheapCamera) CameraManager.getInstance().getmCheapCamera();
                    cheap.writeLicense(cheapSdk,licenseBytes);
                }
            }
        }).start();
    }

    /**
     * Turns the Bsw write flag into burnEnd's codes: true becomes 0 and false becomes -1. burnEnd
     * posts to mHandler, so it does not matter which thread calls this.
     */
    BaishiweiCamera.IBaiShiWeiWriteFlashDelegate baishiweiSdkHandler = new BaishiweiCamera.IBaiShiWeiWriteFlashDelegate(){
        @Override
        public void writeFlashFinish(boolean flag) {
            int result = -1;
            if(flag){
                LogWD.writeMsg(this, Log.VERBOSE, "烧入完成");
                result = 0;
            }else{
                LogWD.writeMsg(this, Log.VERBOSE, "烧入失败");
                result = -1;
            }
            burnEnd(result);
        }
    };

    /**
     * Only writeLicense feeds this dialog. readLicense has an empty body, so read results are
     * dropped.
     */
    CheapCamera.ReadOrWriteLicense cheapSdk = new CheapCamera.ReadOrWriteLicense() {
        @Override
        public void readLicense(boolean flag, byte[] data) {

        }

        @Override
        public void writeLicense(boolean flag) {
            int result = -1;
            if(flag){
                LogWD.writeMsg(this, Log.VERBOSE, "烧入完成");
                result = 0;
            }else{
                LogWD.writeMsg(this, Log.VERBOSE, "烧入失败");
                result = -1;
            }
            burnEnd(result);
        }
    };

    @Subscriber(tag = "WriteData2FlashResult")
    private void WriteData2FlashResult(int result){
        Log.e("Read", "Write result:" + result);
        if(result != 0){
            LogWD.writeMsg(this, Log.VERBOSE, "烧入完成");
            result = 0;
        }else{
            LogWD.writeMsg(this, Log.VERBOSE, "烧入失败");
            result = -1;
        }
        burnEnd(result);
    }

    /**
     * Shared end point for every write path, called from worker or SDK threads. On success it
     * clears Lic_Need_Online_Burning and removes the stored lic and sn, so the next dialog starts
     * from the download step again. Screen updates go through mHandler, and clearing isBurnLic
     * last allows another write.
     */
    private void burnEnd(int result){
        if (result == 0) {
            LogWD.writeMsg(this, Log.VERBOSE, "烧入完成");
            FunctionSwitch.Lic_Need_Online_Burning = false;
            spUtils.remove("lic");
            spUtils.remove("sn");
            mHandler.sendEmptyMessage(BURN_SUSS);
        } else {
            LogWD.writeMsg(this, Log.VERBOSE, "烧入失败: " + result);
            mHandler.sendEmptyMessage(BURN_ERROR);
        }
        isBurnLic = false;
    }

    /**
     * Touches views, so it runs only on the main thread: from onClick, initData, mHandler or the
     * NoHttp listener. Each full branch sets the confirm tag that onClick reads next. TAG_LOADING
     * only shows the spinner and hides the button, leaving the panels as they were, and any other
     * tag changes nothing.
     */
    private void updateUi(String tag) {
        if (tag.equals(TAG_UPDATE)) {
            mConfirm.setVisibility(View.VISIBLE);
            mLicProgressBar.setVisibility(View.GONE);
            mLicFindDownloadRl.setVisibility(View.VISIBLE);

            mLicBurnResultRl.setVisibility(View.INVISIBLE);//隐藏
            // The confirm button is anchored below the download panel. The result panel is made
            // INVISIBLE rather than GONE, so it still takes up space.
            RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) mConfirm.getLayoutParams();
            layoutParams3.addRule(RelativeLayout.BELOW, mLicFindDownloadRl.getId());
            mConfirm.setLayoutParams(layoutParams3);
            mFindNewLicTitle.setText(Strings.getString(R.string.App_Lic_Download_Suss, getContext()));
            mFindNewLicPrompt.setText(String.format(Strings.getString(R.string.App_Lic_Download_Suss_State, getContext()), FunctionSwitch.deveceWifiSsid));
            mConfirm.setText(Strings.getString(R.string.App_Upgrade_Update_Now, getContext()));
            mConfirm.setBackgroundResource(R.drawable.shape_green_corner20);
            mConfirm.setTag(TAG_UPDATE);
        } else if (tag.equals(TAG_UPDATE_SUSS)) {
            mConfirm.setVisibility(View.VISIBLE);
            mLicProgressBar.setVisibility(View.GONE);
            mLicFindDownloadRl.setVisibility(View.INVISIBLE);
            mLicBurnResultRl.setVisibility(View.VISIBLE);//显示
            mLicBurnResultImg.setImageResource(R.drawable.ic_lic_suss_icon);
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) mLicBurnResultTv.getLayoutParams();
            layoutParams1.setMargins(0, UtilTools.dp2px(getContext(), 15), 0, 0);
            mLicBurnResultTv.setLayoutParams(layoutParams1);
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) mConfirm.getLayoutParams();
            layoutParams2.addRule(RelativeLayout.BELOW, mLicFindDownloadRl.getId());
            mConfirm.setLayoutParams(layoutParams2);

            mLicBurnResultTv.setTextColor(getContext().getResources().getColor(R.color.apptakeaction));
            mLicBurnResultTv.setTextSize(22);
            mConfirm.setBackgroundResource(R.drawable.shape_green_corner20);
            mConfirm.setText(Strings.getString(R.string.App_Button_OK, getContext()));
            mLicBurnResultTv.setText(Strings.getString(R.string.App_Lic_Update_Suss, getContext()));
            mConfirm.setTag(TAG_UPDATE_SUSS);
        } else if (tag.equals(TAG_UPDATE_ERROR)) {
            mConfirm.setVisibility(View.VISIBLE);
            mLicProgressBar.setVisibility(View.GONE);
            mLicFindDownloadRl.setVisibility(View.VISIBLE);
            mLicBurnResultRl.setVisibility(View.INVISIBLE);//隐藏
            RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) mConfirm.getLayoutParams();
            layoutParams3.addRule(RelativeLayout.BELOW, mLicFindDownloadRl.getId());
            mConfirm.setLayoutParams(layoutParams3);
            mFindNewLicTitle.setText(Strings.getString(R.string.App_Lic_Download_Suss, getContext()));
            mFindNewLicPrompt.setText(String.format(Strings.getString(R.string.App_Lic_Burn_Err_Again, getContext()), FunctionSwitch.deveceWifiSsid));
            mConfirm.setText(Strings.getString(R.string.App_Upgrade_Retry, getContext()));
            mConfirm.setBackgroundResource(R.drawable.shape_red_corner20);
            mConfirm.setTag(TAG_UPDATE_ERROR);
        } else if (tag.equals(TAG_INTENER_ERROR)) {
            mConfirm.setVisibility(View.VISIBLE);
            mLicProgressBar.setVisibility(View.GONE);
            mLicFindDownloadRl.setVisibility(View.INVISIBLE);
            mLicBurnResultRl.setVisibility(View.VISIBLE);//显示
            mLicBurnResultImg.setImageResource(R.drawable.ic_lic_err_icon);
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) mLicBurnResultTv.getLayoutParams();
            layoutParams1.setMargins(0, UtilTools.dp2px(getContext(), 30), 0, 0);
            mLicBurnResultTv.setLayoutParams(layoutParams1);
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) mConfirm.getLayoutParams();
            // On the internet-error screen the button sits below the result panel, because the
            // download panel is hidden there.
            layoutParams2.addRule(RelativeLayout.BELOW, mLicBurnResultRl.getId());
            mConfirm.setLayoutParams(layoutParams2);
            mLicBurnResultTv.setTextColor(getContext().getResources().getColor(R.color.appblack));
            mLicBurnResultTv.setTextSize(14);
            mConfirm.setBackgroundResource(R.drawable.shape_red_corner20);
            mLicBurnResultTv.setText(Strings.getString(R.string.App_Lic_Internet_Err, getContext()));
            mConfirm.setText(Strings.getString(R.string.App_Upgrade_Retry, getContext()));
            mConfirm.setTag(TAG_INTENER_ERROR);
        } else if (tag.equals(TAG_LOADING)) {
            mLicProgressBar.setVisibility(View.VISIBLE);
            mConfirm.setVisibility(View.INVISIBLE);
            mConfirm.setTag(TAG_LOADING);
        }
    }

    /**
     * Gives callers the current screen state, for example TAG_LOADING while a request or write is
     * running.
     */
    public String getTag() {
        String tag = (String) mConfirm.getTag();
        return tag;
    }


    /**
     * Shared by waitOnline and its polling thread. waitMaxTime is in milliseconds.
     */
    private long waitStartTime;
    private boolean whileSwitch = true;
    private long waitMaxTime = 5000;

    /**
     * Polls the camera's online state every 50 ms for up to waitMaxTime, which is about 100 checks
     * in 5000 ms. Coming online posts WAIT_SUSS, which starts the write on the main thread. Timing
     * out posts BURN_ERROR, which shows the retry screen. whileSwitch and the start time are reset
     * here so each call starts a fresh wait.
     */
    public void waitOnline() {
        isWaitOnline = true;
        whileSwitch = true;
        waitStartTime = System.currentTimeMillis();
        updateUi(TAG_LOADING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (whileSwitch) {
                    LogWD.writeMsg(this, 8, "等待设备上线 ");
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - waitStartTime >= waitMaxTime) {
                        LogWD.writeMsg(this, 8, "等待超时 ");
                        mHandler.sendEmptyMessage(BURN_ERROR);
                        whileSwitch = false;
                        isWaitOnline = false;
                    }
                    if (CameraManager.getInstance().getDeviceOnlineStatus()) {
                        LogWD.writeMsg(this, 8, "设备上线 ");
                        mHandler.sendEmptyMessage(WAIT_SUSS);
                        whileSwitch = false;
                        isWaitOnline = false;
                    }
                    SystemClock.sleep(50);
                }
            }
        }).start();
    }

    /**
     * True only when both the license and the serial are non-empty. This decides whether the fetch
     * step can be skipped.
     */
    private boolean getLocalLic() {
        String lic = spUtils.getString("lic", "");
        String mSn = spUtils.getString("sn", "");
        if (TextUtils.isEmpty(lic) || TextUtils.isEmpty(mSn)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * A plain Handler binds to the looper of the thread that creates it, so the dialog has to be
     * built on the main thread for these UI updates to be correct. Every worker and SDK result
     * comes back here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case BURN_SUSS:
                    updateUi(TAG_UPDATE_SUSS);
                    MainFrameHandleInstance.getInstance().sendOnlineBurnSussBoradcastNotify(getContext());
                    break;
                case BURN_ERROR:
                    updateUi(TAG_UPDATE_ERROR);
                    break;
                case WAIT_SUSS:
                    startBurn();
                    break;
                case START_BURN_CLICK:
                    String ssid1 = (String) msg.obj;
                    // Shows an error when the device SSID is unknown, or when the phone reports a
                    // readable SSID that differs from it. "CANNOT_GET_SSID" and "<unknown ssid>"
                    // are allowed through, because in those cases the SSID could not be read. For
                    // example, device "CamA" with phone "Home" shows the error, but phone
                    // "<unknown ssid>" goes on to the online check.
                    if (TextUtils.isEmpty(FunctionSwitch.deveceWifiSsid)  || (!FunctionSwitch.deveceWifiSsid.equals(ssid1) && !"CANNOT_GET_SSID".equals(ssid1) && !"<unknown ssid>".equals(ssid1))) {//不是设备的wifi
                        LogWD.writeMsg(this, 8, "不是设备wifi  提示用户连接设备wifi ");
                        updateUi(TAG_UPDATE_ERROR);
                    } else {
                        // An online camera is written to at once. Otherwise waitOnline gives it
                        // time to reconnect first.
                        if (CameraManager.getInstance().getDeviceOnlineStatus()) {//设备在线
                            LogWD.writeMsg(this, 8, "设备在线  开始烧录");
                            startBurn();
                        } else {//断开连接的
                            LogWD.writeMsg(this, 8, "设备不在线  loading等待");
                            waitOnline();
                        }
                    }
                    break;
                case REQUEST_LIC_END:
                    // msg.obj is the Boolean that requestLoginCommand2 posted.
                    boolean suss = (boolean) msg.obj;
                    if (suss) {
                        updateUi(TAG_UPDATE);
                    } else {
                        updateUi(TAG_INTENER_ERROR);
                    }
                    break;
            }
        }
    };

    /**
     * Lets callers see whether a write is in progress.
     */
    public boolean isBurnLic() {
        return isBurnLic;
    }

    /**
     * Set by waitOnline and cleared by its polling thread when the wait ends or times out.
     */
    private boolean isWaitOnline = false;
    public boolean isWaitOnline(){
        return isWaitOnline;
    }

}
