/*
 * Drives a printer over a serial port through SerialCom, filling in the open, close, status and
 * write operations of DeviceUp400. open() opens the port, connects with the stored line settings,
 * sets the control lines and sends an initialise command, and keeps the SerialCom in mCom once the
 * port is open and connected. Every other method works through that shared handle, and close()
 * releases it and sets it back to null. getStatus() combines up to four DLE EOT status queries
 * into one negative error code. Each query polls readData at most TIMEOUT_MAXCNT times, 5 ms
 * apart, so one query waits roughly one second before giving up with -109. write() and setImage()
 * send data in chunks of up to 200 bytes, wait for the ready line before each chunk, confirm each
 * chunk with getEndStatus(), and record failures in mLastError.
 */
package jp.co.dradania.vx.framework.device.lineprintertools;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import jp.co.dradania.vx.framework.device.SerialCom;

/**
 * UP400ドライバクラス
 *
 */
public class SerialUp400 extends DeviceUp400 {

    /** レスポンスタイムアウト(相手機器からの受信ステータスが受け取れない場合のタイムアウト回数)5msec×200回 */
    private static final int TIMEOUT_MAXCNT = 200;

    /** ステータス受信タイムアウト時の待ち時間(msec) */
    private static final int TIMEOUT_SLEEPTIME = 5;

    /** ESCコマンド */
    private static final byte ESC = (byte) 0x1B;
    /** GSコマンド */
    private static final byte GS = (byte) 0x1D;
    /** DLEコマンド */
    private static final byte DLE = (byte) 0x10;
    /** EOTコマンド */
    private static final byte EOT = (byte) 0x04;

    /** COM */
    private SerialCom mCom = null;
    /**
     * These settings are fixed at construction and read only by open(), which passes their
     * getValue() codes to SerialCom.
     */
    private Port mPort;
    private BaudRate mBaudRate;
    private BitLen mBitLen;
    private ParityBit mParityBit;
    private StopBit mStopBit;
    private FlowCntl mFlowCntl;

    /**
     * コンストラクタ
     * @param port ポート
     * @param baudRate ボーレート
     * @param bitLen ビット長
     * @param parityBit パリティ
     * @param stopBit ストップビット
     * @param flowCntl フロー制御
     */
    public SerialUp400(
            Port port,
            BaudRate baudRate,
            BitLen bitLen,
            ParityBit parityBit,
            StopBit stopBit,
            FlowCntl flowCntl) {
        mPort = port;
        mBaudRate = baudRate;
        mBitLen = bitLen;
        mParityBit = parityBit;
        mStopBit = stopBit;
        mFlowCntl = flowCntl;
    }

    /**
     * シリアル通信アクセスクラスのインスタンス取得処理
     * @return インスタンス
     */
    private SerialCom getDeviceInstance() {
        // open() calls this once per call, so each open starts with a new SerialCom.
        return new SerialCom();
    }

    /**
     * プリンタを閉じます。
     * @return 0 成功
     */
    @Override
    public int close() {
        // -2 is the not-open code, as in SerialPrinterInfo.Response.ERR_NOTOPEN.
        if (mCom == null) {
            // このオブジェクトで接続が行われていない場合、closeは失敗
            return -2;
        }

        // COM操作
        // RS/CS制御解除
        int setControlResult = mCom.setControl(0);
        // A failure here is only logged; the teardown continues so that the port is still
        // disconnected and closed.
        if (setControlResult != 0) {
            // 失敗はログ出力のみとする
            Log.e(getClass().getSimpleName(), "setControl() error " + setControlResult);
        }

        // 切断
        mCom.disconnectCom();

        // COM-Portクローズ
        int closeCOMResult = mCom.close();

        // 実行結果判定（setControl失敗時のみ、クローズ失敗ならクローズのエラーコードを返す）
        int ret = setControlResult;
        // The result is the setControl code, replaced by the close code only when both steps
        // failed. For example, setControl 0 with close -3 returns 0; setControl -5 with close -3
        // returns -3; setControl -5 with close 0 returns -5.
        if (closeCOMResult != 0 && setControlResult != 0) {
            // クローズ失敗
            ret = closeCOMResult;
        }

        // インスタンスを破棄する。ここで破棄しないと、いつまでも前回のオブジェクトが残りつづける
        mCom = null;

        return ret;
    }

