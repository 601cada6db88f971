/*
 * Drives a character line display over a serial port through SerialCom. An open call picks the
 * port (COM1–COM6 given by the caller, or COM7 or COM3 chosen from Build.MODEL) and connects with
 * the serial settings from ldinit. It then sends character-set and code-page escape sequences and
 * sets DevComFlag. After that, clear, setText, setBacklight and setSleep build ESC-prefixed byte
 * commands and send them with writeData. Two-line setText serves only COM7 and three-line setText
 * only the other ports. Successfully sent text, controls and the last non-off backlight mode are
 * kept in mLastData, so setSleep can bring the screen back.
 */
package jp.co.dradania.vx.framework.device;

import android.os.Build;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

/**
 * ラインディスプレイをコントロールするクラス
 */
public class LineDisplay {
    /** ローカルホスト．*/
    public static final String DEVICE_HOST_LOCALHOST = "localhost";

    /**
     * Port numbers accepted by open_sub. COM7 selects the two-line setText path and the fuller
     * code-type setup in getCodeType. COM1 to COM6 use the three-line path.
     */
    public static final int SERIAL_TYPE_COM1 = 1;
    public static final int SERIAL_TYPE_COM2 = 2;
    public static final int SERIAL_TYPE_COM3 = 3;
    public static final int SERIAL_TYPE_COM4 = 4;
    public static final int SERIAL_TYPE_COM5 = 5;
    public static final int SERIAL_TYPE_COM6 = 6;
    public static final int SERIAL_TYPE_COM7 = 7;

    /**
     * Passed unchanged as the mode argument of SerialCom.open; this class does not check them.
     */
    public static final int OPENMODE_COMMON = 0x01;
    public static final int OPENMODE_EXCLUSIVE = 0x02;

    public static final int LCD_CONTROL_NORMAL = 0;
    public static final int LCD_CONTROL_HEIGHT = 1;
    public static final int LCD_CONTROL_REVERSE = 2;
    public static final int LCD_CONTROL_SCROLL = 4;

    /**
     * Public backlight modes that setBacklight maps to the device bytes below. These mode values,
     * not the device bytes, are what mLastData.backlight_notOff remembers.
     */
    public static final int LCD_BACKLIGHT_OFF = 0;
    public static final int LCD_BACKLIGHT_GREEN = 1;
    public static final int LCD_BACKLIGHT_WHITE = 2;
    public static final int LCD_BACKLIGHT_EMEGREEN = 3;
    public static final int LCD_BACKLIGHT_PINK = 4;

    /**
     * LCD_SLEEP_ON wakes the display and LCD_SLEEP_OFF turns the backlight off; any other value is
     * rejected by setSleep.
     */
    public static final int LCD_SLEEP_OFF = 0x01;
    public static final int LCD_SLEEP_ON = 0x02;

    /**
     * Held in mCodeType by open_sub. A null value means "decide from the device locale" on COM7,
     * and "send no code settings" on other ports.
     */
    public enum CodeType {
        CODETYPE_ENGLISH,
        CODETYPE_CHINESE,
        CODETYPE_TAIWANESE,
        CODETYPE_JAPANESE,
        CODETYPE_THAI,
        CODETYPE_ARABIC
    }

    /**
     * Status codes returned by this class: 0 for success, negative values for failures.
     */
    public class Response {
        // 正常完了
        public final static int SUCCESS = 0;

        // パラメータ異常
        public final static int ERR_PARAMETER = -1;
        // 未オープン
        public final static int ERR_NOTOPEN = -2;
        // オープン競合
        public final static int ERR_OPENCONFLICT = -3;
        // サービス未起動
        public final static int ERR_SERVICE_NOTRUNNING = -4;
        // サービス接続
        public final static int ERR_SERVICE_CONNECTION = -5;
        // ボード未起動
        public final static int ERR_BOARD_NOTRUNNING = -6;
        // ボード接続
        public final static int ERR_BOARD_CONNECTION = -7;
        // 電断
        public final static int ERR_POWER_FAILURE = -8;
        // タイムアウト
        public final static int ERR_TIMEOUT = -9;
    }

