/*
 * Talks to a device service over TCP with a 13-byte header followed by a payload. open connects to
 * the given host and sends one request, keeping the socket only if the reply status is 0;
 * writeCommand and close then reuse that socket with the device type, number and open mode that
 * open saved. startEventWatch opens a second socket, sends one request, then reads frames in a
 * loop and hands each one to the registered callback. In open, close and writeCommand each
 * blocking exchange runs on a new thread that the caller joins, and the result comes back through
 * the shared threadresponse field and the th_send/th_recv buffers, so these calls are not meant to
 * overlap.
 */
package jp.co.dradania.vx.framework.device;

import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Queue;

public class DeviceClient {


    /**
     * Receives each event frame read by the watcher thread; it is called on that thread, not on
     * the caller's.
     */
    interface DeviceClientCallback {
        void onDeviceEvent(DeviceClient devClient, byte[] data);    // イベントコールバック
    }


    public static final String TAG = "CasioDeviceClient";

    private static final boolean DEBUG = false;

    private static final String MODEL_SDK = "sdk";
    private static final String MODEL_X86 = "generic_x86";

    /**
     * Header size; the HDR_POS_* offsets below lay out its 13 bytes as version, device type,
     * device number, command, open flag, a 4-byte status and a 4-byte payload length, both
     * big-endian.
     */
    private  static final int   CLIENT_LEN_HDR  = 13;
    private static final int    CLIENT_LEN_64   = 64;
    private static final int    CLIENT_LEN_256  = 256;
    private static final int    CLIENT_LEN_1300 = 1300;
    private static final int    CLIENT_LEN_1500 = 1500;

    private static final int HDR_VER_2 = 2;

    private static final int HDR_POS_PROTOCOL_VER = 0;
    private static final int HDR_POS_DEVICETYPE = 1;
    private static final int HDR_POS_DEVICENO = 2;
    private static final int HDR_POS_CMD = 3;
    private static final int HDR_POS_OPENFLAG = 4;
    private static final int HDR_POS_STATUS = 5;
    private static final int HDR_POS_LENGTH = 9;
    private static final int HDR_POS_DATA = 13;

    /**
     * Read timeout in milliseconds for the exchanges in open, close and writeCommand; the event
     * watcher's first exchange passes 0 instead, which waits without limit.
     */
    private final int socketTimeout = 10000;

    private static final int DEVICE_PORT_DEVSV = 61582;

    private int     fdsave = 0;
    /**
     * Payload byte count copied by the last ChkRecvData call; it keeps its old value when an
     * exchange fails before a reply is parsed.
     */
    private int     responseLen = 0;


    /**
     * Command socket kept open from a successful open until close; null means no device is open.
     */
    Socket  mSocket = null;
    private int mDevtype = 0;
    private int mDevno= 0;
    /**
     * Open mode recorded by open, sent in the open-flag byte of later requests and compared with a
     * new open request to detect conflicts.
     */
    private int mCurrentOpenMode = 0;

    Thread  mActivateCallback;

    /**
     * Socket of the event watcher, kept so stopEventWatch can close it from another thread.
     */
    Socket mWatchingSocket;

    DeviceClientCallback mDCC;

    Queue<byte[]>   mEventQueue;


    Thread  mServiceWatcher;


    //. スレッド処理用変数を定義
    private byte[]  th_send;
    private byte[]  th_recv;
    private byte[]  th_evsend;
    private byte[]  th_evrecv;

    /**
     * Result handed back from a worker thread; it is read only after join, which makes the
     * worker's write visible to the caller.
     */
    private int     threadresponse;


    /**
     * True when MODEL or PRODUCT equals "sdk" in any case, or when MODEL is exactly "generic_x86";
     * open, close and writeCommand then return SUCCESS without touching the network.
     */
    private boolean isAvd()
    {
        boolean sur = Build.MODEL.equalsIgnoreCase( MODEL_SDK ) || Build.PRODUCT.equalsIgnoreCase( MODEL_SDK );
        sur = sur || Build.MODEL.equals( MODEL_X86 );

        return sur;
    }


