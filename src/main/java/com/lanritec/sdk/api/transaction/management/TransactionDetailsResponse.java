/*
 * Turns a connection response into a TransactionDetailsResponse whose list holds the
 * TransactionDetail objects parsed from the JSON array in the body.
 */
package com.lanritec.sdk.api.transaction.management;

import com.lanritec.sdk.api.ApiResponse;
import com.lanritec.sdk.api.ConnectionResponse;
import com.lanritec.sdk.api.EvoTypeAdapterFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

public class TransactionDetailsResponse extends ApiResponse {

	private TransactionDetail[] mTransactionDetailsList;

	public TransactionDetail[] getList() {
		return mTransactionDetailsList;
	}

	public static TransactionDetailsResponse create(ConnectionResponse httpResponse) {
		TransactionDetailsResponse response = ApiResponse.create(httpResponse, TransactionDetailsResponse.class);
		Gson gson = new GsonBuilder().registerTypeAdapterFactory(new EvoTypeAdapterFactory()).create();

		// The list is parsed only for a successful response with a body. Otherwise getList returns
		// null, which callers must handle.
		if(response.isSuccessful() && httpResponse.getBody() != null) {
			response.mTransactionDetailsList = gson.fromJson(httpResponse.getBody(), (new TypeToken<TransactionDetail[]>(){}).getType());
		}
		return response;
	}
}
