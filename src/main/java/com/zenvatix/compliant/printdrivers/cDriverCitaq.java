/*
 * Changes the cDriverEscP2 driver so an image goes out in one step: the define head is followed
 * directly by the caller's prebuilt bytes, and commandPrintImageDefined emits nothing. Text, size
 * and font commands come from the parent, along with its static font and size state.
 */
package com.zenvatix.compliant.printdrivers;

import android.graphics.Bitmap;

import com.zenvatix.siobase.common.pPrinterCommon;

public class cDriverCitaq extends cDriverEscP2 {

    public cDriverCitaq() {
        super();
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
}
