package com.ixvovo.application.homepage.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Live picture view for cameras with a gyroscope. The picture starts INIT_SCALE_FACTOR times
 * larger than "fit into the view", so turning it with the device angle does not show its corners
 * inside the round mask. In gyroscope mode (setmIsTuoluoyi(true)) the angle comes only from the
 * device: two fingers zoom but do not turn the picture.
 */
public class TransformativeImageView2 extends TransformativeImageView {

    /**
     * Start scale over "fit into the view"; read each time the picture is put to its start
     * position, so a new value applies from the next reset on.
     */
    public static float INIT_SCALE_FACTOR = 1.0f;

    private boolean mIsTuoluoyi = false;

    public TransformativeImageView2(Context context) {
        this(context, null);
    }

    public TransformativeImageView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TransformativeImageView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setmIsTuoluoyi(boolean isTuoluoyi) {
        this.mIsTuoluoyi = isTuoluoyi;
    }

    @Override
    protected float getInitScaleFactor() {
        return INIT_SCALE_FACTOR;
    }

    @Override
    protected boolean isTouchRotateEnabled() {
        return !mIsTuoluoyi;
    }
}
