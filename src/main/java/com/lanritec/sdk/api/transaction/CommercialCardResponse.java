package com.lanritec.sdk.api.transaction;

import com.google.gson.annotations.SerializedName;

/**
 * Values as the gateway writes them in its JSON (the SerializedName of each constant).
 */
public enum CommercialCardResponse {
    @SerializedName("NotSet")
    NOT_SET,
    @SerializedName("BusinessCard")
    BUSINESS_CARD,
    @SerializedName("CorporateCard")
    CORPORATE_CARD,
    @SerializedName("PurchaseCard")
    PURCHASE_CARD,
    @SerializedName("NonCommercialCard")
    NON_COMMERCIAL_CARD
}
