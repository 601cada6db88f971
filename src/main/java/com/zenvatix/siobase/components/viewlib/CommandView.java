/*
 * Builds printer command byte sequences. Each nested command class fills a command prefix and
 * optional parameter bytes through the protected setters, and GetRawData joins them into one array
 * once SizeInByte has checked that any required parameters are present. The font, left margin and
 * print-and-feed classes call setNeedParam(true) in their constructor and set their parameters
 * only in a later method, so that method must run before GetRawData or it throws "Missed params".
 * CommandPrinterList keeps commands in order. The nested classes are inner, not static, so
 * creating one needs an enclosing CommandView instance.
 */
package com.zenvatix.siobase.components.viewlib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.zenvatix.siobase.common.pPrinterCommon;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.devices.gsDevicePRT;

import java.util.ArrayList;

public class CommandView extends pPrinterCommon
{
	/**
	 * Prefix bytes, sent first. The setters store the array reference itself, so changing an array
	 * after setCommand or setParams changes the raw data too.
	 */
	private byte[] m_Command=null; //Declaramos el array de byte
	private byte[] m_Params=null; //Declaramos el array de byte
	/**
	 * When true, SizeInByte and GetRawData throw while m_Params is null; when false, a null
	 * m_Params simply adds no bytes.
	 */
	private Boolean m_NeedParam=false;

	//#region Gets y Sets
	protected Boolean getNeedParam() { return m_NeedParam; }
	protected void setNeedParam(Boolean value) { m_NeedParam = value; }
	
	protected byte[] getCommand(){return this.m_Command;}
	protected void setCommand(byte[] value){this.m_Command = value;}

	protected byte[] getParams(){return this.m_Params;}
	protected void setParams(byte[] value){this.m_Params = value;}
	//#endregion
	
	public int SizeInByte() throws Exception
	{
		// The total is the prefix length plus the parameter length, so a 2-byte prefix with one
		// parameter byte gives 3.
		if (m_NeedParam && m_Params == null) throw new Exception("Missed params");
		return m_Command.length + (m_Params == null ? 0 : m_Params.length);
	}
	
	public byte[] GetRawData() throws Exception
	{
		// The layout is the prefix first, then the parameters starting at offset m_Command.length,
		// so CommandPrintAndUnitFeed(5) yields 0x1b, 'J', 5.
		byte[] data = new byte[SizeInByte()]; 
		System.arraycopy(m_Command, 0, data, 0, m_Command.length);
		if (m_Params != null) System.arraycopy(m_Params, 0, data, m_Command.length, m_Params.length);
		return data;
	}

	/**
	 * A plain ArrayList of commands. AddRange appends the array's items in their order and keeps
	 * duplicates and nulls as given.
	 */
	public class CommandPrinterList extends ArrayList<CommandView>
	{
		public void AddRange( CommandView[] comandos)
		{
			for (CommandView Comando: comandos) this.add(Comando);
		}
	}
	
	class CommandSetCustomChar extends CommandView
	{
		private byte[] m_CommandSetCustomChar={(byte)27,(byte)'%'}; //(ESC % [0x01 or 0x00]) 

		/**
		 * The single parameter byte is 1 for true and 0 for false.
		 */
		public CommandSetCustomChar(Boolean mode) 
		{
			setNeedParam(true);
			setCommand(m_CommandSetCustomChar);
			setParams(new byte[] {(byte) (mode == false ? 0 : 1)});
		}
	}

	class CommandDefineCustomChar extends CommandView
	{			
		private byte[] m_CommandDefineCustomChar={(byte)27,(byte)'&',(byte)3};

		/**
		 * The parameters are firstChar, then lastChar, then the data bytes copied unchanged, so n
		 * data bytes give n+2 parameter bytes after the three-byte prefix.
		 */
		public CommandDefineCustomChar(byte firstChar, byte lastChar, byte[] data) 
		{
			setNeedParam(true);
			setCommand(m_CommandDefineCustomChar);
			setParams(new byte[data.length+2]);
			this.getParams()[0] = firstChar;
			this.getParams()[1] = lastChar;
			System.arraycopy(data, 0, this.getParams(), 2, data.length);
		}
	}

