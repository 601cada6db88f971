package com.lanritec.sdk.swiper;

import com.lanritec.sdk.swiper.enums.DisplayText;
import com.lanritec.sdk.swiper.enums.SwiperError;
import com.lanritec.sdk.swiper.enums.TransactionResult;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Events the swiper controller reports while it talks to the card reader.
 */
public interface SwiperCallbacks
{
    void onDeviceConnected();
    void onDeviceHere(boolean areYouThere);
    void onNoDeviceFound();
    void onCardDetected();
    void onSwipeDetected(ICardSwipeData swipeData);
    void onError(SwiperError error);
    void onReadyForCard();
    void onDeviceDisconnected();
    void onRequestSetAmount();
    void onRequestOnlineProcessing(ICardSwipeData data);
    void onRequestDisplayText(DisplayText displayText);
    void onRequestApplicationSelection(ArrayList<String> applicationNames);
    void onRequestPinEntry();
    void onPinEncrypted(String pin, String pinKsn);
    void onRequestVerifyId(String tlv);
    void onRequestFinalConfirmation(BigDecimal amount);
    void onReturnEmvTransactionResult(TransactionResult result, String reversalData);
}
