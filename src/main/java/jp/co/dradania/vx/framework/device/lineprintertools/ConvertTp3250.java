/*
 * Translates generic line-printer requests into ESC/POS byte commands. Each method appends one or
 * more byte arrays to the caller's command list and returns that same list. Several methods first
 * append CR/LF to the current last entry through addCrLf, so a barcode or image starts on a new
 * line. Logo printing brackets its command with left-margin changes that only take effect when
 * isChangeLogoMargin() is true. Character magnification is kept in instance fields across
 * printNormal calls, and images registered with setBitmap(int, Bitmap) are held in imageMap until
 * printBitmap sends them as raster data.
 */
package jp.co.dradania.vx.framework.device.lineprintertools;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * ESC/POS用変換クラス.
 */
public class ConvertTp3250 extends LinePrinterConvertBase {

    private static final byte LF = 10;              // Line Feed
    private static final byte CR = 13;              // Carriage Return
    /**
     * ESC, FS and GS are the lead bytes of the ESC/POS command sequences built below.
     */
    private static final byte ESC = 27;
    private static final byte FS = 28;
    private static final byte GS = 29;

    /**
     * Holds one registered logo as converted pixel data plus the source bitmap's width and height
     * in pixels; printBitmap derives the raster header from these sizes.
     */
    private static class ImageData {
        public byte[] mData;
        public int mWidth;
        public int mHeight;
        
        public ImageData(byte[] data, int width, int height) {
            mData = data;
            mWidth = width;
            mHeight = height;
        }
    }

    /**
     * Logos registered by index through setBitmap(int, Bitmap); an entry here takes precedence in
     * printBitmap over the printer's stored logos 1 to 10.
     */
    protected HashMap<Integer, ImageData> imageMap = new HashMap<Integer, ImageData>();
    /**
     * Current character width and height multipliers, starting at 1. printNormal keeps them in
     * step with the GS ! size byte it emits, so a later width-only or height-only change keeps the
     * other factor.
     */
    private int mWidth = 1;
    private int mHeight = 1;
    /**
     * Last value sent with ESC M by fontSelect: 0 for font A, 1 for font B.
     */
    private int mFont = 0;
    
    /**
     * コンストラクタ.
     * @param encode 文字コード
     */
    public ConvertTp3250(String encode) {
        // The base class is built first; then exactly one encoding flag is set on mEncoding for a
        // recognised name, and any other name leaves the flags untouched. Names are compared
        // case-sensitively with equals.
        super(encode);
        if (encode.equals("ISO-8859-1"))
            mEncoding.setPC858(true);
        else 
        if (encode.equals("GB2312"))
            mEncoding.setGB2312(true);
        else 
        if (encode.equals("BIG5"))
            mEncoding.setBIG5(true);
        else 
        if (encode.equals("MS932"))
            mEncoding.setSJIS(true);
        else 
        if (encode.equals("TIS620"))
            mEncoding.setTIS620(true);
        else
        if (encode.equals("CP864"))
            mEncoding.setCP864(true);
    }

    
    /**
     * 行末にCR/LFを追加.
     * @param commands コマンド
     * @return コマンド
     */
    private List<byte[]> addCrLf(List<byte[]> commands) {
        // The list must not be empty, because the last entry is read at index size-1; callers
        // check the size first. The CR and LF are merged into that last entry, so the list keeps
        // its size.
        int i;
        i = commands.size();
        ByteArrayOutputStream cmd = new ByteArrayOutputStream(); 
        // 既存の末尾コマンドに、CR/LF付与
        try {
            // ByteArrayOutputStream does not throw here; the empty catch only satisfies the
            // checked exception declared by OutputStream.write(byte[]).
            cmd.write(commands.get(i-1));
        } catch (IOException e) {
        }
        cmd.write(CR);
        cmd.write(LF);
        commands.set(i-1, cmd.toByteArray());
        return commands;
    }

    
    /**
     * 左マージン変更.
     * 
     * @param commands  コマンド
     * @param columns   桁数
     * @return コマンド
     */
    private List<byte[]> changeLeftMargin(List<byte[]> commands, int columns) {
        // 左マージンを調整
        int left = columns;

        // When logo margin changes are disabled nothing is appended, so callers can bracket logos
        // with two calls unconditionally.
        if (isChangeLogoMargin() == false) {
            return commands;
        }
                
        ByteArrayOutputStream cmd = new ByteArrayOutputStream(); 
        // Builds GS L nL nH, the left margin as a little-endian 16-bit value; for example 300
        // gives 44, 1 (300 = 1*256 + 44). Zero or negative columns give 0, 0, and 65535 or more is
        // capped at 255, 255.
        cmd.write(GS);
        cmd.write('L');
        if (left <= 0) {
            cmd.write((byte) 0);
            cmd.write((byte) 0);
        } else if (0xffff > left) {
            cmd.write((byte) (left % 256));
            cmd.write((byte) (left / 256));
        } else {
            cmd.write((byte) 0xff);
            cmd.write((byte) 0xff);
        }
        commands.add(cmd.toByteArray());
        return commands;
    }