    private int mBaudRate;
    private int mBitLen;
    private int mParityBit;
    private int mStopBit;
    private int mFlowCntl;
    /**
     * Set to 1 only after every step of open_sub succeeds, and back to 0 by close. Every public
     * method except open returns ERR_NOTOPEN while it is 0, which keeps mCom from being used
     * before a successful open.
     */
    private int DevComFlag;
    /**
     * Assigned in open_sub once connectCom succeeds. It can still point at a closed port after a
     * later failed step, so DevComFlag, not a null check, guards its use.
     */
    private SerialCom mCom = null;
    private CodeType mCodeType;

    /**
     * Last successfully sent lines and controls, plus the last non-off backlight mode. setSleep
     * replays them when waking.
     */
    private LastSetData mLastData;

    /**
     * Sentinel returned by getCharacterSet and getCodePage meaning "write no command for this
     * setting".
     */
    private final int DEFAULT_CODE = -1;

    private static final byte ESC = 0x1b;
    private static final byte FS = 0x1c;
    private static final byte SQ = 0x27;
    private static final byte CR = 0x0d;

    private static final byte BACKLIGHT_OFF = 0x00;
    private static final byte BACKLIGHT_GREEN = 0x04;
    private static final byte BACKLIGHT_PINK = 0x02;
    private static final byte BACKLIGHT_WHITE = 0x03;
    private static final byte BACKLIGHT_EMEGREEN = 0x01;

    /**
     * Each line field is updated only after its own write succeeds, so a failed line keeps its
     * previous content.
     */
    private class LastSetData {
        /**
         * Value of backlight_notOff until setBacklight succeeds with a non-off colour.
         */
        public static final byte notdefined = -1;
        public byte[] line1;
        public byte[] line2;
        public byte[] line3;
        public int control1;
        public int control2;
        public int backlight_notOff;

        /** 内部変数初期化．*/
        public void init() {
            line1 = null;
            line2 = null;
            line3 = null;
            control1 = 0;
            control2 = 0;
            backlight_notOff = notdefined;
        }
    }

    /**
     * コンストラクタ．
     */
    public LineDisplay() {
        // インスタンス変数初期化
        ldinit();
    }

    /**
     * Used only on non-COM7 ports. Thai and Arabic get set 0x00; every other type gets
     * DEFAULT_CODE, so no ESC R is sent.
     */
    private int getCharacterSet(CodeType type) {
        int characterSet = DEFAULT_CODE;

        switch (type) {
            case CODETYPE_THAI:
            case CODETYPE_ARABIC:
                characterSet = 0x00;
                break;
        }

        return characterSet;
    }

    /**
     * Code page for the non-COM7 ESC t command; only Thai and Arabic have one, all others yield
     * DEFAULT_CODE.
     */
    private int getCodePage(CodeType type) {
        int codePage = DEFAULT_CODE;

        switch (type) {
            case CODETYPE_THAI:
                codePage = 0x1a;
                break;
            case CODETYPE_ARABIC:
                codePage = 0x19;
                break;
        }

        return codePage;
    }

