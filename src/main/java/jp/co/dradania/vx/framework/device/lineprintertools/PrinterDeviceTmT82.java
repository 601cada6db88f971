/*
 * Drives a line printer over either a serial port or a TCP socket by sending escape-sequence
 * command bytes. The constructor picks one DeviceInterface implementation, and open, init, write,
 * setImage, getStatus and close are forwarded to it, so callers must open before init or write and
 * close when done. Both interfaces build the same startup block in initCmd from the shared code
 * type, width and line-character settings. Both check printer state by sending a DLE EOT query
 * with a value from 1 to 4 and turning bits of the first reply byte into negative error codes. The
 * LAN variant runs socket work on a joined worker thread and returns results through fields; the
 * serial variant calls SerialCom directly and sends data in chunks of at most 200 bytes after
 * waiting for DSR.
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
 * TM-T82用ラインプリンタ制御クラス
 */
public class PrinterDeviceTmT82 extends LinePrinterDeviceBase {

    // 通信用定数
    private static final byte ESC = 27;
    private static final byte FS = 28;
    private static final byte GS = 29;
    private static final byte DLE = 16;
    private static final byte EOT = 4;

    /**
     * Set once by a constructor and never replaced; every public operation delegates to it, so its
     * type alone decides whether serial or LAN code runs.
     */
    DeviceInterface deviceIf;

    /**
     * コンストラクターシリアル用。
     * @param port ポート
     * @param baudRate ボーレート
     * @param bitLen ビット長
     * @param parityBit パリティビット
     * @param stopbit ストップビット
     * @param flowCntl フロー制御
     */
    public PrinterDeviceTmT82(int port, int baudRate, int bitLen, int parityBit, int stopbit, int flowCntl) {
        super();
        // Only stores the port settings; nothing is opened until open() is called.
        deviceIf = new SerialInterface(port, baudRate, bitLen, parityBit, stopbit, flowCntl);
        // Runs after the base constructor, so any value it gave mFeedLines or mLineChars is
        // replaced here.
        initMember();
    }
    /**
     * コンストラクターLAN用。
     * @param ip IPアドレス
     * @param port ポート
     */
    public PrinterDeviceTmT82(InetAddress ip, int port) {
        super();
        // Stores the address and port only; the socket is created later in open().
        deviceIf = new LanInterface(ip, port);
        initMember();
    }

    /**
     * Sets five feed lines and two line-width options, 48 and 64; initCmd reads only the first
     * entry when centring the print area against mWidth.
     */
    private void initMember() {
        mFeedLines = 5;
        mLineChars = new int[]{48, 64};
    }

    /**
     * Returns -2 on both interfaces when the device was never opened or is already closed.
     */
    @Override
    public int close() {
        return deviceIf.close();
    }

    /**
     * コード系別コンバーター取得
     * @return コード系別コンバーター
     */
    @Override
    public LinePrinterConvertBase getConverter() {

        LinePrinterConvertBase converter = null;
        // With no converter assigned, a new ConvertTmT82 is built from mCodeType on every call and
        // is not stored in mLinePrinterConvert; once that field is set, it is returned whatever
        // mCodeType is.
        if (this.mLinePrinterConvert == null) {

            String charset;
            switch (mCodeType) {
                case CODETYPE_CHINESE:
                    charset = "GB2312";
                    break;
                case CODETYPE_TAIWANESE:
                    charset = "BIG5";
                    break;
                case CODETYPE_JAPANESE:
                    charset = "MS932";
                    break;
                case CODETYPE_THAI:
                    charset = "TIS620";
                    break;
                case CODETYPE_ARABIC:
                    charset = "CP864";
                    break;

                // Any code type not listed above falls back to ISO-8859-1.
                default:
                    charset = "ISO-8859-1";
                    break;
            }

            converter = new ConvertTmT82(charset);
        } else {
            converter = this.mLinePrinterConvert;
        }

        return converter;
    }

    @Override
    public int[] getLineChars() {
        // Returns the internal array itself, so a caller that changes element 0 also changes the
        // margin initCmd computes next time.
        return mLineChars;
    }

    @Override
    public int getStatus() {
        return deviceIf.getStatus();
    }

    @Override
    public void init() throws IOException {
        // Sends initCmd() through the interface's write, so it needs an open device and surfaces
        // that write's IOException.
        deviceIf.init();
    }

    @Override
    public int open() {
        return deviceIf.open();
    }

    @Override
    public int setImage(byte[] img) {
        // Unlike write, failures come back as a negative return value rather than an exception.
        return deviceIf.setImage(img);
    }

    @Override
    public void write(byte[] bytes) throws IOException {
        deviceIf.write(bytes);
    }

    /**
     * インターフェース切り替え用。
     */
    private abstract class DeviceInterface {

        /**
         * 出力対象のデバイスインターフェースと通信をクローズします。
         * デバイスインターフェースには、プリンター機器とのバッファーが確保されているので、
         * オブジェクトが不要になった時に明示的にクローズする必要があります。
         * @return 0(正常), 負数(エラー)
         */
        public abstract int close();

        /**
         * 出力対象のプリンタとの通信を開始します。
         * この関数の後、続けて出力を行うことができます。
         * @return 0(正常), 負数(エラー)
         */
        public abstract int open();

        /**
         * プリンター機器の状態をチェックします。
         * @return 0(プリンター：OK), 負数(プリンター：エラー)
         */
        public abstract int getStatus();

        /**
         * プリンタを初期化します。
         * @throws IOException プリンター機器とバイトデーター送信に通信エラーが発生した場合
         */
        public abstract void init() throws IOException;

