/*
 * Drives a line printer over either a serial port or a TCP socket, hiding the transport behind a
 * private DeviceInterface that the constructor picks once; every public operation simply forwards
 * to that object. Both transports send the same ESC/GS/FS header, built by DeviceInterface.initCmd
 * from the inherited code-type, width and line-width fields. Both probe the printer with DLE EOT
 * requests and map bits of the first reply byte to negative codes. Calls must run in the order
 * open, init, write or setImage, then close, because writes and probes need the socket streams or
 * serial handle that open creates and close clears.
 */
package jp.co.dradania.vx.framework.device.lineprintertools;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import jp.co.dradania.vx.framework.device.SerialCom;

/**
 * UP400プリンタデバイスクラス
 *
 *        LinePrinterDeviceBaseクラスを継承し、UP400デバイスのI/F部分の具象クラスを作成する。
 */
public class PrinterDeviceUp400 extends LinePrinterDeviceBase {

    /** DLE */
    private static final byte DLE = 16;
    /** EOT */
    private static final byte EOT = 4;
    /** ESC */
    private static final byte ESC = 27;
    /** FS */
    private static final byte FS = 28;
    /** GS */
    private static final byte GS = 29;

    /**
     * DeviceIf
     */
    private DeviceInterface deviceIf;

    //--------------------------------------------------------------------------
    /**
     * コンストラクタ(シリアルデバイス用)
     *
     * @param port       ポート番号
     * @param baudRate   ボーレート
     * @param bitLen     データビット長
     * @param parityBit  パリティービット
     * @param stopBit    ストップビット
     * @param flowCntl   フロー制御
     */
    //--------------------------------------------------------------------------
    public PrinterDeviceUp400(int port, int baudRate, int bitLen, int parityBit, int stopBit, int flowCntl) {

        // Serial transport: the line settings are only stored here, and the port is not touched
        // until open is called.
        deviceIf = new SerialInterface(port, baudRate, bitLen, parityBit, stopBit, flowCntl);
        // Both constructors end with the same defaults, so the feed count and line widths do not
        // depend on which transport was chosen.
        initMember();
    }

    //--------------------------------------------------------------------------
    /**
     * コンストラクタ(LANデバイス用)
     *
     * @param ip   IPアドレス
     * @param port ポート番号
     */
    //--------------------------------------------------------------------------
    public PrinterDeviceUp400(InetAddress ip, int port) {

        // LAN transport: only the address and port are kept; no socket exists until open succeeds.
        deviceIf = new LanInterface(ip, port);
        initMember();
    }

    /**
     * メンバ値の初期化
     */
    private void initMember(){

        // 紙送り行数
        mFeedLines = 5;

        // 1行の文字数
        mLineChars = new int[2];
        // Index 0 is the width initCmd compares against mWidth to centre output; with 44 here and
        // mWidth 40 the header later sets a left margin of 26 units.
        mLineChars[0] = 44; // デバイス
        // Index 1 is not read anywhere in this file; getLineChars hands the whole array to
        // callers.
        mLineChars[1] = 64; // ソフト
    }

    //--------------------------------------------------------------------------
    /**
     * デバイスをクローズする。
     *
     * @return 0:正常終了 マイナス値：エラーコード
     */
    //--------------------------------------------------------------------------
    @Override
    public int close() {

        // Every overridden operation forwards to the transport chosen in the constructor, so
        // return codes and thrown IOExceptions come from SerialInterface or LanInterface.
        return deviceIf.close();
    }

    //--------------------------------------------------------------------------
    /**
     * 文字列からバイト列への変換クラスを取得する
     *
     * @return 変換クラス
     */
    //--------------------------------------------------------------------------
    @Override
    public LinePrinterConvertBase getConverter() {

        // A converter already held in mLinePrinterConvert takes precedence over the code-type
        // mapping below.
        LinePrinterConvertBase converter = mLinePrinterConvert;
        if (converter == null) {

            String charset;
            // Maps the code type to a Java charset name; any value not listed, including an
            // unknown one, falls through to ISO-8859-1.
            switch (mCodeType) {
            case CODETYPE_ARABIC:        // Arabic
                charset = "CP864";
                break;
            case CODETYPE_CHINESE:       // Chinese
                charset = "GB2312";
                break;
            case CODETYPE_TAIWANESE:     // Taiwanese
                charset = "BIG5";
                break;
            case CODETYPE_JAPANESE:      // Japanese
                charset = "MS932";
                break;
            case CODETYPE_THAI:          // Thai
                charset = "TIS620";
                break;
            default:                     // European
                charset = "ISO-8859-1";
                break;
            }
            // The new converter is returned without being stored in mLinePrinterConvert, so each
            // call made while that field is null builds another one, using the code type current
            // at that moment.
            converter = new ConvertUp400(charset);
        }
        return converter;
    }

    //--------------------------------------------------------------------------
    /**
     * プリンタの印字可能文字数を取得する。
     *
     * @return 一行あたりの印字可能文字数
     */
    //--------------------------------------------------------------------------
    @Override
    public int[] getLineChars() {

        // The array itself is returned, not a copy, so a caller writing into it changes the width
        // that initCmd later reads from index 0.
        return mLineChars;
    }

    //--------------------------------------------------------------------------
    /**
     * デバイスステータスを確認する
     *
     * @return 0:正常終了 マイナス値：エラーコード(LinePrinterDeviceCodesクラスに定義)
     */
    //--------------------------------------------------------------------------
    @Override
    public int getStatus() {

        return deviceIf.getStatus();
    }

    //--------------------------------------------------------------------------
    /**
     * 初期化処理
     */
    //--------------------------------------------------------------------------
    @Override
    public void init() throws java.io.IOException {

        // Sends the header from initCmd through the transport's write, which throws IOException
        // when open has not succeeded or the printer reports a fault.
        deviceIf.init();
    }

    //--------------------------------------------------------------------------
    /**
     * デバイスをオープンして、プリンタを初期化する(ESC@)。
     *
     * @return 0:正常終了 マイナス値：エラーコード(LinePrinterDeviceCodesクラスに定義)
     */
    //--------------------------------------------------------------------------
    @Override
    public int open() {

        // Must succeed before init, write or setImage, since those need the socket streams or
        // serial handle created here.
        return deviceIf.open();
    }

    //--------------------------------------------------------------------------
    /**
     * ダウンロード画像を設定する。
     *
     * @param data 画像データ
     * @return 0:正常終了 マイナス値：エラーコード(LinePrinterDeviceCodesクラスに定義)
     */
    //--------------------------------------------------------------------------
    @Override
    public int setImage(byte[] data) {

        // The LAN transport sends image bytes as ordinary write data, while the serial transport
        // streams them in 200-byte chunks and waits for DSR before each chunk.
        return deviceIf.setImage(data);
    }

    //--------------------------------------------------------------------------
    /**
     * プリントデータを出力する。
     *
     * @param data 出力データ
     */
    //--------------------------------------------------------------------------
    @Override
    public void write(byte[] data) throws java.io.IOException {

        // Both transports check printer status before or while sending, and they set mLastError
        // before throwing IOException.
        deviceIf.write(data);
    }

    //--------------------------------------------------------------------------
    /**
     * デバイス通信抽象クラス
     */
    //--------------------------------------------------------------------------
    private abstract class DeviceInterface {

