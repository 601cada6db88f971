/*
 * Turns high-level print requests into raw printer command bytes, with each method appending one
 * or more byte[] chunks to the caller's list and returning that same list. Text goes through
 * printNormal, which splits out embedded escape sequences using the base class's escAnalyze and
 * rewrites the recognised ones as control codes; the current character scale is kept in
 * mWidth/mHeight between calls. Images registered with setBitmap(int, Bitmap) are cached in
 * imageMap and emitted later as raster data by printBitmap. Logo and image output is wrapped by
 * changeLeftMargin calls that zero the margin before it and restore it after. Raster images and
 * barcodes first use addCrLf to end the previous chunk with CR LF.
 */
package jp.co.dradania.vx.framework.device.lineprintertools;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * Epson TM-T82の命令セットベースの命令列を生成するクラスです。
 * 
 * このクラスを使用すると、コマンドオブジェクトに応じて、ラインプリンタの命令列を生成することができます。
 */
public class ConvertTmT82 extends LinePrinterConvertBase {
	/**
	 * Control byte values: 28, 29 and 27 prefix commands, and 13 and 10 end lines.
	 */
	private static final byte FS = 28;
	private static final byte GS = 29;
	private static final byte ESC = 27;
	private static final byte CR = 13;
	private static final byte LF = 10;
	
	/**
	 * Raster images registered by setBitmap, keyed by bitmap number; printBitmap looks here before
	 * it falls back to images stored in the printer.
	 */
	protected HashMap<Integer, ImageData> imageMap = new HashMap<Integer, ImageData>();
	
	/**
	 * Current character magnification (1-8 per axis), kept across printNormal calls. HC and VC
	 * sequences each change one axis, and the other axis is needed to rebuild the combined size
	 * byte.
	 */
	private int mWidth = 1;
	private int mHeight = 1;
	/**
	 * Font index last sent by fontSelect, either 0 or 1.
	 */
	private int mFont = 0;
	
	/**
	 * 画像データキャッシュクラス
	 */
	private static class ImageData {
		// 画像データ
		public byte[] mData;
		// 幅 [dot]
		public int mWidth;
		// 高さ [dot]
		public int mHeight;
		
		/**
		 * コンストラクタ
		 * @param data 画像データ
		 * @param width 幅 [dot]
		 * @param height 高さ [dot]
		 */
		public ImageData(byte[] data, int width, int height) {
			this.mData = data;
			this.mWidth = width;
			this.mHeight = height;
		}
	}
	
	/**
	 * コンストラクタ
	 * 
	 * @param encoding 文字エンコーディング
	 */
	public ConvertTmT82(String encoding) {
		super(encoding);
		// Exact, case-sensitive name match selects one code-page flag on mEncoding; any other name
		// leaves the flags as the base constructor set them.
		if (encoding.equals("ISO-8859-1")) {
			mEncoding.setPC858(true);
		} else if (encoding.equals("GB2312")) {
			mEncoding.setGB2312(true);
		} else if (encoding.equals("BIG5")) {
			mEncoding.setBIG5(true);
		} else if (encoding.equals("MS932")) {
			mEncoding.setSJIS(true);
		} else if (encoding.equals("TIS620")) {
			mEncoding.setTIS620(true);
		} else if (encoding.equals("CP864")) {
			mEncoding.setCP864(true);
		}
	}
	
	/**
	 * 改行コード付加処理
	 * @param byteArray 命令列
	 * @return 命令列
	 */
	private List<byte[]> addCrLf(List<byte[]> byteArray) {
		// Merges CR LF into the last chunk instead of adding a new chunk, by copying that chunk
		// into a fresh stream and replacing the element. Callers must check that the list is
		// non-empty: on an empty list the index is -1 and get throws IndexOutOfBoundsException.
		// The empty catch exists only because ByteArrayOutputStream.write(byte[]) declares
		// IOException.
		int index = byteArray.size() - 1;
		ByteArrayOutputStream cmdStream = new ByteArrayOutputStream();
		try {
			cmdStream.write(byteArray.get(index));
		} catch (IOException e) {
		}
		cmdStream.write(CR);
		cmdStream.write(LF);
		byteArray.set(index, cmdStream.toByteArray());
		return byteArray;
	}
	
