/*
 * Drives a line printer over either a serial port or a TCP socket; the constructor picks one of
 * two inner DeviceInterface implementations and every public operation forwards to it. The outer
 * class holds only setup values (feed lines, per-line character counts) and chooses a text charset
 * from the code type. Each transport sends a reset plus an auto-status-off command on open, sends
 * the shared initCmd sequence on init(), and answers getStatus by sending DLE EOT queries and
 * testing bits of the first reply byte: printer status first, then offline status, then error or
 * paper status. Writes run a status check before sending data, and the serial path sends data in
 * blocks of at most 200 bytes after waiting for the line to be ready. open must come before init,
 * write, setImage or getStatus; until then they report -2 or throw.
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
 * EPSON TM-U220 用のラインプリンターデバイス
 * シリアル接続とLAN接続に対応する。
 */
public class PrinterDeviceTmU220 extends LinePrinterDeviceBase {
    /**
     * Control bytes used to start the printer commands built in initCmd; LanInterface and
     * SerialInterface declare their own fields with the same names and values, and those shadow
     * these inside the inner classes.
     */
    private static final byte DLE = (byte) 0x10;
    private static final byte EOT = (byte) 0x04;
    private static final byte ESC = (byte) 0x1B;
    private static final byte FS = (byte) 0x1C;
    private static final byte GS = (byte) 0x1D;

    /**
     * The transport chosen by the constructor; in this class it is assigned only there, so a
     * device object stays either serial or LAN for its whole life.
     */
    DeviceInterface deviceIf;

    // シリアル接続用コンストラクタ
    public PrinterDeviceTmU220(int port, int baudRate, int bitLen, int parityBit, int stopBit, int flowCntl) {
        // Serial
        deviceIf = new SerialInterface(port, baudRate, bitLen, parityBit, stopBit, flowCntl);
        // Creating the interface only stores the port parameters; nothing is opened until open()
        // is called.
        initMember();
    }

    // LAN接続用コンストラクタ
    public PrinterDeviceTmU220(InetAddress ip, int port) {
        // LAN
        deviceIf = new LanInterface(ip, port);
        // Only the address and port are stored here; the socket is created later, in
        // LanInterface.open().
        initMember();
    }

    // メンバ変数初期化
    private void initMember() {
        // 給紙行数
        mFeedLines = 7;
        // 1行あたりの文字数設定
        mLineChars = new int[2];
        // Index 0 holds 40 and index 1 holds 35; getLineChars returns this same array rather than
        // a copy, so a caller that edits it changes the values every later caller sees.
        mLineChars[0] = 40;
        mLineChars[1] = 35;
    }

    /**
     * デバイスインターフェースを閉じます。
     * 
     * @return ステータスコード (0で成功、負で失敗)
     */
    @Override
    public int close() {
        // The result comes from the transport: the LAN side returns -2 when no socket is open, and
        // the serial side returns -2 when no port object exists.
        return deviceIf.close();
    }

    /**
     * 文字コード変換オブジェクトを取得します。
     * 
     * @return 文字コード変換オブジェクト
     */
    @Override
    public LinePrinterConvertBase getConverter() {
        // 既にコンバータが設定済の場合、同じものを返す
        if (mLinePrinterConvert != null) {
            // A converter that has already been set is returned unchanged, so the code type below
            // only matters when none is set.
            return mLinePrinterConvert;
        }
        // ISO-8859-1 is the charset for English and for any code type not listed in the switch.
        String charsetName = "ISO-8859-1";
        switch (mCodeType) {
            case CODETYPE_CHINESE:
                charsetName = "GB2312";
                break;
            case CODETYPE_TAIWANESE:
                charsetName = "BIG5";
                break;
            case CODETYPE_JAPANESE:
                charsetName = "MS932";
                break;
            case CODETYPE_THAI:
                charsetName = "TIS620";
                break;
            case CODETYPE_ARABIC:
                charsetName = "CP864";
                break;
            default:
                // 英語、その他の場合
                break;
        }
        // When no converter is set, each call builds a new one from the current code type; this
        // method does not store it in mLinePrinterConvert.
        return new ConvertTmU220(charsetName);
    }

    /**
     * デバイス固有の1行あたりの文字数を取得します。
     * 
     * @return 1行あたりの文字数
     */
    @Override
    public int[] getLineChars() {
        // The internal array itself is returned (see the note at the initialisation above).
        return mLineChars;
    }

    /**
     * デバイスステータス返信値を、ライブラリのステータスコード体系に変換し返却します。
     * 
     * @return ステータスコード (0で正常、負でエラー)
     */
    @Override
    public int getStatus() {
        // 0 means the printer reported no problem; negative values come from the transport's
        // mapping, which differs between LAN and serial (see their getStatus methods).
        return deviceIf.getStatus();
    }

    /**
     * デバイスを初期化します。
     */
    @Override
    public void init() throws IOException {
        // Both transports implement init as write(initCmd()), so it throws IOException when the
        // device is not open or its status check fails.
        deviceIf.init();
    }

    /**
     * デバイスインターフェースを開きます。
     * 
     * @return ステータスコード (0で成功、負で失敗)
     */
    @Override
    public int open() {
        // Returns 0 on success; on the LAN side a failed connect gives -109, and on the serial
        // side the port library's own error code is passed back.
        return deviceIf.open();
    }

    /**
     * デバイスにイメージを設定します。
     * 
     * @param image イメージデータ
     * @return ステータスコード (0で成功、負で失敗)
     */
    @Override
    public int setImage(byte[] image) {
        // Empty image data returns 0 at once on both transports, even before the open check.
        return deviceIf.setImage(image);
    }

    /**
     * デバイスにデータを送信します。
     * 
     * @param text 送信データ
     */
    @Override
    public void write(byte[] text) throws IOException {
        // Throws IOException on failure, after storing the failing code in mLastError.
        deviceIf.write(text);
    }


