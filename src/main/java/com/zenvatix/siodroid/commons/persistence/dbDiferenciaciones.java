/*
 * Replaces the rows of t0_Diferenciaciones with the given records. It opens the "main" connection,
 * clears the table through the inherited ClearDatabase, then inserts one row per record inside a
 * transaction.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbDiferenciaciones extends dbGeneric {

	public static String DataTable="t0_Diferenciaciones";

	/**
	 * Returns false if the clear or any insert fails. A failed insert does not stop the loop, and
	 * a null array leaves the table cleared.
	 */
	public static Boolean ToDatabase(sdDiferenciaciones[] TT){

		gsGenericDataSource DS = new gsGenericDataSource(null);
		DS.setConnectionId("main");
		DS.ActivateDataConnection();

		//borrar datos anteriores
		Boolean resultado = ClearDatabase(DS,DataTable);

		DS.StartTransaction();
		try {
		if (TT!=null){
			for(sdDiferenciaciones US : TT){
				ContentValues newValues = new ContentValues();

				newValues.put("Codigo", US.Codigo);
				newValues.put("Nombre", US.Nombre);

				// PosCodBarra and PosCodigo must not be null. An empty string stores NULL; other
				// text is trimmed and parsed as an integer.
				if (US.PosCodBarra.equals(""))
					newValues.put("PosCodBarra", (Integer)null);
				else
					newValues.put("PosCodBarra", Integer.valueOf(US.PosCodBarra.trim().replaceAll(",", ".")));

				if (US.PosCodigo.equals(""))
					newValues.put("PosCodigo", (Integer)null);
				else
					newValues.put("PosCodigo", Integer.valueOf(US.PosCodigo.trim().replaceAll(",", ".")));

				if (!DS.Insert(DataTable, newValues)){
					resultado = false;
				};

			}
		}

		} finally {
		// Runs even when parsing throws, so rows inserted before the exception are committed and
		// the connection is closed.
		DS.CommitTransaction();

		DS.CloseDataConnection();
		DS.Destroy();
		}

		return resultado;
	}

}
