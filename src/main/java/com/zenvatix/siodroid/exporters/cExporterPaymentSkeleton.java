/*
 * Provides the shared base for card-payment exporters. It picks a concrete terminal driver from a
 * device code, holds the result fields a terminal fills in, and runs the on-screen dialogs around
 * a payment. Subclasses do the terminal work through the abstract operations, fill the public
 * result fields, and report through PrefetchExporterPaymentCallBackResult. That method may show a
 * message and calls beforeClosing, then packs the fields into a payment struct for the registered
 * listener. All dialogs share one dialog field, so showing one closes the one before it.
 * startPaymentProcedure must store a context before any dialog is built, and the silenced flag
 * suppresses dialogs and most messages.
 */
package com.zenvatix.siodroid.exporters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvatix.siodroid.R;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pQuestion;
import com.zenvatix.siobase.components.cCaptureSignature;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.persistence.gsCommonDomains;
import com.zenvatix.siobase.persistence.gsDataDomain;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketPago;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Abstract base for payment exporters. The constructor marks the exporter kind as Payment, and the
 * static methods choose among three driver classes by device code.
 */
public abstract class cExporterPaymentSkeleton extends cExporterSkeleton {

    /** TERMINAL INFO **/
    private String deviceCode;
    /**
     * Together with deviceCode above, this holds the terminal identity passed to the constructor.
     * Subclasses read both through the protected getters, and nothing in this class changes them
     * afterwards.
     */
    private String deviceBTADDR;
    /**
     * Amount of the current payment, returned by getAmount. It is passed to doManualPayment when a
     * manual button is pressed or when the user accepts manual entry after the device is not
     * found.
     */
    protected double mAmount;
    protected int mCurrency; //EUR=978
    /**
     * Chooses the layout in showDialog. True uses the layout with a manual-entry button and wires
     * that button up; false uses the layout without it and shows a different prompt text.
     */
    protected boolean mAllowManual = true;
    /**
     * When true, the show methods build no dialog and leave the dialog field null, so status
     * updates do nothing. PrefetchExporterPaymentCallBackResult also skips its messages, except
     * the user-cancel one.
     */
    protected boolean mSilenced = false;
    /**
     * Cleared each time showDialog runs and set by subclasses through setUSER_CANCEL_FLAG; nothing
     * in this class reads it.
     */
    protected boolean USER_CANCEL_FLAG = false;


    /** CALLBACK **/
    public OnExporterPaymentCallBack onExporterPaymentCallBack = null;

    /**
     * Outcome kinds handed to the listener. PrefetchExporterPaymentCallBackResult has its own
     * branch for each one except UpdateOK, which falls to the default branch and only calls
     * beforeClosing.
     */
    public enum PaymentResult {
        Success,
        Denied,
        ConnectionError,
        MessageError,
        PaymentError,
        ExternalLibraryNeeded,
        PaymentDeviceNotFound,
        UserCancel,
        UpdateOK
    };

    /**
     * Single-method listener. The sender is the exporter itself, and PS is a new struct filled
     * from the result fields in ExporterPaymentCallBackResult, passed along with the current
     * ticket payment.
     */
    public interface OnExporterPaymentCallBack {
        void onResult(Object sender, PaymentResult Resultado, String ResultadoTexto, int ErrorCode, cTicket.PaymentStructCommon PS, sdTicketPago TP);
    }

    /** CALLBACK RESULT **/
    public static int PYM_STATUS_OK = 0;
    /**
     * Status codes kept as public static, non-final values; nothing in this class reads them.
     */
    public static int PYM_ERROR_TIMEOUT = 1;
    public static int PYM_ERROR_CONTACT_SERVER = 2;
    /**
     * Starts as ConnectionError. ExporterPaymentCallBackResult does not read this field and takes
     * the outcome from its argument instead.
     */
    public PaymentResult transactionResult = PaymentResult.ConnectionError;
    public String terminalID = "";
    public String merchantID = "";
    public String transactionStringDate = "";
    public String transactionStringTime = "";
    public String carholderType = "";
    public String carholderName = "";
    public String carholderNumber = "";
    public String carholderExpires = "";
    public Bitmap carholderSignature = null;
    /**
     * Not copied into the payment struct; ExporterPaymentCallBackResult stamps the struct with the
     * time the callback is built instead.
     */
    public Date transactionTime;
    public String transactionAmount = "";
    public String traceNumber = "";
    public String referenceNumber = "";
    public String authCode = "";
    public String RRN = "";
    public String AID = "";
    /**
     * Unlike the string fields around it, this starts as null, and it is copied into the struct as
     * it stands.
     */
    public String infoExtra;
    public boolean onlyAuth = false;
    public String cardBrand = "";
    public String transactionType = "";
    /**
     * Copied into the struct's transactionResult. It is also the message shown for PaymentError
     * when no usable error string is given.
     */
    public String transactionResultText = "";
    public String entryMethod = "";
    public String purchaseSequence = "";
    public String transactionSymbol = "";
    public String orderid = "";
    public boolean mIncluyePropina=false;


    /** WORK **/
    protected String mInvoiceNumber = "";
    public Activity mCallerActivity;
    /**
     * The one dialog this exporter shows at a time. Each show method dismisses the previous dialog
     * first, and dismissDialog nulls the field so later status updates see no dialog.
     */
    protected Dialog dialog;
    /**
     * Set by startPaymentProcedure and used to build every dialog and message here, so that call
     * has to come first.
     */
    protected Context mContext;
    /**
     * Ticket payment passed unchanged to the listener and to doManualPayment from the manual
     * buttons.
     */
    protected sdTicketPago ticketpago;

