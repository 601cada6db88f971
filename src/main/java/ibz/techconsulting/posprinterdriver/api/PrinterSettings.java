/*
 * Builds the control strings a receipt-style printer expects for text style, spacing, paper feed,
 * positioning, page mode, barcodes, cash drawer, kanji and bitmap headers. Nearly every command
 * method fills a fresh int buffer with a prefix byte (ESC, GS or FS), a command byte and its
 * parameters. Out-of-range parameters are usually replaced by a fallback rather than rejected.
 * stringForPrinter then turns the ints into the characters of a String that the caller sends to
 * the device. The instance also holds text-style state set through the setters, which
 * getPrintableString turns into attribute commands placed before a line of text.
 */
package ibz.techconsulting.posprinterdriver.api;

/**
  * 设置
  */

public class PrinterSettings {
	/* PHYSICAL PRINTER */
	public static final int PHYSICAL_PRINTER_WIDTH   =0x23F;
	/**
	 * Upper bound LeftMargin accepts; since it fits in one byte, the high byte that LeftMargin
	 * sends is always 0.
	 */
	public static final int LEFT_MARGIN_MAX_DOTS 		 = 255;



	public boolean bigFont;
	public boolean doublePrintHeight;
	public boolean doublePrintWidth;
	public boolean bitmapHighDensity;
	public boolean printHRI;

	/* ALGEMENE BYTES ****************************************************/
	private static final int CONTROL_STRING_LENGHT=48;
	/**
	 * Prefix and single control bytes: ESC, GS and FS open the multi-byte commands below, while
	 * CR, LF, FF and HT are also sent on their own by NewLine, pagemodeFormFeed and HorizontalTab.
	 */
	public static final int POS_CR=13;
	public static final int POS_LF=10;
	public static final int POS_ESC=27;
	public static final int POS_FF=12;
	public static final int POS_DLE=16;
	public static final int POS_FS=28;
	public static final int POS_GS=29;
	public static final int POS_HORIZONTAL_TAB=9;

	/* COMMANDO's *****************************************************************/
	/* HIER GAAT HET OM TERUGGE TE KOPPELEN INFORMATIE TE HALEN UIT
	*  DE PRINTER VIA DE DLE VAN DE PRINTER
	*/
	public static final int POS_RT_GET_TX_STATUS=4;
	public static final int POS_RT_GET_REQUEST=5;
	public static final int POS_RT_PULSE=20;


	/* GEWONE HANDELINGEN *****************************************************/

	public static final int POS_INIT=64;
	/**
	 * Shared by CharAttributes; its parameter byte is the OR of the CHARSET_* bits below with the
	 * typeface in bit 0.
	 */
	public static final int POS_PRINT_MODE=33;
	/* ONDERLIJND=7 BOLD=3 DOUBLEHEIGHT=4 , DOUBLEWIDTH=5 */

	public static final int POS_PAGE_MODE=12;
	/**
	 * SetHorizontalTabs sends no columns at all when the array is empty or longer than this.
	 */
	public static final int POS_MAX_HORIZONTAL_TABS=32;
	public static final int POS_BITIMAGE=42;
	public static final int POS_HRI_FONT=102;
	public static final int POS_BARCODE_HRI=72;
	public static final int POS_CODE_PAGE_SELECTION=76;
	/**
	 * PrinterCodePage accepts 0 to 64 inclusive and sends POS_CODE_PAGE_DEFAULT for anything else.
	 */
	public static final int INT_COEPAGE_MAX=64;


	/**
	 * Same value as POS_CODE_PAGE_SELECTION and POS_LEFT_MARGIN; the prefix tells them apart, as
	 * pagemodeSetPageMode sends it after ESC and LeftMargin after GS.
	 */
	public static final int POS_PAGEMODE_SET=76;
	public static final int POS_PAGEMODE_STANDARDMODE=83;
	public static final int POS_PAGEMODE_PRINT_POSITION=36;
	public static final int POS_PAGEMODE_CANCEL_PRINT_DATA=24;
	public static final int POS_PAGEMODE_PRINT_DIRECTION=84;
	/**
	 * Same value as POS_AUTOMATIC_STATUS_BACK; Justify sends it after ESC, ASB after GS.
	 */
	public static final int POS_JUSTIFY=97;
	public static final int JUSTIFY_LEFT=0;
	public static final int JUSTIFY_CENTER=1;
	public static final int JUSTIFY_RIGHT=2;
	public static final int POS_PAGEMODE_PRINTING_AREA=87;
	public static final int POS_DEFINE_NONVOLATILE_BITIMAGE=113;
	public static final int POS_NONVOLATILE_BITIMAGE=112;
	public static final int POS_PRINT_BITIMAGE=47;
	/* KANJI COMMANDO'S */
	public static final int POS_CANCEL_KANJI=46;
	public static final int POS_SELECT_KANJI=38;
	public static final int POS_KANJI_PRINT_MODE=33;
	public static final int POS_KANJI_UNDERLINE=45;
	public static final int POS_KANJI_CHARACTER_SPACING=83;
	public static final int POS_KANJI_QUAD_MODE=87;


	/* DE DEFAULTS **********************************************************************/
	public static final int DEFAULT_LINE_SPACING=8;


	/* DE FONT **********************************************************************/
	public static final int CHARSET_TYPEFACE_A=0;// we use 0 as default
	public static final int CHARSET_TYPEFACE_B=1;

	/**
	 * Equal to typeface A (0), so the typeface methods fall back to it for any value other than A
	 * or B.
	 */
	public static final int CHARSET_NORMAL=CHARSET_TYPEFACE_A;
	/**
	 * Bit masks for the print-mode byte, e.g. bold plus double width plus typeface B gives 8 | 32
	 * | 1 = 41.
	 */
	public static final int CHARSET_BOLD=8;
	public static final int CHARSET_DOUBLE_H=16;
	public static final int CHARSET_DOUBLE_W=32;
	public static final int CHARSET_UNDERLINE=128;

	/**
	 * Indices into CHARACER_CODE_TABLE used by CharacterCode, not the bytes sent; 0 to 10 send
	 * themselves and 11 to 16 send 0x10 to 0x15.
	 */
	public static final int CHARACTER_CODE_USA_EUROPA=0;
	public static final int CHARACTER_CODE_KATAKANA=1;
	public static final int CHARACTER_CODE_MULTILINGUAL=2;
	public static final int CHARACTER_CODE_PORTUGUESE=3;
	public static final int CHARACTER_CODE_CANADIAN_FRENCH=4;
	public static final int CHARACTER_CODE_NORDIC=5;
	public static final int CHARACTER_CODE_WEST_EUROPE=6;
	public static final int CHARACTER_CODE_GREEK=7;
	public static final int CHARACTER_CODE_HEBREW=8;
	public static final int CHARACTER_CODE_EAST_EUROPE=9;// pol
	public static final int CHARACTER_CODE_IRAN=10; // per
	public static final int CHARACTER_CODE_WPC1252=11; /* ANSI */
	public static final int CHARACTER_CODE_CYRILLIC2=12;
	public static final int CHARACTER_CODE_LATIN2=13;
	public static final int CHARACTER_CODE_PC858=14; /* Euro */
	public static final int CHARACTER_CODE_IRAN2=15; /* per2 */
	public static final int CHARACTER_CODE_LATVIAN=16; /* LATVIA */

