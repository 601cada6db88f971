/*
 * Reads company data from t0_Empresa on the "main" connection: every row as a JSON array text, and
 * the Imagen column of the first row as Base64 text. Both methods open a data source, read through
 * its cursor, then close and destroy it.
 */
package com.zenvatix.siodroid.server.functions;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siodroid.server.common.jSonUtils;

import org.kobjects.base64.Base64;

public class fDataInfoEmpresa {

    public String GetDataInfoEmpresaList(){

        // GetDataInfoEmpresaList ----------------------------------------------------------------
        gsGenericDataSource gds_tarifas  = new gsGenericDataSource(null);
        gds_tarifas.setConnectionId("main");
        gds_tarifas.setQuery("SELECT * FROM t0_Empresa");

        gds_tarifas.ActivateDataConnection(false);
        String Result = "";
        Result += "[";

        gds_tarifas.GetCursor().moveToFirst();
        while (!gds_tarifas.GetCursor().getCursor().isAfterLast()){

            Result += jSonUtils.GetJson(pBasics.getRecord(gds_tarifas.GetCursor().getCursor())) + ",";

            gds_tarifas.GetCursor().moveToNext();
        }

        // Removes the trailing comma. With no rows it removes the opening bracket instead, and the
        // check below then returns an empty string.
        Result = Result.substring(0, Result.length() -1);
        Result += "]";

        if ("]".equals(Result)) Result = "";

        gds_tarifas.CloseDataConnection();
        gds_tarifas.Destroy();
        // ---------------------------------------------------------------------------------------------
        return Result;

    }

    public String GetDataInfoEmpresaImage(){
        // GetDataInfoEmpresaImage ----------------------------------------------------------------
        gsGenericDataSource gds_articulos  = new gsGenericDataSource(null);
        gds_articulos.setConnectionId("main");
        gds_articulos.setQuery("SELECT * FROM t0_Empresa");

        gds_articulos.ActivateDataConnection(false);
        String Result = null;

        // Only the first row's image is read, and it is encoded with the kobjects Base64 encoder.
        // With no rows or a null Imagen the method returns null.
        if (gds_articulos.GetCursor().getCursor().getCount() > 0)
        {
            gds_articulos.GetCursor().getCursor().moveToFirst();

            byte[] Imagen = gds_articulos.GetCursor().getBlob("Imagen");

            if (Imagen != null)
                Result = Base64.encode(Imagen);
        }

        gds_articulos.CloseDataConnection();
        gds_articulos.Destroy();
        // ---------------------------------------------------------------------------------------------
        return Result;

    }
}
