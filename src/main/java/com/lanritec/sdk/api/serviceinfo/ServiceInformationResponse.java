/*
 * Builds a response from a connection result. ApiResponse.create makes the base object, and the
 * body is parsed into ServiceInformation with a freshly built Gson only when that object reports
 * success and the body is non-null.
 */
package com.lanritec.sdk.api.serviceinfo;

import com.lanritec.sdk.api.ApiResponse;
import com.lanritec.sdk.api.ConnectionResponse;
import com.lanritec.sdk.api.EvoTypeAdapterFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class ServiceInformationResponse extends ApiResponse {

    private ServiceInformation mServiceInformation;

    public ServiceInformation getServiceInformation() {
        return mServiceInformation;
    }

    public static ServiceInformationResponse create(ConnectionResponse httpResponse) {
        ServiceInformationResponse res = ApiResponse.create(httpResponse,
                ServiceInformationResponse.class);

        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new EvoTypeAdapterFactory())
                .create();

        // Otherwise mServiceInformation stays null, so getServiceInformation returns null for a
        // failed or bodiless response.
        if (res.isSuccessful() && httpResponse.getBody() != null)
            res.mServiceInformation = gson.fromJson(httpResponse.getBody(), ServiceInformation.class);

        return res;
    }

}