        //----------------------------------------------------------------------
        /**
         * デバイスをクローズする。
         *
         * @return 0:正常終了 マイナス値：エラーコード
         */
        //----------------------------------------------------------------------
        public abstract int close();

        //----------------------------------------------------------------------
        /**
         * デバイスステータスを確認する
         *
         * @return 0:正常終了 マイナス値：エラーコード(LinePrinterDeviceCodesクラスに定義)
         */
        //----------------------------------------------------------------------
        public abstract int getStatus();

        //----------------------------------------------------------------------
        /**
         * 初期化処理
         */
        //----------------------------------------------------------------------
        public abstract void init() throws java.io.IOException;

        //----------------------------------------------------------------------
        /**
         * 初期化コマンド
         */
        //----------------------------------------------------------------------
        protected byte[] initCmd() {

            // ESC @     初期化（文字サイズ・位置・各種設定を初期化する）
            // GS P x y  水平・垂直モーションユニット幅の設定(x=0x00、y=0x00 固定と説明有り)
            // GS a n    メカスキャン制御（n=0固定)
            // ESC R n   国際文字セット設定
            // ESC t n   字体（フォントコード）の選択
            // FS C n    キャラクタテーブル(n=0:JIS-0208、1：Shift JISを選択)
            // FS & / FS . 漢字モードの設定・解除
            // GS ! n    文字サイズの設定（0固定）
            // ESC E n   強調（0:解除）
            // ESC - n   アンダーライン（n=0:解除）
            // GS B n    反転印字（n=0：解除）
            // GS L nL nH 左マージン設定
            // ESC M n   フォント選択

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // ESC @ comes first so the printer drops earlier settings before the rest of the
            // header sets them again. Inside DeviceInterface these names resolve to the outer
            // class constants, which hold the same values as the hex constants the two transports
            // redeclare.
            out.write(ESC); //  ESC @
            out.write('@');
            out.write(GS); //  GS P x y
            out.write('P');
            out.write(0); // x
            out.write(0); // y
            out.write(GS); //  GS a n
            out.write('a');
            out.write(0); // n

            // 漢字モードの設定('&')・解除('.')
            int kanjiMode = '&';
            // Chinese and Taiwanese keep kanjiMode '&' and select table 0 with FS C. Every other
            // code type switches kanjiMode to '.' in the else branch.
            if (mCodeType == CodeType.CODETYPE_CHINESE || mCodeType == CodeType.CODETYPE_TAIWANESE) {
                // 全角は24ドット x 24ドット

                out.write(ESC); // ESC R n
                out.write('R');
                out.write(0x00); // 00H = 0

                // 字体（フォントコード）の選択 n=19:明朝体
                out.write(ESC); // ESC t
                out.write('t');
                out.write(0x13); // 13H = 19

                out.write(FS); // FS C n
                out.write('C');
                out.write(0x00); // 00H = 0 (JISコード)

            } else {
                // Japanese also takes '.', so for it FS . is sent after the FS C 1 table
                // selection.
                kanjiMode = '.';
                if (mCodeType == CodeType.CODETYPE_JAPANESE) {
                    // 全角は24ドット x 24ドットなのでESC R8 日本

                    out.write(ESC); // ESC R n
                    out.write('R');
                    out.write(0x08); // 08H = 8

                    // 字体（フォントコード）の選択 n=1:明朝体
                    out.write(ESC); // ESC t
                    out.write('t');
                    out.write(0x01); // 01H = 1

                    out.write(FS); // FS C n
                    out.write('C');
                    out.write(0x01); // 01H = 1 (SHIFT JISコード)
                } else if (mCodeType == CodeType.CODETYPE_THAI) {
                    // タイ語は選択できるコードが２つ。

                    out.write(ESC); // ESC R n
                    out.write('R');
                    out.write(0x00); // 0H = 0

                    // 字体（フォントコード）の選択 n=26:TIS-620
                    out.write(ESC); // ESC t
                    out.write('t');
                    out.write(0x1a); // 1AH = 26
                } else if (mCodeType == CodeType.CODETYPE_ARABIC) {
                    // アラビア語
                    out.write(ESC); // ESC R n
                    out.write('R');
                    out.write(0x00); // 00H = 0
                    // 字体（フォントコード）の選択 n=50:MS Windows-125x(Arabic) 使用不可
                    out.write(ESC); // ESC t
                    out.write('t');
                    out.write(0x32); // 32H = 50
                } else {
                    // European and any code type not listed get the same ESC R 0 and ESC t 19 pair
                    // as Chinese, but no FS C byte.
                    out.write(ESC); // ESC R n
                    out.write('R');
                    out.write(0x00); // 00H = 0
                    // 字体（フォントコード）の選択 n=19:明朝体
                    out.write(ESC); // ESC t
                    out.write('t');
                    out.write(0x13); // 13H = 19

                    // 国際文字セット設定、字体（フォントコード）の選択 ここまで★
                }
            }

            // デフォルトの文字コード ここから★

            out.write(FS); // FS & / FS .
            // Writes the '&' or '.' chosen above after FS; this is the only byte whose value
            // depends on both branches of the code-type test.
            out.write(kanjiMode);

            // デフォルトの文字コード ここまで★

            out.write(GS); // GS ! n
            out.write('!');
            out.write(0x00); // 00H = 0

            out.write(ESC); // ESC E n
            out.write('E');
            out.write(0x00); // 00H = 0

            out.write(ESC); // ESC - n
            out.write('-');
            out.write(0x00); // 00H = 0

            out.write(GS); // GS B n
            out.write('B');
            out.write(0x00); // 00H = 0

            // 左マージン設定
            mLeftMargin = 0;
            // The margin is computed only when both widths are non-zero and the device line is
            // wider than mWidth. Otherwise mLeftMargin stays at the 0 it was just reset to, and
            // that base-class field is changed as a side effect of building the header.
            if (   mLineChars[0] != 0
                && mWidth != 0) {
                if (mLineChars[0] > mWidth) {

                    // Half the spare characters, using integer division, times 13 units per
                    // character. For example, widths 44 and 40 give (4/2)*13 = 26, while mWidth 43
                    // gives 1/2 = 0, so no margin is set.
                    mLeftMargin = (mLineChars[0] - mWidth) / 2;
                    mLeftMargin *= 13;
                }
            }

            out.write(GS); // GS L nL nH 左マージン設定
            out.write('L');

            // GS L takes a 16-bit little-endian value: a margin of zero or less sends 0,0, and
            // 65535 or more is clamped to 255,255.
            if (0 >= mLeftMargin) {

                out.write(0);
                out.write(0);
            } else if (65535 <= mLeftMargin) {

                out.write(255);
                out.write(255);
            } else {

                // Low byte first: a margin of 300 sends nL 44 and nH 1, since 1*256 + 44 = 300.
                out.write(mLeftMargin % 256); // nL
                out.write(mLeftMargin / 256); // nH
            }

            out.write(ESC); // ESC M n
            out.write('M');
            out.write(0x00); // 00H = 0

            // The header is rebuilt on every call, so changes to mCodeType, mWidth or mLineChars
            // take effect at the next init.
            byte[] hdrData = out.toByteArray();

            return hdrData;
        }

        //----------------------------------------------------------------------
        /**
         * デバイスをオープンして、プリンタを初期化する(ESC@)。
         *
         * @return 0:正常終了 マイナス値：エラーコード(LinePrinterDeviceCodesクラスに定義)
         */
        //----------------------------------------------------------------------
        public abstract int open();

