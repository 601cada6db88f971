/*
 * Sends ESC/POS bytes to a printer over one of two transports, chosen by which constructor runs.
 * The public open, close, write and read methods forward to deviceIf: a SerialInterface for a
 * serial port, or a LanInterface for a TCP socket. The serial path opens the port, sets the line
 * settings and control lines and records the buffer sizes; write then sends data in pieces no
 * larger than the send buffer and waits for each to finish. The LAN path runs each socket
 * operation on a new thread and joins it before returning, passing results back through fields.
 * Both return 0 on success and -2 when the device was not opened.
 */
package jp.co.dradania.vx.framework.device.lineprintertools;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;

import jp.co.dradania.vx.framework.device.SerialCom;

/*
 * ESC/POS用デバイス制御
 */
public class PrinterDeviceEscPos {

    // デバイスI/F
    DeviceInterface deviceIf;

    // シリアル接続
    public PrinterDeviceEscPos(int port, int baudRate, int bitLen, int parityBit, int stopBit, int flowCntl) {
        // Port settings are only stored here; no port is touched until open().
        deviceIf = new SerialInterface(port, baudRate, bitLen, parityBit, stopBit, flowCntl);
    }

    // LAN接続
    public PrinterDeviceEscPos(InetAddress mIP, int port) {
        // No connection is made here; the socket is created in open().
        deviceIf = new LanInterface(mIP, port);
    }


    // 開く
    public int open(){
        // Return codes come straight from the chosen transport, so serial and LAN errors use
        // different sources: SerialCom codes versus -109 for socket failures.
        return deviceIf.open();
    }

    // 閉じる
    public int close(){
        return deviceIf.close();
    }

    // 書き込み
    public int write(byte[] data) {
        return deviceIf.write(data);
    }

    // 読み込み
    public int read(byte[] recvBuf) {
        return deviceIf.read(recvBuf);
    }

    /**
     * デバイスインタフェース
     *
     */
    private abstract class DeviceInterface {
        // 開く
        public abstract int open();
        // 閉じる
        public abstract int close();
        // 書き込み
        public abstract int write(byte[] data);
        // 読み込み
        public abstract int read(byte[] recvBuf);
    }


    /**
     * シリアルデバイス
     *
     */
    private class SerialInterface extends DeviceInterface {
        private final String LOG_TAG = "PrinterDeviceEscPos.Serial";

        // ポートオブジェクト
        public SerialCom     mCom;
        // 設定値保持用
        public int mPort;
        public int mBaudRate;
        public int mBitLen;
        public int mParityBit;
        public int mStopBit;
        public int mFlowCntl;
        // バッファサイズ
        private int mSendBuffSize;
        private int mRecvBuffSize;

        public  SerialInterface(int port, int baudRate, int bitLen, int parityBit, int stopBit, int flowCntl){
            // 設定値を残しておく
            mPort = port;
            mBaudRate = baudRate;
            mBitLen = bitLen;
            mParityBit = parityBit;
            mStopBit = stopBit;
            mFlowCntl = flowCntl;

            // バッファサイズ初期化
            mSendBuffSize = 0;
            mRecvBuffSize = 0;
        }

