package com.lanritec.sdk.swiper.enums;

/**
 * Values reported by the card reader controller.
 */
public enum CaptureMode {
    SWIPE,
    TAP,
    SWIPE_OR_INSERT
}
