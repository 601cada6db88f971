/*
 * Test-button handlers for a VFD device card. The Casio test sends Command_Test and then always
 * closes and disposes the port. The network, Bluetooth and keyboard tests are empty, and the
 * serial test is not overridden here.
 */
package com.zenvatix.siobase.components.forms;

import android.content.Context;
import android.view.View;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.devices.gsDeviceVFD;

import java.io.IOException;

public class gsCardDeviceVFD extends gsCardDeviceGeneric {

    /**
     * A passed device is cast to gsDeviceVFD and kept; with null a new gsDeviceVFD is made.
     */
    public gsCardDeviceVFD(Context context,Object thedevice) {
        super(context);

        DeviceKind = pEnum.DeviceKindEnum.VFD;
        if (thedevice != null) {
            theDevice = (gsDeviceVFD) thedevice;
        } else {
            theDevice = new gsDeviceVFD();
        }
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

    @Override
    public void CasioPanelButtonTestClick(View sender) throws IOException {

        //ESTE ES EL CASIO, A PELO
        if (theDevice != null) {
            // The finally block closes and disposes the port even when Command_Test throws, and
            // the exception still reaches the caller.
            try {
                theDevice.Command_Test();
            } finally {
                theDevice.ClosePort();
                theDevice.DisposePort();
            }
        }

    }

}
