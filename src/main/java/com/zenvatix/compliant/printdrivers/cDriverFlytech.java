/*
 * Keeps the cDriverEscP2 behaviour except in commandSetTable, which still resets the shared font
 * and size state but returns its own three-byte sequence.
 */
package com.zenvatix.compliant.printdrivers;

public class cDriverFlytech extends cDriverEscP2 {

    public cDriverFlytech() {
    }

    @Override
    public byte[] commandSetTable(int LANGU) {
        super.commandSetTable(LANGU);
        return new byte[]{0x1B, 0x20, 0x01};
    }

    @Override
    public String adjustText(String input) {
        return input;
    }

}
