/*
 * Renews a session token. It posts the user's email and sends the current token through the base
 * request. On a valid response it stores the new "token" under "session_token" in the SIOCLOUD
 * preferences and passes it to the callback. cRestfulBase.Reauthenticate uses this class to
 * refresh an expired token before retrying a request.
 */
package com.zenvatix.siocloud.commons.restful;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siocloud.commons.sync.cHttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulSession extends cRestfulBase {

    private final String mEmail;

    public cRestfulSession(String email, String token) {

        mEmail = email;

        // the users service is named by a setting (SIOCLOUD/users_server); by default this machine
        mSERVER = psCommon.context == null ? "http://127.0.0.1:8085/api/v1"
                : psCommon.context.getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE).getString("users_server", "http://127.0.0.1:8085/api/v1");
        mSERVICE = "/login/token";
        // The old token goes out with the request, and the server answers with its replacement.
        mTOKEN = token;
        // Set explicitly so the verb stays POST even if the base default changes.
        mRequestKind = RequestKind.POST;
    }

    @Override
    protected JSONObject SetParams() {
        JSONObject params = new JSONObject();

        try {
            params.put("email", mEmail);

        } catch (JSONException e) {
        }

        return params;
    }

    protected void BeforeRun() {

    }

    protected void AfterRun(cHttpResponse result){
        if (result!= null) {
            String TOKEN;

            try {
                if (result.isValid()) {
                    JSONObject data = new JSONObject(result.getResponse()).getJSONObject("data");
                    TOKEN = data.getString("token");
                    // Stored before the callback, so a listener reading the preferences already
                    // sees the new token.
                    SaveTokenSessionData(TOKEN);

                    if (this.mRequestCallback != null)
                        this.mRequestCallback.onFinished(RequestResultStatus.Succesful, TOKEN);
                } else
                    generateErrorPassThrough(result);

            } catch (JSONException e) {
                if (this.mRequestCallback != null)
                    this.mRequestCallback.onFinished(RequestResultStatus.Error, null);

                Log.e(TAG, e.toString());
            }
        }
        else {
            if (this.mRequestCallback != null)
                this.mRequestCallback.onFinished(RequestResultStatus.Error, null);
        }
    }

    /**
     * commit writes synchronously and runs on the main thread, because AfterRun is posted there;
     * its result is ignored.
     */
    protected void SaveTokenSessionData(String token)
    {
        // Needs psCommon.context to be set, unlike the constructor, which allows null.
        SharedPreferences sharedPref = psCommon.context.getSharedPreferences("SIOCLOUD", psCommon.context.MODE_PRIVATE);
        SharedPreferences.Editor ED = sharedPref.edit();
        ED.putString("session_token", token);
        ED.commit();
    }
}
