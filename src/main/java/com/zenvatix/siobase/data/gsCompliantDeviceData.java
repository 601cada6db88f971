/*
 * Looks up per-device configuration values by a compliant code and a device name in table
 * t0_ParametrosByDevice on connection "dev", and caches each answer in the static Pairs list.
 * GetConfig answers repeated keys from the cache. On a miss it queries the exact compliant; if
 * that gives an empty value, it queries the row stored under compliant '*' for the same device. It
 * then caches the result, even when empty. The public GetConfigBoolean overloads read that value
 * as a flag that is false only when it equals "N". One overload takes the compliant code from the
 * device identifier supplied by pCompliant.
 */
package com.zenvatix.siobase.data;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCompliant;
import com.zenvatix.siobase.data.database.gsGenericDataSource;

import java.util.ArrayList;

/**
 * Configuración por Compliant
 */
public class gsCompliantDeviceData {

    /**
     * Static and shared by all callers, and no method here clears it. A value read once is kept
     * for the life of the process, even if the table changes.
     */
    static ArrayList<Pair> Pairs = new ArrayList<Pair>();

    static private boolean keyExists(String Compliant, String Dispositivo) {

        boolean r = false;

        if (Pairs == null) Pairs = new ArrayList<Pair>();

        for (int i = 0; i < Pairs.size(); i++)
            if (pBasics.isEquals(Compliant, Pairs.get(i).Compliant) && pBasics.isEquals(Dispositivo, Pairs.get(i).Dispositivo)) {
                r = true;
                break;
            }

        return r;

    }

    static private String getKeyValue(String Compliant, String Dispositivo) {

        String r = "";

        if (Pairs == null) Pairs = new ArrayList<Pair>();

        for (int i = 0; i < Pairs.size(); i++)
            if (pBasics.isEquals(Compliant, Pairs.get(i).Compliant) && pBasics.isEquals(Dispositivo, Pairs.get(i).Dispositivo)) {
                r = Pairs.get(i).Valor;
                break;
            }

        return r;

    }

    /**
     * Updates the first matching entry in place or appends a new one. Since only this method adds
     * to the list, each compliant and device pair has at most one entry.
     */
    static private void setKeyValue(String Compliant, String Dispositivo, String Valor) {

        if (Pairs == null) Pairs = new ArrayList<Pair>();

        boolean fnd = false;
        for (int i = 0; i < Pairs.size(); i++)
            if (pBasics.isEquals(Compliant, Pairs.get(i).Compliant) && pBasics.isEquals(Dispositivo, Pairs.get(i).Dispositivo)) {
                Pairs.get(i).Valor = Valor;
                fnd = true;
                break;
            }

        if (!fnd) {

            Pair np = new Pair();
            np.Compliant = Compliant;
            np.Dispositivo = Dispositivo;
            np.Valor = Valor;
            Pairs.add(np);

        }

    }

    /**
     * Devuelve un parametro de configuración a partir del nombre parametro y del nombrel del dispositivo asociado al compliant
     *
     * @param Compliant   Compliant
     * @param Dispositivo Dispositivo
     * @return String
     */
    static private String GetConfig(String Compliant, String Dispositivo) {

        String valor;

        // A cached empty value is still a hit, so a key with no row is queried only once.
        if (keyExists(Compliant, Dispositivo))
            valor = getKeyValue(Compliant, Dispositivo);
        else {

            String CONID = "dev";

            // escapeLiteral doubles single quotes, so a value a'b is written as 'a''b' inside the
            // SQL literal.
            String dCommand = "SELECT * FROM t0_ParametrosByDevice where COMPLIANT = '" + escapeLiteral(Compliant) + "' and DISPOSITIVO = '" + escapeLiteral(Dispositivo) + "'";

            gsGenericDataSource dt = new gsGenericDataSource(null);
            dt.setConnectionId(CONID);
            dt.setQuery(dCommand);
            dt.ActivateDataConnection();

            // A missing row and a row whose VALOR is empty both leave valor empty, and an empty
            // valor sends the lookup on to the '*' fallback below.
            if (dt.GetCursor().getCount() <= 0)
                valor = "";
            else {
                dt.GetCursor().moveToFirst();
                valor = dt.GetCursor().getString("VALOR");
            }

            dt.CloseDataConnection();
            dt.Destroy();

            if (pBasics.isEquals(valor, "")) {

                // The fallback row is stored under compliant '*' and serves every compliant for
                // this device.
                dCommand = "SELECT * FROM t0_ParametrosByDevice where COMPLIANT = '*' and DISPOSITIVO = '" + escapeLiteral(Dispositivo) + "'";

                dt = new gsGenericDataSource(null);
                dt.setConnectionId(CONID);
                dt.setQuery(dCommand);
                dt.ActivateDataConnection();

                if (dt.GetCursor().getCount() <= 0)
                    valor = "";
                else {
                    dt.GetCursor().moveToFirst();
                    valor = dt.GetCursor().getString("VALOR");
                }

                dt.CloseDataConnection();
                dt.Destroy();

            }

            if (!pBasics.isNotNullAndEmpty(valor)) {

                dCommand = "SELECT * FROM t0_ParametrosByDevice where (COMPLIANT <> '*') and (COMPLIANT <> '" + escapeLiteral(Compliant) + "') and DISPOSITIVO = '" + escapeLiteral(Dispositivo) + "'";

                dt = new gsGenericDataSource(null);
                dt.setConnectionId(CONID);
                dt.setQuery(dCommand);
                dt.ActivateDataConnection();

                if (dt.GetCursor().getCount() <= 0)
                    valor = "";
                else {
                    valor = "";
                }

                dt.CloseDataConnection();
                dt.Destroy();

            }

            // The result is cached whatever the lookups produced, an empty string included, so
            // later calls skip the database.
            setKeyValue(Compliant, Dispositivo, valor);

        }

        return valor;

    }

    /**
     * Obtiene un parametro de configuración de tipo lógico
     *
     * @param Compliant   Compliant
     * @param Dispositivo Dispositivo
     * @return boolean
     */
    static public boolean GetConfigBoolean(String Compliant, String Dispositivo) {
        // True for any value other than "N": a missing row gives "" and so true, and "S" also
        // gives true.
        return !pBasics.isEquals(GetConfig(Compliant, Dispositivo), "N");
    }

    /**
     * Obtiene un parametro de configuración de tipo lógico a partir del nombre del dispositivo
     *
     * @param Dispositivo Dispositivo
     * @return boolean
     */
    static public boolean GetConfigBoolean(String Dispositivo) {
        // Same rule, but the compliant code is derived from this device's identifier through
        // pCompliant.
        return !pBasics.isEquals(GetConfig(pCompliant.getCodeFromIdentifier(pCompliant.getDeviceIdentifier()), Dispositivo), "N");
    }

    static private String escapeLiteral(String value) {
        // Doubles each single quote so the value can sit inside a quoted SQL literal. A null input
        // is returned as null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * One cache entry: a compliant code, a device name and the value found for them.
     */
    static class Pair {
        public String Compliant;
        public String Dispositivo;
        public String Valor;
    }

}
