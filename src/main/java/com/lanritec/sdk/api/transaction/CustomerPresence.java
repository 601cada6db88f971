package com.lanritec.sdk.api.transaction;

import com.google.gson.annotations.SerializedName;

/**
 * Values as the gateway writes them in its JSON (the SerializedName of each constant).
 */
public enum CustomerPresence {
    @SerializedName("NotSet")
    NOT_SET,
    @SerializedName("Present")
    PRESENT,
    @SerializedName("Ecommerce")
    ECOMMERCE,
    @SerializedName("MOTO")
    MOTO,
    @SerializedName("Suspicious")
    SUSPICIOUS,
    @SerializedName("Recurring")
    RECURRING
}
