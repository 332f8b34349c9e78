/*
 * A touch on the ring band starts a drag: onTouchEvent keeps the angle at touch down, and each
 * touch point is turned into an angle by touchAngle and applied through moveTo, which stores it in
 * mAngle, redraws and reports the step. onDraw reads only mAngle and mIsTouching, so the knob, the
 * yellow arc and the degree label follow every step. The report on up or cancel uses the kept
 * start angle, and normalize folds each difference to the shortest way round.
 */
package com.ixvovo.application.homepage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Rotation ring: a circle with a knob the user turns with one finger. The angle runs 0..359
 * clockwise from the top. Each move reports the angle before, the new angle and the change
 * between them (-179..180); lifting the finger reports the angle at touch down, the final angle
 * and the whole change. Touches that do not start on the ring go through to the views below.
 */
public class CirqueProgressControlViewNew extends View {

    public interface OnProgressChangeListener {
        void onProgressChange(int lastAngle, int angle, int progressDegrees);

        void onProgressChangeEnd(int lastAngle, int angle, int progressDegrees);
    }

    private OnProgressChangeListener mChangeListener;

    /**
     * Current knob angle, 0..359, changed only through moveTo.
     */
    private int mAngle = 0;
    /**
     * mAngle at the last touch down, the base of the whole-gesture change reported on lift.
     */
    private int mStartAngle = 0;
    private boolean mIsTouching = false;

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mKnobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRingRect = new RectF();
    private float mRingWidth;
    private float mKnobRadius;

    public CirqueProgressControlViewNew(Context context) {
        this(context, null);
    }

    public CirqueProgressControlViewNew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirqueProgressControlViewNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mRingWidth = dpToPx(4);
        mKnobRadius = dpToPx(12);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(mRingWidth);
        mRingPaint.setColor(0x66FFFFFF);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(mRingWidth);
        mArcPaint.setColor(Color.YELLOW);
        mKnobPaint.setStyle(Paint.Style.FILL);
        mKnobPaint.setColor(Color.WHITE);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
    }

    public void setChangeListener(OnProgressChangeListener changeListener) {
        this.mChangeListener = changeListener;
    }

    /**
     * Half the shorter side less the knob radius, so the knob stays inside the view at any angle;
     * e.g. a 200 by 300 px view with a 30 px knob gives 70.
     */
    private float getRadius() {
        return Math.min(getWidth(), getHeight()) / 2f - mKnobRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = getRadius();
        if (radius <= 0) {
            return;
        }
        mRingRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawCircle(cx, cy, radius, mRingPaint);
        // Canvas angles start at 3 o'clock, so -90 starts the arc at the top and the sweep of
        // mAngle degrees runs clockwise up to the knob.
        canvas.drawArc(mRingRect, -90, mAngle, false, mArcPaint);
        // Subtracting 90 turns the top-based angle into a canvas angle; with y growing down, cos
        // and sin place the knob clockwise, e.g. mAngle 90 gives rad 0 and the knob at the right.
        double rad = Math.toRadians(mAngle - 90);
        float knobX = cx + (float) (radius * Math.cos(rad));
        float knobY = cy + (float) (radius * Math.sin(rad));
        canvas.drawCircle(knobX, knobY, mKnobRadius, mKnobPaint);
        if (mIsTouching) {
            // Shown only while the finger is down; the baseline is lowered by half the text size
            // to put the number near the centre.
            canvas.drawText(mAngle + "\u00b0", cx, cy + mTextPaint.getTextSize() / 2f, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float distance = (float) Math.hypot(dx, dy);
                float radius = getRadius();
                // Only a touch on the ring band (knob size on either side) turns the ring.
                if (Math.abs(distance - radius) > mKnobRadius * 2) {
                    // Returning false on the down event leaves the whole gesture to the views
                    // below.
                    return false;
                }
                // Keeps a scrolling parent from taking the drag away while the ring turns.
                getParent().requestDisallowInterceptTouchEvent(true);
                mIsTouching = true;
                // Taken before moveTo changes mAngle, so the jump of the knob to the finger at
                // touch down counts in the final change and is reported as a step too.
                mStartAngle = mAngle;
                moveTo(touchAngle(dx, dy));
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mIsTouching) {
                    moveTo(touchAngle(dx, dy));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsTouching) {
                    mIsTouching = false;
                    invalidate();
                    if (mChangeListener != null) {
                        mChangeListener.onProgressChangeEnd(mStartAngle, mAngle, normalize(mAngle - mStartAngle));
                    }
                }
                return true;
        }
        return true;
    }

    private void moveTo(int newAngle) {
        int lastAngle = mAngle;
        // A move within the same whole degree gives no callback, so listeners never get a zero
        // change.
        if (newAngle == lastAngle) {
            return;
        }
        mAngle = newAngle;
        invalidate();
        if (mChangeListener != null) {
            mChangeListener.onProgressChange(lastAngle, mAngle, normalize(mAngle - lastAngle));
        }
    }

    /** 0 at the top, growing clockwise, 0..359. */
    private int touchAngle(float dx, float dy) {
        // atan2(dx, -dy) measures from straight up towards the right: a touch to the right gives
        // 90, above 0, below 180, to the left -90, which the next step turns into 270.
        int angle = (int) Math.round(Math.toDegrees(Math.atan2(dx, -dy)));
        if (angle < 0) {
            angle += 360;
        }
        return angle % 360;
    }

    /** Shortest way round: -179..180. */
    private int normalize(int degrees) {
        // From 350 to 10 the raw change -340 becomes 20; from 10 to 350 the raw 340 becomes -20.
        // Exactly half a turn comes out as 180 in both directions.
        degrees %= 360;
        if (degrees > 180) {
            degrees -= 360;
        } else if (degrees <= -180) {
            degrees += 360;
        }
        return degrees;
    }

    private float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
