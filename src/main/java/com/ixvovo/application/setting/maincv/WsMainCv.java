/*
 * Builds the main settings list and turns row taps into panels. The constructor fills a list of
 * WSBean rows, gives it to WSAdapter and listens for clicks. onItemClick dispatches on each row's
 * click type, and showCenterView gives the new panel its title and the shared handler before
 * posting it to the activity. The PDF row's panel, WsPdfCv, dispatches on row position instead and
 * opens activities through MainFrameHandleInstance.
 */
package com.ixvovo.application.setting.maincv;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.ixvovo.application.bean.WSBean;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;
import com.ixvovo.application.setting.SettingActivity;
import com.ixvovo.application.setting.adapter.WSAdapter;
import com.ixvovo.application.setting.view.CenterView;
import com.ixvovo.application.setting.view.WsCenterView;
import com.ypcc.otgcamera.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Main settings list, the first page of SettingActivity. Each row opens its panel by sending it
 * to the activity's handler (HANDLER_MESSAGE_CONTENTVIEW_ADD); the floating-window row has only
 * its switch, which WSAdapter handles.
 */
public class WsMainCv extends WsCenterView implements AdapterView.OnItemClickListener {

    private Context mContext;
    private WSAdapter mWSAdapter;
    private List<WSBean> mWSBeans = new ArrayList<WSBean>();

    /**
     * The handler is stored before WSAdapter is built, because the adapter is given mHandler.
     * initData also runs first, so the rows exist before the adapter sees the list.
     */
    public WsMainCv(Context context, Handler handler) {
        super(context);
        mContext = context;
        setmHandler(handler);
        initData();
        mWSAdapter = new WSAdapter(mContext, mWSBeans, mHandler);
        mSettingListview.setAdapter(mWSAdapter);
        mSettingListview.setOnItemClickListener(this);
    }

    /**
     * Rows in click-type order; click types are the WsCenterView item constants.
     */
    private void initData() {
        // The order here sets only the on-screen order. Taps dispatch on click type, so rows can
        // be moved without touching onItemClick.
        addItem(R.string.Settings_Label_Language, LANGUAGE_ITEM);
        addItem(R.string.Settings_Label_About, ABOUT_ITEM);
        WSBean windowView = addItem(R.string.Settings_Label_Window_View, WINDOW_VIEW_ITEM);
        // This row shows a switch and is flagged as not selectable. onItemClick has no case for
        // WINDOW_VIEW_ITEM, so tapping the row itself falls to default and does nothing.
        windowView.setHasOnOff(true);
        windowView.setCanNotSelect(true);
        addItem(R.string.Settings_Label_Frame_Rate, FRAME_RATE);
        addItem(R.string.Settings_Label_Image_Format, IMAGE_FORMAT);
        addItem(R.string.Settings_Label_PDF, PDF_ITEM);
    }

    /**
     * Returns the bean so the caller can set extra flags on it, as is done for the window-view
     * row.
     */
    private WSBean addItem(int titleId, int clickType) {
        WSBean wsBean = new WSBean();
        wsBean.setTitleId(titleId);
        wsBean.setClickType(clickType);
        mWSBeans.add(wsBean);
        return wsBean;
    }

    /**
     * Redraws the rows: titles in the current language, switch from FunctionSwitch.SHOW_WINDOE_VIEW.
     */
    public void reflsahAdapter() {
        mWSAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is the row's bean from mWSBeans, which backs WSAdapter. Each tap builds a fresh
        // panel instance; none is reused.
        WSBean wsBean = (WSBean) parent.getItemAtPosition(position);
        switch (wsBean.getClickType()) {
            case LANGUAGE_ITEM:
                showCenterView(new WSLanguageCV(mContext), wsBean.getTitleId());
                break;
            case ABOUT_ITEM:
                showCenterView(new WsAboutCv(mContext), wsBean.getTitleId());
                break;
            case FRAME_RATE:
                showCenterView(new WsFrameRateCv(mContext), wsBean.getTitleId());
                break;
            case IMAGE_FORMAT:
                showCenterView(new WsImageFormatCv(mContext), wsBean.getTitleId());
                break;
            case PDF_ITEM:
                showCenterView(new WsPdfCv(mContext), wsBean.getTitleId());
                break;
            default:
                break;
        }
    }

    /**
     * Pushes a panel the way SettingActivity expects: message 0 with the panel as obj. The panel
     * gets the same handler so it can push its own pages.
     */
    private void showCenterView(CenterView cv, int titleId) {
        // The panel is fully set up before it is posted, because the activity's handler takes it
        // straight from message.obj.
        cv.setCvTitle(titleId);
        cv.setmHandler(mHandler);
        Message message = new Message();
        message.what = SettingActivity.HANDLER_MESSAGE_CONTENTVIEW_ADD;
        message.obj = cv;
        mHandler.sendMessage(message);
    }

    /**
     * PDF report page: make a report, set the report header, see the saved reports.
     */
    private static class WsPdfCv extends WsCenterView implements AdapterView.OnItemClickListener {

        private Context mContext;

        WsPdfCv(Context context) {
            super(context);
            mContext = context;
            // Every row carries PDF_ITEM, so the click type cannot tell the rows apart.
            // onItemClick therefore dispatches on position, which must follow the order of
            // titleIds. The adapter is given a null handler, and no row of this page posts panels.
            List<WSBean> wsBeans = new ArrayList<WSBean>();
            int[] titleIds = {R.string.PDF_MAKE, R.string.Settings_PDF_SettingHeader_Footer,
                    R.string.PDF_Show_History};
            for (int titleId : titleIds) {
                WSBean wsBean = new WSBean();
                wsBean.setTitleId(titleId);
                wsBean.setClickType(PDF_ITEM);
                wsBeans.add(wsBean);
            }
            mSettingListview.setAdapter(new WSAdapter(mContext, wsBeans, null));
            mSettingListview.setOnItemClickListener(this);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions 0, 1 and 2 are PDF_MAKE, the header/footer setting and the history list,
            // in the order of titleIds; reordering that array means reordering these cases.
            switch (position) {
                case 0:
                    MainFrameHandleInstance.getInstance().showPDFMakeActivity(mContext);
                    break;
                case 1:
                    MainFrameHandleInstance.getInstance().showPDFHeaderFooterSettingActivity(mContext);
                    break;
                case 2:
                    MainFrameHandleInstance.getInstance().showPDFFileManagerActivity(mContext);
                    break;
                default:
                    break;
            }
        }
    }
}
