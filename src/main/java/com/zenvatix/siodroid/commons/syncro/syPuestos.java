/*
 * Downloads zones and posts (sdZona, sdPuesto) as typed arrays, and fetches one post's image as
 * bytes. The list methods share one flow: GET, cleanup with cCommon.ClearJSONString, a check for
 * "IOERROR", then JSON parsing, returning the array, "IOERROR" or null. The image method skips
 * JSON and decodes the cleaned text as Base64.
 */
package com.zenvatix.siodroid.commons.syncro;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.sdPuesto;
import com.zenvatix.siodroid.commons.persistence.sdZona;

import org.json.JSONArray;

public class syPuestos {
			
	/**
	 * Returns null on a null GET reply or a parse error, and an empty sdZona array when the
	 * cleaned text is blank.
	 */
	public static Object getZonas()
	{
		Object Result = null;
		
		String zonas =	RestClient.doGet(cCommon.URL + "zonas/getlist");
		
		if (zonas != null)
		{
			String zonasJSONString = cCommon.ClearJSONString(zonas);
				
			GsonBuilder gsonb = new GsonBuilder();
            Gson gson = gsonb.create();
			if (pBasics.isNotNullAndEmpty(zonasJSONString))
            {
				if ("IOERROR".equals(zonasJSONString))
				{
					Result = "IOERROR";
				}
				else
				{
					try
					{
						JSONArray json = new JSONArray(zonasJSONString);
						
		                Result = (sdZona[])gson.fromJson(json.toString(), sdZona[].class);
					}
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
            }
			else
            {
				Result = new sdZona[0];
            }
		}
		
		return Result;
	}
	
	/**
	 * Has the same outcomes as getZonas, but yields sdPuesto items.
	 */
	public static Object getPuestos()
	{
		Object Result = null;
		
		String puestos =	RestClient.doGet(cCommon.URL + "puestos/getlist");
		
		if (puestos != null)
		{
				String puestosJSONString = cCommon.ClearJSONString(puestos);
				
				GsonBuilder gsonb = new GsonBuilder();
	            Gson gson = gsonb.create();
				if (pBasics.isNotNullAndEmpty(puestosJSONString))
	            {
					if ("IOERROR".equals(puestosJSONString))
					{
						Result = "IOERROR";
					}
					else
					{
						try
						{
							JSONArray json = new JSONArray(puestosJSONString);
							
			                Result = (sdPuesto[])gson.fromJson(json.toString(), sdPuesto[].class);
						}
						catch (Exception e) 
						{
							e.printStackTrace();
						}
					}
	            }
				else
	            {
					Result = new sdPuesto[0];
	            }
		}
		
		return Result;
	}

	/**
	 * Returns the decoded image bytes as a byte[], "IOERROR" on that marker, or null when the
	 * cleaned text is blank. Unlike the list methods, a blank reply yields null here, not an empty
	 * array.
	 */
	public static Object getPuestoImage(String CODIGO)
	{
		Object Result = null;

		String puestos =	RestClient.doGet(cCommon.URL + "puestos/getimagen/" + CODIGO);

		String puestosJSONString = cCommon.ClearJSONString(puestos);
		
		if (pBasics.isNotNullAndEmpty(puestosJSONString))
		{
			if ("IOERROR".equals(puestosJSONString))
			{
				Result = "IOERROR";
			}
			else
			{
				// Text that is not valid Base64 makes decode throw IllegalArgumentException, which
				// is swallowed, so the method returns null.
				try{ Result = Base64.decode(puestosJSONString, Base64.DEFAULT); }
				catch (IllegalArgumentException iae) {	}
			}
		}

		return Result;
	}


}
