/*
 * Turns one MPOS transaction response into a fixed-width text receipt held as a list of rows. Make
 * clears the list and reads each field from the response by key. It then calls the header, card,
 * item and footer builders in that order, and each appends rows through the TextLine helpers,
 * which pad or cut text to mLineChars. Width and the banner flag are read while Make runs, so set
 * them before calling it. The public static labels are shared by every instance, so assigning a
 * translated label changes every receipt built afterwards, and toString prints the stored rows.
 */
package com.zenvatix.siodroid.exporters.iPayComponents;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Receipt {
	
	//Localised strings
	public static String TerminalIDLocalizedString = "Terminal ID";
	public static String MerchantIDLocalizedString = "Merchant ID";
	public static String CardNumberLocalizedString = "Card Number";
	public static String AmountLocalizedString = "Amount";
	public static String AcceptMessageLocalizedString = "I accept the transaction";
	public static String SignLocalizedString = "Sign";
	public static String TransactionLocalizedString = "Transaction Is";
	public static String ApprovedLocalizedString = "Approved";
	public static String DeclinedLocalizedString = "Declined";
	public static String AuthCodeLocalizedString = "Auth Code";
	public static String RRNLocalizedString = "RRN";
	public static String InvoiceLocalizedString = "Invoice";
	public static String RetainReceiptLocalizedString = "Retain Receipt";
	public static String ThankYouLocalizedString = "Thank You!";
	public static String DateLocalizedString = "Date";
	public static String TimeLocalizedString = "Time";
	public static String PurchaseLocalizedString = "Purchase";
	public static String RefundLocalizedString = "Refund";
	public static String ReversalLocalizedString = "Reversal";
	public static String AIDLocalizedString = "AID";
	public static String NoSignRequiredLocalizedString = "Signature is not required";
	public static String VerifiedByPIN = "Verified by PIN";

	
	/**
	 * Rows of the receipt in print order; Make empties it first, so each call replaces the
	 * previous receipt instead of adding to it.
	 */
	private List<String> mReceiptLines = new ArrayList<String>();
	/**
	 * Target width of every row in characters; padding, truncation and centering all derive from
	 * it.
	 */
	private int mLineChars = 30;
	/**
	 * When true, the header starts with a centered iPayWallet banner between two blank rows.
	 */
	private boolean mShowIPayName = false;
	
	//Make receipt from response
	public void Make(MPOSResponse mposResponse)
	{
		mReceiptLines.clear();		
		//Header
		String strCompanyName = new String(mposResponse.getResponse("MERCHANT_NAME"));
		String strAddressLine1 = new String(mposResponse.getResponse("MERCHANT_AL1"));
		String strAddressLine2 = new String(mposResponse.getResponse("MERCHANT_AL2"));
		String strTerminalID = new String(mposResponse.getResponse("TERMINAL_ID"));
		String strMerchantID = new String(mposResponse.getResponse("MERCHANT_ID"));
		String strDate = new String(mposResponse.getResponse("TX_DATE_LOCAL"));
		String strTime= new String(mposResponse.getResponse("TX_TIME_LOCAL"));
		ReceiptHeader(strCompanyName, 
			strAddressLine1, 
			strAddressLine2, 
			strTerminalID,
			strMerchantID,
			strDate,
			strTime);
		//Card
		String strAIDName = new String(mposResponse.getResponse("AID_NAME"));
		String strPan= new String(mposResponse.getResponse("PAN_MASKED"));
		String strEmbossName = new String(mposResponse.getResponse("EMBOSS_NAME"));
		String strMethod = new String(mposResponse.getResponse("METHOD"));
		String strLastTxType = new String(mposResponse.getResponse("LAST_TX_TYPE"));
		// The localized transaction name replaces the raw method code before it reaches
		// ReceiptItem; it can be null or empty, as MethodName explains.
		strMethod = MethodName(strMethod, strLastTxType); 
		ReceiptCard(strAIDName, strPan, strEmbossName);
		//Item
		float fSum = ByteArray.byteArrayToFloat(mposResponse.getResponse("AMOUNT"));
		int nCurrency = ByteArray.byteArrayToInt(mposResponse.getResponse("CURRENCY"));
		ReceiptItem(strMethod, fSum, nCurrency);
		//Footer
		String strApprovalCode = new String(mposResponse.getResponse("APPROVAL"));
		// Only the approval code 00, in any letter case, prints Approved; every other code prints
		// Declined.
		boolean bIsApproved = strApprovalCode.equalsIgnoreCase("00");
		String strAuthCode = new String(mposResponse.getResponse("AUTH_CODE"));
		String strRRN = new String(mposResponse.getResponse("RRN"));
		String strStan = new String(mposResponse.getResponse("STAN"));
		String strAID = new String(mposResponse.getResponse("AID"));		
		// Spaces on both sides keep the thank-you text apart from the star border it is inserted
		// into in ReceiptFooter.
		String strFooterText = " " + ThankYouLocalizedString + " ";
		// A value of exactly 1 selects the PIN-verified footer; any other value prints a signature
		// line instead.
		int nSignNotRequired = ByteArray.byteArrayToInt(mposResponse.getResponse("SIGNATURE_NOT_REQ"));
		
		ReceiptFooter(bIsApproved, nSignNotRequired == 1, strAuthCode, strRRN, strStan, strAID, strFooterText);
	}

	//Get method name from method
	private String MethodName(String strMethod, String strLastTxType)
	{	
		// PURCHASE, REVERSAL and REFUND map straight to a label; GET_TRN_DATA looks at the last
		// transaction type instead, with 00 for Purchase, 02 for Reversal and 20 for Refund. An
		// unknown last type yields an empty string, which prints as a blank centered row, while an
		// unknown method yields null, which makes ReceiptItem skip the row.
		return (strMethod.equalsIgnoreCase("PURCHASE")) ? PurchaseLocalizedString : 
			(strMethod.equalsIgnoreCase("REVERSAL") ? ReversalLocalizedString :
				(strMethod.equalsIgnoreCase("REFUND") ? RefundLocalizedString :
					(strMethod.equalsIgnoreCase("GET_TRN_DATA") ? (strLastTxType.equalsIgnoreCase("00") ? PurchaseLocalizedString :
						(strLastTxType.equalsIgnoreCase("02") ? ReversalLocalizedString : 
							(strLastTxType.equalsIgnoreCase("20") ? RefundLocalizedString : "")
						)
					) : null)));	
	}
	
	//Make  Receipt header
	private void ReceiptHeader(
			String strCompanyName, 
			String strAddressLine1, 
			String strAddressLine2, 
			String strTerminalID,
			String strMerchantID,
			String strDate,
			String strTime)
	{
		String strDateFormated = "";
		String strTimeFormated = "";
		String line;
		// The transaction date carries no year, so the current calendar year of the device is
		// appended.
		int currentYear = Calendar.getInstance().get(Calendar.YEAR);
		if(mShowIPayName)
		{
			TextLine(" ");
			TextLineAlignCenter("iPayWallet");
			TextLine(" ");
		}
		TextLineRepeatChar('=');
		TextLineAlignCenter(strCompanyName);
		TextLineRepeatChar('=');
		TextLineAlignLeft(strAddressLine1);
		TextLineAlignLeft(strAddressLine2);
		// Label/value rows all follow this pattern: pad the label to the width left after the
		// value, cut it to that width, then append the value so it ends at the right edge. With
		// width 30 and an 8-character terminal ID, the label is padded to 22 and the row is
		// exactly 30 long.
		line = Receipt.padRight(TerminalIDLocalizedString, mLineChars - strTerminalID.length());	
		line = TruncateAt(line, mLineChars - strTerminalID.length());
		line += strTerminalID;
		TextLine(line);
		line = Receipt.padRight(MerchantIDLocalizedString, mLineChars - strMerchantID.length());	
		line = TruncateAt(line, mLineChars - strMerchantID.length());
		line += strMerchantID;
		TextLine(line);
		// Input shorter than four characters leaves the date empty, so only the label prints.
		// Otherwise the first and second pairs of characters swap places, so ABCD becomes CD/AB/
		// followed by the year.
		if (strDate.length() >= 4)
			strDateFormated = String.format("%s/%s/%s", strDate.substring(2, 4), strDate.substring(0, 2), currentYear);	
		line = Receipt.padRight(DateLocalizedString, mLineChars - strDateFormated.length());	
		line = TruncateAt(line, mLineChars - strDateFormated.length());
		line += strDateFormated;
		TextLine(line);
		// Expects six digits: 123456 becomes 12:34:56. Shorter input prints the label alone.
		if (strTime.length() >= 6)
			strTimeFormated = String.format("%s:%s:%s", strTime.substring(0, 2),  strTime.substring(2, 4), strTime.substring(4, 6));	
		line = Receipt.padRight(TimeLocalizedString, mLineChars - strTimeFormated.length());	
		line = TruncateAt(line, mLineChars - strTimeFormated.length());
		line += strTimeFormated;
		TextLine(line); 
	}

	//Make receipt card
	private void ReceiptCard(String strAIDName, String strPan, String strEmbossName)
	{
		TextLine(" ");
		if (strAIDName != null)
		{
			if (!strAIDName.isEmpty())
			{
				TextLineAlignCenter(strAIDName);
				TextLine(" ");
			}
		}
		String maskPan = "XXXX-XXXX-XXXX-";
		// Only the last four characters of the masked PAN are shown, and a shorter value prints
		// XXXX in their place.
		if (strPan.length() >= 4)
			maskPan += strPan.substring(strPan.length() - 4);
		else
			maskPan += "XXXX";
		TextLineAlignLeft(CardNumberLocalizedString);
		TextLineAlignLeft(maskPan);
		TextLineAlignLeft(strEmbossName);
	}
	
	//Make receipt items 
	private void ReceiptItem(String strMethod, float fAmount, int nCurrency)
	{
		TextLine(" ");
		if (strMethod != null)
			TextLineAlignCenter(strMethod);
		TextLine(" ");
		// The amount prints as Java renders a float, so 12.5f gives 12.5, and the appended space
		// keeps the value one column in from the right edge.
		String amount = String.valueOf(fAmount);
		amount +=  " ";		
		String line = Receipt.padRight(AmountLocalizedString, mLineChars - amount.length());	
 		line = TruncateAt(line, mLineChars - amount.length() );
		line += amount;
		TextLine(line);
	}

	//Make receipt footer
	private void ReceiptFooter(
			boolean bistApproved, 
			boolean bSignNotRequired,
			String strAuthCode,
			String strRRN,
			String strTRN,
			String strAID,
			String strFooterText)
	{		
		String line;
		TextLine(" ");
		TextLineAlignCenter(AcceptMessageLocalizedString);
		TextLine(" ");
		if (bSignNotRequired)
		{
			TextLineAlignLeft(NoSignRequiredLocalizedString);
			line = VerifiedByPIN;
			TextLine(line);
		}
		else
		{
			String p_line = "";
			// Dots fill the row after the label: at width 30, Sign is followed by 26 dots, giving
			// a full-width signature line.
			for (int i = 0; i < mLineChars - SignLocalizedString.length(); i++)
				p_line += ".";
			line = SignLocalizedString + p_line;
			TextLine(line);
			TextLine(" ");
		}
		String szTransactionResult = "";
		if (bistApproved)
			szTransactionResult = ApprovedLocalizedString;
		else
			szTransactionResult = DeclinedLocalizedString;
		line = Receipt.padRight(TransactionLocalizedString, mLineChars - szTransactionResult.length());	
		line = TruncateAt(line, mLineChars - szTransactionResult.length());
		line += szTransactionResult;
		TextLine(line);
		line = Receipt.padRight(InvoiceLocalizedString, mLineChars - strTRN.length());	
		line = TruncateAt(line, mLineChars - strTRN.length());
		line += strTRN;
		TextLine(line);
		line = Receipt.padRight(AuthCodeLocalizedString, mLineChars - strAuthCode.length());	
		line = TruncateAt(line, mLineChars - strAuthCode.length());
		line += strAuthCode;
		TextLine(line);
		line = Receipt.padRight(RRNLocalizedString, mLineChars - strRRN.length());	
		line = TruncateAt(line, (mLineChars - strRRN.length()));
		line += strRRN;
		TextLine(line);
		// The AID row is optional and prints only when the response carried a non-empty AID.
		if (strAID != null)
		{
			if (!strAID.isEmpty())
			{
				line = Receipt.padRight(AIDLocalizedString, mLineChars - strAID.length());	
				line = TruncateAt(line, (mLineChars - strAID.length()));
				line += strAID;
				TextLine(line);
			}
		}
		TextLine(" ");
		TextLineAlignCenter(RetainReceiptLocalizedString);
		TextLine(" ");
		String p_line = "";
		for (int i = 0; i < mLineChars; i++)
			p_line += "*";
		StringBuilder mutableString = new StringBuilder(p_line);
		// insert adds text without replacing stars, so the row grows past the width and TextLine
		// cuts it back. With width 30 and the 12-character thank-you text, it goes in at position
		// 9 and the row is 42 long. The cut leaves 9 stars, the text and 9 stars.
		mutableString.insert((mLineChars - strFooterText.length()) / 2, strFooterText);
		TextLine(mutableString.toString());
		TextLineRepeatChar('*');
	}
		
	//Add a text line, truncated to the receipt line width
	private void TextLine(String strText)	
	{
		// Longer text is cut at the right edge rather than wrapped, so overlong values lose their
		// tail.
		if (strText.length() > mLineChars)
			mReceiptLines.add(TruncateAt(strText, mLineChars));
		else
			mReceiptLines.add(strText);
	}
	
	//Align left
	private void TextLineAlignLeft(String strText)	
	{
		// Short text is padded with spaces to the full width; text at or past the width goes
		// through TextLine and is cut there.
		if (strText.length() < mLineChars)
			mReceiptLines.add(Receipt.padRight(strText, mLineChars));
		else
			TextLine(strText);
	}

	//Align Right
	private void TextLineAlignRight(String strText)	
	{
		if (strText.length() < mLineChars)
			mReceiptLines.add(Receipt.padLeft(strText, mLineChars));
		else
			TextLine(strText);
	}

    //Align center
	private void TextLineAlignCenter(String strText)	
	{
		if (strText.length() < mLineChars)
		{
			// Centering inserts into a row of spaces, so the result is longer than the width until
			// TextLine cuts it. For Retain Receipt (14 characters) at width 30, the start is 8 and
			// the cut row has 8 spaces on each side. An odd leftover puts the extra space on the
			// right.
			int nStartPosition =  (mLineChars - strText.length()) / 2;
			String p_line = "";
			for (int i = 0; i < mLineChars; i++)
				p_line += " ";
			StringBuilder mutableString = new StringBuilder(p_line);
			mutableString.insert(nStartPosition, strText);
			TextLine(mutableString.toString());
		}
		else
			TextLine(strText);
	}
		
	//Create custom text lines 
	private void TextLineRepeatChar(char szCharToRepeat)
	{
		String  strLine = "";
		// The row is exactly mLineChars long, so it is added directly without truncation.
		for (int i = 0; i < mLineChars; i++)
			strLine += szCharToRepeat;
		mReceiptLines.add(strLine);
	}

	//Truncate text according to max length
	private String TruncateAt(String strText, int nMaxWidth)
	{
		String strRetVal = strText;
		// Text at or under the limit is returned unchanged.
		if (strText.length() > nMaxWidth)
			strRetVal = strText.substring(0, nMaxWidth);
		return strRetVal;
	}
	
	//To string
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		// Each stored row is tab-indented between braces, with CRLF line endings.
		sb.append("Receipt\r\n");
		sb.append("{\r\n");
		for (int i = 0; i < mReceiptLines.size(); i++) 
		{
			String str = mReceiptLines.get(i);
			sb.append("\t");
			sb.append(str);
			sb.append("\r\n");
		}
		sb.append("}\r\n");		
		return sb.toString();
	}

	//Padding right 
	public static String padRight(String s, int n) 
	{
		// Left-justifies s in a field of n characters, so the spaces go on the right; longer text
		// is not cut, which is why callers follow this with TruncateAt.
		return String.format("%1$-"+ n + "s", s);    
		
	}
	
	//Padding left
	public static String padLeft(String s, int n)
	{
		// Right-justifies s in a field of n characters by padding on the left.
		return String.format("%1$" + n + "s", s);
	}
	
	public boolean getmShowIPayName() 
	{
		return mShowIPayName;
	}

	public void setmShowIPayName(boolean mShowIPayName) 
	{
		this.mShowIPayName = mShowIPayName;
	}

	public int getmLineChars()
	{
		return mLineChars;
	}

	public void setmLineChars(int mLineChars) 
	{
		// A new width only affects receipts built by later calls to Make; rows already stored keep
		// their old width.
		this.mLineChars = mLineChars;
	}
		
}
