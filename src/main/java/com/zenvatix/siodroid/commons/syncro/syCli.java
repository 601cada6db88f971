package com.zenvatix.siodroid.commons.syncro;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.syncro.RestClient;
import com.zenvatix.siobase.syncro.cCommon;

public class syCli {

	public enum syResult{
		syOK, syERROR, sySERVERERROR, syIOERROR
	}


	public static boolean IsPragmaSuitable (String PRAGMA){
		boolean result=false;
		
		String URI = "";
			URI = cCommon.URL + "cli/ispragmasuitable/" + PRAGMA;
			String res = RestClient.doGet(URI);
			res=cCommon.ClearJSONString(res);
			res=cCommon.ClearJSONStringCRLF(res);
			// Accepting both forms covers a reply whose quotes survive the cleaning; any other
			// text, such as an error word, gives false.
			result = (pBasics.isEquals("OK", res) || pBasics.isEquals("\"OK\"", res))? true : false;
		
		return result;
	}

	public static boolean IsValidCli (String PRAGMA, String HWID){
		boolean result=false;

		String URI = "";
		URI = cCommon.URL + "cli/isok/" + PRAGMA + "/" + HWID;
		String res = RestClient.doGet(URI);
		res=cCommon.ClearJSONString(res);
		res=cCommon.ClearJSONStringCRLF(res);
		result = (pBasics.isEquals("OK", res) || pBasics.isEquals("\"OK\"", res))? true : false;

		return result;
	}

	public static boolean IsFreeCli (String PRAGMA){
		boolean result=false;

		String URI = "";
		URI = cCommon.URL + "cli/nextfree/" + PRAGMA ;
		String res = RestClient.doGet(URI);
		res=cCommon.ClearJSONString(res);
		res=cCommon.ClearJSONStringCRLF(res);
		result = (pBasics.isEquals("OK", res) || pBasics.isEquals("\"OK\"", res))? true : false;

		return result;
	}

	public static boolean AddCli (String PRAGMA, String HWID){
		boolean result=false;

		String URI = "";
		URI = cCommon.URL + "cli/usecli/" + PRAGMA + "/" + HWID;
		String res = RestClient.doGet(URI);
		res=cCommon.ClearJSONString(res);
		res=cCommon.ClearJSONStringCRLF(res);
		result = (pBasics.isEquals("OK", res) || pBasics.isEquals("\"OK\"", res))? true : false;
		return result;
	}

}
