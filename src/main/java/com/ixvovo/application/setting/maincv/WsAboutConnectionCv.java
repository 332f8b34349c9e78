/*
 * A contact panel for the about screen made of four rows, each pairing a label from Strings with a
 * value from a FunctionSwitch constant. Tapping a row's RelativeLayout goes through onClick to
 * open a chat URL, request joining a group by key, or place a call to the configured number. The
 * constructor looks the views up in initView before initData fills them and initListener attaches
 * the clicks, and this order is needed because the later steps use the fields set by initView.
 */
package com.ixvovo.application.setting.maincv;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.setting.view.CenterView;
import com.ypcc.otgcamera.R;

/**
 * app关于界面联系方式
 */
public class WsAboutConnectionCv extends CenterView implements View.OnClickListener {
	private Context mContext;
	
	private TextView mConnectionQQs;
	private RelativeLayout mConnectionQQsClick;
	private TextView mConnectionQQsNum;
	private TextView mConnectionQQ1;
	private RelativeLayout mConnectionQQ1Click;
	private TextView mConnectionQQ1Num;
	private TextView mConnectionQQ2;
	private RelativeLayout mConnectionQQ2Click;
	private TextView mConnectionQQ2Num;
	private TextView mConnectionTel;
	private RelativeLayout mConnectionTelClick;
	private TextView mConnectionTelNum;
	
	
	public WsAboutConnectionCv(Context context) {
		this(context, null);
		
	}

	public WsAboutConnectionCv(Context context, AttributeSet attrs) {
		super(context, attrs);

		getInflater().inflate(R.layout.ws_connection_custom, this);
		
		this.mContext=context;
		
		initView();

		initData();
		
		initListener();
	}

	private void initView() {
		
		mConnectionQQs=(TextView)findViewById(R.id.app_about_connection_qqs);
		mConnectionQQsNum=(TextView)findViewById(R.id.app_about_connection_qqs_num);
		mConnectionQQ1=(TextView)findViewById(R.id.app_about_connection_qq1);
		mConnectionQQ1Num=(TextView)findViewById(R.id.app_about_connection_qq1_num);
		mConnectionQQ2=(TextView)findViewById(R.id.app_about_connection_qq2);
		mConnectionQQ2Num=(TextView)findViewById(R.id.app_about_connection_qq2_num);
		
		mConnectionTel=(TextView)findViewById(R.id.app_about_connection_tel);
		mConnectionTelNum=(TextView)findViewById(R.id.app_about_connection_tel_num);
		
		mConnectionQQsClick=((RelativeLayout)findViewById(R.id.app_about_connection_qqs_rl));
		mConnectionQQ1Click=((RelativeLayout)findViewById(R.id.app_about_connection_qq1_rl));
		mConnectionQQ2Click=((RelativeLayout)findViewById(R.id.app_about_connection_qq2_rl));
		mConnectionTelClick=((RelativeLayout)findViewById(R.id.app_about_connection_tel_rl));
	}

	private void initData() {
		
		mConnectionQQs.setText(Strings.getString(R.string.Settings_Label_About_QQ1, mContext));
		mConnectionQQsNum.setText(FunctionSwitch.phone_about_QQs);
		
		mConnectionQQ1.setText(Strings.getString(R.string.Settings_Label_About_QQ2, mContext));
		mConnectionQQ1Num.setText(FunctionSwitch.phone_about_QQ1);
		mConnectionQQ2.setText(Strings.getString(R.string.Settings_Label_About_QQ2, mContext));
		mConnectionQQ2Num.setText(FunctionSwitch.phone_about_QQ2);
		mConnectionTel.setText(Strings.getString(R.string.Settings_Label_About_Tel, mContext));
		mConnectionTelNum.setText(FunctionSwitch.phone_about_Tel);
	}
	
	
	private void initListener() {
		
		mConnectionQQsClick.setOnClickListener(this);
		mConnectionQQ1Click.setOnClickListener(this);
		mConnectionQQ2Click.setOnClickListener(this);
		mConnectionTelClick.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View view) {
		// Only the four row layouts register this listener, so any other id falls through and
		// nothing happens.
		switch (view.getId()) {
		case R.id.app_about_connection_qq1_rl:// add qq
			openQQchat(FunctionSwitch.phone_about_qq1_url);
			break;
		case R.id.app_about_connection_qq2_rl:// add qq
			openQQchat(FunctionSwitch.phone_about_qq2_url);
			break;
		case R.id.app_about_connection_qqs_rl:// 群
			joinQQGroup(FunctionSwitch.phone_about_qqskey);
            break;
		case R.id.app_about_connection_tel_rl:// tel
			openTelCall();
			break;

		}
	}
	
	/****************
	 *
	 * 发起添加群流程，调用 joinQQGroup(key) 即可发起手Q客户端申请加群
	 *
	 * @param key 由官网生成的key
	 * @return 返回true表示呼起手Q成功，返回false表示呼起失败
	 ******************/
	public boolean joinQQGroup(String key) {
		// The intent has no action, only a custom-scheme URI with the key appended to an encoded
		// URL. If no installed app handles it, startActivity throws, which is caught here to show
		// a failure toast and return false.
		Intent intent = new Intent();
		intent.setData(Uri
				.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
						+ key));
		try {
			mContext.startActivity(intent);
			return true;
		} catch (Exception e) {
			UtilTools.showToast(mContext,
					Strings.getString(R.string.Settings_Label_About_QQ_Fail, mContext));
			return false;
		}
	}
	
	private void openQQchat(String urlqq){
		try {  
			// ACTION_VIEW on the configured URL lets the system pick a handler; a missing handler
			// ends in the same failure toast as joinQQGroup.
			Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(urlqq));
            mContext.startActivity(intent);            
        } catch (Exception e) {  
        	UtilTools.showToast(mContext,
					Strings.getString(R.string.Settings_Label_About_QQ_Fail, mContext));
        }
	}
	
	private void openTelCall(){
		String phone_to_call=FunctionSwitch.phone_about_Tel;
		Intent intent;
		// Every occurrence of that dash character is removed from the configured number before it
		// becomes a tel: URI.
		phone_to_call=phone_to_call.replace("\u2013","");
        // ACTION_CALL dials immediately instead of opening the dialer, and it needs the CALL_PHONE
        // permission to have been granted.
        intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone_to_call));
        mContext.startActivity(intent);
	}
	

}
