/*
 * Replaces the rows of t0_PacksValores with the given records after clearing the table through the
 * inherited ClearDatabase. The inserts run inside a transaction that is committed in a finally
 * block.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbPacksValores extends dbGeneric {

	public static String DataTable = "t0_PacksValores";

	public static Boolean ToDatabase(sdPacksValores[] TT) {

		gsGenericDataSource DS = new gsGenericDataSource(null);
		DS.setConnectionId("main");
		DS.ActivateDataConnection();

		Boolean resultado = ClearDatabase(DS, DataTable);

		DS.StartTransaction();
		try {
		if (TT != null) {
			for (sdPacksValores US : TT) {
				ContentValues newValues = new ContentValues();

				newValues.put("Codigo", US.Codigo);
				newValues.put("Codigo_Pack", US.Codigo_Pack);
				newValues.put("Nombre", US.Nombre);

				// Orden must be non-null. An empty string stores NULL; otherwise the trimmed text
				// is parsed by Integer.valueOf, so " 3 " becomes 3.
				if (US.Orden.equals("")) {
					newValues.put("Orden", (Integer) null);
				} else {
					newValues.put("Orden", Integer.valueOf(US.Orden.trim().replaceAll(",", ".")));
				}

				if (!DS.Insert(DataTable, newValues)) {
					resultado = false;
				}
				;

			}
		}

		} finally {
		// Runs even if parsing throws, committing the rows inserted so far and closing the
		// connection before the exception propagates.
		DS.CommitTransaction();

		DS.CloseDataConnection();
		DS.Destroy();
		}

		return resultado;
	}

}
