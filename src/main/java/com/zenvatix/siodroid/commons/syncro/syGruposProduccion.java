/*
 * Downloads the gruposproduccion/getlist list and maps its JSON array onto sdGrupoProduccion
 * objects with Gson.
 */
package com.zenvatix.siodroid.commons.syncro;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.sdGrupoProduccion;

import org.json.JSONArray;

public class syGruposProduccion {

    /**
     * Outcomes are told apart by runtime type. The result is null for a null reply or a parse
     * failure, the string "IOERROR" for that marker, an empty array when the cleaned reply fails
     * pBasics.isNotNullAndEmpty, or the parsed array.
     */
    public static Object getGruposProduccion(){
        Object result = null;

        String serviceurl = cCommon.URL + "gruposproduccion/getlist";

        String response = RestClient.doGet(serviceurl);

        if (response != null) {
            String jsontext = cCommon.ClearJSONString(response);

            GsonBuilder gsonb = new GsonBuilder();
            Gson gson = gsonb.create();

            if (pBasics.isNotNullAndEmpty(jsontext)) {
                if (jsontext.equals("IOERROR")) {
                    result = "IOERROR";
                } else {
                    try {
                        // Non-array text fails in the JSONArray constructor, so Gson never sees it
                        // and the result stays null.
                        JSONArray json = new JSONArray(jsontext);
                        sdGrupoProduccion[] jsongp = gson.fromJson(json.toString(), sdGrupoProduccion[].class);
                        result = jsongp;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else{
                result = new sdGrupoProduccion[0];
            }
        }else{
            result = null;
        }

        return result;
    }

}
