/*
 * Connects a TCP socket to a host and port, then offers the same byte send and receive calls with
 * the same return conventions as the Bluetooth adapter. Connect must succeed before Send, Receive
 * or Disconnect, because those use the socket and streams it sets.
 */
package bratavo;

import android.os.NetworkOnMainThreadException;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class NetworkAdapter extends RBASDKAdapter 
{
	private Socket socket;
	private DataOutputStream ostream;
	private DataInputStream istream;
	private byte recvdData[];

	/**
	 * The timeout is in milliseconds and is passed to Socket.connect, where 0 means no limit.
	 * Returns 0 on success. It returns -100 for IOException or for Android's
	 * NetworkOnMainThreadException, which is thrown on the main thread, and -1 for any other
	 * exception.
	 */
	public int Connect(String IP, int port, int timeout)
	{
		Log.i("NetworkAdapter", "Connect");
		int ret;
		// A new socket is created on each call, replacing the earlier one.
		socket = new Socket();
		InetSocketAddress socketAddress = new InetSocketAddress(IP, port);
		Log.i("NetworkAdapter", "Connect to IP=" + IP);
		try
		{
			socket.connect(socketAddress, timeout);
			// Success is set before the streams are obtained; if getting a stream throws, the
			// catch block overwrites it.
			ret = ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_SUCCESS);
			ostream = new DataOutputStream(socket.getOutputStream());
			istream = new DataInputStream(socket.getInputStream());
		}
		catch(Exception e)
		{
			Log.e("NetworkAdapter", "Exception=" + e.toString());

			if(e instanceof NetworkOnMainThreadException)
			{
				ret = ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_IO_COMMUNICATION);
			}
			else if(e instanceof IOException)
			{
				ret = ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_IO_COMMUNICATION);
			}
			else
			{
				ret = ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR);
			}
		}
		return ret;
	}

	/**
	 * Returns 0 when the socket closes, or -100 if close throws.
	 */
	public int Disconnect()
	{
		int ret;
		try
		{
			socket.close();
			ret = ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_SUCCESS);
		}
		catch(IOException e)
		{
			ret = ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_IO_COMMUNICATION);
		}
		return ret;
	}

	public int SendByte(byte data)
	{
		int ret;
		try
		{
			ostream.write(data);
			ret = 1; // one byte was sent
		}
		catch(IOException e)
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
			ret = data.length;
		}
		catch (IOException e)
		{
			ret = ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_IO_COMMUNICATION);
		}
		return ret;
	}

	/**
	 * Blocks for one byte, waits 10 ms, then reads whatever is already available. It returns that
	 * count plus one, or -100 on any exception.
	 */
	public int Receive()
	{
		int ret;
		byte TempData;
		// If we do not have any exception we always should return to caller received byte
		try
		{
			byte data = istream.readByte();
			// wait 10 ms in order to receive whole packet
			Thread.sleep(10);

			int count = istream.available();
			TempData = data;
			recvdData = new byte[count+1];
			recvdData[0] = TempData;
			if(count > 0)
			{
				istream.read(recvdData,1,count);
			}
			ret = count+1;
		}
		catch(Exception e)
		{
			ret = ERROR_ID_AD.toInteger(ERROR_ID_AD.RESULT_ERROR_IO_COMMUNICATION);
		}
		return ret;
	}

    public byte[] GetReceivedData()
    {
        return recvdData;
    }
}
