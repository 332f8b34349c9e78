/*
 * A RelativeLayout that inflates a layout with a default view, an alternate scroll view and a
 * recover image, and shows only one of the first two at a time. Tapping the default view, or
 * swiping up by more than 50 pixels, hides it, shows the scroll view and calls the listener's
 * scrollChange. Tapping the scroll view or the recover image brings the default view back and
 * calls onButtonClick. The mIsEnable flag gates only the swipe handling in onTouchEvent; clicks
 * are unaffected.
 */
package com.ixvovo.application.homepage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ypcc.otgcamera.R;

/**
 * 界面滑动效果
 */
public class UpglideActionRelative extends RelativeLayout implements View.OnClickListener {

    private Context mContext;
    protected RelativeLayout mContentView;
    protected RelativeLayout mScrollView;
    protected View mDefaultView;
    protected ImageView mRecoverView;
    protected LayoutInflater mInflater;
    /**
     * Touch position saved on ACTION_DOWN and compared with the position at ACTION_UP or
     * ACTION_CANCEL to measure the swipe.
     */
    private float x1;
    private float y1;
    protected boolean mIsEnable = true;//设置滑动效果是否生效

    public UpglideActionRelative(Context context) {
        super(context);
        this.mContext = context;
        init();
    }

    public UpglideActionRelative(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        init();
    }

    public UpglideActionRelative(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    /**
     * Order matters: the layout must be inflated before initChildView searches it, and the
     * children must be found before listeners are attached to them.
     */
    private void init() {
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContentView = (RelativeLayout) mInflater.inflate(R.layout.upglide_action_layout, null);
        addView(mContentView);
        initChildView();
        initListener();
    }

    /**
     * 初始化子视图
     */
    private void initChildView() {
        mDefaultView = mContentView.findViewById(R.id.upglide_old_view);
        mScrollView = (RelativeLayout) mContentView.findViewById(R.id.upglide_new_view);
        mRecoverView = (ImageView) mContentView.findViewById(R.id.upglide_recover);
    }


    /**
     * 监听初始化
     */
    private void initListener() {
        mDefaultView.setOnClickListener(this);
        mScrollView.setOnClickListener(this);
        mRecoverView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The scroll view and the recover image fall through to the same branch, so both restore
        // the default view.
        switch (v.getId()) {
            case R.id.upglide_old_view:
                mDefaultView.setVisibility(View.GONE);
                mScrollView.setVisibility(View.VISIBLE);
                if (null != listener)
                    listener.scrollChange();
                break;
            case R.id.upglide_new_view:
            case R.id.upglide_recover:
                mDefaultView.setVisibility(View.VISIBLE);
                mScrollView.setVisibility(View.GONE);
                if (null != listener)
                    listener.onButtonClick();

                break;
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When disabled, consume the event without handling it
        if (!mIsEnable) {
            // Returning true claims the whole gesture, so nothing is recorded and no swipe can
            // switch the views.
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                x1 = event.getX();
                y1 = event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                break;

            case MotionEvent.ACTION_UP:
            // A cancelled gesture is treated like a release, so enough upward travel before the
            // cancel still switches the views.
            case MotionEvent.ACTION_CANCEL:
                float x2 = event.getX();
                float y2 = event.getY();
                // Y grows downward, so a positive difference means the finger moved up: down at
                // 400 and up at 300 gives 100 and switches, while up at 380 gives 20 and does
                // nothing. The other three directions have empty branches.
                if (y1 - y2 > 50) {
                    mDefaultView.setVisibility(View.GONE);
                    mScrollView.setVisibility(View.VISIBLE);
                    if (null != listener)
                        listener.scrollChange();

                } else if (y2 - y1 > 50) {

                } else if (x1 - x2 > 50) {

                } else if (x2 - x1 > 50) {

                }
                break;
        }
        // The superclass result is ignored; returning true keeps this view receiving the rest of
        // the gesture after ACTION_DOWN.
        super.onTouchEvent(event);
        return true;
    }

    /**
     * Holds a single listener that each setter call replaces; it may be null, which both callers
     * check.
     */
    private OnButtonClickListener listener;

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    public interface OnButtonClickListener {

        public void onButtonClick();

        public void scrollChange();

    }
	
	public boolean ismIsEnable() {
		return mIsEnable;
	}
	
	public void setmIsEnable(boolean mIsEnable) {
		this.mIsEnable = mIsEnable;
	}

}
