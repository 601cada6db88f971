package com.lanritec.sdk.api.transaction.auth;

import com.lanritec.sdk.api.BaseRequestComponent;
import com.lanritec.sdk.api.LanriTecApi;
import com.lanritec.sdk.api.util.JsonOrderHelper;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * A bankcard transaction request, wrapping a transaction together with the
 * application and merchant profile ids.
 */
public class BankCardTransactionRequest extends BaseRequestComponent {

    @SerializedName("$type")
    private String mType;

    @SerializedName("ApplicationProfileId")
    private String mApplicationProfileId;

    @SerializedName("MerchantProfileId")
    private String mMerchantProfileId;

    @SerializedName("Transaction")
    private BankCardTransaction mTransaction;

    /**
     * Defaults to the authorize type, the same string as Type.AUTHORIZE.getTypeString().
     */
    public BankCardTransactionRequest() {
        mType = "AuthorizeTransaction,http://schemas.lanritec.com/CWS/v2.0/Transactions/Rest";
        // Profile ids are copied from LanriTecApi at construction; changing them there later does
        // not affect this request.
        mApplicationProfileId = LanriTecApi.getApplicationProfileId();
        mMerchantProfileId = LanriTecApi.getMerchantProfileId();
    }

    public String getType() {
        return mType;
    }

    /**
     * Accepts any string; Type.getTypeString() supplies the known values.
     */
    public void setType(String type) {
        mType = type;
    }


    public String getApplicationProfileId() {
        return mApplicationProfileId;
    }

    public void setApplicationProfileId(String applicationProfileId) {
        mApplicationProfileId = applicationProfileId;
    }

    public String getMerchantProfileId() {
        return mMerchantProfileId;
    }

    public void setMerchantProfileId(String merchantProfileId) {
        mMerchantProfileId = merchantProfileId;
    }

    public BankCardTransaction getTransaction() {
        return mTransaction;
    }

    public void setTransaction(BankCardTransaction transaction) {
        mTransaction = transaction;
    }

    /**
     * Checks whether the transaction's tender data carries card security data.
     * @return true if card security data is present, false otherwise.
     */
    public boolean isSwiped() {
        // Checks null at each level, so a missing transaction or tender gives false instead of
        // throwing.
        return getTransaction() != null && getTransaction().getTenderData() != null &&
                getTransaction().getTenderData().getCardSecurityData() != null;
    }

    /**
     * Serializes the object with an ordered Gson serializer configured for transaction authorization.
     * @return JSON formatted version of the request.
     */
    public String getBody() {
        // Builds a new Gson on each call, with field order and custom types set for transaction
        // authorization.
        Gson gson = JsonOrderHelper.getOrderedGsonSerializer(JsonOrderHelper.getCustomTypesForSerialization(JsonOrderHelper.RequestType.TRANSACTION_AUTHORIZATION));
        return gson.toJson(this);
    }

    /**
     * Transaction type, with the type string that can be used when building transaction requests.
     */
    public enum Type {
        /**
         * Each constant's string can be passed to setType to change what the request performs.
         */
        AUTHORIZE("AuthorizeTransaction,http://schemas.lanritec.com/CWS/v2.0/Transactions/Rest"),
        AUTHORIZE_AND_CAPTURE("AuthorizeAndCaptureTransaction,http://schemas.lanritec.com/CWS/v2.0/Transactions/Rest"),
        RETURN_UNLINKED("ReturnTransaction,http://schemas.lanritec.com/CWS/v2.0/Transactions/Rest");

        private String mTypeString;
        Type(String typeString) {
            mTypeString = typeString;
        }
        public String getTypeString() {
            return mTypeString;
        }
    }
}
