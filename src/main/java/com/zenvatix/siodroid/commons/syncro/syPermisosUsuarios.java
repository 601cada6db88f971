/*
 * Fetches the permissions granted to one user code as an sdPermisoUsuario array. It returns the
 * array, the "IOERROR" marker, or null when the GET yields null or parsing fails.
 */
package com.zenvatix.siodroid.commons.syncro;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.sdPermisoUsuario;

import org.json.JSONArray;

public class syPermisosUsuarios {

	public static Object getPermisosUsuario(String CODIGO)
	{
		Object Result = null;
		
		// CODIGO is appended to the path as is, without encoding. A blank cleaned reply gives an
		// empty array.
		String permisosusuarios =	RestClient.doGet(cCommon.URL + "usuarios/getpermisos/" + CODIGO);
		
		if (permisosusuarios != null)
		{
			String permisosusuariosJSONString = cCommon.ClearJSONString(permisosusuarios);
				
			GsonBuilder gsonb = new GsonBuilder();
            Gson gson = gsonb.create();
			if (pBasics.isNotNullAndEmpty(permisosusuariosJSONString))
            {
				if ("IOERROR".equals(permisosusuariosJSONString))
				{
					Result = "IOERROR";
				}
				else
				{
					try
					{
						JSONArray json = new JSONArray(permisosusuariosJSONString);

		                Result = (sdPermisoUsuario[])gson.fromJson(json.toString(), sdPermisoUsuario[].class);
					}
					catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
            }
			else
            {
				Result = new sdPermisoUsuario[0];
            }
		}
		
		return Result;
	}
}
