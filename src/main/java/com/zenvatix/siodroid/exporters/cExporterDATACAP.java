/*
 * Runs card payments through a cloud EMV gateway. Each operation builds a JSON request object and
 * posts it over HTTPS with basic authentication from a worker thread. The JSON reply is parsed
 * into a matching response class, and the outcome is handed back on the main thread. A sale resets
 * the card reader first, then posts the sale, then silently resets the reader again before
 * reporting. Voids and tip adjusts are posted directly, and an adjust with no tip is answered
 * locally with no network call. ProcessResponse copies an approved reply into the inherited result
 * fields and packs the gateway data that later voids and adjusts need into infoExtra.
 */
package com.zenvatix.siodroid.exporters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

/**
 * doAutoPayment, doPostAuth and doVoid only start the work and return true at once; the real
 * outcome arrives later through ResponseCallback, ProcessResponse and
 * PrefetchExporterPaymentCallBackResult.
 */
public class cExporterDATACAP extends cExporterPaymentSkeleton {


    /**
     * errorcode is the HTTP status of the reply, or 9999 after a transport failure, or 9998 when
     * doPost saw the user-cancel flag; resultado is true only when a reply was parsed and its
     * CmdStatus is not ERROR; response is the parsed reply object or null.
     */
    public interface ResponseCallback {
        public void onResult(int errorcode, boolean resultado, Object response);
    };
     //region Request and response classes
    class PadResetResponse {
        /**
         * Gson target for the reset reply: the JSON nests every field under an RStream key, and
         * Gson matches JSON keys to these field names exactly, so renaming a field silently drops
         * that value.
         */
        public PadResetResponseInside RStream;
        class PadResetResponseInside {
            String CmdStatus;
            String TextResponse;
            String UserTrace;
            String SequenceNo;
            String ResponseOrigin;
        }
    }

    /**
     * Request body for a reader reset; Gson writes it as {"TStream":{"Admin":{...}}}, and fields
     * still null are left out of the JSON because Gson skips nulls by default.
     */
    class PadReset {
        public PadResetEntity TStream = new PadResetEntity();
        class PadResetEntity {
            public PadResetInside Admin = new PadResetInside();
            /**
             * Identity fields are read from the configuration at construction time, so
             * defineFields must have loaded the parameters before any request object is built.
             */
            public PadResetEntity() {
                this.Admin.MerchantID = getMerchantID();
                this.Admin.TerminalID = getTerminalID();
                this.Admin.TranDeviceID = getTranDeviceID();
            }
            class PadResetInside {
                String TranCode = "EMVPadReset";
                String MerchantID;
                String TerminalID;
                String OperatorID;
                String TranDeviceID;
                String SecureDevice;
                String UserTrace;
                String SequenceNo;
            }
        }
    }

    /**
     * Reply to a sale; ProcessResponse copies its card, amount and reference fields into the
     * result and saves RecordNo, AcqRefData and Gratuity into infoExtra for a later void or
     * adjust.
     */
    class PadTransactionResponse {
        public PadTransactionResponseInside RStream;
        class PadTransactionResponseInside {
            String CmdStatus;
            String TextResponse;
            String MerchantID;
            String AcctNo;
            String CardType;
            String TranCode;
            String AuthCode;
            String CaptureStatus;
            String RefNo;
            String InvoiceNo;
            String PostProcess;
            String Authorize;
            String AcqRefData;
            String ProcessData;
            String Purchase;
            String Gratuity;
            String Cashback;
            String Date;
            String Time;
            String SequenceNo;
            String UserTrace;
            String DSIXReturnCode;
            String CardholderName;
            String RecordNo;
            String OperatorID;
            String ApplicationLabel;
            String TerminalID;
            String EntryMethod;
            String ResponseOrigin;
        }
    }

    /**
     * Sale request; the defaults ask the gateway to collect the cardholder name, allow a partial
     * approval and return a record number, which the later void and adjust requests quote.
     */
    class PadTransaction {
        public PadTransactionEntity TStream = new PadTransactionEntity();
        class PadTransactionEntity {
            public PadTransactionInside Transaction = new PadTransactionInside();
            /**
             * The identity fields are filled from configuration just as in the reset request, so
             * every request carries the same configured identity.
             */
            public PadTransactionEntity() {
                this.Transaction.MerchantID = getMerchantID();
                this.Transaction.TerminalID = getTerminalID();
                this.Transaction.TranDeviceID = getTranDeviceID();
            }
            class PadTransactionInside {
                String TranCode = "EMVSale";
                String MerchantID;
                String TerminalID;
                String OperatorID;
                String TranDeviceID;
                String SecureDevice;
                String UserTrace;
                String SequenceNo;
                String RefNo;
                String InvoiceNo;
                String CollectData = "CardholderName";
                String PartialAuth = "Allow";
                String RecordNo = "RecordNumberRequested";
                String Frequency = "OneTime";
                PadTransactionAmount Amount = new PadTransactionAmount();
                PadTransactionAccount Account = new PadTransactionAccount();
                /**
                 * Amounts travel as strings such as "25.00" made by getAmountString; Gratuity may
                 * instead be "Prompt" so the device asks for a tip, and a null amount is left out
                 * of the JSON.
                 */
                class PadTransactionAmount {
                    String Purchase;
                    String Gratuity;
                    String CashBack;
                }
                class PadTransactionAccount {
                    String AcctNo;
                }
            }
        }
    }

    /**
     * Reply to a void, with the same fields as the sale reply; ProcessResponse handles it in its
     * own branch and rewrites infoExtra from it.
     */
    class PadVoidResponse {
        public PadVoidResponseInside RStream;
        class PadVoidResponseInside {
            String CmdStatus;
            String TextResponse;
            String MerchantID;
            String AcctNo;
            String CardType;
            String TranCode;
            String AuthCode;
            String CaptureStatus;
            String RefNo;
            String InvoiceNo;
            String PostProcess;
            String Authorize;
            String AcqRefData;
            String ProcessData;
            String Purchase;
            String Gratuity;
            String Cashback;
            String Date;
            String Time;
            String SequenceNo;
            String UserTrace;
            String DSIXReturnCode;
            String CardholderName;
            String RecordNo;
            String OperatorID;
            String ApplicationLabel;
            String TerminalID;
            String EntryMethod;
            String ResponseOrigin;
        }
    }

    /**
     * Void request that names the original sale by record number; sendVoid_internal fills RefNo,
     * AuthCode and Purchase from the stored payment, and fills RecordNo, AcqRefData and Gratuity
     * from its infoExtra.
     */
    class PadVoid {
        public PadVoidEntity TStream = new PadVoidEntity();
        class PadVoidEntity {
            public PadVoidInside Transaction = new PadVoidInside();
            public PadVoidEntity() {
                this.Transaction.MerchantID = getMerchantID();
                this.Transaction.TerminalID = getTerminalID();
                this.Transaction.TranDeviceID = getTranDeviceID();
            }
            class PadVoidInside {
                String TranCode = "VoidSaleByRecordNo";
                String MerchantID;
                String TerminalID;
                String OperatorID;
                String TranDeviceID;
                String SecureDevice;
                String UserTrace;
                String SequenceNo;
                String RecordNo;
                String RefNo;
                String InvoiceNo;
                String AuthCode;
                String AcqRefData;
                String ProcessData;
                String Frequency = "OneTime";
                PadVoidAmount Amount = new PadVoidAmount();
                PadVoidAccount Account = new PadVoidAccount();
                class PadVoidAmount {
                    String Purchase;
                    String Gratuity;
                    String CashBack;
                }
                class PadVoidAccount {
                    String AcctNo;
                }
            }
        }
    }

    /**
     * Reply to a tip adjust; sendAdjust_internal also builds one locally, with CmdStatus APPROVED,
     * when there is no tip to send.
     */
    class PadAdjustResponse {
        public PadAdjustResponseInside RStream;
        class PadAdjustResponseInside {
            String CmdStatus;
            String TextResponse;
            String MerchantID;
            String AcctNo;
            String CardType;
            String TranCode;
            String AuthCode;
            String CaptureStatus;
            String RefNo;
            String InvoiceNo;
            String PostProcess;
            String Authorize;
            String AcqRefData;
            String ProcessData;
            String Purchase;
            String Gratuity;
            String Cashback;
            String Date;
            String Time;
            String SequenceNo;
            String UserTrace;
            String DSIXReturnCode;
            String CardholderName;
            String RecordNo;
            String OperatorID;
            String ApplicationLabel;
            String TerminalID;
            String EntryMethod;
            String ResponseOrigin;
        }
    }