        /**
         * 画像データを出力します。
         * @param imageData 画像データ
         * @return 0(正常), 負数(エラー)
         */
        public abstract int setImage(byte[] imageData);

        /**
         * バイトデータを出力します。
         * @param bytes バイトデータ
         * @throws IOException プリンター機器とのバイトデーター送信に通信エラーが発生した場合
         */
        public abstract void write(byte[] bytes) throws IOException;

        /**
         * 初期化コマンドを生成します
         * @return 初期化コマンド
         */
        protected byte[] initCmd() {

            // Builds the whole startup block in one buffer so it reaches the printer in a single
            // write. The printer reset goes first because it restores defaults, and any setting
            // sent before it would be undone. kanjiModeCmd starts as the cancel byte 46 and
            // becomes the enable byte 38 only in the Chinese and Taiwanese branch.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] tmpByte;
            // 0x26：漢字モード指定、0x2e：漢字モード解除
            int kanjiModeCmd = 46;

            // ＜データー初期化＞
            // 0x1b、0x40    ESCコマンド(プリンタ初期化)
            out.write(ESC);        out.write(64);
            // 0x1d、0x50    GSコマンド(基本計算ピッチ設定)
            out.write(GS);        out.write(80);
            out.write(0);        out.write(0);        // x=0x00 y=0x00
            // 0x1d、0x61   GSコマンド(自動ステータス送信)
            out.write(GS);        out.write(97);
            out.write(0);                             // n=0 無効

            // ＜言語設定＞
            if (mCodeType == CodeType.CODETYPE_CHINESE || mCodeType == CodeType.CODETYPE_TAIWANESE) {
                // Japanese also selects a kanji code system below but keeps the cancel byte 46, so
                // only these two code types end with kanji mode enabled.
                kanjiModeCmd = 38;
                // 0x1b、0x52       ESCコマンド(国際文字選択)
                out.write(ESC);        out.write(82);
                out.write(0);                             // n=0 USA
                //     0x1b、0x74    ESCコマンド(コード体系選択)
                out.write(ESC);        out.write(116);
                out.write(19);                            // n=19
                //     0x1c、0x43、n FSコマンド(漢字コード体系選択)
                out.write(FS);        out.write(67);
                out.write(0);                             // n=0
            } else if (mCodeType == CodeType.CODETYPE_JAPANESE) {
                // 0x1b、0x52       ESCコマンド(国際文字選択)
                out.write(ESC);        out.write(82);
                out.write(8);                             // n=8 JAPAN
                //     0x1b、0x74    ESCコマンド(コード体系選択)
                out.write(ESC);        out.write(116);
                out.write(1);                             // n=1
                //     0x1c、0x43、n FSコマンド(漢字コード体系選択)
                out.write(FS);        out.write(67);
                out.write(1);                             // n=1
            } else if (mCodeType == CodeType.CODETYPE_THAI) {
                // 0x1b、0x52       ESCコマンド(国際文字選択)
                out.write(ESC);        out.write(82);
                // The Thai and Arabic branches send no kanji code system command, unlike the
                // Chinese, Taiwanese and Japanese branches.
                out.write(0);                             // n=0 USA
                //     0x1b、0x74    ESCコマンド(コード体系選択)
                out.write(ESC);        out.write(116);
                out.write(26);                            // n=26
            } else if (mCodeType == CodeType.CODETYPE_ARABIC) {
                // 0x1b、0x52       ESCコマンド(国際文字選択)
                out.write(ESC);        out.write(82);
                out.write(0);                             // n=0 USA
                //     0x1b、0x74    ESCコマンド(コード体系選択)
                out.write(ESC);        out.write(116);
                out.write(255);                           // n=255
            } else {
                // 0x1b、0x52       ESCコマンド(国際文字選択)
                out.write(ESC);        out.write(82);
                out.write(0);                             // n=0 USA
                //     0x1b、0x74    ESCコマンド(コード体系選択)
                out.write(ESC);        out.write(116);
                // Taken for every other code type; it matches the Chinese branch except that no
                // kanji code system is selected and kanji mode is cancelled.
                out.write(19);                            // n=19
            }
            // 0x1c、0x26 / 0x1c、0x2e  FSコマンド(漢字モード指定／解除)
            out.write(FS);        out.write(kanjiModeCmd);

            // 0x1d、0x21   GSコマンド(選択文字サイズ)
            out.write(GS);        out.write(33);
            out.write(0);                             // 幅１倍・長さ１倍を指定

            // ＜印字設定＞
            // 0x1b、0x45、n  ESCコマンド(強調印字)
            out.write(ESC);        out.write(69);
            out.write(0);                             // n[bit] 0が0の時解除、それ以外は設定

            // 0x1b、0x2d、n  ESCコマンド(アンダーライン印字)
            out.write(ESC);        out.write(45);
            out.write(0);                             // n=0：解除、n=1：設定、n=2：設定＋太線設定

            // 0x1d、0x42、n  GSコマンド(反転印字)
            out.write(GS);        out.write(66);
            out.write(0);                             // n[bit] 0が0の時解除、それ以外は設定

            // ＜印刷領域指定＞
            mLeftMargin = 0;
            // mLeftMargin is reset to 0 just before this, so an earlier call's margin never
            // carries over. Centring happens only when both values are nonzero and the first
            // line-width entry exceeds mWidth: with 48 and mWidth 40, (48-40)/2 = 4 and 4*13 = 52.
            // Integer division drops odd remainders, so mWidth 41 gives 3*13 = 39.
            if (mLineChars[0] != 0 && mWidth != 0 && mLineChars[0] > mWidth) {
                mLeftMargin = (mLineChars[0] - mWidth) / 2;
                mLeftMargin *= 13;
            }

            // 印字原点設定 (左余白設定)
            // 0x1d、0x4c、nL、nH
            out.write(GS);        out.write(76);
            // The margin goes out as low byte then high byte: 52 sends 52,0 and 300 sends 300%256
            // = 44 then 300/256 = 1. Values of 65535 or more are clamped to 255,255, and zero or
            // less sends 0,0.
            if (mLeftMargin <= 0) {
                out.write(0);
                out.write(0);
            } else {
                if (65535 <= mLeftMargin) {
                    out.write(255);
                    out.write(255);
                } else {
                    out.write(mLeftMargin % 256);
                    out.write(mLeftMargin / 256);
                }
            }

            // ＜印字モード設定＞
            // 0x1b、0x4d、n ESCコマンド(文字フォント選択)
            out.write(ESC);        out.write(77);
            out.write(0);

            // Only returns the bytes; sending them is up to the caller, which init() does through
            // write.
            tmpByte = out.toByteArray();
            return tmpByte;
        }
    }

