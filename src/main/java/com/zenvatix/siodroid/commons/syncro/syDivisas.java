/*
 * Fetches the currency list from divisas/getlist as sdDivisa objects. For a given currency code it
 * also fetches an image from divisas/getimagen, sent as Base64 text and returned as decoded bytes.
 */
package com.zenvatix.siodroid.commons.syncro;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.sdDivisa;

import org.json.JSONArray;

public class syDivisas {

    /**
     * Returns null for a null reply or a parse failure, and "IOERROR" for that marker. Returns an
     * empty array for a reply that fails pBasics.isNotNullAndEmpty, and otherwise the parsed
     * array.
     */
    public static Object getDivisas(){
        Object result = null;

        String serviceurl = cCommon.URL + "divisas/getlist";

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
                        sdDivisa[] jsondivisas = gson.fromJson(json.toString(), sdDivisa[].class);
                        result = jsondivisas;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else{
                result = new sdDivisa[0];
            }
        }else{
            result = null;
        }

        return result;
    }

    /**
     * CODIGO is appended to the URL unchanged, so code 7 requests divisas/getimagen/7. Returns the
     * decoded bytes, or "IOERROR" for that marker. Returns null when the reply is empty or not
     * valid Base64, because the IllegalArgumentException from Base64.decode is caught and ignored.
     * Unlike syDataInfoEmpresa.getImage, no outer catch surrounds the request.
     */
    public static Object getDivisaImage(String CODIGO){
        Object result = null;
        String response = cCommon.ClearJSONString(RestClient.doGet(cCommon.URL + "divisas/getimagen/" + CODIGO));
        if (pBasics.isNotNullAndEmpty(response)){
            if (response.equals("IOERROR")) {
                result = "IOERROR";
            }else{
                try {
                    byte[] encodebyte = Base64.decode(response, Base64.DEFAULT);
                    result = encodebyte;
                }catch (IllegalArgumentException IAE){

                }
            }
        }
        return result;
    }

}