	/**
	 * ロゴの左マージン変更処理
	 * @param byteArray 命令列
	 * @param margin 左マージン
	 * @return 命令列
	 */
	private List<byte[]> changeLeftMargin(List<byte[]> byteArray, final int margin) {
		// When the base class says logo margins must not change, nothing is appended, so every
		// clear/restore pair around logo and image output becomes a no-op.
		if (!isChangeLogoMargin()) {
			// 左マージン変更不要
			return byteArray;
		}
		
		// 左マージンをGS L nL nHで変更する
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bos.write(GS);
		bos.write('L');
		// Margin is sent low byte first, e.g. 300 gives 300%256=44 then 300/256=1. Non-positive
		// values send 0,0, and 65535 or more is clamped to 0xFF,0xFF.
		if (margin <= 0) {
			bos.write((byte) 0x0);
			bos.write((byte) 0x0);
		} else if (65535 > margin) {
			bos.write((byte) (margin % 256));
			bos.write((byte) (margin / 256));
		} else {
			bos.write((byte) 0xFF);
			bos.write((byte) 0xFF);
		}
		
		byteArray.add(bos.toByteArray());
		return byteArray;
	}

	/* (非 Javadoc)
	 * @see jp.co.dradania.vx.framework.device.lineprintertools.LinePrinterConvertBase#cutPaper(List, int)
	 */
	@Override
	public List<byte[]> cutPaper(List<byte[]> byteArray, final int feedLine) {
		// ESC m
		byteArray.add(new byte[] {ESC, 'm'});
		// feedLine is not read; the same two-byte ESC m command is appended every time.
		return byteArray;
	}

	/* (非 Javadoc)
	 * @see jp.co.dradania.vx.framework.device.lineprintertools.LinePrinterConvertBase#feedLines(List, int)
	 */
	@Override
	public List<byte[]> feedLines(List<byte[]> byteArray, final int lineCount) {
		// ESC d n
		Integer value = 0;
		// Count is clamped to one byte: 300 becomes 255 and -2 becomes 0. byteValue turns 255 into
		// -1, which has the same 0xFF bit pattern.
		if(lineCount <= 0){
			value = 0;
		}else if(lineCount >= 255){
			value = 255;
		}else{
			value = lineCount;
		}
		byteArray.add(new byte[] {ESC, 'd', value.byteValue()});
		return byteArray;
	}

	/* (非 Javadoc)
	 * @see jp.co.dradania.vx.framework.device.lineprintertools.LinePrinterConvertBase#feedUnits(List, int)
	 */
	@Override
	public List<byte[]> feedUnits(List<byte[]> byteArray, final int unitCount) {
		// ESC J n
		Integer value = 0;
		// Same 0..255 clamping as feedLines, e.g. 40 gives ESC J 40.
		if(unitCount <= 0) {
			value = 0;
		} else if(unitCount >= 255) {
			value = 255;
		} else {
			value = unitCount;
		}
		byteArray.add(new byte[] {ESC, 'J', value.byteValue()});
		return byteArray;
	}

	/* (非 Javadoc)
	 * @see jp.co.dradania.vx.framework.device.lineprintertools.LinePrinterConvertBase#fontSelect(List, int)
	 */
	@Override
	public List<byte[]> fontSelect(List<byte[]> byteArray, final int fontNo) {
		// ESC M n
		if (1 <= fontNo && fontNo <= 2) {
			// Only fontNo 1 or 2 produces output: 1 maps to index 0 and 2 to index 1. Any other
			// value leaves mFont and the list untouched.
			switch(fontNo) {
				case 2: mFont = 1;break;
				default: mFont = 0;break;
			}
			byteArray.add(new byte[] {ESC, 'M', (byte) mFont});
		}
		return byteArray;
	}

	/* (非 Javadoc)
	 * @see jp.co.dradania.vx.framework.device.lineprintertools.LinePrinterConvertBase#openDrawer(List, int)
	 */
	@Override
	public List<byte[]> openDrawer(List<byte[]> byteArray, final int pinNo) {
		int pin = 0;
		// Pin numbers other than 0 or 1 fall back to 0; the two trailing parameter bytes are
		// fixed, and both equal 100.
		if(pinNo == 1 || pinNo == 0) {
			pin = pinNo;
		} else {
			pin = 0;
		}
		byteArray.add(new byte[] {ESC, 'p', (byte) pin, 0x64, 100});
		return byteArray;
	}

