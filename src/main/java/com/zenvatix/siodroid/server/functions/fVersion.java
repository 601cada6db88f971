/*
 * Reports the installed app's versionName and versionCode as the JSON of an sVersion object, using
 * the package manager from Common.context. Parse ignores its input, leaves kind empty, and sends
 * the build number as a string. For example, versionCode 42 becomes "42". If the package lookup
 * fails, the version is "" and the build is 0.
 */
package com.zenvatix.siodroid.server.functions;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siodroid.commons.parsingstructs.sVersion;
import com.zenvatix.siodroid.server.Common;

public class fVersion  {
	
	//Intenta obtener la versión local de la app android
	private String GetVersion(){
		PackageManager PM = Common.context.getPackageManager();

		PackageInfo pInfo = null;
		try {
			pInfo = PM.getPackageInfo(Common.context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// The error is logged and the version falls back to "" so Parse still returns JSON.
			return "";
		}		
		
		return pInfo.versionName;
	}
	
	private int GetBuild(){
		PackageManager PM = Common.context.getPackageManager();

		PackageInfo pInfo = null;
		try {
			pInfo = PM.getPackageInfo(Common.context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// A lookup failure gives build 0, which Parse serialises as "0".
			return 0;
		}		

		return pInfo.versionCode;
	}
	
	public String Parse(String input){
		String Result = "";
		
		sVersion _version = new sVersion();
		
		_version.version = GetVersion();
		_version.build = String.valueOf(GetBuild());
		_version.kind = "";
		GsonBuilder gsonb = new GsonBuilder();
		Gson gson = gsonb.create();
				Result = gson.toJson(_version, sVersion.class);
		
		return Result;
	}
}
