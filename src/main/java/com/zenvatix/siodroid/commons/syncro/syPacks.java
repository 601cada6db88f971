/*
 * Fetches packs and pack values from the server and maps each JSON array reply onto an sdPacks or
 * sdPacksValores array. Each method issues one GET, cleans the text with cCommon.ClearJSONString,
 * and returns an Object: the typed array, the string "IOERROR", or null.
 */
package com.zenvatix.siodroid.commons.syncro;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.sdPacks;
import com.zenvatix.siodroid.commons.persistence.sdPacksValores;

import org.json.JSONArray;

public class syPacks {

	/**
	 * A null GET reply or a parse failure yields null. Blank cleaned text yields an empty sdPacks
	 * array, so callers can tell "nothing to sync" apart from a failure.
	 */
	public static Object getPacks()
	{
		Object Result = null;
		
		String packs =	RestClient.doGet(cCommon.URL + "packs/getlist");
		
		if (packs != null)
		{
				String packsJSONString = cCommon.ClearJSONString(packs);
				
				GsonBuilder gsonb = new GsonBuilder();
	            Gson gson = gsonb.create();
				if (pBasics.isNotNullAndEmpty(packsJSONString))
	            {
					if ("IOERROR".equals(packsJSONString))
					{
						Result = "IOERROR";
					}
					else
					{
						try
						{
							// Gson reads the re-serialized JSONArray text. Invalid JSON throws
							// here and is caught below.
							JSONArray json = new JSONArray(packsJSONString);
							
			                Result = (sdPacks[])gson.fromJson(json.toString(), sdPacks[].class);
						}
						catch (Exception e) 
						{
							e.printStackTrace();
						}
					}
	            }
				else
	            {
					Result = new sdPacks[0];
	            }
		}
		
		return Result;
	}
	
	/**
	 * Uses the same decision chain as getPacks, but the items are sdPacksValores.
	 */
	public static Object getPacksValores()
	{
		Object Result = null;
		
		String packsValues =	RestClient.doGet(cCommon.URL + "/packs/getvalueslist");
		
		

		if (packsValues != null)
		{
			String packsValuesJSONString = cCommon.ClearJSONString(packsValues);

		    GsonBuilder gsonb = new GsonBuilder();
            Gson gson = gsonb.create();
			if (pBasics.isNotNullAndEmpty(packsValuesJSONString))
            {
				if ("IOERROR".equals(packsValuesJSONString))
				{
					Result = "IOERROR";
				}
				else
				{
					try 
					{
						JSONArray json = new JSONArray(packsValuesJSONString);
						
		                Result = (sdPacksValores[])gson.fromJson(json.toString(), sdPacksValores[].class);
					}
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
            }
			else
            {
				Result = new sdPacksValores[0];
            }
		}
		
		return Result;
	}
}
