/*
 * Drives every printer and fiscal-device job of the till: tickets, vouchers, X and Z reports,
 * header and footer lines, and queued non-fiscal documents, plus status, identification, PIN, log
 * upload and ticket fiscalisation on a device reached over TCP. When the configured printer is not
 * fiscal, the work is handed to zTicket or to XML templates filled from a ZData receipt. When it
 * is fiscal, a Fiscal box turns the request into a list of Command objects, and a
 * CustomPrinterEngine job's onReadyToSend callback runs them through a Transmission over the
 * device streams. Most print families pair with an _ErrorManagement dialog that reruns the same
 * call when a Transmission ends with a status other than OK. Region, tax and payment mappings are
 * read from configuration again on each call, and the class declares no static fields.
 */
package com.zenvatix.siodroid.components;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum.MensajeKind;
import com.zenvatix.siobase.common.pLoggerSimple;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.devices.gsDeviceQManager.QueueItem;
import com.zenvatix.siobase.components.devices.gsDeviceQManager.QueueItemCallback;
import com.zenvatix.siobase.components.forms.inoutMessageBox;
import com.zenvatix.siobase.components.printerlib.CustomPrinterEngine;
import com.zenvatix.siobase.components.printerlib.TemplateManager;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cCommon.FISCAL_ENGINES;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.communications.cClientTCP;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.cTicket.PaymentStructCommon;
import com.zenvatix.siodroid.commons.persistence.cTicket.voucherKindEnum;
import com.zenvatix.siodroid.commons.persistence.cTicket.zTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketInfoExtra;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.commons.structs.ZData;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.database.cDBTicket.cCommSaveTicketExtra;
import com.zenvatix.siodroid.database.cDBTicket.cCommSaveTicketExtraData;
import com.zenvatix.siodroid.database.cDBTicket.cCommTicketIncrementaImpresiones;
import com.zenvatix.siodroid.database.cDBTicket.cCommTicketIncrementaImpresionesData;
import com.zenvatix.siodroid.fiscalization.Fiscal;
import com.zenvatix.siodroid.fiscalization.Transmission;
import com.zenvatix.siodroid.fiscalization.common.Command;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.zenvatix.siobase.common.pBasics.BaudFromEnum;
import static com.zenvatix.siobase.data.gsConfigData.GetConfig;
import static com.zenvatix.siodroid.cCommon.getFiscalEngine;
import static com.zenvatix.siodroid.commons.persistence.cCore.LanguageIdPrinter;
import static com.zenvatix.siodroid.commons.persistence.cTicket.getzTicket;

/**
 * Every entry point is static except the NoFiscalDocumentParser field, so callers that queue a
 * non-fiscal document need an instance only to reach that callback.
 */
public class cPrintParser {

