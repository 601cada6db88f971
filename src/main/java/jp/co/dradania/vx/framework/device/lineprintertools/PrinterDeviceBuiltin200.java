/*
 * Drives the terminal's built-in printer through a BuiltinPrinter200 device, as a
 * LinePrinterDeviceBase. open() obtains the device from getDeviceInstance() and keeps it in
 * mPrinter, which every later call checks; write(), init() and setImage() send bytes to it, and
 * close() releases it. mbufferCnt records whether the last write left printed data without a paper
 * feed, so that close() can send one final empty write first. The number of characters per line is
 * read once from a system property. initCmd() builds the setup bytes from mCodeType, mWidth and
 * that line width.
 */
package jp.co.dradania.vx.framework.device.lineprintertools;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

import jp.co.dradania.vx.framework.device.BuiltinPrinter200;

/**
 * 端末内プリンタ用のデバイスクラスです。
 */
public class PrinterDeviceBuiltin200 extends LinePrinterDeviceBase {
    // ESCコード
    private static final byte ESC = 0x1b;
    // FSコード
    private static final byte FS = 0x1c;
    // GSコード
    private static final byte GS = 0x1d;
    // FFコード
    private static final byte FF = 0x0c;

    // プリンタサイズを取得する場合のプロパティ文字列
    private static final String PROPERTYE_PRINTER_WIDTH = "dev.printer.width";
    // 2インチ端末を示す文字列
    private static final String PRINTER_WIDTH_58 = "";
    // 3インチ端末を示す文字列
    private static final String PRINTER_WIDTH_80 = "";

    // プリント制御用インスタンス
    private BuiltinPrinter200 mPrinter = null;

    // 内部用バッファカウンタ
    private int mbufferCnt = 0;

    /**
     * コンストラクタ
     *
     */
    public PrinterDeviceBuiltin200() {
        // 4行送りに設定
        mFeedLines = 4;
        // One slot only; 0 means the width has not been read yet, so getLineChars() reads the
        // property on its first call, and until then initCmd() skips the left-margin calculation.
        mLineChars = new int[1];
        // 初期値0
        mLineChars[0] = 0;
    }

    /**
     * 1行の文字数
     */
    @Override
    public int[] getLineChars() {
        // The lookup runs once; after that the cached array is returned, because every branch
        // below stores a nonzero count.
        if(mLineChars[0] == 0) {
            // 未だ取得していない場合

            // プロパティから文字列を取得
            String printerWidth = getPrinterWidth();

            // 文字数の配列を作成
            mLineChars = new int[1];

            // An empty string means the property is unset or the reflective lookup failed, so 48
            // is used. A match with the 2-inch constant gives 32, and any other value gives 48.
            if( TextUtils.isEmpty(printerWidth)){
                // 取得できなかった場合はデフォルト
                mLineChars[0] = 48;
            } else if(printerWidth.equals(PRINTER_WIDTH_58)) {
                // 2インチ
                mLineChars[0] = 32;
            } else {
                // 3インチ
                mLineChars[0] = 48;
            }
        }
        return mLineChars;
    }

    /**
     * 開く
     */
    @Override
    public int open() {
        BuiltinPrinter200 ins = getDeviceInstance();

        // Every open result except -8 is mapped to 0, so only -8 counts as a failed open and is
        // returned to the caller unchanged.
        int result = ins.open();

        // -8以外は成功として扱う
        if (result == 0 || result != -8) {
            result = 0;
        }
        if (result == 0) {
            // The device is kept only on success. The other methods test mPrinter for null to
            // report -2 when the printer is not open.
            mPrinter = ins;
            mbufferCnt = 0;
        }

        return result;
    }

    /**
     * ステータス取得
     */
    @Override
    public int getStatus() {
        if (mPrinter == null) {
            return -2;
        }

        int result = mPrinter.getStatus();

        // Raw device codes are normalised by errConv, so callers see only the code set listed
        // there.
        return errConv(result);
    }

