/*
 * Replaces every row of the ts_Permisos table with the given array: ToDatabase opens connection
 * "main", clears the table through ClearDatabase on that open source, inserts Codigo and Nombre
 * for each element, then closes and destroys the connection. When passed null, ClearDatabase opens
 * and closes its own connection instead, and it returns false if it catches an exception.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbPermisos {

	public static String DataTable = "ts_Permisos";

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

	public static Boolean ToDatabase(sdPermiso[] TT) {
		gsGenericDataSource DS = new gsGenericDataSource(null);
		DS.setConnectionId("main");
		DS.ActivateDataConnection();

		Boolean resultado = dbPermisos.ClearDatabase(DS);

		// A null array leaves the table empty. A failed insert sets the result to false, but the
		// loop still tries the later elements.
		if (TT != null) {
			for (sdPermiso US : TT) {
				ContentValues newValues = new ContentValues();

				newValues.put("Codigo", US.Codigo);
				newValues.put("Nombre", US.Nombre);
				if (!DS.Insert(DataTable, newValues))
					resultado = false;
			}
		}

		DS.CloseDataConnection();
		DS.Destroy();
		return resultado;
	}

}
