package com.lanritec.sdk.api.transaction;

import com.google.gson.annotations.SerializedName;

/**
 * Values as the gateway writes them in its JSON (the SerializedName of each constant).
 */
public enum PaymentEntryMode {
    @SerializedName("NotSet")
    NOT_SET,
    @SerializedName("Keyed")
    KEYED,
    @SerializedName("TrackDataFromMSR")
    TRACK_DATA_FROM_MSR,
    @SerializedName("ChipReliable")
    CHIP_RELIABLE,
    @SerializedName("ChipUnreliable")
    CHIP_UNRELIABLE
}
