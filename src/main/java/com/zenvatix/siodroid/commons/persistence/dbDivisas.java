/*
 * Loads records into tm_Divisas and later sets their images. ToDatabase clears the table with this
 * class's own ClearDatabase and inserts one row per record without a transaction. The image
 * methods share one static data source, so BeginImagesDivisas must run before any
 * DivisaImageToDatabase call, and EndImagesDivisas closes the batch.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbDivisas {

	public static String DataTable="tm_Divisas";

	/**
	 * With a null argument it opens, clears and closes its own "main" connection; otherwise it
	 * clears through the caller's open one. Any exception is printed and turned into false.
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

	public static Boolean ToDatabase(sdDivisa[] TT){

		gsGenericDataSource DS = new gsGenericDataSource(null);
		DS.setConnectionId("main");
		DS.ActivateDataConnection();

		//borrar datos anteriores
		Boolean resultado = ClearDatabase(DS);

		if (TT!=null){
			for(sdDivisa US : TT){
				ContentValues newValues = new ContentValues();

				newValues.put("Codigo", US.Codigo);
				newValues.put("Nombre", US.Nombre);
				newValues.put("Estado", US.Estado);
				newValues.put("Simbolo", US.Simbolo);
				newValues.put("Derecha", US.Derecha);

				// An empty Conversion stores 1.0; otherwise " 1,25 " is trimmed, its comma turned
				// into a dot, and parsed as 1.25. An empty Decimales stores 0, and other Decimales
				// text is trimmed and parsed as an integer.
				if (US.Conversion.equals(""))
					newValues.put("Conversion", (double)1);
				else
					newValues.put("Conversion", Double.parseDouble(US.Conversion.trim().replaceAll(",", ".")));

				if (US.Decimales.equals(""))
					newValues.put("Decimales", (int)0);
				else
					newValues.put("Decimales", Integer.parseInt(US.Decimales.trim()));


				if (!DS.Insert(DataTable, newValues)){
					resultado = false;
				};

			}
		}

		DS.CloseDataConnection();
		DS.Destroy();

		return resultado;
	}

	/**
	 * Shared by the three image methods; it is null before BeginImagesDivisas and after
	 * EndImagesDivisas.
	 */
	private static gsGenericDataSource DSIMAGESDIVISAS ;

	public static Boolean BeginImagesDivisas(){

		DSIMAGESDIVISAS = new gsGenericDataSource(null);
		DSIMAGESDIVISAS.setConnectionId("main");
		DSIMAGESDIVISAS.ActivateDataConnection();
		DSIMAGESDIVISAS.StartTransaction();

		return true;
	}
	/**
	 * Sets Imagen on the row whose Codigo matches and returns false when Modify reports failure.
	 * The image bytes are put as given, null included.
	 */
	public static Boolean DivisaImageToDatabase(String CODIGO, byte[] IMAGEN){

		Boolean resultado = true;

		ContentValues newValues = new ContentValues();
		newValues.put("Imagen", IMAGEN);

		if (!DSIMAGESDIVISAS.Modify(DataTable , newValues, "Codigo=?",new String[]{CODIGO}))
			resultado=false;

		return resultado;
	}
	public static Boolean EndImagesDivisas(){

		DSIMAGESDIVISAS.CommitTransaction();
		DSIMAGESDIVISAS.CloseDataConnection();
		DSIMAGESDIVISAS.Destroy();
		DSIMAGESDIVISAS=null;

		return true;
	}

}