	/**
	 * Both are 1, so setCharBoundary leaves charBoundary at 0 or 1 whichever argument matched.
	 */
	public static final byte CHAR_BOUNDARY_W=1;
	public static final byte CHAR_BOUNDARY_H=1;
	/**
	 * setBitmapDensity keeps only these two values and falls back to BITMAP_203DPI otherwise.
	 */
	public static final int BITMAP_68DPI=1;
	public static final int BITMAP_203DPI=33;
	public static final int BITMAP_24DOTS_HEIGHT=24;
	public static final int BITMAP_HIGH_DENSITY_DPI=203;
	/**
	 * Valid range for InternationalCharacterSet is 0 to INT_CHARSET_MAX (15); anything else sends
	 * INTL_CHARSET_US.
	 */
	public static final int INTL_CHARSET_US=0;
	public static final int INTL_CHARSET_FR=1;
	public static final int INTL_CHARSET_DE=2;
	public static final int INTL_CHARSET_UK=3;
	public static final int INTL_CHARSET_DK1=4;
	public static final int INTL_CHARSET_SE=5;
	public static final int INTL_CHARSET_IT=6;
	public static final int INTL_CHARSET_SP1=7;
	public static final int INTL_CHARSET_JP=8;
	public static final int INTL_CHARSET_NO=9;
	public static final int INTL_CHARSET_DK2=10;
	public static final int INTL_CHARSET_SP2=11;
	public static final int INTL_CHARSET_KR=12;
	public static final int INTL_CHARSET_LATIN=13;
	public static final int INTL_CHARSET_SI_HR=14;
	public static final int INTL_CHARSET_CN=15;


	/**
	 * Bits OR-ed by KanjiPrintMode, e.g. underline plus double width gives 128 | 4 = 132.
	 */
	public static final int KANJI_DOUBLE_H=8;
	public static final int KANJI_DOUBLE_W=4;
	public static final int KANJI_UNDERLINE=128;

	/** PrintRaster command byte */
	public static final int POS_PRINT_RASTER=118;


	/**
	 * Feeds outside 0 to 255 become 0 in both feed methods rather than being capped at this value.
	 */
	public static final int MAX_FEED_VALUE=255;
	public static final int POS_FEED_LINES=100;
	public static final int POS_FEED_DOTS=74;


	public static final int POS_CHAR_SPACING=32;
	public static final int MAX_CHARACTER_SPACING=255;
	public static final int POS_SPECIAL_CONTROL=31;
	/**
	 * Used by both CharacterScale and getBoundary after GS; the two differ only in how the size
	 * byte is built.
	 */
	public static final int POS_CHARACTER_SIZE=33;
	public static final int POS_CHARACTER_CODE=116;
	public static final int POS_TYPEFACE=77;
	public static final int POS_UNDERLINE=45;
	public static final int POS_BOLD=69;
	public static final int POS_REVERSE=66;
	public static final int POS_AUTOMATIC_STATUS_BACK=97;
	public static final int POS_TRANSMIT_STATUS=114;
	public static final int POS_USER_CHARACTER_SET=37;
	public static final int POS_SET_HORIZONTAL_TAB=68;
	public static final int POS_DOUBLE_STRIKE=71;

	/**
	 * Same value as POS_PAGEMODE_PRINT_POSITION; AbsolutePosition sends it after ESC,
	 * pagemodeAbsolutePrintPosition after GS.
	 */
	public static final int POS_ABSOLUTE_POSITION=36;
	public static final int POS_PRINTING_AREA_WIDTH=87;
	public static final int POS_INTERNATIONAL_CHARACTER_SET=82;

	public static final int POS_CUT_PAPER=86;
	public static final int POS_PRINT_UPSIDE_DOWN=123;
	public static final int POS_LEFT_MARGIN=76;

	/* paper sensor commando's */

	public static final int[] POS_SELECT_PAPER_SENSOR={99,51};
	/**
	 * Two-byte command bodies sent after ESC; SelectPaperSensorStop and SetPanelButtons copy both
	 * elements in order before their parameter byte.
	 */
	public static final int[] POS_SELECT_PAPER_SENSOR_STOP={99,52};
	public static final int[] POS_PANEL_BUTTONS={99,53};

	/**
	 * pagemodePrintDirection sends only these four values and falls back to LEFT_TO_RIGHT.
	 */
	public static final int RIGHT_TO_LEFT=2;
	public static final int TOP_TO_BOTTOM=3;
	public static final int LEFT_TO_RIGHT=0;
	public static final int BOTTOM_TO_TOP=1;

	public static final int UPSIDEDOWN_UP=1;
	public static final int UPSIDEDOWN_DOWN=0;

	public static final int POS_OPEN_CASH_DRAWER=112;
	/**
	 * OpenCashDrawer accepts only these two connectors, falling back to PIN2; T1 and T2 are the
	 * pulse defaults used when a value is outside 1 to 255.
	 */
	public static final int DRAWER_CONNECTOR_PIN2=0;
	public static final int DRAWER_CONNECTOR_PIN5=1;
	public static final int DRAWER_PULSE_T1=20;
	public static final int DRAWER_PULSE_T2=50;
	public static final int DRAWER_MAX_PULSE_DURATION=255;

	/**
	 * Largest factor CharacterScale accepts; larger values fall back to 1 rather than being capped
	 * at 8.
	 */
	private static final int CHARACTER_SCALE_MAX_FACTOR=8;

	/**
	 * Indexed by factor minus one; each entry holds factor minus one in its upper four bits, e.g.
	 * factor 3 is 0b00100000. CharacterScale uses an entry as is for width and shifted right by
	 * four for height.
	 */
	private static final int [] CHARACTER_SCALE_FACTOR={0,
		0b00010000,
		0b00100000,
		0b00110000,
		0b01000000,
		0b01010000,
		0b01100000,
		0b01110000};

	public static final int POS_LINESPACING=51;
	public static final int POS_LINESPACING_DEFAULT=50;

	public static final int POS_MOTION_UNITS=80;
	/**
	 * SetMotionUnits falls back to MOTION_UNITS_X for an invalid x but to 0 for an invalid y.
	 */
	public static final int MOTION_UNITS_Y=360;
	public static final int MOTION_UNITS_X=180;

	/**
	 * Maps CHARACTER_CODE_* indices to the byte CharacterCode sends; with 17 entries only indices
	 * 0 to 16 are valid and any other index throws ArrayIndexOutOfBoundsException.
	 */
	private static final int[] CHARACER_CODE_TABLE={
		0b00000000,
		0b00000001,
		0b00000010,
		0b00000011,
		0b00000100,
		0b00000101,
		0b00000110,
		0b00000111,
		0b00001000,
		0b00001001,
		0b00001010,
		0b00010000, // WPC 1252
		0b00010001, // CYRILLIC
		0b00010010,
		0b00010011,
		0b00010100,
		0b00010101
		};

	/**
	 * Columns outside this range are dropped one by one by SetHorizontalTabs while the others are
	 * kept.
	 */
	public static final int TAB_MIN_COLUMN=1;
	public static final int TAB_MAX_COLUMN=255;

