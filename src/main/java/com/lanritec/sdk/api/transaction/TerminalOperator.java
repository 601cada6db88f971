package com.lanritec.sdk.api.transaction;

import com.google.gson.annotations.SerializedName;

/**
 * Values as the gateway writes them in its JSON (the SerializedName of each constant).
 */
public enum TerminalOperator {
    @SerializedName("NotSet")
    NOT_SET,
    @SerializedName("Attended")
    ATTENDED,
    @SerializedName("Unattended")
    UNATTENDED
}
