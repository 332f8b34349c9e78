/*
 * Modal two-button dialog. The constructor stores the context and handler and turns off cancelling
 * by the back key or an outside touch. onCreate inflates the layout, fills the four labels from
 * localized strings and wires both buttons to onClick, which dismisses the dialog before acting on
 * the choice.
 */
package com.ixvovo.application.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.logmanage.LogWD;
import com.ypcc.otgcamera.R;

/**
 * First-run user notice. Agree reports {@link #NOTICE_AGREE} to the handler, which clears the
 * first-run flag and goes on to the permission requests; disagree closes the screen that showed it.
 */
public class UserNoticeDialog extends Dialog implements View.OnClickListener {

    /**
     * What of the message sent when the user agrees.
     */
    private static final int NOTICE_AGREE = 125;

    /**
     * Must be an Activity, because the disagree branch casts it in order to finish the screen.
     */
    private Context mContext;
    /**
     * Receives the agree message; if it is null, a click on agree throws.
     */
    private Handler mHandler;
    private TextView mNoticeTitle;
    private TextView mNoticeContent;
    private TextView mNoticeDisagree;
    private TextView mNoticeAgree;

    public UserNoticeDialog(Context context, Handler handler) {
        super(context, R.style.wdDialog);
        mContext = context;
        mHandler = handler;
        // Only the two buttons close it: the notice must be answered.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_user_notice);
        // initView must run first, because initListener uses the two buttons that initView looks
        // up.
        initView();
        initListener();
    }

    private void initView() {
        mNoticeTitle = (TextView) findViewById(R.id.user_notice_title);
        mNoticeContent = (TextView) findViewById(R.id.user_notice_content);
        mNoticeDisagree = (TextView) findViewById(R.id.user_notice_disagree);
        mNoticeAgree = (TextView) findViewById(R.id.user_notice_agree);
        mNoticeTitle.setText(Strings.getString(R.string.User_Notice_Title, mContext));
        mNoticeContent.setText(Strings.getString(R.string.User_Notice_Content, mContext));
        mNoticeDisagree.setText(Strings.getString(R.string.User_Notice_Disagree, mContext));
        mNoticeAgree.setText(Strings.getString(R.string.User_Notice_Agree, mContext));
    }

    private void initListener() {
        mNoticeDisagree.setOnClickListener(this);
        mNoticeAgree.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_notice_agree:
                LogWD.writeMsg(this, 8, "user notice agreed");
                // The dialog is closed before the message is posted, so it no longer shows over
                // whatever the handler starts next.
                dismiss();
                mHandler.sendEmptyMessage(NOTICE_AGREE);
                break;
            case R.id.user_notice_disagree:
                LogWD.writeMsg(this, 8, "user notice refused");
                dismiss();
                ((Activity) mContext).finish();
                break;
            default:
                break;
        }
    }
}
