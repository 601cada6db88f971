/*
 * Replaces the company data in t0_Empresa: it clears the table through the inherited ClearDatabase
 * on a fresh "main" connection, then inserts each record inside one transaction. The result is
 * false if the clear or any insert fails.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbDataInfoEmpresa extends dbGeneric
{
	public static String DataTable="t0_Empresa";
	
	public static Boolean ToDatabase(sdDataInfoEmpresa[] TT)
	{
		gsGenericDataSource DS = new gsGenericDataSource(null);
		DS.setConnectionId("main");
		DS.ActivateDataConnection();
		
		// Clearing runs before StartTransaction and before the TT check, so a null array leaves
		// the table empty and returns just the clear outcome.
		Boolean resultado = ClearDatabase(DS, DataTable);
		DS.StartTransaction();
			
		if (TT!=null)
			for (sdDataInfoEmpresa US:TT)
			{
				ContentValues newValues = new ContentValues();
				
				newValues.put("CPostal", US.CPostal);
				newValues.put("Direccion", US.Direccion);
				newValues.put("Fax", US.Fax);
				newValues.put("Email", US.Email);
				newValues.put("NIF", US.NIF);
				newValues.put("NombreComercial", US.NombreComercial);
				newValues.put("NombreFiscal", US.NombreFiscal);
				newValues.put("PIE1", US.PIE1);
				newValues.put("PIE2", US.PIE2);
				newValues.put("PIE3", US.PIE3);
				newValues.put("Poblacion", US.Poblacion);
				newValues.put("Provincia", US.Provincia);
				newValues.put("Telefono", US.Telefono);
				newValues.put("Imagen", US.Imagen);
				newValues.put("UsaCabeceraLibre", US.UsaCabeceraLibre);
				newValues.put("CabeceraLibre", US.CabeceraLibre);				
				newValues.put("PieLibre", US.PieLibre);
				
				if (!DS.Insert(dbDataInfoEmpresa.DataTable, newValues))
					resultado=false;
			}		

		DS.CommitTransaction();
		
		DS.CloseDataConnection();
		return resultado;
	}
}
