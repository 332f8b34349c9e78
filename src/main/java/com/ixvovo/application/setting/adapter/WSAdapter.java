/*
 * Binds WSBean setting rows to ws_list_item views, caching each row's child views in a GridHolder
 * stored as the view tag so recycled rows skip the lookups. getView fills the title from the
 * bean's title id and picks the icon through setItemIcon by click type. It also shows or hides the
 * arrow and the switch from the bean's flags. The switch is read from and written to the static
 * FunctionSwitch.SHOW_WINDOE_VIEW, and each change is also persisted through SpUtils under
 * Constant.WINDOW_VIEW_SWITCH.
 */
package com.ixvovo.application.setting.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.bean.WSBean;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ypcc.otgcamera.R;

import java.util.List;

/**
 * 设置列表适配器
 *
 */
public class WSAdapter extends ArrayAdapter<WSBean> {
	private Context mContext = null;
	private List<WSBean> mSettingItems = null;

	private Handler handler;
	
	private SpUtils spUtils;
	
	
	public WSAdapter(Context context, List<WSBean> settingItems,Handler handler) {
		// The same list is handed to ArrayAdapter, so the count it reports matches the list
		// getView reads; getView does not call super, so android.R.id.text1 is never looked up
		// here.
		super(context, R.layout.ws_list_item, android.R.id.text1, settingItems);
		this.mContext = context;
		this.mSettingItems = settingItems;
		this.handler=handler;
		// Used only by the switch listener to persist the window-view setting.
		this.spUtils=new SpUtils(mContext);
	}