	/* (非 Javadoc)
	 * @see jp.co.dradania.vx.framework.device.lineprintertools.LinePrinterConvertBase#printBitmap(List, int)
	 */
	@Override
	public List<byte[]> printBitmap(List<byte[]> byteArray, final int bitmapNo) {
		// A cached image takes precedence over a printer-stored image with the same number, so
		// registering number 3 with setBitmap hides stored image 3.
		if (imageMap.containsKey(bitmapNo)) {
			// setBitmapで登録済みの画像を、GS v 0命令で出力する。
			// GS v 0 m xL xH yL yH [data]
			
			if (byteArray.size() > 0) {
				// 命令が一つでも入っている場合には、後ろに改行コードを追加する
				byteArray = addCrLf(byteArray);
			}
			
			// 画像イメージ
			ImageData image = imageMap.get(bitmapNo);
			
			// Width goes in bytes and height in dots, each low byte first: a 384x500 image gives
			// 48,0 (384/8) then 244,1.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bos.write(GS);
			bos.write('v');
			bos.write('0');
			bos.write('0');
			bos.write(image.mWidth / 8 % 256);
			bos.write(image.mWidth / 8 / 256);
			bos.write(image.mHeight % 256);
			bos.write(image.mHeight / 256);
			// Margin clear, image and margin restore are appended as separate chunks, in that
			// order, after the optional CR LF. changeLeftMargin changes the list in place, so its
			// return value can be ignored.
			try {
				bos.write(image.mData);
				
				// 左マージンをクリアする
				this.changeLeftMargin(byteArray, 0);
				byteArray.add(bos.toByteArray());
				// 最後に左マージンを再設定する
				this.changeLeftMargin(byteArray, this.getLeftMargin());
			} catch (IOException e) {
			}
			
			return byteArray;
		} else {
			// bitmapNo (1-10) に応じてプリンタに登録されている画像を FS p n m で出力する
			if (bitmapNo < 1 || 10 < bitmapNo) {
				// 無効な画像番号が渡された場合
				return byteArray;
			}
			
			// The stored image number goes into the third byte unchanged, followed by a fixed
			// 0x30. Unlike the cached path, no CR LF is added first.
			byte[] cmd = new byte[] {FS, 'p', (byte) bitmapNo, 0x30};
			
			
			// 左マージンをクリアする
			this.changeLeftMargin(byteArray, 0);
			byteArray.add(cmd);
			// 最後に左マージンを再設定する
			this.changeLeftMargin(byteArray, this.getLeftMargin());
		}
		
		return byteArray;
	}

	/* (非 Javadoc)
	 * @see jp.co.dradania.vx.framework.device.lineprintertools.LinePrinterConvertBase#printBottomLogo(List)
	 */
	@Override
	public List<byte[]> printBottomLogo(List<byte[]> byteArray) {

		// 左マージンをクリアする
		this.changeLeftMargin(byteArray, 0);
		// Prints stored image 2 with a 0 mode byte; printTopLogo uses image 1 in the same margin
		// wrapper.
		byteArray.add(new byte[] {FS, 'p', 0x02, 0x00});
		// 最後に左マージンを再設定する
		this.changeLeftMargin(byteArray, this.getLeftMargin());
		return byteArray;
	}

	/* (非 Javadoc)
	 * @see jp.co.dradania.vx.framework.device.lineprintertools.LinePrinterConvertBase#printCrLf(List)
	 */
	@Override
	public List<byte[]> printCrLf(List<byte[]> byteArray) {
		// On a non-empty list the CR LF is merged into the last chunk, so the list grows only when
		// it was empty.
		if (byteArray.size() > 0) {
			return addCrLf(byteArray);
		} else {
			byteArray.add(new byte[] {CR, LF});
			return byteArray;
		}
	}
	
	/* (非 Javadoc)
	 * @see jp.co.dradania.vx.framework.device.lineprintertools.LinePrinterConvertBase#printCrLf(List, java.lang.String)
	 */
	@Override
	public List<byte[]> printCrLf(List<byte[]> byteArray, String escCode) {
		// Only these eight escape types produce a line break; any other code leaves the list
		// unchanged, and a null code throws NullPointerException.
		if (escCode.equals(EscType.ESC_P.toString())
			|| escCode.equals(EscType.ESC_FP.toString())
			|| escCode.equals(EscType.ESC_SP.toString())
			|| escCode.equals(EscType.ESC_LF.toString())
			|| escCode.equals(EscType.ESC_UF.toString())
			|| escCode.equals(EscType.ESC_B.toString())
			|| escCode.equals(EscType.ESC_TL.toString())
			|| escCode.equals(EscType.ESC_BL.toString())) {
			return this.printCrLf(byteArray);
		} else {
			return byteArray;
		}
	}

