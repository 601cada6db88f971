package com.zenvatix.siodroid;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import com.zenvatix.compliant.chdroid.motherbordDevice;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pPragma;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.cComponentsCommon;
import com.zenvatix.siobase.data.database.gsGenericCommon;
import com.zenvatix.siobase.persistence.gsCore;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.persistence.gsDeviceModels;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.components.cListaTicketsAdapter;
import com.zenvatix.siodroid.components.cVentaFamiliasAdapter;
import com.zenvatix.siodroid.licensemgr.cCHD6800Licenses;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;
import com.zenvatix.siodroid.server.Core;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The application (the manifest's android:name). It holds the program-wide state the screens
 * share: the running flavour (pragma), the current context, the formats, the logged user, the
 * tickets being charged, the device models and the catalogue data sources. Where psCommon or
 * cCore keep the same value for the lower layers, the same object is handed to them.
 */
public class cMain extends Application {

	// ----- contexts -------------------------------------------------------------------------
	/** The screen in front (cCommon.UpdateContext), the application until one is. */
	public static Context context;
	/** The application itself. */
	public static Context applicationContext;

	// ----- flavour --------------------------------------------------------------------------
	public static pPragma currentPragma = null;
	public static String HOCKEYAPPID = "";
	public static int _Version = 1;

	// ----- formats and currency (cCommon.InitializeCommon) ----------------------------------
	public static DecimalFormat dFormat, nFormat, nFormatNoSymbol, uFormat, iFormat, percentFormat, hourFormat;
	public static String currencyFormat = "";
	public static String currencyFormatNoSymbol = "";
	public static String currencySymbol = "";
	public static int currencyDecimals = 2;
	public static boolean currencyDerecha = true;

	// ----- fonts ----------------------------------------------------------------------------
	public static Typeface tf_Normal, tf_Bold, tf_b, tf_bi, tf_ni, tf_pasounico;

	// ----- languages ------------------------------------------------------------------------
	public static int CURRENT_IDIOMA = -1;
	public static int LanguageIdPrinter = -1;

	// ----- logged user ----------------------------------------------------------------------
	public static String USUARIO = "";
	public static String USUARIO_NOMBRE = "";
	public static byte[] USUARIO_FOTO = null;
	public static Boolean TRAINING = false;
	public static boolean USUARIO_FORCEDADMIN = false;

	// ----- sale state -----------------------------------------------------------------------
	public static sdTicket TICKETACTUAL = null;
	public static String TARIFAACTUAL = null;
	public static sdTicket TICKET_COBRO = null;
	public static sdTicket TICKET_COBRO_DIVIDIR = null;
	public static String LastCobroCaja = "";
	public static int LastCobroCodigo = 0;
	public static cListaTicketsAdapter LISTATICKETSADAPTER = null;
	public static cVentaFamiliasAdapter ventaFamiliasAdapter = null;
	public static gsGenericDataSource dsCategorias = null;
	public static gsGenericDataSource dsImagenes = null;
	public static boolean UseThreadsForImages = true;
	/** Tiles are drawn without their pressed/focused backgrounds (quicker on slow terminals). */
	public static boolean fastClick = false;
	public static boolean mUSE_MARCAJES = false;

	// ----- devices --------------------------------------------------------------------------
	public static gsDeviceModels DeviceModels_PRINTER, DeviceModels_VFD, DeviceModels_CASHDRAWER, DeviceModels_SCANNER,
			DeviceModels_TEF, DeviceModels_SCALE, DeviceModels_WAND, DeviceModels_NANO, DeviceModels_PROXIMITY,
			DeviceModels_VMACHINE;

	// ----- program and licence state --------------------------------------------------------
	public static boolean ALREADY_RUNNING = false;
	public static boolean isFirstExecution = true;
	/** Demo mode until a licence check says otherwise. */
	public static boolean isDemo = true;
	public static boolean isLicensed = false;
	public static boolean isDemoLicenseChecked = false;
	public static Date demoFinish = null;
	public static cLicenseManager.LicenseKind licenseKind = cLicenseManager.LicenseKind.SIODROIDPRO;

	private static boolean serviceRunning = false;

	@Override
	public void onCreate() {
		super.onCreate();

		applicationContext = this;
		context = this;
		psCommon.contextMain = this;
		if (psCommon.context == null) psCommon.context = this;
		cCore.context = this;
		if (gsGenericCommon.gsGenericCommonValues == null) {
			gsGenericCommon.gsGenericCommonValues = new gsGenericCommon.genericCommonValues();
			gsGenericCommon.gsGenericCommonValues.onSDCARD =
					PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ed_sdcard", false);
		}
		gsGenericCommon.gsGenericCommonValues.context = this;

		currentPragma = getPragma(getAssemblyEdition(), fillPragmas());
		psCommon.currentPragma = currentPragma;
		HOCKEYAPPID = currentPragma.HOCKEYAPPID;
		// The screens read their help sections from their first onCreate on.
		cSecuence.InitializeHelpSystem();
		// The licence server's address is a setting (ed_licenseserver); by default it is this machine.
		com.zenvatix.siobase.jsonlicense.cServers.SRV1 = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("ed_licenseserver", "http://127.0.0.1/cloud/public/rest/");

		SharedPreferences SP = getSharedPreferences("languagedef", Context.MODE_PRIVATE);
		if (SP.contains("IDIOMA")) {
			CURRENT_IDIOMA = SP.getInt("IDIOMA", 0);
			psCommon.CURRENT_LANGUAGE = CURRENT_IDIOMA;
		}

		psCommon.siodroidLocale = Locale.getDefault();
		psCommon.siodroidDecimalFormatSymbols = new DecimalFormatSymbols(psCommon.siodroidLocale);

		tf_Normal = Typeface.DEFAULT;
		tf_Bold = Typeface.DEFAULT_BOLD;
		tf_b = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
		tf_bi = Typeface.create(Typeface.DEFAULT, Typeface.BOLD_ITALIC);
		tf_ni = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
		tf_pasounico = Typeface.MONOSPACE;
		psCommon.tf_Normal = tf_Normal;
		psCommon.tf_Bold = tf_Bold;

		// The formats exist from the start; cSecuence.InitializeDivisa rebuilds them from the
		// configured currency.
		String symbol = java.text.NumberFormat.getCurrencyInstance().getCurrency().getSymbol();
		currencyDecimals = java.text.NumberFormat.getCurrencyInstance().getCurrency().getDefaultFractionDigits();
		currencyFormatNoSymbol = currencyDecimals <= 0 ? "#,###,##0" : "#,###,##0." + "000".substring(0, Math.min(currencyDecimals, 3));
		currencyFormat = currencyFormatNoSymbol + "'" + symbol + "'";
		currencySymbol = symbol;
		psCommon.InitializeConverters(currencyFormat, currencyDecimals, currencySymbol, currencyDerecha);
		cCommon.InitializeCommon(currencyFormat, currencyFormatNoSymbol, currencyDecimals, currencySymbol, currencyDerecha);
		cCore.InitializeCore(currencyFormat, currencyDecimals, currencySymbol, currencyDerecha);

		// The lower layers ask the application for texts and pictures of the running flavour.
		psCommon.setOnMasterResourceCall(new psCommon.OnMasterResourceCall() {
			@Override public Drawable onGetDrawable(String ref) { return cCommon.getDrawable(ref); }
			@Override public Drawable onGetDrawableTheme(String ref) { return cCommon.getDrawable(ref); }
			@Override public String onGetLanguageString(String ref) { return cCommon.getLanguageString(ref); }
			@Override public String onGetLanguageString(String ref, int language) { return cCommon.getMasterLanguageString(ref, language); }
			@Override public String onGetCurrentRegion() { return cCommon.GetRegion(); }
			@Override public int onGetStyleIdByName(String ref) {
				return applicationContext.getResources().getIdentifier(ref, "style", applicationContext.getPackageName());
			}
		});
		cCore.setOnMasterResourceCall(new cCore.OnMasterResourceCall() {
			@Override public String onGetLanguageString(String ref) { return cCommon.getLanguageString(ref); }
			@Override public String onGetLanguageString(String ref, int idioma) { return cCommon.getMasterLanguageString(ref, idioma); }
			@Override public Drawable onGetDrawable(String ref) { return cCommon.getDrawable(ref); }
		});
		com.zenvatix.siobase.syncro.cCommon.setOnMasterResourceCall(new com.zenvatix.siobase.syncro.cCommon.OnMasterResourceCall() {
			@Override public String onGetLanguageString(String ref) { return cCommon.getLanguageString(ref); }
			@Override public Drawable onGetDrawable(String ref) { return cCommon.getDrawable(ref); }
		});
		cComponentsCommon.context = this;
		cComponentsCommon.setOnMasterResourceCall(new cComponentsCommon.OnMasterResourceCall() {
			@Override public Drawable onGetDrawable(String ref) { return cCommon.getDrawable(ref); }
			@Override public Drawable onGetDrawableTheme(String ref) { return cCommon.getDrawable(ref); }
			@Override public int onGetDrawableThemeResource(String ref) {
				return cInterface.getDrawableElementAsResource(currentPragma.PRAGMAKIND, ref, "");
			}
			@Override public String onGetLanguageString(String ref) { return cCommon.getLanguageString(ref); }
			@Override public String onGetLanguageString(String ref, int language) { return cCommon.getMasterLanguageString(ref, language); }
			@Override public int onGetLanguage() { return cCommon.GetIdioma(); }
		});
		gsCore.setOnMasterResourceCall(new gsCore.OnMasterResourceCall() {
			@Override public String onGetLanguageString(String id) { return cCommon.getLanguageString(id); }
			@Override public Drawable onGetDrawable(String id) { return cCommon.getDrawable(id); }
		});
		gsGenericCommon.setOnMasterResourceCall(new gsGenericCommon.OnMasterResourceCall() {
			@Override public String onGetLanguageString(String referencia) { return cCommon.getLanguageString(referencia); }
			@Override public Drawable onGetDrawable(String reference) { return cCommon.getDrawable(reference); }
		});
	}

	public static Context getContext() {
		return context;
	}

	// =========================================================================================
	// Flavours
	// =========================================================================================

	/** The flavour this program was built as (BuildConfig.FLAVOUR, e.g. COMMON_MARKET). */
	public static pPragma.pragmaKindEnum getAssemblyEdition() {
		try {
			return pPragma.pragmaKindEnum.valueOf(BuildConfig.FLAVOUR.toLowerCase(Locale.ROOT));
		} catch (Exception e) {
			return pPragma.pragmaKindEnum.common_market;
		}
	}

	/**
	 * One pragma per flavour: beta builds (*_beta), client builds (*cli*, which work against a
	 * server) and cash-register builds (*cashr*, which run as the device's launcher).
	 */
	public static ArrayList<pPragma> fillPragmas() {
		ArrayList<pPragma> pragmas = new ArrayList<pPragma>();
		for (pPragma.pragmaKindEnum kind : pPragma.pragmaKindEnum.values()) {
			if (kind == pPragma.pragmaKindEnum.none) continue;
			String name = kind.name();
			pPragma P = new pPragma(kind, "", false, name.endsWith("_beta"));
			P.ISCLI = name.contains("cli");
			P.ISLAUNCHER = name.contains("cashr");
			pragmas.add(P);
		}
		return pragmas;
	}

	/** The pragma of the given flavour; common_market's when the list has none for it. */
	public static pPragma getPragma(pPragma.pragmaKindEnum edition, ArrayList<pPragma> pragmas) {
		pPragma common = null;
		for (pPragma P : pragmas) {
			if (P.PRAGMAKIND == edition) return P;
			if (P.PRAGMAKIND == pPragma.pragmaKindEnum.common_market) common = P;
		}
		return common != null ? common : new pPragma(pPragma.pragmaKindEnum.common_market, "", false, false);
	}

	// =========================================================================================
	// Licences
	// =========================================================================================

	/**
	 * The terminal carries its licence: a CHD motherboard listed in the maker's serial list, in a
	 * flavour sold with those terminals. Everywhere else the licence has to be entered.
	 */
	public static boolean isForcedLicensed() {
		if (currentPragma == null) return false;
		switch (currentPragma.PRAGMAKIND) {
			case royal_beta:
			case royal_market:
			case cashr_beta:
			case cashr_market:
			case chd_market:
				break;
			default:
				return false;
		}
		if (!pBasics.isCHDROID()) return false;
		return cCHD6800Licenses.getMotherboardStatus(motherbordDevice.GetBoardIdStr()) == cCHD6800Licenses.MotherboardStatus.Correct;
	}

	public static boolean isMotherboardBased() {
		return pBasics.isMotherboardBased();
	}

	// =========================================================================================
	// Server service
	// =========================================================================================

	/**
	 * Whether the server (Core) was already set up in this process; the first caller gets false
	 * and marks it as running.
	 */
	public static synchronized boolean isMyServiceRunning() {
		boolean wasRunning = serviceRunning;
		serviceRunning = true;
		return wasRunning;
	}

	/** Stops the server and forgets it was set up. */
	public static synchronized void stopMyService() {
		if (applicationContext != null && serviceRunning)
			applicationContext.stopService(new Intent(applicationContext, Core.class));
		serviceRunning = false;
	}

	// =========================================================================================
	// Backups
	// =========================================================================================

	/** Records now as the last backup (backupdef/LastBackupDate, read by pMenu on exit). */
	public static void saveLastBackupNow() {
		SharedPreferences SP = context.getSharedPreferences("backupdef", Context.MODE_PRIVATE);
		SharedPreferences.Editor EDT = SP.edit();
		EDT.putString("LastBackupDate", pBasics.getFieldFromDate(new Date()));
		EDT.commit();
	}

	// =========================================================================================
	// Restart
	// =========================================================================================

	/**
	 * Starts the program again from its launcher: the launch is scheduled a moment ahead, then
	 * the screen is closed and the process ends.
	 */
	public void RestartApp(Activity activity) {
		Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (launch == null) launch = new Intent(this, pMenu.class);
		launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent PI = PendingIntent.getActivity(this, 123456, launch,
				PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager AM = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		if (AM != null) AM.set(AlarmManager.RTC, System.currentTimeMillis() + 500, PI);
		isFirstExecution = true;
		if (activity != null) activity.finishAffinity();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