    // デバイスインターフェースクラス
    private abstract class DeviceInterface {
        // デバイスインターフェースを閉じます。
        public abstract int close();
        // デバイスステータス返信値を返却します。
        public abstract int getStatus();
        // デバイスを初期化します。
        public abstract void init() throws IOException;
        // デバイスインターフェースを開きます。
        public abstract int open();
        // デバイスにイメージを設定します。
        public abstract int setImage(byte[] image);
        // デバイスにデータを送信します。
        public abstract void write(byte[] text) throws IOException;

        // 初期化コマンド生成
        protected byte[] initCmd() {
            // Builds the setup sequence sent by init(): ESC @ reset, ESC R 0, ESC t with a code
            // page byte, ESC E 0 and ESC - 0 to turn bold and underline off, then ESC M 1. That is
            // 17 bytes in all. The reset comes first so it cannot undo the settings that follow
            // it.
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();

            // プリント初期化
            // ESC @
            outStream.write(ESC);
            outStream.write(0x40);

            // ESC R ：国別文字選択
            outStream.write(ESC);
            outStream.write(0x52);
            outStream.write(0x00);

            // ESC t ： コードページの指定
            outStream.write(ESC);
            outStream.write(0x74);
            // mCodeType is read each time the sequence is built, so init must run again before a
            // later code type change reaches the printer; Japanese, Chinese, Taiwanese and English
            // all get 0x13, and only Thai and Arabic get their own byte.
            if (mCodeType == CodeType.CODETYPE_THAI) {
                outStream.write(0x15); // タイ語用のコード 21
            } else if (mCodeType == CodeType.CODETYPE_ARABIC) {
                outStream.write(0xFF); // アラビア語用のコード
            } else {
                outStream.write(0x13); // それ以外
            }

            // ESC E ： 強調文字（ボールド）の有効・無効
            outStream.write(ESC);
            outStream.write(0x45);
            outStream.write(0x00);
            // ESC - ： アンダーライン文字の有効・無効
            outStream.write(ESC);
            outStream.write(0x2d);
            outStream.write(0x00);

            outStream.write(ESC);
            outStream.write(0x4D); // ESC M ： フォント指定
            outStream.write(0x01);

            // A new array is returned on each call, so the caller may keep or change it freely.
            return outStream.toByteArray();
        }
    }


    // LANインターフェースクラス
    private class LanInterface extends DeviceInterface {
        /**
         * TIMEOUT is the socket read timeout in milliseconds, set in open(); a read blocked longer
         * than that throws SocketTimeoutException, an IOException, which the status queries turn
         * into -117. A reply that comes back empty is retried up to TIMEOUT_MAXCNT times with
         * TIMEOUT_SLEEPTIME ms between tries.
         */
        private static final int TIMEOUT = 1000;
        private static final int TIMEOUT_MAXCNT = 200;
        private static final int TIMEOUT_SLEEPTIME = 5;

        private final String LOG_TAG = "PrinterDeviceTmU220.Lan";

        /**
         * These shadow the outer class's fields of the same names and hold the same values.
         */
        private static final byte DLE = (byte) 0x10;
        private static final byte EOT = (byte) 0x04;
        private static final byte ESC = (byte) 0x1B;
        private static final byte GS = (byte) 0x1D;

        /**
         * Target address and port, fixed at construction and used by each open().
         */
        InetAddress mIp;         // IP
        int mPort = 0;           // Port
        /**
         * Socket and streams are set together in open() and cleared together in close(); mOut
         * being null is the test for "not open" used by write and getStatus.
         */
        private Socket mSocket = null;
        private BufferedOutputStream mOut = null;
        private BufferedInputStream mIn = null;

        /**
         * Each threaded method stores its result in one of these fields because code inside an
         * anonymous Thread cannot assign the caller's local variables; the caller reads the field
         * after join.
         */
        private int openRes = 0;
        private int closeRes = 0;
        private int getStatusRes = 0;
        private int writeRes = 0;

        // コンストラクタ
        public LanInterface(InetAddress ip, int port) {
            mIp = ip;
            mPort = port;
        }

        @Override
        public int close() {
            // Reset before the worker starts, so a value left over from an earlier call is never
            // returned.
            closeRes = 0;

            Thread t2 = new Thread() {
                public void run() {
                    do {
                        // Closing a device that was never opened, or closing it twice, gives -2.
                        if (mSocket == null) {
                            Log.e(LOG_TAG, "The device is not open.");
                            closeRes = -2;
                            break;
                        }

                        // The flush pushes buffered bytes out before the stream closes; flush and
                        // close errors are only logged, so the socket is still closed and the
                        // fields are still cleared.
                        if (mOut != null) {
                            try {
                                mOut.flush();
                            } catch (IOException eio) {
                                Log.e(LOG_TAG, "Stream flush error.");
                            }

                            try {
                                mOut.close();
                            } catch (IOException eio) {
                                Log.e(LOG_TAG, "Stream close error.");
                            }
                            // Clearing the stream fields makes later write and getStatus calls
                            // take their "not open" path.
                            mOut = null;
                        }
                        if (mIn != null) {
                            try {
                                mIn.close();
                            } catch (IOException eio) {
                                Log.e(LOG_TAG, "Stream close error.");
                            }
                            mIn = null;
                        }

                        try {
                            mSocket.close();
                        } catch (IOException eio) {
                            Log.e(LOG_TAG, "Socket close error.");
                        }
                        // The socket is set to null even if closing it failed, so the object
                        // always ends up in the closed state.
                        mSocket = null;
                    } while(false);
                }
            };
            // The work runs on a separate thread, but join blocks the caller until it ends, so
            // close behaves as a synchronous call that returns closeRes.
            t2.start();

            // Thread終了まで待機
            try{
                t2.join();
            }catch(InterruptedException ex) {
            }

            // 戻り値
            return closeRes;
        }

