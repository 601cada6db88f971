/*
 * Lists two tables on the "main" connection, t0_Diferenciaciones and t0_DiferenciacionesValores,
 * each as a JSON array text. Both methods follow the same steps: select every column, append each
 * row's JSON and a comma, cut the last character, close the array, then close and destroy the data
 * source.
 */
package com.zenvatix.siodroid.server.functions;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.server.common.jSonUtils;

public class fDiferenciaciones {

    /*   ___ _  __                _            _
        |   (_)/ _|___ _ _ ___ _ _  __(_)__ _ __(_)___ _ _  ___ ___
        | |) | |  _/ -_| '_/ -_) ' \/ _| / _` / _| / _ | ' \/ -_|_-<
        |___/|_|_| \___|_| \___|_||_\__|_\__,_\__|_\___|_||_\___/__/ */

    public String GetDiferenciacionesList (){
        // DiferenciacionesList ------------------------------------------------------------------------

        gsGenericDataSource gds_datos = new gsGenericDataSource(null);
        gds_datos.setConnectionId("main");
        gds_datos.setQuery("SELECT * FROM t0_Diferenciaciones");
        gds_datos.ActivateDataConnection(false);
        String Result = "";
        Result += "[";

        gds_datos.GetCursor().moveToFirst();
        while (!gds_datos.GetCursor().getCursor().isAfterLast()){

            Result += jSonUtils.GetJson(pBasics.getRecord(gds_datos.GetCursor().getCursor())) + ",";

            gds_datos.GetCursor().moveToNext();
        }

        // For one row "a" the text "[a," becomes "[a]". With no rows "[" becomes "]" and is
        // returned as an empty string.
        Result = Result.substring(0, Result.length() - 1);
        Result += "]";

        if ("]".equals(Result)) Result = "";

        gds_datos.CloseDataConnection();
        gds_datos.Destroy();


        // ---------------------------------------------------------------------------------------------
        return Result;
    }

    /**
     * Returns the values table in the same format, so an empty table also yields an empty string.
     */
    public String GetDiferenciacionesValuesList (){
        // DiferenciacionesValuesList -------------------------------------------------------------
        gsGenericDataSource gds_datos = new gsGenericDataSource(null);
        gds_datos.setConnectionId("main");
        gds_datos.setQuery("SELECT * FROM t0_DiferenciacionesValores");
        gds_datos.ActivateDataConnection(false);
        String Result = "";
        Result += "[";

        gds_datos.GetCursor().moveToFirst();
        while (!gds_datos.GetCursor().getCursor().isAfterLast()){

            Result += jSonUtils.GetJson(pBasics.getRecord(gds_datos.GetCursor().getCursor())) + ",";

            gds_datos.GetCursor().moveToNext();
        }

        // This is the same trim as above: the last comma goes, or the bracket when no row was
        // read.
        Result = Result.substring(0, Result.length() - 1);
        Result += "]";

        if ("]".equals(Result)) Result = "";

        gds_datos.CloseDataConnection();
        gds_datos.Destroy();


        // ---------------------------------------------------------------------------------------------
        return Result;
    }
}
