/*
 * Replaces the contents of tm_ArticulosPad by clearing the table through the inherited
 * ClearDatabase and then inserting each pad entry in one transaction. Images are written later
 * onto existing rows using the same Begin, per-image, End sequence over a static shared
 * connection. The image field is set only between BeginImagesArticulos and EndImagesArticulos.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

import java.util.ArrayList;

public class dbArticulosPad extends dbGeneric
{
	public static String DataTable="tm_ArticulosPad";
	
	public static Boolean ToDatabase(ArrayList<sdArticuloPad> TT)
	{
		gsGenericDataSource DS = new gsGenericDataSource(null);
		DS.setConnectionId("main");
		DS.ActivateDataConnection();
		
		// The clear outcome seeds the result, so a failed clear yields false even when every
		// insert succeeds. Clearing also runs before the TT check, so a null list leaves the table
		// empty.
		Boolean resultado = ClearDatabase(DS, DataTable);

		if (TT!=null)
		{
			DS.StartTransaction();
			for (sdArticuloPad US:TT)
			{
				ContentValues newValues = new ContentValues();
				
				newValues.put("Codigo", US.Codigo);
				
				if (US.Imagen==null)
					newValues.putNull("Imagen");
				else
					newValues.put("Imagen", US.Imagen);
				
				newValues.put("Info", US.Info);
				
				if (!DS.Insert(dbArticulosPad.DataTable, newValues))
					resultado=false;
			}
			DS.CommitTransaction();
		}
		
		DS.CloseDataConnection();
		DS.Destroy();
		
		return resultado;
	}
	
	private static gsGenericDataSource DSIMAGESARTICULOS=null;
	
	public static Boolean BeginImagesArticulos()
	{
		DSIMAGESARTICULOS=new gsGenericDataSource(null);
		DSIMAGESARTICULOS.setConnectionId("main");
		DSIMAGESARTICULOS.ActivateDataConnection();
		DSIMAGESARTICULOS.StartTransaction();
		return true;
	};
	
	/**
	 * There is no null or length check, so every call updates Imagen on the rows whose Codigo
	 * equals CODIGO, whatever IMAGEN holds.
	 */
	public static Boolean ArticuloImageToDatabase(String CODIGO, byte[] IMAGEN)
	{
		Boolean resultado = true;
		
		ContentValues newValues = new ContentValues();
		newValues.put("Imagen", IMAGEN);

		if (!DSIMAGESARTICULOS.Modify(dbArticulosPad.DataTable, newValues, "Codigo=?", new String[]{ CODIGO}))
			resultado=false;
		
		return resultado;
	}
	
	/**
	 * Commits the image updates and nulls the field, so another BeginImagesArticulos is required
	 * before more images.
	 */
	public static Boolean EndImagesArticulos()
	{
		DSIMAGESARTICULOS.CommitTransaction();
		DSIMAGESARTICULOS.CloseDataConnection();
		DSIMAGESARTICULOS.Destroy();
		DSIMAGESARTICULOS=null;
		return true;
	};
}
