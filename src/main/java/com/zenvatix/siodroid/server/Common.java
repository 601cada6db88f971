package com.zenvatix.siodroid.server;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.cSecuence;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.pMenu;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.SocketException;
import java.util.Calendar;
import java.util.Enumeration;

public class Common
{
	public static Context context;
	
	public static final int SERVERPORT = 8080;
	public static ServerSocket serverSocket;
	public static String SERVERIP = "10.0.2.15";
	public static Handler handler = new Handler();

	
	private static PendingIntent contentIntent;
	private static Notification notification;
	private static NotificationManager mNotificationManager;
	public static int NOTIFY_ID = 9999;
	
	private static Calendar LAST_TIME;
	
	public static String getLocalIpAddress()
	{
	    try
	    {
	        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
	        {
	            NetworkInterface intf = en.nextElement();
	            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
	            {
	                InetAddress inetAddress = enumIpAddr.nextElement();
	                if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address))
	                    return inetAddress.getHostAddress().toString();
	            }
	        }
	    }
	    catch (SocketException ex)
	    {
	        Log.e("ServerActivity", ex.toString());
	    }
	    return null;
	}
	
	public static void ShowStatus(String estado)
	{
	}
	
	@SuppressWarnings("deprecation")
	public static void SetupNotifications()
	{
		String ICONSMALL = "icon_notification_small";
		String ICONLARGE = "icon_notification_large";
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
			ICONLARGE = "icon_notification_large_20";
		
    	android.support.v4.app.NotificationCompat.Builder mBuilder =
            new NotificationCompat.Builder(context)
    		.setOngoing(true)
    		.setPriority(android.support.v4.app.NotificationCompat.PRIORITY_MAX)
    		.setContentTitle(cCommon.getLanguageString("SIODROIDSRV_SIODROIDNOTIFICATION"))
    		.setContentText("Notification subsystem")
    		.setSmallIcon(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, ICONSMALL, ""))
    		.setLargeIcon(((BitmapDrawable)cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, ICONLARGE, "")).getBitmap())
    		.setColor(Color.argb(255, 96, 125, 139))
    		// Set the intent that will fire when the user taps the notification
    		.setContentIntent(GetNotificationPendingIntent())
    		.addAction(R.drawable.tic_close, "Close server", GeCloseServerPendingIntent())
    		;
    	NotificationManager mNotifyMgr = (NotificationManager)Common.context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
    	// Builds the notification and issues it.
    	mNotifyMgr.notify(NOTIFY_ID, mBuilder.build());
	}

	public static void UpdateNotification(CharSequence title, CharSequence text)
	{
		boolean DO_UPGRADE = true;

		// Throttle "new client connected" updates to one every 2 seconds
		if (text != null && text.toString().contains(cCommon.getLanguageString("NUEVOCLIENTECONECTADO")))
		{
			if (LAST_TIME == null)
			{
				LAST_TIME = Calendar.getInstance();
			}
			else
			{
				Calendar CURR_TIME = Calendar.getInstance();
				if ((CURR_TIME.getTimeInMillis() - LAST_TIME.getTimeInMillis()) >= 2000)
				{
					LAST_TIME = Calendar.getInstance();
					DO_UPGRADE = true;
				}
				else
					DO_UPGRADE = false;
			}
		}
		
		if (DO_UPGRADE)
		{
			String ICONSMALL = "icon_notification_small";
			String ICONLARGE = "icon_notification_large";
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
				ICONLARGE = "icon_notification_large_20";

			android.support.v4.app.NotificationCompat.Builder mBuilder =
					new NotificationCompat.Builder(context)
					.setOngoing(true)
					.setPriority(android.support.v4.app.NotificationCompat.PRIORITY_MAX)
					.setContentTitle(title)
					.setContentText(text)
					.setSmallIcon(cInterface.getDrawableElementAsResource(cMain.currentPragma.PRAGMAKIND, ICONSMALL, ""))
					.setLargeIcon(((BitmapDrawable)cInterface.getDrawableElement(cMain.currentPragma.PRAGMAKIND, ICONLARGE, "")).getBitmap())
					.setColor(Color.argb(255, 96, 125, 139))
					// Set the intent that will fire when the user taps the notification
					.setContentIntent(GetNotificationPendingIntent())
					.addAction(R.drawable.tic_close, "Close server", GeCloseServerPendingIntent())
					;
			NotificationManager mNotifyMgr = (NotificationManager)Common.context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			// Builds the notification and issues it.
			mNotifyMgr.notify(NOTIFY_ID, mBuilder.build());
		}
	}

	@SuppressWarnings("deprecation")
	public static void UpdateNotificationLegacy(CharSequence title, CharSequence text)
	{
		try
        {
	        notification.vibrate = new long[] { 0, 0, 0 };
	        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
	        	notification = new Notification.Builder(context)
						  	    .setContentTitle(title)
						  	    .setContentText(text)
						  	    .setSmallIcon(R.drawable.icon)
						  	    .build();
	        else
	        	notification = new Notification.Builder(context)
					  	    .setContentTitle(title)
					  	    .setContentText(text)
					  	    .setSmallIcon(R.drawable.icon)
					  	    .getNotification();

			mNotificationManager.notify(NOTIFY_ID, notification);
        }
        catch (Exception E)
        {
        }
	}

	private static PendingIntent GetNotificationPendingIntent()
	{
		// Creates an Intent for the Activity
		Intent resultIntent = new Intent(context, pMenu.class);
		PendingIntent resultPendingIntent =
		    PendingIntent.getActivity(
		    context,
		    0,
		    resultIntent,
		    PendingIntent.FLAG_UPDATE_CURRENT
		);
		return resultPendingIntent;
	}
	private static PendingIntent GeCloseServerPendingIntent()
	{
		// Creates an Intent for the Activity
		Intent resultIntent = new Intent(context, pMenu.class);
		PendingIntent resultPendingIntent =
		    PendingIntent.getActivity(
		    context,
		    0,
		    resultIntent,
		    PendingIntent.FLAG_UPDATE_CURRENT
		);
		return resultPendingIntent;
	}
	
    public static void SetupService()
    {
		cConfigurar CSIN;
		CSIN = new cConfigurar();
		CSIN.execute((Context)null);
    }

	public static class cConfigurar extends AsyncTask<Context, String, Boolean>
	{
		private Boolean RunThread()
		{
			cSecuence.RequestCallback RC=new cSecuence.RequestCallback()
			{
				@Override
				public void onStep(String step)
				{
					publishProgress(step);
				}
			};
			
			// We initialize the product
			cSecuence.Initialize(RC,Common.context.getResources());

			// 0. Ok we're done...
			return true;
		}

		@Override
		protected Boolean doInBackground(Context... arg0)
		{
			return RunThread();
		}

		@Override
		protected void onProgressUpdate(String... values)
		{
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
		}
	}
}
