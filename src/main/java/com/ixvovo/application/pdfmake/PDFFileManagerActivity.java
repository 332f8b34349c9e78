/*
 * Shows the PDF files found in the app's PDF save directory, opens one in an external viewer on
 * tap, and in an edit mode lets the user select, delete or share them. Scanning, selection
 * counting and deletion run on short background threads, and each posts a message code to
 * mHandler, which updates the views on the main thread. Selection state is the selected flag on
 * each FileNode in mPdfLists, which the adapter is built from; mSelectFileNodes is the latest
 * snapshot of the selected nodes, and delete and share act on it. A selection change follows a
 * fixed chain: REFLASH_BOTTOM_STATUS, then acceptSelectPdf2Thread, then
 * REFLASH_BOTTOM_STATUS_PAGE, which stores the snapshot and sets the bottom buttons.
 */
package com.ixvovo.application.pdfmake;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.bean.FileNode;
import com.ixvovo.application.filenodehandler.AdapterType;
import com.ixvovo.application.filenodehandler.ComparatorFile;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.i4seasonUtil.AppSrceenInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.FileUtil;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;
import com.ixvovo.application.pdfmake.adapter.PDFFileListAdapter;
import com.ypcc.otgcamera.R;
import com.zyao89.view.zloading.Z_TYPE;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 展示所有已保存PDF的管理界面，可使用PDF默认打开方式查看PDF，可删除PDF,可分享PDF
 */
public class PDFFileManagerActivity extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener{

    /**
     * Message codes for mHandler; each marks the end of one background step or asks for one view
     * refresh.
     */
    private static final int ACCEPT_PDF_LIST_FINISH = 0;
    private static final int REFLASH_ADAPTER = 1;
    private static final int REFLASH_BOTTOM_STATUS = 2;
    private static final int REFLASH_BOTTOM_STATUS_PAGE = 3;
    private static final int REFLASH_DELETE_FINISH = 4;

    //top bar
    private ImageView mTopBack;
    private ImageView mTopEdit;
    private TextView mTopTitle;
    private TextView mLeftSelect;
    private TextView mRightCancel;

    //bottom bar
    private RelativeLayout mBottomLayout;
    private LinearLayout mBottomDelete;
    private LinearLayout mBottomShare;

    //FileList
    private ListView mListView;
    private PDFFileListAdapter mPdfFileListAdapter;
    /**
     * Filled by acceptPdfFiles and shrunk by deleteSelectPdf; the adapter is built from this same
     * list, so item positions index into it.
     */
    protected List<FileNode> mPdfLists = new ArrayList<FileNode>();

    //no data saved
    protected LinearLayout mNoDataSaved;
    protected TextView mNoDataSavedText;

    /**
     * Null until the first REFLASH_BOTTOM_STATUS_PAGE arrives; after that it holds the selection
     * as of the most recent recount, not the live flags.
     */
    protected List<FileNode> mSelectFileNodes;