	/**
	 * LineSpacing accepts only 30 to 255, while setLineSpacing checks only 0 to 255.
	 */
	public static final int MAX_LINE_SPACING=255;
	public static final int MIN_LINE_SPACING=30;
	/**
	 * Both Underline(int) and KanjiUnderline send 0 for any mode outside 0 to 2.
	 */
	public static final int UNDERLINE_MODE_NONE=0;
	public static final int UNDERLINE_MODE_SINGLE=1;
	public static final int UNDERLINE_MODE_DOUBLE=2;

	private static final int INT_CHARSET_MAX=15;

	/**
	 * HriPrintingPosition sends HRI_POSITION_NONE for any value outside 0 to 3.
	 */
	public static final int HRI_POSITION_NONE=0;
	public static final int HRI_POSITION_ABOVE=1;
	public static final int HRI_POSITION_BELOW=2;
	public static final int HRI_POSITION_BOTH=3;
	public static final int HRI_STANDARD=0;
	public static final int HRI_COMPRESSED=1;


	/* NV BITIMAGE PRINTER CONSTANTS */

	public static final int NV_RESOLUTION_200X200=0;
	public static final int NV_RESOLUTION_200X100=1;
	public static final int NV_RESOLUTION_100X200=2;
	public static final int NV_RESOLUTION_100X100=3;

	/* 1D BARCODES GS k */

	public static final int POS_BARCODE=107;
	/**
	 * Type bytes placed after GS k; Barcode sends whatever int it is given.
	 */
	public static final int BARCODE_CODABAR=71;
	public static final int BARCODE_CODE93=72;
	public static final int BARCODE_ITF=70;
	public static final int BARCODE_CODE9=69;
	public static final int BARCODE_EAN8=68;
	public static final int BARCODE_EAN13=67;
	public static final int BARCODE_UPC_A=65;
	public static final int BARCODE_UPC_E=66;
	public static final int BARCODE_CODE128=73;
	/**
	 * Fallback for PrinterCodePage, not a CHARACTER_CODE_* index.
	 */
	public static final int POS_CODE_PAGE_DEFAULT=2;
	/**
	 * BarcodeHeight sends this default for any height outside BARCODE_MIN_HEIGHT to
	 * BARCODE_MAX_HEIGHT, i.e. 1 to 254.
	 */
	public static final int BARCODE_HEIGHT_DEFAULT=64;
	public static final int BARCODE_MAX_HEIGHT=254;
	public static final int BARCODE_MIN_HEIGHT=1;
	public static final int POS_BARCODE_HEIGHT=104;
	public static final int POS_BARCODE_HOR_SIZE=119;
	/**
	 * BarcodeWidth accepts 2 to 6, BARCODE_SMALL up to BARCODE_SUPER; its fallback
	 * BARCODE_TYPE_EAN13 has the same value 3 as BARCODE_NORMAL.
	 */
	public static final int BARCODE_EXTRA_LARGE=5;
	public static final int BARCODE_LARGE=4;
	public static final int BARCODE_NORMAL=3;
	public static final int BARCODE_TYPE_EAN13=3;
	public static final int BARCODE_SMALL=2;
	public static final int BARCODE_SUPER=6;
	public static final int POS_MACRO_COMMAND=58;
	public static final int POS_EXECUTE_MACRO=94;
	/* ROTATE */
	public static final int POS_ROTATE_90=86;
	/**
	 * Both names share 92; RelativePosition sends it after ESC and pagemodeRelativePrintPosition
	 * after GS.
	 */
	public static final int POS_RELATIVE_POSITION=92;
	public static final int POS_PAGEMODE_RELATIVE_POSITION=92;

	/* ROLL PAPER SENSORS */
	public static final int ROLL_NEAR_END_SENSOR=1;
	/**
	 * Bits OR-ed by SelectPaperSensorStop together with ROLL_NEAR_END_SENSOR; selecting both gives
	 * 3.
	 */
	public static final int ROLL_END_SENSOR=2;

	/**
	 * SetPanelButtons maps active to 0 and inactive to 1, the reverse of the usual true-equals-1
	 * pattern in this class.
	 */
	public static final int PANEL_BUTTONS_ON=0;
	public static final int PANEL_BUTTONS_OFF=1;

	/**
	 * Read by getPrintableString and passed to CharAttributes; setCharAttributes does not change
	 * it.
	 */
	public boolean underline;
	/** Bold attribute	*/
	public boolean bold;
	public boolean strong;
	/**
	 * Sent by getPrintableString through Reverse before each line.
	 */
	public boolean reverse;
	/* CHARSET */
	private int charSet;
	private int bitmapDensity;
	private int lineSpacing;
	private int dotSpacing;
	/**
	 * Dot count getPrintableString sends through RightCharSpacing; setCharSpacing keeps it within
	 * 0 to 255.
	 */
	private int charSpacing;
	private int relativePrinting;
	/**
	 * Holds 0 or 1 as set by setCharBoundary and is sent unchanged by getBoundary.
	 */
	private int charBoundary;
	private int barcodeHeightSize;
	private int barcodeHorizontalSize;
	public int printHRIStyle;
	private static final boolean DEMO_VERSION=false;
	/* CONSTRUCTORS ************************************************************/

	/**	Constructor of PrinterSettings	*/
	public PrinterSettings(){
		// Loads every default so fields start in the documented state before any command is built.
		setDefaultSettings();
	}
	public PrinterSettings(boolean setUnderline,boolean setBold, boolean setStrong,boolean setReverse){
		// Defaults come first so the four flags given here override them and all other fields keep
		// their defaults.
		setDefaultSettings();
		underline=setUnderline;
		bold=setBold;
		strong=setStrong;
		reverse=setReverse;
	}
	/**
	 * Returns two bytes, ESC then POS_INIT, with no parameter.
	 */
	public String ResetPrinter(){
		int[] buffer=new int[CONTROL_STRING_LENGHT];
		int indx=0;

		buffer[indx++]=POS_ESC;
		buffer[indx++]=POS_INIT;
		return stringForPrinter(buffer,indx);
	}
	/**
	 * Emits ESC plus POS_BOLD plus 1 or 0; it sends the command only and leaves the bold field
	 * unchanged.
	 */
	public String Bold(boolean set){
		int[] buffer=new int[CONTROL_STRING_LENGHT];
		int indx=0;

		buffer[indx++]=POS_ESC;
		buffer[indx++]=POS_BOLD;

		if (set){
			buffer[indx++]=1;
		}
		else{
			buffer[indx++]=0;
		}

		return stringForPrinter(buffer,indx);
	}
	/**
	 * Sends GS a with 255 to enable or 0 to disable automatic status back.
	 */
	public String ASB(boolean set){
		int[] buffer=new int[CONTROL_STRING_LENGHT];
		int indx=0;

		buffer[indx++]=POS_GS;
		buffer[indx++]=POS_AUTOMATIC_STATUS_BACK;

		if (set){
			buffer[indx++]=255;
		}
		else{
			buffer[indx++]=0;
		}

		return stringForPrinter(buffer,indx);
	}
	// add a method for ESC custom call by User

	public String CustomEsc(int[] bytes , int len){
		int[] buffer=new int[CONTROL_STRING_LENGHT];
		int indx=0;

		buffer[indx++]=POS_ESC;

		for(int i=0;i<len;i++)
		{
		    buffer[indx++]=bytes[i];
		}
		return stringForPrinter(buffer,indx);
	}