    /**
     * Appends the code-type commands for the open port to the caller's stream and returns that
     * same stream, so callers may ignore the result. mCom must already be set, because getComNo is
     * read first.
     */
    private ByteArrayOutputStream getCodeType(ByteArrayOutputStream codeType) {
        if (mCom.getComNo() == LineDisplay.SERIAL_TYPE_COM7) {
            CodeType type = mCodeType;

            if (type == null) {
                // 端末の言語設定から決定
                type = getCodeType();
            }

            // Chinese, Taiwanese and Japanese write their own full sequence and return at once.
            // Thai, Arabic and English break out to the shared single-byte commands below. For
            // example, Thai yields ESC R 0, ESC t 0x1a, FS '.', FS C 0.
            switch (type) {
                case CODETYPE_CHINESE:
                case CODETYPE_TAIWANESE:
                    // 文字セット設定
                    codeType.write(ESC);
                    codeType.write('R');
                    codeType.write(0x00 /* character set */);

                    // コードページ設定
                    codeType.write(ESC);
                    codeType.write('t');
                    codeType.write(0x13 /* page */);

                    codeType.write(FS);
                    codeType.write('&');
                    codeType.write(0x01);
                    return codeType;
                case CODETYPE_JAPANESE:
                    // 文字セット設定
                    codeType.write(ESC);
                    codeType.write('R');
                    codeType.write(0x08 /* character set */);

                    // コードページ設定
                    codeType.write(ESC);
                    codeType.write('t');
                    codeType.write(0x01 /* page */);

                    codeType.write(FS);
                    codeType.write('&');
                    codeType.write(0x00);

                    codeType.write(FS);
                    codeType.write('C');
                    codeType.write(0x01);
                    return codeType;
                case CODETYPE_THAI:
                    // 文字セット設定
                    codeType.write(ESC);
                    codeType.write('R');
                    codeType.write(0x00 /* character set */);

                    // タイ文字コードページ設定
                    codeType.write(ESC);
                    codeType.write('t');
                    codeType.write(0x1a /* page */);
                    break;
                case CODETYPE_ARABIC:
                    // 文字セット設定
                    codeType.write(ESC);
                    codeType.write('R');
                    codeType.write(0x00 /* character set */);

                    // アラビア文字コードページ設定
                    codeType.write(ESC);
                    codeType.write('t');
                    codeType.write(0x32 /* page */);
                    break;
                case CODETYPE_ENGLISH:
                default:
                    // 文字セット設定
                    codeType.write(ESC);
                    codeType.write('R');
                    codeType.write(0x00 /* character set */);

                    // コードページ設定
                    codeType.write(ESC);
                    codeType.write('t');
                    codeType.write(0x13 /* page */);
                    break;
            }

            // 1バイト文字用の共通設定
            codeType.write(FS);
            codeType.write('.');

            codeType.write(FS);
            codeType.write('C');
            codeType.write(0x00);

            return codeType;
        }

        // Other ports get no locale fallback: with a null mCodeType nothing is written. Thai, for
        // example, gives ESC R 0x00 then ESC t 0x1a, while English yields an empty stream.
        if (mCodeType != null) {
            int characterSet = getCharacterSet(mCodeType);
            if (characterSet != DEFAULT_CODE) {
                // 文字セット設定
                codeType.write(ESC);
                codeType.write('R');
                codeType.write(characterSet);
            }

            int codePage = getCodePage(mCodeType);
            if (codePage != DEFAULT_CODE) {
                // プリントコード設定
                codeType.write(ESC);
                codeType.write('t');
                codeType.write(codePage);
            }
        }

        return codeType;
    }

    /**
     * Maps the default Locale to a CodeType for COM7 when open received no code type. The checks
     * run in order, and any language not listed ends as English.
     */
    private CodeType getCodeType() {
        String country = Locale.getDefault().getCountry();
        String language = Locale.getDefault().getLanguage();

        if (language.equals(Locale.JAPANESE.getLanguage())) {
            return CodeType.CODETYPE_JAPANESE;
        }
        // Both Locale constants carry the language "zh". The country then splits Taiwan (TW, from
        // TRADITIONAL_CHINESE) from every other Chinese locale.
        if (language.equals(Locale.CHINESE.getLanguage())
                || language.equals(Locale.TRADITIONAL_CHINESE.getLanguage())) {
            if (country.equals(Locale.TRADITIONAL_CHINESE.getCountry())) {
                return CodeType.CODETYPE_TAIWANESE;
            }
            return CodeType.CODETYPE_CHINESE;
        }
        // Korean is sent through the same CodeType as simplified Chinese.
        if (language.equals(Locale.KOREAN.getLanguage())) {
            return CodeType.CODETYPE_CHINESE;
        }
        if (language.equals("th")) {
            return CodeType.CODETYPE_THAI;
        }
        if (language.equals("ar")) {
            return CodeType.CODETYPE_ARABIC;
        }

        return CodeType.CODETYPE_ENGLISH;
    }

