/*
 * Probes serial ports 1 through 6 at five baud-rate codes to find printers that answer, and
 * describes each one found as a PrinterInfo. search() tries every port and rate pair with a fresh
 * SerialCom. It opens and configures the port, then sends an initialise command, a status request
 * and a name request in turn, checking the port status and the reply after each step. Only a pair
 * that passes every check is added to the result, with its reply text mapped to a model by
 * getDevModel, and every connection that was opened is closed before the next pair is tried.
 * cancel() can be called from another thread so that search() stops before its next attempt.
 */
package jp.co.dradania.vx.framework.device.lineprintertools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import jp.co.dradania.vx.framework.device.SerialCom;

/**
 * シリアルポートのプリンタ情報を検索する汎用クラスです。
 */
public class SerialPrinterInfo {
    /** キャンセルフラグ */
    private volatile boolean mIsCancel = false;
    /** コマンド */
    private static final byte ESC = (byte) 0x1B;
    private static final byte GS = (byte) 0x1D;
    private static final byte DLE = (byte) 0x10;
    private static final byte EOT = (byte) 0x04;

    /** 開くCOMポート */
    private HashSet<Integer> mPort = new HashSet<Integer>();
    /** 速度 */
    private HashSet<Integer> mBaudRate = null;

    /**
     * コンストラクタ
     */
    public SerialPrinterInfo() {
        // 開くCOMポートの設定（すべて）
        mPort.add(1);
        // The set holds ports 1 to 6, each passed as-is to SerialCom.open and mapped back to
        // PORT_COM1..PORT_COM6 in search(). A HashSet does not promise insertion order, so the
        // order in which ports are probed follows the set's iteration order.
        mPort.add(2);
        mPort.add(3);
        mPort.add(4);
        mPort.add(5);
        mPort.add(6);

        // 速度の設定
        mBaudRate = new HashSet<Integer>();
        // These are driver codes, not bit rates; they match the values of SerialUp400.BaudRate, so
        // 130 is the code for 38400 and 5 the code for 115000. Five codes times six ports gives up
        // to 30 open attempts in one search().
        mBaudRate.add(2);
        mBaudRate.add(3);
        mBaudRate.add(4);
        mBaudRate.add(130);
        mBaudRate.add(5);
    }

    /**
     * デバイスモデルを取得します。
     * @param val デバイス名
     * @return デバイスモデル
     */
    private PrinterInfo.DevModel getDevModel(String val) {
        // Compares the trimmed reply with seven exact, case-sensitive strings. Any other text,
        // including an empty or null value, leaves DEVMODEL_UNKNOWN, so a printer that answers in
        // an unlisted form is still reported, only without a model.
        PrinterInfo.DevModel ret = PrinterInfo.DevModel.DEVMODEL_UNKNOWN;
        if ("_CASIO UP-400".equals(val)) {
            ret = PrinterInfo.DevModel.DEVMODEL_UP400;
        } else if ("_CASIO UP-370".equals(val)) {
            ret = PrinterInfo.DevModel.DEVMODEL_UP370;
        } else if ("_TM-U220".equals(val)) {
            ret = PrinterInfo.DevModel.DEVMODEL_TMU220;
        } else if ("_TM-T88IV".equals(val)) {
            ret = PrinterInfo.DevModel.DEVMODEL_TMT88IV;
        } else if ("_TM-T88V".equals(val)) {
            ret = PrinterInfo.DevModel.DEVMODEL_TMT88V;
        } else if ("_TM-T82II".equals(val)) {
            ret = PrinterInfo.DevModel.DEVMODEL_TMT82II;
        } else if ("_GP-H250".equals(val)) {
            ret = PrinterInfo.DevModel.DEVMODEL_TP3250;
        }

        return ret;
    }

    /**
     * 指定時間待機します。
     * @param millis 待機時間
     */
    private void wait(int millis) {
        try {
            // this.wait(100) resolves to this int overload rather than Object.wait(long) because
            // int is an exact match, so no monitor is needed. An interrupt only cuts the pause
            // short; sleep clears the thread's interrupt status when it throws, and the catch does
            // not restore it.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // 処理なし
        }
    }

