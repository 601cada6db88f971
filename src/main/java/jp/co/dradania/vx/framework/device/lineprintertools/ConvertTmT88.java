/*
 * Turns abstract print operations into receipt-printer command bytes. Each command is appended as
 * a byte array to the caller's list, and that same list is returned. Plain text goes through
 * printNormal, which splits out escape sequences with the base class's escAnalyze and rewrites the
 * handled ones into control codes. Character size is kept in fields, so a later one-axis change
 * keeps the other axis. Images registered by setBitmap(int, Bitmap) live in imageMap and are
 * printed as raster data by printBitmap. Line breaks before barcodes and images are joined onto
 * the previous entry by addCrLf, and logo output is wrapped in margin resets.
 */
package jp.co.dradania.vx.framework.device.lineprintertools;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class ConvertTmT88 extends LinePrinterConvertBase {
    private static final char CR = 0x0D; //■CR
    private static final char LF = 0x0A; //■LF

    private static final char ESC = 0x1B;
    private static final char GS = 0x1D;
    private static final char FS = 0x1C;


    /**
     * Horizontal and vertical character multipliers, each 1 to 8. They are kept across printNormal
     * calls so that the size byte written for one axis keeps the other axis's current value.
     */
    private int mWidth = 1;
    private int mHeight = 1;
    /**
     * Font number last sent by fontSelect: 0 for font 1 and 1 for font 2.
     */
    private int mFont = 0;

    /**
     * Raster image prepared by setBitmap(int, Bitmap): packed pixel bytes plus the pixel width and
     * height that printBitmap uses to build the raster header.
     */
    private static class ImageData {
        public byte [] mData;
        public int mWidth;
        public int mHeight;
        public ImageData(byte [] data, int width, int height) {
            mData = data;
            mWidth = width;
            mHeight = height;
        }
    }

    /**
     * Registered images by number. setBitmap(int, Bitmap) adds an entry or, with a null bitmap,
     * removes one; printBitmap checks this map before falling back to a stored logo.
     */
    protected HashMap<Integer, ImageData> imageMap = new HashMap<Integer, ImageData>();

    /**
     * Sets the character-set flag on mEncoding that matches the encoding name, compared
     * case-sensitively by String.equals; a name not in the list sets no flag.
     */
    public ConvertTmT88(String encoding) {
        super(encoding);

        if( encoding.equals("ISO-8859-1") ) {
            mEncoding.setPC858(true);
        }
        else if( encoding.equals("GB2312") ) {
            mEncoding.setGB2312(true);
        }
        else if( encoding.equals("BIG5") ) {
            mEncoding.setBIG5(true);
        }
        else if( encoding.equals("MS932") ) {
            mEncoding.setSJIS(true);
        }
        else if( encoding.equals("TIS620") ) {
            mEncoding.setTIS620(true);
        }
        else if( encoding.equals("CP864") ) {
            mEncoding.setCP864(true);
        }
    }

    /**
     * Appends CR LF to the last list entry instead of adding a new entry, so the line break
     * travels with the command before it. The list must not be empty, since get(idx-1) with idx 0
     * throws IndexOutOfBoundsException; every caller in this class checks size first.
     */
    private List<byte []> addCrLf(List<byte []> rslt) {
        int idx = rslt.size();
        ByteArrayOutputStream crlf = new ByteArrayOutputStream();
        // The try is needed only because write(byte[]) is declared by OutputStream to throw
        // IOException.
        try {
            crlf.write(rslt.get(idx-1));
        }
        catch (IOException e) {
        }
        crlf.write((byte)CR);	//Carriage Return
        crlf.write((byte)LF);	//Line Feed
        rslt.set(idx-1, crlf.toByteArray());
        return rslt;
    }

    /**
     * Adds a GS L left-margin command with the margin as two little-endian bytes, clamped to
     * 0..65535; for example, pitch 300 gives 44 then 1. When isChangeLogoMargin is false nothing
     * is added. The list is changed in place, which is why callers can ignore the return value.
     */
    private List<byte []> changeLeftMargin(List<byte []> rslt, int pitch) {
        if (isChangeLogoMargin() == false) {
            return rslt;
        }
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        result.write((byte)GS);	//GS
        result.write((byte)0x4c);
        if( pitch <= 0 ) {
            result.write((byte)0);
            result.write((byte)0);
        }
        else if( 65535 <= pitch ) {
            result.write((byte)0xFF);
            result.write((byte)0xFF);
        }
        else {
            result.write((byte)(pitch%256));
            result.write((byte)(pitch/256));
        }
        rslt.add(result.toByteArray());
        return rslt;
    }
    @Override
    public List<byte []> barCode(List<byte []> rslt, BarCodeSymbology type, int width,
                                 int height, BarCodeAlignment align, BarCodeTextPosition textpos,
                                 String str) {
        // Module width sent with GS w: 3 for the UPC and JAN types once their length check passes,
        // 2 for the others.
        Integer scale = 2;
        byte [] strAryByte = getBytes(str);
        Integer strLen = str.length();
        // Symbology byte for GS k. It stays 0 when the type is not handled or the length check
        // fails, and then the method adds nothing. Lengths are counted in characters; for example,
        // a 12-character JAN13 value is accepted and a 14-character one is not.
        Integer barSet = 0;

        int m;
        switch( type ) {
            case BAR_UPCA:
                if ((11 <= strLen) && (strLen <= 12)) {
                    barSet = 65;
                    scale = 3;
                }
                break;
            case BAR_UPCE:
                if ((11 <= strLen) && (strLen <= 12)) {
                    barSet = 66;
                    scale = 3;
                }
                break;
            case BAR_JAN13:
                if ((12 <= strLen) && (strLen <= 13)) {
                    barSet = 67;
                    scale = 3;
                }
                break;
            case BAR_JAN8:
                if ((7 <= strLen) && (strLen <= 8)) {
                    scale = 3;
                    barSet = 68;
                }
                break;
            case BAR_ITF:
                if ((1 <= strLen) && (strLen % 2 == 0)) {
                    barSet = 70;
                }
                break;
            case BAR_CODABAR:
                if (1 <= strLen) {
                    barSet = 71;
                }
                break;
            case BAR_CODE39:
                if (1 <= strLen) {
                    barSet = 69;
                }
                break;
            case BAR_CODE93:
                if (1 <= strLen) {
                    barSet = 72;
                }
                break;
            case BAR_CODE128:
                if (1 <= strLen) {
                    barSet = 73;
                }
                break;
        }

        if( barSet != 0 ) {

            // Builds one run of commands: GS f 0, then GS H with the text position (1 above, 2
            // below, 0 otherwise), GS h with the height, GS w with the scale, and finally GS k
            // with symbology, data length and data.
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            result.write((byte)GS);	//GS
            result.write((byte)0x66);	//f
            result.write((byte)0);

            result.write((byte)GS);	//GS
            result.write((byte)0x48);	//H
            switch( textpos ) {
                case BAR_ABOVE:
                    result.write((byte)1);
                    break;
                case BAR_BELOW:
                    result.write((byte)2);
                    break;
                default:
                    result.write((byte)0);
                    break;
            }

            result.write((byte)GS);	//GS
            result.write((byte)0x68);	//h
            // Only the low 8 bits of height are kept, so 300 is sent as 44.
            result.write((byte)height);

            result.write((byte)GS);	//GS
            result.write((byte)0x77);	//w
            result.write((byte)(int)scale);

            result.write((byte)GS);	//GS
            result.write((byte)0x6B);	//k
            result.write((byte)(int)barSet);	//n=Code
            result.write((byte)(int)(strLen));

            // Checks each data byte against what the chosen symbology accepts. The UPC, JAN and
            // ITF codes take digits only. Code 69 takes digits, capitals, space and $%+-./, and 71
            // takes digits, A to D and $%+-./:. Codes 72 and 73 take any byte from 0 to 127.
            for (m = 0; m < strLen ; m++) {
                boolean fError = false;
                switch (barSet) {
                    case 65:
                    case 66:
                    case 67:
                    case 68:
                    case 70:
                        if ((48 <= strAryByte[m]) && (strAryByte[m] <= 57)) {
                            fError = false;
                        }
                        else {
                            fError = true;
                        }
                        break;
                    case 69:
                        if (((48 <= strAryByte[m]) && (strAryByte[m] <= 57))
                                || ((65 <= strAryByte[m]) && (strAryByte[m] <= 90))
                                || (strAryByte[m] == 0x20) || (strAryByte[m] == 0x24)
                                || (strAryByte[m] == 0x25) || (strAryByte[m] == 0x2b)
                                || (strAryByte[m] == 0x2d) || (strAryByte[m] == 0x2e)
                                || (strAryByte[m] == 0x2f)) {
                            fError = false;
                        }
                        else {
                            fError = true;
                        }
                        break;
                    case 71:
                        if (((48 <= strAryByte[m]) && (strAryByte[m] <= 57))
                                || ((65 <= strAryByte[m]) && (strAryByte[m] <= 68))
                                || (strAryByte[m] == 0x24) || (strAryByte[m] == 0x25)
                                || (strAryByte[m] == 0x2b) || (strAryByte[m] == 0x2d)
                                || (strAryByte[m] == 0x2e) || (strAryByte[m] == 0x2f)
                                || (strAryByte[m] == 0x3a)) {
                            fError = false;
                        }
                        else {
                            fError = true;
                        }
                        break;
                    case 72:
                    case 73:
                        if (strAryByte[m] >= 0) {
                            fError = false;
                        }
                        else {
                            fError = true;
                        }
                        break;
                    default:
                        fError = true;
                        break;
                }
                // One bad byte clears the whole buffer, header included, so the entry added below
                // is an empty array.
                if (fError) {
                    result.reset();
                    break;
                }
                result.write(strAryByte[m]);
            }
            // Ends the previous entry with CR LF so the barcode starts on a fresh line; this is
            // skipped when the list is empty.
            if( rslt.size()>0 ) rslt = addCrLf(rslt);
            rslt.add(result.toByteArray());
        }
            return rslt;
    }

    @Override
    public List<byte []> cutPaper(List<byte []> rslt, int cut) {
        byte[] ret = { ESC, 0x6d };	// ESC m    部分カット
        rslt.add(ret);
        return rslt;
    }
    @Override
    public List<byte []> feedLines(List<byte []> rslt, int lines) {
        // The line count is clamped to 0..255 to fit the single parameter byte of ESC d; for
        // example, 300 becomes 255 and -2 becomes 0.
        Integer dot = lines;
        if( dot<=0 ) dot = 0;
        else if( 255<=dot ) dot = 255;
        byte[] ret = { ESC, 0x64, dot.byteValue() };
        rslt.add(ret);
        return rslt;
    }
    @Override
    public List<byte []> feedUnits(List<byte []> rslt, int units) {
        // Same clamping as feedLines, here applied to the dot count of ESC J.
        Integer dot = units;
        if( dot<=0 ) dot = 0;
        else if( 255<=dot ) dot = 255;
        byte[] ret = { ESC, 0x4a, dot.byteValue() }; //dot
        rslt.add(ret);
        return rslt;
    }
    @Override
    public List<byte []> fontSelect(List<byte []> rslt, int font) {
        // Only fonts 1 and 2 are accepted; other values add nothing and leave mFont as it was.
        if( 1<=font &&  font<=2 ) {
            byte[] ret = { ESC, 0x4d, 0 };
            switch( font ) {
                case 2: mFont = 1; break;
                default: mFont = 0; break;
            }
            ret[2] = (byte)mFont;
            rslt.add(ret);
        }
        return rslt;
    }
    @Override
    public List<byte []> openDrawer(List<byte []> rslt, int pin) {
        // Any pin other than 0 or 1 falls back to 0. The command is ESC p with the pin and two
        // timing bytes of 100.
        if( pin!=1 && pin!=0 ) pin = 0;
        byte[] ret = { ESC, 0x70, (byte)pin, 100, 100 };
        rslt.add(ret);
        return rslt;
    }
    @Override
    public List<byte []> printBitmap(List<byte []> rslt, int no) {
        // With no registered image, the number is treated as a stored logo, accepted only from 1
        // to 10 and printed with FS p; numbers outside that range add nothing.
        if( imageMap.containsKey(no)==false ) {	// 指定された番号の画像が無い。プリントロゴの指定だ。
            if( 1<=no && no<=10 ) {
                byte[] imgSel = { FS, 0x70, (byte)no, 0x30 };	//番号指定でロゴを印刷
                // The margin is zeroed before the logo and set back to getLeftMargin afterwards,
                // so the logo is placed from the left edge while later text keeps its margin.
                changeLeftMargin(rslt,0);
                rslt.add(imgSel);
                changeLeftMargin(rslt,getLeftMargin());
            }
        }
        else {	// 指定された番号の画像がある。
            // Registered images start on a new line, so CR LF is first added to the previous
            // entry.
            if( rslt.size()>0 ) rslt = addCrLf(rslt);
            ImageData img = imageMap.get(no);
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            data.write((byte)GS);
            data.write((byte)0x76);                    // 'v' GS v 0 ラスタービットイメージ印刷
            data.write((byte)0x30);                    //  '0'
            data.write((byte)0x30);                    //  m: 通常モード
            // The raster header gives bytes per row and row count as little-endian pairs; a 384 by
            // 300 image gives 48, 0 for the width and 44, 1 for the height.
            data.write((byte)((img.mWidth/8)%256)); //  xL    グラフィックデータの横方向のバイト数
            data.write((byte)((img.mWidth/8)/256)); // 　　　　　「xH×256＋xL」 x　＝　横方向ピクセル数　／　8
            data.write((byte)(img.mHeight%256));	// yL
            data.write((byte)(img.mHeight/256));	// yH
            try {
                data.write(img.mData);
                changeLeftMargin(rslt,0);
                rslt.add(data.toByteArray());
                changeLeftMargin(rslt,getLeftMargin());
            }
            catch(IOException e) {
            }
        }
        return rslt;
    }
    @Override
    public List<byte []> printTopLogo(List<byte []> rslt) {
        // Prints stored logo 1 between a zero margin and the restored margin, the same bracketing
        // printBitmap uses for numbered logos.
        changeLeftMargin(rslt,0);
        byte[] ret = { FS, 0x70, 1, 0 }; //ロゴ1を印刷
        rslt.add(ret);
        changeLeftMargin(rslt,getLeftMargin());
        return rslt;
    }
    @Override
    public List<byte []> printBottomLogo(List<byte []> rslt) {
        // Same as printTopLogo, but for stored logo 2.
        changeLeftMargin(rslt,0);
        byte[] ret = {FS, 0x70, 2, 0 }; //ロゴ2を印刷
        rslt.add(ret);
        changeLeftMargin(rslt,getLeftMargin());
        return rslt;
    }
    @Override
    public List<byte []> printCrLf(List<byte []> rslt) {
        // When the list has entries, CR LF is joined onto the last one; only an empty list gets a
        // separate CR LF entry.
        if( rslt.size()>0 ) return addCrLf(rslt);
        byte[] ret = { CR, LF }; //■CR
        rslt.add(ret);
        return rslt;
    }
    @Override
    public List<byte []> printCrLf(List<byte []> rslt, String nextESC) {
        // A line break is added only when the next sequence is one of these eight types; for any
        // other type the list comes back unchanged.
        if(		  nextESC.equals(LinePrinterConvertBase.EscType.ESC_P.toString()) ||
                nextESC.equals(LinePrinterConvertBase.EscType.ESC_FP.toString()) ||
                nextESC.equals(LinePrinterConvertBase.EscType.ESC_SP.toString()) ||
                nextESC.equals(LinePrinterConvertBase.EscType.ESC_LF.toString()) ||
                nextESC.equals(LinePrinterConvertBase.EscType.ESC_UF.toString()) ||
                nextESC.equals(LinePrinterConvertBase.EscType.ESC_B.toString()) ||
                nextESC.equals(LinePrinterConvertBase.EscType.ESC_TL.toString()) ||
                nextESC.equals(LinePrinterConvertBase.EscType.ESC_BL.toString())) {
            rslt = printCrLf(rslt);	// 次のエスケープシーケンスの中で改行を伴う場合は、改行を追加する。
        }
        return rslt;
    }
    @Override
    public List<byte []> printNormal(List<byte []> rslt, String data) {
        // Copies text through unchanged up to each ESC character and replaces each escape sequence
        // found by escAnalyze with printer codes. Everything is collected in buff and encoded once
        // at the end.
        if( data.length()==0 ) return rslt;
        StringBuilder buff = new StringBuilder(128);
        int lenStr = data.length();
        while(  lenStr>0 ) {
            String target = data;
            // Each pass works on the remaining text in data; target holds the same string.
            int firstESC = target.indexOf(ESC);
            if( firstESC==-1 ) {
                buff.append(data);
                lenStr = 0;
                data = "";
            }
            else {
                if( firstESC==0 ) {
                    List<String> listESC = escAnalyze(target);
                    // An ESC that escAnalyze cannot split into at least a type, the full text and
                    // one parameter is copied as a literal character, and the scan moves on by
                    // one.
                    if( listESC.size()<3 ) {	// エスケープシーケンスの要素数が不足
                        buff.append(data.substring(0,1));
                        data = data.substring(1);
                        lenStr = data.length();
                        continue;
                    }
                    // 第0要素はエスケープシーケンスのタイプ　第1要素にエスケープシーケンス文字列全体　第2以降　エスケープシーケンス文字列の要素
                    String esc = listESC.get(0);
                    if( esc.equals(LinePrinterConvertBase.EscType.ESC_BC.toString()) ) {	// 強調印字
                        // A first parameter of "!" turns the mode off and anything else turns it
                        // on, giving ESC E 0 or ESC E 1.
                        boolean flag = (listESC.get(2).equals("!")) ? false : true;
                        esc = String.format("%cE%c", ESC,(flag) ? (char)1 : (char)0 );
                        buff.append(esc);
                    }
                    else if( esc.equals(LinePrinterConvertBase.EscType.ESC_UC.toString()) ) {	// Under line on
                        char flag = (char)0;
                        // Underline is off for "!". Otherwise a thickness above 1 gives ESC - 2,
                        // and an empty value or 1 gives ESC - 1.
                        if( listESC.get(2).equals("!")==false ) {	// 太さ指定
                            String upnum = listESC.get(3);
                                    flag = (upnum.length()>0 && 1<Integer.valueOf(upnum)) ? (char)2 : (char)1;
                        }
                        esc = String.format("%c-%c",ESC,flag);
                        buff.append(esc);
                    }
                    else if( esc.equals(LinePrinterConvertBase.EscType.ESC_IC.toString()) ) {
                    }
                    else if( esc.equals(LinePrinterConvertBase.EscType.ESC_RC.toString()) ) {
                    }
                    else if( esc.equals(LinePrinterConvertBase.EscType.ESC_RVC.toString()) ) {	// 白黒反転
                        boolean flag = (listESC.get(2).equals("!")) ? false : true;
                        // Same on/off rule as emphasis, sent as GS B for reversed printing.
                        esc = String.format("%cB%c", GS,(flag) ? (char)1 : (char)0 );
                        buff.append(esc);
                    }
                    else if( esc.equals(LinePrinterConvertBase.EscType.ESC_SC.toString()) ) {
                    }
                    else if( esc.equals(LinePrinterConvertBase.EscType.ESC_1C.toString()) ) {	// 標準文字指定
                        // The fixed size types write GS ! with the width multiplier minus one in
                        // the high nibble and the height multiplier minus one in the low nibble,
                        // and record the new sizes in the fields; double width and height gives
                        // 0x11.
                        mWidth = 1;
                        mHeight = 1;
                        esc = String.format("%c!%c", GS,0);
                        buff.append(esc);
                    }
                    else if( esc.equals(LinePrinterConvertBase.EscType.ESC_2C.toString()) ) {	// 横だけ２倍文字指定
                        mWidth = 2;
                        mHeight = 1;
                        esc = String.format("%c!%c", GS,0x10);
                        buff.append(esc);
                    }
                    else if( esc.equals(LinePrinterConvertBase.EscType.ESC_3C.toString()) ) {	// 縦だけ２倍文字指定
                        mWidth = 1;
                        mHeight = 2;
                        esc = String.format("%c!%c", GS,1);
                        buff.append(esc);
                    }
                    else if( esc.equals(LinePrinterConvertBase.EscType.ESC_4C.toString()) ) {	// 横縦２倍文字指定
                        mWidth = 2;
                        mHeight = 2;
                        esc = String.format("%c!%c", GS,0x11);
                        buff.append(esc);
                    }
                    else if( esc.equals(LinePrinterConvertBase.EscType.ESC_HC.toString()) ) { // 横倍率指定
                        // Values outside 1..8 reset the width to 1. The height keeps its current
                        // value, so width 3 with height 2 gives (2<<4)|1 = 0x21.
                        int val = Integer.valueOf(listESC.get(3));
                        if( 1<=val && val <= 8 ) {
                            mWidth = val;
                        }
                        else {
                            mWidth = 1;
                        }
                        char ctrl = (char)((mWidth-1)<<4|(mHeight-1));
                        esc = String.format("%c!%c", GS,ctrl);
                        buff.append(esc);
                    }
                    else if( esc.equals(LinePrinterConvertBase.EscType.ESC_VC.toString()) ) { // 縦倍率指定
                        // Mirror of the width case: the height becomes 1 outside 1..8 and is
                        // combined with the stored width.
                        int val = Integer.valueOf(listESC.get(3));
                        if( 1<=val && val <= 8 ) {
                            mHeight = val;
                        }
                        else {
                            mHeight = 1;
                        }
                        char ctrl = (char)((mWidth-1)<<4|(mHeight-1));
                        esc = String.format("%c!%c", GS,ctrl);
                        buff.append(esc);
                    }
                    else if( esc.equals(LinePrinterConvertBase.EscType.ESC_FC.toString()) ) { // 書体指定
                    }
                    else if( esc.equals(LinePrinterConvertBase.EscType.ESC_CA.toString()) ) {	// 中央揃え
                    }
                    else if( esc.equals(LinePrinterConvertBase.EscType.ESC_RA.toString()) ) {	// 右寄せ
                    }
                    else if( esc.equals(LinePrinterConvertBase.EscType.ESC_LA.toString()) ) {	// 左寄せ
                    }
                    else if( esc.equals(LinePrinterConvertBase.EscType.ESC_N.toString()) ) {	// 標準状態に戻す
                        // Resets size, emphasis, underline and reversed printing together, and
                        // sets both multipliers back to 1.
                        mWidth = 1;
                        mHeight = 1;
                        buff.append(String.format("%c!%c", GS,0));
                        buff.append(String.format("%cE%c", ESC,0));
                        buff.append(String.format("%c-%c", ESC,0));
                        esc = String.format("%cB%c", GS,0);
                        buff.append(esc);
                    }
                    else if( esc.equals(LinePrinterConvertBase.EscType.ESC_TBC.toString()) ) { //　文字色（バック）設定
                    }
                    else if( esc.equals(LinePrinterConvertBase.EscType.ESC_TPC.toString()) ) { //アクティブ時文字色（ペン）設定
                    }
                    else if( esc.equals(LinePrinterConvertBase.EscType.ESC_STC.toString()) ) { //非アクティブ時文字色設定
                    }
                    // Skips the full sequence text, whose length comes from element 1 of
                    // escAnalyze's result, so each matched sequence is removed from the output
                    // even when its branch appends nothing.
                    data = data.substring(listESC.get(1).length());
                }
                else {
                    // Text before the next ESC is copied as is, and the next pass starts at that
                    // ESC.
                    buff.append(data.substring(0, firstESC));
                    data = data.substring(firstESC);
                }
                lenStr = data.length();
            }
        }
        // The text and the inserted control codes are encoded together through getBytes; an empty
        // result adds no entry.
        byte [] rData = getBytes(buff.toString());
        if( rData.length>0 )
            rslt.add(rData);
        return rslt;
    }

    // ロゴ画像の設定（BMP画像）
    @Override
    public byte[] setBitmap(int no, Bitmap bmp) {
        // A null bitmap unregisters the number, after which printBitmap treats that number as a
        // stored logo number.
        if (null == bmp) {
            imageMap.remove(no);
        }
        else {
            int width  = bmp.getWidth();
            int height = bmp.getHeight();
            // The bitmap is converted to gray and then to packed raster rows, and kept with its
            // pixel size. Nothing is sent to the printer here, so the returned array is empty.
            imageMap.put(no, new ImageData(gray2imgX(width, height, bmp2gray(bmp), 200), width, height));
        }
        byte[] data = {};
        return data;
    }
    // ロゴ画像の設定（ネイティブ準拠）
    @Override
    public byte[] setBitmap(Bitmap[] bmp) {
        // Builds a single FS q command that stores all the given bitmaps in the printer. It writes
        // the count as one byte, then for each bitmap its width and height divided by 8 as
        // little-endian pairs, followed by its data from gray2imgY; a 200 by 96 bitmap gives 25, 0
        // and 12, 0.
        ByteArrayOutputStream ret = new ByteArrayOutputStream();
        ret.write((byte)FS);
        ret.write((byte)0x71);    //Set Bitmap
        ret.write((byte)bmp.length);    //number of logo stored
        for( int i=0; i<bmp.length; ++i ) {
            try {
                int width  = bmp[i].getWidth();
                int height = bmp[i].getHeight();
                ret.write((byte)((width/8)%256));
                ret.write((byte)((width/8)/256));
                ret.write((byte)((height/8)%256));
                ret.write((byte)((height/8)/256));
                ret.write(gray2imgY(width, height, bmp2gray(bmp[i]), 200));
            } catch (IOException e) {
            }
        }
        return ret.toByteArray();
    }
    @Override
    public List<byte []> twoDimensionCode(List<byte []> rslt, BarCodeSymbology type, int width,
                            int width2, int width3, int width4, int width5, BarCodeAlignment align,
                            String strQR) {
        ByteArrayOutputStream ret = new ByteArrayOutputStream();
        QREncode qr = new QREncode(mEncoding);
        getBytes(ret.toString());
        int[] byteCnt   = new int[1];
        int[] vCnt      = new int[1];
        // getBufSize fills byteCnt with the bytes per row and vCnt with the number of rows for
        // module size width2, and DevelopQRCode then renders the symbol into the buffer sized from
        // them.
        byte[] byteOut  = new byte[ qr.getBufSize(width2, byteCnt, vCnt) ];
        qr.DevelopQRCode(strQR, byteOut, width2);
        byte bytes = (byte)byteCnt[0];
        int height = vCnt[0];

        // 24ドット行ずつ画像として印刷する
        int blocks;
        int yi = 0;

        // Zero line spacing lets the 24-row strips printed below touch each other.
        ret.write(ESC);	// ESC 3 0　行間隔を0にする（ESC 2 で元に戻す）
        ret.write(0x33);
        ret.write(0);
        rslt.add(ret.toByteArray());
        ret.reset();

        int yh = height;
        // Prints the symbol in strips of 24 rows, with the last strip taking what is left; a
        // height of 57 gives strips of 24, 24 and 9 rows, each copied from offset yi*24*bytes.
        while( yh>0 ) {
            byte[] bufOneLine = new byte[24*bytes];
            blocks = 24;
            if( yh<24 )
            {
                blocks = yh & 0xff;
            }
            System.arraycopy(byteOut,yi*24*bytes,bufOneLine,0,blocks*bytes);

            yh -= 24;
            ++yi;

            // Before each strip, ESC $ moves the print position to the left margin that QREncode
            // computes for this module size.
            ret.write(ESC);	// ESC $ コマンド
            ret.write(0x24); //$ nL nH
            ret.write(qr.getLeftMergin(width2));
            ret.write(0);
            rslt.add(ret.toByteArray());
            ret.reset();
            twoDimensionCodeLine(rslt, bufOneLine, bytes, blocks);
        }
        ret.reset();
        ret.write(ESC);	// 行間隔を戻す。 ESC 2
        ret.write(0x32);
        rslt.add(ret.toByteArray());
        return rslt;
    }

    /**
     * Emits one strip as a GS v 0 raster with xBytes bytes per row and blocks rows, ends it with a
     * newline, and then restores the left margin through changeLeftMargin.
     */
    public List<byte []> twoDimensionCodeLine(List<byte []> rslt,byte[] data, int xBytes, int blocks) {
        ByteArrayOutputStream ret = new ByteArrayOutputStream();

        ret.write(GS);	//ImageでQRCODE印刷
        ret.write(0x76);
        ret.write(0x30);
        ret.write(0x30);
        ret.write((byte)(xBytes % 256));    //  xL    256で割ったあまり
        ret.write((byte)(xBytes / 256));    //  xH    256で割った商
        ret.write((byte)(blocks % 256));    //  yL    256で割ったあまり
        ret.write((byte)(blocks / 256));    //  yH    256で割った商
        try {
            ret.write(data);
            ret.write( '\n');    // 改行処理
            rslt.add(ret.toByteArray());
            changeLeftMargin(rslt,getLeftMargin());
        }
        catch (IOException e) {
        }
        return rslt;
    }

}
