/*
 * Shows photos from the shared camera-data list in a full-screen pager with a horizontal thumbnail
 * strip, and lets the user delete, share, or switch to a landscape compare mode that shows live
 * camera frames and captures a new photo. Pager page changes, thumbnail taps and thumbnail scrolls
 * all move mCurrPosition, the one index that the pager, the thumbnail highlight and the title
 * share. Camera frames and capture results arrive through CameraManager callbacks and are posted
 * to mHandler, so the view updates run on the handler's thread. After a delete or a capture,
 * fileArray is refilled from InitCameraDataInstance and the adapters are rebound. A "DeviceInsert"
 * broadcast closes the screen.
 */
package com.ixvovo.application.photopreview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraResolution;
import com.jni.AOADeviceHandle.AOADeviceFirmInfo;
import com.jni.UStorageDeviceModule;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.bean.FileNode;
import com.ixvovo.application.camera.CameraEventObserver;
import com.ixvovo.application.camera.CameraManager;
import com.ixvovo.application.filemanager.dialog.DeleteFiledialog;
import com.ixvovo.application.filemanager.handler.InitCameraDataInstance;
import com.ixvovo.application.homepage.view.TransformativeImageView;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.i4seasonUtil.AppSrceenInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.FileUtil;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.i4seasonUtil.media.OperateLocalMedia;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;
import com.ixvovo.application.pdfmake.thumbnails.ImgUtil;
import com.ixvovo.application.photopreview.adapter.HorizontalThumbAdapter;
import com.ixvovo.application.photopreview.adapter.PhotoPreviewAdapter;
import com.ixvovo.application.photopreview.view.CustomRecycleView;
import com.ixvovo.application.photopreview.view.I4seasonViewPager;
import com.ixvovo.application.photopreview.view.ScrollSpeedLinearLayoutManager;
import com.ypcc.otgcamera.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Serves as its own listener for clicks, pager changes, photo taps, thumbnail taps, camera frames
 * and capture results. The frame listener is set in initListener, the capture listener is passed
 * with each takePhoto call, and onDestroy removes both from CameraManager under observer ids 2 and
 * 3.
 */
