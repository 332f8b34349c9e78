/*
 * Groups callback interfaces for reporting an asynchronous result: one delivers only a BWError,
 * and three split into onSuccess with one, two or three typed values and onFailure with a BWError.
 */
package com.ixvovo.application.homepage.handler.baishiwei.bwsocket.common;

public class BWCommonCallbacks {

    public interface BWCompletionCallback {
        void onResult(BWError err);
    }

    public interface BWCompletionCallbackWith<T> {
        void onSuccess(T param);
        void onFailure(BWError err);
    }

    public interface BWCompletionCallbackWithTwoParam<X, Y> {
        void onSuccess(X paramX,Y paramY);
        void onFailure(BWError err);
    }

    public interface BWCompletionCallbackWithThreeParam<X, Y, Z> {
        void onSuccess(X paramX, Y paramY, Z paramZ);
        void onFailure(BWError err);
    }
}
