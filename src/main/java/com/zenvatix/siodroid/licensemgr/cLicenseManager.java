/*
 * Keeps track of whether the app runs as a demo or under a license. Demo state comes from rows in
 * the ts_Licenses table on the "licenses" connection, and demo dates are kept in the "licensedef"
 * shared preferences. The license kind and persistence are read from the stored license text
 * through cJsonAction, and the number of client slots is kept as ts_Licenses rows whose Class is
 * CLI1, CLI2 and so on. Activation goes through chained asynchronous server calls: identity, then
 * board license, then prefetch, then fetch, and each callback starts the next step or reports the
 * result. All of these paths share the static LAST_ISDEMO_RESULT cache, the "licensedef" keys and
 * the ed_autostart flag in the default preferences.
 */
package com.zenvatix.siodroid.licensemgr;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zenvatix.compliant.chdroid.motherbordDevice;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pPragma;
import com.zenvatix.siobase.common.pUniqueID;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataConnections;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.jsonlicense.cCrypt;
import com.zenvatix.siobase.jsonlicense.cJsonAction;
import com.zenvatix.siobase.jsonlicense.cJsonIdentity;
import com.zenvatix.siobase.jsonlicense.cStructs;
import com.zenvatix.siodroid.R;
import com.zenvatix.siodroid.cCommon;
import com.zenvatix.siodroid.cMain;
import com.zenvatix.siodroid.database.cCreateStruct;

