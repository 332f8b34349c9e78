/*
 * A lazily created singleton that asks the system media scanner to index one file path, so that
 * galleries list a newly written photo or video.
 */
package com.ixvovo.application.i4seasonUtil.media;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Tells the system media database about a newly saved photo or video.
 */
public class OperateLocalMedia {

    private static OperateLocalMedia instance;

    private OperateLocalMedia() {
    }

    public static synchronized OperateLocalMedia getInstance() {
        if (instance == null) {
            instance = new OperateLocalMedia();
        }
        return instance;
    }

    public void updateMediaSqlite(Context context, String path) {
        // No MIME type and no completion callback are passed, so the scanner works out the type
        // itself and the caller is not told when the scan ends.
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }
}
