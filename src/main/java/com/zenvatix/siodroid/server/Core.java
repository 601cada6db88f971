package com.zenvatix.siodroid.server;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.zenvatix.siobase.components.forms.gsSioToast;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class Core extends Service
{
	private static final String TAG = "SIODROID/srv";
	private static boolean isServiceRunning = false;
	public static Intent SERVICEINTENT = null;
	BroadcastSenderT Sender;
	
	private boolean isFirstMessage = true;

	@Override
	public IBinder onBind(Intent arg0)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		// Set the context to Common
		boolean IS_RUNNING = cMain.isMyServiceRunning();
		if (!IS_RUNNING)
		{
			Common.context = Core.this;
			
			// Inicializa el producto
			Common.SetupService();
			
			// Configura las notificaciones
			Common.SetupNotifications();
			
			// Notifica el sistema
			Common.UpdateNotification(cCommon.getLanguageString("SIODROIDSRV_SERVICIOCREADO"), cCommon.getLanguageString("SIODROIDSRV_CREADOCORRECTAMENTE"));
			gsSioToast.ShowServerLongToast(cCommon.getLanguageString("SIODROIDSRV_SERVICIOCREADO"));
		}
		else
		{
			Common.context = Core.this;
			
			// Configura las notificaciones
			Common.SetupNotifications();
			
			// Notifica el sistema
			Common.UpdateNotification(cCommon.getLanguageString("SIODROIDSRV_SERVICIOLOCALIZADO"), cCommon.getLanguageString("SIODROIDSRV_LOCALIZADOCORRECTAMENTE"));
			gsSioToast.ShowServerLongToast(cCommon.getLanguageString("SIODROIDSRV_SERVICIOLOCALIZADO"));
		}
		Log.d(TAG, "onCreate");
	}

	@Override
	public void onDestroy()
	{
		// Cierra el servicio
		try {
			Common.serverSocket.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		if (Sender != null) Sender.stopSender();

		// Notifica el sistema
		Common.UpdateNotification(cCommon.getLanguageString("SIODROIDSRVSHORT") + " - " + cCommon.getLanguageString("SERVICIOPARADO"), cCommon.getLanguageString("SERVICIOPARADOCORRECTAMENTE"));
		gsSioToast.ShowServerLongToast(cCommon.getLanguageString("SIODROIDSRVSHORT") + " - " + cCommon.getLanguageString("SERVICIOPARADO"));
		Log.d(TAG, "onDestroy");
	}
	
	@Override
	public void onTaskRemoved(Intent rootIntent)
	{
		// Cierra el servicio
		try {
			Common.serverSocket.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		if (Sender != null) Sender.stopSender();
		
		Toast.makeText(getApplicationContext(), "onTaskRemoved called", Toast.LENGTH_LONG).show();
		Log.d("SERVICE", "onTaskRemoved called");
		System.out.println("onTaskRemoved called");
		Intent restartServiceTask = new Intent(getApplicationContext(), this.getClass());
		restartServiceTask.setPackage(getPackageName());
		PendingIntent restartPendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceTask, PendingIntent.FLAG_ONE_SHOT);
		AlarmManager myAlarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		myAlarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, restartPendingIntent);
		super.onTaskRemoved(rootIntent);
	}

	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		super.onStartCommand(intent, flags, startId);

		int RET = START_STICKY;
		
		// Notifica el sistema
		Common.UpdateNotification(cCommon.getLanguageString("SIODROIDSRVSHORT") + " - " + cCommon.getLanguageString("SERVICIOFUNCIONANDO"), cCommon.getLanguageString("SERVICIOFUNCIONANDOCORRECTAMENTE"));
		gsSioToast.ShowServerLongToast(cCommon.getLanguageString("SIODROIDSRVSHORT") + " - " + cCommon.getLanguageString("SERVICIOFUNCIONANDO"));
		Log.d(TAG, "onStart");

		// Si el chequeo de licencia devuelve error, debemos de parar el servicio
		if (!cCommon.CheckExpireLicenseServer(true))
		{
			stopSelf();
			RET = START_NOT_STICKY; 
		}
		else
		{
			// 1. Creamos un handler
			final Handler handler = new Handler();

			// 2. Preparamos lo que se ejecuta en el Thread que tiene el handler
			final Runnable r = new Runnable()
			{
				public void run()
				{
					StartSocket();
					Sender = new BroadcastSenderT();
					Thread fff = new Thread(Sender);
					fff.start();
				}
			};
			// 3. Ejecutamos el Thread para que ejecute al Runnable
			// R: despues de 100 milisegundos
			Thread t = new Thread()
			{
			     @Override
			     public void run()
			     {
			    	 try
			    	 {
			    		 if (WaitStocketUntilIP())
			    			 // Como llama al metodo handler.postDelayed
			    			 // quien ejecuta es el metodo R
			    			 // o sea, despues de 100ms
			    			 // es cuando se ejecuta el runnable
			    			 handler.postDelayed(r, 100);
			    	 }
			    	 catch (Exception e)
			    	 {
			    		 e.printStackTrace();
			    	 }
			     }
			};
			t.start();
		}
		
		return RET;
	}

	private boolean WaitStocketUntilIP()
	{
		boolean RET = true;
		
		isFirstMessage = true;
		Common.SERVERIP = Common.getLocalIpAddress();
		// Espera 5 segundos hasta que este IP esté funcionando
		while (Common.SERVERIP == null)
		{
			// Notifica el sistema
			Runnable r = new Runnable()
			{
				@Override
				public void run()
				{
			    	Common.UpdateNotification(cCommon.getLanguageString("SIODROIDSRVSHORT") + " - " + cCommon.getLanguageString("SERVICIOFUNCIONANDO"), cCommon.getLanguageString("ESPERANDO5SEGIP"));
			    	if (isFirstMessage)
			    		gsSioToast.ShowServerLongToast(cCommon.getLanguageString("SIODROIDSRVSHORT") + " - " + cCommon.getLanguageString("ESPERANDO5SEGIP"));
			    	isFirstMessage = false;
				}
			};

			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(r);

			try
			{
				Thread.sleep(5000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
				return false;
			}
			Common.SERVERIP = Common.getLocalIpAddress();
		}

		return RET;
	}

	@SuppressWarnings("deprecation")
	private void StartSocket()
	{
		// Peticion del IP
		Common.SERVERIP = Common.getLocalIpAddress();

		// Espera 5 segundos hasta que este IP esté funcionando
		while (Common.SERVERIP == null)
		{
	    	Common.UpdateNotification(cCommon.getLanguageString("SIODROIDSRVSHORT") + " - " + cCommon.getLanguageString("SERVICIOFUNCIONANDO"), cCommon.getLanguageString("ESPERANDO5SEGIP"));
	    	gsSioToast.ShowServerLongToast(cCommon.getLanguageString("SIODROIDSRVSHORT") + " - " + cCommon.getLanguageString("ESPERANDO5SEGIP"));
			try
			{
				Thread.sleep(5000);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			Common.SERVERIP = Common.getLocalIpAddress();
	    }

		// Lanzamos el hilo ServerThread
		Thread fst = new Thread(new ServerThread());
		fst.start();
	}

	private class BroadcastSender extends AsyncTask<Void, String, Void>
	{
		private boolean server_running = true;
		private int BroadcastPort = 55128;
		private long TimeRefresh = 1000;
		private long TimeSleep = 4000;
		private String BroadcastMessage = "SIODROID/Server";
		private InetAddress BroadcastIP;
		private DatagramSocket udpSocket;

		public boolean isRunning()
		{
			return server_running;
		}

		public void stopSender()
		{
			server_running = false;
		}

		@Override
		protected void onPreExecute()
		{
			InitUI();
			
			// We start the reception
			loadSender();
		}

		private void InitUI()
		{
		}

		private void loadSender()
		{
			try
			{
				BroadcastIP = getBroadcast();
				udpSocket = new DatagramSocket(this.BroadcastPort);
				udpSocket.setBroadcast(true);
			}
			catch (IOException e)
			{
				Log.e(TAG, "Couldn't create socket", e);
				stopSender();
			}
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			while (isRunning())
			{
				try
				{
					DatagramPacket packet = new DatagramPacket(BroadcastMessage.getBytes(), BroadcastMessage.length(), this.BroadcastIP, this.BroadcastPort);
					udpSocket.send(packet);

					Thread.sleep(5000);

					if (isCancelled())
					{
						cancelProcess();
					}
				}
				catch (Exception e)
				{
					Log.e(TAG, "Exception during write", e);
				}
			}
			
			return null;
		}

		private void updateUI(String data)
		{
			try
			{
				this.publishProgress("on", data);
				Thread.sleep(this.TimeRefresh);
				this.publishProgress("off", data);
				Thread.sleep(this.TimeSleep);
			}
			catch (InterruptedException IE)
			{
				Log.e(TAG, "Exception during sleep", IE);
			}
		}
		
		@Override
		protected void onProgressUpdate(String... progress)
		{
			if (progress[0].equals("on"))
			{
			}
		}
		
		@Override
		protected void onPostExecute(Void unsed)
		{
			cancelProcess();
		}
		
		private void cancelProcess()
		{
			if (udpSocket.isClosed() == false)
			{
				udpSocket.close();
			}
			
			stopSender();
		}

		private InetAddress getBroadcastAddress() throws IOException
		{
			WifiManager mWifi = (WifiManager) Common.context.getSystemService(Context.WIFI_SERVICE);
			DhcpInfo dhcp = mWifi.getDhcpInfo();
			if (dhcp == null)
			{
				Log.d(TAG, "Could not get dhcp info");
				return null;
			}

			int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
			byte[] quads = new byte[4];
			for (int k = 0; k < 4; k++)
				quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
			return InetAddress.getByAddress(quads);
		}

		@SuppressLint("NewApi")
		private InetAddress getBroadcast()
		{
		    InetAddress found_bcast = null;
		    //Lets set the property preferIPv4Stack as true for broadcast to work.
		    System.setProperty("java.net.preferIPv4Stack", "true");
		    try {
		        for (Enumeration<NetworkInterface> niEnum = NetworkInterface.getNetworkInterfaces(); niEnum.hasMoreElements();)
		        {
		            NetworkInterface ni = niEnum.nextElement();
		            if(!ni.isLoopback())
		            {
		                for(InterfaceAddress interfaceAddress : ni.getInterfaceAddresses())
		                {
		                    // Only the broadcast of the server's own address (Common.SERVERIP): an IPv6 address has none, another interface another network
		                    if (interfaceAddress.getAddress().getHostAddress().equals(Common.SERVERIP))
		                        found_bcast = interfaceAddress.getBroadcast();
		                }
		            }
		        }
		    }
		    catch (SocketException e)
		    {
		    	e.printStackTrace();
		    }
		    return found_bcast;
		}
	}

	public class BroadcastSenderT implements Runnable
	{
		private volatile boolean server_running = true;
		private int BroadcastPort = 55128;
		private long TimeRefresh = 1000;
		private long TimeSleep = 4000;
		private String BroadcastMessage = "SIODROID/Server";
		private InetAddress BroadcastIP;
		private DatagramSocket udpSocket;

		public void stopSender()
		{
			server_running = false;
			if (udpSocket != null) udpSocket.close();
		}

		@Override
		public void run()
		{

			try
			{
				BroadcastIP = getBroadcast();
				udpSocket = new DatagramSocket(this.BroadcastPort);
				udpSocket.setBroadcast(true);
				while (server_running)
				{
					DatagramPacket packet = new DatagramPacket(BroadcastMessage.getBytes(), BroadcastMessage.length(), this.BroadcastIP, this.BroadcastPort);
					udpSocket.send(packet);

					Thread.sleep(5000);
				}
			}
			catch (Exception e)
			{
			}
			finally
			{
				if (udpSocket != null) udpSocket.close();
			}
		}

		private InetAddress getBroadcastAddress() throws IOException
		{
			WifiManager mWifi = (WifiManager) Common.context.getSystemService(Context.WIFI_SERVICE);
			DhcpInfo dhcp = mWifi.getDhcpInfo();
			if (dhcp == null)
			{
				Log.d(TAG, "Could not get dhcp info");
				return null;
			}

			int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
			byte[] quads = new byte[4];
			for (int k = 0; k < 4; k++)
				quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
			return InetAddress.getByAddress(quads);
		}

		@SuppressLint("NewApi")
		private InetAddress getBroadcast()
		{
			InetAddress found_bcast = null;
			// Lets set the property preferIPv4Stack as true for broadcast to work.
			System.setProperty("java.net.preferIPv4Stack", "true");
			try
			{
				for (Enumeration<NetworkInterface> niEnum = NetworkInterface.getNetworkInterfaces(); niEnum.hasMoreElements(); )
				{
					NetworkInterface ni = niEnum.nextElement();
					if (!ni.isLoopback())
					{
						for (InterfaceAddress interfaceAddress : ni.getInterfaceAddresses())
						{
							// Only the broadcast of the server's own address (Common.SERVERIP): an IPv6 address has none, another interface another network
							if (interfaceAddress.getAddress().getHostAddress().equals(Common.SERVERIP))
								found_bcast = interfaceAddress.getBroadcast();
						}
					}
				}
			}
			catch (SocketException e)
			{
				e.printStackTrace();
			}
			return found_bcast;
		}
	}
}
