/*
 * Exposes terminal commands as public methods that record a method name and its parameters in the
 * shared mDataModel, usually with a fresh session ID, then start the work. StartCommunication does
 * the work on a new thread: it checks readiness and the connection, settles the previous
 * transaction for some methods, builds an MPOSRequest and a matching TransactionFlow subclass,
 * runs MakeTransaction, and routes the response to one of three notify helpers that raise the
 * status events. Complete instead runs StartSettlement on the caller's thread. Because the worker
 * thread reads mDataModel and mTranFlow as it runs, a later command can overwrite the values an
 * earlier thread still uses.
 */
package com.zenvatix.siodroid.exporters.iPayComponents;

import android.os.SystemClock;
import android.util.Log;

import com.zenvatix.siodroid.exporters.iPayComponents.Models.DataModel;
import com.zenvatix.siodroid.exporters.iPayComponents.Transactions.TransactionFlow;
import com.zenvatix.siodroid.exporters.iPayComponents.Transactions.TransactionPurchase;
import com.zenvatix.siodroid.exporters.iPayComponents.Transactions.TransactionReversal;
import com.zenvatix.siodroid.exporters.iPayComponents.Transactions.TransactionVoid;

import java.util.UUID;

public class MPOS extends NotiffyStuff {

	/**
	 * Static, so it is shared by every MPOS instance; each command replaces it with the request it
	 * builds, and the initial empty request only seeds the first mTranFlow.
	 */
	private static MPOSRequest mTransRequest = new MPOSRequest();
	/**
	 * Language code passed to CheckLastTransStatus and CompleteLastTransaction; setmLang changes
	 * it for later commands.
	 */
	private int mLang = 2;
	private String mSerialPort = null;
	/**
	 * Receipt line width handed to Receipt.setmLineChars whenever a receipt is built.
	 */
	private int mPrinterLineChars = 32;

	private DataModel mDataModel = new DataModel();
	/**
	 * Replaced by a method-specific subclass after each command, so the next command's
	 * last-transaction step, and a Reversal's getResponse, act on the flow left by the previous
	 * command.
	 */
	private TransactionFlow mTranFlow = new TransactionFlow(mTransRequest);

	/**
	 * The sum string is stored as given and formatted only later by MPOSRequest.Purchase; the
	 * request is then run through TransactionPurchase.
	 */
	public void Purchase(String sum, int currCode, String refCode, int receiptConfiguration) {
		mDataModel.mSessionID = UUID.randomUUID().toString();
		mDataModel.mMethod = "PURCHASE";
		mDataModel.mSum = sum;
		mDataModel.mCurrCode = currCode;
		mDataModel.mRefCode = refCode;
		mDataModel.mReceiptConfiguration = receiptConfiguration;
		StartCommunication();
	}

	/**
	 * Keeps the session ID and fields of the previous command; StartCommunication copies the
	 * previous flow's response into mDataModel before it builds the reversal request.
	 */
	public void Reversal() {
		mDataModel.mMethod = "REVERSAL";
		StartCommunication();
	}

	/**
	 * Fills the same fields as Purchase, but the request comes from MPOSRequest.Refund and is run
	 * through TransactionVoid.
	 */
	public void Refund(String sum, int currCode, String refCode, int receiptConfiguration) {
		mDataModel.mSessionID = UUID.randomUUID().toString();
		mDataModel.mMethod = "REFUND";
		mDataModel.mSum = sum;
		mDataModel.mCurrCode = currCode;
		mDataModel.mRefCode = refCode;
		mDataModel.mReceiptConfiguration = receiptConfiguration;
		StartCommunication();
	}

	/**
	 * Runs StartSettlement on the caller's thread; the receipt type and credentials are passed to
	 * CompleteLastTransaction with the session ID already held in mDataModel.
	 */
	public void Complete(String sessionID, int receiptType, String credentials) {
		mDataModel.mMethod = "COMPLETE_TX";
		mDataModel.mReceiptType = receiptType;
		mDataModel.mCredentials = credentials;
		StartSettlement();
	}