    /**
     *  エラーステータスを取得します。
     * @return ステータス応答値
     */
    protected int getErrorStatus() {
        // The four status queries share one pattern: send the three-byte request, then poll
        // readData into a fresh 10-byte buffer. More than 0 bytes means decode recStatus[0]; 0
        // bytes means wait and retry; a negative value is returned as the error.
        if (mCom == null) {
            // 未オープン
            mLastError = -2;
            Log.e(getClass().getSimpleName(), "The device is not open.");
        }

        // COM操作（エラーステータス取得）

        // エラーステータス取得 コマンド作成
        ByteArrayOutputStream bs1 = new ByteArrayOutputStream();
        bs1.write(0x10); // DLE
        bs1.write(0x04); // EOT
        bs1.write(0x03); // 3（エラーステータス）
        byte[] dataStatus1 = bs1.toByteArray();

        // エラーステータス取得 コマンド送信
        int statusSend = mCom.writeData(dataStatus1, dataStatus1.length);
        if (statusSend == 0) {
            // エラーステータス送信完了

            // エラーステータス取得 ステータス受信
            byte[] recStatus = null;
            int recvStatusCnt = 0; // リトライカウンタ
            int ret = 0; // 戻り値
            do {
                // ステータス初期化
                recStatus = new byte[10];

                // ステータス受信
                int statusReceive1 = this.mCom.readData(recStatus);

                if (statusReceive1 > 0) {
                    // 受信完了 応答内容確認
                    ret = 0; // 受信完了の状態
                    // bit3 チェック
                    if ((recStatus[0] & 0x08) != 0) {
                        // The bits are tested in order and the first one set decides the result.
                        // For example, 0x28 has both bit 3 and bit 5 set and returns -103; 0x40
                        // returns -106; 0x00 leaves ret at 0.
                        ret = -103;
                        return ret;
                    }
                    // bit5 チェック
                    if ((recStatus[0] & 0x20) != 0) {
                        ret = -116;
                        return ret;
                    }

                    // bit6 チェック
                    if ((recStatus[0] & 0x40) != 0) {
                        ret = -106;
                        return ret;
                    }
                    break;
                } else if (statusReceive1 == 0) {
                    // まだ受信できていない

                    // タイムアウト回数 +1
                    recvStatusCnt++;

                    // タイムアウト合否判定
                    if (recvStatusCnt >= TIMEOUT_MAXCNT) {
                        // タイムアウト失敗
                        ret = -109;
                        break;
                    }

                    // TIMEOUT_SLEEPTIME ミリ秒間 待機
                    try {
                        // Each empty read costs one count and a 5 ms pause. The 200th empty read
                        // gives up without a final pause.
                        Thread.sleep(TIMEOUT_SLEEPTIME);
                    } catch (InterruptedException e) {
                    }
                    continue;

                } else {
                    // 受信エラー
                    ret = statusReceive1;
                    // A negative read result is passed to the caller unchanged.
                    break;
                }
            } while (true);
            return ret;
        } else {
            // エラーステータス送信失敗
            Log.e(getClass().getSimpleName(), "writeData() error " + statusSend);
            // A failed send returns the writeData code directly, without reading anything.
            return statusSend;
        }
    }

