package com.lanritec.sdk.api.transaction;

import com.google.gson.annotations.SerializedName;

/**
 * Values as the gateway writes them in its JSON (the SerializedName of each constant).
 */
public enum TerminalOutputCapability {
    @SerializedName("NotSet")
    NOT_SET,
    @SerializedName("None")
    NONE,
    @SerializedName("PrintAndDisplay")
    PRINT_AND_DISPLAY,
    @SerializedName("Display")
    DISPLAY,
    @SerializedName("Print")
    PRINT
}
