package com.ixvovo.application.photopreview.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ixvovo.application.logmanage.LogWD;

/**
 * Pager of the photo viewer. ViewPager can throw "pointerIndex out of range" when a second finger
 * goes down or up during a swipe; such a touch event is dropped instead of closing the viewer.
 */
public class I4seasonViewPager extends ViewPager {

    public I4seasonViewPager(Context context) {
        super(context);
    }

    public I4seasonViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            LogWD.writeMsg(this, 2, "onInterceptTouchEvent: " + e.getMessage());
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            LogWD.writeMsg(this, 2, "onTouchEvent: " + e.getMessage());
            return false;
        }
    }
}
