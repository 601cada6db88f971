/*
 * Fetches the list of demos from the server set in preferences on a background thread and reports
 * the outcome through an OnTaskCompleted callback. When theContext is set a progress dialog is
 * shown while the request runs. The response's "data" array is mapped with Gson onto Data objects;
 * empty, failed or unparseable responses become error result codes. Set the callback and context
 * before calling execute.
 */
package com.zenvatix.siobase.demo;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cJsonDemos extends AsyncTask<cJsonDemos.cJsonDemosData, Object, String>{

	/**
	 * One demo entry; Gson fills the fields from JSON keys of the same names.
	 */
	public static class Data {
		public String id;
		public String enabled;
		public String url;
		public String shortname;
		public String longname;
		public String product;
		public int language;
		public int region;
		public int size;
		public String updated;

	}

	/**
	 * Request parameters, kept from execute and handed back unchanged in the callback.
	 */
	public static class cJsonDemosData {
		public int System = 1;
		public String User;
		public String Password;
	}	

	public enum ResultCode { Successful, InvalidUsrPwd, Timeout, InternalError }

	public interface OnTaskCompleted {
		/**
		 * data is the Data array only when resultCode is Successful; otherwise it is null.
		 */
		void TaskCompleted(cJsonDemosData request, ResultCode resultCode, Object data);
	}


	// the demos server is a setting (ed_demosserver); by default this machine
	String DEMOS_SERVER = PreferenceManager.getDefaultSharedPreferences(psCommon.context).getString("ed_demosserver", "http://127.0.0.1:8081/");
	protected cJsonDemosData requestData;
	public OnTaskCompleted onTaskCompleted = null;
	private ProgressDialog dialog;

	public Context theContext;

	public void setOnTaskCompleted(OnTaskCompleted onTaskCompleted) {
		this.onTaskCompleted = onTaskCompleted;
	}

	@Override
	protected void onPreExecute() {
		if (theContext != null) {
			dialog = ProgressDialog.show(theContext, cCommon.getMasterLanguageString("Conectando"), cCommon.getMasterLanguageString("SIODROIDMASTERSERVER"), true);
		}
	}


	/**
	 * Turns the credentials into JSON, encodes its UTF-8 bytes as Base64 with the line breaks
	 * removed, and returns null if the encoding is unavailable.
	 */
	private String generateRawData(String... infoIN) {

		String R = null;


		try {

			String data =  getJsonData(infoIN);

			byte[] data64 = null;

			data64 = data.getBytes("UTF-8");

			String base64 = "";

			if (data64 != null)
				base64 = Base64.encodeToString(data64, android.util.Base64.DEFAULT); 

			base64 = base64.replace("\n", "");

			R = base64;

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return R;		

	}

	/**
	 * Needs at least two params, email then password; fewer throw ArrayIndexOutOfBoundsException.
	 * system is always written as 1.
	 */
	private String getJsonData(String... params) {

		JSONObject JO = new JSONObject();

		try {

			JO.put("email", params[0]);
			JO.put("password", params[1]);
			JO.put("system", 1);

		} catch (JSONException e) {
			e.printStackTrace();
		}		

		return JO.toString();
	}        

	@Override
	protected String doInBackground(cJsonDemos.cJsonDemosData... arg0) {

		// Only the first argument is kept, for the callback; the GET request itself sends no
		// request data.
		if (arg0 != null && arg0.length > 0) requestData = arg0[0];

		String DD = RestClient.doGet(DEMOS_SERVER + "api/v1/data/demo/");

		return  DD;
	}


	@Override
	protected void onPostExecute(String result) {

		if (dialog != null) dialog.cancel();

		// A null or empty body maps to InternalError, and the literal "IOERROR" to Timeout.
		if (!pBasics.isNotNullAndEmpty(result)) {
			if (this.onTaskCompleted != null) this.onTaskCompleted.TaskCompleted(requestData, ResultCode.InternalError, null);
			return;
		}

		if (pBasics.isEquals("IOERROR", result)) {
			if (this.onTaskCompleted != null) this.onTaskCompleted.TaskCompleted(requestData, ResultCode.Timeout, null);
			return;
		}

		Data[] respond = null;

		try {

			// Expects a shape like {"data":[{...}]}; any parsing failure leaves respond null,
			// which becomes InternalError.
			JSONObject jsonObj = new JSONObject(result);
			result = jsonObj.getString("data");

			JSONArray jsonResponse = new JSONArray(result);

			GsonBuilder gsonb = new GsonBuilder();
			Gson gson = gsonb.create();

			respond = gson.fromJson(jsonResponse.toString(), Data[].class);

		} catch (Exception ex) {


		}

		if (respond == null) {
			if (this.onTaskCompleted != null) this.onTaskCompleted.TaskCompleted(requestData, ResultCode.InternalError, null);
			return;
		}

		if (this.onTaskCompleted != null) this.onTaskCompleted.TaskCompleted(requestData, ResultCode.Successful, respond);

	}



}