    //handler
    private Handler mHandler = new Handler(){
        // The Handler is created while the activity is being constructed, so it runs on the main
        // thread, and every case here may touch views.
        public void dispatchMessage(android.os.Message msg){
            switch (msg.what){
                // Hides the spinner that initData showed, then builds the list or shows the empty
                // view.
                case ACCEPT_PDF_LIST_FINISH:
                    MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
                    reflashView2AcceptList();
                    break;

                case REFLASH_ADAPTER:
                    if (mPdfFileListAdapter != null){
                        mPdfFileListAdapter.notifyDataSetChanged();
                    };
                    break;

                case REFLASH_DELETE_FINISH:
                    MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
                    if(mPdfFileListAdapter != null) {
                        // The adapter gets the same mPdfLists instance that deleteSelectPdf
                        // already removed the deleted nodes from, then redraws.
                        mPdfFileListAdapter.setmFileList(mPdfLists);
                        mPdfFileListAdapter.notifyDataSetChanged();
                    }
                    // The empty-state view appears once the last listed file has been removed.
                    if (mPdfLists.size() == 0){
                        mNoDataSaved.setVisibility(View.VISIBLE);
                    };
                    UtilTools.showToast(PDFFileManagerActivity.this,
                            Strings.getString(R.string.File_Manager_Delete_Successfully,
                                    PDFFileManagerActivity.this));
                    break;

                // Recounts the selected nodes off the main thread; the result comes back as
                // REFLASH_BOTTOM_STATUS_PAGE.
                case REFLASH_BOTTOM_STATUS:
                    acceptSelectPdf2Thread();
                    break;

                case REFLASH_BOTTOM_STATUS_PAGE:
                   // msg.obj is the new list built by acceptSelectPdf, and it replaces the
                   // previous snapshot.
                   mSelectFileNodes = (List<FileNode>)msg.obj;
                    // The selection count is filled into the localized title format string.
                    mTopTitle.setText(String.format(
                            Strings.getString(R.string.File_Show_Manager_Title_Select,
                                    PDFFileManagerActivity.this),
                            mSelectFileNodes.size()));
                    // Zero selected disables both buttons. Two or more enable only delete, because
                    // share sends a single document. Exactly one enables both. For example, 3
                    // selected gives delete enabled and share disabled.
                    if (mSelectFileNodes.size() == 0){
                        mBottomDelete.setSelected(false);
                        mBottomShare.setSelected(false);
                        mBottomDelete.setEnabled(false);
                        mBottomShare.setEnabled(false);
                    }else if(mSelectFileNodes.size() > 1){
                        mBottomDelete.setSelected(true);
                        mBottomShare.setSelected(false);
                        mBottomDelete.setEnabled(true);
                        mBottomShare.setEnabled(false);
                    }else if(mSelectFileNodes.size() == 1){
                        mBottomDelete.setSelected(true);
                        mBottomShare.setSelected(true);
                        mBottomDelete.setEnabled(true);
                        mBottomShare.setEnabled(true);
                    }
                    break;
            }
        }
    };
    /**
     * Registered in onCreate through registerBoadcastReceiverHandle.
     */
    private PDFRegisterReceiver mRegisterBoadcastReceiver = null;

