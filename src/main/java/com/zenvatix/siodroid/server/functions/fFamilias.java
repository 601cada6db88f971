/*
 * Serves the tm_Familias table as text for callers. GetFamiliasList returns every row as one JSON
 * array string. The two image methods look up one row by Codigo and return its Imagen blob as
 * Base64, either shrunk or at full size. Each method opens its own gsGenericDataSource on the
 * "main" connection and closes and destroys it before returning, so calls share no state.
 */
package com.zenvatix.siodroid.server.functions;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.server.common.jSonUtils;

import org.kobjects.base64.Base64;

public class fFamilias {

    /**
     * Each row is turned into a JSON object by pBasics.getRecord and jSonUtils.GetJson, with a
     * comma after each one, inside brackets.
     */
    public String GetFamiliasList()
    {

        gsGenericDataSource gds_datos = new gsGenericDataSource(null);
        gds_datos.setConnectionId("main");
        gds_datos.setQuery("SELECT * FROM tm_Familias");
        gds_datos.ActivateDataConnection(false);

        String Result = "";

        Result = Result + "[";

        gds_datos.GetCursor().moveToFirst();
        while (!gds_datos.GetCursor().getCursor().isAfterLast())
        {

            Result = Result + jSonUtils.GetJson(pBasics.getRecord(gds_datos.GetCursor().getCursor()))  + ",";

            gds_datos.GetCursor().moveToNext();

        }

        // Drops the trailing comma, or the lone bracket when there were no rows. With rows a and b
        // the text goes from "[a," plus "b," to "[a,b" and then "[a,b]". With no rows it goes from
        // "[" to "" to "]", which the next line clears to "".
        Result = Result.substring(0 , Result.length() - 1);
        Result = Result + "]";
        if ("]".equals(Result)) Result = "";

        gds_datos.CloseDataConnection();
        gds_datos.Destroy();


        return Result;
    }

    /**
     * Returns null when no row matches or when its Imagen is null. Only the first matching row is
     * read.
     */
    public String GetFamiliaImage(String Codigo)
    {
        // escape quotes so the code cannot alter the query
        String CodigoSql = Codigo != null ? Codigo.replace("'", "''") : null;
        gsGenericDataSource gds_datos = new gsGenericDataSource(null);
        gds_datos.setConnectionId("main");
        gds_datos.setQuery("SELECT * FROM tm_Familias where Codigo = '" + CodigoSql + "'");
        gds_datos.ActivateDataConnection(false);

        String Result = null;


        if (gds_datos.GetCursor().getCursor().getCount() > 0){
            gds_datos.GetCursor().getCursor().moveToFirst();
            byte[] Imagen = (byte[])gds_datos.GetCursor().getBlob("Imagen");
            if (Imagen != null)
            {
                // GetLowResImage shrinks the blob before encoding. This step is the only
                // difference from GetFamiliaImageHIRES.
                Result  = Base64.encode(jSonUtils.GetLowResImage(Imagen));
            }
        }

        gds_datos.CloseDataConnection();
        gds_datos.Destroy();

        return Result;
    }

    public String GetFamiliaImageHIRES(String Codigo)
    {
        // escape quotes so the code cannot alter the query
        String CodigoSql = Codigo != null ? Codigo.replace("'", "''") : null;
        gsGenericDataSource gds_datos = new gsGenericDataSource(null);
        gds_datos.setConnectionId("main");
        gds_datos.setQuery("SELECT * FROM tm_Familias where Codigo = '" + CodigoSql + "'");
        gds_datos.ActivateDataConnection(false);

        String Result = null;


        if (gds_datos.GetCursor().getCursor().getCount() > 0){
            gds_datos.GetCursor().getCursor().moveToFirst();
            byte[] Imagen = (byte[])gds_datos.GetCursor().getBlob("Imagen");
            if (Imagen != null)
            {
                Result  = Base64.encode(Imagen);
            }
        }

        gds_datos.CloseDataConnection();
        gds_datos.Destroy();

        return Result;
    }

}
