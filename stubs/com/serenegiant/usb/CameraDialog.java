package com.serenegiant.usb;

/**
 * Stand-in for the UVC camera SDK: the device-choice dialog. The app only implements its parent
 * interface, which hands the dialog the USB monitor and takes its result.
 */
public class CameraDialog {

    public interface CameraDialogParent {
        USBMonitor getUSBMonitor();

        void onDialogResult(boolean canceled);
    }
}
