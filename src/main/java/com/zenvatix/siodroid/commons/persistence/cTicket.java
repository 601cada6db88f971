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
            // 128 is PackageManager.GET_META_DATA, and only versionName is read. Returns "" if the
            // package lookup fails.
            PackageInfo pInfo = PM.getPackageInfo(cCore.context.getPackageName(), 128);
            String version = pInfo.versionName;
            return version;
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
}
