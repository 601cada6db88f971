/*
 * Stores, loads and prints cash-register reports ("partes") and standalone receipts. A parte is
 * one header row in td_CabecerasParte plus its lines in td_LineasParte and payment rows in
 * td_MediosParte, all keyed by caja code and parte number. SaveParte rewrites the child rows from
 * the in-memory sdParte, and GetParteByCodigo rebuilds that object from the three tables. The
 * print and preview methods turn it into a ParteData whose totals compare expected cash against
 * counted cash. The static ConnectionId, chosen in CreateDatabaseConnections, selects the database
 * for parte and cobro tables, while company data is always read from "main". FillParteParaCerrar
 * totals ticket payments not yet linked to any parte, and CerrarParte then links them to the given
 * parte.
 */
package com.zenvatix.siodroid.commons.persistence;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pEnum;
import com.zenvatix.siobase.common.pLogger;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.devices.gsDeviceQManager;
import com.zenvatix.siobase.components.printerlib.CustomPrinterEngine;
import com.zenvatix.siobase.components.printerlib.TemplateManager;
import com.zenvatix.siobase.components.viewlib.CustomViewEngine;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siodroid.commons.remoters.rParte;
import com.zenvatix.siodroid.commons.structs.ParteData;
import com.zenvatix.siodroid.commons.structs.TicketData;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Holds only static state and static methods, so every caller shares the same ConnectionId and
 * IVAINCLUIDO values. Set them through CreateDatabaseConnections before any data method runs.
 */
public class cParte {

    /**
     * Connection name passed to every gsGenericDataSource that touches td_CabecerasParte,
     * td_LineasParte, td_MediosParte or td_CobrosTicket. It is "main" or "training". Company
     * lookups in the print methods ignore it and always use "main".
     */
    public static String ConnectionId = "main";
    /**
     * Filled from the CLNT/IVASINO configuration entry by CreateDatabaseConnections and
     * ReloadDatabaseConnections. The initial "S" is kept only until one of those runs.
     */
    public static String IVAINCLUIDO = "S";

    /**
     * Fixed font sizes for view-engine templates. They overwrite the screen-scaled sizes computed
     * for the Belgian printer log, and they are applied directly in PreviewParte so the layout
     * stays the same on every screen.
     */
    static float SIZECOMPRESS = 11f;
    static float SIZENORMAL = 15f;

    /**
     * Must run before the data methods so that ConnectionId matches the current user mode. It also
     * refreshes IVAINCLUIDO from configuration.
     */
    public static void CreateDatabaseConnections(){
        IVAINCLUIDO = gsConfigData.GetConfig("CLNT","IVASINO");

        // A user in training mode gets the "training" connection, so partes saved while training
        // go to a separate database from real ones.
        if (! com.zenvatix.siodroid.commons.persistence.cCore._TrainingUsuario) {
            ConnectionId = "main";
        }else {
            ConnectionId = "training";
        }

    }

    public static void CloseDatabaseConnections(){

    }

    /**
     * Refreshes only the IVASINO value. ConnectionId keeps whatever CreateDatabaseConnections
     * chose last, so a switch into or out of training needs CreateDatabaseConnections, not this
     * method.
     */
    public static void ReloadDatabaseConnections(){
        IVAINCLUIDO = gsConfigData.GetConfig("CLNT","IVASINO");
    }

    public static void ReloadDatabaseConnectionsMini(){

    }

    /**
     * Removes the header, every line and every payment row of the given parte. Rows match on the
     * normalized caja code and on the parte number passed as a string bind argument, so a parte
     * that has no rows deletes nothing and raises nothing. No transaction wraps the three deletes.
     */
    public static void DeleteParte(sdParte parte){
        gsGenericDataSource gds_CabeceraParte = new gsGenericDataSource((Activity) null);
        gds_CabeceraParte.setConnectionId(ConnectionId);
        gds_CabeceraParte.ActivateDataConnection(false);
        // The header table names its key columns Caja/Codigo, while both child tables use
        // CodigoCaja/CodigoParte for the same pair of values.
        gds_CabeceraParte.Delete("td_CabecerasParte" , "Caja = ? and Codigo = ?", new String[] {pBasics.Normalize(parte.GetCabecera().getCaja()), String.valueOf( parte.GetCabecera().getNumParte() )} );

        gsGenericDataSource gds_LineasParte = new gsGenericDataSource((Activity) null);
        gds_LineasParte.setConnectionId(ConnectionId);
        gds_LineasParte.ActivateDataConnection(false);
        // The line and payment deletes are both issued through gds_CabeceraParte, which is open on
        // the same ConnectionId database as the other two sources.
        gds_CabeceraParte.Delete("td_LineasParte" , "CodigoCaja = ? and CodigoParte = ?", new String[] {pBasics.Normalize( parte.GetCabecera().getCaja()), String.valueOf( parte.GetCabecera().getNumParte() )} );

        gsGenericDataSource gds_MediosParte = new gsGenericDataSource((Activity) null);
        gds_MediosParte.setConnectionId(ConnectionId);
        gds_MediosParte.ActivateDataConnection(false);
        gds_CabeceraParte.Delete("td_MediosParte" , "CodigoCaja = ? and CodigoParte = ?", new String[] {pBasics.Normalize(parte.GetCabecera().getCaja()), String.valueOf( parte.GetCabecera().getNumParte() )} );

        // Each source is closed and then destroyed, in that order, once all deletes have run.
        gds_CabeceraParte.CloseDataConnection();
        gds_CabeceraParte.Destroy();

        gds_LineasParte.CloseDataConnection();
        gds_LineasParte.Destroy();

        gds_MediosParte.CloseDataConnection();
        gds_MediosParte.Destroy();
    }

    /**
     * Saves with a replace strategy. Existing lines and payments are deleted, the header is
     * inserted or updated, and then every line and payment in the object is inserted again. It
     * returns true on success. On any exception it shows the error through cCore.ShowMessage and
     * returns false.
     */
    public static boolean SaveParte(sdParte parte){

         try {

            // Parte de borrados
             gsGenericDataSource gds_LineasParte = new gsGenericDataSource((Activity) null);
             gds_LineasParte.setConnectionId(ConnectionId);
             gds_LineasParte.ActivateDataConnection(false);
             gds_LineasParte.Delete("td_LineasParte" , "CodigoCaja = ? and CodigoParte = ?", new String[] {pBasics.Normalize( parte.GetCabecera().getCaja()), String.valueOf( parte.GetCabecera().getNumParte() )} );

             gsGenericDataSource gds_MediosParte = new gsGenericDataSource((Activity) null);
             gds_MediosParte.setConnectionId(ConnectionId);
             gds_MediosParte.ActivateDataConnection(false);
             gds_MediosParte.Delete("td_MediosParte" , "CodigoCaja = ? and CodigoParte = ?", new String[] {pBasics.Normalize(parte.GetCabecera().getCaja()), String.valueOf( parte.GetCabecera().getNumParte() )} );

             gds_LineasParte.CloseDataConnection();
             gds_LineasParte.Destroy();

             gds_MediosParte.CloseDataConnection();
             gds_MediosParte.Destroy();

            // Parte de Insercion
            gsGenericDataSource gds_CabeceraParte = new gsGenericDataSource((Activity) null);
            gds_CabeceraParte.setConnectionId(ConnectionId);
            // This query finds out whether the header already exists. The caja is escaped with
            // sqlEscapeString, and the number is concatenated as a plain integer.
            gds_CabeceraParte.setQuery("SELECT * FROM td_CabecerasParte where Caja = " + DatabaseUtils.sqlEscapeString(pBasics.Normalize(parte.GetCabecera().getCaja())) + " and Codigo = " + parte.GetCabecera().getNumParte());
            gds_CabeceraParte.ActivateDataConnection(false);

            // The two child sources are reopened with selects. Their cursors are never read here;
            // the sources are only used as handles for the insert transactions further down.
            gds_LineasParte = new gsGenericDataSource((Activity) null);
            gds_LineasParte.setConnectionId(ConnectionId);
            gds_LineasParte.setQuery("SELECT * FROM td_LineasParte where CodigoCaja = " + DatabaseUtils.sqlEscapeString(pBasics.Normalize(parte.GetCabecera().getCaja())) + " and CodigoParte = " + parte.GetCabecera().getNumParte());
            gds_LineasParte.ActivateDataConnection(false);

            gds_MediosParte = new gsGenericDataSource((Activity) null);
            gds_MediosParte.setConnectionId(ConnectionId);
            gds_MediosParte.setQuery("SELECT * FROM td_MediosParte where CodigoCaja = " + DatabaseUtils.sqlEscapeString(pBasics.Normalize(parte.GetCabecera().getCaja())) + " and CodigoParte = " + parte.GetCabecera().getNumParte());
            gds_MediosParte.ActivateDataConnection(false);

            // Y ahora añadimos y hacemos los cambios

            Boolean NewRecord = false;
            ContentValues ROW;
            // If getRecord gives back null, no header row exists yet, so the method builds a fresh
            // row and inserts it. Otherwise it changes the fetched row in place and writes it back
            // with Modify.
            gds_CabeceraParte.GetCursor().moveToFirst();
            ROW = pBasics.getRecord(gds_CabeceraParte.GetCursor().getCursor());
            if (ROW == null) {
                NewRecord = true;
                ROW = new ContentValues();
            }

            // The header stores the caja exactly as given, while the WHERE clauses match on its
            // normalized form. Reads through GetParteByCodigo also normalize before they match.
            ROW.put("Caja" , parte.GetCabecera().getCaja());
            ROW.put("Codigo" , parte.GetCabecera().getNumParte());
            ROW.put("FechaApertura" , parte.GetCabecera().getFechaApertura());
            ROW.put("FechaCierre" , parte.GetCabecera().getFechaCierre());
            ROW.put("UsuarioCierre" , parte.GetCabecera().getUsuarioCierre());
            ROW.put("Estado" , parte.GetCabecera().getEstado());

            if (NewRecord){
                gds_CabeceraParte.Insert("td_CabecerasParte",ROW);
            }else {
                // The update matches on the same normalized caja and number that the select used,
                // so it changes only the row that was just read.
                gds_CabeceraParte.Modify("td_CabecerasParte",ROW, "Caja = ? and Codigo = ?", new String[] {pBasics.Normalize( parte.GetCabecera().getCaja()), String.valueOf( parte.GetCabecera().getNumParte() )} );
            }

            // All line inserts share one transaction, which is committed after the last line. The
            // payment inserts get a transaction of their own.
            gds_LineasParte.StartTransaction();
            for (sdParteLinea TL : parte.GetLineasParte()){
                ContentValues ROWL = new ContentValues();

                ROWL.put("CodigoCaja" , parte.GetCabecera().getCaja());
                ROWL.put("CodigoParte" , parte.GetCabecera().getNumParte());
                ROWL.put("Linea" , TL.getLinea());
                ROWL.put("FechaCreacion" , TL.getFechaCreacion());
                ROWL.put("UsuarioCreacion" , TL.getUsuarioCreacion());
                ROWL.put("Tipo" , TL.getTipo());
                ROWL.put("Nombre" , TL.getNombre());
                ROWL.put("ImporteTotal" , TL.getImporteTotal());
                // A header Estado of "D" forces every saved line to "D" too, whatever state the
                // line itself holds. For any other header state, each line keeps its own Estado.
                if (! pBasics.isEquals(parte.GetCabecera().getEstado(),"D"))
                    ROWL.put("Estado" , TL.getEstado());
                else
                    ROWL.put("Estado" , "D");
                ROWL.put("Analitica" , TL.getAnalitica());
                ROWL.put("MedioPago" , TL.getMedioPago());

                gds_LineasParte.Insert("td_LineasParte",ROWL);
            }
            gds_LineasParte.CommitTransaction();

            gds_MediosParte.StartTransaction();
            for (sdPartePago TP : parte.GetPagosParte()){
                ContentValues ROWP = new ContentValues();

                ROWP.put("CodigoCaja" , parte.GetCabecera().getCaja());
                ROWP.put("CodigoParte" , parte.GetCabecera().getNumParte());
                // Each payment's Linea is its position in the list as found by indexOf. With three
                // payments, the values written are 0, 1 and 2.
                ROWP.put("Linea" , parte.GetPagosParte().indexOf(TP));
                ROWP.put("MedioPago" , TP.getMedioPago());
                ROWP.put("Divisa" , TP.getDivisa());
                ROWP.put("Importe" , TP.getImporte());
                ROWP.put("ImporteDivisa" , TP.getImporteDivisa());
                ROWP.put("Estado" , TP.getEstado());

                gds_MediosParte.Insert("td_MediosParte",ROWP);
            }
            gds_MediosParte.CommitTransaction();

            // All three sources are released only on the success path, just before the method
            // returns true.
            gds_CabeceraParte.CloseDataConnection();
            gds_CabeceraParte.Destroy();

            gds_LineasParte.CloseDataConnection();
            gds_LineasParte.Destroy();

            gds_MediosParte.CloseDataConnection();
            gds_MediosParte.Destroy();

            return true;
        }catch (Exception E) {
            // The caller learns of the failure only from the false return. The message goes to the
            // user through cCore.context.
            com.zenvatix.siodroid.commons.persistence.cCore.ShowMessage(pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace(), com.zenvatix.siodroid.commons.persistence.cCore.context);
            return false;
        }
    }

