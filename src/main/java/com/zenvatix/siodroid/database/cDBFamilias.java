/*
 * Returns the Nombre of the tm_Familias row whose Codigo matches on the "main" connection, or an
 * empty string when no row matches. Only the first matching row is read, and the cursor,
 * connection and data source are released before returning.
 */
package com.zenvatix.siodroid.database;

import android.database.Cursor;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class cDBFamilias {

	// Doubles single quotes so the value can sit inside a SQL string literal.
	private static String escapeSqlValue(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public static String GetFamiliaName(String Codigo) {
		String NOMBREFAMILIA = "";
		
		gsGenericDataSource VACT = new gsGenericDataSource(null);
		VACT.setConnectionId("main");
		// Quotes in the code are doubled, so a code containing ' is sent as '' inside the literal.
		VACT.setQuery("SELECT * from tm_Familias where Codigo = '" + escapeSqlValue(Codigo) + "'");
		VACT.ActivateDataConnection();

		Cursor THECURSOR = VACT.GetCursor().getCursor();
		if (THECURSOR.getCount() > 0) {
			THECURSOR.moveToFirst();
			NOMBREFAMILIA = THECURSOR.getString(THECURSOR.getColumnIndex("Nombre"));
		}
		THECURSOR.close();

		VACT.CloseDataConnection();
		VACT.Destroy();
		
		return NOMBREFAMILIA;
	}

}
