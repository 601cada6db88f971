/*
 * Base class for drivers that render to a graphic stream. Most formatting commands come back as
 * angle-bracket text tags such as <alignleft> or <charsizefontlarge>, a few as raw byte pairs and
 * many as empty arrays. Font and character-size state lives in static fields, so every instance of
 * every subclass shares it; commandSetFont_Font updates the font and commandSetTable resets all
 * three fields. getProcessedData applies the width and leaves rendering to the subclass through
 * getProcessedImage.
 */
package com.zenvatix.compliant.printdrivers;

import android.graphics.Bitmap;

import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pPrinterCommon;

public abstract class cDriverGraphicGeneric extends cDriverGeneric {
	/**
	 * Last font chosen through commandSetFont_Font; it starts as FontLarge and is reset to it.
	 */
	protected static pPrinterCommon.CustomPrinterFontType _LASTFONTTYPE = pPrinterCommon.CustomPrinterFontType.FontLarge;
	/**
	 * Character size factors, which commandSetTable sets back to 1.
	 */
	protected static byte _LAST_X_SIZE = 1;
	protected static byte _LAST_Y_SIZE = 1;

	@Override
	public byte[] commandColorRed() {
		return "<colorred>".getBytes();
	}

	@Override
	public byte[] commandColorBlack() {
		return "<colorblack>".getBytes();
	}

	@Override
	public byte[] commandInverted() {
		return "<inverted>".getBytes();
	}

	@Override
	public byte[] commandNoInverted() {
		return "<noinverted>".getBytes();
	}

	@Override
	public byte[] commandPrintAndFeed() {
		return new byte[] { };
	}

	@Override
	public byte[] commandPrintAndFeed_LineNumber(int lines) {
		String CC	= "";
		
		// One CR LF pair per line, so 3 lines give 6 bytes; zero or a negative count gives an
		// empty array.
		for (int i=0;i<lines;i++) {
			CC += "\r\n";
		}
		
		return CC.getBytes();
	}

	@Override
	public byte[] commandSetLeftMargin() {
		return new byte[] { };
	}

	@Override
	public String adjustText(String input) {
		return input;
	}

	@Override
	public byte[] commandSetLeftMargin_Value(int value) {
		return ("<leftmargin value="+value+">").getBytes();
	}

	@Override
	public byte[] commandSetFont() {
		return new byte[] { };
	}

	@Override
	public byte[] commandSetFont_Font(pPrinterCommon.CustomPrinterFontType font) {
		byte[] bytes;
		// Stored before the tag is chosen, so the shared state follows the last request whichever
		// font it is.
		_LASTFONTTYPE = font;
		
		switch (font) {
			case FontLarge:
				bytes = "<charsizefontlarge>".getBytes();
				break;
			// Any font other than FontLarge maps to the small-font tag.
			default:
				bytes = "<charsizefontsmall>".getBytes();
				break;		
		}

		return bytes;
	}

	@Override
	public byte[] commandNewLine() {
		return new byte[] { 13, 10 };
	}

	@Override
	public byte[] commandPrintLogotipoCabecera() {
		return new byte[] {};
	}

	@Override
	public byte[] commandPrintLogotipoPie() {
		return new byte[] {};
	}

	@Override
	public byte[] commandSetUnderline(pPrinterCommon.UnderlineType line) {
		return new byte[] { };
	}

	@Override
	public byte[] commandSetHAlign(pPrinterCommon.HAlignType align) {
		byte[] bytes;
		
		switch (align) {
		case Left:
			bytes = "<alignleft>".getBytes();
			break;
		case Center:
			bytes = "<aligncenter>".getBytes();
			break;
		case Right:
			bytes = "<alignright>".getBytes();
			break;
		default:
			// An unlisted alignment produces no bytes.
			bytes = "".getBytes();
			break;		
		}

		return bytes;
	}

	@Override
	public byte[] commandSetPosition() {
		return new byte[] { 27, 36 };
	}

	@Override
	public byte[] commandSetPosition_Value(int pos) {
		return ("<setposition value="+pos+">").getBytes();
	}

	@Override
	public byte[] commandSetCharSize() {
		return new byte[] { };
	}

