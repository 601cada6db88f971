package com.lanritec.sdk.swiper;

/**
 * Card data read by the swiper (magnetic stripe or chip).
 */
public interface ICardSwipeData
{
    String getMaskedPan();
    String getCardholderName();
    String getExpirationYear();
    String getExpirationMonth();
    String getTrack1();
    String getTrack2();
    String getKsn();
    String getCardSequenceNumber();
    String getDeviceSerialNumber();
    String getTlvData();
    boolean isIcc();
    boolean isFallback();
}
