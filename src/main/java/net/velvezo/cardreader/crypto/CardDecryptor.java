/*
 * Turns encrypted card data from a reader into a track-2 string and a CardSaleRequest. It picks a
 * key from DUKPTServer by a numeric format id, decrypts with AES or TripleDES, parses TLV tags
 * through EMVTLVCodes, and splits track 2 into card number, expiry, service code and discretionary
 * data. The parsed parts live in static fields that each parse clears or overwrites and the
 * getters read back, so a getter reflects only the latest parse, and concurrent calls would share
 * one set of fields. processTLVBatchData and ExtractTrackDataFromBatch also replace the shared
 * saleRequest that getSaleRequest returns.
 */
package net.velvezo.cardreader.crypto;

import java.util.LinkedHashMap;

import net.velvezo.trxpaymentlibrary.CardSaleRequest;
import net.velvezo.utils.Log;

public class CardDecryptor {

	/**
	 * Written by convertTrackData, ExtractTrack2Data and ProcessTrack2Data; cleared at the start
	 * of processTLVBatchData and ProcessTrack2Data.
	 */
	private static String CardNumber = "";
	private static String ServiceCode = "";
	private static String DiscretionaryData = "";
	private static String CardHolderName = "";
	private static String CardExpiryDate = "";
	private static double Amount = 0;
	private static String TAG = "Decryptor";
	/**
	 * Replaced with a new object on each call to processTLVBatchData or ExtractTrackDataFromBatch.
	 */
	private static CardSaleRequest saleRequest;
	
	public static String getServiceCode()
	{
		return ServiceCode;	}
	public static String getDiscretionaryData()
	{
		return DiscretionaryData;
	}
	public static String getCardNumber()
	{
		return CardNumber;
	}
	public static String getCardExpiryDate()
	{
		return CardExpiryDate;
	}
	public static String getCardHolderName()
	{
		return CardHolderName;
	}
	public static double getAmount()
	{
		return Amount;
	}
	public static CardSaleRequest getSaleRequest()
	{
		return saleRequest;
	}
    /**
     * Each pair of hex digits becomes one char, so "4142" gives "AB"; the loop stops at length-1,
     * which drops an odd trailing digit, and a non-hex pair throws NumberFormatException.
     */
    public static String convertHexToString(String hex){
    	  StringBuilder sb = new StringBuilder();
    	  StringBuilder temp = new StringBuilder();
    	  //49204c6f7665204a617661 split into two characters 49, 20, 4c...
    	  for( int i=0; i<hex.length()-1; i+=2 ){
    	      //grab the hex in pairs
    	      String output = hex.substring(i, (i + 2));
    	      //convert hex to decimal
    	      int decimal = Integer.parseInt(output, 16);
    	      //convert the decimal to character
    	      sb.append((char)decimal);
    	      // The decimal values are concatenated with no separator and are only printed.
    	      temp.append(decimal);
    	  }
    	  System.out.println("Decimal : " + temp.toString());
    	  return sb.toString();
    	}	  

