/*
 * Inserts article pack rows into tm_ArticulosPacks in one transaction on its own "main"
 * connection, without clearing existing rows. The result is false if a surcharge fails to parse or
 * an insert fails, and the other rows are still committed.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbArticulosPacks extends dbGeneric
{
	public static String DataTable="tm_ArticulosPacks";
	
	public static Boolean ToDatabase(sdArticuloPacks[] TT)
	{
		gsGenericDataSource DS = new gsGenericDataSource(null);
		DS.setConnectionId("main");
		DS.ActivateDataConnection();
		
		Boolean resultado = true;
		
		DS.StartTransaction();
		
		if (TT!=null)
			for (sdArticuloPacks US:TT)
			{
				ContentValues newValues = new ContentValues();
				
				newValues.put("Codigo_Articulo", US.Codigo_Articulo);				
				newValues.put("Codigo_Pack", US.Codigo_Pack);
				newValues.put("Grupo", US.Grupo);
				
				// Only exactly "" stores NULL. Otherwise " 2,5" trims and converts to 2.5, and
				// text that does not parse skips this row and makes the result false.
				if (US.Recargo.equals(""))
					newValues.put("Recargo", (Double)null);
				else
				{
					try
					{
						newValues.put("Recargo", Double.parseDouble(US.Recargo.trim().replaceAll(",", ".")));
					}
					catch (NumberFormatException e)
					{
						resultado=false;
						continue;
					}
				}
				
				if (!DS.Insert(dbArticulosPacks.DataTable, newValues))
					resultado=false;
			}
		
		DS.CommitTransaction();		
		DS.CloseDataConnection();
		DS.Destroy();
		
		return resultado;
	}
}
