/*
 * Runs a login request against the licensing server on a background thread and reports the outcome
 * through a callback. onPreExecute shows a progress dialog when a context is set. doInBackground
 * replaces the caller's credentials with the service account from cServers, encodes them as Base64
 * of UTF-8 JSON, and appends that to a GET path. onPostExecute closes the dialog, decodes the
 * Base64 "data" field of the reply into cStructs.Data, and maps the outcome to a ResultCode.
 * currentInfo is shared between the background and UI steps, so the callback receives the same
 * cInfo that was passed to execute.
 */
package com.zenvatix.siobase.jsonlicense;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class cJsonIdentity extends AsyncTask<cJsonIdentity.cInfo, Object,String>{
    public enum LicenseOperation {Alive,LicenseKind,PrefetchLicense,FetchLicense,UninstallLicense}

    public enum ResultCode {Successful,InvalidUsrPwd,Timeout,InternalError}

    /**
     * This is a non-static inner class, so constructing one needs an enclosing cJsonIdentity
     * instance. System defaults to 1, but getJsonData sends the literal 1 whatever this field
     * holds.
     */
    public class cInfo {
        public String User;
        public String Password;
        public int System = 1;
    }

    /**
     * Called at most once per run, from onPostExecute. SessionData is the parsed cStructs.Data for
     * Successful and InvalidUsrPwd, and null for Timeout and InternalError.
     */
    public interface OnTaskCompleted{
        void TaskCompleted(cInfo Information, ResultCode result, Object SessionData);
    }
    public void setOnTaskCompleted(OnTaskCompleted ot){
        onTaskCompleted = ot;
    }
    public OnTaskCompleted onTaskCompleted = null;


    public Context theContext;

    //--------------------------------------------------------------------
    private ProgressDialog dialog;
    protected cInfo currentInfo;
    protected void onPreExecute() {
        // Without theContext no dialog is shown and the task runs silently; dialog then stays
        // null, which onPostExecute checks.
        if(theContext!=null) dialog = ProgressDialog.show(theContext, cCommon.getMasterLanguageString("Conectando"),cCommon.getMasterLanguageString("SIODROIDMASTERSERVER"), true);
    }


    /**
     * Base64.DEFAULT wraps output with line breaks, so they are stripped to keep the payload on
     * one line for the URL path. Returns null when UTF-8 encoding throws.
     */
    private String generateRawData(String... infoIN){
        String res = null;
        try {
            String jsonUnicode = getJsonData(infoIN);
            byte[] dataBytes = jsonUnicode.getBytes("UTF-8");
            String jsonUTF8Base64data="";
            if (dataBytes!=null) jsonUTF8Base64data = Base64.encodeToString(dataBytes, Base64.DEFAULT);
            res = jsonUTF8Base64data.replace("\n", "");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * Function to estructure the packet
     * @return String
     */
    private String getJsonData(String... params){
        // params must hold at least the user and the password, or indexing throws. A JSONException
        // is only logged, so a partially filled object can still be returned.
        JSONObject data = new JSONObject();
        try{
            data.put("email", params[0]);
            data.put("password", params[1]);
            data.put("system", 1);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return data.toString();
    }

    @Override
    protected String doInBackground(cInfo... jsonMessage) {
        // Only the first cInfo is used. A null first entry returns null, which onPostExecute
        // reports as InternalError.
        this.currentInfo = jsonMessage[0];

        if (this.currentInfo==null) return null;
        // This overwrites the caller's User and Password with the cServers values, so the callback
        // later sees these values rather than the originals.
        this.currentInfo.User = cServers.UsrSrv1;
        this.currentInfo.Password = cServers.PwdSrv1;
        String DATA = generateRawData(this.currentInfo.User, this.currentInfo.Password);

        if (DATA==null) return null;

        // The raw response string is returned unchanged. onPostExecute treats the exact text
        // "IOERROR" as a timeout.
        String result = RestClient.doGet(cServers.SRV1 + "login/login/" + DATA);
        return result;
    }

    protected void onPostExecute(String result) {
        if (dialog!=null) dialog.cancel();

        cStructs.Data respond = null;
        // Outcome mapping: a null or empty result gives InternalError, "IOERROR" gives Timeout,
        // and an unparsable reply gives InternalError. A respondCode of "200" gives Successful,
        // and any other respondCode gives InvalidUsrPwd; for example, a reply whose code is "401"
        // yields InvalidUsrPwd with the parsed data.
        if(!pBasics.isNotNullAndEmpty(result)) {
            if (onTaskCompleted != null) onTaskCompleted.TaskCompleted(currentInfo, ResultCode.InternalError, null);
        } else {
            if(pBasics.isEquals("IOERROR", result)){
                if (onTaskCompleted != null) onTaskCompleted.TaskCompleted(currentInfo, ResultCode.Timeout, null);
            }
            else{
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    // The reply must be a JSON object whose "data" string holds Base64 of UTF-8
                    // JSON. A missing key, wrong type, bad Base64 or bad JSON is swallowed and
                    // leaves respond null.
                    byte[] dataBytes = Base64.decode((String)jsonObj.get("data"), Base64.DEFAULT);
                    String dataSerializate = new String(dataBytes, "UTF-8");
                    GsonBuilder gsonb = new GsonBuilder();
                    Gson gson = gsonb.create();
                    // The payload is parsed as a JSONObject before Gson maps it, so a payload that
                    // is not a JSON object fails here.
                    JSONObject json = new JSONObject(dataSerializate);
                    respond = gson.fromJson(json.toString(), cStructs.Data.class);
                } catch (Exception ignored) {}
                if (respond == null) {
                    if (onTaskCompleted != null) onTaskCompleted.TaskCompleted(currentInfo, ResultCode.InternalError, null);
                }
                else if (pBasics.isEquals(respond.respondCode, "200")) {
                    if (onTaskCompleted != null) onTaskCompleted.TaskCompleted(currentInfo, ResultCode.Successful, respond);
                } else {
                    if (onTaskCompleted != null) onTaskCompleted.TaskCompleted(currentInfo, ResultCode.InvalidUsrPwd, respond);
                }
            }
        }
    }
}