    /**
     * Rebuilds an sdParte from the header, lines and payments stored for caja and codigo. It
     * returns null when no header row exists, and it also returns null after showing an error
     * message when an exception is thrown.
     */
    public static sdParte GetParteByCodigo(String caja, Integer codigo) {

        try {

            // Cabecera
            gsGenericDataSource gds_CabeceraParte = new gsGenericDataSource((Activity) null);
            gds_CabeceraParte.setConnectionId(ConnectionId);
            // All three queries are opened before the header is checked. Lines and payments are
            // ordered by Linea, so the rebuilt lists keep the order in which they were saved.
            gds_CabeceraParte.setQuery("SELECT * FROM td_CabecerasParte where Caja = " + DatabaseUtils.sqlEscapeString(pBasics.Normalize(caja)) + " and Codigo = " + codigo );
            gds_CabeceraParte.ActivateDataConnection(false);

            // Lineas
            gsGenericDataSource gds_LineasParte = new gsGenericDataSource((Activity) null);
            gds_LineasParte.setConnectionId(ConnectionId);
            gds_LineasParte.setQuery("SELECT * FROM td_LineasParte where CodigoCaja = " + DatabaseUtils.sqlEscapeString(pBasics.Normalize(caja)) + " and CodigoParte = " + codigo + " order by Linea");
            gds_LineasParte.ActivateDataConnection(false);

            // Pagos
            gsGenericDataSource gds_MediosParte = new gsGenericDataSource((Activity) null);
            gds_MediosParte.setConnectionId(ConnectionId);
            gds_MediosParte.setQuery("SELECT * FROM td_MediosParte where CodigoCaja = " + DatabaseUtils.sqlEscapeString(pBasics.Normalize(caja)) + " and CodigoParte = " + codigo + " order by Linea");
            gds_MediosParte.ActivateDataConnection(false);

            ContentValues ROW = null;
            // The header is read only when the cursor has at least one row. With zero rows ROW
            // stays null, and the method releases all three sources before it returns null.
            if (gds_CabeceraParte.GetCursor().getCursor().getCount()>0) {
                gds_CabeceraParte.GetCursor().moveToFirst();
                ROW = pBasics.getRecord(gds_CabeceraParte.GetCursor().getCursor());
            }

            if (ROW == null) {
                gds_CabeceraParte.CloseDataConnection();
                gds_CabeceraParte.Destroy();

                gds_LineasParte.CloseDataConnection();
                gds_LineasParte.Destroy();

                gds_MediosParte.CloseDataConnection();
                gds_MediosParte.Destroy();

                return null;
            } else {

                sdParte PARTE = new sdParte();
                // The object is filled between Freeze and UnFreeze. It is unfrozen only after the
                // derived names have been added by FillSpecialValues.
                PARTE.Freeze();

                PARTE.GetCabecera().setCaja(ROW.getAsString("Caja"));
                PARTE.GetCabecera().setNumParte(ROW.getAsInteger("Codigo"));
                PARTE.GetCabecera().setFechaApertura(ROW.getAsString("FechaApertura"));
                PARTE.GetCabecera().setFechaCierre(ROW.getAsString("FechaCierre"));
                PARTE.GetCabecera().setUsuarioCierre(ROW.getAsString("UsuarioCierre"));
                PARTE.GetCabecera().setEstado(ROW.getAsString("Estado"));

                // Each list is read with moveToFirst, then isAfterLast, then moveToNext. An empty
                // child table leaves the cursor after its last row at once, so the parte comes
                // back with no lines or no payments.
                gds_LineasParte.GetCursor().moveToFirst();

                while(!gds_LineasParte.GetCursor().getCursor().isAfterLast()) {
                    ContentValues ROWL = pBasics.getRecord(gds_LineasParte.GetCursor().getCursor());
                    // AddLineaParte creates the line and attaches it to the parte, so the setters
                    // below fill an object that the parte already holds.
                    sdParteLinea LINEA = PARTE.AddLineaParte();

                    LINEA.setLinea(ROWL.getAsInteger("Linea"));
                    LINEA.setFechaCreacion(ROWL.getAsString("FechaCreacion"));
                    LINEA.setNombre(ROWL.getAsString("Nombre"));
                    LINEA.setUsuarioCreacion(ROWL.getAsString("UsuarioCreacion"));
                    LINEA.setImporteTotal(ROWL.getAsFloat("ImporteTotal"));
                    LINEA.setTipo(ROWL.getAsString("Tipo"));
                    LINEA.setEstado(ROWL.getAsString("Estado"));
                    LINEA.setAnalitica(ROWL.getAsString("Analitica"));
                    LINEA.setMedioPago(ROWL.getAsString("MedioPago"));

                    gds_LineasParte.GetCursor().moveToNext();
                }

                gds_MediosParte.GetCursor().moveToFirst();

                while(!gds_MediosParte.GetCursor().getCursor().isAfterLast()) {
                    ContentValues ROWP = pBasics.getRecord(gds_MediosParte.GetCursor().getCursor());
                    // Payment rows carry no Linea here; only medio, amounts, currency and Estado
                    // are copied from each row.
                    sdPartePago PAGO = PARTE.AddPagoParte();

                    PAGO.setMedioPago(ROWP.getAsString("MedioPago"));
                    PAGO.setImporte(ROWP.getAsFloat("Importe"));
                    PAGO.setDivisa(ROWP.getAsString("Divisa"));
                    PAGO.setImporte(ROWP.getAsFloat("Importe"));
                    PAGO.setImporteDivisa(ROWP.getAsFloat("ImporteDivisa"));
                    PAGO.setEstado(ROWP.getAsString("Estado"));
                    gds_MediosParte.GetCursor().moveToNext();
                }

                gds_CabeceraParte.CloseDataConnection();
                gds_CabeceraParte.Destroy();

                gds_LineasParte.CloseDataConnection();
                gds_LineasParte.Destroy();

                gds_MediosParte.CloseDataConnection();
                gds_MediosParte.Destroy();

                // Runs after the sources are released, because it does its own lookups through
                // cTicket for user and payment-method names and images.
                FillSpecialValues(PARTE);

                PARTE.UnFreeze();
                return PARTE;
            }
        }catch (Exception E) {
            com.zenvatix.siodroid.commons.persistence.cCore.ShowMessage(pEnum.MensajeKind.Error, E.getMessage(), E.getStackTrace(), com.zenvatix.siodroid.commons.persistence.cCore.context);
            return null;
        }
    }

