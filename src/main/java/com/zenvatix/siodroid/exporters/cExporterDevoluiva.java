/*
 * Builds an XML document from a sdTicket with the Simple XML framework. convertTicketToXML maps
 * the ticket onto the nested annotated model classes and serializes the result with a Persister.
 * The header supplies the number, date, amounts and fiscal register; the supplier block comes from
 * configuration keys under "CLNT"; each sale line and each of its supplements becomes a
 * TicketLine; each ticket-level tax becomes a Tax entry. The tax type label for lines and taxes
 * comes from the REGION setting. isActive reports whether the export is switched on through both
 * configuration and region settings.
 */
package com.zenvatix.siodroid.exporters;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siodroid.commons.persistence.sdTicket;
import com.zenvatix.siodroid.commons.persistence.sdTicketImpuesto;
import com.zenvatix.siodroid.commons.persistence.sdTicketLinea;
import com.zenvatix.siodroid.commons.persistence.sdTicketLineaImpuesto;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementArray;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class cExporterDevoluiva extends cExporterSkeleton {

    @Override
    public String getConfigurationCaption() {
        // No configuration caption is provided.
        return null;
    }

    @Override
    protected void defineFields() {
    }

    @Override
    protected String convertTicketToXML(sdTicket ticket) {
        // Stays null when the ticket is null or serialization throws.
        String resultado = null;

        Ticket TICKET = convertTicketToInternalClass(ticket);

        if (TICKET != null) {

            Serializer serializer = new Persister();
            ByteArrayOutputStream PO = new ByteArrayOutputStream();

            try {
                // The Persister writes the model using its annotations; any exception is printed
                // and the method returns null.
                serializer.write(TICKET, PO);
                if (PO != null)
                    resultado = PO.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return resultado;
    }

    private Ticket convertTicketToInternalClass(sdTicket Ticket) {
        Ticket resultado;

        if (Ticket != null) {

            resultado = new Ticket();

            // The ticket number is taken from the header and stored as text.
            resultado.TicketNumber = Ticket.GetCabecera().getNumticket().toString();
            // A missing DEVOLUIVA_CUSTOMER extra value becomes an empty string, so CustomerId is
            // never null.
            if (Ticket.GetInfoExtraTicket("DEVOLUIVA_CUSTOMER")!=null)
                resultado.CustomerId = Ticket.GetInfoExtraTicket("DEVOLUIVA_CUSTOMER").getValor();
            else
                resultado.CustomerId = "";
            resultado.ServiceType = gsConfigData.GetConfig("CLNT", "DEVOLUIVA_SERVICE_TYPE");

            // FechaCreacion is expected as 14 digits, yyyyMMddHHmmss, and is split into Date
            // (yyyy/MM/dd) and Time (HH:mm:ss).
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            java.util.Date dd = null;
            try {
                dd = sdf.parse(Ticket.GetCabecera().getFechaCreacion());
            } catch (ParseException e) {
            }
            // A parse failure is swallowed and leaves dd null, so both Date and Time are written
            // as empty strings.
            if (dd != null) {
                SimpleDateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd");
                StringBuilder nowYYYYMMDD = new StringBuilder(dateformat.format(dd));
                resultado.Date = nowYYYYMMDD.toString();
                SimpleDateFormat dateformat1 = new SimpleDateFormat("HH:mm:ss");
                StringBuilder nowYYYYMMDD1 = new StringBuilder(dateformat1.format(dd));
                resultado.Time = nowYYYYMMDD1.toString();
            } else {
                resultado.Date = "";
                resultado.Time = "";
            }


            resultado.PosId = Ticket.GetCabecera().getCajaFiscal();
            // Subtotal, Tax and Total come directly from the header's base, tax and total amounts,
            // with no recalculation from the lines.
            resultado.Subtotal = Ticket.GetCabecera().getBaseImponible();
            resultado.Tax = Ticket.GetCabecera().getImpuestos();
            resultado.Total = Ticket.GetCabecera().getImporte();
            resultado.TaxIncluded = Ticket.GetCabecera().getImpuestoIncluido();

            // The supplier instance is created here and filled in place; the return value of
            // fillSupplierInfo is not needed.
            resultado.Supplier = new Ticket.supplier();
            fillSupplierInfo(resultado.Supplier);

            // Lines and tax summary are collected into lists and then copied into the arrays the
            // ElementArray fields require.
            ArrayList<ticketLine> Lines_temporal = new ArrayList<ticketLine>();
            fillTicketLines(Ticket, Lines_temporal);
            resultado.Lines = Lines_temporal.toArray(new ticketLine[Lines_temporal.size()]);

            ArrayList<tax> TaxSummary_temporal = new ArrayList<tax>();
            fillTicketTaxes(Ticket, TaxSummary_temporal);
            resultado.TaxSummary = TaxSummary_temporal.toArray(new tax[TaxSummary_temporal.size()]);

        } else
            resultado = null;

        return resultado;
    }

    /**
     * Writes the configured supplier values into the given object and returns that same instance,
     * or null for null input.
     */
    private Ticket.supplier fillSupplierInfo(Ticket.supplier supplier) {
        Ticket.supplier resultado;

        if (supplier != null) {
            resultado = supplier;

            resultado.Id = gsConfigData.GetConfig("CLNT", "DEVOLUIVA_SUPPLIDER_ID");
            resultado.Name = gsConfigData.GetConfig("CLNT", "DEVOLUIVA_SUPPLIDER_NAME");
            resultado.CompanyName = gsConfigData.GetConfig("CLNT", "DEVOLUIVA_SUPPLIDER_COMPANYNAME");
            resultado.TaxId = gsConfigData.GetConfig("CLNT", "DEVOLUIVA_SUPPLIDER_TAXID");
            resultado.Address = gsConfigData.GetConfig("CLNT", "DEVOLUIVA_SUPPLIDER_ADDRESS");
            resultado.City = gsConfigData.GetConfig("CLNT", "DEVOLUIVA_SUPPLIDER_CITY");
            resultado.Province = gsConfigData.GetConfig("CLNT", "DEVOLUIVA_SUPPLIDER_PROVINCE");
            resultado.ZipCode = gsConfigData.GetConfig("CLNT", "DEVOLUIVA_SUPPLIDER_ZIPCODE");
            resultado.Country = gsConfigData.GetConfig("CLNT", "DEVOLUIVA_SUPPLIDER_COUNTRY");
        } else
            resultado = null;

        return resultado;
    }

    private ArrayList<ticketLine> fillTicketLines(sdTicket Ticket, ArrayList<ticketLine> lineas) {
        ticketLine TL;
        sdTicketLineaImpuesto TLI;
        String REGION;

        // REGION is read once and decides the TaxType label for every line and supplement.
        REGION = gsConfigData.GetConfig("CLNT", "REGION");

        // The list is cleared first, so it holds only this ticket's lines even if it was reused.
        lineas.clear();
        // Iterates the ticket's lines while holding the ticket's line lock object.
        synchronized (Ticket.lineasLockObject) {
            for (sdTicketLinea SD : Ticket.GetLineasTicket()) {

                TL = new ticketLine();

                // The line's own name wins; an empty or null name falls back to the article name.
                if (pBasics.isNotNullAndEmpty(SD.getNombre()))
                    TL.Description = SD.getNombre();
                else
                    TL.Description = SD.getNombreArticulo();
                TL.Quantity = SD.getUnidades();

                TL.UnitType = "Unidades";
                TL.UnitPrice = SD.getImporteArticulo();
                TL.LineTotal = SD.getImporteTotal();


                // Buscamos el impuesto
                TL.TaxRate = (float) 0;
                TL.TaxAmount = (float) 0;
                // Only the first tax entry is used. TaxRate is its percentage, and TaxAmount is
                // line total minus line base, e.g. 12.10 minus 10.00 gives 2.10. A line without
                // taxes keeps 0 for both.
                if (SD.GetImpuestos() != null)
                    if (SD.GetImpuestos().size() > 0) {
                        TLI = (sdTicketLineaImpuesto) SD.GetImpuestos().get(0);
                        if (TLI != null) {
                            TL.TaxRate = TLI.getPorcentajeIVA();
                            TL.TaxAmount = SD.getImporteTotal() - SD.ImporteTotalBase;
                        }
                    }

                // REGION "1" labels taxes IVA, "2" labels them IGIC, and any other value, null
                // included, gives OTHER.
                if (pBasics.isEquals(REGION, "1")) {
                    TL.TaxType = "IVA";
                } else if (pBasics.isEquals(REGION, "2")) {
                    TL.TaxType = "IGIC";
                } else {
                    TL.TaxType = "OTHER";
                }
                lineas.add(TL);

                // Supplements follow their parent line as separate lines, mapped with the same
                // rules, so the array order is parent and then its supplements.
                if (SD.getSuplementos() != null) {
                    for (sdTicketLinea SD1 : SD.GetSuplementos()) {

                        TL = new ticketLine();

                        if (pBasics.isNotNullAndEmpty(SD1.getNombre()))
                            TL.Description = SD1.getNombre();
                        else
                            TL.Description = SD1.getNombreArticulo();
                        TL.Quantity = SD1.getUnidades();
                        TL.UnitType = "Unidades";
                        TL.UnitPrice = SD1.getImporteArticulo();
                        TL.LineTotal = SD1.getImporteTotal();

                        // Buscamos el impuesto
                        TL.TaxRate = (float) 0;
                        TL.TaxAmount = (float) 0;
                        if (SD1.GetImpuestos() != null)
                            if (SD1.GetImpuestos().size() > 0) {
                                TLI = (sdTicketLineaImpuesto) SD1.GetImpuestos().get(0);
                                if (TLI != null) {
                                    TL.TaxRate = TLI.getPorcentajeIVA();
                                    TL.TaxAmount = SD1.getImporteTotal() - SD1.ImporteTotalBase;
                                }
                            }
                        if (pBasics.isEquals(REGION, "1")) {
                            TL.TaxType = "IVA";
                        } else if (pBasics.isEquals(REGION, "2")) {
                            TL.TaxType = "IGIC";
                        } else {
                            TL.TaxType = "OTHER";
                        }
                        lineas.add(TL);
                    }
                }
            }
        }
        return lineas;
    }

    private ArrayList<tax> fillTicketTaxes(sdTicket Ticket, ArrayList<tax> taxes) {
        tax TL;
        String REGION;

        // Cleared first so only this ticket's taxes are collected; one Tax entry is made per
        // ticket-level tax, in ticket order.
        taxes.clear();
        for (sdTicketImpuesto SD : Ticket.GetImpuestosTicket()) {

            TL = new tax();

            // Read on every iteration, with the same REGION mapping as the lines.
            REGION = gsConfigData.GetConfig("CLNT", "REGION");

            if (pBasics.isEquals(REGION, "1")) {
                TL.Type = "IVA";
            } else if (pBasics.isEquals(REGION, "2")) {
                TL.Type = "IGIC";
            } else {
                TL.Type = "OTHER";
            }

            // Base, rate and quota are copied as stored on the ticket tax, without recalculation.
            TL.TaxableAmount = SD.getBase_Imponible();
            TL.Rate = SD.getPorcentaje();
            TL.Amount = SD.getCuota();

            taxes.add(TL);
        }
        return taxes;
    }

    public static boolean isActive() {
        boolean resultado = false;
        String RESULT;

        RESULT = gsConfigData.GetConfig("CLNT", "DEVOLUIVA_ACTIVADO");
        // Any value other than an exact "S", null included, is normalized to "N".
        if (!pBasics.isEquals(RESULT, "S")) {
            RESULT = "N";
        }

        // Active only when the client flag is "S" and the region setting DEVOLUIVA is also true.
        resultado = pBasics.isEquals(RESULT, "S") && gsRegionData.GetConfigBoolean("DEVOLUIVA");

        return resultado;
    }

    @Override
    protected String getFieldHeader() {
        return "DIVA_";
    }

    // ****************************************************************************************************************************
    // ************************************************  Modelo del XML  ***********************************************************
    // ****************************************************************************************************************************
    @Root(name = "Ticket")
    public static class Ticket {
        /**
         * Root model: each field becomes an element named by its annotation. Lines and TaxSummary
         * are written as arrays of TicketLine and Tax entries, and Supplier is a nested element.
         */
        @ElementArray(name = "Lines")
        ticketLine[] Lines;
        @ElementArray(name = "TaxSummary")
        tax[] TaxSummary;
        @Element(name = "CustomerId")
        String CustomerId;
        @Element(name = "Date")
        String Date;
        @Element(name = "PosId")
        String PosId;
        @Element(name = "Subtotal")
        Float Subtotal;
        @Element(name = "Tax")
        Float Tax;
        @Element(name = "TaxIncluded")
        String TaxIncluded;
        @Element(name = "Time")
        String Time;
        @Element(name = "Total")
        Float Total;
        @Element(name = "TicketNumber")
        String TicketNumber;
        @Element(name = "ServiceType")
        String ServiceType;
        @Element(name = "Supplier")
        supplier Supplier;


        /**
         * Supplier element, filled entirely from the DEVOLUIVA_SUPPLIDER_* configuration values.
         */
        public static class supplier {
            @Element(name = "Id")
            String Id;
            @Element(name = "Name")
            String Name;
            @Element(name = "CompanyName")
            String CompanyName;
            @Element(name = "TaxId")
            String TaxId;
            @Element(name = "Address")
            String Address;
            @Element(name = "City")
            String City;
            @Element(name = "Province")
            String Province;
            @Element(name = "ZipCode")
            String ZipCode;
            @Element(name = "Country")
            String Country;
        }
    }

    /**
     * One entry per ticket-level tax, holding base, rate and amount.
     */
    @Root(name = "Tax")
    public static class tax {
        @Element(name = "Type")
        String Type;
        @Element(name = "TaxableAmount")
        Float TaxableAmount;
        @Element(name = "Rate")
        Float Rate;
        @Element(name = "Amount")
        Float Amount;
    }

    /**
     * One entry per sale line or supplement, with the unit type always set to "Unidades".
     */
    @Root(name = "TicketLine")
    public static class ticketLine {
        @Element(name = "Description")
        String Description;
        @Element(name = "Quantity")
        Float Quantity;
        @Element(name = "UnitPrice")
        Float UnitPrice;
        @Element(name = "UnitType")
        String UnitType;
        @Element(name = "LineTotal")
        Float LineTotal;
        @Element(name = "TaxType")
        String TaxType;
        @Element(name = "TaxRate")
        Float TaxRate;
        @Element(name = "TaxAmount")
        Float TaxAmount;
    }

}
