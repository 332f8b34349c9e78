/*
 * Dialog in the progressDialog style that shows a single localized loading label.
 */
package com.ixvovo.application.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.ixvovo.application.Language.Strings;
import com.ypcc.otgcamera.R;

/**
 * Spinner shown while a recording is being stopped and its file closed.
 */
public class LoadingDialog extends Dialog {

    private Context mContext;
    private TextView mLoadingText;

    public LoadingDialog(Context context) {
        super(context, R.style.progressDialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        mLoadingText = (TextView) findViewById(R.id.loading_dialog_text);
        // findViewById finds the label only after setContentView above has inflated the layout, so
        // this order must stay. The text is looked up through Strings with the constructor's
        // context.
        mLoadingText.setText(Strings.getString(R.string.App_CenterProgress_Loading, mContext));
    }
}
