/*
 * A loading dialog that shows a ZLoadingView animation with an optional caption underneath, using
 * the progressDialog style. Both constructors pass through initView, which inflates the layout,
 * chooses the animation type and sets up the caption. The context is kept so that setTextColor can
 * resolve color resources later.
 */
package com.ixvovo.application.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ypcc.otgcamera.R;
import com.zyao89.view.zloading.ZLoadingView;
import com.zyao89.view.zloading.Z_TYPE;

public class CenterProgressDialog extends Dialog {

    private Context            mContext;
    
    private ZLoadingView      loadingView;
    private TextView progressTxt;


    public CenterProgressDialog(Context context, Z_TYPE loadingType) {
        super(context, R.style.progressDialog);
        initView(context, null, loadingType);
    }

    public CenterProgressDialog(Context context, String content, Z_TYPE loadingType) {
        super(context, R.style.progressDialog);
        initView(context, content, loadingType);
    }

    private void initView(Context context, String content, Z_TYPE loadingType) {
        mContext = context;
        View progressView = LayoutInflater.from(context).inflate(R.layout.dialog_loading_view, null);
        setContentView(progressView);

        loadingView = (ZLoadingView) progressView.findViewById(R.id.progress_loading);
        // A null type falls back to ELASTIC_BALL, so the loading view always gets a builder.
        if (loadingType == null) {
            loadingType = Z_TYPE.ELASTIC_BALL;
        }
        loadingView.setLoadingBuilder(loadingType);

        progressTxt = (TextView) progressView.findViewById(R.id.progress_txt);

        // Null or empty text hides the caption with GONE, so it takes no layout space and the
        // animation sits alone.
        if (content == null || content.equals("")) {
            progressTxt.setVisibility(View.GONE);
        } else {
            progressTxt.setVisibility(View.VISIBLE);
            progressTxt.setText(content);
        }
    }

    /**
     * res is a color resource id resolved through the context saved in initView, not a raw color
     * value.
     */
    public void setTextColor(int res) {
        if (progressTxt != null) {
            progressTxt.setTextColor(mContext.getResources().getColor(res));
        }
    }
}