    /**
     * バーコード印字.
     * @param commands  コマンド
     * @param symbology バーコード種別
     * @param width     幅
     * @param height    高さ
     * @param position  印字位置
     * @param data      バーコードデータ
     * @return コマンド
     */
    @Override
    public List<byte[]> barCode(
            List<byte[]> commands,
            BarCodeSymbology symbology,
            int width,
            int height,
            BarCodeAlignment alignment,
            BarCodeTextPosition position,
            String data) {
        // type stays 0 when the symbology is unsupported or the data length does not fit, and 0
        // means no barcode command is emitted at all.
        Integer type = 0x00;                // バーコードの種類
        Integer barwidth = 2;            // バーコードの幅
        byte[] bdata = getBytes(data);
        // Length checks use the character count of data, while the bytes checked and sent come
        // from getBytes(data).
        Integer num = data.length();

        // The type values are the ESC/POS GS k codes: 0x41 UPC-A, 0x42 UPC-E, 0x43 JAN13, 0x44
        // JAN8, 0x45 CODE39, 0x46 ITF, 0x47 CODABAR, 0x48 CODE93 and 0x49 CODE128.
        switch (symbology) {
        case BAR_CODE39:
        case BAR_CODE93:
        case BAR_CODE128:
            barwidth = 2;
            if (1 <= num) {
                type = 0x00;
                switch (symbology) {
                case BAR_CODE39:
                    type = 0x45;
                    break;
                case BAR_CODE93:
                    type = 0x48;
                    break;
                case BAR_CODE128:
                    type = 0x49;
                    break;
                }
            } else {
                type = 0x00;
            }
            break;
        case BAR_CODABAR:
            barwidth = 2;
            if (1 <= num) {
                type = 0x47;
            } else {
                type = 0x00;
            }
            break;
        case BAR_ITF:
            barwidth = 2;
            // ITF encodes digits in pairs, so only a non-zero even length is accepted; 6
            // characters pass and 7 do not.
            if ((1 <= num) && (0 == (num % 2))) {
                type = 0x46;
            } else {
                type = 0x00;
            }
            break;
        case BAR_JAN13:
            // JAN13 accepts 12 or 13 characters and uses bar width 3 instead of 2; 12 characters
            // select type 0x43.
            if (1 == 1 && (12 <= num && num <= 13)) {
                type = 0x43;
                barwidth = 3;
            } else {
                type = 0x00;
            }
            break;
        case BAR_JAN8:
            if (1 == 1 && (7 <= num && num <= 8)) {
                type = 0x44;
                barwidth = 3;
            } else {
                type = 0x00;
            }
            break;
        case BAR_UPCE:
            // UPC-E takes the same 11 to 12 character range as UPC-A here.
            if (1 == 1 && (11 <= num && num <= 12)) {
                type = 0x42;
                barwidth = 3;
            } else {
                type = 0x00;
            }
            break;
        case BAR_UPCA:
            if (1 == 1 && (11 <= num && num <= 12)) {
                type = 0x41;
                barwidth = 3;
            } else {
                type = 0x00;
            }
            break;
        default:
            type = 0x00;
        }

        // バーコード印字
        if (type != 0x00) {
            ByteArrayOutputStream cmd = new ByteArrayOutputStream(); 
            // GS f 0 selects the HRI font, and GS H places the human-readable text: 1 above, 2
            // below, and any other position none.
            cmd.write(GS);
            cmd.write('f');
            cmd.write(0x00);

            cmd.write(GS);
            cmd.write('H');
            switch (position) {
            case BAR_ABOVE:    // 上部印字
                cmd.write(0x01);
                break;
            case BAR_BELOW:    // 下部印字
                cmd.write(0x02);
                break;
            default:        // 印字なし
                cmd.write(0x00);
                break;
            }
            // Height and bar width are sent as single bytes, so only the low 8 bits of height
            // reach the printer; for example 300 becomes 44.
            Integer nHeight = height;
            cmd.write(GS);
            cmd.write('h');
            cmd.write(nHeight.byteValue());

            cmd.write(GS);
            cmd.write('w');
            cmd.write(barwidth.byteValue());

            // GS k m n is followed by n data bytes, with n taken from the character count of data.
            cmd.write(GS);
            cmd.write('k');
            cmd.write(type);
            cmd.write(num.byteValue());
            boolean error = false;
            // Each byte is checked against the character set of the chosen type before it is
            // written. The first invalid byte clears the whole buffer, including the setup
            // commands written above, and stops the loop.
            for (int i = 0; i < num; i++) {
                //バーコードデータ
                switch (type) {
                case 0x41:
                case 0x42:
                case 0x43:
                case 0x44:
                case 0x46:
                    if (!(('0' <= bdata[i]) && (bdata[i] <= '9'))) {
                        error = true;
                    }
                    break;
                case 0x45:
                    if (!((('0' <= bdata[i]) && (bdata[i] <= '9')) ||
                          (('A' <= bdata[i]) && (bdata[i] <= 'Z')) ||
                        /* '- . $ / + %' /SP */
                        ((bdata[i] == ' ')    ||
                         (bdata[i] == '$')    ||
                         (bdata[i] == '%')    ||
                         (bdata[i] == '+')    ||
                         (bdata[i] == '-')    ||
                         (bdata[i] == '.')    ||
                         (bdata[i] == '/'))))
                    {
                        error = true;
                    }
                    break;
                case 0x47:
                    if (!((('0' <= bdata[i]) && (bdata[i] <= '9')) ||
                          (('A' <= bdata[i]) && (bdata[i] <= 'D')) ||
                        /* ‐ . $ / + % : */
                        (bdata[i] == ':') ||
                        (bdata[i] == '$') ||
                        (bdata[i] == '%') ||
                        (bdata[i] == '+') ||
                        (bdata[i] == '-') ||
                        (bdata[i] == '.') ||
                        (bdata[i] == '/')))
                    {
                        error = true;
                    }
                    break;
                // CODE93 and CODE128 accept any byte from 0 to 127, the non-negative values of a
                // signed Java byte.
                case 0x48:
                case 0x49:
                    if (((0 <= bdata[i]) == false)) {
                        error = true;
                    }
                    break;
                default:
                    error = true;
                    break;
                }
                if (error) {
                    cmd.reset();    // 不正なデータだった場合コマンドを追加しない。
                    break;
                }
                cmd.write(bdata[i]);
            }

            // This runs whether or not validation cleared the buffer, so after invalid data the
            // previous entry still gets CR/LF and an empty array is appended.
            if (0 < commands.size()) {
                // 既存の末尾コマンドに、CR/LF付与
                commands = addCrLf(commands);
            }
            // バーコード出力
            commands.add(cmd.toByteArray());
        }
        return commands;
    }

