package com.lanritec.sdk.utils;

import com.lanritec.sdk.api.transaction.CardType;

/**
 * Tells the card brand from the leading digits of a (masked) card number.
 */
public final class iM3CreditCardHelper {

    private iM3CreditCardHelper() {
    }

    public static CardType getCardType(String pan) {
        if (pan == null) {
            return CardType.NOT_SET;
        }
        String digits = pan.replaceAll("[^0-9*]", "");
        int end = digits.indexOf('*');
        String prefix = end < 0 ? digits : digits.substring(0, end);
        if (prefix.isEmpty()) {
            return CardType.NOT_SET;
        }
        int p2 = prefix.length() >= 2 ? Integer.parseInt(prefix.substring(0, 2)) : -1;
        int p3 = prefix.length() >= 3 ? Integer.parseInt(prefix.substring(0, 3)) : -1;
        int p4 = prefix.length() >= 4 ? Integer.parseInt(prefix.substring(0, 4)) : -1;
        if (prefix.startsWith("4")) {
            return CardType.VISA;
        }
        if ((p2 >= 51 && p2 <= 55) || (p4 >= 2221 && p4 <= 2720)) {
            return CardType.MASTER_CARD;
        }
        if (p2 == 34 || p2 == 37) {
            return CardType.AMERICAN_EXPRESS;
        }
        if (p4 == 6011 || p2 == 65 || (p3 >= 644 && p3 <= 649)) {
            return CardType.DISCOVER;
        }
        if (p2 == 36 || p2 == 38 || (p3 >= 300 && p3 <= 305)) {
            return CardType.DINERS_CART_BLANCHE;
        }
        if (p2 == 35) {
            return CardType.JCB;
        }
        if (p2 == 50 || (p2 >= 56 && p2 <= 69)) {
            return CardType.MAESTRO;
        }
        return CardType.NOT_SET;
    }
}
