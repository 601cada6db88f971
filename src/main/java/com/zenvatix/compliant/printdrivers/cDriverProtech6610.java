/*
 * Builds the byte sequences sent to another printer model, with one method per operation, a fresh
 * array from most calls and no state kept. Settings follow a prefix-plus-parameter split:
 * commandSetFont, commandSetCharSize, commandSetLeftMargin and commandSetPosition return fixed
 * prefixes, and their _Font or _Value companions return only the parameter bytes. Image bytes pass
 * through unchanged behind the commandDefineImage prefix. The Bitmap overload and doBitmapProcess
 * return empty arrays, and ownBitmapProcess and implementsImage return false.
 */
package com.zenvatix.compliant.printdrivers;

import android.graphics.Bitmap;

import com.zenvatix.siobase.common.pPrinterCommon;

public class cDriverProtech6610 extends cDriverGeneric {

    @Override
	public byte[] commandColorRed(){
		return new byte[]{0x1B,0x72,0x01};
	}
    @Override
	public byte[] commandColorBlack(){
		return new byte[]{0x1B,0x72,0};
	}
    @Override
	public byte[] commandInverted(){
		return new byte[]{0x1D,0x42,1};
	}
    @Override
	public byte[] commandNoInverted(){
		return new byte[]{0x1D,0x42,0};
	}
    @Override
	public byte[] commandPrintAndFeed(){
		return new byte[]{0x1B,0x64};
	}
    @Override
	public byte[] commandPrintAndFeed_LineNumber(int lines){
		// Only the count byte is returned, with the low 8 bits kept: 300 is sent as 44.
		return new byte[]{(byte)lines};
	}
    @Override
	public String adjustText ( String text )
	{
		return text;
	}
    @Override
	public byte[] commandSetLeftMargin(){
		return new byte[]{0x1D,0x4C};
	}
    @Override
	public byte[] commandSetLeftMargin_Value(int value){
		// Low byte first: 300 (0x012C) gives 0x2C then 0x01.
		byte low = (byte)(value & 0x00FF);
		byte high = (byte)((value & 0xFF00) >> 8);
		return new byte[]{low,high};
	}
    @Override
	public byte[] commandSetFont(){
		// Font and size use different prefixes here, so each parameter byte is built on its own
		// and nothing is remembered between calls.
		return new byte[]{0x1B,0x4D};
	}
    @Override
	public byte[] commandSetFont_Font(pPrinterCommon.CustomPrinterFontType font){
		byte b = 0;
		switch (font){
			case FontLarge: b = 0; break;
			case FontSmall: b = 1; break;
		}
		// 0 for FontLarge and 1 for FontSmall; a constant not listed in the switch leaves 0.
		return new byte[]{b};
	}
	@Override
	public byte[] commandNewLine(){
		return new byte[]{0x0D,0x0A};
	}
	@Override
	public byte[] commandPrintLogotipoCabecera(){
		return new byte[]{0x1C,0x70,1,0};
	}
	@Override
	public byte[] commandPrintLogotipoPie(){
		return new byte[]{0x1C,0x70,2,0};
	}
	@Override
	public byte[] commandSetUnderline(pPrinterCommon.UnderlineType line){
		byte[] m_CommandSetUnderline = {0x1B,0x2D};
		byte valor = 0;
		switch (line){
			case Null:valor=0; break;
			case Single:valor=1; break;
			case Double:valor=2; break;
		}
		return new byte[]{m_CommandSetUnderline[0],m_CommandSetUnderline[1],valor};
	}
	@Override
	public byte[] commandSetHAlign(pPrinterCommon.HAlignType align){
		byte[] m_CommandSetHAlign = {0x1B,0x61};
		byte valor = 0;
		switch (align){
			case Left:valor=0; break;
			case Center:valor=1; break;
			case Right:valor=2; break;
		}
		return new byte[]{m_CommandSetHAlign[0],m_CommandSetHAlign[1],valor};
	}
	@Override
	public byte[] commandSetPosition(){
		return new byte[]{0x1B,0x24};
	}