        // 開く
        @Override
        public int open() {
            // ポートを開く
            SerialCom serialCom = new SerialCom();
            // ポート番号指定OPEN、固定
            String useCom = "localhost";
            // Opening uses a fixed count of 1 and a fixed host string, and the port number comes
            // from the constructor.
            int openCnt = 1;
            int ret = serialCom.open(mPort, openCnt, useCom);
            // When the port fails to open, connectCom is skipped and the error is returned after
            // logging.
            if(ret!=0)
            {
                Log.e(LOG_TAG,"open() error "+ret);
            }
            else{
                // ポート設定
                ret = serialCom.connectCom(mBaudRate, mBitLen, mParityBit, mStopBit, mFlowCntl);
            }

            // 成功ならmComに保持
            if (ret == 0) {
                // mCom is set before the remaining setup, because close() needs it when one of the
                // later steps fails.
                mCom = serialCom;

                // 制御線を設定
                ret = mCom.setControl(9);
                if(ret!=0){
                    Log.e(LOG_TAG,"Open error at setControl() "+ret);
                    close();
                    return ret;
                }

                /*
                 * 送信・受信バッファサイズを取得
                 */
                int[] bufSize = new int[1];

                // The same one-slot array is reused for both sizes; each value is copied out
                // before the next call overwrites it.
                ret = mCom.getSendBufferSize(bufSize);
                if (ret != 0) {
                    Log.e(LOG_TAG,"Open error at getSendBufferSize() "+ret);
                    close();
                    return ret;
                } else {
                    mSendBuffSize = bufSize[0];
                }

                ret = mCom.getRecvBufferSize(bufSize);
                if (ret != 0) {
                    Log.e(LOG_TAG,"Open error at getRecvBufferSize() "+ret);
                    close();
                    return ret;
                } else {
                    mRecvBuffSize = bufSize[0];
                }
            }

            return ret;
        }

        // 閉じる
        @Override
        public int close() {
            int ret = 0;
            int retTmp = 0;

            // This also guards a second close(), since mCom is cleared at the end.
            if(mCom==null){
                // 未オープン
                return -2;
            }

            // 制御線を解除
            retTmp = mCom.setControl(0);
            if(retTmp!=0){
                // エラーはログに出力
                Log.e(LOG_TAG,"Close error at setControl() "+retTmp);
                // A control-line failure is kept as the result, but the port is still disconnected
                // and closed.
                ret = retTmp;
            }

            // 切断
            mCom.disconnectCom();
            // ポートを閉じる
            retTmp = mCom.close();
            // A close failure replaces the result only when setControl also failed. Example:
            // setControl -3 and close -5 give -5, while setControl 0 and close -5 give 0.
            if(retTmp!=0){
                // setControlも失敗している場合のみクローズの結果を返す
                if(ret!=0){
                    ret = retTmp;
                }
            }
            // 解放
            mCom = null;
            // 送信・受信バッファサイズをクリア
            mRecvBuffSize = 0;
            // Clearing the sizes makes a reopen read them again from the port.
            mSendBuffSize = 0;

            return ret;
        }

        // 書き込み
        @Override
        public int write(byte[] data) {
            int ret = 0;

            /**
             * 書き込みの前にオープン確認
             */
            if(mCom==null){
                // 未オープン
                return -2;
            }

            // An empty array returns 0 before any control-line check.
            if(data.length==0){
                return 0;
            }

            int idx = 0;
            int size = 0;

            // The data goes out in pieces no larger than the send buffer. Example: 1200 bytes with
            // a 512-byte buffer go as 512, 512 and 176, and idx advances by each piece's size.
            for(idx = 0; idx < data.length; idx += size) {
                // 送信できる状態か確認する
                int[] dtrSt = new int[1];

                ret = mCom.getControl(dtrSt);
                if (ret != 0) {
                    return ret;
                }
                // Before each piece, bit value 2 of the control state must be set; if it is not,
                // sending stops with -112 and earlier pieces stay sent.
                if ((dtrSt[0] & 2) == 0) {
                    return -112;
                }
                // バッファからあふれる状態の場合をみる
                if ((data.length - idx) > mSendBuffSize) {
                    // 残りが超える場合は送信バッファサイズ分のみ
                    size = mSendBuffSize;
                } else {
                    size = data.length - idx;
                }
                // 送信用に切り出す
                byte[] buf = new byte[size];
                System.arraycopy(data, idx, buf, 0, size);

                ret = mCom.writeData(buf, buf.length);
                if(ret!=0){
                    return ret;
                }

                // 送り出したあとは送信完了を待つ
                ret = mCom.getEndStatus();
                if (ret!=0){
                    return ret;
                }
            }
            // 送り出し完了を待ってから
            return ret;
        }

