package com.ixvovo.application.initframe.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.ixvovo.application.Language.Strings;
import com.ypcc.otgcamera.R;

/**
 * Tells the user that the camera could not be initialised (licence check failed); the message
 * carries the reason and the error code. OK closes it and asks the entry screen to show its
 * "connect a device" notice again.
 */
public class CameraDeviceInitializationErrorDialog extends Dialog implements View.OnClickListener {

    /**
     * What of the message sent on OK: the entry screen refreshes its device notice.
     */
    private static final int ERROR_DIALOG_OK = 100;

    private Context mContext;
    private Handler mHandler;
    private String mErrorMsg;
    private TextView mErrorTitle;
    private TextView mErrorContent;
    private TextView mErrorOk;

    public CameraDeviceInitializationErrorDialog(Context context, int theme, String msg, Handler handler) {
        super(context, theme);
        mContext = context;
        mErrorMsg = msg;
        mHandler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_camera_init_error);
        mErrorTitle = (TextView) findViewById(R.id.camera_init_error_title);
        mErrorContent = (TextView) findViewById(R.id.camera_init_error_content);
        mErrorOk = (TextView) findViewById(R.id.camera_init_error_ok);
        mErrorTitle.setText(Strings.getString(R.string.Camera_Init_Error_Title, mContext));
        mErrorContent.setText(mErrorMsg);
        mErrorOk.setText(Strings.getString(R.string.App_Button_OK, mContext));
        mErrorOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.camera_init_error_ok) {
            dismiss();
            mHandler.sendEmptyMessage(ERROR_DIALOG_OK);
        }
    }
}
