/*
 * Replaces the tm_Zonas table with a given array on connection "main": ToDatabase empties the
 * table through ClearDatabase on its open source, then inserts Codigo, Nombre and Tarifa for each
 * element inside one transaction, committing before it closes and destroys the connection. When
 * given null, ClearDatabase opens and closes its own connection, and a caught exception makes it
 * return false.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbZonas {

	public static String DataTable = "tm_Zonas";

	public static Boolean ClearDatabase(gsGenericDataSource DSOpened) {
		Boolean resultado = true;
		if (DSOpened == null) {
			try {
				gsGenericDataSource DS = new gsGenericDataSource(null);
				DS.setConnectionId("main");
				DS.ActivateDataConnection();

				DS.Clear(DataTable);
				DS.CloseDataConnection();
				DS.Destroy();
			} catch (Exception E) {
				E.printStackTrace();
				resultado = false;
			}
		} else {
			try {
				DSOpened.Clear(DataTable);
			} catch (Exception E) {
				E.printStackTrace();
				resultado = false;
			}
		}
		return resultado;
	}

	public static Boolean ToDatabase(sdZona[] TT) {
		gsGenericDataSource DS = new gsGenericDataSource(null);
		DS.setConnectionId("main");
		DS.ActivateDataConnection();

		Boolean resultado = dbZonas.ClearDatabase(DS);

		DS.StartTransaction();
		if (TT != null) {
			for (sdZona US : TT) {
				ContentValues newValues = new ContentValues();

				newValues.put("Codigo", US.Codigo);
				newValues.put("Nombre", US.Nombre);
				newValues.put("Tarifa", US.Tarifa);
				// The table is named literally here, so it must match DataTable, the table that
				// ClearDatabase empties.
				if (!DS.Insert("tm_Zonas", newValues))
					resultado = false;
			}
		}
		DS.CommitTransaction();
		DS.CloseDataConnection();
		DS.Destroy();
		return resultado;
	}

}
