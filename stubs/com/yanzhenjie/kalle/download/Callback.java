// Replacement for Kalle (com.yanzhenjie.kalle.download.Callback): outcome of a download, called on
// the main thread: onStart, then one of onFinish / onException / onCancel, then onEnd.
package com.yanzhenjie.kalle.download;

public interface Callback {

    void onStart();

    /**
     * The file is complete at path.
     */
    void onFinish(String path);

    void onException(Exception e);

    void onCancel();

    void onEnd();
}
