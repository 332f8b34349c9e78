/*
 * Builds a PDF report from a title line, a second text line, up to six picked JPEG photos, a
 * remark and a header image saved earlier in SpUtils. On creation it binds the views, loads the
 * saved settings and opens the first of three chained GuideView overlays: title, then pictures,
 * then remark. In each overlay, "next" hides it and builds the following one, and "previous" goes
 * back. The remark overlay's make button runs makePdf2 on a worker thread. The result comes back
 * through mHandler on the main thread, which dismisses the progress dialog, shows a toast and
 * enables sharing on success.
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
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jni.UStorageDeviceModule;
import com.jni.tool.ToolCreatePdf;
import com.jni.tool.ToolCreatePdf2;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.homepage.view.GuideView;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.i4seasonUtil.AppSrceenInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.FileUtil;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;
import com.ixvovo.application.pdfmake.thumbnails.GenerateThumb;
import com.ypcc.otgcamera.R;
import com.zyao89.view.zloading.Z_TYPE;

import java.io.File;

/**
 * Serves as the click listener only for the top-bar back button and the share button; the guide
 * overlays route their clicks through their own anonymous listeners.
 */
public class PDFMakeActivity extends AppCompatActivity implements View.OnClickListener{

    private ImageView mTopBack;
    private TextView mTopTitle;
    //Pic
    private ImageView mPdfHeaderIcon;
    /**
     * Shows the logo path read from SpUtils in setHeaderFooterLogo.
     */
    private ImageView mPdfLogo;
    private ImageView mPic1;
    private ImageView mPic2;
    private ImageView mPic3;
    private ImageView mPic4;
    private ImageView mPic5;
    private ImageView mPic6;
    //Button
    private ImageView mMakePicBtn;
    private ImageView mShareBtn;
    //TextView
    private TextView mOldTv;
    private TextView mNewTv;
    private TextView mPdfRemark;
    private TextView mPdfTitleContent;
    /**
     * Visible only while no header path is stored, so it stands in for the missing header image.
     */
    private TextView mPdfHeaderHint;
    /**
     * On-page copy of the title; it is refreshed whenever the title overlay is confirmed.
     */
    private TextView mPdfTitleInput;
    private TextView mPdfTitleSecondInput;
    //RelativeLayout
    private RelativeLayout mPdfHeader;
    //LinearLayout
    private LinearLayout mPdfTitle;
    /**
     * Anchor for the remark overlay, which targets the whole page area instead of the title block.
     */
    private View mPdfView;
    //Guide
    private GuideView mTitleGuideView;
    private GuideView mPicGuideView;
    private GuideView mRemarkGuideView;

    /**
     * Request codes for startActivityForResult. Codes 0 to 5 map to picture slots 1 to 6 in
     * onActivityResult, and 6 routes a picked image to the remark. They must stay distinct, and
     * AppCompatActivity accepts only request codes that fit in the lower 16 bits.
     */
    private static final int PHOTO_REQUEST_1       = 0;
    private static final int PHOTO_REQUEST_2       = 1;
    private static final int PHOTO_REQUEST_3       = 2;
    private static final int PHOTO_REQUEST_4       = 3;
    private static final int PHOTO_REQUEST_5       = 4;
    private static final int PHOTO_REQUEST_6       = 5;
    private static final int PHOTO_REMARK          = 6;

    /**
     * Preview images inside the picture overlay; setGuidePic reassigns them on every rebuild, so
     * onActivityResult draws into the overlay currently on screen.
     */
    private ImageView mGuidePic1;
    private ImageView mGuidePic2;
    private ImageView mGuidePic3;
    private ImageView mGuidePic4;
    private ImageView mGuidePic5;
    private ImageView mGuidePic6;

    private RelativeLayout mPdfRemarkRl;
    private ImageView mPdfGuideRemarkPic;

    /**
     * Inputs read by the PDF generator. An empty string means "not set"; unset picture slots reach
     * GenerateThumb as empty strings, not null.
     */
    private String mHeaderPath = "";
    private String mFooterPath = "";
    private String mLogoPath = "";
    private String mTitleInput = "";
    private String mTitleSecondInput = "";
    private String mPicFile1 = "";
    private String mPicFile2 = "";
    private String mPicFile3 = "";
    private String mPicFile4 = "";
    private String mPicFile5 = "";
    private String mPicFile6 = "";
    private String mRemark = "";
    /**
     * Set only after a successful build; until then the share handler finds no file at this path
     * and falls back to the newest-listed file in the PDF folder.
     */
    private String mSavePath = "";

    /**
     * Message codes that the generator thread sends to mHandler. Only makePdf sends
     * MAKE_IMAGE_ERROR, for a native return of -2.
     */
    public static final int MAKE_SUCCESSFUL        = 0;
    public static final int MAKE_ERROR             = 1;
    public static final int MAKE_IMAGE_ERROR       = 2;

