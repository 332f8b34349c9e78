package com.jni.AOADeviceHandle;

/**
 * Stand-in for the camera/storage device SDK: plug handling of a U-Storage device attached over
 * AOA or OTG. The SDK reports each stage through {@link IFileSystemInitSucc}.
 */
public class AOADevicePlugHandle {

    /**
     * type: 0 device in, 1 device init end (rec = init/licence result: 0 ok, -3 licence check
     * failed, other negative values errors), 2 device out, 3 device out end, 4-7 the same for the
     * SD card. deviceType: 0 OTG, 1 AOA, 2 virtual disk.
     */
    public interface IFileSystemInitSucc {
        void fileSystemInitType(int type, int rec, int deviceType);
    }
}
