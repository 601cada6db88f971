/*
 * Loads records into tm_MediosPago and later sets their images. ToDatabase clears with its own
 * ClearDatabase and inserts one row per record without a transaction. The image methods share a
 * static data source that BeginImagesMediosPago opens with a transaction and EndImagesMediosPago
 * commits, closes and resets to null, so calls must follow that order.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbMediosPago {

	public static String DataTable="tm_MediosPago";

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

	public static Boolean ToDatabase(sdMedioPago[] TT){

		gsGenericDataSource DS = new gsGenericDataSource(null);
		DS.setConnectionId("main");
		DS.ActivateDataConnection();

		//borrar datos anteriores
		Boolean resultado = ClearDatabase(DS);

		if (TT!=null){
			for(sdMedioPago US : TT){
				ContentValues newValues = new ContentValues();

				newValues.put("Codigo", US.Codigo);
				newValues.put("Nombre", US.Nombre);
				newValues.put("Estado", US.Estado);
				newValues.put("Tipo", US.Tipo);

				// An empty Valor stores NULL; otherwise "12,50" is trimmed, turned into "12.50"
				// and stored as 12.5.
				if (US.Valor.equals(""))
					newValues.put("Valor", (Double) null);
				else
					newValues.put("Valor", Double.parseDouble(US.Valor.trim().replaceAll(",", ".")));

				if (!DS.Insert(DataTable, newValues)){
					resultado = false;
				};

			}
		}

		DS.CloseDataConnection();
		DS.Destroy();

		return resultado;
	}

	private static gsGenericDataSource DSIMAGESMEDIOSPAGO ;

	public static Boolean BeginImagesMediosPago(){

		DSIMAGESMEDIOSPAGO = new gsGenericDataSource(null);
		DSIMAGESMEDIOSPAGO.setConnectionId("main");
		DSIMAGESMEDIOSPAGO.ActivateDataConnection();
		DSIMAGESMEDIOSPAGO.StartTransaction();

		return true;
	}
	/**
	 * Needs an open batch. It sets Imagen, even when null or empty, on the row with the matching
	 * Codigo and returns false if Modify fails.
	 */
	public static Boolean MedioPagoImageToDatabase(String CODIGO, byte[] IMAGEN){

		Boolean resultado = true;

		ContentValues newValues = new ContentValues();
		newValues.put("Imagen", IMAGEN);

		if (!DSIMAGESMEDIOSPAGO.Modify(DataTable , newValues, "Codigo=?",new String[]{CODIGO}))
			resultado=false;

		return resultado;
	}
	public static Boolean EndImagesMediosPago(){

		DSIMAGESMEDIOSPAGO.CommitTransaction();
		DSIMAGESMEDIOSPAGO.CloseDataConnection();
		DSIMAGESMEDIOSPAGO.Destroy();
		DSIMAGESMEDIOSPAGO=null;

		return true;
	}

}
