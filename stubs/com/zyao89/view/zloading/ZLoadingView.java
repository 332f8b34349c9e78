// Replacement for ZLoadingView (com.zyao89.view.zloading.ZLoadingView): a View that draws the
// chosen Z_TYPE loading animation, redrawing itself every frame while it is shown.
package com.zyao89.view.zloading;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class ZLoadingView extends View {

    private static final long ELASTIC_BALL_PERIOD_MS = 900;
    private static final long SINGLE_CIRCLE_PERIOD_MS = 1000;
    private static final int DEFAULT_SIZE_DP = 48;
    private static final int LOADING_COLOR = 0xFF3F9FE0;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private Z_TYPE mType = Z_TYPE.ELASTIC_BALL;
    private long mStartTime = SystemClock.uptimeMillis();

    public ZLoadingView(Context context) {
        this(context, null);
    }

    public ZLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // A mid blue reads on both light and dark dialog backgrounds.
        mPaint.setColor(LOADING_COLOR);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Chooses the animation and starts it from its beginning.
     */
    public void setLoadingBuilder(Z_TYPE type) {
        mType = type;
        mStartTime = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        float size = Math.min(width, height);
        long elapsed = SystemClock.uptimeMillis() - mStartTime;

        if (mType == Z_TYPE.SINGLE_CIRCLE) {
            drawSingleCircle(canvas, cx, cy, size, elapsed);
        } else {
            drawElasticBall(canvas, cx, cy, size, elapsed);
        }
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }

    /**
     * A ball falls from the top to the floor, flattens for a moment and rises again.
     */
    private void drawElasticBall(Canvas canvas, float cx, float cy, float size, long elapsed) {
        float phase = (elapsed % ELASTIC_BALL_PERIOD_MS) / (float) ELASTIC_BALL_PERIOD_MS;
        float radius = size / 8f;
        float top = cy - size / 2f + radius;
        float floor = cy + size / 2f - radius;
        // Distance from the top: 0 at phase 0 and 1, 1 (on the floor) at phase 0.5, accelerating
        // on the way down like a falling ball.
        float fall = 1f - (2f * phase - 1f) * (2f * phase - 1f);
        float ballY = top + (floor - top) * fall;
        // Squash while near the floor: wider and flatter, the bottom staying on the floor.
        float squash = fall > 0.9f ? (fall - 0.9f) / 0.1f * 0.35f : 0f;
        float rx = radius * (1f + squash);
        float ry = radius * (1f - squash);
        mPaint.setStyle(Paint.Style.FILL);
        mRect.set(cx - rx, ballY + radius - 2f * ry, cx + rx, ballY + radius);
        canvas.drawOval(mRect, mPaint);
    }

    /**
     * An arc of a quarter turn runs round the circle once per period.
     */
    private void drawSingleCircle(Canvas canvas, float cx, float cy, float size, long elapsed) {
        float stroke = size / 12f;
        float radius = size / 2f - stroke;
        float angle = 360f * (elapsed % SINGLE_CIRCLE_PERIOD_MS) / SINGLE_CIRCLE_PERIOD_MS;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        mPaint.setAlpha(60);
        canvas.drawOval(mRect, mPaint);
        mPaint.setAlpha(255);
        canvas.drawArc(mRect, angle - 90f, 90f, false, mPaint);
    }
}