    /**
     * 閉じる
     */
    @Override
    public int close() {
        int result = 0;
        int retClose = 0;

        if(mPrinter == null){
            return -2;
        }

        // バッファに未送信データがある場合は空データを書き込む
        if(mbufferCnt>0){
            // An empty write is sent only when the last data was not followed by a feed. Its
            // converted result becomes the return value unless closing itself fails.
            result = mPrinter.write(new byte[] {});
            result = errConv(result);
            mbufferCnt=0;
        }
        // The flush error is kept in mLastError even if the close below replaces the returned
        // value.
        if( result != 0 ) {
            mLastError = result;
        }

        // クローズが失敗した場合のみクローズの結果を返す
        retClose = mPrinter.close();
        // A nonzero close result overrides the flush result; a successful close leaves the flush
        // result in place.
        if(retClose != 0 ){
            result = errConv(retClose);
        }

        // The device is dropped whatever the results, so any call after this returns -2 until
        // open() runs again.
        mPrinter = null;

        return result;
    }

    /**
     * 初期化
     */
    @Override
    public void init() throws IOException {
        // This needs an open device, because write() throws IOException when mPrinter is null.
        byte[] cmd = initCmd();
        write(cmd);
    }

    /**
     * 書き込み
     */
    @Override
    public void write(byte[] data) throws IOException {
        if (mPrinter == null) {
            mLastError = -2;
            throw new IOException("The device is not open.");
        }

        // On failure the converted code goes to mLastError before the exception, and that is the
        // value setImage() returns.
        int result = mPrinter.write(data);
        if (result != 0) {
            mLastError = errConv(result);
            throw new IOException("Device connect error.");
        }

        byte[] form_feed = { ESC, 0x4A }; 		// 印字・紙送り(ESC J)
        byte[] feed_pitch = { ESC, 0x64 }; 	    // 印字・n行紙送り(ESC d)
        // byteEquals compares prefixes, so any data that begins with ESC J or ESC d counts as fed,
        // and so does an empty array.
        boolean bFlg = data.length == 0 || byteEquals(data, form_feed) || byteEquals(data, feed_pitch);
        if (bFlg) {
            // 紙送り済みのためバッファカウントをクリア
            mbufferCnt = 0;
        } else {
            // Any other data marks the buffer as unflushed, so close() will send the extra empty
            // write.
            mbufferCnt = 1;
        }
    }

    /**
     * イメージ印字
     */
    @Override
    public int setImage(byte[] data) {
        int result;

        try {
            // 画像データセット時はバッファカウントは更新しない
            int cnt = mbufferCnt;
            // write() changes mbufferCnt only after a successful send, so restoring the saved
            // value keeps image data from changing the flush state.
            write(data);
            mbufferCnt = cnt;
            result = 0;
        } catch (Exception e) {
            // Falls back to -2 when no device code was recorded, for example when the exception
            // came from something other than a device write.
            if (mLastError != 0) {
                result = mLastError;
            } else {
                result = -2;
            }
        }

        return result;
    }

    //===================================================================================
    // LinePrinterDeviceBaseのゲッター
    //===================================================================================
    /**
     * プリンタコンバーターインスタンスを取得(無ければ生成して返却する)
     *
     * @return {@link LinePrinterConvertBase}
     */
    @Override
    public LinePrinterConvertBase getConverter() {
        // A converter already held in mLinePrinterConvert is reused. Otherwise a new one is built
        // on each call, because the result is not assigned to the field here.
        LinePrinterConvertBase converter = mLinePrinterConvert;
        if (converter == null) {
            String format = null;

            // Each supported code type selects its own format string; English and any unlisted
            // type use ISO-8859-1.
            switch (mCodeType) {
                case CODETYPE_CHINESE:
                    format = "";
                    break;

                case CODETYPE_TAIWANESE:
                    format = "";
                    break;

                case CODETYPE_JAPANESE:
                    format = "";
                    break;

                case CODETYPE_THAI:
                    format = "";
                    break;

                case CODETYPE_ARABIC:
                    format = "";
                    break;

                case CODETYPE_ENGLISH:
                default:
                    format = "ISO-8859-1";
                    break;
            }

            converter = new ConvertBuiltinPrinter200(format);
        }
        return converter;
    }