    /**
     * Created in initData before setGuideTitle runs, because every guide step reads and writes its
     * stored values through it.
     */
    private SpUtils spUtils;
    /**
     * Created during field initialisation on the main thread, so it binds to the main looper and
     * runs its UI work there even when the worker thread sends the message. dispatchMessage is
     * overridden directly, so every message goes through this switch.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MAKE_ERROR:
                    // Each outcome first dismisses the progress dialog that makePdfFile showed;
                    // the dialog has no other path to close.
                    MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
                    UtilTools.showToast(PDFMakeActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Failed,PDFMakeActivity.this));
                    break;
                case MAKE_SUCCESSFUL:
                    // Sharing is enabled only here; initView starts with the share button
                    // disabled.
                    mShareBtn.setEnabled(true);
                    MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
                    UtilTools.showToast(PDFMakeActivity.this, Strings.getString(R.string.Camera_Tip_Message_Save_Success,PDFMakeActivity.this));
                    break;
                case MAKE_IMAGE_ERROR :
                    MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
                    UtilTools.showToast(PDFMakeActivity.this, Strings.getString(R.string.PDF_Image_Error,PDFMakeActivity.this));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private PDFRegisterReceiver mRegisterBoadcastReceiver = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ws_pdf_bg);
        MainFrameHandleInstance.getInstance().initCenterProgressDialog(PDFMakeActivity.this, Z_TYPE.SINGLE_CIRCLE);
        registerBoadcastReceiverHandle();
        setPhoneOrLand();
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver from registerBoadcastReceiverHandle, pairing the registration
        // made in onCreate.
        super.onDestroy();
        this.unregisterReceiver(mRegisterBoadcastReceiver);
    }

    /**
     * Binds the page views, shows the back arrow and sets every label through Strings.getString so
     * the text follows the app's language setting.
     */
    private void initView(){
        mPdfView = findViewById(R.id.pdf_view);
        mTopBack = (ImageView)findViewById(R.id.app_topbar_left_image);
        mTopTitle = (TextView)findViewById(R.id.app_topbar_center_text);
        mTopBack.setVisibility(View.VISIBLE);
        mTopBack.setImageResource(R.drawable.app_back_selecter);
        mTopTitle.setText(Strings.getString(R.string.Settings_Label_PDF,this));
        mPdfHeader = (RelativeLayout)findViewById(R.id.pdf_header);
        // The header image and its size hint are looked up inside the mPdfHeader container, not
        // the whole window.
        mPdfHeaderIcon = (ImageView)mPdfHeader.findViewById(R.id.pdf_header_or_footer);
        mPdfHeaderHint = (TextView)mPdfHeader.findViewById(R.id.pdf_header_or_footer_size);
        mPdfLogo = (ImageView)findViewById(R.id.pdf_logo);
        mPdfTitle = (LinearLayout)findViewById(R.id.pdf_title);
        mPdfTitleInput = (TextView)findViewById(R.id.pdf_title_input);
        mPdfTitleContent = (TextView)findViewById(R.id.pdf_title_content);
        mPdfTitleSecondInput = (TextView)findViewById(R.id.pdf_title_type_input);
        mOldTv = (TextView)findViewById(R.id.pdf_pic_old);
        mNewTv = (TextView)findViewById(R.id.pdf_pic_new);
        mPic1 = (ImageView)findViewById(R.id.pdf_pic_1);
        mPic2 = (ImageView)findViewById(R.id.pdf_pic_2);
        mPic3 = (ImageView)findViewById(R.id.pdf_pic_3);
        mPic4 = (ImageView)findViewById(R.id.pdf_pic_4);
        mPic5 = (ImageView)findViewById(R.id.pdf_pic_5);
        mPic6 = (ImageView)findViewById(R.id.pdf_pic_6);
        mPdfRemarkRl = (RelativeLayout)findViewById(R.id.pdf_remark_rl);
        mPdfRemark = (TextView)findViewById(R.id.pdf_remark);
        mMakePicBtn = (ImageView)findViewById(R.id.pdf_make_save);
        mShareBtn = (ImageView)findViewById(R.id.pdf_make_share);
        // Stays disabled until a MAKE_SUCCESSFUL message arrives, so there is nothing to share
        // before a build.
        mShareBtn.setEnabled(false);

        mPdfHeaderHint.setText(Strings.getString(R.string.PDF_Header_Footer_Size_Hint,this));
        mPdfTitleContent.setText(Strings.getString(R.string.PDF_Title_Content,this));
        mOldTv.setText(Strings.getString(R.string.PDF_PIC_Old,this));
        mNewTv.setText(Strings.getString(R.string.PDF_PIC_New,this));
        mPdfRemark.setText(Strings.getString(R.string.PDF_REMARK_TITLE,this));
    }

    /**
     * spUtils must exist before either call. setGuideTitle opens the title overlay at once, so the
     * guide starts as soon as the activity is created.
     */
    private void initData(){
        spUtils = new SpUtils(this);
        setHeaderFooterLogo();
        setGuideTitle();
    }

