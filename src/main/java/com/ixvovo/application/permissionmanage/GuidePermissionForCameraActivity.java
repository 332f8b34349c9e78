/*
 * Guide screen that explains why camera access is needed and, when the user taps next, asks for
 * the CAMERA permission. Whether the permission was already held, granted or refused, the screen
 * ends through gotoHomePage, which sets result code 115 and finishes. The caller therefore learns
 * only that the guide closed, not the outcome. A denial for which the system shows no rationale is
 * recorded through SpUtils under CAMERA_PERMISSION_TAG, and the back key is consumed so it cannot
 * dismiss the screen.
 */
package com.ixvovo.application.permissionmanage;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.camera.utils.SystemUtil;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ypcc.otgcamera.R;

public class GuidePermissionForCameraActivity extends Activity implements View.OnClickListener {

    /**
     * Passed to setResult when the guide closes; 115 is a result code here, not a request code.
     */
    public static final int STORAGE_PERMISSION_CODE = 115; //去权限获取页面返回码

    private TextView mTvTitle; //标题
    private TextView mTvPoint; //要点描述
    private TextView mTvNext; //下一步
    private RelativeLayout bgRl; //背景布局
    private ImageView imgBg; //图片

    /**
     * Matches the check in onRequestPermissionsResult; results carrying any other request code are
     * ignored and the screen stays open.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124; //权限请求码


    //-----------------生命周期-----------------//
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, which looks the views up in it, and initView
        // must run before initData and initListener, which use the bound fields.
        setContentView(R.layout.activity_guide_permission);

        SystemUtil.setStatusBarColor(this);

        //init
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for KEYCODE_BACK consumes the event, so the activity is not finished and
        // no result is set by the back key; other keys get default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: //屏蔽返回键
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //------------------初始化数据-----------------//

    //绑定控件
    private void initView() {
        mTvTitle = findViewById(R.id.guide_permission_title);
        mTvPoint = findViewById(R.id.guide_permission_point);
        mTvNext = findViewById(R.id.guide_permission_next);
        bgRl = findViewById(R.id.guide_permission_bg);
        imgBg = findViewById(R.id.guide_permission_img);
    }

    //初始化数据
    private void initData() {
        mTvTitle.setText(Strings.getString(R.string.App_Camera_Permission_Title, this));
        mTvPoint.setText(Strings.getString(R.string.App_Camera_Permission_Content, this));
        mTvNext.setText(Strings.getString(R.string.PDF_Guide_Next, this));
        imgBg.setImageResource(R.drawable.ic_camera_permission_bg);
    }

    //初始化点击事件
    private void initListener() {
        mTvNext.setOnClickListener(this);
    }


    //---------------------------------点击事件------------------------------//
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guide_permission_next:
                // If the permission is already held there is nothing to ask, so the guide closes
                // at once; otherwise the system dialog opens and its outcome arrives in
                // onRequestPermissionsResult.
                if (!PermissionInstans.getInstance().isHavaCameraPermission(this)) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA},
                            REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                } else {
                    gotoHomePage();
                }
                break;
        }
    }

    /**
     * requestCode：onRequestPermissionsResult 函数接收在请求许可时指定的requestCode。摄像头权限的request code 值是 124.
     * grantResult 参数是一个整数数组，其含有下列其中一个值：
     * <p>
     * PackageManager.PERMISSION_GRANTED，这表示用户已允许相应权限。
     * PackageManager.PERMISSION_DENIED，这表示用户没有允许权限请求。
     * 如果错误代码为 PERMISSION_DENIED，求助于 shouldShowRequestPermissionRationale() 函数可以了解更多关联错误信息。
     * 如果此对话框内的调用返回 false，则说明发生下列其中一种情况：
     * <p>
     * 用户之前已拒绝相同的权限请求，并且选中了不再询问使用此权限请求界面的复选框
     * 设备政策禁止用户获得此权限。
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only grantResults[0] is read, since CAMERA is the single permission asked for, and a
        // nonzero value is a denial because PERMISSION_GRANTED is 0. The flag is written only for
        // a denial without a rationale, and every result with this request code closes the guide,
        // granted or not.
        if(requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS){
                if (grantResults[0] != 0 && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    //请求权限失败，并且不再提醒
                    SpUtils spUtils = new SpUtils(this);
                    spUtils.putBoolean("CAMERA_PERMISSION_TAG", true);
                }
                gotoHomePage();
        }
    }


    //返回结果并关闭页面
    private void gotoHomePage() {
        // setResult comes before finish so the code is delivered to the caller with the closing
        // activity; no intent data is attached.
        setResult(STORAGE_PERMISSION_CODE);
        finish();
    }

}
