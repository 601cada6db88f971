package com.lanritec.sdk.api.transaction.management;

import com.google.gson.annotations.SerializedName;

/**
 * Values as the gateway writes them in its JSON (the SerializedName of each constant).
 */
public enum QueryType {
    @SerializedName("AND")
    AND,
    @SerializedName("OR")
    OR
}
