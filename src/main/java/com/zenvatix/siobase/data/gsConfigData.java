/*
 * Reads and writes application configuration values keyed by a class name and a code in table
 * t0_Configuracion, and keeps a static cache of them in Pairs. Class "CAJA" uses connection
 * "local", and every other class uses "main". GetConfig and GetConfigWithDefault answer from the
 * cache when they can; otherwise they query the table, cache the result and return it. SetConfig
 * inserts or updates the row and DelConfig deletes it, and each then updates the cache so later
 * reads agree with the change. Clear empties the cache so the next reads go back to the database.
 */
package com.zenvatix.siobase.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataConnections;
import com.zenvatix.siobase.data.database.gsGenericDataSource;

import java.util.ArrayList;

/**
 * Administrador de parametros de configuración
 */
public class gsConfigData {

    /**
     * Static and shared by every method. Entries are added only through setKeyValue, which keeps
     * one entry per class and code pair.
     */
    static ArrayList<Pair> Pairs = new ArrayList<Pair>();

    static public void Clear() {
        // Leaves the database alone and only makes the next read of each key query the table
        // again.
        Pairs.clear();
    }

    static private boolean keyExists(String Clase, String Codigo) {

        boolean r = false;

        if (Pairs == null) Pairs = new ArrayList<Pair>();

        for (int i = 0; i < Pairs.size(); i++)
            if (pBasics.isEquals(Clase, Pairs.get(i).Clase) && pBasics.isEquals(Codigo, Pairs.get(i).Codigo)) {
                r = true;
                break;
            }

        return r;

    }

    static private String getKeyValue(String Clase, String Codigo) {

        String r = "";

        if (Pairs == null) Pairs = new ArrayList<Pair>();

        for (int i = 0; i < Pairs.size(); i++)
            if (pBasics.isEquals(Clase, Pairs.get(i).Clase) && pBasics.isEquals(Codigo, Pairs.get(i).Codigo)) {
                r = Pairs.get(i).Valor;
                break;
            }

        return r;

    }

    /**
     * Updates the matching entry in place or appends a new one, so a key never gets a second
     * entry.
     */
    static private void setKeyValue(String Clase, String Codigo, String Value) {

        if (Pairs == null) Pairs = new ArrayList<Pair>();

        boolean fnd = false;
        for (int i = 0; i < Pairs.size(); i++)
            if (pBasics.isEquals(Clase, Pairs.get(i).Clase) && pBasics.isEquals(Codigo, Pairs.get(i).Codigo)) {
                Pairs.get(i).Valor = Value;
                fnd = true;
                break;
            }

        if (!fnd) {

            Pair np = new Pair();
            np.Clase = Clase;
            np.Codigo = Codigo;
            np.Valor = Value;
            Pairs.add(np);

        }

    }

    /**
     * Removes only the first match. That is enough because setKeyValue does not create duplicate
     * keys.
     */
    static private void removeKeyValue(String Clase, String Codigo) {

        if (Pairs == null) Pairs = new ArrayList<Pair>();

        for (int i = 0; i < Pairs.size(); i++)
            if (pBasics.isEquals(Clase, Pairs.get(i).Clase) && pBasics.isEquals(Codigo, Pairs.get(i).Codigo)) {
                Pairs.remove(i);
                break;
            }

    }


    /**
     * Obtiene un parametro de configuración de aplicación a partir de su código y de su nombre de grupo
     *
     * @param Clase  Clase
     * @param Codigo Código
     * @return String
     */
    static public String GetConfig(String Clase, String Codigo) {

        String valor;

        // With no data connections registered the value is empty and nothing is cached, so a read
        // after connections exist will still query the table.
        if (gsGenericDataConnections.DataConnections == null) {
            valor = "";
        } else if (gsGenericDataConnections.DataConnections.size() == 0) {
            valor = "";
        } else {

            if (keyExists(Clase, Codigo))
                valor = getKeyValue(Clase, Codigo);
            else {

                try {

                    String dCommand = "SELECT * FROM t0_Configuracion where Clase = '" + escapeLiteral(Clase) + "' and Codigo = '" + escapeLiteral(Codigo) + "'";

                    String CONID;
                    // Clase must not be null: equals on null throws, and the catch below turns
                    // that into an empty result.
                    if (Clase.equals("CAJA"))
                        CONID = "local";
                    else
                        CONID = "main";

                    gsGenericDataSource dt = new gsGenericDataSource(null);
                    dt.setConnectionId(CONID);
                    dt.setQuery(dCommand);
                    dt.ActivateDataConnection();

                    Cursor THECURSOR = dt.GetCursor().getCursor();

                    if (THECURSOR.getCount() <= 0)
                        valor = "";
                    else {
                        THECURSOR.moveToFirst();
                        // Only the first row is used if several rows share the same class and
                        // code.
                        valor = THECURSOR.getString(THECURSOR.getColumnIndex("Valor"));
                    }

                    THECURSOR.close();

                    dt.CloseDataConnection();
                    dt.Destroy();

                    // Reached only when the query succeeded, so a failure is not cached and the
                    // next call for this key retries.
                    setKeyValue(Clase, Codigo, valor);

                } catch (Exception ex) {

                    // Any failure while opening the connection, querying or reading the cursor
                    // gives an empty value.
                    valor = "";

                }

            }
        }

        return valor;

    }

