package com.lanritec.sdk.api.serviceinfo;

import com.google.gson.annotations.SerializedName;

/**
 * Purchase card data level the service accepts.
 */
public enum PurchaseCardLevel {
    @SerializedName("NotSet")
    NOT_SET,
    @SerializedName("Level1")
    LEVEL1,
    @SerializedName("Level2")
    LEVEL2,
    @SerializedName("Level3")
    LEVEL3
}
