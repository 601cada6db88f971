package com.lanritec.sdk.api.user;

import com.lanritec.sdk.api.ApiResponse;
import com.lanritec.sdk.api.ConnectionResponse;
import com.google.gson.annotations.SerializedName;

/**
 * Answer to a sign-on: the user's access token, used to renew sessions, and the first session
 * token.
 */
public class SignOnResponse extends ApiResponse {

    @SerializedName("UserAccessToken")
    private String mUserAccessToken;

    @SerializedName("SessionToken")
    private String mSessionToken;

    public String getUserAccessToken() {
        return mUserAccessToken;
    }

    public String getSessionToken() {
        return mSessionToken;
    }

    public static SignOnResponse create(ConnectionResponse httpResponse) {
        return create(httpResponse, SignOnResponse.class);
    }
}