        // エラーステータス取得
        protected int getErrorStatus() {
            // 未接続、タイムアウト時は -109
            int res = -109;
            // res starts at -109 and keeps that value when the socket is not connected or when no
            // reply byte arrives within the retry limit.
            if (mOut == null) {
                mLastError = -2;
                Log.e(LOG_TAG, "The device is not open.");
            }

            // エラーステータス送信
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            // The three bytes DLE, EOT, 3 form the error-status query; the other status methods
            // send the same two bytes with 2, 4 or 1.
            outStream.write(DLE);
            outStream.write(EOT);
            outStream.write(3);

            try {
                // The query is sent only on a connected socket; otherwise nothing is sent and -109
                // is returned.
                if (mSocket.isConnected()) {

                    // コマンド送信
                    mOut.write(outStream.toByteArray());
                    mOut.flush();

                    // ステータス受信
                    int timeoutCnt = 0;
                    // Each pass allocates a fresh 10-byte buffer, and only its first byte is
                    // examined.
                    while (true) {
                        byte [] recvdata = new byte[10];
                        // The read blocks for up to TIMEOUT ms; a result of 0 or -1 counts as an
                        // empty poll and leads to a retry.
                        int recvcnt = mIn.read(recvdata);
                        // Bits are tested in a fixed order and the first match wins: a reply of
                        // 0x48 has both 8 and 64 set and gives -103, because 8 is tested first,
                        // while 0x12 sets none of 8, 32 and 64 and gives 0.
                        if (recvcnt > 0) {

                            // 受信バイナリ解析
                            // バイト0：ステータス
                            if ((recvdata[0] & 8) != 0) {
                                res = -103;
                            } else if ((recvdata[0] & 32) != 0) {
                                res = -116;
                            } else if ((recvdata[0] & 64) != 0) {
                                res = -106;
                            } else {
                                res = 0;
                            }
                            break;
                        }

                        // Up to 200 empty reads, 5 ms apart, before giving up with -109.
                        if (++timeoutCnt >= TIMEOUT_MAXCNT) {
                            break;
                        }

                        try {
                            Thread.sleep(TIMEOUT_SLEEPTIME);
                        } catch (InterruptedException ex) {
                            // 何もしない
                        }
                    }
                }
            } catch (IOException ioExcept) {
                // Any I/O failure, including a read timeout, ends the query with -117.
                res = -117;
            }

            return res;
        }

        // オフラインステータス取得
        protected int getOfflineStatus() {
            // 未接続、タイムアウト時は -109
            int res = -109;
            if (mOut == null) {
                mLastError = -2;
                Log.e(LOG_TAG, "The device is not open.");
            }

            // オフラインステータス送信
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            outStream.write(DLE);
            outStream.write(EOT);
            outStream.write(2);

            try {
                if (mSocket.isConnected()) {

                    // コマンド送信
                    mOut.write(outStream.toByteArray());
                    mOut.flush();

                    // ステータス受信
                    int timeoutCnt = 0;
                    while (true) {
                        byte [] recvdata = new byte[10];
                        int recvcnt = mIn.read(recvdata);
                        // Test order is 8 → -112, 4 → -108, 32 → -104, 64 → -117; for example 0x24
                        // gives -108, because 4 is tested before 32. -117 is also what an I/O
                        // failure returns, so a caller cannot tell those two outcomes apart.
                        if (recvcnt > 0) {

                            // 受信バイナリ解析
                            // バイト0：ステータス
                            if ((recvdata[0] & 8) != 0) {
                                res = -112;
                            } else if ((recvdata[0] & 4) != 0) {
                                res = -108;
                            } else if ((recvdata[0] & 32) != 0) {
                                res = -104;
                            } else if ((recvdata[0] & 64) != 0) {
                                res = -117;
                            } else {
                                res = 0;
                            }
                            break;
                        }

                        if (++timeoutCnt >= TIMEOUT_MAXCNT) {
                            break;
                        }

                        try {
                            Thread.sleep(TIMEOUT_SLEEPTIME);
                        } catch (InterruptedException ex) {
                            // 何もしない
                        }
                    }
                }
            } catch (IOException ioExcept) {
                res = -117;
            }

            return res;
        }

        // 紙センサーステータス取得
        protected int getPaperStatus() {
            // 未接続、タイムアウト時は -109
            int res = -109;
            if (mOut == null) {
                mLastError = -2;
                Log.e(LOG_TAG, "The device is not open.");
            }

            // 紙センサーステータス送信
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            outStream.write(DLE);
            outStream.write(EOT);
            outStream.write(4);

            try {
                if (mSocket.isConnected()) {

                    // コマンド送信
                    mOut.write(outStream.toByteArray());
                    mOut.flush();

                    // ステータス受信
                    int timeoutCnt = 0;
                    while (true) {
                        byte [] recvdata = new byte[10];
                        int recvcnt = mIn.read(recvdata);
                        // The masks test two bits each: 0x60 covers 32 and 64, and 0x0C covers 4
                        // and 8. A reply of 0x0C gives -106, and 0x6C gives -103 because 0x60 is
                        // tested first.
                        if (recvcnt > 0) {

                            // 受信バイナリ解析
                            // バイト0：ステータス
                            if ((recvdata[0] & 0x60) != 0) {
                                res = -103;
                            } else if ((recvdata[0] & 0x0C) != 0) {
                                res = -106;
                            } else {
                                res = 0;
                            }
                            break;
                        }

                        if (++timeoutCnt >= TIMEOUT_MAXCNT) {
                            break;
                        }

                        try {
                            Thread.sleep(TIMEOUT_SLEEPTIME);
                        } catch (InterruptedException ex) {
                            // 何もしない
                        }
                    }
                }
            } catch (IOException ioExcept) {
                res = -117;
            }

            return res;
        }