    //===================================================================================
    // protectedメソッド
    //===================================================================================
    /**
     * 本体デバイスクラスのインスタンスを取得します。
     * この関数をオーバーライドすれば、テスト用のデバイスクラスに差し替えることができます。
     */
    protected BuiltinPrinter200 getDeviceInstance() {
        // open() calls this on each attempt, so each open gets a fresh device object.
        return new BuiltinPrinter200();
    }

    //===================================================================================
    // privateメソッドなど
    //===================================================================================
    /**
     * エラーコード変換.
     * @return int エラー
     */
    private  int errConv(int errorCode) {
        // Codes 0 to -9 and the listed -1xx codes pass through unchanged, -201 to -204 become
        // -109, and any other value becomes -117; for example -203 gives -109 and 5 gives -117.
        switch(errorCode) {
            case -9:
                break;
            case -8:
                break;
            case -7: break;
            case -6: break;
            case -5: break;
            case -4: break;
            case -3: break;
            case -2: break;
            case -1: break;
            case 0: break;

            case -201: errorCode = -109; break;
            case -202: errorCode = -109; break;
            case -203: errorCode = -109; break;
            case -204: errorCode = -109; break;

            case -103: break;
            case -104: break;
            case -105: break;
            case -106: break;
            case -108: break;
            case -109: break;
            case -112: break;
            case -116: break;
            case -115: break;
            case -117: break;

            default: 
                errorCode = -117;
                break;
        }

        return errorCode;
    }