    /**
     * Adds display data that is not stored in the parte tables: the closing user's name and photo,
     * each payment's method name and image, and each line's method name.
     */
    private static void FillSpecialValues(sdParte Parte){

        // The user lookup uses the normalized UsuarioCierre code. If no user is found, the name
        // and photo fields are left as they were.
        ContentValues USUARIO = cTicket.GetUsuarioByCodigo(pBasics.Normalize(Parte.GetCabecera().getUsuarioCierre()));
        if (USUARIO != null){
            Parte.GetCabecera().setUsuarioCierre_Nombre(USUARIO.getAsString("Nombre"));
            Parte.GetCabecera().setUsuarioCierre_Foto(USUARIO.getAsByteArray("Imagen"));
        }

        for (sdPartePago TP : Parte.GetPagosParte()){
            ContentValues PAGO = cTicket.GetMedioPagoByCodigo(pBasics.Normalize(TP.getMedioPago()));
            if (PAGO != null){
                TP.setMedioPago_Nombre(PAGO.getAsString("Nombre"));
                TP.setMedioPago_Imagen(PAGO.getAsByteArray("Imagen"));
            }
        }

        // A line whose payment method cannot be found gets "N/A". This guarantees every line a
        // label for the per-method totals built at print time.
        for (sdParteLinea PP : Parte.GetLineasParte()){
            ContentValues PAGO = cTicket.GetMedioPagoByCodigo(pBasics.Normalize(PP.getMedioPago()));
            if (PAGO != null){
                PP.setMedioPagoNombre(PAGO.getAsString("Nombre"));
            }else {
                PP.setMedioPagoNombre("N/A");
            }
        }
    }

    /**
     * Returns the next parte number for a caja as max(Codigo)+1, as a Float. If the highest stored
     * Codigo is 41 the result is 42.0. For a caja with no partes, MAX returns NULL, so the result
     * is 1.0.
     */
    public static Float NextParte(String caja) {
        gsGenericDataSource gds_CabeceraParte = new gsGenericDataSource((Activity) null);
        gds_CabeceraParte.setConnectionId(ConnectionId);
        gds_CabeceraParte.setQuery("SELECT max(Codigo) FROM td_CabecerasParte where Caja = " + DatabaseUtils.sqlEscapeString(pBasics.Normalize(caja)));
        gds_CabeceraParte.ActivateDataConnection(false);

        Float numero = 0f;

        // An aggregate query yields one row even for an empty table, so the isNull check is what
        // separates "no partes yet" from a real maximum.
        if (gds_CabeceraParte.GetCursor().getCursor().getCount()>0) {
            gds_CabeceraParte.GetCursor().moveToFirst();
            if (! gds_CabeceraParte.GetCursor().getCursor().isNull(0))
                numero = gds_CabeceraParte.GetCursor().getCursor().getFloat(0);
            else
                numero = 0f;
        }
        numero = numero+1;

        gds_CabeceraParte.CloseDataConnection();
        gds_CabeceraParte.Destroy();

        return numero;
    }

    /**
     * Adds settings that depend on the region. A null receipt is ignored.
     */
    public static void FillParteWithLocalData(ParteData receipt){
        if (receipt == null) return;
        String REGION = gsRegionData.getSelectedRegion();
        String VALOR;
        // Only region "23" fills ExtraParam0 and ExtraParam1, from the CAJA entries
        // FSC_TAX_PERU_AUTORI and FSC_TAX_PERU_REGNO. In every other region both fields stay
        // unchanged.
        if ( pBasics.isEquals("23",REGION) ) {

            VALOR = gsConfigData.GetConfig("CAJA","FSC_TAX_PERU_AUTORI");
            receipt.ExtraParam0 = VALOR;

            VALOR = gsConfigData.GetConfig("CAJA","FSC_TAX_PERU_REGNO");
            receipt.ExtraParam1 = VALOR;
        }
    }

    /**
     * Uses the printer language from cCore.LanguageIdPrinter. TipoParte is passed on but never
     * read by the full overload.
     */
    public static void PrintParte(sdParte parte, int TipoParte, boolean VERARQUEO) throws IOException {
        PrintParte(parte,TipoParte,cCore.LanguageIdPrinter,VERARQUEO);
    }

    /**
     * Builds a ParteData from the company row and the parte, works out sales, movements, cash
     * total and counted totals, and then prints it. It prints through a remote print task, through
     * the local printer, or not at all, depending on the connection and the printer configuration.
     */
    public static void PrintParte(sdParte parte, int TipoParte, int IDIOMA, boolean VERARQUEO) throws IOException {

        gsGenericDataSource gds_Empresa = new gsGenericDataSource((Activity) null);
        // Company data always comes from "main", even when ConnectionId points at "training". Only
        // the first row of t0_Empresa is used. With no row, CurrentEmpresa is null and all company
        // and date fields are skipped.
        gds_Empresa.setConnectionId("main");
        gds_Empresa.setQuery("SELECT * from t0_Empresa");
        gds_Empresa.ActivateDataConnection();
        Cursor CurrentEmpresa = gds_Empresa.GetCursor().getCursor();
        if (CurrentEmpresa.getCount()>0) {
            CurrentEmpresa.moveToFirst();
        }else
            CurrentEmpresa = null;

        // The same template name has to be given to LoadTemplate and to Print, so that the engine
        // finds the template that was just loaded.
        String PruebaReceipt = "PruebaReceipt";

        TemplateManager templateManager = new TemplateManager();
        templateManager.PrintLanguage = IDIOMA;
        // The configured printer, or null if none exists. With no printer, the default character
        // table asset is loaded. Otherwise the printer's own character file is loaded.
        gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();
        if (DevicePRT==null)
            templateManager.Init( cCore.context.getAssets().open("xml/InternationalChars.xml") );
        else
            templateManager.Init( cCore.context.getAssets().open(DevicePRT.Get_Command_Characters()) );

        templateManager.DevicePRT = DevicePRT;

        // constructPath builds the asset path of Parte.xml from the printer and the region prefix,
        // so each printer and region can have its own layout.
        templateManager.LoadTemplate(cCore.context.getAssets().open( gsDevicePRT.constructPath(DevicePRT, "Parte.xml" , cTicket.getRegionPrefixForPrinting()) ), "ES", PruebaReceipt);

        ParteData receipt = new ParteData();
        receipt.BetType = "multiple";

        if (CurrentEmpresa != null) {

            // Before the printer has been initialized, the logo bytes are sent. After that, the
            // blob is left out and cargar_logotipo only reports whether the company has an image.
            if (! cTicket.getPRINTERINITIALIZED(DevicePRT)) {
                receipt.Logotipo = CurrentEmpresa.getBlob(CurrentEmpresa.getColumnIndex("Imagen"));
                receipt.cargar_logotipo = receipt.Logotipo != null ? "Yes" : "No";
            }else{
                receipt.Logotipo = null;
                receipt.cargar_logotipo = CurrentEmpresa.isNull(CurrentEmpresa.getColumnIndex("Imagen")) ? "No" : "Yes";
            }

            // A printer set not to print logos turns both the bytes and the flag off, whatever the
            // initialization state.
            if (DevicePRT != null)
                if (!DevicePRT.Get_Command_PrintLogotipo()){
                    receipt.Logotipo = null;
                    receipt.cargar_logotipo = "No";
                }

            // Company header format: "S" prints the free-text header lines from CabeceraLibre. Any
            // other value prints the separate name, address and contact fields. Each Yes/No pair
            // lets the template test either case.
            String FormatoCabecera = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("UsaCabeceraLibre"));
            if (pBasics.isEquals(FormatoCabecera,"S")){

                receipt.ISCABECERALIBRE = "Yes";
                receipt.ISNOTCABECERALIBRE = "No";

                ArrayList<String> sCABECERA = pBasics.StringToArrayList(CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("CabeceraLibre")));
                for (String sCAB : sCABECERA)
                    receipt.AddCabecera(sCAB);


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

                // The NIF line carries a translated "NIF:" prefix only when the region config
                // enables NIF. Otherwise it is an empty string.
                if (gsRegionData.GetConfigBoolean("NIF")) {
                    receipt.NIF = cCore.getMasterLanguageString("NIF:",IDIOMA) + " " + CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NIF"));
                }else
                    receipt.NIF = "";
            }

            receipt.NumParte =  cCore.dFormat.format(parte.GetCabecera().getNumParte().doubleValue());
            // If the opening date cannot be parsed, the current date and time are printed instead,
            // so the printout never fails on a bad date.
            try {
                receipt.Fecha = pBasics.getStringFromDate(pBasics.getDateFromField(parte.GetCabecera().getFechaApertura()));
            }catch (Exception e){
                receipt.Fecha = pBasics.getStringFromDate(new Date());
            }
            try {
                receipt.Hora = pBasics.getStringFromTime(pBasics.getDateFromField(parte.GetCabecera().getFechaApertura()));
            }catch (Exception e){
                receipt.Hora = pBasics.getStringFromTime(new Date());
            }

