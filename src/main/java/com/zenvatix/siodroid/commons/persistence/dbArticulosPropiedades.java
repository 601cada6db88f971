/*
 * Inserts article property rows (article code, property code and value) into
 * tm_ArticulosPropiedades in one transaction on a fresh "main" connection, keeping existing rows.
 * The result is false if any insert fails, though the other rows are still committed.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbArticulosPropiedades extends dbGeneric
{
	public static String DataTable="tm_ArticulosPropiedades";
	
	public static Boolean ToDatabase(sdArticuloPropiedades[] TT)
	{
		gsGenericDataSource DS = new gsGenericDataSource(null);
		DS.setConnectionId("main");
		DS.ActivateDataConnection();
		
		Boolean resultado = true;
		
		DS.StartTransaction();
		
		if (TT!=null)
			for (sdArticuloPropiedades US:TT)
			{
				ContentValues newValues = new ContentValues();
				
				newValues.put("Codigo_Articulo", US.Codigo_Articulo);				
				newValues.put("Codigo_Propiedad", US.Codigo_Propiedad);
				newValues.put("Valor_Propiedad", US.Valor_Propiedad);
				
				if (!DS.Insert(dbArticulosPropiedades.DataTable, newValues))
					resultado=false;
			}
		
		DS.CommitTransaction();		
		DS.CloseDataConnection();
		DS.Destroy();
		
		return resultado;
	}
}
