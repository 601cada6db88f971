package com.lanritec.sdk.swiper.enums;

/**
 * Values reported by the card reader controller.
 */
public enum TransactionResult {
    APPROVED,
    DECLINED,
    CANCEL,
    DEVICE_ERROR,
    APPLICATION_BLOCKED,
    ICC_CARD_REMOVED,
    CARD_NOT_SUPPORTED,
    REVERSAL_REQUIRED
}
