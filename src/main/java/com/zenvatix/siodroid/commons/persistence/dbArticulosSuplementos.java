/*
 * Inserts article-to-supplement code pairs into tm_ArticulosSuplementos in a single transaction on
 * its own "main" connection, without clearing the table. A failed insert sets the result to false,
 * and the remaining rows are still committed.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbArticulosSuplementos extends dbGeneric
{
	public static String DataTable="tm_ArticulosSuplementos";
	
	public static Boolean ToDatabase(sdArticuloSuplementos[] TT)
	{
		gsGenericDataSource DS = new gsGenericDataSource(null);
		DS.setConnectionId("main");
		DS.ActivateDataConnection();
		
		Boolean resultado = true;
		
		DS.StartTransaction();
		
		if (TT!=null)
			for (sdArticuloSuplementos US:TT)
			{
				ContentValues newValues = new ContentValues();
				
				newValues.put("Codigo_Articulo", US.Codigo_Articulo);				
				newValues.put("Codigo_Suplemento", US.Codigo_Suplemento);
				
				if (!DS.Insert(dbArticulosSuplementos.DataTable, newValues))
					resultado=false;
			}
		
		DS.CommitTransaction();		
		DS.CloseDataConnection();
		DS.Destroy();
		
		return resultado;
	}
}