    /**
     * LAN通信用。
     */
    private class LanInterface extends DeviceInterface {

        private final String LOG_TAG = "PrinterDeviceTmT82.Lan";

        /**
         * Applied as the socket read timeout in open(); a read that waits this long throws
         * SocketTimeoutException, an IOException, which the status queries map to -117.
         */
        private static final int TIMEOUT = 1000;        // 通信タイムアウト 1000ミリ秒
        private static final int TIMEOUT_SLEEPTIME = 5; // 規定タイムアウトの Sleep() 時間
        /**
         * 200 polls 5 ms apart give roughly one second of waiting while reads return no data.
         */
        private static final int TIMEOUT_MAXCNT = 200;  // Sleep() 回数

        /**
         * Same values as the outer constants they shadow; DLE and EOT begin every status query.
         */
        private static final byte ESC = 0x1b;
        private static final byte GS  = 0x1d;
        private static final byte DLE = 0x10;
        private static final byte EOT = 0x04;

        /**
         * Set only by the constructor and used by open() to connect.
         */
        InetAddress mIp;
        int mPort = 0;

        /**
         * Assigned together in open() and cleared in close(); getStatus and write treat a null
         * mOut as a device that is not open.
         */
        private Socket mSocket = null;
        private BufferedOutputStream mOut = null;
        private BufferedInputStream mIn = null;
        /**
         * Results live in fields because the anonymous thread classes cannot assign the caller's
         * local variables; each is read only after join() returns.
         */
        private int openRes = 0;
        private int closeRes = 0;
        private int getStatusRes = 0;
        private int writeRes = 0;

        public LanInterface(InetAddress ip, int port) {
            mIp = ip;
            mPort = port;
        }

        @Override
        public int close() {

            // closeRes is cleared first, so closing an open socket returns 0 even when a flush or
            // close call fails, since those errors are only logged.
            closeRes = 0;
            // Android throws NetworkOnMainThreadException for socket I/O on the main thread; doing
            // the work on a new thread and joining it keeps this call blocking from the caller's
            // side.
            Thread thread = new Thread() {
                @Override
                public void run() {

                    if (mSocket == null) {
                        Log.e(LOG_TAG, "The device is not open.");
                        closeRes = -2;
                        return;
                    }

                    // Flushing first pushes any buffered command bytes out before the stream is
                    // closed; output, then input, then the socket are closed in turn.
                    if (mOut != null) {
                        try {
                            mOut.flush();
                        } catch (IOException e) {
                            Log.e(LOG_TAG, "Stream flush error.");
                        }
                        try {
                            mOut.close();
                        } catch (IOException e) {
                            Log.e(LOG_TAG, "Stream close error.");
                        }
                        mOut = null;
                    }
                    if (mIn != null) {
                        try {
                            mIn.close();
                        } catch (IOException e) {
                            Log.e(LOG_TAG, "Stream close error.");
                        }
                        mIn = null;
                    }
                    try {
                        mSocket.close();
                    } catch (IOException e) {
                        Log.e(LOG_TAG, "Socket close error.");
                    }
                    // Clearing mSocket makes a second close() return -2 instead of closing again.
                    mSocket = null;
                }
            };
            thread.start();
            try {
                // An interrupt while waiting is ignored and closeRes is returned as it stands.
                thread.join();
            } catch (InterruptedException e) {
            }

            return closeRes;
        }

        /**
         * Sends DLE EOT 3 and tests masks 8, 32 and 64 on the first reply byte in that order, so
         * the first set bit wins: a reply of 0x48 (72) has 8 and 64 set and yields -103. A reply
         * with none of these bits leaves res at 0. getStatus calls it only after the offline query
         * returned -117.
         */
        protected int getErrorStatus() {

            byte[] buffer;
            int res = 0;
            int timeoutCnt = 0;
            byte[] cmd;

            if (mOut == null) {
                mLastError = -2;
                Log.e(LOG_TAG, "The device is not open.");
            }

            // プリンタ・ステータス確認
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(DLE);
            out.write(EOT);
            out.write(3);
            cmd = out.toByteArray();

            try {
                // A socket that reports not connected returns -109 before anything is sent.
                if (mSocket.isConnected() == false) {
                    res = -109;
                    return res;
                }

                mOut.write(cmd);
                mOut.flush();

                // Each pass reads into a fresh 10-byte buffer but inspects only byte 0. A read of
                // 0 or -1 bytes counts toward TIMEOUT_MAXCNT and ends with -109; an IOException,
                // including the one-second socket read timeout, ends the query with -117.
                for(; ;) {
                    buffer = new byte[10];
                    if (mIn.read(buffer) > 0) {
                        if ((buffer[0] & 8) != 0) {
                            res = -103;
                        } else if ((buffer[0] & 32) != 0) {
                            res = -116;
                        } else if ((buffer[0] & 64) != 0) {
                            res = -106;
                        }
                        break;
                    }
                    if (++timeoutCnt >= TIMEOUT_MAXCNT) {
                        res = -109;
                        break;
                    }

                    try {
                        Thread.sleep(TIMEOUT_SLEEPTIME);
                    } catch (InterruptedException e) {
                    }
                }
            } catch (IOException e) {
                res = -117;
            }
            return res;
        }

