/*
 * Serves tm_MediosPago. One method returns all rows as a JSON array string, and the other returns
 * the full-size Imagen blob of one row, selected by Codigo, as Base64. Each call uses its own data
 * source on the "main" connection and closes it afterwards.
 */
package com.zenvatix.siodroid.server.functions;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.server.common.jSonUtils;

import org.kobjects.base64.Base64;

public class fMediosPago {

    public String GetMediosPagoList()
    {

        gsGenericDataSource gds_datos = new gsGenericDataSource(null);
        gds_datos.setConnectionId("main");
        gds_datos.setQuery("SELECT * FROM tm_MediosPago");
        gds_datos.ActivateDataConnection(false);

        String Result = "";

        Result = Result + "[";

        gds_datos.GetCursor().moveToFirst();
        while (!gds_datos.GetCursor().getCursor().isAfterLast())
        {

            Result = Result + jSonUtils.GetJson(pBasics.getRecord(gds_datos.GetCursor().getCursor()))  + ",";

            gds_datos.GetCursor().moveToNext();

        }

        // Cuts the last comma, or the opening bracket when no rows were read. In the second case
        // the result is "]", which is replaced by "".
        Result = Result.substring(0 , Result.length() - 1);
        Result = Result + "]";
        if ("]".equals(Result)) Result = "";

        gds_datos.CloseDataConnection();
        gds_datos.Destroy();


        return Result;
    }


    /**
     * Null comes back when no row has this Codigo or its Imagen is null. The image is encoded
     * unchanged, not reduced in resolution.
     */
    public String GetMediosPagoImage(String Codigo)
    {
        // escape quotes so the code cannot alter the query
        String CodigoSql = Codigo != null ? Codigo.replace("'", "''") : null;
        gsGenericDataSource gds_datos = new gsGenericDataSource(null);
        gds_datos.setConnectionId("main");
        gds_datos.setQuery("SELECT * FROM tm_MediosPago where Codigo = '" + CodigoSql + "'");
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
