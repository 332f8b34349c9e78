/*
 * Binds a list of FileNode paths to thumbnail items of equal width in a RecyclerView; each width
 * is the strip's inner width divided by the visible count for the current orientation. Glide loads
 * each thumbnail centre-cropped, and the item at mCurrPosition is drawn framed and fully opaque.
 * The setters for the list and the current position do not notify the adapter, so the caller must
 * call a notify method afterwards for the change to show. Taps are reported as the holder's live
 * adapter position.
 */
package com.ixvovo.application.photopreview.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixvovo.application.bean.FileNode;
import com.ypcc.otgcamera.R;

import java.util.List;

/**
 * Thumbnail strip under the photo viewer. The strip shows 9 thumbnails in portrait and 17 in
 * landscape, so the middle one is the 5th or the 9th (the viewer relies on that when the strip
 * stops). The thumbnail of the current photo is framed; a tap reports its position.
 */
public class HorizontalThumbAdapter extends RecyclerView.Adapter<HorizontalThumbAdapter.ThumbViewHolder> {

    public interface onThumbViewClickListener {
        void onThumbViewClick(int position);
    }

    private static final int VISIBLE_COUNT_PORTRAIT = 9;
    private static final int VISIBLE_COUNT_LANDSCAPE = 17;

    private Context mContext;
    private List<FileNode> mFileNodeArray;
    /**
     * Compared with each bound position; a value outside the list leaves no thumbnail framed.
     */
    private int mCurrPosition;
    private onThumbViewClickListener mOnThumbViewClickListener;

    public HorizontalThumbAdapter(Context context, List<FileNode> fileNodeArray, int currPosition) {
        this.mContext = context;
        this.mFileNodeArray = fileNodeArray;
        this.mCurrPosition = currPosition;
    }

    public void setmCurrPosition(int currPosition) {
        this.mCurrPosition = currPosition;
    }

    public void setFileNodeArray(List<FileNode> fileNodeArray) {
        this.mFileNodeArray = fileNodeArray;
    }

    public void setOnThumbViewClickListener(onThumbViewClickListener listener) {
        this.mOnThumbViewClickListener = listener;
    }

    @Override
    public ThumbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_photo_thumb, parent, false);
        // Orientation is read when a holder is created, so holders made before a rotation keep
        // their old width until the view recreates them.
        int visibleCount = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? VISIBLE_COUNT_LANDSCAPE : VISIBLE_COUNT_PORTRAIT;
        // Example: a strip 1080 px wide without padding in portrait gives 1080 / 9 = 120 px per
        // item; integer division drops any remainder, so 1000 / 9 gives 111.
        int stripWidth = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        // Before the first layout the parent is 0 wide, so the screen width is used instead.
        if (stripWidth <= 0) {
            stripWidth = mContext.getResources().getDisplayMetrics().widthPixels;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = stripWidth / visibleCount;
        view.setLayoutParams(params);
        return new ThumbViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ThumbViewHolder holder, int position) {
        FileNode fileNode = mFileNodeArray.get(position);
        boolean isCurrent = position == mCurrPosition;
        holder.itemView.setBackgroundColor(isCurrent
                ? mContext.getResources().getColor(R.color.apptakeaction) : Color.TRANSPARENT);
        // Thumbnails other than the current one are dimmed to 60% opacity.
        holder.thumbImage.setAlpha(isCurrent ? 1.0f : 0.6f);
        Glide.with(mContext)
                .load(fileNode.getmFilePath())
                .centerCrop()
                .placeholder(R.drawable.ic_camera_photo_default)
                .error(R.drawable.ic_camera_photo_default)
                .into(holder.thumbImage);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The live position is read at tap time because a bound holder can move;
                // NO_POSITION during a pending update is ignored.
                int clicked = holder.getAdapterPosition();
                if (clicked != RecyclerView.NO_POSITION && mOnThumbViewClickListener != null) {
                    mOnThumbViewClickListener.onThumbViewClick(clicked);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty strip, so onBindViewHolder never reads it.
        return mFileNodeArray == null ? 0 : mFileNodeArray.size();
    }

    static class ThumbViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbImage;

        ThumbViewHolder(View itemView) {
            super(itemView);
            thumbImage = (ImageView) itemView.findViewById(R.id.photo_thumb_image);
        }
    }
}