    /**
     * Prepares a line for three-line setText. A null line becomes an empty array, so later length
     * checks need no null test.
     */
    private byte[] getOutputBytes(byte[] OutputData) {
        if (OutputData == null) {
            return "".getBytes();
        }

        // For Arabic, a new array is built with two pairs of byte values exchanged (0xe9↔0xbd,
        // 0xea↔0xc8), leaving the caller's array untouched. For example {0x41, 0xe9} becomes
        // {0x41, 0xbd}. For other types the same array is returned.
        if (mCodeType != null && mCodeType == CodeType.CODETYPE_ARABIC) {
            byte[] OutputBuff = new byte[ OutputData.length ];
            for (int i = 0; i < OutputData.length; ++i) {
                switch (OutputData[i]) {
                    // アラビア文字の一部コードを入れ替える
                    case (byte) 0xe9:
                        // 形変換
                        OutputBuff[i] = (byte) 0xbd;
                        break;
                    case (byte) 0xea:
                        // 形変換
                        OutputBuff[i] = (byte) 0xc8;
                        break;
                    case (byte) 0xc8:
                        // 形変換
                        OutputBuff[i] = (byte) 0xea;
                        break;
                    case (byte) 0xbd:
                        OutputBuff[i] = (byte) 0xe9;
                        break;
                    default:
                        OutputBuff[i] = OutputData[i];
                        break;
                }
            }
            return OutputBuff;
        }

        return OutputData;
    }

    /**
     * インスタンスの初期化を行う．
     *
     * @return 成功したら 0
     */
    private int ldinit() {
        // Resets the open flag and port, sets the serial parameters that open_sub later passes
        // unchanged to connectCom, and creates an empty mLastData.
        DevComFlag = 0;
        mCom = null;
        mBaudRate = 4;
        mBitLen = 8;
        mParityBit = 0;
        mStopBit = 0;
        mFlowCntl = 0;

        mLastData = new LastSetData();
        mLastData.init();

        return Response.SUCCESS;
    }

    /**
     * Shared open sequence: check the port number, SerialCom.open, connectCom, setControl(9), then
     * send the initial code-type commands. Each failure undoes what was already set up and returns
     * that step's code. DevComFlag becomes 1 only when all steps succeed.
     */
    private int open_sub(int openType, int mode, String name, CodeType codeType) {
        int ret = Response.SUCCESS;

        SerialCom com = new SerialCom();

        // 通信経路の選択
        switch (openType) {
            // COM7 is valid here even though the public open(comnum, ...) rejects it; only the
            // model-based open reaches open_sub with COM7.
            case SERIAL_TYPE_COM7:
            case SERIAL_TYPE_COM1:
            case SERIAL_TYPE_COM2:
            case SERIAL_TYPE_COM3:
            case SERIAL_TYPE_COM4:
            case SERIAL_TYPE_COM5:
            case SERIAL_TYPE_COM6:
                // 処理なし
                break;
            default:
                return Response.ERR_PARAMETER;
        }

        // オープン
        ret = com.open(openType, mode, name);

        if (ret != Response.SUCCESS) {
            return ret;
        }

        // 通信開始
        ret = com.connectCom(mBaudRate, mBitLen, mParityBit, mStopBit, mFlowCntl);

        // If connectCom fails, only the opened port is closed and mCom stays untouched, because it
        // has not yet been assigned.
        if (ret != Response.SUCCESS) {
            com.close();
        }

        if (ret == Response.SUCCESS) {
            // mCom is assigned before setControl so that getCodeType below can read its port
            // number.
            mCom = com;
            ret = mCom.setControl(9);

            if (ret != Response.SUCCESS) {
                Log.e(getClass().getSimpleName(), "open() error " + ret);
                mCom.disconnectCom();
                mCom.close();
            }
        }

        if (ret == Response.SUCCESS) {
            // The code type must be stored before getCodeType runs, because getCodeType reads
            // mCodeType.
            mCodeType = codeType;

            // 初期文字セット設定
            ByteArrayOutputStream codeData = new ByteArrayOutputStream();
            getCodeType(codeData);
            byte[] codeType_data = codeData.toByteArray();

            // On a non-COM7 port with a null, English, Chinese or Japanese type the sequence is
            // empty, so nothing is written and open still succeeds.
            if (codeType_data.length > 0) {
                ret = mCom.writeData(codeType_data, codeType_data.length);
                if (ret != Response.SUCCESS) {
                    mCom.disconnectCom();
                    mCom.close();
                }
            }
        }

        if (ret == Response.SUCCESS) {
            // Only this line marks the instance as open.
            DevComFlag = 1;
        }

        return ret;
    }

