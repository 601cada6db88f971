/*
 * Replaces the rows of t0_ModificadoresValores with the given records. After clearing the table
 * through the inherited ClearDatabase, it copies Codigo, Codigo_Modificador and Nombre unchanged
 * in one transaction.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbModificadoresValores extends dbGeneric {

	public static String DataTable="t0_ModificadoresValores";

	/**
	 * Returns false if the clear or any insert fails, without stopping at the first failure. A
	 * null array leaves the table cleared.
	 */
	public static Boolean ToDatabase(sdModificadoresValores[] TT){

		gsGenericDataSource DS = new gsGenericDataSource(null);
		DS.setConnectionId("main");
		DS.ActivateDataConnection();

		Boolean resultado = ClearDatabase(DS,DataTable);

		DS.StartTransaction();
		if (TT!=null){
			for(sdModificadoresValores US : TT){
				ContentValues newValues = new ContentValues();

				newValues.put("Codigo", US.Codigo);
				newValues.put("Codigo_Modificador", US.Codigo_Modificador);
				newValues.put("Nombre", US.Nombre);

				if (!DS.Insert(DataTable, newValues)){
					resultado = false;
				};

			}
		}

		DS.CommitTransaction();
		
		DS.CloseDataConnection();
		DS.Destroy();

		return resultado;
	}

}
