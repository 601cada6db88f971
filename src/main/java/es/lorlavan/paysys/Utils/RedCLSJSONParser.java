package es.lorlavan.paysys.Utils;

import es.lorlavan.paysys.clientServicesSSM.ResponseData;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase RedCLSJSONParser.
 * Clase para auxiliarnos cuando necesitemos sacar informacion de elementos JSON.
 */
public class RedCLSJSONParser {
	
	
	/***
	 * Procesa la respuesta a la peticion y la devuelve en formato JSONObject.
	 * @param response Respuesta en formato HTTPResponse.
	 * @param rsp_data Instancia a la clase ResponseData en el que guardar el status de respuesta.
	 * @return Respuesta http en formato JSON.
	 */
	public static JSONObject proccessComonResponse(HttpResponse response, ResponseData rsp_data){
		
		Log.i("RedCLSJSONParser", "Start Parse JSON - proccessComonResponse");
		
		int httpStatusCode = response.getStatusLine().getStatusCode();
		rsp_data.setRespuestaHttp(httpStatusCode);

		JSONObject json = null;
		
		if(httpStatusCode == HttpStatus.SC_OK){
			
			Header[] headers = response.getAllHeaders();
			
			Header auxHeader;
			
			for(int i=0; i<headers.length; i++){
				auxHeader = headers[i];
				if(auxHeader.getName().equals("status_code")){
					rsp_data.setStatusCode(Integer.parseInt(auxHeader.getValue()));
				}else if(auxHeader.getName().equals("status_msg")){
					rsp_data.setStatusMsg(auxHeader.getValue());
				}
			}
			
			String responseText = null;

			try {				
				responseText = EntityUtils.toString(response.getEntity());
			    json = new JSONObject(responseText);
			    
			    Log.i("RedCLSJSONParser", "Parse JSON OK! (proccessComonResponse)");

			} catch (ParseException e) {
		        Log.e("RedCLSJSONParser", "statusCode response: "+httpStatusCode+"\nstatus_msg response: "+rsp_data.getStatusMsg(),  e);
		 
		    }  catch (IOException e) {
		        Log.e("RedCLSJSONParser", "statusCode response: "+httpStatusCode+"\nstatus_msg response: "+rsp_data.getStatusMsg(),  e);
		    } catch (JSONException e) {
		        Log.e("RedCLSJSONParser", "statusCode response: "+httpStatusCode+"\nstatus_msg response: "+rsp_data.getStatusMsg(),  e);
		    } 
			

		}else{
			Log.e("RedCLSJSONParser","statusCode response: "+httpStatusCode+"\nstatus_msg response: "+rsp_data.getStatusMsg());
			rsp_data.setStatusCode(httpStatusCode);
			rsp_data.setStatusMsg(response.getStatusLine().getReasonPhrase());
		}
		
		return json;
	}
		
	/**
	 * Devuelve un JSON array de un JSONobject.
	 * @param json_object JSONObject a partir del cual queremos sacar el array.
	 * @param array_name Nombre dentro del json_objcet del array que queremos recoger.
	 * @return Devuelve el JSONArray que estaba en la posicion indicada.
	 */
	public static JSONArray getJsonArray(JSONObject json_object, String array_name ){
		JSONArray requestedArray;
		try {
			requestedArray = json_object.getJSONArray(array_name);
		} catch (JSONException e) {
			Log.e("RedCLSJSONParser", e.getMessage(), e);
			requestedArray = new JSONArray();
		}
		return requestedArray;
	}
	
	/**
	 * Devuelve un ArrayList<String> con los Strings encontrados en el JSONArray.
	 * @param json_object JSONObject a partir del cual queremos sacar del array.
	 * @param array_name Nombre dentro del json_objcet del array que queremos recoger.
	 * @return Devuelve el ArrayList<String> que estaba en la posicion indicada.
	 */
	public static ArrayList<String> getJsonArrayListString(JSONObject json_object, String array_name){
		ArrayList<String> listica = new ArrayList<String>();
		
		try {
			JSONArray array = json_object.getJSONArray(array_name);
			for(int i = 0; i<array.length(); i++){
				listica.add(array.getString(i));
			}
		} catch (JSONException e) {
			Log.e("RedCLSJSONParser", e.getMessage(), e);
		}
		
		return listica;
	}
	
	/**
	 * Devuelve un ArrayList<int> con los int encontrados en el JSONArray.
	 * @param json_object JSONObject a partir del cual queremos sacar del array.
	 * @param array_name Nombre dentro del json_objcet del array que queremos recoger.
	 * @return Devuelve el ArrayList<int> que estaba en la posicion indicada.
	 */
	public static ArrayList<Integer> getJsonArrayListInteger(JSONObject json_object, String array_name){
		ArrayList<Integer> listica = new ArrayList<Integer>();
		
		try {
			JSONArray array = json_object.getJSONArray(array_name);
			for(int i = 0; i<array.length(); i++){
				listica.add(array.getInt(i));
			}
		} catch (JSONException e) {
			Log.e("RedCLSJSONParser", e.getMessage(), e);
		}
		
		return listica;
	}
	
	/**
	 * Devuelve el String del elemento que le indicamos.
	 * @param json_object JSONObject a partir del cual queremos sacar el String.
	 * @param value_name Nombre dentro del json_objcet del elemento que queremos recoger.
	 * @return Devuelve el String que estaba en la posicion indicada.
	 */
	public static String getJsonString(JSONObject json_object, String value_name  ){
		String requestedString = "";
		
		try {
			requestedString = json_object.getString(value_name);
		} catch (JSONException e) {
			Log.e("RedCLSJSONParser", e.getMessage(), e);
		}
		
		return requestedString;
	}
	
	/**
	 * Devuelve el int del elemento que le indicamos.
	 * @param json_object JSONObject a partir del cual queremos sacar el int.
	 * @param value_name Nombre dentro del json_objcet del elemento que queremos recoger.
	 * @return Devuelve el int que estaba en la posicion indicada.
	 */
	public static int getJsonInt(JSONObject json_object, String value_name  ){
		int requestedInt = -1;
		
		try {
			requestedInt = json_object.getInt(value_name);
		} catch (JSONException e) {
			Log.e("RedCLSJSONParser", e.getMessage(), e);
		}
		
		return requestedInt;
	}
	
	/**
	 * Devuelve el JSONObject del elemento que le indicamos.
	 * @param json_object JSONObject a partir del cual queremos sacar el otro JSONObject.
	 * @param value_name Nombre dentro del json_objcet del elemento que queremos recoger.
	 * @return Devuelve el JSONObject que estaba en la posicion indicada.
	 */
	public static JSONObject getJsonObject(JSONObject json_object, String value_name){
		JSONObject requestedObject;
		try {
			requestedObject = json_object.getJSONObject(value_name);
		} catch (JSONException e) {
			Log.e("RedCLSJSONParser", e.getMessage(), e);
			requestedObject = new JSONObject();
		}
		return requestedObject;
	}
		

}
