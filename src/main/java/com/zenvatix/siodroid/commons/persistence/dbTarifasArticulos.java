/*
 * Appends rows to tm_TarifasArticulos from an array on connection "main", inside one transaction
 * that is committed before the connection closes. Each row carries Codigo_Tarifa, Codigo_Articulo
 * and Impuesto as given, plus Importe parsed from text into a Double.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbTarifasArticulos extends dbGeneric {

	public static String DataTable = "tm_TarifasArticulos";

	public static Boolean ToDatabase(sdTarifaArticulos[] TT) {
		gsGenericDataSource DS = new gsGenericDataSource(null);
		DS.setConnectionId("main");
		DS.ActivateDataConnection();

		// The table is not cleared before inserting
		Boolean resultado = true;

		DS.StartTransaction();
		if (TT != null) {
			for (sdTarifaArticulos US : TT) {
				ContentValues newValues = new ContentValues();

				newValues.put("Codigo_Tarifa", US.Codigo_Tarifa);
				newValues.put("Codigo_Articulo", US.Codigo_Articulo);
				newValues.put("Impuesto", US.Impuesto);
				// Empty or blank Importe stores NULL. Otherwise the text is trimmed and commas become dots,
				// so "3,20" stores 3.2.
				try {
					if (US.Importe.trim().equals(""))
						newValues.put("Importe", (Double) null);
					else
						newValues.put("Importe",
								Double.valueOf(US.Importe.trim().replaceAll(",",
										".")));
				} catch (NumberFormatException e) {
					// An Importe that does not parse, such as "3.2.1", marks the result false and
					// skips only that element; the other elements are still inserted and
					// committed.
					resultado = false;
					continue;
				}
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
