package com.ixvovo.application.homepage.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.logmanage.LogWD;
import com.ypcc.otgcamera.R;

/**
 * Asks whether to leave the app (Back on the entry screen and the live pages). OK closes the
 * calling activity and every activity of the app below it in the task; cancel only closes.
 */
public class AppExitDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private TextView mExitTitle;
    private TextView mExitCancel;
    private TextView mExitOk;

    public AppExitDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_app_exit);
        initView();
        initListener();
    }

    private void initView() {
        mExitTitle = (TextView) findViewById(R.id.app_exit_title);
        mExitCancel = (TextView) findViewById(R.id.app_exit_cancel);
        mExitOk = (TextView) findViewById(R.id.app_exit_ok);
        mExitTitle.setText(Strings.getString(R.string.App_Exit_Prompt, mContext));
        mExitCancel.setText(Strings.getString(R.string.App_Button_Cancel, mContext));
        mExitOk.setText(Strings.getString(R.string.App_Button_OK, mContext));
    }

    private void initListener() {
        mExitCancel.setOnClickListener(this);
        mExitOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_exit_cancel:
                dismiss();
                break;
            case R.id.app_exit_ok:
                LogWD.writeMsg(this, 8, "app exit");
                dismiss();
                // The live pages are started on top of the entry screen, so finishing only the
                // caller would leave the entry screen waiting for a camera.
                ((Activity) mContext).finishAffinity();
                break;
            default:
                break;
        }
    }
}
