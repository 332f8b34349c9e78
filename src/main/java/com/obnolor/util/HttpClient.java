package com.obnolor.util;

import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP GET helpers for the web service tasks; call them from a worker thread. Both
 * return null on any failure (no connection, a status other than 200, a body that is not JSON).
 */
public class HttpClient {
    private static final String TAG = "obnolor httpclient";
    private static final int JSON_TIMEOUT = 10000;

    public static JSONObject get_json(String url) {
        byte[] data = get_binary(url, JSON_TIMEOUT);
        if (data == null) {
            return null;
        }
        try {
            return new JSONObject(new String(data, "UTF-8"));
        } catch (Exception e) {
            Log.e(TAG, "bad json from " + url);
            return null;
        }
    }

    /**
     * timeout is in milliseconds and applies to connecting and to each read.
     */
    public static byte[] get_binary(String url, int timeout) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod("GET");
            conn.setUseCaches(false);
            int response_code = conn.getResponseCode();
            if (response_code != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "get " + url + " failed: " + response_code);
                return null;
            }
            InputStream input = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = input.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            input.close();
            return out.toByteArray();
        } catch (Exception e) {
            Log.e(TAG, "get " + url + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