	public void Print(String printData) {
		mDataModel.mSessionID = UUID.randomUUID().toString();
		mDataModel.mMethod = "PRINT_EXT";
		mDataModel.mPrintData = printData;
		StartCommunication();
	}

	public void ReprintReceipt() {
		mDataModel.mSessionID = UUID.randomUUID().toString();
		mDataModel.mMethod = "REPRINT_RECEIPT";
		StartCommunication();
	}

	/**
	 * GET_STATUS only queries the last transaction's status without completing it; its response is
	 * then passed to SaveFingerprints.
	 */
	public void GetStatus() {
		mDataModel.mSessionID = UUID.randomUUID().toString();
		mDataModel.mMethod = "GET_STATUS";
		StartCommunication();
	}

	public void Activate() {
		mDataModel.mSessionID = UUID.randomUUID().toString();
		mDataModel.mMethod = "ACTIVATE";
		StartCommunication();
	}

	public void Update() {
		mDataModel.mSessionID = UUID.randomUUID().toString();
		mDataModel.mMethod = "UPDATE";
		StartCommunication();
	}

	public void Deactivate() {
		mDataModel.mSessionID = UUID.randomUUID().toString();
		mDataModel.mMethod = "DEACTIVATE";
		StartCommunication();
	}

	/**
	 * The two arguments pick which stored fingerprint is sent and, on success, where the returned
	 * certificate is saved.
	 */
	public void GetCertificate(boolean primaryFingerprint, int index) {
		mDataModel.mSessionID = UUID.randomUUID().toString();
		mDataModel.mMethod = "GET_CERTIFICATE";
		mDataModel.mPrimaryFingerprint = primaryFingerprint;
		mDataModel.mFingerprintIndex = index;
		StartCommunication();
	}

	public void GetTrnData() {
		mDataModel.mSessionID = UUID.randomUUID().toString();
		mDataModel.mMethod = "GET_TRN_DATA";
		StartCommunication();
	}

