/*
 * Drives a line printer over either a TCP socket or a serial port. The constructor picks the
 * transport once, and open, init, write, setImage, getStatus and close are forwarded to that
 * DeviceInterface. Both transports send the same initCmd bytes and poll the printer with a
 * three-byte DLE EOT n request, reading bit flags in the first reply byte and combining up to four
 * such queries into one status code. The inner classes are non-static, so they read and set
 * base-class fields such as mCodeType, mWidth, mLeftMargin and mLastError. A caller must open
 * before init, write or setImage; until then those fail with -2, either as the return value or
 * left in mLastError.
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

public class PrinterDeviceTp3250 extends LinePrinterDeviceBase {

    /**
     * Command-byte constants used by initCmd; the two transport classes redeclare DLE, EOT, ESC
     * and GS with the same values, which shadow these inside them.
     */
    private static final byte DLE = 16;
    private static final byte EOT = 4;
    private static final byte ESC = 27;
    private static final byte FS = 28;
    private static final byte GS = 29;

    /**
     * The transport chosen by the constructor; every device operation in this class delegates to
     * it, and nothing here replaces it after construction.
     */
    DeviceInterface deviceIf;

    /**
     * Stores the serial settings only; no port is opened until open() is called. initMember runs
     * after super(), so its values are the ones in force once construction ends.
     */
    public PrinterDeviceTp3250(int port, int baudRate, int bitLen, int parityBit, int stopBit, int flowCntl) {
    	super();
        deviceIf = new SerialInterface(port, baudRate, bitLen, parityBit, stopBit, flowCntl);
        initMember();
    }

    /**
     * Stores only the address and port; the socket itself is created in open().
     */
    public PrinterDeviceTp3250(InetAddress ip, int port) {
    	super();
        deviceIf = new LanInterface(ip, port);
        initMember();
    }

    /**
     * Sets feed lines to 5 and the line-character table to {48, 64}; index 0 (48) is the value
     * initCmd compares with mWidth when it computes the left margin.
     */
    private void initMember() {
        mFeedLines = 5;
        mLineChars = new int[2];
        mLineChars[0] = 48;
        mLineChars[1] = 64;
    }

    public int close() {
        return deviceIf.close();
    }

    /**
     * Returns mLinePrinterConvert when it is set; otherwise it builds a ConvertTp3250 for the
     * charset matching mCodeType and returns it without storing it, so each such call creates a
     * new converter. The default label shares the English branch, so an unlisted code type gets
     * ISO-8859-1.
     */
    public LinePrinterConvertBase getConverter() {
        LinePrinterConvertBase LinePrinterConvert = mLinePrinterConvert;
        if (LinePrinterConvert == null) {

            String codePage;
            switch (mCodeType) {
            default:
            case CODETYPE_ENGLISH:
                codePage = "ISO-8859-1";
                break;
            case CODETYPE_CHINESE:
                codePage = "GB2312";
                break;
            case CODETYPE_TAIWANESE:
                codePage = "BIG5";
                break;
            case CODETYPE_JAPANESE:
                codePage = "MS932";
                break;
            case CODETYPE_THAI:
                codePage = "TIS620";
                break;
            case CODETYPE_ARABIC:
                codePage = "CP864";
                break;
            }
            LinePrinterConvert = new ConvertTp3250(codePage);
        }
        return LinePrinterConvert;
    }

    /**
     * Returns the mLineChars array itself, so a caller that changes it also changes the value
     * initCmd reads for the margin.
     */
    public int[] getLineChars() {
        return mLineChars;
    }

    /**
     * The transport combines several printer queries into one code: 0 when no checked flag is set,
     * -2 when the transport is not open, otherwise a negative code.
     */
    public int getStatus() {
        return deviceIf.getStatus();
    }

    /**
     * Sends the initCmd sequence through the transport's write, so it throws IOException when the
     * transport is not open or the pre-send status check fails.
     */
    public void init() throws IOException {
        deviceIf.init();
    }

    public int open() {
        return deviceIf.open();
    }

    /**
     * Reports failure as a return code instead of throwing; an empty array returns 0 in both
     * transports without touching the device.
     */
    public int setImage(byte bytesData[]) {
        return deviceIf.setImage(bytesData);
    }

    /**
     * Throws instead of returning a code; in both transports every throw is preceded by storing
     * the failing code in mLastError.
     */
    public void write(byte bytes[]) throws IOException {
        deviceIf.write(bytes);
    }

    /**
     * Contract shared by both transports, plus initCmd, whose bytes depend only on outer-class
     * state and so are built the same way for socket and serial.
     */
    private abstract class DeviceInterface {
        public abstract int close();
        public abstract int getStatus();
        public abstract void init() throws IOException;

        /**
         * Builds the initialisation sequence in a fixed order: reset and base settings, code-page
         * bytes picked by mCodeType, kanji mode, text-style resets, the left margin and a final
         * ESC 'M' 0. As a side effect it sets mLeftMargin, so calling it changes shared state even
         * if the bytes are never sent.
         */
        protected byte[] initCmd() {
            ByteArrayOutputStream bais = new ByteArrayOutputStream();
            bais.write(ESC);
            bais.write(0x40);
            bais.write(GS);
            bais.write('P');
            bais.write(0);
            bais.write(0);
            bais.write(GS);
            bais.write('a');
            bais.write(0);
            // FS '&' for Chinese/Taiwanese, FS '.' otherwise
            int kanjiMode = 46;
            // Chinese and Taiwanese share one sequence that also switches the kanji byte to 38.
            // Only these two and Japanese emit an FS 'C' command; Thai and Arabic emit only the
            // ESC 'R' and ESC 't' pair.
            if (mCodeType == CodeType.CODETYPE_CHINESE || mCodeType == CodeType.CODETYPE_TAIWANESE) {
                kanjiMode = 38;
                bais.write(ESC);
                bais.write('R');
                bais.write(0);
                bais.write(ESC);
                bais.write('t');
                bais.write(19);
                bais.write(FS);
                bais.write('C');
                bais.write(0);
            } else if (mCodeType == CodeType.CODETYPE_JAPANESE) {
                bais.write(ESC);
                bais.write('R');
                bais.write(8);
                bais.write(ESC);
                bais.write('t');
                bais.write(1);
                bais.write(FS);
                bais.write('C');
                bais.write(1);
            } else if (mCodeType == CodeType.CODETYPE_THAI) {
                bais.write(ESC);
                bais.write('R');
                bais.write(0);
                bais.write(ESC);
                bais.write('t');
                bais.write(26);
            } else if (mCodeType == CodeType.CODETYPE_ARABIC) {
                bais.write(ESC);
                bais.write('R');
                bais.write(0);
                bais.write(ESC);
                bais.write('t');
                // ByteArrayOutputStream.write(int) keeps only the low 8 bits, so 255 is sent as
                // the single byte 0xFF.
                bais.write(255);
            } else {
                bais.write(ESC);
                bais.write('R');
                bais.write(0);
                bais.write(ESC);
                bais.write('t');
                bais.write(19);
            }
            bais.write(FS);
            bais.write(kanjiMode);
            bais.write(GS);
            bais.write('!');
            bais.write(0);
            bais.write(ESC);
            bais.write('E');
            bais.write(0);
            bais.write(ESC);
            bais.write('-');
            bais.write(0);
            bais.write(GS);
            bais.write('B');
            bais.write(0);
            // mLeftMargin is reset on every call so an earlier width cannot carry into this
            // sequence; it becomes non-zero only when mWidth is set and smaller than
            // mLineChars[0].
            mLeftMargin = 0;
            if (mLineChars[0] != 0 && mWidth != 0 && mLineChars[0] > mWidth) {
                // Half the unused characters, times 13. With mLineChars[0] = 48 and mWidth = 40,
                // (48 - 40) / 2 = 4 and 4 * 13 = 52. Integer division drops an odd remainder, so a
                // width of 41 gives 3 * 13 = 39.
                mLeftMargin = (mLineChars[0] - mWidth) / 2;
                mLeftMargin = mLeftMargin * 13;
            }
            bais.write(GS);
            bais.write('L');
            // The margin is sent as two bytes, low byte first, clamped to 0..65535. For example 52
            // is sent as 52, 0, and 300 as 44, 1.
            if (mLeftMargin <= 0) {
                bais.write(0);
                bais.write(0);
            } else if (65535 <= mLeftMargin) {
                bais.write(255);
                bais.write(255);
            } else {
                bais.write(mLeftMargin % 256);
                bais.write(mLeftMargin / 256);
            }
            bais.write(ESC);
            bais.write('M');
            bais.write(0);

            return bais.toByteArray();
        }
        public abstract int open();
        public abstract int setImage(byte[] bytesData);
        public abstract void write(byte bytes[]) throws IOException;
    }

    /**
     * Socket transport. Each public operation that touches the socket runs its work on a new
     * thread and joins it, and the worker returns its result through a field or array. Android
     * throws NetworkOnMainThreadException for socket I/O on the main thread, so this keeps the
     * calls usable from there while still blocking the caller until the work ends.
     */
    private class LanInterface extends DeviceInterface {

        private final String LOG_TAG = "PrinterDeviceTp3250.Lan";
        /**
         * Socket read timeout in milliseconds, applied in open. A status read that gets no reply
         * within it throws SocketTimeoutException, and each status query then returns -117.
         */
        private static final int TIMEOUT = 1000;

        /**
         * Retry budget for status replies: up to 200 attempts 5 ms apart, about one second in
         * total, used only when a read returns no bytes.
         */
        private static final int TIMEOUT_MAXCNT = 200;
        private static final int TIMEOUT_SLEEPTIME = 5;

        private static final byte DLE = 0x10;
        private static final byte EOT = 0x04;
        private static final byte ESC = 0x1B;
        private static final byte GS = 0x1D;

        /**
         * Connection state shared by the worker threads. A null mOut is the "not open" test in
         * write and getStatus; close tests mSocket instead.
         */
        int mPort = 0;
        InetAddress mIp;
        private Socket mSocket = null;
        private BufferedOutputStream mOut = null;
        private BufferedInputStream mIn = null;

        /**
         * Results stored by worker threads and read by the caller after join(); join guarantees
         * the caller sees the value the worker wrote.
         */
        private int openRes = 0;
        private int closeRes = 0;
        private int getStatusRes = 0;

        public LanInterface(InetAddress host, int port) {
            mIp = host;
            mPort = port;
        }

        /**
         * Requires mSocket, otherwise the result is -2. Output is flushed before it is closed so
         * buffered bytes go out, then the input and the socket are closed. Close errors are only
         * logged, so the result is 0 whenever a socket existed. Nulling the fields makes later
         * calls treat the device as not open.
         */
        public int close() {
            closeRes = 0;
            Thread th = new Thread() {
                public void run() {
                    if (mSocket == null) {
                        Log.e(LOG_TAG, "The device is not open.");
                        closeRes = -2;
                        return;
                    }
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

                    mSocket = null;
                }
            };
            th.start();
            try {
                th.join();
            } catch (InterruptedException e) {
            }
            return closeRes;
        }

        /**
         * Sends DLE EOT 3 and maps the first reply byte: bit 0x08 gives -103, 0x20 gives -116,
         * 0x40 gives -106, and no flag gives 0. The checks run in that order, so a reply of 0x28
         * yields -103. A socket that is not connected gives -109, and any IOException, including a
         * read timeout, gives -117.
         */
        protected int getErrorStatus() {
            int rc = -117;
            int count = 0;
            if (mOut == null) {
                mLastError = -2;
                Log.e(LOG_TAG, "The device is not open.");
            }

            ByteArrayOutputStream bais = new ByteArrayOutputStream();
            bais.write(DLE);
            bais.write(EOT);
            bais.write(3);

            try {
                if (mSocket.isConnected()) {
                    mOut.write(bais.toByteArray());
                    mOut.flush();

                    while (true) {
                        // Up to 10 bytes are read, but only the first byte is examined; a fresh
                        // buffer is used for each attempt.
                        byte[] deviceRes = new byte[10];
                        // read blocks for up to TIMEOUT ms. It returns at least 1 when data
                        // arrives and -1 at end of stream, which is the case that reaches the
                        // retry branch and ends as -109 after 200 attempts.
                        if (mIn.read(deviceRes) > 0) {
                            if ((deviceRes[0] & 0x08) != 0) {
                                rc = -103;
                                break;
                            }
                            if ((deviceRes[0] & 0x20) != 0) {
                                rc = -116;
                                break;
                            }
                            if ((deviceRes[0] & 0x40) != 0) {
                                rc = -106;
                                break;
                            }
                            rc = 0;
                            break;
                        } else {
                            if (++count < TIMEOUT_MAXCNT) {
                                try {
                                    Thread.sleep(TIMEOUT_SLEEPTIME);
                                } catch (InterruptedException e) {
                                }
                            } else {
                                rc = -109;
                                break;
                            }
                        }
                    }
                } else {
                    rc = -109;
                }
            } catch (IOException e) {
                rc = -117;
            }

            return rc;
        }

        /**
         * Same request-and-poll pattern with DLE EOT 2. Flag order: 0x08 gives -112, 0x04 gives
         * -108, 0x20 gives -104, 0x40 gives -117, otherwise 0. An IOException leaves rc at its
         * initial -117, the same value bit 0x40 produces, and getStatus treats -117 as the cue to
         * ask for the error status.
         */
        protected int getOfflineStatus() {
            int rc = -117;
            int count = 0;
            if (mOut == null) {
                mLastError = -2;
                Log.e(LOG_TAG, "The device is not open.");
            }

            ByteArrayOutputStream bais = new ByteArrayOutputStream();
            bais.write(DLE);
            bais.write(EOT);
            bais.write(2);
            try {
                if (mSocket.isConnected()) {
                    mOut.write(bais.toByteArray());
                    mOut.flush();

                    while (true) {
                        byte[] deviceRes = new byte[10];
                        if (mIn.read(deviceRes) > 0) {
                            if ((deviceRes[0] & 0x08) != 0) {
                                rc = -112;
                                break;
                            }
                            if ((deviceRes[0] & 0x04) != 0) {
                                rc = -108;
                                break;
                            }
                            if ((deviceRes[0] & 0x20) != 0) {
                                rc = -104;
                                break;
                            }
                            if ((deviceRes[0] & 0x40) != 0) {
                                rc = -117;
                                break;
                            }
                            rc = 0;
                            break;
                        } else {
                            if (++count < TIMEOUT_MAXCNT) {
                                try {
                                    Thread.sleep(TIMEOUT_SLEEPTIME);
                                } catch (InterruptedException e) {
                                }
                            } else {
                                rc = -109;
                                break;
                            }
                        }
                    }
                } else {
                    rc = -109;
                }
            } catch (IOException e) {
            }

            return rc;
        }

        /**
         * DLE EOT 4 query: any bit of 0x60 gives -103 and any bit of 0x0C gives -106, otherwise 0.
         * The 0x60 mask is tested first, so 0x0C returns -106 while 0x6C returns -103.
         */
        protected int getPaperStatus() {
            int rc = -117;
            int count = 0;
            if (mOut == null) {
                mLastError = -2;
                Log.e(LOG_TAG, "The device is not open.");
            }

            ByteArrayOutputStream bais = new ByteArrayOutputStream();
            bais.write(DLE);
            bais.write(EOT);
            bais.write(4);
            try {
                if (mSocket.isConnected()) {
                    mOut.write(bais.toByteArray());
                    mOut.flush();

                    while (true) {
                        byte[] deviceRes = new byte[10];
                        if (mIn.read(deviceRes) > 0) {
                            if ((deviceRes[0] & 0x60) != 0) {
                                rc = -103;
                                break;
                            }
                            if ((deviceRes[0] & 0x0C) != 0) {
                                rc = -106;
                                break;
                            }
                            rc = 0;
                            break;
                        } else {
                            if (++count < TIMEOUT_MAXCNT) {
                                try {
                                    Thread.sleep(TIMEOUT_SLEEPTIME);
                                } catch (InterruptedException e) {
                                }
                            } else {
                                rc = -109;
                                break;
                            }
                        }
                    }
                } else {
                    rc = -109;
                }
            } catch (IOException e) {
            }

            return rc;
        }

        /**
         * DLE EOT 1 query whose only flag is 0x08, mapped to -108; getStatus starts with this
         * query and asks the others only when it returns -108.
         */
        protected int getPrinterStatus() {
            int rc = -117;
            int count = 0;
            if (mOut == null) {
                mLastError = -2;
                Log.e(LOG_TAG, "The device is not open.");
            }

            ByteArrayOutputStream bais = new ByteArrayOutputStream();
            bais.write(DLE);
            bais.write(EOT);
            bais.write(1);
            try {
                if (mSocket.isConnected()) {
                    mOut.write(bais.toByteArray());
                    mOut.flush();

                    while (true) {
                        byte[] deviceRes = new byte[10];
                        if (mIn.read(deviceRes) > 0) {
                            if ((deviceRes[0] & 0x08) != 0) {
                                rc = -108;
                                break;
                            }

                            rc = 0;
                            break;
                        } else {
                            if (++count < TIMEOUT_MAXCNT) {
                                try {
                                    Thread.sleep(TIMEOUT_SLEEPTIME);
                                } catch (InterruptedException e) {
                                }
                            } else {
                                rc = -109;
                                break;
                            }
                        }
                    }
                } else {
                    rc = -109;
                }
            } catch (IOException e) {
            }

            return rc;
        }

        /**
         * Runs the query chain on a worker thread. A printer status of 0 returns 0. A printer
         * status of -108 leads to the offline query. Offline -104 also reads the paper status and
         * returns -104, and -112 returns -112. Offline -117 leads to the error query, whose code
         * is returned unless it is also -117, which becomes -108. Any other offline code gives
         * -108. A printer status other than 0 or -108, such as -109, is also reported as -108.
         */
        public int getStatus() {
            getStatusRes = 0;
            Thread th = new Thread() {
                public void run() {
                    if (mOut == null) {
                        Log.e(LOG_TAG, "The device is not open.");
                        getStatusRes = -2;
                        return;
                    }

                    int rc = getPrinterStatus();
                    if (rc == 0) {
                        getStatusRes = 0;
                        return;
                    } else if (rc == -108) {
                        rc = getOfflineStatus();
                        if (rc == -117) {
                            rc = getErrorStatus();
                            if (rc == -117) {
                                getStatusRes = -108;
                                return;
                            }
                            getStatusRes = rc;
                            return;
                        } else if (rc == -104) {
                            // The paper query still sends its request and reads one reply, but its
                            // code is ignored.
                            getPaperStatus();
                            getStatusRes = -104;
                            return;
                        } else if (rc == -112) {
                            getStatusRes = -112;
                            return;
                        }

                        getStatusRes = -108;
                        return;
                    }
                    getStatusRes = -108;
                }
            };
            th.start();
            try {
                th.join();
            } catch (InterruptedException e) {
            }
            return getStatusRes;
        }

        /**
         * write runs a full getStatus before sending, so init fails with "Device status error."
         * whenever the printer reports a flagged status.
         */
        public void init() throws IOException {
            write(initCmd());
        }

        /**
         * The Socket constructor connects at once. The streams are created, the read timeout and
         * TCP_NODELAY are set, and then openInit sends a short reset sequence. If openInit fails,
         * close() tears the socket down again and openInit's code is returned; a connection
         * failure returns -109.
         */
        public int open() {
            Thread th = new Thread() {
                public void run() {
                    try {
                        openRes = 0;
                        mSocket = new Socket(mIp, mPort);
                        if (mSocket.isConnected()) {
                            mOut = new BufferedOutputStream(mSocket.getOutputStream());
                            mIn = new BufferedInputStream(mSocket.getInputStream());
                            mSocket.setSoTimeout(TIMEOUT);
                            mSocket.setTcpNoDelay(true); // disable Nagle
                            openRes = openInit();
                            if (openRes != 0) {
                                close();
                            }
                        } else {
                            mSocket = null;
                            openRes = -109;
                        }
                    } catch (IOException e) {
                        openRes = -109;
                    }
                }
            };
            th.start();
            try {
                th.join();
            } catch (InterruptedException e) {
            }
            return openRes;
        }

        /**
         * Sends only ESC '@' and GS 'a' 0, a shorter sequence than initCmd. It returns 0 once the
         * bytes are flushed, and -109 if the socket is not connected or the write throws.
         */
        protected int openInit() {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(ESC);
            baos.write('@');
            baos.write(GS);
            baos.write('a');
            baos.write(0);
            try {
                if (mSocket.isConnected()) {
                    mOut.write(baos.toByteArray());
                    mOut.flush();

                    return 0;
                }
            } catch (IOException e) {
            }

            return -109;
        }

        /**
         * Image bytes take the same write path as text, including its status check. Each throw in
         * write is preceded by an assignment to mLastError, and the code returned here comes from
         * getLastError().
         */
        public int setImage(byte[] bytesData) {
            if (bytesData.length == 0)
                return 0;

            try {
                write(bytesData);
                return 0;
            } catch (IOException e) {
                return getLastError();
            }
        }

        /**
         * Steps run in a fixed order: the open check (-2), a silent return for empty input, then a
         * full getStatus. A non-zero status is stored in mLastError and thrown as "Device status
         * error.". Only after that does the socket write run on a worker thread.
         */
        public void write(byte[] data) throws IOException {
            if (mOut == null) {
                mLastError = -2;
                throw new IOException("The device is not open.");
            }
            if (data.length == 0)
                return;

            int rc = getStatus();
            if (rc != 0) {
                mLastError = rc;
                throw new IOException("Device status error.");
            }

            // A one-element array lets the anonymous thread hand back a result, since captured
            // locals must be effectively final; it stays 0 unless the socket write throws.
            final int[] writeRes = new int[1];
            Thread th = new Thread() {
                @Override
                public void run() {
                    // An IOException from the socket is printed inside the worker thread and is
                    // passed back to the caller through writeRes.
                    if (mSocket.isConnected()) {
                        try {
                            mOut.write(data);
                            mOut.flush();
                        } catch (IOException e) {
                            e.printStackTrace();
                            writeRes[0] = -109;
                        }
                    }
                }
            };
            th.start();
            try {
                th.join();
            } catch (InterruptedException e) {
            }

            // Only a -109 from this write's worker thread is turned into an exception here.
            if (writeRes[0] == -109) {
                mLastError = -109;
                throw new IOException("Device connect error.");
            }
        }
    }

    /**
     * Serial transport built on SerialCom. It calls the port on the caller's thread and checks
     * integer codes from writeData, readData and getEndStatus instead of catching exceptions. mCom
     * is null while the port is not open, which is the open test used by close, getStatus and
     * write.
     */
    private class SerialInterface extends DeviceInterface {

        private final String LOG_TAG = "PrinterDeviceTp3250.Serial";

        /**
         * Shared limit of 200: polls 5 ms apart (about one second) for replies and handshake
         * waits, and in write also the largest chunk size in bytes.
         */
        private static final int TIMEOUT_MAXCNT = 200;
        private static final int TIMEOUT_SLEEPTIME = 5;

        private static final byte DLE = 0x10;
        private static final byte EOT = 0x04;
        private static final byte ESC = 0x1B;
        private static final byte GS = 0x1D;

        public int mPort;
        public int mBaudRate;
        public int mBitLen;
        public int mParityBit;
        public int mStopBit;
        public int mFlowCntl;
        public SerialCom mCom;

        public SerialInterface(int port, int baudRate, int bitLen, int parityBit, int stopBit, int flowCntl) {
            mPort = port;
            mBaudRate = baudRate;
            mBitLen = bitLen;
            mParityBit = parityBit;
            mStopBit = stopBit;
            mFlowCntl = flowCntl;
        }

        /**
         * A new SerialCom is created for each open; it becomes mCom only after open and connectCom
         * both succeed.
         */
        private SerialCom getDeviceInstance() {
            return new SerialCom();
        }

        private int openInit() {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(ESC);
            baos.write('@');
            baos.write(GS);
            baos.write('a');
            baos.write(0);
            byte[] writeData = baos.toByteArray();
            int rc = mCom.writeData(writeData, writeData.length);
            if (rc != 0) {
                Log.e(LOG_TAG, "writeData() error " + rc);
            }
            return rc;
        }

        /**
         * Requires an open port, otherwise the result is -2. setControl(0) runs before
         * disconnectCom and close, the reverse of open's sequence. A setControl failure is logged
         * and becomes the result, but the port is still disconnected and closed, and mCom is
         * cleared either way.
         */
        public int close() {
            int rc;
            int resultCode = 0;
            if (mCom == null) return -2;
            rc = mCom.setControl(0);
            if (rc != 0) {
                Log.e(LOG_TAG, "setControl() error " + rc);
                resultCode = rc;
            }
            mCom.disconnectCom();
            rc = mCom.close();
            if (rc != 0 && resultCode != 0) resultCode = rc;
            mCom = null;
            return resultCode;
        }

        /**
         * Same DLE EOT 3 flag mapping as the socket version (0x08 gives -103, 0x20 gives -116,
         * 0x40 gives -106). A writeData failure returns its own code at once. readData returning 0
         * is retried up to 200 times 5 ms apart before giving -109, and a negative readData code
         * becomes the result.
         */
        protected int getErrorStatus() {
            int rc;
            int resultCode = -117;
            int count = 0;
            if (mCom == null) {
                mLastError = -2;
                Log.e(LOG_TAG, "The device is not open.");
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(DLE);
            baos.write(EOT);
            baos.write(3);
            byte[] writeData = baos.toByteArray();
            rc = mCom.writeData(writeData, writeData.length);
            if (rc != 0) {
                Log.e(LOG_TAG, "writeData() error " + rc);
                return rc;
            }
            while (true) {
                byte[] readData = new byte[10];
                rc = mCom.readData(readData);
                if (rc > 0) {
                    if ((readData[0] & 8) != 0) {
                        resultCode = -103;
                        break;
                    }
                    if ((readData[0] & 0x20) != 0) {
                        resultCode = -116;
                        break;
                    }
                    if ((readData[0] & 0x40) != 0) {
                        resultCode = -106;
                        break;
                    }
                    resultCode = 0;
                    break;
                } else {
                    if (rc == 0) {
                        if (++count < TIMEOUT_MAXCNT) {
                            try {
                                Thread.sleep(TIMEOUT_SLEEPTIME);
                            } catch (InterruptedException e) {
                            }
                        } else {
                            resultCode = -109;
                            break;
                        }
                    } else {
                        resultCode = rc;
                        break;
                    }
                }
            }
            return resultCode;
        }

        /**
         * Serial DLE EOT 2 query with the socket version's flag order: 0x08 gives -112, 0x04 gives
         * -108, 0x20 gives -104, 0x40 gives -117, otherwise 0. Port errors pass through as in
         * getErrorStatus.
         */
        protected int getOfflineStatus() {
            int rc;
            int resultCode = -117;
            int count = 0;
            if (mCom == null) {
                mLastError = -2;
                Log.e(LOG_TAG, "The device is not open.");
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(DLE);
            baos.write(EOT);
            baos.write(2);
            byte[] writeData = baos.toByteArray();
            rc = mCom.writeData(writeData, writeData.length);
            if (rc != 0) {
                Log.e(LOG_TAG, "writeData() error " + rc);
                return rc;
            }
            while (true) {
                byte readData[] = new byte[10];
                rc = mCom.readData(readData);
                if (rc > 0) {
                    if ((readData[0] & 8) != 0) {
                        resultCode = -112;
                        break;
                    }
                    if ((4 & readData[0]) != 0) {
                        resultCode = -108;
                        break;
                    }
                    if ((readData[0] & 0x20) != 0) {
                        resultCode = -104;
                        break;
                    }
                    if ((readData[0] & 0x40) != 0) {
                        resultCode = -117;
                        break;
                    }
                    resultCode = 0;
                    break;
                } else {
                    if (rc == 0) {
                        if (++count < TIMEOUT_MAXCNT) {
                            try {
                                Thread.sleep(TIMEOUT_SLEEPTIME);
                            } catch (InterruptedException e) {
                            }
                        } else {
                            resultCode = -109;
                            break;
                        }
                    } else {
                        resultCode = rc;
                        break;
                    }
                }
            }
            return resultCode;
        }

        /**
         * Serial DLE EOT 4 query: the 0x60 mask is checked before 0x0C, giving -103 or -106,
         * otherwise 0.
         */
        protected int getPaperStatus() {
            int rc;
            int resultCode = -117;
            int count = 0;
            if (mCom == null) {
                mLastError = -2;
                Log.e(LOG_TAG, "The device is not open.");
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(DLE);
            baos.write(EOT);
            baos.write(4);
            byte[] writeData = baos.toByteArray();
            rc = mCom.writeData(writeData, writeData.length);
            if (rc != 0) {
                Log.e(LOG_TAG, "writeData() error " + rc);
                return rc;
            }
            while (true) {
                byte readData[] = new byte[10];
                rc = mCom.readData(readData);
                if (rc > 0) {
                    if ((readData[0] & 0x60) != 0) {
                        resultCode = -103;
                        break;
                    }
                    if ((readData[0] & 0xC) != 0) {
                        resultCode = -106;
                        break;
                    }
                    resultCode = 0;
                    break;
                } else {
                    if (rc == 0) {
                        if (++count < TIMEOUT_MAXCNT) {
                            try {
                                Thread.sleep(TIMEOUT_SLEEPTIME);
                            } catch (InterruptedException e) {
                            }
                        } else {
                            resultCode = -109;
                            break;
                        }
                    } else {
                        resultCode = rc;
                        break;
                    }
                }
            }
            return resultCode;
        }

        /**
         * Serial DLE EOT 1 query; bit 0x08 gives -108. writeData and readData errors pass through
         * unchanged, and getStatus returns such codes as they are.
         */
        protected int getPrinterStatus() {
            int rc;
            int resultCode = -117;
            int count = 0;
            if (mCom == null) {
                mLastError = -2;
                Log.e(LOG_TAG, "The device is not open.");
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(DLE);
            baos.write(EOT);
            baos.write(1);
            byte[] writeData = baos.toByteArray();
            rc = mCom.writeData(writeData, writeData.length);
            if (rc != 0) {
                Log.e(LOG_TAG, "writeData() error " + rc);
                return rc;
            }
            while (true) {
                byte readData[] = new byte[10];
                rc = mCom.readData(readData);
                if (rc > 0) {
                    if ((readData[0] & 8) != 0) {
                        resultCode = -108;
                        break;
                    }
                    resultCode = 0;
                    break;
                } else {
                    if (rc == 0) {
                        if (++count < TIMEOUT_MAXCNT) {
                            try {
                                Thread.sleep(TIMEOUT_SLEEPTIME);
                            } catch (InterruptedException e) {
                            }
                        } else {
                            resultCode = -109;
                            break;
                        }
                    } else {
                        resultCode = rc;
                        break;
                    }
                }
            }
            return resultCode;
        }

        /**
         * Same chain as the socket version, with two differences. When the offline status is -117,
         * the error status is returned as it is, even -117. A printer status other than 0 or -108,
         * such as a readData error, is returned unchanged instead of being turned into -108.
         */
        public int getStatus() {
            if (mCom == null) {
                Log.e(LOG_TAG, "The device is not open.");
                return -2;
            }
            int resultCode = getPrinterStatus();
            if (resultCode == 0) {
                return resultCode;
            }
            if (resultCode == -108) {
                resultCode = getOfflineStatus();
                if (resultCode == -117) {
                    resultCode = getErrorStatus();
                    return resultCode;
                }
                if (resultCode == -104) {
                    // As on the socket side, the paper reply is read and its code ignored; -104 is
                    // returned regardless.
                    getPaperStatus();
                    return -104;
                } else if (resultCode == -112) {
                    return -112;
                } else {
                    return -108;
                }
            }
            return resultCode;
        }

        /**
         * initCmd's bytes go through write, so they are split into chunks, and each chunk is sent
         * only once the control bit that write waits for is set.
         */
        public void init() throws IOException {
            write(initCmd());
        }

        /**
         * Opens the port, then configures it with connectCom; if connectCom fails, the local
         * instance is closed and never becomes mCom. Once mCom is set, setControl(9) and openInit
         * must both return 0. If either fails, close() undoes the open, which clears mCom, and the
         * failing code is returned.
         */
        public int open() {
            SerialCom com = getDeviceInstance();
            int rc = com.open(mPort, 1, "localhost");
            if (rc != 0) {
                Log.e(LOG_TAG, "open() error " + rc);
            } else {
                rc = com.connectCom(mBaudRate, mBitLen, mParityBit, mStopBit, mFlowCntl);
                if (rc != 0) {
                    Log.e(LOG_TAG, "connectCom() error " + rc);
                    com.close();
                }
            }
            if (rc == 0) {
                mCom = com;
                rc = mCom.setControl(9);
                if (rc != 0) {
                    Log.e(LOG_TAG, "setControl() error " + rc);
                }
                else {
                    rc = openInit();
                    if (rc == 0) return rc;
                }
                close();
                return rc;
            }
            return rc;
        }

        /**
         * Checks getStatus once up front, then sends the data in chunks of at most 200 bytes; for
         * example, 450 bytes go as 200, 200 and 50. Before each chunk it polls the port status
         * until DSR is true. Every failure sets mLastError and returns it, and success returns 0.
         */
        public int setImage(byte[] bytesData) {
            int nCount, nLengthCount, nCheck;
            if (bytesData.length == 0)
                return 0;
            int rc = getStatus();
            if (rc == 0) {
                int nLength = bytesData.length;
                nCount = 0;
                while (nCount < nLength) {
                    nCheck = 0;
                    while (true) {
                        SerialCom.Status status[] = new SerialCom.Status[1];
                        // Status is a non-static inner class of SerialCom, hence the mCom.new
                        // Status() form; a fresh holder is made for every poll.
                        status[0] = mCom.new Status();
                        rc = mCom.getStatus(status);
                        // If the port status cannot be read, the printer status is returned in
                        // place of the port error, unless the printer status is 0.
                        if (rc != 0) {
                            mLastError = getStatus();
                            if (mLastError == 0) mLastError = rc;
                            return mLastError;
                        }
                        if (status[0].DSR != false) {
                            nLengthCount = nLength - nCount;
                            if (nLengthCount > 200) {
                                nLengthCount = 200;
                            }
                            byte[] chunk = new byte[nLengthCount];
                            System.arraycopy(bytesData, nCount, chunk, 0, nLengthCount);
                            rc = mCom.writeData(chunk, chunk.length);
                            if (rc != 0) {
                                Log.e(LOG_TAG, "writeData() error " + rc);
                                mLastError = rc;
                                return mLastError;
                            }
                            // A non-zero getEndStatus after a chunk stops the transfer before the
                            // next chunk is sent.
                            rc = mCom.getEndStatus();
                            if (rc != 0) {
                                Log.e(LOG_TAG, "getEndStatus() error " + rc);
                                mLastError = rc;
                                return mLastError;
                            }
                            nCount += nLengthCount;
                            break;
                        }
                        // Reached only while DSR is false. nCheck restarts for each chunk, so
                        // after 200 checks on one chunk the image is abandoned with -109.
                        if (++nCheck >= TIMEOUT_MAXCNT) {
                            mLastError = -109;
                            return mLastError;
                        }
                        try {
                            Thread.sleep(TIMEOUT_SLEEPTIME);
                        }
                        catch (InterruptedException e) {
                        }
                    }
                }
            } else {
                mLastError = rc;
                return mLastError;
            }
            return 0;
        }

        /**
         * Sends in chunks of at most TIMEOUT_MAXCNT (200) bytes. Before each chunk it waits for
         * bit 0x02 of the getControl value. While that bit is clear, it runs a full getStatus on
         * each poll and throws with that code if it is non-zero. Unlike the socket version, no
         * status check runs when the bit is already set.
         */
        public void write(byte[] bytes) throws IOException {
            if (mCom == null) {
                mLastError = -2;
                throw new IOException("The device is not open.");
            }
            if (bytes.length == 0)
                return;
            int nLength = bytes.length;
            int nCount = 0;
            while (nCount < nLength) {
                int nCheck = 0;
                // The loop ends only by the break when the bit is set or by one of the two throws;
                // the else branch fires on the 200th poll, so the loop condition never turns false
                // on its own.
                while (nCheck < TIMEOUT_MAXCNT) {
                    int status;
                    int[] control = new int[1];
                    mCom.getControl(control);
                    // Bit 0x02 of the control word is the condition for sending; after 200 polls
                    // without it the code is -109 with the message "Device DSR off.".
                    if (((control[0] & 2) != 0 ? 1 : 0) != 0) {
                        break;
                    }
                    status = getStatus();
                    if (status != 0) {
                        mLastError = status;
                        throw new IOException("Device status error.");
                    }
                    nCheck++;
                    if (nCheck < TIMEOUT_MAXCNT) {
                        try {
                            Thread.sleep(TIMEOUT_SLEEPTIME);
                        } catch (InterruptedException e) {
                        }
                    } else {
                        mLastError = -109;
                        throw new IOException("Device DSR off.");
                    }
                }
                // For example, 450 bytes go out as 200, 200 and 50, each after its own control-bit
                // wait.
                int nLengthCount = nLength - nCount;
                if (nLengthCount > TIMEOUT_MAXCNT) {
                    nLengthCount = TIMEOUT_MAXCNT;
                }
                byte[] chunk = new byte[nLengthCount];
                System.arraycopy(bytes, nCount, chunk, 0, nLengthCount);
                int rc = mCom.writeData(chunk, chunk.length);
                if (rc != 0) {
                    Log.e(LOG_TAG, "writeData() error " + rc);
                    mLastError = rc;
                    // For any writeData code except -8, the printer status is queried and, when
                    // non-zero, replaces the port code in mLastError; -8 is kept as it is.
                    if (rc != -8) {
                        int status = getStatus();
                        if (status != 0) {
                            mLastError = status;
                        }
                    }
                    throw new IOException();
                }
                // getEndStatus failures follow the same rule as writeData: -8 stays in mLastError,
                // and other codes give way to a non-zero printer status. Both throws carry no
                // message, so callers read the code from mLastError.
                rc = mCom.getEndStatus();
                if (rc != 0) {
                    Log.e(LOG_TAG, "getEndStatus() error " + rc);
                    if (rc == -8) {
                        mLastError = rc;
                    } else {
                        mLastError = rc;
                        int status = getStatus();
                        if (status != 0) {
                            mLastError = status;
                        }
                    }
                    throw new IOException();
                }
                nCount += nLengthCount;
            }
        }
    }
}
