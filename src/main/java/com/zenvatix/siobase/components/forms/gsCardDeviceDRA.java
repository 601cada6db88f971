/*
 * Test-button handlers for a DRA device card. The constructor sets DeviceKind and the device. The
 * serial and network tests send Command_Test, and the Bluetooth and keyboard tests do nothing.
 */
package com.zenvatix.siobase.components.forms;

import android.content.Context;
import android.view.View;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.devices.gsDeviceDRA;

import java.io.IOException;

public class gsCardDeviceDRA extends gsCardDeviceGeneric {

    /**
     * A passed device is cast to gsDeviceDRA and kept; with null a new gsDeviceDRA is made, so
     * theDevice is set either way.
     */
    public gsCardDeviceDRA(Context context,Object thedevice) {
        super(context);

        DeviceKind = pEnum.DeviceKindEnum.DRA;
        if (thedevice != null) {
            theDevice = (gsDeviceDRA) thedevice;
        } else {
            theDevice = new gsDeviceDRA();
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