	// Runs the request for the current method on a background thread
	private void StartCommunication(){
		// Every step below runs on this thread, so results reach the caller only through the event
		// callbacks.
		Thread thread = new Thread(){
			@Override
			public void run() {
				Log.v("MPOS", "StartCommunication STEP 1");
				// When the state check fails, the thread ends without raising any event.
				if (CheckStateReady(mDataModel.mMethod)) {
					Log.v("MPOS", "StartCommunication STEP 2");
					try {
						// The new communication object is attached to the current flow, so the
						// last-transaction check uses it before the flow is replaced.
						MPOSCommunication oMPOSCommunication = new MPOSCommunication();
						mTranFlow.setMPOSComm(oMPOSCommunication);
						// Separate from mDataModel.mSessionID; it goes into the reversal request
						// and into the receipt event.
						String strSessionID = UUID.randomUUID().toString();

						//STEP 1-2
						if (!MakeConn()) {
							// MakeConn has already raised code 10; this adds code 11 and ends the
							// command.
							OnMPOSTransactionStatusChanged(new MPOSTransactionEventArgs(11), null);
						} else {
							// Only PURCHASE, REFUND, REVERSAL, DEACTIVATE and GET_STATUS pass the
							// filter below and reach DoWithLastTransaction.
							Log.v("MPOS", "StartCommunication STEP 3");
							//STEP 3
							if (!mDataModel.mMethod.equalsIgnoreCase("PRINT_EXT") &&
								!mDataModel.mMethod.equalsIgnoreCase("ACTIVATE") &&
								!mDataModel.mMethod.equalsIgnoreCase("UPDATE") &&
								!mDataModel.mMethod.equalsIgnoreCase("REPRINT_RECEIPT") &&
								!mDataModel.mMethod.equalsIgnoreCase("GET_CERTIFICATE") &&
								!mDataModel.mMethod.equalsIgnoreCase("GET_TRN_DATA")){
								Log.v("MPOS", "StartCommunication STEP 3-1");
								//STEP 4
								if (!DoWithLastTransaction(mTranFlow)){
									// When the previous transaction cannot be handled, the command
									// stops here, but GET_STATUS still reports the flow's
									// response, so it yields a status event on either path.
									if ("GET_STATUS".equalsIgnoreCase(mDataModel.mMethod)) {
										MPOSResponse oResp = mTranFlow.getResponse();
										NottifyParentAboutStatus(oResp);
									}
									Log.v("MPOS", "StartCommunication STEP 3-2");
									return;
								}
								else if ("GET_STATUS".equalsIgnoreCase(mDataModel.mMethod)) {
									MPOSResponse oResp = mTranFlow.getResponse();
									NottifyParentAboutStatus(oResp);
									Log.v("MPOS", "StartCommunication STEP 3-3");
								}
							}


							//STEP 5
							if (mDataModel.mMethod.equalsIgnoreCase("GET_STATUS")) {
								// GET_STATUS builds no request and keeps the old mTranFlow, so the
								// checks below read the response from the last-transaction query.
								Log.v("MPOS", "StartCommunication STEP 4");
								Log.v("MPOS", "StartCommunication STEP 5");
							} else if (mDataModel.mMethod.equalsIgnoreCase("PURCHASE")) {
								mTransRequest = MPOSRequest.Purchase(mDataModel);
								mTranFlow = new TransactionPurchase(mTransRequest);
							} else if (mDataModel.mMethod.equalsIgnoreCase("REFUND")) {
								mTransRequest = MPOSRequest.Refund(mDataModel);
								mTranFlow = new TransactionVoid(mTransRequest);
							} else if (mDataModel.mMethod.equalsIgnoreCase("REVERSAL")) {
								// Must run before mTranFlow is replaced, because the reversal data
								// comes from the previous flow's response.
								mDataModel.setData(mTranFlow.getResponse());
								mTransRequest = MPOSRequest.Reversal(mDataModel, strSessionID, "");
								mTranFlow = new TransactionReversal(mTransRequest);
							} else if (mDataModel.mMethod.equalsIgnoreCase("PRINT_EXT")) {
								mTransRequest = MPOSRequest.Print(mDataModel, "PRINT_EXT");
								mTranFlow = new MPOSPrint(mTransRequest);
							} else if (mDataModel.mMethod.equalsIgnoreCase("ACTIVATE")) {
								mTransRequest = MPOSRequest.Activate(mDataModel);
								mTranFlow = new MPOSActivate(mTransRequest);
							} else if (mDataModel.mMethod.equalsIgnoreCase("UPDATE")) {
								mTransRequest = MPOSRequest.Update(mDataModel);
								mTranFlow = new MPOSUpdate(mTransRequest);
							} else if (mDataModel.mMethod.equalsIgnoreCase("REPRINT_RECEIPT")) {
								mTransRequest = MPOSRequest.Print(mDataModel, "REPRINT_RECEIPT");
								mTranFlow = new MPOSPrint(mTransRequest);
							} else if (mDataModel.mMethod.equalsIgnoreCase("DEACTIVATE")) {
								mTransRequest = MPOSRequest.Deactivate(mDataModel);
								mTranFlow = new MPOSDeactivate(mTransRequest);
							} else if (mDataModel.mMethod.equalsIgnoreCase("GET_CERTIFICATE")) {
								MPOSGetCertificate oCert = new MPOSGetCertificate();
								// The fingerprint bytes read here are sent in the request and read
								// again at the end to check the reply.
								byte[] Fingerprint = oCert.ReadFingerprints(mDataModel.mPrimaryFingerprint, mDataModel.mFingerprintIndex);
								mTransRequest = MPOSRequest.GetCertificate(mDataModel.mSessionID, Fingerprint);
								mTranFlow = new MPOSGetCertificate(mTransRequest);
							} else if (mDataModel.mMethod.equalsIgnoreCase("GET_TRN_DATA")) {
								mTransRequest = MPOSRequest.GetTransactionData(mDataModel.mSessionID, mDataModel.mLang);
								mTranFlow = new MPOSGetTrnData(mTransRequest);
							}

							//STEP 6
							if (mDataModel.mMethod.equalsIgnoreCase("PURCHASE") || mDataModel.mMethod.equalsIgnoreCase("REVERSAL") ||
								mDataModel.mMethod.equalsIgnoreCase("REFUND") || mDataModel.mMethod.equalsIgnoreCase("PRINT_EXT") ||
								mDataModel.mMethod.equalsIgnoreCase("ACTIVATE") || mDataModel.mMethod.equalsIgnoreCase("UPDATE") ||
								mDataModel.mMethod.equalsIgnoreCase("REPRINT_RECEIPT") || mDataModel.mMethod.equalsIgnoreCase("DEACTIVATE") ||
								mDataModel.mMethod.equalsIgnoreCase("GET_CERTIFICATE") || mDataModel.mMethod.equalsIgnoreCase("GET_TRN_DATA")) {
								// Every method except GET_STATUS reaches this block.
								Log.e("Request: ", mTransRequest.toString());
								// The new flow gets the same communication object, which until now
								// was attached only to the old flow.
								mTranFlow.setMPOSComm(oMPOSCommunication);
								if (!mTranFlow.MakeTransaction()) {
									int tmpStatus;
									try {
									// Turns the STATUS bytes of the reply into an int.
									tmpStatus = ByteArray.byteArrayToInt(mTranFlow.getResponse().getResponse("STATUS"));
									} catch (Exception e){
										//если не удалось получить статус сгенерируем общую ошибку
										tmpStatus = 2;
									}
									int status = tmpStatus;
									// ACTIVATE and DEACTIVATE report through status events, the
									// others through transaction events. A failed transaction
									// whose STATUS is 0 or 100 becomes code 11; for example STATUS
									// 5 is passed through as 5.
									if ( mDataModel.mMethod.equalsIgnoreCase("ACTIVATE") || mDataModel.mMethod.equalsIgnoreCase("DEACTIVATE")) {
										if (status == 0)
											OnMPOSStatusChanged(new MPOSStatusEventArgs(0));
										else
											OnMPOSStatusChanged(status);
									} else {
										if (status == 0 || status == 100)
											OnMPOSTransactionStatusChanged(new MPOSTransactionEventArgs(11), null);
										else
											OnMPOSTransactionStatusChanged(status);
									}
									// Sets the interrupt flag on the worker thread, and the return
									// then ends run.
									Thread.currentThread().interrupt();
									return;
								}
								MPOSResponse oResp = mTranFlow.getResponse();
								// Print replies go to the printing handler, certificate,
								// activation, update and deactivation replies to the status
								// handler, and the rest, including GET_TRN_DATA, to the receipt
								// handler.
								if (mDataModel.mMethod.equalsIgnoreCase("REPRINT_RECEIPT") || mDataModel.mMethod.equalsIgnoreCase("PRINT_EXT")) {
									NottifyParentAboutPrinting(oResp);
								} else if (mDataModel.mMethod.equalsIgnoreCase("GET_CERTIFICATE") ||
										mDataModel.mMethod.equalsIgnoreCase("ACTIVATE") ||
										mDataModel.mMethod.equalsIgnoreCase("UPDATE") ||
										mDataModel.mMethod.equalsIgnoreCase("DEACTIVATE")) {
									NottifyParentAboutStatus(oResp);
								} else {
									NottifyParentAndMakeReceipt(oResp, strSessionID);
								}
							}

							if (mDataModel.mMethod.equalsIgnoreCase("GET_STATUS")) {
								MPOSResponse oResp = mTranFlow.getResponse();
								MPOSGetCertificate oCert = new MPOSGetCertificate();
								oCert.SaveFingerprints(oResp);
							}

							if (mDataModel.mMethod.equalsIgnoreCase("GET_CERTIFICATE")) {
								MPOSResponse oResp = mTranFlow.getResponse();
								MPOSGetCertificate oCert = new MPOSGetCertificate();
								// The certificate is stored only when STATUS is 0 and the returned
								// FINGERPRINT equals the stored one.
								if (ByteArray.byteArrayToInt(oResp.getResponse("STATUS")) == 0) {
									byte[] Fingerprint = oCert.ReadFingerprints(mDataModel.mPrimaryFingerprint, mDataModel.mFingerprintIndex);
									if (oCert.equals(Fingerprint, oResp.getResponse("FINGERPRINT"))) {
										byte[] tempCertificate = oResp.getResponse("CERT");
										// Drops the first two bytes of CERT, so a 130-byte CERT
										// yields a 128-byte certificate. A CERT shorter than two
										// bytes throws, which the catch below reports as code 11.
										byte[] Certificate = new byte[tempCertificate.length - 2];
										System.arraycopy(tempCertificate, 2, Certificate, 0, tempCertificate.length - 2);
										oCert.SaveCertificates(mDataModel.mPrimaryFingerprint, Certificate, mDataModel.mFingerprintIndex);
									}
								}
							}

							if (mDataModel.mMethod == "GET_TRN_DATA") {
								Receipt oReceipt = new Receipt();
								oReceipt.setmLineChars(mPrinterLineChars);
								oReceipt.Make(mTranFlow.getResponse());
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Any exception in the sequence is reported as transaction code 11.
						OnMPOSTransactionStatusChanged(new MPOSTransactionEventArgs(11), null);
					}
				}
			}
		};

		try {
			thread.join(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// StartCommunication returns as soon as the thread starts.
		thread.start();
	}

	private void StartSettlement()
   	{
		// No worker thread here, so the caller blocks until settlement finishes.
		if (CheckStateReady(mDataModel.mMethod)) {
			try {
				MPOSCommunication oMPOSCommunication = new MPOSCommunication();
				mTranFlow.setMPOSComm(oMPOSCommunication);
				//STEP 2
				if (!MakeConn()) {
					OnMPOSTransactionStatusChanged(new MPOSTransactionEventArgs(11), null);
				} else if (mTranFlow.CheckLastTransStatus(mLang)) {
					if (!mTranFlow.CompleteLastTransaction(mDataModel.mSessionID, mDataModel.mReceiptType, mDataModel.mCredentials, mLang)) {
						Log.e("Warning: ", "Last Transaction Not Completed");
						OnMPOSTransactionStatusChanged(new MPOSTransactionEventArgs(11), null);
					} else
						OnMPOSTransactionStatusChanged(new MPOSTransactionEventArgs(4), null);
				}
			} catch (Exception e) {
				// Exceptions are only printed, so no event reaches the caller.
				e.printStackTrace();
			}
		}
   	}
	
	private void NottifyParentAboutPrinting(MPOSResponse response) {
		MPOSTransactionEventArgs oEventArgs = new MPOSTransactionEventArgs();
		
		// A printing STATUS of 0 is reported as 3; any other value is passed through.
		oEventArgs.setmStatus(ByteArray.byteArrayToInt(response.getResponse("STATUS")));
		if (oEventArgs.getmStatus() == 0)
			oEventArgs.setmStatus(3);
		OnMPOSTransactionStatusChanged(oEventArgs, response);
		
		Log.e("Log: ", "Request Completed With Success");
	}

	private void NottifyParentAboutStatus(MPOSResponse response) {
		MPOSStatusEventArgs oEventArgs = new MPOSStatusEventArgs();

		try {
			oEventArgs.setmStatus(ByteArray.byteArrayToInt(response.getResponse("STATUS")));
		} catch (Exception e) {
			// 通信ができない場合にエラーとする。
			oEventArgs.setmStatus(15);
		}

		// A status of -1 is reported as success
		if (oEventArgs.getmStatus() == -1) {
			oEventArgs.setmStatus(0);
		}
		OnMPOSStatusChanged(oEventArgs);

		Log.e("Log: ", "Request Completed With Success");
	}
	
	/**
	 * Also used for GET_TRN_DATA, which falls into the final else branch.
	 */
	private void NottifyParentAndMakeReceipt(MPOSResponse response, String sessionId) {
		Receipt oReceipt = new Receipt();
		MPOSTransactionEventArgs oEventArgs = new MPOSTransactionEventArgs();
		//STEP 5
		int status = ByteArray.byteArrayToInt(response.getResponse("STATUS"));

		// For STATUS 25, 26, 27 or 34 the method returns without building a receipt or raising any
		// event.
		if (status == 26 || status ==25 || status == 27 || status == 34){
			return;
		}

		// APPROVAL bytes are turned into text with the platform default charset.
		String strApproval = new String(response.getResponse("APPROVAL"));
		oReceipt.setmLineChars(getmPrinterLineChars());
		oReceipt.Make(response);

		//STEP 6

		if (!strApproval.equals("00")) {
			// A declined transaction raises code 15 when APPROVAL starts with "TR" in any case,
			// and 14 otherwise. An empty APPROVAL raises neither. In every case the code then goes
			// on to raise the final status-2 event.
			Log.e("Log: ", "Transaction(Stage 5)): Transaction Declined");
			if (strApproval.length() > 0) {
				if (strApproval.regionMatches(true, 0, "TR", 0, 2))
					OnMPOSTransactionStatusChanged(new MPOSTransactionEventArgs(15), response);
				else
					OnMPOSTransactionStatusChanged(new MPOSTransactionEventArgs(14), response);
			}
		}
		//set transaction status
		oEventArgs.setmStatus(2);
		
		Log.e("Log: ", oReceipt.toString());
		oEventArgs.setmTransactionSessionID(sessionId);
		oEventArgs.setmReceipt(oReceipt);
		// Completion is flagged only when APPROVAL is exactly "00" and the method is neither
		// REVERSAL nor PRINT_EXT; an approved PURCHASE gives true and an approved REVERSAL gives
		// false.
		oEventArgs.setmCompleteMethodRequired(!mDataModel.mMethod.equalsIgnoreCase("REVERSAL") && !mDataModel.mMethod.equalsIgnoreCase("PRINT_EXT") && strApproval.equalsIgnoreCase("00"));
		OnMPOSTransactionStatusChanged(oEventArgs, response);
		
		Log.e("Log: ", "Request Completed With Success");
	}
	
	/**
	 * Returns true only when the status check succeeds and, for every method but GET_STATUS, the
	 * completion succeeds too; on success it pauses one second before the caller sends its
	 * request.
	 */
	private boolean DoWithLastTransaction(TransactionFlow oTranFlow) {
		boolean result = false;
		//STEP 4
		if (!oTranFlow.CheckLastTransStatus(mLang))
			Log.e("Log: ", "Can not get last Transaction Status");
		else {
			if (!mDataModel.mMethod.equalsIgnoreCase("GET_STATUS")) {
				if (!oTranFlow.CompleteLastTransaction(mLang)) {
					Log.e("Log: ", "Last Transaction Not Completed");
					return result;
				}
				Log.e("Log: ", "Last Transaction Completed With Success");
			}
			SystemClock.sleep(1000);
			result = true;
		}
		return result;
	}
	
	/**
	 * Reads the static ConnectThread.isConnected flag and raises code 10 when the link is down.
	 */
	public boolean MakeConn() {
		boolean result = true;
		
		if (!ConnectThread.isConnected) {
			OnMPOSTransactionStatusChanged(new MPOSTransactionEventArgs(10), null);
			result = false;
		}

		return result;
	}

	public void setmSerialPort(String value) {
		mSerialPort = value;
	}

	public String getmSerialPort() {
		return mSerialPort;
	}

	public void setmLang (int value){
		mLang = value;
	}

	public int getmLang() {
		return mLang;
	}

	public void setmPrinterLineChars(int value) {
		mPrinterLineChars = value;
	}

	public int getmPrinterLineChars() {
		return mPrinterLineChars;
	}
}
