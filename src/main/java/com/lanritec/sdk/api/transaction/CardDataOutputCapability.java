package com.lanritec.sdk.api.transaction;

import com.google.gson.annotations.SerializedName;

/**
 * Values as the gateway writes them in its JSON (the SerializedName of each constant).
 */
public enum CardDataOutputCapability {
    @SerializedName("NotSet")
    NOT_SET,
    @SerializedName("None")
    NONE,
    @SerializedName("MagneticStripeWrite")
    MAGNETIC_STRIPE_WRITE,
    @SerializedName("ICC")
    ICC
}
