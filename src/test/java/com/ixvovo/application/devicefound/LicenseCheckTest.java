package com.ixvovo.application.devicefound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** §10.3: licence records that do not carry a matching signature are refused. No valid record is made. */
@RunWith(RobolectricTestRunner.class)
public class LicenseCheckTest {

    private static final String SN = "ab12cd34";

    /** 85-byte licence block: 64-char sum, 16-char lic, 4 magic bytes, flag char. */
    private static byte[] licence(String sum, byte[] magic, char flag) {
        byte[] buf = new byte[85];
        System.arraycopy(sum.getBytes(StandardCharsets.US_ASCII), 0, buf, 0, 64);
        System.arraycopy("0123456789abcdef".getBytes(StandardCharsets.US_ASCII), 0, buf, 64, 16);
        System.arraycopy(magic, 0, buf, 80, 4);
        buf[84] = (byte) flag;
        return buf;
    }

    private static String repeat(char c, int n) {
        char[] chars = new char[n];
        Arrays.fill(chars, c);
        return new String(chars);
    }

    @Test
    public void recordsWithoutMatchingSignatureAreRefused() {
        LicenseCheckInstance check = LicenseCheckInstance.getInstance();
        byte[] magic = check.magicByte;
        String badSum = repeat('a', 64);
        assertFalse(check.startLicenseCheck(licence(badSum, magic, '0'), SN));   // wrong signature, flag 0
        assertFalse(check.startLicenseCheck(licence(badSum, magic, '1'), SN));   // wrong signature, flag 1 (SN-prefixed)
        assertFalse(check.startLicenseCheck(licence(badSum, magic, '2'), SN));   // unknown flag
        assertFalse(check.startLicenseCheck(new byte[40], SN));                  // short record: exception -> refused
    }

    @Test
    public void failingUsbRecordV10ReportsTheCodesResultAndStaysOffline() {
        Context app = RuntimeEnvironment.getApplication();
        SpUtils sp = new SpUtils(app);
        // checkLicense registers the listener; a fresh upload time keeps it from reporting SN "000" to the server
        sp.putLong(Constant.LICENSE_UPLOAD_TIME, System.currentTimeMillis());
        sp.putString(Constant.SN_USE, "000");
        final List<String> results = new ArrayList<>();
        AcceptLicenseInstance accept = AcceptLicenseInstance.getInstance();
        accept.checkLicense(app, (success, error) -> results.add(success + "/" + error));
        results.clear();
        Constant.DEVICE_IS_ONLINE = false;

        byte[] record = new byte[97];
        System.arraycopy("v1.0".getBytes(StandardCharsets.US_ASCII), 0, record, 0, 4);
        System.arraycopy(licence(repeat('a', 64), LicenseCheckInstance.getInstance().magicByte, '0'), 0, record, 4, 85);
        System.arraycopy(SN.getBytes(StandardCharsets.US_ASCII), 0, record, 89, 8);
        accept.licenseBufHandler(app, record);

        assertEquals(Arrays.asList("true/0"), results);        // what the code reports on failure
        assertFalse(Constant.DEVICE_IS_ONLINE);                 // the pass path would set it
        assertEquals("000", sp.getString(Constant.SN_USE, ""));  // the pass path would record the SN
    }
}