    /**
     * ラインディスプレイをクリアします．
     *
     * @return 成功したら {@link Response#SUCCESS}．
     */
    public int clear() {
        // 開かれていなければ何もしない
        if (DevComFlag == 0) {
            return Response.ERR_NOTOPEN;
        }

        int ret = Response.SUCCESS;

        // Each setText overload rejects the other port type, so the one matching the port is
        // chosen. Empty lines become 20 spaces per line on COM7, or just ESC Q A/B/C CR elsewhere,
        // and mLastData is overwritten with the empty lines.
        if (mCom.getComNo() == LineDisplay.SERIAL_TYPE_COM7) {
            ret = setText("".getBytes(),
                    "".getBytes(),
                    LCD_CONTROL_NORMAL, LCD_CONTROL_NORMAL);
        } else {
            ret = setText("".getBytes(),
                    "".getBytes(),
                    "".getBytes(),
                    LCD_CONTROL_NORMAL, LCD_CONTROL_NORMAL);
        }

        if (ret != Response.SUCCESS) {
            Log.e(getClass().getSimpleName(), "clear() error " + ret);
        }

        return ret;
    }

    /**
     * ラインディスプレイとの通信を終了し，デバイスを開放する．
     *
     * @return 成功したら {@link Response#SUCCESS}．
     */
    public int close() {
        // 開かれていなければ何もしない
        if (DevComFlag == 0) {
            return Response.ERR_NOTOPEN;
        }

        int ret = Response.SUCCESS;
        // The flag is cleared first, so the instance counts as closed even if disconnecting or
        // closing fails.
        DevComFlag = 0;
        ret = mCom.disconnectCom();

        // When disconnect fails the port is still closed, but the disconnect error is returned and
        // the close result is dropped.
        if (ret != Response.SUCCESS) {
            mCom.close();
            return ret;
        }

        ret = mCom.close();
        return ret;
    }

    /**
     * ラインディスプレイを指定の通信ポートでオープンします．
     *
     * @param comnum 通信ポート
     * @param mode   オープンモード
     * @param host   "localhost"を指定
     * @return 成功したら {@link Response#SUCCESS}．
     */
    public int open(int comnum, int mode, String host) {
        return open(comnum, mode, host, null);
    }

    /**
     * ラインディスプレイを指定の通信ポートでオープンします．
     *
     * @param comnum 通信ポート
     */
    public int open(int comnum, int mode, String host, CodeType codeType) {

        int ret = Response.SUCCESS;

        switch (comnum) {
            case SERIAL_TYPE_COM1:
            case SERIAL_TYPE_COM2:
            case SERIAL_TYPE_COM3:
            case SERIAL_TYPE_COM4:
            case SERIAL_TYPE_COM5:
            case SERIAL_TYPE_COM6:
                // 処理無し
                break;
            // This overload accepts only COM1–COM6; COM7 is reachable only through open(mode,
            // host, codeType).
            case SERIAL_TYPE_COM7:
                // 使用不可
                return Response.ERR_PARAMETER;
            default:
                return Response.ERR_PARAMETER;
        }

        ret = open_sub(comnum, mode, host, codeType);

        return ret;
    }

