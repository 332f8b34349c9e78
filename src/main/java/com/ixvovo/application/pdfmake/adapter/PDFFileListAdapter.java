/*
 * Binds a list of FileNode entries to list rows, showing each entry's name, time and size and,
 * only while edit mode is on, a selection icon that reflects the node's selected flag. getView
 * builds or reuses a row and keeps its child views in a ViewHolder stored as the row's tag.
 * reflashItem2SelectStatus reads that tag back to update the icon of a row already on screen
 * without rebinding it. The list and the edit flag are held by reference and set from outside, and
 * existing rows reflect a change only when they are bound again.
 */
package com.ixvovo.application.pdfmake.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvovo.application.bean.FileNode;
import com.ypcc.otgcamera.R;

import java.util.List;

public class PDFFileListAdapter extends BaseAdapter {
    private Context mContext;

    private List<FileNode> mFileList;
    /**
     * Read on every getView call; when false, the selection icon and its container are set to GONE
     * so they take no space in the row.
     */
    protected boolean mIsEditMode;

    public PDFFileListAdapter(Context context, List<FileNode> mFileList){
        this.mContext = context;
        this.mFileList = mFileList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows instead of throwing; getItem and
        // getView index the list directly and are only asked for positions below this count.
        if (mFileList!=null&&mFileList.size()>0){
            return mFileList.size();
        }else{
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return mFileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an entry's id changes whenever entries before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder = null;
        // A null convertView means no recycled row is available, so one is inflated and given a
        // new ViewHolder as its tag; later reuse of that row skips the findViewById lookups.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.pdf_file_list_item, null);
            mHolder = new ViewHolder(convertView);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        FileNode fileNode = mFileList.get(position);
        // Visibility is set in both branches because a recycled row may still carry the state of
        // the entry it showed before.
        if (mIsEditMode) {
            mHolder.fileIsSelect.setVisibility(View.VISIBLE);
            mHolder.fileIsSelectRl.setVisibility(View.VISIBLE);
            if (fileNode.ismFileIsSelected()) {
                mHolder.fileIsSelect.setImageResource(R.drawable.ic_file_select);
            } else {
                mHolder.fileIsSelect.setImageResource(R.drawable.ic_file_unselect);
            }
        } else {
            mHolder.fileIsSelect.setVisibility(View.GONE);
            mHolder.fileIsSelectRl.setVisibility(View.GONE);
        }
        mHolder.fileName.setText(fileNode.getmFileName());
        mHolder.fileTime.setText(fileNode.getmFileTime());
        mHolder.fileSize.setText(fileNode.getmFileSize());
        return convertView;
    }

    /**
     * Holds the five child views of one row; it is created once per inflated row and fetched back
     * through the row's tag.
     */
    private class ViewHolder {
        TextView fileName;
        TextView fileTime;
        TextView fileSize;
        ImageView fileIsSelect;
        RelativeLayout fileIsSelectRl;

        public ViewHolder(View convertView) {
            fileName = (TextView) convertView.findViewById(R.id.explor_file_name);
            fileTime = (TextView) convertView.findViewById(R.id.explor_file_time);
            fileSize = (TextView) convertView.findViewById(R.id.explor_file_size);
            fileIsSelect = (ImageView) convertView.findViewById(R.id.explor_file_select);
            fileIsSelectRl = (RelativeLayout) convertView.findViewById(R.id.explor_file_select_rl);
        }
    }

    /**
     * Refreshes only the selection icon of a row that is already displayed, using the ViewHolder
     * that getView placed in its tag, so itemView must be a row made by this adapter. Visibility
     * is left alone, so the change is only seen while edit mode shows the icon.
     */
    public void reflashItem2SelectStatus(int position, View itemView){
        ViewHolder mHolder = (ViewHolder) itemView.getTag();
        FileNode mExplorFile = mFileList.get(position);
        if(mExplorFile.ismFileIsSelected()){
            mHolder.fileIsSelect.setImageResource(R.drawable.ic_file_select);
        }else{
            mHolder.fileIsSelect.setImageResource(R.drawable.ic_file_unselect);
        }
    }

    public boolean ismIsEditMode() {
        return mIsEditMode;
    }

    public void setmIsEditMode(boolean mIsEditMode) {
        this.mIsEditMode = mIsEditMode;
    }

    /**
     * Replaces the backing list by reference; rows on screen keep the old data until they are
     * bound again.
     */
    public void setmFileList(List<FileNode> mFileList){
        this.mFileList = mFileList;
    }
}
