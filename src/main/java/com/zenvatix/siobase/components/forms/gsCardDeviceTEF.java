/*
 * Test-button handlers for a TEF device card. The serial test sends Command_Test with no null
 * check and relies on the constructor having set theDevice; the other panel tests are empty.
 */
package com.zenvatix.siobase.components.forms;

import android.content.Context;
import android.view.View;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.devices.gsDeviceTEF;

import java.io.IOException;

public class gsCardDeviceTEF extends gsCardDeviceGeneric {

    /**
     * A passed device is cast to gsDeviceTEF and kept; with null a new gsDeviceTEF is made.
     */
    public gsCardDeviceTEF(Context context,Object thedevice) {
        super(context);

        DeviceKind = pEnum.DeviceKindEnum.TEF;
        if (thedevice != null) {
            theDevice = (gsDeviceTEF) thedevice;
        } else {
            theDevice = new gsDeviceTEF();
        }
    }

    @Override
    public void SerialPanelButtonTestClick(View self) throws IOException {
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
