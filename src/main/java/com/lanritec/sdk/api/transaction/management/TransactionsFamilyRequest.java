package com.lanritec.sdk.api.transaction.management;

import com.lanritec.sdk.api.BaseRequestComponent;
import com.lanritec.sdk.api.util.JsonOrderHelper;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Request body for querying transaction families: the filter parameters and the paging.
 */
public class TransactionsFamilyRequest extends BaseRequestComponent {

    @SerializedName("QueryTransactionsParameters")
    private QueryTransactionsParameters mQueryTransactionParameters;

    @SerializedName("PagingParameters")
    private PagingParameters mPagingParameters;

    public QueryTransactionsParameters getQueryTransactionParameters() {
        return mQueryTransactionParameters;
    }

    public void setQueryTransactionParameters(QueryTransactionsParameters queryTransactionParameters) {
        mQueryTransactionParameters = queryTransactionParameters;
    }

    public PagingParameters getPagingParameters() {
        return mPagingParameters;
    }

    public void setPagingParameters(PagingParameters pagingParameters) {
        mPagingParameters = pagingParameters;
    }

    public String getBody() {
        Gson gson = JsonOrderHelper.getOrderedGsonSerializer(JsonOrderHelper.getCustomTypesForSerialization(JsonOrderHelper.RequestType.TRANSACTIONS_FAMILY_QUERY));
        return gson.toJson(this);
    }
}