    /**
     * 機種に応じた通信ポートでオープンします．
     *
     * @param mode オープンモード
     * @param host "localhost"を指定
     * @return 成功したら {@link Response#SUCCESS}．
     */
    public int open(int mode, String host) {
        return open(mode, host, null);
    }

    public int open(int mode, String host, CodeType codeType) {

        int ret = Response.SUCCESS;
        int openType = SERIAL_TYPE_COM3;

        // Only the exact model string compared here uses COM7; every other device opens COM3.
        if (Build.MODEL.equals("V-R200")) {
            openType = SERIAL_TYPE_COM7;
        } else {
            openType = SERIAL_TYPE_COM3;
        }

        ret = open_sub(openType, mode, host, codeType);

        return ret;
    }

    /**
     * Sends ESC @ followed by the code-type commands in one write. setSleep uses it to
     * re-initialise before replaying text.
     */
    protected int openInit() {
        ByteArrayOutputStream outData = new ByteArrayOutputStream();

        outData.write(ESC);
        outData.write('@');
        getCodeType(outData);
        byte[] OutPutData = outData.toByteArray();

        int ret = mCom.writeData(OutPutData, OutPutData.length);
        if (ret != Response.SUCCESS) {
            Log.e(getClass().getSimpleName(), "open initialize error " + ret);
            return ret;
        }

        return Response.SUCCESS;
    }

    /**
     * ラインディスプレイのバックライトを設定します．
     *
     * @param mode バックライト色
     * @return 成功したら {@link Response#SUCCESS}．
     */
    public int setBacklight(int mode) {

        // 未オープンなら何もしない
        if (DevComFlag == 0) {
            return Response.ERR_NOTOPEN;
        }

        int backlight = BACKLIGHT_OFF;
        int ret = Response.SUCCESS;

        // Example: LCD_BACKLIGHT_PINK (4) becomes device byte 0x02, sent as ESC ' 0x02. An unknown
        // mode returns ERR_PARAMETER before anything is written.
        switch (mode) {
            case LCD_BACKLIGHT_GREEN:
                backlight = BACKLIGHT_GREEN;
                break;
            case LCD_BACKLIGHT_WHITE:
                backlight = BACKLIGHT_WHITE;
                break;
            case LCD_BACKLIGHT_EMEGREEN:
                backlight = BACKLIGHT_EMEGREEN;
                break;
            case LCD_BACKLIGHT_PINK:
                backlight = BACKLIGHT_PINK;
                break;
            case LCD_BACKLIGHT_OFF:
                backlight = BACKLIGHT_OFF;
                break;
            default:
                return Response.ERR_PARAMETER;
        }

        ByteArrayOutputStream OutBuff = new ByteArrayOutputStream();
        OutBuff.write(ESC);
        OutBuff.write('\'');
        OutBuff.write(backlight);
        byte[] OutData = OutBuff.toByteArray();

        ret = mCom.writeData(OutData, OutData.length);
        if (ret == Response.SUCCESS) {
            // OFF以外のときは控えておく
            if (backlight != BACKLIGHT_OFF) {
                // Only a successful non-off colour is remembered, so turning the light off keeps
                // the previous colour for setSleep to restore.
                mLastData.backlight_notOff = mode;
            }
        } else {
            Log.e(getClass().getSimpleName(), "setBacklight error " + ret);
            return ret;
        }

        return Response.SUCCESS;
    }

