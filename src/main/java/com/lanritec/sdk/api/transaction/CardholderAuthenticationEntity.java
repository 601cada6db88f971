package com.lanritec.sdk.api.transaction;

import com.google.gson.annotations.SerializedName;

/**
 * Values as the gateway writes them in its JSON (the SerializedName of each constant).
 */
public enum CardholderAuthenticationEntity {
    @SerializedName("NotSet")
    NOT_SET,
    @SerializedName("None")
    NONE,
    @SerializedName("ICC")
    ICC,
    @SerializedName("Terminal")
    TERMINAL,
    @SerializedName("Merch")
    MERCH,
    @SerializedName("Other")
    OTHER
}
