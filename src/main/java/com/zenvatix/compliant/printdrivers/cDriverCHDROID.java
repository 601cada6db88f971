/*
 * Extends the ESC/P2 driver with its own cut command, currency characters and code table
 * selection, and it encodes bitmaps itself. doBitmapProcess packs a bitmap into column-major bytes
 * of eight vertical pixels, with an optional size header. getProcessedData only records the paper
 * width, then hands the data back unchanged.
 */
package com.zenvatix.compliant.printdrivers;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pPrinterCommon;

public class cDriverCHDROID extends cDriverEscP2 {

	@Override
	public byte[] commandCutPaper() {
		return new byte[] { (byte) 0x1B, (byte) 0x69 };
	}

	@Override
	public byte[] euroCharacter() {
		return new byte[] { (byte) 0x80 };
	}

	@Override
	public byte[] yenCharacter() {
		return new byte[] { (byte) 0x81, (byte) 0x8F };
	}

	@Override
	public String adjustText(String input) {
		String result = input;

		return result;
	}

	@Override
	public byte[] commandSetTable(int LANGU) {
		// Selecting a table also resets the inherited size and font state to 1 x 1 and FontLarge,
		// so later size and font commands start from that baseline.
		_LAST_X_SIZE = 1;
		_LAST_Y_SIZE = 1;
		_LASTFONTTYPE = pPrinterCommon.CustomPrinterFontType.FontLarge;

		byte[] _b0 = new byte[0];

		// LANGU 9, 16 and 17 produce the same bytes. Every value not listed takes the last branch.
		if (LANGU == 9) {
			_b0 = new byte[] { 0x1B, 0x74, (byte) 0xFF };
		} else if (LANGU == 11) {
			_b0 = new byte[] { 0x1B, 0x74, 0x1C };
		} else if (LANGU == 15) {
			_b0 = new byte[] { 0x1B, 0x74, 0x21 };
		} else if (LANGU == 16) {
			_b0 = new byte[] { 0x1B, 0x74, (byte) 0xFF };
		} else if (LANGU == 17) {
			_b0 = new byte[] { 0x1B, 0x74, (byte) 0xFF };
		} else if (LANGU == 18) {
			_b0 = new byte[] { 0x1B, 0x74, 0x07 };
		} else {
			_b0 = new byte[] { 0x1B, 0x74, 0x10 };
		}
		return _b0;
	}

	@Override
	public boolean ownBitmapProcess() {
		return true;
	}

	@Override
	public byte[] doBitmapProcess(Bitmap bitmap, Boolean bIncludeSize, Boolean bDoubleBytes) {

		// The header is 2 bytes for one-byte sizes, 4 bytes for two-byte sizes, and 0 when no
		// header is requested.
		int lbyte = 0;
		if (bIncludeSize) {
			if (bDoubleBytes) {
				lbyte = 4;
			} else {
				lbyte = 2;
			}
		}
		// Width and height are rounded up to whole 8-pixel cells. A 10 x 12 bitmap gives maxcx = 2
		// and maxcy = 2, so dw = 2*2*8 + 2 = 34 with a header, and the buffer grows to 36 when
		// bDoubleBytes adds two more.
		int maxcx = bitmap.getWidth();
		maxcx = maxcx / 8;
		if (maxcx * 8 != bitmap.getWidth())
			maxcx = maxcx + 1;
		int maxcy = bitmap.getHeight() / 8;
		if (maxcy * 8 != bitmap.getHeight())
			maxcy = maxcy + 1;

		int dw = maxcx * maxcy * 8 + (bIncludeSize ? 2 : 0);
		byte bw[] = new byte[dw + (bDoubleBytes ? 2 : 0)];
		for (int i = 0; i < bw.length; i++)
			bw[i] = 0x0;

		if (bIncludeSize) {
			if (!bDoubleBytes) {
				bw[0] = (byte) (maxcx & 0x00FF);
				bw[1] = (byte) (maxcy & 0x00FF);
			} else {
				bw[0] = (byte) (maxcx & 0x00FF);
				bw[1] = (byte) ((maxcx & 0xFF00) >> 8);
				bw[2] = (byte) (maxcy & 0x00FF);
				bw[3] = (byte) ((maxcy & 0xFF00) >> 8);
			}
		}

		// Column-major packing: each byte holds 8 vertical pixels, dark pixels set
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				// A pixel counts as dark unless red and green are 255 and blue is at least 128. In
				// the 10 x 12 example, pixel (3, 10) lands in byte 3*2 + 1 = 7 after the header,
				// at bit 0x80 >> 2 = 0x20.
				if (!RGBGreatEgual(bitmap.getPixel(x, y), 255, 255, 128)) {
					int addr = ((x) * maxcy) + (y / 8);
					byte value = (byte) (0x80 >> (y % 8));
					bw[addr + lbyte] |= value;
				}
			}
		}

		return bw;
	}

	/**
	 * True only when every channel is at or above its threshold.
	 */
	private static Boolean RGBGreatEgual(int c1, int R, int G, int B) {
		return ((Color.red(c1) < R | Color.green(c1) < G | Color.blue(c1) < B) ? false : true);
	}

	@Override
	public byte[] getProcessedData(byte[] org, int devicewidth, pEnum.PrinterWidth value) {

		// The bytes go back unchanged, and devicewidth is not used.
		setPawerWidth(value);
		return org;
	}

}
