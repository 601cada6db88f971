/*
 * Mutable holder for one card read: strings for the masked card number, holder name, expiry year
 * and month, tracks, encrypted tracks, sequence number, device serial and TLV data, plus flags for
 * chip read, fallback and an inserted card. Each value has a plain getter and setter. Readers such
 * as LoggedSwiperCallbacks see it through ICardSwipeData, while a producer fills it one field at a
 * time. No constructor sets anything, so strings start null and flags false until their setters
 * run.
 */
package com.lanritec.sdk.swiper;

public class CardSwipeData implements ICardSwipeData
{
    private boolean mIsFallback;
    private boolean mIsIcc;
    private String mDeviceSerialNumber;
    private String mKsn;
    /**
     * Kept apart from mEncTracks1 and mEncTracks2, so setting either of those leaves this one
     * unchanged; its accessors keep the m in their names.
     */
    private String mEncTracks;
    private String mMaskedPan;
    private String mCardholderName;
    /**
     * Year and month are stored as separate strings with no format or range check, so a setter
     * keeps any text it is given.
     */
    private String mExpirationYear;
    private String mExpirationMonth;
    private String mTrack1;
    private String mTrack2;
    private String mCardSequenceNumber;
    private String mEncTracks1;
    private String mEncTracks2;
    /**
     * Backs both getTlvData, which is the interface method, and getTlv, so one setTlv call changes
     * what both return.
     */
    private String mTlv;
    private boolean mIsCardInserted;

    public String getEncTracks1()
    {
        return mEncTracks1;
    }

    public void setEncTracks1(String encTracks1)
    {
        mEncTracks1 = encTracks1;
    }

    public String getmEncTracks()
    {
        return mEncTracks;
    }

    public void setmEncTracks(String mEncTracks)
    {
        this.mEncTracks = mEncTracks;
    }

    public String getEncTracks2()
    {
        return mEncTracks2;
    }

    public void setEncTracks2(String encTracks2)
    {
        mEncTracks2 = encTracks2;
    }

    public String getMaskedPan()
    {
        return mMaskedPan;
    }

    public void setMaskedPan(String maskedPan)
    {
        mMaskedPan = maskedPan;
    }

    public String getCardholderName()
    {
        return mCardholderName;
    }

    public void setCardholderName(String cardholderName)
    {
        mCardholderName = cardholderName;
    }

    public String getExpirationYear()
    {
        return mExpirationYear;
    }

    public void setExpirationYear(String expirationYear)
    {
        mExpirationYear = expirationYear;
    }

    public String getExpirationMonth()
    {
        return mExpirationMonth;
    }

    public void setExpirationMonth(String expirationMonth)
    {
        mExpirationMonth = expirationMonth;
    }

    public String getTrack1()
    {
        return mTrack1;
    }

    public void setTrack1(String track1)
    {
        mTrack1 = track1;
    }

    public String getTrack2()
    {
        return mTrack2;
    }

    public void setTrack2(String track2)
    {
        mTrack2 = track2;
    }

    public String getKsn()
    {
        return mKsn;
    }

    public void setKsn(String ksn)
    {
        mKsn = ksn;
    }

    public String getCardSequenceNumber()
    {
        return mCardSequenceNumber;
    }

    public void setCardSequenceNumber(String cardSequenceNumber)
    {
        mCardSequenceNumber = cardSequenceNumber;
    }

    public String getDeviceSerialNumber()
    {
        return mDeviceSerialNumber;
    }

    /**
     * Reads the same field as getTlv, so it returns null until setTlv is called.
     */
    @Override
    public String getTlvData() {
        return mTlv;
    }

    public boolean isIcc()
    {
        return mIsIcc;
    }

    public void setIsIcc(boolean isIcc)
    {
        mIsIcc = isIcc;
    }

    public boolean isFallback()
    {
        return mIsFallback;
    }

    public void setIsFallback(boolean isFallback)
    {
        mIsFallback = isFallback;
    }

    public void setDeviceSerialNumber(String deviceSerialNumber)
    {
        mDeviceSerialNumber = deviceSerialNumber;
    }

    public boolean isCardInserted() {
        return mIsCardInserted;
    }

    public void setIsCardInserted(boolean isCardInserted) {
        mIsCardInserted = isCardInserted;
    }

    public String getTlv() {
        return mTlv;
    }

    public void setTlv(String tlv) {
        mTlv = tlv;
    }
}
