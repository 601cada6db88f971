/*
 * Resolves which tax rows apply to an article under a tariff, then uses them to price an amount or
 * to fill ticket and document lines. Tax rows from tm_Impuestos are loaded on demand and kept in
 * the static Pairs list. A row whose TIPO_IMPUESTO is "G" is stored together with the rows named
 * in its ImpuestoGrupo_1 to ImpuestoGrupo_10 columns. getArticuloImpuestos picks the tax code
 * through a fixed precedence that reads cCacheTarifa and, when needed, tm_TarifasArticulos or
 * tm_Articulos. impuestosToArray then flattens the cached entry into an array whose first element
 * is the main row, and the public pricing and filling methods all start from that array.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;

import java.util.ArrayList;

public class cCacheImpuestos {
    /**
     * Cache entry keyed by tax code. Componentes is set only for "G" rows loaded by a top-level
     * lookup and stays null for every other entry.
     */
    public static class Pair {
        public String Impuesto;
        public ContentValues Valor;
        public ContentValues[] Componentes;
    }

    /**
     * Shared by every static method and scanned linearly. Entries are only written on a cache
     * miss, so changes in tm_Impuestos are not seen until IntializeCache empties the list.
     */
    static ArrayList<Pair> Pairs = new ArrayList<Pair>();

    /**
     * Empties the cache so the next lookups reload from the database. The null check matches the
     * guards in the lookup helpers, since the package-visible field can be reassigned.
     */
    public static void IntializeCache()
    {
        if (Pairs != null)
            Pairs.clear();
        else
            Pairs = new ArrayList<Pair>();
    }

    // Doubles single quotes so the value can be embedded in a SQL string literal
    private static String escapeSql(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }

    private static boolean keyExists(String Impuesto){ 
    	if (Pairs==null)
    		Pairs = new ArrayList<Pair>();
		boolean result = false;
		for (int i = 0; i < Pairs.size(); i++)
			if (pBasics.isEquals(Impuesto, Pairs.get(i).Impuesto))
			{
				result = true;
				break;
			}
			
		return result;
    }
    private static Pair getKeyValue(String Impuesto){ 
    	if (Pairs==null)
    		Pairs = new ArrayList<Pair>();
		Pair result = null;
		for (int i = 0; i < Pairs.size(); i++)
			if (pBasics.isEquals(Impuesto, Pairs.get(i).Impuesto))
			{
				result = Pairs.get(i);
				break;
			}
			
		return result;
    }
    /**
     * Overwrites Valor and Componentes of an existing entry with the same code, or else appends a
     * new one. In both cases it returns the stored entry.
     */
    private static Pair setKeyValue(String Impuesto, ContentValues Valor, ContentValues[] Componentes){ 
    	if (Pairs==null)
    		Pairs = new ArrayList<Pair>();
		Pair result = null;
		for (int i = 0; i < Pairs.size(); i++)
			if (pBasics.isEquals(Impuesto, Pairs.get(i).Impuesto))
			{
				Pairs.get(i).Valor = Valor;
				Pairs.get(i).Componentes = Componentes;
				result = Pairs.get(i);
				break;
			}
			
		if (result == null){
			result = new Pair();
			result.Impuesto = Impuesto;
			result.Valor = Valor;
			result.Componentes = Componentes;
			
			Pairs.add(result);
		}
		
		return result;
    }

    /**
     * Top-level lookup, so a "G" row found here also gets its components loaded.
     */
    private static Pair getImpuesto(String Impuesto)
    {
    	return getImpuesto(Impuesto, true);
    }

    /**
     * Returns the cached entry, or else queries tm_Impuestos by Codigo and caches the first row
     * found. A code with no row returns null and is not cached, so it is queried again on every
     * call. With recursiveIn false, components are cached with null Componentes even when they are
     * themselves "G" rows, and a later top-level lookup of that code returns that cached entry as
     * it is.
     */
    private static Pair getImpuesto(String Impuesto, boolean recursiveIn)
    {
    	Pair result = null;
    	
    	if (keyExists(Impuesto))
    		result = getKeyValue(Impuesto);
    	else{
    		String CONID = "main";
    		String dCommand = "SELECT * FROM tm_Impuestos where Codigo = '" + escapeSql(Impuesto) + "'";
    		gsGenericDataSource dt = null;
    		ContentValues valor = null;

			dt = new gsGenericDataSource(null);
			dt.setConnectionId(CONID);
			dt.setQuery(dCommand);
			dt.setIsReadOnly(true);
			dt.ActivateDataConnection();

			// Only the first matching row is used. The connection is closed and destroyed before
			// anything is cached.
			if (dt.GetCursor().getCount() <= 0)
				valor = null;
			else {
				dt.GetCursor().moveToFirst();
				valor = pBasics.getRecord(dt.GetCursor().getCursor());
			}

			dt.CloseDataConnection();
			dt.Destroy();

    		
    		if (valor != null)
    		{
    			if (pBasics.isEquals(valor.getAsString("TIPO_IMPUESTO"), "G"))
    			{
    				if (recursiveIn){
	    				ArrayList<ContentValues> DRl = new ArrayList<ContentValues>();
	    				Pair PP = null;
	    				 
	    				// Each of the ten group slots is looked up without recursion, and slots
	    				// that find no row are skipped. The component array therefore keeps slot
	    				// order but can be shorter than ten. Example: if slots 1 and 3 find rows
	    				// and slot 2 does not, the array has two elements, in the order 1, 3.
	    				PP = getImpuesto(valor.getAsString("ImpuestoGrupo_1"), false); if(PP!=null) DRl.add(PP.Valor);
	    				PP = getImpuesto(valor.getAsString("ImpuestoGrupo_2"), false); if(PP!=null) DRl.add(PP.Valor);
	    				PP = getImpuesto(valor.getAsString("ImpuestoGrupo_3"), false); if(PP!=null) DRl.add(PP.Valor);
	    				PP = getImpuesto(valor.getAsString("ImpuestoGrupo_4"), false); if(PP!=null) DRl.add(PP.Valor);
	    				PP = getImpuesto(valor.getAsString("ImpuestoGrupo_5"), false); if(PP!=null) DRl.add(PP.Valor);
	    				PP = getImpuesto(valor.getAsString("ImpuestoGrupo_6"), false); if(PP!=null) DRl.add(PP.Valor);
	    				PP = getImpuesto(valor.getAsString("ImpuestoGrupo_7"), false); if(PP!=null) DRl.add(PP.Valor);
	    				PP = getImpuesto(valor.getAsString("ImpuestoGrupo_8"), false); if(PP!=null) DRl.add(PP.Valor);
	    				PP = getImpuesto(valor.getAsString("ImpuestoGrupo_9"), false); if(PP!=null) DRl.add(PP.Valor);
	    				PP = getImpuesto(valor.getAsString("ImpuestoGrupo_10"), false); if(PP!=null) DRl.add(PP.Valor);
	    				
	    				ContentValues[] componentes = DRl.toArray(new ContentValues[DRl.size()]);
	    				
	    				result = setKeyValue(Impuesto, valor, componentes);
    				}else
	    				result = setKeyValue(Impuesto, valor, null);
    			}else
    				result = setKeyValue(Impuesto, valor, null);
    		}
    	}
    	
    	return result;
    }

	/**
	 * Returns the first tm_TarifasArticulos row for this tariff and article, or null when there is
	 * none.
	 */
	private static ContentValues getArticuloInTarifa(String codigoArticulo, String codigoTarifa)
	{
		ContentValues valor = null;

		String CONID = "main";
		String dCommand = "SELECT * FROM tm_TarifasArticulos where Codigo_Tarifa = '" + escapeSql(codigoTarifa) + "' and Codigo_Articulo = '"+ escapeSql(codigoArticulo) + "'";
		gsGenericDataSource dt = null;

		dt = new gsGenericDataSource(null);
		dt.setConnectionId(CONID);
		dt.setQuery(dCommand);
		dt.setIsReadOnly(true);
		dt.ActivateDataConnection();

		if (dt.GetCursor().getCount() <= 0)
			valor = null;
		else {
			dt.GetCursor().moveToFirst();
			valor = pBasics.getRecord(dt.GetCursor().getCursor());
		}

		dt.CloseDataConnection();
		dt.Destroy();

		return valor;
	}

	/**
	 * Returns the first tm_Articulos row for the article code, or null when there is none.
	 */
	private static ContentValues getArticulo(String codigoArticulo, ContentValues rowArticulo)
	{
		ContentValues valor = null;

		String CONID = "main";
		String dCommand = "SELECT * FROM tm_Articulos where Codigo = '" + escapeSql(codigoArticulo) + "'";
		gsGenericDataSource dt = null;

		dt = new gsGenericDataSource(null);
		dt.setConnectionId(CONID);
		dt.setQuery(dCommand);
		dt.setIsReadOnly(true);
		dt.ActivateDataConnection();

		if (dt.GetCursor().getCount() <= 0)
			valor = null;
		else {
			dt.GetCursor().moveToFirst();
			valor = pBasics.getRecord(dt.GetCursor().getCursor());
		}

		dt.CloseDataConnection();
		dt.Destroy();

		return valor;
	}

	private static ContentValues getArticulo(String codigoArticulo)
	{
		return getArticulo(codigoArticulo, null);
	}

	/**
	 * A "G" entry gives an eleven-slot array, with the group row at index 0 and its components at
	 * 1 to 10. The catch stops copying when Componentes is shorter than ten or null, so the
	 * remaining slots stay null. Any other entry gives a one-element array, and a null entry gives
	 * null.
	 */
	private static ContentValues[] impuestosToArray(Pair pair)
    {
        ContentValues[] drA = null;
    
        if (pair != null) {
            if (pBasics.isEquals(pair.Valor.getAsString("TIPO_IMPUESTO"), "G")) {
                drA = new ContentValues[11];
                drA[0] = pair.Valor;
                for (int i = 0; i < 10; i++) {
                    try {
                        drA[i + 1] = pair.Componentes[i];
                    } catch (Exception ex) {
                        break;
                    }
                }
            } else {
                drA = new ContentValues[1];
                drA[0] = pair.Valor;
            }
        }
        
        return drA;    
    }

	/**
	 * Chooses the tax code by precedence. First comes the Impuesto of rowTarifaArticulo when that
	 * row is given and the value is non-empty. Otherwise, only when no rowTarifaArticulo is given
	 * and the tariff has article-level taxes, it uses the Impuesto of the article's
	 * tm_TarifasArticulos row. Next comes the tariff's ImpuestoTarifa. Last comes the article's
	 * IVA2 when the tariff Tipo is "2", or else IVA. A given rowTarifaArticulo with an empty
	 * Impuesto skips the tm_TarifasArticulos query.
	 */
	public static ContentValues[] getArticuloImpuestos(String codigoArticulo, String codigoTarifa, ContentValues rowTarifaArticulo, ContentValues rowArticulo)
	{
		ContentValues[] drA = null;
        ContentValues DRTA;
        String IMP;
        String TIPO;

		if (rowTarifaArticulo != null)
        {
            IMP = rowTarifaArticulo.getAsString("Impuesto");
            if (pBasics.isNotNullAndEmpty(IMP))
                return impuestosToArray(getImpuesto(IMP));
        } 
        else
        {
            if (cCacheTarifa.GetTarifaHASCHILDIMPUESTOS(codigoTarifa))
            {
                DRTA = getArticuloInTarifa(codigoArticulo, codigoTarifa);
                if (DRTA != null)
                {
                    IMP = DRTA.getAsString("Impuesto");
                    if (pBasics.isNotNullAndEmpty(IMP))
                        return impuestosToArray(getImpuesto(IMP));
                }
            }
        }

        // get ImpuestoTarifa
        IMP = cCacheTarifa.GetTarifaIMPUESTO(codigoTarifa);
        if (pBasics.isNotNullAndEmpty(IMP))
        {
            drA = impuestosToArray(getImpuesto(IMP));
        }
        else
        {
            TIPO = cCacheTarifa.GetTarifaTIPO(codigoTarifa);
            // Without a caller-supplied article row, the article is read from tm_Articulos, and a
            // missing article leaves the result null.
            if (rowArticulo == null)
            {
                ContentValues ROW;

                if (pBasics.isEquals(TIPO, "2"))
                {
					ROW = getArticulo(codigoArticulo);
                    if (ROW != null)
                        drA = impuestosToArray(getImpuesto(ROW.getAsString("IVA2")));
                }
                else
                {
					ROW = getArticulo(codigoArticulo);
                    if (ROW != null)
                        drA = impuestosToArray(getImpuesto(ROW.getAsString("IVA")));
                }
            }
            else
            {
                if (pBasics.isEquals(TIPO, "2"))
                    drA = impuestosToArray(getImpuesto(rowArticulo.getAsString("IVA2")));
                else
                    drA = impuestosToArray(getImpuesto(rowArticulo.getAsString("IVA")));
            }
        }

        return drA;
	}
	
	/**
	 * Builds an IVA/IVA2 row from the article object so that no tm_Articulos query is needed. With
	 * a null article, the fallback reads tm_Articulos instead.
	 */
	public static ContentValues[] getArticuloImpuestos(String codigoArticulo, String codigoTarifa, cPersistArticulos.cArticulo CART)
	{
		ContentValues[] drA = null;
        ContentValues CV;
        
        if (CART==null)
        	drA = getArticuloImpuestos(codigoArticulo, codigoTarifa, (ContentValues)null, null);
        else{
        	CV = new ContentValues();
        	CV.put("IVA",CART.IVA1);
        	CV.put("IVA2",CART.IVA2);
        	drA = getArticuloImpuestos(codigoArticulo, codigoTarifa, (ContentValues)null, CV);
		}
        
        return drA;
	}

	/**
	 * Same steps as the overload above, for the document article type.
	 */
	public static ContentValues[] getArticuloImpuestos(String codigoArticulo, String codigoTarifa, cPersistDocArticulos.cArticulo CART)
	{
		ContentValues[] drA = null;
        ContentValues CV;
        
        if (CART==null)
        	drA = getArticuloImpuestos(codigoArticulo, codigoTarifa, (ContentValues)null, null);
        else{
        	CV = new ContentValues();
        	CV.put("IVA",CART.IVA1);
        	CV.put("IVA2",CART.IVA2);
        	drA = getArticuloImpuestos(codigoArticulo, codigoTarifa, (ContentValues)null, CV);
		}
        
        return drA;
	}
	
	/**
	 * Adds the article's taxes to importe. Rows are read in array order, so a group row at index 0
	 * sets the flags before its components are summed. "N" rows add PorImpuesto percent of the
	 * base, plus PorRecargo when TipoImpuesto is not "1". "I" rows add IMPUESTO_LINEAL times
	 * unidades times articulounidadesvalor, and "F" rows add IMPUESTO_LINEAL once. With no tax
	 * array, importe is returned unchanged.
	 */
	public static Float getImporteConImpuestos(String codigoArticulo, String codigoTarifa, Float importe, String TipoImpuesto, Float unidades, Float articulounidadesvalor)
	{
        ContentValues[] DR = null;
        ContentValues DRow;
        Float LABASE;
        Float LACUOTA;
        Float LACUOTATEMPORAL;
        boolean IS_MULTI_IMPUESTO;
        boolean ACUMULACION_TRADICIONAL;
        
        IS_MULTI_IMPUESTO = false;
        ACUMULACION_TRADICIONAL = true;

        // A null article makes the lookup read the article row from tm_Articulos.
        DR = getArticuloImpuestos(codigoArticulo, codigoTarifa, (cPersistArticulos.cArticulo)null);
        if (DR != null) {
            LABASE = importe;
            LACUOTA = 0F;
            LACUOTATEMPORAL = 0F;
            for (int i = 0; i < DR.length; i++) {
                DRow = DR[i];
                if (DRow != null) {

                    if (pBasics.isEquals(DRow.getAsString("TIPO_IMPUESTO"), "G")) {
                        IS_MULTI_IMPUESTO = true;

                        if (pBasics.isEquals(DRow.getAsString("CALCULO_IMPUESTO"), "A"))
                            ACUMULACION_TRADICIONAL = false;
                    }

                    if (pBasics.isEquals(DRow.getAsString("TIPO_IMPUESTO"), "N")) {
                        if (pBasics.isEquals(TipoImpuesto, "1")) {
                            LACUOTATEMPORAL = LABASE * (DRow.getAsFloat("PorImpuesto") / 100F);
                        } else
                            LACUOTATEMPORAL = LABASE * ((DRow.getAsFloat("PorImpuesto") + DRow.getAsFloat("PorRecargo")) / 100F);

                        // When the group's CALCULO_IMPUESTO is "A", each quota is added to the
                        // base before the next one is computed. Example with importe 100 and
                        // components of 10% and 5%: otherwise 10 + 5 gives 115, while with "A" the
                        // 10 raises the base to 110 and then 5.5 gives 115.5.
                        if (IS_MULTI_IMPUESTO && !ACUMULACION_TRADICIONAL)
                            LABASE = LABASE + LACUOTATEMPORAL;

                        LACUOTA = LACUOTA + LACUOTATEMPORAL;
                    }

                    if (pBasics.isEquals(DRow.getAsString("TIPO_IMPUESTO"), "I")) {
                        LACUOTATEMPORAL = DRow.getAsFloat("IMPUESTO_LINEAL") * unidades * articulounidadesvalor;
                        if (IS_MULTI_IMPUESTO && !ACUMULACION_TRADICIONAL)
                            LABASE = LABASE + LACUOTATEMPORAL;

                        LACUOTA = LACUOTA + LACUOTATEMPORAL;
                    }

                    if (pBasics.isEquals(DRow.getAsString("TIPO_IMPUESTO"), "F")) {
                        LACUOTATEMPORAL = DRow.getAsFloat("IMPUESTO_LINEAL");
                        if (IS_MULTI_IMPUESTO && !ACUMULACION_TRADICIONAL)
                            LABASE = LABASE + LACUOTATEMPORAL;

                        LACUOTA = LACUOTA + LACUOTATEMPORAL;
                    }
                }
            }

            importe = importe + LACUOTA;
        }
        
        return importe;
    }
	
	/**
	 * Replaces the line's tax lines with one line per returned row that has a Codigo, so a group
	 * yields its own row plus each component. An exception on one row is swallowed and the
	 * remaining rows are still processed. A line already added by AddImpuestoLinea stays even if a
	 * later setter fails.
	 */
	public static void fillTicketArticuloImpuestos(String codigoArticulo, String codigoTarifa, sdTicketLinea TL, cPersistArticulos.cArticulo CART)
	{
        sdTicketLineaImpuesto TLI;
        ContentValues[] DR = null;
        ContentValues DRow;

        if (TL != null) {
            TL.GetImpuestos().clear();

            DR = getArticuloImpuestos(codigoArticulo, codigoTarifa, CART);

            if (DR != null) {
                for (int i = 0; i < DR.length; i++) {
                    DRow = DR[i];

                    if (DRow != null) {
                        try {
                            if (pBasics.isNotNullAndEmpty(DRow.getAsString("Codigo"))) {
                                TLI = TL.AddImpuestoLinea();
                                TLI.setImpuesto(DRow.getAsString("Codigo"));
                                TLI.setTipoImpuesto(DRow.getAsString("TIPO_IMPUESTO"));
                                TLI.setTipoCalculo(DRow.getAsString("CALCULO_IMPUESTO"));
                                TLI.setPorcentajeIVA(DRow.getAsFloat("PorImpuesto"));
                                TLI.setPorcentajeRECARGO(DRow.getAsFloat("PorRecargo"));
                                TLI.setImpuestoLINEAL(DRow.getAsFloat("IMPUESTO_LINEAL"));
                            }
                        } catch (Exception ex) {
                        }
                    }
                }
            }
        }
    }
	
	/**
	 * Sets only the first returned row's code and percentages on the document line, and for a
	 * group that is the group row itself. Existing values stay when no tax is found, and an
	 * exception keeps whatever setters had already run.
	 */
	public static void fillTicketArticuloImpuestos(String codigoArticulo, String codigoTarifa, sdDocumentoLinea TL, cPersistDocArticulos.cArticulo CART)
	{
        ContentValues[] DR = null;
        ContentValues DRow;

        if (TL != null) {

            DR = getArticuloImpuestos(codigoArticulo, codigoTarifa, CART);

            if (DR != null) 
            	if (DR.length>0){
	            	DRow = DR[0];
	                
	                try {
	                    TL.setCodigoImpuesto(DRow.getAsString("Codigo"));
	                    TL.setPorcentajeIva(DRow.getAsFloat("PorImpuesto"));
	                    TL.setPorcentajeRecargo(DRow.getAsFloat("PorRecargo"));
	                } catch (Exception ex) {
	                }
            	}
        }
    }
}
