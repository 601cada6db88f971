/*
 * Runs card payments against the gateway at HOST_ADRESS. Each public operation stores its amounts,
 * opens a progress dialog and hands a ResponseCallback down a chain of private send methods. A
 * sale signs on through LanriTecApi on a worker thread, posts a Gson-serialized PadTransaction
 * through RestClient.doPost, then signs on again before delivering the post's result; voids and
 * adjusts skip both sign-ons. Every result reaches the main looper through SendResponseCallback,
 * where ProcessResponse copies the gateway fields into the inherited result fields and saves
 * AcqRefData, Gratuity and RecordNo as JSON in infoExtra. Later voids and adjusts read that JSON
 * back, and the static httpPostMaster together with USER_CANCEL_FLAG link a dialog cancel to the
 * running post.
 */
package com.zenvatix.siodroid.exporters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanritec.sdk.api.LanriTecApi;
import com.lanritec.sdk.api.user.SignOnRequest;
import com.lanritec.sdk.api.user.SignOnResponse;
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
 * Payment exporter that signs on through the LanriTec SDK and posts sale, void and adjust requests
 * as JSON with Basic authentication. Results come back asynchronously on the main thread and are
 * turned into transactionResult by ProcessResponse.
 */
public class cExporterEVOPAYMENTS extends cExporterPaymentSkeleton {

	// Request in progress, kept so that a user cancel can abort it
	static HttpPost httpPostMaster = null;

	private boolean mTest = false;

	/**
	 * Worker thread most recently started by sendPayment_internal, sendVoid_internal or
	 * sendAdjust_internal; each start replaces the reference without waiting for the previous
	 * thread.
	 */
	Thread CURRENT_PROCESS = null;

	// The gateway address; the "siodroid.evopayments.host" setting points it elsewhere (a test gateway).
	String HOST_ADRESS = System.getProperty("siodroid.evopayments.host", "https://trancloud.dsipscs.com/ProcessEMVTransaction/");

	/**
	 * Passes deviceCode and btAddress to the base class and turns off manual entry, which matches
	 * doManualPayment refusing every call.
	 */
	public cExporterEVOPAYMENTS(String deviceCode,
								String btAddress){
		super(deviceCode,btAddress);

		mAllowManual = false;
	}
	/**
	 * Formats with exactly two decimals and no grouping, then replaces a comma decimal separator
	 * with a dot so the gateway always gets a dot. Under a comma locale 12.5 formats as "12,50"
	 * and returns "12.50", and 1234.567 gives "1234.57" with DecimalFormat's default HALF_EVEN
	 * rounding. Any formatting exception falls back to "0.00".
	 */
	private String getAmountString(double Amount){
		DecimalFormat iFormat = new DecimalFormat("0.00");
		String s = "0.00";
		try {
			String V = iFormat.format(Amount);
			s = V != null ? V.replace(',', '.') : "0.00";
		}
		catch (Exception E) {
		}
		return s;
	}

	/**
	 * Result channel shared by every send chain. errorcode holds the HTTP status, 9998 after a
	 * user cancel or 9999 after other I/O failures from doPost, or 0 and 200 from a sign-on.
	 * resultado is true on success, and response is a parsed Pad*Response or null.
	 */
	public interface ResponseCallback {
		void onResult(int errorcode, boolean resultado, Object response);
	}

	/**
	 * Acts only when a post has been published in httpPostMaster. The flag is set before abort()
	 * so that, when execute() throws inside doPost, its catch block sees the flag and reports
	 * 9998, which ProcessResponse turns into UserCancel. Exceptions from abort() are swallowed.
	 */
	@Override
	protected void cancelDialogAction() {
		if (httpPostMaster!=null)
		{
			try
			{
				this.setUSER_CANCEL_FLAG();
				httpPostMaster.abort();
			}
			catch (Exception e)
			{

			}
		}
	}

	/**
	 * Reports success without doing anything; an actual cancel goes through cancelDialogAction.
	 */
	@Override
	public boolean doCancelCurrentOperation(Context context) {
		return true;
	}