    /**
     * オフラインステータスを取得します。
     * @return ステータス応答値
     */
    protected int getOfflineStatus() {
        if (mCom == null) {
            // 未オープン
            mLastError = -2;
            Log.e(getClass().getSimpleName(), "The device is not open.");
        }

        // COM操作（オフラインステータス取得）
        // オフラインステータス取得 コマンド作成
        ByteArrayOutputStream bs1 = new ByteArrayOutputStream();
        bs1.write(0x10); // DLE
        bs1.write(0x04); // EOT
        bs1.write(0x02); // 2（オフラインステータス）
        byte[] dataStatus1 = bs1.toByteArray();

        // オフラインステータス取得 コマンド送信
        int statusSend = mCom.writeData(dataStatus1, dataStatus1.length);

        if (statusSend == 0) {
            // オフラインステータス送信完了

            // オフラインステータス取得 ステータス受信
            byte[] recStatus = null;
            int recvStatusCnt = 0; // リトライカウンタ
            int ret = 0; // 戻り値
            do {
                // ステータス初期化
                recStatus = new byte[10];

                // ステータス受信
                int statusReceive1 = this.mCom.readData(recStatus);

                // Of the four bit tests, bit 6 (-117) is the case where getStatus() goes on to
                // query the error status.
                if (statusReceive1 > 0) {
                    // 受信完了 応答内容確認
                    ret = 0; // 受信完了の状態
                    // bit3 チェック
                    if ((recStatus[0] & 0x08) != 0) {
                        // The order sets priority. For example, 0x24 has bit 2 and bit 5 set and
                        // returns -108, because bit 2 is tested before bit 5; 0x40 returns -117.
                        ret = -112;
                        return ret;
                    }
                    // bit2 チェック
                    if ((recStatus[0] & 0x04) != 0) {
                        ret = -108;
                        return ret;
                    }
                    // bit5 チェック
                    if ((recStatus[0] & 0x20) != 0) {
                        ret = -104;
                        return ret;
                    }

                    // bit6 チェック（エラーステータスの取得が必要）
                    if ((recStatus[0] & 0x40) != 0) {
                        ret = -117;
                        return ret;
                    }
                    break;
                } else if (statusReceive1 == 0) {
                    // まだ受信できていない

                    // タイムアウト回数 +1
                    recvStatusCnt++;

                    // タイムアウト合否判定
                    if (recvStatusCnt >= TIMEOUT_MAXCNT) {
                        // タイムアウト失敗
                        ret = -109;
                        break;
                    }

                    // TIMEOUT_SLEEPTIME ミリ秒間 待機
                    try {
                        Thread.sleep(TIMEOUT_SLEEPTIME);
                    } catch (InterruptedException e) {
                    }
                    continue;

                } else {
                    // 受信エラー
                    ret = statusReceive1;
                    break;
                }
            } while (true);
            return ret;
        } else {
            // オフラインステータス送信失敗
            Log.e(getClass().getSimpleName(), "writeData() error " + statusSend);
            return statusSend;
        }
    }

    /**
     * 用紙ステータスを取得します。
     * @return ステータス応答値
     */
    protected int getPaperStatus() {
        if (mCom == null) {
            // 未オープン
            mLastError = -2;
            Log.e(getClass().getSimpleName(), "The device is not open.");
        }

        // COM操作（用紙情報ステータス取得）

        // 用紙情報ステータス取得 コマンド作成
        ByteArrayOutputStream bs1 = new ByteArrayOutputStream();
        bs1.write(0x10); // DLE
        bs1.write(0x04); // EOT
        bs1.write(0x04); // 4（用紙センサーステータス）
        byte[] dataStatus = bs1.toByteArray();

        // 用紙情報ステータス取得 コマンド送信
        int statusSend = mCom.writeData(dataStatus, dataStatus.length);
        if (statusSend == 0) {
            // 用紙情報ステータス送信完了

            // 用紙情報ステータス取得 ステータス受信
            byte[] recStatus = null;
            int recvStatusCnt = 0; // リトライカウンタ
            int ret = 0; // 戻り値
            do {
                // ステータス初期化
                recStatus = new byte[10];

                // ステータス受信
                int statusReceive2 = this.mCom.readData(recStatus);

                if (statusReceive2 > 0) {
                    // 受信完了 応答内容確認
                    ret = 0; // 受信完了の状態

                    // bit5,6 チェック
                    if ((recStatus[0] & 0x60) != 0) {
                        // This mask covers bits 5 and 6 and is tested first. For example, 0x64
                        // returns -103 even though bit 2 is also set; 0x0C returns -106; 0x01
                        // returns 0.
                        ret = -103;
                        return ret;
                    }

                    // bit2,3 チェック
                    if ((recStatus[0] & 0x0c) != 0) {
                        ret = -106;
                        return ret;
                    }
                    break;
                } else if (statusReceive2 == 0) {
                    // まだ受信できていない

                    // タイムアウト回数 +1
                    recvStatusCnt++;

                    // タイムアウト合否判定
                    if (recvStatusCnt >= TIMEOUT_MAXCNT) {
                        // タイムアウト失敗
                        ret = -109;
                        break;
                    }

                    // TIMEOUT_SLEEPTIME ミリ秒間 待機
                    try {
                        Thread.sleep(TIMEOUT_SLEEPTIME);
                    } catch (InterruptedException e) {
                    }
                    continue;

                } else {
                    // 受信エラー
                    ret = statusReceive2;
                    break;
                }
            } while (true);
            return ret;
        } else {
            // 用紙情報ステータス送信失敗
            Log.e(getClass().getSimpleName(), "writeData() error " + statusSend);
            return statusSend;
        }
    }

