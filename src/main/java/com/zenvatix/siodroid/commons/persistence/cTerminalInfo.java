/*
 * Stores a terminal's self-reported description in t0_Terminales and prints a report listing every
 * terminal. SetTerminal decodes an incoming JSON payload, keys it by its caja value, and then
 * either updates InformationAuto on the existing row or inserts a new active row.
 * PrintTerminalData reads the first company row and all terminal rows. It fills a TerminalesData
 * receipt from them and from the manual and automatic JSON columns, then hands it to the printer
 * engine with the Terminals.xml template. The two nested classes are the Gson shapes of those JSON
 * columns.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Base64;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.printerlib.CustomPrinterEngine;
import com.zenvatix.siobase.components.printerlib.TemplateManager;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siobase.syncro.cCommon;
import com.zenvatix.siodroid.commons.structs.TerminalesData;

import java.io.IOException;
import java.util.Date;

import org.json.JSONObject;

public class cTerminalInfo {

    // Doubles single quotes so the value can be embedded in an SQL string literal
    private static String EscapeSql(String value) {
        // String.valueOf turns null into the text null, so a null value is matched as that literal
        // string rather than as SQL NULL; for example O'Brien becomes O''Brien.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Returns true whenever the payload is non-null and no exception escapes, even when neither
     * parse yields an object and nothing is written. It returns false for null input or when
     * decoding, the query or the write throws; those exceptions are logged to Crashlytics.
     */
    public static boolean SetTerminal(String TERMINALINFO) {
        boolean RES = false;

        try {
            cTerminalInfoAuto SDTERMINALINFO = null;
            if (TERMINALINFO != null) {
                // The payload is normally Base64 encoded JSON; fall back to plain JSON
                String jsonstr = cCommon.ClearJSONString(new String(Base64.decode(TERMINALINFO, Base64.DEFAULT)));
                GsonBuilder gsonb = new GsonBuilder();
                Gson gson = gsonb.create();
                // If the decoded text does not parse as a JSON object, the original string is
                // cleaned and tried as plain JSON. A second failure is swallowed, which leaves
                // SDTERMINALINFO null.
                try {
                    JSONObject json = new JSONObject(jsonstr);
                    SDTERMINALINFO = gson.fromJson(json.toString(), cTerminalInfoAuto.class);
                    // Replacing the argument means the stored column holds the cleaned JSON text,
                    // not the Base64 form.
                    TERMINALINFO = jsonstr;

                } catch (Exception ex) {
                    jsonstr = cCommon.ClearJSONString(TERMINALINFO);
                    gsonb = new GsonBuilder();
                    gson = gsonb.create();
                    try {
                        // An empty cleaned string is skipped here so it never reaches the
                        // JSONObject parser.
                        if (!jsonstr.equals("")) {
                            JSONObject json = new JSONObject(jsonstr);
                            SDTERMINALINFO = gson.fromJson(json.toString(), cTerminalInfoAuto.class);
                            TERMINALINFO = jsonstr;
                        }

                    } catch (Exception ex2) {
                    }
                }

                if (SDTERMINALINFO != null) {


                    gsGenericDataSource gds_TerminalInfo = new gsGenericDataSource(null);
                    gds_TerminalInfo.setConnectionId("main");
                    // Existence is checked by caja alone: one or more matching rows leads to an
                    // update of all of them, and none leads to an insert.
                    gds_TerminalInfo.setQuery("SELECT * FROM t0_Terminales where Caja = '" + EscapeSql(SDTERMINALINFO.caja) + "'");
                    gds_TerminalInfo.ActivateDataConnection();
                    try {

                    if (gds_TerminalInfo.GetCursor().getCount() > 0) {
                        gds_TerminalInfo.StartTransaction();
                        ContentValues ROWP = new ContentValues();
                        ROWP.put("InformationAuto", TERMINALINFO);
                        // Only InformationAuto is replaced, so the description, state and manual
                        // data already on the row are kept.
                        gds_TerminalInfo.Modify("t0_Terminales", ROWP, "Caja = ?", new String[]{SDTERMINALINFO.caja});
                        gds_TerminalInfo.CommitTransaction();
                    } else {
                        gds_TerminalInfo.StartTransaction();
                        ContentValues ROWP = new ContentValues();
                        ROWP.put("Caja", SDTERMINALINFO.caja);
                        // New rows get a localized caption followed by the box code, state A
                        // (printed as Activo in the report) and no manual information.
                        ROWP.put("Descripcion", psCommon.getMasterLanguageString("Caja") + ": " + SDTERMINALINFO.caja);
                        ROWP.put("Estado", "A");
                        ROWP.putNull("InformationManual");
                        ROWP.put("InformationAuto", TERMINALINFO);

                        gds_TerminalInfo.Insert("t0_Terminales", ROWP);
                        gds_TerminalInfo.CommitTransaction();

                    }
                    } finally {
                    // Runs after either branch or after a failed write, so the connection is
                    // released before any exception reaches the outer catch.
                    gds_TerminalInfo.CloseDataConnection();
                    gds_TerminalInfo.Destroy();
                    }

                }
                RES = true;
            }
        } catch (Exception E) {
            Crashlytics.logException(E);
            E.printStackTrace();
        }
        return RES;
    }

    /**
     * Failures opening asset streams surface as IOException, and the company data source is still
     * closed in the finally block in that case.
     */
    public static void PrintTerminalData() throws IOException {

        TerminalesData receipt;
        // -1 is passed as the print language to both the template manager and the NIF caption
        // lookup.
        int IDIOMA = -1;

        gsGenericDataSource gds_Empresa = new gsGenericDataSource(null);
        gds_Empresa.setConnectionId("main");
        gds_Empresa.setQuery("SELECT * from t0_Empresa");
        gds_Empresa.ActivateDataConnection();
        try {
        Cursor CurrentEmpresa = gds_Empresa.GetCursor().getCursor();

        // With no company row, CurrentEmpresa becomes null and the whole logo, header, date and
        // time section below is skipped.
        if (CurrentEmpresa.getCount() > 0) {
            CurrentEmpresa.moveToFirst();
        } else
            CurrentEmpresa = null;

        String PruebaReceipt = "PruebaReceipt";

        TemplateManager templateManager = new TemplateManager();
        templateManager.PrintLanguage = IDIOMA;
        // Without a configured printer, the default international character table is loaded and
        // the receipt is built but not printed.
        gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();
        if (DevicePRT == null)
            templateManager.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
        else
            templateManager.Init(cCore.context.getAssets().open(DevicePRT.Get_Command_Characters()));

        templateManager.DevicePRT = DevicePRT;

        // The template path is built from the printer, the Terminals.xml name and the region
        // prefix; the same PruebaReceipt name identifies the template again when printing.
        templateManager.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "Terminals.xml", cTicket.getRegionPrefixForPrinting())), "ES", PruebaReceipt);

        receipt = new TerminalesData();
        receipt.BetType = "multiple";


        if (CurrentEmpresa != null) {

            // The logo is sent only while the printer is not yet initialized. The flag is set at
            // the end of this method, so later prints omit it and print the one the printer keeps.
            if (!cTicket.getPRINTERINITIALIZED(DevicePRT)) {
                // cargar_logotipo follows the blob itself, so a null Imagen column gives No.
                receipt.Logotipo = CurrentEmpresa.getBlob(CurrentEmpresa.getColumnIndex("Imagen"));
                receipt.cargar_logotipo = receipt.Logotipo != null ? "Yes" : "No";
            } else {
                receipt.Logotipo = null;
                // Here only the null test on Imagen decides Yes or No, and the blob is not loaded.
                receipt.cargar_logotipo = CurrentEmpresa.isNull(CurrentEmpresa.getColumnIndex("Imagen")) ? "No" : "Yes";
            }

            // A printer configured not to print logos overrides both branches above.
            if (DevicePRT != null && !DevicePRT.Get_Command_PrintLogotipo()) {
                receipt.Logotipo = null;
                receipt.cargar_logotipo = "No";
            }

            String FormatoCabecera = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("UsaCabeceraLibre"));
            // S selects the free-form header, whose lines come from splitting CabeceraLibre; any
            // other value fills the structured name and address fields instead.
            if (pBasics.isEquals(FormatoCabecera, "S")) {
                receipt.ISCABECERALIBRE = "Yes";
                receipt.ISNOTCABECERALIBRE = "No";
                for (String sCAB : pBasics.StringToArrayList(CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("CabeceraLibre")))) {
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
                // The NIF line appears only when the region configuration enables it; otherwise it
                // is left empty.
                if (gsRegionData.GetConfigBoolean("NIF"))
                    receipt.NIF = cCore.getMasterLanguageString("NIF:", IDIOMA) + " " + CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NIF"));
                else
                    receipt.NIF = "";
            }
            try {
                receipt.Fecha = pBasics.getStringFromDate(new Date());
            } catch (Exception e) {
                receipt.Fecha = pBasics.getStringFromDate(new Date());
            }
            try {
                receipt.Hora = pBasics.getStringFromTime(new Date());
            } catch (Exception e) {
                receipt.Hora = pBasics.getStringFromTime(new Date());
            }

        }


        gsGenericDataSource gds_Terminales = new gsGenericDataSource(null);
        gds_Terminales.setConnectionId("main");
        // Rows come ordered by Caja, so the report lists terminals in that order.
        gds_Terminales.setQuery("SELECT * FROM t0_Terminales order by Caja");
        gds_Terminales.ActivateDataConnection();
        gds_Terminales.GetCursor().moveToFirst();

        // The loop stops once the cursor moves past the last row; with no terminals the cursor
        // starts after the last row and the loop runs zero times.
        while (!gds_Terminales.GetCursor().getCursor().isAfterLast()) {

            TerminalesData.ZTerminalesData ZTD = receipt.new ZTerminalesData();

            ZTD.caja = gds_Terminales.GetCursor().getString("Caja");
            ZTD.estado = gds_Terminales.GetCursor().getString("Estado");
            // Only A counts as active; any other stored state prints as Inactivo.
            if (pBasics.isEquals("A", ZTD.estado))
                ZTD.estado = "Activo";
            else
                ZTD.estado = "Inactivo";
            ZTD.descripcion = gds_Terminales.GetCursor().getString("Descripcion");

            String MANUAL = gds_Terminales.GetCursor().getString("InformationManual");
            String AUTO = gds_Terminales.GetCursor().getString("InformationAuto");

            // These empty defaults stay when the manual JSON is absent or parses to null.
            ZTD.ubicacion = "";
            ZTD.serialnumber = "";

            if (pBasics.isNotNullAndEmpty(MANUAL)) {
                GsonBuilder gsonb = new GsonBuilder();
                Gson gson = gsonb.create();
                cTerminalInfoManual mManual = gson.fromJson(MANUAL, cTerminalInfoManual.class);
                if (mManual != null) {
                    ZTD.ubicacion = mManual.ubicacion;
                    ZTD.serialnumber = mManual.serialnumber;
                }
            }

            // Every automatic field starts empty, so a row without InformationAuto prints blanks
            // instead of null.
            ZTD.li_connection = "";
            ZTD.li_kind = "";
            ZTD.li_license = "";
            ZTD.li_persistence = "";
            ZTD.manufacturer = "";
            ZTD.model = "";
            ZTD.product = "";
            ZTD.os_kind = "";
            ZTD.os_version = "";
            ZTD.sw_version = "";
            ZTD.sw_build = "";

            if (pBasics.isNotNullAndEmpty(AUTO)) {
                GsonBuilder gsonb = new GsonBuilder();
                Gson gson = gsonb.create();
                cTerminalInfoAuto mAuto = gson.fromJson(AUTO, cTerminalInfoAuto.class);
                if (mAuto != null) {
                    ZTD.li_connection = mAuto.li_connection;
                    ZTD.li_kind = mAuto.li_kind;
                    ZTD.li_license = mAuto.li_license;
                    ZTD.li_persistence = mAuto.li_persistence;
                    ZTD.manufacturer = mAuto.manufacturer;
                    ZTD.model = mAuto.model;
                    ZTD.product = mAuto.product;
                    ZTD.os_kind = mAuto.os_kind;
                    ZTD.os_version = mAuto.os_version;
                    ZTD.sw_version = mAuto.sw_version;
                    ZTD.sw_build = mAuto.sw_build;
                }
            }

            receipt.AddTerminal(ZTD);
            // Advancing here is what moves the loop on; without it the same row would be added
            // forever.
            gds_Terminales.GetCursor().moveToNext();
        }

        gds_Terminales.CloseDataConnection();
        gds_Terminales.Destroy();

        // Each header and footer flag is set together with its opposite, so the template can test
        // either form.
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

            // The engine opens the printer's resolved port at the baud rate mapped from its
            // configured speed setting.
            CustomPrinterEngine Engine = new CustomPrinterEngine(DevicePRT.getResolvedPort(), pBasics.BaudFromEnum(DevicePRT.getPortSpeed()), DevicePRT);
            Engine.setDataToPrint(receipt);
            Engine.Print(templateManager, "ES", PruebaReceipt, null);
        }
        // Reached whether or not a printer was loaded, so the next call takes the branch that
        // omits the logo blob.
        cTicket.setPRINTERINITIALIZED(true);

        } finally {
        if (gds_Empresa != null) {
            gds_Empresa.CloseDataConnection();
            gds_Empresa.Destroy();
        }
        }

        return;
    }


    /**
     * Gson fills these fields by matching JSON keys to field names; any missing key leaves its
     * field null.
     */
    public static class cTerminalInfoManual {
        public String caja = null;
        public String serialnumber = null;
        public String ubicacion = null;
    }

    /**
     * Shape of the InformationAuto JSON: SetTerminal uses caja to find or create the terminal row,
     * and the report copies the device, license and software fields.
     */
    public static class cTerminalInfoAuto {
        public String caja = null;
        public String manufacturer = null;
        public String product = null;
        public String model = null;
        public String os_kind = null;
        public String os_version = null;
        public String li_kind = null;
        public String li_license = null;
        public String li_persistence = null;
        public String li_connection = null;
        public String sw_version = null;
        public String sw_build = null;
        public String ip_localaddress = null;
        public String ip_serveraddress = null;
    }


}
