/*
 * Replaces the tm_Proveedores table with a given array on connection "main". ToDatabase clears the
 * table through ClearDatabase on its open source, then inserts one row per element, copying
 * thirteen fields under matching column names with no transaction, and closes the connection. When
 * given null, ClearDatabase opens, clears and closes its own connection; in either case a caught
 * exception makes it return false.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbProveedores {
	public static String DataTable = "tm_Proveedores";

	public static Boolean ClearDatabase(gsGenericDataSource DSOpened) {
		Boolean resultado = true;
		// With the caller's source, the connection is left open for the caller to close.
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

	public static Boolean ToDatabase(sdProveedor[] TT) {
		gsGenericDataSource DS = new gsGenericDataSource(null);
		DS.setConnectionId("main");
		DS.ActivateDataConnection();

		Boolean resultado = dbProveedores.ClearDatabase(DS);

		if (TT != null) {
			for (sdProveedor US : TT) {
				ContentValues newValues = new ContentValues();

				newValues.put("Codigo", US.Codigo);
				newValues.put("Nombre", US.Nombre);
				newValues.put("Direccion", US.Direccion);
				newValues.put("Poblacion", US.Poblacion);
				newValues.put("CPostal", US.CPostal);
				newValues.put("Provincia", US.Provincia);
				newValues.put("Telefono", US.Telefono);
				newValues.put("Tarifa", US.Tarifa);
				newValues.put("Descuento", US.Descuento);
				newValues.put("Email", US.Email);
				newValues.put("NIF", US.NIF);
				newValues.put("Estado", US.Estado);
				newValues.put("TipoImpuesto", US.TipoImpuesto);
				// A failed insert marks the result false, but later rows are still attempted.
				if (!DS.Insert(DataTable, newValues))
					resultado = false;
			}
		}

		DS.CloseDataConnection();
		DS.Destroy();
		return resultado;
	}

}
