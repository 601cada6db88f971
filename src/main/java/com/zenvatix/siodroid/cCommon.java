package com.zenvatix.siodroid;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pPragma;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.devices.gsBaseDevice;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.devices.gsDevicePRX;
import com.zenvatix.siobase.data.database.gsGenericCommon;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siodroid.commons.persistence.cCore;
import com.zenvatix.siodroid.commons.persistence.dDevices;
import com.zenvatix.siodroid.commons.persistence.sdTicketCabecera;
import com.zenvatix.siodroid.customize.api.cInterface;
import com.zenvatix.siodroid.licensemgr.cLicenseManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Common helpers of the program: the page enums the launchers switch on, the region and language
 * lookups, the licence expiry checks, the proximity (PRX) reader shared by the screens and the
 * ticket saved/deleted notifications. Not to be confused with siobase.syncro.cCommon.
 */
public class cCommon {

	private static final String TAG = "cCommon";

	// =========================================================================================
	// Page enums: each launcher receives value() in its "LAUNCH" extra and reads it back with
	// getByIndex; an unknown value gives None.
	// =========================================================================================

	public enum AssistPagesEnum {
		None(0), Bienvenido(1), Comenzar(2), Licencia(3), LicenciaUpgrade(4), LicenciasCli(5), Demo(6),
		TipoLicencia(7), TipoInstalacion(8), SiogesServer(9), SiodroidServer(10), Region(11), Modelo(12),
		Divisas(13), MediosPago(14), Impuestos(15), DispositivosSimple(16), Devices(17), Fiscalization(18),
		InfoEmpresa(19), UsuariosSimple(20), Usuarios(21), TarifasSimple(22), Tarifas(23), TarifasAvanzadas(24),
		DiferenciacionesSINO(25), Diferenciaciones(26), ModificadoresSINO(27), Modificadores(28), PacksSINO(29),
		Packs(30), ProduccionSINO(31), Produccion(32), ClasificacionesSINO(33), Clasificaciones(34),
		Articulos(35), ZonasSINO(36), Puestos(37), Clientes(38), Proveedores(39), Descuentos(40), Parametros(41),
		Propinas(42), SFTP(43), PaymentGateway(44), Terminales(45), PasswordAdmin(46), Idiomas(47),
		Backup(48), BorradoVentas(49), BorradoTotal(50), ExportarDatos(51), ImportarDatos(52), Devoluiva(53),
		End(54);

		private final int value;
		public int value() { return value; }
		AssistPagesEnum(int value) { this.value = value; }

		public static AssistPagesEnum getByIndex(int value) {
			for (AssistPagesEnum e : AssistPagesEnum.values())
				if (e.value == value) return e;
			return None;
		}
	}

	public enum InformePagesEnum {
		None(0), InformeX_New(1), InformeZ(2), InformeZ_New(3), ListaTickets(4), TicketsDescartados(5),
		LineasTicketsDescartados(6), VentasArticulos(7), VentasFamilias(8), VentasClasificaciones(9),
		VentasUsuario(10), VentasMediosPago(11), VentasImpuesto(12), VentasFiscales(13), VentasInvitaciones(14),
		VentasTramo(15), VentasMensuales(16), VentasPorCliente(17), TicketsPorCliente(18), TicketMedio(19),
		EvolucionMensual(20), EvolucionAnual(21), ComparativaTarifas(22), Beneficios(23), ImpuestosDia(24),
		InformeFiscal(25), Propinas(26), Vales(27), DeudasClientes(28), EntradasSalidasEmpleados(29),
		Articulos(30), Familias(31), Clientes(32), Proveedores(33), Tarifas(34);

		private final int value;
		public int value() { return value; }
		InformePagesEnum(int value) { this.value = value; }

		public static InformePagesEnum getByIndex(int value) {
			for (InformePagesEnum e : InformePagesEnum.values())
				if (e.value == value) return e;
			return None;
		}
	}

	public enum CajaPagesEnum {
		None(0), Caja(1), Movimientos(2);

		private final int value;
		public int value() { return value; }
		CajaPagesEnum(int value) { this.value = value; }

		public static CajaPagesEnum getByIndex(int value) {
			for (CajaPagesEnum e : CajaPagesEnum.values())
				if (e.value == value) return e;
			return None;
		}
	}

