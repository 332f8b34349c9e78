// Replacement for Kalle (com.yanzhenjie.kalle.Canceller): handle of a running download.
package com.yanzhenjie.kalle;

public interface Canceller {

    /**
     * Stops the transfer; the callback then gets onCancel and onEnd, and the partial file is
     * removed.
     */
    void cancel();
}
