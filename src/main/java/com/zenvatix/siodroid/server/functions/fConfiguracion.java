/*
 * Returns every row of t0_Configuracion on the "main" connection as one JSON array text. It
 * appends each row's JSON and a comma, drops the last character and closes the bracket.
 */
package com.zenvatix.siodroid.server.functions;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.server.common.jSonUtils;

public class fConfiguracion {

    /*   ___             _ _              _
        / __|___ _ _  __(_) |__ _  _ _ _ __(_)___ _ _
       | (__/ _ \ ' \/ _| | / _` || | '_/ _` / _ \ ' \
        \___\___/_||_\__|_|_\__, |\_,_|_| \__,_\___/_||_|
                            |___/                     */

    public String GetConfiguracionList (){
        // ConfiguracionList ---------------------------------------------------------------------

        gsGenericDataSource gds_datos = new gsGenericDataSource(null);
        gds_datos.setConnectionId("main");
        gds_datos.setQuery("SELECT * FROM t0_Configuracion");
        gds_datos.ActivateDataConnection(false);
        String Result = "";
        Result += "[";

        gds_datos.GetCursor().moveToFirst();
        while (!gds_datos.GetCursor().getCursor().isAfterLast()){

            Result += jSonUtils.GetJson(pBasics.getRecord(gds_datos.GetCursor().getCursor())) + ",";

            gds_datos.GetCursor().moveToNext();
        }

        // For an empty table the dropped character is the "[" itself, leaving "]", which the next
        // check turns into an empty string.
        Result = Result.substring(0, Result.length() - 1);
        Result += "]";

        if ("]".equals(Result)) Result = "";

        gds_datos.CloseDataConnection();
        gds_datos.Destroy();

        // ---------------------------------------------------------------------------------------------

        return Result;
    }
}
