/*
 * Toast showing a custom inflated layout, centred, with short duration. onShow and onHide switch
 * that layout's visibility alongside show and cancel.
 */
package com.ixvovo.application.videoplay.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.ypcc.otgcamera.R;

public class VideoToast extends Toast {
    int mDuration;
    View mToastView;

    public VideoToast(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mToastView = inflater.inflate(R.layout.video_toast_transient_notification, null);
        // Zero equals Toast.LENGTH_SHORT, one of the values setDuration accepts.
        mDuration = 0; // 2 seconds
        super.setView(mToastView);
        super.setDuration(mDuration);
        // The negative y offset moves the toast 100 pixels up from the centre.
        super.setGravity(Gravity.CENTER, 0, -100);
    }

    public void onHide() {
        mToastView.setVisibility(View.GONE);
        super.cancel();
    }

    public void onShow() {
        mToastView.setVisibility(View.VISIBLE);
        super.show();
    }
}
