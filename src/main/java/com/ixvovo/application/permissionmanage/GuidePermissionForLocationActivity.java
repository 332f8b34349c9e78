/*
 * Guide screen explaining why location access is needed. Tapping next requests coarse and fine
 * location together when PermissionInstans reports them missing, and each result with the matching
 * request code is handed to gotoHomePage. The back key is consumed so it cannot dismiss the
 * screen. It reuses the layout and view ids of the camera and storage guides, with only the title,
 * text and image set for location.
 */
package com.ixvovo.application.permissionmanage;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.camera.utils.SystemUtil;
import com.ypcc.otgcamera.R;

public class GuidePermissionForLocationActivity extends Activity implements View.OnClickListener {
    private TextView mTvTitle; //标题
    private TextView mTvPoint; //要点描述
    private TextView mTvNext; //下一步
    private RelativeLayout bgRl; //背景布局
    private ImageView imgBg; //图片

    /**
     * Checked in onRequestPermissionsResult; results with any other request code are passed over.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124; //权限请求码


    //-----------------生命周期-----------------//
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        // Consuming KEYCODE_BACK keeps the back key from finishing the activity; every other key
        // falls through to default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: //屏蔽返回键
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //------------------初始化数据-----------------//

    //绑定控件
    private void initView() {
        // findViewById searches the layout set in onCreate, so this must run after setContentView,
        // and before initData and initListener, which use these fields.
        mTvTitle = findViewById(R.id.guide_permission_title);
        mTvPoint = findViewById(R.id.guide_permission_point);
        mTvNext = findViewById(R.id.guide_permission_next);
        bgRl = findViewById(R.id.guide_permission_bg);
        imgBg = findViewById(R.id.guide_permission_img);
    }

    //初始化数据
    private void initData() {
        // Only these four calls differ from the camera and storage guides, which share the same
        // layout and ids.
        mTvTitle.setText(Strings.getString(R.string.App_Local_Permission_Title, this));
        mTvPoint.setText(Strings.getString(R.string.App_Local_Permission_Content, this));
        mTvNext.setText(Strings.getString(R.string.PDF_Guide_Next, this));
        imgBg.setImageResource(R.drawable.ic_local_permission_bg);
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
                // Both location permissions go in one request, so the result callback gets one
                // grantResults array with an entry for each, in the order of this array.
                if (!PermissionInstans.getInstance().isHavaLocalPermission(this)) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                            REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                } else {
                    gotoHomePage();
                }
                break;
        }
    }

    /**
     * 权限请求结果回调，无论是否授权都调用 gotoHomePage()。
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {
            // Index 0 is the ACCESS_COARSE_LOCATION entry, the first in the request array.
            int grantResult = grantResults[0];
            gotoHomePage();
        }
    }


    private void gotoHomePage() {
    }

}