	/**
	 * Parses track 2 in the 'D'-separated form of the TLV track tag. For example,
	 * "1234D2512101987F" gives card number "1234", expiry "2512", service code "101" and
	 * discretionary data "987", returned as ";1234=2512101987?".
	 */
	public static String convertTrackData(String pTrackData) {
		
		int iPosSep = pTrackData.indexOf('D');
		
		if(iPosSep > -1)
		{
			// A leading non-digit is treated as a start sentinel and skipped.
			char cPos0 = pTrackData.charAt(0);
			
			if(Character.isDigit(cPos0))
			{
				CardNumber = pTrackData.substring(0, iPosSep);
			}
			else
			{
				CardNumber = pTrackData.substring(1, iPosSep);
			}
			int iPosSepFinal = pTrackData.indexOf('F');
			// With no 'F' padding marker the discretionary data runs to the end of the string.
			if (iPosSepFinal == -1)
				iPosSepFinal = pTrackData.length();
			// Fewer than eight characters after 'D' make substring throw, and nothing here catches
			// it.
			CardExpiryDate = pTrackData.substring(iPosSep + 1, iPosSep + 5);
			ServiceCode = pTrackData.substring(iPosSep + 5, iPosSep + 8);
			DiscretionaryData = pTrackData.substring(iPosSep + 8, iPosSepFinal);
		}
		else
		{
			// The fields then keep their previous values; coming from processTLVBatchData they
			// were just cleared, so the result is ";=?".
			Log.i(CardDecryptor.TAG,"Not found separator");						
		}

		Log.i(CardDecryptor.TAG, "convertTrackData -- CardNumber length: " + CardNumber.length());
		Log.i(CardDecryptor.TAG, "convertTrackData -- CardExpiryDate: " + CardExpiryDate);
		Log.i(CardDecryptor.TAG, "convertTrackData -- DiscretionaryData length: " + DiscretionaryData.length());
		Log.i(CardDecryptor.TAG, "convertTrackData -- ServiceCode: " + ServiceCode);
		String trackData = ";" + CardNumber + "=" + CardExpiryDate + ServiceCode + DiscretionaryData + "?";
		
		return trackData;
	}	
	
	
	/**
	 * Decrypts the batch, parses its tags, optionally unwraps the tag 70 template, and fills
	 * saleRequest from the track 2 and cardholder tags; the returned map is the one the track was
	 * read from.
	 */
	public static LinkedHashMap<String, String> processTLVBatchData(int iFormatId,
																			String batchData,
																			boolean isOnline) 
	{
		saleRequest = new CardSaleRequest();
		
		
		// Cleared first so that a batch with no track tag does not carry over the previous card's
		// values into saleRequest.
		CardNumber = "";
		CardExpiryDate = "";
		ServiceCode = "";
		DiscretionaryData = "";
		// Yields an empty string when a tag is missing or decryption fails.
		String clearBatch = ProcessBatchData(iFormatId, batchData, isOnline);
				
		clearBatch = clearBatch.toUpperCase();

		LinkedHashMap<String, String> mapOfTags = EMVTLVCodes
				.processTLV(clearBatch);
		
		saleRequest.BatchData = clearBatch;
		
		//Online emv transaction.
		if(isOnline)
		{
			// Online batches nest their tags inside tag 70, so the map is rebuilt from that
			// template's contents and the template becomes BatchData.
			String batchTemplate = mapOfTags.get("70");
			
			if(batchTemplate != null)
			{
				mapOfTags = EMVTLVCodes.processTLV(batchTemplate);
				saleRequest.BatchData = batchTemplate;
			}
		}
		
		String trackData = mapOfTags.get(EMVTLVCodes.EMV_TLV_TRACK2);//get track exemple -> 57|09|5413330089010921D30122011234567895000000
		
		if(trackData != null)
		{
			saleRequest.TrackData = convertTrackData(trackData);
		}
		
		String cardHolder = mapOfTags.get(EMVTLVCodes.EMV_TLV_CARDHOLDER);
		
		
		if(cardHolder != null)
		{
			saleRequest.CardHolderName = convertHexToString(cardHolder);
		}
		
		// These come from convertTrackData when a track was found, otherwise they stay empty from
		// the reset above.
		saleRequest.CardExpiryDate = CardExpiryDate;
		saleRequest.CardNumber = CardNumber;
		
		Log.d(TAG, "Track length: " + (saleRequest.TrackData == null ? 0 : saleRequest.TrackData.length()));		
		
		return mapOfTags;
	}

	/**
	 * Format 0x54 uses the variant data key and every other format the plain data key; both paths
	 * then decrypt with TripleDES in ECB mode. Any exception is logged and turned into "", which
	 * ProcessBatchData treats as failure.
	 */
	public static String decryptBatchData(int formatID,
											   String batchData,
											   String KSN,
											   String BDK)
	{
		try
		{			
			byte[] bKey;
			String result;
			
			if (formatID == 0x54) {
				String key = DUKPTServer.GetDataKeyVar(KSN, BDK);
				bKey = DES.String2Hex(key);
				byte[] bBatchData = DES.String2Hex(batchData);
				byte[] bData = TripleDES.decrypt_ECB(bBatchData, bKey);
				result = DES.Hex2String(bData);
			}
			else
			{
				String key = DUKPTServer.GetDataKey(KSN, BDK);
				bKey = DES.String2Hex(key);
				byte[] bBatchData = DES.String2Hex(batchData);
				byte[] bData = TripleDES.decrypt_ECB(bBatchData, bKey);
				result = DES.Hex2String(bData);
			}
			
			return result;
		}
		catch (Exception e)
		{
			Log.d(TAG, "An error has ocurred. Error: " + e.getMessage());
			return "";
		}		

	}
	
