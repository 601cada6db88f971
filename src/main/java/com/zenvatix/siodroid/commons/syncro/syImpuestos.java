/*
 * Downloads the tax list from impuestos/getlist and maps the JSON array onto sdImpuesto objects
 * with Gson.
 */
package com.zenvatix.siodroid.commons.syncro;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.sdImpuesto;

import org.json.JSONArray;

public class syImpuestos {

    /**
     * Returns null after a null reply or a parse failure, and "IOERROR" when the cleaned reply is
     * that marker. Returns an empty sdImpuesto array when the cleaned reply fails
     * pBasics.isNotNullAndEmpty, and otherwise the parsed array.
     */
    public static Object getImpuestos(){
        Object result = null;

        String serviceurl = cCommon.URL + "impuestos/getlist";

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
                        // Parsing with JSONArray first rejects non-array text, so the catch leaves
                        // the result null.
                        JSONArray json = new JSONArray(jsontext);
                        sdImpuesto[] jsonimpuestos = gson.fromJson(json.toString(), sdImpuesto[].class);
                        result = jsonimpuestos;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else{
                result = new sdImpuesto[0];
            }
        }else{
            result = null;
        }

        return result;
    }

}
