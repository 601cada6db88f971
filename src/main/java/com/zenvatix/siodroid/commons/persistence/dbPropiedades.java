/*
 * Rewrites the t0_Propiedades table from an array on connection "main": the inherited
 * ClearDatabase helper runs first, then each element's Codigo and Nombre is inserted inside one
 * transaction that is committed before the connection is closed and destroyed.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbPropiedades extends dbGeneric {

	public static String DataTable = "t0_Propiedades";

	public static Boolean ToDatabase(sdPropiedades[] TT) {
		gsGenericDataSource DS = new gsGenericDataSource(null);
		DS.setConnectionId("main");
		DS.ActivateDataConnection();

		// Seeds the result, and any failed insert later turns it false.
		Boolean resultado = dbGeneric.ClearDatabase(DS, DataTable);

		DS.StartTransaction();
		if (TT != null) {
			for (sdPropiedades US : TT) {
				ContentValues newValues = new ContentValues();

				newValues.put("Codigo", US.Codigo);
				newValues.put("Nombre", US.Nombre);
				if (!DS.Insert(DataTable, newValues))
					resultado = false;
			}
		}
		DS.CommitTransaction();
		DS.CloseDataConnection();
		DS.Destroy();
		return resultado;

	}
}
