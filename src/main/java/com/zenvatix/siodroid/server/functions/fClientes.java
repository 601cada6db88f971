/*
 * Serves the customer table tm_Clientes on the "main" connection: it lists every row as a JSON
 * array, creates or updates a customer from Base64-encoded JSON, and proposes the next customer
 * code. Create and update share one path. GetClientStruct decodes and parses the text into an
 * sdCliente, and MapClientStructToContentValues turns its public fields into column values; a null
 * at either step yields "ERROR". The next code comes from scanning every existing code, so codes
 * containing letters still count.
 */
package com.zenvatix.siodroid.server.functions;

import android.content.ContentValues;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pCursor;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.sdCliente;
import com.zenvatix.siodroid.server.common.jSonUtils;

import java.lang.reflect.Field;
import java.text.DecimalFormat;

import org.json.JSONObject;
import org.kobjects.base64.Base64;

public class fClientes {

    /******************************************************************************************************
     *******************************************************************************************************
     ***************************************    C L I E N T E S   **********************************************
     *******************************************************************************************************
     ******************************************************************************************************/


    public String GetClientesList() {

        // ClientesList --------------------------------------------------------------------------

        gsGenericDataSource gds_datos = new gsGenericDataSource(null);
        gds_datos.setConnectionId("main");
        gds_datos.setQuery("SELECT * FROM tm_Clientes");
        gds_datos.ActivateDataConnection(false);
        String Result = "";
        Result += "[";

        // Each row is appended as JSON followed by a comma. With rows "a" and "b" the text becomes
        // "[a,b,", and the trim below yields "[a,b]".
        gds_datos.GetCursor().moveToFirst();
        while (!gds_datos.GetCursor().getCursor().isAfterLast()) {

            Result += jSonUtils.GetJson(pBasics.getRecord(gds_datos.GetCursor().getCursor())) + ",";

            gds_datos.GetCursor().moveToNext();
        }

        // With no rows the text is just "[". The trim empties it and the append makes it "]", so
        // an empty table returns an empty string rather than "[]".
        Result = Result.substring(0, Result.length() - 1);
        Result += "]";

        if ("]".equals(Result)) Result = "";

        gds_datos.CloseDataConnection();
        gds_datos.Destroy();

        // ---------------------------------------------------------------------------------------------

        return Result;
    }

    /**
     * Returns "OK" only when the insert succeeds. An empty or null argument, unparsable text or a
     * failed mapping all give "ERROR".
     */
    public String CreateCliente(String cliente){
        // CreateCliente -------------------------------------------------------------------------

        String Result;
        if (pBasics.isNotNullAndEmpty(cliente)){
            sdCliente CLIENTE = GetClientStruct(cliente);
            ContentValues CV = MapClientStructToContentValues(CLIENTE);
            if (CV != null) {
                gsGenericDataSource gds_datos = new gsGenericDataSource(null);
                gds_datos.setConnectionId("main");
                gds_datos.setQuery("SELECT * FROM tm_Clientes");
                gds_datos.setSilenced(true);
                boolean resultado = gds_datos.Insert("tm_Clientes", CV);
                gds_datos.CloseDataConnection();
                gds_datos.Destroy();
                Result = ((resultado)? "OK" : "ERROR");
            }
            else{
                Result = "ERROR";
            }
        }
        else{
            Result = "ERROR";
        }
        // ---------------------------------------------------------------------------------------------
        return Result;
    }

