// Replacement for NoHttp (com.yanzhenjie.nohttp.rest.OnResponseListener): all four calls come on
// the main thread, in the order onStart, onSucceed or onFailed, onFinish.
package com.yanzhenjie.nohttp.rest;

public interface OnResponseListener<T> {

    void onStart(int what);

    /**
     * The server answered; the status code may be anything (check responseCode()).
     */
    void onSucceed(int what, Response<T> response);

    /**
     * No answer: connection refused, timeout, bad URL and the like (see getException()).
     */
    void onFailed(int what, Response<T> response);

    void onFinish(int what);
}
