package com.lanritec.sdk.api;

/**
 * Status code and body text of one HTTP exchange with the gateway.
 */
public class ConnectionResponse {
    private final int mHttpStatusCode;
    private final String mBody;

    public ConnectionResponse(int httpStatusCode, String body) {
        mHttpStatusCode = httpStatusCode;
        mBody = body;
    }

    public int getHttpStatusCode() {
        return mHttpStatusCode;
    }

    public String getBody() {
        return mBody;
    }
}
