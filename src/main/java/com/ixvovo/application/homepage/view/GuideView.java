package com.ixvovo.application.homepage.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ixvovo.application.logmanage.LogWD;

/**
 * Full-screen guide overlay. It dims the whole window with the background colour, leaves a hole
 * (circle or rectangle) over the target view, and places the custom guide view next to the hole
 * according to the direction. While it is shown it swallows every touch, so only the click views
 * of the custom view react; they all report to the listener given to the builder.
 */
public class GuideView extends RelativeLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Where the custom guide view goes, relative to the target view.
     */
    public enum Direction {
        /** below the target, starting at its left edge */
        LEFT_BOTTOM,
        /** the area below the target */
        SELF_BOTTOM,
        /** the area above the target */
        SELF_TOP,
        /** the area below the target, covering the rest of the screen */
        BOTTOM_HIDE,
        /** the area above the target, covering the rest of the screen */
        TOP_HIDE,
        /** at the bottom of the screen */
        SCREEN_BOTTOM,
        /** in the middle of the screen */
        CENTER
    }

    /**
     * Shape of the hole cut around the target view.
     */
    public enum MyShape {
        CIRCULAR,
        RECTANGULAR
    }

    private Context mContext;
    private View mTargetView;
    private View mCustomGuideView;
    private View[] mClickViews;
    private Direction mDirection = Direction.CENTER;
    private MyShape mShape = MyShape.RECTANGULAR;
    private int mBgColor = 0x99000000;
    private View.OnClickListener mOnClickViewListener;

    private final Paint mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mTargetRect = new RectF();
    private boolean mHasTargetRect = false;
    private boolean mIsShowing = false;

    private GuideView(Context context) {
        super(context);
        mContext = context;
        mHolePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setWillNotDraw(false);
        // The overlay takes every touch that no click view takes, so the page below can't be used
        // while the guide is up.
        setClickable(true);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((mClickViews == null || mClickViews.length == 0) && mOnClickViewListener != null) {
                    mOnClickViewListener.onClick(v);
                }
            }
        });
    }

    /**
     * Adds the overlay to the window of the activity that built it. The guide view is placed as
     * soon as the target view has been laid out.
     */
    public void show() {
        if (mIsShowing) {
            return;
        }
        ViewGroup decorView = (ViewGroup) ((Activity) mContext).getWindow().getDecorView();
        decorView.addView(this, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mIsShowing = true;
        getViewTreeObserver().addOnGlobalLayoutListener(this);
        LogWD.writeMsg(this, 2, "GuideView show direction: " + mDirection + " shape: " + mShape);
    }

    /**
     * Takes the overlay and its guide view off the window.
     */
    public void hide() {
        if (!mIsShowing) {
            return;
        }
        mIsShowing = false;
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        removeAllViews();
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        LogWD.writeMsg(this, 2, "GuideView hide");
    }

    @Override
    public void onGlobalLayout() {
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (mTargetView != null && (mTargetView.getWidth() == 0 || mTargetView.getHeight() == 0)) {
            return;
        }
        // One placement is enough; later layouts of the page don't move the guide.
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
        placeGuide();
    }

    private void placeGuide() {
        if (mTargetView != null) {
            int[] targetLocation = new int[2];
            int[] ownLocation = new int[2];
            mTargetView.getLocationInWindow(targetLocation);
            getLocationInWindow(ownLocation);
            float left = targetLocation[0] - ownLocation[0];
            float top = targetLocation[1] - ownLocation[1];
            mTargetRect.set(left, top, left + mTargetView.getWidth(), top + mTargetView.getHeight());
            mHasTargetRect = true;
        } else {
            mHasTargetRect = false;
        }

        if (mCustomGuideView != null) {
            ViewGroup.LayoutParams given = mCustomGuideView.getLayoutParams();
            int width = given != null ? given.width : LayoutParams.MATCH_PARENT;
            int height = given != null ? given.height : LayoutParams.WRAP_CONTENT;
            LayoutParams params = new LayoutParams(width, height);
            int targetTop = (int) mTargetRect.top;
            int targetBottom = (int) mTargetRect.bottom;
            int targetLeft = (int) mTargetRect.left;
            switch (mDirection) {
                case LEFT_BOTTOM:
                    params.addRule(ALIGN_PARENT_TOP);
                    params.topMargin = targetBottom;
                    params.leftMargin = targetLeft;
                    break;
                case SELF_BOTTOM:
                case BOTTOM_HIDE:
                    params.addRule(ALIGN_PARENT_TOP);
                    params.topMargin = targetBottom;
                    break;
                case SELF_TOP:
                case TOP_HIDE:
                    params.addRule(ALIGN_PARENT_BOTTOM);
                    params.bottomMargin = getHeight() - targetTop;
                    break;
                case SCREEN_BOTTOM:
                    params.addRule(ALIGN_PARENT_BOTTOM);
                    break;
                case CENTER:
                default:
                    params.addRule(CENTER_IN_PARENT);
                    break;
            }
            if (mCustomGuideView.getParent() != null) {
                ((ViewGroup) mCustomGuideView.getParent()).removeView(mCustomGuideView);
            }
            addView(mCustomGuideView, params);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        canvas.drawColor(mBgColor);
        if (mHasTargetRect) {
            if (mShape == MyShape.CIRCULAR) {
                float radius = Math.max(mTargetRect.width(), mTargetRect.height()) / 2f;
                canvas.drawCircle(mTargetRect.centerX(), mTargetRect.centerY(), radius, mHolePaint);
            } else {
                canvas.drawRect(mTargetRect, mHolePaint);
            }
        }
        canvas.restoreToCount(layer);
    }

    private void bindClickViews() {
        if (mClickViews == null) {
            return;
        }
        for (View clickView : mClickViews) {
            if (clickView == null) {
                continue;
            }
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnClickViewListener != null) {
                        mOnClickViewListener.onClick(v);
                    }
                }
            });
        }
    }

    /**
     * Builds a guide; the last call, setOnClickViewListener, hands back the finished GuideView.
     */
    public static class Builder {
        private final GuideView mGuideView;

        private Builder(Context context) {
            mGuideView = new GuideView(context);
        }

        public static Builder newInstance(Context context) {
            return new Builder(context);
        }

        public Builder setTargetView(View targetView) {
            mGuideView.mTargetView = targetView;
            return this;
        }

        public Builder setCustomGuideView(View customGuideView) {
            mGuideView.mCustomGuideView = customGuideView;
            return this;
        }

        public Builder setClickView(View... clickViews) {
            mGuideView.mClickViews = clickViews;
            return this;
        }

        public Builder setDirction(Direction direction) {
            mGuideView.mDirection = direction;
            return this;
        }

        public Builder setShape(MyShape shape) {
            mGuideView.mShape = shape;
            return this;
        }

        public Builder setBgColor(int color) {
            mGuideView.mBgColor = color;
            return this;
        }

        public GuideView setOnClickViewListener(View.OnClickListener listener) {
            mGuideView.mOnClickViewListener = listener;
            mGuideView.bindClickViews();
            return mGuideView;
        }
    }
}
