/*
 * Adds sticky headers to the album grid adapter, which still supplies the cells and their data.
 * Header ids and header text are read by position from the same list the cells use. Each header
 * shows the time tag of the file at its position and, when counting is on and the map holds that
 * tag, the size of that tag's list. Changing edit mode refreshes the whole grid.
 */
package com.ixvovo.application.filemanager.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvovo.application.bean.FileNode;
import com.ixvovo.application.stickygridheaders.StickyGridHeadersGridView;
import com.ixvovo.application.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.ypcc.otgcamera.R;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Time-line view of the album: the cells of CameraDataShowGridAdapter, with the files of one day
 * (same head id, given by InitCameraDataInstance.selectHeadIdDay) under one header showing the day.
 */
public class CameraDataShowDetailAdapter extends CameraDataShowGridAdapter implements StickyGridHeadersSimpleAdapter {

    private Context mContext;
    private List<FileNode> sortFileList;
    /** the time-line grid showing this adapter */
    private StickyGridHeadersGridView mGridView;
    /** files per time tag; the header shows how many the day holds */
    private LinkedHashMap<String, LinkedList<FileNode>> mTimeInfoList;
    private boolean isShowHeaderCount;

    public CameraDataShowDetailAdapter(Context context,
                                       List<FileNode> sortFileList,
                                       StickyGridHeadersGridView gridView,
                                       Handler mHandler,
                                       LinkedHashMap<String, LinkedList<FileNode>> timeInfoList,
                                       boolean isShowHeaderCount) {
        super(context, mHandler, sortFileList, false);
        this.mContext = context;
        // This list is kept here as well so that header lookups use the same positions as the
        // cells; files that share a head id need to sit next to each other to end up under one
        // header.
        this.sortFileList = sortFileList;
        this.mGridView = gridView;
        this.mTimeInfoList = timeInfoList;
        this.isShowHeaderCount = isShowHeaderCount;
    }

    @Override
    public long getHeaderId(int position) {
        // For example, every file whose head id is 3 reports 3 here and so falls under the same
        // header.
        return sortFileList.get(position).getHeadId();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder;
        // Holder pattern: a recycled header already carries its two TextViews in its tag, so the
        // lookups happen only once per inflated view.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_time_line_header, null);
            holder = new HeaderHolder();
            holder.timeText = (TextView) convertView.findViewById(R.id.time_line_header_text);
            holder.countText = (TextView) convertView.findViewById(R.id.time_line_header_count);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }
        String timeTag = sortFileList.get(position).getTimtTag();
        holder.timeText.setText(timeTag);
        // A null map, or a tag that is not in it, hides the count instead of failing. For example,
        // if the tag maps to a list of 4 files and counting is on, the header shows 4.
        LinkedList<FileNode> dayFiles = mTimeInfoList == null ? null : mTimeInfoList.get(timeTag);
        if (isShowHeaderCount && dayFiles != null) {
            holder.countText.setVisibility(View.VISIBLE);
            holder.countText.setText(String.valueOf(dayFiles.size()));
        } else {
            // GONE is set explicitly because a recycled header may still show the count of another
            // day.
            holder.countText.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class HeaderHolder {
        TextView timeText;
        TextView countText;
    }

    @Override
    public void setIsEditMode(boolean isEditMode) {
        super.setIsEditMode(isEditMode);
        // Redraws all cells and headers after the superclass has recorded the new mode.
        notifyDataSetChanged();
    }
}
