package com.obnolor.storage;

/**
 * App-wide settings kept by StorageHelper in global.ini: when alarm pushes are received, and
 * whether cameras may be used over a mobile network.
 */
public class GLOBAL_INI_BEAN {
    private Storage.PUSH_MODE push_mode = Storage.PUSH_MODE.IN_RUNNING;
    private boolean forbidden_with_mobile = false;

    public Storage.PUSH_MODE getPUSH_MODE() {
        return push_mode;
    }

    public void setPUSH_MODE(Storage.PUSH_MODE push_mode) {
        this.push_mode = push_mode;
    }

    public boolean get_forbidden_with_mobile() {
        return forbidden_with_mobile;
    }

    public void set_forbidden_with_mobile(boolean forbidden_with_mobile) {
        this.forbidden_with_mobile = forbidden_with_mobile;
    }
}
