package com.lanritec.sdk.api.serviceinfo;

import com.google.gson.annotations.SerializedName;

/**
 * Whether the service lets the client close its batch.
 */
public enum CloseBatch {
    @SerializedName("NotSet")
    NOT_SET,
    @SerializedName("NotSupported")
    NOT_SUPPORTED,
    @SerializedName("Optional")
    OPTIONAL,
    @SerializedName("Required")
    REQUIRED
}