    /**
     * Tip adjust by record number: Purchase is the stored sale amount and Gratuity the new tip,
     * both as two-decimal strings, so the request carries both amounts.
     */
    class PadAdjust {
        public PadAdjustEntity TStream = new PadAdjustEntity();
        class PadAdjustEntity {
            public PadAdjustInside Transaction = new PadAdjustInside();
            public PadAdjustEntity() {
                this.Transaction.MerchantID = getMerchantID();
                this.Transaction.TerminalID = getTerminalID();
                this.Transaction.TranDeviceID = getTranDeviceID();
            }
            class PadAdjustInside {
                String TranCode = "AdjustByRecordNo";
                String MerchantID;
                String TerminalID;
                String OperatorID;
                String TranDeviceID;
                String SecureDevice;
                String UserTrace;
                String SequenceNo;
                String RecordNo;
                String RefNo;
                String InvoiceNo;
                String AuthCode;
                String AcqRefData;
                String ProcessData;
                String PartialAuth = "Allow";
                String Frequency = "OneTime";
                PadAdjustAmount Amount = new PadAdjustAmount();
                class PadAdjustAmount {
                    String Purchase;
                    String Gratuity;
                }
            }
        }
    }
     //endregion

    class datacapInfoExtra {
        /**
         * These three values are the gateway data a later void or adjust must echo back;
         * ProcessResponse writes them as JSON into infoExtra, and GetGratuity, sendVoid_internal
         * and sendAdjust_internal parse them back out.
         */
        public String AcqRefData;
        public String Gratuity;
        public String RecordNo;
    }

    /**
     * Set back to false by doAutoPayment, doPostAuth and doVoid before each request.
     */
    private boolean mTest = false;

    /**
     * Manual card entry is turned off, which matches doManualPayment returning false.
     */
    public cExporterDATACAP(String deviceCode, String btAddress) {
        super(deviceCode, btAddress);
        mAllowManual = false;
    }

    /**
     * Formats with the pattern "0.00" in the default locale and then turns a decimal comma into a
     * point, so 12.5 gives "12.50" even where the locale writes "12,50"; the pattern has no
     * grouping, so 1234.5 gives "1234.50", and any failure falls back to "0.00".
     */
    private String getAmountString(double Amount){
        DecimalFormat iFormat = new DecimalFormat("0.00");
        String s = "0.00";
        try{
            String V = iFormat.format(Amount);
            if (V != null)
                s = V.replace(',', '.');
        }catch (Exception E){}
        return s;
    }

    /**
     * Holds the worker thread started by the latest sale, void or adjust; each new request
     * replaces it.
     */
    Thread CURRENT_PROCESS = null;
    // The gateway address; the "siodroid.datacap.host" setting points it elsewhere (a test gateway).
    String HOST_ADRESS = System.getProperty("siodroid.datacap.host", "https://trancloud.dsipscs.com/ProcessEMVTransaction/");
    /**
     * Static, so one slot is shared by every instance: doPost stores each POST here just before
     * executing it, and cancelDialogAction aborts whatever request it points at.
     */
    static HttpPost httpPostMaster = null;

    @Override
    protected void cancelDialogAction() {
        if (httpPostMaster != null){
            try{
                setUSER_CANCEL_FLAG();
                httpPostMaster.abort();
            }catch (Exception E){}
        }
    }

    @Override
    public boolean doCancelCurrentOperation(Context context) {
        return true;
    }