    protected String getDeviceCode(){
        return deviceCode;
    }

    protected String getDeviceBTADDR(){
        return deviceBTADDR;
    }

    protected double getAmount(){
        return mAmount;
    }

    public int getCurrency(){
        return mCurrency;
    }

    /**
     * The stored invoice number is handed to doInternalManualPayment when the manual dialog's
     * proceed button is pressed.
     */
    public void setInvoiceNumber(String invoice){
        this.mInvoiceNumber=invoice;
    };

    /**
     * Takes effect at the next dialog or result; a dialog already on screen is not closed by this
     * call.
     */
    public void setSilenced(boolean theValue){
        this.mSilenced = theValue;
    }

    /**
     * Both flag helpers only flip USER_CANCEL_FLAG; showDialog uses the reset one before building
     * its dialog.
     */
    protected void resetUSER_CANCEL_FLAG(){
        this.USER_CANCEL_FLAG = false;
    }
    protected void setUSER_CANCEL_FLAG(){
        this.USER_CANCEL_FLAG = true;
    }

    /** ABSTRACT ABSTRACT ABSTRACT **/

    public abstract boolean doAutoPayment(Context context, double mAmount, Double tipPropina, int mCurrency, boolean preauth, String reference, sdTicketPago theTicketpago);
    /**
     * Called from the manual buttons of showDialog and showDialogInjected.
     * PrefetchExporterPaymentCallBackResult also calls it when the user accepts manual entry after
     * the device is not found.
     */
    public abstract boolean doManualPayment(Context context, double mAmount, int mCurrency, sdTicketPago theTicketpago);
    /**
     * Receives the card data read by the manual dialog. The expiry is the selected two-digit year
     * followed by the two-digit month, so year 27 and month 03 give 2703.
     */
    protected abstract void doInternalManualPayment(String carholderNumber, String carholderExpires, String cardCVV, String invoiceNumber);
    public abstract boolean doCancelCurrentOperation(Context context);
    public abstract boolean doTest(Context context, double mAmount, int mCurrency);
    public abstract boolean doVoid(Context context, double mAmount, int mCurrency, String reference, cTicket.PaymentStructCommon oldTicket, sdTicketPago theTicketpago);
    public abstract boolean doPostAuth(Context context, double mAmount, double mGratuity, int mCurrency, String reference, cTicket.PaymentStructCommon oldTicket, sdTicketPago TicketPago);
    public abstract boolean doCheck(Context context, double mAmount, int mCurrency);
    public abstract String GetGratuity(cTicket.PaymentStructCommon oldTicket);
    public abstract boolean mustSignOnScreen();
    public abstract pEnum.printVoucherEnum mustPrintVoucher();
    public abstract boolean mustEmailVoucher();
    public abstract pEnum.preAuthEnum onlyPreAuth();
    public abstract boolean doRefund(Context context, double amount, int currency, String reference, String orderNumber,sdTicketPago theTicketpago);
    /**
     * Called by PrefetchExporterPaymentCallBackResult for each outcome before the listener is
     * told. The exception is a missing device that leads to manual entry.
     */
    protected abstract void beforeClosing();
    protected abstract Boolean isPaymentEnabled(Context context);
    /**
     * Invoked by the cancel buttons and by the injected dialog's manual button. A RemoteException
     * from it is printed, and the dismissal carries on.
     */
    protected abstract void onDismissDialog() throws RemoteException;
    /**
     * Called in place of the listener callback when a successful payment must be signed on screen.
     * In this class, showDialogSignature is what reports Success after signing.
     */
    protected abstract void requestScreenSignature();
    public abstract String getConfigurationCaption(String code);
    public abstract String getConfigurationHelpCaption(String code);
    public abstract String getConfigurationHelpContent(String code);
    public abstract String getOptionMenuText(String code);
    public abstract String getOptionMenuImage(String code);

    /** PUBLIC **/
    public cExporterPaymentSkeleton(String theDeviceCode, String theDeviceBTADDR)
    {
        super();
        // Marks the exporter kind after the base constructor runs. The device code and address are
        // stored as given, with no check for null or empty.
        this.mExporterKind= ExporterKindEnum.Payment;
        this.deviceCode=theDeviceCode;
        this.deviceBTADDR=theDeviceBTADDR;
    }

    /**
     * Asks the first driver class whose isInstanciable accepts the code, in the order IPAY,
     * DATACAP, EVOPAYMENTS. A code that none of them accepts yields false.
     */
    public static boolean isConfigurable(String theDeviceCode){
        boolean resultado=false;

        if (cExporterIPAY.isInstanciable(theDeviceCode)){
            resultado= cExporterIPAY.isConfigurable(theDeviceCode);
        }
        else if (cExporterDATACAP.isInstanciable(theDeviceCode)){
            resultado= cExporterDATACAP.isConfigurable(theDeviceCode);
        }
        else if (cExporterEVOPAYMENTS.isInstanciable(theDeviceCode)){
            resultado= cExporterEVOPAYMENTS.isConfigurable(theDeviceCode);
        }

        return resultado;
    }

    /**
     * Always false for the skeleton itself. As a static method it hides the drivers' versions
     * rather than overriding them, so callers must name the driver class, as this file does.
     */
    public static boolean isInstanciable(String theDeviceCode){
        return false;
    }

