/*
 * Reads and writes app settings in the default SharedPreferences of cMain.context, so
 * cMain.context must be set before any call. The results are copied into static flags used
 * elsewhere. loadPreferences reads the SD card and thread choices and forces threading on. On
 * first run it uses the stored SD choice and records it as the last-boot value; on later runs it
 * uses the last-boot value. Setup state is tracked only by the presence of the
 * ed_alreadyconfigured key. testPreferences temporarily swaps the shared server URL to probe a
 * server.
 */
package com.zenvatix.siodroid;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.data.database.gsGenericCommon;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.syncro.syAdmin;

public class cPreferences {
	
	 public static final String MYPREFS = "SIODROID_PREFERENCES";

	 public static Boolean SDCARD=false;
	 public static Boolean THREAD=false;
	 
	 
	 public static void savePreferences(){
		 // Pushes only the SD card flag to the shared value; THREAD is not applied here.
		 gsGenericCommon.gsGenericCommonValues.onSDCARD=SDCARD;  
	 }
	 
	 /**
	  * Carga las preferencias definidas por el usuario
	  */
	 public static void loadPreferences() {
			
			SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(cMain.context);
			SDCARD=SP.getBoolean("ed_sdcard", false);
			THREAD=SP.getBoolean("ed_thread", false);
		
		// Overrides the stored ed_thread value, so image threading is on after every load.
		THREAD=true;
		
		//si es el primer arranque se usa la preferencia de tarjeta sd, si no se usa la del último arranque
		if ( isFirstTime() )
		{
			gsGenericCommon.gsGenericCommonValues.onSDCARD=SDCARD;      
	 		cMain.UseThreadsForImages = THREAD; 
	 		cComponentsCommon.UseThreadsForImages = THREAD; 
			
			// Records the last-boot SD choice only once; an existing value is kept.
			if(!SP.contains("ed_lastbootsdcard"))
			{
		    	SharedPreferences.Editor TT=SP.edit();
		    	 TT.putBoolean("ed_lastbootsdcard", SDCARD);
		    	 TT.commit();
			}
		}
		else
		{
			
			cMain.UseThreadsForImages = THREAD;
			cComponentsCommon.UseThreadsForImages = THREAD; 
		

			// Both branches end with the last-boot value. For example, a last-boot true with
			// ed_sdcard false gives onSDCARD true, so a changed SD choice only takes effect once
			// ed_lastbootsdcard is rewritten.
			if (getLastBootSDCARD()==SDCARD)
		  	 	gsGenericCommon.gsGenericCommonValues.onSDCARD=SDCARD;
		 	else
		 		gsGenericCommon.gsGenericCommonValues.onSDCARD=getLastBootSDCARD();
		}
	}
	 
	 /**
	  * Informa si el dispositivo esta configurado o no
	 * @return TRUE si NO esta configurado, FALSE si YA esta configurado
	  */
	 public static Boolean isFirstTime(){
		 	
		 	SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(cMain.context);
	        // Only the key's presence counts; its stored value is never read.
	        if (SP.contains("ed_alreadyconfigured")) 
	        	return false;
	        else 
	        	return true;                  
		}
	 	
	 	public static void setIsFirstTime(Boolean value)
	 	{
	 		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(cMain.context);
	 		
	 		// true removes the marker so the next load treats the device as unconfigured; false
	 		// writes it; commit writes synchronously.
	 		if(value){
	 			 SharedPreferences.Editor TT=SP.edit();
	         	 TT.remove("ed_alreadyconfigured");
	         	 TT.commit();
	 		}
	 		else{
	    	 SharedPreferences.Editor TT=SP.edit();
         	 TT.putString("ed_alreadyconfigured", "Y");
         	 TT.commit();
	 		}
	 	}
	 	
	 	public static Boolean getLastBootSDCARD()
		 {
		 	SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(cMain.context);
	    		if (!SP.contains("ed_lastbootsdcard")) 
	    			return  false;
	    		else
	    			return SP.getBoolean("ed_lastbootsdcard", false);
		 }
		 
	 	public static void setLastBootSDCARD(Boolean value)
	 	{
	 		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(cMain.context);
	    	SharedPreferences.Editor TT=SP.edit();
         	TT.putBoolean("ed_lastbootsdcard", value);
         	TT.commit();
	 	}

	 	
	 /**
	  * Points the shared cCommon.URL at the candidate server during the probe and restores the old
	  * URL on success or exception. Returns true only for an exact "SIOGES.JSON" answer; a null
	  * answer throws inside the try and gives false.
	  */
	 public static Boolean testPreferences(String URL_SERVER)
	 {	
	 	Boolean res = false;
	 	
	 
	 	String OLD = com.zenvatix.siobase.syncro.cCommon.URL;
	 	try{
		 	com.zenvatix.siobase.syncro.cCommon.URL = URL_SERVER;
			String DD = syAdmin.getIsJsonServer(URL_SERVER);
		 	com.zenvatix.siobase.syncro.cCommon.URL = OLD;			
			res=(DD.equals("SIOGES.JSON")) ? true : false;
	 	}catch(Exception ex)
	 	{
		 	com.zenvatix.siobase.syncro.cCommon.URL = OLD;
	 	}
		return res;
	 }
	 
	 /**
	  * Calls getIsJsonServer off the UI thread with the first parameter, which must be supplied.
	  * The server's answer is not kept, and doInBackground returns true whenever the call does not
	  * throw.
	  */
	 public static class cCommTest extends AsyncTask<String, String, Boolean> 
		{	
			private sdTicket TICKETtmp;
			private String DATA;
			
			private Boolean RunThread()
			{
				syAdmin.getIsJsonServer(DATA);
						
				return true;
			}
			
			@Override
			protected Boolean doInBackground(String... params) {
				
				DATA = params[0];
				return RunThread();
				
			}
			
			protected void onPreExecute()
		    {  
				super.onPreExecute();    
		    }    
			
			protected void onPostExecute(Boolean result) {	

				super.onPostExecute(result);
				

			}

			protected void onProgressUpdate(String... data) {
				
				super.onProgressUpdate(data);
				
			}
			
			protected void onCancelled()
		    {
				super.onCancelled();

		    }
		}	
	
}
