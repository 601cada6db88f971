/*
 * Replaces the tm_PuestosConsumo table with a given array on connection "main". After
 * ClearDatabase empties the table, each element becomes one row: some text fields are parsed into
 * Double or Integer columns and the rest are copied as text. The inserts run inside one
 * transaction, and a finally block commits, closes and destroys the connection even when a parse
 * throws.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbPuestos {

	public static String DataTable = "tm_PuestosConsumo";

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

	public static Boolean ToDatabase(sdPuesto[] TT) {
		gsGenericDataSource DS = new gsGenericDataSource(null);
		DS.setConnectionId("main");
		DS.ActivateDataConnection();

		Boolean resultado = dbPuestos.ClearDatabase(DS);
		DS.StartTransaction();
		// If a parse throws NumberFormatException, the finally block still commits the rows
		// already inserted and the exception propagates. The method then returns no value, and the
		// remaining elements are skipped.
		try {
		if (TT != null) {
			for (sdPuesto US : TT) {
				ContentValues newValues = new ContentValues();

				newValues.put("Zona_Codigo", US.Zona_Codigo );
				newValues.put("Codigo", US.Codigo );
				newValues.put("Nombre", US.Nombre );
				newValues.put("Tipo", US.Tipo );
				
				// Only the exact empty string stores NULL. The check runs before trim, so a blank
				// value such as " " reaches the parse as "" and throws. Otherwise "12,5" is
				// trimmed and its comma becomes a dot, storing 12.5. Each parsed column below
				// follows the same pattern.
				if(US.XPOS.equals(""))
					newValues.put("XPOS", (Double)null );
				else
					newValues.put("XPOS", Double.valueOf(US.XPOS.trim().replaceAll(",", ".")) );
				
				if(US.XRESIZE.equals(""))
					newValues.put("XRESIZE", (Double)null );
				else
					newValues.put("XRESIZE", Double.valueOf(US.XRESIZE.trim().replaceAll(",", ".")) );
				
				if(US.YPOS.equals(""))
					newValues.put("YPOS", (Double)null );
				else
					newValues.put("YPOS", Double.valueOf(US.YPOS.trim().replaceAll(",", ".")) );
				
				if(US.YRESIZE.equals(""))
					newValues.put("YRESIZE", (Double)null );
				else
					newValues.put("YRESIZE", Double.valueOf(US.YRESIZE.trim().replaceAll(",", ".")) );
				
				if(US.HEIGHT.equals(""))
					newValues.put("HEIGHT", (Double)null );
				else
					newValues.put("HEIGHT", Double.valueOf(US.HEIGHT.trim().replaceAll(",", ".")) );
				
				if(US.WIDTH.equals(""))
					newValues.put("WIDTH", (Double)null );
				else
					newValues.put("WIDTH", Double.valueOf(US.WIDTH.trim().replaceAll(",", ".")) );
				
				// Parsed as an Integer after the same comma swap, so "4" stores 4, while "4,0"
				// becomes "4.0" and throws NumberFormatException.
				if(US.NumComensales.equals(""))
					newValues.put("NumComensales", (Integer)null );
				else
					newValues.put("NumComensales", Integer.valueOf(US.NumComensales.trim().replaceAll(",", ".")) );
				
				newValues.put("Agrupable", US.Agrupable );
				newValues.put("Texto", US.Texto );
				newValues.put("Codigo_Grafico", US.Codigo_Grafico );
				
				if(US.Color.equals(""))
					newValues.put("Color", (Double)null );
				else
					newValues.put("Color", Double.valueOf(US.Color.trim().replaceAll(",", ".")) );
				
				if(US.ColorTexto.equals(""))
					newValues.put("ColorTexto", (Double)null );
				else
					newValues.put("ColorTexto", Double.valueOf(US.ColorTexto.trim().replaceAll(",", ".")) );
				
				// The table name is written literally here, so it must stay equal to DataTable,
				// the table that ClearDatabase empties.
				if (!DS.Insert("tm_PuestosConsumo", newValues))
					resultado = false;
			}
		}
		} finally {
			DS.CommitTransaction();
			DS.CloseDataConnection();
			DS.Destroy();
		}
		return resultado;
	}

}
