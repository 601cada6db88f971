/*
 * Gathers device, software, licence and network details into a cTerminalInfoAuto record and
 * registers it. For a local connection the record is stored through cTerminalInfo; for sioges and
 * siodroid it is posted to the server. fillAutoTerminalInfo builds the record, and getIPAddress
 * supplies the local address. setTerminal serializes the record to JSON and maps the outcome onto
 * syResult.
 */
package com.zenvatix.siodroid.commons.syncro;

import android.os.Build;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.cTerminalInfo;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class syTerminal {
	
	/**
	 * Copies the caller's till and licence arguments into the record, then adds OS details from
	 * android.os.Build, the app version and build from pBasics, the server URL, and the first
	 * local IPv4 address.
	 */
	private static cTerminalInfo.cTerminalInfoAuto fillAutoTerminalInfo(String CAJA, String LICENSE_CODE, String LICENSE_KIND, String LICENSE_PERSISTENCE, String CONNECTION_KIND) {
		cTerminalInfo.cTerminalInfoAuto result = new cTerminalInfo.cTerminalInfoAuto();

		result.caja = CAJA;
		
		result.os_kind = "Android";
		
		// Codename looked up from the Build.VERSION_CODES field list by API level
		Field[] fields = Build.VERSION_CODES.class.getFields();
		String codename = "no name";
		
		// A level with no matching field, or a failed lookup, keeps "no name". The
		// SDK level is still reported, e.g. "no name (API Level 21)".
		for (Field field : fields) {
			try { if (field.getInt(null) == Build.VERSION.SDK_INT) { codename = field.getName(); break; } }
			catch (Exception e) { }
		}
	
		// For example, SDK level 21 with a matching field named LOLLIPOP gives "LOLLIPOP (API
		// Level 21)".
		result.os_version = codename + " (API Level " + Build.VERSION.SDK_INT + ")";
		result.manufacturer = Build.MANUFACTURER;
		result.product = Build.PRODUCT;
		result.model = Build.MODEL;
		
		result.sw_version = pBasics.GetVersion();
		result.sw_build = String.valueOf(pBasics.GetBuild());
		
		result.li_license = LICENSE_CODE;
		result.li_kind = LICENSE_KIND;
		result.li_persistence = LICENSE_PERSISTENCE;
		result.li_connection = CONNECTION_KIND;
		
		result.ip_serveraddress = cCommon.URL;
		// When no IPv4 address is found, getIPAddress returns "", so ip_localaddress is set to an
		// empty string.
		try { result.ip_localaddress = getIPAddress(true); } 
		catch (Exception e) { }

		return result;
	}
	
	/**
	 * Scans the network interfaces in the order the platform returns them. It gives the first
	 * non-loopback address of the requested family, or "" when there is none or enumeration
	 * throws.
	 */
	public static String getIPAddress(boolean useIPv4) {
		String result = "";
		
	    try 
	    {
	        List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
	        for (NetworkInterface intf : interfaces) 
	        {
	            List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
	            for (InetAddress addr : addrs) 
	            {
	                if (!addr.isLoopbackAddress()) 
	                {
	                    String sAddr = addr.getHostAddress();
	                    // An address is treated as IPv6 when its text contains a colon.
	                    boolean isIPv4 = sAddr.indexOf(':')<0;

	                    if (useIPv4) 
	                    {
	                        if (isIPv4) 
	                        {
	                            return sAddr;
	                        }
	                    } 
	                    else 
	                    {
	                        if (!isIPv4) 
	                        {
	                            int delim = sAddr.indexOf('%');
	                            // Any zone suffix after '%' is dropped and the rest is
	                            // upper-cased. For example, "fe80::1a%wlan0" becomes "FE80::1A".
	                            return (delim<0)? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
	                        }
	                    }
	                }
	            }
	        }
	    } 
	    catch (Exception e) 
	    {
	    }
	    
	    return result;
	}

	/**
	 * Returns syOK, sySERVERERROR or syIOERROR, or null when cCore.ConnectionKind matches none of
	 * the three handled cases.
	 */
	public static syResult setTerminal(String CAJA, String LICENSE_CODE, String LICENSE_KIND, String LICENSE_PERSISTENCE, String CONNECTION_KIND)
	{
		syResult result = null;
		
		cTerminalInfo.cTerminalInfoAuto info = fillAutoTerminalInfo(CAJA, LICENSE_CODE, LICENSE_KIND, LICENSE_PERSISTENCE, CONNECTION_KIND);
		GsonBuilder gsonb = new GsonBuilder();
        Gson gson = gsonb.create();
        String JSON = gson.toJson(info, cTerminalInfo.cTerminalInfoAuto.class);
     
		switch (cCore.ConnectionKind) {
		    case local:
		    	// With Base64.DEFAULT, Android's encoder inserts line breaks into the stored text,
		    	// so any reader must decode it with a line-tolerant decoder.
		    	String JSONBASE = Base64.encodeToString(JSON.getBytes(), Base64.DEFAULT);
		    	cTerminalInfo.SetTerminal(JSONBASE);
		    	result = syResult.syOK;
			break;
			
			case sioges:
			case siodroid:
	    		JSONObject holder = new JSONObject();
				try 
				{
					holder.put("TerminalInfoAuto", JSON);
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
				
				String res = RestClient.doPost(cCommon.URL + "terminal/set", holder, new String[]{"TerminalInfoAuto"});
				
				if (res != null)
				{
					// Success requires the exact reply "\"OK\"\n", compared case-insensitively.
					// The bare text IOERROR maps to syIOERROR, and any other reply is logged and
					// reported as sySERVERERROR.
					if (res.toUpperCase().equals("\"OK\"\n"))
						result = syResult.syOK;
					else if (res.toUpperCase().equals("IOERROR"))
						result = syResult.syIOERROR;
					else {
						new Throwable("syTerminal.setTerminal - jSon ERROR - " + res);
	                	Log.e("syTerminal", "jSon(setTerminal) -> " + res);
						result = syResult.sySERVERERROR;
					}
				}
				else
					result = syResult.sySERVERERROR;
			break;

		}
		
		return result;
	}
	
	/**
	 * Status codes for the terminal-registration calls in this class.
	 */
	public static enum syResult
	{
		syOK,syERROR, sySERVERERROR, syIOERROR, syLOCKJOURNEY
	}
}
