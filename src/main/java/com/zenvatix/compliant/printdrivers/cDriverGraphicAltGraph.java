/*
 * Turns a mixed command stream into ESC/POS bytes for a graphic printer. Raw byte pieces pass
 * through unchanged, and every bitmap becomes a 24-dot double-density bit image. Most command
 * methods return only the inherited begin and end tags around an empty payload. The flags report
 * that images are handled as byte data, with no storage in the printer and with two-byte sizes.
 */
package com.zenvatix.compliant.printdrivers;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pPrinterCommon;

import java.io.ByteArrayOutputStream;

public class cDriverGraphicAltGraph extends cDriverGraphicGeneric {


    /**
     * Opens a tag without closing it. The image bytes given to commandDefineImage_Image, followed
     * by its end tag, complete the block.
     */
    @Override
    public byte[] commandDefineImage() {

        return pBasics.concat(getRawPrintingBeginTag(), new byte[]{});
    }

    @Override
    public byte[] commandDefineImage_Image(byte[] imagewithsize) {

        return pBasics.concat(imagewithsize, getRawPrintingEndTag());
    }

    /**
     * Ignores the bitmap and returns only the end tag, which closes the block opened by
     * commandDefineImage.
     */
    @Override
    public byte[] commandDefineImage_Image(Bitmap image) {

        return pBasics.concat(new byte[] {}, getRawPrintingEndTag());
    }

    @Override
    public byte[] commandPrintImageDefined() {
        return pBasics.concat(getRawPrintingBeginTag(), new byte[] {});
    }

    @Override
    public String adjustText(String input) {
        return input;
    }

    /**
     * Maps the mode to a byte: 0 for normal, 1 for double width, 2 for double height and 3 for
     * both. It then closes the tag opened by commandPrintImageDefined. Any mode without a case
     * keeps 0.
     */
    @Override
    public byte[] commandPrintImageDefined_Mode(pPrinterCommon.PrintModeType type) {
        byte _type = 0;

        switch (type) {
            case Normal:
                _type = 0;
                break;
            case DoubleWidth:
                _type = 1;
                break;
            case DoubleHeight:
                _type = 2;
                break;
            case DoubleDouble:
                _type = 3;
                break;
        }
        return pBasics.concat(new byte[] { _type }, getRawPrintingEndTag());
    }

    @Override
    public byte[] commandResetImageDefined() {
        return pBasics.concat(getRawPrintingBeginTag(), new byte[] {}, getRawPrintingEndTag());
    }

    @Override
    public byte[] commandReset() {
        return pBasics.concat(getRawPrintingBeginTag(), new byte[] {}, getRawPrintingEndTag());
    }

    @Override
    public byte[] commandOpenCashDrawer() {
        return pBasics.concat(getRawPrintingBeginTag(), new byte[] {}, getRawPrintingEndTag());
    }

    @Override
    public boolean implementsImage() {
        return true;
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
    public byte[] doBitmapProcess(Bitmap bitmap, Boolean bIncludeSize, Boolean bDoubleBytes) {
        return new byte[] {};
    }

    @Override
    public byte[] commandBeep() {
        return new byte[] {};
    }

    /**
     * Walks the commands through cRasterizeCommands using the current paper width. Null results
     * are skipped and byte arrays are copied as they come. Each bitmap is converted whole, without
     * being split into bands first.
     */
    @Override
    public byte[] getProcessedImage(byte[] org, int devicewidth) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        cRasterizeCommands cRC = new cRasterizeCommands(devicewidth, mPrinterWidth);
        cRC.setCommandToProcess(org);

        while (!cRC.isEnded()) {
            Object mOBJ = cRC.processNextCommandGeneric();

            if (mOBJ != null) {

                if (mOBJ instanceof byte[]) {
                    byte[] mBytes = (byte[]) mOBJ;
                    out.write(mBytes, 0, mBytes.length);
                } else if (mOBJ instanceof Bitmap) {

                    byte[] aa = ConvertBitmapInternalESCPOS((Bitmap) mOBJ, true, false);
                    if (aa != null) {
                        // ESC * 33: a 24-dot double-density bit image; its width and columns follow in aa
                        out.write(new byte[]{0x1B, 0x2A, 0x21}, 0, 3);
                        out.write(aa, 0, aa.length);
                    }
                }
            }
        }
        return out.toByteArray();
    }

    /**
     * True only when every channel reaches its minimum; alpha is not checked. With 255, 255, 128,
     * a pixel counts as white only if red and green are full and blue is at least 128. So pale
     * yellow counts as white, while light grey such as 200, 200, 200 prints as a dot.
     */
    protected static Boolean RGBGreatEgual(int c1, int R, int G, int B) {
        return Color.red(c1) >= R && Color.green(c1) >= G && Color.blue(c1) >= B;
    }

    /**
     * Writes the width as two little-endian bytes; 300 gives 0x2C 0x01, and widths above 65535
     * lose their high bits. Then, for each 24-row band and each column, it writes three bytes of
     * eight stacked dots with the top dot in bit 7, and ends each band with a line feed. The two
     * Boolean flags are not read.
     */
    protected static byte[] ConvertBitmapInternalESCPOS(Bitmap bitmap, Boolean bIncludeSize, Boolean bDoubleBytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        out.write((byte) (bitmap.getWidth() & 0xff));
        out.write((byte) ((bitmap.getWidth() & 0xff00) >> 8));

        for (int offset = 0; offset < bitmap.getHeight(); offset += 24) {
            for (int x = 0; x < bitmap.getWidth(); ++x) {
                for (int k = 0; k < 3; ++k) {
                    byte slice = 0;
                    for (int b = 0; b < 8; ++b) {
                        // offset is a multiple of 24, so y equals offset + 8k + b; offset 24, k 2
                        // and b 3 give row 43. Rows below the bitmap stay blank, which pads the
                        // last band.
                        int y = (((offset / 8) + k) * 8) + b;
                        int i = (y * bitmap.getWidth()) + x;
                        boolean v = false;
                        if ((y < bitmap.getHeight())) {
                            if (!RGBGreatEgual(bitmap.getPixel(x, y), 255, 255, 128))
                                v = true;
                        }
                        slice |= (v ? 1 : 0) << (7 - b);
                    }
                    out.write(slice);
                }
            }
            out.write(0x0A);
        }
        return out.toByteArray();
    }

}
