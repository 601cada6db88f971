package com.zenvatix.siodroid.server;

import android.util.Log;

import com.zenvatix.siodroid.server.common.jSonUtils;
import com.zenvatix.siodroid.server.functions.fLauncher;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;

public class ClientThread extends Thread
{
	private Socket socket = null;
	private InputStream socket_input = null;
	private OutputStream socket_output = null;
	private InetAddress socket_address = null;
	private String line = null;
	private String LINECOMPLETA = "";

	ClientThread(Socket s)
	{
		this.socket = s;
		socket_address = this.socket.getInetAddress();
		try
		{
			this.socket.setSendBufferSize(65535);
			this.socket.setReceiveBufferSize(65535);
			socket_input = this.socket.getInputStream();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		try
		{
			socket_output = this.socket.getOutputStream();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public void run()
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(socket_input));
		BufferedWriter out = new BufferedWriter(new OutputStreamWriter(socket_output));

		try
		{
			LINECOMPLETA = "";
			while ((line = in.readLine()) != null)
			{
				LINECOMPLETA += line;

				if (LINECOMPLETA.lastIndexOf("\2\3") > 0)
				{
					LINECOMPLETA = LINECOMPLETA.substring(0, LINECOMPLETA.lastIndexOf("\2\3"));
					
					Log.d("ServerActivity", "Readed length: " + LINECOMPLETA.length());
					
					Common.handler.post(new Runnable()
					{
						@Override
						public void run()
						{
						}
					});
					
					out.write(jSonUtils.ParseJson(new fLauncher().Parse(LINECOMPLETA)));
					out.flush();
					
					LINECOMPLETA = "";
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		Common.handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				Common.ShowStatus("END CONNECTION");
			}
		});
	}
}