        //----------------------------------------------------------------------
        /**
         * ダウンロード画像を設定する。
         *
         * @param data 画像データ
         * @return 0:正常終了 マイナス値：エラーコード(LinePrinterDeviceCodesクラスに定義)
         */
        //----------------------------------------------------------------------
        public abstract int setImage(byte[] data);

        //----------------------------------------------------------------------
        /**
         * プリンタデバイスに出力を行う。
         *
         * @param data 出力データ
         */
        //----------------------------------------------------------------------
        public abstract void write(byte[] data) throws java.io.IOException;
    }

    //--------------------------------------------------------------------------
    /**
     * LAN通信クラス
     */
    //--------------------------------------------------------------------------
    private class LanInterface extends DeviceInterface {

        /** ログタグ */
        private final String LOG_TAG = "PrinterDeviceUp400.Lan";
        /** IPアドレス */
        InetAddress mIp;
        /** ポート番号 */
        int mPort = 0;

        /** ソケット */
        private Socket mSocket = null;
        /** 出力ストリーム */
        private BufferedOutputStream mOut = null;
        /** 入力ストリーム */
        private BufferedInputStream mIn = null;
        /** オープン時のエラー情報 */
        private int openRes = 0;
        /** クローズ時のエラー情報 */
        private int closeRes = 0;
        /** ステータス取得時のエラー情報 */
        private int getStatusRes = 0;
        /** 出力時のエラー情報 */
        private int writeRes = 0;

        /** タイムアウト最大チェック回数 */
        private static final int TIMEOUT_MAXCNT = 200;
        /** タイムアウト時の待機sleep時間 */
        private static final int TIMEOUT_SLEEPTIME = 5;
        /** タイムアウト時間（ミリ秒） */
        private static final int TIMEOUT = 1000;

        /** ステータス要求 DLE(0x10) */
        private static final byte DLE = 0x10;
        /** ステータス要求 EOT(0x04) */
        private static final byte EOT = 0x04;

        /** 初期化ESC @ */
        private static final byte ESC = 0x1b;
        /** 初期化GS a n */
        private static final byte GS = 0x1d;

        //----------------------------------------------------------------------
        /**
         * コンストラクタ
         *
         * @param IP    IPアドレス
         * @param port  ポート番号
         */
        //----------------------------------------------------------------------
        public LanInterface(InetAddress IP, int port) {

            // Only the target is stored. mSocket and both streams stay null until open, and later
            // methods test mOut or mSocket for null to detect a closed device.
            this.mIp = IP;
            this.mPort = port;
        }

        //----------------------------------------------------------------------
        /**
         * ソケットをクローズする。
         *
         * @return 0:正常終了 マイナス値：エラーコード
         */
        //----------------------------------------------------------------------
        @Override
        public int close()
        {
            // Reset before the worker starts, because the outcome comes back through this field
            // rather than through a return value.
            closeRes = 0;
            // The socket work runs on a separate thread that the caller then joins, so the call
            // still blocks but the I/O happens off the caller's thread; Android rejects network
            // calls made on its main thread.
            Thread thread = new Thread() {

                @Override
                public void run() {

                    // ソケットが無ければ、エラーとする。
                    if (mSocket == null) {
                        // Closing with no socket reports -2 and leaves every field as it was.
                        Log.e(LOG_TAG, "The device is not open.");
                        closeRes = -2;
                        return;
                    }

                    // 出力ストリームをクローズ
                    if (mOut != null) {

                        try {
                            // Flushing before close pushes any buffered bytes to the printer. A
                            // failure here, or in any close below, is only logged and does not
                            // change closeRes.
                            mOut.flush();
                        } catch (IOException e) {
                            Log.e(LOG_TAG, "Stream flush error.");
                        }

                        try {
                            mOut.close();
                        } catch (IOException e) {
                            Log.e(LOG_TAG, "Stream close error.");
                        }
                        // Clearing mOut makes write and getStatus treat the device as closed from
                        // now on.
                        mOut = null;
                    }

                    // 入力ストリームをクローズ
                    if (mIn != null) {

                        try {
                            mIn.close();
                        } catch (IOException e) {
                            Log.e(LOG_TAG, "Stream close error.");
                        }
                        mIn = null;
                    }

                    // ソケットをクローズ
                    try {
                        // Because socket close errors are only logged, close returns 0 whenever a
                        // socket existed.
                        mSocket.close();
                    } catch (IOException e) {
                        Log.e(LOG_TAG, "Socket close error.");
                    }
                    mSocket = null;
                }
            };
            thread.start();

            // スレッド終了まで待機
            try {
                // If the join is interrupted, the exception is swallowed and closeRes is read as
                // it stands at that moment.
                thread.join();
            } catch (InterruptedException e) {
            }

            return closeRes;
        }

