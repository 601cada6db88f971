/*
 * Supplies the Aclas printer's command bytes by overriding the byte-producing methods of
 * cDriverGeneric. Colour, inversion, plain feed, margin, image and beep commands return empty
 * arrays, which add no bytes when written. Most other commands are fixed sequences. Parameterised
 * commands are split into a prefix method and a value method, for example commandSetFont with
 * commandSetFont_Font, and commandSetPosition with commandSetPosition_Value.
 */
package com.zenvatix.compliant.printdrivers;

import android.graphics.Bitmap;

import com.zenvatix.siobase.common.pPrinterCommon;

public class cDriverAclas extends cDriverGeneric {

	@Override
	public byte[] commandColorRed() {
		byte[] RR = new byte[0];
		return RR;
	}

	@Override
	public byte[] commandColorBlack() {
		byte[] RR = new byte[0];
		return RR;
	}

	@Override
	public byte[] commandInverted() {
		byte[] RR = new byte[0];
		return RR;
	}

	@Override
	public byte[] commandNoInverted() {
		byte[] RR = new byte[0];
		return RR;
	}

	@Override
	public byte[] commandPrintAndFeed() {
		byte[] RR = new byte[0];
		return RR;
	}

	@Override
	public byte[] commandPrintAndFeed_LineNumber(int lines1) {

		// Each requested line becomes seven CR LF pairs. For example, lines1 = 2 gives 14 pairs,
		// which is 28 bytes of 13,10,13,10 and so on. Zero gives an empty array. A negative count
		// makes the allocation throw NegativeArraySizeException.
		int lines = lines1 * 7;
		byte[] RR;
		if (lines == 0) {
			RR = new byte[0];
		} else {
			RR = new byte[lines * 2];
			for (int i = 0; i < lines; i++) {
				RR[i * 2] = 13;
				RR[i * 2 + 1] = 10;
			}
		}
		return RR;
	}

	@Override
	public byte[] commandSetLeftMargin() {
		byte[] RR = new byte[0];
		return RR;
	}

	@Override
	public byte[] commandSetLeftMargin_Value(int value) {
		byte[] RR = new byte[0];
		return RR;
	}

	@Override
	public byte[] commandSetFont() {
		return new byte[] { (byte) 0x1B, (byte) 0x21 };
	}

	@Override
	public byte[] commandSetFont_Font(pPrinterCommon.CustomPrinterFontType font) {
		byte[] BT;
		BT = new byte[1];
		// Any font type other than FontLarge or FontSmall leaves the byte at 0, the same value as
		// FontLarge. A null font throws NullPointerException at the switch.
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
		return BT;
	}

	@Override
	public byte[] commandNewLine() {
		return new byte[] { 0xD, 0xA };
	}

	@Override
	public byte[] commandPrintLogotipoCabecera() {
		return new byte[] { (byte) 0x1C, (byte) 0x70, 1, 0 };
	}

	@Override
	public byte[] commandPrintLogotipoPie() {
		return new byte[] { (byte) 0x1C, (byte) 0x70, 2, 0 };
	}

	@Override
	public byte[] commandSetUnderline(pPrinterCommon.UnderlineType line) {
		byte[] BT;
		byte[] m_CommandSetUnderline = new byte[] { (byte) 0x1B, (byte) 0x2D };
		BT = new byte[3];
		BT[0] = m_CommandSetUnderline[0];
		BT[1] = m_CommandSetUnderline[1];
		byte valor = 0;
		// Unmatched underline types fall through with valor 0, the same as Null.
		switch (line) {
		case Null:
			valor = 0;
			break;
		case Single:
			valor = 1;
			break;
		case Double:
			valor = 2;
			break;
		default:
			break;
		}
		BT[2] = valor;
		return BT;

	}

	@Override
	public byte[] commandSetHAlign(pPrinterCommon.HAlignType align) {
		byte[] BT;
		byte[] m_CommandSetHAlign = new byte[] { (byte) 0x1B, (byte) 0x61 };
		BT = new byte[3];
		BT[0] = m_CommandSetHAlign[0];
		BT[1] = m_CommandSetHAlign[1];
		byte valor = 0;
		// Unmatched alignments fall through as 0, the same as Left.
		switch (align) {
		case Left:
			valor = 0;
			break;
		case Center:
			valor = 1;
			break;
		case Right:
			valor = 2;
			break;
		default:
			break;
		}
		BT[2] = valor;
		return BT;
	}

