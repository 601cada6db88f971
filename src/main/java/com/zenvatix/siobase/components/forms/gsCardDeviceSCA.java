/*
 * Test-button handlers for an SCA device card. Only the serial test does anything, sending
 * Command_Test to the device; the network, Bluetooth and keyboard tests are empty.
 */
package com.zenvatix.siobase.components.forms;

import android.content.Context;
import android.view.View;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.devices.gsDeviceSCA;

import java.io.IOException;

public class gsCardDeviceSCA extends gsCardDeviceGeneric {

    /**
     * A passed device is cast to gsDeviceSCA and kept; with null a new gsDeviceSCA is made.
     */
    public gsCardDeviceSCA(Context context,Object thedevice) {
        super(context);

        DeviceKind = pEnum.DeviceKindEnum.SCA;
        if (thedevice != null) {
            theDevice = (gsDeviceSCA) thedevice;
        } else {
            theDevice = new gsDeviceSCA();
        }
    }

    @Override
    public void SerialPanelButtonTestClick(View self) throws IOException {
        if (theDevice != null)
            theDevice.Command_Test();
    }

    @Override
    public void NetworkPanelButtonTestClick(View self) throws IOException {

    }

    @Override
    public void BluetoothPanelButtonTestClick(View self) throws IOException {

    }

    @Override
    public void KeyboardPanelButtonTestClick(View self) {

    }
}
