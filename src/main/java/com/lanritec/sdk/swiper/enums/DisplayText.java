package com.lanritec.sdk.swiper.enums;

/**
 * A prompt the card reader asks the host to show, with the text to show for it.
 */
public enum DisplayText {
    PRESENT_CARD("Present card"),
    PROCESSING("Processing..."),
    REMOVE_CARD("Remove card"),
    APPROVED("Approved"),
    DECLINED("Declined");

    private final String mSuggestedText;

    DisplayText(String suggestedText) {
        mSuggestedText = suggestedText;
    }

    public String getSuggestedText() {
        return mSuggestedText;
    }
}
