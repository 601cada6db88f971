/*
 * Produces printer command bytes as a cDriverGeneric subclass that keeps no state between calls,
 * while repeating most of cDriverEscP2's command bytes. Many features come as a pair: one method
 * returns a fixed command head and its _Value or similar partner returns only the operand bytes,
 * so the head must be emitted first with the operands right after it. Font and character size use
 * the same head here, and each builds its operand on its own without reading the other.
 */
package com.zenvatix.compliant.printdrivers;

import android.graphics.Bitmap;
import android.util.Log;

import com.zenvatix.siobase.common.pPrinterCommon;

public class cDriverCitaqLegacy extends cDriverGeneric {

    public cDriverCitaqLegacy() {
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
        // The cast keeps only the low eight bits of the count, so 300 lines become 44 and -1
        // becomes 0xFF.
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
        return new byte[]{0x1D, 0x21};
    }

    @Override
    public byte[] commandSetFont_Font(pPrinterCommon.CustomPrinterFontType font) {
        byte b = 0;
        switch (font) {
            case FontLarge:
                b = (byte) 0x22;
                break;
            case FontSmall:
                b = (byte) 0x00;
                break;
        }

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
        return new byte[]{0x1D, 0x21};
    }

    @Override
    public byte[] commandSetCharSize_Value(byte x, byte y) {
        return new byte[]{(byte) (((x - 1) << 4) | (y - 1))};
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
        return new byte[]{};
    }

    @Override
    public byte[] commandCutPaper() {
        Log.d("cDriverCitaq", "commandCutPaper()");
        return new byte[]{0x1D, 0x56, 0x42, 0x00};
    }

    @Override
    public byte[] commandAlignPaperToCut() {
        Log.d("cDriverCitaq", "commandAlignCutPaper()");
        return new byte[]{0x1D, (byte) 0xF8};
    }

    @Override
    public byte[] commandDefineImage() {
        return new byte[]{0x1D, 0x76, 0x30, 0x00};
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
        return new byte[]{};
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
        byte[] BT = new byte[5];
        BT[0] = (byte) 0x1b;
        BT[1] = (byte) 0x70;
        BT[2] = 0;
        BT[3] = (byte) 0x3c;
        BT[4] = (byte) 0xf0;
        return BT;
    }

    @Override
    public byte[] commandBeep() {
        return new byte[]{};
    }

    /**
     * Capability answers: images are supported, supportsImageStorage is false and doubleBytesSize
     * is true. imageAsBitmap and ownBitmapProcess are false, and doBitmapProcess returns an empty
     * array.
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
        return false;
    }

    @Override
    public boolean doubleBytesSize() {
        return true;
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
