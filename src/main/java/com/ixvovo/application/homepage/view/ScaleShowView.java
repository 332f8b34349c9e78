/*
 * Shows a short text overlay that hides itself 1500 ms after the most recent text. The layout is
 * inflated into this view, and showText writes into its text view. showText then makes the view
 * visible and schedules the hide, or pushes back an already pending hide. A runnable posted on
 * HideHandler sends MSG_HIDE to that same handler, which sets the view to GONE.
 */
package com.ixvovo.application.homepage.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ypcc.otgcamera.R;

public class ScaleShowView extends RelativeLayout {
	private Context mContext;
	private TextView icon;
	/**
	 * Created in init with the no-argument Handler constructor, so it runs on the looper of the
	 * thread that builds this view.
	 */
	private HideHandler mHideHandler;
    protected LayoutInflater mInflater;
	public static final int MSG_HIDE = 1;
	
	public ScaleShowView(Context context) {
		super(context);
		mContext = context;
        init();
	}
	
	public ScaleShowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }
	
	public ScaleShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }
	
	public class HideHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only MSG_HIDE is acted on; other codes are ignored.
            switch (msg.what) {
                case MSG_HIDE: {
                    setVisibility(View.GONE);
                    break;
                }
            }
        }
    }
	
	private Runnable hideRunable = new Runnable() {
        @Override
        public void run() {
            mHideHandler.obtainMessage(MSG_HIDE).sendToTarget();
        }
    };
	
	private void init() {
		mHideHandler = new HideHandler();
		mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LayoutInflater factory = LayoutInflater.from(mContext);
		View view = factory.inflate(R.layout.i4season_toast, null);
		this.addView(view);
		initChildView(view);
	}
	
	private void initChildView(View view) {
		icon = (TextView) view.findViewById(R.id.image_scale_text);
	}
	
	public void showText(String text) {
		// Null or empty text is ignored completely: the old text stays and no timer changes.
		if(!TextUtils.isEmpty(text)) {
			icon.setText(text);
			// If the view is already visible, the hide is postponed: calls at 0 and 1000 ms hide
			// it at 2500 ms.
			if (getVisibility() == View.VISIBLE) {
                resetHideTimer();
            } else {
                startHideTimer();
            }
		}
	}
	
	/**
     * Start hide view timer;
     */
    public void  startHideTimer() {
    	// Removing first keeps at most one hide pending.
    	mHideHandler.removeCallbacks(hideRunable);
    	if (getVisibility() != View.VISIBLE) {
    		setVisibility(View.VISIBLE);
    	}
        mHideHandler.postDelayed(hideRunable, 1500);
    }
    
    /**
     * Stop hide view timer.
     */
    public void endHideTimer() {
    	// The view stays visible with nothing pending until a start or reset call schedules a hide
    	// again.
    	mHideHandler.removeCallbacks(hideRunable);
    }
    
    /**
     * Reset hide view timer.
     */
    public void resetHideTimer() {
        mHideHandler.removeCallbacks(hideRunable);
        mHideHandler.postDelayed(hideRunable, 1500);
    }
}
