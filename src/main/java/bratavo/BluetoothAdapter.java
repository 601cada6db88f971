/*
 * Opens an RFCOMM socket to a bonded Bluetooth device and moves raw bytes over it, returning byte
 * counts or the negative codes from ERROR_ID_AD. Connect picks the device, creates the socket and
 * wraps its streams. Send, SendByte and Receive rely on those streams, so Connect must succeed
 * first. Receive stores each batch of bytes in recvdData, and GetReceivedData hands it back until
 * the next successful Receive.
 */
package bratavo;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

public class BluetoothAdapter extends RBASDKAdapter 
{
    private DataOutputStream ostream;
    private DataInputStream istream;
    private BluetoothSocket socket;
    private BluetoothDevice ourDevice;
    /**
     * Holds the bytes from the most recent successful Receive; it is replaced on each success and
     * left unchanged on failure.
     */
    private byte recvdData[];

    /**
     * Returns 0 on success. It returns -2 when there is no default adapter, -102 when no bonded
     * device matches, and -100 when both connection attempts fail. A null or empty DeviceName
     * selects the first bonded device.
     */
    public int Connect(String DeviceName) {
        int ret;
        Boolean found = false;
        Log.i("BluetoothAdapter", "Connecting with '" + DeviceName + "'");

        android.bluetooth.BluetoothAdapter pbt = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        if(pbt != null)
        {
            // ret starts as success and is overwritten only on the failure paths below.
            ret = ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_SUCCESS);
            Set<BluetoothDevice> devicelist = pbt.getBondedDevices();
            Iterator<BluetoothDevice> itr = devicelist.iterator();
            while(itr.hasNext())
            {
                // ourDevice keeps the last device iterated, so the loop must break as soon as a
                // device matches for the later connect to use that device.
                ourDevice = itr.next();
                Log.i("BluetoothAdapter","Available Device Name:" + ourDevice.getName());
                if(DeviceName == null || DeviceName.length() == 0)
                {
                    Log.i("BluetoothAdapter", "Try to connect to first available device " + ourDevice.getName());
                    found = true;
                    break;
                }
                else
                {
                    // Exact, case-sensitive comparison with the bonded device's name.
                    if (DeviceName.contentEquals(ourDevice.getName()))
                    {
                        Log.i("BluetoothAdapter", "Found " + DeviceName);
                        found = true;
                        break;
                    }
                }
            }

            if(found)
            {
                ///////////////////////////////////////
                // try to connect to given device

                try
                {
                    // First attempt: the channel is found through a service lookup using a fixed
                    // UUID, and the streams are wrapped before connect().
                    socket = ourDevice.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                    ostream = new DataOutputStream(socket.getOutputStream());
                    istream = new DataInputStream(socket.getInputStream());
                    socket.connect();
                    Log.i("BluetoothAdapter", "Connected");
                }
                catch(IOException e)
                {
                    Log.e("BluetoothAdapter", "Connect error: IOException=", e);
                    // Closes the failed socket before the variable is replaced, so it is not left
                    // open.
                    if(socket != null)
                    {
                        try
                        {
                            socket.close();
                        }
                        catch(IOException closeError)
                        {
                            Log.e("BluetoothAdapter", "Close error: IOException=", closeError);
                        }
                    }

                    ///////////////////////////////////////
                    // try to connect to given device, using fallback method (without using SDP service)
                    //
                    try
                    {
                        Log.i("BluetoothAdapter", "Try to connect with fallback...");
                        // Fallback: a reflective call to createRfcommSocket(int) on channel 1
                        // skips the service lookup. Reflection failures, such as a missing method,
                        // land in the generic Exception handler below and also give -100.
                        socket = (BluetoothSocket) ourDevice.getClass().getMethod("createRfcommSocket", new Class[]{Integer.TYPE}).invoke(ourDevice, new Object[]{Integer.valueOf(1)});
                        ostream = new DataOutputStream(socket.getOutputStream());
                        istream = new DataInputStream(socket.getInputStream());
                        socket.connect();
                        Log.i("BluetoothAdapter", "Connected");
                    }
                    catch(IOException e1)
                    {
                        ret = ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_IO_COMMUNICATION);
                        Log.e("BluetoothAdapter", "Connect with falback error: IOException=", e1);
                    }
                    catch(Exception e2)
                    {
                        ret = ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_IO_COMMUNICATION);
                        Log.e("BluetoothAdapter", "Connect with falback error: Exception=", e2);
                    }
                }
            }
            else
            {
                ret = ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_NOT_PAIRED);
                Log.e("BluetoothAdapter", "Not found available devices, probably device not paired");
            }
        }
        else
        {
            Log.e("BluetoothAdapter","btAdapter is null - return RESULT_ERROR_NOT_AVAILABLE");
            ret = ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_NOT_AVAILABLE);
        }
        return ret;
    }

    /**
     * Always returns 0, because close errors are only logged. It does nothing if Connect never
     * created a socket.
     */
    public int Disconnect()
    {
        Log.i("BluetoothAdapter", "Disconnect ...");
        try
        {
            if(socket != null)
            {
                socket.close();
            }
        }
        catch(IOException e)
        {
            Log.e("Disconnect", e.toString());
        }
        return ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_SUCCESS);
    }

    /**
     * Returns 1 on success, or -100 for any exception thrown while writing.
     */
    public int SendByte(byte data)
    {
        int ret;
        try
        {
            ostream.write(data);
            ret = 1; // one byte was sent
        }
        catch (Exception e)
        {
            ret = ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_IO_COMMUNICATION);
        }
        return ret;
    }

    public int Send(byte[] data)
    {
        int ret;
        try
        {
            ostream.write(data);
            // The full array length is reported, because DataOutputStream.write(byte[]) either
            // writes every byte or throws.
            ret = data.length;
        }
        catch(Exception e)
        {
            ret = ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_IO_COMMUNICATION);
        }
        return ret;
    }

    /**
     * Blocks until one byte arrives, waits 10 ms, then collects whatever is already buffered and
     * returns the total. For example, a first byte plus 4 available bytes gives a 5-byte array and
     * a return of 5. Any exception, including end of stream, returns -100.
     */
    public int Receive()
    {
        int ret;
        try
        {
            byte data = istream.readByte();

            // wait 10 ms in order to receive whole packet
            Thread.sleep(10);

            // available() counts only bytes readable without blocking, so data arriving after the
            // 10 ms pause is left for the next Receive call.
            int count = istream.available();
            recvdData = new byte[count + 1];
            recvdData[0] = data;
            if(count > 0)
            {
                istream.read(recvdData, 1, count);
            }
            ret = count + 1;
        }
        catch(Exception e)
        {
            ret = ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_IO_COMMUNICATION);
        }
        return ret;
    }

    /**
     * Returns the array reference from the last successful Receive, or null if there has been
     * none.
     */
    public byte[] GetReceivedData()
    {
        return recvdData;
    }
}
