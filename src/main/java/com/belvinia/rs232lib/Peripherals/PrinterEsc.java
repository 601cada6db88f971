package com.belvinia.rs232lib.Peripherals;

import com.belvinia.rs232lib.Peripherals.Ports.SerialPortConfig;
import com.belvinia.rs232lib.Peripherals.Ports.SerialPortEsc;

import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Provides {@link Printer} interface for printing with ESC/POS 80 mm printer
 * with RS232 connection.
 * <p>
 * The RS232 port is configured with the following parameters:
 * Baud rate 38400
 * 8 bit word
 * No parity
 * 1 stop bit
 * RTS CTS flow control
 */
public class PrinterEsc extends Printer {


    private final static byte EOT = (byte) 0x04;

    private final static byte DLE = (byte) 0x10;

    private final static byte MASK_PAPER_SW_INPUT = (1 << 3);

    private final static byte MASK_COVER = (1 << 2);
    private final static byte MASK_ERROR = (1 << 6);
    private final static byte MASK_FIXED1 = (1 << 0);
    private final static byte MASK_FIXED2 = (1 << 1);

    private final static byte PATTERN_STATUS_0 = 0x00;
    private final static byte PATTERN_STATUS_1 = 0x12;

    private final static byte TEXT_HEIGHT_x1 = 0;
    private final static byte TEXT_HEIGHT_x2 = 1;

    private final static byte STATUS_PAPER = 4;
    private final static byte STATUS_OFFLINE = 2;

    private final static byte MASK_PAPER_END = (1 << 5);
    private final static byte MASK_FIXED3 = (1 << 4);
    private final static byte MASK_FIXED4 = (byte) (1 << 7);

    private static final int TEXT_LINE_HEIGHT_IN_PIXELS = 30;

    private static final int DRAWER_OPEN_PULSE_MS = 250;

    private static final int OFFLINE_STATUS_TIME_OUT_MS = 5000;

    private static final int OFFLINE_STATUS_RETRY = 2;

    // Character code tables selected with ESC t
    private static final byte CP_DEFAULT = (byte) 0x10;
    private static final byte CP_1250 = (byte) 0x2a;
    private static final byte CP_1252 = (byte) 0x10;
    private static final byte CP_1255 = (byte) 0x21;
    private static final byte CP_1257 = (byte) 0x1a;
    private static final byte CP_1258 = (byte) 0x29;

    private static final byte FONT_A = (byte) 0x30;
    private static final byte FONT_B = (byte) 0x31;


    private static final byte ESC = (byte) 0x1b;
    private static final byte GS = (byte) 0x1d;

    private static final String SERIAL_PORT_DEVICE = "";
    private static final int SERIAL_PORT_FLAGS = 0;
    private String mEncodingStr;

    private SerialPortEsc mSerialPort;

    private boolean mStatusOk = true;


    private ArrayList<byte[]> mJob = new ArrayList<>();

    /**
     * Constructs a printer instance and sets status listener.
     * <p>
     * Required to be constructed once.
     *
     * @param listener Status listener
     */
    public PrinterEsc(Listener listener) {
        super(listener);
        SerialPortConfig config = new SerialPortConfig(SerialPortConfig.BaudRate.BAUD_RATE_38400, SerialPortConfig.FlowControl.FLOW_CONTROL_RTS_CTS);
        mSerialPort = new SerialPortEsc(SERIAL_PORT_DEVICE, config, SERIAL_PORT_FLAGS);

        mJob.clear();
        mEncodingStr = "windows-1252";
    }

    /**
     * Sets the encoding, using "windows-1252" when none is given.
     */
    private void setEncodingStr(String encoding) {
        if (encoding == null) {
            mEncodingStr = "windows-1252";
        } else {
            mEncodingStr = encoding;
        }
    }

    private byte getEncoding() {
        byte ret = CP_DEFAULT; // Windows-1252 code table unless another known encoding is set

        if (!mEncodingStr.equals(""))
            if (mEncodingStr.equals("windows-1250"))
                ret = CP_1250;
            else if (mEncodingStr.equals("windows-1252"))
                ret = CP_1252;
            else if (mEncodingStr.equals("windows-1255"))
                ret = CP_1255;
            else if (mEncodingStr.equals("windows-1257"))
                ret = CP_1257;
            else if (mEncodingStr.equals("windows-1258"))
                ret = CP_1258;

        return ret;
    }

    /**
     * Initializes the printer and calls status listener with current printer state.
     * <p>
     * Always call it before other actions or in case of other actions failed.
     * Keep in mind {@link Printer.Status}:
     * - it returns DISCONNECTED when communication is lost.
     * - it has to be OK when printing.
     */
    @Override
    public void initialize() {
        initialize(mEncodingStr);
    }

