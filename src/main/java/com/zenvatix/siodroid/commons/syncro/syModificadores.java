/*
 * Downloads the modifier list and the modifier value list from the server at cCommon.URL and turns
 * each JSON array reply into a typed array. Both methods take the same path: a GET through
 * RestClient, cleanup with cCommon.ClearJSONString, a check for the "IOERROR" marker, then
 * parsing. The return type is Object, so callers must test whether they received an array, the
 * string "IOERROR", or null.
 */
package com.zenvatix.siodroid.commons.syncro;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.sdModificadores;
import com.zenvatix.siodroid.commons.persistence.sdModificadoresValores;

import org.json.JSONArray;

public class syModificadores {
	
	/**
	 * Returns null when the GET itself yields null or the reply cannot be parsed. Returns
	 * "IOERROR" when the reply is that marker, and an empty sdModificadores array when the cleaned
	 * text fails the pBasics.isNotNullAndEmpty check.
	 */
	public static Object getModificadores()
	{
		Object Result = null;
		
		String automodifiers =	RestClient.doGet(cCommon.URL + "modificadores/getlist");
		
		if (automodifiers != null)
		{
			String automodifiersJSONString = cCommon.ClearJSONString(automodifiers);
				
			GsonBuilder gsonb = new GsonBuilder();
            Gson gson = gsonb.create();
			if (pBasics.isNotNullAndEmpty(automodifiersJSONString))
            {
				if ("IOERROR".equals(automodifiersJSONString))
				{
					Result = "IOERROR";
				}
				else
				{
					try
					{
						// Building a JSONArray first rejects any reply that is not a JSON array.
						// The exception is only printed, so Result stays null.
						JSONArray json = new JSONArray(automodifiersJSONString);
						
		                Result = (sdModificadores[])gson.fromJson(json.toString(), sdModificadores[].class);
					}
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
            }
			else
            {
				Result = new sdModificadores[0];
            }
		}
		
		return Result;
	}
	
	/**
	 * Has the same outcomes as getModificadores, but reads the values endpoint and yields
	 * sdModificadoresValores items.
	 */
	public static Object getModificadoresValores()
	{
		Object Result = null;
		
		String modifiersValues =	RestClient.doGet(cCommon.URL + "/modificadores/getvalueslist");
		
		if (modifiersValues != null)
		{
			String modifiersValuesJSONString = cCommon.ClearJSONString(modifiersValues);
				
			GsonBuilder gsonb = new GsonBuilder();
            Gson gson = gsonb.create();
			if (pBasics.isNotNullAndEmpty(modifiersValuesJSONString))
            {
				if ("IOERROR".equals(modifiersValuesJSONString))
				{
					Result = "IOERROR";
				}
				else
				{
					try
					{
						JSONArray json = new JSONArray(modifiersValuesJSONString);
						
		                Result = (sdModificadoresValores[])gson.fromJson(json.toString(), sdModificadoresValores[].class);
					}
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
            }
			else
            {
				Result = new sdModificadoresValores[0];
            }
		}
				
		return Result;
	}
}