	/**
	 * 获取列表项的view
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With no list, or a position past its end, the incoming recycled view is returned
		// unchanged, which may be null.
		if (mSettingItems == null) {
			return convertView;
		}
		
		int count = mSettingItems.size();
		// For example, with 3 items, position 3 meets count <= position and takes this early
		// return.
		if (count == 0 || count <= position) {
			return convertView;
		}
        View current = convertView;
		final GridHolder holder;
		// A row is inflated only when no recycled view comes in; otherwise the holder cached in
		// its tag is reused.
		if (current == null) {
			holder = new GridHolder();

			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			// attachToRoot is false because the ListView adds the returned row itself.
			current = inflater.inflate(R.layout.ws_list_item, parent, false);
			
			holder.appWs_list_item_titletv=(TextView)current.findViewById(R.id.ws_list_item_titletv);
			
			holder.setting_icon_iv=(ImageView)current.findViewById(R.id.iv_settingType_icon);
			// Icon visibility and the arrow image are the same for every row, so they are set once
			// at inflation rather than on each bind.
			holder.setting_icon_iv.setVisibility(View.VISIBLE);

			holder.appWs_list_item_infoll_iv=(ImageView)current.findViewById(R.id.ws_list_item_infoll_iv);
			holder.appWs_list_item_infoll_iv.setImageResource(R.drawable.app_setting_next_page);
			
			
			holder.showDefaultPath=(TextView)current.findViewById(R.id.ws_list_item_infoll_defautpath);
			
			
			holder.appWs_list_item_onoffiv=(Switch)current.findViewById(R.id.ws_list_item_onoffiv);
			
			holder.appWs_list_item_infotv=(TextView)current.findViewById(R.id.ws_list_item_infotv);
			holder.showCacheContentTV = (TextView) current.findViewById(R.id.tv_settingItem_cache_content);
	    
			holder.showCleanCache=(ProgressBar)current.findViewById(R.id.ws_clean_cache_process);
			
			current.setTag(holder);
		} else {
			holder = (GridHolder) current.getTag();
		}
		
		
		// A null bean leaves the recycled row showing whatever the previous position put there.
		WSBean wsBean= mSettingItems.get(position);
		
		if(wsBean!=null){
			
			holder.appWs_list_item_titletv.setText(Strings.getString(wsBean.getTitleId(), mContext));;
			
			setItemIcon(holder, wsBean);
			
			// Rows that cannot be selected hide the next-page arrow.
			if(wsBean.isCanNotSelect()){
				
				holder.appWs_list_item_infoll_iv.setVisibility(View.GONE);
			}else{
				
				holder.appWs_list_item_infoll_iv.setVisibility(View.VISIBLE);
			}
			if(wsBean.isHasOnOff()){
				
				holder.appWs_list_item_onoffiv.setVisibility(View.VISIBLE);
				// The checked state comes from the global flag, not from the bean, so every row
				// that has a switch shows the same state.
				if(FunctionSwitch.SHOW_WINDOE_VIEW){
					holder.appWs_list_item_onoffiv.setChecked(true);
				}else{
					holder.appWs_list_item_onoffiv.setChecked(false);
				}
			}else{
				
				holder.appWs_list_item_onoffiv.setVisibility(View.GONE);
			}
		}
		
		
		// A new listener is set on each bind so a recycled switch acts for the position it now
		// shows.
		holder.appWs_list_item_onoffiv.setOnClickListener(new View.OnClickListener() {
			WSBean wsBean=mSettingItems.get(position);
			@Override
			public void onClick(View arg0) {
				
				// Only click type 2, the row given the window-view icon, changes the setting; a
				// tap on any other switch does nothing.
				if(wsBean.getClickType()==2){
					if(holder.appWs_list_item_onoffiv.isChecked()){
						FunctionSwitch.SHOW_WINDOE_VIEW=true;
						spUtils.putBoolean(Constant.WINDOW_VIEW_SWITCH, true);
						// From Android 6.0, drawing over other apps needs a user grant. If it is
						// missing, the system overlay settings page for this package opens with
						// request code 10, which requires mContext to be an Activity. The flag and
						// preference are already true at that point, whatever the user chooses
						// there.
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
							if(!Settings.canDrawOverlays(mContext)){
								Intent intent=new  Intent ( Settings.ACTION_MANAGE_OVERLAY_PERMISSION,  Uri.parse ( "package:" +mContext.getPackageName()));
								  ( (Activity)mContext).startActivityForResult(intent,10);
							}
						}
					}else{
						FunctionSwitch.SHOW_WINDOE_VIEW=false;
						spUtils.putBoolean(Constant.WINDOW_VIEW_SWITCH, false);
					}
				}
			}
		});
		
		return current;
	}

	/**
	 * Maps click types 0 to 7 to their drawables; any other value leaves the icon the recycled row
	 * already had.
	 */
	private void setItemIcon(GridHolder holder,WSBean wsBean){
        switch(wsBean.getClickType()){
        case 0:
        	holder.setting_icon_iv.setImageResource(R.drawable.ic_setting_language);
        	break;
        case 1:
        	holder.setting_icon_iv.setImageResource(R.drawable.ic_setting_about);
        	break;	
        case 2:
        	holder.setting_icon_iv.setImageResource(R.drawable.ic_setting_window_view);
        	break;
        case 3:
        	holder.setting_icon_iv.setImageResource(R.drawable.ic_setting_frame_rate);
        	break;
        case 4:
        	holder.setting_icon_iv.setImageResource(R.drawable.ic_setting_image_format);
        	break;
        case 5:
        	holder.setting_icon_iv.setImageResource(R.drawable.ic_setting_pdf);
        	break;
        case 6:
        	holder.setting_icon_iv.setImageResource(R.drawable.ic_setting_privacy_policy);
        	break;
        case 7:
        	holder.setting_icon_iv.setImageResource(R.drawable.ic_setting_wifi_camera);
        	break;
        }
    	
    }
	
	private class GridHolder {
		
		ImageView setting_icon_iv;//setting  icon
		TextView appWs_list_item_titletv;//标题
		ImageView appWs_list_item_infoll_iv;//箭头
		Switch appWs_list_item_onoffiv;
		TextView appWs_list_item_infotv;
		TextView showCacheContentTV;
		TextView showDefaultPath;//显示默认路径
		ProgressBar showCleanCache;
		public ImageView getItemIv() {
			return appWs_list_item_infoll_iv;
		}
		public TextView getItemTv() {
			return appWs_list_item_titletv;
		}
		
	}

}