        /**
         * Sends DLE EOT 2 and tests masks 8, 4, 32 and 64 in that order. For a reply of 0x24 (36),
         * mask 8 is clear and mask 4 is set, so the result is -108 even though the paper bit 32 is
         * also set.
         */
        protected int getOfflineStatus() {

            byte[] buffer;
            int res = 0;
            int timeoutCnt = 0;
            byte[] cmd;

            if (mOut == null) {
                mLastError = -2;
                Log.e(LOG_TAG, "The device is not open.");
            }

            // プリンタ・ステータス確認
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(DLE);
            out.write(EOT);
            out.write(2);
            cmd = out.toByteArray();

            try {
                if (mSocket.isConnected() == false) {
                    res = -109;
                    return res;
                }

                mOut.write(cmd);
                mOut.flush();

                for(;;) {
                    buffer = new byte[10];
                    if (mIn.read(buffer) > 0) {
                        if ((buffer[0] & 8) != 0) {
                            // カバーOPEN
                            res = -112;
                        } else if ((buffer[0] & 4) != 0) {
                            res = -108;
                        } else if ((buffer[0] & 32) != 0) {
                            // 紙無し
                            res = -104;
                        } else if ((buffer[0] & 64) != 0) {
                            // This -117 is the value getStatus uses to go on to the error query.
                            res = -117;
                        }
                        break;
                    }
                    if (++timeoutCnt >= TIMEOUT_MAXCNT) {
                        res = -109;
                        break;
                    }

                    try {
                        Thread.sleep(TIMEOUT_SLEEPTIME);
                    } catch (InterruptedException e) {
                    }
                }
            } catch (IOException e) {
                // An IOException also yields -117 here, so getStatus follows a failed offline read
                // with the error query just as it does for mask 64.
                res = -117;
            }
            return res;
        }

        /**
         * Sends DLE EOT 4 and tests paired masks: 96 covers bits 5 and 6, 12 covers bits 2 and 3,
         * with 96 first. A reply of 0x0C gives -106, while 0x6C gives -103 because both pairs are
         * set and 96 is checked first.
         */
        protected int getPaperStatus() {

            byte[] buffer;
            int res = 0;
            int timeoutCnt = 0;
            byte[] cmd;

            if (mOut == null) {
                mLastError = -2;
                Log.e(LOG_TAG, "The device is not open.");
            }

            // プリンタ・ステータス確認
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(DLE);
            out.write(EOT);
            out.write(4);
            cmd = out.toByteArray();

            try {
                if (mSocket.isConnected() == false) {
                    res = -109;
                    return res;
                }

                mOut.write(cmd);
                mOut.flush();

                for(;;) {
                    buffer = new byte[10];
                    if (mIn.read(buffer) > 0) {
                        if ((buffer[0] & 96) != 0) {
                            res = -103;
                        } else if ((buffer[0] & 12) != 0) {
                            res = -106;
                        }
                        break;
                    }
                    if (++timeoutCnt >= TIMEOUT_MAXCNT) {
                        res = -109;
                        break;
                    }

                    try {
                        Thread.sleep(TIMEOUT_SLEEPTIME);
                    } catch (InterruptedException e) {
                    }
                }
            } catch (IOException e) {
                res = -117;
            }
            return res;
        }

        /**
         * Sends DLE EOT 1 and looks only at mask 8; any reply without it gives 0, the only result
         * that lets getStatus report the printer ready without further queries.
         */
        protected int getPrinterStatus() {

            byte[] buffer;
            int res = 0;
            int timeoutCnt = 0;
            byte[] cmd;

            if (mOut == null) {
                mLastError = -2;
                Log.e(LOG_TAG, "The device is not open.");
            }

            // プリンタ・ステータス確認
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(DLE);
            out.write(EOT);
            out.write(1);
            cmd = out.toByteArray();

            try {
                if (mSocket.isConnected() == false) {
                    res = -109;
                    return res;
                }

                mOut.write(cmd);
                mOut.flush();

                for(; ;) {
                    buffer = new byte[10];
                    if (mIn.read(buffer) > 0) {
                        if ((buffer[0] & 8) != 0) {
                            // プリンタオフライン中
                            res = -108;
                        }
                        break;
                    }
                    if (++timeoutCnt >= TIMEOUT_MAXCNT){
                        res = -109;
                        break;
                    }

                    try {
                        Thread.sleep(TIMEOUT_SLEEPTIME);
                    } catch (InterruptedException e) {
                    }
                }
            }
            catch (IOException e) {
                res = -117;
            }
            return res;
        }

