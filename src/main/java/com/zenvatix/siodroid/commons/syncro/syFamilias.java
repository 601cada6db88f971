/*
 * Fetches family records from familias/getlist as sdFamilia objects. For a given family code it
 * also fetches an image from familias/getimagenhires, sent as Base64 text and returned as decoded
 * bytes.
 */
package com.zenvatix.siodroid.commons.syncro;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.sdFamilia;

import org.json.JSONArray;

public class syFamilias {

    /**
     * Returns null after a null reply or a parse failure, and "IOERROR" for that marker. Returns
     * an empty array for a reply that fails pBasics.isNotNullAndEmpty, and otherwise the parsed
     * sdFamilia array.
     */
    public static Object getFamilias(){
        Object result = null;

        String serviceurl = cCommon.URL + "familias/getlist";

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
                        sdFamilia[] jsonfamilias = gson.fromJson(json.toString(), sdFamilia[].class);
                        result = jsonfamilias;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else{
                result = new sdFamilia[0];
            }
        }else{
            result = null;
        }

        return result;
    }

    /**
     * The code is appended to the URL unchanged. Returns the decoded bytes, or "IOERROR" for that
     * marker. Returns null when the reply is empty or its Base64 is malformed, because the
     * IllegalArgumentException from Base64.decode is caught and ignored. The request is not
     * wrapped in any catch.
     */
    public static Object getFamiliaImage(String CODIGO){
        Object result = null;
        String response = cCommon.ClearJSONString(RestClient.doGet(cCommon.URL + "familias/getimagenhires/" + CODIGO));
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
