/*
 * Sends print data to a printer service. print stores the bytes and device type in fields and
 * binds the service; the connection callback then prints the stored data and unbinds. Data
 * starting with four 0xFF bytes loses that header and is fed through cRasterizeCommands, whose
 * results (tag strings, bitmaps, raw bytes) map to service calls. Other data goes out raw, and a
 * four-byte run of 29 in it marks where the driver's static bitmap is printed. Because mDatos and
 * mDevice are shared with the callback, a second print before the first connection completes
 * replaces the data that will be sent.
 */
package com.zenvatix.compliant.citaq;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;

import com.zenvatix.compliant.printdrivers.cDriverCITAQV1;
import com.zenvatix.compliant.printdrivers.cDriverGraphicCITAQV1;
import com.zenvatix.compliant.printdrivers.cRasterizeCommands;
import com.zenvatix.siobase.common.pCompliant;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;

import java.util.Arrays;

import woyou.aidlservice.jiuiv5.IWoyouService;

public class printerDevice
{
	/**
	 * Variables locales
	 */
	private IWoyouService woyouService;

	private byte[] mDatos = null;
	private pCompliant.InternalDeviceEnum mDevice;
	
	private ServiceConnection connService = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            woyouService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            woyouService = IWoyouService.Stub.asInterface(service);
            
