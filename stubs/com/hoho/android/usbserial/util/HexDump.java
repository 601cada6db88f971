// Stand-in for usb-serial-for-android's util.HexDump: hex text of a number.
package com.hoho.android.usbserial.util;

public class HexDump {

    /** The four hex digits of value, upper case (e.g. 0x0A1F gives "0A1F"). */
    public static String toHexString(short value) {
        return String.format("%04X", value & 0xffff);
    }
}
