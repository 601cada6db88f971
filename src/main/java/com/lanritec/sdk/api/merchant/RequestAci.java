package com.lanritec.sdk.api.merchant;

import com.google.gson.annotations.SerializedName;

/**
 * Values as the gateway writes them in its JSON (the SerializedName of each constant).
 */
public enum RequestAci {
    @SerializedName("NotSet")
    NOT_SET,
    @SerializedName("IsCPSMeritCapable")
    IS_CPS_MERIT_CAPABLE,
    @SerializedName("No")
    NO
}