    /**
     * 紙カット.
     * @param commands コマンド
     * @param cutKind カットの種類(1:フルカット、2:パーシャルカット)
     * @return コマンド
     */
    @Override
    public List<byte[]> cutPaper(List<byte[]> commands, int cutKind) {
        // ESC m is sent for every cutKind value; the parameter does not change the bytes.
        byte cmd[] = new byte[] {
            ESC,
            'm'
        };
        commands.add(cmd);
        return commands;
    }

    /**
     * 改行.
     * @param commands コマンド
     * @param count 数
     * @return コマンド
     */
    @Override
    public List<byte[]> feedLines(List<byte[]> commands, int count) {
        // The count is clamped to one byte for ESC d n: 0 or less gives 0, 1 to 254 pass through,
        // and 255 or more give 255; for example 300 feeds 255 lines.
        Integer temp = 0x00;
        byte cmd[] = new byte[3];

        // カウントに合わせて、改行コマンドを設定
        if (count <= 0) {
            temp = 0x00;
        } else if (count < 255) {
            temp = count;
        } else {
            temp = 0xff;
        }
        cmd[0] = ESC;
        cmd[1] = 'd';
        cmd[2] = temp.byteValue();
        commands.add(cmd);
        return commands;
    }

    /**
     * 所定の単位で改行.
     * @param commands コマンド
     * @param count 数
     * @return コマンド
     */
    @Override
    public List<byte[]> feedUnits(List<byte[]> commands, int count) {
        // Same clamping as feedLines, but for ESC J n, which feeds by motion units rather than by
        // whole lines; 0 gives no feed.
        Integer temp = 0x00;
        byte cmd[] = new byte[3];

        // カウントに合わせて、改行コマンドを設定
        if (count <= 0) {
            temp = 0x00;
        } else if (count < 255) {
            temp = count;
        } else {
            temp = 0xff;
        }
        cmd[0] = ESC;
        cmd[1] = 'J';
        cmd[2] = temp.byteValue();
        commands.add(cmd);
        return commands;
    }

