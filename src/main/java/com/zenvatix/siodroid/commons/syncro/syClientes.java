/*
 * Talks to the server's clientes endpoints. It downloads the customer list into sdCliente objects,
 * asks for the next customer code, and uploads a new or changed customer. Uploads start from
 * Android ContentValues, which getStructFromContentValues turns into an sdCliente through
 * reflection before Gson serialises it. The code, insert and update calls send a request only when
 * cCore.ConnectionKind is sioges or siodroid; otherwise they return "ERROR", as they also do when
 * the request yields null.
 */
package com.zenvatix.siodroid.commons.syncro;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.sdCliente;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;

public class syClientes {

    /**
     * Callers must check the runtime type of the result. It is null when the request returns null
     * or parsing fails, and "IOERROR" when the cleaned reply is that marker. It is an empty
     * sdCliente array when the cleaned reply fails pBasics.isNotNullAndEmpty, and otherwise the
     * decoded array.
     */
    public static Object getClientes(){
        Object result = null;

        String serviceurl = cCommon.URL + "clientes/getlist";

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
                        // Parsing with org.json first makes text that is not a JSON array throw
                        // here, so the catch leaves the result null and Gson never runs.
                        JSONArray json = new JSONArray(jsontext);
                        sdCliente[] jsonclientes = gson.fromJson(json.toString(), sdCliente[].class);
                        result = jsonclientes;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else{
                result = new sdCliente[0];
            }
        }else{
            result = null;
        }

        return result;
    }

    public static String getNextServerCode(){
        String result = "ERROR";

        switch (cCore.ConnectionKind){

            case sioges:case siodroid:
                String serviceurl = cCommon.URL + "clientes/getnextcode";
                String response = RestClient.doGet(serviceurl);
                // The raw reply is returned as the code, with no cleaning or parsing.
                if (response != null){
                    result = response;
                }
                break;
        }

        return  result;
    }

    public static String insertServerCustomer(ContentValues CV){
        String result = "ERROR";

        if (CV != null) {

            sdCliente CLIENTE = getStructFromContentValues(CV);

            GsonBuilder gsonb = new GsonBuilder();
            Gson gson = gsonb.create();
            // The customer travels as a JSON string stored under the key "Cliente", not as a
            // nested object.
            String JSON = gson.toJson(CLIENTE, sdCliente.class);

            JSONObject holder = new JSONObject();
            try {
                holder.put("Cliente", JSON);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            switch (cCore.ConnectionKind){

                case sioges:case siodroid:
                    String serviceurl = cCommon.URL + "clientes/insert";
                    String response = RestClient.doPost(serviceurl, holder,new String[]{"Cliente"});
                    if (response != null){
                        result = response;
                    }
                    break;
            }
        }

        return result;
    }

    public static String updateServerCustomer(ContentValues CV){
        String result = "ERROR";

        if (CV != null) {

            // The customer is built and wrapped exactly as in insertServerCustomer; only the
            // endpoint differs.
            sdCliente CLIENTE = getStructFromContentValues(CV);

            GsonBuilder gsonb = new GsonBuilder();
            Gson gson = gsonb.create();
            String JSON = gson.toJson(CLIENTE, sdCliente.class);

            JSONObject holder = new JSONObject();
            try {
                holder.put("Cliente", JSON);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            switch (cCore.ConnectionKind){

                case sioges:case siodroid:
                    String serviceurl = cCommon.URL + "clientes/update";
                    String response = RestClient.doPost(serviceurl, holder,new String[]{"Cliente"});
                    if (response != null){
                        result = response;
                    }
                    break;
            }
        }

        return result;
    }


    /**
     * Status constants for this class. This is a separate type from syDocumentos.syResult even
     * though the constants have the same names.
     */
    public enum syResult {
        syOK,
        syERROR,
        sySERVERERROR,
        syIOERROR
    }

    /**
     * Returns null for a null CV. Otherwise every key of CV is offered to fillStructField, and
     * fields with no matching key keep their default values.
     */
    protected static sdCliente getStructFromContentValues(ContentValues CV){
        sdCliente CLIENTE = null;

        if (CV != null){
            CLIENTE = new sdCliente();
            for (String KEY : CV.keySet()){
                fillStructField(CV, CLIENTE, KEY);
            }
        }

        return CLIENTE;
    }

    /**
     * Copies one entry into the sdCliente field declared with exactly the key's name, for example
     * key CODIGO into a field CODIGO if sdCliente declares one. getDeclaredField sees only fields
     * declared on sdCliente itself. A key with no such field, or a field that reflection may not
     * write, is printed and skipped. A value the field cannot hold, including null for a primitive
     * field, throws IllegalArgumentException, which is not caught here.
     */
    protected static void fillStructField(ContentValues CV, sdCliente CLIENTE, String fieldname){
        if (CLIENTE != null && CV != null && pBasics.isNotNullAndEmpty(fieldname) && CV.containsKey(fieldname) ){

            Object VALUE = CV.get(fieldname);

            try {
                Field field = CLIENTE.getClass().getDeclaredField(fieldname);
                field.set(CLIENTE, VALUE); //set the value of that field

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
    }
}