    /**
     * The row to update is found by the Codigo value inside the payload itself, so this call
     * cannot change a customer's code. Fields that are null in the payload are left out of the
     * values passed to Modify.
     */
    public String UpdateCliente(String cliente){
        // UpdateCliente -------------------------------------------------------------------------

        String Result;
        if (pBasics.isNotNullAndEmpty(cliente)){
            sdCliente CLIENTE = GetClientStruct(cliente);
            ContentValues CV = MapClientStructToContentValues(CLIENTE);
            if (CV != null) {
                String CODIGO = CV.getAsString("Codigo");
                gsGenericDataSource gds_datos = new gsGenericDataSource(null);
                gds_datos.setConnectionId("main");
                gds_datos.setQuery("SELECT * FROM tm_Clientes");
                gds_datos.setSilenced(true);
                boolean resultado = gds_datos.Modify("tm_Clientes", CV, "Codigo = ?" , new String[]{ CODIGO });
                gds_datos.CloseDataConnection();
                gds_datos.Destroy();
                Result = ((resultado)? "OK" : "ERROR");
            }
            else{
                Result = "ERROR";
            }
        }
        else{
            Result = "ERROR";
        }
        // ---------------------------------------------------------------------------------------------
        return Result;
    }
    /**
     * Returns null for a null customer or when reflection fails, and the callers map that null to
     * "ERROR".
     */
    protected ContentValues MapClientStructToContentValues (sdCliente cliente){
        // MapClientStructToContentValues --------------------------------------------------------
        ContentValues CV = null;

        if (cliente != null)
        {
            try {
                CV = objectToContentValues(cliente);
            } catch (Exception safe) {
            }

        }
        // ---------------------------------------------------------------------------------------------
        return CV;
    }
    /**
     * Copies each public field, inherited ones included, as text under its own name, so field
     * names must match column names. Only Double, Integer, String, Boolean, Long, Float and Short
     * values are kept; a null value or any other type is skipped, and serialVersionUID is excluded
     * by name. For example, an Integer field Codigo holding 12 becomes the entry Codigo = "12".
     */
    protected static ContentValues objectToContentValues(Object o) throws IllegalAccessException
    {
        ContentValues cv = new ContentValues();

        for (Field field : o.getClass().getFields())
        {
            if (pBasics.isEquals("serialVersionUID", field.getName())) continue;
            final Object value = field.get(o);

            if (value instanceof Double || value instanceof Integer || value instanceof String || value instanceof Boolean || value instanceof Long || value instanceof Float || value instanceof Short)    {
                cv.put(field.getName(), value.toString());
                Log.d("CVLOOP", field.getName() + ":" + value.toString());
            }
        }

        return cv;
    }
    /**
     * Decodes the text with the kobjects Base64 decoder, cleans it with cCommon.ClearJSONString,
     * checks that it is a JSON object and maps it with Gson. A null argument returns null, and so
     * does a parse failure, after printing the stack trace.
     */
    protected sdCliente GetClientStruct (String CLIENTE)
    {
        // GetClientStruct ---------------------------------------------------------------------

        sdCliente SDCLIENTE = null;

        if (CLIENTE == null) return SDCLIENTE;

        String jsonData = cCommon.ClearJSONString(new String(Base64.decode(CLIENTE)));

        GsonBuilder gsonb = new GsonBuilder();
        Gson gson = gsonb.create();
        if (jsonData.equals("")) SDCLIENTE = null;

        try {
            JSONObject json = new JSONObject(jsonData);
            SDCLIENTE = gson.fromJson(json.toString(), sdCliente.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // -----------------------------------------------------------------------------------------
        return SDCLIENTE;
    }
    /**
     * Answers the next customer code as whole-number text, one above the largest number found
     * among existing codes. The "#" pattern keeps grouping and decimals out of the text.
     */
    public String GetNextCliente() {

        // GetNextCliente ------------------------------------------------------------------------

        gsGenericDataSource gds_datos = new gsGenericDataSource(null);
        gds_datos.setConnectionId("main");
        // The column is aliased NEXT so that GetNextCode can find it by that name.
        gds_datos.setQuery("select Codigo \"NEXT\" from tm_Clientes");
        gds_datos.ActivateDataConnection(false);

        // Buscamos el maximo de codigos de clientes y lo incrementamos
        double valor = GetNextCode(gds_datos.GetCursor(), "NEXT");

        gds_datos.CloseDataConnection();
        gds_datos.Destroy();

        DecimalFormat UU = new DecimalFormat("#", psCommon.siodroidDecimalFormatSymbols);
        
        return UU.format(valor);

        // ---------------------------------------------------------------------------------------------
    }
    /**
     * Strips every non-digit from each value, keeps the largest resulting number and adds one;
     * values with no digits are ignored. For codes "C007", "12" and "A-3" the numbers are 7, 12
     * and 3, so the result is 13. Digits are joined, so "A1-B2" counts as 12. An empty cursor
     * gives 1, and so does a null cursor through the initial Result.
     */
    protected static double GetNextCode (pCursor cursor, String fieldName) {

        // GetNextCode ---------------------------------------------------------------------------
        double Result = 1;
        double maximo = 0;

        if (cursor != null) {
            cursor.getCursor().moveToFirst();

            while (!cursor.getCursor().isAfterLast()) {
                String cadena = cursor.getCursor().getString(cursor.getCursor().getColumnIndex(fieldName));

                if (pBasics.isNotNullAndEmpty(cadena)) {
                    String temporal = cadena.replaceAll("\\D+", "");

                    if (pBasics.isNotNullAndEmpty(temporal)) {
                        double value = Double.valueOf(temporal);
                        if (value > maximo) maximo = value;
                    }
                }

                cursor.getCursor().moveToNext();
            }

            ++maximo;

            Result = maximo;
        }

        return Result;
    }
    // -------------------------------------------------------------------------------------------------

}