    /**
     * フォント指定.
     * 
     * @param commands  コマンド
     * @param boldKind フォント種類(1:FONTA,2:FONTB)
     * @return コマンド
     */
    @Override
    public List<byte[]> fontSelect(List<byte[]> commands, int boldKind) {
        // Only 1 and 2 are accepted; any other value appends nothing and leaves mFont unchanged.
        if (!((1 <= boldKind) && (boldKind <= 2))) {
            return commands;
        }
        
        byte cmd[] = new byte[3];
        cmd[0] = ESC;
        cmd[1] = 'M';
        switch (boldKind) {
        case 2:
            mFont = 1;
            break;
        default:
            mFont = 0;
            break;
        }
        cmd[2] = (byte) mFont;
        commands.add(cmd);
        return commands;
     }

    /**
     * ドロワーオープン.
     * @param commands  コマンド
     * @param channel  チャンネル(0=1P,1=2P)
     * @return    コマンド*/
    @Override
    public List<byte[]> openDrawer(List<byte[]> commands, int channel) {

        // Channel 1 sends 1 as the first ESC p parameter; 0 and any other channel send 0. Both
        // following pulse-time bytes are 'd', which is 100.
        Integer temp = 0x00;
        byte cmd[] = new byte[5];
        switch (channel) {
        case 1:
            temp = 0x01;
            break;
        case 0:
            temp = 0x00;
            break;
        default:
            break;
        }
        cmd[0] = ESC;
        cmd[1] = 'p';
        cmd[2] = temp.byteValue();
        cmd[3] = 'd';
        cmd[4] = 'd';
        commands.add(cmd);
        return commands;
    }

    /**
     * Prints a logo by index. A bitmap registered through setBitmap(int, Bitmap) is sent as GS v 0
     * raster data; otherwise indexes 1 to 10 are printed from the printer's stored logos with FS
     * p, and any other index appends nothing.
     */
    @Override
    public List<byte[]> printBitmap(List<byte[]> commands, int logoIndex) {

        if (imageMap.containsKey(logoIndex)) {
            // The line in progress is ended first, so the image starts on a fresh line.
            if (0 < commands.size()) {
                commands = addCrLf(commands);
            }
            ImageData imageData = imageMap.get(logoIndex);
            ByteArrayOutputStream cmd = new ByteArrayOutputStream();
            cmd.write(GS);
            cmd.write('v');
    
            cmd.write('0');
            cmd.write('0');
    
            // The raster header gives bytes per row as width/8 and the height in dots, both
            // little-endian; a 384 by 100 bitmap gives 48, 0, 100, 0. Integer division drops any
            // remainder of a width that is not a multiple of 8.
            cmd.write((imageData.mWidth / 8) % 256);        // 横
            cmd.write((imageData.mWidth / 8) / 256);        // 横
            cmd.write(imageData.mHeight % 256);        // 縦
            cmd.write(imageData.mHeight / 256);        // 縦
            try {
                cmd.write(imageData.mData);
                // The margin is set to 0 around the image and then restored to getLeftMargin().
                // changeLeftMargin appends to the same list, so its return value can be ignored.
                changeLeftMargin(commands, 0);
                commands.add(cmd.toByteArray());
                changeLeftMargin(commands, getLeftMargin());
            } catch (IOException e) {
            }

        } else {
            // ロゴ1-10
            if (logoIndex < 1) {
                return commands;
            }
            if (10 < logoIndex) {
                return commands;
            }
            // FS p n m with m set to '0' prints stored logo n at normal size; the 1 to 10 bounds
            // are checked just above.
            byte cmd[] = {FS, 'p', (byte) logoIndex, '0'};
            changeLeftMargin(commands, 0);
            commands.add(cmd);
            changeLeftMargin(commands, getLeftMargin());
        }
        return commands;
    }

