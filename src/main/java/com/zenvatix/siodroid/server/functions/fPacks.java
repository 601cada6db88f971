/*
 * Lists two tables as JSON array strings: t0_Packs and t0_PacksValores. Each method opens a data
 * source on the "main" connection, turns each cursor row into a JSON object, joins the objects
 * with commas inside brackets, then closes and destroys the source.
 */
package com.zenvatix.siodroid.server.functions;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.server.common.jSonUtils;

public class fPacks {

    public String GetPacksList()
    {

        gsGenericDataSource gds_datos = new gsGenericDataSource(null);
        gds_datos.setConnectionId("main");
        gds_datos.setQuery("SELECT * FROM t0_Packs");
        gds_datos.ActivateDataConnection(false);

        String Result = "";

        Result = Result + "[";

        gds_datos.GetCursor().moveToFirst();
        while (!gds_datos.GetCursor().getCursor().isAfterLast())
        {

            Result = Result + jSonUtils.GetJson(pBasics.getRecord(gds_datos.GetCursor().getCursor()))  + ",";

            gds_datos.GetCursor().moveToNext();

        }

        // Trims the comma after the last object. When the table is empty, the bracket itself is
        // trimmed, and the following check turns the leftover "]" into "".
        Result = Result.substring(0 , Result.length() - 1);
        Result = Result + "]";
        if ("]".equals(Result)) Result = "";

        gds_datos.CloseDataConnection();
        gds_datos.Destroy();


        return Result;
    }

    /**
     * Same steps as GetPacksList, applied to t0_PacksValores.
     */
    public String GetPacksValuesList()
    {

        gsGenericDataSource gds_datos = new gsGenericDataSource(null);
        gds_datos.setConnectionId("main");
        gds_datos.setQuery("SELECT * FROM t0_PacksValores");
        gds_datos.ActivateDataConnection(false);

        String Result = "";

        Result = Result + "[";

        gds_datos.GetCursor().moveToFirst();
        while (!gds_datos.GetCursor().getCursor().isAfterLast())
        {

            Result = Result + jSonUtils.GetJson(pBasics.getRecord(gds_datos.GetCursor().getCursor()))  + ",";

            gds_datos.GetCursor().moveToNext();

        }

        Result = Result.substring(0 , Result.length() - 1);
        Result = Result + "]";
        if ("]".equals(Result)) Result = "";

        gds_datos.CloseDataConnection();
        gds_datos.Destroy();


        return Result;
    }
}