	/* (非 Javadoc)
	 * @see jp.co.dradania.vx.framework.device.lineprintertools.LinePrinterConvertBase#printNormal(List, java.lang.String)
	 */
	@Override
	public List<byte[]> printNormal(List<byte[]> byteArray, final String textStr) {
		// An empty string appends nothing; null throws at length().
		if (textStr.length() == 0) {
			return byteArray;
		}
		
		// command生成
		StringBuilder sb = new StringBuilder(128);
		
		// text holds the unconsumed remainder and len its length. Each pass consumes one of three
		// things: the text before the next ESC, a lone ESC, or the span whose length escAnalyze
		// reports.
		String text = textStr;
		int len = text.length();
		while (len > 0) {
			int idx = text.indexOf(ESC);
			if ( -1 == idx) {
				sb.append(text);
				text = "";
				len = 0;
				continue;
			} else if (0 == idx) {
				// 先頭
				List<String> cmdColl = escAnalyze(text);
				// Fewer than three parts means the sequence was not recognised: the ESC is copied
				// literally and scanning resumes at the next character.
				if (cmdColl.size() < 3) {
					sb.append(text.substring(0, 1));
					text = text.substring(1);
					len = text.length();
					continue;
				}
				
				// Parts as used below: 0 is the type, compared against EscType names; 1 is the
				// full matched text, whose length is skipped; 2 is a flag, where "!" means off; 3
				// is the numeric argument for UC, HC and VC.
				String cmd = cmdColl.get(0);
				if (cmd.equals(EscType.ESC_BC.toString())) {
					// 文字スタイル 太字
					String argument = cmdColl.get(2);
					// "!" gives ESC E 0 and anything else gives ESC E 1; %c with char 0 puts a NUL
					// into the string, which getBytes encodes later.
					char b = (argument.equals("!") ? (char) 0 : (char) 1);
					sb.append(String.format("%cE%c", ESC, b));
				} else if (cmd.equals(EscType.ESC_UC.toString())) {
					// 文字スタイル 下線
					int ul = 0;
					// "!" gives 0. Otherwise part 3 above 1 gives 2, and empty or at most 1 gives
					// 1, e.g. "3" produces ESC - 2. Non-numeric text throws NumberFormatException.
					if (!cmdColl.get(2).equals("!")) {
						String argument3 = cmdColl.get(3);
						if (argument3.length() > 0 && Integer.valueOf(argument3) > 1) {
							ul = 2;
						} else {
							ul = 1;
						}
					}
					sb.append(String.format("%c-%c", ESC, (char) ul));
				} else if (cmd.equals(EscType.ESC_IC.toString())
					|| cmd.equals(EscType.ESC_RC.toString())) {
					// IC(斜体) RC(回転) は出力しない
				} else if (cmd.equals(EscType.ESC_RVC.toString())) {
					// RVC 反転印字(TM-Tができる実装)
					char b = (char) (cmdColl.get(2).equals("!") ? 0 : 1);
					// Same "!" rule as bold, sent as GS B 0 or GS B 1.
					sb.append(String.format("%cB%c", GS, b));
				} else if (cmd.equals(EscType.ESC_SC.toString())) {
					// SC 濃度
				} else if (cmd.equals(EscType.ESC_1C.toString())) {
					// 文字スタイル 標準
					mWidth = 1;
					mHeight = 1;
					// The size byte holds (width-1) in its high nibble and (height-1) in its low
					// nibble, so 0x10 is double width, 0x01 double height and 0x11 both.
					sb.append(String.format("%c!%c", GS, (byte) 0));
				} else if (cmd.equals(EscType.ESC_2C.toString())) {
					// 文字スタイル 水平2倍(TM-Tができる実装)
					mWidth = 2;
					mHeight = 1;
					sb.append(String.format("%c!%c", GS, (byte) 0x10));
				} else if (cmd.equals(EscType.ESC_3C.toString())) {
					// 文字スタイル 垂直2倍(TM-Tができる実装)
					mWidth = 1;
					mHeight = 2;
					sb.append(String.format("%c!%c", GS, (byte) 0x01));
				} else if (cmd.equals(EscType.ESC_4C.toString())) {
					// 文字スタイル 垂直水平2倍(TM-Tができる実装)
					mWidth = 2;
					mHeight = 2;
					sb.append(String.format("%c!%c", GS, (byte) 0x11));
				} else if (cmd.equals(EscType.ESC_HC.toString())) {
					// 文字スタイル 水平n倍
					int w = Integer.valueOf(cmdColl.get(3));
					// Values outside 1..8 reset width to 1. With width 3 and a current height of
					// 2, the byte is ((3-1)<<4)|(2-1)=0x21.
					if (1 <= w && w <= 8) {
						mWidth = w;
					} else {
						mWidth = 1;
					}
					char c = (char) (((mWidth - 1) << 4) | (mHeight - 1));
					sb.append(String.format("%c!%c", GS, c));
				} else if (cmd.equals(EscType.ESC_VC.toString())) {
					// 文字スタイル 垂直n倍
					int h = Integer.valueOf(cmdColl.get(3));
					// Mirrors HC for the vertical axis; width 1 and h=4 give 0x03.
					if (1 <= h && h <= 8) {
						mHeight = h;
					} else {
						mHeight = 1;
					}
					char c = (char) (((mWidth - 1) << 4) | (mHeight - 1));
					sb.append(String.format("%c!%c", GS, c));
				} else if (cmd.equals(EscType.ESC_FC.toString())) {
					// フォント選択(未実装)
				} else if (cmd.equals(EscType.ESC_CA.toString())) {
					// 印字位置（中央）
				} else if (cmd.equals(EscType.ESC_RA.toString())) {
					// 印字位置（右寄せ）
				} else if (cmd.equals(EscType.ESC_LA.toString())) {
					// 印字位置（左寄せ）
				} else if (cmd.equals(EscType.ESC_N.toString())) {
					// ESC N 文字スタイル、印字位置とリセット共通仕様
					// 標準文字サイズ
					mWidth = 1; mHeight = 1;
					// Resets size, bold, underline and reverse together, and clears mWidth/mHeight
					// so that later HC or VC sequences start from 1.
					sb.append(String.format("%c%c%c", GS, '!', 0));
					// 強調解除
					sb.append(String.format("%cE%c", ESC, 0));
					// 下線解除
					sb.append(String.format("%c-%c", ESC, 0));
					// 反転印字解除
					sb.append(String.format("%cB%c", GS, 0));
				} else if (cmd.equals(EscType.ESC_TBC.toString())) {
					// 書式領域の線の種類
				} else if (cmd.equals(EscType.ESC_TPC.toString())) {
					// 書式領域の水平及び垂直印字位置
				} else if (cmd.equals(EscType.ESC_STC.toString())) {
					// 行頭タブ位置をクリヤ
				}
				
				// The matched text is skipped for every type, so recognised types with no branch
				// body are consumed and produce no bytes.
				int cmdLen = cmdColl.get(1).length();
				text = text.substring(cmdLen);
			} else {
				// Copies the plain text before the ESC; the next pass then finds the ESC at index
				// 0.
				sb.append(text.substring(0, idx));
				text = text.substring(idx);
			}
			len = text.length();
		}
		
		// 印刷文字列
		String printTxt = sb.toString();
		// All converted text, control characters included, becomes one chunk through the base
		// getBytes; an empty result appends nothing.
		byte[] printTmp = this.getBytes(printTxt);
		if (printTmp.length > 0) {
			byteArray.add(printTmp);
		}
		
		return byteArray;
	}