    /**
     * ボトムロゴ印字.
     * @param commands  コマンド
     * @return      コマンド
     */
    @Override
    public List<byte[]> printBottomLogo(List<byte[]> commands) {
        byte cmd[];
        changeLeftMargin(commands, 0);
        // Fixed stored logo 2, wrapped in the same margin changes as printBitmap.
        cmd = new byte[] {FS, 'p', 2, 0};
        commands.add(cmd);
        changeLeftMargin(commands, getLeftMargin());
        return commands;
    }

    /**
     * 改行.
     * @param commands コマンド
     * @return コマンド
     */
    @Override
    public List<byte[]> printCrLf(List<byte[]> commands) {
        // With existing commands the CR/LF is merged into the last entry rather than added as a
        // new entry; an empty list gets a standalone CR LF.
        if (0 < commands.size()) {
            // 既存の末尾コマンドに、CR/LF付与
            commands = addCrLf(commands);
            return commands;
        }
        // CR,LFを追加
        byte cmd[] = new byte[2];
        cmd[0] = CR;
        cmd[1] = LF;
        commands.add(cmd);
        return commands;
    }

    /**
     * LF,CR出力処理. 
     * @param commands コマンド
     * @param name エスケープシーケンス
     * @return    コマンド
     */
    @Override
    public List<byte[]> printCrLf(List<byte[]> commands, String name) {
        // Only the listed escape names force a line break; any other name returns the list
        // unchanged.
        String escName = name;
        if (escName.equals(EscType.ESC_P.toString())||
            escName.equals(EscType.ESC_FP.toString())||
            escName.equals(EscType.ESC_SP.toString())||
            escName.equals(EscType.ESC_LF.toString())||
            escName.equals(EscType.ESC_UF.toString())||
            escName.equals(EscType.ESC_B.toString())||
            escName.equals(EscType.ESC_TL.toString())||
            escName.equals(EscType.ESC_BL.toString()))
        {
            return printCrLf(commands);
        }
        return commands;
    }

