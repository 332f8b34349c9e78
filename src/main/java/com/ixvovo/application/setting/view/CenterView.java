/*
 * Base LinearLayout for settings panels. It holds an inflater taken from the context, an optional
 * Handler for sending empty messages, an error message, and a title that is either a resource id
 * resolved through Strings or a literal string. Its BroadcastReceiver field calls
 * refreshChildValue, which is empty here, so a subclass can override it to redraw text. The
 * private registration method and deleteObject register and unregister that receiver on the same
 * stored context. The interface getters return null and the interface callbacks do nothing, so
 * concrete views must supply them.
 */
package com.ixvovo.application.setting.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvovo.application.Language.Strings;

public class CenterView extends LinearLayout implements ICenterView {
    private String mCvTitle = "";
    private int titleStrId = 0;
    protected Handler mHandler;
    protected LayoutInflater inflater;
    private String mErrorMsg;
    private Context context;

    public CenterView(Context context) {
        super(context);
        setInflater((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        this.context = context;
    }

    public CenterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInflater((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        this.context = context;
    }

    @Override
    public void deleteObject() {
        context.unregisterReceiver(languagerReceiver);
    }

    /**
     * Does nothing when no Handler has been set through setmHandler, so callers need not check for
     * null first.
     */
    public void sendHandleMsg(int hanlewhat) {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(hanlewhat);
        }
    }

    @Override
    public Handler getHandler() {
        return mHandler;
    }

    public void setmHandler(Handler handler) {
        this.mHandler = handler;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    public void setErrorMsg(String mErrorMsg) {
        this.mErrorMsg = mErrorMsg;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    public void setInflater(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public int getTitleId() {
        return titleStrId;
    }

    /**
     * A title id of -1 marks a literal title set by setCvTitle(String). Any other id, including
     * the default 0, is looked up through Strings with the stored context.
     */
    public String getStrTitle() {
        if (titleStrId != -1)
            return Strings.getString(titleStrId, context);
        return mCvTitle;
    }

    public void setCvTitle(int resId) {
        titleStrId = resId;
    }

    /**
     * Setting the id to -1 makes getStrTitle return this string instead of looking up a resource.
     * A later call to setCvTitle(int) switches back to the resource.
     */
    public void setCvTitle(String title) {
        titleStrId = -1;
        mCvTitle = title;
    }
    private void registChangeLanguageReceiver() {
        IntentFilter actionFilter = new IntentFilter();
        context.registerReceiver(languagerReceiver, actionFilter);
    }
    public void refreshChildValue() {
    }

    protected BroadcastReceiver languagerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {

            refreshChildValue();
        }
    };

    @Override
    public LinearLayout getExplore_center_topll() {
        return null;
    }

    @Override
    public TextView getExplore_center_topll_title_tv() {
        return null;
    }

    public LinearLayout getExplore_center_centrell() {
        return null;
    }

    @Override
    public void setTVPath(String path) {

    }

    @Override
    public void addCC(int layoutId, boolean isVisability) {

    }

    @Override
    public void uiTextReflush() {
    }
}
