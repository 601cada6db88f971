package com.zenvatix.siobase.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;

import java.util.ArrayList;

/**
 * Configuración por región: the region the till works in (CLNT/REGION, set at start-up) and the
 * features that region allows or requires (NIF, REPRINT_TICKET, TICKET_REGALO, ...).
 * The parameters are read from t0_ParametrosByRegion (REGION, PARAMETRO, VALOR) on the "reg"
 * connection; a row with REGION = '*' applies to every region that has no row of its own.
 */
public class gsRegionData {

    static String SelectedRegion = "";

    static ArrayList<Pair> Pairs = new ArrayList<Pair>();

    /**
     * Código de la región seleccionada ("" while none is set)
     */
    static public String getSelectedRegion() {
        return SelectedRegion;
    }

    /**
     * Selecciona la región; the parameters read for the previous one are forgotten
     */
    static public void setSelectedRegion(String region) {
        SelectedRegion = region == null ? "" : region;
        Pairs.clear();
    }

    /**
     * VALOR of the row for this region, or null when there is none (or no such table).
     */
    static private String readValue(String Region, String Parametro) {
        return readFirst("reg", "SELECT VALOR FROM t0_ParametrosByRegion WHERE REGION = ? AND PARAMETRO = ?", new String[]{Region, Parametro});
    }

    /**
     * First column of the first row the query gives on that connection, or null when there is none
     * (or no such table).
     */
    static String readFirst(String connectionId, String sql, String[] args) {

        gsGenericDataSource dt = new gsGenericDataSource(null);
        dt.setConnectionId(connectionId);
        dt.ActivateDataConnection();

        String valor = null;
        if (dt.ConnectionStuff != null && dt.ConnectionStuff.Database != null) {
            Cursor C = null;
            try {
                C = dt.ConnectionStuff.Database.rawQuery(sql, args);
                if (C.moveToFirst())
                    valor = C.getString(0);
            } catch (SQLiteException e) {
                valor = null;
            } finally {
                if (C != null) C.close();
            }
        }

        dt.CloseDataConnection();
        dt.Destroy();

        return valor;
    }

    /**
     * Devuelve el valor de un parametro de la región seleccionada ("" when neither the region nor
     * '*' gives one)
     */
    static private String GetConfig(String Parametro) {

        for (Pair P : Pairs)
            if (pBasics.isEquals(P.Parametro, Parametro))
                return P.Valor;

        String valor = readValue(SelectedRegion, Parametro);
        if (valor == null)
            valor = readValue("*", Parametro);
        if (valor == null)
            valor = "";

        Pair np = new Pair();
        np.Parametro = Parametro;
        np.Valor = valor;
        Pairs.add(np);

        return valor;
    }

    /**
     * Obtiene un parametro de tipo lógico de la región seleccionada: true when its value is "S"
     *
     * @param Parametro Parametro
     * @return boolean
     */
    static public boolean GetConfigBoolean(String Parametro) {
        return pBasics.isEquals(GetConfig(Parametro), "S");
    }

    static class Pair {
        public String Parametro;
        public String Valor;
    }
}
