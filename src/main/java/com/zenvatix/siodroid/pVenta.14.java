package com.zenvatix.siodroid;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pDateRange;
import com.zenvatix.siobase.common.pLogger;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.devices.gsDevicePRTStatus;
import com.zenvatix.siobase.components.viewlib.CustomViewEngine;
import com.zenvatix.siobase.components.viewlib.TemplateManager;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.cZReport;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.structs.ZData;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.components.cPrintParser;
import com.zenvatix.siodroid.database.cDBTicket;

import java.io.IOException;
import java.util.ArrayList;

public class pVenta extends cSiodroidActivity {

	private String CAJA;
	private Context context;
	private Integer CODIGO;

	private sdTicket TICKET;

	/**
	 * Reprints the last charged ticket (cMain.LastCobroCaja / LastCobroCodigo). It goes through
	 * the printer attached to this device when one is configured, and otherwise depends on the
	 * connection kind. Without a printer and with a local connection, the local path is still
	 * tried.
	 */
	void Accion_Reimprimir() {
        // A code of 0 means nothing has been charged yet, so there is nothing to reprint.
        if (cMain.LastCobroCodigo==0)
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_));
        else if (!gsRegionData.GetConfigBoolean("REPRINT_TICKET")) {
            // The REPRINT_TICKET region setting can block every reprint path, including the remote
            // one.
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString("No está permitida la reimpresión de tickets"));
        } else
            if (dDevices.IsDeviceConfiguredPRT()) {
            try {
                // With a device printer the ticket is always read through the local ticket store.
                // The connection kind is not consulted in this branch.
                sdTicket temp = cTicket.getzTicket().GetTicketByCodigo(cMain.LastCobroCaja,
                        cMain.LastCobroCodigo);

                gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();
                if (DevicePRT != null) {
                    // The CLNT/FORMATO setting selects the ticket layout. A missing or empty value
                    // means layout 1. Any other value must be an integer text, or parseInt throws
                    // and the catch below ends the reprint with no message.
                    String sFormato = gsConfigData.GetConfig("CLNT", "FORMATO");
                    int iFormato=1;
                    if (!pBasics.isNotNullAndEmpty(sFormato))
                        iFormato=1;
                    else
                        iFormato= Integer.parseInt(sFormato);
                    // The flags passed here are the same as in the local case below, so both paths
                    // print the ticket the same way.
                    cPrintParser.PrintTicket(cTicket.getzTicket(),temp, iFormato, true, false, true);
                    // The port is closed first and then disposed once the print is done, so the
                    // next print can load the printer again.
                    DevicePRT.ClosePort();
                    DevicePRT.DisposePort();
                }

            } catch (Exception e) {}

            } else
                switch (cCore.ConnectionKind) {
                    case local:
                        try {
                            // Same steps as the device-printer branch. Here a missing printer is
                            // reported to the user instead of being skipped.
                            sdTicket temp = cTicket.getzTicket().GetTicketByCodigo(cMain.LastCobroCaja,
                                    cMain.LastCobroCodigo);

                            gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();
                            if (DevicePRT != null) {
                                String sFormato = gsConfigData.GetConfig("CLNT", "FORMATO");
                                int iFormato=1;
                                if (!pBasics.isNotNullAndEmpty(sFormato))
                                    iFormato=1;
                                else
                                    iFormato= Integer.parseInt(sFormato);
                                cPrintParser.PrintTicket(cTicket.getzTicket(),temp, iFormato, true, false, true);
                                DevicePRT.ClosePort();
                                DevicePRT.DisposePort();
                            } else
                                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),  cCommon.getLanguageString(R.string.No_tiene_ninguna_impresora_definida_en_el_programa_));
                        } catch (Exception e) {}

                    break;
                    case siodroid:
                    case sioges:
                    // Remote connections send the reprint request to the server. REPRINT=true
                    // marks it as a copy, and TRAINING carries the current training mode.
                    cDBTicket.cCommPrintTicket cCommInstance = new cDBTicket.cCommPrintTicket();
                    cDBTicket.cCommPrintTicketData DATA=new cDBTicket.cCommPrintTicketData();
                    DATA.CAJA=cMain.LastCobroCaja;
                    DATA.CODIGO=cMain.LastCobroCodigo;
                    DATA.TRAINING=cMain.TRAINING;
                    DATA.REPRINT=true;
                    cCommInstance.execute(DATA);
                    break;
            }
    }

    /**
     * Emails the last charged ticket. If it cannot be read, nothing is sent and no message is
     * shown.
     */
    void Accion_EmailLastTicket() {
        if (cMain.LastCobroCodigo == 0)
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_));
        else {
            sdTicket temp = cTicket.getzTicket().GetTicketByCodigo(cMain.LastCobroCaja,
                    cMain.LastCobroCodigo);
            if (temp != null)
                cCobroRapido.SendTicketEmail(temp,"",null);
        }

    }

    /**
     * Reprints the last charged ticket as a gift ticket, only after the user confirms.
     */
    void Accion_Regalo() {
        if (cMain.LastCobroCodigo==0)
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_));
        else {
            pQuestion PQ=new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario)
                    ,cCommon.getLanguageString(R.string._Desea_realmente_reimprimir_el_ultlimo_ticket_como_ticket_regalo__), context);
            // PQ.Run() returns the answer, and only a confirmed answer continues.
            if (PQ.Run()) {
                if (dDevices.IsDeviceConfiguredPRT()) {
                    try {
                        sdTicket temp = cTicket.getzTicket().GetTicketByCodigo(cMain.LastCobroCaja,
                                cMain.LastCobroCodigo);

                        // Layout rule as in a normal reprint: an empty CLNT/FORMATO means layout
                        // 1, and any other value is parsed as an integer.
                        String sFormato = gsConfigData.GetConfig("CLNT", "FORMATO");
                        if(dDevices.IsDeviceConfiguredPRT()) {
                            if(cCommon.isNotNullAndEmpty(sFormato))
                                cTicket.getzTicket().PrintTicketRegalo(temp, Integer.parseInt(sFormato), true);
                            else
                                cTicket.getzTicket().PrintTicketRegalo(temp, 1, true);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    switch (cCore.ConnectionKind) {
                        case local: {
                            try {
                                sdTicket temp = cTicket.getzTicket().GetTicketByCodigo(cMain.LastCobroCaja,
                                        cMain.LastCobroCodigo);

                                String sFormato = gsConfigData.GetConfig("CLNT", "FORMATO");
                                if (dDevices.IsDeviceConfiguredPRT()) {
                                    if (cCommon.isNotNullAndEmpty(sFormato))
                                        cTicket.getzTicket().PrintTicketRegalo(temp, Integer.parseInt(sFormato), true);
                                    else
                                        cTicket.getzTicket().PrintTicketRegalo(temp, 1, true);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                        case sioges:
                        case siodroid: {
                            // On a remote connection the server prints the gift ticket. The same
                            // cash register, code and training flag identify it.
                            cDBTicket.cCommPrintTicketRegalo cCommProformaInstance = new cDBTicket.cCommPrintTicketRegalo();
                            cDBTicket.cCommPrintTicketRegaloData DATA = new cDBTicket.cCommPrintTicketRegaloData();
                            DATA.TRAINING = cMain.TRAINING;
                            DATA.CAJA = cMain.LastCobroCaja;
                            DATA.CODIGO = cMain.LastCobroCodigo;
                            cCommProformaInstance.execute(DATA);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Collects the visible text of the items a template produced, keeping their order. Items with
     * no text, or with the literal text "null", are left out. An empty input gives an empty list.
     */
    protected static ArrayList<String> GetTextFromCreatedItems(ArrayList<TemplateManager.TemplateCreatedItem> tcItems) {
        ArrayList<String> LIST=new ArrayList<String>();
        for (TemplateManager.TemplateCreatedItem TCI: tcItems) {
            if(TCI._Image!=null) {
            }
            if(TCI._AccessText!=null && !pBasics.isEquals(TCI._AccessText.getText(),"null"))
                LIST.add(TCI._AccessText.getText());
        }

        return LIST;
    }

    public void Accion_PrintX(final boolean Print_Articulos, final boolean Print_Tramos) {
        // This is a non-modal question, so the X report only starts from the callback, when the
        // answer is OK. Any failure in it is swallowed.
        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.DESEA_IMPRIMIR_X_EMPLEADO_ONLY), context,
                new pQuestion.OnDialogResult() {
                    @Override
                    public void onResult(Object sender, pQuestion.DialogResult resultado) {
                        if(resultado == pQuestion.DialogResult.OK) {
                            try {
                                Accion_PrintXInternal(Print_Articulos, Print_Tramos);
                            }catch (Exception ex) {
                            }
                        }
                    }
                }
        );

    }

    /**
     * Prints the X report for the current employee, but only when the printer status check returns
     * Ok. It also throws IOException.
     */
    public void Accion_PrintXInternal(final boolean Print_Articulos, final boolean Print_Tramos) throws IOException{
        gsDevicePRTStatus.getPrinterStatusAndQuestion(
                dDevices.LoadDevicePRT(),
                new gsDevicePRTStatus.PrinterStatusListener() {
                    @Override
                    public void onResult(gsDevicePRTStatus.Status status) {
                        if (status == gsDevicePRTStatus.Status.Ok) {
                            try {
                                pDateRange valor1 = new pDateRange();
                                // An X report over all dates, not a date range, with the ZKIND.X
                                // totals.
                                valor1.AllDates = true;
                                cZReport.GenerateZ(cZReport.ZKIND.X, Print_Articulos, Print_Tramos, valor1, 0, false,
                                    new cZReport.ZGeneratedCallback() {
                                        @Override
                                        public void onGenerated(final ZData receipt) {

                                            try {
                                                // The generation callback may arrive on a thread
                                                // without a looper. Looper.prepare throws if the
                                                // thread already has one, so that case is ignored.
                                                // The printing itself is posted to the main thread
                                                // below.
                                                Looper.prepare();
                                            } catch (Exception ex) {

                                            }

                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {

                                                try {

                                                    if (receipt != null) {
                                                            String PruebaReceipt="PruebaReceipt";
                                                            // This prints the receipt. Everything after it only
                                                            // builds the Belgian log copy.
                                                            cPrintParser.PrintXOnlyEmployee(receipt, cMain.USUARIO);
                                                            String REGION_PREFIX="";
                                                            float fCorrector;


                                                            float SIZECOMPRESS = 11;
                                                            float SIZENORMAL = 15;

                                                            ArrayList<TemplateManager.TemplateCreatedItem> tCIL=null;

                                                            // En Bélgica el contenido del informe X también se registra en el log
                                                            if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {

                                                                TemplateManager TM = null;

                                                                {
                                                                    TemplateManager templateManagerLog;
                                                                    templateManagerLog = new TemplateManager();

                                                                    templateManagerLog.PrintLanguage = cCore.LanguageIdPrinter;
                                                                    //AA es el tamaño de la pantalla al que se quiere escalar
                                                                    double AA = pBasics.getScreenInches((Activity) psCommon.context) - 3;
                                                                    if (AA < 0)
                                                                        AA = 0;
                                                                    fCorrector = (float) (1f + 0.0667f * AA);
                                                                    templateManagerLog.sizeCompress = 7.9f * fCorrector;
                                                                    templateManagerLog.sizeNormal = 12f * fCorrector;
                                                                    // These fixed values replace the scaled sizes just
                                                                    // computed, so the effective sizes are 11 and 15.
                                                                    templateManagerLog.sizeCompress = SIZECOMPRESS;
                                                                    templateManagerLog.sizeNormal = SIZENORMAL;

                                                                    gsDevicePRT DevicePRTLog = dDevices.LoadDevicePRT();

                                                                    // With no printer loaded, the default character
                                                                    // table asset is used. Otherwise the printer's own
                                                                    // command-character file is used.
                                                                    if (DevicePRTLog == null)
                                                                        templateManagerLog.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
                                                                    else
                                                                        templateManagerLog.Init(cCore.context.getAssets().open(DevicePRTLog.Get_Command_Characters()));

                                                                    templateManagerLog.DevicePRT = DevicePRTLog;

                                                                    // The region prefix becomes a subfolder only when it
                                                                    // is not empty. For example, "xy" gives
                                                                    // "xml/xy/Xemployee.xml", and an empty prefix gives
                                                                    // "xml/Xemployee.xml".
                                                                    REGION_PREFIX = cTicket.getRegionPrefixForPrinting();
                                                                    if (pBasics.isNotNullAndEmpty(REGION_PREFIX))
                                                                        REGION_PREFIX = REGION_PREFIX + "/";

                                                                    {
                                                                        TM = new TemplateManager();
                                                                        TM.PrintLanguage = cCore.LanguageIdPrinter;

                                                                        // fCorrector is assigned above in this block, so it
                                                                        // is set by the time it is read here.
                                                                        TM.sizeCompress = 7.9f * fCorrector;
                                                                        TM.sizeNormal = 12f * fCorrector;
                                                                        TM.sizeCompress = SIZECOMPRESS;
                                                                        TM.sizeNormal = SIZENORMAL;

                                                                        if (DevicePRTLog == null)
                                                                            TM.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
                                                                        else
                                                                            TM.Init(cCore.context.getAssets().open(DevicePRTLog.Get_Command_Characters()));

                                                                        TM.DevicePRT = DevicePRTLog;

                                                                        TM.LoadTemplate(cCore.context.getAssets().open("xml/" + REGION_PREFIX + "Xemployee" + ".xml"), "ES", PruebaReceipt, "xml/"+"Xemployee"+".xml");
                                                                    }

                                                                    CustomViewEngine EngineLog = new CustomViewEngine();
                                                                    EngineLog.setDataToPrint(receipt);

                                                                    try {
                                                                        // A rendering or logging failure is only printed to
                                                                        // the stack trace. The X report has already been
                                                                        // printed by then.
                                                                        tCIL = EngineLog.Print(TM, "ES", PruebaReceipt);
                                                                        pLogger.AddRawEntry(GetTextFromCreatedItems(tCIL));
                                                                    } catch (Exception ex) {
                                                                        ex.printStackTrace();
                                                                    }

                                                                }
                                                            }
                                                    }
                                                }catch (Exception ex) {
                                                }
                                            }
                                        });
                                        }
                                    }
                                );
                            }catch (Exception ex) {}
                        }
                    }
                }, context);
    }

    /**
     * Saves the ticket being edited, without unlocking it, before starting the proforma. With no
     * ticket in edition, only a message is shown.
     */
    void Accion_Proforma() {
        if (TICKET != null) {
            cDBTicket.cCommSaveTicket cCommInstance = new  cDBTicket.cCommSaveTicket();
            cDBTicket.cCommSaveTicketData DATA = new cDBTicket.cCommSaveTicketData();
            DATA.TRAINING = cMain.TRAINING;
            DATA.TICKET = TICKET;
            DATA.UNLOCK = false;
            cCommInstance.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                @Override
                public void onCompleted(final syTickets.syResult resultado, final sdTicket elemento) {

                    // On a remote connection, the saved ticket is read back from the server and
                    // copied into TICKET, so the proforma uses the server's values.
                    if (cCore.ConnectionKind!=cCore.ConnectionKindEnum.local) {
                        cDBTicket.cCommGetTicket cCommRInstance = new cDBTicket.cCommGetTicket();
                        cDBTicket.cCommGetTicketData RDATA = new cDBTicket.cCommGetTicketData();
                        RDATA.TRAINING = cMain.TRAINING;
                        RDATA.CAJA = TICKET.GetCabecera().getCaja();
                        RDATA.CODIGO = TICKET.GetCabecera().getNumticket();
                        cCommRInstance.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                            @Override
                            public void onCompleted(syTickets.syResult resultado, sdTicket elemento) {
                                // Only a syOK read continues. On any other result, proforma phase
                                // 1 is not started.
                                if (resultado == syTickets.syResult.syOK) {
                                    if (elemento != null)
                                        cTicket.getzTicket().DuplicarTicketCompleto(elemento, TICKET);
                                    // doProformaFase1 must run on the main thread. It is called
                                    // directly when already there, and posted otherwise.
                                    if (Looper.myLooper()==Looper.getMainLooper()) {
                                        doProformaFase1(TICKET);
                                    } else {
                                        Handler mainHandler = new Handler(Looper.getMainLooper());
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                doProformaFase1(TICKET);
                                            }
                                        });
                                    }
                                }
                            }
                        });
                        cCommRInstance.execute(RDATA);
                    } else {
                        // A local connection skips the read-back and goes to phase 1 with TICKET
                        // as saved.
                        if (Looper.myLooper()==Looper.getMainLooper()) {
                            doProformaFase1(TICKET);
                        } else {
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    doProformaFase1(TICKET);
                                }
                            });
                        }
                    }
                }
            });
            cCommInstance.execute(DATA);
        } else {
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.No_hay_ningun_ticket_en_edicion_));
        }

    }
}
