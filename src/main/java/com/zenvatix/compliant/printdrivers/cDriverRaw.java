package com.zenvatix.compliant.printdrivers;

import android.graphics.Bitmap;

import com.zenvatix.siobase.common.pPrinterCommon;

/**
 * Driver for printers that take plain text only (protocol RAW): the text goes as it is, lines end
 * in CR LF and feeds are blank lines. No control sequence is sent, so fonts, sizes, alignment,
 * images, the cutter and the drawer are left alone.
 */
public class cDriverRaw extends cDriverGeneric {

	private static final byte[] NONE = new byte[]{};

	public cDriverRaw() {
	}

	@Override
	public byte[] commandSetFont_Font(pPrinterCommon.CustomPrinterFontType type) { return NONE; }

	@Override
	public byte[] commandSetFont() { return NONE; }

	@Override
	public byte[] commandNewLine() { return new byte[]{0x0D, 0x0A}; }

	/** No euro glyph can be selected, so the currency is written out. */
	@Override
	public byte[] euroCharacter() { return new byte[]{'E', 'U', 'R'}; }

	@Override
	public byte[] yenCharacter() { return NONE; }

	@Override
	public String adjustText(String texttoProcess) { return texttoProcess; }

	@Override
	public byte[] commandNoInverted() { return NONE; }

	@Override
	public byte[] commandInverted() { return NONE; }

	@Override
	public byte[] commandSetCharSize_Value(byte col, byte row) { return NONE; }

	@Override
	public byte[] commandSetCharSize() { return NONE; }

	@Override
	public byte[] commandCutPaper() { return NONE; }

	@Override
	public byte[] commandBeep() { return NONE; }

	@Override
	public byte[] commandDefineImage_Image(byte[] imagewithsize) { return NONE; }

	@Override
	public byte[] commandDefineImage_Image(Bitmap image) { return NONE; }

	@Override
	public byte[] commandDefineImage() { return NONE; }

	@Override
	public byte[] commandPrintLogotipoCabecera() { return NONE; }

	@Override
	public byte[] commandPrintLogotipoPie() { return NONE; }

	@Override
	public byte[] commandColorBlack() { return NONE; }

	@Override
	public byte[] commandColorRed() { return NONE; }

	@Override
	public byte[] commandPrintImageDefined() { return NONE; }

	/** The feed is made of blank lines (commandPrintAndFeed_LineNumber), so no prefix. */
	@Override
	public byte[] commandPrintAndFeed() { return NONE; }

	@Override
	public byte[] commandPrintAndFeed_LineNumber(int linenumber) {
		byte[] lines = new byte[Math.max(0, linenumber) * 2];
		for (int i = 0; i < lines.length; i += 2) {
			lines[i] = 0x0D;
			lines[i + 1] = 0x0A;
		}
		return lines;
	}

	@Override
	public byte[] commandPrintImageDefined_Mode(pPrinterCommon.PrintModeType type) { return NONE; }

	@Override
	public byte[] commandResetImageDefined() { return NONE; }

	@Override
	public byte[] commandOpenCashDrawer() { return NONE; }

	@Override
	public byte[] commandReset() { return NONE; }

	@Override
	public byte[] commandSetTabs() { return NONE; }

	@Override
	public byte[] commandSetPosition() { return NONE; }

	@Override
	public byte[] commandSetTabs_Values(byte[] val) { return NONE; }

	@Override
	public byte[] commandSetPosition_Value(int val) { return NONE; }

	@Override
	public byte[] commandSetTable(int table) { return NONE; }

	@Override
	public byte[] commandSetLeftMargin() { return NONE; }

	@Override
	public byte[] commandSetLeftMargin_Value(int val) { return NONE; }

	@Override
	public byte[] commandSetUnderline(pPrinterCommon.UnderlineType type) { return NONE; }

	@Override
	public byte[] commandSetHAlign(pPrinterCommon.HAlignType type) { return NONE; }

	@Override
	public byte[] commandAlignPaperToCut() { return NONE; }

	@Override
	public boolean implementsImage() { return false; }

	@Override
	public boolean supportsImageStorage() { return false; }

	@Override
	public boolean doubleBytesSize() { return false; }

	@Override
	public boolean imageAsBitmap() { return false; }

	@Override
	public boolean ownBitmapProcess() { return false; }

	@Override
	public byte[] doBitmapProcess(Bitmap bitmap, Boolean bIncludeSize, Boolean bDoubleBytes) { return NONE; }
}
