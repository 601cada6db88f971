/*
 * Downloads the discount list from descuentos/getlist and maps the JSON array onto sdDescuento
 * objects with Gson.
 */
package com.zenvatix.siodroid.commons.syncro;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.sdDescuento;

import org.json.JSONArray;

public class syDescuentos {

    /**
     * The result is null after a null reply or a parse failure, and "IOERROR" for that marker. It
     * is an empty sdDescuento array when the cleaned reply fails pBasics.isNotNullAndEmpty, and
     * the parsed array otherwise.
     */
    public static Object getDescuentos(){
        Object result = null;

        String serviceurl = cCommon.URL + "descuentos/getlist";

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
                        // Building a JSONArray first makes non-array text fail here and leave the
                        // result null.
                        JSONArray json = new JSONArray(jsontext);
                        sdDescuento[] jsondescuentos = gson.fromJson(json.toString(), sdDescuento[].class);
                        result = jsondescuentos;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else{
                result = new sdDescuento[0];
            }
        }else{
            result = null;
        }

        return result;
    }

}