	/* (非 Javadoc)
	 * @see jp.co.dradania.vx.framework.device.lineprintertools.LinePrinterConvertBase#printTopLogo(List)
	 */
	@Override
	public List<byte[]> printTopLogo(List<byte[]> byteArray) {

		// 左マージンをクリアする
		this.changeLeftMargin(byteArray, 0);
		byteArray.add(new byte[] {FS, 'p', 0x01, 0x00});
		// 最後に左マージンを再設定する
		this.changeLeftMargin(byteArray, this.getLeftMargin());
		return byteArray;
	}

	/* (非 Javadoc)
	 * @see jp.co.dradania.vx.framework.device.lineprintertools.LinePrinterConvertBase#setBitmap(int, Bitmap)
	 */
	@Override
	public byte[] setBitmap(final int bitmapNo, final Bitmap bmp) {
		// null unregisters the number. Otherwise the image is converted through bmp2gray and
		// gray2imgX and cached with its dot size. The empty return means registration sends
		// nothing; output happens in printBitmap.
		if (null==bmp) {
			imageMap.remove(bitmapNo);
		} else {
			int width = bmp.getWidth();
			int height = bmp.getHeight();
			byte[] imageData = gray2imgX(width, height, bmp2gray(bmp), 200);
			imageMap.put(bitmapNo, new ImageData(imageData, width, height));
		}
		return new byte[0];
	}

