/*
 * A confirmation dialog that, when OK is pressed, deletes the given file nodes from disk on a
 * background thread. Each node whose file is really deleted is also removed from the shared lists
 * held by InitCameraDataInstance. The caller's Handler receives message 5 before the work starts.
 * When the work ends it receives message 3, whose obj is a Boolean that is false if any single
 * delete failed. The view fields are set in onCreate, so clicks can only arrive after it has run.
 */
package com.ixvovo.application.filemanager.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.bean.FileNode;
import com.ixvovo.application.filemanager.handler.InitCameraDataInstance;
import com.ypcc.otgcamera.R;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class DeleteFiledialog extends Dialog implements View.OnClickListener
{
    private Context mContext;
    private TextView mDeleteFileTitle;
    private TextView mDeleteFileOk;
    private TextView mDeleteFileCancel;
    private Handler mHandler;
    /**
     * The nodes to delete, kept by reference and read later on the worker thread, so the caller
     * should not change this list while a delete is running.
     */
    private List<FileNode> fileNodeArray;

    public DeleteFiledialog(Context context, Handler handler, List<FileNode> fileNodeArray, int theme)
    {
        super(context, theme);
        this.mContext = context;
        this.mHandler = handler;
        this.fileNodeArray = fileNodeArray;
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must define the three ids looked up in initView, or findViewById returns null
        // and the setText calls fail.
        setContentView(R.layout.dialog_delete_file);
        initView();
        initListener();
    }

    private void initView()
    {
        this.mDeleteFileTitle = ((TextView)findViewById(R.id.dialog_delete_title));
        this.mDeleteFileCancel = ((TextView)findViewById(R.id.dialog_bottom_button_cancel));
        this.mDeleteFileOk = ((TextView)findViewById(R.id.dialog_bottom_button_ok));

        this.mDeleteFileTitle.setText(Strings.getString(R.string.File_Manager_Ensure_Delete_File, this.mContext));
        this.mDeleteFileCancel.setText(Strings.getString(R.string.App_Button_Cancel, this.mContext));
        this.mDeleteFileOk.setText(Strings.getString(R.string.App_Button_OK, this.mContext));
    }

    private void initListener()
    {
        this.mDeleteFileCancel.setOnClickListener(this);
        this.mDeleteFileOk.setOnClickListener(this);
    }

    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.dialog_bottom_button_cancel:
                dismiss();
                break;
            case R.id.dialog_bottom_button_ok:
                // The dialog closes first, and deletion then runs off the UI thread, so the click
                // returns at once.
                dismiss();
                deleteAllSelectFile();
        }
    }

    private void deleteAllSelectFile()
    {
        // Code 5 matches INIT_CAMERA_START_DELETE_DATA and is sent from the UI thread before the
        // worker starts, so the handler sees it before the result message.
        this.mHandler.sendEmptyMessage(5);
        new Thread()
        {
            public void run()
            {
                boolean deleteSuccess = true;
                // These are the live shared lists, not copies, so the removals below change what
                // every other holder of them sees.
                List<FileNode> fileArray = InitCameraDataInstance.getInstance()
                                                                .getFileArray();
                List<FileNode> fileSelectArray = InitCameraDataInstance.getInstance()
                                                                       .getFileSelectArray();
                LinkedHashMap<String, LinkedList<FileNode>> timeTagArrays = InitCameraDataInstance.getInstance()
                                                                                                  .getTimeTagArrays();

                for (FileNode f : DeleteFiledialog.this.fileNodeArray)
                    if (new File(f.getmFilePath()).delete())
                    {
                        // The time tag must already be a key in timeTagArrays, which
                        // selectHeadIdDay fills; otherwise get returns null and the remove below
                        // fails.
                        LinkedList<FileNode> linkedListOfSameTag = timeTagArrays.get(f.getTimtTag());
                        fileArray.remove(f);
                        linkedListOfSameTag.remove(f);
                        fileSelectArray.remove(f);
                        // Type 1 is a photo and type 2 a video, as AdapterType assigns them; other
                        // types exist only in the general lists.
                        if (f.getmFileType() == 1)
                            InitCameraDataInstance.getInstance().getFilePhototArray().remove(f);
                        else if (f.getmFileType() == 2)
                            InitCameraDataInstance.getInstance().getFileVideoArray().remove(f);
                    }
                    else
                        deleteSuccess = false;

                // Code 3 matches INIT_CAMERA_DELETE_DATA; with an empty node list the loop never
                // runs and the result is true.
                Message msg = Message.obtain();
                msg.what = 3;
                msg.obj = Boolean.valueOf(deleteSuccess);
                DeleteFiledialog.this.mHandler.sendMessage(msg);
            }
        }
        .start();
    }
}
