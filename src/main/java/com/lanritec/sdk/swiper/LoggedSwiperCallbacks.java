/*
 * Implements every SwiperCallbacks event by writing one log line through iM3Logger under a shared
 * tag. It does nothing else, so subclasses can override only the events they act on. onError logs
 * at warn level, onReadyForCard at debug, and all others at info.
 */
package com.lanritec.sdk.swiper;

import com.lanritec.sdk.swiper.enums.DisplayText;
import com.lanritec.sdk.swiper.enums.SwiperError;
import com.lanritec.sdk.swiper.enums.TransactionResult;
import com.lanritec.sdk.utils.iM3Logger;

import java.math.BigDecimal;
import java.util.ArrayList;

public class LoggedSwiperCallbacks implements SwiperCallbacks
{
    /**
     * Built from SwiperCallbacks rather than this class, so subclasses log under the same tag
     * unless they hide the field.
     */
    protected static final String TAG = SwiperCallbacks.class.getSimpleName();

    public void onDeviceConnected()
    {
        iM3Logger.i(TAG, "Swiper device plugged in.");
    }

    public void onDeviceHere(boolean areYouThere)
    {
        iM3Logger.i(TAG, "Swiper here: " + areYouThere);
    }

    public void onNoDeviceFound()
    {
        iM3Logger.i(TAG, "No swiper device found.");
    }

    public void onCardDetected()
    {
        iM3Logger.i(TAG, "Swipe detected.");
    }

    /**
     * Logs only the subset that logCardSwipeData picks, not tracks, encrypted tracks or TLV.
     */
    public void onSwipeDetected(ICardSwipeData swipeData)
    {
        iM3Logger.i(TAG, "Swiper decode completed.");
        logCardSwipeData(swipeData);
    }

    public void onError(SwiperError error)
    {
        iM3Logger.w(TAG, "Swiper error: " + error);
    }

    public void onReadyForCard()
    {
        iM3Logger.d(TAG, "onReadyForCard");
    }

    public void onDeviceDisconnected()
    {
        iM3Logger.i(TAG, "Swiper device unplugged.");
    }

    public void onRequestSetAmount()
    {
        iM3Logger.i(TAG, "Swiper is requesting the transaction amount.");
    }

    public void onRequestOnlineProcessing(ICardSwipeData data)
    {
        iM3Logger.i(TAG, "Swiper is requesting online processing of the card data.");
        logCardSwipeData(data);
    }

    @Override
    public void onRequestDisplayText(DisplayText displayText) {
        // Dereferences displayText, so a null argument throws NullPointerException before anything
        // is logged.
        iM3Logger.i(TAG, "Swiper is requesting text be displayed: " + displayText.getSuggestedText());
    }

    public void onRequestApplicationSelection(ArrayList<String> applicationNames)
    {
        iM3Logger.i(TAG, "Swiper is requesting application selection.");
    }

    public void onRequestPinEntry()
    {
        iM3Logger.i(TAG, "Swiper is requesting PIN entry.");
    }

    /**
     * The pin and pinKsn arguments are not written to the log.
     */
    public void onPinEncrypted(String pin, String pinKsn)
    {
        iM3Logger.i(TAG, "Swiper has finished PIN encryption.");
    }

    /**
     * Unlike the card-data callbacks, this writes the whole TLV string into the log.
     */
    public void onRequestVerifyId(String tlv)
    {
        iM3Logger.i(TAG, "Swiper is requesting ID verification: " + tlv);
    }

    public void onRequestFinalConfirmation(BigDecimal amount)
    {
        // Calls toString on amount, so a null amount throws NullPointerException.
        iM3Logger.i(TAG, "Swiper is requesting final amount confirmation: " + amount.toString());
    }

    public void onReturnEmvTransactionResult(TransactionResult result, String reversalData)
    {
        // The empty string adds no separator, so the result and reversalData print back to back; a
        // null reversalData prints as "null".
        iM3Logger.i(TAG, "Swiper is returning the EMV transaction result: " + result + "" + reversalData);
    }

    /**
     * Logs only the masked number, KSN and device serial, in a toString-like layout.
     */
    private void logCardSwipeData(ICardSwipeData data)
    {
        iM3Logger.i(TAG, "CardSwipeData{" +
                "mMaskedPan='" + data.getMaskedPan() + '\'' +
                ", mKsn='" + data.getKsn() + '\'' +
                ", mDeviceSerialNumber='" + data.getDeviceSerialNumber() + '\'' +
                '}');
    }
}
