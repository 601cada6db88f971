/*
 * Logs in with an email and password. SetParams builds a POST body with both values and the device
 * "android", which the base class wraps in "data" and sends to /login/login. On a valid response
 * AfterRun passes the "token" string from the "data" object to the callback as its payload.
 * Invalid responses go to the base error handling, and parse failures or a null result become
 * Error with null.
 */
package com.zenvatix.siocloud.commons.restful;

import android.content.Context;
import android.util.Log;

import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siocloud.commons.sync.cHttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulLogin extends cRestfulBase {

    private final String mEmail;
    private final String mPassword;


    public cRestfulLogin(String email, String password) {
        mEmail = email;
        mPassword = password;

        // the users service is named by a setting (SIOCLOUD/users_server); by default this machine
        mSERVER = psCommon.context == null ? "http://127.0.0.1:8085/api/v1"
                : psCommon.context.getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE).getString("users_server", "http://127.0.0.1:8085/api/v1");
        mSERVICE = "/login/login";
    }

    @Override
    protected JSONObject SetParams() {
        JSONObject params = new JSONObject();

        try {
            params.put("email", mEmail);
            params.put("password", mPassword);
            // The device type is fixed for every login from this class.
            params.put("device", "android");
        } catch (JSONException e) {
        }

        return params;
    }

    protected void BeforeRun() {

    }

    protected void AfterRun(cHttpResponse result) {

        if (result != null) {

            String TOKEN;

            try {
                if (result.isValid()) {
                    JSONObject data = new JSONObject(result.getResponse()).getJSONObject("data");
                    // getString throws if "token" is absent, which turns the result into Error
                    // with null.
                    TOKEN = data.getString("token");

                    if (this.mRequestCallback != null)
                        this.mRequestCallback.onFinished(RequestResultStatus.Succesful, TOKEN);
                } else
                    generateErrorPassThrough(result);

            } catch (JSONException e) {
                // The callback runs before the log line, so a report still arrives even if logging
                // is off.
                if (this.mRequestCallback != null)
                    this.mRequestCallback.onFinished(RequestResultStatus.Error, null);

                Log.e(TAG, e.toString());
            }
        } else {
            if (this.mRequestCallback != null)
                this.mRequestCallback.onFinished(RequestResultStatus.Error, null);
        }


    }
}
