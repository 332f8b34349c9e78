/*
 * Starts the application the manifest names and checks what its startup does: the path name
 * derived from the app name, the capture and log folders, the storage module's log path and its
 * first two SSID prefixes, and the default log switch of 0. It then stores a language and the
 * logcat switch in SpUtils and calls onCreate again to show that both take effect on the next
 * start.
 */
package com.ixvovo.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.jni.UStorageDeviceModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

/** The start: WDApplication as the manifest names it. */
@RunWith(RobolectricTestRunner.class)
public class WDApplicationTest {

    @Test
    public void startCreatesFoldersAppliesLanguageAndLogSwitch() {
        // Getting the application has already run onCreate once, so the checks below see its first
        // start.
        WDApplication app = (WDApplication) RuntimeEnvironment.getApplication();
        assertEquals("/" + Strings.getAppName(app), AppPathInfo.app_package_name);
        assertTrue(new File(AppPathInfo.getSaveCameraDataPath()).isDirectory());
        assertTrue(new File(AppPathInfo.getLogPath()).isDirectory());
        assertEquals(AppPathInfo.getLogPath(), UStorageDeviceModule.APP_SDCARD);
        // Only the first two prefixes are compared; more may follow in the list.
        assertEquals(Arrays.asList("YPC", "inskam"),
                UStorageDeviceModule.getInstance().gStorageCommandHandle.ssidPrefixes.subList(0, 2));
        assertEquals(0, com.ixvovo.application.logmanage.LogManagerWD.LOG_SWITCH);

        // a stored choice other than the system language, and the log switch on, take effect at the next start
        new SpUtils(app).putBoolean(Constant.LOGCAT_SWITCH, true);
        // The key is given as a literal string while the logcat key comes from Constant.
        new SpUtils(app).putString("SET_LANGUAGE", "german");
        // A second onCreate on the same application object reads the stored values again.
        app.onCreate();
        assertEquals("german", Strings.getLanguage());
        // With the logcat switch on, this start sets both LogManagerWD classes to all on and
        // sdk_switch to 1.
        assertEquals(0xffffff, com.ixvovo.application.logmanage.LogManagerWD.LOG_SWITCH);
        assertEquals(0xffffff, com.renvenix.logmanage.LogManagerWD.LOG_SWITCH);
        assertEquals(1, UStorageDeviceModule.sdk_switch);
    }
}
