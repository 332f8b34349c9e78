// Replacement for NoHttp (com.yanzhenjie.nohttp.rest.Request): url, method and the parameters
// added with add(); the subclass made by NoHttp turns the answer body into T.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.RequestMethod;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Request<T> {

    private final String mUrl;
    private final RequestMethod mMethod;
    private final LinkedHashMap<String, String> mParams = new LinkedHashMap<>();

    protected Request(String url, RequestMethod method) {
        mUrl = url;
        mMethod = method;
    }

    /**
     * Adds a parameter: in the query string for GET, in the form body for POST.
     */
    public void add(String key, String value) {
        mParams.put(key, value == null ? "" : value);
    }

    String url() {
        return mUrl;
    }

    RequestMethod method() {
        return mMethod;
    }

    /**
     * The parameters form-encoded (key=value&amp;...), or "" when there are none.
     */
    String encodedParams() {
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return builder.toString();
    }

    protected abstract T parseResponse(byte[] body, String charset);
}
