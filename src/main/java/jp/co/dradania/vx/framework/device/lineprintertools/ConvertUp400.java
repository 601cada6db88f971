/*
 * Turns generic print operations (text with embedded escape sequences, barcodes, QR codes, stored
 * or built-in logos, feeds, cuts and drawer kicks) into ESC, GS and FS byte commands. Most methods
 * append each command as a byte array to the caller's list and return that same list. The
 * constructor sets an encoding flag on mEncoding, which is later handed to QREncode. A bitmap
 * stored by setBitmap(bank, bitmap) is kept in imageMap until printBitmap sends it. The size
 * multipliers set in printNormal carry over between calls, and logo output is wrapped in
 * changeLeftMargin calls that zero the left margin and then restore it.
 */
package jp.co.dradania.vx.framework.device.lineprintertools;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * プリンタコマンド変換(UP400用)
 */
public class ConvertUp400 extends LinePrinterConvertBase {

    // ビットイメージデータ
    protected HashMap<Integer, ImageData> imageMap = new HashMap<Integer, ImageData>();

    /**
     * Control bytes used as command prefixes and line ends throughout the converter.
     */
    private static final byte ESC = (byte) 0x1b;
    private static final byte FS = (byte) 0x1c;
    private static final byte GS = (byte) 0x1d;
    private static final byte LF = (byte) 0x0a;
    private static final byte CR = (byte) 0x0d;

    /**
     * Current horizontal and vertical character multipliers, each kept in 1..8 by printNormal and
     * reused when only one of them changes.
     */
    private int mWidth = 1;
    private int mHeight = 1;
    private int mFont = 0; // デフォルト文字フォントA

    /**
     * コンストラクタ
     *
     * @param encodeTo	符号化方式
     */
    public ConvertUp400(String encodeTo) {
    	// Encoding names are matched exactly and case-sensitively, so any other name, such as
    	// "UTF-8" or "gb2312", leaves every flag set here untouched.
    	super(encodeTo);
    	// 符号化方式に応じたテーブルを決定
    	if (encodeTo.equals("ISO-8859-1")) {        // ISO-8859-1
    		mEncoding.setPC858(true);
        } else if (encodeTo.equals("GB2312")) {     // GB2312
        	mEncoding.setGB2312(true);
        } else if (encodeTo.equals("BIG5")) {       // BIG5
        	mEncoding.setBIG5(true);
        } else if (encodeTo.equals("MS932")) {      // MS932（SJIS)
        	mEncoding.setSJIS(true);
        } else if (encodeTo.equals("TIS620")) {     // TIS-620
        	mEncoding.setTIS620(true);
        } else if (encodeTo.equals("CP864")) {      // CP864
        	mEncoding.setCP864(true);
        }
    }