	/* (非 Javadoc)
	 * @see jp.co.dradania.vx.framework.device.lineprintertools.LinePrinterConvertBase#setBitmap(Bitmap[])
	 */
	@Override
	public byte[] setBitmap(Bitmap[] bmp) {

		// Builds one FS q command that carries every image in the array. The count byte is the
		// array length, of which write(int) keeps only the low 8 bits.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bos.write(FS);
		bos.write('q');
		bos.write(bmp.length);
		for(int i = 0;i < bmp.length;i++) {
			try {
				// Both sizes are sent in 8-dot units, low byte first: 200x120 gives 25,0,15,0. The
				// data comes from gray2imgY.
				int width = bmp[i].getWidth();
				int height = bmp[i].getHeight();
				bos.write(width / 8 % 256);
				bos.write(width / 8 / 256);
				bos.write(height / 8 % 256);
				bos.write(height / 8 / 256);
				byte[]imageData = gray2imgY(width, height, bmp2gray(bmp[i]), 200);
				bos.write(imageData);
			} catch (IOException e) {
			}
		}
		return bos.toByteArray();
	}

	/*
	 * (非 Javadoc)
	 * @see jp.co.dradania.vx.framework.device.lineprintertools.LinePrinterConvertBase#twoDimensionCode(java.util.List, jp.co.dradania.vx.framework.device.lineprintertools.LinePrinterConvertBase.BarCodeSymbology, int, int, int, int, int, jp.co.dradania.vx.framework.device.lineprintertools.LinePrinterConvertBase.BarCodeAlignment, java.lang.String)
	 */
	@Override
	public List<byte[]> twoDimensionCode(List<byte[]> byteArray,
			BarCodeSymbology barcodeSymb, int digit, int version, int cellWidth,
			int cellHeight, int align, BarCodeAlignment barcodeAlign, String dataStr) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		QREncode qr = new QREncode(mEncoding);
		int i;
		int [] widthBuf;
		int [] heightBuf;
		byte [] bitbuf;
		byte width;
		int height;
		int maxRows = 24;

		getBytes(bos.toString());

		widthBuf  = new int[1];
		heightBuf = new int[1];
		// getBufSize returns the buffer length and passes the symbol's row width and row count
		// back through the one-element arrays.
		bitbuf  = new byte[qr.getBufSize(version, widthBuf, heightBuf)];

		qr.DevelopQRCode(dataStr, bitbuf, version);
		// width serves as the number of bytes per row, both in arraycopy and in the raster header.
		width = (byte) widthBuf[0];
		height = heightBuf[0];

		// 行の送り量を0に設定
		bos.write(ESC);
		bos.write('3');
		bos.write(0);
		byteArray.add(bos.toByteArray());
		bos.reset();

		i = 0;
		//----------------------------------------------
		// 出力すべき高さが無くなるまでループ
		//----------------------------------------------
		while(height > 0) {
			//----------------------------------------------
			// 印刷用のワークエリアを設定
			//----------------------------------------------
			byte [] printwk = new byte[maxRows*width];

			//----------------------------------------------
			// 出力する高さを設定
			//----------------------------------------------
			byte rows = (byte) maxRows;
			// Rows are sent in bands of up to 24, e.g. 57 rows give bands of 24, 24 and 9. Band i
			// starts at byte i*24*width of bitbuf.
			if(height < maxRows) {
				rows = (byte)(height & 0xff);
			}

			System.arraycopy(bitbuf, i*maxRows*width, printwk, 0, width*rows);
			height -= maxRows;

			i++;
			// 印字位置を設定 (ESC $ nL nH)
			bos.write(ESC);
			bos.write('$');
			// ESC $ with getLeftMergin(version) as the low byte and 0 as the high byte places each
			// band at the same column.
			bos.write(qr.getLeftMergin(version));
			bos.write(0);
			byteArray.add(bos.toByteArray());
			bos.reset();

			// BMPを印刷
			twoDimensionCodeLine(byteArray, printwk, width, rows);
		}

