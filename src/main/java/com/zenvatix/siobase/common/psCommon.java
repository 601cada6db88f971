/*
 * Holds process-wide static state shared across the library: current region and language, window
 * size limits, device capability flags, the active Context objects, typefaces and a set of number
 * formatters. The formatters exist only after InitializeConverters runs, and they capture
 * siodroidDecimalFormatSymbols at that moment, so the symbols must be assigned first. Name-based
 * resource lookups go to an OnMasterResourceCall listener registered through
 * setOnMasterResourceCall; when none is registered, each lookup returns a fixed fallback instead
 * (a marker string, null, 0 or a default region). ApplyForInmersive asks getApplyForInmersive,
 * which reads currentPragma, before adding full-screen system UI flags to a view.
 */
package com.zenvatix.siobase.common;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class psCommon {

	public static String CURRENT_REGION = null;
	public static int CURRENT_LANGUAGE = -1;
	public static int GLOBAL_MIN_BUTTON_HEIGHT = 45;

	/**
	 * Every formatter below stays null until InitializeConverters assigns it, so formatting with
	 * one earlier throws NullPointerException.
	 */
	public static DecimalFormat dFormat;
	public static DecimalFormat uFormat;
	public static DecimalFormat notCurrecyFormat;
	public static DecimalFormat value_0dec;
	public static DecimalFormat value_1dec;
	public static DecimalFormat value_2dec;
	public static DecimalFormat value_3dec;
	public static DecimalFormat nFormat;
	public static int currencyDecimals = 2;
	public static String currencyFormat = "";
	public static String currencySymbol = "";
	public static boolean currencyDerecha = true; // Dicta si el símbolo de la moneda se pone a la derecha o a la izquierda
	public static DecimalFormatSymbols siodroidDecimalFormatSymbols;
	public static Locale siodroidLocale;

	public static Context context;
	public static Context contextMain;

	public static pPragma currentPragma = null;
	public static int MAX_WINDOW_HEIGHT = 0;
	public static int MAX_WINDOW_WIDTH = 0;

	public static boolean hasBluetooth = true;
	public static boolean hasUsbPorts = true;
	public static boolean isFullScreen = true;
	public static boolean isExtendedLog = true;
	public static boolean isFullScreenEnabled = true;

	public static String mCodigoUsuario = "";
	public static boolean mTrainingUsuario = false;
	public static String mBelgiumFiscalSerialNumber="";

	public static boolean mCaducarInformado = false;

	/**
	 * Unlike the other members, this is per instance, so GetVersion needs a psCommon object rather
	 * than a static call.
	 */
	private String version = "0.9";

	public String GetVersion(){
		return this.version;
	}
	
	public static Typeface tf_Normal;
	public static Typeface tf_Bold;

	///////////////////////////////////////////////
	// DIRIGE LA LLAMADA A LOS RECURSOS AL MASTER
	public interface OnMasterResourceCall {
		public Drawable onGetDrawable(String ref);
		public Drawable onGetDrawableTheme(String ref);
		public String onGetLanguageString(String ref);
		public String onGetLanguageString(String ref, int language);
		public String onGetCurrentRegion();
		public int onGetStyleIdByName(String ref);
	}
	/**
	 * Each getMaster method and getCurrentRegion checks this for null on every call, so a listener
	 * can be registered or replaced at any time.
	 */
	public static OnMasterResourceCall onMasterResourceCall = null;
	///////////////////////////////////////////////

    public static void InitializeConverters(String currencyFormat, int currencyDecimals, String currencySymbol, boolean currencyDerecha){
		// dFormat pads whole numbers to six digits (42 becomes 000042), and uFormat always shows
		// three decimals (1.5 becomes 1.500, with the separator taken from
		// siodroidDecimalFormatSymbols).
		dFormat = new DecimalFormat("000000", siodroidDecimalFormatSymbols);
		uFormat = new DecimalFormat("0.000", siodroidDecimalFormatSymbols);
		notCurrecyFormat = new DecimalFormat("#,##0.00", siodroidDecimalFormatSymbols);
		value_0dec = new DecimalFormat("#,##0", siodroidDecimalFormatSymbols);
		// The value formats group thousands and fix the decimal count: value_2dec turns 1234.5
		// into 1,234.50, using the grouping and decimal characters from the shared symbols.
		value_1dec = new DecimalFormat("#,##0.0", siodroidDecimalFormatSymbols);
		value_2dec = new DecimalFormat("#,##0.00", siodroidDecimalFormatSymbols);
		value_3dec = new DecimalFormat("#,##0.000", siodroidDecimalFormatSymbols);
		// The currency pattern comes from the caller; DecimalFormat throws
		// IllegalArgumentException for a malformed pattern, and then none of the currency fields
		// below are stored.
		nFormat = new DecimalFormat(currencyFormat, siodroidDecimalFormatSymbols);

		// The parameters are copied into the static fields only after every formatter has been
		// built.
		psCommon.currencyDecimals = currencyDecimals;
		psCommon.currencyFormat = currencyFormat;
		psCommon.currencySymbol = currencySymbol;
		psCommon.currencyDerecha = currencyDerecha;
	}

	public static String getLanguageString(int ref) {
		// Resolves an integer resource id through the static context, which must be set before the
		// first call.
		return context.getResources().getString(ref);
	}
	///////////////////////////////////////////////

	public static void setOnMasterResourceCall(OnMasterResourceCall listener) {
		onMasterResourceCall = listener;
	}

	public static String getCurrentRegion() {
		if (onMasterResourceCall != null) {
			return onMasterResourceCall.onGetCurrentRegion();
		} else {
			// Without a listener the region is the fixed code "01".
			return "01";
		}
	}

	public static String getMasterLanguageString(String ref, int language) {
		if (onMasterResourceCall != null) {
			return onMasterResourceCall.onGetLanguageString(ref, language);
		}else{
			// The fixed marker string keeps callers from receiving null text when no listener is
			// registered.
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

	
	public static int getMasterStyleIdByName(String ref){
		if (onMasterResourceCall != null) {
			return onMasterResourceCall.onGetStyleIdByName(ref);
		}else{
			// 0 is returned when no listener exists; Android treats resource id 0 as no resource.
			return 0;
		}
	}

	public static boolean getApplyForInmersive(){
		if (currentPragma.PRAGMAKIND == pPragma.pragmaKindEnum.white_market){
			return false;
		}else if (currentPragma.PRAGMAKIND == pPragma.pragmaKindEnum.white_beta){
			return false;
		}
		else {
			return false;
		}
	}

	public static void ApplyForInmersive(View mainView){
		if (psCommon.getApplyForInmersive()){
			// The current flags are read and OR-ed with the new ones, so flags set elsewhere
			// survive; IMMERSIVE_STICKY lets the bars reappear briefly on a swipe and hide again.
			int flags = mainView.getSystemUiVisibility();
			int newUIOptions = flags
			        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
			        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
			        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			mainView.setSystemUiVisibility(newUIOptions);
		}		
	}
	//////////////////////////////
	
}
