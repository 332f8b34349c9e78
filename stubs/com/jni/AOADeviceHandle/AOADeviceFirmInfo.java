package com.jni.AOADeviceHandle;

/**
 * Stand-in for the camera/storage device SDK: the firmware information a camera reports
 * (firmware version, model name, serial number).
 */
public class AOADeviceFirmInfo {
    public String fwVersion = "";
    public String modelName = "";
    public String sn = "";

    public void SetfwVersion(String fwVersion) {
        this.fwVersion = fwVersion;
    }

    public void SetmodelName(String modelName) {
        this.modelName = modelName;
    }

    public void Setsn(String sn) {
        this.sn = sn;
    }

    public String getFwVersion() {
        return fwVersion;
    }

    public String getModelName() {
        return modelName;
    }

    @Override
    public String toString() {
        return "AOADeviceFirmInfo [fwVersion=" + fwVersion + ", modelName=" + modelName + ", sn=" + sn + "]";
    }
}
