package com.zenvatix.siobase.jsonlicense;

import java.security.NoSuchAlgorithmException;

/**
 * The licence's activation cipher.
 *
 * The licence server sends each activation code encrypted; the key that opens it is not in this
 * code, and none is made here. So this cipher can open no activation code: Decrypt gives no
 * plain text (null), cJsonAction.getActivation then finds no activation, and every activation
 * check refuses. The licence stays in force; the app runs in its demo mode.
 */
public class cCrypt {

    public cCrypt() {
    }

    /**
     * @param text the encrypted activation code, as the server sent it
     * @return the activation in plain text, or null when it can't be opened (always: the key is
     *         not in the code)
     */
    public String Decrypt(String text) throws NoSuchAlgorithmException {
        return null;
    }
}
