package com.lanritec.sdk.api.transaction.management;

import com.lanritec.sdk.api.ApiResponse;
import com.lanritec.sdk.api.ConnectionResponse;
import com.lanritec.sdk.api.EvoTypeAdapterFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

/**
 * Response carrying the list of transaction family details parsed from the service body.
 */
public class TransactionsFamilyResponse extends ApiResponse {

    private TransactionFamilyDetail[] mTransactionFamilyList;

    /**
     * Gets the transaction family list from this web response.
     *
     * @return TransactionFamilyDetail[] or null if an error occurred or the operation has not executed yet.
     */
    public TransactionFamilyDetail[] getList() {
        // The returned array is the field itself, so changes made by the caller show up in this
        // response.
        return mTransactionFamilyList;
    }

    /**
     *
     * @param httpResponse The raw response received from the services
     * @return A properly formed response object with any of the requested data from the services
     */
    public static TransactionsFamilyResponse create(final ConnectionResponse httpResponse) {

        final TransactionsFamilyResponse response = ApiResponse.create(httpResponse, TransactionsFamilyResponse.class);

        // Intercept gson creation so we can pick up our type factory
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(new EvoTypeAdapterFactory())
                .create();

        // The list is parsed only for a successful response with a body. Otherwise it stays null,
        // which the getList() contract documents.
        if (response.isSuccessful()) {

            if (httpResponse.getBody() != null) {
                // The type token gives Gson the array type to build, and the registered factory
                // applies to the nested types.
                response.mTransactionFamilyList = gson.fromJson(httpResponse.getBody(),
                        new TypeToken<TransactionFamilyDetail[]>(){}.getType());
            }
        }

        return response;
    }
}
