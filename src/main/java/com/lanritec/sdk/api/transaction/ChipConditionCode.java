package com.lanritec.sdk.api.transaction;

import com.google.gson.annotations.SerializedName;

/**
 * Values as the gateway writes them in its JSON (the SerializedName of each constant).
 */
public enum ChipConditionCode {
    @SerializedName("NotSet")
    NOT_SET,
    @SerializedName("MSEChipCardOverride")
    MSE_CHIP_CARD_OVERRIDE,
    @SerializedName("MSRChipFailure")
    MSR_CHIP_FAILURE,
    @SerializedName("MSRNotChip")
    MSR_NOT_CHIP
}