    /**
     * 標準文字列出力.
     * @param commands コマンド
     * @param text 表示データ
     * @return コマンド
     */
    @Override
    public List<byte[]> printNormal(List<byte[]> commands, String text) {
        // Builds one string of text and inline ESC/POS control characters, then encodes it once
        // with getBytes and appends it as a single entry; an empty result adds nothing.
        StringBuilder sb = new StringBuilder(128);
        int len = text.length();

        if (text.length() == 0)
        {
            return commands;
        }

        // Each pass either copies plain text up to the next ESC or decodes and removes the escape
        // sequence at the start of text. len only controls termination and is recomputed after
        // every removal.
        while (len > 0)
        {
            // ESC is a byte, so indexOf looks for the character with code 27.
            int pos = text.indexOf(ESC);

            // esc ?を含まない場合
            if (pos == -1)
            {
                sb.append(text);
                len = 0;
                continue;
            }

            if (pos == 0)
            {
            }
            else
            {
                // esc
                sb.append(text.substring(0, pos));
                text = text.substring(pos);
                continue;
            }

            // esc
            List<String> esc = escAnalyze(text);
            // The escAnalyze result is read as index 0 the sequence name, index 1 the matched text
            // whose length is removed, index 2 "!" for switching off, and index 3 a numeric
            // parameter. With fewer than three entries the ESC is copied through as a literal
            // character and scanning resumes after it.
            if (esc.size() < 3)
            {
                // esc but not break
                sb.append(text.substring(0, 1));
                text = text.substring(1);
                len = text.length();
                continue;
            }

            String name = esc.get(0);
            if (name.equals(EscType.ESC_BC.toString()))
            {
                // BMPフォントサイズ
                int n1 = esc.get(2).equals("!") ? 0 : 1;
                // ESC E n sets emphasis: a "!" flag turns it off with 0, and anything else turns
                // it on with 1.
                sb.append(String.format("%cE%c", ESC, n1));
            }
            else if (name.equals(EscType.ESC_UC.toString()))
            {
                // UNDER LINE
                int n6 = 0;
                // ESC - n sets underline: "!" gives 0, otherwise 1, or 2 when the parameter is a
                // number above 1, so a parameter of 3 gives 2. A non-numeric, non-empty parameter
                // throws NumberFormatException.
                if (!esc.get(2).equals("!"))
                {
                    n6 = 1;
                    String temp = esc.get(3);
                    if (0 < temp.length())
                    {
                        int n9 = Integer.valueOf(temp);
                        if (1 < n9)
                        {
                            n6 = 2;
                        }
                    }
                }
                sb.append(String.format("%c-%c", ESC, (char) n6));
            }
            else if (name.equals(EscType.ESC_IC.toString()) ||
                     name.equals(EscType.ESC_RC.toString()))
            {
                // 文字の色/BITMAPの反転
            }
            else if (name.equals(EscType.ESC_RVC.toString()))
            {
                // 文字の白/黒無効
                int n5 = esc.get(2).equals("!") ? 0 : 1;
                // GS B n switches reverse printing with the same "!" convention.
                sb.append(String.format("%cB%c", GS, n5));
            }
            else if (name.equals(EscType.ESC_SC.toString()))
            {
                // ANK + BMP縮小
            }
            else if (name.equals(EscType.ESC_1C.toString()))
            {
                // 標準倍角(１×１)
                mWidth  = 1;
                mHeight = 1;
                // GS ! n puts the width multiplier minus 1 in the high nibble and the height
                // multiplier minus 1 in the low nibble: 0x10 is double width, 0x01 double height
                // and 0x11 both.
                sb.append(String.format("%c!%c", GS, (byte) 0x00));
            }
            else if (name.equals(EscType.ESC_2C.toString()))
            {
                // 文字横2倍のＢＭＰ・半角文字(２×１)(漢数字を除く)
                mWidth  = 2;
                mHeight = 1;
                sb.append(String.format("%c!%c", GS, (byte) 0x10));
            }
            else if (name.equals(EscType.ESC_3C.toString()))
            {
                // 文字縦2倍のＢＭＰ・半角文字(１×２)(漢数字を除く)
                mWidth  = 1;
                mHeight = 2;
                sb.append(String.format("%c!%c", GS, (byte) 0x01));
            }
            else if (name.equals(EscType.ESC_4C.toString()))
            {
                // 文字縦横2倍のＢＭＰ・半角文字(２×２)(漢数字を除く)
                mWidth  = 2;
                mHeight = 2;
                sb.append(String.format("%c!%c", GS, (byte) 0x11));
            }
            else if (name.equals(EscType.ESC_HC.toString()))
            {
                // HRIフォントサイズ(n)指定
                // 前処理で正しい値に変換されている
                int n9 = Integer.valueOf(esc.get(3));
                // Width comes from the parameter when it is within 1 to 8, otherwise 1, and is
                // combined with the current mHeight; width 3 with height 2 gives (2<<4)|1 = 0x21.
                if ((1 <= n9) && (n9 <= 8))
                {
                    mWidth = n9;
                }
                else
                {
                    mWidth = 1;
                }
                byte n2 = (byte) ((mWidth - 1) << 4 | (mHeight - 1));
                sb.append(String.format("%c!%c", GS, n2));
            }
            else if (name.equals(EscType.ESC_VC.toString()))
            {
                // 文字縦倍角(n)タイプの文字
                // 前処理で正しい値に変換されている
                int n9 = Integer.valueOf(esc.get(3));
                // Mirror of the width case: the height is set within 1 to 8 and the stored mWidth
                // is kept, so width 2 followed by height 4 gives 0x13.
                if ((1 <= n9) && (n9 <= 8))
                {
                    mHeight = n9;
                }
                else
                {
                    mHeight = 1;
                }
                byte n2 = (byte) (((mWidth - 1) << 4) | (mHeight - 1));
                sb.append(String.format("%c!%c", GS, n2));
            }
            else if (name.equals(EscType.ESC_FC.toString()))
            {
                // 文字(ANK)フォントサイズ指定
                // 横6ドット＋2(空白ドット)のフォントの拡大率指定
                // 縦12ドット＋2(空白ドット)のフォントの拡大率指定
            }
            else if (name.equals(EscType.ESC_CA.toString()) ||
                     name.equals(EscType.ESC_RA.toString()) ||
                     name.equals(EscType.ESC_LA.toString()))
            {
                // 文字揃え
            }
            else if (name.equals(EscType.ESC_N.toString()))
            {
                // 印字属性解除
                mWidth  = 1;
                // Resets the attributes this method sets, namely size, emphasis, underline and
                // reverse, and sets both size fields back to 1.
                mHeight = 1;
                sb.append(String.format("%c!%c", GS, (byte) 0x00));
                sb.append(String.format("%cE%c", ESC, (byte) 0x00));
                sb.append(String.format("%c-%c", ESC, (byte) 0x00));
                sb.append(String.format("%cB%c", GS, (byte) 0x00));
            }
            else if (name.equals(EscType.ESC_TBC.toString()) ||
                     name.equals(EscType.ESC_TPC.toString()))
            {
                // BMPフォントタイプ
            }
            else if (name.equals(EscType.ESC_STC.toString()))
            {
                // ANK+BMP拡大率指定
            }
            else
            {
            }
            // Any sequence that reached this point, including the names that emit nothing, is
            // removed from text by the length of the matched text in index 1.
            text = text.substring(esc.get(1).length());
            len = text.length();
        }

        byte out[] = getBytes(sb.toString());
        if (0 < out.length)
        {
            commands.add(out);
        }
        return commands;
    }
    /**
     * トップロゴ印字.
     * @param commands  コマンド
     * @return    コマンド
     */
    @Override
    public List<byte[]> printTopLogo(List<byte[]> commands) {
        byte cmd[];
        changeLeftMargin(commands, 0);
        // Fixed stored logo 1, placed between a zero margin and the restored margin.
        cmd = new byte[] {FS, 'p', 1, 0};
        commands.add(cmd);
        changeLeftMargin(commands, getLeftMargin());
        return commands;
    }

