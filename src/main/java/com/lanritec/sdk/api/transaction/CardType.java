package com.lanritec.sdk.api.transaction;

import com.google.gson.annotations.SerializedName;

/**
 * Values as the gateway writes them in its JSON (the SerializedName of each constant).
 */
public enum CardType {
    @SerializedName("NotSet")
    NOT_SET,
    @SerializedName("Visa")
    VISA,
    @SerializedName("MasterCard")
    MASTER_CARD,
    @SerializedName("AmericanExpress")
    AMERICAN_EXPRESS,
    @SerializedName("Discover")
    DISCOVER,
    @SerializedName("DinersCartBlanche")
    DINERS_CART_BLANCHE,
    @SerializedName("JCB")
    JCB,
    @SerializedName("Maestro")
    MAESTRO
}
