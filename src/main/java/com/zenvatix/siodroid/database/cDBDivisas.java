/*
 * Reads currency rows from the tm_Divisas table on the main connection and returns the first match
 * as a ContentValues, or null when no row matches. Each query opens a data source, reads the first
 * row, then closes the cursor, the connection and the source in that order. GetDefaultDivisa
 * chains a config lookup into the code search.
 */
package com.zenvatix.siodroid.database;

import android.content.ContentValues;

import com.zenvatix.siobase.common.advCursor;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;

public class cDBDivisas {

    public static ContentValues GetFirstDivisa() {

        ContentValues CV = null;
        gsGenericDataSource VACT = new gsGenericDataSource(null);
        VACT.setConnectionId("main");
        // Takes only the first active row, and with no ORDER BY the database decides which row
        // comes first.
        VACT.setQuery("SELECT * from tm_Divisas where Estado = 'S'");

        // Acrivo la conexion a datos
        VACT.ActivateDataConnection();
        advCursor THECURSOR = VACT.GetCursor().getCursor();

        if (THECURSOR.getCount() > 0) {
            THECURSOR.moveToFirst();
            CV = pBasics.getRecord(THECURSOR);
        }

        THECURSOR.close();
        VACT.CloseDataConnection();
        VACT.Destroy();

        return CV;
    }

    public static ContentValues GetDivisa(String Codigo) {

        ContentValues CV = null;
        gsGenericDataSource VACT = new gsGenericDataSource(null);
        VACT.setConnectionId("main");
        // las comillas simples se duplican para que el codigo no rompa la consulta
        String CodigoSeguro = Codigo == null ? null : Codigo.replace("'", "''");
        // Doubling quotes keeps a code such as O'R as the literal O''R inside the quotes; a null
        // code is concatenated as the text null.
        VACT.setQuery("SELECT * from tm_Divisas where Codigo = '" + CodigoSeguro + "'");

        // Acrivo la conexion a datos
        VACT.ActivateDataConnection();
        advCursor THECURSOR = VACT.GetCursor().getCursor();

        if (THECURSOR.getCount() > 0) {
            THECURSOR.moveToFirst();
            CV = pBasics.getRecord(THECURSOR);
        }

        THECURSOR.close();
        VACT.CloseDataConnection();
        VACT.Destroy();

        return CV;
    }

    public static ContentValues GetDefaultDivisa() {
        ContentValues CV = null;

        // An empty or missing CLNT DIVISA setting returns null without querying.
        String DivisaActual = gsConfigData.GetConfig("CLNT", "DIVISA");

        if (pBasics.isNotNullAndEmpty(DivisaActual)) {
            CV = GetDivisa(DivisaActual);
        } else {
            CV = null;
        }

        return CV;
    }


}