	/**
	 * Looks up the KSN and encrypted batch by tag, online C0 and C2, offline C3 and C5, and
	 * decrypts them. It returns "" when either tag is missing, the KSN is empty, decryption fails
	 * or anything throws.
	 */
	private static String ProcessBatchData(int formatId,
																String batchData,	
																boolean isOnline){
		
		Log.i(TAG, "Format Id: " + formatId + " Batch data length: " + (batchData == null ? 0 : batchData.length()) + " is online: " + isOnline);		
		
		String clearBatch = "";

		try {
			
			String tagBatch;
			String tagKSN;

			if (isOnline) {
				tagBatch =  "C2";
				tagKSN =  "C0";
			}
			else{
				tagBatch =  "C5";
				tagKSN =  "C3";
			}
			
			LinkedHashMap<String, String> mapOfTags = EMVTLVCodes
					.processTLV(batchData);
			String KSN = mapOfTags.get(tagKSN);
			String batch = mapOfTags.get(tagBatch);

			Log.i("batch data length: " + batchData.length() + " KSN: " + KSN + " batch length: "
					+ (batch == null ? 0 : batch.length()));
			
			// The checks run in order, so only the first missing piece is logged.
			if (KSN == null) {
				Log.d(TAG,"KSN is null");
			}
			else if (batch == null){
				Log.d(TAG,"batch is null");
			}
			else if (KSN.length() > 0) {
				// TODO - get this from secure storage
				String BDK = "0123456789ABCDEFFEDCBA9876543210";

				Log.i("KSN: " + KSN);

				clearBatch = decryptBatchData(formatId, batch, KSN, BDK);

				if (clearBatch.length() == 0){
					Log.i("Cannot get card data. Wrong card.");
					clearBatch = "";
				} else {
					Log.i("clear batch length: " + clearBatch.length());
				}
			}
		} catch (Exception ex) {
			Log.e("Error in processing batch: " + ex.getMessage());
		}
		
		return clearBatch;
	}

	
	
	
	/**
	 * Works on a map that is already parsed and returns null when the map has no track 2 tag or
	 * reading it throws, for example on a null map.
	 */
	public static CardSaleRequest ExtractTrackDataFromBatch(int iFormatId, LinkedHashMap<String, String> tableTLVCodes)
	{    
		saleRequest = new CardSaleRequest();

	    String track = "";//get track exemple -> 57|09|5413330089010921D30122011234567895000000
	    
	    try{
		    track = tableTLVCodes.get(EMVTLVCodes.EMV_TLV_TRACK2);
	    }
	    catch(Exception ex){
	    	Log.e("Track 2 not found !");
	    	ex.printStackTrace();
	    	return null;
	    }
	    
	    if (track == null)	    {
	    	Log.e("Track 2 not returned !");
	    	return null;
	    }

	    Log.d(TAG, "Track to send length: " + track.length());
	    
	    // ProcessTrack2Data also fills the static fields copied on the next two lines.
	    saleRequest.TrackData = ProcessTrack2Data(iFormatId, track);
	    
	    saleRequest.CardExpiryDate = CardExpiryDate;
	    saleRequest.CardNumber = CardNumber;
	    
	    String cardHolderValue = tableTLVCodes.get(EMVTLVCodes.EMV_TLV_CARDHOLDER);
	    Log.d(TAG, "Card Holder Name: " + cardHolderValue);
	    // Format 0x67 keeps the cardholder value as given; other formats treat it as hex and turn
	    // the bytes into a String with the platform default charset.
	    if (iFormatId == 0x67)
	    {
		    saleRequest.CardHolderName = cardHolderValue;
	    }
	    else if (cardHolderValue != null && cardHolderValue.length() > 0)
	    {
	    	byte[] cardHolderValues = DES.String2Hex(cardHolderValue);
			saleRequest.CardHolderName = new String(cardHolderValues);
	    }
	    
	    Log.d(TAG, "Card Holder Name: " + saleRequest.CardHolderName);
	    Log.d(TAG, "Track length: " + saleRequest.TrackData.length());
	    
	    return saleRequest;
	}
	