        // 読み込み
        @Override
        public int read(byte[] readBuf) {
            /**
             * 読み取りの前にオープン確認
             */
            if(mCom==null){
                return -2;
            }

            // バッファがnullの場合はエラー
            if(readBuf==null){
                return -1;
            }
            return mCom.readData(readBuf);
        }

    }


    /**
     * TCP/IPデバイス
     *
     */
    private class LanInterface extends DeviceInterface {
        /**
         * Results of the worker threads are kept in the fields below. The caller reads them after
         * join(), which makes the worker's writes visible to it.
         */
        private final String LOG_TAG = "PrinterDeviceEscPos.Lan";

        // タイムアウト値(ms)
        private final static int SOCKET_TIMEOUT = 1000;

        // ソケット
        private Socket     mSocket = null;
        // 送受信ストリーム
        private BufferedOutputStream mOut = null;
        private BufferedInputStream  mIn  = null;

        // 非同期実行結果
        private int openRes = 0;
        private int closeRes = 0;
        private int writeRes = 0;
        private int readRes = 0;

        // 接続情報保持用
        private InetAddress mIp;
        private int         mPort;

        // 読み込みバッファ
        private ByteBuffer readBuffer = null;

        // コンストラクタ
        public LanInterface(InetAddress ip, int port){
            this.mIp = ip;
            this.mPort = port;
        }

