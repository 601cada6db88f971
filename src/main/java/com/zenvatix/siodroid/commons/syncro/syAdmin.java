/*
 * Queries the REST server for version and probe strings. Each method appends a path to a base URL,
 * sends a GET through RestClient.doGet and returns the body after cCommon.ClearJSONString. The two
 * static version fields are not read or written by these methods.
 */
package com.zenvatix.siodroid.commons.syncro;

import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;

public class syAdmin {

    public static String jsonServerVersion = null;
    public static String BBDDServerVersion = null;

    public interface RequestCallback {
        void onError(Throwable error);

        void onResponseReceived(String response);
    }

    public static String getJsonServerVersion() {
        String result = null;

        String URI = cCommon.URL + "jsonversion";
        result = RestClient.doGet(URI);

        if (result==null)
            return "Error";

        result = cCommon.ClearJSONString(result);


        return result;
    }

    /**
     * The base URL comes from the caller instead of cCommon.URL, so any server address can be
     * probed.
     */
    public static String getIsJsonServer(String URL) {
        String result = null;

        String URI = URL + "json";
        result = RestClient.doGet(URI);

        if (result==null)
            return "Error";

        result = cCommon.ClearJSONString(result);


        return result;
    }

    public static String getMainBBDDVersion() {
        String result = null;

        String URI = cCommon.URL + "jsonVersion.asmx/getMainBBDDVersion";
        result = RestClient.doGet(URI);
        result = cCommon.ClearJSONString(result);

        return result;
    }
}