    /**
     * 初期化コマンド生成
     */
    private byte[] initCmd() {
        ByteArrayOutputStream baos= new ByteArrayOutputStream();

        // The character set, code page and range bytes depend on mCodeType; any type not tested
        // here takes the last branch.
        if (mCodeType == CodeType.CODETYPE_CHINESE || mCodeType == CodeType.CODETYPE_TAIWANESE) {
            // 文字指定
            baos.write(ESC);
            baos.write(0x52);
            baos.write(0x00);
            // コードページ指定
            baos.write(ESC);
            baos.write(0x74);
            baos.write(0x13);
            // 中国語：FS &(1Ch 26h)
            baos.write(FS);
            baos.write(0x26);
            baos.write(0x01);
        } else if (mCodeType == CodeType.CODETYPE_JAPANESE) {
            // 文字指定
            baos.write(ESC);
            baos.write(0x52);
            baos.write(0x08);
            // コードページ指定
            baos.write(ESC);
            baos.write(0x74);
            baos.write(0x01);
            // 日本：FS &(1Ch 26h)
            baos.write(FS);
            baos.write(0x26);
            baos.write(0x00);
            // 範囲選択
            baos.write(FS);
            baos.write(0x43);
            baos.write(0x01);
        } else if(mCodeType == CodeType.CODETYPE_THAI) {
            // 文字指定
            baos.write(ESC);
            baos.write(0x52);
            baos.write(0x00);
            // コードページ指定
            baos.write(ESC);
            baos.write(0x74);
            baos.write(0x1a);
            // 日本以外：FS .(1Ch 2Eh)
            baos.write(FS);
            baos.write(0x2e);
            // 範囲選択
            baos.write(FS);
            baos.write(0x43);
            baos.write(0x00);
        } else if(mCodeType == CodeType.CODETYPE_ARABIC) {
            // 文字指定
            baos.write(ESC);
            baos.write(0x52);
            baos.write(0x00);
            // コードページ指定
            baos.write(ESC);
            baos.write(0x74);
            baos.write(0x32);
            // 日本以外：FS .(1Ch 2Eh)
            baos.write(FS);
            baos.write(0x2e);
            // 範囲選択
            baos.write(FS);
            baos.write(0x43);
            baos.write(0x00);
        } else {
            // ISO-8859-1:西ヨーロッパ
            // 文字指定
            baos.write(ESC);
            baos.write(0x52);
            baos.write(0x00);
            // コードページ指定
            baos.write(ESC);
            baos.write(0x74);
            baos.write(0x13);
            // 日本以外：FS .(1Ch 2Eh)
            baos.write(FS);
            baos.write(0x2e);
            // 範囲選択
            baos.write(FS);
            baos.write(0x43);
            baos.write(0x00);
        }

        // GS !(0x1d,0x21),配下に倍角拡大設定を行う
        // bit0-2に縦方向最大拡大率、bit4-6に横方向最大拡大率
        //   000 = 等倍 001 = 2倍 010 = 3倍省略
        baos.write(GS);
        baos.write(0x21);
        // 等倍方向で統一
        baos.write(0x00);

        // 文字送り設定　FS p n : n * 0.125mm
        baos.write(FS);
        baos.write(112);
        baos.write(0x00);
        baos.write(0x00);

        // The margin is reset on every call, so it stays 0 when the line width is still unknown or
        // mWidth is 0.
        mLeftMargin = 0;

        // 現在の行文字数と指定幅の算出
        if (mLineChars[0] != 0 && mWidth != 0) {
            // 指定幅偶数化(割り切れない場合+1する)
            final int fixWidth = mWidth + (mWidth % 2);
            // Example: 48 characters per line and mWidth 33 give fixWidth 34 and a margin of
            // (48-34)*6 = 84. If the width is equal or wider, the margin stays 0.
            if(mLineChars[0] > fixWidth) {
                // 左余白の差分をとって掛け算
                mLeftMargin = (mLineChars[0] - fixWidth) * 6;
            }
        }

        // GS L(1D h4C)
        baos.write(GS);
        baos.write(0x4c);
        // GS L takes the margin as two bytes, low byte then high byte.
        if(mLeftMargin<=0) {
            // 余白無し
            baos.write(0x00);
            baos.write(0x00);

        } else {
            // 余白あり(0.125mm単位)
            if(mLeftMargin >= 0xFFFF) {
                // n1n2の最大値超える場合最大値とする
                baos.write(0xFF);
                baos.write(0xFF);
            } else {
                // nL,nHに分けて書き込み
                baos.write(mLeftMargin%0x100);
                // Example: a margin of 300 gives 300 % 256 = 44 and 300 / 256 = 1.
                baos.write(mLeftMargin/0x100);
            }
        }

        baos.write(ESC);
        // FF
        baos.write(FF);

        // The stream holds only what was written here; mLeftMargin also stays set on the object.
        return baos.toByteArray();
    }

    /*
     *バイト単位で比較する
     */
    protected static boolean byteEquals(byte[] dest, byte[] target) {
        // 引数のbyte配列が短い場合はfalse
        if (dest.length < target.length) {
            return false;
        }
        // Only the first target.length bytes of dest are compared, so a longer dest that starts
        // with target matches, and an empty target always matches.
        for (int i = 0; i < target.length; i++) {
            // バイトデータが一致しない場合はfalse
            if (dest[i] != target[i]) {
                return false;
            }
        }
        return true;
    }

    //===================================================================================
    // システムプロパティ
    //===================================================================================
    /**
     * プリンタ幅を取得します。
     * システムプロパティから取得します。<br>
     *
     * @return プリンタ幅を表す文字列
     */
    private String getPrinterWidth() {
        try {
            // SystemProperties is reached by reflection, and get(key, default) returns the default
            // "" when the key is unset.
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method methodGet = cls.getMethod("get", String.class, String.class);

            return (String) methodGet.invoke(null, PROPERTYE_PRINTER_WIDTH,  "");
        } catch (Exception e) {
            // Any failure, such as the class or method being unavailable, gives "", which
            // getLineChars() handles as unknown.
            return "";
        }
    }
}
