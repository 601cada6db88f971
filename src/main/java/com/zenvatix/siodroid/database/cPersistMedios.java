/*
 * Loads the active payment methods from the tm_MediosPago table into a static list and answers
 * lookups by code against that list. Fill picks one of two queries from the CLNT/TIPS_ACTIVATED
 * setting. Both copy code, name, type, value and an optional image into cMedioPago objects. Every
 * getter first calls Initialize when the list is still null, so the first lookup runs the query.
 * Later lookups scan the cached list until Fill or Initialize runs again.
 */
package com.zenvatix.siodroid.database;

import android.database.Cursor;
import android.graphics.drawable.Drawable;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pImage;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siodroid.commons.persistence.cCore;

import java.util.ArrayList;

public class cPersistMedios {
	
	/**
	 * Shared cache for all callers; null means not loaded yet, and each getter uses that null to
	 * trigger a load.
	 */
	static ArrayList<cMedioPago> MediosPago = null;

	public static void Initialize(){
		
		MediosPago = new ArrayList<cMedioPago>();
		
		Fill();
		
	}
	
	/**
	 * Only a setting exactly equal to "S" takes the query that keeps type 'P' rows; any other
	 * value goes to FillWithoutTips.
	 */
	public static void Fill(){
		if(pBasics.isEquals("S", gsConfigData.GetConfig("CLNT", "TIPS_ACTIVATED"))){
			FillWithTips();
		}else{
			FillWithoutTips();
		}
	}
	
	public static void FillWithTips(){
		if (MediosPago==null)
			MediosPago = new ArrayList<cMedioPago>();
		// The list is cleared before querying, so if the cursor is null the cache ends up empty
		// rather than keeping the old rows.
		MediosPago.clear();
		Cursor THECURSOR = null;
		cMedioPago cMP = null;
		gsGenericDataSource VACT = new gsGenericDataSource(null);
		VACT.setConnectionId("main");
		// Unlike FillWithoutTips, there is no Tipo filter here, so rows of type 'P' are included.
		VACT.setQuery("SELECT * from tm_MediosPago where Estado = 'A' order by nombre");
		VACT.ActivateDataConnection();
		if (VACT.GetCursor()!=null)
		{
			THECURSOR = VACT.GetCursor().getCursor();
			// On an empty result isAfterLast is already true after moveToFirst, so the loop adds
			// nothing.
			THECURSOR.moveToFirst();
			while (THECURSOR.isAfterLast() == false) {
		    	cMP = new cMedioPago();
		    	cMP.codigo = THECURSOR.getString(THECURSOR.getColumnIndex("Codigo"));
		    	cMP.nombre = THECURSOR.getString(THECURSOR.getColumnIndex("Nombre"));
		    	cMP.tipo = THECURSOR.getString(THECURSOR.getColumnIndex("Tipo"));
		    	cMP.valor = THECURSOR.getFloat(THECURSOR.getColumnIndex("Valor"));
		    	// A row with a null Imagen blob leaves imagen null, which getImagen then returns
		    	// for that code.
		    	byte[] TTT = THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen"));
		    	if(TTT!=null)
		    		cMP.imagen = pImage.GetImagefromBytes(TTT, cCore.context);
		        MediosPago.add(cMP);
		        THECURSOR.moveToNext();
			}
			THECURSOR.close();		
		}
		// The data source is closed and destroyed whether or not a cursor came back.
		VACT.CloseDataConnection();
		VACT.Destroy();
	}
	
	public static void FillWithoutTips(){
		if (MediosPago==null)
			MediosPago = new ArrayList<cMedioPago>();
		MediosPago.clear();
		Cursor THECURSOR = null;
		cMedioPago cMP = null;
		gsGenericDataSource VACT = new gsGenericDataSource(null);
		VACT.setConnectionId("main");
		// Same load as FillWithTips, except rows with Tipo 'P' are filtered out in SQL.
		VACT.setQuery("SELECT * from tm_MediosPago where Estado = 'A' and Tipo <> 'P' order by nombre");
		VACT.ActivateDataConnection();
		if (VACT.GetCursor()!=null)
		{
			THECURSOR = VACT.GetCursor().getCursor();
			THECURSOR.moveToFirst();
			while (THECURSOR.isAfterLast() == false) {
		    	cMP = new cMedioPago();
		    	cMP.codigo = THECURSOR.getString(THECURSOR.getColumnIndex("Codigo"));
		    	cMP.nombre = THECURSOR.getString(THECURSOR.getColumnIndex("Nombre"));
		    	cMP.tipo = THECURSOR.getString(THECURSOR.getColumnIndex("Tipo"));
		    	cMP.valor = THECURSOR.getFloat(THECURSOR.getColumnIndex("Valor"));
		    	byte[] TTT = THECURSOR.getBlob(THECURSOR.getColumnIndex("Imagen"));
		    	if(TTT!=null)
		    		cMP.imagen = pImage.GetImagefromBytes(TTT, cCore.context);
		        MediosPago.add(cMP);
		        THECURSOR.moveToNext();
			}
			THECURSOR.close();		
		}
		VACT.CloseDataConnection();
		VACT.Destroy();
	}
	
	public static ArrayList<cMedioPago> getMediosPago(){
		
		if (MediosPago==null)
			Initialize();
		
		return MediosPago;
	}
	
	public static int getLength(){
		if (MediosPago==null)
			Initialize();
		if (MediosPago==null)
			return 0;
		return MediosPago.size();
	}
	
	public static String getTipo(String Codigo){
		if (MediosPago==null)
			Initialize();
		if (MediosPago!=null){
			// Linear scan in name order; if two rows share a code, the first one wins. An unknown
			// code gives null.
			for(int XMP = 0; XMP < MediosPago.size();XMP++)
				if (pBasics.isEquals(Codigo, MediosPago.get(XMP).codigo))
					return MediosPago.get(XMP).tipo;
			return null;
		}else
			return null;
	}

	public static Float getValor(String Codigo){
		if (MediosPago==null)
			Initialize();
		if (MediosPago!=null){
			for(int XMP = 0; XMP < MediosPago.size();XMP++)
				if (pBasics.isEquals(Codigo, MediosPago.get(XMP).codigo))
					return MediosPago.get(XMP).valor;
			// An unknown code yields 0.0, the same result as a method whose stored value is zero.
			return (float) 0.0;
		}else
			return (float) 0.0;
	}
	
	public static String getNombre(String Codigo){
		if (MediosPago==null)
			Initialize();
		if (MediosPago!=null){
			for(int XMP = 0; XMP < MediosPago.size();XMP++)
				if (pBasics.isEquals(Codigo, MediosPago.get(XMP).codigo))
					return MediosPago.get(XMP).nombre;
			// An unknown code returns an empty string rather than null.
			return "";
		}else
			return "";
	}

	public static Drawable getImagen(String Codigo){
		if (MediosPago==null)
			Initialize();
		if (MediosPago!=null){
			for(int XMP = 0; XMP < MediosPago.size();XMP++)
				if (pBasics.isEquals(Codigo, MediosPago.get(XMP).codigo))
					return MediosPago.get(XMP).imagen;
			return null;
		}else
			return null;
	}

	/**
	 * One row of tm_MediosPago, built only by the Fill methods.
	 */
	public static class cMedioPago{
		public String codigo;
		public String nombre;
		public String tipo;
		public Float valor;
		public Drawable imagen;
	}

}
