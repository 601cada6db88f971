package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.devices.gsDeviceQManager;
import com.zenvatix.siobase.components.printerlib.CustomPrinterEngine;
import com.zenvatix.siobase.components.printerlib.TemplateManager;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siodroid.commons.structs.TicketData;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Holds nested payment and ticket helpers; zTicket is an inner (non-static) class, so creating one
 * needs a cTicket instance.
 */
public class cTicket {

    public enum voucherKindEnum
    {
        merchantCopy,
        cardholderCopy,
        bothCopy
    }

    /**
     * Card payment details for a voucher. Text fields start as empty strings, while
     * transactionTime and carholderSignature start as null, so readers must check those two.
     */
    public static class PaymentStructCommon
    {
        public Date transactionTime;

        public String terminalID = "";
        public String merchantID = "";
        public String carholderType = "";
        public String carholderName = "";
        public String carholderNumber = "";
        public String carholderExpires = "";
        public Bitmap carholderSignature = null;
        public String transactionAmount = "";
        public String traceNumber = "";
        public String referenceNumber = "";
        public String authCode = "";
        public String RRN = "";
        public String AID = "";
        public String transactionStringDate = "";
        public String transactionStringTime = "";
        public String cardBrand = "";
        public String transactionType = "";
        public String transactionResult = "";
        public String entryMethod = "";
        public String purchaseSequence = "";
        public String transactionSymbol = "";
        public boolean onlyAuth = false;
        public String infoExtra = "";
    }

    public class zTicket
    {
        /**
         * Only NextAbono and NextAbonoPrefetch use this id; PrintLOPD and isAGEVEntered always
         * query "main".
         */
        public String ConnectionId = "main";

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
                    receipt.cargar_logotipo = "Yes";
                }
                else{
                    receipt.Logotipo = null;
                    receipt.cargar_logotipo = "No";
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

    }



}
