/*
 * Test-button handlers for a printer card. Each test prints the Test.xml template under the
 * receipt name PruebaReceipt in language ES through a CustomPrinterEngine, with an empty
 * TicketData as the print data. The serial, network and Casio tests first ask gsDevicePRTStatus
 * for the printer state and print only inside the listener when it reports Ok; the Bluetooth test
 * prints at once. The tests differ in the port and speed handed to the engine and in which
 * character table file TemplateManager.Init reads.
 */
package com.zenvatix.siobase.components.forms;

import android.content.Context;
import android.view.View;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.devices.gsDevicePRTStatus;
import com.zenvatix.siobase.components.devices.gsDeviceQManager;
import com.zenvatix.siobase.components.printerlib.CustomPrinterEngine;
import com.zenvatix.siobase.components.printerlib.TemplateManager;

import java.io.IOException;

public class gsCardDevicePRT extends gsCardDeviceGeneric {

    /**
     * A passed device is cast to gsDevicePRT and kept, otherwise a new gsDevicePRT is made; every
     * handler below casts theDevice back to gsDevicePRT and relies on this.
     */
    public gsCardDevicePRT(Context context,Object thedevice) {
        super(context);

        DeviceKind = pEnum.DeviceKindEnum.PRT;
        if (thedevice != null) {
            theDevice = (gsDevicePRT) thedevice;
        } else {
            theDevice = new gsDevicePRT();
        }
    }