	/**
	 * Maps true to mode 2 and false to mode 0 through Underline(int), so the boolean form never
	 * selects mode 1.
	 */
	public String Underline(boolean set){
		String toPrint="";
		if (set){
			toPrint=Underline(2);
		}
		else{
			toPrint=Underline(0);
		}
		return toPrint;
	}
	/**
	 * Emits ESC, POS_UNDERLINE, mode; any mode outside 0 to 2 becomes UNDERLINE_MODE_NONE.
	 */
	public String Underline(int mode){
		int[] buffer=new int[CONTROL_STRING_LENGHT];
		int indx=0;


		buffer[indx++]=POS_ESC;
		buffer[indx++]=POS_UNDERLINE;

		if ((mode<0) || (mode>2) ){
			mode=UNDERLINE_MODE_NONE;
		}

		buffer[indx++]=mode;
		return stringForPrinter(buffer,indx);
	}

	/**
	 * Emits GS, POS_REVERSE and 1 or 0; getPrintableString calls it with the reverse field.
	 */
	public String Reverse(boolean set){
		int[] buffer=new int[CONTROL_STRING_LENGHT];
		int indx=0;

		buffer[indx++]=POS_GS;
		buffer[indx++]=POS_REVERSE;

		if (set){
			buffer[indx++]=1;
		}
		else{
			buffer[indx++]=0;
		}

		return stringForPrinter(buffer,indx);
	}
	/**
	 * Emits ESC, POS_FEED_LINES and a count; a count outside 0 to 255 sends 0 instead.
	 */
	public String PrintAndFeedLines(int lines){
		int[] buffer=new int[CONTROL_STRING_LENGHT];
		int indx=0;

		buffer[indx++]=POS_ESC;
		buffer[indx++]=POS_FEED_LINES;

		if ((lines<0) || (lines> MAX_FEED_VALUE)){
			lines=0;
		}

		buffer[indx++]=lines;

		return stringForPrinter(buffer,indx);
	}
	/**
	 * Same bytes as PrintAndFeedLines, so the same range rule applies.
	 */
	public String EndParagraphLines(int n){
		return PrintAndFeedLines(n);
	}

	/**
	 * Same layout and range rule as PrintAndFeedLines, but with POS_FEED_DOTS as the command byte.
	 */
	public String PrintAndFeedDots(int dots){
		int[] buffer=new int[CONTROL_STRING_LENGHT];
		int indx=0;

		buffer[indx++]=POS_ESC;
		buffer[indx++]=POS_FEED_DOTS;

		if ((dots<0) || (dots> MAX_FEED_VALUE)){
			dots=0;
		}

		buffer[indx++]=dots;

		return stringForPrinter(buffer,indx);
	}

	/**
	 * Emits ESC, POS_TYPEFACE and 0 or 1; any other value sends CHARSET_NORMAL, which is 0.
	 */
	public String CharTypeFace ( int typeFace){
		int[] buffer=new int[CONTROL_STRING_LENGHT];
		int indx=0;

		buffer[indx++]=POS_ESC;
		buffer[indx++]=POS_TYPEFACE;

		if ((typeFace==CHARSET_TYPEFACE_A) || (typeFace==CHARSET_TYPEFACE_B)){
			buffer[indx++]=typeFace;
		}
		else{
			buffer[indx++]=CHARSET_NORMAL;
		}
		return stringForPrinter(buffer,indx);
	}
	/**
	 * Same rule as CharTypeFace but after GS with POS_HRI_FONT, selecting the font for barcode
	 * text.
	 */
	public String HriTypeFace ( int typeFace){
		int[] buffer=new int[CONTROL_STRING_LENGHT];
		int indx=0;

		buffer[indx++]=POS_GS;
		buffer[indx++]=POS_HRI_FONT;

		if ((typeFace==CHARSET_TYPEFACE_A) || (typeFace==CHARSET_TYPEFACE_B)){
			buffer[indx++]=typeFace;
		}
		else{
			buffer[indx++]=CHARSET_NORMAL;
		}

		return stringForPrinter(buffer,indx);
	}
	// boundary values are zero-based scale factors
	public String CharBoundary(int horizontal,int vertical){
		// Adds one to each zero-based value, so CharBoundary(0, 1) asks CharacterScale for width 1
		// and height 2.
		return CharacterScale(horizontal+1,vertical+1);
	}

	/**
	 * Builds one print-mode byte from the flags, e.g. typeface B, bold and double height give 1 |
	 * 8 | 16 = 25; a typeface other than A or B adds no bit.
	 */
	public String CharAttributes(int typeFace,boolean bold,boolean underline,boolean doubleHeight,boolean doubleWidth){
		int[] buffer=new int[CONTROL_STRING_LENGHT];
		int indx=0;
		int charAtt=0;

		if (bold)
			charAtt|=CHARSET_BOLD;

		if (underline)
			charAtt|=CHARSET_UNDERLINE;

		if (doubleWidth)
			charAtt|=CHARSET_DOUBLE_W;

		if (doubleHeight)
			charAtt|=CHARSET_DOUBLE_H;

		if ((typeFace==CHARSET_TYPEFACE_A) || (typeFace==CHARSET_TYPEFACE_B))
			charAtt|=typeFace;

		buffer[indx++]=POS_ESC;
		buffer[indx++]=POS_PRINT_MODE;
		buffer[indx++]=charAtt;
		return stringForPrinter(buffer,indx);
	}

	/**
	 * Splits dots into low and high bytes, e.g. 300 gives nL 44 and nH 1; dots is expected in 0 to
	 * 65535, as nothing bounds the high byte.
	 */
	public String AbsolutePosition(int dots){
		int[] buffer=new int[CONTROL_STRING_LENGHT];
		int indx=0;

		buffer[indx++]=POS_ESC;
		buffer[indx++]=POS_ABSOLUTE_POSITION;

		int nL = dots & 0xFF;
		int nH = dots >> 8;

		buffer[indx++]=nL;
		buffer[indx++]=nH;

		return stringForPrinter(buffer,indx);
	}

	public String PrintingAreaWidth(int dots){
		//1Byte=256, 8 Dots/mm;
		// dots must be in the interval from 1-->65535
		int[] buffer=new int[CONTROL_STRING_LENGHT];
		int indx=0;

		buffer[indx++]=POS_GS;
		buffer[indx++]=POS_PRINTING_AREA_WIDTH;

		// Example: 512 dots are sent as nL 0 and nH 2, while 0 or 70000 are replaced by 1.
		if ((dots<1) || (dots >0xFFFF)){
			dots=1;
		}

		// dots has already been forced into 1 to 65535, so nH fits in one byte here.
		int nL = dots & 0xFF;
		int nH = dots >> 8;

		buffer[indx++]=nL;
		buffer[indx++]=nH;

		return stringForPrinter(buffer,indx);
	}

