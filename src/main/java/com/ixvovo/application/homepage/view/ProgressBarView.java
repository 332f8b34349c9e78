/*
 * Draws a value from 0 to mMax as a filled track with a round thumb and the number above the
 * thumb, and turns touch positions back into that value. onDraw and updateProgress work out the
 * track ends the same way, from the padding, the thumb radius and the text size, so the value
 * under the finger is the value drawn there. Changing one calculation without the other moves the
 * thumb away from the finger. Each draw and each touch picks the orientation again from the
 * current width and height.
 */
package com.ixvovo.application.homepage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Light slider of the live pages. It is laid out vertically when it is taller than wide (0 at the
 * bottom), otherwise horizontally (0 at the left). The value can be dragged only after
 * setDraggingEnabled(true); the listener gets the new value, as text, when the finger lifts.
 * setProgress only redraws and never calls the listener.
 */
public class ProgressBarView extends View {

    public interface onProgressChangeLisener {
        void onProgressChange(String progress);
    }

    /**
     * Upper end of the value. setMax lowers mProgress to it when needed, and with a max of 0
     * onDraw uses a fraction of 0 instead of dividing by zero.
     */
    private int mMax = 100;
    private int mProgress = 0;
    private boolean mDraggingEnabled = false;
    private onProgressChangeLisener mOnProgressChangeLisener;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Track thickness and thumb radius in pixels, converted from dp in the constructor. The thumb
     * radius also pulls in both ends of the track, so the thumb never reaches past the view's
     * edges.
     */
    private float mTrackWidth;
    private float mThumbRadius;

    public ProgressBarView(Context context) {
        this(context, null);
    }

    public ProgressBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTrackWidth = dpToPx(4);
        mThumbRadius = dpToPx(9);
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeCap(Paint.Cap.ROUND);
        mTrackPaint.setStrokeWidth(mTrackWidth);
        mTrackPaint.setColor(0x66FFFFFF);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setStrokeWidth(mTrackWidth);
        mProgressPaint.setColor(Color.WHITE);
        mThumbPaint.setStyle(Paint.Style.FILL);
        mThumbPaint.setColor(Color.WHITE);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
    }

    public void setDraggingEnabled(boolean draggingEnabled) {
        this.mDraggingEnabled = draggingEnabled;
    }

    public void setMax(int max) {
        this.mMax = max;
        if (mProgress > mMax) {
            mProgress = mMax;
        }
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamped into 0..mMax. For example, with max 100, setProgress(150) shows 100 and
        // setProgress(-5) shows 0.
        mProgress = Math.max(0, Math.min(progress, mMax));
        invalidate();
    }

    public void setOnProgressChangeLisener(onProgressChangeLisener listener) {
        this.mOnProgressChangeLisener = listener;
    }

    private boolean isVertical() {
        return getHeight() > getWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float fraction = mMax == 0 ? 0 : (float) mProgress / mMax;
        String text = String.valueOf(mProgress);
        if (isVertical()) {
            float x = getWidth() / 2f;
            // The top end leaves room for the thumb plus one text height, because the number is
            // drawn above the thumb.
            float top = getPaddingTop() + mThumbRadius + mTextPaint.getTextSize();
            float bottom = getHeight() - getPaddingBottom() - mThumbRadius;
            // Progress grows upward. With top 30, bottom 230 and fraction 0.25, the thumb sits at
            // 230 - 200 * 0.25 = 180.
            float thumbY = bottom - (bottom - top) * fraction;
            canvas.drawLine(x, top, x, bottom, mTrackPaint);
            canvas.drawLine(x, thumbY, x, bottom, mProgressPaint);
            canvas.drawCircle(x, thumbY, mThumbRadius, mThumbPaint);
            canvas.drawText(text, x, thumbY - mThumbRadius - dpToPx(3), mTextPaint);
        } else {
            // The track sits half a text height below the centre, so the number drawn above the
            // thumb still fits.
            float y = getHeight() / 2f + mTextPaint.getTextSize() / 2f;
            float left = getPaddingLeft() + mThumbRadius;
            float right = getWidth() - getPaddingRight() - mThumbRadius;
            float thumbX = left + (right - left) * fraction;
            canvas.drawLine(left, y, right, y, mTrackPaint);
            canvas.drawLine(left, y, thumbX, y, mProgressPaint);
            canvas.drawCircle(thumbX, y, mThumbRadius, mThumbPaint);
            canvas.drawText(text, thumbX, y - mThumbRadius - dpToPx(3), mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mDraggingEnabled || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the gesture once the finger is down on
                // the slider.
                getParent().requestDisallowInterceptTouchEvent(true);
                updateProgress(event);
                break;
            case MotionEvent.ACTION_MOVE:
                updateProgress(event);
                break;
            case MotionEvent.ACTION_UP:
                updateProgress(event);
                // Down and move only redraw. Only the lift reports, with the final value as text.
                if (mOnProgressChangeLisener != null) {
                    mOnProgressChangeLisener.onProgressChange(String.valueOf(mProgress));
                }
                break;
            // A cancelled gesture keeps the value the last move set, and the listener is not
            // called.
            case MotionEvent.ACTION_CANCEL:
                break;
        }
        return true;
    }

    private void updateProgress(MotionEvent event) {
        float fraction;
        if (isVertical()) {
            float top = getPaddingTop() + mThumbRadius + mTextPaint.getTextSize();
            float bottom = getHeight() - getPaddingBottom() - mThumbRadius;
            // Reverses onDraw's vertical mapping, and a track with no length gives 0. For example,
            // with top 30 and bottom 230, a touch at y 80 gives (230 - 80) / 200 = 0.75.
            fraction = bottom > top ? (bottom - event.getY()) / (bottom - top) : 0;
        } else {
            float left = getPaddingLeft() + mThumbRadius;
            float right = getWidth() - getPaddingRight() - mThumbRadius;
            fraction = right > left ? (event.getX() - left) / (right - left) : 0;
        }
        // Touches past either end clamp to 0 or 1. With max 100, a fraction of 0.754 rounds to 75.
        fraction = Math.max(0f, Math.min(1f, fraction));
        mProgress = Math.round(fraction * mMax);
        invalidate();
    }

    /**
     * Converts dp to pixels using the display metrics of this view's resources.
     */
    private float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
