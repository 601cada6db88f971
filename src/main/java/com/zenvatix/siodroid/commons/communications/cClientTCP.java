/*
 * Wraps one TCP connection to a fixed host and port. connect must run before the other calls
 * except isConnected and isNetworkAvailable, because socket starts null. read, write and the
 * stream getters act only while the socket reports connected. read and write close the socket on
 * an IOException, so isConnected then returns false. The nested Connect task connects off the UI
 * thread and returns the client whether or not the connection succeeded.
 */
package com.zenvatix.siodroid.commons.communications;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class cClientTCP {

	// debug
	private static final String TAG = "ClientTCP";

	// Parameters
	private String serverAddress;
	private int serverPort;
	private Socket socket;
	private Context mContext;

	// Constructor
	public cClientTCP(Context context, String serverAddress, int serverPort){
		mContext = context;
		this.serverAddress = serverAddress;
		this.serverPort = serverPort;
	}

	// Network Availability
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager 
		= (ConnectivityManager) this.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// False when there is no active network or it is not connected.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	// Connect
	public void connect(){
		try {
			socket = new Socket();
			InetSocketAddress SA = new InetSocketAddress(serverAddress, serverPort);
			// Waits up to 3000 ms. On failure the error is printed and the new unconnected Socket
			// stays in place, so isConnected returns false.
			socket.connect(SA, 3000);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Return Socket
	public Socket getSocket(){
		// Socket.isConnected stays true after close, so this can return a closed socket;
		// isConnected() also checks isClosed.
		return socket.isConnected()? socket : null;
	}

	// Close Socket
	public void close(){
		if(socket.isConnected()){
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public boolean isConnected(){
		if(socket!= null){
			// False once the socket has been closed, including after a failed read or write.
			return socket.isConnected() && !socket.isClosed();
		}else{
			return false;
		}
	}

	// Input Stream
	public InputStream getInputStream(){
		if(socket.isConnected()){
			try{
				return socket.getInputStream();
			}catch (IOException e){
				Log.e(TAG, e.toString());
			}
		}
		return null;
	}

	// Output Stream
	public OutputStream getOutputStream(){
		if(socket.isConnected()){
			try{
				return socket.getOutputStream();
			}catch (IOException e){
				Log.e(TAG, e.toString());
			}			
		}
		return null;
	}

	// Leer Respuesta 
	public byte[] read(){
		byte[] buffer = null;
		if(socket.isConnected()){
			try {
				InputStream inputStream = socket.getInputStream();         
				// available() counts only bytes that can be read without blocking, so read returns
				// null instead of waiting when nothing has arrived; callers poll.
				int size = inputStream.available();
				if(size > 0){
					buffer = new byte[size];
					inputStream.read(buffer,0,buffer.length);
				}
			} catch (IOException e) {
				e.printStackTrace();
				// Closing lets callers see the broken link through isConnected().
				close();
			}
		}
		return buffer;
	}

	// Escribir Peticion
	public void write(byte[] cmdServer){     
		if(socket.isConnected()){
			try {
				OutputStream outputStream = socket.getOutputStream();
				outputStream.write(cmdServer,0,cmdServer.length);
			} catch (IOException e) {
				e.printStackTrace();
				close();
			}
		}
	}


	// Conectar asíncrono
	public static class Connect extends AsyncTask<Void, Void, cClientTCP> {
		private static final String TAG = "Connect";
		private cClientTCP client;

		private void logD(String msg){
			Log.d(TAG, msg);
		}

		public Connect(Context context, String serverAddress, int serverPort) {
			super();
			this.client = new cClientTCP(context, serverAddress, serverPort);
		}

		/**
		 * Returns the client even after a failed connect, so callers must check isConnected.
		 */
		protected cClientTCP doInBackground(Void... data) {
			client.connect();
			if (client.isConnected()){
				logD("Connected");
			}else{
				logD("No Connected");
			}
			return this.client;
		}
	}
}
