/*
 * Rewrites the tm_Tarifas table from an array on connection "main": the inherited ClearDatabase
 * helper runs first, then seven fields of each element are inserted under matching column names in
 * one transaction, committed before the connection is closed and destroyed.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbTarifas extends dbGeneric {

	public static String DataTable = "tm_Tarifas";

	public static Boolean ToDatabase(sdTarifa[] TT) {
		gsGenericDataSource DS = new gsGenericDataSource(null);
		DS.setConnectionId("main");
		DS.ActivateDataConnection();

		Boolean resultado = dbGeneric.ClearDatabase(DS, DataTable);

		DS.StartTransaction();
		if (TT != null) {
			for (sdTarifa US : TT) {
				ContentValues newValues = new ContentValues();

				newValues.put("Codigo", US.Codigo);
				newValues.put("Nombre", US.Nombre);
				newValues.put("Estado", US.Estado);
				newValues.put("Tipo", US.Tipo);
				newValues.put("Impuesto", US.Impuesto);
				newValues.put("ImpuestoTarifa", US.ImpuestoTarifa);
				newValues.put("ImpuestoIncluido", US.ImpuestoIncluido);
				// A failed insert only turns the result false; the loop and the commit still go
				// ahead.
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
