// Replacement for ZLoadingView (com.zyao89.view.zloading.Z_TYPE): the loading animations the app
// asks for.
package com.zyao89.view.zloading;

public enum Z_TYPE {
    /**
     * A ball that squashes on a floor and bounces up again.
     */
    ELASTIC_BALL,
    /**
     * An arc running round a circle.
     */
    SINGLE_CIRCLE
}
