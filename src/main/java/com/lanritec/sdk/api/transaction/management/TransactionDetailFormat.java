package com.lanritec.sdk.api.transaction.management;

import com.google.gson.annotations.SerializedName;

/**
 * Values as the gateway writes them in its JSON (the SerializedName of each constant).
 */
public enum TransactionDetailFormat {
    @SerializedName("NotSet")
    NOT_SET,
    @SerializedName("CWSTransaction")
    CWS_TRANSACTION,
    @SerializedName("SerializedCWS")
    SERIALIZED_CWS,
    @SerializedName("RawTransaction")
    RAW_TRANSACTION
}
