package com.lanritec.sdk.api.serviceinfo;

import com.google.gson.annotations.SerializedName;

/**
 * Values as the gateway writes them in its JSON (the SerializedName of each constant).
 */
public enum CreditAuthorizeSupportType {
    @SerializedName("NotSet")
    NOT_SET,
    @SerializedName("NotSupported")
    NOT_SUPPORTED,
    @SerializedName("Optional")
    OPTIONAL,
    @SerializedName("Required")
    REQUIRED
}
