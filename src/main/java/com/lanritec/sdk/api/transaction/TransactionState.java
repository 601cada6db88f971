package com.lanritec.sdk.api.transaction;

import com.google.gson.annotations.SerializedName;

/**
 * Values as the gateway writes them in its JSON (the SerializedName of each constant).
 */
public enum TransactionState {
    @SerializedName("NotSet")
    NOT_SET,
    @SerializedName("Declined")
    DECLINED,
    @SerializedName("Verified")
    VERIFIED,
    @SerializedName("Authorized")
    AUTHORIZED,
    @SerializedName("Adjusted")
    ADJUSTED,
    @SerializedName("Captured")
    CAPTURED,
    @SerializedName("CaptureDeclined")
    CAPTURE_DECLINED,
    @SerializedName("PartiallyCaptured")
    PARTIALLY_CAPTURED,
    @SerializedName("Undone")
    UNDONE,
    @SerializedName("ReturnRequested")
    RETURN_REQUESTED,
    @SerializedName("PartialReturnRequested")
    PARTIAL_RETURN_REQUESTED,
    @SerializedName("ReturnUndone")
    RETURN_UNDONE,
    @SerializedName("Returned")
    RETURNED,
    @SerializedName("PartiallyReturned")
    PARTIALLY_RETURNED,
    @SerializedName("InProcess")
    IN_PROCESS,
    @SerializedName("ErrorValidation")
    ERROR_VALIDATION,
    @SerializedName("ErrorUnknown")
    ERROR_UNKNOWN,
    @SerializedName("ErrorConnecting")
    ERROR_CONNECTING
}
