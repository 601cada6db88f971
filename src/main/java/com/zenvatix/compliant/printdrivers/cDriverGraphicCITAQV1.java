/*
 * Keeps the bitmap handed to doBitmapProcess and emits no bytes for it. Processed data is returned
 * with four 0xFF bytes in front.
 */
package com.zenvatix.compliant.printdrivers;

import android.graphics.Bitmap;

import com.zenvatix.siobase.common.pBasics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class cDriverGraphicCITAQV1 extends cDriverGraphicGeneric
{
	/**
	 * Static, so all instances share it, and each doBitmapProcess call replaces the stored bitmap.
	 */
	public static Bitmap mBitmap;
	@Override
	public boolean ownBitmapProcess()
	{
        return true;
	}
	@Override
	public byte[] doBitmapProcess(Bitmap bitmap, Boolean bIncludeSize, Boolean bDoubleBytes) {

		mBitmap = bitmap;
		return new byte[] {};
	}

    @Override
    public byte[] getProcessedImage(byte[] org, int devicewidth) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // ByteArrayOutputStream does not fail on write; the catch only satisfies the checked
        // IOException declared by OutputStream.
        try {
            outputStream.write(new byte[] { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF });
            outputStream.write(org);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return outputStream.toByteArray();
    }

    @Override
    public String adjustText(String input) {
        return input;
    }

	@Override
	public byte[] commandCutPaper() {
		return pBasics.concat(getRawPrintingBeginTag(), new byte[] {}, getRawPrintingEndTag());
	}
	
}