	//1..8x normal-super
	public String CharacterScale(int horizontal,int vertical){
		int[] buffer=new int[CONTROL_STRING_LENGHT];
		int indx=0;

		buffer[indx++]=POS_GS;
		buffer[indx++]=POS_CHARACTER_SIZE;

		if (horizontal>CHARACTER_SCALE_MAX_FACTOR){
			horizontal=1;
		}

		if (vertical>CHARACTER_SCALE_MAX_FACTOR){
			vertical=1;
		}

		buffer[indx++]=CHARACTER_SCALE_FACTOR[horizontal-1]|CHARACTER_SCALE_FACTOR[vertical-1]>>4;

		return stringForPrinter(buffer,indx);
	}
	/**
	 * Builds the parameter from the roll sensor bits, e.g. both flags give 3 and neither gives 0,
	 * then sends ESC and the two-byte command before it.
	 */
	public String SelectPaperSensorStop(boolean nearEnd, boolean end){

		int[] buffer=new int[CONTROL_STRING_LENGHT];
		int indx=0;
		int nByte=0;

		if (nearEnd){
			nByte|=ROLL_NEAR_END_SENSOR;
		}

		if (end){
			nByte|=ROLL_END_SENSOR;
		}

		buffer[indx++]=POS_ESC;
		buffer[indx++]=POS_SELECT_PAPER_SENSOR_STOP[0];
		buffer[indx++]=POS_SELECT_PAPER_SENSOR_STOP[1];
		buffer[indx++]=nByte;

		return stringForPrinter(buffer,indx);
	}
	public String SetPanelButtons(boolean active){
		int[] buffer=new int[CONTROL_STRING_LENGHT];
		int indx=0;

		buffer[indx++]=POS_ESC;
		buffer[indx++]=POS_PANEL_BUTTONS[0];
		buffer[indx++]=POS_PANEL_BUTTONS[1];

		if (active){
			buffer[indx++]=PANEL_BUTTONS_ON;
		}
		else{
			buffer[indx++]=PANEL_BUTTONS_OFF;
		}
		return stringForPrinter(buffer,indx);
	}
	/**
	 * A single HT byte with no prefix; SetHorizontalTabs defines where it stops.
	 */
	public String HorizontalTab(){
		int[] buffer=new int[CONTROL_STRING_LENGHT];
		int indx=0;

		buffer[indx++]=POS_HORIZONTAL_TAB;
		return stringForPrinter(buffer,indx);

	}
	/**
	 * With reverse set, dots is turned into its 16-bit two's complement, e.g. 10 becomes 65526,
	 * sent as nL 246 and nH 255; dots is expected in 0 to 65535.
	 */
	public String RelativePosition(int dots,boolean reverse){
		int[] buffer=new int[CONTROL_STRING_LENGHT];
		int indx=0;

		buffer[indx++]=POS_ESC;
		buffer[indx++]=POS_RELATIVE_POSITION;

		if (reverse){
			dots=65536 - dots;
		}

		int nL = dots & 0xFF;
		int nH = dots >> 8;

		buffer[indx++]=nL;
		buffer[indx++]=nH;

		return stringForPrinter(buffer,indx);
	}
	/**
	 * Same low and high byte split as AbsolutePosition, but after GS for page mode.
	 */
	public String pagemodeAbsolutePrintPosition(int dots){
		int[] buffer=new int[CONTROL_STRING_LENGHT];
		int indx=0;

		buffer[indx++]=POS_GS;
		buffer[indx++]=POS_PAGEMODE_PRINT_POSITION;
		int nL = dots & 0xFF;
		int nH = dots >> 8;

		buffer[indx++]=nL;
		buffer[indx++]=nH;

		return stringForPrinter(buffer,indx);
	}

	/**
	 * Same encoding as RelativePosition, with upward taking the place of reverse.
	 */
	public String pagemodeRelativePrintPosition(int dots,boolean upward){
			int[] buffer=new int[CONTROL_STRING_LENGHT];
			int indx=0;

			buffer[indx++]=POS_GS;
			buffer[indx++]=POS_PAGEMODE_RELATIVE_POSITION;

			if (upward){
				dots=65536 - dots;
			}
			int nL = dots & 0xFF;
			int nH = dots >> 8;

			buffer[indx++]=nL;
			buffer[indx++]=nH;

			return stringForPrinter(buffer,indx);
	}

	/**
	 * Two bytes, ESC and POS_LINESPACING_DEFAULT; LineSpacing also returns this for out-of-range
	 * input.
	 */
	public String DefaultLineSpacing(){
		int[] buffer=new int[CONTROL_STRING_LENGHT];
		int indx=0;

		buffer[indx++]=POS_ESC;
		buffer[indx++]=POS_LINESPACING_DEFAULT;

		return stringForPrinter(buffer,indx);
	}

	public String pagemodeFormFeed(){// strong warning the form fed is send regardless the printer mode !!!
		int[] buffer=new int[CONTROL_STRING_LENGHT];
		int indx=0;

		buffer[indx++]=POS_FF;

		return stringForPrinter(buffer,indx);
	}
	/**
	 * ESC then FF, unlike pagemodeFormFeed, which sends FF alone.
	 */
	public String pagemodePrintPage(){
		int[] buffer=new int[CONTROL_STRING_LENGHT];
		int indx=0;

		buffer[indx++]=POS_ESC;
		buffer[indx++]=POS_FF;

		return stringForPrinter(buffer,indx);
	}


	/**
	 * Sends a space before CR and LF; getPrintableString ends every line with these three bytes.
	 */
	public String NewLine(){
		int[] buffer=new int[CONTROL_STRING_LENGHT];
		int indx=0;

		buffer[indx++]=32;
		buffer[indx++]=POS_CR;
		buffer[indx++]=POS_LF;

		return stringForPrinter(buffer,indx);
	}
	/** ESC 3 - line spacing */
	public String LineSpacing(int lines){
		int[] buffer=new int[CONTROL_STRING_LENGHT];
		int indx=0;

		buffer[indx++]=POS_ESC;
		buffer[indx++]=POS_LINESPACING;

		// For a value outside 30 to 255 the partly filled buffer is dropped and ESC plus
		// POS_LINESPACING_DEFAULT is returned instead, e.g. 20 yields the default command.
		if ((lines<MIN_LINE_SPACING) || (lines>MAX_LINE_SPACING)){
			return this.DefaultLineSpacing();
		}

		buffer[indx++]=lines;
		return stringForPrinter(buffer,indx);
	}
	public String PrinterCodePage(int page){// uses int codepages we need to map those !!!
		int[] buffer=new int[CONTROL_STRING_LENGHT];
		int indx=0;

		buffer[indx++]=POS_ESC;
		buffer[indx++]=POS_CHARACTER_CODE;

		// Range 0 to 64 inclusive; anything else, e.g. 100, sends POS_CODE_PAGE_DEFAULT (2).
		if ((page<0) || (page>INT_COEPAGE_MAX)){
			page=POS_CODE_PAGE_DEFAULT;

		}

		buffer[indx++]=page;
		return stringForPrinter(buffer,indx);
	}

	/**
	 * Emits ESC, POS_CHAR_SPACING and a dot count; a count outside 0 to 255 sends 0.
	 */
	public String RightCharSpacing(int dots){
		int[] buffer=new int[CONTROL_STRING_LENGHT];
		int indx=0;
		buffer[indx++]=POS_ESC;
		buffer[indx++]=POS_CHAR_SPACING;


		if ((dots<0) || (dots> MAX_CHARACTER_SPACING)){
			dots=0;
		}

		buffer[indx++]=dots;
		return stringForPrinter(buffer,indx);
	}

	/**
	 * Same bytes as RightCharSpacing.
	 */
	public String CharSpacing(int dots){
		return RightCharSpacing(dots);
	}

	/** one dimension only methods */

