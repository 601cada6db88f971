/*
 * Builds the byte sequences for one printer family as overrides of cDriverGeneric. Each method
 * returns a new array and keeps no state, so calls can come in any order. Most commands start with
 * the two-byte head 0x1b 0x7c followed by ASCII parameter characters. Features with no entry
 * return an empty array, so a caller that appends every result adds nothing for them.
 */
package com.zenvatix.compliant.printdrivers;

import android.graphics.Bitmap;

import com.zenvatix.siobase.common.pPrinterCommon;

public class cDriverCasio extends cDriverGeneric {

    public cDriverCasio() {
    }

    @Override
    public byte[] commandColorRed() {
        return new byte[]{};
    }

    @Override
    public byte[] commandColorBlack() {
        return new byte[]{};
    }

    @Override
    public byte[] commandInverted() {
        return new byte[]{};
    }

    @Override
    public byte[] commandNoInverted() {
        return new byte[]{};
    }

    @Override
    public byte[] commandPrintAndFeed() {
        return new byte[]{};
    }

    @Override
    public byte[] commandPrintAndFeed_LineNumber(int lines) {
        String CAD = "";
        for (int i = 0; i < lines; i++)
            CAD += "\r\n";

        return CAD.getBytes();
    }

    @Override
    public byte[] commandSetLeftMargin() {
        return new byte[]{};
    }

    @Override
    public byte[] commandSetLeftMargin_Value(int value) {
        return new byte[]{};
    }

    @Override
    public byte[] commandSetFont() {
        return new byte[]{};
    }

    @Override
    public byte[] commandSetFont_Font(pPrinterCommon.CustomPrinterFontType font) {
        byte[] BT;

        switch (font) {
            case FontLarge:
                BT = new byte[]{0x1B, 0x7C, 0x32, 0x43};
                break;
            case FontSmall:
                BT = new byte[]{0x1B, 0x7C, 0x31, 0x43};
                break;
            default:
                BT = new byte[]{};
                break;
        }
        return BT;
    }

    @Override
    public byte[] commandNewLine() {
        return new byte[]{0x0D, 0x0A};
    }

    @Override
    public byte[] commandPrintLogotipoCabecera() {
        return new byte[]{};
    }

    @Override
    public byte[] commandPrintLogotipoPie() {
        return new byte[]{};
    }

    @Override
    public byte[] commandSetUnderline(pPrinterCommon.UnderlineType line) {
        byte[] BT;
        byte[] m_CommandSetUnderline = new byte[]{0x1b, 0x7c};
        switch (line) {
            case Null:
                BT = new byte[]{m_CommandSetUnderline[0], m_CommandSetUnderline[1], 0x21, 0x75, 0x43};
                break;
            case Single:
                BT = new byte[]{m_CommandSetUnderline[0], m_CommandSetUnderline[1], 0x31, 0x75, 0x43};
                break;
            case Double:
                BT = new byte[]{m_CommandSetUnderline[0], m_CommandSetUnderline[1], 0x32, 0x75, 0x43};
                break;
            default:
                BT = new byte[]{};
                break;
        }
        return BT;
    }

    @Override
    public byte[] commandSetHAlign(pPrinterCommon.HAlignType align) {
        byte[] BT;
        byte[] m_CommandSetHAlign = new byte[]{0x1b, 0x7c};
        switch (align) {
            case Left:
                BT = new byte[]{m_CommandSetHAlign[0], m_CommandSetHAlign[1], 0x6c, 0x41};
                break;
            case Center:
                BT = new byte[]{m_CommandSetHAlign[0], m_CommandSetHAlign[1], 0x63, 0x41};
                break;
            case Right:
                BT = new byte[]{m_CommandSetHAlign[0], m_CommandSetHAlign[1], 0x72, 0x41};
                break;
            default:
                BT = new byte[]{};
                break;
        }
        return BT;
    }

    @Override
    public byte[] commandSetPosition() {
        return new byte[]{};
    }

    @Override
    public byte[] commandSetPosition_Value(int pos) {
        return new byte[]{};
    }

    @Override
    public byte[] commandSetCharSize() {
        return new byte[]{0x1b, 0x7c};
    }

    @Override
    public byte[] commandSetCharSize_Value(byte x, byte y) {
        return new byte[]{(byte)(x+0x30), 0x68, 0x43, 0x1b, 0x7c, (byte)(y+0x30), 0x76, 0x43};
    }

    @Override
    public byte[] commandSetTabs() {
        return new byte[]{};
    }

    @Override
    public byte[] commandSetTabs_Values(byte[] tabs) {
        return new byte[]{};
    }


    @Override
    public byte[] euroCharacter() {
        return new byte[]{0x1B, 0x74, 0x13, (byte) 0xd5};
    }

    @Override
    public byte[] yenCharacter() {
        return new byte[]{};
    }

    @Override
    public byte[] commandSetTable(int LANGU) {
        return new byte[]{};
    }

    @Override
    public byte[] commandCutPaper() {
        return new byte[]{0x1b, 0x7c, 0x50};
    }

    @Override
    public byte[] commandAlignPaperToCut() {
        return new byte[]{0x1b, 0x7c, 0x50};
    }

    @Override
    public byte[] commandDefineImage() {
        return new byte[]{};
    }

    @Override
    public byte[] commandDefineImage_Image(byte[] imagewithsize) {
        return new byte[]{};
    }

    @Override
    public byte[] commandDefineImage_Image(Bitmap image) {
        return new byte[]{};
    }

    @Override
    public byte[] commandPrintImageDefined() {
        return new byte[]{0x1b, 0x7c, 0x74, 0x4c};
    }

    @Override
    public byte[] commandPrintImageDefined_Mode(pPrinterCommon.PrintModeType type) {
        return new byte[]{};
    }

    @Override
    public byte[] commandResetImageDefined() {
        return new byte[]{};
    }

    @Override
    public byte[] commandReset() {
        return new byte[]{0x1b, 0x7c, 0x4e};
    }

    @Override
    public byte[] commandOpenCashDrawer() {
        return new byte[]{};
    }

    @Override
    public byte[] commandBeep() {
        return new byte[]{};
    }

    /**
     * Capability answers: images are supported and image storage is reported as available.
     * doubleBytesSize, imageAsBitmap and ownBitmapProcess are all false.
     */
    @Override
    public boolean implementsImage() {
        return true;
    }

    @Override
    public String adjustText(String input) {
        return input;
    }

    @Override
    public boolean supportsImageStorage() {
        return true;
    }

    @Override
    public boolean doubleBytesSize() { return false; }

    @Override
    public boolean imageAsBitmap() { return false; }

    @Override
    public boolean ownBitmapProcess() { return false; }

    @Override
    public byte[] doBitmapProcess(final android.graphics.Bitmap bitmap, final Boolean bIncludeSize, final Boolean bDoubleByte) { return new byte[]{};  }

}
