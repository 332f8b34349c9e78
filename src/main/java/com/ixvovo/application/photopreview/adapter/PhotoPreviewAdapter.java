/*
 * Supplies ViewPager pages, each a new full-size ImageView into which Glide loads a FileNode's
 * path. Pages are added in instantiateItem and removed in destroyItem. Because getItemPosition
 * returns POSITION_NONE, the notifyDataSetChanged in setFileNodeArray makes the pager drop and
 * rebuild every page.
 */
package com.ixvovo.application.photopreview.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixvovo.application.bean.FileNode;
import com.ypcc.otgcamera.R;

import java.util.List;

/**
 * Pages of the photo viewer: one photo per page, fitted to the screen. A tap on a photo is
 * reported to the listener (the viewer shows or hides its bars).
 */
public class PhotoPreviewAdapter extends PagerAdapter {

    public interface onPhotoViewClickListener {
        void onPhotoViewClick(int position);
    }

    private Context mContext;
    private List<FileNode> mFileNodeArray;
    private onPhotoViewClickListener mOnPhotoViewClickListener;

    public PhotoPreviewAdapter(Context context, List<FileNode> fileNodeArray) {
        this.mContext = context;
        this.mFileNodeArray = fileNodeArray;
    }

    public void setFileNodeArray(List<FileNode> fileNodeArray) {
        this.mFileNodeArray = fileNodeArray;
        // Without this notify, the pager would keep its old count and pages after the list is
        // swapped.
        notifyDataSetChanged();
    }

    public void setOnPhotoViewClickListener(onPhotoViewClickListener listener) {
        this.mOnPhotoViewClickListener = listener;
    }

    @Override
    public int getCount() {
        return mFileNodeArray == null ? 0 : mFileNodeArray.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView photoView = new ImageView(mContext);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnPhotoViewClickListener != null) {
                    mOnPhotoViewClickListener.onPhotoViewClick(position);
                }
            }
        });
        // The pager asks only for positions below getCount, so a non-empty list is present
        // whenever this runs.
        Glide.with(mContext)
                .load(mFileNodeArray.get(position).getmFilePath())
                .placeholder(R.drawable.ic_camera_photo_default)
                .error(R.drawable.ic_camera_photo_default)
                .into(photoView);
        container.addView(photoView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the ImageView that instantiateItem added and returned.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages are rebuilt after the list changed (delete, new photo).
        return POSITION_NONE;
    }
}
