package com.zenvatix.siodroid.exporters.iPayComponents;

import android.util.Log;

import com.zenvatix.siodroid.exporters.iPayComponents.Models.DataModel;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Builds one terminal request as ordered key/value fields; each factory sets PROTOCOL, VERSION and
 * METHOD first, then the method's own fields.
 */
public class MPOSRequest{
	
	
	//Member:OUT
	private Map<String, byte[]> mRequest = new LinkedHashMap<String, byte[]>();
	
	private String equals = "=";
	private String eolSign = "\r\n"; 
	private byte[] equalsSign = equals.getBytes();
	/**
	 * getBytes uses the platform default charset here and in every field below.
	 */
	private byte[] eol = eolSign.getBytes();

	//	ACTIVATE	TERMINAL ACTIVATION
	public static MPOSRequest Activate(DataModel dataModel) 
	{
		MPOSRequest request = new MPOSRequest();

		request.setRequest("PROTOCOL", "IPP".getBytes());	// TODO: How to check if bytes?
		request.setRequest("VERSION", "106".getBytes());	// TODO: How to check if bytes?
		request.setRequest("METHOD", "ACTIVATE".getBytes());	// TODO: How to check if bytes?
		request.setRequest("SID", dataModel.mSessionID.getBytes()); //Session ID
		
		// REFERENCE is sent only when a non-empty reference code exists.
		if (dataModel.mRefCode != null  && !dataModel.mRefCode.isEmpty())
			request.setRequest("REFERENCE", dataModel.mRefCode.getBytes()); 
		return request;
	}

	//	UPDATE	UPDATE KEYS FOR THE PAYMENT TERMINAL
	public static MPOSRequest Update(DataModel dataModel) 
	{
		MPOSRequest request = new MPOSRequest();

		request.setRequest("PROTOCOL", "IPP".getBytes());	// TODO: How to check if bytes?
		request.setRequest("VERSION", "106".getBytes());	// TODO: How to check if bytes?
		request.setRequest("METHOD", "UPDATE".getBytes());	// TODO: How to check if bytes?
		request.setRequest("SID", dataModel.mSessionID.getBytes()); //Session ID
		
		if (dataModel.mRefCode != null  && !dataModel.mRefCode.isEmpty())
			request.setRequest("REFERENCE", dataModel.mRefCode.getBytes()); 
		return request;
	}

	//	DEACTIVATE	DEACTIVATE THE PAYMENT TERMINAL
	public static MPOSRequest Deactivate(DataModel dataModel) 
	{
		MPOSRequest request = new MPOSRequest();

		request.setRequest("PROTOCOL", "IPP".getBytes());	// TODO: How to check if bytes?
		request.setRequest("VERSION", "106".getBytes());	// TODO: How to check if bytes?
		request.setRequest("METHOD", "DEACTIVATE".getBytes());	// TODO: How to check if bytes?
		request.setRequest("SID", dataModel.mSessionID.getBytes()); //Session ID
		
		if (dataModel.mRefCode != null  && !dataModel.mRefCode.isEmpty())
			request.setRequest("REFERENCE", dataModel.mRefCode.getBytes()); 
		return request;
	}

	//	PRINT	PRINT (AVAILABLE AFTER DEACTIVATION)
	//	PRINT_EXT	EXTENDED PRINT (AVAILABLE AFTER DEACTIVATION)
	public static MPOSRequest Print(DataModel dataModel, String Protocol) 
	{
		MPOSRequest request = new MPOSRequest();

		request.setRequest("PROTOCOL", "IPP".getBytes());	// TODO: How to check if bytes?
		request.setRequest("VERSION", "106".getBytes());	// TODO: How to check if bytes?
		// The caller's Protocol string goes out unchanged as METHOD, for example PRINT or
		// PRINT_EXT.
		request.setRequest("METHOD", Protocol.getBytes());	// TODO: How to check if bytes?
		request.setRequest("SID", dataModel.mSessionID.getBytes()); //Session ID
		request.setRequest("LANG", Language(dataModel.mLang).getBytes());// TODO: How to check if bytes?
		
		// PRINT_DATA is added only for PRINT_EXT, matched without regard to case; mPrintData must
		// then be non-null.
		if(Protocol.equalsIgnoreCase("PRINT_EXT"))
			request.setRequest("PRINT_DATA", dataModel.mPrintData.getBytes()); 
		if (dataModel.mRefCode != null  && !dataModel.mRefCode.isEmpty())
			request.setRequest("REFERENCE", dataModel.mRefCode.getBytes()); 
		return request;
	}
		
