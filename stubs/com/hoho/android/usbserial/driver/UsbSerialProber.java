// Stand-in for usb-serial-for-android (com.hoho.android.usbserial): finds a driver for a USB
// device. Only USB CDC-ACM devices (a communications or CDC-data interface) are recognised; they
// get CdcAcmSerialDriver, which talks to the device through bulk transfers.
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;

public class UsbSerialProber {

    private static final UsbSerialProber DEFAULT = new UsbSerialProber();

    public static UsbSerialProber getDefaultProber() {
        return DEFAULT;
    }

    /** A driver for the device, or null when it is not a serial device this prober knows. */
    public UsbSerialDriver probeDevice(UsbDevice device) {
        if (device == null) return null;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            int cls = device.getInterface(i).getInterfaceClass();
            if (cls == UsbConstants.USB_CLASS_COMM || cls == UsbConstants.USB_CLASS_CDC_DATA) {
                return new CdcAcmSerialDriver(device);
            }
        }
        return null;
    }
}