        //----------------------------------------------------------------------
        /**
         * エラー情報を取得する。
         *
         * @return 0:正常終了 マイナス値：エラーコード(LinePrinterDeviceCodesクラスに定義)
         */
        //----------------------------------------------------------------------
        protected int getErrorStatus() {

            // LanInterface.getStatus tests mOut itself before calling any of these probes, so on
            // that path the streams are present.
            if (mOut == null) {
                mLastError = -2;
                Log.e(LOG_TAG, "The device is not open.");
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // DLE EOT n asks the printer for one status byte. n is 3 here, 2 in the offline probe,
            // 4 in the paper probe and 1 in the printer probe.
            out.write(DLE);
            out.write(EOT); // DLE EOT
            out.write(3); // コマンドバイト エラー情報の要求

            // ステータス情報読み取り
            try {
                // A socket that reports itself not connected gives -109 without sending the
                // request.
                if (mSocket.isConnected()) {
                    mOut.write(out.toByteArray());
                    mOut.flush();
                } else {
                    return -109;
                }

                // Only buffer[0] is decoded; the rest of the 10-byte buffer just absorbs any extra
                // reply bytes.
                byte[] buffer = new byte[10];
                int timoutCount = 0;
                while (true) {
                    // With the 1000 ms SO_TIMEOUT set in open, a silent printer makes read throw
                    // SocketTimeoutException, which the catch maps to -117. A non-positive count,
                    // meaning end of stream, instead goes round the retry loop.
                    int readsize = mIn.read(buffer);

                    // データが有ればステータス
                    if (readsize > 0) {

                        // エラー要因
                        if ((buffer[0] & 0x08) != 0) {

                            // 電源電圧異常
                            return -103;

                        } else if ((buffer[0] & 0x20) != 0) {

                            // 異物挟み込み
                            return -116;

                        } else if ((buffer[0] & 0x40) != 0) {

                            // プリントヘッド温度異常
                            return -106;
                        }

                        // A reply with none of the bits 0x08, 0x20 or 0x40 set counts as no error,
                        // and getStatus then reports 0.
                        return 0;
                    }

                    // タイムアウト
                    if (TIMEOUT_MAXCNT <= ++timoutCount) {
                        return -109;
                    }

                    try {
                        Thread.sleep(TIMEOUT_SLEEPTIME);
                    } catch (InterruptedException e) {
                    }
                }

            } catch (IOException e) {
                // Any I/O failure, a read timeout included, gives -117, and getStatus then falls
                // back to plain offline (-108).
                return -117;
            }
        }

        //----------------------------------------------------------------------
        /**
         * プリンタのオフライン要因詳細を取得する。
         *
         * @return 0:正常終了 マイナス値：エラーコード(LinePrinterDeviceCodesクラスに定義)
         */
        //----------------------------------------------------------------------
        protected int getOfflineStatus() {

            if (mOut == null) {
                mLastError = -2;
                Log.e(LOG_TAG, "The device is not open.");
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(DLE);
            out.write(EOT); // DLE EOT
            out.write(2); // コマンドバイト オフライン要因詳細の要求

            // ステータス情報読み取り
            try {
                if (mSocket.isConnected()) {
                    mOut.write(out.toByteArray());
                    mOut.flush();
                } else {
                    return -109;
                }

                byte[] buffer = new byte[10];
                int timoutCount = 0;
                while (true) {
                    // First set bit wins: 0x08 gives -112, then 0x04 gives -108, 0x20 gives -104
                    // and 0x40 gives -117. A reply of 0x24 therefore yields -108, not -104.
                    int readsize = mIn.read(buffer);

                    // データが有ればステータス
                    if (readsize > 0) {

                        // カバー状態
                        if ((buffer[0] & 0x08) != 0) {
                            // 開
                            return -112;

                            // 押しボタン
                        } else if ((buffer[0] & 0x04) != 0) {

                            return -108;

                            // 印刷一時停止 の場合にも紙切れが返る。
                        } else if ((buffer[0] & 0x20) != 0) {

                            return -104;

                            // エラー発生(異物挟み込み、プリントヘッド温度異常など)
                        } else if ((buffer[0] & 0x40) != 0) {

                            return -117;
                        }

                        // No tested bit set; getStatus still reports -108 here, because the
                        // printer probe already said offline.
                        return 0;
                    }

                    // タイムアウト
                    if (TIMEOUT_MAXCNT <= ++timoutCount) {
                        return -109;
                    }

                    try {
                        Thread.sleep(TIMEOUT_SLEEPTIME);
                    } catch (InterruptedException e) {
                    }
                }

            } catch (IOException e) {
            }
            // Reached only from the catch, so -117 here means the exchange failed. getStatus
            // cannot tell this apart from bit 0x40, and both lead to the error-status probe.
            return -117;
        }

        //----------------------------------------------------------------------
        /**
         * 紙の状態を取得する。
         *
         * @return 0:正常終了 マイナス値：エラーコード
         */
        //----------------------------------------------------------------------
        protected int getPaperStatus() {

            if (mOut == null) {
                mLastError = -2;
                Log.e(LOG_TAG, "The device is not open.");
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(DLE);
            out.write(EOT); // DLE EOT
            out.write(4); // コマンドバイト 紙センサーの状態の要求

            // ステータス情報読み取り
            try {
                if (mSocket.isConnected()) {
                    mOut.write(out.toByteArray());
                    mOut.flush();
                } else {
                    return -109;
                }

                byte[] buffer = new byte[10];
                int timoutCount = 0;
                while (true) {
                    // The masks 0x60 and 0x0C each cover two bits, and either bit of a pair
                    // selects that code. 0x60 is tested first, so 0x44 matches it through 0x40 and
                    // gives -103.
                    int readsize = mIn.read(buffer);

                    // データが有ればステータス
                    if (readsize > 0) {

                        // 紙あり（そもそも詰まりはステータス要求に含まれない）
                        if ((buffer[0] & 0x60) != 0) {

                            // エラー要因
                            // カッター異常
                            return -103;

                        } else if ((buffer[0] & 0x0C) != 0) {

                            // 電源電圧異常
                            return -106;
                        }

                        return 0;
                    }

                    // タイムアウト
                    if (TIMEOUT_MAXCNT <= ++timoutCount) {
                        return -109;
                    }

                    try {
                        Thread.sleep(TIMEOUT_SLEEPTIME);
                    } catch (InterruptedException e) {
                    }
                }

            } catch (IOException e) {
            }

            // As in the offline probe, -117 here comes only from an I/O failure or a read timeout.
            return -117;
        }

        //----------------------------------------------------------------------
        /**
         * プリンタの状態を取得する。
         *
         * @return 0:正常終了 マイナス値：エラーコード
         */
        //----------------------------------------------------------------------
        protected int getPrinterStatus() {

            if (mOut == null) {
                mLastError = -2;
                Log.e(LOG_TAG, "The device is not open.");
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(DLE);
            out.write(EOT); // DLE EOT
            out.write(1); // コマンドバイト プリンタステータスの要求

            // ステータス情報読み取り
            try {
                if (mSocket.isConnected()) {
                    mOut.write(out.toByteArray());
                    mOut.flush();
                } else {
                    return -109;
                }

                byte[] buffer = new byte[10];
                int timoutCount = 0;
                while (true) {
                    int readsize = mIn.read(buffer);

                    // データが有ればステータス
                    if (readsize > 0) {

                        // オフライン
                        if ((buffer[0] & 0x08) != 0) {

                            // Bit 0x08 of the first byte is the only one examined; any other reply
                            // counts as online and returns 0.
                            return -108;
                        }

                        return 0;
                    }

                    // タイムアウト
                    if (TIMEOUT_MAXCNT <= ++timoutCount) {
                        return -109;
                    }

                    try {
                        Thread.sleep(TIMEOUT_SLEEPTIME);
                    } catch (InterruptedException e) {
                    }
                }

            } catch (IOException e) {
            }

            return -117;
        }

        //----------------------------------------------------------------------
        /**
         * デバイスステータスを確認する
         *
         * @return 0:正常終了 マイナス値：エラーコード(LinePrinterDeviceCodesクラスに定義)
         */
        //----------------------------------------------------------------------
        @Override
        public int getStatus() {

            // Reset before the worker starts, so a code left over from an earlier call is never
            // returned.
            getStatusRes = 0;
            Thread thread = new Thread() {

                @Override
                public void run() {

                    // LANソケットが無ければ、エラーを返す
                    if (mOut == null) {
                        // mOut doubles as the open flag; without it no probe is sent and the
                        // result is -2.
                        Log.e(LOG_TAG, "The device is not open.");
                        getStatusRes = -2;
                        return;
                    }

                    // 初回ステータス取得
                    int res = getPrinterStatus();

                    // 正常なら正常終了
                    if (res == 0) {

                        getStatusRes = 0;
                        return;

                    } else if (res == -108) {

                        // プリンタ要因: オフライン詳細ステータス取得
                        res = getOfflineStatus();

                        // 要因なしの場合
                        if (res == -117) {

                            // The offline probe gave -117 (bit 0x40 or a failed exchange), so the
                            // error probe decides. Its -103, -116, -106 or even 0 becomes the
                            // result, and only its own -117 falls back to -108.
                            res = getErrorStatus();
                            if (res == -117) {
                                // 取得失敗はオフラインとしてリターン
                                getStatusRes = -108;
                                return;
                            }

                            // エラーステータス取得結果
                            getStatusRes = res;
                            return;

                        } else if (res == -104) {

                            // 紙切れ
                            res = getPaperStatus();

                            // The paper probe's answer is stored in res but never used, so the
                            // outcome is -104 whatever that probe reports.
                            getStatusRes = -104;
                            return;

                        } else if (res == -112) {

                            // 一時停止
                            getStatusRes = -112;
                            return;
                        }

                        // その他 オフライン
                        getStatusRes = -108;
                        // Reached when the offline probe returns 0, -108 or -109; each of these is
                        // reported as plain offline (-108).
                        return;
                    }

                    // プリンタステータス取得で回復不可な結果を取得した場合、オフラインとする
                    getStatusRes = -108;
                    // Printer-probe results other than 0 and -108, that is -109 on a disconnected
                    // socket or timeout and -117 on an I/O failure, are also reported as -108. The
                    // serial transport instead passes such results through unchanged.
                    return;
                }
            };
            thread.start();

            // スレッド終了まで待機
            try {
                thread.join();
            } catch (InterruptedException e) {
            }

            return getStatusRes;
        }

        //----------------------------------------------------------------------
        /**
         * 初期化処理
         */
        //----------------------------------------------------------------------
        @Override
        public void init() throws java.io.IOException {

            // initCmd goes through write, so a status check runs first, and the header is rejected
            // with IOException if the printer reports any fault.
            write(initCmd());
        }

        //----------------------------------------------------------------------
        /**
         * ソケットをオープンして、プリンタを初期化する(ESC@)。
         *
         * @return 0:正常終了 マイナス値：エラーコード(LinePrinterDeviceCodesクラスに定義)
         */
        //----------------------------------------------------------------------
        @Override
        public int open() {

            // The socket is created on a worker thread, as in close, and the outcome is returned
            // through openRes after the join.
            Thread thread = new Thread() {

                @Override
                public void run() {

                    try {
                        openRes = 0;
                        // The Socket constructor connects at once and throws IOException when the
                        // host cannot be reached; the catch below turns that into -109.
                        mSocket = new Socket(mIp, mPort);
                        if (mSocket.isConnected() == false) {

                            mSocket = null;
                            openRes = -109;
                            return;
                        }
                        // The streams are buffered, so every probe and write below must flush for
                        // bytes to actually leave.
                        mOut = new BufferedOutputStream(mSocket.getOutputStream());
                        mIn = new BufferedInputStream(mSocket.getInputStream());

                        // 同期読み込み用にタイムアウトを設定
                        mSocket.setSoTimeout(TIMEOUT);

                        // プリンタ初期化
                        openRes = openInit();

                        // On a failed initial command, close runs from this worker, starting and
                        // joining its own thread to release the socket and streams. openRes keeps
                        // the code from openInit.
                        if (openRes != 0) {

                            // エラーの場合はクローズ
                            close();
                            return;
                        }

                    } catch (IOException e) {

                        // 接続エラー
                        openRes = -109;
                    }
                }
            };
            thread.start();

            // スレッド終了まで待機
            try {
                thread.join();
            } catch (InterruptedException e) {
            }

            return openRes;
        }

        //----------------------------------------------------------------------
        /**
         * プリンタを初期化する(ESC@)。
         *
         * @return 0:正常終了 マイナス値：エラーコード(LinePrinterDeviceCodesクラスに定義)
         */
        //----------------------------------------------------------------------
        protected int openInit() {

            // プリンタ コマンド送信
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Only ESC @ and GS a 0 are sent at open; the full header from initCmd is sent later
            // by init.
            out.write(ESC); //  ESC @
            out.write('@');
            out.write(GS); //  GS a n プリンタ初期化
            out.write('a');
            out.write(0); // n

            try {
                if (mSocket.isConnected()) {
                    mOut.write(out.toByteArray());
                    mOut.flush();
                } else {
                    return -109;
                }
            } catch (IOException e) {
                // A disconnected socket and a failed write both report -109.
                return -109;
            }

            return 0;
        }

        //----------------------------------------------------------------------
        /**
         * ダウンロード画像を設定する。
         *
         * @param data 画像データ
         * @return 0:正常終了 マイナス値：エラーコード(LinePrinterDeviceCodesクラスに定義)
         */
        //----------------------------------------------------------------------
        @Override
        public int setImage(byte[] data) {

            // 画像データが無ければ、正常終了とする
            if (data.length == 0) {
                // Empty image data counts as success, with no status probe.
                return 0;
            }

            // 送信
            try {
                // The image goes through the normal write path. Write sets mLastError before each
                // IOException it throws, and the value returned comes from getLastError in the
                // base class.
                write(data);

            } catch (IOException e) {
                return getLastError();
            }
            return 0;
        }

        //----------------------------------------------------------------------
        /**
         * LANソケット経由のプリンタデバイス出力を行う。
         *
         * @param data 出力データ
         */
        //----------------------------------------------------------------------
        @Override
        public void write(final byte[] data) throws java.io.IOException {

            // LANソケットが無ければ、IOExceptionを発行する
            if (mOut == null) {
                // -2 is recorded before throwing, so a caller reading mLastError can tell a closed
                // device from a status failure.
                mLastError = -2;
                throw new java.io.IOException("The device is not open.");
            }

            // 出力データが無ければ、正常終了とする
            if (data.length == 0) {
                return;
            }

			// 出力前のステータス確認
			int res = getStatus();
			// Each write first runs getStatus, which sends at least one DLE EOT request and waits
			// for the reply, so a faulty printer stops the data before any of it is sent.
			if (res != 0) {

                // ステータスエラーの場合、IOExceptionを発行する
                mLastError = res;
				throw new java.io.IOException("Device status error.");
			}

            // Reset for every call; only the worker's catch sets it, to -109.
            writeRes = 0;
            Thread thread = new Thread() {

                @Override
                public void run() {

                    if (mSocket.isConnected()) {
                        try {
                            mOut.write(data);
                            // The flush is needed because the BufferedOutputStream could otherwise
                            // hold the data after the worker ends.
                            mOut.flush();

                        } catch (IOException e) {
                            e.printStackTrace();
                            writeRes = -109;
                        }

                    }

                }
            };
            thread.start();

            // スレッド終了まで待機
            try {
                thread.join();
            } catch (InterruptedException e) {
            }

            // Only -109 counts as failure; mLastError gets it before the IOException is thrown.
            if (writeRes == -109) {
                mLastError = writeRes;

                // 通信エラーの場合、 IOExceptionを発行する
                throw new java.io.IOException("Device connect error.");
            }
        }
    }

    //--------------------------------------------------------------------------
    /**
     * シリアル通信クラス
     */
    //--------------------------------------------------------------------------
    private class SerialInterface extends DeviceInterface {

        /** ログタグ */
        private final String LOG_TAG = "PrinterDeviceUp400.Serial";
        /** ポート番号 */
        public int mPort;
        /** ボーレート */
        public int mBaudRate;
        /** データビット長 */
        public int mBitLen;
        /** パリティービット */
        public int mParityBit;
        /** ストップビット */
        public int mStopBit;
        /** フロー制御 */
        public int mFlowCntl;
        /** シリアルデバイス */
        public SerialCom mCom;

        /** タイムアウト最大チェック回数 */
        private static final int TIMEOUT_MAXCNT = 200;
        /** タイムアウト時の待機sleep時間 */
        private static final int TIMEOUT_SLEEPTIME = 5;

        /** ステータス要求 DLE(0x10) */
        private static final byte DLE = 0x10;
        /** ステータス要求 EOT(0x04) */
        private static final byte EOT = 0x04;

        /** 初期化ESC @ */
        private static final byte ESC = 0x1b;
        /** 初期化GS a n */
        private static final byte GS = 0x1d;

        //----------------------------------------------------------------------
        /**
         * コンストラクタ
         *
         * @param port       ポート番号
         * @param baudRate   ボーレート
         * @param bitLen     データビット長
         * @param parityBit  パリティービット
         * @param stopBit    ストップビット
         * @param flowCntl   フロー制御
         */
        //----------------------------------------------------------------------
        public SerialInterface(int port, int baudRate, int bitLen, int parityBit, int stopBit, int flowCntl) {

            // The settings are only stored. mCom stays null until open succeeds, is set back to
            // null by close, and every other method tests it to detect a closed port.
            this.mPort = port;
            this.mBaudRate = baudRate;
            this.mBitLen = bitLen;
            this.mParityBit = parityBit;
            this.mStopBit = stopBit;
            this.mFlowCntl = flowCntl;
        }

        //----------------------------------------------------------------------
        /**
         * シリアルデバイスをインスタンス化して返す。
         */
        //----------------------------------------------------------------------
        private SerialCom getDeviceInstance() {
            // Each open call gets a fresh SerialCom; no earlier instance is reused.
            return new SerialCom();
        }

        //----------------------------------------------------------------------
        /**
         * プリンタを初期化する(ESC@)。
         *
         * @return 0:正常終了 マイナス値：エラーコード(LinePrinterDeviceCodesクラスに定義)
         */
        //----------------------------------------------------------------------
        private int openInit() {

            // プリンタ コマンド送信
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The same ESC @ and GS a 0 pair as the LAN openInit, written in a single writeData
            // call.
            out.write(ESC); //  ESC @
            out.write('@');
            out.write(GS); //  GS a n
            out.write('a');
            out.write(0); // n

            byte[] buff = out.toByteArray();

            // A non-zero writeData result is logged and passed back unchanged; open then closes
            // the port.
            int res = mCom.writeData(buff, buff.length);
            if (res != 0) {
                Log.e(LOG_TAG, "writeData() error " + res);
            }

            return res;
        }

        //----------------------------------------------------------------------
        /**
         * シリアルポートをクローズする。
         *
         * @return 0:正常終了 マイナス値：エラーコード
         */
        //----------------------------------------------------------------------
        @Override
        public int close() {

            // -2 reports a port that was never opened or has already been closed.
            if (mCom == null) {
                return -2;
            }

            // CTS/RTSフロー制御使用なしの設定
            int res1 = mCom.setControl(0);
            // setControl(0) undoes the setControl(9) done in open, and a failure here is kept as
            // the first candidate return code.
            if (res1 != 0) {
                Log.e(LOG_TAG, "setControl() error " + res1);
            } else {
                // res1 is already 0 on this branch, so the assignment leaves it unchanged.
                res1 = 0;
            }

            // RS-232Cコネクタの出力信号をOFF
            mCom.disconnectCom();

            // デバイスをクローズ
            int res2 = mCom.close();

            // close's result replaces the first code only when both steps failed. setControl 0
            // with close -5 returns 0; setControl -3 with close -5 returns -5; setControl -3 with
            // close 0 returns -3.
            if (res2 != 0 && res1 != 0) {
                res1 = res2;
            }
            // mCom is cleared even when a step failed, so the next open always starts from a new
            // SerialCom.
            mCom = null;

            return res1;
        }

        //----------------------------------------------------------------------
        /**
         * エラー情報を取得する。
         *
         * @return 0:正常終了 マイナス値：エラーコード(LinePrinterDeviceCodesクラスに定義)
         */
        //----------------------------------------------------------------------
        protected int getErrorStatus() {

            if (mCom == null) {
                mLastError = -2;
                Log.e(LOG_TAG, "The device is not open.");
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(DLE);
            out.write(EOT); // DLE EOT
            out.write(3); // コマンドバイト エラー情報の要求

            byte[] buff = out.toByteArray();

            // A failed request write returns the SerialCom code directly, rather than a printer
            // status code.
            int res = mCom.writeData(buff, buff.length);
            if (res != 0) {
                Log.e(LOG_TAG, "writeData() error " + res);
                return res;
            }

            // ステータス情報読み取り
            int timoutCount = 0;
            while (true) {

                // A new 10-byte buffer is made for each poll, and only readBuff[0] is decoded.
                byte[] readBuff = new byte[10];
                int readsize = mCom.readData(readBuff);

                // データが有ればステータス
                if (readsize > 0) {

                    // エラー要因
                    if ((readBuff[0] & 0x08) != 0) {

                        // 電源電圧異常
                        return -103;

                    } else if ((readBuff[0] & 0x20) != 0) {

                        // 異物挟み込み
                        return -116;

                    } else if ((readBuff[0] & 0x40) != 0) {

                        // プリントヘッド温度異常
                        return -106;
                    }

                    return 0;
                }

                // Positive counts were decoded above, and a negative count is a SerialCom error
                // returned as it is. Zero means nothing has arrived yet, so the loop waits 5 ms,
                // up to 200 times, before returning -109.
                if (readsize != 0) {
                    return readsize;
                }

                // タイムアウト
                if (TIMEOUT_MAXCNT <= ++timoutCount) {
                    return -109;
                }

                try {
                    Thread.sleep(TIMEOUT_SLEEPTIME);
                } catch (InterruptedException e) {
                }
            }
        }

        //----------------------------------------------------------------------
        /**
         * プリンタのオフライン要因詳細を取得する。
         *
         * @return 0:正常終了 マイナス値：エラーコード(LinePrinterDeviceCodesクラスに定義)
         */
        //----------------------------------------------------------------------
        protected int getOfflineStatus() {

            if (mCom == null) {
                mLastError = -2;
                Log.e(LOG_TAG, "The device is not open.");
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(DLE);
            out.write(EOT); // DLE EOT
            out.write(2); // コマンドバイト オフライン要因詳細の要求

            byte[] buff = out.toByteArray();

            int res = mCom.writeData(buff, buff.length);
            if (res != 0) {
                Log.e(LOG_TAG, "writeData() error " + res);
                return res;
            }

            // ステータス情報読み取り
            int timoutCount = 0;
            while (true) {

                byte[] readBuff = new byte[10];
                // Same bit order as the LAN probe (0x08, 0x04, 0x20, 0x40, first set bit wins).
                // Here -117 means only bit 0x40, since transport problems come back as negative
                // writeData or readData codes.
                int readsize = mCom.readData(readBuff);

                // データが有ればステータス
                if (readsize > 0) {

                    // カバー状態
                    if ((readBuff[0] & 0x08) != 0) {

                        // 開
                        return -112;

                        // 押しボタン
                    } else if ((readBuff[0] & 0x04) != 0) {

                        return -108;

                        // 印刷一時停止 の場合にも紙切れが返る。
                    } else if ((readBuff[0] & 0x20) != 0) {

                        return -104;

                        // エラー発生(異物挟み込み、プリントヘッド温度異常など)
                    } else if ((readBuff[0] & 0x40) != 0) {

                        return -117;
                    }

                    return 0;
                }

                if (readsize != 0) {
                    return readsize;
                }

                // タイムアウト
                if (TIMEOUT_MAXCNT <= ++timoutCount) {
                    return -109;
                }

                try {
                    Thread.sleep(TIMEOUT_SLEEPTIME);
                } catch (InterruptedException e) {
                }
            }
        }

        //----------------------------------------------------------------------
        /**
         * 紙の状態を取得する。
         *
         * @return 0:正常終了 マイナス値：エラーコード
         */
        //----------------------------------------------------------------------
        protected int getPaperStatus() {

            if (mCom == null) {
                mLastError = -2;
                Log.e(LOG_TAG, "The device is not open.");
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(DLE);
            out.write(EOT); // DLE EOT
            out.write(4); // コマンドバイト 紙センサーの状態の要求

            byte[] buff = out.toByteArray();

            int res = mCom.writeData(buff, buff.length);
            if (res != 0) {
                Log.e(LOG_TAG, "writeData() error " + res);
                return res;
            }

            // ステータス情報読み取り
            int timoutCount = 0;
            while (true) {

                byte[] readBuff = new byte[10];
                // 0x60 is tested before 0x0C: a reply of 0x44 matches 0x60 through bit 0x40 and
                // gives -103, and 0x04 alone gives -106.
                int readsize = mCom.readData(readBuff);

                // データが有ればステータス
                if (readsize > 0) {

                    // 紙あり（そもそも詰まりはステータス要求に含まれない）
                    if ((readBuff[0] & 0x60) != 0) {

                        // エラー要因
                        // カッター異常
                        return -103;

                    } else if ((readBuff[0] & 0x0C) != 0) {

                        // 電源電圧異常
                        return -106;
                    }

                    return 0;
                }
                if (readsize != 0) {
                    return readsize;
                }

                // タイムアウト
                if (TIMEOUT_MAXCNT <= ++timoutCount) {
                    return -109;
                }

                try {
                    Thread.sleep(TIMEOUT_SLEEPTIME);
                } catch (InterruptedException e) {
                }
            }
        }

        //----------------------------------------------------------------------
        /**
         * プリンタの状態を取得する。
         *
         * @return 0:正常終了 マイナス値：エラーコード
         */
        //----------------------------------------------------------------------
        protected int getPrinterStatus() {

            if (mCom == null) {
                mLastError = -2;
                Log.e(LOG_TAG, "The device is not open.");
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(DLE);
            out.write(EOT); // DLE EOT
            out.write(1); // コマンドバイト プリンタステータスの要求

            byte[] buff = out.toByteArray();

            int res = mCom.writeData(buff, buff.length);
            if (res != 0) {
                Log.e(LOG_TAG, "writeData() error " + res);
                return res;
            }

            // ステータス情報読み取り
            int timoutCount = 0;
            while (true) {

                byte[] readBuff = new byte[10];
                // Bit 0x08 means offline (-108); any other reply that carries data counts as
                // online.
                int readsize = mCom.readData(readBuff);

                // データが有ればステータス
                if (readsize > 0) {

                    // オフライン
                    if ((readBuff[0] & 0x08) != 0) {

                        return -108;
                    }

                    return 0;
                }

                if (readsize != 0) {
                    return readsize;
                }

                // タイムアウト
                if (TIMEOUT_MAXCNT <= ++timoutCount) {
                    return -109;
                }

                try {
                    Thread.sleep(TIMEOUT_SLEEPTIME);
                } catch (InterruptedException e) {
                }
            }
        }

        //----------------------------------------------------------------------
        /**
         * デバイスステータスを確認する
         *
         * @return 0:正常終了 マイナス値：エラーコード(LinePrinterDeviceCodesクラスに定義)
         */
        //----------------------------------------------------------------------
        @Override
        public int getStatus() {

            // シリアルデバイスのステータス取得を行う。
            if (mCom == null) {
                // Status cannot be probed without an open port, so -2 is returned and no request
                // is sent.
                Log.e(LOG_TAG, "The device is not open.");
                return -2;
            }

            // 初回ステータス取得
            int res = getPrinterStatus();

            // 正常なら正常終了
            if (res == 0) {

                // Only a printer-probe 0 returns here. Unlike the LAN version, an offline-probe
                // -117 returns the error probe's result unchanged, even its own -117. A
                // printer-probe -109 or negative SerialCom code is also returned as it is, not
                // turned into -108.
                return res;

            } else if (res == -108) {

                // プリンタ要因: オフライン詳細ステータス取得
                res = getOfflineStatus();

                // 要因なしの場合
                if (res == -117) {

                    // エラーステータス取得結果
                    return getErrorStatus();

                } else if (res == -104) {

                    // 紙切れ
                    res = getPaperStatus();

                    // The paper probe's result is discarded, so the outcome is -104 whatever it
                    // reports.
                    return -104;

                } else if (res == -112) {

                    // 一時停止
                    return -112;
                }

                // その他 オフライン
                return -108;
            }

            // その他はプリンタステータス取得結果を返す
            return res;
        }

        //----------------------------------------------------------------------
        /**
         * 初期化処理
         */
        //----------------------------------------------------------------------
        @Override
        public void init() throws java.io.IOException {

            // The header goes through the chunked, ready-gated serial write below, so it has the
            // same status and timeout rules as print data.
            write(initCmd());
        }

        //----------------------------------------------------------------------
        /**
         * デバイスをオープンして、プリンタを初期化する(ESC@)。
         *
         * @return 0:正常終了 マイナス値：エラーコード(LinePrinterDeviceCodesクラスに定義)
         */
        //----------------------------------------------------------------------
        @Override
        public int open() {
            // シリアルデバイスをオープンする。
            SerialCom serialCom = getDeviceInstance();
            // The port is opened before connectCom applies the stored line settings. If connectCom
            // fails, the port is closed right here, because mCom is still unset and close() would
            // not see it.
            int res = serialCom.open(mPort, 1, "localhost");
            if (res != 0) {
                Log.e(LOG_TAG, "open() error " + res);
            } else {

                // 通信設定
                res = serialCom.connectCom(mBaudRate, mBitLen, mParityBit, mStopBit, mFlowCntl);
                if (res != 0) {
                    serialCom.close();
                }
            }

            // オープン成功、通信設定成功の場合 プリンタ初期化
            if (res == 0) {

                // mCom is assigned before setControl and openInit so that close() below can
                // release the port if either fails.
                mCom = serialCom;

                // CTS/RTSフロー制御使用ありの設定
                res = mCom.setControl(9);
                // setControl(9) must succeed before the initial command is sent; on failure its
                // code is returned after close.
                if (res != 0) {
                    Log.e(LOG_TAG, "setControl() error " + res);
                } else {

                    // シリアルデバイス初期化
                    res = openInit();
                    if (res == 0) {

                        // 初期化成功時は正常終了
                        return res;
                    }
                }

                // 初期化エラー時
                close();
                // close() sets mCom back to null, so a failed open leaves the interface closed.
                // The result of close is dropped in favour of the setControl or openInit code.
                return res;
            }

            return res;
        }

        //----------------------------------------------------------------------
        /**
         * ダウンロード画像を設定する。
         *
         * @param data 画像データ
         * @return 0:正常終了 マイナス値：エラーコード(LinePrinterDeviceCodesクラスに定義)
         */
        //----------------------------------------------------------------------
        @Override
        public int setImage(byte[] data) {

            // 画像データが無ければ、正常終了とする
            if (data.length == 0) {
                // Empty image data counts as success, with no status probe.
                return 0;
            }

            // 出力前のステータス確認
            int res = getStatus();
            // One status probe runs before the first chunk. An error is stored in mLastError and
            // returned rather than thrown, matching the int result of setImage.
            if (res != 0) {

                // ステータスエラーの場合、戻り値としてエラーを返す。
                mLastError = res;
                return res;
            }

            // 送信
            int dataLen = data.length;
            int sentLen = 0;
            // Data goes out in chunks of at most 200 bytes: 450 bytes are sent as 200, 200 and 50.
            final int SENT_DATA_LEN = 200;

            while (  sentLen < dataLen ) {

                // The wait counter restarts for each chunk, so every chunk may wait up to 200
                // polls of 5 ms for DSR.
                int timoutCount = 0;
                while (true) {

                    // PrinterReadyの確認
                    SerialCom.Status dsrSt[] = {
                        mCom.new Status()
                    };
                    // getStatus fills the one-element array. The Status object is built with
                    // mCom.new Status() because Status is an inner class bound to that SerialCom
                    // instance.
                    int res1 = mCom.getStatus(dsrSt);
                    if (res1 == 0) {

                        // PrinterBusy が解除されていれば出力
                        if (dsrSt[0].DSR != false) {

                            // 送信データ(最大200バイト)
                            byte[] wkbuff = null;

                            // 送信データ長
                            int sendLen = (dataLen - sentLen) > SENT_DATA_LEN ? SENT_DATA_LEN : (dataLen - sentLen);
                            // sendLen is the smaller of 200 and the bytes still unsent, so the
                            // last chunk takes whatever remains.
                            wkbuff = new byte[sendLen];

                            // 送信データの設定
                            System.arraycopy(data, sentLen, wkbuff, 0, sendLen );

                            // サイズ分送信
                            res1 = mCom.writeData(wkbuff, wkbuff.length);
                            if (res1 != 0) {
                                Log.e(LOG_TAG, "writeData() error " + res1);

                                mLastError = res1;
                                return mLastError;
                            }

                            // 終了ステータス確認
                            res1 = mCom.getEndStatus();
                            // The end status is checked after every chunk, and a non-zero value
                            // stops the transfer with the earlier chunks already sent.
                            if (res1 != 0) {
                                Log.e(LOG_TAG, "getEndStatus() error " + res1);

                                mLastError = res1;
                                return mLastError;
                            }

                            // 送信データ長分ずらす
                            sentLen += sendLen;

                            // 出力成功でループを抜ける
                            break;
                        }

                    } else {

                        // シリアルステータス取得エラーの場合、デバイスステータスを返す
                        mLastError = getStatus();
                        // If the line status cannot be read, a nonzero device status is returned
                        // in place of the serial error.
                        if (mLastError == 0) {
                            // For example, a line-status failure of -3 with a device status of 0
                            // returns -3, while a device status of -104 returns -104.
                            mLastError = res1;
                        }
                        return mLastError;
                    }

                    // タイムアウト
                    if (TIMEOUT_MAXCNT <= ++timoutCount) {

                        // 200 polls without DSR, about one second, give -109 for this chunk.
                        mLastError = -109;
                        return mLastError;
                    }

                    // DSRがONになるまで待機
                    try {
                        Thread.sleep(TIMEOUT_SLEEPTIME);
                    } catch (InterruptedException e) {
                    }
                }
            }

            // Reached only after every chunk was written and each end status was 0.
            return 0;
        }

        //----------------------------------------------------------------------
        /**
         * シリアルポートへの出力を行う。
         *
         * @param data 出力データ
         */
        //----------------------------------------------------------------------
        @Override
        public void write(byte[] data) throws java.io.IOException {

            // シリアルデバイスのステータス取得を行う。
            if (mCom == null) {
                // -2 is stored before throwing, so callers can read why write failed.
                mLastError = -2;
                throw new java.io.IOException("The device is not open.");
            }

            // 出力データが無ければ、正常終了とする
            if (data.length == 0) {
                return;
            }

            // 出力
            int dataLen = data.length;
            int sentLen = 0;
            final int SENT_DATA_LEN = 200;

            while (sentLen < dataLen) {

                // ready待ち
                boolean readyFlg = false;
                int timoutCount = 0;
                while (!readyFlg) {

                    int[] ctrl = new int[1];
                    // Readiness here comes from bit 0x02 of the control word that getControl fills
                    // in, not from the DSR flag that setImage polls.
                    mCom.getControl(ctrl);
                    if ((ctrl[0] & 2) != 0) {

                        readyFlg = true;
                        break;
                    }

                    // 出力前のステータス確認
                    int res = getStatus();
                    // Each 5 ms poll while the port is not ready runs a full getStatus exchange. A
                    // fault found during the wait ends the write with IOException and that code in
                    // mLastError.
                    if (res != 0) {

                        // ステータスエラーの場合、IOExceptionを発行する
                        mLastError = res;
                        throw new java.io.IOException("Device status error.");
                    }

                    // タイムアウト
                    if (TIMEOUT_MAXCNT <= ++timoutCount) {

                        // PrinterBusyが解除されない場合、IOExceptionを発行
                        mLastError = -109;
                        // If the ready bit never appears within 200 polls, the chunk gives up with
                        // -109.
                        throw new java.io.IOException("Device DSR off.");
                    }

                    try {
                        Thread.sleep(TIMEOUT_SLEEPTIME);
                    } catch (InterruptedException e) {
                    }
                }

                // 送信データ長
                int sendLen = (dataLen - sentLen) > SENT_DATA_LEN ? SENT_DATA_LEN : (dataLen - sentLen);
                // Chunking matches setImage: at most 200 bytes per chunk, with the final chunk
                // holding the rest.
                byte[] wkbuff = new byte[sendLen];

                // 送信データの設定
                System.arraycopy(data, sentLen, wkbuff, 0, sendLen );

                // サイズ分送信
                int res1 = mCom.writeData(wkbuff, wkbuff.length);
                // A writeData failure goes into mLastError, then an IOException with no message is
                // thrown. For codes other than -8, a follow-up getStatus replaces the code when it
                // finds a fault; -8 is kept without another exchange.
                if (res1 != 0) {
                    Log.e(LOG_TAG, "writeData() error " + res1);

                	// ハンドシェイクエラー以外はデバイスステータスを確認する
                	if( res1 != -8 ) {
                        mLastError = res1;
                        res1 = getStatus();
                        if( res1 != 0 ) {
                            mLastError = res1;
                        }
                	} else {
                	    mLastError = res1;
                	}
                    // デバイスエラーを通知する
                    throw new java.io.IOException();
                }

                // 終了ステータス確認
                res1 = mCom.getEndStatus();
                // The end status follows the same rule: -8 is kept, and any other code is replaced
                // by a non-zero device status. For example, end status -5 with device status -104
                // leaves -104, and with device status 0 it leaves -5.
                if (res1 != 0) {
                    Log.e(LOG_TAG, "getEndStatus() error " + res1);
                    if( res1 == -8 ) {
	                    // ハンドシェイクエラーの場合
                        mLastError = res1;
                    } else {
	                    // ステータスを通知する
                        mLastError = res1;
                        res1 = getStatus();
                        if( res1 != 0 ) {
                            mLastError = res1;
                        }
                    }

                    // デバイスエラーを通知する
                    throw new java.io.IOException();
                }

                // The offset advances only after both writeData and getEndStatus succeed for this
                // chunk.
                sentLen += sendLen;
            }
        }
    }
}
