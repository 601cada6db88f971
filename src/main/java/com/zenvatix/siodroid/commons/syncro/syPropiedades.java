/*
 * Downloads property definitions and property values from the server and maps each JSON array
 * reply onto sdPropiedades or sdPropiedadesValores arrays. Each method makes one GET, cleans the
 * text, and returns an Object that is the array, the string "IOERROR", or null.
 */
package com.zenvatix.siodroid.commons.syncro;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.sdPropiedades;
import com.zenvatix.siodroid.commons.persistence.sdPropiedadesValores;

import org.json.JSONArray;

public class syPropiedades {
	
	/**
	 * Returns null when the GET yields null or parsing throws, "IOERROR" on that exact cleaned
	 * text, and an empty array when the cleaned text is blank.
	 */
	public static Object getPropiedades()
	{
		Object Result = null;
		
		String propiedades =	RestClient.doGet(cCommon.URL + "propiedades/getlist");
		
		if (propiedades != null)
		{
				String propiedadesJSONString = cCommon.ClearJSONString(propiedades);
				
				GsonBuilder gsonb = new GsonBuilder();
	            Gson gson = gsonb.create();
				if (pBasics.isNotNullAndEmpty(propiedadesJSONString))
	            {
					if ("IOERROR".equals(propiedadesJSONString))
					{
						Result = "IOERROR";
					}
					else
					{
						try
						{
							// Parsing into a JSONArray first means a reply holding a JSON object,
							// not an array, fails here and leaves Result null.
							JSONArray json = new JSONArray(propiedadesJSONString);
							
			                Result = (sdPropiedades[])gson.fromJson(json.toString(), sdPropiedades[].class);
						}
						catch (Exception e) 
						{
							e.printStackTrace();
						}
					}
	            }
				else
	            {
					Result = new sdPropiedades[0];
	            }
		}
		
		return Result;
	}
	
	/**
	 * Has the same outcomes as getPropiedades, but reads the values endpoint and builds
	 * sdPropiedadesValores items.
	 */
	public static Object getPropiedadesValores()
	{
		Object Result = null;
		
		String propiedadesValues =	RestClient.doGet(cCommon.URL + "/propiedades/getvalueslist");
		
		if (propiedadesValues != null)
		{
				String propiedadesValuesJSONString = cCommon.ClearJSONString(propiedadesValues);
				
				GsonBuilder gsonb = new GsonBuilder();
	            Gson gson = gsonb.create();
				if (pBasics.isNotNullAndEmpty(propiedadesValuesJSONString))
	            {
					if ("IOERROR".equals(propiedadesValuesJSONString))
					{
						Result = "IOERROR";
					}
					else
					{
						try 
						{
							JSONArray json = new JSONArray(propiedadesValuesJSONString);
							
			                Result = (sdPropiedadesValores[])gson.fromJson(json.toString(), sdPropiedadesValores[].class);
						}
						catch (Exception e) 
						{
							e.printStackTrace();
						}
					}
	            }
				else
	            {
					Result = new sdPropiedadesValores[0];
	            }
		}
		
		return Result;
	}
}
