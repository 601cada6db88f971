package com.lanritec.sdk.api.transaction.management;

import com.lanritec.sdk.api.BaseRequestComponent;
import com.lanritec.sdk.api.LanriTecApi;
import com.lanritec.sdk.api.transaction.BankCardCapture;
import com.lanritec.sdk.api.util.JsonOrderHelper;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Undoes an authorized transaction that is not captured yet. The transaction to undo and any reader
 * data go in the difference data; its transaction ID also names the transaction in the URL.
 */
public class CancelTransactionRequest extends BaseRequestComponent {

    private static final String TYPE = "Undo,http://schemas.lanritec.com/CWS/v2.0/Transactions/Rest";

    @SerializedName("$type")
    private String mType = TYPE;

    @SerializedName("ApplicationProfileId")
    private String mApplicationProfileId = LanriTecApi.getApplicationProfileId();

    @SerializedName("DifferenceData")
    private BankCardCapture mDifferenceData;

    public String getApplicationProfileId() {
        return mApplicationProfileId;
    }

    public void setApplicationProfileId(final String applicationProfileId) {
        mApplicationProfileId = applicationProfileId;
    }

    public BankCardCapture getDifferenceData() {
        return mDifferenceData;
    }

    public void setDifferenceData(final BankCardCapture differenceData) {
        mDifferenceData = differenceData;
    }

    public String getBody() {
        Gson gson = JsonOrderHelper.getOrderedGsonSerializer(JsonOrderHelper.getCustomTypesForSerialization(JsonOrderHelper.RequestType.TRANSACTION_CANCEL));
        return gson.toJson(this);
    }
}