		bos.reset();
		// 行の送り量を初期化
		bos.write(ESC);
		bos.write('2');
		byteArray.add(bos.toByteArray());
		
		return byteArray;
	}
	
	/**
	 * Appends one raster band as GS v 0, with width in bytes and height in rows, and ends it with
	 * LF in the same chunk. The margin-restore chunk follows it.
	 */
	public List<byte[]> twoDimensionCodeLine(List<byte[]> cmdList, byte[] imageData, int width, int height) {

		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		bos.write(GS);
		bos.write('v');
		bos.write('0');
		bos.write('0');
		bos.write(width % 256);
		bos.write(width / 256);
		bos.write(height % 256);
		bos.write(height / 256);
		try {
			bos.write(imageData);
			bos.write(LF);
			cmdList.add(bos.toByteArray());
			// 最後に左マージンを再設定する
			this.changeLeftMargin(cmdList, this.getLeftMargin());
		} catch (IOException e) {
		}

		return cmdList;
	}
	
	/*
	 * (非 Javadoc)
	 * @see jp.co.dradania.vx.framework.device.lineprintertools.LinePrinterConvertBase#barCode(java.util.List, jp.co.dradania.vx.framework.device.lineprintertools.LinePrinterConvertBase.BarCodeSymbology, int, int, jp.co.dradania.vx.framework.device.lineprintertools.LinePrinterConvertBase.BarCodeAlignment, jp.co.dradania.vx.framework.device.lineprintertools.LinePrinterConvertBase.BarCodeTextPosition, java.lang.String)
	 */
	@Override
	public List<byte[]> barCode(List<byte[]> byteArray, BarCodeSymbology barcodeSymb,
			int digit, int barHeight, BarCodeAlignment barcodeAlign,
			BarCodeTextPosition barcodeText, String dataStr) {
		// codeWidth is the character count of dataStr, and both the length byte and the validation
		// loop use it to index dataRaw.
		int barcodeType = 0;
		byte[] dataRaw = getBytes(dataStr);
		Integer codeWidth = dataStr.length();
		Integer codeHeight = barHeight;
		// This value is written as the GS w byte: 3 for UPC and JAN symbols, 2 for all others.
		Integer codeAlign = 2;
		
		switch (barcodeSymb) {

			case BAR_UPCA:
				// Length windows: UPC-A and UPC-E accept 11-12 characters, JAN8 7-8 and JAN13
				// 12-13; ITF needs an even, non-zero count, and the rest need at least one.
				// Outside a window the type stays 0 and nothing is appended.
				if (11 <= codeWidth && codeWidth <= 12) {
					barcodeType = 65;
					codeAlign = 3;
				}

				break;

			case BAR_UPCE:
				if (11 <= codeWidth && codeWidth <= 12) {
					barcodeType = 66;
					codeAlign = 3;
				}

				break;

			case BAR_JAN8:
				if (7 <= codeWidth && codeWidth <= 8) {
					barcodeType = 68;
					codeAlign = 3;
				}

				break;

			case BAR_JAN13:
				if (12 <= codeWidth && codeWidth <= 13) {
					barcodeType = 67;
					codeAlign = 3;
				}
				break;
				
			case BAR_ITF:
				if (1 <= codeWidth && codeWidth % 2 == 0) {
					barcodeType = 70;
				}
				break;

			case BAR_CODABAR:
				if (1 <= codeWidth) {
					barcodeType = 71;
				}
				break;

			case BAR_CODE39:
				if (1 <= codeWidth) {
					barcodeType = 69;
				}
				break;

			case BAR_CODE93:
				if (1 <= codeWidth) {
					barcodeType = 72;
				}
				break;

			case BAR_CODE128:
				if (1 <= codeWidth) {
					barcodeType = 73;
				}
				break;

			default:
				barcodeType = 0;
		}

		if (0 != barcodeType) {
			Integer position;
			Integer width = codeAlign;
			Integer height = codeHeight;
			ByteArrayOutputStream cmdStream = new ByteArrayOutputStream();

			// GS f n 印字フォント指定 n=0 の場合A、1 の場合B
			cmdStream.write(GS);
			cmdStream.write('f');
			// GS f 0 selects font A for the printed digits.
			cmdStream.write(0);

			// GS H n HRI文字印字位置の設定
			// n=0 印字なし、1 上部印字、2 下部印字
			cmdStream.write(GS);
			cmdStream.write('H');

			// The HRI position byte is 1 for above, 2 for below, and 0 for none or any other
			// value.
			switch (barcodeText) {

				// 上
				case BAR_ABOVE:
					position = 1;
					break;

				// 下
				case BAR_BELOW:
					position = 2;
					break;

				// 印字なし
				case BAR_NONE:
				default:
					position = 0;
					break;
			}

			// position
			cmdStream.write(position);
			// GS h n バーコードの高さ
			cmdStream.write(GS);
			cmdStream.write('h');
			cmdStream.write(height.byteValue());
			// GS w n バーコードの幅
			cmdStream.write(GS);
			cmdStream.write('w');
			cmdStream.write(width.byteValue());
			// GS k m n バーコードの印字
			cmdStream.write(GS);
			cmdStream.write('k');
			cmdStream.write(barcodeType);
			// データ長
			cmdStream.write(codeWidth.byteValue());
			
			boolean Err=false;
			// Allowed bytes: UPC, JAN and ITF accept digits only; CODE39 accepts digits, A-Z,
			// space and $%+-./; CODABAR accepts digits, A-D and $%+-./:; CODE93 and CODE128 reject
			// only negative bytes. "AB-1" passes as CODE39, while "ab" fails at 0x61.
			for (int i = 0; i < codeWidth; i++) {
				switch (barcodeType) {
					case 65: // 'A'
					case 67: // 'C'
					case 68: // 'D'
						if (dataRaw[i] < 0x30 || 0x39 < dataRaw[i]) {
							Err = true;
						}

						break;

					case 66: // 'B'
						if (dataRaw[i] < 0x30 || 0x39 < dataRaw[i]) {
							Err = true;
						}
						break;

					case 69: // 'E'
						if ((0x30 <= dataRaw[i] && dataRaw[i] <= 0x39)
								|| (0x41 <= dataRaw[i] && dataRaw[i] <= 0x5a)
								|| dataRaw[i] == 0x20 || dataRaw[i] == 0x24
								|| dataRaw[i] == 0x25 || dataRaw[i] == 0x2b
								|| dataRaw[i] == 0x2d || dataRaw[i] == 0x2e
								|| dataRaw[i] == 0x2f) {
						}
						else
							{
							Err = true;
							}
						break;

					case 70: // 'F'
						if (dataRaw[i] < 0x30 || 0x39 < dataRaw[i]) {
							Err = true;
						}
						break;

					case 71: // 'G'
						if (0x30 <= dataRaw[i] && dataRaw[i] <= 0x39) {
						} else if (0x41 <= dataRaw[i] && dataRaw[i] <= 0x44) {
						} else if (dataRaw[i] == 0x24) {
						} else if (dataRaw[i] == 0x25) {
						} else if (dataRaw[i] == 0x2b) {
						} else if (dataRaw[i] == 0x2d) {
						} else if (dataRaw[i] == 0x2e) {
						} else if (dataRaw[i] == 0x2f) {
						} else if (dataRaw[i] == 0x3a) {
						}
						else
							{
							Err = true;
							}
						break;

					case 72: // 'H'
						if (dataRaw[i] < 0) {
						Err = true;
						}
						break;

					case 73: // 'I'
						if (dataRaw[i] < 0) {
						Err = true;
						}
						break;
					
					default:
						Err = true;
				}
				
				// On the first bad byte the whole command is discarded, so the chunk appended
				// below is empty.
				if(Err) {
					// エラーコードが検出されたら出力文字列を初期化してループを抜け出す
					cmdStream.reset();
					break;
				} else {
					cmdStream.write(dataRaw[i]);
				}
			}

			// CR LF is merged into the previous chunk even when validation discarded the barcode.
			if (byteArray.size() > 0) {
				byteArray = addCrLf(byteArray);
			}

			byteArray.add(cmdStream.toByteArray());
		}

		return byteArray;
	}

}
