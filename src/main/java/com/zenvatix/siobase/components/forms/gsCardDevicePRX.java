/*
 * Interactive read test for a PRX device card. The serial test shows a message, reports each
 * string the device sends as a Toast, and closes the device when the message callback fires. The
 * other panel tests do nothing.
 */
package com.zenvatix.siobase.components.forms;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsBaseDevice;
import com.zenvatix.siobase.components.devices.gsDevicePRX;

import java.io.IOException;

public class gsCardDevicePRX extends gsCardDeviceGeneric {

    public gsCardDevicePRX(Context context,Object thedevice) {
        super(context);

        DeviceKind = pEnum.DeviceKindEnum.PRX;
        if (thedevice != null) {
            theDevice = (gsDevicePRX) thedevice;
        } else {
            theDevice = new gsDevicePRX();
        }
    }

    @Override
    public void SerialPanelButtonTestClick(View self) throws IOException {

        // The callback is one-shot: when it fires it unregisters itself before closing the device
        // asynchronously, which ends the test.
        pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
            @Override
            public void MessageCallback() {
                pMessage.removeOnMessageCallback();
                theDevice.CloseAsync();
            }
        });
        pMessage.ShowMessage(cComponentsCommon.context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("PulseAceptarParaFinalizarElModoPruebaPRX"));

        // Each received string is posted through the button's view so the Toast is shown on that
        // view's UI thread; if self is null, readings are dropped without notice.
        theDevice.setOnSerialReceiverListener(new gsBaseDevice.OnSerialReceiverListener() {
            @Override
            public void onSerialReceived(final String CADENA) {

                if (self != null) {

                    self.post(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(cComponentsCommon.context, cComponentsCommon.getMasterLanguageString("VALORLEIDO_") + " " + CADENA, Toast.LENGTH_SHORT).show();
                        }

                    });
                }
            }
        });

        // The device is started only after the close callback and the receive listener are
        // registered, so the first reading already has a handler.
        theDevice.InitAsync();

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
