/*
 * Runs one REST request in three stages: Run calls BeforeRun on the calling thread, does the HTTP
 * request in doInBackground on a new worker thread, and posts AfterRun to the main looper.
 * Subclasses set mSERVER, mSERVICE and mSUFIX, which are joined into the URL, and supply the body
 * through SetParams and the response handling through AfterRun. When an error response says the
 * token has expired, generateErrorPassThrough renews the token once through a session request and
 * reruns the same request. Other errors go straight to the callback.
 */
package com.zenvatix.siocloud.commons.restful;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siocloud.commons.structs.cRestError;
import com.zenvatix.siocloud.commons.sync.cHttpRequest;
import com.zenvatix.siocloud.commons.sync.cHttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class  cRestfulBase {
    public enum RequestResultStatus {Succesful, Error};
    public enum RequestKind {GET, POST}

    public interface RequestCallback {
        void onStep(String step);
        void onFinished(RequestResultStatus RS, Object data);
    }

    /**
     * Set by the caller before Run, and read on the main thread when AfterRun reports; every
     * report is skipped while it is null.
     */
    protected RequestCallback mRequestCallback;
    protected RequestKind mRequestKind = RequestKind.POST;
    protected String mSERVER;
    protected String mSERVICE;
    protected String mSUFIX = "";
    protected String TAG = "cRestfulBase";
    protected String mTOKEN = "";
    /**
     * When true, the body is wrapped as {"data": ...} by getRequestBody.
     */
    protected boolean mENCAPSULATEDATA = true;
    /**
     * Token renewals still allowed for this object: Reauthenticate decrements it, and renewal only
     * happens while it is above zero, so with 1 a second expiry is reported as an error.
     */
    protected int NRETRIES = 1;

    /**
     * Package-private, so only classes in this package can extend it.
     */
    cRestfulBase() {
    }

    public void setTOKEN(String token) {
        this.mTOKEN = token;
    }

    public void setRequestCallback(RequestCallback callback) {
        mRequestCallback = callback;
    }

    /**
     * Also called again after a token renewal, so BeforeRun and the request repeat in full.
     */
    public void Run() {
        this.BeforeRun();

        Thread threadA = new Thread() {
            @Override
            public void run() {
                try {
                    // doInBackground catches its own failures and returns null, so AfterRun then
                    // receives null rather than the worker thread dying silently.
                    final cHttpResponse resultado = doInBackground((Void) null);

                    // deliver the result on the UI thread
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run()
                        {
                            AfterRun(resultado);
                        }
                    };
                    mainHandler.post(myRunnable);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        threadA.start();
    }


    protected abstract void BeforeRun();

    protected abstract void AfterRun(cHttpResponse result);

    protected abstract JSONObject SetParams();

    protected cHttpResponse doInBackground(Void... params) {

        cHttpResponse result;

        try {
            // For example, a profile request joins the server setting, "/profile" and "/" plus the
            // email into one URL.
            String endPoint = mSERVER + mSERVICE + mSUFIX;

            JSONObject oParams = this.SetParams();
            cHttpRequest request = new cHttpRequest();

            String SRequestKind="";
            switch (this.mRequestKind) {
                case GET:
                    SRequestKind = "GET";
                    break;
                case POST:
                    SRequestKind = "POST";
                    break;
            }

            // A null body from SetParams (as in GET requests) is sent as an empty string.
            if (oParams != null)
                result = request.doRequest(endPoint,
                        SRequestKind,     //verb
                        getRequestBody(oParams, mENCAPSULATEDATA),
                        mTOKEN);
            else {
                result = request.doRequest(endPoint,
                        SRequestKind,     //verb
                        "",
                        mTOKEN);
            }

        } catch (Exception e) {
            Log.e(TAG, e.toString());
            result = null;
        }

        return result;
    }

    protected void generateErrorPassThrough(cHttpResponse result) {
        cRestError RE = null;

        //intentamos parsear el resultado
        try {
            // The error body is expected as {"data": {...}} and mapped onto cRestError; a missing
            // or non-JSON body throws and leaves RE null.
            JSONObject data = new JSONObject(result.getResponse()).getJSONObject("data");
            GsonBuilder gsonb = new GsonBuilder();
            Gson gson = gsonb.create();
            RE = gson.fromJson(data.toString(), cRestError.class);

            // an expired token is renewed once and the request is repeated
            if (pBasics.isEquals(RE.error,"Token has expired") && NRETRIES > 0) {
                this.Reauthenticate(new ReauthenticationCallback() {
                    @Override
                    public void onCompleted(RequestResultStatus RS, Object data) {
                        mTOKEN = (String) data;
                        Run();
                    }
                });

                // Returning here keeps the caller from also receiving this first error.
                return;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached when parsing failed (RE null), the error is something else, or no renewals
        // remain.
        if (this.mRequestCallback != null) {
            this.mRequestCallback.onFinished(RequestResultStatus.Error, RE);
        }
    }

    /**
     * For a body {"email":"a"}, encapsulation yields {"data":{"email":"a"}}; without it the body
     * is sent as is.
     */
    protected String getRequestBody(JSONObject body, boolean encapsulate) {
        String out = null;

        if (body == null)
            out = null;
        else if (encapsulate)
            out = "{\"data\":" + body.toString() + "}";
        else
            out = body.toString();

        return out;
    }


    public interface ReauthenticationCallback {
        void onCompleted(RequestResultStatus RS, Object data);
    }
    /**
     * Reads the stored email and login token from the SIOCLOUD preferences (empty strings if
     * absent) and runs a session request, passing its status and new token to the callback.
     */
    protected void Reauthenticate(final ReauthenticationCallback callback) {
        // Decremented before the request, so an expiry during the retried request cannot trigger
        // another renewal.
        NRETRIES--;

        SharedPreferences sharedPref = psCommon.context.getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE);
        String email = sharedPref.getString("logged_user_email", "");
        String token = sharedPref.getString("logged_user_token", "");

        final cRestfulSession CRS = new cRestfulSession(email, token);

        CRS.setRequestCallback(new RequestCallback() {
            @Override
            public void onStep(String step) {

            }

            @Override
            public void onFinished(RequestResultStatus RS, Object data) {
                if (callback != null)
                    callback.onCompleted(RS, data);
                return;
            }
        });

        CRS.Run();
    }
}
