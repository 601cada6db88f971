/*
 * Serves the currency table tm_Divisas on the "main" connection: every row as a JSON array text,
 * and the Imagen column of one currency as Base64 text. The list becomes an empty string when the
 * table has no rows.
 */
package com.zenvatix.siodroid.server.functions;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.server.common.jSonUtils;

import org.kobjects.base64.Base64;

public class fDivisas {

    public String GetDivisasList(){

        // GetDivisasList ---------------------------------------------------------------------
        gsGenericDataSource gds_datos  = new gsGenericDataSource(null);
        gds_datos.setConnectionId("main");
        gds_datos.setQuery("SELECT * FROM tm_Divisas");

        gds_datos.ActivateDataConnection(false);
        String Result = "";
        Result += "[";

        gds_datos.GetCursor().moveToFirst();
        while (!gds_datos.GetCursor().getCursor().isAfterLast()){

            Result += jSonUtils.GetJson(pBasics.getRecord(gds_datos.GetCursor().getCursor())) + ",";

            gds_datos.GetCursor().moveToNext();
        }

        // Cuts the trailing comma, or the opening bracket when no row was read.
        Result = Result.substring(0, Result.length() -1);
        Result += "]";

        if ("]".equals(Result)) Result = "";

        gds_datos.CloseDataConnection();
        gds_datos.Destroy();
        // ---------------------------------------------------------------------------------------------
        return Result;

    }

    public String GetDivisaImage(String Codigo){
        // GetDivisaImage ----------------------------------------------------------------
        gsGenericDataSource gds_datos  = new gsGenericDataSource(null);
        gds_datos.setConnectionId("main");
        // Se duplican las comillas simples para que el codigo no rompa el literal SQL
        String codigoEscapado = (Codigo == null) ? null : Codigo.replace("'", "''");
        // The code is placed inside the SQL literal. A null code becomes the text null there, so
        // it matches only a row whose code is that word.
        gds_datos.setQuery("SELECT * FROM tm_Divisas where Codigo = '" + codigoEscapado + "'");

        gds_datos.ActivateDataConnection(false);
        String Result = null;

        // Only the first matching row is used. With no match or a null Imagen the method returns
        // null.
        if (gds_datos.GetCursor().getCursor().getCount() > 0)
        {
            gds_datos.GetCursor().getCursor().moveToFirst();

            byte[] Imagen = gds_datos.GetCursor().getBlob("Imagen");

            if (Imagen != null)
                Result = Base64.encode(Imagen);
        }

        gds_datos.CloseDataConnection();
        gds_datos.Destroy();
        // ---------------------------------------------------------------------------------------------
        return Result;

    }
}
