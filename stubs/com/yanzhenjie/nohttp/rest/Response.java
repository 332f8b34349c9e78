// Replacement for NoHttp (com.yanzhenjie.nohttp.rest.Response): the outcome of one request, as
// handed to OnResponseListener.
package com.yanzhenjie.nohttp.rest;

public class Response<T> {

    private final String mUrl;
    private final int mResponseCode;
    private final T mResult;
    private final Exception mException;

    Response(String url, int responseCode, T result, Exception exception) {
        mUrl = url;
        mResponseCode = responseCode;
        mResult = result;
        mException = exception;
    }

    /**
     * HTTP status code, or 0 when no answer came (see getException).
     */
    public int responseCode() {
        return mResponseCode;
    }

    /**
     * The parsed body (also for answers other than 200), or null when no answer came.
     */
    public T get() {
        return mResult;
    }

    /**
     * Why the request failed, or null when the server answered.
     */
    public Exception getException() {
        return mException;
    }

    @Override
    public String toString() {
        return "Response{url=" + mUrl + ", code=" + mResponseCode + ", result=" + mResult
                + (mException != null ? ", exception=" + mException : "") + "}";
    }
}
