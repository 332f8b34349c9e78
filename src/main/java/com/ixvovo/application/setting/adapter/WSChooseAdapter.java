package com.ixvovo.application.setting.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvovo.application.bean.WSChooseBean;
import com.ypcc.otgcamera.R;

import java.util.List;

/**
 * 选择列表适配器
 *
 * Rows of the choice panels (language, frame rate, image format): the title of each choice, and
 * the selection mark on the one that is chosen. The panels change the beans and call
 * notifyDataSetChanged; the adapter holds their list object.
 */
public class WSChooseAdapter extends ArrayAdapter<WSChooseBean> {
	private Context mContext;
	private List<WSChooseBean> mChooseItems;
	private Handler handler;

	public WSChooseAdapter(Context context, List<WSChooseBean> chooseItems, Handler handler) {
		super(context, R.layout.ws_listchoose_item, R.id.ws_listchoose_item_titletv, chooseItems);
		this.mContext = context;
		this.mChooseItems = chooseItems;
		this.handler = handler;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.ws_listchoose_item, parent, false);
			holder.item_titletv = (TextView) convertView.findViewById(R.id.ws_listchoose_item_titletv);
			holder.item_selectiv = (ImageView) convertView.findViewById(R.id.ws_listchoose_item_selectiv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		WSChooseBean chooseBean = mChooseItems.get(position);
		holder.item_titletv.setText(chooseBean.getWSChTitle());
		if (chooseBean.isChSelect()) {
			holder.item_selectiv.setVisibility(View.VISIBLE);
		} else {
			holder.item_selectiv.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView item_titletv;
		ImageView item_selectiv;
	}
}