    /**
     * プリンタステータスを取得します。
     * @return ステータス応答値
     */
    protected int getPrinterStatus() {
        if (mCom == null) {
            // 未オープン
            mLastError = -2;
            Log.e(getClass().getSimpleName(), "The device is not open.");
        }

        // COM操作（プリンタステータス取得）

        // プリンタステータス取得 コマンド作成
        ByteArrayOutputStream bs1 = new ByteArrayOutputStream();
        bs1.write(0x10); // DLE
        bs1.write(0x04); // EOT
        bs1.write(0x01); // 1（プリンタステータス）
        byte[] dataStatus1 = bs1.toByteArray();

        // プリンタステータス取得 コマンド送信
        int statusSend = mCom.writeData(dataStatus1, dataStatus1.length);
        if (statusSend == 0) {
            // プリンタステータス送信完了

            // プリンタステータス取得 ステータス受信
            byte[] recStatus = null;
            int recvStatusCnt = 0; // リトライカウンタ
            int ret = 0; // 戻り値
            do {
                // ステータス初期化
                recStatus = new byte[10];

                // ステータス受信
                int statusReceive1 = this.mCom.readData(recStatus);

                // Only bit 3 is examined. getStatus() reacts to its -108 by querying the offline
                // status.
                if (statusReceive1 > 0) {
                    // 受信完了 応答内容確認（bit3 オフライン）
                    if ((recStatus[0] & 0x08) != 0) {
                        ret = -108;
                        return ret;
                    }
                    break;
                } else if (statusReceive1 == 0) {
                    // まだ受信できていない

                    // タイムアウト回数 +1
                    recvStatusCnt++;

                    // タイムアウト合否判定
                    if (recvStatusCnt >= TIMEOUT_MAXCNT) {
                        // タイムアウト失敗
                        ret = -109;
                        break;
                    }

                    // TIMEOUT_SLEEPTIME ミリ秒間 待機
                    try {
                        Thread.sleep(TIMEOUT_SLEEPTIME);
                    } catch (InterruptedException e) {
                    }
                    continue;

                } else {
                    // 受信エラー
                    ret = statusReceive1;
                    break;
                }
            } while (true);
            return ret;
        } else {
            // プリンタステータス送信失敗
            Log.e(getClass().getSimpleName(), "writeData() error " + statusSend);
            return statusSend;
        }
    }

