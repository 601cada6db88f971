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
import java.util.ArrayList;
import java.util.Date;

public class cTicket {

    public static gsGenericDataSource gds_Empresa;

    public class zTicket {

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
                    // method.
                    if (getPRINTERINITIALIZED(DevicePRT) == false) {
                        receipt.Logotipo = CurrentEmpresa.getBlob(CurrentEmpresa.getColumnIndex("Imagen"));
                        receipt.cargar_logotipo = "Yes";
                    } else {
                        receipt.Logotipo = null;
                        receipt.cargar_logotipo = "No";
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
                                break;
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

    }
}
