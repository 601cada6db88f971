package com.lanritec.sdk.api.transaction;

import com.google.gson.annotations.SerializedName;

/**
 * Values as the gateway writes them in its JSON (the SerializedName of each constant).
 */
public enum Resubmit {
    @SerializedName("NotSet")
    NOT_SET,
    @SerializedName("Unspecified")
    UNSPECIFIED,
    @SerializedName("Yes")
    YES,
    @SerializedName("No")
    NO
}
