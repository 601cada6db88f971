package com.zenvatix.compliant.citaq.ds.data;

import org.json.JSONException;
import org.json.JSONObject;

import sunmi.ds.callback.ISendCallback;
import sunmi.ds.data.DSData;
import sunmi.ds.data.DataPacket;

/**
 * Builds the messages for the Sunmi second screen: a JSON object with the "dataModel" to show and
 * its "data" (itself JSON text, or empty).
 */
public class UPacketFactory {

    public static String createJson(DataModel dataModel, String data) {
        try {
            JSONObject json = new JSONObject();
            json.put("dataModel", dataModel.name());
            json.put("data", data == null ? "" : data);
            return json.toString();
        } catch (JSONException e) {
            return "";
        }
    }

    public static DataPacket buildPack(String recPackageName, DSData.DataType dataType, DataModel dataModel, String data, ISendCallback callback) {
        return new DataPacket(recPackageName, new DSData(dataType, createJson(dataModel, data), 0), callback);
    }

    /** Title and content text (jsonStr) shown as the TEXT layout. */
    public static DataPacket buildShowText(String recPackageName, String jsonStr, ISendCallback callback) {
        return buildPack(recPackageName, DSData.DataType.DATA, DataModel.TEXT, jsonStr, callback);
    }
}
