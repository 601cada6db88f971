/*
 * Downloads article data from the REST server and turns each reply into an Object whose runtime
 * type tells the caller what happened. Success gives a typed array, an empty reply gives an empty
 * array, and the reply "IOERROR" gives that string. A null request result or a failed parse gives
 * null. List and image calls use GET with any code in the path; detail calls POST a Base64 JSON
 * array of codes under the key Codigos. Stock lookups either ask the server or read the local
 * store, depending on cCore.ConnectionKind.
 */
package com.zenvatix.siodroid.commons.syncro;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cDocumento;
import com.zenvatix.siodroid.commons.persistence.sdArticulo;
import com.zenvatix.siodroid.commons.persistence.sdArticuloDiferenciaciones;
import com.zenvatix.siodroid.commons.persistence.sdArticuloModificadores;
import com.zenvatix.siodroid.commons.persistence.sdArticuloPacks;
import com.zenvatix.siodroid.commons.persistence.sdArticuloPropiedades;
import com.zenvatix.siodroid.commons.persistence.sdArticuloSuplementos;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;

public class syArticulos {


    // Returns the parsed array, the string "IOERROR", or null
    public static Object getArticulos() {
        Object result = null;

        String URI = cCommon.URL + "articulos/getlist";
        String jSon = RestClient.doGet(URI);
        // A null body from RestClient.doGet skips every branch, so result stays null, which
        // callers must tell apart from the empty array below.
        if (jSon!=null) {
            jSon = cCommon.ClearJSONString(jSon);
            GsonBuilder gsonb = new GsonBuilder();
            Gson gson = gsonb.create();
            result=null;
            // The check runs on the cleaned text; when pBasics.isNotNullAndEmpty rejects it, the
            // caller gets a zero-length String[] rather than null.
            if (!pBasics.isNotNullAndEmpty(jSon))
                result = new String[0];
            else if ("IOERROR".equals(jSon)){
                result = "IOERROR";
            }else
                try {
                    // Parsing into a JSONArray first makes any non-array reply, such as a JSON
                    // object, throw and leave result null; for the body ["A1","B2"] Gson then
                    // yields a String[] of length 2.
                    JSONArray m_jArry = new JSONArray(jSon);
                    result=gson.fromJson(m_jArry.toString(), String[].class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }

        return result;
    }

    /**
     * POSTs the requested codes and maps the reply to sdArticulo records with the same result
     * contract as getArticulos.
     */
    public static Object getArticuloFicha(String []Codigos) {
        Object result = null;


        GsonBuilder gsonb1 = new GsonBuilder();
        Gson gson1 = gsonb1.create();
        // For the codes {"001","002"} Gson produces ["001","002"], whose bytes are Base64-encoded
        // so the array travels as one plain string field; getBytes uses the platform default
        // charset.
        String JSON = gson1.toJson(Codigos, String[].class);
        String JSON64 = new String(Base64.encode(JSON.getBytes()));

        JSONObject holder = new JSONObject();
        // If put fails, the exception is only printed and the request still goes out with an empty
        // holder.
        try {
            holder.put("Codigos",JSON64);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        String URI = cCommon.URL + "articulos/getficha";
        String jSon = RestClient.doPost(URI,holder,new String[]{"Codigos"});
        if (jSon!=null) {
            jSon = cCommon.ClearJSONString(jSon);
            GsonBuilder gsonb = new GsonBuilder();
            Gson gson = gsonb.create();
            result=null;
            if (!pBasics.isNotNullAndEmpty(jSon))
                result = new sdArticulo[0];
            else if ("IOERROR".equals(jSon)){
                result = "IOERROR";
            }else
                try {
                    JSONArray m_jArry = new JSONArray(jSon);
                    // Gson fills each sdArticulo field from the JSON property of the same name;
                    // properties with no matching field are ignored.
                    result=gson.fromJson(m_jArry.toString(), sdArticulo[].class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }

        return result;
    }

    /**
     * Fetches one article's high-resolution image as Base64 text and returns the decoded byte[],
     * "IOERROR", or null; unlike the list methods an empty reply gives null, not an empty array.
     */
    public static Object getArticuloImage(String CODIGO){
        Object result = null;
        String URI = cCommon.URL + "articulos/getimagenhires/" + CODIGO;
        // The outer try turns any exception other than a bad-Base64 one into a null result,
        // covering the cleaning step as well as the request.
        try {
            String jSon = RestClient.doGet(URI);
            jSon = cCommon.ClearJSONString(jSon);

            if (!pBasics.isNotNullAndEmpty(jSon))
                result = null;
            else if ("IOERROR".equals(jSon))
                result = "IOERROR";
            else try {
                result = android.util.Base64.decode(jSon, android.util.Base64.DEFAULT);
            }catch (IllegalArgumentException ex){
                // El string de base64 tiene caracteres que no son válidos
            }
        }catch (Exception ex){
            result=null;
        }
        return result;
    }

    /**
     * Same request shape as getArticuloFicha against articulos/getdiferenciaciones, returning
     * sdArticuloDiferenciaciones records.
     */
    public static Object getArticulosDiferenciaciones(String []Codigos){
        Object result = null;


        GsonBuilder gsonb1 = new GsonBuilder();
        Gson gson1 = gsonb1.create();
        String JSON = gson1.toJson(Codigos, String[].class);
        String JSON64 = new String(Base64.encode(JSON.getBytes()));

        JSONObject holder = new JSONObject();
        try {
            holder.put("Codigos",JSON64);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String URI = cCommon.URL + "articulos/getdiferenciaciones";
        String jSon = RestClient.doPost(URI,holder,new String[]{"Codigos"});
        if (jSon!=null) {
            jSon = cCommon.ClearJSONString(jSon);
            GsonBuilder gsonb = new GsonBuilder();
            Gson gson = gsonb.create();
            result=null;
            if (!pBasics.isNotNullAndEmpty(jSon))
                result = new sdArticuloDiferenciaciones[0];
            else if ("IOERROR".equals(jSon)){
                result = "IOERROR";
            }else
                try {
                    // The whole raw reply is logged at verbose level under tag DIFER before
                    // parsing, in this method only.
                    Log.v("DIFER","Datos: "+jSon);
                    JSONArray m_jArry = new JSONArray(jSon);
                    result=gson.fromJson(m_jArry.toString(), sdArticuloDiferenciaciones[].class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }

        return result;
    }

    /**
     * Same request shape against articulos/getmodificadores, returning sdArticuloModificadores
     * records; an empty reply gives a zero-length array.
     */
    public static Object getArticulosModificadores(String []Codigos){
        Object result = null;


        GsonBuilder gsonb1 = new GsonBuilder();
        Gson gson1 = gsonb1.create();
        String JSON = gson1.toJson(Codigos, String[].class);
        String JSON64 = new String(Base64.encode(JSON.getBytes()));

        JSONObject holder = new JSONObject();
        try {
            holder.put("Codigos",JSON64);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String URI = cCommon.URL + "articulos/getmodificadores";
        String jSon = RestClient.doPost(URI,holder,new String[]{"Codigos"});
        if (jSon!=null) {
            jSon = cCommon.ClearJSONString(jSon);
            GsonBuilder gsonb = new GsonBuilder();
            Gson gson = gsonb.create();
            result=null;
            if (!pBasics.isNotNullAndEmpty(jSon))
                result = new sdArticuloModificadores[0];
            else if ("IOERROR".equals(jSon)){
                result = "IOERROR";
            }else
                try {
                    JSONArray m_jArry = new JSONArray(jSon);
                    result=gson.fromJson(m_jArry.toString(), sdArticuloModificadores[].class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }

        return result;
    }

    /**
     * Same pattern for articulos/getpacks, yielding sdArticuloPacks records.
     */
    public static Object getArticulosPacks(String []Codigos){
        Object result = null;


        GsonBuilder gsonb1 = new GsonBuilder();
        Gson gson1 = gsonb1.create();
        String JSON = gson1.toJson(Codigos, String[].class);
        String JSON64 = new String(Base64.encode(JSON.getBytes()));

        JSONObject holder = new JSONObject();
        try {
            holder.put("Codigos",JSON64);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String URI = cCommon.URL + "articulos/getpacks";
        String jSon = RestClient.doPost(URI,holder,new String[]{"Codigos"});
        if (jSon!=null) {
            jSon = cCommon.ClearJSONString(jSon);
            GsonBuilder gsonb = new GsonBuilder();
            Gson gson = gsonb.create();
            result=null;
            if (!pBasics.isNotNullAndEmpty(jSon))
                result = new sdArticuloPacks[0];
            else if ("IOERROR".equals(jSon)){
                result = "IOERROR";
            }else
                try {
                    JSONArray m_jArry = new JSONArray(jSon);
                    result=gson.fromJson(m_jArry.toString(), sdArticuloPacks[].class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }

        return result;
    }

    /**
     * Same pattern for articulos/getpropiedades, yielding sdArticuloPropiedades records.
     */
    public static Object getArticulosPropiedades(String []Codigos){
        Object result = null;


        GsonBuilder gsonb1 = new GsonBuilder();
        Gson gson1 = gsonb1.create();
        String JSON = gson1.toJson(Codigos, String[].class);
        String JSON64 = new String(Base64.encode(JSON.getBytes()));

        JSONObject holder = new JSONObject();
        try {
            holder.put("Codigos",JSON64);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String URI = cCommon.URL + "articulos/getpropiedades";
        String jSon = RestClient.doPost(URI,holder,new String[]{"Codigos"});
        if (jSon!=null) {
            jSon = cCommon.ClearJSONString(jSon);
            GsonBuilder gsonb = new GsonBuilder();
            Gson gson = gsonb.create();
            result=null;
            if (!pBasics.isNotNullAndEmpty(jSon))
                result = new sdArticuloPropiedades[0];
            else if ("IOERROR".equals(jSon)){
                result = "IOERROR";
            }else
                try {
                    JSONArray m_jArry = new JSONArray(jSon);
                    result=gson.fromJson(m_jArry.toString(), sdArticuloPropiedades[].class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }

        return result;
    }

    /**
     * Same pattern for articulos/getsuplementos, yielding sdArticuloSuplementos records.
     */
    public static Object getArticulosSuplementos(String []Codigos){
        Object result = null;


        GsonBuilder gsonb1 = new GsonBuilder();
        Gson gson1 = gsonb1.create();
        String JSON = gson1.toJson(Codigos, String[].class);
        String JSON64 = new String(Base64.encode(JSON.getBytes()));

        JSONObject holder = new JSONObject();
        try {
            holder.put("Codigos",JSON64);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String URI = cCommon.URL + "articulos/getsuplementos";
        String jSon = RestClient.doPost(URI,holder,new String[]{"Codigos"});
        if (jSon!=null) {
            jSon = cCommon.ClearJSONString(jSon);
            GsonBuilder gsonb = new GsonBuilder();
            Gson gson = gsonb.create();
            result=null;
            if (!pBasics.isNotNullAndEmpty(jSon))
                result = new sdArticuloSuplementos[0];
            else if ("IOERROR".equals(jSon)){
                result = "IOERROR";
            }else
                try {
                    JSONArray m_jArry = new JSONArray(jSon);
                    result=gson.fromJson(m_jArry.toString(), sdArticuloSuplementos[].class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }

        return result;
    }

    /**
     * Returns an article's stock as text, from the server or the local store depending on
     * cCore.ConnectionKind; a kind not handled in the switch leaves the result null.
     */
    public static String getArticuloStock(String ARTICULO, boolean TRAINING){
        String result=null;

        // TRAINING becomes the path flag S or N for the server and selects the connection id
        // training or main for the local store.
        String _training = "";
        if (TRAINING)
            _training = "S";
        else
            _training= "N";

        String URI = "";
        switch (cCore.ConnectionKind){
            case siodroid:
            case sioges:
                // The endpoint is articulo (singular), and the raw body is returned without
                // ClearJSONString, in whatever form the server sends it; a null body returns null.
                URI = cCommon.URL + "articulo/getstock/"+_training+"/" + ARTICULO;
                result = RestClient.doGet(URI);
                if (result==null)
                    return null;
                break;
            case local:
                String conid = "main";
                if (TRAINING) conid = "training";

                // A null stock from the local store is reported as "0", so local mode never
                // returns null; for 12.5f the result is "12.5".
                Float stock = cDocumento.GetArticuloStock(ARTICULO, conid);
                if (stock!=null)
                    result = String.valueOf(stock);
                else
                    result = "0";
                break;
        }


        return result;
    }


}