    /**
     * ステータスを取得します。
     * @return ステータス応答値
     */
    @Override
    public int getStatus() {
        if (mCom == null) {
            // 未オープン
            Log.e(getClass().getSimpleName(), "The device is not open.");
            return -2;
        }

        // Results: a printer status of 0 returns 0. Any non-zero result other than -108, such as
        // -109 or a write error, is returned unchanged. -108 leads to the offline query, which
        // decides the final code.
        int ret = 0;
        int recvstatus1 = 0;

        // プリンタステータス取得
        ret = this.getPrinterStatus();
        recvstatus1 = ret;
        if (recvstatus1 != 0) {
            // プリンタステータスエラー
            if (ret == -108) {
                // オフラインエラー時、オフラインステータスを取得する
                ret = this.getOfflineStatus();
                // Example: printer byte 0x08 gives -108, offline byte 0x40 gives -117, and an
                // error byte 0x20 then gives -116 as the final result. When the offline query
                // returns -104, the paper query is sent but its result is not used, so -104 is
                // returned.
                if (ret == -117) {
                    // オフラインステータス取得でエラー発生を確認した場合、
                    // さらにエラーステータスを取得する
                    ret = this.getErrorStatus();
                } else if (ret == -104) {
                    // さらに用紙情報ステータスを取得する
                    this.getPaperStatus();
                } else if (ret == -112) {
                    // The else branch covers an offline result of 0, -108, -109 or a read or write
                    // error, all reported as -108.
                    ret = -112;
                } else {
                    // 上記以外の場合、オフラインエラーと出力
                    ret = -108;
                }
            }
        }
        return ret;
    }

    /**
     * 基底クラスメソッドオーバーライド：init （プリンタ初期化）
     * @throws IOException
     */
    @Override
    public void init() throws IOException {
        // This goes through write(), so the base class's command is subject to the same chunking,
        // ready-line wait and IOException as any other data.
        write(initCmd());
    }

    /**
     * 基底クラスメソッドオーバーライド：プリンタを開きます。
     * @return 0 成功 
     */
    @Override
    public int open() {
        int openResult;
        int connectResult;

        // COM操作
        SerialCom com = this.getDeviceInstance();

        // オープン
        openResult = com.open(
                this.mPort.getValue(), // ポート
                1,
                "localhost");

        // connectCom is reached only after a successful open. If it fails, the port is closed here
        // directly because mCom has not been set yet.
        if (openResult == 0) {
            // オープン成功時 接続
            connectResult = com.connectCom(
                    this.mBaudRate.getValue(), // ボーレート
                    this.mBitLen.getValue(), // ビット長
                    this.mParityBit.getValue(), // パリティ
                    this.mStopBit.getValue(), // ストップビット
                    this.mFlowCntl.getValue()); // フロー制御
            if (connectResult != 0) {
                // 接続失敗時はCOM-Portをクローズする
                com.close();
            }
        } else {
            // オープン失敗
            Log.e(getClass().getSimpleName(), "open() error " + openResult);
            // The open code is carried in connectResult so that the single return at the end
            // reports whichever step failed first.
            connectResult = openResult;
        }

        // オープン、接続成功時
        if (connectResult == 0) {
            // mCom is set before the control and initialise steps so that close() below can undo
            // them. close() then sets mCom back to null, so a failed open never leaves a handle
            // behind.
            mCom = com;

            // RS/CS制御設定
            connectResult = mCom.setControl(9);

            // RS/CS制御設定失敗
            if (connectResult != 0) {
                // エラーログ
                Log.e(getClass().getSimpleName(), "setControl() error " + connectResult);
            }
            // RS/CS制御設定成功時
            else {

                // プリンタ初期化
                connectResult = openInit();

                // 全て成功時
                if (connectResult == 0) {
                    // 全ての処理が成功したら、ここで抜ける
                    return connectResult;
                }
            }
            // 成功以外は、openの途中まで成功した場合があるので、ここでcloseしておく
            this.close();
        }

        // Returns the first non-zero code from open, connect, control setting or initialisation;
        // success returns inside the block above.
        return connectResult;
    }

    /**
     * オープン時のプリンタ初期化処理
     * @return 0 成功
     */
    protected int openInit() {
        int writeResult;

        // COM操作（プリンタ初期化）
        // プリンタ初期化 コマンド作成
        ByteArrayOutputStream bs1 = new ByteArrayOutputStream();
        // The initialise command is only written; no reply is read. The result is the writeData
        // code, and open() closes the port when it is non-zero.
        bs1.write(0x1B); // ESC
        bs1.write(0x40); // @ （プリンタ初期化）
        bs1.write(0x1D); // GS
        bs1.write(0x61); // a コマンド
        bs1.write(0x00); // 0
        byte[] dataStatus4 = bs1.toByteArray();

        // 送信
        writeResult = mCom.writeData(dataStatus4, dataStatus4.length);

        if (writeResult != 0) {
            // 送信失敗
            Log.e(getClass().getSimpleName(), "writeData() error " + writeResult);
        }

        return writeResult;
    }

