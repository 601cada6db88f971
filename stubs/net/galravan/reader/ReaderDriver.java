package net.galravan.reader;

import android.content.Context;
import android.media.AudioManager;

/**
 * Stand-in for the audio-jack card reader driver of the reader SDK (not served by any registry).
 * It keeps the controller's state machine and looks for a device on the headset jack, but decodes
 * no audio: with no reader plugged in every start or KSN request reports onNoDeviceDetected and
 * returns to IDLE; with something plugged in it waits for a swipe until stopped.
 */
class ReaderDriver {
    private final Context mContext;
    private final ReaderController.ReaderStateChangedListener mListener;
    private ReaderController.ReaderControllerState mState = ReaderController.ReaderControllerState.STATE_IDLE;
    private boolean mDetectDeviceChange = true;
    private int mMaxVolume;
    private boolean mNeedLowVolume;
    private boolean mIsTaxiPass;
    private boolean mDeleted;

    ReaderDriver(Context context, ReaderController.ReaderStateChangedListener listener) {
        mContext = context;
        mListener = listener;
    }

    ReaderController.ReaderControllerState getState() {
        return mState;
    }

    /**
     * A reader on the audio jack shows as a wired headset.
     */
    @SuppressWarnings("deprecation")
    boolean isDevicePresent() {
        if (mContext == null || mDeleted) return false;
        AudioManager am = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        return am != null && am.isWiredHeadsetOn();
    }

    void getKsn() {
        checkNotDeleted();
        if (!isDevicePresent()) {
            if (mListener != null) mListener.onNoDeviceDetected();
            return;
        }
        // The KSN travels in the audio signal, which this stand-in does not decode.
        if (mListener != null) mListener.onError("KSN not available");
    }

    void start() {
        checkNotDeleted();
        mState = ReaderController.ReaderControllerState.STATE_WAITING_FOR_DEVICE;
        if (mListener != null) mListener.onWaitingForDevice();
        if (!isDevicePresent()) {
            mState = ReaderController.ReaderControllerState.STATE_IDLE;
            if (mListener != null) mListener.onNoDeviceDetected();
            return;
        }
        if (mListener != null) mListener.onDevicePlugged();
        mState = ReaderController.ReaderControllerState.STATE_RECORDING;
        if (mListener != null) mListener.onWaitingForCardSwipe();
    }

    void stop() {
        mState = ReaderController.ReaderControllerState.STATE_IDLE;
        if (mListener != null) mListener.onInterrupted();
    }

    void delete() {
        mState = ReaderController.ReaderControllerState.STATE_IDLE;
        mDeleted = true;
    }

    boolean isDetectDeviceChange() {
        return mDetectDeviceChange;
    }

    void setDetectDeviceChange(boolean detectDeviceChange) {
        mDetectDeviceChange = detectDeviceChange;
    }

    void setMaxVolume(int maxVolume) {
        mMaxVolume = maxVolume;
    }

    void setNeedLowVolume(boolean needLowVolume) {
        mNeedLowVolume = needLowVolume;
    }

    void setIsTaxiPass(boolean isTaxiPass) {
        mIsTaxiPass = isTaxiPass;
    }

    private void checkNotDeleted() {
        if (mDeleted) throw new IllegalStateException("reader driver was deleted");
    }
}
