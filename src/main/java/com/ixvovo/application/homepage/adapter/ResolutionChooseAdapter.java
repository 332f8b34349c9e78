package com.ixvovo.application.homepage.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvovo.application.logmanage.LogWD;
import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraResolution;
import com.ypcc.otgcamera.R;

import java.util.List;

/**
 * Rows of the resolution popup (pop_resolution_lv): one "width x height" per resolution, the one
 * equal to the size in the given config marked as in use. The row position is the index into the
 * list the page keeps, so the list is shown in its own order.
 */
public class ResolutionChooseAdapter extends BaseAdapter {

    private Context mContext;
    private AOADeviceCameraConfig mCurrentConfig;
    private List<AOADeviceCameraResolution> mResolutionList;
    /**
     * True (default) when a tap sends the size to the device: the size already in use can't be
     * tapped again. The pages that only keep the choice on the app side set it to false, and
     * every row can be tapped.
     */
    private boolean mIsChange = true;

    public ResolutionChooseAdapter(Context context, AOADeviceCameraConfig currentConfig,
                                   List<AOADeviceCameraResolution> resolutionList) {
        this.mContext = context;
        this.mCurrentConfig = currentConfig;
        this.mResolutionList = resolutionList;
        LogWD.writeMsg(this, 2, "ResolutionChooseAdapter current: " + currentConfig.wWidth + "x"
                + currentConfig.wHeight + " count: " + getCount());
    }

    public void setmIsChange(boolean isChange) {
        this.mIsChange = isChange;
    }

    @Override
    public int getCount() {
        return mResolutionList == null ? 0 : mResolutionList.size();
    }

    @Override
    public Object getItem(int position) {
        return mResolutionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return !mIsChange;
    }

    @Override
    public boolean isEnabled(int position) {
        return !(mIsChange && isCurrent(mResolutionList.get(position)));
    }

    private boolean isCurrent(AOADeviceCameraResolution resolution) {
        return resolution.wWidth == mCurrentConfig.wWidth
                && resolution.wHeight == mCurrentConfig.wHeight;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_resolution_choose, null);
            holder = new ViewHolder();
            holder.resolutionText = (TextView) convertView.findViewById(R.id.resolution_choose_item_text);
            holder.selectImage = (ImageView) convertView.findViewById(R.id.resolution_choose_item_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AOADeviceCameraResolution resolution = mResolutionList.get(position);
        holder.resolutionText.setText(resolution.wWidth + "x" + resolution.wHeight);
        boolean isCurrent = isCurrent(resolution);
        holder.selectImage.setVisibility(isCurrent ? View.VISIBLE : View.INVISIBLE);
        holder.resolutionText.setTypeface(null, isCurrent ? Typeface.BOLD : Typeface.NORMAL);
        return convertView;
    }

    private static class ViewHolder {
        TextView resolutionText;
        ImageView selectImage;
    }
}
