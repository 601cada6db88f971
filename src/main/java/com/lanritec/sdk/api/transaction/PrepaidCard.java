package com.lanritec.sdk.api.transaction;

import com.google.gson.annotations.SerializedName;

/**
 * Values as the gateway writes them in its JSON (the SerializedName of each constant).
 */
public enum PrepaidCard {
    @SerializedName("NotSet")
    NOT_SET,
    @SerializedName("NotPrepaid")
    NOT_PREPAID,
    @SerializedName("Prepaid")
    PREPAID
}
