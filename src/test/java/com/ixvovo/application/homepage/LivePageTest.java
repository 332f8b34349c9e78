/*
 * Robolectric tests that drive the app's camera live pages end to end, from the launcher through
 * to saved files and toasts. Each test grants permissions, presets preferences and starts the
 * launcher, then takes the intent it fires and starts that homepage activity itself. The main
 * looper is paused, so waitFor alternates short real sleeps, which let the camera's background
 * threads work, with advancing the main looper, which delivers what they post. Every activity
 * opened through start is kept in controllers so tearDown can destroy it. tearDown also clears the
 * key property and takes the USB camera offline, because CameraManager and UVCCamera hold static
 * state that would otherwise carry into the next test.
 */
package com.ixvovo.application.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.StandInUsbCamera;
import com.ixvovo.application.camera.CameraConstant;
import com.ixvovo.application.camera.CameraManager;
import com.ixvovo.application.homepage.view.DialScaleCircle;
import com.ixvovo.application.homepage.view.TransformativeImageView;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.initframe.InitFrameActivity;
import com.ixvovo.application.licenseburn.LicFindDownloadDialog;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;
import com.ixvovo.application.photopreview.PhotoPreviewActivity;
import com.ixvovo.standin.CameraStandInServer;
import com.ixvovo.standin.StandInFrames;
import com.serenegiant.usb.UVCCamera;
import com.ypcc.otgcamera.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The USB live page (JOBS.md section 3, programme 6), the Baishiwei camera (programme 3) and the cheap camera (4). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LivePageTest {

    /**
     * Granted before each launch so the launcher goes straight on to the camera instead of
     * stopping to ask for permissions.
     */
    private static final String[] ALL = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds every controller created by start, in start order; destroy and tearDown search it to
     * take activities down.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            // Activities already closed mid-test through destroy stay in the list, so this check
            // keeps tearDown from running their lifecycle a second time.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        // The zoom test sets this key property; clearing it keeps a later test's camera from
        // reading a stale key press.
        System.clearProperty(StandInFrames.PROP_KEY);
        // the camera singletons outlive the test: the USB camera is gone with it
        if (CameraManager.getInstance().getmUsbOtgCamera() != null) {
            CameraManager.getInstance().getmUsbOtgCamera().cameraOnlineOrOffline(false);
        }
        UVCCamera.mIsReset = true;
    }

    /**
     * Plugs the stand-in USB camera in (once), starts the launcher as the user would, and opens the live page it
     * starts; returns when the page shows a camera frame.
     */
    private HomepageYiPCOTGCameraActivity openLivePage() {
        shadowOf(app).grantPermissions(ALL);
        SpUtils sp = new SpUtils(app);
        // With isFirst false the first-run notice is not shown, so the launcher goes on to search
        // for a camera.
        sp.putBoolean("isFirst", false);
        sp.putBoolean(Constant.APP_IS_FIRST_RUN, false);
        // a fresh licence report of SN "000" keeps the check from reporting to the server
        sp.putLong(Constant.LICENSE_UPLOAD_TIME, System.currentTimeMillis());
        sp.putString(Constant.SN_USE, "000");
        // DEVICE_IS_ONLINE is static and may still be true from an earlier test, so it is reset
        // before the launcher looks for a camera.
        Constant.DEVICE_IS_ONLINE = false;
        UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        // A second call within one test finds the device still attached and skips this, so the USB
        // manager keeps exactly one camera; the offline test depends on that when it removes the
        // first device it lists.
        if (usb.getDeviceList().isEmpty()) {
            StandInUsbCamera.attach(app);
        }
        InitFrameActivity init = start(InitFrameActivity.class, null);
        // getNextStartedActivity removes the intent from the shadow's queue, so it can be read
        // only once.
        Intent next = shadowOf(init).getNextStartedActivity();
        assertNotNull("the launcher opened no page", next);
        assertEquals(HomepageYiPCOTGCameraActivity.class.getName(), next.getComponent().getClassName());
        // The launcher is closed before the live page opens, so only one of the two activities is
        // running while the page is checked.
        destroy(init);
        HomepageYiPCOTGCameraActivity page = start(HomepageYiPCOTGCameraActivity.class, next);
        // The page counts as open only once the view holds a bitmap, which needs the camera's
        // first frame to arrive within 5 seconds.
        waitFor(() -> picture(page) != null, 5000);
        return page;
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible; the controller is
        // recorded before any assertion can fail so tearDown still sees it.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        // Runs the work the activity posted while starting, which the paused looper would
        // otherwise hold back.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private void destroy(Activity activity) {
        for (ActivityController<?> controller : controllers) {
            // Matches by identity. The controller stays in the list after destruction, and
            // tearDown's isDestroyed check skips it.
            if (controller.get() == activity && !activity.isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
    }

    private static Bitmap picture(Activity page) {
        TransformativeImageView view = page.findViewById(R.id.homepage_camera_photoview);
        // Returns null until a BitmapDrawable is set, which is how callers detect the first frame;
        // a frame that differs by reference marks a newer picture.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    /** Lets the camera's threads run and the main looper take what they post, until the condition holds. */
    private static void waitFor(BooleanSupplier condition, long maxMs) {
        // The condition is tested before the first sleep, so one that already holds returns at
        // once; for 5000 ms the loop runs about 250 rounds of 20 ms.
        long end = System.currentTimeMillis() + maxMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out after " + maxMs + " ms");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt is turned into a test failure rather than ignored, so the wait
                // cannot end silently early.
                throw new AssertionError(e);
            }
            // Advancing the paused looper by the same 20 ms lets delayed posts, such as the
            // recording timer's, fall due in step with real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static File[] captures(String prefix) {
        File[] files = new File(AppPathInfo.getSaveCameraDataPath()).listFiles(
                (dir, name) -> name.startsWith(prefix));
        // listFiles gives null when the folder does not exist, so callers always get an array; an
        // empty prefix matches every file.
        return files == null ? new File[0] : files;
    }

    private static void clearCaptures() {
        for (File file : captures("")) {
            file.delete();
        }
    }

    private String text(int id) {
        // Expected texts go through Strings, the same lookup the app's own messages come from, so
        // the comparisons hold whatever the language.
        return Strings.getString(id, app);
    }

    @Test
    public void usbCameraComesOnlineAndItsFramesReachTheLivePicture() {
        HomepageYiPCOTGCameraActivity page = openLivePage();
        assertEquals(CameraConstant.USB_OTG_PROGRAMME, CameraManager.mProgrammeType);
        // Comparing against the camera's first frame, 640 by 480, before any resolution is chosen.
        assertEquals(2, CameraManager.getInstance().getSDKCallbackOnlineStatus());   // online and logged in
        Bitmap first = picture(page);
        assertEquals(640, first.getWidth());
        assertEquals(480, first.getHeight());
        // the picture keeps following the camera
        waitFor(() -> picture(page) != first, 2000);
    }

    @Test
    public void photoAndVideoButtonsSaveIntoTheCaptureFolder() {
        HomepageYiPCOTGCameraActivity page = openLivePage();
        // Emptied first so the file counts below start at zero whatever earlier tests left.
        clearCaptures();

        page.findViewById(R.id.homepage_photo).performClick();
        // Both must hold, because the file can appear before the success toast is posted.
        waitFor(() -> captures("Image_").length == 1
                && text(R.string.Camera_Tip_Message_Save_Success).equals(ShadowToast.getTextOfLatestToast()), 5000);
        File photo = captures("Image_")[0];
        // The name must be Image_, then no colon, then .png.
        assertTrue(photo.getName(), photo.getName().matches("Image_[^:]+\\.png"));
        // The last save path preference must hold the full path of the new photo.
        assertEquals(photo.getPath(), new SpUtils(app).getString(Constant.LAST_SAVE_PATH, ""));
        Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
        assertNotNull(saved);
        assertEquals(picture(page).getWidth(), saved.getWidth());

        // the video button starts a recording; the photo button makes way for the timer
        ShadowToast.reset();
        page.findViewById(R.id.homepage_video).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, page.findViewById(R.id.homepage_photo).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.camera_take_recode_time).getVisibility());
        // once the timer shows a second, a second press stops it and the file is written
        TextView time = page.findViewById(R.id.camera_take_recode_time);
        // Matches 00:00:01 through 00:00:09, so the recording has run at least a second before it
        // is stopped.
        waitFor(() -> time.getText().toString().matches("00:00:0[1-9]"), 3000);
        page.findViewById(R.id.homepage_video).performClick();
        waitFor(() -> text(R.string.Camera_Tip_Message_Save_Success).equals(ShadowToast.getTextOfLatestToast()), 8000);
        File[] videos = captures("Video_");
        assertEquals(1, videos.length);
        // The recording must be a non-empty file, not just a created name.
        assertTrue(videos[0].length() > 0);
        assertEquals(View.VISIBLE, page.findViewById(R.id.homepage_photo).getVisibility());
    }

    @Test
    public void resolutionRotationZoomKeyAndCompare() {
        HomepageYiPCOTGCameraActivity page = openLivePage();

        // resolution: the popup lists the camera's sizes; choosing one reopens the camera at that size
        page.findViewById(R.id.camera_take_resolution_rl).performClick();
        // popupWindow is a private field of the page, read by reflection.
        PopupWindow popup = ReflectionHelpers.getField(page, "popupWindow");
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(R.id.pop_resolution_lv);
        // Three sizes are listed; position 1 is chosen, and the wait below expects 1280 by 720
        // from it.
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertFalse(popup.isShowing());
        waitFor(() -> picture(page) != null && picture(page).getWidth() == 1280, 5000);
        assertEquals(720, picture(page).getHeight());
        // The resolution change reopens the camera, and the page must survive that reopening.
        assertFalse(page.isFinishing());                     // the reconnect is not taken as a drop

        // rotation: the upglide shows the dial; turning it rotates the picture; recover puts it back
        TransformativeImageView view = page.findViewById(R.id.homepage_camera_photoview);
        DialScaleCircle dial = page.findViewById(R.id.camera_rotation_scale);
        page.findViewById(R.id.upglide_old_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, dial.getVisibility());
        // (the dial's pointer maths needs real path measuring, which Robolectric's legacy graphics lacks, so the
        // turn is handed to the listener the dial reports to)
        DialScaleCircle.OnProgressChangeListener turn = ReflectionHelpers.getField(dial, "changeListener");
        // Progress 30 should turn the view's matrix by 30 degrees, which angle reads back within
        // half a degree.
        turn.onProgressChange(30, 30);
        assertEquals(30, angle(view.getmMatrix()), 0.5);
        page.findViewById(R.id.upglide_recover).performClick();
        assertEquals(View.GONE, dial.getVisibility());
        assertEquals(0, angle(view.getmMatrix()), 0.01);

        // zoom key of the camera: five presses zoom in step by step, the sixth puts the picture back
        for (int press = 1; press <= 6; press++) {
            // Set again on every press, because the camera takes the key off the property once
            // read.
            System.setProperty(StandInFrames.PROP_KEY, "2");
            // Presses 1 to 5 expect 1.2, 1.4, 1.6, 1.8 and 2.0; press 6 expects 1.0.
            float zoom = press < 6 ? 1f + press * 0.2f : 1f;
            // the key is taken off the property before the camera hands it on to the page
            waitFor(() -> Math.abs(view.getmScaleFactorValue() - zoom) < 0.01, 2000);
            assertEquals(zoom, view.getmScaleFactorValue(), 0.01);
        }

        // compare: without saved photos the user is told; with one the compare preview opens
        clearCaptures();
        page.findViewById(R.id.homepage_compare).performClick();
        waitFor(() -> text(R.string.File_Manager_No_Data_Saved).equals(ShadowToast.getTextOfLatestToast()), 3000);
        savePhoto();
        page.findViewById(R.id.homepage_compare).performClick();
        // peek leaves the intent queued so getNextStartedActivity can take it next.
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null, 3000);
        Intent compare = shadowOf(page).getNextStartedActivity();
        assertEquals(PhotoPreviewActivity.class.getName(), compare.getComponent().getClassName());
        // Position 0 because savePhoto wrote the only photo in the folder.
        assertEquals(0, compare.getIntExtra(Constant.FILENODE_OPEN_POSITION, -1));
        assertTrue(compare.getBooleanExtra(Constant.PHOTO_VIEW_COMPARE, false));
    }

    private static float angle(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        // For a rotation by theta at scale s, MSCALE_X is s·cos theta and MSKEW_Y is s·sin theta,
        // so atan2 cancels s; at 30 degrees and zoom 1.2 the values 1.039 and 0.6 give 30.
        return (float) Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
    }

    private static void savePhoto() {
        // The Image_ prefix lets captures and the compare button find it. The name contains no
        // colon, like the app's own photo names.
        File photo = new File(AppPathInfo.getSaveCameraDataPath(), "Image_2024-01-01 10_00_00.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // An 8 by 8 PNG is enough for a file the compare button can open.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void offlineBroadcastOrUnpluggingReturnsToTheLauncher() {
        HomepageYiPCOTGCameraActivity page = openLivePage();
        // Sends the same offline notification the app broadcasts, then idles so the page's
        // receiver handles it.
        MainFrameHandleInstance.getInstance().sendDeviceStatusChangeBoradcastNotify(CameraConstant.EVENT_OFFLINE, app);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(InitFrameActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
        // Closed before the second openLivePage so two live pages never run at once.
        destroy(page);

        // the camera pulled out of the phone
        HomepageYiPCOTGCameraActivity again = openLivePage();
        UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        // The device attached by the first openLivePage, the only one in the list.
        UsbDevice device = usb.getDeviceList().values().iterator().next();
        shadowOf(usb).removeUsbDevice(device);
        // Removal reaches the page through the camera's own threads, so the test waits rather than
        // idling once.
        waitFor(again::isFinishing, 4000);
        assertEquals(InitFrameActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // The camera manager must also report the device offline.
        assertFalse(CameraManager.getInstance().getDeviceOnlineStatus());
    }

    @Test
    public void baishiweiCameraWithARefusedLicenceOpensItsLivePageLockedWithTheLicenceBurn() throws Exception {
        // the Baishiwei camera's command port is 7070 (BWSocket); camera.host points it at this machine
        assertEquals("127.0.0.1", Constant.CAMERA_HOST);
        CameraStandInServer server = new CameraStandInServer();
        // Only the first port is given here, while the cheap camera test gives only the second, so
        // each test's server answers on just the port that camera uses.
        server.start(7070, 0);
        try {
            shadowOf(app).grantPermissions(ALL);
            new SpUtils(app).putBoolean("isFirst", false);
            // Reset because a USB test may have left it true.
            Constant.DEVICE_IS_ONLINE = false;                // no USB camera is plugged in
            FunctionSwitch.dialogTag = "";
            InitFrameActivity init = start(InitFrameActivity.class, null);
            // A one-slot array lets the lambda store the intent it polls, since a lambda can only
            // capture effectively final locals.
            Intent[] next = new Intent[1];
            waitFor(() -> (next[0] = shadowOf(init).getNextStartedActivity()) != null, 8000);

            // the stand-in's erased licence record is refused: logged in locked
            assertEquals(CameraConstant.BAISHIWEI_PROGRAMME, CameraManager.mProgrammeType);
            assertTrue(FunctionSwitch.Lic_Need_Online_Burning);
            assertEquals(HomepageWiFi3CameraActivity.class.getName(), next[0].getComponent().getClassName());
            // The locked login must not be announced with a toast.
            assertEquals(null, ShadowToast.getTextOfLatestToast());
            destroy(init);
            HomepageWiFi3CameraActivity page = start(HomepageWiFi3CameraActivity.class, next[0]);
            assertEquals(View.VISIBLE, page.findViewById(R.id.lic_find_burn).getVisibility());
            assertEquals(View.GONE, page.findViewById(R.id.homepage_button_bar).getVisibility());
            assertEquals(View.GONE, page.findViewById(R.id.camera_top_bar).getVisibility());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof LicFindDownloadDialog && dialog.isShowing());
            LicFindDownloadDialog lic = (LicFindDownloadDialog) dialog;

            // "next": the licence server refuses, nothing is burnt and the page stays locked
            dialog.findViewById(R.id.lic_confirm_tv).performClick();
            // The dialog's tag becomes TAG_INTENER_ERROR once the licence request is refused; the
            // state text is then checked against the matching message.
            waitFor(() -> LicFindDownloadDialog.TAG_INTENER_ERROR.equals(lic.getTag()), 4000);
            assertEquals(text(R.string.App_Lic_Internet_Err),
                    ((TextView) dialog.findViewById(R.id.lic_state_tv)).getText().toString());
            assertTrue(FunctionSwitch.Lic_Need_Online_Burning);
            assertEquals(View.GONE, page.findViewById(R.id.homepage_button_bar).getVisibility());
        } finally {
            // Lic_Need_Online_Burning is static, so it is reset along with stopping the camera and
            // server even when an assertion fails.
            CameraManager.getInstance().destoryCamera();
            server.stop();
            FunctionSwitch.Lic_Need_Online_Burning = false;
        }
    }

    @Test
    public void cheapCameraComesOnlineLockedAndItsPageShowsThePictureTakesAPhotoAndSetsTheLight() throws Exception {
        // the cheap camera (programme 4) is asked on HTTP port 80 of camera.host; this firmware has the light
        System.setProperty(CameraStandInServer.PROP_FIRMWARE, "142.19.7.1");
        CameraStandInServer server = new CameraStandInServer();
        // Only the second port is opened here, port 80, the one this camera is asked on.
        server.start(0, 80);
        try {
            shadowOf(app).grantPermissions(ALL);
            SpUtils sp = new SpUtils(app);
            sp.putBoolean("isFirst", false);
            sp.putBoolean(Constant.APP_IS_FIRST_RUN, false);
            Constant.DEVICE_IS_ONLINE = false;
            InitFrameActivity init = start(InitFrameActivity.class, null);
            Intent[] next = new Intent[1];
            // Up to 10 seconds, because the launcher must first find this camera and log it in.
            waitFor(() -> (next[0] = shadowOf(init).getNextStartedActivity()) != null, 10000);
            // online from its first frame; get_license.cgi reads an erased flash, so it is logged in locked
            assertEquals(CameraConstant.CHEAP_PROGRAMME, CameraManager.mProgrammeType);
            assertTrue(FunctionSwitch.Lic_Need_Online_Burning);
            assertEquals(HomepageWiFi4CameraActivity.class.getName(), next[0].getComponent().getClassName());
            destroy(init);

            // opened as if the licence had passed: the picture, a photo, the light
            FunctionSwitch.Lic_Need_Online_Burning = false;
            HomepageWiFi4CameraActivity page = start(HomepageWiFi4CameraActivity.class, next[0]);
            waitFor(() -> picture(page) != null, 5000);
            assertEquals(1280, picture(page).getWidth());
            clearCaptures();
            page.findViewById(R.id.homepage_photo).performClick();
            waitFor(() -> captures("Image_").length == 1
                    && text(R.string.Camera_Tip_Message_Save_Success).equals(ShadowToast.getTextOfLatestToast()), 5000);
            assertEquals(View.VISIBLE, page.findViewById(R.id.homepage_light).getVisibility());
            page.findViewById(R.id.homepage_light).performClick();
            // The progress value goes straight to the page's listener. The wait then reads the
            // light level back from the camera until it is 40.
            page.onProgressChange("40");
            waitFor(() -> CameraManager.getInstance().lightGet() == 40, 3000);
        } finally {
            CameraManager.getInstance().destoryCamera();
            server.stop();
            System.clearProperty(CameraStandInServer.PROP_FIRMWARE);
            FunctionSwitch.Lic_Need_Online_Burning = false;
        }
    }
}
