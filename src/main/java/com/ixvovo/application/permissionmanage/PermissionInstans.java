/*
 * Reports through a lazily created singleton whether groups of run-time permissions are granted; a
 * group counts as granted only when every permission in it is.
 */
package com.ixvovo.application.permissionmanage;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * Whether the run-time permissions the guide pages ask for are granted.
 */
public class PermissionInstans {

    private static PermissionInstans instance;

    private PermissionInstans() {
    }

    /**
     * synchronized so that first calls on several threads share one instance.
     */
    public static synchronized PermissionInstans getInstance() {
        if (instance == null) {
            instance = new PermissionInstans();
        }
        return instance;
    }

    /**
     * Read and write are checked separately, and either one missing gives false.
     */
    public boolean isHavaStoragePermission(Context context) {
        return isGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                && isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public boolean isHavaCameraPermission(Context context) {
        return isGranted(context, Manifest.permission.CAMERA);
    }

    /**
     * Both coarse and fine location must be granted for true.
     */
    public boolean isHavaLocalPermission(Context context) {
        return isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                && isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private boolean isGranted(Context context, String permission) {
        // Any result other than PERMISSION_GRANTED counts as not granted.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
