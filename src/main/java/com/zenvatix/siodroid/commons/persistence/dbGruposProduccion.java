/*
 * Replaces the rows of tm_GruposProduccion with the given records on the "main" connection. It
 * clears the table with its own ClearDatabase first, then inserts one row per record with no
 * transaction around the inserts.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbGruposProduccion {

	public static String DataTable="tm_GruposProduccion";

	/**
	 * With null it opens and closes its own "main" connection; with an open data source it clears
	 * through that one. Exceptions are printed and yield false.
	 */
	public static Boolean ClearDatabase(gsGenericDataSource DSOpened){

		Boolean b=true;
		if (DSOpened==null){

			try{

				gsGenericDataSource DS = new gsGenericDataSource(null);
				DS.setConnectionId("main");
				DS.ActivateDataConnection();
				DS.Clear(DataTable);
				DS.CloseDataConnection();
				DS.Destroy();

				b=true;

			}
			catch (Exception E)
			{
				E.printStackTrace();
				b=false;
			}
		}
		else{

			try{

				DSOpened.Clear(DataTable);

				b=true;

			}
			catch (Exception E)
			{
				E.printStackTrace();
				b=false;
			}

		}

		return b;
	}

	/**
	 * Copies Codigo, Nombre, Agrupado, TipoImpresion and Impresora1 to Impresora6 unchanged.
	 * Returns false if the clear or any insert fails; the loop continues past failures, and a null
	 * array only clears the table.
	 */
	public static Boolean ToDatabase(sdGrupoProduccion[] TT){

		gsGenericDataSource DS = new gsGenericDataSource(null);
		DS.setConnectionId("main");
		DS.ActivateDataConnection();

		//borrar datos anteriores
		Boolean resultado = ClearDatabase(DS);

		if (TT!=null){

			for(sdGrupoProduccion US : TT){
				ContentValues newValues = new ContentValues();

				newValues.put("Codigo", US.Codigo);
				newValues.put("Nombre", US.Nombre);
				newValues.put("Agrupado", US.Agrupado);
				newValues.put("TipoImpresion", US.TipoImpresion);

				newValues.put("Impresora1", US.Impresora1);
				newValues.put("Impresora2", US.Impresora2);
				newValues.put("Impresora3", US.Impresora3);
				newValues.put("Impresora4", US.Impresora4);
				newValues.put("Impresora5", US.Impresora5);
				newValues.put("Impresora6", US.Impresora6);

				if (!DS.Insert(DataTable, newValues)){
					resultado = false;
				};

			}
		}

		DS.CloseDataConnection();
		DS.Destroy();

		return resultado;
	}

}
