/*
 * Generates printer commands for the driver family that cDriverCitaq and cDriverFlytech extend.
 * Most features are split into a method that returns a fixed command head and a _Value, _Font or
 * similar method that returns the operand bytes, which must follow the head directly. Font and
 * character size share one head and one operand byte. Three static fields therefore keep the last
 * font and sizes: commandSetFont_Font and commandSetCharSize_Value each merge the other's saved
 * setting into their byte, and commandSetTable resets all three. Because the fields are static,
 * every instance and subclass in the process shares this state.
 */
package com.zenvatix.compliant.printdrivers;

import android.graphics.Bitmap;

import com.zenvatix.siobase.common.pPrinterCommon;

public class cDriverEscP2 extends cDriverGeneric {

    /**
     * Holds the last font chosen through commandSetFont_Font. commandSetCharSize_Value reads it
     * back so a size change keeps the font bit.
     */
    protected static pPrinterCommon.CustomPrinterFontType _LASTFONTTYPE = pPrinterCommon.CustomPrinterFontType.FontLarge;
    /**
     * Hold the last width and height factors from commandSetCharSize_Value, starting at 1.
     * commandSetFont_Font folds them back in so the font operand still carries the size.
     */
    protected static byte _LAST_X_SIZE = 1;
    protected static byte _LAST_Y_SIZE = 1;

    public cDriverEscP2() {
    }

    @Override
    public byte[] commandColorRed() {
        return new byte[]{0x1B, 0x72, 0x01};
    }

    @Override
    public byte[] commandColorBlack() {
        return new byte[]{0x1B, 0x72, 0x00};
    }

    @Override
    public byte[] commandInverted() {
        return new byte[]{0x1D, 0x42, 0x01};
    }

    @Override
    public byte[] commandNoInverted() {
        return new byte[]{0x1D, 0x42, 0x00};
    }

    @Override
    public byte[] commandPrintAndFeed() {
        return new byte[]{0x1B, 0x64};
    }

    @Override
    public byte[] commandPrintAndFeed_LineNumber(int lines) {
        return new byte[]{(byte) lines};
    }

    @Override
    public byte[] commandSetLeftMargin() {
        return new byte[]{0x1D, 0x4C};
    }

    @Override
    public byte[] commandSetLeftMargin_Value(int value) {
        byte low = (byte) (value & 0xFF);
        byte high = (byte) ((value & 0xFF00) >> 8);
        return new byte[]{low, high};
    }

    @Override
    public byte[] commandSetFont() {
        return new byte[]{0x1B, 0x21};
    }

    @Override
    public byte[] commandSetFont_Font(pPrinterCommon.CustomPrinterFontType font) {
        byte b = 0;
        switch (font) {
            case FontLarge:
                b = (byte) 0x00;
                break;
            case FontSmall:
                b = (byte) 0x01;
                break;
        }
        _LASTFONTTYPE = font;
        b = (byte) ((((_LAST_X_SIZE - 1) << 5) | ((_LAST_Y_SIZE - 1) << 4) | b));
        return new byte[]{b};
    }

    @Override
    public byte[] commandNewLine() {
        return new byte[]{0x0D, 0x0A};
    }

    @Override
    public byte[] commandPrintLogotipoCabecera() {
        return new byte[]{0x1C, 0x70, 0x01, 0x00};
    }

    @Override
    public byte[] commandPrintLogotipoPie() {
        return new byte[]{0x1C, 0x70, 0x02, 0x00};
    }

    @Override
    public byte[] commandSetUnderline(pPrinterCommon.UnderlineType line) {
        byte[] m_CommandSetUnderline = new byte[]{0x1B, 0x2D};
        byte valor = 0;

        switch (line) {
            case Null:
                valor = 0x00;
                break;
            case Single:
                valor = 0x01;
                break;
            case Double:
                valor = 0x02;
                break;
        }
        return new byte[]{m_CommandSetUnderline[0], m_CommandSetUnderline[1], valor};
    }

