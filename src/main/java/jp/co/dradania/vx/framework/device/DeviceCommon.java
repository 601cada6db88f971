/*
 * Wraps DeviceClient behind open, ioctl and close calls that return Response codes instead of
 * throwing. open connects through openDevice; when the service cannot be reached, it launches the
 * service with the am tool and tries once more. A successful open records its parameters in
 * mOpenInfo, and setEventCallback later uses them to start DeviceClient's event watch and relay
 * each event to its own callback. close stops any event watch and resets the state only when the
 * close succeeds.
 */
package jp.co.dradania.vx.framework.device;

import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DeviceCommon implements DeviceClient.DeviceClientCallback {

    interface DeviceCommonCallback {
        void onDeviceCommonEvent(DeviceCommon devComm, byte[] data);    // イベントコールバック
    }


    public static final String TAG = "DeviceCommon";
    private static final boolean DEBUG = false;


    public static final int DEVICE_BUFLEN_64  = 64;
    public static final int DEVICE_BUFLEN_256 = 256;


    public static final String DEVICE_HOST_LOCALHOST = "localhost";


    /**
     * Values sent in the header's device-type byte.
     */
    public static final int DEVICE_TYPE_REGIO   = 0x01;
    public static final int DEVICE_TYPE_MCR     = 0x02;
    public static final int DEVICE_TYPE_DRAWER  = 0x03;
    public static final int DEVICE_TYPE_IBUTTON = 0x04;
    public static final int DEVICE_TYPE_SERIAL  = 0x05;

    public static final int DEVICE_TYPE_SYSINFO = -16;


    /**
     * Same values as OPENMODE_*; open passes its mode straight through, and DeviceClient compares
     * it with OPENMODE_*.
     */
    public static final int DEVICE_MODE_COMMON     = 1;
    public static final int DEVICE_MODE_EXCLUSIVE  = 2;


    public static final int OPENMODE_COMMON = 1;
    public static final int OPENMODE_EXCLUSIVE = 2;


    /**
     * Command codes are numbered per device type and repeat across types; DeviceClient sizes
     * replies by value alone, so every 0x03 gets a 256-byte reply buffer and every 0x06 a
     * 1500-byte one.
     */
    public static final int DEVICE_CMD_REGIO_OPEN        = 0x01;
    public static final int DEVICE_CMD_REGIO_CLOSE       = 0x02;
    public static final int DEVICE_CMD_REGIO_GET_CONFIGCOM = 0x03;
    public static final int DEVICE_CMD_REGIO_SET_CONFIGCOM = 0x04;


    public static final int DEVICE_CMD_MCR_OPEN         = 0x01;
    public static final int DEVICE_CMD_MCR_CLOSE        = 0x02;
    public static final int DEVICE_CMD_MCR_DATAREAD     = 0x03;
    public static final int DEVICE_CMD_MCR_NOTIFYDATA_ASYNC     = 0x04;


    public static final int DEVICE_CMD_DRAWER_OPEN       = 0x01;
    public static final int DEVICE_CMD_DRAWER_CLOSE      = 0x02;
    public static final int DEVICE_CMD_DRAWER_SET        = 0x03;
    public static final int DEVICE_CMD_DRAWER_STATUS     = 0x04;


    public static final int DEVICE_CMD_IBUTTON_OPEN             = 0x01;
    public static final int DEVICE_CMD_IBUTTON_CLOSE            = 0x02;
    public static final int DEVICE_CMD_IBUTTON_DATAREAD         = 0x03;
    public static final int DEVICE_CMD_IBUTTON_DATAREAD_ASYNC   = 0x04;


    public static final int DEVICE_CMD_COM_OPEN             = 0x01;
    public static final int DEVICE_CMD_COM_CLOSE            = 0x02;
    public static final int DEVICE_CMD_COM_CONNECT          = 0x03;
    public static final int DEVICE_CMD_COM_DISCONNECT       = 0x04;
    public static final int DEVICE_CMD_COM_DATAWRITE        = 0x05;
    public static final int DEVICE_CMD_COM_DATAREAD         = 0x06;
    public static final int DEVICE_CMD_COM_STATUS           = 0x07;
    public static final int DEVICE_CMD_COM_ENDSTATUS        = 0x08;
    public static final int DEVICE_CMD_COM_SETCONTROL       = 0x09;
    public static final int DEVICE_CMD_COM_GETCONTROL_ASYNC = 0x0a;


    public static final int DEVICE_CMD_COM_SETEVENTCONTROL  = 0x0b;
    public static final int DEVICE_CMD_COM_GETRECVBUFFSIZE  = 0x0c;
    public static final int DEVICE_CMD_COM_SETSENDBUFFSIZE  = 0x0d;

    public static final int DEVICE_CMD_SYSINFO_OPEN            = 0x01;
    public static final int DEVICE_CMD_SYSINFO_CLOSE            = 0x02;
    public static final int DEVICE_CMD_SYSINFO_GET_REGIOINFO   = 0x03;


    public static final String LibraryVersion="20160412";



    private String hostname;

    //.オープン用変数
    class openInfo
    {
        /**
         * Parameters of the last successful open; setEventCallback reuses cmd to size event
         * replies, evcmd as the event request and host for the watcher's connection.
         */
        int cmd;
        int evcmd;
        int type;
        int devno;
        int mode;
        String host;
    }

    DeviceCommonCallback mDCCB = null;

    DeviceClient mDevClient = null;


    openInfo mOpenInfo;

    //.レスポンスの戻り内容のバイト数
    private int		responseLen;




    public class Response
    {
        /**
         * Result codes of open, close, ioctl and setEventCallback; 0 is success, and every error
         * listed here is negative.
         */
        public static final int SUCCESS = 0;                // 成功
        public static final int ERR_PARAMETER = -1;         // パラメータエラー
        public static final int ERR_NOTOPEN = -2;           // デバイスがオープンされていない
        public static final int ERR_OPENCONFLICT = -3;      // 他のコネクションがすでにこのデバイスを開いている
        public static final int ERR_SERVICE_NOTRUNNING = -4;  // サービスが起動していない
        public static final int ERR_SERVICE_CONNECTION = -5;  // サービスとの接続が切れた
        public static final int ERR_BOARD_NOTRUNNING = -6;  // ボードスレーブ停止
        public static final int ERR_BOARD_CONNECTION = -7;  // ボード接続不可
        public static final int ERR_POWER_FAILURE = -8;     // 電源異常
        public static final int ERR_TIMEOUT = -9;           // タイムアウトエラー
    }


    public DeviceCommon()
    {
        cominit();
    }


    /**
     * Clears the host, drops the DeviceClient and zeroes responseLen; mOpenInfo is left unchanged.
     */
    private int cominit()
    {
        hostname=null;
        mDevClient = null;
        responseLen = 0;

        return 0;
    }

    /**
     * Sends the open command with an empty payload to host, or to localhost when host is null, and
     * creates the DeviceClient on first use. On SUCCESS it records the parameters for a later
     * event watch. IOException and InterruptedException both map to ERR_SERVICE_NOTRUNNING, which
     * makes open start the service and retry.
     */
    private int openDevice(int cmd,int evcmd,int type,int no,int mode,String host)
    {
        byte sdata[] = new byte[DEVICE_BUFLEN_64];
        byte rdata[] = new byte[DEVICE_BUFLEN_64];
        int  rc;

        if ( host == null )
        {
            host = DEVICE_HOST_LOCALHOST ;
        }

        hostname=host;
        rc=Response.ERR_SERVICE_NOTRUNNING;
        try
        {
            if ( mDevClient == null )
            {
                mDevClient = new DeviceClient();
            }

            rc = mDevClient.open( mode, cmd, type, no, sdata, 0, rdata, hostname );

            if ( rc == Response.SUCCESS )
            {
                //.オープン成功の場合オープン情報を保持
                mOpenInfo = new openInfo();
                mOpenInfo.cmd = cmd;
                mOpenInfo.evcmd = evcmd;
                mOpenInfo.type = type;
                mOpenInfo.devno = no;
                mOpenInfo.mode = mode;
                mOpenInfo.host = hostname;
            }
        }
        catch (IOException e)
        {
            // ソケット接続エラー
            rc=Response.ERR_SERVICE_NOTRUNNING;
        }
        catch (InterruptedException i_e)
        {
            rc=Response.ERR_SERVICE_NOTRUNNING;
        }

        return rc;
    }


    /**
     * Same as the six-argument form, but records evcmd as 0, so a later event watch sends command
     * 0.
     */
    private int openDevice(int cmd,int type,int no,int mode,String host)
    {
        byte sdata[] = new byte[DEVICE_BUFLEN_64];
        byte rdata[] = new byte[DEVICE_BUFLEN_64];
        int  rc;

        if ( host == null )
        {
            host = DEVICE_HOST_LOCALHOST ;
        }

        hostname=host;
        rc=Response.ERR_SERVICE_NOTRUNNING;
        try
        {
            if ( mDevClient == null )
            {
                mDevClient = new DeviceClient();
            }
            rc = mDevClient.open( mode, cmd, type, no, sdata, 0, rdata, hostname );

            if ( rc == Response.SUCCESS )
            {
                //.オープン成功の場合オープン情報を保持
                mOpenInfo = new openInfo();
                mOpenInfo.cmd = cmd;
                mOpenInfo.evcmd = 0;
                mOpenInfo.type = type;
                mOpenInfo.devno = no;
                mOpenInfo.mode = mode;
                mOpenInfo.host = hostname;
            }
        }
        catch (IOException e)
        {
            // ソケット接続エラー
            rc=Response.ERR_SERVICE_NOTRUNNING;
        }
        catch (InterruptedException i_e)
        {
            rc=Response.ERR_SERVICE_NOTRUNNING;
        }

        return rc;
    }





    /**
     * Runs the am tool to start the service component as user 0 and waits for it to exit. Returns
     * false when the process cannot be run, is interrupted or exits nonzero. The 100 ms pause runs
     * only on success, before open retries. Once the process has started, its streams are closed
     * and it is destroyed in every case.
     */
    private boolean startService()
    {
        List<String> cmdList = new ArrayList<String>();
        cmdList.add( "am" );
        cmdList.add( "startservice" );
        cmdList.add( "-n" );
        cmdList.add( "jp.co.dradania.vx.regdevice.comm/.MainService");
        cmdList.add( "--user" );
        cmdList.add( "0" );
        Log.i( TAG, cmdList.toString() );
        Process p = null;
        try
        {
            p = Runtime.getRuntime().exec(cmdList.toArray(new String[cmdList.size()]));
            int i = p.waitFor();
            if ( i != 0 )
            {
                return false;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
            return false;
        }
        finally
        {
            if ( p != null )
            {
                closeQuietly( p.getInputStream() );
                closeQuietly( p.getOutputStream() );
                closeQuietly( p.getErrorStream() );
                p.destroy();
            }
        }

        try
        {
            Thread.sleep( 100 );
        }
        catch ( Exception ex )
        {
        }

        return true;
    }

    private static void closeQuietly( Closeable c )
    {
        try
        {
            c.close();
        }
        catch ( IOException e )
        {
        }
    }



    /**
     * Sends the close command and stops any event watch whatever the result. Only a successful
     * close clears the client and mOpenInfo; after a failure both remain, so close can be called
     * again. A close after a successful one returns ERR_NOTOPEN.
     */
    public int close(int cmd)
    {
        byte sdata[] = new byte[DEVICE_BUFLEN_64];
        byte rdata[] = new byte[DEVICE_BUFLEN_64];
        int  rc;


        if ( mDevClient == null )
        {
            //.すでにないのでエラー
            rc = Response.ERR_NOTOPEN;
            cominit();
            return rc;

        }

        rc = Response.ERR_SERVICE_CONNECTION;
        try
        {
            rc = mDevClient.close(cmd, sdata, 0, rdata);
        }
        catch (IOException e)
        {
            // ソケット接続エラー
            rc=Response.ERR_SERVICE_CONNECTION;
        }
        catch (InterruptedException i_e)
        {
            rc=Response.ERR_SERVICE_CONNECTION;
        }


        //.デクライアントでイベント監視を停止させる
        mDevClient.stopEventWatch();
        if ( rc == Response.SUCCESS )
        {
            //. この時点で初期化
            cominit();

            mOpenInfo=null;
        }

        return rc;
    }


    public int getresponseLen()
    {
        return responseLen;
    }

    /**
     * Forwards one command over the open connection and copies the reply length into responseLen.
     * Without a client it returns ERR_NOTOPEN. Any exception, including an interrupt, becomes
     * ERR_SERVICE_CONNECTION and leaves responseLen unchanged.
     */
    public int ioctl(int cmd, byte[] data, int data_len, byte[] recvData)
    {
        int rc=Response.SUCCESS;


        if ( mDevClient == null )
        {
            //.すでにないのでエラー
            rc = Response.ERR_NOTOPEN;
            cominit();
            return rc;
        }

        try
        {

            rc = mDevClient.writeCommand(cmd, data, data_len, recvData );
            responseLen = mDevClient.getresponseLen();

        }
        catch (Exception e)
        {
            //ライブラリの内部例外
            rc = Response.ERR_SERVICE_CONNECTION;
        }

        return rc;
    }


    /**
     * Runs on DeviceClient's watcher thread, so the registered callback does too.
     */
    @Override
    public void onDeviceEvent(DeviceClient devClient, byte[] data) {
        if ( mDCCB != null )
        {
            mDCCB.onDeviceCommonEvent( this, data );
        }
    }

    /**
     * A non-null callback registers this object with the client and starts an event watch from the
     * recorded open parameters with no extra payload; without a prior open it returns ERR_NOTOPEN.
     * A null callback only stops delivery, and the watch thread keeps running. Before any client
     * exists the callback is only stored and SUCCESS is returned; open does not start a watch by
     * itself later.
     */
    public int setEventCallback( DeviceCommonCallback dCCB )
    {
        int rc = Response.SUCCESS;
        mDCCB = dCCB;

        if ( mDevClient != null )
        {
            if ( dCCB != null )
            {
                mDevClient.setEventCallback(this);

                if ( mOpenInfo != null )
                {
                    rc = mDevClient.startEventWatch( mOpenInfo.cmd, mOpenInfo.evcmd, 0, mOpenInfo.host );
                }
                else
                {
                    rc = Response.ERR_NOTOPEN;
                }
            }
            else
            {
                mDevClient.setEventCallback(null);
            }
        }

        return rc;
    }


    /**
     * Retries exactly once after trying to start the service, whatever startService reports; a
     * second ERR_SERVICE_NOTRUNNING is returned as is.
     */
    public int open(int cmd,int evcmd,int type,int no,int mode,String host)
    {
        int rc = openDevice(cmd,evcmd,type,no,mode,host);

        //.サービスが起動していない場合は起動して再度オープンする
        if ( rc == Response.ERR_SERVICE_NOTRUNNING )
        {
            startService();
            rc = openDevice( cmd, evcmd, type, no, mode,host );
        }

        return rc;
    }


    /**
     * Same retry as above, through the form that records evcmd as 0.
     */
    public int open(int cmd,int type,int no,int mode,String host)
    {
        int rc = openDevice( cmd, type, no, mode, host );

        //.サービスが起動していない場合は起動して再度オープンする
        if ( rc == Response.ERR_SERVICE_NOTRUNNING )
        {
            startService();
            rc = openDevice( cmd, type, no, mode, host );
        }

        return rc;
    }

}