	public String HriPrintingPosition(int position){
		int[] buffer=new int[CONTROL_STRING_LENGHT];
		int indx=0;

		buffer[indx++]=POS_GS;
		buffer[indx++]=POS_BARCODE_HRI;

		if ((position<0) || (position >HRI_POSITION_BOTH )){
			position=HRI_POSITION_NONE;
		}

		buffer[indx++]=position;

		return stringForPrinter(buffer,indx);
	}
	public String BarcodeHeight(int height){

		int[] buffer=new int[CONTROL_STRING_LENGHT];
		int indx=0;
		buffer[indx++]=POS_GS;
		buffer[indx++]=POS_BARCODE_HEIGHT;

		if ((height<BARCODE_MIN_HEIGHT) || (height >BARCODE_MAX_HEIGHT )){
			height=BARCODE_HEIGHT_DEFAULT;
		}

		buffer[indx++]=height;
		return stringForPrinter(buffer,indx);
	}
	public String BarcodeWidth(int size){

		int[] buffer=new int[CONTROL_STRING_LENGHT];
		int indx=0;

		buffer[indx++]=POS_GS;
		buffer[indx++]=POS_BARCODE_HOR_SIZE;

		// Any size outside 2 to 6, e.g. 1 or 7, sends 3.
		if ((size<2) || (size >6 )){
			// set default
			size=BARCODE_TYPE_EAN13;
		}

		buffer[indx++]=size;

		return stringForPrinter(buffer,indx);
	}
	/**
	 * The buffer is sized from the value so any length fits. It sends GS, POS_BARCODE, the type,
	 * the character count, each char as its UTF-16 code unit, then a 0 byte.
	 */
	public String Barcode(int bcType,String barcodeValue){
		int[] buffer=new int[barcodeValue.length()+48];
		int indx=0;

		buffer[indx++]=POS_GS;
		buffer[indx++]=POS_BARCODE;
		buffer[indx++]=bcType;
		buffer[indx++]=barcodeValue.length();

		// should test the value wrt its range before it can be send to the printer

		for(int i=0;i<barcodeValue.length();i++){
			char chr=barcodeValue.charAt(i);
			buffer[indx++]=(int)chr;
		}
		/* terminating 00 */

		buffer[indx++]=00;
		return stringForPrinter(buffer,indx);
	}
	/**
	 * Resets style flags, typeface and barcode settings. charSpacing, lineSpacing and dotSpacing
	 * are not touched, so a later call keeps their values, while on a new object they start at 0.
	 */
	public void setDefaultSettings(){
		charSet=CHARSET_NORMAL;
		underline=false;
		bold=false;
		strong=false;
		reverse=false;

		bigFont=true;
		doublePrintHeight=false;
		doublePrintWidth=false;
		charBoundary=0;
		bitmapHighDensity=true;

		bitmapDensity= BITMAP_203DPI;

		printHRIStyle=HRI_COMPRESSED;
		printHRI=true;

		barcodeHorizontalSize=BARCODE_TYPE_EAN13;
		barcodeHeightSize=BARCODE_HEIGHT_DEFAULT;
	}
	/**
	 * Any density other than BITMAP_203DPI or BITMAP_68DPI is stored as BITMAP_203DPI.
	 */
	public void setBitmapDensity(int density){
		/** currently only 68 or 203 dpi are valid */
		if ( (density==BITMAP_203DPI ) || (density==BITMAP_68DPI) ){
			bitmapDensity=density;
		}
		else{
			bitmapDensity=BITMAP_203DPI;
		}
	}
	/**
	 * charSet packs the typeface in bit 0 with the bold and double-size bits. Masking with 0x03
	 * clears those bits but keeps the typeface, so each call replaces the earlier attributes.
	 * strong sets both double bits and ignores the two separate double flags.
	 */
	public void setCharAttributes(boolean bold,boolean underline,boolean strong,boolean doubleHeight,boolean doubleWidth){
		charSet&=0x03;

		// bold, underline has no impact !!!!!
		if(bold){
			charSet|=CHARSET_BOLD;
		}

		if (strong){
			charSet|=CHARSET_DOUBLE_H;
			charSet|=CHARSET_DOUBLE_W;
		}
		else{
			if (doubleHeight){
				charSet|=CHARSET_DOUBLE_H;
			}
			if (doubleWidth){
				charSet|=CHARSET_DOUBLE_W;
			}
		}
	}
	public void setCharTypeFace(int typeFace){
		// Masking with 254 clears only bit 0 among the used bits, so the bold and double-size bits
		// survive, e.g. 0x19 with typeface A becomes 0x18.
		charSet&=254;
		if ( (typeFace==CHARSET_TYPEFACE_A) || (typeFace==CHARSET_TYPEFACE_B)){
			charSet|=typeFace;
		}
		else{
			charSet|=CHARSET_NORMAL;
		}
	}
	/**
	 * Only a value of exactly 1 sets a bit, and both bits are 1, so horizontal 1 with vertical 0
	 * still gives 1.
	 */
	public void setCharBoundary(int horizontal,int vertical){

		charBoundary=0;

		if (horizontal==1){
			charBoundary=CHAR_BOUNDARY_W;
		}

		if (vertical==1){
			charBoundary|=CHAR_BOUNDARY_H;
		}
	}
	/**
	 * Out-of-range values become DEFAULT_LINE_SPACING (8), not 0 as in setCharSpacing.
	 */
	public void setDotSpacing(int dots){
		if ((dots<0) || (dots> MAX_CHARACTER_SPACING)){
			dots=DEFAULT_LINE_SPACING;
		}

		dotSpacing=dots;
	}
	public void setLineSpacing(int lines){
		// Setting line spacing always clears dotSpacing first, so the last of the two setters
		// called decides whether dotSpacing is 0.
		dotSpacing=0;
		if ((lines<0) || (lines> MAX_LINE_SPACING)){
			lines=DEFAULT_LINE_SPACING;
		}
		lineSpacing=lines;
	}
	public void setCharSpacing(int dots){
		if ((dots<0) || (dots> MAX_CHARACTER_SPACING)){
			dots=0;
		}
		charSpacing=dots;
	}
	/**
	 * Sends GS, POS_CHARACTER_SIZE and the raw charBoundary (0 or 1) without the scale table used
	 * by CharacterScale.
	 */
	public String getBoundary(){
		int[] buffer=new int[CONTROL_STRING_LENGHT];
		int indx=0;

		buffer[indx++]=POS_GS;
		buffer[indx++]=POS_CHARACTER_SIZE;
		buffer[indx++]=charBoundary;

		return stringForPrinter(buffer,indx);
	}
	public String getPrintableString(String inStr){
		String printableString="";

		// Each attribute is on if either the public flag or the matching charSet bit is set;
		// charSet & CHARSET_TYPEFACE_B keeps only bit 0, the typeface.
		printableString= CharAttributes(charSet & CHARSET_TYPEFACE_B,bold || (charSet & CHARSET_BOLD)!=0,underline,doublePrintHeight || (charSet & CHARSET_DOUBLE_H)!=0,doublePrintWidth || (charSet & CHARSET_DOUBLE_W)!=0);
		// Reverse and character spacing are always sent, even when off or 0, so every line fully
		// resets these settings.
		printableString+=Reverse(reverse);
		printableString+=RightCharSpacing(charSpacing);
		// The text itself is appended unchanged between the commands and the trailing space, CR
		// and LF.
		printableString+=inStr+NewLine();
		return printableString;
	}

