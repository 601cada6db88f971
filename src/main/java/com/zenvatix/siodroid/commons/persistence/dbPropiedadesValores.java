/*
 * Rewrites the t0_PropiedadesValores table from an array on connection "main": the inherited
 * ClearDatabase helper runs first, then each element's Codigo, Codigo_Propiedad and Nombre is
 * inserted within a single transaction, which is committed before the connection closes.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbPropiedadesValores extends dbGeneric {

	public static String DataTable = "t0_PropiedadesValores";

	public static Boolean ToDatabase(sdPropiedadesValores[] TT) {
		gsGenericDataSource DS = new gsGenericDataSource(null);
		DS.setConnectionId("main");
		DS.ActivateDataConnection();

		Boolean resultado = dbGeneric.ClearDatabase(DS, DataTable);

		DS.StartTransaction();
		// A null array commits an empty transaction and leaves the table cleared.
		if (TT != null) {
			for (sdPropiedadesValores US : TT) {
				ContentValues newValues = new ContentValues();

				newValues.put("Codigo", US.Codigo);
				newValues.put("Codigo_Propiedad", US.Codigo_Propiedad);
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
