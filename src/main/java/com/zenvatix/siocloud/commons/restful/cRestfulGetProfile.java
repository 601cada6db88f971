/*
 * Fetches a user profile with a GET request whose path ends in the email and has no body. AfterRun
 * parses the "data" object of a valid response into a cRestUser for the callback. Invalid
 * responses go through the base error handling (token renewal or Error), and parse failures or a
 * null result are reported as Error with null.
 */
package com.zenvatix.siocloud.commons.restful;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siocloud.commons.structs.cRestUser;
import com.zenvatix.siocloud.commons.sync.cHttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetProfile extends cRestfulBase {

    protected String mEmail;
    protected cRestUser mUser;

    public cRestfulGetProfile(String email) {
        this.mRequestKind = RequestKind.GET;

        // the users service is named by a setting (SIOCLOUD/users_server); by default this machine
        mSERVER = psCommon.context == null ? "http://127.0.0.1:8085/api/v1"
                : psCommon.context.getSharedPreferences("SIOCLOUD", Context.MODE_PRIVATE).getString("users_server", "http://127.0.0.1:8085/api/v1");
        mSERVICE = "/profile";
        this.mSUFIX = "/" + email;
        this.mEmail = email;
    }


    @Override
    protected JSONObject SetParams() {

        // Returning null makes the base class send an empty body.
        return null;
    }

    @Override
    protected void BeforeRun() {

    }

    @Override
    protected void AfterRun(cHttpResponse result) {
        if (result != null) {

            try {
                if (result.isValid()) {
                    // A missing "data" object throws and is reported as Error with null.
                    JSONObject data = new JSONObject(result.getResponse()).getJSONObject("data");
                    GsonBuilder gsonb = new GsonBuilder();
                    Gson gson = gsonb.create();
                    cRestUser RU = gson.fromJson(data.toString(), cRestUser.class);

                    if (this.mRequestCallback != null)
                        this.mRequestCallback.onFinished(RequestResultStatus.Succesful, RU);

                } else
                    generateErrorPassThrough(result);
            }
            catch(JSONException e)
            {
                Log.e(TAG, e.toString());
                if (this.mRequestCallback != null)
                    this.mRequestCallback.onFinished(RequestResultStatus.Error, null);
            }
        }
        else {
            if (this.mRequestCallback != null)
                this.mRequestCallback.onFinished(RequestResultStatus.Error, null);
        }
    }
}