            // The closing date and time are printed only for header Estado "A". They fall back to
            // now when FechaCierre cannot be parsed.
            if ( pBasics.isEquals(parte.GetCabecera().getEstado(),"A")){
                receipt.imprimir_fecha_cierre = "Yes";
                try {
                    receipt.FechaCierre = pBasics.getStringFromDate(pBasics.getDateFromField(parte.GetCabecera().getFechaCierre()));
                }catch (Exception e){
                    receipt.FechaCierre = pBasics.getStringFromDate(new Date());
                }
                try {
                    receipt.HoraCierre = pBasics.getStringFromTime(pBasics.getDateFromField(parte.GetCabecera().getFechaCierre()));
                }catch (Exception e){
                    receipt.HoraCierre = pBasics.getStringFromTime(new Date());
                }
            }else
                receipt.imprimir_fecha_cierre = "No";
        }

        // For header Estado "P", the payment list is filled from ticket payments not yet linked to
        // a parte. This changes the parte passed in, and it does so only when the parte has no
        // payments yet.
        if (pBasics.isEquals(parte.GetCabecera().getEstado(),"P"))
                FillParteParaCerrar(parte);

        // Sales total: the sum of payments with Estado "T" whose payment-method type is not "P".
        // Each such payment also adds one sales entry named after its method.
        receipt.total_ventas = 0f;

        for (sdPartePago PP : parte.GetPagosParte()){
            if ( (pBasics.isEquals(PP.getEstado(),"T")) &&
                 (!pBasics.isEquals(cTicket.getTipoMedio(PP.getMedioPago()),"P")) ) {

                ParteData.ParteEntData ED = receipt.new ParteEntData();
                ED.medio_pago = PP.getMedioPago_Nombre();
                ED.importe = PP.getImporte();
                receipt.AddVentas(ED);

                receipt.total_ventas = receipt.total_ventas + PP.getImporte();
            }
        }

        // total_ingresos_pagos counts only lines with Estado "A". Type "P" lines subtract and type
        // "I" lines add. Lines of 30 (I) and 10 (P) give 20, and the P line is printed as -10.
        receipt.total_ingresos_pagos = 0f;
        // Aqui van las lineas
        if (parte.GetLineasParte().size() >0) {
            receipt.imprimir_lineas = "Yes";

            for (sdParteLinea PP : parte.GetLineasParte()){
                if (pBasics.isEquals(PP.getEstado(),"A")) {

                    ParteData.ParteLinData ED = receipt.new ParteLinData();

                    ED.nombre = PP.getNombre();

                    if (pBasics.isEquals(PP.getTipo(), "P")) {
                        ED.tipo = "Pago";
                        ED.importe =  -PP.getImporteTotal(); // Para cuadrar caja estos pagos deben ser negativos
                        ED.imprimir_cliente = "No";
                        ED.cliente = null;

                        receipt.total_ingresos_pagos = receipt.total_ingresos_pagos - PP.getImporteTotal();
                    }

                    if (pBasics.isEquals(PP.getTipo(), "I")) {
                        ED.tipo = "Ingreso";
                        ED.importe = PP.getImporteTotal();
                        ED.imprimir_cliente = "No";
                        ED.cliente = null;
                        // An income line prints a client only when its Analitica code finds a
                        // client through GetClienteByCodigo. Otherwise the client stays hidden.
                        if (pBasics.isNotNullAndEmpty(PP.getAnalitica())) {
                            ContentValues CV = cTicket.GetClienteByCodigo(pBasics.Normalize(PP.getAnalitica()));
                            if (CV != null) {
                                ED.imprimir_cliente = "Yes";
                                ED.cliente = CV.getAsString("Nombre");
                            }
                        }

                        receipt.total_ingresos_pagos = receipt.total_ingresos_pagos + PP.getImporteTotal();
                    }

                    // Every "A" line is added. A line whose Tipo is neither "P" nor "I" is printed
                    // with only its name set.
                    receipt.AddLineas(ED);
                }
            }

            // Totales por medio de pago
            for (sdParteLinea PP : parte.GetLineasParte()){

                ParteData.ParteEntDataPorMedio DPP = GetParteDataPorMedio(receipt,PP.getMedioPago());
                if (DPP==null){
                    DPP = receipt.new ParteEntDataPorMedio();
                    DPP.codigo_medio_pago = PP.getMedioPago();
                    DPP.medio_pago = PP.getMedioPagoNombre();
                    DPP.importe = 0f;
                    receipt.AddLineasPorMedio(DPP);
                }

                if(pBasics.isEquals(PP.getTipo(),"P")) {
                    DPP.importe = DPP.importe - PP.getImporteTotal();
                }

                if (pBasics.isEquals(PP.getTipo(), "I")) {
                    DPP.importe = DPP.importe + PP.getImporteTotal();
                }
            }

        }else
            receipt.imprimir_lineas = "No";

        // Region data is added before the totals, so it does not depend on them.
        FillParteWithLocalData(receipt);


        // Expected cash equals sales plus net income/payments. Sales of 100 and net movements of
        // 20 give 120.
        receipt.total_caja = receipt.total_ventas + receipt.total_ingresos_pagos;

        // Arqueo por medio de pago
        receipt.total_arqueo = 0f;
        // Counted amounts are printed only for header Estado "A". Payments with Estado "A" are
        // summed per method name, and each one also adds to total_arqueo.
        if ( pBasics.isEquals(parte.GetCabecera().getEstado(),"A")){
            receipt.imprimir_arqueo = "Yes";

            for (sdPartePago PP : parte.GetPagosParte()){
                if ( pBasics.isEquals(PP.getEstado(), "A")){

                    boolean encontrado = false;
                    //Miramos si ya existe en la lista
                    if(receipt.Arqueos!=null) {
                        for(ParteData.ParteEntData PED :receipt.Arqueos) {
                            // Grouping compares method names, not codes. Two "A" payments of 50
                            // and 25 with the same name become one entry of 75.
                            if(pBasics.isEquals(PED.medio_pago, PP.getMedioPago_Nombre())) {
                                PED.importe = PED.importe + PP.getImporte();
                                receipt.total_arqueo = receipt.total_arqueo + PP.getImporte();
                                encontrado = true;
                            }
                        }
                    }

                    //Si no estaba lo agregamos
                    if(!encontrado) {
                        ParteData.ParteEntData ED = receipt.new ParteEntData();
                        ED.medio_pago = PP.getMedioPago_Nombre();
                        ED.importe = PP.getImporte();
                        receipt.AddArqueos(ED);
                        receipt.total_arqueo = receipt.total_arqueo + PP.getImporte();
                    }
                }
            }
        }else
            receipt.imprimir_arqueo = "No";


        // VERARQUEO is copied into ISNOTCIEGO as "Yes" or "No", for the template to test.
        if (! VERARQUEO){
            receipt.ISNOTCIEGO = "No";
        }else {
            receipt.ISNOTCIEGO = "Yes";
        }

        // Counted minus expected. With 115 counted against 120 expected the result is -5, which
        // picks the "Déficit de Caja" text. A result above zero picks "Superávit de Caja", and
        // exactly zero picks "Caja Cuadrada".
        receipt.total_resultado_arqueo = receipt.total_arqueo - receipt.total_caja;

        if (receipt.total_resultado_arqueo==0)
            receipt.texto_resultado_arqueo = cCore.getMasterLanguageString("Caja Cuadrada",IDIOMA);
        else
            if (receipt.total_resultado_arqueo>0)
                receipt.texto_resultado_arqueo = cCore.getMasterLanguageString("Superávit de Caja",IDIOMA);
            else
                receipt.texto_resultado_arqueo = cCore.getMasterLanguageString("Déficit de Caja",IDIOMA);

        // With a connection that is not local and no local printer, the ParteData is handed to
        // rParte's print task instead of being printed here.
        if (cCore.ConnectionKind != cCore.ConnectionKindEnum.local && DevicePRT==null ) {

            rParte.cCommPrintParteData PPD = new rParte.cCommPrintParteData();
            PPD.RECEIPT = receipt;
            rParte.cCommPrintParte CPP = new rParte.cCommPrintParte();
            CPP.execute(PPD);
        }else {

            if (DevicePRT != null) {

                // The printer's header and footer settings become Yes/No pairs that the template
                // reads to decide on the logo.
                if (DevicePRT.getPrintCabecera()){
                    receipt.MUSTPRINTLOGOTIPOCABECERA = "Yes";
                    receipt.MUSTNOTPRINTLOGOTIPOCABECERA = "No";
                }else{
                    receipt.MUSTPRINTLOGOTIPOCABECERA = "No";
                    receipt.MUSTNOTPRINTLOGOTIPOCABECERA = "Yes";
                }

                if (DevicePRT.getPrintPie()){
                    receipt.MUSTPRINTLOGOTIPOPIE = "Yes";
                    receipt.MUSTNOTPRINTLOGOTIPOPIE = "No";
                }else{
                    receipt.MUSTPRINTLOGOTIPOPIE = "No";
                    receipt.MUSTNOTPRINTLOGOTIPOPIE = "Yes";
                }

                // The printer engine opens the printer's resolved port at the baud rate derived
                // from its speed setting. It prints through a new queue manager instance.
                CustomPrinterEngine Engine = new CustomPrinterEngine(DevicePRT.getResolvedPort(), pBasics.BaudFromEnum(DevicePRT.getPortSpeed()) , DevicePRT);
                Engine.setDataToPrint(receipt);

                Engine.Print(templateManager, "ES", PruebaReceipt , gsDeviceQManager.QManagerNewInstance());

                // Lo registramos en el printerlog si estamos en Belgica
                if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {

                    com.zenvatix.siobase.components.viewlib.TemplateManager templateManagerLog = new com.zenvatix.siobase.components.viewlib.TemplateManager();
                    templateManagerLog.PrintLanguage = cCore.LanguageIdPrinter;

                    //Aqui contemplamos si la pantalla es mas grande para cuadrar mas la familia C
                    double AA = pBasics.getScreenInches((Activity) psCommon.context) - 3; //Asi partimos de las 3"
                    AA = (AA < 0 ? 0 : AA);
                    float fCorrector = (float) (1 + (0.0667f * AA));
                    templateManagerLog.sizeCompress = 7.9f * fCorrector;
                    templateManagerLog.sizeNormal = 12f * fCorrector;

                    //Probamos un tamaño fijo para que cuadre con el XML de las imagenes
                    templateManagerLog.sizeCompress = SIZECOMPRESS;
                    templateManagerLog.sizeNormal = SIZENORMAL;


                    // The printer configuration is loaded again for the log template, which picks
                    // its character table the same way as the print template.
                    gsDevicePRT DevicePRTLog = dDevices.LoadDevicePRT();
                    if (DevicePRTLog == null)
                        templateManagerLog.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
                    else
                        templateManagerLog.Init(cCore.context.getAssets().open(DevicePRTLog.Get_Command_Characters()));
                    templateManagerLog.DevicePRT = DevicePRTLog;

                    // A non-empty region prefix gets a trailing slash, so the path becomes
                    // xml/<prefix>/Parte.xml. The fourth LoadTemplate argument names xml/Parte.xml
                    // as the other template path.
                    String REGION_PREFIX = cTicket.getRegionPrefixForPrinting();
                    if (pBasics.isNotNullAndEmpty(REGION_PREFIX))
                        REGION_PREFIX = REGION_PREFIX + "/";

                    templateManagerLog.LoadTemplate(com.zenvatix.siodroid.commons.persistence.cCore.context.getAssets().open("xml/" + REGION_PREFIX + "Parte.xml"), "ES", PruebaReceipt, "xml/Parte.xml");

                    CustomViewEngine EngineLog = new CustomViewEngine();
                    EngineLog.setDataToPrint(receipt);

                    try {
                        // A failure while rendering the log only prints a stack trace. The receipt
                        // has already been printed at this point.
                        pLogger.AddRawEntry(GetTextFromCreatedItems(EngineLog.Print(templateManagerLog, "ES", PruebaReceipt)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            }
            // Runs on every branch that does not print remotely, even when no printer exists.
            // Later prints then send no logo bytes and only the logo flag.
            cTicket.setPRINTERINITIALIZED(true);
        }

        // The company source is released last, because the Cursor read above belongs to it and
        // stays in use until the receipt is built.
        if (gds_Empresa != null){
            gds_Empresa.CloseDataConnection();
            gds_Empresa.Destroy();
        }
    }

    /**
     * Collects, in order, the text of each rendered template item that has a text view and whose
     * text is not the literal string "null". Image-only items add nothing.
     */
    protected static ArrayList<String> GetTextFromCreatedItems(ArrayList<com.zenvatix.siobase.components.viewlib.TemplateManager.TemplateCreatedItem> tcItems){

        ArrayList<String> LIST = new ArrayList<>();
        for (com.zenvatix.siobase.components.viewlib.TemplateManager.TemplateCreatedItem TCI : tcItems){
            if (TCI._Image!=null){
            }
            if ( (TCI._AccessText!=null) && (! pBasics.isEquals(TCI._AccessText.getText(),"null")) )
                LIST.add(TCI._AccessText.getText());
        }

        return LIST;
    }

    /**
     * Prints a ParteData that the caller has already filled, using the printer language from
     * cCore.
     */
    public static void PrintParte(ParteData receipt) throws IOException {
        PrintParte(receipt,cCore.LanguageIdPrinter,true);
    }

    /**
     * Adds only company data and region data to the given receipt, then prints it the same way as
     * the parte overload. A null receipt is replaced by an empty ParteData. Totals and lines are
     * whatever the caller set.
     */
    public static void PrintParte(ParteData receipt, int IDIOMA,boolean dummy) throws IOException {

        gsGenericDataSource gds_Empresa = new gsGenericDataSource((Activity) null);
        gds_Empresa.setConnectionId("main");
        gds_Empresa.setQuery("SELECT * from t0_Empresa");
        gds_Empresa.ActivateDataConnection();
        Cursor CurrentEmpresa = gds_Empresa.GetCursor().getCursor();
        if (CurrentEmpresa.getCount()>0) {
            CurrentEmpresa.moveToFirst();
        }else
            CurrentEmpresa = null;

        String PruebaReceipt = "PruebaReceipt";

        TemplateManager templateManager = new TemplateManager();
        templateManager.PrintLanguage = IDIOMA;
        // The printer lookup and the choice of character table match the parte overload.
        gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();
        if (DevicePRT==null)
            templateManager.Init( cCore.context.getAssets().open("xml/InternationalChars.xml") );
        else
            templateManager.Init( cCore.context.getAssets().open(DevicePRT.Get_Command_Characters()) );

        templateManager.DevicePRT = DevicePRT;

        templateManager.LoadTemplate(cCore.context.getAssets().open( gsDevicePRT.constructPath(DevicePRT, "Parte.xml" , cTicket.getRegionPrefixForPrinting()) ), "ES", PruebaReceipt);

        // This check happens after the template is loaded, so a null receipt still gets a full
        // template and the company header.
        if (receipt == null)
            receipt = new ParteData();

        receipt.BetType = "multiple";

        // Unlike the parte overload, no number, date or totals are set here; only the company
        // header and the logo flags are written.
        if (CurrentEmpresa != null) {

            if (! cTicket.getPRINTERINITIALIZED(DevicePRT)) {
                receipt.Logotipo = CurrentEmpresa.getBlob(CurrentEmpresa.getColumnIndex("Imagen"));
                receipt.cargar_logotipo = receipt.Logotipo != null ? "Yes" : "No";
            }else{
                receipt.Logotipo = null;
                receipt.cargar_logotipo = CurrentEmpresa.isNull(CurrentEmpresa.getColumnIndex("Imagen")) ? "No" : "Yes";
            }

            if (DevicePRT != null)
                if (!DevicePRT.Get_Command_PrintLogotipo()){
                    receipt.Logotipo = null;
                    receipt.cargar_logotipo = "No";
                }

            String FormatoCabecera = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("UsaCabeceraLibre"));
            if (pBasics.isEquals(FormatoCabecera,"S")){

                receipt.ISCABECERALIBRE = "Yes";
                receipt.ISNOTCABECERALIBRE = "No";

                ArrayList<String> sCABECERA = pBasics.StringToArrayList(CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("CabeceraLibre")));
                for (String sCAB : sCABECERA)
                    receipt.AddCabecera(sCAB);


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
                receipt.Email = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Email"));
                receipt.Fax = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("Fax"));

                if (gsRegionData.GetConfigBoolean("NIF")) {
                    receipt.NIF = cCore.getMasterLanguageString("NIF:",IDIOMA) + " " + CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NIF"));
                }else
                    receipt.NIF = "";
            }

        }

        FillParteWithLocalData(receipt);

        // With a connection that is not local and no local printer, the receipt goes to rParte's
        // remote print task, as in the parte overload.
        if (cCore.ConnectionKind != com.zenvatix.siodroid.commons.persistence.cCore.ConnectionKindEnum.local && DevicePRT==null ) {

            rParte.cCommPrintParteData PPD = new rParte.cCommPrintParteData();
            PPD.RECEIPT = receipt;
            rParte.cCommPrintParte CPP = new rParte.cCommPrintParte();
            CPP.execute(PPD);
        }else {

            if (DevicePRT != null) {

                if (DevicePRT.getPrintCabecera()){
                    receipt.MUSTPRINTLOGOTIPOCABECERA = "Yes";
                    receipt.MUSTNOTPRINTLOGOTIPOCABECERA = "No";
                }else{
                    receipt.MUSTPRINTLOGOTIPOCABECERA = "No";
                    receipt.MUSTNOTPRINTLOGOTIPOCABECERA = "Yes";
                }

                if (DevicePRT.getPrintPie()){
                    receipt.MUSTPRINTLOGOTIPOPIE = "Yes";
                    receipt.MUSTNOTPRINTLOGOTIPOPIE = "No";
                }else{
                    receipt.MUSTPRINTLOGOTIPOPIE = "No";
                    receipt.MUSTNOTPRINTLOGOTIPOPIE = "Yes";
                }

                // Local printing uses the printer's resolved port and baud rate. The port is left
                // open, as in the parte overload.
                CustomPrinterEngine Engine = new CustomPrinterEngine(DevicePRT.getResolvedPort(), pBasics.BaudFromEnum(DevicePRT.getPortSpeed()) , DevicePRT);
                Engine.setDataToPrint(receipt);

                Engine.Print(templateManager, "ES", PruebaReceipt , gsDeviceQManager.QManagerNewInstance());

                // Lo registramos en el printerlog si estamos en Belgica
                if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {

                    com.zenvatix.siobase.components.viewlib.TemplateManager templateManagerLog = new com.zenvatix.siobase.components.viewlib.TemplateManager();
                    templateManagerLog.PrintLanguage = cCore.LanguageIdPrinter;

                    //Aqui contemplamos si la pantalla es mas grande para cuadrar mas la familia C
                    double AA = pBasics.getScreenInches((Activity) psCommon.context) - 3; //Asi partimos de las 3"
                    AA = (AA < 0 ? 0 : AA);
                    float fCorrector = (float) (1 + (0.0667f * AA));
                    templateManagerLog.sizeCompress = 7.9f * fCorrector;
                    templateManagerLog.sizeNormal = 12f * fCorrector;

                    //Probamos un tamaño fijo para que cuadre con el XML de las imagenes
                    templateManagerLog.sizeCompress = SIZECOMPRESS;
                    templateManagerLog.sizeNormal = SIZENORMAL;


                    gsDevicePRT DevicePRTLog = dDevices.LoadDevicePRT();
                    if (DevicePRTLog == null)
                        templateManagerLog.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
                    else
                        templateManagerLog.Init(cCore.context.getAssets().open(DevicePRTLog.Get_Command_Characters()));
                    templateManagerLog.DevicePRT = DevicePRTLog;

                    String REGION_PREFIX = cTicket.getRegionPrefixForPrinting();
                    if (pBasics.isNotNullAndEmpty(REGION_PREFIX))
                        REGION_PREFIX = REGION_PREFIX + "/";

                    templateManagerLog.LoadTemplate(com.zenvatix.siodroid.commons.persistence.cCore.context.getAssets().open("xml/" + REGION_PREFIX + "Parte.xml"), "ES", PruebaReceipt, "xml/Parte.xml");

                    CustomViewEngine EngineLog = new CustomViewEngine();
                    EngineLog.setDataToPrint(receipt);

                    try {
                        pLogger.AddRawEntry(GetTextFromCreatedItems(EngineLog.Print(templateManagerLog, "ES", PruebaReceipt)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
            // Set after the branch that is not remote, so the next print sends only the logo flag.
            cTicket.setPRINTERINITIALIZED(true);
        }

        if (gds_Empresa != null){
            gds_Empresa.CloseDataConnection();
            gds_Empresa.Destroy();
        }
    }

    /**
     * Previews with the printer language from cCore. TipoParte is passed on but not read.
     */
    public static ArrayList<com.zenvatix.siobase.components.viewlib.TemplateManager.TemplateCreatedItem> PreviewParte(sdParte parte, int TipoParte) throws Exception {
        return PreviewParte(parte,TipoParte,cCore.LanguageIdPrinter);
    }

    /**
     * Builds the same ParteData as PrintParte, then renders it with the view engine instead of a
     * printer and returns the created items for display. Exceptions thrown while opening assets or
     * rendering reach the caller.
     */
    public static ArrayList<com.zenvatix.siobase.components.viewlib.TemplateManager.TemplateCreatedItem> PreviewParte(sdParte parte, int TipoParte,int IDIOMA) throws Exception {

        gsGenericDataSource gds_Empresa = new gsGenericDataSource((Activity) null);
        gds_Empresa.setConnectionId("main");
        gds_Empresa.setQuery("SELECT * from t0_Empresa");
        gds_Empresa.ActivateDataConnection();
        Cursor CurrentEmpresa = gds_Empresa.GetCursor().getCursor();
        if (CurrentEmpresa.getCount()>0) {
            CurrentEmpresa.moveToFirst();
        }else
            CurrentEmpresa = null;


        String PruebaReceipt = "PruebaReceipt";

        // The view-engine TemplateManager is used, so the result is a list of on-screen items
        // rather than printer output.
        com.zenvatix.siobase.components.viewlib.TemplateManager templateManager = new com.zenvatix.siobase.components.viewlib.TemplateManager();
        gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();
        if (DevicePRT==null)
            templateManager.Init( com.zenvatix.siodroid.commons.persistence.cCore.context.getAssets().open("xml/InternationalChars.xml") );
        else
            templateManager.Init( com.zenvatix.siodroid.commons.persistence.cCore.context.getAssets().open(DevicePRT.Get_Command_Characters()) );
        String REGION_PREFIX = cTicket.getRegionPrefixForPrinting();
        if (pBasics.isNotNullAndEmpty(REGION_PREFIX))
            REGION_PREFIX = REGION_PREFIX + "/";

        // The fixed sizes are applied straight away, so previews look the same on every screen
        // size.
        templateManager.sizeCompress = SIZECOMPRESS;
        templateManager.sizeNormal = SIZENORMAL;

        templateManager.PrintLanguage = IDIOMA;
        templateManager.DevicePRT = DevicePRT;
        // The template path is built directly as xml/<prefix>/Parte.xml, with xml/Parte.xml given
        // as the other template path.
        templateManager.LoadTemplate(com.zenvatix.siodroid.commons.persistence.cCore.context.getAssets().open("xml/" + REGION_PREFIX + "Parte.xml"), "ES", PruebaReceipt,"xml/Parte.xml");

        ParteData receipt = new ParteData();
        receipt.BetType = "multiple";

        if (CurrentEmpresa != null) {

            String FormatoCabecera = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("UsaCabeceraLibre"));
            if (pBasics.isEquals(FormatoCabecera,"S")){

                receipt.ISCABECERALIBRE = "Yes";
                receipt.ISNOTCABECERALIBRE = "No";

                ArrayList<String> sCABECERA = pBasics.StringToArrayList(CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("CabeceraLibre")));
                for (String sCAB : sCABECERA)
                    receipt.AddCabecera(sCAB);


            }else{

                receipt.ISCABECERALIBRE = "No";
                receipt.ISNOTCABECERALIBRE = "Yes";

                // In the preview, logo bytes are loaded only in the structured-header branch, with
                // cargar_logotipo set to "Yes" whatever the printer state.
                receipt.Logotipo = CurrentEmpresa.getBlob(CurrentEmpresa.getColumnIndex("Imagen"));
                receipt.cargar_logotipo = "Yes";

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
                    receipt.NIF = cCore.getMasterLanguageString("NIF:",IDIOMA) + " " + CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NIF"));
                }else
                    receipt.NIF = "";

            }

            receipt.NumParte = cCore.dFormat.format(parte.GetCabecera().getNumParte().doubleValue());
            try {
                receipt.Fecha = pBasics.getStringFromDate(pBasics.getDateFromField(parte.GetCabecera().getFechaApertura()));
            }catch (Exception e){
                receipt.Fecha = pBasics.getStringFromDate(new Date());
            }
            try {
                receipt.Hora = pBasics.getStringFromTime(pBasics.getDateFromField(parte.GetCabecera().getFechaApertura()));
            }catch (Exception e){
                receipt.Hora = pBasics.getStringFromTime(new Date());
            }

            if ( pBasics.isEquals(parte.GetCabecera().getEstado(),"A")){
                receipt.imprimir_fecha_cierre = "Yes";
                try {
                    receipt.FechaCierre = pBasics.getStringFromDate(pBasics.getDateFromField(parte.GetCabecera().getFechaCierre()));
                }catch (Exception e){
                    receipt.FechaCierre = pBasics.getStringFromDate(new Date());
                }
                try {
                    receipt.HoraCierre = pBasics.getStringFromTime(pBasics.getDateFromField(parte.GetCabecera().getFechaCierre()));
                }catch (Exception e){
                    receipt.HoraCierre = pBasics.getStringFromTime(new Date());
                }
            }else
                receipt.imprimir_fecha_cierre = "No";
        }

        // As in printing, an Estado "P" parte with no payments gets them from unassigned ticket
        // payments, and this changes the object passed in.
        if (pBasics.isEquals(parte.GetCabecera().getEstado(),"P"))
            FillParteParaCerrar(parte);

        FillParteWithLocalData(receipt);

        receipt.total_ventas = 0f;

        for (sdPartePago PP : parte.GetPagosParte()){
            if ( (pBasics.isEquals(PP.getEstado(),"T")) &&
                 (!pBasics.isEquals(cTicket.getTipoMedio(PP.getMedioPago()),"P")) ) {

                ParteData.ParteEntData ED = receipt.new ParteEntData();
                ED.medio_pago = PP.getMedioPago_Nombre();
                ED.importe = PP.getImporte();
                receipt.AddVentas(ED);

                // Payments with a null amount are still listed but add nothing to total_ventas.
                if (PP.getImporte() != null)
                    receipt.total_ventas = receipt.total_ventas + PP.getImporte();
            }
        }

        // Income and payment lines are totalled exactly as in PrintParte, so the preview shows the
        // same totals.
        receipt.total_ingresos_pagos = 0f;
        // Aqui van las lineas
        if (parte.GetLineasParte().size() >0) {
            receipt.imprimir_lineas = "Yes";

            for (sdParteLinea PP : parte.GetLineasParte()){
                if (pBasics.isEquals(PP.getEstado(),"A")) {

                    ParteData.ParteLinData ED = receipt.new ParteLinData();

                    ED.nombre = PP.getNombre();

                    if (pBasics.isEquals(PP.getTipo(), "P")) {
                        ED.tipo = "Pago";
                        ED.importe =  -PP.getImporteTotal(); // Para cuadrar caja estos pagos deben ser negativos
                        ED.imprimir_cliente = "No";
                        ED.cliente = null;
                        receipt.total_ingresos_pagos = receipt.total_ingresos_pagos - PP.getImporteTotal();
                    }
                    if (pBasics.isEquals(PP.getTipo(), "I")){
                        ED.tipo = "Ingreso";
                        ED.importe = PP.getImporteTotal();
                        ED.imprimir_cliente = "No";
                        ED.cliente = null;
                        if (pBasics.isNotNullAndEmpty(PP.getAnalitica())){
                            ContentValues CV = cTicket.GetClienteByCodigo(pBasics.Normalize(PP.getAnalitica()));
                            if (CV != null){
                                ED.imprimir_cliente = "Yes";
                                ED.cliente = CV.getAsString("Nombre");
                            }
                        }
                        receipt.total_ingresos_pagos = receipt.total_ingresos_pagos + PP.getImporteTotal();
                    }

                    receipt.AddLineas(ED);
                }
            }

            // Totales por medio de pago
            for (sdParteLinea PP : parte.GetLineasParte()){

                ParteData.ParteEntDataPorMedio DPP = GetParteDataPorMedio(receipt,PP.getMedioPago());
                if (DPP==null){
                    DPP = receipt.new ParteEntDataPorMedio();
                    DPP.codigo_medio_pago = PP.getMedioPago();
                    DPP.medio_pago = PP.getMedioPagoNombre();
                    DPP.importe = 0f;
                    receipt.AddLineasPorMedio(DPP);
                }

                if(pBasics.isEquals(PP.getTipo(),"P")) {
                    DPP.importe = DPP.importe - PP.getImporteTotal();
                }

                if (pBasics.isEquals(PP.getTipo(), "I")){
                    DPP.importe = DPP.importe + PP.getImporteTotal();
                }
            }
        }else
            receipt.imprimir_lineas = "No";


        // Expected cash is sales plus net movements, as in PrintParte.
        receipt.total_caja = receipt.total_ventas + receipt.total_ingresos_pagos;

        // Arqueo por medio de pago
        receipt.total_arqueo = 0f;
        // Counted totals follow PrintParte: only for header Estado "A", grouped by method name.
        if ( pBasics.isEquals(parte.GetCabecera().getEstado(),"A")){
            receipt.imprimir_arqueo = "Yes";

            for (sdPartePago PP : parte.GetPagosParte()){
                if ( pBasics.isEquals(PP.getEstado(), "A")){

                    boolean encontrado = false;
                    //Miramos si ya existe en la lista
                    if(receipt.Arqueos!=null) {
                        for(ParteData.ParteEntData PED :receipt.Arqueos) {
                            if(pBasics.isEquals(PED.medio_pago, PP.getMedioPago_Nombre())) {
                                PED.importe = PED.importe + PP.getImporte();
                                receipt.total_arqueo = receipt.total_arqueo + PP.getImporte();
                                encontrado = true;
                            }
                        }
                    }

                    //Si no estaba lo agregamos
                    if(!encontrado) {
                        ParteData.ParteEntData ED = receipt.new ParteEntData();
                        ED.medio_pago = PP.getMedioPago_Nombre();
                        ED.importe = PP.getImporte();
                        receipt.AddArqueos(ED);
                        receipt.total_arqueo = receipt.total_arqueo + PP.getImporte();
                    }

                }
            }

        }else
            receipt.imprimir_arqueo = "No";

        // Sign rules for the result text match PrintParte: zero, positive or negative.
        receipt.total_resultado_arqueo = receipt.total_arqueo - receipt.total_caja;
        if (receipt.total_resultado_arqueo==0)
            receipt.texto_resultado_arqueo = cCore.getMasterLanguageString("Caja Cuadrada",IDIOMA);
        else
            if (receipt.total_resultado_arqueo>0)
                receipt.texto_resultado_arqueo = cCore.getMasterLanguageString("Superávit de Caja",IDIOMA);
            else
                receipt.texto_resultado_arqueo = cCore.getMasterLanguageString("Déficit de Caja",IDIOMA);

        // Logo flags are forced off for the header and footer, since no printer settings apply to
        // a preview.
        receipt.MUSTPRINTLOGOTIPOCABECERA = "No";
        receipt.MUSTNOTPRINTLOGOTIPOCABECERA = "Yes";
        receipt.MUSTPRINTLOGOTIPOPIE = "No";
        receipt.MUSTNOTPRINTLOGOTIPOPIE = "Yes";

        CustomViewEngine Engine = new CustomViewEngine();
        Engine.setDataToPrint(receipt);

        ArrayList<com.zenvatix.siobase.components.viewlib.TemplateManager.TemplateCreatedItem> RESULT = Engine.Print(templateManager, "ES", PruebaReceipt);

        // The company source is released after rendering, because the company fields were read
        // from its cursor.
        gds_Empresa.CloseDataConnection();
        gds_Empresa.Destroy();

        return RESULT;

    }

    /**
     * Linear search of the per-method entries by payment-method code. It returns the first match,
     * or null when the list is null or has no entry for that code.
     */
    public static ParteData.ParteEntDataPorMedio GetParteDataPorMedio(ParteData PD , String medio){
        if (PD.LineasPorMedio!=null)
            for (ParteData.ParteEntDataPorMedio E : PD.LineasPorMedio)
                if (pBasics.isEquals(E.codigo_medio_pago , medio))
                    return E;
        return null;
    }

    /**
     * If the parte has no payments, builds one payment row per method from this caja's ticket
     * payments that are not yet linked to a parte. A parte that already has payments is left
     * unchanged.
     */
    public static void FillParteParaCerrar(sdParte PARTE) {

        // The caja comes from configuration, not from the parte. A missing or empty value falls
        // back to "01".
        String CAJA = gsConfigData.GetConfig("CAJA", "CAJA");
        if (!pBasics.isNotNullAndEmpty(CAJA))
            CAJA = "01";

        if (PARTE.GetPagosParte().size() <= 0) {

            gsGenericDataSource gds_CobrosTicket = new gsGenericDataSource((Activity) null);
            gds_CobrosTicket.setConnectionId(ConnectionId);
            // The query selects rows that have no parte link and whose Estado is not 'D'. Ordering
            // by MedioPago keeps rows of the same method together, so the loop can group them by
            // comparing each row with the previous method.
            gds_CobrosTicket.setQuery("SELECT * FROM td_CobrosTicket where CajaCobro = " + DatabaseUtils.sqlEscapeString(pBasics.Normalize(CAJA)) + " and CajaParte is null and CodigoParte is null and Estado <> 'D' order by MedioPago asc");
            gds_CobrosTicket.ActivateDataConnection(false);

            String MEDIOPAGO = "";
            sdPartePago PP = new sdPartePago();

            gds_CobrosTicket.GetCursor().moveToFirst();
            if (gds_CobrosTicket.GetCursor().getCursor().getCount() > 0) {
                // Freeze is called only when rows exist, and UnFreeze after the loop, so an empty
                // result leaves the parte untouched.
                PARTE.Freeze();

                // Recorremos y añadimos al parte
                while (!gds_CobrosTicket.GetCursor().getCursor().isAfterLast()) {
                    ContentValues ROW = pBasics.getRecord(gds_CobrosTicket.GetCursor().getCursor());

                    // Rows with a non-empty Vale are skipped.
                    if (pBasics.isNotNullAndEmpty(ROW.getAsString("Vale"))) {
                    } else {
                        ContentValues MEDIO = cTicket.GetMedioPagoByCodigo(ROW.getAsString("MedioPago"));
                        boolean IsAplazado = false;
                        // A row whose method cannot be found is skipped. So is a method of type
                        // "A" or "V". Rows of every other type are summed.
                        if (MEDIO != null) {
                            if (pBasics.isEquals(MEDIO.getAsString("Tipo"), "A"))
                                IsAplazado = true;
                            if ( (! IsAplazado) && (! pBasics.isEquals(MEDIO.getAsString("Tipo"), "V")) ){

                                // A change of method starts a new payment with Estado "T", because
                                // the rows are sorted. Rows of EF 10, EF 5 and TJ 20 become two
                                // payments, EF 15 and TJ 20.
                                if (!pBasics.isEquals(ROW.getAsString("MedioPago"), MEDIOPAGO)) {
                                        PP = new sdPartePago();
                                        PP.setEstado("T");
                                        PP.setLinea(PARTE.GetPagosParte().size() - 1);
                                        PP.setMedioPago(ROW.getAsString("MedioPago"));
                                        if (MEDIO != null) {
                                            PP.setMedioPago_Nombre(MEDIO.getAsString("Nombre"));
                                            PP.setMedioPago_Imagen(MEDIO.getAsByteArray("Imagen"));
                                        }
                                        MEDIOPAGO = PP.getMedioPago();
                                        PARTE.AddPagoParte(PP);
                                    }
                                // Each row's amount is added to the current payment, so the
                                // payment ends up as the sum of its run of rows.
                                PP.setImporte(PP.getImporte() + ROW.getAsFloat("Importe"));
                            }
                        }
                    }

                    gds_CobrosTicket.GetCursor().moveToNext();
                }
                PARTE.UnFreeze();

            }

            gds_CobrosTicket.CloseDataConnection();
            gds_CobrosTicket.Destroy();
        }
    }

    /**
     * Links every ticket payment of the configured caja that has no parte to this parte, by
     * writing its caja and number into CajaParte and CodigoParte. Unlike FillParteParaCerrar,
     * there is no Estado or Vale filter, so every such row is linked.
     */
    public static void CerrarParte(sdParte PARTE) {

        String CAJA = gsConfigData.GetConfig("CAJA", "CAJA");
        if (!pBasics.isNotNullAndEmpty(CAJA))
            CAJA = "01";

        gsGenericDataSource gds_CobrosTicket = new gsGenericDataSource((Activity) null);
        gds_CobrosTicket.setConnectionId(ConnectionId);
        gds_CobrosTicket.ActivateDataConnection(false);

        ContentValues ROW = new ContentValues();
        ROW.put("CajaParte", PARTE.GetCabecera().getCaja());
        ROW.put("CodigoParte", PARTE.GetCabecera().getNumParte());

        // The update matches only the caja bound as the single argument. Rows already linked to a
        // parte keep their link.
        gds_CobrosTicket.Modify("td_CobrosTicket", ROW, "CajaCobro=? and CajaParte is null and CodigoParte is null", new String[]{pBasics.Normalize(CAJA)});

        gds_CobrosTicket.CloseDataConnection();
        gds_CobrosTicket.Destroy();

    }


    /**
     * Sets FechaApertura to the earliest of: now, the oldest unlinked ticket payment of the
     * configured caja, and the oldest line of the parte. Values that cannot be parsed are ignored.
     */
    public static void AjustaFechaInicioParte(sdParte PARTE){
        // Tomamos la fecha del primer cobro sin parte de la caja y la del primer movimiento del parte, y nos quedamos con la más antigua
        Date NUEVAFECHA = new Date();

        String CAJA = gsConfigData.GetConfig("CAJA", "CAJA");
        if (!pBasics.isNotNullAndEmpty(CAJA))
            CAJA = "01";

        gsGenericDataSource gds_CobrosTicket = new gsGenericDataSource((Activity) null);
        gds_CobrosTicket.setConnectionId(ConnectionId);
        // MIN gives a single value, which is NULL when no unlinked payment exists. The
        // isNotNullAndEmpty check below then leaves the date at now.
        gds_CobrosTicket.setQuery("SELECT min(FechaCreacion) FROM td_CobrosTicket where CajaCobro = " + DatabaseUtils.sqlEscapeString(pBasics.Normalize(CAJA)) + " and CajaParte is null and CodigoParte is null order by FechaCreacion asc");
        gds_CobrosTicket.ActivateDataConnection(false);
        gds_CobrosTicket.GetCursor().moveToFirst();

        if ( gds_CobrosTicket.GetCursor().getCursor().getPosition() >=0) {
            String VV = gds_CobrosTicket.GetCursor().getCursor().getString(0);
            // Stored dates use the yyyyMMddHHmmss pattern. A value is taken only if it parses and
            // is earlier than the current candidate.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            Date dd;

            if (pBasics.isNotNullAndEmpty(VV)) {
                dd = new Date();
                try {
                    dd = sdf.parse(VV);
                    if (dd.compareTo(NUEVAFECHA) < 0)
                        NUEVAFECHA = dd;
                } catch (ParseException e) {
                }
            }
        }

        gds_CobrosTicket.CloseDataConnection();
        gds_CobrosTicket.Destroy();

        Date FECHAMOVIMIENTOS = new Date();
        sdParteLinea PL;
        // Scans every line's FechaCreacion in the same format and keeps the oldest. Lines that
        // cannot be parsed are ignored, so with none parseable the value stays at now.
        for (int I=0; I<PARTE.GetLineasParte().size();I++){
            PL = (sdParteLinea) PARTE.GetLineasParte().get(I);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            Date dd = new Date();
            try {
                dd = sdf.parse(PL.getFechaCreacion());
                if (dd.compareTo(FECHAMOVIMIENTOS)<0)
                    FECHAMOVIMIENTOS = dd;
            } catch (ParseException e) {
            }
        }

        // The older of the two candidates wins. If the parte has a line older than every unlinked
        // payment, that line's date becomes the opening date.
        if (FECHAMOVIMIENTOS.compareTo(NUEVAFECHA)<0)
            NUEVAFECHA = FECHAMOVIMIENTOS;

        // Only the header field in memory is changed; SaveParte must run to store it.
        PARTE.GetCabecera().setFechaApertura(pBasics.getFieldFromDate(NUEVAFECHA));
    }


    //region RECIBOS

    public static void PrintRecibo(ContentValues RECIBO) throws IOException {
        // Prints a receipt row with the printer language from cCore.
        PrintRecibo(RECIBO,cCore.LanguageIdPrinter);
    }

    /**
     * Builds a TicketData from the company row and a receipt record (Nombre, ImporteTotal,
     * MedioPago, Analitica) and prints it with the Recibo.xml template. It prints remotely,
     * locally or not at all under the same rules as PrintParte.
     */
    public static void PrintRecibo(ContentValues RECIBO, int IDIOMA) throws IOException {

        gsGenericDataSource gds_Empresa = new gsGenericDataSource((Activity) null);
        gds_Empresa.setConnectionId("main");
        gds_Empresa.setQuery("SELECT * from t0_Empresa");
        gds_Empresa.ActivateDataConnection();
        Cursor CurrentEmpresa = gds_Empresa.GetCursor().getCursor();
        if (CurrentEmpresa.getCount()>0) {
            CurrentEmpresa.moveToFirst();
        }else
            CurrentEmpresa = null;

        String PruebaReceipt = "PruebaReceipt";

        TemplateManager templateManager = new TemplateManager();
        templateManager.PrintLanguage = IDIOMA;
        gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();
        if (DevicePRT==null)
            templateManager.Init( cCore.context.getAssets().open("xml/InternationalChars.xml") );
        else
            templateManager.Init( cCore.context.getAssets().open(DevicePRT.Get_Command_Characters()) );

        templateManager.DevicePRT = DevicePRT;

        String REGION_PREFIX = cTicket.getRegionPrefixForPrinting();
        // Receipts use Recibo.xml, resolved for the printer and region prefix in the same way as
        // Parte.xml.
        templateManager.LoadTemplate(cCore.context.getAssets().open( gsDevicePRT.constructPath(DevicePRT, "Recibo.xml" , REGION_PREFIX) ), "ES", PruebaReceipt);

        TicketData receipt = new TicketData();
        receipt.BetType = "multiple";

        if (CurrentEmpresa != null) {

            // Logo rules match the parte printouts. Bytes are sent only before the printer is
            // initialized, and printers set to skip logos get none.
            if (! cTicket.getPRINTERINITIALIZED(DevicePRT)) {
                receipt.Logotipo = CurrentEmpresa.getBlob(CurrentEmpresa.getColumnIndex("Imagen"));
                receipt.cargar_logotipo = receipt.Logotipo != null ? "Yes" : "No";
            }else{
                receipt.Logotipo = null;
                receipt.cargar_logotipo = CurrentEmpresa.isNull(CurrentEmpresa.getColumnIndex("Imagen")) ? "No" : "Yes";
            }

            if (DevicePRT != null)
                if (!DevicePRT.Get_Command_PrintLogotipo()){
                    receipt.Logotipo = null;
                    receipt.cargar_logotipo = "No";
                }

            String FormatoCabecera = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("UsaCabeceraLibre"));
            if (pBasics.isEquals(FormatoCabecera,"S")){

                receipt.ISCABECERALIBRE = "Yes";
                receipt.ISNOTCABECERALIBRE = "No";

                ArrayList<String> sCABECERA = pBasics.StringToArrayList(CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("CabeceraLibre")));
                for (String sCAB : sCABECERA)
                    receipt.AddCabecera(sCAB);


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

                if (gsRegionData.GetConfigBoolean("NIF")) {
                    receipt.NIF = cCore.getMasterLanguageString("NIF:", IDIOMA) + " " + CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NIF"));
                } else
                    receipt.NIF = "";
            }

            // Date and time are always now, and are set only when a company row exists.
            receipt.Fecha = pBasics.getStringFromDate(new Date());
            receipt.Hora = pBasics.getStringFromTime(new Date());

        }

        // The record's Nombre and ImporteTotal fill nombre_puesto and Total.
        receipt.nombre_puesto = RECIBO.getAsString("Nombre");
        receipt.Total = RECIBO.getAsFloat("ImporteTotal");

        // ss_puesto holds the payment-method name, or stays empty when MedioPago is empty or
        // unknown.
        receipt.ss_puesto = "";
        String MED = RECIBO.getAsString("MedioPago");
        if (pBasics.isNotNullAndEmpty(MED)){
            ContentValues CV = cTicket.GetMedioPagoByCodigo(MED);
            if (CV != null) {
                receipt.ss_puesto =  CV.getAsString("Nombre");
            }
        }

        // A non-empty Analitica turns the client block on. An unknown client code still prints,
        // with translated placeholder texts and zero-filled numbers.
        if (pBasics.isNotNullAndEmpty(RECIBO.getAsString("Analitica"))){
            ContentValues CLIENTE = cTicket.GetClienteByCodigo(RECIBO.getAsString("Analitica"));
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
                // The NIF2 line is printed only when the client has a non-empty NIF2. The two
                // flags are always opposites.
                if (! pBasics.isNotNullAndEmpty(CLIENTE.getAsString("NIF2"))) {
                    receipt.is_nif2_cliente = "No";
                    receipt.isnot_nif2_cliente = "Yes";
                }else {
                    receipt.is_nif2_cliente = "Yes";
                    receipt.isnot_nif2_cliente = "No";
                }
            }else{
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
        }else {
            // With no Analitica, the client block and the NIF2 line are both turned off.
            receipt.imprimir_cliente = "No";
            receipt.no_imprimir_cliente = "Yes";
            receipt.is_nif2_cliente = "No";
            receipt.isnot_nif2_cliente = "Yes";
        }


        // With a connection that is not local and no local printer, the TicketData is handed to
        // rParte's receipt print task.
        if (cCore.ConnectionKind != cCore.ConnectionKindEnum.local && DevicePRT==null ) {

            rParte.cCommPrintReciboData PPD = new rParte.cCommPrintReciboData();
            PPD.RECEIPT = receipt;
            rParte.cCommPrintRecibo CPP = new rParte.cCommPrintRecibo();
            CPP.execute(PPD);
        }else {

            if (DevicePRT != null) {

                if (DevicePRT.getPrintCabecera()){
                    receipt.MUSTPRINTLOGOTIPOCABECERA = "Yes";
                    receipt.MUSTNOTPRINTLOGOTIPOCABECERA = "No";
                }else{
                    receipt.MUSTPRINTLOGOTIPOCABECERA = "No";
                    receipt.MUSTNOTPRINTLOGOTIPOCABECERA = "Yes";
                }

                if (DevicePRT.getPrintPie()){
                    receipt.MUSTPRINTLOGOTIPOPIE = "Yes";
                    receipt.MUSTNOTPRINTLOGOTIPOPIE = "No";
                }else{
                    receipt.MUSTPRINTLOGOTIPOPIE = "No";
                    receipt.MUSTNOTPRINTLOGOTIPOPIE = "Yes";
                }

                CustomPrinterEngine Engine = new CustomPrinterEngine(DevicePRT.getResolvedPort(), pBasics.BaudFromEnum(DevicePRT.getPortSpeed()) , DevicePRT);
                Engine.setDataToPrint(receipt);

                Engine.Print(templateManager, "ES", PruebaReceipt , gsDeviceQManager.QManagerNewInstance());

                // After a local receipt print the port is closed and disposed. The parte print
                // methods leave it open.
                DevicePRT.ClosePort();
                DevicePRT.DisposePort();

            }
            // Marks the printer initialized after the branch that is not remote, as in the parte
            // printouts.
            cTicket.setPRINTERINITIALIZED(true);
        }

        if (gds_Empresa != null){
            gds_Empresa.CloseDataConnection();
            gds_Empresa.Destroy();
        }
    }

    /**
     * Prints a TicketData that the caller has filled, using the printer language from cCore.
     */
    public static void PrintRecibo(TicketData receipt) throws IOException {
        PrintRecibo(receipt,cCore.LanguageIdPrinter);
    }

    /**
     * Prints an already filled TicketData without adding company data. It prints only when a local
     * printer is configured, and it sets the logo flags from that printer first.
     */
    public static void PrintRecibo(TicketData receipt,int IDIOMA) throws IOException {

        String PruebaReceipt = "PruebaReceipt";

        TemplateManager templateManager = new TemplateManager();
        templateManager.PrintLanguage = IDIOMA;
        gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();
        if (DevicePRT==null)
            templateManager.Init( cCore.context.getAssets().open("xml/InternationalChars.xml") );
        else
            templateManager.Init( cCore.context.getAssets().open(DevicePRT.Get_Command_Characters()) );

        templateManager.DevicePRT = DevicePRT;

        String REGION_PREFIX = cTicket.getRegionPrefixForPrinting();
        templateManager.LoadTemplate(cCore.context.getAssets().open( gsDevicePRT.constructPath(DevicePRT, "Recibo.xml" , REGION_PREFIX) ), "ES", PruebaReceipt);

        // When the connection is not local and no printer is configured, nothing is printed or
        // sent, and the printer-initialized flag is left unchanged.
        if ((cCore.ConnectionKind != com.zenvatix.siodroid.commons.persistence.cCore.ConnectionKindEnum.local) && (DevicePRT==null)){
        }else {
            if (DevicePRT != null) {

                if (DevicePRT.getPrintCabecera()){
                    receipt.MUSTPRINTLOGOTIPOCABECERA = "Yes";
                    receipt.MUSTNOTPRINTLOGOTIPOCABECERA = "No";
                }else{
                    receipt.MUSTPRINTLOGOTIPOCABECERA = "No";
                    receipt.MUSTNOTPRINTLOGOTIPOCABECERA = "Yes";
                }

                if (DevicePRT.getPrintPie()){
                    receipt.MUSTPRINTLOGOTIPOPIE = "Yes";
                    receipt.MUSTNOTPRINTLOGOTIPOPIE = "No";
                }else{
                    receipt.MUSTPRINTLOGOTIPOPIE = "No";
                    receipt.MUSTNOTPRINTLOGOTIPOPIE = "Yes";
                }

                CustomPrinterEngine Engine = new CustomPrinterEngine(DevicePRT.getResolvedPort(), pBasics.BaudFromEnum(DevicePRT.getPortSpeed()) , DevicePRT);
                Engine.setDataToPrint(receipt);

                Engine.Print(templateManager, "ES", PruebaReceipt , gsDeviceQManager.QManagerNewInstance());

                // The port is closed and disposed after printing, as in the other receipt
                // overload.
                DevicePRT.ClosePort();
                DevicePRT.DisposePort();

            }
            // Reached with a local connection even when no printer exists, so the flag is set
            // without any output.
            cTicket.setPRINTERINITIALIZED(true);

        }
    }

    //endregion RECIBOS


}
