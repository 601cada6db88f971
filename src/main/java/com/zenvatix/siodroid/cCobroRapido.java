/*
 * Settles a ticket's payment in stages and reports success or failure through
 * OnCobroRapidoListener. FinalizarFast can add a single automatic payment line first; doFinalizar
 * then checks region rules and the outstanding amount and asks whether the fiscal device is
 * online. Card lines are then charged one at a time through CobroTef, CobroTefPartial and the
 * exporter callbacks, and the chain moves on through doFinalizarPostTef, continueFinalizar,
 * continueFinalizarPostNameCodeReceipt and continueFinalizarPostFiscal, which fiscalize, save,
 * print and email a copy of the ticket. Many steps finish asynchronously, so the card loop keeps
 * its state in fields that the callbacks read back. TICKET, context and RECOBRO must be set before
 * any of this starts. Card voids run through doVoid and OEPB_VOID, which call each other until no
 * card payment is left to void.
 */
package com.zenvatix.siodroid;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.components.devices.gsDeviceDRA;
import com.zenvatix.siobase.components.devices.gsDeviceTEF;
import com.zenvatix.siobase.components.devices.gsDeviceVFD;
import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siobase.components.viewlib.TemplateManager;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.assist.aArticulosHelper;
import com.zenvatix.siodroid.commons.persistence.cCocina;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;
import com.zenvatix.siodroid.commons.syncro.syTickets;
import com.zenvatix.siodroid.components.cPrintParser;
import com.zenvatix.siodroid.components.cTicketPreview;
import com.zenvatix.siodroid.database.cDBMediosPago;
import com.zenvatix.siodroid.database.cDBTicket;
import com.zenvatix.siodroid.database.cDBUsuarios;
import com.zenvatix.siodroid.database.cPersistMedios;
import com.zenvatix.siodroid.exporters.cExporterPaymentSkeleton;
import com.zenvatix.siodroid.fiscalization.Transmission;
import com.zenvatix.siodroid.helpers.cCobroCambioNombre;
import com.zenvatix.siodroid.reports.aListadoZClosed;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Holds one settlement at a time: the fields below are read and rewritten by several chained steps
 * and callbacks, so an instance should not drive two tickets at once.
 */
public class cCobroRapido {

    /**
     * Number of card lines in state A with an empty PAYMENT_PREAUTH, counted by the two-argument
     * CobroTef; the gratuity split compares it with PAGO_ACTUAL to find the last card payment.
     */
    int NUMERO_PAGOS;
    /**
     * Incremented by CobroTefPartial before each exporter-based card charge, so it counts from 1;
     * it is reset to 0 only by the two-argument CobroTef.
     */
    int PAGO_ACTUAL;
    /**
     * ACTUAL_GRATUITY is the share of TOTAL_GRATUITY already given to earlier card charges, and
     * TOTAL_GRATUITY is the sum of the tip lines in state A; both are set by the two-argument
     * CobroTef.
     */
    Double ACTUAL_GRATUITY;
    Double TOTAL_GRATUITY;
    /**
     * Sum of TotalRecibido over the card lines still to be charged, recomputed in doFinalizar's
     * fiscal-status callback; a value of zero sends the flow straight past the terminal.
     */
    private double AMMOUNT;
    /**
     * Count of the same card lines; above 1, a voucher is printed inside each payment callback,
     * and at 1 or below the standalone voucher is printed after the ticket is saved instead.
     */
    private int NUM_PAGOS_TARJETA;

    /**
     * Optional customer display and cash drawer; every use checks for null, so leaving them unset
     * just skips those steps.
     */
    public gsDeviceVFD DeviceVFD;
    public gsDeviceDRA DeviceDRA;
    /**
     * When set, its view is frozen at the start of doFinalizarPostTef so the preview stops
     * updating while the ticket is being settled.
     */
    public cTicketPreview CTICKETPREVIEW;

    public Context context;
    public sdTicket TICKET;
    /**
     * Read with RECOBRO==false, which unboxes it, so it must not be null. When true, fiscal
     * numbering, cobro user and date, printing and email are skipped and the listener is simply
     * told true after saving.
     */
    public Boolean RECOBRO;

    /**
     * Vale that CobroTefContinue hands to doFinalizarPostTef when an external charge reports its
     * result.
     */
    private sdTicketPago ELVALE_INTERNO;
    /**
     * Vale and paid amount saved before each card charge so that the asynchronous payment
     * callbacks can resume CobroTef with the same arguments.
     */
    sdTicketPago _PERSISTENTE_ELVALE;
    Float _PERSISTENCE_PAGADO;

    /**
     * Set by FinalizarFast; it chooses which payment medium the automatic line uses and is checked
     * again in CobroTef.
     */
    private FastCobroKindEnum mFastCobroKind = FastCobroKindEnum.None;
    public enum FastCobroKindEnum{
        NotAnalyzed,
        None,
        Cash,
        CreditCard,
    }

    /**
     * Factor applied to both the payments and the ticket total in getPendiente; at its initial
     * value of 1 the comparison is in the ticket's own currency.
     */
    float currencyConversion = 1;
    /**
     * Running sum of TotalRecibido over lines in state A or T, added to by doFinalizar and handed
     * to CobroTef as its Pagado argument.
     */
    float Pagado = 0;
    /**
     * Void requests built so far, created on first need; entries are matched to payment lines
     * through referenceNumber against PAYMENT_ID, and the last entry is the one sent to the
     * terminal.
     */
    ArrayList<cTicket.zTicket.VoidInfoPayment> voidInfoPayment;
    /**
     * Only read here: when non-null it decides whether a standalone voucher is printed without
     * IMPRACTIVA and whether the voucher is emailed.
     */
    public cExporterPaymentSkeleton mEXPY = null;
    /**
     * Amount of the card line picked by the three-argument CobroTef, kept in a field because the
     * prefetch callback uses it later.
     */
    float ammount_cobrotef = 0;
    /**
     * Fiscal reference prefetched once per settlement as caja + "/" + formatted number; once it is
     * non-empty, later card charges skip the prefetch.
     */
    String NUM_DE_FACTURA = "";
    /**
     * Card line currently being charged, chosen as the first unprocessed card line in CobroTef.
     */
    sdTicketPago LINEA_PAGO_ACTUAL = null;