    @Override
    public byte[] commandSetHAlign(pPrinterCommon.HAlignType align) {
        byte[] m_CommandSetHAlign = new byte[]{0x1B, 0x61};
        byte valor = 0;

        switch (align) {
            case Left:
                valor = 0x00;
                break;
            case Center:
                valor = 0x01;
                break;
            case Right:
                valor = 0x02;
                break;
        }
        return new byte[]{m_CommandSetHAlign[0], m_CommandSetHAlign[1], valor};
    }

    @Override
    public byte[] commandSetPosition() {
        return new byte[]{0x1B, 0x24};
    }

    @Override
    public byte[] commandSetPosition_Value(int pos) {
        byte low = (byte) (pos & 0xFF);
        byte high = (byte) ((pos & 0xFF00) >> 8);
        return new byte[]{low, high};
    }

    @Override
    public byte[] commandSetCharSize() {
        return new byte[]{0x1B, 0x21};
    }

    @Override
    public byte[] commandSetCharSize_Value(byte x, byte y) {
        byte b = 0;
        switch (_LASTFONTTYPE) {
            case FontLarge:
                b = (byte) 0x00;
                break;
            case FontSmall:
                b = (byte) 0x01;
                break;
        }

        b = (byte) ((((x - 1) << 5) | ((y - 1) << 4) | b));
        _LAST_X_SIZE = x;
        _LAST_Y_SIZE = y;
        return new byte[]{b};
    }

    @Override
    public byte[] commandSetTabs() {
        return new byte[]{0x1B, 0x44};
    }

    @Override
    public byte[] commandSetTabs_Values(byte[] tabs) {
        byte[] BT = new byte[tabs.length + 1];

        System.arraycopy(tabs, 0, BT, 0, tabs.length);
        BT[BT.length - 1] = 0;

        return BT;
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
        _LAST_X_SIZE = 1;
        _LAST_Y_SIZE = 1;
        _LASTFONTTYPE = pPrinterCommon.CustomPrinterFontType.FontLarge;

        return new byte[]{};
    }

    @Override
    public byte[] commandCutPaper() {
        return new byte[]{0x1D, 0x56, 0x01};
    }

    @Override
    public byte[] commandAlignPaperToCut() {
        return new byte[]{0x1D, (byte) 0xF8};
    }

    @Override
    public byte[] commandDefineImage() {
        return new byte[]{0x1D, 0x2A};
    }


    @Override
    public byte[] commandDefineImage_Image(byte[] imagewithsize) {
        return imagewithsize;
    }

    @Override
    public byte[] commandDefineImage_Image(Bitmap image) {
        return new byte[]{};
    }

    @Override
    public byte[] commandPrintImageDefined() {
        return new byte[]{0x1D, 0x2F};
    }

    @Override
    public byte[] commandPrintImageDefined_Mode(pPrinterCommon.PrintModeType type) {
        byte _type = 0;
        switch (type) {
            case Normal:
                _type = 0x00;
                break;
            case DoubleWidth:
                _type = 0x01;
                break;
            case DoubleHeight:
                _type = 0x02;
                break;
            case DoubleDouble:
                _type = 0x03;
                break;
        }

        return new byte[]{_type};
    }

    @Override
    public byte[] commandResetImageDefined() {
        return new byte[]{0x1D, 0x71};
    }

    @Override
    public byte[] commandReset() {
        return new byte[]{0x1B, 0x40};
    }

    @Override
    public byte[] commandOpenCashDrawer() {
        return new byte[]{0x1B, 0x70, 0x00, 0x3C, (byte) 0xF0};
    }

    @Override
    public byte[] commandBeep() {
        return new byte[]{};
    }

    /**
     * Capability answers for this family: images are supported and storable, and doubleBytesSize,
     * imageAsBitmap and ownBitmapProcess are false. cDriverCitaq overrides the storage and
     * doubling answers.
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
    public boolean doubleBytesSize() {
        return false;
    }

    @Override
    public boolean imageAsBitmap() {
        return false;
    }

    @Override
    public boolean ownBitmapProcess() {
        return false;
    }

    @Override
    public byte[] doBitmapProcess(final android.graphics.Bitmap bitmap, final Boolean bIncludeSize, final Boolean bDoubleByte) {
        return new byte[]{};

    }
}
