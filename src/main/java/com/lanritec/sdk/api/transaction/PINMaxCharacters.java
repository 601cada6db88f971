package com.lanritec.sdk.api.transaction;

import com.google.gson.annotations.SerializedName;

/**
 * Values as the gateway writes them in its JSON (the SerializedName of each constant).
 */
public enum PINMaxCharacters {
    @SerializedName("NotSet")
    NOT_SET,
    @SerializedName("Unknown")
    UNKNOWN,
    @SerializedName("MaxCharacters12")
    MAX_CHARACTERS_12
}
