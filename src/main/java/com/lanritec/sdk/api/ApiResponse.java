/*
 * Base class for parsed API replies. create parses a ConnectionResponse body with Gson into the
 * requested subclass, falls back to an empty instance when the body is empty or is not valid JSON,
 * and then attaches the raw response. The status helpers read that attached response, while
 * getError, getErrorMessage and isTokenValid look at the error fields Gson filled from the body.
 */
package com.lanritec.sdk.api;

import android.text.TextUtils;

import com.lanritec.sdk.utils.iM3Logger;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ApiResponse {
    @SerializedName("ErrorId")
    private int mErrorId;
    @SerializedName("HelpUrl")
    private String mHelpUrl;
    /**
     * Set by create after parsing; getBody and getStatusCode read through it.
     */
    private ConnectionResponse mHttpResponse;
    @SerializedName("Messages")
    private List<String> mMessages;
    @SerializedName("Operation")
    private String mOperation;
    @SerializedName("Reason")
    private String mReason;
    @SerializedName("ValidationErrors")
    private List<ValidationError> mValidationErrors;

    protected void setHttpResponse(ConnectionResponse pHttpResponse) {
        mHttpResponse = pHttpResponse;
    }

    public String getBody() {
        return mHttpResponse.getBody();
    }

    public int getStatusCode() {
        return mHttpResponse.getHttpStatusCode();
    }

    /**
     * Only 2xx counts as success, so 204 gives true and 304 gives false; with no attached response
     * it returns false before reading the status.
     */
    public boolean isSuccessful() {
        return mHttpResponse != null && getStatusCode() >= 200 && getStatusCode() < 300;
    }

    public ApiError getError() {
        ApiError response;

        // Any non-default error field means the body described an error; when all are 0 or null
        // the method returns null.
        if (mErrorId != 0
                || mHelpUrl != null
                || mMessages != null
                || mOperation != null
                || mReason != null
                || mValidationErrors != null) {
            response = new ApiError();

            // An ErrorId not listed in ApiError.Type leaves the type null while the other fields
            // are still copied.
            response.setType(mErrorId);
            response.setHelpUrl(mHelpUrl);
            response.setMessages(mMessages);
            response.setOperation(mOperation);
            response.setReason(mReason);
            response.setValidationErrors(mValidationErrors);
        } else {
            response = null;
        }

        return response;
    }

    public String getErrorMessage() {
        String errorMessage = null;

        ApiError error = getError();
        if (error != null) {
            // The first message wins; the first validation rule message is used only when there
            // are no messages, and null results when neither list has entries.
            if (error.getMessages() != null && !error.getMessages().isEmpty()) {
                errorMessage = error.getMessages().get(0);
            } else if (error.getValidationErrors() != null && !error.getValidationErrors().isEmpty()) {
                errorMessage = error.getValidationErrors().get(0).getRuleMessage();
            }
        }

        return errorMessage;
    }

    public boolean isTokenValid() {
        ApiError error = getError();

        // No error, or an error of any other type, counts as a valid token; only the three
        // token-related types make this false.
        return error == null || (error.getType() != ApiError.Type.EXPIRED_TOKEN
                && error.getType() != ApiError.Type.INVALID_TOKEN
                && error.getType() != ApiError.Type.INVALID_SESSION_TOKEN);
    }

    public static <T extends ApiResponse> T create(ConnectionResponse pResponse, Class<T> pClass) {
        // Registers the factory so Date fields use its date format.
        GsonBuilder gsonBuilder = new GsonBuilder().registerTypeAdapterFactory(new EvoTypeAdapterFactory());


        return create(pResponse, gsonBuilder, pClass);
    }

    /**
     * @param pResponse    the response from the server
     * @param pGsonBuilder The {@link GsonBuilder} to be used
     * @param pClass       The Class to create based off the response. Should extend a {@link ApiResponse}
     * @param <T>          The Type to create
     * @return a new T object which represents the response from the server
     */
    public static <T extends ApiResponse> T create(ConnectionResponse pResponse, GsonBuilder pGsonBuilder, Class<T> pClass) {
        T response = null;

        if (pResponse != null && !TextUtils.isEmpty(pResponse.getBody())) {
            response = deserializeJsonBody(pResponse, pGsonBuilder, pClass);
        }

        // An empty body or JSON that failed to parse leaves response null, so a blank instance
        // from the no-argument constructor is used instead.
        if (response == null) {
            try {
                response = pClass.newInstance();
            } catch (InstantiationException e) {
                iM3Logger.e(e);
            } catch (IllegalAccessException e) {
                iM3Logger.e(e);
            }
        }

        response.setHttpResponse(pResponse);

        return pClass.cast(response);
    }

    protected static <T> T deserializeJsonBody(ConnectionResponse pResponse, GsonBuilder pGsonBuilder, Class<T> pClass) {
        T object = null;
        String jsonToParse;

        if (pResponse != null && !TextUtils.isEmpty(jsonToParse = pResponse.getBody())) {
                // Malformed JSON is swallowed and yields null, which create treats the same as an
                // empty body.
                try {
                    object = pGsonBuilder.create().fromJson(jsonToParse, pClass);
                } catch (JsonSyntaxException e) {

                }
            }

        return object;
    }
}