    /**
     * Queue callback that prints an already queued document on a fiscal printer. The document's
     * bytes become commands through cmdPrintDocumentNoFiscal, and a Transmission on the queued
     * device sends them. A run that ends with any status but OK shows the alert that offers no
     * retry.
     */
    public QueueItemCallback NoFiscalDocumentParser = new QueueItemCallback() {
        // Queue errors reported before sending are dropped here. The user only hears about a
        // failure through the Transmission status in onFinish.
        @Override
        public void onRunError(QueueItem item, Exception e) {

        }

        @Override
        public void onReadyToSend(final QueueItem item) {
            // item.mDevice is cast to gsDevicePRT. A queue item holding any other device type
            // throws ClassCastException before anything is read or sent.
            final Fiscal fiscal = new Fiscal(cMain.applicationContext, getIsoRegion(), ((gsDevicePRT) item.mDevice).GetFiscal_PRT(), ((gsDevicePRT) item.mDevice).GetFiscal_PRV());

            //Leemos las líneas serializadas del documento
            ArrayList<String> al = new ArrayList<>();
            // The outer try guards only the ObjectInputStream constructor, which reads the stream
            // header at once. A buffer without a valid header lands in the empty outer catch and
            // leaves the list empty.
            try {
                // The buffer is read as a Java object stream of String entries. At the end of the
                // stream readObject throws EOFException rather than returning null, so the EOF
                // catch is the normal way out of the loop.
                ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(item.mBufferToPrint));
                try {
                    Object obj;
                    while ((obj = ois.readObject()) != null) {
                        // An entry that is not a String throws ClassCastException, which none of
                        // these catch clauses handle. The finally block still closes the stream
                        // before the exception leaves onReadyToSend.
                        al.add((String) obj);
                    }
                } catch (EOFException e) {
                    System.out.println("End of file reached.");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // The finally runs on every path out of the read loop, including the EOF
                        // exit. An IOException from close is only printed.
                        ois.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
            }

            // The command list is built from item.mBufferToPrint exactly as it was queued. The
            // Fiscal box decides how those bytes become device commands.
            final ArrayList<Command> printTicketCmd = fiscal.getFiscalBox().cmdPrintDocumentNoFiscal(item.mBufferToPrint);

            // The Transmission always runs on the main looper: directly when this callback is
            // already there, otherwise through a posted Runnable. fiscal and printTicketCmd are
            // final so that the posted Runnable can capture them.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // The streams handed to the constructor are read from the device before its port
                // is created and opened. onOpenDevice replaces them once the port is open.
                Transmission transmission = new Transmission(fiscal, item.mDevice.getInputStream(), item.mDevice.getOutputStream(), new Transmission.OnTransmissionListener() {
                    @Override
                    public void onOpenDevice(Transmission self) {
                        // The port is created and opened, and only then are the device's streams
                        // read again and set on the Transmission. Setting them before OpenPort
                        // would hand the Transmission the streams taken before the port existed.
                        item.mDevice.CreatePort();
                        item.mDevice.OpenPort();
                        self.setInputStream(item.mDevice.getInputStream());
                        self.setOutputStream(item.mDevice.getOutputStream());
                    }

                    @Override
                    public void onCommandProcessed(Transmission self, Command command) {

                    }

                    @Override
                    public void onFinish(Transmission self, Transmission.Status status) {
                        // The port is closed before any error handling, so the alert can never
                        // leave the port open. Any status but OK leads to the no-retry alert,
                        // because this callback keeps nothing it could resend.
                        item.mDevice.ClosePort();
                        if (status != Transmission.Status.OK)
                            NoFiscalDocument_ErrorManagement();
                        Log.d("cPrintParser", "item.mDevice closed()");
                    }

                    @Override
                    public boolean onWaitForCTS(Transmission self) {
                        // Flow control is delegated to the device's own clear-to-send wait.
                        return item.mDevice.waitForCTS();
                    }
                });
                transmission.commandToProcess(printTicketCmd);
                transmission.run();
            } else {
                // Same Transmission setup as the main-thread branch, posted to the main looper so
                // that the run and every listener callback happen there.
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Transmission transmission = new Transmission(fiscal, item.mDevice.getInputStream(), item.mDevice.getOutputStream(), new Transmission.OnTransmissionListener() {
                            @Override
                            public void onOpenDevice(Transmission self) {
                                item.mDevice.CreatePort();
                                item.mDevice.OpenPort();
                                self.setInputStream(item.mDevice.getInputStream());
                                self.setOutputStream(item.mDevice.getOutputStream());
                            }

                            @Override
                            public void onCommandProcessed(Transmission self, Command command) {

                            }

                            @Override
                            public void onFinish(Transmission self, Transmission.Status status) {
                                item.mDevice.ClosePort();
                                if (status != Transmission.Status.OK)
                                    NoFiscalDocument_ErrorManagement();
                                Log.d("cPrintParser", "item.mDevice closed()");
                            }

                            @Override
                            public boolean onWaitForCTS(Transmission self) {
                                return item.mDevice.waitForCTS();
                            }
                        });
                        transmission.commandToProcess(printTicketCmd);
                        transmission.run();
                    }
                });
            }
        }

        @Override
        public boolean onGetManualSend(QueueItem item) {
            // The answer is true only for a non-null item whose device is a gsDevicePRT marked
            // fiscal. The null checks come first, so a missing item or device returns false before
            // the cast is reached.
            return item != null && item.mDevice != null && ((gsDevicePRT) item.mDevice).IsFiscal();
        }
    };

    /**
     * Convenience overload with GatewayPayment false, IsReimpresion false and the language
     * LanguageIdPrinter.
     */
    public static void PrintTicket(zTicket ZT, sdTicket ticket, int TipoTicket, Boolean CutPaper) throws IOException {
        PrintTicket(ZT, ticket, TipoTicket, CutPaper, false);
    }

    /**
     * Convenience overload with IsReimpresion false and the printer's default language.
     */
    public static void PrintTicket(zTicket ZT, sdTicket ticket, int TipoTicket, Boolean CutPaper, boolean GatewayPayment) throws IOException {
        PrintTicket(ZT, ticket, TipoTicket, CutPaper, GatewayPayment, false);
    }

    /**
     * Convenience overload that fills in LanguageIdPrinter as the language.
     * PrintTicket_ErrorManagement retries through this overload.
     */
    public static void PrintTicket(zTicket ZT, sdTicket ticket, int TipoTicket, Boolean CutPaper, boolean GatewayPayment, boolean IsReimpresion) throws IOException {
        PrintTicket(ZT, ticket, TipoTicket, CutPaper, GatewayPayment, IsReimpresion, LanguageIdPrinter);
    }

    /**
     * With no printer configured it returns without printing or counting. A non-fiscal printer
     * prints through zTicket synchronously and the print counter is increased right away. A fiscal
     * printer gets a command list queued on a CustomPrinterEngine, and saving and counting happen
     * later in onFinish. IDIOMA reaches only the non-fiscal path.
     */
    public static void PrintTicket(zTicket ZT, sdTicket ticket, int TipoTicket, Boolean CutPaper, boolean GatewayPayment, boolean IsReimpresion, int IDIOMA) throws IOException {

        // Final copies let the anonymous callbacks pass the original arguments to
        // PrintTicket_ErrorManagement. The retry calls the six-argument overload, so a language
        // given in IDIOMA falls back to LanguageIdPrinter on a retried print.
        final zTicket fZT = ZT;
        final sdTicket fticket = ticket;
        final int fTipoTicket = TipoTicket;
        final Boolean fCutPaper = CutPaper;
        final boolean fGatewayPayment = GatewayPayment;
        final boolean fIsReimpresion = IsReimpresion;


        // The printer is loaded again on each call, so a change in device configuration takes
        // effect on the next print without restarting.
        gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();


        if (DevicePRT != null) {

            if (!DevicePRT.IsFiscal()) {
                // An IOException thrown here propagates out of PrintTicket and skips the
                // print-counter increment that follows.
                ZT.PrintTicket(ticket, TipoTicket, CutPaper, GatewayPayment, IDIOMA);

                //Incrementamos las impresiones
                cCommTicketIncrementaImpresiones cCommInstance = new cDBTicket.cCommTicketIncrementaImpresiones();
                // The increment runs as soon as zTicket.PrintTicket returns. On this path nothing
                // waits for the device to confirm the print.
                cCommTicketIncrementaImpresionesData DATA = new cDBTicket.cCommTicketIncrementaImpresionesData();
                DATA.TRAINING = cMain.TRAINING;
                DATA.CAJA = ticket.GetCabecera().getCaja();
                DATA.CODIGO = ticket.GetCabecera().getNumticket();
                cCommInstance.execute(DATA);


            } else {
                // The Fiscal box is set up before any command is built. Payment codes come from
                // getPaymentMethods, and the box's default tax table is combined through initTaxes
                // with the FSC_TAX_nn mapping from getTaxes.
                Fiscal fiscal = new Fiscal(cMain.applicationContext, getIsoRegion(), DevicePRT.GetFiscal_PRT(), DevicePRT.GetFiscal_PRV());
                fiscal.getFiscalBox().setPaymentConvert(getPaymentMethods());
                HashMap<String, Float> taxes = fiscal.getFiscalBox().getTaxesByDefault();
                fiscal.getFiscalBox().initTaxes(taxes, getTaxes());
                Hashtable adicionalData = new Hashtable();
                // A ticket without a customer code gets blank customer fields. Otherwise the
                // fields come from GetClienteByCodigo. Each column read must be non-null, because
                // Hashtable.put throws NullPointerException for a null value. The fixed keys from
                // Dv to footer have the same values in both branches.
                if (!pBasics.isNotNullAndEmpty(ticket.GetCabecera().getCliente())) {
                    adicionalData.put("Nombre", "");
                    adicionalData.put("Direccion", "");
                    adicionalData.put("Poblacion", "");
                    adicionalData.put("CPostal", "");
                    adicionalData.put("Provincia", "");
                    adicionalData.put("NIF", "");
                    adicionalData.put("Dv", "0");
                    adicionalData.put("Sucursal", "1");
                    adicionalData.put("NumeroTicket", "0");
                    adicionalData.put("NumeroSerie", "0");
                    adicionalData.put("Logo", "0");
                    adicionalData.put("footer", "");
                } else {
                    ContentValues CV = cTicket.GetClienteByCodigo(ticket.GetCabecera().getCliente());
                    adicionalData.put("Nombre", CV.getAsString("Nombre"));
                    adicionalData.put("Direccion", CV.getAsString("Direccion"));
                    adicionalData.put("Poblacion", CV.getAsString("Poblacion"));
                    adicionalData.put("CPostal", CV.getAsString("CPostal"));
                    adicionalData.put("Provincia", CV.getAsString("Provincia"));
                    adicionalData.put("NIF", CV.getAsString("NIF"));
                    adicionalData.put("Dv", "0");
                    adicionalData.put("Sucursal", "1");
                    adicionalData.put("NumeroTicket", "0");
                    adicionalData.put("NumeroSerie", "0");
                    adicionalData.put("Logo", "0");
                    adicionalData.put("footer", "");
                }
                ArrayList<Command> printTicketCmd = null;

                // A reprint asks the box for its reprint commands. These commands take neither the
                // ticket nor adicionalData, and on this path onCommandProcessed collects nothing.
                if (IsReimpresion)
                    printTicketCmd = fiscal.getFiscalBox().cmdGetReprint();
                else {
                    // A ticket whose header type is "A" is sent as a credit note. Every other
                    // type, including null, goes through cmdTicket.
                    if (pBasics.isEquals("A", ticket.GetCabecera().getTipo())) {
                        // BEM_SEQUENTIAL and BEM_SERIALN are the classes this method's onFinish
                        // saves after a successful print. When the ticket carries them, their
                        // values go to the credit note; when it lacks them, "0" is sent.
                        if (ticket.GetInfoExtraTicket("BEM_SEQUENTIAL") != null)
                            adicionalData.put("sequentialCounter", ticket.GetInfoExtraTicket("BEM_SEQUENTIAL").getValor());
                        else
                            adicionalData.put("sequentialCounter", "0");

                        if (ticket.GetInfoExtraTicket("BEM_SERIALN") != null)
                            adicionalData.put("SerialNumber", ticket.GetInfoExtraTicket("BEM_SERIALN").getValor());
                        else
                            adicionalData.put("SerialNumber", "0");


                        // The credit note is built from a copy made by DuplicarTicket, stamped
                        // with the current time from Calendar.getInstance().
                        sdTicket TICKET_DE_ABONO = cTicket.getzTicket().DuplicarTicket(ticket, true, true, true);
                        printTicketCmd = fiscal.getFiscalBox().cmdCreditNote(TICKET_DE_ABONO, adicionalData, Calendar.getInstance());
                    } else
                        printTicketCmd = fiscal.getFiscalBox().cmdTicket(ticket, adicionalData);
                }

                // Collects values the device reports while the command list runs.
                // onCommandProcessed writes to it and onFinish saves it. It is final because both
                // anonymous callbacks capture it.
                final List<sdTicketInfoExtra> TIE = new ArrayList<>();

                // The engine gets the resolved port and the baud rate converted from the device's
                // speed enum. With no data and no template, the engine only supplies the queue
                // item, and the callback does the sending.
                CustomPrinterEngine Engine = new CustomPrinterEngine(DevicePRT.getResolvedPort(), BaudFromEnum(DevicePRT.getPortSpeed()), DevicePRT);
                Engine.setDataToPrint(null);

                // Final aliases for the command list and the reprint flag so that both the direct
                // and the posted Transmission can capture them.
                final ArrayList<Command> list = printTicketCmd;
                final boolean IsReimpresionFinal = IsReimpresion;
                Engine.Print(null, new QueueItemCallback() {
                    @Override
                    public void onRunError(QueueItem item, Exception e) {

                    }

                    @Override
                    public void onReadyToSend(final QueueItem item) {
                        // Same thread rule as NoFiscalDocumentParser: the Transmission runs on the
                        // main looper, either at once or through a posted Runnable.
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            Transmission transmission = new Transmission(fiscal, item.mDevice.getInputStream(), item.mDevice.getOutputStream(), new Transmission.OnTransmissionListener() {
                                @Override
                                public void onOpenDevice(Transmission self) {
                                    item.mDevice.CreatePort();
                                    item.mDevice.OpenPort();
                                    self.setInputStream(item.mDevice.getInputStream());
                                    self.setOutputStream(item.mDevice.getOutputStream());
                                }

                                @Override
                                public void onCommandProcessed(Transmission self, Command command) {
                                    // Only a first print collects device values. Each result pair
                                    // of a getSequentialCounter or getSerialNumber command whose
                                    // key matches adds one entry. For example, a getSerialNumber
                                    // result ("serial number", "S1") adds BEM_SERIALN = S1.
                                    // Repeated pairs add repeated entries.
                                    if (!IsReimpresionFinal) {
                                        if (pBasics.isEquals("getSequentialCounter", command.getDescription())) {
                                            for (int i = 0; i < command.getResult().size(); i++) {
                                                if (pBasics.isEquals("sequential counter", command.getResult().get(i).first)) {
                                                    sdTicketInfoExtra tie = new sdTicketInfoExtra();
                                                    tie.setClase("BEM_SEQUENTIAL");
                                                    tie.setValor(command.getResult().get(i).second);
                                                    TIE.add(tie);
                                                }
                                            }
                                        }
                                        if (pBasics.isEquals("getSerialNumber", command.getDescription())) {
                                            for (int i = 0; i < command.getResult().size(); i++) {
                                                if (pBasics.isEquals("serial number", command.getResult().get(i).first)) {
                                                    sdTicketInfoExtra tie = new sdTicketInfoExtra();
                                                    tie.setClase("BEM_SERIALN");
                                                    tie.setValor(command.getResult().get(i).second);
                                                    TIE.add(tie);
                                                }
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onFinish(Transmission self, Transmission.Status status) {
                                    // The port is closed first. A status other than OK opens the
                                    // retry dialog with the original arguments. OK saves the
                                    // collected values, but not on a reprint, and then increases
                                    // the print counter, which happens for reprints as well.
                                    item.mDevice.ClosePort();
                                    if (status != Transmission.Status.OK) {
                                        PrintTicket_ErrorManagement(fZT, fticket, fTipoTicket, fCutPaper, fGatewayPayment, fIsReimpresion);
                                    } else {
                                        if (!IsReimpresionFinal) {
                                            //Grabar la información extra
                                            cCommSaveTicketExtra cCommInstance = new cDBTicket.cCommSaveTicketExtra();
                                            cCommSaveTicketExtraData DATA = new cDBTicket.cCommSaveTicketExtraData();
                                            DATA.TRAINING = cMain.TRAINING;
                                            DATA.CAJA = ticket.GetCabecera().getCaja();
                                            DATA.CODIGO = ticket.GetCabecera().getNumticket();
                                            // TIE is saved even when it is empty, which is the
                                            // case when the device reported neither value.
                                            DATA.INFOEXTRA = TIE;
                                            cCommInstance.execute(DATA);
                                        }
                                        //Incrementamos las impresiones
                                        cCommTicketIncrementaImpresiones cCommInstance = new cDBTicket.cCommTicketIncrementaImpresiones();
                                        cCommTicketIncrementaImpresionesData DATA = new cDBTicket.cCommTicketIncrementaImpresionesData();
                                        DATA.TRAINING = cMain.TRAINING;
                                        DATA.CAJA = ticket.GetCabecera().getCaja();
                                        DATA.CODIGO = ticket.GetCabecera().getNumticket();
                                        cCommInstance.execute(DATA);
                                    }
                                    Log.d("cPrintParser", "item.mDevice closed()");
                                }

                                @Override
                                public boolean onWaitForCTS(Transmission self) {
                                    return item.mDevice.waitForCTS();
                                }
                            });
                            transmission.commandToProcess(list);
                            transmission.run();
                        } else {
                            // Posted copy of the main-thread branch with the same collection and
                            // save logic. It logs nothing when the port closes.
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Transmission transmission = new Transmission(fiscal, item.mDevice.getInputStream(), item.mDevice.getOutputStream(), new Transmission.OnTransmissionListener() {
                                        @Override
                                        public void onOpenDevice(Transmission self) {
                                            item.mDevice.CreatePort();
                                            item.mDevice.OpenPort();
                                            self.setInputStream(item.mDevice.getInputStream());
                                            self.setOutputStream(item.mDevice.getOutputStream());
                                        }

                                        @Override
                                        public void onCommandProcessed(Transmission self, Command command) {
                                            if (!IsReimpresionFinal) {
                                                if (pBasics.isEquals("getSequentialCounter", command.getDescription())) {
                                                    for (int i = 0; i < command.getResult().size(); i++) {
                                                        if (pBasics.isEquals("sequential counter", command.getResult().get(i).first)) {
                                                            sdTicketInfoExtra tie = new sdTicketInfoExtra();
                                                            tie.setClase("BEM_SEQUENTIAL");
                                                            tie.setValor(command.getResult().get(i).second);
                                                            TIE.add(tie);
                                                        }
                                                    }
                                                }
                                                if (pBasics.isEquals("getSerialNumber", command.getDescription())) {
                                                    for (int i = 0; i < command.getResult().size(); i++) {
                                                        if (pBasics.isEquals("serial number", command.getResult().get(i).first)) {
                                                            sdTicketInfoExtra tie = new sdTicketInfoExtra();
                                                            tie.setClase("BEM_SERIALN");
                                                            tie.setValor(command.getResult().get(i).second);
                                                            TIE.add(tie);
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFinish(Transmission self, Transmission.Status status) {
                                            item.mDevice.ClosePort();
                                            if (status != Transmission.Status.OK) {
                                                PrintTicket_ErrorManagement(fZT, fticket, fTipoTicket, fCutPaper, fGatewayPayment, fIsReimpresion);
                                            } else {
                                                if (!IsReimpresionFinal) {
                                                    //Grabar la información extra
                                                    cCommSaveTicketExtra cCommInstance = new cDBTicket.cCommSaveTicketExtra();
                                                    cCommSaveTicketExtraData DATA = new cDBTicket.cCommSaveTicketExtraData();
                                                    DATA.TRAINING = cMain.TRAINING;
                                                    DATA.CAJA = ticket.GetCabecera().getCaja();
                                                    DATA.CODIGO = ticket.GetCabecera().getNumticket();
                                                    DATA.INFOEXTRA = TIE;
                                                    cCommInstance.execute(DATA);
                                                }
                                                //Incrementamos las impresiones
                                                cCommTicketIncrementaImpresiones cCommInstance = new cDBTicket.cCommTicketIncrementaImpresiones();
                                                cCommTicketIncrementaImpresionesData DATA = new cDBTicket.cCommTicketIncrementaImpresionesData();
                                                DATA.TRAINING = cMain.TRAINING;
                                                DATA.CAJA = ticket.GetCabecera().getCaja();
                                                DATA.CODIGO = ticket.GetCabecera().getNumticket();
                                                cCommInstance.execute(DATA);
                                            }
                                        }

                                        @Override
                                        public boolean onWaitForCTS(Transmission self) {
                                            return item.mDevice.waitForCTS();
                                        }
                                    });
                                    transmission.commandToProcess(list);
                                    transmission.run();
                                }
                            });
                        }
                    }

                    @Override
                    public boolean onGetManualSend(QueueItem item) {
                        // Returns true for every item, unlike NoFiscalDocumentParser, which
                        // answers according to whether the device is fiscal.
                        return true;
                    }
                });

            }
        }
    }

    /**
     * Shows a Question dialog with the PRINTER_OFFLINE text. A positive answer reruns PrintTicket
     * with the same ticket and options, and that rerun can open this dialog again, so the user can
     * retry as often as the device keeps failing. The dialog is always built on the main looper.
     */
    private static void PrintTicket_ErrorManagement(final zTicket ZT, final sdTicket ticket, final int TipoTicket, final Boolean CutPaper, final boolean GatewayPayment, final boolean IsReimpresion) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // psCommon.context is the dialog's context, so it has to point at a live UI context
            // when this runs.
            inoutMessageBox MB3 = new inoutMessageBox(cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("PRINTER_OFFLINE"), psCommon.context);
            MB3.setKind(MensajeKind.Question);
            MB3.setOnDialogResult(new inoutMessageBox.OnDialogResult() {
                @Override
                public void onResult(Object sender, Boolean resultado) {
                    // The answer handler checks the thread again. A result delivered off the main
                    // looper has its retry posted there, so PrintTicket always restarts on the
                    // main looper.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        if (resultado)
                            try {
                                // An IOException from the retried print is only printed, and no
                                // new dialog is shown for it.
                                cPrintParser.PrintTicket(ZT, ticket, TipoTicket, CutPaper, GatewayPayment, IsReimpresion);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                    } else {
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (resultado)
                                    try {
                                        cPrintParser.PrintTicket(ZT, ticket, TipoTicket, CutPaper, GatewayPayment, IsReimpresion);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                            }
                        });
                    }
                }
            });
            // RunNoModal returns at once. Any retry happens later inside onResult, so this method
            // has finished before the user answers.
            MB3.RunNoModal();
        } else {
            // When called from another thread, building and showing the dialog are posted to the
            // main looper, and the dialog logic is the same as in the branch above.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    inoutMessageBox MB3 = new inoutMessageBox(cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("PRINTER_OFFLINE"), psCommon.context);
                    MB3.setKind(MensajeKind.Question);
                    MB3.setOnDialogResult(new inoutMessageBox.OnDialogResult() {
                        @Override
                        public void onResult(Object sender, Boolean resultado) {
                            if (Looper.myLooper() == Looper.getMainLooper()) {
                                if (resultado)
                                    try {
                                        cPrintParser.PrintTicket(ZT, ticket, TipoTicket, CutPaper, GatewayPayment, IsReimpresion);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                            } else {
                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (resultado)
                                            try {
                                                cPrintParser.PrintTicket(ZT, ticket, TipoTicket, CutPaper, GatewayPayment, IsReimpresion);
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                    }
                                });
                            }
                        }
                    });
                    MB3.RunNoModal();
                }
            });
        }
    }

    //Review this
    public static void PrintX(ZData receipt) {

        //Lanzamos la impresión del Cierre X
        final ZData CopiaReceipt = receipt;

        // PrintX prints the X report. A non-fiscal printer fills X.xml for the user copy and
        // Xemployee.xml for the employee copy from the same receipt. A fiscal printer sends
        // cmdXReport and keeps the receipt only so that the retry dialog can call PrintX again.
        gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();

        if (DevicePRT != null) {

            if (!DevicePRT.IsFiscal()) {

                // Any exception, including a missing template asset, ends the job, closes the port
                // and shows the user an alert with no retry.
                try {
                    //Inicializamos el motor de impresión para la X
                    String PruebaReceipt = "PruebaReceipt";
                    // Each TemplateManager gets the printer language, then Init with the character
                    // table named by Get_Command_Characters, then LoadTemplate. The whole method
                    // keeps that order.
                    TemplateManager templateReceipt = new TemplateManager();

                    templateReceipt.PrintLanguage = LanguageIdPrinter;
                    TemplateManager templateEmployee = new TemplateManager();
                    templateEmployee.PrintLanguage = LanguageIdPrinter;
                    if (DevicePRT == null)
                        templateReceipt.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
                    else
                        templateReceipt.Init(cCore.context.getAssets().open(DevicePRT.Get_Command_Characters()));
                    templateReceipt.DevicePRT = DevicePRT;
                    // constructPath builds the asset path from the device, the file name and the
                    // region prefix. A missing asset throws from open and ends in the catch before
                    // anything is printed.
                    templateReceipt.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "X.xml", cTicket.getRegionPrefixForPrinting())), "ES", PruebaReceipt);
                    if (DevicePRT == null)
                        templateEmployee.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
                    else
                        templateEmployee.Init(cCore.context.getAssets().open(DevicePRT.Get_Command_Characters()));
                    templateEmployee.DevicePRT = DevicePRT;
                    templateEmployee.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "Xemployee.xml", cTicket.getRegionPrefixForPrinting())), "ES", PruebaReceipt);

                    // Each flag is written together with its complement, so exactly one of every
                    // pair is "Yes". The values are set on the caller's ZData and stay there after
                    // the call.
                    if (cCore._TrainingUsuario) {
                        receipt.ISTRAINING = "Yes";
                        receipt.ISNOTTRAINING = "No";
                    } else {
                        receipt.ISTRAINING = "No";
                        receipt.ISNOTTRAINING = "Yes";
                    }

                    // Header logo pair, set from the device's getPrintCabecera setting.
                    if (DevicePRT.getPrintCabecera()) {
                        receipt.MUSTPRINTLOGOTIPOCABECERA = "Yes";
                        receipt.MUSTNOTPRINTLOGOTIPOCABECERA = "No";
                    } else {
                        receipt.MUSTPRINTLOGOTIPOCABECERA = "No";
                        receipt.MUSTNOTPRINTLOGOTIPOCABECERA = "Yes";
                    }

                    // Footer logo pair, set from the device's getPrintPie setting.
                    if (DevicePRT.getPrintPie()) {
                        receipt.MUSTPRINTLOGOTIPOPIE = "Yes";
                        receipt.MUSTNOTPRINTLOGOTIPOPIE = "No";
                    } else {
                        receipt.MUSTPRINTLOGOTIPOPIE = "No";
                        receipt.MUSTNOTPRINTLOGOTIPOPIE = "Yes";
                    }

                    // The company's picture prints while it has one, as on the cash report; its
                    // definition is sent only while the printer is not marked initialised.
                    if (receipt.Logotipo != null) receipt.cargar_logotipo = DevicePRT.Get_Command_PrintLogotipo() ? "Yes" : "No";
                    if (cTicket.getPRINTERINITIALIZED(DevicePRT)) receipt.Logotipo = null;

                    //Imprimimos la versión para el usuario y lanzamos la versión para el camarero 5 segundos después
                    CustomPrinterEngine Engine = new CustomPrinterEngine(DevicePRT.getResolvedPort(), BaudFromEnum(DevicePRT.getPortSpeed()), DevicePRT);
                    Engine.setDataToPrint(receipt);
                    Engine.Print(templateReceipt, "ES", PruebaReceipt, null);
                    // This sleep blocks the calling thread for 5000 ms. An interruption jumps to
                    // the catch below, so the employee copy is skipped.
                    Thread.sleep(5000, 0);
                    // A second engine on the same port prints the employee copy once the pause has
                    // ended.
                    CustomPrinterEngine employeeEngine = new CustomPrinterEngine(DevicePRT.getResolvedPort(), BaudFromEnum(DevicePRT.getPortSpeed()), DevicePRT);
                    employeeEngine.setDataToPrint(receipt);
                    employeeEngine.Print(templateEmployee, "ES", PruebaReceipt, null);

                    // The port is closed and disposed only after both Print calls return. On an
                    // exception this step is skipped and the catch does the closing.
                    if (DevicePRT != null) {
                        DevicePRT.ClosePort();
                        DevicePRT.DisposePort();
                    }

                } catch (Exception ex) {
                    // A failure is only logged and then reported with the alert that offers no
                    // retry, unlike the fiscal path, which offers one.
                    Log.e("cPrintParser", "PrintX " + ex.toString());
                    NoFiscalDocument_ErrorManagement();
                    DevicePRT.ClosePort();
                    DevicePRT.DisposePort();
                }

            } else {

                // The fiscal X report takes no data from the receipt. The device produces the
                // report from its own totals.
                Fiscal fiscal = new Fiscal(cMain.applicationContext, getIsoRegion(), DevicePRT.GetFiscal_PRT(), DevicePRT.GetFiscal_PRV());
                final ArrayList<Command> printTicketCmd = fiscal.getFiscalBox().cmdXReport();

                // Captured only for PrintX_ErrorManagement, so that a retry repeats the whole
                // PrintX with the same receipt.
                final ZData receiptData = CopiaReceipt;

                CustomPrinterEngine Engine = new CustomPrinterEngine(DevicePRT.getResolvedPort(), BaudFromEnum(DevicePRT.getPortSpeed()), DevicePRT);
                Engine.setDataToPrint(null);

                Engine.Print(null, new QueueItemCallback() {
                    @Override
                    public void onRunError(QueueItem item, Exception e) {

                    }

                    @Override
                    public void onReadyToSend(final QueueItem item) {
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            Transmission transmission = new Transmission(fiscal, item.mDevice.getInputStream(), item.mDevice.getOutputStream(), new Transmission.OnTransmissionListener() {
                                @Override
                                public void onOpenDevice(Transmission self) {
                                    item.mDevice.CreatePort();
                                    item.mDevice.OpenPort();
                                    self.setInputStream(item.mDevice.getInputStream());
                                    self.setOutputStream(item.mDevice.getOutputStream());
                                }

                                @Override
                                public void onCommandProcessed(Transmission self, Command command) {

                                }

                                @Override
                                public void onFinish(Transmission self, Transmission.Status status) {
                                    // Any status other than OK after the port closes offers a full
                                    // PrintX retry.
                                    item.mDevice.ClosePort();
                                    if (status != Transmission.Status.OK)
                                        PrintX_ErrorManagement(receiptData);
                                    Log.d("cPrintParser", "item.mDevice closed()");
                                }

                                @Override
                                public boolean onWaitForCTS(Transmission self) {
                                    return item.mDevice.waitForCTS();
                                }
                            });
                            transmission.commandToProcess(printTicketCmd);
                            transmission.run();
                        } else {
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Transmission transmission = new Transmission(fiscal, item.mDevice.getInputStream(), item.mDevice.getOutputStream(), new Transmission.OnTransmissionListener() {
                                        @Override
                                        public void onOpenDevice(Transmission self) {
                                            item.mDevice.CreatePort();
                                            item.mDevice.OpenPort();
                                            self.setInputStream(item.mDevice.getInputStream());
                                            self.setOutputStream(item.mDevice.getOutputStream());
                                        }

                                        @Override
                                        public void onCommandProcessed(Transmission self, Command command) {

                                        }

                                        @Override
                                        public void onFinish(Transmission self, Transmission.Status status) {
                                            // Posted copy of the main-thread branch. It handles
                                            // failures the same way and logs nothing.
                                            item.mDevice.ClosePort();
                                            if (status != Transmission.Status.OK)
                                                PrintX_ErrorManagement(receiptData);
                                        }

                                        @Override
                                        public boolean onWaitForCTS(Transmission self) {
                                            return item.mDevice.waitForCTS();
                                        }
                                    });
                                    transmission.commandToProcess(printTicketCmd);
                                    transmission.run();
                                }
                            });
                        }
                    }

                    @Override
                    public boolean onGetManualSend(QueueItem item) {
                        return true;
                    }
                });

            }

        }
    }

    /**
     * Same dialog pattern as PrintTicket_ErrorManagement. A positive answer calls PrintX again,
     * which loads the printer again and picks the fiscal or non-fiscal path afresh.
     */
    private static void PrintX_ErrorManagement(final ZData receipt) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            inoutMessageBox MB3 = new inoutMessageBox(cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("PRINTER_OFFLINE"), psCommon.context);
            MB3.setKind(MensajeKind.Question);
            MB3.setOnDialogResult(new inoutMessageBox.OnDialogResult() {
                @Override
                public void onResult(Object sender, Boolean resultado) {
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        if (resultado)
                            PrintX(receipt);
                    } else {
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (resultado)
                                    PrintX(receipt);
                            }
                        });
                    }
                }
            });
            MB3.RunNoModal();
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    inoutMessageBox MB3 = new inoutMessageBox(cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("PRINTER_OFFLINE"), psCommon.context);
                    MB3.setKind(MensajeKind.Question);
                    MB3.setOnDialogResult(new inoutMessageBox.OnDialogResult() {
                        @Override
                        public void onResult(Object sender, Boolean resultado) {
                            if (Looper.myLooper() == Looper.getMainLooper()) {
                                if (resultado)
                                    PrintX(receipt);
                            } else {
                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (resultado)
                                            PrintX(receipt);
                                    }
                                });
                            }
                        }
                    });
                    MB3.RunNoModal();
                }
            });
        }
    }

    /**
     * Prints only the employee copy of the X report, with no pause, after cutting the receipt's
     * seller list down to the given employee; this change stays in the caller's ZData. On a fiscal
     * printer employee is ignored: the same cmdXReport as PrintX is sent, and a failed run offers
     * a retry that calls PrintX, not this method.
     */
    public static void PrintXOnlyEmployee(ZData receipt, String employee) {
//Lanzamos la impresión del Cierre X
        final ZData CopiaReceipt = receipt;

        gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();

        if (DevicePRT != null) {

            if (!DevicePRT.IsFiscal()) {

                try {
                    //Retiramos los vendedores que no sean el de la tarjeta
                    if (receipt != null) {
                        // Removes every seller whose code differs from employee. Each pass removes
                        // the first one found and starts again, and the loop ends after a pass
                        // that removes nothing. For example, sellers [A, B, C, A] with employee A
                        // lose B in the first pass and C in the second, and the third pass leaves
                        // [A, A].
                        boolean ENCONTRADO = true;
                        while (ENCONTRADO) {
                            ENCONTRADO = false;
                            // The pass stops right after a removal and restarts with a fresh
                            // iterator instead of moving the old one on over the changed list.
                            // This costs up to one pass per removed seller.
                            for (ZData.ZVenData ZVD : receipt.Vendedores) {
                                if (!pBasics.isEquals(ZVD.codigovendedor, employee)) {
                                    ENCONTRADO = true;
                                    receipt.Vendedores.remove(ZVD);
                                    break;
                                } else {
                                    if (ENCONTRADO)
                                        break;
                                }
                            }
                        }
                    }

                    //Inicializamos el motor de impresión para la X
                    String PruebaReceipt = "PruebaReceipt";
                    // Only the employee template is loaded. Xemployee.xml is found through the
                    // same constructPath rule as in PrintX.
                    TemplateManager templateEmployee = new TemplateManager();
                    templateEmployee.PrintLanguage = LanguageIdPrinter;

                    if (DevicePRT == null)
                        templateEmployee.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
                    else
                        templateEmployee.Init(cCore.context.getAssets().open(DevicePRT.Get_Command_Characters()));

                    templateEmployee.DevicePRT = DevicePRT;

                    templateEmployee.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "Xemployee.xml", cTicket.getRegionPrefixForPrinting())), "ES", PruebaReceipt);

                    if (cCore._TrainingUsuario) {
                        receipt.ISTRAINING = "Yes";
                        receipt.ISNOTTRAINING = "No";
                    } else {
                        receipt.ISTRAINING = "No";
                        receipt.ISNOTTRAINING = "Yes";
                    }

                    if (DevicePRT.getPrintCabecera()) {
                        receipt.MUSTPRINTLOGOTIPOCABECERA = "Yes";
                        receipt.MUSTNOTPRINTLOGOTIPOCABECERA = "No";
                    } else {
                        receipt.MUSTPRINTLOGOTIPOCABECERA = "No";
                        receipt.MUSTNOTPRINTLOGOTIPOCABECERA = "Yes";
                    }

                    if (DevicePRT.getPrintPie()) {
                        receipt.MUSTPRINTLOGOTIPOPIE = "Yes";
                        receipt.MUSTNOTPRINTLOGOTIPOPIE = "No";
                    } else {
                        receipt.MUSTPRINTLOGOTIPOPIE = "No";
                        receipt.MUSTNOTPRINTLOGOTIPOPIE = "Yes";
                    }

                    // The company's picture prints while it has one, as on the cash report; its
                    // definition is sent only while the printer is not marked initialised.
                    if (receipt.Logotipo != null) receipt.cargar_logotipo = DevicePRT.Get_Command_PrintLogotipo() ? "Yes" : "No";
                    if (cTicket.getPRINTERINITIALIZED(DevicePRT)) receipt.Logotipo = null;

                    // A single engine prints the filtered receipt, and the port is closed and
                    // disposed right after.
                    CustomPrinterEngine employeeEngine = new CustomPrinterEngine(DevicePRT.getResolvedPort(), BaudFromEnum(DevicePRT.getPortSpeed()), DevicePRT);
                    employeeEngine.setDataToPrint(receipt);
                    employeeEngine.Print(templateEmployee, "ES", PruebaReceipt, null);

                    if (DevicePRT != null) {
                        DevicePRT.ClosePort();
                        DevicePRT.DisposePort();
                    }

                } catch (Exception ex) {
                    // A failure is logged under PrintXOnlyEmployee and shown with the alert that
                    // offers no retry, as in PrintX.
                    Log.e("cPrintParser", "PrintXOnlyEmployee " + ex.toString());
                    NoFiscalDocument_ErrorManagement();
                    DevicePRT.ClosePort();
                    DevicePRT.DisposePort();
                }

            } else {

                // The fiscal branch matches PrintX: cmdXReport is sent with no per-employee
                // filter.
                Fiscal fiscal = new Fiscal(cMain.applicationContext, getIsoRegion(), DevicePRT.GetFiscal_PRT(), DevicePRT.GetFiscal_PRV());
                final ArrayList<Command> printTicketCmd = fiscal.getFiscalBox().cmdXReport();

                final ZData receiptData = CopiaReceipt;

                CustomPrinterEngine Engine = new CustomPrinterEngine(DevicePRT.getResolvedPort(), BaudFromEnum(DevicePRT.getPortSpeed()), DevicePRT);
                Engine.setDataToPrint(null);

                Engine.Print(null, new QueueItemCallback() {
                    @Override
                    public void onRunError(QueueItem item, Exception e) {

                    }

                    @Override
                    public void onReadyToSend(final QueueItem item) {
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            Transmission transmission = new Transmission(fiscal, item.mDevice.getInputStream(), item.mDevice.getOutputStream(), new Transmission.OnTransmissionListener() {
                                @Override
                                public void onOpenDevice(Transmission self) {
                                    item.mDevice.CreatePort();
                                    item.mDevice.OpenPort();
                                    self.setInputStream(item.mDevice.getInputStream());
                                    self.setOutputStream(item.mDevice.getOutputStream());
                                }

                                @Override
                                public void onCommandProcessed(Transmission self, Command command) {

                                }

                                @Override
                                public void onFinish(Transmission self, Transmission.Status status) {
                                    // A failure leads to PrintX_ErrorManagement, whose retry runs
                                    // a full PrintX with both copies on a non-fiscal printer.
                                    item.mDevice.ClosePort();
                                    if (status != Transmission.Status.OK)
                                        PrintX_ErrorManagement(receiptData);
                                    Log.d("cPrintParser", "item.mDevice closed()");
                                }

                                @Override
                                public boolean onWaitForCTS(Transmission self) {
                                    return item.mDevice.waitForCTS();
                                }
                            });
                            transmission.commandToProcess(printTicketCmd);
                            transmission.run();
                        } else {
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Transmission transmission = new Transmission(fiscal, item.mDevice.getInputStream(), item.mDevice.getOutputStream(), new Transmission.OnTransmissionListener() {
                                        @Override
                                        public void onOpenDevice(Transmission self) {
                                            item.mDevice.CreatePort();
                                            item.mDevice.OpenPort();
                                            self.setInputStream(item.mDevice.getInputStream());
                                            self.setOutputStream(item.mDevice.getOutputStream());
                                        }

                                        @Override
                                        public void onCommandProcessed(Transmission self, Command command) {

                                        }

                                        @Override
                                        public void onFinish(Transmission self, Transmission.Status status) {
                                            item.mDevice.ClosePort();
                                            if (status != Transmission.Status.OK)
                                                PrintX_ErrorManagement(receiptData);
                                        }

                                        @Override
                                        public boolean onWaitForCTS(Transmission self) {
                                            return item.mDevice.waitForCTS();
                                        }
                                    });
                                    transmission.commandToProcess(printTicketCmd);
                                    transmission.run();
                                }
                            });
                        }
                    }

                    @Override
                    public boolean onGetManualSend(QueueItem item) {
                        return true;
                    }
                });

            }

        }

    }

    //Review this
    public static void PrintZ(ZData receipt, java.util.Calendar date) {
        //Lanzamos la impresión del Cierre Z
        final ZData CopiaReceipt = receipt;
        // Prints the Z report. The date reaches only the fiscal command cmdZReportDate. A
        // non-fiscal printer uses ZCLOSED.xml and ZCLOSEDemployee.xml with the same 5000 ms pause
        // between copies, and an exception there closes the port and shows an alert with no retry.
        final Calendar CopiaDate = date;

        // PrintZ loads the printer again on each call, and with no printer configured it does
        // nothing and shows nothing.
        gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();

        if (DevicePRT != null) {

            if (!DevicePRT.IsFiscal()) {
                //Inicializamos el motor de impresión para la Z
                String PruebaReceipt = "PruebaReceipt";
                TemplateManager templateReceipt;

                try {
                    templateReceipt = new TemplateManager();
                    templateReceipt.PrintLanguage = LanguageIdPrinter;
                    TemplateManager templateEmployee = new TemplateManager();
                    templateEmployee.PrintLanguage = LanguageIdPrinter;

                    if (DevicePRT == null)
                        templateReceipt.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
                    else
                        templateReceipt.Init(cCore.context.getAssets().open(DevicePRT.Get_Command_Characters()));

                    templateReceipt.DevicePRT = DevicePRT;

                    templateReceipt.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "ZCLOSED.xml", cTicket.getRegionPrefixForPrinting())), "ES", PruebaReceipt);
                    if (DevicePRT == null)
                        templateEmployee.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
                    else
                        templateEmployee.Init(cCore.context.getAssets().open(DevicePRT.Get_Command_Characters()));

                    templateEmployee.DevicePRT = DevicePRT;

                    templateEmployee.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "ZCLOSEDemployee.xml", cTicket.getRegionPrefixForPrinting())), "ES", PruebaReceipt);


                    // The same Yes/No flag pairs as in PrintX are set on the caller's receipt
                    // before the Z templates print.
                    if (cCore._TrainingUsuario) {
                        receipt.ISTRAINING = "Yes";
                        receipt.ISNOTTRAINING = "No";
                    } else {
                        receipt.ISTRAINING = "No";
                        receipt.ISNOTTRAINING = "Yes";
                    }

                    if (DevicePRT.getPrintCabecera()) {
                        receipt.MUSTPRINTLOGOTIPOCABECERA = "Yes";
                        receipt.MUSTNOTPRINTLOGOTIPOCABECERA = "No";
                    } else {
                        receipt.MUSTPRINTLOGOTIPOCABECERA = "No";
                        receipt.MUSTNOTPRINTLOGOTIPOCABECERA = "Yes";
                    }

                    if (DevicePRT.getPrintPie()) {
                        receipt.MUSTPRINTLOGOTIPOPIE = "Yes";
                        receipt.MUSTNOTPRINTLOGOTIPOPIE = "No";
                    } else {
                        receipt.MUSTPRINTLOGOTIPOPIE = "No";
                        receipt.MUSTNOTPRINTLOGOTIPOPIE = "Yes";
                    }

                    // The company's picture prints while it has one, as on the cash report; its
                    // definition is sent only while the printer is not marked initialised.
                    if (receipt.Logotipo != null) receipt.cargar_logotipo = DevicePRT.Get_Command_PrintLogotipo() ? "Yes" : "No";
                    if (cTicket.getPRINTERINITIALIZED(DevicePRT)) receipt.Logotipo = null;

                    //Imprimimos la versión para el usuario y lanzamos la versión para el camarero 5 segundos después
                    CustomPrinterEngine Engine = new CustomPrinterEngine(DevicePRT.getResolvedPort(), BaudFromEnum(DevicePRT.getPortSpeed()), DevicePRT);
                    Engine.setDataToPrint(receipt);
                    Engine.Print(templateReceipt, "ES", PruebaReceipt, null);
                    // If PrintZ is called on the main looper, this sleep also holds the user
                    // interface for the whole pause.
                    Thread.sleep(5000, 0);
                    CustomPrinterEngine employeeEngine = new CustomPrinterEngine(DevicePRT.getResolvedPort(), BaudFromEnum(DevicePRT.getPortSpeed()), DevicePRT);
                    employeeEngine.setDataToPrint(receipt);
                    employeeEngine.Print(templateEmployee, "ES", PruebaReceipt, null);

                    if (DevicePRT != null) {
                        DevicePRT.ClosePort();
                        DevicePRT.DisposePort();
                    }

                } catch (Exception ex) {
                    Log.e("cPrintParser", "PrintZ " + ex.toString());
                    NoFiscalDocument_ErrorManagement();
                    DevicePRT.ClosePort();
                    DevicePRT.DisposePort();
                }

            } else {

                Fiscal fiscal = new Fiscal(cMain.applicationContext, getIsoRegion(), DevicePRT.GetFiscal_PRT(), DevicePRT.GetFiscal_PRV());
                // The fiscal Z report goes out through cmdZReportDate with the given date. The
                // receipt is not sent to the device.
                final ArrayList<Command> printTicketCmd = fiscal.getFiscalBox().cmdZReportDate(CopiaDate);

                // The date and the receipt are kept as finals so that a failed run can hand both
                // to PrintZ_ErrorManagement.
                final java.util.Calendar dateData = CopiaDate;
                final ZData receiptData = CopiaReceipt;

                CustomPrinterEngine Engine = new CustomPrinterEngine(DevicePRT.getResolvedPort(), BaudFromEnum(DevicePRT.getPortSpeed()), DevicePRT);
                Engine.setDataToPrint(null);

                Engine.Print(null, new QueueItemCallback() {
                    @Override
                    public void onRunError(QueueItem item, Exception e) {

                    }

                    @Override
                    public void onReadyToSend(final QueueItem item) {
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            Transmission transmission = new Transmission(fiscal, item.mDevice.getInputStream(), item.mDevice.getOutputStream(), new Transmission.OnTransmissionListener() {
                                @Override
                                public void onOpenDevice(Transmission self) {
                                    item.mDevice.CreatePort();
                                    item.mDevice.OpenPort();
                                    self.setInputStream(item.mDevice.getInputStream());
                                    self.setOutputStream(item.mDevice.getOutputStream());
                                }

                                @Override
                                public void onCommandProcessed(Transmission self, Command command) {

                                }

                                @Override
                                public void onFinish(Transmission self, Transmission.Status status) {
                                    // After the port closes, any status other than OK offers a
                                    // retry of PrintZ with the same receipt and date.
                                    item.mDevice.ClosePort();
                                    if (status != Transmission.Status.OK)
                                        PrintZ_ErrorManagement(receiptData, dateData);
                                    Log.d("cPrintParser", "item.mDevice closed()");
                                }

                                @Override
                                public boolean onWaitForCTS(Transmission self) {
                                    return item.mDevice.waitForCTS();
                                }
                            });
                            transmission.commandToProcess(printTicketCmd);
                            transmission.run();
                        } else {
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Transmission transmission = new Transmission(fiscal, item.mDevice.getInputStream(), item.mDevice.getOutputStream(), new Transmission.OnTransmissionListener() {
                                        @Override
                                        public void onOpenDevice(Transmission self) {
                                            item.mDevice.CreatePort();
                                            item.mDevice.OpenPort();
                                            self.setInputStream(item.mDevice.getInputStream());
                                            self.setOutputStream(item.mDevice.getOutputStream());
                                        }

                                        @Override
                                        public void onCommandProcessed(Transmission self, Command command) {

                                        }

                                        @Override
                                        public void onFinish(Transmission self, Transmission.Status status) {
                                            // Posted copy of the main-thread branch. It retries
                                            // the same way and logs nothing.
                                            item.mDevice.ClosePort();
                                            if (status != Transmission.Status.OK)
                                                PrintZ_ErrorManagement(receiptData, dateData);
                                        }

                                        @Override
                                        public boolean onWaitForCTS(Transmission self) {
                                            return item.mDevice.waitForCTS();
                                        }
                                    });
                                    transmission.commandToProcess(printTicketCmd);
                                    transmission.run();
                                }
                            });
                        }
                    }

                    @Override
                    public boolean onGetManualSend(QueueItem item) {
                        return true;
                    }
                });

            }

        }
    }

    /**
     * Same dialog pattern as the other retry helpers. A positive answer reruns PrintZ with the
     * original receipt and date.
     */
    private static void PrintZ_ErrorManagement(final ZData receipt, final java.util.Calendar date) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            inoutMessageBox MB3 = new inoutMessageBox(cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("PRINTER_OFFLINE"), psCommon.context);
            MB3.setKind(MensajeKind.Question);
            MB3.setOnDialogResult(new inoutMessageBox.OnDialogResult() {
                @Override
                public void onResult(Object sender, Boolean resultado) {
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        if (resultado)
                            PrintZ(receipt, date);
                    } else {
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (resultado)
                                    PrintZ(receipt, date);
                            }
                        });
                    }
                }
            });
            MB3.RunNoModal();
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    inoutMessageBox MB3 = new inoutMessageBox(cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("PRINTER_OFFLINE"), psCommon.context);
                    MB3.setKind(MensajeKind.Question);
                    MB3.setOnDialogResult(new inoutMessageBox.OnDialogResult() {
                        @Override
                        public void onResult(Object sender, Boolean resultado) {
                            if (Looper.myLooper() == Looper.getMainLooper()) {
                                if (resultado)
                                    PrintZ(receipt, date);
                            } else {
                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (resultado)
                                            PrintZ(receipt, date);
                                    }
                                });
                            }
                        }
                    });
                    MB3.RunNoModal();
                }
            });
        }
    }

    /**
     * Sends cmdZReport to a fiscal printer. No printer, or a non-fiscal one, returns false and
     * sends nothing. The return value of a retry started from the dialog is discarded.
     */
    public static boolean CloseZ() {

        // result becomes true as soon as the job is queued on a fiscal printer. It does not mean
        // the Z report finished, because failures arrive later through CloseZ_ErrorManagement.
        boolean result = false;

        gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();

        if (DevicePRT != null) {

            if (DevicePRT.IsFiscal()) {

                Fiscal fiscal = new Fiscal(cMain.applicationContext, getIsoRegion(), DevicePRT.GetFiscal_PRT(), DevicePRT.GetFiscal_PRV());
                // cmdZReport takes no date, unlike the cmdZReportDate used by PrintZ.
                final ArrayList<Command> printTicketCmd = fiscal.getFiscalBox().cmdZReport();

                CustomPrinterEngine Engine = new CustomPrinterEngine(DevicePRT.getResolvedPort(), BaudFromEnum(DevicePRT.getPortSpeed()), DevicePRT);
                Engine.setDataToPrint(null);

                Engine.Print(null, new QueueItemCallback() {
                    @Override
                    public void onRunError(QueueItem item, Exception e) {

                    }

                    @Override
                    public void onReadyToSend(final QueueItem item) {
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            Transmission transmission = new Transmission(fiscal, item.mDevice.getInputStream(), item.mDevice.getOutputStream(), new Transmission.OnTransmissionListener() {
                                @Override
                                public void onOpenDevice(Transmission self) {
                                    item.mDevice.CreatePort();
                                    item.mDevice.OpenPort();
                                    self.setInputStream(item.mDevice.getInputStream());
                                    self.setOutputStream(item.mDevice.getOutputStream());
                                }

                                @Override
                                public void onCommandProcessed(Transmission self, Command command) {

                                }

                                @Override
                                public void onFinish(Transmission self, Transmission.Status status) {
                                    // The port is closed first, and any status other than OK opens
                                    // the CloseZ retry dialog.
                                    item.mDevice.ClosePort();
                                    if (status != Transmission.Status.OK)
                                        CloseZ_ErrorManagement();
                                    Log.d("cPrintParser", "item.mDevice closed()");
                                }

                                @Override
                                public boolean onWaitForCTS(Transmission self) {
                                    return item.mDevice.waitForCTS();
                                }
                            });
                            transmission.commandToProcess(printTicketCmd);
                            transmission.run();
                        } else {
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Transmission transmission = new Transmission(fiscal, item.mDevice.getInputStream(), item.mDevice.getOutputStream(), new Transmission.OnTransmissionListener() {
                                        @Override
                                        public void onOpenDevice(Transmission self) {
                                            item.mDevice.CreatePort();
                                            item.mDevice.OpenPort();
                                            self.setInputStream(item.mDevice.getInputStream());
                                            self.setOutputStream(item.mDevice.getOutputStream());
                                        }

                                        @Override
                                        public void onCommandProcessed(Transmission self, Command command) {

                                        }

                                        @Override
                                        public void onFinish(Transmission self, Transmission.Status status) {
                                            item.mDevice.ClosePort();
                                            if (status != Transmission.Status.OK)
                                                CloseZ_ErrorManagement();
                                        }

                                        @Override
                                        public boolean onWaitForCTS(Transmission self) {
                                            return item.mDevice.waitForCTS();
                                        }
                                    });
                                    transmission.commandToProcess(printTicketCmd);
                                    transmission.run();
                                }
                            });
                        }
                    }

                    @Override
                    public boolean onGetManualSend(QueueItem item) {
                        return true;
                    }
                });

                result = true;

            }

        }

        return result;

    }

    /**
     * A positive answer calls CloseZ again, which queues a new cmdZReport job if the printer is
     * still fiscal.
     */
    private static void CloseZ_ErrorManagement() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            inoutMessageBox MB3 = new inoutMessageBox(cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("PRINTER_OFFLINE"), psCommon.context);
            MB3.setKind(MensajeKind.Question);
            MB3.setOnDialogResult(new inoutMessageBox.OnDialogResult() {
                @Override
                public void onResult(Object sender, Boolean resultado) {
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        if (resultado)
                            CloseZ();
                    } else {
                        Handler mainHandler = new Handler(Looper.getMainLooper());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (resultado)
                                    CloseZ();
                            }
                        });
                    }
                }
            });
            MB3.RunNoModal();
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    inoutMessageBox MB3 = new inoutMessageBox(cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("PRINTER_OFFLINE"), psCommon.context);
                    MB3.setKind(MensajeKind.Question);
                    MB3.setOnDialogResult(new inoutMessageBox.OnDialogResult() {
                        @Override
                        public void onResult(Object sender, Boolean resultado) {
                            if (Looper.myLooper() == Looper.getMainLooper()) {
                                if (resultado)
                                    CloseZ();
                            } else {
                                Handler mainHandler = new Handler(Looper.getMainLooper());
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (resultado)
                                            CloseZ();
                                    }
                                });
                            }
                        }
                    });
                    MB3.RunNoModal();
                }
            });
        }
    }

    /**
     * Shows an Alert with the PRINTER_OFFLINE_NORETRY text and registers no result handler, so
     * dismissing it starts nothing. The non-fiscal report methods and NoFiscalDocumentParser use
     * it.
     */
    private static void NoFiscalDocument_ErrorManagement() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            inoutMessageBox MB3 = new inoutMessageBox(cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("PRINTER_OFFLINE_NORETRY"), psCommon.context);
            MB3.setTextNo("*HIDE*");
            MB3.setKind(MensajeKind.Alert);
            MB3.RunNoModal();
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    inoutMessageBox MB3 = new inoutMessageBox(cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("PRINTER_OFFLINE_NORETRY"), psCommon.context);
                    MB3.setKind(MensajeKind.Alert);
                    MB3.setTextNo("*HIDE*");
                    MB3.RunNoModal();
                }
            });
        }
    }

    /**
     * Overload for checks that do not come before a charge. Outside region BE it answers OK at
     * once.
     */
    public static void IsFiscalDeviceOnline(final OnFiscalizeStatus listener) {
        IsFiscalDeviceOnline(false, listener);
    }

    //Esto es para Belgium
    public static void IsFiscalDeviceOnline(boolean beforecobro, final OnFiscalizeStatus listener) {
        // In region BE the check talks to the device over TCP only when the Belgium engine is
        // active; with any other engine it answers OK at once. In other regions it answers OK
        // unless beforecobro is set and the engine is BematechPanama, in which case the printer's
        // status decides. Early answers reach the listener synchronously on the calling thread.
        String mModel = "";
        String mEnterprise = "";
        // The 1500 ms timeout only limits the wait for the TCP connection. The Transmission run
        // afterwards is not limited by it.
        int timeout = 1500;
        if (pBasics.isEquals(getIsoRegion(), "BE")) {
            mModel = "FDM";
            mEnterprise = "BELGIUM";

            if (getFiscalEngine() != FISCAL_ENGINES.Belgium) {
                if (listener != null)
                    listener.onStatus(Transmission.Status.OK);
            } else {
                // The model and enterprise are the fixed values set above, not the printer
                // device's fiscal settings.
                Fiscal fiscal = new Fiscal(cMain.applicationContext, getIsoRegion(), mModel, mEnterprise);

                String DEVICE_IP;
                int DEVICE_PORT;
                // When the FSC_TAX_PORT value is missing or not a number, Integer.parseInt throws.
                // The listener then gets TIMEOUT, and no connection is attempted.
                try {
                    String VALOR = GetConfig("CAJA", "FSC_TAX_IP");
                    DEVICE_IP = VALOR;
                    DEVICE_PORT = Integer.parseInt(GetConfig("CAJA", "FSC_TAX_PORT"));
                } catch (Exception e) {
                    if (listener != null)
                        listener.onStatus(Transmission.Status.TIMEOUT);
                    return;
                }
                ArrayList<Command> statusCmd = fiscal.getFiscalBox().cmdStatus();

                cClientTCP.Connect task = new cClientTCP.Connect(null, DEVICE_IP, DEVICE_PORT);

                try {

                    // get blocks the calling thread until the connection is made or 1500 ms pass.
                    // A timeout throws and ends in the catch as TIMEOUT.
                    cClientTCP client = task.execute().get(timeout, TimeUnit.MILLISECONDS);
                    // A null client and a client that did not connect are both reported as
                    // TIMEOUT, so the caller cannot tell them apart from a slow device.
                    if (client != null) {
                        if (!client.isConnected()) {
                            if (listener != null)
                                listener.onStatus(Transmission.Status.TIMEOUT);
                        } else {
                            // No port is opened in onOpenDevice, because the TCP client is already
                            // connected. onWaitForCTS returns true, since this link has no
                            // clear-to-send line.
                            Transmission transmission = new Transmission(fiscal, client.getInputStream(), client.getOutputStream(), new Transmission.OnTransmissionListener() {
                                @Override
                                public void onOpenDevice(Transmission self) {

                                }

                                @Override
                                public void onCommandProcessed(Transmission self, Command command) {

                                }

                                @Override
                                public void onFinish(Transmission self, Transmission.Status status) {
                                    // The socket is closed before the listener hears the status,
                                    // so a listener that wants to send more must open its own
                                    // connection.
                                    if (client != null)
                                        client.close();

                                    if (listener != null)
                                        listener.onStatus(status);
                                }

                                @Override
                                public boolean onWaitForCTS(Transmission self) {
                                    return true;
                                }
                            });
                            transmission.commandToProcess(statusCmd);
                            transmission.run();
                        }
                    } else {
                        if (listener != null)
                            listener.onStatus(Transmission.Status.TIMEOUT);
                    }
                } catch (Exception e) {
                    if (listener != null)
                        listener.onStatus(Transmission.Status.TIMEOUT);
                    Log.e("cPrintParser", "Timeout" + e.toString());
                }
            }
        } else {
            if (!beforecobro) {
                if (listener != null)
                    listener.onStatus(Transmission.Status.OK);
            } else {
                if (getFiscalEngine() == cCommon.FISCAL_ENGINES.BematechPanama) {
                    // The status check goes to the serial fiscal printer, and the info list it
                    // returns is dropped because OnFiscalizeStatus carries only the status.
                    GetFiscalPrinterStatus(new OnFiscalInformation() {
                        @Override
                        public void onStatus(Transmission.Status status, ArrayList<sdTicketInfoExtra> infoExtra) {

                            if (listener != null)
                                listener.onStatus(status);
                        }
                    });
                } else {
                    if (listener != null)
                        listener.onStatus(Transmission.Status.OK);
                }
            }
        }
    }

    /**
     * Uses the same region, engine and TCP rules as IsFiscalDeviceOnline, but sends
     * cmdIdentification and returns the device details it collects. Early answers and failures
     * pass null as the list, and only a completed Transmission passes the list.
     */
    public static void GetFiscalDeviceInformation(final OnFiscalInformation listener) {
        String mModel = "";
        String mEnterprise = "";
        int timeout = 1500;
        if (pBasics.isEquals(getIsoRegion(), "BE")) {
            mModel = "FDM";
            mEnterprise = "BELGIUM";

            if (getFiscalEngine() != FISCAL_ENGINES.Belgium) {
                if (listener != null)
                    listener.onStatus(Transmission.Status.OK, null);
            } else {
                Fiscal fiscal = new Fiscal(cMain.applicationContext, getIsoRegion(), mModel, mEnterprise);

                String DEVICE_IP;
                int DEVICE_PORT;
                try {
                    String VALOR = GetConfig("CAJA", "FSC_TAX_IP");
                    DEVICE_IP = VALOR;
                    DEVICE_PORT = Integer.parseInt(GetConfig("CAJA", "FSC_TAX_PORT"));
                } catch (Exception e) {
                    if (listener != null)
                        listener.onStatus(Transmission.Status.TIMEOUT, null);
                    return;
                }
                ArrayList<Command> statusCmd = fiscal.getFiscalBox().cmdIdentification();

                cClientTCP.Connect task = new cClientTCP.Connect(null, DEVICE_IP, DEVICE_PORT);

                try {
                    cClientTCP client = task.execute().get(timeout, TimeUnit.MILLISECONDS);
                    if (client != null) {
                        if (!client.isConnected()) {
                            if (listener != null)
                                listener.onStatus(Transmission.Status.TIMEOUT, null);
                        } else {

                            // Filled by onCommandProcessed and handed to the listener in onFinish.
                            // It can be empty even when the status is OK.
                            final ArrayList<sdTicketInfoExtra> INFOE = new ArrayList<>();
                            Transmission transmission = new Transmission(fiscal, client.getInputStream(), client.getOutputStream(), new Transmission.OnTransmissionListener() {
                                @Override
                                public void onOpenDevice(Transmission self) {

                                }

                                @Override
                                public void onCommandProcessed(Transmission self, Command command) {
                                    // Commands or results that are null are skipped. Each of the
                                    // five known keys becomes an entry of the same class name. For
                                    // example, ("FDMFirmware", "F1") adds FDMFirmware = F1, and
                                    // keys not listed here are ignored.
                                    if (command != null)
                                        if (command.getResult() != null)
                                            for (Pair<String, String> PP : command.getResult()) {
                                                if (pBasics.isEquals(PP.first, "FDMProductionNumber")) {
                                                    String RR = PP.second;
                                                    sdTicketInfoExtra IE = new sdTicketInfoExtra();
                                                    IE.setClase("FDMProductionNumber");
                                                    IE.setValor(RR);
                                                    INFOE.add(IE);
                                                }

                                                if (pBasics.isEquals(PP.first, "FDMFirmware")) {
                                                    String RR = PP.second;
                                                    sdTicketInfoExtra IE = new sdTicketInfoExtra();
                                                    IE.setClase("FDMFirmware");
                                                    IE.setValor(RR);
                                                    INFOE.add(IE);
                                                }

                                                if (pBasics.isEquals(PP.first, "FDMProtocolVersion")) {
                                                    String RR = PP.second;
                                                    sdTicketInfoExtra IE = new sdTicketInfoExtra();
                                                    IE.setClase("FDMProtocolVersion");
                                                    IE.setValor(RR);
                                                    INFOE.add(IE);
                                                }

                                                if (pBasics.isEquals(PP.first, "VSCIdentification")) {
                                                    String RR = PP.second;
                                                    sdTicketInfoExtra IE = new sdTicketInfoExtra();
                                                    IE.setClase("VSCIdentification");
                                                    IE.setValor(RR);
                                                    INFOE.add(IE);
                                                }

                                                if (pBasics.isEquals(PP.first, "VSCVersion")) {
                                                    String RR = PP.second;
                                                    sdTicketInfoExtra IE = new sdTicketInfoExtra();
                                                    IE.setClase("VSCVersion");
                                                    IE.setValor(RR);
                                                    INFOE.add(IE);
                                                }
                                            }
                                }

                                @Override
                                public void onFinish(Transmission self, Transmission.Status status) {
                                    if (client != null)
                                        client.close();

                                    // The socket is closed first, then the listener gets the
                                    // status together with the collected list.
                                    if (listener != null)
                                        listener.onStatus(status, INFOE);
                                }

                                @Override
                                public boolean onWaitForCTS(Transmission self) {
                                    return true;
                                }
                            });
                            transmission.commandToProcess(statusCmd);
                            transmission.run();
                        }
                    } else {
                        if (listener != null)
                            listener.onStatus(Transmission.Status.TIMEOUT, null);
                    }
                } catch (Exception e) {
                    if (listener != null)
                        listener.onStatus(Transmission.Status.TIMEOUT, null);
                    Log.e("cPrintParser", "Timeout" + e.toString());
                }
            }
        } else {
            // Outside region BE no device is asked, and OK comes with a null list.
            if (listener != null)
                listener.onStatus(Transmission.Status.OK, null);
        }
    }

    /**
     * With no printer, or a printer that is not fiscal, it reports OK at once with a null list. A
     * fiscal printer runs cmdStatus through a queued engine job, and the final status is passed
     * on. The list is null on every path.
     */
    public static void GetFiscalPrinterStatus(final OnFiscalInformation listener) {

        gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();

        if (DevicePRT != null) {

            if (!DevicePRT.IsFiscal()) {
                if (listener != null)
                    listener.onStatus(Transmission.Status.OK, null);
            } else {

                Fiscal fiscal = new Fiscal(cMain.applicationContext, getIsoRegion(), DevicePRT.GetFiscal_PRT(), DevicePRT.GetFiscal_PRV());
                // The status commands come from the Fiscal box set up with the printer's own
                // fiscal model and provider.
                final ArrayList<Command> statusCmd = fiscal.getFiscalBox().cmdStatus();

                CustomPrinterEngine Engine = new CustomPrinterEngine(DevicePRT.getResolvedPort(), BaudFromEnum(DevicePRT.getPortSpeed()), DevicePRT);
                Engine.setDataToPrint(null);

                Engine.Print(null, new QueueItemCallback() {
                    @Override
                    public void onRunError(QueueItem item, Exception e) {

                    }

                    @Override
                    public void onReadyToSend(final QueueItem item) {
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            Transmission transmission = new Transmission(fiscal, item.mDevice.getInputStream(), item.mDevice.getOutputStream(), new Transmission.OnTransmissionListener() {
                                @Override
                                public void onOpenDevice(Transmission self) {
                                    item.mDevice.CreatePort();
                                    item.mDevice.OpenPort();
                                    self.setInputStream(item.mDevice.getInputStream());
                                    self.setOutputStream(item.mDevice.getOutputStream());
                                }

                                @Override
                                public void onCommandProcessed(Transmission self, Command command) {

                                }

                                @Override
                                public void onFinish(Transmission self, Transmission.Status status) {
                                    item.mDevice.ClosePort();
                                    // The listener is always called on the main looper, directly
                                    // when onFinish already runs there, otherwise through a posted
                                    // Runnable that captures the status.
                                    if (listener != null) {
                                        if (Looper.myLooper() == Looper.getMainLooper()) {
                                            listener.onStatus(status, null);
                                        } else {
                                            Handler handler = new Handler(Looper.getMainLooper());
                                            handler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    listener.onStatus(status, null);
                                                }
                                            });
                                        }

                                    }
                                    Log.d("cPrintParser", "item.mDevice closed()");
                                }

                                @Override
                                public boolean onWaitForCTS(Transmission self) {
                                    return item.mDevice.waitForCTS();
                                }
                            });
                            transmission.commandToProcess(statusCmd);
                            transmission.run();
                        } else {
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Transmission transmission = new Transmission(fiscal, item.mDevice.getInputStream(), item.mDevice.getOutputStream(), new Transmission.OnTransmissionListener() {
                                        @Override
                                        public void onOpenDevice(Transmission self) {
                                            item.mDevice.CreatePort();
                                            item.mDevice.OpenPort();
                                            self.setInputStream(item.mDevice.getInputStream());
                                            self.setOutputStream(item.mDevice.getOutputStream());
                                        }

                                        @Override
                                        public void onCommandProcessed(Transmission self, Command command) {

                                        }

                                        @Override
                                        public void onFinish(Transmission self, Transmission.Status status) {
                                            item.mDevice.ClosePort();
                                            if (listener != null) {
                                                if (Looper.myLooper() == Looper.getMainLooper()) {
                                                    listener.onStatus(status, null);
                                                } else {
                                                    Handler handler = new Handler(Looper.getMainLooper());
                                                    handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            listener.onStatus(status, null);
                                                        }
                                                    });
                                                }
                                            }
                                        }

                                        @Override
                                        public boolean onWaitForCTS(Transmission self) {
                                            return item.mDevice.waitForCTS();
                                        }
                                    });
                                    transmission.commandToProcess(statusCmd);
                                    transmission.run();
                                }
                            });
                        }
                    }

                    @Override
                    public boolean onGetManualSend(QueueItem item) {
                        return true;
                    }
                });

            }
        } else {
            // A missing printer counts as online, so callers that block on this status are not
            // held up when no printer is configured.
            if (listener != null)
                listener.onStatus(Transmission.Status.OK, null);
        }
    }

    /**
     * Region BE only: the local log is uploaded to the TCP fiscal device, with no check of the
     * fiscal engine, unlike IsFiscalDeviceOnline. Other regions answer OK at once. Configuration,
     * connection and exception failures are all reported as TIMEOUT.
     */
    public static void SendFiscalDeviceLog(int Pin, final OnFiscalizeStatus listener) {
        String mModel = "";
        String mEnterprise = "";
        int timeout = 1500;
        if (pBasics.isEquals(getIsoRegion(), "BE")) {
            mModel = "FDM";
            mEnterprise = "BELGIUM";

            Fiscal fiscal = new Fiscal(cMain.applicationContext, getIsoRegion(), mModel, mEnterprise);

            String DEVICE_IP;
            int DEVICE_PORT;
            try {
                String VALOR = GetConfig("CAJA", "FSC_TAX_IP");
                DEVICE_IP = VALOR;
                DEVICE_PORT = Integer.parseInt(GetConfig("CAJA", "FSC_TAX_PORT"));
            } catch (Exception e) {
                if (listener != null)
                    listener.onStatus(Transmission.Status.TIMEOUT);
                return;
            }

            // The file name is "LG" plus the date string without its first two characters, plus
            // ".txt". Every block is sent under this one name.
            String fName = "LG" + pBasics.getStrDateFromDate(new Date()).substring(2) + ".txt";

            cClientTCP.Connect task = new cClientTCP.Connect(null, DEVICE_IP, DEVICE_PORT);

            try {
                cClientTCP client = task.execute().get(timeout, TimeUnit.MILLISECONDS);
                if (client != null) {
                    if (!client.isConnected()) {
                        if (listener != null)
                            listener.onStatus(Transmission.Status.TIMEOUT);
                    } else {
                        Transmission transmission = new Transmission(fiscal, client.getInputStream(), client.getOutputStream(), new Transmission.OnTransmissionListener() {
                            @Override
                            public void onOpenDevice(Transmission self) {

                            }

                            @Override
                            public void onCommandProcessed(Transmission self, Command command) {

                            }

                            @Override
                            public void onFinish(Transmission self, Transmission.Status status) {
                                if (client != null)
                                    client.close();

                                if (listener != null)
                                    listener.onStatus(status);
                            }

                            @Override
                            public boolean onWaitForCTS(Transmission self) {
                                return true;
                            }
                        });
                        // Each 128-byte log block is converted to hex and becomes its own
                        // cmdSendToPort4 command list, queued on the same Transmission in log
                        // order. length is the length of the hex string in characters. A single
                        // run sends all the blocks.
                        for (String s : pLoggerSimple.GetLogContentIn128BytesBlocks()) {
                            String dataHex = com.zenvatix.siodroid.fiscalization.lib.Belgium.asciiToHex(s);
                            int length = dataHex.length();
                            ArrayList<Command> sendPort4Cmd = fiscal.getFiscalBox().cmdSendToPort4(fName, dataHex, length);
                            transmission.commandToProcess(sendPort4Cmd);
                        }
                        transmission.run();
                    }
                } else {
                    if (listener != null)
                        listener.onStatus(Transmission.Status.TIMEOUT);
                }
            } catch (Exception e) {
                if (listener != null)
                    listener.onStatus(Transmission.Status.TIMEOUT);
                Log.e("cPrintParser", "Timeout" + e.toString());
            }
        } else {
            if (listener != null)
                listener.onStatus(Transmission.Status.OK);
        }
    }

    /**
     * Region BE only: the PIN is sent through cmdSendPin over a new TCP connection, and the
     * listener gets the final status. Other regions answer OK without contacting any device.
     */
    public static void SendFiscalDevicePin(int Pin, final OnFiscalizeStatus listener) {
        String mModel = "";
        String mEnterprise = "";
        int timeout = 1500;
        if (pBasics.isEquals(getIsoRegion(), "BE")) {
            mModel = "FDM";
            mEnterprise = "BELGIUM";

            Fiscal fiscal = new Fiscal(cMain.applicationContext, getIsoRegion(), mModel, mEnterprise);

            String DEVICE_IP;
            int DEVICE_PORT;
            try {
                String VALOR = GetConfig("CAJA", "FSC_TAX_IP");
                DEVICE_IP = VALOR;
                DEVICE_PORT = Integer.parseInt(GetConfig("CAJA", "FSC_TAX_PORT"));
            } catch (Exception e) {
                if (listener != null)
                    listener.onStatus(Transmission.Status.TIMEOUT);
                return;
            }

            ArrayList<Command> pinCmd = fiscal.getFiscalBox().cmdSendPin(Pin);
            cClientTCP.Connect task = new cClientTCP.Connect(null, DEVICE_IP, DEVICE_PORT);

            try {
                cClientTCP client = task.execute().get(timeout, TimeUnit.MILLISECONDS);
                if (client != null) {
                    if (!client.isConnected()) {
                        if (listener != null)
                            listener.onStatus(Transmission.Status.TIMEOUT);
                    } else {
                        Transmission transmission = new Transmission(fiscal, client.getInputStream(), client.getOutputStream(), new Transmission.OnTransmissionListener() {
                            @Override
                            public void onOpenDevice(Transmission self) {

                            }

                            @Override
                            public void onCommandProcessed(Transmission self, Command command) {

                            }

                            @Override
                            public void onFinish(Transmission self, Transmission.Status status) {
                                if (client != null)
                                    client.close();

                                if (listener != null)
                                    listener.onStatus(status);
                            }

                            @Override
                            public boolean onWaitForCTS(Transmission self) {
                                return true;
                            }
                        });
                        transmission.commandToProcess(pinCmd);
                        transmission.run();
                    }
                } else {
                    if (listener != null)
                        listener.onStatus(Transmission.Status.TIMEOUT);
                }
            } catch (Exception e) {
                if (listener != null)
                    listener.onStatus(Transmission.Status.TIMEOUT);
                Log.e("cPrintParser", "Timeout" + e.toString());
            }
        } else {
            if (listener != null)
                listener.onStatus(Transmission.Status.OK);
        }
    }

    //Esto es para Belgium

    public static void FiscalizeTicket(final sdTicket ticket, final FiscalKindEnum ticketKind, final OnFiscalizeListener listener) throws IOException {

        // FiscalizeTicket signs a ticket on the TCP fiscal device and writes the values the device
        // returns into the ticket's extra info. Proforma kinds take a proforma number first and
        // give it back on every failure. The listener receives ERROR when the box builds no
        // commands, TIMEOUT for configuration and connection failures, and otherwise the
        // Transmission's own status.
        String mModel = "";
        String mEnterprise = "";
        int timeout = 1500;
        // Outside region BE the Fiscal is created with empty model and enterprise, and the box
        // chosen from them decides what follows.
        if (pBasics.isEquals(getIsoRegion(), "BE")) {
            mModel = "FDM";
            mEnterprise = "BELGIUM";
        }
        Fiscal fiscal = new Fiscal(cMain.applicationContext, getIsoRegion(), mModel, mEnterprise);

        // Payment and tax mappings are loaded only when the box asks for them, unlike PrintTicket,
        // which always loads both.
        if (fiscal.getFiscalBox().requirePayments())
            fiscal.getFiscalBox().setPaymentConvert(getPaymentMethods());

        if (fiscal.getFiscalBox().requireTaxes()) {
            HashMap<String, Float> taxes = fiscal.getFiscalBox().getTaxesByDefault();
            fiscal.getFiscalBox().initTaxes(taxes, getTaxes());
        }
        Hashtable adicionalData = new Hashtable();
        // The two branches differ only in where the customer fields come from. Both add the
        // production number, the social security number of the user who charged the ticket, and
        // the event code.
        if (!pBasics.isNotNullAndEmpty(ticket.GetCabecera().getCliente())) {
            adicionalData.put("Nombre", "");
            adicionalData.put("Direccion", "");
            adicionalData.put("Poblacion", "");
            adicionalData.put("CPostal", "");
            adicionalData.put("Provincia", "");
            adicionalData.put("NIF", "");
            adicionalData.put("Dv", "0");
            adicionalData.put("Sucursal", "1");
            adicionalData.put("NumeroTicket", "0");
            adicionalData.put("NumeroSerie", "0");
            adicionalData.put("Logo", "0");

            SharedPreferences SP = cCore.context.getSharedPreferences("licensedef", Context.MODE_PRIVATE);
            String SS = SP.getString("LICENSE", "");
            String SSub = SS.substring(10);
            SSub = SSub.replace("-", "");

            // CompoundBelgiumSerialNumber supplies the production number, and getSSOCUsuario looks
            // up the number of the user recorded as charging the ticket.
            adicionalData.put("productionNumber", cTicket.CompoundBelgiumSerialNumber());
            adicionalData.put("socialSecurityNumber", cTicket.getSSOCUsuario(ticket.GetCabecera().getUsuarioCobro()));

            // Training mode changes only the normal kinds: NormalSale sends NS or, in training,
            // TS, and NormalRefund sends NR or TR. ProformaSale always sends PS and ProformaRefund
            // always sends PR.
            switch (ticketKind) {
                case NormalSale: {
                    if (!cCore._TrainingUsuario)
                        adicionalData.put("eventCode", "NS");
                    else
                        adicionalData.put("eventCode", "TS");
                    break;
                }

                case NormalRefund: {
                    if (!cCore._TrainingUsuario)
                        adicionalData.put("eventCode", "NR");
                    else
                        adicionalData.put("eventCode", "TR");
                    break;
                }
                case ProformaSale: {
                    adicionalData.put("eventCode", "PS");
                    break;
                }
                case ProformaRefund: {
                    adicionalData.put("eventCode", "PR");
                    break;
                }
            }

        } else {
            ContentValues CV = cTicket.GetClienteByCodigo(ticket.GetCabecera().getCliente());
            adicionalData.put("Nombre", CV.getAsString("Nombre"));
            adicionalData.put("Direccion", CV.getAsString("Direccion"));
            adicionalData.put("Poblacion", CV.getAsString("Poblacion"));
            adicionalData.put("CPostal", CV.getAsString("CPostal"));
            adicionalData.put("Provincia", CV.getAsString("Provincia"));
            adicionalData.put("NIF", CV.getAsString("NIF"));
            adicionalData.put("Dv", "0");
            adicionalData.put("Sucursal", "1");
            adicionalData.put("NumeroTicket", "0");
            adicionalData.put("NumeroSerie", "0");
            adicionalData.put("Logo", "0");

            SharedPreferences SP = cCore.context.getSharedPreferences("licensedef", Context.MODE_PRIVATE);
            String SS = SP.getString("LICENSE", "");
            String SSub = SS.substring(10);
            SSub = SSub.replace("-", "");

            adicionalData.put("productionNumber", cTicket.CompoundBelgiumSerialNumber());
            adicionalData.put("socialSecurityNumber", cTicket.getSSOCUsuario(ticket.GetCabecera().getUsuarioCobro()));

            switch (ticketKind) {
                case NormalSale: {
                    if (!cCore._TrainingUsuario)
                        adicionalData.put("eventCode", "NS");
                    else
                        adicionalData.put("eventCode", "TS");
                    break;
                }

                case NormalRefund: {
                    if (!cCore._TrainingUsuario)
                        adicionalData.put("eventCode", "NR");
                    else
                        adicionalData.put("eventCode", "TR");
                    break;
                }
                case ProformaSale: {
                    adicionalData.put("eventCode", "PS");
                    break;
                }
                case ProformaRefund: {
                    adicionalData.put("eventCode", "PR");
                    break;
                }
            }

        }

        // A proforma receives the next proforma number of its fiscal till before the commands are
        // built, so the number goes into the signed ticket. Every failure path after this point
        // returns it with RollbackProformaNumber.
        if (ticketKind == FiscalKindEnum.ProformaSale || ticketKind == FiscalKindEnum.ProformaRefund)
            ticket.GetCabecera().setNumfiscal(getzTicket().NextProforma(ticket.GetCabecera().getCajaFiscal()));

        final ArrayList<Command> printTicketCmd = fiscal.getFiscalBox().cmdTicket(ticket, adicionalData);

        // A null command list means the box refused the ticket. This is reported as ERROR, not
        // TIMEOUT, and no connection is opened.
        if (printTicketCmd == null) {

            if (ticketKind == FiscalKindEnum.ProformaSale || ticketKind == FiscalKindEnum.ProformaRefund)
                getzTicket().RollbackProformaNumber(ticket.GetCabecera().getCajaFiscal(), ticket.GetCabecera().getNumfiscal());

            if (listener != null)
                listener.onFinished(Transmission.Status.ERROR);

        } else {
            String DEVICE_IP;
            int DEVICE_PORT;
            // Configuration is read only after the proforma number was taken, so a bad FSC_TAX_IP
            // or FSC_TAX_PORT must roll that number back before returning.
            try {
                String VALOR = GetConfig("CAJA", "FSC_TAX_IP");
                DEVICE_IP = VALOR;
                DEVICE_PORT = Integer.parseInt(GetConfig("CAJA", "FSC_TAX_PORT"));
            } catch (Exception e) {

                if (ticketKind == FiscalKindEnum.ProformaSale || ticketKind == FiscalKindEnum.ProformaRefund)
                    getzTicket().RollbackProformaNumber(ticket.GetCabecera().getCajaFiscal(), ticket.GetCabecera().getNumfiscal());

                if (listener != null)
                    listener.onFinished(Transmission.Status.TIMEOUT);
                return;
            }

            cClientTCP.Connect task = new cClientTCP.Connect(null, DEVICE_IP, DEVICE_PORT);

            try {
                // The calling thread waits up to 1500 ms for the connection, and a timeout ends in
                // the catch, which rolls back and reports TIMEOUT.
                cClientTCP client = task.execute().get(timeout, TimeUnit.MILLISECONDS);
                if (client != null) {
                    if (!client.isConnected()) {

                        if (ticketKind == FiscalKindEnum.ProformaSale || ticketKind == FiscalKindEnum.ProformaRefund)
                            getzTicket().RollbackProformaNumber(ticket.GetCabecera().getCajaFiscal(), ticket.GetCabecera().getNumfiscal());

                        if (listener != null)
                            listener.onFinished(Transmission.Status.TIMEOUT);
                    } else {
                        Log.v("cPrintParser", "Just before calling Transmission to FiscalBox");
                        Transmission transmission = new Transmission(fiscal, client.getInputStream(), client.getOutputStream(), new Transmission.OnTransmissionListener() {
                            @Override
                            public void onOpenDevice(Transmission self) {

                            }

                            @Override
                            public void onCommandProcessed(Transmission self, Command command) {
                                // Each known result key replaces any existing entry of its class
                                // on the ticket: the old entry is deleted and a new line added. A
                                // key reported twice leaves only the last value. For example,
                                // ("time", "T2") after ("time", "T1") leaves BFB_TIME = T2.
                                for (Pair<String, String> PP : command.getResult()) {

                                    if (pBasics.isEquals(PP.first, "ticketSignature")) {
                                        String RR = PP.second;
                                        ticket.DeleteInfoExtraTicket("FB_SIGNATURE");
                                        sdTicketInfoExtra IE = ticket.AddLineaInfoExtra();
                                        IE.setClase("FB_SIGNATURE");
                                        IE.setValor(RR);
                                    }

                                    if (pBasics.isEquals(PP.first, "plu_hash")) {
                                        String RR = PP.second;
                                        ticket.DeleteInfoExtraTicket("PLU_HASH");
                                        sdTicketInfoExtra IE = ticket.AddLineaInfoExtra();
                                        IE.setClase("PLU_HASH");
                                        IE.setValor(RR);
                                    }

                                    if (pBasics.isEquals(PP.first, "productionNumber")) {
                                        String RR = PP.second;
                                        ticket.DeleteInfoExtraTicket("BFB_PRODUCTIONNUMBER");
                                        sdTicketInfoExtra IE = ticket.AddLineaInfoExtra();
                                        IE.setClase("BFB_PRODUCTIONNUMBER");
                                        IE.setValor(RR);
                                    }
                                    if (pBasics.isEquals(PP.first, "VSCIdentification")) {
                                        String RR = PP.second;
                                        ticket.DeleteInfoExtraTicket("BFB_VCSIDENTIFICATION");
                                        sdTicketInfoExtra IE = ticket.AddLineaInfoExtra();
                                        IE.setClase("BFB_VCSIDENTIFICATION");
                                        IE.setValor(RR);
                                    }
                                    if (pBasics.isEquals(PP.first, "date")) {
                                        String RR = PP.second;
                                        ticket.DeleteInfoExtraTicket("BFB_DATE");
                                        sdTicketInfoExtra IE = ticket.AddLineaInfoExtra();
                                        IE.setClase("BFB_DATE");
                                        IE.setValor(RR);
                                    }

                                    if (pBasics.isEquals(PP.first, "time")) {
                                        String RR = PP.second;
                                        ticket.DeleteInfoExtraTicket("BFB_TIME");
                                        sdTicketInfoExtra IE = ticket.AddLineaInfoExtra();
                                        IE.setClase("BFB_TIME");
                                        IE.setValor(RR);
                                    }
                                    if (pBasics.isEquals(PP.first, "VSCTicketCounter")) {
                                        String RR = PP.second;
                                        ticket.DeleteInfoExtraTicket("BFB_VCSTICKETCOUNTER");
                                        sdTicketInfoExtra IE = ticket.AddLineaInfoExtra();
                                        IE.setClase("BFB_VCSTICKETCOUNTER");
                                        IE.setValor(RR);
                                    }
                                    if (pBasics.isEquals(PP.first, "VSCTicketCounterTotal")) {
                                        String RR = PP.second;
                                        ticket.DeleteInfoExtraTicket("BFB_VCSTICKETCOUNTERTOTAL");
                                        sdTicketInfoExtra IE = ticket.AddLineaInfoExtra();
                                        IE.setClase("BFB_VCSTICKETCOUNTERTOTAL");
                                        IE.setValor(RR);
                                    }
                                }
                            }

                            @Override
                            public void onFinish(Transmission self, Transmission.Status status) {
                                // OK and WARNING both keep the proforma number. Any other status
                                // rolls it back before the socket is closed and the listener is
                                // told.
                                if (status != Transmission.Status.OK && status != Transmission.Status.WARNING)
                                    if (ticketKind == FiscalKindEnum.ProformaSale || ticketKind == FiscalKindEnum.ProformaRefund)
                                        getzTicket().RollbackProformaNumber(ticket.GetCabecera().getCajaFiscal(), ticket.GetCabecera().getNumfiscal());

                                if (client != null)
                                    client.close();

                                if (listener != null)
                                    listener.onFinished(status);
                            }

                            @Override
                            public boolean onWaitForCTS(Transmission self) {
                                // The TCP link has no clear-to-send line, so the Transmission
                                // never waits.
                                return true;
                            }
                        });
                        transmission.commandToProcess(printTicketCmd);
                        transmission.run();
                    }
                } else {

                    if (ticketKind == FiscalKindEnum.ProformaSale || ticketKind == FiscalKindEnum.ProformaRefund)
                        getzTicket().RollbackProformaNumber(ticket.GetCabecera().getCajaFiscal(), ticket.GetCabecera().getNumfiscal());

                    if (listener != null)
                        listener.onFinished(Transmission.Status.TIMEOUT);
                }
            } catch (Exception e) {

                // Any exception after the proforma number was taken, whether from the connect wait
                // or from the Transmission run, rolls the number back and is reported as TIMEOUT.
                if (ticketKind == FiscalKindEnum.ProformaSale || ticketKind == FiscalKindEnum.ProformaRefund)
                    getzTicket().RollbackProformaNumber(ticket.GetCabecera().getCajaFiscal(), ticket.GetCabecera().getNumfiscal());

                if (listener != null)
                    listener.onFinished(Transmission.Status.TIMEOUT);
                Log.e("cPrintParser", "Timeout" + e.toString());
            }
        }
    }

    /**
     * Voucher-style slips for a single payment line are printed directly through zTicket, with no
     * fiscal-printer branch.
     */
    public static void PrintVale(zTicket ZT, final sdTicket ticket, final sdTicketPago tp) throws IOException {
        ZT.PrintVale(ticket, tp);
    }

    /**
     * Passes everything straight to zTicket.PrintVoucher. No printer check is made here.
     */
    public static void PrintVoucher(zTicket ZT, sdTicket ticket, PaymentStructCommon paymentinfo, boolean CutPaper, voucherKindEnum voucherKind, boolean isEmbedded, boolean hasTips, boolean needTips) throws IOException {
        ZT.PrintVoucher(ticket, paymentinfo, CutPaper, voucherKind, isEmbedded, hasTips, needTips);
    }

    /**
     * Overload that also passes an explicit amount through to zTicket.PrintVoucher.
     */
    public static void PrintVoucher(zTicket ZT, sdTicket ticket, PaymentStructCommon paymentinfo, boolean CutPaper, voucherKindEnum voucherKind, boolean isEmbedded, boolean hasTips, boolean needTips, double VALOR_AMOUNT) throws IOException {
        ZT.PrintVoucher(ticket, paymentinfo, CutPaper, voucherKind, isEmbedded, hasTips, needTips, VALOR_AMOUNT);
    }

    /**
     * Joins the arrays in list order. A null list or an empty list returns null, and a list of
     * null entries returns an empty array. For example, [{1, 2}, null, {3}] gives {1, 2, 3}. Each
     * step copies everything joined so far.
     */
    private static byte[] ConvertToByteArray(ArrayList<byte[]> inputValue) {
        byte[] resultado = null;
        if (inputValue == null)
            return null;

        for (byte[] adder : inputValue) {
            resultado = ConcatArray(resultado, adder);
        }

        return resultado;
    }

    /**
     * Either part may be null and counts as empty. The result is always a new array whose length
     * is the sum of the lengths, so two nulls give a zero-length array.
     */
    private static byte[] ConcatArray(byte[] parte1, byte[] parte2) {
        int SIZE = 0;
        if (parte1 != null)
            SIZE += parte1.length;
        if (parte2 != null)
            SIZE += parte2.length;

        byte[] resultado = new byte[SIZE];

        int pos = 0;
        if (parte1 != null) {
            for (int i = 0; i < parte1.length; i++) {
                resultado[pos++] = parte1[i];
            }
        }
        if (parte2 != null) {
            for (int i = 0; i < parte2.length; i++) {
                resultado[pos++] = parte2[i];
            }
        }

        return resultado;
    }

    /**
     * Maps the CLNT REGION setting to the code the Fiscal box expects: "19" gives "PA", "18" gives
     * "BE", and any other value, including null, gives "".
     */
    private static String getIsoRegion() {
        String REGION = GetConfig("CLNT", "REGION");
        return pBasics.isEquals(REGION, "19") ? "PA" : pBasics.isEquals(REGION, "18") ? "BE" : "";
    }

    /**
     * Reads FSC_TAX_00 to FSC_TAX_99 and maps each non-empty value to its index written without
     * leading zeros. For example, FSC_TAX_03 = "T" gives "T" -> "3". When two keys hold the same
     * value, the higher index wins.
     */
    private static HashMap<String, String> getTaxes() {
        DecimalFormat dFormat = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);
        HashMap<String, String> myTaxes = new HashMap<String, String>();
        for (int i = 0; i <= 99; i++) {
            String RR = GetConfig("CAJA", "FSC_TAX_" + dFormat.format(i));
            if (pBasics.isNotNullAndEmpty(RR))
                myTaxes.put(RR, String.valueOf(i));
        }
        return myTaxes;
    }

    /**
     * Reads FSC_PAY_00 to FSC_PAY_99. Each value of the form "left,right" becomes left -> right.
     * For example, "2,7" maps 2 to 7. Values without a comma are skipped, and a later key with the
     * same left number overwrites an earlier one.
     */
    private static HashMap<Integer, Integer> getPaymentMethods() {
        DecimalFormat dFormat = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);
        HashMap<Integer, Integer> methods = new HashMap<Integer, Integer>();
        for (int i = 0; i <= 99; i++) {
            String RR = GetConfig("CAJA", "FSC_PAY_" + dFormat.format(i));
            if (pBasics.isNotNullAndEmpty(RR) && isValidValue(RR))
                methods.put(getLeftValue(RR), getRightValue(RR));
        }
        return methods;
    }

    /**
     * Only the presence of a comma is checked. Parts that are not numbers become 0 in getLeftValue
     * and getRightValue.
     */
    private static boolean isValidValue(String value) {
        return pBasics.isNotNullAndEmpty(value) && value.contains(",");
    }

    /**
     * Parses the text before the first comma. "12,3" gives 12, and text that is not a number, such
     * as "x,3", gives 0 instead of throwing.
     */
    private static Integer getLeftValue(String value) {
        Integer integer = 0;
        try {
            integer = Integer.parseInt(value.substring(0, value.indexOf(",")));
        } catch (Exception e) {

        }
        return integer;
    }

    /**
     * Parses everything after the first comma. "12,3" gives 3, and "12,3,4" gives 0 because "3,4"
     * is not a number.
     */
    private static Integer getRightValue(String value) {
        Integer integer = 0;
        try {
            integer = Integer.parseInt(value.substring(value.indexOf(",") + 1));
        } catch (Exception e) {

        }
        return integer;
    }

    /**
     * Parses the whole string as an integer. Null or text that is not a number gives 0 instead of
     * throwing.
     */
    private static Integer getIntValue(String value) {
        Integer integer = 0;
        try {
            integer = Integer.parseInt(value);
        } catch (Exception e) {

        }
        return integer;
    }

    /**
     * Splits the configured header and footer texts into lines. On a fiscal printer it sends the
     * header first, and only after that job finishes builds and sends the footer. No printer, or
     * one that is not fiscal, means the lines are split but nothing is sent.
     */
    public static void sendHeaderFooter() {

        String SEPARATOR = "\n";

        String sHEADER = GetConfig("CAJA", "FSC_TAX_HEADER");
        final ArrayList<String> linesHeader = new ArrayList<String>();
        if (sHEADER != null) {
            // Splits on each newline and keeps the remainder as the last line. For example, "A\nB"
            // gives ["A", "B"], and "A\n" gives ["A", ""].
            while (sHEADER.indexOf(SEPARATOR) >= 0) {
                linesHeader.add(sHEADER.substring(0, sHEADER.indexOf(SEPARATOR)));
                sHEADER = sHEADER.substring(sHEADER.indexOf(SEPARATOR) + SEPARATOR.length());
            }
            linesHeader.add(sHEADER);
        }

        // Pads to at least three lines. A null or single-line header such as "A" becomes ["A", "",
        // ""], and longer headers are kept whole.
        while (linesHeader.size() < 3)
            linesHeader.add("");

        String sPIE = GetConfig("CAJA", "FSC_TAX_FOOTER");
        ArrayList<String> linesFooter = new ArrayList<String>();
        if (sPIE != null) {
            while (sPIE.indexOf(SEPARATOR) >= 0) {
                linesFooter.add(sPIE.substring(0, sPIE.indexOf(SEPARATOR)));
                sPIE = sPIE.substring(sPIE.indexOf(SEPARATOR) + SEPARATOR.length());
            }
            linesFooter.add(sPIE);
        }
        while (linesFooter.size() < 3)
            linesFooter.add("");

        gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();

        if (DevicePRT != null) {

            // The box is set up the same way as in PrintTicket before cmdHeader builds the header
            // commands.
            if (DevicePRT.IsFiscal()) {

                Fiscal fiscal = new Fiscal(cMain.applicationContext, getIsoRegion(), DevicePRT.GetFiscal_PRT(), DevicePRT.GetFiscal_PRV());
                fiscal.getFiscalBox().setPaymentConvert(getPaymentMethods());
                HashMap<String, Float> taxes = fiscal.getFiscalBox().getTaxesByDefault();
                fiscal.getFiscalBox().initTaxes(taxes, getTaxes());

                final ArrayList<Command> setHeaderCmd = fiscal.getFiscalBox().cmdHeader(linesHeader);

                CustomPrinterEngine Engine = new CustomPrinterEngine(DevicePRT.getResolvedPort(), BaudFromEnum(DevicePRT.getPortSpeed()), DevicePRT);
                Engine.setDataToPrint(null);

                Engine.Print(null, new QueueItemCallback() {
                    @Override
                    public void onRunError(QueueItem item, Exception e) {

                    }

                    @Override
                    public void onReadyToSend(final QueueItem item) {
                        // Unlike the other jobs, this Transmission runs on whatever thread calls
                        // onReadyToSend, with no switch to the main looper.
                        Transmission transmission = new Transmission(fiscal, item.mDevice.getInputStream(), item.mDevice.getOutputStream(), new Transmission.OnTransmissionListener() {
                            @Override
                            public void onOpenDevice(Transmission self) {
                                item.mDevice.CreatePort();
                                item.mDevice.OpenPort();
                                self.setInputStream(item.mDevice.getInputStream());
                                self.setOutputStream(item.mDevice.getOutputStream());
                            }

                            @Override
                            public void onCommandProcessed(Transmission self, Command command) {
                                // After each command the device may swap its output stream. When
                                // refreshOutputStream reports that it did, the Transmission is
                                // pointed at the new one.
                                if (item.mDevice.refreshOutputStream())
                                    self.setOutputStream(item.mDevice.getOutputStream());
                            }

                            @Override
                            public void onFinish(Transmission self, Transmission.Status status) {
                                // The footer is sent from the header's onFinish whatever the
                                // header's status was, and a header failure shows no dialog.
                                // cmdFooter may return null, and then nothing more is sent.
                                item.mDevice.ClosePort();
                                final ArrayList<Command> setFooterCmd = fiscal.getFiscalBox().cmdFooter(linesFooter);
                                if (setFooterCmd != null) {
                                    // A second engine job on the same port carries the footer. It
                                    // opens, refreshes and closes the port just as the header job
                                    // does.
                                    CustomPrinterEngine Engine = new CustomPrinterEngine(DevicePRT.getResolvedPort(), BaudFromEnum(DevicePRT.getPortSpeed()), DevicePRT);
                                    Engine.setDataToPrint(null);

                                    Engine.Print(null, new QueueItemCallback() {
                                        @Override
                                        public void onRunError(QueueItem item, Exception e) {

                                        }

                                        @Override
                                        public void onReadyToSend(final QueueItem item) {
                                            Transmission transmission = new Transmission(fiscal, item.mDevice.getInputStream(), item.mDevice.getOutputStream(), new Transmission.OnTransmissionListener() {
                                                @Override
                                                public void onOpenDevice(Transmission self) {
                                                    item.mDevice.CreatePort();
                                                    item.mDevice.OpenPort();
                                                    self.setInputStream(item.mDevice.getInputStream());
                                                    self.setOutputStream(item.mDevice.getOutputStream());
                                                }

                                                @Override
                                                public void onCommandProcessed(Transmission self, Command command) {
                                                    if (item.mDevice.refreshOutputStream())
                                                        self.setOutputStream(item.mDevice.getOutputStream());
                                                }

                                                @Override
                                                public void onFinish(Transmission self, Transmission.Status status) {
                                                    item.mDevice.ClosePort();
                                                }

                                                @Override
                                                public boolean onWaitForCTS(Transmission self) {
                                                    return item.mDevice.waitForCTS();
                                                }
                                            });
                                            transmission.commandToProcess(setFooterCmd);
                                            transmission.run();
                                        }

                                        @Override
                                        public boolean onGetManualSend(QueueItem item) {
                                            return true;
                                        }
                                    });
                                }
                            }

                            @Override
                            public boolean onWaitForCTS(Transmission self) {
                                return item.mDevice.waitForCTS();
                            }
                        });
                        transmission.commandToProcess(setHeaderCmd);
                        transmission.run();
                    }

                    @Override
                    public boolean onGetManualSend(QueueItem item) {
                        return true;
                    }
                });

            }
        }
    }

    /**
     * True only when a printer is configured and marked fiscal. The device is loaded again on each
     * call.
     */
    public static boolean IsImpresoraFiscal() {
        gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();
        return DevicePRT != null && DevicePRT.IsFiscal();
    }

    /**
     * Selects the event code FiscalizeTicket sends, and whether a proforma number is taken and
     * rolled back.
     */
    public enum FiscalKindEnum {
        NormalSale, NormalRefund, ProformaSale, ProformaRefund
    }

    /**
     * Receives the final status of FiscalizeTicket: ERROR, TIMEOUT or the status that ended the
     * Transmission.
     */
    public interface OnFiscalizeListener {
        void onFinished(Transmission.Status status);
    }

    /**
     * Receives a single status from the online, log and PIN calls. Early answers arrive on the
     * calling thread.
     */
    public interface OnFiscalizeStatus {
        void onStatus(Transmission.Status status);
    }

    /**
     * Receives a status and an optional list of device details. The list is null unless a
     * Transmission completed that collects them.
     */
    public interface OnFiscalInformation {
        void onStatus(Transmission.Status status, ArrayList<sdTicketInfoExtra> info);
    }

}