        @Override
        public int getStatus() {

            // Runs the whole query chain on one worker thread. Only a printer-status result of
            // -108 leads to the offline query; any other nonzero result, such as a -109 timeout,
            // is reported as -108. After an offline -117 the error query's result is returned
            // unless it is also -117, which becomes -108. Offline results other than -117, -104
            // and -112, including 0 and -109, become -108.
            getStatusRes = 0;
            Thread thread = new Thread() {
                @Override
                public void run() {

                    // -2 covers both a device never opened and one already closed, since close()
                    // clears mOut.
                    if (mOut == null) {
                        Log.e(LOG_TAG, "The device is not open.");
                        getStatusRes = -2;
                        return;
                    }

                    // プリンタステータス確認
                    int rc = getPrinterStatus();
                    if (rc == 0) {
                        getStatusRes = 0;
                        return;
                    } else if (rc == -108) {
                        // オフラインステータス確認
                        rc = getOfflineStatus();
                        if (rc == -117) {
                            // エラーステータス確認
                            rc = getErrorStatus();
                            if (rc == -117) {
                                getStatusRes = -108;
                                return;
                            } else {
                                getStatusRes = rc;
                                return;
                            }
                        } else if (rc == -104) {
                            // 紙なしかどうか確認
                            getPaperStatus();
                            getStatusRes = -104;
                            return;
                        } else if (rc == -112) {
                            getStatusRes = -112;
                            return;
                        } else {
                            getStatusRes = -108;
                            return;
                        }
                    } else {
                        getStatusRes = -108;
                    }
                }
            };
            thread.start();
            try {
                thread.join();
            } catch (InterruptedException e) {
            }

            return getStatusRes;
        }

        @Override
        public void init() throws IOException {
            // The startup block goes through write, so it is preceded by a full getStatus check
            // and throws IOException unless the printer reports ready.
            write(initCmd());
        }

