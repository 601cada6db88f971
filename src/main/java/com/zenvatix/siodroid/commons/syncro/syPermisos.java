/*
 * Downloads the permission catalogue as an sdPermiso array. The GET reply is cleaned and parsed,
 * giving the array, the string "IOERROR", or null when the request or parsing fails.
 */
package com.zenvatix.siodroid.commons.syncro;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.sdPermiso;

import org.json.JSONArray;

public class syPermisos {

	public static Object getPermisos()
	{
		Object Result = null;
		
		String permisos =	RestClient.doGet(cCommon.URL + "permisos/getlist");
		
		if (permisos != null)
		{

			String permisosJSONString = cCommon.ClearJSONString(permisos);
				
			GsonBuilder gsonb = new GsonBuilder();
            Gson gson = gsonb.create();
            
			if (pBasics.isNotNullAndEmpty(permisosJSONString))
            {
				if ("IOERROR".equals(permisosJSONString))
				{
					Result = "IOERROR";
				}
				else
				{
					try
					{
						JSONArray json = new JSONArray(permisosJSONString);
						
		                Result = (sdPermiso[])gson.fromJson(json.toString(), sdPermiso[].class);
					}
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
            }
			else
            {
				// Blank cleaned text yields an empty array rather than null.
				Result = new sdPermiso[0];
            }
		}
		
		return Result;
	}
}