    /**
     * ラインディスプレイのスリープを設定します．
     *
     * @param mode スリープモード
     * @return 成功したら {@link Response#SUCCESS}．
     */
    public int setSleep(int mode) {
        int ret = Response.SUCCESS;

        // 未オープンの場合，処理を行わず処理中止を返す
        if (DevComFlag == 0) {
            return Response.ERR_NOTOPEN;
        }

        int backlight = 0;

        switch (mode) {
            case LCD_SLEEP_ON:
                // Waking restores the remembered backlight mode through setBacklight. If no colour
                // was ever set, the display is re-initialised and the last text is replayed
                // instead.
                if (mLastData.backlight_notOff != LastSetData.notdefined) {
                    backlight = mLastData.backlight_notOff;
                } else {
                    // Its result is not checked; the return value comes from the replayed setText.
                    // Null lines in mLastData are handled by both setText overloads.
                    openInit();
                    if (mCom.getComNo() == LineDisplay.SERIAL_TYPE_COM7) {
                        return setText(mLastData.line1, mLastData.line2,
                                mLastData.control1, mLastData.control2);
                    } else {
                        return setText(mLastData.line1, mLastData.line2, mLastData.line3,
                                mLastData.control1, mLastData.control2);
                    }

                }
                break;
            case LCD_SLEEP_OFF:
                // 0 equals LCD_BACKLIGHT_OFF, so setBacklight sends the off byte and leaves the
                // remembered colour as it is.
                backlight = 0;
                break;
            default:
                return Response.ERR_PARAMETER;
        }

        ret = setBacklight(backlight);
        return ret;
    }

    /**
     * ラインディスプレイに文字列を表示します．
     *
     * @param line1    1行目の文字列
     * @param line2    2行目の文字列
     * @param control1 1行目の制御情報
     * @param control2 2行目の制御情報
     * @return 成功したら {@link Response#SUCCESS}．
     */
    public int setText(byte[] line1, byte[] line2, int control1, int control2) {

        // 未オープンの場合，処理を行わず処理中止を返す
        if (DevComFlag == 0) {
            return Response.ERR_NOTOPEN;
        }

        // 使用不可
        if (mCom.getComNo() != LineDisplay.SERIAL_TYPE_COM7) {
            return Response.ERR_PARAMETER;
        }

        int ret = Response.SUCCESS;

        // Null lines are treated as empty so the padding and the mLastData copies below work.
        if (line1 == null) {
            line1 = "".getBytes();
        }

        if (line2 == null) {
            line2 = "".getBytes();
        }

        ByteArrayOutputStream outData = new ByteArrayOutputStream();

        int control = 0;

        // 1行目を設定
        outData.write(ESC);
        outData.write('Q');
        switch (control1) {
            case LCD_CONTROL_REVERSE:
                control = 'E';
                break;
            case LCD_CONTROL_HEIGHT | LCD_CONTROL_REVERSE:
                control = 'M';
                break;
            case LCD_CONTROL_HEIGHT:
                control = 'I';
                break;
            case LCD_CONTROL_NORMAL:
            default:
                control = 'A';
                break;
        }
        outData.write(control);
        // At most 256 bytes are sent, and shorter lines are padded with spaces up to 20 bytes. For
        // example, 5 bytes get 15 spaces, while 25 bytes are sent with no padding.
        int outLength = (line1.length < 256) ? line1.length : 256;
        outData.write(line1, 0, outLength);

        // 不足分をスペース補完する
        for (int i = outLength; i < 20; i++) {
            outData.write(' ');
        }
        outData.write(CR);
        byte[] OutPutData = outData.toByteArray();

        ret = mCom.writeData(OutPutData, OutPutData.length);
        if (ret == Response.SUCCESS) {
            mLastData.line1 = line1.clone();
            mLastData.control1 = control1;

        } else {
            Log.e(getClass().getSimpleName(), "setText error " + ret);
        }

        // 2行目を設定
        outData = new ByteArrayOutputStream();

        outData.write(ESC); // キャラクタを転送する指令
        outData.write('Q');
        switch (control2) {
            case LCD_CONTROL_REVERSE:
                control = 'F';
                break;
            case LCD_CONTROL_NORMAL:
            default:
                control = 'B';
                break;
        }
        outData.write(control);

        // 文字列
        outLength = (line2.length < 256) ? line2.length : 256;
        outData.write(line2, 0, outLength);

        // 不足分をスペース補完する
        for (int i = outLength; i < 20; i++) {
            outData.write(' ');
        }

        outData.write(CR);

        OutPutData = outData.toByteArray();

        int ret2 = mCom.writeData(OutPutData, OutPutData.length);
        if (ret2 == Response.SUCCESS) {
            mLastData.line2 = line2.clone();
            mLastData.control2 = control2;
        } else {
            Log.e(getClass().getSimpleName(), "setText error " + ret2);
            ret = ret2;
        }

        return ret;
    }