    /**
     * Initializes the printer and calls status listener with current printer state.
     * <p>
     * Always call it before other actions or in case of other actions failed.
     * Keep in mind {@link Printer.Status}:
     * - it returns DISCONNECTED when communication is lost.
     * - it has to be OK when printing.
     *
     * @param encodingStr Str "windows-1250" or "windows-1252" or "windows-1255" or "windows-1257" or "windows-1258"
     */
    public void initialize(String encodingStr) {
        mStatusOk = true;
        setEncodingStr(encodingStr);
        // Protocol frame
        byte frame1[] = {};
        mSerialPort.SendData(frame1);

        byte cmd_reset[] = {ESC, 't', getEncoding()};
        mSerialPort.SendData(cmd_reset); // Select character code table
        // Protocol frame
        byte frame2[] = {};
        mSerialPort.SendData(frame2);
        GetStatus();
    }

    /**
     * Feeds n text lines, 30 pixels each, at most 255 pixels.
     */
    @Override
    public void feed(int textLineCount) {
        if (mStatusOk) {
            byte cmd_feed_pixel[] = {(byte) Math.min(255, TEXT_LINE_HEIGHT_IN_PIXELS * textLineCount)};
            mSerialPort.SendData("".getBytes(Charset.forName(mEncodingStr)));
            mSerialPort.SendData(cmd_feed_pixel);
            GetStatus();
        }
    }

    /**
     * Call this at the beginning to start printing new document.
     */
    @Override
    public void documentStart() {
        mJob.clear();
    }

    /**
     * Constructs a line with the font and height for the given text height
     * and stores it for being printed out with {@link PrinterEsc#documentFinish()}.
     */
    @Override
    public void documentAppend(TextHeight textHeight, String text) {

        byte cmd_font[] = new byte[3];
        cmd_font[0] = ESC;
        cmd_font[1] = 'M';
        cmd_font[2] = (textHeight == TextHeight.HALF) ? FONT_B:FONT_A;

        byte cmd_height[] = new byte[3];
        cmd_height[0] = GS;
        cmd_height[1] = '!';
        cmd_height[2] = (textHeight == TextHeight.DOUBLE) ? TEXT_HEIGHT_x2 : TEXT_HEIGHT_x1;
        // Terminate lines with a line feed
        if (text.length() > 0 && text.charAt(text.length() - 1) != '\n')
            text += '\n';

        byte[] textToSend = text.getBytes(Charset.forName(mEncodingStr));
        byte[] data = new byte[cmd_font.length + cmd_height.length + textToSend.length];

        int totalLen = 0;
        System.arraycopy(cmd_font, 0, data, 0, cmd_font.length);
        totalLen += cmd_font.length;
        System.arraycopy(cmd_height, 0, data, totalLen, cmd_height.length);
        totalLen += cmd_height.length;
        System.arraycopy(textToSend, 0, data, totalLen, textToSend.length);

        mJob.add(data);
    }

    /**
     * Prints out stored strings with text capabilities specified with {@link PrinterEsc#documentAppend}.
     * Call this at the end to identify end of the document.
     */
    @Override
    public void documentFinish() {

        if (mJob.size() > 0) {
            GetStatus();
            for (byte command[] : mJob) {

                // Stop on printer error
                if (!mStatusOk)
                    break;

                mSerialPort.SendData(command);
                GetStatus();
            }

            // End receipt
            if (mStatusOk) {
                endReceipt();
                mJob.clear();
            }
        }
    }

    /**
     * Open cash drawer
     */
    public void openDrawer(int drawerNumber) {

        byte cmd_drawer[] = {};
        mSerialPort.SendData(cmd_drawer);
    }

    /**
     * Reinitializes the printer and prints the stored document again.
     */
    @Override
    public void recoverFromError() {
        initialize();
        documentFinish();
    }

    /**
     * Try to get parsed status
     */
    private void GetStatus() {
        Status statusToReport = Status.ERROR;

        for (int retry = 0; retry < OFFLINE_STATUS_RETRY; retry++) {
            mSerialPort.ClearReceiveBuffer();

            // Protocol frame: DLE EOT 2, transmit offline status
            byte frame1[] = {DLE, EOT, STATUS_OFFLINE};
            mSerialPort.SendData(frame1);
            byte status = 0;

            mStatusOk = false;

            byte resp[] = new byte[1];
            int len = mSerialPort.ReceiveWithTimeout(resp, OFFLINE_STATUS_TIME_OUT_MS);

            // Timeout, looks like printer not there or not connected
            if (len != resp.length) {
                // Retry before reporting disconnection
                if (retry < OFFLINE_STATUS_RETRY - 1)
                    continue;
                else
                    statusToReport = Status.DISCONNECTED;
            }

            status = (byte) (resp[0] & 0xffff);

            // Status, looks like printer, continue our parsing
            if ((status & ~0x7e) == 0 && (status & 0x12) == 0x12) {
                if ((status & MASK_COVER) != 0)
                    statusToReport = Status.HEAD_UP;
                else if ((status & MASK_PAPER_END) != 0)
                    statusToReport = Status.PAPER_END;
                else if ((status & MASK_ERROR) != 0)
                    statusToReport = Status.ERROR;
                else {
                    mStatusOk = true;
                    statusToReport = Status.OK;
                }
            }
            break;
        }

        if (mListener != null)
            mListener.onStatusRead(statusToReport);
    }

    private void endReceipt() {
        if (mStatusOk) {
            mSerialPort.SendData("".getBytes(Charset.forName(mEncodingStr)));
            GetStatus();
        }
    }
};
