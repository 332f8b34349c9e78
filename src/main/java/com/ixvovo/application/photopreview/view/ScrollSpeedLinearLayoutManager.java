package com.ixvovo.application.photopreview.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/**
 * LinearLayoutManager whose smooth scrolling to a position can be slowed down, so the thumbnail
 * strip glides to the selected photo instead of jumping.
 */
public class ScrollSpeedLinearLayoutManager extends LinearLayoutManager {

    /** Android's own smooth scrolling runs at 25 ms per inch. */
    private static final float MILLISECONDS_PER_INCH_NORMAL = 25f;
    private static final float MILLISECONDS_PER_INCH_SLOW = 100f;

    private Context mContext;
    private float mMillisecondsPerInch = MILLISECONDS_PER_INCH_NORMAL;

    public ScrollSpeedLinearLayoutManager(Context context) {
        super(context);
        this.mContext = context;
    }

    public void setSpeedSlow() {
        mMillisecondsPerInch = MILLISECONDS_PER_INCH_SLOW;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(mContext) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                return mMillisecondsPerInch / displayMetrics.densityDpi;
            }
        };
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }
}
