/*
 * Connects a MagTek Dynamag swipe reader to an ICardReader listener through the reader's own
 * library. The constructor builds a Handler that receives the library's status and card-data
 * messages; run() clears the library's card data and opens the device if it is not already
 * connected. A card-data message goes to ProcessMessage, which loads the buffer into the library,
 * logs the decoded fields, splits masked track 2 into PAN, expiry and service code kept on this
 * object, and then tells the listener whether the swipe succeeded. The track and status getters
 * read straight from the library, so they reflect whatever buffer it was given last.
 */
package net.velvezo.cardreader.magtek;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import net.velvezo.cardreader.manager.ICardReader;
import net.velvezo.utils.Log;
import net.velvezo.utils.UtilUI;

public class CardReaderMagTekDevice implements Runnable
{
	
	/**
	 * The callback uses these values as msg.what: 3 for card data, 4 for a connection result and 5
	 * for disconnection. For the connection message, msg.obj is compared with the literals 0, 1
	 * and 2, which equal SUCCESS, FAIL and PERMISSION_DENIED.
	 */
	public final static int DEVICE_STATUS_CONNECTED_FAIL				= 1;
	public final static int DEVICE_STATUS_CONNECTED_PERMISSION_DENIED	= 2;
	public final static int DEVICE_STATUS_CONNECTED_SUCCESS				= 0;
	public final static int DEVICE_STATUS_CONNECTED						= 4;
	public final static int DEVICE_STATUS_DISCONNECTED					= 5;
	public final static int DEVICE_MESSAGE_CARDDATA_CHANGE				= 3;
	
	/**
	 * ProcessMessage resets these three at the start of each card message and again on any
	 * exception. They stay empty until a swipe's masked track 2 contains '='.
	 */
	private String maskedPAN	=	"";
	private String expiryDate	=	"";
	private String serviceCode	=	"";
	private String TAG			=	"MagTek";
	public final static int STATUS_IDLE 		= 1;
	public final static int STATUS_PROCESSCARD 	= 2;
	
	private com.magtek.mobile.android.libDynamag.MagTeklibDynamag MagTeklibDynamag;
	private Context mContext;
	private Handler mReaderDataHandler;
	private ICardReader cardReceiver;
	
	public CardReaderMagTekDevice(Context context, ICardReader receiver)
	{
		Log.d(TAG,"constructor CardReaderMagTekDevice");
		mContext = context;    
		cardReceiver = receiver;
		// Handler(Callback) binds to the Looper of the thread that runs this constructor, so that
		// thread needs a Looper. Every library message is handled there, even when run() executes
		// on another thread.
		mReaderDataHandler = new Handler(new MtHandlerCallback());
		MagTeklibDynamag = new com.magtek.mobile.android.libDynamag.MagTeklibDynamag(mContext, mReaderDataHandler);
	}

	public String getTrackDecodeStatus() 
	{
    	return MagTeklibDynamag.getTrackDecodeStatus();
	}

	public String getSDKVersion() 
	{
    	return MagTeklibDynamag.getSDKVersion();
	}

	public String getEncryptionStatus() 
	{
		return MagTeklibDynamag.getEncryptionStatus();
	}

	public String getTrack1() 
	{
		return MagTeklibDynamag.getTrack1();
	}
	
	public String getTrack2()
	{
		return MagTeklibDynamag.getTrack2();
	}
	
	public String getTrack3() 
	{
		return MagTeklibDynamag.getTrack3();
	}
		
	public String getTrack1Masked() 
	{
		return MagTeklibDynamag.getTrack1Masked();
	}
	
	public String getTrack2Masked()
	{
		return MagTeklibDynamag.getTrack2Masked();
	}
	
	public String getTrack3Masked()
	{
		return MagTeklibDynamag.getTrack3Masked();
	}
	
	public String getDeviceSerial() 
	{
		return MagTeklibDynamag.getDeviceSerial();
	}
	
	public String getKSN() 
	{
		return MagTeklibDynamag.getKSN();
	}
	
	public String getMagnePrintStatus() 
	{
		return MagTeklibDynamag.getMagnePrintStatus();
	}
	
	public String getMagnePrint()
	{
		return MagTeklibDynamag.getMagnePrint();
	}
	
	public String getMaskedPAN()
	{
		return maskedPAN;
	}
	
	public String getExpiryDate()
	{
		return expiryDate;
	}
	
	public String getServiceCode()
	{
		return serviceCode;
	}
	
	/**
	 * closeDevice is skipped when the library reports that no device is connected.
	 */
	public void stopReader()
	{
		Log.d(TAG,"constructor stopReader");
		if(MagTeklibDynamag.isDeviceConnected())
			MagTeklibDynamag.closeDevice();
	}

