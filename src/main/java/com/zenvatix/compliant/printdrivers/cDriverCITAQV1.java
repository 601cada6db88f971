/*
 * Adapts the ESC/P2 driver so that most text formatting commands return no bytes and only update
 * the inherited size and font state. Code table selection returns the same two bytes that the
 * other drivers use for commandReset. Images are not encoded: doBitmapProcess stores the bitmap in
 * a static field and returns nothing.
 */
package com.zenvatix.compliant.printdrivers;

import android.graphics.Bitmap;

import com.zenvatix.siobase.common.pPrinterCommon;

public class cDriverCITAQV1 extends cDriverEscP2 {

	@Override
	public byte[] commandCutPaper() {
		// GS "V" 65 0
		return new byte[] { (byte) 0x1D, 0x56, 0x41, 0x00 };
	}

	@Override
	public byte[] euroCharacter() {
		return new byte[] { (byte) 0x80, };
	}

	@Override
	public String adjustText(String input) {
		String result = input;

		return result;
	}

	@Override
	public byte[] commandSetTable(int LANGU) {
		// Resets the remembered size to 1 x 1 and the font to FontLarge. It then returns the same
		// bytes the other drivers give for commandReset, ignoring LANGU.
		_LAST_X_SIZE = 1;
		_LAST_Y_SIZE = 1;
		_LASTFONTTYPE = pPrinterCommon.CustomPrinterFontType.FontLarge;

		return new byte[] { 0x1B, 0x40 };
	}

	/**
	 * Not an override. It puts those reset bytes before a table selection chosen by LANGU. Values
	 * 9, 16 and 17 share one table, and unlisted values take the last branch.
	 */
	public byte[] commandSetTableLEGACY(int LANGU) {
		_LAST_X_SIZE = 1;
		_LAST_Y_SIZE = 1;
		_LASTFONTTYPE = pPrinterCommon.CustomPrinterFontType.FontLarge;

		byte[] _b0 = new byte[0];

		if (LANGU == 9) {
			_b0 = new byte[] { 0x1B, 0x40, 0x1B, 0x74, (byte) 0xFF };
		} else if (LANGU == 11) {
			_b0 = new byte[] { 0x1B, 0x40, 0x1B, 0x74, 0x1C };
		} else if (LANGU == 15) {
			_b0 = new byte[] { 0x1B, 0x40, 0x1B, 0x74, 0x21 };
		} else if (LANGU == 16) {
			_b0 = new byte[] { 0x1B, 0x40, 0x1B, 0x74, (byte) 0xFF };
		} else if (LANGU == 17) {
			_b0 = new byte[] { 0x1B, 0x40, 0x1B, 0x74, (byte) 0xFF };
		} else {
			_b0 = new byte[] { 0x1B, 0x40, 0x1B, 0x74, 0x10 };
		}
		return _b0;
	}

	@Override
	public byte[] commandSetLeftMargin() {
		return new byte[] {};
	}

	@Override
	public byte[] commandSetLeftMargin_Value(int value) {

		byte[] BT = new byte[2];
		BT[0] = (byte) (value & 0x00FF);
		BT[1] = (byte) ((value & 0xFF00) >> 8);

		return new byte[] {};
	}

	@Override
	public byte[] commandSetFont() {
		return new byte[] {};
	}

	@Override
	public byte[] commandSetFont_Font(pPrinterCommon.CustomPrinterFontType font) {
		byte[] BT;
		BT = new byte[1];
		switch (font) {
		case FontLarge:
			BT[0] = 0;
			break;
		case FontSmall:
			BT[0] = 1;
			break;
		default:
			break;
		}

		// Records the font in _LASTFONTTYPE for commandSetCharSize_Value to read. The returned
		// command is empty for every font.
		_LASTFONTTYPE = font;

		byte packed = 0;

		packed = (byte) (((_LAST_X_SIZE - 1) << 5) | ((_LAST_Y_SIZE - 1) << 4) | (BT[0]));

		return new byte[] {};
	}

	@Override
	public byte[] commandSetCharSize() {
		return new byte[0];
	}

	@Override
	public byte[] commandSetCharSize_Value(byte x, byte y) {
		byte[] BT;
		BT = new byte[1];
		// Reads the font most recently recorded by commandSetFont_Font or commandSetTable.
		switch (_LASTFONTTYPE) {
		case FontLarge:
			BT[0] = 0;
			break;
		case FontSmall:
			BT[0] = 1;
			break;
		default:
			break;
		}
		byte packed = 0;

		packed = (byte) (((x - 1) << 5) | ((y - 1) << 4) | (BT[0]));

		// Stores the new multipliers for commandSetFont_Font to read. The command returned is
		// empty.
		_LAST_X_SIZE = x;
		_LAST_Y_SIZE = y;

		return new byte[] {};

	}

	@Override
	public byte[] commandDefineImage() {
		return new byte[0];
	}

	@Override
	public boolean ownBitmapProcess() {
		return true;
	}

	/**
	 * Static, so one bitmap is shared by all instances, and each doBitmapProcess call replaces it
	 * for every driver object.
	 */
	public static Bitmap mBitmap = null;

	// Keeps the bitmap for later printing instead of encoding it
	@Override
	public byte[] doBitmapProcess(Bitmap bitmap, Boolean bIncludeSize, Boolean bDoubleBytes) {
		// Holds the reference, not a copy, so changes made to the bitmap after this call are
		// visible through mBitmap.
		mBitmap = bitmap;
		return new byte[0];
	}

	@Override
	public byte[] commandPrintImageDefined() {
		// The print command is four 0x1D bytes.
		return new byte[] { 0x1D, 0x1D, 0x1D, 0x1D

		};
	}

	@Override
	public byte[] commandPrintImageDefined_Mode(pPrinterCommon.PrintModeType type) {
		byte[] bt = new byte[0];

		// Every mode returns the same empty array.
		switch (type) {
		default:
			return bt;

		}

	}

}