	class CommandDrawLine extends CommandPrintSmallImage
	{
		/**
		 * Draws an 8-pixel-high white strip with a black line along row 4. The converted bitmap,
		 * with its size header, is stored as the parameters; this constructor sets no command
		 * prefix itself.
		 */
		public CommandDrawLine(int width)
		{
			//Creamos la imagen
			Bitmap graphicsImage = Bitmap.createBitmap(width,8, Bitmap.Config.ARGB_8888);
			// Inicializamos el canvas donde dibujaremos la línea
			Canvas g = new Canvas(graphicsImage);
			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			g.drawRect(0,0,width,8, paint);
			paint.setColor(Color.BLACK);
			g.drawLine(0,4,width,4, paint);
			this.setParams(ImageRasterHelper.ConvertShortBitmap(graphicsImage, true, false));
		}
	}

	class CommandOpenDrawer extends CommandView
	{
		private byte[] m_CommandOpenDrawer={(byte)0x1b,(byte)'p',(byte)0,(byte)60,(byte)0xf0};//27 112 0 60 240

		public CommandOpenDrawer() {setCommand(m_CommandOpenDrawer);}
	}

	class CommandReset extends CommandView
	{
		private byte[] m_CommandReset={(byte)0x1b,(byte)'@'};//27 64

		public CommandReset() {setCommand(m_CommandReset);}
	}
	

	class CommandPrintImageDefined extends CommandView
	{			
		private byte[] m_CommandPrintImageDefined={(byte)0x1d,(byte)'/'};

		/**
		 * Normal, DoubleWidth, DoubleHeight and DoubleDouble map to 0 to 3; any other value keeps
		 * 0.
		 */
		public CommandPrintImageDefined(PrintModeType mode) 
		{
			byte _mode = (byte)0x00;
			switch(mode)
			{
			case Normal:
				_mode = (byte)0x00;
				break;
			case DoubleWidth:
				_mode = (byte)0x01;
				break;
			case DoubleHeight:
				_mode = (byte)0x02;
				break;
			case DoubleDouble:
				_mode = (byte)0x03;
				break;
			}
			setCommand(m_CommandPrintImageDefined);
			setParams(new byte[] {_mode});
		}
	}
	
class CommandResetImageDefined extends CommandView
{			
	private byte[] m_CommandResetImageDefined={(byte)0x1d,(byte)'q'};

	public CommandResetImageDefined() 
	{
		setCommand(m_CommandResetImageDefined);
	}
}


class CommandDefineImage extends CommandView
{			
	private byte[] m_CommandDefineImage={(byte)0x1d,(byte)0x2a};//29 42

	private byte[] m_CommandDefineImageEmpty= new byte[] {};

	public CommandDefineImage(byte[] image) 
	{
		if (image != null)
		{
			setCommand(m_CommandDefineImage);
			setParams(image);
		}
		else
		{
			// With no image, the prefix is empty and params are null, so SizeInByte is 0 and
			// GetRawData returns an empty array.
			setCommand(m_CommandDefineImageEmpty);
			setParams(null);
		}		
	}
}

class CommandAlignPaperToCut extends CommandView
{			
	private byte[] m_CommandAlignPaperToCut={(byte)0x1d,(byte)0xf8};//29 248

	public CommandAlignPaperToCut() {setCommand(m_CommandAlignPaperToCut);}
}

class CommandCutPaper extends CommandView
{			
	private byte[] m_CommandCutPaper={(byte)0x1b,(byte)'i'};//27 105