	/**
	 * Probes the gateway only by signing on. The dialog stays open until sendResetSignal calls
	 * back on the main thread, and resultado then picks the found or not-found message. Returns
	 * true at once because the outcome arrives asynchronously.
	 */
	@Override
	public boolean doTest(Context context, double Amount, int Currency) {

		showDialog();

		setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), cExporterPaymentSkeleton.StatusKind.Normal);
		setDialogStatus(cCore.getMasterLanguageString("PAY_DEVICE_LOCATING"), cExporterPaymentSkeleton.StatusKind.Normal);


		sendResetSignal(new ResponseCallback() {
							@Override
							public void onResult(int errorcode, boolean resultado, Object response) {
								dismissDialog();

								if (resultado) {
									pMessage.ShowMessage(mContext,
											cCore.getMasterLanguageString("Informacion_al_usuario"),
											cCore.getMasterLanguageString("PAYMENT_DEVICE_FOUND"),
											pEnum.MensajeKind.Information);
								} else {

									pMessage.ShowMessage(mContext,
											cCore.getMasterLanguageString("Informacion_al_usuario"),
											cCore.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND"),
											pEnum.MensajeKind.Error);
								}
							}
						}
				);

		return true;
	}


	/**
	 * Same sign-on probe and messages as doTest, and it also returns before the result arrives.
	 */
	@Override
	public boolean doCheck(Context context, double Amount, int Currency) {
		showDialog();

		setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), cExporterPaymentSkeleton.StatusKind.Normal);
		setDialogStatus(cCore.getMasterLanguageString("PAY_DEVICE_LOCATING"), cExporterPaymentSkeleton.StatusKind.Normal);

		sendResetSignal(new ResponseCallback() {
							@Override
							public void onResult(int errorcode, boolean resultado, Object response) {
								dismissDialog();

								if (resultado) {
									pMessage.ShowMessage(mContext,
											cCore.getMasterLanguageString("Informacion_al_usuario"),
											cCore.getMasterLanguageString("PAYMENT_DEVICE_FOUND"),
											pEnum.MensajeKind.Information);

								} else {

									pMessage.ShowMessage(mContext,
											cCore.getMasterLanguageString("Informacion_al_usuario"),
											cCore.getMasterLanguageString("PAYMENT_DEVICE_NOT_FOUND"),
											pEnum.MensajeKind.Error);
								}
							}
						}
		);

		return true;
	}

	/**
	 * Stores the ticket, currency and amount for the later result, then starts the sale chain;
	 * Currency -1 selects the configured default. A null Gratuity lets sendPayment_internal decide
	 * between sending "Prompt" and no gratuity, while a non-null value is sent as an amount. The
	 * callback runs on the main thread, fills the result through ProcessResponse with inTable,
	 * which drives the OnlyTables pre-auth rule, and then hands transactionResult to
	 * PrefetchExporterPaymentCallBackResult.
	 */
	@Override
	public boolean doAutoPayment(final Context context, double Amount, final Double Gratuity, int Currency,final boolean inTable,String REF_INTERNA, sdTicketPago tpago) {

		ticketpago = tpago;
		mCurrency = Currency == -1 ? this.getDefaultCurrency() : Currency;
		mAmount = Amount;
		mTest = false;

		showDialog();

		setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), cExporterPaymentSkeleton.StatusKind.Normal);
		setDialogStatus(cCore.getMasterLanguageString("PAY_DEVICE_LOCATING"), cExporterPaymentSkeleton.StatusKind.Normal);

		sendPayment(Amount, Gratuity, REF_INTERNA,new ResponseCallback() {
			@Override
			public void onResult(int errorcode, boolean resultado, Object response) {

				dismissDialog();

				ProcessResponse(errorcode, resultado, response, inTable);
				PrefetchExporterPaymentCallBackResult(transactionResult, "", 0);
			}
		});

		return true;
	}

	/**
	 * Manual entry is not offered by this exporter, so the call is refused.
	 */
	@Override
	public boolean doManualPayment(Context context, double Amount, int Currency,sdTicketPago tpago) {
		return false;
	}

	@Override
	protected void doInternalManualPayment(String CardNumber, String CardExpiryDate, String CardCVV, String InvoiceCounter) {

	}

	/**
	 * Adjusts an earlier authorization through its stored record data. The dialog is shown and
	 * later dismissed only when Gratuity is non-zero, because a zero gratuity is answered locally
	 * by sendAdjust_internal without a network call. The boxed Gratuity is never null here, since
	 * the parameter is a primitive double.
	 */
	@Override
	public boolean doPostAuth(Context context, double Amount, final double Gratuity, int Currency, String ref, cTicket.PaymentStructCommon InfoPayment, sdTicketPago tpago) {

		ticketpago = tpago;
		mCurrency = Currency == -1 ? this.getDefaultCurrency() : Currency;
		mAmount = Amount;
		mTest = false;

		if (Gratuity!=0)
		{
			showDialog();
			setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_ADJUSTING"), cExporterPaymentSkeleton.StatusKind.Normal);
			setDialogStatus(cCore.getMasterLanguageString("PAY_DEVICE_ADJUSTING"), cExporterPaymentSkeleton.StatusKind.Normal);
		}

		sendAdjust(Amount, Gratuity, ref, InfoPayment,new ResponseCallback() {
			@Override
			public void onResult(int errorcode, boolean resultado, Object response) {

				if (Gratuity!=0)
					dismissDialog();

				ProcessResponse(errorcode, resultado, response);
				PrefetchExporterPaymentCallBackResult(transactionResult, "", 0,true);
			}
		});

		return true;
	}

	/**
	 * Refunds are refused; this exporter reverses a payment only through doVoid.
	 */
	@Override
	public boolean doRefund(Context context, double Amount, int Currency, String TRANSACTION_ID, String ORDER_ID,sdTicketPago tpago) {
		return false;
	}

	/**
	 * Voids a stored payment. InfoPayment supplies referenceNumber, authCode, transactionAmount
	 * and the infoExtra JSON for the VoidSaleByRecordNo request, so it must not be null:
	 * sendVoid_internal reads it directly on the worker thread. The result goes through
	 * ProcessResponse as a sale's does, minus the pre-auth decision.
	 */
	@Override
	public boolean doVoid(Context context, double Amount, int Currency, String ref, cTicket.PaymentStructCommon InfoPayment,sdTicketPago tpago) {
		ticketpago = tpago;
		mCurrency = Currency == -1 ? this.getDefaultCurrency() : Currency;
		mAmount = Amount;
		mTest = false;

		showDialog();
		setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_VOIDING"), cExporterPaymentSkeleton.StatusKind.Normal);
		setDialogStatus(cCore.getMasterLanguageString("PAY_DEVICE_VOIDING"), cExporterPaymentSkeleton.StatusKind.Normal);

		sendVoid(Amount, ref, InfoPayment,new ResponseCallback() {
			@Override
			public void onResult(int errorcode, boolean resultado, Object response) {

				dismissDialog();

				ProcessResponse(errorcode, resultado, response);
				PrefetchExporterPaymentCallBackResult(transactionResult, "", 0,true);
			}
		});

		return true;
	}

	@Override
	protected Boolean isPaymentEnabled(Context context) {
		return true;
	}

	/**
	 * Closes the dialog first and then runs the deviceDisconnect hook.
	 */
	@Override
	protected void beforeClosing() {
		dismissDialog();

		deviceDisconnect();
	}

	@Override
	protected void requestScreenSignature() {
		showDialogSignature();
	}

	/**
	 * True only when the signOnScreen setting is exactly "S".
	 */
	@Override
	public boolean mustSignOnScreen() {
		return pBasics.isEquals("S", getField("signOnScreen").value);
	}

	/**
	 * Both the global CLNT/TIPS_ACTIVATED setting and this exporter's emvPromptGratuity field must
	 * be "S"; with tips off the field is ignored. sendPayment_internal asks this only when no
	 * gratuity was passed, and sends "Prompt" when it is true.
	 */
	public boolean promptForGratuity() {
		if (!pBasics.isEquals("S", gsConfigData.GetConfig("CLNT", "TIPS_ACTIVATED"))) {
			return false;
		} else {
			return pBasics.isEquals("S", getField("emvPromptGratuity").value);
		}
	}

	/**
	 * "S" maps to Standalone; "N" and every other value map to Never.
	 */
	@Override
	public pEnum.printVoucherEnum mustPrintVoucher() {
		return pBasics.isEquals("S", getField("printVoucher").value) ? pEnum.printVoucherEnum.Standalone :
				pBasics.isEquals("N", getField("printVoucher").value) ? pEnum.printVoucherEnum.Never :
				pBasics.isEquals("S", getField("printVoucher").value) ? pEnum.printVoucherEnum.Embedded :
						pEnum.printVoucherEnum.Never;
	}

	/**
	 * "S" means Always, "N" Never, "T" OnlyTables, and any other value falls back to Never.
	 * ProcessResponse consults this only after an approved sale whose reply carries no non-zero
	 * gratuity.
	 */
	@Override
	public pEnum.preAuthEnum onlyPreAuth() {
		return pBasics.isEquals("S", getField("onlyPreAuth").value) ? pEnum.preAuthEnum.Always :
				pBasics.isEquals("N", getField("onlyPreAuth").value) ? pEnum.preAuthEnum.Never :
						pBasics.isEquals("T", getField("onlyPreAuth").value) ? pEnum.preAuthEnum.OnlyTables :
								pEnum.preAuthEnum.Never;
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

	/**
	 * Reads the Gratuity that ProcessResponse stored inside infoExtra. The text is first parsed as
	 * a JSONObject, so malformed text throws and yields "0"; a null InfoPayment also yields "0".
	 * When the JSON has no Gratuity key, Gson leaves the field null and null is returned. Example:
	 * {"Gratuity":"2.00","RecordNo":"R1"} returns "2.00".
	 */
	@Override
	public String GetGratuity(cTicket.PaymentStructCommon InfoPayment) {
		String s;

		if (InfoPayment != null) {
			String iExtra = InfoPayment.infoExtra;

			GsonBuilder gsonb = new GsonBuilder();
			Gson gson = gsonb.create();

			try {
				JSONObject jsonExtra = new JSONObject(iExtra);
				datacapInfoExtra VV = gson.fromJson(jsonExtra.toString(), datacapInfoExtra.class);

				s = VV.Gratuity;
			} catch (Exception e) {
				e.printStackTrace();
				s = "0";
			}
		}
		else
			s = "0";

		return s;
	}

	/**
	 * Used for void and adjust results; the table flag only matters in the sale branch, so false
	 * changes nothing there.
	 */
	protected void ProcessResponse(int errorcode, boolean resultado, Object response) {
		ProcessResponse(errorcode,resultado, response,false);
	}
	/**
	 * Turns a callback result into the inherited transaction fields. Error code 9998 wins over any
	 * response and means the user cancelled. Otherwise the response's runtime type picks one of
	 * three branches that share one CmdStatus mapping, compared ignoring case: ERROR appends
	 * DSIXReturnCode and TextResponse to the text, APPROVED copies card and reference data,
	 * DECLINED and DECLINED OFFLINE become Denied, and any other status is PaymentError.
	 */
	protected void ProcessResponse(int errorcode, boolean resultado, Object response,boolean inTable) {

		if (errorcode == 9998) {
			this.transactionResult = cExporterPaymentSkeleton.PaymentResult.UserCancel;
			this.transactionResultText = cCore.getMasterLanguageString("USER_CANCELLED");
		} else {

			if (response instanceof PadTransactionResponse) {
				PadTransactionResponse PTR = (PadTransactionResponse) response;

				this.merchantID = getMerchantID();
				this.terminalID = getTerminalID();

				// The stored date and time come from the device clock at processing time, in the
				// default locale's short formats, and not from the reply's Date and Time fields.
				DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
				this.transactionStringDate = String.format("%s", df.format(new Date()));
				DateFormat df1 = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
				this.transactionStringTime = String.format("%s", df1.format(new Date()));

				if (PTR != null) {

					if (pBasics.isEqualsIgnoreCase("ERROR", PTR.RStream.CmdStatus)) {
						this.transactionResult = PaymentResult.PaymentError;
						this.transactionResultText = cCore.getMasterLanguageString("PR_ERROR") + " " + PTR.RStream.DSIXReturnCode + "\n" + PTR.RStream.TextResponse;
					} else if (pBasics.isEqualsIgnoreCase("APPROVED", PTR.RStream.CmdStatus)) {
						this.transactionResult = PaymentResult.Success;
						this.transactionResultText = cCore.getMasterLanguageString("PR_APPROVED");
						// Approved data comes only from RStream. Expiry and name are blanked so
						// values from an earlier transaction are not kept, and purchaseSequence
						// receives AcqRefData.
						this.carholderNumber = PTR.RStream.AcctNo;
						this.transactionAmount = PTR.RStream.Purchase;
						this.carholderExpires = "";
						this.authCode = PTR.RStream.AuthCode;
						this.carholderName = "";
						this.referenceNumber = PTR.RStream.RefNo;
						this.traceNumber = PTR.RStream.UserTrace;
						this.cardBrand = PTR.RStream.CardType;
						this.purchaseSequence = PTR.RStream.AcqRefData;
						this.entryMethod = PTR.RStream.EntryMethod;
						this.transactionType = PTR.RStream.TranCode;
						// The symbol is fixed to "$" whatever mCurrency holds.
						this.transactionSymbol = "$";

						// A non-zero Gratuity in the reply forces onlyAuth to false; only without
						// one does the onlyPreAuth setting apply. Example: Gratuity "1.50" gives
						// false even with Always, while "0.00" with OnlyTables and inTable true
						// gives true.
						boolean gratuityEntered = false;

						if (pBasics.isNotNullAndEmpty(PTR.RStream.Gratuity))
							if (Double.valueOf(PTR.RStream.Gratuity)!=0)
								gratuityEntered = true;

						// Reset first so that a previous transaction's onlyAuth cannot carry over,
						// for instance with OnlyTables when inTable is false and the switch
						// assigns nothing.
						onlyAuth = false;

						if (!gratuityEntered)
						{
							switch (onlyPreAuth()) {
								case Always:
									onlyAuth = true;
									break;
								case Never:
									onlyAuth = false;
									break;
								case OnlyTables:
									if (inTable)
										onlyAuth = true;
									break;
							}
						}

						// Only these three values are kept in infoExtra. sendVoid_internal and
						// sendAdjust_internal read them back to address the original record, and
						// GetGratuity reads the tip.
						datacapInfoExtra DIE = new datacapInfoExtra();

						DIE.AcqRefData = PTR.RStream.AcqRefData;
						DIE.Gratuity = PTR.RStream.Gratuity;
						DIE.RecordNo = PTR.RStream.RecordNo;

						GsonBuilder gsonb = new GsonBuilder();
						Gson gson = gsonb.create();

						this.infoExtra = gson.toJson(DIE, datacapInfoExtra.class);

					} else if (pBasics.isEqualsIgnoreCase("DECLINED", PTR.RStream.CmdStatus)) {
						this.transactionResult = PaymentResult.Denied;
						this.transactionResultText = cCore.getMasterLanguageString("PR_DENIED");
					} else if (pBasics.isEqualsIgnoreCase("DECLINED OFFLINE", PTR.RStream.CmdStatus)) {
						this.transactionResult = PaymentResult.Denied;
						this.transactionResultText = cCore.getMasterLanguageString("PR_DENIED");
					} else {
						this.transactionResult = PaymentResult.PaymentError;
						this.transactionResultText = cCore.getMasterLanguageString("PR_ERROR");
					}
				} else {
					this.transactionResult = PaymentResult.PaymentError;
					this.transactionResultText = cCore.getMasterLanguageString("PR_ERROR");
				}
			}

			// Same mapping as the sale branch but with no pre-auth decision, so onlyAuth keeps its
			// current value.
			if (response instanceof PadVoidResponse) {
				PadVoidResponse PTR = (PadVoidResponse) response;

				this.merchantID = getMerchantID();
				this.terminalID = getTerminalID();

				DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
				this.transactionStringDate = String.format("%s", df.format(new Date()));
				DateFormat df1 = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
				this.transactionStringTime = String.format("%s", df1.format(new Date()));

				if (PTR != null) {

					if (pBasics.isEqualsIgnoreCase("ERROR", PTR.RStream.CmdStatus)) {
						this.transactionResult = PaymentResult.PaymentError;
						this.transactionResultText = cCore.getMasterLanguageString("PR_ERROR") + " " + PTR.RStream.DSIXReturnCode + "\n" + PTR.RStream.TextResponse;
					} else if (pBasics.isEqualsIgnoreCase("APPROVED", PTR.RStream.CmdStatus)) {
						this.transactionResult = PaymentResult.Success;
						this.transactionResultText = cCore.getMasterLanguageString("PR_APPROVED");
						this.carholderNumber = PTR.RStream.AcctNo;
						this.transactionAmount = PTR.RStream.Purchase;
						this.carholderExpires = "";
						this.authCode = PTR.RStream.AuthCode;
						this.carholderName = "";
						this.referenceNumber = PTR.RStream.RefNo;
						this.traceNumber = PTR.RStream.UserTrace;
						this.cardBrand = PTR.RStream.CardType;
						this.purchaseSequence = PTR.RStream.AcqRefData;
						this.entryMethod = PTR.RStream.EntryMethod;
						this.transactionType = PTR.RStream.TranCode;
						this.transactionSymbol = "$";

						datacapInfoExtra DIE = new datacapInfoExtra();

						DIE.AcqRefData = PTR.RStream.AcqRefData;
						DIE.Gratuity = PTR.RStream.Gratuity;
						DIE.RecordNo = PTR.RStream.RecordNo;

						GsonBuilder gsonb = new GsonBuilder();
						Gson gson = gsonb.create();

						this.infoExtra = gson.toJson(DIE, datacapInfoExtra.class);

					} else if (pBasics.isEqualsIgnoreCase("DECLINED", PTR.RStream.CmdStatus)) {
						this.transactionResult = PaymentResult.Denied;
						this.transactionResultText = cCore.getMasterLanguageString("PR_DENIED");
					} else if (pBasics.isEqualsIgnoreCase("DECLINED OFFLINE", PTR.RStream.CmdStatus)) {
						this.transactionResult = PaymentResult.Denied;
						this.transactionResultText = cCore.getMasterLanguageString("PR_DENIED");
					} else {
						this.transactionResult = PaymentResult.PaymentError;
						this.transactionResultText = cCore.getMasterLanguageString("PR_ERROR");
					}
				} else {
					this.transactionResult = PaymentResult.PaymentError;
					this.transactionResultText = cCore.getMasterLanguageString("PR_ERROR");
				}
			}

			// Also receives the response that sendAdjust_internal builds locally for a zero
			// gratuity; its CmdStatus is set to APPROVED, so that path always lands in the
			// approved block below.
			if (response instanceof PadAdjustResponse) {
				PadAdjustResponse PTR = (PadAdjustResponse) response;

				this.merchantID = getMerchantID();
				this.terminalID = getTerminalID();

				DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
				this.transactionStringDate = String.format("%s", df.format(new Date()));
				DateFormat df1 = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
				this.transactionStringTime = String.format("%s", df1.format(new Date()));

				if (PTR != null) {

					if (pBasics.isEqualsIgnoreCase("ERROR", PTR.RStream.CmdStatus)) {
						this.transactionResult = PaymentResult.PaymentError;
						this.transactionResultText = cCore.getMasterLanguageString("PR_ERROR") + " " + PTR.RStream.DSIXReturnCode + "\n" + PTR.RStream.TextResponse;
					} else if (pBasics.isEqualsIgnoreCase("APPROVED", PTR.RStream.CmdStatus)) {
						this.transactionResult = PaymentResult.Success;
						this.transactionResultText = cCore.getMasterLanguageString("PR_APPROVED");
						this.carholderNumber = PTR.RStream.AcctNo;
						this.transactionAmount = PTR.RStream.Purchase;
						this.carholderExpires = "";
						this.authCode = PTR.RStream.AuthCode;
						this.carholderName = "";
						this.referenceNumber = PTR.RStream.RefNo;
						this.traceNumber = PTR.RStream.UserTrace;
						this.cardBrand = PTR.RStream.CardType;
						this.purchaseSequence = PTR.RStream.AcqRefData;
						this.entryMethod = PTR.RStream.EntryMethod;
						this.transactionType = PTR.RStream.TranCode;
						this.transactionSymbol = "$";

						datacapInfoExtra DIE = new datacapInfoExtra();

						DIE.AcqRefData = PTR.RStream.AcqRefData;
						DIE.Gratuity = PTR.RStream.Gratuity;
						DIE.RecordNo = PTR.RStream.RecordNo;

						GsonBuilder gsonb = new GsonBuilder();
						Gson gson = gsonb.create();

						this.infoExtra = gson.toJson(DIE, datacapInfoExtra.class);

					} else if (pBasics.isEqualsIgnoreCase("DECLINED", PTR.RStream.CmdStatus)) {
						this.transactionResult = PaymentResult.Denied;
						this.transactionResultText = cCore.getMasterLanguageString("PR_DENIED");
					} else if (pBasics.isEqualsIgnoreCase("DECLINED OFFLINE", PTR.RStream.CmdStatus)) {
						this.transactionResult = PaymentResult.Denied;
						this.transactionResultText = cCore.getMasterLanguageString("PR_DENIED");
					} else {
						this.transactionResult = PaymentResult.PaymentError;
						this.transactionResultText = cCore.getMasterLanguageString("PR_ERROR");
					}
				} else {
					this.transactionResult = PaymentResult.PaymentError;
					this.transactionResultText = cCore.getMasterLanguageString("PR_ERROR");
				}
			}
		}
	}

	@Override
	protected String getFieldHeader() {
		return "DCAP_";
	}

	/**
	 * Registers the settings editor fields, then loads the saved values. The addField names are
	 * the keys that getField uses throughout this class. Loading runs after every field exists,
	 * and the currency check runs after loading so a saved currency is kept; an empty one becomes
	 * 840 and is saved at once. Beta builds also run saveDefaultValues.
	 */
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


		loadParameters();

		if (!pBasics.isNotNullAndEmpty(getField("defaultCurrency").value)) {
			getField("defaultCurrency").value = "840";
			saveParameters();
		}

		if (psCommon.currentPragma.ISBETA) {
			saveDefaultValues();
		}
	}

	private void saveDefaultValues() {
	}

	/**
	 * These getters read the field on each call, so a settings change applies to the next request;
	 * the Pad* entity constructors call them whenever a request object is built.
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
	 * Matches only the exporter code TEF00017.
	 */
	public static boolean isInstanciable(String code) {
		return pBasics.isEquals("TEF00017", code);
	}

	public static boolean isConfigurable(String code) {
		return true;
	}

	@Override
	public String getConfigurationCaption() {
		return cCore.getMasterLanguageString("EXP_DCAP_ConfigCaption");
	}

	/**
	 * Returns fixed resource keys whatever code is passed, as do the help and menu getters below.
	 */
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
	 * Delivers a result and can force it onto the main thread. When forceinmanthread is false the
	 * callback runs on the caller's thread. When it is true, the callback runs inline if the
	 * caller is already on the main looper and is otherwise posted there, so callbacks that touch
	 * the dialog never run on a worker thread. A null callback drops the result. Every call in
	 * this class passes true.
	 */
	private void SendResponseCallback(final ResponseCallback callback,boolean forceinmanthread, final int errorcode, final boolean resultado, final Object response)
	{
		if (callback!=null)
		{
			if (!forceinmanthread)
				callback.onResult(errorcode, resultado, response);
			else
			{
				if (Looper.myLooper() == Looper.getMainLooper())
				{
					callback.onResult(errorcode, resultado, response);
				}
				else {

					// A new Handler bound to the main looper is enough to cross threads; the
					// posted Runnable uses the final arguments it captured.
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
	}

	/**
	 * Sign-on probe for doTest and doCheck. It wraps the callback so the result passes once more
	 * through SendResponseCallback, which by then is already running on the main thread.
	 */
	private void sendResetSignal(final ResponseCallback callback) {

		sendResetSignal_internal(false,new ResponseCallback() {
			@Override
			public void onResult(int errorcode, boolean resultado, Object response) {
				SendResponseCallback(callback,true, errorcode, resultado, response);
			}
		});
	}


	/**
	 * Signs on with the configured gateway user and password on a new thread, because
	 * LanriTecApi.signOn returns its response synchronously. Success reports (0, true, null) and
	 * failure (200, false, null), both on the main thread; the failure text goes only to the log.
	 */
	private void sendResetSignal_internal(final boolean silenced,final ResponseCallback callback) {


		new Thread(new Runnable() {

			@Override
			public void run() {

				SignOnRequest SOREQ = new SignOnRequest(getGatewayUser(),getGatewayPassword());

				SignOnResponse SORES = LanriTecApi.signOn(SOREQ);

				if (SORES.isSuccessful()) {
					Log.v("THE RESULT","session token received");


					SendResponseCallback(callback,true,0,true,null);

				} else {
					SendResponseCallback(callback,true,200,false,null);
					Log.v("THE RESULT",SORES.getErrorMessage());
				}
			}
		}).start();

	}

	/**
	 * First step of a sale: a sign-on gates the post. On success the dialog switches to the
	 * follow-instructions text and sendPayment_loop starts. On failure the sign-on's error code
	 * and null response go straight to the caller and no post is made.
	 */
	private void sendPayment(final double Amount, final Double Gratuity, final String ref,final ResponseCallback callback) {

		sendResetSignal_internal(false,new ResponseCallback() {
			@Override
			public void onResult(int errorcode, boolean resultado, Object response) {

				if (resultado) {
					setDialogStatus(	cComponentsCommon.getMasterLanguageString("PAY_FOUND_FOLLOW_INSTRUCTIONS"), cExporterPaymentSkeleton.StatusKind.Normal);
					setDialogStatusMain(cCore.getMasterLanguageString("PAY_MAIN_MESSAGE_TRANSACTION"), cExporterPaymentSkeleton.StatusKind.Normal);

					sendPayment_loop(Amount,Gratuity,ref,callback);
				} else {
					SendResponseCallback(callback,true, errorcode, resultado, response);
				}
			}
		});

	}


	/**
	 * Wraps the post with a second sign-on. The post's code, flag and response are saved in
	 * finals, a new sign-on runs, and its own result is ignored in favour of the saved values.
	 * Example: an APPROVED sale answered with HTTP 200 reaches the caller as (200, true, response)
	 * even if the follow-up sign-on fails.
	 */
	private void sendPayment_loop(final double Amount, final Double Gratuity, final String ref,final ResponseCallback callback) {

		sendPayment_internal(Amount,Gratuity,ref,new ResponseCallback() {
            @Override
            public void onResult(int errorcode, boolean resultado, Object response) {

				Log.v("sendPayment_loop","onResult received");

				final boolean LAST_RESULT = resultado;
				final Object LAST_RESPONSE = response;
				final int LAST_ERROR_CODE = errorcode;

				sendResetSignal_internal(true,new ResponseCallback() {
					@Override
					public void onResult(int errorcode, boolean resultado, Object response) {
						SendResponseCallback(callback,true, LAST_ERROR_CODE, LAST_RESULT, LAST_RESPONSE);
					}
				});

            }
        });
	}

	/**
	 * Builds the EMVSale request on a worker thread. The PadTransaction constructor fills the
	 * merchant, terminal and device IDs from the settings; this method adds fixed operator and
	 * sequence values and uses ref for both RefNo and InvoiceNo. For Gratuity, a non-zero value is
	 * formatted, zero becomes null (Gson leaves null fields out of the JSON by default), and null
	 * becomes "Prompt" when promptForGratuity is true and stays null otherwise.
	 */
	private void sendPayment_internal(final double Amount, final Double Gratuity, final String ref,final ResponseCallback callback) {

		CURRENT_PROCESS = new Thread(new Runnable() {

			@Override
			public void run() {

				PadTransaction PR = new PadTransaction();

				PR.TStream.Transaction.OperatorID = "TEST";
				PR.TStream.Transaction.UserTrace = "Dev1";
				PR.TStream.Transaction.SecureDevice = "CloudEMV1";
				PR.TStream.Transaction.SequenceNo = "0000000000001";
				PR.TStream.Transaction.RefNo = ref;
				PR.TStream.Transaction.InvoiceNo = ref;
				// Example: an Amount of 25 is sent as "25.00".
				PR.TStream.Transaction.Amount.Purchase = getAmountString(Amount);

				if (Gratuity!=null)
				{
					if (Gratuity!=0)
						PR.TStream.Transaction.Amount.Gratuity = getAmountString(Gratuity);
					else
						PR.TStream.Transaction.Amount.Gratuity = null;
				}
				else
				{
					if (promptForGratuity())
						PR.TStream.Transaction.Amount.Gratuity = "Prompt";
					else
						PR.TStream.Transaction.Amount.Gratuity = null;
				}


				GsonBuilder gsonb = new GsonBuilder();
				Gson gson = gsonb.create();

				String JSON = gson.toJson(PR, PadTransaction.class);

				// This flag is shared by sale, void and adjust and cleared before each post, so a
				// single post runs unless something sets it back to true while that post is in
				// progress.
				sendPayment_internal_reint = true;

				while (sendPayment_internal_reint){

					sendPayment_internal_reint = false;

					// Blocks this worker with connect and read timeouts of 300000 ms each. The
					// callback below runs synchronously inside doPost on this same thread, before
					// doPost returns.
					String DD = RestClient.doPost(HOST_ADRESS, JSON, new String[]{},getGatewayUser(),getGatewayPassword(),
							300000,new RestClient.RequestCallback() {

						@Override
						public void onError(Throwable exception) {

						}

						@Override
						public void onResponseReceived(int code, String errormessage, String response) {

							// ErrorStatusGear returns false only for HTTP 200. Any other status
							// reports failure with a null response, after showing its own message
							// unless it is 9998.
							if (!ErrorStatusGear(code,errormessage))
							{
								String jsonData = response;

								GsonBuilder gsonb = new GsonBuilder();
								Gson gson = gsonb.create();

								try {
									// Parsing as a JSONObject first makes a body that is not a
									// JSON object throw into the catch below, which reports
									// failure with a null response.
									JSONObject json = new JSONObject(jsonData);

									PadTransactionResponse VV = gson.fromJson(json.toString(), PadTransactionResponse.class);

									if (VV!=null)
									{
										// An ERROR status still passes the parsed reply along with
										// resultado false, so ProcessResponse can show
										// DSIXReturnCode and TextResponse.
										if (pBasics.isEqualsIgnoreCase("ERROR", VV.RStream.CmdStatus)) {
											SendResponseCallback(callback, true, code, false, VV);
										} else {
											SendResponseCallback(callback, true, code, true, VV);
										}
									}
									else
									{
										// When Gson yields no object, the user gets a message
										// before the failure is returned.
										ErrorStatusGear("Error parsing response from Trancloud platform. Contact dealer","");
										SendResponseCallback(callback, true, code, false, null);
									}

								} catch (Exception e) {
									SendResponseCallback(callback, true, code, false, null);
								}
							}
							else
								SendResponseCallback(callback, true, code, false, null);
						}
					},cExporterEVOPAYMENTS.this);
					Log.v("THE RESULT",DD);
				}
			}
		});

		CURRENT_PROCESS.start();
	}

	private boolean sendPayment_internal_reint = false;

	/**
	 * Void and adjust chains have no sign-on steps; their _loop layer only passes the result on
	 * through SendResponseCallback.
	 */
	private void sendVoid(final double Amount, final String ref,final cTicket.PaymentStructCommon InfoPayment, final ResponseCallback callback) {

		sendVoid_loop(Amount,ref,InfoPayment,callback);
	}

	private void sendVoid_loop(final double Amount, final String ref, final cTicket.PaymentStructCommon InfoPayment, final ResponseCallback callback) {

		sendVoid_internal(Amount,ref,InfoPayment,new ResponseCallback() {
			@Override
			public void onResult(int errorcode, boolean resultado, Object response) {

				Log.v("sendPayment_loop","onResult received");

				final boolean LAST_RESULT = resultado;
				final Object LAST_RESPONSE = response;
				final int LAST_ERROR_CODE = errorcode;

				SendResponseCallback(callback,true, LAST_ERROR_CODE, LAST_RESULT, LAST_RESPONSE);
			}
		});
	}

	/**
	 * Builds a VoidSaleByRecordNo request from the stored payment: referenceNumber becomes RefNo,
	 * ref becomes InvoiceNo, and AcqRefData, RecordNo and Gratuity come from the infoExtra JSON.
	 * If that JSON cannot be parsed, the stack trace is printed and the request is still sent
	 * without those three values. Purchase is the stored transactionAmount text, used as is.
	 */
	private void sendVoid_internal(final double Amount, final String ref,final cTicket.PaymentStructCommon InfoPayment, final ResponseCallback callback) {

		CURRENT_PROCESS = new Thread(new Runnable() {

			@Override
			public void run() {

				PadVoid PR = new PadVoid();

				PR.TStream.Transaction.OperatorID = "TEST";
				PR.TStream.Transaction.UserTrace = "Dev1";
				PR.TStream.Transaction.SecureDevice = "CloudEMV1";
				PR.TStream.Transaction.SequenceNo = "0000000000001";
				PR.TStream.Transaction.RefNo = InfoPayment.referenceNumber;
				PR.TStream.Transaction.InvoiceNo = ref;
				PR.TStream.Transaction.AuthCode = InfoPayment.authCode;

				String iExtra = InfoPayment.infoExtra;

				GsonBuilder gsonbExtra = new GsonBuilder();
				Gson gsonExtra = gsonbExtra.create();

				try {
					JSONObject jsonExtra = new JSONObject(iExtra);
					datacapInfoExtra VV = gsonExtra.fromJson(jsonExtra.toString(), datacapInfoExtra.class);

					PR.TStream.Transaction.AcqRefData = VV.AcqRefData;
					PR.TStream.Transaction.RecordNo = VV.RecordNo;
					PR.TStream.Transaction.Amount.Gratuity = VV.Gratuity;
				} catch (Exception e) {
					e.printStackTrace();
				}


				PR.TStream.Transaction.Amount.Purchase = InfoPayment.transactionAmount;

				Gson gson = new GsonBuilder().create();

				String JSON = gson.toJson(PR, PadVoid.class);

				// Same single post and response handling as the sale, except that the reply is
				// parsed into PadVoidResponse.
				sendPayment_internal_reint = true;

				while (sendPayment_internal_reint){

					sendPayment_internal_reint = false;


					String DD = RestClient.doPost(HOST_ADRESS, JSON, new String[]{},getGatewayUser(),getGatewayPassword(),
							300000,new RestClient.RequestCallback() {

						@Override
						public void onError(Throwable exception) {

						}

						@Override
						public void onResponseReceived(int code, String errormessage, String response) {

							if (!ErrorStatusGear(code,errormessage))
							{
								String jsonData = response;

								GsonBuilder gsonb = new GsonBuilder();
								Gson gson = gsonb.create();

								try {
									JSONObject json = new JSONObject(jsonData);

									PadVoidResponse VV = gson.fromJson(json.toString(), PadVoidResponse.class);

									if (VV!=null)
									{
										if (pBasics.isEqualsIgnoreCase("ERROR", VV.RStream.CmdStatus)) {
											SendResponseCallback(callback, true, code, false, VV);
										} else {
											SendResponseCallback(callback, true, code, true, VV);
										}
									}
									else
									{
										ErrorStatusGear("Error parsing response from Trancloud platform. Contact dealer","");
										SendResponseCallback(callback, true, code, false, null);
									}

								} catch (Exception e) {
									SendResponseCallback(callback, true, code, false, null);
								}
							}
							else
								SendResponseCallback(callback, true, code, false, null);
						}
					},cExporterEVOPAYMENTS.this);
					Log.v("THE RESULT",DD);
				}
			}
		});

		CURRENT_PROCESS.start();
	}

	private void sendAdjust(final double Amount, final Double Gratuity, final String ref,final cTicket.PaymentStructCommon InfoPayment, final ResponseCallback callback) {

		sendAdjust_loop(Amount,Gratuity,ref,InfoPayment,callback);
	}

	private void sendAdjust_loop(final double Amount,final Double Gratuity, final String ref, final cTicket.PaymentStructCommon InfoPayment, final ResponseCallback callback) {

		sendAdjust_internal(Amount,Gratuity,ref,InfoPayment,new ResponseCallback() {
			@Override
			public void onResult(int errorcode, boolean resultado, Object response) {

				Log.v("sendAdjust_loop","onResult received");

				final boolean LAST_RESULT = resultado;
				final Object LAST_RESPONSE = response;
				final int LAST_ERROR_CODE = errorcode;

				SendResponseCallback(callback,true, LAST_ERROR_CODE, LAST_RESULT, LAST_RESPONSE);
			}
		});
	}

	/**
	 * Builds an AdjustByRecordNo request with the same stored IDs as a void, except that the
	 * stored gratuity is not copied. The new Gratuity is formatted instead, and both null and 0
	 * give "0.00".
	 */
	private void sendAdjust_internal(final double Amount,final Double Gratuity, final String ref,final cTicket.PaymentStructCommon InfoPayment, final ResponseCallback callback) {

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

				String iExtra = InfoPayment.infoExtra;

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

				if (Gratuity != null) {
					if (Gratuity != 0)
						PR.TStream.Transaction.Amount.Gratuity = getAmountString(Gratuity);
					else
						PR.TStream.Transaction.Amount.Gratuity = getAmountString(0);
				} else {
					PR.TStream.Transaction.Amount.Gratuity = getAmountString(0);
				}

				// No gratuity to adjust: answer locally with the stored payment data
				if (Double.valueOf(PR.TStream.Transaction.Amount.Gratuity) == 0) {
					// The local answer rebuilds RStream from InfoPayment so that ProcessResponse
					// writes back the same card data. The inner class needs PAR as its enclosing
					// instance, hence PAR.new. Example: Gratuity null gives "0.00", which parses
					// to 0, so nothing is posted and the callback gets (200, true, PAR).
					PadAdjustResponse PAR = new PadAdjustResponse();
					PAR.RStream = PAR.new PadAdjustResponseInside();

					PAR.RStream.AcctNo = InfoPayment.carholderNumber;
					PAR.RStream.Purchase = InfoPayment.transactionAmount;
					PAR.RStream.AuthCode = InfoPayment.authCode;
					PAR.RStream.RefNo = InfoPayment.referenceNumber;
					PAR.RStream.UserTrace = InfoPayment.traceNumber;
					PAR.RStream.CardType = InfoPayment.cardBrand;
					PAR.RStream.AcqRefData = InfoPayment.purchaseSequence;
					PAR.RStream.EntryMethod = InfoPayment.entryMethod;
					PAR.RStream.TranCode = InfoPayment.transactionType;

					try {
						JSONObject jsonExtra = new JSONObject(iExtra);
						datacapInfoExtra VV = gsonExtra.fromJson(jsonExtra.toString(), datacapInfoExtra.class);

						// When the stored extra parses, its values override the AcqRefData copied
						// from purchaseSequence above and carry the old Gratuity into the new
						// infoExtra.
						PAR.RStream.AcqRefData = VV.AcqRefData;
						PAR.RStream.RecordNo = VV.RecordNo;
						PAR.RStream.Gratuity = VV.Gratuity;
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Setting APPROVED routes this answer into the approved branch of
					// ProcessResponse.
					PAR.RStream.CmdStatus = "APPROVED";


					SendResponseCallback(callback, true, 200, true, PAR);
				} else {

					Gson gson = new GsonBuilder().create();

					String JSON = gson.toJson(PR, PadAdjust.class);

					// With a non-zero gratuity the adjust is posted like a sale, and the reply is
					// parsed into PadAdjustResponse.
					sendPayment_internal_reint = true;

					while (sendPayment_internal_reint) {

						sendPayment_internal_reint = false;


						String DD = RestClient.doPost(HOST_ADRESS, JSON, new String[]{}, getGatewayUser(), getGatewayPassword(),
								300000, new RestClient.RequestCallback() {

									@Override
									public void onError(Throwable exception) {

									}

									@Override
									public void onResponseReceived(int code, String errormessage, String response) {

										if (!ErrorStatusGear(code, errormessage)) {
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
										} else
											SendResponseCallback(callback, true, code, false, null);
									}
								}, cExporterEVOPAYMENTS.this);
						Log.v("THE RESULT", DD);
					}
				}
			}
		});

		CURRENT_PROCESS.start();
	}

	/**
	 * Status check that always shows its message when one applies.
	 */
	public boolean ErrorStatusGear(int code,String errormessage)
	{
		return ErrorStatusGear(code,errormessage,false);
	}

	/**
	 * Returns true when the code means failure, and 200 is the only success. 9998, a user cancel,
	 * fails without a message, and ProcessResponse later turns it into UserCancel. Any other code,
	 * including 9999 for I/O errors, also shows "Error <code>" with the reason phrase unless
	 * silenced. Example: a 401 reply shows "Error 401" with its reason phrase and returns true.
	 */
	public boolean ErrorStatusGear(int code,String errormessage,boolean silenced)
	{
		boolean resultado = true;

		switch(code) {
			case 200:
				resultado = false;
				break;
			case 9998:
				break;
			default:
				if (!silenced)
				{
					ErrorStatusGear("Error " + code,errormessage);
				}
				break;
		}

		return resultado;
	}

	public void ErrorStatusGear(final String errorMessage,final String responseMessage)
	{
		ErrorStatusGear(errorMessage,responseMessage,false);
	}

	/**
	 * Shows the error on the main thread whatever thread the caller is on, which matters because
	 * network callbacks arrive on worker threads; with silenced true nothing is shown.
	 */
	public void ErrorStatusGear(final String errorMessage,final String responseMessage,final boolean silenced)
	{
		if (!silenced)
		{
			if (Looper.myLooper() == Looper.getMainLooper())
			{
				ErrorStatusGear_Internal(errorMessage,responseMessage);
			}
			else
			{
				Handler mainHandler = new Handler(Looper.getMainLooper());

				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						ErrorStatusGear_Internal(errorMessage,responseMessage);
					}
				});
			}
		}
	}

	/**
	 * errorMessage is used as a key for getMasterLanguageString, and the response text, when not
	 * empty, is appended on a new line.
	 */
	private void ErrorStatusGear_Internal(final String errorMessage,final String reponseMessage) {

			if (pBasics.isNotNullAndEmpty(reponseMessage))
				pMessage.ShowMessage(mContext,
						cCore.getMasterLanguageString("Informacion_al_usuario"),
						cCore.getMasterLanguageString(errorMessage) + "\n" + reponseMessage,
						pEnum.MensajeKind.Error);
			else
				pMessage.ShowMessage(mContext,
						cCore.getMasterLanguageString("Informacion_al_usuario"),
						cCore.getMasterLanguageString(errorMessage),
						pEnum.MensajeKind.Error);
	}

	/**
	 * Static HTTP helper around the Apache client. doPost and doGet run on the calling thread, and
	 * doPost reports through its callback on that same thread; doPut and doDelete start their own
	 * threads. LAST_WEB_STATUS holds the status of the latest doPost reply across all callers.
	 */
	public static class RestClient {
		private static int LAST_WEB_STATUS = 0;

		public static class SIODROIDRequest {
			String SIODROIDSERVER_ADDRESS;
			Integer SIODROIDSERVER_PORT;
			String SIODROIDSERVER_ACTION;
		}

		/**
		 * Splits a request at its first "/". The part before is the address, and the rest,
		 * starting with the slash, becomes the action followed by the characters with codes 2 and
		 * 3 and a newline; the port is fixed at 8080. Example: "host/pay" gives address "host" and
		 * action "/pay" plus those three characters. A request without "/" makes substring(0, -1)
		 * throw StringIndexOutOfBoundsException.
		 */
		public static SIODROIDRequest getSIODROIDRequest(String request) {
			//Get de dirección
			int II = request.indexOf("/");

			SIODROIDRequest SR = new SIODROIDRequest();
			SR.SIODROIDSERVER_ADDRESS = request.substring(0, II);
			SR.SIODROIDSERVER_PORT = 8080;
			SR.SIODROIDSERVER_ACTION = request.substring(II) + "\002" + "\003" + "\n";

			return SR;
		}


		/**
		 * Synchronous GET with 10-second connect and read timeouts and up to three attempts, each
		 * with a new client. A body comes back as text and a missing entity as null, so callers
		 * must check for both null and the string "IOERROR". Example: three timeouts take
		 * MAX_RETRIES from 3 to 0, which ends the loop and returns "IOERROR".
		 */
		public static String doGet(String uRl) {

			HttpClient httpClient;
			HttpGet httpget;
			HttpResponse theresponse;
			HttpEntity theentity;

			String URL = uRl;
			Log.i("doGet", " - url: " + URL);

			int MAX_RETRIES = 3;
			int TIMEOUT = 10000;    //10 segundos de timeout para el request
			while (MAX_RETRIES>0) {
				httpClient = null;
				try {
					httpClient = new DefaultHttpClient();
					HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), TIMEOUT);
					HttpConnectionParams.setSoTimeout(httpClient.getParams(), TIMEOUT);
					httpget = new HttpGet(URL);

					theresponse = httpClient.execute(httpget);
					theentity = theresponse.getEntity();

					String s;
					if (theentity != null) {
						InputStream instream = theentity.getContent();
						s = convertStreamToString(instream);
						instream.close();
						httpClient.getConnectionManager().closeExpiredConnections();
						httpClient.getConnectionManager().shutdown();
						return s;
					} else {
						httpClient.getConnectionManager().closeExpiredConnections();
						httpClient.getConnectionManager().shutdown();
						return null;
					}
				} catch (SocketTimeoutException e) {
					if (httpClient!=null) httpClient.getConnectionManager().shutdown();
					if (((--MAX_RETRIES)<0)) return "IOERROR";
				} catch (Exception e) {
					if (httpClient!=null) httpClient.getConnectionManager().shutdown();
					if (((--MAX_RETRIES)<0)) return "IOERROR";
				}
			}
			Log.e("doGet", "Max retries reached in request "+URL);
			return "IOERROR";
		}

		/**
		 * Synchronous JSON POST with a Basic authorization header built from USR and PWD. A
		 * timeout of 0 keeps the 10-second default; any other value sets both the connect and read
		 * timeouts. The callback gets the body text for a reply, null when there is no body, or
		 * "IOERROR" with code 9999 or 9998 after an exception. eDC is read when execute throws a
		 * non-timeout exception, so it must not be null.
		 */
		public static String doPost(final String uRl,
									final String json,
									final String[] cadenas,
									final String USR,
									final String PWD, int timeout,
									final RequestCallback callback,final cExporterEVOPAYMENTS eDC) {

			boolean must_retry_for_new_reponse;
			HttpClient httpClient;
			HttpPost theresponse;
			String URL = uRl;
			Log.i("doPost a url: " + URL, "- JSON: " + json.toString());

			// With MAX_RETRIES at 1 there is a single attempt: each catch block brings it to 0 and
			// reports the failure at once.
			int MAX_RETRIES = 1;
			int TIMEOUT = 10000;    //10 segundos de timeout para el request

			if (timeout!=0) TIMEOUT = timeout;

			httpClient = new DefaultHttpClient();

			UsernamePasswordCredentials uCredentials = new UsernamePasswordCredentials(USR, PWD);

			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), TIMEOUT);

			while (MAX_RETRIES>0) {
				theresponse = new HttpPost(URL);
				theresponse.addHeader("Accept","application/json");
				theresponse.addHeader("Content-Type", "application/json");

				BasicScheme ds = new BasicScheme ();
				// The authorization header is added before any challenge arrives, with the
				// credentials encoded as US-ASCII.
				theresponse.addHeader(ds.authenticate (uCredentials, "US-ASCII",false));

				String JJ = json;

				String RETURN_STRING = null;


				try {
					must_retry_for_new_reponse = true;
					HttpEntity resEntity = null;

					while (must_retry_for_new_reponse) {
						must_retry_for_new_reponse = false;
						resEntity = null;

						StringEntity entity = new StringEntity(JJ, "UTF-8");
						theresponse.setEntity(entity);
						// Publishing the request in the static field before execute() lets
						// cancelDialogAction on the main thread abort it; the field keeps this
						// request after the call returns.
						httpPostMaster = theresponse;

						HttpResponse resp = httpClient.execute(theresponse);
						LAST_WEB_STATUS = resp.getStatusLine().getStatusCode();

						resEntity = resp.getEntity();

						if (resEntity != null) {

							try {
								InputStream instream = resEntity.getContent();
								String s = convertStreamToString(instream);
								instream.close();
								RETURN_STRING = s;
								// The callback gets the status code and reason phrase whatever the
								// status is, so non-200 replies are judged by the caller through
								// ErrorStatusGear.
								if (callback!=null) callback.onResponseReceived(resp.getStatusLine().getStatusCode(),resp.getStatusLine().getReasonPhrase(),s);
								httpClient.getConnectionManager().shutdown();
								return RETURN_STRING;
							}
							catch(IllegalStateException i)
							{
								if (callback!=null) callback.onResponseReceived(resp.getStatusLine().getStatusCode(),resp.getStatusLine().getReasonPhrase(),null);
								httpClient.getConnectionManager().shutdown();
								return null;
							}
						} else {
							if (callback!=null) callback.onResponseReceived(resp.getStatusLine().getStatusCode(),resp.getStatusLine().getReasonPhrase(),null);
						}
					}

					httpClient.getConnectionManager().shutdown();
					return null;
				} catch (SocketTimeoutException e) {
					if (httpClient!=null) httpClient.getConnectionManager().closeExpiredConnections();
					if ((--MAX_RETRIES) > 0) continue;
					if (callback!=null) callback.onResponseReceived(9999, "IOERROR", "IOERROR");
					httpClient.getConnectionManager().shutdown();
					return "IOERROR";
				} catch (Exception e) {
					e.printStackTrace();
					if (httpClient!=null) httpClient.getConnectionManager().closeExpiredConnections();
					MAX_RETRIES--;

					int ERROR_CODE = 9999;

					if (eDC.USER_CANCEL_FLAG) {
						ERROR_CODE = 9998;
						eDC.USER_CANCEL_FLAG = false;
					}

					if (MAX_RETRIES <= 0) {

						if (callback!=null) callback.onResponseReceived(ERROR_CODE, "IOERROR", "IOERROR");
						httpClient.getConnectionManager().shutdown();
						return "IOERROR";
					}
				}
			}
			Log.e("doPost", "Max retries reached in request "+URL);
			if (callback!=null) callback.onResponseReceived(9999, "IOERROR", "IOERROR");
			httpClient.getConnectionManager().shutdown();
			return "IOERROR";
		}


		/**
		 * Sends the JSON with PUT on its own thread and returns at once, with a 10-second connect
		 * timeout and a 6-second read timeout. Any completed exchange is reported as code 0 with
		 * empty strings, whatever the HTTP status, and exceptions go to onError; callback must not
		 * be null.
		 */
		public static void doPut(final String uRl, final JSONObject json, final RequestCallback callback) {
			Log.i("doPut a url: " + uRl, "- JSON: " + json.toString());

			final HttpClient httpClient = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000); //Timeout Limit
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), 6000);
			Thread thread = new Thread() {
				public void run() {
					HttpPut httpPut = new HttpPut(uRl);

					httpPut.addHeader("Accept","application/json");
					httpPut.addHeader("Content-Type", "application/json");

					try {
						StringEntity entity = new StringEntity(json.toString(), "UTF-8");

						entity.setContentType("application/json");

						httpPut.setEntity(entity);
						HttpResponse response = httpClient.execute(httpPut);
						callback.onResponseReceived(0,"","");
					} catch (Exception ex) {
						callback.onError(ex);
					}
				}
			};
			thread.start();
		}

		/**
		 * Same pattern as doPut for DELETE: its own thread, code 0 for any completed exchange,
		 * onError on exceptions, and callback must not be null.
		 */
		public static void doDelete(final String uRl, final RequestCallback callback) {
			Log.i("doDelete", " - url: " + uRl);

			final HttpClient httpClient = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000); //Timeout Limit
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), 6000);
			Thread thread = new Thread() {
				public void run() {
					final HttpDelete httpDelete = new HttpDelete(uRl);

					httpDelete.addHeader("Accept","application/json");

					try {
						HttpResponse response = httpClient.execute(httpDelete);
						callback.onResponseReceived(0,"","");
					} catch (Exception ex) {
						callback.onError(ex);
					}
				}
			};
			thread.start();
		}

		/**
		 * doPost calls only onResponseReceived, with the HTTP status or 9998/9999. doPut and
		 * doDelete call onResponseReceived with 0 or onError.
		 */
		public interface RequestCallback {
			void onResponseReceived(int code, String errormessage, String response);
			void onError(Throwable exception);
		}

		/**
		 * Reads line by line and ends every line with "\n", so a one-line body "{}" comes back as
		 * "{}\n" and line endings are normalised; the stream is closed in the finally block. Read
		 * errors are printed and the text read so far is returned, and an empty string is returned
		 * if the reader cannot be set up.
		 */
		private static String convertStreamToString(InputStream is) {

			String s = "";

			try {

				BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);
				StringBuilder sb = new StringBuilder();

				String line = null;
				try {
					while ((line = reader.readLine()) != null) {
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
				s = sb.toString();
			}
			catch(Exception E)
			{

			}
			return s;
		}
	}


