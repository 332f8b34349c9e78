package com.ixvovo.application.photopreview.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal thumbnail strip of the photo viewer; smoothToCenter glides a thumbnail to the middle
 * of the strip as far as the strip can scroll.
 */
public class CustomRecycleView extends RecyclerView {

    public CustomRecycleView(Context context) {
        super(context);
    }

    public CustomRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecycleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Scrolls so the item at position sits in the middle. At the two ends of the strip it scrolls
     * only as far as there is room, and not at all when there is none.
     */
    public void smoothToCenter(int position) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        View child = layoutManager.findViewByPosition(position);
        if (child == null) {
            smoothScrollToPosition(position);
            return;
        }
        int dx = (child.getLeft() + child.getRight()) / 2 - getWidth() / 2;
        int offset = computeHorizontalScrollOffset();
        int maxOffset = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        dx = Math.max(-offset, Math.min(dx, maxOffset - offset));
        if (dx != 0) {
            smoothScrollBy(dx, 0);
        }
    }
}