	//	PURCHASE	PURCHASE
	public static MPOSRequest Purchase(DataModel dataModel) 
	{
		MPOSRequest request = new MPOSRequest();

		request.setRequest("PROTOCOL", "IPP".getBytes());	// TODO: How to check if bytes?
		request.setRequest("VERSION", "106".getBytes());	// TODO: How to check if bytes?
		request.setRequest("METHOD", "PURCHASE".getBytes());	// TODO: How to check if bytes?
		request.setRequest("SID", dataModel.mSessionID.getBytes()); //Session ID
		request.setRequest("AMOUNT", dataModel.mSum.getBytes());
		request.setRequest("CURRENCY", String.valueOf(dataModel.mCurrCode).getBytes());// TODO: How to check if bytes?
		request.setRequest("LANG", Language(dataModel.mLang).getBytes());// TODO: How to check if bytes?
		request.setRequest("PRINT_RECEIPT", String.valueOf(dataModel.mReceiptConfiguration).getBytes());// TODO: How to check if bytes?
		if (dataModel.mRefCode != null && !dataModel.mRefCode.isEmpty())
			request.setRequest("REFERENCE", dataModel.mRefCode.getBytes()); 
		return request;
	}
	 
	//  |- HOST STAGE	HOST STAGE 	
	public static MPOSRequest HostData(byte[] stage,byte[] session,byte[] data, byte[] method)
	{
		MPOSRequest request = new MPOSRequest();

		request.setRequest("PROTOCOL", "IPP".getBytes());	// TODO: How to check if bytes?
		request.setRequest("VERSION", "106".getBytes());	// TODO: How to check if bytes?
		// Every array passed here is stored as given; a null one makes ToBytes throw when the
		// request is serialized.
		request.setRequest("METHOD", method);	// TODO: How to check if bytes?
		request.setRequest("SID", session); //Session ID
		request.setRequest("STAGE", stage);
		request.setRequest("DATA", data);
		
		return request;
	}
	
	//	REVERSAL	REVERSAL
	public static MPOSRequest Reversal(DataModel dataModel, String session, String batchNumber) 
	{
		MPOSRequest request = new MPOSRequest();
	
		int reason = dataModel.mReason;
	
		request.setRequest("PROTOCOL", "IPP".getBytes());	// TODO: How to check if bytes?
		request.setRequest("VERSION", "106".getBytes());	// TODO: How to check if bytes?
		request.setRequest("METHOD", "REVERSAL".getBytes());	// TODO: How to check if bytes?
		// SID carries the session passed in, while the data model's session goes in SID_ORIGINAL.
		request.setRequest("SID", String.valueOf(session).getBytes());
		request.setRequest("SID_ORIGINAL", dataModel.mSessionID.getBytes());
		request.setRequest("REASON", String.valueOf(reason).getBytes());
		request.setRequest("AMOUNT", dataModel.mSum.getBytes());
		request.setRequest("LANG", Language(dataModel.mLang).getBytes());
		if (dataModel.mRefCode != null  && !dataModel.mRefCode.isEmpty())
			request.setRequest("REFERENCE", dataModel.mRefCode.getBytes()); 
		return request;
	}
	
	//	REFUND	REFUND
	public static MPOSRequest Refund(DataModel dataModel) 	
	{
		MPOSRequest request = new MPOSRequest();

		request.setRequest("PROTOCOL", "IPP".getBytes());	// TODO: How to check if bytes?
		request.setRequest("VERSION", "106".getBytes());	// TODO: How to check if bytes?
		request.setRequest("METHOD", "REFUND".getBytes());	// TODO: How to check if bytes?
		request.setRequest("SID", dataModel.mSessionID.getBytes()); //Session ID
		request.setRequest("AMOUNT", dataModel.mSum.getBytes());
		request.setRequest("CURRENCY", String.valueOf(dataModel.mCurrCode).getBytes());// TODO: How to check if bytes?
		request.setRequest("LANG", Language(dataModel.mLang).getBytes());// TODO: How to check if bytes?
		request.setRequest("PRINT_RECEIPT", String.valueOf(dataModel.mReceiptConfiguration).getBytes());// TODO: How to check if bytes?
		if (dataModel.mRefCode != null  && !dataModel.mRefCode.isEmpty())
			request.setRequest("REFERENCE", dataModel.mRefCode.getBytes()); 
		return request;
	}
	
	//	GET_STATUS	GET STATUS
	public static MPOSRequest GetTransactionStatus(String session, int lang) 
	{
		MPOSRequest request = new MPOSRequest();

		request.setRequest("PROTOCOL", "IPP".getBytes());	// TODO: How to check if bytes?
		request.setRequest("VERSION", "106".getBytes());	// TODO: How to check if bytes?
		request.setRequest("METHOD", "GET_STATUS".getBytes());	// TODO: How to check if bytes?
		request.setRequest("SID", session.getBytes()); //Session ID
		request.setRequest("LANG", Language(lang).getBytes());// TODO: How to check if bytes?

		return request;
	}

