/*
 * Returns every row of tm_GruposProduccion as one JSON array string. It is built row by row from a
 * cursor on the "main" connection, which is closed and destroyed before the method returns.
 */
package com.zenvatix.siodroid.server.functions;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.server.common.jSonUtils;

public class fGruposProduccion {

    public String GetGruposProduccionList()
    {

        gsGenericDataSource gds_datos = new gsGenericDataSource(null);
        gds_datos.setConnectionId("main");
        gds_datos.setQuery("SELECT * FROM tm_GruposProduccion");
        gds_datos.ActivateDataConnection(false);

        String Result = "";

        Result = Result + "[";

        gds_datos.GetCursor().moveToFirst();
        while (!gds_datos.GetCursor().getCursor().isAfterLast())
        {

            Result = Result + jSonUtils.GetJson(pBasics.getRecord(gds_datos.GetCursor().getCursor()))  + ",";

            gds_datos.GetCursor().moveToNext();

        }

        // Removes the trailing comma. An empty table leaves only "]", which is then cleared, so
        // callers get "" rather than "[]".
        Result = Result.substring(0 , Result.length() - 1);
        Result = Result + "]";
        if ("]".equals(Result)) Result = "";

        gds_datos.CloseDataConnection();
        gds_datos.Destroy();


        return Result;
    }

}
