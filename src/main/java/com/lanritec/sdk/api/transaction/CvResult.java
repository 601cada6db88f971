package com.lanritec.sdk.api.transaction;

import com.google.gson.annotations.SerializedName;

/**
 * Values as the gateway writes them in its JSON (the SerializedName of each constant).
 */
public enum CvResult {
    @SerializedName("NotSet")
    NOT_SET,
    @SerializedName("Match")
    MATCH,
    @SerializedName("NoMatch")
    NO_MATCH,
    @SerializedName("NotProcessed")
    NOT_PROCESSED,
    @SerializedName("NoCodePresent")
    NO_CODE_PRESENT
}