	public enum DocumentosPagesEnum {
		None(0), PropuestasPedido(1), PedidosCompra(2), AlbaranesCompra(3), AlbaranesVenta(4), Inventarios(5),
		ListadoStocks(6), MovimientosStocks(7), StockBajoMinimos(8);

		private final int value;
		public int value() { return value; }
		DocumentosPagesEnum(int value) { this.value = value; }

		public static DocumentosPagesEnum getByIndex(int value) {
			for (DocumentosPagesEnum e : DocumentosPagesEnum.values())
				if (e.value == value) return e;
			return None;
		}
	}

	/**
	 * The fiscal engine in force. The first five mirror cCore.FISCAL_ENGINES (the persistence
	 * layer's view); the region engines are selected by the region alone.
	 */
	public enum FISCAL_ENGINES {
		None, VMAX, HKA, Belgium, BematechPanama, Peru, Honduras, Colombia, Germany
	}

	/** What a PRX "empty" reading (badge taken away) does on the sales screens. */
	public enum PRXSalesScreenBehaviorEnum {
		ParkReceipt, TenderReceipt
	}

	// =========================================================================================
	// Shared values
	// =========================================================================================

	/** Text of the last charged ticket, shown again by the sales screen. */
	public static String LAST_VALUE_COBRADO = "";

	/** Cache of IsStocksAvailable; null means "read it again" (pMenu clears it on each sale). */
	public static Boolean LAST_STOCKS_AVAILABLE = null;

	// =========================================================================================
	// Context, formats, user
	// =========================================================================================

	/**
	 * Makes the given screen the context every shared helper uses for resources and dialogs.
	 */
	public static void UpdateContext(Context context) {
		if (context == null) return;
		cMain.context = context;
		psCommon.context = context;
		cCore.context = context;
		com.zenvatix.siobase.components.cComponentsCommon.context = context;
		if (gsGenericCommon.gsGenericCommonValues != null) {
			gsGenericCommon.gsGenericCommonValues.context_old = gsGenericCommon.gsGenericCommonValues.context;
			gsGenericCommon.gsGenericCommonValues.context = context;
		}
	}

	/**
	 * Builds the program's number formats from the currency read by cSecuence.InitializeDivisa.
	 * The formats psCommon already builds (dFormat, uFormat, nFormat) are the same objects here.
	 */
	public static void InitializeCommon(String currencyFormat, String currencyFormatNoSymbol, int currencyDecimals,
										String currencySymbol, boolean currencyDerecha) {
		if (psCommon.nFormat == null)
			psCommon.InitializeConverters(currencyFormat, currencyDecimals, currencySymbol, currencyDerecha);
		cMain.currencyFormat = currencyFormat;
		cMain.currencyFormatNoSymbol = currencyFormatNoSymbol;
		cMain.currencyDecimals = currencyDecimals;
		cMain.currencySymbol = currencySymbol;
		cMain.currencyDerecha = currencyDerecha;

		cMain.dFormat = psCommon.dFormat;
		cMain.uFormat = psCommon.uFormat;
		cMain.nFormat = psCommon.nFormat;
		cMain.nFormatNoSymbol = new java.text.DecimalFormat(currencyFormatNoSymbol, psCommon.siodroidDecimalFormatSymbols);
		cMain.iFormat = new java.text.DecimalFormat("##0.##", psCommon.siodroidDecimalFormatSymbols);
		cMain.percentFormat = new java.text.DecimalFormat("##0.00", psCommon.siodroidDecimalFormatSymbols);
		cMain.hourFormat = new java.text.DecimalFormat("00", psCommon.siodroidDecimalFormatSymbols);
	}

	/**
	 * Copies the logged user (cMain.USUARIO, cMain.TRAINING) to the layers that keep their own
	 * copy of it.
	 */
	public static void ReplicateUser() {
		psCommon.mCodigoUsuario = cMain.USUARIO == null ? "" : cMain.USUARIO;
		psCommon.mTrainingUsuario = cMain.TRAINING != null && cMain.TRAINING.booleanValue();
		cCore._CodigoUsuario = cMain.USUARIO;
		cCore._TrainingUsuario = cMain.TRAINING != null && cMain.TRAINING.booleanValue();
	}

