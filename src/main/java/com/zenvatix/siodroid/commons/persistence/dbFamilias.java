/*
 * Replaces the rows of tm_Familias with the given records and then fills in their images in a
 * separate batch. ToDatabase clears through the inherited ClearDatabase and inserts inside a
 * transaction that starts only when the array is non-null. The image methods share one static data
 * source that BeginImagesFamilias opens and EndImagesFamilias commits, closes and resets to null.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbFamilias extends dbGeneric {

	public static String DataTable="tm_Familias";

	public static Boolean ToDatabase(sdFamilia[] TT){

		gsGenericDataSource DS = new gsGenericDataSource(null);
		DS.setConnectionId("main");
		DS.ActivateDataConnection();

		//borrar datos anteriores
		Boolean resultado = ClearDatabase(DS,DataTable);

		if (TT!=null){

		DS.StartTransaction();

		for(sdFamilia US : TT){
			ContentValues newValues = new ContentValues();

			newValues.put("Codigo", US.Codigo);
			newValues.put("Nombre", US.Nombre);

			// A null Imagen stores NULL. Empty Orden or Color strings also store NULL; other
			// values are trimmed and parsed as integers.
			if (US.Imagen==null)
			newValues.putNull("Imagen");
			else
			newValues.put("Imagen", US.Imagen);

			newValues.put("Visible", US.Visible);

			if (US.Orden.equals(""))
				newValues.put("Orden", (Integer)null);
			else
				newValues.put("Orden", Integer.parseInt(US.Orden.trim()));

			if (US.Color.equals(""))
				newValues.put("Color", (Integer)null);
			else
				newValues.put("Color", Integer.parseInt(US.Color.trim()));

			if (!DS.Insert(DataTable, newValues)){
				resultado = false;
				};

		}

		DS.CommitTransaction();

		}

		DS.CloseDataConnection();
		DS.Destroy();

		return resultado;
	}

	private static gsGenericDataSource DSIMAGESFAMILIAS ;

	public static Boolean BeginImagesFamilias(){

		DSIMAGESFAMILIAS = new gsGenericDataSource(null);
		DSIMAGESFAMILIAS.setConnectionId("main");
		DSIMAGESFAMILIAS.ActivateDataConnection();
		DSIMAGESFAMILIAS.StartTransaction();

		return true;
	}
	/**
	 * Null or zero-length images are skipped, so the row keeps its current Imagen and the result
	 * is true. Otherwise Modify updates the row with the matching Codigo.
	 */
	public static Boolean FamiliaImageToDatabase(String CODIGO, byte[] IMAGEN){

		Boolean resultado = true;

		if (IMAGEN!=null && IMAGEN.length>0){

			ContentValues newValues = new ContentValues();
			newValues.put("Imagen", IMAGEN);

			if (!DSIMAGESFAMILIAS.Modify(DataTable , newValues, "Codigo=?",new String[]{CODIGO}))
				resultado=false;

		}

		return resultado;
	}
	public static Boolean EndImagesFamilias(){

		DSIMAGESFAMILIAS.CommitTransaction();
		DSIMAGESFAMILIAS.CloseDataConnection();
		DSIMAGESFAMILIAS.Destroy();
		DSIMAGESFAMILIAS=null;

		return true;
	}

}
