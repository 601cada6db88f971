/*
 * Builds the byte sequences sent to one printer model, with one method per operation and a fresh
 * array from each call. Most settings come as a pair: one method returns a fixed command prefix,
 * and a companion ending in _Value, _Font or _Mode returns only the parameter bytes.
 * commandSetFont and commandSetCharSize share one prefix, so font and size share one parameter
 * byte. Three static fields therefore remember the last font and size across all instances:
 * commandSetFont_Font and commandSetCharSize_Value each merge in the other's last value, and
 * commandSetTable resets them. doBitmapProcess turns bitmaps into one bit per pixel, and
 * commandDefineImage_Image puts a centring header in front of raw image bytes.
 */
package com.zenvatix.compliant.printdrivers;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.zenvatix.siobase.common.pPrinterCommon;
import com.woosim.printer.WoosimImage;

import java.lang.reflect.Array;

public class cDriverP2C extends cDriverGeneric {

	/**
	 * Last font chosen, kept static so every instance shares it between calls;
	 * commandSetCharSize_Value reads it to keep the font bit when only the size changes.
	 */
	private static pPrinterCommon.CustomPrinterFontType _LASTFONTTYPE = pPrinterCommon.CustomPrinterFontType.FontLarge;

	/**
	 * Last width and height multipliers from commandSetCharSize_Value, read back by
	 * commandSetFont_Font; the starting value of 1 contributes no bits.
	 */
	private static byte _LAST_X_SIZE = 1;
	private static byte _LAST_Y_SIZE = 1;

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
	public String adjustText ( String text )
	{
		return text;
	}
    @Override
	public byte[] commandPrintAndFeed_LineNumber(int lines){
		// Only the count byte is returned; the cast keeps the low 8 bits, so 300 lines is sent as
		// 44.
		return new byte[]{(byte)lines};
	}
    @Override
	public byte[] commandSetLeftMargin(){
		return new byte[]{0x1D,0x4C};
	}
    @Override
	public byte[] commandSetLeftMargin_Value(int value){
		// Low byte first: 300 (0x012C) gives low 0x2C and high 0x01; any bits above 16 are
		// dropped.
		byte low = (byte)(value & 0x00FF);
		byte high = (byte)((value & 0xFF00) >> 8);
		return new byte[]{low,high};
	}
    @Override
	public byte[] commandSetFont(){
		return new byte[]{0x1B,0x21};
	}
    @Override
	public byte[] commandSetFont_Font(pPrinterCommon.CustomPrinterFontType font){
		byte b = 0;
		switch (font){
			case FontLarge: b = 0; break;
			case FontSmall: b = 1; break;
		}

		// Stored before the byte is built so that a later commandSetCharSize_Value call keeps this
		// font.
		_LASTFONTTYPE = font;

		// bit 5: width, bit 4: height, bit 0: font (0-l,1-s)

		b = (byte) ((_LAST_X_SIZE-1) << 5 | (_LAST_Y_SIZE-1) << 4 | b);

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
		return new byte[]{0x1B,0x21};
	}
	@Override
	public byte[] commandSetCharSize_Value(byte x, byte y){

		byte b = 0;
		switch (_LASTFONTTYPE){
			case FontLarge: b = 0; break;
			case FontSmall: b = 1; break;
		}

		// Same layout as commandSetFont_Font, but the font bit comes from the stored font: size
		// 1×2 with FontLarge gives 0<<5 | 1<<4 | 0 = 0x10.
		b = (byte) ((x-1) << 5 | (y-1) << 4 | b);

		// Saved after the byte is built so that a later commandSetFont_Font call keeps this size.
		_LAST_X_SIZE = x;
		_LAST_Y_SIZE = y;

		return new byte[]{b};
	}
	@Override
	public byte[] commandSetTabs(){
		return new byte[]{0x1B,0x44};
	}
	@Override
	public byte[] commandSetTabs_Values(byte[] tabs){
		// Copies the tab stops and appends a 0 byte, so {8,16} becomes {8,16,0} and an empty array
		// gives {0}; a null array throws NullPointerException.
		byte[] BT = new byte[tabs.length+1];
		System.arraycopy(tabs,0,BT,0,tabs.length);
		BT[BT.length-1] = 0;
		return BT;
	}
	@Override
	public byte[] commandSetTable(int LANGU){
		// Choosing a table resets the remembered size and font, so the next font or size byte is
		// built from 1×1 and FontLarge. Only LANGU 9, 11, 15, 16 and 17 get their own third byte;
		// any other value, 0 included, gets the last branch.
		_LAST_X_SIZE = 1;
		_LAST_Y_SIZE = 1;
		_LASTFONTTYPE = pPrinterCommon.CustomPrinterFontType.FontLarge;

		// example: 1B 74 0F

		return
				LANGU==9
						?
						new byte[]{0x1B,0x74,(byte)0xFF}
						:(
						LANGU==11
								?
								new byte[]{0x1B,0x74,0x11}
								:(
								LANGU==15
										?
										new byte[]{0x1B,0x74,0x0A}
										:(
										LANGU==16
												?
												new byte[]{0x1B,0x74,0x14}
												:(
												LANGU==17
														?
														new byte[]{0x1B,0x74,0x28}
														:
														new byte[]{0x1B,0x74,0x0F}
											)
									)
							)
				);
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
		return new byte[]{};
	}
	public byte[] concatenate(byte[] a, byte[] b) {
		int aLen = a.length;
		int bLen = b.length;
		// Array.newInstance with the component type of a creates a byte[] as long as both inputs;
		// it holds a then b, and a null argument throws NullPointerException.
		byte[] c= (byte[]) Array.newInstance(a.getClass().getComponentType(), aLen+bLen);
		System.arraycopy(a, 0, c, 0, aLen);
		System.arraycopy(b, 0, c, aLen, bLen);
		return c;
	}
	private int mod(int x, int y){
		// Java's % keeps the sign of x, so a negative remainder is shifted up: mod(-32, 256) is
		// 224.
		int result = x % y;
		return result < 0? result + y : result;
	}

