/*
 * A settings panel that lists choosable interface languages in mSettingListview and applies the
 * one the user taps. On construction the stored language is read from LanguageInfo, with "auto"
 * replaced by the language Strings currently uses, and getLanguageBeans builds the rows, flagging
 * the one whose code matches. A tap clears every flag, flags the tapped row, and then calls
 * saveChooseLanguage. That applies the language through Strings, rebuilds the rows, stores the
 * code in LanguageInfo, and broadcasts languageChangeNotify so other screens can refresh.
 */
package com.ixvovo.application.setting.maincv;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.ixvovo.application.Language.LanguageInfo;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.bean.WSChooseBean;
import com.ixvovo.application.setting.adapter.WSChooseAdapter;
import com.ixvovo.application.setting.view.WsCenterView;
import com.ypcc.otgcamera.R;

import java.util.ArrayList;
import java.util.List;

public class WSLanguageCV extends WsCenterView implements AdapterView.OnItemClickListener {
	
	/**
	 * Display names shown as row titles; each row's code, compared with mSelectLanduageCode, is a
	 * separate lowercase string set in getLanguageBeans.
	 */
	private final String language_english="English";
	private final String language_schinese="\u7b80\u4f53\u4e2d\u6587";
	private final String language_tchinese="\u7e41\u4f53\u4e2d\u6587";
	private final String language_french="Fran\u00e7ais";
	private final String language_russian="P\u0443\u0441\u0441\u043a\u0438\u0439";
	private final String language_german="Deutsch";
	private final String language_japanese="\u65e5\u672c\u8a9e";
	private final String language_korean="\ud55c\uad6d\uc5b4";
	private final String language_portuguese="Portugu\u00eas";
	private final String language_spanish="Espa\u00f1ol";
	private final String language_italian="Italiano";
	private final String language_dutch="Nederlands";
	private final String language_Polish="Polski";
	
	private Context mContext;
	
	private WSChooseAdapter wsChooseAdapter;
	
	private List<WSChooseBean> mWsChooseBeans=new ArrayList<WSChooseBean>();
	/**
	 * 默认选择的语言
	 */
	public String mSelectLanduageCode="";
	
	public WSLanguageCV(Context context) {
		this(context, null);
		
	}

	public WSLanguageCV(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The layout is inflated before initData and initView, so the list view that initView
		// fills exists by then.
		getInflater().inflate(R.layout.ws_main_info, this);
		
		this.mContext=context;
		
		initData();
		
		initView();

		initListener();
	}

	private void initData() {
		mSelectLanduageCode = LanguageInfo.getInstance().getSetLanguage(mContext);
		// When the setting is "auto", the concrete language from Strings is used instead, so a
		// real row gets the selected flag.
		if(mSelectLanduageCode.equals("auto")){
			mSelectLanduageCode=Strings.getLanguage();
		}
		getLanguageBeans();
	}
	
	private void initView() {
		
		// The adapter holds this same list object, so the clearing and refilling done by
		// getLanguageBeans shows up once the adapter is notified.
		wsChooseAdapter=new WSChooseAdapter(mContext, mWsChooseBeans, null);
		mSettingListview.setAdapter(wsChooseAdapter);
		
	}

	private void initListener() {
		
		mSettingListview.setOnItemClickListener(this);
		
	}