/**
 * Request shape for a pad reset. TStream.Admin holds the IDs, which the PadResetEntity constructor
 * copies from the enclosing exporter's settings, and TranCode is preset to EMVPadReset.
 */
class PadReset {
		public PadResetEntity TStream = new PadResetEntity();

		public PadReset(){

		}

		class PadResetEntity {
			public PadResetInside Admin = new PadResetInside();
			public PadResetEntity()
			{
				Admin.MerchantID = getMerchantID();
				Admin.TerminalID = getTerminalID();
				Admin.TranDeviceID = getTranDeviceID();
			}

			class PadResetInside {
				String MerchantID;
				String OperatorID;
				String SecureDevice;
				String SequenceNo;
				String TerminalID;
				String UserTrace;
				String TranDeviceID;

				String TranCode = "EMVPadReset";
			}
		}
	}

	 /**
	  * Reply shape for a reset; RStream stays null until Gson fills it from the reply.
	  */
	 class PadResetResponse {
		public PadResetResponseInside RStream;

		public PadResetResponse(){

		}

		class PadResetResponseInside {
			String CmdStatus;
			String TextResponse;
			String SequenceNo;
			String UserTrace;
			String ResponseOrigin;
		}
	}

	 /**
	  * Sale request body. Gson uses field names as JSON keys by default, so TStream, Transaction
	  * and each field name must match the gateway's keys exactly, and renaming a field changes the
	  * request. As an inner class it can only be created from an exporter instance, whose settings
	  * supply MerchantID, TerminalID and TranDeviceID.
	  */
	 class PadTransaction {
		public PadTransactionEntity TStream = new PadTransactionEntity();

		public PadTransaction(){

		}

		class PadTransactionEntity{

			/**
			 * Field initializers run before the constructor body in Java, so Transaction already
			 * exists when the IDs are copied into it, even though it is declared below.
			 */
			public PadTransactionEntity()
			{
				Transaction.MerchantID = getMerchantID();
				Transaction.TerminalID = getTerminalID();
				Transaction.TranDeviceID = getTranDeviceID();
			}

			public PadTransactionInside Transaction = new PadTransactionInside();

			class PadTransactionInside {
				String MerchantID;
				String OperatorID;
				String InvoiceNo;
				String SecureDevice;
				String TerminalID;
				String UserTrace;
				String RefNo;
				String SequenceNo;
				String TranDeviceID;

				/**
				 * Fixed for every sale: the transaction code, collection of the cardholder name,
				 * allowed partial approval and a record-number request. The RecordNo returned in
				 * the reply is what voids and adjusts send back later.
				 */
				String TranCode = "EMVSale";
				String CollectData = "CardholderName";
				String PartialAuth = "Allow";
				String RecordNo = "RecordNumberRequested";
				String Frequency = "OneTime";

				PadTransactionAccount Account = new PadTransactionAccount();

				PadTransactionAmount Amount = new PadTransactionAmount();

				class PadTransactionAccount{
					String AcctNo;
				}

				class PadTransactionAmount{
					String Purchase;
					String Gratuity;
					String CashBack;
				}
			}

		}
	}

	 /**
	  * Sale reply parsed by Gson; ProcessResponse reads CmdStatus, DSIXReturnCode, TextResponse
	  * and the card and record fields. Fields missing from the JSON stay null, and RStream itself
	  * is null when the reply has no RStream object.
	  */
	 class PadTransactionResponse {
		public PadTransactionResponseInside RStream;

		public PadTransactionResponse(){

		}

		class PadTransactionResponseInside {

			String CmdStatus;
			String TextResponse;
			String UserTrace;
			String SequenceNo;
			String AcctNo;
			String CardType;
			String TranCode;
			String AuthCode;
			String Purchase;
			String Authorize;
			String RefNo;
			String InvoiceNo;
			String Date;
			String Time;
			String DSIXReturnCode;
			String ApplicationLabel;
			String AcqRefData;
			String MerchantID;
			String TerminalID;
			String EntryMethod;
			String RecordNo;
			String Gratuity;
			String Cashback;
			String PostProcess;
			String CaptureStatus;
			String CardholderName;
			String ProcessData;
			String ResponseOrigin;
			String OperatorID;
		}
	}

	 /**
	  * Void request body that addresses the original sale by RecordNo, AcqRefData and AuthCode;
	  * its constructor fills the IDs the same way as PadTransaction.
	  */
	 class PadVoid {
		public PadVoidEntity TStream = new PadVoidEntity();

		public PadVoid(){

		}

		class PadVoidEntity{

			public PadVoidEntity()
			{
				Transaction.MerchantID = getMerchantID();
				Transaction.TerminalID = getTerminalID();
				Transaction.TranDeviceID = getTranDeviceID();
			}

			public PadVoidInside Transaction = new PadVoidInside();

			class PadVoidInside {

				String MerchantID;
				String OperatorID;
				String InvoiceNo;
				String SecureDevice;
				String TerminalID;
				String UserTrace;
				String RefNo;
				String SequenceNo;
				String TranDeviceID;
				String AuthCode;
				String RecordNo;
				String AcqRefData;
				String ProcessData;

				String TranCode = "VoidSaleByRecordNo";
				String Frequency = "OneTime";

				PadVoidAccount Account = new PadVoidAccount();

				PadVoidAmount Amount = new PadVoidAmount();

				class PadVoidAccount {
					String AcctNo;
				}

				class PadVoidAmount {
					String Purchase;
					String Gratuity;
					String CashBack;
				}
			}
		}
	}

	 /**
	  * Same field set as the sale reply, kept as a separate type so that ProcessResponse tells a
	  * void result apart from a sale by instanceof.
	  */
	 class PadVoidResponse {
		public PadVoidResponseInside RStream;

		public PadVoidResponse(){

		}

		class PadVoidResponseInside {


		 	String CmdStatus;
		 	String TextResponse;
		 	String UserTrace;
		 	String SequenceNo;
		 	String AcctNo;
		 	String CardType;
		 	String TranCode;
		 	String AuthCode;
		 	String Purchase;
		 	String Authorize;
		 	String RefNo;
		 	String InvoiceNo;
		 	String Date;
		 	String Time;
		 	String DSIXReturnCode;
		 	String ApplicationLabel;
		 	String AcqRefData;
		 	String MerchantID;
		 	String TerminalID;
		 	String EntryMethod;
		 	String RecordNo;
		 	String Gratuity;
		 	String Cashback;
		 	String PostProcess;
		 	String CaptureStatus;
		 	String CardholderName;
		 	String ProcessData;
		 	String ResponseOrigin;
		 	String OperatorID;
		}
	}

	 /**
	  * Adjust request body; its Amount carries only Purchase and Gratuity, unlike the sale and
	  * void bodies, which also have CashBack and an Account.
	  */
	 class PadAdjust {
		public PadAdjustEntity TStream = new PadAdjustEntity();

		public PadAdjust(){

		}

		class PadAdjustEntity{

			public PadAdjustEntity()
			{
				Transaction.MerchantID = getMerchantID();
				Transaction.TerminalID = getTerminalID();
				Transaction.TranDeviceID = getTranDeviceID();
			}

			public PadAdjustInside Transaction = new PadAdjustInside();

			class PadAdjustInside {

				String MerchantID;
				String OperatorID;
				String InvoiceNo;
				String SecureDevice;
				String TerminalID;
				String UserTrace;
				String RefNo;
				String SequenceNo;
				String TranDeviceID;
				String AuthCode;
				String RecordNo;
				String AcqRefData;
				String ProcessData;

				String TranCode = "AdjustByRecordNo";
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


	 /**
	  * Reply for an adjust. sendAdjust_internal also builds one by hand when the gratuity to send
	  * is zero.
	  */
	 class PadAdjustResponse {


			public PadAdjustResponseInside RStream;

		public PadAdjustResponse(){

		}

			class PadAdjustResponseInside {
				String ApplicationLabel;
				String CaptureStatus;
				String CardholderName;
				String ProcessData;
				String CardType;
				String CmdStatus;
				String RefNo;
				String InvoiceNo;
				String Purchase;
				String AuthCode;
				String Authorize;
				String ResponseOrigin;
				String OperatorID;
				String TextResponse;
				String DSIXReturnCode;
				String PostProcess;
				String Cashback;
				String UserTrace;
				String SequenceNo;
				String AcctNo;
				String Date;
				String Time;
				String AcqRefData;
				String MerchantID;
				String TerminalID;
				String EntryMethod;
				String RecordNo;
				String Gratuity;
				String TranCode;
			}
	}


	/**
	 * Shape of the infoExtra JSON kept with a payment. ProcessResponse writes it, and GetGratuity,
	 * sendVoid_internal and sendAdjust_internal read it, so renaming a field breaks reading of
	 * infoExtra strings written before the change.
	 */
	class datacapInfoExtra {
		public String Gratuity;
		public String AcqRefData;
		public String RecordNo;
	}
}
