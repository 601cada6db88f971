package com.zenvatix.siodroid.commons.persistence;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.viewlib.CustomViewEngine;
import com.zenvatix.siobase.data.database.gsGenericDataSource;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siodroid.commons.structs.TicketData;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class cTicket {

    /**
     * Builds on-screen previews of a ticket from the printer templates, using the same TicketData
     * fields a printed receipt uses.
     */
    public class zTicket {
        float SIZECOMPRESS = 11.0f;
        float SIZENORMAL = 15.0f;

        /**
         * Pairs a tax code with the discount leg already added for it. Later discounts with the
         * same first tax code are added into that leg instead of getting a new one.
         */
        class DtosImp{
            String COD_IMP;
            TicketData.ReceiptLegData LEG_IMP;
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
                            break;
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

    }
}