    /**
     * ラインディスプレイに文字列を表示します．
     * setText(byte[], byte[], int, int)の3行版
     *
     * @param line1    1行目の文字列
     * @param line2    2行目の文字列
     * @param line3    3行目の文字列
     * @param control1 1行目の制御情報
     * @param control2 2行目の制御情報
     * @return 成功したら {@link Response#SUCCESS}．
     */
    public int setText(byte[] line1, byte[] line2, byte[] line3,
                       int control1, int control2) {

        // 未オープンの場合，処理を行わず処理中止を返す
        if (DevComFlag == 0) {
            return Response.ERR_NOTOPEN;
        }

        // 使用不可
        if (mCom.getComNo() == LineDisplay.SERIAL_TYPE_COM7) {
            return Response.ERR_PARAMETER;
        }

        byte[] OutPutData = null;
        int ret = Response.SUCCESS;

        // The lines are converted first, so mLastData stores the converted bytes.
        line1 = getOutputBytes(line1);
        line2 = getOutputBytes(line2);
        line3 = getOutputBytes(line3);

        // 1行目を設定
        ByteArrayOutputStream outData = new ByteArrayOutputStream();
        outData.write(ESC); // キャラクタを転送する指令
        outData.write('Q');

        // Only the SCROLL bit (4) decides the command, so REVERSE and HEIGHT have no effect here.
        // For example, 6 gives 'D' and 2 gives 'A'.
        byte control = ((control1 & LCD_CONTROL_SCROLL) == 0) ? (byte) 'A' : (byte) 'D';
        outData.write(control);

        // 文字列
        outData.write(line1, 0, (line1.length < 256) ? line1.length : 256);
        // 改行文字
        outData.write(CR);

        OutPutData = outData.toByteArray();

        ret = mCom.writeData(OutPutData, OutPutData.length);
        if (ret == Response.SUCCESS) {
            mLastData.line1 = line1.clone();
            mLastData.control1 = control1;
        } else {
            Log.e(getClass().getSimpleName(), "setText error " + ret);
        }

        // 2行目を設定
        outData = new ByteArrayOutputStream();

        outData.write(ESC); // キャラクタを転送する指令
        outData.write('Q');

        control = ((control2 & LCD_CONTROL_SCROLL) == 0) ? (byte) 'B' : (byte) 'E';
        outData.write(control);

        // 文字列
        outData.write(line2, 0, (line2.length < 256) ? line2.length : 256);
        // 改行文字
        outData.write(CR);

        OutPutData = outData.toByteArray();

        int ret2 = mCom.writeData(OutPutData, OutPutData.length);
        if (ret2 == Response.SUCCESS) {
            mLastData.line2 = line2.clone();
            mLastData.control2 = control2;
        } else {
            Log.e(getClass().getSimpleName(), "setText error " + ret2);
            ret = ret2;
        }

        // 3行目を設定
        outData = new ByteArrayOutputStream();

        outData.write(ESC); // キャラクタを転送する指令
        outData.write('Q');

        outData.write('C');

        // 文字列
        outData.write(line3, 0, (line3.length < 20) ? line3.length : 20);
        // 改行文字
        outData.write(CR);

        OutPutData = outData.toByteArray();

        int ret3 = mCom.writeData(OutPutData, OutPutData.length);
        if (ret3 == Response.SUCCESS) {
            mLastData.line3 = line3.clone();

        } else {
            Log.e(getClass().getSimpleName(), "setText error " + ret3);
            ret = ret3;
        }

        return ret;
    }
}