	private class MtHandlerCallback implements android.os.Handler.Callback 
	{
		/**
		 * Returns true only for card data. Status messages return false, so Handler also runs its
		 * own handleMessage for them.
		 */
		public boolean handleMessage(Message msg)
		{
			boolean ret= false;
			switch(msg.what)
			{
				case CardReaderMagTekDevice.DEVICE_MESSAGE_CARDDATA_CHANGE:
				{
					String stringCardDataBuffer = (String)msg.obj;
					ProcessMessage(stringCardDataBuffer);
					ret=true;
				}
				break;
				case CardReaderMagTekDevice.DEVICE_STATUS_CONNECTED:
				{
					// msg.obj is read as a Number here, not a String. Only 0 notifies the
					// listener; 1 and 2 are logged, and any other value is ignored.
					if (((Number)msg.obj).intValue() == 0) 
					{
						Log.d(TAG, "Connection Success");
						if (cardReceiver != null)
							cardReceiver.onDeviceReady();
					} 
					else if (((Number)msg.obj).intValue() == 1) 
					{
						Log.d(TAG, "Connection failed");
					} 
					else if (((Number)msg.obj).intValue() == 2) 
					{
						Log.d(TAG, "Connection Permission denied");
					}
					break;
				}
				case DEVICE_STATUS_DISCONNECTED:
				{
					Log.d(TAG, "Device disconnected!");
					break;
				}
			}
			
			return ret;
		}
	}
	
	
	/**
	 * The caller ignores the returned text, which is also written to the log.
	 */
	private String ProcessMessage(String cardDataBuffer)
	{
		String strDisplay = "";
		
		try
		{
			 // This call must come first, because every getter below reads from the buffer it
			 // loads.
			 MagTeklibDynamag.setCardData(cardDataBuffer);
		         
	         strDisplay += "Track.Decode.Status\n" + 
	         				MagTeklibDynamag.getTrackDecodeStatus() + "\n\n";
	         strDisplay += "SDK.Version:\n" + 
			   				MagTeklibDynamag.getSDKVersion() + "\n\n";
	         
	         strDisplay += "Encrypt.Status:\n" + 
	         				MagTeklibDynamag.getEncryptionStatus() + "\n\n";
	         strDisplay += "Encrypted.Track1:\n" + 
			   				MagTeklibDynamag.getTrack1() + "\n\n";
	         strDisplay += "Encrypted.Track2:\n" + 
			   				MagTeklibDynamag.getTrack2() + "\n\n";
	         strDisplay += "Encrypted.Track3:\n" + 
			   				MagTeklibDynamag.getTrack3() + "\n\n";
	         strDisplay += "Masked.Track1:\n" + 
			   				MagTeklibDynamag.getTrack1Masked() + "\n\n";
	         strDisplay += "Masked.Track2:\n" + 
							UtilUI.getMaskedPAN(MagTeklibDynamag.getTrack2Masked()) + "\n\n";
	         strDisplay += "Masked.Track3:\n" + 
			   				MagTeklibDynamag.getTrack3Masked() + "\n\n";
	         strDisplay += "Device.Serial:\n" + 
							MagTeklibDynamag.getDeviceSerial() + "\n\n";
	         strDisplay += "Key.Serial (KSN):\n" + 
							MagTeklibDynamag.getKSN() + "\n\n";
	         strDisplay += "MagnePrint.Status:\n" + 
							MagTeklibDynamag.getMagnePrintStatus() + "\n\n";
	         strDisplay += "MagnePrint.Data:\n" + 
							MagTeklibDynamag.getMagnePrint() + "\n\n";
	         
	         
	         // Split masked track 2 into PAN, expiry date and service code
	         String track2 = MagTeklibDynamag.getTrack2Masked();
	         // Example: for ";4111********1111=2512101..." the '=' is at index 17. The first
	         // character is skipped, the PAN is characters 1–16, the expiry is "2512" (indexes
	         // 18–21) and the service code is "101" (22–24). If fewer than 7 characters follow
	         // '=', substring throws, and the catch clears the fields.
	         int iPosSep = track2.indexOf("=");
	         // Clearing before parsing means a track without '=' leaves the fields empty rather
	         // than holding the previous card's values.
	         maskedPAN = "";
	         expiryDate = "";
	         serviceCode = "";
	         if(iPosSep != -1)
	         {
	        	maskedPAN = track2.substring(1, iPosSep);
	        	maskedPAN = UtilUI.maskCardNumberGrouping(maskedPAN);
	        	expiryDate = track2.substring(iPosSep+1, iPosSep+5);
	        	serviceCode = track2.substring(iPosSep+5, iPosSep+8);
	         }
	         Log.d(TAG, strDisplay);
	         // 203 and 205 equal CardReaderConstants.STATUS_CHECKING_SWIPPED and STATUS_BADSWIPE.
	         // 203 is sent even when no '=' was found, and the empty strings mean the listener
	         // must read the card fields through this object's getters.
	         if(cardReceiver != null)
	        	 cardReceiver.onReturnCardData(203, "", "");
		}
		catch(Exception ex)
		{
			maskedPAN = "";
			expiryDate = "";
			serviceCode = "";
			strDisplay = "Error: " + ex.getMessage();
			Log.d(TAG, strDisplay);
			if(cardReceiver != null)
				cardReceiver.onReturnCardData(205, "", "");
		}
		
		return strDisplay;
	}

	@Override
	public void run() 
	{
		// The card data is cleared on every run, but openDevice is called only when the library
		// reports no connection, so repeated runs do not reopen an open device.
		MagTeklibDynamag.clearCardData();
	
		if (!MagTeklibDynamag.isDeviceConnected())
		{
			MagTeklibDynamag.openDevice();
		}
	}
	
	
}
