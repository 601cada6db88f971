package com.zenvatix.siodroid.commons.persistence;

import android.app.Activity;
import android.content.ContentValues;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.viewlib.CustomViewEngine;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siodroid.commons.structs.TicketData;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class cTicket {



    /**
     * This is an inner class, so each instance needs an enclosing cTicket.
     */
    public class zTicket
    {

        float SIZECOMPRESS = 11.0f;
        float SIZENORMAL = 15.0f;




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
                receipt.comensales = ticket.GetCabecera().getComensales();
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
                                break;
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
                            // In regime 3 the loop stops after the first N row, so later tax rows
                            // get no receipt line. Regime 1 has no break and prints every N row.
                            break;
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
    }
}
