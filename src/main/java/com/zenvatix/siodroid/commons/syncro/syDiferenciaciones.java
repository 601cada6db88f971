/*
 * Downloads two lists from the diferenciaciones endpoints: the entries as sdDiferenciaciones and
 * their values as sdDiferenciacionesValores. Both methods follow the same steps: a GET, cleaning
 * with cCommon.ClearJSONString, a check for the "IOERROR" marker and parsing of a JSON array with
 * Gson. They share no state, so they can be called in either order.
 */
package com.zenvatix.siodroid.commons.syncro;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.sdDiferenciaciones;
import com.zenvatix.siodroid.commons.persistence.sdDiferenciacionesValores;

import org.json.JSONArray;

public class syDiferenciaciones {

    /**
     * Returns null when the reply is null or cannot be parsed as a JSON array, and "IOERROR" for
     * that marker. Returns an empty array when the cleaned reply fails pBasics.isNotNullAndEmpty,
     * and the parsed sdDiferenciaciones array otherwise.
     */
    public static Object getDiferenciaciones(){
        Object result = null;

        String serviceurl = cCommon.URL + "diferenciaciones/getlist";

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
                        JSONArray json = new JSONArray(jsontext);
                        sdDiferenciaciones[] jsondiferenciaciones = gson.fromJson(json.toString(), sdDiferenciaciones[].class);
                        result = jsondiferenciaciones;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else{
                result = new sdDiferenciaciones[0];
            }
        }else{
            result = null;
        }

        return result;
    }

    /**
     * Has the same outcomes as getDiferenciaciones, but reads the getvalueslist endpoint into
     * sdDiferenciacionesValores.
     */
    public static Object getDiferenciacionesValores(){
        Object result = null;

        String serviceurl = cCommon.URL + "diferenciaciones/getvalueslist";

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
                        // A reply that is not a JSON array throws here, so the catch leaves the
                        // result null.
                        JSONArray json = new JSONArray(jsontext);
                        sdDiferenciacionesValores[] jsondiferenciacionesvalores = gson.fromJson(json.toString(), sdDiferenciacionesValores[].class);
                        result = jsondiferenciacionesvalores;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else{
                result = new sdDiferenciacionesValores[0];
            }
        }else{
            result = null;
        }

        return result;
    }

}