    /**
     * イメージを印字し、用紙カットを行います。
     * @param image 画像データ
     * @return 0 成功
     */
    @Override
    public int setImage(byte[] image) {
        // An empty image returns 0 before any status check or port access.
        if (image.length == 0) {
            return 0;
        }

        // ステータスチェックを行う
        int ret = getStatus();
        // The printer status is checked once before the first chunk. A non-zero code is stored in
        // mLastError and returned, and nothing is sent.
        if (ret != 0) {
            // ステータスエラー
            mLastError = ret;
            return ret;
        }

        // プリンタ転送
        // 指定したLengthになるまで、描画コマンドを送信する
        int dataLength = image.length;
        // pos advances only after a chunk's write and end-status check both succeed. For example,
        // 450 bytes are sent as 200, 200 and 50.
        for (int pos = 0; pos < dataLength;) {
            // コマンド送信
            int recvStatusCnt = 0; // リトライカウンタ
            ret = 0;
            do {
                int writeResult = 0;

                // ステータス取得
                SerialCom.Status[] mStatus = new SerialCom.Status[] {mCom.new Status()};

                // ステータス受信
                int statusReceive1 = mCom.getStatus(mStatus);

                // 送信
                if (statusReceive1 == 0) {
                    // While DSR is off, the loop polls every 5 ms, up to 200 times, before giving
                    // up with -109.
                    if (mStatus[0].DSR == true) {
                        // DSRフラグ == ON(プリンタがREADY)状態

                        // 送信
                        int canWrite = 200;
                        if ((dataLength - pos) < 200) {
                            // Length - 今までに送信した分
                            canWrite = dataLength - pos;
                        }

                        // 送信するコマンド作成
                        byte[] sendData = new byte[canWrite];
                        // This copies bytes pos to pos+canWrite-1 into a new array sized for this
                        // chunk.
                        System.arraycopy(image, pos, sendData, 0, sendData.length);

                        // 実送信
                        writeResult = mCom.writeData(sendData, sendData.length);

                        if (writeResult == 0) {
                            // 送信成功後の処理...通信受容値チェック
                            writeResult = mCom.getEndStatus();
                            if (writeResult == 0) {
                                // 通信受容値取得
                                pos += canWrite;
                                break;
                            } else {
                                // 通信受容値取得エラーログ
                                Log.e(getClass().getSimpleName(),
                                        "getEndStatus() error " + writeResult);
                            }
                        } else {
                            // 送信エラーログ
                            Log.e(getClass().getSimpleName(), "writeData() error " + writeResult);
                        }

                        // A failed write or a non-zero end status ends the whole call with that
                        // code; the chunk is not retried.
                        mLastError = writeResult;
                        return writeResult;
                    } else {
                        // DSRフラグ == OFF(プリンタがBUSY)状態 & タイムアウトチェック
                        // タイムアウト
                        recvStatusCnt++;
                        if (recvStatusCnt >= TIMEOUT_MAXCNT) {
                            // タイムアウト
                            ret = -109;
                            break;
                        }
                        // TIMEOUT_SLEEPTIME ミリ秒間 待機
                        try {
                            Thread.sleep(TIMEOUT_SLEEPTIME);
                        } catch (InterruptedException e) {
                        }
                        continue;
                    }
                } else {
                    // ステータスエラー

                    // 上位側ステータスを取得して終了
                    ret = this.getStatus();
                    // When the port status read fails but the printer status is 0, the port status
                    // code is returned instead, so the result is never 0 on this path.
                    if (ret == 0) {
                        ret = statusReceive1;
                    }
                    mLastError = ret;
                    return ret;
                }
            } while (true);

            // 相手機器からの受信エラーの場合、エラーコードをセットして抜ける
            if (ret != 0) {
                // 送信失敗した場合に送信のリトライは行わない
                mLastError = ret;
                // This is reached only through the timeout break, with ret set to -109.
                return ret;
            }
        }

        return 0;
    }

