package com.lanritec.sdk.api.config;

import com.google.gson.annotations.SerializedName;

/**
 * Values as the gateway writes them in its JSON (the SerializedName of each constant).
 */
public enum ReadCapability {
    @SerializedName("NoMSR")
    NO_MSR,
    @SerializedName("HasMSR")
    HAS_MSR,
    @SerializedName("MSREMVICC")
    MSREMVICC
}