	@Override
	public byte[] commandDefineImage_Image(byte[] imagewithsize){
		// calcula que se debe centra la imajen en funcion del ancho
		int sizex ;
		// A null or empty array counts as width 0, which gives a start of (576 - 0) / 2 = 288,
		// split into high 1 and low 32.
		if (imagewithsize==null || imagewithsize.length<1)
			sizex=0;
		else
			sizex = imagewithsize[0] * 8;

		// Centres the image within 576 dots, taking the first byte as bytes per row: 40 gives 320
		// dots, so (576 - 320) / 2 = 128, high 0, low 128.
		int pos = (576 - sizex) / 2 ;
		int high = pos / 256 ;
		int low = mod(pos,256) ;
		// Seven-byte header: the prefix of commandSetPosition with the low and high position
		// bytes, then a three-byte command, all placed before the image bytes.
		byte[] cab = new byte[]{0x1b, 0x24, (byte)low,  (byte)high, 0x1b, 0x58, 0x34};
		imagewithsize = concatenate(cab,imagewithsize);
		return imagewithsize;
	}
	@Override
	public byte[] commandDefineImage_Image(Bitmap image){
		// Hands the conversion to the Woosim library, drawing the bitmap at origin 0,0.
		return WoosimImage.drawBitmap(0, 0, image);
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
	public boolean implementsImage(){return true;}
    @Override
	public byte[] euroCharacter(){
		// A single byte written as a signed literal; its unsigned value is 0xD5.
		return new byte[]{-43};
	}
	@Override
	public byte[] yenCharacter(){
		return new byte[]{};
	}
	@Override
	public boolean supportsImageStorage(){
		return false;
	}
	@Override
	public boolean doubleBytesSize(){
		return false;
	}
	@Override
	public boolean imageAsBitmap(){
		return false;
	}
	private static Boolean RGBGreatEgual(int c1, int R, int G, int B)
	{
		// Alpha is ignored, so a fully transparent pixel is judged by its colour channels alone.
		int red = Color.red(c1);
		int green = Color.green(c1);
		int blue = Color.blue(c1);
		// True only when every channel reaches its threshold; with 0xff,0xff,0x80 from
		// doBitmapProcess, white passes but (254,255,255) does not.
		return red>=R && green>=G && blue>=B;
	}
	@Override
	public boolean ownBitmapProcess(){
		return true;
	}
	
	@Override
	public byte[] doBitmapProcess(Bitmap bitmap, Boolean bIncludeSize, Boolean bDoubleBytes){
		// Length of the header placed ahead of the pixel data: 0 without a size, 2 for single-byte
		// sizes, 4 for two-byte sizes.
		int cabecera = 0;

		if (bIncludeSize==true){
			if (bDoubleBytes){
				cabecera = 4;
			}
			else{
				cabecera = 2;
			}
		}

	      // Create Binary List
			int xdiv = bitmap.getWidth()/8;
			if ((xdiv * 8) != bitmap.getWidth())
				xdiv++;

			int ydiv = bitmap.getHeight();

			// Example 20×10: 3*10 = 30 pixel bytes, plus 2 with a single-byte size header, for 32
			// in all.
			int size = xdiv*ydiv;

			if (bIncludeSize.booleanValue()==true)
				size+=2;

			if (bDoubleBytes.booleanValue()==true)
				size+=2;

			byte[] raw = new byte[size];

			for(int i=0; i < raw.length; i++) {
				raw[i] = 0x00;
			}

			if (bIncludeSize.booleanValue()==true){

				if (bDoubleBytes.booleanValue()==false){

					// The single-byte form keeps only the low 8 bits, so a height of 300 is stored
					// as 44.
					raw[0] = (byte)(xdiv & 0x00FF);
					raw[1] = (byte)(ydiv & 0x00FF);
				}
				else{

					// The two-byte form writes width then height, each low byte first.
					raw[0] = (byte)(xdiv & 0x00FF);
					raw[1] = (byte)((xdiv & 0xFF00) >> 8);
					raw[2] = (byte)(ydiv & 0xFF);
					raw[3] = (byte)((ydiv & 0xFF00) >> 8);
				}
			}

			// one bit per pixel, set for every pixel darker than the threshold
	        for (int y = 0; y < bitmap.getHeight(); y++)
	        {
	            for (int x = 0; x < bitmap.getWidth(); x++)
	            {
					int pixel = bitmap.getPixel(x, y);

					if (!RGBGreatEgual(pixel, 0xff,0xff,0x80)){
		            	// Rows are xdiv bytes apart and the leftmost pixel is the high bit: x=10,
		            	// y=1 with xdiv 3 gives index 10/8 + 3 = 4 and bit 0x80 >> 2 = 0x20,
		            	// stored at raw[4 + cabecera].
		            	int index = x/8 + xdiv * y;
		            	byte bit = (byte)(0x80 >> (x % 8));
			            raw[index+cabecera] |= bit;
					}
	            }
	        }

			return raw;
	}

	@Override
	public byte[] commandBeep(){
		return new byte[]{};
	}
}
