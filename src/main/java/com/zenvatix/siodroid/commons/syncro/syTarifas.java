/*
 * Downloads price lists and the articles of one price list as sdTarifa and sdTarifaArticulos
 * arrays. Each method makes one GET, cleans the reply, and returns the typed array, the string
 * "IOERROR", or null when the request yields null or parsing fails.
 */
package com.zenvatix.siodroid.commons.syncro;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.sdTarifa;
import com.zenvatix.siodroid.commons.persistence.sdTarifaArticulos;

import org.json.JSONArray;

public class syTarifas {

	/**
	 * A blank cleaned reply yields an empty sdTarifa array, so an empty catalogue is not reported
	 * as an error.
	 */
	public static Object getTarifas()
	{
		Object Result = null;
		
		String tarifas =	RestClient.doGet(cCommon.URL + "tarifas/getlist");
		
		if (tarifas != null)
		{
				String tarifasJSONString = cCommon.ClearJSONString(tarifas);
				
				GsonBuilder gsonb = new GsonBuilder();
	            Gson gson = gsonb.create();
				if (pBasics.isNotNullAndEmpty(tarifasJSONString))
	            {
					if ("IOERROR".equals(tarifasJSONString))
					{
						Result = "IOERROR";
					}
					else
					{
						try
						{
							JSONArray json = new JSONArray(tarifasJSONString);
							
			                Result = (sdTarifa[])gson.fromJson(json.toString(), sdTarifa[].class);
						}
						catch (Exception e) 
						{
							e.printStackTrace();
						}
					}
	            }
				else
	            {
					Result = new sdTarifa[0];
	            }
		}
		
		return Result;
	}
	
	/**
	 * TARIFA is appended to the URL path unencoded. The outcomes match getTarifas, with
	 * sdTarifaArticulos items.
	 */
	public static Object getTarifasArticulos(String TARIFA)
	{
		Object Result = null;
		
		String tarifasArtList =	RestClient.doGet(cCommon.URL + "tarifas/getarticuloslist/" + TARIFA);
		
		if (tarifasArtList != null)
		{
				String tarifasJSONString = cCommon.ClearJSONString(tarifasArtList);
				
				GsonBuilder gsonb = new GsonBuilder();
	            Gson gson = gsonb.create();
				if (pBasics.isNotNullAndEmpty(tarifasJSONString))
	            {
					if ("IOERROR".equals(tarifasJSONString))
					{
						Result = "IOERROR";
					}
					else
					{
						try
						{
							// Invalid or non-array JSON throws here. The exception is printed and
							// the method returns null.
							JSONArray json = new JSONArray(tarifasJSONString);
							
			                Result = (sdTarifaArticulos[])gson.fromJson(json.toString(), sdTarifaArticulos[].class);
						}
						catch (Exception e) 
						{
							e.printStackTrace();
						}
					}
	            }
				else
	            {
					Result = new sdTarifaArticulos[0];
	            }
		}
		
		return Result;
	}
}
