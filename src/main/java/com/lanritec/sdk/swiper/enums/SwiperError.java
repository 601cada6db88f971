package com.lanritec.sdk.swiper.enums;

/**
 * Values reported by the card reader controller.
 */
public enum SwiperError {
    UNKNOWN,
    BAD_READ,
    TIMEOUT,
    USE_ICC,
    NOT_SUPPORTED,
    BUSY,
    INVALID_INPUT,
    CONNECTION_ERROR,
    COMMUNICATION_ERROR,
    NOT_ICC,
    INVALID_PIN,
    SWIPE_CARD
}
