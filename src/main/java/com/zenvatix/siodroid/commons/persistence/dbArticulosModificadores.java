/*
 * Inserts article-to-modifier code pairs into tm_ArticulosModificadores in one transaction on its
 * own "main" connection, leaving existing rows in place. Any failed insert makes the result false
 * while the other rows are still committed, and a null array writes nothing and returns true.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbArticulosModificadores extends dbGeneric
{
	public static String DataTable="tm_ArticulosModificadores";
	
	public static Boolean ToDatabase(sdArticuloModificadores[] TT)
	{
		gsGenericDataSource DS = new gsGenericDataSource(null);
		DS.setConnectionId("main");
		DS.ActivateDataConnection();
		
		Boolean resultado = true;
		
		DS.StartTransaction();
		
		if (TT!=null)
			for (sdArticuloModificadores US:TT)
			{
				ContentValues newValues = new ContentValues();
				
				newValues.put("Codigo_Articulo", US.Codigo_Articulo);
				
				newValues.put("Codigo_Modificador", US.Codigo_Modificador);
				
				if (!DS.Insert(dbArticulosModificadores.DataTable, newValues))
					resultado=false;
			}
		
		DS.CommitTransaction();		
		DS.CloseDataConnection();
		DS.Destroy();
		
		return resultado;
	}
}
