/*
 * Builds a UsbDevice through its hidden constructor and registers it with Robolectric's shadow USB
 * manager, so code that lists or opens USB devices finds a camera during a run. AppRun calls
 * attach only when the camera.usb property is set.
 */
package com.ixvovo.application;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Plugs a stand-in UVC camera into Robolectric's USB manager (permission granted). */
public final class StandInUsbCamera {

    /**
     * A private constructor keeps the class to its single static method.
     */
    private StandInUsbCamera() {
    }

    public static UsbDevice attach(Context context) {
        // The constructor is not public, so it is reached by reflection. The argument types and
        // their order must match a UsbDevice constructor of the platform level Robolectric runs,
        // or callConstructor fails.
        UsbDevice device = ReflectionHelpers.callConstructor(UsbDevice.class,
                ClassParameter.from(String.class, "/dev/bus/usb/001/002"),
                ClassParameter.from(int.class, 0x0c45), ClassParameter.from(int.class, 0x6366),
                ClassParameter.from(int.class, 239), ClassParameter.from(int.class, 2), ClassParameter.from(int.class, 1),
                ClassParameter.from(String.class, "Stand-in"), ClassParameter.from(String.class, "USB 2.0 Camera"),
                ClassParameter.from(String.class, "1.00"),
                ClassParameter.from(UsbConfiguration[].class, new UsbConfiguration[0]),
                ClassParameter.from(IUsbSerialReader.class, new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        // The serial reader returns a fixed serial number for any package that
                        // asks.
                        return "0001";
                    }
                }),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, true));
        // The second argument grants USB permission for the device, so the app is not asked for
        // it. The same device object is returned so the caller can refer to it.
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        return device;
    }
}
