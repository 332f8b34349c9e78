// Replacement for NoHttp (com.yanzhenjie.nohttp.rest.RequestQueue): runs each added request over
// HttpURLConnection on a worker thread and hands the listener calls to the main thread.
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.RequestMethod;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs each added request on a worker thread and reports onStart, then onSucceed or onFailed, then
 * onFinish on the main thread. Unlike NoHttp, whose queue runs requests on its own set number of
 * dispatcher threads, every queue here shares one unbounded cached pool, so requests from all
 * queues run at the same time, and this class has no way to cancel them.
 */
public class RequestQueue {

    private static final int TIMEOUT_MS = 10 * 1000;
    private static final String DEFAULT_CHARSET = "UTF-8";

    /**
     * Shared by all queues: callers make a new queue for nearly every request, and idle threads
     * of a cached pool end by themselves.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Starts the request; what is handed back to every listener call.
     */
    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(what);
                EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        final Response<T> response = execute(request);
                        MAIN.post(new Runnable() {
                            @Override
                            public void run() {
                                if (response.getException() == null) {
                                    listener.onSucceed(what, response);
                                } else {
                                    listener.onFailed(what, response);
                                }
                                listener.onFinish(what);
                            }
                        });
                    }
                });
            }
        });
    }

    private static <T> Response<T> execute(Request<T> request) {
        String url = request.url();
        HttpURLConnection connection = null;
        try {
            String params = request.encodedParams();
            boolean post = request.method() == RequestMethod.POST;
            if (!post && params.length() > 0) {
                url = url + (url.contains("?") ? "&" : "?") + params;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(request.method().name());
            connection.setUseCaches(false);
            if (post) {
                byte[] body = params.getBytes(DEFAULT_CHARSET);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=" + DEFAULT_CHARSET);
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] body = in == null ? new byte[0] : readAll(in);
            T result = request.parseResponse(body, charsetOf(connection.getContentType()));
            return new Response<>(url, code, result, null);
        } catch (Exception e) {
            return new Response<>(url, 0, null, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase(java.util.Locale.US).startsWith("charset=")) {
                    String charset = part.substring("charset=".length()).replace("\"", "").trim();
                    if (java.nio.charset.Charset.isSupported(charset)) {
                        return charset;
                    }
                }
            }
        }
        return DEFAULT_CHARSET;
    }
}
