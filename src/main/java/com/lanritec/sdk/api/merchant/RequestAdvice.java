package com.lanritec.sdk.api.merchant;

import com.google.gson.annotations.SerializedName;

/**
 * Values as the gateway writes them in its JSON (the SerializedName of each constant).
 */
public enum RequestAdvice {
    @SerializedName("NotSet")
    NOT_SET,
    @SerializedName("Capable")
    CAPABLE,
    @SerializedName("NotCapable")
    NOT_CAPABLE
}
