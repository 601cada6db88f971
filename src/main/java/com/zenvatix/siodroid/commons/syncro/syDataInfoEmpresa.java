/*
 * Fetches company data records and a company image from the datainfoempresa endpoints. The record
 * list is parsed into sdDataInfoEmpresa objects by the same GET, clean, marker check and Gson
 * steps as the other list downloads. The image arrives as Base64 text and is returned as decoded
 * bytes.
 */
package com.zenvatix.siodroid.commons.syncro;

import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.sdDataInfoEmpresa;

import org.json.JSONArray;

public class syDataInfoEmpresa {

    /**
     * Returns null on a null reply or a parse failure, and "IOERROR" for that marker. Returns an
     * empty array for a reply that fails pBasics.isNotNullAndEmpty, and otherwise the parsed
     * array.
     */
    public static Object getDataInfoEmpresa(){
        Object result = null;

        String serviceurl = cCommon.URL + "datainfoempresa/getlist";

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
                        sdDataInfoEmpresa[] jsonempresas = gson.fromJson(json.toString(), sdDataInfoEmpresa[].class);
                        result = jsonempresas;
                        // Logs the number of parsed records under the tag "TAG".
                        Log.i("TAG", String.valueOf(jsonempresas.length));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else{
                result = new sdDataInfoEmpresa[0];
            }
        }else{
            result = null;
        }

        return result;
    }

    /**
     * Returns the decoded image bytes, or "IOERROR" for that marker. Returns null when the reply
     * is empty or is not valid Base64. Any exception thrown while fetching or cleaning the reply
     * is swallowed by the outer catch and also yields null.
     */
    public static Object getImage(){
        Object result = null;
        try {
            String serviceurl = cCommon.URL + "datainfoempresa/getimagen";
            String response = cCommon.ClearJSONString(RestClient.doGet(serviceurl));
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
        } catch(Exception ex){   }
        return result;
    }

}