	//	COMPLETE_TX	TRANSACTION COMPLETION
	public static MPOSRequest CompleteTransaction( String session, int receipt, String credential, int lang)
	{
		MPOSRequest request = new MPOSRequest();
		
		int receiptType = receipt;
		request.setRequest("PROTOCOL", "IPP".getBytes());	// TODO: How to check if bytes?
		request.setRequest("VERSION", "106".getBytes());	// TODO: How to check if bytes?
		request.setRequest("METHOD", "COMPLETE_TX".getBytes());	// TODO: How to check if bytes?
		// Completion gets a fresh random session ID; the session being completed goes in
		// SID_ORIGINAL.
		request.setRequest("SID", UUID.randomUUID().toString().getBytes());
		request.setRequest("SID_ORIGINAL", session.getBytes()); //Session ID
		request.setRequest("RECEIPT_TYPE", String.valueOf(receiptType).getBytes());// TODO: How to check if bytes?
		// String.valueOf turns a null credential into the text "null" instead of throwing.
		request.setRequest("CREDENTIAL", String.valueOf(credential).getBytes());// TODO: How to check if bytes?
		request.setRequest("LANG", Language(lang).getBytes());// TODO: How to check if bytes?

		return request;
	}

	//GET CERTIFICATE
	public static MPOSRequest GetCertificate(String session, byte[] fingerprint) //GET CERTIFICATE
	{
		MPOSRequest request = new MPOSRequest();

		request.setRequest("PROTOCOL", "IPP".getBytes());	// TODO: How to check if bytes?
		request.setRequest("VERSION", "106".getBytes());	// TODO: How to check if bytes?
		request.setRequest("METHOD", "GET_CERTIFICATE".getBytes());	// TODO: How to check if bytes?
		request.setRequest("SID", session.getBytes()); //Session ID
		request.setRequest("FINGERPRINT", fingerprint);// TODO: How to check if bytes?

		return request;
	}

	public static MPOSRequest GetTransactionData(String strSession, int lang)  //GET TRANSACTION DATA
	{
		MPOSRequest request = new MPOSRequest();

		request.setRequest("PROTOCOL", "IPP".getBytes());	// TODO: How to check if bytes?
		request.setRequest("VERSION", "106".getBytes());	// TODO: How to check if bytes?
		request.setRequest("METHOD", "GET_TRN_DATA".getBytes());	// TODO: How to check if bytes?
		request.setRequest("SID", strSession.getBytes()); //Session ID
		request.setRequest("LANG", Language(lang).getBytes());// TODO: How to check if bytes?

		return request;
	}
		
	//------------------------------------------------------------------------------
	
	/**
	 * Serializes the request as KEY=VALUE lines terminated by CRLF.
	 */
	public byte[] ToBytes(){
		// Example: METHOD set to PURCHASE serializes as METHOD=PURCHASE followed by CR LF. Values
		// are written as raw bytes with no escaping, so a value holding CR LF would split into
		// extra lines.
		ByteArrayOutputStream dataArray = new ByteArrayOutputStream();
		Iterator<Map.Entry<String,byte[]>> entries = mRequest.entrySet().iterator();
		while (entries.hasNext()) {
		    Map.Entry<String,byte[]> kvp = entries.next();
		    byte[] key = kvp.getKey().getBytes();
		    dataArray.write(key, 0, key.length);
		    dataArray.write(equalsSign, 0, equalsSign.length);
		    // Every value must be non-null; a null value throws NullPointerException here.
		    dataArray.write(kvp.getValue(), 0, kvp.getValue().length);
		    // Writes exactly two bytes, matching the CR LF terminator.
		    dataArray.write(eol, 0, 2);
		}
		
		return dataArray.toByteArray();
	}
	
    @Override
     public String toString() {
         StringBuilder sb = new StringBuilder();
         sb.append("MPOSResponse\r\n{\r\n");
         Iterator<Map.Entry<String,byte[]>> it = mRequest.entrySet().iterator();
         while (it.hasNext()) {
             Map.Entry<String,byte[]> pair = (Map.Entry<String,byte[]>)it.next();
             sb.append("\tKey = ");
             sb.append(pair.getKey());
             // The DATA value is not printed, so its encrypted payload stays out of logs.
             if(!pair.getKey().equalsIgnoreCase("DATA"))
            	 sb.append(", Value = "+new String(pair.getValue()));
             else
            	 sb.append(", Value = Crypt Data");
             
             sb.append(";\r\n");
         }
         
         sb.append("}\r\n");
         
         return sb.toString();
     }
    
	private static String Language(int oLanguage)
	{
		// The null fallback below only matters if the switch selector is changed.
		String language = null;
		
		// The requested language is ignored; English is always selected
		switch(2){
			case 1:
				language = "BG";
				break;
			case 2:
				language ="EN";
				break;
			case 3:
				language ="HR";
				break;
				default:
					Log.e("Error", "error.\r\nUnknown Langugage");
		}
		
		if (language == null)
			language ="EN";
		
		return language;
	}
	

    /**
     * Returns null both for an absent key and for a key stored with a null value.
     */
    public byte[] getRequest(String key){
    	if(mRequest.containsKey(key))
    		return mRequest.get(key);
    	else
    		return null;
    }
    
    public void setRequest(String key, byte[] value){
    	mRequest.put(key, value);
    }
}
