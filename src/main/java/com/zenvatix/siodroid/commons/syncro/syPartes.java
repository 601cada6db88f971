/*
 * Sends a work report (ParteData) or a receipt (TicketData) to the server for printing on the
 * current till, chosen by cCore.ConnectionKind. For remote connection kinds, each method strips
 * the logo, serializes the record with Gson, and wraps it with the till code in a JSONObject. It
 * then POSTs that object and treats only an exact OK reply as success.
 */
package com.zenvatix.siodroid.commons.syncro;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.structs.ParteData;
import com.zenvatix.siodroid.commons.structs.TicketData;

import org.json.JSONException;
import org.json.JSONObject;

public class syPartes {

	/**
	 * A local connection does nothing and reports true. Any kind other than local, sioges or
	 * siodroid reports false.
	 */
	public static boolean printParte(ParteData RECEIPT)
	{
		boolean Result = true;

		switch (cCore.ConnectionKind) 
		{
			case local:
			break;
			
			case sioges:
			case siodroid:
				GsonBuilder gsonb = new GsonBuilder();
	            Gson gson = gsonb.create();
	            
	            // This clears the logo on the caller's own object before serialization, so the
	            // logo is absent from the payload and from RECEIPT after the call.
	            RECEIPT.Logotipo = null;
	            
	            String JSON = gson.toJson(RECEIPT, ParteData.class);
	            
	    		// If a put fails, the exception is only printed and the POST still goes out with
	    		// whatever fields were set.
	    		JSONObject holder = new JSONObject();
				try 
				{
					holder.put("Caja", cCore.getComputedCaja());
					holder.put("Receipt", JSON);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
	            String res = RestClient.doGet(cCommon.URL + "tickets/ticketlanguage/" + cCore.getComputedCaja() + "/" + cCore.getComputedPrinterLanguage());
	            
	            res = RestClient.doPost(cCommon.URL + "partes/printparte", holder, new String[]{"Caja", "Receipt"});
			
				if (res != null)
				{
					// The comparison is case-insensitive but must match a quoted OK followed by a
					// newline. For example, "\"ok\"\n" passes, but "\"OK\"" without the newline,
					// or any other text, gives false.
					if (!res.toUpperCase().equals("\"OK\"\n"))
						Result = false;
	    		}
				else
					Result = false;
			break;

			default:
				Result = false;
			break;
		}

		return Result;
	}
	
	/**
	 * Follows the same flow as printParte, but serializes a TicketData and posts it to the
	 * printrecibo endpoint.
	 */
	public static boolean printRecibo(TicketData RECEIPT)
	{
		boolean Result = true;

		switch (cCore.ConnectionKind) 
		{
			case local:
			break;
			
			case sioges:
			case siodroid:
				GsonBuilder gsonb = new GsonBuilder();
	            Gson gson = gsonb.create();
	            
	            RECEIPT.Logotipo = null;
	            
	            String JSON = gson.toJson(RECEIPT, TicketData.class);
	            
	    		JSONObject holder = new JSONObject();
				try 
				{
					holder.put("Caja", cCore.getComputedCaja());
					holder.put("Receipt", JSON);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
	            String res = RestClient.doGet(cCommon.URL + "tickets/ticketlanguage/" + cCore.getComputedCaja() + "/" + cCore.getComputedPrinterLanguage());
	            
	            res = RestClient.doPost(cCommon.URL + "partes/printrecibo", holder, new String[]{"Caja", "Receipt"});
			
				if (res != null)
				{
					if (!res.toUpperCase().equals("\"OK\"\n"))
						Result = false;
	    		}
				else
					Result = false;
			break;

			default:
				Result = false;
			break;
		}

		return Result;
	}
}