    /**
     * Obtiene un parametro de configuración de aplicación a partir de su código y de su nombre de grupo
     *
     * @param Clase        Clase
     * @param Codigo       Código
     * @param DefaultValue Valor por defecto
     * @return String
     */
    static public String GetConfigWithDefault(String Clase, String Codigo, String DefaultValue) {

        String valor;

        // No connections gives an empty string here, not DefaultValue.
        if (gsGenericDataConnections.DataConnections == null) {
            valor = "";
        } else if (gsGenericDataConnections.DataConnections.size() == 0) {
            valor = "";
        } else {

            if (keyExists(Clase, Codigo))
                valor = getKeyValue(Clase, Codigo);
            else {

                String dCommand = "SELECT * FROM t0_Configuracion where Clase = '" + escapeLiteral(Clase) + "' and Codigo = '" + escapeLiteral(Codigo) + "'";

                String CONID;
                // There is no try in this method, so a null Clase or a failed query throws to the
                // caller, unlike GetConfig.
                if (Clase.equals("CAJA"))
                    CONID = "local";
                else
                    CONID = "main";

                gsGenericDataSource dt = new gsGenericDataSource(null);
                dt.setConnectionId(CONID);
                dt.setQuery(dCommand);
                dt.ActivateDataConnection();

                Cursor THECURSOR = dt.GetCursor().getCursor();

                if (THECURSOR.getCount() <= 0)
                    valor = DefaultValue;
                else {
                    THECURSOR.moveToFirst();
                    valor = THECURSOR.getString(THECURSOR.getColumnIndex("Valor"));
                }

                THECURSOR.close();

                dt.CloseDataConnection();
                dt.Destroy();

                setKeyValue(Clase, Codigo, valor);

            }
        }

        return valor;

    }

    /**
     * Elimina un parametro de configuración de la tabla de configuración
     *
     * @param Clase  Clase
     * @param Codigo Código
     */
    static public void DelConfig(String Clase, String Codigo) {

        String CONID;
        if (Clase.equals("CAJA"))
            CONID = "local";
        else
            CONID = "main";

        gsGenericDataSource dt = new gsGenericDataSource(null);
        dt.setConnectionId(CONID);
        dt.ActivateDataConnection();

        // The whole WHERE text is built here with quotes doubled, and no selection arguments are
        // passed.
        dt.Delete("t0_Configuracion", "Clase = '" + escapeLiteral(Clase) + "' and Codigo = '" + escapeLiteral(Codigo) + "'", null);

        dt.CloseDataConnection();
        dt.Destroy();

        // Dropping the cache entry makes the next read query the table again instead of returning
        // the deleted value.
        removeKeyValue(Clase, Codigo);

    }

    /**
     * Asigna un parametro de configuración de la tabla de configuración
     *
     * @param Clase  Clase
     * @param Codigo Código
     * @param Valor  Valor
     */
    static public Boolean SetConfig(String Clase, String Codigo, String Valor) {

        Boolean result;

        String CONID;
        if (Clase.equals("CAJA"))
            CONID = "local";
        else
            CONID = "main";

        String dCommand = "SELECT * FROM t0_Configuracion where Clase = '" + escapeLiteral(Clase) + "' and Codigo = '" + escapeLiteral(Codigo) + "'";

        gsGenericDataSource dt = new gsGenericDataSource(null);
        dt.setQuery(dCommand);
        dt.setConnectionId(CONID);
        dt.ActivateDataConnection();

        Cursor THECURSOR;

        try {

            // If the cursor cannot be obtained, the new value is still cached and false is
            // returned. Reads in this process then see the value although nothing was written to
            // the table.
            THECURSOR = dt.GetCursor().getCursor();

        } catch (Exception ex) {
            setKeyValue(Clase, Codigo, Valor);
            return false;
        }

        result = false;

        // With no row yet, all three columns are inserted; an existing row has only its Valor
        // updated.
        if (THECURSOR.getCount() <= 0) {

            ContentValues CV = new ContentValues();
            CV.put("Clase", Clase);
            CV.put("Codigo", Codigo);
            CV.put("Valor", Valor);

            result = dt.Insert("t0_Configuracion", CV);

        } else {

            ContentValues CV = new ContentValues();
            CV.put("Valor", Valor);

            result = dt.Modify("t0_Configuracion", CV, "Clase = '" + escapeLiteral(Clase) + "' and Codigo = '" + escapeLiteral(Codigo) + "'", null);

        }

        dt.CloseDataConnection();
        dt.Destroy();

        // Cached whether or not Insert or Modify succeeded, so the returned flag is the only sign
        // of a failed write.
        setKeyValue(Clase, Codigo, Valor);

        return result;

    }

    /**
     * Doubles each single quote for use inside a quoted SQL literal. A null input is returned as
     * null.
     */
    static private String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * One cache entry: a class name, a code and the value found or set for them.
     */
    static class Pair {
        String Clase;
        String Codigo;
        String Valor;
    }

}