    @Override
    public boolean doTest(Context context, double Amount, int Currency) {

        showDialog();
        setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), StatusKind.Normal);
        setDialogStatus(cCore.getMasterLanguageString("PAY_DEVICE_LOCATING"), StatusKind.Normal);
        sendResetSignal(new ResponseCallback() {
            @Override
            public void onResult(int errorcode, boolean resultado, Object response) {
                dismissDialog();
                if (resultado) {
                    pMessage.ShowMessage(mContext, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("PAYMENT_DEVICE_FOUND"), pEnum.MensajeKind.Information);
                } else
                    pMessage.ShowMessage(mContext, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND"), pEnum.MensajeKind.Error);

            }
        });
        return true;
    }

    @Override
    public boolean doCheck(Context context, double Amount, int Currency) {
        showDialog();
        setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), StatusKind.Normal);
        setDialogStatus(cCore.getMasterLanguageString("PAY_DEVICE_LOCATING"), StatusKind.Normal);
        sendResetSignal(new ResponseCallback() {
            @Override
            public void onResult(int errorcode, boolean resultado, Object response) {
                dismissDialog();
                if (resultado) {
                    pMessage.ShowMessage(mContext, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("PAYMENT_DEVICE_FOUND"), pEnum.MensajeKind.Information);
                } else
                    pMessage.ShowMessage(mContext, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND"), pEnum.MensajeKind.Error);
            }
        });
        return true;
    }

    @Override
    public boolean doAutoPayment(Context context, double Amount, final Double Gratuity, int Currency, final boolean inTable, String REF_INTERNA, sdTicketPago tpago) {

        ticketpago = tpago;
        // The field values are stored before the request starts, because ProcessResponse and the
        // parent's result callback read them when the reply arrives on the main thread.
        mCurrency = (Currency == -1) ? getDefaultCurrency() : Currency;
        mAmount = Amount;
        mTest = false;

        showDialog();
        setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), StatusKind.Normal);
        setDialogStatus(cCore.getMasterLanguageString("PAY_DEVICE_LOCATING"), StatusKind.Normal);
        sendPayment(Amount, Gratuity, REF_INTERNA, new ResponseCallback() {
            @Override
            public void onResult(int errorcode, boolean resultado, Object response) {
                dismissDialog();
                ProcessResponse(errorcode, resultado, response, inTable);
                // Runs after ProcessResponse, so transactionResult already holds this sale's
                // outcome, or a user cancel, when it is handed to the parent.
                PrefetchExporterPaymentCallBackResult(transactionResult, "", 0);
            }
        });
        return true;
    }

    @Override
    public boolean doManualPayment(Context context, double Amount, int Currency, sdTicketPago tpago) {
        return false;
    }

    @Override
    protected void doInternalManualPayment(String CardNumber, String CardExpiryDate, String CardCVV, String InvoiceCounter) {
    }

    @Override
    public boolean doPostAuth(Context context, double Amount, final double Gratuity, int Currency, String ref, cTicket.PaymentStructCommon InfoPayment, sdTicketPago tpago) {
        ticketpago = tpago;
        mCurrency = (Currency == -1) ? getDefaultCurrency() : Currency;
        mAmount = Amount;
        mTest = false;

        // The progress dialog is shown only for a non-zero tip, because sendAdjust_internal
        // answers a zero tip locally without contacting the gateway.
        if (Gratuity != 0.0) {
            showDialog();
            setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_ADJUSTING"), StatusKind.Normal);
            setDialogStatus(cCore.getMasterLanguageString("PAY_DEVICE_ADJUSTING"), StatusKind.Normal);
        }

        // Gratuity is a primitive here and is boxed for sendAdjust, so the null branch in
        // sendAdjust_internal is never taken on this path.
        sendAdjust(Amount, Gratuity, ref, InfoPayment, new ResponseCallback() {
            @Override
            public void onResult(int errorcode, boolean resultado, Object response) {
                if (Gratuity != 0.0) {
                    dismissDialog();
                }
                ProcessResponse(errorcode, resultado, response);
                // The extra true argument is passed for both post-auth and void results, unlike
                // the sale path.
                PrefetchExporterPaymentCallBackResult(transactionResult, "", 0, true);
            }
        });
        return true;
    }

    @Override
    public boolean doRefund(Context context, double Amount, int Currency, String TRANSACTION_ID, String ORDER_ID, sdTicketPago tpago) {
        return false;
    }

    @Override
    public boolean doVoid(Context context, double Amount, int Currency, String ref, cTicket.PaymentStructCommon InfoPayment, sdTicketPago tpago) {
        ticketpago = tpago;
        mCurrency = (Currency == -1) ? getDefaultCurrency() : Currency;
        mAmount = Amount;
        mTest = false;

        showDialog();
        setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_VOIDING"), StatusKind.Normal);
        setDialogStatus(cCore.getMasterLanguageString("PAY_DEVICE_VOIDING"), StatusKind.Normal);
        sendVoid(Amount, ref, InfoPayment, new ResponseCallback() {
            @Override
            public void onResult(int errorcode, boolean resultado, Object response) {
                dismissDialog();
                ProcessResponse(errorcode, resultado, response);
                PrefetchExporterPaymentCallBackResult(transactionResult, "", 0, true);
            }
        });
        return true;
    }


    @Override
    protected Boolean isPaymentEnabled(Context context) {
        return true;
    }


    @Override
    protected void beforeClosing() {
        dismissDialog();
        deviceDisconnect();
    }

    @Override
    protected void requestScreenSignature() {
        showDialogSignature();
    }

    @Override
    public boolean mustSignOnScreen() {
        return pBasics.isEquals("S", getField("signOnScreen").value);
    }

    /**
     * Both switches must be "S": the client-wide TIPS_ACTIVATED setting and this terminal's
     * emvPromptGratuity field; if tips are off globally, the terminal setting is ignored.
     */
    public boolean promptForGratuity() {
        if (!pBasics.isEquals("S", gsConfigData.GetConfig("CLNT", "TIPS_ACTIVATED"))) return false;
        return pBasics.isEquals("S", getField("emvPromptGratuity").value);
    }

    @Override
    public pEnum.printVoucherEnum mustPrintVoucher() {

        if (pBasics.isEquals("S", getField("printVoucher").value))
            return pEnum.printVoucherEnum.Standalone;
        else if (pBasics.isEquals("N", getField("printVoucher").value))
            return pEnum.printVoucherEnum.Never;
        else if (pBasics.isEquals("S", getField("printVoucher").value))
            return pEnum.printVoucherEnum.Embedded;
        else
            return pEnum.printVoucherEnum.Never;
    }

    @Override
    public pEnum.preAuthEnum onlyPreAuth() {
        if (pBasics.isEquals("S", getField("onlyPreAuth").value))
            return pEnum.preAuthEnum.Always;
        else if (pBasics.isEquals("N", getField("onlyPreAuth").value))
            return pEnum.preAuthEnum.Never;
        else if (pBasics.isEquals("T", getField("onlyPreAuth").value))
            return pEnum.preAuthEnum.OnlyTables;
        else
            return pEnum.preAuthEnum.Never;
    }

    @Override
    public boolean mustEmailVoucher() {
        return pBasics.isEquals("S", getField("emailVoucher").value);
    }

    @Override
    protected void onDismissDialog() {
        deviceDisconnect();
    }

    protected void deviceDisconnect() {

    }

    @Override
    public String GetGratuity(cTicket.PaymentStructCommon InfoPayment) {
        String s = "0";
        if (InfoPayment != null) {
            String iExtra = InfoPayment.infoExtra;
            GsonBuilder gsonbExtra = new GsonBuilder();
            Gson gsonExtra = gsonbExtra.create();
            try {
                // Going through JSONObject first makes a value that is not a JSON object, or is
                // null, throw here, so the catch keeps the default "0".
                JSONObject jsonExtra = new JSONObject(iExtra);
                datacapInfoExtra VV = gsonExtra.fromJson(jsonExtra.toString(), datacapInfoExtra.class);
                s = VV.Gratuity;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return s;
    }

    /**
     * Used for void and adjust replies, where inTable has no effect because only the sale branch
     * reads it.
     */
    protected void ProcessResponse(int errorcode, boolean resultado, Object response) {
        ProcessResponse(errorcode, resultado, response, false);
    }

    /**
     * Sets transactionResult, its text and, on approval, the card and reference fields from the
     * reply type. A response that is null or of another type matches none of the branches, so
     * transactionResult keeps its previous value unless errorcode is 9998.
     */
    protected void ProcessResponse(int errorcode, boolean resultado, Object response, boolean inTable) {

        // 9998 comes from doPost when the user cancelled, and it takes priority over any response
        // object passed along.
        if (errorcode == 9998) {
            transactionResult = PaymentResult.UserCancel;
            transactionResultText = cCore.getMasterLanguageString("USER_CANCELLED");
        } else {

            // Sale reply. CmdStatus chooses the result: ERROR, APPROVED, DECLINED and DECLINED
            // OFFLINE are matched ignoring case, and any other status counts as a payment error.
            if (response instanceof PadTransactionResponse) {
                PadTransactionResponse PTR = (PadTransactionResponse) response;
                merchantID = getMerchantID();
                terminalID = getTerminalID();

                // Date and time on the ticket come from the device clock in the default locale's
                // short format, not from the Date and Time fields of the reply.
                DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
                transactionStringDate = String.format("%s", df.format(new Date()));
                DateFormat df1 = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
                transactionStringTime = String.format("%s", df1.format(new Date()));

                if (PTR != null) {
                    if (pBasics.isEqualsIgnoreCase("ERROR", PTR.RStream.CmdStatus)) {
                        transactionResult = PaymentResult.PaymentError;
                        // The error text joins the localized PR_ERROR label, the gateway's
                        // DSIXReturnCode and, on a new line, its TextResponse.
                        transactionResultText = cCore.getMasterLanguageString("PR_ERROR") + " " + PTR.RStream.DSIXReturnCode + "\n" + PTR.RStream.TextResponse;

                    } else if (pBasics.isEqualsIgnoreCase("APPROVED", PTR.RStream.CmdStatus)) {
                        transactionResult = PaymentResult.Success;
                        transactionResultText = cCore.getMasterLanguageString("PR_APPROVED");
                        carholderNumber = PTR.RStream.AcctNo;
                        transactionAmount = PTR.RStream.Purchase;
                        carholderExpires = "";
                        authCode = PTR.RStream.AuthCode;
                        carholderName = "";
                        referenceNumber = PTR.RStream.RefNo;
                        traceNumber = PTR.RStream.UserTrace;
                        cardBrand = PTR.RStream.CardType;
                        purchaseSequence = PTR.RStream.AcqRefData;
                        entryMethod = PTR.RStream.EntryMethod;
                        transactionType = PTR.RStream.TranCode;
                        transactionSymbol = "$";

                        // A tip counts as entered only if the reply's Gratuity is non-empty and
                        // parses to a non-zero number, such as "2.00"; "0.00" or an empty value
                        // leaves the sale open for a later tip.
                        boolean gratuityEntered = false;
                        if (pBasics.isNotNullAndEmpty(PTR.RStream.Gratuity)) {
                            if (Double.valueOf(PTR.RStream.Gratuity) != 0) {
                                gratuityEntered = true;
                            }
                        }

                        // onlyAuth marks a sale still waiting for its tip. It is set only when no
                        // tip was entered. For example, with onlyPreAuth "T" and inTable true it
                        // becomes true, but with a 2.00 tip already entered at the reader it stays
                        // false whatever the setting.
                        onlyAuth = false;
                        if (!gratuityEntered) {
                            switch (onlyPreAuth()) {
                                case Always:
                                    onlyAuth = true;
                                    break;
                                case OnlyTables:
                                    if (inTable)
                                        onlyAuth = true;
                                    break;
                            }
                        }

                        // infoExtra keeps the data needed for later void and adjust requests
                        datacapInfoExtra DIE = new datacapInfoExtra();
                        DIE.AcqRefData = PTR.RStream.AcqRefData;
                        DIE.Gratuity = PTR.RStream.Gratuity;
                        DIE.RecordNo = PTR.RStream.RecordNo;
                        GsonBuilder gsonb = new GsonBuilder();
                        Gson gson = gsonb.create();
                        // The JSON saved here is what sendVoid_internal, sendAdjust_internal and
                        // GetGratuity parse later, so its field names must stay in step with
                        // datacapInfoExtra.
                        infoExtra = gson.toJson(DIE, datacapInfoExtra.class);

                    } else if (pBasics.isEqualsIgnoreCase("DECLINED", PTR.RStream.CmdStatus)) {
                        transactionResult = PaymentResult.Denied;
                        transactionResultText = cCore.getMasterLanguageString("PR_DENIED");
                    } else if (pBasics.isEqualsIgnoreCase("DECLINED OFFLINE", PTR.RStream.CmdStatus)) {
                        transactionResult = PaymentResult.Denied;
                        transactionResultText = cCore.getMasterLanguageString("PR_DENIED");
                    } else {
                        transactionResult = PaymentResult.PaymentError;
                        transactionResultText = cCore.getMasterLanguageString("PR_ERROR");
                    }

                    
                } else {
                    transactionResult = PaymentResult.PaymentError;
                    transactionResultText = cCore.getMasterLanguageString("PR_ERROR");
                }
            }

            // Void reply: the same status mapping and field copy as a sale, but without the
            // onlyAuth decision, and infoExtra is rewritten from the void reply.
            if (response instanceof PadVoidResponse) {
                PadVoidResponse PTR = (PadVoidResponse) response;
                merchantID = getMerchantID();
                terminalID = getTerminalID();

                DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
                transactionStringDate = String.format("%s", df.format(new Date()));
                DateFormat df1 = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
                transactionStringTime = String.format("%s", df1.format(new Date()));

                if (PTR != null) {
                    if (pBasics.isEqualsIgnoreCase("ERROR", PTR.RStream.CmdStatus)) {
                        transactionResult = PaymentResult.PaymentError;
                        transactionResultText = cCore.getMasterLanguageString("PR_ERROR") + " " + PTR.RStream.DSIXReturnCode + "\n" + PTR.RStream.TextResponse;

                    } else if (pBasics.isEqualsIgnoreCase("APPROVED", PTR.RStream.CmdStatus)) {
                        transactionResult = PaymentResult.Success;
                        transactionResultText = cCore.getMasterLanguageString("PR_APPROVED");
                        carholderNumber = PTR.RStream.AcctNo;
                        transactionAmount = PTR.RStream.Purchase;
                        carholderExpires = "";
                        authCode = PTR.RStream.AuthCode;
                        carholderName = "";
                        referenceNumber = PTR.RStream.RefNo;
                        traceNumber = PTR.RStream.UserTrace;
                        cardBrand = PTR.RStream.CardType;
                        purchaseSequence = PTR.RStream.AcqRefData;
                        entryMethod = PTR.RStream.EntryMethod;
                        transactionType = PTR.RStream.TranCode;
                        transactionSymbol = "$";

                        datacapInfoExtra DIE = new datacapInfoExtra();
                        DIE.AcqRefData = PTR.RStream.AcqRefData;
                        DIE.Gratuity = PTR.RStream.Gratuity;
                        DIE.RecordNo = PTR.RStream.RecordNo;
                        GsonBuilder gsonb = new GsonBuilder();
                        Gson gson = gsonb.create();
                        infoExtra = gson.toJson(DIE, datacapInfoExtra.class);

                    } else if (pBasics.isEqualsIgnoreCase("DECLINED", PTR.RStream.CmdStatus)) {
                        transactionResult = PaymentResult.Denied;
                        transactionResultText = cCore.getMasterLanguageString("PR_DENIED");
                    } else if (pBasics.isEqualsIgnoreCase("DECLINED OFFLINE", PTR.RStream.CmdStatus)) {
                        transactionResult = PaymentResult.Denied;
                        transactionResultText = cCore.getMasterLanguageString("PR_DENIED");
                    } else {
                        transactionResult = PaymentResult.PaymentError;
                        transactionResultText = cCore.getMasterLanguageString("PR_ERROR");
                    }


                } else {
                    transactionResult = PaymentResult.PaymentError;
                    transactionResultText = cCore.getMasterLanguageString("PR_ERROR");
                }
            }

            // Adjust reply, which may come from the gateway or be built locally by
            // sendAdjust_internal with CmdStatus APPROVED. On approval infoExtra is rewritten, so
            // it now carries the adjusted tip.
            if (response instanceof PadAdjustResponse) {
                PadAdjustResponse PTR = (PadAdjustResponse) response;
                merchantID = getMerchantID();
                terminalID = getTerminalID();

                DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
                transactionStringDate = String.format("%s", df.format(new Date()));
                DateFormat df1 = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
                transactionStringTime = String.format("%s", df1.format(new Date()));

                if (PTR != null) {
                    if (pBasics.isEqualsIgnoreCase("ERROR", PTR.RStream.CmdStatus)) {
                        transactionResult = PaymentResult.PaymentError;
                        transactionResultText = cCore.getMasterLanguageString("PR_ERROR") + " " + PTR.RStream.DSIXReturnCode + "\n" + PTR.RStream.TextResponse;

                    } else if (pBasics.isEqualsIgnoreCase("APPROVED", PTR.RStream.CmdStatus)) {
                        transactionResult = PaymentResult.Success;
                        transactionResultText = cCore.getMasterLanguageString("PR_APPROVED");
                        carholderNumber = PTR.RStream.AcctNo;
                        transactionAmount = PTR.RStream.Purchase;
                        carholderExpires = "";
                        authCode = PTR.RStream.AuthCode;
                        carholderName = "";
                        referenceNumber = PTR.RStream.RefNo;
                        traceNumber = PTR.RStream.UserTrace;
                        cardBrand = PTR.RStream.CardType;
                        purchaseSequence = PTR.RStream.AcqRefData;
                        entryMethod = PTR.RStream.EntryMethod;
                        transactionType = PTR.RStream.TranCode;
                        transactionSymbol = "$";

                        datacapInfoExtra DIE = new datacapInfoExtra();
                        DIE.AcqRefData = PTR.RStream.AcqRefData;
                        DIE.Gratuity = PTR.RStream.Gratuity;
                        DIE.RecordNo = PTR.RStream.RecordNo;
                        GsonBuilder gsonb = new GsonBuilder();
                        Gson gson = gsonb.create();
                        infoExtra = gson.toJson(DIE, datacapInfoExtra.class);
                    } else if (pBasics.isEqualsIgnoreCase("DECLINED", PTR.RStream.CmdStatus)) {
                        transactionResult = PaymentResult.Denied;
                        transactionResultText = cCore.getMasterLanguageString("PR_DENIED");
                    } else if (pBasics.isEqualsIgnoreCase("DECLINED OFFLINE", PTR.RStream.CmdStatus)) {
                        transactionResult = PaymentResult.Denied;
                        transactionResultText = cCore.getMasterLanguageString("PR_DENIED");
                    } else {
                        transactionResult = PaymentResult.PaymentError;
                        transactionResultText = cCore.getMasterLanguageString("PR_ERROR");
                    }
                } else {
                    transactionResult = PaymentResult.PaymentError;
                    transactionResultText = cCore.getMasterLanguageString("PR_ERROR");
                }
            }
        }
    }

    @Override
    protected String getFieldHeader() {
        return "DCAP_";
    }

    @Override
    protected void defineFields() {

        addField("printVoucher", pEnum.EditorKindEnum.ComboBox, 3, 200, cCore.getMasterLanguageString("EXP_TRX_PrintVoucher"), "DM_PRINTVOUCHER_SELECTOR", false, "PRINTVOUCHER", cExporterSkeleton.variableClassEnum.Terminal, "S", true);
        addField("onlyPreAuth", pEnum.EditorKindEnum.ComboBox, 3, 200, cCore.getMasterLanguageString("EXP_TRX_OnlyPreAuth"), "DM_POSTAUTH_SELECTOR", false, "ONLYPREAUTH", cExporterSkeleton.variableClassEnum.Terminal, "S", true);
        addField("signOnScreen", pEnum.EditorKindEnum.Switch, 4, 100, cCore.getMasterLanguageString("EXP_TRX_SignOnScreen"), "DM_SINO", false, "SIGNONSCREEN", cExporterSkeleton.variableClassEnum.Terminal, "S", true);
        addField("emailVoucher", pEnum.EditorKindEnum.Switch, 4, 100, cCore.getMasterLanguageString("EXP_TRX_EmailVoucher"), "DM_SINO", false, "EMAILVOUCHER", cExporterSkeleton.variableClassEnum.Terminal, "S", true);
        addField("emvPromptGratuity", pEnum.EditorKindEnum.Switch, 4, 150, cCore.getMasterLanguageString("EXP_TRX_EmvPromptGratuity"), "DM_SINO", false, "EMVPROMPTGRATUITY", cExporterSkeleton.variableClassEnum.Terminal, "S", true);
        addField("defaultCurrency", pEnum.EditorKindEnum.ComboBox, 5, 200, cCore.getMasterLanguageString("EXP_TRX_CurrencyCode"), "DM_PAYMENT_CURRENCY", false, "DEFAULTCURRENCY", cExporterSkeleton.variableClassEnum.Terminal, "", true);

        addField("gatewayUser", pEnum.EditorKindEnum.Edit, 6, 220, cCore.getMasterLanguageString("GATEWAYUSER"), "DM_NOMBRE_60", false, "GATEWAYUSER", cExporterSkeleton.variableClassEnum.Terminal, "", true);
        addField("gatewayPassword", pEnum.EditorKindEnum.Edit, 6, 220, cCore.getMasterLanguageString("GATEWAYPASSWORD"), "DM_NOMBRE_60", false, "GATEWAYPASSWORD", cExporterSkeleton.variableClassEnum.Terminal, "", true);
        addField("merchantID", pEnum.EditorKindEnum.Edit, 7, 220, cCore.getMasterLanguageString("MERCHANTID"), "DM_NOMBRE_60", false, "MERCHANTID", cExporterSkeleton.variableClassEnum.Terminal, "", true);
        addField("terminalID", pEnum.EditorKindEnum.Edit, 7, 220, cCore.getMasterLanguageString("TERMINALID"), "DM_NOMBRE_60", false, "TERMINALID", cExporterSkeleton.variableClassEnum.Terminal, "", true);
        addField("trandeviceID", pEnum.EditorKindEnum.Edit, 7, 220, cCore.getMasterLanguageString("TRANDEVICEID"), "DM_NOMBRE_60", false, "TRANDEVICEID", cExporterSkeleton.variableClassEnum.Terminal, "", true);


        addField("testButton", pEnum.EditorKindEnum.Button, 8, 180, cCore.getMasterLanguageString("EXP_TRX_GetTerminalStatus"), "", false, "", cExporterSkeleton.variableClassEnum.Terminal, "", true);

        // Must come after all addField calls so that each registered field receives its saved
        // value.
        loadParameters();

        // When no currency has been saved, "840" is stored and persisted at once, so
        // getDefaultCurrency has a value from the first run.
        if (!pBasics.isNotNullAndEmpty(getField("defaultCurrency").value)) {
            getField("defaultCurrency").value = "840";
            saveParameters();
        }

        if (psCommon.currentPragma.ISBETA)
            saveDefaultValues();
    }

    private void saveDefaultValues() {
    }

    /**
     * Read each time a request object is built, so a configuration change applies to the next
     * request without restarting the exporter.
     */
    public String getMerchantID() {
        return getField("merchantID").value;
    }

    public String getTerminalID() {
        return getField("terminalID").value;
    }

    public String getTranDeviceID() {
        return getField("trandeviceID").value;
    }

    /**
     * Sent with the password as HTTP basic credentials on every gateway POST.
     */
    public String getGatewayUser() {
        return getField("gatewayUser").value;
    }

    public String getGatewayPassword() {
        return getField("gatewayPassword").value;
    }

    public String getPromptGratuity() {
        return getField("emvPromptGratuity").value;
    }

    /**
     * This exporter is chosen only for the code "TEF00016"; any other code, including null, gives
     * false.
     */
    public static boolean isInstanciable(String code) {
        return pBasics.isEquals("TEF00016", code);
    }

    public static boolean isConfigurable(String code) {
        return true;
    }

    @Override
    public String getConfigurationCaption() {
        return cCore.getMasterLanguageString("EXP_DCAP_ConfigCaption");
    }

    @Override
    public String getConfigurationCaption(String code) {
        return "ConfiguracionParametrosDCAP";
    }

    @Override
    public String getConfigurationHelpCaption(String code) {
        return "Ayuda___CONFIGURACIONIPAY";
    }

    @Override
    public String getConfigurationHelpContent(String code) {
        return "HELPCONFIGURACIONIPAY";
    }

    @Override
    public String getOptionMenuText(String code) {
        return "DATACAP";
    }

    @Override
    public String getOptionMenuImage(String code) {
        return "a_menu_datacap";
    }

    /**
     * When forceinmanthread is false the callback runs on the calling thread. When it is true it
     * runs directly if already on the main looper, or is posted to the main looper otherwise. A
     * null callback is ignored. Every call in this class passes true, so callers' callbacks always
     * run on the main thread.
     */
    private void SendResponseCallback(final ResponseCallback callback, boolean forceinmanthread, final int errorcode, final boolean resultado, final Object response) {
        if (callback != null) {
            if (!forceinmanthread)
                callback.onResult(errorcode, resultado, response);
            else if (Looper.myLooper() == Looper.getMainLooper()) {
                callback.onResult(errorcode, resultado, response);
            }
            else {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(errorcode, resultado, response);
                    }
                });
            }
        }
    }

    /**
     * Public-facing reset used by doTest and doCheck; errors are shown to the user (not silenced),
     * and the result is forwarded to the main thread.
     */
    private void sendResetSignal(final ResponseCallback callback) {
        sendResetSignal_internal(false, new ResponseCallback() {
            @Override
            public void onResult(int errorcode, boolean resultado, Object response) {
                SendResponseCallback(callback, true, errorcode, resultado, response);
            }
        });
    }

    /**
     * Posts a reader reset from a new thread and reports through callback. When silenced is true,
     * no error message is shown, which sendPayment_loop uses for the reset after a sale. A reply
     * whose CmdStatus is ERROR still gives resultado false, with the parsed reply attached.
     */
    private void sendResetSignal_internal(final boolean silenced, final ResponseCallback callback) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                // Fixed operator, trace, secure-device and sequence values are sent with every
                // reset; the sale, void and adjust requests use the same operator, trace and
                // device values but a different sequence value.
                PadReset PR = new PadReset();
                PR.TStream.Admin.OperatorID = "TEST";
                PR.TStream.Admin.UserTrace = "Dev1";
                PR.TStream.Admin.SecureDevice = "CloudEMV1";
                PR.TStream.Admin.SequenceNo = "0000000000002";

                GsonBuilder gsonb = new GsonBuilder();
                Gson gson = gsonb.create();
                String JSON = gson.toJson(PR, PadReset.class);

                // A timeout of 0 makes doPost use its 10-second default, so a reset fails fast
                // compared with the five-minute timeout of sale, void and adjust. doPost runs the
                // callback on this worker thread before it returns.
                String DD = RestClient.doPost(HOST_ADRESS, JSON, new String[]{}, getGatewayUser(), getGatewayPassword(), 0, new RestClient.RequestCallback() {
                    @Override
                    public void onResponseReceived(int code, String errormessage, String response) {

                        // Any status other than 200, including 9998 and 9999 from doPost, ends
                        // here with resultado false and a null response.
                        if (ErrorStatusGear(code, errormessage, silenced)) {
                            SendResponseCallback(callback, true, code, false, null);
                            return;
                        }
                        String jsonData = response;
                        GsonBuilder gsonb = new GsonBuilder();
                        Gson gson = gsonb.create();
                        try {
                            // A null or non-JSON body makes JSONObject throw, and a reply without
                            // RStream throws when CmdStatus is read; the catch turns either case
                            // into resultado false with no message.
                            JSONObject json = new JSONObject(jsonData);
                            PadResetResponse VV = gson.fromJson(json.toString(), PadResetResponse.class);
                            if (VV != null) {
                                if (pBasics.isEqualsIgnoreCase("ERROR", VV.RStream.CmdStatus)) {
                                    ErrorStatusGear("Payment platform error", VV.RStream.TextResponse, silenced);
                                    SendResponseCallback(callback, true, code, false, VV);
                                } else {
                                    SendResponseCallback(callback, true, code, true, VV);
                                }
                            } else {
                                ErrorStatusGear("Error parsing response from Trancloud platform. Contact dealer", "", silenced);
                                SendResponseCallback(callback, true, code, false, null);
                            }
                        } catch (Exception e) {
                            SendResponseCallback(callback, true, code, false, null);
                        }
                    }

                    // doPost reports every outcome, including transport failures, through
                    // onResponseReceived and never calls onError, so nothing is needed here.
                    @Override
                    public void onError(Throwable exception) {

                    }
                }, cExporterDATACAP.this);
                // DD is the raw reply text returned by doPost, or "IOERROR" or null on failure
                // paths, and is only logged.
                Log.v("THE RESULT", DD);
            }
        });
        thread.start();
    }

    /**
     * A sale runs only after a successful reset; if the reset fails, the sale is never sent and
     * the reset's error code and result go straight to the caller.
     */
    private void sendPayment(final double Amount, final Double Gratuity, final String ref, final ResponseCallback callback) {

        sendResetSignal_internal(false, new ResponseCallback() {
            @Override
            public void onResult(int errorcode, boolean resultado, Object response) {
                if (resultado) {
                    // The dialog text changes only after the reader answered, telling the user to
                    // follow the device instructions.
                    setDialogStatus(cComponentsCommon.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), cExporterPaymentSkeleton.StatusKind.Normal);
                    setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), cExporterPaymentSkeleton.StatusKind.Normal);
                    sendPayment_loop(Amount, Gratuity, ref, callback);
                }
                else
                    SendResponseCallback(callback, true, errorcode, resultado, response);
            }
        });
    }

    /**
     * Runs the sale and then always sends a silenced reset. The sale's own code, result and
     * response are delivered after that reset whatever the reset returns, so a failed cleanup
     * reset never hides the payment outcome.
     */
    private void sendPayment_loop(final double Amount, final Double Gratuity, final String ref, final ResponseCallback callback) {

        sendPayment_internal(Amount, Gratuity, ref, new ResponseCallback() {

            @Override
            public void onResult(int errorcode, boolean resultado, Object response) {
                Log.v("sendPayment_loop", "onResult received");
                // The sale's outputs are copied into finals because the inner reset callback has
                // parameters with the same names that would otherwise shadow them.
                final boolean LAST_RESULT = resultado;
                final Object LAST_RESPONSE = response;
                final int LAST_ERROR_CODE = errorcode;
                sendResetSignal_internal(true, new ResponseCallback() {
                    @Override
                    public void onResult(int errorcode, boolean resultado, Object response) {
                        SendResponseCallback(callback, true, LAST_ERROR_CODE, LAST_RESULT, LAST_RESPONSE);
                    }
                });
            }
        });
    }

    // Re-send flag checked by the request loops
    private boolean sendPayment_internal_reint = false;

    /**
     * Builds and posts the sale on a new worker thread stored in CURRENT_PROCESS. The reply or
     * failure goes to callback; a reply with CmdStatus ERROR is passed on with resultado false so
     * ProcessResponse can show its text.
     */
    private void sendPayment_internal(final double Amount, final Double Gratuity, final String ref, final ResponseCallback callback) {
        CURRENT_PROCESS = new Thread(new Runnable() {
            @Override
            public void run() {

                PadTransaction PR = new PadTransaction();
                PR.TStream.Transaction.OperatorID = "TEST";
                PR.TStream.Transaction.UserTrace = "Dev1";
                PR.TStream.Transaction.SecureDevice = "CloudEMV1";
                PR.TStream.Transaction.SequenceNo = "0000000000001";
                // The caller's ref is sent as both reference and invoice number.
                PR.TStream.Transaction.RefNo = ref;
                PR.TStream.Transaction.InvoiceNo = ref;
                PR.TStream.Transaction.Amount.Purchase = getAmountString(Amount);
                // Tip cases: a non-zero Gratuity such as 3.5 is sent as "3.50"; a Gratuity of 0
                // leaves the field null so it is omitted; a null Gratuity sends "Prompt" only when
                // promptForGratuity allows it, and otherwise also omits the field.
                if (Gratuity != null) {
                    if (Gratuity != 0)
                        PR.TStream.Transaction.Amount.Gratuity = getAmountString(Gratuity);
                } else if (promptForGratuity()) {
                    PR.TStream.Transaction.Amount.Gratuity = "Prompt";
                }

                GsonBuilder gsonb = new GsonBuilder();
                Gson gson = gsonb.create();
                String JSON = gson.toJson(PR, PadTransaction.class);

                // The flag field is shared by the sale, void and adjust workers; each pass clears
                // it before posting, so a pass is repeated only if the flag is set again during
                // that pass.
                sendPayment_internal_reint = true;
                while (sendPayment_internal_reint) {
                    sendPayment_internal_reint = false;
                    // 300000 ms gives the customer up to five minutes at the reader before the
                    // socket times out and doPost reports 9999.
                    String DD = RestClient.doPost(HOST_ADRESS, JSON, new String[]{}, getGatewayUser(), getGatewayPassword(), 300000, new RestClient.RequestCallback() {
                        @Override
                        public void onResponseReceived(int code, String errormessage, String response) {

                            // A 9998 cancel returns quietly here. Any other non-200 status shows
                            // "Error" and the code with the reason phrase, and the caller gets
                            // resultado false with no response.
                            if (ErrorStatusGear(code, errormessage)) {
                                SendResponseCallback(callback, true, code, false, null);
                                return;
                            }
                            String jsonData = response;

                            GsonBuilder gsonb = new GsonBuilder();
                            Gson gson = gsonb.create();
                            try {
                                JSONObject json = new JSONObject(jsonData);

                                PadTransactionResponse VV = gson.fromJson(json.toString(), PadTransactionResponse.class);
                                if (VV != null) {
                                    // An ERROR reply is still delivered as an object so that
                                    // ProcessResponse can build the error text from DSIXReturnCode
                                    // and TextResponse.
                                    if (pBasics.isEqualsIgnoreCase("ERROR", VV.RStream.CmdStatus)) {
                                        SendResponseCallback(callback, true, code, false, VV);
                                    } else {
                                        SendResponseCallback(callback, true, code, true, VV);
                                    }
                                } else {
                                    ErrorStatusGear("Error parsing response from Trancloud platform. Contact dealer", "");
                                    SendResponseCallback(callback, true, code, false, null);
                                }
                            } catch (Exception e) {
                                SendResponseCallback(callback, true, code, false, null);
                            }
                        }

                        @Override
                        public void onError(Throwable exception) {

                        }
                    }, cExporterDATACAP.this);
                    Log.v("THE RESULT", DD);
                }
            }
        });
        CURRENT_PROCESS.start();
    }

    /**
     * Voids are sent without the reader reset that surrounds a sale.
     */
    private void sendVoid(final double Amount, final String ref, final cTicket.PaymentStructCommon InfoPayment, final ResponseCallback callback) {
        sendVoid_loop(Amount, ref, InfoPayment, callback);
    }


    /**
     * Only moves the void result onto the main thread; no follow-up request is made.
     */
    private void sendVoid_loop(final double Amount, final String ref, final cTicket.PaymentStructCommon InfoPayment, final ResponseCallback callback) {
        sendVoid_internal(Amount, ref, InfoPayment, new ResponseCallback() {

            @Override
            public void onResult(int errorcode, boolean resultado, Object response) {
                Log.v("sendPayment_loop", "onResult received");
                final boolean LAST_RESULT = resultado;
                final Object LAST_RESPONSE = response;
                final int LAST_ERROR_CODE = errorcode;
                SendResponseCallback(callback, true, LAST_ERROR_CODE, LAST_RESULT, LAST_RESPONSE);
            }
        });
    }

    /**
     * Builds and posts a VoidSaleByRecordNo on a worker thread, using values from the stored
     * payment; replies are handled the same way as in sendPayment_internal.
     */
    private void sendVoid_internal(final double Amount, final String ref, final cTicket.PaymentStructCommon InfoPayment, final ResponseCallback callback) {

        CURRENT_PROCESS = new Thread(new Runnable() {
            @Override
            public void run() {

                PadVoid PR = new PadVoid();
                PR.TStream.Transaction.OperatorID = "TEST";
                PR.TStream.Transaction.UserTrace = "Dev1";
                PR.TStream.Transaction.SecureDevice = "CloudEMV1";
                PR.TStream.Transaction.SequenceNo = "0000000000001";
                // The reference and auth code come from the stored payment, while the caller's ref
                // becomes the invoice number.
                PR.TStream.Transaction.RefNo = InfoPayment.referenceNumber;
                PR.TStream.Transaction.InvoiceNo = ref;
                PR.TStream.Transaction.AuthCode = InfoPayment.authCode;

                // Values stored in infoExtra by the original payment
                String iExtra = InfoPayment.infoExtra;
                GsonBuilder gsonbExtra = new GsonBuilder();
                Gson gsonExtra = gsonbExtra.create();
                // If infoExtra is missing or not a JSON object, RecordNo, AcqRefData and Gratuity
                // stay null and are left out of the request JSON.
                try {
                    JSONObject jsonExtra = new JSONObject(iExtra);
                    datacapInfoExtra VV = gsonExtra.fromJson(jsonExtra.toString(), datacapInfoExtra.class);
                    PR.TStream.Transaction.AcqRefData = VV.AcqRefData;
                    PR.TStream.Transaction.RecordNo = VV.RecordNo;
                    PR.TStream.Transaction.Amount.Gratuity = VV.Gratuity;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The purchase amount is the string saved from the original approval, sent back
                // unchanged rather than reformatted from the Amount argument.
                PR.TStream.Transaction.Amount.Purchase = InfoPayment.transactionAmount;

                Gson gson = new GsonBuilder().create();
                String JSON = gson.toJson(PR, PadVoid.class);

                // Shares the sendPayment_internal_reint flag with the sale and adjust loops, so
                // only one of these requests should be running at a time.
                sendPayment_internal_reint = true;
                while (sendPayment_internal_reint) {
                    sendPayment_internal_reint = false;
                    String DD = RestClient.doPost(HOST_ADRESS, JSON, new String[]{}, getGatewayUser(), getGatewayPassword(), 300000, new RestClient.RequestCallback() {
                        @Override
                        public void onResponseReceived(int code, String errormessage, String response) {

                            if (ErrorStatusGear(code, errormessage)) {
                                SendResponseCallback(callback, true, code, false, null);
                                return;
                            }
                            String jsonData = response;

                            GsonBuilder gsonb = new GsonBuilder();
                            Gson gson = gsonb.create();
                            try {
                                JSONObject json = new JSONObject(jsonData);

                                PadVoidResponse VV = gson.fromJson(json.toString(), PadVoidResponse.class);
                                if (VV != null) {
                                    if (pBasics.isEqualsIgnoreCase("ERROR", VV.RStream.CmdStatus)) {
                                        SendResponseCallback(callback, true, code, false, VV);
                                    } else {
                                        SendResponseCallback(callback, true, code, true, VV);
                                    }
                                } else {
                                    ErrorStatusGear("Error parsing response from Trancloud platform. Contact dealer", "");
                                    SendResponseCallback(callback, true, code, false, null);
                                }
                            } catch (Exception e) {
                                SendResponseCallback(callback, true, code, false, null);
                            }
                        }

                        @Override
                        public void onError(Throwable exception) {

                        }
                    }, cExporterDATACAP.this);
                    Log.v("THE RESULT", DD);
                }
            }
        });
        CURRENT_PROCESS.start();
    }

    private void sendAdjust(final double Amount, final Double Gratuity, final String ref,
                            final cTicket.PaymentStructCommon InfoPayment, final ResponseCallback callback) {
        sendAdjust_loop(Amount, Gratuity, ref, InfoPayment, callback);
    }


    private void sendAdjust_loop(final double Amount, final Double Gratuity, final String ref, final cTicket.PaymentStructCommon InfoPayment, final ResponseCallback callback) {
        sendAdjust_internal(Amount, Gratuity, ref, InfoPayment, new ResponseCallback() {
            @Override
            public void onResult(int errorcode, boolean resultado, Object response) {
                Log.v("sendAdjust_loop", "onResult received");
                final boolean LAST_RESULT = resultado;
                final Object LAST_RESPONSE = response;
                final int LAST_ERROR_CODE = errorcode;
                SendResponseCallback(callback, true, LAST_ERROR_CODE, LAST_RESULT, LAST_RESPONSE);
            }
        });
    }

    /**
     * Adjusts the tip on a stored sale. A tip of zero or null is answered locally with an approved
     * reply built from the stored payment, with no network call. Any other tip is posted as
     * AdjustByRecordNo on the worker thread.
     */
    private void sendAdjust_internal(final double Amount, final Double Gratuity, final String ref, final cTicket.PaymentStructCommon InfoPayment, final ResponseCallback callback) {

        CURRENT_PROCESS = new Thread(new Runnable() {
            @Override
            public void run() {
                PadAdjust PR = new PadAdjust();
                PR.TStream.Transaction.OperatorID = "TEST";
                PR.TStream.Transaction.UserTrace = "Dev1";
                PR.TStream.Transaction.SecureDevice = "CloudEMV1";
                PR.TStream.Transaction.SequenceNo = "0000000000001";
                PR.TStream.Transaction.RefNo = InfoPayment.referenceNumber;
                PR.TStream.Transaction.InvoiceNo = ref;
                PR.TStream.Transaction.AuthCode = InfoPayment.authCode;

                // Values stored in infoExtra by the original payment
                String iExtra = InfoPayment.infoExtra;
                // Parsing failures leave AcqRefData and RecordNo null, so they are left out of the
                // adjust request.
                Gson gsonExtra = new GsonBuilder().create();
                try {
                    JSONObject jsonExtra = new JSONObject(iExtra);
                    datacapInfoExtra VV = gsonExtra.fromJson(jsonExtra.toString(), datacapInfoExtra.class);
                    PR.TStream.Transaction.AcqRefData = VV.AcqRefData;
                    PR.TStream.Transaction.RecordNo = VV.RecordNo;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                PR.TStream.Transaction.Amount.Purchase = InfoPayment.transactionAmount;
                // Null and zero both become "0.00", so the zero test below also covers a missing
                // tip; 4.0 becomes "4.00" and is sent.
                if (Gratuity != null) {
                    if (Gratuity != 0)
                        PR.TStream.Transaction.Amount.Gratuity = getAmountString(Gratuity);
                    else
                        PR.TStream.Transaction.Amount.Gratuity = getAmountString(0.0);
                } else {
                    PR.TStream.Transaction.Amount.Gratuity = getAmountString(0.0);
                }

                // Parses the formatted string back, so "0.00" compares equal to zero and leads to
                // the local reply.
                if (Double.valueOf(PR.TStream.Transaction.Amount.Gratuity) == 0) {
                    // No gratuity to adjust: the response is built locally from the stored payment
                    PadAdjustResponse PAR = new PadAdjustResponse();
                    // RStream is created through the outer instance because the response classes
                    // are inner classes and need it.
                    PAR.RStream = PAR.new PadAdjustResponseInside();
                    PAR.RStream.AcctNo = InfoPayment.carholderNumber;
                    PAR.RStream.Purchase = InfoPayment.transactionAmount;
                    PAR.RStream.AuthCode = InfoPayment.authCode;
                    PAR.RStream.RefNo = InfoPayment.referenceNumber;
                    PAR.RStream.UserTrace = InfoPayment.traceNumber;
                    PAR.RStream.CardType = InfoPayment.cardBrand;
                    // purchaseSequence is only a fallback here; the AcqRefData value from
                    // infoExtra just below overrides it whenever that JSON parses.
                    PAR.RStream.AcqRefData = InfoPayment.purchaseSequence;
                    PAR.RStream.EntryMethod = InfoPayment.entryMethod;
                    PAR.RStream.TranCode = InfoPayment.transactionType;
                    try {
                        datacapInfoExtra VV = gsonExtra.fromJson(new JSONObject(iExtra).toString(), datacapInfoExtra.class);
                        PAR.RStream.AcqRefData = VV.AcqRefData;
                        PAR.RStream.RecordNo = VV.RecordNo;
                        PAR.RStream.Gratuity = VV.Gratuity;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Marking the local reply APPROVED with code 200 sends it down
                    // ProcessResponse's success path, so the result fields and infoExtra are
                    // refreshed exactly as for a gateway approval.
                    PAR.RStream.CmdStatus = "APPROVED";
                    SendResponseCallback(callback, true, 200, true, PAR);
                } else {

                    Gson gson = new GsonBuilder().create();
                    String JSON = gson.toJson(PR, PadAdjust.class);

                    // Same re-send loop, shared flag and reply handling as the sale, but the reply
                    // is parsed as PadAdjustResponse.
                    sendPayment_internal_reint = true;
                    while (sendPayment_internal_reint) {
                        sendPayment_internal_reint = false;
                        String DD = RestClient.doPost(HOST_ADRESS, JSON, new String[]{}, getGatewayUser(), getGatewayPassword(), 300000, new RestClient.RequestCallback() {
                            @Override
                            public void onResponseReceived(int code, String errormessage, String response) {

                                if (ErrorStatusGear(code, errormessage)) {
                                    SendResponseCallback(callback, true, code, false, null);
                                    return;
                                }
                                String jsonData = response;

                                GsonBuilder gsonb = new GsonBuilder();
                                Gson gson = gsonb.create();
                                try {
                                    JSONObject json = new JSONObject(jsonData);

                                    PadAdjustResponse VV = gson.fromJson(json.toString(), PadAdjustResponse.class);
                                    if (VV != null) {
                                        if (pBasics.isEqualsIgnoreCase("ERROR", VV.RStream.CmdStatus)) {
                                            SendResponseCallback(callback, true, code, false, VV);
                                        } else {
                                            SendResponseCallback(callback, true, code, true, VV);
                                        }
                                    } else {
                                        ErrorStatusGear("Error parsing response from Trancloud platform. Contact dealer", "");
                                        SendResponseCallback(callback, true, code, false, null);

                                    }
                                } catch (Exception e) {
                                    SendResponseCallback(callback, true, code, false, null);
                                }
                            }

                            @Override
                            public void onError(Throwable exception) {

                            }
                        }, cExporterDATACAP.this);
                        Log.v("THE RESULT", DD);
                    }
                }
            }
        });
        CURRENT_PROCESS.start();
    }

    /**
     * Shows an error message for failed statuses (not silenced).
     */
    public boolean ErrorStatusGear(int code, String errormessage) {
        return ErrorStatusGear(code, errormessage, false);
    }

    /**
     * Returns true when the request failed: 9998 (user cancel) fails quietly, 200 passes, and any
     * other code fails and, unless silenced, shows "Error" plus the code with errormessage. For
     * example, 401 shows "Error 401" and the reason phrase.
     */
    public boolean ErrorStatusGear(int code, String errormessage, boolean silenced) {
        switch (code) {
            case 9998:
                return true;
            case 200:
                break;
            default:
                // This calls the String overload, which is never silenced; that is why the
                // silenced check comes first.
                if (!silenced) ErrorStatusGear("Error " + code, errormessage);
                return true;
        }
        return false;
    }

    public void ErrorStatusGear(final String errorMessage, final String responseMessage) {
        ErrorStatusGear(errorMessage, responseMessage, false);
    }

    /**
     * Callers run on worker threads, so the message is posted to the main looper; when already on
     * the main thread it is shown at once instead.
     */
    public void ErrorStatusGear(final String errorMessage, final String responseMessage, final boolean silenced) {
        if (!silenced) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ErrorStatusGear_Internal(errorMessage, responseMessage);
            } else {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ErrorStatusGear_Internal(errorMessage, responseMessage);
                    }
                });
            }
        }
    }

    /**
     * errorMessage is looked up as a language key; the response text, when non-empty, is added
     * below it on a new line.
     */
    private void ErrorStatusGear_Internal(String errorMessage, String reponseMessage) {
        if (pBasics.isNotNullAndEmpty(reponseMessage))
            pMessage.ShowMessage(mContext, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString(errorMessage) + "\n" + reponseMessage, pEnum.MensajeKind.Error);
        else
            pMessage.ShowMessage(mContext, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString(errorMessage), pEnum.MensajeKind.Error);
    }


    /***
     * HTTP helpers used for the Trancloud requests
     */
    public static class RestClient {

        /**
         * Static status code of the most recent doPost, shared by every caller and thread and
         * overwritten on each reply.
         */
        private static int LAST_WEB_STATUS = 0;

        /**
         * Splits request at its first slash: the part before becomes the address, and the part
         * from the slash on becomes the action with a fixed suffix appended. The port is always
         * 8080, so "host/pay" gives address "host" and action "/pay" plus the suffix. A request
         * with no slash makes substring throw.
         */
        public static SIODROIDRequest getSIODROIDRequest(String request) {
            SIODROIDRequest SR;
            int II = request.indexOf("/");
            SR = new SIODROIDRequest();
            SR.SIODROIDSERVER_ADDRESS = request.substring(0, II);
            SR.SIODROIDSERVER_PORT = 8080;
            SR.SIODROIDSERVER_ACTION = request.substring(II) + "\002\003\n";
            return SR;
        }

        /**
         * doPost calls onResponseReceived for every outcome; doPut and doDelete call onError when
         * the request throws.
         */
        public interface RequestCallback {
            void onResponseReceived(int code, String errormessage, String response);

            void onError(Throwable exception);
        }

        /**
         * Makes a doGet request to the url given
         */
        public static String doGet(String url) {
            // Up to three attempts with 10-second connect and read timeouts, each on a fresh
            // client that is shut down afterwards. The reply body is returned, or null when the
            // reply has no body, or "IOERROR" once the attempts run out.
            final int MAX_RETRIES = 3;
            Log.i("doGet", " - url: " + url);

            int retries = MAX_RETRIES;
            int TIMEOUT = 10000;

            // Each failed attempt lowers retries by one, so for both timeouts and other exceptions
            // the loop ends after the third failure and falls through to "IOERROR".
            while (retries > 0) {
                HttpClient httpClient = null;
                try {
                    httpClient = new DefaultHttpClient();
                    HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), TIMEOUT);
                    HttpConnectionParams.setSoTimeout(httpClient.getParams(), TIMEOUT);
                    HttpGet httpget = new HttpGet(url);
                    HttpResponse theresponse = httpClient.execute(httpget);
                    HttpEntity theentity = theresponse.getEntity();

                    if (theentity != null) {
                        InputStream instream = theentity.getContent();
                        String result = convertStreamToString(instream);
                        instream.close();
                        httpClient.getConnectionManager().closeExpiredConnections();
                        httpClient.getConnectionManager().shutdown();
                        return result;
                    } else {
                        httpClient.getConnectionManager().closeExpiredConnections();
                        httpClient.getConnectionManager().shutdown();
                        return null;
                    }

                } catch (SocketTimeoutException e) {

                    if (httpClient != null) {
                        httpClient.getConnectionManager().shutdown();
                    }
                    // Non-fatal exception, retry
                    if (--retries >= 0) {
                        continue;
                    }
                    return "IOERROR";

                } catch (Exception e) {
                    if (httpClient != null) {
                        httpClient.getConnectionManager().shutdown();
                    }
                    // Non-fatal exception, retry
                    retries--;
                    continue;
                }
            }

            Log.e("doGet", "Max retries reached in request " + url);
            return "IOERROR";
        }


        /**
         * Makes a doPost request to the url given.
         */
        public static String doPost(String url, String json, String[] cadenas, String USR, String PWD, int timeout, RequestCallback callback, cExporterDATACAP eDC) {

            // Makes one attempt, since MAX_RETRIES is 1. The outcome goes to callback
            // synchronously on the calling thread before the same body string is returned.
            // Transport failures report 9999, or 9998 when eDC's cancel flag was raised, with
            // "IOERROR" as both message and body.
            Log.i("doPost a url: " + url, "- JSON: " + json.toString());
            final int MAX_RETRIES = 1;
            int retries = MAX_RETRIES;
            int TIMEOUT = 10000;

            // A timeout of 0 keeps the 10-second default for both connect and read; the payment
            // requests pass 300000 for five minutes.
            if (timeout != 0)
                TIMEOUT = timeout;

            // One client serves the whole call and is shut down in the finally block, whichever
            // path returns.
            HttpClient httpClient = new DefaultHttpClient();
            UsernamePasswordCredentials uCredentials = new UsernamePasswordCredentials(USR, PWD);
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), TIMEOUT);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), TIMEOUT);
            try {


            while (retries > 0) {
                HttpPost httpPost = new HttpPost(url);
                httpPost.addHeader("Accept", "application/json");
                httpPost.addHeader("Content-Type", "application/json");
                // Adds a preemptive basic-auth header built from USR and PWD as US-ASCII, so the
                // credentials go with the first request rather than after a challenge.
                httpPost.addHeader(BasicScheme.authenticate(uCredentials, "US-ASCII", false));
                String JJ = json;
                HttpResponse theresponse;

                try {

                    StringEntity entity = new StringEntity(JJ, "UTF-8");
                    httpPost.setEntity(entity);
                    // Published through the static field before execute blocks, so
                    // cancelDialogAction on another thread can abort this exact request.
                    httpPostMaster = httpPost;
                    theresponse = httpClient.execute(httpPost);
                    LAST_WEB_STATUS = theresponse.getStatusLine().getStatusCode();

                    HttpEntity theentity = theresponse.getEntity();
                    boolean must_retry_for_new_reponse = true;


                    // must_retry_for_new_reponse is cleared at the top of each pass and not set
                    // again, so the body runs once; a null entity reports the status with a null
                    // body and then returns null.
                    while (must_retry_for_new_reponse) {

                        must_retry_for_new_reponse = false;

                        if (theentity != null) {
                            try {
                                InputStream instream = theentity.getContent();
                                String result = convertStreamToString(instream);
                                instream.close();

                                if (callback != null) {
                                    callback.onResponseReceived(theresponse.getStatusLine().getStatusCode(), theresponse.getStatusLine().getReasonPhrase(), result);
                                }
                                // The full body is returned even for non-200 statuses; judging the
                                // status is left to the callback.
                                return result;
                            } catch (IllegalStateException ISE) {
                                if (callback != null) {
                                    callback.onResponseReceived(theresponse.getStatusLine().getStatusCode(), theresponse.getStatusLine().getReasonPhrase(), null);
                                }
                                return null;
                            }
                        } else if (callback != null) {
                            callback.onResponseReceived(theresponse.getStatusLine().getStatusCode(), theresponse.getStatusLine().getReasonPhrase(), null);
                        }

                    }

                    return null;

                } catch (SocketTimeoutException e) {
                    // Expired connections are cleared before the error is reported; this path
                    // never checks the cancel flag, so a timeout always reports 9999.
                    if (httpClient != null)
                        httpClient.getConnectionManager().closeExpiredConnections();
                    // Non-fatal exception, retry
                    if (--retries <= 0) {
                        if (callback != null) {
                            callback.onResponseReceived(9999, "IOERROR", "IOERROR");
                        }
                        return "IOERROR";
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (httpClient != null) {
                        httpClient.getConnectionManager().closeExpiredConnections();
                    }
                    // Non-fatal exception, retry
                    retries--;

                    // Reading eDC.USER_CANCEL_FLAG requires eDC to be non-null here; the flag is
                    // cleared once used so the next request is not misreported as cancelled.
                    int ERROR_CODE = 9999;
                    if (eDC.USER_CANCEL_FLAG) {
                        ERROR_CODE = 9998;
                        eDC.USER_CANCEL_FLAG = false;
                    }

                    // With MAX_RETRIES at 1, the first exception already drops retries to 0, so
                    // the failure is reported at once rather than retried.
                    if (retries <= 0) {
                        if (callback != null) {
                            callback.onResponseReceived(ERROR_CODE, "IOERROR", "IOERROR");
                        }
                        return "IOERROR";
                    }
                }
            }

            Log.e("doPost", "Max retries reached in request " + url);
            if (callback != null) {
                callback.onResponseReceived(9999, "IOERROR", "IOERROR");
            }
            return "IOERROR";
            } finally {
                // Runs after the return value is chosen, so the connection manager is shut down
                // even when execute was aborted by a user cancel.
                httpClient.getConnectionManager().shutdown();
            }
        }


        /**
         * Makes a doPut request to the url given. This request is asynch.
         */
        public static void doPut(final String url, final JSONObject json, final RequestCallback callback) {

            // Runs the PUT on its own thread and returns at once. callback must be non-null: it
            // gets (0, "", "") whenever execute returns, whatever the HTTP status, and onError
            // when execute throws. The connect timeout is 10 s and the read timeout 6 s.
            Log.i("doPut a url: " + url, "- JSON: " + json.toString());

            final HttpClient httpClient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 6000);

            Thread thread = new Thread() {

                public void run() {

                    HttpPut httpPut = new HttpPut(url);
                    httpPut.addHeader("Accept", "application/json");
                    httpPut.addHeader("Content-Type", "application/json");

                    try {
                        StringEntity entity = new StringEntity(json.toString(), "UTF-8");
                        entity.setContentType("application/json");
                        httpPut.setEntity(entity);
                        httpClient.execute(httpPut);
                        callback.onResponseReceived(0, "", "");

                    } catch (Exception ex) {
                        callback.onError(ex);
                    }

                }
            };

            thread.start();

        }


        /**
         * Makes a doDelete request to the url given. This request is asynch.
         */
        public static void doDelete(final String url, final RequestCallback callback) {

            // Same pattern as doPut: a background thread sends the DELETE, reports (0, "", "") on
            // any completed response and onError on an exception, so callback must be non-null.
            Log.i("doDelete", " - url: " + url);

            final HttpClient httpClient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), 6000);

            Thread thread = new Thread() {

                public void run() {

                    HttpDelete httpDelete = new HttpDelete(url);
                    httpDelete.addHeader("Accept", "application/json");

                    try {
                        httpClient.execute(httpDelete);
                        callback.onResponseReceived(0, "", "");

                    } catch (Exception ex) {
                        callback.onError(ex);
                    }

                }
            };

            thread.start();

        }


        /**
         * Convert inputStream to String
         */
        private static String convertStreamToString(InputStream is) {

            // Reads the stream line by line through an 8 KB buffer using the platform default
            // charset. An IOException part way through returns what was read so far. Any other
            // failure returns an empty string. The stream is closed in every case.
            try {

                BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);
                StringBuilder sb = new StringBuilder();
                String line = null;
                try {
                    while ((line = reader.readLine()) != null) {
                        // A newline is added after every line, so the result always ends with one,
                        // and "\r\n" line ends become "\n".
                        sb.append(line + "\n");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return sb.toString();

            } catch (Exception ex) {
                return "";
            }

        }


        /**
         * Plain holder filled by getSIODROIDRequest: a host address, a fixed port and an action
         * string with its fixed suffix.
         */
        public static class SIODROIDRequest {
            String SIODROIDSERVER_ADDRESS;
            Integer SIODROIDSERVER_PORT;
            String SIODROIDSERVER_ACTION;
        }
    }
}
