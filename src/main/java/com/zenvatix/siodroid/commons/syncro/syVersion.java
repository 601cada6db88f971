/*
 * Fetches the server version as one JSON object and maps it with Gson to sVersion. getVersion
 * returns an sVersion, the string "IOERROR", or null when the request gives no response or the
 * body fails to parse, so callers must check the type.
 */
package com.zenvatix.siodroid.commons.syncro;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.parsingstructs.sVersion;

import org.json.JSONObject;

public class syVersion {

    public static Object getVersion() {
        Object result = null;

        String response = RestClient.doGet(cCommon.URL + "/getversion");

        if (response != null) {
            String jsonData = cCommon.ClearJSONString(response);

            GsonBuilder gsonb = new GsonBuilder();
            Gson gson = gsonb.create();

            result = null;

            // An empty body gives a default-constructed sVersion rather than null.
            if (!pBasics.isNotNullAndEmpty(jsonData))
                result = new sVersion();
            else if ("IOERROR".equals(jsonData))
                result = "IOERROR";
            else {
                try {
                    JSONObject json = new JSONObject(jsonData);
                    result = gson.fromJson(json.toString(), sVersion.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }
}
