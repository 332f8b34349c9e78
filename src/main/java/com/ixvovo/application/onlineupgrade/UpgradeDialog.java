/*
 * Shows a non-cancelable upgrade dialog with two overlapping panels: a prompt panel (icon, title,
 * button) and a progress panel, switched by changeView. Each show resets to the "new version"
 * prompt; the exit image dismisses it, and the prompt button opens a web page through an
 * ACTION_VIEW intent. startDownload fetches the package into path/filename with Kalle and moves
 * the progress bar. When the download finishes it returns to the prompt and hands the file to the
 * system installer; when it fails it shows the error/retry prompt. The canceller it stores is
 * shared with dismiss, so closing the dialog stops an in-flight download.
 */
package com.ixvovo.application.onlineupgrade;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.yanzhenjie.kalle.Canceller;
import com.yanzhenjie.kalle.Kalle;
import com.yanzhenjie.kalle.download.Callback;
import com.yanzhenjie.kalle.download.Download;
import com.ypcc.otgcamera.R;

import java.io.File;

public class UpgradeDialog extends Dialog implements View.OnClickListener{
    /**
     * View references stay null until onCreate runs initView, so no method touching them may run
     * before the first show.
     */
    private RelativeLayout promptRl, progressRl;
    private ImageView  promptImg, mBack;
    private TextView   promptTitle, promptButton, progressTitle;
    private ProgressBar progressBar;

    // 默认提示窗口
    private static final int SHOW_PROMPT_VIEW = 1;
    // 下载进度窗口
    private static final int SHOW_PROGRESS_VIEW = 2;

    private static final int REFRESH_PROGRESS = 101;

    /**
     * url, path and filename together name the download target; startInstall rebuilds the same
     * path + "/" + filename, so they must stay in step with what the download wrote.
     */
    private String url = "http://www.vendor.example/download/app.apk";
    private String path = AppPathInfo.getSaveDownloadPath();
    private String filename = "app.apk";

    /**
     * Handle to the running download, set by startDownload and cleared by dismiss.
     */
    private Canceller canceller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initView, because findViewById returns null
        // otherwise.
        setContentView(R.layout.dialog_upgrade);
        initView();
        initData();
        initListener();
        // Back press and outside touches no longer close the dialog, leaving the exit image as the
        // way out.
        setCancelable(false);
    }

    @Override
    public void show() {
        // On first use super.show() triggers onCreate, so the views are bound before changeView
        // reads them.
        super.show();
        changeView(SHOW_PROMPT_VIEW, true);
    }

    @Override
    public void dismiss() {
        // Cancels any pending download; nulling the handle keeps a second dismiss from cancelling
        // again.
        super.dismiss();
        if (canceller != null) {
            canceller.cancel();
            canceller = null;
        }
    }

    public UpgradeDialog(Context context) {
        super(context, R.style.wdDialog);
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.dialog_exit);
        promptImg = (ImageView) findViewById(R.id.dialog_upgrade_icon);
        promptRl = (RelativeLayout) findViewById(R.id.dialog_upgrade_prompt_rl);
        progressRl = (RelativeLayout) findViewById(R.id.dialog_upgrade_progress_rl);
        promptTitle = (TextView) findViewById(R.id.dialog_prompt_tv);
        promptButton = (TextView) findViewById(R.id.dialog_prompt_button);
        progressTitle = (TextView) findViewById(R.id.dialog_progress_tv);
        progressBar = (ProgressBar) findViewById(R.id.app_find_device_progress);
    }

    private void initData() {
        // Texts come from Strings.getString with this context rather than directly from resources.
        promptTitle.setText(Strings.getString(R.string.App_Upgrade_Find_New_Version, getContext()));
        promptButton.setText(Strings.getString(R.string.App_Upgrade_Update_Now, getContext()));
        progressTitle.setText(Strings.getString(R.string.App_Upgrade_Updating, getContext()));
    }

    private void initListener() {
        mBack.setOnClickListener(this);
        promptButton.setOnClickListener(this);
    }

    /**
     * type picks the visible panel; isNewVersion only matters for the prompt panel (false gives
     * the error icon and retry text), and any other type leaves both panels unchanged.
     */
    private void changeView(int type, boolean isNewVersion) {
        if (type == SHOW_PROMPT_VIEW) {
            promptRl.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the hidden panel's layout space, so the two panels can occupy the
            // same area without resizing the dialog.
            progressRl.setVisibility(View.INVISIBLE);
            if (isNewVersion) {
                promptImg.setImageResource(R.drawable.ic_upgrade_download);
                promptTitle.setText(Strings.getString(R.string.App_Upgrade_Find_New_Version, getContext()));
                promptButton.setText(Strings.getString(R.string.App_Upgrade_Update_Now, getContext()));
            } else {
                promptImg.setImageResource(R.drawable.ic_upgrade_error);
                promptTitle.setText(Strings.getString(R.string.App_Upgrade_Update_Error, getContext()));
                promptButton.setText(Strings.getString(R.string.App_Upgrade_Retry, getContext()));
            }
        } else if (type == SHOW_PROGRESS_VIEW) {
            progressRl.setVisibility(View.VISIBLE);
            promptRl.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.dialog_exit) {
            dismiss();
        } else if (id == R.id.dialog_prompt_button) {
            //1.获取浏览器
            Uri uri = Uri.parse("https://www.91kkz.cn/index/app/fenfa.html?fileurl=YOUR_FILE_ID");
            //2.创建Intent隐式意图
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            getContext().startActivity(intent);
        }
    }

    // 下载安装包
    private void startDownload() {
        // perform starts the request and returns the Canceller that dismiss uses; the progress
        // callback writes the reported progress straight into the bar.
        canceller = Kalle.Download.get(url).directory(path).fileName(filename).onProgress(new Download.ProgressBar() {
            @Override
            public void onProgress(int progress, long byteCount, long speed) {
                Log.d("UpgradeDialog", "下载进度: " + progress);
                progressBar.setProgress(progress);
            }
        }).perform(new Callback() {
            @Override
            public void onStart() {
                Log.v("UpgradeDialog", "请求开始了 ");
            }

            @Override
            public void onFinish(String path) {
                Log.v("UpgradeDialog", "请求完成了 ");
                // The path argument is ignored; startInstall rebuilds the file from the fields.
                // Returning to the prompt first keeps the dialog off the progress panel while the
                // installer opens.
                changeView(SHOW_PROMPT_VIEW, true);
                startInstall();
            }

            @Override
            public void onException(Exception e) {
                Log.v("UpgradeDialog", "请求发生异常了 ");
                // After a failure the prompt shows the error icon and the retry label.
                changeView(SHOW_PROMPT_VIEW, false);
            }

            @Override
            public void onCancel() {
                Log.v("UpgradeDialog", "请求被取消了 ");
            }

            @Override
            public void onEnd() {
                Log.v("UpgradeDialog", "请求结束了 ");
            }
        });
    }

    // 安装应用
    private void startInstall() {
        // With a download directory D this resolves to D/app.apk.
        File file = new File(path + "/" + filename);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is required when starting an activity from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri apkUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            apkUri = FileProvider.getUriForFile(getContext(),
                    "com.ypcc.otgcamera.fileprovider",
                    file);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            apkUri = Uri.fromFile(file);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        }
        getContext().startActivity(intent);
    }

    // 检测安装包是否存在
    public boolean fileIsExists(String strFile) {
        // Any exception yields false, including the NullPointerException that new File(null)
        // throws.
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }

        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