    /**
     *  リストの最後の要素にCRLFを追加
     *
     * @param strings	印刷データ
     * @return	CRLF付加後のリスト
     */
    private List<byte[]> addCrLf(List<byte[]> strings){
    	// The CR LF is merged into the last entry rather than added as a new one. For a list
    	// holding {0x41,0x42}, that entry becomes {0x41,0x42,0x0d,0x0a}. Callers check that the
    	// list is non-empty before calling.
    	int len = strings.size();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			buf.write(strings.get(len - 1));
		} catch (IOException e) {}
		buf.write(CR);
		buf.write(LF);
		strings.set(len - 1, buf.toByteArray());
    	return strings;
    }


    /**
     * Stores a converted image per bank instead of sending it, so the returned array is always
     * empty and the data leaves only through printBitmap.
     */
    @Override
    public byte[] setBitmap(int bank, Bitmap bitmap) {
        // A null bitmap removes the bank, so printBitmap falls back to the built-in logo for banks
        // 1..10 or emits nothing.
        if (bitmap == null) {
            imageMap.remove(bank);
        } else {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            byte[] grayData = bmp2gray(bitmap);
            byte[] androidData = gray2imgX(width, height, grayData, 200);
            imageMap.put(bank, new ImageData(androidData, width, height));
        }
        return new byte[0];
    }

    /**
     * Builds one FS q block for every bitmap in the array. The count byte is followed, for each
     * image, by width/8 and height/8 as two little-endian bytes and then its gray2imgY data. For a
     * 384x240 image the size bytes are 48,0,30,0.
     */
    @Override
    public byte[] setBitmap(Bitmap[] bitmap){
        ByteArrayOutputStream bitmapByte = new ByteArrayOutputStream();
        bitmapByte.write(FS);
        bitmapByte.write(0x71);
        // Only the low 8 bits of the array length are written by ByteArrayOutputStream.write(int).
        bitmapByte.write(bitmap.length);
        for (int ii = 0; ii < bitmap.length; ii++) {
            try {
                int x = bitmap[ii].getWidth();
                int y = bitmap[ii].getHeight();
                bitmapByte.write((x / 8) % 256);
                bitmapByte.write((x / 8) / 256);
                bitmapByte.write((y / 8) % 256);
                bitmapByte.write((y / 8) / 256);
                bitmapByte.write(gray2imgY(x, y, bmp2gray(bitmap[ii]), 200));
            } catch (IOException e) {
                //戻り値だけを返すメソッドなので例外は無視
            }
        }
        return bitmapByte.toByteArray();
    }

    /**
     * Appends a GS k barcode block, or returns the list unchanged when the symbology or data
     * length is rejected. The digits of "4901234567894" with BAR_JAN13 pass the 12..13 length
     * check and select 0x43, giving GS f 0, GS H n, GS h height, then GS k 0x43 13 followed by the
     * 13 digit bytes.
     */
    @Override
    public List<byte[]> barCode(List<byte[]> strings, BarCodeSymbology symbology, int rotation, int height,
                       BarCodeAlignment align, BarCodeTextPosition textPosition, String data) {

        byte[] dataByte = getBytes(data);
        Integer length = data.length();

        // Zero means rejected. Each case sets its command byte only when the character count of
        // data is in range, and ITF needs an even count such as 2, 4 or 6.
        int type = 0;
        switch (symbology) {
            case BAR_UPCA:  // 0x41 固定
                if ((11 <= length) && (length <= 12))
                    type = 0x41;
                break;
            case BAR_UPCE:  // 0x42 固定
            	if ((11 <= length) && (length <= 12))
            		type = 0x42;
            	break;
            case BAR_JAN8:  // 0x44 固定
            	if ((7 <= length) && (length <= 8))
                    type = 0x44;
            	break;
            case BAR_JAN13: // 0x43 固定
            	if ((12 <= length) && (length <= 13))
            		type = 0x43;
            	break;
            case BAR_ITF:   // 0x46 数字のみ、2の倍数桁
            	if ((1 <= length) && (0 == length % 2))
            		type = 0x46;
            	break;
            case BAR_CODE39: // 0x45
            	if (1 <= length)
            		type = 0x45;
            	break;
            case BAR_CODE93: // 制限なし？
            	if (1 <= length)
            		type = 0x48;
            	break;
            case BAR_CODABAR: // 0x47
            	if (1 <= length)
            		type = 0x47;
            	break;
            case BAR_CODE128: // CODE128(SETC)
            	if (1 <= length)
            		type = 0x49;
            	break;
            default:
            	break;
        }

        if (type == 0) {
            return strings;
        }

        ByteArrayOutputStream bitmapByte = new ByteArrayOutputStream();
        bitmapByte.write(GS);
        bitmapByte.write(0x66);
        bitmapByte.write(0x00);

        bitmapByte.write(GS);
        bitmapByte.write(0x48);
        // Any position other than above or below is sent as 0x00.
        switch (textPosition) {
            case BAR_ABOVE:
            	bitmapByte.write(0x01);
            	break;
            case BAR_BELOW:
            	bitmapByte.write(0x02);
            	break;
            default: // default "なし" とする
            	bitmapByte.write(0x00);
            	break;
        }

        Integer barHeight = height;
        bitmapByte.write(GS);
        bitmapByte.write(0x68);
        // byteValue keeps only the low 8 bits, so a height of 300 is sent as 44.
        bitmapByte.write(barHeight.byteValue());

        bitmapByte.write(GS);
        bitmapByte.write(0x6b);
        bitmapByte.write(type);

        bitmapByte.write(length.byteValue());

        int index;
        boolean abandon;
        // Checks each byte against the character set of the chosen type. Bytes are signed, so the
        // 0 <= test for 0x48 and 0x49 accepts only 0x00..0x7F.
        for (index = 0; index < length; ++index) {
            abandon = false;
            switch(type){
                case 0x41: // fall through
                case 0x42: // fall through
                case 0x43: // fall through
                case 0x44: // fall through
                case 0x46:  // 数字のみ
                	if ((0x30 <= dataByte[index]) && (dataByte[index] <= 0x39))
                		break;
                	abandon = true;
                	break;
                case 0x45:  // A～Z、0～9、記号
                	if ((0x30 <= dataByte[index]) && (dataByte[index] <= 0x39))
                		break;
                	if ((0x41 <= dataByte[index]) && (dataByte[index] <= 0x5a))
                		break;
                	// A～Z
                	switch (dataByte[index]) {
                		case 0x20: // スペース
                		case 0x24: // $
                		case 0x25: // %
                		case 0x2b: // +
                		case 0x2d: // -
                		case 0x2e: // .
                		case 0x2f: // /
                		// すべての記号領域
                		break;
                	// 記号なら問題なし
                	default:
                		abandon = true;
                		break;
                	}
                	break;
                case 0x47:  // 0～9,A～D、記号
                	if ((0x30 <= dataByte[index]) && (dataByte[index] <= 0x39))
                		break;
                	if ((0x41 <= dataByte[index]) && (dataByte[index] <= 0x44))
                		break;
                	// A～D
                	switch (dataByte[index]){
                		case 0x24: // $
                		case 0x25: // %
                		case 0x2b: // +
                		case 0x2d: // -
                		case 0x2e: // .
                		case 0x2f: // /
                		case 0x3a: // :
                		// ok
                		break;
                	// この範囲エラー
                	default:
                		abandon = true;
                		break;
                	}
                	break;
                case 0x48:  // 制限なし 値 = ASCII間なら OK
                	if (0 <= dataByte[index])
                		break;
                	abandon = true; // この範囲はエラー
                	break;
                case 0x49:  // 制限なし 値 = ASCII間なら OK
                	if (0 <= dataByte[index])
                		break;
                	abandon = true; // この範囲はエラー
                	break;
                default:
                	abandon = true;
                	break;
            }
            // On the first invalid byte the buffer is cleared, so the entry appended below is
            // empty and no barcode command reaches the list.
            if (abandon) {
                bitmapByte.reset();
                break;
            }
            bitmapByte.write(dataByte[index]);
        }

       	// 印字指示を追加する
       	if (0 < strings.size()) {
       		// The preceding line is ended with CR LF so the barcode starts on its own line.
       		strings = addCrLf(strings);
       	}
       	strings.add(bitmapByte.toByteArray());
       	return strings;
    }

    /**
     * A stored image in imageMap takes priority over the built-in logos. An unregistered bank
     * outside 1..10 leaves the list unchanged.
     */
    @Override
    public List<byte[]> printBitmap(List<byte[]> strings, int bank) {
        if (imageMap.containsKey(bank)) {
        	if (0 < strings.size()) {
    		   strings = addCrLf(strings);
        	}

        	// 画像書き込み
            ImageData data = imageMap.get(bank);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            buffer.write(GS);
            buffer.write(0x76);
            buffer.write(48);
            buffer.write(48);
            // Width is sent in bytes (dots / 8) but height in dots. A 384x100 image gives
            // 48,0,100,0.
            buffer.write((data.mWidth / 8) % 256);
            buffer.write((data.mWidth / 8) / 256);
            buffer.write((data.mHeight) % 256);
            buffer.write((data.mHeight) / 256);
            try {
                buffer.write(data.mData);

                // ロゴ印字指示を発行
                // 直前にGSLコマンドを送っていれば、そのマージンでロゴ印字
                strings = changeLeftMargin(strings, 0); // いったんマージン0に設定してから
                strings.add(buffer.toByteArray());
                strings = changeLeftMargin(strings, getLeftMargin());
            } catch (IOException e) {
                // 戻り値だけを返すメソッドなので例外は無視
            }

        } else if ((1 <= bank) && (bank <= 10)) {
        	// 既定ロゴの場合
        	// ロゴ印字指示を発行
            // 直前にGSLコマンドを送っていれば、そのマージンでロゴ印字
            strings = changeLeftMargin(strings, 0); // いったんマージン0に設定してから
            // Built-in logo command FS p with the bank number and 0x30 as its last byte.
            byte[] logo = new byte[4];
	        logo[0] = FS;
	        logo[1] = 0x70;
	        logo[2] = (byte) bank;
	        logo[3] = 0x30;
	        strings.add(logo);
	        strings = changeLeftMargin(strings, getLeftMargin());  // もとに戻す
        }
        return strings;
    }

    @Override
    public List<byte[]> printTopLogo(List<byte[]> strings) {
        // 直前にGSLコマンドを送っていれば、そのマージンでロゴ印字
        strings = changeLeftMargin(strings, 0); // いったんマージン0に設定してから
        // Only three bytes are assigned, so the fourth keeps its array default of 0. Bank 1 is
        // used here and bank 2 in printBottomLogo.
        byte[] logo = new byte[4];
        logo[0] = FS;
        logo[1] = 0x70;
        logo[2] = 0x01;
        strings.add(logo);
        strings = changeLeftMargin(strings, getLeftMargin());  // もとに戻す
        return strings;
    }

    @Override
    public List<byte[]> printBottomLogo(List<byte[]> strings) {
        // 直前にGSLコマンドを送っていれば、そのマージンでロゴ印字
        strings = changeLeftMargin(strings, 0); // いったんマージン0に設定してから
        byte[] logo = new byte[4];
        logo[0] = FS;
        logo[1] = 0x70;
        logo[2] = 0x02;
        strings.add(logo);
        strings = changeLeftMargin(strings, getLeftMargin());  // もとに戻す
        return strings;
    }

    /**
     * Renders the QR code as raster images in bands of up to 24 rows. Each band is preceded by an
     * ESC $ position command, and the whole code is bracketed by ESC 3 0 and ESC 2.
     */
    @Override
    public List<byte[]> twoDimensionCode(List<byte[]> strings, BarCodeSymbology symbology, int verify, int rotation, int row, int optimum, int width, BarCodeAlignment align, String code) {

        ByteArrayOutputStream buf = new ByteArrayOutputStream();

        // QREncode is given mEncoding so the code data uses the encoding flags chosen in the
        // constructor.
        QREncode qr = new QREncode(mEncoding);

        // 2Dコードコマンド発行コード
        getBytes(buf.toString());

        // 2Dコードイメージデータ生成
        int int_x_bytes[] = new int[1];
        int int_y_bytes[] = new int[1];
        // getBufSize reports the row width in bytes and the row count through the one-element
        // arrays. The buffer it sizes is then filled by DevelopQRCode.
        byte[] qrData = new byte[qr.getBufSize(rotation, int_x_bytes, int_y_bytes)];
        qr.DevelopQRCode(code, qrData, rotation);

        byte qrData_x_bytes = (byte) int_x_bytes[0];
        int qrData_y_bytes = int_y_bytes[0];

        // 2次元コードコマンド発行
        buf.write(ESC);
        buf.write(0x33);  // 行間指定
        buf.write(0x00);  // n = 0
        // ans and strings refer to the same list throughout, so every add below lands in the
        // caller's list.
        List<byte[]> ans = strings;
        ans.add(buf.toByteArray());
        buf.reset();

        // 24ドット単位で繰り返して印字
        byte[] lineImage;
        int dataPointer = 0;
        // With 50 rows the loop produces bands of 24, 24 and 2 rows, copied from offsets 0, 24*x
        // and 48*x, where x is the row width in bytes.
        while (0 < qrData_y_bytes) {
	        // The band array always has room for 24 rows, and only lineHeight rows are copied into
	        // it. In a short final band the remaining rows keep their default value of 0.
	        lineImage = new byte[qrData_x_bytes * 24];
	        int lineHeight;
	        if (qrData_y_bytes < 24) {
	        	lineHeight = qrData_y_bytes;
	        } else {
	        	lineHeight = 24;
	        }

	        System.arraycopy(qrData, (24 * dataPointer++) * qrData_x_bytes, lineImage, 0, qrData_x_bytes * lineHeight);

	        // The count can go negative on the last band, which ends the loop.
	        qrData_y_bytes -= 24;

	        // 中央寄せ指定
	        buf.write(ESC);
	        buf.write(0x24);

	        // The position value comes from QREncode for the given rotation, with 0x00 as the high
	        // byte.
	        buf.write(qr.getLeftMergin(rotation)); // マージン数
	        buf.write(0x00);
	        ans = strings;
	        ans.add(buf.toByteArray());
	        buf.reset();

	        ans = twoDimensionCodeLine(strings, lineImage, qrData_x_bytes, lineHeight); // Little Endian
        }

        // 行間を戻す
        buf.reset();
        buf.write(ESC);
        buf.write(0x32);
        ans.add(buf.toByteArray());
        return ans;
    }

    /**
     * Sends one GS v 0 raster band with width in bytes and height in rows, each as two
     * little-endian bytes. It follows the band with LF and then re-sends the configured left
     * margin, because the line feed ends the positioned line.
     */
    public List<byte[]> twoDimensionCodeLine(List<byte[]> strings, byte[] imageDat, int width, int height) {

        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        buf.write(GS);
        buf.write(0x76);
        buf.write(48);
        buf.write(48);
        buf.write(width % 256);
        buf.write(width / 256);
        buf.write(height % 256);
        buf.write(height / 256);
        try {
            buf.write(imageDat);
            buf.write(LF); // ２Dコード印字後に、改行を送っておく
            strings.add(buf.toByteArray());
            // 改行後のマージンリセット
            strings = changeLeftMargin(strings, getLeftMargin());
        } catch (IOException e) {
        }
        return strings;
    }

    @Override
    public List<byte[]> feedLines(List<byte[]> strings, int lines) {
        // 0～255に制限
        Integer n;
        // Clamps the line count to 0..255. For example, -3 becomes 0 and 300 becomes 255, which
        // byteValue stores as the bit pattern 0xFF.
        if (lines <= 0) {
            n = 0;
        } else if (lines >= 255) {
            n = 255;
        } else {
            n = lines;
        }
        byte[] data = new byte[3];
        data[0] = ESC;
        data[1] = 0x64;
        data[2] = n.byteValue();
        strings.add(data);
        return strings;
    }

    @Override
    public List<byte[]> feedUnits(List<byte[]> strings, int units) {
        // 0～255に制限
        // 単位行分稼ぐ
        Integer n;
        // Same clamping as feedLines, applied to ESC J units.
        if (units <= 0) {
            n = 0;
        } else if (units >= 0xff) {
            n = 0xff;
        } else {
            n = units;
        }
        byte[] data = new byte[3];
        data[0] = ESC;
        data[1] = 0x4a;
        data[2] = n.byteValue();
        strings.add(data);
        return strings;
    }

    @Override
    public List<byte[]> cutPaper(List<byte[]> strings, int cutMode) {
        // UP400では強制的に半分のみカットとする 1BH 6DH
        byte[] cmd = new byte[2];
        // cutMode is not read, and every call appends the same two-byte ESC m command.
        cmd[0] = ESC;
        cmd[1] = 0x6d;
        strings.add(cmd);
        return strings;
    }

    /**
     * Copies plain text through and replaces each escape sequence found by escAnalyze with printer
     * commands. The result goes out as a single getBytes array. Empty text, or text that yields no
     * bytes, adds nothing.
     */
    @Override
    public List<byte[]> printNormal(List<byte[]> strings, String text) {

        if (0 == text.length()) {
            return strings;
        }

        StringBuilder buf = new StringBuilder(128);

        // 如何なる文字パターンも仕様にない文字なので、そのまま印字
        int len = text.length();
        do {
            // ESC is widened to the char 0x1b, so this finds the next escape sequence in the text.
            int posCtrl = text.indexOf(ESC);
            if (posCtrl == -1) {
                // 後続の文字に制御コードなし→最後までそのまま印字
                buf.append(text);
                text = "";
                len = 0;
                continue;

            } else if (posCtrl == 0) {
                // カレントで制御コード見つかった→制御コード解析

                // 制御部分解析
                List<String> esc = escAnalyze(text);
                // When fewer than three parts come back, the lone ESC character is copied as-is
                // and parsing resumes one character later, which avoids looping on the same
                // position.
                if (esc.size() < 3) {
                    // なんかおかしい
                    buf.append(text.substring(0, 1));
                    text = text.substring(1);
                    len = text.length();
                    continue;
                }

                // 制御種別チェック
                if (esc.get(0).equals(EscType.ESC_BC.toString())) {
                    // 強調
                    char mod = (char) (!esc.get(2).equals("!") ? 1 : 0);
                    buf.append(String.format("%cE%c", ESC, mod));

                } else if (esc.get(0).equals(EscType.ESC_UC.toString())) {
                    // 下線
                    int mod = 1;
                    if (esc.get(2).equals("!")) {
                        mod = 0;
                    } else {
                        String num = esc.get(3);
                        // An empty parameter keeps the single underline. A value such as "2"
                        // selects mode 2, and "1" keeps mode 1.
                        if (num.length() > 0 && Integer.valueOf(num) > 1) {
                            // 1以外の数値が指定された場合に太下線とする
                            mod = 2;
                        }
                    }
                    buf.append(String.format("%c-%c", ESC, mod));

                } else if (esc.get(0).equals(EscType.ESC_IC.toString()) || esc.get(0).equals(EscType.ESC_RC.toString())) {
                    // 反転

                } else if (esc.get(0).equals(EscType.ESC_RVC.toString())) {
                    // 白黒反転
                    char mod = (char) (!esc.get(2).equals("!") ? 1 : 0);
                    buf.append(String.format("%cB%c", GS, mod));

                } else if (esc.get(0).equals(EscType.ESC_SC.toString())) {
                    // 文字装飾?

                } else if (esc.get(0).equals(EscType.ESC_1C.toString())) {
                    // 1倍角
                    mWidth = 1;
                    mHeight = 1;
                    // Size byte is ((width - 1) << 4) | (height - 1). Width 2 and height 1 give
                    // 0x10, and width 8 and height 8 give 0x77.
                    buf.append(String.format("%c!%c", GS, (mWidth - 1 << 4 | mHeight - 1)));

                } else if (esc.get(0).equals(EscType.ESC_2C.toString())) {
                    // 2倍角(横)
                    mWidth = 2;
                    mHeight = 1;
                    buf.append(String.format("%c!%c", GS, (mWidth - 1 << 4 | mHeight - 1)));

                } else if (esc.get(0).equals(EscType.ESC_3C.toString())) {
                    // 2倍角(縦)
                    mWidth = 1;
                    mHeight = 2;
                    buf.append(String.format("%c!%c", GS, (mWidth - 1 << 4 | mHeight - 1)));

                } else if (esc.get(0).equals(EscType.ESC_4C.toString())) {
                    // 2倍角(横・縦)
                    mWidth = 2;
                    mHeight = 2;
                    buf.append(String.format("%c!%c", GS, (mWidth - 1 << 4 | mHeight - 1)));

                } else if (esc.get(0).equals(EscType.ESC_HC.toString())) {
                    // 横倍角
                    int width = Integer.valueOf(esc.get(3));
                    // Only the width changes here, so the current mHeight is kept. A value outside
                    // 1..8 resets the width to 1.
                    if ((1 <= width) && (width <= 8)) {
                        // UP400は8倍角
                        mWidth = width;
                    } else {
                        mWidth = 1;
                    }
                    buf.append(String.format("%c!%c", GS, (mWidth - 1 << 4 | mHeight - 1)));

                } else if (esc.get(0).equals(EscType.ESC_VC.toString())) {
                    // 縦倍角
                    int height = Integer.valueOf(esc.get(3));
                    if ((1 <= height) && (height <= 8)) {
                        // UP400は8倍角
                        mHeight = height;
                    } else {
                        mHeight = 1;
                    }
                    buf.append(String.format("%c!%c", GS, (mWidth - 1 << 4 | mHeight - 1)));

                } else if (esc.get(0).equals(EscType.ESC_FC.toString())) {
                    // フォント

                } else if (esc.get(0).equals(EscType.ESC_CA.toString())) {
                    // 中央寄せ

                } else if (esc.get(0).equals(EscType.ESC_RA.toString())) {
                    // 右寄せ

                } else if (esc.get(0).equals(EscType.ESC_LA.toString())) {
                    // 左寄せ

                } else if (esc.get(0).equals(EscType.ESC_N.toString())) {
                    // 初期化

                    mWidth = 1;
                    mHeight = 1;
                    buf.append(String.format("%c!%c", GS, 0x00));        // 1倍角
                    buf.append(String.format("%cE%c", ESC, 0));   // 同時
                    buf.append(String.format("%c-%c", ESC, 0));    // 同時
                    buf.append(String.format("%cB%c", GS, 0x00));        // 同時

                } else if (esc.get(0).equals(EscType.ESC_TBC.toString())) {
                    // テキスト全角

                } else if (esc.get(0).equals(EscType.ESC_TPC.toString())) {
                    // テキスト半角

                } else if (esc.get(0).equals(EscType.ESC_STC.toString())) {
                    // テキストミックス

                }

                // Every recognised type, including those whose branch appends nothing, skips the
                // full matched sequence, whose length is taken from esc.get(1).
                int l = esc.get(1).length();
                text = text.substring(l);

            } else {
                // 制御コードの手前までそのまま印字
                buf.append(text.substring(0, posCtrl));
                text = text.substring(posCtrl);
            }

            // 次解析ループ
            len = text.length();
        } while (len > 0);

        byte[] out = getBytes(buf.toString());
        if (out.length > 0) {
            strings.add(out);
        }
        return strings;
    }

    @Override
    public List<byte[]> fontSelect(List<byte[]> strings, int font) {

        // Font 1 sends ESC M 0 and font 2 sends ESC M 1. Any other value sends nothing and leaves
        // mFont unchanged.
        if ((1 <= font) && (font <= 2)) {
            // フォントを切り替える
            byte[] cmd = new byte[3];
            cmd[0] = ESC;
            cmd[1] = 0x4d;
            switch (font) {
                case 2: mFont = 1; break;  // F60を選択
                default: mFont = 0; break;    // F40を選択
            }
            cmd[2] = (byte) mFont;
            strings.add(cmd);
        }
        return strings;
    }

    @Override
     public List<byte[]> openDrawer(List<byte[]> strings, int drawer) {
        // Any drawer number other than 1 is sent as 0. The two timing bytes are fixed at 100.
        if (drawer != 1) {
            drawer = 0;    // values 0 or 1 are valid.
        }
        byte[] data = new byte[5];
        data[0] = ESC;
        data[1] = 0x70;
        data[2] = (byte) drawer;
        data[3] = 100;
        data[4] = 100;
        strings.add(data);
        return strings;
    }

    @Override
    public List<byte[]> printCrLf(List<byte[]> strings) {

    	// An existing last entry gets CR LF appended to it, and an empty list gets a standalone CR
    	// LF entry.
    	if (0 < strings.size()){
    		strings = addCrLf(strings);
    	} else {
	        byte[] cmd = new byte[2];
	        cmd[0] = CR;
	        cmd[1] = LF;
	        strings.add(cmd);
    	}
        return strings;

    }

    @Override
    public List<byte[]> printCrLf(List<byte[]> strings, String type) {
        // Only the listed escape types end the line. For any other type the list is returned
        // unchanged.
        if (type.equals(EscType.ESC_P.toString()) || type.equals(EscType.ESC_FP.toString())
         || type.equals(EscType.ESC_SP.toString()) || type.equals(EscType.ESC_LF.toString())
         || type.equals(EscType.ESC_UF.toString()) || type.equals(EscType.ESC_B.toString())
         || type.equals(EscType.ESC_TL.toString()) || type.equals(EscType.ESC_BL.toString())) {
            strings = printCrLf(strings);
        }
        return strings;
    }

    //
    // 以降 内部 Utility
    //

    /**
     * 印刷指定とセットで左マージンを指示する
     *
     * @param strings	印刷時に使用するリスト
     * @param margin	マージン値
     * @return	印刷指示指定後のリスト
     */
    private List<byte[]> changeLeftMargin(List<byte[]> strings, int margin) {

    	// When isChangeLogoMargin reports false, no GS L command is emitted, so logos use whatever
    	// margin is already in effect.
    	if (!isChangeLogoMargin())
    	{
    		// 左マージン設定・戻しは行わない。
        	return strings;
    	}


    	ByteArrayOutputStream data = new ByteArrayOutputStream();
		data.write(GS);
		data.write(0x4c);
		byte d1 = 0;
		byte d2 = 0;
    	// Margin goes out as two little-endian bytes. 300 gives 0x2c,0x01, values of 0 or below
    	// give 0,0, and values of 65536 or more are capped at 0xff,0xff.
    	if (margin <= 0)
    	{
    		d1 = 0;
    	}
    	else if (margin < 65536)
    	{
            d1 = (byte) (margin % 256);
            d2 = (byte) (margin / 256);
    	}
    	else
    	{
            d1 = (byte) 0xff;
            d2 = (byte) 0xff;
    	}

    	data.write(d1);
    	data.write(d2);
    	strings.add(data.toByteArray());
        return strings;
    }

    /**
     * ビットイメージ保持クラス
     */
    private static class ImageData {
        public byte[] mData;
        public int mWidth;
        public int mHeight;

        /**
         * コンストラクタ
         *
         * @param data	ビットイメージデータ配列
         * @param width	ビットイメージの横幅
         * @param height ビットイメージの縦幅
         */
        public ImageData(byte[] data, int width, int height) {
            mData = data;
            mWidth = width;
            mHeight = height;
        }
    }

}
