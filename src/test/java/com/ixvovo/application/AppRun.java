/*
 * Runs the app under Robolectric with a paused main looper and prints what each screen shows,
 * following the screens it opens. It starts by granting the runtime permissions and, if asked,
 * attaching the USB camera from StandInUsbCamera. Then it repeats a step for at most three
 * screens: advance looper time, print the window's visible text and any showing dialog, and build
 * the next activity from the intent the app started. print walks the view tree and writes only
 * visible, non-empty text views, so the output is the readable text of the screen and not its
 * layout.
 */
package com.ixvovo.application;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvovo.application.dialog.UserNoticeDialog;
import com.ixvovo.application.initframe.InitFrameActivity;
import com.ypcc.otgcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * Not a test: the README's start command. Boots WDApplication from the manifest, launches the launcher
 * InitFrameActivity and prints what the screen shows, following the screens it opens.
 * -Dcamera.usb=attach plugs a stand-in USB camera in first.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AppRun {

    @Test
    public void run() {
        // getApplication returns the application class the manifest names, already created; the
        // cast throws ClassCastException if the manifest names any other class.
        WDApplication app = (WDApplication) RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        // the person running it grants what the app asks for
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // Only the presence of the property is checked, so any value, not just attach, plugs the
        // camera in before the first screen is built.
        if (System.getProperty("camera.usb") != null) {
            StandInUsbCamera.attach(app);
            System.out.println("Stand-in USB camera attached");
        }
        // setup() takes the activity through create, start and resume; with the looper paused,
        // anything it posts waits for the idleFor below.
        Activity activity = Robolectric.buildActivity(InitFrameActivity.class).setup().get();
        // The loop stops after the third screen even if that screen starts another one.
        for (int screens = 0; activity != null && screens < 3; screens++) {
            // Advances the paused looper's clock by three seconds and runs every message due in
            // that time, so work posted with a delay of up to three seconds, such as a timed
            // hand-over to the next screen, has happened before printing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            System.out.println("== Screen: " + activity.getClass().getName());
            print(activity.getWindow().getDecorView(), "  ");
            // The latest dialog can belong to an earlier screen; the isShowing check skips one
            // that has already been dismissed.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== Dialog: " + dialog.getClass().getName());
                print(dialog.getWindow().getDecorView(), "  ");
                // Clicking agree on the notice lets the app go on, and the second idle runs what
                // that click posts before looking for a started activity.
                if (dialog instanceof UserNoticeDialog) {
                    System.out.println("(agreeing to the notice)");
                    dialog.findViewById(R.id.user_notice_agree).performClick();
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                }
            }
            // getNextStartedActivity removes each intent as it returns it; intents with no
            // component, such as implicit ones, are skipped because they cannot be built as an
            // activity class.
            Intent next = shadowOf(app).getNextStartedActivity();
            while (next != null && next.getComponent() == null) {
                next = shadowOf(app).getNextStartedActivity();
            }
            // No explicit activity was started, so the screen reached is the last one.
            if (next == null) {
                break;
            }
            try {
                // Passing the intent lets the new screen read its extras; the previous activity is
                // not finished, only left behind.
                activity = (Activity) Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            } catch (ClassNotFoundException e) {
                // A started component whose class is not on the classpath fails the run instead of
                // being skipped.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * An invisible or gone view ends the walk for its whole subtree. The indent is passed on
     * unchanged, so nested text prints at the same depth, and subclasses of TextView such as
     * buttons also print.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
