package com.zenvatix.siodroid.commons.communications;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class cBroadcastUDP {

	// debug
	private static final String TAG = "BroadcastUPD";

	// timeout
	private static final int timeout = 5000;

	// Servidor Port
	private int broadcastPort;
	/**
	 * Set by search before its tasks start, because ReceiveAsync sizes its receive buffer from
	 * this array's length.
	 */
	private byte[] broadcastCommand;

	// Lista de action
	public enum ActionEnum {Search,Config};
	private ActionEnum mCurrentAction;

	// Onfound Action
	private OnFoundListener onFoundListener;
	/**
	 * True for config and false for search; SendAsync.onPostExecute calls the listener only when
	 * it is true.
	 */
	private boolean isSaving = false;

	// UDP Network
	private DatagramSocket socket;

	// Context
	private Context mContext;

	// Seters
	public void setBroadcastPort(int broadcastPort) {
		this.broadcastPort = broadcastPort;
	}

	public void setBroadcastCommand(byte[] broadcastCommand) {
		this.broadcastCommand = broadcastCommand;
	}

	private static void logD(String msg){
		Log.d(TAG, msg);
	}

	public void setOnFoundListener(OnFoundListener onFoundListener) {
		this.onFoundListener = onFoundListener;
	}

	// Constructor
	public cBroadcastUDP(Context context, int broadcastPort){
		this.mContext = context;
		this.broadcastPort = broadcastPort;
	}

	// Constructor
	public cBroadcastUDP(Context context, int broadcastPort, OnFoundListener onFoundListener){
		this.mContext = context;
		this.broadcastPort = broadcastPort;
		this.onFoundListener = onFoundListener;
	}

	// Cerrar Socket
	public void CloseSocket() {
		if(socket != null){
			socket.disconnect();
			socket.close();
			socket = null;
		}
	}

	// Open Socket
	public void OpenSocket() {
		// Closing first frees broadcastPort, so a repeated search or config can bind it again
		// instead of failing.
		CloseSocket();

		try{
			// If the bind fails, socket stays null and the error is only logged; the later send or
			// receive then throws inside the tasks' catch blocks, which report Not Found.
			socket = new DatagramSocket(this.broadcastPort);
			socket.setBroadcast(true);
			// Each receive call throws SocketTimeoutException after 5000 ms without a datagram,
			// which ends the ReceiveAsync wait.
			socket.setSoTimeout(timeout);

		}catch (IOException e) {
			logD("setSocket() " + e.toString());
		}

	}

	// Busqueda
	public void search(byte[] cmdBroadcast){
		isSaving = false;
		mCurrentAction = ActionEnum.Search;
		OpenSocket();
		this.broadcastCommand = cmdBroadcast;

		SendAsync mSendAsync = new SendAsync();
		ReceiveAsync mReceiveAsync = new ReceiveAsync();

		// With AsyncTask's default serial executor, the receive task begins only after the send
		// task has finished.
		mSendAsync.execute(cmdBroadcast);
		mReceiveAsync.execute();
	}

	// Configurar
	public void config(byte[] msgConfig){
		isSaving = true;
		mCurrentAction = ActionEnum.Config;
		// No receive task is started, so any reply to the configuration is not read.
		OpenSocket();

		SendAsync mSendAsync = new SendAsync();
		mSendAsync.execute(msgConfig);
	}

	// Async Tasks
	public class SendAsync extends AsyncTask<byte[], String, Void> {

		private boolean sendFailed = false;

		private InetAddress getBroadcastAddress() throws IOException, SocketException {
			System.setProperty("java.net.preferIPv4Stack", "true");
			Enumeration<NetworkInterface> niEnum = NetworkInterface.getNetworkInterfaces();
			InetAddress byAddress = null;

			while (niEnum.hasMoreElements()) {
				NetworkInterface ni = niEnum.nextElement();
				if (!ni.isLoopback()) {
					for (InterfaceAddress interfaceAddress : ni.getInterfaceAddresses()) {
						if(InetAddressUtils.isIPv4Address(interfaceAddress.getAddress().getHostAddress())){
							// Check if is brodcast
							if(interfaceAddress.getBroadcast() != null){
								byte[] quads = new byte[4];
								for(int k=0; k<4; k++){
									quads[k] = (byte) 0xFF;
								}
								byAddress = InetAddress.getByAddress(quads);
								return byAddress;
							}
						}
					}
				}
			}
			return byAddress;
		}

		@Override
		protected Void doInBackground(byte[]... msg) {
			// Exactly one payload is handled; with none or several, nothing is sent and sendFailed
			// stays false.
			if (msg != null && msg.length == 1) {
				try {
					byte[] data = msg[0];

					// Broadcast address
					InetAddress broadcastAddress = getBroadcastAddress();
					// A null address means no interface qualified; sendFailed makes a config call
					// report onNotFound.
					if(broadcastAddress != null){
						DatagramPacket packet = new DatagramPacket(data, data.length, broadcastAddress, broadcastPort);
						socket.send(packet);
						logD("Search Fiscal Box sent");
					}else{
						logD("Error Searching Fiscal Box");
						publishProgress("Error Searching Fiscal Box");
						sendFailed = true;
					}
				} catch (Exception e) {
					Log.e(TAG, "SendAsync() " + e.toString());
					publishProgress("Error Searching Fiscal Box");
					sendFailed = true;
				}
			}

			return null;
		}


		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			Log.e(TAG, values[0]);
		}

		@Override
		protected void onPostExecute(Void mVoid) {
			super.onPostExecute(mVoid);
			// Call Callback
			if(isSaving == true){
				if(onFoundListener!=null){
					// onConfigured means only that the datagram was passed to the socket, not that
					// the device answered.
					if(sendFailed){
						onFoundListener.onNotFound();
					}else{
						onFoundListener.onConfigured();
					}
				}	
			}	
		}
	}

	public class ReceiveAsync extends AsyncTask<Void, String, byte[]> {

		/**
		 * Returns the text of the first non-loopback IPv4 address found, or null if none is found
		 * or enumeration fails.
		 */
		private String getLocalIpAddress() {
			try {
				for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
					NetworkInterface intf = en.nextElement();
					for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
						InetAddress inetAddress = enumIpAddr.nextElement();
						if (!inetAddress.isLoopbackAddress()) {
							String ipAddress = inetAddress.getHostAddress();
							if(InetAddressUtils.isIPv4Address(ipAddress)){
								return ipAddress;
							}
						}
					}
				}
			} catch (Exception e) {
				Log.e("IP Address", e.toString());
			}
			return null;
		}

		@Override
		protected byte[] doInBackground(Void... arg){
			byte[] respond = null;
			// Datagrams of any other length are skipped, and the loop waits again.
			int sizeRespond = 35;
			try{
				int maxSize = broadcastCommand.length;
				// getLength never exceeds this buffer; with a 40-byte command, a 35-byte reply
				// gives getLength 35 and ends the loop.
				byte[] buffer = new byte[maxSize];
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				getLocalIpAddress();
				// Wait for a reply of the expected size
				do{
					// The timeout restarts on each call, so a stream of wrong-size datagrams keeps
					// the task waiting past 5000 ms.
					socket.receive(packet);
					packet.getAddress();
				}while(packet.getLength() != sizeRespond);

				// Respond
				publishProgress(packet.getAddress().getHostAddress().toString());
				respond = new byte[sizeRespond];
				// Only the first 35 bytes are copied, because getData returns the whole buffer.
				System.arraycopy(packet.getData(), 0, respond, 0, sizeRespond);
				logD(""+packet.getAddress());
			}catch(Exception e){
				Log.e(TAG, "ReceiveAsync() " + e.toString());
				publishProgress(" Not Found");
			}
			return respond;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			Log.e(TAG, values[0]);
		}

		@Override
		protected void onPostExecute(byte[] respond) {
			super.onPostExecute(respond);
			// Call Callback
			if(respond != null){
				// A reply leads to onFound; a null from a timeout or any exception leads to
				// onNotFound.
				if(onFoundListener!=null){
					onFoundListener.onFound(respond);
				}
			}else{
				if(onFoundListener!=null){
					onFoundListener.onNotFound();
				}
			}
		}		
	}

	// Interface
	public interface OnFoundListener {
		/**
		 * Receives the 35-byte reply copied by ReceiveAsync.
		 */
		void onFound(byte[] respond);
		void onNotFound();
		void onConfigured();
	}
}