	// the density argument is not used; the header always selects 203 dpi
	public String getBitmapHeader(int density,int nL,int nH){
		int[] buffer=new int[CONTROL_STRING_LENGHT];
		int indx=0;

		buffer[indx++]=POS_ESC;
		buffer[indx++]=POS_BITIMAGE;
		buffer[indx++]=BITMAP_203DPI;

		// When nL and nH are both within 0 to 255 they follow ESC, POS_BITIMAGE and the density
		// byte as the width in two bytes.
		if (nL>=0 && nL<=255)
		{
			if (nH>=0 && nH<=255)
			{
				buffer[indx++]=nL;
				buffer[indx++]=nH;
			}
		}
		else
		{
			buffer[indx++]=nL;
			buffer[indx++]=0;
		}

		return stringForPrinter(buffer,indx);
	}
	public String pagemodeCancelPrintData(){
		int[] buffer=new int[CONTROL_STRING_LENGHT];
		int indx=0;

		// A single byte with no ESC or GS prefix.
		buffer[indx++]=POS_PAGEMODE_CANCEL_PRINT_DATA;
		return stringForPrinter(buffer,indx);
	}
	public String UserCharacterSet(boolean userSet){
		int[] buffer=new int[CONTROL_STRING_LENGHT];
		int indx=0;

		buffer[indx++]=POS_ESC;
		buffer[indx++]=POS_USER_CHARACTER_SET;

		if (userSet){
			buffer[indx++]=1;
		}
		else{
			buffer[indx++]=0;
		}
		return stringForPrinter(buffer,indx);
	}
	public String SetHorizontalTabs(int[] tabArray){
		// Sized from the array so any length fits; a null array throws NullPointerException at
		// length.
		int[] buffer=new int[tabArray.length+48];
		int indx=0;

		buffer[indx++]=POS_ESC;
		buffer[indx++]=POS_SET_HORIZONTAL_TAB;

		int lengtharray=tabArray.length;

		if ((lengtharray >0) && (lengtharray <= POS_MAX_HORIZONTAL_TABS)){

			for(int j=0; j< lengtharray; j++){

				if ((tabArray[j]>=TAB_MIN_COLUMN) && (tabArray[j]<=TAB_MAX_COLUMN)){
					buffer[indx++]=tabArray[j];
				}
			}
		}
		// The closing 0 is always sent, so an empty or oversized array yields just ESC,
		// POS_SET_HORIZONTAL_TAB, 0.
		buffer[indx++]=0x00;
		return stringForPrinter(buffer,indx);
	}
	public String DoubleStrike(boolean set){

		int[] buffer=new int[CONTROL_STRING_LENGHT];
		int indx=0;

		buffer[indx++]=POS_ESC;
		buffer[indx++]=POS_DOUBLE_STRIKE;

		if (set){
			buffer[indx++]=1;
		}
		else{
			buffer[indx++]=0;
		}
		return stringForPrinter(buffer,indx);
	}
	public String pagemodeSetPageMode(){

		int[] buffer=new int[CONTROL_STRING_LENGHT];
		int indx=0;

		buffer[indx++]=POS_ESC;
		buffer[indx++]=POS_PAGEMODE_SET;

		return stringForPrinter(buffer,indx);
	}
	/**
	 * The parameter shadows the charSet field; this method neither reads nor changes the stored
	 * attributes.
	 */
	public String InternationalCharacterSet(int charSet){

		int[] buffer=new int[CONTROL_STRING_LENGHT];
		int indx=0;

		buffer[indx++]=POS_ESC;
		buffer[indx++]=POS_INTERNATIONAL_CHARACTER_SET;

		if ((charSet<0) || (charSet >INT_CHARSET_MAX)){
			charSet=INTL_CHARSET_US;
		}

		buffer[indx++]=charSet;
		return stringForPrinter(buffer,indx);
	}
	public String pagemodeStandardMode(){

		int[] buffer=new int[CONTROL_STRING_LENGHT];
		int indx=0;

		buffer[indx++]=POS_ESC;
		buffer[indx++]=POS_PAGEMODE_STANDARDMODE;

		return stringForPrinter(buffer,indx);
	}
	public String pagemodePrintDirection(int direction){

		int[] buffer=new int[CONTROL_STRING_LENGHT];
		int indx=0;

		buffer[indx++]=POS_ESC;
		buffer[indx++]=POS_PAGEMODE_PRINT_DIRECTION;

		if ((direction==LEFT_TO_RIGHT) ||(direction==RIGHT_TO_LEFT) || (direction==TOP_TO_BOTTOM) ||(direction==BOTTOM_TO_TOP)   ){
			buffer[indx++]=direction;
		}
		else{
			buffer[indx++]=LEFT_TO_RIGHT;
		}

		return stringForPrinter(buffer,indx);
	}
	/**
	 * Sends four 16-bit values low byte first in the order startX, startY, dx, dy, ten bytes in
	 * all; e.g. dx 512 becomes 0 then 2. Each value is expected in 0 to 65535.
	 */
	public String pagemodePrintingArea(int startX, int startY, int dx,int dy){
		int[] buffer=new int[CONTROL_STRING_LENGHT];
		int indx=0;
		buffer[indx++]=POS_ESC;
		buffer[indx++]=POS_PAGEMODE_PRINTING_AREA;

		int LowByte;
		int HighByte;

		LowByte = startX & 0xFF;
		HighByte = startX >> 8;
		buffer[indx++]=LowByte;
		buffer[indx++]=HighByte;

		LowByte = startY & 0xFF;
		HighByte = startY >> 8;
		buffer[indx++]=LowByte;
		buffer[indx++]=HighByte;

		LowByte = dx & 0xFF;
		HighByte = dx >> 8;
		buffer[indx++]=LowByte;
		buffer[indx++]=HighByte;

		LowByte = dy & 0xFF;
		HighByte = dy >> 8;
		buffer[indx++]=LowByte;
		buffer[indx++]=HighByte;

		return stringForPrinter(buffer,indx);
	}
	public String Rotate90(boolean set){
		int[] buffer=new int[CONTROL_STRING_LENGHT];
		int indx=0;

		buffer[indx++]=POS_ESC;
		buffer[indx++]=POS_ROTATE_90;

		if (set){
			buffer[indx++]=1;
		}
		else{
			buffer[indx++]=0;
		}
		return stringForPrinter(buffer,indx);
	}
	public String SetMotionUnits(int unitsX,int unitsY){
		int[] buffer=new int[CONTROL_STRING_LENGHT];
		int indx=0;

		buffer[indx++]=POS_GS;
		buffer[indx++]=POS_MOTION_UNITS;

		// Each unit is checked on its own; an invalid y becomes 0, while an invalid x becomes
		// MOTION_UNITS_X.
		if ( (unitsY<0) || (unitsY>255)){
				unitsY=0;
		}

		if ( (unitsX<0) || (unitsX>255)){
				unitsX=MOTION_UNITS_X;
		}

		buffer[indx++]=unitsX;
		buffer[indx++]=unitsY;

		return stringForPrinter(buffer,indx);
	}
	public String Justify(int justification){
		int[] buffer=new int[CONTROL_STRING_LENGHT];
		int indx=0;

		buffer[indx++]=POS_ESC;
		buffer[indx++]=POS_JUSTIFY;

		// Only 0, 1 and 2 pass; anything else sends 0, which is JUSTIFY_LEFT.
		if ( (justification==JUSTIFY_LEFT) || (justification==JUSTIFY_CENTER) || (justification==JUSTIFY_RIGHT) ) {
			buffer[indx++]=justification;
		}
		else{
			buffer[indx++]=0;
		}

		return stringForPrinter(buffer,indx);
	}