	@Override
	public byte[] commandSetPosition() {
		return new byte[] { (byte) 0x1B, (byte) 0x24 };
	}

	@Override
	public byte[] commandSetPosition_Value(int pos) {
		byte[] BT = new byte[2];
		// The position is sent low byte first: pos 300 gives 0x2C, 0x01. Bits above 16 are
		// dropped, so values over 65535 wrap.
		BT[0] = (byte) (pos & 0x00FF);
		BT[1] = (byte) ((pos & 0xFF00) >> 8);
		return BT;
	}

	@Override
	public byte[] commandSetCharSize() {
		return new byte[] { (byte) 0x1D, (byte) 0x21 };
	}

	@Override
	public byte[] commandSetCharSize_Value(byte x, byte y) {
		byte[] BT = new byte[1];
		// Sizes are 1-based multipliers packed as width in the high nibble and height in the low
		// nibble: x = 2, y = 3 gives 0x12. Zero or values over 16 spill into the other nibble.
		BT[0] = (byte) (((x - 1) << 4) | (y - 1));
		return BT;
	}

	@Override
	public byte[] commandSetTabs() {
		return new byte[] { (byte) 0x1B, (byte) 0x44 };
	}

	@Override
	public byte[] commandSetTabs_Values(byte[] tabs) {
		// Copies the tab stops and appends a trailing 0, so three stops give four bytes. A null
		// array throws NullPointerException.
		byte[] BT = new byte[tabs.length + 1];
		System.arraycopy(tabs, 0, BT, 0, tabs.length);
		BT[BT.length - 1] = 0;
		return BT;
	}

	@Override
	public byte[] commandSetTable(int LANGU) {
		// LANGU is ignored, so every value gets the same three bytes. euroCharacter uses these
		// same three bytes as a prefix before its character byte.
		byte[] _b0 = new byte[] { 0x1B, 0x74, 0x13 };

		return _b0;
	}

	@Override
	public byte[] commandCutPaper() {
		return new byte[] { (byte) 0x1D, (byte) 0x56, (byte) 0x0 };
	}

	@Override
	public byte[] commandAlignPaperToCut() {
		return new byte[] { (byte) 0x1D, (byte) 0xF8 };
	}

	@Override
	public byte[] commandDefineImage() {
		return new byte[0];
	}

	@Override
	public byte[] commandDefineImage_Image(byte[] imagewithsize) {

		byte[] _b = new byte[0];

		return _b;

	}

	@Override
	public byte[] commandDefineImage_Image(Bitmap image) {
		byte[] _b = new byte[0];

		return _b;
	}

	@Override
	public byte[] commandPrintImageDefined() {
		return new byte[0];
	}

	@Override
	public byte[] commandPrintImageDefined_Mode(pPrinterCommon.PrintModeType type) {
		byte[] bt = new byte[0];
		return bt;
	}

	@Override
	public byte[] commandResetImageDefined() {
		return new byte[] { 0x1D, 0x71 };
	}

	@Override
	public byte[] commandReset() {
		return new byte[] { 0x1B, 0x40 };
	}

	@Override
	public byte[] commandOpenCashDrawer() {
		// A fixed five-byte sequence. The AltGraph driver returns identical bytes.
		return new byte[] { (byte) 0x1B, (byte) 0x70, 0, (byte) 0x3C, (byte) 0xF0 };
	}

	@Override
	public boolean implementsImage() {
		// Reports no image printing, matching the empty image definition and print commands above.
		return false;
	}

	@Override
	public byte[] euroCharacter() {
		return new byte[] { 0x1B, 0x74, 0x13, (byte) 0xD5 };

	}

	@Override
	public byte[] yenCharacter() {
		return new byte[] {};
	}

	@Override
	public String adjustText(String input) {
		String result = input;
		return result;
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
	public byte[] doBitmapProcess(Bitmap bitmap, Boolean bIncludeSize, Boolean bDoubleBytes) {
		// Returns an empty array for any bitmap, matching ownBitmapProcess returning false.
		return new byte[0];
	}

	@Override
	public byte[] commandBeep() {
		return new byte[0];
	}
}