	@Override
	public byte[] commandSetCharSize_Value(byte x, byte y) {
		
		String WHAT = "";
		// Bytes are signed, so 1, 0 and negative values all mean normal size and only 2 and up
		// means double; for example x 2 and y 1 give <charsizedoublewidth><charsizenormalheight>.
		if (x <= 1)
			WHAT += "<charsizenormalwidth>";
		else
			WHAT += "<charsizedoublewidth>";

		if (y <= 1)
			WHAT += "<charsizenormalheight>";
		else
			WHAT += "<charsizedoubleheight>";
		
		return WHAT.getBytes();
		
	}

	@Override
	public byte[] commandSetTabs() {
		return new byte[] { };
	}

	@Override
	public byte[] commandSetTabs_Values(byte[] tabs) {
		return new byte[] { };
	}

	@Override
	public byte[] commandSetTable(int LANGU) {
		// Sets the shared font and size state back to its starting values and emits no bytes.
		_LAST_X_SIZE=1;
		_LAST_Y_SIZE=1;
		_LASTFONTTYPE = pPrinterCommon.CustomPrinterFontType.FontLarge;
		
		return new byte[] { };
	}

	@Override
	public byte[] commandCutPaper() {
		return new byte[] {};
	}

	@Override
	public byte[] commandAlignPaperToCut() {
		return new byte[]{0x1d, (byte)0xF8};
	}

	@Override
	public byte[] commandDefineImage() {
		return new byte[] { (byte) 29, (byte) 42 };
	}

	@Override
	public byte[] commandDefineImage_Image(byte[] imagewithsize) {
		return imagewithsize;
	}

	@Override
	public byte[] commandDefineImage_Image(Bitmap image) {
		return new byte[] { };
	}

	
	@Override
	public byte[] commandPrintImageDefined() {
		return new byte[] { };
	}
	@Override
	public byte[] commandPrintImageDefined_Mode(pPrinterCommon.PrintModeType type) {
		String _type = "";
		
		switch (type) {
			case Normal:
				_type = "<printimagedefinednormal>";
				break;
			case DoubleWidth:
				_type = "<printimagedefineddwidth>";
				break;
			case DoubleHeight:
				_type = "<printimagedefineddheight>";
				break;
			case DoubleDouble:
				_type = "<printimagedefineddouble>";
				break;
			// An unlisted mode leaves the empty string, so no bytes are returned.
			default:
				break;			
		}
		
		return _type.getBytes();
	}
	
	@Override
	public byte[] commandResetImageDefined() {
		return "<resetimagedefined>".getBytes();
	}

	
	@Override
	public byte[] commandReset() {
		return new byte[] {  };
	}

	@Override
	public byte[] commandOpenCashDrawer() {
		return new byte[] {};
	}

	@Override
	public boolean implementsImage() {
		return true;
	}

	@Override
	public byte[] euroCharacter() {
		return new byte[] { };
	}

	@Override
	public byte[] yenCharacter() {
		return new byte[] { };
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
	public byte[] doBitmapProcess(Bitmap bitmap, Boolean bIncludeSize,
			Boolean bDoubleByte) {
		return new byte[] { };
	}

	@Override
	public byte[] commandBeep() {
		return new byte[] { };
	}

	@Override
	public boolean isGraphicPrinting() {
		return true;
	}

	/**
	 * Subclasses place raw printer bytes between this tag and getRawPrintingEndTag.
	 */
	protected byte[] getRawPrintingBeginTag(){
		return "<rawdata>".getBytes();
	}
	
	protected byte[] getRawPrintingEndTag(){
		return "</rawdata>".getBytes();
	}
	

	@Override
	public byte[] getProcessedData(byte[] org, int devicewidth, pEnum.PrinterWidth value) {
		// setPawerWidth is called with value before rendering starts; the subclass result is then
		// returned unchanged.
		setPawerWidth(value);
		byte[] whatshoudbereturned = getProcessedImage(org, devicewidth);
		return whatshoudbereturned;
	}
	
	/**
	 * Each concrete driver implements this to turn the command stream org into output bytes for a
	 * device of width devicewidth.
	 */
	public abstract byte[] getProcessedImage(byte[] org, int devicewidth);

}
