package com.zenvatix.siocloud.commons.sync;

import java.net.HttpURLConnection;

/**
 * Result of a cHttpRequest: the HTTP status code and the body that came back.
 * A code in the 2xx range is a valid (accepted) reply.
 */
public class cHttpResponse
{
    private int code;
    private String response = "";

    public cHttpResponse(int code)
    {
        this.code = code;
    }

    public int getCode()
    {
        return code;
    }

    public void setCode(int code)
    {
        this.code = code;
    }

    public String getResponse()
    {
        return response;
    }

    public void setResponse(String response)
    {
        this.response = response;
    }

    public boolean isValid()
    {
        return code >= HttpURLConnection.HTTP_OK && code < HttpURLConnection.HTTP_MULT_CHOICE;
    }
}