    /**
     * Fills data with the header, then copies sendDataLen payload bytes after it; data must hold
     * at least 13 + sendDataLen bytes and sendData at least sendDataLen. The status is always sent
     * as 0. For example, cmd 1, type 2, device 1 and flag 1 with no payload give 02 02 01 01 01,
     * four zero bytes, then a zero length.
     */
    private boolean SetSendData( int cmd, int devicetype, int deviceno, int openflag, byte[] sendData, int sendDataLen, byte[] data )
    {
        data[HDR_POS_PROTOCOL_VER] = (byte)HDR_VER_2;
        data[HDR_POS_DEVICETYPE]   = (byte)devicetype;
        data[HDR_POS_DEVICENO]     = (byte)deviceno;
        data[HDR_POS_CMD]          = (byte)cmd;
        data[HDR_POS_OPENFLAG]     = (byte)openflag;
        setInteger( data,HDR_POS_STATUS,0 );
        setInteger( data,HDR_POS_LENGTH,sendDataLen );

        for ( int i = 0; i < sendDataLen; i++ )
        {
            data[13+i] = sendData[i];
        }

        return true;
    }



    /**
     * Picks the reply payload size by command value alone: 256 bytes for 0x03, 1500 for 0x06 and
     * 64 for anything else. Command codes repeat across device types, so an MCR data read, which
     * is also 0x03, gets the 256-byte buffer too.
     */
    private int ChkCommand( int cmd )
    {
        int recvlen = 0;

        switch (cmd)
        {
            case DeviceCommon.DEVICE_CMD_REGIO_GET_CONFIGCOM:
                recvlen = CLIENT_LEN_256;
                break;
            case DeviceCommon.DEVICE_CMD_COM_DATAREAD:
                recvlen = CLIENT_LEN_1500;
                break;
            default :
                recvlen = CLIENT_LEN_64;
        }

        return recvlen;
    }


    /**
     * Returns the reply's status word as the result code and copies the payload into recvData only
     * when that status is 0; responseLen is set from the clamped length field either way. cmd and
     * ret are not read.
     */
    private int ChkRecvData( int cmd, byte[] data, int ret, byte[] recvData )
    {
        int status   = 0;
        status = getInteger( data, HDR_POS_STATUS );
        responseLen = copyLength( getInteger(data, HDR_POS_LENGTH), data, recvData );

        if ( status == 0 )
        {
            for ( int i = 0; i < responseLen ; i++ )
            {
                recvData[i] = data[HDR_POS_DATA + i];
            }
        }

        return status;
    }

    /**
     * Parses event frames the same way as ChkRecvData, but the copied length is not stored in
     * responseLen, so event traffic leaves the command reply length untouched.
     */
    private int ChkRecvAsyncData( int cmd, byte[] data, int ret, byte[] recvData )
    {
        int status   = 0;
        status = getInteger( data, HDR_POS_STATUS );
        int dataLen = copyLength( getInteger(data, HDR_POS_LENGTH), data, recvData );

        if ( status == 0 )
        {
            for ( int i = 0; i < dataLen ; i++ )
            {
                recvData[i] = data[HDR_POS_DATA + i];
            }
        }

        return status;
    }


    /**
     * Clamps the header's length field to what both buffers can hold, and to no less than 0. With
     * a 77-byte frame buffer and a 64-byte recvData the limit is min(77 - 13, 64) = 64, so a
     * length of 100 gives 64 and -5 gives 0.
     */
    private int copyLength( int length, byte[] data, byte[] recvData )
    {
        int max = Math.min( data.length - HDR_POS_DATA, recvData.length );
        return Math.max( 0, Math.min( length, max ) );
    }


    /**
     * Exchange with SO_TIMEOUT 0, so the read waits until data arrives or the socket is closed.
     */
    private int Execute(byte[] sendData, byte[] recvData, Socket mSocket, int[] recvcnt) throws IOException
    {
        // タイムアウト未設定
        return Execute(sendData, recvData, mSocket,recvcnt,0);
    }
    /**
     * Writes the whole request, then does one read into recvData and puts the byte count in
     * recvcnt[0]. End of stream gives ERR_NOTOPEN and a read timeout gives ERR_TIMEOUT; any other
     * IOException reaches the caller.
     */
    private int Execute(byte[] sendData, byte[] recvData, Socket mSocket, int[] recvcnt, int timeout) throws IOException {

        InputStream mIn;
        OutputStream mOut;
        int responseCode = DeviceCommon.Response.SUCCESS;
        int dataLen;

        if ( mSocket == null )
        {
            responseCode = DeviceCommon.Response.ERR_SERVICE_CONNECTION;
            return responseCode;
        }

        // タイムアウト設定
        mSocket.setSoTimeout(timeout);

        mIn     = mSocket.getInputStream();
        mOut    = mSocket.getOutputStream();

        try
        {
            if ( mSocket != null && mSocket.isConnected() )
            {
                mOut.write(sendData);
            }

            if ( mSocket != null && mSocket.isConnected() )
            {
                // The length of recvData limits the read; any bytes beyond it stay in the stream
                // for the next read on this socket.
                dataLen = mIn.read(recvData);

                if ( dataLen <= 0 )
                {
                    responseCode = DeviceCommon.Response.ERR_NOTOPEN;
                }
                else
                {
                    recvcnt[0] = dataLen;
                    responseCode = DeviceCommon.Response.SUCCESS;
                }

            }
            else
            {
                responseCode = DeviceCommon.Response.ERR_SERVICE_CONNECTION;
            }
        }
        catch ( SocketTimeoutException t_e )
        {
            responseCode = DeviceCommon.Response.ERR_TIMEOUT;
        }
        finally
        {
            // Restores the unlimited timeout so this call's setting does not carry over to a later
            // read on the same socket, such as the watcher's WatchAsyncData.
            if ( mSocket != null )
            {
                mSocket.setSoTimeout(0);
            }
        }

        // 終了処理
        return responseCode;
    }