    /**
     * ロゴのセット.
     * @param logoIndex  ロゴ番号
     * @param image  ロゴデータ
     * @return    コマンド
     */
    @Override
    public byte[] setBitmap(int logoIndex, Bitmap image) {
        // A null image unregisters the index. Otherwise the converted data is stored with the
        // original size for printBitmap; nothing is sent now, so an empty array is returned.
        if (image == null)
        {
            imageMap.remove(logoIndex);
        }
        else
        {
            int width = image.getWidth();
            int height = image.getHeight();

            // The bitmap goes through bmp2gray and then gray2imgX with 200 as the last argument;
            // printBitmap later sends this data after a header of width/8 bytes per row.
            byte[] data = gray2imgX(width, height, bmp2gray(image),200);

            imageMap.put(logoIndex, new ImageData(data, width, height));
        }
        return new byte[0];
    }

    
    /**
     * ロゴのセット.
     * @param data  ロゴデータ
     * @return    コマンド
     */
    @Override
    public byte[] setBitmap(Bitmap[] data) {
        // Builds one FS q n command that defines all the given bitmaps as stored logos, for the
        // caller to send; n is written as the low 8 bits of the array length.
        ByteArrayOutputStream cmd = new ByteArrayOutputStream(); 
        cmd.write(FS);
        cmd.write('q');
        cmd.write(data.length);
        
        for (int i = 0; i < data.length; i++)
        {
            try {
                int width = data[i].getWidth();
                int height = data[i].getHeight();
                // Each image header gives width/8 and height/8 as little-endian pairs and is
                // followed by data from gray2imgY; a 256 by 64 image gives 32, 0, 8, 0.
                cmd.write((width / 8) % 256);        // 横
                cmd.write((width / 8) / 256);        // 横
                cmd.write((height / 8) % 256);        // 縦
                cmd.write((height / 8) / 256);        // 縦
                cmd.write(gray2imgY(width, height, bmp2gray(data[i]), 200));
            } catch (IOException e) {
            }
        }
        return cmd.toByteArray();
    }

