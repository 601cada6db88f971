package com.lanritec.sdk.api.merchant;

import com.google.gson.annotations.SerializedName;

/**
 * Values as the gateway writes them in its JSON (the SerializedName of each constant).
 */
public enum IsoLanguageCodeA3 {
    @SerializedName("NotSet")
    NOT_SET,
    @SerializedName("ENG")
    ENG,
    @SerializedName("SPA")
    SPA,
    @SerializedName("FRA")
    FRA
}