	/**
	 * Derives the key for the format, decrypts, then cuts the plaintext into tracks 1, 2 and 3 by
	 * the given lengths and parses only track 2. Any exception, including a short plaintext,
	 * returns "".
	 */
	private static String decryptTrack(int formatID, 
											String encTrack, 
											int T1Len, 
											int T2Len, 
											int T3Len, 
											String KSN, 
											String BDK,
											String IPEK)
	{
		String[] Track = {"", "", ""};
		
		byte[] bKey = null;
		
		try
		{
			// Formats outside these branches, such as 0x32, leave bKey null.
			if ((formatID == 0x31)||(formatID == 0x33)||(formatID == 0x34)||(formatID == 0x35)||(formatID == 0x38)||(formatID == 0x60)) { // DATA key
				bKey = DES.String2Hex(DUKPTServer.GetDataKey(KSN, BDK));
			}
			else if (formatID == 0x36) { // fixed key
				bKey = DES.String2Hex(DUKPTServer.GetFixedKey(KSN, BDK));
			}
			else if (formatID == 0x54) { // DATA variant key
				String key = DUKPTServer.GetDataKeyVar(KSN, BDK);
				bKey = DES.String2Hex(key);
			}
			else if (formatID == 0x66) { // PIN variant key
				bKey = DES.String2Hex(DUKPTServer.GetPinKeyVar(KSN, BDK));
			}
			String sTrack = "";
			byte[] bEncTrack = DES.String2Hex(encTrack);
			byte[] bTrack;
			if (formatID == 0x31) { // AES - DATA
				bTrack = AES.decrypt(bEncTrack, bKey);
			}
			else if(formatID == 0x32) // FF - No Encryption Allowed
			{
				// Format 0x32 is not encrypted, so the bytes are copied unchanged.
				bTrack = new byte[bEncTrack.length];
				for (int i = 0; i< bEncTrack.length; i++)
				{
					bTrack[i] = bEncTrack[i];
				}
			}
			else if ((formatID == 0x54) || (formatID == 0x66)) { // 3DES/ECB - PIN or DATA
				// For these two formats the text is Hex2String of the plaintext and is not
				// filtered below.
				bTrack = TripleDES.decrypt_ECB(bEncTrack, bKey);
				sTrack = DES.Hex2String(bTrack);
			}
			else if (formatID == 0x60) 
			{
			
				// Format 0x60 skips the length split and passes the whole text to
				// ProcessTrack2Data, whose 0x60 branch trims it to the part between ';' and '?'.
				bTrack = TripleDES.decrypt_CBC(bEncTrack, bKey);
				sTrack = DES.Hex2String(bTrack);
				Track[1] = "";
				for (int i = 0; i< bTrack.length; i++)
				{
					if ((bTrack[i] >= 32) && (bTrack[i] < 123))
						sTrack += (char)bTrack[i];
				}
				return ProcessTrack2Data(formatID, sTrack);
			}
			else
			{
				bTrack = TripleDES.decrypt_CBC(bEncTrack, bKey); // 3DES/CBC - DATA
			}

			// Only bytes 32 to 122 are kept as characters, so the track lengths count characters
			// after this filter.
			if ((formatID != 0x54) && (formatID != 0x60) && (formatID != 0x66))
				for (int i = 0; i< bTrack.length; i++)
				{
					if ((bTrack[i] >= 32) && (bTrack[i] < 123))
						sTrack += (char)bTrack[i];
				}
			
			int iTStart = 0;
			int iTEnd;

			// Tracks are consecutive: with T1Len 10 and T2Len 5, track 1 is characters 0 to 9 and
			// track 2 is 10 to 14.
			if (T1Len > 0)
			{
				iTEnd = iTStart + T1Len;
				Track[0] = sTrack.substring(iTStart, iTEnd);
				iTStart = iTEnd;
			}
			if (T2Len > 0)
			{
				iTEnd = iTStart + T2Len;
				Track[1] = sTrack.substring(iTStart, iTEnd);
				iTStart = iTEnd;
			}
			if (T3Len > 0)
			{
				iTEnd = iTStart + T3Len;
				Track[2] = sTrack.substring(iTStart, iTEnd);
			}
		}
		catch(Exception e)
		{
			Log.i("decryptTrack -- Bad KSN");
			return "";
		}

		Log.i("ProcessTrackData -- Track0 length: " + Track[0].length());
		Log.i("ProcessTrackData -- Track1 length: " + Track[1].length());
		Log.i("ProcessTrackData -- Track2 length: " + Track[2].length());
		
		return ProcessTrack2Data(formatID, Track[1]);
	}
 
