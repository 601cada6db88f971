package com.zenvatix.siodroid.exporters.iPayComponents.Models;

import com.zenvatix.siodroid.exporters.iPayComponents.ByteArray;
import com.zenvatix.siodroid.exporters.iPayComponents.MPOSResponse;

/**
 * The values of the request MPOS is about to send to the terminal (which method, for which
 * session, amount and options); MPOSRequest builds the message from them.
 */
public class DataModel {
	public String mSessionID;
	public String mMethod;
	public String mSum;
	public int mCurrCode;
	public String mRefCode;
	public int mReceiptConfiguration;
	public int mReceiptType;
	public String mCredentials;
	public String mPrintData;
	public boolean mPrimaryFingerprint;
	public int mFingerprintIndex;
	public int mLang;
	public int mReason;

	/**
	 * Takes the transaction a terminal answer describes (its session, amount, currency and
	 * reference), so that a following request (a reversal) refers to it. Fields the answer lacks
	 * keep their value.
	 */
	public void setData(MPOSResponse response) {
		if (response == null) return;
		byte[] sid = response.getResponse("SID");
		if (sid != null) mSessionID = new String(sid);
		byte[] amount = response.getResponse("AMOUNT");
		if (amount != null) mSum = new String(amount);
		byte[] currency = response.getResponse("CURRENCY");
		if (currency != null && ByteArray.byteArrayToInt(currency) >= 0) mCurrCode = ByteArray.byteArrayToInt(currency);
		byte[] reference = response.getResponse("REFERENCE");
		if (reference != null) mRefCode = new String(reference);
	}
}