	/**
	 * The ADMIN user always exists with a password field: a missing password becomes the empty
	 * one, so every flavour logs in as ADMIN until the password is changed (aCambiarPasswordAdmin).
	 */
	public static void SetAdminPwdPerFlavour() {
		gsGenericDataSource gds = new gsGenericDataSource(null);
		gds.setSilenced(true);
		gds.setConnectionId("main");
		gds.ActivateDataConnection();
		ContentValues CV = gds.getRecord("ts_Usuarios", "Codigo=?", new String[]{"ADMIN"});
		if (CV != null && CV.getAsString("Password") == null) {
			ContentValues newValues = new ContentValues();
			newValues.put("Password", "");
			gds.Modify("ts_Usuarios", newValues, "Codigo=?", new String[]{"ADMIN"});
		}
		gds.CloseDataConnection();
		gds.Destroy();
	}

	// =========================================================================================
	// Messages
	// =========================================================================================

	public static Boolean ShowAbstractMessage(Context context, pEnum.MensajeKind kind, String message, StackTraceElement[] trace) {
		return gsGenericCommon.ShowMessage(kind, message, trace, context);
	}

	public static Boolean ShowAbstractMessage(Context context, pEnum.MensajeKind kind, String message, String extendedInfo) {
		return gsGenericCommon.ShowMessage(kind, message, extendedInfo, context);
	}

	/** Hides the program's toast that is on screen, if any. */
	public static void ClearSIOTOAST() {
		com.zenvatix.siobase.components.forms.gsSioToast.CancelToast();
	}

	// =========================================================================================
	// Languages and resources
	// =========================================================================================

	private static Context resourceContext() {
		if (cMain.context != null) return cMain.context;
		return cMain.applicationContext;
	}

	public static String getLanguageString(int ref) {
		return resourceContext().getResources().getString(ref);
	}

	/** The text in the given language (the index used by pIdioma); -1 is the current one. */
	public static String getLanguageString(int ref, int language) {
		if (language < 0) return getLanguageString(ref);
		Context ctx = resourceContext();
		Configuration config = new Configuration(ctx.getResources().getConfiguration());
		config.setLocale(getLocaleFromIdioma(language));
		return ctx.createConfigurationContext(config).getResources().getString(ref);
	}

	/**
	 * The text whose resource name is ref; a reference that is no resource name is already the
	 * text and comes back unchanged.
	 */
	public static String getLanguageString(String ref) {
		if (ref == null) return "";
		Context ctx = resourceContext();
		if (ctx != null) {
			int id = ctx.getResources().getIdentifier(ref, "string", ctx.getPackageName());
			if (id == 0) id = ctx.getResources().getIdentifier(ref, "string", "com.zenvatix.siodroid");
			if (id != 0) return ctx.getResources().getString(id);
		}
		return ref;
	}

	public static String getMasterLanguageString(String ref) {
		return getLanguageString(ref);
	}

	public static String getMasterLanguageString(String ref, int language) {
		if (ref == null) return "";
		Context ctx = resourceContext();
		int id = ctx.getResources().getIdentifier(ref, "string", ctx.getPackageName());
		if (id == 0) return ref;
		return getLanguageString(id, language);
	}

	/** Locale of a language index as listed by pIdioma (0 Spanish ... 20 Australian English). */
	public static Locale getLocaleFromIdioma(int idioma) {
		switch (idioma) {
			case 0: return new Locale("es");
			case 1: return new Locale("ca");
			case 2: return new Locale("gl");
			case 3: return new Locale("eu");
			case 4: return new Locale("en", "GB");
			case 5: return new Locale("fr");
			case 6: return new Locale("de");
			case 7: return new Locale("it");
			case 8: return new Locale("pt");
			case 9: return new Locale("zh");
			case 10: return new Locale("nl");
			case 11: return new Locale("ru");
			case 12: return new Locale("en", "US");
			case 13: return new Locale("pt", "BR");
			case 14: return new Locale("no");
			case 15: return new Locale("iw");
			case 16: return new Locale("tr");
			case 17: return new Locale("ar");
			case 18: return new Locale("ja");
			case 19: return new Locale("es", "PE");
			case 20: return new Locale("en", "AU");
			default: return new Locale("en");
		}
	}

	/** The language chosen in pIdioma (languagedef/IDIOMA), or the device's own when none is. */
	public static int GetIdioma() {
		if (psCommon.CURRENT_LANGUAGE >= 0) return psCommon.CURRENT_LANGUAGE;
		Context ctx = cMain.applicationContext != null ? cMain.applicationContext : cMain.context;
		if (ctx == null) return GetIdiomaFromDevice();
		SharedPreferences SP = ctx.getSharedPreferences("languagedef", Context.MODE_PRIVATE);
		if (!SP.contains("IDIOMA")) return GetIdiomaFromDevice();
		return SP.getInt("IDIOMA", GetIdiomaFromDevice());
	}

