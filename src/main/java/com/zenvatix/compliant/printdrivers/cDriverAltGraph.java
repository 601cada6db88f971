/*
 * Supplies the AltGraph printer's command bytes by overriding the byte-producing methods of
 * cDriverGeneric. Unlike the Aclas driver, it returns real sequences for colour, inversion, feed,
 * left margin and image commands. It also reports image support and two-byte sizes. Parameterised
 * commands are split into a prefix method and a value method, with the value method converting an
 * enum or integer into the trailing bytes.
 */
package com.zenvatix.compliant.printdrivers;

import android.graphics.Bitmap;

import com.zenvatix.siobase.common.pPrinterCommon;

public class cDriverAltGraph extends cDriverGeneric {

	@Override
	public byte[] commandColorRed() {
		// A three-byte colour command whose last byte is 1 here and 0 in commandColorBlack.
		byte[] RR = new byte[] { 0x1B, 0x72, 0x01 };
		return RR;
	}

	@Override
	public byte[] commandColorBlack() {
		byte[] RR = new byte[] { 0x1B, 0x72, 0x00 };
		return RR;
	}

	@Override
	public byte[] commandInverted() {
		// The last byte turns inversion on (1) here and off (0) in commandNoInverted.
		byte[] RR = new byte[] { 0x1D, 0x42, 0x01 };
		return RR;
	}

	@Override
	public byte[] commandNoInverted() {
		byte[] RR = new byte[] { 0x1D, 0x42, 0x00 };
		return RR;
	}

	@Override
	public byte[] commandPrintAndFeed() {
		return new byte[] { 0x1B, 0x64 };
	}

	@Override
	public byte[] commandPrintAndFeed_LineNumber(int lines) {
		byte[] BT = new byte[1];
		// The line count is narrowed to one byte, so 256 becomes 0 and 300 becomes 44. Negative
		// counts wrap too: -1 becomes 0xFF.
		BT[0] = (byte) lines;
		return BT;
	}

	@Override
	public byte[] commandSetLeftMargin() {
		return new byte[] { (byte) 0x1D, 0x4C };
	}

	@Override
	public byte[] commandSetLeftMargin_Value(int value) {
		byte[] BT = new byte[2];
		// The margin is sent low byte first: 600 gives 0x58, 0x02. Values over 65535 lose their
		// upper bits.
		BT[0] = (byte) (value & 0x00FF);
		BT[1] = (byte) ((value & 0xFF00) >> 8);
		return BT;
	}

	@Override
	public byte[] commandSetFont() {
		return new byte[] { (byte) 0x1B, (byte) 0x4D };
	}

	@Override
	public byte[] commandSetFont_Font(pPrinterCommon.CustomPrinterFontType font) {
		byte[] BT;
		BT = new byte[1];
		// Unmatched font types leave 0, the same as FontLarge. A null font throws
		// NullPointerException.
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
		// Unmatched underline types leave valor at 0, the same as Null.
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
		// Unmatched alignments leave valor at 0, the same as Left.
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
		// Uses the same little-endian split as the margin: pos 256 gives 0x00, 0x01.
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
		// Width goes in the high nibble and height in the low nibble, 1-based: x = 1, y = 1 gives
		// 0x00, and x = 2, y = 2 gives 0x11.
		BT[0] = (byte) (((x - 1) << 4) | (y - 1));
		return BT;
	}

	@Override
	public byte[] commandSetTabs() {
		return new byte[] { (byte) 0x1B, (byte) 0x44 };
	}

	@Override
	public byte[] commandSetTabs_Values(byte[] tabs) {
		// Returns the tab stops followed by a 0 terminator. A null array throws
		// NullPointerException.
		byte[] BT = new byte[tabs.length + 1];
		System.arraycopy(tabs, 0, BT, 0, tabs.length);
		BT[BT.length - 1] = 0;
		return BT;
	}

	@Override
	public byte[] commandSetTable(int LANGU) {
		// No code table selection is sent for any LANGU.
		return new byte[0];
	}

	@Override
	public byte[] commandCutPaper() {
		return new byte[] { (byte) 0x1B, (byte) 0x69 };
	}

	@Override
	public byte[] commandAlignPaperToCut() {
		return new byte[] { (byte) 0x1D, (byte) 0xF8 };
	}

	@Override
	public byte[] commandDefineImage() {
		// A four-byte prefix that comes before the image bytes from commandDefineImage_Image.
		return new byte[] { 0x1D, 0x76, 0x30, 0x00 };
	}

	@Override
	public byte[] commandDefineImage_Image(byte[] imagewithsize) {

		// Returns the very array it receives, so any size header must already be in it. Later
		// changes to that array also show up in the returned value.
		return imagewithsize;

	}

	@Override
	public byte[] commandDefineImage_Image(Bitmap image) {
		byte[] _b = new byte[0];

		return _b;
	}

	@Override
	public byte[] commandPrintImageDefined() {
		return new byte[] { 0x1D, 0x2F };
	}

	@Override
	public byte[] commandPrintImageDefined_Mode(pPrinterCommon.PrintModeType type) {
		byte[] bt = new byte[1];
		byte _type = 0;
		// Maps Normal to 0, DoubleWidth to 1, DoubleHeight to 2 and DoubleDouble to 3. Any other
		// type sends 0.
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
		default:
			break;

		}

		bt[0] = _type;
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
		return new byte[] { (byte) 0x1B, (byte) 0x70, 0, (byte) 0x3C, (byte) 0xF0 };
	}

	@Override
	public boolean implementsImage() {
		return true;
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
		// Reports no image storage, although images are still produced through commandDefineImage
		// and commandPrintImageDefined.
		return false;
	}

	@Override
	public boolean doubleBytesSize() {
		// Reports that image size fields take two bytes each.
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
		// Returns an empty array, matching ownBitmapProcess returning false.
		return new byte[0];
	}

	@Override
	public byte[] commandBeep() {
		return new byte[0];
	}
}
