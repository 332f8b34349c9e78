/*
 * Binds a list of FileNode entries to grid cells, showing a thumbnail, a duration label for videos
 * and selection overlays in edit mode. getView reuses cell views through ViewHolder and hands each
 * thumbnail to Glide via setThumb. A video with no cached duration starts a background thread that
 * measures the file, stores the text on the FileNode and posts a message to the adapter's own
 * Handler. That Handler then writes the text into the cell. A change made with setIsEditMode shows
 * only when cells are next bound.
 */
package com.ixvovo.application.filemanager.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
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
import com.ypcc.otgcamera.R;

import java.util.List;

public class CameraDataShowGridAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied; the duration thread and the Handler both index into this same
     * list by position.
     */
    private List<FileNode> sortFileList;
    private Context mContext;
    private Handler mHandler;
    private boolean isEditMode;

    /**
     * Message code the duration thread uses; the Handler acts only on this value.
     */
    public static final int GET_VIDEO_TIME_LENGTH = 0x00;

    public CameraDataShowGridAdapter(Context context,
                                     Handler mHandler,
                                     List<FileNode> sortFileList,
                                     boolean isSelectMode) {
        mContext = context;
        this.mHandler = mHandler;
        this.sortFileList = sortFileList;
        this.isEditMode = isSelectMode;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both report zero items, so getView is never asked for a
        // cell.
        if (sortFileList == null || sortFileList.size() == 0) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled cells keep their old state, so each branch below must set every overlay and
        // label explicitly.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.camera_datafile_chirld_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FileNode fileNode = sortFileList.get(position);
        // file type 2 is video
        if (fileNode.getmFileType() == 2) {
            holder.videoTime.setVisibility(View.VISIBLE);
            // An empty duration means it has not been measured yet; once the thread stores it on
            // the node, later binds read it directly.
            if (TextUtils.isEmpty(fileNode.getTimgLength())) {
                getVideoTime(holder.videoTime, position);
            } else {
                holder.videoTime.setText(fileNode.getTimgLength());
            }
        } else {
            holder.videoTime.setVisibility(View.GONE);
        }
        setThumb(fileNode, holder.thumbImage);

        // Outside edit mode both overlays are hidden; in edit mode the mask and the check mark
        // follow the node's selection flag together.
        if (isEditMode == false) {
            holder.maskImage.setVisibility(View.GONE);
            holder.selectImage.setVisibility(View.GONE);
        } else {
            if (fileNode.ismFileIsSelected() == true) {
                holder.selectImage.setVisibility(View.VISIBLE);
                holder.maskImage.setVisibility(View.VISIBLE);
            } else {
                holder.selectImage.setVisibility(View.GONE);
                holder.maskImage.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView thumbImage;
        ImageView maskImage;
        ImageView selectImage;
        TextView videoTime;

        public ViewHolder(View view) {
            thumbImage = (ImageView) view.findViewById(R.id.camera_data_thumb);
            maskImage = (ImageView) view.findViewById(R.id.camera_data_mask);
            selectImage = (ImageView) view.findViewById(R.id.camera_data_select);
            videoTime = (TextView) view.findViewById(R.id.camera_video_data_time);
        }
    }

    public void setIsEditMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    /**
     * Bound to the Looper of the thread that constructs the adapter. Messages carry the position
     * in arg1 and the target label in obj.
     */
    private Handler handler = new Handler() {

        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == GET_VIDEO_TIME_LENGTH) {
                TextView textView = (TextView) msg.obj;
                textView.setText(sortFileList.get(msg.arg1).getTimgLength());
            }
        }

    };


    /**
     * Runs the measurement off the calling thread, and the label is only touched back on the
     * Handler's thread.
     */
    private void getVideoTime(final TextView textView, final int position) {

        new Thread() {
            @Override
            public void run() {
                FileNode node = sortFileList.get(position);
                int videoLength = FileUtil.getVideoTime(node.getmFilePath());
                // A zero or negative result is stored as "00:00:00", so the node is not measured
                // again on later binds.
                if (videoLength <= 0) {
                    node.setTimgLength("00:00:00");
                } else {
                    node.setTimgLength(VideoUtils.timeToStr(videoLength));
                }
                Message message = Message.obtain();
                message.what = GET_VIDEO_TIME_LENGTH;
                message.obj = textView;
                message.arg1 = position;
                handler.sendMessage(message);
            }
        }.start();
    }


    private void setThumb(FileNode node, ImageView view) {
        String path = node.getmFilePath();
        // AVI files get a cached JPEG instead. For a name whose prefix is P, the path becomes the
        // camera data path + "/.Thumbs/P.jpg".
        if (path.endsWith(".avi")) {
            String prefixFromName = UtilTools.getPrefixFromName(node.getmFileName());
            path = AppPathInfo.getSaveCameraDataPath() + "/.Thumbs/" + prefixFromName + ".jpg";
        }
        // The placeholder and the error image are both the type icon from AdapterType, so a
        // missing thumbnail falls back to that icon.
        Glide
                .with(mContext)
                .load(path)
                .placeholder(AdapterType.getPicID(node.getmFileType()))
                .error(AdapterType.getPicID(node.getmFileType())).into(view);

    }
}
