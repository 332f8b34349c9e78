// Replacement for Kalle (com.yanzhenjie.kalle.download.Download): a GET over HttpURLConnection
// written to directory/fileName on a worker thread, with progress and outcome on the main thread.
package com.yanzhenjie.kalle.download;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.yanzhenjie.kalle.Canceller;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class Download {

    private static final int TIMEOUT_MS = 10 * 1000;
    /**
     * Progress is reported at most this often (and once more at the end).
     */
    private static final long PROGRESS_INTERVAL_MS = 200;

    public interface ProgressBar {
        /**
         * progress is 0..100 (0 while the size is unknown), byteCount the bytes written so far,
         * speed the bytes per second since the start.
         */
        void onProgress(int progress, long byteCount, long speed);
    }

    public static final class Builder {
        private final String mUrl;
        private String mDirectory;
        private String mFileName;
        private ProgressBar mProgressBar;

        public Builder(String url) {
            mUrl = url;
        }

        public Builder directory(String directory) {
            mDirectory = directory;
            return this;
        }

        public Builder fileName(String fileName) {
            mFileName = fileName;
            return this;
        }

        public Builder onProgress(ProgressBar progressBar) {
            mProgressBar = progressBar;
            return this;
        }

        /**
         * Starts the download and returns at once.
         */
        public Canceller perform(Callback callback) {
            Task task = new Task(mUrl, mDirectory, mFileName, mProgressBar, callback);
            Thread thread = new Thread(task, "kalle-download");
            thread.start();
            return task;
        }
    }

    private Download() {
    }

    private static final class Task implements Runnable, Canceller {
        private final Handler mMain = new Handler(Looper.getMainLooper());
        private final String mUrl;
        private final String mDirectory;
        private final String mFileName;
        private final ProgressBar mProgressBar;
        private final Callback mCallback;
        private volatile boolean mCancelled = false;
        private volatile HttpURLConnection mConnection;

        Task(String url, String directory, String fileName, ProgressBar progressBar, Callback callback) {
            mUrl = url;
            mDirectory = directory;
            mFileName = fileName;
            mProgressBar = progressBar;
            mCallback = callback;
        }

        @Override
        public void cancel() {
            mCancelled = true;
            // Disconnecting ends a read that is waiting for data.
            HttpURLConnection connection = mConnection;
            if (connection != null) {
                connection.disconnect();
            }
        }

        @Override
        public void run() {
            post(new Runnable() {
                @Override
                public void run() {
                    mCallback.onStart();
                }
            });

            File file = new File(mDirectory, mFileName);
            HttpURLConnection connection = null;
            Exception failure = null;
            try {
                file.getParentFile().mkdirs();
                connection = (HttpURLConnection) new URL(mUrl).openConnection();
                mConnection = connection;
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                int code = connection.getResponseCode();
                if (code < 200 || code >= 300) {
                    throw new IOException("HTTP " + code + " for " + mUrl);
                }
                long total = connection.getContentLengthLong();
                long start = SystemClock.elapsedRealtime();
                long lastReport = 0;
                long written = 0;
                InputStream in = connection.getInputStream();
                // Writes the body from its first byte and truncates any earlier file of that name,
                // so an interrupted download always starts over; Kalle itself can resume a partial
                // file with a range request, which this stub never sends.
                FileOutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    while (!mCancelled && (count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                        written += count;
                        long now = SystemClock.elapsedRealtime();
                        if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                            lastReport = now;
                            reportProgress(written, total, now - start);
                        }
                    }
                    out.flush();
                } finally {
                    out.close();
                    in.close();
                }
                if (!mCancelled) {
                    reportProgress(written, total, SystemClock.elapsedRealtime() - start);
                }
            } catch (Exception e) {
                failure = e;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }

            final Exception exception = failure;
            final boolean cancelled = mCancelled;
            if (cancelled || exception != null) {
                file.delete();
            }
            final String path = file.getAbsolutePath();
            post(new Runnable() {
                @Override
                public void run() {
                    if (cancelled) {
                        mCallback.onCancel();
                    } else if (exception != null) {
                        mCallback.onException(exception);
                    } else {
                        mCallback.onFinish(path);
                    }
                    mCallback.onEnd();
                }
            });
        }

        private void reportProgress(final long written, long total, long elapsedMs) {
            if (mProgressBar == null) {
                return;
            }
            final int progress = total > 0 ? (int) (written * 100 / total) : 0;
            final long speed = elapsedMs > 0 ? written * 1000 / elapsedMs : written;
            post(new Runnable() {
                @Override
                public void run() {
                    mProgressBar.onProgress(progress, written, speed);
                }
            });
        }

        private void post(Runnable runnable) {
            mMain.post(runnable);
        }
    }
}