        // プリンターステータス取得
        protected int getPrinterStatus() {
            // 未接続、タイムアウト時は -109
            int res = -109;
            if (mOut == null) {
                mLastError = -2;
                Log.e(LOG_TAG, "The device is not open.");
            }

            // プリンターステータス送信
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            outStream.write(DLE);
            outStream.write(EOT);
            outStream.write(1);

            try {
                if (mSocket.isConnected()) {

                    // コマンド送信
                    mOut.write(outStream.toByteArray());
                    mOut.flush();

                    // ステータス受信
                    int timeoutCnt = 0;
                    while (true) {
                        byte [] recvdata = new byte[10];
                        int recvcnt = mIn.read(recvdata);
                        // Only bit 8 is examined; when it is set the result is -108, which
                        // getStatus treats as the cue to query the offline status.
                        if (recvcnt > 0) {

                            // 受信バイナリ解析
                            // バイト0：ステータス
                            if ((recvdata[0] & 8) != 0) {
                                res = -108;
                            } else {
                                res = 0;
                            }
                            break;
                        }

                        if (++timeoutCnt >= TIMEOUT_MAXCNT) {
                            break;
                        }

                        try {
                            Thread.sleep(TIMEOUT_SLEEPTIME);
                        } catch (InterruptedException ex) {
                            // 何もしない
                        }
                    }
                }
            } catch (IOException ioExcept) {
                res = -117;
            }

            return res;
        }

        // デバイスステータス返信値を、ライブラリ定義体系のステータスコードに変換し返却します。
        @Override
        public int getStatus() {
            // Cleared first so a stale result from an earlier call cannot leak out.
            getStatusRes = 0;

            // The status checks run in order: printer status first; only when that returns -108 is
            // the offline status read, and then the error or paper status depending on the offline
            // result.
            Thread t2 = new Thread() {
                public void run() {
                    do {
                        // デバイスオープンチェック
                        if (mOut == null) {
                            Log.e(LOG_TAG, "The device is not open.");
                            getStatusRes = -2;
                            break;
                        }

                        // プリンターステータス取得
                        int printerStatus = getPrinterStatus();
                        // Any printer result other than 0 or -108 (such as -109 for a timeout or
                        // -117 for an I/O error) is reported here as -108.
                        if (printerStatus == 0) {
                            // ステータス正常
                            getStatusRes = 0;
                            break;
                        } else if (printerStatus != -108) {
                            // -108 以外の場合は -108 を返す
                            getStatusRes = -108;
                            break;
                        }

                        // オフラインステータス取得
                        int offlineStatus = getOfflineStatus();
                        // An offline result of -117 leads to an error-status query; if that query
                        // also returns -117 the result is -108, otherwise the error query's own
                        // code is returned (which can be 0 or -109).
                        if (offlineStatus == -117) {
                            // エラーステータス取得
                            int errorStatus = getErrorStatus();
                            if (errorStatus == -117) {
                                getStatusRes = -108;
                            } else {
                                // エラーステータスを返す
                                getStatusRes = errorStatus;
                            }
                        } else if (offlineStatus == -104) {
                            // 紙センサーステータスも取得する
                            getPaperStatus();
                            // The paper query is still sent and answered, but its return value is
                            // not used; the result is -104 either way.
                            getStatusRes = -104;
                        } else if (offlineStatus == -112) {
                            getStatusRes = -112;
                        } else {
                            // その他
                            getStatusRes = -108;
                        }
                    }while(false);
                }
            };
            t2.start();

            // Thread終了まで待機
            try{
                t2.join();
            }catch(InterruptedException ex) {
            }

            // 戻り値
            return getStatusRes;
        }

        // デバイスを初期化します。
        @Override
        public void init() throws IOException {
            // 初期化コマンド送信
            write(initCmd());
        }

        // デバイスインターフェースを開きます。
        @Override
        public int open() {
            // open has no "already open" check, so calling it again replaces the socket and stream
            // fields without closing the old ones.
            Thread t2 = new Thread() {
                public void run() {
                    try {
                        openRes = 0;
                        // The Socket constructor connects at once and throws IOException on
                        // failure, which the catch below turns into -109.
                        mSocket = new Socket(mIp, mPort);
                        // The check for an unconnected socket after construction leaves the stream
                        // fields untouched and returns -109.
                        if (!mSocket.isConnected()) {
                            mSocket = null;
                            openRes = -109;
                            return;
                        }
                        // Buffered streams mean every command must be followed by flush, which
                        // each sender in this class does.
                        mOut = new BufferedOutputStream(mSocket.getOutputStream());
                        mIn = new BufferedInputStream(mSocket.getInputStream());

                        // 設定変更
                        mSocket.setSoTimeout(TIMEOUT);
                        // TCP_NODELAY makes the small status queries go out at once instead of
                        // waiting to be grouped with later data.
                        mSocket.setTcpNoDelay(true);

                        // オープン時の初期化
                        openRes = openInit();
                        // If the opening command cannot be sent, close() runs its own thread
                        // (nested inside this one) and clears the fields, so the device is left
                        // closed and openRes keeps -109.
                        if (openRes != 0) {
                            close();
                            return;
                        }
                    } catch (IOException ie) {
                        // Connect failures and stream or socket-option failures all give -109.
                        openRes = -109;
                    }
                }
            };
            t2.start();

            // Thread終了まで待機
            try{
                t2.join();
            }catch(InterruptedException ex) {
            }

            // 戻り値
            return openRes;
        }

        // デバイスオープン時に実行する初期化
        protected int openInit() {

            // AutoStatus返却停止
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            // ESC @ resets the printer and GS a 0 turns automatic status sending off; the same
            // five bytes are sent on open by the serial transport.
            outStream.write(ESC);
            outStream.write(0x40);
            outStream.write(GS);
            outStream.write(0x61);
            outStream.write(0x00);

            try {
                if (mSocket.isConnected()) {
                    mOut.write(outStream.toByteArray());
                    mOut.flush();
                    // 0 is returned once the bytes are flushed, with no reply awaited; a socket
                    // that is not connected, or an I/O error, gives -109.
                    return 0;
                }
            } catch (IOException e) {
            }

            return -109;
        }