    /**
     * コマンドを送信します。
     * @param data コマンドデータ
     * @throws IOException プリンタアクセス時の通信エラー
     */
    @Override
    public void write(byte[] data) throws IOException {
        // Unlike the status queries, an unopened device here stops with an IOException and
        // mLastError set to -2.
        if (mCom == null) {
            // 未オープン
            mLastError = -2;
            // エラーを投げる
            throw new IOException("The device is not open.");
        }

        if (data.length == 0) {
            return;
        }

        // 指定したLengthになるまで、描画コマンドを送信する
        int dataLength = data.length;
        // Each chunk of at most 200 bytes waits for the ready bit, is written, and is confirmed by
        // getEndStatus() before pos advances.
        for (int pos = 0; pos < dataLength;) {
            // コマンド送信
            int recvStatusCnt = 0; // リトライカウンタ
            do {
                // DSR ONの状態のみ 送信可能
                int[] status = new int[1];
                mCom.getControl(status);
                // Bit 0x02 of the control word is read as DSR on. When it is set, the wait loop
                // ends and the chunk is sent.
                if ((status[0] & 0x02) != 0) {
                    break;
                }

                // DSR OFF時 送信不可

                // ステータスチェック
                int ret = this.getStatus();

                // 上位ステータスエラー発生
                if (ret != 0) {
                    // Every busy poll runs a full getStatus(), which sends status requests of its
                    // own. A non-zero result aborts with that code in mLastError.
                    mLastError = ret;
                    throw new IOException("Device status error.");
                }

                // ステータス正常
                // タイムアウトチェック
                recvStatusCnt++;
                // After 200 busy polls mLastError becomes -109. The counter restarts for the next
                // chunk.
                if (recvStatusCnt >= TIMEOUT_MAXCNT) {
                    // タイムアウト
                    mLastError = -109;
                    throw new IOException("Device DSR off.");
                }

                // TIMEOUT_SLEEPTIME ミリ秒間 待機
                try {
                    Thread.sleep(TIMEOUT_SLEEPTIME);
                } catch (InterruptedException e) {
                }
            } while (true);

            // 送信
            int canWrite = 200;
            // A chunk is 200 bytes, or whatever remains when fewer are left.
            if ((dataLength - pos) < 200) {
                // Length - 今までに送信した分
                canWrite = dataLength - pos;
            }

            // 送信するコマンド作成
            byte[] sendData = new byte[canWrite];
            System.arraycopy(data, pos, sendData, 0, sendData.length);

            // 実送信
            int writeResult = mCom.writeData(sendData, sendData.length);

            if (writeResult != 0) {
                // 送信エラーログ
                Log.e(getClass().getSimpleName(), "writeData() error " + writeResult);

                mLastError = writeResult;
                // 停電(-8)以外は、送信エラー後にPrinterstatusを取得する
                if (writeResult != -8) {
                    // On a write failure other than -8, the printer status is queried. A non-zero
                    // status replaces the write code in mLastError, so the caller learns the cause
                    // from mLastError rather than from the exception.
                    int ret = this.getStatus();

                    // 上位ステータスエラー発生時はそのエラーを返す
                    if (ret != 0) {
                        mLastError = ret;
                    }
                }
                throw new IOException();
            }

            // 送信成功後の処理...通信受容値チェック
            writeResult = this.mCom.getEndStatus();
            if (writeResult != 0) {
                // 通信受容値取得エラーログ
                Log.e(getClass().getSimpleName(), "getEndStatus() error " + writeResult);
                // Both branches store the code. Only a non -8 code is followed by a status query
                // that may overwrite mLastError.
                if (writeResult == -8) {
                    mLastError = writeResult;
                } else {
                    mLastError = writeResult;
                    // 通信受容値取得エラー後の処理...Printerstatus取得
                    int ret = this.getStatus();

                    // 上位ステータスエラー発生時はそのエラーを返す
                    if (ret != 0) {
                        mLastError = ret;
                    }
                }
                throw new IOException();
            }

            // 通信受容値取得成功
            pos += canWrite;
        }
    }

