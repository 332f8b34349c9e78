/*
 * Lists the camera photos and videos held by InitCameraDataInstance in either a date-grouped
 * sticky-header grid or a plain grid, and lets the user open a file or, in edit mode, select files
 * to delete or share. Loading runs on a background thread that fills the shared data singleton and
 * then posts message 120, whose handling builds both adapters over the same file list. Selection
 * and deletion feedback goes through mHandler: message 1 refreshes the count and adapters, 4
 * recomputes the bottom buttons, 2 routes a selected list to delete or share, 3 reports a delete
 * result and 5 shows the deleting dialog. Selection state lives both on each FileNode's flag and
 * in the singleton's select array, so a toggle updates both. A "DeviceInsert" broadcast closes the
 * activity.
 */
package com.ixvovo.application.filemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.bean.FileNode;
import com.ixvovo.application.filemanager.adapter.CameraDataShowDetailAdapter;
import com.ixvovo.application.filemanager.adapter.CameraDataShowGridAdapter;
import com.ixvovo.application.filemanager.dialog.DeleteFiledialog;
import com.ixvovo.application.filemanager.handler.InitCameraDataInstance;
import com.ixvovo.application.i4seasonUtil.AppSrceenInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.FileUtil;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;
import com.ixvovo.application.stickygridheaders.StickyGridHeadersGridView;
import com.ypcc.otgcamera.R;
import com.zyao89.view.zloading.Z_TYPE;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class FileShowManagerActivity extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Timeline grid shown in SHOW_MODE_TIME; it and mGridview get adapters only in
     * showContentView, once files exist.
     */
    protected StickyGridHeadersGridView mTimeGridview;
    protected GridView mGridview;
    protected LinearLayout mNoDataSaved;
    /**
     * Both adapters stay null while the file list is empty, which is why every use of them is
     * guarded by a null check.
     */
    protected CameraDataShowDetailAdapter mCameraDataShowDetailAdapter;
    protected CameraDataShowGridAdapter mCameraDataShowGridAdapter;
    protected TextView mNoDataSavedText;

    private SpUtils spUtils;

    /**
     * Code passed as arg1 when asking for the selected files; the handler's message 2 branch
     * compares arg1 with these two values to choose delete or share.
     */
    private int GET_SELECT_ALL_DELETE = 0;

    private int GET_SELECT_ALL_SHARE = 1;

    private ImageView mTopCamera;

    private TextView mTopTitle;

    private ImageView mTopEdit;

    private TextView mLeftSelect;

    private TextView mRightCancel;

    private ImageView mChangeShow;

    private LinearLayout mBottomDelete;

    private LinearLayout mBottomShare;

    private RelativeLayout mBottomLayout;

    /**
     * Decides whether a grid tap opens a file or toggles its selection, and whether Back leaves
     * edit mode or closes the activity.
     */
    private boolean isEditMode = false;

    /**
     * Set only through changeShowMode(int); the starting value comes from the saved LAST_SHOW_MODE
     * preference, default 0.
     */
    private int mCurrentShowMode;

    /**
     * Created on the main thread during activity construction, so it runs on the main looper; the
     * worker threads in this class send it empty messages to get UI work back onto that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The title shows the selected count, e.g. three selected nodes format the
                    // select-title string with 3.
                    int size = InitCameraDataInstance.getInstance().getAllSelectedFileNode().size();
                    mTopTitle.setText(String.format(Strings.getString(R.string.File_Show_Manager_Title_Select, FileShowManagerActivity.this), size));
                    if (mCameraDataShowDetailAdapter != null && mCameraDataShowGridAdapter != null) {
                        mCameraDataShowDetailAdapter.notifyDataSetChanged();
                        mCameraDataShowGridAdapter.notifyDataSetChanged();
                    }
                    break;
                case 2:
                    // msg.obj carries the selected list and arg1 the delete or share code that
                    // onClick passed to the singleton.
                    List<FileNode> selectList = (List<FileNode>) msg.obj;
                    if (msg.arg1 == GET_SELECT_ALL_DELETE) {
                        deleteFile(selectList);
                    } else if (msg.arg1 == GET_SELECT_ALL_SHARE) {
                        shareFile(selectList);
                    }
                    break;
                case 3:
                    // Hides the progress dialog opened by message 5 before reporting the outcome;
                    // msg.obj must be a Boolean.
                    MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
                    boolean deleteResult = (Boolean) msg.obj;
                    if (deleteResult) {
                        UtilTools.showToast(FileShowManagerActivity.this, Strings.getString(R.string.File_Manager_Delete_Successfully, FileShowManagerActivity.this));
                        // When the delete left no files, the empty-state layout is shown; the
                        // adapters are kept.
                        if (InitCameraDataInstance.getInstance().getFileArray().size() == 0) {
                            mNoDataSaved.setVisibility(View.VISIBLE);
                        }
                    } else {
                        UtilTools.showToast(FileShowManagerActivity.this, Strings.getString(R.string.File_Manager_Delete_Fail, FileShowManagerActivity.this));
                    }
                    // Deleted files leave the selection, so the title count and the button states
                    // are recomputed.
                    mHandler.sendEmptyMessage(1);
                    mHandler.sendEmptyMessage(4);
                    break;
                case 4:
                    List<FileNode> selectFileList = InitCameraDataInstance.getInstance().getFileSelectArray();
                    Iterator<FileNode> itfile = selectFileList.iterator();
                    boolean isAllSameSelect = true;//选中的文件是否全部为同一类型,决定能否分享
                    boolean isHasVideo = false;
                    boolean isHasPhoto = false;
                    // Stops as soon as both a video (type 2) and a photo (type 1) have been seen,
                    // since share is then ruled out.
                    while (itfile.hasNext()) {
                        FileNode childNode = itfile.next();
                        if (childNode.getmFileType() == 2) {
                            isHasVideo = true;
                        } else if (childNode.getmFileType() == 1) {
                            isHasPhoto = true;
                        }

                        if (isHasVideo && isHasPhoto) {
                            isAllSameSelect = false;
                            break;
                        }
                    }

                    // Example: no selection disables both buttons; a photo plus a video enables
                    // only delete; three photos enable both.
                    if (selectFileList.size() == 0) {
                        mBottomDelete.setSelected(false);
                        mBottomShare.setSelected(false);
                        mBottomDelete.setEnabled(false);
                        mBottomShare.setEnabled(false);
                    } else if (selectFileList.size() > 1 && !isAllSameSelect) {
                        mBottomDelete.setSelected(true);
                        mBottomShare.setSelected(false);
                        mBottomDelete.setEnabled(true);
                        mBottomShare.setEnabled(false);
                    } else {
                        mBottomDelete.setSelected(true);
                        mBottomShare.setSelected(true);
                        mBottomDelete.setEnabled(true);
                        mBottomShare.setEnabled(true);
                    }

                    break;
                case 5:
                    // The dialog is re-initialised with the deleting text because initData set it
                    // up with the loading text.
                    MainFrameHandleInstance.getInstance().initCenterProgressDialog(FileShowManagerActivity.this, Strings.getString(R.string.File_Manager_Edit_Deleteing, FileShowManagerActivity.this), Z_TYPE.ELASTIC_BALL);
                    MainFrameHandleInstance.getInstance().showCenterProgressDialog(true);
                    break;
                // Sent by the loader thread in initCameraData once the singleton holds the data.
                case 120:
                    showContentView();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_manager);
        // Orientation is requested before the views are set up; the receiver registered here is
        // removed in onDestroy.
        setPhoneOrLand();
        registerBoadcastReceiverHandle();

        // initView must run before initData, because changeShowMode in initData changes the views
        // found here.
        initView();
        initData();

        initListener();
    }


    @Override
    protected void onStart() {
        super.onStart();

        // When the singleton's photo-view-change flag is set, it is cleared and everything
        // reloaded; otherwise the existing adapters are only redrawn, e.g. to show changed
        // selection flags.
        if (InitCameraDataInstance.getInstance().ismIsPhotoViewChange()) {
            InitCameraDataInstance.getInstance().setmIsPhotoViewChange(false);
            initCameraData();
        } else {
            if (mCameraDataShowDetailAdapter != null && mCameraDataShowGridAdapter != null) {
                mCameraDataShowDetailAdapter.notifyDataSetChanged();
                mCameraDataShowGridAdapter.notifyDataSetChanged();
            }

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            // Back is consumed here so edit mode is left first and only a second press closes the
            // activity.
            case KeyEvent.KEYCODE_BACK:
                existFileManager();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerBoadcastReceiverHandle in onCreate.
        unregisterReceiver(mDeviceInsertRegisterReceiver);
    }

    private void initView() {

        mTopCamera = (ImageView) findViewById(R.id.app_topbar_left_image);
        mTopTitle = (TextView) findViewById(R.id.app_topbar_center_text);
        mTopEdit = (ImageView) findViewById(R.id.app_topbar_right_image);
        mLeftSelect = (TextView) findViewById(R.id.app_topbar_left_text);
        mRightCancel = (TextView) findViewById(R.id.app_topbar_right_text);
        mChangeShow = (ImageView) findViewById(R.id.file_manager_tool_change_show);
        mBottomLayout = (RelativeLayout) findViewById(R.id.file_manager_bottom);
        mBottomDelete = (LinearLayout) findViewById(R.id.file_bottom_delete);
        mBottomShare = (LinearLayout) findViewById(R.id.file_bottom_share);

        mTopTitle.setText(Strings.getString(R.string.File_Show_Manager_Title, this));
        mTopCamera.setVisibility(View.VISIBLE);
        mTopEdit.setVisibility(View.VISIBLE);
        mTopCamera.setImageResource(R.drawable.ic_camera_icon);
        mTopEdit.setImageResource(R.drawable.ic_file_edit);
        mNoDataSaved = (LinearLayout) findViewById(R.id.file_manager_no_data_saved);
        mNoDataSavedText = (TextView) findViewById(R.id.file_manager_no_data_saved_text);
        mNoDataSavedText.setText(Strings.getString(R.string.File_Manager_No_Data_Saved, this));

        mBottomDelete.setEnabled(false);
        mBottomShare.setEnabled(false);
        mTimeGridview = (StickyGridHeadersGridView) findViewById(R.id.file_manager_tool_time_line);
        mGridview = (GridView) findViewById(R.id.file_manager_tool_grid);

        // Phones get four columns in both grids; other screens get 11 in the timeline grid and 12
        // in the plain grid.
        if (AppSrceenInfo.getInstance().isPhoneVersion()) {
            mTimeGridview.setNumColumns(4);
            mGridview.setNumColumns(4);
        } else {
            mTimeGridview.setNumColumns(11);
            mGridview.setNumColumns(12);
        }


    }

    private void initData() {

        // The dialog must be initialised before initCameraData shows it.
        MainFrameHandleInstance.getInstance().initCenterProgressDialog(this, Strings.getString(R.string.App_CenterProgress_Loading, this), Z_TYPE.ELASTIC_BALL);
        spUtils = new SpUtils(this);
        // Applies the saved mode before data arrives so the right grid is visible from the start.
        changeShowMode(spUtils.getInt(Constant.LAST_SHOW_MODE, 0));
        initCameraData();

    }

    private void initListener() {

        mTopCamera.setOnClickListener(this);
        mTopEdit.setOnClickListener(this);
        mRightCancel.setOnClickListener(this);
        mLeftSelect.setOnClickListener(this);
        mChangeShow.setOnClickListener(this);
        mBottomDelete.setOnClickListener(this);
        mBottomShare.setOnClickListener(this);
        mTimeGridview.setOnItemClickListener(this);
        mGridview.setOnItemClickListener(this);

    }

    private void initCameraData() {
        // The dialog shown here is hidden by showContentView when message 120 arrives.
        MainFrameHandleInstance.getInstance().showCenterProgressDialog(true);
        new Thread() {
            @Override
            public void run() {
                InitCameraDataInstance.getInstance().initCamerData(mHandler);
                InitCameraDataInstance.getInstance().selectHeadIdDay();
                // Drops a still-queued 120 so repeated loads build the adapters only once per
                // pending message.
                mHandler.removeMessages(120);
                mHandler.sendEmptyMessage(120);
            }
        }.start();

    }

    private void showContentView() {
        MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
        // Both adapters are built over this same list, which onItemClick also indexes by position.
        List<FileNode> mListFile = InitCameraDataInstance.getInstance().getFileArray();
        LinkedHashMap<String, LinkedList<FileNode>> timeInfoList = InitCameraDataInstance.getInstance().getTimeTagArrays();
        Log.d("devuser", "获取到的数据总计:" + mListFile.size());
        if (mListFile.size() == 0) {
            mNoDataSaved.setVisibility(View.VISIBLE);
        } else {
            // Only the timeline adapter gets the date-grouped map used for its section headers.
            mCameraDataShowDetailAdapter = new CameraDataShowDetailAdapter(this, mListFile, mTimeGridview, mHandler, timeInfoList, true);
            mTimeGridview.setAdapter(mCameraDataShowDetailAdapter);
            mCameraDataShowGridAdapter = new CameraDataShowGridAdapter(this, mHandler, mListFile, false);
            mGridview.setAdapter(mCameraDataShowGridAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_topbar_left_image:
                existFileManager();
                break;
            // The edit icon and the Cancel text share one toggle; the icon is hidden in edit mode,
            // so there Cancel leaves it.
            case R.id.app_topbar_right_image:
            case R.id.app_topbar_right_text:
                if (isEditMode) {
                    exitEditMode();
                } else {
                    joinEditMode();
                }
                break;
            case R.id.app_topbar_left_text:
                selecOrUnselectAll();
                break;
            case R.id.file_manager_tool_change_show:
                changeShowMode();
                break;
            case R.id.file_bottom_delete:
                // The selected nodes come back through the handler's message 2 branch with this
                // code in arg1.
                InitCameraDataInstance.getInstance().getAllSelectedFileNode(mHandler, GET_SELECT_ALL_DELETE);
                break;
            case R.id.file_bottom_share:
                InitCameraDataInstance.getInstance().getAllSelectedFileNode(mHandler, GET_SELECT_ALL_SHARE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The tapped position indexes the singleton's full file list, the same list both adapters
        // were built over.
        FileNode fileNode = (FileNode) InitCameraDataInstance.getInstance().getFileArray().get(position);
        if (!isEditMode) {
            fileOpenHandler(fileNode);
        } else {
            // The node flag and the singleton's select array are changed together so adapters and
            // the count agree.
            if (fileNode.ismFileIsSelected()) {
                fileNode.setmFileIsSelected(false);
                InitCameraDataInstance.getInstance().removeSelectArray(fileNode);
            } else {
                fileNode.setmFileIsSelected(true);
                InitCameraDataInstance.getInstance().addSelectArray(fileNode);
            }
            mHandler.sendEmptyMessage(1);
            mHandler.sendEmptyMessage(4);
        }
    }

    /**
     * Shared by the Back key and the top camera icon.
     */
    private void existFileManager() {
        if (isEditMode) {
            exitEditMode();
        } else {
            finish();
        }
    }

    private void deleteFile(List<FileNode> deleteList) {
        if (deleteList.size() != 0) {
            // The dialog receives mHandler and the list; touches outside it do not dismiss it.
            DeleteFiledialog dialog = new DeleteFiledialog(this, mHandler, deleteList, R.style.wdDialog);
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);
        } else {
            // Reached when delete is pressed with nothing selected.
            UtilTools.showToast(this, Strings.getString(R.string.File_Manager_No_Select_File, this));
        }

    }

    private void shareFile(List<FileNode> shareList) {
        // The first node's type picks the share path, e.g. a list of two videos goes to
        // shareVideoFile and a list of photos to shareMultipleFile; mixed lists are kept out
        // because message 4 disables the share button.
        if (shareList.size() > 0 && shareList.get(0).getmFileType() == 2) {
            FileUtil.shareVideoFile(shareList, this);
        } else if (shareList.size() >= 1) {
            FileUtil.shareMultipleFile(shareList, this);
        } else {
            UtilTools.showToast(this, Strings.getString(R.string.File_Manager_No_Select_File, this));
        }
    }

    /**
     * The position sent on is the node's index in the photo-only or video-only array, not in the
     * combined list, e.g. the third photo opens at 2; other file types are ignored.
     */
    private void fileOpenHandler(FileNode fileNode) {
        int position;
        Bundle bundle = new Bundle();

        if (fileNode.getmFileType() == 1) {
            position = InitCameraDataInstance.getInstance().getFilePhototArray().indexOf(fileNode);
            bundle.putInt(Constant.FILENODE_OPEN_POSITION, position);
            bundle.putBoolean(Constant.PHOTO_VIEW_COMPARE, false);
            MainFrameHandleInstance.getInstance().showPhotoPreviewActivity(this, bundle);
        } else if (fileNode.getmFileType() == 2) {
            position = InitCameraDataInstance.getInstance().getFileVideoArray().indexOf(fileNode);
            bundle.putInt(Constant.FILENODE_OPEN_POSITION, position);
            MainFrameHandleInstance.getInstance().showVideoPlayerActivity(this, bundle);
        }
    }

    /**
     * The label text itself holds the state: showing the select-all string means the next tap
     * selects everything and flips the label to unselect-all.
     */
    private void selecOrUnselectAll() {
        final boolean isSelectAll;
        if (mLeftSelect.getText().toString().equals(Strings.getString(R.string.File_Manager_Edit_Select_All, this))) {
            isSelectAll = true;
            mLeftSelect.setText(Strings.getString(R.string.File_Manager_Edit_Unselect_All, this));
        } else {
            isSelectAll = false;
            mLeftSelect.setText(Strings.getString(R.string.File_Manager_Edit_Select_All, this));
        }
        // Selection of every node runs off the UI thread; messages 1 and 4 then refresh the title,
        // adapters and buttons.
        new Thread() {
            @Override
            public void run() {
                InitCameraDataInstance.getInstance().setCameraDataIsSelectAll(isSelectAll);
                mHandler.sendEmptyMessage(1);
                mHandler.sendEmptyMessage(4);
            }
        }.start();
    }

    /**
     * Restores the normal top bar and hides the bottom delete and share bar.
     */
    private void exitEditMode() {
        mTopTitle.setText(Strings.getString(R.string.File_Show_Manager_Title, this));
        isEditMode = false;
        mBottomLayout.setVisibility(View.GONE);
        mTopEdit.setVisibility(View.VISIBLE);
        mTopCamera.setVisibility(View.VISIBLE);
        mLeftSelect.setVisibility(View.GONE);
        mRightCancel.setVisibility(View.GONE);
        if (mCameraDataShowDetailAdapter != null && mCameraDataShowGridAdapter != null) {
            mCameraDataShowDetailAdapter.setIsEditMode(false);
            mCameraDataShowGridAdapter.setIsEditMode(false);
        }

        // All selections are cleared in the background so the next edit session starts from none.
        new Thread() {
            @Override
            public void run() {
                InitCameraDataInstance.getInstance().setCameraDataIsSelectAll(false);
            }
        }.start();
    }

    private void joinEditMode() {

        // Entering edit mode starts with zero selected, so the title is formatted with "0".
        mTopTitle.setText(String.format(Strings.getString(R.string.File_Show_Manager_Title_Select, this), "0"));
        isEditMode = true;
        mBottomLayout.setVisibility(View.VISIBLE);
        mTopEdit.setVisibility(View.GONE);
        mTopCamera.setVisibility(View.GONE);
        mLeftSelect.setVisibility(View.VISIBLE);
        mRightCancel.setVisibility(View.VISIBLE);
        // The left label is reset to select-all, matching the empty selection.
        mLeftSelect.setText(Strings.getString(R.string.File_Manager_Edit_Select_All, this));
        mRightCancel.setText(Strings.getString(R.string.App_Button_Cancel, this));

        if (mCameraDataShowDetailAdapter != null && mCameraDataShowGridAdapter != null) {
            mCameraDataShowDetailAdapter.setIsEditMode(true);
            mCameraDataShowGridAdapter.setIsEditMode(true);
        }
    }

    /**
     * Toggles between the two modes; any other stored value leaves the mode unchanged.
     */
    private void changeShowMode() {

        if (mCurrentShowMode == Constant.SHOW_MODE_TIME) {
            changeShowMode(Constant.SHOW_MODE_GRID);
        } else if (mCurrentShowMode == Constant.SHOW_MODE_GRID) {
            changeShowMode(Constant.SHOW_MODE_TIME);
        }
    }

    /**
     * The field is stored first; a value matching neither mode is kept but changes no view.
     */
    private void changeShowMode(int mode) {


        mCurrentShowMode = mode;
        if (mCurrentShowMode == Constant.SHOW_MODE_TIME) {
            mChangeShow.setImageResource(R.drawable.ic_show_time_line);
            mTimeGridview.setVisibility(View.VISIBLE);
            mGridview.setVisibility(View.GONE);
        } else if (mCurrentShowMode == Constant.SHOW_MODE_GRID) {
            mChangeShow.setImageResource(R.drawable.ic_show_grid);
            mTimeGridview.setVisibility(View.GONE);
            mGridview.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Phones are locked to portrait, other screens to landscape.
     */
    private void setPhoneOrLand() {
        if (AppSrceenInfo.getInstance().isPhoneVersion()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    private DeviceInsertRegisterReceiver mDeviceInsertRegisterReceiver = null;

    /**
     * Only the "DeviceInsert" action is added to the filter.
     */
    public void registerBoadcastReceiverHandle() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DeviceInsert");
        mDeviceInsertRegisterReceiver = new DeviceInsertRegisterReceiver();
        registerReceiver(mDeviceInsertRegisterReceiver, intentFilter);
    }

    private class DeviceInsertRegisterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String strAction = intent.getAction();
            LogWD.writeMsg(this, 8, "HomePageRegisterReceiver onReceive() action = " + strAction);
            // Each handled action finishes the activity.
            switch (strAction) {
                case "DeviceInsert":
                    FileShowManagerActivity.this.finish();
                    break;
                case "DeviceStatusChangeNotifyReflash":
                    FileShowManagerActivity.this.finish();
                    break;

                default:
                    break;
            }
        }
    }

}
