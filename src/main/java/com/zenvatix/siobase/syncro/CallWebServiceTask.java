/*
 * Calls a version web service on a background thread while an indeterminate progress dialog is
 * shown, then cancels the dialog. applicationContext must be set before execute, because
 * onPreExecute builds the dialog from it.
 */
package com.zenvatix.siobase.syncro;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

public class CallWebServiceTask extends AsyncTask<Object, Object, Object> {
	
	protected Context applicationContext;
    private ProgressDialog dialog;
		
	@Override
	protected void onPreExecute() {
    	dialog = ProgressDialog.show(applicationContext, "Calling", 
    			"Time Service...", true);
	}

	@Override
	protected Object doInBackground(Object... params) {		
		// The response is discarded, and the task always returns null.
		RestClient.doGet(cCommon.URL + "jsonVersion.asmx/getMainBBDDVersion");
		
		return null;
	}
	
	protected void onPostExecute(String result) {
		dialog.cancel();
	}

	@Override
	protected void onPostExecute(Object result) {
		dialog.cancel();
	}
}
