package com.lanritec.sdk.swiper.enums;

/**
 * Values reported by the card reader controller.
 */
public enum TransactionType {
    GOODS,
    SERVICES,
    CASHBACK,
    REFUND
}
