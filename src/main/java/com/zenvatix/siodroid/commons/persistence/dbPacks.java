/*
 * Replaces the rows of t0_Packs with the given Codigo and Nombre pairs. It clears the table
 * through the inherited ClearDatabase and inserts inside a transaction on the "main" connection.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbPacks extends dbGeneric {

	public static String DataTable="t0_Packs";
	
	/**
	 * Returns false if the clear or any insert fails. The loop keeps going after failures, and a
	 * null array only clears the table.
	 */
	public static Boolean ToDatabase(sdPacks[] TT){

		gsGenericDataSource DS = new gsGenericDataSource(null);
		DS.setConnectionId("main");
		DS.ActivateDataConnection();

		//borrar datos anteriores
		Boolean resultado = ClearDatabase(DS,DataTable);

		DS.StartTransaction();
		if (TT!=null){
			for(sdPacks US : TT){
				ContentValues newValues = new ContentValues();

				newValues.put("Codigo", US.Codigo);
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