	/** The language index matching the device's locale (English when it is none of the list). */
	public static int GetIdiomaFromDevice() {
		Locale L = Locale.getDefault();
		String lang = L.getLanguage();
		String country = L.getCountry();
		if (lang.equals("es")) return pBasics.isEquals(country, "PE") ? 19 : 0;
		if (lang.equals("ca")) return 1;
		if (lang.equals("gl")) return 2;
		if (lang.equals("eu")) return 3;
		if (lang.equals("en")) {
			if (pBasics.isEquals(country, "US")) return 12;
			if (pBasics.isEquals(country, "AU")) return 20;
			return 4;
		}
		if (lang.equals("fr")) return 5;
		if (lang.equals("de")) return 6;
		if (lang.equals("it")) return 7;
		if (lang.equals("pt")) return pBasics.isEquals(country, "BR") ? 13 : 8;
		if (lang.equals("zh")) return 9;
		if (lang.equals("nl")) return 10;
		if (lang.equals("ru")) return 11;
		if (lang.equals("no") || lang.equals("nb") || lang.equals("nn")) return 14;
		if (lang.equals("iw") || lang.equals("he")) return 15;
		if (lang.equals("tr")) return 16;
		if (lang.equals("ar")) return 17;
		if (lang.equals("ja")) return 18;
		return 4;
	}

	/** A drawable of the running flavour by resource name (customize/api picks the flavour). */
	public static Drawable getDrawable(String name) {
		pPragma pragma = cMain.currentPragma != null ? cMain.currentPragma : psCommon.currentPragma;
		return cInterface.getDrawableElement(pragma != null ? pragma.PRAGMAKIND : pPragma.pragmaKindEnum.none, name, "");
	}

	@SuppressWarnings("deprecation")
	public static Drawable getDrawable(int resource) {
		return resourceContext().getResources().getDrawable(resource);
	}

