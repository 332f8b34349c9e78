/*
 * Verifies an 85-byte license already separated from its serial number, the form
 * AcceptLicenseInstance.licenseBufHandler supplies. The license is sliced into signature,
 * authorization, magic and flag fields, and a signature is rebuilt from the lowercased serial and
 * the authorization. The result is true only if it equals the stored signature, and exceptions
 * give false.
 */
package com.ixvovo.application.devicefound;

import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.logmanage.LogWD;

import java.util.Arrays;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LicenseCheckInstance {
    private static LicenseCheckInstance instance;

    private static Lock reentantLock = new ReentrantLock();

    public LicenseCheckInstance() {
    }

    /**
     * Reads the field once into a local, checks it again under the lock, and creates the instance
     * only if it is still absent.
     */
    public static LicenseCheckInstance getInstance() {
        LicenseCheckInstance ctl = instance;
        if (ctl == null) {
            try {
                reentantLock.lock();
                ctl = instance;
                if (ctl == null) {
                    ctl = new LicenseCheckInstance();
                    instance = ctl;
                }
            } finally {
                reentantLock.unlock();
            }
        }
        return instance;
    }

    public byte[] magicByte = {-1, -18, -35, -52};

    /**
     * Unlike the full-buffer checker, this one uses the given sn directly and expects buffer to
     * hold only the license bytes.
     */
    public boolean startLicenseCheck(byte[] buffer, String sn) {
        try {
            return splitFirmLicenseAndCheck(buffer, sn);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A buffer shorter than 81 bytes makes the magic slice throw, and startLicenseCheck catches
     * that as a failure. For 85 bytes the magic is bytes 80-83 and the flag is byte 84, and
     * lowercasing both serial and signature makes the match ignore letter case.
     */
    private boolean splitFirmLicenseAndCheck(byte[] buffer, String sn) {
        //将SN换成小写
        String sn2 = sn.toLowerCase();
        LogWD.writeMsg(this, 2, "split sn = " + sn2);

        LogWD.writeMsg(this, 2, "split license = " + new String(buffer));

        byte[] sumBuffer = Arrays.copyOfRange(buffer, 0, 64);
        String sum = new String(sumBuffer).toLowerCase();//签名
        LogWD.writeMsg(this, 2, "split sum = " + sum);

        byte[] licBuffer = Arrays.copyOfRange(buffer, 64, 80);
        String lic = new String(licBuffer).toLowerCase();//授权
        LogWD.writeMsg(this, 2, "split lic = " + lic);

        byte[] magicBufer = Arrays.copyOfRange(buffer, 80, buffer.length - 1);
        String magic = UtilTools.bytes2hex02(magicBufer);//魔字数
        LogWD.writeMsg(this, 2, "split magic = " + magic);

        String flag = "" + (char) buffer[buffer.length - 1];//标志位
        LogWD.writeMsg(this, 2, "split flag = " + flag);

        return startCheck(flag, sn2, lic, sum);
    }

    /**
     * The expected signature uses the serial alone for flag '0' and the serial doubled for '1'.
     * Other flags give an empty expected value that the 64-byte signature string never equals.
     */
    private boolean startCheck(String flag, String sn, String lic, String sum) {
        String newSum = "";
        if ("0".equals(flag)) {
            newSum = getNewSum("", sn, lic);
        } else if ("1".equals(flag)) {
            newSum = getNewSum(sn, sn, lic);
        }
        boolean b = sum.equals(newSum);
        return b;
    }

    /**
     * m2 serves as key, the first 16 characters of m1 as IV, and the tails of m1 and m2 after 16
     * characters as data. Because the method is public it can be called outside the check, where
     * substring exceptions are not caught.
     */
    public String getNewSum(String type, String sn, String lic) {
        String m1 = UtilTools.cachePathMD5ValueForKey(type + sn);
        LogWD.writeMsg(this, 2, "split m1 = " + m1);
        String m2 = UtilTools.cachePathMD5ValueForKey(m1 + lic);
        LogWD.writeMsg(this, 2, "split m2 = " + m2);
        String key = m2;
        String iv = m1.substring(0, 16);
        String data = m1.substring(16) + m2.substring(16);
        LogWD.writeMsg(this, 2, "split iv = " + iv + "--------data : " + data);
        String newSum = UtilTools.encrypt(key, data, iv);
        LogWD.writeMsg(this, 2, "split newSum = " + newSum);
        return newSum;
    }
}
