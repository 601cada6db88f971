package com.lanritec.sdk.api.user;

/**
 * Credentials of the gateway user who signs on. They travel in the Basic authorization header,
 * not in a body.
 */
public class SignOnRequest {
    private final String mUsername;
    private final String mPassword;

    public SignOnRequest(String username, String password) {
        mUsername = username;
        mPassword = password;
    }

    public String getUsername() {
        return mUsername;
    }

    public String getPassword() {
        return mPassword;
    }
}
