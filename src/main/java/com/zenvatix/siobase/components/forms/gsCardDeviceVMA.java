/*
 * Test-button handlers for a VMA device card. The serial and network tests both send Command_Test
 * and leave the transport to the device; the Bluetooth and keyboard tests are empty.
 */
package com.zenvatix.siobase.components.forms;

import android.content.Context;
import android.view.View;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.devices.gsDeviceVMA;

import java.io.IOException;

public class gsCardDeviceVMA extends gsCardDeviceGeneric {

    /**
     * A passed device is cast to gsDeviceVMA and kept; with null a new gsDeviceVMA is made.
     */
    public gsCardDeviceVMA(Context context,Object thedevice) {
        super(context);

        DeviceKind = pEnum.DeviceKindEnum.VMA;
        if (thedevice != null) {
            theDevice = (gsDeviceVMA) thedevice;
        } else {
            theDevice = new gsDeviceVMA();
        }
    }

    @Override
    public void SerialPanelButtonTestClick(View self) throws IOException {
        theDevice.Command_Test();
    }

    @Override
    public void NetworkPanelButtonTestClick(View self) throws IOException {
        theDevice.Command_Test();
    }

    @Override
    public void BluetoothPanelButtonTestClick(View self) throws IOException {

    }

    @Override
    public void KeyboardPanelButtonTestClick(View self) {

    }

}
