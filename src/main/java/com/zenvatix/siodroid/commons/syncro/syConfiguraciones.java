/*
 * Downloads the configuration list from configuracion/getlist and maps the JSON array onto
 * sdConfiguracion objects with Gson.
 */
package com.zenvatix.siodroid.commons.syncro;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.sdConfiguracion;

import org.json.JSONArray;

public class syConfiguraciones {

    /**
     * The runtime type of the result tells the outcome. It is null if the request returned null or
     * parsing failed, and the string "IOERROR" when the cleaned reply equals that marker. It is an
     * empty array when the cleaned reply fails pBasics.isNotNullAndEmpty, and otherwise the parsed
     * array.
     */
    public static Object getConfiguraciones(){
        Object result = null;

        String serviceurl = cCommon.URL + "configuracion/getlist";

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
                        // Text that is not a JSON array throws in this constructor, leaving the
                        // result null.
                        JSONArray json = new JSONArray(jsontext);
                        sdConfiguracion[] jsonconfiguraciones = gson.fromJson(json.toString(), sdConfiguracion[].class);
                        result = jsonconfiguraciones;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else{
                result = new sdConfiguracion[0];
            }
        }else{
            result = null;
        }

        return result;
    }

}
