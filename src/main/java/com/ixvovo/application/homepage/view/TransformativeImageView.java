package com.ixvovo.application.homepage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * Live picture view driven by one matrix. The picture starts centred and fitted to the view
 * (scale factor 1.0); one finger drags it, two fingers zoom and turn it, a tap counts as a click.
 * The pages rotate it themselves through getmMatrix / getmImageRect / setImageMatrix, and the
 * device zoom keys step the zoom with changeSmallOrBig. New frames of the same size keep the
 * current matrix; a frame of another size puts the picture back to its starting position.
 */
public class TransformativeImageView extends ImageView {

    /** Zoom step of the zoom keys: 1.0, 1.2, ... 2.0 in five presses. */
    private static final float SCALE_STEP = 0.2f;
    private static final float MIN_SCALE_FACTOR = 1.0f;
    private static final float MAX_SCALE_FACTOR = 4.0f;

    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_ZOOM = 2;

    private Matrix mMatrix = new Matrix();
    private RectF mImageRect = new RectF();
    /** Zoom relative to the starting size. */
    private float mScaleFactorValue = 1.0f;

    private int mDrawableWidth = 0;
    private int mDrawableHeight = 0;

    private int mMode = MODE_NONE;
    private float mLastX;
    private float mLastY;
    private float mDownX;
    private float mDownY;
    private boolean mIsDragging = false;
    private float mLastDistance;
    private float mLastAngle;
    private int mTouchSlop;
    private GestureDetector mGestureDetector;

    public TransformativeImageView(Context context) {
        this(context, null);
    }

    public TransformativeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TransformativeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.MATRIX);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                performClick();
                return true;
            }
        });
    }

    /**
     * Scale applied on top of "fit into the view" when the picture is put to its start position.
     */
    protected float getInitScaleFactor() {
        return 1.0f;
    }

    /**
     * Whether a two-finger turn rotates the picture.
     */
    protected boolean isTouchRotateEnabled() {
        return true;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width != mDrawableWidth || height != mDrawableHeight) {
            mDrawableWidth = width;
            mDrawableHeight = height;
            initImgPositionAndSize();
        }
    }

    @Override
    public void setImageMatrix(Matrix matrix) {
        // Called from the ImageView constructor before this class has its fields.
        if (mMatrix == null) {
            super.setImageMatrix(matrix);
            return;
        }
        if (matrix != mMatrix) {
            mMatrix.set(matrix);
        }
        applyMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        initImgPositionAndSize();
    }

    /**
     * Puts the picture back in the middle of the view, fitted to it, without rotation; the zoom
     * factor goes back to 1.0.
     */
    public void initImgPositionAndSize() {
        mScaleFactorValue = 1.0f;
        if (mDrawableWidth <= 0 || mDrawableHeight <= 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float scale = Math.min(viewWidth / mDrawableWidth, viewHeight / mDrawableHeight) * getInitScaleFactor();
        mMatrix.reset();
        mMatrix.postScale(scale, scale);
        mMatrix.postTranslate((viewWidth - mDrawableWidth * scale) / 2f, (viewHeight - mDrawableHeight * scale) / 2f);
        applyMatrix();
    }

    /**
     * Shows the current matrix and updates the picture rectangle from it.
     */
    public void applyMatrix() {
        mImageRect.set(0, 0, mDrawableWidth, mDrawableHeight);
        mMatrix.mapRect(mImageRect);
        super.setImageMatrix(mMatrix);
        invalidate();
    }

    /**
     * One zoom key step around the middle of the view: true makes the picture smaller, false
     * larger.
     */
    public void changeSmallOrBig(boolean isSmall) {
        float target = isSmall ? mScaleFactorValue - SCALE_STEP : mScaleFactorValue + SCALE_STEP;
        // Rounded to one decimal so five steps land exactly on 2.0.
        target = Math.round(target * 10f) / 10f;
        target = Math.max(MIN_SCALE_FACTOR, Math.min(MAX_SCALE_FACTOR, target));
        scaleBy(target / mScaleFactorValue, getWidth() / 2f, getHeight() / 2f);
    }

    private void scaleBy(float factor, float px, float py) {
        float target = mScaleFactorValue * factor;
        if (target < MIN_SCALE_FACTOR) {
            factor = MIN_SCALE_FACTOR / mScaleFactorValue;
            target = MIN_SCALE_FACTOR;
        } else if (target > MAX_SCALE_FACTOR) {
            factor = MAX_SCALE_FACTOR / mScaleFactorValue;
            target = MAX_SCALE_FACTOR;
        }
        mScaleFactorValue = target;
        mMatrix.postScale(factor, factor, px, py);
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mMode = MODE_DRAG;
                mIsDragging = false;
                mDownX = mLastX = event.getX();
                mDownY = mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    mMode = MODE_ZOOM;
                    mLastDistance = distance(event);
                    mLastAngle = angle(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDrawableWidth <= 0) {
                    break;
                }
                if (mMode == MODE_ZOOM && event.getPointerCount() >= 2) {
                    float midX = (event.getX(0) + event.getX(1)) / 2f;
                    float midY = (event.getY(0) + event.getY(1)) / 2f;
                    float newDistance = distance(event);
                    if (mLastDistance > 0 && newDistance > 0) {
                        scaleBy(newDistance / mLastDistance, midX, midY);
                    }
                    mLastDistance = newDistance;
                    float newAngle = angle(event);
                    if (isTouchRotateEnabled()) {
                        mMatrix.postRotate(newAngle - mLastAngle, midX, midY);
                        applyMatrix();
                    }
                    mLastAngle = newAngle;
                } else if (mMode == MODE_DRAG) {
                    float x = event.getX();
                    float y = event.getY();
                    if (!mIsDragging && Math.hypot(x - mDownX, y - mDownY) > mTouchSlop) {
                        mIsDragging = true;
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    if (mIsDragging) {
                        mMatrix.postTranslate(x - mLastX, y - mLastY);
                        applyMatrix();
                    }
                    mLastX = x;
                    mLastY = y;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the screen goes on dragging from where it is.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                mMode = MODE_DRAG;
                mIsDragging = true;
                mLastX = event.getX(remaining);
                mLastY = event.getY(remaining);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mMode = MODE_NONE;
                mIsDragging = false;
                break;
        }
        return true;
    }

    private float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }

    public Matrix getmMatrix() {
        return mMatrix;
    }

    public RectF getmImageRect() {
        return mImageRect;
    }

    public float getmScaleFactorValue() {
        return mScaleFactorValue;
    }
}
