/*
 * Robolectric tests of the launcher activity: the first-run notice, the permission routes behind
 * the settings and album buttons, the upgrade prompt, the exit dialog and the USB camera login.
 * launch presets the config preferences and granted permissions, sets the activity up and drains
 * the paused main looper. Each test then clicks views, sends broadcasts or keys and checks what
 * the shadows recorded: started intents, permission requests, dialogs and toasts. Only the last
 * test attaches a USB camera and lets the search run.
 */
package com.ixvovo.application.initframe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.TextView;

import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.StandInUsbCamera;
import com.ixvovo.application.camera.CameraManager;
import com.ixvovo.application.dialog.GeneralDialog;
import com.ixvovo.application.dialog.UserNoticeDialog;
import com.ixvovo.application.filemanager.FileShowManagerActivity;
import com.ixvovo.application.homepage.HomepageYiPCOTGCameraActivity;
import com.ixvovo.application.homepage.dialog.AppExitDialog;
import com.ixvovo.application.onlineupgrade.UpgradeDialog;
import com.ixvovo.application.permissionmanage.GuidePermissionForStorageActivity;
import com.ixvovo.application.setting.SettingActivity;
import com.ypcc.otgcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** The launcher (JOBS.md section 2). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class InitFrameActivityTest {

    private static final String[] ALL = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Kept so the relaunch test can deliver a new intent to the same running activity.
     */
    private ActivityController<InitFrameActivity> controller;

    /** Launches the launcher. firstRun leaves the notice up, so no camera search starts. */
    private InitFrameActivity launch(boolean firstRun, String... granted) {
        Context app = RuntimeEnvironment.getApplication();
        // clear() drops keys left by earlier tests, such as STORAGE_PERMISSION_TAG, and commit
        // writes synchronously so the activity reads the new values.
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().clear().putBoolean("isFirst", firstRun).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        controller = Robolectric.buildActivity(InitFrameActivity.class);
        InitFrameActivity activity = controller.setup().get();
        // Runs what onCreate and onResume posted, such as showing the notice dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void firstRunNoticeAgreeClearsFlagAndAsksPermissions() {
        // Only the camera is granted, so the request must list the other four permissions.
        InitFrameActivity activity = launch(true, Manifest.permission.CAMERA);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof UserNoticeDialog);
        assertTrue(notice.isShowing());

        notice.findViewById(R.id.user_notice_agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(notice.isShowing());
        // The default of true makes a false result prove the flag was actually written.
        assertFalse(activity.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("isFirst", true));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        // Requests from this flow carry code 124.
        assertEquals(124, request.requestCode);
        // only what is still denied is asked for
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
    }

    @Test
    public void settingsAndAlbumButtonsOpenTheirScreensOrThePermissionRoute() {
        // storage granted: settings, then the album
        InitFrameActivity activity = launch(true, ALL);
        activity.findViewById(R.id.init_frame_setting_rl).performClick();
        // Each getNextStartedActivity removes the intent it returns, so the next click is checked
        // against its own intent.
        assertEquals(SettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.init_frame_show_save_file).performClick();
        assertEquals(FileShowManagerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // storage refused, never asked before: the storage guide
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With storage denied and STORAGE_PERMISSION_TAG unset, the album button starts the
        // storage guide for a result instead of the file manager.
        activity.findViewById(R.id.init_frame_show_save_file).performClick();
        assertEquals(GuidePermissionForStorageActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // storage refused after being asked before: the "go to settings" dialog, whose OK opens the app's settings page
        activity.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("STORAGE_PERMISSION_TAG", true).commit();
        activity.findViewById(R.id.init_frame_show_save_file).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GeneralDialog);
        assertEquals(Strings.getString(R.string.App_Not_Storage_Title, activity),
                ((TextView) dialog.findViewById(R.id.dialog_universal_title)).getText().toString());
        dialog.findViewById(R.id.dialog_bottom_button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // The app's settings page is started for a result with code 114.
        assertEquals(114, settings.requestCode);
    }

    @Test
    public void relaunchReachesTheRunningLauncherWhichThenShowsTheUpgradePromptAndBackKeyAsksBeforeExiting()
            throws PackageManager.NameNotFoundException {
        InitFrameActivity activity = launch(true, ALL);
        // before a relaunch the prompt is skipped
        activity.sendBroadcast(new Intent("APP_NEED_UPGRADE_NOTIFY"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpgradeDialog);
        // the manifest has Android hand a relaunch to the running launcher (Robolectric does not apply launch modes)
        ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, info.launchMode);
        // newIntent stands for the relaunch Android would route to the running launcher; after it,
        // the same broadcast shows the upgrade dialog.
        controller.newIntent(new Intent(activity, InitFrameActivity.class));
        activity.sendBroadcast(new Intent("APP_NEED_UPGRADE_NOTIFY"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof UpgradeDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AppExitDialog);
        assertTrue(dialog.isShowing());
        // The back key only opens the exit dialog; the activity finishes once OK is pressed.
        assertFalse(activity.isFinishing());
        dialog.findViewById(R.id.app_exit_ok).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void usbCameraLogsInAndOpensItsLivePage() {
        // Attached before the launch so the launcher finds the camera when its search starts;
        // launching with firstRun false lets that search run.
        StandInUsbCamera.attach(RuntimeEnvironment.getApplication());
        InitFrameActivity activity = launch(false, ALL);
        shadowOf(Looper.getMainLooper()).idle();
        // Programme 6 is the USB live page that the next intent must open.
        assertEquals(6, CameraManager.mProgrammeType);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(HomepageYiPCOTGCameraActivity.class.getName(), next.getComponent().getClassName());

        // a refused login is told with its code
        Intent error = new Intent("DEVICE_REGIST_ERROR_NOTIFY").putExtra("DEVICE_REGIST_ERROR_INFO", 7);
        // The code from DEVICE_REGIST_ERROR_INFO, here 7, is appended to the toast after errcode.
        activity.sendBroadcast(error);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("登陆失败 errcode：7", ShadowToast.getTextOfLatestToast());
    }
}
