/*
 * A singleton that installs itself as the process-wide default uncaught exception handler. init
 * records whichever handler was installed before and then puts this one in its place. On a crash,
 * uncaughtException first builds a report: the timestamp, the thread name, the app version, the
 * device build fields and the stack trace. It writes the report to a UTF-8 file named after the
 * crash time in the log folder and echoes it to logcat. It then passes the exception to the
 * recorded handler or, if there was none, ends the process. A failure while writing the report is
 * only logged and does not stop the hand-off.
 */
package com.ixvovo.application.logmanage;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.ixvovo.application.i4seasonUtil.AppPathInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes every uncaught exception with the time and the device facts into a file in the log
 * folder, then hands the exception on to the handler that was installed before (Bugly, or the
 * system's).
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    private static CrashHandler instance;

    private Context mContext;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        mContext = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second init must not make this handler hand on to itself.
        if (current != this) {
            mDefaultHandler = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Catching Throwable, not only IOException, means that even an Error raised while writing
        // the report still reaches the hand-off below, so the crash is never swallowed here.
        try {
            saveCrashInfo2File(thread, ex);
        } catch (Throwable t) {
            Log.e(TAG, "writing the crash log failed", t);
        }
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            // With no earlier handler to end the app, the process is killed and the VM exits with
            // status 1.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    private void saveCrashInfo2File(Thread thread, Throwable ex) throws IOException {
        // One Date feeds both the report's time line and the file name, so the two match to the
        // millisecond.
        Date now = new Date();
        StringBuilder sb = new StringBuilder();
        sb.append("time=").append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now)).append('\n');
        sb.append("thread=").append(thread.getName()).append('\n');
        try {
            PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            sb.append("versionName=").append(info.versionName).append('\n');
            sb.append("versionCode=").append(info.versionCode).append('\n');
        } catch (PackageManager.NameNotFoundException e) {
            sb.append("versionName=unknown\n");
        }
        sb.append("brand=").append(Build.BRAND).append('\n');
        sb.append("manufacturer=").append(Build.MANUFACTURER).append('\n');
        sb.append("model=").append(Build.MODEL).append('\n');
        sb.append("device=").append(Build.DEVICE).append('\n');
        sb.append("android=").append(Build.VERSION.RELEASE).append(" (API ").append(Build.VERSION.SDK_INT).append(")\n");
        sb.append("fingerprint=").append(Build.FINGERPRINT).append('\n');
        sb.append('\n');

        StringWriter stackWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stackWriter);
        ex.printStackTrace(printWriter);
        // Closing the PrintWriter flushes the whole trace into the StringWriter before it is
        // appended.
        printWriter.close();
        sb.append(stackWriter);

        File folder = new File(AppPathInfo.getLogPath());
        if (!folder.exists()) {
            // The result of mkdirs is not checked. If the folder still cannot be made, the
            // FileOutputStream below throws, and uncaughtException logs that failure and carries
            // on.
            folder.mkdirs();
        }
        // Millisecond precision in the name keeps two crashes in the same second from writing to
        // one file.
        String fileName = "crash-" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.US).format(now) + ".log";
        // The try-with-resources block closes the writer, and the file under it, even when the
        // write throws.
        try (OutputStreamWriter writer = new OutputStreamWriter(
                new FileOutputStream(new File(folder, fileName)), StandardCharsets.UTF_8)) {
            writer.write(sb.toString());
        }
        Log.e(TAG, sb.toString());
    }
}
