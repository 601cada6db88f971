/*
 * Looks up an article's name in tm_Articulos and its tariff price in tm_TarifasArticulos on the
 * "main" connection. A missing row gives an empty name or a price of 0. The price query escapes
 * both the tariff and article codes.
 */
package com.zenvatix.siodroid.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.commons.persistence.cCacheTarifa;
import com.zenvatix.siodroid.commons.persistence.cTicket;

public class cDBProductos {

	// Doubles single quotes so the value can sit inside a SQL string literal.
	private static String escapeSqlValue(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public static String GetProductoName(String Codigo) {
		String NOMBRE = "";
		
		gsGenericDataSource VACT = new gsGenericDataSource(null);
		VACT.setConnectionId("main");
		VACT.setQuery("SELECT * from tm_Articulos where Codigo = '" + escapeSqlValue(Codigo) + "'");
		VACT.ActivateDataConnection();

		Cursor THECURSOR = VACT.GetCursor().getCursor();
		if (THECURSOR.getCount() > 0) {
			THECURSOR.moveToFirst();
			NOMBRE = THECURSOR.getString(THECURSOR.getColumnIndex("Nombre"));
		}
		THECURSOR.close();
		
		VACT.CloseDataConnection();
		VACT.Destroy();
		
		return NOMBRE;
	}

	/**
	 * Returns the tariff's Importe for the article. When cCacheTarifa marks the tariff as
	 * tax-included, tax is added on top of it.
	 */
	public static Float GetProductoImporte(String Codigo, String Tarifa, Float IMPUESTO) {
		Float TARIFA = new Float(0.0f);
		
		gsGenericDataSource VACT = new gsGenericDataSource(null);
		VACT.setConnectionId("main");
		VACT.setQuery("SELECT * from tm_TarifasArticulos where Codigo_Tarifa = '" + escapeSqlValue(Tarifa) + "' and Codigo_Articulo = '" + escapeSqlValue(Codigo) + "'");
		VACT.ActivateDataConnection();

		Cursor THECURSOR = VACT.GetCursor().getCursor();
		if (THECURSOR.getCount() > 0) {
			THECURSOR.moveToFirst();
			TARIFA = THECURSOR.getFloat(THECURSOR.getColumnIndex("Importe"));
		}
		THECURSOR.close();
		
		VACT.CloseDataConnection();
		VACT.Destroy();
		
		if(cCacheTarifa.GetTarifaIVAINCLUIDO(Tarifa)) 
			{
				if (IMPUESTO != null)
				{
					// With IMPUESTO given, tax is Importe times the rate over 100. For example, 10
					// at 21 adds 2.1 before rounding by pBasics.round with 10 raised to
					// cMain.currencyDecimals.
					TARIFA += pBasics.round(TARIFA * IMPUESTO / 100.0f, pBasics.pow(10.0, cMain.currencyDecimals));
				}
				else
					{
						ContentValues RArt = cTicket.GetArticuloByCodigo(Codigo);
						ContentValues RImp;
						// Without a rate, the article's IVA code is used when the tariff's tax
						// setting is "1", and IVA2 otherwise.
						if (pBasics.isEquals(cTicket.getTarifaIva(Tarifa), "1"))
						{
							RImp = cTicket.GetImpuestoByCodigo(RArt.getAsString("IVA"));
						}
						else
						{
							RImp = cTicket.GetImpuestoByCodigo(RArt.getAsString("IVA2"));
						}
						// An unknown tax code adds nothing, so the plain Importe is returned.
						if (RImp != null)
						{
							TARIFA += pBasics.round(TARIFA * RImp.getAsFloat("PorImpuesto") / 100.0f, pBasics.pow(10.0, cMain.currencyDecimals));	
						}
					}
			}
		
		return TARIFA;
	}
}