	/**
	 * Splits an '='-separated track. With no sentinels the card number starts at index 0 and the
	 * discretionary data runs to the end; otherwise the number starts after ';' and the last
	 * character is dropped, so ";1234=2512101987?" gives "1234", "2512", "101" and "987". Without
	 * '=' nothing is set.
	 */
	public static void ExtractTrack2Data(String sTrack)
	{
		int iPosIni = sTrack.indexOf(';');//sentinel start
		int iPosEnd = sTrack.indexOf('?');//sentinel end
		int iPosSep = sTrack.indexOf('=');//separator
		
		if(iPosSep > -1)
		{
			if (iPosIni == -1 && iPosEnd == -1)
			{
				CardNumber = sTrack.substring(0, iPosSep);
				CardExpiryDate = sTrack.substring(iPosSep + 1, iPosSep + 5);
				ServiceCode = sTrack.substring(iPosSep + 5, iPosSep + 8);
				DiscretionaryData = sTrack.substring(iPosSep + 8, sTrack.length());			
			}
			else
			{
				CardNumber = sTrack.substring(iPosIni + 1, iPosSep);
				CardExpiryDate = sTrack.substring(iPosSep + 1, iPosSep + 5);
				ServiceCode = sTrack.substring(iPosSep + 5, iPosSep + 8);
				DiscretionaryData = sTrack.substring(iPosSep + 8, sTrack.length() - 1);
			}
		}	
	}
	
	/**
	 * Clears the fields, upper-cases the track and parses it by format: 0x67 and 0x60 in the '='
	 * form, 0x54 and 0x66 in the 'D' form, and any other format as track text that may hold a
	 * '^'-delimited name. It returns the parts rebuilt between ';' and '?', or "" after clearing
	 * them on any exception.
	 */
	public static String ProcessTrack2Data(int formatID, String pTrack)
	{
		int iPosCH1, iPosCH2, iPosSep;   
		char cPos0;
		String sTrack = pTrack.toUpperCase();
		
		Log.i("ProcessTrack2Data -- FormatID: " + formatID);
		Log.i("ProcessTrack2Data -- Track length: " + sTrack.length());
		
		CardHolderName = "";
		CardNumber = "";
		CardExpiryDate = "";
		ServiceCode = "";
		DiscretionaryData = "";

		try
		{	
			if (formatID == 0x67)
			{
				ExtractTrack2Data(sTrack);
			}
			else if (formatID == 0x60)
			{
				int iSepStart = sTrack.indexOf(";");//sentinel start 
				int iSepEnd = sTrack.indexOf("?");//sentinel end
				// Keeps only the first ';' to '?' span when both are present in that order.
				if (iSepStart != -1 && iSepEnd != -1 && iSepStart < iSepEnd) {
					sTrack = sTrack.substring(iSepStart, iSepEnd + 1);
				}
				ExtractTrack2Data(sTrack);
			}	
			else if ((formatID == 0x54) || (formatID == 0x66))
			{
				iPosSep = sTrack.indexOf('D');
				
				if(iPosSep > -1)
				{
					cPos0 = sTrack.charAt(0);
					
					if(Character.isDigit(cPos0))
					{
						CardNumber = sTrack.substring(0, iPosSep);
					}
					else
					{
						CardNumber = sTrack.substring(1, iPosSep);
					}
					int iPosSepFinal = sTrack.indexOf('F');
					if (iPosSepFinal == -1)
						iPosSepFinal = sTrack.length();
					CardExpiryDate = sTrack.substring(iPosSep + 1, iPosSep + 5);
					ServiceCode = sTrack.substring(iPosSep + 5, iPosSep + 8);
					DiscretionaryData = sTrack.substring(iPosSep + 8, iPosSepFinal);
				}
				else
				{
					Log.i(CardDecryptor.TAG,"Not found separator");						
				}
				
			} else {
				// For "%B1^X/Y^9;1234=2512101987?" the name is "X/Y", the card number starts after
				// ';' and comes out as "1234", and the discretionary data stops before '?'.
				iPosCH1 = sTrack.indexOf('^');//start card holder

				iPosCH2 = -1;//end card holder
				int iPosCard = 0;

				if(iPosCH1 > -1)
				{
					iPosCH2 = sTrack.indexOf('^', iPosCH1 + 1);
				}

				if(iPosCH2 > iPosCH1)
				{
					CardHolderName = sTrack.substring(iPosCH1 + 1, iPosCH2);
					// With no ';' this gives 0, so the search starts from the beginning.
					iPosCard = sTrack.indexOf(';') + 1;
				}

				iPosSep = sTrack.indexOf('=');//separator

				if(iPosSep > -1)
				{
					cPos0 = sTrack.charAt(iPosCard);//Sentinel start
					if(Character.isDigit(cPos0))
					{
						CardNumber = sTrack.substring(iPosCard, iPosSep);
					}
					else
					{
						CardNumber = sTrack.substring(iPosCard + 1, iPosSep);
					}
					CardExpiryDate = sTrack.substring(iPosSep + 1, iPosSep + 5);
					ServiceCode = sTrack.substring(iPosSep + 5, iPosSep + 8);

					// The '?' is searched only from the separator onward; if absent the data runs
					// to the end.
					int iPosEnd = sTrack.indexOf('?', iPosSep);
					if (iPosEnd == -1)
						iPosEnd = sTrack.length();
					DiscretionaryData = sTrack.substring(iPosSep + 8, iPosEnd);
				}	
			}
		}
		catch(Exception e)
		{
			Log.i("ProcessTrack2Data -- Bad Track Format / Bad KSN");
			CardNumber = "";
			CardExpiryDate = "";
			ServiceCode = "";
			DiscretionaryData = "";
			return "";
		}
		
		Log.i(CardDecryptor.TAG, "ProcessTrack2Data -- CardNumber length: " + CardNumber.length());
		Log.i(CardDecryptor.TAG, "ProcessTrack2Data -- CardExpiryDate: " + CardExpiryDate);
		Log.i(CardDecryptor.TAG, "ProcessTrack2Data -- DiscretionaryData length: " + DiscretionaryData.length());
		Log.i(CardDecryptor.TAG, "ProcessTrack2Data -- ServiceCode: " + ServiceCode);
		String trackData = ";" + CardNumber + "=" + CardExpiryDate + ServiceCode + DiscretionaryData + "?";
		return trackData;
	}	
	