    /**
     * Reads one event frame in two steps: exactly 13 header bytes, then the payload length taken
     * from the header. Both steps loop until every byte arrives, so a frame split across TCP
     * segments is still read whole. A stream that ends early yields ERR_NOTOPEN.
     */
    private int WatchAsyncData(byte[] recvData, Socket mSocket, int[] recvcnt) throws IOException {

        InputStream mIn;
        int responseCode = DeviceCommon.Response.SUCCESS;
        int dataLen;

        mIn     = mSocket.getInputStream();

        if ( !(mSocket != null && mSocket.isConnected()) )
        {
            responseCode = DeviceCommon.Response.ERR_SERVICE_CONNECTION;
            return responseCode;
        }

        dataLen = readFully( mIn, recvData, 0, HDR_POS_DATA );

        if ( dataLen == HDR_POS_DATA )
        {
            // A negative length counts as 0, and keep is the part that fits after the header. With
            // a 77-byte buffer and a length of 100, keep is 64 and 36 bytes are left for the loop
            // below, which keeps the stream aligned on the next header.
            int length = Math.max( 0, getInteger( recvData, HDR_POS_LENGTH ) );
            int keep = Math.min( length, recvData.length - HDR_POS_DATA );
            // dataLen becomes the header plus the kept payload, or 0 if the stream ended first.
            dataLen = ( readFully( mIn, recvData, HDR_POS_DATA, keep ) == keep ) ? HDR_POS_DATA + keep : 0;

            // Payload bytes that do not fit in the receive buffer are read and dropped.
            for ( int rest = length - keep; rest > 0 && dataLen > 0; rest-- )
            {
                if ( mIn.read() < 0 ) dataLen = 0;
            }
        }
        else
        {
            dataLen = 0;
        }

        if ( dataLen <= 0 )
        {
            responseCode = DeviceCommon.Response.ERR_NOTOPEN;
        }
        else
        {
            recvcnt[0] = dataLen;
            responseCode = DeviceCommon.Response.SUCCESS;
        }

        // 終了処理
        return responseCode;
    }



    /**
     * Reads until len bytes arrive or the stream ends, and returns how many were read; a result
     * below len means end of stream. Timeouts and other IOExceptions reach the caller.
     */
    private int readFully( InputStream in, byte[] buf, int off, int len ) throws IOException
    {
        int total = 0;
        while ( total < len )
        {
            int n = in.read( buf, off + total, len - total );
            if ( n < 0 ) break;
            total += n;
        }
        return total;
    }


    public int getresponseLen() {
        return responseLen;
    }


