/*
 * Drives a line printer through byte command sequences (ESC/POS-style control codes), either over
 * a TCP socket or over a serial port, behind the LinePrinterDeviceBase API. The constructor picks
 * a transport, and open, init, getStatus, write, setImage and close are forwarded to it;
 * getConverter supplies a text converter whose charset follows mCodeType. Both transports share
 * the setup sequence built by DeviceInterface.initCmd, which reads mCodeType, mLineChars and
 * mWidth, so those must be set before init. open has to succeed before init, write or setImage,
 * which otherwise throw or report -2. Status queries send DLE EOT requests and turn bits of the
 * first reply byte into negative codes, with 0 meaning ready; the LAN transport runs its socket
 * work on short-lived joined threads, while the serial transport calls SerialCom directly and
 * sends data in chunks of at most 200 bytes.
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

public class PrinterDeviceTmT88 extends LinePrinterDeviceBase {
    /**
     * Transport chosen by the constructor and never reassigned; open, init, getStatus, write,
     * setImage and close all forward to it, so result codes and exceptions come straight from the
     * LAN or serial implementation.
     */
    DeviceInterface deviceIf;

    /**
     * Only records the address and port; no connection is made until open() is called.
     */
    public PrinterDeviceTmT88(InetAddress ip, int port){
        deviceIf = new LanInterface(ip, port);
        initMember();
    }

    /**
     * Only records the port and line settings; the port itself is opened and configured in open().
     */
    public PrinterDeviceTmT88(int port, int baudRate, int bitLen, int parityBit, int stopBit, int flowCntl) {
        deviceIf = new SerialInterface(port, baudRate, bitLen, parityBit, stopBit, flowCntl);
        initMember();
    }

    /**
     * Shared by both constructors. mLineChars[0] is the reference width that initCmd centers
     * mWidth against when it computes the left margin.
     */
    private void initMember(){
        mFeedLines = 5;
        mLineChars = new int[2];
        mLineChars[0] = 42;
        mLineChars[1] = 56;
    }

    @Override
    public int close() {
        return deviceIf.close();
    }

    @Override
    public LinePrinterConvertBase getConverter() {
        // A converter already held in mLinePrinterConvert is returned as is. Otherwise one is
        // built for the current code type and is not stored back, so each call while the field is
        // null builds a new instance and reflects any change to mCodeType.
        LinePrinterConvertBase converter = mLinePrinterConvert;

        if(converter == null) {
            String encoding;
            switch(mCodeType) {
                case CODETYPE_CHINESE:
                    encoding = "GB2312";
                    break;
                case CODETYPE_TAIWANESE:
                    encoding = "BIG5";
                    break;
                case CODETYPE_JAPANESE:
                    encoding = "MS932";
                    break;
                case CODETYPE_THAI:
                    encoding = "TIS620";
                    break;
                case CODETYPE_ARABIC:
                    encoding = "CP864";
                    break;
                // Any other code type gets the single-byte ISO-8859-1 charset.
                default:
                    encoding = "ISO-8859-1";
                    break;
            }
            converter = new ConvertTmT88(encoding);
        }

        return converter;
    }

    @Override
    public int[] getLineChars() {
        // Returns the field's array itself, so a caller that changes an entry also changes the
        // width initCmd uses for the left margin.
        return mLineChars;
    }

    @Override
    public int getStatus() {
        return deviceIf.getStatus();
    }

    @Override
    public void init() throws IOException {
        deviceIf.init();
    }

    @Override
    public int open() {
        return deviceIf.open();
    }

    @Override
    public int setImage(byte[] image) {
        // The result code depends on the transport: the LAN version reports getLastError() after a
        // failed write, and the serial version returns its own status or SerialCom codes.
        return deviceIf.setImage(image);
    }

    @Override
    public void write(byte[] data) throws IOException {
        deviceIf.write(data);
    }

    /**
     * Transport contract for the LAN and serial paths. The only shared code is initCmd, which
     * reads the outer printer's mCodeType, mLineChars and mWidth and writes mLeftMargin as a side
     * effect.
     */
    private abstract class DeviceInterface{
        protected byte[] initCmd() {
            // ByteArrayOutputStream.write(int) keeps only the low 8 bits of its argument, which is
            // how values such as 0xFF and the margin bytes end up as single bytes.
            ByteArrayOutputStream initCmdOutputStream = new ByteArrayOutputStream();

            // ESC @ resets the printer to its defaults, so it has to come first; any setting sent
            // before it would be undone.
            initCmdOutputStream.write(ESC);
            initCmdOutputStream.write('@');

            // GS P with two zero arguments, then GS a 0, which turns automatic status back off so
            // the replies read by the DLE EOT status queries are not mixed with unsolicited status
            // bytes.
            initCmdOutputStream.write(GS);
            initCmdOutputStream.write('P');
            initCmdOutputStream.write(0x00);
            initCmdOutputStream.write(0x00);

            initCmdOutputStream.write(GS);
            initCmdOutputStream.write('a');
            initCmdOutputStream.write(0x00);

            byte[] rtnVal;
            int fontHt;
            // Chinese and Taiwanese share one setup and are the only types that turn Kanji mode
            // on. Each branch sends ESC R and ESC t with its own argument bytes. Only Chinese,
            // Taiwanese and Japanese also send FS C, and Japanese still leaves Kanji mode off.
            if(mCodeType == CodeType.CODETYPE_CHINESE || mCodeType == CodeType.CODETYPE_TAIWANESE){
                fontHt = '&';
                initCmdOutputStream.write(ESC);
                initCmdOutputStream.write('R');
                initCmdOutputStream.write(0x00);
                initCmdOutputStream.write(ESC);
                initCmdOutputStream.write('t');
                initCmdOutputStream.write(0x13);
                initCmdOutputStream.write(FS);
                initCmdOutputStream.write('C');
                initCmdOutputStream.write(0x00);
            } else if(mCodeType == CodeType.CODETYPE_JAPANESE) {
                fontHt = '.';
                initCmdOutputStream.write(ESC);
                initCmdOutputStream.write('R');
                initCmdOutputStream.write(0x08);
                initCmdOutputStream.write(ESC);
                initCmdOutputStream.write('t');
                initCmdOutputStream.write(0x01);
                initCmdOutputStream.write(FS);
                initCmdOutputStream.write('C');
                initCmdOutputStream.write(0x01);
            } else if(mCodeType == CodeType.CODETYPE_THAI) {
                fontHt = '.';
                initCmdOutputStream.write(ESC);
                initCmdOutputStream.write('R');
                initCmdOutputStream.write(0x00);
                initCmdOutputStream.write(ESC);
                initCmdOutputStream.write('t');
                initCmdOutputStream.write(0x1A);
            } else if(mCodeType == CodeType.CODETYPE_ARABIC) {
                fontHt = '.';
                initCmdOutputStream.write(ESC);
                initCmdOutputStream.write('R');
                initCmdOutputStream.write(0x00);
                initCmdOutputStream.write(ESC);
                initCmdOutputStream.write('t');
                initCmdOutputStream.write(0xFF);
            } else {
                fontHt = '.';
                initCmdOutputStream.write(ESC);
                initCmdOutputStream.write('R');
                initCmdOutputStream.write(0x00);
                initCmdOutputStream.write(ESC);
                initCmdOutputStream.write('t');
                initCmdOutputStream.write(0x13);
            }

            // Kanji mode on ('&') or off ('.')
            initCmdOutputStream.write(FS);
            initCmdOutputStream.write(fontHt);
            // Normal character size
            initCmdOutputStream.write(GS);
            initCmdOutputStream.write('!');
            initCmdOutputStream.write(0x00);

            // Cancel emphasized print
            initCmdOutputStream.write(ESC);
            initCmdOutputStream.write('E');
            initCmdOutputStream.write(0x00);

            // Cancel underline print
            initCmdOutputStream.write(ESC);
            initCmdOutputStream.write('-');
            initCmdOutputStream.write(0x00);

            // Cancel reverse print
            initCmdOutputStream.write(GS);
            initCmdOutputStream.write('B');
            initCmdOutputStream.write(0x00);

            // Left margin, centering the print width within the line
            mLeftMargin = 0;
            // The margin stays 0 unless both widths are nonzero and the line is wider than mWidth.
            // Example: mLineChars[0] = 42, mWidth = 30 gives (42 - 30) / 2 = 6, times 13 = 78.
            // Integer division drops half of an odd difference: mWidth = 31 gives 11 / 2 = 5,
            // times 13 = 65.
            if(mLineChars[0] != 0){
                if(mWidth != 0) {
                    if (mLineChars[0] > mWidth) {
                        mLeftMargin = (mLineChars[0] - mWidth) / 2;
                        mLeftMargin *= 13;
                    }
                }
            }

            initCmdOutputStream.write(GS);
            initCmdOutputStream.write('L');
            // GS L takes the margin as two bytes, low byte first: 78 is sent as 78, 0 and 300 as
            // 44, 1. A margin of 0xFFFF or more is clamped to 0xFF, 0xFF, and zero or a negative
            // value is sent as 0, 0.
            if(mLeftMargin <= 0) {
                initCmdOutputStream.write(0x00);
                initCmdOutputStream.write(0x00);
            } else if (0xFFFF <= mLeftMargin){
                initCmdOutputStream.write(0xFF);
                initCmdOutputStream.write(0xFF);
            } else {
                initCmdOutputStream.write(mLeftMargin % 256);
                initCmdOutputStream.write(mLeftMargin / 256);
            }

            // Select character font
            initCmdOutputStream.write(ESC);
            initCmdOutputStream.write('M');
            initCmdOutputStream.write(0x00);

            // The sequence is not sent here. Each transport's init() passes it to its own write(),
            // so it gets that transport's status checks and chunking.
            rtnVal = initCmdOutputStream.toByteArray();

            return rtnVal;
        }
        public abstract int close();
        public abstract int getStatus();
        public abstract void init() throws IOException;
        public abstract int open();
        public abstract int setImage(byte[] image);
        public abstract void write(byte[] data) throws IOException;
    }

    /**
     * TCP transport. close, getStatus, open and the socket write inside write each run on a new
     * thread that the caller joins at once, so the caller still blocks while the socket I/O runs
     * off its thread; Android throws NetworkOnMainThreadException for socket I/O on the main
     * thread. Results come back through the *Res fields.
     */
    private class LanInterface extends DeviceInterface{
        private final String LOG_TAG = "PrinterDeviceTmT88.Lan";
        /**
         * TIMEOUT is used twice: as the socket read timeout in milliseconds, and divided by the 5
         * ms sleep as the retry limit, 1000 / 5 = 200 empty reads before a status query gives up
         * with -109.
         */
        private static final int TIMEOUT = 1000;
        private static final int TIMEOUT_SLEEPTIME = 5;
        private static final int TIMEOUT_MAXCNT = TIMEOUT / TIMEOUT_SLEEPTIME;
        InetAddress mIp;
        int mPort = 0;
        private Socket mSocket = null;
        private BufferedOutputStream mOut = null;
        private BufferedInputStream mIn = null;
        /**
         * Result slots are written by the worker threads and read after join(), and join() makes
         * the worker's writes visible to the caller. If the join is interrupted, whatever the slot
         * holds at that moment is returned.
         */
        private int openRes = 0;
        private int closeRes = 0;
        private int getStatusRes = 0;
        private int writeRes = 0;
        public LanInterface(InetAddress ip, int port){
            super();
            mIp = ip;
            mPort = port;
        }
        /**
         * Returns -2 when no socket is open, and 0 otherwise. Flush and close failures are only
         * logged. Every reference is nulled, so a later write sees the device as closed and a
         * later open starts from scratch.
         */
        public int close(){
            closeRes = 0;
            Thread closeThread = new Thread() {
                @Override
                public void run() {
                    if (mSocket == null) {
                        Log.e(LOG_TAG, "The device is not open.");
                        closeRes = -2;
                    } else {
                        if (mOut != null) {
                            try {
                                // Flushing first sends any bytes still held in the buffered stream
                                // before the socket goes away.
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
                }
            };

            closeThread.start();
            try {
                closeThread.join();
            } catch (InterruptedException e) {
                // Do nothing.
            }

            return closeRes;
        }
        /**
         * Sends DLE EOT 3 and maps the first reply byte by priority: bit 0x08 gives -103, else
         * 0x20 gives -116, else 0x40 gives -106, else 0. Example: a reply of 0x28 has both 0x08
         * and 0x20 set and yields -103. Any IOException gives -117, including a read that passes
         * the 1000 ms socket timeout.
         */
        protected int getErrorStatus() {
            int rtnVal = 0;

            if (mOut == null) {
                mLastError = -2;
                Log.e(LOG_TAG, "The device is not open.");
            }

            ByteArrayOutputStream updStatusOs = new ByteArrayOutputStream();
            updStatusOs.write(DLE);
            updStatusOs.write(EOT);
            updStatusOs.write(0x03);

            try {
                // isConnected stays true once the socket has connected, so a dropped link usually
                // shows up as an IOException from the write or read below, giving -117, rather
                // than as -109.
                if(mSocket.isConnected()) {
                    mOut.write(updStatusOs.toByteArray());
                    mOut.flush();
                    int timeoutVal = 0;

                    do {
                        byte[] responseBytes = new byte[10];
                        // read blocks for up to the socket timeout. Only a return of 0 or -1
                        // reaches the retry branch, which counts up to 200 tries 5 ms apart before
                        // reporting -109. Bytes after the first are ignored.
                        int readRet = mIn.read(responseBytes);

                        if(readRet > 0){
                            if ((responseBytes[0] & 0x08) != 0) {
                                rtnVal = -103;
                            } else if ((responseBytes[0] & 0x20) != 0) {
                                rtnVal = -116;
                            } else if ((responseBytes[0] & 0x40) != 0) {
                                rtnVal = -106;
                            }
                            break;
                        } else {
                            try {
                                timeoutVal++;
                                if(TIMEOUT_MAXCNT <= timeoutVal){
                                    rtnVal = -109;
                                    break;
                                }
                                Thread.sleep(TIMEOUT_SLEEPTIME);
                            } catch (InterruptedException e) {
                                // Do nothing.
                            }
                        }
                    } while (true);
                } else {
                    rtnVal = -109;
                }
            } catch(IOException ioe) {
                rtnVal = -117;
            }

            return rtnVal;
        }
        /**
         * Same exchange with DLE EOT 2, tested in the order 0x08 gives -112, 0x04 gives -108, 0x20
         * gives -104, 0x40 gives -117. An IOException also yields -117, so getStatus cannot tell
         * it from the reply bit and goes on to the error query in both cases.
         */
        protected int getOfflineStatus() {
            int rtnVal = 0;

            if (mOut == null) {
                mLastError = -2;
                Log.e(LOG_TAG, "The device is not open.");
            }

            ByteArrayOutputStream updStatusOs = new ByteArrayOutputStream();
            updStatusOs.write(DLE);
            updStatusOs.write(EOT);
            updStatusOs.write(0x02);

            try {
                if(mSocket.isConnected()) {
                    mOut.write(updStatusOs.toByteArray());
                    mOut.flush();
                    int timeoutVal = 0;

                    do {
                        byte[] responseBytes = new byte[10];
                        int readRet = mIn.read(responseBytes);

                        if(readRet > 0){
                            if ((responseBytes[0] & 0x08) != 0) {
                                rtnVal = -112;
                            } else if ((responseBytes[0] & 0x04) != 0) {
                                rtnVal = -108;
                            } else if ((responseBytes[0] & 0x20) != 0) {
                                rtnVal = -104;
                            } else if ((responseBytes[0] & 0x40) != 0) {
                                rtnVal = -117;
                            }
                            break;
                        } else {
                            try {
                                timeoutVal++;
                                if(TIMEOUT_MAXCNT <= timeoutVal){
                                    rtnVal = -109;
                                    break;
                                }
                                Thread.sleep(TIMEOUT_SLEEPTIME);
                            } catch (InterruptedException e) {
                                // Do nothing.
                            }
                        }
                    } while (true);
                } else{
                    rtnVal = -109;
                }
            } catch(IOException ioe) {
                rtnVal = -117;
            }

            return rtnVal;
        }
        /**
         * Same exchange with DLE EOT 4: any bit in 0x60 gives -103, otherwise any bit in 0x0c
         * gives -106. Example: a reply of 0x04 misses 0x60, matches 0x0c and yields -106.
         */
        protected int getPaperStatus() {
            int rtnVal = 0;

            if (mOut == null) {
                mLastError = -2;
                Log.e(LOG_TAG, "The device is not open.");
            }

            ByteArrayOutputStream updStatusOs = new ByteArrayOutputStream();
            updStatusOs.write(DLE);
            updStatusOs.write(EOT);
            updStatusOs.write(0x04);

            try {
                if(mSocket.isConnected()) {
                    mOut.write(updStatusOs.toByteArray());
                    mOut.flush();
                    int timeoutVal = 0;

                    do {
                        byte[] responseBytes = new byte[10];
                        int readRet = mIn.read(responseBytes);

                        if(readRet > 0){
                            if ((responseBytes[0] & 0x60) != 0) {
                                rtnVal = -103;
                            } else if ((responseBytes[0] & 0x0c) != 0) {
                                rtnVal = -106;
                            }
                            break;
                        } else {
                            try {
                                timeoutVal++;
                                if(TIMEOUT_MAXCNT <= timeoutVal){
                                    rtnVal = -109;
                                    break;
                                }
                                Thread.sleep(TIMEOUT_SLEEPTIME);
                            } catch (InterruptedException e) {
                                // Do nothing.
                            }
                        }
                    } while (true);
                } else{
                    rtnVal = -109;
                }
            } catch(IOException ioe) {
                rtnVal = -117;
            }

            return rtnVal;
        }
        /**
         * Same exchange with DLE EOT 1. Only bit 0x08 is tested, and the -108 it gives is what
         * makes getStatus go on to the offline query.
         */
        protected int getPrinterStatus() {
            int rtnVal = 0;

            if (mOut == null) {
                mLastError = -2;
                Log.e(LOG_TAG, "The device is not open.");
            }

            ByteArrayOutputStream updStatusOs = new ByteArrayOutputStream();
            updStatusOs.write(DLE);
            updStatusOs.write(EOT);
            updStatusOs.write(0x01);

            try {
                if(mSocket.isConnected()) {
                    mOut.write(updStatusOs.toByteArray());
                    mOut.flush();
                    int timeoutVal = 0;

                    do {
                        byte[] responseBytes = new byte[10];
                        int readRet = mIn.read(responseBytes);

                        if(readRet > 0){
                            if ((responseBytes[0] & 0x08) != 0) {
                                rtnVal = -108;
                            }
                            break;
                        } else {
                            try {
                                timeoutVal++;
                                if(TIMEOUT_MAXCNT <= timeoutVal){
                                    rtnVal = -109;
                                    break;
                                }
                                Thread.sleep(TIMEOUT_SLEEPTIME);
                            } catch (InterruptedException e) {
                                // Do nothing.
                            }
                        }
                    } while (true);
                } else{
                    rtnVal = -109;
                }
            } catch(IOException ioe) {
                rtnVal = -117;
            }

            return rtnVal;
        }
        /**
         * Chains the queries. A printer status of 0 returns 0 at once, -108 leads to the offline
         * query, and any other nonzero printer result, such as -109 or -117, is reported as -108.
         */
        public int getStatus() {
            getStatusRes = 0;
            Thread getStatusThread = new Thread() {
                @Override
                public void run() {
                    if (mOut == null) {
                        Log.e(LOG_TAG, "The device is not open.");
                        getStatusRes = -2;
                    }
                    else {
                        int printerStatus = getPrinterStatus();
                        if(printerStatus != 0){
                            if(printerStatus == -108){
                                int offlineStatus = getOfflineStatus();
                                // An offline result of -117 leads to the error query. An error
                                // result of -117 becomes -108, and any other result is returned as
                                // is, including 0. Example: printer reply 0x08, offline reply 0x40
                                // and error reply 0x20 give -108, -117 and -116, so -116 is
                                // returned.
                                if(offlineStatus == -117){
                                    int errorStatus = getErrorStatus();
                                    if (errorStatus == -117){
                                        getStatusRes = -108;
                                    } else {
                                        getStatusRes = errorStatus;
                                    }
                                }else{
                                    if (offlineStatus == -104) {
                                        // The paper query still sends its request and reads one
                                        // reply, but its result is discarded; -104 is returned
                                        // whatever it says.
                                        getPaperStatus();
                                        getStatusRes = -104;
                                    } else if (offlineStatus == -112) {
                                        getStatusRes = -112;
                                    } else {
                                        getStatusRes = -108;
                                    }
                                }
                            } else {
                                getStatusRes = -108;
                            }
                        } else {
                            getStatusRes = 0;
                        }
                    }
                }
            };

            getStatusThread.start();
            try {
                getStatusThread.join();
            } catch (InterruptedException e) {
                // Do nothing.
            }

            return getStatusRes;
        }
        public void init() throws IOException {
            // Goes through write(), so it throws when the socket is not open or getStatus is
            // nonzero, and nothing is sent in either case.
            write(initCmd());
        }
        public int open(){
            Thread openThread = new Thread() {
                @Override
                public void run() {
                    try{
                        openRes = 0;
                        // The Socket constructor connects before it returns. A failure throws and
                        // lands in the catch below as -109.
                        mSocket = new Socket(mIp, mPort);
                        if(!mSocket.isConnected()) {
                            mSocket = null;
                            openRes = -109;
                        } else {
                            mOut = new BufferedOutputStream(mSocket.getOutputStream());
                            mIn = new BufferedInputStream(mSocket.getInputStream());
                            // The 1000 ms read timeout bounds every status reply read. TCP_NODELAY
                            // sends the small command packets at once instead of holding them back
                            // to coalesce.
                            mSocket.setSoTimeout(TIMEOUT);
                            mSocket.setTcpNoDelay(true);
                            // A failed handshake closes the socket again from inside this worker.
                            // close() starts and joins its own thread, and openRes keeps the
                            // handshake error.
                            openRes = openInit();
                            if(openRes != 0){
                                close();
                            }
                        }
                    }catch(IOException ioe){
                        openRes = -109;
                    }
                }
            };

            openThread.start();
            try {
                openThread.join();
            } catch (InterruptedException e) {
                // Do nothing.
            }

            return openRes;
        }
        /**
         * Sends only ESC @ and GS a 0 as a connection check, not the full initCmd sequence;
         * code-type and margin setup is left to init(). Returns -109 if the socket is not
         * connected or the write throws.
         */
        protected int openInit(){
            int rtnVal = 0;

            ByteArrayOutputStream initCmdOutputStream = new ByteArrayOutputStream();

            initCmdOutputStream.write(ESC);
            initCmdOutputStream.write('@');

            initCmdOutputStream.write(GS);
            initCmdOutputStream.write('a');
            initCmdOutputStream.write(0x00);

            try {
                if (mSocket.isConnected()) {
                    mOut.write(initCmdOutputStream.toByteArray());
                    mOut.flush();
                } else {
                    rtnVal = -109;
                }
            }catch(IOException e){
                rtnVal = -109;
            }

            return rtnVal;
        }
        /**
         * An empty array returns 0 without touching the socket. Otherwise the bytes go through
         * write() in one piece, status check included, and a failure is reported as getLastError()
         * instead of an exception.
         */
        public int setImage(byte[] img){
            int rtnVal = 0;

            if(img.length == 0) {
                rtnVal = 0;
            } else {
                try {
                    write(img);
                } catch (IOException e) {
                    rtnVal = getLastError();
                }
            }

            return rtnVal;
        }
        /**
         * Steps in order: an open check that sets -2, empty data ignored, a full getStatus chain
         * whose nonzero result is stored in mLastError and thrown, and only then the socket write
         * on its own thread.
         */
        public void write(byte[] data) throws IOException {
            if (mOut == null) {
                mLastError = -2;
                throw new IOException("The device is not open.");
            } else {
                if(data.length != 0){
                    // Every call runs the status chain before sending, which costs one to three
                    // request and reply round trips per write.
                    int status = getStatus();
                    if(status == 0){
                        writeRes = 0;
                        Thread writeThread = new Thread() {
                            @Override
                            public void run() {
                                if(mSocket.isConnected()) {
                                    try {
                                        // The anonymous thread captures data, so the parameter
                                        // must stay effectively final. An IOException here is
                                        // printed and recorded as -109 in writeRes.
                                        mOut.write(data);
                                        mOut.flush();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        writeRes = -109;
                                    }
                                }
                            }
                        };

                        writeThread.start();
                        try {
                            writeThread.join();
                        } catch (InterruptedException e) {
                            // Do nothing.
                        }
                        // -109 is the only value the worker assigns besides the reset to 0, so
                        // this single test covers a failed socket write.
                        if(writeRes == -109){
                            mLastError = writeRes;
                            throw new IOException("Device connect error.");
                        }
                     } else {
                        mLastError = status;
                        throw new IOException("Device status error.");
                    }
                }
            }
        }
    }

    /**
     * Serial transport over SerialCom. Unlike the LAN path, calls run on the calling thread,
     * negative SerialCom codes are passed through as they are, and data goes out in chunks of at
     * most 200 bytes. Each chunk waits for DSR first and is followed by getEndStatus.
     */
    private class SerialInterface extends DeviceInterface{
        private final String LOG_TAG = "PrinterDeviceTmT88.Serial";
        private static final int TIMEOUT_SLEEPTIME = 5;
        /**
         * 200 polls 5 ms apart give about one second of waiting before -109, the same retry budget
         * as the LAN path.
         */
        private static final int TIMEOUT_MAXCNT = 200;
        public SerialCom mCom;
        public int mPort;
        public int mBaudRate;
        public int mBitLen;
        public int mParityBit;
        public int mStopBit;
        public int mFlowCntl;
        public SerialInterface(int port, int baudRate, int bitLen, int parityBit, int stopBit, int flowCntl){
            super();
            mPort = port;
            mBaudRate = baudRate;
            mBitLen = bitLen;
            mParityBit = parityBit;
            mStopBit = stopBit;
            mFlowCntl = flowCntl;
        }
        /**
         * open() creates a fresh SerialCom each time; it becomes mCom only after open and connect
         * both succeed.
         */
        private SerialCom getDeviceInstance() {
            return new SerialCom();
        }
        /**
         * Same ESC @ and GS a 0 handshake as the LAN path. The writeData code is returned
         * unchanged and is only logged when nonzero.
         */
        private int openInit(){
            int rtnVal = 0;

            ByteArrayOutputStream initCmdOutputStream = new ByteArrayOutputStream();

            initCmdOutputStream.write(ESC);
            initCmdOutputStream.write('@');

            initCmdOutputStream.write(GS);
            initCmdOutputStream.write('a');
            initCmdOutputStream.write(0x00);

            byte[] initCmdArray = initCmdOutputStream.toByteArray();

            rtnVal = mCom.writeData(initCmdArray, initCmdArray.length);

            if(rtnVal != 0) {
                Log.e(LOG_TAG, "writeData() error " + rtnVal);
            }

            return rtnVal;
        }
        /**
         * Calls setControl(0), disconnectCom and close, then clears mCom whatever the results.
         * resClose is returned only when both steps failed, otherwise resCtrl: setControl 0 with
         * close -5 returns 0, and setControl -3 with close 0 returns -3.
         */
        public int close(){
            int rtnVal = 0;

            if (mCom == null) {
                // Already closed
                rtnVal = -2;
            } else {
                int resCtrl = mCom.setControl(0);
                if (resCtrl != 0) {
                    Log.e(LOG_TAG, "setControl() error " + resCtrl);
                } else {
                    resCtrl = 0;
                }
                mCom.disconnectCom();
                int resClose = mCom.close();
                if (resClose != 0 && resCtrl != 0) {
                    rtnVal = resClose;
                } else {
                    rtnVal = resCtrl;
                }
                mCom = null;
            }

            return rtnVal;
        }
        /**
         * Same request and bit mapping as the LAN version. A nonzero writeData code is returned as
         * is, a read of 0 bytes is retried up to 200 times 5 ms apart before -109, and a negative
         * readData code ends the loop and is returned unchanged.
         */
        protected int getErrorStatus() {
            int rtnVal = 0;

            if (mCom == null) {
                mLastError = -2;
                Log.e(LOG_TAG, "The device is not open.");
            }

            ByteArrayOutputStream updStatusOs = new ByteArrayOutputStream();
            updStatusOs.write(DLE);
            updStatusOs.write(EOT);
            updStatusOs.write(0x03);

            byte[] updStatusArray = updStatusOs.toByteArray();
            rtnVal = mCom.writeData(updStatusArray, updStatusArray.length);

            if(rtnVal != 0) {
                Log.e(LOG_TAG, "writeData() error " + rtnVal);
            } else {
                int timeoutVal = 0;
                do {
                    byte[] responseBytes = new byte[10];
                    int readRet = mCom.readData(responseBytes);
                    if (readRet > 0) {
                        rtnVal = 0;
                        if ((responseBytes[0] & 0x08) != 0) {
                            rtnVal = -103;
                        } else if ((responseBytes[0] & 0x20) != 0) {
                            rtnVal = -116;
                        } else if ((responseBytes[0] & 0x40) != 0) {
                            rtnVal = -106;
                        }
                        break;
                    } else if(readRet == 0) {
                        try {
                            timeoutVal++;
                            if(TIMEOUT_MAXCNT <= timeoutVal){
                                rtnVal = -109;
                                break;
                            }
                            Thread.sleep(TIMEOUT_SLEEPTIME);
                        } catch (InterruptedException e) {
                            // Do nothing.
                        }
                    } else {
                        rtnVal = readRet;
                        break;
                    }
                } while (true);
            }

            return rtnVal;
        }
        /**
         * Same bit order as the LAN offline query. Here -117 comes only from reply bit 0x40,
         * because read failures pass through as SerialCom's own codes.
         */
        protected int getOfflineStatus() {
            int rtnVal = 0;

            if (mCom == null) {
                mLastError = -2;
                Log.e(LOG_TAG, "The device is not open.");
            }

            ByteArrayOutputStream updStatusOs = new ByteArrayOutputStream();
            updStatusOs.write(DLE);
            updStatusOs.write(EOT);
            updStatusOs.write(0x02);

            byte[] updStatusArray = updStatusOs.toByteArray();
            rtnVal = mCom.writeData(updStatusArray, updStatusArray.length);

            if(rtnVal != 0) {
                Log.e(LOG_TAG, "writeData() error " + rtnVal);
            } else {
                int timeoutVal = 0;
                do {
                    byte[] responseBytes = new byte[10];
                    int readRet = mCom.readData(responseBytes);
                    if (readRet > 0) {
                        rtnVal = 0;
                        if ((responseBytes[0] & 0x08) != 0) {
                            rtnVal = -112;
                        } else if ((responseBytes[0] & 0x04) != 0) {
                            rtnVal = -108;
                        } else if ((responseBytes[0] & 0x20) != 0) {
                            rtnVal = -104;
                        } else if ((responseBytes[0] & 0x40) != 0) {
                            rtnVal = -117;
                        }
                        break;
                    } else if(readRet == 0) {
                        try {
                            timeoutVal++;
                            if(TIMEOUT_MAXCNT <= timeoutVal){
                                rtnVal = -109;
                                break;
                            }
                            Thread.sleep(TIMEOUT_SLEEPTIME);
                        } catch (InterruptedException e) {
                            // Do nothing.
                        }
                    } else {
                        rtnVal = readRet;
                        break;
                    }
                } while (true);
            }

            return rtnVal;
        }
        /**
         * Same paper bit mapping as the LAN version, with SerialCom codes passed through as in the
         * other serial queries.
         */
        protected int getPaperStatus() {
            int rtnVal = 0;

            if (mCom == null) {
                mLastError = -2;
                Log.e(LOG_TAG, "The device is not open.");
            }

            ByteArrayOutputStream updStatusOs = new ByteArrayOutputStream();
            updStatusOs.write(DLE);
            updStatusOs.write(EOT);
            updStatusOs.write(0x04);

            byte[] updStatusArray = updStatusOs.toByteArray();
            rtnVal = mCom.writeData(updStatusArray, updStatusArray.length);

            if(rtnVal != 0) {
                Log.e(LOG_TAG, "writeData() error " + rtnVal);
            } else {
                int timeoutVal = 0;
                do {
                    byte[] responseBytes = new byte[10];
                    int readRet = mCom.readData(responseBytes);
                    if (readRet > 0) {
                        rtnVal = 0;
                        if ((responseBytes[0] & 0x60) != 0) {
                            rtnVal = -103;
                        } else if ((responseBytes[0] & 0x0c) != 0) {
                            rtnVal = -106;
                        }
                        break;
                    } else if(readRet == 0) {
                        try {
                            timeoutVal++;
                            if(TIMEOUT_MAXCNT <= timeoutVal){
                                rtnVal = -109;
                                break;
                            }
                            Thread.sleep(TIMEOUT_SLEEPTIME);
                        } catch (InterruptedException e) {
                            // Do nothing.
                        }
                    } else {
                        rtnVal = readRet;
                        break;
                    }
                } while (true);
            }

            return rtnVal;
        }
        /**
         * Only bit 0x08 is tested. A SerialCom write or read failure comes back as that code,
         * which getStatus then returns unchanged.
         */
        protected int getPrinterStatus() {
            int rtnVal = 0;

            if (mCom == null) {
                mLastError = -2;
                Log.e(LOG_TAG, "The device is not open.");
            }

            ByteArrayOutputStream updStatusOs = new ByteArrayOutputStream();
            updStatusOs.write(DLE);
            updStatusOs.write(EOT);
            updStatusOs.write(0x01);

            byte[] updStatusArray = updStatusOs.toByteArray();
            rtnVal = mCom.writeData(updStatusArray, updStatusArray.length);

            if(rtnVal != 0) {
                Log.e(LOG_TAG, "writeData() error " + rtnVal);
            } else {
                int timeoutVal = 0;
                do {
                    byte[] responseBytes = new byte[10];
                    int readRet = mCom.readData(responseBytes);
                    if (readRet > 0) {
                        rtnVal = 0;
                        if ((responseBytes[0] & 0x08) != 0) {
                            rtnVal = -108;
                        }
                        break;
                    } else if(readRet == 0) {
                        try {
                            timeoutVal++;
                            if(TIMEOUT_MAXCNT <= timeoutVal){
                                rtnVal = -109;
                                break;
                            }
                            Thread.sleep(TIMEOUT_SLEEPTIME);
                        } catch (InterruptedException e) {
                            // Do nothing.
                        }
                    } else {
                        rtnVal = readRet;
                        break;
                    }
                } while (true);
            }

            return rtnVal;
        }
        /**
         * Same chain as the LAN version, with two differences. An offline -117 returns the error
         * query result directly, so -117 or 0 can pass through. A printer result other than 0 or
         * -108, such as -109 or a SerialCom code, is returned unchanged instead of being mapped to
         * -108.
         */
        public int getStatus() {
            int rtnVal;

            if (mCom == null) {
                Log.e(LOG_TAG, "The device is not open.");
                rtnVal = -2;
            } else {
                int printerStatus = getPrinterStatus();
                if(printerStatus != 0){
                    if(printerStatus == -108){
                        int offlineStatus = getOfflineStatus();
                        if(offlineStatus == -117){
                            rtnVal = getErrorStatus();
                        } else {
                            if (offlineStatus == -104) {
                                getPaperStatus();
                                rtnVal = -104;
                            } else if (offlineStatus == -112) {
                                rtnVal = -112;
                            } else {
                                rtnVal = -108;
                            }
                        }
                    } else {
                        rtnVal = printerStatus;
                    }
                } else {
                    rtnVal = printerStatus;
                }
            }

            return rtnVal;
        }
        public void init() throws IOException {
            // Sent through write(), which chunks the bytes and waits for DSR. The printer status
            // is checked only while DSR is off, not up front as on the LAN path.
            write(initCmd());
        }
        public int open(){
            int resConnect = 0;

            SerialCom com = getDeviceInstance();
            // Opening and connecting are two steps. A connect failure closes the port again and
            // returns the connect code, and mCom stays null.
            int resOpen = com.open(mPort, 1,"localhost");
            if (resOpen != 0) {
                Log.e(LOG_TAG, "open() error " + resOpen);
                resConnect = resOpen;
            } else {
                resConnect = com.connectCom(mBaudRate, mBitLen, mParityBit, mStopBit, mFlowCntl);
                if (resConnect != 0) {
                    com.close();
                }
            }

            if (resConnect == 0) {
                // mCom is set before setControl(9) and openInit so that close() can release the
                // port if either one fails. The close result is discarded, and the setControl or
                // openInit code is returned.
                mCom = com;
                int rtnVal = mCom.setControl(9);
                if (rtnVal != 0) {
                    Log.e(LOG_TAG, "setControl() error " + rtnVal);
                } else {
                    rtnVal = openInit();
                    if(rtnVal == 0){
                        return rtnVal;
                    }
                }
                close();
                return rtnVal;
            } else{
                return resConnect;
            }
        }
        /**
         * Empty input returns 0. Otherwise a nonzero getStatus is stored in mLastError and
         * returned before anything is sent; with mCom null that status is -2.
         */
        public int setImage(byte[] img){
            int rtnVal;

            if(img.length == 0) {
                rtnVal = 0;
                return rtnVal;
            }

            rtnVal = getStatus();
            if (rtnVal != 0) {
                mLastError = rtnVal;
                return mLastError;
            }

            for (int i = 0, count = img.length; i < count;) {
                int loopCnt = 0;
                do {
                    // Status is an inner class of SerialCom, hence mCom.new, and the one-element
                    // array carries the filled object back. The loop waits for DSR for up to 200
                    // polls 5 ms apart, then gives -109.
                    SerialCom.Status[] status = { mCom.new Status() };
                    rtnVal = mCom.getStatus(status);
                    if (rtnVal != 0) {
                        // When the port status read fails, a nonzero result of the printer status
                        // chain is reported instead of the port error code.
                        mLastError = getStatus();
                        if (mLastError == 0) {
                            mLastError = rtnVal;
                        }
                        return mLastError;
                    } else {
                        if (status[0].DSR != false) {
                            break;
                        }
                    }

                    loopCnt++;
                    if (loopCnt >= TIMEOUT_MAXCNT) {
                        mLastError = -109;
                        return mLastError;
                    } else {
                        try {
                            Thread.sleep(TIMEOUT_SLEEPTIME);
                        } catch (InterruptedException e) {
                            // Do nothing.
                        }
                    }
                } while (true);

                // loopCnt is reused as the remaining byte count, and chunks are capped at 200.
                // Example: 450 bytes go out as 200, 200 and 50, each followed by getEndStatus. Any
                // nonzero code stops the send, leaves the rest unsent and is stored in mLastError.
                int outlen = loopCnt = count - i;
                if (loopCnt > 200) {
                    outlen = 200;
                }

                byte[] data = new byte[outlen];
                System.arraycopy(img, i, data, 0, outlen);

                rtnVal = mCom.writeData(data, data.length);
                if (rtnVal != 0) {
                    Log.e(LOG_TAG, "writeData() error " + rtnVal);
                    mLastError = rtnVal;
                    return mLastError;
                }
                rtnVal = mCom.getEndStatus();
                if (rtnVal != 0) {
                    Log.e(LOG_TAG, "getEndStatus() error " + rtnVal);
                    mLastError = rtnVal;
                    return mLastError;
                }
                i += outlen;
            }

            return 0;
        }
        /**
         * An unopened port throws with mLastError set to -2, and empty data sends nothing. Every
         * failure is thrown as an IOException, with the code left in mLastError.
         */
        public void write(byte[] data) throws IOException {
            if (mCom == null) {
                mLastError = -2;
                throw new IOException("The device is not open.");
            } else {
                if (data.length == 0) {
                    // do nothing
                } else {
                    for (int i = 0, count = data.length; i < count;) {
                        int rtnVal;
                        int loopCnt = 0;

                        // Wait until the DSR line is on
                        do{
                            int[] retCtrl = new int[1];
                            mCom.getControl(retCtrl);
                            // A nonzero result under mask 2 counts as DSR on. While it is off, a
                            // nonzero printer status aborts at once; otherwise the poll repeats up
                            // to 200 times before -109.
                            if((retCtrl[0] & 2) != 0) {
                                break;
                            }
                            rtnVal = getStatus();
                            if ( rtnVal != 0 ) {
                                mLastError = rtnVal;
                                throw new IOException("Device status error.");
                            }

                            loopCnt++;
                            if ( loopCnt >= TIMEOUT_MAXCNT ) {
                                mLastError = -109;
                                throw new IOException("Device DSR off.");
                            } else {
                                try {
                                    Thread.sleep(TIMEOUT_SLEEPTIME);
                                } catch ( InterruptedException e ) {
                                    // Do nothing.
                                }
                            }
                        }while(true);

                        int outlen = loopCnt = count - i;
                        if (loopCnt > 200) {
                            outlen = 200;
                        }
                        byte[] outData = new byte[outlen];
                        System.arraycopy(data, i, outData, 0, outlen);

                        rtnVal = mCom.writeData(outData, outData.length);
                        if (rtnVal != 0) {
                            Log.e(LOG_TAG, "writeData() error " + rtnVal);
                            mLastError = rtnVal;
                            // The -8 code is kept as it is. Any other writeData code gives way to
                            // a nonzero printer status, so the caller sees the printer condition
                            // when one is reported. Example: writeData -5 with status -104 leaves
                            // -104.
                            if(rtnVal != -8){
                                rtnVal = getStatus();
                                if (rtnVal != 0) {
                                    mLastError = rtnVal;
                                }
                            }
                            throw new IOException();
                        }
                        rtnVal = mCom.getEndStatus();
                        if (rtnVal != 0) {
                            Log.e(LOG_TAG, "getEndStatus() error " + rtnVal);
                            // Same rule as the write error: -8 stays, and other codes are replaced
                            // by a nonzero printer status.
                            if ( rtnVal == -8 ) {
                                mLastError = rtnVal;
                            } else {
                                mLastError = rtnVal;
                                rtnVal = getStatus();
                                if (rtnVal != 0) {
                                    mLastError = rtnVal;
                                }
                            }

                            throw new IOException();
                        }
                        i += outlen;
                    }
                }
            }
        }
    }

    /**
     * ASCII control bytes that start the command sequences above. DLE followed by EOT forms the
     * status request that every query sends.
     */
    private static final byte ESC = 0x1B;
    private static final byte DLE = 0x10;
    private static final byte EOT = 0x04;
    private static final byte GS = 0x1D;
    private static final byte FS = 0x1C;
}