import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class cLicenseManager {
	private static Boolean mDemo = null;
	private static Boolean mDemoExpired = null;
	/**
	 * Cached answer of isDemo; null means the next isDemo call queries ts_Licenses again. Each
	 * method here that inserts or deletes ts_Licenses rows sets it back to null, so the cache
	 * matches the table after writes made through this class.
	 */
	public static Boolean LAST_ISDEMO_RESULT = null; 
	private static int daysBeforeAnnounce = 5;
	private static int daysAfterLicenseDead = 6;
	
	/**
	 * Returns false at once when cMain reports a forced license, without reading or filling the
	 * cache. Otherwise it returns the cached value, or queries the table and treats any matching
	 * row as licensed. An exception returns true and leaves the cache unset, so the query is tried
	 * again on the next call.
	 */
	public static boolean isDemo()  {
		boolean resultado = false;
		
		if (cMain.isForcedLicensed()){
			resultado = false;
		} else {
			try {
				if (LAST_ISDEMO_RESULT !=null){
					resultado = LAST_ISDEMO_RESULT.booleanValue();	
				} else {
					// Starts as true so that an empty table means demo; only a row count above
					// zero turns it to false.
					resultado = true;
					gsGenericDataSource gds = new gsGenericDataSource(null);		
					gds.setSilenced(true);
					gds.setConnectionId("licenses");
					String VERSION = cCreateStruct.GetActDatabaseVersion();
					int vAct = 0;
					// ActVersion must be filled before the indexOf calls below, which read it
					// directly.
					if (cCreateStruct.ActVersion == null) {
						cCreateStruct.PopulateVersions();
					}
					// vAct is the position of the current database version in the ordered version
					// list. When the version text is empty, vAct stays 0 and the Class filter is
					// used only if the threshold version's index is 0 or lower.
					if (pBasics.isNotNullAndEmpty(VERSION)) {
						vAct = cCreateStruct.ActVersion.indexOf(VERSION);
					}
					// Schemas at or past the threshold version hold client slot rows in the same
					// table, so only Class 'MAIN' rows count as a license there. Older schemas are
					// queried with no Class filter.
					if (vAct >= cCreateStruct.ActVersion.indexOf("3.0.1343")) {
						gds.setQuery("SELECT * FROM ts_Licenses where Class = 'MAIN' order by Date desc");
					} else {
						gds.setQuery("SELECT * FROM ts_Licenses order by Date desc");
					}
					gds.ActivateDataConnection();
					if (gds.GetCursor().getCount()>0) resultado = false;
					gds.CloseDataConnection();
					gds.Destroy();
					// Only a query that finished without an exception reaches this line, so a
					// failure is never cached.
					LAST_ISDEMO_RESULT = resultado;
				}
			} catch (Exception e){
				resultado = true;
			} 
		}
		
		return resultado;
	}
	
	/**
	 * Does nothing for a null or empty license. DATEINSTALLED, DATEEXPIRES and DATELASTRUN are not
	 * removed, so dropping a license does not restart the demo period.
	 */
	private static void clearLicenses(String License){
		if (pBasics.isNotNullAndEmpty(License)){
			SharedPreferences SP = cMain.context.getSharedPreferences("licensedef", 0);
			SharedPreferences.Editor EDT = SP.edit(); 
			EDT.remove("LICENSED");
			EDT.remove("MIGRATED");
			EDT.remove("LICENSE");
			EDT.remove("HARDWAREID");
			EDT.remove("KEY");
			EDT.commit();
			// Deletes the database rows for this license after the preference keys, so neither
			// store still holds the license afterwards.
			clearLicenseActivations(License);
			
			SharedPreferences SP1 = PreferenceManager.getDefaultSharedPreferences(cMain.context); 
			if (SP1.getBoolean("ed_autostart", false)){
				SharedPreferences.Editor EDT1 = SP1.edit(); 
				EDT1.putBoolean("ed_autostart", false);
				EDT1.commit();
			}
			
			// Puts the running kind back to the default kind used for demos and unhealthy
			// licenses.
			cMain.licenseKind = LicenseKind.SIODROIDPRO;
		}
	}
	

	/**
	 * Deletes every row whose License column equals the argument, whatever its Class, through a
	 * parameterised where clause. It then clears the isDemo cache because the row count may have
	 * dropped to zero.
	 */
	private static void clearLicenseActivations(String License){
		gsGenericDataSource gds = new gsGenericDataSource(null);
		gds.setConnectionId("licenses");
		gds.setQuery("SELECT * FROM ts_Licenses where Class = 'MAIN' order by Date desc");		
		gds.Delete("ts_Licenses", "License=?", new String[]{License});
		gds.CloseDataConnection();
		gds.Destroy();
		LAST_ISDEMO_RESULT = null;
	}
	
	
	//BEGIN EXPIRED DEMO
	public static OnCheckExpiredDemoCallback onCheckExpiredDemoCallback = null;
	
	/**
	 * Receives true when the demo is treated as expired, and false when the app is licensed or the
	 * demo still has days left.
	 */
	public interface OnCheckExpiredDemoCallback {
	    void ExpiredDemoChecked(boolean resultado);
	}
	
	public static void setOnCheckExpiredDemoCallback(OnCheckExpiredDemoCallback listener) {
		onCheckExpiredDemoCallback = listener;
	}
	
	public static void removeOnCheckExpiredDemoCallback(){
		onCheckExpiredDemoCallback = null;
	}
	
	/**
	 * A missing listener is tolerated, so isDemoExpired can run before any screen registers one.
	 */
	public static void CallCheckExpiredDemoCallback(boolean resultado){
		if (onCheckExpiredDemoCallback != null){
			onCheckExpiredDemoCallback.ExpiredDemoChecked(resultado);
		}
	}
	
    /**
     * Checks in this order: no demo, then a clock set back, then the stored expiry date. The
     * return value is set right away. When silent is false, the listener is only called after the
     * user closes the message, so callers that need the outcome in time should use the callback.
     */
    public static boolean isDemoExpired(boolean silent){
        boolean result = false;

        if (isDemo()){
        	
        	// A clock earlier than the last recorded run counts as expired right away, with no
        	// message, even inside the 30 days.
        	if (getIsDateManipulated()){
        		Log.e("cLicenseManager", "IsDateManipulated = TRUE");
        		CallCheckExpiredDemoCallback(true);
        		result = true;
        	} else {
        	
	           	// getDateInstalled writes today on its first call, so the first expiry check on a
	           	// fresh install starts the demo clock.
	           	Date INTALLATIONDATE = getDateInstalled();
	           	SharedPreferences SP = cMain.context.getSharedPreferences("licensedef", 0);
	           	// DATEEXPIRES is written once and then only read, so later changes to the install
	           	// date or the 30-day length do not affect an existing install.
	           	if (SP.contains("DATEEXPIRES") == false){
	           		SharedPreferences.Editor EDT = SP.edit(); 
	           		Calendar ExpireDay = Calendar.getInstance();
	           		// Date.getYear counts from 1900 and getMonth is zero-based, as Calendar months
	           		// are. The time of day comes from Calendar.getInstance, so the expiry carries
	           		// the current clock time: install on day N gives expiry on day N+30.
	           		ExpireDay.set(INTALLATIONDATE.getYear()+ 1900, INTALLATIONDATE.getMonth(), INTALLATIONDATE.getDate());
	               	ExpireDay.add(Calendar.DATE, 30); 
	               	EDT.putString("DATEEXPIRES", pBasics.getFieldFromDate(ExpireDay.getTime()));
	               	EDT.commit();
	           	}
	           	
	           	// The default today is never used in practice, because the key is written just
	           	// above when it is missing.
	           	String S2 = SP.getString("DATEEXPIRES", pBasics.getFieldFromDate(new Date()));
	           	Date FINISHDATE = pBasics.getDateFromField(S2);
	           	// Kept in cMain so the remaining-days message below can count from it.
	           	cMain.demoFinish = pBasics.getDateFromField(S2);
	           	
	           	// Both calendars take the current time of day, so the check below works almost by
	           	// day. On the expiry day itself the later getInstance is a few milliseconds after
	           	// ExpireDay, so the demo counts as expired from that day on. On the install day it
	           	// is not before InstallationDay.
	           	Calendar ExpireDay = Calendar.getInstance();
	           	ExpireDay.set(FINISHDATE.getYear()+ 1900, FINISHDATE.getMonth(), FINISHDATE.getDate());
	           	Calendar InstallationDay = Calendar.getInstance();
	           	InstallationDay.set(INTALLATIONDATE.getYear()+ 1900, INTALLATIONDATE.getMonth(), INTALLATIONDATE.getDate());
	
	           	// The second test catches a clock set before the install day, for example to
	           	// install day minus one.
	           	if (Calendar.getInstance().after(ExpireDay) || Calendar.getInstance().before(InstallationDay)) {
                   if (silent == false){
                       // The listener is registered before ShowMessage and removes itself when
                       // called, so it fires only for this message.
                       pMessage.setOnMessageCallback(
                    		   new pMessage.OnMessageCallback() {

								@Override
								public void MessageCallback() {
							    	pMessage.removeOnMessageCallback();
							    	// Autostart is turned off before the expired result is
							    	// reported, so the next launch does not open the app on its
							    	// own.
							    	SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(cMain.context);
							 		if (SP.getBoolean("ed_autostart", false)){
							 			SharedPreferences.Editor EDT = SP.edit(); 
							 			EDT.putBoolean("ed_autostart", false);
							 			EDT.commit();
							 		}
							 		CallCheckExpiredDemoCallback(true);
								}
                    		   
               	});
                       pMessage.ShowMessage(cMain.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.DemoFinalizada));
                   } else {
                   	// The silent path does the same work as the message callback, without any UI
                   	// and at once.
                   	SharedPreferences SP1 = PreferenceManager.getDefaultSharedPreferences(cMain.context);
                   	if (SP1.getBoolean("ed_autostart", false)){
                   		SharedPreferences.Editor EDT1 = SP1.edit(); 
                   		EDT1.putBoolean("ed_autostart", false);
                   		EDT1.commit();
                   	}
                   	CallCheckExpiredDemoCallback(true);
                   }

                   result = true;
	           	} else {
	           		if (silent == false){
		               	// Signed whole days from now to the stored finish. For example, at 15:00
		               	// with the finish four days ahead, both dates are cut to midnight and the
		               	// result is 4.
		               	int nDias = (int)daysBetween(new Date(), cMain.demoFinish);
		               	
		               	pMessage.setOnMessageCallback(
	                    		   new pMessage.OnMessageCallback() {
	
									@Override
									public void MessageCallback() {
								    	pMessage.removeOnMessageCallback();
								    	CallCheckExpiredDemoCallback(false);
									}
	                    		   
	                	});
		               	// The message is built by joining the two language strings around the
		               	// number of days.
		               	pMessage.ShowMessage(cMain.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Faltan_x) + " " + nDias + " " + cCommon.getLanguageString(R.string.x_dias));
	           		} else {
	           			CallCheckExpiredDemoCallback(false);
	           		}
	               	
		            result = false;
	            }
        	}
        } else {
        	CallCheckExpiredDemoCallback(false);
            result = false;
        }

        return result;
    }
    //END EXPIRED DEMO

	public static boolean isLicensed()  {
		return false;
	}

	
	/**
	 * This method checks that target license file and source license file are identical, i.e. if there are authorization changes. 
	 * When license changes have been detected the target license data is updated.
	 * @param licencia
	 * @param hwid
	 */
	public static void reconcileLicenses(String licencia, String hwid){
		boolean dest_dispo = true;
		boolean org_dispo = true;
		
		gsGenericDataConnections.AddConnection("licensesorg", "licensesbak.sqlite");
		
		//Primero compruebo destino, origen
		if (gsGenericDataConnections.GetDataConnectionById("licenses").OpenDataConnection()==-1) dest_dispo=false;
		if (gsGenericDataConnections.GetDataConnectionById("licensesorg").OpenDataConnection()==-1) org_dispo=false;
		
		//Primero borro destino
		if (dest_dispo){
			String SQL;
			// An empty license or hardware id removes every MAIN row. A null argument is not empty
			// here: String.valueOf makes it the text null, and the filtered branch runs with that
			// text.
			if (!"".equals(licencia) && !"".equals(hwid)){
				// Doubling each single quote keeps the values inside the SQL literals; for example
				// O'X becomes O''X. The statement removes MAIN rows whose license or hardware key
				// differs from the pair, and keeps rows of the pair itself.
				SQL = "DELETE FROM ts_Licenses where (License <> '" + String.valueOf(licencia).replace("'", "''") + "' or HWKEY <> '" + String.valueOf(hwid).replace("'", "''") + "') and Class = 'MAIN' ";
			} else {
				SQL = "DELETE FROM ts_Licenses where Class = 'MAIN'";
			}
			
			gsGenericDataSource gds = new gsGenericDataSource(null);
			gds.setConnectionId("licenses");
			gds.setQuery(SQL);
			gds.ActivateDataConnection(false);
			gds.GetCursor();
			gds.CloseDataConnection();
			gds.Destroy();
		}		

		// Copying needs both stores. The source query uses the same pair filter as the delete, so
		// only rows of the current pair come back.
		if (org_dispo && dest_dispo) {
			String SQL;
			if (!"".equals(licencia) && !"".equals(hwid)){
				SQL = "SELECT * FROM ts_Licenses where (License = '" + String.valueOf(licencia).replace("'", "''") + "' and HWKEY = '" + String.valueOf(hwid).replace("'", "''") + "') and Class = 'MAIN' ";
			} else {
				SQL = "SELECT * FROM ts_Licenses where Class = 'MAIN'";
			}
			
			gsGenericDataSource gds = new gsGenericDataSource(null);
			gds.setConnectionId("licensesorg");
			gds.setQuery(SQL);
			gds.ActivateDataConnection(false);
			gds.GetCursor().moveToFirst();
			
			gsGenericDataSource gds_dest = new gsGenericDataSource(null);
			gds_dest.setConnectionId("licenses");
			gds_dest.setQuery("SELECT * FROM ts_Licenses where Class = 'MAIN'");
			gds_dest.ActivateDataConnection(false);
			gds_dest.GetCursor().moveToFirst();
			
			
			while (!gds.GetCursor().getCursor().isAfterLast()){

				String dLICENSE = gds.GetCursor().getString("License"); 
				String dHWKEY = gds.GetCursor().getString("HWKEY");
				String dBACKKEY = gds.GetCursor().getString("BACKKEY");

				// isAlreadyInserted opens its own scan of the destination for each source row, so
				// n source rows lead to n full scans. Rows already present with the same License,
				// HWKEY and BACKKEY are skipped, so running this again adds no duplicates.
				if (isAlreadyInserted(dLICENSE, dHWKEY, dBACKKEY) == false){			
					
		    		ContentValues CV = new ContentValues();
		    		CV.put("License", dLICENSE);
		    		CV.put("HWKEY", dHWKEY);
		    		CV.put("Date", gds.GetCursor().getString("Date"));
		    		CV.put("Status", gds.GetCursor().getString("Status"));
		    		CV.put("BACKKEY", dBACKKEY);
		    		// Class is written as MAIN whatever the source row held, although the source
		    		// query already limits to MAIN.
		    		CV.put("Class", "MAIN");
		    		gds_dest.Insert("ts_Licenses", CV);
				}
				
				gds.GetCursor().moveToNext();
			}
			
			gds.CloseDataConnection();
			gds.Destroy();
			gds_dest.CloseDataConnection();
			gds_dest.Destroy();
		}
		
		// Rows may have been deleted or added, so the isDemo cache is dropped.
		LAST_ISDEMO_RESULT = null;
		
		gsGenericDataConnections.RemoveConnection("licensesorg");
	}
	

	/**
	 * A forced license returns a fixed license text without reading preferences. Otherwise it
	 * returns empty unless LICENSED is stored as true, and it can return null when LICENSED is
	 * true but LICENSE is missing.
	 */
	public static String getStoredLicense(){
		String resultado = "";
		if (cMain.isForcedLicensed()) {
			resultado="EGES-3512-9999-9999";
		} else {
			SharedPreferences SP = cMain.context.getSharedPreferences("licensedef", 0);
			if (SP.contains("LICENSED")==false) return "";
			if (SP.getBoolean("LICENSED", false) == false) return "";
			resultado = SP.getString("LICENSE", null);
		}
		return resultado;
	}
	
	/**
	 * Same gate as getStoredLicense. A forced license gives an empty hardware id, which makes the
	 * acquire path below generate a new one.
	 */
	public static String getStoredHWID(){
		String resultado = "";
		if (cMain.isForcedLicensed()) {
			resultado="";
		} else {
			SharedPreferences SP = cMain.context.getSharedPreferences("licensedef", 0);
			if (SP.contains("LICENSED")==false) return "";
			if (SP.getBoolean("LICENSED", false)==false) return "";
			resultado = SP.getString("HARDWAREID", null);
		}
		return resultado;
	}
	

    /**
     * Moves a license kept only in preferences into the table once. The old rows of that license
     * are deleted first so the new row is the only one. MIGRATED is set only when the insert
     * succeeds, so a failed insert is tried again on the next call.
     */
    public static void migrateLicenseSystem(){

        SharedPreferences SP = cMain.context.getSharedPreferences("licensedef", 0);
        if (SP.contains("LICENSED")){
            if (SP.contains("MIGRATED")==false){
                if (SP.getBoolean("LICENSED",false)){
	            	
                	String LL = SP.getString("LICENSE", null);
                	String HH = SP.getString("HARDWAREID", null);
                	String AC = SP.getString("KEY", null);	            	

                	clearLicenseActivations(LL);
                	boolean result = addActivationInfo(LL, HH, AC);
	            	
                	if (result){
	            		SharedPreferences.Editor EDT = SP.edit(); 
	            		EDT.putBoolean("MIGRATED", true);
	            		EDT.commit();
	            	}
                }
            }
        }
        // The blacklist check runs on every call, migrated or not. It reads LICENSE without
        // checking the LICENSED flag.
        String LL = SP.getString("LICENSE", null);
        if (LL != null){
	        if (cBlackListedLicenses.getLicenseStatus(LL) == cBlackListedLicenses.LicenseStatus.BlackListed){
				// clearLicenses removes the preference keys and the table rows and turns off
				// autostart.
				clearLicenses(SP.getString("LICENSE", null));
	        }
        }
    }
    
	/**
	 * Returns Valid or DateAltered on every path, so the Invalid start value is never returned.
	 * Each call goes through getIsDateManipulated, which moves DATELASTRUN forward to now when the
	 * clock has not gone back.
	 */
	public static licenseHealth checkLicenseHealth(){
		licenseHealth result = licenseHealth.Invalid;

		if (cMain.isForcedLicensed()) {
			result = licenseHealth.Valid;
		} else {
			if (getIsDateManipulated()){
				result = licenseHealth.DateAltered;
			} else {
				result = licenseHealth.Valid;
			}
		}
		
		return result;
	}
	
    /**
     * Drops the first ten characters. A text shaped AAAA-BBBB-CCCC-DDDD gives CCCC-DDDD. A text
     * shorter than ten characters makes substring throw StringIndexOutOfBoundsException.
     */
    public static String getLicense8digit(){
        String LIC = getLicense();
        if (LIC != null){
            return LIC.substring(10);
        } else {
            return null;
        }
    }
    
    /**
     * Unlike getStoredLicense, this ignores the LICENSED flag and the forced-license value, and
     * returns whatever is under LICENSE, or null when the key is missing.
     */
    public static String getLicense(){
    	cMain.isForcedLicensed();
        SharedPreferences SP = cMain.context.getSharedPreferences("licensedef", 0);
        if (SP.contains("LICENSE")){
            return SP.getString("LICENSE", null);
        } else {
            return null;
        }
    }
    
    public static String getHWID(){
    	cMain.isForcedLicensed();
    	SharedPreferences SP = cMain.context.getSharedPreferences("licensedef", 0);
        if (SP.contains("HARDWAREID")){
            return SP.getString("HARDWAREID", null);
        } else {
            return null;
        }
	}

	//BEGIN GET LICENSE KIND
	public static enum LicenseKind {
		SIODROIDPRO,
		SIODROIDCLI,
		SIODROIDONE,
		SIODROIDSERVER,
		Unkknown
	};

	public static LicenseKind getLicenseKind(){
		return getLicenseKind(getLicense());
	}
	
	/**
	 * Demo, an unhealthy license and any parsed kind outside the four mapped ones all give the
	 * default pro kind, so this overload never returns Unkknown. A null argument falls back to the
	 * stored license.
	 */
	public static LicenseKind getLicenseKind(String License){
		LicenseKind resultado = LicenseKind.SIODROIDPRO;
	
		if (isDemo()){
			resultado = LicenseKind.SIODROIDPRO;
		} else {
			// checkLicenseHealth updates DATELASTRUN as a side effect, so asking for the kind also
			// records the run time.
			if (checkLicenseHealth()==licenseHealth.Valid){
				String licenseValue;
				if (License==null){
					licenseValue = getLicense();
				} else {
					licenseValue = License;
				}
				switch (cJsonAction.getLicenseKind(licenseValue)){
					case SiodroidPro:
						resultado = LicenseKind.SIODROIDPRO;
					break;
					case SiodroidCli:
						resultado = LicenseKind.SIODROIDCLI;
					break;
					case SiodroidOne:
						resultado = LicenseKind.SIODROIDONE;
					break;
					case SiodroidServer:
						resultado = LicenseKind.SIODROIDSERVER;
					break;
					default:
						resultado = LicenseKind.SIODROIDPRO;
					break;
				}
			} else {
				resultado = LicenseKind.SIODROIDPRO;
			}
		}
		
	    return resultado;
	}
	
	/**
	 * Same mapping as the one-argument overload, except that failures give Unkknown instead of the
	 * pro kind. With CheckHealth false, an unhealthy state still gives Unkknown through the else
	 * branch below. With it true, the health check runs twice and DATELASTRUN is written twice.
	 */
	public static LicenseKind getLicenseKind(String License, boolean CheckHealth){
		LicenseKind resultado = LicenseKind.SIODROIDPRO;
	
		if (isDemo()){
			resultado = LicenseKind.SIODROIDPRO;
		} else {
			if (CheckHealth){
	        	if (checkLicenseHealth()!=licenseHealth.Valid){
	        		resultado = LicenseKind.Unkknown;
	        		return resultado;
	        	}
	        }
		
			if (checkLicenseHealth()==licenseHealth.Valid){
				String licenseValue;
				if (License==null){
					licenseValue = getLicense();
				} else {
					licenseValue = License;
				}
				switch (cJsonAction.getLicenseKind(licenseValue)){
					case SiodroidPro:
						resultado = LicenseKind.SIODROIDPRO;
					break;
					case SiodroidCli:
						resultado = LicenseKind.SIODROIDCLI;
					break;
					case SiodroidOne:
						resultado = LicenseKind.SIODROIDONE;
					break;
					case SiodroidServer:
						resultado = LicenseKind.SIODROIDSERVER;
					break;
					default:
						resultado = LicenseKind.Unkknown;
					break;
				}
			} else {
				resultado = LicenseKind.Unkknown;
			}
		}
		
	    return resultado;
	}
	//END GET LICENSE KIND
	
	//BEGIN GET LICENSE KIND EXTENDED
		public static enum LicenseKindExtended {
			SiodroidCli,
			SiodroidPro,
			SiodroidOne,
			SiodroidServer,
			SiodroidKioskPro,
			SiodroidKioskServer,
			SiodroidMenu,
			
			Other,
			Unkknown,
			
			SiodroidOneToPro,
			SiodroidProToServer,
			SiodroidOneToServer,
			SiodroidServer3,
			SiodroidServer6
		};
	 
		
		public static LicenseKindExtended getLicenseKindExtended(){
			return getLicenseKindExtended(getLicense());
		}
		
	/**
	 * Maps the parsed kind straight across, with no demo or health check, unlike getLicenseKind. A
	 * null argument falls back to the stored license.
	 */
	public static LicenseKindExtended getLicenseKindExtended(String License){
		LicenseKindExtended resultado = LicenseKindExtended.SiodroidPro;
		String licenseValue;
		if (License==null){
			licenseValue = getLicense();
		} else {
			licenseValue = License;
		}
		switch (cJsonAction.getLicenseKindExtended(licenseValue)){
			case SiodroidPro:
				resultado = LicenseKindExtended.SiodroidPro;
			break;
			case SiodroidCli:
				resultado = LicenseKindExtended.SiodroidCli;
			break;
			case SiodroidOne:
				resultado = LicenseKindExtended.SiodroidOne;
			break;
			case SiodroidServer:
				resultado = LicenseKindExtended.SiodroidServer;
			break;
			
		    case SiodroidServer3:
		    	resultado = LicenseKindExtended.SiodroidServer3;
		    break;
			case SiodroidServer6:
				resultado = LicenseKindExtended.SiodroidServer6;
			break;
			
			case SiodroidKioskPro:
				resultado = LicenseKindExtended.SiodroidKioskPro;
			break;
			case SiodroidKioskServer:
				resultado = LicenseKindExtended.SiodroidKioskServer;
			break;
			case SiodroidMenu:
				resultado = LicenseKindExtended.SiodroidMenu;
			break;
			// In Java the position of default inside the switch does not matter, so the three
			// upgrade cases below are still matched by their own labels.
			default:
				resultado = LicenseKindExtended.Unkknown;
			break;
			

			case SiodroidOneToPro:
				resultado = LicenseKindExtended.SiodroidOneToPro;
			break;
			case SiodroidOneToServer:
				resultado = LicenseKindExtended.SiodroidOneToServer;
			break;
			case SiodroidProToServer:
				resultado = LicenseKindExtended.SiodroidProToServer;
			break;
			
		}
		
	    return resultado;
	}
	//END GET LICENSE KIND EXTENDED
	

	
	//BEGIN COMMON FUNCTIONS
	private static long daysBetween(Date firstDate, Date secondDate) {
	    final long SECONDS_PER_DAY = 60 * 60 * 24;

	    // truncate to midnight
	    long firstSeconds = truncateToDate(firstDate).getTime() / 1000;
	    // Seconds since the epoch; the integer division drops the milliseconds.
	    long secondSeconds = truncateToDate(secondDate).getTime() / 1000;
	    // calculate difference between the two
	    long difference = secondSeconds - firstSeconds;

	    // add roughly half a day to make sure daylight savings are properly dealt with
	    if (difference >= 0) {
	        // moving forward, add half day
	        difference += (SECONDS_PER_DAY / 2);
	    } else {
	        // moving backwards, subtract half a day
	        difference -= (SECONDS_PER_DAY / 2); 
	    }
	    // divide to get number of days
	    return difference / SECONDS_PER_DAY;
	}
	
	/**
	 * Wraps a Date in a Calendar in the default time zone so it can be passed to the Calendar
	 * overload of daysBetween.
	 */
	public static Calendar DateToCalendar(Date date){ 
	  Calendar cal = Calendar.getInstance();
	  cal.setTime(date);
	  return cal;
	}
	
	/**
	 * Number of days between two calendar dates with no sign, ignoring time of day. Across years
	 * it swaps so that dayOne is the later date, then steps it back one year at a time and adds
	 * the length of each year it reaches.
	 */
	public static int daysBetween(Calendar day1, Calendar day2){
        // Clones are needed because the loop below moves dayOne backwards, and the caller's
        // calendars must not change.
        Calendar dayOne = (Calendar) day1.clone(),
         dayTwo = (Calendar) day2.clone();

        if (dayOne.get(Calendar.YEAR) == dayTwo.get(Calendar.YEAR)) {
            return Math.abs(dayOne.get(Calendar.DAY_OF_YEAR) - dayTwo.get(Calendar.DAY_OF_YEAR));
        } else {
        	if (dayTwo.get(Calendar.YEAR) > dayOne.get(Calendar.YEAR)) {
                //swap them
                Calendar temp = dayOne;
                dayOne = dayTwo;
                dayTwo = temp;
            }
        	
        	int extraDays = 0;
            
             // Example: dayTwo on day 365 of a 366-day year and dayOne on day 2 of the next year.
             // One step back gives extraDays 366, and the result is 366 - 365 + 2 = 3.
             while (dayOne.get(Calendar.YEAR) > dayTwo.get(Calendar.YEAR)) {
            	dayOne.add(Calendar.YEAR, -1);
                // getActualMaximum() important for leap years
                extraDays += dayOne.getActualMaximum(Calendar.DAY_OF_YEAR);
            }

             return extraDays - dayTwo.get(Calendar.DAY_OF_YEAR) + dayOne.get(Calendar.DAY_OF_YEAR);
        }
    }
	
	/**
	 * Gives a copy set to local midnight. The clone keeps the caller's Date unchanged; a
	 * java.sql.Date comes back as it is.
	 */
	private static Date truncateToDate(Date d) {
	    if (d instanceof java.sql.Date) {
	        return d;
	    }
	    d = (Date)d.clone();
	    d.setHours(0); d.setMinutes(0); d.setSeconds(0);
	    // The deprecated setters clear hours, minutes and seconds in the default time zone;
	    // dividing and multiplying by 1000 then drops the milliseconds.
	    d.setTime((d.getTime() / 1000) * 1000);  // Remove milliseconds.
	    return d;
	}
	
	/**
	 * The first call records now as the install date; every later call returns that stored value.
	 */
	private static Date getDateInstalled(){
		Date DATA;
		SharedPreferences SP = cMain.context.getSharedPreferences("licensedef", 0);
		if (SP.contains("DATEINSTALLED")==false){
			DATA = new Date();
			SharedPreferences.Editor EDT = SP.edit();
			EDT.putString("DATEINSTALLED", pBasics.getFieldFromDate(DATA));
			EDT.commit();			
		} else {
			DATA = pBasics.getDateFromField(SP.getString("DATEINSTALLED", pBasics.getFieldFromDate(new Date())));
		}
		return DATA;
	}
	
	/**
	 * True when the current time is before the last recorded run. In that case the stamp is not
	 * updated, so every check reports manipulation until the clock passes the stored time again.
	 * Otherwise the stamp moves to now.
	 */
	private static boolean getIsDateManipulated(){
		boolean result = false;
		Date DATA;
		SharedPreferences SP = cMain.context.getSharedPreferences("licensedef", 0);
		if (SP.contains("DATELASTRUN")==false){
			DATA = new Date();
			SharedPreferences.Editor EDT = SP.edit();
			EDT.putString("DATELASTRUN", pBasics.getFieldFromDate(DATA));
			EDT.commit();			
		} else {
			DATA = pBasics.getDateFromField(SP.getString("DATELASTRUN", pBasics.getFieldFromDate(new Date())));
		}
		
		if (new Date().before(DATA)) {
			result = true;
		} else {
			SharedPreferences.Editor EDT = SP.edit();
			EDT.putString("DATELASTRUN", pBasics.getFieldFromDate(new Date()));
			EDT.commit();			
		}
		
		return result;
	}
	//END COMMON FUNCTIONS
	
	public static boolean addActivationInfo(String license, String hwkey, Object activation){
		boolean RESULTADO = false;
	
		ContentValues CV = new ContentValues();
		CV.put("License", license);
		CV.put("HWKEY", hwkey);
		CV.put("Date", pBasics.getFieldFromDate(new Date()));
		CV.put("Status", "R");
		CV.put("Class", "MAIN");
		if (activation instanceof String) CV.put("BACKKEY", (String) activation);
		gsGenericDataSource gds = new gsGenericDataSource(null);
		gds.setSilenced(true);
		gds.setConnectionId("licenses");
		gds.setQuery("SELECT * FROM ts_Licenses  where Class = 'MAIN' order by Date desc");
		RESULTADO = gds.Insert("ts_Licenses", CV);
		gds.CloseDataConnection();
		gds.Destroy();
		// Cleared after the insert so the next isDemo sees the new row.
		LAST_ISDEMO_RESULT = null;
				
		// Runs whether or not the insert succeeded, so autostart follows the kind of the given
		// license.
		reconcileAutostart(license);
		return RESULTADO;
	}
	
	public static void reconcileAutostart(){
		reconcileAutostart(getLicense());
	}
		
	/**
	 * A server license turns ed_autostart on; any other parsed kind, including unknown ones
	 * through default, turns it off. The preference is written only when its value would change.
	 */
	public static void reconcileAutostart(String license){
		switch (cJsonAction.getLicenseKind(license)){
			case SiodroidPro:
			case SiodroidCli:
			case SiodroidOne:
			default:
				SharedPreferences SP2 = PreferenceManager.getDefaultSharedPreferences(cMain.context); 
				if (SP2.getBoolean("ed_autostart", false)){
					SharedPreferences.Editor EDT2 = SP2.edit(); 
					EDT2.putBoolean("ed_autostart", false);
					EDT2.commit();
				}
			break;

			case SiodroidServer:
				SharedPreferences SP1 = PreferenceManager.getDefaultSharedPreferences(cMain.context); 
				if (SP1.getBoolean("ed_autostart", false)==false){
					SharedPreferences.Editor EDT1 = SP1.edit(); 
					EDT1.putBoolean("ed_autostart", true);
					EDT1.commit();
				}
			break;
		}
	}
	
	
	//BEGIN isPragmaSuitable
	public static boolean isPragmaSuitable(){
        boolean result = true;

        if (cMain.currentPragma.PRAGMAKIND == pPragma.pragmaKindEnum.cashr_market){
        	//OK
        } else if (cMain.currentPragma.PRAGMAKIND == pPragma.pragmaKindEnum.cashr_beta) {
        	//OK
        }

        return result;
	}
	//END isPragmaSuitable
	
	
	//BEGIN getLicensePersistence
	public static enum LicensePersistence {
		SAAS,
		FINAL,
		DEMO,
	    INICIAL,
	    EXPIRATION,
		
		Unkknown
	};
	
	public static LicensePersistence getLicensePersistence(){
		return getLicensePersistence(getLicense());
	}
	
	/**
	 * Any parsed value outside the five mapped ones gives Unkknown.
	 */
	public static LicensePersistence getLicensePersistence(String LICENSE){
	        LicensePersistence result = LicensePersistence.Unkknown;

	    	switch (cJsonAction.getLicensePersistence(LICENSE)){
			case SAAS:
				result = LicensePersistence.SAAS;
			break;
			case FINAL:
				result = LicensePersistence.FINAL;
			break;
			case DEMO:
				result = LicensePersistence.DEMO;
			break;
			case INICIAL:
				result = LicensePersistence.INICIAL;
			break;
			case EXPIRATION:
				result = LicensePersistence.EXPIRATION;
			break;
				default:
				result = LicensePersistence.Unkknown;
			}

	        return result;
	}
	//END getLicensePersistence
	
	//BEGIN isMonthlyLicense
	
	public static boolean isMonthlyLicense(){
		return isMonthlyLicense(getLicense());
	}
		
	/**
	 * True only for SAAS persistence. A null license returns false without calling the parser.
	 */
	public static boolean isMonthlyLicense(String LICENSE){
		boolean result = false;

		if (LICENSE != null){
			switch (cJsonAction.getLicensePersistence(LICENSE)){
				case SAAS:
					result = true;
				break;
				default:
				break;
			}
		}

        return result;
	}
	//END isMonthlyLicense
	
	//BEGIN isExpirableLicense
	
		public static boolean isExpirableLicense(){
			return isExpirableLicense(getLicense());
		}
			
		/**
		 * True only for EXPIRATION persistence; null gives false.
		 */
		public static boolean isExpirableLicense(String LICENSE){
			boolean result = false;

			if (LICENSE != null){
				switch (cJsonAction.getLicensePersistence(LICENSE)){
					case EXPIRATION:
						result = true;
					break;
					default:
					break;
				}
			}

	        return result;
		}
		//END isExpirableLicense
		
		//BEGIN isInitialLicense
		
			public static boolean isInitialLicense(){
				return isInitialLicense(getLicense());
			}
				
			/**
			 * True only for INICIAL persistence; null gives false.
			 */
			public static boolean isInitialLicense(String LICENSE){
				boolean result = false;

				if (LICENSE != null){
					switch (cJsonAction.getLicensePersistence(LICENSE)){
						case INICIAL:
							result = true;
						break;
						default:
						break;
					}
				}

		        return result;
			}
			//END isInitialLicense
	
	public static Date convertToDateTime(String sDate) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = sdf.parse(sDate);
		} catch (ParseException e) {
			try {
				date = sdf.parse("1980-01-01 00:00:00");
			} catch (ParseException e1) {
				date = null;
			}
		}
		return date;
	 }
	
	/**
	 * Scans every MAIN row, decrypts its BACKKEY and parses the activation. A row matches on
	 * License, HWKEY and the activation's until value equal to VHASTA. A row that fails to decrypt
	 * or parse is skipped through the empty catches, and the scan goes on.
	 */
	public static boolean isAlreadyInserted(String LICENSE, String HWKEY, String VDESDE, String VHASTA){
		boolean LOCATED = false;
		gsGenericDataSource gds = new gsGenericDataSource(null);
		gds.setConnectionId("licenses");

		gds.setQuery("SELECT * FROM ts_Licenses where Class = 'MAIN' order by Date desc");
		
		gds.ActivateDataConnection(false);
		gds.GetCursor().moveToFirst();

		while (!gds.GetCursor().getCursor().isAfterLast()){
			try {
				String dLICENSE = gds.GetCursor().getString("License"); 
				String dHWKEY = gds.GetCursor().getString("HWKEY");
				try {
					String ACODEUNCRY = new cCrypt().Decrypt(gds.GetCursor().getString("BACKKEY")); //Coge el activation Key desencriptado
					cJsonAction.ParseActivationKey AD = cJsonAction.getActivation(ACODEUNCRY);
	
					if (pBasics.isEquals(dLICENSE, LICENSE) && 
							pBasics.isEquals(dHWKEY, HWKEY) && 
							pBasics.isEquals(VHASTA, AD.until)
							){
						LOCATED = true;
					}
				} catch (NoSuchAlgorithmException e) {}
			} catch (Exception e) {}
				
			gds.GetCursor().moveToNext();
		}
		gds.CloseDataConnection();
		gds.Destroy();

		return LOCATED;
	}
	
	/**
	 * Compares the stored BACKKEY text as it is, without decrypting, with the given key, together
	 * with License and HWKEY. Rows whose read throws are skipped.
	 */
	public static boolean isAlreadyInserted(String LICENSE, String HWKEY, String BACKKEY){
		boolean LOCATED = false;
		gsGenericDataSource gds = new gsGenericDataSource(null);
		gds.setConnectionId("licenses");
		gds.setQuery("SELECT * FROM ts_Licenses where Class = 'MAIN' order by Date desc");
		gds.ActivateDataConnection(false);
		gds.GetCursor().moveToFirst();

		while (!gds.GetCursor().getCursor().isAfterLast()){
			try {
				String dLICENSE = gds.GetCursor().getString("License"); 
				String dHWKEY = gds.GetCursor().getString("HWKEY");
				String dBACKKEY = gds.GetCursor().getString("BACKKEY");

				if (pBasics.isEquals(dLICENSE, LICENSE) && 
						pBasics.isEquals(dHWKEY, HWKEY) && 
						pBasics.isEquals(dBACKKEY, BACKKEY)
						){
					LOCATED = true;
				}
			} catch (Exception e) {}

			gds.GetCursor().moveToNext();
		}
		gds.CloseDataConnection();
		gds.Destroy();

		return LOCATED;
	}
	
	/**
	 * True if any row's decrypted activation has the fixed far-future until value. It uses the
	 * same schema-version gate as isDemo to decide whether the Class filter applies.
	 */
	public static boolean isLicensePerpetual(){
		boolean ISPERPETUAL = false;
		gsGenericDataSource gds = new gsGenericDataSource(null);
		gds.setConnectionId("licenses");
		String VERSION = cCreateStruct.GetActDatabaseVersion();
		int vAct = 0;
		if (cCreateStruct.ActVersion == null) {
			cCreateStruct.PopulateVersions();
		}
		if (pBasics.isNotNullAndEmpty(VERSION)) {
			vAct = cCreateStruct.ActVersion.indexOf(VERSION);
		}
		if (vAct >= cCreateStruct.ActVersion.indexOf("3.0.1343")) {
			gds.setQuery("SELECT * FROM ts_Licenses where Class = 'MAIN' order by Date desc");
		} else {
			gds.setQuery("SELECT * FROM ts_Licenses order by Date desc");
		}
		gds.ActivateDataConnection(false);
		gds.GetCursor().moveToFirst();

		while (!gds.GetCursor().getCursor().isAfterLast()){
			try {
				String dLICENSE = gds.GetCursor().getString("License"); 
				String dHWKEY = gds.GetCursor().getString("HWKEY");
				try {
					String ACODEUNCRY = new cCrypt().Decrypt(gds.GetCursor().getString("BACKKEY")); //Coge el activation Key desencriptado
					cJsonAction.ParseActivationKey AD = cJsonAction.getActivation(ACODEUNCRY);

					if (pBasics.isEquals(AD.until, "2999-12-31 23:59:59")){
						ISPERPETUAL = true;
					}
				} catch (NoSuchAlgorithmException e) {}
			} catch (Exception e) {}

			gds.GetCursor().moveToNext();
		}
		gds.CloseDataConnection();
		gds.Destroy();

		return ISPERPETUAL;
	}
	
	/**
	 * Latest activation end over all rows. It starts from the fallback instant of
	 * convertToDateTime, so an empty table or only rows that cannot be parsed return that instant.
	 * A null cursor skips the scan.
	 */
	public static Date getMontlyUntilDate(){
		Date dMaxCad = convertToDateTime("1980-01-01 00:00:00");  
		gsGenericDataSource gds = new gsGenericDataSource(null);
		gds.setConnectionId("licenses");
		String VERSION = cCreateStruct.GetActDatabaseVersion();
		int vAct = 0;
		if (cCreateStruct.ActVersion == null) {
			cCreateStruct.PopulateVersions();
		}
		if (pBasics.isNotNullAndEmpty(VERSION)) {
			vAct = cCreateStruct.ActVersion.indexOf(VERSION);
		}
		if (vAct >= cCreateStruct.ActVersion.indexOf("3.0.1343")) {
			gds.setQuery("SELECT * FROM ts_Licenses where Class = 'MAIN' order by Date desc");
		} else {
			gds.setQuery("SELECT * FROM ts_Licenses order by Date desc");
		}
		gds.ActivateDataConnection(false);
		if (gds.GetCursor()!= null){
			gds.GetCursor().moveToFirst();
	
			while (!gds.GetCursor().getCursor().isAfterLast()){
				try {
					String dLICENSE = gds.GetCursor().getString("License"); 
					String dHWKEY = gds.GetCursor().getString("HWKEY");
					try {
						String ACODEUNCRY = new cCrypt().Decrypt(gds.GetCursor().getString("BACKKEY")); //Coge el activation Key desencriptado
						cJsonAction.ParseActivationKey AD = cJsonAction.getActivation(ACODEUNCRY);
	
						// An until that cannot be parsed becomes the fallback instant, which never
						// beats the starting value.
						Date dDateTmp = convertToDateTime(AD.until);
						if (dDateTmp !=null)
							if (dDateTmp.compareTo(dMaxCad)>0)
								dMaxCad = dDateTmp;
					} catch (NoSuchAlgorithmException e) {}
				} catch (Exception e) {}
	
				gds.GetCursor().moveToNext();
			}
		}
		gds.CloseDataConnection();
		gds.Destroy();

		return dMaxCad;
	}
	
	/**
	 * DAYS_UNKNOWN is the sentinel for an end date that cannot be read and the lower limit for
	 * negative counts. GRACE_PERIOD is how far below zero a monthly license may go before
	 * isMontlyLicenseEnded reports it as ended.
	 */
	public static int DAYS_UNKNOWN = -9999;
	public static int GRACE_PERIOD = -5;
	
	/**
	 * The Calendar daysBetween has no sign, so the sign is added here: positive or zero means days
	 * left, negative means days past the end. An end later today gives 0.
	 */
	public static int getMontlyDaysUntilEnd(){
		int daysBetween;
		Date dTemp = getMontlyUntilDate();
		
		try {			
			if (dTemp !=null){
				if (dTemp.compareTo(new Date())>=0){
					daysBetween = (int)daysBetween(DateToCalendar(new Date()), DateToCalendar(dTemp));
				} else {
					daysBetween = (int)daysBetween(DateToCalendar(new Date()), DateToCalendar(dTemp));
					daysBetween = daysBetween * -1;
					// Clamps very old end dates, such as the fallback instant when no rows exist,
					// to the sentinel.
					if (daysBetween < DAYS_UNKNOWN) daysBetween = DAYS_UNKNOWN; 
				}
			} else daysBetween = DAYS_UNKNOWN;
		} catch (Exception e){ 
			daysBetween = DAYS_UNKNOWN;
		}

		return daysBetween;
	}
	
	public static boolean isMontlyLicenseEnded(){
		// Ends only after more than five days past the end: -5 is still running, -6 is ended. The
		// sentinel -9999 also counts as ended.
		return (getMontlyDaysUntilEnd() < GRACE_PERIOD);
	}
	
	
	/**
	 * Only the two server kinds with client slots keep CLI rows, and those are cleaned slot by
	 * slot. Every other extended kind erases all non-MAIN rows.
	 */
	public static void checkCliLicenseIntegrity(){
		switch (getLicenseKindExtended(getLicense())){
			case SiodroidServer3:
			case SiodroidServer6:
				checkCliLicenses();
			break;
			case SiodroidCli:
			case SiodroidKioskPro:
			case SiodroidKioskServer:
			case SiodroidMenu:
			case SiodroidPro:
			case SiodroidProToServer:
			case SiodroidOne:
			case SiodroidOneToPro:
			case SiodroidOneToServer:
			case SiodroidServer:
			case Unkknown:
			case Other:
			default:
				eraseAllCliLicenses();
			break;
		}
	}
	
	/**
	 * Slot count is 3 or 6 by kind and 0 otherwise, in which case the loop does not run. A slot
	 * holding more than one row loses all of its rows, not just the extra ones, so it becomes free
	 * again. Slots above the count are not checked.
	 */
	private static void checkCliLicenses(){
		int NUMMAX = 0;
		switch (getLicenseKindExtended(getLicense())){
			case SiodroidServer3:
				NUMMAX = 3;
			break;
			case SiodroidServer6:
				NUMMAX = 6;
			break;
			case SiodroidCli:
			case SiodroidKioskPro:
			case SiodroidKioskServer:
			case SiodroidMenu:
			case SiodroidPro:
			case SiodroidProToServer:
			case SiodroidOne:
			case SiodroidOneToPro:
			case SiodroidOneToServer:
			case SiodroidServer:
			case Unkknown:
			case Other:
			default:
			break;
		}
		
		for (int i=1; i<=NUMMAX; i++){
			if (getNumLicenseCliByNumber(i) > 1){
				eraseAllCliLicensesByNumber(i);
			}
		}
	}
	
	 /**
	  * Deletes every row that is not MAIN. The cache is cleared because older schemas count all
	  * rows in isDemo.
	  */
	 private static void eraseAllCliLicenses(){
		  gsGenericDataSource gds = new gsGenericDataSource(null);
		  gds.setConnectionId("licenses");
		  gds.setQuery("DELETE FROM ts_Licenses where Class <> 'MAIN'");
		  gds.ActivateDataConnection(false);
		  gds.GetCursor();
		  gds.CloseDataConnection();
		  gds.Destroy();
		  LAST_ISDEMO_RESULT = null;
	 }
	 
	  public static void eraseAllCliLicensesByNumber(int number){
		  // The Class value is CLI followed by the number; for example 2 gives CLI2. number is an
		  // int, so only digits reach the SQL.
		  String CLASS = "CLI"+String.valueOf(number);
		  gsGenericDataSource gds = new gsGenericDataSource(null);
		  gds.setConnectionId("licenses");
		  gds.setQuery("DELETE FROM ts_Licenses where Class = '"+CLASS+"'");
		  gds.ActivateDataConnection(false);
		  gds.GetCursor();
		  gds.CloseDataConnection();
		  gds.Destroy();
		  LAST_ISDEMO_RESULT = null;
	 }
	  
	  /**
	   * count(*) gives one row, read by column index 0. The getCount check keeps COUNT at 0 if no
	   * row comes back.
	   */
	  private static int getNumLicenseCliByNumber(int number){
		  String CLASS = "CLI"+String.valueOf(number);
		  int COUNT = 0;
		  gsGenericDataSource gds = new gsGenericDataSource(null);
		  gds.setConnectionId("licenses");
		  gds.setQuery("SELECT count(*) FROM ts_Licenses where Class = '"+CLASS+"'");
		  gds.ActivateDataConnection(false);
		  gds.GetCursor().moveToFirst();
		  if (gds.GetCursor().getCount() > 0){
			  COUNT = gds.GetCursor().getInt(0);
		  }
		  gds.CloseDataConnection();
		  gds.Destroy();
		  return COUNT;
	 }
	  
	  /**
	   * HWKEY of the newest row in the slot, ordered by Date, or null when the slot is empty.
	   */
	  public static String getLicenseCliByNumber(int number){
		  String CLASS = "CLI"+String.valueOf(number);
		  String HWID = null;
		  gsGenericDataSource gds = new gsGenericDataSource(null);
		  gds.setConnectionId("licenses");
		  gds.setQuery("SELECT * FROM ts_Licenses where Class = '"+CLASS+"' order by Date desc");
		  gds.ActivateDataConnection(false);
		  gds.GetCursor().moveToFirst();
		  if (gds.GetCursor().getCount() > 0){
			  HWID = gds.GetCursor().getString("HWKEY");
		  }
		  gds.CloseDataConnection();
		  gds.Destroy();
		  return HWID;
	 }
	  
	  public static boolean isCliPragmaSuitable(String PRAGMA){
        boolean result = false;

        switch (cMain.currentPragma.PRAGMAKIND){
	  	  	case hello_beta:
	  	  	case hello_market:
	  	  	case hello_cashr_beta:
	  	  	case hello_cashr_market:
		        	if ((pPragma.getPragmaFromId(PRAGMA) == pPragma.pragmaKindEnum.hello_cli_market) ||
		        	    (pPragma.getPragmaFromId(PRAGMA) == pPragma.pragmaKindEnum.hello_cli_beta)){
		        		result = true;
		        	}
			break;
	  	  	case royal_beta:
	  	  	case royal_market:
			if ((pPragma.getPragmaFromId(PRAGMA) == pPragma.pragmaKindEnum.royal_cli_market) ||
			    (pPragma.getPragmaFromId(PRAGMA) == pPragma.pragmaKindEnum.royal_cli_beta)){
				result = true;
			}
			break;
	  	  	default:
	        	if ((pPragma.getPragmaFromId(PRAGMA) == pPragma.pragmaKindEnum.cli_market) ||
	        	    (pPragma.getPragmaFromId(PRAGMA) == pPragma.pragmaKindEnum.cli_beta)){
	        		result = true;
	        	}
			break;
		}

        return result;
	}
	  
	  public static boolean getLicenseCliByHWID(String PRAGMA, String HWID){
		  if (isCliPragmaSuitable(PRAGMA)==false) {
			  return false; 
		  }
		  
		  boolean result = false;
		  gsGenericDataSource gds = new gsGenericDataSource(null);
		  gds.setConnectionId("licenses");
		  gds.setQuery("SELECT * FROM ts_Licenses where HWKEY = '" + String.valueOf(HWID).replace("'", "''") + "' and Class <> 'MAIN' order by Date desc");
		  gds.ActivateDataConnection(false);
		  gds.GetCursor().moveToFirst();
		  if (gds.GetCursor().getCount() > 0){
			  result = true;
		  }
		  gds.CloseDataConnection();
		  gds.Destroy();
		  return result;
	 }
	  
	  /**
	   * True when at least one slot up to the kind's slot count has no rows. Kinds without slots
	   * give a count of 0, so the answer is false.
	   */
	  public static boolean getIsFreeCliLicense(String PRAGMA){
		  if (isCliPragmaSuitable(PRAGMA)==false) {
			  return false; 
		  }
		  
		  boolean result = false;
		  int NUMMAX = 0;
			switch (getLicenseKindExtended(getLicense())){
				case SiodroidServer3:
					NUMMAX = 3;
				break;
				case SiodroidServer6:
					NUMMAX = 6;
				break;
				case SiodroidCli:
				case SiodroidKioskPro:
				case SiodroidKioskServer:
				case SiodroidMenu:
				case SiodroidPro:
				case SiodroidProToServer:
				case SiodroidOne:
				case SiodroidOneToPro:
				case SiodroidOneToServer:
				case SiodroidServer:
				case Unkknown:
				case Other:
				default:
				break;
			}
			
			for (int i=1; i<=NUMMAX; i++){
				if (getNumLicenseCliByNumber(i) == 0){
					return true;
				}
			}
		  return result;
	 }
	  
	  public static boolean setCliLicenseHWID(String PRAGMA, String HWID){
		  if (isCliPragmaSuitable(PRAGMA)==false) {
			  return false; 
		  }
		  
		  boolean result = false;
		  int NUMMAX = 0;
			switch (getLicenseKindExtended(getLicense())){
				case SiodroidServer3:
					NUMMAX = 3;
				break;
				case SiodroidServer6:
					NUMMAX = 6;
				break;
				case SiodroidCli:
				case SiodroidKioskPro:
				case SiodroidKioskServer:
				case SiodroidMenu:
				case SiodroidPro:
				case SiodroidProToServer:
				case SiodroidOne:
				case SiodroidOneToPro:
				case SiodroidOneToServer:
				case SiodroidServer:
				case Unkknown:
				case Other:
				default:
				break;
			}
			
			for (int i=1; i<=NUMMAX; i++){
				if (getNumLicenseCliByNumber(i) == 0){
					return setCliLicenseHWID(i, HWID);
				}
			}
			
		  return result;
	}
	  
	  /**
	   * Inserts without checking that the slot is empty; the callers look for an empty slot first.
	   * A second row in a slot makes checkCliLicenses erase that whole slot. License and BACKKEY
	   * hold a fixed placeholder, so Class and HWKEY are the only columns that identify the
	   * client.
	   */
	  public static boolean setCliLicenseHWID(int ID, String HWID){
		  boolean RESULTADO = false;
		  String CLASS = "CLI"+String.valueOf(ID);
	    	ContentValues CV = new ContentValues();
	    	CV.put("License", "ZZZ");
	    	CV.put("HWKEY", HWID);
	    	CV.put("Date", pBasics.getFieldFromDate(new Date()));
	    	CV.put("Status", "R");
	    	CV.put("Class", CLASS);
	    	CV.put("BACKKEY", "ZZZ");
	        gsGenericDataSource gds = new gsGenericDataSource(null);
			gds.setSilenced(true);		
			gds.setConnectionId("licenses");
			gds.setQuery("SELECT * FROM ts_Licenses  where Class = 'MAIN' order by Date desc");
			RESULTADO = gds.Insert("ts_Licenses", CV);
			gds.CloseDataConnection();
			gds.Destroy();
			LAST_ISDEMO_RESULT = null;
			
			return RESULTADO;
	 }
	  
	  public static boolean NeedToAdquireLicense(){
		  boolean result = false;
		  if ((psCommon.currentPragma.PRAGMAKIND == pPragma.pragmaKindEnum.royal_beta || 
				  psCommon.currentPragma.PRAGMAKIND == pPragma.pragmaKindEnum.royal_market ||
				  psCommon.currentPragma.PRAGMAKIND == pPragma.pragmaKindEnum.cashr_market || 
				  psCommon.currentPragma.PRAGMAKIND == pPragma.pragmaKindEnum.cashr_beta ||
				  psCommon.currentPragma.PRAGMAKIND == pPragma.pragmaKindEnum.chd_market)
				  && pBasics.isCHDROID() && cCHD6800Licenses.getMotherboardStatus(motherbordDevice.GetBoardIdStr()) != cCHD6800Licenses.MotherboardStatus.NotListed	  			  
				  ){
			  SharedPreferences SP = psCommon.context.getSharedPreferences("licensedef", 0);
			  String THE_CURRENT_LICENSE = SP.getString("LICENSE", null);
			  if (pBasics.isNotNullAndEmpty(THE_CURRENT_LICENSE)){
				  if (pBasics.isEquals("EGES-3512-9999-9999", THE_CURRENT_LICENSE)){
					  result = true;
				  }
			  }
		  }
		  
		  return result;
	  }
	  
	  
	//BEGIN AdquireLicense	
		public enum LicenseAdquiredResult {
			Successful,
			Error,
			NotNecessary
		}
		
		public interface OnLicenseAdquired {
		    void AdquiredEvent(LicenseAdquiredResult result);
		}
		
		/**
		 * Runs the automatic acquire chain only while cMain reports a forced license. The callback
		 * may be null, and then the outcome is dropped. In the other branch the callback runs at
		 * once on the calling thread.
		 */
		public static void AdquireLiceseFromSerial(final OnLicenseAdquired callback){
		    if (cMain.isForcedLicensed()){
			final AutoAdquireLicense AAL = new AutoAdquireLicense();
			  
			AAL.setOnRegisterCompleted(
					new OnRegisterCompleted() {
						@Override
						public void RegisterCompleteEvent(boolean resultado, cJsonAction.ResultCode rCode, String LICENSE, String ACODE) {
							if (resultado){
								if (callback != null){
									callback.AdquiredEvent(LicenseAdquiredResult.Successful);
								}
							} else {
								if (callback != null){
									callback.AdquiredEvent(LicenseAdquiredResult.Error);
								}
							}
						}
					}
			);
			AAL.doAutoAdquireProcess();
		} else {
			if (callback != null){
				callback.AdquiredEvent(LicenseAdquiredResult.NotNecessary);
			}
		}
	}
	//END AdquireLicense
		

	//BEGIN ForceLicense	
	public static void ForceLiceseForSerial(String licencia, final OnLicenseAdquired callback){
		if (cMain.isMotherboardBased()){
			final AutoAdquireLicense AAL = new AutoAdquireLicense();
			
			AAL.setOnRegisterCompleted(
					new OnRegisterCompleted() {
						@Override
						public void RegisterCompleteEvent(boolean resultado, cJsonAction.ResultCode rCode, String LICENSE, String ACODE) {
							if (resultado){
								if (callback != null){
									callback.AdquiredEvent(LicenseAdquiredResult.Successful);
								}
							} else {
								if (callback != null){
									callback.AdquiredEvent(LicenseAdquiredResult.Error);
								}
							}
						}
					}
					);
			AAL.doForceNewLicense(licencia);
		} else {
			if (callback != null){
				callback.AdquiredEvent(LicenseAdquiredResult.NotNecessary);
			}
		}
	}
	//END ForceLicense	
	


	
	private static class AutoAdquireLicense {
		private String MANUFACTURERID;
		private String PRODUCTID;
		private String SERIALMB;
		private String LOGINCODE;
		private String LICENSE;
		private String HWKEY;

		public AutoAdquireLicense(){ }

		
		//BEGIN => CALL SERVER -> HARDWAREKEY PROCESS
			public void doAutoAdquireProcess(){
				cJsonIdentity IDENTITY = new cJsonIdentity();
				IDENTITY.theContext = null;

				cJsonIdentity.cInfo IDENTITYINFO = IDENTITY.new cInfo();
				IDENTITY.setOnTaskCompleted(VerifyServer_onTaskCompleted);
				
				IDENTITY.execute(IDENTITYINFO);			
			}
			
			
			/**
			 * On identity success it stores the login code, takes the stored license and hardware
			 * id, and generates a hardware id when none is stored. The board fields are filled
			 * only on those device types and stay null on others. Any identity failure is reported
			 * as Timeout, whatever the real code was.
			 */
			cJsonIdentity.OnTaskCompleted VerifyServer_onTaskCompleted = new cJsonIdentity.OnTaskCompleted() {
		
				@Override
				public void TaskCompleted(cJsonIdentity.cInfo info, cJsonIdentity.ResultCode rCode, Object resultado) {			
					if (rCode==cJsonIdentity.ResultCode.Successful){
						LOGINCODE = ((cStructs.Data)resultado).loginCode;
						LICENSE = cLicenseManager.getStoredLicense();
						
						//BEGIN => Compruebo si el HWID está relleno	
						HWKEY = cLicenseManager.getStoredHWID();
						if (pBasics.isNotNullAndEmpty(HWKEY)==false){
							HWKEY = new pUniqueID(cMain.getContext()).getHardwareId();			
						}
						//END   => Compruebo si el HWID está relleno
						
						if (pBasics.isCHDROID() || pBasics.isEMULATOR()){		
					    	MANUFACTURERID = "CL";
					    	PRODUCTID = "680";
					    	SERIALMB = motherbordDevice.GetBoardIdStr();
						}

						AdquireLicense(MANUFACTURERID, PRODUCTID, SERIALMB);
					} else {
						AutoAdquireLicense.this.sendResult(false, cJsonAction.ResultCode.Timeout, null, null);
					}			
				}
			};
			//END   => Server HARDWAREKEY PROCESS
			
	    //BEGIN => CALL SERVER -> Adquire License
			cJsonAction.OnTaskCompleted AdquireLicense_onTaskCompleted = new cJsonAction.OnTaskCompleted() {
				@Override
				public void TaskCompleted(cJsonAction.cInfo info, cJsonAction.ResultCode rCode, Object resultado) {
					switch (rCode){
					case ErrorNoLicense:
					case ErrorAlreadyLicensed:
					case ErrorLimitActivations:
						AutoAdquireLicense.this.sendResult(false, rCode, null, null);
						break;
					case Successful:
						try {
							LICENSE = ((cStructs.Data)resultado).license;
							PrefetchLicense(LICENSE, HWKEY);
						} catch (Exception e) {
							AutoAdquireLicense.this.sendResult(false, rCode, null, null);
						}
						break;
					default:
						AutoAdquireLicense.this.sendResult(false, rCode, null, null);
						break;
					}
				}
			};
			
			private void AdquireLicense(String _MANID, String _PRODID, String _SERIAL){
		        cJsonAction cws = new cJsonAction();
				cws.theContext = null;
				
		        cJsonAction.cInfo cwsinfo = cws.new cInfo();
		        cwsinfo.operation = cJsonAction.LicenseOperation.GetBoardLicense;
		        cwsinfo.loginCode = LOGINCODE;
				cwsinfo.manufacturer = MANUFACTURERID;
				cwsinfo.machine = PRODUCTID;
				cwsinfo.motherboardSerial = SERIALMB;
				cws.setOnTaskCompleted(AdquireLicense_onTaskCompleted);

		        cws.execute(cwsinfo);
			}			
		  //END   => CALL SERVER -> Adquire License

			
			
			//BEGIN => CALL SERVER -> PrefetchLicense
			cJsonAction.OnTaskCompleted PrefetchLicense_onTaskCompleted = new cJsonAction.OnTaskCompleted() {
		
				@Override
				public void TaskCompleted(cJsonAction.cInfo info, cJsonAction.ResultCode rCode, Object resultado) {
					switch (rCode){
					case ErrorNoLicense:
					case ErrorAlreadyLicensed:
					case ErrorLimitActivations:
						AutoAdquireLicense.this.sendResult(false, rCode, null, null);
						break;
					case Successful:
						try {
							String ACODEUNCRY = new cCrypt().Decrypt(((cStructs.Data)resultado).activationCode); //Coge el activation Key desencriptado
							cJsonAction.ParseActivationKey AD = cJsonAction.getActivation(ACODEUNCRY);
							if (AD != null) {
								if (pBasics.isEquals(AD.license, info.license) && pBasics.isEquals(AD.hardwareKey, info.hKey)){ //CODIGO OK
	
									FetchLicense(LICENSE, HWKEY, ((cStructs.Data)resultado).activationCode);	
	
								} else {
									AutoAdquireLicense.this.sendResult(false, cJsonAction.ResultCode.Error, null, null);
	
								}
							} else {
								AutoAdquireLicense.this.sendResult(false, cJsonAction.ResultCode.Error, null, null);
	
							}
						} catch (NoSuchAlgorithmException e) {
							AutoAdquireLicense.this.sendResult(false, cJsonAction.ResultCode.Error, null, null);
						}
						break;
					default:
						AutoAdquireLicense.this.sendResult(false, rCode, null, null);
						break;
					}
				}
			};
			
			private void PrefetchLicense(String License, String _HWKEY){
		        cJsonAction cws = new cJsonAction();
				cws.theContext = null;
				
		        cJsonAction.cInfo cwsinfo = cws.new cInfo();
		        cwsinfo.operation = cJsonAction.LicenseOperation.PrefetchLicense;
		        cwsinfo.license = License;
		        cwsinfo.hKey = _HWKEY;
		        cwsinfo.loginCode = LOGINCODE;
				
		        cws.setOnTaskCompleted(PrefetchLicense_onTaskCompleted);

		        cws.execute(cwsinfo);
			}	
			//END => CALL SERVER -> PrefetchLicense	

			
			//BEGIN => CALL SERVER -> FetchLicense
			cJsonAction.OnTaskCompleted FetchLicense_onTaskCompleted = new cJsonAction.OnTaskCompleted() {
		
				@Override
				public void TaskCompleted(cJsonAction.cInfo info, cJsonAction.ResultCode rCode, Object resultado) {
					switch (rCode){
					case ErrorNoLicense:
					case ErrorAlreadyLicensed:
					case ErrorLimitActivations:
						AutoAdquireLicense.this.sendResult(false, rCode, null, null);
						break;
					case Successful:
	
						//BEGIN => Store Authorization Response	
							SharedPreferences SP = cMain.context.getSharedPreferences("licensedef", 0);
							SharedPreferences.Editor EDT = SP.edit(); 
							EDT.putBoolean("LICENSED", true);
		
							EDT.putString("LICENSE", LICENSE);
							EDT.putString("HARDWAREID", HWKEY);
							EDT.putString("KEY", ((cStructs.Data)resultado).activationCode);
							
							EDT.commit();		

							cMain.isDemo=false;
							cMain.isLicensed=true;
							
							cLicenseManager.addActivationInfo(LICENSE, HWKEY, ((cStructs.Data)resultado).activationCode);
							
						//END => Store Authorization Response
							
							AutoAdquireLicense.this.sendResult(true, rCode, LICENSE, ((cStructs.Data)resultado).activationCode);
						break;
					default:
						AutoAdquireLicense.this.sendResult(false, rCode, null, null);
						break;
					}
				}
			};
			
			private void FetchLicense(String License, String HWKEY, String ActivationKey){
		        cJsonAction cws = new cJsonAction();
				cws.theContext = null;
				
		        cJsonAction.cInfo cwsinfo = cws.new cInfo();
		        cwsinfo.operation = cJsonAction.LicenseOperation.FetchLicense;
		        cwsinfo.license = License;
		        cwsinfo.hKey = HWKEY;
		        cwsinfo.activation = ActivationKey;
		        cwsinfo.loginCode = LOGINCODE;
				
		        cws.setOnTaskCompleted(FetchLicense_onTaskCompleted);

		        cws.execute(cwsinfo);
			}	
			//END => CALL SERVER -> FetchLicense	
			
			
			
	    public OnRegisterCompleted onRegisterCompleted = null;
	    
		public void setOnRegisterCompleted(OnRegisterCompleted listener) {
			onRegisterCompleted = listener;
		}
		
		/**
		 * Without a listener the result is dropped; every end of both chains goes through here.
		 */
		private void sendResult(boolean resultado, cJsonAction.ResultCode rCode, String LICENSE, String ACODE){
			if (onRegisterCompleted != null){
				onRegisterCompleted.RegisterCompleteEvent(resultado, rCode, LICENSE, ACODE);
			}
		}
		
		//-----------------------------------------------------------
		
		
		
		//BEGIN => CALL SERVER -> HARDWAREKEY PROCESS
			public void doForceNewLicense(String theNewLicense){
				this.LICENSE = theNewLicense;
			
				cJsonIdentity IDENTITY = new cJsonIdentity();
				IDENTITY.theContext = null;

				cJsonIdentity.cInfo IDENTITYINFO = IDENTITY.new cInfo();
				IDENTITY.setOnTaskCompleted(VerifyServerForce_onTaskCompleted);
				
				IDENTITY.execute(IDENTITYINFO);			
			}
			
			
			/**
			 * Same as the acquire identity callback, except that LICENSE is kept from
			 * doForceNewLicense instead of being read from preferences.
			 */
			cJsonIdentity.OnTaskCompleted VerifyServerForce_onTaskCompleted = new cJsonIdentity.OnTaskCompleted() {
		
				@Override
				public void TaskCompleted(cJsonIdentity.cInfo info, cJsonIdentity.ResultCode rCode, Object resultado) {			
					if (rCode==cJsonIdentity.ResultCode.Successful){
						LOGINCODE = ((cStructs.Data)resultado).loginCode;
						
						//BEGIN => Compruebo si el HWID está relleno	
						HWKEY = cLicenseManager.getStoredHWID();
						if (pBasics.isNotNullAndEmpty(HWKEY)==false){
							HWKEY = new pUniqueID(cMain.getContext()).getHardwareId();			
						}
						//END   => Compruebo si el HWID está relleno
						
						if (pBasics.isCHDROID() || pBasics.isEMULATOR()){		
					    	MANUFACTURERID = "CL";
					    	PRODUCTID = "680";
					    	SERIALMB = motherbordDevice.GetBoardIdStr();
						}

						ForceLicense(MANUFACTURERID, PRODUCTID, SERIALMB);
					} else {
						AutoAdquireLicense.this.sendResult(false, cJsonAction.ResultCode.Timeout, null, null);
					}			
				}
			};
			//END   => Server HARDWAREKEY PROCESS
			
	    //BEGIN => CALL SERVER -> Force License
			cJsonAction.OnTaskCompleted ForceLicense_onTaskCompleted = new cJsonAction.OnTaskCompleted() {
				@Override
				public void TaskCompleted(cJsonAction.cInfo info, cJsonAction.ResultCode rCode, Object resultado) {
					switch (rCode){
					case ErrorNoLicense:
					case ErrorAlreadyLicensed:
					case ErrorLimitActivations:
						AutoAdquireLicense.this.sendResult(false, rCode, null, null);
						break;
					case Successful:
						try {
							AutoAdquireLicense.this.sendResult(true, rCode, null, null);
						} catch (Exception e) {
							AutoAdquireLicense.this.sendResult(false, rCode, null, null);
						}
						break;
					default:
						AutoAdquireLicense.this.sendResult(false, rCode, null, null);
						break;
					}
				}
			};
			
			private void ForceLicense(String _MANID, String _PRODID, String _SERIAL){
		        cJsonAction cws = new cJsonAction();
				cws.theContext = null;
				
		        cJsonAction.cInfo cwsinfo = cws.new cInfo();
		        cwsinfo.operation = cJsonAction.LicenseOperation.SetBoardLicense;
		        cwsinfo.loginCode = LOGINCODE;
				cwsinfo.manufacturer = MANUFACTURERID;
				cwsinfo.machine = PRODUCTID;
				cwsinfo.motherboardSerial = SERIALMB;
				cwsinfo.license = this.LICENSE;
				cws.setOnTaskCompleted(ForceLicense_onTaskCompleted);

		        cws.execute(cwsinfo);
			}			
		  //END   => CALL SERVER -> Force License
		
	}
	
	private interface OnRegisterCompleted {
		void RegisterCompleteEvent(boolean resultado, cJsonAction.ResultCode rCode, String LICENSE, String ACODE);
	}
	
	
	/**
	 * Renews the stored license through the identity, prefetch and fetch server steps, adding a
	 * new activation row on success. Its state and listener are static and shared by every call of
	 * doAutoRenewProcess.
	 */
	public static class montlyAutoRenewLicense{

		public montlyAutoRenewLicense(){ }

		/**
		 * Set by the identity callback and read by the prefetch and fetch steps that follow.
		 */
		private static String LOGINCODE;
		private static String LICENSE;
		private static String HWKEY;
		
		
			public static void doAutoRenewProcess(){
				cJsonIdentity IDENTITY = new cJsonIdentity();
				IDENTITY.theContext = null;

				cJsonIdentity.cInfo IDENTITYINFO = IDENTITY.new cInfo();
				IDENTITY.setOnTaskCompleted(VerifyServer_onTaskCompleted);
				
				IDENTITY.execute(IDENTITYINFO);			
			}
			
			
			/**
			 * Unlike the acquire path, the stored hardware id is used as it is, even when empty;
			 * no new id is generated.
			 */
			static cJsonIdentity.OnTaskCompleted VerifyServer_onTaskCompleted = new cJsonIdentity.OnTaskCompleted() {
		
				@Override
				public void TaskCompleted(cJsonIdentity.cInfo info, cJsonIdentity.ResultCode rCode, Object resultado) {			
					if (rCode==cJsonIdentity.ResultCode.Successful){
						LOGINCODE = ((cStructs.Data)resultado).loginCode;
						LICENSE = cLicenseManager.getStoredLicense();
						HWKEY = cLicenseManager.getStoredHWID();
						
						PrefetchLicense(LICENSE, HWKEY);
					} else {
						sendResult(false, cJsonAction.ResultCode.Timeout, null);
					}			
				}
			};
		
			static cJsonAction.OnTaskCompleted PrefetchLicense_onTaskCompleted = new cJsonAction.OnTaskCompleted() {
		
				@Override
				public void TaskCompleted(cJsonAction.cInfo info, cJsonAction.ResultCode rCode, Object resultado) {
					switch (rCode){
					case ErrorNoLicense:
					case ErrorAlreadyLicensed:
					case ErrorLimitActivations:
						montlyAutoRenewLicense.sendResult(false, rCode, null);
						break;
					case Successful:
						try {
							String ACODEUNCRY = new cCrypt().Decrypt(((cStructs.Data)resultado).activationCode); //Coge el activation Key desencriptado
							cJsonAction.ParseActivationKey AD = cJsonAction.getActivation(ACODEUNCRY);
							if (AD != null) {
								if (pBasics.isEquals(AD.license, info.license) && pBasics.isEquals(AD.hardwareKey, info.hKey)){ //CODIGO OK
	
									// SAAS and INICIAL licenses go on only when no MAIN row
									// already has this license, hardware key and until value, so
									// the same period is not stored twice. Every other persistence
									// always goes on to fetch.
									boolean result = true; 
									switch (cLicenseManager.getLicensePersistence(AD.license)){
										case SAAS:
										case INICIAL:
											result = !(cLicenseManager.isAlreadyInserted(AD.license, AD.hardwareKey, AD.since, AD.until));
											break;
										case DEMO:
											break;
										case EXPIRATION:
											break;
										case FINAL:
											break;
										default:
											break;
									}

									if (result){
										FetchLicense(LICENSE, HWKEY, ((cStructs.Data)resultado).activationCode);	
									} else {
										// A period that is already stored ends the run with false
										// and the server's Successful code.
										montlyAutoRenewLicense.sendResult(false, rCode, null);
									}
	
								} else {
									montlyAutoRenewLicense.sendResult(false, cJsonAction.ResultCode.Error, null);
	
								}
							} else {
								montlyAutoRenewLicense.sendResult(false, cJsonAction.ResultCode.Error, null);
	
							}
						} catch (NoSuchAlgorithmException e) {
							montlyAutoRenewLicense.sendResult(false, cJsonAction.ResultCode.Error, null);
						}
						break;
					default:
						montlyAutoRenewLicense.sendResult(false, rCode, null);
						break;
					}
				}
			};
			
			private static void PrefetchLicense(String License, String _HWKEY){
		        cJsonAction cws = new cJsonAction();
				cws.theContext = null;
				
		        cJsonAction.cInfo cwsinfo = cws.new cInfo();
		        cwsinfo.operation = cJsonAction.LicenseOperation.PrefetchLicense;
		        cwsinfo.license = License;
		        cwsinfo.hKey = _HWKEY;
		        cwsinfo.loginCode = LOGINCODE;
				
		        cws.setOnTaskCompleted(PrefetchLicense_onTaskCompleted);

		        cws.execute(cwsinfo);
			}	


			/**
			 * On success the new activation row is stored before the result is reported.
			 */
			static cJsonAction.OnTaskCompleted FetchLicense_onTaskCompleted = new cJsonAction.OnTaskCompleted() {
		
				@Override
				public void TaskCompleted(cJsonAction.cInfo info, cJsonAction.ResultCode rCode, Object resultado) {
					switch (rCode){
					case ErrorNoLicense:
					case ErrorAlreadyLicensed:
					case ErrorLimitActivations:
						montlyAutoRenewLicense.sendResult(false, rCode, null);
						break;
					case Successful:
	
						//BEGIN => Store Authorization Response	
							cLicenseManager.addActivationInfo(LICENSE, HWKEY, ((cStructs.Data)resultado).activationCode);
								
						//END => Store Authorization Response
							
							montlyAutoRenewLicense.sendResult(false, rCode, ((cStructs.Data)resultado).activationCode);
						break;
					default:
						montlyAutoRenewLicense.sendResult(false, rCode, null);
						break;
					}
				}
			};
			
			private static void FetchLicense(String License, String HWKEY, String ActivationKey){
		        cJsonAction cws = new cJsonAction();
				cws.theContext = null;
				
		        cJsonAction.cInfo cwsinfo = cws.new cInfo();
		        cwsinfo.operation = cJsonAction.LicenseOperation.FetchLicense;
		        cwsinfo.license = License;
		        cwsinfo.hKey = HWKEY;
		        cwsinfo.activation = ActivationKey;
		        cwsinfo.loginCode = LOGINCODE;
				
		        cws.setOnTaskCompleted(FetchLicense_onTaskCompleted);

		        cws.execute(cwsinfo);
			}	
			

			
	    /**
	     * Static, so it stays registered across renew runs until it is replaced.
	     */
	    public static OnRegisterCompleted onRegisterCompleted = null;
	    
		public static void setOnRegisterCompleted(OnRegisterCompleted listener) {
			onRegisterCompleted = listener;
		}
		
		private static void sendResult(boolean resultado, cJsonAction.ResultCode rCode, String ACODE){
			if (onRegisterCompleted != null){
				onRegisterCompleted.RegisterCompleteEvent(resultado, rCode, ACODE);
			}
		}
	
		/**
		 * Carries no license argument, unlike the acquire listener, because the renew flow works
		 * on the stored license.
		 */
		public interface OnRegisterCompleted {
			void RegisterCompleteEvent(boolean resultado, cJsonAction.ResultCode rCode, String ACODE);
		}
		
	}

	/**
	 * checkLicenseHealth returns only Valid or DateAltered; Invalid is its starting value.
	 */
	public enum licenseHealth {
		Valid,
		Invalid,
		DateAltered
	}

}