        /**
         * デバイスにイメージを設定します。
         * 
         * @param image イメージデータ
         * @return ステータスコード (0で成功、負で失敗)
         */
        @Override
        public int setImage(byte[] image) {
            // データ無し
            if (image.length == 0) {
                // Empty input returns 0 before any open or status check.
                return 0;
            }

            // 送信
            try {
                // write runs the open check, the status check and the send; it sets mLastError
                // before each throw, and that is what getLastError() is expected to report.
                write(image);
            } catch (IOException ie) {
                return getLastError();
            }

            return 0;
        }

        // デバイスにデータを送信します。
        @Override
        public void write(final byte[] data) throws IOException {
            // デバイスオープンチェック
            if (mOut == null) {
                // The not-open check comes before the empty-data check, so even an empty write on
                // a closed device throws.
                mLastError = -2;
                throw new IOException("The device is not open.");
            }

            // データ無し
            if (data.length == 0) {
                // Empty data on an open device is a no-op, and no status query is made.
                return;
            }

            // デバイスステータスチェック
            int statusCode = getStatus();
            // A full getStatus sequence (up to four query/reply round trips) runs before every
            // write, and any nonzero result aborts the send with that code in mLastError.
            if (statusCode != 0) {
                mLastError = statusCode;
                throw new IOException("Device status error.");
            }

            // 送信処理
            writeRes = 0;
            // writeRes is cleared just before this thread starts; -109 is the only value the
            // thread ever stores.
            Thread t1 = new Thread() {
                public void run() {
                        // 送信
                        if (mSocket.isConnected()) {
                            // When the socket reports not connected, nothing is sent and writeRes
                            // stays 0, so no exception follows.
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
            t1.start();

            // Thread終了まで待機
            try{
                t1.join();
            }catch(InterruptedException ex) {
            }

            // 送信時エラー判定
            if (writeRes == -109) {
                mLastError = writeRes;
                throw new IOException("Device connect error.");
            }
        }

    }

    // シリアルインターフェースクラス
    private class SerialInterface extends DeviceInterface {
        // 接続用パラメータ
        public int mPort;          // ＣＯＭポート番号
        /**
         * Line settings are stored as given and passed unchecked to connectCom in open().
         */
        public int mBaudRate;      // ボーレート
        public int mBitLen;        // ビット長
        public int mParityBit;     // パリティビット
        public int mStopBit;       // ストップビット
        public int mFlowCntl;      // フロー制御

        /**
         * mCom is null until open() fully succeeds and is set back to null by close(); every
         * method tests it to tell whether the port is open.
         */
        public SerialCom mCom;     // ＣＯＭオブジェクト

        /**
         * Status replies and write's line wait each poll up to 200 times with 10 ms sleeps (about
         * 2 s); setImage's line wait allows 500 polls of 10 ms (about 5 s).
         */
        private static final int TIMEOUT_MAXCNT = 200;
        private static final int TIMEOUT_SLEEPTIME = 10;
        private static final int TIMEOUT_SETBMP_MAXCNT = 500;
        private static final int TIMEOUT_SETBMP_SLEEPTIME = 10;

        private final String LOG_TAG = "PrinterDeviceTmU220.Serial";

        /**
         * These shadow the outer class's fields of the same names and hold the same values.
         */
        private static final byte DLE = (byte) 0x10;
        private static final byte EOT = (byte) 0x04;
        private static final byte ESC = (byte) 0x1B;
        private static final byte GS = (byte) 0x1D;

        // コンストラクタ：シリアル
        public SerialInterface(int port, int baudRate, int bitLen, int parityBit, int stopBit, int flowCntl) {
            // ポート情報格納
            mPort = port;
            // ボーレート格納
            mBaudRate = baudRate;
            // ビット長
            mBitLen = bitLen;
            // パリティ
            mParityBit = parityBit;
            // ストップビット
            mStopBit = stopBit;
            // フロー制御
            mFlowCntl = flowCntl;
        }

        // Device取得
        private SerialCom getDeviceInstance() {
            // A new port object is made for every open attempt, so a failed attempt leaves no
            // state behind.
            return new SerialCom();
        };

        // デバイスオープン時に実行する初期化
        private int openInit() {

            // AutoStatus返却停止
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            // ESC @ resets the printer, then GS a 0 turns automatic status sending off, so later
            // reads should see only replies to the queries this class sends.
            outStream.write(ESC);
            outStream.write(0x40);     // プリントイニシャライズ
            outStream.write(GS);
            outStream.write(0x61);
            outStream.write(0x00);     // AutoStatus Back ： Off

            // バイト配列取得
            byte[] statusCmd = outStream.toByteArray();
            // writeData returns 0 on success; any other code is logged and returned unchanged, and
            // open() then closes the port.
            int statusRes = mCom.writeData(statusCmd, statusCmd.length);
            if (statusRes != 0) {
                Log.e(LOG_TAG, "writeData() error " + statusRes);
                return statusRes;
            }

            return 0;
        }

        // デバイスインターフェースを閉じます。
        @Override
        public int close() {
            // デバイスオブジェクト未生成チェック
            if (mCom == null) {
                // Closing a port that was never opened, or closing it twice, gives -2.
                return -2;
            }

            // 制御信号をオフ
            int res = 0;
            // Clears the control value that open() sets to 9; a failure here is logged and kept as
            // the result, but the disconnect and close steps still run.
            int setControlRes = mCom.setControl(0);
            if (setControlRes != 0) {
                Log.e(LOG_TAG, "setControl() error " + setControlRes);
                res = setControlRes;
            }

            // 切断
            mCom.disconnectCom();

            // クローズ
            int closeRes = mCom.close();
            // The result stays 0 or the setControl error; close's own error replaces it only when
            // setControl also failed.
            if (closeRes != 0 && setControlRes != 0) {
                res = closeRes;
            }

            // デバイスオブジェクト破棄
            mCom = null;

            // mCom was set to null above whatever happened, so a later close returns -2 and writes
            // throw "not open".
            return res;
        }

        // エラーステータス取得
        protected int getErrorStatus() {
            // res starts at 0 and keeps that value when the reply byte has none of the tested
            // bits.
            int res = 0;
            if (mCom == null) {
                mLastError = -2;
                Log.e(LOG_TAG, "The device is not open.");
            }

            // エラーステータス送信
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            outStream.write(DLE);
            outStream.write(EOT);
            outStream.write(3);

            // バイト配列取得
            byte[] statusCmd = outStream.toByteArray();

            // コマンド送信
            int statusRes = mCom.writeData(statusCmd, statusCmd.length);
            // A failed send returns the port library's code directly, without reading any reply.
            if (statusRes != 0) {
                Log.e(LOG_TAG, "writeData() error " + statusRes);
                return statusRes;
            }

            // ステータス受信
            int timeoutCnt = 0;
            while (true) {
                byte [] recvdata = new byte[10];
                // readData reports more than 0 for bytes read, 0 for nothing yet, and a negative
                // value for an error, which is returned as the result.
                int recvcnt = mCom.readData(recvdata);
                // Same bit order as the LAN version: 8 → -103, 32 → -116, 64 → -106; for example
                // 0x28 gives -103.
                if (recvcnt > 0) {

                    // 受信バイナリ解析
                    // バイト0：ステータス
                    if ((recvdata[0] & 8) != 0) {
                        res = -103;
                    } else if ((recvdata[0] & 32) != 0) {
                        res = -116;
                    } else if ((recvdata[0] & 64) != 0) {
                        res = -106;
                    }
                    break;
                } else if (recvcnt == 0) {
                    // 200 empty reads, 10 ms apart, give -109.
                    if (++timeoutCnt >= TIMEOUT_MAXCNT) {
                        res = -109;
                        break;
                    }

                    try {
                        Thread.sleep(TIMEOUT_SLEEPTIME);
                    } catch (InterruptedException ex) {
                        // 何もしない
                    }
                } else {
                    res = recvcnt;
                    break;
                }
            }
            return res;
        }

        // オフラインステータス取得
        protected int getOfflineStatus() {
            int res = 0;
            if (mCom == null) {
                mLastError = -2;
                Log.e(LOG_TAG, "The device is not open.");
            }

            // オフラインステータス送信
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            outStream.write(DLE);
            outStream.write(EOT);
            outStream.write(2);

            // バイト配列取得
            byte[] statusCmd = outStream.toByteArray();

            // コマンド送信
            int statusRes = mCom.writeData(statusCmd, statusCmd.length);
            if (statusRes != 0) {
                Log.e(LOG_TAG, "writeData() error " + statusRes);
                return statusRes;
            }

            // ステータス受信
            int timeoutCnt = 0;
            while (true) {
                byte [] recvdata = new byte[10];
                int recvcnt = mCom.readData(recvdata);
                // Test order is 8 → -112, 4 → -108, 32 → -104, 64 → -117; a byte with none of
                // these bits set gives 0.
                if (recvcnt > 0) {

                    // 受信バイナリ解析
                    // バイト0：ステータス
                    if ((recvdata[0] & 8) != 0) {
                        res = -112;
                    } else if ((recvdata[0] & 4) != 0) {
                        res = -108;
                    } else if ((recvdata[0] & 32) != 0) {
                        res = -104;
                    } else if ((recvdata[0] & 64) != 0) {
                        res = -117;
                    }
                    break;
                } else if (recvcnt == 0) {
                    if (++timeoutCnt >= TIMEOUT_MAXCNT) {
                        res = -109;
                        break;
                    }

                    try {
                        Thread.sleep(TIMEOUT_SLEEPTIME);
                    } catch (InterruptedException ex) {
                        // 何もしない
                    }
                } else {
                    res = recvcnt;
                    break;
                }
            }
            return res;
        }

        // 紙センサーステータス取得
        protected int getPaperStatus() {
            int res = 0;
            if (mCom == null) {
                mLastError = -2;
                Log.e(LOG_TAG, "The device is not open.");
            }

            // 紙センサーステータス送信
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            outStream.write(DLE);
            outStream.write(EOT);
            outStream.write(4);

            // バイト配列取得
            byte[] statusCmd = outStream.toByteArray();

            // コマンド送信
            int statusRes = mCom.writeData(statusCmd, statusCmd.length);
            if (statusRes != 0) {
                Log.e(LOG_TAG, "writeData() error " + statusRes);
                return statusRes;
            }

            // ステータス受信
            int timeoutCnt = 0;
            while (true) {
                byte [] recvdata = new byte[10];
                int recvcnt = mCom.readData(recvdata);
                // 0x60 tests bits 32 and 64 (→ -103), and 0x0C tests bits 4 and 8 (→ -106); a byte
                // of 0x2C matches 0x60 first and gives -103.
                if (recvcnt > 0) {

                    // 受信バイナリ解析
                    // バイト0：ステータス
                    if ((recvdata[0] & 0x60) != 0) {
                        res = -103;
                    } else if ((recvdata[0] & 0x0C) != 0) {
                        res = -106;
                    }
                    break;
                } else if (recvcnt == 0) {
                    if (++timeoutCnt >= TIMEOUT_MAXCNT) {
                        res = -109;
                        break;
                    }

                    try {
                        Thread.sleep(TIMEOUT_SLEEPTIME);
                    } catch (InterruptedException ex) {
                        // 何もしない
                    }
                } else {
                    res = recvcnt;
                    break;
                }
            }
            return res;
        }

        // プリンターステータス取得
        protected int getPrinterStatus() {
            int res = 0;
            if (mCom == null) {
                mLastError = -2;
                Log.e(LOG_TAG, "The device is not open.");
            }

            // プリンターステータス送信
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            outStream.write(DLE);
            outStream.write(EOT);
            outStream.write(1);

            // バイト配列取得
            byte[] statusCmd = outStream.toByteArray();

            // コマンド送信
            int statusRes = mCom.writeData(statusCmd, statusCmd.length);
            if (statusRes != 0) {
                Log.e(LOG_TAG, "writeData() error " + statusRes);
                return statusRes;
            }

            // ステータス受信
            int timeoutCnt = 0;
            while (true) {
                byte [] recvdata = new byte[10];
                int recvcnt = mCom.readData(recvdata);
                // Only bit 8 is tested; the result is -108 when it is set, and 0 otherwise.
                if (recvcnt > 0) {

                    // 受信バイナリ解析
                    // バイト0：ステータス
                    if ((recvdata[0] & 8) != 0) {
                        res = -108;
                    }
                    break;
                } else if (recvcnt == 0) {
                    if (++timeoutCnt >= TIMEOUT_MAXCNT) {
                        res = -109;
                        break;
                    }

                    try {
                        Thread.sleep(TIMEOUT_SLEEPTIME);
                    } catch (InterruptedException ex) {
                        // 何もしない
                    }
                } else {
                    res = recvcnt;
                    break;
                }
            }
            return res;
        }

        // デバイスステータス返信値を、ライブラリ定義体系のステータスコードに変換し返却します。
        @Override
        public int getStatus() {
            // デバイスオブジェクト未生成チェック
            if (mCom == null) {
                Log.e(LOG_TAG, "The device is not open.");
                return -2;
            }

            // プリンターステータス取得
            int printerStatus = getPrinterStatus();
            // Unlike the LAN version, printer results other than 0 and -108 (such as -109 or a
            // port error) are returned unchanged. Trace: printer byte with bit 8 gives -108, an
            // offline byte of 0x20 gives -104, then the paper query runs, and -104 is returned.
            if (printerStatus == 0) {
                // ステータス正常
                return printerStatus;
            } else if (printerStatus != -108) {
                // -108 以外の場合は、そのまま返す
                return printerStatus;
            }

            // オフラインステータス取得
            int offlineStatus = getOfflineStatus();
            // The error query's result is returned as is, so it can be 0 when the error byte has
            // none of its tested bits set.
            if (offlineStatus == -117) {
                // エラーステータスを返す
                return getErrorStatus();
            } else if (offlineStatus == -104) {
                // 紙センサーステータスも取得する
                getPaperStatus();
                // The paper query's value is not used; the result is -104 whatever it reports.
                return -104;
            } else if (offlineStatus == -112) {
                return -112;
            }

            // その他
            return -108;
        }

        // デバイスを初期化します。
        @Override
        public void init() throws IOException {
            // 初期化コマンド送信
            write(initCmd());
        }

        // デバイスインターフェースを開きます。
        @Override
        public int open() {
            // ＣＯＭオブジェクト取得
            SerialCom deviceObj = getDeviceInstance();

            // デバイスオープン
            int res = deviceObj.open(mPort, 1, "localhost");     // ポート番号、種別、ホスト
            // A failed open is logged and its code returned; the arguments 1 and "localhost" are
            // passed through to the port library as they stand.
            if (res != 0) {
                Log.e(LOG_TAG, "open() error " + res);
            } else {
                // 接続
                res = deviceObj.connectCom(mBaudRate, mBitLen, mParityBit, mStopBit, mFlowCntl);
                // When connectCom fails, the port object is closed directly, because mCom has not
                // been assigned yet and close() would return -2.
                if (res != 0) {
                    deviceObj.close();
                }
            }

            // エラー発生時はクローズする
            if (res == 0) {
                // デバイスオブジェクトを代入
                mCom = deviceObj;

                // 制御信号をオンとする
                int setControlRes = mCom.setControl(9);
                // mCom is set before setControl, so a failure in setControl or openInit can call
                // close() to undo the open; close's own result is not used, and the earlier error
                // code is returned.
                if (setControlRes != 0) {
                    Log.e(LOG_TAG, "setControl() error " + setControlRes);
                    res = setControlRes;
                } else {
                    // オープン時の初期化
                    res = openInit();
                    // Only the path where open, connect, setControl(9) and openInit all succeed
                    // returns 0 and leaves mCom set.
                    if (res == 0) {
                        // 戻り値
                        return 0;
                    }
                }
                close();
            }

            // The result is either the open/connect error or the setControl/openInit error, and in
            // the second case close() has already run.
            return res;
        }

        /**
         * デバイスにイメージを設定します。
         * 
         * @param image イメージデータ
         * @return ステータスコード (0で成功、負で失敗)
         */
        @Override
        public int setImage(byte[] image) {
            // データ無し（このまま何もせずに終了）
            if (image.length == 0) {
                // Empty input returns 0 before any open or status check.
                return 0;
            }

            // デバイスステータスチェック
            int statusCode = getStatus();
            // Status is checked once here, before the first block; getStatus returns -2 when the
            // port is not open, and unlike write it is not repeated while waiting for DSR.
            if (statusCode != 0) {
                mLastError = statusCode;
                return mLastError;
            }

            // 送信ループ
            for (int pos=0;pos<image.length;) {

                // DSRチェック
                int timeoutCnt = 0;
                // Before each block, the DSR flag from the port status is polled up to 500 times,
                // 10 ms apart; if it never turns on, the result is -109.
                while (true) {
                    // ステータスクラス初期化
                    SerialCom.Status cst = mCom.new Status();
                    SerialCom.Status[] statusArray = new SerialCom.Status[1];
                    statusArray[0] = cst;

                    // ステータス取得
                    int getStatusRes = mCom.getStatus(statusArray);
                    if (getStatusRes != 0) {
                        // If the line status cannot be read, a nonzero getStatus() result becomes
                        // the return value, otherwise the line status error does.
                        mLastError = getStatus();
                        if (mLastError == 0) {
                            mLastError = getStatusRes;
                        }
                        return mLastError;
                    }

                    // DSRチェック
                    if (statusArray[0].DSR) {
                        // DSR being set is the only condition that lets a block be sent.
                        break;
                    }

                    // About 5 s without DSR gives up with -109 in mLastError.
                    if (++timeoutCnt >= TIMEOUT_SETBMP_MAXCNT) {
                        mLastError = -109;
                        return mLastError;
                    }

                    try {
                        Thread.sleep(TIMEOUT_SETBMP_SLEEPTIME);
                    } catch (InterruptedException ex) {
                        // 何もしない
                    }
                }

                // 送信サイズ（200byte単位で送信する）
                int sendBuffSize = image.length - pos;
                // Blocks are at most 200 bytes: for 450 bytes, pos goes 0 → 200 → 400 → 450,
                // sending 200, 200 and 50 bytes.
                if (sendBuffSize > 200) {
                    sendBuffSize = 200;
                }

                // バッファ取得
                byte[] sendbuff = new byte[sendBuffSize];
                System.arraycopy(image, pos, sendbuff, 0, sendbuff.length);

                // 送信
                int res = mCom.writeData(sendbuff, sendbuff.length);
                if (res != 0) {
                    Log.e(LOG_TAG, "writeData() error " + res);
                    mLastError = res;
                    return res;
                }

                // 返信確認
                int getEndStatusRes = mCom.getEndStatus();
                // Each block must be confirmed by getEndStatus returning 0 before the next DSR
                // wait; otherwise that code is stored in mLastError and returned.
                if (getEndStatusRes != 0) {
                    Log.e(LOG_TAG, "getEndStatus() error " + getEndStatusRes);
                    mLastError = getEndStatusRes;
                    return getEndStatusRes;
                }

                // sendBuffSize分のデータ送信済
                pos += sendBuffSize;
            }

            return 0;
        }

        // デバイスにデータを送信します。
        @Override
        public void write(final byte[] data) throws IOException {
            // デバイスオープンチェック
            if (mCom == null) {
                // The not-open check comes before the empty-data check, so an empty write on a
                // closed port still throws.
                mLastError = -2;
                throw new IOException("The device is not open.");
            }

            // データ無し
            if (data.length == 0) {
                // Empty data on an open port returns at once, without any line or status check.
                return;
            }

            // 送信ループ
            int filePos = 0;
            // filePos counts bytes already sent; it grows by one block per pass until it reaches
            // the data length.
            byte[] bufferLocal = data;
            while (filePos < bufferLocal.length) {

                // DSRチェック
                int timeoutCnt = 0;
                // Before each block, bit value 2 of the control word from getControl is polled;
                // while it is clear, getStatus runs on every poll, so a printer error aborts at
                // once with its code instead of waiting out the timeout.
                while (true) {
                    int dsrCtsInt[] = new int[1];
                    mCom.getControl(dsrCtsInt);
                    if ((dsrCtsInt[0] & 2) != 0) {
                        break;
                    }

                    // デバイスステータスチェック
                    int statusCode = getStatus();
                    // A nonzero status here becomes mLastError and ends the write with an
                    // exception, so a write can fail before any byte is sent.
                    if (statusCode != 0) {
                        mLastError = statusCode;
                        throw new IOException("Device status error.");
                    }

                    // 200 polls, 10 ms apart, without the bit set give -109.
                    if (++timeoutCnt >= TIMEOUT_MAXCNT) {
                        mLastError = -109;
                        throw new IOException("Device DSR off.");
                    }

                    try {
                        Thread.sleep(TIMEOUT_SLEEPTIME);
                    } catch (InterruptedException ex) {
                        // 何もしない
                    }
                }

                // 送信サイズ（200byte単位で送信する）
                int sendBuffSize = bufferLocal.length - filePos;
                // Blocks are at most 200 bytes, so 450 bytes go out as 200, 200 and 50, with a
                // line wait and an end-status check around each one.
                if (sendBuffSize > 200) {
                    sendBuffSize = 200;
                }

                // バッファ取得
                byte[] sendbuff = new byte[sendBuffSize];
                System.arraycopy(bufferLocal, filePos, sendbuff, 0, sendbuff.length);

                // 送信
                int res = mCom.writeData(sendbuff, sendbuff.length);
                // On a send error, mLastError first takes the writeData code; except for -8, a
                // status check follows, and a nonzero status code replaces it. The exception
                // carries no message, so callers must read mLastError.
                if (res != 0) {
                    Log.e(LOG_TAG, "writeData() error " + res);
                    mLastError = res;
                    if (res != -8) {
                        // デバイスステータスチェック
                        int statusCode = getStatus();
                        if (statusCode != 0) {
                            mLastError = statusCode;
                        }
                    }
                    throw new IOException();
                }

                // 返信確認
                int getEndStatusRes = mCom.getEndStatus();
                // getEndStatus errors follow the same rule: -8 is stored as is, and any other code
                // is stored and then replaced by a nonzero device status.
                if (getEndStatusRes != 0) {
                    Log.e(LOG_TAG, "getEndStatus() error " + getEndStatusRes);
                    if (getEndStatusRes == -8) {
                        mLastError = getEndStatusRes;
                    } else {
                        // その他エラー
                        mLastError = getEndStatusRes;
                        // デバイスステータスチェック
                        int statusCode = getStatus();
                        if (statusCode != 0) {
                            mLastError = statusCode;
                        }
                    }
                    throw new IOException();
                }

                // sendBuffSize分のデータ送信済
                filePos += sendBuffSize;
            }
        }
    }

}
