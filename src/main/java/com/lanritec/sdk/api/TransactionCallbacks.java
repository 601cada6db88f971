/*
 * Declares the events a card transaction reports to its caller: reader connection and discovery,
 * prompts for amount, application, PIN, ID and confirmations, card swipes and insertions, and the
 * final result or error.
 */
package com.lanritec.sdk.api;

import android.support.annotation.NonNull;

import com.lanritec.sdk.api.transaction.auth.BankCardTransactionResponse;
import com.lanritec.sdk.swiper.enums.TransactionResult;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Callbacks used in the LanriTec Api card transaction flow
 */
public interface TransactionCallbacks {

    void onDeviceConnected();

    void onDeviceDisconnected();

    void onTransactionCompleted(@NonNull TransactionResult transactionResult, @NonNull BankCardTransactionResponse response);

    void onTransactionError(LanriTecApi.TransactionError error);

    void onRequestSetAmount();

    void onRequestApplicationSelection(ArrayList<String> applications);

    void onRequestPinEntry();

    void onRequestAmountConfirmation(BigDecimal amount);

    void onRequestOverrideConfirmation();

    void onCardSwiped(String track1data, String track2data, String track3data, String cardType);

    void onRequestVerifyId();

    void onWaitingForCard();

    void onNoDeviceFound();

    void onCardInserted();
}
