/*
 * Drives a blue and a red light by writing "1" or "0" to files whose names are held in static
 * fields. Before writing, each turnOn method reads the file and writes only when the content shows
 * the opposite state. activate, deactivate and activateAndDeactivate act on the blue light only;
 * the last turns it on and schedules a Timer task to turn it off. Failures are swallowed or
 * printed, so callers see no error beyond the 0/1 results of the write helpers.
 */
package com.zenvatix.compliant.citaq;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class notificationDevice 
{
	private static String RedLightFileName = "";
	private static String BlueLightFileName = "";

	/**
	 * Activa la señal del dispositivo
	 */
	public void activate()
	{
		try{turnOnBlueRight(true);}catch(Exception ex){}
	}

	/**
	 * Desactiva la señal del dispositivo
	 */
	public void deactivate()
	{
		try{turnOnBlueRight(false);}catch(Exception ex){}
	}
	
	/**
	 * Activa la señal del dispositivo
	 * @param activateTime Tiempo que la señal pasa encendida.
	 */
	public void activateAndDeactivate(long activateTime)
	{
		try
		{
			turnOnBlueRight(true);
			
			// The delay is in milliseconds, so 2000 turns the light off about two seconds later,
			// on the Timer's own thread rather than the caller's.
			Timer TT = new Timer();
			TT.schedule(new TimerTask(){
				@Override
				public void run() {
					turnOnBlueRight(false);
				}
			}, activateTime);
		}
		catch(Exception ex){}
	}

	/**
	 * Returns 1 when write and flush both succeed and 0 on any exception; the finally block also
	 * runs when the stream never opened, and any error from that close is only printed.
	 */
	private static int TurnBlueLedOnoff(String onff)
	{
		File blueled_file = new File(BlueLightFileName);
		OutputStream oStream = null;
		byte[] b = onff.getBytes();
		int ret = 0;
		try
		{
			oStream = new FileOutputStream(blueled_file);
			oStream.write(b);;
			oStream.flush();
			ret = 1;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try{oStream.close();}catch(Exception ex){ex.printStackTrace();}
		}
		return ret;
	}

	public static int TurnRedLedOnoff(String onff)
	{
		File redled_file = new File(RedLightFileName);
		OutputStream oStream = null;
		byte[] b = onff.getBytes();
		int ret = 0;
		try
		{
			oStream = new FileOutputStream(redled_file);
			oStream.write(b);;
			oStream.flush();
			ret = 1;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try{oStream.close();}catch(Exception ex){ex.printStackTrace();}
		}
		
		return ret;
	}

	/**
	 * Reads the whole file in 1024-byte chunks into memory and decodes it with the platform
	 * default charset. On any read error it returns an empty string, which contains neither "0"
	 * nor "1", so the turnOn methods then write nothing.
	 */
	public static String isLightOn(String FileName)
	{
		String ret = "";
		int len = 0;
		
		File ledfile = new File(FileName);
		try
		{
			FileInputStream fis = new FileInputStream(ledfile);
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			while((len = fis.read(buffer)) != -1)
			{
				os.write(buffer, 0, len);
			}
			fis.close();
			os.close();
			ret = new String(os.toByteArray());
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return ret;
	}

	public static void turnOnRedRight(boolean on)
	{
		if(on)
		{
			String isRedOn = isLightOn(RedLightFileName);
			// The test is by substring, so content such as "0\n" still counts as off and leads to
			// writing "1".
			if(isRedOn.contains("0"))
			{
				TurnRedLedOnoff("1");
			}
		}
		else
		{
			String isRedOn = isLightOn(RedLightFileName);
			if(isRedOn.contains("1"))
			{
				TurnRedLedOnoff("0");
			}
		}
	}

	public static void turnOnBlueRight(boolean on)
	{
		if(on)
		{
			String isBlueOn = isLightOn(BlueLightFileName);
			if(isBlueOn.contains("0"))
			{
				TurnBlueLedOnoff("1");
			}
		}
		else
		{
			String isBlueOn = isLightOn(BlueLightFileName);
			if(isBlueOn.contains("1"))
			{
				TurnBlueLedOnoff("0");
			}
		}
	}
}
