/*
 * Shows an array of channel numbers as ws_listchoose_item rows, making the check image visible
 * only on rows whose number equals the current channel. The current channel is kept here and
 * changed through setmCurrentChannel. The list must then be refreshed with notifyDataSetChanged
 * for the mark to move.
 */
package com.ixvovo.application.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ypcc.otgcamera.R;

/**
 * ch切换
 *
 */
public class WsChannelAdapter extends BaseAdapter{
	private Context mContext;
	private int mCurrentChannel;
	private int[] mChannelList;


	public WsChannelAdapter(Context c,int mCurrentChannel,int[] mChannelList) {
		mContext = c;
		this.mCurrentChannel=mCurrentChannel;
		this.mChannelList=mChannelList;
	}

	public int getCount() {
		// A null or empty array reports zero rows, so getItem and getView are never asked for a
		// position.
		if(mChannelList!=null && mChannelList.length>0){
			return mChannelList.length;
		}		
		return 0;
	}

	public Object getItem(int position) {
		return mChannelList[position];
	}

	public long getItemId(int position) {
		return position;
	}
	
	// 显示信道号，当前信道显示选中标记
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if(convertView==null){
			mHolder=new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.ws_listchoose_item, null);
			mHolder.item_titletv=(TextView)convertView.findViewById(R.id.ws_listchoose_item_titletv);
			mHolder.item_selectiv=(ImageView)convertView.findViewById(R.id.ws_listchoose_item_selectiv);
			convertView.setTag(mHolder);
		}else{
			mHolder=(ViewHolder)convertView.getTag();
		}
		
		int channel=mChannelList[position];
		mHolder.item_titletv.setText(channel+"");
		
		// For example, with channels {1, 6, 11} and current channel 6, only the middle row shows
		// the mark.
		if(channel==mCurrentChannel){
			mHolder.item_selectiv.setVisibility(View.VISIBLE);
		}else{
			mHolder.item_selectiv.setVisibility(View.GONE);
		}
		    
		return convertView;
	}

	private class ViewHolder{
		TextView item_titletv;
		ImageView item_selectiv;
	}

	public int getmCurrentChannel() {
		return mCurrentChannel;
	}


	/**
	 * Changes only the stored value and does not redraw the rows.
	 */
	public void setmCurrentChannel(int mCurrentChannel) {
		this.mCurrentChannel = mCurrentChannel;
	}

	
	
	
}
