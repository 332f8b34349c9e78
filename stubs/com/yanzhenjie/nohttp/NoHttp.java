// Replacement for NoHttp (com.yanzhenjie.nohttp): entry point that makes string requests and
// request queues. Requests go out over HttpURLConnection on worker threads; see rest.RequestQueue.
package com.yanzhenjie.nohttp;

import android.content.Context;

import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

import java.nio.charset.Charset;

public final class NoHttp {

    private static Context sContext;

    private NoHttp() {
    }

    /**
     * Called once by the Application. Keeps the application context.
     */
    public static void initialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static RequestQueue newRequestQueue() {
        return new RequestQueue();
    }

    /**
     * A request whose answer body is read as text, in the charset the server names in its
     * Content-Type (UTF-8 if it names none).
     */
    public static Request<String> createStringRequest(String url, RequestMethod method) {
        return new Request<String>(url, method) {
            @Override
            protected String parseResponse(byte[] body, String charset) {
                return new String(body, Charset.forName(charset));
            }
        };
    }
}
