package com.lanritec.sdk.swiper.enums;

/**
 * What the gateway does with a card read: authorize only, authorize and capture, or an unlinked
 * return.
 */
public enum CaptureType {
    AUTH_ONLY,
    AUTH_AND_CAPTURE,
    RETURN_UNLINKED
}
