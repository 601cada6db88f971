package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.devices.gsDeviceQManager;
import com.zenvatix.siobase.components.printerlib.CustomPrinterEngine;
import com.zenvatix.siobase.components.printerlib.TemplateManager;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siodroid.commons.structs.TicketData;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

public class cTicket {

    public class zTicket {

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
                    receipt.cargar_logotipo="Yes";
                } else {
                    receipt.Logotipo = null;
                    receipt.cargar_logotipo="No";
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
                    receipt.comensales = ticket.GetCabecera().getComensales();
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
                    receipt.cargar_logotipo="Yes";
                } else {
                    receipt.Logotipo = null;
                    receipt.cargar_logotipo="No";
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

    }

}
