/*
 * Reports this terminal's register, license and installation details through
 * syTerminal.setTerminal on a background thread. cCommSetTerminal is the entry point: a listener
 * is set, then execute hands the data and that listener to cCommSetTerminal_Inner. The runnable
 * builds four descriptive strings from the demo flag, the stored license, the license manager and
 * the connection kind. It then makes the call and posts the result back to the main thread.
 */
package com.zenvatix.siodroid.database;

import android.os.Handler;
import android.os.Looper;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTicket;
import com.zenvatix.siodroid.commons.syncro.syTerminal;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;

public class cDBTerminal {

	/**
	 * Input for the call; CAJA is passed unchanged as the first argument to setTerminal.
	 */
	public static class cCommSetTerminalData {
    	public String CAJA;
    }

    public interface OncCommCompleted {
		void onCompleted(syTerminal.syResult result);
    }
    
    public static class cCommSetTerminal {
    	
		private OncCommCompleted oncCommCompleted = null;
    	
    	public void SetOncCommCompleted(OncCommCompleted OO) {
    		this.oncCommCompleted = OO;
		}
    	
    	public void cCommSetTerminal() {
    		
    	}
		
    	/**
    	 * Each call starts a new thread. The listener is read at this point, so
    	 * SetOncCommCompleted must be called before execute for the result to be delivered.
    	 */
    	public void execute(final cCommSetTerminalData DATA) {
    		Thread cThread = new Thread(new cCommSetTerminal_Inner(DATA, oncCommCompleted));
    		cThread.start();
		}
		
	}
    
    private static class cCommSetTerminal_Inner implements Runnable {

    	private cCommSetTerminalData DATA;
    	private OncCommCompleted oncCommCompleted = null;
    	private syTerminal.syResult OPResult;
		
		public cCommSetTerminal_Inner(final cCommSetTerminalData DATA, OncCommCompleted OC) {
    		this.DATA = DATA;
    		this.oncCommCompleted = OC;
		}
		
		private void RunThread() {
    		
        	// The stored license text from the licensedef preferences, or an empty string when
        	// none was saved.
        	String SS = psCommon.context.getSharedPreferences("licensedef", 0).getString("LICENSE", "");
        	String licenseCode = "";
			// Demo mode takes precedence over any stored license. When not in demo and the license
			// is empty, licenseCode stays empty.
			if(cCore.isDemo) {
				licenseCode += "DEMO LICENSE";
			}
			else if( pBasics.isNotNullAndEmpty(SS) ) {
				if(cCommon.getFiscalEngine() == cCommon.FISCAL_ENGINES.Belgium)
				{
					String SERIAL = SS.substring(10);
					SERIAL = SERIAL.replace("-", "");
					// For the Belgium fiscal engine, the reported code is the compound serial from
					// cTicket, not the stored license text.
					licenseCode += cTicket.CompoundBelgiumSerialNumber();
				}
				else{
					licenseCode += SS;
				}
			}

			String licenseKind = "";
			// Pro-to-server and one-to-server upgrades report as server, and one-to-pro reports as
			// pro; any kind not listed leaves an empty string.
			switch (cLicenseManager.getLicenseKindExtended()) {
				case Unkknown:
					licenseKind = "Unknown";
					break;
				case SiodroidOne:
					licenseKind = "SIODROID/one";
					break;
				case SiodroidCli:
					licenseKind = "SIODROID/cli";
					break;
				case SiodroidServer:
				case SiodroidProToServer:
				case SiodroidOneToServer:
					licenseKind = "SIODROID/server";
					break;
				case SiodroidServer3:
					licenseKind = "SIODROID/server3";
					break;
				case SiodroidServer6:
					licenseKind = "SIODROID/server6";
					break;
				case SiodroidPro:
				case SiodroidOneToPro:
					licenseKind = "SIODROID/pro";
					break;
				default:
					break;
			}
			// In demo the suffix is appended even to an empty kind, giving " (DEMO INSTALLATION)".
			if(cCore.isDemo) {
				licenseKind += " (DEMO INSTALLATION)";
			}

			String licensePersistence = "";
			switch (cLicenseManager.getLicensePersistence()) {
				case DEMO:
					licensePersistence = "DEMO";
					break;
				case FINAL:
					licensePersistence = "UNLIMITED VERSION";
					break;
				case SAAS:
					licensePersistence="MONTLY RENEWABLE";
					break;
				case INICIAL:
					licensePersistence = "INITIAL EXPIRATION";
					break;
				case EXPIRATION:
					licensePersistence = "WITH EXPIRATION";
					break;
				case Unkknown:
					licensePersistence = "UNKNOWN";
					break;
				default:
					break;
			}

			String installationKind = "";
			switch (cCore.ConnectionKind) {
				case local:
					installationKind = "local DATABASES";
					break;
				case sioges:
					installationKind = "linked to SIOGES";
					break;
				case siodroid:
					installationKind = "linked to SIODROID";
					break;
				default:
					break;
			}

			// Runs synchronously on this worker thread, so any wait happens off the main thread.
			OPResult = syTerminal.setTerminal(DATA.CAJA, licenseCode, licenseKind, licensePersistence, installationKind);
    		
    		onPostExecute(OPResult);
    		
		}

		@Override
		public void run() {
			RunThread();
		}
		
        /**
         * The result is posted to the main looper so the listener runs on the UI thread; with no
         * listener set, the result is dropped.
         */
        protected void onPostExecute(final syTerminal.syResult result) {
    		
    		Handler handler = new Handler(Looper.getMainLooper());
    	    handler.post(new Runnable() {
                @Override
                public void run() {
                		if(oncCommCompleted != null) {
                			oncCommCompleted.onCompleted(result);
                    	}
                }
    	    });

        }
  
    }

}
