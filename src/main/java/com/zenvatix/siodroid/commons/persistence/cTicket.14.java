package com.zenvatix.siodroid.commons.persistence;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pLogger;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.printerlib.CustomPrinterEngine;
import com.zenvatix.siobase.components.printerlib.TemplateManager;
import com.zenvatix.siobase.components.viewlib.CustomViewEngine;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siodroid.commons.structs.TicketData;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class cTicket {
    public static gsGenericDataSource gds_Empresa;

    /**
     * Tells the payment barcode step which document it is for. This method always passes Ticket.
     */
    private enum PrintKind {
        Ticket,
        Proforma
    }

    /**
     * Inner class, so each instance needs an enclosing cTicket. ConnectionId "main" prints real
     * tickets; any other connection prints the training labels.
     */
    public class zTicket {
        public String ConnectionId = "main";
        float SIZECOMPRESS = 11.0F;
        float SIZENORMAL = 15.0F;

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
                    // The flag is set at the end of every print, so later tickets go without it.
                    if (!cTicket.getPRINTERINITIALIZED(DevicePRT)) {
                        //Logotipo
                        data.Logotipo = CurrentEmpresa.getBlob(CurrentEmpresa.getColumnIndex("Imagen"));
                        data.cargar_logotipo = "Yes";
                    } else {
                        //impresora ya inicializada: no mandar logotipo
                        data.Logotipo = null;
                        data.cargar_logotipo = "No";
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

                                break;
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
    }
}
