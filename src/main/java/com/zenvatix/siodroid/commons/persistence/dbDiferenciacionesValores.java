/*
 * Replaces the rows of t0_DiferenciacionesValores with the given records. It clears the table
 * through the inherited ClearDatabase, then inserts each record's fields unchanged inside one
 * transaction on the "main" connection.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbDiferenciacionesValores extends dbGeneric {

	public static String DataTable="t0_DiferenciacionesValores";

	/**
	 * Returns false if the clear or any insert fails. The loop keeps going after a failed insert,
	 * and a null array only clears the table.
	 */
	public static Boolean ToDatabase(sdDiferenciacionesValores[] TT){

		gsGenericDataSource DS = new gsGenericDataSource(null);
		DS.setConnectionId("main");
		DS.ActivateDataConnection();

		Boolean resultado = ClearDatabase(DS,DataTable);

		DS.StartTransaction();
		if (TT!=null){
			for(sdDiferenciacionesValores US : TT){
				ContentValues newValues = new ContentValues();

				newValues.put("Codigo", US.Codigo);
				newValues.put("Codigo_Diferenciacion", US.Codigo_Diferenciacion);
				newValues.put("Nombre", US.Nombre);

				newValues.put("Extender_Articulo", US.Extender_Articulo);
				newValues.put("Extender_CodBarras", US.Extender_CodBarras);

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
