/*
 * Request for a transaction-details query. It holds query parameters, paging parameters, a detail
 * format and an include-related flag, and getBody turns them into the JSON request text.
 * Serialization goes through a Gson built by JsonOrderHelper for the TRANSACTION_DETAILS_QUERY
 * request type rather than a plain Gson.
 */
package com.lanritec.sdk.api.transaction.management;

import com.lanritec.sdk.api.BaseRequestComponent;
import com.lanritec.sdk.api.util.JsonOrderHelper;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class TransactionDetailsRequest extends BaseRequestComponent {

	@SerializedName("QueryTransactionsParameters")
	private QueryTransactionsParameters mQueryTransactionParameters;
	@SerializedName("PagingParameters")
	private PagingParameters mPagingParameters;

	public QueryTransactionsParameters getQueryTransactionParameters() {
		return mQueryTransactionParameters;
	}

	public void setQueryTransactionParameters(QueryTransactionsParameters mQueryTransactionParameters) {
		this.mQueryTransactionParameters = mQueryTransactionParameters;
	}

	public PagingParameters getPagingParameters() {
		return mPagingParameters;
	}

	public void setPagingParameters(PagingParameters mPagingParameters) {
		this.mPagingParameters = mPagingParameters;
	}

	public TransactionDetailFormat getQueryTransactionDetailFormat() {
		return mQueryTransactionDetailFormat;
	}

	public void setQueryTransactionDetailFormat(TransactionDetailFormat mQueryTransactionDetailFormat) {
		this.mQueryTransactionDetailFormat = mQueryTransactionDetailFormat;
	}

	@SerializedName("TransactionDetailFormat")
	private TransactionDetailFormat mQueryTransactionDetailFormat;

	/**
	 * A primitive, so it is false when the setter is never called, while the object fields stay
	 * null until set.
	 */
	@SerializedName("IncludeRelated")
	private boolean mIncludeRelated;

	public boolean includeRelated() {
		return mIncludeRelated;
	}

	public void setIncludeRelated(boolean mInsertRelated) {
		this.mIncludeRelated = mInsertRelated;
	}
		
	@Override
	public String getBody() {
		// Builds a fresh Gson from JsonOrderHelper on each call, set up with the custom types for
		// TRANSACTION_DETAILS_QUERY, and serializes this whole object with it.
		Gson gson = JsonOrderHelper.getOrderedGsonSerializer(JsonOrderHelper.getCustomTypesForSerialization(JsonOrderHelper.RequestType.TRANSACTION_DETAILS_QUERY));
        return gson.toJson(this);
	}

}
