/*
 * Holds process-wide static state for the point-of-sale app: user and licence flags, currency and
 * number formats, printer language, connection kind and the running fiscal engine. InitializeCore
 * must run before the DecimalFormat fields are used, since they are null until it assigns them.
 * InitializeTickets and InitializeLicenseKind read the CAJA config section and rewrite
 * ConnectionKind, LicenseKind and the sync settings in cCommon. FillDatabases registers the named
 * database connections that other code opens by id, such as "main" in cGenericPrint. Text and
 * images come through a registered OnMasterResourceCall listener, with fixed fallbacks when none
 * is set.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.data.database.gsGenericDataConnection;
import com.zenvatix.siobase.data.database.gsGenericDataConnections;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import com.zenvatix.siobase.syncro.cCommon;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class cCore {
    public enum FISCAL_ENGINES {
        None,
        VMAX,
        HKA,
        Belgium,
        BematechPanama
    }

    public static Boolean _TrainingUsuario=false;
    public static String _CodigoUsuario;
    /**
     * Read and written only through getIvaIncluido and setIvaIncluido; starts as true.
     */
    private static Boolean ivaIncluido = true;
    public static int _Version = 1;
    public static boolean isDemo = true; // as cMain.isDemo: demo mode until a licence check says otherwise
    /**
     * Number of decimals for currency amounts; overwritten by InitializeCore and 2 until then.
     */
    public static int currencyDecimals = 2;
    public static String currencyFormat = "";
    public static String currencySymbol = "";
    public static boolean currencyDerecha = true;
    //Indicamos el idioma que viene al imprimir
    public static int LanguageIdPrinter = -1;
    //Indicamos el idioma que marca la región
    public static int LanguageIdRegion = -1;
    /**
     * Returns the printer language when one has been set (anything but -1), otherwise the region
     * language; if neither is set the result is -1.
     */
    public static int getComputedPrinterLanguage(){
        if (LanguageIdPrinter != -1) return LanguageIdPrinter;
        return LanguageIdRegion;
    }
    /**
     * Indicates if the language is latin.
     * @param LAN Language code
     * @return If is a latin language
     */
    public static boolean isLatin(int LAN){

        boolean result=false;

        // The four listed codes return false and every other value, including the -1 unset marker,
        // returns true.
        switch (LAN){

            case 9:
            case 11:
            case 17:
            case 15:
                result=false; break;
            default: result=true; break;
        }

        return result;
    }
    /**
     * Application context used to open assets, as cGenericPrint does for printer templates; it
     * must be set before those calls.
     */
    public static Context context;
    /**
     * Reads the till code from the CAJA config; when it is absent or empty it stores "01" and
     * returns it, so later calls read the persisted value instead of defaulting again.
     */
    public static String getComputedCaja (){
        String CAJA = gsConfigData.GetConfig("CAJA", "CAJA");
        if (!pBasics.isNotNullAndEmpty(CAJA)) {
            gsConfigData.SetConfig("CAJA", "CAJA", "01");
            CAJA="01";
        }
        return CAJA;
    }

    /**
     * Starts as local and is rewritten by InitializeTickets from the TIPOINSTALACION setting.
     */
    public static ConnectionKindEnum ConnectionKind = ConnectionKindEnum.local;
    public enum ConnectionKindEnum {
        local, sioges, siodroid, none, sql
    }

    public static LicenseKindEnum LicenseKind = LicenseKindEnum.pad;
    public enum LicenseKindEnum {
        pad, menu, kiosk
    }


    /**
     * All null until InitializeCore builds them, and all share the app's decimal symbols; dFormat
     * pads to six digits, so 42 prints as 000042.
     */
    public static DecimalFormat dFormat,
            uFormat,
            unidadesFormat,
            percentFormat,
            percentFormat3dec,
            percentFormat4dec,
            nFormat;
    /**
     * Rebuilds every formatter, so a second call replaces the previous instances; currency is a
     * DecimalFormat pattern, and an invalid one makes the constructor throw
     * IllegalArgumentException before the currency fields are updated.
     */
    public static void InitializeCore(
            String currency,
            int decimals,
            String symbol,
            boolean derecha){
        dFormat= new DecimalFormat("000000", psCommon.siodroidDecimalFormatSymbols);
        uFormat = new DecimalFormat("0.000", psCommon.siodroidDecimalFormatSymbols);
        unidadesFormat = new DecimalFormat("#", psCommon.siodroidDecimalFormatSymbols);
        percentFormat = new DecimalFormat("##0.00", psCommon.siodroidDecimalFormatSymbols);
        percentFormat3dec = new DecimalFormat("##0.000", psCommon.siodroidDecimalFormatSymbols);
        percentFormat4dec = new DecimalFormat("##0.0000", psCommon.siodroidDecimalFormatSymbols);
        nFormat= new DecimalFormat(currency, psCommon.siodroidDecimalFormatSymbols);
        currencyDecimals = decimals;
        currencyFormat = currency;
        currencySymbol = symbol;
        currencyDerecha = derecha;
    }
    /**
     * Only "P" and "M" change LicenseKind; any other stored value, including none, leaves the
     * current value in place.
     */
    public static void InitializeLicenseKind(){
        String resultado = gsConfigData.GetConfig("CAJA", "TIPOLICENCIA");
        if (pBasics.isEquals("P", resultado)) {
            LicenseKind = LicenseKindEnum.pad;
        }

        if (pBasics.isEquals("M", resultado)) {
            LicenseKind = LicenseKindEnum.menu;
        }
    }
    /**
     * Maps the installation type to a connection kind; for the two online kinds it also points
     * cCommon at the matching server URL and sync protocol. Values other than 1, 2 or 3 leave
     * ConnectionKind as it was.
     */
    public static void InitializeTickets(){

        String resultado = gsConfigData.GetConfig("CAJA", "TIPOINSTALACION");

        //"3" EN LINEA - SIODROID
        //"2" EN LINEA - SIOGES
        //"1" EN LOCAL

        if (pBasics.isEquals("1", resultado)) {
            ConnectionKind = cCore.ConnectionKindEnum.local;
        }

        if (pBasics.isEquals("2", resultado)) {
            ConnectionKind = cCore.ConnectionKindEnum.sioges;
            cCommon.URL = gsConfigData.GetConfig("CAJA", "SERVIDORSIOGES");
            cCommon.SyncKind = cCommon.SyncKindEnum.SIOGES;

        }

        if (pBasics.isEquals("3", resultado)) {
            ConnectionKind = cCore.ConnectionKindEnum.siodroid;
            cCommon.URL = gsConfigData.GetConfig("CAJA", "SERVIDORSIODROID");
            cCommon.SyncKind = cCommon.SyncKindEnum.SIODROID;
        }

        // Runs in every case, after ConnectionKind and the sync settings have been updated.
        cTicket.CreateDatabaseConnections();
    }

    public static void setIvaIncluido(Boolean value) {
        ivaIncluido = value;
    }
    public static Boolean getIvaIncluido() { return ivaIncluido; }

    public static double pow(double base, double exponent) {
        return Math.pow(base, exponent);
    }
    /**
     * dec is a scale factor, not a count of decimals: round(1.236f, 100) gives 123.6, rounds to
     * 124, and divides back to 1.24. Pass pow(10, n) for n decimals; a null value throws
     * NullPointerException on unboxing.
     */
    public static Float round(Float value, double dec) {
        return 1.0f * Math.round(value * (float) dec) / (float) dec;
    }

    /**
     * Shows a message built from kind, text and stack trace and returns the result of the modal
     * run; ShowMessageNoModal differs only in calling RunNoModal.
     */
    public static Boolean ShowMessage(pEnum.MensajeKind kind, String message, StackTraceElement[] trace, Context context) {
        gsAbstractMessage TheMensaje = new gsAbstractMessage(context);

        TheMensaje.setKind(kind);
        TheMensaje.setMessage(message);
        TheMensaje.setStackTrace(trace);
        return TheMensaje.RunModal();
    }
    public static Boolean ShowMessageNoModal(pEnum.MensajeKind kind, String message, StackTraceElement[] trace, Context context) {
        gsAbstractMessage TheMensaje = new gsAbstractMessage(context);

        TheMensaje.setKind(kind);
        TheMensaje.setMessage(message);
        TheMensaje.setStackTrace(trace);
        return TheMensaje.RunNoModal();
    }


    /**
     * If a connection list already exists it is cleared and reused, and the dataConnections
     * argument is ignored; only when no list exists is one created, from dataConnections when
     * given. Either way the same eleven named connections are then registered, so repeated calls
     * do not duplicate entries.
     */
    public static void FillDatabases(Context appContext, ArrayList<gsGenericDataConnection> dataConnections) {

        if (gsGenericDataConnections.DataConnections != null) {
            gsGenericDataConnections.DataConnections.clear();
        } else if (dataConnections == null) {
            gsGenericDataConnections.InitializeConnections();
        } else {
            gsGenericDataConnections.InitializeConnections(dataConnections);
        }

        gsGenericDataConnections.AddConnection("main", "sg_v2.sqlite");
        // "local" points at the same file as "main".
        gsGenericDataConnections.AddConnection("local", "sg_v2.sqlite");
        gsGenericDataConnections.AddConnection("language", "language.sqlite");
        gsGenericDataConnections.AddConnection("catalog", "catalog.sqlite");
        gsGenericDataConnections.AddConnection("training", "sg_tra.sqlite");
        gsGenericDataConnections.AddConnection("glo", "global.sqlite");
        gsGenericDataConnections.AddConnection("dev", "devices.sqlite");
        gsGenericDataConnections.AddConnection("licenses", "licenses.sqlite");
        gsGenericDataConnections.AddConnection("reg", "regions.sqlite");

        gsGenericDataConnections.AddConnection("internal", "");
        gsGenericDataConnections.AddConnection("log", "tr_log.sqlite");
    }


    public static interface OnMasterResourceCall {
        public String onGetLanguageString(String referencia);
        public String onGetLanguageString(String referencia, int idioma);
        public Drawable onGetDrawable(String referencia);
    }

    /**
     * Stays null until setOnMasterResourceCall is called; the getters below then fall back to
     * "ZZZZ" for text and null for images.
     */
    public static OnMasterResourceCall onMasterResourceCall=null;

    public static void setOnMasterResourceCall(OnMasterResourceCall listener) {
        onMasterResourceCall=listener;
    }
    public static String getMasterLanguageString(String referencia) {
        return onMasterResourceCall != null ? onMasterResourceCall.onGetLanguageString(referencia) : "ZZZZ";
    }
    public static String getMasterLanguageString(String referencia, int idioma) {
        return onMasterResourceCall != null ? onMasterResourceCall.onGetLanguageString(referencia, idioma) : "ZZZZ";
    }
    public static Drawable getMasterDrawable(String referencia) {
        return onMasterResourceCall != null ? onMasterResourceCall.onGetDrawable(referencia) : null;
    }


    /**
     * Starts as None; nothing in this class changes it.
     */
    public static FISCAL_ENGINES fiscalEngineRunning = FISCAL_ENGINES.None;
}
