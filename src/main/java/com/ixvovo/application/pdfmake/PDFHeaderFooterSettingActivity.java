/*
 * Lets the user pick JPG/JPEG images from the gallery to use as a PDF header, footer and logo,
 * shows them as previews, and saves the chosen file paths through SpUtils. onCreate registers a
 * broadcast receiver, fixes the screen orientation, binds the views, loads any saved header path
 * into its preview and then shows the header guide. A guide's left button starts an ACTION_PICK
 * request tagged with a request code. onActivityResult checks the picked file's extension and
 * passes the result to selectPicHandler, which stores the Uri in the matching field and loads the
 * previews. A guide's right button hides that guide and, if a Uri was picked, turns it into a path
 * and writes it under the matching Constant key.
 */
package com.ixvovo.application.pdfmake;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.homepage.view.GuideView;
import com.ixvovo.application.i4seasonUtil.AppSrceenInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;
import com.ypcc.otgcamera.R;

/**
 * 功能：PDF的PDFHeaderFooterSettingActivity界面
 *
 */
public class PDFHeaderFooterSettingActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult. Both onActivityResult and selectPicHandler
     * switch on them to decide which slot (header, footer or logo) a picked image fills, so the
     * three values must stay distinct.
     */
    private final static int PHOTO_REQUEST_HEADER = 0;// 从相册中上传PDF页眉
    private final static int PHOTO_REQUEST_FOOTER = 1;// 从相册中上传PDF页脚
    private final static int PHOTO_REQUEST_LOGO = 2;// 从相册中上传PDF的Logo

    private ImageView mTopBack;
    private TextView mTopTitle;
    /**
     * Both rows contain children with the same ids, so each row's icon and hint are looked up
     * inside its own container rather than through the activity.
     */
    private RelativeLayout mPdfHeader;
    private RelativeLayout mPdfFotter;
    private ImageView mPdfHeaderIcon;
    private TextView mPdfHeaderHint;
    private ImageView mPdfFooterIcon;
    private TextView mPdfFooterHint;
    private ImageView mPdfLogo;

    /**
     * Views inside the inflated guide layouts. They stay null until the matching setGuide method
     * has run, which is why selectPicHandler null-checks the hint before loading into the guide
     * icon.
     */
    private TextView mPdfGuideHeaderHint;
    private ImageView mPdfGuideHeaderIcon;
    private TextView mPdfGuideFooterHint;
    private ImageView mPdfGuideFooterIcon;

    private PDFHeaderFooterRegisterReceiver mRegisterBoadcastReceiver = null;

    private SpUtils spUtils;

    /**
     * Kept in fields so that each anonymous click listener can hide its own guide when the "next"
     * button is pressed.
     */
    private GuideView mHeaderGuideView;
    private GuideView mFotterGuideView;
    private GuideView mLogoGuideView;

    /**
     * Uris picked during this session, written by selectPicHandler and read by the guide "next"
     * handlers. A null value means nothing was picked, and in that case nothing is written to
     * preferences.
     */
    private Uri mHeaderUri;
    private Uri mFooterUri;
    private Uri mLogoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_setting_header);

        // The receiver registered here is the one onDestroy unregisters, so each onCreate is
        // paired with exactly one unregister.
        registerBoadcastReceiverHandle();
        // Orientation is requested before the views are bound.
        setPhoneOrLand();

        // initView must run before initData, because setHeaderFooterLogo uses the header hint and
        // icon, and setGuideHeader uses mPdfHeader as the guide's target.
        initView();

        initData();

        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call made in onCreate through
        // registerBoadcastReceiverHandle.
        unregisterReceiver(mRegisterBoadcastReceiver);
    }

    private void initView() {
        mTopBack = (ImageView) findViewById(R.id.app_topbar_left_image);
        mTopTitle = (TextView) findViewById(R.id.app_topbar_center_text);
        mTopBack.setVisibility(View.VISIBLE);
        mTopBack.setImageResource(R.drawable.app_back_selecter);
        mTopTitle.setText(Strings.getString(R.string.Settings_PDF_SettingHeader_Footer, this));

        mPdfHeader = (RelativeLayout) findViewById(R.id.pdf_header);
        // The icon and size hint are looked up inside the header container, because the footer row
        // reuses the same child ids.
        mPdfHeaderIcon = (ImageView) mPdfHeader.findViewById(R.id.pdf_header_or_footer);
        mPdfHeaderHint = (TextView) mPdfHeader.findViewById(R.id.pdf_header_or_footer_size);

        mPdfFotter = (RelativeLayout) findViewById(R.id.pdf_footer);
        // The same child ids are looked up again, this time inside the footer container.
        mPdfFooterIcon = (ImageView) mPdfFotter.findViewById(R.id.pdf_header_or_footer);
        mPdfFooterHint = (TextView) mPdfFotter.findViewById(R.id.pdf_header_or_footer_size);

        mPdfLogo = (ImageView) findViewById(R.id.pdf_logo);
        // The header and footer rows both start with the same size hint, and it is hidden once an
        // image is shown.
        mPdfHeaderHint.setText(Strings.getString(R.string.PDF_Header_Footer_Size_Hint, this));
        mPdfFooterHint.setText(Strings.getString(R.string.PDF_Header_Footer_Size_Hint, this));
    }

    private void initData() {
        spUtils = new SpUtils(this);

        setHeaderFooterLogo();

        setGuideHeader();
    }

    /**
     * Reads the stored header path, using "" as the default when nothing has been saved. If the
     * path is empty, the size hint stays visible. Otherwise the hint is hidden and Glide loads the
     * saved path into the header icon.
     */
    private void setHeaderFooterLogo() {
        String PdfHeader = spUtils.getString(Constant.PDF_HEADER, "");
        if (TextUtils.isEmpty(PdfHeader)) {
            mPdfHeaderHint.setVisibility(View.VISIBLE);
        } else {
            mPdfHeaderHint.setVisibility(View.GONE);
            Glide.with(PDFHeaderFooterSettingActivity.this)
                    .load(PdfHeader)
                    .into(mPdfHeaderIcon);
        }
    }

    private void initListener() {
        // Only the back arrow uses this listener. The guide buttons are handled by the listeners
        // given to each GuideView.
        mTopBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_topbar_left_image:
                finish();
                break;

        }
    }

    /**
     * Inflates the header guide layout, fills in its texts and font, and builds and shows a
     * GuideView aimed at the header row. The guide hint and icon are kept in fields so that a
     * later pick can update them.
     */
    private void setGuideHeader() {

        View customView = View.inflate(this, R.layout.guide_set_header, null);
        customView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mPdfGuideHeaderHint = (TextView) customView.findViewById(R.id.pdf_header_or_footer_size);
        TextView pdfGuideHeaderHint = (TextView) customView.findViewById(R.id.pdf_guide_header_hint);
        mPdfGuideHeaderIcon = (ImageView) customView.findViewById(R.id.pdf_header_or_footer);
        TextView pdfGuideHeaderSelect = (TextView) customView.findViewById(R.id.button_left);
        TextView pdfGuideHeaderNext = (TextView) customView.findViewById(R.id.button_right);
        mPdfGuideHeaderHint.setText(Strings.getString(R.string.PDF_Header_Footer_Size_Hint, this));
        pdfGuideHeaderHint.setText(Strings.getString(R.string.PDF_Header_Hint, this));
        pdfGuideHeaderSelect.setText(Strings.getString(R.string.PDF_File_Select, this));
        pdfGuideHeaderNext.setText(Strings.getString(R.string.PDF_Guide_Next, this));

        // The font is loaded from assets each time a guide is built, and it is applied only to the
        // hint and the two buttons.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/senty.ttf");
        pdfGuideHeaderHint.setTypeface(typeface);
        pdfGuideHeaderSelect.setTypeface(typeface);
        pdfGuideHeaderNext.setTypeface(typeface);


        // Targets the header row with the custom layout. Clicks on the select and next TextViews
        // are routed to the listener below, which tells them apart by view id.
        mHeaderGuideView = GuideView.Builder
                .newInstance(this)
                .setTargetView(mPdfHeader)
                .setCustomGuideView(customView)
                .setClickView(pdfGuideHeaderSelect, pdfGuideHeaderNext)
                .setDirction(GuideView.Direction.SELF_BOTTOM)
                .setShape(GuideView.MyShape.RECTANGULAR)
                .setBgColor(getResources().getColor(R.color.guide_pdf_bg))
                .setOnClickViewListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.button_left:
                                // Opens the gallery. The picked image comes back through
                                // onActivityResult with PHOTO_REQUEST_HEADER.
                                acceptPhoto2Album(PHOTO_REQUEST_HEADER);
                                break;
                            case R.id.button_right:
                                // The guide is hidden first. Then, only if a header was picked,
                                // the Uri is turned into a file path and stored under PDF_HEADER.
                                // If nothing was picked, any earlier saved value stays as it was.
                                // If the conversion throws, the error is printed and nothing is
                                // saved.
                                mHeaderGuideView.hide();
                                if (mHeaderUri != null)
                                    try {
                                        String path2Uri = UtilTools.getPath2Uri(mHeaderUri, PDFHeaderFooterSettingActivity.this);
                                        spUtils.putString(Constant.PDF_HEADER, path2Uri);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                break;
                        }
                    }
                });
        mHeaderGuideView.show();
    }

    /**
     * Mirrors setGuideHeader for the footer: it targets the footer row, uses the footer layout and
     * hint text, requests PHOTO_REQUEST_FOOTER and saves under PDF_FOOTER.
     */
    private void setGuideFooter() {

        View customView = View.inflate(this, R.layout.guide_set_footer, null);
        customView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mPdfGuideFooterHint = (TextView) customView.findViewById(R.id.pdf_header_or_footer_size);
        TextView pdfGuideFooterHint = (TextView) customView.findViewById(R.id.pdf_guide_footer_hint);
        mPdfGuideFooterIcon = (ImageView) customView.findViewById(R.id.pdf_header_or_footer);
        TextView mPdfGuideFooterSelect = (TextView) customView.findViewById(R.id.button_left);
        TextView mPdfGuideFooterNext = (TextView) customView.findViewById(R.id.button_right);
        mPdfGuideFooterHint.setText(Strings.getString(R.string.PDF_Header_Footer_Size_Hint, this));
        pdfGuideFooterHint.setText(Strings.getString(R.string.PDF_Footer_Hint, this));
        mPdfGuideFooterSelect.setText(Strings.getString(R.string.PDF_File_Select, this));
        mPdfGuideFooterNext.setText(Strings.getString(R.string.PDF_Guide_Next, this));

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/senty.ttf");
        pdfGuideFooterHint.setTypeface(typeface);
        mPdfGuideFooterSelect.setTypeface(typeface);
        mPdfGuideFooterNext.setTypeface(typeface);


        mFotterGuideView = GuideView.Builder
                .newInstance(this)
                .setTargetView(mPdfFotter)
                .setCustomGuideView(customView)
                .setClickView(mPdfGuideFooterSelect, mPdfGuideFooterNext)
                .setDirction(GuideView.Direction.SELF_TOP)
                .setShape(GuideView.MyShape.RECTANGULAR)
                .setBgColor(getResources().getColor(R.color.guide_pdf_bg))
                .setOnClickViewListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.button_left:
                                acceptPhoto2Album(PHOTO_REQUEST_FOOTER);
                                break;
                            case R.id.button_right:
                                // Hides the footer guide, then saves the footer path only if a
                                // footer Uri was picked. A failed conversion is printed and leaves
                                // the stored value unchanged.
                                mFotterGuideView.hide();
                                if (mFooterUri != null)
                                    try {
                                        String path2Uri = UtilTools.getPath2Uri(mFooterUri, PDFHeaderFooterSettingActivity.this);
                                        spUtils.putString(Constant.PDF_FOOTER, path2Uri);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                break;
                        }
                    }
                });
        mFotterGuideView.show();
    }

    /**
     * The logo variant has no size hint view. It targets mPdfLogo with a circular shape, requests
     * PHOTO_REQUEST_LOGO and saves under PDF_LOGO.
     */
    private void setGuideLogo() {

        View customView = View.inflate(this, R.layout.guide_set_logo, null);
        customView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        TextView mPdfGuideLogoHint = (TextView) customView.findViewById(R.id.pdf_guide_logo_hint);
        TextView mPdfGuideLogoSelect = (TextView) customView.findViewById(R.id.button_left);
        TextView mPdfGuideLogoNext = (TextView) customView.findViewById(R.id.button_right);

        mPdfGuideLogoHint.setText(Strings.getString(R.string.PDF_Footer_Logo, this));
        mPdfGuideLogoSelect.setText(Strings.getString(R.string.PDF_File_Select, this));
        mPdfGuideLogoNext.setText(Strings.getString(R.string.PDF_Guide_Next, this));

        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/senty.ttf");
        mPdfGuideLogoHint.setTypeface(typeface);
        mPdfGuideLogoSelect.setTypeface(typeface);
        mPdfGuideLogoNext.setTypeface(typeface);


        mLogoGuideView = GuideView.Builder
                .newInstance(this)
                .setTargetView(mPdfLogo)
                .setCustomGuideView(customView)
                .setClickView(mPdfGuideLogoSelect, mPdfGuideLogoNext)
                .setDirction(GuideView.Direction.LEFT_BOTTOM)
                .setShape(GuideView.MyShape.CIRCULAR)
                .setBgColor(getResources().getColor(R.color.guide_pdf_bg))
                .setOnClickViewListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.button_left:
                                acceptPhoto2Album(PHOTO_REQUEST_LOGO);
                                break;
                            case R.id.button_right:
                                // Same as the other guides: hide first, then save the logo path
                                // only if a logo Uri exists.
                                mLogoGuideView.hide();
                                if (mLogoUri != null)
                                    try {
                                        String path2Uri = UtilTools.getPath2Uri(mLogoUri, PDFHeaderFooterSettingActivity.this);
                                        spUtils.putString(Constant.PDF_LOGO, path2Uri);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                break;
                        }
                    }
                });
        mLogoGuideView.show();
    }


    private void acceptPhoto2Album(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setType("image/*");
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result with no Intent, for example when the picker returns no data, is dropped before
        // any conversion.
        if (data == null) {
            return;
        }

        Uri originalUri = data.getData();// 获得图片的uri
        String path;
        try {
            // If turning the Uri into a path throws, path becomes "". That fails the suffix test
            // below, so the user sees the image error toast.
            path = UtilTools.getPath2Uri(originalUri, PDFHeaderFooterSettingActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
            path = "";
        }
        // 只接受JPG/JPEG图片
        String suffix = path.toUpperCase();
        if (!suffix.endsWith("JPG") && !suffix.endsWith("JPEG")) {

            UtilTools.showToast(this, Strings.getString(R.string.PDF_Image_Error, this));
            return;
        }
        // Each branch wraps selectPicHandler so that a failure is only printed. A request code
        // outside the three constants matches no case and is ignored.
        switch (requestCode) {
            case PHOTO_REQUEST_HEADER:
                try {
                    selectPicHandler(PHOTO_REQUEST_HEADER, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case PHOTO_REQUEST_FOOTER:
                try {
                    selectPicHandler(PHOTO_REQUEST_FOOTER, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case PHOTO_REQUEST_LOGO:
                try {
                    selectPicHandler(PHOTO_REQUEST_LOGO, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    /**
     * Takes the Uri from the Intent again rather than using the converted path. The Uri is stored
     * in the matching field, which the guide "next" handler later reads, and it is loaded into the
     * previews through Glide.
     */
    private void selectPicHandler(int requestCode, Intent data) {
        Uri originalUri = data.getData();// 获得图片的uri

        switch (requestCode) {
            case PHOTO_REQUEST_HEADER: {

                mHeaderUri = originalUri;
                // The guide's hint is null until setGuideHeader has inflated the guide layout, so
                // the guide preview is updated only when that guide exists.
                if (mPdfGuideHeaderHint != null) {
                    mPdfGuideHeaderHint.setVisibility(View.GONE);
                    Glide.with(PDFHeaderFooterSettingActivity.this)
                            .load(originalUri)
                            .into(mPdfGuideHeaderIcon);
                }

                // The page's header row is updated too, so the preview stays visible after the
                // guide is hidden.
                if (mPdfHeaderHint != null) {
                    mPdfHeaderHint.setVisibility(View.GONE);
                    Glide.with(PDFHeaderFooterSettingActivity.this)
                            .load(originalUri)
                            .into(mPdfHeaderIcon);
                }

            }
            break;
            case PHOTO_REQUEST_FOOTER: {

                mFooterUri = originalUri;
                // Same two-step update for the footer: first the guide preview if the footer guide
                // was built, then the footer row on the page.
                if (mPdfGuideFooterHint != null) {
                    mPdfGuideFooterHint.setVisibility(View.GONE);
                    Glide.with(PDFHeaderFooterSettingActivity.this)
                            .load(originalUri)
                            .into(mPdfGuideFooterIcon);
                }

                if (mPdfFooterHint != null) {
                    mPdfFooterHint.setVisibility(View.GONE);
                    Glide.with(PDFHeaderFooterSettingActivity.this)
                            .load(originalUri)
                            .into(mPdfFooterIcon);
                }

            }

            break;
            case PHOTO_REQUEST_LOGO: {

                // The logo has no hint to hide, so the Uri is stored and loaded straight into
                // mPdfLogo.
                mLogoUri = originalUri;
                Glide.with(PDFHeaderFooterSettingActivity.this)
                        .load(originalUri)
                        .into(mPdfLogo);

            }

            break;
            default:
                break;
        }
    }

    /**
     * AppSrceenInfo decides the layout: a phone build is locked to portrait, and any other build
     * is locked to landscape.
     */
    private void setPhoneOrLand() {
        if (AppSrceenInfo.getInstance().isPhoneVersion()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Listens for three custom action strings. A sender's action must match these strings exactly
     * for onReceive to be called.
     */
    public void registerBoadcastReceiverHandle() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("DeviceStatusChangeNotifyReflash");
        filter.addAction("languageChangeNotify");
        filter.addAction("DeviceInsert");
        mRegisterBoadcastReceiver = new PDFHeaderFooterRegisterReceiver();
        this.registerReceiver(mRegisterBoadcastReceiver, filter);
    }

    /**
     * PDFHeaderFooterSettingActivity广播接收者类
     */
    private class PDFHeaderFooterRegisterReceiver extends BroadcastReceiver {

        /**
         * Logs each action, then hands the activity to MainFrameHandleInstance.showInitActivity
         * when a device status change or device insert arrives. Switching on a String throws
         * NullPointerException if an Intent arrives with a null action.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogWD.writeMsg(this, 8, "HomePageRegisterReceiver onReceive() action = " + action);
            switch (action) {
                case "DeviceStatusChangeNotifyReflash"://设备状态变化
                case "DeviceInsert"://设备插入
                    MainFrameHandleInstance.getInstance().showInitActivity(PDFHeaderFooterSettingActivity.this);
                    break;
            }

        }
    }
}