            // A leading 0xFF x4 header marks data to be rasterized command by command
            byte[] OKREAD = new byte[]{(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF};
            // indexOf returns -1 when the header is absent. Only a match at index 0 selects the
            // rasterizing branch, so a header found later in the data still goes out raw.
            int iFind = indexOf(mDatos,OKREAD);
            
            if (iFind!=0)
                try 
                {
                	// Marker where the driver's bitmap is to be printed
                	byte[] C_INI = {(byte) 29,(byte) 29 ,(byte) 29 ,(byte) 29};
                	
                	int iPos = indexOf(mDatos,C_INI);
                	
                	woyouService.sendRAWData(new byte[]{},null);
                	if (iPos==-1)
                		woyouService.sendRAWData(mDatos,null);
                	else
                	{
                		// Only the first marker is used. Example: with 20 bytes and the marker at
                		// 8, bytes 0–7 go raw, the bitmap follows with alignment 1, then bytes
                		// 12–19; the four marker bytes are never sent.
                		woyouService.sendRAWData(Arrays.copyOfRange(mDatos, 0, iPos),null);
                		woyouService.setAlignment(1, null);
                		// When the driver's static bitmap is null, the marker is dropped with
                		// nothing printed in its place.
                		if (cDriverCITAQV1.mBitmap!=null)
                			woyouService.printBitmap(cDriverCITAQV1.mBitmap,null);
                		woyouService.sendRAWData(Arrays.copyOfRange(mDatos, iPos + 4, mDatos.length),null);
                	}
				} 
                catch (RemoteException e) 
                {
					e.printStackTrace();
				}
            else
            	try 
            	{
            		woyouService.sendRAWData(new byte[]{},null);
            		woyouService.setAlignment(1, null);
            		int iMaxWidth = 0;
					pEnum.PrinterWidth iPrinterWidth = pEnum.PrinterWidth.mm57;
            		// SunmiT1 gets 576 dots at 80 mm and CitaqV1 384 dots at 57 mm; any other
            		// device keeps width 0 with the 57 mm default.
            		switch (mDevice)
					{
						case SunmiT1: iMaxWidth = 576; iPrinterWidth =  pEnum.PrinterWidth.mm80; break;
						case CitaqV1: iMaxWidth = 384; iPrinterWidth =  pEnum.PrinterWidth.mm57; break;
					}
            		cRasterizeCommands cRC = new cRasterizeCommands(iMaxWidth, iPrinterWidth);
					// Skips the four header bytes, then pulls one result per call until isEnded;
					// null results are skipped.
					cRC.setCommandToProcess(Arrays.copyOfRange(mDatos, 4, mDatos.length));
					while (!cRC.isEnded())
					{
						Object mOBJ = cRC.processNextCommand();
						if (mOBJ==null) continue;
						if (mOBJ instanceof String)
						{
							String mOBJ_STRING = (String) mOBJ;
							// All four image tags print the same static bitmap from the graphic
							// driver. Each string is tested against every tag, so one string
							// holding several tags prints it several times.
							if (mOBJ_STRING.contains("<printimagedefinednormal>")) {if (cDriverGraphicCITAQV1.mBitmap != null) woyouService.printBitmap(cDriverGraphicCITAQV1.mBitmap, null);LAST_WAS_FEED =false;}
							if (mOBJ_STRING.contains("<printimagedefineddwidth>")) {if(cDriverGraphicCITAQV1.mBitmap != null) woyouService.printBitmap(cDriverGraphicCITAQV1.mBitmap, null);LAST_WAS_FEED =false;}
							if (mOBJ_STRING.contains("<printimagedefineddheight>")) {if(cDriverGraphicCITAQV1.mBitmap != null) woyouService.printBitmap(cDriverGraphicCITAQV1.mBitmap, null);LAST_WAS_FEED =false;}
							if (mOBJ_STRING.contains("<printimagedefineddouble>")) {if(cDriverGraphicCITAQV1.mBitmap != null) woyouService.printBitmap(cDriverGraphicCITAQV1.mBitmap, null);LAST_WAS_FEED =false;}

							// A FEED always wraps one line and adds a second when the previous
							// output was not a feed. Three consecutive FEED strings therefore give
							// 2 + 1 + 1 = 4 lines.
							if (mOBJ_STRING.contains("FEED")) {woyouService.lineWrap(1, null);if (!LAST_WAS_FEED)woyouService.lineWrap(1, null);LAST_WAS_FEED =true;}
						}
						else
						{
							if (mOBJ instanceof Bitmap)
								woyouService.printBitmap((Bitmap)mOBJ, null);
							else
								if (mOBJ instanceof byte[])
									woyouService.sendRAWData((byte[])mOBJ,null);
							// Any non-string result clears the feed flag, even a type that prints
							// nothing.
							LAST_WAS_FEED =false;
						}
					}
				} 
            	catch (RemoteException e) 
            	{
            		e.printStackTrace();
				}
            // Printed: the binding is released; the next print binds again.
            psCommon.context.unbindService(this);
        }
    };
    /**
     * A field that is not reset between jobs, so how the first FEED of a job spaces depends on how
     * the previous job ended.
     */
    private boolean LAST_WAS_FEED =false;

    /**
     * Brute-force search returning the first match index or -1. With an outer length of 10 and a
     * pattern of 4, i runs 0 to 6; a pattern longer than the array gives -1 at once.
     */
    private int indexOf(byte[] outerArray, byte[] smallerArray) 
    {  
    	for(int i = 0; i < outerArray.length - smallerArray.length+1; ++i) 
    	{  
    		boolean found = true;  
    		for(int j = 0; j < smallerArray.length; ++j) 
    		{  
    			if (outerArray[i+j] != smallerArray[j]) 
    			{  
    				found = false;  
    				break;  
    			}  
    		}  
    		if (found) return i;  
    	}  
    	return -1;    
    }  
    
	private void Init()
	{
        Intent intent = new Intent();
        intent.setPackage("");
        intent.setAction("");
        psCommon.context.startService(intent);
        psCommon.context.bindService(intent, connService, Context.BIND_AUTO_CREATE);
	}

	/**
	 * The array is stored as passed, so changes the caller makes before the connection arrives are
	 * what gets printed. The method returns as soon as binding is requested.
	 */
	public void print(pCompliant.InternalDeviceEnum deviceenum,byte[] datos)
	{
		mDatos = datos;
		mDevice = deviceenum;
		Init();
	}
}