	public CommandCutPaper() {setCommand(m_CommandCutPaper);}
}

class CommandSetTable extends CommandView
{
	private byte[] m_CommandSetTable={(byte)27,(byte)'t',(byte)19};//0x1b,0x74,(byte)19

	public CommandSetTable() {setCommand(m_CommandSetTable);}
}



//Se configuran fuente, posición y altura del texto y después se imprime el código de barras, todo en un único comando
class CommandPrintBarcode extends CommandView
{
	private byte[] m_CommandBarCodeSetFont={(byte)0x1d,(byte)'f'};  //Fonte selection for HRI characters
	private byte[] m_CommandBarCodeSetTextPosition={(byte)0x1d,(byte)'H'};  //Select print position of HRI characters
	private byte[] m_CommandBarCodeSetHeight={(byte)0x1d,(byte)'h'};  //Select the height of the bar code
	//GS k m d1...dn <Nul>
	private byte[] m_CommandBarCodePrint={(byte)0x1d,(byte)'k'};  //Print Barcode


	public CommandPrintBarcode(CustomPrinterFontType font, BarCodeTextPositionType Position, byte Height, BarCodeType barCodeType, byte[] data) {SetAndPrintBarCode(font,Position, Height, barCodeType, data);}

	public CommandPrintBarcode(CustomPrinterFontType font, BarCodeTextPositionType Position, BarCodeType barCodeType, byte[] data) {SetAndPrintBarCode(font,Position,(byte)0xA2, barCodeType, data);}

	private void SetAndPrintBarCode(CustomPrinterFontType font, BarCodeTextPositionType Position, byte Height, BarCodeType barCodeType, byte[] data)
	{
		byte _font=(byte)0;
		byte _Position=(byte)0;
		byte _barCodeType=(byte)0;

		switch (font){
			case FontLarge:
				_font=(byte)0;
				break;
			case FontSmall:
				_font=(byte)1;
				break;
		}
		switch (Position){
			case Null:
				_Position=(byte)0;
				break;
			case Upper:
				_Position=(byte)1;
				break;
			case Down:
				_Position=(byte)2;
				break;
			case UpperAndDown:
				_Position=(byte)3;
				break;
		}

		byte[] CommandBarCodeSetFontx=new byte[]{m_CommandBarCodeSetFont[0],m_CommandBarCodeSetFont[1],_font};  //Fonte selection for HRI characters
		byte[] CommandBarCodeSetTextPositionx=new byte[]{m_CommandBarCodeSetTextPosition[0],m_CommandBarCodeSetTextPosition[1],_Position};  //Select print position of HRI characters
		byte[] CommandBarCodeSetHeightx=new byte[]{m_CommandBarCodeSetHeight[0],m_CommandBarCodeSetHeight[1],Height};  //Select the height of the bar code

		// The size is three 3-byte setup commands, the 2-byte print prefix and the data, plus 2
		// for the type byte and the trailing zero. For example, 12 data bytes give 9+2+12+2 = 25.
		setCommand(new byte[CommandBarCodeSetFontx.length+CommandBarCodeSetTextPositionx.length+CommandBarCodeSetHeightx.length+m_CommandBarCodePrint.length+data.length+2]);

		// Write offset into the command array. Each copy advances it by the bytes it wrote, so the
		// block order below is the order the printer receives them.
		int absIdx=0;

		//Primer Comando barcode Set Font
		System.arraycopy(CommandBarCodeSetFontx, 0, this.getCommand(), absIdx, CommandBarCodeSetFontx.length);
		absIdx+=CommandBarCodeSetFontx.length;

		//Segundo Comando barcode Set Position
		System.arraycopy(CommandBarCodeSetTextPositionx, 0, this.getCommand(), absIdx, CommandBarCodeSetTextPositionx.length);
		absIdx+=CommandBarCodeSetTextPositionx.length;

		//Tercer Comando barcode Set Height
		System.arraycopy(CommandBarCodeSetHeightx, 0, this.getCommand(), absIdx, CommandBarCodeSetHeightx.length);
		absIdx+=CommandBarCodeSetHeightx.length;

		//Cuarto Comando barcode Print
		System.arraycopy(m_CommandBarCodePrint, 0, this.getCommand(), absIdx, m_CommandBarCodePrint.length);
		absIdx+=m_CommandBarCodePrint.length;

		//Parametro del comando de print
		switch (barCodeType){
			case UPC_A:
				_barCodeType=(byte)0;
				break;
			case UPC_E:
				_barCodeType=(byte)1;
				break;
			case EAN13:
				_barCodeType=(byte)2;
				break;
			case EAN8:
				_barCodeType=(byte)3;
				break;
			case CODE39:
				_barCodeType=(byte)4;
				break;
			case ITF:
				_barCodeType=(byte)5;
				break;
			case CODABAR:
				_barCodeType=(byte)6;
				break;
			case CODE93:
				_barCodeType=(byte)7;
				break;
			case CODE128:
				_barCodeType=(byte)8;
				break;
			case CODE32:
				_barCodeType=(byte)20;
				break;
		}

		this.getCommand()[absIdx]=_barCodeType;
		absIdx+=1;

		//Data del comando de print
		System.arraycopy(data, 0, this.getCommand(), absIdx, data.length);
		absIdx+=data.length;

		//Byt Nul al final
		this.getCommand()[absIdx]=(byte)0;
	}
}

class CommandSetTabs extends CommandView
{			
	private byte[] m_CommandSetTabs={(byte)0x1b,(byte)'D'};//0x1b,'D',1,2,3,4,0x00