	/** PNG bytes of a drawable (as stored in the image columns). */
	public static byte[] GetDrawableAsByteArray(Drawable drawable) {
		if (drawable == null) return null;
		Bitmap bitmap;
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			int w = Math.max(1, drawable.getIntrinsicWidth());
			int h = Math.max(1, drawable.getIntrinsicHeight());
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, w, h);
			drawable.draw(canvas);
		}
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return stream.toByteArray();
	}

	// =========================================================================================
	// Versions and dates
	// =========================================================================================

	public static String GetVersion() {
		return pBasics.GetVersion(cMain.applicationContext != null ? cMain.applicationContext : cMain.context);
	}

	public static int GetBuild() {
		return pBasics.GetBuild(cMain.applicationContext != null ? cMain.applicationContext : cMain.context);
	}

	/** True where the word "Version" goes before the build number in that language. */
	public static boolean isVersionBeforeBuild(String language) {
		return pBasics.isVersionBeforeBuild(language);
	}

	public static String getFieldFromDate(Date date) {
		return pBasics.getFieldFromDate(date);
	}

	/** The date as the ticket lines store it (FechaCreacion, yyyyMMddHHmmss). */
	public static String getStringFromDate(Date date) {
		return pBasics.getFieldFromDate(date);
	}

	public static boolean isNotNullAndEmpty(String value) {
		return pBasics.isNotNullAndEmpty(value);
	}

	// =========================================================================================
	// Regions (CLNT/REGION, the Codigo of CatalogoRegiones)
	// =========================================================================================

	public static String GetRegion() {
		String region = gsConfigData.GetConfig("CLNT", "REGION");
		return region == null ? "" : region;
	}

	/** Hands the stored region to the layers that ask for it (psCommon and gsRegionData). */
	public static void ReplicateRegionFromDBToProvider() {
		String region = GetRegion();
		psCommon.CURRENT_REGION = region;
		gsRegionData.setSelectedRegion(region);
	}

	public static boolean IsRegionSpain() { return pBasics.isEquals("1", GetRegion()); }
	public static boolean IsRegionCanarias() { return pBasics.isEquals("2", GetRegion()); }
	public static boolean IsRegionColombia() { return pBasics.isEquals("6", GetRegion()); }
	public static boolean IsRegionUsa() { return pBasics.isEquals("11", GetRegion()); }
	public static boolean IsRegionBelgica() { return pBasics.isEquals("18", GetRegion()); }
	public static boolean IsRegionGermany() { return pBasics.isEquals("22", GetRegion()); }
	public static boolean IsRegionPeru() { return pBasics.isEquals("23", GetRegion()); }
	public static boolean IsRegionHonduras() { return pBasics.isEquals("25", GetRegion()); }

	/**
	 * Belgium (18) signs every receipt in the fiscal box wired to the till, which a client build
	 * (working against another terminal's data) does not have; every other listed region can be
	 * chosen.
	 */
	public static boolean IsRegionSelectable(String region) {
		if (!pBasics.isNotNullAndEmpty(region)) return false;
		if (pBasics.isEquals("18", region)) return cMain.currentPragma == null || !cMain.currentPragma.ISCLI;
		return true;
	}

	/**
	 * The fiscal engine: Belgium's box by region, or the fiscal printer's provider (VMAX, HKA,
	 * Bematech); otherwise the region's own fiscal rules (Peru, Honduras, Colombia, Germany).
	 */
	public static FISCAL_ENGINES getFiscalEngine() {
		switch (com.zenvatix.siodroid.commons.persistence.cTicket.getFiscalEngineInternal()) {
			case Belgium: return FISCAL_ENGINES.Belgium;
			case VMAX: return FISCAL_ENGINES.VMAX;
			case HKA: return FISCAL_ENGINES.HKA;
			case BematechPanama: return FISCAL_ENGINES.BematechPanama;
			default: break;
		}
		gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();
		if (DevicePRT != null && DevicePRT.IsFiscal() && DevicePRT.GetFiscal_PRV() != null
				&& DevicePRT.GetFiscal_PRV().toUpperCase(Locale.ROOT).startsWith("BEMATECH"))
			return FISCAL_ENGINES.BematechPanama;
		if (IsRegionPeru()) return FISCAL_ENGINES.Peru;
		if (IsRegionHonduras()) return FISCAL_ENGINES.Honduras;
		if (IsRegionColombia()) return FISCAL_ENGINES.Colombia;
		if (IsRegionGermany()) return FISCAL_ENGINES.Germany;
		return FISCAL_ENGINES.None;
	}

	/** A fiscal printer or box must print every receipt. */
	public static boolean IsPrintingForced() {
		FISCAL_ENGINES fe = getFiscalEngine();
		return fe == FISCAL_ENGINES.Belgium || fe == FISCAL_ENGINES.VMAX || fe == FISCAL_ENGINES.HKA
				|| fe == FISCAL_ENGINES.BematechPanama;
	}

	// =========================================================================================
	// Configuration state
	// =========================================================================================

	/** The device was set up once (pSplash request 1 stores languagedef/CONFIGURED). */
	public static boolean IsConfigured() {
		Context ctx = cMain.applicationContext != null ? cMain.applicationContext : cMain.context;
		return ctx.getSharedPreferences("languagedef", Context.MODE_PRIVATE).getBoolean("CONFIGURED", false);
	}

	/**
	 * Stock is kept (the documents module is on and an inventory or stock movement has been
	 * recorded); the sales screens then check and show the stock of the articles that control
	 * it. Cached until cleared (pMenu clears it before each sale).
	 */
	public static boolean IsStocksAvailable() {
		if (LAST_STOCKS_AVAILABLE == null)
			LAST_STOCKS_AVAILABLE = IsDocumentsEnabled() && countRows("main", "SELECT Articulo FROM td_Stocks LIMIT 1", null) > 0;
		return LAST_STOCKS_AVAILABLE;
	}

	/** The documents/stock module works on a local install that is not a client or ONE one (the demo counts as PRO). */
	public static boolean IsDocumentsEnabled() {
		if (cMain.currentPragma != null && cMain.currentPragma.ISCLI) return false;
		if (cCore.ConnectionKind != cCore.ConnectionKindEnum.local) return false;
		return cLicenseManager.getLicenseKind() != cLicenseManager.LicenseKind.SIODROIDONE;
	}

	public static boolean IsEnabledExportingReceiptsJson() {
		return pBasics.isEquals("A", gsConfigData.GetConfig("CLNT", "EXP_JSON_ESTADO"));
	}

	public static boolean IsEnabledExportingReceiptsJsonSFTP() {
		return IsEnabledExportingReceiptsJson() && pBasics.isEquals("A", gsConfigData.GetConfig("CLNT", "EXP_JSON_SFTP_ESTADO"));
	}

	public static boolean IsEnabledExportingReceiptsJsonSFTPAuto() {
		return IsEnabledExportingReceiptsJsonSFTP() && pBasics.isEquals("A", gsConfigData.GetConfig("CLNT", "EXP_JSON_SFTP_MODO"));
	}

	/**
	 * Demo data (a sample catalogue, aDemos) may be loaded into a till that keeps its own data:
	 * a local installation of a build that is not a client one, licensed or not.
	 */
	public static boolean IsSuitableForDemo() {
		if (cMain.currentPragma != null && cMain.currentPragma.ISCLI) return false;
		return cCore.ConnectionKind == cCore.ConnectionKindEnum.local;
	}

	/**
	 * A licensed ONE or PRO install may be upgraded (aLicenciaJSONUpgrade: ONE to PRO or SERVER,
	 * PRO to SERVER).
	 */
	public static boolean IsSuitableForUpgrade() {
		if (cLicenseManager.isDemo()) return false;
		if (cMain.currentPragma != null && cMain.currentPragma.ISCLI) return false;
		cLicenseManager.LicenseKind kind = cLicenseManager.getLicenseKind();
		return kind == cLicenseManager.LicenseKind.SIODROIDONE || kind == cLicenseManager.LicenseKind.SIODROIDPRO;
	}

	/** Only a server licence holds client licences. */
	public static boolean IsSuitableForCliLicenses() {
		if (cLicenseManager.isDemo()) return false;
		return cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SIODROIDSERVER;
	}

	private static int countRows(String connection, String sql, String[] args) {
		int count = 0;
		gsGenericDataSource gds = new gsGenericDataSource(null);
		gds.setSilenced(true);
		gds.setConnectionId(connection);
		gds.setQuery(sql);
		gds.ActivateDataConnection();
		try {
			android.database.Cursor C = gds.GetCursor().getCursor();
			if (C != null) count = C.getCount();
		} catch (Exception e) {
			count = 0;
		}
		gds.CloseDataConnection();
		gds.Destroy();
		return count;
	}

	public static boolean isTaxesPrecreated() { return countRows("main", "SELECT Codigo FROM tm_Impuestos", null) > 0; }
	public static boolean isDivisasCreated() { return countRows("main", "SELECT Codigo FROM tm_Divisas", null) > 0; }
	public static boolean isMediosPagoCreated() { return countRows("main", "SELECT Codigo FROM tm_MediosPago", null) > 0; }
	public static boolean isTarifasCreated() { return countRows("main", "SELECT Codigo FROM tm_Tarifas", null) > 0; }
	/** The ONE licence allows three sale rates. */
	public static boolean is3SalesTarifasCreated() { return countRows("main", "SELECT Codigo FROM tm_Tarifas", null) >= 3; }
	public static boolean isDevicesCreated() { return countRows("main", "SELECT * FROM t0_Dispositivos", null) > 0; }
	/** Users besides the built-in ADMIN, SUPPORT and KIOSK ones. */
	public static boolean isUsersCreated() {
		return countRows("main", "SELECT Codigo FROM ts_Usuarios where Codigo not in ('ADMIN','SUPPORT','KIOSK')", null) > 0;
	}

	// =========================================================================================
	// Licence expiry (they stay in force: demo expiry, monthly licences, beta builds, server)
	// =========================================================================================

	public interface OnCheckExpiredDemoCallback {
		/** resultado true: the program may go on (no demo, or a demo still running). */
		void ExpiredDemoChecked(boolean resultado);
	}

	public interface OnCheckLicenseCallback {
		void LicenseChecked();
	}

	public interface IBetaExpireCallback {
		void onChecked(boolean resultado);
	}

	private static OnCheckExpiredDemoCallback onCheckExpiredDemoCallback = null;
	private static OnCheckLicenseCallback onCheckLicenseCallback = null;

	public static void setOnCheckExpiredDemoCallback(OnCheckExpiredDemoCallback listener) { onCheckExpiredDemoCallback = listener; }
	public static void removeOnCheckExpiredDemoCallback() { onCheckExpiredDemoCallback = null; }
	public static void setOnCheckLicenseCallback(OnCheckLicenseCallback listener) { onCheckLicenseCallback = listener; }
	public static void removeOnCheckLicenseCallback() { onCheckLicenseCallback = null; }

	/**
	 * Checks the demo period (cLicenseManager.isDemoExpired); showMessage shows the days left or
	 * the end of the demo first. The callback receives true while the program may be used.
	 */
	public static void CheckExpireDemo(Context context, boolean showMessage) {
		UpdateContext(context);
		cMain.isDemo = cLicenseManager.isDemo();
		cMain.isLicensed = !cMain.isDemo;
		cCore.isDemo = cMain.isDemo;
		cLicenseManager.setOnCheckExpiredDemoCallback(new cLicenseManager.OnCheckExpiredDemoCallback() {
			@Override
			public void ExpiredDemoChecked(boolean expired) {
				cLicenseManager.removeOnCheckExpiredDemoCallback();
				if (onCheckExpiredDemoCallback != null) onCheckExpiredDemoCallback.ExpiredDemoChecked(!expired);
			}
		});
		cLicenseManager.isDemoExpired(!showMessage);
	}

	/**
	 * Checks a monthly licence: once it has ended (past the grace period) the install falls back to
	 * demo mode and the user is told; silent leaves the message out while it is still running.
	 */
	public static void CheckExpireLicense(Context context, boolean silent) {
		UpdateContext(context);
		if (!cLicenseManager.isDemo() && cLicenseManager.isExpirableLicense()) {
			int days = cLicenseManager.getMontlyDaysUntilEnd();
			if (cLicenseManager.isMontlyLicenseEnded()) {
				cMain.isLicensed = false;
				cMain.isDemo = true;
				cCore.isDemo = true;
				pMessage.ShowMessage(context, getLanguageString(R.string.Informacion_al_usuario),
						getLanguageString(R.string.core_licencia_caducada));
			} else if (!silent && days != cLicenseManager.DAYS_UNKNOWN && days <= 5) {
				pMessage.ShowMessage(context, getLanguageString(R.string.Informacion_al_usuario),
						getLanguageString(R.string.Faltan_x) + " " + Math.max(days, 0) + " " + getLanguageString(R.string.x_dias));
			}
		}
		if (onCheckLicenseCallback != null) onCheckLicenseCallback.LicenseChecked();
	}

	/** A beta build works until its pragma's VALIDUNTIL date. */
	public static void CheckExpireBeta(Context context, IBetaExpireCallback callback) {
		boolean resultado = true;
		if (cMain.currentPragma != null && cMain.currentPragma.ISBETA && cMain.currentPragma.VALIDUNTIL != null
				&& Calendar.getInstance().after(cMain.currentPragma.VALIDUNTIL)) {
			resultado = false;
			pMessage.ShowMessage(context, getLanguageString(R.string.Informacion_al_usuario),
					getLanguageString(R.string.core_beta_caducada));
		}
		if (callback != null) callback.onChecked(resultado);
	}

	/**
	 * The server (Core) runs with a server licence or a running demo; full also checks that a
	 * monthly licence has not ended.
	 */
	public static boolean CheckExpireLicenseServer(boolean full) {
		if (cLicenseManager.isDemo()) {
			return !full || !cLicenseManager.isDemoExpired(true);
		}
		if (cLicenseManager.getLicenseKind() != cLicenseManager.LicenseKind.SIODROIDSERVER) return false;
		if (full && cLicenseManager.isExpirableLicense() && cLicenseManager.isMontlyLicenseEnded()) return false;
		return true;
	}

	// =========================================================================================
	// Proximity reader (PRX): one device opened for the whole program, readings fanned out to
	// the screens that registered a receiver.
	// =========================================================================================

	public interface IPRXReceiver {
		void DataReceived(String data);
	}

	private static gsDevicePRX DevicePRX = null;
	private static final ArrayList<IPRXReceiver> PRXReceivers = new ArrayList<IPRXReceiver>();
	private static String PRXLastValueReaded = null;

	public static void InitializePRXDevice() {
		if (DevicePRX != null) {
			try { DevicePRX.setOnSerialReceiverListener(null); DevicePRX.ClosePort(); } catch (Exception ignored) { }
			DevicePRX = null;
		}
		PRXLastValueReaded = null;
		gsDevicePRX device = dDevices.LoadDevicePRX();
		if (device == null) return;
		DevicePRX = device;
		DevicePRX.setOnSerialReceiverListener(new gsBaseDevice.OnSerialReceiverListener() {
			@Override
			public void onSerialReceived(String CADENA) {
				PRXLastValueReaded = CADENA;
				ArrayList<IPRXReceiver> copy;
				synchronized (PRXReceivers) { copy = new ArrayList<IPRXReceiver>(PRXReceivers); }
				for (IPRXReceiver R1 : copy) R1.DataReceived(CADENA);
			}
		});
		try {
			DevicePRX.InitAsync();
		} catch (Exception e) {
			Log.e(TAG, "PRX device could not be opened", e);
		}
	}

	public static boolean IsPRXDeviceConfigured() { return DevicePRX != null; }

	public static boolean IsPRXDallas() { return DevicePRX != null && DevicePRX.IsDallas(); }

	/** The reading the device sends when the badge is taken away ("" with no device). */
	public static String GetPRXEmptySequence() {
		if (DevicePRX == null) return "";
		String s = DevicePRX.GetEmptySequence();
		return s == null ? "" : s;
	}

	public static String GetPRXLastValueReaded() {
		return PRXLastValueReaded == null ? GetPRXEmptySequence() : PRXLastValueReaded;
	}

	/** CAJA/DALLASBEHAVIOR (aParametros, default "P"): "T" opens the fast payment, else the receipt is parked. */
	public static PRXSalesScreenBehaviorEnum GetPRXSalesScreenBehavior() {
		return pBasics.isEquals("T", gsConfigData.GetConfig("CAJA", "DALLASBEHAVIOR"))
				? PRXSalesScreenBehaviorEnum.TenderReceipt : PRXSalesScreenBehaviorEnum.ParkReceipt;
	}

	public static void AddPRXDeviceCallback(IPRXReceiver receiver) {
		if (receiver == null) return;
		synchronized (PRXReceivers) { if (!PRXReceivers.contains(receiver)) PRXReceivers.add(receiver); }
	}

	public static void RemovePRXDeviceCallback(IPRXReceiver receiver) {
		synchronized (PRXReceivers) { PRXReceivers.remove(receiver); }
	}

	// =========================================================================================
	// Ticket saved / deleted (the plan refreshes the selected ticket)
	// =========================================================================================

	public interface OnTicketSavedListener {
		void onTicketSaved(String ZONA, String PUESTO, sdTicketCabecera TICKET);
		void onTicketDeleted(String ZONA, String PUESTO, String CAJA, Integer CODIGO);
	}

	private static OnTicketSavedListener onTicketSavedListener = null;

	public static void setOnTicketListener(OnTicketSavedListener listener) { onTicketSavedListener = listener; }

	public static void RefreshTicketSaved(String ZONA, String PUESTO, sdTicketCabecera TICKET) {
		if (onTicketSavedListener != null) onTicketSavedListener.onTicketSaved(ZONA, PUESTO, TICKET);
	}

	public static void RefreshTicketDeleted(String ZONA, String PUESTO, String CAJA, Integer CODIGO) {
		if (onTicketSavedListener != null) onTicketSavedListener.onTicketDeleted(ZONA, PUESTO, CAJA, CODIGO);
	}

	// =========================================================================================
	// Floor-plan furniture (res/raw/*.svg)
	// =========================================================================================

	private static final HashMap<Integer, SVG> Puestos = new HashMap<Integer, SVG>();
	private static Resources puestosResources = null;

	/** Keeps the resources the furniture is read from; each piece is parsed once on first use. */
	public static void initializePuestos(Resources res) {
		puestosResources = res;
		synchronized (Puestos) { Puestos.clear(); }
	}

	private static SVG getPuestoSVG(int resource, boolean cache) {
		if (cache) {
			synchronized (Puestos) {
				SVG svg = Puestos.get(resource);
				if (svg != null) return svg;
			}
		}
		Resources res = puestosResources != null ? puestosResources : resourceContext().getResources();
		SVG svg = SVGParser.getSVGFromResource(res, resource);
		if (cache) synchronized (Puestos) { Puestos.put(resource, svg); }
		return svg;
	}

	public static Picture getPuestoById(int resource, boolean cache) {
		return getPuestoSVG(resource, cache).getPicture();
	}

	public static Drawable getPuestoDrawableById(int resource, boolean cache) {
		return getPuestoSVG(resource, cache).createPictureDrawable();
	}
}
