/*
 * Downloads the user list from the server and attaches each user's picture. getUsuarios makes one
 * GET for the list, cleans it with cCommon.ClearJSONString and maps it with Gson to sdUsuario[].
 * It then makes one more GET per user for a Base64 image, so N users cost N+1 requests. Callers
 * get back an Object they must test by type: sdUsuario[], the string "IOERROR", or null when there
 * is no response or the list fails to parse.
 */
package com.zenvatix.siodroid.commons.syncro;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.sdUsuario;

import org.json.JSONArray;

public class syUsuarios {

    public static Object getUsuarios() {

        Object result = null;

        String response = RestClient.doGet(cCommon.URL + "usuarios/getlist");

        if (response != null) {

            String jsonData = cCommon.ClearJSONString(response);

            GsonBuilder gsonb = new GsonBuilder();
            Gson gson = gsonb.create();

            result = null;

            // A blank body yields an empty array rather than null, so an empty list is told apart
            // from a null response.
            if (!pBasics.isNotNullAndEmpty(jsonData))
                result = new sdUsuario[0];
            else if ("IOERROR".equals(jsonData))
                result = "IOERROR";
            else {
                try {
                    JSONArray json = new JSONArray(jsonData);
                    result = gson.fromJson(json.toString(), sdUsuario[].class);

                    for (sdUsuario USUARIO: ((sdUsuario[])result)) {
                        String CODIGO = USUARIO.Codigo;

                        String imageData = cCommon.ClearJSONString(RestClient.doGet(cCommon.URL + "usuarios/getimagen/" + CODIGO));

                        if (!pBasics.isNotNullAndEmpty(imageData))
                            USUARIO.Imagen = new byte[0];
                        else if ("IOERROR".equals(imageData))
                            USUARIO.Imagen = new byte[0];
                        else {
                            try {
                                USUARIO.Imagen = Base64.decode(imageData, Base64.DEFAULT);
                            } catch (IllegalArgumentException ex) {
                                // An undecodable image becomes null, whereas a missing or IOERROR
                                // image becomes a zero-length array.
                                USUARIO.Imagen = null;
                            }

                        }
                    }

                } catch (Exception e) {
                    // If the list itself fails to parse, result stays null; an exception inside
                    // the loop keeps the array with the images filled so far.
                    e.printStackTrace();
                }

            }
        }

        return result;
    }

}