	public CommandSetTabs(byte[] Tabs) {SetTabs(Tabs);}

	public void SetTabs(byte[] Tabs)
	{
		setCommand(m_CommandSetTabs);

		// One extra byte holds the zero terminator, so tabs {8,16} become 8, 16, 0, and an empty
		// array gives just 0.
		setParams(new byte[Tabs.length+1]);
		System.arraycopy(Tabs, 0, this.getParams(), 0, Tabs.length);
		this.getParams()[this.getParams().length-1] = (byte)0;

	}
}

class CommandSetCharSize extends CommandView
{			
	private byte[] m_CommandSetCharSize={(byte)0x1d,(byte)'!'};//29 33

	public CommandSetCharSize(byte Width, byte Height) throws Exception{SetSize(Width, Height);}

	public void SetSize(byte Width, byte Height) throws Exception
	{
		// Width and height must each be 1 to 8. The byte packs width-1 in the high nibble and
		// height-1 in the low nibble, so width 2 and height 3 give 0x12.
		if (Width < 1 || Width > 8 || Height < 1 || Height > 8) throw new Exception("Invalid char size");
		byte n = (byte) (((Width - 1) << 4) | (Height - 1));
		setCommand(m_CommandSetCharSize);
		setParams(new byte[] { n });
	}
}

class CommandPrintAndUnitFeed extends CommandView
{			
	private byte[] m_CommandPrintAndUnitFeed={(byte)0x1b,(byte)'J'};//27 74

	public CommandPrintAndUnitFeed(byte unit) {SetFeed(unit);}

	public void SetFeed(byte unit)
	{
		setCommand(m_CommandPrintAndUnitFeed);
		setParams(new byte[] {unit});
	}
}

class CommandDefineInterline extends CommandView
{			
	private byte[] m_CommandDefineInterline={(byte)0x1b,(byte)'3'};//27 51

	public CommandDefineInterline(byte interlineSpaces) {SetInterline(interlineSpaces);}

	/**
	 * The default interline parameter is 64.
	 */
	public CommandDefineInterline() { this((byte)64); }

	public void SetInterline(byte interlineSpaces)
	{
		setCommand(m_CommandDefineInterline);
		setParams(new byte[] {interlineSpaces});
	}
}

class CommandDefineDefualtInterline extends CommandView
{			
	private byte[] m_CommandDefineDefualtInterline={(byte)0x1b,(byte)'2'};//27 50