    /**
     * Callback for each exporter-based card charge started by CobroTefPartial. On success it
     * reconciles any gratuity the terminal reports, stores the payment data in the line and
     * resumes the card loop; on any other result it starts voiding the card payments already taken
     * and reports failure.
     */
    cExporterPaymentSkeleton.OnExporterPaymentCallBack OEPC_Standard = new cExporterPaymentSkeleton.OnExporterPaymentCallBack() {
        @Override
        public void onResult(Object sender, cExporterPaymentSkeleton.PaymentResult resultado, String message, int errorcode, cTicket.PaymentStructCommon paymentinfo, sdTicketPago tpago) {
            switch (resultado){
                case Success:
                    // Builds a fresh exporter for the configured TEF device only to read the
                    // gratuity out of paymentinfo; an empty value leaves the gratuity at 0.
                    double THE_GRATUITY = 0;
                    cExporterPaymentSkeleton SKE = cExporterPaymentSkeleton.instantiatePayment(dDevices.LoadDeviceTEF().getDeviceModel().getDeviceCode(),
                            dDevices.LoadDeviceTEF().getPort());
                    if (SKE!=null){
                        if (pBasics.isNotNullAndEmpty(SKE.GetGratuity(paymentinfo))) {
                            THE_GRATUITY = Double.valueOf(SKE.GetGratuity(paymentinfo));
                        }
                    }

                    // Compares what the terminal charged (base plus gratuity) with the line. For
                    // example, a 20.00 line answered with 20.00 plus a 3.00 gratuity gives 23.00,
                    // so 3.00 is added to ANYADIR_GRATUITY and the line is rewritten to 23.00 in
                    // all three amount fields.
                    float F1 = Float.valueOf(paymentinfo.transactionAmount)+(float)THE_GRATUITY;
                    if (F1!=(tpago.getImporte())){
                        ANYADIR_GRATUITY+=(F1-tpago.getImporte());

                        tpago.setImporte(F1);
                        tpago.setTotalRecibido(F1);
                        tpago.setImporteDivisa(F1);
                    }

                    if (paymentinfo!=null) {
                        cTicket.SaveInfoPaymentToPago(paymentinfo, tpago);

                        // Kept as the base amount so that a later post-authorisation without tip
                        // can charge exactly this figure.
                        THE_BASE_AMMOUNT = Float.valueOf(paymentinfo.transactionAmount);
                    }

                    // With several card payments, each voucher is printed here as soon as its
                    // charge succeeds.
                    if (NUM_PAGOS_TARJETA>1){
                        try {
                            cPrintParser.PrintVoucher(cTicket.getzTicket(), TICKET, paymentinfo, true, cTicket.voucherKindEnum.bothCopy, false, isTipsEntered(TICKET), isTipsEnabled(TICKET));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    // Resumes the loop with the values saved before the charge. CobroTef picks the
                    // first card line in state A whose PAYMENT_PREAUTH is empty, so the loop moves
                    // on only if the line just charged now carries a PAYMENT_PREAUTH value.
                    CobroTef(_PERSISTENCE_PAGADO, _PERSISTENTE_ELVALE, paymentinfo);
                    break;
                // A denied or failed charge voids every card payment already recorded, through the
                // recursive doVoid, before telling the listener false.
                case Denied:
                    doVoid(false, null);
                    CobroRapidoListener(false);
                    break;
                default:
                    doVoid(false, null);
                    CobroRapidoListener(false);
                    break;
            }
        }
    };

    boolean SINGLE_VOID;
    Float THE_ENTERED_TIP = 0.0F;
    Float THE_BASE_AMMOUNT = 0.0F;
    double ANYADIR_GRATUITY = 0;

    /**
     * Callback for a tip-adjustment flow. On success it adds a tip payment line for
     * THE_ENTERED_TIP and continues the card loop; on denial it asks whether to finish without
     * tip.
     */
    cExporterPaymentSkeleton.OnExporterPaymentCallBack OEPC_ForTips = new cExporterPaymentSkeleton.OnExporterPaymentCallBack() {
        @Override
        public void onResult(Object sender, cExporterPaymentSkeleton.PaymentResult resultado, String message, int errorcode, cTicket.PaymentStructCommon paymentinfo, sdTicketPago tpago) {
            switch (resultado){
                case Success:
                    // Scans every medium and keeps the code of the last one whose Tipo is P; if
                    // there is none, the code stays empty and the new line gets no name or image.
                    String CODIGOPAGO_ANTERIOR = "";
                    gsGenericDataSource VACT = new gsGenericDataSource(null);
                    VACT.setConnectionId("main");
                    VACT.setIsReadOnly(true);
                    VACT.setQuery("SELECT * from tm_MediosPago");
                    VACT.ActivateDataConnection();
                    android.database.Cursor THECURSOR = VACT.GetCursor().getCursor();
                    THECURSOR.moveToFirst();
                    while (!THECURSOR.isAfterLast()) {
                        if (THECURSOR.getString(THECURSOR.getColumnIndex("Tipo")) != null)
                            if (THECURSOR.getString(THECURSOR.getColumnIndex("Tipo")).equals("P")) {
                                CODIGOPAGO_ANTERIOR = THECURSOR.getString(THECURSOR.getColumnIndex("Codigo"));
                            }

                        THECURSOR.moveToNext();
                    }

                    THECURSOR.close();
                    VACT.CloseDataConnection();
                    VACT.Destroy();

                    // The tip line gets THE_ENTERED_TIP in its received, amount and
                    // currency-amount fields, state A, the current user and the configured caja
                    // (or "01" when unset).
                    sdTicketPago TP = TICKET.AddLineaPago();
                    ContentValues rowPago = cTicket.GetMedioPagoByCodigo(CODIGOPAGO_ANTERIOR);
                    if (rowPago != null) {
                        TP.setMedioPago_Nombre(rowPago.getAsString("Nombre"));
                        TP.setMedioPago_Imagen(rowPago.getAsByteArray("Imagen"));
                    }

                    TP.setMedioPago(CODIGOPAGO_ANTERIOR);
                    TP.setTotalRecibido(THE_ENTERED_TIP);
                    TP.setEstado("A");
                    TP.setFechaCreacion(pBasics.getFieldFromDate(new Date()));
                    TP.setUsuarioCreacion(cCore._CodigoUsuario);
                    TP.setImporte(THE_ENTERED_TIP);
                    String CAJA = gsConfigData.GetConfig("CAJA", "CAJA");
                    if (pBasics.isNotNullAndEmpty(CAJA) == false)
                        CAJA = "01";
                    TP.setCajaCobro(CAJA);
                    String DivisaActual = gsConfigData.GetConfig("CLNT", "DIVISA");
                    TP.setDivisa(DivisaActual);
                    TP.setImporteDivisa(THE_ENTERED_TIP);

                    // The payment data goes into tpago, the card line being processed, not into
                    // the new tip line.
                    cTicket.SaveInfoPaymentToPago(paymentinfo, tpago);

                    if (NUM_PAGOS_TARJETA>1){
                        try {
                            cPrintParser.PrintVoucher(cTicket.getzTicket(), TICKET, paymentinfo, true, cTicket.voucherKindEnum.bothCopy, false, isTipsEntered(TICKET), isTipsEnabled(TICKET));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    CobroTef(_PERSISTENCE_PAGADO, _PERSISTENTE_ELVALE, paymentinfo);
                    break;
                // Denied tip: a yes answer re-runs the charge as a post-authorisation of
                // THE_BASE_AMMOUNT with a zero tip, answered by OEPC_ForNoAuthorizedTips; a no
                // answer stores the payment with the extra "S" argument and continues the loop
                // unchanged.
                case Denied:
                    boolean resultadoPregunta = new pQuestion(cComponentsCommon.getMasterLanguageString("Guardar"),
                            cComponentsCommon.getMasterLanguageString("¿Desea finalizar ahora la transacción sin propina?"), context).Run();

                    if (resultadoPregunta==true){

                        gsDeviceTEF DeviceTEF = dDevices.LoadDeviceTEF();
                        cExporterPaymentSkeleton SKE = cExporterPaymentSkeleton.instantiatePayment(DeviceTEF.getDeviceModel().getDeviceCode(),
                                DeviceTEF.getPort());
                        if (SKE!=null){
                            SKE.startPaymentProcedure(context);
                            SKE.mCallerActivity = (Activity) context;

                            SKE.setOnExporterPaymentCallBack(OEPC_ForNoAuthorizedTips);

                            DecimalFormat dFormatCodTicket = new DecimalFormat("0000000", psCommon.siodroidDecimalFormatSymbols);
                            DecimalFormat dFormatLinPago = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);

                            String REF = TICKET.GetCabecera().getCaja()+
                                    dFormatCodTicket.format(TICKET.GetCabecera().getNumticket())+
                                    dFormatLinPago.format(tpago.getLinea());

                            SKE.doPostAuth(context, THE_BASE_AMMOUNT.floatValue(), 0d, -1, REF, paymentinfo, tpago);
                        }

                    }else{
                        cTicket.SaveInfoPaymentToPago(paymentinfo, tpago, "S");

                        if (NUM_PAGOS_TARJETA>1){
                            try {
                                cPrintParser.PrintVoucher(cTicket.getzTicket(), TICKET, paymentinfo, true, cTicket.voucherKindEnum.bothCopy, false, isTipsEntered(TICKET), isTipsEnabled(TICKET));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        CobroTef(_PERSISTENCE_PAGADO, _PERSISTENTE_ELVALE, paymentinfo);
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Callback for the tip-less post-authorisation. Success and denial both store the payment data
     * (denial with the extra "S" argument), print the per-payment voucher when there are several
     * cards, and continue the card loop, so neither stops the settlement.
     */
    cExporterPaymentSkeleton.OnExporterPaymentCallBack OEPC_ForNoAuthorizedTips = new cExporterPaymentSkeleton.OnExporterPaymentCallBack() {
        @Override
        public void onResult(Object sender, cExporterPaymentSkeleton.PaymentResult resultado, String message, int errorcode, cTicket.PaymentStructCommon paymentinfo, sdTicketPago tpago) {
            switch (resultado){
                case Success:
                    cTicket.SaveInfoPaymentToPago(paymentinfo, tpago);

                    if (NUM_PAGOS_TARJETA>1){
                        try {
                            cPrintParser.PrintVoucher(cTicket.getzTicket(), TICKET, paymentinfo, true, cTicket.voucherKindEnum.bothCopy, false, isTipsEntered(TICKET), isTipsEnabled(TICKET));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    CobroTef(_PERSISTENCE_PAGADO, _PERSISTENTE_ELVALE, paymentinfo);
                    break;
                case Denied:
                    cTicket.SaveInfoPaymentToPago(paymentinfo, tpago, "S");

                    if (NUM_PAGOS_TARJETA>1){
                        try {
                            cPrintParser.PrintVoucher(cTicket.getzTicket(), TICKET, paymentinfo, true, cTicket.voucherKindEnum.bothCopy, false, isTipsEntered(TICKET), isTipsEnabled(TICKET));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    CobroTef(_PERSISTENCE_PAGADO, _PERSISTENTE_ELVALE, paymentinfo);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Clears the customer display when one is configured.
     */
    public void VFD_Clear(){
        if (DeviceVFD!=null) {DeviceVFD.Command_SendClear(); }
    }
    /**
     * Sums TotalRecibido over lines in state A or T into a local that hides the Pagado field, and
     * shows the ticket number, total, paid amount and the change from CalcularCambio on the
     * display.
     */
    public void VFD_Preview() {
        Float Pagado = Float.valueOf(0);
        for (sdTicketPago tPA : TICKET.GetPagosTicket()) {
            if (pBasics.isEquals(tPA.getEstado(), "A") || pBasics.isEquals(tPA.getEstado(), "T"))
                Pagado += tPA.getTotalRecibido();
        }
        Float Cambio = cTicket.CalcularCambio(TICKET);
        if (DeviceVFD!=null) {DeviceVFD.Command_ShowPayment(TICKET.GetCabecera().getNumticket(), TICKET.GetCabecera().getImporte(), Pagado, Cambio, cMain.nFormatNoSymbol); }
    }
    public void DRA_OpenDrawer(){
        if (DeviceDRA!=null) {DeviceDRA.Command_OpenDrawer(); }
    }

    /**
     * One-touch settlement. An importe of 0 means the ticket total plus its tip from GetPropina;
     * for example, 25.00 with a 2.50 tip charges 27.50. It adds one payment line for that amount
     * with a medium chosen by fastCobroKind, updates the display and runs doFinalizar. It stops
     * through the listener when there is no ticket or the region checks fail.
     */
    public void FinalizarFast(float importe, FastCobroKindEnum fastCobroKind){
        if (TICKET==null) { CobroRapidoListener(false); return; }

        if (!isReadyToFinalize()){
            CobroRapidoListener(false); return;
        }

        mFastCobroKind = fastCobroKind;

        SimpleDateFormat postFormater = new SimpleDateFormat("yyyyMMddHHmmss");


        float importecobrado = 0;

        if (importe != 0)
            importecobrado = importe;
        else
            importecobrado = (float)(TICKET.GetCabecera().getImporte() + cTicket.GetPropina(TICKET.GetCabecera()));

        // The new line starts with an empty state, which later shows whether a medium was found;
        // its Linea is set to the last index of the payment list.
        sdTicketPago TP = TICKET.AddLineaPago();

        TP.setEstado("");
        TP.setLinea(TICKET.GetPagosTicket().size()-1);

        // CAJA falls back to "01" when the configuration has no value.
        String CAJA = gsConfigData.GetConfig("CAJA", "CAJA");
        if (pBasics.isNotNullAndEmpty(CAJA) == false)
            CAJA = "01";

        gsGenericDataSource VACT = new gsGenericDataSource(null);
        VACT.setConnectionId("main");
        VACT.setIsReadOnly(true);
        VACT.setQuery("SELECT * from tm_MediosPago");
        VACT.ActivateDataConnection();
        android.database.Cursor THECURSOR = VACT.GetCursor().getCursor();
        THECURSOR.moveToFirst();

        // CreditCard takes the last medium whose Tipo is T; every other kind, Cash and None
        // included, takes the last one whose Tipo is C. Without a match the first row of
        // tm_MediosPago is used; with an empty table the line keeps an empty state.
        switch (mFastCobroKind){
            case CreditCard:
                while (!THECURSOR.isAfterLast()) {
                    if (THECURSOR.getString(THECURSOR.getColumnIndex("Tipo")) != null)
                        if (THECURSOR.getString(THECURSOR.getColumnIndex("Tipo")).equals("T")) {
                            TP.setEstado("A");
                            TP.setMedioPago(THECURSOR.getString(THECURSOR.getColumnIndex("Codigo")));
                            TP.setMedioPago_Nombre(THECURSOR.getString(THECURSOR.getColumnIndex("Nombre")));
                            TP.setMedioPago_Imagen(THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen")));
                        }
                    THECURSOR.moveToNext();
                }
                if (pBasics.isEquals(TP.getEstado(), "")) {
                    THECURSOR.moveToFirst();
                    if (!THECURSOR.isAfterLast()) {
                        TP.setEstado("A");
                        TP.setMedioPago(THECURSOR.getString(THECURSOR.getColumnIndex("Codigo")));
                        TP.setMedioPago_Nombre(THECURSOR.getString(THECURSOR.getColumnIndex("Nombre")));
                        TP.setMedioPago_Imagen(THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen")));
                    }
                }
                break;
            default:
                while (!THECURSOR.isAfterLast()) {
                    if (THECURSOR.getString(THECURSOR.getColumnIndex("Tipo")) != null)
                        if (THECURSOR.getString(THECURSOR.getColumnIndex("Tipo")).equals("C")) {
                            TP.setEstado("A");
                            TP.setMedioPago(THECURSOR.getString(THECURSOR.getColumnIndex("Codigo")));
                            TP.setMedioPago_Nombre(THECURSOR.getString(THECURSOR.getColumnIndex("Nombre")));
                            TP.setMedioPago_Imagen(THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen")));
                        }
                    THECURSOR.moveToNext();
                }
                if (pBasics.isEquals(TP.getEstado(), "")) {
                    THECURSOR.moveToFirst();
                    if (!THECURSOR.isAfterLast()) {
                        TP.setEstado("A");
                        TP.setMedioPago(THECURSOR.getString(THECURSOR.getColumnIndex("Codigo")));
                        TP.setMedioPago_Nombre(THECURSOR.getString(THECURSOR.getColumnIndex("Nombre")));
                        TP.setMedioPago_Imagen(THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen")));
                    }
                }
                break;
        }

        // The cursor, connection and data source are released before the line is filled, since
        // only the values already copied are needed.
        THECURSOR.close();
        VACT.CloseDataConnection();
        VACT.Destroy();

        TP.setTotalRecibido(importecobrado);
        TP.setFechaCreacion(postFormater.format(new Date()));
        TP.setUsuarioCreacion(cMain.USUARIO);
        TP.setImporte(importecobrado);
        TP.setCajaCobro(CAJA);
        // The line is stored with currency "1" and a zero currency amount, unlike manual lines,
        // which copy the amount.
        String DivisaActual = "1";
        TP.setDivisa(DivisaActual);
        TP.setImporteDivisa(0.0F);


        // The display is refreshed before doFinalizar, so it shows the new line even if settlement
        // stops later.
        VFD_Preview();
        doFinalizar(null);
    }

    private float getPendiente() {
        float TT = Float.valueOf(0);
        float PROP = 0;

        if (TICKET == null)
            return 0;

        for (sdTicketPago TP : TICKET.GetPagosTicket()) {

            if (!pBasics.isEquals(TP.getEstado(), "D")) {
                if (!isPropina(TP.getMedioPago()))
                    TT += TP.getImporte();
                else
                    PROP += TP.getImporte();
            }
        }

        TT *= currencyConversion;

        float imp_Ticket = Float.valueOf(TICKET.GetCabecera().getImporte()) + PROP;
        float pendiente = (imp_Ticket * currencyConversion) - TT;

        return pendiente;
    }

    /**
     * A medium counts as a tip when its Tipo from cPersistMedios is P.
     */
    private boolean isPropina(String MEDIO) {
        return pBasics.isEquals(cPersistMedios.getTipo(MEDIO), "P");
    }

    /**
     * Checks the region rules and that nothing is left to pay, then asks asynchronously whether
     * the fiscal device is online. The status callback may arrive off the main thread, so its UI
     * work and the next step are posted to the main looper when needed.
     */
    protected void doFinalizar(final sdTicketPago _ELVALE){

        if (!isReadyToFinalize()){
            CobroRapidoListener(false); return;
        }

        if (TICKET == null) return;

        // Adds to the Pagado field rather than a local, so the value handed to CobroTef builds on
        // whatever the field held before.
        for (sdTicketPago tPA : TICKET.GetPagosTicket()) {
            if (tPA.getEstado().equals("A") || tPA.getEstado().equals("T"))
                Pagado += Float.valueOf(tPA.getTotalRecibido());
        }
        // Any positive outstanding amount, even a rounding remainder, stops settlement with a
        // toast and a false result.
        if ((getPendiente()) > 0) {
            gsSioToast.ShowErrorToast(cCommon.getLanguageString(R.string.Falta_dinero_para_cubrir_el_importe_));
            CobroRapidoListener(false); return;
        }

        Log.d("cCobroRapido", "Antes de cPrintParser.IsFiscalDeviceOnline: " + TICKET.GetInfoExtraTicket().size());
        cPrintParser.IsFiscalDeviceOnline(
                    true, new cPrintParser.OnFiscalizeStatus() {

                        @Override
                        public void onStatus(Transmission.Status status) {

                            // Only OK and WARNING count as online; every other status shows a
                            // modal message and reports false without touching the ticket.
                            if( status!=Transmission.Status.OK &&
                                    status!=Transmission.Status.WARNING){

                                if(Looper.myLooper() == Looper.getMainLooper()) {
                                    pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"),
                                            cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));

                                    CobroRapidoListener(false);
                                } else {
                                    android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"),
                                                    cComponentsCommon.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"));

                                            CobroRapidoListener(false);
                                        }
                                    });
                                }
                                return;
                            }

                            // Recounts the card charges still to be made: lines in state A whose
                            // medium has Tipo T and whose PAYMENT_PREAUTH is empty. Their
                            // TotalRecibido values sum into AMMOUNT.
                            NUM_PAGOS_TARJETA = 0;
                            AMMOUNT = 0;
                            for (sdTicketPago tPA : TICKET.GetPagosTicket()) {
                                if (pBasics.isEquals("A", tPA.getEstado())){
                                    ContentValues CV = cTicket.GetMedioPagoByCodigo(tPA.getMedioPago());
                                    if (CV!=null){
                                        if (pBasics.isEquals("T", CV.getAsString("Tipo"))){
                                            if (pBasics.isNotNullAndEmpty(tPA.getPAYMENT_PREAUTH()) == false) {
                                                AMMOUNT+=tPA.getTotalRecibido();
                                                NUM_PAGOS_TARJETA++;
                                            }
                                        }
                                    }
                                }
                            }

                            // Without a configured TEF device, or with nothing to charge, the
                            // terminal step is skipped and paymentinfo stays null; otherwise
                            // CobroTef starts the card loop.
                            if(Looper.myLooper() == Looper.getMainLooper()) {
                                if (dDevices.LoadDeviceTEF()==null)
                                    doFinalizarPostTef(_ELVALE, null);
                                else
                                if (AMMOUNT!=0){
                                    CobroTef(Pagado, _ELVALE);
                                }else doFinalizarPostTef(_ELVALE, null);

                            } else {
                                android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (dDevices.LoadDeviceTEF()==null)
                                            doFinalizarPostTef(_ELVALE, null);
                                        else
                                        if (AMMOUNT!=0){
                                            CobroTef(Pagado, _ELVALE);
                                        }else doFinalizarPostTef(_ELVALE, null);
                                    }
                                });
                            }
                        }

                    });
    }

    /**
     * Continues after all card charges: it adds any gratuity the terminal reported beyond the
     * lines, marks the header as charged and, unless RECOBRO, asynchronously fetches the next
     * fiscal number (total ≥ 0) or amend number (total < 0) before continueFinalizar.
     */
    protected void doFinalizarPostTef(final sdTicketPago _ELVALE, final cTicket.PaymentStructCommon paymentinfo){
        sdTicketPago ELVALE = _ELVALE;


        if (CTICKETPREVIEW!=null)
            CTICKETPREVIEW.FreezeView();

        //**************************************************************
        //AÑADIMOS LAS PROPINAS SI EL TPV NO LAS INFORMA CORRECTAMENTE
        //**************************************************************
        if (ANYADIR_GRATUITY!=0) {
            sdTicketPago TPTIP = getTipsEnteredPagoLinea(TICKET);
            if (TPTIP!=null){
                TPTIP.setTotalRecibido(TPTIP.getTotalRecibido()+(float)ANYADIR_GRATUITY);
                TPTIP.setImporte(TPTIP.getImporte()+(float)ANYADIR_GRATUITY);
                TPTIP.setImporteDivisa(TPTIP.getImporteDivisa()+(float)ANYADIR_GRATUITY);
            }else{
                ContentValues CVP = cTicket.GetFirstPropina();
                if (CVP!=null){
                    sdTicketPago TP = TICKET.AddLineaPago();

                    TP.setEstado("A");
                    TP.setMedioPago(CVP.getAsString("Codigo"));
                    TP.setMedioPago_Nombre(CVP.getAsString("Nombre"));
                    TP.setMedioPago_Imagen(CVP.getAsByteArray("Imagen"));

                    SimpleDateFormat postFormater = new SimpleDateFormat("yyyyMMddHHmmss");

                    TP.setTotalRecibido((float)ANYADIR_GRATUITY);
                    TP.setFechaCreacion(postFormater.format(new Date()));
                    TP.setUsuarioCreacion(cMain.USUARIO);
                    TP.setImporte((float)ANYADIR_GRATUITY);
                    // This caja comes straight from the configuration, without the "01" fallback
                    // used elsewhere.
                    TP.setCajaCobro(gsConfigData.GetConfig("CAJA", "CAJA"));
                    String DivisaActual = "1";
                    TP.setDivisa(DivisaActual);
                    TP.setImporteDivisa((float)ANYADIR_GRATUITY);
                }
            }
        }

        TICKET.GetCabecera().setEstado("A");              // Estado cobrado


        String CAJA = gsConfigData.GetConfig("CAJA", "CAJA");
        if (pBasics.isNotNullAndEmpty(CAJA) == false)
            CAJA = "01";


        // The inner if/else is the whole body of this if, so the final else pairs with
        // RECOBRO==false: a re-charge skips numbering and continues with resultado true and number
        // 0.
        if (RECOBRO==false)
            if (TICKET.GetCabecera().getImporte()>=0){
                cDBTicket.cCommGetNextFiscal cCommInstance = new cDBTicket.cCommGetNextFiscal();
                cDBTicket.cCommGetNextFiscalData DATA = new cDBTicket.cCommGetNextFiscalData();
                DATA.TRAINING = cMain.TRAINING;

                DATA.CAJA = gsConfigData.GetConfig("CAJA", "CAJA");

                cCommInstance.setOnNextFiscalListener(new cDBTicket.cCommGetNextFiscal.OnNextFiscalListener() {

                            @Override
                            public void onNextFiscalReceived(
                                    Boolean resultado, Integer next) {
                                continueFinalizar(ELVALE, resultado, next, paymentinfo);
                            }

                        });

                cCommInstance.execute(new cDBTicket.cCommGetNextFiscalData[]{DATA});
            }
            else{
                cDBTicket.cCommGetNextAmmend cCommInstance = new cDBTicket.cCommGetNextAmmend();
                cDBTicket.cCommGetNextAmmendData DATA = new cDBTicket.cCommGetNextAmmendData();
                DATA.TRAINING = cMain.TRAINING;

                DATA.CAJA = gsConfigData.GetConfig("CAJA", "CAJA");

                cCommInstance.setOnNextAmmendListener(new cDBTicket.cCommGetNextAmmend.OnNextAmmendListener() {

                    @Override
                    public void onNextAmmendReceived(
                            Boolean resultado, Integer next) {
                        // The amend path also marks the header type as A before continuing.
                        TICKET.GetCabecera().setTipo("A");
                        continueFinalizar(ELVALE, resultado, next, paymentinfo);
                    }

                });

                cCommInstance.execute(new cDBTicket.cCommGetNextAmmendData[]{DATA});
            }

        else{
            continueFinalizar(ELVALE, true, 0, paymentinfo);
        }

    }

    /**
     * When the kitchen setting requires a code, it opens a selector preloaded with the ticket's
     * CODE_KITCHEN value (or empty), stores the chosen value and only then continues. It returns
     * true at once, so the real outcome arrives later through the listener.
     */
    protected boolean continueFinalizar(final sdTicketPago ELVALE, final Boolean resultado, final Integer next, final cTicket.PaymentStructCommon paymentinfo) {
        if (cCocina.MustEnterCodeForTenderedTicket()) {
            final cCobroCambioNombre cAMS = new cCobroCambioNombre(context, context);
            if (TICKET.GetInfoExtraTicket("CODE_KITCHEN")!=null)
                cAMS.CodigoActual = TICKET.GetInfoExtraTicket("CODE_KITCHEN").getValor();
            else
                cAMS.CodigoActual = "";
            cAMS.setCardCaption(cCommon.getLanguageString(R.string.Seleccionar_codigo_preparacion));
            cAMS.setCardKind(pEnum.CardKind.Unbound);
            cAMS.setCardParent(context);
            cAMS.setOnSetValueButtonClickHandler(new aArticulosHelper.OnSetValueButtonClickSuplementosHandler() {
                @Override
                public Boolean ValueButtonClick(Object sender, int ButtonId, ArrayList<String> value){

                    TICKET.SetInfoExtraTicket("CODE_KITCHEN", cAMS.GetCurrentValue());

                    continueFinalizarPostNameCodeReceipt(ELVALE, resultado, next, paymentinfo);

                    return true;
                }
            });
            cAMS.CreateLayout("main");
        }
        else{
            continueFinalizarPostNameCodeReceipt(ELVALE, resultado, next, paymentinfo);
        }
        return true;
    }

    /**
     * Freezes the ticket, assigns fiscal data, adds the change line, prints or stores a new vale,
     * marks redeemed vales as used, then works on a full copy of the ticket. Belgium fiscalizes
     * that copy before saving; every other engine saves it directly.
     */
    protected boolean continueFinalizarPostNameCodeReceipt(final sdTicketPago ELVALE, final Boolean resultado, final Integer next, final cTicket.PaymentStructCommon paymentinfo) {
        TICKET.Freeze();
        SimpleDateFormat postFormater = new SimpleDateFormat(
                "yyyyMMddHHmmss");

        // A fiscal number already set and non-zero is kept, and an analytics event logs both
        // numbers; a null or zero number is replaced by next. Caja, cobro date and cobro user are
        // always refreshed.
        if (RECOBRO==false)
        {
            //Fiscal
            if (TICKET.GetCabecera().getNumfiscal() != null) {
                if (TICKET.GetCabecera().getNumfiscal() != 0) {
                    Answers.getInstance().logCustom(new CustomEvent("Fiscal number already present")
                            .putCustomAttribute("Alreade number", TICKET.GetCabecera().getNumfiscal())
                            .putCustomAttribute("New number", next)
                            .putCustomAttribute("APP VERSION", cCommon.GetVersion())
                            .putCustomAttribute("Manufacturer", Build.MANUFACTURER)
                            .putCustomAttribute("Product", Build.PRODUCT)
                            .putCustomAttribute("Model", Build.MODEL)
                    );
                } else {
                    TICKET.GetCabecera().setNumfiscal(next);
                }
            } else
                TICKET.GetCabecera().setNumfiscal(next);

            TICKET.GetCabecera().setCajaFiscal(gsConfigData.GetConfig(
                    "CAJA", "CAJA"));

            TICKET.GetCabecera().setFechaCobro(pBasics.getFieldFromDate(new Date()));
            TICKET.GetCabecera().setUsuarioCobro(cMain.USUARIO);
            TICKET.GetCabecera().setUsuarioCobro_Nombre(cDBUsuarios.getNombreUsuario(cMain.USUARIO));
        }


        // Adds a change line in state R for the overpayment. Non-tip lines count as received and
        // tip lines are subtracted, so a total of 18.00 paid with 20.00 cash gives Pagado 20.00
        // and a line of −2.00.
        if (cTicket.CalcularCambio(TICKET) > 0) {

            Float Pagado = Float.valueOf(0);
            for (sdTicketPago tPA : TICKET.GetPagosTicket()) {
                if (tPA.getEstado().equals("A") || tPA.getEstado().equals("T"))
                    Pagado += isPropina(tPA.getMedioPago()) ? -tPA.getTotalRecibido() : tPA.getTotalRecibido();
            }

            sdTicketPago TP = TICKET.AddLineaPago();

            TP.setEstado("");

            gsGenericDataSource VACT = new gsGenericDataSource(null);
            VACT.setConnectionId("main");
            VACT.setIsReadOnly(true);
            VACT.setQuery("SELECT * from tm_MediosPago");
            VACT.ActivateDataConnection();
            android.database.Cursor THECURSOR = VACT.GetCursor().getCursor();

            THECURSOR.moveToFirst();

            // As in FinalizarFast, the last medium with Tipo C wins, with the first table row as
            // fallback; an empty table leaves the state empty.
            while (!THECURSOR.isAfterLast()) {
                if (THECURSOR.getString(THECURSOR.getColumnIndex("Tipo")) != null)
                    if (THECURSOR.getString(THECURSOR.getColumnIndex("Tipo")).equals("C")) {
                        TP.setEstado("R");
                        TP.setMedioPago(THECURSOR.getString(THECURSOR.getColumnIndex("Codigo")));
                        TP.setMedioPago_Nombre(THECURSOR.getString(THECURSOR.getColumnIndex("Nombre")));
                        TP.setMedioPago_Imagen(THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen")));
                    }
                THECURSOR.moveToNext();
            }
            if (TP.getEstado().equals("")) {
                THECURSOR.moveToFirst();
                if (THECURSOR.isAfterLast() == false) {
                    TP.setEstado("R");
                    TP.setMedioPago(THECURSOR.getString(THECURSOR.getColumnIndex("Codigo")));
                    TP.setMedioPago_Nombre(THECURSOR.getString(THECURSOR.getColumnIndex("Nombre")));
                    TP.setMedioPago_Imagen(THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen")));
                }
            }
            THECURSOR.close();
            VACT.CloseDataConnection();
            VACT.Destroy();

            TP.setTotalRecibido((TICKET.GetCabecera().getImporte())
                    - Pagado);
            TP.setFechaCreacion(postFormater.format(new Date()));
            TP.setUsuarioCreacion(cMain.USUARIO);
            TP.setImporte((TICKET.GetCabecera().getImporte())
                    - Pagado);
            TP.setCajaCobro(gsConfigData.GetConfig("CAJA", "CAJA"));
            String DivisaActual = "1";
            TP.setDivisa(DivisaActual);
            TP.setImporteDivisa(0.0F);

        }


        // Lines in state T are stamped with the current caja.
        for (sdTicketPago TPP : TICKET.GetPagosTicket()) {
            if (TPP.getEstado().equals("T"))
                TPP.setCajaCobro(gsConfigData.GetConfig("CAJA", "CAJA"));

        }


        // GENERAMOS E IMPRIMIMOS EL VALE :
        if (ELVALE!=null){
            try {
                if (dDevices.IsDeviceConfiguredPRT()){
                    cPrintParser.PrintVale(cTicket.getzTicket(), TICKET, ELVALE);
                }else
                    switch (cCore.ConnectionKind){
                        case sioges:
                            case siodroid:
                                // Guardamos en BD
                        cDBTicket.cCommValeTicket cCommValeInstance = new cDBTicket.cCommValeTicket();
                        cDBTicket.cCommValeTicketData DATA1 = new cDBTicket.cCommValeTicketData();
                        DATA1.TRAINING = cMain.TRAINING;
                        DATA1.TICKET = TICKET;
                        DATA1.PAGO = ELVALE;

                        cCommValeInstance.execute(new cDBTicket.cCommValeTicketData[]{DATA1});
                        break;
                        case local:
                            cPrintParser.PrintVale(cTicket.getzTicket(), TICKET, ELVALE);
                            break;
                        default:
                            break;
                    }
            } catch (IOException e1) {
                e1.printStackTrace();
            }


        }


        //REDIMIMOS LOS POSIBLES VALES
        for(sdTicketPago PAGOS:TICKET.GetPagosTicket()){
            if(pBasics.isNotNullAndEmpty(PAGOS.getVale())
                    && !PAGOS.getEstado().equals("D")){
                String NTIPO=PAGOS.getVale().substring(0,1);
                String NCAJA=PAGOS.getVale().substring(1,3);
                String NFACTURA=PAGOS.getVale().substring(3);

                cDBTicket.cCommSetValeUsadoData VUD = new cDBTicket.cCommSetValeUsadoData();
                VUD.TRAINING = cMain.TRAINING;
                VUD.TIPO = Integer.valueOf(NTIPO);
                VUD.CAJA = NCAJA;
                VUD.CODIGO = Integer.valueOf(NFACTURA);

                cDBTicket.cCommSetValeUsado cVUD = new cDBTicket.cCommSetValeUsado();
                cVUD.execute(new cDBTicket.cCommSetValeUsadoData[]{VUD});
            }
        }


        // Unfrozen without recalculation so the assigned amounts stay as set, then copied in full;
        // fiscalizing, saving and printing use the copy while TICKET stays the object on screen.
        TICKET.UnFreezeNoRecalc();
        final sdTicket TICKETGUARDAR = new sdTicket();
        cTicket.getzTicket().DuplicarTicketCompleto(TICKET, TICKETGUARDAR);

        boolean result;

        // The fiscal kind follows the sign of the copy's total. The call returns at once, and
        // result is true even though the outcome arrives later in onFinished.
        if (cCommon.getFiscalEngine()== cCommon.FISCAL_ENGINES.Belgium){
            try {
                cPrintParser.FiscalKindEnum KIND;

                if (TICKETGUARDAR.GetCabecera().getImporte()>=0)
                    KIND = cPrintParser.FiscalKindEnum.NormalSale;
                else
                    KIND = cPrintParser.FiscalKindEnum.NormalRefund;

                Log.d("cCobroRapido", "Antes de cPrintParser.FiscalizeTicket: " + TICKETGUARDAR.GetInfoExtraTicket().size());
                cPrintParser.FiscalizeTicket(TICKETGUARDAR, KIND, new cPrintParser.OnFiscalizeListener() {
                    @Override
                    public void onFinished(Transmission.Status status) {
                        Log.v("cCobroRapido", "cPrintParser.FiscalizeTicket returned onFinished status.");
                        // A failed transmission returns the fiscal number through
                        // RollbackFiscalNumber and clears fiscal caja, number, cobro date and
                        // users on both the copy and TICKET, with state P, so the ticket can be
                        // charged again.
                        if( status!=Transmission.Status.OK &&
                            status!=Transmission.Status.WARNING) {
                            if(Looper.myLooper() == Looper.getMainLooper()) {
                                pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"),
                                        cComponentsCommon.getMasterLanguageString("FALLO_ENVIO_FISCAL"));

                                TICKETGUARDAR.GetCabecera().setEstado("P");
                                cTicket.getzTicket().RollbackFiscalNumber(
                                        TICKETGUARDAR.GetCabecera().getCajaFiscal(),
                                        TICKETGUARDAR.GetCabecera().getNumfiscal());
                                TICKETGUARDAR.GetCabecera().setCajaFiscal("");
                                TICKETGUARDAR.GetCabecera().setNumfiscal(null);
                                TICKETGUARDAR.GetCabecera().setFechaCobro("");
                                TICKETGUARDAR.GetCabecera().setUsuarioCobro("");
                                TICKETGUARDAR.GetCabecera().setUsuarioCobro_Nombre("");

                                TICKET.GetCabecera().setEstado("P");
                                TICKET.GetCabecera().setCajaFiscal("");
                                TICKET.GetCabecera().setNumfiscal(null);
                                TICKET.GetCabecera().setFechaCobro("");
                                TICKET.GetCabecera().setUsuarioCobro("");
                                TICKET.GetCabecera().setUsuarioCobro_Nombre("");

                                CobroRapidoListener(false);
                            } else {
                                android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"),
                                                cComponentsCommon.getMasterLanguageString("FALLO_ENVIO_FISCAL"));

                                        TICKETGUARDAR.GetCabecera().setEstado("P");
                                        cTicket.getzTicket().RollbackFiscalNumber(
                                                TICKETGUARDAR.GetCabecera().getCajaFiscal(),
                                                TICKETGUARDAR.GetCabecera().getNumfiscal());
                                        TICKETGUARDAR.GetCabecera().setCajaFiscal("");
                                        TICKETGUARDAR.GetCabecera().setNumfiscal(null);
                                        TICKETGUARDAR.GetCabecera().setFechaCobro("");
                                        TICKETGUARDAR.GetCabecera().setUsuarioCobro("");
                                        TICKETGUARDAR.GetCabecera().setUsuarioCobro_Nombre("");

                                        TICKET.GetCabecera().setEstado("P");
                                        TICKET.GetCabecera().setCajaFiscal("");
                                        TICKET.GetCabecera().setNumfiscal(null);
                                        TICKET.GetCabecera().setFechaCobro("");
                                        TICKET.GetCabecera().setUsuarioCobro("");
                                        TICKET.GetCabecera().setUsuarioCobro_Nombre("");

                                        CobroRapidoListener(false);
                                    }
                                });
                            }
                        } else {
                            // OK or WARNING continues with saving; WARNING also shows a long
                            // warning toast first.
                            if(Looper.myLooper() == Looper.getMainLooper()) {
                                if( status==Transmission.Status.WARNING) {
                                    gsSioToast.ShowWarningLongToast(
                                            cComponentsCommon.getMasterLanguageString("ENVIO_FISCAL_WARNING"));
                                }
                                Log.d("cCobroRapido", "Antes de continueFinalizarPostFiscal: " + TICKETGUARDAR.GetInfoExtraTicket().size());
                                continueFinalizarPostFiscal(ELVALE, resultado, next, paymentinfo, TICKETGUARDAR);
                            } else {
                                android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if( status==Transmission.Status.WARNING) {
                                            gsSioToast.ShowWarningLongToast(
                                                    cComponentsCommon.getMasterLanguageString("ENVIO_FISCAL_WARNING"));
                                        }
                                        Log.d("cCobroRapido", "Antes de continueFinalizarPostFiscal: " + TICKETGUARDAR.GetInfoExtraTicket().size());
                                        continueFinalizarPostFiscal(ELVALE, resultado, next, paymentinfo, TICKETGUARDAR);
                                    }
                                });
                            }
                        }
                    }
                });
                result = true;
            } catch (IOException e) {
                CobroRapidoListener(false);
                result = false;
            }
        }
        else{
            result = continueFinalizarPostFiscal(ELVALE, resultado, next, paymentinfo, TICKETGUARDAR);
        }
        return result;
    }

    /**
     * True when any line in state A or T uses a medium whose Tipo is P.
     */
    public boolean isTipsEntered(sdTicket ticket){
        boolean hayPropina = false;
        for (sdTicketPago tPA : ticket.GetPagosTicket()) {
            if (pBasics.isEquals("A", tPA.getEstado()) ||
                    pBasics.isEquals("T", tPA.getEstado())){
                if (pBasics.isEquals("P", cTicket.getTipoMedio(tPA.getMedioPago()))){
                    hayPropina = true;
                }
            }
        }
        return hayPropina;
    }

    /**
     * Returns the first tip line in state A or T, or null when there is none; doFinalizarPostTef
     * adds the reported gratuity to it.
     */
    public sdTicketPago getTipsEnteredPagoLinea(sdTicket ticket){
        sdTicketPago pago;
        for (sdTicketPago tPA : ticket.GetPagosTicket()) {
            if (pBasics.isEquals("A", tPA.getEstado()) ||
                    pBasics.isEquals("T", tPA.getEstado())){
                if (pBasics.isEquals("P", cTicket.getTipoMedio(tPA.getMedioPago()))){
                    pago = tPA;

                    return pago;
                }
            }
        }
        return null;
    }

    /**
     * Tips are enabled only when TIPS_ACTIVATED is S; then TIPS_SOLOMESAS set to N enables them
     * for every ticket, and any other value enables them only for tickets with a non-empty zone.
     */
    public boolean isTipsEnabled(sdTicket ticket){
        boolean result = false;

        String ACTIVADO_ANTERIOR = gsConfigData.GetConfig("CLNT", "TIPS_ACTIVATED");
        String MESAS_ANTERIOR = gsConfigData.GetConfig("CLNT", "TIPS_SOLOMESAS");

        if (pBasics.isEquals("S", ACTIVADO_ANTERIOR)){
            if (pBasics.isEquals("N", MESAS_ANTERIOR)){
                result = true;
            }else{
                if (pBasics.isNotNullAndEmpty(ticket.GetCabecera().getZona())){
                    result = true;
                }
            }
        }

        return result;
    }


    /**
     * Fills the copy's fiscal information and saves it asynchronously; everything else happens in
     * the save completion. The save request prints only when IMPRACTIVA is S, no local printer is
     * configured, the customer allows printing and the tender media are printable.
     */
    protected boolean continueFinalizarPostFiscal(final sdTicketPago ELVALE, final Boolean resultado, final Integer next, final cTicket.PaymentStructCommon paymentinfo, final sdTicket TICKETGUARDAR) {
        Log.v("cCobroRapido", "continueFinalizarPostFiscal CALLED");
        cTicket.getzTicket().FillFiscalInformation(TICKETGUARDAR);

        cDBTicket.cCommSaveTicket cCommInstance = new cDBTicket.cCommSaveTicket();
        cDBTicket.cCommSaveTicketData DATA = new cDBTicket.cCommSaveTicketData();
        DATA.TRAINING = cMain.TRAINING;
        DATA.TICKET = TICKETGUARDAR;

        if (RECOBRO==false) {
            if (pBasics.isEquals(gsConfigData.GetConfig("CAJA", "IMPRACTIVA"), "S") &&
            !dDevices.IsDeviceConfiguredPRT()) {
                if (ticketMustPrint() &&
                    cTicket.getzTicket().IsTenderMediaPrintable(TICKETGUARDAR)) {
                    DATA.PRINT = true;
                } else {
                    DATA.PRINT = false;
                }
            } else {
                DATA.PRINT = false;
            }
        }

        cCommInstance.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
            @Override
            public void onCompleted(syTickets.syResult resultado, sdTicket elemento) {
                // After saving, with IMPRACTIVA S, local printing opens the drawer and prints the
                // ticket in the configured format (1 when unset); without a local printer it just
                // opens the drawer.
                if (RECOBRO==false)
                {
                    if (pBasics.isEquals(gsConfigData.GetConfig("CAJA", "IMPRACTIVA"), "S")) {
                        if(ticketMustPrint()) {
                            try {
                                String sFormato = gsConfigData.GetConfig("CLNT", "FORMATO");
                                if (dDevices.IsDeviceConfiguredPRT()){
                                    DRA_OpenDrawer();
                                    // Sin formato configurado se usa el formato 1
                                    int iFormato = cCommon.isNotNullAndEmpty(sFormato) ? Integer.parseInt(sFormato) : 1;
                                    if (paymentinfo==null){
                                        if (cCommon.isNotNullAndEmpty(sFormato)) {
                                            cPrintParser.PrintTicket(cTicket.getzTicket(), TICKETGUARDAR, Integer.parseInt(sFormato),true);
                                        } else {
                                            cPrintParser.PrintTicket(cTicket.getzTicket(), TICKETGUARDAR, 1,true);
                                        }
                                    }else {
                                        // With card data and at least one card, an Embedded
                                        // voucher mode prints ticket plus merchant voucher, then
                                        // ticket plus cardholder voucher; any other mode prints
                                        // one ticket flagged as having a card payment.
                                        if (NUM_PAGOS_TARJETA>=1){
                                            if (cExporterPaymentSkeleton.instantiatePayment(dDevices.LoadDeviceTEF().
                                                    getDeviceModel().getDeviceCode(), dDevices.LoadDeviceTEF().getPort()).mustPrintVoucher() !=pEnum.printVoucherEnum.Embedded) {
                                                cPrintParser.PrintTicket(cTicket.getzTicket(), TICKETGUARDAR, iFormato, true, paymentinfo!=null);
                                            }
                                            if (cExporterPaymentSkeleton.instantiatePayment(dDevices.LoadDeviceTEF().
                                                    getDeviceModel().getDeviceCode(), dDevices.LoadDeviceTEF().getPort()).mustPrintVoucher()==pEnum.printVoucherEnum.Embedded) {
                                                cPrintParser.PrintTicket(cTicket.getzTicket(), TICKETGUARDAR, iFormato, false, paymentinfo!=null);
                                                cPrintParser.PrintVoucher(cTicket.getzTicket(), TICKETGUARDAR, paymentinfo, true, cTicket.voucherKindEnum.merchantCopy, true, isTipsEntered(TICKETGUARDAR), isTipsEnabled(TICKETGUARDAR));
                                                cPrintParser.PrintTicket(cTicket.getzTicket(), TICKETGUARDAR, iFormato, false, paymentinfo!=null);
                                                cPrintParser.PrintVoucher(cTicket.getzTicket(), TICKETGUARDAR, paymentinfo, true, cTicket.voucherKindEnum.cardholderCopy, true, isTipsEntered(TICKETGUARDAR), isTipsEnabled(TICKETGUARDAR));
                                            }
                                        }else{
                                            if (cCommon.isNotNullAndEmpty(sFormato)) {
                                                cPrintParser.PrintTicket(cTicket.getzTicket(), TICKETGUARDAR, Integer.parseInt(sFormato),true);
                                            } else {
                                                cPrintParser.PrintTicket(cTicket.getzTicket(), TICKETGUARDAR, 1,true);
                                            }
                                        }
                                    }
                                    // The standalone voucher is printed after the ticket only with
                                    // at most one card charge, because with several each voucher
                                    // was already printed in the payment callback.
                                    if (paymentinfo!=null){
                                        if ((dDevices.LoadDeviceTEF()!=null) && (NUM_PAGOS_TARJETA<=1)){
                                            if (cExporterPaymentSkeleton.instantiatePayment(dDevices.LoadDeviceTEF().
                                                    getDeviceModel().getDeviceCode(), dDevices.LoadDeviceTEF().getPort()).mustPrintVoucher() ==pEnum.printVoucherEnum.Standalone) {
                                                cPrintParser.PrintVoucher(cTicket.getzTicket(), TICKETGUARDAR, paymentinfo, true, cTicket.voucherKindEnum.bothCopy, true, isTipsEntered(TICKETGUARDAR), isTipsEnabled(TICKETGUARDAR));
                                            }
                                        }
                                    }

                                }else{
                                    DRA_OpenDrawer();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        DRA_OpenDrawer();
                        if (paymentinfo!=null){
                            if ((mEXPY!=null) && (NUM_PAGOS_TARJETA>=1)){
                                if (mEXPY.mustPrintVoucher() ==pEnum.printVoucherEnum.Standalone){
                                    if (dDevices.IsDeviceConfiguredPRT()){
                                        try {
                                            cPrintParser.PrintVoucher(cTicket.getzTicket(), TICKETGUARDAR, paymentinfo, true, cTicket.voucherKindEnum.bothCopy, true, isTipsEntered(TICKETGUARDAR), isTipsEnabled(TICKETGUARDAR));
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Records caja and ticket number of this charge in cMain, then sends the
                    // ticket to the vending machine hook.
                    cMain.LastCobroCaja = TICKETGUARDAR.GetCabecera().getCaja();
                    cMain.LastCobroCodigo = TICKETGUARDAR.GetCabecera().getNumticket();

                    cTicket.getzTicket().SendVendingMachine(TICKETGUARDAR);

                    // Email goes out when the customer has an address with automatic sending, or
                    // when FORCEEMAIL is S even without an address. The voucher email follows when
                    // mEXPY asks for it, and the listener gets true in every branch, whatever the
                    // emails' own result.
                    String emadress = ticketMustEmail();

                    boolean MustSendEmail = false;

                    if (pBasics.isNotNullAndEmpty(emadress)==true)
                        MustSendEmail = true;

                    if (pBasics.isEquals("S", gsConfigData.GetConfig("CAJA", "FORCEEMAIL")))
                        MustSendEmail = true;

                    if (MustSendEmail==true)
                        SendTicketEmail(TICKETGUARDAR, emadress, new iCompleted() {
                            @Override
                            public void completed(boolean success, Object value) {
                                if(paymentinfo != null && mEXPY != null && mEXPY.mustEmailVoucher() == true) {
                                    SendVoucherEmail(TICKETGUARDAR, paymentinfo, "", new iCompleted() {
                                        @Override
                                        public void completed(boolean success, Object value) {
                                            CobroRapidoListener(true);
                                        }
                                    });
                                } else {
                                    CobroRapidoListener(true);
                                }
                            }
                        });
                    else {
                        if(paymentinfo != null && mEXPY != null && mEXPY.mustEmailVoucher() == true) {
                            SendVoucherEmail(TICKETGUARDAR, paymentinfo, "", new iCompleted() {
                                @Override
                                public void completed(boolean success, Object value) {
                                    CobroRapidoListener(true);
                                }
                            });
                        } else {
                            CobroRapidoListener(true);
                        }
                    }
                }
                else{
                    CobroRapidoListener(true);
                }
            }
        });

        cCommInstance.execute(DATA);

        return true;
    }

    /**
     * Renders the ticket with the configured format (1 when unset) into a PDF in the public
     * Downloads folder, named from fiscal caja and number, for example "siodroid-receipt-01-"
     * followed by the formatted number and ".pdf". It builds the subject and body from the first
     * t0_Empresa row and sends the email with that file attached. The callback gets true once
     * sending is under way (on the main thread) and false on any exception.
     */
    public static void SendTicketEmail(sdTicket TICKETGUARDAR, String emaddress, final iCompleted callback) {
        String sFormato = gsConfigData.GetConfig("CLNT",
                "FORMATO");
        try {

            ArrayList<TemplateManager.TemplateCreatedItem> ALT = null;
            if (cCommon.isNotNullAndEmpty(sFormato)) {
                ALT = cTicket.getzTicket().PreviewTicket(TICKETGUARDAR,
                        Integer.parseInt(sFormato), false, 0);
            } else {
                ALT = cTicket.getzTicket().PreviewTicket(TICKETGUARDAR, 1, false, 0);
            }

            ArrayList<String> AL = new ArrayList<String>();
            String CAD_F = "";

            ((cSiodroidActivity) psCommon.context).getCacheDir();
            File outputFile = null;
            try {
                String TEMPORAL_VALUE = TICKETGUARDAR.GetCabecera().getCajaFiscal()
                        + "-" +
                        cCore.dFormat.format(TICKETGUARDAR.GetCabecera().getNumfiscal());

                String name = "siodroid-receipt-"+TEMPORAL_VALUE+".pdf";

                File externalStorage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                String sdcardPath = externalStorage.getAbsolutePath();
                String PDFFINALNAME = sdcardPath + "/"+name;

                // A failure while building the PDF is only logged; outputFile then stays null and
                // the email is still sent.
                outputFile = aListadoZClosed.GeneratePdfFile("", PDFFINALNAME, ALT, true);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            gsGenericDataSource gds_Empresa = new gsGenericDataSource(null);
            gds_Empresa.setConnectionId("main");
            gds_Empresa.setQuery("SELECT * from t0_Empresa");
            gds_Empresa.ActivateDataConnection();

            android.database.Cursor CurrentEmpresa = gds_Empresa.GetCursor().getCursor();
            // Without a company row the subject loses the trade-name prefix and the body stays
            // empty, since the text lines are built only from that row.
            if (CurrentEmpresa.getCount() > 0)
                CurrentEmpresa.moveToFirst();
            else
                CurrentEmpresa = null;

            String EMPRESA = "";

            if (CurrentEmpresa != null)
                EMPRESA = CurrentEmpresa.getString(CurrentEmpresa
                        .getColumnIndex("NombreComercial")) + " - ";
            EMPRESA = EMPRESA
                    + cCommon.getLanguageString(R.string.SubjectEmailTicket) + " ";
            EMPRESA = EMPRESA + TICKETGUARDAR.GetCabecera().getCajaFiscal() + "/"
                    + cCore.dFormat.format(TICKETGUARDAR.GetCabecera().getNumfiscal());


            if (CurrentEmpresa != null) {
                AL.add(CurrentEmpresa.getString(CurrentEmpresa
                        .getColumnIndex("NombreComercial")));
                AL.add(CurrentEmpresa.getString(CurrentEmpresa
                        .getColumnIndex("Direccion")));
                AL.add(CurrentEmpresa.getString(CurrentEmpresa
                        .getColumnIndex("CPostal"))
                        + " - "
                        + CurrentEmpresa.getString(CurrentEmpresa
                        .getColumnIndex("Poblacion")));
                AL.add(CurrentEmpresa.getString(CurrentEmpresa
                        .getColumnIndex("Provincia")));
                AL.add("");
                AL.add(cCommon.getLanguageString(R.string.Telefono)
                        + ": "
                        + CurrentEmpresa.getString(CurrentEmpresa
                        .getColumnIndex("Telefono")));
                AL.add(cCommon.getLanguageString(R.string.Email) + ": "
                        + CurrentEmpresa.getString(CurrentEmpresa
                        .getColumnIndex("Email")));
                AL.add("");
                AL.add(cCommon.getLanguageString(R.string.Comprobante_compra_numero)
                        + ": " + TICKETGUARDAR.GetCabecera().getCajaFiscal() + "/" + cCore.dFormat.format(TICKETGUARDAR.GetCabecera().getNumfiscal()));
                AL.add(cCommon.getLanguageString(R.string.Comprobante_compra_fecha)
                        + ": " + pBasics.getStringFromDate(pBasics.getDateFromField(TICKETGUARDAR.GetCabecera().getFechaCobro())));
                double tip_ammount = 0;
                AL.add(cCommon.getLanguageString(R.string.Comprobante_compra_importe)
                        + ": " + cMain.nFormat.format(TICKETGUARDAR.GetCabecera().getImporte()+tip_ammount));
                AL.add("");
                AL.add("");
                AL.add(cCommon.getLanguageString(R.string.Gracias_por_su_Compra));
                AL.add("");

                for (String ST : AL) {
                    CAD_F += ST + "\n";
                }
            }

            if (gds_Empresa != null) {
                gds_Empresa.CloseDataConnection();
                gds_Empresa.Destroy();
            }

            ((cSiodroidActivity)psCommon.context).SendEmailFileAttach(
                    emaddress,
                    EMPRESA,
                    CAD_F,
                    outputFile,
                    true,
                    new cSiodroidActivity.OnSendEmailSafeHandler() {
                        @Override
                        public void onSafe() {

                            if(Looper.myLooper() == Looper.getMainLooper()) {

                                if (callback != null)
                                    callback.completed(true, null);
                            } else {
                                android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null)
                                            callback.completed(true, null);
                                    }
                                });
                            }
                        }
                    });

        }catch(NumberFormatException e1){
            e1.printStackTrace();
            if (callback != null)
                callback.completed(false, null);
        } catch (Exception e1) {
            e1.printStackTrace();
            if (callback != null)
                callback.completed(false, null);
        }
    }

    /**
     * Renders the voucher from a copy of the payment data and joins the text of every item without
     * an image into the body. The subject is the trade name plus the payment subject and the
     * reference number. It is sent with an empty address and no attachment, and the callback gets
     * true on the send handler, false on an exception.
     */
    private void SendVoucherEmail(sdTicket TICKETGUARDAR, cTicket.PaymentStructCommon paymentinfo, String emaddress, final iCompleted callback) {
        try {

            cTicket.PaymentStructCommon PSC = new cTicket.PaymentStructCommon();
            cTicket.DuplicateInfoPayment(paymentinfo, PSC);

            ArrayList<TemplateManager.TemplateCreatedItem> ALT = null;
            ALT = cTicket.getzTicket().PreviewVoucher(TICKETGUARDAR,PSC);

            ArrayList<String> AL = new ArrayList<String>();
            String CAD_F = "";
            for(TemplateManager.TemplateCreatedItem TCI:ALT){
                if (TCI._Image==null){
                    AL.add(TCI._AccessText.getText());
                    CAD_F+=TCI._AccessText.getText()+"\n";
                }
            }

            gsGenericDataSource gds_Empresa = new gsGenericDataSource(null);
            gds_Empresa.setConnectionId("main");
            gds_Empresa.setQuery("SELECT * from t0_Empresa");
            gds_Empresa.ActivateDataConnection();

            android.database.Cursor CurrentEmpresa = gds_Empresa.GetCursor().getCursor();
            if (CurrentEmpresa.getCount() > 0)
                CurrentEmpresa.moveToFirst();
            else
                CurrentEmpresa = null;

            String EMPRESA = "";

            if (CurrentEmpresa != null)
                EMPRESA = CurrentEmpresa.getString(CurrentEmpresa
                        .getColumnIndex("NombreComercial")) + " - ";
            EMPRESA = EMPRESA
                    + cCommon.getLanguageString("SubjectEmailPayment") + " ";
            EMPRESA = EMPRESA + PSC.referenceNumber;

            if (gds_Empresa != null) {
                gds_Empresa.CloseDataConnection();
                gds_Empresa.Destroy();
            }

            ((cSiodroidActivity)context).SendEmailFileAttach(
                    "",
                    EMPRESA,
                    CAD_F,
                    new cSiodroidActivity.OnSendEmailSafeHandler() {
                        @Override
                        public void onSafe() {
                            if(Looper.myLooper() == Looper.getMainLooper()) {
                                if (callback != null)
                                    callback.completed(true, null);
                            } else {
                                android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null)
                                            callback.completed(true, null);
                                    }
                                });
                            }
                        }
                    });

        }catch(NumberFormatException e1){
            e1.printStackTrace();
            if (callback != null)
                callback.completed(false, null);
        } catch (Exception e1) {
            e1.printStackTrace();
            if (callback != null)
                callback.completed(false, null);
        }
    }

    /**
     * Printing is allowed unless the ticket's customer exists and has PrintTicket set to I; a
     * ticket without a customer always prints.
     */
    public boolean ticketMustPrint() {
        boolean result = true;
        if(TICKET != null){
            if (pBasics.isNotNullAndEmpty(
                    TICKET.GetCabecera().getCliente())) {
                ContentValues CV_CLIENTE = cTicket.GetClienteByCodigo(TICKET.GetCabecera().getCliente());
                if(CV_CLIENTE!=null){
                    if (pBasics.isEquals(CV_CLIENTE.getAsString("PrintTicket"), "I"))
                        result = false;
                }
            }
        }
        return result;
    }

    /**
     * Returns the customer's email only when it is non-empty and SendEmail is A; otherwise null,
     * which the caller treats as no automatic email.
     */
    public String ticketMustEmail() {
        String email = null;
        if(TICKET != null){
            if (pBasics.isNotNullAndEmpty(
                    TICKET.GetCabecera().getCliente())) {
                ContentValues CV_CLIENTE = cTicket.GetClienteByCodigo(TICKET.GetCabecera().getCliente());
                if(CV_CLIENTE!=null){
                    if (pBasics.isNotNullAndEmpty(CV_CLIENTE.getAsString("Email")))
                        if (pBasics.isEquals(CV_CLIENTE.getAsString("SendEmail"), "A"))
                            email = CV_CLIENTE.getAsString("Email");
                }
            }
        }
        return email;
    }

    /**
     * Starts the card loop: resets the gratuity counters and ANYADIR_GRATUITY, sums the tip lines
     * in state A into TOTAL_GRATUITY, counts the card lines still to charge into NUMERO_PAGOS,
     * then runs one loop step without payment data.
     */
    public void CobroTef(final Float Pagado, final sdTicketPago ELVALE) {
        TOTAL_GRATUITY =0d;
        ACTUAL_GRATUITY =0d;
        NUMERO_PAGOS =0;
        PAGO_ACTUAL =0;
        ANYADIR_GRATUITY =0d;

        for(sdTicketPago tPA : TICKET.GetPagosTicket()){
            if(pBasics.isEquals(tPA.getEstado(), "A") && pBasics.isEquals(cDBMediosPago.getTipoMedio(tPA.getMedioPago()), "P")) {

                TOTAL_GRATUITY += tPA.getTotalRecibido();
            }
        }

        for(sdTicketPago tPA : TICKET.GetPagosTicket()) {
            if (pBasics.isEquals(tPA.getEstado(), "A") && pBasics.isEquals(cDBMediosPago.getTipoMedio(tPA.getMedioPago()), "T")){
                if (pBasics.isNotNullAndEmpty(tPA.getPAYMENT_PREAUTH())==false){
                    NUMERO_PAGOS++;
                }
            }
        }

        CobroTef(Pagado, ELVALE, null);
    }

    /**
     * One step of the card loop: it takes the first card line in state A with an empty
     * PAYMENT_PREAUTH and charges it. With no TEF device, no such line, or an amount that is not
     * positive (a refund, say), it moves to doFinalizarPostTef with the payment data of the last
     * charge.
     */
    public void CobroTef(final Float Pagado, final sdTicketPago ELVALE, final cTicket.PaymentStructCommon paymentinfo) {
        gsDeviceTEF DeviceTEF = dDevices.LoadDeviceTEF();

        if (DeviceTEF != null) {
            ammount_cobrotef = 0;
            LINEA_PAGO_ACTUAL = null;
            for(sdTicketPago tPA : TICKET.GetPagosTicket()) {
                if (pBasics.isEquals(tPA.getEstado(), "A") && pBasics.isEquals(cDBMediosPago.getTipoMedio(tPA.getMedioPago()), "T")){
                    if (pBasics.isNotNullAndEmpty(tPA.getPAYMENT_PREAUTH())==false){
                        ammount_cobrotef = tPA.getTotalRecibido();

                        LINEA_PAGO_ACTUAL = tPA;

                        break;
                    }
                }
            }

            if (ammount_cobrotef>0){

                boolean DOPAYWITHDEVICE;

                // Both branches set DOPAYWITHDEVICE to true, so a positive amount always goes to
                // the device.
                if (mFastCobroKind==FastCobroKindEnum.CreditCard)
                    DOPAYWITHDEVICE = true;
                else
                    DOPAYWITHDEVICE = true;

                if (DOPAYWITHDEVICE){

                    // The first charge prefetches the next fiscal number, flagged as amend for
                    // negative totals, and stores caja/number in NUM_DE_FACTURA; later steps reuse
                    // it and charge at once.
                    if (pBasics.isNotNullAndEmpty(NUM_DE_FACTURA)){
                        _PERSISTENTE_ELVALE = ELVALE;
                        _PERSISTENCE_PAGADO = Pagado;
                        CobroTefPartial(ammount_cobrotef, ELVALE, LINEA_PAGO_ACTUAL);
                    }else{
                        cDBTicket.cCommPrefetchNextFiscal cCommInstance = new cDBTicket.cCommPrefetchNextFiscal();
                        cDBTicket.cCommGetNextFiscalData DATA = new cDBTicket.cCommGetNextFiscalData();
                        DATA.TRAINING = cMain.TRAINING;

                        DATA.CAJA = gsConfigData.GetConfig("CAJA", "CAJA");
                        if (TICKET.GetCabecera().getImporte()>=0)
                            DATA.ISAMMEND = false;
                        else
                            DATA.ISAMMEND = true;



                        cCommInstance.setOnNextFiscalListener(new cDBTicket.cCommPrefetchNextFiscal.OnNextFiscalListener(){
                            @Override
                            public void onNextFiscalReceived(Boolean resultado, Integer next) {
                                DecimalFormat dFormatCodTicket = new DecimalFormat("0000000", psCommon.siodroidDecimalFormatSymbols);
                                NUM_DE_FACTURA = gsConfigData.GetConfig("CAJA", "CAJA") + "/" + cCore.dFormat.format(next);

                                _PERSISTENTE_ELVALE = ELVALE;
                                _PERSISTENCE_PAGADO = Pagado;

                                CobroTefPartial(ammount_cobrotef, ELVALE, LINEA_PAGO_ACTUAL);
                            }
                        });

                        cCommInstance.execute(new cDBTicket.cCommGetNextFiscalData[]{DATA});
                    }
                }else{
                    doFinalizarPostTef(ELVALE, paymentinfo);
                }
            }else doFinalizarPostTef(ELVALE, paymentinfo);
        } else
            doFinalizarPostTef(ELVALE, paymentinfo);

    }

    /**
     * Charges one card line for its TotalRecibido, rounded using 10 raised to currencyDecimals.
     * Two device codes are charged synchronously through CommitTransaction; all others go through
     * an exporter whose answer arrives in OEPC_Standard. It returns true once a charge is started
     * or succeeds, false on a refused or failed synchronous charge or a zero amount.
     */
    private boolean CobroTefPartial(final Float Pagado, final sdTicketPago ELVALE, sdTicketPago tPago) {

        gsDeviceTEF DeviceTEF = dDevices.LoadDeviceTEF();
        Float ammount = tPago.getTotalRecibido();

        boolean result = false;

        if (ammount != 0) {
            double decn = cCore.pow(10, cCore.currencyDecimals);
            ammount = pBasics.round(ammount, decn);

            if (pBasics.isEquals(DeviceTEF.getDeviceModel().getDeviceCode(), "TEF00001") ||
                    pBasics.isEquals(DeviceTEF.getDeviceModel().getDeviceCode(), "TEF00011")) {

                int resultado = DeviceTEF.CommitTransaction(ammount, false);
                DeviceTEF.ClosePort();
                DeviceTEF.DisposePort();

                // A synchronous result of 0 marks the line's PAYMENT_PREAUTH as N, so the
                // restarted loop skips it; −2 and −1 report failure. Any other value shows
                // nothing, leaves result false and never calls the listener.
                switch (resultado) {
                    case -2:
                        pMessage.ShowMessageModal(context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("Operación de cobro NO ACEPTADA."),
                                pEnum.MensajeKind.Error);
                        result = false;
                        CobroRapidoListener(false);
                        break;
                    case -1:
                        pMessage.ShowMessageModal(context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("Fallo en la comunicación con el dispositivo de cobro."),
                                pEnum.MensajeKind.Alert);
                        result = false;
                        CobroRapidoListener(false);
                        break;
                    case 0:
                        pMessage.ShowMessageModal(context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("Operación de cobro realizada CORRECTAMENTE."),
                                pEnum.MensajeKind.Information);
                        tPago.setPAYMENT_PREAUTH("N");
                        CobroTef(Pagado, ELVALE);
                        result = true;
                        break;
                }
            } else {
                PAGO_ACTUAL++;


                cExporterPaymentSkeleton SKE = cExporterPaymentSkeleton.instantiatePayment(DeviceTEF.getDeviceModel().getDeviceCode(),
                        DeviceTEF.getPort());
                if (SKE!=null){

                    SKE.startPaymentProcedure(context);
                    SKE.mCallerActivity = (Activity) context;

                    boolean hayPropina = isTipsEntered(TICKET);
                    Double GRATUITY = null;

                    // Each card charge carries an even share of the tips, and the last takes the
                    // remainder. For example, 10.00 in tips over 3 cards gives 3.33, 3.33 and then
                    // 10.00 − 6.66 = 3.34 when PAGO_ACTUAL equals NUMERO_PAGOS. The share is taken
                    // off the line amount, so a 33.33 line is sent as 30.00 plus 3.33.
                    if (hayPropina){
                        if (NUMERO_PAGOS == PAGO_ACTUAL){
                            GRATUITY = (TOTAL_GRATUITY - ACTUAL_GRATUITY);
                        }else{
                            GRATUITY = pBasics.roundd(TOTAL_GRATUITY/NUMERO_PAGOS, decn);
                            ACTUAL_GRATUITY+=GRATUITY;
                        }
                    }

                    SKE.mIncluyePropina = hayPropina;

                    SKE.setOnExporterPaymentCallBack(OEPC_Standard);

                    DecimalFormat dFormatCodTicket = new DecimalFormat("0000000", psCommon.siodroidDecimalFormatSymbols);
                    DecimalFormat dFormatLinPago = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);

                    String REF = TICKET.GetCabecera().getCaja()+
                            dFormatCodTicket.format(TICKET.GetCabecera().getNumticket())+
                            dFormatLinPago.format(tPago.getLinea());

                    if (GRATUITY!=null)
                        ammount = ammount-(float)GRATUITY.doubleValue();

                    // The request also says whether the ticket is on a table; the exporter answers
                    // through OEPC_Standard with tPago as the line.
                    SKE.doAutoPayment(context, ammount, GRATUITY, -1, cTicket.getzTicket().isTicketOnTable(TICKET), REF, tPago);

                }

                // True here only means the request was handed to the exporter, not that the card
                // was charged.
                result = true;
            }
        }

        return result;

    }

    /**
     * Entry point for a charge completed elsewhere: success finishes settlement with
     * ELVALE_INTERNO and no payment data, while failure shows the message together with
     * noOKMessage and reports false.
     */
    public void CobroTefContinue(boolean isOK, String noOKMessage){
        if (isOK){
            pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("Operación de cobro realizada CORRECTAMENTE."));

            doFinalizarPostTef(ELVALE_INTERNO, null);
        }else{
            pMessage.ShowMessageModal(context, cComponentsCommon.getMasterLanguageString("Información al usuario"), cComponentsCommon.getMasterLanguageString("Operación de cobro NO ACEPTADA.") + "\n" + noOKMessage);
            CobroRapidoListener(false);
        }
    }

    public interface OnCobroRapidoListener {
        void onResult(Object sender, boolean resultado);
    }

    public OnCobroRapidoListener onCobroRapidoListener = null;
    public void setOnCobroRapidoListener(OnCobroRapidoListener listener) {
        onCobroRapidoListener = listener;
    }
    /**
     * Does nothing when no listener is set, so every stop in the flow is silent then.
     */
    private void CobroRapidoListener(boolean resultado) {
        if (onCobroRapidoListener != null) {
            onCobroRapidoListener.onResult(this, resultado);
        }
    }

    /**
     * Short form with no undo of a split: after the voids, ContinuarAction is called.
     */
    void doVoid(boolean single, sdTicketPago tPago){
        doVoid(single, tPago, false, null, null);
    }
    /**
     * With single false, each call voids one card payment: the first line in state A with a
     * PAYMENT_ID not yet in voidInfoPayment. OEPB_VOID calls back here after each success, so the
     * chain walks all of them. When none is left, every line not in state T is removed, then
     * ContinuarAction runs, or the split is undone and DeshacerAction runs. With single true only
     * tPago is voided.
     */
    void doVoid(boolean single, sdTicketPago tPago, boolean isDeshacer, sdTicket TicketActual1, sdTicket TicketNuevo1) {
        SINGLE_VOID = single;

        if (TICKET!=null){
            boolean isCreditCard = false;
            sdTicketPago PAGO_SELECTED = null;

            if (single==false){
                for(sdTicketPago TIE:TICKET.GetPagosTicket()) {
                    if (pBasics.isNotNullAndEmpty(TIE.getPAYMENT_ID())){
                        if (pBasics.isEquals("A", TIE.getEstado())){
                            if (voidInfoPayment==null)
                                voidInfoPayment = new ArrayList<cTicket.zTicket.VoidInfoPayment>();
                            boolean ISINSIDE = false;
                            for(cTicket.zTicket.VoidInfoPayment payment : voidInfoPayment){
                                if (pBasics.isEquals(payment.infopaymentOriginal.referenceNumber, TIE.getPAYMENT_ID()))
                                    ISINSIDE=true;
                            }
                            if (ISINSIDE==false){
                                cTicket.zTicket.VoidInfoPayment VIP = cTicket.getzTicket().new VoidInfoPayment();
                                VIP.infopaymentOriginal = new cTicket.PaymentStructCommon();
                                cTicket.GetPaymentInfoFromPago(TIE, VIP.infopaymentOriginal);
                                isCreditCard = true;

                                PAGO_SELECTED = TIE;

                                voidInfoPayment.add(VIP);

                                break;
                            }
                        }
                    }
                }
            }else{
                if (voidInfoPayment==null)
                    voidInfoPayment = new ArrayList<cTicket.zTicket.VoidInfoPayment>();

                PAGO_SELECTED = tPago;

                cTicket.zTicket.VoidInfoPayment VIP = cTicket.getzTicket().new VoidInfoPayment();
                VIP.infopaymentOriginal = new cTicket.PaymentStructCommon();
                cTicket.GetPaymentInfoFromPago(tPago, VIP.infopaymentOriginal);
                isCreditCard = true;

                voidInfoPayment.add(VIP);
            }

            // The void goes to the configured TEF device using the newest voidInfoPayment entry,
            // with the same caja/ticket/line reference format as the charges.
            if (isCreditCard && voidInfoPayment.size()>0){

                gsDeviceTEF DeviceTEF = dDevices.LoadDeviceTEF();
                cExporterPaymentSkeleton SKE = cExporterPaymentSkeleton.instantiatePayment(DeviceTEF.getDeviceModel().getDeviceCode(),
                        DeviceTEF.getPort());
                if (SKE!=null){
                    SKE.setOnExporterPaymentCallBack(OEPB_VOID);

                    DecimalFormat dFormatCodTicket = new DecimalFormat("0000000", psCommon.siodroidDecimalFormatSymbols);
                    DecimalFormat dFormatLinPago = new DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);

                    String REF = TICKET.GetCabecera().getCaja()+
                            dFormatCodTicket.format(TICKET.GetCabecera().getNumticket())+
                            dFormatLinPago.format(PAGO_SELECTED.getLinea());

                    SKE.doVoid(context, 0d, -1, REF, voidInfoPayment.get(voidInfoPayment.size()-1).infopaymentOriginal, PAGO_SELECTED);
                }
            } else {
                // After each removal the scan restarts from the first line, because removing
                // shifts the indices; it ends when every remaining line is in state T. For
                // example, [cash A, card T, refund T] leaves the two T lines.
                boolean Encontrado = true;
                while((TICKET.GetPagosTicket().size()>0) && (Encontrado==true)){
                    Encontrado = false;
                    for(int i = 0; i < TICKET.GetPagosTicket().size(); i++) {
                        if (!pBasics.isEquals("T", TICKET.GetPagosTicket().get(i).getEstado())){
                            Encontrado=true;
                            TICKET.GetPagosTicket().remove(TICKET.GetPagosTicket().get(i));
                            break;
                        }
                    }
                };


                if (isDeshacer == false) {
                    ContinuarAction();
                } else {
                    // Undo mode merges the split tickets back and restores the original diner
                    // count before notifying.
                    cTicket.getzTicket().DeshacerDivision(TicketActual1, TicketNuevo1);
                    TicketActual1.GetCabecera().setComensales(TicketActual1.GetCabecera().getComensales_originales());
                    DeshacerAction();
                }
            }

        }
    }

    /**
     * On a successful void it adds a mirror line with negated amounts in state T carrying the new
     * payment data and a "-"-prefixed PAYMENT_AMOUNT. It marks every line with the original
     * PAYMENT_ID as T, which takes it out of doVoid's search. When the device's voucher mode is
     * Never, it prints a voucher for the original amount. A denial shows a message and stops the
     * chain without calling the listener.
     */
    cExporterPaymentSkeleton.OnExporterPaymentCallBack OEPB_VOID = new cExporterPaymentSkeleton.OnExporterPaymentCallBack() {
        @Override
        public void onResult(Object sender, cExporterPaymentSkeleton.PaymentResult resultado, String message, int errorcode, cTicket.PaymentStructCommon paymentinfo, sdTicketPago tpago) {

            // Read before the switch because the mirror line and the voucher both need the
            // original amount of the void.
            String stAmmount = tpago.getPAYMENT_AMOUNT();

            switch (resultado){
                case Success:

                    cTicket.zTicket.VoidInfoPayment VIP = null;
                    for(cTicket.zTicket.VoidInfoPayment vip : voidInfoPayment) {
                        if (pBasics.isEquals(vip.infopaymentOriginal.referenceNumber, tpago.getPAYMENT_ID())) {
                            VIP = vip;
                        }
                    }

                    sdTicket TicketActual = TICKET;

                    if (paymentinfo!=null){
                        paymentinfo.transactionAmount = tpago.getPAYMENT_AMOUNT();
                        if (VIP!=null){
                            VIP.infopaymentNew = new cTicket.PaymentStructCommon();
                            cTicket.DuplicateInfoPayment(paymentinfo, VIP.infopaymentNew);
                            VIP.infopaymentNew.onlyAuth=false;


                            sdTicketPago TP = TicketActual.AddLineaPago();

                            TP.Freeze();

                            TP.setLinea(TicketActual.GetPagosTicket().size()-1);

                            TP.setFechaCreacion(pBasics.getFieldFromDate(new Date()));
                            TP.setUsuarioCreacion(cCore._CodigoUsuario);
                            TP.setMedioPago(tpago.getMedioPago());
                            ContentValues row = cTicket.GetMedioPagoByCodigo(TP.getMedioPago());
                            if (row != null) {
                                TP.setMedioPago_Nombre(row.getAsString("Nombre"));
                                TP.setMedioPago_Imagen(row.getAsByteArray("Imagen"));
                            }
                            TP.setImporte(-tpago.getImporte());
                            TP.setDivisa(tpago.getDivisa());
                            TP.setImporteDivisa(-tpago.getImporteDivisa());
                            TP.setTotalRecibido(-tpago.getTotalRecibido());
                            TP.setEstado("T");
                            TP.setCajaCobro(tpago.getCajaCobro());
                            TP.setCajaParte(null);
                            TP.setCodigoParte(0);
                            TP.setVale(tpago.getVale());

                            cTicket.SaveInfoPaymentToPago(VIP.infopaymentNew, TP);

                            TP.setPAYMENT_AMOUNT("-"+TP.getPAYMENT_AMOUNT());

                            TP.UnFreeze();
                        }
                    }

                    for(sdTicketPago TPAGO:TICKET.GetPagosTicket()) {
                        if (pBasics.isEquals(TPAGO.getPAYMENT_ID(), VIP.infopaymentOriginal.referenceNumber)) {
                            TPAGO.setEstado("T");
                        }
                    }

                    if (dDevices.LoadDeviceTEF()!=null){
                        cExporterPaymentSkeleton SKE = cExporterPaymentSkeleton.instantiatePayment(dDevices.LoadDeviceTEF().getDeviceModel().getDeviceCode(),
                                dDevices.LoadDeviceTEF().getPort());
                        if (SKE.mustPrintVoucher()== pEnum.printVoucherEnum.Never) {
                            try {
                                cPrintParser.PrintVoucher(cTicket.getzTicket(),
                                        TicketActual, paymentinfo, true, cTicket.voucherKindEnum.bothCopy,
                                        false, true, false, Double.valueOf(stAmmount));
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Chained mode goes on to the next card payment; a single void ends here.
                    if (SINGLE_VOID==false)
                        doVoid(false, null);

                    break;
                case Denied:
                    pMessage.ShowMessageModal(context,
                            cCore.getMasterLanguageString("Informacion_al_usuario"),
                            cCore.getMasterLanguageString("ERROR_GATEWAY_VOID"),
                            pEnum.MensajeKind.Error);

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Notified once a void run has removed the remaining non-T payment lines without undoing a
     * split.
     */
    public interface ContinuarActionHandler
    {
        void OnContinuar(Object sender);
    }
    ContinuarActionHandler onContinuarActionHandler = null;
    public void setOnContinuarActionHandler(ContinuarActionHandler listener) {
        onContinuarActionHandler = listener;
    }
    void ContinuarAction(){
        if (onContinuarActionHandler!=null) {
            onContinuarActionHandler.OnContinuar(this);
        }
    }

    /**
     * Notified after a void run that undid a ticket split.
     */
    public interface DeshacerActionHandler
    {
        void OnDeshacer(Object sender);
    }
    DeshacerActionHandler onDeshacerActionHandler = null;
    public void setOnDeshacerActionHandler(DeshacerActionHandler listener) {
        onDeshacerActionHandler = listener;
    }
    void DeshacerAction(){
        if (onDeshacerActionHandler!=null)
            onDeshacerActionHandler.OnDeshacer(this);
    }

    /**
     * Region checks that must pass before any settlement; each refusal shows its own message and
     * returns false. For Peru and Germany a configured amount is required, and tickets at or above
     * it need a customer: with 700 configured, a 750 ticket without customer is refused.
     */
    protected boolean isReadyToFinalize() {
        boolean result;
        if (TICKET==null){
            result = false;
        }
        else if (cCommon.IsRegionPeru()){
            String VALOR = gsConfigData.GetConfig(
                    "CAJA",
                    "FSC_TAX_PERU_IMPCLI");

            if(pBasics.isNotNullAndEmpty(VALOR) == false){
                pMessage.ShowMessage(
                        context,
                        cCore.getMasterLanguageString("Informacion_al_usuario"),
                        cCore.getMasterLanguageString("ERROR_PERU_VALUES_MISSING"),
                        pEnum.MensajeKind.Error);

                result = false;
            }
            else{
                Float V = Float.valueOf(VALOR);
                if (TICKET.GetCabecera().getImporte()>=V){
                    if (pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getCliente())){
                        result = true;
                    }else{
                        pMessage.ShowMessage(
                                context,
                                cCore.getMasterLanguageString("Informacion_al_usuario"),
                                cCore.getMasterLanguageString("ERROR_PERU_TICKET_SUPERAIMPORTE"),
                                pEnum.MensajeKind.Information);

                        result = false;
                    }
                }else{
                    result = true;
                }
            }
        }
        else if (cCommon.IsRegionGermany()){
            String VALOR = gsConfigData.GetConfig(
                    "CAJA",
                    "FSC_TAX_GER_IMPCLI");

            if(pBasics.isNotNullAndEmpty(VALOR) == false){
                pMessage.ShowMessage(
                        context,
                        cCore.getMasterLanguageString("Informacion_al_usuario"),
                        cCore.getMasterLanguageString("ERROR_GERMANY_VALUES_MISSING"),
                        pEnum.MensajeKind.Error);

                result = false;
            }
            else{
                Float V = Float.valueOf(VALOR);
                if (TICKET.GetCabecera().getImporte()>=V){
                    if (pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getCliente())){
                        result = true;
                    }else{
                        pMessage.ShowMessage(
                                context,
                                cCore.getMasterLanguageString("Informacion_al_usuario"),
                                cCore.getMasterLanguageString("ERROR_GERMANY_TICKET_SUPERAIMPORTE"),
                                pEnum.MensajeKind.Information);

                        result = false;
                    }
                }else{
                    result = true;
                }
            }
        }
        else {
            // Honduras and Colombia are checked one after the other, not as alternatives. Each
            // needs a future expiry date and a next fiscal number (read without consuming it) no
            // higher than the configured last number.
            if (cCommon.IsRegionHonduras()){
                // HONDURAS
                // Tiene que estar definida la fecha
                Date TODAY = new Date();

                String VALOR = gsConfigData.GetConfig(
                        "CLNT",
                        "FSC_TAX_HONDURAS_FECMAX");
                Date MAXIMUM;
                try{
                    MAXIMUM = pBasics.getDateFromField(VALOR);
                }catch (Exception e){
                    pMessage.ShowMessage(
                            context,
                            cCore.getMasterLanguageString("Informacion_al_usuario"),
                            cCore.getMasterLanguageString("HONDURAS_NOT_SET"),
                            pEnum.MensajeKind.Error);

                    return false;
                }
                if (MAXIMUM==null){
                    pMessage.ShowMessage(
                            context,
                            cCore.getMasterLanguageString("Informacion_al_usuario"),
                            cCore.getMasterLanguageString("HONDURAS_NOT_SET"),
                            pEnum.MensajeKind.Error);

                    return false;
                }
                if (MAXIMUM.compareTo(TODAY) <= 0){
                    pMessage.ShowMessage(
                            context,
                            cCore.getMasterLanguageString("Informacion_al_usuario"),
                            cCore.getMasterLanguageString("HONDURAS_FECHA_SUPERADA"),
                            pEnum.MensajeKind.Error);

                    return false;
                }



                // Hay que establecer el valor máximo de la factura
                String mCAJA = gsConfigData.GetConfig(
                        "CAJA",
                        "CAJA");
                if (pBasics.isNotNullAndEmpty(mCAJA)==false)
                    mCAJA = "01";

                int NEWFACNUM = cTicket.getzTicket().NextFiscalReadOnly(mCAJA);
                String ultimaFactura = gsConfigData.GetConfig(
                        "CLNT",
                        "FSC_TAX_HONDURAS_ULTFRA");
                int MAXFACT;

                try{
                    MAXFACT = Integer.parseInt(ultimaFactura);
                }catch (Exception e){
                    pMessage.ShowMessage(
                            context,
                            cCore.getMasterLanguageString("Informacion_al_usuario"),
                            cCore.getMasterLanguageString("HONDURAS_NOT_SET"),
                            pEnum.MensajeKind.Error);

                    return false;
                }

                if (NEWFACNUM>MAXFACT){
                    pMessage.ShowMessage(
                            context,
                            cCore.getMasterLanguageString("Informacion_al_usuario"),
                            cCore.getMasterLanguageString("HONDURAS_FACTURA_SUPERADA"),
                            pEnum.MensajeKind.Error);

                    return false;
                }

                // Days left are truncated, so 29.9 days counts as 29. Under 30 days, tickets whose
                // number ends in 00 are refused with a warning.
                long diff = MAXIMUM.getTime() - TODAY.getTime();
                if ((int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS)<30) {
                    if (TICKET.GetCabecera().getNumticket() % 100 == 0) {
                        pMessage.ShowMessage(
                                context,
                                cCore.getMasterLanguageString("Informacion_al_usuario"),
                                cCore.getMasterLanguageString("HONDURAS_MENOS_30_DIAS"),
                                pEnum.MensajeKind.Alert);

                        return false;
                    }
                }

                // With 1000 or fewer fiscal numbers left, tickets whose number ends in 01 are
                // refused. For example, last 5000 and next 4200 leave 800, so ticket 301 is
                // refused while 302 passes.
                if (MAXFACT - NEWFACNUM <= 1000) {
                    if (TICKET.GetCabecera().getNumticket() % 100 == 1) {
                        pMessage.ShowMessage(
                                context,
                                cCore.getMasterLanguageString("Informacion_al_usuario"),
                                cCore.getMasterLanguageString("HONDURAS_MENOS_1000_TICKETS"),
                                pEnum.MensajeKind.Alert);

                        return false;
                    }
                }
            }
            if (cCommon.IsRegionColombia()){
                // COLOMBIA
                // Tiene que estar definida la fecha
                Date TODAY = new Date();

                String VALOR = gsConfigData.GetConfig(
                        "CLNT",
                        "FSC_TAX_COLOMBIA_FECMAX");
                Date MAXIMUM;
                try{
                    MAXIMUM = pBasics.getDateFromField(VALOR);
                }catch (Exception e){
                    pMessage.ShowMessage(
                            context,
                            cCore.getMasterLanguageString("Informacion_al_usuario"),
                            cCore.getMasterLanguageString("COLOMBIA_NOT_SET"),
                            pEnum.MensajeKind.Error);

                    return false;
                }
                if (MAXIMUM==null){
                    pMessage.ShowMessage(
                            context,
                            cCore.getMasterLanguageString("Informacion_al_usuario"),
                            cCore.getMasterLanguageString("COLOMBIA_NOT_SET"),
                            pEnum.MensajeKind.Error);

                    return false;
                }
                if (MAXIMUM.compareTo(TODAY) <= 0){
                    pMessage.ShowMessage(
                            context,
                            cCore.getMasterLanguageString("Informacion_al_usuario"),
                            cCore.getMasterLanguageString("COLOMBIA_FECHA_SUPERADA"),
                            pEnum.MensajeKind.Error);

                    return false;
                }



                // Hay que establecer el valor máximo de la factura
                String mCAJA = gsConfigData.GetConfig(
                        "CAJA",
                        "CAJA");
                if (pBasics.isNotNullAndEmpty(mCAJA)==false)
                    mCAJA = "01";

                int NEWFACNUM = cTicket.getzTicket().NextFiscalReadOnly(mCAJA);
                String ultimaFactura = gsConfigData.GetConfig(
                        "CLNT",
                        "FSC_TAX_COLOMBIA_ULTFRA");
                int MAXFACT;

                try{
                    MAXFACT = Integer.parseInt(ultimaFactura);
                }catch (Exception e){
                    pMessage.ShowMessage(
                            context,
                            cCore.getMasterLanguageString("Informacion_al_usuario"),
                            cCore.getMasterLanguageString("COLOMBIA_NOT_SET"),
                            pEnum.MensajeKind.Error);

                    return false;
                }

                if (NEWFACNUM>MAXFACT){
                    pMessage.ShowMessage(
                            context,
                            cCore.getMasterLanguageString("Informacion_al_usuario"),
                            cCore.getMasterLanguageString("COLOMBIA_FACTURA_SUPERADA"),
                            pEnum.MensajeKind.Error);

                    return false;
                }

                long diff = MAXIMUM.getTime() - TODAY.getTime();
                if ((int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS)<30) {
                    if (TICKET.GetCabecera().getNumticket() % 100 == 0) {
                        pMessage.ShowMessage(
                                context,
                                cCore.getMasterLanguageString("Informacion_al_usuario"),
                                cCore.getMasterLanguageString("COLOMBIA_MENOS_30_DIAS"),
                                pEnum.MensajeKind.Alert);

                        return false;
                    }
                }

                if (MAXFACT - NEWFACNUM <= 1000) {
                    if (TICKET.GetCabecera().getNumticket() % 100 == 1) {
                        pMessage.ShowMessage(
                                context,
                                cCore.getMasterLanguageString("Informacion_al_usuario"),
                                cCore.getMasterLanguageString("COLOMBIA_MENOS_1000_TICKETS"),
                                pEnum.MensajeKind.Alert);

                        return false;
                    }
                }
            }
            // Reached after the optional Honduras and Colombia checks, so every other region is
            // ready by default.
            result=true;
        }
        return result;
    }

    /**
     * Completion callback for the email helpers: success is true once sending was handed off,
     * false when building the message threw; value is always null here.
     */
    public interface iCompleted{
        void completed(boolean success, Object value);
    }

}
