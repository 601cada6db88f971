/*
 * Replaces the contents of tm_Descuentos: ToDatabase clears the table on its own "main" connection
 * and then inserts each discount without a transaction. ClearDatabase reuses the caller's open
 * connection or opens a temporary one, and it prints any exception and returns false instead of
 * throwing.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbDescuentos
{
	public static String DataTable="tm_Descuentos";
	
	public static Boolean ClearDatabase(gsGenericDataSource DSOpened)
	{
		Boolean b;
		
		if (DSOpened==null)
		{
			try
			{
				gsGenericDataSource DS = new gsGenericDataSource(null);
				DS.setConnectionId("main");
				DS.ActivateDataConnection();
				DS.Clear(DataTable);
				DS.CloseDataConnection();
				DS.Destroy();
				b=true;
			}
			catch(Exception E)
			{
				E.printStackTrace();
				b=false;
			}
		}
		else
		{
			try
			{
				DSOpened.Clear(DataTable);
				b=true;
			}
			catch(Exception E)
			{
				E.printStackTrace();
				b=false;
			}
		}
		
		return b;
	}
	
	public static Boolean ToDatabase(sdDescuento[] TT)
	{
		gsGenericDataSource DS = new gsGenericDataSource(null);
		DS.setConnectionId("main");
		DS.ActivateDataConnection();
		
		// The clear outcome seeds the result, so a failed clear returns false even when all
		// inserts succeed.
		Boolean resultado = ClearDatabase(DS);
		
		if (TT!=null)
			for (sdDescuento US:TT)
			{
				ContentValues newValues = new ContentValues();
				
				newValues.put("Codigo", US.Codigo);
				newValues.put("Nombre", US.Nombre);
				newValues.put("Tipo", US.Tipo);

				// Only exactly "" stores NULL. Otherwise "15,5" becomes 15.5. This method does not
				// catch NumberFormatException, so text that does not parse ends ToDatabase with
				// that exception.
				if (US.Porcentaje.equals(""))
					newValues.put("Porcentaje", (Double)null);
				else newValues.put("Porcentaje", Double.parseDouble(US.Porcentaje.trim().replaceAll(",", ".")));				
				
				if (US.Importe.equals(""))
					newValues.put("Importe", (Double)null);
				else newValues.put("Importe", Double.parseDouble(US.Importe.trim().replaceAll(",", ".")));				
				
				if (!DS.Insert(dbDescuentos.DataTable, newValues))
					resultado=false;
			}
		
		DS.CloseDataConnection();
		DS.Destroy();
		
		return resultado;
	}
}
