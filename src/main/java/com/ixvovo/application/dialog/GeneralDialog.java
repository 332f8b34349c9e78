/*
 * A confirmation dialog with a localized title and OK and Cancel buttons that reports the user's
 * choice to a handler the caller supplies. The four-argument constructor stores the context,
 * handler and title string id. onCreate then inflates the layout, fills every text through
 * Strings.getString and points both buttons at onClick. OK dismisses the dialog and sends
 * BUTTON_CLICK_OK, while Cancel only dismisses and sends no message, so BUTTON_CLICK_CANCEL is
 * never sent.
 */
package com.ixvovo.application.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.ixvovo.application.Language.Strings;
import com.ypcc.otgcamera.R;

public class GeneralDialog extends Dialog implements android.view.View.OnClickListener {

    private Context      mContext;
    /**点击确定键*/
    public static final int BUTTON_CLICK_OK            = 200;
    /**点击取消键*/
    public static final int BUTTON_CLICK_CANCEL        = 201;
    
    private Handler      mHandler;
    private int mTitleId;
    /**
     * 标题
     */
    private TextView     mDialogTitle;
    /**
     * 取消
     */
    private TextView     mAppExitCancel;
    /**
     * 确定
     */
    private TextView     mAppExitOk;

    /**
     * Leaves the context, handler and title id unset; only the four-argument constructor supplies
     * them.
     */
    public GeneralDialog(Context context) {
        super(context);
    }

    public GeneralDialog(Context context, int theme, Handler handler, int prompt) {
        super(context, theme);
        mContext = context;
        mHandler = handler;
        mTitleId = prompt;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_universal_layout);
        initView();
        initListener(); 
    }

    private void initView() {
        mDialogTitle = (TextView) findViewById(R.id.dialog_universal_title);
        // The title id is resolved by Strings.getString with the stored context, so it must name a
        // string resource.
        mDialogTitle.setText(Strings.getString(mTitleId , mContext));
        mAppExitCancel = (TextView) findViewById(R.id.dialog_bottom_button_cancel);
        mAppExitOk = (TextView) findViewById(R.id.dialog_bottom_button_ok);
        mAppExitCancel.setText(Strings.getString(R.string.App_Button_Cancel, mContext));
        mAppExitOk.setText(Strings.getString(R.string.App_Button_OK, mContext));
    }

    private void initListener() {
        mAppExitCancel.setOnClickListener(this);
        mAppExitOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.dialog_bottom_button_cancel:
            dismiss();
            break;
        case R.id.dialog_bottom_button_ok:
            dismiss();
            // The dialog is dismissed before the handler gets the message, whose what field is
            // 200.
            mHandler.sendEmptyMessage(BUTTON_CLICK_OK);
            break;
        default:
            break;
        }
    }
    
    /**
     * The buttons are looked up in initView, so this works only after onCreate has run. Note the
     * argument order: ok comes first and cancel second.
     */
    public void setButtonText(int ok , int cancel){
    	mAppExitCancel.setText(Strings.getString(cancel, mContext));
    	mAppExitOk.setText(Strings.getString(ok, mContext));
    }
}
