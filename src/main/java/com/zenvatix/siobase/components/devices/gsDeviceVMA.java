/*
 * Sends data to a device, prefixed with the bytes of the model's SEND command. For network
 * connections it writes over a TCP socket on a background thread; for USB and other kinds it
 * writes through the base port. Cache_Commands must run first so that COMMAND_SEND is set. For
 * network sends, the "host:port" text from getPort is parsed into printerAddress and port, which
 * the inner ClientThread then reads.
 */
package com.zenvatix.siobase.components.devices;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.persistence.gsDeviceCommand;

import java.net.InetAddress;
import java.net.Socket;

public class gsDeviceVMA extends gsBaseDevice{

	protected gsDeviceCommand		COMMAND_SEND;
	
	private String printerAddress;
	private int port;
	
	public gsDeviceVMA(){
		super();
	}
	
	public gsDeviceVMA(gsBaseDevice other){
		super(other);
	}
	
	public int Command_Test(){
		Command_SendData("");
		return 0;
	}
	
	@Override
	protected void Cache_Commands() {
		super.Cache_Commands();
		
		// If several commands are named SEND, the last one wins; if there is none, USB and default
		// sends do nothing.
		for (gsDeviceCommand gsDC : this.getDeviceModel().getDeviceCommands().getCommands()){
			if (gsDC.getCommand().equals("SEND"))
				COMMAND_SEND = gsDC;
		}
	}
	
	public void Command_SendData(String data){
		if (pBasics.isNotNullAndEmpty(data)) {
			switch (getConnectionKind()) {
			case Internal:
				break;
			case Network:
				// Parsing happens on this thread before start, so the worker sees the host and
				// port parsed here.
				processNetwork(getPort());
				Thread cThread = new Thread(new ClientThread(data.getBytes()));
				cThread.start();
				break;
			case USB:
				if (COMMAND_SEND != null) {
					// The SEND value goes ahead of the data, and the port is closed and disposed
					// after each send.
					SendText(pBasics.concat(COMMAND_SEND.getValueConverted().getBytes(), data.getBytes())); 
					ClosePort();
					DisposePort();
				}
				break;
			default:
				if (COMMAND_SEND != null) {
					SendText(pBasics.concat(COMMAND_SEND.getValueConverted().getBytes(), data.getBytes())); 
					ClosePort();
					DisposePort();
				}			
				break;
			}
		}
	}
	
	private void processNetwork(String address) {
		String network = address;

		String[] parts = network.split(":");
		if (parts.length == 2) {
			try {
				printerAddress = parts[0];
				port = Integer.parseInt(parts[1]);
			} catch (Exception e) {
				printerAddress = "";
				port = 0;
			}
		} else {
			printerAddress = "";
			port = 0;
		}
	}
	
	public class ClientThread implements Runnable {
		private byte[] data;
		
		public ClientThread(byte[] data) {
			this.data = data;
		}

		public void run() {
			Socket socket = null;
			try {
				InetAddress socket_address = InetAddress.getByName(printerAddress);
				socket = new Socket(socket_address, port);
				byte[] combinado = pBasics.concat(COMMAND_SEND.getValueConverted().getBytes(), data);
				socket.getOutputStream().write(combinado, 0, combinado.length);
				socket.getOutputStream().flush();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Closing happens outside the first try, so a socket opened before a failed write is
			// still closed; errors are only printed.
			if (socket != null) {
				try {
					socket.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