	public void getLanguageBeans(){
		
		// Clearing first lets updateLanguage call this again without duplicating rows; the
		// selected flag is worked out fresh from mSelectLanduageCode each time.
		mWsChooseBeans.clear();
		WSChooseBean langEn=new WSChooseBean();
		langEn.setWSChTitle(language_english);
		langEn.setWSChInfo("english");
		// For example, the code "german" flags only the German row, while a code that matches no
		// row leaves every row unflagged.
		if(mSelectLanduageCode.equals(langEn.getWSChInfo())){
			langEn.setChSelect(true);
		}
		mWsChooseBeans.add(langEn);
		
		WSChooseBean langTc=new WSChooseBean();
		langTc.setWSChTitle(language_tchinese);
		langTc.setWSChInfo("tchinese");
		if(mSelectLanduageCode.equals(langTc.getWSChInfo())){
			langTc.setChSelect(true);
		}
		mWsChooseBeans.add(langTc);
		
		WSChooseBean langSc=new WSChooseBean();
		langSc.setWSChTitle(language_schinese);
		langSc.setWSChInfo("schinese");
		if(mSelectLanduageCode.equals(langSc.getWSChInfo())){
			langSc.setChSelect(true);
		}
		mWsChooseBeans.add(langSc);
		
		WSChooseBean langDe=new WSChooseBean();
		langDe.setWSChTitle(language_german);
		langDe.setWSChInfo("german");
		if(mSelectLanduageCode.equals(langDe.getWSChInfo())){
			langDe.setChSelect(true);
		}
		mWsChooseBeans.add(langDe);
		
		WSChooseBean langFr=new WSChooseBean();
		langFr.setWSChTitle(language_french);
		langFr.setWSChInfo("french");
		if(mSelectLanduageCode.equals(langFr.getWSChInfo())){
			langFr.setChSelect(true);
		}
		mWsChooseBeans.add(langFr);
		
		WSChooseBean langJa=new WSChooseBean();
		langJa.setWSChTitle(language_japanese);
		langJa.setWSChInfo("japanese");
		if(mSelectLanduageCode.equals(langJa.getWSChInfo())){
			langJa.setChSelect(true);
		}
		mWsChooseBeans.add(langJa);
		
		WSChooseBean langKm=new WSChooseBean();
		langKm.setWSChTitle(language_korean);
		langKm.setWSChInfo("korean");
		if(mSelectLanduageCode.equals(langKm.getWSChInfo())){
			langKm.setChSelect(true);
		}
		mWsChooseBeans.add(langKm);
		
		WSChooseBean langSp=new WSChooseBean();
		langSp.setWSChTitle(language_spanish);
		langSp.setWSChInfo("spanish");
		if(mSelectLanduageCode.equals(langSp.getWSChInfo())){
			langSp.setChSelect(true);
		}
		mWsChooseBeans.add(langSp);
		
		WSChooseBean langIta=new WSChooseBean();
		langIta.setWSChTitle(language_italian);
		langIta.setWSChInfo("italian");
		if(mSelectLanduageCode.equals(langIta.getWSChInfo())){
			langIta.setChSelect(true);
		}
		mWsChooseBeans.add(langIta);
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		
		// Every flag is cleared first so that exactly one row ends up selected.
		allnotSelect();
		
		WSChooseBean itemAtPosition=(WSChooseBean)parent.getItemAtPosition(position);
		itemAtPosition.setChSelect(true);
		
		// The row's code, not its display title, becomes the selected language.
		mSelectLanduageCode=itemAtPosition.getWSChInfo();
		wsChooseAdapter.notifyDataSetChanged();
		
		saveChooseLanguage();
		
	}

	
	
	private void allnotSelect(){
		for(WSChooseBean wsChooseBean:mWsChooseBeans){
			
			wsChooseBean.setChSelect(false);
		}
	}
	
	
	private void saveChooseLanguage() {
		updateLanguage(mSelectLanduageCode);
		
		LanguageInfo.getInstance().setLanguage(mSelectLanduageCode);
		
		sendDeviceStatusChangeBoradcastNotify();	
		
	}

	private void updateLanguage(String languageCode){
		Strings.setLanguage(mContext, languageCode);
		// Row codes are never "auto", so a language chosen here always turns isAUTO off.
		LanguageInfo.isAUTO = languageCode.equals("auto");
		getLanguageBeans();
	}
	
	/**
	 * Receivers must register for the exact action string "languageChangeNotify" to hear about the
	 * change.
	 */
	public void sendDeviceStatusChangeBoradcastNotify(){  
	    Intent intentBroadcast = new Intent();  
	    intentBroadcast.setAction("languageChangeNotify");
	    mContext.sendBroadcast(intentBroadcast);  
	}
	
}
