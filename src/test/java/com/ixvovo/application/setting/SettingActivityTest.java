/*
 * Drives SettingActivity's list through helpers that read the panel in show_content_view, its
 * setting_listview rows and the top-bar title, and that click rows by position. The main looper is
 * paused, so idle() runs posted work after each action. waitFor() polls up to 300 times with 10 ms
 * sleeps for results that arrive later. With PROP_STANDIN set to "usb", the camera config calls
 * through UStorageDeviceModule return 0. The frame-rate test clears the property to get a failed
 * save, and tearDown clears it so no test inherits it.
 */
package com.ixvovo.application.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.UStorageDeviceModule;
import com.ypcc.otgcamera.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** JOBS.md §6: the settings list (WsMainCv) and its panels. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SettingActivityTest {

    /**
     * Set by start(); every helper below reads it, so a test has to call start() first.
     */
    private SettingActivity activity;

    @After
    public void tearDown() {
        System.clearProperty(UStorageDeviceModule.PROP_STANDIN);
    }

    @Test
    public void mainListOpensEachPanelAndBackReturns() {
        start();
        // Each entry is {position, panel class simple name, top-bar title}. Position 2 is left out
        // because it is the switch row, checked after the loop.
        String[][] rows = {{"0", "WSLanguageCV", "Language"}, {"1", "WsAboutCv", "About"},
                {"3", "WsFrameRateCv", "Frame rate"}, {"4", "WsImageFormatCv", "Image format"},
                {"5", "WsPdfCv", "PDF report"}};
        for (String[] row : rows) {
            clickRow(Integer.parseInt(row[0]));
            assertEquals(row[1], panel().getClass().getSimpleName());
            assertEquals(row[2], title());
            // wait for the panel's device query (frame rate / format) to come back
            waitFor(() -> panel().findViewById(R.id.setting_listview) == null
                    || ((ListView) panel().findViewById(R.id.setting_listview)).getAdapter() != null);
            // The top-bar left image acts as Back: from a panel it returns to WsMainCv with the
            // "Settings" title.
            activity.findViewById(R.id.app_topbar_left_image).performClick();
            idle();
            assertEquals("WsMainCv", panel().getClass().getSimpleName());
            assertEquals("Settings", title());
        }
        // the switch row opens nothing; Back on the list closes the screen
        clickRow(2);
        assertEquals("WsMainCv", panel().getClass().getSimpleName());
        activity.findViewById(R.id.app_topbar_left_image).performClick();
        // Back on the main list finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void choosingLanguageStoresItAndNotifiesTheScreen() {
        start();
        // English is forced first so that choosing German is a real change and the later titles
        // start from a known language.
        Strings.setLanguage(activity, "english");
        clickRow(0);
        clickRow(3); // Deutsch
        // The choice is stored under SET_LANGUAGE as a language name and applied to Strings right
        // away.
        assertEquals("german", new SpUtils(activity).getString("SET_LANGUAGE", null));
        assertEquals("german", Strings.getLanguage());
        // Goes through every broadcast the application sent and looks for the languageChangeNotify
        // action.
        boolean sent = false;
        for (Intent intent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            sent |= "languageChangeNotify".equals(intent.getAction());
        }
        assertTrue(sent);
        // the settings screen listens for it to re-read its row titles
        assertFalse(shadowOf(activity.getApplication())
                .getReceiversForIntent(new Intent("languageChangeNotify")).isEmpty());
        // After the choice, row 3 carries the selection mark and row 0, English, does not.
        assertEquals(View.VISIBLE, row(3).findViewById(R.id.ws_listchoose_item_selectiv).getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.ws_listchoose_item_selectiv).getVisibility());
        // the screen reads German, and English again after English is chosen
        activity.findViewById(R.id.app_topbar_left_image).performClick();
        idle();
        // After Back, the main list shows its title in German.
        assertEquals("Einstellungen", title());
        clickRow(0);
        assertEquals("Sprache", title());
        clickRow(0); // English
        activity.findViewById(R.id.app_topbar_left_image).performClick();
        idle();
        assertEquals("Settings", title());
    }

    @Test
    public void frameRateAndImageFormatAreSetOnTheDevice() {
        // With "usb" set, the device calls succeed. The config is seeded with format 1, 640×480
        // and a frame interval of 333333 before the screen opens.
        System.setProperty(UStorageDeviceModule.PROP_STANDIN, "usb");
        AOADeviceCameraConfig config = new AOADeviceCameraConfig();
        config.SetFormatType(1);
        config.SetWidth(640);
        config.SetHeight(480);
        config.SetFrameInterval(333333);
        assertEquals(0, UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraConfigSet(config, 0));
        start();

        // Row 3 opens the frame-rate panel, whose two rows come back from the device.
        clickRow(3);
        waitForRows(2);
        assertEquals("15 f/s", ((TextView) row(1).findViewById(R.id.ws_listchoose_item_titletv)).getText());
        clickRow(1);
        // Waiting for the Saved toast puts the read-back after the device write.
        waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        config = deviceConfig();
        // Choosing the "15 f/s" row sets the interval to 666666 and keeps the seeded format 1.
        assertEquals(666666, config.dwFrameInterval);
        assertEquals(1, config.bFormatType);
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.ws_listchoose_item_selectiv).getVisibility());

        activity.findViewById(R.id.app_topbar_left_image).performClick();
        idle();
        clickRow(4);
        waitForRows(2);
        assertEquals("YUV", ((TextView) row(1).findViewById(R.id.ws_listchoose_item_titletv)).getText());
        // Reset so that the earlier Saved toast cannot satisfy the next wait.
        ShadowToast.reset();
        clickRow(1);
        waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        config = deviceConfig();
        // Choosing YUV sets format 2, while the width, the height and the 666666 interval from the
        // frame-rate step stay as they were.
        assertEquals(2, config.bFormatType);
        assertEquals(640, config.wWidth);
        assertEquals(480, config.wHeight);
        assertEquals(666666, config.dwFrameInterval);

        // camera pulled out: the choice fails and the mark stays
        System.clearProperty(UStorageDeviceModule.PROP_STANDIN);
        ShadowToast.reset();
        // Row 0 is chosen on the format panel that is still open; because the save fails, the mark
        // stays on row 1.
        clickRow(0);
        waitFor(() -> "Saving failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.ws_listchoose_item_selectiv).getVisibility());
    }

    @Test
    public void windowSwitchStoresPreferenceAndRefusedPermissionTurnsItOff() {
        // Starts with the switch off and overlay permission refused, so turning the switch on has
        // to ask for the permission.
        FunctionSwitch.SHOW_WINDOE_VIEW = false;
        ShadowSettings.setCanDrawOverlays(false);
        start();
        SpUtils sp = new SpUtils(activity);

        // The tap stores true and sets the static flag at once, before the permission answer comes
        // back.
        row(2).findViewById(R.id.ws_list_item_onoffiv).performClick();
        assertTrue(sp.getBoolean(Constant.WINDOW_VIEW_SWITCH, false));
        assertTrue(FunctionSwitch.SHOW_WINDOE_VIEW);
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());

        // A cancelled answer with no data, while permission is still refused, turns the
        // preference, the flag and the switch back off and shows the error toast.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(sp.getBoolean(Constant.WINDOW_VIEW_SWITCH, true));
        assertFalse(FunctionSwitch.SHOW_WINDOE_VIEW);
        assertEquals(activity.getString(R.string.Settings_Label_Window_View_ERROR), ShadowToast.getTextOfLatestToast());
        assertFalse(((Switch) row(2).findViewById(R.id.ws_list_item_onoffiv)).isChecked());

        // with the permission granted: on stays on without asking, off stores off
        ShadowSettings.setCanDrawOverlays(true);
        // With permission granted, turning the switch on starts no permission screen.
        row(2).findViewById(R.id.ws_list_item_onoffiv).performClick();
        assertTrue(sp.getBoolean(Constant.WINDOW_VIEW_SWITCH, false));
        // Null means no further activity was started for a result.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        row(2).findViewById(R.id.ws_list_item_onoffiv).performClick();
        assertFalse(sp.getBoolean(Constant.WINDOW_VIEW_SWITCH, true));
        assertFalse(FunctionSwitch.SHOW_WINDOE_VIEW);
    }

    // ---- helpers ----

    private void start() {
        // setup() takes the activity through create, start and resume; idle then runs what those
        // steps posted.
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        idle();
    }

    /**
     * The helpers treat the first child of show_content_view as the panel on screen.
     */
    private View panel() {
        return ((ViewGroup) activity.findViewById(R.id.show_content_view)).getChildAt(0);
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.app_topbar_center_text)).getText().toString();
    }

    private ListView list() {
        return (ListView) panel().findViewById(R.id.setting_listview);
    }

    /**
     * getChildAt counts only the rows that are laid out, so the position is shifted by the first
     * visible position (position 3 with first visible 0 gives child 3). A row scrolled out of view
     * gives null and fails.
     */
    private View row(int position) {
        idle();
        View row = list().getChildAt(position - list().getFirstVisiblePosition());
        assertNotNull("row " + position, row);
        return row;
    }

    private void clickRow(int position) {
        ListView list = list();
        // Passes the row view, its position and the adapter's id for that position, as a real tap
        // would.
        list.performItemClick(row(position), position, list.getItemIdAtPosition(position));
        idle();
    }

    /**
     * Waits until the panel's adapter exists and holds exactly count rows.
     */
    private void waitForRows(int count) {
        waitFor(() -> list().getAdapter() != null && list().getAdapter().getCount() == count);
    }

    /**
     * Reads the device config into a fresh object; 0 is the success code the test expects.
     */
    private AOADeviceCameraConfig deviceConfig() {
        AOADeviceCameraConfig config = new AOADeviceCameraConfig();
        assertEquals(0, UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraConfigGet(config, 0));
        return config;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * At most 300 passes of a 10 ms sleep plus an idle, about 3 s. An interrupt becomes an
     * IllegalStateException that ends the test.
     */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
