/*
 * Fetches article lists and per-article Base64 images from the REST server under articulos/ paths.
 * List calls return a String[], an empty array, "IOERROR" or null. Single-article calls decode the
 * reply into a byte[] or return "IOERROR" or null.
 */
package com.zenvatix.siodroid.commons.syncro;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;

import org.json.JSONArray;

public class syArticulosPad {


    public static Object getArticulosPadInfo(){
        Object result = null;

        String URI = cCommon.URL + "articulos/getlistpadinfo";
        String jSon = RestClient.doGet(URI);
        // Cleaning happens before the null check, so the check sees the cleaned value, and the
        // text is cleaned a second time inside the branch.
        jSon = cCommon.ClearJSONString(jSon);
        if (jSon!=null) {
            jSon = cCommon.ClearJSONString(jSon);
            GsonBuilder gsonb = new GsonBuilder();
            Gson gson = gsonb.create();
            result=null;
            if (!pBasics.isNotNullAndEmpty(jSon))
                result = new String[0];
            else if ("IOERROR".equals(jSon)){
                result = "IOERROR";
            }else
                try {
                    // A reply that is not a JSON array throws here and leaves result null.
                    JSONArray m_jArry = new JSONArray(jSon);
                    result=gson.fromJson(m_jArry.toString(), String[].class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }

        return result;
    }

    /**
     * Same flow as getArticulosPadInfo against articulos/getlistpadimage, including the cleaning
     * before the null check.
     */
    public static Object getArticulosPadImage(){
        Object result = null;

        String URI = cCommon.URL + "articulos/getlistpadimage";
        String jSon = RestClient.doGet(URI);
        jSon = cCommon.ClearJSONString(jSon);
        if (jSon!=null) {
            jSon = cCommon.ClearJSONString(jSon);
            GsonBuilder gsonb = new GsonBuilder();
            Gson gson = gsonb.create();
            result=null;
            if (!pBasics.isNotNullAndEmpty(jSon))
                result = new String[0];
            else if ("IOERROR".equals(jSon)){
                result = "IOERROR";
            }else
                try {
                    JSONArray m_jArry = new JSONArray(jSon);
                    result=gson.fromJson(m_jArry.toString(), String[].class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }

        return result;
    }

    /**
     * Returns the decoded bytes from articulos/getimageninfo, "IOERROR", or null for an empty
     * reply or bad Base64; with no outer try, an exception from the request or the cleaning
     * reaches the caller, unlike syArticulos.getArticuloImage.
     */
    public static Object getArticuloPadInfo(String CODIGO){
        Object result = null;

        String URI = cCommon.URL + "articulos/getimageninfo/"+CODIGO;

        String jSon = RestClient.doGet(URI);
        jSon = cCommon.ClearJSONString(jSon);

        if (!pBasics.isNotNullAndEmpty(jSon))
            result = null;
        else if ("IOERROR".equals(jSon))
            result = "IOERROR";
        else try {
            result = Base64.decode(jSon,Base64.DEFAULT);
        }catch (IllegalArgumentException ex){
            // El string de base64 tiene caracteres que no son válidos
        }

        return result;
    }

    /**
     * Same flow as getArticuloPadInfo for articulos/getimagenpad.
     */
    public static Object getArticuloPadImage(String CODIGO){
        Object result = null;

        String URI = cCommon.URL + "articulos/getimagenpad/"+CODIGO;

        String jSon = RestClient.doGet(URI);
        jSon = cCommon.ClearJSONString(jSon);

        if (!pBasics.isNotNullAndEmpty(jSon))
            result = null;
        else if ("IOERROR".equals(jSon))
            result = "IOERROR";
        else try{
            result = Base64.decode(jSon,Base64.DEFAULT);
        }catch (IllegalArgumentException ex){
            // El string de base64 tiene caracteres que no son válidos
        }

        return result;
    }
}
