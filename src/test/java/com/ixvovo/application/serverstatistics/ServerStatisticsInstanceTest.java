/*
 * Checks that one failed upload raises the ADVERT_UPLOAD_FAIL count in SpUtils by one and stores a
 * SERVER_RANDOM value, and that a second acceptAndUploadServer call on the same singleton counts
 * no new failure. The singleton's static field is reset by reflection so the first call starts
 * fresh. The upload result arrives later, so idle() both advances the paused main looper and
 * sleeps real time.
 */
package com.ixvovo.application.serverstatistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.time.Duration;

/**
 * §10.1 app-status report. Its server address is fixed in the code (no setting), so only the failure
 * path is tested: the host does not resolve here and nothing is reached.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ServerStatisticsInstanceTest {

    private static final String HOST = "www.appreport.example";

    @Test
    public void failedReportCountsOnceAndIsNotSentAgain() throws Exception {
        // Guards the premise: if the host resolved, a request could reach a server and the counts
        // would differ.
        assertFalse("test needs " + HOST + " to be unresolvable", resolves(HOST));
        Field field = ServerStatisticsInstance.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);                          // a fresh process
        Context app = RuntimeEnvironment.getApplication();
        SpUtils sp = new SpUtils(app);
        // Starts from 2 so that the expected 3 shows one increment rather than a reset to 1.
        sp.putInt(Constant.ADVERT_UPLOAD_FAIL, 2);
        // Removed so the non-empty check below proves the call stored a new value.
        sp.remove(Constant.SERVER_RANDOM);

        ServerStatisticsInstance.getInstance().acceptAndUploadServer(app);
        // Polls until the count leaves 2, for at most 100 passes of 30 ms.
        for (int i = 0; i < 100 && sp.getInt(Constant.ADVERT_UPLOAD_FAIL, 0) == 2; i++) {
            idle(30);
        }
        assertEquals(3, sp.getInt(Constant.ADVERT_UPLOAD_FAIL, 0));
        assertFalse(sp.getString(Constant.SERVER_RANDOM, "").isEmpty());

        // second call in the same process: no request, so no further failure counted
        ServerStatisticsInstance.getInstance().acceptAndUploadServer(app);
        // A fixed 15 passes of 30 ms, about 0.45 s of real time, give any second request room to
        // fail before the count is checked again.
        for (int i = 0; i < 15; i++) {
            idle(30);
        }
        assertEquals(3, sp.getInt(Constant.ADVERT_UPLOAD_FAIL, 0));
    }

    /**
     * Moving the looper clock and sleeping the same real time lets both delayed main-thread tasks
     * and other threads make progress.
     */
    private static void idle(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Thread.sleep(ms);
    }

    /**
     * Uses the JVM's resolver; an UnknownHostException counts as not resolving.
     */
    private static boolean resolves(String host) {
        try {
            InetAddress.getByName(host);
            return true;
        } catch (UnknownHostException e) {
            return false;
        }
    }
}