    /**
     * The progress dialog must be initialised before initData shows it, and initView must run
     * before initListener, which attaches listeners to the views it finds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_file_manager);
        MainFrameHandleInstance.getInstance().initCenterProgressDialog(this, Z_TYPE.SINGLE_CIRCLE);
        registerBoadcastReceiverHandle();
        setPhoneOrLand();
        initView();
        initData();
        initListener();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                // In edit mode, the first back press only leaves edit mode; a second press
                // finishes the activity.
                if (mPdfFileListAdapter != null && mPdfFileListAdapter.ismIsEditMode()){
                    exitEditMode();
                }else{
                    finish();
                }
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //初始化控件
    private void initView(){
        mTopBack = findViewById(R.id.app_topbar_left_image);
        mTopEdit = findViewById(R.id.app_topbar_right_image);
        mTopTitle = findViewById(R.id.app_topbar_center_text);
        mLeftSelect = findViewById(R.id.app_topbar_left_text);
        mRightCancel = findViewById(R.id.app_topbar_right_text);

        // Back and edit icons are shown for normal mode; joinEditMode hides them and exitEditMode
        // shows them again.
        mTopBack.setVisibility(View.VISIBLE);
        mTopBack.setImageResource(R.drawable.app_back_selecter);
        mTopEdit.setVisibility(View.VISIBLE);
        mTopEdit.setImageResource(R.drawable.ic_file_edit);

        mTopTitle.setText(Strings.getString(R.string.PDF_Show_History, this));

        mBottomLayout = findViewById(R.id.file_manager_bottom);
        mBottomDelete = findViewById(R.id.file_bottom_delete);
        mBottomShare = findViewById(R.id.file_bottom_share);
        mNoDataSaved = findViewById(R.id.file_manager_no_data_saved);
        mNoDataSavedText = findViewById(R.id.file_manager_no_data_saved_text);
        mNoDataSavedText.setText(Strings.getString(R.string.PDF_Show_History_No_Pdf, this));

        mListView = findViewById(R.id.file_list_lv);
    }

    private void initData(){
        // The spinner stays up until the ACCEPT_PDF_LIST_FINISH case hides it.
        MainFrameHandleInstance.getInstance().showCenterProgressDialog(true);
        acceptPdfFiles();
    }

    //获取保存pdf文件列表
    private void acceptPdfFiles(){
        new Thread(){
            @Override
            public void run() {
                // Clears the shared list before rescanning, so a repeated scan does not duplicate
                // entries.
                mPdfLists.clear();
                FileNode node = null;
                File file = new File(AppPathInfo.getSavePdfPath());
                // listFiles returns null when the path is not a readable directory; the list then
                // stays empty and the finish message is still sent.
                File[] files = file.listFiles();
                if (files != null){
                    for (File f: files){
                        // Only names ending in the saved-PDF suffix are kept; other files in the
                        // directory are ignored.
                        if ( f.getName().endsWith(Constant.SAVE_PDF_SUFFIX)){
                            node =new FileNode();
                            node.setmFileName(f.getName());
                            node.setmFilePath(f.getPath());
                            node.setmFileCreateTime(f.lastModified());
                            node.setmFileIsSelected(false);
                            node.setmFileType(AdapterType.getFileTypeMarked(UtilTools.getFileTypeFromName(f.getName())));
                            String time = UtilTools.getTimeFromLong(f.lastModified());
                            node.setmFileTime(time);
                            // The time tag is derived from the formatted time string, not from the
                            // raw timestamp.
                            node.setTimtTag(UtilTools.getTimeTag(time));
                            // The size is stored twice: formatted for display and as the raw byte
                            // count in text form.
                            node.setmFileSize(UtilTools.FormetFileSize(f.length() + ""));
                            node.setmFileSizeLong(f.length() + "");
                            node.setmFileIsSelected(false);
                            mPdfLists.add(node);
                        }
                    }
                    // Ordering comes from ComparatorFile and is applied only when the directory
                    // could be listed.
                    Collections.sort(mPdfLists,new ComparatorFile());
                }
                // Sent in every case, so the spinner is always dismissed once the scan ends.
                mHandler.sendEmptyMessage(ACCEPT_PDF_LIST_FINISH);
            }
        }.start();
    }

    //获取成功，刷新界面
    private void reflashView2AcceptList(){
        // The adapter is created only when at least one PDF exists; otherwise mPdfFileListAdapter
        // stays null and the edit toggle in onClick does nothing.
        if (mPdfLists.size() > 0){
            mPdfFileListAdapter = new PDFFileListAdapter(this,mPdfLists);
            mListView.setAdapter(mPdfFileListAdapter);
        }else{
            mNoDataSaved.setVisibility(View.VISIBLE);
        }
    }

    private void initListener(){
        mTopBack.setOnClickListener(this);
        mTopEdit.setOnClickListener(this);
        mLeftSelect.setOnClickListener(this);
        mRightCancel.setOnClickListener(this);
        mBottomShare.setOnClickListener(this);
        mBottomDelete.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.app_topbar_left_image:
                finish();
                break;

            // The edit icon (normal mode) and the cancel text (edit mode) share one toggle.
            case R.id.app_topbar_right_image:
            case R.id.app_topbar_right_text:
                if (mPdfFileListAdapter != null){
                    if (mPdfFileListAdapter.ismIsEditMode()){
                        exitEditMode();
                    }else{
                        joinEditMode();
                    }
                }
                break;

            case R.id.app_topbar_left_text:
                selecOrUnselectAll();
                break;

            case R.id.file_bottom_delete:
                // Deletes whatever the last recount captured; nothing happens before any selection
                // has been counted.
                if (mSelectFileNodes != null){
                    MainFrameHandleInstance.getInstance().showCenterProgressDialog(true);
                    deleteSelectPdf();
                }
                break;

            case R.id.file_bottom_share:
                // Share needs exactly one selected file, matching the state in which the share
                // button is enabled.
                if (mSelectFileNodes != null && mSelectFileNodes.size() == 1){
                    FileUtil.shareDoc(mSelectFileNodes.get(0).getmFilePath(), this);
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses position directly as an index into mPdfLists, the list the adapter was built from.
        // Items exist only when the adapter exists, so the adapter is non-null here.
        FileNode node = mPdfLists.get(position);
        if (!mPdfFileListAdapter.ismIsEditMode()){
            fileOpenHandler(node);
        }else{
           // Flips the flag, redraws only this row instead of the whole list, then starts a
           // recount so the title and bottom buttons follow.
           node.setmFileIsSelected(!node.ismFileIsSelected());
            View v = getViewByPosition(position,mListView);
            mPdfFileListAdapter.reflashItem2SelectStatus(position,v);
           mHandler.sendEmptyMessage(REFLASH_BOTTOM_STATUS);
        }
    }

    //点击文件item  打开文件查看
    private void fileOpenHandler(FileNode node){
        //调用 默认PDF  打开PDF
        File file = new File(node.getmFilePath());
        // NEW_TASK lets the viewer start as its own task, and the read grant gives it access to
        // the content URI.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri =FileProvider.getUriForFile(this, FunctionSwitch.authorities, file);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/pdf");
        startActivity(intent);
    }

    //获取列表中指定位置的item视图，不可见时由adapter生成
    public View getViewByPosition(int pos, ListView listView) {
        // Visible positions run from first to first + childCount - 1. For example, with first
        // visible 5 and 4 children, the last is 8: position 7 maps to child index 2, while
        // position 10 gets a fresh view from the adapter that is not attached to the list.
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        LogWD.writeMsg(this, 8, "getViewByPosition()");
        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    //退出编辑模式
    private void exitEditMode(){
        // Restores the normal top bar and hides the edit-mode controls.
        mTopTitle.setText(Strings.getString(R.string.PDF_Show_History,this));
        mBottomLayout.setVisibility(View.GONE);
        mTopEdit.setVisibility(View.VISIBLE);
        mTopBack.setVisibility(View.VISIBLE);
        mLeftSelect.setVisibility(View.GONE);
        mRightCancel.setVisibility(View.GONE);
        if (mPdfFileListAdapter != null){
            if (mPdfFileListAdapter != null){
                mPdfFileListAdapter.setmIsEditMode(false);
            }
        }
        // Clears every selection flag on a worker thread, then asks for a list redraw.
        new Thread(){
            @Override
            public void run() {
                for (FileNode n:mPdfLists) {
                    n.setmFileIsSelected(false);
                };
                mHandler.sendEmptyMessage(REFLASH_ADAPTER);
            }
        }.start();
    }

    //加入编辑模式
    private void joinEditMode(){
        // The title starts at zero selected; "0" is passed as a string into the format.
        mTopTitle.setText(String.format(Strings.getString(R.string.File_Show_Manager_Title_Select,this),"0"));
        mBottomLayout.setVisibility(View.VISIBLE);
        mTopEdit.setVisibility(View.GONE);
        mTopBack.setVisibility(View.GONE);
        mLeftSelect.setVisibility(View.VISIBLE);
        mRightCancel.setVisibility(View.VISIBLE);
        mLeftSelect.setText(Strings.getString(R.string.File_Manager_Edit_Select_All,this));
        mRightCancel.setText(Strings.getString(R.string.App_Button_Cancel,this));
        if (mPdfFileListAdapter != null){
            if (mPdfFileListAdapter != null){
                mPdfFileListAdapter.setmIsEditMode(true);
            }
        }
        // Triggers a redraw so rows are drawn with the adapter's edit-mode flag now set.
        mHandler.sendEmptyMessage(REFLASH_ADAPTER);
    }

    //选中所有， 取消所有
    private void selecOrUnselectAll(){
        boolean isSelectAll = false;
        // The label's current text decides the action. If it reads "select all", every node is
        // selected and the label becomes "unselect all"; otherwise every node is cleared and the
        // label goes back to "select all".
        if (mLeftSelect.getText().toString().equals(Strings.getString(
                R.string.File_Manager_Edit_Select_All,this))){
            isSelectAll = true;
            mLeftSelect.setText(Strings.getString(R.string.File_Manager_Edit_Unselect_All,this));
        }else{
            mLeftSelect.setText(Strings.getString(R.string.File_Manager_Edit_Select_All,this));
        }
        // Copied into an effectively final local so the anonymous thread can read it.
        boolean finalIsSelectAll = isSelectAll;
        new Thread(){
            @Override
            public void run() {
                for (FileNode n:mPdfLists) {
                    n.setmFileIsSelected(finalIsSelectAll);
                };
                // Two refreshes follow: redraw the rows, then recount the selection for the title
                // and buttons.
                mHandler.sendEmptyMessage(REFLASH_ADAPTER);
                mHandler.sendEmptyMessage(REFLASH_BOTTOM_STATUS);
            }
        }.start();
    }

    //获取选择的所有文件
    private List<FileNode> acceptSelectPdf(){
        // Always returns a new list, which is empty when nothing is selected, and never null.
        List<FileNode> mSelectLists = new ArrayList<>();
        if (mPdfLists != null){
            for (FileNode n:mPdfLists) {
                if (n.ismFileIsSelected()){
                    mSelectLists.add(n);
                }
            }
        }

        return mSelectLists;
    }

    //获取选择的所有文件 -- 使用自线程
    private void acceptSelectPdf2Thread(){
        new Thread(){
            @Override
            public void run() {
                List<FileNode> last = acceptSelectPdf();
                // Message.obtain takes a message from the shared pool instead of allocating one;
                // it carries the selection list to the handler.
                Message msg = Message.obtain();
                msg.obj = last;
                msg.what = REFLASH_BOTTOM_STATUS_PAGE;
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    //删除文件
    private void deleteSelectPdf(){
        new Thread(){
            public void run() {
                // A node leaves mPdfLists only when File.delete returns true, so files that fail
                // to delete stay listed.
                for (FileNode f :mSelectFileNodes){
                    String path  = f.getmFilePath();
                    File file =new File(path);
                    boolean delete = file.delete();
                    LogWD.writeMsg(this,64,"delete pdf filePath: " +
                            path + "  delete: " + delete);
                    if (delete) {
                        mPdfLists.remove(f);
                    }
                }
                // Finish runs before the recount; by then the deleted nodes are gone from
                // mPdfLists, so the recount yields the remaining selection and resets the buttons.
                mHandler.sendEmptyMessage(REFLASH_DELETE_FINISH);
                mHandler.sendEmptyMessage(REFLASH_BOTTOM_STATUS);
            }
        }.start();
    }

    //判断当前界面模式是否是横屏模式
    private void setPhoneOrLand() {
        // Phone layouts are fixed to portrait; all other devices are fixed to landscape.
        if (AppSrceenInfo.getInstance().isPhoneVersion()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Listens for three custom broadcast actions, handled by PDFRegisterReceiver.
     */
    public void registerBoadcastReceiverHandle(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DeviceStatusChangeNotifyReflash");
        intentFilter.addAction("languageChangeNotify");
        intentFilter.addAction("DeviceInsert");
        mRegisterBoadcastReceiver = new PDFRegisterReceiver();
        registerReceiver(mRegisterBoadcastReceiver,intentFilter);
    }

    /**
     * 广播接受者
     */
    private class PDFRegisterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogWD.writeMsg(this, 8,"HomePageRegisterReceiver onReceive() action = " + action);
            // Device status changes and device insertion hand control to showInitActivity. Other
            // registered actions, such as languageChangeNotify, reach only the log line above.
            switch (action){
                case "DeviceStatusChangeNotifyReflash":
                case "DeviceInsert":
                    MainFrameHandleInstance.getInstance().showInitActivity(PDFFileManagerActivity.this);
                    break;
            }
        }
    }
}
