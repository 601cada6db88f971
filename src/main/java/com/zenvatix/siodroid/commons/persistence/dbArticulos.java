/*
 * Copies article records into the tm_Articulos table and, separately, writes article images onto
 * rows that already exist through a connection shared across three calls. ToDatabase opens its own
 * "main" connection and inserts every record inside one transaction, without clearing the table
 * first. It returns false if any record fails to parse or insert, but the remaining rows are still
 * committed. Images need the order BeginImagesArticulos, then any number of
 * ArticuloImageToDatabase calls, then EndImagesArticulos. The static connection is set only
 * between the first and last of these calls.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.data.database.gsGenericDataSource;

public class dbArticulos extends dbGeneric
{
	/**
	 * Table that every insert and update in this class targets.
	 */
	public static String DataTable="tm_Articulos";
	
	/**
	 * Returns true only when every record parsed and inserted. A null TT opens and closes the
	 * connection without writing anything and returns true.
	 */
	public static Boolean ToDatabase(sdArticulo[] TT)
	{
		gsGenericDataSource DS = new gsGenericDataSource(null);
		DS.setConnectionId("main");
		DS.ActivateDataConnection();
		
		Boolean resultado = true;
		
		if (TT!=null)
		{
			// All inserts share this transaction and are committed together at the end, so a row
			// skipped by a parse failure is simply absent from the commit.
			DS.StartTransaction();
			for (sdArticulo US:TT)
			{
				ContentValues newValues = new ContentValues();
				
				newValues.put("Codigo", US.Codigo);
				newValues.put("Nombre", US.Nombre);
				
				// A missing image is stored explicitly as SQL NULL.
				if (US.Imagen==null)
					newValues.putNull("Imagen");
				else
					newValues.put("Imagen", US.Imagen);
				
				newValues.put("Familia", US.Familia);
				newValues.put("CodBarras", US.CodBarras);
				newValues.put("Tipo", US.Tipo);
				newValues.put("PrecioLibre", US.PrecioLibre);
				newValues.put("Estado", US.Estado);
				newValues.put("PerteneceA", US.PerteneceA);
				newValues.put("Favorito", US.Favorito);
				newValues.put("IVA", US.IVA);
				newValues.put("IVA2", US.IVA2);
				newValues.put("HasChildren", US.HasChildren);
				newValues.put("Balanza", US.Balanza);
				newValues.put("GrupoProd", US.GrupoProd);
				newValues.put("TipoPack", US.TipoPack);
				newValues.put("ControlaStock", US.ControlaStock);

				newValues.put("FuerzaModificadores", US.FuerzaModificadores);
				newValues.put("FuerzaSuplementos", US.FuerzaSuplementos);
				newValues.put("Devolucion", US.Devolucion);
				
				// Only exactly "" stores NULL. Other text is trimmed and must parse as an integer,
				// so a value of only spaces or any other non-number skips that article and makes
				// the result false.
				try {
				if (US.Orden.equals(""))
					newValues.put("Orden", (Integer)null);
				else newValues.put("Orden", Integer.parseInt(US.Orden.trim()));
				
				if (US.Color.equals(""))
					newValues.put("Color", (Integer)null);
				else newValues.put("Color", Integer.parseInt(US.Color.trim()));
				
				if (US.StMax.equals(""))
					newValues.put("StMax", (Double)null);
				else newValues.put("StMax", Double.parseDouble(US.StMax.trim().replaceAll(",", ".")));

				if (US.StMin.equals(""))
					newValues.put("StMin", (Double)null);
				else newValues.put("StMin", Double.parseDouble(US.StMin.trim().replaceAll(",", ".")));
				
				if (US.UVendidas.equals(""))
					newValues.put("UVendidas", (Double)null);
				else newValues.put("UVendidas", Double.parseDouble(US.UVendidas.trim().replaceAll(",", ".")));
				
				newValues.put("NombreCocina", US.NombreCocina);
				
				newValues.put("UnidadCodigo", US.UnidadCodigo);
				
				if (US.UnidadValor.equals(""))
					newValues.put("UnidadValor", (Double)null);
				else newValues.put("UnidadValor", Double.parseDouble(US.UnidadValor.trim().replaceAll(",", ".")));
				} catch (NumberFormatException e) {
					resultado=false;
					// continue discards the partly filled newValues, so nothing is inserted for
					// this article while the rest of the loop carries on.
					continue;
				}
								
				newValues.put("VenderSinStock", US.VenderSinStock);
				newValues.put("VendingCode", US.VendingCode);
				newValues.put("AgeVerification", US.AgeVerification);
				newValues.put("Visible", US.Visible);				

				// A failed insert only clears the result flag, and the following articles are
				// still inserted.
				if (!DS.Insert(dbArticulos.DataTable, newValues))
					resultado=false;
			}
			DS.CommitTransaction();
		}
		
		DS.CloseDataConnection();
		DS.Destroy();
		
		return resultado;
	}
	
	/**
	 * Open connection with a running transaction, non-null only after BeginImagesArticulos and
	 * before EndImagesArticulos.
	 */
	private static gsGenericDataSource DSIMAGESARTICULOS=null;
	
	/**
	 * Must run before any ArticuloImageToDatabase call, because those calls use this field
	 * directly.
	 */
	public static Boolean BeginImagesArticulos()
	{
		DSIMAGESARTICULOS=new gsGenericDataSource(null);
		DSIMAGESARTICULOS.setConnectionId("main");
		DSIMAGESARTICULOS.ActivateDataConnection();
		DSIMAGESARTICULOS.StartTransaction();
		return true;
	};
	
	/**
	 * A null or zero-length image returns true without touching the row. Otherwise it sets Imagen
	 * on the rows whose Codigo equals CODIGO and returns false if Modify reports failure.
	 */
	public static Boolean ArticuloImageToDatabase(String CODIGO, byte[] IMAGEN)
	{
		Boolean resultado = true;
		
		if (IMAGEN!=null && IMAGEN.length>0)
		{
			ContentValues newValues = new ContentValues();

			newValues.put("Imagen", IMAGEN);

			if (!DSIMAGESARTICULOS.Modify(dbArticulos.DataTable, newValues, "Codigo=?", new String[]{ CODIGO}))
				resultado=false;
			
			System.gc();
		}
		
		return resultado;
	}
	
	/**
	 * Commits every image update made since Begin and nulls the field, so further images need a
	 * new BeginImagesArticulos.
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