    /**
     * 通信速度
     */
    public enum BaudRate {
        /**
         * These codes are what connectCom receives; SerialPrinterInfo uses the same five codes,
         * and 130 stands for 38400.
         */
        BAUDRATE_4800(2),
        BAUDRATE_9600(3),
        BAUDRATE_19200(4),
        BAUDRATE_38400(130),
        BAUDRATE_115000(5);

        private int mValue;

        /**
         * コンストラクタ
         * @param value 値
         */
        BaudRate(int value) {
            mValue = value;
        }

        /**
         * 速度を取得する
         * @return 速度
         */
        public int getValue() {
            return mValue;
        }
    }

    /**
     * ビット長
     */
    public enum BitLen {
        /** ビット長 7 */
        BITLEN_7(7),
        /** ビット長 8 */
        BITLEN_8(8);

        private int mValue;

        /**
         * コンストラクタ
         * @param value 値
         */
        BitLen(int value) {
            mValue = value;
        }

        /**
         * ビット長を取得する
         * @return ビット長
         */
        public int getValue() {
            return mValue;
        }
    }

    /**
     * パリティー
     */
    public enum ParityBit {
        // パリティ ビット (無し)
        PARITYBIT_NON(0),
        // パリティ ビット (奇数)
        PARITYBIT_ODD(2),
        // パリティ ビット (偶数)
        PARITYBIT_EVEN(1);

        /**
         * These codes are not in order: odd parity passes 2 and even parity passes 1.
         */
        private int mValue;

        /**
         * コンストラクタ
         * @param value 値
         */
        ParityBit(int value) {
            mValue = value;
        }

        /**
         * パリティを取得する
         * @return パリティ
         */
        public int getValue() {
            return mValue;
        }
    }

    /**
     * ストップビット
     */
    public enum StopBit {
        /** ストップ ビット 1 */
        STOPBIT_1(0),
        /** ストップ ビット 1.5 */
        STOPBIT_15(2),
        /** ストップ ビット 2 */
        STOPBIT_2(1);

        /**
         * These are driver codes, not stop-bit counts. For example, STOPBIT_2 passes 1 and
         * STOPBIT_15 passes 2.
         */
        private int mValue;

        /**
         * コンストラクタ
         * @param value 値
         */
        StopBit(int value) {
            mValue = value;
        }

        /**
         * ストップビットを取得する
         * @return ストップビット
         */
        public int getValue() {
            return mValue;
        }
    }

    /**
     * フロー制御
     */
    public enum FlowCntl {
        /**
         * Only the code is passed to connectCom. write() and setImage() check the ready line
         * before each chunk whatever setting is chosen here.
         */
        FLOWCNTL_NON(0),
        FLOWCNTL_XONOFF(1),
        FLOWCNTL_RSCS(2);

        private int mValue;

        /**
         * コンストラクタ
         * @param value 値
         */
        FlowCntl(int value) {
            mValue = value;
        }

        /**
         * フロー制御を取得する
         * @return フロー制御
         */
        public int getValue() {
            return mValue;
        }
    }

    /**
     * ポート
     */
    public enum Port {
        /**
         * The value is the port number passed to SerialCom.open, from 1 to 6, the same range that
         * SerialPrinterInfo probes.
         */
        PORT_COM1(1),
        PORT_COM2(2),
        PORT_COM3(3),
        PORT_COM4(4),
        PORT_COM5(5),
        PORT_COM6(6);

        private int mValue;

        /**
         * コンストラクタ 
         * @param value 値
         */
        Port(int value) {
            mValue = value;
        }

        /**
         * ポートを取得する
         * @return ポート
         */
        public int getValue() {
            return mValue;
        }
    }
}