public class PhotoPreviewActivity extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener,
        PhotoPreviewAdapter.onPhotoViewClickListener, HorizontalThumbAdapter.onThumbViewClickListener,
        CameraEventObserver.OnAcceptBitmapListener, CameraEventObserver.OnTakePhotoOrRecoderListener {
    /**
     * Message id that hides the system bars; onClick posts the literal 0, which is this same id.
     */
    private static final int HIDE_BOTTOM_KEYBAR = 0;

    /**
     * Message id for a live camera frame; msg.obj holds the Bitmap.
     */
    public static final int CAMERA_DATA_ACCEPT = 120;
    /**
     * Message id for a capture result; msg.obj holds a Boolean success flag.
     */
    public static final int TAKE_PHOTO_BACK = 121;
    private I4seasonViewPager mViewPage;
    private RelativeLayout mTopBar;
    private ImageView mTopBack;
    private TextView mTopFileName;
    private RelativeLayout mBottomBar;
    private RelativeLayout mBottomLayout;
    private LinearLayout mBottomDelete;
    private LinearLayout mBottomShare;
    private LinearLayout mBottomCompare;
    private TextView mBottomDeleteText;
    private TextView mBottomShareText;
    private ImageView mBottomDeleteImage;
    private ImageView mBottomShareImage;

    private CustomRecycleView mCustomRecycleView;
    private ScrollSpeedLinearLayoutManager linearLayoutManager;
    private HorizontalThumbAdapter horizontalThumbAdapter;

    /**
     * Filled in place with clear plus addAll, so the adapters that were given this instance see
     * each reload. Valid indexes are 0 to size minus 1.
     */
    private LinkedList<FileNode> fileArray = new LinkedList<>();// 文件的集合
    private PhotoPreviewAdapter photoPreviewAdapter;
    /**
     * Index of the shown photo. It is set from the intent, from onPageSelected, reset to 0 by
     * updataPhotoData, and clamped to size minus 1 after a reload, so it becomes -1 once the list
     * is empty.
     */
    private int mCurrPosition;

    /**
     * Read from the intent. When true, the screen opens in landscape compare mode and the back
     * button closes it at once.
     */
    private boolean mIsCompare = false;// 判断是否显示对比照片

    private RelativeLayout mCompareShowRl;
    private TransformativeImageView mCameraShowView;
    private ImageView mCameraTake;
    private ImageView mCampareCancel;
    /**
     * Latest frame kept in landscape. It is null until the first frame arrives, and while it is
     * null the capture button does nothing.
     */
    private Bitmap mBitmap;// 显示的bitmap图片

    /**
     * True while the top and bottom bars are hidden; hideBottomBar flips it on each call.
     */
    private boolean isHideBar = false;

    /**
     * Capture size copied from Constant in initData. A value of 0 in either field means no size
     * was chosen, and then takePhoto passes no resolution and isSavePhotoSuccful takes its
     * device-query branch.
     */
    private int mCurrentWidth = 0;
    private int mCurrentHeight = 0;

    /**
     * dispatchMessage is overridden rather than handleMessage, so every message sent here goes
     * through this switch. Message ids that no case matches are ignored.
     */
    private Handler mHandler = new Handler() {
        public void dispatchMessage(android.os.Message msg) {
            switch (msg.what) {
                case HIDE_BOTTOM_KEYBAR:
                    hideBottomUIMenu();
                    break;
                // Id 3 is treated as a delete result whose obj is a Boolean. A toast shows the
                // outcome, then the list is reloaded either way.
                case 3:
                    boolean isSuccessful = (boolean) msg.obj;
                    if (isSuccessful) {
                        UtilTools.showToast(PhotoPreviewActivity.this, Strings.getString(R.string.File_Manager_Delete_Successfully, PhotoPreviewActivity.this));
                    } else {
                        UtilTools.showToast(PhotoPreviewActivity.this, Strings.getString(R.string.File_Manager_Delete_Fail, PhotoPreviewActivity.this));
                    }
                    reflashData2Delete();
                    break;

                case CAMERA_DATA_ACCEPT:
                    // Frames are shown and stored only in landscape, where the compare panel is
                    // visible. In portrait each frame is dropped and mBitmap keeps its old value.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        Bitmap bitmap = (Bitmap) msg.obj;
                        mBitmap = bitmap;
                        LogWD.writeMsg(this, 2, "显示 bitmap：" + bitmap);
                        mCameraShowView.setImageBitmap(bitmap);

                    }
                    break;
                case TAKE_PHOTO_BACK:
                    boolean isSavePhoto = (boolean) msg.obj;
                    // On success the list is reloaded with the current position kept. The
                    // updataPhotoData call below then runs for failure too and moves the view to
                    // the first photo.
                    if (isSavePhoto) {
                        UtilTools.showToast(PhotoPreviewActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success, PhotoPreviewActivity.this));
                        reflashData2takePhoto();
                    } else {
                        UtilTools.showToast(PhotoPreviewActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed, PhotoPreviewActivity.this));
                    }
                    updataPhotoData("");// 拍照完成刷新数据
                    break;
            }
        }

    };

    /**
     * Preferences wrapper that records the last saved photo path. It is created in initData and
     * created again in the save methods if it is null.
     */
    private SpUtils spUtils;


    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. Orientation is requested first. initView must run before initData,
        // because initData binds adapters to those views. initListener runs last, because it uses
        // the adapters that initData creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);
        // Translucent navigation lets the content draw behind the navigation bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        UtilTools.setStatusBarColor(this, R.color.photo_view_bg);
        setPhoneOrLand();
        registerBoadcastReceiverHandle();
        initView();
        initData();
        initListener();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Hides the system bars 100 ms after each start, including a return from the share or
        // delete screens.
        mHandler.sendEmptyMessageDelayed(HIDE_BOTTOM_KEYBAR, 100);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CameraManager.getInstance().removeEventObserverListenser(2, this);
        CameraManager.getInstance().removeEventObserverListenser(3, this);

        // Drops any pending hide and camera messages so none of them reaches views after destroy.
        mHandler.removeCallbacksAndMessages(null);
        MainFrameHandleInstance.getInstance().setmCameraHandler(null);
        // Pairs with the registration made in registerBoadcastReceiverHandle during onCreate.
        unregisterReceiver(mDeviceInsertRegisterReceiver);
    }

    /**
     * On API 12 to 18 it passes View.GONE to setSystemUiVisibility. On API 19 and up it hides
     * navigation with sticky immersive mode, so a swipe shows the bars only for a short time. On
     * API 11 and below it does nothing.
     */
    protected void hideBottomUIMenu() {
        // 隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower
            // api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Looks up every view and gives the delete and share buttons their enabled, white style. The
     * compare button is hidden when Constant.mIsTuoluoyi is true.
     */
    private void initView() {
        mViewPage = (I4seasonViewPager) findViewById(R.id.photo_preview_viewpage);
        mTopBar = (RelativeLayout) findViewById(R.id.photo_preview_topbar);
        mTopBack = (ImageView) findViewById(R.id.photo_preview_back);
        mTopFileName = (TextView) findViewById(R.id.photo_preview_filename);
        mCampareCancel = (ImageView) findViewById(R.id.photo_preview_cancel);

        mBottomBar = (RelativeLayout) findViewById(R.id.photo_preview_bottombar);
        mBottomLayout = (RelativeLayout) findViewById(R.id.photo_preview_bottom);
        mBottomDelete = (LinearLayout) findViewById(R.id.file_bottom_delete);
        mBottomDeleteImage = (ImageView) findViewById(R.id.file_bottom_delete_image);
        mBottomDeleteText = (TextView) findViewById(R.id.file_bottom_delete_text);
        mBottomShare = (LinearLayout) findViewById(R.id.file_bottom_share);
        mBottomShareImage = (ImageView) findViewById(R.id.file_bottom_share_image);
        mBottomShareText = (TextView) findViewById(R.id.file_bottom_share_text);
        mBottomCompare = (LinearLayout) findViewById(R.id.file_bottom_compare);
        mBottomCompare.setVisibility(Constant.mIsTuoluoyi ? View.GONE : View.VISIBLE);

        mCustomRecycleView = (CustomRecycleView) findViewById(R.id.photo_preview_horizontal);

        mCameraShowView = (TransformativeImageView) findViewById(R.id.photo_camera_show);
        mCompareShowRl = (RelativeLayout) findViewById(R.id.photo_camera_show_rl);
        mCameraTake = (ImageView) findViewById(R.id.photo_camera_take);

        mBottomLayout.setVisibility(View.VISIBLE);
        mBottomDelete.setEnabled(true);
        mBottomShare.setEnabled(true);
        mBottomDeleteImage.setImageResource(R.drawable.file_delete_select2);
        mBottomShareImage.setImageResource(R.drawable.file_share_select2);
        mBottomDeleteText.setTextColor(Color.WHITE);
        mBottomShareText.setTextColor(Color.WHITE);

    }

    /**
     * Preconditions: the intent must carry extras, the shared photo list must not be empty, and
     * the start position must lie within it. Otherwise the bundle read or fileArray.get throws.
     */
    private void initData() {
        spUtils = new SpUtils(this);
        Bundle bundle = getIntent().getExtras();
        mCurrPosition = bundle.getInt(Constant.FILENODE_OPEN_POSITION);
        mIsCompare = bundle.getBoolean(Constant.PHOTO_VIEW_COMPARE);

        mCurrentWidth = Constant.CURRENT_SELECT_WIDTH;
        mCurrentHeight = Constant.CURRENT_SELECT_HEIGHT;

        Log.d("liusheng", "接收到分辨率 wWidth:" + mCurrentWidth + "   wHeight:" + mCurrentHeight);
        LogWD.writeMsg(this, 16, "接收到分辨率 wWidth:" + mCurrentWidth + "   wHeight:" + mCurrentHeight);
        // 获取到数据
        LinkedList<FileNode> filePhototArray = InitCameraDataInstance.getInstance().getFilePhototArray();
        fileArray.addAll(filePhototArray);
        photoPreviewAdapter = new PhotoPreviewAdapter(this, fileArray);
        mViewPage.setAdapter(photoPreviewAdapter);
        mViewPage.setCurrentItem(mCurrPosition);
        mTopFileName.setText(fileArray.get(mCurrPosition).getmFileName());

        // 设置布局管理器
        linearLayoutManager = new ScrollSpeedLinearLayoutManager(this);
        linearLayoutManager.setSpeedSlow();
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mCustomRecycleView.setLayoutManager(linearLayoutManager);
        horizontalThumbAdapter = new HorizontalThumbAdapter(this, fileArray, mCurrPosition);
        mCustomRecycleView.setAdapter(horizontalThumbAdapter);
        // Scrolls the strip so the selected thumbnail sits four slots from the left edge. For
        // example, position 10 scrolls to item 6, and positions 0 to 3 scroll to item 0.
        int midearItem = 0;
        if (mCurrPosition < 4) {
            midearItem = 0;
        } else {
            midearItem = mCurrPosition - 4;
        }
        mCustomRecycleView.scrollToPosition(midearItem);
        lastFirstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
        // 如果是对比的话显示
        if (mIsCompare) {
            // Compare launch: forces landscape, shows the camera panel and hides the delete, share
            // and compare row.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mCompareShowRl.setVisibility(View.VISIBLE);
            mCampareCancel.setVisibility(View.GONE);
            mBottomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after initData, because photoPreviewAdapter and horizontalThumbAdapter are created
     * there.
     */
    private void initListener() {
        // Only the frame listener is set here. The capture-result listener is handed to
        // CameraManager with each takePhoto call.
        CameraManager.getInstance().setOnAcceptBitmapListener(this);

        mTopBack.setOnClickListener(this);
        mBottomDelete.setOnClickListener(this);
        mBottomShare.setOnClickListener(this);
        mBottomCompare.setOnClickListener(this);
        mCameraShowView.setOnClickListener(this);
        mCampareCancel.setOnClickListener(this);
        mCameraTake.setOnClickListener(this);

        mViewPage.setOnPageChangeListener(this);
        photoPreviewAdapter.setOnPhotoViewClickListener(this);
        horizontalThumbAdapter.setOnThumbViewClickListener(this);
        mCustomRecycleView.setOnScrollListener(onScrollListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_preview_back:
                // A compare launch closes on back. Otherwise back closes in portrait, and in
                // landscape it leaves compare mode and returns to portrait browsing.
                if (mIsCompare) {
                    MainFrameHandleInstance.getInstance().setmCameraHandler(null);
                    this.finish();
                } else {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) { // 判断竖屏
                        this.finish();
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        mCompareShowRl.setVisibility(View.GONE);
                        mCampareCancel.setVisibility(View.GONE);
                        mBottomLayout.setVisibility(View.VISIBLE);
                    }
                }

                break;
            case R.id.photo_preview_cancel:
            // The cancel and compare buttons both toggle the mode: portrait goes to landscape
            // compare, and landscape goes back to portrait with the action row shown.
            case R.id.file_bottom_compare:
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) { // 判断竖屏
                    // 竖屏时切换到横屏，显示对比拍摄并隐藏底部
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    mCompareShowRl.setVisibility(View.VISIBLE);
                    mCampareCancel.setVisibility(View.GONE);
                    mBottomLayout.setVisibility(View.GONE);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    mCompareShowRl.setVisibility(View.GONE);
                    mCampareCancel.setVisibility(View.GONE);
                    mBottomLayout.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.file_bottom_delete:
                // Bounds check, because mCurrPosition is -1 after the list has been emptied.
                if (mCurrPosition <= fileArray.size() - 1 && mCurrPosition >= 0) {
                    deleteFile( fileArray.get(mCurrPosition));
                }
                break;
            case R.id.file_bottom_share:
                if (mCurrPosition <= fileArray.size() - 1 && mCurrPosition >= 0) {
                    shareFile(fileArray.get(mCurrPosition));
                }
                break;
            case R.id.photo_camera_show:
                hideBottomBar();
                break;
            case R.id.photo_camera_take:// 点击拍攝
                // Debounces capture taps with an 800 ms gap. For example, after a tap at 1000 ms,
                // a tap at 1500 ms is rejected, because 500 is less than 800. The early return
                // also skips the bar-hiding message.
                if (System.currentTimeMillis() - mLastClickTime < maxClickInterval) {
                    return;
                }
                mLastClickTime = System.currentTimeMillis();
                // Captures only after a frame has arrived. The result comes back through
                // onTakePhotoOrRecoderListener.
                if (mBitmap != null) {
                    // 调用拍摄并且等回调
                    takePhoto();
                }
                break;
        }
        // 隐藏虚拟按键
        mHandler.sendEmptyMessageDelayed(0, 200);
    }

    /**
     * Sets the bottom bar to the full display width when true and to half of it otherwise. For
     * example, 1080 px gives 540 px, and the cast truncates odd widths.
     */
    private void setBottomBarWidth(boolean isTrue) {
        ViewGroup.LayoutParams layoutParams = mBottomBar.getLayoutParams();
        Display disp = getWindowManager().getDefaultDisplay();
        if (isTrue) {
            layoutParams.width = disp.getWidth();
        } else {
            layoutParams.width = (int) (disp.getWidth() * 0.5);
        }
        mBottomBar.setLayoutParams(layoutParams);

    }

    //选择删除的文件
    private void deleteFile(FileNode node) {
        // The dialog takes a list, so the one node is wrapped in one. The dialog is handed
        // mHandler, the handler whose case 3 shows the delete result and reloads.
        List<FileNode> mDeleteFiles2 = new ArrayList<>();// 用于删除的ArrayList
        mDeleteFiles2.add(node);

        // 弹出删除提示框
        DeleteFiledialog filedialog = new DeleteFiledialog(PhotoPreviewActivity.this,mHandler,mDeleteFiles2, R.style.wdDialog);
        filedialog.show();
        // Outside taps do not close the dialog, so the user must confirm or cancel.
        filedialog.setCanceledOnTouchOutside(false);

        hideBottomUIMenu();

    }

    //对某个文件进行分享
    private void shareFile(FileNode fileNode) {
        // Wraps the one file in a list for the multi-file share helper.
        List<FileNode> list = new ArrayList<>();
        list.add(fileNode);
        FileUtil.shareMultipleFile(list, this);
        hideBottomUIMenu();
    }

    /**
     * 刷新数据
     */
    private void reflashData2Delete() {
        // Reloads after a delete. For example, with 5 photos at position 4, deleting the last one
        // gives size 4, and the position is clamped to 3. Deleting the only photo sets the
        // position to -1 and clears the title.
        LinkedList<FileNode> filePhototArray = InitCameraDataInstance.getInstance().getFilePhototArray();
        fileArray.clear();
        fileArray.addAll(filePhototArray);
        photoPreviewAdapter.setFileNodeArray(fileArray);
        // Setting the same adapter again makes the pager rebuild its pages from the new list.
        mViewPage.setAdapter(photoPreviewAdapter);

        horizontalThumbAdapter.setFileNodeArray(fileArray);
        horizontalThumbAdapter.notifyDataSetChanged();

        if (mCurrPosition > fileArray.size() - 1) {
            mCurrPosition = fileArray.size() - 1;
        }
        mViewPage.setCurrentItem(mCurrPosition);

        if (fileArray.size() > 0) {
            mTopFileName.setText(fileArray.get(mCurrPosition).getmFileName());
        } else {
            mTopFileName.setText("");
        }
    }

    /**
     * Same reload steps as after a delete. The current position is kept unless it now lies past
     * the end.
     */
    private void reflashData2takePhoto() {
        LinkedList<FileNode> filePhototArray = InitCameraDataInstance.getInstance().getFilePhototArray();
        fileArray.clear();
        fileArray.addAll(filePhototArray);

        photoPreviewAdapter.setFileNodeArray(fileArray);
        mViewPage.setAdapter(photoPreviewAdapter);

        horizontalThumbAdapter.setFileNodeArray(fileArray);
        horizontalThumbAdapter.notifyDataSetChanged();

        if (mCurrPosition > fileArray.size() - 1) {
            mCurrPosition = fileArray.size() - 1;
        }
        mViewPage.setCurrentItem(mCurrPosition);

        if (fileArray.size() > 0) {
            mTopFileName.setText(fileArray.get(mCurrPosition).getmFileName());
        } else {
            mTopFileName.setText("");
        }

    }

    // viewPager监听
    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Keeps the strip in step with the pager: it moves the highlight, redraws the thumbnails,
     * centers the selected one and updates the title.
     */
    @Override
    public void onPageSelected(int position) {
        mCurrPosition = position;
        horizontalThumbAdapter.setmCurrPosition(mCurrPosition);
        horizontalThumbAdapter.notifyDataSetChanged();
        mCustomRecycleView.smoothToCenter(mCurrPosition);
        FileNode fileNode = fileArray.get(position);
        mTopFileName.setText(fileNode.getmFileName());
    }

    // PhotoPreViewAdpater监听
    @Override
    public void onPhotoViewClick(int position) {
        hideBottomBar();
    }

    /**
     * When the bars come back, the action row is shown only in portrait, because landscape shows
     * the compare panel in that space.
     */
    private void hideBottomBar() {
        if (isHideBar) {
            mTopBar.setVisibility(View.VISIBLE);
            mBottomBar.setVisibility(View.VISIBLE);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) { // 判断竖屏
                mBottomLayout.setVisibility(View.VISIBLE);
            } else {
                mBottomLayout.setVisibility(View.GONE);
            }
        } else {
            mTopBar.setVisibility(View.GONE);
            mBottomBar.setVisibility(View.GONE);
        }
        // 隐藏顶部和底部
        isHideBar = !isHideBar;
    }

    // 小图的监听器
    @Override
    public void onThumbViewClick(int position) {
        // When the item changes, the pager calls onPageSelected, which moves the highlight and the
        // title.
        if (mViewPage != null) {
            mViewPage.setCurrentItem(position);


        }

    }

    /**
     * 判断是否是pad还是手机。手机竖屏，否则横屏
     */
    private void setPhoneOrLand() {
        // Phones lock to portrait and other devices to landscape. This runs before initData, which
        // can still force landscape for a compare launch.
        boolean phoneVersion = AppSrceenInfo.getInstance().isPhoneVersion();
        if (phoneVersion) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Minimum gap in milliseconds between accepted capture taps.
     */
    private long maxClickInterval = 800;
    /**
     * Time of the last accepted capture tap, in milliseconds.
     */
    private long mLastClickTime = 0;


    /**
     * A resolution goes to CameraManager only when both the width and the height are nonzero.
     * Otherwise null is passed and the size is left to CameraManager.
     */
    private void takePhoto() {
        LogWD.writeMsg(this, 16,"take photo");
        AOADeviceCameraResolution resolution = null;
        if (mCurrentHeight != 0 && mCurrentWidth != 0) {
            resolution = new AOADeviceCameraResolution();
            resolution.wHeight = mCurrentHeight;
            resolution.wWidth = mCurrentWidth;
        }
        CameraManager.getInstance().takePhoto(mBitmap, this,resolution);
    }

    /*
    * 保存拍摄的照片
    * */
    private boolean isSavePhotoSuccful() {

        // Builds a timestamp for the file name, with ':' replaced by '_'.
        String msecTimeInSdcard = UtilTools.getMsecTimeFromLong(System.currentTimeMillis());
        String replace = msecTimeInSdcard.replace(":", "_");

        // Creates the save folder if it is missing, so the later file write has a folder to write
        // into.
        File takePhotopath = new File(AppPathInfo.getSaveCameraDataPath2AndroidO());

        if (!takePhotopath.exists()) {
            UtilTools.createFolderInSdcard(AppPathInfo.getSaveCameraDataPath2AndroidO());
        }

        boolean bytesToImageBitmap = false;
        LogWD.writeMsg(this, 16,"mCurrentWidth:" + mCurrentWidth + "   mCurrentHeight:"
                + mCurrentHeight);

        // With a chosen size, the frame is scaled to it, and WiFi cameras also rotate the scaled
        // image.
        if (mCurrentWidth != 0 && mCurrentHeight != 0) {
            Bitmap photoAfterZoom = ImgUtil.zoomBitmapNoRecyled(mBitmap, mCurrentWidth, mCurrentHeight);
            if (Constant.IS_WIFI_CAMERA) {
                //WiFi相机
                photoAfterZoom = ImgUtil.rotateBitmap(photoAfterZoom);
            }
            bytesToImageBitmap = save2Photo(replace, photoAfterZoom);
        } else {
            Bitmap photoAfterZoom;
            if (Constant.IS_WIFI_CAMERA) {
                AOADeviceFirmInfo aoaDeviceFirmInfo = new AOADeviceFirmInfo();
                // Queries the device firmware. Scaling from the camera's own setting is tried only
                // when the query returns 0 and the model name is "WiFi-Camera" in any case.
                int error = UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraWifiGetFirmInfo(aoaDeviceFirmInfo);
                LogWD.writeMsg(this, 16,"不是杰理和廉价的设备  errcode:" + error);
                if (error == 0 && "WiFi-Camera".equalsIgnoreCase(aoaDeviceFirmInfo.getModelName())) {

                    LogWD.writeMsg(this, 16,"mtk方案");
                    AOADeviceCameraConfig aoaDeviceCameraConfig = new AOADeviceCameraConfig();

                    int deviceCameraResolution = UStorageDeviceModule.getInstance()
                            .gStorageCommandHandle.cameraWifiConfGet(aoaDeviceCameraConfig);

                    LogWD.writeMsg(this, 16,"获取当前设置的分辨率 errcode:" + deviceCameraResolution);


                    // When the config is read, 1280x720 is saved as 1920x1080 and 640x480 as
                    // 1600x1200. Other sizes are used as read, so 800x600 stays 800x600. Each WiFi
                    // branch rotates, and non-WiFi frames are saved unchanged.
                    if (deviceCameraResolution == 0) {
                        int changeWidth = aoaDeviceCameraConfig.wWidth;
                        int changeHeight = aoaDeviceCameraConfig.wHeight;
                        LogWD.writeMsg(this, 16,"当前设置的分辨率 :" + changeWidth + "x" + changeHeight);
                        //大分辨率
                        if (changeWidth == 1280 && changeHeight == 720) {
                            changeWidth = 1920;
                            changeHeight = 1080;
                        } else if (changeWidth == 640 && changeHeight == 480) {
                            changeWidth = 1600;
                            changeHeight = 1200;
                        }
                        photoAfterZoom = ImgUtil.zoomBitmapNoRecyled(mBitmap, changeWidth, changeHeight);
                        photoAfterZoom = ImgUtil.rotateBitmap(photoAfterZoom);
                    } else {
                        //不支持设置分辨率
                        photoAfterZoom = ImgUtil.rotateBitmap(mBitmap);
                    }
                } else {
                    //不支持分辨率设置
                    photoAfterZoom = ImgUtil.rotateBitmap(mBitmap);
                }
            } else {
                //非WiFi相机保存
                photoAfterZoom = mBitmap;
            }

            bytesToImageBitmap = save2Photo(replace, photoAfterZoom);
        }

        LogWD.writeMsg(this, 16,"take photo save: " + bytesToImageBitmap);
        return bytesToImageBitmap;
    }

    /**
     * Either SDK branch writes through takePhoto2lowerVersion, so each save goes to a file path.
     */
    private boolean save2Photo(String replace, Bitmap photoAfterZoom) {
        boolean bytesToImageBitmap;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            bytesToImageBitmap = takePhoto2lowerVersion(replace, photoAfterZoom);
        } else {
            bytesToImageBitmap = takePhoto2lowerVersion( replace, photoAfterZoom);
        }
        return bytesToImageBitmap;
    }

    /**
     * 低版本的拍照保存的地址
     */
    private boolean takePhoto2lowerVersion(String replace, Bitmap photoAfterZoom) {
        // The path is the camera save folder, then "Image_", the timestamp and
        // Constant.SAVE_PHOTO_SUFFIX.
        String takePhotoSavePath = AppPathInfo.getSaveCameraDataPath2AndroidO() + File.separator
                + "Image_" + replace + Constant.SAVE_PHOTO_SUFFIX;
        LogWD.writeMsg(this, 16,"take photo savePath: " + takePhotoSavePath);
        // Creates the file before the bitmap is written into it.
        LogWD.writeMsg(this, 16,"take photo creat savePath: " + UtilTools.createFileInfSdcard(takePhotoSavePath));


        // On a good write it reloads the list, stores the path as the last save, and adds the file
        // to the media database.
        boolean bytesToImageBitmap = FileUtil.bytesToImageBitmap(photoAfterZoom, takePhotoSavePath);
        if (bytesToImageBitmap) {

            if (spUtils == null) {
                spUtils = new SpUtils(this);
            }
            updataPhotoData(takePhotoSavePath);//拍照完成刷新数据
            spUtils.putString(Constant.LAST_SAVE_PATH, takePhotoSavePath);
            OperateLocalMedia.getInstance().updateMediaSqlite(this, takePhotoSavePath);
        }
        return bytesToImageBitmap;
    }

    /**
     * 高版本的拍照保存
     */
    private boolean takePhoto2HightVersion(String timeStamp, Bitmap photoAfterZoom) {
        // Saves by name through FileUtil, then builds the same folder, "Image_" and suffix path
        // for the preference and the media update.
        boolean savebitmap = FileUtil.saveBitmap(this, photoAfterZoom, "Image_" + timeStamp);
        if (savebitmap) {

            String takePhotoSavePath = AppPathInfo.getSaveCameraDataPath2AndroidO() + File.separator + "Image_" + timeStamp + Constant.SAVE_PHOTO_SUFFIX;
            if (spUtils == null) {
                spUtils = new SpUtils(this);
            }
            updataPhotoData(takePhotoSavePath);//拍照完成刷新数据
            spUtils.putString(Constant.LAST_SAVE_PATH, takePhotoSavePath);
            OperateLocalMedia.getInstance().updateMediaSqlite(this, takePhotoSavePath);
        }
        return savebitmap;
    }


    /**
     * 拍照完成刷新数据
     */
    private void updataPhotoData(String newSavePath) {
        // Jumps to the first photo and runs the camera data load again with mHandler before
        // reading the list. If the list is null or empty, the views are left as they were.
        mCurrPosition = 0;
        InitCameraDataInstance.getInstance().initCamerData(mHandler);

        LinkedList<FileNode> filePhototArray = InitCameraDataInstance.getInstance().getFilePhototArray();
        if (null != filePhototArray && filePhototArray.size() > 0) {
            if (null != fileArray) {
                fileArray.clear();
            }
            fileArray.addAll(filePhototArray);

            // New adapter instances are built here, so their tap listeners must be attached again.
            photoPreviewAdapter = new PhotoPreviewAdapter(this, fileArray);
            photoPreviewAdapter.setOnPhotoViewClickListener(this);
            mViewPage.setAdapter(photoPreviewAdapter);
            mViewPage.setCurrentItem(mCurrPosition);
            mTopFileName.setText(fileArray.get(mCurrPosition).getmFileName());

            // 设置布局管理器
            linearLayoutManager = new ScrollSpeedLinearLayoutManager(this);
            linearLayoutManager.setSpeedSlow();
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mCustomRecycleView.setLayoutManager(linearLayoutManager);
            horizontalThumbAdapter = new HorizontalThumbAdapter(this, fileArray, mCurrPosition);
            horizontalThumbAdapter.setOnThumbViewClickListener(this);
            mCustomRecycleView.setAdapter(horizontalThumbAdapter);
            // Same four-slot offset as in initData. Because the position is 0 here, the strip
            // always scrolls to item 0.
            int midearItem = 0;
            if (mCurrPosition < 4) {
                midearItem = 0;
            } else {
                midearItem = mCurrPosition - 4;
            }
            mCustomRecycleView.scrollToPosition(midearItem);
            lastFirstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();

        }

    }

    //=========================拍照图片的回调================start================

    @Override
    public void onAcceptBitmap(Bitmap mWifiCameraBitmap) {
        // Hands the frame to mHandler, so it is shown through the CAMERA_DATA_ACCEPT case.
        Message msg = Message.obtain();
        msg.what = CAMERA_DATA_ACCEPT;
        msg.obj = mWifiCameraBitmap;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onTakePhotoOrRecoderListener(boolean isSuccess, String type, int recoderState) {
        // Only the success flag is forwarded. The type and recorder state are not used.
        Message msg = Message.obtain();
        msg.what = TAKE_PHOTO_BACK;
        msg.obj = isSuccess;
        mHandler.sendMessage(msg);
    }
    //=========================拍照图片的回调================end================

    int lastFirstVisibleItemPosition;
    // 缩略图列表停止滚动时，按第一个可见位置切换大图
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        // Runs on every scroll state change, including dragging, settling and idle. It moves the
        // pager to the first visible thumbnail plus 4 in portrait or plus 8 in landscape, so a
        // first visible item of 6 in portrait selects page 10.
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            int topPosition = linearLayoutManager.findFirstVisibleItemPosition();
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                mViewPage.setCurrentItem(topPosition + 4);
            } else {
                mViewPage.setCurrentItem(topPosition + 8);
            }
        }
    };


    /**
     * Listens for the "DeviceInsert" action. The receiver is kept in a field so onDestroy can
     * unregister it.
     */
    public void registerBoadcastReceiverHandle(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DeviceInsert");
        mDeviceInsertRegisterReceiver = new DeviceInsertRegisterReceiver();
        registerReceiver(mDeviceInsertRegisterReceiver,intentFilter);
    }

    private DeviceInsertRegisterReceiver mDeviceInsertRegisterReceiver = null;
    /**
     * Closes this screen when a "DeviceInsert" broadcast arrives. The filter lets in only that
     * action.
     */
    private class DeviceInsertRegisterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogWD.writeMsg(this,8,"HomePageRegisterReceiver onReceive() action = "+action);

            switch (action){
                case "DeviceInsert":
                    PhotoPreviewActivity.this.finish();
                    break;
            }
        }
    }
}
