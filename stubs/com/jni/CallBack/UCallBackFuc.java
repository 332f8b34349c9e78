package com.jni.CallBack;

/**
 * Stand-in for the camera/storage device SDK: the SDK's callback hub. The app only asks it to
 * release the SDK's own binding to the camera network (after it bound the whole process there).
 */
public class UCallBackFuc {
    private static final UCallBackFuc instance = new UCallBackFuc();

    /** True after breakbind(): the SDK no longer binds its sockets to the camera network itself. */
    public boolean mBindBroken;

    public static UCallBackFuc getInstance() {
        return instance;
    }

    public synchronized void breakbind() {
        mBindBroken = true;
    }
}
