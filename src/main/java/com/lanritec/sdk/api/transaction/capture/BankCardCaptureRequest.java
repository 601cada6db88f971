package com.lanritec.sdk.api.transaction.capture;

import com.lanritec.sdk.api.BaseRequestComponent;
import com.lanritec.sdk.api.LanriTecApi;
import com.lanritec.sdk.api.transaction.BankCardCapture;
import com.lanritec.sdk.api.util.JsonOrderHelper;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Captures an authorized transaction for settlement. The capture data names the transaction.
 */
public class BankCardCaptureRequest extends BaseRequestComponent {

    private static final String TYPE = "Capture,http://schemas.lanritec.com/CWS/v2.0/Transactions/Rest";

    @SerializedName("$type")
    private String mType = TYPE;

    @SerializedName("ApplicationProfileId")
    private String mApplicationProfileId = LanriTecApi.getApplicationProfileId();

    @SerializedName("DifferenceData")
    private BankCardCapture mDifferenceData;

    public BankCardCapture getDifferenceData() {
        return mDifferenceData;
    }

    public void setDifferenceData(BankCardCapture differenceData) {
        mDifferenceData = differenceData;
    }

    /**
     * The ID of the transaction to capture, taken from the capture data (null without it).
     */
    public String getTransactionId() {
        return mDifferenceData == null ? null : mDifferenceData.getTransactionId();
    }

    public String getBody() {
        Gson gson = JsonOrderHelper.getOrderedGsonSerializer(JsonOrderHelper.getCustomTypesForSerialization(JsonOrderHelper.RequestType.TRANSACTION_CAPTURE));
        return gson.toJson(this);
    }
}