    /**
     * 二次元バーコード印字.縦サイズは変更できない
     * @param commands  コマンド
     * @param symbology バーコード種別
     * @param version   バージョン
     * @param alignment 揃え
     * @param data      バーコードデータ
     * @return        コマンド
     */
    @Override
    public List<byte[]> twoDimensionCode(
            List<byte[]> commands,
            BarCodeSymbology symbology,
            int colum,
            int version,
            int hRate,
            int vRate,
            int position,
            BarCodeAlignment alignment,
            String data) {

        // One-element arrays let getBufSize report the code's columns and rows back to this
        // method.
        int[] cols = new int[1];        // 横幅
        int[] rows = new int[1];        // 縦幅
        int n;                          // 描画済み横ライン数
        byte nLeftMargin = 0;           // 描画の左端のマージン

        ByteArrayOutputStream cmd = new ByteArrayOutputStream();

        QREncode qrenc = new QREncode(mEncoding);

        byte[] bdata = getBytes(cmd.toString());

        // The buffer size and the cols and rows values come from getBufSize for the given version,
        // and DevelopQRCode fills the buffer from data.
        byte[] qrCode = new byte[qrenc.getBufSize(version, cols, rows)];
        qrenc.DevelopQRCode(data, qrCode, version);
        byte nQRWidth = (byte) cols[0]; // 描画部（QRコード部）横幅
        int nQRheight = rows[0];        // 描画部（QRコード部）高さ

        // シフト量をセットする
        cmd.write(ESC);
        cmd.write('3');
        cmd.write((byte) 0x00);
        commands.add(cmd.toByteArray());

        // 描画するコマンド
        cmd.reset();
        n = 0;
        // The code is sent in blocks of 24 rows, and block n starts at offset 24*n*nQRWidth. For
        // 50 rows the blocks are 24, 24 and 2 rows, and the last copies only 2*nQRWidth bytes.
        while (nQRheight > 0)
        {
            int nBlockHeight = 24;          // 今回の描画分

            byte qrCodeLine[] = new byte[24 * nQRWidth];    // 描画用データバッファ

            if (nQRheight < 24)        // 最終回（半端分）
            {
                nBlockHeight = (nQRheight & 0xff);
            }
            System.arraycopy(qrCode,
                             (24 * n) * nQRWidth,
                             qrCodeLine,
                             0,
                             nQRWidth * nBlockHeight);
            nQRheight -= 24;                        // 次の回

            n++;

            // ESC $ nL nH moves to an absolute horizontal position, here the left margin QREncode
            // gives for this version, with nH always 0.
            cmd.write(ESC);
            cmd.write('$');
            nLeftMargin = (byte) (qrenc.getLeftMergin(version) & 0xff);
            cmd.write((byte) (nLeftMargin & 0xff));
            cmd.write((byte) 0);
            commands.add(cmd.toByteArray());
            cmd.reset();
            
            commands = twoDimensionCodeLine(commands, qrCodeLine, nQRWidth, nBlockHeight);
        }

        cmd.reset();
        
        cmd.write(ESC);
        cmd.write('2');
        commands.add(cmd.toByteArray());

        return commands;
    }

    /** 
     * 二次元ライン印字.縦サイズは変更できない
     * @param commands  コマンド
     * @param data      二次元コードビットマップデータ
     * @param cols      横幅
     * @param rows      縦幅
     * @return        コマンド
     */
    public List<byte[]> twoDimensionCodeLine(List<byte[]> commands, byte[] data, int cols, int rows) {
        // Sends one block as GS v 0 raster data, where cols is already a byte count per row,
        // unlike printBitmap, which divides pixels by 8. The block is ended with LF, and a
        // left-margin command follows when margin changes are enabled.
        ByteArrayOutputStream cmd = new ByteArrayOutputStream(); 
        cmd.write(GS);
        cmd.write('v');
        cmd.write('0');
        cmd.write('0');
        cmd.write((cols) % 256);        // 横
        cmd.write((cols) / 256);        // 横
        cmd.write((rows) % 256);        // 縦
        cmd.write((rows) / 256);        // 縦
        try {
            cmd.write(data);
            cmd.write(LF);
            commands.add(cmd.toByteArray());
            changeLeftMargin(commands, getLeftMargin());
        } catch (IOException e) {
        }
        return commands;
    }
}