	public CommandDefineDefualtInterline() { setCommand(m_CommandDefineDefualtInterline); }
}

class CommandDefineXYUnit extends CommandView
{			
	private byte[] m_CommandDefineXYUnit={(byte)0x1d,(byte)'P'};//0x1d,'P' (unit x y)

	public CommandDefineXYUnit(byte horzUnit, byte vertUnit) {SetUnit(horzUnit,vertUnit);}

	/**
	 * The default passes 0 for both units.
	 */
	public CommandDefineXYUnit() { this((byte)0,(byte)0); }

	public void SetUnit(byte horzUnit, byte vertUnit)
	{
		setCommand(m_CommandDefineXYUnit);
		setParams(new byte[] {horzUnit,vertUnit});
	}
}

class CommandSetPosition extends CommandView
{
	private byte[] m_CommandSetPosition={(byte)0x1b,(byte)'$'};//27 36 (low high)

	public CommandSetPosition(int position) {SetPosition(position);}

	public void SetPosition(int position)
	{
		setCommand(m_CommandSetPosition);
		// Splits the low 16 bits into low and high bytes: 300 gives 0x2C then 0x01, and bits above
		// 16 are dropped.
		byte low = (byte) (position & 0x00FF);
		byte high = (byte) ((position & 0xFF00) >> 8);
		setParams(new byte[] {low, high});
	}
}

//ESC a n
class CommandSetHAlign extends CommandView
{
	private byte[] m_CommandSetHAlign=new byte[]{(byte)0x1b,(byte)'a'};

	public CommandSetHAlign(HAlignType align){SetAlign(align);}

	public void SetAlign(HAlignType align)
	{
		byte valor=(byte)0;
		switch (align) {
			case Left:
				valor=(byte)0;
				break;
			case Center:
				valor=(byte)1;
				break;
			case Right:
				valor=(byte)2;
				break;
		}
		// The alignment byte is built into the command and params stay null. Left, Center and
		// Right become 0, 1 and 2; any other value becomes 0.
		setCommand(new byte[]{m_CommandSetHAlign[0],m_CommandSetHAlign[1],valor});
	}
}

//1B 2D n where n = 0: underline off, 1: single underline, 2: double underline
class CommandSetUnderline extends CommandView
{
	private byte[] m_CommandSetUnderline=new byte[]{(byte)0x1b,(byte)'-'};

	public CommandSetUnderline(UnderlineType line){SetUnderline(line);}

	public void SetUnderline(UnderlineType line)
	{
		byte valor=(byte)0;
		switch (line) {
			case Null:
				valor=(byte)0;
				break;
			case Single:
				valor=(byte)1;
				break;
			case Double:
				valor=(byte)2;
				break;
		}
		// Same layout as alignment: Null, Single and Double become 0, 1 and 2 in the third command
		// byte.
		setCommand(new byte[]{m_CommandSetUnderline[0],m_CommandSetUnderline[1],valor});
	}
}

//CRLF
class CommandNewLine extends CommandView
{
	private byte[] m_CommandNewLine=new byte[]{'\r','\n'};//This is a 13 10 bytes command
	public CommandNewLine() {setCommand(m_CommandNewLine);}
}

public class CommandPrintDecimal extends CommandPrintString
{
	public CommandPrintDecimal (LocalizeLabelMapper htLabels, Float v, Boolean bNewLine)  throws Exception
	{
		// The text is psCommon.uFormat applied to v.
		String s = getFormatString(htLabels, v);

		this.setNewLine(bNewLine);
		this.SetText(s);
	}

