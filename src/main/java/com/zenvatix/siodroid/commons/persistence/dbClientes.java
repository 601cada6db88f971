/*
 * Replaces the contents of tm_Clientes: ToDatabase opens a "main" connection, clears the table
 * through ClearDatabase and inserts one row per client. ClearDatabase either reuses a connection
 * the caller already opened or opens and releases its own. Any exception while clearing is printed
 * and turned into false instead of being thrown.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbClientes
{
	public static String DataTable="tm_Clientes";
	
	/**
	 * With DSOpened null, a temporary connection is opened and destroyed here. Otherwise the
	 * caller's connection is used and left open for the caller to close.
	 */
	public static Boolean ClearDatabase(gsGenericDataSource DSOpened)
	{
		Boolean b;
		
		if (DSOpened==null)
		{
			try
			{
				gsGenericDataSource DS = new gsGenericDataSource(null);
				DS.setConnectionId("main");
				DS.ActivateDataConnection();
				DS.Clear(DataTable);
				DS.CloseDataConnection();
				DS.Destroy();
				b=true;
			}
			catch(Exception E)
			{
				E.printStackTrace();
				b=false;
			}
		}
		else
		{
			try
			{
				DSOpened.Clear(DataTable);
				b=true;
			}
			catch(Exception E)
			{
				E.printStackTrace();
				b=false;
			}
		}
		
		return b;
	}
	
	public static Boolean ToDatabase(sdCliente[] TT)
	{
		gsGenericDataSource DS = new gsGenericDataSource(null);
		DS.setConnectionId("main");
		DS.ActivateDataConnection();
		
		// The clear outcome seeds the result, so a failed clear still returns false even if every
		// insert succeeds.
		Boolean resultado = ClearDatabase(DS);
		
		// No transaction is started here, unlike the article importers, so each insert goes
		// through on its own.
		if (TT!=null)
			for (sdCliente US:TT)
			{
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
				newValues.put("NIF2", US.NIF2);
				newValues.put("Estado", US.Estado);
				newValues.put("Recargo", US.Recargo);
				newValues.put("CodigoTarjeta", US.CodigoTarjeta);
				newValues.put("Observaciones", US.Observaciones);
				newValues.put("TipoImpuesto", US.TipoImpuesto);

				if (!DS.Insert(dbClientes.DataTable, newValues))
					resultado=false;
			}
		
		DS.CloseDataConnection();
		DS.Destroy();
		
		return resultado;
	}
}
