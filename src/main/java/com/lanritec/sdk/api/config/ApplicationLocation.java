package com.lanritec.sdk.api.config;

import com.google.gson.annotations.SerializedName;

/**
 * Values as the gateway writes them in its JSON (the SerializedName of each constant).
 */
public enum ApplicationLocation {
    @SerializedName("NotSet")
    NOT_SET,
    @SerializedName("OnPremises")
    ON_PREMISES,
    @SerializedName("OffPremises")
    OFF_PREMISES
}