    /**
     * Builds the driver for a device code, using the same order of checks as isConfigurable, so a
     * code accepted by more than one driver goes to the first. Returns null when
     * pBasics.isNotNullAndEmpty rejects the code or no driver accepts it.
     */
    public static cExporterPaymentSkeleton instantiatePayment(String deviceCode,String deviceBTADDR){

        cExporterPaymentSkeleton result = null;

        if (pBasics.isNotNullAndEmpty(deviceCode)){

            if (cExporterIPAY.isInstanciable(deviceCode)){

                result=new cExporterIPAY(deviceCode,deviceBTADDR);
            }
            else if (cExporterDATACAP.isInstanciable(deviceCode)){

                result=new cExporterDATACAP(deviceCode,deviceBTADDR);
            }
            else if (cExporterEVOPAYMENTS.isInstanciable(deviceCode)){

                result=new cExporterEVOPAYMENTS(deviceCode,deviceBTADDR);
            }

        }
        return result;
    }

    /**
     * Closes any open dialog and swallows every exception, so stopping never throws to the caller;
     * the listener is not notified.
     */
    public void stopPaymentProcedure() {

        try {
            dismissDialog();
        } catch (Exception ex) {}

    }

    /**
     * Stores the context that every dialog and message here needs, and always returns true.
     */
    public boolean startPaymentProcedure(Context mContext) {

        this.mContext = mContext;
        return true;
    }

    /**
     * Parses the defaultCurrency field as a numeric currency code. Any exception, such as text
     * like abc or a field that cannot be read, falls back to 840; a value of 978 returns 978.
     */
    public int getDefaultCurrency(){

        // 840 matches the US DOLLAR entry that AddCurrencyDomain creates.
        int resultado = 840;
        try {
            resultado = Integer.parseInt(this.getField("defaultCurrency").value);
        }
        catch (Exception ex){

        }

        return resultado;
    }

    /**
     * Replaces any earlier listener. Passing null stops result delivery, since
     * ExporterPaymentCallBackResult checks for null before calling.
     */
    public void setOnExporterPaymentCallBack(OnExporterPaymentCallBack listener){
        onExporterPaymentCallBack = listener;
    }

    /**
     * Builds a new payment struct from the result fields as they are at the moment of the call, so
     * fields a driver sets later are not seen by this listener call. With no listener registered,
     * the struct is built and dropped.
     */
    protected void ExporterPaymentCallBackResult(PaymentResult Resultado, String ResultadoTexto, int ErrorCode) {

        cTicket.PaymentStructCommon PS = new cTicket.PaymentStructCommon();

        PS.carholderExpires=carholderExpires;
        PS.carholderName=carholderName;
        PS.carholderNumber=carholderNumber;
        PS.referenceNumber=referenceNumber;
        PS.traceNumber=traceNumber;
        PS.carholderSignature=carholderSignature;
        // Stamped with the current time rather than copied from the transactionTime field.
        PS.transactionTime=new Date();
        PS.AID=AID;
        PS.authCode=authCode;
        PS.carholderType=carholderType;
        PS.merchantID=merchantID;
        PS.RRN=RRN;
        PS.terminalID=terminalID;
        PS.transactionAmount=transactionAmount;
        PS.transactionStringDate=transactionStringDate;
        PS.transactionStringTime=transactionStringTime;
        PS.cardBrand=cardBrand;
        PS.transactionType=transactionType;
        // The struct's transactionResult takes the text field, not the transactionResult enum
        // field.
        PS.transactionResult=transactionResultText;
        PS.entryMethod=entryMethod;
        PS.purchaseSequence=purchaseSequence;
        PS.transactionSymbol=transactionSymbol;
        PS.onlyAuth=this.onlyAuth;
        PS.infoExtra=this.infoExtra;

        // The listener runs on whichever thread called this method; nothing here posts it to the
        // main thread.
        if (onExporterPaymentCallBack != null)
            onExporterPaymentCallBack.onResult(this, Resultado, ResultadoTexto, ErrorCode, PS,this.ticketpago);

    }

