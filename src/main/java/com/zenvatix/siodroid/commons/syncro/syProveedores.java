/*
 * Downloads the supplier list as an sdProveedor array. It returns the array, the string "IOERROR"
 * when the server reply is that marker, or null when the GET yields null or the JSON cannot be
 * parsed.
 */
package com.zenvatix.siodroid.commons.syncro;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.sdProveedor;

import org.json.JSONArray;

public class syProveedores {
	
	public static Object getProveedores()
	{
		Object Result = null;
		
		String proveedores =	RestClient.doGet(cCommon.URL + "proveedores/getlist");
		
		if (proveedores != null)
		{
				String proveedoresJSONString = cCommon.ClearJSONString(proveedores);
				
				GsonBuilder gsonb = new GsonBuilder();
	            Gson gson = gsonb.create();
				if (pBasics.isNotNullAndEmpty(proveedoresJSONString))
	            {
					if ("IOERROR".equals(proveedoresJSONString))
					{
						Result = "IOERROR";
					}
					else
					{
						try
						{
							JSONArray json = new JSONArray(proveedoresJSONString);
							
			                Result = (sdProveedor[])gson.fromJson(json.toString(), sdProveedor[].class);
						}
						catch (Exception e) 
						{
							e.printStackTrace();
						}
					}
	            }
				else
	            {
					// Blank cleaned text becomes an empty array, distinct from the null failure
					// result.
					Result = new sdProveedor[0];
	            }
		}
		
		return Result;
	}
}
