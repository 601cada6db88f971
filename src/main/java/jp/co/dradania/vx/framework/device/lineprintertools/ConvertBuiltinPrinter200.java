package jp.co.dradania.vx.framework.device.lineprintertools;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ConvertBuiltinPrinter200 extends LinePrinterConvertBase {

	private int mWidth = 1;
	private int mHeight = 1;

	//	Control codes
	private static final byte FF = 0x0C;
	private static final byte LF = 0x0A;
	private static final byte ESC = 0x1B;
	private static final byte GS = 0x1D;
	private static final byte FS = 0x1C;

	//全角変換テーブル　数字記号等は全角に置き換え。
	private HashMap<Character, Character> MULTIBYTETBL = new HashMap<Character,Character>()
	{
		{
			put('0', '０');
			put('1', '１');
			put('2', '２');
			put('3', '３');
			put('4', '４');
			put('5', '５');
			put('6', '６');
			put('7', '７');
			put('8', '８');
			put('9', '９');
			put('\\', '￥');
			put('￥', '￥');
			put('-', '－');
			put(',', '，');
			put(' ', '　');
		}
	};

	public ConvertBuiltinPrinter200(String encoding) {
		super(encoding);
		if (encoding.equals( "ISO-8859-1" )) {
			mEncoding.setPC858( true );
		}
		else if (encoding.equals("")) {
			mEncoding.setGB2312(true);
		}
		else if (encoding.equals("")) {
			mEncoding.setBIG5(true);
		}
		else if (encoding.equals("")) {
			mEncoding.setSJIS(true);
		}
		else if (encoding.equals("")) {
			mEncoding.setTIS620(true);
		}
		else if (encoding.equals("")) {
			mEncoding.setCP864(true);
		}
	}

	/**
	 * Print out a two-dimensional barcode, split at the first line break
	 * @param result	Command array.
	 * @param symbology	Barcode symbology
	 * @param size		Not used
	 * @param width		Not used
	 * @param height	Not used
	 * @param length	Not used
	 * @param	level		Not used
	 * @param alignment	Not used
	 * @param data		Barcode data
	 * @return	Command array
	 */
	private List<byte[]> twoDimensionCode1(List<byte[]> result,
	BarCodeSymbology symbology, int size, int width, int height, int length,
	int level, BarCodeAlignment alignment, String data) {

		byte[] buf = getBytes(data);
		Integer copyLen = buf.length;
		int dm = 0;
		//	Data after conversion
		byte ans[];

		//	Only QR codes of 1 to 256 bytes are output
		if ((symbology == BarCodeSymbology.BAR_QRCODE) && (1 <= copyLen)	&& (copyLen <= 256)) {
			//	QR code
			dm = 49;
		}

		if (dm != 0) {
			ans = new byte[300];
	        ans[0] = GS;										//	GS
	        ans[1] = (byte)0x28;								//	(
	        ans[2] = (byte)0x6b;								//	k
	        ans[3] = 0;											//	PL
	        ans[4] = 0;											//	PH

	        ans[5] = (byte)dm;									//	CN

	        ans[6] = (byte)0x50;								//	fn
	        ans[7] = (byte)0x34;								//	m
			int index = 0;
	        for (int pos = 0; pos < copyLen; pos++) {
				if( buf[pos] != 0x0A && buf[pos] != 0x0D) {
					ans[8+pos] = buf[pos];
					index++;
				} else {
					break;
				}
	        }
			result.add(ans);

			//	Skip the line breaks
			for (; index < copyLen; index++) {
				if (buf[ index ] == 0) {
					//	Stop processing when you encounter a NULL character
					index = -1;
					break;
				} else if( buf[index] == 0x0A || buf[index] == 0x0D) {
					continue;
				} else {
					break;
				}
			}

			ans = new byte[300];
	        ans[0] = GS;										//	GS
	        ans[1] = (byte)0x28;								//	(
	        ans[2] = (byte)0x6b;								//	k
	        ans[3] = 0;											//	PL
	        ans[4] = 0;											//	PH

	        ans[5] = (byte)dm;									//	CN

	        ans[6] = (byte)0x51;								//	fn
	        ans[7] = (byte)0x34;								//	m
			if (index != -1) {
				int outPos = 0;
				for (int lp = index; lp < copyLen; lp++) {
					ans[8 + outPos++] = buf[lp];
				}
			}

			result.add(new byte[]{});
			result.add(ans);
			result.add(new byte[]{});
		} else {
			//	Ignore those whose character length is out of range
		}
		return result;
	}

	/**
	 * 2D barcode output
	 * @param result Command array
	 * @param symbology Barcode symbology
	 * @param size Not used
	 * @param width Not used
	 * @param height Not used
	 * @param length Not used
	 * @param level Not used
	 * @param alignment Not used
	 * @param data Barcode data
	 * @return Command array
	 */
	private List<byte[]> twoDimensionCode2(List<byte[]> result,	BarCodeSymbology symbology, int size, int width, int height, int length,	int level, BarCodeAlignment alignment, String data) {
		byte[] buf = getBytes(data);
		Integer copyLen = buf.length;

		int dm = 0;
		//	Accept QR code data of 1 to 646 bytes
		if( (symbology== BarCodeSymbology.BAR_QRCODE) && (1<=copyLen) && (copyLen<=646)){
			//QR code
			dm = 49;
		}else{
			//Ignore those whose character length is out of range
			dm = 0;
		}

		if( dm != 0){
	        byte[]	ans = new byte[254 + 400];
	        ans[0] = GS;										//	GS
	        ans[1] = (byte)0x28;								//	(
	        ans[2] = (byte)0x6B;								//	k
	        ans[3] = 0;											//	PL
	        ans[4] = 0;											//	PH

	        ans[5] = (byte)dm;									//	CN

	        ans[6] = (byte)0x52;								//	fn
	        ans[7] = (byte)0x34;								//	m

	        for( int pos = 0; pos < copyLen; pos++)	{
	        	ans[pos + 8] = buf[ pos ];						// Barcode data
	        }//	pos

	        byte[]	ans2 = new byte[]{};

			result.add(ans);
			result.add(new byte[]{});
			result.add(ans2);
			result.add(new byte[]{});
		}else{
			//	Ignore those whose character length is out of range
		}
		return result;
	}

	/**
	 * Background print
	 * @param result Command array
	 * @param on ON/OFF Designation
	 * @param type Background type
	 * @return Command array
	 */
	@Override
	public List<byte[]> background(List<byte[]> result, boolean on, int type) {

		byte[]	ans0 = new byte[]{};
		byte[]	ans1 = new byte[4];
        ans1[0] = FS;									//
        ans1[1] = (byte)0x70;							//	p
        if( on == true) {	// ECR background on
			switch (type) {
				case 2:
					ans1[2] = 0x06;
					break;
				default:
					ans1[2] = 0x05;
					break;
			}
		} else {
			ans1[2] = 0;								//	No print
		}
        ans1[3] = 0;									//	/0

		result.add(ans0);
		result.add(ans1);

		return result;
	}

	/**
	 * Print 1D barcode
	 * @param result Command array
	 * @param symbology Barcode symbology
	 * @param textFlg Not used
	 * @param length Not used
	 * @param alignment Not used
	 * @param textPosition Not used
	 * @param data Barcode data
	 * @return Command array
	 */
	@Override
	public List<byte[]> barCode(List<byte[]> result, BarCodeSymbology symbology,
	int textFlg, int length, BarCodeAlignment alignment, BarCodeTextPosition textPosition, String data) {

		byte[] buf = getBytes(data);
		Integer iLen= data.length();

		//	Processing changes depending on the symbology
		int nSymbology;
		switch (symbology) {
			case BAR_CODE39: {
				nSymbology = 0;
				if( (1 <= iLen) && (iLen <= 32)) {
					nSymbology = 0x45;						//	CODE39
				}
				break;
			}
			case BAR_ITF: {
				nSymbology = 0;
				if( (1 <= iLen) && (iLen <= 32)) {
					nSymbology = 0x46;						//	ITF
				}
				break;
			}
			case BAR_JAN13: {
				nSymbology = 0;
				if( (13 <= iLen) && (iLen <= 13)) {
					nSymbology = 0x43;						//	JAN13
				}
				break;
			}
			case BAR_JAN8: {
				nSymbology = 0;
				if( (8 <= iLen) ) {
					nSymbology = 0x44;						//	JAN8
				}// iLen
				break;
			}
			case BAR_CODABAR: {
				nSymbology = 0;
				if( (1 <= iLen) && (iLen <= 32)) {
					nSymbology = 0x47;						//	CODABAR
				}
				break;
			}
			default: {
				nSymbology = 0;
				break;
			}
		}//	nSymbology


		if( nSymbology != 0) {
			byte[] ans = new byte[4 + iLen];

			ans[0] = GS;										//	GS
			ans[1] = (byte)0x6B;								//	k
			ans[2] = (byte)nSymbology;
			ans[3] = iLen.byteValue();

	        for( int i=0; i<iLen; i++)		 {
				boolean bErr = false;
				switch( nSymbology)	{
				case 0x44:	{ // JAN8
					break;
				}
				case 0x43:	{ // JAN13
					if( (buf[i] < 0x30) || (0x39 < buf[i])) {
						bErr = true;
					}
					break;
				}
				case 0x45:	{ // CODE39
					break;
				}
				case 0x46:	{ // ITF
					break;
				}
				case 0x47:	{ // CODABAR
					break;
				}
				}//	switch( nSymbology)

				if( bErr) {
					ans = new byte[]{};
					break;
				} else {
					ans[4+i] = buf[i];
				}

			}//	for

			result.add(new byte[]{});
			result.add(ans);
			result.add(new byte[]{});

		} else {
			//	Invalid does not print
		}//	if( nSymbology != 0)

		return result;
	}

	/**
	 * Cutout
	 * @param result Command array
	 * @param cutType Not used
	 * @return Command array
	 */
	@Override
	public List<byte[]> cutPaper(List<byte[]> result, int cutType) {

		result.add(new byte[]{});
		result.add(new byte[]{ESC, (byte)0x69});	//	Cutout

		return result;
	}

	/**
	 * Feed
	 * @param result Command array
	 * @param lineFeed Number of lines to feed
	 * @return Command array
	 */
	@Override
	public List<byte[]> feedLines(List<byte[]> result, int lineFeed) {

		byte []data = new byte[3];
        Integer line = lineFeed;
        if (line <= 0) {
			line = 0;
        } else if (line >= 0xff) {
			line = 0xff;
        }

        data[0] = ESC;
        data[1] = 0x64;								//	d
        data[2] = line.byteValue();

        result.add(data);
		return result;
	}

	/**
	 * Feed
	 * @param result Command array
	 * @param units Number of units to feed, rounded up to steps of 28
	 * @return Command array
	 */
	@Override
	public List<byte[]> feedUnits(List<byte[]> result, int units) {

		byte []data = new byte[3];

		Integer line = (units / 28) + (((units % 28)==0)? 0 : 1);
        if (line <= 0) {
            line = 0;
        } else if (line >= 9) {
            line = 9;
        }

        data[0] = ESC;
        data[1] = 0x4A;							//	J
        data[2] = (byte)(28 * (line.byteValue()));

        result.add(data);
		return result;
	}

	//	Converts the string into a byte array of the given length padded with blanks
	protected byte[]getSJis(java.lang.String data, int len)    {
		byte[] dt	= new byte[len];
		for( int i=0; i<dt.length; i++)	{
			dt[i]	= 0x20;											//	blanks
		}

		String target;
		byte[] dx;

		int nLpCounter = 0;

		//	Strings for processing
		for( int i=0; i<data.length(); i++)		{
			target = data.substring( i, i+1);
			try	{
				dx	= target.getBytes("");
				if( (dx.length == 1)) {
					dt[nLpCounter] = dx[0];						//	Single byte
				} else {
					//	Both bytes must fit
					if( (nLpCounter +2) <= dt.length) {
						dt[ nLpCounter]		= dx[0];
						dt[ ++nLpCounter]	= dx[1];
					} else {
						break;
					}
				}
				nLpCounter++;
				if (nLpCounter >= dt.length) {
					break;
				}
			} catch(UnsupportedEncodingException e)	{}
		}//	String Loop
		return dt;
	}

	/**
	 * Band print, rectangular print
	 * @param result Command array
	 * @param printType Print type
	 * @return Command array
	 */
	@Override
	public List<byte[]> printBitmap(List<byte[]> result, int printType) {

		switch (printType) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 7:
			case 8:
			case 9: {
				result.add(new byte[]{});
				result.add(new byte[]{FS, (byte)0x70, (byte)printType, 0x00}); //	FS p
				result.add(new byte[]{});
				break;
			}
			default: {
				break;
			}
		}
		return result;
	}

	/**
	 * Print bottom logo
	 * @param result Command array
	 * @return Command array
	 */
	@Override
	public List<byte[]> printBottomLogo(List<byte[]> result) {

		result.add(new byte[]{});
		result.add(new byte[]{FS,0x70,0x02,0x00});		//	LOGO print
		result.add(new byte[]{});

		return result;
	}

	/**
	 * CRLF processing
	 * @param result Command array
	 * @return Command array
	 */
	@Override
	public List<byte[]> printCrLf(List<byte[]> result)	{

        int nLength = result.size();
        byte[] ans;
        if (nLength > 0)    {
            ans = result.get(nLength-1);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                bos.write(ans);
            } catch (IOException e) {
            }
            bos.write(LF);

            ans = bos.toByteArray();
            result.set(nLength-1, ans);
        } else {
            ans = new byte[]{LF};
            result.add(ans);
        }
		return result;
	}

	/**
	 * Print out a normal character string.
	 * @param result	Put in Command Array
	 * @param data	Character string to print out
	 * @return	Set to Command Array
	 */
	@Override
	public List<byte[]> printNormal(List<byte[]> result, String data) {

		if (data.length() == 0)
		{
		    return result;
		}

		StringBuilder tempStrBuilder = new StringBuilder(128);	    //	Output string including control codes
		StringBuilder tempEscBuilder = new StringBuilder(128);	    //	Leave only character strings

		int 	setIndex = -1;
		int 	copyLen = data.length();
		while(copyLen > 0) {											//	Until the end of the data
			final int colonIndex	= data.indexOf(ESC);			//	Get the position of the first ESC
			if (colonIndex != -1) {										//	If there is an ESC
				if (colonIndex == 0) {									//	If you start with ESC
			        final List<String> escData = escAnalyze(data);			//	Analyze with ESC
					if (escData.size() < 3) {							//	When ESC is only a part Set an invalid ESC
			        	tempStrBuilder.append(data .substring(0,1));	//	Set an invalid ESC
			        	tempEscBuilder.append(data .substring(0,1));
			        	data	= data .substring(1, copyLen);			//	One character ahead
			        	copyLen  = data.length();
			        	continue;
					}
					final String key = escData.get(0);					//	ESC type
					if ( key.equals(EscType.ESC_BC.toString()) || key.equals(EscType.ESC_UC.toString())
					|| key.equals(EscType.ESC_IC.toString()) || key.equals(EscType.ESC_RC.toString()) || key.equals(EscType.ESC_RVC.toString())
					|| key.equals(EscType.ESC_SC.toString()) ) {
						//	Ignored
					} else if(key.equals(EscType.ESC_1C.toString()) ) {
						mWidth = 1;
						if (tempEscBuilder.length() <= 0) {
							mHeight 		= 1;
							tempStrBuilder.append(String.format(Locale.US, "" , GS, 0));
						} else {
							char sizeCode	= (char)(((mWidth -1) << 4) | (mHeight-1));
							tempStrBuilder.append(String.format(Locale.US, "" , GS, sizeCode));
						}

					} else if(key.equals(EscType.ESC_2C.toString()) ) {
						mWidth = 2;
						if (tempEscBuilder.length() <= 0) {
							mHeight 		= 1;
							tempStrBuilder.append(String.format(Locale.US, "" , GS, 0x10));
						} else {
							char sizeCode	= (char)(((mWidth -1) << 4) | (mHeight-1));
							tempStrBuilder.append(String.format(Locale.US, "" , GS, sizeCode));
						}

					} else if(key.equals(EscType.ESC_3C.toString()) ) {
						mWidth = 1;
						if (tempEscBuilder.length() <= 0) {
							mHeight 		= 2;
							tempStrBuilder.append(String.format(Locale.US, "" , GS, 0x1));
						} else {
							char sizeCode	= (char)(((mWidth -1) << 4) | (mHeight-1));
							tempStrBuilder.append(String.format(Locale.US, "" , GS, sizeCode));
						}
					} else if(key.equals(EscType.ESC_4C.toString()) ) {
						mWidth = 2;
						if (tempEscBuilder.length() <= 0) {
							mHeight 		= 2;
							tempStrBuilder.append(String.format(Locale.US, "" , GS, 0x11));
						} else {
							char sizeCode	= (char)(((mWidth -1) << 4) | (mHeight-1));
							tempStrBuilder.append(String.format(Locale.US, "" , GS, sizeCode));
						}
					} else if(key.equals(EscType.ESC_HC.toString()) ) {
						int temp;
						temp	= Integer.valueOf(escData.get(3));
						if (1 <= temp && temp <= 2) {
							mWidth = temp;
						} else {
							mWidth = 1;
						}
						char sizeCode	= (char)(((mWidth -1) << 4) | (mHeight-1));
						tempStrBuilder.append(String.format(Locale.US, "" , GS, sizeCode));
					} else if(key.equals(EscType.ESC_VC.toString()) ) {
						if (tempEscBuilder.length() == 0) {
							int temp;
							temp	= Integer.valueOf(escData.get(3));
							if (1 <= temp && temp <= 2) {
								mHeight = temp;
							} else {
								mHeight = 1;
							}
							char sizeCode	= (char)(((mWidth -1) << 4) | (mHeight-1));
							tempStrBuilder.append(String.format(Locale.US, "" , GS, sizeCode));
						}
					} else if(key.equals(EscType.ESC_FC.toString()) || key.equals(EscType.ESC_CA.toString()) || key.equals(EscType.ESC_RA.toString())
					|| key.equals(EscType.ESC_LA.toString())) {
					} else if(key.equals(EscType.ESC_N.toString()) ) {
						mWidth = 1;
						if (tempEscBuilder.length() <= 0) {
							mHeight 		= 1;
							tempStrBuilder.append(String.format(Locale.US, "" , GS, 0));
						} else {
							char sizeCode	= (char)(((mWidth -1) << 4) | (mHeight-1));
							tempStrBuilder.append(String.format(Locale.US, "" , GS, sizeCode));
						}
					}
					//	The next start position
					setIndex = escData.get(1).length();
				} else {												//	When starting with flow characters
					tempStrBuilder.append(data.substring(0, colonIndex));	//	Put flow characters
					tempEscBuilder.append(data.substring(0, colonIndex));
					setIndex = colonIndex;								//	Stream of characters up to the ESC
				}
			} else {													//	No ESC
				tempStrBuilder.append(data.substring( 0, copyLen));	//	Put all characters
				tempEscBuilder.append(data.substring( 0, copyLen));	//	Put all characters
				setIndex  = copyLen;
			}
			data = data.substring(setIndex);
			copyLen = data.length();
		}//while

		//	Convert to bytes
		final byte[] buf = getBytes(tempStrBuilder.toString());
		if (buf.length>0) {
			result.add(buf);
		}
		return result;
	}

	/**
	 * Print top logo
	 * @param result Command array
	 * @return Command array
	 */
	@Override
	public List<byte[]> printTopLogo(List<byte[]> result) {

		result.add(new byte[]{});
		result.add(new byte[]{FS,0x70,0x01,0x00});		//	LOGO print
		result.add(new byte[]{});

		return result;
	}

	/**
	 * Receipt print
	 * @param result Command array
	 * @param data Receipt print data
	 * @return Command array
	 */
	@Override
    public List<byte[]> receipt(List<byte[]> result, String data){

		String temp[] = new String[17];
		int nIndex = 0;

        temp[nIndex++]	= data.substring(0,20);
        temp[nIndex++]	= data.substring(20,26);
        temp[nIndex++]	= data.substring(26,32);
        temp[nIndex++]	= data.substring(32,38);

        temp[nIndex++]	= data.substring(38,50);
        temp[nIndex++]	= data.substring(50,58);
        temp[nIndex++]	= data.substring(58,70);
        temp[nIndex++]	= data.substring(70,78);
        temp[nIndex++]	= data.substring(78,90);

        temp[nIndex++]	= data.substring(90,91);  	//		Parameter 1
        temp[nIndex++]	= data.substring(91,92);  	//		Parameter 2
        temp[nIndex++]	= data.substring(92,93);  	//		Parameter 3
        temp[nIndex++]	= data.substring(93,94);  	//		Parameter 4

        temp[nIndex++]	= data.substring(94,126); 	//		Line 1
        temp[nIndex++]	= data.substring(126,158);	//		Line 2
        temp[nIndex++]	= data.substring(158,190);	//		Line 3
        temp[nIndex]	= data.substring(190,222);	//		Line 4

		//	Data check
		if( (temp[9].equals("0")==false) && (temp[9].equals("1")==false)) {	//	Parameter 1
			return result;
		}
		if( (temp[10].equals("0")==false) && (temp[10].equals("1")==false)) {	//	Parameter 2
			return result;
		}
		if( (temp[11].equals("0")==false) && (temp[11].equals("3")==false)
		&&                                	(temp[11].equals("4")==false)) {	//	Parameter 3
			return result;
		}
		if( (temp[12].equals("0")==false) && (temp[12].equals("3")==false)
		&&                                	(temp[12].equals("4")==false)) {	//	Parameter 4
			return result;
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(new byte[]{ESC,(byte)0x72});						//	ESC r

			out.write(getSJis(temp[0], 20));

			out.write(getSJis(temp[1], 6));
			out.write(getSJis(temp[2], 6));
			out.write(getSJis(temp[3], 6));

			//	Convert the 12 characters to full width
			StringBuilder conversionSlip = new StringBuilder(30);
			for (int pos = 0; pos < 12; pos++) {
				Character c	= temp[4].charAt(pos);
				c	= MULTIBYTETBL.get(c);
				if( c != null) {
					//	Add to output data
					conversionSlip.append(c);
				} else {
					//	Stop if a character cannot be converted
					return result;
				}
			}
			out.write(getSJis(conversionSlip.toString(), 24));

			out.write(getSJis(temp[5], 8));

			out.write(getSJis(temp[6], 12));

			out.write(getSJis(temp[7], 8));

			out.write(getSJis(temp[8], 12));

			//	Parameters
			out.write(getSJis(temp[9], 1));
			out.write(getSJis(temp[10], 1));
			out.write(getSJis(temp[11], 1));
			out.write(getSJis(temp[12], 1));

			//	Line 1
			out.write(getSJis(temp[13], 32));

			//	Line 2
			out.write(getSJis(temp[14], 32));

			//	Line 3
			out.write(getSJis(temp[15], 32));

			//	Line 4
			out.write(getSJis(temp[16], 32));

			result.add(out.toByteArray());

			result.add(new byte[]{});
		} catch (IOException e) {
			e.printStackTrace();
		}
        return result;
    }

	/**
	 * Register bitmap data by transferring it to the printer
	 * @param buf Images to register (at most 6)
	 * @return Command array
	 */
	@Override
	public byte []setBitmap(Bitmap[] buf) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        int dm = (buf.length > 6) ? 6 : buf.length;

        bos.write(FS);										//	FS
        bos.write(0x71);									//	q

        for( int i=0; i<dm; i++)		 {
			try	{
				byte[] data;
				if(( i==2) || ( i==3)) {
					int nWidth = buf[ i].getWidth();
					int nHeight = buf[ i].getHeight();
					if( (nWidth != 576) || (nHeight != 168)) {
						//	Rotate the image unless it is 576 x 168, then pad to 576 x 168 dots
						Matrix	mx = new Matrix();
						mx.postRotate(90);
						Bitmap rotated = Bitmap.createBitmap( buf[i], 0, 0, nWidth, nHeight, mx, true);
						bos.write( gray2imgX( nHeight, nWidth, bmp2gray( rotated), 200));
						data = new byte[(96768 - (nWidth * nHeight)) / 8];
					} else {
						int nWidth2 = buf[ i].getWidth();
						int nHeight2 = buf[ i].getHeight();
						byte[] gray2 = bmp2gray( buf[i]);
						data = gray2imgX( nWidth2, nHeight2, gray2, 200);
					}
				} else {
					//	Data for one printing unit
					int nWidth		= buf[ i].getWidth();
					int nHeight		= buf[ i].getHeight();
					byte[] gray		= bmp2gray( buf[ i]);
					data		= gray2imgX( nWidth, nHeight, gray, 200);
				}
				bos.write( data);
			} catch (IOException ex) {
			}

	    }
        return bos.toByteArray();
    }

	/**
	 * 2D barcode output
	 * @param result Command array
	 * @param symbology Barcode symbology
	 * @param size 1: single command output, otherwise split at the first line break
	 * @param width Not used
	 * @param height Not used
	 * @param length Not used
	 * @param	level		Not used
	 * @param alignment	Not used
	 * @param data		Barcode data
	 * @return	Command array
	 */
	@Override
    public List<byte[]> twoDimensionCode(List<byte[]> result, BarCodeSymbology symbology, int size, int width, int height, int length,
    int level, BarCodeAlignment alignment, String data) {
		getBytes(data);

        if( size == 1) {
            //	Output as a single command
            return twoDimensionCode2( result, symbology, size, width, height, length, level, alignment, data);
        } else {
            //	Output split at the first line break
            return twoDimensionCode1( result, symbology, size, width, height, length, level, alignment, data);
        }
    }
}
