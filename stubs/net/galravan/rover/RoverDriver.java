package net.galravan.rover;

import android.content.Context;
import android.media.AudioManager;

/**
 * Stand-in for the audio-jack PIN/card reader driver of the rover SDK (not served by any
 * registry). It keeps the controller's state machine and looks for a device on the headset jack,
 * but decodes no audio: with no reader plugged in a start reports onNoDeviceDetected and returns
 * to IDLE; with something plugged in it waits for the card or PIN until stopped.
 */
class RoverDriver {
    private final Context mContext;
    private final RoverController.RoverStateChangedListener mListener;
    private RoverController.RoverControllerState mState = RoverController.RoverControllerState.STATE_IDLE;
    private boolean mDetectDeviceChange = true;
    private boolean mDeleted;

    RoverDriver(Context context, RoverController.RoverStateChangedListener listener) {
        mContext = context;
        mListener = listener;
    }

    RoverController.RoverControllerState getState() {
        return mState;
    }

    @SuppressWarnings("deprecation")
    boolean isDevicePresent() {
        if (mContext == null || mDeleted) return false;
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        return am != null && am.isWiredHeadsetOn();
    }

    void start(RoverController.TransactionType transactionType) {
        if (mDeleted) throw new IllegalStateException("rover driver was deleted");
        mState = RoverController.RoverControllerState.STATE_WAITING_FOR_DEVICE;
        if (mListener != null) mListener.onWaitingForDevice();
        if (!isDevicePresent()) {
            mState = RoverController.RoverControllerState.STATE_IDLE;
            if (mListener != null) mListener.onNoDeviceDetected();
            return;
        }
        if (mListener != null) mListener.onDevicePlugged();
        mState = transactionType == RoverController.TransactionType.PINNED_TRANSACTION
                ? RoverController.RoverControllerState.STATE_RECORDINGPIN
                : RoverController.RoverControllerState.STATE_RECORDINGCARD;
        if (mListener != null) mListener.onWaitingForCardSwipe();
    }

    void stop() {
        mState = RoverController.RoverControllerState.STATE_IDLE;
        if (mListener != null) mListener.onInterrupted();
    }

    void delete() {
        mState = RoverController.RoverControllerState.STATE_IDLE;
        mDeleted = true;
    }

    boolean isDetectDeviceChange() {
        return mDetectDeviceChange;
    }

    void setDetectDeviceChange(boolean detectDeviceChange) {
        mDetectDeviceChange = detectDeviceChange;
    }
}
