package com.lanritec.sdk.api.transaction;

import com.google.gson.annotations.SerializedName;

/**
 * Values as the gateway writes them in its JSON (the SerializedName of each constant).
 */
public enum AccountType {
    @SerializedName("NotSet")
    NOT_SET,
    @SerializedName("SavingsAccount")
    SAVINGS_ACCOUNT,
    @SerializedName("CheckingAccount")
    CHECKING_ACCOUNT
}
