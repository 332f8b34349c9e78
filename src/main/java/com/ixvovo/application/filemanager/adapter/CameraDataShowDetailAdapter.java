package com.ixvovo.application.filemanager.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvovo.application.bean.FileNode;
import com.ixvovo.application.filenodehandler.AdapterType;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.i4seasonUtil.FileUtil;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.i4seasonUtil.VideoUtils;
import com.ixvovo.application.stickygridheaders.StickyGridHeadersGridView;
import com.ixvovo.application.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.ypcc.otgcamera.R;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Time-line view of the album: the files of one day (same head id, given by
 * InitCameraDataInstance.selectHeadIdDay) sit under one header showing the day. Cells show the
 * thumbnail, the length of videos, and in edit mode the mark of selected files.
 */
public class CameraDataShowDetailAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

    private Context mContext;
    private List<FileNode> sortFileList;
    /** the time-line grid showing this adapter */
    private StickyGridHeadersGridView mGridView;
    private Handler mHandler;
    /** files per time tag; the header shows how many the day holds */
    private LinkedHashMap<String, LinkedList<FileNode>> mTimeInfoList;
    private boolean isShowHeaderCount;
    private boolean isEditMode = false;

    public CameraDataShowDetailAdapter(Context context,
                                       List<FileNode> sortFileList,
                                       StickyGridHeadersGridView gridView,
                                       Handler mHandler,
                                       LinkedHashMap<String, LinkedList<FileNode>> timeInfoList,
                                       boolean isShowHeaderCount) {
        this.mContext = context;
        this.sortFileList = sortFileList;
        this.mGridView = gridView;
        this.mHandler = mHandler;
        this.mTimeInfoList = timeInfoList;
        this.isShowHeaderCount = isShowHeaderCount;
    }

    @Override
    public int getCount() {
        if (sortFileList == null) {
            return 0;
        }
        return sortFileList.size();
    }

    @Override
    public Object getItem(int position) {
        return sortFileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public long getHeaderId(int position) {
        return sortFileList.get(position).getHeadId();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder;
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
        LinkedList<FileNode> dayFiles = mTimeInfoList == null ? null : mTimeInfoList.get(timeTag);
        if (isShowHeaderCount && dayFiles != null) {
            holder.countText.setVisibility(View.VISIBLE);
            holder.countText.setText(String.valueOf(dayFiles.size()));
        } else {
            holder.countText.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.camera_datafile_chirld_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FileNode fileNode = sortFileList.get(position);
        // The tag tells a finished duration read whether this cell still shows the same file.
        holder.videoTime.setTag(fileNode);
        if (fileNode.getmFileType() == 2) {
            holder.videoTime.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(fileNode.getTimgLength())) {
                holder.videoTime.setText("");
                getVideoTime(holder.videoTime, fileNode);
            } else {
                holder.videoTime.setText(fileNode.getTimgLength());
            }
        } else {
            holder.videoTime.setVisibility(View.GONE);
        }
        setThumb(fileNode, holder.thumbImage);

        if (isEditMode && fileNode.ismFileIsSelected()) {
            holder.selectImage.setVisibility(View.VISIBLE);
            holder.maskImage.setVisibility(View.VISIBLE);
        } else {
            holder.selectImage.setVisibility(View.GONE);
            holder.maskImage.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView thumbImage;
        ImageView maskImage;
        ImageView selectImage;
        TextView videoTime;

        ViewHolder(View view) {
            thumbImage = (ImageView) view.findViewById(R.id.camera_data_thumb);
            maskImage = (ImageView) view.findViewById(R.id.camera_data_mask);
            selectImage = (ImageView) view.findViewById(R.id.camera_data_select);
            videoTime = (TextView) view.findViewById(R.id.camera_video_data_time);
        }
    }

    private static class HeaderHolder {
        TextView timeText;
        TextView countText;
    }

    public void setIsEditMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    private Handler handler = new Handler();

    /**
     * Reads the video length on a worker thread and keeps it in the FileNode, so later binds
     * reuse it; a length of 0 or less is kept as "00:00:00".
     */
    private void getVideoTime(final TextView textView, final FileNode node) {
        new Thread() {
            @Override
            public void run() {
                int videoLength = FileUtil.getVideoTime(node.getmFilePath());
                if (videoLength <= 0) {
                    node.setTimgLength("00:00:00");
                } else {
                    node.setTimgLength(VideoUtils.timeToStr(videoLength));
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only if the cell was not rebound to another file meanwhile.
                        if (textView.getTag() == node) {
                            textView.setText(node.getTimgLength());
                        }
                    }
                });
            }
        }.start();
    }

    private void setThumb(FileNode node, ImageView view) {
        String path = node.getmFilePath();
        // .avi files have their thumbnail as a .jpg of the same name in the ".Thumbs" folder.
        if (path.endsWith(".avi")) {
            String prefixFromName = UtilTools.getPrefixFromName(node.getmFileName());
            path = AppPathInfo.getSaveCameraDataPath() + "/.Thumbs/" + prefixFromName + ".jpg";
        }
        Glide.with(mContext)
                .load(path)
                .placeholder(AdapterType.getPicID(node.getmFileType()))
                .error(AdapterType.getPicID(node.getmFileType()))
                .into(view);
    }
}