	@Override
	public byte[] commandSetPosition_Value(int pos){
		byte low = (byte)(pos & 0x00FF);
		byte high = (byte)((pos & 0xFF00) >> 8);
		return new byte[]{low,high};
	}
	@Override
	public byte[] commandSetCharSize(){
		return new byte[]{0x1D,0x21};
	}
	@Override
	public byte[] commandSetCharSize_Value(byte x, byte y){
		// Width minus one goes in the high nibble and height minus one in the low nibble: x=2, y=3
		// gives 1<<4 | 2 = 0x12.
		return new byte[]{(byte) ((x-1) << 4 | (y-1))};
	}
	@Override
	public byte[] commandSetTabs(){
		return new byte[]{0x1B,0x44};
	}
	@Override
	public byte[] commandSetTabs_Values(byte[] tabs){
		// Appends a 0 byte after the tab stops, so {8,16} becomes {8,16,0}; a null array throws
		// NullPointerException.
		byte[] BT = new byte[tabs.length+1];
		System.arraycopy(tabs,0,BT,0,tabs.length);
		BT[BT.length-1] = 0;
		return BT;
	}
	@Override
	public byte[] commandSetTable(int LANGU){
		// LANGU is ignored; every language gets the same three bytes.
		return new byte[]{0x1B,0x74,0x13};
	}
	@Override
	public byte[] commandCutPaper(){
		return new byte[]{0x1B,0x69};
	}
	@Override
	public byte[] commandAlignPaperToCut(){
		return new byte[]{0x1D,(byte)0xF8};
	}
	@Override
	public byte[] commandDefineImage(){
		return new byte[]{0x1D,0x2A};
	}
	@Override
	public byte[] commandDefineImage_Image(byte[] image){
		// Returns the caller's array itself, not a copy.
		return image;
	}
	@Override
	public byte[] commandDefineImage_Image(Bitmap image){
		return new byte[]{};
	}
	@Override
	public byte[] commandPrintImageDefined(){
		return new byte[]{0x1D,0x2F};
	}
	@Override
	public byte[] commandPrintImageDefined_Mode(pPrinterCommon.PrintModeType type){
		byte _type=0;
		switch (type){
			case Normal:       _type = 0; break;
			case DoubleWidth:  _type = 1; break;
			case DoubleHeight: _type = 2; break;
			case DoubleDouble: _type = 3; break;
		}

		return new byte[]{_type};
	}
	@Override
	public byte[] commandResetImageDefined(){
		return new byte[]{0x1D,0x71};
	}
    @Override
	public byte[] commandReset(){
		return new byte[]{0x1B,0x40};
	}
    @Override
	public byte[] commandOpenCashDrawer(){
		return new byte[]{0x1B,0x70,0x00,0x3C,(byte)0xF0};
	}
    @Override
	public boolean implementsImage(){return false;}
    @Override
	public byte[] euroCharacter(){
		// The character value 0x80 becomes -128 when cast to byte. It follows a table selection
		// built from the two-byte prefix of commandSetTable and 0x07.
		int[] X=new int[1];
		X[0]=0x80;
		return new byte[]{0x1B, 0x74, 0x07, (byte)X[0]};
	}
	@Override
	public byte[] yenCharacter(){
		return new byte[]{};
	}
	@Override
	public boolean supportsImageStorage(){
		return true;
	}
	@Override
	public boolean doubleBytesSize(){
		return false;
	}
	@Override
	public boolean imageAsBitmap(){
		return false;
	}
	@Override
	public boolean ownBitmapProcess(){
		return false;
	}
	
	@Override
	public byte[] doBitmapProcess(Bitmap bitmap, Boolean bIncludeSize, Boolean bDoubleByte){
		// Returns an empty array whatever the bitmap and flags, so no conversion happens here.
		return new byte[]{};
	}

	@Override
	public byte[] commandBeep(){
		return new byte[]{};
	}
}