	/**
	 * Calls decryptTrack up to three times with no track 3 and stops at the first non-empty
	 * result; it returns "" if every attempt is empty.
	 */
	public static String ExtractTrackDataFromSwipe(int formatId, String KSN, int Track1Length, int Track2Length, String track)
	{
		// Try to decode the track up to 3 times.
		String BDK = "0123456789ABCDEFFEDCBA9876543210";
		boolean decrypted = false;
		int nTries = 0;
		String Track2 = "";
		
		Log.i(TAG, " format Id: " + formatId);
		Log.i(TAG, " KSN: " + KSN);
		Log.i(TAG, " Track1Length: " + Track1Length);
		Log.i(TAG, " Track2Length: " + Track2Length);
		Log.i(TAG, " Track length: " + (track == null ? 0 : track.length()));
		
		do {
			try {
				Track2 = CardDecryptor.decryptTrack(formatId, track, 
						Track1Length, Track2Length, 0, KSN, BDK, "");
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return "";
			}	
			
			if (Track2.length() > 0) {
				decrypted = true;
			}
			nTries++;
		} while(!decrypted && nTries < 3);

		if (decrypted) {
			Log.i(TAG, " TrackData length: " + Track2.length());
		}
		else{
			Log.i(TAG, " Cannot get track data!");
		}
		
		return Track2;
	}
		
	/**
	 * Derives the PIN variant key, decrypts the PIN block with TripleDES in ECB mode and reads the
	 * plaintext as text. Unlike the other methods, exceptions from these steps are not caught
	 * here.
	 */
	public static boolean validatePIN(String KSN, String EPB)
	{
		// TODO - GET THIS KEY FROM A SECURE STORAGE
		String BDK = "0123456789ABCDEFFEDCBA9876543210";
		
		byte[] bKey = DES.String2Hex(DUKPTServer.GetPinKeyVar(KSN, BDK));
		byte[] arrEPB = DES.String2Hex(EPB);
		byte[] bEPB = TripleDES.decrypt_ECB(arrEPB, bKey);
		String sEPB = DES.Hex2String(bEPB);

		// the PIN block is valid when its character at index 3 is '2'
		return ((sEPB.length() > 3) && (sEPB.charAt(3) == '2'));
	}
}
