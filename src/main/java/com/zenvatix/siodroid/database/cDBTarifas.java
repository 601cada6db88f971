/*
 * Looks up the Nombre of the tm_Tarifas row with the given Codigo on the main connection, and
 * returns an empty string when no row matches.
 */
package com.zenvatix.siodroid.database;

import android.database.Cursor;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class cDBTarifas {
	public static String getNombreTarifa(String CODIGO)
	{
		gsGenericDataSource gdtUsers = new gsGenericDataSource(null);
		gdtUsers.setConnectionId("main");
		// Single quotes in the code are doubled so they stay inside the SQL literal; a null code
		// is concatenated as the text null.
		gdtUsers.setQuery("SELECT * FROM tm_Tarifas where Codigo ='" + (CODIGO == null ? null : CODIGO.replace("'", "''")) + "'");
		gdtUsers.ActivateDataConnection();
		Cursor THECURSOR_U = gdtUsers.GetCursor().getCursor();
		THECURSOR_U.moveToFirst();
		String NOMBRE = "";
		// Only the first matching row is read.
		if (THECURSOR_U.getCount() > 0)
		{
			NOMBRE =  THECURSOR_U.getString(THECURSOR_U.getColumnIndex("Nombre"));
	    }
		THECURSOR_U.close();
		gdtUsers.CloseDataConnection();
		gdtUsers.Destroy();
		
		return NOMBRE;
	}

}