    @Override
    public void SerialPanelButtonTestClick(View self) throws IOException {
        if (theDevice != null) {
            // The print runs inside the callback, so it happens whenever gsDevicePRTStatus reports
            // back, which may be after this method has returned; this card's context is passed for
            // that status check.
            gsDevicePRTStatus.getPrinterStatusAndQuestion((gsDevicePRT) theDevice, new gsDevicePRTStatus.PrinterStatusListener() {
                @Override
                public void onResult(gsDevicePRTStatus.Status status) {
                    switch (status) {
                        // Only the Ok status prints; any other status falls out of the switch and
                        // the test does nothing.
                        case Ok:
                            try {
                                String PruebaReceipt = "PruebaReceipt";
                                TemplateManager templateManager = new TemplateManager();
                                // The character table is read from the app assets before the
                                // template is loaded, and it is opened through the shared
                                // cComponentsCommon.context rather than this card's context.
                                templateManager.Init(cComponentsCommon.context.getAssets().open("xml/InternationalChars.xml"));
                                gsDevicePRT DevicePRT = (gsDevicePRT) theDevice;
                                templateManager.DevicePRT = DevicePRT;
                                templateManager.DevicePRT = DevicePRT;
                                // gsDevicePRT.constructPath builds the template path from the
                                // device and the file name Test.xml. The template is loaded under
                                // language ES and the key PruebaReceipt, the same pair that is
                                // later passed to Print.
                                templateManager.LoadTemplate(cComponentsCommon.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "Test.xml", "")), "ES", PruebaReceipt);
                                TicketData receipt = new TicketData();
                                // In the serial variant the engine gets the configured port and
                                // the baud rate that pBasics.BaudFromEnum derives from the
                                // device's port speed setting.
                                CustomPrinterEngine Engine = new CustomPrinterEngine(theDevice.getPort(), pBasics.BaudFromEnum(theDevice.getPortSpeed()), (gsDevicePRT) theDevice);
                                Engine.setDataToPrint(receipt);
                                // Each print gets a new queue manager from
                                // gsDeviceQManager.QManagerNewInstance.
                                Engine.Print(templateManager, "ES", PruebaReceipt, gsDeviceQManager.QManagerNewInstance());
                            } catch (Exception ignored) {
                            }
                            break;
                    }
                }
            }, context);

        }
    }

    /**
     * Same flow as the serial test, but the engine is opened on getResolvedPort with a speed of 0
     * in place of a baud rate derived from the settings.
     */
    @Override
    public void NetworkPanelButtonTestClick(View self) throws IOException {
        if (theDevice != null) {
            gsDevicePRTStatus.getPrinterStatusAndQuestion((gsDevicePRT) theDevice, new gsDevicePRTStatus.PrinterStatusListener() {
                @Override
                public void onResult(gsDevicePRTStatus.Status status) {
                    switch (status) {
                        case Ok:
                            try {
                                String PruebaReceipt = "PruebaReceipt";
                                TemplateManager templateManager = new TemplateManager();
                                templateManager.Init(cComponentsCommon.context.getAssets().open("xml/InternationalChars.xml"));
                                gsDevicePRT DevicePRT = (gsDevicePRT) theDevice;
                                templateManager.DevicePRT = DevicePRT;
                                templateManager.LoadTemplate(cComponentsCommon.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "Test.xml", "")), "ES", PruebaReceipt);
                                TicketData receipt = new TicketData();
                                CustomPrinterEngine Engine = new CustomPrinterEngine(((gsDevicePRT) theDevice).getResolvedPort(), 0, (gsDevicePRT) theDevice);
                                Engine.setDataToPrint(receipt);
                                Engine.Print(templateManager, "ES", PruebaReceipt, gsDeviceQManager.QManagerNewInstance());
                            } catch (Exception ignored) {
                            }
                            break;
                    }
                }
            }, context);
        }
    }

    /**
     * Prints straight away with no status check and outside any try block. An IOException from
     * opening an asset, or any other exception from the template or the engine, therefore reaches
     * the caller.
     */
    @Override
    public void BluetoothPanelButtonTestClick(View self) throws IOException {
        if (theDevice != null) {
            String PruebaReceipt = "PruebaReceipt";
            TemplateManager templateManager = new TemplateManager();
            templateManager.Init(cComponentsCommon.context.getAssets().open("xml/InternationalChars.xml"));
            gsDevicePRT DevicePRT = (gsDevicePRT) theDevice;
            templateManager.DevicePRT = DevicePRT;
            templateManager.LoadTemplate(cComponentsCommon.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "Test.xml", "")), "ES", PruebaReceipt);
            TicketData receipt = new TicketData();
            CustomPrinterEngine Engine = new CustomPrinterEngine(((gsDevicePRT) theDevice).getResolvedPort(), 0, (gsDevicePRT) theDevice);
            Engine.setDataToPrint(receipt);
            Engine.Print(templateManager, "ES", PruebaReceipt, gsDeviceQManager.QManagerNewInstance());
        }
    }

    @Override
    public void KeyboardPanelButtonTestClick(View self) {

    }

    /**
     * Like the network test, but TemplateManager.Init reads the character table file named by the
     * device's Get_Command_Characters instead of the fixed InternationalChars.xml, and DevicePRT
     * is set before Init is called.
     */
    @Override
    public void CasioPanelButtonTestClick(View self) throws IOException {

        //TESTEO LA CONFIGURACIÓN
        if (theDevice != null) {

            gsDevicePRTStatus.getPrinterStatusAndQuestion((gsDevicePRT) theDevice, new gsDevicePRTStatus.PrinterStatusListener() {
                @Override
                public void onResult(gsDevicePRTStatus.Status status) {
                    switch (status) {
                        case Ok:
                            try {
                                String PruebaReceipt = "PruebaReceipt";
                                TemplateManager templateManager = new TemplateManager();
                                templateManager.DevicePRT = (gsDevicePRT) theDevice;
                                templateManager.Init(cComponentsCommon.context.getAssets().open(((gsDevicePRT) theDevice).Get_Command_Characters()));
                                gsDevicePRT DevicePRT = (gsDevicePRT) theDevice;
                                templateManager.DevicePRT = DevicePRT;
                                templateManager.LoadTemplate(cComponentsCommon.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "Test.xml", "")), "ES", PruebaReceipt);
                                TicketData receipt = new TicketData();
                                CustomPrinterEngine Engine = new CustomPrinterEngine(((gsDevicePRT) theDevice).getResolvedPort(), 0, (gsDevicePRT) theDevice);
                                Engine.setDataToPrint(receipt);
                                Engine.Print(templateManager, "ES", PruebaReceipt, gsDeviceQManager.QManagerNewInstance());
                            } catch (Exception ignored) {
                            }
                            break;
                    }
                }
            }, context);
        }
    }

    /**
     * Print data object passed to setDataToPrint; each test builds a fresh one, so Logotipo is
     * null when printing.
     */
    protected class TicketData {
        String dummy;
        public byte[] Logotipo = null;
    }

}
