/*
 * Static helpers for the UI components: plain resource lookups through this class's own Context,
 * and name-based lookups forwarded to an OnMasterResourceCall listener, with fixed fallbacks when
 * none is registered. The Context and listener here are separate from those in psCommon, although
 * getMasterDrawableThemeResource falls back to psCommon.context. Initialize prepares state common
 * to all components by initializing BluetoothPort.
 */
package com.zenvatix.siobase.components;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.hardware.bluetooth.BluetoothPort;

public class cComponentsCommon
{
	public static Context context;
	public static boolean UseThreadsForImages = false;
	public static gsEditGridView.orderAdapter ORDERADAPTER = null;
	
	public cComponentsCommon(){}
	
	public static void Initialize()
	{
		
		
		// Inicialización de elementos comunes a todos los componentes
		BluetoothPort.Initialize();
		
	}

	/////////////////////////////////////////////////
	public static String getLanguageString(int ref)
	{
		// context must be assigned before any lookup; calling this while it is null throws
		// NullPointerException.
		return context.getResources().getString(ref);
	}
	
	public static Drawable getDrawable(int ref)
	{
		return context.getResources().getDrawable(ref);
	}

	/////////////////////////////////////////////////
	
	//////////////////////////////////////////////
	// DIRIGE LA LLAMADA A LOS RECURSOS AL MASTER
	public interface OnMasterResourceCall {
		public Drawable onGetDrawable(String ref);
		public Drawable onGetDrawableTheme(String ref);
		public int onGetDrawableThemeResource(String ref);
		public String onGetLanguageString(String ref);
		public String onGetLanguageString(String ref, int language);
		public int onGetLanguage();
	}
	/**
	 * Null until setOnMasterResourceCall runs; every getMaster method and getLanguage checks it on
	 * each call.
	 */
	public static OnMasterResourceCall onMasterResourceCall = null;
	//////////////////////////////////////////////

	public static void setOnMasterResourceCall(OnMasterResourceCall l) {
		onMasterResourceCall = l;
	}

	public static String getMasterLanguageString(String ref, int language) {
		if (onMasterResourceCall != null) {
			return onMasterResourceCall.onGetLanguageString(ref, language);
		}else{
			return "ZZZZ";
		}
	}

	public static String getMasterLanguageString(String ref) {
		if (onMasterResourceCall != null) {
			return onMasterResourceCall.onGetLanguageString(ref);
		}else{
			return "ZZZZ";
		}
	}

	public static Drawable getMasterDrawable(String ref){
		if (onMasterResourceCall != null) {
			return onMasterResourceCall.onGetDrawable(ref);
		}else{
			return null;
		}
	}

	public static Drawable getMasterDrawableTheme(String ref){
		if (onMasterResourceCall != null) {
			return onMasterResourceCall.onGetDrawableTheme(ref);
		}else{
			return null;
		}
	}

	public static int getMasterDrawableThemeResource(String ref){
		if (onMasterResourceCall != null) {
			return onMasterResourceCall.onGetDrawableThemeResource(ref);
		}else{
			try{
				// Without a listener the name is looked up as a drawable in psCommon.context's
				// package; getIdentifier gives 0 for an unknown name, and any exception (such as
				// an unset context) gives -1, so callers can tell the two apart.
				return psCommon.context.getResources().getIdentifier(ref , "drawable", psCommon.context.getPackageName());
			}catch(Exception ex){
				return -1;
			}
		}
	}

	public static int getLanguage(){
		if (onMasterResourceCall != null) {
			return onMasterResourceCall.onGetLanguage();
		}else{
			// Language 0 is returned when no listener is registered.
			return 0;
		}
	}

	public static Drawable getDrawable(String ref){
		// An unknown name makes getIdentifier return 0, and getDrawable(0) then throws
		// Resources.NotFoundException, so the name must exist as a drawable in context's package.
		return getDrawable(context.getResources().getIdentifier(ref , "drawable", context.getPackageName()));
	}
}
