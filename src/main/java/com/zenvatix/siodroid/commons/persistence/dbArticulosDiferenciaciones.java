/*
 * Inserts article differentiation rows (article code, differentiation code and value) into
 * tm_ArticulosDiferenciaciones in one transaction on a fresh "main" connection, without clearing
 * existing rows. The result is false if any insert fails, yet the other rows are still committed.
 * A null array commits an empty transaction and returns true.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbArticulosDiferenciaciones extends dbGeneric
{
	public static String DataTable="tm_ArticulosDiferenciaciones";
	
	public static Boolean ToDatabase(sdArticuloDiferenciaciones[] TT)
	{
		gsGenericDataSource DS = new gsGenericDataSource(null);
		DS.setConnectionId("main");
		DS.ActivateDataConnection();
		
		Boolean resultado = true;
		
		DS.StartTransaction();
		
		if (TT!=null)
			for (sdArticuloDiferenciaciones US:TT)
			{
				ContentValues newValues = new ContentValues();
				
				newValues.put("Codigo_Articulo", US.Codigo_Articulo);				
				newValues.put("Codigo_Diferenciacion", US.Codigo_Diferenciacion);
				newValues.put("Valor_Diferenciacion", US.Valor_Diferenciacion);
				
				if (!DS.Insert(dbArticulosDiferenciaciones.DataTable, newValues))
					resultado=false;
			}
		
		DS.CommitTransaction();		
		DS.CloseDataConnection();
		DS.Destroy();
		
		return resultado;
	}
}
