/*
 * Read tests for an SCN device card. The serial and Bluetooth tests run the same sequence:
 * register a one-shot message callback that closes the device, show a message, attach a listener
 * that shows each received string as a Toast on the UI thread, then start the device
 * asynchronously. The Casio test works only for the model code SCN00004 and reads one barcode
 * through pPipes instead of through the device. The network and keyboard tests are empty.
 */
package com.zenvatix.siobase.components.forms;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pPipes;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsBaseDevice;
import com.zenvatix.siobase.components.devices.gsDeviceSCN;

import java.io.IOException;

public class gsCardDeviceSCN extends gsCardDeviceGeneric {



    /**
     * A passed device is cast to gsDeviceSCN and kept; with null a new gsDeviceSCN is made.
     */
    public gsCardDeviceSCN(Context context,Object thedevice) {
        super(context);

        DeviceKind = pEnum.DeviceKindEnum.SCN;
        if (thedevice != null) {
            theDevice = (gsDeviceSCN) thedevice;
        } else {
            theDevice = new gsDeviceSCN();
        }
    }

    @Override
    public void SerialPanelButtonTestClick(View self) throws IOException {
        // When pMessage fires the callback, it unregisters itself first so it runs only once, then
        // closes the device asynchronously to end the test.
        pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
            @Override
            public void MessageCallback() {
                pMessage.removeOnMessageCallback();
                theDevice.CloseAsync();
            }
        });
        pMessage.ShowMessage(cComponentsCommon.context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("PulseAceptarParaFinalizarElModoPrueba"));

        // Readings are shown by posting to self, the clicked view, so the Toast is built on its
        // thread; with a null view they are dropped.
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

        // The device is started last so the close callback and the listener are already registered
        // when data can arrive.
        theDevice.InitAsync();

    }

    @Override
    public void NetworkPanelButtonTestClick(View self) throws IOException {

    }

    /**
     * Same sequence as the serial test; which link InitAsync opens is decided by the device, not
     * here.
     */
    @Override
    public void BluetoothPanelButtonTestClick(View self) throws IOException {
        pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
            @Override
            public void MessageCallback() {
                pMessage.removeOnMessageCallback();
                theDevice.CloseAsync();
            }
        });
        pMessage.ShowMessage(cComponentsCommon.context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("PulseAceptarParaFinalizarElModoPrueba"));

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

        theDevice.InitAsync();

    }

    @Override
    public void KeyboardPanelButtonTestClick(View self) {

    }

    @Override
    public void CasioPanelButtonTestClick(View self) {

        //ESTO ES PARA TESTEAR EL CASIO
        if (pBasics.isEquals(theDevice.getDeviceModel().getDeviceCode(), "SCN00004")) {
            // The listener clears itself on the first barcode, so one TakeBarcode request yields
            // at most one Toast.
            pPipes.setOnBarcodeReaded(new pPipes.OnBarcodeReaded() {
                @Override
                public void BarcodeReaded(final String barcode) {
                    pPipes.setOnBarcodeReaded(null);
                    if (self != null) {
                        self.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(cComponentsCommon.context, cComponentsCommon.getMasterLanguageString("VALORLEIDO_") + " " + barcode, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
            // The listener is set before TakeBarcode, so a barcode that is delivered right away is
            // not missed.
            pPipes.TakeBarcode();
        }

    }

}
