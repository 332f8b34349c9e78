/*
 * Drives InitFrameActivity with static FunctionSwitch flags set so that it shows
 * LicFindDownloadDialog, clicks confirm, and polls until the dialog's tag becomes
 * TAG_INTENER_ERROR. The main looper is paused, so the test has to idle it itself for posted work
 * to run. tearDown undoes the activity and the static flags, because static values would otherwise
 * carry into later tests in the same JVM.
 */
package com.ixvovo.application.licenseburn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.initframe.InitFrameActivity;
import com.jni.UStorageDeviceModule;
import com.ypcc.otgcamera.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** §10.4: the licence download, refused by the licence-server stand-in, ends in the network-error state. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LicFindDownloadDialogTest {

    /**
     * Held in a field so tearDown can take the activity down even when an assertion fails
     * mid-test; it stays null if setup() itself threw, which is why tearDown checks it.
     */
    private ActivityController<InitFrameActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();   // dismisses the dialog, ends its thread
        }
        // These FunctionSwitch fields are static, so values set by the test would leak into other
        // tests run in the same process.
        FunctionSwitch.Lic_Need_Online_Burning = false;
        FunctionSwitch.isOffline = false;
        FunctionSwitch.deveceWifiSsid = "";
    }

    @Test
    public void refusedDownloadShowsNetworkErrorAndRetry() {
        // InitFrameActivity re-opens the dialog on resume after a camera needing a licence went offline
        FunctionSwitch.Lic_Need_Online_Burning = true;
        FunctionSwitch.isOffline = true;
        FunctionSwitch.dialogTag = "";
        // The test later expects this exact SSID in handle.missLicSsid, so the download has to
        // pass it through unchanged.
        FunctionSwitch.deveceWifiSsid = "WiFi-Camera-standin";
        controller = Robolectric.buildActivity(InitFrameActivity.class).setup();
        // Clears any stored licence and serial number; the last assertion checks that the refused
        // download still leaves "lic" empty.
        SpUtils sp = new SpUtils(controller.get());
        sp.remove("lic");
        sp.remove("sn");
        // Runs the main-looper tasks posted during setup before the latest dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LicFindDownloadDialog && dialog.isShowing());
        LicFindDownloadDialog lic = (LicFindDownloadDialog) dialog;
        assertEquals(LicFindDownloadDialog.TAG_NEXT, lic.getTag());
        UStorageDeviceModule.StorageCommandHandle handle = UStorageDeviceModule.gStorageCommandHandle;
        // Reads the counter before the click, so the later check proves this confirm made exactly
        // one request, whatever earlier tests left behind.
        int asked = handle.missLicCount;

        dialog.findViewById(R.id.lic_confirm_tv).performClick();
        // The dialog reports back through the main looper, so each pass advances the looper clock
        // by 20 ms and also sleeps 20 ms of real time; 100 passes cap the real sleeping at about 2
        // s.
        for (int i = 0; i < 100 && !LicFindDownloadDialog.TAG_INTENER_ERROR.equals(lic.getTag()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of swallowing it; after this, later sleeps
                // in the loop return at once.
                Thread.currentThread().interrupt();
            }
        }

        assertEquals(asked + 1, handle.missLicCount);
        assertEquals("WiFi-Camera-standin", handle.missLicSsid);
        assertEquals(LicFindDownloadDialog.TAG_INTENER_ERROR, lic.getTag());
        // In the error state the result panel is shown, the spinner is hidden, and the confirm
        // view is reused as Retry.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.lic_burn_result_rl).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.progress_loading).getVisibility());
        assertEquals(Strings.getString(R.string.App_Lic_Internet_Err, controller.get()),
                ((TextView) dialog.findViewById(R.id.lic_state_tv)).getText().toString());
        TextView retry = dialog.findViewById(R.id.lic_confirm_tv);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(Strings.getString(R.string.App_Upgrade_Retry, controller.get()), retry.getText().toString());
        // The refused download stored no licence.
        assertEquals("", sp.getString("lic", ""));
    }
}