	public String getFormatString(LocalizeLabelMapper htLabels, Float v)
	{
		return psCommon.uFormat.format(v);
	}
}

public class CommandPrintMoney extends CommandPrintString
{
	public CommandPrintMoney (){

	}
	public CommandPrintMoney (LocalizeLabelMapper htLabels, Float v, Boolean bShowCurrency, Boolean bNewLine) throws Exception
	{

		String s = getFormatString(htLabels, v, bShowCurrency);

		this.setNewLine(bNewLine);
		this.SetText(s);
	}

	public String getFormatString(LocalizeLabelMapper htLabels, Float v, Boolean bShowCurrency)
	{

		// bShowCurrency picks psCommon.nFormat; otherwise psCommon.notCurrecyFormat is used.
		return bShowCurrency ? psCommon.nFormat.format(v) : psCommon.notCurrecyFormat.format(v);
	}
}

public class CommandPrintLabel extends CommandPrintString{
	public CommandPrintLabel(LocalizeLabelMapper htLabels, String labelKey, Boolean bNewLine) throws Exception
	{
		this.setNewLine(bNewLine);
		// Any exception from the lookup, or from SetText with the found value, makes the text
		// "Label not found". The new-line flag is set first, so it applies in both cases.
		try
		{
			String s = htLabels.getValue(labelKey);
			this.SetText(s);
		}
		catch (Exception  ex)
		{
			this.SetText("Label not found");
		}
	}
}


class CommandSetFont extends CommandView
{			
	//this is the ESC M <0x00(Large Font)> <0x01(SmallFont)> command
	private byte[] m_CommandSetFont={(byte)0x1b,(byte)'M'};

	/**
	 * Starts with the ESC M prefix and a required parameter, so SetFont must run before
	 * GetRawData.
	 */
	public CommandSetFont() {
		setCommand(m_CommandSetFont);
		setNeedParam(true);
	}

	/**
	 * Without a device, the prefix stays and the parameter is 0 for FontLarge or 1 for FontSmall.
	 * With a device, both the prefix and the parameters come from the device.
	 */
	public void SetFont(CustomPrinterFontType font,gsDevicePRT DevicePRT)
	{
		if (DevicePRT==null){
			byte b=(byte)0;
			switch (font) {
				case FontLarge:
					b = 0x00;
					break;

				case FontSmall:
					b = 0x01;
					break;
			}

			setParams(new byte[]{b});

		} else {

			//Con impresora definida se usan su comando de pitch
			//y sus comandos de fuente grande o pequeña

			setCommand(DevicePRT.Get_Command_Pitch());

			// Any font other than FontLarge takes the device's small command.
			if (font == CustomPrinterFontType.FontLarge){
				setParams(DevicePRT.Get_Command_Large());
			}else{
				setParams(DevicePRT.Get_Command_Small());
			}
		}
	}
}

//GS ‘L’ (Set left margin, low high)
class CommandSetLeftMargin extends CommandView
{			
	private byte[] m_CommandSetLeftMargin={(byte)0x1d,(byte)'L'};
	public CommandSetLeftMargin() {
		setCommand(m_CommandSetLeftMargin);
		// Because the parameters are required, SetMargin must be called before GetRawData.
		setNeedParam(true);
	}

	public void SetMargin(int position)
	{
		// Same two-byte split as CommandSetPosition: 300 becomes 0x2C, 0x01.
		byte low = (byte) (position & 0x00FF);
		byte high = (byte) ((position & 0xFF00) >> 8);

		setParams(new byte[] {low, high});
	}

}

public class CommandPrintAndFeed extends CommandView
{
	private byte[] m_CommandPrintAndFeed={(byte)0x1b,(byte)'d'};//27 100

	public CommandPrintAndFeed() {
		setCommand(m_CommandPrintAndFeed);
		// The parameter is required, so SetLineNumber must run before GetRawData.
		setNeedParam(true);
	}

	public void SetLineNumber(int lines)
	{
		// The cast keeps only the low 8 bits, so 300 lines becomes 44.
		byte n = (byte) lines;
		setParams(new byte[] {n});
	}
}

}