    /**
     * Opens the command connection: builds an open request with mode in the open-flag byte,
     * connects to host and waits up to socketTimeout for the reply. Any other IOException during
     * the connect or the exchange, including a refused connection, is reported as
     * ERR_SERVICE_NOTRUNNING. On success the socket stays open for writeCommand and close; on any
     * failure it is closed and cleared.
     */
    public int open(int mode,int cmd,int type,int no,byte[] data,int data_len,byte[] recvData,String host) throws IOException, InterruptedException {
        int responseCode;

        //. Androidエミュレータの場合は正常にレスポンスを返す。
        if ( isAvd() )
        {
            return DeviceCommon.Response.SUCCESS;
        }

        // The reply buffer holds the header plus the command's payload size, for example 64 + 13 =
        // 77 bytes by default.
        int recvlen = ChkCommand(cmd);

        if (recvlen == 0)
        {
            return DeviceCommon.Response.ERR_PARAMETER;
        }

        th_send = new byte[data_len + CLIENT_LEN_HDR];
        th_recv = new byte[recvlen + CLIENT_LEN_HDR];

        boolean ret = SetSendData(cmd, type, no, mode, data, data_len, th_send );

        if (!ret)
        {
            return DeviceCommon.Response.ERR_PARAMETER;
        }


        // When a socket already exists: a common-mode request while in common mode closes it and
        // reconnects; a common request while another mode holds it, any exclusive request, and any
        // other mode value are refused. With no socket, the mode value is not checked.
        if ( mSocket != null )
        {
            //.すでにソケットがあるのでここで閉じるかどうかを判定する
            switch (mode)
            {
                case DeviceCommon.OPENMODE_COMMON:

                    //.モード指定が共通
                    //.今、このクラスで共通でオープンしている場合は閉じてオープンし直し
                    if ( mCurrentOpenMode == mode )
                    {
                        mSocket.close();
                        mSocket=null;
                    }
                    else
                    {
                        //.今、このクラスで共通以外でオープンしている場合
                        responseCode = DeviceCommon.Response.ERR_OPENCONFLICT;
                        return responseCode;
                    }
                    break;

                case DeviceCommon.OPENMODE_EXCLUSIVE:

                    //.モード指定が排他
                    //.すでにソケットを取得している場合はモードに関係なく戻る
                    responseCode = DeviceCommon.Response.ERR_OPENCONFLICT;
                    return responseCode;


                default:

                    //.その他なので異常終了
                    responseCode = DeviceCommon.Response.ERR_PARAMETER;
                    return responseCode;
            }
        }

        //.モードを現在のモードに設定
        mCurrentOpenMode = mode;
        String h=host;
        Thread thread = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    int[] readcount = new int[1];
                    // The socket is created on the worker thread and stored in the field, so the
                    // caller sees it after join.
                    mSocket = new Socket(h, DEVICE_PORT_DEVSV);
                    threadresponse = Execute(th_send, th_recv,mSocket,readcount, socketTimeout);
                }
                catch (IOException e)
                {
                    threadresponse = DeviceCommon.Response.ERR_SERVICE_NOTRUNNING;
                }
            }};
        thread.start();
        thread.join();

        // デバイス種別を登録
        mDevtype = type;
        mDevno = no;

        if (threadresponse != DeviceCommon.Response.SUCCESS)
        {
            if ( mSocket != null )
            {
                mSocket.close();
            }

            mSocket=null;
            responseCode = threadresponse;
            return responseCode;
        }

        // A nonzero status from the service also drops the connection.
        responseCode = ChkRecvData(cmd, th_recv, recvlen, recvData);
        //.失敗の場合はソケットを閉じる。成功の場合はソケットは開いた形でそのまま残しておく。
        if ( responseCode != DeviceCommon.Response.SUCCESS )
        {
            if ( mSocket != null )
            {
                mSocket.close();
            }

            mSocket=null;
        }

        return responseCode;
    }



    /**
     * Sends the close command on the open socket with the saved type, number and mode, then closes
     * the socket once the exchange returns. With no socket it returns SUCCESS at once. The saved
     * device fields are reset whatever the outcome, and the reply is parsed only after a
     * successful exchange.
     */
    public int close(int cmd, byte[] data, int data_len,byte[] recvData) throws IOException, InterruptedException {
        int responseCode;

        //. Androidエミュレータの場合は正常にレスポンスを返す。
        if ( isAvd() )
        {
            return DeviceCommon.Response.SUCCESS;
        }

        //.有効なソケットが存在しない場合の処理
        if (mSocket == null)
        {
            //.すでに存在しないので閉じていると判断する。
            return DeviceCommon.Response.SUCCESS;
        }

        int recvlen = ChkCommand(cmd);

        if (recvlen == 0)
        {
            return DeviceCommon.Response.ERR_PARAMETER;
        }

        th_send = new byte[data_len + CLIENT_LEN_HDR];
        th_recv = new byte[recvlen + CLIENT_LEN_HDR];

        boolean ret = SetSendData(cmd, mDevtype, mDevno, mCurrentOpenMode, data, data_len, th_send);

        if (!ret)
        {
            return DeviceCommon.Response.ERR_PARAMETER;
        }

        Thread thread = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    int[] readcount = new int[1];
                    threadresponse = Execute(th_send, th_recv, mSocket,readcount,socketTimeout);
                    // Runs even when Execute returned an error code, so a failed close still ends
                    // the connection.
                    mSocket.close();
                    mSocket=null;
                }
                catch (IOException e)
                {
                    threadresponse = DeviceCommon.Response.ERR_SERVICE_CONNECTION;
                }
            }};
        thread.start();
        thread.join();

        mDevtype = 0;
        mDevno = 0;
        mCurrentOpenMode = 0;

        if (threadresponse != DeviceCommon.Response.SUCCESS)
        {
            responseCode = threadresponse;
            return responseCode;
        }

        responseCode = ChkRecvData(cmd, th_recv, recvlen, recvData);

        return responseCode;
    }

    /**
     * Passing null stops delivery; the watcher thread reads this field again for each event.
     */
    public void setEventCallback(DeviceClientCallback dCC) {
        mDCC = dCC;

    }

    // 値設定
    private boolean setInteger( byte[] array, int offset, int value )
    {
        // Writes value as four big-endian bytes at offset, so 300 becomes 00 00 01 2C. The
        // ByteBuffer round trip returns the same int, so the shifts alone decide the byte order.
        ByteBuffer byteBuffer = ByteBuffer.allocate( 4 );

        byteBuffer.putInt(value);
        byteBuffer.order(ByteOrder.BIG_ENDIAN);

        int valueInt = byteBuffer.getInt(0);

        int pos = offset;
        array[pos] = (byte) ((valueInt >> 24) & 0xFF);
        array[pos + 1] = (byte) ((valueInt >> 16) & 0xFF);
        array[pos + 2] = (byte) ((valueInt >> 8) & 0xFF);
        array[pos + 3] = (byte) ((valueInt >> 0) & 0xFF);

        return true;
    }

    // 値取得
    private int getInteger( byte[] array, int offset )
    {
        // Reads four bytes at offset as a big-endian int, which is ByteBuffer's default order; 00
        // 00 01 2C gives 300. offset + 4 must not pass the end of the array.
        ByteBuffer byteBuffer = ByteBuffer.allocate( 4 );

        byteBuffer.put( array, offset, 4 );
        byteBuffer.order( ByteOrder.BIG_ENDIAN );

        return byteBuffer.getInt( 0 );
    }


    /**
     * Starts a thread that opens mWatchingSocket and sends one request built from the current
     * device fields. It then keeps reading events and passes each one to the callback. data_len
     * must not exceed 64, the size of the zero-filled payload, and openCmd only sizes the receive
     * buffer. Returns SUCCESS once the thread starts; connection errors are not reported to the
     * caller.
     */
    public int startEventWatch(int openCmd, int cmd, int data_len, String host)
    {
        int recvlen = ChkCommand(openCmd);

        if (recvlen == 0)
        {
            return DeviceCommon.Response.ERR_PARAMETER;
        }

        // Only the low 8 bits of cmd are sent, so 0x10A goes out as 0x0A.
        byte cmdbyte = (byte)(cmd & 0xFF);
        // These buffers are fields shared with the watcher thread; the reply buffer is reused for
        // every frame.
        th_evsend    = new byte[CLIENT_LEN_HDR + data_len];
        th_evrecv = new byte[CLIENT_LEN_HDR + recvlen];
        byte data[] = new byte[CLIENT_LEN_64];

        boolean ret = SetSendData( cmdbyte, mDevtype, mDevno, mCurrentOpenMode, data, data_len, th_evsend );

        if (!ret)
        {
            return DeviceCommon.Response.ERR_PARAMETER;
        }


        // Any earlier watcher is shut down before a new one replaces mServiceWatcher and
        // mWatchingSocket.
        stopEventWatch();

        mServiceWatcher = new Thread()
        {
            @Override
            public synchronized void run()
            {
                int[] recvcnt = new int[1];
                int response;
                Socket watchSocket = null;

                try
                {
                    // The watcher uses its own connection, separate from the command socket.
                    watchSocket = new Socket(host, DEVICE_PORT_DEVSV);
                    mWatchingSocket = watchSocket;

                    // 初回のみイベント要求を送信し、以降は受信待ち
                    boolean isSendThreshold = true;

                    while (!Thread.interrupted())
                    {
                        if ( isSendThreshold )
                        {
                            // This first exchange uses no timeout, so it waits until the service
                            // replies or the socket is closed.
                            response = Execute(th_evsend, th_evrecv, watchSocket, recvcnt);
                            isSendThreshold = false;
                        }
                        else
                        {
                            // Later frames are read header-first into the same buffer.
                            response = WatchAsyncData(th_evrecv, watchSocket, recvcnt);
                        }

                        try
                        {
                            // Any failed read, including end of stream, ends the loop, and the
                            // finally block closes the socket.
                            if (response != DeviceCommon.Response.SUCCESS)
                            {
                                break;
                            }

                            // A fresh copy is made for each event, so the callback can keep it
                            // while the next frame overwrites th_evrecv. When a frame's status is
                            // nonzero nothing is copied, and the callback gets an all-zero array.
                            byte[] recvData = new byte[th_evrecv.length];

                            ChkRecvAsyncData( 0, th_evrecv, recvcnt[0], recvData );

                            if ( mDCC != null ) mDCC.onDeviceEvent( DeviceClient.this, recvData );

                        } catch (IllegalMonitorStateException m_e) {
                        }
                    }
                }
                catch (IOException e)
                {
                    // Reached when the connect fails, or when stopEventWatch closes the socket
                    // during a blocking read; the code is not passed on.
                    response=DeviceCommon.Response.ERR_SERVICE_NOTRUNNING;
                }
                finally
                {
                    if ( watchSocket != null )
                    {
                        try
                        {
                            watchSocket.close();
                        }
                        catch (IOException c_e)
                        {
                            //イベントcloseエラー
                        }
                    }
                }
            }};
        mServiceWatcher.start();

        return DeviceCommon.Response.SUCCESS;
    }


    /**
     * Closes the watcher's socket, which unblocks a read in progress, then interrupts the watcher
     * so its loop stops at the next check. The close runs on its own joined thread, like the other
     * socket calls. Always returns SUCCESS.
     */
    public int stopEventWatch()
    {
        if ( mWatchingSocket != null )
        {
            try
            {
                Thread thread = new Thread()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            mWatchingSocket.close();
                        }
                        catch (IOException e)
                        {
                            //イベントcloseエラー
                        }
                    }
                };
                thread.start();
                thread.join();
            }
            catch (InterruptedException i_e)
            {
                //イベントcloseエラー
            }
        }

        if ( mServiceWatcher != null )
        {
            mServiceWatcher.interrupt();
        }

        if ( mActivateCallback != null )
        {
            mActivateCallback.interrupt();
        }

        return DeviceCommon.Response.SUCCESS;
    }


    /**
     * Sends cmd with the saved device fields on the command socket and waits for the reply. The
     * reply payload may be as large as recvData rather than the ChkCommand size, so a 64-byte
     * recvData gives a 77-byte frame buffer. Returns ERR_NOTOPEN without sending when no open
     * socket exists; other connection errors become ERR_SERVICE_CONNECTION.
     */
    public int writeCommand(int cmd, byte[] data, int data_len, byte[] recvData) throws IOException, InterruptedException {
        int responseCode;

        //. Androidエミュレータの場合は正常にレスポンスを返す。
        if ( isAvd() )
        {
            return DeviceCommon.Response.SUCCESS;
        }

        int recvlen = recvData.length;

        th_send = new byte[data_len + CLIENT_LEN_HDR];
        th_recv = new byte[recvlen + CLIENT_LEN_HDR];

        boolean ret = SetSendData(cmd, mDevtype, mDevno, mCurrentOpenMode, data, data_len, th_send);

        if (!ret)
        {
            return DeviceCommon.Response.ERR_PARAMETER;
        }

        //.有効なソケットが存在しない場合の処理
        if ( mSocket == null || mSocket.isClosed() )
        {
            responseCode = DeviceCommon.Response.ERR_NOTOPEN;
            return responseCode;
        }

        Thread thread = new Thread()
        {
            @Override
            public void run()
            {
                int[] readcount = new int[1];
                try
                {
                    threadresponse = Execute(th_send, th_recv, mSocket,readcount, socketTimeout);
                }
                catch (IOException e)
                {
                    threadresponse = DeviceCommon.Response.ERR_SERVICE_CONNECTION;
                }
            }};
        thread.start();
        thread.join();

        if (threadresponse != DeviceCommon.Response.SUCCESS)
        {
            responseCode = threadresponse;
            return responseCode;
        }

        responseCode = ChkRecvData(cmd, th_recv, recvlen, recvData);

        return responseCode;
    }


    public int getfdsave()
    {
        return fdsave;
    }

}
