/*
 * Serves cash-box requests: it reads a customer balance, deletes one line of td_LineasParte, or
 * replaces such a line with one parsed from JSON. Both write methods use the "training" connection
 * when the training flag is "S" and "main" otherwise, then open the connection, run their
 * statements, and close and destroy each data source. They answer with the quoted text "OK" or
 * "KO" followed by a newline. Any exception along the way becomes "KO".
 */
package com.zenvatix.siodroid.server.functions;

import android.content.ContentValues;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.cCliente;
import com.zenvatix.siodroid.commons.persistence.sdMovimientoCaja;

import org.json.JSONObject;

public class fCaja {

    /**
     * Returns the balance as Java's decimal text of a double, so a balance of 12.5 yields "12.5".
     * The flag counts as training only when it equals "S".
     */
    public String GetSaldo (String TRAINING, String CODIGO){
        boolean IsTraining = pBasics.isEquals("S", TRAINING);
        Double saldo = cCliente.GetSaldoCliente(IsTraining, CODIGO).doubleValue();
        String RESULTADO = String.valueOf(saldo);
        return RESULTADO;
    }

    /**
     * Parameters are used as given, without the Base64 decoding that MovimientoCajaSet applies. A
     * row matches only on all three of box code, part code and line. A null TRAINING makes the
     * switch throw a NullPointerException, which the catch turns into "KO".
     */
    public String MovimientoCajaDelete(String TRAINING, String CODIGOCAJA, String CODIGOPARTE, String LINEA){
        String RESULTADO = "\"KO\"\n";
        try {
            gsGenericDataSource GDS = new gsGenericDataSource(null);
            switch (TRAINING){
                case "S":
                    GDS.setConnectionId("training");
                    break;
                default:
                    GDS.setConnectionId("main");
                    break;
            }

            GDS.ActivateDataConnection();

            GDS.Delete("td_LineasParte", "CodigoCaja = ? and CodigoParte = ? and Linea = ?",
                    new String[] { CODIGOCAJA, CODIGOPARTE, LINEA });
            GDS.CloseDataConnection();
            GDS.Destroy();
            RESULTADO = "\"OK\"\n";
        }
        catch (Exception e){
            RESULTADO = "\"KO\"\n";
        }

        return RESULTADO;

    }

    /**
     * The request's box, part and line codes choose the row to delete, while the inserted row
     * takes every key and value from the JSON movement, so the two keys need not match. All five
     * parameters are Base64 text, and the four codes are decoded only when non-empty. A null
     * MOVIMIENTO skips all of this and returns "KO".
     */
    public String MovimientoCajaSet (String TRAINING, String CODIGOCAJA, String CODIGOPARTE, String LINEA, String MOVIMIENTO){
        String RESULTADO = "\"KO\"\n";

        try {

            sdMovimientoCaja MC = null;
            if (MOVIMIENTO != null){

                if (pBasics.isNotNullAndEmpty(TRAINING))    TRAINING = cCommon.ClearJSONString(new String(Base64.decode(TRAINING, Base64.DEFAULT)));
                if (pBasics.isNotNullAndEmpty(CODIGOCAJA))  CODIGOCAJA = cCommon.ClearJSONString(new String(Base64.decode(CODIGOCAJA, Base64.DEFAULT)));
                if (pBasics.isNotNullAndEmpty(CODIGOPARTE)) CODIGOPARTE = cCommon.ClearJSONString(new String(Base64.decode(CODIGOPARTE, Base64.DEFAULT)));
                if (pBasics.isNotNullAndEmpty(LINEA))       LINEA = cCommon.ClearJSONString(new String(Base64.decode(LINEA, Base64.DEFAULT)));

                // An exception thrown while decoding here or above does not reach the fallback
                // below; it leaves through the outer catch as "KO".
                String jsonstr = cCommon.ClearJSONString(new String(Base64.decode(MOVIMIENTO, Base64.DEFAULT)));
                GsonBuilder gsonb = new GsonBuilder();
                Gson gson = gsonb.create();
                if (jsonstr.equals("")) MC = null;

                try{
                    // Parsing through JSONObject first means the text must be a JSON object. Gson
                    // then fills sdMovimientoCaja from its fields by name.
                    JSONObject json = new JSONObject(jsonstr);
                    MC = gson.fromJson(json.toString(), sdMovimientoCaja.class);
                }catch (Exception ex) {
                    // Si no viene en Base64 se intenta con el texto tal cual
                    jsonstr = cCommon.ClearJSONString(MOVIMIENTO);
                    gsonb = new GsonBuilder();
                    gson = gsonb.create();
                    if (jsonstr.equals("")) MC = null;

                    // If the raw text fails too, the empty catch leaves MC null and the method
                    // answers "KO".
                    try{
                        JSONObject json = new JSONObject(jsonstr);
                        MC = gson.fromJson(json.toString(), sdMovimientoCaja.class);
                    }catch (Exception ex2) {
                        ;
                    }
                }
            }
            if (MC == null){
                RESULTADO = "\"KO\"\n";
            }
            else {
                gsGenericDataSource GDS = new gsGenericDataSource(null);
                // TRAINING was Base64-decoded above, so the client must send the encoded form of
                // "S" to reach the training connection.
                switch (TRAINING){
                    case "S":
                        GDS.setConnectionId("training");
                        break;
                    default:
                        GDS.setConnectionId("main");
                        break;
                }

                GDS.ActivateDataConnection();

                // The delete and the insert run in one transaction on the shared connection, so a
                // failed insert rolls the delete back.
                GDS.StartTransaction();
                GDS.Delete("td_LineasParte", "CodigoCaja = ? and CodigoParte = ? and Linea = ?",
                        new String[] { CODIGOCAJA, CODIGOPARTE, LINEA });
                GDS.CloseDataConnection();
                GDS.Destroy();
                // Eleven columns are copied one by one from the parsed movement; a column not
                // listed here is not written.
                ContentValues CV = new ContentValues();

                CV.put("CodigoCaja", MC.CodigoCaja);
                CV.put("CodigoParte", MC.CodigoParte);
                CV.put("Linea", MC.Linea);
                CV.put("UsuarioCreacion", MC.UsuarioCreacion);
                CV.put("Tipo", MC.Tipo);
                CV.put("Nombre", MC.Nombre);
                CV.put("ImporteTotal", MC.ImporteTotal);
                CV.put("Estado", MC.Estado);
                CV.put("Analitica", MC.Analitica);
                CV.put("MedioPago", MC.MedioPago);
                CV.put("FechaCreacion", MC.FechaCreacion);

                // The insert uses a new data source on the same connection, which still holds the
                // transaction begun before the delete. If the insert fails, the result is "KO" and
                // the old line is kept.
                GDS = new gsGenericDataSource(null);
                switch (TRAINING){
                    case "S":
                        GDS.setConnectionId("training");
                        break;
                    default:
                        GDS.setConnectionId("main");
                        break;
                }

                GDS.ActivateDataConnection();
                boolean inserted = GDS.Insert("td_LineasParte", CV);
                if (inserted) GDS.CommitTransaction();
                else GDS.RollbackTransaction();
                GDS.CloseDataConnection();
                GDS.Destroy();
                // RESULTADO keeps its initial "KO" when the insert reports false.
                if (inserted) RESULTADO = "\"OK\"\n";

            }
        }
        catch (Exception e){
            RESULTADO = "\"KO\"\n";
        }

        return RESULTADO;
        
    }

}
