/*
 * Reads tariff tables from the "main" connection and returns them as JSON array text. Each method
 * opens its own data source, walks the cursor from the first row, and turns every row into JSON
 * with jSonUtils. It then joins the rows with commas and closes and destroys the source before
 * returning. A query with no rows yields an empty string, not "[]".
 */
package com.zenvatix.siodroid.server.functions;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.server.common.jSonUtils;

public class fTarifas {

	public String GetTarifasList(){

        gsGenericDataSource gds_datos = new gsGenericDataSource(null);
		gds_datos.setConnectionId("main");
        gds_datos.setQuery("SELECT * FROM tm_Tarifas");
		gds_datos.ActivateDataConnection(false);
		
        String Result= "";
		
        Result += "[";
        gds_datos.GetCursor().moveToFirst();
        while (!gds_datos.GetCursor().getCursor().isAfterLast()){
        	Result += jSonUtils.GetJson(pBasics.getRecord(gds_datos.GetCursor().getCursor())) + ",";
        	gds_datos.GetCursor().moveToNext();
        }
        // Drops the trailing comma: "[a,b," becomes "[a,b", then "[a,b]". With no rows the "["
        // itself is removed, giving "" and then "]".
        Result = Result.substring(0, Result.length()-1);
        Result += "]";

        // This turns the bare "]" left by an empty result into "".
        if ("]".equals(Result)) Result = "";

		// The close and destroy happen on every call, because each call builds its own data
		// source.
		gds_datos.CloseDataConnection();
		gds_datos.Destroy();

        return Result;
	}
	
	public String GetTarifasArticulosList(String TARIFA){

        gsGenericDataSource gds_datos = new gsGenericDataSource(null);
		gds_datos.setConnectionId("main");
        // Escape quotes so the value stays inside the SQL literal
        String safeTarifa = TARIFA == null ? null : TARIFA.replace("'", "''");
        // A null TARIFA is concatenated as the text null, so the query looks for the tariff code
        // 'null'.
        gds_datos.setQuery("SELECT * FROM tm_TarifasArticulos where Codigo_Tarifa = '" + safeTarifa + "'");
		gds_datos.ActivateDataConnection(false);
		
        String Result= "";
		
        Result += "[";
        gds_datos.GetCursor().moveToFirst();
        while (!gds_datos.GetCursor().getCursor().isAfterLast()){
        	Result += jSonUtils.GetJson(pBasics.getRecord(gds_datos.GetCursor().getCursor())) + ",";
        	gds_datos.GetCursor().moveToNext();
        }
        Result = Result.substring(0, Result.length()-1);
        Result += "]";

        if ("]".equals(Result)) Result = "";

		gds_datos.CloseDataConnection();
		gds_datos.Destroy();

        return Result;
	}

}