	public String OpenCashDrawer(int connector){
		// Uses the default pulse times DRAWER_PULSE_T1 and DRAWER_PULSE_T2.
		return OpenCashDrawer(connector,DRAWER_PULSE_T1,DRAWER_PULSE_T2);
	}


	public String OpenCashDrawer(int connector,int T1,int T2){
		int[] buffer=new int[CONTROL_STRING_LENGHT];
		int indx=0;

		buffer[indx++]=POS_ESC;
		buffer[indx++]=POS_OPEN_CASH_DRAWER;

		if ( (connector==DRAWER_CONNECTOR_PIN2) || (connector==DRAWER_CONNECTOR_PIN5) ){
			buffer[indx++]=connector;
		}
		else{
			buffer[indx++]=DRAWER_CONNECTOR_PIN2;
		}

		// Zero is not accepted: each pulse time must be 1 to 255, otherwise its default is sent,
		// e.g. T1 0 becomes 20.
		if ( (T1 >0) && (T1<=255)){
			buffer[indx++]=T1;
		}
		else{
			buffer[indx++]=DRAWER_PULSE_T1;
		}

		if ( (T2 >0) && (T2<=255)){
			buffer[indx++]=T2;
		}
		else{
			buffer[indx++]=DRAWER_PULSE_T2;
		}


		return stringForPrinter(buffer,indx);
	}
	/**
	 * code indexes CHARACER_CODE_TABLE directly and must be 0 to 16; e.g. CHARACTER_CODE_WPC1252
	 * (11) sends 0b00010000.
	 */
	public String CharacterCode(int code){
		int[] buffer=new int[CONTROL_STRING_LENGHT];
		int indx=0;

		buffer[indx++]=POS_ESC;
		buffer[indx++]=POS_CHARACTER_CODE;

		buffer[indx++]=CHARACER_CODE_TABLE[code];
		return stringForPrinter(buffer,indx);
	}
	/**
	 * Sends GS, POS_CUT_PAPER, the fixed byte 0x42, then lines as given, so callers keep lines
	 * within 0 to 255.
	 */
	public String CutPaper(int lines){
		int[] buffer=new int[CONTROL_STRING_LENGHT];
		int indx=0;

		buffer[indx++]=POS_GS;
		buffer[indx++]=POS_CUT_PAPER;
		buffer[indx++]=0x42;
		buffer[indx++]=lines;

		return stringForPrinter(buffer,indx);
	}
	public String UpsideDown(boolean up){

		int[] buffer=new int[CONTROL_STRING_LENGHT];
		int indx=0;

		buffer[indx++]=POS_ESC;
		buffer[indx++]=POS_PRINT_UPSIDE_DOWN;

		if (up){
			buffer[indx++]=UPSIDEDOWN_UP;
		}
		else{
			buffer[indx++]=UPSIDEDOWN_DOWN;
		}

		return stringForPrinter(buffer,indx);
	}
	public String LeftMargin(int margin){

		int[] buffer=new int[CONTROL_STRING_LENGHT];
		int indx=0;

		buffer[indx++]=POS_GS;
		buffer[indx++]=POS_LEFT_MARGIN;
		// Out-of-range margins send two zero bytes; valid ones are at most 255, so nH is always 0.
		if ((margin> LEFT_MARGIN_MAX_DOTS) || (margin<0)){
			buffer[indx++]=0;
			buffer[indx++]=0;
		}
		else{
			int nL = margin & 0xFF;
			int nH = margin >> 8;
			buffer[indx++]=nL;
			buffer[indx++]=nH;
		}

		return stringForPrinter(buffer,indx);
	}

	/**
	 * FS, not ESC, starts the kanji commands; the attribute byte uses the KANJI_* bits, which
	 * differ from the CHARSET_* bits.
	 */
	public String KanjiPrintMode(boolean underline, boolean doubleHeight, boolean doubleWidth){
		int[] buffer=new int[CONTROL_STRING_LENGHT];
		int indx=0;
		int fontAttributes=0;

		if (underline)
		{
			fontAttributes|=KANJI_UNDERLINE;
		}
		if (doubleWidth)
		{
			fontAttributes|=KANJI_DOUBLE_W;
		}
		if (doubleHeight)
		{
			fontAttributes|=KANJI_DOUBLE_H;
		}

		buffer[indx++]=POS_FS;
		buffer[indx++]=POS_KANJI_PRINT_MODE;
		buffer[indx++]=fontAttributes;
		return stringForPrinter(buffer,indx);
	}

	public String SelectKanji(){
		int[] buffer=new int[CONTROL_STRING_LENGHT];
		int indx=0;

		buffer[indx++]=POS_FS;
		buffer[indx++]=POS_SELECT_KANJI;

		return stringForPrinter(buffer,indx);
	}

	public String CancelKanji(){
		int[] buffer=new int[CONTROL_STRING_LENGHT];
		int indx=0;

		buffer[indx++]=POS_FS;
		buffer[indx++]=POS_CANCEL_KANJI;

		return stringForPrinter(buffer,indx);
	}
	public String KanjiUnderline(int mode)
	{
		int[] buffer=new int[CONTROL_STRING_LENGHT];
		int indx=0;

		buffer[indx++]=POS_FS;
		buffer[indx++]=POS_KANJI_UNDERLINE;

		if ((mode<0) || (mode>2) ){
			mode=UNDERLINE_MODE_NONE;
		}

		buffer[indx++]=mode;
		return stringForPrinter(buffer,indx);
	}

	/**
	 * Left and right are checked on their own; each one outside 0 to 255 sends 0.
	 */
	public String KanjiCharacterSpacing(int left, int right)
	{
		int[] buffer=new int[CONTROL_STRING_LENGHT];
		int indx=0;

		buffer[indx++]=POS_FS;
		buffer[indx++]=POS_KANJI_CHARACTER_SPACING;

		if ((left>=0) && (left<=255)){
			buffer[indx++]=left;
		}
		else{
			buffer[indx++]=0;
		}

		if ((right>=0) && (right<=255)){
			buffer[indx++]=right;
		}
		else{
			buffer[indx++]=0;
		}

		return stringForPrinter(buffer,indx);
	}

	public String KanjiQuadMode(boolean mode)
	{
		int[] buffer=new int[CONTROL_STRING_LENGHT];
		int indx=0;

		buffer[indx++]=POS_FS;
		buffer[indx++]=POS_KANJI_QUAD_MODE;

		if (mode){
			buffer[indx++]=1;
		}
		else{
			buffer[indx++]=0;
		}

		return stringForPrinter(buffer,indx);
	}


	/**
	 * Every command string passes through here. Character.toChars makes one char per int for
	 * values 0 to 0xFFFF and a surrogate pair above that, and it throws IllegalArgumentException
	 * for negative values, so command bytes are expected in 0 to 255.
	 */
	private String stringForPrinter(int[] buffer,int lengtharray){
		String controlCharacters="";
		StringBuffer strc=new StringBuffer();
		for( int k=0;k<lengtharray;k++){
			strc.append(Character.toChars(buffer[k]));
		}
		controlCharacters=strc.toString();
		return controlCharacters;
	}

}
