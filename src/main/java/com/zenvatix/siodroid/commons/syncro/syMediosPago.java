/*
 * Fetches the payment method list from mediospago/getlist as sdMedioPago objects. For a given
 * payment method code it also fetches an image from mediospago/getimagen, sent as Base64 text and
 * returned as decoded bytes.
 */
package com.zenvatix.siodroid.commons.syncro;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.sdMedioPago;

import org.json.JSONArray;

public class syMediosPago {

    /**
     * Returns null for a null reply or a parse failure, and "IOERROR" for that marker. Returns an
     * empty array when the cleaned reply fails pBasics.isNotNullAndEmpty, and otherwise the parsed
     * sdMedioPago array.
     */
    public static Object getMediosPago(){
        Object result = null;

        String serviceurl = cCommon.URL + "mediospago/getlist";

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
                        // A reply that is not a JSON array throws here and leaves the result null.
                        JSONArray json = new JSONArray(jsontext);
                        sdMedioPago[] jsonmediospago = gson.fromJson(json.toString(), sdMedioPago[].class);
                        result = jsonmediospago;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else{
                result = new sdMedioPago[0];
            }
        }else{
            result = null;
        }

        return result;
    }


    /**
     * CODIGO is appended to the URL unchanged, so code 3 requests mediospago/getimagen/3. Returns
     * the decoded bytes, or "IOERROR" for that marker. Returns null when the reply is empty or not
     * valid Base64, because the IllegalArgumentException from Base64.decode is caught and ignored.
     */
    public static Object getMedioPagoImage(String CODIGO){
        Object result = null;
        String response = cCommon.ClearJSONString(RestClient.doGet(cCommon.URL + "mediospago/getimagen/" + CODIGO));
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