    /**
     * 中断
     */
    public void cancel() {
        // The field is volatile so that a call from another thread is seen by the loop in
        // search(). It is read only before each port and rate attempt, so a probe already under
        // way runs to its end. Nothing in this class resets it, so a later search() on the same
        // object returns an empty list at once.
        mIsCancel = true;
    }

    /**
     * シリアル通信アクセスクラスのインスタンス取得処理
     * @return インスタンス
     */
    protected SerialCom getDeviceInstance() {
        // search() calls this once per port and rate attempt, so every probe starts with its own
        // SerialCom. It is protected so that a subclass can supply the instance.
        return new SerialCom();
    }

    /**
     * シリアルポートのプリンタ情報を検索します。
     * @return プリンタ情報
     */
    public List<PrinterInfo> search() {
        // プリンタデバイス情報リストを生成
        List<PrinterInfo> printerInfo = new ArrayList<PrinterInfo>();
        // Reassigned on every attempt; it is never reused across attempts because each opened
        // instance is closed before the loop moves on.
        SerialCom com = null;

        for (Integer port : mPort) {
            for (Integer baudRate : mBaudRate) {
                // キャンセル時は検索処理を終了
                if (mIsCancel) {
                    // Returns the entries found so far, so after a cancel the list may be partial.
                    // Because the check comes before open, no port is left open when the method
                    // returns here.
                    return printerInfo;
                }

                // コントロールインスタンス生成
                com = getDeviceInstance();
                int ret;

                // オープン
                ret = com.open(port, 1, "localhost");

                // オープン失敗時なら処理しない
                if (ret != 0) {
                    // Nothing was opened, so there is nothing to release before trying the next
                    // pair.
                    continue;
                }

                // 通信パラメータ設定
                ret = com.connectCom(
                        baudRate, // 速度
                        8, // ビット長
                        0, // パリティ
                        0, // ストップビット
                        0); // フロー制御
                // 開設失敗時なら処理しない
                if (ret != 0) {
                    // The port is open but not connected, so only close() is needed to undo it.
                    com.close();
                    continue;
                }

                // RS/CS制御設定
                ret = com.setControl(9);

                // On failure the connect and open steps are undone in reverse order before moving
                // on.
                if (ret != 0) {
                    com.disconnectCom();
                    com.close();
                    continue;
                }

                // This gates each following stage: a stage runs only while every earlier stage has
                // passed, and once rtn is false no further command is sent. The disconnect and
                // close at the end of the loop body still run either way.
                boolean rtn = true;

                // 受信バッファ（各読込で共用）
                byte[] dt = new byte[128];

                // プリンタ初期化
                byte[] cmdInit = new byte[5];
                // This is the same five-byte sequence that SerialUp400.openInit sends when a
                // printer is opened.
                cmdInit[0] = ESC;
                cmdInit[1] = 0x40;
                cmdInit[2] = GS;
                cmdInit[3] = 0x61;
                cmdInit[4] = 0x00;
                ret = com.writeData(cmdInit, cmdInit.length);

                // 書き込み失敗時なら処理しない
                if (ret != 0) {
                    rtn = false;
                }

                // After the 100 ms pause, this read collects whatever the printer sent after
                // initialisation, and the bytes are discarded. Only a negative count fails the
                // probe, so receiving nothing is accepted.
                if (rtn) {
                    // 初期化動作による準備の待機
                    this.wait(100);

                    // Read
                    ret = com.readData(dt);
                    // 読込失敗時でなければ処理をする
                    if (0 <= ret) {
                        // ステータス取得
                        byte[] statusRet1 = new byte[6];
                        ret = com.getStatus(statusRet1);
                        // ステータス取得失敗時なら処理しない
                        // プリンターエラーが発生している時も処理しない
                        if (ret != 0
                                || statusRet1[5] != 0) {
                            rtn = false;
                        }
                    } else {
                        rtn = false;
                    }
                }

                if (rtn) {
                    // プリントステータスを要求
                    byte[] getStatus = new byte[3];
                    // This is the same three-byte request that SerialUp400.getPrinterStatus sends.
                    getStatus[0] = DLE;
                    getStatus[1] = EOT;
                    getStatus[2] = 0x01;
                    ret = com.writeData(getStatus, getStatus.length);

                    // 書き込み失敗時なら処理しない
                    if (ret != 0) {
                        rtn = false;
                    }

                    if (rtn) {
                        this.wait(100);

                        // ステータス取得
                        byte[] statusRet1 = new byte[6];
                        ret = com.getStatus(statusRet1);
                        // ステータス取得失敗時なら処理しない
                        // プリンターエラーが発生している時も処理しない
                        if (ret != 0
                                || statusRet1[5] != 0) {
                            rtn = false;
                        }

                        if (rtn) {
                            // Read
                            ret = com.readData(dt);
                            // 読込失敗時なら処理しない、ステータス長があっていなければ処理しない
                            if (ret != 1) {
                                // The status answer must be exactly one byte: 0 bytes, 2 or more
                                // bytes, or a negative result all fail the probe.
                                rtn = false;
                            }

                            if (rtn) {
                                // ステータス取得
                                byte[] statusRet2 = new byte[6];
                                ret = com.getStatus(statusRet2);
                                // ステータス取得失敗時、プリンター動作可能状態でなければ処理しない
                                if (ret != 0
                                        || statusRet2[5] != 0) {
                                    rtn = false;
                                }

                                if (rtn) {
                                    // プリンタのステータス情報を確認
                                    int status = 0;
                                    // bit4
                                    status = dt[0] & 0x10;
                                    // Both bits must be set in the status byte, and both tests run
                                    // even when the first fails. For example, 0x12 or 0x16 passes,
                                    // while 0x10 (bit 1 clear) or 0x02 (bit 4 clear) fails.
                                    if (status != 0x10) {
                                        rtn = false;
                                    }

                                    // bit1
                                    status = dt[0] & 0x02;
                                    if (status != 0x02) {
                                        rtn = false;
                                    }

                                    if (rtn) {
                                        // プリンタ名の要求
                                        byte[] cmdLogoPrint = new byte[3];
                                        // The pause after this request is 300 ms, longer than the
                                        // 100 ms used for the other steps.
                                        cmdLogoPrint[0] = GS;
                                        cmdLogoPrint[1] = 0x49;
                                        cmdLogoPrint[2] = 0x43;
                                        ret = com.writeData(cmdLogoPrint, cmdLogoPrint.length);

                                        // 書き込み失敗時なら処理しない
                                        if (ret != 0) {
                                            rtn = false;
                                        }

                                        if (rtn) {
                                            this.wait(300);
                                            
                                            // ステータス取得
                                            byte[] statusRet3 = new byte[6];
                                            ret = com.getStatus(statusRet3);
                                            // ステータス取得失敗時なら処理しない
                                            // プリンターエラーが発生している時も処理しない
                                            if (ret != 0
                                                    || statusRet3[5] != 0) {
                                                rtn = false;
                                            }

                                            if (rtn) {
                                                // Read
                                                ret = com.readData(dt);
                                                // 読込失敗時なら処理しない
                                                if (ret < 1) {
                                                    // Unlike the status read, any reply of one byte or
                                                    // more is accepted as the name.
                                                    rtn = false;
                                                }

                                                if (rtn) {
                                                    // ステータス取得
                                                    byte[] statusRet4 = new byte[6];
                                                    ret = com.getStatus(statusRet4);
                                                    // ステータス取得失敗時、プリンター動作可能状態でなければ処理しない
                                                    if (ret != 0
                                                            || statusRet4[5] != 0) {
                                                        rtn = false;
                                                    }

                                                    if (rtn) {
                                                        // デバイス名
                                                        String name = new String(dt);

                                                        // The name is built from all 128 bytes of the shared
                                                        // buffer using the platform's default charset.
                                                        // Earlier reads wrote into the same array.
                                                        PrinterInfo getInfo = new PrinterInfo();
                                                        getInfo
                                                                .setConnectType(PrinterInfo.ConnectType.CONNECTTYPE_COM);
                                                        // Only ports 1 to 6 are ever in mPort, so one of
                                                        // these cases always applies.
                                                        switch (port.intValue()) {
                                                        case 1:
                                                            getInfo.setPort(PrinterInfo.Port.PORT_COM1);
                                                            break;
                                                        case 2:
                                                            getInfo.setPort(PrinterInfo.Port.PORT_COM2);
                                                            break;
                                                        case 3:
                                                            getInfo.setPort(PrinterInfo.Port.PORT_COM3);
                                                            break;
                                                        case 4:
                                                            getInfo.setPort(PrinterInfo.Port.PORT_COM4);
                                                            break;
                                                        case 5:
                                                            getInfo.setPort(PrinterInfo.Port.PORT_COM5);
                                                            break;
                                                        case 6:
                                                            getInfo.setPort(PrinterInfo.Port.PORT_COM6);
                                                            break;
                                                        }

                                                        // This maps the driver code back to the enum. For
                                                        // example, code 4 becomes BAUDRATE_19200 and code
                                                        // 130 becomes BAUDRATE_38400.
                                                        switch (baudRate.intValue()) {
                                                        case 2:
                                                            getInfo.setBaudRate(PrinterInfo.BaudRate.BAUDRATE_4800);
                                                            break;
                                                        case 3:
                                                            getInfo.setBaudRate(PrinterInfo.BaudRate.BAUDRATE_9600);
                                                            break;
                                                        case 4:
                                                            getInfo.setBaudRate(PrinterInfo.BaudRate.BAUDRATE_19200);
                                                            break;
                                                        case 130:
                                                            getInfo.setBaudRate(PrinterInfo.BaudRate.BAUDRATE_38400);
                                                            break;
                                                        case 5:
                                                            getInfo.setBaudRate(PrinterInfo.BaudRate.BAUDRATE_115000);
                                                            break;
                                                        }

                                                        // These fixed settings describe the same framing
                                                        // that connectCom was given above (8, 0, 0, 0).
                                                        getInfo.setBitLen(PrinterInfo.BitLen.BITLEN_8);
                                                        getInfo
                                                                .setParityBit(PrinterInfo.ParityBit.PARITYBIT_NON);
                                                        getInfo.setStopBit(PrinterInfo.StopBit.STOPBIT_1);
                                                        getInfo
                                                                .setFlowCntl(PrinterInfo.FlowCntl.FLOWCNTL_NON);
                                                        // trim() removes leading and trailing characters at
                                                        // or below a space, which includes NUL bytes left in
                                                        // the buffer. Only what remains is matched against
                                                        // the model strings.
                                                        getInfo
                                                                .setDevModel(this
                                                                        .getDevModel(name
                                                                                .trim()));

                                                        // One entry is added per passing port and rate pair.
                                                        // Nothing stops the same port from being added again
                                                        // under another baud rate.
                                                        printerInfo.add(getInfo);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // This is reached for every attempt whose open, connect and control setting all
                // succeeded, whether the probe passed or not.
                com.disconnectCom();
                com.close();
            }
        }

        // The list is empty when no pair answered.
        return printerInfo;
    }

    /**
     * レスポンスクラス
     */
    public class Response {
        /** 成功 */
        public static final int SUCCESS = 0;
        /** パラメータエラー */
        public static final int ERR_PARAMETER = -1;
        /** 未オープン */
        public static final int ERR_NOTOPEN = -2;
        /** オープン重複 */
        public static final int ERR_OPENCONFLICT = -3;
        /** サービスが起動していない */
        public static final int ERR_SERVICE_NOTRUNNING = -4;
        /** サービスとの接続に失敗 */
        public static final int ERR_SERVICE_CONNECTION = -5;
        /** ボードが起動していない */
        public static final int ERR_BOARD_NOTRUNNING = -6;
        /** ボードとの接続に失敗 */
        public static final int ERR_BOARD_CONNECTION = -7;
        /** 停電 */
        public static final int ERR_POWER_FAILURE = -8;
        /** タイムアウト */
        public static final int ERR_TIMEOUT = -9;
    }
}
