package com.lanritec.sdk.api.transaction;

import com.google.gson.annotations.SerializedName;

/**
 * Values as the gateway writes them in its JSON (the SerializedName of each constant).
 */
public enum AvsInfoResult {
    @SerializedName("NotSet")
    NOT_SET,
    @SerializedName("Match")
    MATCH,
    @SerializedName("NoMatch")
    NO_MATCH,
    @SerializedName("NotIncluded")
    NOT_INCLUDED
}