    /**
     * Registers a static lookup domain that offers payment currencies by numeric code. Each call
     * creates a new domain object and adds it to the shared collection.
     */
    public static void AddCurrencyDomain(){

        gsDataDomain gDomain = new gsDataDomain();
        gDomain.setDomain_Id("DM_PAYMENT_CURRENCY");
        gDomain.setDomain_Align(pEnum.DataDomainAlign.Left);
        gDomain.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
        gDomain.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
        gDomain.setMustBeTranstated(false);
        gDomain.setDomain_FieldSize(20);

        // Keys are numeric currency codes shown with their labels; only the 840 entry is created
        // with the True state value.
        gDomain.getDomain_Lookup().CreateValue("840","US DOLLAR",pEnum.gsDataDomainLookUpValueStatEnum.True);
        gDomain.getDomain_Lookup().CreateValue("978","EURO", pEnum.gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().CreateValue("826","GBP (UK)", pEnum.gsDataDomainLookUpValueStatEnum.False);
        gDomain.getDomain_Lookup().CreateValue("975","BGN",pEnum.gsDataDomainLookUpValueStatEnum.False);

        gDomain.getDomain_Lookup().setLookupKind(pEnum.gsDataDomainLookUpKindEnum.List);
        gDomain.getDomain_Lookup().setLookupName("DM_PAYMENT_CURRENCY");
        gDomain.getDomain_Lookup().setLookupSourceKey("Key");
        gDomain.getDomain_Lookup().setLookupSourceDisplay("Value");

        gsCommonDomains.DomainCollection.add(gDomain);

    }



    /**
     * Reports UserCancel straight to the listener with empty text and code 0. It skips the message
     * and the beforeClosing call that PrefetchExporterPaymentCallBackResult would add.
     */
    protected void cancelDialogAction(){
        ExporterPaymentCallBackResult(PaymentResult.UserCancel, "", 0);
    }
    /**
     * Does nothing when no dialog is open. Clearing the field is what lets setDialogStatus and
     * later show calls treat the dialog as gone.
     */
    protected void dismissDialog(){
        if (dialog!=null){
            dialog.dismiss();
            dialog=null;
        }
    }
    /**
     * Shows the main waiting dialog while the terminal works. It needs mContext from
     * startPaymentProcedure, and when silenced it leaves the dialog field null.
     */
    protected void showDialog(){
        // Cleared before the dialog appears, so a flag set during an earlier payment does not
        // carry over into this one.
        resetUSER_CANCEL_FLAG();
        // Closes any dialog from an earlier step, so only one is on screen.
        dismissDialog();
        if (!mSilenced) {
            dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
            if (this.mAllowManual==true){
                dialog.setContentView(R.layout.payment_transax_dialog);
            }
            else
            {
                dialog.setContentView(R.layout.payment_ipay_dialog);
            }
            dialog.setTitle(cCore.getMasterLanguageString("Payment Process"));
            // Neither the back key nor a touch outside closes it, so the buttons below are the
            // only user controls that end it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // Set width, height
            if (pBasics.isPlus8Inch()) {
                // When pBasics.isPlus8Inch holds, the window parameters get half the screen width
                // and half its height; for example, 1920 by 1200 gives 960 by 600. Otherwise the
                // width is the full screen width with half the height. Both centre horizontally
                // with no dimming.
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.x = 0;
                lp.y = 0;
                lp.width = pBasics.getScreenWidth() / 2;
                lp.height = pBasics.getScreenHeight() / 2;
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                lp.dimAmount = 0;
            } else {
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.x = 0;
                lp.y = 0;
                lp.width = pBasics.getScreenWidth();
                lp.height = pBasics.getScreenHeight() / 2;
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                lp.dimAmount = 0;
            }

            if (mAllowManual==true) {
                // The manual button closes this dialog, then starts manual entry for the same
                // amount, currency and ticket payment.
                dialog.findViewById(R.id.manualButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                        doManualPayment(mContext, getAmount(), getCurrency(), ticketpago);

                    }
                });
                dialog.findViewById(R.id.manualButton).setBackgroundResource(R.drawable.btn_siodroid_blue);
                ((Button) dialog.findViewById(R.id.manualButton)).setText(cCore.getMasterLanguageString("PAYMENT_MANUAL"));
            }

            dialog.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Cancelling asks for confirmation first. Only an OK answer leads to the
                    // cancel path below; any other answer leaves the payment dialog open.
                    pQuestion QQ = new pQuestion(cComponentsCommon.getMasterLanguageString("Cancelar"),cComponentsCommon.getMasterLanguageString("SURE_TO_CANCEL")
                            , mContext);

                    QQ.setOnDialogResult(new pQuestion.OnDialogResult() {
                        @Override
                        public void onResult(Object sender, pQuestion.DialogResult Resultado) {
                            // The order is: the subclass is told through onDismissDialog, then the
                            // dialog closes, then the listener gets UserCancel. A RemoteException
                            // from the first step is printed, and the rest still runs.
                            if (Resultado==pQuestion.DialogResult.OK) {
                                try {
                                    onDismissDialog();
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                                dismissDialog();
                                cancelDialogAction();
                            }

                        }
                    });

                    QQ.Run();


                }
            });
            dialog.findViewById(R.id.cancelButton).setBackgroundResource(R.drawable.btn_siodroid_red);
            ((Button) dialog.findViewById(R.id.cancelButton)).setText(cCore.getMasterLanguageString("PAYMENT_CANCEL"));

            // The prompt text follows the layout: PAYMENT_PROCEED_SOUND with the manual button,
            // PAYMENT_PROCEED without it.
            if (this.mAllowManual==true){
                ((TextView) dialog.findViewById(R.id.textAction)).setText(cCore.getMasterLanguageString("PAYMENT_PROCEED_SOUND"));

            }
            else {
                ((TextView) dialog.findViewById(R.id.textAction)).setText(cCore.getMasterLanguageString("PAYMENT_PROCEED"));
            }


            dialog.setFeatureDrawable(Window.FEATURE_LEFT_ICON, cComponentsCommon.getMasterDrawableTheme("icon"));
            dialog.show();

        } else dialog=null;
    }

    /**
     * Selects which background drawable the status setters apply to the text.
     */
    protected enum StatusKind { Normal, Error, High };

    /** Actualiza el Chip Status (Verde, Naranja y Rojo)  **/
    protected void setDialogStatus(final String theStatus, final StatusKind theStatusKind) {

        // Views may only be touched on the main thread, so a call from another thread is posted to
        // the main looper instead of running here. Any exception while updating is swallowed.
        if (Looper.myLooper() == Looper.getMainLooper()) {

            if (dialog != null) {
                try {
                    TextView TV = ((TextView) dialog.findViewById(R.id.textAction1));
                    if (TV != null) {
                        TV.setText(theStatus);

                        switch (theStatusKind) {
                            case Normal:
                                TV.setBackgroundResource(R.drawable.backgroudusbinfo_green);
                                break;
                            case High:
                                TV.setBackgroundResource(R.drawable.backgroudusbinfo_orange);
                                break;
                            case Error:
                                TV.setBackgroundResource(R.drawable.backgroudusbinfo_red);
                                break;
                        }
                    }
                } catch (Exception ex) {
                }
            }
        } else {

            // The posted task reads the dialog field when it runs, not when it is posted, so a
            // dialog dismissed in between gets no update.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    Dialog dialog=cExporterPaymentSkeleton.this.dialog;
                    try {
                        if (dialog != null) {
                            TextView TV = ((TextView) cExporterPaymentSkeleton.this.dialog.findViewById(R.id.textAction1));
                            if (TV != null) {
                                TV.setText(theStatus);

                                switch (theStatusKind) {
                                    case Normal:
                                        TV.setBackgroundResource(R.drawable.backgroudusbinfo_green);
                                        break;
                                    case High:
                                        TV.setBackgroundResource(R.drawable.backgroudusbinfo_orange);
                                        break;
                                    case Error:
                                        TV.setBackgroundResource(R.drawable.backgroudusbinfo_red);
                                        break;
                                }
                            }
                        }
                    } catch (Exception ex) {
                    }


                }
            });

        }
    }

    /** Actualiza el texto principal del dialogo **/
    protected void setDialogStatusMain(final String theStatus, final StatusKind theStatusKind) {

        // Updates the main prompt text. On the main thread only the text changes; a call from
        // another thread also sets the background by kind once it runs on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {

            if (dialog != null) {
                try {
                    TextView TV = ((TextView) dialog.findViewById(R.id.textAction));
                    if (TV != null) {
                        TV.setText(theStatus);
                    }
                } catch (Exception ex) {
                }
            }


        } else {

            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    Dialog dialog=cExporterPaymentSkeleton.this.dialog;
                    try {
                        if (dialog != null) {
                            TextView TV = ((TextView) cExporterPaymentSkeleton.this.dialog.findViewById(R.id.textAction));
                            if (TV != null) {
                                TV.setText(theStatus);

                                switch (theStatusKind) {
                                    case Normal:
                                        TV.setBackgroundResource(R.drawable.backgroudusbinfo_green);
                                        break;
                                    case High:
                                        TV.setBackgroundResource(R.drawable.backgroudusbinfo_orange);
                                        break;
                                    case Error:
                                        TV.setBackgroundResource(R.drawable.backgroudusbinfo_red);
                                        break;
                                }
                            }
                        }
                    } catch (Exception ex) {
                    }


                }
            });

        }
    }

    /** Dialogo de pago con lectura de tarjeta en campo de texto **/
    protected void showDialogInjected(){
        // Shows a dialog whose text field takes the card data. Proceed stays disabled until that
        // text contains a line break.
        dismissDialog();
        if (!mSilenced) {
            dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
                dialog.setContentView(R.layout.payment_transax_dialog_injected);

            dialog.setTitle(cCore.getMasterLanguageString("Payment Process"));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            // Set width, height
            if (pBasics.isPlus8Inch()) {
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.x = 0;
                lp.y = 0;
                lp.width = pBasics.getScreenWidth() / 2;
                lp.height = pBasics.getScreenHeight() / 2;
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                lp.dimAmount = 0;
            } else {
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.x = 0;
                lp.y = 0;
                lp.width = pBasics.getScreenWidth();
                // Height on smaller screens depends on pBasics.isPlus6Inch. For a 1280-pixel-high
                // screen it is 1280 / 1.8 = 711 when that holds, otherwise 1280 / 1.3 = 984,
                // truncated by the int cast.
                if (pBasics.isPlus6Inch())
                    lp.height = (int) (pBasics.getScreenHeight() / 1.8);
                else
                    lp.height = (int) (pBasics.getScreenHeight() / 1.3);

                lp.gravity = Gravity.CENTER_HORIZONTAL;
                lp.dimAmount = 0;
            }

            // Proceed button
                dialog.findViewById(R.id.proceedButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                                dismissDialog();
                       }
                 });

            dialog.findViewById(R.id.proceedButton).setBackgroundResource(R.drawable.btn_siodroid_green);
            ((Button) dialog.findViewById(R.id.proceedButton)).setText(cCore.getMasterLanguageString("PAYMENT_GO"));

            // Manual Button
            dialog.findViewById(R.id.manualButton).setOnClickListener(new View.OnClickListener() {
                // Here the dialog closes before onDismissDialog runs. Manual entry then starts
                // with the same amount, currency and ticket payment.
                @Override
                public void onClick(View v) {
                    dismissDialog();
                    try {
                        onDismissDialog();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    doManualPayment(mContext,getAmount(),getCurrency(), ticketpago);
                }
            });
            dialog.findViewById(R.id.manualButton).setBackgroundResource(R.drawable.btn_siodroid_blue);
            ((Button) dialog.findViewById(R.id.manualButton)).setText(cCore.getMasterLanguageString("PAYMENT_MANUAL"));

            // Cancel Button
            dialog.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
                // Cancel tells the subclass through onDismissDialog and closes the dialog, but
                // sends no result to the listener, unlike the confirmed cancel in showDialog.
                @Override
                public void onClick(View v) {
                    try {
                        onDismissDialog();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    dismissDialog();

                }
            });

            // Habilita el boton de proceder cuando la lectura de la tarjeta termina en salto de linea
            ((EditText) dialog.findViewById(R.id.textCard)).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {

                        // A newline anywhere in the text enables proceed. Nothing in this watcher
                        // disables it again, so later edits leave it enabled.
                        if (s.toString().contains("\n")) {

                            ((Button) dialog.findViewById(R.id.proceedButton)).setEnabled(true);


                        }
                    } catch (Exception err) {}
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // Cancel button
            dialog.findViewById(R.id.cancelButton).setBackgroundResource(R.drawable.btn_siodroid_red);
            ((Button) dialog.findViewById(R.id.cancelButton)).setText(cCore.getMasterLanguageString("PAYMENT_CANCEL"));
            // Status message
            ((TextView)dialog.findViewById(R.id.textAction)).setText(cCore.getMasterLanguageString("PAYMENT_PROCEED_NOSOUND"));

            // Starts disabled, so proceed waits for the newline check above.
            dialog.findViewById(R.id.proceedButton).setEnabled(false);

            // Otras imagenes
            dialog.setFeatureDrawable(Window.FEATURE_LEFT_ICON, cComponentsCommon.getMasterDrawableTheme("icon"));

            dialog.show();

        } else dialog=null;
    }

    /** Muestra el dialogo de entrada manual de la tarjeta **/
    protected void showDialogManual(){
        // Shows the manual card entry form. Proceed stays disabled until the number has exactly 16
        // characters and the CVV exactly 3.
        dismissDialog();
        if (!mSilenced) {
            dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
            dialog.setContentView(R.layout.payment_transax_dialog_manual);

            dialog.setTitle(cCore.getMasterLanguageString("Payment Process"));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            // Set width, height
            if (pBasics.isPlus8Inch()) {
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.x = 0;
                lp.y = 0;
                lp.width = pBasics.getScreenWidth() / 2;
                // Larger screens get more height here than in showDialog: 1200 / 1.6 = 750 on a
                // 1200-pixel-high screen, against 600 there.
                lp.height = (int) (pBasics.getScreenHeight() / 1.6);
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                lp.dimAmount = 0;
            } else {
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.x = 0;
                lp.y = 0;
                lp.width = pBasics.getScreenWidth();
                if (pBasics.isPlus6Inch())
                    lp.height = pBasics.getScreenHeight() / 2;
                else
                    lp.height = (int) (pBasics.getScreenHeight() / 1.4);
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                lp.dimAmount = 0;
            }

            // Proceed button
            dialog.findViewById(R.id.proceedButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        // Values are read before the fields are locked. The expiry joins the year
                        // and month spinner items in that order, so year 26 and month 09 give
                        // 2609.
                        String CARDNUMBER = ((EditText) dialog.findViewById(R.id.etCardNumber)).getText().toString();
                        String CARDCVV = ((EditText) dialog.findViewById(R.id.etCVV)).getText().toString();
                        String CARDEXP = ((Spinner) dialog.findViewById(R.id.spinnerYear)).getSelectedItem() + "" + ((Spinner) dialog.findViewById(R.id.spinnerMonth)).getSelectedItem();
                        ((EditText) dialog.findViewById(R.id.etCardNumber)).setEnabled(false);
                        ((EditText) dialog.findViewById(R.id.etCVV)).setEnabled(false);
                        ((Spinner) dialog.findViewById(R.id.spinnerMonth)).setEnabled(false);
                        ((Spinner) dialog.findViewById(R.id.spinnerYear)).setEnabled(false);
                        // The fields and proceed are disabled before the subclass call, so a
                        // second click cannot resend the same data; nothing in this class enables
                        // them again.
                        dialog.findViewById(R.id.proceedButton).setEnabled(false);
                        doInternalManualPayment(CARDNUMBER, CARDEXP, CARDCVV,mInvoiceNumber);
                    }
                    catch (Exception ex){
                        // Errors from reading the views or from doInternalManualPayment end here,
                        // and the dialog stays open.
                        ex.printStackTrace();
                    }

                }
            });
            dialog.findViewById(R.id.proceedButton).setEnabled(false);
            dialog.findViewById(R.id.proceedButton).setBackgroundResource(R.drawable.btn_siodroid_green);
            ((Button) dialog.findViewById(R.id.proceedButton)).setText(cCore.getMasterLanguageString("PAYMENT_GO"));

            // Cancel Button
            dialog.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        onDismissDialog();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                    dismissDialog();

                }
            });
            dialog.findViewById(R.id.cancelButton).setBackgroundResource(R.drawable.btn_siodroid_red);
            ((Button) dialog.findViewById(R.id.cancelButton)).setText(cCore.getMasterLanguageString("PAYMENT_CANCEL"));

            ((TextView) dialog.findViewById(R.id.textV1)).setText(cCore.getMasterLanguageString("PAYMENT_CARD_NUMBER"));
            ((TextView) dialog.findViewById(R.id.textV2)).setText(cCore.getMasterLanguageString("PAYMENT_CARD_EXPIRES"));
            ((TextView) dialog.findViewById(R.id.textV3)).setText(cCore.getMasterLanguageString("PAYMENT_CARD_CVV"));

            ((TextView) dialog.findViewById(R.id.textMonth)).setText(cCore.getMasterLanguageString("PAYMENT_CARD_MONTH"));
            ((TextView) dialog.findViewById(R.id.textYear)).setText(cCore.getMasterLanguageString("PAYMENT_CARD_YEAR"));

            // Month choices are two-digit strings, so they join with the year into a
            // four-character expiry.
            List<String> list = new ArrayList<String>();
            list.add("01");
            list.add("02");
            list.add("03");
            list.add("04");
            list.add("05");
            list.add("06");
            list.add("07");
            list.add("08");
            list.add("09");
            list.add("10");
            list.add("11");
            list.add("12");

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>
                    (mContext, android.R.layout.simple_spinner_item, list);

            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            ((Spinner) dialog.findViewById(R.id.spinnerMonth)).setAdapter(dataAdapter);

            // Year choices are two-digit strings from 13 to 44, and the spinner starts on the
            // first one, so an untouched form gives expiry 1301.
            List<String> listYear = new ArrayList<String>();
            listYear.add("13");
            listYear.add("14");
            listYear.add("15");
            listYear.add("16");
            listYear.add("17");
            listYear.add("18");
            listYear.add("19");
            listYear.add("20");
            listYear.add("21");
            listYear.add("22");
            listYear.add("23");
            listYear.add("24");
            listYear.add("25");
            listYear.add("26");
            listYear.add("27");
            listYear.add("28");
            listYear.add("29");
            listYear.add("30");
            listYear.add("31");
            listYear.add("32");
            listYear.add("33");
            listYear.add("34");
            listYear.add("35");
            listYear.add("36");
            listYear.add("37");
            listYear.add("38");
            listYear.add("39");
            listYear.add("40");
            listYear.add("41");
            listYear.add("42");
            listYear.add("43");
            listYear.add("44");

            ArrayAdapter<String> dataAdapterYear = new ArrayAdapter<String>
                    (dialog.getContext(), android.R.layout.simple_spinner_item, listYear);

            dataAdapterYear.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ((Spinner) dialog.findViewById(R.id.spinnerYear)).setAdapter(dataAdapterYear);

            // Habilita el boton de proceder con numero de 16 digitos y CVV de 3
            ((EditText) dialog.findViewById(R.id.etCardNumber)).addTextChangedListener(new TextWatcher() {
                // previousText starts as the field's text when the watcher is made and is updated
                // after every callback, so a callback that leaves the text unchanged does not
                // touch the button.
                String previousText =((EditText) dialog.findViewById(R.id.etCardNumber)).getText().toString();
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (!pBasics.isEquals(s.toString(),previousText)) {
                        // Enables proceed only when this field has exactly 16 characters and the
                        // CVV exactly 3. For example, 15 characters with a full CVV, or 16 with a
                        // two-character CVV, leave it disabled, and a 17th character disables it
                        // again.
                        if (s.toString().length() == 16) {
                            if (((EditText) dialog.findViewById(R.id.etCVV)).getText().length() == 3) {
                                dialog.findViewById(R.id.proceedButton).setEnabled(true);
                            } else {
                                dialog.findViewById(R.id.proceedButton).setEnabled(false);
                            }
                        } else {
                            dialog.findViewById(R.id.proceedButton).setEnabled(false);
                        }
                    }
                    previousText = s.toString();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

            });
            ((EditText) dialog.findViewById(R.id.etCVV)).addTextChangedListener(new TextWatcher() {
                String previousText =((EditText) dialog.findViewById(R.id.etCVV)).getText().toString();
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (!pBasics.isEquals(s.toString(),previousText)) {
                        // Mirrors the card number watcher, so whichever field is completed last
                        // enables the button.
                        if (s.toString().length() == 3) {
                            if (((EditText) dialog.findViewById(R.id.etCardNumber)).getText().length() == 16) {
                                dialog.findViewById(R.id.proceedButton).setEnabled(true);
                            } else {
                                dialog.findViewById(R.id.proceedButton).setEnabled(false);
                            }
                        } else {
                            dialog.findViewById(R.id.proceedButton).setEnabled(false);
                        }
                    }
                    previousText = s.toString();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // Disabled here as well as above; the two watchers are the only code in this dialog
            // that enables it.
            dialog.findViewById(R.id.proceedButton).setEnabled(false);

            // Otras imagenes
            dialog.setFeatureDrawable(Window.FEATURE_LEFT_ICON, cComponentsCommon.getMasterDrawableTheme("icon"));

            dialog.show();

        } else dialog=null;
    }

    /**
     * Shorthand that leaves the success message and signature step enabled.
     */
    protected void PrefetchExporterPaymentCallBackResult(PaymentResult resultado, String errorString, int errorcode){
        PrefetchExporterPaymentCallBackResult(resultado, errorString, errorcode, false);
    }

    /**
     * Central exit for a finished operation. For each outcome it may show a message and calls
     * beforeClosing, then hands the result to ExporterPaymentCallBackResult; nodialog only affects
     * the Success branch.
     */
    protected void PrefetchExporterPaymentCallBackResult(PaymentResult resultado, String errorString, int errorcode,boolean nodialog){

        switch (resultado) {

            case PaymentDeviceNotFound:
                // Unless silenced, the user is asked whether to go on. If the question returns
                // true, manual entry starts and the method returns with no beforeClosing and no
                // listener call. Otherwise it falls through to beforeClosing and reports
                // PaymentDeviceNotFound.
                if (!mSilenced) {

                    if (pQuestion.Run(cCore.getMasterLanguageString("Informacion_al_usuario"),
                        cCore.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND"), mContext)) {

                        doManualPayment(mContext, getAmount(), getCurrency(), ticketpago);

                        return;
                    }
                }
                beforeClosing();

                break;

            case Success:
                beforeClosing();

                // The success message and the signature step are both skipped when silenced or
                // when nodialog is set, and the listener then gets Success straight away.
                if (!mSilenced && !nodialog) {
                    pMessage.ShowMessageModal(mContext, cCore.getMasterLanguageString("Informacion_al_usuario"),
                            cCore.getMasterLanguageString("PAYMENT_SUCCESSFUL"));

                    // When the driver requires an on-screen signature, the listener is not called
                    // here; reporting is left to the signature step.
                    if (this.mustSignOnScreen()) {
                        requestScreenSignature();
                        return;
                    }

                }
                break;

            // The message appends the error code; for example, code 5 shows the denied text, a new
            // line, then the error-code label and 5.
            case Denied:
                beforeClosing();
                if (!mSilenced) {
                    pMessage.ShowMessageModal(mContext, cCore.getMasterLanguageString("Informacion_al_usuario"),
                            cCore.getMasterLanguageString("PAYMENT_DENIED") +
                            "\n" + cCore.getMasterLanguageString("PAYMENT_ERROR_CODE") + " " + String.valueOf(errorcode));
                }
                break;

            // The driver's error text comes first, followed by a retry prompt on a new line.
            case ConnectionError:
                beforeClosing();
                if (!mSilenced) {
                    pMessage.ShowMessageModal(mContext, cCore.getMasterLanguageString("Informacion_al_usuario"),
                            errorString + "\n" + cCore.getMasterLanguageString("PAYMENT_RETRY"));
                }
                break;

            case ExternalLibraryNeeded:
                beforeClosing();

                if (!mSilenced) {
                    pMessage.ShowMessageModal(mContext, cCore.getMasterLanguageString("Informacion_al_usuario"),
                            errorString + "\n" + cCore.getMasterLanguageString("PAYMENT_INSTALL_LIBRARY"));
                }
                break;

            case MessageError:
                beforeClosing();
                if (!mSilenced) {
                    pMessage.ShowMessageModal(mContext, cCore.getMasterLanguageString("Informacion_al_usuario"),
                            errorString);
                }
                break;

            case PaymentError:
                beforeClosing();
                if (!mSilenced) {
                    // When pBasics.isNotNullAndEmpty rejects the error string,
                    // transactionResultText is shown instead.
                    if (pBasics.isNotNullAndEmpty(errorString)) {

                    pMessage.ShowMessageModal(mContext, cCore.getMasterLanguageString("Informacion_al_usuario"),
                            errorString);


                    }
                    else{
                        pMessage.ShowMessageModal(mContext, cCore.getMasterLanguageString("Informacion_al_usuario"),
                                transactionResultText);
                    }
                }
                break;

            // Unlike the other branches, this message is shown even when silenced.
            case UserCancel:
                beforeClosing();
                pMessage.ShowMessageModal(mContext, cCore.getMasterLanguageString("Informacion_al_usuario"),
                        cCore.getMasterLanguageString("USER_CANCELLED"));
                break;

            // UpdateOK, the one outcome without its own branch, only calls beforeClosing here.
            default:
                beforeClosing();
                break;


        }

        // Reached by every path except the two early returns above, so each other outcome reaches
        // the listener from here exactly once.
        ExporterPaymentCallBackResult(resultado, errorString, errorcode);



    }

    /**Dialog de la Firma **/
    protected void showDialogSignature(){
        // Shows the signature pad. Its save button is what reports Success to the listener after
        // signing.
        dismissDialog();
        if (!mSilenced) {
            dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
            dialog.setContentView(R.layout.payment_transax_dialog_signature);
            dialog.setTitle(cCore.getMasterLanguageString("PAYMENT_SIGNING"));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            // Set width, height
            if (pBasics.isPlus8Inch()) {
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.x = 0;
                lp.y = 0;
                lp.width = pBasics.getScreenWidth() / 2;
                lp.height = pBasics.getScreenHeight() / 2;
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                lp.dimAmount = 0;
            } else {
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.x = 0;
                lp.y = 0;
                lp.width = pBasics.getScreenWidth();
                if (pBasics.isPlus6Inch())
                    lp.height = pBasics.getScreenHeight() / 2;
                else
                    lp.height = (int) (pBasics.getScreenHeight() / 1.4);
                lp.gravity = Gravity.CENTER_HORIZONTAL;
                lp.dimAmount = 0;
            }

            dialog.findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        // An empty pad keeps the dialog open and shows a prompt. The return leaves
                        // the click handler, so neither the dismissal nor the callback happens.
                        if (((cCaptureSignature) dialog.findViewById(R.id.cCaptureSignature1)).hasPath==false){
                            pMessage.ShowMessage(mContext, cCore.getMasterLanguageString("Informacion_al_usuario"),
                                    cCore.getMasterLanguageString("PAYMENT_EMPTY_SIGNATURE"));
                            return;
                        }

                        // If capturing the bitmap throws, the error is printed, and the dialog
                        // still closes and reports Success with carholderSignature left as it was.
                        carholderSignature = cCaptureSignature.getBitmapFromView((cCaptureSignature) dialog.findViewById(R.id.cCaptureSignature1));
                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                    }
                    dismissDialog();
                    // Success reaches the listener from here rather than through
                    // PrefetchExporterPaymentCallBackResult, so no further message or
                    // beforeClosing call occurs.
                    ExporterPaymentCallBackResult(PaymentResult.Success, "", 0);

                }
            });
            dialog.findViewById(R.id.saveButton).setBackgroundResource(R.drawable.btn_siodroid_blue);
            ((Button) dialog.findViewById(R.id.saveButton)).setText(cCore.getMasterLanguageString("PAYMENT_SIGNATURE_ACCEPT"));

            // Clear empties the pad without closing the dialog or notifying anyone.
            dialog.findViewById(R.id.clearButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ((cCaptureSignature) dialog.findViewById(R.id.cCaptureSignature1)).clear();
                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            });

            dialog.findViewById(R.id.clearButton).setBackgroundResource(R.drawable.btn_siodroid_red);
            ((Button) dialog.findViewById(R.id.clearButton)).setText(cCore.getMasterLanguageString("PAYMENT_SIGNATURE_CLEAR"));


            ((TextView) dialog.findViewById(R.id.textAction)).setText(cCore.getMasterLanguageString("PAYMENT_PLEASESIGN"));
            // Otras imagenes
            dialog.setFeatureDrawable(Window.FEATURE_LEFT_ICON, cComponentsCommon.getMasterDrawableTheme("icon"));

            dialog.show();

        } else dialog=null;
    }

}