        @Override
        public int open() {

            // mSocket, mOut and mIn are assigned on the worker thread and used later from other
            // threads; join() makes those writes visible to the caller once it returns.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {

                        openRes = 0;
                        // The Socket constructor connects or throws; an IOException here or during
                        // stream setup yields -109.
                        mSocket = new Socket(mIp, mPort);
                        if (mSocket.isConnected() == false) {
                            mSocket = null;
                            openRes = -109;
                            return;
                        }

                        mOut = new BufferedOutputStream(mSocket.getOutputStream());
                        mIn = new BufferedInputStream(mSocket.getInputStream());
                        // The one-second read timeout bounds each status read, and TCP_NODELAY
                        // sends small commands such as the three-byte status query at once instead
                        // of letting Nagle's algorithm hold them back.
                        mSocket.setSoTimeout(TIMEOUT);
                        mSocket.setTcpNoDelay(true);

                        // On failure close() releases the socket and streams; openRes keeps the
                        // failure code because close() only writes closeRes.
                        openRes = openInit();
                        if (openRes != 0) {
                            close();
                            return;
                        }
                    } catch (IOException e) {
                        openRes = -109;
                    }
                }
            };
            thread.start();
            try {
                thread.join();
            } catch (InterruptedException e) {
            }

            return openRes;
        }

        /**
         * Sends the printer reset plus automatic-status-off pair that also begins initCmd, without
         * language or layout settings. Turning automatic status off keeps unsolicited status bytes
         * out of the input stream that the DLE EOT queries read. Returns 0 or -109.
         */
        protected int openInit() {

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(ESC);
            out.write(64);
            out.write(GS);
            out.write(97);
            out.write(0);
            byte[] cmd = out.toByteArray();
            try {
                if (mSocket.isConnected() == false) {
                    return -109;
                }
                mOut.write(cmd);
                mOut.flush();
            } catch (IOException e) {
                return -109;
            }

            return 0;
        }

        @Override
        public int setImage(byte[] img) {
            // An empty image returns 0 without touching the socket, so it succeeds even when the
            // device is not open.
            if (img.length == 0) {
                return 0;
            }
            try {
                write(img);
            } catch (IOException e) {
                // write assigns mLastError (-2, a status code or -109) before every IOException it
                // throws, and this returns getLastError() instead of the exception.
                return getLastError();
            }
            return 0;
        }

        @Override
        public void write(byte[] bytes) throws IOException {

            // The open check comes before the empty check, so writing an empty array to a closed
            // device still throws.
            if (mOut == null) {
                mLastError = -2;
                throw new IOException("The device is not open.");
            }

            if (bytes.length == 0) {
                return;
            }

            // プリンタ・ステータス確認
            int rc = getStatus();
            if (rc != 0) {
                mLastError = rc;
                throw new IOException("Device status error.");
            }

            final byte[] data = bytes;
            // Reset so that a failure from an earlier write is not reported again.
            writeRes = 0;
            Thread thread = new Thread() {
                @Override
                public void run() {
                    if (mSocket.isConnected() == true) {
                        try {
                            mOut.write(data);
                            mOut.flush();
                        } catch (IOException e) {
                            e.printStackTrace();
                            writeRes = -109;
                        }
                    }
                }
            };

            thread.start();

            try {
                thread.join();
            } catch (InterruptedException e) {
            }

            // Only a failed write or flush on the worker thread sets -109; the exception is raised
            // here on the calling thread because the worker has no way to throw to it.
            if (writeRes == -109) {
                mLastError = writeRes;
                throw new IOException("Device connect error.");
            }
        }
    }

    /**
     * RS232C通信用。
     */
    private class SerialInterface extends DeviceInterface {

        private final String LOG_TAG = "PrinterDeviceTmT82.Serial";

        /**
         * The -1 defaults are always overwritten by the constructor; open() passes these values to
         * SerialCom.
         */
        public int mPort            = -1;
        public int mBaudRate        = -1;
        public int mBitLen          = -1;
        public int mParityBit       = -1;
        public int mStopBit         = -1;
        public int mFlowCntl        = -1;

        private static final int TIMEOUT_SLEEPTIME = 5; // 規定タイムアウトの Sleep() 時間
        private static final int TIMEOUT_MAXCNT = 200;  // Sleep() 回数

        private static final byte ESC = 0x1b;
        private static final byte GS  = 0x1d;
        private static final byte DLE = 0x10;
        private static final byte EOT = 0x04;

        /**
         * Non-null only between a successful open() and close(); getStatus, write and close test
         * it for null to detect a closed device.
         */
        public SerialCom mCom;

        /**
         * コンストラクター。
         * @param port ポート
         * @param baud ボーレート
         * @param bit ビットサイズ
         * @param parity 種別
         * @param stopbit ストップビット
         * @param flow フロー制御
         */
        public SerialInterface(int port, int baud, int bit, int parity, int stopbit, int flow) {
            mPort = port;
            mBaudRate = baud;
            mBitLen = bit;
            mParityBit = parity;
            mStopBit = stopbit;
            mFlowCntl = flow;
        }

        /**
         * SerialCom インスタンスを生成します。
         * @return SerialCom インスタンス
         */
        private SerialCom getDeviceInstance() {
            // A new SerialCom is created on each open(), so no port object is reused after a
            // close.
            return new jp.co.dradania.vx.framework.device.SerialCom();
        }

        @Override
        public int close() {
            // setControl(0) is sent before disconnecting and closing, and its failure is only
            // logged so the port is still released. Per the rule below: setControl failing with e
            // and close returning 0 returns e; setControl 0 and close failing with c returns 0;
            // only when both fail is c returned.
            int ret = 0;
            int retSetControl = 0;
            if (mCom == null) {
                return -2;
            }
            retSetControl = mCom.setControl(0);
            if (retSetControl != 0) {
                Log.e(LOG_TAG, "setControl() error " + retSetControl);
            }
            mCom.disconnectCom();
            ret = mCom.close();
            // close() のエラーは setControl() もエラーの場合のみ返す
            if (ret == 0 || retSetControl == 0) {
                ret = retSetControl;
            }
            // Cleared even when a step failed, so the next open() starts from a fresh SerialCom.
            mCom = null;
            return ret;
        }

        /**
         * Same query and bit order as the LAN version, but a nonzero writeData result is returned
         * as is. readData's result picks the path: positive decodes byte 0, zero waits up to 200
         * polls 5 ms apart then gives -109, and a negative value is returned unchanged. Because
         * res holds the byte count, the final else resets it to 0 when no tested bit is set.
         */
        protected int getErrorStatus() {

            byte[] buffer;
            int res = 0;
            int timeoutCnt = 0;
            byte[] cmd;

            if (mCom == null) {
                mLastError = -2;
                Log.e(LOG_TAG, "The device is not open.");
            }

            // プリンタ・ステータス確認
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(DLE);
            out.write(EOT);
            out.write(3);
            cmd = out.toByteArray();

            res = mCom.writeData(cmd, cmd.length);
            if (res != 0) {
                Log.e(LOG_TAG, "writeData() error " + res);
                return res;
            }

            for (;;) {
                buffer = new byte[10];
                res = mCom.readData(buffer);
                if (res > 0) {
                    if ((buffer[0] & 8) != 0){
                        res = -103;
                    } else if ((buffer[0] & 32) != 0){
                        res = -116;
                    } else if ((buffer[0] & 64) != 0){
                        res = -106;
                    } else {
                        res = 0;
                    }
                    break;
                } else if (res == 0) {
                    if (++timeoutCnt >= TIMEOUT_MAXCNT) {
                        res = -109;
                        break;
                    }

                    try {
                        Thread.sleep(TIMEOUT_SLEEPTIME);
                    } catch (InterruptedException e) {
                    }
                } else {
                    break;
                }
            }
            return res;
        }

        /**
         * Mask order 8, 4, 32, 64 decides the code; a reply of 0x28 (40) yields -112, not -104,
         * because mask 8 is tested before mask 32.
         */
        protected int getOfflineStatus() {

            byte[] buffer;
            int res = 0;
            int timeoutCnt = 0;
            byte[] cmd;

            if (mCom == null) {
                mLastError = -2;
                Log.e(LOG_TAG, "The device is not open.");
            }

            // プリンタ・ステータス確認
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(DLE);
            out.write(EOT);
            out.write(2);
            cmd = out.toByteArray();

            res = mCom.writeData(cmd, cmd.length);
            if (res != 0) {
                Log.e(LOG_TAG, "writeData() error " + res);
                return res;
            }

            for (; ; ) {
                buffer = new byte[10];
                res = mCom.readData(buffer);
                if (res > 0) {
                    if ((buffer[0] & 8) != 0) {
                        // カバーOPEN
                        res = -112;
                    } else if ((buffer[0] & 4) != 0) {
                        res = -108;
                    } else if ((buffer[0] & 32) != 0) {
                        // 紙無し
                        res = -104;
                    } else if ((buffer[0] & 64) != 0) {
                        res = -117;
                    } else {
                        res = 0;
                    }
                    break;
                } else if (res == 0) {
                    if (++timeoutCnt >= TIMEOUT_MAXCNT) {
                        res = -109;
                        break;
                    }

                    try {
                        Thread.sleep(TIMEOUT_SLEEPTIME);
                    } catch (InterruptedException e) {
                    }
                } else {
                    break;
                }
            }
            return res;
        }

        /**
         * Same masks and order as the LAN paper query, with 0 set explicitly when neither pair is
         * present.
         */
        protected int getPaperStatus() {

            byte[] buffer;
            int res = 0;
            int timeoutCnt = 0;
            byte[] cmd;

            if (mCom == null) {
                mLastError = -2;
                Log.e(LOG_TAG, "The device is not open.");
            }

            // プリンタ・ステータス確認
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(DLE);
            out.write(EOT);
            out.write(4);
            cmd = out.toByteArray();

            res = mCom.writeData(cmd, cmd.length);
            if (res != 0) {
                Log.e(LOG_TAG, "writeData() error " + res);
                return res;
            }

            for (; ; ) {
                buffer = new byte[10];
                res = mCom.readData(buffer);
                if (res > 0) {
                    if ((buffer[0] & 96) != 0) {
                        res = -103;
                    } else if ((buffer[0] & 12) != 0) {
                        res = -106;
                    } else {
                        res = 0;
                    }
                    break;
                } else if (res == 0) {
                    if (++timeoutCnt >= TIMEOUT_MAXCNT) {
                        res = -109;
                        break;
                    }

                    try {
                        Thread.sleep(TIMEOUT_SLEEPTIME);
                    } catch (InterruptedException e) {
                    }
                } else {
                    break;
                }
            }
            return res;
        }

        /**
         * Any reply byte without mask 8 gives 0; writeData and negative readData errors come back
         * as their own codes, which getStatus then passes through unchanged.
         */
        protected int getPrinterStatus() {

            byte[] buffer;
            int res = 0;
            int timeoutCnt = 0;
            byte[] cmd;

            if (mCom == null) {
                mLastError = -2;
                Log.e(LOG_TAG, "The device is not open.");
            }

            // プリンタ・ステータス確認
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(DLE);
            out.write(EOT);
            out.write(1);
            cmd = out.toByteArray();

            res = mCom.writeData(cmd, cmd.length);
            if (res != 0) {
                Log.e(LOG_TAG, "writeData() error " + res);
                return res;
            }

            for (; ; ) {
                buffer = new byte[10];
                res = mCom.readData(buffer);
                if (res > 0) {
                    if ((buffer[0] & 8) != 0) {
                        // プリンタオフライン中
                        res = -108;
                    } else {
                        res = 0;
                    }
                    break;
                } else if (res == 0) {
                    if (++timeoutCnt >= TIMEOUT_MAXCNT) {
                        res = -109;
                        break;
                    }

                    try {
                        Thread.sleep(TIMEOUT_SLEEPTIME);
                    } catch (InterruptedException e) {
                    }
                } else {
                    break;
                }
            }
            return res;
        }

        @Override
        public int getStatus() {

            // Same chain as the LAN version but run on the calling thread and with pass-through: a
            // printer-status result other than 0 or -108 is returned as is, and after an offline
            // -117 the error query's result, even 0 or -117, is returned directly.
            if (mCom == null) {
                Log.e(LOG_TAG, "The device is not open.");
                return -2;
            }

            // プリンタステータス確認
            int rc = getPrinterStatus();
            if (rc == 0) {
                return rc;
            } else if (rc == -108) {
                // オフラインステータス確認
                rc = getOfflineStatus();
                if (rc == -117) {
                    // エラーステータス確認
                    rc = getErrorStatus();
                    return rc;
                } else if (rc == -104) {
                    // 紙なしかどうか確認
                    getPaperStatus();
                    // The paper query's result is ignored and -104 is returned regardless.
                    rc = -104;
                    return rc;
                } else if (rc == -112) {
                    rc = -112;
                    return rc;
                } else {
                    // Offline results other than -117, -104 and -112, including 0 and -109, are
                    // reported as -108.
                    rc = -108;
                    return rc;
                }
            }
            return rc;
        }

        @Override
        public void init() throws IOException {
            // The startup block goes through write, so it waits for DSR and is chunked like any
            // other data.
            write(initCmd());
        }

        /**
         * Sends the reset and automatic-status-off commands and returns writeData's nonzero code
         * or 0. It uses mCom without a null check, relying on open() to assign it just before the
         * call.
         */
        private int openInit() {
            int ret = 0;
            byte[] cmd = null;

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(ESC);
            out.write(64);
            out.write(GS);
            out.write(97);
            out.write(0);
            cmd = out.toByteArray();
            int sendRet = mCom.writeData(cmd, cmd.length);
            if (sendRet != 0) {
                Log.e(LOG_TAG, "writeData() error " + sendRet);
                ret = sendRet;
            }
            return ret;
        }

        @Override
        public int open() {

            int ret = 0;
            SerialCom com = getDeviceInstance();
            // The port is opened and then configured; if configuration fails, the port is closed
            // right here because mCom is not yet assigned and close() could not release it.
            ret = com.open(mPort, 1, "localhost");
            if (ret != 0) {
                Log.e(LOG_TAG, "open() error " + ret);
            } else {
                ret = com.connectCom(mBaudRate, mBitLen, mParityBit, mStopBit, mFlowCntl);
                if (ret != 0) {
                    com.close();
                }
            }

            if (ret == 0) {
                // mCom is assigned only after both the open and configure steps succeed.
                mCom = com;

                // On a setControl failure close() releases the port and clears mCom, leaving the
                // device in the not-open state before the code is returned.
                ret = mCom.setControl(9);
                if (ret != 0) {
                    Log.e(LOG_TAG, "setControl() error " + ret);
                    close();
                    return ret;
                }

                ret = openInit();
                if (ret != 0) {
                    close();
                    return ret;
                }
            }

            return ret;
        }

        @Override
        public int setImage(byte[] img) {

            // Checks printer status once up front, then sends the image in chunks of at most 200
            // bytes, waiting before each chunk for the DSR flag from mCom.getStatus. Errors are
            // stored in mLastError and returned rather than thrown.
            int rc = 0;

            // An empty image returns 0 before the status check, even if the port is closed.
            if (img.length == 0) {
                return 0;
            }

            rc = getStatus();
            if (rc != 0) {
                mLastError = rc;
                return mLastError;
            }

            // 印刷
            int sendBytes = 0;
            BREAK_PRINT:
            for (;;) {
                if (sendBytes >= img.length) {
                    break BREAK_PRINT;
                }

                // Declared per chunk, so each chunk gets its own 200 polls, about one second, to
                // see DSR.
                int timeoutCnt = 0;
                BREAK_SEND:
                for (;;) {

                    // DSR check.
                    SerialCom.Status status[] = new SerialCom.Status[1];
                    // Status is an inner class of SerialCom, so it must be created through the
                    // mCom instance; getStatus fills element 0.
                    status[0] = mCom.new Status();
                    rc = mCom.getStatus(status);
                    if (rc != 0) {
                        // When the serial status call itself fails, the printer is queried; its
                        // code wins if nonzero, otherwise the serial error is returned.
                        mLastError = getStatus();
                        if (mLastError == 0) {
                            mLastError = rc;
                        }
                        return mLastError;
                    }

                    if (status[0].DSR) {
                        timeoutCnt = 0;
                        break BREAK_SEND;
                    } else {
                        if (++timeoutCnt >= TIMEOUT_MAXCNT) {
                            mLastError = -109;
                            return mLastError;
                        }
                        try {
                            Thread.sleep(TIMEOUT_SLEEPTIME);
                        } catch (InterruptedException e) {
                        }
                    }
                }

                // 一度に送信するのは最大200バイト
                int lastByte = img.length - sendBytes;
                // A 450-byte image goes out as 200, 200 and 50 bytes, with sendBytes at 0, 200 and
                // 400 before each copy.
                if (lastByte > 200) {
                    lastByte = 200;
                }

                byte[] sendData = new byte[lastByte];
                System.arraycopy(img, sendBytes, sendData, 0, lastByte);

                rc = mCom.writeData(sendData, sendData.length);
                if (rc != 0) {
                    Log.e(LOG_TAG, "writeData() error " + rc);
                    mLastError = rc;
                    return mLastError;
                }

                // Each chunk is followed by getEndStatus before the next DSR wait; any nonzero
                // result aborts with the earlier chunks already at the printer.
                rc = mCom.getEndStatus();
                if (rc != 0) {
                    Log.e(LOG_TAG, "getEndStatus() error " + rc);
                    mLastError = rc;
                    return mLastError;
                }

                sendBytes += lastByte;
            }

            return 0;
        }

        @Override
        public void write(byte[] bytes) throws IOException {

            // Unlike the LAN version, no status query is made before sending; the printer is
            // queried only while DSR is off or after a transfer step fails.
            int sendBytes = 0;
            // Shared across chunks but reset to 0 each time DSR is seen, so the 200-poll limit
            // applies to each wait separately.
            int timeoutCnt = 0;
            int rc = 0;

            if (mCom == null) {
                mLastError = -2;
                throw new IOException("The device is not open.");
            }

            if (bytes.length == 0) {
                return;
            }

            BREAK_PRINT: for (;;) {
                if (sendBytes >= bytes.length) {
                    break BREAK_PRINT;
                }

                BREAK_SEND: for (;;) {
                    // DSR check.
                    int status[] = new int[1];
                    // Mask 2 of the control word is what this loop treats as DSR. While it is
                    // clear, getStatus runs on every poll, so a reported printer error ends the
                    // wait at once instead of after the timeout.
                    mCom.getControl(status);
                    if ((status[0] & 2) == 0) {
                        rc = getStatus();
                        if (rc != 0) {
                            mLastError = rc;
                            throw new IOException("Device status error.");
                        }
                        if (++timeoutCnt >= TIMEOUT_MAXCNT) {
                            mLastError = -109;
                            throw new IOException("Device DSR off.");
                        }
                        try {
                            Thread.sleep(TIMEOUT_SLEEPTIME);
                        } catch (InterruptedException e) {
                        }
                    } else {
                        timeoutCnt = 0;
                        break BREAK_SEND;
                    }
                }

                // 一度に送信するのは最大200バイト
                int lastByte = bytes.length - sendBytes;
                // Chunks are at most 200 bytes: 450 bytes go out as 200, 200 and 50, with
                // sendBytes at 0, 200 and 400.
                if (lastByte > 200) {
                    lastByte = 200;
                }
                byte[] sendData = new byte[lastByte];
                System.arraycopy(bytes, sendBytes, sendData, 0, lastByte);

                rc = mCom.writeData(sendData, sendData.length);
                if (rc != 0) {
                    Log.e(LOG_TAG, "writeData() error " + rc);
                    mLastError = rc;
                    // For a writeData failure, -8 stays as the recorded error; any other code is
                    // replaced by the printer status when that is nonzero, so mLastError prefers a
                    // printer condition over the transport code.
                    if (rc != -8) {
                        rc = getStatus();
                        if (rc != 0) {
                            mLastError = rc;
                        }
                    }
                    throw new IOException();
                }

                rc = mCom.getEndStatus();
                if (rc != 0) {
                    Log.e(LOG_TAG, "getEndStatus() error " + rc);
                    // getEndStatus failures follow the same rule as writeData: -8 stays, other
                    // codes give way to a nonzero printer status.
                    if (rc == -8) {
                        mLastError = rc;
                    } else {
                        mLastError = rc;
                        rc = getStatus();
                        if (rc != 0) {
                            mLastError = rc;
                        }
                    }
                    throw new IOException();
                }

                // Advancing only after both writeData and getEndStatus succeed keeps sendBytes
                // equal to the bytes confirmed sent.
                sendBytes += lastByte;
            }
        }
    }
}
