package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import com.zenvatix.compliant.printdrivers.cDriverGeneric;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siodroid.commons.structs.TicketData;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import android.database.Cursor;
import com.zenvatix.siobase.common.pLogger;
import com.zenvatix.siobase.data.database.gsGenericDataLogger;
import android.database.DatabaseUtils;
import com.zenvatix.siobase.common.pQuestion;
import java.util.concurrent.Semaphore;
import java.util.List;
import android.util.Log;
import com.crashlytics.android.Crashlytics;
import com.zenvatix.siobase.common.pEnum;
import java.io.IOException;
import com.zenvatix.siobase.components.devices.gsDeviceQManager;
import com.zenvatix.siobase.components.printerlib.CustomPrinterEngine;
import com.zenvatix.siobase.components.printerlib.TemplateManager;
import com.zenvatix.siodroid.commons.structs.VoucherData;
import java.io.ByteArrayOutputStream;
import android.app.Activity;
import com.zenvatix.siobase.components.devices.gsDeviceVMA;
import com.zenvatix.siobase.components.viewlib.CustomViewEngine;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import com.zenvatix.siobase.common.pMessage;
import com.zenvatix.siobase.common.pNumberToLetterSpanish;
import java.util.Objects;
import com.zenvatix.siobase.gateway.gsAbstractMessage;
import android.os.AsyncTask;

/**
 * Static lookup helpers for ticket handling. The gds_ sources and both IVA caches are shared by
 * every caller.
 *
 * Static lookups and ticket edits. Each lookup opens its own data source on the "main" connection,
 * reads at most the first row and destroys the source before returning.
 *
 * Ticket helpers for prices, packs, payments, kitchen printers, modifiers and zones,
 * plus the inner zTicket ticket handler.
 *
 * Ticket persistence. The static registry below makes saves of the same caja and number run one at
 * a time across all instances.
 *
 * Holds nested payment and ticket helpers; zTicket is an inner (non-static) class, so creating one
 * needs a cTicket instance.
 *
 * Holds the card-payment structures used to print payment vouchers for a ticket.
 */
public class cTicket
{
    public static class TarifaIva {
        String iva;
        String tarifa;
    }

    public static class ImpuestoIva {
        String iva;
        ContentValues values;
    }

    private enum PrintKind {
        Ticket,
        Proforma
    }

    public class ArticulosPage {
        private ArrayList<InfoArticulo> articulosCollection = new ArrayList<>();
        private String familia;

        public ArrayList<InfoArticulo> getArticulosCollection() {
            return this.articulosCollection;
        }

        public void setArticulosCollection(ArrayList<InfoArticulo> value) {
            this.articulosCollection = value;
        }

        public String getFamilia() {
            return this.familia;
        }

        public void setFamilia(String value) {
            this.familia = value;
        }
    }

    /**
     * String fields start as "" rather than null, while transactionTime and carholderSignature
     * have no value until set.
     */
    public static class PaymentStructCommon {
        public String AID = "";
        public String RRN = "";
        public String authCode = "";
        public String cardBrand = "";
        public String carholderExpires = "";
        public Bitmap carholderSignature = null;
        public String carholderNumber = "";
        public String carholderName = "";
        public String carholderType = "";
        public String entryMethod = "";
        public String infoExtra = "";
        public boolean onlyAuth = false;
        public String purchaseSequence = "";
        public String referenceNumber = "";
        public String traceNumber = "";
        public String transactionAmount = "";
        public String transactionResult = "";
        public String transactionSymbol = "";
        public Date transactionTime;
        public String transactionStringDate = "";
        public String transactionStringTime = "";
        public String transactionType = "";
        public String merchantID = "";
        public String terminalID = "";
    }

    enum REGIONS {
        Default,
        Honduras,
        Colombia
    }

    private static class SavingTicket {
        public String CAJA;
        public int ELEMENTOS = 1;
        public Object SingletonSaveTicket = new Object();
        public int TICKET;

        public SavingTicket() {
        }
    }

    public static gsGenericDataSource gds_Descuentos;
    public static gsGenericDataSource gds_Empresa;
    public static gsGenericDataSource gds_FormasDePago;
    public static gsGenericDataSource gds_Impuestos;
    public static gsGenericDataSource gds_Modificadores;
    public static gsGenericDataSource gds_Puestos;
    public static gsGenericDataSource gds_Tarifas;
    public static gsGenericDataSource gds_TipoPackValues;
    public static gsGenericDataSource gds_Usuarios;
    public static gsGenericDataSource gds_Zonas;
    private static Boolean mPRINTERINITIALIZED = false;
    public static zTicket[] internalTicket;
    private static ArrayList<SavingTicket> SavingTickets = new ArrayList<>();
    private static Object SingletonSaveTicket = new Object();

    public static ArrayList<ArticulosPage> ArticulosCollection;
    public static ArrayList<cTicket.ImpuestoIva> ImpuestosIva;
    public static ArrayList<cTicket.TarifaIva> TarifasIva;

    /**
     * A driver without image storage always reports false, so that printer is treated as
     * uninitialised on every check. A null device returns the stored flag.
     */
    public static Boolean getPRINTERINITIALIZED(gsDevicePRT devicePRT) {
        if (devicePRT == null || cDriverGeneric.getDriver(devicePRT.getProtocol()).supportsImageStorage()) {
            return mPRINTERINITIALIZED;
        } else {
            return false;
        }
    }

    public static void setPRINTERINITIALIZED(Boolean value) {
        mPRINTERINITIALIZED = value;
    }

    static {
        gds_Tarifas = null;
        gds_Descuentos = null;
        gds_Impuestos = null;
        gds_Zonas = null;
        gds_Usuarios = null;
        gds_Puestos = null;
        gds_FormasDePago = null;
        gds_Empresa = null;
        gds_TipoPackValues = null;
        gds_Modificadores = null;
        mPRINTERINITIALIZED = Boolean.valueOf(false);
        // Slot 0 is for main and slot 1 is for training; both are filled by
        // CreateDatabaseConnections.
        internalTicket = new zTicket[2];
    }

    /**
     * Only "25" and "6" map to a named region; any other or missing value is Default. The setting
     * is reread for each check.
     */
    public static REGIONS GetRegion() {
        if (pBasics.isEquals("25", gsConfigData.GetConfig("CLNT", "REGION"))) {
            return REGIONS.Honduras;
        }
        if (pBasics.isEquals("6", gsConfigData.GetConfig("CLNT", "REGION"))) {
            return REGIONS.Colombia;
        }
        return REGIONS.Default;
    }

    public static cCore.FISCAL_ENGINES getFiscalEngineInternal() {
        // Region "18" selects Belgium before any printer is loaded, and demo mode turns it off.
        // Otherwise a loaded fiscal printer with provider VMAX or HKA is required; anything else
        // gives None.
        if (pBasics.isEquals(gsRegionData.getSelectedRegion(), "18")) {
            if (cCore.isDemo) {
                return cCore.FISCAL_ENGINES.None;
            }
            return cCore.FISCAL_ENGINES.Belgium;
        }
        gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();
        if (DevicePRT == null || !DevicePRT.IsFiscal()) {
            return cCore.FISCAL_ENGINES.None;
        }
        if (pBasics.isEquals(DevicePRT.GetFiscal_PRV(), "VMAX")) {
            return cCore.FISCAL_ENGINES.VMAX;
        }
        if (pBasics.isEquals(DevicePRT.GetFiscal_PRV(), "HKA")) {
            return cCore.FISCAL_ENGINES.HKA;
        }
        return cCore.FISCAL_ENGINES.None;
    }

    public static String getRegionPrefixForPrinting() {
        // The Belgium engine is checked first, so it wins over any configured region code. Codes
        // not listed fall through to "default".
        if (getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {
            return "belgium";
        }
        if (pBasics.isEquals("11", gsConfigData.GetConfig("CLNT", "REGION"))) {
            return "usa";
        }
        if (pBasics.isEquals("23", gsConfigData.GetConfig("CLNT", "REGION"))) {
            return "peru";
        }
        if (pBasics.isEquals("25", gsConfigData.GetConfig("CLNT", "REGION"))) {
            return "honduras";
        }
        if (pBasics.isEquals("26", gsConfigData.GetConfig("CLNT", "REGION"))) {
            return "malaysia";
        }
        if (pBasics.isEquals("6", gsConfigData.GetConfig("CLNT", "REGION"))) {
            return "colombia";
        }
        if (pBasics.isEquals("22", gsConfigData.GetConfig("CLNT", "REGION"))) {
            return "germany";
        }
        if (pBasics.isEquals("10", gsConfigData.GetConfig("CLNT", "REGION"))) {
            return "australia";
        }
        return "default";
    }

    public static String GetVersion() {
        PackageManager PM = cCore.context.getPackageManager();
        try {
            // Only versionName is read. Returns "" if the package lookup fails.
            PackageInfo pInfo = PM.getPackageInfo(cCore.context.getPackageName(), PackageManager.GET_META_DATA);
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Drops the first 11 characters of the stored license and all hyphens, then appends the rest
     * to the fiscal prefix. A stored value shorter than 11 characters, or a missing key, makes
     * substring throw.
     */
    public static String CompoundBelgiumSerialNumber() {
        SharedPreferences prefsline = cCore.context.getSharedPreferences("licensedef", 0);
        String SSub = prefsline.getString("LICENSE", "").substring(11).replace("-", "");
        return psCommon.mBelgiumFiscalSerialNumber + SSub;
    }

    public static void SaveInfoPaymentToPago(PaymentStructCommon paymentinfo, sdTicketPago tpago) {
        SaveInfoPaymentToPago(paymentinfo, tpago, null);
    }

    /**
     * A non-empty preauth_value overrides onlyAuth. A null on either side makes this a no-op. Only
     * nine fields are stored, so AID, RRN, card brand and the rest do not survive a round trip
     * through sdTicketPago.
     */
    public static void SaveInfoPaymentToPago(PaymentStructCommon paymentinfo, sdTicketPago tpago, String preauth_value) {
        if (!(paymentinfo == null || tpago == null)) {
            tpago.setPAYMENT_ID(paymentinfo.referenceNumber);
            tpago.setPAYMENT_AMOUNT(paymentinfo.transactionAmount);
            if (!pBasics.isNotNullAndEmpty(preauth_value)) {
                if (paymentinfo.onlyAuth) {
                    tpago.setPAYMENT_PREAUTH("S");
                } else {
                    tpago.setPAYMENT_PREAUTH("N");
                }
            } else {
                tpago.setPAYMENT_PREAUTH(preauth_value);
            }
            tpago.setPAYMENT_ORDERID(paymentinfo.traceNumber);
            tpago.setPAYMENT_AUTHCODE(paymentinfo.authCode);
            tpago.setPAYMENT_DATETIME(pBasics.getTransactionFieldFromDate(paymentinfo.transactionTime));
            tpago.setPAYMENT_CARDHOLDERNAME(paymentinfo.carholderName);
            tpago.setPAYMENT_CARDHOLDERNUMBER(paymentinfo.carholderNumber);
            tpago.setPAYMENT_INFOEXTRA(paymentinfo.infoExtra);
        }
    }

    /**
     * Copies every field, including onlyAuth. Only the Bitmap reference is assigned, so both
     * structs share one signature object. A null on either side does nothing.
     */
    public static void DuplicateInfoPayment(PaymentStructCommon paymentinfo_origen, PaymentStructCommon paymentinfo_destino) {
        if (!(paymentinfo_origen == null || paymentinfo_destino == null)) {
            paymentinfo_destino.carholderExpires = paymentinfo_origen.carholderExpires;
            paymentinfo_destino.carholderName = paymentinfo_origen.carholderName;
            paymentinfo_destino.carholderNumber = paymentinfo_origen.carholderNumber;
            paymentinfo_destino.carholderSignature = paymentinfo_origen.carholderSignature;
            paymentinfo_destino.referenceNumber = paymentinfo_origen.referenceNumber;
            paymentinfo_destino.traceNumber = paymentinfo_origen.traceNumber;
            paymentinfo_destino.transactionTime = paymentinfo_origen.transactionTime;
            paymentinfo_destino.terminalID = paymentinfo_origen.terminalID;
            paymentinfo_destino.merchantID = paymentinfo_origen.merchantID;
            paymentinfo_destino.transactionAmount = paymentinfo_origen.transactionAmount;
            paymentinfo_destino.carholderType = paymentinfo_origen.carholderType;
            paymentinfo_destino.authCode = paymentinfo_origen.authCode;
            paymentinfo_destino.RRN = paymentinfo_origen.RRN;
            paymentinfo_destino.AID = paymentinfo_origen.AID;
            paymentinfo_destino.transactionStringDate = paymentinfo_origen.transactionStringDate;
            paymentinfo_destino.transactionStringTime = paymentinfo_origen.transactionStringTime;
            paymentinfo_destino.cardBrand = paymentinfo_origen.cardBrand;
            paymentinfo_destino.transactionResult = paymentinfo_origen.transactionResult;
            paymentinfo_destino.transactionType = paymentinfo_origen.transactionType;
            paymentinfo_destino.entryMethod = paymentinfo_origen.entryMethod;
            paymentinfo_destino.purchaseSequence = paymentinfo_origen.purchaseSequence;
            paymentinfo_destino.transactionSymbol = paymentinfo_origen.transactionSymbol;
            paymentinfo_destino.onlyAuth = paymentinfo_origen.onlyAuth;
            paymentinfo_destino.infoExtra = paymentinfo_origen.infoExtra;
        }
    }

    public static void GetPaymentCodebarInfo(sdTicket ticket, PrintKind printkind, TicketData receipt) {
        String PARAM = gsConfigData.GetConfig("CLNT", "CODBARRIMPORTE");
        // These are reset first so every early return leaves the receipt without a barcode.
        receipt.MUSTPRINTSALEBARCODE = "No";
        receipt.salebarcode = "";
        if (pBasics.isNotNullAndEmpty(PARAM) && !pBasics.isEquals("N", PARAM)) {
            if (pBasics.isEquals("T", PARAM) && printkind == PrintKind.Proforma) {
                return;
            }
            // Only Proformas are skipped when the setting is "T" (handled above), and only Tickets
            // when it is "P". Any other value except "N" prints both kinds. A negative total never
            // gets a barcode.
            if ((!pBasics.isEquals("P", PARAM) || printkind != PrintKind.Ticket) && !(ticket.GetCabecera().getImporte() < 0.0F)) {
                // The layout is "21", then a 2-digit caja, the last 3 digits of the 8-digit padded
                // number, a 3-digit whole amount and 2-digit cents. That makes 12 digits before
                // the check digit. For example, caja "1", number 4567 and amount 12.34 give
                // 210156701234, and then 2101567012340.
                String CAD = "21";
                receipt.MUSTPRINTSALEBARCODE = "Yes";
                DecimalFormat nfcaja = new DecimalFormat("00");
                DecimalFormat nfcodim = new DecimalFormat("00000000");
                DecimalFormat nfente = new DecimalFormat("000");
                DecimalFormat nfdeci = new DecimalFormat("00");
                switch (printkind) {
                    case Proforma:
                        String caja = ticket.GetCabecera().getCaja();
                        // Integer.parseInt throws NumberFormatException for a non-numeric caja. A
                        // caja above 99 prints more than two digits and changes the length.
                        CAD = CAD + nfcaja.format(Integer.parseInt(caja));
                        String numticket = nfcodim.format(ticket.GetCabecera().getNumticket());
                        CAD = CAD + numticket.substring(numticket.length() - 3);
                        break;
                    case Ticket:
                        String cajaFiscal = ticket.GetCabecera().getCajaFiscal();
                        CAD = CAD + nfcaja.format(Integer.parseInt(cajaFiscal));
                        String numfiscal = nfcodim.format(ticket.GetCabecera().getNumfiscal());
                        CAD = CAD + numfiscal.substring(numfiscal.length() - 3);
                        break;
                    default:
                        break;
                }
                // The amount is widened from float before splitting. 12.34f becomes about
                // 12.3400002, leaving fPart about 0.3400002, which DecimalFormat prints as "34".
                double VV = (double) ticket.GetCabecera().getImporte().floatValue();
                long iPart = (long) VV;
                double fPart = VV - ((double) iPart);
                // A whole amount of 1000 or more formats to 4 digits, giving 13 characters, so
                // generateEAN appends no check digit.
                CAD = CAD + nfente.format(iPart);
                receipt.salebarcode = generateEAN(CAD + nfdeci.format(100.0d * fPart));
            }
        }
    }

    public static String generateEAN(String barcode) {
        // Only 7- or 12-character input gets a check digit; any other length is returned
        // unchanged. A non-digit character throws NumberFormatException.
        if (barcode.length() == 7 || barcode.length() == 12) {
            int first = 0;
            int second = 0;
            // Each pass consumes two characters. Even positions add to first and odd positions add
            // to second, which is weighted by 3 below.
            for (int counter = 0; counter < barcode.length() - 1; counter++) {
                first += Integer.valueOf(barcode.substring(counter, counter + 1)).intValue();
                counter++;
                second += Integer.valueOf(barcode.substring(counter, counter + 1)).intValue();
            }
            int total = (second * 3) + first;
            // next multiple of ten minus the weighted sum is the check digit
            int roundedNum = Math.round((total + 9) / 10 * 10);
            barcode = barcode + String.valueOf(roundedNum - total);
        }
        return barcode;
    }

    /**
     * Returns null for a null pago. Only the fields SaveInfoPaymentToPago stores are filled; the
     * rest keep their defaults.
     */
    public static PaymentStructCommon GetPaymentInfoFromPago(sdTicketPago tpago) {
        if (tpago == null) {
            return null;
        }
        PaymentStructCommon retValue = new PaymentStructCommon();
        retValue.infoExtra = tpago.getPAYMENT_INFOEXTRA();
        retValue.referenceNumber = tpago.getPAYMENT_ID();
        retValue.transactionAmount = tpago.getPAYMENT_AMOUNT();
        // Only "S", in any case, reads back as true, so any other preauth_value stored earlier
        // reads back as false.
        retValue.onlyAuth = pBasics.isEqualsIgnoreCase("S", tpago.getPAYMENT_PREAUTH());
        retValue.traceNumber = tpago.getPAYMENT_ORDERID();
        retValue.authCode = tpago.getPAYMENT_AUTHCODE();
        retValue.transactionTime = pBasics.getDateFromTransactionField(tpago.getPAYMENT_DATETIME());
        retValue.carholderName = tpago.getPAYMENT_CARDHOLDERNAME();
        retValue.carholderNumber = tpago.getPAYMENT_CARDHOLDERNUMBER();
        return retValue;
    }

    /**
     * This uses the same mapping as the overload above, but fills an existing object. Fields not
     * held in the pago keep their current values, and a null on either side does nothing.
     */
    public static void GetPaymentInfoFromPago(sdTicketPago tpago, PaymentStructCommon paymentinfo) {
        if (!(tpago == null || paymentinfo == null)) {
            paymentinfo.infoExtra = tpago.getPAYMENT_INFOEXTRA();
            paymentinfo.referenceNumber = tpago.getPAYMENT_ID();
            paymentinfo.transactionAmount = tpago.getPAYMENT_AMOUNT();
            paymentinfo.onlyAuth = pBasics.isEqualsIgnoreCase("S", tpago.getPAYMENT_PREAUTH());
            paymentinfo.traceNumber = tpago.getPAYMENT_ORDERID();
            paymentinfo.authCode = tpago.getPAYMENT_AUTHCODE();
            paymentinfo.transactionTime = pBasics.getDateFromTransactionField(tpago.getPAYMENT_DATETIME());
            paymentinfo.carholderName = tpago.getPAYMENT_CARDHOLDERNAME();
            paymentinfo.carholderNumber = tpago.getPAYMENT_CARDHOLDERNUMBER();
        }
    }

    /**
     * Assigns fresh shared data sources on every call and ensures an open parte exists on both the
     * main and training connections. The two internal tickets are created only once.
     */
    public static void CreateDatabaseConnections() {
        gds_Tarifas = new gsGenericDataSource(null);
        gds_Tarifas.setConnectionId("main");
        gds_Tarifas.setQuery("SELECT * FROM tm_Tarifas where Estado = 'A' and Tipo = '1' order by Nombre");
        gds_Tarifas.ActivateDataConnection(Boolean.valueOf(false));
        gds_Descuentos = new gsGenericDataSource(null);
        gds_Descuentos.setConnectionId("main");
        gds_Descuentos.setQuery("SELECT * FROM tm_Descuentos order by Codigo");
        gds_Descuentos.ActivateDataConnection(Boolean.valueOf(false));
        gds_Impuestos = new gsGenericDataSource(null);
        gds_Impuestos.setConnectionId("main");
        gds_Impuestos.setQuery("SELECT * FROM tm_Impuestos order by Codigo");
        gds_Impuestos.ActivateDataConnection(Boolean.valueOf(false));
        gds_Zonas = new gsGenericDataSource(null);
        gds_Zonas.setConnectionId("main");
        gds_Zonas.setQuery("SELECT * FROM tm_Zonas order by Nombre");
        gds_Zonas.ActivateDataConnection(Boolean.valueOf(false));
        gds_Puestos = new gsGenericDataSource(null);
        gds_Puestos.setConnectionId("main");
        gds_Puestos.setQuery("SELECT * FROM tm_PuestosConsumo order by Nombre");
        gds_Puestos.ActivateDataConnection(Boolean.valueOf(false));
        gds_FormasDePago = new gsGenericDataSource(null);
        gds_FormasDePago.setConnectionId("main");
        gds_FormasDePago.setQuery("SELECT * FROM tm_MediosPago where Estado = 'A' order by Nombre");
        gds_FormasDePago.ActivateDataConnection(Boolean.valueOf(false));
        gds_Usuarios = new gsGenericDataSource(null);
        gds_Usuarios.setConnectionId("main");
        gds_Usuarios.setQuery("SELECT * FROM ts_Usuarios order by Nombre");
        gds_Usuarios.ActivateDataConnection(Boolean.valueOf(false));
        gds_Empresa = new gsGenericDataSource(null);
        gds_Empresa.setConnectionId("main");
        gds_Empresa.setQuery("SELECT * from t0_Empresa");
        gds_Empresa.ActivateDataConnection(Boolean.valueOf(false));
        gds_TipoPackValues = new gsGenericDataSource(null);
        gds_TipoPackValues.setConnectionId("main");
        gds_TipoPackValues.setQuery("SELECT * FROM t0_PacksValores");
        gds_TipoPackValues.ActivateDataConnection(Boolean.valueOf(false));
        gds_Modificadores = new gsGenericDataSource(null);
        gds_Modificadores.setConnectionId("main");
        gds_Modificadores.setQuery("SELECT * FROM t0_ModificadoresValores");
        gds_Modificadores.ActivateDataConnection(Boolean.valueOf(false));
        Create_Parte_Caja(Boolean.valueOf(false));
        Create_Parte_Caja(Boolean.valueOf(true));
        if (internalTicket[0] == null) {
            // zTicket is an inner class, so it needs an enclosing cTicket instance.
            internalTicket[0] = new cTicket().new zTicket();
            internalTicket[0].Initialize("main");
        }
        if (internalTicket[1] == null) {
            internalTicket[1] = new cTicket().new zTicket();
            internalTicket[1].Initialize("training");
        }
    }

    /**
     * A missing CAJA setting is saved as "01" before use. If the caja already has a parte with a
     * null or empty FechaCierre, nothing is inserted, so this call never adds a second open one.
     */
    public static void Create_Parte_Caja(Boolean Training) {
        String CAJA = gsConfigData.GetConfig("CAJA", "CAJA");
        if (!pBasics.isNotNullAndEmpty(CAJA)) {
            gsConfigData.SetConfig("CAJA", "CAJA", "01");
            CAJA = "01";
        }
        gsGenericDataSource gds_CabeceraParte = new gsGenericDataSource(null);
        if (!Training.booleanValue()) {
            gds_CabeceraParte.setConnectionId("main");
        } else {
            gds_CabeceraParte.setConnectionId("training");
        }
        gds_CabeceraParte.setQuery("SELECT * FROM td_CabecerasParte where Caja = '" + pBasics.Normalize(CAJA) + "' and (FechaCierre is null or FechaCierre = '')");
        gds_CabeceraParte.ActivateDataConnection(Boolean.valueOf(false));
        if (gds_CabeceraParte.GetCursor().getCursor().getCount() > 0) {
            gds_CabeceraParte.CloseDataConnection();
            gds_CabeceraParte.Destroy();
            return;
        }
        ContentValues newValues = new ContentValues();
        newValues.put("Caja", CAJA);
        // The code comes from NextParte for this caja and connection. New partes start with Estado
        // "P".
        newValues.put("Codigo", NextParte(CAJA, Training));
        newValues.put("FechaApertura", pBasics.getFieldFromDate(new Date()));
        newValues.put("Estado", "P");
        gds_CabeceraParte.Insert("td_CabecerasParte", newValues);
        gds_CabeceraParte.CloseDataConnection();
        gds_CabeceraParte.Destroy();
    }

    /**
     * Returns the Codigo of the first open parte for the caja, creating one if none is open, or 0
     * if there is still none. The "01" default is not saved here, but Create_Parte_Caja saves it.
     */
    public static int Get_Parte_Caja_Open(Boolean Training) {
        int PARTE = 0;
        String CAJA = gsConfigData.GetConfig("CAJA", "CAJA");
        if (!pBasics.isNotNullAndEmpty(CAJA)) {
            CAJA = "01";
        }
        gsGenericDataSource gds_CabeceraParte = new gsGenericDataSource(null);
        if (!Training.booleanValue()) {
            gds_CabeceraParte.setConnectionId("main");
        } else {
            gds_CabeceraParte.setConnectionId("training");
        }
        gds_CabeceraParte.setQuery("SELECT * FROM td_CabecerasParte where Caja = '" + pBasics.Normalize(CAJA) + "' and (FechaCierre is null or FechaCierre = '')");
        gds_CabeceraParte.ActivateDataConnection(Boolean.valueOf(false));
        if (gds_CabeceraParte.GetCursor().getCursor().getCount() > 0) {
            gds_CabeceraParte.GetCursor().getCursor().moveToFirst();
            PARTE = gds_CabeceraParte.GetCursor().getCursor().getInt(gds_CabeceraParte.GetCursor().getCursor().getColumnIndex("Codigo"));
            gds_CabeceraParte.CloseDataConnection();
            gds_CabeceraParte.Destroy();
        } else {
            Create_Parte_Caja(Training);
            // The same source is reactivated to rerun the query and pick up the row just inserted.
            gds_CabeceraParte.ActivateDataConnection(Boolean.valueOf(false));
            if (gds_CabeceraParte.GetCursor().getCursor().getCount() > 0) {
                gds_CabeceraParte.GetCursor().getCursor().moveToFirst();
                PARTE = gds_CabeceraParte.GetCursor().getCursor().getInt(gds_CabeceraParte.GetCursor().getCursor().getColumnIndex("Codigo"));
                gds_CabeceraParte.CloseDataConnection();
                gds_CabeceraParte.Destroy();
            } else {
                gds_CabeceraParte.CloseDataConnection();
                gds_CabeceraParte.Destroy();
            }
        }
        return PARTE;
    }


	public static class CBARPORPESOINFO
	{
		public Boolean isValid = false;
		public String codigo = null;
		public Float unidades = null;
		public Float precio = null;
    }
	
	/**
	 * Only 13-character strings with a correct check digit are decoded. Anything else, including
	 * null, non-digits or a prefix outside 20 to 29, returns an object with isValid false.
	 * Exceptions are swallowed, so callers must check isValid rather than catch errors.
	 */
	public static CBARPORPESOINFO descomponeCodigoBarras(String CODIGO){
		CBARPORPESOINFO RR = new CBARPORPESOINFO();
		
		if (CODIGO == null) return RR;
		if (CODIGO.length() != 13) return RR;

		try {
			String UCKD = CalculateChecksumDigit(CODIGO.substring(0, 12));
			
			if (!pBasics.isEquals(UCKD, CODIGO.substring(12,13))) return RR;

			try {
				switch (Integer.parseInt(CODIGO.substring(0,2)))
				{
					case  20:
						case  21:
						case  22:
						case  23:
						case  24:
							
							RR.isValid = true;
							// Digits 3 to 7 are the article code, with leading zeros removed. The
							// lookahead keeps one zero, so "00000" becomes "0", not "", and
							// "01234" becomes "1234".
							RR.codigo = CODIGO.substring(2,7).replaceFirst("^0+(?!$)", "");
							// Digits 8 to 12 are a price in hundredths: "01250" gives 12.50. The
							// unidades field stays null.
							RR.precio = Float.valueOf(CODIGO.substring(7,12))/100f;
							
							break;
					case  25:
						case  27:
						case  29:

							RR.isValid = true;
							RR.codigo = CODIGO.substring(2,7).replaceFirst("^0+(?!$)", "");
							// For prefixes 25, 27 and 29, digits 8 to 12 are a quantity in
							// thousandths: "01250" gives 1.25. The precio field stays null.
							RR.unidades = Float.valueOf(CODIGO.substring(7,12))/1000f;
							
							break;
					case  26:
						case  28:

							RR.isValid = true;
							RR.codigo = CODIGO.substring(2,7).replaceFirst("^0+(?!$)", "");
							RR.precio = Float.valueOf(CODIGO.substring(7,12))/100f;
							
							break;
				}
			} catch(Exception EE){
				
			}
		} catch(Exception EE){
			
		}

		return RR;

	}
	
	/**
	 * EAN-13 check digit of 12 digits. Even 1-based positions weigh 3 and odd ones weigh 1. For
	 * "400638133393" the odd positions sum to 20 and the even ones to 23*3=69, so the total is 89
	 * and the result is (10-9)%10 = 1. A non-digit throws NumberFormatException.
	 */
	private static String CalculateChecksumDigit(String CODIGO){


		String sTemp = CODIGO;
		int iSum = 0;
		int iDigit = 0;

		// Calculate the checksum digit here.
		for (int i = sTemp.length(); i >= 1; i--)
		{
			iDigit = Integer.parseInt(sTemp.substring(i - 1, i));
			if (i % 2 == 0)
			{
				iSum += iDigit * 3;
			}
			else
			{
				iSum += iDigit * 1;
			}
		}

		// The outer %10 turns a sum that is already a multiple of 10 into digit 0 rather than 10.
		int iCheckSum = (10 - (iSum % 10)) % 10;
		
		return String.valueOf(iCheckSum);

	}
	
	/**
	 * Records the drawer opening in the action log, under the current user and training flag, and
	 * in the system log.
	 */
	public static void AddCashDrawerOpenAction()
	{

		gsGenericDataLogger.addActionLog("CDRA", "O", cCore._CodigoUsuario, cCore._TrainingUsuario);
		
		pLogger.AddSimpleEntry(pLogger.EntryKind.System, "CASH DRAWER", "Open action");
		
	}

	/**
	 * Till code from config. It falls back to "01" when the setting is null or empty.
	 */
	public static String Get_Caja() {
		
		String CAJA = gsConfigData.GetConfig("CAJA", "CAJA");
		
		if (!pBasics.isNotNullAndEmpty(CAJA)) {
			
			CAJA = "01";
			
		}
		
		return CAJA;
		
	}

	/**
	 * Next part number for one till: max(Codigo)+1 over that till's rows. If there are none, max
	 * is NULL and the result is 1. Training parts are counted in the separate "training"
	 * connection, so the two series never share numbers.
	 */
	public static Float NextParte(String Caja, Boolean Training) {
		
		gsGenericDataSource gds_CabeceraParte = new gsGenericDataSource(null);
		
		if (!Training)
			gds_CabeceraParte.setConnectionId("main");
		else 
			gds_CabeceraParte.setConnectionId("training");
	
		gds_CabeceraParte.setQuery("SELECT max(Codigo) FROM td_CabecerasParte where Caja = '" + pBasics.Normalize(Caja) + "'");
		gds_CabeceraParte.ActivateDataConnection(false);
		
		Float numero = 0f;
		if (gds_CabeceraParte.GetCursor().getCursor().getCount()>0) {
			
			gds_CabeceraParte.GetCursor().moveToFirst();
			
			if (gds_CabeceraParte.GetCursor().getCursor().isNull(0)) {
			
				numero = 0f;
			
			} else {
			
				numero = gds_CabeceraParte.GetCursor().getCursor().getFloat(0);
			
			}
			
		} 
		
		numero = numero + 1;
		
		gds_CabeceraParte.CloseDataConnection();
		gds_CabeceraParte.Destroy();
		
		return numero;
		
	}

	/**
	 * Requires all ten static sources to be non-null. It sets them to null afterwards, so they
	 * must be assigned again before ReloadDatabaseConnections or another close.
	 */
	public static void CloseDatabaseConnections() {
		
		gds_Zonas.CloseDataConnection();
		gds_Zonas.Destroy();
		gds_Zonas = null;
		
		gds_Puestos.CloseDataConnection();
		gds_Puestos.Destroy();
		gds_Puestos = null;
		
		gds_Impuestos.CloseDataConnection();
		gds_Impuestos.Destroy();
		gds_Impuestos = null;
		
		gds_Descuentos.CloseDataConnection();
		gds_Descuentos.Destroy();
		gds_Descuentos = null;
		
		gds_Tarifas.CloseDataConnection();
		gds_Tarifas.Destroy();
		gds_Tarifas = null;
		
		gds_FormasDePago.CloseDataConnection();
		gds_FormasDePago.Destroy();
		gds_FormasDePago = null;
		
		gds_Usuarios.CloseDataConnection();
		gds_Usuarios.Destroy();
		gds_Usuarios = null;
		
		gds_Empresa.CloseDataConnection();
		gds_Empresa.Destroy();
		gds_Empresa = null;
		
		gds_TipoPackValues.CloseDataConnection();
		gds_TipoPackValues.Destroy();
		gds_TipoPackValues = null;
		
		gds_Modificadores.CloseDataConnection();
		gds_Modificadores.Destroy();
		gds_Modificadores = null;
		
	}

	/**
	 * Requeries every shared source in place. It assumes all of them have been assigned.
	 */
	public static void ReloadDatabaseConnections() {
		
		gds_Tarifas.RefreshCursor();
		gds_Descuentos.RefreshCursor();
		gds_Impuestos.RefreshCursor();
		gds_Zonas.RefreshCursor();
		gds_Puestos.RefreshCursor();
		gds_FormasDePago.RefreshCursor();
		gds_Usuarios.RefreshCursor();
		gds_Empresa.RefreshCursor();
		gds_TipoPackValues.RefreshCursor();
		gds_Modificadores.RefreshCursor();
		
	}
	
	/**
	 * Refreshes only the discounts. Use it when nothing else needs requerying.
	 */
	public static void ReloadDatabaseConnectionsMini() {
		
		gds_Descuentos.RefreshCursor();
		
	}
	
	/**
	 * Automatic tip amount, or 0 when tips are off, not in automatic mode, the ticket is null, or
	 * a config value fails to parse. For example, importe 40 and TIPS_PORCENTAJE "10" give 4.0. A
	 * ticket with fewer diners than TIPS_COMENSALES gets no tip.
	 */
	public static double GetPropina(sdTicketCabecera TICKET) {

		if (TICKET == null) return 0;
		
		if (!pBasics.isEquals(gsConfigData.GetConfig("CLNT", "TIPS_ACTIVATED"), "S")) return 0;
		
		if (!pBasics.isEquals(gsConfigData.GetConfig("CLNT", "TIPS_MANUALAUTO"), "A")) return 0;
		
		gsConfigData.GetConfig("CLNT", "TIPS_CODIGOPAGO");
		
		String PORCENTAJE_ANTERIOR = gsConfigData.GetConfig("CLNT", "TIPS_PORCENTAJE");
		
		String MESAS_ANTERIOR = gsConfigData.GetConfig("CLNT", "TIPS_SOLOMESAS");
		
		String COMENSALES_ANTERIOR = gsConfigData.GetConfig("CLNT", "TIPS_COMENSALES"); 
		
		try {

			int nCom = Integer.parseInt(COMENSALES_ANTERIOR);

			if (TICKET.getComensales().intValue()< nCom) return 0;
			
			Float F1 = TICKET.getImporte();
			
			Float F2 = Float.valueOf(PORCENTAJE_ANTERIOR);
			
			Float F3 = F1*F2/100;
			
			// A TIPS_SOLOMESAS value of "N" tips every ticket. Any other value tips only tickets
			// that have a puesto.
			if (pBasics.isEquals(MESAS_ANTERIOR, "N")) return F3;
			
			if (pBasics.isNotNullAndEmpty(TICKET.getPuesto())) return F3;

		} catch(Exception EE){
			return 0;
		}
		
		return 0;
		
	}

	public static ContentValues GetClienteByCodigo(String codigo) {

		gsGenericDataSource gds_Clientes = new gsGenericDataSource(null);
		gds_Clientes.setIsReadOnly(true);
		gds_Clientes.setConnectionId("main");
		gds_Clientes.setQuery("SELECT * FROM tm_Clientes where Codigo = '" + pBasics.Normalize(codigo) + "'");
		gds_Clientes.ActivateDataConnection(false);
				
		ContentValues RR = null;
		
		if (gds_Clientes.GetCursor().getCursor().getCount()>0) {
			
			gds_Clientes.GetCursor().moveToFirst();

			RR = pBasics.getRecord(gds_Clientes.GetCursor().getCursor());
			
		}
		
		gds_Clientes.CloseDataConnection();
		gds_Clientes.Destroy();
		
		return RR;
		
	}

	public static void clearTarifasIva() {
		
		if (TarifasIva==null) TarifasIva = new ArrayList<TarifaIva>();

		TarifasIva.clear();
		
	}

	/**
	 * Cached lookup of a rate's tax code. A rate missing from tm_Tarifas maps to "1", and that
	 * default is cached as well. Entries stay until clearTarifasIva runs, so edits to tm_Tarifas
	 * are not seen before then.
	 */
	public static String getTarifaIva(String Tarifa) {
		
		if (TarifasIva==null) TarifasIva = new ArrayList<TarifaIva>();

		for (TarifaIva TI : TarifasIva)
		{
			if (pBasics.isEquals(TI.tarifa, Tarifa)) return TI.iva;
		}
		
		gsGenericDataSource VACT1 = new gsGenericDataSource(null);
		VACT1.setConnectionId("main");
		VACT1.setQuery("SELECT * from tm_Tarifas where Codigo = '" + pBasics.Normalize(Tarifa) + "'");
		VACT1.ActivateDataConnection();
		
		Cursor THECURSOR1 = VACT1.GetCursor().getCursor();
		
		String II = "1";
		if (THECURSOR1.getCount()>0) {
			THECURSOR1.moveToFirst();
			II = VACT1.GetCursor().getString("Impuesto");

		}
		
		THECURSOR1.close();
		VACT1.CloseDataConnection();
		VACT1.Destroy();
		
		TarifaIva TIVA = new TarifaIva();
		TIVA.tarifa = Tarifa;
		TIVA.iva = II;
		
		TarifasIva.add(TIVA);
		
		return II;
		
	}

	public static void clearImpuestosIva() {

		if (ImpuestosIva==null) ImpuestosIva = new ArrayList<ImpuestoIva>();

		ImpuestosIva.clear();

	}

	/**
	 * Cached tax row by code. A missing code caches null, so later calls return null without
	 * querying again until clearImpuestosIva runs.
	 */
	public static ContentValues getImpuestoIva(String IVA) {

		if (ImpuestosIva==null) ImpuestosIva = new ArrayList<ImpuestoIva>();

		for (ImpuestoIva TI : ImpuestosIva)
		{
			if (pBasics.isEquals(TI.iva, IVA)) return TI.values;
		}

		// This local hides the static gds_Impuestos. The shared source is neither used nor closed
		// here.
		gsGenericDataSource gds_Impuestos = new gsGenericDataSource(null);
		gds_Impuestos.setIsReadOnly(true);
		gds_Impuestos.setConnectionId("main");
		gds_Impuestos.setQuery("SELECT * FROM tm_Impuestos where Codigo = '" + pBasics.Normalize(IVA) + "'");
		gds_Impuestos.ActivateDataConnection(false);

		ContentValues RR = null;

		if (gds_Impuestos.GetCursor().getCursor().getCount()>0) {

			gds_Impuestos.GetCursor().moveToFirst();

			RR = pBasics.getRecord(gds_Impuestos.GetCursor().getCursor());

		}

		gds_Impuestos.CloseDataConnection();
		gds_Impuestos.Destroy();

		ImpuestoIva TIVA = new ImpuestoIva();
		TIVA.iva = IVA;
		TIVA.values = RR;

		ImpuestosIva.add(TIVA);

		return RR;

	}

	/**
	 * Returns "N" when no article has this code. Otherwise it returns the stored PrecioLibre value
	 * unchanged.
	 */
	public static String ArticuloCanChangePrices(String codigo) {
	
		String VALOR = "N";

		gsGenericDataSource gds_Articulos = new gsGenericDataSource(null);
		gds_Articulos.setIsReadOnly(true);
		gds_Articulos.setConnectionId("main");
		gds_Articulos.setQuery("SELECT PrecioLibre FROM tm_Articulos where Codigo = '" + pBasics.Normalize(codigo) + "'");
		gds_Articulos.ActivateDataConnection(false);
								
		if (gds_Articulos.GetCursor().getCursor().getCount()>0) {

			gds_Articulos.GetCursor().moveToFirst();
			VALOR = gds_Articulos.GetCursor().getString("PrecioLibre");

		}
		
		gds_Articulos.CloseDataConnection();
		gds_Articulos.Destroy();

		return VALOR;

	}

	/**
	 * First active payment method of type 'P'. With no ORDER BY, the row chosen among several is
	 * up to the database. Returns null when there are none.
	 */
	public static ContentValues GetFirstPropina() {
		
		gsGenericDataSource gds_Articulos = new gsGenericDataSource(null);
		gds_Articulos.setIsReadOnly(true);
		gds_Articulos.setConnectionId("main");
		gds_Articulos.setQuery("SELECT * FROM tm_MediosPago where Estado = 'A' and Tipo = 'P'");
		gds_Articulos.ActivateDataConnection(false);
				
		ContentValues RR = null;
		
		if (gds_Articulos.GetCursor().getCursor().getCount()>0) {
			
			gds_Articulos.GetCursor().moveToFirst();
			
			RR = pBasics.getRecord(gds_Articulos.GetCursor().getCursor());
			
		}
		
		gds_Articulos.CloseDataConnection();
		gds_Articulos.Destroy();
		
		return RR;
		
	}

	public static ContentValues GetArticuloByCodigo(String codigo) {

		gsGenericDataSource gds_Articulos = new gsGenericDataSource(null);
		gds_Articulos.setIsReadOnly(true);
		gds_Articulos.setConnectionId("main");
		gds_Articulos.setQuery("SELECT * FROM tm_Articulos where Codigo = '" + pBasics.Normalize(codigo) + "'");
		gds_Articulos.ActivateDataConnection(false);
				
		ContentValues RR = null;
		
		if (gds_Articulos.GetCursor().getCursor().getCount()>0) {
			
			gds_Articulos.GetCursor().moveToFirst();

			RR = pBasics.getRecord(gds_Articulos.GetCursor().getCursor());
			
		}
		
		gds_Articulos.CloseDataConnection();
		gds_Articulos.Destroy();
		
		return RR;
		
	}

	public static ContentValues GetFamiliaByCodigo(String codigo) {

		gsGenericDataSource gds_Familias = new gsGenericDataSource(null);
		gds_Familias.setIsReadOnly(true);
		gds_Familias.setConnectionId("main");
		gds_Familias.setQuery("SELECT * FROM tm_Familias where Codigo = '" + pBasics.Normalize(codigo) + "'");
		gds_Familias.ActivateDataConnection(false);
				
		ContentValues RR = null;
		
		if (gds_Familias.GetCursor().getCursor().getCount()>0) {
			
			gds_Familias.GetCursor().moveToFirst();

			RR = pBasics.getRecord(gds_Familias.GetCursor().getCursor());
			
		}
		
		gds_Familias.CloseDataConnection();
		gds_Familias.Destroy();
		
		return RR;
		
	}

	public static ContentValues GetArticuloNombreByCodigo(String codigo) {
	
		gsGenericDataSource gds_Articulos = new gsGenericDataSource(null);
		gds_Articulos.setIsReadOnly(true);
		gds_Articulos.setConnectionId("main");
		gds_Articulos.setQuery("SELECT Nombre FROM tm_Articulos where Codigo = '" + pBasics.Normalize(codigo) + "'");
		gds_Articulos.ActivateDataConnection(false);
								
		ContentValues RR = null;
		
		if (gds_Articulos.GetCursor().getCursor().getCount()>0) {

			gds_Articulos.GetCursor().moveToFirst();

			RR = pBasics.getRecord(gds_Articulos.GetCursor().getCursor());

		}
		
		gds_Articulos.CloseDataConnection();
		gds_Articulos.Destroy();

		return RR;

	}

	/**
	 * Returns "" when the article is not found.
	 */
	public static String GetTipoUnidadesArticulo(String codigo) {
		
		String VALOR = "";

		gsGenericDataSource gds_Articulos = new gsGenericDataSource(null);
		gds_Articulos.setIsReadOnly(true);
		gds_Articulos.setConnectionId("main");
		gds_Articulos.setQuery("SELECT UnidadCodigo FROM tm_Articulos where Codigo = '" + pBasics.Normalize(codigo) + "'");
		gds_Articulos.ActivateDataConnection(false);
								
		if (gds_Articulos.GetCursor().getCursor().getCount()>0) {

			gds_Articulos.GetCursor().moveToFirst();
			VALOR = gds_Articulos.GetCursor().getString("UnidadCodigo");

		}
		
		gds_Articulos.CloseDataConnection();
		gds_Articulos.Destroy();

		return VALOR;

	}

	/**
	 * True only when AgeVerification is exactly "S". A missing article counts as false.
	 */
	public static boolean GetArticuloAgeVerificationByCodigo(String codigo) {
				
		gsGenericDataSource gds_Articulos = new gsGenericDataSource(null);
		gds_Articulos.setIsReadOnly(true);
		gds_Articulos.setConnectionId("main");
		gds_Articulos.setQuery("SELECT AgeVerification FROM tm_Articulos where Codigo = '" + pBasics.Normalize(codigo) + "'");
		gds_Articulos.ActivateDataConnection(false);
								
		boolean RR = false;
		
		if (gds_Articulos.GetCursor().getCursor().getCount()>0) {

			gds_Articulos.GetCursor().moveToFirst();
			if (pBasics.isEquals("S", gds_Articulos.GetCursor().getString("AgeVerification"))) RR = true;

		}
		
		gds_Articulos.CloseDataConnection();
		gds_Articulos.Destroy();

		return RR;

	}

	/**
	 * Kitchen name, or the regular Nombre when NombreCocina is empty. Returns null when the
	 * article is not found.
	 */
	public static String GetArticuloNombreCocinaByCodigo(String codigo) {
	
		gsGenericDataSource gds_Articulos = new gsGenericDataSource(null);
		gds_Articulos.setIsReadOnly(true);
		gds_Articulos.setConnectionId("main");
		gds_Articulos.setQuery("SELECT Nombre, NombreCocina FROM tm_Articulos where Codigo = '" + pBasics.Normalize(codigo) + "'");
		gds_Articulos.ActivateDataConnection(false);
								
		String RR = null;
		
		if (gds_Articulos.GetCursor().getCursor().getCount()>0) {

			gds_Articulos.GetCursor().moveToFirst();

			if (pBasics.isNotNullAndEmpty(gds_Articulos.GetCursor().getString("NombreCocina")))
				RR = gds_Articulos.GetCursor().getString("NombreCocina");
			else
				RR = gds_Articulos.GetCursor().getString("Nombre");

		}
		
		gds_Articulos.CloseDataConnection();
		gds_Articulos.Destroy();

		return RR;

	}

	public static String GetArticuloVendingCodeByCodigo(String codigo) {
	
		gsGenericDataSource gds_Articulos = new gsGenericDataSource(null);
		gds_Articulos.setIsReadOnly(true);
		gds_Articulos.setConnectionId("main");
		gds_Articulos.setQuery("SELECT VendingCode FROM tm_Articulos where Codigo = '" + pBasics.Normalize(codigo) + "'");
		gds_Articulos.ActivateDataConnection(false);
								
		String RR = null;
		
		if (gds_Articulos.GetCursor().getCursor().getCount()>0) {

			gds_Articulos.GetCursor().moveToFirst();

			RR = gds_Articulos.GetCursor().getString("VendingCode");

		}
		
		gds_Articulos.CloseDataConnection();
		gds_Articulos.Destroy();

		return RR;

	}

	/**
	 * Silenced source, and read errors are swallowed. Both a missing barcode and a failed read
	 * return null.
	 */
	public static ContentValues GetArticuloByCodigoBarras(String codigo) {
	
		gsGenericDataSource gds_Articulos = new gsGenericDataSource(null);
		gds_Articulos.setIsReadOnly(true);
		gds_Articulos.setConnectionId("main");
		gds_Articulos.setSilenced(true);
		gds_Articulos.setQuery("SELECT * FROM tm_Articulos where CodBarras = '" + pBasics.Normalize(codigo) + "'");
		gds_Articulos.ActivateDataConnection(false);
		
		ContentValues RR = null;
		
		try {
			
			if (gds_Articulos.GetCursor().getCursor().getCount()>0) {

				gds_Articulos.GetCursor().moveToFirst();

				RR = pBasics.getRecord(gds_Articulos.GetCursor().getCursor());

			}
		} catch (Exception e){
		}
		
		gds_Articulos.CloseDataConnection();
		gds_Articulos.Destroy();

		return RR;

	}

	public static boolean GetArticuloIsFavorito(String codigo) {
		
		boolean FAV = false;
		
		gsGenericDataSource gds_Articulos = new gsGenericDataSource(null);
		gds_Articulos.setConnectionId("main");
		gds_Articulos.setQuery("SELECT * FROM tm_Articulos where Codigo = '" + pBasics.Normalize(codigo) + "'");
		gds_Articulos.ActivateDataConnection(false);
								
		if (gds_Articulos.GetCursor().getCursor().getCount() > 0) {

			gds_Articulos.GetCursor().moveToFirst();

			FAV = pBasics.isEquals(gds_Articulos.GetCursor().getString("Favorito"), "S");

		}
		
		gds_Articulos.CloseDataConnection();
		gds_Articulos.Destroy();

		return FAV;

	}

	/**
	 * Commercial name from the first t0_Empresa row, or "" when the table is empty.
	 */
	public static String GetEmpresaNombreComercial(){
		String resultado = "";			

		gsGenericDataSource gds_Empresa = new gsGenericDataSource(null);
		gds_Empresa.setConnectionId("main");
		gds_Empresa.setIsReadOnly(true);
		gds_Empresa.setQuery("SELECT * from t0_Empresa");
		gds_Empresa.ActivateDataConnection();

		Cursor CurrentEmpresa = gds_Empresa.GetCursor().getCursor();

		if (CurrentEmpresa.getCount()>0) {

			CurrentEmpresa.moveToFirst();

			resultado = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NombreComercial"));

		}

		if (gds_Empresa!=null) {
			gds_Empresa.CloseDataConnection();
			gds_Empresa.Destroy();
		}
		
		return resultado;
	}

    public static String GetEmpresaExtended() {
        String resultado = "";
        gsGenericDataSource gds_Empresa = new gsGenericDataSource(null);
        gds_Empresa.setConnectionId("main");
        gds_Empresa.setIsReadOnly(true);
        gds_Empresa.setQuery("SELECT * from t0_Empresa");
        gds_Empresa.ActivateDataConnection();
        Cursor CurrentEmpresa = gds_Empresa.GetCursor().getCursor();

        if (CurrentEmpresa.getCount() > 0) {
            CurrentEmpresa.moveToFirst();

            resultado = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NombreComercial")) + "\r\n\r\n" +

                    CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Direccion")) + "\r\n" +
                    CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("CPostal")) + " \u00b7 " +
                    CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Poblacion")) + "\r\n" +
                    CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Direccion")) + "\r\n\r\n";

        }

        if (gds_Empresa != null) {
            gds_Empresa.CloseDataConnection();
            gds_Empresa.Destroy();
        }
        return resultado;
    }

    public static String GetEmpresaDireccion() {
        String resultado = "";
        gsGenericDataSource gds_Empresa = new gsGenericDataSource(null);
        gds_Empresa.setConnectionId("main");
        gds_Empresa.setIsReadOnly(true);
        gds_Empresa.setQuery("SELECT * from t0_Empresa");
        gds_Empresa.ActivateDataConnection();
        Cursor CurrentEmpresa = gds_Empresa.GetCursor().getCursor();

        if (CurrentEmpresa.getCount() > 0) {
            CurrentEmpresa.moveToFirst();

            resultado = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Direccion")) + " \u00b7 " +
                    CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("CPostal")) + " \u00b7 " +
                    CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Poblacion"));

        }

        if (gds_Empresa != null) {
            gds_Empresa.CloseDataConnection();
            gds_Empresa.Destroy();
        }
        return resultado;
    }

    public static boolean GetArticuloModificadoresObligatorios(String codigo) {
        boolean FAV = false;
        gsGenericDataSource gds_Articulos = new gsGenericDataSource(null);
        gds_Articulos.setConnectionId("main");
        gds_Articulos.setQuery("SELECT * FROM tm_Articulos where Codigo = '" + pBasics.Normalize(codigo) + "'");
        gds_Articulos.ActivateDataConnection(false);
        if (gds_Articulos.GetCursor().getCursor().getCount() > 0) {
            gds_Articulos.GetCursor().moveToFirst();

            if (pBasics.isEquals(gds_Articulos.GetCursor().getString("FuerzaModificadores"), "S")) {
                FAV = true;
            }
        }
        gds_Articulos.CloseDataConnection();
        gds_Articulos.Destroy();
        return FAV;
    }

    public static boolean GetArticuloSuplementosObligatorios(String codigo) {
        boolean FAV = false;
        gsGenericDataSource gds_Articulos = new gsGenericDataSource(null);
        gds_Articulos.setConnectionId("main");
        gds_Articulos.setQuery("SELECT * FROM tm_Articulos where Codigo = '" + pBasics.Normalize(codigo) + "'");
        gds_Articulos.ActivateDataConnection(false);
        if (gds_Articulos.GetCursor().getCursor().getCount() > 0) {
            gds_Articulos.GetCursor().moveToFirst();

            if (pBasics.isEquals(gds_Articulos.GetCursor().getString("FuerzaSuplementos"), "S")) {
                FAV = true;
            }
        }
        gds_Articulos.CloseDataConnection();
        gds_Articulos.Destroy();
        return FAV;
    }

    public static ContentValues SetArticuloActivarFavorito(String codigo) {
        gsGenericDataSource gds_Articulos = new gsGenericDataSource(null);
        gds_Articulos.setConnectionId("main");
        gds_Articulos.setQuery("SELECT * FROM tm_Articulos where Codigo = '" + pBasics.Normalize(codigo) + "'");
        gds_Articulos.ActivateDataConnection(false);
        ContentValues RR = null;
        if (gds_Articulos.GetCursor().getCursor().getCount() > 0) {
            gds_Articulos.GetCursor().moveToFirst();

            RR = pBasics.getRecord(gds_Articulos.GetCursor().getCursor());

            RR.put("Favorito", "S");

            gds_Articulos.Modify("tm_Articulos", RR, "Codigo=?", new String[]{codigo});
        }
        gds_Articulos.CloseDataConnection();
        gds_Articulos.Destroy();
        return RR;
    }

    public static ContentValues SetArticuloDesactivarFavorito(String codigo) {
        gsGenericDataSource gds_Articulos = new gsGenericDataSource(null);
        gds_Articulos.setConnectionId("main");
        gds_Articulos.setQuery("SELECT * FROM tm_Articulos where Codigo = '" + pBasics.Normalize(codigo) + "'");
        gds_Articulos.ActivateDataConnection(false);
        ContentValues RR = null;
        if (gds_Articulos.GetCursor().getCursor().getCount() > 0) {
            gds_Articulos.GetCursor().moveToFirst();

            RR = pBasics.getRecord(gds_Articulos.GetCursor().getCursor());

            RR.put("Favorito", "N");

            gds_Articulos.Modify("tm_Articulos", RR, "Codigo=?", new String[]{codigo});
        }
        gds_Articulos.CloseDataConnection();
        gds_Articulos.Destroy();
        return RR;
    }

    public static ContentValues SetArticuloUVendidas(String codigo, Float unidades) {
        gsGenericDataSource gds_Articulos = new gsGenericDataSource(null);
        gds_Articulos.setConnectionId("main");
        gds_Articulos.setQuery("SELECT * FROM tm_Articulos where Codigo = '" + pBasics.Normalize(codigo) + "'");
        gds_Articulos.ActivateDataConnection(false);
        ContentValues RR = null;
        if (gds_Articulos.GetCursor().getCursor().getCount() > 0) {
            gds_Articulos.GetCursor().moveToFirst();

            RR = pBasics.getRecord(gds_Articulos.GetCursor().getCursor());

            Float actual = 0f;
            if (RR.getAsLong("UVendidas") == null) {
                actual = 0f;
            } else {
                actual = RR.getAsFloat("UVendidas");
            }
            actual += unidades;

            RR.put("UVendidas", actual);

            gds_Articulos.Modify("tm_Articulos", RR, "Codigo=?", new String[]{codigo});
        }
        gds_Articulos.CloseDataConnection();
        gds_Articulos.Destroy();
        return RR;
    }

    public static ContentValues GetClienteByTarjeta(String tarjeta) {
        gsGenericDataSource gds_Clientes = new gsGenericDataSource(null);
        gds_Clientes.setIsReadOnly(true);
        gds_Clientes.setConnectionId("main");
        gds_Clientes.setQuery("SELECT * FROM tm_Clientes where CodigoTarjeta = '" + pBasics.Normalize(tarjeta) + "'");
        gds_Clientes.ActivateDataConnection(false);
        ContentValues RR = null;
        if (gds_Clientes.GetCursor().getCursor().getCount() > 0) {
            gds_Clientes.GetCursor().moveToFirst();

            RR = pBasics.getRecord(gds_Clientes.GetCursor().getCursor());

        }
        gds_Clientes.CloseDataConnection();
        gds_Clientes.Destroy();
        return RR;
    }

    public static ContentValues GetTarifaByCodigo(String codigo) {
        gsGenericDataSource gds_Tarifas = new gsGenericDataSource(null);
        gds_Tarifas.setIsReadOnly(true);
        gds_Tarifas.setConnectionId("main");
        gds_Tarifas.setQuery("SELECT * FROM tm_Tarifas where Codigo = '" + pBasics.Normalize(codigo) + "'");
        gds_Tarifas.ActivateDataConnection(false);
        ContentValues RR = null;
        if (gds_Tarifas.GetCursor().getCursor().getCount() > 0) {
            gds_Tarifas.GetCursor().moveToFirst();

            RR = pBasics.getRecord(gds_Tarifas.GetCursor().getCursor());

        }
        gds_Tarifas.CloseDataConnection();
        gds_Tarifas.Destroy();
        return RR;
    }

    public static ContentValues GetTarifaByZona(String codigo) {
        ContentValues CV = null;
        if (pBasics.isNotNullAndEmpty(codigo)) {
            gsGenericDataSource gds_Zonas = new gsGenericDataSource(null);
            gds_Zonas.setIsReadOnly(true);
            gds_Zonas.setConnectionId("main");
            gds_Zonas.setQuery("SELECT * FROM tm_Zonas where Codigo = '" + pBasics.Normalize(codigo) + "'");
            gds_Zonas.ActivateDataConnection(false);
            String TARIFA = "";
            if (gds_Zonas.GetCursor().getCursor().getCount() > 0) {
                gds_Zonas.GetCursor().moveToFirst();


                TARIFA = gds_Zonas.GetCursor().getString("Tarifa");
            }
            gds_Zonas.CloseDataConnection();
            gds_Zonas.Destroy();
            CV = GetTarifaByCodigo(TARIFA);
        } else {
            String AA = gsConfigData.GetConfig("CLNT", "TARIFAPORDEFECTO");
            if (pBasics.isNotNullAndEmpty(AA)) {
                CV = GetTarifaByCodigo(AA);
            } else {

                gsGenericDataSource gds_Zonas = new gsGenericDataSource(null);
                gds_Zonas.setIsReadOnly(true);
                gds_Zonas.setConnectionId("main");
                gds_Zonas.setQuery("SELECT * FROM tm_Tarifas where Tipo = '1' and Estado = 'A' order by Codigo");
                gds_Zonas.ActivateDataConnection(false);
                CV = null;
                if (gds_Zonas.GetCursor().getCursor().getCount() > 0) {
                    gds_Zonas.GetCursor().moveToFirst();
                    CV = pBasics.getRecord(gds_Zonas.GetCursor().getCursor());
                }
                gds_Zonas.CloseDataConnection();
                gds_Zonas.Destroy();

            }
        }
        return CV;
    }

    public static ContentValues GetDescuentoByCodigo(String codigo) {
        gsGenericDataSource gds_Descuentos = new gsGenericDataSource(null);
        gds_Descuentos.setIsReadOnly(true);
        gds_Descuentos.setConnectionId("main");
        gds_Descuentos.setQuery("SELECT * FROM tm_Descuentos where Codigo = '" + pBasics.Normalize(codigo) + "'");
        gds_Descuentos.ActivateDataConnection(false);
        ContentValues RR = null;
        if (gds_Descuentos.GetCursor().getCursor().getCount() > 0) {
            gds_Descuentos.GetCursor().moveToFirst();

            RR = pBasics.getRecord(gds_Descuentos.GetCursor().getCursor());

        }
        gds_Descuentos.CloseDataConnection();
        gds_Descuentos.Destroy();
        return RR;
    }

    public static ContentValues GetImpuestoByCodigo(String codigo) {
        gsGenericDataSource gds_Impuestos = new gsGenericDataSource(null);
        gds_Impuestos.setIsReadOnly(true);
        gds_Impuestos.setConnectionId("main");
        gds_Impuestos.setQuery("SELECT * FROM tm_Impuestos where Codigo = '" + pBasics.Normalize(codigo) + "'");
        gds_Impuestos.ActivateDataConnection(false);
        ContentValues RR = null;
        if (gds_Impuestos.GetCursor().getCursor().getCount() > 0) {
            gds_Impuestos.GetCursor().moveToFirst();

            RR = pBasics.getRecord(gds_Impuestos.GetCursor().getCursor());

        }
        gds_Impuestos.CloseDataConnection();
        gds_Impuestos.Destroy();
        return RR;
    }

    public static String GetNombreImpuesto(String codigo) {
        ContentValues CV = GetImpuestoByCodigo(codigo);
        if (CV != null)
            return CV.getAsString("Nombre");
        else
            return "";
    }

    public static ContentValues GetMedioPagoByCodigo(String codigo) {
        gsGenericDataSource gds_MediosPago = new gsGenericDataSource(null);
        gds_MediosPago.setIsReadOnly(true);
        gds_MediosPago.setConnectionId("main");
        gds_MediosPago.setQuery("SELECT * FROM tm_MediosPago where Codigo = '" + pBasics.Normalize(codigo) + "'");
        gds_MediosPago.ActivateDataConnection(false);
        ContentValues RR = null;
        if (gds_MediosPago.GetCursor().getCursor().getCount() > 0) {
            gds_MediosPago.GetCursor().moveToFirst();

            RR = pBasics.getRecord(gds_MediosPago.GetCursor().getCursor());

        }
        gds_MediosPago.CloseDataConnection();
        gds_MediosPago.Destroy();
        return RR;
    }

    public static String GetTipoMedioPagoByCodigo(String codigo) {
        gsGenericDataSource gds_MediosPago = new gsGenericDataSource(null);
        gds_MediosPago.setIsReadOnly(true);
        gds_MediosPago.setConnectionId("main");
        gds_MediosPago.setQuery("SELECT * FROM tm_MediosPago where Codigo = '" + pBasics.Normalize(codigo) + "'");
        gds_MediosPago.ActivateDataConnection(false);
        String RR = null;
        if (gds_MediosPago.GetCursor().getCursor().getCount() > 0) {
            gds_MediosPago.GetCursor().moveToFirst();

            RR = gds_MediosPago.GetCursor().getString("Tipo");

        }
        gds_MediosPago.CloseDataConnection();
        gds_MediosPago.Destroy();
        return RR;
    }

    public static String GetNombreMedioPagoByCodigo(String codigo) {
        gsGenericDataSource gds_MediosPago = new gsGenericDataSource(null);
        gds_MediosPago.setIsReadOnly(true);
        gds_MediosPago.setConnectionId("main");
        gds_MediosPago.setQuery("SELECT * FROM tm_MediosPago where Codigo = '" + pBasics.Normalize(codigo) + "'");
        gds_MediosPago.ActivateDataConnection(false);
        String RR = null;
        if (gds_MediosPago.GetCursor().getCursor().getCount() > 0) {
            gds_MediosPago.GetCursor().moveToFirst();

            RR = gds_MediosPago.GetCursor().getString("Nombre");

        }
        gds_MediosPago.CloseDataConnection();
        gds_MediosPago.Destroy();
        return RR;
    }

    public static ContentValues GetUsuarioByCodigo(String codigo) {
        gsGenericDataSource gds_Usuarios = new gsGenericDataSource(null);
        gds_Usuarios.setIsReadOnly(true);
        gds_Usuarios.setConnectionId("main");
        gds_Usuarios.setQuery("SELECT * FROM ts_Usuarios where Codigo = '" + pBasics.Normalize(codigo) + "'");
        gds_Usuarios.ActivateDataConnection(false);
        ContentValues RR = null;
        if (gds_Usuarios.GetCursor().getCursor().getCount() > 0) {
            gds_Usuarios.GetCursor().moveToFirst();

            RR = pBasics.getRecord(gds_Usuarios.GetCursor().getCursor());

        }
        gds_Usuarios.CloseDataConnection();
        gds_Usuarios.Destroy();
        return RR;
    }

    public static ContentValues GetUsuarioByTarjeta(String codigo) {

        ContentValues RR = null;
        if (codigo != null) {
            String s = codigo.replace("\r", "");

            gsGenericDataSource gds_Usuarios = new gsGenericDataSource(null);
            gds_Usuarios.setIsReadOnly(true);
            gds_Usuarios.setConnectionId("main");
            gds_Usuarios.setQuery("SELECT * FROM ts_Usuarios where CodigoTarjeta = '" + pBasics.Normalize(s) + "'");
            gds_Usuarios.ActivateDataConnection(false);
            if (gds_Usuarios.GetCursor().getCursor().getCount() > 0) {
                gds_Usuarios.GetCursor().moveToFirst();

                RR = pBasics.getRecord(gds_Usuarios.GetCursor().getCursor());

            }
            gds_Usuarios.CloseDataConnection();
            gds_Usuarios.Destroy();
        }
        return RR;
    }

    public static ContentValues GetGrupoProduccionByCodigo(String codigo) {
        gsGenericDataSource gds_GruposProduccion = new gsGenericDataSource(null);
        gds_GruposProduccion.setIsReadOnly(true);
        gds_GruposProduccion.setConnectionId("main");
        gds_GruposProduccion.setQuery("SELECT * FROM tm_GruposProduccion where Codigo = '" + pBasics.Normalize(codigo) + "'");
        gds_GruposProduccion.ActivateDataConnection(false);
        ContentValues RR = null;
        if (gds_GruposProduccion.GetCursor().getCursor().getCount() > 0) {
            gds_GruposProduccion.GetCursor().moveToFirst();

            RR = pBasics.getRecord(gds_GruposProduccion.GetCursor().getCursor());

        }
        gds_GruposProduccion.CloseDataConnection();
        gds_GruposProduccion.Destroy();
        return RR;
    }

    public static ContentValues GetPuestoByCodigo(String zona, String mesa) {
        ContentValues RR = null;
        if (pBasics.isNotNullAndEmpty(zona) || pBasics.isNotNullAndEmpty(mesa)) {

            gsGenericDataSource gds_Puestos1 = new gsGenericDataSource(null);
            gds_Puestos1.setConnectionId("main");
            gds_Puestos1.setQuery("SELECT * FROM tm_PuestosConsumo where Zona_Codigo = '" + pBasics.Normalize(zona) + "' and Codigo = '" + pBasics.Normalize(mesa) + "'");
            gds_Puestos1.ActivateDataConnection(false);
            if (gds_Puestos1.GetCursor().getCursor().getCount() > 0) {
                gds_Puestos1.GetCursor().moveToFirst();

                RR = pBasics.getRecord(gds_Puestos1.GetCursor().getCursor());


            }
            gds_Puestos1.CloseDataConnection();
            gds_Puestos1.Destroy();
        }


        return RR;
    }

    public static ContentValues GetPuestoByCodigo(String mesa) {
        gsGenericDataSource gds_Puestos1 = new gsGenericDataSource(null);
        gds_Puestos1.setConnectionId("main");
        gds_Puestos1.setQuery("SELECT * FROM tm_PuestosConsumo where Codigo = '" + pBasics.Normalize(mesa) + "'");
        gds_Puestos1.ActivateDataConnection(false);
        ContentValues RR = null;
        if (gds_Puestos1.GetCursor().getCursor().getCount() > 0) {
            gds_Puestos1.GetCursor().moveToFirst();

            RR = pBasics.getRecord(gds_Puestos1.GetCursor().getCursor());

        }
        gds_Puestos1.CloseDataConnection();
        gds_Puestos1.Destroy();
        return RR;
    }

    public static ContentValues GetZonaByCodigo(String zona) {
        gsGenericDataSource gds_Puestos1 = new gsGenericDataSource(null);
        gds_Puestos1.setConnectionId("main");
        gds_Puestos1.setQuery("SELECT * FROM tm_Zonas where Codigo = '" + pBasics.Normalize(zona) + "'");
        gds_Puestos1.ActivateDataConnection(false);
        ContentValues RR = null;
        if (gds_Puestos1.GetCursor().getCursor().getCount() > 0) {
            gds_Puestos1.GetCursor().moveToFirst();

            RR = pBasics.getRecord(gds_Puestos1.GetCursor().getCursor());

        }
        gds_Puestos1.CloseDataConnection();
        gds_Puestos1.Destroy();
        return RR;
    }

    public static ArrayList<ContentValues> GetZonasByCodigoPuesto(String mesa) {
        gsGenericDataSource gds_Puestos1 = new gsGenericDataSource(null);
        gds_Puestos1.setConnectionId("main");
        gds_Puestos1.setQuery("SELECT * FROM tm_PuestosConsumo where Codigo = '" + pBasics.Normalize(mesa) + "'");
        gds_Puestos1.ActivateDataConnection(false);
        ArrayList<ContentValues> CV = new ArrayList<ContentValues>();
        if (gds_Puestos1.GetCursor().getCursor().getCount() > 0) {
            gds_Puestos1.GetCursor().moveToFirst();
            while (!gds_Puestos1.GetCursor().getCursor().isAfterLast()) {
                CV.add(GetZonaByCodigo(gds_Puestos1.GetCursor().getString("Zona_Codigo")));
                gds_Puestos1.GetCursor().moveToNext();
            }

        }
        gds_Puestos1.CloseDataConnection();
        gds_Puestos1.Destroy();
        return CV;
    }

    public static ContentValues GetTipoPackByCodigo(String tipo, String pack) {
        gsGenericDataSource gds_TipoPackValues1 = new gsGenericDataSource(null);
        gds_TipoPackValues1.setConnectionId("main");
        gds_TipoPackValues1.setQuery("SELECT * FROM t0_PacksValores where Codigo_Pack = '" + pBasics.Normalize(tipo) + "' and Codigo = '" + pBasics.Normalize(pack) + "'");
        gds_TipoPackValues1.ActivateDataConnection(false);
        ContentValues RR = null;
        if (gds_TipoPackValues1.GetCursor().getCursor().getCount() > 0) {
            gds_TipoPackValues1.GetCursor().moveToFirst();

            RR = pBasics.getRecord(gds_TipoPackValues1.GetCursor().getCursor());

        }
        gds_TipoPackValues1.CloseDataConnection();
        gds_TipoPackValues1.Destroy();
        return RR;
    }

    private static String sqlLiteral(String value)
    {
        // Quotes the value and doubles any embedded single quote, so O'Brien becomes 'O''Brien'. A
        // null code turns into the quoted text null, not SQL NULL, so it only matches a row whose
        // code is literally that text.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /*
     * Obtiene el modificador del valor indicado
     */
    public static ContentValues GetModificadorByCodigo(String modificador, String valor)
    {
        // Stays null when no row matches both the modifier and the value code, so callers must
        // check for null.
        ContentValues RR = null;

        gsGenericDataSource MODIFICADORES = new gsGenericDataSource(null);

        MODIFICADORES.setConnectionId("main");
        MODIFICADORES.setQuery("SELECT * FROM t0_ModificadoresValores where Codigo_Modificador = " + sqlLiteral(modificador) + " and Codigo = " + sqlLiteral(valor));
        MODIFICADORES.ActivateDataConnection(false);
        if (MODIFICADORES.GetCursor().getCursor().getCount() > 0) {
            MODIFICADORES.GetCursor().moveToFirst();
            RR = pBasics.getRecord(MODIFICADORES.GetCursor().getCursor());
        }
        MODIFICADORES.CloseDataConnection();
        MODIFICADORES.Destroy();

        return RR;
    }

    /**
     * Returns an empty string when no payment method has this code.
     */
    public static String getNombreMedio(String MEDIO)
    {
        String NOMBRE="";

        gsGenericDataSource gdtMedios = new gsGenericDataSource(null);

        gdtMedios.setConnectionId("main");
        gdtMedios.setQuery("SELECT * FROM tm_MediosPago where Codigo =" + sqlLiteral(MEDIO));
        gdtMedios.ActivateDataConnection();

        Cursor THECURSOR_U = gdtMedios.GetCursor().getCursor();
        // On an empty cursor moveToFirst just fails. The row count, not the move, decides whether
        // a column is read.
        THECURSOR_U.moveToFirst();
        if (THECURSOR_U.getCount() > 0) {
            NOMBRE = THECURSOR_U.getString(THECURSOR_U.getColumnIndex("Nombre"));
        }
        THECURSOR_U.close();

        gdtMedios.CloseDataConnection();
        gdtMedios.Destroy();

        return NOMBRE;
    }

    /*proceso para obtener la descripcion del descuento cabecera*/
    public static String getNombreDescuento(String DESCUENTO)
    {
        // Stays empty when no discount has this code.
        String NOMBRE="";

        gsGenericDataSource gdtDescuentos = new gsGenericDataSource(null);

        gdtDescuentos.setConnectionId("main");
        gdtDescuentos.setQuery("SELECT * FROM tm_Descuentos where Codigo =" + sqlLiteral(DESCUENTO));
        gdtDescuentos.ActivateDataConnection();

        Cursor THECURSOR_U = gdtDescuentos.GetCursor().getCursor();
        THECURSOR_U.moveToFirst();
        if (THECURSOR_U.getCount() > 0) {
            NOMBRE = THECURSOR_U.getString(THECURSOR_U.getColumnIndex("Nombre"));
        }
        THECURSOR_U.close();

        gdtDescuentos.CloseDataConnection();
        gdtDescuentos.Destroy();

        return NOMBRE;
    }



    public static String getImprimirMedio(String MEDIO)
    {
        String TIPO = "";

        gsGenericDataSource gdtMedios = new gsGenericDataSource(null);

        gdtMedios.setIsReadOnly(true);
        gdtMedios.setConnectionId("main");
        gdtMedios.setQuery("SELECT * FROM tm_MediosPago where Codigo =" + sqlLiteral(MEDIO));
        gdtMedios.ActivateDataConnection();

        Cursor THECURSOR_U = gdtMedios.GetCursor().getCursor();
        THECURSOR_U.moveToFirst();
        if (THECURSOR_U.getCount() > 0) {
            TIPO = THECURSOR_U.getString(THECURSOR_U.getColumnIndex("Imprimir"));
        }
        THECURSOR_U.close();

        gdtMedios.CloseDataConnection();
        gdtMedios.Destroy();

        return TIPO;
    }

    public static String getTipoMedio(String MEDIO)
    {
        String TIPO="";

        gsGenericDataSource gdtMedios = new gsGenericDataSource(null);

        gdtMedios.setIsReadOnly(true);
        gdtMedios.setConnectionId("main");
        gdtMedios.setQuery("SELECT * FROM tm_MediosPago where Codigo =" + sqlLiteral(MEDIO));
        gdtMedios.ActivateDataConnection();

        Cursor THECURSOR_U = gdtMedios.GetCursor().getCursor();
        THECURSOR_U.moveToFirst();
        if (THECURSOR_U.getCount() > 0) {
            TIPO = THECURSOR_U.getString(THECURSOR_U.getColumnIndex("Tipo"));
        }
        THECURSOR_U.close();

        gdtMedios.CloseDataConnection();
        gdtMedios.Destroy();

        return TIPO;
    }


    /**
     * Returns an empty string for an unknown user code.
     */
    public static String getNombreUsuario(String USUARIO)
    {
        String NOMBRE="";

        gsGenericDataSource gdtMediosUsuarios = new gsGenericDataSource(null);

        gdtMediosUsuarios.setConnectionId("main");
        gdtMediosUsuarios.setIsReadOnly(true);
        gdtMediosUsuarios.setQuery("SELECT * FROM ts_Usuarios where Codigo =" + sqlLiteral(USUARIO));
        gdtMediosUsuarios.ActivateDataConnection();

        Cursor THECURSOR_U = gdtMediosUsuarios.GetCursor().getCursor();
        THECURSOR_U.moveToFirst();
        if (THECURSOR_U.getCount() > 0) {
            NOMBRE = THECURSOR_U.getString(THECURSOR_U.getColumnIndex("Nombre"));
        }
        THECURSOR_U.close();

        gdtMediosUsuarios.CloseDataConnection();
        gdtMediosUsuarios.Destroy();

        return NOMBRE;
    }

    /**
     * False when the user is not found or TipoAcceso is "N". Any other access type, including an
     * empty one, counts as training.
     */
    public static boolean getTrainingUsuario(String USUARIO)
    {
        String NOMBRE="";
        boolean ISTRAINING=false;

        gsGenericDataSource gdtMediosUsuarios = new gsGenericDataSource(null);

        gdtMediosUsuarios.setConnectionId("main");
        gdtMediosUsuarios.setQuery("SELECT * FROM ts_Usuarios where Codigo =" + sqlLiteral(USUARIO));
        gdtMediosUsuarios.ActivateDataConnection();

        Cursor THECURSOR_U = gdtMediosUsuarios.GetCursor().getCursor();
        THECURSOR_U.moveToFirst();
        if (THECURSOR_U.getCount() > 0) {
        	NOMBRE = THECURSOR_U.getString(THECURSOR_U.getColumnIndex("TipoAcceso"));
        	if(pBasics.isEquals("N", NOMBRE))
        		ISTRAINING=false;
        	else
        		ISTRAINING=true;        	
        }
        THECURSOR_U.close();

        gdtMediosUsuarios.CloseDataConnection();
        gdtMediosUsuarios.Destroy();

        return ISTRAINING;
    }
    
    public static String getSSOCUsuario(String USUARIO)
    {
        String NOMBRE="";

        gsGenericDataSource gdtMediosUsuarios = new gsGenericDataSource(null);

        gdtMediosUsuarios.setIsReadOnly(true);
        gdtMediosUsuarios.setConnectionId("main");
        gdtMediosUsuarios.setQuery("SELECT * FROM ts_Usuarios where Codigo =" + sqlLiteral(USUARIO));
        gdtMediosUsuarios.ActivateDataConnection();

        Cursor THECURSOR_U = gdtMediosUsuarios.GetCursor().getCursor();
        THECURSOR_U.moveToFirst();
        if (THECURSOR_U.getCount() > 0) {
            NOMBRE = THECURSOR_U.getString(THECURSOR_U.getColumnIndex("SSOC"));
        }
        THECURSOR_U.close();

        gdtMediosUsuarios.CloseDataConnection();
        gdtMediosUsuarios.Destroy();

        return NOMBRE;
    }
    /**
     * Does nothing for a null ticket or an unknown client code. The header fields change inside
     * Freeze/UnFreeze, and the tariff or discount step runs only after the header is unfrozen.
     */
    public static void Cambiar_Cliente(sdTicket TicketActual, String cliente)
    {
        if (TicketActual != null) {
            ContentValues cRow = GetClienteByCodigo(cliente);
            if (cRow != null) {
                TicketActual.GetCabecera().Freeze();
                TicketActual.GetCabecera().setCliente(cRow.getAsString("Codigo"));
                TicketActual.GetCabecera().setCliente_Nombre(cRow.getAsString("Nombre"));
                // The base is recalculated while the old tax type is still in the header. Only
                // after that is the new type set and the per-line VAT reset.
                if (!pBasics.isEquals(TicketActual.GetCabecera().getTipoImpuesto(), cRow.getAsString("TipoImpuesto"))) {
                    TicketActual.recalculateBaseFromTotal();
                    TicketActual.GetCabecera().setTipoImpuesto(cRow.getAsString("TipoImpuesto"));
                    TicketActual.resetIvaPorLinea();
                }
                TicketActual.GetCabecera().UnFreeze();
                // A client tariff wins: it is applied with the client's discount and a non-modal
                // question. Without a tariff only the discount is set. A client with neither
                // clears any footer discount.
                if (pBasics.isNotNullAndEmpty(cRow.getAsString("Tarifa")))
                    Cambiar_Tarifa_Ticket(TicketActual, cRow.getAsString("Tarifa"), cRow.getAsString("Descuento"), false);
                else if (pBasics.isNotNullAndEmpty(cRow.getAsString("Descuento")))
                    Cambiar_Descuento_Pie(TicketActual, cRow.getAsString("Descuento"));
                else
                    Eliminar_Descuento_Pie(TicketActual);
            }
        }
    }
    /**
     * Resets the tax type to "1" in the same order as Cambiar_Cliente. The tariff and footer
     * discounts are left as they are.
     */
    public static void Eliminar_Cliente(sdTicket TicketActual) {
        if (TicketActual != null) {
            TicketActual.GetCabecera().Freeze();
            TicketActual.GetCabecera().setCliente("");
            TicketActual.GetCabecera().setCliente_Nombre("");
            if (!pBasics.isEquals(TicketActual.GetCabecera().getTipoImpuesto(), "1")) {
                TicketActual.recalculateBaseFromTotal();
                TicketActual.GetCabecera().setTipoImpuesto("1");
                TicketActual.resetIvaPorLinea();
            }
            TicketActual.GetCabecera().UnFreeze();
        }
    }

    /**
     * An unknown tariff code changes nothing, not even the discount. An empty ticket takes the
     * tariff and discount at once. A ticket with lines and a different tariff gets the new header
     * at once and asks before repricing. The same tariff only updates the discount.
     */
    public static void Cambiar_Tarifa_Ticket(final sdTicket TicketActual, final String codigo, final String codigodescuento, final boolean modal)
    {
        if (TicketActual!= null)
        {
            final ContentValues Tarifa = cTicket.GetTarifaByCodigo(codigo);

            if (Tarifa != null)
            {
                // With no lines there is nothing to reprice, so the tariff is applied without
                // asking.
                if (TicketActual.GetLineasTicket().size() == 0) {
                    TicketActual.GetCabecera().Freeze();
                    TicketActual.GetCabecera().setTarifa(Tarifa.getAsString("Codigo"));
                    TicketActual.GetCabecera().setTarifa_Nombre(Tarifa.getAsString("Nombre"));
                    TicketActual.GetCabecera().setImpuestoIncluido(Tarifa.getAsString("ImpuestoIncluido"));
                    TicketActual.GetCabecera().UnFreeze();

                    if (pBasics.isNotNullAndEmpty(codigodescuento))
                        Cambiar_Descuento_Pie(TicketActual, codigodescuento);
                    else
                        Eliminar_Descuento_Pie(TicketActual);
                }
                else
                {
                    if (!pBasics.isNotNullAndEquals(TicketActual.GetCabecera().getTarifa(), Tarifa.getAsString("Codigo")))
                    {
                        TicketActual.GetCabecera().Freeze();
                        TicketActual.GetCabecera().setTarifa(Tarifa.getAsString("Codigo"));
                        TicketActual.GetCabecera().setTarifa_Nombre(Tarifa.getAsString("Nombre"));
                        TicketActual.GetCabecera().setImpuestoIncluido(Tarifa.getAsString("ImpuestoIncluido"));
                        TicketActual.GetCabecera().UnFreeze();

                        if (TicketActual.GetLineasTicket().size()>0) {
                            /* Pregunta si se actualizan los precios de las lineas con la nueva tarifa */
                            pQuestion PQ = new pQuestion(cCore.getMasterLanguageString("Informacion"), cCore.getMasterLanguageString("¿Desea actualizar el precio de las líneas con la nueva tarifa?"), cCore.context);
                            // This runs on any answer. Lines are repriced only on OK, but the
                            // footer discount is set or cleared either way.
                            PQ.setOnDialogResult(new pQuestion.OnDialogResult() {

                                @Override
                                public void onResult(Object sender, pQuestion.DialogResult resultado) {
                                    TicketActual.Freeze();
                                    if(resultado == pQuestion.DialogResult.OK) {
                                        synchronized (TicketActual.lineasLockObject) {
                                            for (sdTicketLinea TL : TicketActual.GetLineasTicket()) {
                                                // Lines without a tariff and lines of Tipo "3" keep
                                                // their price, but their supplements below are still
                                                // repriced.
                                                if (pBasics.isNotNullAndEmpty(TL.getTarifa()) && !"3".equals(TL.getTipo())) {
                                                    TL.Freeze();
                                                    TL.setTarifa(Tarifa.getAsString("Codigo"));
                                                    ContentValues RArt = cTicket.GetArticuloByCodigo(TL.getCodigoArticulo());
                                                    TL.setImporteArticulo(cTicket.GetImporteArticulo(Tarifa.getAsString("Codigo"), TL.getCodigoArticulo(), TicketActual.GetCabecera().getTipoImpuesto(), TL.getUnidades(), RArt.getAsString("PerteneceA"), RArt.getAsFloat("UnidadValor")));
                                                    cCacheImpuestos.fillTicketArticuloImpuestos(TL.getCodigoArticulo(), Tarifa.getAsString("Codigo"), TL, (cPersistArticulos.cArticulo) null);
                                                    TL.UnFreeze();
                                                }
                                                // Supplements take the new tariff and are priced
                                                // with the parent line's units, not their own.
                                                for (sdTicketLinea TLS : TL.getSuplementos()) {
                                                    TicketActual.Freeze();
                                                    TLS.Freeze();
                                                    TLS.setTarifa(Tarifa.getAsString("Codigo"));
                                                    ContentValues RArt = cTicket.GetArticuloByCodigo(TLS.getCodigoArticulo());
                                                    TLS.setImporteArticulo(cTicket.GetImporteArticulo(Tarifa.getAsString("Codigo"), TLS.getCodigoArticulo(), TicketActual.GetCabecera().getTipoImpuesto(), TL.getUnidades(), RArt.getAsString("PerteneceA"), RArt.getAsFloat("UnidadValor")));
                                                    cCacheImpuestos.fillTicketArticuloImpuestos(TLS.getCodigoArticulo(), Tarifa.getAsString("Codigo"), TLS, (cPersistArticulos.cArticulo) null);
                                                    TLS.UnFreeze();
                                                }
                                            }
                                        }
                                    }
                                    if (pBasics.isNotNullAndEmpty(codigodescuento))
                                        Cambiar_Descuento_Pie(TicketActual, codigodescuento);
                                    else
                                        Eliminar_Descuento_Pie(TicketActual);

                                    TicketActual.UnFreeze();
                                }
                            });
                            if (!modal)
                                PQ.RunNoModal();
                            else
                                PQ.Run();
                        }
                    }
                    else
                    {
                        if (pBasics.isNotNullAndEmpty(codigodescuento))
                            Cambiar_Descuento_Pie(TicketActual, codigodescuento);
                        else
                            Eliminar_Descuento_Pie(TicketActual);
                    }
                }
            }
        }
    }

    /**
     * Replaces rather than adds: existing footer discounts are cleared first, so at most one
     * remains. An unknown code leaves the ticket with none, the same as Eliminar_Descuento_Pie.
     */
    public static void Cambiar_Descuento_Pie(sdTicket TicketActual, String codigo)
    {
        if (TicketActual!=null)
        {
            TicketActual.Freeze();

            TicketActual.GetDtosTicket().clear();

            ContentValues row = cTicket.GetDescuentoByCodigo(codigo);

            if (row != null) {
                sdTicketDto dto = TicketActual.AddLineaDto();

                dto.Freeze();
                dto.setDescuento(codigo);
                dto.setDescuento_Nombre(row.getAsString("Nombre"));
                dto.setTipo(row.getAsString("Tipo"));

                // A missing percentage or amount is stored as 0, so the discount line never holds
                // null.
                if (row.getAsFloat("Porcentaje") == null)
                    dto.setDescuento_Percent(0.0f);
                else
                    dto.setDescuento_Percent(row.getAsFloat("Porcentaje"));

                if (row.getAsFloat("Importe") == null)
                    dto.setDescuento_Importe(0.0f);
                else
                    dto.setDescuento_Importe(row.getAsFloat("Importe"));

                dto.UnFreeze();
            }

            TicketActual.UnFreeze();
        }
    }

    public static void Eliminar_Descuento_Pie(sdTicket TicketActual)
    {
        if (TicketActual!=null)
        {
            TicketActual.Freeze();

            TicketActual.GetDtosTicket().clear();

            TicketActual.UnFreeze();
        }
    }

    /**
     * Returns newvalue with the article's tax added, unless the tariff already includes tax, in
     * which case newvalue comes back unchanged.
     */
    public static Float GetNormalizedImporte_DEPRECATED(String codigotarifa, String codigoarticulo, Float newvalue)
    {
        Float temporal = 0.0f;

        ContentValues RArt = GetArticuloByCodigo(codigoarticulo);

        String NART="";

        if  (RArt!= null)
            if (pBasics.isNotNullAndEmpty(RArt.getAsString("PerteneceA")))
                NART = RArt.getAsString("PerteneceA");

        //get value
        gsGenericDataSource PRECIOS = new gsGenericDataSource(null);

        PRECIOS.setConnectionId("main");
        PRECIOS.setQuery("SELECT * FROM tm_TarifasArticulos WHERE Codigo_Tarifa = " + sqlLiteral(codigotarifa) + " and Codigo_Articulo = " + sqlLiteral(codigoarticulo));
        PRECIOS.ActivateDataConnection(false);

        ContentValues RR=null;
        if (PRECIOS.GetCursor().getCursor().getCount()>0) {
            PRECIOS.GetCursor().moveToFirst();
            RR = pBasics.getRecord(PRECIOS.GetCursor().getCursor());
        }

        ContentValues RImp = cTicket.GetImpuestoByCodigo(RArt.getAsString("IVA"));

        if (RR != null) {
            Float temporalIVA = 0.0f;
            if (cCacheTarifa.GetTarifaIVAINCLUIDO(codigotarifa))
                temporal = newvalue;
            else {
                temporal = newvalue;
                // Tax is rounded to currencyDecimals before adding. At 10.00 with PorImpuesto 21
                // and 2 decimals, the tax is 2.10 and the total 12.10.
                temporalIVA = pBasics.round(temporal*RImp.getAsFloat("PorImpuesto")/100,pBasics.pow(10, cCore.currencyDecimals));
                temporal = temporal + temporalIVA;
            }

            PRECIOS.CloseDataConnection();
            PRECIOS.Destroy();
        }
        else
        {
            Float temporalIVA = 0.0f;
            if (cCacheTarifa.GetTarifaIVAINCLUIDO(codigotarifa))
                temporal = newvalue;
            else {
                temporal = newvalue;
                temporalIVA = pBasics.round(temporal*RImp.getAsFloat("PorImpuesto")/100,pBasics.pow(10, cCore.currencyDecimals));
                temporal = temporal + temporalIVA;
            }

            PRECIOS.CloseDataConnection();
            PRECIOS.Destroy();
        }


        return temporal;
    }

    /**
     * The price row is looked up under PERTENECEA when it is set, so the article takes the price
     * of the one it belongs to. Tax is still computed for codigoarticulo itself. No price row
     * gives 0.0.
     */
    public static Float GetImporteArticulo(String codigotarifa, String codigoarticulo,String tipoimpuesto,Float unidades,String PERTENECEA,Float UNIDADVALOR)
    {
        Float temporal = 0.0f;


        String NART="";

        if  (pBasics.isNotNullAndEmpty(PERTENECEA ))
            NART = PERTENECEA;
        else
            NART = codigoarticulo;

        //get value
        gsGenericDataSource PRECIOS = new gsGenericDataSource(null);

        PRECIOS.setIsReadOnly(true);
        PRECIOS.setConnectionId("main");
        PRECIOS.setQuery("SELECT * FROM tm_TarifasArticulos WHERE Codigo_Tarifa = " + sqlLiteral(codigotarifa) + " and Codigo_Articulo = " + sqlLiteral(NART));
        PRECIOS.ActivateDataConnection(false);

        ContentValues RR=null;
        if (PRECIOS.GetCursor().getCursor().getCount()>0) {
            PRECIOS.GetCursor().moveToFirst();
            RR = pBasics.getRecord(PRECIOS.GetCursor().getCursor());
        }

        Float articulounidadesvalor=0.0f;
        if  (UNIDADVALOR != null )
            articulounidadesvalor= UNIDADVALOR;
        if (RR != null) {
            // On a tax-included tariff the stored Importe is returned as is. Otherwise taxes for
            // tipoimpuesto, units and unit value are added to it. A null UNIDADVALOR is passed as
            // 0.
            if (cCacheTarifa.GetTarifaIVAINCLUIDO(codigotarifa))
                temporal = RR.getAsFloat("Importe");
            else {
                temporal = cCacheImpuestos.getImporteConImpuestos(codigoarticulo,codigotarifa, RR.getAsFloat("Importe"), tipoimpuesto,unidades,articulounidadesvalor);
            }
        }

        PRECIOS.CloseDataConnection();
        PRECIOS.Destroy();

        return temporal;
    }

    /**
     * Empty string for an unknown article. A known article with a null IVA column returns null.
     * The Tipo, TipoPack and Nombre lookups below behave the same way.
     */
    public static String GetImpuestoArticulo(String codigoarticulo)
    {
        String tipoimpuesto = "";

        ContentValues RArt = GetArticuloByCodigo(codigoarticulo);

        if  (RArt!= null)
            tipoimpuesto = RArt.getAsString("IVA");

        return tipoimpuesto;
    }

    public static String GetTipoArticulo(String codigoarticulo)
    {
        String tipoarticulo = "";

        ContentValues RArt = GetArticuloByCodigo(codigoarticulo);

        if  (RArt!= null)
            tipoarticulo = RArt.getAsString("Tipo");

        return tipoarticulo;
    }

    public static String GetTipoPackArticulo(String codigoarticulo)
    {
        String tipoarticulo = "";

        ContentValues RArt = GetArticuloByCodigo(codigoarticulo);

        if  (RArt!= null)
            tipoarticulo = RArt.getAsString("TipoPack");

        return tipoarticulo;
    }

    /**
     * Empty string when the article is not listed in that pack.
     */
    public static String GetGrupoPackArticulo(String codigoarticulo,String codigoarticulo2)
    {
        gsGenericDataSource gds_Packs = new gsGenericDataSource(null);
        gds_Packs.setConnectionId("main");
        gds_Packs.setQuery("SELECT * FROM tm_ArticulosPacks where " +
                "Codigo_Articulo = " + sqlLiteral(codigoarticulo) + " and Codigo_Pack = " + sqlLiteral(codigoarticulo2));

        gds_Packs.ActivateDataConnection(false);

        String cadena = "";

        if (gds_Packs.GetCursor().getCursor().getCount()>0) {
            gds_Packs.GetCursor().moveToFirst();

            ContentValues row =  pBasics.getRecord(gds_Packs.GetCursor().getCursor());
            cadena = row.getAsString("Grupo");
        }

        gds_Packs.CloseDataConnection();
        gds_Packs.Destroy();

        return cadena;
    }



    public static String GetNombreArticulo(String codigoarticulo)
    {
        String nombrearticulo = "";

        ContentValues RArt = GetArticuloByCodigo(codigoarticulo);

        if  (RArt!= null)
            nombrearticulo = RArt.getAsString("Nombre");

        return nombrearticulo;
    }

    /**
     * Empty string for an unknown family code.
     */
    public static String GetNombreFamilia(String codigofamilia)
    {
        String nombrefamilia = "";

        ContentValues RArt = GetFamiliaByCodigo(codigofamilia);

        if  (RArt!= null)
            nombrefamilia = RArt.getAsString("Nombre");

        return nombrefamilia;
    }

    public static Float SetImporteArticulo(String codigotarifa, String codigoarticulo, Float newprecio) {
        ContentValues RArt = GetArticuloByCodigo(codigoarticulo);
        if (RArt != null) {
            if (pBasics.isNotNullAndEmpty(RArt.getAsString("PerteneceA"))) {
                RArt.getAsString("PerteneceA");
            }
        }

        ContentValues RR;
        gsGenericDataSource PRECIOS = new gsGenericDataSource(null);
        PRECIOS.setConnectionId("main");
        // Apostrophes are doubled so codes containing them stay inside the SQL literals.
        PRECIOS.setQuery("SELECT * FROM tm_TarifasArticulos WHERE Codigo_Tarifa = '" + String.valueOf(codigotarifa).replace("'", "''") + "' and Codigo_Articulo = '" + String.valueOf(codigoarticulo).replace("'", "''") + "'");
        PRECIOS.ActivateDataConnection(false);
        RR = null;
        if (PRECIOS.GetCursor().getCursor().getCount() > 0) {
            PRECIOS.GetCursor().moveToFirst();
            RR = pBasics.getRecord(PRECIOS.GetCursor().getCursor());
        }
        // The price is written only when the tariff row already exists. No row is inserted, yet
        // newprecio is returned either way.
        if (RR != null) {
            RR.put("Importe", newprecio);
            PRECIOS.Modify("tm_TarifasArticulos", RR, "Codigo_Tarifa=? and Codigo_Articulo=?", new String[]{codigotarifa, codigoarticulo});
        }
        PRECIOS.CloseDataConnection();
        PRECIOS.Destroy();
        return newprecio;
    }

    public static String ObtenerInvoice(sdTicket TicketActual) {
        String invoice = "";
        if (TicketActual != null) {

            // The fiscal number is padded to at least eight digits, e.g. 42 becomes 00000042.
            // Longer numbers keep all their digits. A null ticket gives an empty string.
            DecimalFormat DF = new DecimalFormat("00000000");
            invoice = TicketActual.GetCabecera().getCajaFiscal() + "/" + DF.format(TicketActual.GetCabecera().getNumfiscal());
        }
        return invoice;
    }

    public static float CalcularTotal(sdTicket TicketActual) {
        float Total = 0.0F;
        if (TicketActual != null)
            Total = TicketActual.GetCabecera().getImporte();
        return Total;
    }

    /**
     * Both a remaining balance and an overpayment come back positive because of Math.abs, so this
     * value alone does not show which one it is.
     */
    public static float CalcularCambio(sdTicket TicketActual) {
        float Cambio = (float) 0.0;
        float Pagado = (float) 0.0;
        if (TicketActual != null) {
            // The base is the ticket amount. "G" payments add their received amount, and "A"/"T"
            // payments of medium type "P" add their amount, so those raise what is owed instead of
            // counting as paid.
            Float IMPORTETOTAL = TicketActual.GetCabecera().getImporte();

            // calculo los pagos parciales que ya se han entregado
            for (sdTicketPago tPA : TicketActual.GetPagosTicket())
                if (tPA.getEstado().equals("G"))
                    IMPORTETOTAL += tPA.getTotalRecibido();
                else if (tPA.getEstado().equals("A") || tPA.getEstado().equals("T"))
                    if (pBasics.isEquals(getTipoMedio(tPA.getMedioPago()), "P"))
                        IMPORTETOTAL += tPA.getImporte();

            // calculo lo ya pagado
            Boolean HayVales = false;
            // Pagado sums received amounts of "A"/"T" payments not of type "P". Cambio first sums
            // the "C" and "V" ones, and HayVales marks any "V".
            for (sdTicketPago tPA : TicketActual.GetPagosTicket())
                if (tPA.getEstado().equals("A") || tPA.getEstado().equals("T")) {
                    if (!pBasics.isEquals(getTipoMedio(tPA.getMedioPago()), "P"))
                        Pagado += tPA.getTotalRecibido();
                    String TIPO = getTipoMedio(tPA.getMedioPago());
                    if (TIPO != null)
                        if (TIPO.equals("C") || TIPO.equals("V")) {
                            Cambio += tPA.getTotalRecibido();
                            if (TIPO.equals("V"))
                                HayVales = true;
                        }
                }

            // With money still owed, that amount is returned. Otherwise the overpayment is
            // returned unless vouchers are present and the overpayment exceeds the C/V sum.
            // Example: total 10, a non-C/V payment of 30 and a voucher of 5 give an overpayment of
            // 25 > 5, so 5 is returned.
            if (IMPORTETOTAL - Pagado > 0) {
                Cambio = Math.abs(IMPORTETOTAL - Pagado);
            } else if (!(Math.abs(IMPORTETOTAL - Pagado) > Cambio && HayVales))
                Cambio = Math.abs(IMPORTETOTAL - Pagado);
        }

        return Cambio;
    }

    /**
     * Counts units of active ("A") lines that belong to Linea and share the pack group. The group
     * is complete once that count reaches Linea's units, e.g. parent 2 units with children 1 + 1
     * gives true.
     */
    public static Boolean IsPackGroupComplete(sdTicket Ticket, sdTicketLinea Linea, String Group) {
        Boolean Completo = false;
        if (Ticket != null && Linea != null) {
            Float Hasta = Linea.getUnidades();
            Float Cuantos = (float) 0.0;

            // Lines are read under the ticket's line lock so the sum is not taken while another
            // thread edits the list.
            synchronized (Ticket.lineasLockObject) {
                for (sdTicketLinea TL : Ticket.GetLineasTicket())
                    if (Linea.getLinea().equals(TL.getPerteneceA()) && "A".equals(TL.getEstado()))
                        if (pBasics.isNotNullAndEquals(TL.getGrupoPack(), Group))
                            Cuantos += TL.getUnidades();

            }

            if (Cuantos.floatValue() >= Hasta)
                Completo = true;
        }
        return Completo;
    }

    /**
     * Linea must be non-null, since its pack type is read before any check. A pack with no value
     * rows counts as complete, and one incomplete group makes the whole pack incomplete.
     */
    public static Boolean IsPackComplete(sdTicket Ticket, sdTicketLinea Linea) {
        gsGenericDataSource gds_Packs = new gsGenericDataSource(null);
        gds_Packs.setConnectionId("main");
        gds_Packs.setQuery("SELECT * FROM t0_PacksValores where Codigo_Pack = '" + String.valueOf(Linea.getTipoPack()).replace("'", "''") + "'");
        gds_Packs.ActivateDataConnection(false);
        Boolean Completo = true;
        gds_Packs.GetCursor().moveToFirst();
        while (!gds_Packs.GetCursor().getCursor().isAfterLast()) {
            if (!IsPackGroupComplete(Ticket, Linea, gds_Packs.GetCursor().getCursor().getString(gds_Packs.GetCursor().getCursor().getColumnIndex("Codigo"))))
                Completo = false;

            gds_Packs.GetCursor().moveToNext();
        }
        gds_Packs.CloseDataConnection();
        gds_Packs.Destroy();
        return Completo;
    }

    /**
     * Group must be non-null here, because Group.equals is called on it. Unlike
     * IsPackGroupComplete, this does not use the null-tolerant compare.
     */
    public static Float PackGroupCount(sdTicket Ticket, sdTicketLinea Linea, String Group) {
        Float total = (float) 0.0;
        if (Ticket != null && Linea != null) {
            synchronized (Ticket.lineasLockObject) {
                for (sdTicketLinea TL : Ticket.GetLineasTicket())
                    if (Linea.getLinea().equals(TL.getPerteneceA()) && "A".equals(TL.getEstado()))
                        if (Group.equals(TL.getGrupoPack()))
                            total += TL.getUnidades();

            }
        }
        return total;
    }

    /**
     * Takes the largest unit count among the pack's groups. One unit may be removed only if the
     * remaining units still cover it, e.g. 3 units with a group at 3 gives 2 < 3, so false. With
     * no pack rows the maximum stays 0.
     */
    public static Boolean CanDecreasePack(sdTicket Ticket, sdTicketLinea Linea) {
        gsGenericDataSource gds_Packs = new gsGenericDataSource(null);
        gds_Packs.setConnectionId("main");
        gds_Packs.setQuery("SELECT * FROM t0_PacksValores where Codigo_Pack = '" + String.valueOf(Linea.getTipoPack()).replace("'", "''") + "'");
        gds_Packs.ActivateDataConnection(false);
        Float MaxNumber = 0.0F;
        gds_Packs.GetCursor().moveToFirst();
        while (!gds_Packs.GetCursor().getCursor().isAfterLast()) {
            Float temporal = PackGroupCount(Ticket, Linea, gds_Packs.GetCursor().getCursor().getString(gds_Packs.GetCursor().getCursor().getColumnIndex("Codigo")));
            if (temporal > MaxNumber) MaxNumber = temporal;

            gds_Packs.GetCursor().moveToNext();
        }
        gds_Packs.CloseDataConnection();
        gds_Packs.Destroy();
        if (Linea.getUnidades() - 1 < MaxNumber)
            return false;
        else
            return true;
    }

    public static String GetGrupoProduccion(String articulo) {
        String Grupo = "";
        ContentValues ARTICULO = GetArticuloByCodigo(articulo);
        if (ARTICULO != null)
            Grupo = ARTICULO.getAsString("GrupoProd");
        return Grupo;
    }

    /**
     * Only access type "N" counts as non-training. Any other value, null included, means training.
     * An unknown user is not training.
     */
    public static Boolean IsUsuarioTraining(String usuario) {
        ContentValues USUARIO = cTicket.GetUsuarioByCodigo(usuario);
        if (USUARIO != null)
            if ("N".equals(USUARIO.getAsString("TipoAcceso")))
                return false;
            else
                return true;
        else
            return false;
    }

    // Bit mask of the active kitchen printers (-1 when none), plus 1000 when the group prints grouped
    public static int GetImpresoraCocina(String grupoproduccion) {
        int Impresoras = 0;

        // When pBasics.isNotNullAndEmpty rejects the code, -1 returns without a database lookup.
        if (!pBasics.isNotNullAndEmpty(grupoproduccion)) {
            Impresoras = -1;
            return Impresoras;
        }

        ContentValues GRUPO = GetGrupoProduccionByCodigo(grupoproduccion);
        if (GRUPO != null) {
            // Printers 1 to 6 map to bits 0x01 to 0x20, so the mask ranges from 1 to 63.
            if ("A".equals(GRUPO.getAsString("Impresora1")))
                Impresoras = Impresoras | 0x01;
            if ("A".equals(GRUPO.getAsString("Impresora2")))
                Impresoras = Impresoras | 0x02;
            if ("A".equals(GRUPO.getAsString("Impresora3")))
                Impresoras = Impresoras | 0x04;
            if ("A".equals(GRUPO.getAsString("Impresora4")))
                Impresoras = Impresoras | 0x08;
            if ("A".equals(GRUPO.getAsString("Impresora5")))
                Impresoras = Impresoras | 0x10;
            if ("A".equals(GRUPO.getAsString("Impresora6")))
                Impresoras = Impresoras | 0x20;
            // -1 keeps "no printer" distinct from a mask.
            if (Impresoras == 0)
                Impresoras = -1;
            // The grouped flag is added after the -1 step, so a grouped group with no printers
            // yields 999. Printers 1 and 3 grouped yield 0x05 + 1000 = 1005.
            if ("A".equals(GRUPO.getAsString("Agrupado")))
                Impresoras = Impresoras + 1000;
        } else
            Impresoras = -1;

        return Impresoras;
    }

    public static Boolean IsPuestoExists(String Mesa) {
        ContentValues PUESTO = GetPuestoByCodigo(Mesa);
        if (PUESTO != null)
            return true;
        else
            return false;
    }

    public static Boolean IsPuestoExists(String Zona, String Mesa) {
        ContentValues PUESTO = GetPuestoByCodigo(Zona, Mesa);
        if (PUESTO != null)
            return true;
        else
            return false;
    }

    public static boolean IsTipMedioPresent() {
        boolean hayMedios = false;

        gsGenericDataSource MEDIOS_DE_PAGO = new gsGenericDataSource(null);
        MEDIOS_DE_PAGO.setConnectionId("main");
        MEDIOS_DE_PAGO.setQuery("SELECT * FROM tm_MediosPago where Estado = 'A' and Tipo = 'P'");
        MEDIOS_DE_PAGO.ActivateDataConnection(false);
        if (MEDIOS_DE_PAGO.GetCursor().getCursor().getCount() > 0) {
            MEDIOS_DE_PAGO.GetCursor().moveToFirst();
            MEDIOS_DE_PAGO.CloseDataConnection();
            MEDIOS_DE_PAGO.Destroy();
            hayMedios = true;
        } else {
            MEDIOS_DE_PAGO.CloseDataConnection();
            MEDIOS_DE_PAGO.Destroy();
        }
        return hayMedios;
    }

    /**
     * Returns the code of the first active medium of type "P". With no ORDER BY, which one comes
     * first is up to the database. Returns null when there is none.
     */
    public static String GetTipMedioPago() {
        String codigo = null;

        gsGenericDataSource MEDIOS_DE_PAGO = new gsGenericDataSource(null);
        MEDIOS_DE_PAGO.setConnectionId("main");
        MEDIOS_DE_PAGO.setQuery("SELECT * FROM tm_MediosPago where Estado = 'A' and Tipo = 'P'");
        MEDIOS_DE_PAGO.ActivateDataConnection(false);
        if (MEDIOS_DE_PAGO.GetCursor().getCursor().getCount() > 0) {
            MEDIOS_DE_PAGO.GetCursor().moveToFirst();

            codigo = MEDIOS_DE_PAGO.GetCursor().getString("Codigo");
            MEDIOS_DE_PAGO.CloseDataConnection();
            MEDIOS_DE_PAGO.Destroy();

        } else {
            MEDIOS_DE_PAGO.CloseDataConnection();
            MEDIOS_DE_PAGO.Destroy();
        }
        return codigo;
    }

    /**
     * Looks up by value code alone. If that code appears under several modifiers, the first row's
     * modifier is returned. Returns an empty string when nothing matches.
     */
    public static String GetGrupoModificador(String modificador) {
        String grupo = "";

        gsGenericDataSource MODIFICADORES = new gsGenericDataSource(null);
        MODIFICADORES.setConnectionId("main");
        MODIFICADORES.setQuery("SELECT * FROM t0_ModificadoresValores where Codigo = '" + String.valueOf(modificador).replace("'", "''") + "'");
        MODIFICADORES.ActivateDataConnection(false);
        if (MODIFICADORES.GetCursor().getCursor().getCount() > 0) {
            MODIFICADORES.GetCursor().moveToFirst();

            grupo = MODIFICADORES.GetCursor().getCursor().getString(MODIFICADORES.GetCursor().getCursor().getColumnIndex("Codigo_Modificador"));
            MODIFICADORES.CloseDataConnection();
            MODIFICADORES.Destroy();
        } else {
            MODIFICADORES.CloseDataConnection();
            MODIFICADORES.Destroy();
        }

        return grupo;
    }

    public static String GetNombreModificadorValor(String modificador, String valor) {
        String nombre = "";

        gsGenericDataSource MODIFICADORES = new gsGenericDataSource(null);
        MODIFICADORES.setConnectionId("main");
        MODIFICADORES.setQuery("SELECT * FROM t0_ModificadoresValores where Codigo_Modificador = '" + String.valueOf(modificador).replace("'", "''") + "' and Codigo = '" + String.valueOf(valor).replace("'", "''") + "'");
        MODIFICADORES.ActivateDataConnection(false);
        if (MODIFICADORES.GetCursor().getCursor().getCount() > 0) {
            MODIFICADORES.GetCursor().moveToFirst();

            nombre = MODIFICADORES.GetCursor().getCursor().getString(MODIFICADORES.GetCursor().getCursor().getColumnIndex("Nombre"));
            MODIFICADORES.CloseDataConnection();
            MODIFICADORES.Destroy();
        } else {
            MODIFICADORES.CloseDataConnection();
            MODIFICADORES.Destroy();
        }

        return nombre;
    }

    public static boolean isZonaExists(String codigozona) {
        boolean existe = false;
        gsGenericDataSource ZONAS = new gsGenericDataSource(null);
        ZONAS.setConnectionId("main");
        ZONAS.setQuery("SELECT * FROM tm_Zonas where Codigo = '" + pBasics.Normalize(codigozona) + "'");
        ZONAS.ActivateDataConnection(false);
        if (ZONAS.GetCursor().getCursor().getCount() > 0) {
            ZONAS.GetCursor().moveToFirst();

            ZONAS.GetCursor().getCursor().getString(ZONAS.GetCursor().getCursor().getColumnIndex("Nombre"));
            ZONAS.CloseDataConnection();
            ZONAS.Destroy();
            existe = true;
        } else {
            ZONAS.CloseDataConnection();
            ZONAS.Destroy();
        }

        return existe;
    }

    public static String GetNombreZona(String codigozona) {
        String nombre = "";
        gsGenericDataSource ZONAS = new gsGenericDataSource(null);
        ZONAS.setIsReadOnly(true);
        ZONAS.setConnectionId("main");
        ZONAS.setQuery("SELECT * FROM tm_Zonas where Codigo = '" + pBasics.Normalize(codigozona) + "'");
        ZONAS.ActivateDataConnection(false);
        if (ZONAS.GetCursor().getCursor().getCount() > 0) {
            ZONAS.GetCursor().moveToFirst();

            nombre = ZONAS.GetCursor().getCursor().getString(ZONAS.GetCursor().getCursor().getColumnIndex("Nombre"));
            ZONAS.CloseDataConnection();
            ZONAS.Destroy();

        } else {
            ZONAS.CloseDataConnection();
            ZONAS.Destroy();
        }

        return nombre;
    }

    public static void NombreMesa(sdTicket ticket) {
        if (gsConfigData.GetConfig("CLNT", "ZONASSINO") != "S") {
        }
    }

    /**
     * Does not initialize the slots, so it can return null before the core has set up the tickets.
     */
    public static zTicket getzTicket() {
        if (cCore._TrainingUsuario == false)
            return internalTicket[0];
        else
            return internalTicket[1];
    }

    /**
     * training must be non-null, since comparing the Boolean to false unboxes it. If either slot
     * is empty, the core and both tickets are initialized first.
     */
    public static zTicket getzTicket(Boolean training) {

        if (internalTicket[0] == null || internalTicket[1] == null) {
            cCore.InitializeCore(cCore.currencyFormat, cCore.currencyDecimals, cCore.currencySymbol, cCore.currencyDerecha);
            cCore.InitializeLicenseKind();
            cCore.InitializeTickets();
        }

        if (training == false)
            return internalTicket[0];
        else
            return internalTicket[1];
    }

    public static void ButtonArticuloStockProcedure(String articulo, Float NUEVOSTOCK) {
        // Walks the in-memory families, not the database. Stock is set only on articles that
        // control stock.
        for (cPersistFamilias.cFamilia FAM : cPersistFamilias.getFamilias()) {
            if (FAM.articulos != null)
                if (FAM.articulos.getArticulos() != null)
                    for (cPersistArticulos.cArticulo ART : FAM.articulos.getArticulos())
                        if (pBasics.isEquals(articulo, ART.codigo)) {
                            if (ART.controlastock)
                                ART.SetStock(NUEVOSTOCK);

                            // outside the "*****" family the first match ends the search
                            if (!pBasics.isEquals("*****", FAM.codigo))
                                return;
                        }
        }
    }

    /**
     * Inner non-static class, so each instance needs an enclosing cTicket. The semaphore allows
     * one holder at a time.
     */
    public class zTicket {
        public String ConnectionId = "main";
        public ArrayList<sdTicket> TicketsAparcados;
        private Semaphore semaphore = new Semaphore(1, false);
        float SIZECOMPRESS = 11;
        float SIZENORMAL = 15;

        /**
         * Sets only the connection. TicketsAparcados stays null until Initialize runs.
         */
        public void InitializeMini(String conexion) {
            ConnectionId = conexion;
        }

        public void Initialize(String conexion) {
            ConnectionId = conexion;

            // The parked list is replaced with a new one before it is refilled, so earlier entries
            // are dropped.
            TicketsAparcados = new ArrayList<sdTicket>();
            FillTicketsAparcados();

            String CAJA = gsConfigData.GetConfig("CAJA", "CAJA");
            if (!pBasics.isNotNullAndEmpty(CAJA)) {
            }
        }

        /**
         * Lines and their supplements are marked "D" rather than removed, under the same line lock
         * used by the pack counts.
         */
        public void VoidTicket(sdTicket ticket) {
            if (ticket != null) {
                synchronized (ticket.lineasLockObject) {
                    for (sdTicketLinea TL : ticket.GetLineasTicket()) {
                        for (sdTicketLinea linea : TL.GetSuplementos())
                            linea.setEstado("D");

                        TL.setEstado("D");
                    }
                }
            }
        }

        public boolean isTicketOnTable(sdTicket ticket) {
            return (ticket != null && pBasics.isNotNullAndEmpty(ticket.GetCabecera().getZona()));
        }

        private void FillProductLine(TicketData.ReceiptLegData LegC) {
            if (LegC != null) {
                String codigounidades = cTicket.GetTipoUnidadesArticulo(LegC.Codigo_Articulo);
                // The two flags are always set as an opposite "Yes"/"No" pair.
                if (cCodigoUnidadesLiteral.getHasDecimals(codigounidades)) {
                    LegC.ISWITHDECIMALS = "Yes";
                    LegC.ISWITHOUTDECIMALS = "No";
                } else {
                    LegC.ISWITHDECIMALS = "No";
                    LegC.ISWITHOUTDECIMALS = "Yes";
                }

                LegC.TextoUnidades = cCodigoUnidadesLiteral.getLiteral(codigounidades);
            }
        }

        /**
         * Rows are removed from five tables keyed by cash register and ticket number. The header
         * table uses the column Codigo, while the others use CodigoTicket. All connections are
         * closed only after every delete, and the method always returns true.
         */
        public Boolean DeleteTicket(sdTicket ticket) {
            gsGenericDataSource gds_CabeceraTicket = new gsGenericDataSource(null);
            gds_CabeceraTicket.setConnectionId(ConnectionId);
            gds_CabeceraTicket.ActivateDataConnection(false);
            gds_CabeceraTicket.Delete("td_CabecerasTicket", "Caja = ? and Codigo = ?", new String[]{pBasics.Normalize(ticket.GetCabecera().getCaja()), String.valueOf(ticket.GetCabecera().getNumticket())});

            gsGenericDataSource gds_LineasTicket = new gsGenericDataSource(null);
            gds_LineasTicket.setConnectionId(ConnectionId);
            gds_LineasTicket.ActivateDataConnection(false);
            gds_LineasTicket.Delete("td_LineasTicket", "CodigoCaja = ? and CodigoTicket = ?", new String[]{pBasics.Normalize(ticket.GetCabecera().getCaja()), String.valueOf(ticket.GetCabecera().getNumticket())});

            gsGenericDataSource gds_ImpuestosTicket = new gsGenericDataSource(null);
            gds_ImpuestosTicket.setConnectionId(ConnectionId);
            gds_ImpuestosTicket.ActivateDataConnection(false);
            gds_ImpuestosTicket.Delete("td_ImpuestosTicket", "CodigoCaja = ? and CodigoTicket = ?", new String[]{pBasics.Normalize(ticket.GetCabecera().getCaja()), String.valueOf(ticket.GetCabecera().getNumticket())});

            gsGenericDataSource gds_CobrosTicket = new gsGenericDataSource(null);
            gds_CobrosTicket.setConnectionId(ConnectionId);
            gds_CobrosTicket.ActivateDataConnection(false);
            gds_CobrosTicket.Delete("td_CobrosTicket", "CodigoCaja = ? and CodigoTicket = ?", new String[]{pBasics.Normalize(ticket.GetCabecera().getCaja()), String.valueOf(ticket.GetCabecera().getNumticket())});

            gsGenericDataSource gds_DescuentosTicket = new gsGenericDataSource(null);
            gds_DescuentosTicket.setConnectionId(ConnectionId);
            gds_DescuentosTicket.ActivateDataConnection(false);
            gds_DescuentosTicket.Delete("td_DescuentosTicket", "CodigoCaja = ? and CodigoTicket = ?", new String[]{pBasics.Normalize(ticket.GetCabecera().getCaja()), String.valueOf(ticket.GetCabecera().getNumticket())});

            gds_CabeceraTicket.CloseDataConnection();
            gds_CabeceraTicket.Destroy();
            gds_LineasTicket.CloseDataConnection();
            gds_LineasTicket.Destroy();
            gds_ImpuestosTicket.CloseDataConnection();
            gds_ImpuestosTicket.Destroy();
            gds_CobrosTicket.CloseDataConnection();
            gds_CobrosTicket.Destroy();
            gds_DescuentosTicket.CloseDataConnection();
            gds_DescuentosTicket.Destroy();

            return true;
        }

      public Boolean SaveTicketOwner(sdTicket ticket)
      {
         {
            if (ticket == null)
               return false;
            // Only tickets in state "P" keep their owner
            String F = "";
            if ("P".equals(ticket.GetCabecera().getEstado()))
               F = ticket.GetCabecera().getOwner();
            else
               F = "";

            // The timestamp goes on the ticket first so the in-memory header and the stored row
            // hold the same value.
            ticket.GetCabecera().setFechaModificacion(pBasics.getFieldFromDate(new Date()));
            gsGenericDataSource gds_CabeceraTicket = new gsGenericDataSource(null);
            gds_CabeceraTicket.setConnectionId(this.ConnectionId);
            gds_CabeceraTicket.ActivateDataConnection(false);
            ContentValues CV = new ContentValues();
            CV.put("Owner", F);
            CV.put("NombreParking", ticket.GetCabecera().getNombreParking());
            CV.put("FechaModificacion", ticket.GetCabecera().getFechaModificacion());

            // Only Owner, NombreParking and FechaModificacion change, on the row matched by the
            // normalized Caja and the ticket number as Codigo.
            gds_CabeceraTicket.Modify("td_CabecerasTicket", CV, "Caja = ? and Codigo = ?", new String[] { pBasics.Normalize(ticket.GetCabecera().getCaja()), String.valueOf(ticket.GetCabecera().getNumticket()) });
            gds_CabeceraTicket.CloseDataConnection();
            gds_CabeceraTicket.Destroy();

            return true;
         }
      }

      public Boolean AddTicketInfoExtra(String CAJA, Integer CODIGO, List<sdTicketInfoExtra> INFOEXTRA)
      {
         // A null list writes nothing and still counts as success; an empty list opens and commits
         // an empty transaction.
         if (INFOEXTRA == null)
            return true;
         gsGenericDataSource gds_InfoExtraTicket = new gsGenericDataSource(null);
         gds_InfoExtraTicket.setConnectionId(this.ConnectionId);
         gds_InfoExtraTicket.ActivateDataConnection(false);
         gds_InfoExtraTicket.StartTransaction();
         ContentValues ROWP = null;
         for (sdTicketInfoExtra IE : INFOEXTRA)
         {
            // Deleting the row for this Clase first keeps one value per class for the ticket; if
            // the list repeats a Clase, the last entry wins.
            gds_InfoExtraTicket.Delete("td_InfoExtraTicket", "CodigoCaja = ? and CodigoTicket = ? and Clase = ?", new String[] { pBasics.Normalize(CAJA), String.valueOf(CODIGO), IE.getClase() });
            ROWP = new ContentValues();
            ROWP.put("CodigoCaja", CAJA);
            ROWP.put("CodigoTicket", CODIGO);
            ROWP.put("Clase", IE.getClase());
            ROWP.put("Valor", IE.getValor());
            gds_InfoExtraTicket.Insert("td_InfoExtraTicket", ROWP);
         }
         gds_InfoExtraTicket.CommitTransaction();
         gds_InfoExtraTicket.CloseDataConnection();
         gds_InfoExtraTicket.Destroy();
         return true;
      }

      public Boolean SaveTicket(sdTicket ticket)
      {
         // Defaults to updating stock.
         return SaveTicket(ticket, true);
      }

      public Boolean SaveTicket(sdTicket ticket, boolean actualizastock)
      {
         return SaveTicket(ticket, actualizastock, true);
      }

        /**
         * Writes the whole ticket. The header is inserted or modified, and each child table
         * (lines, modifiers, line taxes, ticket taxes, discounts, payments, extra info) is
         * rewritten from memory for this caja and number. Returns true on success and also for a
         * null ticket, where nothing is written. Returns false after an exception, which is
         * reported to the user and not rethrown.
         */
        public Boolean SaveTicket(final sdTicket ticket, final boolean actualizastock, final boolean printkitchen) {

            Boolean RESULTADO = true;

            // A null ticket saves nothing, registers no entry and returns true.
            if (ticket == null)
                return RESULTADO;

            Object waitingobject = null;

            // Every read and write of SavingTickets happens under this global lock. It is held
            // only to find or register the entry, never during the database work.
            synchronized (SingletonSaveTicket) {

                // Recreated when null, so the lookup below always has a list to scan.
                if (SavingTickets == null) {
                    SavingTickets = new ArrayList<SavingTicket>();
                }

                // A ticket is matched by caja and ticket number. A match joins the running save:
                // it raises ELEMENTOS and waits on that entry's monitor.
                for (SavingTicket ST : SavingTickets) {
                    if (pBasics.isEquals(ST.CAJA, ticket.GetCabecera().getCaja()) && pBasics.isEquals(Integer.valueOf(ST.TICKET), ticket.GetCabecera().getNumticket())) {
                        ST.ELEMENTOS++;
                        waitingobject = ST.SingletonSaveTicket;
                    }

                }
                // First save of this ticket. It registers an entry with a count of one, so that a
                // concurrent save of the same ticket finds it.
                if (waitingobject == null) {
                    SavingTicket ST = new SavingTicket();
                    ST.CAJA = ticket.GetCabecera().getCaja();
                    ST.TICKET = ticket.GetCabecera().getNumticket();
                    ST.ELEMENTOS = 1;
                    SavingTickets.add(ST);
                    waitingobject = ST.SingletonSaveTicket;
                }

                Log.d("SaveTicket", "SavingTickets, at begining, is " + SavingTickets.size() + " and waiting object is " + waitingobject);
            }

            // The per-ticket monitor is taken outside the global lock. Saves of different tickets
            // therefore run in parallel, while two saves of the same caja and number queue up here
            // one after another.
            synchronized (waitingobject) {

                Log.d("SaveTicket", "SavingTickets, waiting object sobrepasado ... " + waitingobject);

                // Save
                ticket.Freeze();

                // Hay que imprimir tickets de cocina?
                if ((printkitchen) && (ticket.GetLineasTicket().size() > 0) && (!pBasics.isEquals("d", ticket.GetCabecera().getEstado()))) {
                    // Kitchen printing happens only with core version 1. With COCINASINMESA set to
                    // "S" every qualifying ticket prints; otherwise only tickets with a Puesto
                    // print. An IOException from printing is only logged, and the save continues.
                    if (cCore._Version == 1) {
                        if ("S".equals(gsConfigData.GetConfig("CLNT", "COCINASINMESA"))) {
                            try {
                                cCocina.PrintTicketCocina(ticket, true);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (pBasics.isNotNullAndEmpty(ticket.GetCabecera().getPuesto())) {
                                try {
                                    cCocina.PrintTicketCocina(ticket, true);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

                try {

                    gsGenericDataSource gds_LineasTicket;
                    gds_LineasTicket = new gsGenericDataSource(null);
                    gds_LineasTicket.setConnectionId(ConnectionId);
                    gds_LineasTicket.ActivateDataConnection(false);
                    // All child rows for this caja and number are deleted first and rewritten
                    // below, so a save fully replaces them; rows for lines removed in memory
                    // disappear. Each table gets its own connection.
                    gds_LineasTicket.Delete("td_LineasTicket", "CodigoCaja = ? and CodigoTicket = ?", new String[]{pBasics.Normalize(ticket.GetCabecera().getCaja()), String.valueOf(ticket.GetCabecera().getNumticket())});

                    gsGenericDataSource gds_ImpuestosTicket;
                    gds_ImpuestosTicket = new gsGenericDataSource(null);
                    gds_ImpuestosTicket.setConnectionId(ConnectionId);
                    gds_ImpuestosTicket.ActivateDataConnection(false);
                    gds_ImpuestosTicket.Delete("td_ImpuestosTicket", "CodigoCaja = ? and CodigoTicket = ?", new String[]{pBasics.Normalize(ticket.GetCabecera().getCaja()), String.valueOf(ticket.GetCabecera().getNumticket())});

                    gsGenericDataSource gds_CobrosTicket;
                    gds_CobrosTicket = new gsGenericDataSource(null);
                    gds_CobrosTicket.setConnectionId(ConnectionId);
                    gds_CobrosTicket.ActivateDataConnection(false);
                    gds_CobrosTicket.Delete("td_CobrosTicket", "CodigoCaja = ? and CodigoTicket = ?", new String[]{pBasics.Normalize(ticket.GetCabecera().getCaja()), String.valueOf(ticket.GetCabecera().getNumticket())});

                    gsGenericDataSource gds_DescuentosTicket;
                    gds_DescuentosTicket = new gsGenericDataSource(null);
                    gds_DescuentosTicket.setConnectionId(ConnectionId);
                    gds_DescuentosTicket.ActivateDataConnection(false);
                    gds_DescuentosTicket.Delete("td_DescuentosTicket", "CodigoCaja = ? and CodigoTicket = ?", new String[]{pBasics.Normalize(ticket.GetCabecera().getCaja()), String.valueOf(ticket.GetCabecera().getNumticket())});

                    gsGenericDataSource gds_ModificadoresTicket;
                    gds_ModificadoresTicket = new gsGenericDataSource(null);
                    gds_ModificadoresTicket.setConnectionId(ConnectionId);
                    gds_ModificadoresTicket.ActivateDataConnection(false);
                    gds_ModificadoresTicket.Delete("td_LineasTicketModificadores", "CodigoCaja = ? and CodigoTicket = ?", new String[]{pBasics.Normalize(ticket.GetCabecera().getCaja()), String.valueOf(ticket.GetCabecera().getNumticket())});

                    gsGenericDataSource gds_LineasTicketImpuestos;
                    gds_LineasTicketImpuestos = new gsGenericDataSource(null);
                    gds_LineasTicketImpuestos.setConnectionId(ConnectionId);
                    gds_LineasTicketImpuestos.ActivateDataConnection(false);
                    gds_LineasTicketImpuestos.Delete("td_LineasTicketImpuestos", "CodigoCaja = ? and CodigoTicket = ?", new String[]{pBasics.Normalize(ticket.GetCabecera().getCaja()), String.valueOf(ticket.GetCabecera().getNumticket())});

                    gsGenericDataSource gds_InfoExtraTicket;
                    gds_InfoExtraTicket = new gsGenericDataSource(null);
                    gds_InfoExtraTicket.setConnectionId(ConnectionId);
                    gds_InfoExtraTicket.ActivateDataConnection(false);
                    gds_InfoExtraTicket.Delete("td_InfoExtraTicket", "CodigoCaja = ? and CodigoTicket = ?", new String[]{pBasics.Normalize(ticket.GetCabecera().getCaja()), String.valueOf(ticket.GetCabecera().getNumticket())});

                    // Cerramos
                    gds_LineasTicket.CloseDataConnection();
                    gds_LineasTicket.Destroy();

                    gds_ImpuestosTicket.CloseDataConnection();
                    gds_ImpuestosTicket.Destroy();

                    gds_CobrosTicket.CloseDataConnection();
                    gds_CobrosTicket.Destroy();

                    gds_DescuentosTicket.CloseDataConnection();
                    gds_DescuentosTicket.Destroy();

                    gds_ModificadoresTicket.CloseDataConnection();
                    gds_ModificadoresTicket.Destroy();

                    gds_LineasTicketImpuestos.CloseDataConnection();
                    gds_LineasTicketImpuestos.Destroy();

                    gds_InfoExtraTicket.CloseDataConnection();
                    gds_InfoExtraTicket.Destroy();

                    // Cabecera e insert lineas
                    gsGenericDataSource gds_CabeceraTicket;
                    gds_CabeceraTicket = new gsGenericDataSource(null);
                    gds_CabeceraTicket.setConnectionId(ConnectionId);
                    // One header row exists per caja and Codigo, and this query decides between
                    // insert and modify.
                    gds_CabeceraTicket.setQuery("SELECT * FROM td_CabecerasTicket where Caja = '" + pBasics.Normalize(ticket.GetCabecera().getCaja()) + "' and Codigo = " + ticket.GetCabecera().getNumticket());
                    gds_CabeceraTicket.ActivateDataConnection(false);

                    // The same variables are reopened with queries scoped to this ticket, and the
                    // inserts below go through them.
                    gds_LineasTicket = new gsGenericDataSource(null);
                    gds_LineasTicket.setIsReadOnly(true);
                    gds_LineasTicket.setConnectionId(ConnectionId);
                    gds_LineasTicket.setQuery("SELECT * FROM td_LineasTicket where CodigoCaja = '" + pBasics.Normalize(ticket.GetCabecera().getCaja()) + "' and CodigoTicket = " + ticket.GetCabecera().getNumticket());
                    gds_LineasTicket.ActivateDataConnection(false);

                    gds_ImpuestosTicket = new gsGenericDataSource(null);
                    gds_ImpuestosTicket.setIsReadOnly(true);
                    gds_ImpuestosTicket.setConnectionId(ConnectionId);
                    gds_ImpuestosTicket.setQuery("SELECT * FROM td_ImpuestosTicket where CodigoCaja = '" + pBasics.Normalize(ticket.GetCabecera().getCaja()) + "' and CodigoTicket = " + ticket.GetCabecera().getNumticket());
                    gds_ImpuestosTicket.ActivateDataConnection(false);

                    gds_CobrosTicket = new gsGenericDataSource(null);
                    gds_CobrosTicket.setIsReadOnly(true);
                    gds_CobrosTicket.setConnectionId(ConnectionId);
                    gds_CobrosTicket.setQuery("SELECT * FROM td_CobrosTicket where CodigoCaja = '" + pBasics.Normalize(ticket.GetCabecera().getCaja()) + "' and CodigoTicket = " + ticket.GetCabecera().getNumticket());
                    gds_CobrosTicket.ActivateDataConnection(false);

                    gds_DescuentosTicket = new gsGenericDataSource(null);
                    gds_DescuentosTicket.setIsReadOnly(true);
                    gds_DescuentosTicket.setConnectionId(ConnectionId);
                    gds_DescuentosTicket.setQuery("SELECT * FROM td_DescuentosTicket where CodigoCaja = '" + pBasics.Normalize(ticket.GetCabecera().getCaja()) + "' and CodigoTicket = " + ticket.GetCabecera().getNumticket());
                    gds_DescuentosTicket.ActivateDataConnection(false);

                    gds_ModificadoresTicket = new gsGenericDataSource(null);
                    gds_ModificadoresTicket.setIsReadOnly(true);
                    gds_ModificadoresTicket.setConnectionId(ConnectionId);
                    gds_ModificadoresTicket.setQuery("SELECT * FROM td_LineasTicketModificadores where CodigoCaja = '" + pBasics.Normalize(ticket.GetCabecera().getCaja()) + "' and CodigoTicket = " + ticket.GetCabecera().getNumticket() + " order by CodigoLinea");
                    gds_ModificadoresTicket.ActivateDataConnection(false);

                    gds_LineasTicketImpuestos = new gsGenericDataSource(null);
                    gds_LineasTicketImpuestos.setIsReadOnly(true);
                    gds_LineasTicketImpuestos.setConnectionId(ConnectionId);
                    gds_LineasTicketImpuestos.setQuery("SELECT * FROM td_LineasTicketImpuestos where CodigoCaja = '" + pBasics.Normalize(ticket.GetCabecera().getCaja()) + "' and CodigoTicket = " + ticket.GetCabecera().getNumticket() + " order by CodigoLinea");
                    gds_LineasTicketImpuestos.ActivateDataConnection(false);

                    gds_InfoExtraTicket = new gsGenericDataSource(null);
                    gds_InfoExtraTicket.setIsReadOnly(true);
                    gds_InfoExtraTicket.setConnectionId(ConnectionId);
                    gds_InfoExtraTicket.setQuery("SELECT * FROM td_InfoExtraTicket where CodigoCaja = '" + pBasics.Normalize(ticket.GetCabecera().getCaja()) + "' and CodigoTicket = " + ticket.GetCabecera().getNumticket() + " order by Clase");
                    gds_InfoExtraTicket.ActivateDataConnection(false);

                    Boolean NewRecord = false;
                    // A null result from getRecord means no stored header, so the ticket is new.
                    // An existing row is reused, so columns not set below keep their stored
                    // values.
                    gds_CabeceraTicket.GetCursor().moveToFirst();
                    ContentValues ROW = pBasics.getRecord(gds_CabeceraTicket.GetCursor().getCursor());
                    if (ROW == null) {
                        ROW = new ContentValues();
                        NewRecord = true;
                    }

                    ROW.put("Caja", ticket.GetCabecera().getCaja());
                    ROW.put("Codigo", ticket.GetCabecera().getNumticket());
                    ROW.put("CodigoFiscal", ticket.GetCabecera().getNumfiscal());
                    ROW.put("FechaCreacion", ticket.GetCabecera().getFechaCreacion());
                    ROW.put("FechaCobro", ticket.GetCabecera().getFechaCobro());
                    // The modification stamp is also written back to the in-memory header, so the
                    // caller sees the exact value just saved.
                    ticket.GetCabecera().setFechaModificacion(pBasics.getFieldFromDate(new Date()));
                    ROW.put("FechaModificacion", ticket.GetCabecera().getFechaModificacion());
                    ROW.put("UsuarioCreacion", ticket.GetCabecera().getUsuarioCreacion());
                    ROW.put("UsuarioCobro", ticket.GetCabecera().getUsuarioCobro());
                    ROW.put("Importe", ticket.GetCabecera().getImporte());
                    ROW.put("Bruto", ticket.GetCabecera().getImporte_Bruto());
                    ROW.put("Descuento", ticket.GetCabecera().getImporte_Descuentos());
                    ROW.put("BaseImponible", ticket.GetCabecera().getBaseImponible());
                    ROW.put("Impuestos", ticket.GetCabecera().getImpuestos());
                    ROW.put("Tarifa", ticket.GetCabecera().getTarifa());
                    ROW.put("Cliente", ticket.GetCabecera().getCliente());
                    ROW.put("Zona", ticket.GetCabecera().getZona());
                    ROW.put("Puesto", ticket.GetCabecera().getPuesto());
                    // Se considera pendiente
                    if (pBasics.isEquals("d", ticket.GetCabecera().getEstado())) {
                        if (getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {
                            ROW.put("Estado", "A");
                        } else {
                            ROW.put("Estado", "P");
                        }
                    } else {
                        ROW.put("Estado", ticket.GetCabecera().getEstado());
                    }
                    ROW.put("Tipo", ticket.GetCabecera().getTipo());
                    ROW.put("CajaAbono", ticket.GetCabecera().getCajaAbono());
                    ROW.put("CodigoAbono", ticket.GetCabecera().getCodigoAbono());
                    ROW.put("Impresiones", ticket.GetCabecera().getNumImpresiones());
                    ROW.put("Comensales", ticket.GetCabecera().getComensales());
                    ROW.put("CajaFiscal", ticket.GetCabecera().getCajaFiscal());
                    ROW.put("NombreParking", ticket.GetCabecera().getNombreParking());
                    ROW.put("TipoVenta", ticket.GetCabecera().getTipoVenta());
                    ROW.put("TipoImpuesto", ticket.GetCabecera().getTipoImpuesto());
                    ROW.put("ImpuestoIncluido", ticket.GetCabecera().getImpuestoIncluido());
                    ROW.put("CodigoCocina", ticket.GetCabecera().getCodigoCocina());
                    ROW.put("Jornada", ticket.GetCabecera().getJornada());
                    ROW.put("JornadaTxt", ticket.GetCabecera().getJornadaTxt());
                    ROW.put("ReportZ", ticket.GetCabecera().getReportZ());
                    ROW.put("TipoTicket", ticket.GetCabecera().getTipoTicket());

                    // Owner is kept only when the in-memory state is "P". A "d" ticket stored as
                    // "P" still gets an empty Owner, because this test reads the in-memory state.
                    if (!("P".equals(ticket.GetCabecera().getEstado()))) {
                        ROW.put("Owner", "");
                    } else {
                        ROW.put("Owner", ticket.GetCabecera().getOwner());
                    }

                    if (NewRecord) {
                        gds_CabeceraTicket.Insert("td_CabecerasTicket", ROW);
                    } else {
                        gds_CabeceraTicket.Modify("td_CabecerasTicket", ROW, "Caja = ? and Codigo = ?", new String[]{pBasics.Normalize(ticket.GetCabecera().getCaja()), String.valueOf(ticket.GetCabecera().getNumticket())});
                    }

                    // Lines, their modifiers and their supplements go through the lines
                    // connection, and line taxes through their own. Both commit together after the
                    // loop, before ticket taxes, discounts, payments and extra info, each of which
                    // runs in its own transaction.
                    gds_LineasTicket.StartTransaction();
                    gds_LineasTicketImpuestos.StartTransaction();

                    int iLin = 0;
                    ContentValues CVLIN = new ContentValues();
                    // Locks nest in this order: lines, then modifiers, supplements and line taxes.
                    // Code that takes them in another order while a save runs can deadlock.
                    synchronized (ticket.lineasLockObject) {

                        if (ticket.GetLineasTicket() != null) {

                            for (sdTicketLinea TL : ticket.GetLineasTicket()) {

                                ContentValues ROWL = new ContentValues();

                                ROWL.put("CodigoCaja", ticket.GetCabecera().getCaja());
                                ROWL.put("CodigoTicket", ticket.GetCabecera().getNumticket());
                                CVLIN.put(String.valueOf(TL.getLinea()), iLin);
                                ROWL.put("Linea", iLin);
                                iLin++;

                                ROWL.put("FechaCreacion", TL.getFechaCreacion());
                                ROWL.put("UsuarioCreacion", TL.getUsuarioCreacion());
                                ROWL.put("Articulo", TL.getCodigoArticulo());
                                ROWL.put("Unidades", TL.getUnidades());
                                ROWL.put("ImporteUnitario", TL.getImporteArticulo());
                                ROWL.put("ImporteTotal", TL.getImporteTotal());
                                ROWL.put("PorcentajeDescuento", TL.getPorcentajeDescuento());
                                ROWL.put("Impuesto", TL.getCodigoImpuesto());
                                ROWL.put("PorcentajeIVA", TL.getPorcentajeIva());
                                ROWL.put("PorcentajeRECARGO", TL.getPorcentajeRecargo());
                                ROWL.put("Tarifa", TL.getTarifa());
                                ROWL.put("Invitacion", TL.getInvitacion());
                                // Si el ticket padre esta completamente descartado las lineas tambien se descartaran
                                if (!"D".equals(ticket.GetCabecera().getEstado())) {
                                    ROWL.put("Estado", TL.getEstado());
                                    ROWL.put("UsuarioDescarte", TL.getUsuarioDescarte());
                                    ROWL.put("FechaDescarte", TL.getFechaDescarte());
                                } else {
                                    ROWL.put("Estado", "D");
                                    ROWL.put("UsuarioDescarte", ticket.GetCabecera().getUsuarioCobro());
                                    ROWL.put("FechaDescarte", ticket.GetCabecera().getFechaCobro());
                                }
                                if (!pBasics.isNotNullAndEmpty(TL.getNombre())) {
                                    ROWL.put("Nombre", "");
                                } else {
                                    ROWL.put("Nombre", TL.getNombre());
                                }
                                ROWL.put("Tipo", TL.getTipo());
                                Integer PA = CVLIN.getAsInteger(String.valueOf(TL.getPerteneceA()));
                                if (PA != null) {
                                    ROWL.put("PerteneceA", PA);
                                } else {
                                    ROWL.put("PerteneceA", TL.getPerteneceA());
                                }
                                ROWL.put("TipoPack", TL.getTipoPack());
                                ROWL.put("GrupoPack", TL.getGrupoPack());
                                // Kitchen units depend on state and configuration. State "d" keeps
                                // the line's own value. Under version 1 with COCINASINMESA set to
                                // "S", or with a Puesto, the full Unidades are recorded; otherwise
                                // the line's own UnidadesCocina. Outside state "d", a discarded
                                // line or a "D" ticket records 0.
                                if (pBasics.isEquals("d", ticket.GetCabecera().getEstado())) {
                                    ROWL.put("UnidadesCocina", TL.getUnidadesCocina());
                                } else if (cCore._Version == 1) {
                                    if ("S".equals(gsConfigData.GetConfig("CLNT", "COCINASINMESA"))) {
                                        if ((!"D".equals(TL.getEstado())) & (!("D".equals(ticket.GetCabecera().getEstado())))) {
                                            ROWL.put("UnidadesCocina", TL.getUnidades());
                                        } else {
                                            ROWL.put("UnidadesCocina", 0f);
                                        }
                                    } else {
                                        if (pBasics.isNotNullAndEmpty(ticket.GetCabecera().getPuesto())) {
                                            if ((!"D".equals(TL.getEstado())) & (!("D".equals(ticket.GetCabecera().getEstado())))) {
                                                ROWL.put("UnidadesCocina", TL.getUnidades());
                                            } else {
                                                ROWL.put("UnidadesCocina", 0f);
                                            }
                                        } else {
                                            if ((!"D".equals(TL.getEstado())) & (!("D".equals(ticket.GetCabecera().getEstado())))) {
                                                ROWL.put("UnidadesCocina", TL.getUnidadesCocina());
                                            } else {
                                                ROWL.put("UnidadesCocina", 0f);
                                            }
                                        }
                                    }
                                } else {
                                    if ((!"D".equals(TL.getEstado())) & (!("D".equals(ticket.GetCabecera().getEstado())))) {
                                        ROWL.put("UnidadesCocina", TL.getUnidadesCocina());
                                    } else {
                                        ROWL.put("UnidadesCocina", 0f);
                                    }
                                }
                                ROWL.put("TextoCocina", TL.getTextoCocina());
                                ROWL.put("UnidadCodigo", TL.getUnidadCodigo());
                                ROWL.put("UnidadValor", TL.getUnidadValor());
                                if (TL.getIsSinIva()) {
                                    ROWL.put("ImportesSinIva", "S");
                                } else {
                                    ROWL.put("ImportesSinIva", "N");
                                }

                                gds_LineasTicket.Insert("td_LineasTicket", ROWL);

                                // Actualizar stock artículo padre
                                if ((actualizastock) & ("A".equals(ticket.GetCabecera().getEstado())) & ("A".equals(TL.getEstado())) & (!("B".equals(ticket.GetCabecera().getTipo())))) {
                                    ImputarStock(ticket.GetCabecera().getCaja(), ticket.GetCabecera().getNumticket(), ticket.GetCabecera().getFechaCobro(), TL.getCodigoArticulo(), TL.getUnidades());
                                }

                                // Modificadores
                                synchronized (ticket.modificadoresLockObject) {

                                    if (TL.GetModificadores() != null) {
                                        for (sdTicketLineaModificador TLM : TL.GetModificadores()) {
                                            ContentValues ROWLM = new ContentValues();
                                            ROWLM.put("CodigoCaja", ticket.GetCabecera().getCaja());
                                            ROWLM.put("CodigoTicket", ticket.GetCabecera().getNumticket());
                                            ROWLM.put("CodigoLinea", ROWL.getAsFloat("Linea"));
                                            ROWLM.put("Modificador", TLM.getCodigoModificador());
                                            ROWLM.put("ModificadorValor", TLM.getCodigoModificadorValor());

                                            gds_LineasTicket.Insert("td_LineasTicketModificadores", ROWLM);
                                        }
                                    }
                                }

                                // Suplementos
                                synchronized (ticket.suplementosLockObject) {

                                    if (TL.GetSuplementos() != null) {
                                        // Supplements are stored as separate lines of Tipo "4"
                                        // that point at the parent's stored number. Article,
                                        // units, amounts, tax, state and name come from the
                                        // supplement. Dates, creator, tarifa, invitacion, kitchen
                                        // text, unit fields and the sin-IVA flag come from the
                                        // parent line, and kitchen units are computed from the
                                        // parent's state and units.
                                        for (sdTicketLinea TLS : TL.GetSuplementos()) {
                                            ContentValues ROWLS = new ContentValues();
                                            ROWLS.put("CodigoCaja", ticket.GetCabecera().getCaja());
                                            ROWLS.put("CodigoTicket", ticket.GetCabecera().getNumticket());
                                            CVLIN.put(String.valueOf(TL.getLinea()), iLin);
                                            ROWLS.put("Linea", iLin);
                                            iLin++;

                                            ROWLS.put("FechaCreacion", TL.getFechaCreacion());
                                            ROWLS.put("UsuarioCreacion", TL.getUsuarioCreacion());
                                            ROWLS.put("Articulo", TLS.getCodigoArticulo());
                                            ROWLS.put("Unidades", TLS.getUnidades());
                                            ROWLS.put("ImporteUnitario", TLS.getImporteArticulo());
                                            ROWLS.put("ImporteTotal", TLS.getImporteTotal());
                                            ROWLS.put("PorcentajeDescuento", TLS.getPorcentajeDescuento());
                                            ROWLS.put("Impuesto", TLS.getCodigoImpuesto());
                                            ROWLS.put("PorcentajeIVA", TLS.getPorcentajeIva());
                                            ROWLS.put("PorcentajeRECARGO", TLS.getPorcentajeRecargo());
                                            ROWLS.put("Tarifa", TL.getTarifa());
                                            ROWLS.put("Invitacion", TL.getInvitacion());
                                            // Si el ticket padre esta completamente descartado las lineas tambien se descartaran
                                            if (!"D".equals(ticket.GetCabecera().getEstado())) {
                                                ROWLS.put("Estado", TLS.getEstado());
                                                ROWLS.put("UsuarioDescarte", TLS.getUsuarioDescarte());
                                                ROWLS.put("FechaDescarte", TLS.getFechaDescarte());
                                            } else {
                                                ROWLS.put("Estado", "D");
                                                ROWLS.put("UsuarioDescarte", ticket.GetCabecera().getUsuarioCobro());
                                                ROWLS.put("FechaDescarte", ticket.GetCabecera().getFechaCobro());
                                            }
                                            if (!pBasics.isNotNullAndEmpty(TLS.getNombre())) {
                                                ROWLS.put("Nombre", "");
                                            } else {
                                                ROWLS.put("Nombre", TLS.getNombre());
                                            }
                                            ROWLS.put("Tipo", "4");
                                            ROWLS.put("PerteneceA", ROWL.getAsInteger("Linea"));
                                            if (cCore._Version == 1) {
                                                if ("S".equals(gsConfigData.GetConfig("CLNT", "COCINASINMESA"))) {
                                                    if ((!"D".equals(TL.getEstado())) & (!("D".equals(ticket.GetCabecera().getEstado())))) {
                                                        ROWLS.put("UnidadesCocina", TL.getUnidades());
                                                    } else {
                                                        ROWLS.put("UnidadesCocina", 0f);
                                                    }
                                                } else {
                                                    if (pBasics.isNotNullAndEmpty(ticket.GetCabecera().getPuesto())) {
                                                        if ((!"D".equals(TL.getEstado())) & (!("D".equals(ticket.GetCabecera().getEstado())))) {
                                                            ROWLS.put("UnidadesCocina", TL.getUnidades());
                                                        } else {
                                                            ROWLS.put("UnidadesCocina", 0f);
                                                        }
                                                    } else {
                                                        if ((!"D".equals(TL.getEstado())) & (!("D".equals(ticket.GetCabecera().getEstado())))) {
                                                            ROWLS.put("UnidadesCocina", TL.getUnidadesCocina());
                                                        } else {
                                                            ROWLS.put("UnidadesCocina", 0f);
                                                        }
                                                    }
                                                }
                                            } else {
                                                if ((!"D".equals(TL.getEstado())) & (!("D".equals(ticket.GetCabecera().getEstado())))) {
                                                    ROWLS.put("UnidadesCocina", TL.getUnidadesCocina());
                                                } else {
                                                    ROWLS.put("UnidadesCocina", 0f);
                                                }
                                            }
                                            ROWLS.put("TextoCocina", TL.getTextoCocina());
                                            ROWLS.put("UnidadCodigo", TL.getUnidadCodigo());
                                            ROWLS.put("UnidadValor", TL.getUnidadValor());
                                            if (TL.getIsSinIva()) {
                                                ROWLS.put("ImportesSinIva", "S");
                                            } else {
                                                ROWLS.put("ImportesSinIva", "N");
                                            }

                                            gds_LineasTicket.Insert("td_LineasTicket", ROWLS);

                                            // Actualizar stock artículo suplemento
                                            if ((actualizastock) & ("A".equals(ticket.GetCabecera().getEstado())) & ("A".equals(TLS.getEstado())) & (!("B".equals(ticket.GetCabecera().getTipo())))) {
                                                ImputarStock(ticket.GetCabecera().getCaja(), ticket.GetCabecera().getNumticket(), ticket.GetCabecera().getFechaCobro(), TLS.getCodigoArticulo(), TLS.getUnidades());
                                            }

                                            // Supplement taxes are keyed by the supplement's own
                                            // stored line number.
                                            synchronized (ticket.impuestosLineasLockObject) {

                                                if (TLS.GetImpuestos() != null) {
                                                    for (sdTicketLineaImpuesto TLIM : TLS.GetImpuestos()) {
                                                        ContentValues ROWLM = new ContentValues();
                                                        ROWLM.put("CodigoCaja", ticket.GetCabecera().getCaja());
                                                        ROWLM.put("CodigoTicket", ticket.GetCabecera().getNumticket());
                                                        ROWLM.put("CodigoLinea", ROWLS.getAsFloat("Linea"));
                                                        ROWLM.put("Impuesto", TLIM.getImpuesto());
                                                        ROWLM.put("TipoImpuesto", TLIM.getTipoImpuesto());
                                                        ROWLM.put("TipoCalculo", TLIM.getTipoCalculo());
                                                        ROWLM.put("PorcentajeIVA", TLIM.getPorcentajeIVA());
                                                        ROWLM.put("PorcentajeRECARGO", TLIM.getPorcentajeRECARGO());
                                                        ROWLM.put("ImpuestoLINEAL", TLIM.getImpuestoLINEAL());

                                                        gds_LineasTicketImpuestos.Insert("td_LineasTicketImpuestos", ROWLM);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                // The parent line's taxes are written after its supplements, but
                                // are keyed by the parent's stored number.
                                synchronized (ticket.impuestosLineasLockObject) {

                                    if (TL.GetImpuestos() != null) {

                                        for (sdTicketLineaImpuesto TLIM : TL.GetImpuestos()) {
                                            ContentValues ROWLM = new ContentValues();
                                            ROWLM.put("CodigoCaja", ticket.GetCabecera().getCaja());
                                            ROWLM.put("CodigoTicket", ticket.GetCabecera().getNumticket());
                                            ROWLM.put("CodigoLinea", ROWL.getAsFloat("Linea"));
                                            ROWLM.put("Impuesto", TLIM.getImpuesto());
                                            ROWLM.put("TipoImpuesto", TLIM.getTipoImpuesto());
                                            ROWLM.put("TipoCalculo", TLIM.getTipoCalculo());
                                            ROWLM.put("PorcentajeIVA", TLIM.getPorcentajeIVA());
                                            ROWLM.put("PorcentajeRECARGO", TLIM.getPorcentajeRECARGO());
                                            ROWLM.put("ImpuestoLINEAL", TLIM.getImpuestoLINEAL());

                                            gds_LineasTicketImpuestos.Insert("td_LineasTicketImpuestos", ROWLM);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    gds_LineasTicket.CommitTransaction();
                    gds_LineasTicketImpuestos.CommitTransaction();

                    // Impuestos
                    gds_ImpuestosTicket.StartTransaction();
                    synchronized (ticket.impuestosTicketLockObject) {
                        if (ticket.GetImpuestosTicket() != null) {
                            for (sdTicketImpuesto TI : ticket.GetImpuestosTicket()) {
                                // creamos el ImpuestoTicket
                                ContentValues ROWI = new ContentValues();
                                ROWI.put("CodigoCaja", ticket.GetCabecera().getCaja());
                                ROWI.put("CodigoTicket", ticket.GetCabecera().getNumticket());
                                // LineaImpuesto is the position from indexOf, which returns the
                                // first equal element. Distinct entries are therefore numbered 0,
                                // 1, 2 in list order.
                                ROWI.put("LineaImpuesto", Integer.valueOf(ticket.GetImpuestosTicket().indexOf(TI)));
                                ROWI.put("Impuesto", TI.getCodigo_Impuesto());
                                ROWI.put("BaseCalculo", TI.getBase_Imponible());
                                ROWI.put("ImporteCuota", TI.getCuota());
                                ROWI.put("ImporteRecargo", TI.getRecargo());
                                ROWI.put("DescuentoBase", TI.getDescuentoBase());
                                ROWI.put("DescuentoTotal", TI.getDescuentoTotal());

                                gds_ImpuestosTicket.Insert("td_ImpuestosTicket", ROWI);

                            }
                        }
                    }
                    gds_ImpuestosTicket.CommitTransaction();


                    // Descuentos
                    gds_DescuentosTicket.StartTransaction();
                    synchronized (ticket.descuentosLockObject) {
                        if (ticket.GetDtosTicket() != null) {
                            for (sdTicketDto TD : ticket.GetDtosTicket()) {
                                ContentValues ROWD = new ContentValues();
                                ROWD.put("CodigoCaja", ticket.GetCabecera().getCaja());
                                ROWD.put("CodigoTicket", ticket.GetCabecera().getNumticket());
                                // Same position rule as for taxes: the first equal element in the
                                // list decides the number.
                                ROWD.put("LineaDescuento", Integer.valueOf(ticket.GetDtosTicket().indexOf(TD)));
                                ROWD.put("Descuento", TD.getDescuento());
                                ROWD.put("Tipo", TD.getTipo());
                                ROWD.put("Percent", TD.getDescuento_Percent());
                                ROWD.put("Importe", TD.getDescuento_Importe());

                                gds_DescuentosTicket.Insert("td_DescuentosTicket", ROWD);
                            }
                        }
                    }
                    gds_DescuentosTicket.CommitTransaction();

                    // Pagos
                    gds_CobrosTicket.StartTransaction();
                    synchronized (ticket.pagosLockObject) {
                        if (ticket.GetPagosTicket() != null) {
                            for (sdTicketPago TP : ticket.GetPagosTicket()) {
                                ContentValues ROWP = new ContentValues();
                                ROWP.put("CodigoCaja", ticket.GetCabecera().getCaja());
                                ROWP.put("CodigoTicket", ticket.GetCabecera().getNumticket());
                                // Same position rule as for taxes: the first equal element in the
                                // list decides the number.
                                ROWP.put("LineaCobro", Integer.valueOf(ticket.GetPagosTicket().indexOf(TP)));
                                ROWP.put("FechaCreacion",TP.getFechaCreacion());
                                ROWP.put("UsuarioCreacion", TP.getUsuarioCreacion());
                                ROWP.put("MedioPago", TP.getMedioPago());
                                ROWP.put("Divisa", TP.getDivisa());
                                ROWP.put("Importe", TP.getImporte());
                                ROWP.put("ImporteDivisa", TP.getImporteDivisa());
                                ROWP.put("TotalRecibido", TP.getTotalRecibido());
                                ROWP.put("Estado", TP.getEstado());
                                ROWP.put("CajaCobro", TP.getCajaCobro());
                                // A payment without CajaParte stores null in both CajaParte and
                                // CodigoParte, even when a CodigoParte is set.
                                if (!(pBasics.isNotNullAndEmpty(TP.getCajaParte()))) {
                                    ROWP.putNull("CajaParte");
                                    ROWP.putNull("CodigoParte");
                                } else {
                                    ROWP.put("CajaParte", TP.getCajaParte());
                                    ROWP.put("CodigoParte", TP.getCodigoParte());
                                }
                                ROWP.put("Vale", TP.getVale());
                                ROWP.put("TransactionOrder", TP.getTransactionOrder());
                                ROWP.put("TransactionDateTime", TP.getTransactionDateTime());
                                ROWP.put("TransactionSignature", TP.getTransactionSignature());
                                ROWP.put("PAYMENT_AMOUNT", TP.getPAYMENT_AMOUNT());
                                ROWP.put("PAYMENT_AUTHCODE", TP.getPAYMENT_AUTHCODE());
                                ROWP.put("PAYMENT_DATETIME", TP.getPAYMENT_DATETIME());
                                ROWP.put("PAYMENT_ID", TP.getPAYMENT_ID());
                                ROWP.put("PAYMENT_ORDERID", TP.getPAYMENT_ORDERID());
                                ROWP.put("PAYMENT_PREAUTH", TP.getPAYMENT_PREAUTH());
                                ROWP.put("PAYMENT_CARDHOLDERNAME", TP.getPAYMENT_CARDHOLDERNAME());
                                ROWP.put("PAYMENT_CARDHOLDERNUMBER", TP.getPAYMENT_CARDHOLDERNUMBER());
                                ROWP.put("PAYMENT_INFOEXTRA", TP.getPAYMENT_INFOEXTRA());

                                gds_CobrosTicket.Insert("td_CobrosTicket", ROWP);

                            }
                        }
                    }
                    gds_CobrosTicket.CommitTransaction();

                    // InfoExtra
                    gds_InfoExtraTicket.StartTransaction();
                    synchronized (ticket.infoextraLockObject) {
                        if (ticket.GetInfoExtraTicket() != null) {
                            // Extra info rows carry no position; the query above reads them back
                            // ordered by Clase.
                            for (sdTicketInfoExtra TIE : ticket.GetInfoExtraTicket()) {
                                ContentValues ROWP = new ContentValues();
                                ROWP.put("CodigoCaja", ticket.GetCabecera().getCaja());
                                ROWP.put("CodigoTicket", ticket.GetCabecera().getNumticket());
                                ROWP.put("Clase", TIE.getClase());
                                ROWP.put("Valor", TIE.getValor());
                                gds_InfoExtraTicket.Insert("td_InfoExtraTicket", ROWP);
                            }
                        }
                    }
                    gds_InfoExtraTicket.CommitTransaction();

                    // Cerramos
                    gds_CabeceraTicket.CloseDataConnection();
                    gds_CabeceraTicket.Destroy();

                    gds_LineasTicket.CloseDataConnection();
                    gds_LineasTicket.Destroy();

                    gds_ImpuestosTicket.CloseDataConnection();
                    gds_ImpuestosTicket.Destroy();

                    gds_CobrosTicket.CloseDataConnection();
                    gds_CobrosTicket.Destroy();

                    gds_DescuentosTicket.CloseDataConnection();
                    gds_DescuentosTicket.Destroy();

                    gds_ModificadoresTicket.CloseDataConnection();
                    gds_ModificadoresTicket.Destroy();

                    gds_LineasTicketImpuestos.CloseDataConnection();
                    gds_LineasTicketImpuestos.Destroy();

                    gds_InfoExtraTicket.CloseDataConnection();
                    gds_InfoExtraTicket.Destroy();

                    // The ticket stays frozen for the whole save. Both the success path and the
                    // failure path unfreeze it without recalculation.
                    ticket.UnFreezeNoRecalc();

                    RESULTADO = true;

                } catch (Exception E) {
                    Crashlytics.logException(E);
                    ticket.UnFreezeNoRecalc();
                    cCore.ShowMessage(pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace(), cCore.context);
                    RESULTADO = false;
                }
            }

            // Release step. ELEMENTOS counts the saves that have registered for this ticket and
            // not yet finished. The entry stays while others are waiting, so they all share the
            // same monitor, and only the last one removes it. Example: three concurrent saves
            // raise the count to 1, 2 and 3; the first two to finish leave 2 and then 1, and the
            // third removes the entry.
            synchronized (SingletonSaveTicket) {

                if (SavingTickets == null) {
                    SavingTickets = new ArrayList<SavingTicket>();
                }

                for (SavingTicket ST : SavingTickets) {
                    if (pBasics.isEquals(ST.CAJA, ticket.GetCabecera().getCaja()) && pBasics.isEquals(Integer.valueOf(ST.TICKET), ticket.GetCabecera().getNumticket())) {
                        ST.ELEMENTOS--;
                        if (ST.ELEMENTOS < 1) {
                            // Return right after removing, so the for-each loop never continues
                            // over the list it just changed.
                            SavingTickets.remove(ST);

                            Log.d("SaveTicket", "SavingTickets, at the end, is " + SavingTickets.size());

                            return RESULTADO;
                        }
                    }
                }
            }

            // Reached when other saves of this ticket are still registered; the entry is left in
            // place for them.
            Log.d("SaveTicket", "SavingTickets, at the end with more interactions pending, is " + SavingTickets.size());

            return RESULTADO;
        }

		/**
		 * Reuses the given ticket object: all its child collections are emptied, each under its
		 * own lock, then refilled from the database. A null ticket does nothing.
		 */
		public void GetTicketByCodigoOver(sdTicket ticket, String codigoCaja, Integer codigo) {

			if (ticket != null) {

				ticket.Freeze();

				synchronized (ticket.lineasLockObject) {
					for (sdTicketLinea TL : ticket.GetLineasTicket()){
						// Supplement taxes are cleared before the supplement list itself, since
						// the supplement lines can no longer be reached once that list is empty.
						for (sdTicketLinea TLS:TL.getSuplementos()){
							TLS.getImpuestos().clear();	
						}
						synchronized(ticket.suplementosLockObject) {
							TL.getSuplementos().clear();
						}							
						synchronized(ticket.modificadoresLockObject) {
							TL.getModificadores().clear();
						}							
						synchronized(ticket.impuestosLineasLockObject) {
							TL.getImpuestos().clear();	
						}
					}
				}

				synchronized(ticket.lineasLockObject) {
					ticket.GetLineasTicket().clear();	
				}

				synchronized(ticket.impuestosTicketLockObject) {
					ticket.GetImpuestosTicket().clear();
				}

				synchronized(ticket.pagosLockObject) {
					ticket.GetPagosTicket().clear();
				}

				synchronized(ticket.descuentosLockObject) {
					ticket.GetDtosTicket().clear();
				}

				synchronized(ticket.infoextraLockObject) {
					ticket.GetInfoExtraTicket().clear();	
				}

				ticket.UnFreeze();

				// Reload the cleared ticket from the database
				GetTicketByCodigoInternal(ticket, codigoCaja, codigo);				

			}


		}

		public int GetNumTicketsByPuesto(String zona, String puesto) {

			int VALOR = 0;

			// Any failure counts as zero tickets, so a result of 0 can also mean the query failed.
			try {

				gsGenericDataSource gds_CabeceraTicket;

				gds_CabeceraTicket = new gsGenericDataSource(null);
				gds_CabeceraTicket.setIsReadOnly(true);
				gds_CabeceraTicket.setConnectionId(ConnectionId);
				// Only tickets with Estado 'P' in the given zone and puesto are counted.
				gds_CabeceraTicket.setQuery("SELECT count(*) FROM td_CabecerasTicket where " +
						"Zona = '" + pBasics.Normalize(zona) + "' " +
						"and Puesto = '" + pBasics.Normalize(puesto) + "' " +
						"and Estado = 'P'");

				gds_CabeceraTicket.ActivateDataConnection(false);

				if (gds_CabeceraTicket.GetCursor().getCount() > 0)
				{
					gds_CabeceraTicket.GetCursor().moveToFirst();
					VALOR = gds_CabeceraTicket.GetCursor().getInt(0);
				}

				gds_CabeceraTicket.CloseDataConnection();
				gds_CabeceraTicket.Destroy();

			}
			catch (Exception ex)
			{
				//Por si falla la consulta, entonces no se añade numero
				VALOR = 0;
			}

			return VALOR;

		}

		public sdTicket GetTicketByCodigo(String codigoCaja, Integer codigo) {

			sdTicket ticket = new sdTicket();

			// Returns null rather than an empty ticket when loading fails.
			if (GetTicketByCodigoInternal(ticket,codigoCaja,codigo) == null) {
				ticket = null;
			}

			return ticket;

		}

        /**
         * Loads the header, lines, supplements, modifiers, taxes, discounts, payments and
         * extra information of a ticket into the given ticket. Returns null when the
         * ticket does not exist or the load fails.
         */
        private sdTicket GetTicketByCodigoInternal(sdTicket resultado, String caja, Integer codigo) {
            // Any exception inside this block is logged and shown to the user, and the method then
            // returns null. Callers should use the return value rather than the object they passed
            // in.
            try {
                gsGenericDataSource gds_CabeceraTicket = new gsGenericDataSource(null);
                gds_CabeceraTicket.setIsReadOnly(true);
                gds_CabeceraTicket.setConnectionId(this.ConnectionId);
                gds_CabeceraTicket.setQuery("SELECT * FROM td_CabecerasTicket where Caja = '" +
                        pBasics.Normalize(caja) + "'" +
                        " and Codigo = " + codigo);
                gds_CabeceraTicket.ActivateDataConnection(false);

                ContentValues ROW = null;

                // Only the first row is read. Caja and Codigo together are expected to identify
                // one header.
                if (gds_CabeceraTicket.GetCursor().getCursor().getCount() > 0) {
                    gds_CabeceraTicket.GetCursor().moveToFirst();
                    ROW = pBasics.getRecord(gds_CabeceraTicket.GetCursor().getCursor());
                }

                // When no header row is found, only the header data source has been opened. It is
                // closed, and null is returned without touching the ticket.
                if (ROW == null) {
                    gds_CabeceraTicket.CloseDataConnection();
                    gds_CabeceraTicket.Destroy();

                    resultado = null;
                } else {
                    gsGenericDataSource gds_LineasTicket;

                    // Only the "main" connection joins the article table to return the article
                    // name as THENAME. For any other connection the lines query carries no name,
                    // and each line looks its name up separately below.
                    if (pBasics.isEquals(ConnectionId, "main")) {
                        gds_LineasTicket = new gsGenericDataSource(null);
                        gds_LineasTicket.setIsReadOnly(true);
                        gds_LineasTicket.setConnectionId(this.ConnectionId);
                        gds_LineasTicket.setQuery("SELECT LD.*, AR.Nombre THENAME FROM td_LineasTicket LD LEFT OUTER JOIN tm_Articulos AR on Codigo=Articulo where CodigoCaja = '" +
                                pBasics.Normalize(caja) + "'" +
                                " and CodigoTicket = " + codigo +
                                " order by Linea");
                        gds_LineasTicket.ActivateDataConnection(false);
                    } else {
                        gds_LineasTicket = new gsGenericDataSource(null);
                        gds_LineasTicket.setIsReadOnly(true);
                        gds_LineasTicket.setConnectionId(this.ConnectionId);
                        gds_LineasTicket.setQuery("SELECT LD.* FROM td_LineasTicket LD where CodigoCaja = '" +
                                pBasics.Normalize(caja) + "'" +
                                " and CodigoTicket = " + codigo +
                                " order by Linea");
                        gds_LineasTicket.ActivateDataConnection(false);
                    }

                    gsGenericDataSource gds_ImpuestosTicket = new gsGenericDataSource(null);
                    gds_ImpuestosTicket.setIsReadOnly(true);
                    gds_ImpuestosTicket.setConnectionId(this.ConnectionId);
                    gds_ImpuestosTicket.setQuery("SELECT * FROM td_ImpuestosTicket where CodigoCaja = '" +
                            pBasics.Normalize(caja) + "'" +
                            " and CodigoTicket = " + codigo +
                            " order by LineaImpuesto");
                    gds_ImpuestosTicket.ActivateDataConnection(false);

                    gsGenericDataSource gds_CobrosTicket = new gsGenericDataSource(null);
                    gds_CobrosTicket.setIsReadOnly(true);
                    gds_CobrosTicket.setConnectionId(this.ConnectionId);
                    gds_CobrosTicket.setQuery("SELECT * FROM td_CobrosTicket where CodigoCaja = '" +
                            pBasics.Normalize(caja) + "'" +
                            " and CodigoTicket = " + codigo +
                            " order by LineaCobro");
                    gds_CobrosTicket.ActivateDataConnection(false);

                    gsGenericDataSource gds_DescuentosTicket = new gsGenericDataSource(null);
                    gds_DescuentosTicket.setIsReadOnly(true);
                    gds_DescuentosTicket.setConnectionId(this.ConnectionId);
                    gds_DescuentosTicket.setQuery("SELECT * FROM td_DescuentosTicket where CodigoCaja = '" +
                            pBasics.Normalize(caja) + "'" +
                            " and CodigoTicket = " + codigo +
                            " order by LineaDescuento");
                    gds_DescuentosTicket.ActivateDataConnection(false);

                    // Opened with a whole-ticket query only so the data source exists. Its query
                    // is replaced for each line inside the lines loop.
                    gsGenericDataSource gds_ModificadoresTicket = new gsGenericDataSource(null);
                    gds_ModificadoresTicket.setIsReadOnly(true);
                    gds_ModificadoresTicket.setConnectionId(this.ConnectionId);
                    gds_ModificadoresTicket.setQuery("SELECT * FROM td_LineasTicketModificadores where CodigoCaja = '" +
                            pBasics.Normalize(caja) + "'" +
                            " and CodigoTicket = " + codigo +
                            " order by CodigoLinea");
                    gds_ModificadoresTicket.ActivateDataConnection(false);

                    // Like the modifiers source, this one is re-queried for each supplement and
                    // for each parent line. The ticket-wide query set here is not the one read.
                    gsGenericDataSource gds_LineasTicketImpuestos = new gsGenericDataSource(null);
                    gds_LineasTicketImpuestos.setIsReadOnly(true);
                    gds_LineasTicketImpuestos.setConnectionId(this.ConnectionId);
                    gds_LineasTicketImpuestos.setQuery("SELECT * FROM td_LineasTicketImpuestos where CodigoCaja = '" +
                            pBasics.Normalize(caja) + "'" +
                            " and CodigoTicket = " + codigo +
                            " order by CodigoLinea");
                    gds_LineasTicketImpuestos.ActivateDataConnection(false);

                    gsGenericDataSource gds_InfoExtraTicket = new gsGenericDataSource(null);
                    gds_InfoExtraTicket.setIsReadOnly(true);
                    gds_InfoExtraTicket.setConnectionId(this.ConnectionId);
                    gds_InfoExtraTicket.setQuery("SELECT * FROM td_InfoExtraTicket where CodigoCaja = '" +
                            pBasics.Normalize(caja) + "'" +
                            " and CodigoTicket = " + codigo +
                            " order by Clase");
                    gds_InfoExtraTicket.ActivateDataConnection(false);

                    // Freeze is paired with the UnFreeze at the end of this branch. Every field
                    // and collection below is filled between the two calls.
                    resultado.Freeze();
                    resultado.GetCabecera().setCaja(ROW.getAsString("Caja"));
                    resultado.GetCabecera().setNumticket(ROW.getAsInteger("Codigo"));
                    resultado.GetCabecera().setNumfiscal(ROW.getAsInteger("CodigoFiscal"));
                    resultado.GetCabecera().setFechaCreacion(ROW.getAsString("FechaCreacion"));
                    resultado.GetCabecera().setFechaModificacion(ROW.getAsString("FechaModificacion"));
                    resultado.GetCabecera().setFechaCobro(ROW.getAsString("FechaCobro"));
                    resultado.GetCabecera().setUsuarioCreacion(ROW.getAsString("UsuarioCreacion"));
                    resultado.GetCabecera().setUsuarioCobro(ROW.getAsString("UsuarioCobro"));
                    resultado.GetCabecera().setImporte(ROW.getAsFloat("Importe"));
                    resultado.GetCabecera().setImporte_Bruto(ROW.getAsFloat("Bruto"));
                    resultado.GetCabecera().setImporte_Descuentos(ROW.getAsFloat("Descuento"));
                    resultado.GetCabecera().setBaseImponible(ROW.getAsFloat("BaseImponible"));
                    resultado.GetCabecera().setImpuestos(ROW.getAsFloat("Impuestos"));
                    resultado.GetCabecera().setTarifa(ROW.getAsString("Tarifa"));
                    resultado.GetCabecera().setCliente(ROW.getAsString("Cliente"));
                    resultado.GetCabecera().setZona(ROW.getAsString("Zona"));
                    resultado.GetCabecera().setPuesto(ROW.getAsString("Puesto"));
                    resultado.GetCabecera().setEstado(ROW.getAsString("Estado"));
                    resultado.GetCabecera().setTipo(ROW.getAsString("Tipo"));
                    resultado.GetCabecera().setCajaAbono(ROW.getAsString("CajaAbono"));
                    resultado.GetCabecera().setCodigoAbono(ROW.getAsInteger("CodigoAbono"));
                    resultado.GetCabecera().setComensales(ROW.getAsInteger("Comensales"));
                    resultado.GetCabecera().setOwner(ROW.getAsString("Owner"));
                    resultado.GetCabecera().setCajaFiscal(ROW.getAsString("CajaFiscal"));
                    resultado.GetCabecera().setNombreParking(ROW.getAsString("NombreParking"));
                    resultado.GetCabecera().setCodigoCocina(ROW.getAsInteger("CodigoCocina"));
                    resultado.GetCabecera().setJornada(ROW.getAsString("Jornada"));
                    resultado.GetCabecera().setJornadaTxt(ROW.getAsString("JornadaTxt"));
                    resultado.GetCabecera().setReportZ(ROW.getAsInteger("ReportZ"));
                    resultado.GetCabecera().setTipoTicket(ROW.getAsString("TipoTicket"));

                    // A missing Comensales value is stored as 0, so later code reading the diner
                    // count does not meet null.
                    if (resultado.GetCabecera().getComensales() == null)
                        resultado.GetCabecera().setComensales(new Integer(0));
                    if (ROW.getAsFloat("Impresiones") == null || ROW.getAsFloat("Impresiones") == 0) {
                        resultado.GetCabecera().setNumImpresiones(0.0F);
                    } else {
                        resultado.GetCabecera().setNumImpresiones(ROW.getAsFloat("Impresiones"));
                    }
                    resultado.GetCabecera().setTipoVenta(ROW.getAsString("TipoVenta"));
                    resultado.GetCabecera().setTipoImpuesto(ROW.getAsString("TipoImpuesto"));
                    resultado.GetCabecera().setImpuestoIncluido(ROW.getAsString("ImpuestoIncluido"));

                    // IVAINCLUIDO is derived from the ticket's tariff through the tariff cache. It
                    // has to run after setTarifa above, or it would look up the tariff left over
                    // in the object.
                    resultado.GetCabecera().IVAINCLUIDO = cCacheTarifa.GetTarifaIVAINCLUIDO(resultado.GetCabecera().getTarifa());

                    gds_LineasTicket.GetCursor().moveToFirst();
                    // Each collection of the ticket is filled while holding its own lock object.
                    // While the lines lock is held, the modifiers, supplements and line-tax locks
                    // are taken inside it, in that order. Other code that takes these locks
                    // together should keep the same order so that two threads never wait on each
                    // other.
                    synchronized (resultado.lineasLockObject) {
                        while (!gds_LineasTicket.GetCursor().getCursor().isAfterLast()) {
                            ContentValues ROWL = pBasics.getRecord(gds_LineasTicket.GetCursor().getCursor());

                            // Only rows of type 1, 2 or 3 become top-level lines. Rows of any
                            // other type, including the type '4' supplements, are skipped here.
                            // Supplements are attached to their parent line by the query further
                            // down.
                            if (pBasics.isEquals(ROWL.getAsString("Tipo"), "1") ||
                                    pBasics.isEquals(ROWL.getAsString("Tipo"), "2")||
                                    pBasics.isEquals(ROWL.getAsString("Tipo"), "3") ) {
                                // AddLineaTicket may already link the line to its ticket. The
                                // reference is set here only when it was left null.
                                sdTicketLinea TL = resultado.AddLineaTicket();
                                if (TL.TicketRef == null)
                                    TL.TicketRef = resultado;
                                TL.setLinea(ROWL.getAsInteger("Linea"));
                                TL.setFechaCreacion(ROWL.getAsString("FechaCreacion"));
                                TL.setCodigoArticulo(ROWL.getAsString("Articulo"));
                                TL.setNombre(ROWL.getAsString("Nombre"));
                                TL.setUsuarioCreacion(ROWL.getAsString("UsuarioCreacion"));
                                TL.setUnidades(ROWL.getAsFloat("Unidades"));
                                TL.setImporteArticulo(ROWL.getAsFloat("ImporteUnitario"));
                                TL.setImporteTotal(ROWL.getAsFloat("ImporteTotal"));
                                TL.setPorcentajeDescuento(ROWL.getAsFloat("PorcentajeDescuento"));
                                TL.setCodigoImpuesto(ROWL.getAsString("Impuesto"));
                                TL.setPorcentajeIva(ROWL.getAsFloat("PorcentajeIVA"));
                                TL.setPorcentajeRecargo(ROWL.getAsFloat("PorcentajeRECARGO"));
                                TL.setTarifa(ROWL.getAsString("Tarifa"));
                                TL.setEstado(ROWL.getAsString("Estado"));
                                TL.setInvitacion(ROWL.getAsString("Invitacion"));
                                TL.setTipo(ROWL.getAsString("Tipo"));
                                TL.setPerteneceA(ROWL.getAsInteger("PerteneceA"));
                                TL.setTipoPack(ROWL.getAsString("TipoPack"));
                                TL.setGrupoPack(ROWL.getAsString("GrupoPack"));
                                TL.setUnidadesCocina(ROWL.getAsFloat("UnidadesCocina"));
                                TL.setTextoCocina(ROWL.getAsString("TextoCocina"));
                                TL.setUsuarioDescarte(ROWL.getAsString("UsuarioDescarte"));
                                TL.setFechaDescarte(ROWL.getAsString("FechaDescarte"));

                                // This must match the branch that built the lines query. THENAME
                                // exists only in the "main" query, while other connections fetch
                                // the name by article code. When that lookup returns null, the
                                // article name is left unset.
                                if (pBasics.isEquals(ConnectionId, "main"))
                                    TL.setNombreArticulo(ROWL.getAsString("THENAME"));
                                else {
                                    ContentValues RR = cTicket.GetArticuloByCodigo(TL.getCodigoArticulo());
                                    if (RR != null)
                                        TL.setNombreArticulo(RR.getAsString("Nombre"));
                                }

                                TL.setUnidadCodigo(ROWL.getAsString("UnidadCodigo"));
                                TL.setUnidadValor(ROWL.getAsFloat("UnidadValor"));
                                // Only the value "S" marks the line's amounts as excluding VAT.
                                // Any other stored value sets the flag to false.
                                if (pBasics.isEquals(ROWL.getAsString("ImportesSinIva"),"S"))
                                    TL.setIsSinIva(true);
                                else
                                    TL.setIsSinIva(false);

                                // The modifiers data source opened above with a whole-ticket query
                                // is reused here. Its query is narrowed to this line's number and
                                // the cursor is refreshed before it is read. Each line therefore
                                // gets only its own modifiers.
                                gds_ModificadoresTicket.setQuery("SELECT * FROM td_LineasTicketModificadores where CodigoCaja = '" +
                                        pBasics.Normalize(caja) + "'" +
                                        " and CodigoTicket = " + codigo +
                                        " and CodigoLinea = " + TL.getLinea() +
                                        " order by CodigoLinea");
                                gds_ModificadoresTicket.RefreshCursor();
                                gds_ModificadoresTicket.GetCursor().moveToFirst();
                                synchronized (resultado.modificadoresLockObject) {
                                    while (!gds_ModificadoresTicket.GetCursor().getCursor().isAfterLast()) {
                                        ContentValues ModRow = pBasics.getRecord(gds_ModificadoresTicket.GetCursor().getCursor());

                                        sdTicketLineaModificador TLM = TL.AddModificadorLinea();
                                        // A modifier's Linea is its position in the line's
                                        // modifier list as returned by indexOf. It is not read
                                        // from the row, so it depends on the order in which rows
                                        // are added.
                                        TLM.setLinea(TL.GetModificadores().indexOf(TLM));
                                        TLM.setCodigoModificador(ModRow.getAsString("Modificador"));
                                        TLM.setCodigoModificadorValor(ModRow.getAsString("ModificadorValor"));
                                        gds_ModificadoresTicket.GetCursor().moveToNext();
                                    }
                                }

                                gsGenericDataSource gds_SuplementosLineas = new gsGenericDataSource(null);
                                gds_SuplementosLineas.setIsReadOnly(true);
                                gds_SuplementosLineas.setConnectionId(this.ConnectionId);
                                // Supplements are the type '4' rows whose PerteneceA equals the
                                // parent's line number. They are read in their own data source,
                                // opened once per parent line and closed right after the loop.
                                gds_SuplementosLineas.setQuery("SELECT LD.* FROM td_LineasTicket LD where CodigoCaja = '" +
                                        pBasics.Normalize(caja) + "'" +
                                        " and CodigoTicket = " + codigo +
                                        " and Tipo = '4'" +
                                        " and PerteneceA = " + TL.getLinea() +
                                        " order by Linea");
                                gds_SuplementosLineas.ActivateDataConnection(false);

                                gds_SuplementosLineas.GetCursor().moveToFirst();
                                synchronized (resultado.suplementosLockObject) {
                                    while (!gds_SuplementosLineas.GetCursor().getCursor().isAfterLast()) {
                                        ContentValues SupRow = pBasics.getRecord(gds_SuplementosLineas.GetCursor().getCursor());
                                        sdTicketLinea TLS = TL.AddSuplementoLinea();

                                        TLS.setLinea(SupRow.getAsInteger("Linea"));
                                        TLS.setFechaCreacion(SupRow.getAsString("FechaCreacion"));
                                        TLS.setCodigoArticulo(SupRow.getAsString("Articulo"));
                                        TLS.setNombre(SupRow.getAsString("Nombre"));
                                        TLS.setUsuarioCreacion(SupRow.getAsString("UsuarioCreacion"));
                                        TLS.setUnidades(SupRow.getAsFloat("Unidades"));
                                        TLS.setImporteArticulo(SupRow.getAsFloat("ImporteUnitario"));
                                        TLS.setImporteTotal(SupRow.getAsFloat("ImporteTotal"));
                                        TLS.setPorcentajeDescuento(SupRow.getAsFloat("PorcentajeDescuento"));
                                        TLS.setCodigoImpuesto(SupRow.getAsString("Impuesto"));
                                        TLS.setPorcentajeIva(SupRow.getAsFloat("PorcentajeIVA"));
                                        TLS.setPorcentajeRecargo(SupRow.getAsFloat("PorcentajeRECARGO"));
                                        TLS.setTarifa(SupRow.getAsString("Tarifa"));
                                        TLS.setEstado(SupRow.getAsString("Estado"));
                                        TLS.setInvitacion(SupRow.getAsString("Invitacion"));
                                        TLS.setTipo(SupRow.getAsString("Tipo"));
                                        TLS.setTextoCocina(ROWL.getAsString("TextoCocina"));

                                        // A PerteneceA of 0 is stored as 0. Any other value is
                                        // copied as read.
                                        if (SupRow.getAsInteger("PerteneceA") == 0)
                                            TLS.setPerteneceA(0);
                                        else
                                            TLS.setPerteneceA(SupRow.getAsInteger("PerteneceA"));

                                        // Supplement names are always looked up by article code,
                                        // whatever the connection, because the supplements query
                                        // never joins the article table.
                                        ContentValues RR = cTicket.GetArticuloNombreByCodigo(TLS.getCodigoArticulo());
                                        if (RR != null)
                                            TLS.setNombreArticulo(RR.getAsString("Nombre"));
                                        TLS.setUnidadCodigo(ROWL.getAsString("UnidadCodigo"));
                                        TLS.setUnidadValor(ROWL.getAsFloat("UnidadValor"));
                                        if (pBasics.isEquals(ROWL.getAsString("ImportesSinIva"),"S"))
                                            TLS.setIsSinIva(true);
                                        else
                                            TLS.setIsSinIva(false);
                                        TLS.setUsuarioDescarte(SupRow.getAsString("UsuarioDescarte"));
                                        TLS.setFechaDescarte(SupRow.getAsString("FechaDescarte"));

                                        // Supplement taxes reuse the same data source as the
                                        // parent line's taxes. This overwrites its query and moves
                                        // its cursor, so the parent line's taxes must be queried
                                        // again after the supplements loop and never before it.
                                        gds_LineasTicketImpuestos.setQuery("SELECT * FROM td_LineasTicketImpuestos where CodigoCaja = '" +
                                                pBasics.Normalize(caja) + "'" +
                                                " and CodigoTicket = " + codigo +
                                                " and CodigoLinea = " + TLS.getLinea() +
                                                " order by CodigoLinea");
                                        gds_LineasTicketImpuestos.RefreshCursor();
                                        gds_LineasTicketImpuestos.GetCursor().moveToFirst();
                                        while (!gds_LineasTicketImpuestos.GetCursor().getCursor().isAfterLast()) {
                                            ContentValues ModRow = pBasics.getRecord(gds_LineasTicketImpuestos.GetCursor().getCursor());

                                            sdTicketLineaImpuesto TLI = TLS.AddImpuestoLinea();
                                            TLI.setImpuesto(ModRow.getAsString("Impuesto"));
                                            TLI.setTipoImpuesto(ModRow.getAsString("TipoImpuesto"));
                                            TLI.setTipoCalculo(ModRow.getAsString("TipoCalculo"));
                                            TLI.setPorcentajeIVA(ModRow.getAsFloat("PorcentajeIVA"));
                                            TLI.setPorcentajeRECARGO(ModRow.getAsFloat("PorcentajeRECARGO"));
                                            TLI.setImpuestoLINEAL(ModRow.getAsFloat("ImpuestoLINEAL"));

                                            gds_LineasTicketImpuestos.GetCursor().moveToNext();
                                        }

                                        gds_SuplementosLineas.GetCursor().moveToNext();
                                    }
                                }
                                gds_SuplementosLineas.CloseDataConnection();
                                gds_SuplementosLineas.Destroy();

                                // This runs after the supplements loop because that loop reuses
                                // this data source for each supplement. Only the rows whose
                                // CodigoLinea equals this line's number are attached to the line.
                                gds_LineasTicketImpuestos.setQuery("SELECT * FROM td_LineasTicketImpuestos where CodigoCaja = '" +
                                        pBasics.Normalize(caja) + "'" +
                                        " and CodigoTicket = " + codigo +
                                        " and CodigoLinea = " + TL.getLinea() +
                                        " order by CodigoLinea");
                                gds_LineasTicketImpuestos.RefreshCursor();
                                gds_LineasTicketImpuestos.GetCursor().moveToFirst();
                                synchronized (resultado.impuestosLineasLockObject) {
                                    while (!gds_LineasTicketImpuestos.GetCursor().getCursor().isAfterLast()) {
                                        ContentValues ModRow = pBasics.getRecord(gds_LineasTicketImpuestos.GetCursor().getCursor());

                                        sdTicketLineaImpuesto TLI = TL.AddImpuestoLinea();
                                        TLI.setImpuesto(ModRow.getAsString("Impuesto"));
                                        TLI.setTipoImpuesto(ModRow.getAsString("TipoImpuesto"));
                                        TLI.setTipoCalculo(ModRow.getAsString("TipoCalculo"));
                                        TLI.setPorcentajeIVA(ModRow.getAsFloat("PorcentajeIVA"));
                                        TLI.setPorcentajeRECARGO(ModRow.getAsFloat("PorcentajeRECARGO"));
                                        TLI.setImpuestoLINEAL(ModRow.getAsFloat("ImpuestoLINEAL"));

                                        gds_LineasTicketImpuestos.GetCursor().moveToNext();
                                    }
                                }
                            }
                            // The cursor advances for every row, including the skipped types.
                            // Moving this call inside the type check would leave the loop stuck on
                            // the first skipped row.
                            gds_LineasTicket.GetCursor().moveToNext();
                        }
                    }

                    // Ticket-level tax rows are added in LineaImpuesto order, the order set in the
                    // query above.
                    gds_ImpuestosTicket.GetCursor().moveToFirst();
                    synchronized (resultado.impuestosTicketLockObject) {
                        while (!gds_ImpuestosTicket.GetCursor().getCursor().isAfterLast()) {
                            ContentValues ROWI = pBasics.getRecord(gds_ImpuestosTicket.GetCursor().getCursor());

                            sdTicketImpuesto TI = resultado.AddLineaImpuesto();
                            TI.setCodigo_Impuesto(ROWI.getAsString("Impuesto"));
                            TI.setBase_Imponible(ROWI.getAsFloat("BaseCalculo"));
                            TI.setCuota(ROWI.getAsFloat("ImporteCuota"));
                            TI.setRecargo(ROWI.getAsFloat("ImporteRecargo"));
                            TI.setDescuentoBase(ROWI.getAsFloat("DescuentoBase"));
                            TI.setDescuentoTotal(ROWI.getAsFloat("DescuentoTotal"));

                            gds_ImpuestosTicket.GetCursor().getCursor().moveToNext();
                        }
                    }

                    // Discounts are added in LineaDescuento order.
                    gds_DescuentosTicket.GetCursor().moveToFirst();
                    synchronized (resultado.descuentosLockObject) {
                        while (!gds_DescuentosTicket.GetCursor().getCursor().isAfterLast()) {
                            ContentValues ROWD = pBasics.getRecord(gds_DescuentosTicket.GetCursor().getCursor());

                            sdTicketDto TD = resultado.AddLineaDto();
                            TD.setDescuento(ROWD.getAsString("Descuento"));
                            TD.setTipo(ROWD.getAsString("Tipo"));
                            TD.setDescuento_Percent(ROWD.getAsFloat("Percent"));
                            TD.setDescuento_Importe(ROWD.getAsFloat("Importe"));

                            gds_DescuentosTicket.GetCursor().getCursor().moveToNext();
                        }
                    }

                    // Payments are added in LineaCobro order. Each one keeps its stored line
                    // number.
                    gds_CobrosTicket.GetCursor().moveToFirst();
                    synchronized (resultado.pagosLockObject) {
                        while (!gds_CobrosTicket.GetCursor().getCursor().isAfterLast()) {
                            ContentValues ROWP = pBasics.getRecord(gds_CobrosTicket.GetCursor().getCursor());

                            sdTicketPago TP = resultado.AddLineaPago();
                            TP.setLinea(ROWP.getAsInteger("LineaCobro"));
                            TP.setFechaCreacion(ROWP.getAsString("FechaCreacion"));
                            TP.setUsuarioCreacion(ROWP.getAsString("UsuarioCreacion"));
                            TP.setMedioPago(ROWP.getAsString("MedioPago"));
                            TP.setImporte(ROWP.getAsFloat("Importe"));
                            TP.setDivisa(ROWP.getAsString("Divisa"));
                            TP.setImporte(ROWP.getAsFloat("Importe"));
                            TP.setImporteDivisa(ROWP.getAsFloat("ImporteDivisa"));
                            TP.setTotalRecibido(ROWP.getAsFloat("TotalRecibido"));
                            TP.setEstado(ROWP.getAsString("Estado"));
                            TP.setCajaCobro(ROWP.getAsString("CajaCobro"));
                            TP.setCajaParte(ROWP.getAsString("CajaParte"));
                            TP.setCodigoParte(ROWP.getAsInteger("CodigoParte"));
                            TP.setVale(ROWP.getAsString("Vale"));
                            TP.setTransactionOrder(ROWP.getAsString("TransactionOrder"));
                            TP.setTransactionDateTime(ROWP.getAsString("TransactionDateTime"));
                            // The transaction signature is read as raw bytes, not as text.
                            TP.setTransactionSignature(ROWP.getAsByteArray("TransactionSignature"));
                            TP.setPAYMENT_AMOUNT(ROWP.getAsString("PAYMENT_AMOUNT"));
                            TP.setPAYMENT_AUTHCODE(ROWP.getAsString("PAYMENT_AUTHCODE"));
                            TP.setPAYMENT_DATETIME(ROWP.getAsString("PAYMENT_DATETIME"));
                            TP.setPAYMENT_ID(ROWP.getAsString("PAYMENT_ID"));
                            TP.setPAYMENT_ORDERID(ROWP.getAsString("PAYMENT_ORDERID"));
                            TP.setPAYMENT_PREAUTH(ROWP.getAsString("PAYMENT_PREAUTH"));

                            TP.setPAYMENT_CARDHOLDERNAME(ROWP.getAsString("PAYMENT_CARDHOLDERNAME"));
                            TP.setPAYMENT_CARDHOLDERNUMBER(ROWP.getAsString("PAYMENT_CARDHOLDERNUMBER"));

                            TP.setPAYMENT_INFOEXTRA(ROWP.getAsString("PAYMENT_INFOEXTRA"));

                            gds_CobrosTicket.GetCursor().getCursor().moveToNext();
                        }
                    }

                    // Extra information entries are added in Clase order as class and value pairs.
                    gds_InfoExtraTicket.GetCursor().moveToFirst();
                    synchronized (resultado.infoextraLockObject) {
                        while (!gds_InfoExtraTicket.GetCursor().getCursor().isAfterLast()) {
                            ContentValues ROWI = pBasics.getRecord(gds_InfoExtraTicket.GetCursor().getCursor());

                            sdTicketInfoExtra TI = resultado.AddLineaInfoExtra();
                            TI.setClase(ROWI.getAsString("Clase"));
                            TI.setValor(ROWI.getAsString("Valor"));

                            gds_InfoExtraTicket.GetCursor().getCursor().moveToNext();
                        }
                    }

                    // Every data source opened in this branch is closed and destroyed here. The
                    // supplements sources are the exception, since each was already closed inside
                    // the lines loop.
                    gds_CabeceraTicket.CloseDataConnection();
                    gds_CabeceraTicket.Destroy();
                    gds_LineasTicket.CloseDataConnection();
                    gds_LineasTicket.Destroy();
                    gds_ImpuestosTicket.CloseDataConnection();
                    gds_ImpuestosTicket.Destroy();
                    gds_CobrosTicket.CloseDataConnection();
                    gds_CobrosTicket.Destroy();
                    gds_DescuentosTicket.CloseDataConnection();
                    gds_DescuentosTicket.Destroy();
                    gds_ModificadoresTicket.CloseDataConnection();
                    gds_ModificadoresTicket.Destroy();
                    gds_LineasTicketImpuestos.CloseDataConnection();
                    gds_LineasTicketImpuestos.Destroy();
                    gds_InfoExtraTicket.CloseDataConnection();
                    gds_InfoExtraTicket.Destroy();

                    // Special values are filled only after the header and every collection have
                    // been loaded, and before UnFreeze.
                    FillSpecialValues(resultado);

                    resultado.UnFreeze();
                }
            } catch (Exception E) {
                // The exception is reported to Crashlytics before the message is shown. A
                // NullPointerException gets a fixed text because its getMessage() is often null.
                Crashlytics.logException(E);
                if (E instanceof NullPointerException)
                    cCore.ShowMessage(pEnum.MensajeKind.Error, "Null pointer exception", E.getStackTrace(), cCore.context);
                else
                    cCore.ShowMessage(pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace(), cCore.context);
                // On failure the partly filled ticket is discarded, and the caller receives null,
                // the same as when the ticket does not exist.
                resultado = null;
            }

            return resultado;
        }

        /*
         * Get a vale
         */
        public sdTicketPago GetValeByCodigo(String caja, Integer codigo, Integer tipo) {
            // Returns the last row whose Estado is "G" for the ticket matched by fiscal caja and
            // code. Returns null when there is none or when any exception occurs.
            sdTicketPago TP = null;
            try {
                gsGenericDataSource gds_CobrosTicket = new gsGenericDataSource(null);
                // This lookup only reads, so the data source is opened read-only.
                gds_CobrosTicket.setIsReadOnly(true);
                gds_CobrosTicket.setConnectionId(ConnectionId);

                // tipo 0 selects "N" and tipo 1 selects "A". Any other value leaves TIPO empty.
                String TIPO = "";
                if (tipo == 0)
                    TIPO = "N";
                if (tipo == 1)
                    TIPO = "A";
                String Q = "SELECT CobT.* FROM td_CabecerasTicket CabT, td_CobrosTicket CobT where CabT.CajaFiscal = '" + pBasics.Normalize(caja) + "' and CodigoFiscal = " + codigo + " and CobT.CodigoCaja = CabT.Caja and CobT.CodigoTicket = CabT.Codigo and Tipo = '" + TIPO + "'";
                gds_CobrosTicket.setQuery(Q);

                gds_CobrosTicket.ActivateDataConnection(false);

                gds_CobrosTicket.GetCursor().moveToFirst();
                while (!gds_CobrosTicket.GetCursor().getCursor().isAfterLast()) {
                    ContentValues ROWP = pBasics.getRecord(gds_CobrosTicket.GetCursor().getCursor());

                    if (pBasics.isEquals(ROWP.getAsString("Estado"), "G")) {

                        TP = new sdTicketPago();
                        TP.setFechaCreacion(ROWP.getAsString("FechaCreacion"));
                        TP.setUsuarioCreacion(ROWP.getAsString("UsuarioCreacion"));
                        TP.setMedioPago(ROWP.getAsString("MedioPago"));
                        TP.setImporte(ROWP.getAsFloat("Importe"));
                        TP.setDivisa(ROWP.getAsString("Divisa"));
                        TP.setImporte(ROWP.getAsFloat("Importe"));
                        TP.setImporteDivisa(ROWP.getAsFloat("ImporteDivisa"));
                        TP.setTotalRecibido(ROWP.getAsFloat("TotalRecibido"));
                        TP.setEstado(ROWP.getAsString("Estado"));
                        TP.setCajaCobro(ROWP.getAsString("CajaCobro"));
                        TP.setCajaParte(ROWP.getAsString("CajaParte"));
                        TP.setCodigoParte(ROWP.getAsInteger("CodigoParte"));
                        TP.setVale(ROWP.getAsString("Vale"));
                    }

                    gds_CobrosTicket.GetCursor().getCursor().moveToNext();
                }

                gds_CobrosTicket.CloseDataConnection();
                gds_CobrosTicket.Destroy();
            } catch (Exception E) {
                // Logged before showing the message. A NullPointerException gets a fixed text
                // because its own message is often null.
                Crashlytics.logException(E);

                if (E instanceof java.lang.NullPointerException)
                    cCore.ShowMessage(pEnum.MensajeKind.Error, "Null pointer exception", E.getStackTrace(), cCore.context);
                else
                    cCore.ShowMessage(pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace(), cCore.context);

                // Any failure, including one after a row was already read, returns null.
                TP = null;
            }

            return TP;
        }

        /**
         * Marks the payment rows of one ticket as used (Estado "G" becomes "U"). Returns true once
         * the header is found, even if no payment row was in state "G". Returns false when no
         * header matches or an exception occurs.
         */
        public boolean SetValeUsado(String caja, Integer codigo, Integer tipo) {
            boolean Exito = false;
            try {
                String TIPO = "";
                if (tipo == 0)
                    TIPO = "N";
                if (tipo == 1)
                    TIPO = "A";

                gsGenericDataSource gds_CabeceraTicket = new gsGenericDataSource(null);
                gds_CabeceraTicket.setConnectionId(ConnectionId);
                gds_CabeceraTicket.setQuery("SELECT * FROM td_CabecerasTicket where CajaFiscal = '" + pBasics.Normalize(caja) + "' and CodigoFiscal = '" + codigo + "' and Tipo = '" + TIPO + "'");
                gds_CabeceraTicket.ActivateDataConnection(false);

                if (gds_CabeceraTicket.GetCursor().getCursor().getCount() > 0) {
                    gds_CabeceraTicket.GetCursor().moveToFirst();

                    // Caja and Codigo are read from the first matching header before its
                    // connection is closed; the payment update keys on this internal pair.
                    Integer numeroticket = gds_CabeceraTicket.GetCursor().getCursor().getInt(gds_CabeceraTicket.GetCursor().getCursor().getColumnIndex("Codigo"));
                    String numerocaja = gds_CabeceraTicket.GetCursor().getCursor().getString(gds_CabeceraTicket.GetCursor().getCursor().getColumnIndex("Caja"));

                    gds_CabeceraTicket.CloseDataConnection();
                    gds_CabeceraTicket.Destroy();

                    String estado = "U";
                    gsGenericDataSource gds_CobrosTicket = new gsGenericDataSource(null);
                    gds_CobrosTicket.setConnectionId(ConnectionId);
                    gds_CobrosTicket.ActivateDataConnection(false);

                    ContentValues CVMOD = new ContentValues();
                    CVMOD.put("Estado", estado);

                    // The Estado = "G" condition limits the change to unused rows, so rows already
                    // in another state keep it.
                    gds_CobrosTicket.Modify("td_CobrosTicket", CVMOD, "CodigoCaja = ? and CodigoTicket = ? and Estado = ?", new String[]{pBasics.Normalize(numerocaja), String.valueOf(numeroticket), "G"});

                    gds_CobrosTicket.CloseDataConnection();
                    gds_CobrosTicket.Destroy();

                    Exito = true;
                } else {
                    gds_CabeceraTicket.CloseDataConnection();
                    gds_CabeceraTicket.Destroy();
                }
            } catch (Exception E) {
                Crashlytics.logException(E);

                if (E instanceof java.lang.NullPointerException)
                    cCore.ShowMessage(pEnum.MensajeKind.Error, "Null pointer exception", E.getStackTrace(), cCore.context);
                else
                    cCore.ShowMessage(pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace(), cCore.context);

                Exito = false;
            }

            return Exito;
        }

        /*
         * OBTENER TICKET A PARTIR DEL FISCAL
         */
        public sdTicket GetTicketByFiscal(String caja, Integer codigo) {
            // Resolves a fiscal caja and code to the ticket's internal Caja and Codigo, then loads
            // it through GetTicketByCodigo. Only the first matching header is used. Returns null
            // when none matches. Exceptions are not caught here.
            sdTicket ticket = null;

            gsGenericDataSource gds_CabeceraTicket = new gsGenericDataSource(null);
            gds_CabeceraTicket.setConnectionId(ConnectionId);
            gds_CabeceraTicket.setQuery("SELECT * FROM td_CabecerasTicket where CajaFiscal = '" + pBasics.Normalize(caja) + "' and CodigoFiscal = '" + codigo + "'");
            gds_CabeceraTicket.ActivateDataConnection(false);

            if (gds_CabeceraTicket.GetCursor().getCursor().getCount() > 0) {
                gds_CabeceraTicket.GetCursor().moveToFirst();

                Integer numeroticket = gds_CabeceraTicket.GetCursor().getCursor().getInt(gds_CabeceraTicket.GetCursor().getCursor().getColumnIndex("Codigo"));
                String numerocaja = gds_CabeceraTicket.GetCursor().getCursor().getString(gds_CabeceraTicket.GetCursor().getCursor().getColumnIndex("Caja"));

                // The header data source is closed in both branches before returning or loading
                // the ticket.
                gds_CabeceraTicket.CloseDataConnection();
                gds_CabeceraTicket.Destroy();

                ticket = GetTicketByCodigo(numerocaja, numeroticket);
            } else {
                gds_CabeceraTicket.CloseDataConnection();
                gds_CabeceraTicket.Destroy();
            }

            return ticket;
        }

        /*
         * Rellena los valores calculados (nombres, imágenes, estado de packs) necesarios para la impresión del ticket
         */
        public void FillSpecialValues(sdTicket Ticket) {
            ContentValues USUARIO = GetUsuarioByCodigo(pBasics.Normalize(Ticket.GetCabecera().getUsuarioCreacion()));
            if (USUARIO != null) {
                Ticket.GetCabecera().setUsuarioCreacion_Nombre(USUARIO.getAsString("Nombre"));
                Ticket.GetCabecera().setUsuarioCreacion_Foto(USUARIO.getAsByteArray("Imagen"));
            }
            // The collecting user is optional; the lookup runs only when it is set.
            if (pBasics.isNotNullAndEmpty(Ticket.GetCabecera().getUsuarioCobro())) {
                USUARIO = GetUsuarioByCodigo(pBasics.Normalize(Ticket.GetCabecera().getUsuarioCobro()));
                if (USUARIO != null)
                    Ticket.GetCabecera().setUsuarioCobro_Nombre(USUARIO.getAsString("Nombre"));
            }

            ContentValues CLIENTE = GetClienteByCodigo(Ticket.GetCabecera().getCliente());
            if (CLIENTE != null)
                Ticket.GetCabecera().setCliente_Nombre(CLIENTE.getAsString("Nombre"));

            for (sdTicketDto TD : Ticket.GetDtosTicket()) {
                ContentValues ROW = GetDescuentoByCodigo(TD.getDescuento());
                if (ROW != null)
                    TD.setDescuento_Nombre(ROW.getAsString("Nombre"));
            }

            ContentValues PUESTO = GetPuestoByCodigo(pBasics.Normalize(Ticket.GetCabecera().getZona()), pBasics.Normalize(Ticket.GetCabecera().getPuesto()));
            if (PUESTO != null)
                Ticket.GetCabecera().setPuesto_Nombre(PUESTO.getAsString("Nombre"));

            ContentValues TARIFA = GetTarifaByCodigo(pBasics.Normalize(Ticket.GetCabecera().getTarifa()));
            if (TARIFA != null)
                Ticket.GetCabecera().setTarifa_Nombre(TARIFA.getAsString("Nombre"));

            // Lines are walked while holding Ticket.lineasLockObject. Code that changes the line
            // list concurrently has to take the same lock.
            synchronized (Ticket.lineasLockObject) {
                for (sdTicketLinea TL : Ticket.GetLineasTicket()) {
                    // Tipo de Pack
                    if ("3".equals(TL.getTipo())) {
                        ContentValues TPVALUE = GetTipoPackByCodigo(TL.getTipoPack(), TL.getGrupoPack());

                        if (TPVALUE != null)
                            TL.setGrupoPackNombre(TPVALUE.getAsString("Nombre"));
                    }

                    if (TL.getModificadores().size() > 0) {
                        for (sdTicketLineaModificador TLM : TL.getModificadores()) {
                            ContentValues MODI = GetModificadorByCodigo(TLM.getCodigoModificador(), TLM.getCodigoModificadorValor());

                            if (MODI != null) {
                                TLM.setNombreModificadorValor(MODI.getAsString("Nombre"));
                            } else {
                                TLM.setNombreModificadorValor("");
                            }
                        }
                    }

                    // Packs
                    if (pBasics.isEquals(TL.getTipo(), "2")) {
                        // is it a complete PACK
                        if (IsPackComplete(Ticket, TL)) {
                            TL.setIsPackComplete(true);
                        } else {
                            TL.setIsPackComplete(false);
                        }
                    }
                }
            }

            // Payments are walked under Ticket.pagosLockObject for the same reason as the lines.
            synchronized (Ticket.pagosLockObject) {
                for (sdTicketPago TP : Ticket.GetPagosTicket()) {
                    ContentValues PAGO = GetMedioPagoByCodigo(pBasics.Normalize(TP.getMedioPago()));
                    if (PAGO != null) {
                        TP.setMedioPago_Nombre(PAGO.getAsString("Nombre"));
                        TP.setMedioPago_Imagen(PAGO.getAsByteArray("Imagen"));
                    }
                }
            }
        }

        /*
         * NextTicket
         */
        public Integer NextTicket(String caja) {
            return NextTicketInterno(caja);
        }

        /**
         * Per-caja ticket counter kept in config. If it is missing, it is seeded from max(Codigo)
         * of that caja's tickets. The incremented value is written back before it is returned.
         */
        private Integer NextTicketInterno(String caja) {
            String CODIGO = gsConfigData.GetConfig("CAJA", getKey("NTICKET") + caja);
            Integer numero_s;

            if (!pBasics.isNotNullAndEmpty(CODIGO)) {
                // SIN NÚMERO GUARDADO SE PARTE DEL MÁXIMO DE LA TABLA
                gsGenericDataSource gds_CabeceraTicket = new gsGenericDataSource(null);
                gds_CabeceraTicket.setConnectionId(ConnectionId);

                gds_CabeceraTicket.setQuery("SELECT max(Codigo) FROM td_CabecerasTicket where Caja = '" + pBasics.Normalize(caja) + "'");
                gds_CabeceraTicket.ActivateDataConnection(false);

                Integer numero = 0;
                if (gds_CabeceraTicket.GetCursor().getCursor().getCount() > 0) {
                    gds_CabeceraTicket.GetCursor().moveToFirst();
                    if (gds_CabeceraTicket.GetCursor().getCursor().isNull(0))
                        numero = 0;
                    else
                        numero = gds_CabeceraTicket.GetCursor().getCursor().getInt(0);
                }

                gds_CabeceraTicket.CloseDataConnection();
                gds_CabeceraTicket.Destroy();
                CODIGO = String.valueOf(numero);
            }

            // A stored value that is not numeric throws here, and the exception is not caught in
            // this method.
            numero_s = Integer.parseInt(CODIGO);
            numero_s = numero_s + 1;
            gsConfigData.SetConfig("CAJA", getKey("NTICKET") + caja, String.valueOf(numero_s));

            return numero_s;
        }

        /*
         * Generador del número de comanda
         */
        public Integer NextCocina() {
            return NextCocinaInterno();
        }

        /**
         * Only the "main" connection uses the bare key; every other connection gets a "T" suffix,
         * so each set of counters is stored apart. Example: NTICKET for caja "01" becomes
         * "NTICKET01" on main and "NTICKETT01" otherwise.
         */
        private String getKey(String input) {
            String tmpKey;
            if ("main".equals(ConnectionId))
                tmpKey = input;
            else
                tmpKey = input + "T";

            return tmpKey;
        }

        /**
         * Kitchen order counter shared by all cajas: the config key has no caja suffix, and the
         * seed query has no caja filter.
         */
        private Integer NextCocinaInterno() {
            String CODIGO = gsConfigData.GetConfig("CLNT", getKey("NCOCINA"));
            Integer numero_s;

            if (!pBasics.isNotNullAndEmpty(CODIGO)) {
                gsGenericDataSource gds_CabeceraTicket = new gsGenericDataSource(null);
                gds_CabeceraTicket.setConnectionId(ConnectionId);

                gds_CabeceraTicket.setQuery("SELECT max(CodigoCocina) FROM td_CabecerasTicket");
                gds_CabeceraTicket.ActivateDataConnection(false);

                Integer numero = 0;
                if (gds_CabeceraTicket.GetCursor().getCursor().getCount() > 0) {
                    gds_CabeceraTicket.GetCursor().moveToFirst();
                    if (gds_CabeceraTicket.GetCursor().getCursor().isNull(0))
                        numero = 0;
                    else
                        numero = gds_CabeceraTicket.GetCursor().getCursor().getInt(0);
                }

                gds_CabeceraTicket.CloseDataConnection();
                gds_CabeceraTicket.Destroy();
                CODIGO = String.valueOf(numero);
            }

            numero_s = Integer.valueOf(CODIGO);
            numero_s = numero_s + 1;
            gsConfigData.SetConfig("CLNT", getKey("NCOCINA"), String.valueOf(numero_s));

            return numero_s;
        }

        /*
         * Rollback the fiscal number to the previous one.
         */
        public void RollbackFiscalNumber(String caja, Integer number) {
            // Stores number - 1 so the next NextFiscal call hands out the same number again.
            // Example: rolling back 42 stores "41", and the next call returns 42 unless a region
            // floor is higher.
            gsConfigData.SetConfig("CAJA", getKey("NFISCAL") + caja, String.valueOf(number - 1));
        }

        /*
         * Next Fiscal ticket number
         */
        public Integer NextFiscal(String caja) {
            return NextFiscalInterno(caja);
        }

        /**
         * Same computation as NextFiscalReadOnlyInterno, but the result is stored back, so each
         * call uses up one fiscal number for this caja. The region floor (MinimoFa) is applied
         * before storing. Example: stored "41" gives 42. With a Honduras or Colombia floor of 100
         * it gives 100 and stores "100".
         */
        private Integer NextFiscalInterno(String caja) {
            int MinimoFa = 0;
            String REGION = gsRegionData.getSelectedRegion();

            // Regions "25" and "6" read a minimum first number from config. A missing or
            // unparsable value leaves MinimoFa at 0, which never raises the result.
            if (pBasics.isEquals("25", REGION)) {
                String VALOR = gsConfigData.GetConfig("CLNT", "FSC_TAX_HONDURAS_PRIFRA");
                try {
                    MinimoFa = Integer.parseInt(VALOR);
                } catch (Exception ignored) {
                    MinimoFa = 0;
                }
            }

            if (pBasics.isEquals("6", REGION)) {
                String VALOR = gsConfigData.GetConfig("CLNT", "FSC_TAX_COLOMBIA_PRIFRA");
                MinimoFa = 0;
                try {
                    MinimoFa = Integer.parseInt(VALOR);
                } catch (Exception ignored) {
                    MinimoFa = 0;
                }

            }

            String CODIGO = gsConfigData.GetConfig("CAJA", getKey("NFISCAL") + caja);
            Integer numero_s;

            if (!pBasics.isNotNullAndEmpty(CODIGO)) {
                // SIN NÚMERO GUARDADO SE PARTE DEL MÁXIMO DE LA TABLA
                gsGenericDataSource gds_CabeceraTicket = new gsGenericDataSource(null);
                gds_CabeceraTicket.setConnectionId(ConnectionId);

                // Seeding ignores tickets of Tipo 'A', so only the other types decide where the
                // fiscal series resumes.
                gds_CabeceraTicket.setQuery("SELECT max(CodigoFiscal) FROM td_CabecerasTicket where Caja = '" + pBasics.Normalize(caja) + "' and Tipo <> 'A'");
                gds_CabeceraTicket.ActivateDataConnection(false);

                Integer numero = 0;
                if (gds_CabeceraTicket.GetCursor().getCursor().getCount() > 0) {
                    gds_CabeceraTicket.GetCursor().moveToFirst();
                    // max() over no matching rows still returns one row with a NULL value. It is
                    // mapped to 0, so the first fiscal number for a new caja is 1 (or the floor,
                    // if higher).
                    if (gds_CabeceraTicket.GetCursor().getCursor().isNull(0))
                        numero = 0;
                    else
                        numero = gds_CabeceraTicket.GetCursor().getCursor().getInt(0);
                }

                gds_CabeceraTicket.CloseDataConnection();
                gds_CabeceraTicket.Destroy();
                CODIGO = String.valueOf(numero);
            }

            numero_s = Integer.valueOf(CODIGO);
            numero_s = numero_s + 1;

            if (numero_s < MinimoFa) {
                numero_s = MinimoFa;
            }

            gsConfigData.SetConfig("CAJA", getKey("NFISCAL") + caja, String.valueOf(numero_s));

            return numero_s;
        }

        /*
         * Read only next FISCAL number. Does not increment.
         */
        public Integer NextFiscalReadOnly(String caja) {
            return NextFiscalReadOnlyInterno(caja);
        }

        /**
         * Read-only preview of NextFiscal: same seed and floor, but nothing is written, so
         * repeated calls return the same value until NextFiscal runs.
         */
        private Integer NextFiscalReadOnlyInterno(String caja) {
            int MinimoFa = 0;
            String REGION = gsRegionData.getSelectedRegion();

            if (pBasics.isEquals("25", REGION)) {
                String VALOR = gsConfigData.GetConfig("CLNT", "FSC_TAX_HONDURAS_PRIFRA");
                try {
                    MinimoFa = Integer.parseInt(VALOR);
                } catch (Exception ignored) {
                    MinimoFa = 0;
                }
            }

            if (pBasics.isEquals("6", REGION)) {
                String VALOR = gsConfigData.GetConfig("CLNT", "FSC_TAX_COLOMBIA_PRIFRA");
                MinimoFa = 0;
                try {
                    MinimoFa = Integer.parseInt(VALOR);
                } catch (Exception ignored) {
                    MinimoFa = 0;
                }

            }

            String CODIGO = gsConfigData.GetConfig("CAJA", getKey("NFISCAL") + caja);
            Integer numero_s;
            if (!pBasics.isNotNullAndEmpty(CODIGO)) {
                // SIN NÚMERO GUARDADO SE PARTE DEL MÁXIMO DE LA TABLA
                gsGenericDataSource gds_CabeceraTicket = new gsGenericDataSource(null);
                gds_CabeceraTicket.setConnectionId(ConnectionId);

                gds_CabeceraTicket.setQuery("SELECT max(CodigoFiscal) FROM td_CabecerasTicket where Caja = '" + pBasics.Normalize(caja) + "' and Tipo <> 'A'");
                gds_CabeceraTicket.ActivateDataConnection(false);

                Integer numero = 0;
                if (gds_CabeceraTicket.GetCursor().getCursor().getCount() > 0) {
                    gds_CabeceraTicket.GetCursor().moveToFirst();
                    if (gds_CabeceraTicket.GetCursor().getCursor().isNull(0))
                        numero = 0;
                    else
                        numero = gds_CabeceraTicket.GetCursor().getCursor().getInt(0);
                }

                gds_CabeceraTicket.CloseDataConnection();
                gds_CabeceraTicket.Destroy();
                CODIGO = String.valueOf(numero);
            }

            numero_s = Integer.valueOf(CODIGO);
            numero_s = numero_s + 1;

            if (numero_s < MinimoFa) {
                numero_s = MinimoFa;
            }

            return numero_s;
        }

        /*
         * Rollback the proforma number to the previous one.
         */
        public void RollbackProformaNumber(String caja, Integer number) {
            // Like RollbackFiscalNumber: stores number - 1 so the same proforma number is issued
            // again next time.
            gsConfigData.SetConfig("CAJA", getKey("NPROFMA") + caja, String.valueOf(number - 1));
        }

        /*
         * Next proforma number
         */
        public Integer NextProforma(String caja) {
            return NextProformaInterno(caja);
        }

        /**
         * Proforma numbers are never seeded from the table. A missing counter starts at 0, so the
         * first proforma for a caja is 1.
         */
        private Integer NextProformaInterno(String caja) {
            String CODIGO = gsConfigData.GetConfig("CAJA", getKey("NPROFMA") + caja);
            Integer numero_s;

            if (!pBasics.isNotNullAndEmpty(CODIGO))
                CODIGO = String.valueOf(0);

            numero_s = Integer.valueOf(CODIGO);
            numero_s = numero_s + 1;

            gsConfigData.SetConfig("CAJA", getKey("NPROFMA") + caja, String.valueOf(numero_s));

            return numero_s;
        }

        /*
         * Read next fiscal number. Do not increment
         */
        public Integer NextFiscalPrefetch(String caja) {
            return NextFiscalPrefetchInterno(caja);
        }

        /**
         * Preview without the region floor. Where MinimoFa applies, this can return less than
         * NextFiscal would. Example: stored "5" with a floor of 100 gives 6 here but 100 there.
         */
        private Integer NextFiscalPrefetchInterno(String caja) {
            String CODIGO = gsConfigData.GetConfig("CAJA", getKey("NFISCAL") + caja);
            Integer numero_s;

            if (!pBasics.isNotNullAndEmpty(CODIGO)) {
                // SIN NÚMERO GUARDADO SE PARTE DEL MÁXIMO DE LA TABLA
                gsGenericDataSource gds_CabeceraTicket = new gsGenericDataSource(null);
                gds_CabeceraTicket.setConnectionId(ConnectionId);

                gds_CabeceraTicket.setQuery("SELECT max(CodigoFiscal) FROM td_CabecerasTicket where Caja = '" + pBasics.Normalize(caja) + "' and Tipo <> 'A'");
                gds_CabeceraTicket.ActivateDataConnection(false);

                Integer numero = 0;
                if (gds_CabeceraTicket.GetCursor().getCursor().getCount() > 0) {
                    gds_CabeceraTicket.GetCursor().moveToFirst();
                    if (gds_CabeceraTicket.GetCursor().getCursor().isNull(0))
                        numero = 0;
                    else
                        numero = gds_CabeceraTicket.GetCursor().getCursor().getInt(0);
                }

                gds_CabeceraTicket.CloseDataConnection();
                gds_CabeceraTicket.Destroy();
                CODIGO = String.valueOf(numero);
            }

            numero_s = Integer.valueOf(CODIGO);
            numero_s = numero_s + 1;

            return numero_s;
        }

        /**
         * Returns the next credit-note ('A') fiscal number for the given till: the highest stored
         * CodigoFiscal plus one, e.g. 41 gives 42. With no rows, max() yields NULL, so the first
         * number is 1. Nothing is written here, so repeated calls give the same value until a
         * header with that number is stored.
         */
        public Integer NextAbono(String caja){
            gsGenericDataSource gds_CabeceraTicket = new gsGenericDataSource(null);
            gds_CabeceraTicket.setConnectionId(ConnectionId);
            gds_CabeceraTicket.setQuery("SELECT max(CodigoFiscal) FROM td_CabecerasTicket where Caja = '" + pBasics.Normalize(caja) + "' and Tipo = 'A'");
            gds_CabeceraTicket.ActivateDataConnection(false);
            Integer numero = 0;
            if(gds_CabeceraTicket.GetCursor().getCursor().getCount()>0){
                gds_CabeceraTicket.GetCursor().moveToFirst();
                if(gds_CabeceraTicket.GetCursor().getCursor().isNull(0)){
                    numero = 0;
                }
                else{
                    numero = gds_CabeceraTicket.GetCursor().getCursor().getInt(0);
                }
            }

            numero++; // Sumamos 1

            // Close and destroy the data source before returning, so each call leaves no open
            // cursor.
            gds_CabeceraTicket.CloseDataConnection();
            gds_CabeceraTicket.Destroy();
            return numero;
        }

        /**
         * Same result as NextAbono; it delegates to a private copy of the same query.
         */
        public Integer NextAbonoPrefetch(String caja){
            return NextAbonoPrefetchInterno(caja);
        }

        private Integer NextAbonoPrefetchInterno(String caja){
            gsGenericDataSource gds_CabeceraTicket = new gsGenericDataSource(null);
            gds_CabeceraTicket.setConnectionId(ConnectionId);
            gds_CabeceraTicket.setQuery("SELECT max(CodigoFiscal) FROM td_CabecerasTicket where Caja = '" + pBasics.Normalize(caja) + "' and Tipo = 'A'");
            gds_CabeceraTicket.ActivateDataConnection(false);
            Integer numero = 0;
            if(gds_CabeceraTicket.GetCursor().getCursor().getCount()>0){
                gds_CabeceraTicket.GetCursor().moveToFirst();
                if(gds_CabeceraTicket.GetCursor().getCursor().isNull(0)){
                    numero = 0;
                }
                else{
                    numero = gds_CabeceraTicket.GetCursor().getCursor().getInt(0);
                }
            }

            numero++; // Sumamos 1

            gds_CabeceraTicket.CloseDataConnection();
            gds_CabeceraTicket.Destroy();
            return numero;
        }

        /**
         * Prints the data-protection notice for a customer. The company row is optional: without
         * one, the logo, header and date/time fields stay unset. Nothing is sent unless a printer
         * device is configured.
         */
        public void PrintLOPD(ContentValues CLIENTE) throws IOException {
            gsGenericDataSource gds_Empresa = new gsGenericDataSource(null);
            gds_Empresa.setConnectionId("main");
            gds_Empresa.setQuery("SELECT * from t0_Empresa");
            gds_Empresa.ActivateDataConnection();
            Cursor CurrentEmpresa = gds_Empresa.GetCursor().getCursor();
            if(CurrentEmpresa.getCount()>0){
                CurrentEmpresa.moveToFirst();
            }
            else{
                CurrentEmpresa = null;
            }

            String PruebaReceipt = "PruebaReceipt";

            TemplateManager templateManager = new TemplateManager();
            templateManager.PrintLanguage = cCore.LanguageIdPrinter;
            gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();
            // Without a configured printer, fall back to the bundled character table so the
            // template manager is still initialised.
            if(DevicePRT==null)
                templateManager.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
            else
                templateManager.Init(cCore.context.getAssets().open(DevicePRT.Get_Command_Characters()));
            templateManager.DevicePRT = DevicePRT;

            templateManager.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "Lopd.xml", cTicket.getRegionPrefixForPrinting())), "ES", PruebaReceipt);

            TicketData receipt = new TicketData();
            receipt.BetType = "multiple";
            receipt.cortar_papel = "Yes";
            if(CurrentEmpresa!=null){
                // The logo blob is only loaded while the printer is not yet marked initialised.
                // The flag is set at the end of this method, so later prints skip the upload.
                if(!cTicket.getPRINTERINITIALIZED(DevicePRT)){
                    receipt.Logotipo = CurrentEmpresa.getBlob(CurrentEmpresa.getColumnIndex("Imagen"));
                    receipt.cargar_logotipo = receipt.Logotipo != null ? "Yes" : "No";
                }
                else{
                    receipt.Logotipo = null;
                    receipt.cargar_logotipo = CurrentEmpresa.isNull(CurrentEmpresa.getColumnIndex("Imagen")) ? "No" : "Yes";
                }
                // The device setting overrides the choice above and can suppress the logo even on
                // a first print.
                if(DevicePRT!=null){
                    // En este caso, el dispositivo inicializado nos indica si imprimir el logotipo o no.
                    if(!DevicePRT.Get_Command_PrintLogotipo()){
                        receipt.Logotipo = null;
                        receipt.cargar_logotipo = "No";
                    }
                }
                if(pBasics.isEquals(CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("UsaCabeceraLibre")), "S"))
                {
                    // These Yes/No flags are complementary pairs; change both together so the
                    // template sees exactly one branch.
                    receipt.ISCABECERALIBRE = "Yes";
                    receipt.ISNOTCABECERALIBRE = "No";

                    // Free header mode prints each stored header line in order; the fixed company
                    // fields below are left unset.
                    ArrayList<String> CABECERAS = pBasics.StringToArrayList(CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("CabeceraLibre")));
                    for(String sCAB:CABECERAS)
                    {
                        receipt.AddCabecera(sCAB);
                    }
                }
                else
                {
                    receipt.ISCABECERALIBRE = "No";
                    receipt.ISNOTCABECERALIBRE = "Yes";

                    receipt.NombreFiscal = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NombreFiscal"));
                    receipt.NombreEmpresa = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NombreComercial"));
                    receipt.Direccion = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Direccion"));
                    receipt.Poblacion = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Poblacion"));
                    receipt.CPostal = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("CPostal"));
                    receipt.Provincia = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Provincia"));
                    receipt.Telefono = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Telefono"));
                    receipt.Fax = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Fax"));
                    receipt.Email = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Email"));
                    // The NIF label is added only where the region config enables it; otherwise an
                    // empty string keeps the line blank.
                    if(gsRegionData.GetConfigBoolean("NIF")){
                        receipt.NIF = cCore.getMasterLanguageString("NIF:", cCore.LanguageIdPrinter) + " " + CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NIF"));
                    }
                    else{
                        receipt.NIF = "";
                    }
                }

                try {
                    // The current time is round-tripped through the stored field format so the
                    // printed value matches how dates are saved. If conversion throws, the raw
                    // current date is printed instead.
                    receipt.Fecha = pBasics.getStringFromDate(pBasics.getDateFromField(pBasics.getFieldFromDate(new Date())));
                } catch (Exception e) {
                    receipt.Fecha = pBasics.getStringFromDate(new Date());
                }

                try {
                    receipt.Hora = pBasics.getStringFromTime(pBasics.getDateFromField(pBasics.getFieldFromDate(new Date())));
                } catch (Exception e) {
                    receipt.Hora = pBasics.getStringFromTime(new Date());
                }

            }
            receipt.imprimir_puesto = "No";
            receipt.nombre_puesto = "";
            receipt.imprimir_comensales = "No";
            receipt.imprimir_division = "No";

            receipt.label_articulos = "Articulos:";

            receipt.imprimir_descuento = "No";
            receipt.label_facturaabono = "";
            // The customer block is always enabled, but its fields are only filled when CLIENTE is
            // non-null.
            receipt.imprimir_cliente = "Yes";
            receipt.no_imprimir_cliente = "No";
            if(CLIENTE!=null){
                receipt.nombre_cliente = CLIENTE.getAsString("Nombre");
                receipt.direccion_cliente = CLIENTE.getAsString("Direccion");
                receipt.poblacion_cliente = CLIENTE.getAsString("Poblacion");
                receipt.cpostal_cliente = CLIENTE.getAsString("CPostal");
                receipt.provincia_cliente = CLIENTE.getAsString("Provincia");
                receipt.nif_cliente = CLIENTE.getAsString("NIF");
            }

            // Footer blocks print in the order added; the empty entries give blank separator lines
            // between paragraphs.
            TicketData.ReceiptPieData Pie = receipt.new ReceiptPieData();
            Pie.texto = "En cumplimiento de lo establecido en la Ley Orgánica \n" +
                    "15/1999, de 13 de diciembre, de Protección de Datos de\n" +
                    "Carácter Personal, le informamos que los datos\n" +
                    "personales que nos facilite serán incluidos en un\n" +
                    "fichero automatizado de datos de carácter personal,\n" +
                    "creado y mantenido bajo la responsabilidad de esta\n" +
                    "empresa.";
            receipt.AddPie(Pie);
            TicketData.ReceiptPieData Pie1 = receipt.new ReceiptPieData();
            Pie1.texto = "";
            receipt.AddPie(Pie1);
            TicketData.ReceiptPieData Pie2 = receipt.new ReceiptPieData();
            Pie2.texto = "La finalidad de dicho fichero es facilitar la\n" +
                    "tramitación de los pedidos y enviar ofertas\n" +
                    "comerciales en el futuro sobre productos y servicios\n" +
                    "propios que puedan resultar de su interés.";
            receipt.AddPie(Pie2);
            TicketData.ReceiptPieData Pie3 = receipt.new ReceiptPieData();
            Pie3.texto = "";
            receipt.AddPie(Pie3);
            TicketData.ReceiptPieData Pie4 = receipt.new ReceiptPieData();
            Pie4.texto = "Esta empresa se compromete a no ceder estos datos a\n" +
                    "terceros para su uso comercial o publicitario.";
            receipt.AddPie(Pie4);
            TicketData.ReceiptPieData Pie5 = receipt.new ReceiptPieData();
            Pie5.texto = "";
            receipt.AddPie(Pie5);
            TicketData.ReceiptPieData Pie6 = receipt.new ReceiptPieData();
            Pie6.texto = "Derechos de acceso, rectificación, oposiciÃ³n y\n" +
                    "cancelación de los usuarios: Usted podrá ejercer sus\n" +
                    "derechos de acceso, rectificación, oposición y\n" +
                    "cancelación al tratamiento de sus datos personales.\n" +
                    "Estos derechos pueden hacerse efectivos contactando\n" +
                    "con nosotros en la dirección arriba indicada.";
            receipt.AddPie(Pie6);
            // Logo placement flags are only set when a device exists; otherwise the template gets
            // no value for them.
            if(DevicePRT!=null){
                if(DevicePRT.getPrintCabecera()){
                    receipt.MUSTPRINTLOGOTIPOCABECERA = "Yes";
                    receipt.MUSTNOTPRINTLOGOTIPOCABECERA = "No";
                }
                else{
                    receipt.MUSTPRINTLOGOTIPOCABECERA = "No";
                    receipt.MUSTNOTPRINTLOGOTIPOCABECERA = "Yes";
                }
                if(DevicePRT.getPrintPie()){
                    receipt.MUSTPRINTLOGOTIPOPIE = "Yes";
                    receipt.MUSTNOTPRINTLOGOTIPOPIE = "No";
                }
                else{
                    receipt.MUSTPRINTLOGOTIPOPIE = "No";
                    receipt.MUSTNOTPRINTLOGOTIPOPIE = "Yes";
                }
            }

            if(DevicePRT!=null){
                FillTicketWithLocalData(receipt, null);

                CustomPrinterEngine Engine = new CustomPrinterEngine(DevicePRT.getResolvedPort(), pBasics.BaudFromEnum(DevicePRT.getPortSpeed()), DevicePRT);
                Engine.setDataToPrint(receipt);
                Engine.Print(templateManager, "ES", PruebaReceipt, gsDeviceQManager.QManagerNewInstance());
            }

            // Runs even when no printer was found, so the next print will not load the logo
            // either.
            cTicket.setPRINTERINITIALIZED(true);

            if(gds_Empresa!=null){
                gds_Empresa.CloseDataConnection();
                gds_Empresa.Destroy();
            }

        }

        /**
         * True if any payment in state A or T uses a payment method whose type is "P". Payments in
         * other states are ignored.
         */
        private boolean isTipsEntered(sdTicket ticket)
        {
            /*
            Esta función devuelve si el ticket tiene algún pago de propina en estado A o T.
             */

            boolean hayPropina = false;

            for(sdTicketPago tPA:ticket.GetPagosTicket())
            {
                if(pBasics.isEquals("A", tPA.getEstado()) || pBasics.isEquals("T", tPA.getEstado()))
                {
                    if(pBasics.isEquals("P", getTipoMedio(tPA.getMedioPago())))
                    {
                        hayPropina = true;
                    }
                }
            }

            return hayPropina;
        }

        /**
         * Tips are requested only when TIPS_ACTIVATED is "S". If TIPS_SOLOMESAS is exactly "N",
         * every ticket qualifies. Any other value, including a missing one, requires the header's
         * zone to pass pBasics.isNotNullAndEmpty.
         */
        private boolean isTipsEnabled(sdTicket ticket)
        {
            /*
            Esta función devuelve si se pide propina.
             */

            boolean pideOK = false;

            String ACTIVADO_ANTERIOR = gsConfigData.GetConfig("CLNT", "TIPS_ACTIVATED");
            String MESAS_ANTERIOR = gsConfigData.GetConfig("CLNT", "TIPS_SOLOMESAS");

            if(pBasics.isEquals("S", ACTIVADO_ANTERIOR))
            {
                if(pBasics.isEquals("N", MESAS_ANTERIOR))
                {
                    pideOK = true;
                }
                else
                {
                    // El solo mesas está a S
                    if(pBasics.isNotNullAndEmpty(ticket.GetCabecera().getZona()))
                    {
                        pideOK = true;
                    }
                }
            }

            return pideOK;
        }

        /**
         * With AGEV disabled in the region config, this always returns true. With it enabled, a
         * null ticket returns false. Otherwise it returns true only when at least one line or
         * supplement refers to an article flagged AgeVerification = 'S'.
         */
        public boolean isAGEVEntered(sdTicket ticket) {
            boolean AgeEntered = true;

            if (ticket == null) {
                if (gsRegionData.GetConfigBoolean("AGEV"))
                    AgeEntered = false;
            } else {
                if (gsRegionData.GetConfigBoolean("AGEV")) {
                    // Miramos si hay articulos con AgeVerification = S
                    String CAD_INT = "";
                    // The lock is held only while collecting the article codes. The query below
                    // runs on that snapshot, outside the lock.
                    synchronized (ticket.lineasLockObject) {
                        for (sdTicketLinea TL : ticket.GetLineasTicket()) {
                            // Supplements are included, so an age-restricted add-on counts just
                            // like a main line. Duplicate codes do not change the count.
                            CAD_INT += quoteLiteral(TL.getCodigoArticulo()) + ",";
                            for (sdTicketLinea TLS : TL.GetSuplementos())
                                CAD_INT += quoteLiteral(TLS.getCodigoArticulo()) + ",";
                        }
                    }
                    // Drops the trailing comma, e.g. "'A','B'," becomes "'A','B'".
                    if (CAD_INT.length() > 0)
                        CAD_INT = CAD_INT.substring(0, CAD_INT.length() - 1);
                    String QR = "SELECT count(*) FROM tm_Articulos where Codigo in (" + CAD_INT + ") and AgeVerification = 'S'";
                    gsGenericDataSource gds_Articulos = new gsGenericDataSource(null);
                    gds_Articulos.setConnectionId("main");
                    gds_Articulos.setQuery(QR);
                    gds_Articulos.ActivateDataConnection();
                    if (gds_Articulos.GetCursor().getCount() > 0) {
                        gds_Articulos.GetCursor().moveToFirst();
                        if (gds_Articulos.GetCursor().isNull(0))
                            AgeEntered = false;
                        else {
                            int nreg = gds_Articulos.GetCursor().getInt(0);

                            AgeEntered = (nreg > 0);
                        }
                    } else
                        AgeEntered = false;
                    gds_Articulos.CloseDataConnection();
                    gds_Articulos.Destroy();
                }
            }
            return AgeEntered;
        }

        /**
         * Wraps a value as an SQL string literal, doubling embedded quotes: O'Brien becomes
         * 'O''Brien'. A null value becomes 'null' through String.valueOf.
         */
        private String quoteLiteral(Object value) {
            return "'" + String.valueOf(value).replace("'", "''") + "'";
        }


        /**
         * Uses the printer language and an amount of 0.
         */
        public void PrintVoucher(sdTicket ticket, PaymentStructCommon paymentinfo, boolean CutPaper, voucherKindEnum voucherKind, boolean isEmbedded, boolean hasTips, boolean needTips) throws IOException
        {
            PrintVoucher(ticket, paymentinfo, CutPaper, voucherKind, isEmbedded, hasTips, needTips, cCore.LanguageIdPrinter, 0d);
        }

        /**
         * Same as above, but passes the given amount and still uses the printer language.
         */
        public void PrintVoucher(sdTicket ticket, PaymentStructCommon paymentinfo, boolean CutPaper, voucherKindEnum voucherKind, boolean isEmbedded, boolean hasTips, boolean needTips, double VALOR_AMOUNT) throws IOException
        {
            PrintVoucher(ticket, paymentinfo, CutPaper, voucherKind, isEmbedded, hasTips, needTips, cCore.LanguageIdPrinter, VALOR_AMOUNT);
        }
        /**
         * Builds a VoucherData from the company row, the ticket and the terminal result, then
         * prints it through the VoucherPrint template. Nothing is sent to a printer when no
         * printer device is configured.
         */
        public void PrintVoucher(
                sdTicket ticket,
                PaymentStructCommon paymentinfo,
                boolean CutPaper,
                voucherKindEnum voucherKind,
                boolean isEmbedded,
                boolean hasTips,
                boolean needTips,
                int IDIOMA,
                double VALOR_AMOUNT
        ) throws IOException {
            gsGenericDataSource gds_Empresa = new gsGenericDataSource(null);
            gds_Empresa.setConnectionId("main");
            gds_Empresa.setQuery("SELECT * from t0_Empresa");
            gds_Empresa.ActivateDataConnection();
            Cursor CurrentEmpresa = gds_Empresa.GetCursor().getCursor();

            // An empty t0_Empresa leaves CurrentEmpresa null. Later steps then skip the company
            // header, barcode and date, and use a default footer.
            if (CurrentEmpresa.getCount() > 0) {
                CurrentEmpresa.moveToFirst();
            }
            else{
                CurrentEmpresa = null;
            }
            String page = "VoucherReceipt";
            TemplateManager templateManager = new TemplateManager();
            templateManager.PrintLanguage = IDIOMA;

            // Load Printer Device
            gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();
            // Without a printer device, the international character map is used. Otherwise the
            // printer's own command-character file is used.
            if(DevicePRT == null) {
                templateManager.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
            }else{
                templateManager.Init(cCore.context.getAssets().open(DevicePRT.Get_Command_Characters()));
            }
            templateManager.DevicePRT = DevicePRT;
            // The template and page are looked up under "ES", while translated literals follow
            // IDIOMA.
            templateManager.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT,"VoucherPrint.xml",getRegionPrefixForPrinting())),"ES", page);
            VoucherData receipt = new VoucherData();
            receipt.BetType = "multiple";
            receipt.cortar_papel = "Yes";
            // Each flag is set together with its negated twin, so the two always carry opposite
            // "Yes"/"No" values.
            if (isEmbedded){
                receipt.ISEMBEDDED = "Yes";
                receipt.ISNOTEMBEDDED = "No";
            }else{
                receipt.ISEMBEDDED = "No";
                receipt.ISNOTEMBEDDED = "Yes";
            }
            // With needTips, hasTips decides whether the tip is shown as entered or still needed.
            // ISTIPENABLED is "No" in every branch.
            if (needTips){
                receipt.ISTIPENABLED = "No";
                receipt.ISTIPNOTENTERED = "Yes";
                receipt.ISTIPNEEDED = "No";
                receipt.ISNOTTIPNEEDED = "Yes";
                if (hasTips){
                    receipt.ISTIPENTERED = "Yes";
                    receipt.ISTIPNOTENTERED = "No";
                    receipt.ISTIPNEEDED = "No";
                    receipt.ISNOTTIPNEEDED = "Yes";
                }else{
                    receipt.ISTIPENTERED = "No";
                    receipt.ISTIPNOTENTERED = "Yes";
                    receipt.ISTIPNEEDED = "Yes";
                    receipt.ISNOTTIPNEEDED = "No";
                }
            }else{
                receipt.ISTIPENABLED = "No";
                receipt.ISTIPNOTENTERED = "Yes";
                receipt.ISTIPENTERED = "No";
                receipt.ISTIPNOTENTERED = "Yes";
                receipt.ISTIPNEEDED = "No";
                receipt.ISNOTTIPNEEDED = "Yes";
            }
            if (CurrentEmpresa != null) {
                // The logo blob is loaded only while the printer is not yet marked initialized.
                // The flag is set at the end of this method, so later vouchers do not load the
                // logo again.
                if (!cTicket.getPRINTERINITIALIZED(DevicePRT)) {
                    receipt.Logotipo = CurrentEmpresa.getBlob(CurrentEmpresa.getColumnIndex("Imagen"));
                    receipt.cargar_logotipo = receipt.Logotipo != null ? "Yes" : "No";
                } else {
                    receipt.Logotipo = null;
                    receipt.cargar_logotipo = CurrentEmpresa.isNull(CurrentEmpresa.getColumnIndex("Imagen")) ? "No" : "Yes";
                }
                // The printer's own setting can turn the logo off even when it would otherwise be
                // loaded.
                if (DevicePRT != null) {
                    if (!DevicePRT.Get_Command_PrintLogotipo()) {
                        receipt.Logotipo = null;
                        receipt.cargar_logotipo = "No";
                    }
                }

                String FormatoCabecera = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("UsaCabeceraLibre"));
                // "S" selects the free-text header, one line per entry of CabeceraLibre. Any other
                // value prints the individual company fields.
                if (pBasics.isEquals(FormatoCabecera,"S")) {
                    receipt.ISCABECERALIBRE = "Yes";
                    receipt.ISNOTCABECERALIBRE = "No";
                    ArrayList<String> l = pBasics.StringToArrayList(CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("CabeceraLibre")));
                    for (String sCAB : l) {
                        receipt.AddCabecera(sCAB);
                    }
                }else{
                    receipt.ISCABECERALIBRE = "No";
                    receipt.ISNOTCABECERALIBRE = "Yes";
                    receipt.NombreFiscal = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NombreFiscal"));
                    receipt.NombreEmpresa = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NombreComercial"));
                    receipt.Direccion = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Direccion"));
                    receipt.Poblacion = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Poblacion"));
                    receipt.CPostal = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("CPostal"));
                    receipt.Provincia = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Provincia"));
                    receipt.Telefono = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Telefono"));
                    receipt.Fax = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Fax"));
                    receipt.Email = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Email"));
                    // The NIF line is printed only when the region configuration enables it.
                    if (gsRegionData.GetConfigBoolean("NIF")) {
                        receipt.NIF = cCore.getMasterLanguageString("NIF:",IDIOMA) + " " + CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NIF"));
                    }else{
                        receipt.NIF = "";
                    }
                }
                // The barcode is "0" + fiscal till + fiscal number padded to 7 digits. For
                // example, till "3" and number 42 give "030000042".
                DecimalFormat dFormatVale = new DecimalFormat("0000000",psCommon.siodroidDecimalFormatSymbols);
                receipt.codigobarras = "0" + ticket.GetCabecera().getCajaFiscal() + dFormatVale.format(ticket.GetCabecera().getNumfiscal().doubleValue());
                receipt.NumFactura  = ticket.GetCabecera().getCajaFiscal() + "/" + cCore.dFormat.format(ticket.GetCabecera().getNumfiscal().doubleValue());
                // If the payment date cannot be parsed, the current date is printed. The same
                // applies to the time below.
                try {
                    receipt.Fecha = pBasics.getStringFromDate(pBasics.getDateFromField(ticket.GetCabecera().getFechaCobro()));
                }catch(Exception e){
                    receipt.Fecha = pBasics.getStringFromDate(new Date());
                }
                try {
                    receipt.Hora = pBasics.getStringFromTime(pBasics.getDateFromField(ticket.GetCabecera().getFechaCobro()));
                }catch(Exception e){
                    receipt.Hora = pBasics.getStringFromTime(new Date());
                }
                // Setting CLNT/HORA to "N" hides the time, even when it parsed.
                if (pBasics.isEquals(gsConfigData.GetConfig("CLNT","HORA"),"N")){
                    receipt.Hora = "";
                }
            }
            else{
                receipt.ISCABECERALIBRE = "No";
                receipt.ISNOTCABECERALIBRE = "Yes";

            }
            // Total counts only payments in state "A" whose payment method has Tipo "T". It is
            // summed as a float.
            float ammount = 0;
            for (sdTicketPago tPA : ticket.GetPagosTicket()){
                if (pBasics.isEquals(tPA.getEstado(),"A") && pBasics.isEquals(cTicket.GetMedioPagoByCodigo(tPA.getMedioPago()).getAsString("Tipo"),"T") ){
                    ammount += tPA.getTotalRecibido();
                }
            }
            receipt.Total = ammount;
            receipt.carholderExpires = paymentinfo.carholderExpires;
            receipt.carholderName = paymentinfo.carholderName;
            receipt.carholderNumber = paymentinfo.carholderNumber;
            receipt.referenceNumber = paymentinfo.referenceNumber;
            receipt.traceNumber = paymentinfo.traceNumber;
            receipt.transactionTime = pBasics.getStringFromDateDDMMYYYYCulture(paymentinfo.transactionTime) + " " + pBasics.getStringFromTimeHHMMCulture(paymentinfo.transactionTime);
            receipt.AID = paymentinfo.AID;
            receipt.authCode = paymentinfo.authCode;
            receipt.carholderType = paymentinfo.carholderType;
            receipt.merchantID = paymentinfo.merchantID;
            receipt.RRN = paymentinfo.RRN;
            receipt.terminalID = paymentinfo.terminalID;
            receipt.transactionAmount = paymentinfo.transactionAmount;
            receipt.transactionStringDate = paymentinfo.transactionStringDate;
            receipt.transactionStringTime = paymentinfo.transactionStringTime;
            receipt.cardBrand = paymentinfo.cardBrand;
            receipt.transactionType = paymentinfo.transactionType;
            receipt.transactionResult = paymentinfo.transactionResult;
            receipt.entryMethod = paymentinfo.entryMethod;
            receipt.purchaseSequence = paymentinfo.purchaseSequence;
            receipt.transactionSymbol = paymentinfo.transactionSymbol;

            // A signature line is asked for only on swiped or keyed entry.
            if(pBasics.isEqualsIgnoreCase(paymentinfo.entryMethod, "SWIPED") || pBasics.isEqualsIgnoreCase(paymentinfo.entryMethod, "KEYED")) {
                receipt.ISNOTSIGNATURENEEDED = "No";
                receipt.ISSIGNATURENEEDED = "Yes";
            }
            else{
                receipt.ISNOTSIGNATURENEEDED = "Yes";
                receipt.ISSIGNATURENEEDED = "No";
            }

            // A result other than PR_APPROVED always drops the signature line, overriding the
            // entry-method rule above.
            if(!pBasics.isEqualsIgnoreCase(receipt.transactionResult, "PR_APPROVED")){
                receipt.ISNOTSIGNATURENEEDED = "Yes";
                receipt.ISSIGNATURENEEDED = "No";
            }



            if (CurrentEmpresa != null) {
                // The footer comes from the company's PieLibre lines. Without a company row, a
                // single translated thank-you line is used instead.
                ArrayList<String> l = pBasics.StringToArrayList(CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("PieLibre")));
                for (String sPIE : l){
                    receipt.AddPie(sPIE);
                }
            }
            else{
                VoucherData.VoucherPieData Pie = receipt.new VoucherPieData();
                Pie.texto = cCore.getMasterLanguageString("Gracias por su Compra",IDIOMA);
                receipt.AddPie(Pie);
            }
            if (DevicePRT != null) {
                if (DevicePRT.getPrintCabecera()) {
                    receipt.MUSTPRINTLOGOTIPOCABECERA = "Yes";
                    receipt.MUSTNOTPRINTLOGOTIPOCABECERA = "No";
                } else {
                    receipt.MUSTPRINTLOGOTIPOCABECERA = "No";
                    receipt.MUSTNOTPRINTLOGOTIPOCABECERA = "Yes";
                }
                if (DevicePRT.getPrintPie()) {
                    receipt.MUSTPRINTLOGOTIPOPIE = "Yes";
                    receipt.MUSTNOTPRINTLOGOTIPOPIE = "No";
                } else {
                    receipt.MUSTPRINTLOGOTIPOPIE = "No";
                    receipt.MUSTNOTPRINTLOGOTIPOPIE = "Yes";
                }
                // The engine writes to the printer's resolved port at the baud rate from its
                // configured speed.
                CustomPrinterEngine Engine = new CustomPrinterEngine(DevicePRT.getResolvedPort(), pBasics.BaudFromEnum(DevicePRT.getPortSpeed()), DevicePRT);
                switch (voucherKind){
                    case merchantCopy:
                        Log.v("PrintVourcher", "voucherKind == merchantCopy");
                        receipt.ownerLiteral = cCore.getMasterLanguageString("COPY_OWNER_MERCHANT",IDIOMA);
                        Engine.setDataToPrint(receipt);
                        Engine.Print(templateManager,"ES",page,gsDeviceQManager.QManagerNewInstance());
                        break;
                    case cardholderCopy:
                        Log.v("PrintVourcher", "voucherKind == carholderCopy");
                        receipt.ownerLiteral = cCore.getMasterLanguageString("COPY_OWNER_CARDHOLDER",IDIOMA);
                        Engine.setDataToPrint(receipt);
                        Engine.Print(templateManager,"ES",page,gsDeviceQManager.QManagerNewInstance());
                        break;
                    // The same receipt object is reused, so ownerLiteral must be set before each
                    // setDataToPrint. Both copies are rendered to buffers first, then
                    // concatenated, so they print back to back in one queued job.
                    case bothCopy:
                        Log.v("PrintVourcher", "voucherKind == bothCopy");

                        receipt.ownerLiteral = cCore.getMasterLanguageString("COPY_OWNER_MERCHANT",IDIOMA);
                        Engine.setDataToPrint(receipt);
                        byte[] byteMerchattVoucher =  Engine.GetProcessedBuffer(templateManager,"ES", page);
                        receipt.ownerLiteral = cCore.getMasterLanguageString("COPY_OWNER_CARDHOLDER",IDIOMA);
                        Engine.setDataToPrint(receipt);
                        byte[] byteCarholderName =  Engine.GetProcessedBuffer(templateManager,"ES", page);
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream( );
                        outputStream.write( byteMerchattVoucher );
                        outputStream.write( byteCarholderName );
                        byte everything[] = outputStream.toByteArray();
                        Engine.Print(everything,gsDeviceQManager.QManagerNewInstance());

                        break;
                }
            }

            // activate flag printer initialized
            cTicket.setPRINTERINITIALIZED(true);
            // The data source owns CurrentEmpresa. It is closed here only after all cursor reads
            // are done.
            if (gds_Empresa != null){
                gds_Empresa.CloseDataConnection();
                gds_Empresa.Destroy();
            }
        }

		public ArrayList<com.zenvatix.siobase.components.viewlib.TemplateManager.TemplateCreatedItem> PreviewVoucher(sdTicket ticket, PaymentStructCommon paymentinfo) throws Exception {

			Cursor CurrentEmpresa = null;
			com.zenvatix.siobase.data.database.gsGenericDataSource gds_Empresa = new com.zenvatix.siobase.data.database.gsGenericDataSource(null);
			gds_Empresa.setConnectionId("main");
			gds_Empresa.setQuery("SELECT * from t0_Empresa");
			gds_Empresa.ActivateDataConnection();
			CurrentEmpresa = gds_Empresa.GetCursor().getCursor();
			// When there is no company row the cursor is set to null. Every later
			// company-dependent step tests for that null.
			if (CurrentEmpresa.getCount() > 0)
				CurrentEmpresa.moveToFirst();
			else
				CurrentEmpresa = null;

			String PruebaReceipt = "VoucherReceipt";

			com.zenvatix.siobase.components.viewlib.TemplateManager tM = new com.zenvatix.siobase.components.viewlib.TemplateManager();
			tM.PrintLanguage = cCore.LanguageIdPrinter;

			// Scale font sizes with the screen diagonal above 3 inches
			double AA =	pBasics.getScreenInches((Activity) psCommon.context) - 3d;
			if (AA < 0d) 
				AA = 0d;
			
			// The font factor grows by 0.0667 per inch above 3 inches and stays at 1 for smaller
			// screens. For example, a 5-inch screen gives 1 + 0.0667 × 2 ≈ 1.133, so the
			// compressed size becomes about 8.95.
			float fCorrector = (float) (1d + (.0667f * AA));
			
			tM.sizeCompress = (float)7.9 * fCorrector;
			tM.sizeNormal = (float)12.0 * fCorrector;

			
			// These fixed sizes replace the scaled values above, so the template is built at 11
			// and 15.
			tM.sizeCompress = SIZECOMPRESS;
			tM.sizeNormal = SIZENORMAL;
			
			gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();
			if (DevicePRT == null)
				tM.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
			else
				tM.Init(cCore.context.getAssets().open(DevicePRT.Get_Command_Characters()));
			tM.DevicePRT = DevicePRT;

			String REGION_PREFIX = getRegionPrefixForPrinting();
			// The slash is added only to a non-empty prefix, so without a region the path stays
			// "xml/VoucherEmail.xml".
			if (pBasics.isNotNullAndEmpty(REGION_PREFIX))
				REGION_PREFIX += "/";
	
			tM.LoadTemplate(cCore.context.getAssets().open("xml/" + REGION_PREFIX + "VoucherEmail.xml"), "ES", PruebaReceipt, "xml/VoucherEmail.xml");
	
			VoucherData receipt = new VoucherData();
			receipt.BetType = "multiple";
			receipt.cortar_papel = "Yes";
	
			String FormatoCabecera = "No";
			if (CurrentEmpresa != null){
				// A logo is loaded only when the printer is not already initialised. The check
				// below can still drop it when the device is set not to print logos.
				if (!cTicket.getPRINTERINITIALIZED(DevicePRT) ){
					receipt.Logotipo = CurrentEmpresa.getBlob(CurrentEmpresa.getColumnIndex("Imagen"));
					receipt.cargar_logotipo  = receipt.Logotipo != null ? "Yes" : "No";
				}else{
					receipt.Logotipo = null;
					receipt.cargar_logotipo = CurrentEmpresa.isNull(CurrentEmpresa.getColumnIndex("Imagen")) ? "No" : "Yes";
				}
	
				if (DevicePRT != null && DevicePRT.Get_Command_PrintLogotipo() == false){
					receipt.Logotipo = null;
					receipt.cargar_logotipo = "No";
				}
	
				FormatoCabecera = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("UsaCabeceraLibre"));
				if (pBasics.isEquals(FormatoCabecera, "S")) {
					receipt.ISCABECERALIBRE = "Yes";
					receipt.ISNOTCABECERALIBRE = "No";
					for (String sCAB : pBasics.StringToArrayList(CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("CabeceraLibre")))){
						receipt.AddCabecera(sCAB);	
					}
				} else {
					receipt.ISCABECERALIBRE = "No";
					receipt.ISNOTCABECERALIBRE = "Yes";
					receipt.NombreFiscal =  (CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NombreFiscal")));
					receipt.NombreEmpresa =  (CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NombreComercial")));
					receipt.Direccion =  (CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Direccion")));
					receipt.Poblacion =  (CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Poblacion")));
					receipt.CPostal = (CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("CPostal")));
					receipt.Provincia =  (CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Provincia")));
					receipt.Telefono =  (CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Telefono")));
					receipt.Fax = (CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Fax")));
					receipt.Email =  (CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Email")));
					if (gsRegionData.GetConfigBoolean("NIF"))
						receipt.NIF = cCore.getMasterLanguageString("NIF:", cCore.LanguageIdPrinter) + " " +  (CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NIF")));
					else
						receipt.NIF = "";
				}
	
				DecimalFormat dFormatVale = new DecimalFormat("0000000", psCommon.siodroidDecimalFormatSymbols);
				// The barcode is "0", then the fiscal till, then the fiscal number zero-padded to
				// seven digits. For example, till "01" and number 42 give "010000042".
				receipt.codigobarras = "0" + ticket.GetCabecera().getCajaFiscal() + dFormatVale.format(ticket.GetCabecera().getNumfiscal().doubleValue()); 
				receipt.NumFactura =  ticket.GetCabecera().getCajaFiscal() + "/" + cCore.dFormat.format(ticket.GetCabecera().getNumfiscal().doubleValue());
				
				// If the collection date cannot be parsed, the current date and time are printed
				// instead.
				try{ receipt.Fecha = pBasics.getStringFromDate(pBasics.getDateFromField(ticket.GetCabecera().getFechaCobro()));}catch (Exception e) {receipt.Fecha = pBasics.getStringFromDate(new Date());}
				try{ receipt.Hora = pBasics.getStringFromTime(pBasics.getDateFromField(ticket.GetCabecera().getFechaCobro()));}catch (Exception e) {receipt.Hora = pBasics.getStringFromTime(new Date());}
				// The config value CLNT/HORA = "N" blanks the time even after it was filled above.
				if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "HORA"), "N") )
					receipt.Hora = "";
				
			} else {
				receipt.ISCABECERALIBRE = "No";
				receipt.ISNOTCABECERALIBRE = "Yes";
			}
	
			// Only payments with state "A" whose payment mode has type "T" add to the voucher
			// total. Other states and modes are left out.
			float ammount = 0f;
			for (sdTicketPago tPA : ticket.GetPagosTicket()){
				if (pBasics.isEquals(tPA.getEstado(), "A")){
					ContentValues CurrentPayMode = cTicket.GetMedioPagoByCodigo(tPA.getMedioPago());
					if (pBasics.isEquals(CurrentPayMode.getAsString("Tipo"), "T"))
						ammount += tPA.getTotalRecibido();
				}
			}
			receipt.Total =  ammount;			
			receipt.carholderName =   paymentinfo.carholderName;
			receipt.carholderNumber =   paymentinfo.carholderNumber;
			receipt.carholderExpires = paymentinfo.carholderExpires;			
			receipt.referenceNumber =   paymentinfo.referenceNumber;
			receipt.traceNumber =   paymentinfo.traceNumber;
		
			if (CurrentEmpresa != null){
				for (String sPIE : pBasics.StringToArrayList(CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("PieLibre")))){
					receipt.AddPie(sPIE);
				}
			}else
			{
				VoucherData.VoucherPieData Pie = receipt.new VoucherPieData();
				Pie.texto = cCore.getMasterLanguageString("Gracias por su Compra", cCore.LanguageIdPrinter);
				receipt.AddPie(Pie);
			}			
			// Each Yes/No pair must stay opposite, because the template reads both flags of the
			// pair.
			if (DevicePRT != null && DevicePRT.getPrintCabecera()){
				receipt.MUSTPRINTLOGOTIPOCABECERA = "Yes";
				receipt.MUSTNOTPRINTLOGOTIPOCABECERA = "No";
			}else{
				receipt.MUSTPRINTLOGOTIPOCABECERA = "No";
				receipt.MUSTNOTPRINTLOGOTIPOCABECERA = "Yes";
			}
			
			if (DevicePRT != null && DevicePRT.getPrintPie()){
				receipt.MUSTPRINTLOGOTIPOPIE = "Yes";
				receipt.MUSTNOTPRINTLOGOTIPOPIE = "No";
			}else{
				receipt.MUSTPRINTLOGOTIPOPIE = "No";
				receipt.MUSTNOTPRINTLOGOTIPOPIE = "Yes";
			}
			
	        CustomViewEngine Engine = new CustomViewEngine();
	        Engine.setDataToPrint(receipt);
			ArrayList<com.zenvatix.siobase.components.viewlib.TemplateManager.TemplateCreatedItem> tCIL = Engine.Print(tM, "ES", PruebaReceipt);
			
			if (gds_Empresa != null){
				gds_Empresa.CloseDataConnection();
				gds_Empresa.Destroy();
			}
	        
			return tCIL;
		}


		/**
		 * This returns without doing anything when there is no ticket or no vending device.
		 * Otherwise the port is closed and disposed after all codes are sent.
		 */
		public void SendVendingMachine(sdTicket ticket) {
			if (ticket == null)
				return;

			gsDeviceVMA deviceVMA = dDevices.LoadDeviceVMA();
			if (deviceVMA == null)
				return;

			// The line lock is held so the line list cannot change while the codes are sent. Lines
			// without a vending code are skipped.
			synchronized (ticket.lineasLockObject) {
				for (sdTicketLinea TL : ticket.GetLineasTicket()) {
					String CODE = cTicket.GetArticuloVendingCodeByCodigo(TL.getCodigoArticulo());
					if (pBasics.isNotNullAndEmpty(CODE))
						deviceVMA.Command_SendData(CODE);
				}
			}

			deviceVMA.ClosePort();
			deviceVMA.DisposePort();

		}

		/**
		 * This returns true when the ticket has no payments. Otherwise it is true if any "A" or
		 * "T" payment uses a mode marked "S" for printing, or if any payment has state "G". Once
		 * true, it stays true.
		 */
		public boolean IsTenderMediaPrintable(sdTicket ticket) {
			boolean PRINT_TICKET = false;
			
			synchronized (ticket.pagosLockObject) {
				if (ticket.GetPagosTicket()!=null)
					if (ticket.GetPagosTicket().size()> 0){
						for (sdTicketPago TP : ticket.GetPagosTicket()) {
							if (TP.getEstado().equals("A") || TP.getEstado().equals("T"))
								if (pBasics.isEquals(cTicket.getImprimirMedio(TP.getMedioPago()), "S"))
									PRINT_TICKET = true;
							if (TP.getEstado().equals("G"))
								PRINT_TICKET = true;
						}
					}else
						PRINT_TICKET = true;
				else
					PRINT_TICKET = true;
			}
			
			return PRINT_TICKET;
		}

		/**
		 * This overload prints with GatewayPayment false and the printer's default language.
		 */
		public void PrintTicket(sdTicket ticket, int TipoTicket,
				Boolean CutPaper) throws IOException {
				PrintTicket( ticket,  TipoTicket, CutPaper, false, cCore.LanguageIdPrinter);

		}
			
		public void PrintTicket(sdTicket ticket, int TipoTicket, Boolean CutPaper, boolean GatewayPayment) throws IOException{
			PrintTicket( ticket, TipoTicket,  CutPaper,  GatewayPayment, cCore.LanguageIdPrinter);
		}
		
		public void PrintTicket(sdTicket ticket, int TipoTicket,
				Boolean CutPaper, int IDIOMA) throws IOException {
				PrintTicket( ticket,  TipoTicket, CutPaper, false, IDIOMA);

		}

        // Linea de descuento acumulada por codigo de impuesto
        class DtosImp {
            /**
             * Pairs a tax code with the discount line already added for it, so later discounts on
             * that code are added to the same line instead of printing a new one.
             */
            String COD_IMP;
            TicketData.ReceiptLegData LEG_IMP;
    }

        /**
         * Builds TicketData from the ticket and prints it with the selected template. Nothing
         * happens unless the ticket's tender media are printable. IDIOMA picks the label language.
         * Opening the asset files can throw IOException.
         */
        public void PrintTicket(final sdTicket _current_ticket, final int TipoTicket, final Boolean CutPaper, final boolean GatewayPayment, final int IDIOMA) throws IOException {
            boolean PRINT_TICKET = IsTenderMediaPrintable(_current_ticket);
            if (PRINT_TICKET) {
                // -----------------------------
                //1º: Obtengo los datos de la empresa
                gsGenericDataSource gds_Empresa = new gsGenericDataSource(null);

                gds_Empresa.setConnectionId("main");
                gds_Empresa.setIsReadOnly(true);
                gds_Empresa.setQuery("SELECT * from t0_Empresa");
                gds_Empresa.ActivateDataConnection();
                // An empty company table leaves CurrentEmpresa null. The header fields then stay
                // empty and the default footer is used.
                Cursor CurrentEmpresa = gds_Empresa.GetCursor().getCursor();
                if (CurrentEmpresa.getCount() > 0)
                    CurrentEmpresa.moveToFirst();
                else
                    CurrentEmpresa = null;

                //Datos comunes para todas las impresoras
                String PruebaReceipt = "PruebaReceipt";
                // ------------------------------------------
                //creo el template con los comandos de texto
                TemplateManager templateManager = new TemplateManager();
                templateManager.PrintLanguage = IDIOMA;
                //MUY IMPORTANTE: le digo cual es el dispositivo sobre el que voy a trabajar
                final gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();

                // With no printer loaded, the generic character table is used.
                if (DevicePRT == null)
                    templateManager.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
                else
                    templateManager.Init(cCore.context.getAssets().open(DevicePRT.Get_Command_Characters()));

                templateManager.DevicePRT = DevicePRT;

                // Only types 1 to 6 load a template. Any other value leaves the template manager
                // without one.
                switch (TipoTicket) {
                    case 1:
                        templateManager.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "Ticket1.xml", getRegionPrefixForPrinting())), "ES", PruebaReceipt);
                        break;
                    case 2:
                        templateManager.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "Ticket2.xml", getRegionPrefixForPrinting())), "ES", PruebaReceipt);
                        break;
                    case 3:
                        templateManager.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "Ticket3.xml", getRegionPrefixForPrinting())), "ES", PruebaReceipt);
                        break;
                    case 4:
                        templateManager.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "Ticket4.xml", getRegionPrefixForPrinting())), "ES", PruebaReceipt);
                        break;
                    case 5:
                        templateManager.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "Ticket5.xml", getRegionPrefixForPrinting())), "ES", PruebaReceipt);
                        break;
                    case 6:
                        templateManager.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "Ticket6.xml", getRegionPrefixForPrinting())), "ES", PruebaReceipt);
                        break;
                }

                TicketData data = new TicketData();

                //Tipo de Ticket
                data.BetType = "multiple";

                //Corte de papel
                if (CutPaper)
                    data.cortar_papel = "Yes";
                else
                    data.cortar_papel = "No";

                //Cabecera del Ticket
                if (CurrentEmpresa != null) {
                    // The logo is sent only while the printer is not yet marked as initialized.
                    // The flag is set at the end of every print, so later tickets print the one
                    // the printer keeps (cargar_logotipo says a picture is there).
                    if (!cTicket.getPRINTERINITIALIZED(DevicePRT)) {
                        //Logotipo
                        data.Logotipo = CurrentEmpresa.getBlob(CurrentEmpresa.getColumnIndex("Imagen"));
                        data.cargar_logotipo = data.Logotipo != null ? "Yes" : "No";
                    } else {
                        //impresora ya inicializada: no mandar logotipo
                        data.Logotipo = null;
                        data.cargar_logotipo = CurrentEmpresa.isNull(CurrentEmpresa.getColumnIndex("Imagen")) ? "No" : "Yes";
                    }

                    // The device can refuse the logo even on the first print.
                    if (DevicePRT != null)
                        if (!DevicePRT.Get_Command_PrintLogotipo()) {
                            data.Logotipo = null;
                            data.cargar_logotipo = "No";
                        }

                    //-----------------------------------------
                    // PRIMERO DEBO LEER SI PARA ESTA EMPRESA LA
                    // CABECERA LA CREO AUTOMATICAMENTE O ES UNA CABECERA LIBRE
                    //-----------------------------------------
                    String FormatoCabecera = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("UsaCabeceraLibre"));
                    // "S" selects the free header: its stored text is split into lines. Any other
                    // value builds the header from the company fields.
                    if (pBasics.isEquals(FormatoCabecera, "S")) {
                        //cabecera libre
                        data.ISCABECERALIBRE = "Yes";
                        data.ISNOTCABECERALIBRE = "No";
                        for (String sCAB : pBasics.StringToArrayList(CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("CabeceraLibre"))))
                            data.AddCabecera(sCAB);
                    } else {
                        //cabecera automática
                        data.ISCABECERALIBRE = "No";
                        data.ISNOTCABECERALIBRE = "Yes";
                        //Datos cabecera Ticket
                        data.NombreFiscal = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NombreFiscal"));
                        data.NombreEmpresa = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NombreComercial"));
                        data.Direccion = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Direccion"));
                        data.Poblacion = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Poblacion"));
                        data.CPostal = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("CPostal"));
                        data.Provincia = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Provincia"));

                        data.Telefono = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Telefono"));
                        data.Fax = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Fax"));
                        data.Email = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Email"));
                        // The tax id is printed only when the region enables it, with a localized
                        // prefix.
                        if (gsRegionData.GetConfigBoolean("NIF")) {
                            data.NIF = cCore.getMasterLanguageString("NIF:", IDIOMA) + " " + CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NIF"));
                        } else {
                            data.NIF = "";
                        }
                    }

                    //----------------
                    //Generacion de codigobarras
                    DecimalFormat dFormatVale = new DecimalFormat("0000000", psCommon.siodroidDecimalFormatSymbols);
                    // The barcode is "0", then the fiscal till, then the fiscal number padded to 7
                    // digits. Example: till 2 and number 45 give "020000045".
                    data.codigobarras = "0" + _current_ticket.GetCabecera().getCajaFiscal() + dFormatVale.format(_current_ticket.GetCabecera().getNumfiscal());

                    // The invoice number depends on the region. Honduras pads to 7 digits
                    // (prefix-0000045). Colombia uses no padding (prefix-45). Every other region
                    // prints till/number with cCore.dFormat.
                    switch (cTicket.GetRegion()) {
                        case Honduras:
                            data.NumFactura = gsConfigData.GetConfig("CLNT", "FSC_TAX_HONDURAS_PREFIJO") + "-" + new DecimalFormat("0000000").format(_current_ticket.GetCabecera().getNumfiscal());
                            break;
                        case Colombia:
                            data.NumFactura = gsConfigData.GetConfig("CLNT", "FSC_TAX_COLOMBIA_PREFIJO") + "-" + new DecimalFormat("#######").format(_current_ticket.GetCabecera().getNumfiscal());
                            break;
                        default:
                            //Resto de regiones
                            data.NumFactura = _current_ticket.GetCabecera().getCajaFiscal() + "/" + cCore.dFormat.format(_current_ticket.GetCabecera().getNumfiscal());
                            break;
                    }
                    data.NumFacturaSinCaja = cCore.dFormat.format(_current_ticket.GetCabecera().getNumfiscal());
                    data.CajaCobro = _current_ticket.GetCabecera().getCajaFiscal();
                    // If the payment date cannot be read, the current date is used. The same
                    // applies to the time below.
                    try {
                        data.Fecha = pBasics.getStringFromDate(pBasics.getDateFromField(_current_ticket.GetCabecera().getFechaCobro()));
                    } catch (Exception e) {
                        data.Fecha = pBasics.getStringFromDate(new Date());
                    }
                    try {
                        data.Hora = pBasics.getStringFromTime(pBasics.getDateFromField(_current_ticket.GetCabecera().getFechaCobro()));
                    } catch (Exception e) {
                        data.Hora = pBasics.getStringFromTime(new Date());
                    }
                    // With HORA set to "N" the time is left blank, except under the Belgian
                    // engine, which always prints it.
                    if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "HORA"), "N"))
                        if (cTicket.getFiscalEngineInternal() != cCore.FISCAL_ENGINES.Belgium)
                            data.Hora = "";
                    data.Empleado = _current_ticket.GetCabecera().getUsuarioCobro_Nombre();
                } else {
                    data.ISCABECERALIBRE = "No";
                    data.ISNOTCABECERALIBRE = "Yes";
                }

                //----------------
                //Generacion de "codigo de barras" para pagos
                GetPaymentCodebarInfo(_current_ticket, PrintKind.Ticket, data);

                //Info de puesto
                if (_current_ticket.GetCabecera().getPuesto() != null && pBasics.isNotNullAndEmpty(_current_ticket.GetCabecera().getPuesto())) {
                    data.imprimir_puesto = "Yes";
                    data.nombre_puesto = _current_ticket.GetCabecera().getPuesto_Nombre();
                } else {
                    data.imprimir_puesto = "No";
                    data.nombre_puesto = "";
                }

                //Comensales
                if (_current_ticket.GetCabecera().getComensales() != 0 && "1".equals(gsConfigData.GetConfig("CLNT", "MODELO"))) {
                    data.imprimir_comensales = "Yes";
                    data.comensales = (float) _current_ticket.GetCabecera().getComensales();
                } else {
                    data.imprimir_comensales = "No";
                }

                //Division/Dividir entre
                if (_current_ticket.GetCabecera().getDividirEntre() != null && _current_ticket.GetCabecera().getDividirEntre() != 0) {
                    data.imprimir_division = "Yes";
                    data.dividirentre = _current_ticket.GetCabecera().getDividirEntre();
                    data.importedividir = _current_ticket.GetCabecera().getTotalDividir();
                } else {
                    data.imprimir_division = "No";
                }

                //Label ARTICULOS:
                data.label_articulos = cCore.getMasterLanguageString("Art\u00edculos:", IDIOMA);

                //GESTIÓN DE DESCUENTOS DE TICKET
                if (_current_ticket.GetDtosTicket().size() > 0) {
                    data.imprimir_descuento = "Yes";
                    data.total_subtotal = _current_ticket.GetCabecera().getImporte_Bruto();
                    data.label_descuento = _current_ticket.GetDtosTicket().get(0).getDescuento_Nombre();
                    data.total_subtotal = (float) 0;
                } else {
                    data.imprimir_descuento = "No";
                    data.total_subtotal = (float) 0;
                }

                //Tax data=Factura, abono o vale
                if (pBasics.isEquals(gsRegionData.getSelectedRegion(), "18")) {
                    if (pBasics.isEquals("main", ConnectionId.toLowerCase())) {
                        if (_current_ticket.GetCabecera().getImporte() >= 0) {
                            data.label_facturaabono = "BTW-KASTICKET";
                        } else {
                            data.label_facturaabono = "BTW-KASTICKET REFUND";
                        }
                        data.trainingticket = "No";
                    } else {
                        if (_current_ticket.GetCabecera().getImporte() >= 0) {
                            data.label_facturaabono = "TRAININGTICKET";
                        } else {
                            data.label_facturaabono = "TRAINING REFUND";
                        }
                        data.trainingticket = "Yes";
                    }
                } else {
                    // Only type "A" gets the credit note label. A null or any other type prints
                    // the invoice label.
                    if (_current_ticket.GetCabecera().getTipo() != null && _current_ticket.GetCabecera().getTipo().equals("A"))
                        data.label_facturaabono = cCore.getMasterLanguageString("Num. Abono:", IDIOMA);
                    else
                        data.label_facturaabono = cCore.getMasterLanguageString("Num. Factura:", IDIOMA);
                }

                //Lineas de Ticket
                String IMPPRECIO0 = gsConfigData.GetConfig("CLNT", "PRECIO0");
                if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium)
                    IMPPRECIO0 = "S";
                // Counts the printed article lines, plus one more for each line with a discount,
                // because that discount gets its own line. Supplements are not counted. The count
                // is used only for the Belgian plu_count.
                int PLU_COUNT = 0;
                ArrayList<DtosImp> DTOSIMP = new ArrayList<>();

                //Las lineas de articulo
                synchronized (_current_ticket.lineasLockObject) {
                    for (sdTicketLinea TL : _current_ticket.GetLineasTicket()) {
                        // State "D" lines are left for the discard pass. Type "3" lines are never
                        // printed in either pass.
                        if (pBasics.isNotNullAndEquals(TL.getEstado(), "D"))
                            continue;
                        if (pBasics.isNotNullAndEquals(TL.getTipo(), "3") == true) {
                            continue;
                        }
                        // The tax-code map is emptied for every article line. A discount line is
                        // therefore shared only by an article and its own supplements with the
                        // same first tax code, never across articles.
                        DTOSIMP.clear();
                        TicketData.ReceiptLegData Leg;

                        // The count is raised before the zero-price filter. Under the Belgian
                        // engine PRECIO0 is forced to "S", so that filter never drops a counted
                        // line there.
                        PLU_COUNT++;

                        // When zero prices are not printed, zero-total lines are dropped, apart
                        // from the ARBEIDIN and ARBEIDUIT codes.
                        if (!pBasics.isEquals(IMPPRECIO0, "S"))
                            if (TL.getImporteTotal() == 0) {
                                //a precio 0 solo se imprimen ARBEIDIN y ARBEIDUIT
                                if (!pBasics.isEquals("ARBEIDIN", TL.getCodigoArticulo()) && !pBasics.isEquals("ARBEIDUIT", TL.getCodigoArticulo()))
                                    continue;
                            }
                        Leg = data.new ReceiptLegData();
                        Leg.Codigo_Articulo = TL.getCodigoArticulo();
                        FillProductLine(Leg);

                        // The line's own name, when set, replaces the catalogue article name.
                        if (pBasics.isNotNullAndEmpty(TL.getNombre()))
                            Leg.Nombre_Articulo = TL.getNombre();
                        else
                            Leg.Nombre_Articulo = TL.getNombreArticulo();
                        Leg.Unidades = TL.getUnidades();
                        // ImpuestoIncluido "S" prints and adds up tax-inclusive amounts. Otherwise
                        // the base fields are used, so the subtotal always matches the amounts
                        // printed on the lines.
                        if (pBasics.isEquals(_current_ticket.GetCabecera().getImpuestoIncluido(), "S")) {
                            Leg.Precio_Unitario = TL.getImporteArticulo();
                            Leg.Precio_Bruto = TL.getUnidades() * TL.getImporteArticulo();
                            Leg.Precio_Total = TL.getImporteTotal();
                            data.total_subtotal = data.total_subtotal + TL.getImporteTotal();
                        } else {
                            Leg.Precio_Unitario = TL.ImporteArticuloBase;
                            Leg.Precio_Bruto = TL.getUnidades() * TL.ImporteArticuloBase;
                            Leg.Precio_Total = TL.ImporteTotalBase;
                            data.total_subtotal = data.total_subtotal + TL.ImporteTotalBase;
                        }

                        //Indicador de Precio bruto
                        if (TL.getImporteTotal().equals(TL.getUnidades() * TL.getImporteArticulo())) {
                            Leg.Texto_Bruto = "";
                        } else {
                            Leg.Texto_Bruto = cCore.nFormat.format(Leg.Precio_Bruto);
                        }

                        //% DTO
                        if (TL.getPorcentajeDescuento() != null && TL.getPorcentajeDescuento() != 0) {
                            PLU_COUNT++;
                            Leg.imprime_descuento = "Yes";
                            Leg.Porcentaje_Descuento = "" + cCore.percentFormat.format(TL.getPorcentajeDescuento() * -1.0f) + "%";
                        } else {
                            // Seven spaces keep the discount column aligned when there is no
                            // discount.
                            Leg.Porcentaje_Descuento = "       ";
                            Leg.imprime_descuento = "No";
                        }

                        // The tax letter has to be set before the discount line below copies it.
                        AddTaxLetter(TL, Leg);
                        data.AddLeg(Leg);

                        TicketData.ReceiptLegData Leg1;

                        //Aquí preparo una linea para sacar el descuento
                        if (TL.getPorcentajeDescuento() != null && TL.getPorcentajeDescuento() != 0) {
                            String CODIMP = null;
                            if (TL.GetImpuestos().size() > 0) {
                                CODIMP = TL.GetImpuestos().get(0).getImpuesto();
                            }

                            Leg1 = null;
                            // A line with no taxes has no code to match. It always gets a discount
                            // line of its own and is never stored for merging.
                            if (CODIMP != null)
                                for (DtosImp DI : DTOSIMP)
                                    if (pBasics.isEquals(CODIMP, DI.COD_IMP)) {
                                        // There is no break, so the last match wins. Only one
                                        // entry per code is ever added, so there is at most one
                                        // match.
                                        Leg1 = DI.LEG_IMP;
                                    }

                            //Si no existe la línea de descuento para el impuesto la añado
                            if (Leg1 == null) {
                                Leg1 = data.new ReceiptLegData();

                                Leg1.Codigo_Articulo = "";
                                FillProductLine(Leg1);
                                // The name carries the percentage of the line that created the
                                // discount line. Amounts merged in later keep this name, whatever
                                // their own percentage.
                                Leg1.Nombre_Articulo = cCore.getMasterLanguageString("Descuento", IDIOMA) + ": (%) " + cCore.percentFormat.format(TL.getPorcentajeDescuento()) + "%";
                                Leg1.Precio_Unitario = 0.0f;
                                Leg1.Precio_Total = 0.0f;
                                Leg1.Precio_Bruto = TL.getImporteTotal() - ((TL.getUnidades() * TL.getImporteArticulo()));
                                Leg1.Letra_Impuesto = Leg.Letra_Impuesto;
                                Leg1.Porcentaje_Descuento = "       ";
                                Leg1.imprime_descuento = "No";
                                Leg1.Is_Descuento = "Yes";
                                Leg1.Is_Not_Descuento = "No";

                                //Indicador de Precio bruto
                                if (TL.getImporteTotal().equals(TL.getUnidades() * TL.getImporteArticulo())) {
                                    Leg1.Texto_Bruto = "";
                                } else {
                                    Leg1.Texto_Bruto = cCore.nFormat.format(Leg1.Precio_Bruto);
                                }

                                data.AddLeg(Leg1);

                                if (CODIMP != null) {
                                    DtosImp DI = new DtosImp();
                                    DI.COD_IMP = CODIMP;
                                    DI.LEG_IMP = Leg1;
                                    DTOSIMP.add(DI);
                                }
                            } else {
                                // Merging adds this line's difference to the running negative
                                // amount and reformats the gross text from the new sum.
                                Leg1.Precio_Bruto = Leg1.Precio_Bruto + (TL.getImporteTotal() - ((TL.getUnidades() * TL.getImporteArticulo())));

                                //Indicador de Precio bruto
                                if (TL.getImporteTotal().equals(TL.getUnidades() * TL.getImporteArticulo())) {
                                    Leg1.Texto_Bruto = "";
                                } else {
                                    Leg1.Texto_Bruto = cCore.nFormat.format(Leg1.Precio_Bruto);
                                }
                            }

                        }

                        //Los Posibles suplementos
                        for (sdTicketLinea TSUP : TL.GetSuplementos()) {
                            TicketData.ReceiptSuplementosData Suplemento = data.new ReceiptSuplementosData();

                            Suplemento.Codigo_Articulo = TSUP.getCodigoArticulo();
                            Suplemento.Nombre_Articulo = TSUP.getNombreArticulo();
                            Suplemento.Unidades = TSUP.getUnidades();
                            if (pBasics.isEquals(_current_ticket.GetCabecera().getImpuestoIncluido(), "S")) {
                                Suplemento.Precio_Total = TSUP.getImporteTotal();
                                Suplemento.Precio_Unitario = TSUP.getImporteArticulo();
                                Suplemento.Precio_Bruto = TSUP.getUnidades() * TSUP.getImporteArticulo();
                                data.total_subtotal = data.total_subtotal + TSUP.getImporteTotal();
                            } else {
                                Suplemento.Precio_Total = TSUP.ImporteTotalBase;
                                Suplemento.Precio_Unitario = TSUP.ImporteArticuloBase;
                                Suplemento.Precio_Bruto = TSUP.getUnidades() * TSUP.ImporteArticuloBase;
                                data.total_subtotal = data.total_subtotal + TSUP.ImporteTotalBase;
                            }
                            AddTaxLetter(TSUP, Suplemento);
                            Leg.AddSuplemento(Suplemento);

                            //Aquí preparo una linea para sacar el descuento
                            if (TSUP.getPorcentajeDescuento() != null && TSUP.getPorcentajeDescuento() != 0) {
                                String CODIMP = null;
                                if (TSUP.GetImpuestos().size() > 0) {
                                    CODIMP = TSUP.GetImpuestos().get(0).getImpuesto();
                                }

                                Leg1 = null;
                                if (CODIMP != null)
                                    for (DtosImp DI : DTOSIMP)
                                        if (pBasics.isEquals(CODIMP, DI.COD_IMP)) {
                                            Leg1 = DI.LEG_IMP;
                                        }

                                //Si no existe la línea de descuento para el impuesto la añado
                                if (Leg1 == null) {
                                    Leg1 = data.new ReceiptLegData();

                                    Leg1.Codigo_Articulo = "";
                                    FillProductLine(Leg1);
                                    Leg1.Nombre_Articulo = cCore.getMasterLanguageString("Descuento", IDIOMA) + ": (%) " + cCore.percentFormat.format(TSUP.getPorcentajeDescuento()) + "%";
                                    Leg1.Precio_Unitario = (float) 0;
                                    Leg1.Precio_Total = (float) 0;
                                    Leg1.Precio_Bruto = TSUP.getImporteTotal() - ((TSUP.getUnidades() * TSUP.getImporteArticulo()));
                                    Leg1.Letra_Impuesto = Suplemento.Letra_Impuesto;
                                    Leg1.Porcentaje_Descuento = "       ";
                                    Leg1.imprime_descuento = "No";
                                    Leg1.Is_Descuento = "Yes";
                                    Leg1.Is_Not_Descuento = "No";

                                    //Indicador de Precio bruto
                                    if (TSUP.getImporteTotal().equals(TSUP.getUnidades() * TSUP.getImporteArticulo())) {
                                        Leg1.Texto_Bruto = "";
                                    } else {
                                        Leg1.Texto_Bruto = cCore.nFormat.format(Leg1.Precio_Bruto);
                                    }

                                    data.AddLeg(Leg1);

                                    if (CODIMP != null) {
                                        DtosImp DI = new DtosImp();
                                        DI.COD_IMP = CODIMP;
                                        DI.LEG_IMP = Leg1;
                                        DTOSIMP.add(DI);
                                    }
                                } else {
                                    Leg1.Precio_Bruto = Leg1.Precio_Bruto + (TSUP.getImporteTotal() - ((TSUP.getUnidades() * TSUP.getImporteArticulo())));

                                    //Indicador de Precio bruto
                                    if (TSUP.getImporteTotal().equals(TSUP.getUnidades() * TSUP.getImporteArticulo())) {
                                        Leg1.Texto_Bruto = "";
                                    } else {
                                        Leg1.Texto_Bruto = cCore.nFormat.format(Leg1.Precio_Bruto);
                                    }
                                }
                            }
                        }
                    }

                    //Las lineas de descartes cuando asi esté configurado
                    if (gsRegionData.GetConfigBoolean("IMPRIMIR_DESCARTES")) {
                        for (sdTicketLinea TL : _current_ticket.GetLineasTicket()) {
                            if (pBasics.isNotNullAndEquals(TL.getEstado(), "D")) {
                                if (pBasics.isNotNullAndEquals(TL.getTipo(), "3") == true) {
                                    continue;
                                }
                                TicketData.ReceiptLegData Leg;

                                //si son con precio lo saco como positivos
                                if (pBasics.isEquals(IMPPRECIO0, "S") || TL.getImporteTotal() != 0) {
                                    Leg = data.new ReceiptLegData();
                                    Leg.Codigo_Articulo = TL.getCodigoArticulo();
                                    FillProductLine(Leg);

                                    if (pBasics.isNotNullAndEmpty(TL.getNombre()))
                                        Leg.Nombre_Articulo = TL.getNombre();
                                    else
                                        Leg.Nombre_Articulo = TL.getNombreArticulo();
                                    Leg.Unidades = TL.getUnidades();
                                    if (pBasics.isEquals(_current_ticket.GetCabecera().getImpuestoIncluido(), "S")) {
                                        Leg.Precio_Unitario = TL.getImporteArticulo();
                                        Leg.Precio_Bruto = Leg.Unidades * TL.getImporteArticulo();
                                        Leg.Precio_Total = TL.getImporteTotal();
                                    } else {
                                        Leg.Precio_Unitario = TL.ImporteArticuloBase;
                                        Leg.Precio_Bruto = Leg.Unidades * TL.ImporteArticuloBase;
                                        Leg.Precio_Total = TL.ImporteTotalBase;

                                    }

                                    //Indicador de Precio bruto
                                    if (TL.getImporteTotal().equals(TL.getUnidades() * TL.getImporteArticulo())) {
                                        Leg.Texto_Bruto = "";
                                    } else {
                                        Leg.Texto_Bruto = "";
                                    }

                                    Leg.Porcentaje_Descuento = "       ";
                                    Leg.imprime_descuento = "No";

                                    AddTaxLetter(TL, Leg);
                                    data.AddLeg(Leg);


                                    //Los Posibles suplementos
                                    for (sdTicketLinea TSUP : TL.GetSuplementos()) {
                                        TicketData.ReceiptSuplementosData Suplemento = data.new ReceiptSuplementosData();

                                        Suplemento.Codigo_Articulo = TSUP.getCodigoArticulo();
                                        Suplemento.Nombre_Articulo = TSUP.getNombreArticulo();
                                        Suplemento.Unidades = TSUP.getUnidades();
                                        if (pBasics.isEquals(_current_ticket.GetCabecera().getImpuestoIncluido(), "S")) {
                                            Suplemento.Precio_Total = TSUP.getImporteTotal();
                                            Suplemento.Precio_Unitario = TSUP.getImporteArticulo();
                                            Suplemento.Precio_Bruto = TSUP.getUnidades() * TSUP.getImporteArticulo();
                                        } else {
                                            Suplemento.Precio_Total = TSUP.ImporteTotalBase;
                                            Suplemento.Precio_Unitario = TSUP.ImporteArticuloBase;
                                            Suplemento.Precio_Bruto = TSUP.getUnidades() * TSUP.ImporteArticuloBase;
                                        }
                                        AddTaxLetter(TSUP, Suplemento);
                                        Leg.AddSuplemento(Suplemento);
                                    }
                                }

                                //y luego la misma linea con valores negativos
                                if (pBasics.isEquals(IMPPRECIO0, "S") || TL.getImporteTotal() != 0) {
                                    Leg = data.new ReceiptLegData();
                                    Leg.Codigo_Articulo = TL.getCodigoArticulo();
                                    FillProductLine(Leg);

                                    if (pBasics.isNotNullAndEmpty(TL.getNombre()))
                                        Leg.Nombre_Articulo = TL.getNombre();
                                    else
                                        Leg.Nombre_Articulo = TL.getNombreArticulo();
                                    // Units and total are negated but the unit price stays
                                    // positive. Example: 1 × 2.50 prints as +2.50 and then as -1 ×
                                    // 2.50 = -2.50.
                                    Leg.Unidades = -TL.getUnidades();
                                    if (pBasics.isEquals(_current_ticket.GetCabecera().getImpuestoIncluido(), "S")) {
                                        Leg.Precio_Unitario = TL.getImporteArticulo();
                                        Leg.Precio_Bruto = Leg.Unidades * TL.getImporteArticulo();
                                        Leg.Precio_Total = -TL.getImporteTotal();
                                    } else {
                                        Leg.Precio_Unitario = TL.ImporteArticuloBase;
                                        Leg.Precio_Bruto = Leg.Unidades * TL.ImporteArticuloBase;
                                        Leg.Precio_Total = -TL.ImporteTotalBase;
                                    }

                                    //Indicador de Precio bruto
                                    if (TL.getImporteTotal().equals(TL.getUnidades() * TL.getImporteArticulo())) {
                                        Leg.Texto_Bruto = "";
                                    } else {
                                        Leg.Texto_Bruto = "";
                                    }

                                    Leg.Porcentaje_Descuento = "       ";
                                    Leg.imprime_descuento = "No";

                                    AddTaxLetter(TL, Leg);
                                    data.AddLeg(Leg);


                                    //Los Posibles suplementos
                                    for (sdTicketLinea TSUP : TL.GetSuplementos()) {
                                        TicketData.ReceiptSuplementosData Suplemento = data.new ReceiptSuplementosData();

                                        Suplemento.Codigo_Articulo = TSUP.getCodigoArticulo();
                                        Suplemento.Nombre_Articulo = TSUP.getNombreArticulo();
                                        // Supplements of a discarded line are negated the same way
                                        // as their parent, with the unit price kept positive.
                                        Suplemento.Unidades = -TSUP.getUnidades();
                                        if (pBasics.isEquals(_current_ticket.GetCabecera().getImpuestoIncluido(), "S")) {
                                            Suplemento.Precio_Total = -TSUP.getImporteTotal();
                                            Suplemento.Precio_Unitario = TSUP.getImporteArticulo();
                                            Suplemento.Precio_Bruto = -TSUP.getUnidades() * TSUP.getImporteArticulo();
                                        } else {
                                            Suplemento.Precio_Total = -TSUP.ImporteTotalBase;
                                            Suplemento.Precio_Unitario = TSUP.ImporteArticuloBase;
                                            Suplemento.Precio_Bruto = -TSUP.getUnidades() * TSUP.ImporteArticuloBase;
                                        }
                                        AddTaxLetter(TSUP, Suplemento);
                                        Leg.AddSuplemento(Suplemento);
                                    }
                                }
                            }
                        }
                    }
                }
                //SI SOY LA DEMO IMPRIMO EL AVISO DE TICKET DE DEMOSTRACION
                if (cCore.isDemo) {
                    TicketData.ReceiptLegData Leg = data.new ReceiptLegData();
                    Leg.Codigo_Articulo = "DEMO";
                    FillProductLine(Leg);

                    Leg.Nombre_Articulo = cCore.getMasterLanguageString("TICKETDEDEMOSTRACION");
                    Leg.Unidades = (float) 1;
                    Leg.Precio_Unitario = (float) 0;
                    Leg.Precio_Bruto = (float) 0;
                    Leg.Precio_Total = (float) 0;

                    Leg.Texto_Bruto = "";
                    Leg.Porcentaje_Descuento = "       ";
                    Leg.imprime_descuento = "No";

                    data.AddLeg(Leg);
                }
                //Fin de las lineas del ticket
                //-------------------------------------

                //Total y descuento
                data.Total = (float) _current_ticket.GetCabecera().getImporte();

                synchronized (_current_ticket.descuentosLockObject) {
                    if (_current_ticket.GetDtosTicket().size() > 0) {
                        // Two ways to get the ticket discount. With tax included it is read from
                        // the header. Otherwise it is the base subtotal minus the net ticket
                        // (total less taxes). Example: base subtotal 100, ticket total 108.90,
                        // taxes 18.90 gives a net of 90, a discount of 10 and 90 after discount.
                        // In both cases the amount after discount is worked out before the sign
                        // flip below.
                        if (pBasics.isEquals(_current_ticket.GetCabecera().getImpuestoIncluido(), "S")) {
                            data.total_descuento = _current_ticket.GetCabecera().getImporte_Descuentos();
                            data.total_subtotal_con_descuento = data.total_subtotal - data.total_descuento;
                        } else {
                            Float TOTALTICKETCONIMPUESTOS = (float) (_current_ticket.GetCabecera().getImporte() + 0);
                            Float TOTALIMPUESTOS = (float) 0;
                            for (sdTicketImpuesto TI : _current_ticket.GetImpuestosTicket()) {
                                if (pBasics.isEquals(TI.getTipo(), "N")) {
                                    //Si es impuesto normal y tiene recargo se lo quito.
                                    if (pBasics.isEquals(_current_ticket.GetCabecera().getTipoImpuesto(), "1")) {
                                        TOTALIMPUESTOS = TOTALIMPUESTOS + TI.getCuota();
                                    }
                                    if (pBasics.isEquals(_current_ticket.GetCabecera().getTipoImpuesto(), "3")) {
                                        TOTALIMPUESTOS = TOTALIMPUESTOS + (TI.getCuota() + TI.getRecargo());
                                    }
                                }
                                if (pBasics.isEquals(TI.getTipo(), "I") == true || (pBasics.isEquals(TI.getTipo(), "F") == true)) {
                                    if (pBasics.isEquals(_current_ticket.GetCabecera().getTipoImpuesto(), "1") || (pBasics.isEquals(_current_ticket.GetCabecera().getTipoImpuesto(), "3"))) {
                                        TOTALIMPUESTOS = TOTALIMPUESTOS + TI.getCuota();
                                    }
                                }
                            }

                            data.total_descuento = data.total_subtotal - (TOTALTICKETCONIMPUESTOS - TOTALIMPUESTOS);
                            data.total_subtotal_con_descuento = data.total_subtotal - data.total_descuento;
                        }

                        // The sign flip comes after the amount after discount is computed. That
                        // keeps subtotal minus a positive discount while the printed discount is
                        // negative (-10 in the example above).
                        data.total_descuento = data.total_descuento * -1;
                    } else {
                        // With no ticket discounts, the amount after discount equals the subtotal.
                        data.total_descuento = (float) 0;
                        data.total_subtotal_con_descuento = data.total_subtotal - data.total_descuento;
                    }
                }
                // FIN DEL DESCUENTO

                // Efectivo
                Float ENTREGADO = new Float(0);
                //Pago (excluyendo tips)
                Boolean HAYTIPS = false;
                synchronized (_current_ticket.pagosLockObject) {
                    for (sdTicketPago TP : _current_ticket.GetPagosTicket()) {
                        //--------------
                        if (TP.getEstado().equals("A") || TP.getEstado().equals("T")) {
                            if (!pBasics.isEquals(cTicket.getTipoMedio(TP.getMedioPago()), "P")) {
                                ENTREGADO = ENTREGADO + TP.getImporte();
                            } else {
                                data.tips_ammount = data.tips_ammount + TP.getImporte();
                                data.tips_name = cTicket.getNombreMedio(TP.getMedioPago());

                                //-----------------------------------
                                //add a monetary field if % is entered.
                                if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "TIPS_MANUALAUTO"), "A")) {
                                    //Es el codigo
                                    String PORCENTAJE_ANTERIOR = gsConfigData.GetConfig("CLNT", "TIPS_PORCENTAJE");
                                    Float F1 = _current_ticket.GetCabecera().getImporte();
                                    Float F2 = Float.valueOf(PORCENTAJE_ANTERIOR);
                                    Float F3 = (F1 * F2) / 100.0f;
                                    try{
                                        if (data.tips_ammount.floatValue() == F3.floatValue()) {
                                            data.tips_name = data.tips_name + " " + PORCENTAJE_ANTERIOR + "%";
                                        }
                                    }catch(Exception E){}
                                }
                                //-----------------------------------
                                HAYTIPS = true;
                            }
                        }
                    }
                }

                //Special Belgium VAT
                if (cCore.fiscalEngineRunning == cCore.FISCAL_ENGINES.Belgium) {
                    data.imprimir_ss_empleado = "Yes";
                    data.ss_puesto = getSSOCUsuario(_current_ticket.GetCabecera().getUsuarioCobro());
                    data.plu_count = "";
                    data.be_signature = "";//primero vacio
                    try {
                        data.Fecha = pBasics.getStringFromDateDDMMYYYY(pBasics.getDateFromField(_current_ticket.GetCabecera().getFechaCobro()));
                    } catch (Exception e) {
                        data.Fecha = pBasics.getStringFromDateDDMMYYYY(new Date());
                    }
                    try {
                        data.Hora = pBasics.getStringFromTimeHHMMSS(pBasics.getDateFromField(_current_ticket.GetCabecera().getFechaCobro()));
                    } catch (Exception e) {
                        data.Hora = pBasics.getStringFromTimeHHMMSS(new Date());
                    }
                    //extra info
                    synchronized (_current_ticket.infoextraLockObject) {
                        for (sdTicketInfoExtra TIE1 : _current_ticket.GetInfoExtraTicket()) {
                            if (pBasics.isEquals(TIE1.getClase(), "FB_SIGNATURE"))
                                data.be_signature = TIE1.getValor();
                            // Keeps only the last 8 characters. Example: "0123456789AB" becomes
                            // "456789AB". A value of 8 characters or fewer is kept whole, and null
                            // prints as empty.
                            if (pBasics.isEquals(TIE1.getClase(), "PLU_HASH")) {
                                //last 8 chars
                                String AA = TIE1.getValor();
                                if (AA != null) {
                                    if (AA.length() > 8)
                                        data.plu_hash = AA.substring(AA.length() - 8);
                                    else
                                        data.plu_hash = AA;
                                } else {
                                    data.plu_hash = "";
                                }
                            }
                            // The value is reparsed from yyyyMMdd into the receipt date format. If
                            // parsing fails, the raw value is printed as it is.
                            if (pBasics.isEquals(TIE1.getClase(), "BFB_DATE")) {
                                // ConversorFecha.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                                Date dd = new Date();
                                try {
                                    dd = sdf.parse(TIE1.getValor());
                                } catch (ParseException e) {
                                    dd = null;
                                }
                                if (dd != null)
                                    data.be_date = pBasics.getStringFromDateDDMMYYYY(dd);
                                else
                                    data.be_date = TIE1.getValor();
                            }
                            // The same for the time: HHmmss is reparsed into HH:mm:ss form, and
                            // the raw value is kept if it does not parse.
                            if (pBasics.isEquals(TIE1.getClase(), "BFB_TIME")) {
                                // ConversorHora.
                                SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
                                Date dd = new Date();
                                try {
                                    dd = sdf.parse(TIE1.getValor());
                                } catch (ParseException e) {
                                    dd = null;
                                }
                                if (dd != null)
                                    data.be_time = pBasics.getStringFromTimeHHMMSS(dd);
                                else
                                    data.be_time = TIE1.getValor();
                            }
                            if (pBasics.isEquals(TIE1.getClase(), "BFB_VCSTICKETCOUNTER"))
                                data.be_numticket = TIE1.getValor();
                            if (pBasics.isEquals(TIE1.getClase(), "BFB_VCSTICKETCOUNTERTOTAL"))
                                data.be_totaltickets = TIE1.getValor();
                            if (pBasics.isEquals(TIE1.getClase(), "BFB_PRODUCTIONNUMBER"))
                                data.br_controlemodule = TIE1.getValor();
                            if (pBasics.isEquals(TIE1.getClase(), "BFB_VCSIDENTIFICATION"))
                                data.br_vatsigningcard = TIE1.getValor();
                        }
                    }
                    //generated data
                    data.br_serialnumber = CompoundBelgiumSerialNumber();
                    // Main connection means a real ticket, any other means training. A negative
                    // import is a refund and zero counts as a sale: NS, NR, TS or TR.
                    if (pBasics.isEquals("main", ConnectionId.toLowerCase())) { // Main Database
                        if (_current_ticket.GetCabecera().getImporte() >= 0) {
                            //NORMAL SALE
                            data.br_kindofticket = "NS";
                        } else {
                            //NORMAL REFUND
                            data.br_kindofticket = "NR";
                        }
                    } else { // Training
                        if (_current_ticket.GetCabecera().getImporte() >= 0) {
                            //TRAINING SALE
                            data.br_kindofticket = "TS";
                        } else {
                            //TRAINING REFUND
                            data.br_kindofticket = "TR";
                        }
                    }
                    //Version
                    data.br_sioversion = GetVersion();
                    // Filled only here, after every article line has been counted.
                    data.plu_count = String.valueOf(PLU_COUNT);

                    //Obtain the TICKET/TOTALTICKET SPAIN STYLE
                    int _count = 0;
                    try {
                        _count = Integer.parseInt(data.be_numticket);
                    } catch (Exception E) {
                    }
                    int _total = 0;
                    try {
                        _total = Integer.parseInt(data.be_totaltickets);
                    } catch (Exception E) {
                    }
                    DecimalFormat DF = new DecimalFormat("0", psCommon.siodroidDecimalFormatSymbols);
                    String FINAL = DF.format(_count) + "/" + DF.format(_total);
                    data.br_num_plus_total_tickets = FINAL;

                } else
                    data.imprimir_ss_empleado = "No";

                //RESTO DE DATOS DE TICKET ALEMAN (GERMANY)
                //Si es de trabajo
                if (pBasics.isEquals("GERMW", _current_ticket.GetCabecera().getTipoTicket())) {
                    data.ISGERMANWORK = "Yes";
                    data.ISNOTGERMANWORK = "No";
                    if (_current_ticket.GetInfoExtraTicket("GERMAN_PARAM1_DATA") != null &&
                            _current_ticket.GetInfoExtraTicket("GERMAN_PARAM2_DATA") != null &&
                            _current_ticket.GetInfoExtraTicket("GERMAN_PARAM3_DATA") != null &&
                            _current_ticket.GetInfoExtraTicket("GERMAN_PARAM4_DATA") != null
                            ) {
                        data.ISGERMANWORKFILLED = "Yes";
                        data.ISNOTGERMANWORKFILLED = "No";
                        //-----------------------------------------------
                        //Databundle needed for GERMAN TICKET
                        int MAXL = 39;
                        if (DevicePRT != null) {
                            switch (gsDevicePRT.SizeInInches(DevicePRT)) {
                                case 2:
                                    //2 inches
                                    MAXL = 30;
                                    break;
                                case 3:
                                    //3 inches
                                    MAXL = 39;
                                    break;
                            }
                        }
                        // An empty caption falls back to a localized default, which is also
                        // written back to the config, so later prints read the stored value.
                        String VALOR = gsConfigData.GetConfig("CAJA", "FSC_TAX_GER_CAPTION1");
                        if (!pBasics.isNotNullAndEmpty(VALOR)) {
                            VALOR = psCommon.getMasterLanguageString("BewirtetePersonen");
                            gsConfigData.SetConfig("CAJA", "FSC_TAX_GER_CAPTION1", VALOR);
                        }
                        String C1 = VALOR;
                        VALOR = gsConfigData.GetConfig("CAJA", "FSC_TAX_GER_CAPTION2");
                        if (!pBasics.isNotNullAndEmpty(VALOR)) {
                            VALOR = psCommon.getMasterLanguageString("AnlassderBewirtung");
                            gsConfigData.SetConfig("CAJA", "FSC_TAX_GER_CAPTION2", VALOR);
                        }
                        String C2 = VALOR;
                        VALOR = gsConfigData.GetConfig("CAJA", "FSC_TAX_GER_CAPTION3");
                        if (!pBasics.isNotNullAndEmpty(VALOR)) {
                            VALOR = psCommon.getMasterLanguageString("HohederAufwendung");
                            gsConfigData.SetConfig("CAJA", "FSC_TAX_GER_CAPTION3", VALOR);
                        }
                        String C3 = VALOR;
                        VALOR = gsConfigData.GetConfig("CAJA", "FSC_TAX_GER_CAPTION4");
                        if (!pBasics.isNotNullAndEmpty(VALOR)) {
                            VALOR = psCommon.getMasterLanguageString("bBirtgimRestaurant");
                            gsConfigData.SetConfig("CAJA", "FSC_TAX_GER_CAPTION4", VALOR);
                        }
                        String C4 = VALOR;
                        VALOR = gsConfigData.GetConfig("CAJA", "FSC_TAX_GER_CAPTION5");
                        if (!pBasics.isNotNullAndEmpty(VALOR)) {
                            VALOR = psCommon.getMasterLanguageString("inanderenFallen");
                            gsConfigData.SetConfig("CAJA", "FSC_TAX_GER_CAPTION5", VALOR);
                        }
                        String C5 = VALOR;

                        data.germanwork_caption_param1 = C1;
                        data.germanwork_caption_param2 = C2;
                        data.germanwork_caption_param3 = C3;
                        data.germanwork_caption_param4 = C4;
                        data.germanwork_caption_param5 = C5;

                        // Each parameter is split into lines no wider than MAXL. The fifth caption
                        // has no data lines.
                        for (String A : pBasics.SplitIntoLines(_current_ticket.GetInfoExtraTicket("GERMAN_PARAM1_DATA").getValor(), MAXL))
                            data.addGermanWork_param1(A);
                        for (String A : pBasics.SplitIntoLines(_current_ticket.GetInfoExtraTicket("GERMAN_PARAM2_DATA").getValor(), MAXL))
                            data.addGermanWork_param2(A);
                        for (String A : pBasics.SplitIntoLines(_current_ticket.GetInfoExtraTicket("GERMAN_PARAM3_DATA").getValor(), MAXL))
                            data.addGermanWork_param3(A);
                        for (String A : pBasics.SplitIntoLines(_current_ticket.GetInfoExtraTicket("GERMAN_PARAM4_DATA").getValor(), MAXL))
                            data.addGermanWork_param4(A);
                        //-----------------------------------------------
                    } else {
                        //-----------------------------------------------
                        //Databundle needed for GERMAN TICKET
                        String VALOR = gsConfigData.GetConfig("CAJA", "FSC_TAX_GER_CAPTION1");
                        if (!pBasics.isNotNullAndEmpty(VALOR)) {
                            VALOR = psCommon.getMasterLanguageString("BewirtetePersonen");
                            gsConfigData.SetConfig("CAJA", "FSC_TAX_GER_CAPTION1", VALOR);
                        }
                        String C1 = VALOR;
                        VALOR = gsConfigData.GetConfig("CAJA", "FSC_TAX_GER_CAPTION2");
                        if (!pBasics.isNotNullAndEmpty(VALOR)) {
                            VALOR = psCommon.getMasterLanguageString("AnlassderBewirtung");
                            gsConfigData.SetConfig("CAJA", "FSC_TAX_GER_CAPTION2", VALOR);
                        }
                        String C2 = VALOR;
                        VALOR = gsConfigData.GetConfig("CAJA", "FSC_TAX_GER_CAPTION3");
                        if (!pBasics.isNotNullAndEmpty(VALOR)) {
                            VALOR = psCommon.getMasterLanguageString("HohederAufwendung");
                            gsConfigData.SetConfig("CAJA", "FSC_TAX_GER_CAPTION3", VALOR);
                        }
                        String C3 = VALOR;
                        VALOR = gsConfigData.GetConfig("CAJA", "FSC_TAX_GER_CAPTION4");
                        if (!pBasics.isNotNullAndEmpty(VALOR)) {
                            VALOR = psCommon.getMasterLanguageString("bBirtgimRestaurant");
                            gsConfigData.SetConfig("CAJA", "FSC_TAX_GER_CAPTION4", VALOR);
                        }
                        String C4 = VALOR;
                        VALOR = gsConfigData.GetConfig("CAJA", "FSC_TAX_GER_CAPTION5");
                        if (!pBasics.isNotNullAndEmpty(VALOR)) {
                            VALOR = psCommon.getMasterLanguageString("inanderenFallen");
                            gsConfigData.SetConfig("CAJA", "FSC_TAX_GER_CAPTION5", VALOR);
                        }
                        String C5 = VALOR;

                        data.germanwork_caption_param1 = C1;
                        data.germanwork_caption_param2 = C2;
                        data.germanwork_caption_param3 = C3;
                        data.germanwork_caption_param4 = C4;
                        data.germanwork_caption_param5 = C5;

                        data.ISGERMANWORKFILLED = "No";
                        data.ISNOTGERMANWORKFILLED = "Yes";
                        //-----------------------------------------------
                    }

                } else {
                    data.ISGERMANWORK = "No";
                    data.ISNOTGERMANWORK = "Yes";
                }

                // -----------------------------------------------------------------------
                //Si estan activadas las PROPINAS
                if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "TIPS_ACTIVATED"), "S"))
                    data.ISTIPENABLED = "Yes";
                else
                    data.ISTIPENABLED = "No";

                //Chequeo que se haya introducido una propina
                if (HAYTIPS) {
                    data.ISTIPENTERED = "Yes";
                    data.ISTIPNOTENTERED = "No";
                } else {
                    data.ISTIPENTERED = "No";
                    data.ISTIPNOTENTERED = "Yes";
                    data.tips_name = cCore.getMasterLanguageString("Propina");
                }
                // fin -----------------------------------------------------------------------

                // -----------------------------------------------------------------------
                //Si estan activados los NUMEROS DE COCINA
                if (!pBasics.isEquals("N", gsConfigData.GetConfig("CLNT", "NUMCOCINAPRTICKET"))) {
                    data.IMPRIMIRNUMCOCINA = "Yes";
                    data.NOIMPRIMIRNUMCOCINA = "No";
                } else {
                    data.IMPRIMIRNUMCOCINA = "No";
                    data.NOIMPRIMIRNUMCOCINA = "Yes";
                }

                // -----------------------------------------------------------------------
                //Conteo de la impresión
                if (_current_ticket.GetCabecera().getNumImpresiones() == null) {
                    data.ISPRIMERAIMPRESION = "Yes";
                    data.ISNOTPRIMERAIMPRESION = "No";
                } else if (_current_ticket.GetCabecera().getNumImpresiones() == 0) {
                    data.ISPRIMERAIMPRESION = "Yes";
                    data.ISNOTPRIMERAIMPRESION = "No";
                } else {
                    data.ISPRIMERAIMPRESION = "No";
                    data.ISNOTPRIMERAIMPRESION = "Yes";
                }

                // -----------------------------------------------------------------------
                //Los Totales
                data.total_entregado = ENTREGADO;
                // The amount tendered leaves tips out, while this total adds them. Example: total
                // 20 plus a 2 tip gives 22.
                data.total_with_tips = data.Total + data.tips_ammount;
                data.total_cambio = cTicket.CalcularCambio(_current_ticket);

                // -----------------------------------------------------------------------
                synchronized (_current_ticket.impuestosTicketLockObject) {
                    for (sdTicketImpuesto TI : _current_ticket.GetImpuestosTicket()) {
                        // N rows print a percentage with three decimals. Type "1" prints without
                        // surcharge and type "3" prints with it.
                        if (pBasics.isEquals(TI.getTipo(), "N")) {
                            if (pBasics.isEquals(_current_ticket.GetCabecera().getTipoImpuesto(), "1")) {
                                TicketData.ReceiptImpData Leg = data.new ReceiptImpData();
                                Leg.base_imponible = TI.getBase_Imponible();
                                Leg.porcentaje = cCore.percentFormat3dec.format(TI.getPorcentaje()) + "%";
                                Leg.cuota_impuesto = TI.getCuota();
                                Leg.nombre_impuesto = cTicket.GetNombreImpuesto(TI.getCodigo_Impuesto());

                                Leg.RECARGOPRESENT = "No";
                                data.AddImp(Leg);
                            }
                            if (pBasics.isEquals(_current_ticket.GetCabecera().getTipoImpuesto(), "2")) {
                            }
                            if (pBasics.isEquals(_current_ticket.GetCabecera().getTipoImpuesto(), "3")) {
                                TicketData.ReceiptImpData Leg = data.new ReceiptImpData();
                                Leg.base_imponible = TI.getBase_Imponible();
                                Leg.porcentaje = cCore.percentFormat3dec.format(TI.getPorcentaje()) + "%";
                                Leg.cuota_impuesto = TI.getCuota();
                                Leg.nombre_impuesto = cTicket.GetNombreImpuesto(TI.getCodigo_Impuesto());

                                Leg.RECARGOPRESENT = "Yes";
                                Leg.porcentaje_recargo = cCore.percentFormat3dec.format(TI.getPorcentajeRECARGO()) + "%";
                                Leg.recargo_impuesto = TI.getRecargo();

                                data.AddImp(Leg);

                            }
                        }

                        if (pBasics.isEquals(TI.getTipo(), "I") == true || (pBasics.isEquals(TI.getTipo(), "F") == true)) {
                            if (pBasics.isEquals(_current_ticket.GetCabecera().getTipoImpuesto(), "1") || (pBasics.isEquals(_current_ticket.GetCabecera().getTipoImpuesto(), "3"))) {
                                TicketData.ReceiptImpData Leg = data.new ReceiptImpData();
                                Leg.base_imponible = TI.getBase_Imponible();
                                Leg.porcentaje = cCore.percentFormat4dec.format(TI.getImpuestoLineal());
                                Leg.cuota_impuesto = TI.getCuota();
                                Leg.nombre_impuesto = cTicket.GetNombreImpuesto(TI.getCodigo_Impuesto());
                                Leg.RECARGOPRESENT = "No";
                                data.AddImp(Leg);
                            }
                            if (pBasics.isEquals(_current_ticket.GetCabecera().getTipoImpuesto(), "2")) {
                            }
                        }

                        // The tax discount step runs for every tax row, whatever its type.
                        AddTaxDto(TI, data);
                    }
                }
                // -----------------------------------------------------------------------
                synchronized (_current_ticket.pagosLockObject) {
                    for (sdTicketPago TP : _current_ticket.GetPagosTicket()) {
                        if (TP.getEstado().equals("A") || TP.getEstado().equals("T")) {
                            //--------------
                            if (pBasics.isEquals(cTicket.getTipoMedio(TP.getMedioPago()), "P") == false) {
                                TicketData.ReceiptEntData Leg = data.new ReceiptEntData();
                                Leg.medio_pago = TP.getMedioPago_Nombre();
                                Leg.importe = TP.getImporte();
                                data.AddEnt(Leg);
                            }
                        }
                    }
                }
                // The company cursor is still read here for the footer. With no company row a
                // single default thank-you line is printed.
                if (CurrentEmpresa != null) {
                    //Pie del Ticket
                    for (String sPIE : pBasics.StringToArrayList(CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("PieLibre"))))
                        data.AddPie(sPIE);
                } else {
                    //-----------------------------------------
                    // Mensaje al pie del Ticket por defecto.
                    //-----------------------------------------
                    TicketData.ReceiptPieData Pie = data.new ReceiptPieData();
                    Pie.texto = cCore.getMasterLanguageString("Gracias por su Compra", IDIOMA);
                    data.AddPie(Pie);
                }
                //***********************
                //Datos del cliente
                if (pBasics.isNotNullAndEmpty(_current_ticket.GetCabecera().getCliente())) {
                    // A client code with no record prints placeholder name, address and id values.
                    ContentValues CLIENTE = GetClienteByCodigo(_current_ticket.GetCabecera().getCliente());
                    data.imprimir_cliente = "Yes";
                    data.no_imprimir_cliente = "No";
                    if (CLIENTE != null) {
                        data.nombre_cliente = CLIENTE.getAsString("Nombre");
                        data.direccion_cliente = CLIENTE.getAsString("Direccion");
                        data.poblacion_cliente = CLIENTE.getAsString("Poblacion");
                        data.cpostal_cliente = CLIENTE.getAsString("CPostal");
                        data.provincia_cliente = CLIENTE.getAsString("Provincia");
                        data.nif_cliente = CLIENTE.getAsString("NIF");
                        data.nif2_cliente = CLIENTE.getAsString("NIF2");
                        data.telefono_cliente = CLIENTE.getAsString("Telefono");
                        //si hay campo NIF2 lo imprimo este en la misma linea que/en vez de el primer NIF
                        if (!pBasics.isNotNullAndEmpty(CLIENTE.getAsString("NIF2"))) {
                            data.is_nif2_cliente = "No";
                            data.isnot_nif2_cliente = "Yes";
                        } else {
                            data.is_nif2_cliente = "Yes";
                            data.isnot_nif2_cliente = "No";
                        }
                    } else {
                        data.nombre_cliente = cCore.getMasterLanguageString("NOMBRE_DEL_CLIENTE");
                        data.direccion_cliente = cCore.getMasterLanguageString("DIRECCION_DEL_CLIENTE");
                        data.poblacion_cliente = cCore.getMasterLanguageString("POBLACION_DEL_CLIENTE");
                        data.cpostal_cliente = "00000";
                        data.provincia_cliente = cCore.getMasterLanguageString("PROVINCIA_DEL_CLIENTE");
                        data.nif_cliente = "000000000";
                        data.nif2_cliente = "";
                        data.telefono_cliente = "000000000";
                        data.is_nif2_cliente = "No";
                        data.isnot_nif2_cliente = "Yes";
                    }
                } else {
                    data.imprimir_cliente = "No";
                    data.no_imprimir_cliente = "Yes";
                    // The NIF2 flags are set even without a client, because the region header step
                    // reads them.
                    data.is_nif2_cliente = "No";
                    data.isnot_nif2_cliente = "Yes";
                }

                //------------------
                //Different header for PERU Ticket/Factura
                if (pBasics.isEquals(gsRegionData.getSelectedRegion(), "23")) {
                    //PERU
                    if (_current_ticket.GetCabecera().getTipo() != null && _current_ticket.GetCabecera().getTipo().equals("A"))
                        data.label_facturaabono = cCore.getMasterLanguageString("Num. Abono:", IDIOMA);
                    else {
                        //PERU:
                        // If client is filled AND NIF2 is not present AND nif is present,
                        // then "FACTURA" is used when printing the tax receipt of a sale
                        // otherwise "BOLETA" is used
                        if (pBasics.isEqualsIgnoreCase("YES", data.imprimir_cliente) &&
                                pBasics.isEqualsIgnoreCase("YES", data.isnot_nif2_cliente) &&
                                pBasics.isNotNullAndEmpty(data.nif_cliente))
                            data.label_facturaabono = cCore.getMasterLanguageString("PERU_TICKET_FACTURA", IDIOMA);
                        else
                            data.label_facturaabono = cCore.getMasterLanguageString("PERU_TICKET_BOLETA", IDIOMA);
                    }
                }
                //------------------

                if (DevicePRT != null) {
                    //Parte dependiente del dispositivo
                    if (DevicePRT.getPrintCabecera()) {
                        data.MUSTPRINTLOGOTIPOCABECERA = "Yes";
                        data.MUSTNOTPRINTLOGOTIPOCABECERA = "No";
                    } else {
                        data.MUSTPRINTLOGOTIPOCABECERA = "No";
                        data.MUSTNOTPRINTLOGOTIPOCABECERA = "Yes";
                    }
                    if (DevicePRT.getPrintPie()) {
                        data.MUSTPRINTLOGOTIPOPIE = "Yes";
                        data.MUSTNOTPRINTLOGOTIPOPIE = "No";
                    } else {
                        data.MUSTPRINTLOGOTIPOPIE = "No";
                        data.MUSTNOTPRINTLOGOTIPOPIE = "Yes";
                    }

                    //IVA Incluido/No incluido
                    if (cCacheTarifa.GetTarifaIVAINCLUIDO(_current_ticket.GetCabecera().getTarifa())) {
                        data.ISIVAINCLUIDO = "Yes";
                        data.ISNOTIVAINCLUIDO = "No";
                    } else {
                        data.ISIVAINCLUIDO = "No";
                        data.ISNOTIVAINCLUIDO = "Yes";
                    }

                    //Add the data not stored in diary
                    FillTicketWithLocalData(data, _current_ticket);

                    //------------------------------------------
                    CustomPrinterEngine Engine = new CustomPrinterEngine(DevicePRT.getResolvedPort(), pBasics.BaudFromEnum(DevicePRT.getPortSpeed()), DevicePRT);
                    Engine.setDataToPrint(data);
                    // The paper receipt is printed first. The Belgian log is rendered afterwards
                    // from the same data.
                    Engine.Print(templateManager, "ES", PruebaReceipt, null);
                    //Special Belgium VAT: save diary log
                    if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {
                        //-------------------------------------------------------
                        com.zenvatix.siobase.components.viewlib.TemplateManager templateManagerLog = new com.zenvatix.siobase.components.viewlib.TemplateManager();
                        // The log uses the printer language, not IDIOMA.
                        templateManagerLog.PrintLanguage = cCore.LanguageIdPrinter;
                        double AA = pBasics.getScreenInches((Activity) psCommon.context) - 3;
                        if (AA < 0.0)
                            AA = 0.0;
                        float fCorrector = (float) (1.0 + (0.0667f * AA));
                        templateManagerLog.sizeCompress = 7.9f * fCorrector;
                        templateManagerLog.sizeNormal = 12f * fCorrector;
                        templateManagerLog.sizeCompress = SIZECOMPRESS;
                        templateManagerLog.sizeNormal = SIZENORMAL;

                        //MUY IMPORTANTE: le digo cual es el dispositivo sobre el que voy a trabajar
                        final gsDevicePRT DevicePRTLog = dDevices.LoadDevicePRT();

                        if (DevicePRTLog == null)
                            templateManagerLog.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
                        else
                            templateManagerLog.Init(cCore.context.getAssets().open(DevicePRTLog.Get_Command_Characters()));

                        templateManagerLog.DevicePRT = DevicePRTLog;

                        //Plantilla XML segun la region
                        String REGION_PREFIX = getRegionPrefixForPrinting();
                        // A slash is added only to a non-empty prefix, so with no prefix the log
                        // loads xml/TicketN.xml. Example: prefix "AB" gives xml/AB/Ticket1.xml.
                        if (pBasics.isNotNullAndEmpty(REGION_PREFIX))
                            REGION_PREFIX = REGION_PREFIX + "/";

                        // The log template path is built directly, not through constructPath like
                        // the printer template.
                        switch (TipoTicket) {
                            case 1:
                                templateManagerLog.LoadTemplate(cCore.context.getAssets().open("xml/" + REGION_PREFIX + "Ticket1.xml"), "ES", PruebaReceipt, "xml/Ticket1.xml");
                                break;
                            case 2:
                                templateManagerLog.LoadTemplate(cCore.context.getAssets().open("xml/" + REGION_PREFIX + "Ticket2.xml"), "ES", PruebaReceipt, "xml/Ticket2.xml");
                                break;
                            case 3:
                                templateManagerLog.LoadTemplate(cCore.context.getAssets().open("xml/" + REGION_PREFIX + "Ticket3.xml"), "ES", PruebaReceipt, "xml/Ticket3.xml");
                                break;
                            case 4:
                                templateManagerLog.LoadTemplate(cCore.context.getAssets().open("xml/" + REGION_PREFIX + "Ticket4.xml"), "ES", PruebaReceipt, "xml/Ticket4.xml");
                                break;
                            case 5:
                                templateManagerLog.LoadTemplate(cCore.context.getAssets().open("xml/" + REGION_PREFIX + "Ticket5.xml"), "ES", PruebaReceipt, "xml/Ticket5.xml");
                                break;
                            case 6:
                                templateManagerLog.LoadTemplate(cCore.context.getAssets().open("xml/" + REGION_PREFIX + "Ticket6.xml"), "ES", PruebaReceipt, "xml/Ticket6.xml");
                                break;
                        }
                        // -----------------------------------------------------------------------

                        CustomViewEngine EngineLog = new CustomViewEngine();

                        //Add the data not stored in diary
                        FillTicketWithLocalData(data, _current_ticket);

                        EngineLog.setDataToPrint(data);
                        // A failure while rendering the log is only printed. The paper ticket has
                        // already gone out.
                        try {
                            //Do log
                            ArrayList<com.zenvatix.siobase.components.viewlib.TemplateManager.TemplateCreatedItem> tCIL = EngineLog.Print(templateManagerLog, "ES", PruebaReceipt);
                            // The rendered text is added to the log as a raw entry.
                            pLogger.AddRawEntry(GetTextFromCreatedItems(tCIL));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                // The flag is static and read at the logo step of the next print. It is set even
                // when no device was loaded and nothing was sent.
                cTicket.setPRINTERINITIALIZED(true);

                // This has to stay after the footer step, which still reads the company cursor.
                if (gds_Empresa != null) {
                    gds_Empresa.CloseDataConnection();
                    gds_Empresa.Destroy();
                }
            }
        }
        public void PrintVouchersAndTicketForTicket(final sdTicket ticket, pEnum.printVoucherEnum mustPrintVoucher, String merchantID, String terminalID) {
            gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();
            if (DevicePRT != null) {
                String sFormato = gsConfigData.GetConfig("CLNT", "FORMATO");
                // A missing or empty ticket format stops everything, and nothing is printed.
                if (!pBasics.isNotNullAndEmpty(sFormato))
                    pMessage.ShowMessage(psCommon.context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("No tiene ningún formato de ticket configurado."), pEnum.MensajeKind.Error);
                else {
                    DevicePRT.ClosePort();
                    DevicePRT.DisposePort();
                    // A non-numeric FORMATO throws here, after the port has already been closed.
                    int iFormato = Integer.valueOf(sFormato);

                    // Verificar si se han de imprimir los vaucher
                    boolean HasVouchers = false;
                    boolean EmbeddedVouchers = false;

                    // Without a TEF device no vouchers are printed.
                    if (dDevices.LoadDeviceTEF() != null) {
                        // When the TEF device code is "TEF00001", HasVouchers stays false and only
                        // the plain ticket is printed, whatever mustPrintVoucher says.
                        if (!pBasics.isEquals(dDevices.LoadDeviceTEF().getDeviceModel().getDeviceCode(), "TEF00001")) {
                            if (mustPrintVoucher != pEnum.printVoucherEnum.Never) {
                                // A single payment with a non-empty PAYMENT_ID is enough to switch
                                // to voucher printing. Never skips this scan entirely.
                                for (sdTicketPago TP : ticket.GetPagosTicket()) {
                                    if (pBasics.isNotNullAndEmpty(TP.getPAYMENT_ID()))
                                        HasVouchers = true;
                                }
                            }
                            if (mustPrintVoucher == pEnum.printVoucherEnum.Standalone)
                                EmbeddedVouchers = false;

                            // Only Embedded turns embedded vouchers on, so every other value
                            // prints them standalone.
                            if (mustPrintVoucher == pEnum.printVoucherEnum.Embedded)
                                EmbeddedVouchers = true;
                        } else {
                            HasVouchers = false;
                        }
                    }

                    if (!HasVouchers) {
                        try {
                            PrintTicket(ticket, iFormato, true, false);
                            // The print count is raised only after PrintTicket returns, so an
                            // IOException leaves it unchanged.
                            IncNumImpresiones(ticket.GetCabecera().getCaja(), ticket.GetCabecera().getNumticket());

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Every payment with a PAYMENT_ID prints the ticket and raises the print
                        // count again, so two card payments give two ticket prints and two
                        // increments.
                        for (sdTicketPago TP : ticket.GetPagosTicket()) {
                            if (pBasics.isNotNullAndEmpty(TP.getPAYMENT_ID())) {
                                PaymentStructCommon paymentinfo = new PaymentStructCommon();
                                paymentinfo.transactionAmount = TP.getPAYMENT_AMOUNT();
                                paymentinfo.authCode =TP.getPAYMENT_AUTHCODE();
                                paymentinfo.referenceNumber = TP.getPAYMENT_ID();
                                paymentinfo.traceNumber = TP.getPAYMENT_ORDERID();
                                paymentinfo.carholderNumber=TP.getPAYMENT_CARDHOLDERNUMBER();
                                paymentinfo.carholderName=TP.getPAYMENT_CARDHOLDERNAME();
                                paymentinfo.merchantID=merchantID;
                                paymentinfo.terminalID=terminalID;
                                Date DT = pBasics.getDateFromTextAndFormat(TP.getPAYMENT_DATETIME(), "yyyyMMdd HH\\:mm\\:ss");
                                paymentinfo.transactionStringDate = pBasics.getStringFromDateDDMMYYYYCulture(DT);
                                paymentinfo.transactionStringTime = pBasics.getStringFromTimeHHMMSSCulture(DT);
                                // Only the exact value "S" marks a pre-authorisation, and any
                                // other value is a normal sale.
                                if (pBasics.isEquals(TP.getPAYMENT_PREAUTH(), "S"))
                                    paymentinfo.onlyAuth = true;
                                else
                                    paymentinfo.onlyAuth = false;

                                try {
                                    // Embedded prints the ticket with the merchant copy, then the
                                    // ticket again with the cardholder copy, but counts only one
                                    // print. Standalone prints one ticket followed by a single
                                    // voucher holding both copies.
                                    if (EmbeddedVouchers) {
                                        PrintTicket(ticket, iFormato, false, paymentinfo != null);
                                        IncNumImpresiones(ticket.GetCabecera().getCaja(), ticket.GetCabecera().getNumticket());
                                        // PAYMENT_AMOUNT must parse as a number. Otherwise
                                        // Double.valueOf throws, the catch below drops the
                                        // remaining prints for this payment, and the loop moves on
                                        // to the next one.
                                        PrintVoucher(ticket, paymentinfo, true, voucherKindEnum.merchantCopy, true, isTipsEntered(ticket), isTipsEnabled(ticket), Double.valueOf(TP.getPAYMENT_AMOUNT()));
                                        PrintTicket(ticket, iFormato, false, paymentinfo != null);
                                        PrintVoucher(ticket, paymentinfo, true, voucherKindEnum.cardholderCopy, true, isTipsEntered(ticket), isTipsEnabled(ticket), Double.valueOf(TP.getPAYMENT_AMOUNT()));
                                    }
                                    else
                                    {
                                        PrintTicket(ticket, iFormato, true, paymentinfo != null);
                                        IncNumImpresiones(ticket.GetCabecera().getCaja(), ticket.GetCabecera().getNumticket());
                                        PrintVoucher(ticket, paymentinfo, true, voucherKindEnum.bothCopy, true, isTipsEntered(ticket), isTipsEnabled(ticket), Double.valueOf(TP.getPAYMENT_AMOUNT()));
                                    }
                                    // This extra voucher follows both branches, with the fifth
                                    // argument false and the tip flags fixed to true and false.
                                    PrintVoucher(ticket, paymentinfo, true, voucherKindEnum.bothCopy, false, true, false, Double.valueOf(TP.getPAYMENT_AMOUNT()));
                                } catch (Exception ex) {
                                }
                            }
                        }
                    }
                }
            } else {
                pMessage.ShowMessage(psCommon.context, cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("No tiene ninguna impresora definida en el programa."), pEnum.MensajeKind.Error);
            }
        }

        // Collects the text of the created template items, skipping those whose text is "null"
        protected ArrayList<String> GetTextFromCreatedItems(ArrayList<com.zenvatix.siobase.components.viewlib.TemplateManager.TemplateCreatedItem> tcItems) {
            ArrayList<String> LIST = new ArrayList<String>();
            for (com.zenvatix.siobase.components.viewlib.TemplateManager.TemplateCreatedItem TCI : tcItems) {
                if (TCI._Image != null) {
                }
                if (TCI._AccessText != null && !pBasics.isEquals(TCI._AccessText.getText(), "null"))
                    LIST.add(TCI._AccessText.getText());
            }
            return LIST;
        }

        public void PrintTicketRegalo(sdTicket ticket, int TipoTicket, Boolean CutPaper) throws IOException {
            // Uses the printer's language for the gift ticket.
            PrintTicketRegalo(ticket, TipoTicket, CutPaper, cCore.LanguageIdPrinter);
        }

        /**
         * Builds a gift receipt for the ticket and prints it on the configured receipt printer. A
         * null ticket does nothing. tipo 1 to 6 picks TicketRegalo1.xml to TicketRegalo6.xml. Any
         * other value loads no template. Throws IOException when an asset cannot be opened.
         */
        public void PrintTicketRegalo(sdTicket ticket, int tipo, Boolean CutPaper, int IDIOMA) throws IOException {
            if (ticket != null) {

                // This local connection hides the static cTicket.gds_Empresa, which this method
                // leaves untouched.
                gsGenericDataSource gds_Empresa = new gsGenericDataSource(null);
                gds_Empresa.setConnectionId("main");
                gds_Empresa.setQuery("SELECT * from t0_Empresa");
                gds_Empresa.ActivateDataConnection();
                Cursor CurrentEmpresa = gds_Empresa.GetCursor().getCursor();
                // With no company row the cursor is set to null. Header, barcode, invoice number,
                // date, time, employee and the configured footer are then all left unset, and a
                // default thank-you footer is used.
                if (CurrentEmpresa.getCount() > 0)
                    CurrentEmpresa.moveToFirst();
                else
                    CurrentEmpresa = null;

                // The same name and "ES" are passed to LoadTemplate and to Print below, so they
                // must stay identical.
                String PruebaReceipt = "PruebaReceipt";
                TemplateManager templateManager = new TemplateManager();
                templateManager.PrintLanguage = IDIOMA;

                gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();
                // With no printer configured, the default character table is used and null is
                // passed to constructPath.
                if (DevicePRT == null)
                    templateManager.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
                else
                    templateManager.Init(cCore.context.getAssets().open(DevicePRT.Get_Command_Characters()));
                templateManager.DevicePRT = DevicePRT;

                switch (tipo) {
                    case 1:
                        templateManager.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "TicketRegalo1.xml", getRegionPrefixForPrinting())), "ES", PruebaReceipt);
                        break;
                    case 2:
                        templateManager.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "TicketRegalo2.xml", getRegionPrefixForPrinting())), "ES", PruebaReceipt);
                        break;
                    case 3:
                        templateManager.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "TicketRegalo3.xml", getRegionPrefixForPrinting())), "ES", PruebaReceipt);
                        break;
                    case 4:
                        templateManager.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "TicketRegalo4.xml", getRegionPrefixForPrinting())), "ES", PruebaReceipt);
                        break;
                    case 5:
                        templateManager.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "TicketRegalo5.xml", getRegionPrefixForPrinting())), "ES", PruebaReceipt);
                        break;
                    case 6:
                        templateManager.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "TicketRegalo6.xml", getRegionPrefixForPrinting())), "ES", PruebaReceipt);
                        break;
                }

                TicketData receipt = new TicketData();
                receipt.BetType = "multiple";
                if (CutPaper)
                    receipt.cortar_papel = "Yes";
                else
                    receipt.cortar_papel = "No";
                if (CurrentEmpresa != null) {

                    // The logo blob is sent only while the printer is not yet marked initialized.
                    // Later prints skip it because the flag is set to true at the end of this
                    // method, and print the one the printer keeps while the company has one.
                    if (getPRINTERINITIALIZED(DevicePRT) == false) {
                        receipt.Logotipo = CurrentEmpresa.getBlob(CurrentEmpresa.getColumnIndex("Imagen"));
                        receipt.cargar_logotipo = receipt.Logotipo != null ? "Yes" : "No";
                    } else {
                        receipt.Logotipo = null;
                        receipt.cargar_logotipo = CurrentEmpresa.isNull(CurrentEmpresa.getColumnIndex("Imagen")) ? "No" : "Yes";
                    }

                    if (DevicePRT != null) {
                        // The printer's own setting can suppress the logo even on the first print.
                        if (DevicePRT.Get_Command_PrintLogotipo() == false) {
                            receipt.Logotipo = null;
                            receipt.cargar_logotipo = "No";
                        }
                    }

                    String FormatoCabecera = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("UsaCabeceraLibre"));
                    // "S" prints the free-form header lines instead of the structured company
                    // fields.
                    if (pBasics.isEquals(FormatoCabecera, "S")) {
                        receipt.ISCABECERALIBRE = "Yes";
                        receipt.ISNOTCABECERALIBRE = "No";
                        ArrayList<String> CABECERALIBRE = pBasics.StringToArrayList(CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("CabeceraLibre")));
                        for (String sCAB : CABECERALIBRE) {
                            receipt.AddCabecera(sCAB);
                        }
                    } else {
                        receipt.ISCABECERALIBRE = "No";
                        receipt.ISNOTCABECERALIBRE = "Yes";
                        receipt.NombreFiscal = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NombreFiscal"));
                        receipt.NombreEmpresa = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NombreComercial"));
                        receipt.Direccion = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Direccion"));
                        receipt.Poblacion = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Poblacion"));
                        receipt.CPostal = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("CPostal"));
                        receipt.Provincia = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Provincia"));
                        receipt.Telefono = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Telefono"));
                        receipt.Fax = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Fax"));
                        receipt.Email = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Email"));
                        // The company NIF is printed only when the region config enables "NIF".
                        // Otherwise it is an empty string.
                        if (gsRegionData.GetConfigBoolean("NIF"))
                            receipt.NIF = cCore.getMasterLanguageString("NIF:", IDIOMA) + " " + CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NIF"));
                        else
                            receipt.NIF = "";
                    }
                    DecimalFormat dFormatVale = new DecimalFormat("0000000", psCommon.siodroidDecimalFormatSymbols);
                    // Barcode layout: "0", then the fiscal till, then the fiscal number
                    // zero-padded to 7 digits. Example: till 2 and number 45 give "020000045".
                    receipt.codigobarras = "0" + ticket.GetCabecera().getCajaFiscal() + dFormatVale.format(ticket.GetCabecera().getNumfiscal().doubleValue());
                    receipt.NumFactura = ticket.GetCabecera().getCajaFiscal() + "/" + cCore.dFormat.format(ticket.GetCabecera().getNumfiscal().doubleValue());

                    // If the payment date cannot be read or parsed, the current date is printed
                    // instead. The time below uses the same fallback.
                    try {
                        receipt.Fecha = pBasics.getStringFromDate(pBasics.getDateFromField(ticket.GetCabecera().getFechaCobro()));
                    } catch (Exception e) {
                        receipt.Fecha = pBasics.getStringFromDate(new Date());
                    }
                    try {
                        receipt.Hora = pBasics.getStringFromTime(pBasics.getDateFromField(ticket.GetCabecera().getFechaCobro()));
                    } catch (Exception e) {
                        receipt.Hora = pBasics.getStringFromTime(new Date());
                    }
                    // Config CLNT/HORA "N" blanks the time even when one was read.
                    if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "HORA"), "N"))
                        receipt.Hora = "";
                    receipt.Empleado = ticket.GetCabecera().getUsuarioCobro_Nombre();
                } else {
                    receipt.ISCABECERALIBRE = "No";
                    receipt.ISNOTCABECERALIBRE = "Yes";
                }

                if (ticket.GetCabecera().getPuesto() != null)
                    if (pBasics.isNotNullAndEmpty(ticket.GetCabecera().getPuesto())) {
                        receipt.imprimir_puesto = "Yes";
                        receipt.nombre_puesto = ticket.GetCabecera().getPuesto_Nombre();
                    } else {
                        receipt.imprimir_puesto = "No";
                        receipt.nombre_puesto = "";
                    }
                else {
                    receipt.imprimir_puesto = "No";
                    receipt.nombre_puesto = "";
                }
                // Diners print only when non-zero and config CLNT/MODELO is "1".
                if ((ticket.GetCabecera().getComensales() != 0) && ("1".equals(gsConfigData.GetConfig("CLNT", "MODELO")))) {
                    receipt.imprimir_comensales = "Yes";
                    receipt.comensales = (float) ticket.GetCabecera().getComensales();
                } else {
                    receipt.imprimir_comensales = "No";
                }
                // Bill splitting prints only when DividirEntre is set and non-zero.
                if ((ticket.GetCabecera().getDividirEntre() != null) && (ticket.GetCabecera().getDividirEntre() != 0f)) {
                    receipt.imprimir_division = "Yes";
                    receipt.dividirentre = ticket.GetCabecera().getDividirEntre();
                    receipt.importedividir = ticket.GetCabecera().getTotalDividir();
                } else
                    receipt.imprimir_division = "No";
                receipt.label_articulos = cCore.getMasterLanguageString("Artículos:", IDIOMA);
                if (ticket.GetDtosTicket().size() > 0) {
                    receipt.imprimir_descuento = "Yes";
                    receipt.total_subtotal = (float) ticket.GetCabecera().getImporte_Bruto();
                    receipt.label_descuento = ((sdTicketDto) ticket.GetDtosTicket().get(0)).getDescuento_Nombre();
                    // The subtotal starts at zero in both branches. It is rebuilt by summing the
                    // printed lines and supplements below.
                    receipt.total_subtotal = 0f;
                } else {
                    receipt.imprimir_descuento = "No";
                    receipt.total_subtotal = 0f;
                }
                // A null Tipo is treated as an invoice. Only "A" selects the credit-note label.
                if (ticket.GetCabecera().getTipo() == null || !ticket.GetCabecera().getTipo().equals("A"))
                    receipt.label_facturaabono = cCore.getMasterLanguageString("Num. Factura:", IDIOMA);
                else
                    receipt.label_facturaabono = cCore.getMasterLanguageString("Num. Abono:", IDIOMA);
                String IMPPRECIO0 = gsConfigData.GetConfig("CLNT", "PRECIO0");
                // Each ticket collection is read under its own lock object: lines here, and
                // discounts, payments and taxes further down.
                synchronized (ticket.lineasLockObject) {
                    for (sdTicketLinea TL : ticket.GetLineasTicket()) {
                        if (!pBasics.isNotNullAndEquals(TL.getEstado(), "D") && !pBasics.isNotNullAndEquals(TL.getTipo(), "3")) {
                            // Deleted lines (Estado "D") and lines of Tipo "3" are never printed.
                            // Zero-total lines print only when config CLNT/PRECIO0 is "S".
                            if (pBasics.isEquals(IMPPRECIO0, "S") || TL.getImporteTotal() != 0f) {
                                TicketData.ReceiptLegData Leg = receipt.new ReceiptLegData();
                                Leg.Codigo_Articulo = TL.getCodigoArticulo();
                                FillProductLine(Leg);
                                if (pBasics.isNotNullAndEmpty(TL.getNombre()))
                                    Leg.Nombre_Articulo = TL.getNombre();
                                else
                                    Leg.Nombre_Articulo = TL.getNombreArticulo();
                                Leg.Unidades = TL.getUnidades();
                                // ImpuestoIncluido "S" prints tax-inclusive amounts. Otherwise the
                                // base fields are used. The subtotal accumulates on the same basis
                                // as the printed amounts, and supplements below follow the same
                                // rule.
                                if (pBasics.isEquals(ticket.GetCabecera().getImpuestoIncluido(), "S")) {
                                    Leg.Precio_Unitario = TL.getImporteArticulo();
                                    Leg.Precio_Bruto = TL.getUnidades() * TL.getImporteArticulo();
                                    Leg.Precio_Total = TL.getImporteTotal();
                                    receipt.total_subtotal = receipt.total_subtotal + TL.getImporteTotal();
                                } else {
                                    Leg.Precio_Unitario = TL.ImporteArticuloBase;
                                    Leg.Precio_Bruto = TL.getUnidades() * TL.ImporteArticuloBase;
                                    Leg.Precio_Total = TL.ImporteTotalBase;
                                    receipt.total_subtotal = receipt.total_subtotal + TL.ImporteTotalBase;
                                }
                                // The gross text stays blank when the total equals units times
                                // unit price exactly, i.e. no line discount shows. Example: 2 x
                                // 1.50 with total 3.00 gives a blank. A total of 2.70 prints the
                                // gross 3.00. This is an exact Float comparison.
                                if (TL.getImporteTotal().equals(TL.getUnidades() * TL.getImporteArticulo()))
                                    Leg.Texto_Bruto = "";
                                else
                                    Leg.Texto_Bruto = cCore.nFormat.format(Leg.Precio_Bruto);
                                if ((TL.getPorcentajeDescuento() != null) && (TL.getPorcentajeDescuento() != 0f)) {
                                    Leg.imprime_descuento = "Yes";
                                    // The percentage is shown negated, so a stored 10 prints as
                                    // -10 followed by "%".
                                    Leg.Porcentaje_Descuento = cCore.percentFormat.format(TL.getPorcentajeDescuento() * -1) + "%";
                                } else {
                                    // Seven spaces keep the discount column the same width when a
                                    // line has no discount.
                                    Leg.Porcentaje_Descuento = "       ";
                                    Leg.imprime_descuento = "No";
                                }
                                receipt.AddLeg(Leg);
                                // SUPLEMENTOS
                                for (sdTicketLinea TSUP : TL.GetSuplementos()) {
                                    TicketData.ReceiptSuplementosData Suplemento = receipt.new ReceiptSuplementosData();
                                    Suplemento.Codigo_Articulo = TSUP.getCodigoArticulo();
                                    Suplemento.Nombre_Articulo = TSUP.getNombreArticulo();
                                    Suplemento.Unidades = TSUP.getUnidades();
                                    if (pBasics.isEquals(ticket.GetCabecera().getImpuestoIncluido(), "S")) {
                                        Suplemento.Precio_Total = TSUP.getImporteTotal();
                                        Suplemento.Precio_Unitario = TSUP.getImporteArticulo();
                                        receipt.total_subtotal = receipt.total_subtotal + TSUP.getImporteTotal();
                                    } else {
                                        Suplemento.Precio_Total = TSUP.ImporteTotalBase;
                                        Suplemento.Precio_Unitario = TSUP.ImporteArticuloBase;
                                        receipt.total_subtotal = receipt.total_subtotal + TSUP.ImporteTotalBase;
                                    }
                                    Leg.AddSuplemento(Suplemento);
                                }
                            }
                        }
                    }
                }
                // The demo marker line has zero amounts. It is appended after the real lines so it
                // prints last.
                if (cCore.isDemo) {
                    TicketData.ReceiptLegData Leg = receipt.new ReceiptLegData();
                    Leg.Codigo_Articulo = "DEMO";
                    FillProductLine(Leg);
                    Leg.Nombre_Articulo = cCore.getMasterLanguageString("TICKETDEDEMOSTRACION");
                    Leg.Unidades = 1f;
                    Leg.Precio_Unitario = 0f;
                    Leg.Precio_Bruto = 0f;
                    Leg.Precio_Total = 0f;
                    Leg.Texto_Bruto = "";
                    Leg.Porcentaje_Descuento = "       ";
                    Leg.imprime_descuento = "No";
                    receipt.AddLeg(Leg);
                }
                receipt.Total = ticket.GetCabecera().getImporte();
                synchronized (ticket.descuentosLockObject) {
                    if (ticket.GetDtosTicket().size() > 0) {
                        if (pBasics.isEquals(ticket.GetCabecera().getImpuestoIncluido(), "S")) {
                            receipt.total_descuento = ticket.GetCabecera().getImporte_Descuentos();
                            receipt.total_subtotal_con_descuento = receipt.total_subtotal - receipt.total_descuento;
                        } else {
                            Float TOTALTICKETCONIMPUESTOS = ticket.GetCabecera().getImporte();
                            Float TOTALIMPUESTOS = 0f;
                            // Tax types summed for the net total: "N" adds the quota under
                            // TipoImpuesto "1", and quota plus surcharge under "3". "I" and "F"
                            // add the quota under "1" or "3". TipoImpuesto "2" adds nothing.
                            for (sdTicketImpuesto TI : ticket.GetImpuestosTicket()) {
                                if (pBasics.isEquals(TI.getTipo(), "N")) {
                                    if (pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(), "1"))
                                        TOTALIMPUESTOS = TOTALIMPUESTOS + TI.getCuota();
                                    if (pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(), "3"))
                                        TOTALIMPUESTOS = TOTALIMPUESTOS + TI.getCuota() + TI.getRecargo();
                                }
                                if (pBasics.isEquals(TI.getTipo(), "I") || pBasics.isEquals(TI.getTipo(), "F")) {
                                    if (pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(), "1")
                                            || pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(), "3"))
                                        TOTALIMPUESTOS = TOTALIMPUESTOS + TI.getCuota();
                                }
                            }
                            // Without tax included, the discount is the line subtotal minus the
                            // net ticket total (total with taxes minus those taxes). Example:
                            // subtotal 100, importe 99, taxes 9, so the net is 90 and the discount
                            // is 10. That gives 90 with discount, and the discount prints as -10.
                            receipt.total_descuento = receipt.total_subtotal - (TOTALTICKETCONIMPUESTOS - TOTALIMPUESTOS);
                            // The discount is subtracted here while total_descuento is still
                            // positive. The sign flip below must stay after this line, or the
                            // discount would be added instead.
                            receipt.total_subtotal_con_descuento = receipt.total_subtotal - receipt.total_descuento;
                        }
                        // Flips the discount to negative for printing, after
                        // total_subtotal_con_descuento has been derived from the positive value.
                        receipt.total_descuento = receipt.total_descuento * -1f;
                    } else {
                        receipt.total_descuento = 0f;
                        receipt.total_subtotal_con_descuento = receipt.total_subtotal - receipt.total_descuento;
                    }
                }
                // Only payments in state "A" or "T" count toward the amount tendered. The payment
                // rows printed below use the same filter.
                Float ENTREGADO = new Float(0f);
                synchronized (ticket.pagosLockObject) {
                    for (sdTicketPago TP : ticket.GetPagosTicket())
                        if (TP.getEstado().equals("A") || TP.getEstado().equals("T"))
                            ENTREGADO = ENTREGADO + TP.getImporte();
                }
                receipt.total_entregado = ENTREGADO;
                // The change comes from CalcularCambio, not from the ENTREGADO sum above.
                receipt.total_cambio = CalcularCambio(ticket);
                synchronized (ticket.impuestosTicketLockObject) {
                    for (sdTicketImpuesto TI : ticket.GetImpuestosTicket()) {
                        if (pBasics.isEquals(TI.getTipo(), "N")) {
                            if (pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(), "1")) {
                                TicketData.ReceiptImpData Leg = receipt.new ReceiptImpData();
                                Leg.base_imponible = TI.getBase_Imponible();
                                Leg.porcentaje = cCore.percentFormat3dec.format(TI.getPorcentaje()) + "%";
                                Leg.cuota_impuesto = TI.getCuota();
                                Leg.nombre_impuesto = GetNombreImpuesto(TI.getCodigo_Impuesto());
                                Leg.RECARGOPRESENT = "No";
                                receipt.AddImp(Leg);
                            }
                            // TipoImpuesto "2" prints no tax breakdown rows.
                            if (pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(), "2")) {
                            }
                            if (pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(), "3")) {
                                TicketData.ReceiptImpData Leg = receipt.new ReceiptImpData();
                                Leg.base_imponible = TI.getBase_Imponible();
                                Leg.porcentaje = cCore.percentFormat3dec.format(TI.getPorcentaje()) + "%";
                                Leg.cuota_impuesto = TI.getCuota();
                                Leg.nombre_impuesto = GetNombreImpuesto(TI.getCodigo_Impuesto());
                                Leg.RECARGOPRESENT = "Yes";
                                Leg.porcentaje_recargo = cCore.percentFormat3dec.format(TI.getPorcentajeRECARGO()) + "%";
                                Leg.recargo_impuesto = TI.getRecargo();
                                receipt.AddImp(Leg);
                            }
                        }
                        if (pBasics.isEquals(TI.getTipo(), "I") || pBasics.isEquals(TI.getTipo(), "F")) {
                            if (pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(), "1")
                                    || pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(), "3")) {
                                TicketData.ReceiptImpData Leg = receipt.new ReceiptImpData();
                                Leg.base_imponible = TI.getBase_Imponible();
                                // "I" and "F" taxes show ImpuestoLineal with four decimals and no
                                // "%" sign.
                                Leg.porcentaje = cCore.percentFormat4dec.format(TI.getImpuestoLineal());
                                Leg.cuota_impuesto = TI.getCuota();
                                Leg.nombre_impuesto = GetNombreImpuesto(TI.getCodigo_Impuesto());
                                Leg.RECARGOPRESENT = "No";
                                receipt.AddImp(Leg);
                            }
                            if (pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(), "2")) {
                            }
                        }
                    }
                }
                synchronized (ticket.pagosLockObject) {
                    for (sdTicketPago TP : ticket.GetPagosTicket())
                        if (TP.getEstado().equals("A") || TP.getEstado().equals("T")) {
                            TicketData.ReceiptEntData Leg = receipt.new ReceiptEntData();
                            Leg.medio_pago = TP.getMedioPago_Nombre();
                            Leg.importe = TP.getImporte();
                            receipt.AddEnt(Leg);
                        }
                }
                if (CurrentEmpresa != null) {
                    // Each entry from the company's PieLibre becomes one footer line.
                    ArrayList<String> PIE = pBasics.StringToArrayList(CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("PieLibre")));
                    for (String sPIE : PIE)
                        receipt.AddPie(sPIE);
                } else {
                    TicketData.ReceiptPieData Pie = receipt.new ReceiptPieData();
                    Pie.texto = cCore.getMasterLanguageString("Gracias por su Compra", IDIOMA);
                    receipt.AddPie(Pie);
                }
                if (pBasics.isNotNullAndEmpty(ticket.GetCabecera().getCliente())) {
                    // When a client code is set but no record is found, placeholder names and
                    // zero-filled numbers are printed instead.
                    ContentValues CLIENTE = GetClienteByCodigo(ticket.GetCabecera().getCliente());
                    receipt.imprimir_cliente = "Yes";
                    receipt.no_imprimir_cliente = "No";
                    if (CLIENTE != null) {
                        receipt.nombre_cliente = CLIENTE.getAsString("Nombre");
                        receipt.direccion_cliente = CLIENTE.getAsString("Direccion");
                        receipt.poblacion_cliente = CLIENTE.getAsString("Poblacion");
                        receipt.cpostal_cliente = CLIENTE.getAsString("CPostal");
                        receipt.provincia_cliente = CLIENTE.getAsString("Provincia");
                        receipt.nif_cliente = CLIENTE.getAsString("NIF");
                        receipt.nif2_cliente = CLIENTE.getAsString("NIF2");
                        receipt.telefono_cliente = CLIENTE.getAsString("Telefono");
                        if (!pBasics.isNotNullAndEmpty(CLIENTE.getAsString("NIF2"))) {
                            receipt.is_nif2_cliente = "No";
                            receipt.isnot_nif2_cliente = "Yes";
                        } else {
                            receipt.is_nif2_cliente = "Yes";
                            receipt.isnot_nif2_cliente = "No";
                        }
                    } else {
                        receipt.nombre_cliente = cCore.getMasterLanguageString("NOMBRE_DEL_CLIENTE");
                        receipt.direccion_cliente = cCore.getMasterLanguageString("DIRECCION_DEL_CLIENTE");
                        receipt.poblacion_cliente = cCore.getMasterLanguageString("POBLACION_DEL_CLIENTE");
                        receipt.cpostal_cliente = "00000";
                        receipt.provincia_cliente = cCore.getMasterLanguageString("PROVINCIA_DEL_CLIENTE");
                        receipt.nif_cliente = "000000000";
                        receipt.nif2_cliente = "";
                        receipt.telefono_cliente = "000000000";
                        receipt.is_nif2_cliente = "No";
                        receipt.isnot_nif2_cliente = "Yes";
                    }
                } else {
                    receipt.imprimir_cliente = "No";
                    receipt.no_imprimir_cliente = "Yes";
                    receipt.is_nif2_cliente = "No";
                    receipt.isnot_nif2_cliente = "Yes";
                }

                // Perú: elegir la etiqueta para la cabecera del ticket
                if (pBasics.isEquals(gsRegionData.getSelectedRegion(), "23")) {
                    // A credit note ("A") wins over everything else. Otherwise the receipt is
                    // labelled a factura only when a client is printed, that client has no NIF2,
                    // and nif_cliente is set. Every other case is a boleta. This must stay after
                    // the client block, because it reads imprimir_cliente, isnot_nif2_cliente and
                    // nif_cliente from there. A client code that resolves to no record still gets
                    // the placeholder NIF "000000000" and so counts as a factura.
                    if (ticket.GetCabecera().getTipo() != null && ticket.GetCabecera().getTipo().equals("A"))
                        receipt.label_facturaabono = cCore.getMasterLanguageString("Num. Abono:", IDIOMA);
                    else if (pBasics.isEqualsIgnoreCase("YES", receipt.imprimir_cliente) && pBasics.isEqualsIgnoreCase("YES", receipt.isnot_nif2_cliente) && pBasics.isNotNullAndEmpty(receipt.nif_cliente))
                        receipt.label_facturaabono = cCore.getMasterLanguageString("PERU_TICKET_FACTURA", IDIOMA);
                    else
                        receipt.label_facturaabono = cCore.getMasterLanguageString("PERU_TICKET_BOLETA", IDIOMA);
                }

                // The receipt is sent only when a printer is configured. Otherwise everything
                // built above is dropped.
                if (DevicePRT != null) {
                    if (DevicePRT.getPrintCabecera()) {
                        receipt.MUSTPRINTLOGOTIPOCABECERA = "Yes";
                        receipt.MUSTNOTPRINTLOGOTIPOCABECERA = "No";
                    } else {
                        receipt.MUSTPRINTLOGOTIPOCABECERA = "No";
                        receipt.MUSTNOTPRINTLOGOTIPOCABECERA = "Yes";
                    }
                    if (DevicePRT.getPrintPie()) {
                        receipt.MUSTPRINTLOGOTIPOPIE = "Yes";
                        receipt.MUSTNOTPRINTLOGOTIPOPIE = "No";
                    } else {
                        receipt.MUSTPRINTLOGOTIPOPIE = "No";
                        receipt.MUSTNOTPRINTLOGOTIPOPIE = "Yes";
                    }
                    if (cCacheTarifa.GetTarifaIVAINCLUIDO(ticket.GetCabecera().getTarifa())) {
                        receipt.ISIVAINCLUIDO = "Yes";
                        receipt.ISNOTIVAINCLUIDO = "No";
                    } else {
                        receipt.ISIVAINCLUIDO = "No";
                        receipt.ISNOTIVAINCLUIDO = "Yes";
                    }
                    // This runs just before printing, so it sees every field already filled in.
                    FillTicketWithLocalData(receipt, ticket);
                    CustomPrinterEngine Engine = new CustomPrinterEngine(DevicePRT.getResolvedPort(), pBasics.BaudFromEnum(DevicePRT.getPortSpeed()), DevicePRT);
                    Engine.setDataToPrint(receipt);
                    Engine.Print(templateManager, "ES", PruebaReceipt, gsDeviceQManager.QManagerNewInstance());
                }
                // Set after every call with a non-null ticket, even when no printer is configured
                // and nothing was printed.
                cTicket.setPRINTERINITIALIZED(true);
                // Releases the company connection opened at the start of this method.
                if (gds_Empresa != null) {
                    gds_Empresa.CloseDataConnection();
                    gds_Empresa.Destroy();
                }
            }
        }
		
		//-------------------------------------------------------------------
		public void PrintProforma(sdTicket ticket, int TipoTicket, Boolean CutPaper) throws IOException {
			// Uses the printer language when no language is given.
			PrintProforma(ticket, TipoTicket, CutPaper, cCore.LanguageIdPrinter);
		}
		
		// =====================================================

		protected void addPropina(sdTicket TICKET) {
			if (TICKET != null) {
				// Tips are added here only when they are activated ("S") and set to automatic
				// ("A").
				if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "TIPS_ACTIVATED"), "S") && pBasics.isEquals(gsConfigData.GetConfig("CLNT", "TIPS_MANUALAUTO"), "A")) {
					
					String CODIGOPAGO_ANTERIOR = gsConfigData.GetConfig("CLNT", "TIPS_CODIGOPAGO");
					String PORCENTAJE_ANTERIOR = gsConfigData.GetConfig("CLNT", "TIPS_PORCENTAJE");
					String MESAS_ANTERIOR = gsConfigData.GetConfig("CLNT", "TIPS_SOLOMESAS");
					String NUM_COMENSALES = gsConfigData.GetConfig("CLNT", "TIPS_COMENSALES");


					// A non-numeric diner count or percentage throws inside this block, and the
					// ticket is then left without a tip line.
					try {
						int nCom = Integer.valueOf(NUM_COMENSALES);
						// The tip applies only when the ticket has at least the configured number
						// of diners.
						if (TICKET.GetCabecera().getComensales() >= nCom) {
							Float F1 = TICKET.GetCabecera().getImporte();
							Float F2 = Float.valueOf(PORCENTAJE_ANTERIOR);

							// The tip is a percentage of the ticket amount. For example, an amount
							// of 50 with a percentage of 10 gives 5.
							Float F3 = F1 * F2 / 100;

							sdTicketPago tNew;
							// With "N", every ticket gets the tip. Otherwise only tickets with a
							// non-empty puesto get it.
							if (pBasics.isEquals(MESAS_ANTERIOR, "N")) {
								tNew = TICKET.AddLineaPago();
								tNew.Freeze();
								tNew.setUsuarioCreacion(cCore._CodigoUsuario);
								// Creation time is stored as 14 digits, from the year down to the
								// second.
								SimpleDateFormat postFormater = new SimpleDateFormat("yyyyMMddHHmmss");
								tNew.setFechaCreacion(postFormater.format(new Date()));
								// The line number is the payment count read after AddLineaPago is
								// called.
								tNew.setLinea(TICKET.GetPagosTicket().size());
								tNew.setMedioPago(CODIGOPAGO_ANTERIOR);
								tNew.setMedioPago_Nombre(cTicket.getNombreMedio(CODIGOPAGO_ANTERIOR));
								tNew.setEstado("A");
								tNew.setDivisa(gsConfigData.GetConfig("CLNT", "DIVISA"));
								// The amount, the currency amount and the total received all take
								// the same tip value.
								tNew.setImporte(F3);
								tNew.setImporteDivisa(F3);
								tNew.setTotalRecibido(F3);
								tNew.setCajaCobro(gsConfigData.GetConfig("CAJA", "CAJA"));
								tNew.UnFreeze();
							} else {
								if (pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getPuesto())) {
									tNew = TICKET.AddLineaPago();
									tNew.Freeze();
									tNew.setUsuarioCreacion(cCore._CodigoUsuario);
									SimpleDateFormat postFormater = new SimpleDateFormat("yyyyMMddHHmmss");
									tNew.setFechaCreacion(postFormater.format(new Date()));
									tNew.setLinea(TICKET.GetPagosTicket().size());
									tNew.setMedioPago(CODIGOPAGO_ANTERIOR);
									tNew.setMedioPago_Nombre(cTicket.getNombreMedio(CODIGOPAGO_ANTERIOR));
									tNew.setEstado("A");
									tNew.setDivisa(gsConfigData.GetConfig("CLNT", "DIVISA"));
									tNew.setImporte(F3);
									tNew.setImporteDivisa(F3);
									tNew.setTotalRecibido(F3);
									tNew.setCajaCobro(gsConfigData.GetConfig("CAJA", "CAJA"));
									tNew.UnFreeze();
								}
							}
						}
					} catch (Exception e) {

					}
				}
			}
		}

        //-------------------------------------------------------------------
        protected void addPropinaDeprecated(sdTicket TICKET) {

            if (TICKET!=null) {

                // Unlike addPropina, this method has no diner or puesto check, and a bad
                // percentage throws to the caller.
                if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "TIPS_ACTIVATED"), "S") && pBasics.isEquals(gsConfigData.GetConfig("CLNT", "TIPS_MANUALAUTO"), "A")) {

                    String CODIGOPAGO_ANTERIOR = gsConfigData.GetConfig("CLNT", "TIPS_CODIGOPAGO");
                    String PORCENTAJE_ANTERIOR = gsConfigData.GetConfig("CLNT", "TIPS_PORCENTAJE");
                    Float F1 = TICKET.GetCabecera().getImporte();
                    Float F2 = Float.valueOf(PORCENTAJE_ANTERIOR);

                    Float F3 = F1 * F2 / 100;

                    sdTicketPago tNew = TICKET.AddLineaPago();
                    tNew.Freeze();
                    tNew.setUsuarioCreacion(cCore._CodigoUsuario);
                    SimpleDateFormat postFormater = new SimpleDateFormat("yyyyMMddHHmmss");
                    tNew.setFechaCreacion(postFormater.format(new Date()));
                    tNew.setLinea(TICKET.GetPagosTicket().size());
                    tNew.setMedioPago(CODIGOPAGO_ANTERIOR);
                    tNew.setMedioPago_Nombre(cTicket.getNombreMedio(CODIGOPAGO_ANTERIOR));
                    tNew.setEstado("A");
                    tNew.setDivisa(gsConfigData.GetConfig("CLNT", "DIVISA"));
                    tNew.setImporte(F3);
                    tNew.setImporteDivisa(F3);
                    tNew.setTotalRecibido(F3);
                    tNew.setCajaCobro(gsConfigData.GetConfig("CAJA", "CAJA"));
                    tNew.UnFreeze();
                }
            }
        }

		// =====================================================
		// Removes every payment line whose state is not "T"
		protected void removePropina(sdTicket TICKET) {
			boolean Encontrado = true;

			// A removal shifts the later indexes, so the scan restarts from the start after each
			// one. The loop ends once a full pass removes nothing or no payment lines are left.
			while ((TICKET.GetPagosTicket().size()>0) && Encontrado) {
				Encontrado = false;
				for (int i=0; i<TICKET.GetPagosTicket().size(); i++) {
					if (!pBasics.isEquals(TICKET.GetPagosTicket().get(i).getEstado(), "T")) {
						TICKET.GetPagosTicket().remove(TICKET.GetPagosTicket().get(i));
						Encontrado = true;
						break;
					}
				}
			}
		}

		//-------------------------------------------------------------------
		public void PrintProforma(sdTicket ticket, int TipoTicket, Boolean CutPaper, int IDIOMA) throws IOException  {
			PrintProforma(ticket, TipoTicket, CutPaper, IDIOMA, true);
		}

	/**
	 * Builds a proforma receipt from the ticket. It sends the receipt to the printer only when a
	 * printer device exists and PRINT is true, and under the Belgian engine it also writes a
	 * rendered copy to the log.
	 */
	public void PrintProforma(sdTicket ticket, int TipoTicket, Boolean CutPaper, int IDIOMA, boolean PRINT) throws IOException{
		if (ticket!=null){
			// On the "main" connection the action is logged with false, on any other connection
			// with true.
			if (pBasics.isEquals("main", ConnectionId))
				gsGenericDataLogger.addActionLog("PROF", "P", cCore._CodigoUsuario, false, "", ticket.GetCabecera().getImporte());
			else
				gsGenericDataLogger.addActionLog("PROF", "P", cCore._CodigoUsuario, true, "", ticket.GetCabecera().getImporte());
		}

		gsGenericDataSource gds_Empresa = new gsGenericDataSource(null);
		gds_Empresa.setConnectionId("main");
		gds_Empresa.setQuery("SELECT * from t0_Empresa");
		gds_Empresa.ActivateDataConnection();

		Cursor CurrentEmpresa = gds_Empresa.GetCursor().getCursor();
		// With no company row, CurrentEmpresa is null: header fields stay empty and the footer
		// falls back to a fixed thank-you line.
		if (CurrentEmpresa.getCount()>0){
			CurrentEmpresa.moveToFirst();
		}else{
			CurrentEmpresa=null;
		}

		String PruebaReceipt = "PruebaReceipt";

		TemplateManager templateManager = new TemplateManager();
		templateManager.PrintLanguage = IDIOMA;

		gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();
		// Without a configured printer the default character map asset is used.
		if (DevicePRT == null) {
			templateManager.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
		}
		else {
			templateManager.Init(cCore.context.getAssets().open(DevicePRT.Get_Command_Characters()));
		}
		templateManager.DevicePRT = DevicePRT;

		// TipoTicket 1 to 6 selects ProformaN.xml; any other value loads no template.
		switch (TipoTicket){
			case 6:
				templateManager.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "Proforma6.xml", cTicket.getRegionPrefixForPrinting())), "ES", PruebaReceipt);
				break;
			case 5:
				templateManager.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "Proforma5.xml", cTicket.getRegionPrefixForPrinting())), "ES", PruebaReceipt);
				break;
			case 4:
				templateManager.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "Proforma4.xml", cTicket.getRegionPrefixForPrinting())), "ES", PruebaReceipt);
				break;
			case 3:
				templateManager.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "Proforma3.xml", cTicket.getRegionPrefixForPrinting())), "ES", PruebaReceipt);
				break;
			case 2:
				templateManager.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "Proforma2.xml", cTicket.getRegionPrefixForPrinting())), "ES", PruebaReceipt);
				break;
			case 1:
				templateManager.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "Proforma1.xml", cTicket.getRegionPrefixForPrinting())), "ES", PruebaReceipt);
				break;
		}

		//CARGAR EL TICKET
		TicketData receipt = new TicketData();

		receipt.BetType = "multiple";

		if (CutPaper) {receipt.cortar_papel = "Yes";}
		else {receipt.cortar_papel = "No";}

		if (CurrentEmpresa!=null) {

			// The logo blob is sent only while the printer is not marked initialized. This method
			// marks it initialized at the end of every call, even when nothing was printed.
			if (!cTicket.getPRINTERINITIALIZED(DevicePRT)) {
				receipt.Logotipo = CurrentEmpresa.getBlob(CurrentEmpresa.getColumnIndex("Imagen"));
				receipt.cargar_logotipo = receipt.Logotipo != null ? "Yes" : "No";
			} else {
				receipt.Logotipo = null;
				receipt.cargar_logotipo = CurrentEmpresa.isNull(CurrentEmpresa.getColumnIndex("Imagen")) ? "No" : "Yes";
			}

			// The device setting can still suppress the logo after the check above.
			if (DevicePRT != null) {
				if (!DevicePRT.Get_Command_PrintLogotipo()) {
					receipt.Logotipo = null;
					receipt.cargar_logotipo = "No";
				}
			}

			String FormatoCabecera = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("UsaCabeceraLibre"));

			if (pBasics.isEquals(FormatoCabecera, "S")) {
				receipt.ISCABECERALIBRE = "Yes";
				receipt.ISNOTCABECERALIBRE = "No";
				String CABEC = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("CabeceraLibre"));
				for (String sCAB : pBasics.StringToArrayList(CABEC)) {
					receipt.AddCabecera(sCAB);
				}
			} else {
				receipt.ISCABECERALIBRE = "No";
				receipt.ISNOTCABECERALIBRE = "Yes";
				receipt.NombreFiscal = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NombreFiscal"));
				receipt.NombreEmpresa = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NombreComercial"));
				receipt.Direccion = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Direccion"));
				receipt.Poblacion = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Poblacion"));
				receipt.CPostal = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("CPostal"));
				receipt.Provincia = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Provincia"));
				receipt.Telefono = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Telefono"));
				receipt.Fax = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Fax"));
				receipt.Email = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Email"));
				if (gsRegionData.GetConfigBoolean("NIF")) {
					receipt.NIF = cCore.getMasterLanguageString("NIF:", IDIOMA) + " " + CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NIF"));
				} else receipt.NIF = "";
			}

			// Receipt number is the till plus "/" plus the formatted ticket number; any failure
			// leaves it empty.
			try{receipt.NumFactura =ticket.GetCabecera().getCaja() + "/" + cCore.dFormat.format(ticket.GetCabecera().getNumticket());}catch(Exception e){receipt.NumFactura ="";}
			receipt.NumFacturaSinCaja =cCore.dFormat.format(ticket.GetCabecera().getNumticket());
			receipt.CajaCobro=ticket.GetCabecera().getCaja();
			// An unreadable creation date falls back to the current date; the time line below does
			// the same.
			try{receipt.Fecha = pBasics.getStringFromDate(pBasics.getDateFromField(ticket.GetCabecera().getFechaCreacion()));}catch(Exception e){receipt.Fecha = pBasics.getStringFromDate(new Date());}
			try{receipt.Hora = pBasics.getStringFromTime(pBasics.getDateFromField(ticket.GetCabecera().getFechaCreacion()));}catch(Exception e){receipt.Hora = pBasics.getStringFromTime(new Date());}
			// HORA "N" hides the time, except under the Belgian engine, which always keeps it.
			if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "HORA"), "N"))
				if (cTicket.getFiscalEngineInternal()!=cCore.FISCAL_ENGINES.Belgium)
					receipt.Hora ="";
			receipt.Empleado = ticket.GetCabecera().getUsuarioCobro_Nombre();

		}else{
			receipt.ISCABECERALIBRE = "No";
			receipt.ISNOTCABECERALIBRE = "Yes";
		}

		// Paired with removePropina near the end. Everything in between reads the ticket in the
		// state addPropina leaves it.
		addPropina(ticket);

		cTicket.GetPaymentCodebarInfo(ticket,PrintKind.Proforma, receipt);

		// An empty Puesto code suppresses the place line.
		if (!pBasics.isNotNullAndEmpty(ticket.GetCabecera().getPuesto())){
			receipt.imprimir_puesto = "No";
			receipt.nombre_puesto = "";
		}else {
			receipt.imprimir_puesto = "Yes";
			receipt.nombre_puesto = ticket.GetCabecera().getPuesto_Nombre();
		}

		// Diners print only when nonzero and MODELO is "1".
		if (ticket.GetCabecera().getComensales()!=0 && "1".equals(gsConfigData.GetConfig("CLNT", "MODELO"))){
			receipt.imprimir_comensales = "Yes";
			receipt.comensales = (float)ticket.GetCabecera().getComensales();
		}else{			 
			receipt.imprimir_comensales = "No";
		}			

		// Split info prints only when DividirEntre is set and nonzero.
		if (ticket.GetCabecera().getDividirEntre()!=null && ticket.GetCabecera().getDividirEntre()!=0){
			receipt.imprimir_division = "Yes";
			receipt.dividirentre = ticket.GetCabecera().getDividirEntre();
			receipt.importedividir = ticket.GetCabecera().getTotalDividir();
		}else{
			receipt.imprimir_division = "No";
		}
		
		receipt.label_articulos= cCore.getMasterLanguageString("Artículos:",IDIOMA);
			
		// total_subtotal is reset to 0 in both branches because the line loop below accumulates it
		// item by item, and supplements included.
		if (ticket.GetDtosTicket().size()>0){
			receipt.imprimir_descuento = "Yes";
			receipt.total_subtotal = ticket.GetCabecera().getImporte_Bruto();
			receipt.label_descuento = ticket.GetDtosTicket().get(0).getDescuento_Nombre();

			//para no mostrar 2 importes, en el caso de DTOS en totales
			//en la linea de artículos y en la de subtotal ponemos 0
			receipt.total_subtotal=0f;

		}else{
			receipt.imprimir_descuento = "No";
			receipt.total_subtotal = 0f;
		}


		// Region "18" uses fixed English labels, and a negative total switches the label to
		// refund.
		if (pBasics.isEquals(gsRegionData.getSelectedRegion(),"18")){
			//PRO FORMA TICKET
			if (ticket.GetCabecera().getImporte() >= 0) receipt.label_facturaabono = "PRO FORMA TICKET:";
			else receipt.label_facturaabono = "PRO FORMA REFUND:";
		}else{
			//PROFORMA
			receipt.label_facturaabono = cCore.getMasterLanguageString("Num. Proforma:",IDIOMA);
		}
		
		int PLU_COUNT = 0;

		String IMPPRECIO0 = gsConfigData.GetConfig("CLNT", "PRECIO0");
		if (cTicket.getFiscalEngineInternal()==cCore.FISCAL_ENGINES.Belgium){
			IMPPRECIO0 = "S";
		}

		ArrayList<DtosImp> DTOSIMP = new ArrayList<DtosImp>();

		synchronized (ticket.lineasLockObject)
		{
			for( sdTicketLinea TL : ticket.GetLineasTicket()){

				// Lines in state "D" and lines of type "3" never reach the receipt.
				if (!pBasics.isNotNullAndEquals(TL.getEstado(),"D") && !pBasics.isNotNullAndEquals(TL.getTipo(),"3")){

					// Cleared for every sale line, so discount rows merge only within one line and
					// its own supplements, never across different lines.
					DTOSIMP.clear();

					// Lines totalling 0 are dropped unless PRECIO0 is "S"; under the Belgian
					// engine they are always printed.
					if (!pBasics.isEquals(IMPPRECIO0, "S") && TL.getImporteTotal()==0)
						continue;

					// PLU_COUNT counts each printed line once more when it carries a line
					// discount. Supplements are not counted. Skipped zero-price lines are not
					// counted either.
					PLU_COUNT++;
					TicketData.ReceiptLegData Leg = receipt.new ReceiptLegData();

					Leg.Codigo_Articulo = TL.getCodigoArticulo();

					FillProductLine(Leg);

					if (pBasics.isNotNullAndEmpty(TL.getNombre()))
						Leg.Nombre_Articulo = TL.getNombre();
					else
						Leg.Nombre_Articulo = TL.getNombreArticulo();

					Leg.Unidades = TL.getUnidades();

					// ImpuestoIncluido "S" prints tax-included amounts. Anything else prints base
					// amounts, and the subtotal is summed from the same figures.
					if (pBasics.isEquals(ticket.GetCabecera().getImpuestoIncluido(),"S")){
						Leg.Precio_Unitario = TL.getImporteArticulo();
						Leg.Precio_Bruto = TL.getUnidades() * TL.getImporteArticulo();
						Leg.Precio_Total = TL.getImporteTotal();
						receipt.total_subtotal = receipt.total_subtotal+TL.getImporteTotal();
					}else{
						Leg.Precio_Unitario = TL.ImporteArticuloBase;
						Leg.Precio_Bruto = TL.getUnidades() * TL.ImporteArticuloBase;
						Leg.Precio_Total = TL.ImporteTotalBase;
						receipt.total_subtotal = receipt.total_subtotal+TL.ImporteTotalBase;
					}
					
					// The exact float comparison decides whether a gross amount is printed: 2 at
					// 3.50 with total 7.00 prints nothing, with total 6.30 it prints the gross
					// 7.00.
					if (TL.getImporteTotal().equals(TL.getUnidades()*TL.getImporteArticulo()))
						Leg.Texto_Bruto="";
					else
						Leg.Texto_Bruto = cCore.nFormat.format(Leg.Precio_Bruto);

					if (TL.getPorcentajeDescuento()!=null && TL.getPorcentajeDescuento()!=0){
						PLU_COUNT++;
						Leg.imprime_descuento="Yes";
						// The percent is negated before formatting, so a 10 percent discount is
						// shown with a leading minus sign followed by "%".
						Leg.Porcentaje_Descuento = cCore.percentFormat.format(TL.getPorcentajeDescuento()*-1)+"%";
					}else{
						// Blank padding rather than an empty string is used when the line has no
						// discount.
						Leg.Porcentaje_Descuento = "       ";
						Leg.imprime_descuento="No";
					}

					AddTaxLetter(TL,Leg);

					receipt.AddLeg(Leg);

					// One discount row is emitted per tax code of the line. Its Precio_Bruto is
					// the negative difference, e.g. 2 units at 3.50 with total 6.30 gives -0.70. A
					// later supplement with the same first tax code adds into that row instead of
					// making a new one.
					if (TL.getPorcentajeDescuento()!=null && TL.getPorcentajeDescuento()!=0){
						TicketData.ReceiptLegData Leg1 = null;
						String CODIMP = null;
						if (TL.GetImpuestos().size()>0) CODIMP = TL.GetImpuestos().get(0).getImpuesto();
						if (CODIMP!=null){
							for (DtosImp DI: DTOSIMP){
								if (pBasics.isEquals(CODIMP,DI.COD_IMP)) Leg1 = DI.LEG_IMP;
							}
						}

						// A line with no tax entries has a null CODIMP, so it is never stored in
						// DTOSIMP and always gets its own discount row. The row label keeps the
						// percent of whichever item created it, even if merged items used other
						// percents.
						if (Leg1==null){
							Leg1 = receipt.new ReceiptLegData();
							Leg1.Codigo_Articulo = "";

							FillProductLine(Leg1);

							Leg1.Nombre_Articulo = cCore.getMasterLanguageString("Descuento",IDIOMA)+": (%) "+ cCore.percentFormat.format(TL.getPorcentajeDescuento())+"%";
							Leg1.Precio_Unitario = 0f;
							Leg1.Precio_Total = 0f;
							Leg1.Precio_Bruto = TL.getImporteTotal()-TL.getUnidades()*TL.getImporteArticulo();
							Leg1.Letra_Impuesto = Leg.Letra_Impuesto;
							Leg1.Porcentaje_Descuento = "       ";
							Leg1.imprime_descuento="No";
							Leg1.Is_Descuento = "Yes";
							Leg1.Is_Not_Descuento = "No";
							if (TL.getImporteTotal().equals(TL.getUnidades()*TL.getImporteArticulo()))
								Leg1.Texto_Bruto="";
							else
								Leg1.Texto_Bruto = cCore.nFormat.format(Leg1.Precio_Bruto);
							receipt.AddLeg(Leg1);

							if (CODIMP!=null){DtosImp DI = new DtosImp(); DI.COD_IMP = CODIMP; DI.LEG_IMP = Leg1; DTOSIMP.add(DI);}
						}else{
							Leg1.Precio_Bruto = Leg1.Precio_Bruto + TL.getImporteTotal()-TL.getUnidades()*TL.getImporteArticulo();
							if (TL.getImporteTotal().equals(TL.getUnidades()*TL.getImporteArticulo()))
								Leg1.Texto_Bruto="";
							else
								Leg1.Texto_Bruto = cCore.nFormat.format(Leg1.Precio_Bruto);
						}
					}

					for(sdTicketLinea TSUP : TL.GetSuplementos()){

						TicketData.ReceiptSuplementosData Suplemento = receipt.new ReceiptSuplementosData();
						Suplemento.Codigo_Articulo = TSUP.getCodigoArticulo();
						Suplemento.Nombre_Articulo = TSUP.getNombreArticulo();
						Suplemento.Unidades = TSUP.getUnidades();

						if (pBasics.isEquals(ticket.GetCabecera().getImpuestoIncluido(),"S")){
							Suplemento.Precio_Unitario = TSUP.getImporteArticulo();
							Suplemento.Precio_Bruto = TSUP.getUnidades() * TSUP.getImporteArticulo();
							Suplemento.Precio_Total = TSUP.getImporteTotal();
							receipt.total_subtotal = receipt.total_subtotal+TSUP.getImporteTotal();
						}else{
							Suplemento.Precio_Unitario = TSUP.ImporteArticuloBase;
							Suplemento.Precio_Bruto = TSUP.getUnidades() * TSUP.ImporteArticuloBase;
							Suplemento.Precio_Total = TSUP.ImporteTotalBase;
							receipt.total_subtotal = receipt.total_subtotal+TSUP.ImporteTotalBase;
						}
						
						AddTaxLetter(TSUP,Suplemento);

						Leg.AddSuplemento(Suplemento);

						if (TSUP.getPorcentajeDescuento()!=null && TSUP.getPorcentajeDescuento()!=0){
							if (TSUP.getPorcentajeDescuento()!=null && TSUP.getPorcentajeDescuento()!=0){
								TicketData.ReceiptLegData Leg1 = null;
								String CODIMP = null;
								if (TSUP.GetImpuestos().size()>0) CODIMP = TSUP.GetImpuestos().get(0).getImpuesto();
								if (CODIMP!=null){
									for (DtosImp DI: DTOSIMP){
										if (pBasics.isEquals(CODIMP,DI.COD_IMP)) Leg1 = DI.LEG_IMP;
									}
								}

								if (Leg1==null){
									Leg1 = receipt.new ReceiptLegData();
									Leg1.Codigo_Articulo = "";

									FillProductLine(Leg1);

									Leg1.Nombre_Articulo = cCore.getMasterLanguageString("Descuento",IDIOMA)+": (%) "+ cCore.percentFormat.format(TSUP.getPorcentajeDescuento())+"%";
									Leg1.Precio_Unitario = 0f;
									Leg1.Precio_Total = 0f;
									Leg1.Precio_Bruto = TSUP.getImporteTotal()-TSUP.getUnidades()*TSUP.getImporteArticulo();
									Leg1.Letra_Impuesto = Suplemento.Letra_Impuesto;
									Leg1.Porcentaje_Descuento = "       ";
									Leg1.imprime_descuento="No";
									Leg1.Is_Descuento = "Yes";
									Leg1.Is_Not_Descuento = "No";
									if (TSUP.getImporteTotal().equals(TSUP.getUnidades()*TSUP.getImporteArticulo()))
										Leg1.Texto_Bruto="";
									else
										Leg1.Texto_Bruto = cCore.nFormat.format(Leg1.Precio_Bruto);
									receipt.AddLeg(Leg1);

									if (CODIMP!=null){DtosImp DI = new DtosImp(); DI.COD_IMP = CODIMP; DI.LEG_IMP = Leg1; DTOSIMP.add(DI);}
								}else{
									Leg1.Precio_Bruto = Leg1.Precio_Bruto + TSUP.getImporteTotal()-TSUP.getUnidades()*TSUP.getImporteArticulo();
									if (TSUP.getImporteTotal().equals(TSUP.getUnidades()*TSUP.getImporteArticulo()))
										Leg1.Texto_Bruto="";
									else
										Leg1.Texto_Bruto = cCore.nFormat.format(Leg1.Precio_Bruto);
								}
							}
						}
					}
				}
			}

		}

		receipt.Total = ticket.GetCabecera().getImporte();
					
		synchronized (ticket.descuentosLockObject) {
			if(ticket.GetDtosTicket().size()>0){
				
				// Both branches compute total_subtotal_con_descuento from the positive discount
				// before the sign flip below. Example without tax included: subtotal 100, ticket
				// total 99 with 9 of taxes gives discount 100-(99-9)=10, subtotal after discount
				// 90, printed discount -10.
				if (pBasics.isEquals(ticket.GetCabecera().getImpuestoIncluido(),"S")){
					receipt.total_descuento = ticket.GetCabecera().getImporte_Descuentos();
					receipt.total_subtotal_con_descuento = receipt.total_subtotal - receipt.total_descuento;
				}else{
					Float TOTALTICKETCONIMPUESTOS = ticket.GetCabecera().getImporte();
					Float TOTALIMPUESTOS = 0f;

					for( sdTicketImpuesto TI : ticket.GetImpuestosTicket()){
						if (pBasics.isEquals(TI.getTipo(),"N")){
							// TipoImpuesto "1" counts only the quota, "3" adds the surcharge too.
							// Linear taxes ("I"/"F") count only their quota under either type. Any
							// other type leaves TOTALIMPUESTOS at 0.
							if (pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(),"1")){TOTALIMPUESTOS = TOTALIMPUESTOS+TI.getCuota();}
							if (pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(),"3")){TOTALIMPUESTOS = TOTALIMPUESTOS+TI.getCuota()+TI.getRecargo();}
						}
						if (pBasics.isEquals(TI.getTipo(),"I") ||  pBasics.isEquals(TI.getTipo(),"F")){
							if (pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(),"1") || pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(),"3")){TOTALIMPUESTOS = TOTALIMPUESTOS+TI.getCuota();}
						}
					}
					receipt.total_descuento = receipt.total_subtotal-(TOTALTICKETCONIMPUESTOS-TOTALIMPUESTOS);
					receipt.total_subtotal_con_descuento = receipt.total_subtotal - receipt.total_descuento;
				}
		
				receipt.total_descuento = receipt.total_descuento*-1;
			
			}else{
				receipt.total_descuento = 0f;
				receipt.total_subtotal_con_descuento = receipt.total_subtotal - receipt.total_descuento;
			}
		}

		//pagos----------------------------
		if ( pBasics.isEquals(gsConfigData.GetConfig("CLNT", "TIPS_ACTIVATED"),"S") )
			receipt.ISTIPENABLED="Yes";
		else
			receipt.ISTIPENABLED="No";
		Float ENTREGADO = new Float (0f);
		Boolean HAYTIPS = false;
		synchronized (ticket.pagosLockObject) {
			for (sdTicketPago TP : ticket.GetPagosTicket())
			{
				// Only payments in state "A" or "T" count here and in the payment list further
				// down.
				if (TP.getEstado().equals("A") || TP.getEstado().equals("T"))
				{
					// Payments whose medium type is "P" are tips. They add to tips_ammount, not to
					// the amount handed over, and the last tip medium names the tip.
					if (!pBasics.isEquals( cTicket.getTipoMedio(TP.getMedioPago()), "P"))
						ENTREGADO=ENTREGADO+TP.getImporte();
					else{
						receipt.tips_ammount=receipt.tips_ammount+TP.getImporte();
						receipt.tips_name = cTicket.getNombreMedio(TP.getMedioPago());
						
						//si es automatico, se comprueba si es el porcentaje sobre la venta y te lo pone
						//en tanto por ciento, en el nombre del medio
						if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "TIPS_MANUALAUTO"), "A")){
							String PORCENTAJE_ANTERIOR = gsConfigData.GetConfig("CLNT", "TIPS_PORCENTAJE");

							Float F1 = ticket.GetCabecera().getImporte();
							Float F2 = Float.valueOf(PORCENTAJE_ANTERIOR);
							Float F3 = F1*F2/100f;
							try{
								if (receipt.tips_ammount.floatValue()==F3.floatValue())
									receipt.tips_name+=" "+PORCENTAJE_ANTERIOR+"%";
							}catch (Exception e){};								
					
						}

						HAYTIPS = true;
					}
				}
			}
		}
		if (HAYTIPS){
			receipt.ISTIPENTERED="Yes";
			receipt.ISTIPNOTENTERED="No";}
		else
		{
			receipt.ISTIPENTERED="No";
			receipt.ISTIPNOTENTERED="Yes";
			receipt.tips_name=cCore.getMasterLanguageString("Propina");
		}

		receipt.total_entregado = ENTREGADO;
		
		receipt.total_with_tips=receipt.Total + receipt.tips_ammount;

		receipt.total_cambio = cTicket.CalcularCambio(ticket);

		//impuestos----------------------------
		synchronized (ticket.impuestosTicketLockObject) {
			for( sdTicketImpuesto TI : ticket.GetImpuestosTicket()){

				if (pBasics.isEquals(TI.getTipo(),"N")){
					if (pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(),"1")){
						TicketData.ReceiptImpData Leg = receipt.new ReceiptImpData();

						Leg.base_imponible = TI.getBase_Imponible();
						Leg.porcentaje = cCore.percentFormat3dec.format(TI.getPorcentaje())+"%";
						Leg.cuota_impuesto = TI.getCuota();
						Leg.nombre_impuesto = cTicket.GetNombreImpuesto(TI.getCodigo_Impuesto());
						Leg.RECARGOPRESENT = "No";

						receipt.AddImp(Leg);						
					}

					// Tax type "2" adds no tax row.
					if (pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(),"2")){
					}

					if (pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(),"3")){
						TicketData.ReceiptImpData Leg = receipt.new ReceiptImpData();

						Leg.base_imponible = TI.getBase_Imponible();
						Leg.porcentaje = cCore.percentFormat3dec.format(TI.getPorcentaje())+"%";
						Leg.cuota_impuesto = TI.getCuota();
						Leg.nombre_impuesto = cTicket.GetNombreImpuesto(TI.getCodigo_Impuesto());
						Leg.RECARGOPRESENT = "Yes";
						Leg.porcentaje_recargo = cCore.percentFormat3dec.format(TI.getPorcentajeRECARGO())+"%";
						Leg.recargo_impuesto = TI.getRecargo();

						receipt.AddImp(Leg);
					}
				}

				//IMPUESTO LINEAL
				if (pBasics.isEquals(TI.getTipo(),"I") ||  pBasics.isEquals(TI.getTipo(),"F")){
					if (pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(),"1") || pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(),"3")){

						TicketData.ReceiptImpData Leg = receipt.new ReceiptImpData();
						Leg.base_imponible = TI.getBase_Imponible();
						// Linear taxes show the amount with four decimals and no "%" sign.
						Leg.porcentaje = cCore.percentFormat4dec.format(TI.getImpuestoLineal());
						Leg.cuota_impuesto = TI.getCuota();
						Leg.nombre_impuesto = cTicket.GetNombreImpuesto(TI.getCodigo_Impuesto());
						Leg.RECARGOPRESENT = "No";

						receipt.AddImp(Leg);						

					}

					if (pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(),"2")){
					}
				}

				// Called for every tax entry, whatever its type.
				AddTaxDto(TI,receipt);
				
			}
		}

		synchronized (ticket.pagosLockObject) {
			for (sdTicketPago TP : ticket.GetPagosTicket())
			{
				if (TP.getEstado().equals("A") || TP.getEstado().equals("T"))
				{
					TicketData.ReceiptEntData Leg = receipt.new ReceiptEntData();

					Leg.medio_pago = TP.getMedioPago_Nombre();
					Leg.importe = TP.getImporte();

					receipt.AddEnt(Leg);
				}
			}
		}

		//Lineas Belgicas
		if (cCore.fiscalEngineRunning== cCore.FISCAL_ENGINES.Belgium){
			receipt.imprimir_ss_empleado = "Yes";
			receipt.ss_puesto = cTicket.getSSOCUsuario(ticket.GetCabecera().getUsuarioCobro());
			
			receipt.plu_count="";

			receipt.be_signature="";
			// Overwrites the creation date and time set earlier with the current moment.
			receipt.Fecha = pBasics.getStringFromDateDDMMYYYY(new Date());
			receipt.Hora = pBasics.getStringFromTimeHHMMSS(new Date());
			synchronized (ticket.infoextraLockObject) {
				for( sdTicketInfoExtra TIE : ticket.GetInfoExtraTicket()){
					if (pBasics.isEquals(TIE.getClase(),"FB_SIGNATURE")){
						receipt.be_signature=TIE.getValor();
					}
					if (pBasics.isEquals(TIE.getClase(),"PLU_HASH")){
						String AA = TIE.getValor();
						if (AA!=null){
							// Only the last 8 characters of the hash are printed; e.g.
							// "ABCDEFGHIJ" prints "CDEFGHIJ". A null value prints empty.
							if (AA.length()>8) receipt.plu_hash = AA.substring(AA.length()-8); else receipt.plu_hash = AA;
						}else{
								receipt.plu_hash = "";
						}
					}
					if (pBasics.isEquals(TIE.getClase(),"BFB_DATE")){
						// A value that does not parse as yyyyMMdd is printed as stored. The time
						// block below does the same with HHmmss.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
						Date dd = new Date();
						dd = null;
						try {
								dd = sdf.parse(TIE.getValor());
						} catch (ParseException e) {
						}
						if (dd!=null) receipt.be_date = pBasics.getStringFromDateDDMMYYYY(dd); else receipt.be_date = TIE.getValor();
					}
					if (pBasics.isEquals(TIE.getClase(),"BFB_TIME")){
						SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
						Date dd = new Date();
						dd = null;
						try {
								dd = sdf.parse(TIE.getValor());
						} catch (ParseException e) {
						}
						if (dd!=null) receipt.be_time = pBasics.getStringFromTimeHHMMSS(dd); else receipt.be_time = TIE.getValor();
					}
					if (pBasics.isEquals(TIE.getClase(),"BFB_VCSTICKETCOUNTER")){
						receipt.be_numticket=TIE.getValor();
					}
					if (pBasics.isEquals(TIE.getClase(),"BFB_VCSTICKETCOUNTERTOTAL")){
						receipt.be_totaltickets=TIE.getValor();
					}

					if (pBasics.isEquals(TIE.getClase(),"BFB_PRODUCTIONNUMBER")){
						receipt.br_controlemodule=TIE.getValor();
					}						
					if (pBasics.isEquals(TIE.getClase(),"BFB_VCSIDENTIFICATION")){
						receipt.br_vatsigningcard=TIE.getValor();
					}						
				}

				receipt.br_serialnumber= cTicket.CompoundBelgiumSerialNumber();
				// The sign of the total picks the kind: zero or positive is "PS", negative is
				// "PR".
				if (ticket.GetCabecera().getImporte() >= 0) receipt.br_kindofticket = "PS"; else receipt.br_kindofticket = "PR";
				receipt.br_sioversion = cTicket.GetVersion();

			}
			receipt.plu_count=String.valueOf(PLU_COUNT);
			int _count=0;
			// Non-numeric counters become 0. For example, "12" and "340" print as "12/340".
			try{_count=Integer.parseInt(receipt.be_numticket);}catch (Exception e){};
			int _total=0;
			try{_total=Integer.parseInt(receipt.be_totaltickets);}catch (Exception e){};
			
			// The pattern "0" prints whole numbers with no grouping.
			DecimalFormat DF = new DecimalFormat("0", psCommon.siodroidDecimalFormatSymbols);
			String FINAL = DF.format(_count)+"/"+DF.format(_total);
			receipt.br_num_plus_total_tickets=FINAL;


		}else{
			receipt.imprimir_ss_empleado = "No";
		}
		
		//pie libre
		if (CurrentEmpresa!=null) {				
			String PIE = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("PieLibre"));			
			for( String sPIE : pBasics.StringToArrayList(PIE)){
				receipt.AddPie(sPIE);
			}
		}else{
			TicketData.ReceiptPieData Pie= receipt.new ReceiptPieData();
			Pie.texto=cCore.getMasterLanguageString("Gracias por su Compra",IDIOMA);
			receipt.AddPie(Pie);
		}

		//ocultar el cliente
		if (pBasics.isNotNullAndEmpty(ticket.GetCabecera().getCliente())){
			ContentValues CLIENTE = cTicket.GetClienteByCodigo(ticket.GetCabecera().getCliente());

			receipt.imprimir_cliente = "Yes";
			receipt.no_imprimir_cliente = "No";
			// A customer code with no matching record prints placeholder name, address and
			// zero-filled identifiers.
			if(CLIENTE!=null){
				receipt.nombre_cliente=CLIENTE.getAsString("Nombre");
				receipt.direccion_cliente=CLIENTE.getAsString("Direccion");
				receipt.poblacion_cliente=CLIENTE.getAsString("Poblacion");
				receipt.cpostal_cliente=CLIENTE.getAsString("CPostal");
				receipt.provincia_cliente=CLIENTE.getAsString("Provincia");
				receipt.nif_cliente=CLIENTE.getAsString("NIF");
				receipt.nif2_cliente=CLIENTE.getAsString("NIF2");
				receipt.telefono_cliente=CLIENTE.getAsString("Telefono");                            
				// NIF2 flags are set as a pair so the template can test either form.
				if (!pBasics.isNotNullAndEmpty(CLIENTE.getAsString("NIF2"))){
					receipt.is_nif2_cliente="No";
					receipt.isnot_nif2_cliente = "Yes";
				}
				else{
					receipt.is_nif2_cliente="Yes";
					receipt.isnot_nif2_cliente = "No";
				}
			}else{
				receipt.nombre_cliente=cCore.getMasterLanguageString("NOMBRE_DEL_CLIENTE");
				receipt.direccion_cliente=cCore.getMasterLanguageString("DIRECCION_DEL_CLIENTE");
				receipt.poblacion_cliente=cCore.getMasterLanguageString("POBLACION_DEL_CLIENTE");
				receipt.cpostal_cliente="00000";
				receipt.provincia_cliente=cCore.getMasterLanguageString("PROVINCIA_DEL_CLIENTE");
				receipt.nif_cliente="000000000";
				receipt.nif2_cliente = "";
				receipt.telefono_cliente="000000000";
				receipt.is_nif2_cliente="No";
				receipt.isnot_nif2_cliente = "Yes";
			}
		}else{
			receipt.imprimir_cliente = "No";
			receipt.no_imprimir_cliente = "Yes";
			receipt.is_nif2_cliente="No";
			receipt.isnot_nif2_cliente = "Yes";
		}

		//Limpiamos la propina al finalizar
		removePropina(ticket);

		// Without a printer device nothing is printed and the Belgian log is not written.
		if (DevicePRT!=null){

			if (DevicePRT.getPrintCabecera()){
				receipt.MUSTPRINTLOGOTIPOCABECERA = "Yes";
				receipt.MUSTNOTPRINTLOGOTIPOCABECERA = "No";
			}else{
				receipt.MUSTPRINTLOGOTIPOCABECERA= "No";
				receipt.MUSTNOTPRINTLOGOTIPOCABECERA = "Yes";
			}
			if (DevicePRT.getPrintPie()){
				receipt.MUSTPRINTLOGOTIPOPIE = "Yes";
				receipt.MUSTNOTPRINTLOGOTIPOPIE = "No";
			}else{
				receipt.MUSTPRINTLOGOTIPOPIE = "No";
				receipt.MUSTNOTPRINTLOGOTIPOPIE = "Yes";
			}
			//ISIVAINCLUIDO - para poner cartel de IVA incluido
			if (cCacheTarifa.GetTarifaIVAINCLUIDO(ticket.GetCabecera().getTarifa())){
				receipt.ISIVAINCLUIDO = "Yes";
				receipt.ISNOTIVAINCLUIDO = "No";
			}else{
				receipt.ISIVAINCLUIDO= "No";
				receipt.ISNOTIVAINCLUIDO = "Yes";
			}

			//IMPRIMIR TICKET
			if (PRINT){
				// Local data is filled in just before sending, after every field above has been
				// set.
				FillTicketWithLocalData(receipt, ticket);
				CustomPrinterEngine Engine = new CustomPrinterEngine( DevicePRT.getResolvedPort(), pBasics.BaudFromEnum(DevicePRT.getPortSpeed()), DevicePRT);
				Engine.setDataToPrint(receipt);
				Engine.Print(templateManager, "ES", PruebaReceipt, gsDeviceQManager.QManagerNewInstance());
			}
			
			if (cTicket.getFiscalEngineInternal()==cCore.FISCAL_ENGINES.Belgium){

				//Cargamos el Template para la GUARDAR el LOG
				com.zenvatix.siobase.components.viewlib.TemplateManager templateManagerLog = new com.zenvatix.siobase.components.viewlib.TemplateManager();
				templateManagerLog.PrintLanguage = cCore.LanguageIdPrinter;

				double AA = pBasics.getScreenInches((Activity) psCommon.context)-3;
				if (AA<0) AA=0;
				float fCorrector = (float)(1+(0.0667f * AA));
				templateManagerLog.sizeCompress = 7.9f*fCorrector;
				templateManagerLog.sizeNormal = 12.0f*fCorrector;

				templateManagerLog.sizeCompress = SIZECOMPRESS;
				templateManagerLog.sizeNormal = SIZENORMAL;

				gsDevicePRT DevicePRTLog = dDevices.LoadDevicePRT();
				if (DevicePRTLog == null) {
					templateManagerLog.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
				}
				else {
					templateManagerLog.Init(cCore.context.getAssets().open(DevicePRTLog.Get_Command_Characters()));
				}

				templateManagerLog.DevicePRT = DevicePRTLog;

				// The slash is added only for a non-empty prefix, so the path is
				// "xml/Proforma1.xml" without one and "xml/R/Proforma1.xml" with prefix "R".
				String REGION_PREFIX = cTicket.getRegionPrefixForPrinting();
				if (pBasics.isNotNullAndEmpty(REGION_PREFIX)) REGION_PREFIX+="/";

				switch (TipoTicket){
					case 6:
						templateManagerLog.LoadTemplate(cCore.context.getAssets().open("xml/"+REGION_PREFIX+"Proforma6.xml"),"ES", PruebaReceipt, "xml/Proforma6.xml");
						break;
					case 5:
						templateManagerLog.LoadTemplate(cCore.context.getAssets().open("xml/"+REGION_PREFIX+"Proforma5.xml"),"ES", PruebaReceipt, "xml/Proforma5.xml");
						break;
					case 4:
						templateManagerLog.LoadTemplate(cCore.context.getAssets().open("xml/"+REGION_PREFIX+"Proforma4.xml"),"ES", PruebaReceipt, "xml/Proforma4.xml");
						break;
					case 3:
						templateManagerLog.LoadTemplate(cCore.context.getAssets().open("xml/"+REGION_PREFIX+"Proforma3.xml"),"ES", PruebaReceipt, "xml/Proforma3.xml");
						break;
					case 2:
						templateManagerLog.LoadTemplate(cCore.context.getAssets().open("xml/"+REGION_PREFIX+"Proforma2.xml"),"ES", PruebaReceipt, "xml/Proforma2.xml");
						break;
					case 1:
						templateManagerLog.LoadTemplate(cCore.context.getAssets().open("xml/"+REGION_PREFIX+"Proforma1.xml"),"ES", PruebaReceipt, "xml/Proforma1.xml");
						break;
				}

				FillTicketWithLocalData(receipt, ticket);

				CustomViewEngine EngineLog = new CustomViewEngine();

				EngineLog.setDataToPrint(receipt);

				try {
					// Failures while rendering the log are printed and swallowed; the paper
					// receipt was already sent.
					ArrayList<com.zenvatix.siobase.components.viewlib.TemplateManager.TemplateCreatedItem> tCIL = EngineLog.Print(templateManagerLog, "ES", PruebaReceipt);
					pLogger.AddRawEntry(GetTextFromCreatedItems(tCIL));
				}catch (Exception e){e.printStackTrace();}

			}
			//fin belgica
		}

		cTicket.setPRINTERINITIALIZED(true);

		// The cursor from this source is read up to the footer block, so closing must stay after
		// that.
		if (gds_Empresa!=null){
			gds_Empresa.CloseDataConnection();gds_Empresa.Destroy();
		}

	}

        /**
         * This prints a meal-voucher receipt for the ticket, using the template chosen by
         * TipoTicket. CutPaper maps to the template's paper-cut flag.
         */
        public void PrintFicheRepas(sdTicket ticket, int TipoTicket, Boolean CutPaper, String comensales, String importe)
                throws IOException {
            String Language = "ES";
            String Operation = "PruebaReceipt";
            gsGenericDataSource gds_Empresa = new gsGenericDataSource(null);
            gds_Empresa.setConnectionId("main");
            gds_Empresa.setQuery("SELECT * from t0_Empresa");
            gds_Empresa.ActivateDataConnection();
            Cursor CurrentEmpresa = gds_Empresa.GetCursor().getCursor();
            // An empty t0_Empresa table leaves CurrentEmpresa null. The company header, invoice
            // number, date and employee are then not filled, and the default footer is used.
            if (CurrentEmpresa.getCount()>0) CurrentEmpresa.moveToFirst();
            else CurrentEmpresa = null;


            TemplateManager templateManager = new TemplateManager();
            templateManager.PrintLanguage = cCore.LanguageIdPrinter;
            gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();
            // Without a configured printer, the default character table is used. With one, the
            // printer's own table is used. The template path is also built from the device and the
            // region prefix.
            if (DevicePRT==null) templateManager.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
            else templateManager.Init(cCore.context.getAssets().open(DevicePRT.Get_Command_Characters()));
            templateManager.DevicePRT = DevicePRT;

            // TipoTicket selects one of the Repas1 to Repas6 templates. Any other value loads no
            // template before printing.
            switch (TipoTicket) {
                case 1:
                    templateManager.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "Repas1.xml",getRegionPrefixForPrinting())),Language,Operation);
                    break;
                case 2:
                    templateManager.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "Repas2.xml",getRegionPrefixForPrinting())),Language,Operation);
                    break;
                case 3:
                    templateManager.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "Repas3.xml",getRegionPrefixForPrinting())),Language,Operation);
                    break;
                case 4:
                    templateManager.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "Repas4.xml",getRegionPrefixForPrinting())),Language,Operation);
                    break;
                case 5:
                    templateManager.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "Repas5.xml",getRegionPrefixForPrinting())),Language,Operation);
                    break;
                case 6:
                    templateManager.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "Repas6.xml",getRegionPrefixForPrinting())),Language,Operation);
            }

            TicketData receipt = new TicketData();
            receipt.BetType = "multiple";

            if(CutPaper){
                receipt.cortar_papel = "Yes";
            }else{
                receipt.cortar_papel = "No";
            }

            if (CurrentEmpresa!=null){
                //logotipo
                if (!getPRINTERINITIALIZED(DevicePRT)) {
                    receipt.Logotipo = CurrentEmpresa.getBlob(CurrentEmpresa.getColumnIndex("Imagen"));
                    receipt.cargar_logotipo=receipt.Logotipo != null ? "Yes" : "No";
                } else {
                    receipt.Logotipo = null;
                    receipt.cargar_logotipo=CurrentEmpresa.isNull(CurrentEmpresa.getColumnIndex("Imagen")) ? "No" : "Yes";
                }

                // This runs after the initialization check so it can override it. A printer set
                // not to print logos never gets the image, even on its first receipt.
                if (DevicePRT!=null)
                    if (!DevicePRT.Get_Command_PrintLogotipo())
                    {
                        receipt.Logotipo = null;
                        receipt.cargar_logotipo="No";
                    }

                receipt.NombreFiscal = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NombreFiscal"));
                receipt.NombreEmpresa = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NombreComercial"));
                receipt.Direccion = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Direccion"));
                receipt.Poblacion = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Poblacion"));
                receipt.CPostal = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("CPostal"));
                receipt.Provincia = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Provincia"));
                receipt.Telefono = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Telefono"));
                receipt.Fax = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Fax"));
                receipt.Email = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Email"));

                if (gsRegionData.GetConfigBoolean("NIF")) {
                    receipt.NIF = cCore.getMasterLanguageString("NIF:", cCore.LanguageIdPrinter) + " " + CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NIF"));
                } else
                    receipt.NIF = "";

                receipt.NumFactura = "" + (ticket.GetCabecera().getCajaFiscal()) + "/" + cCore.dFormat.format(ticket.GetCabecera().getNumfiscal().doubleValue());
                try {
                    // If the payment date cannot be read, the current date is used instead, so the
                    // receipt always has a date.
                    receipt.Fecha = pBasics.getStringFromDate(pBasics.getDateFromField(ticket.GetCabecera().getFechaCobro()));
                }
                catch (Exception ex) {receipt.Fecha = pBasics.getStringFromDate(new Date());}
                try {
                    // The time falls back to now in the same way as the date.
                    receipt.Hora = pBasics.getStringFromTime(pBasics.getDateFromField(ticket.GetCabecera().getFechaCobro()));
                }
                catch (Exception ex) {receipt.Hora = pBasics.getStringFromTime(new Date());}
                receipt.Empleado = ticket.GetCabecera().getUsuarioCobro_Nombre();

            }

            // Diners are printed only when the count is non-zero and the CLNT/MODELO setting is
            // exactly "1".
            if (ticket.GetCabecera().getComensales() != 0) {
                if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "MODELO"), "1")) {
                    receipt.imprimir_comensales = "Yes";
                    receipt.comensales = (float) ticket.GetCabecera().getComensales();
                }
                else{
                    receipt.imprimir_comensales = "No";
                }
            }
            else{
                receipt.imprimir_comensales = "No";
            }

            // The division block needs a non-null, non-zero divisor. Otherwise importedividir
            // keeps whatever value it already had.
            if (ticket.GetCabecera().getDividirEntre() != null && ticket.GetCabecera().getDividirEntre() != 0){
                receipt.imprimir_division = "Yes";
                receipt.dividirentre = ticket.GetCabecera().getDividirEntre();
                receipt.importedividir=ticket.GetCabecera().getTotalDividir();
            }else{
                receipt.imprimir_division = "No";
            }

            // A null Tipo is treated as an invoice. Only "A" labels the number as an abono.
            if (ticket.GetCabecera().getTipo() != null && ticket.GetCabecera().getTipo().equals("A"))
                receipt.label_facturaabono = "Num. Abono:";
            else
                receipt.label_facturaabono = "Num. Factura:";

            gsGenericDataSource IMPUESTOS = new gsGenericDataSource(null);
            IMPUESTOS.setConnectionId("main");
            IMPUESTOS.setQuery("SELECT * FROM tm_Impuestos");
            IMPUESTOS.ActivateDataConnection();
            IMPUESTOS.GetCursor().moveToFirst();
            while (!IMPUESTOS.GetCursor().getCursor().isAfterLast()) {
                ContentValues ROW = pBasics.getRecord(IMPUESTOS.GetCursor().getCursor());
                // Rows with PorFicheRepas 0 are skipped. Rows with PorImpuesto 0 count toward
                // nothing either, so only rows with both percentages set add a breakdown line. An
                // empty tax table adds no lines.
                if (ROW.getAsFloat("PorFicheRepas")!=0){
                    Float POR = ROW.getAsFloat("PorFicheRepas");
                    // The fiche share of each tax row comes from importedividir as set above. For
                    // example, 50.00 with PorFicheRepas 20 gives a TOTAL of 10.00.
                    Float TOTAL = (receipt.importedividir / 100) * POR;
                    if (ROW.getAsFloat("PorImpuesto")!=0){
                        // TOTAL already includes the tax, so the base is taken out rather than
                        // added on. For example, 10.00 at 10 % gives a base of 10 / 1.1 = 9.09 and
                        // a cuota of 0.91.
                        Float BASE = TOTAL / (1 + ROW.getAsFloat("PorImpuesto") / 100);
                        Float CUOTA = TOTAL - BASE;
                        Float PORC = ROW.getAsFloat("PorImpuesto");
                        TicketData.ReceiptImpData Leg = receipt.new ReceiptImpData();
                        Leg.base_imponible = BASE;
                        Leg.porcentaje = cCore.percentFormat.format(PORC);
                        Leg.cuota_impuesto = CUOTA;
                        receipt.AddImp(Leg);
                    }
                }
                IMPUESTOS.GetCursor().moveToNext();
            }

            if (CurrentEmpresa!=null){
                if (pBasics.isNotNullAndEmpty(CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("PIE1")))){
                    TicketData.ReceiptPieData Pie = receipt.new ReceiptPieData();
                    Pie.texto = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("PIE1"));
                    receipt.AddPie(Pie);
                }
                if (pBasics.isNotNullAndEmpty(CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("PIE2")))){
                    TicketData.ReceiptPieData Pie = receipt.new ReceiptPieData();
                    Pie.texto = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("PIE2"));
                    receipt.AddPie(Pie);
                }
                if (pBasics.isNotNullAndEmpty(CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("PIE3")))){
                    TicketData.ReceiptPieData Pie = receipt.new ReceiptPieData();
                    Pie.texto = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("PIE3"));
                    receipt.AddPie(Pie);
                }
                if (receipt.getPiesCount()==0){
                }
            }
            else{
                TicketData.ReceiptPieData Pie = receipt.new ReceiptPieData();
                // This fallback text is not translated, unlike the one in PrintVale.
                Pie.texto = "Gracias por su Compra";
                receipt.AddPie(Pie);
            }

            //Cargar los datos del cliente.
            if(pBasics.isNotNullAndEmpty(ticket.GetCabecera().getCliente())){
                // If a client code is set but no record is found, the client block is still
                // printed, using placeholder name, address, postal code and NIF.
                ContentValues CLIENTE = cTicket.GetClienteByCodigo(ticket.GetCabecera().getCliente());
                // The Yes/No flags are always set as opposite pairs, one in each branch.
                receipt.imprimir_cliente = "Yes";
                receipt.no_imprimir_cliente = "No";
                if (CLIENTE != null) {
                    receipt.nombre_cliente = CLIENTE.getAsString("Nombre");
                    receipt.direccion_cliente = CLIENTE.getAsString("Direccion");
                    receipt.poblacion_cliente = CLIENTE.getAsString("Poblacion");
                    receipt.cpostal_cliente = CLIENTE.getAsString("CPostal");
                    receipt.provincia_cliente = CLIENTE.getAsString("Provincia");
                    receipt.nif_cliente = CLIENTE.getAsString("NIF");
                } else {
                    receipt.nombre_cliente = cCore.getMasterLanguageString("NOMBRE_DEL_CLIENTE");
                    receipt.direccion_cliente = cCore.getMasterLanguageString("DIRECCION_DEL_CLIENTE");
                    receipt.poblacion_cliente = cCore.getMasterLanguageString("POBLACION_DEL_CLIENTE");
                    receipt.cpostal_cliente = "00000";
                    receipt.provincia_cliente = cCore.getMasterLanguageString("PROVINCIA_DEL_CLIENTE");
                    receipt.nif_cliente = "000000000";
                }
            } else {
                receipt.imprimir_cliente = "No";
                receipt.no_imprimir_cliente = "Yes";
            }

            FillTicketWithLocalData(receipt, ticket);

            if (DevicePRT!=null) {
                // The port and baud rate come from the device settings. Nothing is printed when no
                // device is configured.
                CustomPrinterEngine Engine = new CustomPrinterEngine(DevicePRT.getResolvedPort(), pBasics.BaudFromEnum(DevicePRT.getPortSpeed()),DevicePRT);
                Engine.setDataToPrint(receipt);
                // The same Language and Operation pair passed to LoadTemplate is handed to Print.
                Engine.Print(templateManager,Language, Operation, gsDeviceQManager.QManagerNewInstance());
            }

            // This runs whether or not a device was loaded, so the next receipt skips the logo
            // upload either way.
            setPRINTERINITIALIZED(true);

            if (gds_Empresa!=null) {
                gds_Empresa.CloseDataConnection();
                gds_Empresa.Destroy();
            }
        }

        /**
         * Uses the configured printer language.
         */
        public void PrintVale(sdTicket ticket,sdTicketPago tp) throws IOException {
            PrintVale(ticket, tp, cCore.LanguageIdPrinter);
        }

        /**
         * This prints a voucher for one payment line of the ticket, with IDIOMA as the print
         * language for labels and fallback texts.
         */
        public void PrintVale(sdTicket ticket,sdTicketPago tp, int IDIOMA) throws IOException {
            String Language = "ES";
            String Operation = "PruebaReceipt";
            gsGenericDataSource gds_Empresa = new gsGenericDataSource(null);
            gds_Empresa.setConnectionId("main");
            gds_Empresa.setQuery("SELECT * from t0_Empresa");
            gds_Empresa.ActivateDataConnection();
            Cursor CurrentEmpresa = gds_Empresa.GetCursor().getCursor();
            // An empty t0_Empresa table leaves CurrentEmpresa null. The company header, number,
            // date and employee are then left unset, and a translated default footer is used.
            if (CurrentEmpresa.getCount()>0) CurrentEmpresa.moveToFirst();
            else CurrentEmpresa = null;

            TemplateManager templateManager = new TemplateManager();
            templateManager.PrintLanguage = IDIOMA;
            gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();
            if (DevicePRT==null) templateManager.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
            else templateManager.Init(cCore.context.getAssets().open(DevicePRT.Get_Command_Characters()));
            templateManager.DevicePRT = DevicePRT;
            templateManager.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "Vale.xml",getRegionPrefixForPrinting())),Language,Operation);

            TicketData receipt = new TicketData();
            receipt.BetType = "multiple";
            // Vouchers always cut the paper.
            receipt.cortar_papel = "Yes";

            if (CurrentEmpresa!=null){
                //logotipo
                if (!getPRINTERINITIALIZED(DevicePRT)) {
                    receipt.Logotipo = CurrentEmpresa.getBlob(CurrentEmpresa.getColumnIndex("Imagen"));
                    receipt.cargar_logotipo=receipt.Logotipo != null ? "Yes" : "No";
                } else {
                    receipt.Logotipo = null;
                    receipt.cargar_logotipo=CurrentEmpresa.isNull(CurrentEmpresa.getColumnIndex("Imagen")) ? "No" : "Yes";
                }

                // This comes after the initialization check so a printer set not to print logos
                // never receives the image.
                if (DevicePRT!=null)
                    if (!DevicePRT.Get_Command_PrintLogotipo())
                    {
                        receipt.Logotipo = null;
                        receipt.cargar_logotipo="No";
                    }

                String FormatoCabecera = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("UsaCabeceraLibre"));
                // Only "S" switches to the free-form header lines. In that case the standard
                // company fields and NIF are not filled.
                if (pBasics.isEquals(FormatoCabecera, "S")) {
                    receipt.ISCABECERALIBRE = "Yes";
                    receipt.ISNOTCABECERALIBRE = "No";
                    // The stored CabeceraLibre text is split into one header line per list entry.
                    List<String> arCabecera = pBasics.StringToArrayList(CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("CabeceraLibre")));
                    for (String sCAB : arCabecera) {receipt.AddCabecera(sCAB);}
                }
                else {
                    receipt.ISCABECERALIBRE = "No";
                    receipt.ISNOTCABECERALIBRE = "Yes";
                    receipt.NombreFiscal = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NombreFiscal"));
                    receipt.NombreEmpresa = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NombreComercial"));
                    receipt.Direccion = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Direccion"));
                    receipt.Poblacion = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Poblacion"));
                    receipt.CPostal = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("CPostal"));
                    receipt.Provincia = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Provincia"));
                    receipt.Telefono = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Telefono"));
                    receipt.Fax = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Fax"));
                    receipt.Email = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Email"));
                    if (gsRegionData.GetConfigBoolean("NIF")) {
                        receipt.NIF = cCore.getMasterLanguageString("NIF:", IDIOMA) + " " + CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NIF"));
                    } else
                        receipt.NIF = "";
                }

                DecimalFormat dFormatVale = new DecimalFormat("0000000", psCommon.siodroidDecimalFormatSymbols);
                // The voucher number is a 1 for abonos ("A") or a 0 otherwise, then the fiscal
                // till, then the fiscal number padded to seven digits. For example, an abono on
                // till 2 with number 45 gives "120000045".
                if (pBasics.isEquals("A", ticket.GetCabecera().getTipo())) receipt.NumFactura = "1" + ticket.GetCabecera().getCajaFiscal() + dFormatVale.format(ticket.GetCabecera().getNumfiscal().doubleValue());
                else receipt.NumFactura = "0" + ticket.GetCabecera().getCajaFiscal() + dFormatVale.format(ticket.GetCabecera().getNumfiscal().doubleValue());

                // Vouchers always carry the moment of printing, not the payment date of the
                // ticket.
                try {
                    receipt.Fecha = pBasics.getStringFromDate(new Date());
                }
                catch (Exception ex) {receipt.Fecha = pBasics.getStringFromDate(new Date());}
                try {
                    receipt.Hora = pBasics.getStringFromTime(new Date());
                }
                catch (Exception ex) {receipt.Hora = pBasics.getStringFromTime(new Date());}
                receipt.Empleado = ticket.GetCabecera().getUsuarioCobro_Nombre();
            }
            receipt.label_facturaabono = cCore.getMasterLanguageString("Num. Vale:", IDIOMA);
            // On a voucher, the printed amount is the payment line's amount, not the ticket total.
            receipt.importedividir=tp.getImporte();

            if (CurrentEmpresa!=null){
                // The stored PieLibre text is split into one footer line per list entry.
                List<String> arPie = pBasics.StringToArrayList(CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("PieLibre")));
                for(String sPIE : arPie){receipt.AddPie(sPIE);}
            }
            else{
                TicketData.ReceiptPieData Pie = receipt.new ReceiptPieData();
                Pie.texto = cCore.getMasterLanguageString("Gracias por su Compra", IDIOMA);
                receipt.AddPie(Pie);
            }

            //Cargar los datos del cliente.
            if(pBasics.isNotNullAndEmpty(ticket.GetCabecera().getCliente())){
                ContentValues CLIENTE = cTicket.GetClienteByCodigo(ticket.GetCabecera().getCliente());
                receipt.imprimir_cliente = "Yes";
                receipt.no_imprimir_cliente = "No";
                if (CLIENTE != null) {
                    receipt.nombre_cliente = CLIENTE.getAsString("Nombre");
                    receipt.direccion_cliente = CLIENTE.getAsString("Direccion");
                    receipt.poblacion_cliente = CLIENTE.getAsString("Poblacion");
                    receipt.cpostal_cliente = CLIENTE.getAsString("CPostal");
                    receipt.provincia_cliente = CLIENTE.getAsString("Provincia");
                    receipt.nif_cliente = CLIENTE.getAsString("NIF");
                    receipt.nif2_cliente = CLIENTE.getAsString("NIF2");
                    receipt.telefono_cliente = CLIENTE.getAsString("Telefono");
                    // The second NIF line is shown only when NIF2 is non-empty. Its paired flags
                    // are set in every branch, including when no client is set.
                    if(pBasics.isNotNullAndEmpty(CLIENTE.getAsString("NIF2"))){
                        receipt.is_nif2_cliente = "Yes";
                        receipt.isnot_nif2_cliente = "No";
                    }
                    else{
                        receipt.is_nif2_cliente = "No";
                        receipt.isnot_nif2_cliente = "Yes";
                    }
                } else {
                    receipt.nombre_cliente = cCore.getMasterLanguageString("NOMBRE_DEL_CLIENTE");
                    receipt.direccion_cliente = cCore.getMasterLanguageString("DIRECCION_DEL_CLIENTE");
                    receipt.poblacion_cliente = cCore.getMasterLanguageString("POBLACION_DEL_CLIENTE");
                    receipt.cpostal_cliente = "00000";
                    receipt.provincia_cliente = cCore.getMasterLanguageString("PROVINCIA_DEL_CLIENTE");
                    receipt.nif_cliente = "000000000";
                    receipt.nif2_cliente = "";
                    receipt.telefono_cliente = "000000000";
                    receipt.is_nif2_cliente = "No";
                    receipt.isnot_nif2_cliente = "Yes";
                }
            } else {
                receipt.imprimir_cliente = "No";
                receipt.no_imprimir_cliente = "Yes";
                receipt.is_nif2_cliente = "No";
                receipt.isnot_nif2_cliente = "Yes";
            }

            if (DevicePRT!=null) {
                // Header and footer logo flags are only set when a device exists, each with its
                // opposite partner.
                if (DevicePRT.getPrintCabecera()) {
                    receipt.MUSTPRINTLOGOTIPOCABECERA = "Yes";
                    receipt.MUSTNOTPRINTLOGOTIPOCABECERA = "No";
                } else {
                    receipt.MUSTPRINTLOGOTIPOCABECERA = "No";
                    receipt.MUSTNOTPRINTLOGOTIPOCABECERA = "Yes";
                }

                if (DevicePRT.getPrintPie()) {
                    receipt.MUSTPRINTLOGOTIPOPIE = "Yes";
                    receipt.MUSTNOTPRINTLOGOTIPOPIE = "No";
                } else {
                    receipt.MUSTPRINTLOGOTIPOPIE = "No";
                    receipt.MUSTNOTPRINTLOGOTIPOPIE = "Yes";
                }
            }

            if (DevicePRT != null) {
                // Unlike PrintFicheRepas, local ticket data is only added when there is a printer
                // to send to.
                FillTicketWithLocalData(receipt, ticket);
                CustomPrinterEngine Engine = new CustomPrinterEngine(DevicePRT.getResolvedPort(), pBasics.BaudFromEnum(DevicePRT.getPortSpeed()), DevicePRT);
                Engine.setDataToPrint(receipt);
                Engine.Print(templateManager,Language, Operation, gsDeviceQManager.QManagerNewInstance());
            }

            // This runs whether or not a device was loaded.
            setPRINTERINITIALIZED(true);

            if (gds_Empresa!=null) {
                gds_Empresa.CloseDataConnection();
                gds_Empresa.Destroy();
            }
        }

        /**
         * Loads the company row and a receipt template chosen by TipoTicket, fills a TicketData
         * from the ticket, and returns what CustomViewEngine renders. The template flags are
         * "Yes"/"No" strings, and most come in IS/ISNOT pairs set as complements so a template can
         * test either one. CutPaper is unboxed, so it must not be null.
         */
        public ArrayList<com.zenvatix.siobase.components.viewlib.TemplateManager.TemplateCreatedItem> PreviewTicket(sdTicket ticket, int TipoTicket, Boolean CutPaper, int dipTicket) throws Exception {

            //Obtener los datos de la empresa
            gsGenericDataSource gds_Empresa = new gsGenericDataSource(null);
            gds_Empresa.setConnectionId("main");
            gds_Empresa.setQuery("SELECT * from t0_Empresa");
            gds_Empresa.ActivateDataConnection();
            Cursor CurrentEmpresa = gds_Empresa.GetCursor().getCursor();
            // An empty t0_Empresa leaves CurrentEmpresa null. Later steps then skip the logo,
            // header, invoice number, date, time and employee, and print a default footer instead
            // of PieLibre.
            if (CurrentEmpresa.getCount() > 0) {
                CurrentEmpresa.moveToFirst();
            } else CurrentEmpresa = null;

            // The same template name is passed to LoadTemplate and to Engine.Print, so the two
            // must stay equal.
            String PruebaReceipt = "PruebaReceipt";
            com.zenvatix.siobase.components.viewlib.TemplateManager templateManager = new com.zenvatix.siobase.components.viewlib.TemplateManager();

            //Establecer el idioma del listado
            templateManager.PrintLanguage = cCore.LanguageIdPrinter;

            // The scale grows by 0.0667 for each screen inch above 3. For example, a 7-inch screen
            // gives AA = 4 and a factor of 1.2668, so 7.9 becomes about 10.0 and 12 becomes about
            // 15.2. The fixed SIZECOMPRESS and SIZENORMAL assigned just after are the sizes the
            // template keeps.
            double AA = pBasics.getScreenInches((Activity) psCommon.context) - 3;
            // The clamp keeps screens under 3 inches at a factor of 1 instead of shrinking the
            // text.
            if (AA<0) AA = 0;
            float fCorrector = (float) (1 + 0.0667f * AA);
            templateManager.sizeCompress = 7.9f * fCorrector;
            templateManager.sizeNormal = 12f * fCorrector;
            templateManager.sizeCompress = SIZECOMPRESS;
            templateManager.sizeNormal = SIZENORMAL;

            // With no printer device configured, the bundled international character table is
            // used. Otherwise the device's own command-character file is used.
            gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();
            if (DevicePRT == null) {
                templateManager.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
            } else {
                templateManager.Init(cCore.context.getAssets().open(DevicePRT.Get_Command_Characters()));
            }
            templateManager.DevicePRT = DevicePRT;

            // The slash is added only when the prefix is non-empty. The path is then either
            // "xml/Ticket1.xml" or "xml/<prefix>/Ticket1.xml", and the unprefixed path is always
            // passed as well.
            String REGION_PREFIX = cTicket.getRegionPrefixForPrinting();
            if (pBasics.isNotNullAndEmpty(REGION_PREFIX))
                REGION_PREFIX = REGION_PREFIX + "/";

            // A TipoTicket outside 1 to 6 loads no template.
            switch (TipoTicket) {
                case 1:templateManager.LoadTemplate(cCore.context.getAssets().open("xml/" + REGION_PREFIX  + "Ticket1.xml"), "ES", PruebaReceipt, "xml/Ticket1.xml");break;
                case 2:templateManager.LoadTemplate(cCore.context.getAssets().open("xml/" + REGION_PREFIX  + "Ticket2.xml"), "ES", PruebaReceipt, "xml/Ticket2.xml");break;
                case 3:templateManager.LoadTemplate(cCore.context.getAssets().open("xml/" + REGION_PREFIX  + "Ticket3.xml"), "ES", PruebaReceipt, "xml/Ticket3.xml");break;
                case 4:templateManager.LoadTemplate(cCore.context.getAssets().open("xml/" + REGION_PREFIX  + "Ticket4.xml"), "ES", PruebaReceipt, "xml/Ticket4.xml");break;
                case 5:templateManager.LoadTemplate(cCore.context.getAssets().open("xml/" + REGION_PREFIX  + "Ticket5.xml"), "ES", PruebaReceipt, "xml/Ticket5.xml");break;
                case 6:templateManager.LoadTemplate(cCore.context.getAssets().open("xml/" + REGION_PREFIX  + "Ticket6.xml"), "ES", PruebaReceipt, "xml/Ticket6.xml");break;
            }

            TicketData receipt = new TicketData();
            receipt.BetType = "multiple";

            if (CutPaper) receipt.cortar_papel = "Yes";
            else receipt.cortar_papel = "No";

            if (CurrentEmpresa != null) {
                receipt.Logotipo = CurrentEmpresa.getBlob(CurrentEmpresa.getColumnIndex("Imagen"));
                receipt.cargar_logotipo = "Yes";

                String FormatoCabecera = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("UsaCabeceraLibre"));
                if (pBasics.isEquals(FormatoCabecera, "S")) {
                    receipt.ISCABECERALIBRE = "Yes";
                    receipt.ISNOTCABECERALIBRE = "No";

                    // CabeceraLibre is split into one header line per entry, and the structured
                    // company fields are not filled in that mode.
                    for (String sCAB : pBasics.StringToArrayList(CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("CabeceraLibre"))))
                        receipt.AddCabecera(sCAB);
                } else {
                    receipt.ISCABECERALIBRE = "No";
                    receipt.ISNOTCABECERALIBRE = "Yes";

                    receipt.NombreFiscal = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NombreFiscal"));
                    //Datos sacados de la opción de empresa
                    receipt.NombreEmpresa = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NombreComercial"));
                    receipt.Direccion = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Direccion"));
                    receipt.Poblacion = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Poblacion"));
                    receipt.CPostal = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("CPostal"));
                    receipt.Provincia = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Provincia"));
                    receipt.Telefono = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Telefono"));
                    receipt.Fax = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Fax"));
                    receipt.Email = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Email"));

                    // The tax id line is printed only when the region config enables NIF.
                    // Otherwise it is empty rather than null.
                    if (gsRegionData.GetConfigBoolean("NIF"))
                        receipt.NIF = cCore.getMasterLanguageString("NIF:",cCore.LanguageIdPrinter)  + " " + CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NIF"));
                    else
                        receipt.NIF = "";
                }

                receipt.codigobarras = "";

                // A missing fiscal number prints as the formatted 0, still prefixed with the
                // fiscal till and "/".
                if (ticket.GetCabecera().getNumfiscal() != null)
                    receipt.NumFactura = ticket.GetCabecera().getCajaFiscal() + "/" + cCore.dFormat.format(ticket.GetCabecera().getNumfiscal().doubleValue());
                else
                    receipt.NumFactura = ticket.GetCabecera().getCajaFiscal() + "/" + cCore.dFormat.format(0);

                if (ticket.GetCabecera().getNumfiscal() != null)
                    receipt.NumFacturaSinCaja = cCore.dFormat.format(ticket.GetCabecera().getNumfiscal().doubleValue());
                else
                    receipt.NumFacturaSinCaja = cCore.dFormat.format(0);

                receipt.CajaCobro = ticket.GetCabecera().getCajaFiscal();
                // An unparsable FechaCobro falls back to the current date and time rather than
                // failing the preview.
                try { receipt.Fecha = pBasics.getStringFromDate(pBasics.getDateFromField(ticket.GetCabecera().getFechaCobro())); } catch (Exception ee) { receipt.Fecha = pBasics.getStringFromDate(new Date());};
                try { receipt.Hora = pBasics.getStringFromTime(pBasics.getDateFromField(ticket.GetCabecera().getFechaCobro())); } catch (Exception ee) { receipt.Hora = pBasics.getStringFromTime(new Date());};
                // Config CLNT/HORA = "N" blanks the time after it has been computed.
                if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "HORA"), "N"))
                    receipt.Hora = "";

                receipt.Empleado = ticket.GetCabecera().getUsuarioCreacion_Nombre();
            }
            else {
                receipt.ISCABECERALIBRE = "No";
                receipt.ISNOTCABECERALIBRE = "Yes";
            }

            //Imprimir el nombre del puesto
            if (!pBasics.isNotNullAndEmpty(ticket.GetCabecera().getPuesto())) {
                receipt.imprimir_puesto = "No";
                receipt.nombre_puesto = "";
            } else {
                receipt.imprimir_puesto = "Yes";
                receipt.nombre_puesto = ticket.GetCabecera().getPuesto_Nombre();
            }

            //Imprimir los comensales
            if ((ticket.GetCabecera().getComensales() != 0) &&
                    (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "MODELO"),"1"))) {
                receipt.imprimir_comensales = "Yes";
                receipt.comensales = (float) ticket.GetCabecera().getComensales();
            }
            else
                receipt.imprimir_comensales = "No";

            //Imprimir división de cuenta
            if ((ticket.GetCabecera().getDividirEntre() != null) &&
                    (ticket.GetCabecera().getDividirEntre() != 0)) {
                receipt.imprimir_division = "Yes";
                receipt.dividirentre = ticket.GetCabecera().getDividirEntre();
                receipt.importedividir = ticket.GetCabecera().getTotalDividir();
            }
            else  {
                receipt.imprimir_division = "No";
            }

            receipt.label_articulos = cCore.getMasterLanguageString("Artículos:", cCore.LanguageIdPrinter);

            // total_subtotal starts at 0 and is summed from the lines below. Only the first ticket
            // discount's name is used as the label.
            if (ticket.GetDtosTicket().size() > 0) {
                receipt.imprimir_descuento = "Yes";
                receipt.total_subtotal = ticket.GetCabecera().getImporte_Bruto();
                receipt.total_subtotal = 0f;
                receipt.label_descuento = ticket.GetDtosTicket().get(0).getDescuento_Nombre();
            }
            else {
                receipt.imprimir_descuento = "No";
                receipt.total_subtotal = ticket.GetCabecera().getImporte_Bruto();
                receipt.total_subtotal = 0f;
            }

            //Si estamos en SR enviamos el label TRAINING cuando estamos en ese
            if (pBasics.isEquals(gsRegionData.getSelectedRegion(),"18")) {
                if (!cCore._TrainingUsuario) {
                    if (ticket.GetCabecera().getImporte() >= 0)
                        receipt.label_facturaabono = "BTW-KASTICKET:";
                    else
                        receipt.label_facturaabono = "TERUGNAMETICKET:";

                    receipt.trainingticket = "No";
                } else {
                    if (ticket.GetCabecera().getImporte() >= 0)
                        receipt.label_facturaabono = "TRAININGTICKET:";
                    else
                        receipt.label_facturaabono = "TRAINING REFUND:";

                    receipt.trainingticket = "Yes";
                }
            } else {
                // Ticket type "A" gets the credit-note label, and any other type, or null, gets
                // the invoice label.
                if ((ticket.GetCabecera().getTipo() != null) && (ticket.GetCabecera().getTipo().equals("A")))
                    receipt.label_facturaabono = cCore.getMasterLanguageString("Num. Abono:", cCore.LanguageIdPrinter);
                else
                    receipt.label_facturaabono = cCore.getMasterLanguageString("Num. Factura:", cCore.LanguageIdPrinter);
            }

            // IMPPRECIO0 = "S" prints zero-amount lines. The Belgium fiscal engine always forces
            // this.
            String IMPPRECIO0 = gsConfigData.GetConfig("CLNT","PRECIO0");
            if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {
                IMPPRECIO0 = "S";
            }

            // PLU_COUNT counts every non-discarded line that is not type 3, plus one extra for
            // each line with a discount. It is incremented before the zero-price skip, so skipped
            // zero lines still count. Supplements are not counted.
            int PLU_COUNT = 0;

            ArrayList<DtosImp> DTOSIMP = new ArrayList<DtosImp>();

            //Meter las líneas
            synchronized (ticket.lineasLockObject) {
                for (sdTicketLinea TL : ticket.GetLineasTicket()) {
                    //Saltar las líneas descartadas y las de tipo 3
                    if (pBasics.isNotNullAndEquals(TL.getEstado(), "D"))
                        continue;

                    if (pBasics.isNotNullAndEquals(TL.getTipo(), "3"))
                        continue;

                    // The discount grouping is reset for each line. Discount legs can therefore
                    // merge only between a line and its own supplements, never across lines.
                    DTOSIMP.clear();

                    PLU_COUNT++;

                    //Control del precio 0 por configuración
                    if (!pBasics.isEquals(IMPPRECIO0,"S"))
                        if (TL.getImporteTotal() == 0)
                            if ((!pBasics.isEquals("ARBEIDIN", TL.getCodigoArticulo())) && (!pBasics.isEquals("ARBEIDUIT", TL.getCodigoArticulo())))
                                continue;

                    TicketData.ReceiptLegData Leg = receipt.new ReceiptLegData();
                    Leg.Codigo_Articulo = TL.getCodigoArticulo();
                    FillProductLine(Leg);
                    // A per-line name, when set, takes priority over the article name.
                    if (pBasics.isNotNullAndEmpty(TL.getNombre()))
                        Leg.Nombre_Articulo = TL.getNombre();
                    else
                        Leg.Nombre_Articulo = TL.getNombreArticulo();

                    Leg.Unidades = TL.getUnidades();

                    // ImpuestoIncluido = "S" prints tax-inclusive amounts. Any other value prints
                    // the base amounts, and the subtotal is summed on the same basis.
                    if (pBasics.isEquals(ticket.GetCabecera().getImpuestoIncluido(),"S")) {
                        Leg.Precio_Unitario = TL.getImporteArticulo();
                        Leg.Precio_Bruto = TL.getUnidades() * TL.getImporteArticulo();
                        Leg.Precio_Total = TL.getImporteTotal();

                        receipt.total_subtotal = receipt.total_subtotal + TL.getImporteTotal();
                    }
                    else {
                        Leg.Precio_Unitario = TL.ImporteArticuloBase;
                        Leg.Precio_Bruto = TL.getUnidades() * TL.ImporteArticuloBase;
                        Leg.Precio_Total = TL.ImporteTotalBase;

                        receipt.total_subtotal = receipt.total_subtotal + TL.ImporteTotalBase;
                    }

                    // The gross text is blank only when the total equals units times price
                    // exactly. Float.equals compares exact values, so any difference prints the
                    // gross amount.
                    if (TL.getImporteTotal().equals(TL.getUnidades() * TL.getImporteArticulo()))
                        Leg.Texto_Bruto = "";
                    else
                        Leg.Texto_Bruto = cCore.nFormat.format(Leg.Precio_Bruto);

                    // A discounted line adds one more to PLU_COUNT, and its percentage is shown
                    // negated, so 10 prints as -10 followed by "%". The seven spaces keep the
                    // column width when there is no discount.
                    if (!((TL.getPorcentajeDescuento() == null) || (TL.getPorcentajeDescuento() == 0))) {
                        PLU_COUNT++;

                        Leg.imprime_descuento = "Yes";
                        Leg.Porcentaje_Descuento = cCore.percentFormat.format(TL.getPorcentajeDescuento() * -1) + "%";
                    } else {
                        Leg.Porcentaje_Descuento = "       ";
                        Leg.imprime_descuento = "No";
                    }

                    //Devolver las letras de los impuestos
                    AddTaxLetter(TL, Leg);

                    receipt.AddLeg(Leg);

                    //Descuento
                    if (!((TL.getPorcentajeDescuento() == null) || (TL.getPorcentajeDescuento() == 0))) {
                        String CODIMP = null;
                        if (TL.GetImpuestos().size()>0)
                            CODIMP = TL.GetImpuestos().get(0).getImpuesto();

                        TicketData.ReceiptLegData DESCL = null;

                        if (CODIMP != null) {
                            // Each tax code is registered at most once, because an entry is added
                            // only when no match exists.
                            for (DtosImp DI : DTOSIMP) {
                                if (pBasics.isEquals(CODIMP, DI.COD_IMP))
                                    DESCL = DI.LEG_IMP;
                            }
                        }

                        if (DESCL == null) {
                            DESCL = receipt.new ReceiptLegData();
                            DESCL.Codigo_Articulo = "";
                            FillProductLine(DESCL);
                            DESCL.Nombre_Articulo = cCore.getMasterLanguageString("Descuento", cCore.LanguageIdPrinter) + ": (%) " +
                                    cCore.percentFormat.format(TL.getPorcentajeDescuento()) + "%";
                            DESCL.Precio_Unitario = 0f;
                            DESCL.Precio_Total = 0f;
                            DESCL.Precio_Bruto = TL.getImporteTotal() - (TL.getUnidades() * TL.getImporteArticulo());
                            // The discount leg copies the tax letter from the product leg, so
                            // AddTaxLetter must have run on Leg before this step.
                            DESCL.Letra_Impuesto = Leg.Letra_Impuesto;
                            DESCL.Porcentaje_Descuento = "       ";
                            DESCL.imprime_descuento = "No";
                            DESCL.Is_Descuento = "Yes";
                            DESCL.Is_Not_Descuento = "No";

                            if (TL.getImporteTotal().equals(TL.getUnidades() * TL.getImporteArticulo()))
                                DESCL.Texto_Bruto = "";
                            else
                                DESCL.Texto_Bruto = cCore.nFormat.format(DESCL.Precio_Bruto);

                            receipt.AddLeg(DESCL);

                            if (CODIMP != null) {
                                DtosImp DI = new DtosImp();
                                DI.COD_IMP = CODIMP;
                                DI.LEG_IMP = DESCL;
                                DTOSIMP.add(DI);
                            }
                        } else {
                            // A merged leg adds this line's difference to the running gross. Its
                            // name keeps the percentage of the first line that created it.
                            DESCL.Precio_Bruto = DESCL.Precio_Bruto + TL.getImporteTotal() - (TL.getUnidades() * TL.getImporteArticulo());
                            if (TL.getImporteTotal().equals(TL.getUnidades() * TL.getImporteArticulo()))
                                DESCL.Texto_Bruto = "";
                            else
                                DESCL.Texto_Bruto = cCore.nFormat.format(DESCL.Precio_Bruto);
                        }

                    }

                    // Supplements are attached under their parent leg and added to the subtotal on
                    // the same tax basis as the parent.
                    for (sdTicketLinea TSUP : TL.GetSuplementos()) {
                        TicketData.ReceiptSuplementosData Suplemento = receipt.new ReceiptSuplementosData();
                        Suplemento.Codigo_Articulo = TSUP.getCodigoArticulo();
                        Suplemento.Nombre_Articulo = TSUP.getNombreArticulo();
                        Suplemento.Unidades = TSUP.getUnidades();

                        if (pBasics.isEquals(ticket.GetCabecera().getImpuestoIncluido(),"S")) {
                            Suplemento.Precio_Total = TSUP.getImporteTotal();
                            Suplemento.Precio_Unitario = TSUP.getImporteArticulo();
                            Suplemento.Precio_Bruto = TSUP.getUnidades() * TSUP.getImporteArticulo();

                            receipt.total_subtotal = receipt.total_subtotal + TSUP.getImporteTotal();
                        }
                        else {
                            Suplemento.Precio_Total = TSUP.ImporteTotalBase;
                            Suplemento.Precio_Unitario = TSUP.ImporteArticuloBase;
                            Suplemento.Precio_Bruto = TSUP.getUnidades() * TSUP.ImporteArticuloBase;

                            receipt.total_subtotal = receipt.total_subtotal + TSUP.ImporteTotalBase;
                        }

                        //Devolver las letras de los impuestos
                        AddTaxLetter(TSUP, Suplemento);

                        Leg.AddSuplemento(Suplemento);

                        // A supplement's discount can merge into the parent line's discount leg
                        // when the first tax codes match, because the grouping is not reset
                        // between them.
                        if (!((TSUP.getPorcentajeDescuento() == null) || (TSUP.getPorcentajeDescuento() == 0))) {
                            String CODIMP = null;
                            if (TSUP.GetImpuestos().size()>0)
                                CODIMP = TSUP.GetImpuestos().get(0).getImpuesto();

                            TicketData.ReceiptLegData DESCL = null;

                            if (CODIMP != null) {
                                for (DtosImp DI : DTOSIMP) {
                                    if (pBasics.isEquals(CODIMP, DI.COD_IMP))
                                        DESCL = DI.LEG_IMP;
                                }
                            }

                            if (DESCL == null) {
                                DESCL = receipt.new ReceiptLegData();
                                DESCL.Codigo_Articulo = "";
                                FillProductLine(DESCL);
                                DESCL.Nombre_Articulo = cCore.getMasterLanguageString("Descuento", cCore.LanguageIdPrinter) + ": (%) " +
                                        cCore.percentFormat.format(TSUP.getPorcentajeDescuento()) + "%";
                                DESCL.Precio_Unitario = 0f;
                                DESCL.Precio_Total = 0f;
                                DESCL.Precio_Bruto = TSUP.getImporteTotal() - (TSUP.getUnidades() * TSUP.getImporteArticulo());
                                DESCL.Letra_Impuesto = Suplemento.Letra_Impuesto;
                                DESCL.Porcentaje_Descuento = "       ";
                                DESCL.imprime_descuento = "No";
                                DESCL.Is_Descuento = "Yes";
                                DESCL.Is_Not_Descuento = "No";

                                if (TSUP.getImporteTotal().equals(TSUP.getUnidades() * TSUP.getImporteArticulo()))
                                    DESCL.Texto_Bruto = "";
                                else
                                    DESCL.Texto_Bruto = cCore.nFormat.format(DESCL.Precio_Bruto);

                                receipt.AddLeg(DESCL);

                                if (CODIMP != null) {
                                    DtosImp DI = new DtosImp();
                                    DI.COD_IMP = CODIMP;
                                    DI.LEG_IMP = DESCL;
                                    DTOSIMP.add(DI);
                                }
                            } else {
                                DESCL.Precio_Bruto = DESCL.Precio_Bruto + TSUP.getImporteTotal() - (TSUP.getUnidades() * TSUP.getImporteArticulo());
                                if (TSUP.getImporteTotal().equals(TSUP.getUnidades() * TSUP.getImporteArticulo()))
                                    DESCL.Texto_Bruto = "";
                                else
                                    DESCL.Texto_Bruto = cCore.nFormat.format(DESCL.Precio_Bruto);
                            }

                        }
                    }
                }

                //Meter las líneas descartadas
                for (sdTicketLinea TL : ticket.GetLineasTicket()) {
                    //Solo las líneas descartadas
                    if (!pBasics.isNotNullAndEquals(TL.getEstado(), "D"))
                        continue;

                    // Discarded lines are printed only when the region config IMPRIMIR_DESCARTES
                    // is set.
                    if (!gsRegionData.GetConfigBoolean("IMPRIMIR_DESCARTES"))
                        continue;

                    //No imprimir las líneas de tipo 3
                    if (pBasics.isNotNullAndEquals(TL.getTipo(), "3"))
                        continue;

                    // Each discarded line is printed twice: once as entered, then again with units
                    // and total negated. The pair cancels out on paper, neither entry adds to the
                    // subtotal or PLU_COUNT, and neither carries a discount.
                    if (pBasics.isEquals(IMPPRECIO0,"S") || (TL.getImporteTotal() != 0)) {
                        TicketData.ReceiptLegData Leg = receipt.new ReceiptLegData();
                        Leg.Codigo_Articulo = TL.getCodigoArticulo();
                        FillProductLine(Leg);
                        if (pBasics.isNotNullAndEmpty(TL.getNombre()))
                            Leg.Nombre_Articulo = TL.getNombre();
                        else
                            Leg.Nombre_Articulo = TL.getNombreArticulo();

                        Leg.Unidades = TL.getUnidades();
                        if (pBasics.isEquals(ticket.GetCabecera().getImpuestoIncluido(), "S")) {
                            Leg.Precio_Unitario = TL.getImporteArticulo();
                            Leg.Precio_Bruto = Leg.Unidades * TL.getImporteArticulo();
                            Leg.Precio_Total = TL.getImporteTotal();
                        } else {
                            Leg.Precio_Unitario = TL.ImporteArticuloBase;
                            Leg.Precio_Bruto = Leg.Unidades * TL.ImporteArticuloBase;
                            Leg.Precio_Total = TL.ImporteTotalBase;
                        }
                        if (TL.getImporteTotal().equals(TL.getUnidades() * TL.getImporteArticulo()))
                            Leg.Texto_Bruto = "";
                        else
                            Leg.Texto_Bruto = "";

                        Leg.Porcentaje_Descuento = "       ";
                        Leg.imprime_descuento = "No";

                        //Devolver las letras de las impuestos
                        AddTaxLetter(TL, Leg);

                        receipt.AddLeg(Leg);
                        for (sdTicketLinea TSUP : TL.GetSuplementos()) {
                            TicketData.ReceiptSuplementosData Suplemento = receipt.new ReceiptSuplementosData();
                            Suplemento.Codigo_Articulo = TSUP.getCodigoArticulo();
                            Suplemento.Nombre_Articulo = TSUP.getNombreArticulo();
                            Suplemento.Unidades = TSUP.getUnidades();

                            if (pBasics.isEquals(ticket.GetCabecera().getImpuestoIncluido(), "S")) {
                                Suplemento.Precio_Total = TSUP.getImporteTotal();
                                Suplemento.Precio_Unitario = TSUP.getImporteArticulo();
                                Suplemento.Precio_Bruto = TSUP.getUnidades() * TSUP.getImporteArticulo();
                            } else {
                                Suplemento.Precio_Total = TSUP.ImporteTotalBase;
                                Suplemento.Precio_Unitario = TSUP.ImporteArticuloBase;
                                Suplemento.Precio_Bruto = TSUP.getUnidades() * TSUP.ImporteArticuloBase;
                            }

                            //Devolver las letras de las impuestos
                            AddTaxLetter(TSUP, Suplemento);

                            Leg.AddSuplemento(Suplemento);
                        }
                    }

                    if (pBasics.isEquals(IMPPRECIO0,"S") || (TL.getImporteTotal() != 0)) {
                        TicketData.ReceiptLegData Leg = receipt.new ReceiptLegData();
                        Leg.Codigo_Articulo = TL.getCodigoArticulo();
                        FillProductLine(Leg);
                        if (pBasics.isNotNullAndEmpty(TL.getNombre()))
                            Leg.Nombre_Articulo = TL.getNombre();
                        else
                            Leg.Nombre_Articulo = TL.getNombreArticulo();

                        Leg.Unidades = -TL.getUnidades();
                        if (pBasics.isEquals(ticket.GetCabecera().getImpuestoIncluido(), "S")) {
                            Leg.Precio_Unitario = TL.getImporteArticulo();
                            Leg.Precio_Bruto = Leg.Unidades * TL.getImporteArticulo();
                            Leg.Precio_Total = -TL.getImporteTotal();
                        } else {
                            Leg.Precio_Unitario = TL.ImporteArticuloBase;
                            Leg.Precio_Bruto = Leg.Unidades * TL.ImporteArticuloBase;
                            Leg.Precio_Total = -TL.ImporteTotalBase;
                        }
                        if (TL.getImporteTotal().equals(TL.getUnidades() * TL.getImporteArticulo()))
                            Leg.Texto_Bruto = "";
                        else
                            Leg.Texto_Bruto = "";

                        Leg.Porcentaje_Descuento = "       ";
                        Leg.imprime_descuento = "No";

                        //Devolver las letras de las impuestos
                        AddTaxLetter(TL, Leg);

                        receipt.AddLeg(Leg);
                        for (sdTicketLinea TSUP : TL.GetSuplementos()) {
                            TicketData.ReceiptSuplementosData Suplemento = receipt.new ReceiptSuplementosData();
                            Suplemento.Codigo_Articulo = TSUP.getCodigoArticulo();
                            Suplemento.Nombre_Articulo = TSUP.getNombreArticulo();
                            Suplemento.Unidades = -TSUP.getUnidades();

                            if (pBasics.isEquals(ticket.GetCabecera().getImpuestoIncluido(), "S")) {
                                Suplemento.Precio_Total = TSUP.getImporteTotal();
                                Suplemento.Precio_Unitario = TSUP.getImporteArticulo();
                                Suplemento.Precio_Bruto = TSUP.getUnidades() * TSUP.getImporteArticulo();
                            } else {
                                Suplemento.Precio_Total = TSUP.ImporteTotalBase;
                                Suplemento.Precio_Unitario = TSUP.ImporteArticuloBase;
                                Suplemento.Precio_Bruto = TSUP.getUnidades() * TSUP.ImporteArticuloBase;
                            }

                            //Devolver las letras de las impuestos
                            AddTaxLetter(TSUP, Suplemento);

                            Leg.AddSuplemento(Suplemento);
                        }
                    }
                }
            }

            //Total del ticket
            receipt.Total = ticket.GetCabecera().getImporte();

            synchronized (ticket.descuentosLockObject) {
                //Obtener el total de descuentos
                if (ticket.GetDtosTicket().size() > 0) {
                    // With tax included, the discount comes straight from the header. Otherwise it
                    // is derived. subtotal_con_descuento is computed before the sign flip, so it
                    // is the subtotal minus a positive discount.
                    if (pBasics.isEquals(ticket.GetCabecera().getImpuestoIncluido(),"S")) {
                        receipt.total_descuento = ticket.GetCabecera().getImporte_Descuentos();
                        receipt.total_subtotal_con_descuento = receipt.total_subtotal - receipt.total_descuento;
                    }
                    else {
                        // Derived discount example: subtotal 100, total with taxes 99, taxes 9
                        // gives 100 - (99 - 9) = 10. That makes subtotal_con_descuento 90 and
                        // total_descuento -10 after the flip.
                        Float TOTALTICKETCONIMPUESTOS = ticket.GetCabecera().getImporte();
                        Float TOTALIMPUESTOS = 0f;
                        for (sdTicketImpuesto TI : ticket.GetImpuestosTicket()) {
                            if (pBasics.isEquals(TI.getTipo(),"N")) {
                                if (pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(),"1"))
                                    TOTALIMPUESTOS = TOTALIMPUESTOS + TI.getCuota();
                                if (pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(),"3"))
                                    TOTALIMPUESTOS = TOTALIMPUESTOS + TI.getCuota() + TI.getRecargo();
                            }
                            if ((pBasics.isEquals(TI.getTipo(),"I")) || (pBasics.isEquals(TI.getTipo(),"F"))) {
                                if ((pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(),"1")) ||
                                        (pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(),"3")))
                                    TOTALIMPUESTOS = TOTALIMPUESTOS + TI.getCuota();
                            }
                        }

                        receipt.total_descuento = (receipt.total_subtotal - (TOTALTICKETCONIMPUESTOS - TOTALIMPUESTOS));
                        receipt.total_subtotal_con_descuento = receipt.total_subtotal - receipt.total_descuento;
                    }

                    receipt.total_descuento = receipt.total_descuento * -1;
                } else {
                    receipt.total_descuento = 0f;
                    receipt.total_subtotal_con_descuento = receipt.total_subtotal - receipt.total_descuento;
                }
            }

            if (pBasics.isEquals(gsConfigData.GetConfig("CLNT","TIPS_ACTIVATED"),"S"))
                receipt.ISTIPENABLED = "Yes";
            else
                receipt.ISTIPENABLED = "No";

            Float ENTREGADO = new Float(0);
            Boolean HAYTIPS = false;
            synchronized (ticket.pagosLockObject) {
                for (sdTicketPago TP : ticket.GetPagosTicket()) {
                    // Only payments in state A or T are counted. A null state throws here, because
                    // equals is called on it.
                    if (!(TP.getEstado().equals("A") || TP.getEstado().equals("T")))
                        continue;

                    // Payment media of type "P" are tips and go to tips_ammount. Every other
                    // medium counts as tendered money.
                    if (!pBasics.isEquals(cTicket.getTipoMedio(TP.getMedioPago()),"P")) {
                        ENTREGADO = ENTREGADO + TP.getImporte();
                    } else {
                        receipt.tips_ammount = receipt.tips_ammount + TP.getImporte();
                        receipt.tips_name = cTicket.getNombreMedio(TP.getMedioPago());

                        // In automatic tip mode the percentage is appended to the tip name only
                        // when the tip equals Importe × percentage / 100 exactly. For example,
                        // 50.00 at 10 gives 5.00. A missing or non-numeric TIPS_PORCENTAJE throws
                        // out of this method, because Float.valueOf sits outside the try.
                        if (pBasics.isEquals(gsConfigData.GetConfig("CLNT","TIPS_MANUALAUTO"),"A")) {
                            String PORCENTAJE_ANTERIOR = gsConfigData.GetConfig("CLNT","TIPS_PORCENTAJE");
                            Float F1 = ticket.GetCabecera().getImporte();
                            Float F2 = Float.valueOf(PORCENTAJE_ANTERIOR);
                            Float F3 = (F1*F2)/100;

                            try {
                                if (receipt.tips_ammount.floatValue()==F3.floatValue())
                                    receipt.tips_name = receipt.tips_name + " " + PORCENTAJE_ANTERIOR + "%";
                            } catch (Exception ignore) {}
                        }

                        HAYTIPS = true;
                    }
                }
            }

            // A null or zero print count marks the first print.
            if (ticket.GetCabecera().getNumImpresiones() == null) {
                receipt.ISPRIMERAIMPRESION = "Yes";
                receipt.ISNOTPRIMERAIMPRESION = "No";
            }
            else {
                if (ticket.GetCabecera().getNumImpresiones() == 0) {
                    receipt.ISPRIMERAIMPRESION = "Yes";
                    receipt.ISNOTPRIMERAIMPRESION = "No";
                }
                else {
                    receipt.ISPRIMERAIMPRESION = "No";
                    receipt.ISNOTPRIMERAIMPRESION = "Yes";
                }
            }

            //BÉLGICA
            if (cCore.fiscalEngineRunning == cCore.FISCAL_ENGINES.Belgium) {
                receipt.imprimir_ss_empleado = "Yes";
                receipt.ss_puesto = cTicket.getSSOCUsuario(ticket.GetCabecera().getUsuarioCobro());
                receipt.plu_count = "";
                receipt.be_signature = "";

                try { receipt.Fecha = pBasics.getStringFromDateDDMMYYYY(pBasics.getDateFromField(ticket.GetCabecera().getFechaCobro())); } catch (Exception ee) { receipt.Fecha = pBasics.getStringFromDateDDMMYYYY(new Date());};
                try { receipt.Hora = pBasics.getStringFromTimeHHMMSS(pBasics.getDateFromField(ticket.GetCabecera().getFechaCobro())); } catch (Exception ee) { receipt.Hora = pBasics.getStringFromTimeHHMMSS(new Date());};

                synchronized (ticket.infoextraLockObject) {
                    for(sdTicketInfoExtra TIE1 : ticket.GetInfoExtraTicket()) {
                        if (pBasics.isEquals(TIE1.getClase(), "FB_SIGNATURE"))
                            receipt.be_signature = TIE1.getValor();
                        // Only the last 8 characters of the PLU hash are printed, so a
                        // 40-character hash shows its final 8. A null hash prints empty.
                        if (pBasics.isEquals(TIE1.getClase(), "PLU_HASH")) {
                            String HASH = TIE1.getValor();
                            if (HASH != null) {
                                if (HASH.length() > 8)
                                    receipt.plu_hash = HASH.substring(HASH.length() - 8);
                                else
                                    receipt.plu_hash = HASH;
                            }
                            else
                                receipt.plu_hash = "";
                        }
                        // BFB_DATE is parsed as yyyyMMdd and BFB_TIME as HHmmss. A value that does
                        // not parse is printed as stored.
                        if (pBasics.isEquals(TIE1.getClase(), "BFB_DATE")) {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                            Date dd = new Date();
                            dd = null;
                            try {
                                dd = sdf.parse(TIE1.getValor());
                            } catch (ParseException ignored) { }
                            if (dd != null)
                                receipt.be_date = pBasics.getStringFromDateDDMMYYYY(dd);
                            else
                                receipt.be_date = TIE1.getValor();
                        }
                        if (pBasics.isEquals(TIE1.getClase(), "BFB_TIME")) {
                            SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
                            Date dd = new Date();
                            dd = null;
                            try {
                                dd = sdf.parse(TIE1.getValor());
                            } catch (ParseException ignored) { }
                            if (dd != null)
                                receipt.be_time = pBasics.getStringFromTimeHHMMSS(dd);
                            else
                                receipt.be_time = TIE1.getValor();
                        }
                        if (pBasics.isEquals(TIE1.getClase(), "BFB_VCSTICKETCOUNTER"))
                            receipt.be_numticket = TIE1.getValor();
                        if (pBasics.isEquals(TIE1.getClase(), "BFB_VCSTICKETCOUNTERTOTAL"))
                            receipt.be_totaltickets = TIE1.getValor();
                        if (pBasics.isEquals(TIE1.getClase(), "BFB_PRODUCTIONNUMBER"))
                            receipt.br_controlemodule = TIE1.getValor();
                        if (pBasics.isEquals(TIE1.getClase(), "BFB_VCSIDENTIFICATION"))
                            receipt.br_vatsigningcard = TIE1.getValor();
                    }
                }

                receipt.br_serialnumber = cTicket.CompoundBelgiumSerialNumber();
                // The kind of ticket is NS or NR for normal use and TS or TR in training, split by
                // the sign of Importe. Zero counts as a sale.
                if (!cCore._TrainingUsuario) {
                    if (ticket.GetCabecera().getImporte() >= 0)
                        receipt.br_kindofticket = "NS";
                    else
                        receipt.br_kindofticket = "NR";
                }
                else {
                    if (ticket.GetCabecera().getImporte() >= 0)
                        receipt.br_kindofticket = "TS";
                    else
                        receipt.br_kindofticket = "TR";
                }
                receipt.br_sioversion = cTicket.GetVersion();

                //Count de las líneas no descartadas
                receipt.plu_count = String.valueOf(PLU_COUNT);

                // Missing or non-numeric counters print as 0. For example, "12" and "340" give
                // "12/340", and a missing total gives "12/0".
                int _count = 0;
                try {
                    _count = Integer.parseInt(receipt.be_numticket);
                } catch (Exception ignored) {}

                int _total = 0;
                try {
                    _total = Integer.parseInt(receipt.be_totaltickets);
                } catch (Exception ignored) {}

                DecimalFormat DF = new DecimalFormat("0", psCommon.siodroidDecimalFormatSymbols);
                String FINAL = DF.format(_count) + "/" + DF.format(_total);
                receipt.br_num_plus_total_tickets = FINAL;
            }
            else {
                receipt.imprimir_ss_empleado = "No";
            }

            // German work-meal data counts as filled only when all four parameters exist.
            // Otherwise just the flags are set.
            if (pBasics.isEquals("GERMW",ticket.GetCabecera().getTipoTicket())) {
                receipt.ISGERMANWORK = "Yes";
                receipt.ISNOTGERMANWORK = "No";
                if ((ticket.GetInfoExtraTicket("GERMAN_PARAM1_DATA")!= null) &&
                        (ticket.GetInfoExtraTicket("GERMAN_PARAM2_DATA")!= null) &&
                        (ticket.GetInfoExtraTicket("GERMAN_PARAM3_DATA")!= null) &&
                        (ticket.GetInfoExtraTicket("GERMAN_PARAM4_DATA")!= null)) {
                    receipt.ISGERMANWORKFILLED = "Yes";
                    receipt.ISNOTGERMANWORKFILLED = "No";
                    //Tratamiento de los caption
                    String VALOR, C1, C2, C3, C4, C5;

                    // An empty caption is replaced by the translated default and written back to
                    // config, so a preview also stores these defaults. The non-German branch does
                    // the same.
                    VALOR = gsConfigData.GetConfig("CAJA", "FSC_TAX_GER_CAPTION1");
                    if (!pBasics.isNotNullAndEmpty(VALOR)) {
                        VALOR = psCommon.getMasterLanguageString("BewirtetePersonen");
                        gsConfigData.SetConfig("CAJA", "FSC_TAX_GER_CAPTION1", VALOR);
                    }
                    C1 = VALOR;

                    VALOR = gsConfigData.GetConfig("CAJA", "FSC_TAX_GER_CAPTION2");
                    if (!pBasics.isNotNullAndEmpty(VALOR)) {
                        VALOR = psCommon.getMasterLanguageString("AnlassderBewirtung");
                        gsConfigData.SetConfig("CAJA", "FSC_TAX_GER_CAPTION2", VALOR);
                    }
                    C2 = VALOR;

                    VALOR = gsConfigData.GetConfig("CAJA", "FSC_TAX_GER_CAPTION3");
                    if (!pBasics.isNotNullAndEmpty(VALOR)) {
                        VALOR = psCommon.getMasterLanguageString("HohederAufwendung");
                        gsConfigData.SetConfig("CAJA", "FSC_TAX_GER_CAPTION3", VALOR);
                    }
                    C3 = VALOR;

                    VALOR = gsConfigData.GetConfig("CAJA", "FSC_TAX_GER_CAPTION4");
                    if (!pBasics.isNotNullAndEmpty(VALOR)) {
                        VALOR = psCommon.getMasterLanguageString("bBirtgimRestaurant");
                        gsConfigData.SetConfig("CAJA", "FSC_TAX_GER_CAPTION4", VALOR);
                    }
                    C4 = VALOR;

                    VALOR = gsConfigData.GetConfig("CAJA", "FSC_TAX_GER_CAPTION5");
                    if (!pBasics.isNotNullAndEmpty(VALOR)) {
                        VALOR = psCommon.getMasterLanguageString("inanderenFallen");
                        gsConfigData.SetConfig("CAJA", "FSC_TAX_GER_CAPTION5", VALOR);
                    }
                    C5 = VALOR;

                    receipt.germanwork_caption_param1 = C1;
                    receipt.germanwork_caption_param2 = C2;
                    receipt.germanwork_caption_param3 = C3;
                    receipt.germanwork_caption_param4 = C4;
                    receipt.germanwork_caption_param5 = C5;

                    String[] ss, ss1;
                    // Each parameter value is wrapped at 39 characters, one receipt line per
                    // piece.
                    int MAXL = 39;
                    ss = ss1 = pBasics.SplitIntoLines(ticket.GetInfoExtraTicket("GERMAN_PARAM1_DATA").getValor(), MAXL);
                    for (String A : ss1) {
                        receipt.addGermanWork_param1(A);
                    }
                    ss = ss1 = pBasics.SplitIntoLines(ticket.GetInfoExtraTicket("GERMAN_PARAM2_DATA").getValor(), MAXL);
                    for (String A : ss1) {
                        receipt.addGermanWork_param2(A);
                    }
                    ss = ss1 = pBasics.SplitIntoLines(ticket.GetInfoExtraTicket("GERMAN_PARAM3_DATA").getValor(), MAXL);
                    for (String A : ss1) {
                        receipt.addGermanWork_param3(A);
                    }
                    ss = ss1 = pBasics.SplitIntoLines(ticket.GetInfoExtraTicket("GERMAN_PARAM4_DATA").getValor(), MAXL);
                    for (String A : ss1) {
                        receipt.addGermanWork_param4(A);
                    }
                }
                else {
                    receipt.ISGERMANWORKFILLED = "No";
                    receipt.ISNOTGERMANWORKFILLED = "Yes";
                }
            }
            else {
                //Tratamiento de los caption
                String VALOR, C1, C2, C3, C4, C5;

                VALOR = gsConfigData.GetConfig("CAJA","FSC_TAX_GER_CAPTION1");
                if (!pBasics.isNotNullAndEmpty(VALOR)) {
                    VALOR = psCommon.getMasterLanguageString("BewirtetePersonen");
                    gsConfigData.SetConfig("CAJA","FSC_TAX_GER_CAPTION1",VALOR);
                }
                C1 = VALOR;

                VALOR = gsConfigData.GetConfig("CAJA","FSC_TAX_GER_CAPTION2");
                if (!pBasics.isNotNullAndEmpty(VALOR)) {
                    VALOR = psCommon.getMasterLanguageString("AnlassderBewirtung");
                    gsConfigData.SetConfig("CAJA","FSC_TAX_GER_CAPTION2",VALOR);
                }
                C2 = VALOR;

                VALOR = gsConfigData.GetConfig("CAJA","FSC_TAX_GER_CAPTION3");
                if (!pBasics.isNotNullAndEmpty(VALOR)) {
                    VALOR = psCommon.getMasterLanguageString("HohederAufwendung");
                    gsConfigData.SetConfig("CAJA","FSC_TAX_GER_CAPTION3",VALOR);
                }
                C3 = VALOR;

                VALOR = gsConfigData.GetConfig("CAJA","FSC_TAX_GER_CAPTION4");
                if (!pBasics.isNotNullAndEmpty(VALOR)) {
                    VALOR = psCommon.getMasterLanguageString("bBirtgimRestaurant");
                    gsConfigData.SetConfig("CAJA","FSC_TAX_GER_CAPTION4",VALOR);
                }
                C4 = VALOR;

                VALOR = gsConfigData.GetConfig("CAJA","FSC_TAX_GER_CAPTION5");
                if (!pBasics.isNotNullAndEmpty(VALOR)) {
                    VALOR = psCommon.getMasterLanguageString("inanderenFallen");
                    gsConfigData.SetConfig("CAJA","FSC_TAX_GER_CAPTION5",VALOR);
                }
                C5 = VALOR;

                receipt.germanwork_caption_param1 = C1;
                receipt.germanwork_caption_param2 = C2;
                receipt.germanwork_caption_param3 = C3;
                receipt.germanwork_caption_param4 = C4;
                receipt.germanwork_caption_param5 = C5;

                receipt.ISGERMANWORK = "No";
                receipt.ISNOTGERMANWORK = "Yes";
            }

            if (HAYTIPS) {
                receipt.ISTIPENTERED = "Yes";
                receipt.ISTIPNOTENTERED = "No";
            }
            else {
                receipt.ISTIPENTERED = "No";
                receipt.ISTIPNOTENTERED = "Yes";
                // With no tip payment, the tip label falls back to the generic translated
                // "Propina".
                receipt.tips_name = cCore.getMasterLanguageString("Propina");
            }

            receipt.total_entregado = ENTREGADO;
            // Tips are added on top of the header total, and tendered money excludes tips.
            receipt.total_with_tips = receipt.Total + receipt.tips_ammount;
            receipt.total_cambio = cTicket.CalcularCambio(ticket);

            //Impuestos
            double decn = cCore.pow(10.0,cCore.currencyDecimals);
            synchronized (ticket.impuestosTicketLockObject) {
                for (sdTicketImpuesto TI : ticket.GetImpuestosTicket()) {
                    // Type N rows print as plain VAT under TipoImpuesto "1", and with the
                    // surcharge percentage and amount under "3". TipoImpuesto "2" prints no rows.
                    if ((pBasics.isEquals(TI.getTipo(),"N"))) {
                        if (pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(), "1")) {
                            TicketData.ReceiptImpData Leg = receipt.new ReceiptImpData();
                            Leg.base_imponible = pBasics.round(TI.getBase_Imponible(),decn);
                            Leg.porcentaje = cCore.percentFormat3dec.format(TI.getPorcentaje()) + "%";
                            Leg.cuota_impuesto = pBasics.round(TI.getCuota(),decn);
                            Leg.nombre_impuesto = cTicket.GetNombreImpuesto(TI.getCodigo_Impuesto());
                            Leg.RECARGOPRESENT = "No";

                            receipt.AddImp(Leg);
                        }

                        if (pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(), "2")) {
                        }

                        if (pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(),"3")) {
                            TicketData.ReceiptImpData Leg = receipt.new ReceiptImpData();
                            Leg.base_imponible = pBasics.round(TI.getBase_Imponible(),decn);
                            Leg.porcentaje = cCore.percentFormat3dec.format(TI.getPorcentaje()) + "%";
                            Leg.cuota_impuesto = pBasics.round(TI.getCuota(),decn);
                            Leg.nombre_impuesto = cTicket.GetNombreImpuesto(TI.getCodigo_Impuesto());
                            Leg.RECARGOPRESENT = "Yes";
                            Leg.porcentaje_recargo = cCore.percentFormat3dec.format(TI.getPorcentajeRECARGO()) + "%";
                            Leg.recargo_impuesto = pBasics.round(TI.getRecargo(),decn);

                            receipt.AddImp(Leg);
                        }
                    }
                    if ((pBasics.isEquals(TI.getTipo(),"I")) || (pBasics.isEquals(TI.getTipo(),"F"))) {
                        if ((pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(),"1")) ||
                                (pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(),"3"))) {
                            TicketData.ReceiptImpData Leg = receipt.new ReceiptImpData();
                            Leg.base_imponible = TI.getBase_Imponible();
                            Leg.porcentaje = cCore.percentFormat4dec.format(TI.getImpuestoLineal());
                            Leg.cuota_impuesto = TI.getCuota();
                            Leg.nombre_impuesto = cTicket.GetNombreImpuesto(TI.getCodigo_Impuesto());
                            Leg.RECARGOPRESENT = "No";

                            receipt.AddImp(Leg);
                        }
                        if (pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(),"2")) {
                        }
                    }

                    // AddTaxDto runs for every tax row that is reached, whatever its type.
                    AddTaxDto(TI,receipt);
                }
            }

            //Medios de Pago
            synchronized (ticket.pagosLockObject) {
                // This second pass over payments builds the tender list. Tips are left out, since
                // they are shown separately.
                for (sdTicketPago TP : ticket.GetPagosTicket()) {
                    if (!(TP.getEstado().equals("A") || TP.getEstado().equals("T")))
                        continue;

                    if (!pBasics.isEquals(cTicket.getTipoMedio(TP.getMedioPago()),"P")) {
                        TicketData.ReceiptEntData Leg = receipt.new ReceiptEntData();
                        Leg.medio_pago = TP.getMedioPago_Nombre();
                        Leg.importe = TP.getImporte();
                        receipt.AddEnt(Leg);
                    }
                }
            }

            //Cargar los pies
            if (CurrentEmpresa != null) {
                for (String sPIE : pBasics.StringToArrayList(CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("PieLibre")))) {
                    receipt.AddPie(sPIE);
                }
            } else {
                //añadir un pie
                TicketData.ReceiptPieData Pie = receipt.new ReceiptPieData();
                Pie.texto = cCore.getMasterLanguageString("Gracias por su Compra",cCore.LanguageIdPrinter);
                receipt.AddPie(Pie);
            }

            //Cliente
            if (pBasics.isNotNullAndEmpty(ticket.GetCabecera().getCliente())) {
                // A client code that finds no client still prints the client block, filled with
                // placeholder values.
                ContentValues CLIENTE = cTicket.GetClienteByCodigo(ticket.GetCabecera().getCliente());
                receipt.imprimir_cliente = "Yes";
                receipt.no_imprimir_cliente = "No";
                if (CLIENTE != null) {
                    receipt.nombre_cliente = CLIENTE.getAsString("Nombre");
                    receipt.direccion_cliente = CLIENTE.getAsString("Direccion");
                    receipt.poblacion_cliente = CLIENTE.getAsString("Poblacion");
                    receipt.cpostal_cliente = CLIENTE.getAsString("CPostal");
                    receipt.provincia_cliente = CLIENTE.getAsString("Provincia");
                    receipt.nif_cliente = CLIENTE.getAsString("NIF");
                    receipt.nif2_cliente = CLIENTE.getAsString("NIF2");
                    receipt.telefono_cliente = CLIENTE.getAsString("Telefono");

                    if (!pBasics.isNotNullAndEmpty(CLIENTE.getAsString("NIF2"))) {
                        receipt.is_nif2_cliente = "No";
                        receipt.isnot_nif2_cliente = "Yes";
                    } else {
                        receipt.is_nif2_cliente = "Yes";
                        receipt.isnot_nif2_cliente = "No";
                    }
                }
                else {
                    receipt.nombre_cliente = cCore.getMasterLanguageString("NOMBRE_DEL_CLIENTE");
                    receipt.direccion_cliente = cCore.getMasterLanguageString("DIRECCION_DEL_CLIENTE");
                    receipt.poblacion_cliente = cCore.getMasterLanguageString("POBLACION_DEL_CLIENTE");
                    receipt.cpostal_cliente = "00000";
                    receipt.provincia_cliente = cCore.getMasterLanguageString("PROVINCIA_DEL_CLIENTE");
                    receipt.nif_cliente = "000000000";
                    receipt.nif2_cliente = "";
                    receipt.telefono_cliente = "000000000";

                    receipt.is_nif2_cliente = "No";
                    receipt.isnot_nif2_cliente = "Yes";
                }
            }
            else {
                receipt.imprimir_cliente = "No";
                receipt.no_imprimir_cliente = "Yes";
                receipt.is_nif2_cliente = "No";
                receipt.isnot_nif2_cliente = "Yes";
            }

            //Traducir el is_factura para el caso de REPUBLICA DE PERU
            if (pBasics.isEquals(gsRegionData.getSelectedRegion(),"23")) {
                if ((ticket.GetCabecera().getTipo() != null) && (ticket.GetCabecera().getTipo().equals("A")))
                    receipt.label_facturaabono = cCore.getMasterLanguageString("Num. Abono:", cCore.LanguageIdPrinter);
                else {
                    if ((pBasics.isEqualsIgnoreCase("YES", receipt.imprimir_cliente)) &&
                            (pBasics.isEqualsIgnoreCase("YES", receipt.isnot_nif2_cliente)) &&
                            pBasics.isNotNullAndEmpty(receipt.nif_cliente))
                        receipt.label_facturaabono = cCore.getMasterLanguageString("PERU_TICKET_FACTURA", cCore.LanguageIdPrinter);
                    else
                        receipt.label_facturaabono = cCore.getMasterLanguageString("PERU_TICKET_BOLETA", cCore.LanguageIdPrinter);
                }
            }

            //Logotipo de cabecera y pie
            receipt.MUSTPRINTLOGOTIPOCABECERA = "No";
            receipt.MUSTNOTPRINTLOGOTIPOCABECERA = "Yes";
            receipt.MUSTPRINTLOGOTIPOPIE = "No";
            receipt.MUSTNOTPRINTLOGOTIPOPIE = "Yes";

            if (cCacheTarifa.GetTarifaIVAINCLUIDO(ticket.GetCabecera().getTarifa())) {
                receipt.ISIVAINCLUIDO = "Yes";
                receipt.ISNOTIVAINCLUIDO = "No";
            }
            else {
                receipt.ISIVAINCLUIDO = "No";
                receipt.ISNOTIVAINCLUIDO = "Yes";
            }

            // Local data is applied after every other field has been set.
            FillTicketWithLocalData(receipt, ticket);

            // Create the CustomViewEngine object and set the receipt data.
            CustomViewEngine Engine = new CustomViewEngine();
            Engine.setDataToPrint(receipt);

            // Print the receipt
            ArrayList<com.zenvatix.siobase.components.viewlib.TemplateManager.TemplateCreatedItem> tCIL = Engine.Print(templateManager, "ES", PruebaReceipt);

            // The company connection is closed only after the footer step, because CurrentEmpresa
            // is read up to that point.
            if (gds_Empresa != null) {
                gds_Empresa.CloseDataConnection();
                gds_Empresa.Destroy();
            }

            return tCIL;
        }

        /**
         * Stores the configured fiscal values as extra info on the ticket, so the receipt later
         * prints what was stored rather than whatever the config says at print time. Regions other
         * than "25" and "6" leave the ticket untouched.
         */
        public void FillFiscalInformation(sdTicket ticket) {
            String REGION = gsRegionData.getSelectedRegion();

            if (pBasics.isEquals("25", REGION)) {

                String VALOR = gsConfigData.GetConfig("CLNT", "FSC_TAX_HONDURAS_CAI");
                ticket.SetInfoExtraTicket("HONDURAS_CAI", VALOR);

                String s = gsConfigData.GetConfig("CLNT", "FSC_TAX_HONDURAS_FECMAX");
                try {
                    // Any failure while reading or formatting the configured limit date stores the
                    // localized "not set" text instead.
                    ticket.SetInfoExtraTicket("HONDURAS_FECHA_LIMITE", pBasics.getStringFromDate(pBasics.getDateFromField(s)));
                } catch (Exception e) {
                    ticket.SetInfoExtraTicket("HONDURAS_FECHA_LIMITE", psCommon.getMasterLanguageString("HONDURAS_FECHA_NOT_SET"));
                }

                String VALORPREFIJO = gsConfigData.GetConfig("CLNT", "FSC_TAX_HONDURAS_PREFIJO");
                VALOR = gsConfigData.GetConfig("CLNT", "FSC_TAX_HONDURAS_PRIFRA");
                // An invoice number that is missing or not numeric is left as 0, so the range
                // still prints as prefix + "-00000000".
                int NUMFACTURA = 0;
                try {
                    NUMFACTURA = Integer.parseInt(VALOR);
                } catch (Exception e) {
                }
                // The number is padded to at least 8 digits but never cut. Prefix "ABC" with 123
                // gives "ABC-00000123", and 123456789 keeps all nine digits.
                String VALORF = VALORPREFIJO + "-" + new DecimalFormat("00000000").format(NUMFACTURA);
                ticket.SetInfoExtraTicket("HONDURAS_RANGO_DESDE", VALORF);

                VALOR = gsConfigData.GetConfig("CLNT", "FSC_TAX_HONDURAS_ULTFRA");
                NUMFACTURA = 0;
                try {
                    NUMFACTURA = Integer.parseInt(VALOR);
                } catch (Exception e) {
                }
                VALORF = VALORPREFIJO + "-" + new DecimalFormat("00000000").format(NUMFACTURA);
                ticket.SetInfoExtraTicket("HONDURAS_RANGO_HASTA", VALORF);
            }
            
            if (pBasics.isEquals("6", REGION)) {

                String VALOR = gsConfigData.GetConfig("CLNT", "FSC_TAX_COLOMBIA_CAI");
                ticket.SetInfoExtraTicket("COLOMBIA_CAI", VALOR);

                String s = gsConfigData.GetConfig("CLNT", "FSC_TAX_COLOMBIA_FECMAX");
                try {
                    ticket.SetInfoExtraTicket("COLOMBIA_FECHA_LIMITE", pBasics.getStringFromDate(pBasics.getDateFromField(s)));
                } catch (Exception e) {
                    ticket.SetInfoExtraTicket("COLOMBIA_FECHA_LIMITE", psCommon.getMasterLanguageString("COLOMBIA_FECHA_NOT_SET"));
                }

                String VALORPREFIJO = gsConfigData.GetConfig("CLNT", "FSC_TAX_COLOMBIA_PREFIJO");
                VALOR = gsConfigData.GetConfig("CLNT", "FSC_TAX_COLOMBIA_PRIFRA");
                int NUMFACTURA = 0;
                try {
                    NUMFACTURA = Integer.parseInt(VALOR);
                } catch (Exception e) {
                }
                String VALORF = VALORPREFIJO + "-" + new DecimalFormat("00000000").format(NUMFACTURA);
                ticket.SetInfoExtraTicket("COLOMBIA_RANGO_DESDE", VALORF);

                VALOR = gsConfigData.GetConfig("CLNT", "FSC_TAX_COLOMBIA_ULTFRA");
                NUMFACTURA = 0;
                try {
                    NUMFACTURA = Integer.parseInt(VALOR);
                } catch (Exception e) {
                }
                VALORF = VALORPREFIJO + "-" + new DecimalFormat("00000000").format(NUMFACTURA);
                ticket.SetInfoExtraTicket("COLOMBIA_RANGO_HASTA", VALORF);
            }
        }

        /**
         * Copies local, kitchen and fiscal data into the receipt. A null receipt does nothing. For
         * regions "25" and "6", a value already stored on the ticket wins, and config is read only
         * when the ticket is null or lacks that entry.
         */
        public void FillTicketWithLocalData(TicketData receipt, sdTicket ticket) {
            if (receipt != null) {
                // Default used when reading or formatting the kitchen code fails, so the receipt
                // always gets a kitchen number.
                String NCOCINA = "0000000";
                try{
                    NCOCINA = cCore.dFormat.format(ticket.GetCabecera().getCodigoCocina());
                }catch (Exception ce){}
                // The Yes/No flags are always set as opposite pairs, so the print template can
                // test either one.
                if (cCocina.GetKitchenCodeKind() == cCocina.KitchenCodeKindEnum.Full) {
                    receipt.NumCocina = NCOCINA;
                    receipt.ISFULLCODEPRINTING = "Yes";
                    receipt.ISNOTFULLCODEPRINTING = "No";
                }else {
                    // Short mode keeps only the last two characters, so "0000123" prints as "23".
                    // This needs a code of at least two characters.
                    receipt.NumCocina = NCOCINA.substring(NCOCINA.length() - 2);
                    receipt.ISFULLCODEPRINTING = "No";
                    receipt.ISNOTFULLCODEPRINTING = "Yes";
                }

                // The name is printed only when a code is required and the ticket actually has a
                // non-empty value.
                if (cCocina.MustEnterCodeForTenderedTicket() && (pBasics.isNotNullAndEmpty(cCocina.GetKitchenCodeForTenderedTicketValue(ticket)))){
                    receipt.ISNAMED = "Yes";
                    receipt.ISNOTNAMED = "No";
                    receipt.NAMETITLE = cCocina.GetKitchenCodeForTenderedTicketName();
                    receipt.NAMEVALUE = cCocina.GetKitchenCodeForTenderedTicketValue(ticket);
                }else{
                    receipt.ISNAMED = "No";
                    receipt.ISNOTNAMED = "Yes";
                }
                String  mCAJA = gsConfigData.GetConfig("CAJA", "CAJA");
                // A terminal that is null or empty in config prints as "01".
                if (!pBasics.isNotNullAndEmpty(mCAJA)) mCAJA = "01";
                receipt.printterminal = mCAJA;
                final String REGION = gsRegionData.getSelectedRegion();

                // Region "23" reads its two values from the CAJA section, not CLNT.
                if (pBasics.isEquals("23", REGION)){
                    String VALOR;
                    VALOR = gsConfigData.GetConfig("CAJA", "FSC_TAX_PERU_AUTORI");
                    receipt.ExtraParam0=VALOR;
                    VALOR = gsConfigData.GetConfig("CAJA", "FSC_TAX_PERU_REGNO");
                    receipt.ExtraParam1=VALOR;
                }

                if (pBasics.isEquals("25", REGION)){
                    // Each field below falls back to the same config read and formatting as
                    // FillFiscalInformation, so both paths print identical text.
                    if (ticket != null && ticket.GetInfoExtraTicket("HONDURAS_CAI") != null){
                        receipt.HONDURAS_CAI = ticket.GetInfoExtraTicket("HONDURAS_CAI").getValor();
                    }else{
                        String VALOR = gsConfigData.GetConfig("CLNT", "FSC_TAX_HONDURAS_CAI");
                        receipt.HONDURAS_CAI = VALOR;
                    }

                    if (ticket != null && ticket.GetInfoExtraTicket("HONDURAS_FECHA_LIMITE") != null){
                        receipt.HONDURAS_FECHA_LIMITE = ticket.GetInfoExtraTicket("HONDURAS_FECHA_LIMITE").getValor();
                    }else{
                        String VALOR = gsConfigData.GetConfig("CLNT", "FSC_TAX_HONDURAS_FECMAX");
                        try{
                            receipt.HONDURAS_FECHA_LIMITE = pBasics.getStringFromDate(pBasics.getDateFromField(VALOR));
                        }catch (Exception e){
                            receipt.HONDURAS_FECHA_LIMITE = psCommon.getMasterLanguageString("HONDURAS_FECHA_NOT_SET");
                        }
                    }

                    // One prefix is shared by both the start and the end of the range.
                    String VALORPREFIJO = gsConfigData.GetConfig("CLNT", "FSC_TAX_HONDURAS_PREFIJO");

                    if (ticket != null && ticket.GetInfoExtraTicket("HONDURAS_RANGO_DESDE") != null){
                        receipt.HONDURAS_RANGO_DESDE = ticket.GetInfoExtraTicket("HONDURAS_RANGO_DESDE").getValor();
                    }else{
                        String VALOR = gsConfigData.GetConfig("CLNT", "FSC_TAX_HONDURAS_PRIFRA");
                        int NUMFACTURA = 0;
                        try{
                            NUMFACTURA = Integer.parseInt(VALOR);
                        }catch (Exception e){}
                        String VALORF = VALORPREFIJO + "-" + new DecimalFormat("00000000").format(NUMFACTURA);
                        receipt.HONDURAS_RANGO_DESDE = VALORF;
                    }

                    if (ticket != null && ticket.GetInfoExtraTicket("HONDURAS_RANGO_HASTA") != null){
                        receipt.HONDURAS_RANGO_HASTA = ticket.GetInfoExtraTicket("HONDURAS_RANGO_HASTA").getValor();
                    }else{
                        String VALOR = gsConfigData.GetConfig("CLNT", "FSC_TAX_HONDURAS_ULTFRA");
                        int NUMFACTURA = 0;
                        try {
                            NUMFACTURA = Integer.parseInt(VALOR);
                        } catch (Exception e) {
                        }
                        String VALORF = VALORPREFIJO + "-" + new DecimalFormat("00000000").format(NUMFACTURA);
                        receipt.HONDURAS_RANGO_HASTA = VALORF;
                    }

                    String VALOR = gsConfigData.GetConfig("CLNT", "FSC_TAX_HONDURAS_SUCURSAL");
                    if (pBasics.isNotNullAndEmpty(VALOR)){
                        receipt.ISHONDURASSUCURSAL = "Yes";
                        receipt.ISNOTHONDURASSUCURSAL = "No";
                        // Each item of the configured list becomes its own branch line on the
                        // receipt.
                        for (String sCAB : pBasics.StringToArrayList(VALOR)) {
                            receipt.addHONDURAS_SUCURSAL(sCAB);
                        }
                    }else{
                        receipt.ISHONDURASSUCURSAL = "No";
                        receipt.ISNOTHONDURASSUCURSAL = "Yes";
                    }

                    if (ticket != null) {
                        // With 2 currency decimals, dec is 100. The total is rounded by this
                        // factor before being spelled out.
                        double dec = cCore.pow(10.0, cCore.currencyDecimals);
                        Float T = ticket.GetCabecera().getImporte();
                        // The rounded total is written in Spanish words with "LEMPIRAS" as the
                        // currency word.
                        String R = pNumberToLetterSpanish.convertNumberToLetter(cCore.round(T, dec).floatValue(), "LEMPIRAS");
                        if (R != null) {
                            // Line width depends on the printer paper size
                            int MAXL = 39;
                            // Width stays 39 when no printer is loaded or the paper size is
                            // neither 2 nor 3 inches.
                            if (dDevices.LoadDevicePRT() != null) {
                                dDevices.LoadDevicePRT();
                                switch (gsDevicePRT.SizeInInches(dDevices.LoadDevicePRT())) {
                                    case 2:
                                        MAXL = 30;
                                        break;
                                    case 3:
                                        MAXL = 39;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // The wording is wrapped to the paper width, and each piece is added
                            // as a separate total-text line.
                            String[] LINES = pBasics.SplitIntoLines(R, MAXL);
                            for (String A : LINES) {
                                receipt.addTotaltickettexto(A);
                            }
                        }
                    }
                }


                // Region "6" fills the same kind of fields as region "25", but has no amount in
                // words.
                if (pBasics.isEquals("6", REGION)){
                    if (ticket != null && ticket.GetInfoExtraTicket("COLOMBIA_CAI") != null){
                        receipt.COLOMBIA_CAI = ticket.GetInfoExtraTicket("COLOMBIA_CAI").getValor();
                    }else{
                        String VALOR = gsConfigData.GetConfig("CLNT", "FSC_TAX_COLOMBIA_CAI");
                        receipt.COLOMBIA_CAI = VALOR;
                    }

                    if (ticket != null && ticket.GetInfoExtraTicket("COLOMBIA_FECHA_LIMITE") != null){
                        receipt.COLOMBIA_FECHA_LIMITE = ticket.GetInfoExtraTicket("COLOMBIA_FECHA_LIMITE").getValor();
                    }else{
                        String VALOR = gsConfigData.GetConfig("CLNT", "FSC_TAX_COLOMBIA_FECMAX");
                        try{
                            receipt.COLOMBIA_FECHA_LIMITE = pBasics.getStringFromDate(pBasics.getDateFromField(VALOR));
                        }catch (Exception e){
                            receipt.COLOMBIA_FECHA_LIMITE = psCommon.getMasterLanguageString("COLOMBIA_FECHA_NOT_SET");
                        }
                    }

                    String VALORPREFIJO = gsConfigData.GetConfig("CLNT", "FSC_TAX_COLOMBIA_PREFIJO");

                    if (ticket != null && ticket.GetInfoExtraTicket("COLOMBIA_RANGO_DESDE") != null){
                        receipt.COLOMBIA_RANGO_DESDE = ticket.GetInfoExtraTicket("COLOMBIA_RANGO_DESDE").getValor();
                    }else{
                        String VALOR = gsConfigData.GetConfig("CLNT", "FSC_TAX_COLOMBIA_PRIFRA");
                        int NUMFACTURA = 0;
                        try{
                            NUMFACTURA = Integer.parseInt(VALOR);
                        }catch (Exception e){}
                        String VALORF = VALORPREFIJO + "-" + new DecimalFormat("00000000").format(NUMFACTURA);
                        receipt.COLOMBIA_RANGO_DESDE = VALORF;
                    }

                    if (ticket != null && ticket.GetInfoExtraTicket("COLOMBIA_RANGO_HASTA") != null){
                        receipt.COLOMBIA_RANGO_HASTA = ticket.GetInfoExtraTicket("COLOMBIA_RANGO_HASTA").getValor();
                    }else{
                        String VALOR = gsConfigData.GetConfig("CLNT", "FSC_TAX_COLOMBIA_ULTFRA");
                        int NUMFACTURA = 0;
                        try {
                            NUMFACTURA = Integer.parseInt(VALOR);
                        } catch (Exception e) {
                        }
                        String VALORF = VALORPREFIJO + "-" + new DecimalFormat("00000000").format(NUMFACTURA);
                        receipt.COLOMBIA_RANGO_HASTA = VALORF;
                    }

                    String VALOR = gsConfigData.GetConfig("CLNT", "FSC_TAX_COLOMBIA_SUCURSAL");
                    if (pBasics.isNotNullAndEmpty(VALOR)){
                        receipt.ISCOLOMBIASUCURSAL = "Yes";
                        receipt.ISNOTCOLOMBIASUCURSAL = "No";
                        for (String sCAB : pBasics.StringToArrayList(VALOR)) {
                            receipt.addCOLOMBIA_SUCURSAL(sCAB);
                        }
                    }else{
                        receipt.ISCOLOMBIASUCURSAL = "No";
                        receipt.ISNOTCOLOMBIASUCURSAL = "Yes";
                    }

                }


            }
        }

        /**
         * Stores the tax marker of the line on a supplement.
         */
        protected void AddTaxLetter(
                sdTicketLinea TL,
                TicketData.ReceiptSuplementosData Suplemento) {

            Suplemento.Letra_Impuesto = AddTaxLetter(TL);
        }

        /**
         * Stores the tax marker of the line on a receipt leg.
         */
        protected void AddTaxLetter(
                sdTicketLinea TL,
                TicketData.ReceiptLegData Leg) {

            Leg.Letra_Impuesto = AddTaxLetter(TL);
        }

        /**
         * Returns a one-character tax marker for a line, or " " when no rule applies. Only the
         * first tax of the line is looked at. The checks run in order, and a later matching block
         * overwrites an earlier result.
         */
        protected String AddTaxLetter(sdTicketLinea TL) {
            String LETRA_IMPUESTO = " ";

            if (getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium)
            {
                String CodImp = "";
                // A line with no taxes keeps an empty code, so no tax record is looked up.
                if (TL.GetImpuestos().size()>0)
                    CodImp = ((sdTicketLineaImpuesto) TL.GetImpuestos().get(0)).getImpuesto();
                ContentValues CVV = null;
                if (pBasics.isNotNullAndEmpty(CodImp)){
                    CVV = cTicket.GetImpuestoByCodigo(CodImp);
                }
                LETRA_IMPUESTO = " ";
                if (CVV != null) {
                    // Rates are compared exactly, so only 21, 12, 6 and 0 map to A–D. Any other
                    // rate keeps " ".
                    if (CVV.getAsFloat("PorImpuesto") == 21)
                        LETRA_IMPUESTO = "A";
                    if (CVV.getAsFloat("PorImpuesto") == 12)
                        LETRA_IMPUESTO = "B";
                    if (CVV.getAsFloat("PorImpuesto") == 6)
                        LETRA_IMPUESTO = "C";
                    if (CVV.getAsFloat("PorImpuesto") == 0)
                        LETRA_IMPUESTO = "D";

                } else {
                    LETRA_IMPUESTO = " ";
                }
            }

            if (pBasics.isEquals(gsRegionData.getSelectedRegion(), "26")){

                String CodImp = "";
                if (TL.GetImpuestos().size()>0)
                    CodImp = ((sdTicketLineaImpuesto) TL.GetImpuestos().get(0)).getImpuesto();
                ContentValues CVV = null;
                if (pBasics.isNotNullAndEmpty(CodImp)){
                    CVV = cTicket.GetImpuestoByCodigo(CodImp);
                }
                if (CVV != null) {
                    // Region "26" marks a zero rate "Z" and every other found rate "S". A missing
                    // tax record gives " ".
                    if (CVV.getAsFloat("PorImpuesto") == 0) LETRA_IMPUESTO = "Z";
                    else LETRA_IMPUESTO = "S";
                } else {
                    LETRA_IMPUESTO = " ";
                }
            }

            if (pBasics.isEquals(gsRegionData.getSelectedRegion(), "10")){

                String CodImp = "";
                if (TL.GetImpuestos().size()>0)
                    CodImp = ((sdTicketLineaImpuesto) TL.GetImpuestos().get(0)).getImpuesto();

                if (pBasics.isNotNullAndEmpty(CodImp)){
                    cTicket.GetImpuestoByCodigo(CodImp);
                }


                // Region "10" decides only from the tax code text. The marker is "*" only for code
                // "1", whatever the rate.
                LETRA_IMPUESTO = " ";
                if (pBasics.isEquals(CodImp, "1")) LETRA_IMPUESTO = "*";


            }

            return  LETRA_IMPUESTO;
        }

        /**
         * Adds a discount entry to the receipt for one tax group, but only when its discount base
         * is non-zero. Each matching block adds its own entry, so one group can add more than one.
         */
        protected void AddTaxDto(
                sdTicketImpuesto TI,
                TicketData receipt) {

            TicketData.ReceiptDtoData LegD;

            if (getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium && TI.getDescuentoBase() != 0)
            {
                TicketData.ReceiptDtoData LegD3 = receipt.new ReceiptDtoData();
                LegD = LegD3;
                ContentValues CVV = null;
                if (pBasics.isNotNullAndEmpty(TI.getCodigo_Impuesto())){
                    CVV = cTicket.GetImpuestoByCodigo(TI.getCodigo_Impuesto());
                }
                LegD.Letra_Impuesto = " ";
                if (CVV != null) {
                    // The same exact-rate mapping as the line markers, so a discount entry carries
                    // the letter of its tax group.
                    if (CVV.getAsFloat("PorImpuesto") == 21)
                        LegD.Letra_Impuesto = "A";
                    if (CVV.getAsFloat("PorImpuesto") == 12)
                        LegD.Letra_Impuesto = "B";
                    if (CVV.getAsFloat("PorImpuesto") == 6)
                        LegD.Letra_Impuesto = "C";
                    if (CVV.getAsFloat("PorImpuesto") == 0)
                        LegD.Letra_Impuesto = "D";
                } else {
                    LegD.Letra_Impuesto = " ";
                }
                // The discount total is stored with its sign flipped, so a positive total prints
                // as a negative amount.
                LegD.Descuento = -TI.getDescuentoTotal();
                LegD.Label_Descuento = receipt.label_descuento;
                receipt.AddDto(LegD3);
            }

            if (pBasics.isEquals(gsRegionData.getSelectedRegion(), "26")){
                if (TI.getDescuentoBase() != 0){
                    TicketData.ReceiptDtoData LegD3 = receipt.new ReceiptDtoData();
                    LegD = LegD3;
                    ContentValues CVV = null;
                    if (pBasics.isNotNullAndEmpty(TI.getCodigo_Impuesto())){
                        CVV = cTicket.GetImpuestoByCodigo(TI.getCodigo_Impuesto());
                    }
                    LegD.Letra_Impuesto = " ";
                    if (CVV != null) {
                        // Zero rate gives "Z", and any other found rate gives "S".
                        if (CVV.getAsFloat("PorImpuesto") == 0)
                            LegD.Letra_Impuesto = "Z";
                        else
                            LegD.Letra_Impuesto = "S";
                    } else {
                        LegD.Letra_Impuesto = " ";
                    }
                    LegD.Descuento = -TI.getDescuentoTotal();
                    LegD.Label_Descuento = receipt.label_descuento;
                    receipt.AddDto(LegD3);
                }
            }



            if (pBasics.isEquals(gsRegionData.getSelectedRegion(), "10")){
                if (TI.getDescuentoBase() != 0){
                    TicketData.ReceiptDtoData LegD2 = receipt.new ReceiptDtoData();
                    LegD = LegD2;
                    if (pBasics.isNotNullAndEmpty(TI.getCodigo_Impuesto())){
                        cTicket.GetImpuestoByCodigo(TI.getCodigo_Impuesto());
                    }

                    LegD.Letra_Impuesto = " ";
                    // "*" only for tax code "1", matching the line marker rule of region "10".
                    if (pBasics.isEquals(TI.getCodigo_Impuesto(), "1"))
                        LegD.Letra_Impuesto = "*";
                    LegD.Descuento = -TI.getDescuentoTotal();
                    LegD.Label_Descuento = receipt.label_descuento;
                    receipt.AddDto(LegD2);
                }
            }

        }




        /***
         * Builds the receipt data for the ticket and renders it with the selected template.
         */
        public ArrayList<com.zenvatix.siobase.components.viewlib.TemplateManager.TemplateCreatedItem> PreviewTicket(ContentValues CurrentEmpresa, sdTicket ticket, int TipoTicket, int dipTicket) throws Exception {



            String PruebaReceipt = "PruebaReceipt";

            com.zenvatix.siobase.components.viewlib.TemplateManager templateManager = new com.zenvatix.siobase.components.viewlib.TemplateManager();
            templateManager.PrintLanguage = cCore.LanguageIdPrinter;


            double AA = pBasics.getScreenInches((Activity)psCommon.context)-3;
            if (AA<0) AA=0;
            float fCorrector = (float) (1+((AA)*0.0667f));

            templateManager.sizeCompress = 7.9f  * fCorrector;
            templateManager.sizeNormal =   12.0f  * fCorrector;

            templateManager.sizeCompress = SIZECOMPRESS;
            templateManager.sizeNormal =  SIZENORMAL;




            // The character table comes from the configured printer. When there is none, the
            // default asset is used.
            gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();
            if (DevicePRT==null)
            {
                templateManager.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
            }
            else
                templateManager.Init(cCore.context.getAssets().open(DevicePRT.Get_Command_Characters()));

            templateManager.DevicePRT = DevicePRT;






            //TEMPLATE LOAD
            String REGION_PREFIX = cTicket.getRegionPrefixForPrinting();
            if (pBasics.isNotNullAndEmpty(REGION_PREFIX)) REGION_PREFIX = REGION_PREFIX + "/";

            // Values outside 1 to 6 load no template.
            switch (TipoTicket)
            {
                case 1: templateManager.LoadTemplate(cCore.context.getAssets().open("xml/"+REGION_PREFIX+"Ticket1.xml"), "ES", PruebaReceipt, "xml/Ticket1.xml"); break;
                case 2: templateManager.LoadTemplate(cCore.context.getAssets().open("xml/"+REGION_PREFIX+"Ticket2.xml"), "ES", PruebaReceipt, "xml/Ticket2.xml"); break;
                case 3: templateManager.LoadTemplate(cCore.context.getAssets().open("xml/"+REGION_PREFIX+"Ticket3.xml"), "ES", PruebaReceipt, "xml/Ticket3.xml"); break;
                case 4: templateManager.LoadTemplate(cCore.context.getAssets().open("xml/"+REGION_PREFIX+"Ticket4.xml"), "ES", PruebaReceipt, "xml/Ticket4.xml"); break;
                case 5: templateManager.LoadTemplate(cCore.context.getAssets().open("xml/"+REGION_PREFIX+"Ticket5.xml"), "ES", PruebaReceipt, "xml/Ticket5.xml"); break;
                case 6: templateManager.LoadTemplate(cCore.context.getAssets().open("xml/"+REGION_PREFIX+"Ticket6.xml"), "ES", PruebaReceipt, "xml/Ticket6.xml"); break;
            }

            TicketData receipt = new TicketData();

            receipt.BetType = "multiple";
            receipt.cortar_papel = "No";



            //CONFIGURACION CABECERA
            if (CurrentEmpresa!=null)
            {
                receipt.Logotipo = CurrentEmpresa.getAsByteArray("Imagen");
                receipt.cargar_logotipo = "Yes";
                String FormatoCabecera = CurrentEmpresa.getAsString("UsaCabeceraLibre");
                // S selects free header lines. Anything else, including null, selects the
                // structured fields. The two flags are always set opposite each other.
                if (pBasics.isEquals(FormatoCabecera, "S"))
                {
                    receipt.ISCABECERALIBRE = "Yes";
                    receipt.ISNOTCABECERALIBRE = "No";
                    List<String> DatosCabecera = pBasics.StringToArrayList(CurrentEmpresa.getAsString("CabeceraLibre"));
                    for (String sCAB : DatosCabecera)
                        receipt.AddCabecera(sCAB);
                }
                else
                {
                    receipt.ISCABECERALIBRE = "No";
                    receipt.ISNOTCABECERALIBRE = "Yes";
                    receipt.NombreFiscal = CurrentEmpresa.getAsString("NombreFiscal");
                    receipt.NombreEmpresa = CurrentEmpresa.getAsString("NombreComercial");
                    receipt.Direccion = CurrentEmpresa.getAsString("Direccion");
                    receipt.Poblacion = CurrentEmpresa.getAsString("Poblacion");
                    receipt.CPostal = CurrentEmpresa.getAsString("CPostal");
                    receipt.Provincia = CurrentEmpresa.getAsString("Provincia");
                    receipt.Telefono = CurrentEmpresa.getAsString("Telefono");
                    receipt.Fax = CurrentEmpresa.getAsString("Fax");
                    receipt.Email = CurrentEmpresa.getAsString("Email");

                    // The tax id is prefixed with the translated label only when the region
                    // enables NIF. Otherwise it is empty.
                    if (gsRegionData.GetConfigBoolean("NIF")) {
                        receipt.NIF = cCore.getMasterLanguageString("NIF:", cCore.LanguageIdPrinter) + " " + CurrentEmpresa.getAsString("NIF");
                    } else {
                        receipt.NIF = "";
                    }
                }

                // The number is the fiscal register, a slash, then the fiscal number as dFormat
                // renders it. For example, register 2 and number 154 give "2/" followed by the
                // formatted 154.
                receipt.codigobarras = "";
                receipt.NumFactura = ticket.GetCabecera().getCajaFiscal() + "/" + cCore.dFormat.format(ticket.GetCabecera().getNumfiscal().doubleValue());
                //Fecha y Hora
                try {
                    receipt.Fecha = pBasics.getStringFromDate(pBasics.getDateFromField(ticket.GetCabecera().getFechaCobro()));
                } catch (Exception ex) {
                    receipt.Fecha = pBasics.getStringFromDate(new Date());
                }
                try {
                    receipt.Hora = pBasics.getStringFromTime(pBasics.getDateFromField(ticket.GetCabecera().getFechaCobro()));
                } catch (Exception ex) {
                    receipt.Hora = pBasics.getStringFromTime(new Date());}

                // A HORA setting of N blanks the time even when it was read.
                if (pBasics.isEquals(gsConfigData.GetConfig("CLNT","HORA"),"N")) receipt.Hora ="";
                //Empleado
                receipt.Empleado = ticket.GetCabecera().getUsuarioCobro_Nombre();


            }
            else
            {
                receipt.ISCABECERALIBRE = "No";
                receipt.ISNOTCABECERALIBRE = "Yes";
            }


            // No tip is marked as entered here. Whether tips are shown depends on TIPS_ACTIVATED.
            receipt.ISTIPENTERED = "No";
            receipt.ISTIPNOTENTERED = "Yes";
            receipt.tips_name = cCore.getMasterLanguageString("Propina");

            //Tips
            if (pBasics.isEquals(gsConfigData.GetConfig("CLNT","TIPS_ACTIVATED"), "S"))
                receipt.ISTIPENABLED = "Yes";
            else
                receipt.ISTIPENABLED = "No";

            //Puesto
            if (!pBasics.isNotNullAndEmpty(ticket.GetCabecera().getPuesto()))
            {
                receipt.imprimir_puesto = "No";
                receipt.nombre_puesto = "";
            }
            else
            {
                receipt.imprimir_puesto = "Yes";
                receipt.nombre_puesto = ticket.GetCabecera().getPuesto_Nombre();
            }

            //Comensales
            if ( (ticket.GetCabecera().getComensales()==0) || !pBasics.isEquals(gsConfigData.GetConfig("CLNT","MODELO"), "1"))
            {
                receipt.imprimir_comensales = "No";
            }
            else
            {
                receipt.imprimir_comensales = "Yes";
                receipt.comensales = (float) ticket.GetCabecera().getComensales();
            }

            //DIvision
            if ( (ticket.GetCabecera().getDividirEntre()==null) || (ticket.GetCabecera().getDividirEntre() == 0))
            {
                receipt.imprimir_division = "No";
            }
            else
            {
                receipt.imprimir_division = "Yes";
                receipt.dividirentre = ticket.GetCabecera().getDividirEntre();
                receipt.importedividir = ticket.GetCabecera().getTotalDividir();
            }

            //Articulos
            receipt.label_articulos = cCore.getMasterLanguageString("Artículos:", cCore.LanguageIdPrinter);

            //Descuentos
            if (ticket.GetDtosTicket().size()>0)
            {
                receipt.imprimir_descuento = "Yes";
                receipt.total_subtotal = ticket.GetCabecera().getImporte_Bruto();
                receipt.total_subtotal = 0.0f;

                receipt.label_descuento = ticket.GetDtosTicket().get(0).getDescuento_Nombre();
            }
            else
            {
                receipt.imprimir_descuento = "No";
                receipt.total_subtotal = 0.0f;
            }

            //Training Mode
            receipt.trainingticket = "No";



            //Facturas
            if ((ticket.GetCabecera().getTipo()!=null) && (ticket.GetCabecera().getTipo().equals("A")))
            {
                receipt.label_facturaabono = cCore.getMasterLanguageString("Num. Abono:", cCore.LanguageIdPrinter);
            }else
            {
                receipt.label_facturaabono = cCore.getMasterLanguageString("Num. Factura:", cCore.LanguageIdPrinter);
            }

            //Si no se imprimen artículos con precio 0
            String IMPPRECIO0 = gsConfigData.GetConfig("CLNT", "PRECIO0");

            //Lineas de articulos
            synchronized (ticket.lineasLockObject)
            {
                for (sdTicketLinea TL : ticket.GetLineasTicket())
                {
                    // A line is skipped when its state is D or its type is 3. It is also skipped
                    // when its total is zero, unless PRECIO0 is S. A null state or type counts as
                    // not matching, so the line is kept.
                    if (!( (!pBasics.isNotNullAndEquals(TL.getEstado(), "D")) && (!pBasics.isNotNullAndEquals(TL.getTipo(), "3")) && (pBasics.isEquals(IMPPRECIO0, "S") || TL.getImporteTotal() != 0) )) continue;



                    TicketData.ReceiptLegData Leg = receipt.new ReceiptLegData();

                    Leg.Codigo_Articulo = TL.getCodigoArticulo();
                    FillProductLine(Leg);
                    if (pBasics.isNotNullAndEmpty(TL.getNombre()))
                        Leg.Nombre_Articulo = TL.getNombre();
                    else
                        Leg.Nombre_Articulo = TL.getNombreArticulo();

                    Leg.Unidades = TL.getUnidades();



                    // With tax included (S) the tax-inclusive amounts are used. Otherwise the base
                    // amounts are used. Either way, the line total is added to the running
                    // subtotal set to zero above.
                    if (pBasics.isEquals(ticket.GetCabecera().getImpuestoIncluido(), "S"))
                    {
                        Leg.Precio_Unitario = TL.getImporteArticulo();
                        Leg.Precio_Bruto = TL.getUnidades() * TL.getImporteArticulo();
                        Leg.Precio_Total = TL.getImporteTotal();
                        receipt.total_subtotal = receipt.total_subtotal + TL.getImporteTotal();
                    }
                    else
                    {
                        Leg.Precio_Unitario = TL.ImporteArticuloBase;
                        Leg.Precio_Bruto = TL.getUnidades() * TL.ImporteArticuloBase;
                        Leg.Precio_Total = TL.ImporteTotalBase;
                        receipt.total_subtotal = receipt.total_subtotal + TL.ImporteTotalBase;
                    }

                    // The comparison is exact: any difference between the total and units times
                    // unit price prints the gross amount. An exact match leaves the gross text
                    // blank.
                    if (TL.getImporteTotal().equals(TL.getUnidades() * TL.getImporteArticulo()))
                        Leg.Texto_Bruto = "";
                    else
                        Leg.Texto_Bruto = cCore.nFormat.format(Leg.Precio_Bruto);

                    // A null or zero discount prints none. Otherwise the percentage is shown
                    // negated, so 10 is shown as minus 10 percent.
                    if ((TL.getPorcentajeDescuento() != null) && (TL.getPorcentajeDescuento() != 0))
                    {
                        Leg.imprime_descuento = "Yes";
                        Leg.Porcentaje_Descuento = (cCore.percentFormat.format(-1 * TL.getPorcentajeDescuento()) + "%");
                    }
                    else
                    {
                        Leg.Porcentaje_Descuento = "       ";
                        Leg.imprime_descuento = "No";
                    }

                    AddTaxLetter(TL, Leg);

                    receipt.AddLeg(Leg);



                    //Suplementos
                    List<sdTicketLinea> Suplementos = TL.GetSuplementos();
                    for (sdTicketLinea TSUP : Suplementos)
                    {
                        TicketData.ReceiptSuplementosData Suplemento = receipt.new ReceiptSuplementosData();

                        Suplemento.Codigo_Articulo = TSUP.getCodigoArticulo();
                        Suplemento.Nombre_Articulo = TSUP.getNombreArticulo();
                        Suplemento.Unidades = TSUP.getUnidades();

                        // Supplements follow the same tax-included rule as their parent line and
                        // also add to the subtotal.
                        if (pBasics.isEquals(ticket.GetCabecera().getImpuestoIncluido(), "S"))
                        {
                            Suplemento.Precio_Total = TSUP.getImporteTotal();
                            Suplemento.Precio_Unitario = TSUP.getImporteArticulo();
                            receipt.total_subtotal = receipt.total_subtotal + TSUP.getImporteTotal();
                        }
                        else
                        {
                            Suplemento.Precio_Total = TSUP.ImporteTotalBase;
                            Suplemento.Precio_Unitario = TSUP.ImporteArticuloBase;
                            receipt.total_subtotal = receipt.total_subtotal + TSUP.ImporteTotalBase;
                        }

                        Leg.AddSuplemento(Suplemento);
                    }

                }
            }



            //Total
            receipt.Total = ticket.GetCabecera().getImporte();


            //Descuentos
            synchronized (ticket.descuentosLockObject)
            {
                if (ticket.GetDtosTicket().size() > 0)
                {
                    if (!(pBasics.isEquals(ticket.GetCabecera().getImpuestoIncluido(), "S")))
                    {
                        Float TOTALTICKETCONIMPUESTOS = ticket.GetCabecera().getImporte();
                        Float TOTALIMPUESTOS = (float) 0.0;
                        for (sdTicketImpuesto TI : ticket.GetImpuestosTicket())
                        {
                            if (pBasics.isEquals(TI.getTipo(), "N"))
                            {
                                // Regime 1 adds the quota only. Regime 3 adds quota plus
                                // surcharge. Any other regime adds nothing for an N row.
                                if (pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(), "1"))
                                    TOTALIMPUESTOS = TOTALIMPUESTOS + TI.getCuota();
                                if (pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(), "3"))
                                    TOTALIMPUESTOS = TOTALIMPUESTOS + TI.getCuota() + TI.getRecargo();
                            }
                            else if ((pBasics.isEquals(TI.getTipo(), "I")) || (pBasics.isEquals(TI.getTipo(), "F")))
                            {
                                if ((pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(), "1")) || (pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(), "3")))
                                    TOTALIMPUESTOS = TOTALIMPUESTOS + TI.getCuota();
                            }
                        }

                        // Without tax-included prices, the discount is the net subtotal minus the
                        // net total (total with tax minus the summed taxes). For example, subtotal
                        // 100, total 99 and taxes 9 give 100 - (99 - 9) = 10.
                        receipt.total_descuento = receipt.total_subtotal - (TOTALTICKETCONIMPUESTOS - TOTALIMPUESTOS);
                        // This uses the still-positive discount, so 100 - 10 = 90. It has to stay
                        // before the sign flip below, or the discount would be added instead of
                        // subtracted.
                        receipt.total_subtotal_con_descuento = receipt.total_subtotal - receipt.total_descuento;
                    }
                    else
                    {
                        receipt.total_descuento = ticket.GetCabecera().getImporte_Descuentos();
                        receipt.total_subtotal_con_descuento = receipt.total_subtotal - receipt.total_descuento;
                    }

                    // The sign is flipped only after the net subtotal is computed, so the receipt
                    // shows -10 while the subtotal with discount stays 90.
                    receipt.total_descuento = receipt.total_descuento * -1;
                }
                else
                {
                    receipt.total_descuento = 0.0f;
                    receipt.total_subtotal_con_descuento = receipt.total_subtotal - receipt.total_descuento;
                }
            }//Descuentos





            //Entregado
            Float ENTREGADO = new Float(0.0);
            for (sdTicketPago TP : ticket.GetPagosTicket())
                if ( (TP.getEstado().equals("A")) || (TP.getEstado().equals("T"))) ENTREGADO = ENTREGADO + TP.getImporte();
            receipt.total_entregado = ENTREGADO;

            //Cambio
            receipt.total_cambio = cTicket.CalcularCambio(ticket);


            // This is the rounding scale for currency amounts. With 2 decimals it is 100.
            double decn=cCore.pow(10, cCore.currencyDecimals);

            //las letras con sus impuestos
            synchronized(ticket.impuestosTicketLockObject)
            {
                for (sdTicketImpuesto TI : ticket.GetImpuestosTicket())
                {
                    if (pBasics.isEquals(TI.getTipo(), "N"))
                    {
                        if (pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(), "1"))
                        {
                            TicketData.ReceiptImpData Leg = receipt.new ReceiptImpData();
                            // N rows are rounded and shown with a 3-decimal percentage and a
                            // percent sign.
                            Leg.base_imponible = pBasics.round(TI.getBase_Imponible(), decn);
                            Leg.porcentaje = cCore.percentFormat3dec.format(TI.getPorcentaje()) + "%";
                            Leg.cuota_impuesto = pBasics.round(TI.getCuota(), decn);
                            Leg.nombre_impuesto = cTicket.GetNombreImpuesto(TI.getCodigo_Impuesto());

                            Leg.RECARGOPRESENT = "No";
                            receipt.AddImp(Leg);
                        }

                        if (pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(), "2")) ;

                        if (pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(), "3"))
                        {
                            TicketData.ReceiptImpData Leg = receipt.new ReceiptImpData();
                            Leg.base_imponible = pBasics.round(TI.getBase_Imponible(), decn);
                            Leg.porcentaje = cCore.percentFormat3dec.format(TI.getPorcentaje()) + "%";
                            Leg.cuota_impuesto = pBasics.round(TI.getCuota(), decn);
                            Leg.nombre_impuesto = cTicket.GetNombreImpuesto(TI.getCodigo_Impuesto());
                            Leg.RECARGOPRESENT = "Yes";
                            Leg.porcentaje_recargo = cCore.percentFormat3dec.format(TI.getPorcentajeRECARGO()) + "%";
                            Leg.recargo_impuesto = pBasics.round(TI.getRecargo(), decn);
                            receipt.AddImp(Leg);
                        }
                    }
                    else if ( (pBasics.isEquals(TI.getTipo(), "I")) || (pBasics.isEquals(TI.getTipo(), "F")) )
                    {
                        if ( (pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(), "1")) || (pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(), "3")) )
                        {
                            TicketData.ReceiptImpData Leg = receipt.new ReceiptImpData();
                            Leg.base_imponible = TI.getBase_Imponible();
                            Leg.porcentaje = cCore.percentFormat4dec.format(TI.getImpuestoLineal());
                            Leg.cuota_impuesto = TI.getCuota();
                            Leg.nombre_impuesto = cTicket.GetNombreImpuesto(TI.getCodigo_Impuesto());
                            Leg.RECARGOPRESENT = "No";

                            receipt.AddImp(Leg);
                        }

                        if (pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(), "2")) ;
                    }

                }
            }

            //Pagos
            synchronized(ticket.pagosLockObject)
            {
                for (sdTicketPago TP : ticket.GetPagosTicket())
                    if ( (TP.getEstado().equals("A")) || (TP.getEstado().equals("T")))
                    {
                        TicketData.ReceiptEntData Leg = receipt.new ReceiptEntData();
                        Leg.medio_pago = TP.getMedioPago_Nombre();
                        Leg.importe = TP.getImporte();
                        receipt.AddEnt(Leg);
                    }
            }





            // Each stored footer line becomes a footer entry. With no company data, a single
            // translated thanks line is used instead.
            if (CurrentEmpresa!=null)
            {
                List<String> DatosPie = pBasics.StringToArrayList(CurrentEmpresa.getAsString("PieLibre"));
                for (String sPIE : DatosPie)
                    receipt.AddPie(sPIE);
            }
            else
            {
                TicketData.ReceiptPieData Pie = receipt.new ReceiptPieData();
                Pie.texto = cCore.getMasterLanguageString("Gracias por su Compra", cCore.LanguageIdPrinter);
                receipt.AddPie(Pie);
            }



            //Cliente
            if (pBasics.isNotNullAndEmpty(ticket.GetCabecera().getCliente()))
            {
                // A client code with no matching record still prints, using placeholder texts and
                // zero-filled postcode and tax id.
                ContentValues CLIENTE = GetClienteByCodigo(ticket.GetCabecera().getCliente());

                receipt.imprimir_cliente = "Yes";
                receipt.no_imprimir_cliente = "No";
                if (CLIENTE != null)
                {
                    receipt.nombre_cliente = CLIENTE.getAsString("Nombre");
                    receipt.direccion_cliente = CLIENTE.getAsString("Direccion");
                    receipt.poblacion_cliente = CLIENTE.getAsString("Poblacion");
                    receipt.cpostal_cliente = CLIENTE.getAsString("CPostal");
                    receipt.provincia_cliente = CLIENTE.getAsString("Provincia");
                    receipt.nif_cliente = CLIENTE.getAsString("NIF");
                }
                else
                {
                    receipt.nombre_cliente = cCore.getMasterLanguageString("NOMBRE_DEL_CLIENTE");
                    receipt.direccion_cliente = cCore.getMasterLanguageString("DIRECCION_DEL_CLIENTE");
                    receipt.poblacion_cliente = cCore.getMasterLanguageString("POBLACION_DEL_CLIENTE");
                    receipt.cpostal_cliente = "00000";
                    receipt.provincia_cliente = cCore.getMasterLanguageString("PROVINCIA_DEL_CLIENTE");
                    receipt.nif_cliente = "000000000";
                }


            }
            else
            {
                receipt.imprimir_cliente = "No";
                receipt.no_imprimir_cliente = "Yes";
            }







            //copias en caja de los tickets cerrados
            if (ticket.GetCabecera().getNumImpresiones() == null)
            {
                receipt.ISPRIMERAIMPRESION = "Yes";
                receipt.ISNOTPRIMERAIMPRESION = "No";
            }
            else
            {
                if (ticket.GetCabecera().getNumImpresiones() == 0)
                {
                    receipt.ISPRIMERAIMPRESION = "Yes";
                    receipt.ISNOTPRIMERAIMPRESION = "No";
                }
                else
                {
                    receipt.ISPRIMERAIMPRESION = "No";
                    receipt.ISNOTPRIMERAIMPRESION = "Yes";
                }
            }






            receipt.MUSTPRINTLOGOTIPOCABECERA = "No";
            receipt.MUSTNOTPRINTLOGOTIPOCABECERA = "Yes";
            receipt.MUSTPRINTLOGOTIPOPIE = "No";
            receipt.MUSTNOTPRINTLOGOTIPOPIE = "Yes";




            //IVA INCLUIDO
            if (cCacheTarifa.GetTarifaIVAINCLUIDO(ticket.GetCabecera().getTarifa()))
            {
                receipt.ISIVAINCLUIDO = "Yes";
                receipt.ISNOTIVAINCLUIDO = "No";
            }
            else
            {
                receipt.ISIVAINCLUIDO = "No";
                receipt.ISNOTIVAINCLUIDO = "Yes";
            }


            // This runs after every field above is set, so any field it writes takes precedence.
            FillTicketWithLocalData(receipt,ticket);



            CustomViewEngine Engine = new CustomViewEngine();
            Engine.setDataToPrint(receipt);

            // Uses the same language code and template name as passed to LoadTemplate.
            return Engine.Print(templateManager, "ES", PruebaReceipt);
        }

        /**
         * Filled only by ImputarStock.
         */
        public class cConsolidarStockInfo {
            String caja;
            Integer numero;
            String fecha;
            String articulo;
            Float unidades;
    }

        /**
         * Mergeo de linea
         * NO LOCK
         *
         * @param TicketOrigen
         * @param TicketDestino
         * @param sender
         */
        void MoveLine(sdTicket TicketOrigen, sdTicket TicketDestino, sdTicketLinea sender, Boolean Separar) {
            sdTicketLinea Linea = sender;
            sdTicketLinea TL;

            // Each call moves exactly one unit from the origin line to the destination. Only Tipo
            // "1" (standard) and "2" (packs) are handled. Any other type, or a null destination,
            // leaves both tickets unchanged.
            if ((TicketOrigen != null) && (Linea != null)) {
                if (pBasics.isEquals(Linea.getTipo(), "1")) { // Estándar
                    if (TicketDestino == null) {
                        return;
                    }

                    TL = null;
                    if (ConsolidarLineas()) {
                        TL = TicketDestino.GetLineaTicketByArticulo(Linea.getCodigoArticulo());
                    }

                    if (TL != null) {
                        TicketDestino.Freeze();
                        TL.setUnidades(TL.getUnidades() + 1);
                        TL.setUnidadesCocina(TL.getUnidadesCocina() + 1);
                        TicketDestino.UnFreeze();
                    } else {
                        TicketDestino.Freeze();

                        TL = TicketDestino.AddLineaTicket();
                        DuplicateLinea(Linea, TL);

                        // The number is read after AddLineaTicket, so it counts the new line. With
                        // three lines already present the new one gets 4.
                        TL.setLinea(TicketDestino.GetLineasTicket().size());
                        TL.setUnidades(1f);
                        TL.setUnidadesCocina(1f);

                        TicketDestino.UnFreeze();
                    }

                    TicketOrigen.Freeze();

                    Linea.setUnidades(Linea.getUnidades() - 1);
                    Linea.setUnidadesCocina(Linea.getUnidadesCocina() - 1);

                    TicketOrigen.UnFreeze();

                    // The origin line is removed only when its units reach exactly 0. A line of 3
                    // units needs three calls before it is deleted.
                    if (Linea.getUnidades() == 0f) {
                        TicketOrigen.DeleteLineaTicket(Linea);
                    }
                }

                if (pBasics.isEquals(Linea.getTipo(), "2")) { // packs

                    if (TicketDestino == null) {
                        return;
                    }

                    TL = null;
                    if (ConsolidarLineas()) {
                        TL = TicketDestino.GetLineaTicketByArticulo(Linea.getCodigoArticulo());
                    }

                    if (TL != null) {
                        TicketDestino.Freeze();
                        TL.setUnidades(TL.getUnidades() + 1);
                        TL.setUnidadesCocina(TL.getUnidadesCocina() + 1);
                        TicketDestino.UnFreeze();
                    } else {
                        TicketDestino.Freeze();

                        TL = TicketDestino.AddLineaTicket();
                        DuplicateLinea(Linea, TL);

                        TL.setLinea(TicketDestino.GetLineasTicket().size());
                        TL.setUnidades(1f);
                        TL.setUnidadesCocina(1f);

                        TicketDestino.UnFreeze();
                    }

                    TicketOrigen.Freeze();

                    Linea.setUnidades(Linea.getUnidades() - 1);
                    Linea.setUnidadesCocina(Linea.getUnidadesCocina() - 1);

                    TicketOrigen.UnFreeze();

                    // The pack header is moved first so TL exists as the destination parent. Its
                    // components are found by LineaOrigen's line number, so the origin line is
                    // deleted only after they have moved.
                    MoverContenidoPack(TicketOrigen, TicketDestino, Linea, TL, Separar);

                    // cambiar valores del TM
                    if (cTicket.IsPackComplete(TicketDestino, TL)) {
                        TL.setIsPackComplete(true);
                    } else {
                        TL.setIsPackComplete(false);
                    }

                    if (Linea.getUnidades() == 0f) {
                        TicketOrigen.DeleteLineaTicket(Linea);
                    }
                }
            }
        }

        // Mergeo de linea pack
        // NO LOCK
        public void MoveLinePack(sdTicket TicketOrigen, sdTicket TicketDestino, sdTicketLinea LineaOrigen, sdTicketLinea LineaDestino, Boolean Separar) {
            sdTicketLinea Linea = LineaOrigen;
            sdTicketLinea TL;

            if ((TicketOrigen != null) && (Linea != null)) {
                if ("3".equals(Linea.getTipo())) {
                    if (TicketDestino == null) {
                        return;
                    }

                    TL = null;
                    if (ConsolidarLineas()) {
                        TL = TicketDestino.GetLineaTicketByArticulo(Linea.getCodigoArticulo());
                    }

                    if (TL != null) {
                        TicketDestino.Freeze();
                        TL.setUnidades(TL.getUnidades() + 1);
                        TL.setUnidadesCocina(TL.getUnidadesCocina() + 1);
                        TicketDestino.UnFreeze();
                    } else {
                        TicketDestino.Freeze();

                        TL = TicketDestino.AddLineaTicket();
                        DuplicateLinea(Linea, TL);

                        TL.setLinea(TicketDestino.GetLineasTicket().size());
                        // A new component is tied to the destination pack line by that line's
                        // number, so LineaDestino must be non-null here. A merged line keeps its
                        // own PerteneceA.
                        TL.setPerteneceA(LineaDestino.getLinea());
                        TL.setUnidades(1f);
                        TL.setUnidadesCocina(1f);

                        TicketDestino.UnFreeze();

                    }

                    TicketOrigen.Freeze();

                    Linea.setUnidades(Linea.getUnidades() - 1);
                    Linea.setUnidadesCocina(Linea.getUnidadesCocina() - 1);

                    TicketOrigen.UnFreeze();

                    if (Linea.getUnidades() == 0f) {
                        TicketOrigen.DeleteLineaTicket(Linea);
                    }

                }
            }
        }

        /**
         * Moves the components of one pack unit. For each t0_PacksValores row of the article's
         * TipoPack, in Orden order, at most one unit of one matching component line is moved: Tipo
         * "3", same GrupoPack as the row's Codigo, PerteneceA equal to the origin pack line's
         * number, and Estado "A". A pack with three group rows moves up to three component units
         * per call.
         */
        public void MoverContenidoPack(sdTicket TicketOrigen, sdTicket TicketDestino, sdTicketLinea LineaOrigen, sdTicketLinea LineaDestino, Boolean Separar) {
            ContentValues RArt = cTicket.GetArticuloByCodigo(LineaOrigen.getCodigoArticulo());
            if (RArt != null) {
                gsGenericDataSource gds_Familias = new gsGenericDataSource(null);
                gds_Familias.setConnectionId("main");
                gds_Familias.setQuery("SELECT * FROM t0_PacksValores where Codigo_Pack = '" + RArt.getAsString("TipoPack") + "' order by Orden");
                gds_Familias.ActivateDataConnection(false);
                gds_Familias.GetCursor().moveToFirst();
                while (!gds_Familias.GetCursor().getCursor().isAfterLast()) {
                    synchronized (TicketOrigen.lineasLockObject) {
                        for (sdTicketLinea TL : TicketOrigen.GetLineasTicket())
                            if (("3".equals(TL.getTipo()))
                                    && (pBasics.isEquals(TL.getGrupoPack(), gds_Familias.GetCursor().getCursor().getString(gds_Familias.GetCursor().getCursor().getColumnIndex("Codigo"))))
                                    && (((LineaOrigen.getLinea().equals(TL.getPerteneceA()))))
                                    && ("A".equals(TL.getEstado()))) {
                                MoveLinePack(TicketOrigen, TicketDestino, TL, LineaDestino, Separar);
                                // MoveLinePack may delete the component line from the list being
                                // walked, so the loop stops right after the move and the next pack
                                // row starts a fresh walk.
                                break;
                            }
                    }
                    gds_Familias.GetCursor().moveToNext();
                }

                gds_Familias.CloseDataConnection();
                gds_Familias.Destroy();
            }
        }

        public void DeshacerDivision(sdTicket TicketActual, sdTicket TicketNuevo) {
            if (TicketActual != null && TicketNuevo != null) {

                // Each MoveLine call moves one unit of the first line. The loop ends only once
                // those calls have deleted every line of TicketNuevo.
                while (TicketNuevo.GetLineasTicket().size() > 0) {
                    MoveLine(TicketNuevo, TicketActual, TicketNuevo.GetLineasTicket().get(0), false);
                }

                DeleteTicket(TicketNuevo);
            }
        }

        public Boolean ConsolidarLineas() {
            // The config is read on every call. Only "S" enables merging; a missing value disables
            // it.
            String _consolidarlineas = gsConfigData.GetConfig("CLNT", "CONSOLIDARSINO");
            return "S".equals(_consolidarlineas) ? true : false;
        }

        public void DuplicateLinea(sdTicketLinea Origen, sdTicketLinea Destino) {
            Destino.Freeze();

            Destino.setCodigoArticulo(Origen.getCodigoArticulo());
            Destino.setCodigoImpuesto(Origen.getCodigoImpuesto());
            Destino.setEstado(Origen.getEstado());
            Destino.setFechaCreacion(Origen.getFechaCreacion());
            Destino.setImagenArticulo(Origen.getImagenArticulo());
            Destino.setImporteArticulo(Origen.getImporteArticulo());
            Destino.setNombreArticulo(Origen.getNombreArticulo());
            Destino.setNombre(Origen.getNombre());
            Destino.setPorcentajeDescuento(Origen.getPorcentajeDescuento());
            Destino.setPorcentajeIva(Origen.getPorcentajeIva());
            Destino.setPorcentajeRecargo(Origen.getPorcentajeRecargo());
            Destino.setTarifa(Origen.getTarifa());
            Destino.setUsuarioCreacion(Origen.getUsuarioCreacion());
            Destino.setTipo(Origen.getTipo());
            // Supplements and modificadores are rebuilt through the Duplicate helpers. Linea,
            // Unidades, UnidadesCocina, PerteneceA and IsPackComplete are not copied, so callers
            // set them afterwards.
            Destino.setSuplementos(this.DuplicateSuplementos(Origen.getSuplementos(), false, false));
            Destino.setInvitacion(Origen.getInvitacion());
            Destino.setModificadores(DuplicateModificadores(Origen.getModificadores()));
            Destino.setGrupoPack(Origen.getGrupoPack());
            Destino.setGrupoPackNombre(Origen.getGrupoPackNombre());
            Destino.setTipoPack(Origen.getTipoPack());
            Destino.setTextoCocina(Origen.getTextoCocina());
            Destino.setUnidadValor(Origen.getUnidadValor());
            Destino.setUnidadCodigo(Origen.getUnidadCodigo());
            Destino.setImpuestos(Origen.getImpuestos());
            Destino.setIsSinIva(Origen.getIsSinIva());
            Destino.ImporteArticuloBase = Origen.ImporteArticuloBase;
            Destino.ImporteTotalBase = Origen.ImporteTotalBase;
            Destino.setUsuarioDescarte(Origen.getUsuarioDescarte());
            Destino.setFechaDescarte(Origen.getFechaDescarte());
            Destino.setImporteTotal(Origen.getImporteTotal());

            Destino.UnFreeze();
        }

        public ArrayList<sdTicketLinea> DuplicateSuplementos(ArrayList<sdTicketLinea> origen, boolean isAbono, boolean copyUnits) {
            ArrayList<sdTicketLinea> destino;

            if (origen == null) {
                destino = null;
            } else {
                destino = new ArrayList<sdTicketLinea>();

                for (sdTicketLinea TL : origen) {
                    sdTicketLinea TL1 = new sdTicketLinea();

                    DuplicateLinea(TL, TL1);

                    // Without copyUnits the units stay at whatever a new sdTicketLinea holds.
                    // Nested supplements always go through DuplicateLinea with both flags false,
                    // so only the top level is copied or negated.
                    if (copyUnits) {
                        TL1.setUnidades(TL.getUnidades());
                        TL1.setIsPackComplete(TL.getIsPackComplete());
                        TL1.setUnidadesCocina(TL.getUnidadesCocina());
                    }

                    // Negation runs after the optional copy, so 2 units on the original become -2
                    // on the abono.
                    if (isAbono) {
                        TL1.setUnidades(-TL1.getUnidades());
                    }

                    destino.add(TL1);
                }
            }

            return destino;
        }

        public ArrayList<sdTicketLineaModificador> DuplicateModificadores(ArrayList<sdTicketLineaModificador> origen) {
            ArrayList<sdTicketLineaModificador> destino;

            if (origen == null) {
                destino = null;
            } else {
                destino = new ArrayList<sdTicketLineaModificador>();

                for (sdTicketLineaModificador TL : origen) {
                    sdTicketLineaModificador TL1 = new sdTicketLineaModificador();

                    TL1.setLinea(TL.getLinea());
                    TL1.setCodigoModificador(TL.getCodigoModificador());
                    TL1.setNombreModificador(TL.getNombreModificador());
                    TL1.setCodigoModificadorValor(TL.getCodigoModificadorValor());
                    TL1.setNombreModificadorValor(TL.getNombreModificadorValor());

                    destino.add(TL1);
                }
            }

            return destino;
        }

        private void ImputarStock(String caja, Integer numero, String fecha, String articulo, Float unidades) {

            Log.d("SIODROID", "IN STOCK");
            // Bundles the arguments so cConsolidarStock receives them as a single execute
            // argument.
            cConsolidarStockInfo CSI = new cConsolidarStockInfo();
            CSI.caja = caja;
            CSI.numero = numero;
            CSI.fecha = fecha;
            CSI.articulo = articulo;
            CSI.unidades = unidades;

            cConsolidarStock CSIN = new cConsolidarStock();
            CSIN.execute(CSI);
            Log.d("SIODROID", "OUT STOCK");
        }

        public int NumeroTicketsDiario() {
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd");
            Date now = new Date();
            StringBuilder nowYYYYMMDD = new StringBuilder(dateformat.format(now));

            // The yyyyMMdd date plus "000000" gives local midnight in yyyyMMddHHmmss form. The
            // string comparison then counts every header created today, across all cajas.
            String VALOR = nowYYYYMMDD.toString() + "000000";
            int numero = 0;


            gsGenericDataSource gds_CabeceraTicket = new gsGenericDataSource(null);
            gds_CabeceraTicket.setConnectionId(ConnectionId);
            gds_CabeceraTicket.setQuery("SELECT count(Codigo) FROM td_CabecerasTicket where FechaCreacion >= '" + VALOR + "'");
            gds_CabeceraTicket.ActivateDataConnection(false);

            if (gds_CabeceraTicket.GetCursor().getCursor().getCount() > 0) {
                gds_CabeceraTicket.GetCursor().moveToFirst();

                if (gds_CabeceraTicket.GetCursor().getCursor().isNull(0)) {
                    numero = 0;
                } else {
                    numero = gds_CabeceraTicket.GetCursor().getCursor().getInt(0);
                }
            }

            // The result is the next number: 5 headers today gives 6, and none gives 1.
            numero++;

            gds_CabeceraTicket.CloseDataConnection();
            gds_CabeceraTicket.Destroy();

            return numero;
        }

        public String GetClienteByTarjeta(String tarjeta) {
            ContentValues row = cTicket.GetClienteByTarjeta(tarjeta);
            if (row != null) {
                // An empty string means no customer with that card.
                return row.getAsString("Codigo");
            } else {
                return "";
            }
        }

        public String GetEmpleadoByTarjeta(String tarjeta) {
            ContentValues row = cTicket.GetUsuarioByTarjeta(tarjeta);
            if (row != null) {
                // An empty string means no user with that card.
                return row.getAsString("Codigo");
            } else {
                return "";
            }
        }

        public void IncNumImpresiones(String caja, Integer codigo) {
            try {
                gsGenericDataSource gds_CabeceraTicket = new gsGenericDataSource(null);
                gds_CabeceraTicket.setConnectionId(ConnectionId);
                gds_CabeceraTicket.setQuery("SELECT * FROM td_CabecerasTicket where Caja = '" + pBasics.Normalize(caja) + "' and Codigo = " + codigo);
                gds_CabeceraTicket.ActivateDataConnection(false);

                if (gds_CabeceraTicket.GetCursor().getCursor().getCount() > 0) {
                    gds_CabeceraTicket.GetCursor().moveToFirst();

                    ContentValues ROW = pBasics.getRecord(gds_CabeceraTicket.GetCursor().getCursor());

                    // A null Impresiones counts as 0, so its first print stores 1.
                    ROW.put("Impresiones", (ROW.getAsFloat("Impresiones") == null ? 0 : ROW.getAsFloat("Impresiones")) + 1);

                    gds_CabeceraTicket.Modify("td_CabecerasTicket", ROW,
                            "Caja = ? and Codigo = ?",
                            new String[]{pBasics.Normalize(caja), String.valueOf(codigo)});
                }

                gds_CabeceraTicket.CloseDataConnection();
                gds_CabeceraTicket.Destroy();
            } catch (Exception e) {
                return;
            }
        }

        public Boolean ArticuloHasModificadores(String articulo) {
            ContentValues ART = cTicket.GetArticuloByCodigo(articulo);
            // Pack articles (Tipo "2") never report modificadores. An unknown article is still
            // looked up in tm_ArticulosModificadores.
            if ((ART != null) && "2".equals(ART.getAsString("Tipo"))) {
                return false;
            } else {
                gsGenericDataSource gds_ArticulosModificadores = new gsGenericDataSource(null);
                gds_ArticulosModificadores.setConnectionId("main");
                gds_ArticulosModificadores.setQuery("SELECT * FROM tm_ArticulosModificadores where Codigo_Articulo = '" + pBasics.Normalize(articulo) + "'");
                gds_ArticulosModificadores.ActivateDataConnection(false);

                if (gds_ArticulosModificadores.GetCursor().getCursor().getCount() > 0) {
                    gds_ArticulosModificadores.CloseDataConnection();
                    gds_ArticulosModificadores.Destroy();

                    return true;
                } else {
                    gds_ArticulosModificadores.CloseDataConnection();
                    gds_ArticulosModificadores.Destroy();

                    return false;
                }
            }
        }

        public Boolean ArticuloHasChildren(String articulo) {
            ContentValues ART = cTicket.GetArticuloByCodigo(articulo);

            // Only an exact "S" counts. A missing article gives false.
            if ((ART != null) && (pBasics.isEquals(ART.getAsString("HasChildren"), "S"))) {
                return true;
            } else {
                return false;
            }
        }

        public Float GetArticuloStock(String Codigo) {
            Float Result = 0.0f;

            gsGenericDataSource gds_articulos = new gsGenericDataSource(null);
            gds_articulos.setConnectionId(ConnectionId);
            // Stock is the sum of Unidades over all td_Stocks rows for the article.
            gds_articulos.setQuery("SELECT SUM(td_Stocks.Unidades) \"SUMA\" FROM td_Stocks WHERE td_Stocks.Articulo = '" + pBasics.Normalize(Codigo) + "'");
            gds_articulos.setIsReadOnly(true);
            gds_articulos.ActivateDataConnection(false);

            if (gds_articulos.GetCursor().getCount() > 0) {
                gds_articulos.GetCursor().moveToFirst();
                Result = gds_articulos.GetCursor().getFloat(0);
            }

            gds_articulos.CloseDataConnection();
            gds_articulos.Destroy();

            return Result;
        }

        public Boolean ArticuloHasSuplementos(String articulo) {
            ContentValues ART = cTicket.GetArticuloByCodigo(articulo);

            // Pack articles never report supplements, in the same way as ArticuloHasModificadores.
            if ((ART != null) && ("2".equals(ART.getAsString("Tipo")))) {
                return false;
            } else {
                gsGenericDataSource gds_ArticulosSuplementos = new gsGenericDataSource(null);
                gds_ArticulosSuplementos.setConnectionId("main");
                gds_ArticulosSuplementos.setQuery("SELECT * FROM tm_ArticulosSuplementos where Codigo_Articulo = '" + pBasics.Normalize(articulo) + "'");
                gds_ArticulosSuplementos.ActivateDataConnection(false);

                if (gds_ArticulosSuplementos.GetCursor().getCursor().getCount() > 0) {
                    gds_ArticulosSuplementos.CloseDataConnection();
                    gds_ArticulosSuplementos.Destroy();

                    return true;

                } else {
                    gds_ArticulosSuplementos.CloseDataConnection();
                    gds_ArticulosSuplementos.Destroy();

                    return false;
                }
            }
        }

        /**
         * Clears the gateway fields of every payment, leaving Estado and MedioPago as they are.
         */
        private void RemovePaymentInfo(sdTicket ticket) {
            if (ticket != null) {
                for (sdTicketPago TP : ticket.GetPagosTicket()) {
                    TP.setPAYMENT_AMOUNT(null);
                    TP.setPAYMENT_AUTHCODE(null);
                    TP.setPAYMENT_DATETIME(null);
                    TP.setPAYMENT_ID(null);
                    TP.setPAYMENT_ORDERID(null);
                    TP.setPAYMENT_PREAUTH(null);
                    TP.setPAYMENT_INFOEXTRA(null);
                }
            }
        }

        public void ConcilePaymentInfo(sdTicket ticket, ArrayList<VoidInfoPayment> voidInfoPayment) {
            if (ticket != null) {
                for (sdTicketPago TP : ticket.GetPagosTicket()) {
                    if (voidInfoPayment != null) {
                        for (VoidInfoPayment VIP : voidInfoPayment) {
                            // A payment is matched when its PAYMENT_ID equals the original's
                            // referenceNumber. Each match writes the new info, so a later match
                            // overwrites an earlier one. A null list changes nothing.
                            if (pBasics.isEquals(TP.getPAYMENT_ID(), VIP.infopaymentOriginal.referenceNumber)) {
                                cTicket.SaveInfoPaymentToPago(VIP.infopaymentNew, TP);
                            }
                        }
                    }
                }
            }
        }

        public sdTicket AbonarTicket(String caja, Integer codigo, OnAbonarTicketListener abonoListener) {
            return AbonarTicket(caja, codigo, abonoListener, false, null);
        }

        public sdTicket AbonarTicket(String caja, Integer codigo, OnAbonarTicketListener abonoListener, boolean SILENT, ArrayList<VoidInfoPayment> voidInfoPayment) {
            Boolean RET = false;

            // The confirmation question is skipped when SILENT is true, and the abono then always
            // goes ahead.
            if (!SILENT)
                RET = pQuestion.Run(cCore.getMasterLanguageString("Informacion_al_usuario"), cCore.getMasterLanguageString("¿Desea realmente abonar este ticket?."), cCore.context);
            else
                RET = true;

            if (RET) {
                // TicketAbono is a copy of the original marked type "A". TicketRectificativo is a
                // second copy set to state "P" and type "N". The original becomes type "B" and
                // points at the abono's caja and number. The three tickets are handed only to the
                // listener, and the method always returns null.
                sdTicket TicketActual = zTicket.this.GetTicketByCodigo(caja, codigo);
                sdTicket TicketAbono = zTicket.this.DuplicarTicket(TicketActual, true, true);

                if (TicketAbono != null) {
                    // Preparar el primero
                    TicketAbono.GetCabecera().setTipo("A");

                    // Ticket rectificativo
                    sdTicket TicketRectificativo = zTicket.this.DuplicarTicket(TicketActual, false, true);

                    if (TicketRectificativo != null) {
                        // Desactivo medios duplicados para la factura rectificativa
                        synchronized (TicketRectificativo.pagosLockObject) {
                            for (sdTicketPago ROWP : TicketRectificativo.GetPagosTicket()) {
                                if (!"D".equals(ROWP.getEstado())) {
                                    // Payments whose medio de pago is of type "A" are set to "D"
                                    // on the rectificativo, so that copy carries no duplicate of
                                    // those payments. Payments already in "D" are skipped.
                                    if (pBasics.isEquals("A", cTicket.GetTipoMedioPagoByCodigo(ROWP.getMedioPago()))) {
                                        ROWP.setEstado("D");
                                    }
                                }
                            }
                        }
                        // Ejecución de los abonos
                        TicketRectificativo.GetCabecera().setEstado("P");
                        TicketRectificativo.GetCabecera().setTipo("N");
                        String CAJA = gsConfigData.GetConfig("CAJA", "CAJA");
                        // A missing or empty CAJA config falls back to "01".
                        if (!pBasics.isNotNullAndEmpty(CAJA))
                            CAJA = "01";
                        TicketAbono.GetCabecera().setCajaFiscal(CAJA);
                        TicketAbono.GetCabecera().setCajaAbono(TicketRectificativo.GetCabecera().getCaja());
                        TicketAbono.GetCabecera().setCodigoAbono(TicketRectificativo.GetCabecera().getNumticket());
                        // Última posición del ticket donde fue abonado
                        TicketActual.GetCabecera().setTipo("B");
                        TicketActual.GetCabecera().setCajaAbono(TicketAbono.GetCabecera().getCaja());
                        TicketActual.GetCabecera().setCodigoAbono(TicketAbono.GetCabecera().getNumticket());

                        if (abonoListener != null) {
                            abonoListener.onAmmendTicket(TicketAbono, TicketActual, TicketRectificativo);
                        }
                    }
                }
            }

            return null;
        }

        /**
         * Pairs a payment's original info with its replacement for ConcilePaymentInfo.
         */
        public class VoidInfoPayment {
            public cTicket.PaymentStructCommon infopaymentNew;
            public cTicket.PaymentStructCommon infopaymentOriginal;
    }

        /**
         * Same as the four-argument overload with ONLYCHANGESIGN false, so a new number is always
         * requested and the copy is saved.
         */
        public sdTicket DuplicarTicket(sdTicket TicketOrigen, Boolean abono, Boolean lineaspago) {
            return DuplicarTicket(TicketOrigen, abono, lineaspago, false);
        }

        /**
         * Builds a copy of TicketOrigen. When ONLYCHANGESIGN is false, the copy gets a new number
         * on the configured till and is saved. When it is true, the header keeps the origin's
         * till, numbers, dates and fiscal data, and the copy is not saved. The abono flag negates
         * line units and totals, tax amounts, discount amounts and payments. Returns null if any
         * step throws, after the error is logged and shown.
         */
        public sdTicket DuplicarTicket(sdTicket TicketOrigen, Boolean abono, Boolean lineaspago, boolean ONLYCHANGESIGN) {
            sdTicket ticket = new sdTicket();
            try {
                String CAJA = gsConfigData.GetConfig("CAJA", "CAJA");
                // Falls back to till "01" when the CAJA setting is empty, so numbering and
                // CajaCobro always receive a till code.
                if (!pBasics.isNotNullAndEmpty(CAJA))
                    CAJA = "01";
                // UnFreeze is skipped if an exception is thrown, but in that case the ticket is
                // set to null and not returned.
                ticket.Freeze();

                if (!ONLYCHANGESIGN) {
                    ticket.GetCabecera().setCaja(CAJA);
                    // The ticket number is requested before any lines are copied, so a failure
                    // further down happens after this call.
                    ticket.GetCabecera().setNumticket(NextTicket(CAJA));
                    ticket.GetCabecera().setFechaCreacion(pBasics.getFieldFromDate(new Date()));

                    // A plain duplicate is left uncharged, with no charge date and fiscal number
                    // 0. A credit note is charged now and takes its fiscal number from NextAbono
                    // for this till.
                    if (!abono) {
                        ticket.GetCabecera().setFechaCobro(null);
                        ticket.GetCabecera().setNumfiscal(0);
                    } else {
                        ticket.GetCabecera().setFechaCobro(pBasics.getFieldFromDate(new Date()));
                        ticket.GetCabecera().setNumfiscal(NextAbono(CAJA));
                    }
                } else {
                    ticket.GetCabecera().setCaja(TicketOrigen.GetCabecera().getCaja());
                    ticket.GetCabecera().setNumticket(TicketOrigen.GetCabecera().getNumticket());
                    ticket.GetCabecera().setFechaCreacion(TicketOrigen.GetCabecera().getFechaCreacion());
                    ticket.GetCabecera().setFechaCobro(TicketOrigen.GetCabecera().getFechaCobro());
                    ticket.GetCabecera().setCajaFiscal(TicketOrigen.GetCabecera().getCajaFiscal());
                    ticket.GetCabecera().setNumfiscal(TicketOrigen.GetCabecera().getNumfiscal());
                }
                ticket.GetCabecera().setUsuarioCreacion(TicketOrigen.GetCabecera().getUsuarioCreacion());
                ticket.GetCabecera().setUsuarioCobro(TicketOrigen.GetCabecera().getUsuarioCobro());
                ticket.GetCabecera().setImporte(TicketOrigen.GetCabecera().getImporte());
                ticket.GetCabecera().setImporte_Bruto(TicketOrigen.GetCabecera().getImporte_Bruto());
                ticket.GetCabecera().setImporte_Descuentos(TicketOrigen.GetCabecera().getImporte_Descuentos());
                ticket.GetCabecera().setBaseImponible(TicketOrigen.GetCabecera().getBaseImponible());
                ticket.GetCabecera().setImpuestos(TicketOrigen.GetCabecera().getImpuestos());
                ticket.GetCabecera().setTarifa(TicketOrigen.GetCabecera().getTarifa());
                ticket.GetCabecera().setCliente(TicketOrigen.GetCabecera().getCliente());
                ticket.GetCabecera().setZona(TicketOrigen.GetCabecera().getZona());
                ticket.GetCabecera().setPuesto(TicketOrigen.GetCabecera().getPuesto());
                ticket.GetCabecera().setEstado(TicketOrigen.GetCabecera().getEstado());
                ticket.GetCabecera().setTipo(TicketOrigen.GetCabecera().getTipo());
                // A new copy starts with no credit-note link and zero prints. The sign-only copy
                // keeps the origin's values.
                if (!ONLYCHANGESIGN) {
                    ticket.GetCabecera().setCajaAbono(null);
                    ticket.GetCabecera().setCodigoAbono(0);
                    ticket.GetCabecera().setNumImpresiones(0f);
                } else {
                    ticket.GetCabecera().setCajaAbono(TicketOrigen.GetCabecera().getCajaAbono());
                    ticket.GetCabecera().setCodigoAbono(TicketOrigen.GetCabecera().getCodigoAbono());
                    ticket.GetCabecera().setNumImpresiones(TicketOrigen.GetCabecera().getNumImpresiones());
                }
                ticket.GetCabecera().setTipoVenta(TicketOrigen.GetCabecera().getTipoVenta());
                ticket.GetCabecera().setTipoImpuesto(TicketOrigen.GetCabecera().getTipoImpuesto());
                ticket.GetCabecera().setImpuestoIncluido(TicketOrigen.GetCabecera().getImpuestoIncluido());
                ticket.GetCabecera().setJornada(TicketOrigen.GetCabecera().getJornada());
                ticket.GetCabecera().setTipoTicket(TicketOrigen.GetCabecera().getTipoTicket());

                // A credit note gets no session text or Z report. A plain duplicate keeps the
                // origin's.
                if (!ONLYCHANGESIGN) {
                    if (!abono) {
                        ticket.GetCabecera().setJornadaTxt(TicketOrigen.GetCabecera().getJornadaTxt());
                        ticket.GetCabecera().setReportZ(TicketOrigen.GetCabecera().getReportZ());
                    } else {
                        ticket.GetCabecera().setJornadaTxt(null);
                        ticket.GetCabecera().setReportZ(null);
                    }
                    // Only the header is filled at this point. Lines, taxes, discounts and
                    // payments are added after this save call.
                    SaveTicket(ticket);
                } else {
                    ticket.GetCabecera().setJornadaTxt(TicketOrigen.GetCabecera().getJornadaTxt());
                    ticket.GetCabecera().setReportZ(TicketOrigen.GetCabecera().getReportZ());
                }

                // Each origin collection is read while holding its own lock, so other code using
                // that lock cannot change it during the copy.
                synchronized (TicketOrigen.lineasLockObject) {
                    for (sdTicketLinea ROWL : TicketOrigen.GetLineasTicket()) {
                        if (!"D".equals(ROWL.getEstado())) {
                            sdTicketLinea TL = ticket.AddLineaTicket();
                            TL.setLinea(ticket.GetLineasTicket().size() - 1);
                            TL.setEstado(ROWL.getEstado());
                            TL.setFechaCreacion(ROWL.getFechaCreacion());
                            TL.setCodigoArticulo(ROWL.getCodigoArticulo());
                            TL.setNombre(ROWL.getNombre());
                            // The name and image come from the article record for the code, not
                            // from the origin line.
                            TL.setNombreArticulo(GetArticuloByCodigo(TL.getCodigoArticulo()).getAsString("Nombre"));
                            TL.setImagenArticulo(GetArticuloByCodigo(TL.getCodigoArticulo()).getAsByteArray("Imagen"));
                            TL.setUsuarioCreacion(ROWL.getUsuarioCreacion());
                            // In a credit note, units and line total are negated while the unit
                            // price stays positive. For example, 2 units totalling 7.00 become -2
                            // and -7.00.
                            if (!abono)
                                TL.setUnidades(ROWL.getUnidades());
                            else
                                TL.setUnidades(-ROWL.getUnidades());
                            TL.setImporteArticulo(ROWL.getImporteArticulo());
                            if (!abono)
                                TL.setImporteTotal(ROWL.getImporteTotal());
                            else
                                TL.setImporteTotal(-ROWL.getImporteTotal());
                            TL.setPorcentajeDescuento(ROWL.getPorcentajeDescuento());
                            TL.setCodigoImpuesto(ROWL.getCodigoImpuesto());
                            TL.setPorcentajeIva(ROWL.getPorcentajeIva());
                            TL.setPorcentajeRecargo(ROWL.getPorcentajeRecargo());
                            TL.setTarifa(ROWL.getTarifa());
                            TL.setEstado(ROWL.getEstado());
                            TL.setTipo(ROWL.getTipo());
                            TL.setTipoPack(ROWL.getTipoPack());
                            TL.setGrupoPack(ROWL.getGrupoPack());
                            TL.setGrupoPackNombre(ROWL.getGrupoPackNombre());
                            TL.setInvitacion(ROWL.getInvitacion());
                            TL.setIsPackComplete(ROWL.getIsPackComplete());
                            //copiar modificadores
                            TL.setModificadores(DuplicateModificadores(ROWL.getModificadores()));
                            TL.setPerteneceA(ROWL.getPerteneceA());
                            //copiar suplementos
                            TL.setSuplementos(DuplicateSuplementos(ROWL.getSuplementos(), abono, true));
                            TL.setUnidadesCocina(ROWL.getUnidadesCocina());
                            TL.setTextoCocina(ROWL.getTextoCocina());
                            TL.setUnidadValor(ROWL.getUnidadValor());
                            TL.setUnidadCodigo(ROWL.getUnidadCodigo());
                            TL.setImpuestos(ROWL.getImpuestos());
                            TL.setIsSinIva(ROWL.getIsSinIva());
                            // The base amounts are copied with their original sign, even for a
                            // credit note.
                            TL.ImporteArticuloBase = ROWL.ImporteArticuloBase;
                            TL.ImporteTotalBase = ROWL.ImporteTotalBase;
                            TL.setUsuarioDescarte(ROWL.getUsuarioDescarte());
                            TL.setFechaDescarte(ROWL.getFechaDescarte());
                        }
                    }
                }

                synchronized (TicketOrigen.impuestosTicketLockObject) {
                    for (sdTicketImpuesto ROWI : TicketOrigen.GetImpuestosTicket()) {
                        sdTicketImpuesto TI = ticket.AddLineaImpuesto();
                        TI.setLinea(ticket.GetImpuestosTicket().size() - 1);
                        TI.setCodigo_Impuesto(ROWI.getCodigo_Impuesto());
                        // Credit-note tax rows negate base, quota, surcharge and discounts, so
                        // summing them with the origin's rows gives zero.
                        if (!abono) {
                            TI.setBase_Imponible(ROWI.getBase_Imponible());
                            TI.setCuota(ROWI.getCuota());
                            TI.setRecargo(ROWI.getRecargo());
                            TI.setDescuentoBase(ROWI.getDescuentoBase());
                            TI.setDescuentoTotal(ROWI.getDescuentoTotal());
                        } else {
                            TI.setBase_Imponible(-ROWI.getBase_Imponible());
                            TI.setCuota(-ROWI.getCuota());
                            TI.setRecargo(-ROWI.getRecargo());
                            TI.setDescuentoBase(-ROWI.getDescuentoBase());
                            TI.setDescuentoTotal(-ROWI.getDescuentoTotal());
                        }
                    }
                }

                synchronized (TicketOrigen.descuentosLockObject) {
                    for (sdTicketDto ROWD : TicketOrigen.GetDtosTicket()) {
                        sdTicketDto TD = ticket.AddLineaDto();
                        TD.setLinea(ticket.GetDtosTicket().size() - 1);
                        TD.setDescuento(ROWD.getDescuento());
                        TD.setTipo(ROWD.getTipo());
                        // The percentage keeps its sign and only the amount is negated. For
                        // example, 10% / 5.00 becomes 10% / -5.00 in a credit note.
                        if (!abono) {
                            TD.setDescuento_Percent(ROWD.getDescuento_Percent());
                            TD.setDescuento_Importe(ROWD.getDescuento_Importe());
                        } else {
                            TD.setDescuento_Percent(ROWD.getDescuento_Percent());
                            TD.setDescuento_Importe(-ROWD.getDescuento_Importe());
                        }
                    }
                }

                // Payments are copied only when lineaspago is set. Rows in state "D" or with a
                // zero TotalRecibido are skipped. Creation date and user are the current ones, not
                // the origin's.
                if (lineaspago) {
                    synchronized (TicketOrigen.pagosLockObject) {
                        for (sdTicketPago ROWP : TicketOrigen.GetPagosTicket()) {
                            if (!"D".equals(ROWP.getEstado()) && ROWP.getTotalRecibido().floatValue() != 0.0f) {
                                sdTicketPago TP = ticket.AddLineaPago();
                                TP.setLinea(ticket.GetPagosTicket().size() - 1);
                                TP.setFechaCreacion(pBasics.getFieldFromDate(new Date()));
                                TP.setUsuarioCreacion(cCore._CodigoUsuario);
                                TP.setMedioPago(ROWP.getMedioPago());

                                // A plain new copy resets the payment state to "T" and clears the
                                // till and part links. A credit-note payment is negated, keeps the
                                // origin state and is charged to this till. Sign-only copies keep
                                // the origin's till and part references.
                                if (!ONLYCHANGESIGN) {
                                    if (!abono) {
                                        TP.setImporte(ROWP.getImporte());
                                        TP.setDivisa(ROWP.getDivisa());
                                        TP.setImporteDivisa(ROWP.getImporteDivisa());
                                        TP.setTotalRecibido(ROWP.getTotalRecibido());
                                        TP.setEstado("T");
                                        TP.setCajaCobro(null);
                                        TP.setCajaParte(null);
                                        TP.setCodigoParte(0);
                                    } else {
                                        TP.setImporte(-ROWP.getImporte());
                                        TP.setDivisa(ROWP.getDivisa());
                                        TP.setImporteDivisa(ROWP.getImporteDivisa());
                                        TP.setTotalRecibido(-ROWP.getTotalRecibido());
                                        TP.setEstado(ROWP.getEstado());
                                        TP.setCajaCobro(CAJA);
                                        TP.setCajaParte(null);
                                        TP.setCodigoParte(0);
                                    }
                                } else {
                                    if (!abono) {
                                        TP.setImporte(ROWP.getImporte());
                                        TP.setDivisa(ROWP.getDivisa());
                                        TP.setImporteDivisa(ROWP.getImporteDivisa());
                                        TP.setTotalRecibido(ROWP.getTotalRecibido());
                                        TP.setEstado("T");
                                        TP.setCajaCobro(ROWP.getCajaCobro());
                                        TP.setCajaParte(ROWP.getCajaParte());
                                        TP.setCodigoParte(ROWP.getCodigoParte());
                                    } else {
                                        TP.setImporte(-ROWP.getImporte());
                                        TP.setDivisa(ROWP.getDivisa());
                                        TP.setImporteDivisa(ROWP.getImporteDivisa());
                                        TP.setTotalRecibido(-ROWP.getTotalRecibido());
                                        TP.setEstado(ROWP.getEstado());
                                        TP.setCajaCobro(ROWP.getCajaCobro());
                                        TP.setCajaParte(ROWP.getCajaParte());
                                        TP.setCodigoParte(ROWP.getCodigoParte());
                                    }
                                }
                                // Card transaction and payment data are copied unchanged in every
                                // mode. Only Importe and TotalRecibido change sign; ImporteDivisa
                                // does not.
                                TP.setTransactionDateTime(ROWP.getTransactionDateTime());
                                TP.setTransactionOrder(ROWP.getTransactionOrder());
                                TP.setTransactionSignature(ROWP.getTransactionSignature());
                                TP.setVale(ROWP.getVale());
                                TP.setPAYMENT_AMOUNT(ROWP.getPAYMENT_AMOUNT());
                                TP.setPAYMENT_AUTHCODE(ROWP.getPAYMENT_AUTHCODE());
                                TP.setPAYMENT_PREAUTH(ROWP.getPAYMENT_PREAUTH());
                                TP.setPAYMENT_CARDHOLDERNAME(ROWP.getPAYMENT_CARDHOLDERNAME());
                                TP.setPAYMENT_CARDHOLDERNUMBER(ROWP.getPAYMENT_CARDHOLDERNUMBER());
                                TP.setPAYMENT_DATETIME(ROWP.getPAYMENT_DATETIME());
                                TP.setPAYMENT_ID(ROWP.getPAYMENT_ID());
                                TP.setPAYMENT_ORDERID(ROWP.getPAYMENT_ORDERID());
                                TP.setPAYMENT_INFOEXTRA(ROWP.getPAYMENT_INFOEXTRA());
                            }
                        }
                    }
                }

                // Both info-extra locks are held, the origin's first. Any other code that takes
                // both must use the same order, or the two threads can deadlock.
                synchronized (TicketOrigen.infoextraLockObject) {
                    synchronized (ticket.infoextraLockObject) {
                        for (sdTicketInfoExtra ROWI : TicketOrigen.GetInfoExtraTicket()) {
                            sdTicketInfoExtra TI = ticket.AddLineaInfoExtra();
                            TI.setClase(ROWI.getClase());
                            TI.setValor(ROWI.getValor());
                        }
                    }
                }

                // Special values are filled only after all rows are in place.
                FillSpecialValues(ticket);
                ticket.UnFreeze();
            } catch (Exception E) {
                Crashlytics.logException(E);
                gsAbstractMessage TheMensaje = new gsAbstractMessage(cCore.context);
                TheMensaje.setKind(pEnum.MensajeKind.Error);
                TheMensaje.setMessage(E.getMessage());
                TheMensaje.setStackTrace(E.getStackTrace());
                TheMensaje.Run();
                ticket = null;
            }

            return ticket;
        }

        public void DeshacerDivision_NO(sdTicket TicketActual, sdTicket TicketNuevo) {
            if (TicketNuevo != null && TicketNuevo != null) {

                while (TicketNuevo.GetLineasTicket().size() > 0) {
                    sdTicketLinea sender = TicketNuevo.GetLineasTicket().get(0);
                    MoveLine(TicketNuevo, TicketActual, sender, false);
                }
                DeleteTicket(TicketNuevo);
            }
        }

		public sdTicket DuplicarTicketCompleto(sdTicket TicketOrigen, sdTicket TicketDestino) {
			sdTicket ticket = null;
			sdTicketDto TD = null;
			sdTicketLinea TL = null;
			sdTicketPago TPAGO = null;
			sdTicketImpuesto TI = null;
			sdTicketInfoExtra TIE = null;

			try {
				// The destination object is overwritten in place and returned. Each collection is
				// cleared and then refilled from the source.
				ticket = TicketDestino;
				ticket.Freeze();

				ticket.GetCabecera().setCaja(TicketOrigen.GetCabecera().getCaja());
				ticket.GetCabecera().setNumticket(TicketOrigen.GetCabecera().getNumticket());
				ticket.GetCabecera().setFechaCreacion(TicketOrigen.GetCabecera().getFechaCreacion());
				ticket.GetCabecera().setCajaFiscal(TicketOrigen.GetCabecera().getCajaFiscal());
				ticket.GetCabecera().setFechaCobro(TicketOrigen.GetCabecera().getFechaCobro());
				ticket.GetCabecera().setNumfiscal(TicketOrigen.GetCabecera().getNumfiscal());
				ticket.GetCabecera().setUsuarioCreacion(TicketOrigen.GetCabecera().getUsuarioCreacion());
				ticket.GetCabecera().setUsuarioCobro(TicketOrigen.GetCabecera().getUsuarioCobro());
				ticket.GetCabecera().setImporte(TicketOrigen.GetCabecera().getImporte());
				ticket.GetCabecera().setImporte_Bruto(TicketOrigen.GetCabecera().getImporte_Bruto());
				ticket.GetCabecera().setImporte_Descuentos(TicketOrigen.GetCabecera().getImporte_Descuentos());
				ticket.GetCabecera().setBaseImponible(TicketOrigen.GetCabecera().getBaseImponible());
				ticket.GetCabecera().setImpuestos(TicketOrigen.GetCabecera().getImpuestos());
				ticket.GetCabecera().setTarifa(TicketOrigen.GetCabecera().getTarifa());
				ticket.GetCabecera().setCliente(TicketOrigen.GetCabecera().getCliente());
				ticket.GetCabecera().setZona(TicketOrigen.GetCabecera().getZona());
				ticket.GetCabecera().setPuesto(TicketOrigen.GetCabecera().getPuesto());
				ticket.GetCabecera().setEstado(TicketOrigen.GetCabecera().getEstado());
				ticket.GetCabecera().setTipo(TicketOrigen.GetCabecera().getTipo());
				ticket.GetCabecera().setCajaAbono(TicketOrigen.GetCabecera().getCajaAbono());
				ticket.GetCabecera().setCodigoAbono(TicketOrigen.GetCabecera().getCodigoAbono());
				ticket.GetCabecera().setNumImpresiones(TicketOrigen.GetCabecera().getNumImpresiones());
				ticket.GetCabecera().setTipoVenta(TicketOrigen.GetCabecera().getTipoVenta());
				ticket.GetCabecera().setTipoImpuesto(TicketOrigen.GetCabecera().getTipoImpuesto());
				ticket.GetCabecera().setImpuestoIncluido(TicketOrigen.GetCabecera().getImpuestoIncluido());
				ticket.GetCabecera().setJornada(TicketOrigen.GetCabecera().getJornada());
				ticket.GetCabecera().setJornadaTxt(TicketOrigen.GetCabecera().getJornadaTxt());
				ticket.GetCabecera().setReportZ(TicketOrigen.GetCabecera().getReportZ());
				ticket.GetCabecera().setTipoTicket(TicketOrigen.GetCabecera().getTipoTicket());
				ticket.GetCabecera().setComensales(TicketOrigen.GetCabecera().getComensales());
				ticket.GetCabecera().setDividirEntre(TicketOrigen.GetCabecera().getDividirEntre());
				ticket.GetCabecera().setTotalDividir(TicketOrigen.GetCabecera().getTotalDividir());

				//region Lineas
				ticket.GetLineasTicket().clear();
				synchronized (TicketDestino.lineasLockObject) {
					for (sdTicketLinea ROWL : TicketOrigen.GetLineasTicket()) {
						TL = ticket.AddLineaTicket();
						// Each line is numbered by its position in the destination, 0 to n-1,
						// whatever numbers it had in the source.
						TL.setLinea(ticket.GetLineasTicket().size() - 1);
						TL.setEstado(ROWL.getEstado());
						TL.setFechaCreacion(ROWL.getFechaCreacion());
						TL.setCodigoArticulo(ROWL.getCodigoArticulo());
						TL.setNombre(ROWL.getNombre());
						TL.setNombreArticulo(GetArticuloByCodigo(TL.getCodigoArticulo()).getAsString("Nombre"));
						TL.setImagenArticulo(GetArticuloByCodigo(TL.getCodigoArticulo()).getAsByteArray("Imagen"));
						TL.setUsuarioCreacion(ROWL.getUsuarioCreacion());
						TL.setUnidades(ROWL.getUnidades());
						TL.setImporteArticulo(ROWL.getImporteArticulo());
						TL.setImporteTotal(ROWL.getImporteTotal());
						TL.setPorcentajeDescuento(ROWL.getPorcentajeDescuento());
						TL.setCodigoImpuesto(ROWL.getCodigoImpuesto());
						TL.setPorcentajeIva(ROWL.getPorcentajeIva());
						TL.setPorcentajeRecargo(ROWL.getPorcentajeRecargo());
						TL.setTarifa(ROWL.getTarifa());
						TL.setEstado(ROWL.getEstado());


						TL.setTipo(ROWL.getTipo());
						TL.setTipoPack(ROWL.getTipoPack());
						TL.setGrupoPack(ROWL.getGrupoPack());
						TL.setGrupoPackNombre(ROWL.getGrupoPackNombre());
						TL.setInvitacion(ROWL.getInvitacion());
						TL.setIsPackComplete(ROWL.getIsPackComplete());

						TL.setModificadores(DuplicateModificadores(ROWL.getModificadores()));

						TL.setPerteneceA(ROWL.getPerteneceA());
						TL.setSuplementos(DuplicateSuplementos(ROWL.getSuplementos(), false, true));
						TL.setUnidadesCocina(ROWL.getUnidadesCocina());
						TL.setTextoCocina(ROWL.getTextoCocina());
						TL.setUnidadValor(ROWL.getUnidadValor());
						TL.setUnidadCodigo(ROWL.getUnidadCodigo());
						TL.setImpuestos(ROWL.getImpuestos());
						TL.setIsSinIva(ROWL.getIsSinIva());

						TL.ImporteArticuloBase = ROWL.ImporteArticuloBase;
						TL.ImporteTotalBase = ROWL.ImporteTotalBase;

						TL.setUsuarioDescarte(ROWL.getUsuarioDescarte());
						TL.setFechaDescarte(ROWL.getFechaDescarte());
					}
				}
				//endregion

				//region Impuestos
				ticket.GetImpuestosTicket().clear();
				synchronized (TicketOrigen.impuestosTicketLockObject) {
					for (sdTicketImpuesto ROWI : TicketOrigen.GetImpuestosTicket()) {
						TI = ticket.AddLineaImpuesto();
						TI.setLinea(ticket.GetImpuestosTicket().size() - 1);
						TI.setCodigo_Impuesto(ROWI.getCodigo_Impuesto());
						TI.setBase_Imponible(ROWI.getBase_Imponible());
						TI.setCuota(ROWI.getCuota());
						TI.setRecargo(ROWI.getRecargo());
						TI.setDescuentoBase(ROWI.getDescuentoBase());
						TI.setDescuentoTotal(ROWI.getDescuentoTotal());
					}
				}
				//endregion

				//region Descuentos
				ticket.GetDtosTicket().clear();
				synchronized (TicketOrigen.descuentosLockObject) {
					for (sdTicketDto ROWD : TicketOrigen.GetDtosTicket()) {
						TD = ticket.AddLineaDto();
						TD.setLinea(ticket.GetDtosTicket().size() - 1);
						TD.setDescuento(ROWD.getDescuento());
						TD.setTipo(ROWD.getTipo());
						TD.setDescuento_Percent(ROWD.getDescuento_Percent());
						TD.setDescuento_Importe(ROWD.getDescuento_Importe());
					}
				}
				//endregion

				//region Pagos
				ticket.GetPagosTicket().clear();
				synchronized (TicketOrigen.pagosLockObject) {
					for (sdTicketPago ROWP : TicketOrigen.GetPagosTicket()) {

						// Payments in state 'D' and payments whose TotalRecibido is zero are not
						// copied. The destination can therefore hold fewer payments than the
						// source, renumbered without gaps.
						if ("D".equals(ROWP.getEstado())) continue;

						if (ROWP.getTotalRecibido().floatValue() == 0.0F) continue;

						TPAGO = ticket.AddLineaPago();
						TPAGO.setLinea(ticket.GetPagosTicket().size() - 1);
						// The copied payment gets the current time and the current user as its
						// creation data, not the source payment's values.
						TPAGO.setFechaCreacion(pBasics.getFieldFromDate(new Date()));
						TPAGO.setUsuarioCreacion(cCore._CodigoUsuario);
						TPAGO.setMedioPago(ROWP.getMedioPago());
						TPAGO.setImporte(ROWP.getImporte());
						TPAGO.setDivisa(ROWP.getDivisa());
						TPAGO.setImporteDivisa(ROWP.getImporteDivisa());
						TPAGO.setTotalRecibido(ROWP.getTotalRecibido());
						TPAGO.setEstado(ROWP.getEstado());
						TPAGO.setCajaCobro(ROWP.getCajaCobro());
						TPAGO.setCajaParte(ROWP.getCajaParte());
						TPAGO.setCodigoParte(ROWP.getCodigoParte());
						TPAGO.setTransactionDateTime(ROWP.getTransactionDateTime());
						TPAGO.setTransactionOrder(ROWP.getTransactionOrder());
						TPAGO.setTransactionSignature(ROWP.getTransactionSignature());
						TPAGO.setVale(ROWP.getVale());
						TPAGO.setPAYMENT_AMOUNT(ROWP.getPAYMENT_AMOUNT());
						TPAGO.setPAYMENT_AUTHCODE(ROWP.getPAYMENT_AUTHCODE());
						TPAGO.setPAYMENT_PREAUTH(ROWP.getPAYMENT_PREAUTH());
						TPAGO.setPAYMENT_CARDHOLDERNAME(ROWP.getPAYMENT_CARDHOLDERNAME());
						TPAGO.setPAYMENT_CARDHOLDERNUMBER(ROWP.getPAYMENT_CARDHOLDERNUMBER());
						TPAGO.setPAYMENT_DATETIME(ROWP.getPAYMENT_DATETIME());
						TPAGO.setPAYMENT_ID(ROWP.getPAYMENT_ID());
						TPAGO.setPAYMENT_ORDERID(ROWP.getPAYMENT_ORDERID());
						TPAGO.setPAYMENT_INFOEXTRA(ROWP.getPAYMENT_INFOEXTRA());

					}
				}
				//endregion


				//region Info Extra
				synchronized (TicketOrigen.infoextraLockObject) {
					// The source lock is taken before the destination lock, and the destination is
					// cleared only while both are held.
					synchronized (ticket.infoextraLockObject) {
						ticket.GetInfoExtraTicket().clear();
						for (sdTicketInfoExtra ROWI : TicketOrigen.GetInfoExtraTicket()) {
							TIE = ticket.AddLineaInfoExtra();
							TIE.setClase(ROWI.getClase());
							TIE.setValor(ROWI.getValor());
						}
					}
				}
				//endregion

				FillSpecialValues(ticket);
				// If any step above throws, this call is skipped. The error is logged and shown to
				// the user, and null is returned instead of the ticket.
				ticket.UnFreeze();
			} catch (Exception E) {
				Crashlytics.logException(E);
				ticket = null;
				gsAbstractMessage TheMensaje = new gsAbstractMessage(cCore.context);
				TheMensaje.setKind(pEnum.MensajeKind.Error);
				TheMensaje.setMessage(E.getMessage());
				TheMensaje.setStackTrace(E.getStackTrace());
				TheMensaje.Run();
			}
			return ticket;
		}
		/**
		 * Only the first parked ticket whose Puesto equals Mesa is considered. It is reloaded from
		 * the store and returned only if its state is still 'P'. Otherwise null is returned
		 * without checking later tickets.
		 */
		public sdTicket GetParkedTicket(String Mesa, boolean reenter) {
			for (sdTicket TT : TicketsAparcados) {
				if (pBasics.isEquals(TT.GetCabecera().getPuesto(), Mesa)) {
					sdTicket TPARKED2 = TT;
					GetTicketByCodigoOver(TPARKED2, TPARKED2.GetCabecera().getCaja(), TPARKED2.GetCabecera().getNumticket());
					if (pBasics.isEquals(TPARKED2.GetCabecera().getEstado(), "P")) {
						return TPARKED2;
					} else {
						return null;
					}
				}
			}
			// When nothing matches, the cache is refilled and the search runs once more with
			// reenter false, so the recursion is at most one level deep.
			if (reenter) {
				FillTicketsAparcados();
				return GetParkedTicket(Mesa, false);
			} else
				return null;
		}

		/**
		 * Matches on Caja and Numticket and returns the cached object after reloading it, without
		 * checking its state. Exceptions thrown while searching are printed, and the method falls
		 * through to the refill-and-retry path.
		 */
		public sdTicket GetParkedTicket(String Caja, Integer Codigo, boolean reenter) {
			try {
				for (int i = 0; i < TicketsAparcados.size(); i++) {
					if (Caja.equals(TicketsAparcados.get(i).GetCabecera().getCaja())) {
						if (Codigo.equals(TicketsAparcados.get(i).GetCabecera().getNumticket())) {
							GetTicketByCodigoOver(TicketsAparcados.get(i), Caja, Codigo);
							return TicketsAparcados.get(i);
						}
					}
				}
			} catch (Exception E) {
				E.printStackTrace();
			}
			if (reenter) {
				FillTicketsAparcados();
				return GetParkedTicket(Caja, Codigo, false);
			} else
				return null;
		}

		/**
		 * Matches on both Zona and Puesto using pBasics.isEquals, then reloads and returns the
		 * first hit.
		 */
		public sdTicket GetParkedTicketByPuesto(String Zona, String Puesto, boolean reenter) {
			try {
				for (int i = 0; i < TicketsAparcados.size(); i++) {
					if (pBasics.isEquals(Zona, TicketsAparcados.get(i).GetCabecera().getZona())) {
						if (pBasics.isEquals(Puesto, TicketsAparcados.get(i).GetCabecera().getPuesto())) {
							GetTicketByCodigoOver(TicketsAparcados.get(i),
									TicketsAparcados.get(i).GetCabecera().getCaja(),
									TicketsAparcados.get(i).GetCabecera().getNumticket());
							return TicketsAparcados.get(i);
						}
					}
				}
			} catch (Exception E) {
				E.printStackTrace();
			}
			if (reenter) {
				FillTicketsAparcados();
				return GetParkedTicketByPuesto(Zona, Puesto, false);
			} else
				return null;
		}

		public void ClearTicketsAparcados() {
			if (TicketsAparcados != null) {
				TicketsAparcados.clear();
			}
		}

		public sdTicketCabecera[] GetTicketsAparcados() {
			sdTicketCabecera[] aa;
			int i;

			FillTicketsAparcados();
			aa = new sdTicketCabecera[TicketsAparcados.size()];
			i = 0;
			for (sdTicket TT:TicketsAparcados) {
				aa[i] = TT.GetCabecera();
				i++;
			}

			return aa;
		}

		/**
		 * First counts the matching headers and then fills them in, so the array is exactly as
		 * long as the number of matches.
		 */
		public sdTicketCabecera[] GetTicketsAparcados(String ZONA) {
			sdTicketCabecera[] aa;
			int i;

			FillTicketsAparcados();
			int ss=0;
			for (sdTicket TT:TicketsAparcados) {
				if (pBasics.isEquals(ZONA,TT.GetCabecera().getZona())) ss++;
			}
			aa = new sdTicketCabecera[ss];
			i = 0;
			for (sdTicket TT:TicketsAparcados) {
				if (pBasics.isEquals(ZONA,TT.GetCabecera().getZona())) {
					aa[i] = TT.GetCabecera();
					i++;
				}
			}

			return aa;
		}

        /**
         * A null ticket is ignored. A ticket is added only if no cached ticket has the same Caja
         * and Numticket.
         */
        public void AddTicketIfNotExists(sdTicket TICKET) {
			boolean Localizado = false;
			if (TICKET != null ) {
                for (sdTicket TT : TicketsAparcados) {
                    if (TT.GetCabecera().getCaja().equals(TICKET.GetCabecera().getCaja())) {
                        if (TT.GetCabecera().getNumticket().equals(TICKET.GetCabecera().getNumticket())) {
                            Localizado = true;
                            break;
                        }
                    }
                }
                if (Localizado == false) {
                    TicketsAparcados.add(TICKET);
                }
            }
        }

		/**
		 * Rebuilds the cache from rows in state 'P', ordered by Codigo. Rows not yet cached are
		 * loaded and added. Cached tickets are reloaded when their modification time differs from
		 * the row's. The semaphore lets only one caller run this at a time, and it is released in
		 * the finally block.
		 */
		public void FillTicketsAparcados() {
			sdTicket TICKET;
			gsGenericDataSource gds_TicketsAparcados;
			gsGenericDataSource gds_TicketsTemporal;
			Boolean Encontrado;

			try {
				semaphore.acquire();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			try {

				ResetTicketsAparcados();

				TICKET = null;

				gds_TicketsAparcados = new gsGenericDataSource(null);
				gds_TicketsAparcados.setIsReadOnly(true);
				gds_TicketsAparcados.setConnectionId(this.ConnectionId);
				gds_TicketsAparcados.setQuery("SELECT * FROM td_CabecerasTicket where Estado = 'P' order by Codigo");
				gds_TicketsAparcados.ActivateDataConnection(false);

				Boolean Localizado;
				Date D1;Date D2;long mMin;
				sdTicket T1=null;

				gds_TicketsAparcados.GetCursor().moveToFirst();
				while (gds_TicketsAparcados.GetCursor().getCursor().isAfterLast()==false) {

					Localizado = false;
					Cursor ROW = gds_TicketsAparcados.GetCursor().getCursor();

					for (sdTicket TTR : TicketsAparcados) {
						if (TTR.GetCabecera().getCaja().equals(ROW.getString(ROW.getColumnIndex("Caja")))) {
							if (TTR.GetCabecera().getNumticket().equals(ROW.getInt(ROW.getColumnIndex("Codigo")))) {
								Localizado = true;
								T1=TTR;
								break;
							}
						}
					}

					if (Localizado==false) {
						TICKET = GetTicketByCodigo(ROW.getString(ROW.getColumnIndex("Caja")), ROW.getInt(ROW.getColumnIndex("Codigo")));
						if (TICKET != null) TicketsAparcados.add(TICKET);
					} else {
						try {
							D1 = pBasics.getDateFromField(T1.GetCabecera().getFechaModificacion());
							D2 = pBasics.getDateFromField(ROW.getString(ROW.getColumnIndex("FechaModificacion")));
							// Difference in whole seconds, truncated toward zero. For example,
							// 10:00:00 against 10:00:02 gives 2, so the ticket is reloaded, while
							// a gap of 1999 ms gives 1 and the cached copy is kept.
							mMin = (D1.getTime() - D2.getTime()) / (1000);
							if ((mMin > 1) || (mMin < -1)) {
								GetTicketByCodigoOver(T1,ROW.getString(ROW.getColumnIndex("Caja")), ROW.getInt(ROW.getColumnIndex("Codigo")));
							}
						} catch (Exception E) {
							// If either date cannot be read or parsed, the ticket is reloaded
							// anyway.
							GetTicketByCodigoOver(T1,ROW.getString(ROW.getColumnIndex("Caja")), ROW.getInt(ROW.getColumnIndex("Codigo")));
						}
					}

					gds_TicketsAparcados.GetCursor().moveToNext();
				}

				// Second pass: every cached ticket whose Caja and Codigo are absent from the 'P'
				// rows is looked up on its own to learn its current state.
				for (sdTicket TTR : TicketsAparcados) {

					gds_TicketsAparcados.GetCursor().moveToFirst();
					Encontrado = false;
					while ((gds_TicketsAparcados.GetCursor().getCursor().isAfterLast()==false)&&(Encontrado==false)) {
						try {
							if (pBasics.isEquals(gds_TicketsAparcados.GetCursor().getCursor().getString(gds_TicketsAparcados.GetCursor().getCursor().getColumnIndex("Caja")),pBasics.Normalize(TTR.GetCabecera().getCaja()))) {
								if (gds_TicketsAparcados.GetCursor().getCursor().getInt(gds_TicketsAparcados.GetCursor().getCursor().getColumnIndex("Codigo"))==TTR.GetCabecera().getNumticket()) {
									Encontrado = true;
									break;
								}
							}
						} catch (Exception E) {}
						gds_TicketsAparcados.GetCursor().moveToNext();
					}

					if (Encontrado==false) {

						//region SI NO ESTA EN LOS PENDIENTES DE COBRO ES QUE SE HA COBRADO / DESCARTADO
						String ESTADO_REGISTRO_EXISTE = "";
						boolean REGISTRO_EXISTE = false;
						gds_TicketsTemporal = new gsGenericDataSource(null);
						gds_TicketsTemporal.setConnectionId(this.ConnectionId);
						gds_TicketsTemporal.setQuery("SELECT * FROM td_CabecerasTicket where Caja = '" + pBasics.Normalize(TTR.GetCabecera().getCaja()) + "' and Codigo = " + TTR.GetCabecera().getNumticket());
						gds_TicketsTemporal.ActivateDataConnection(false);
						// Only the first row for this Caja and Codigo is read.
						if (gds_TicketsTemporal.GetCursor().getCount()>0) {
							gds_TicketsTemporal.GetCursor().moveToFirst();
							REGISTRO_EXISTE = true;
							ESTADO_REGISTRO_EXISTE = gds_TicketsTemporal.GetCursor().getString("Estado");
						}
						gds_TicketsTemporal.CloseDataConnection();
						gds_TicketsTemporal.Destroy();

						// A stored state of 'A' or 'D' is copied onto the cached header. Any other
						// state is set to 'P', so that ticket stays cached. A ticket with no row
						// at all is marked 'D'.
						if (REGISTRO_EXISTE) {
							if (pBasics.isEquals("A",ESTADO_REGISTRO_EXISTE)) {
								TTR.GetCabecera().setEstado("A");
							} else if (pBasics.isEquals("D", ESTADO_REGISTRO_EXISTE)) {
								TTR.GetCabecera().setEstado("D");
							} else {
								TTR.GetCabecera().setEstado("P");
							}
						} else {
							TTR.GetCabecera().setEstado("D");
						}
						//endregion
					}

				}

				// After each removal the scan restarts from index 0, because remove(i) shifts the
				// later entries down. The loop ends after a full pass that removes nothing,
				// leaving only tickets not in 'A' or 'D'.
				Boolean HECHO = false;
				while (HECHO==false) {
					HECHO=true;
					for (int i = 0; i < TicketsAparcados.size(); i++) {
						if ("D".equals(TicketsAparcados.get(i).GetCabecera().getEstado())) {
							TicketsAparcados.remove(i);
							HECHO=false;
							break;
						}
						if ("A".equals(TicketsAparcados.get(i).GetCabecera().getEstado())) {
							TicketsAparcados.remove(i);
							HECHO=false;
							break;
						}
					}
				}

				gds_TicketsAparcados.CloseDataConnection();
				gds_TicketsAparcados.Destroy();

			} catch (Exception e) {
				Crashlytics.logException(e);
			} finally {
				semaphore.release();
			}

		}

        public void ResetTicketsAparcados() {}

		/**
		 * Returns either the parked sdTicket or one of three strings. "NOTEXIST" means no parked
		 * ticket was found. "USRBLOCK" means ONLYOWNER is "S" and CODIGOUSUARIO did not create the
		 * ticket. "TERMBLOCK" means another non-empty owner holds it.
		 */
		public Object TakeTicket(String Caja, Integer Codigo, String who, String ONLYOWNER, String CODIGOUSUARIO)
		{
			Object RESULT;
			sdTicket TPARKED = GetParkedTicket(Caja, Codigo, true);
			if (TPARKED != null) {
				if (pBasics.isEquals(ONLYOWNER,"S")) {
					if (!pBasics.isEquals(TPARKED.GetCabecera().getUsuarioCreacion(),CODIGOUSUARIO)) {
						return "USRBLOCK";
					}
				}
				if (!pBasics.isEquals(TPARKED.GetCabecera().getOwner(), who)
						&& pBasics.isNotNullAndEmpty(TPARKED.GetCabecera().getOwner())) {
					RESULT = "TERMBLOCK";
				} else {
					// An empty owner, or the same owner, lets the caller claim the ticket, and the
					// new owner is saved straight away.
					TPARKED.GetCabecera().setOwner(who);
					SaveTicketOwner(TPARKED);
					RESULT = TPARKED;
				}
			} else {
				RESULT = "NOTEXIST";
			}

			return RESULT;
		}

        /**
         * Returns the parked sdTicket on success, otherwise one of the strings "USRBLOCK",
         * "TERMBLOCK" or "NOTEXIST", so callers must check the type before casting. Only a
         * successful take writes the new owner to the database.
         */
        public Object TakeTicketByPuestoAndLock(String Zona, String Puesto, String who, String ONLYOWNER, String CODIGOUSUARIO){
            Object ret = null;
            sdTicket ticketAparcado = GetParkedTicketByPuesto(Zona, Puesto, true);
            ret = ticketAparcado;
            if (ret != null) {
                //Solo el usuario que creó el tk puede continuar si ONLYOWNER = "S"
                if (pBasics.isEquals(ONLYOWNER,"S") && !pBasics.isEquals(ticketAparcado.GetCabecera().getUsuarioCreacion(), CODIGOUSUARIO)){
                    //FAILS !!!!
                    ret = "USRBLOCK";
                } else if (!pBasics.isEquals(ticketAparcado.GetCabecera().getOwner(), who) && pBasics.isNotNullAndEmpty(ticketAparcado.GetCabecera().getOwner())){
                    //FAILS !!!!
                    ret = "TERMBLOCK";
                } else {
                    ticketAparcado.GetCabecera().setOwner(who);
                    SaveTicketOwner(ticketAparcado);
                }
            } else {
                ret = "NOTEXIST";
            }
            return ret;
        }

        /**
         * Looks the ticket up without taking ownership. It returns the sdTicket or the string
         * "NOTEXIST".
         */
        public Object TakeTicketByPuesto(String Zona, String Puesto){
            Object ret = null;
            sdTicket ticketAparcado = GetParkedTicketByPuesto(Zona, Puesto, true);
            ret = ticketAparcado;
            if (ret == null){
                //FAILS NOT EXIST!!!!
                ret = "NOTEXIST";
            }
            return ret;
        }
        public sdTicket TakeTicket(String Caja, Integer Codigo, String who, sdTicket Ticket)
        {
            //Devuelvo null si el ticket no existe

            sdTicket ret = null;

            // A ticket passed in is used as is, with no lookup. Null is returned only when the
            // lookup also finds nothing.
            if(Ticket == null)
                Ticket = GetParkedTicket(Caja, Codigo, true);

            if(Ticket != null)
            {
                Ticket.GetCabecera().setOwner(who);
                SaveTicketOwner(Ticket);
                ret = Ticket;
            }

            return ret;
        }

        /**
         * Sets the owner only on the returned object and writes nothing to the database.
         */
        public void TakeTicketNoSave(String Caja, Integer Codigo, String who)
        {
            sdTicket Ticket = GetParkedTicket(Caja, Codigo, true);

            if(Ticket != null)
            {
                Ticket.GetCabecera().setOwner(who);
            }
        }

        public void UntakeTicket(String Caja, Integer Codigo)
        {
            sdTicket Ticket = GetParkedTicket(Caja, Codigo, true);

            if(Ticket != null)
            {
                // An empty owner frees the ticket for any terminal in TakeTicketByPuestoAndLock.
                Ticket.GetCabecera().setOwner("");
                NombreMesa(Ticket);
                SaveTicketOwner(Ticket);
            }
            else
            {
                // When the ticket is not among the parked ones, the ticket found by till and code
                // is saved instead, without clearing its owner.
                SaveTicketOwner(GetTicketByCodigo(Caja, Codigo));
            }
        }

        /**
         * Replaces every entry with the same till and ticket number. A ticket with no match is not
         * added.
         */
        public void SetParkedTicket(sdTicket ticket)
        {
            for (int i=0; i< TicketsAparcados.size(); i++)
            {
                if(ticket.GetCabecera().getCaja().equals(TicketsAparcados.get(i).GetCabecera().getCaja())
                        && ticket.GetCabecera().getNumticket().equals(TicketsAparcados.get(i).GetCabecera().getNumticket()))
                    TicketsAparcados.set(i, ticket);
            }
        }

        public sdTicket CrearNuevoTicket(String Usuario, String Mesa) {
            String _ZONA = "";
            String _PUESTO = "";
            String _PUESTO_NOMBRE = "";
            String _TARIFA = "";

            //Obtengo información del puesto
            gsGenericDataSource gds_Puestos = new gsGenericDataSource(null);
            gds_Puestos.setConnectionId("main");
            gds_Puestos.setQuery("SELECT * FROM tm_PuestosConsumo WHERE Codigo ="+DatabaseUtils.sqlEscapeString(String.valueOf(Mesa)));
            gds_Puestos.ActivateDataConnection();
            gds_Puestos.GetCursor().moveToFirst();
            // If Mesa matches no row in tm_PuestosConsumo, the zone, post, name and rate all stay
            // empty.
            if(gds_Puestos.GetCursor().getCursor().getCount() >0){
                _ZONA = gds_Puestos.GetCursor().getCursor().getString(gds_Puestos.GetCursor().getCursor().getColumnIndex("Zona_Codigo"));
                _PUESTO = gds_Puestos.GetCursor().getCursor().getString(gds_Puestos.GetCursor().getCursor().getColumnIndex("Codigo"));
                _PUESTO_NOMBRE =  gds_Puestos.GetCursor().getCursor().getString(gds_Puestos.GetCursor().getCursor().getColumnIndex("Nombre"));
                // Default rate when the post exists but its zone has no row in tm_Zonas.
                _TARIFA = "1";
                //Obtengo tarifa de la zona del puesto
                gsGenericDataSource gds_Zonas = new gsGenericDataSource(null);
                gds_Zonas.setConnectionId("main");
                gds_Zonas.setQuery("SELECT * FROM tm_Zonas WHERE Codigo ="+DatabaseUtils.sqlEscapeString(String.valueOf(_ZONA)));
                gds_Zonas.ActivateDataConnection();
                gds_Zonas.GetCursor().moveToFirst();
                if(gds_Zonas.GetCursor().getCursor().getCount() >0){
                    _TARIFA= gds_Zonas.GetCursor().getCursor().getString(gds_Zonas.GetCursor().getCursor().getColumnIndex("Tarifa"));
                }
                gds_Zonas.CloseDataConnection();
                gds_Zonas.Destroy();
            }
            gds_Puestos.CloseDataConnection();
            gds_Puestos.Destroy();

            //Construyo el nuevo ticket
            sdTicket ticket = new sdTicket();
            // All header fields are set between Freeze and UnFreeze, so new setter calls belong
            // inside this pair.
            ticket.GetCabecera().Freeze();
            String CAJA = gsConfigData.GetConfig("CAJA", "CAJA");
            // An empty or missing CAJA setting falls back to till "01".
            if (!pBasics.isNotNullAndEmpty(CAJA))
                CAJA = "01";
            ticket.GetCabecera().setCaja(CAJA);
            // The ticket number comes from NextTicket for this till, so it depends on the same
            // till value that is stored.
            ticket.GetCabecera().setNumticket(NextTicket(CAJA));
            ticket.GetCabecera().setEstado("P");
            ticket.GetCabecera().setTipo("N");
            ticket.GetCabecera().setFechaCreacion(pBasics.getFieldFromDate(new Date()));
            ticket.GetCabecera().setUsuarioCreacion(Usuario);
            ticket.GetCabecera().setUsuarioCreacion_Nombre("");
            ticket.GetCabecera().setUsuarioCreacion_Foto(null);
            ticket.GetCabecera().setTarifa(_TARIFA);
            ticket.GetCabecera().setTarifa_Nombre("");
            ticket.GetCabecera().setComensales(1);
            ticket.GetCabecera().setPuesto(_PUESTO);
            ticket.GetCabecera().setPuesto_Nombre(_PUESTO_NOMBRE);
            ticket.GetCabecera().setZona(_ZONA);
            ticket.GetCabecera().UnFreeze();

            //Guardo el ticket en la BB.DD.
            SaveTicket(ticket);

            // The ticket is added to the parked list only after SaveTicket has stored it.
            TicketsAparcados.add(ticket);

            return ticket;
        }

        public class cConsolidarStock extends AsyncTask<cConsolidarStockInfo, String, Boolean>
        {
            cConsolidarStockInfo INFO;

            Float UNIDADES;

            @Override
            protected Boolean doInBackground(cConsolidarStockInfo... arg0) {

                // Only the first argument is processed, and any others passed to execute are
                // ignored.
                INFO = arg0[0];

                return RunThread();
            }

            private Boolean RunThread() {
                Log.d("SIODROID", "IN STOCK THREAD");
                //IMPUTO STOCKS POR TICKET !!!!
                String articulo=INFO.articulo;
                Float unidades=INFO.unidades;
                Integer numero=INFO.numero;
                String caja=INFO.caja;
                String fecha=INFO.fecha;

                ContentValues _ARTICULO = cTicket.SetArticuloUVendidas(articulo, unidades);
                //SOLO SI HEMOS INTENTADO CONSOLIDAR EL PRODUCTO
                if (_ARTICULO != null){
                    gsGenericDataSource gds_ImputarStocks = new gsGenericDataSource(null);
                    gds_ImputarStocks.setIsReadOnly(true);
                    gds_ImputarStocks.setConnectionId(ConnectionId);

                    gds_ImputarStocks.setQuery("SELECT * FROM td_StocksMovimientos where Clase = 'TK' and Caja = '"+pBasics.Normalize(caja)+"' and NumeroDocumento = "+numero+" and Articulo = '"+pBasics.Normalize(articulo)+"'");
                    gds_ImputarStocks.ActivateDataConnection(false);
                    // There is one TK movement row per till, ticket number and article. A later
                    // call for the same key adds to Unidades instead of inserting a second row, so
                    // sending the same units twice counts them twice.
                    if(gds_ImputarStocks.GetCursor().getCursor().getCount() >0) {
                        gds_ImputarStocks.GetCursor().moveToFirst();
                        ContentValues OROW = pBasics.getRecord(gds_ImputarStocks.GetCursor().getCursor());

                        // The new units are added to the stored units, and the record's other
                        // columns are written back unchanged.
                        OROW.put("Unidades", OROW.getAsFloat("Unidades") + unidades);
                        gds_ImputarStocks.Modify("td_StocksMovimientos", OROW, "Clase = 'TK' and Caja = ? and NumeroDocumento = ? and Articulo = ?", new String[]{pBasics.Normalize(caja), String.valueOf(numero), articulo});

                        gds_ImputarStocks.RefreshCursor();
                    }
                    else{
                        //CREAMOS LOS REGISTROS
                        ContentValues ROW = new ContentValues();
                        ROW.put("Clase", "TK");
                        ROW.put("Caja", pBasics.Normalize(caja));
                        ROW.put("NumeroDocumento", numero);
                        ROW.put("Fecha", fecha);
                        ROW.put("Articulo", pBasics.Normalize(articulo));
                        ROW.put("Unidades", unidades);

                        gds_ImputarStocks.Insert("td_StocksMovimientos", ROW);
                        gds_ImputarStocks.RefreshCursor();
                    }

                    gds_ImputarStocks.CloseDataConnection();
                    gds_ImputarStocks.Destroy();
                }
                //END IMPUTO STOCKS POR TICKET !!!!

                //RECALCULO EL STOCK DEL ARTICULO CON ESTOS MOVIMIENTOS
                String OriginDate = "19800101000000";
                // With no IN movement the origin stays at this early value, so every movement of
                // the article is summed. Fecha is compared as text, which only orders correctly
                // while dates keep this fixed 14-digit form.
                Float Acumulado = 0f;

                gsGenericDataSource gds_Stocks = new gsGenericDataSource(null);
                gds_Stocks.setIsReadOnly(true);
                gds_Stocks.setConnectionId(ConnectionId);
                gds_Stocks.setQuery("SELECT max(Fecha) FROM td_StocksMovimientos where Articulo = '"+pBasics.Normalize(articulo)+"' and Clase = 'IN'");
                gds_Stocks.ActivateDataConnection(false);
                gds_Stocks.GetCursor().moveToFirst();
                if(gds_Stocks.GetCursor().getCursor().getCount() >0 && !(gds_Stocks.GetCursor().getCursor().isNull(0))){
                    String DTM = gds_Stocks.GetCursor().getCursor().getString(0);
                    OriginDate = DTM;
                }
                gds_Stocks.CloseDataConnection();
                gds_Stocks.Destroy();

                gsGenericDataSource gds_Stocks1 = new gsGenericDataSource(null);
                gds_Stocks1.setIsReadOnly(true);
                gds_Stocks1.setConnectionId(ConnectionId);
                // Total stock is the IN sum, plus the AC sum, minus the TK sum, all from
                // OriginDate onward. For example, IN 10 at the origin, AC +2 and TK 3 after it
                // give 9. IN rows stamped exactly at the latest date are included because the test
                // is >=.
                gds_Stocks1.setQuery("SELECT sum(Unidades) FROM td_StocksMovimientos where Articulo = '"+pBasics.Normalize(articulo)+"' and Clase = 'IN' and Fecha >= '"+OriginDate+"'");
                gds_Stocks1.ActivateDataConnection(false);
                gds_Stocks1.GetCursor().moveToFirst();
                if(gds_Stocks1.GetCursor().getCursor().getCount() >0 && !(gds_Stocks1.GetCursor().getCursor().isNull(0))){
                    Float DTD = gds_Stocks1.GetCursor().getCursor().getFloat(0);
                    Acumulado = Acumulado + DTD;
                }
                gds_Stocks1.CloseDataConnection();
                gds_Stocks1.Destroy();

                gsGenericDataSource gds_Stocks2 = new gsGenericDataSource(null);
                gds_Stocks2.setIsReadOnly(true);
                gds_Stocks2.setConnectionId(ConnectionId);
                gds_Stocks2.setQuery("SELECT sum(Unidades) FROM td_StocksMovimientos where Articulo = '"+pBasics.Normalize(articulo)+"' and Clase = 'AC' and Fecha >= '"+OriginDate+"'");
                gds_Stocks2.ActivateDataConnection(false);
                gds_Stocks2.GetCursor().moveToFirst();
                if(gds_Stocks2.GetCursor().getCursor().getCount() >0 && !(gds_Stocks2.GetCursor().getCursor().isNull(0))){
                    Float DTE = gds_Stocks2.GetCursor().getCursor().getFloat(0);
                    Acumulado = Acumulado + DTE;
                }
                gds_Stocks2.CloseDataConnection();
                gds_Stocks2.Destroy();

                gsGenericDataSource gds_Stocks3 = new gsGenericDataSource(null);
                gds_Stocks3.setIsReadOnly(true);
                gds_Stocks3.setConnectionId(ConnectionId);
                gds_Stocks3.setQuery("SELECT sum(Unidades) FROM td_StocksMovimientos where Articulo = '"+pBasics.Normalize(articulo)+"' and Clase = 'TK' and Fecha >= '"+OriginDate+"'");
                gds_Stocks3.ActivateDataConnection(false);
                gds_Stocks3.GetCursor().moveToFirst();
                if(gds_Stocks3.GetCursor().getCursor().getCount() >0 && !(gds_Stocks3.GetCursor().getCursor().isNull(0))){
                    Float DTF = gds_Stocks3.GetCursor().getCursor().getFloat(0);
                    Acumulado = Acumulado - DTF;
                }
                gds_Stocks3.CloseDataConnection();
                gds_Stocks3.Destroy();

                gsGenericDataSource gds_Stocks4 = new gsGenericDataSource(null);
                gds_Stocks4.setIsReadOnly(true);
                gds_Stocks4.setConnectionId(ConnectionId);
                gds_Stocks4.setQuery("SELECT * FROM td_Stocks where Articulo = '"+pBasics.Normalize(articulo)+"'");
                gds_Stocks4.ActivateDataConnection(false);

                // td_Stocks holds one row per article. It is inserted the first time, and
                // afterwards its Unidades is overwritten with the recalculated total rather than
                // adjusted.
                if(gds_Stocks4.GetCursor().getCursor().getCount() <= 0){
                    //CREAMOS EL REGISTRO
                    ContentValues ROW = new ContentValues();
                    ROW.put("Articulo", articulo);
                    ROW.put("Unidades", Acumulado);

                    gds_Stocks4.Insert("td_Stocks", ROW);
                } else {
                    //MODIFICAMOS EL REGISTRO
                    gds_Stocks4.GetCursor().moveToFirst();
                    ContentValues ROW  = pBasics.getRecord(gds_Stocks4.GetCursor().getCursor());

                    ROW.put("Unidades", Acumulado);
                    gds_Stocks4.Modify("td_Stocks", ROW, "Articulo = ?", new String[] {articulo});
                }
                gds_Stocks4.RefreshCursor();
                gds_Stocks4.CloseDataConnection();
                gds_Stocks4.Destroy();

                // Keeps the recalculated total on the task, where it can be read after the work
                // finishes.
                UNIDADES = Acumulado;

                Log.d("SIODROID", "OUT STOCK THREAD");

                // Always reports success. Nothing in this method returns false.
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result)
            {
                super.onPostExecute(result);
                Log.i("cSincronizar", "onPostExecute()");
            }
        }
    }

    public enum voucherKindEnum
    {
        merchantCopy,
        cardholderCopy,
        bothCopy
    }

    /**
     * Receives the abono, the original and the rectificativo once AbonarTicket has prepared them.
     */
    public interface OnAbonarTicketListener {
        public void onAmmendTicket(sdTicket ticketAbono, sdTicket ticketOriginal, sdTicket ticketRectificativo);
    }

    public class cStocksResult
    {
    	public String Articulo;
    	public Float Unidades;
    }
    
    public class InfoArticulo
    {
    	private String codigo;
    	private String nombre;
    	private byte[] imagen;
    	private Float stockmin;
    	private Float stockactual;
    	
    	public String getCodigo() { return this.codigo; }
    	public void setCodigo(String value) { this.codigo = value; }
    	
    	public String getNombre() { return this.nombre; }
    	public void setNombre(String value) { this.nombre = value; }

		public byte[] getImagen() {
			return imagen;
		}

		public void setImagen(byte[] imagen) {
			this.imagen = imagen;
		}

		public Float getStockmin() {
			return stockmin;
		}

		public void setStockmin(Float stockmin) {
			this.stockmin = stockmin;
		}

		public Float getStockactual() {
			return stockactual;
		}

		public void setStockactual(Float stockactual) {
			this.stockactual = stockactual;
		}
    }
    
    public class ArticulosTarifas
    {
    	private String codigo;
    	private String nombre;
    	
    	public String getCodigo() { return this.codigo; }
    	public void setCodigo(String value) { this.codigo = value; }
    	
    	public String getNombre() { return this.nombre; }
    	public void setNombre(String value) { this.nombre = value; }
    }
}
