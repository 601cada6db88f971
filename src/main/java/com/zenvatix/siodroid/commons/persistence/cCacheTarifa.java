/*
 * Caches tariff rows from tm_Tarifas, each with a flag that tells whether any tm_TarifasArticulos
 * row of that tariff carries a non-empty Impuesto. GetConfig is the single loading path, and the
 * public getters read the cached row or flag. Entries stay in the static Pairs list until
 * IntializeCache clears it.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;

import java.util.ArrayList;

public class cCacheTarifa {
	public static class Pair {
		public String Tarifa;
		public ContentValues Valor;
		public boolean HasChildImpuestos;
	}

	/**
	 * Shared static list scanned linearly by tariff code. Entries are added only on a cache miss.
	 */
	static ArrayList<Pair> Pairs = new ArrayList<Pair>();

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

	private static boolean keyExists(String Tarifa)
	{ 
    	if (Pairs==null)
    		Pairs = new ArrayList<Pair>();
		boolean result = false;
		for (int i = 0; i < Pairs.size(); i++)
			if (pBasics.isEquals(Tarifa, Pairs.get(i).Tarifa))
			{
				result = true;
				break;
			}
			
		return result;
    }
    private static Pair getKeyValue(String Tarifa)
    { 
    	if (Pairs==null)
    		Pairs = new ArrayList<Pair>();
		Pair result = null;
		for (int i = 0; i < Pairs.size(); i++)
			if (pBasics.isEquals(Tarifa, Pairs.get(i).Tarifa))
			{
				result = Pairs.get(i);
				break;
			}
			
		return result;
    }
    /**
     * Updates the entry with the same code or appends a new one, and returns the stored entry.
     */
    private static Pair setKeyValue(String Tarifa, ContentValues Valor, boolean HasChildImpuestos)
    { 
    	if (Pairs==null)
    		Pairs = new ArrayList<Pair>();
		Pair result = null;
		for (int i = 0; i < Pairs.size(); i++)
			if (pBasics.isEquals(Tarifa, Pairs.get(i).Tarifa))
			{
				Pairs.get(i).Valor = Valor;
				Pairs.get(i).HasChildImpuestos = HasChildImpuestos;
				result = Pairs.get(i);
				break;
			}
			
		if (result == null){
			result = new Pair();
			result.Tarifa = Tarifa;
			result.Valor = Valor;
            result.HasChildImpuestos = HasChildImpuestos;
			Pairs.add(result);
		}
		
		return result;
    }
    /**
     * On a miss, runs two queries and caches the result even when tm_Tarifas has no row. An
     * unknown tariff is therefore stored with a null Valor and is not queried again until the
     * cache is cleared. The count query makes HasChildImpuestos true only when at least one
     * article row of the tariff has an Impuesto that is neither null nor empty.
     */
    private static Pair GetConfig(String Tarifa)
    {
    	Pair result = null;
    	
    	if (keyExists(Tarifa))
    		result = getKeyValue(Tarifa);
    	else{
    		String CONID = "main";
    		String dCommand = "SELECT * FROM tm_Tarifas where Codigo = '" + escapeSql(Tarifa) + "'";
    		gsGenericDataSource dt = null;
    		ContentValues valor = null;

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

            boolean VV = false;

            CONID = "main";
            dCommand = "SELECT count(*) FROM tm_TarifasArticulos where Codigo_Tarifa = '" + escapeSql(Tarifa) + "' and (Impuesto <> '' and Impuesto is not null)";
            dt = null;

            dt = new gsGenericDataSource(null);
            dt.setConnectionId(CONID);
            dt.setQuery(dCommand);
            dt.setIsReadOnly(true);
            dt.ActivateDataConnection();

            if (dt.GetCursor().getCount() <= 0)
                VV = false;
            else {
                dt.GetCursor().moveToFirst();
                // count(*) returns one row, so the first column holds the count.
                int JJ = dt.GetCursor().getInt(0);
                if (JJ > 0)
                    VV = true;
                else
                    VV = false;
            }

            dt.CloseDataConnection();
            dt.Destroy();
    		
    		//No existe aún, la creamos
    		result = setKeyValue(Tarifa, valor, VV);   

    	}

    	return result;
    }
    public static ContentValues GetTarifa(String Tarifa)
    {
    	ContentValues result = null;
    	
        Pair Value = GetConfig(Tarifa);

        if (Value != null)
        	result = Value.Valor;

        return result;
    }
    /**
     * Returns true when the tariff has no row; otherwise it is true only when ImpuestoIncluido
     * equals "S".
     */
    public static boolean GetTarifaIVAINCLUIDO(String Tarifa)
    {
    	boolean result = true;
    	
        ContentValues DR = GetTarifa(Tarifa);

        if (DR != null)
            result = pBasics.isEquals(DR.getAsString("ImpuestoIncluido"),"S");
        
        return result;
    }
    /**
     * Reads the cached flag, loading the tariff first if it is not cached yet.
     */
    public static boolean GetTarifaHASCHILDIMPUESTOS(String Tarifa)
    {
        boolean result = false;

        Pair Value = GetConfig(Tarifa);

        if (Value != null)
            result = Value.HasChildImpuestos;

        return result;
    }
    /**
     * Null when the tariff has no row. cCacheImpuestos uses this value as the tariff-wide tax
     * code.
     */
    public static String GetTarifaIMPUESTO(String Tarifa)
    {
    	String result = null;
    	
        ContentValues DR = GetTarifa(Tarifa);

        if (DR != null )
            result = DR.getAsString("ImpuestoTarifa");
        
        return result;
    }
    public static String GetTarifaTIPO(String Tarifa)
    {
    	String result = null;
    	
        ContentValues DR = GetTarifa(Tarifa);

        if (DR != null )
            result = DR.getAsString("Tipo");
        
        return result;
    }
}
