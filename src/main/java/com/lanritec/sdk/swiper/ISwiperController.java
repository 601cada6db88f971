/*
 * Interface for driving a card reader. It checks for the device and releases it, sets the amount,
 * and starts and stops capture in a chosen mode and type. The send methods pass the app's answers
 * back for the reader's requests, such as application choice, PIN, ID check, final confirmation
 * and online result.
 */
package com.lanritec.sdk.swiper;

import android.support.annotation.Nullable;

import com.lanritec.sdk.swiper.enums.CaptureMode;
import com.lanritec.sdk.swiper.enums.CaptureType;
import com.lanritec.sdk.swiper.enums.CurrencyCode;
import com.lanritec.sdk.swiper.enums.TransactionType;

import java.math.BigDecimal;

public interface ISwiperController
{
    void checkForSwiper();
    void releaseSwiper();

    void setAmount(BigDecimal transactionAmount, BigDecimal transactionCash, CurrencyCode currencyCode, TransactionType transactionType);
    void startSwiper(CaptureMode captureMode, CaptureType type);
    void stopSwiper();
    void sendApplicationSelection(int selectedAppIndex);
    void sendFinalConfirmationResult(boolean isConfirmed);
    /**
     * Only the four host strings may be null; isAuthorized is a primitive and must always be
     * given.
     */
    void sendOnlineProcessingResult(@Nullable String hostTvr, @Nullable String authCode, @Nullable String authResponseCode, @Nullable String issuerScripts, boolean isAuthorized);
    void sendPinEntryResult(String pin, String pinKsn);
    void sendVerifyIdResult(boolean isVerified);
    void setForcedFallback(boolean forcedFallback);
    boolean isContactlessSupported();
    boolean isEmvSwiper();
}
