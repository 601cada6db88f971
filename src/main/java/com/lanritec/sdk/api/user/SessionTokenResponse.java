package com.lanritec.sdk.api.user;

import com.lanritec.sdk.api.ApiResponse;
import com.lanritec.sdk.api.ConnectionResponse;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * Answer to a session renewal. The body is the new session token as a JSON string.
 */
public class SessionTokenResponse extends ApiResponse {

    private String mSessionToken;

    public String getSessionToken() {
        return mSessionToken;
    }

    public static SessionTokenResponse create(ConnectionResponse httpResponse) {
        SessionTokenResponse response = create(httpResponse, SessionTokenResponse.class);
        if (response.isSuccessful() && httpResponse.getBody() != null) {
            try {
                response.mSessionToken = new Gson().fromJson(httpResponse.getBody(), String.class);
            } catch (JsonSyntaxException e) {
                response.mSessionToken = null;
            }
        }
        return response;
    }
}
