package com.lanritec.sdk.api.config;

import com.google.gson.annotations.SerializedName;

/**
 * Values as the gateway writes them in its JSON (the SerializedName of each constant).
 */
public enum PinCapability {
    @SerializedName("NotSet")
    NOT_SET,
    @SerializedName("PINSupported")
    PIN_SUPPORTED,
    @SerializedName("PINNotSupported")
    PIN_NOT_SUPPORTED,
    @SerializedName("PINVerifiedByDevice")
    PIN_VERIFIED_BY_DEVICE
}