    /**
     * Loads the stored header, footer and logo paths and the saved remark. The header decides
     * whether the hint or the image is shown, the logo is always handed to Glide, and the footer
     * path is only kept for the generator.
     */
    private void setHeaderFooterLogo(){
        mHeaderPath = spUtils.getString(Constant.PDF_HEADER,"");
        mFooterPath = spUtils.getString(Constant.PDF_FOOTER,"");
        mLogoPath = spUtils.getString(Constant.PDF_LOGO,"");
        if(TextUtils.isEmpty(mHeaderPath)){
            mPdfHeaderHint.setVisibility(View.VISIBLE);
        }else{
            mPdfHeaderHint.setVisibility(View.GONE);
            Glide.with(PDFMakeActivity.this).load(mHeaderPath).into(mPdfHeaderIcon);
        }
        Glide.with(PDFMakeActivity.this).load(mLogoPath).into(mPdfLogo);
        // Preloads the saved remark; the remark overlay's make button later replaces it with
        // whatever was typed there.
        mRemark = spUtils.getString(Constant.PDF_REMARK,"");
    }

    private void initListener(){
        mTopBack.setOnClickListener(this);
        mMakePicBtn.setOnClickListener(this);
        mShareBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.app_topbar_left_image:
                finish();
                break;
            case R.id.pdf_make_share:
                // Prefers the file produced by this session's build.
                File file = new File(mSavePath);
                if(file.exists()){
                    FileUtil.shareDoc(mSavePath,PDFMakeActivity.this);
                }else{
                    // File.listFiles returns null for a missing or unreadable folder, hence the
                    // null check. An empty or missing folder ends in a toast; otherwise the last
                    // array entry is shared.
                    File dir = new File(AppPathInfo.getSavePdfPath());
                    File[] files = dir.listFiles();
                    if(files!=null&&files.length>0){
                        FileUtil.shareDoc(files[files.length-1].getPath(),PDFMakeActivity.this);
                    }else{
                        UtilTools.showToast(PDFMakeActivity.this,
                                Strings.getString(R.string.PDF_No_Save_File,PDFMakeActivity.this));
                    }
                }
                break;
        }

    }

    /**
     * Builds the title overlay from a freshly inflated layout on every call, so returning from the
     * picture step shows the stored values again. Its single button saves both fields, mirrors the
     * title onto the page and moves on to the picture overlay.
     */
    private void setGuideTitle(){
        // 加载布局
        View rootView = View.inflate(this, R.layout.guide_set_title, null);
        // A width and height of -1 equal MATCH_PARENT, so the overlay layout fills its parent both
        // ways.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
        rootView.setLayoutParams(params);
        // 设置数据
        TextView title_input = (TextView) rootView.findViewById(R.id.pdf_title_input);
        TextView title_content = (TextView) rootView.findViewById(R.id.pdf_title_content);
        TextView type_input = (TextView) rootView.findViewById(R.id.pdf_title_type_input);
        TextView title_hint = (TextView) rootView.findViewById(R.id.pdf_guide_title_hint);
        TextView button_0 = (TextView) rootView.findViewById(R.id.button_right);
        // Editing is turned on for the overlay's copies of the fields; these, not the page views,
        // are what the user types into.
        title_input.setEnabled(true);
        type_input.setEnabled(true);

        // Falls back to a built-in default title when none is stored; the second line defaults to
        // empty.
        mTitleInput = spUtils.getString(Constant.PDF_TITLE,"深圳市医学美容");
        mTitleSecondInput = spUtils.getString(Constant.PDF_MOTORCYLE,"");
        title_input.setText(mTitleInput);
        type_input.setText(mTitleSecondInput);
        mPdfTitleInput.setText(mTitleInput);
        title_content.setText(Strings.getString(R.string.PDF_Title_Content,this));
        title_hint.setText(Strings.getString(R.string.PDF_Title_Hint,this));
        button_0.setText(Strings.getString(R.string.PDF_Guide_Next,this));
        // Loads the custom font from assets on each call; Typeface.createFromAsset throws if the
        // asset is missing.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/senty.ttf");
        title_hint.setTypeface(tf);
        button_0.setTypeface(tf);

        // 设置动画播放的子View
        mTitleGuideView = GuideView.Builder.newInstance(this)
                .setTargetView(mPdfTitle)
                .setCustomGuideView(rootView)
                .setClickView(button_0)
                .setDirction(GuideView.Direction.SELF_BOTTOM)
                .setShape(GuideView.MyShape.RECTANGULAR)
                .setBgColor(getResources().getColor(R.color.guide_pdf_bg))
                .setOnClickViewListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the overlay's edit fields, which the anonymous class captures as
                        // effectively final locals, and makes them the current title values.
                        mTitleInput = title_input.getText().toString();
                        mTitleSecondInput = type_input.getText().toString();
                        LogWD.writeMsg(this, 64,"保存输入字段");
                        // Persisting here means the next visit to this screen starts with these
                        // values.
                        spUtils.putString(Constant.PDF_TITLE,mTitleInput);
                        spUtils.putString(Constant.PDF_MOTORCYLE,mTitleSecondInput);
                        mPdfTitleInput.setText(mTitleInput);
                        // Hides this overlay before building the next one, so only one overlay is
                        // shown at a time.
                        mTitleGuideView.hide();
                        setGuidePic();
                    }
                });
        mTitleGuideView.show();
    }
    /**
     * Builds the picture overlay with six slots, each holding a preview image, a "select" label
     * and a save-path hint. Tapping a label opens the gallery picker with that slot's request
     * code. "Next" opens the remark overlay and "previous" rebuilds the title overlay.
     */
    private void setGuidePic(){
        View rootView = View.inflate(this, R.layout.guide_set_pic, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
        rootView.setLayoutParams(params);

        // 设置数据
        TextView pdf_pic_old = (TextView)rootView.findViewById(R.id.pdf_pic_old);
        TextView pdf_pic_new = (TextView)rootView.findViewById(R.id.pdf_pic_new);
        pdf_pic_old.setText(Strings.getString(R.string.PDF_PIC_Old,this));
        pdf_pic_new.setText(Strings.getString(R.string.PDF_PIC_New,this));


        // Each slot has a container, a preview image, a select label and a path hint; the ids
        // differ only by the slot number.
        RelativeLayout guide_pdf_pic_rl1 = (RelativeLayout) rootView.findViewById(R.id.pdf_pic_rl1);
        mGuidePic1 = (ImageView) rootView.findViewById(R.id.pdf_pic_1);
        TextView pdf_pic_text1 = (TextView)rootView.findViewById(R.id.pdf_text_1);
        TextView pdf_pic_path1 = (TextView)rootView.findViewById(R.id.pdf_path_1);

        RelativeLayout guide_pdf_pic_rl2 = (RelativeLayout) rootView.findViewById(R.id.pdf_pic_rl2);
        mGuidePic2 = (ImageView) rootView.findViewById(R.id.pdf_pic_2);
        TextView pdf_pic_text2 = (TextView)rootView.findViewById(R.id.pdf_text_2);
        TextView pdf_pic_path2 = (TextView)rootView.findViewById(R.id.pdf_path_2);

        RelativeLayout guide_pdf_pic_rl3 = (RelativeLayout) rootView.findViewById(R.id.pdf_pic_rl3);
        mGuidePic3 = (ImageView) rootView.findViewById(R.id.pdf_pic_3);
        TextView pdf_pic_text3 = (TextView)rootView.findViewById(R.id.pdf_text_3);
        TextView pdf_pic_path3 = (TextView)rootView.findViewById(R.id.pdf_path_3);

        RelativeLayout guide_pdf_pic_rl4 = (RelativeLayout) rootView.findViewById(R.id.pdf_pic_rl4);
        mGuidePic4 = (ImageView) rootView.findViewById(R.id.pdf_pic_4);
        TextView pdf_pic_text4 = (TextView)rootView.findViewById(R.id.pdf_text_4);
        TextView pdf_pic_path4 = (TextView)rootView.findViewById(R.id.pdf_path_4);

        RelativeLayout guide_pdf_pic_rl5 = (RelativeLayout) rootView.findViewById(R.id.pdf_pic_rl5);
        mGuidePic5 = (ImageView) rootView.findViewById(R.id.pdf_pic_5);
        TextView pdf_pic_text5 = (TextView)rootView.findViewById(R.id.pdf_text_5);
        TextView pdf_pic_path5 = (TextView)rootView.findViewById(R.id.pdf_path_5);

        RelativeLayout guide_pdf_pic_rl6 = (RelativeLayout) rootView.findViewById(R.id.pdf_pic_rl6);
        mGuidePic6 = (ImageView) rootView.findViewById(R.id.pdf_pic_6);
        TextView pdf_pic_text6 = (TextView)rootView.findViewById(R.id.pdf_text_6);
        TextView pdf_pic_path6 = (TextView)rootView.findViewById(R.id.pdf_path_6);

        guide_pdf_pic_rl1.setBackgroundResource(R.drawable.shape_white_corner5);
        guide_pdf_pic_rl2.setBackgroundResource(R.drawable.shape_white_corner5);
        guide_pdf_pic_rl3.setBackgroundResource(R.drawable.shape_white_corner5);
        guide_pdf_pic_rl4.setBackgroundResource(R.drawable.shape_white_corner5);
        guide_pdf_pic_rl5.setBackgroundResource(R.drawable.shape_white_corner5);
        guide_pdf_pic_rl6.setBackgroundResource(R.drawable.shape_white_corner5);

        pdf_pic_text1.setVisibility(View.VISIBLE);
        pdf_pic_text2.setVisibility(View.VISIBLE);
        pdf_pic_text3.setVisibility(View.VISIBLE);
        pdf_pic_text4.setVisibility(View.VISIBLE);
        pdf_pic_text5.setVisibility(View.VISIBLE);
        pdf_pic_text6.setVisibility(View.VISIBLE);

        pdf_pic_path1.setVisibility(View.VISIBLE);
        pdf_pic_path2.setVisibility(View.VISIBLE);
        pdf_pic_path3.setVisibility(View.VISIBLE);
        pdf_pic_path4.setVisibility(View.VISIBLE);
        pdf_pic_path5.setVisibility(View.VISIBLE);
        pdf_pic_path6.setVisibility(View.VISIBLE);


        TextView picGuideHint = (TextView) rootView.findViewById(R.id.pdf_guide_pic_hint);
        TextView button_next = (TextView) rootView.findViewById(R.id.button_right);
        TextView button_pre = (TextView) rootView.findViewById(R.id.button_pre);

        pdf_pic_text1.setText(Strings.getString(R.string.PDF_File_Select,this));
        pdf_pic_text2.setText(Strings.getString(R.string.PDF_File_Select,this));
        pdf_pic_text3.setText(Strings.getString(R.string.PDF_File_Select,this));
        pdf_pic_text4.setText(Strings.getString(R.string.PDF_File_Select,this));
        pdf_pic_text5.setText(Strings.getString(R.string.PDF_File_Select,this));
        pdf_pic_text6.setText(Strings.getString(R.string.PDF_File_Select,this));


        // Each path hint is the localised prefix followed by the name of the folder where camera
        // photos are saved.
        pdf_pic_path1.setText(Strings.getString(R.string.Photo_Save_Path,this)+ AppPathInfo.getSaveCameraDataPathName());
        pdf_pic_path2.setText(Strings.getString(R.string.Photo_Save_Path,this)+ AppPathInfo.getSaveCameraDataPathName());
        pdf_pic_path3.setText(Strings.getString(R.string.Photo_Save_Path,this)+ AppPathInfo.getSaveCameraDataPathName());
        pdf_pic_path4.setText(Strings.getString(R.string.Photo_Save_Path,this)+ AppPathInfo.getSaveCameraDataPathName());
        pdf_pic_path5.setText(Strings.getString(R.string.Photo_Save_Path,this)+ AppPathInfo.getSaveCameraDataPathName());
        pdf_pic_path6.setText(Strings.getString(R.string.Photo_Save_Path,this)+ AppPathInfo.getSaveCameraDataPathName());

        picGuideHint.setText(Strings.getString(R.string.PDF_PIC_Hint,this));
        button_next.setText(Strings.getString(R.string.PDF_Guide_Next,this));
        button_pre.setText(Strings.getString(R.string.PDF_Guide_Pre, this));

        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/senty.ttf");
        picGuideHint.setTypeface(tf);
        button_next.setTypeface(tf);
        button_pre.setTypeface(tf);
        pdf_pic_text1.setTypeface(tf);
        pdf_pic_text2.setTypeface(tf);
        pdf_pic_text3.setTypeface(tf);
        pdf_pic_text4.setTypeface(tf);
        pdf_pic_text5.setTypeface(tf);
        pdf_pic_text6.setTypeface(tf);


        // 设置动画播放的子View
        mPicGuideView = GuideView.Builder.newInstance(this)
                .setTargetView(mPdfTitle)
                .setCustomGuideView(rootView)
                .setClickView(pdf_pic_text1,pdf_pic_text1,pdf_pic_text2
                        ,pdf_pic_text3,pdf_pic_text4,pdf_pic_text5
                        ,pdf_pic_text6,button_next,button_pre)
                .setDirction(GuideView.Direction.SELF_BOTTOM)
                .setShape(GuideView.MyShape.RECTANGULAR)
                .setBgColor(getResources().getColor(R.color.guide_pdf_bg))
                .setOnClickViewListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dispatches on the view id from the inflated layout; each select label
                        // passes its own request code, so the result lands in the matching slot.
                        switch (v.getId()){
                            case R.id.pdf_text_1:
                                acceptPhoto2Album(PHOTO_REQUEST_1);
                                break;
                            case R.id.pdf_text_2:
                                acceptPhoto2Album(PHOTO_REQUEST_2);
                                break;
                            case R.id.pdf_text_3:
                                acceptPhoto2Album(PHOTO_REQUEST_3);
                                break;
                            case R.id.pdf_text_4:
                                acceptPhoto2Album(PHOTO_REQUEST_4);
                                break;
                            case R.id.pdf_text_5:
                                acceptPhoto2Album(PHOTO_REQUEST_5);
                                break;
                            case R.id.pdf_text_6:
                                acceptPhoto2Album(PHOTO_REQUEST_6);
                                break;
                            case R.id.button_right:
                                // Hides the picture overlay and builds the remark overlay; the
                                // chosen paths stay in the mPicFile fields.
                                mPicGuideView.hide();
                                setGuideRemark();
                                break;
                            case R.id.button_pre:
                                // Goes back by rebuilding the title overlay, which reloads the
                                // title from SpUtils.
                                mPicGuideView.hide();
                                setGuideTitle();
                                break;
                        }
                    }
                });
        mPicGuideView.show();
    }

    /**
     * Opens the system picker for any image type. The request code comes back unchanged in
     * onActivityResult and selects the slot there. The overlay is not hidden, so the user returns
     * to the same picture overlay.
     */
    private void acceptPhoto2Album(int REQUEST_CODE){
        Intent  intent  = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");    // 选择图片
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(data == null){
            return;
        }
        Uri uri = data.getData();
        String path="";
        try {
            // If the conversion throws, path stays empty and is then rejected by the suffix check
            // below.
            path = UtilTools.getPath2Uri(uri,PDFMakeActivity.this);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Upper-casing makes the check case-insensitive. For example, "/dcim/a.jpeg" becomes
        // "/DCIM/A.JPEG" and passes, "/dcim/a.png" gets the image-error toast, and an empty path
        // fails as well.
        String suffix = path.toUpperCase();
        if(!suffix.endsWith("JPG")&&!suffix.endsWith("JPEG")){
            UtilTools.showToast(PDFMakeActivity.this,Strings.getString(R.string.PDF_Image_Error,PDFMakeActivity.this));
            return;
        }
        // Request codes 0 to 5 select picture slots 1 to 6. Each slot keeps the file path for
        // makePdf2 and shows the same image in both the page and the overlay.
        switch (requestCode){
            case PHOTO_REQUEST_1 :
                mPicFile1 = path;
                // Glide loads from the URI, not the converted path, so the preview does not depend
                // on the conversion.
                Glide.with(PDFMakeActivity.this).load(uri).into(mPic1);
                Glide.with(PDFMakeActivity.this).load(uri).into(mGuidePic1);
                break;
            case PHOTO_REQUEST_2 :
                mPicFile2 = path;
                Glide.with(PDFMakeActivity.this).load(uri).into(mPic2);
                Glide.with(PDFMakeActivity.this).load(uri).into(mGuidePic2);
                break;
            case PHOTO_REQUEST_3 :
                mPicFile3 = path;
                Glide.with(PDFMakeActivity.this).load(uri).into(mPic3);
                Glide.with(PDFMakeActivity.this).load(uri).into(mGuidePic3);
                break;
            case PHOTO_REQUEST_4 :
                mPicFile4 = path;
                Glide.with(PDFMakeActivity.this).load(uri).into(mPic4);
                Glide.with(PDFMakeActivity.this).load(uri).into(mGuidePic4);
                break;
            case PHOTO_REQUEST_5 :
                mPicFile5 = path;
                Glide.with(PDFMakeActivity.this).load(uri).into(mPic5);
                Glide.with(PDFMakeActivity.this).load(uri).into(mGuidePic5);
                break;
            case PHOTO_REQUEST_6 :
                mPicFile6 = path;
                Glide.with(PDFMakeActivity.this).load(uri).into(mPic6);
                Glide.with(PDFMakeActivity.this).load(uri).into(mGuidePic6);
                break;
            // A remark-image result stores its path in mRemark, the same field that holds the
            // remark text.
            case PHOTO_REMARK :
                mRemark = path;
                Glide.with(PDFMakeActivity.this).load(uri).into(mPdfGuideRemarkPic);
                break;
        }
    }

    /**
     * Builds the remark overlay around an edit field. "Make" hides the overlay, saves the typed
     * remark and starts the build, while "previous" rebuilds the picture overlay. This overlay
     * targets the whole page and is placed at the screen bottom, unlike the other two.
     */
    private void setGuideRemark(){
        // 加载布局
        View rootView = View.inflate(this, R.layout.guide_set_remark, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
        rootView.setLayoutParams(params);
        // 设置数据
        TextView title = (TextView) rootView.findViewById(R.id.pdf_remark);
        EditText content = (EditText)rootView.findViewById(R.id.pdf_remark_text);
        title.setText(Strings.getString(R.string.PDF_REMARK_TITLE,this));
        content.setEnabled(true);
        TextView remarkHint = (TextView) rootView.findViewById(R.id.pdf_guide_remark_hint);
        TextView button_1 = (TextView) rootView.findViewById(R.id.button_right);
        TextView button_pre = (TextView) rootView.findViewById(R.id.button_pre);
        remarkHint.setText(Strings.getString(R.string.PDF_Title_Hint,this));
        button_1.setText(Strings.getString(R.string.PDF_MAKE,this));
        button_pre.setText(Strings.getString(R.string.PDF_Guide_Pre, this));
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/senty.ttf");
        remarkHint.setTypeface(tf);
        button_1.setTypeface(tf);
        button_pre.setTypeface(tf);
        // 设置动画播放的子View
        mRemarkGuideView = GuideView.Builder.newInstance(this)
                .setTargetView(mPdfView)
                .setCustomGuideView(rootView)
                .setClickView(button_1,button_pre)
                .setDirction(GuideView.Direction.SCREEN_BOTTOM)
                .setShape(GuideView.MyShape.RECTANGULAR)
                .setBgColor(getResources().getColor(R.color.guide_pdf_bg))
                .setOnClickViewListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()){
                            case R.id.button_right:
                                mRemarkGuideView.hide();
                                // The typed text replaces whatever setHeaderFooterLogo or a
                                // remark-image result left in mRemark.
                                mRemark = content.getText().toString();
                                spUtils.putString(Constant.PDF_REMARK,mRemark);
                                // Starts the build only after the remark has been saved, since
                                // makePdf2 reads mRemark.
                                makePdfFile();
                                break;
                            case R.id.button_pre:
                                mRemarkGuideView.hide();
                                setGuidePic();
                                break;
                        }
                    }
                });
        mRemarkGuideView.show();
    }

    /**
     * Shows the progress dialog on the main thread, then runs makePdf2 on a plain new thread so
     * that thumbnail generation and the native call do not block the UI. Only a mHandler message
     * dismisses the dialog, so each outcome of makePdf2 must send one.
     */
    private void makePdfFile(){
        MainFrameHandleInstance.getInstance().showCenterProgressDialog(true);
        Thread thread = new Thread(){
            @Override
            public void run() {
               makePdf2();
            }
        };
        thread.start();
    }

    /**
     * Builds the PDF through ToolCreatePdf, passing the header, footer and logo paths unchanged
     * and the remark without GBK encoding. The native return value picks the message: 0 records
     * the path and reports success, -2 reports an image error, any other value or an exception
     * reports a generic error.
     */
    private void makePdf(){
        File dir = new File(AppPathInfo.getSavePdfPath());
        // Creates the PDF folder, including any missing parents, before a file path inside it is
        // handed to native code.
        if(!dir.exists()){
            dir.mkdirs();
        }
        // The file name comes from the current time. Colons are replaced with hyphens because they
        // are not allowed in file names on FAT-formatted storage, so a time text such as 10:15:30
        // becomes 10-15-30.
        String timeNow = UtilTools.getMsecTimeFromLong(System.currentTimeMillis()).replace(":","-");
        String filePath = AppPathInfo.getSavePdfPath()+File.separator+timeNow+Constant.SAVE_PDF_SUFFIX;
        LogWD.writeMsg(this, 64,"savePath: "+filePath);


        ToolCreatePdf createpdf = new ToolCreatePdf();
        createpdf.filepath = filePath;
        // The title and second line go through encoderGbk before being handed to the native
        // structure; the remark is passed as is in this variant.
        createpdf.title = UtilTools.encoderGbk(mTitleInput);
        createpdf.model = UtilTools.encoderGbk(mTitleSecondInput);
        createpdf.message = mRemark;
        LogWD.writeMsg(this, 64,"mRemark: "+mRemark);
        createpdf.headerfile = mHeaderPath;
        createpdf.footerfile = mFooterPath;
        createpdf.logofile = mLogoPath;
        // Each slot's path goes through generateThumb2Path, and the value returned, not the
        // original photo, is what the PDF receives; an unset slot passes an empty string in.
        createpdf.pic1 = GenerateThumb.generateThumb2Path(mPicFile1);
        LogWD.writeMsg(this,64, "picFile1: "+createpdf.pic1);
        createpdf.pic2 = GenerateThumb.generateThumb2Path(mPicFile2);
        LogWD.writeMsg(this,64, "picFile2: "+createpdf.pic2);
        createpdf.pic3 = GenerateThumb.generateThumb2Path(mPicFile3);
        LogWD.writeMsg(this,64, "picFile3: "+createpdf.pic3);
        createpdf.pic4 = GenerateThumb.generateThumb2Path(mPicFile4);
        LogWD.writeMsg(this,64, "picFile4: "+createpdf.pic4);
        createpdf.pic5 = GenerateThumb.generateThumb2Path(mPicFile5);
        LogWD.writeMsg(this,64, "picFile5: "+createpdf.pic5);
        createpdf.pic6 = GenerateThumb.generateThumb2Path(mPicFile6);
        LogWD.writeMsg(this,64, "picFile6: "+createpdf.pic6);
        int errCode;
        try {
            LogWD.writeMsg(this,64, "pdfCreate: " );
            errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle.pdfCreate(createpdf);
            LogWD.writeMsg(this,64, "errCode: "+errCode);
            // Only a return of 0 records mSavePath, so share keeps its fallback after any failed
            // build.
            if(errCode == 0){
                mSavePath = filePath;
                mHandler.sendEmptyMessage(MAKE_SUCCESSFUL);
            }else if(errCode == -2){
                mHandler.sendEmptyMessage(MAKE_IMAGE_ERROR);
            }else{
                mHandler.sendEmptyMessage(MAKE_ERROR);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(MAKE_ERROR);
        }
    }

    /**
     * The generator used by the make button. It fills a ToolCreatePdf2 with the title plus a fixed
     * suffix, the second line as the head message, the remark, a header made by
     * generateThumb2Path2 and six picture thumbnails; footer and logo are not set. Success is
     * reported whenever pdfCreate2 returns without throwing.
     */
    private void makePdf2(){
        File dir = new File(AppPathInfo.getSavePdfPath());
        if(!dir.exists()){
            dir.mkdirs();
        }
        String timeNow = UtilTools.getMsecTimeFromLong(System.currentTimeMillis()).replace(":","-");
        String filePath = AppPathInfo.getSavePdfPath()+File.separator+timeNow+Constant.SAVE_PDF_SUFFIX;
        LogWD.writeMsg(this, 64,"savePath: "+filePath);


        ToolCreatePdf2 createpdf = new ToolCreatePdf2();
        createpdf.filepath = filePath;
        // Appends a fixed suffix to the user's title before GBK encoding.
        String title = mTitleInput + "检测报告";
        createpdf.title = UtilTools.encoderGbk(title);
        createpdf.headmessage = UtilTools.encoderGbk(mTitleSecondInput);
        // Unlike makePdf, this variant GBK-encodes the remark as well.
        createpdf.message = UtilTools.encoderGbk(mRemark);
        LogWD.writeMsg(this, 64,"mRemark: "+mRemark);
        // The header goes through generateThumb2Path2, unlike makePdf, which passes the stored
        // header path unchanged.
        createpdf.headerfile = GenerateThumb.generateThumb2Path2(mHeaderPath);
        createpdf.pic1 = GenerateThumb.generateThumb2Path(mPicFile1);
        LogWD.writeMsg(this,64, "picFile1: "+createpdf.pic1);
        createpdf.pic2 = GenerateThumb.generateThumb2Path(mPicFile2);
        LogWD.writeMsg(this,64, "picFile2: "+createpdf.pic2);
        createpdf.pic3 = GenerateThumb.generateThumb2Path(mPicFile3);
        LogWD.writeMsg(this,64, "picFile3: "+createpdf.pic3);
        createpdf.pic4 = GenerateThumb.generateThumb2Path(mPicFile4);
        LogWD.writeMsg(this,64, "picFile4: "+createpdf.pic4);
        createpdf.pic5 = GenerateThumb.generateThumb2Path(mPicFile5);
        LogWD.writeMsg(this,64, "picFile5: "+createpdf.pic5);
        createpdf.pic6 = GenerateThumb.generateThumb2Path(mPicFile6);
        LogWD.writeMsg(this,64, "picFile6: "+createpdf.pic6);
        int errCode = 0;
        try {
            LogWD.writeMsg(this,64, "pdfCreate: " );
            UStorageDeviceModule.getInstance().gStorageCommandHandle.pdfCreate2(createpdf);
            LogWD.writeMsg(this,64, "errCode: "+errCode);
            // The path is recorded before MAKE_SUCCESSFUL is sent, so share is enabled only once
            // mSavePath points at the new file.
            mSavePath = filePath;
            mHandler.sendEmptyMessage(MAKE_SUCCESSFUL);
        } catch (Exception e) {
            // Any exception from thumbnail generation or the native call ends in MAKE_ERROR, which
            // still dismisses the progress dialog.
            e.printStackTrace();
            mHandler.sendEmptyMessage(MAKE_ERROR);
        }
    }

    /**
     * Locks the orientation by device class as reported by AppSrceenInfo: portrait on phones,
     * landscape otherwise.
     */
    private void setPhoneOrLand(){
        if(AppSrceenInfo.getInstance().isPhoneVersion()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Registers for three custom action strings; these must match the strings the sender
     * broadcasts exactly.
     */
    public void registerBoadcastReceiverHandle() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("DeviceStatusChangeNotifyReflash");
        filter.addAction("languageChangeNotify");
        filter.addAction("DeviceInsert");
        mRegisterBoadcastReceiver = new PDFRegisterReceiver();
        this.registerReceiver(mRegisterBoadcastReceiver, filter);
    }

    /**
     * Sends the user to the initial screen when the device status changes or a device is inserted;
     * other actions fall through the switch unhandled.
     */
    private class PDFRegisterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is never null here, because the filter only matches the named actions, so
            // switching on the string cannot hit a null.
            String strAction = intent.getAction();
            LogWD.writeMsg(this, 8, "HomePageRegisterReceiver onReceive() action = " + strAction);

            switch (strAction) {
                // A device status change hands this activity to showInitActivity.
                case "DeviceStatusChangeNotifyReflash":
                    MainFrameHandleInstance.getInstance().showInitActivity(PDFMakeActivity.this);
                    break;
                // A device insert is handled the same way as a status change.
                case "DeviceInsert":
                    MainFrameHandleInstance.getInstance().showInitActivity(PDFMakeActivity.this);
                    break;
            }

        }
    }
}