        // LAN接続（ソケットオープン）
        @Override
        public int open() {
            // ソケット接続 ※ネットワーク接続UIスレッドで処理してはいけない
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        // The result is reset first so that a success leaves 0; any IOException
                        // from connecting or stream setup sets -109.
                        openRes = 0;

                        // ソケット取得
                        mSocket = new Socket(mIp, mPort);

                        // 接続後の処理 ストリームを取得
                        // 接続OKかどうか確認
                        if( !mSocket.isConnected()) {
                            // NG
                            mSocket = null;
                            // With no socket kept, a later write or read finds mOut or mIn null
                            // and returns -2.
                            openRes = -109;

                            return;
                        }

                        mOut = new BufferedOutputStream(mSocket.getOutputStream());
                        mIn  = new BufferedInputStream(mSocket.getInputStream());
                        // The one-second timeout applies to reads only, so read() gives up after
                        // that long without data.
                        mSocket.setSoTimeout(SOCKET_TIMEOUT);			// タイムアウト(受信時)を設定
                        mSocket.setTcpNoDelay(true);					// パケット速やか送信

                        // エラーがあった場合
                        if (openRes != 0) {
                            // 閉じる
                            close();
                            return;
                        }

                    } catch (IOException e) {
                        openRes = -109;
                    }
                }
            };
            // The caller blocks until the thread ends, so open() is synchronous even though the
            // socket work runs on another thread.
            thread.start();

            // スレッド終了待ち
            try {
                // An interrupt is ignored, and whatever openRes holds at that point is returned.
                thread.join();
            } catch (InterruptedException e) {
            }

            // 非同期実行結果を返す
            return openRes;
        }

        // 閉じる
        @Override
        public int close() {
            // 結果を初期化
            closeRes = 0;

            // Only calling on a closed socket gives a nonzero result, -2. Flush and close errors
            // are logged but still return 0.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    // Disconnect処理
                    if (mSocket == null) {
                        // 未接続でコールされた
                        closeRes = -2;
                        Log.e(LOG_TAG, "The device is not open.");
                        return;
                    }

                    // 送信ストリームのクローズ
                    if (mOut != null) {
                        try {
                            // Buffered output is flushed before closing, so bytes still in the
                            // buffer are sent before the stream closes.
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
                    // 受信ストリームのクローズ
                    if (mIn != null) {
                        try {
                            mIn.close();
                        } catch (IOException e) {
                            Log.e(LOG_TAG, "Stream close error.");
                        }
                        mIn = null;
                    }
                    // ソケットのクローズ
                    try {
                        mSocket.close();
                    } catch (IOException e) {
                        Log.e(LOG_TAG, "Socket close error.");
                    }
                    // Clearing the socket makes a second close() return -2.
                    mSocket = null;
                }
            };
            thread.start();


            // スレッド終了待ち
            try {
                thread.join();
            } catch (InterruptedException e) {
            }

            return closeRes;
        }

        // 書き込み
        @Override
        public int write(final byte[] data) {
            // mOut is set only by a successful open() and cleared by close(), so it stands for the
            // open state.
            if (mOut == null) {
                return -2;
            }

            // An empty array returns 0 without starting a thread.
            if (data.length == 0) {
                return 0;
            }
            // 送信
            writeRes = 0;

            // ※ネットワーク接続UIスレッドで処理してはいけない
            Thread thread = new Thread() {
                @Override
                public void run() {
                    // If the socket reports it is not connected, nothing is sent and writeRes
                    // stays 0.
                    if( !mSocket.isConnected()) {
                        return;
                    }

                    try {
                        mOut.write(data);
                        // Flushing right away pushes the bytes out before join() returns, since
                        // they would otherwise wait in the buffered stream.
                        mOut.flush();
                    } catch (IOException e) {
                        e.printStackTrace();
                        writeRes = -109;
                        return;
                    }
                }
            };
            thread.start();

            // スレッド終了待ち
            try {
                thread.join();
            } catch (InterruptedException e) {
            }

            // The result is 0 after a full write and -109 after an IOException.
            return writeRes;
        }

        // 読み込み
        @Override
        public int read(byte[] recvBuf) {
            if (mIn == null) {
                return -2;
            }

            // readRes works both as a byte count and as an error code; it starts at 0 on every
            // call.
            readRes = 0;

            // ByteBufferのバッファの準備
            readBuffer = ByteBuffer.allocate(recvBuf.length);

            // ※ネットワーク接続UIスレッドで処理してはいけない
            Thread thread = new Thread() {
                @Override
                public void run() {
                    if( !mSocket.isConnected()) {
                        return;
                    }

                    try {
                        int size;
                        byte[] buf = new byte[256];

                        // A single read takes at most min(256, recvBuf.length) bytes. Example: a
                        // 100-byte buffer with 40 bytes waiting reads 40, so read() returns 40 and
                        // copies 40 bytes.
                        size = mIn.read(buf, 0, Math.min(buf.length, readBuffer.capacity()));

                        // The read length is already capped by capacity, so this check does not
                        // change a size that came from the read above.
                        if (readBuffer.capacity() < size) {
                            size = readBuffer.capacity();
                        }

                        // A size of -1 at end of stream is skipped, so the result stays 0 and no
                        // bytes are copied.
                        if (size >= 0) {
                            readRes += size;
                            readBuffer.put(buf, 0, size);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A read timeout is an IOException too, so waiting past SOCKET_TIMEOUT
                        // also gives -109.
                        readRes = -109;
                    } finally {
                        // flip() runs in every case so the copy loop below reads only the bytes
                        // that were put into the buffer.
                        readBuffer.flip();
                    }
                }
            };
            thread.start();

            // スレッド終了待ち
            try {
                thread.join();
            } catch (InterruptedException e) {
            }

            // リターン値は一時保管しておく。
            int result;
            if (readRes != 0) {
                result = readRes;
            } else {
                result = 0;
            }

            // バッファの内容をコピー
            int index = 0;
            // The bytes go to the start of recvBuf; any slots after the count are left as they
            // were.
            while (readBuffer.hasRemaining()) {
                if (index < recvBuf.length) {
                    recvBuf[index++] = readBuffer.get();
                } else {
                    break;
                }
            }

            // The return value is the number of bytes read, 0 when none arrived, or -109 on an I/O
            // error or timeout.
            return result;
        }

    }

}
