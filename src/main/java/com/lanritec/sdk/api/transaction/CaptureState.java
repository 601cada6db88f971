package com.lanritec.sdk.api.transaction;

import com.google.gson.annotations.SerializedName;

/**
 * Values as the gateway writes them in its JSON (the SerializedName of each constant).
 */
public enum CaptureState {
    @SerializedName("NotSet")
    NOT_SET,
    @SerializedName("Captured")
    CAPTURED,
    @SerializedName("CaptureDeclined")
    CAPTURE_DECLINED,
    @SerializedName("CapturePending")
    CAPTURE_PENDING,
    @SerializedName("CapturedUndoPermitted")
    CAPTURED_UNDO_PERMITTED,
    @SerializedName("CaptureError")
    CAPTURE_ERROR,
    @SerializedName("CaptureUnknown")
    CAPTURE_UNKNOWN,
    @SerializedName("BatchSent")
    BATCH_SENT,
    @SerializedName("BatchSentUndoPermitted")
    BATCH_SENT_UNDO_PERMITTED,
    @SerializedName("CaptureStateNotApplicable")
    CAPTURE_STATE_NOT_APPLICABLE,
    @SerializedName("ReadyForCapture")
    READY_FOR_CAPTURE
}
