/*
 * Returns the Tipo column of the tm_MediosPago row whose Codigo matches MEDIO, or an empty string
 * when there is none. The cursor, connection and data source are released before returning.
 */
package com.zenvatix.siodroid.database;

import android.database.Cursor;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class cDBMediosPago {

	// Doubles single quotes so the value can sit inside a SQL string literal.
	private static String escapeSqlValue(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public static String getTipoMedio(String MEDIO){
		gsGenericDataSource gdtMedios = new gsGenericDataSource(null);
		gdtMedios.setConnectionId("main");
		// MEDIO is quote-escaped before it is placed inside the literal.
		gdtMedios.setQuery("SELECT * FROM tm_MediosPago where Codigo ='" + escapeSqlValue(MEDIO) + "'");

		gdtMedios.ActivateDataConnection();
		Cursor THECURSOR_U = gdtMedios.GetCursor().getCursor();

		THECURSOR_U.moveToFirst();

		String TIPO = "";
		if (THECURSOR_U.getCount() > 0) {
			TIPO = THECURSOR_U.getString(THECURSOR_U.getColumnIndex("Tipo"));
		}
		THECURSOR_U.close();
		gdtMedios.CloseDataConnection();
		gdtMedios.Destroy();
		
		return TIPO;
	}
}
