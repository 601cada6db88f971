package com.zenvatix.siodroid.commons.persistence;

import android.content.ContentValues;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pNumberToLetterSpanish;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.data.gsConfigData;
import com.zenvatix.siobase.data.gsRegionData;
import com.zenvatix.siodroid.commons.structs.TicketData;
import java.text.DecimalFormat;

public class cTicket {

    /**
     * Builds the per-region fiscal fields of a ticket and copies them into the printable receipt.
     * Region "25" uses the HONDURAS_* keys and region "6" uses the COLOMBIA_* keys.
     */
    public class zTicket {

        /**
         * Stores the configured fiscal values as extra info on the ticket, so the receipt later
         * prints what was stored rather than whatever the config says at print time. Regions other
         * than "25" and "6" leave the ticket untouched.
         */
        public void FillFiscalInformation(sdTicket ticket) {
            String REGION = gsRegionData.getSelectedRegion();

            if (pBasics.isEquals("25", REGION)) {

                String VALOR = gsConfigData.GetConfig("CLNT", "FSC_TAX_HONDURAS_CAI");
                ticket.SetInfoExtraTicket("HONDURAS_CAI", VALOR);

                String s = gsConfigData.GetConfig("CLNT", "FSC_TAX_HONDURAS_FECMAX");
                try {
                    // Any failure while reading or formatting the configured limit date stores the
                    // localized "not set" text instead.
                    ticket.SetInfoExtraTicket("HONDURAS_FECHA_LIMITE", pBasics.getStringFromDate(pBasics.getDateFromField(s)));
                } catch (Exception e) {
                    ticket.SetInfoExtraTicket("HONDURAS_FECHA_LIMITE", psCommon.getMasterLanguageString("HONDURAS_FECHA_NOT_SET"));
                }

                String VALORPREFIJO = gsConfigData.GetConfig("CLNT", "FSC_TAX_HONDURAS_PREFIJO");
                VALOR = gsConfigData.GetConfig("CLNT", "FSC_TAX_HONDURAS_PRIFRA");
                // An invoice number that is missing or not numeric is left as 0, so the range
                // still prints as prefix + "-00000000".
                int v1 = 0;
                try {
                    v1 = Integer.parseInt(VALOR);
                } catch (Exception e) {
                }
                // The number is padded to at least 8 digits but never cut. Prefix "ABC" with 123
                // gives "ABC-00000123", and 123456789 keeps all nine digits.
                String VALORF = VALORPREFIJO + "-" + new DecimalFormat("00000000").format(v1);
                ticket.SetInfoExtraTicket("HONDURAS_RANGO_DESDE", VALORF);

                VALOR = gsConfigData.GetConfig("CLNT", "FSC_TAX_HONDURAS_ULTFRA");
                v1 = 0;
                try {
                    v1 = Integer.parseInt(VALOR);
                } catch (Exception e) {
                }
                VALORF = VALORPREFIJO + "-" + new DecimalFormat("00000000").format(v1);
                ticket.SetInfoExtraTicket("HONDURAS_RANGO_HASTA", VALORF);
            }
            
            if (pBasics.isEquals("6", REGION)) {

                String VALOR = gsConfigData.GetConfig("CLNT", "FSC_TAX_COLOMBIA_CAI");
                ticket.SetInfoExtraTicket("COLOMBIA_CAI", VALOR);

                String s = gsConfigData.GetConfig("CLNT", "FSC_TAX_COLOMBIA_FECMAX");
                try {
                    ticket.SetInfoExtraTicket("COLOMBIA_FECHA_LIMITE", pBasics.getStringFromDate(pBasics.getDateFromField(s)));
                } catch (Exception e) {
                    ticket.SetInfoExtraTicket("COLOMBIA_FECHA_LIMITE", psCommon.getMasterLanguageString("COLOMBIA_FECHA_NOT_SET"));
                }

                String VALORPREFIJO = gsConfigData.GetConfig("CLNT", "FSC_TAX_COLOMBIA_PREFIJO");
                VALOR = gsConfigData.GetConfig("CLNT", "FSC_TAX_COLOMBIA_PRIFRA");
                int v1 = 0;
                try {
                    v1 = Integer.parseInt(VALOR);
                } catch (Exception e) {
                }
                String VALORF = VALORPREFIJO + "-" + new DecimalFormat("00000000").format(v1);
                ticket.SetInfoExtraTicket("COLOMBIA_RANGO_DESDE", VALORF);

                VALOR = gsConfigData.GetConfig("CLNT", "FSC_TAX_COLOMBIA_ULTFRA");
                v1 = 0;
                try {
                    v1 = Integer.parseInt(VALOR);
                } catch (Exception e) {
                }
                VALORF = VALORPREFIJO + "-" + new DecimalFormat("00000000").format(v1);
                ticket.SetInfoExtraTicket("COLOMBIA_RANGO_HASTA", VALORF);
            }
        }

        /**
         * Copies local, kitchen and fiscal data into the receipt. A null receipt does nothing. For
         * regions "25" and "6", a value already stored on the ticket wins, and config is read only
         * when the ticket lacks that entry.
         */
        public void FillTicketWithLocalData(TicketData receipt, sdTicket ticket) {
            if (receipt != null) {
                // Default used when reading or formatting the kitchen code fails, so the receipt
                // always gets a kitchen number.
                String NCOCINA = "0000000";
                try{
                    NCOCINA = cCore.dFormat.format(ticket.GetCabecera().getCodigoCocina());
                }catch (Exception ce){}
                // The Yes/No flags are always set as opposite pairs, so the print template can
                // test either one.
                if (cCocina.GetKitchenCodeKind() == cCocina.KitchenCodeKindEnum.Full) {
                    receipt.NumCocina = NCOCINA;
                    receipt.ISFULLCODEPRINTING = "Yes";
                    receipt.ISNOTFULLCODEPRINTING = "No";
                }else {
                    // Short mode keeps only the last two characters, so "0000123" prints as "23".
                    // This needs a code of at least two characters.
                    receipt.NumCocina = NCOCINA.substring(NCOCINA.length() - 2);
                    receipt.ISFULLCODEPRINTING = "No";
                    receipt.ISNOTFULLCODEPRINTING = "Yes";
                }

                // The name is printed only when a code is required and the ticket actually has a
                // non-empty value.
                if (cCocina.MustEnterCodeForTenderedTicket() && (pBasics.isNotNullAndEmpty(cCocina.GetKitchenCodeForTenderedTicketValue(ticket)))){
                    receipt.ISNAMED = "Yes";
                    receipt.ISNOTNAMED = "No";
                    receipt.NAMETITLE = cCocina.GetKitchenCodeForTenderedTicketName();
                    receipt.NAMEVALUE = cCocina.GetKitchenCodeForTenderedTicketValue(ticket);
                }else{
                    receipt.ISNAMED = "No";
                    receipt.ISNOTNAMED = "Yes";
                }
                String  mCAJA = gsConfigData.GetConfig("CAJA", "CAJA");
                // A terminal that is null or empty in config prints as "01".
                if (!pBasics.isNotNullAndEmpty(mCAJA)) mCAJA = "01";
                receipt.printterminal = mCAJA;
                final String REGION = gsRegionData.getSelectedRegion();

                // Region "23" reads its two values from the CAJA section, not CLNT.
                if (pBasics.isEquals("23", REGION)){
                    String VALOR;
                    VALOR = gsConfigData.GetConfig("CAJA", "FSC_TAX_PERU_AUTORI");
                    receipt.ExtraParam0=VALOR;
                    VALOR = gsConfigData.GetConfig("CAJA", "FSC_TAX_PERU_REGNO");
                    receipt.ExtraParam1=VALOR;
                }

                if (pBasics.isEquals("25", REGION)){
                    // Each field below falls back to the same config read and formatting as
                    // FillFiscalInformation, so both paths print identical text.
                    if (ticket.GetInfoExtraTicket("HONDURAS_CAI") != null){
                        receipt.HONDURAS_CAI = ticket.GetInfoExtraTicket("HONDURAS_CAI").getValor();
                    }else{
                        String VALOR = gsConfigData.GetConfig("CLNT", "FSC_TAX_HONDURAS_CAI");
                        receipt.HONDURAS_CAI = VALOR;
                    }

                    if (ticket.GetInfoExtraTicket("HONDURAS_FECHA_LIMITE") != null){
                        receipt.HONDURAS_FECHA_LIMITE = ticket.GetInfoExtraTicket("HONDURAS_FECHA_LIMITE").getValor();
                    }else{
                        String VALOR = gsConfigData.GetConfig("CLNT", "FSC_TAX_HONDURAS_FECMAX");
                        try{
                            receipt.HONDURAS_FECHA_LIMITE = pBasics.getStringFromDate(pBasics.getDateFromField(VALOR));
                        }catch (Exception e){
                            receipt.HONDURAS_FECHA_LIMITE = psCommon.getMasterLanguageString("HONDURAS_FECHA_NOT_SET");
                        }
                    }

                    // One prefix is shared by both the start and the end of the range.
                    String VALORPREFIJO = gsConfigData.GetConfig("CLNT", "FSC_TAX_HONDURAS_PREFIJO");

                    if (ticket.GetInfoExtraTicket("HONDURAS_RANGO_DESDE") != null){
                        receipt.HONDURAS_RANGO_DESDE = ticket.GetInfoExtraTicket("HONDURAS_RANGO_DESDE").getValor();
                    }else{
                        String VALOR = gsConfigData.GetConfig("CLNT", "FSC_TAX_HONDURAS_PRIFRA");
                        int v1 = 0;
                        try{
                            v1 = Integer.parseInt(VALOR);
                        }catch (Exception e){}
                        String VALORF = VALORPREFIJO + "-" + new DecimalFormat("00000000").format(v1);
                        receipt.HONDURAS_RANGO_DESDE = VALORF;
                    }

                    if (ticket.GetInfoExtraTicket("HONDURAS_RANGO_HASTA") != null){
                        receipt.HONDURAS_RANGO_HASTA = ticket.GetInfoExtraTicket("HONDURAS_RANGO_HASTA").getValor();
                    }else{
                        String VALOR = gsConfigData.GetConfig("CLNT", "FSC_TAX_HONDURAS_ULTFRA");
                        int v1 = 0;
                        try {
                            v1 = Integer.parseInt(VALOR);
                        } catch (Exception e) {
                        }
                        String VALORF = VALORPREFIJO + "-" + new DecimalFormat("00000000").format(v1);
                        receipt.HONDURAS_RANGO_HASTA = VALORF;
                    }

                    String VALOR = gsConfigData.GetConfig("CLNT", "FSC_TAX_HONDURAS_SUCURSAL");
                    if (pBasics.isNotNullAndEmpty(VALOR)){
                        receipt.ISHONDURASSUCURSAL = "Yes";
                        receipt.ISNOTHONDURASSUCURSAL = "No";
                        // Each item of the configured list becomes its own branch line on the
                        // receipt.
                        for (String sCAB : pBasics.StringToArrayList(VALOR)) {
                            receipt.addHONDURAS_SUCURSAL(sCAB);
                        }
                    }else{
                        receipt.ISHONDURASSUCURSAL = "No";
                        receipt.ISNOTHONDURASSUCURSAL = "Yes";
                    }

                    if (ticket != null) {
                        // With 2 currency decimals, dec is 100. The total is rounded by this
                        // factor before being spelled out.
                        double dec = cCore.pow(10.0, cCore.currencyDecimals);
                        Float T = ticket.GetCabecera().getImporte();
                        // The rounded total is written in Spanish words with "LEMPIRAS" as the
                        // currency word.
                        String R = pNumberToLetterSpanish.convertNumberToLetter(cCore.round(T, dec).floatValue(), "LEMPIRAS");
                        if (R != null) {
                            // Line width depends on the printer paper size
                            int MAXL = 39;
                            // Width stays 39 when no printer is loaded or the paper size is
                            // neither 2 nor 3 inches.
                            if (dDevices.LoadDevicePRT() != null) {
                                dDevices.LoadDevicePRT();
                                switch (gsDevicePRT.SizeInInches(dDevices.LoadDevicePRT())) {
                                    case 2:
                                        MAXL = 30;
                                        break;
                                    case 3:
                                        MAXL = 39;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            // The wording is wrapped to the paper width, and each piece is added
                            // as a separate total-text line.
                            String[] LINES = pBasics.SplitIntoLines(R, MAXL);
                            for (String A : LINES) {
                                receipt.addTotaltickettexto(A);
                            }
                        }
                    }
                }


                // Region "6" fills the same kind of fields as region "25", but has no amount in
                // words.
                if (pBasics.isEquals("6", REGION)){
                    if (ticket.GetInfoExtraTicket("COLOMBIA_CAI") != null){
                        receipt.COLOMBIA_CAI = ticket.GetInfoExtraTicket("COLOMBIA_CAI").getValor();
                    }else{
                        String VALOR = gsConfigData.GetConfig("CLNT", "FSC_TAX_COLOMBIA_CAI");
                        receipt.COLOMBIA_CAI = VALOR;
                    }

                    if (ticket.GetInfoExtraTicket("COLOMBIA_FECHA_LIMITE") != null){
                        receipt.COLOMBIA_FECHA_LIMITE = ticket.GetInfoExtraTicket("COLOMBIA_FECHA_LIMITE").getValor();
                    }else{
                        String VALOR = gsConfigData.GetConfig("CLNT", "FSC_TAX_COLOMBIA_FECMAX");
                        try{
                            receipt.COLOMBIA_FECHA_LIMITE = pBasics.getStringFromDate(pBasics.getDateFromField(VALOR));
                        }catch (Exception e){
                            receipt.COLOMBIA_FECHA_LIMITE = psCommon.getMasterLanguageString("COLOMBIA_FECHA_NOT_SET");
                        }
                    }

                    String VALORPREFIJO = gsConfigData.GetConfig("CLNT", "FSC_TAX_COLOMBIA_PREFIJO");

                    if (ticket.GetInfoExtraTicket("COLOMBIA_RANGO_DESDE") != null){
                        receipt.COLOMBIA_RANGO_DESDE = ticket.GetInfoExtraTicket("COLOMBIA_RANGO_DESDE").getValor();
                    }else{
                        String VALOR = gsConfigData.GetConfig("CLNT", "FSC_TAX_COLOMBIA_PRIFRA");
                        int v1 = 0;
                        try{
                            v1 = Integer.parseInt(VALOR);
                        }catch (Exception e){}
                        String VALORF = VALORPREFIJO + "-" + new DecimalFormat("00000000").format(v1);
                        receipt.COLOMBIA_RANGO_DESDE = VALORF;
                    }

                    if (ticket.GetInfoExtraTicket("COLOMBIA_RANGO_HASTA") != null){
                        receipt.COLOMBIA_RANGO_HASTA = ticket.GetInfoExtraTicket("COLOMBIA_RANGO_HASTA").getValor();
                    }else{
                        String VALOR = gsConfigData.GetConfig("CLNT", "FSC_TAX_COLOMBIA_ULTFRA");
                        int v1 = 0;
                        try {
                            v1 = Integer.parseInt(VALOR);
                        } catch (Exception e) {
                        }
                        String VALORF = VALORPREFIJO + "-" + new DecimalFormat("00000000").format(v1);
                        receipt.COLOMBIA_RANGO_HASTA = VALORF;
                    }

                    String VALOR = gsConfigData.GetConfig("CLNT", "FSC_TAX_COLOMBIA_SUCURSAL");
                    if (pBasics.isNotNullAndEmpty(VALOR)){
                        receipt.ISCOLOMBIASUCURSAL = "Yes";
                        receipt.ISNOTCOLOMBIASUCURSAL = "No";
                        for (String sCAB : pBasics.StringToArrayList(VALOR)) {
                            receipt.addCOLOMBIA_SUCURSAL(sCAB);
                        }
                    }else{
                        receipt.ISCOLOMBIASUCURSAL = "No";
                        receipt.ISNOTCOLOMBIASUCURSAL = "Yes";
                    }

                }


            }
        }

        /**
         * Stores the tax marker of the line on a supplement.
         */
        protected void AddTaxLetter(
                sdTicketLinea TL,
                TicketData.ReceiptSuplementosData Suplemento) {

            Suplemento.Letra_Impuesto = AddTaxLetter(TL);
        }

        /**
         * Stores the tax marker of the line on a receipt leg.
         */
        protected void AddTaxLetter(
                sdTicketLinea TL,
                TicketData.ReceiptLegData Leg) {

            Leg.Letra_Impuesto = AddTaxLetter(TL);
        }

        /**
         * Returns a one-character tax marker for a line, or " " when no rule applies. Only the
         * first tax of the line is looked at. The checks run in order, and a later matching block
         * overwrites an earlier result.
         */
        protected String AddTaxLetter(sdTicketLinea TL) {
            String LETRA_IMPUESTO = " ";

            if (getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium)
            {
                String CodImp = "";
                // A line with no taxes keeps an empty code, so no tax record is looked up.
                if (TL.GetImpuestos().size()>0)
                    CodImp = ((sdTicketLineaImpuesto) TL.GetImpuestos().get(0)).getImpuesto();
                ContentValues CVV = null;
                if (pBasics.isNotNullAndEmpty(CodImp)){
                    CVV = cTicket.GetImpuestoByCodigo(CodImp);
                }
                LETRA_IMPUESTO = " ";
                if (CVV != null) {
                    // Rates are compared exactly, so only 21, 12, 6 and 0 map to A–D. Any other
                    // rate keeps " ".
                    if (CVV.getAsFloat("PorImpuesto") == 21)
                        LETRA_IMPUESTO = "A";
                    if (CVV.getAsFloat("PorImpuesto") == 12)
                        LETRA_IMPUESTO = "B";
                    if (CVV.getAsFloat("PorImpuesto") == 6)
                        LETRA_IMPUESTO = "C";
                    if (CVV.getAsFloat("PorImpuesto") == 0)
                        LETRA_IMPUESTO = "D";

                } else {
                    LETRA_IMPUESTO = " ";
                }
            }

            if (pBasics.isEquals(gsRegionData.getSelectedRegion(), "26")){

                String CodImp = "";
                if (TL.GetImpuestos().size()>0)
                    CodImp = ((sdTicketLineaImpuesto) TL.GetImpuestos().get(0)).getImpuesto();
                ContentValues CVV = null;
                if (pBasics.isNotNullAndEmpty(CodImp)){
                    CVV = cTicket.GetImpuestoByCodigo(CodImp);
                }
                if (CVV != null) {
                    // Region "26" marks a zero rate "Z" and every other found rate "S". A missing
                    // tax record gives " ".
                    if (CVV.getAsFloat("PorImpuesto") == 0) LETRA_IMPUESTO = "Z";
                    else LETRA_IMPUESTO = "S";
                } else {
                    LETRA_IMPUESTO = " ";
                }
            }

            if (pBasics.isEquals(gsRegionData.getSelectedRegion(), "10")){

                String CodImp = "";
                if (TL.GetImpuestos().size()>0)
                    CodImp = ((sdTicketLineaImpuesto) TL.GetImpuestos().get(0)).getImpuesto();

                if (pBasics.isNotNullAndEmpty(CodImp)){
                    cTicket.GetImpuestoByCodigo(CodImp);
                }


                // Region "10" decides only from the tax code text. The marker is "*" only for code
                // "1", whatever the rate.
                LETRA_IMPUESTO = " ";
                if (pBasics.isEquals(CodImp, "1")) LETRA_IMPUESTO = "*";


            }

            return  LETRA_IMPUESTO;
        }

        /**
         * Adds a discount entry to the receipt for one tax group, but only when its discount base
         * is non-zero. Each matching block adds its own entry, so one group can add more than one.
         */
        protected void AddTaxDto(
                sdTicketImpuesto TI,
                TicketData receipt) {

            TicketData.ReceiptDtoData LegD;

            if (getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium && TI.getDescuentoBase() != 0)
            {
                TicketData.ReceiptDtoData LegD3 = receipt.new ReceiptDtoData();
                LegD = LegD3;
                ContentValues CVV = null;
                if (pBasics.isNotNullAndEmpty(TI.getCodigo_Impuesto())){
                    CVV = cTicket.GetImpuestoByCodigo(TI.getCodigo_Impuesto());
                }
                LegD.Letra_Impuesto = " ";
                if (CVV != null) {
                    // The same exact-rate mapping as the line markers, so a discount entry carries
                    // the letter of its tax group.
                    if (CVV.getAsFloat("PorImpuesto") == 21)
                        LegD.Letra_Impuesto = "A";
                    if (CVV.getAsFloat("PorImpuesto") == 12)
                        LegD.Letra_Impuesto = "B";
                    if (CVV.getAsFloat("PorImpuesto") == 6)
                        LegD.Letra_Impuesto = "C";
                    if (CVV.getAsFloat("PorImpuesto") == 0)
                        LegD.Letra_Impuesto = "D";
                } else {
                    LegD.Letra_Impuesto = " ";
                }
                // The discount total is stored with its sign flipped, so a positive total prints
                // as a negative amount.
                LegD.Descuento = -TI.getDescuentoTotal();
                LegD.Label_Descuento = receipt.label_descuento;
                receipt.AddDto(LegD3);
            }

            if (pBasics.isEquals(gsRegionData.getSelectedRegion(), "26")){
                if (TI.getDescuentoBase() != 0){
                    TicketData.ReceiptDtoData LegD3 = receipt.new ReceiptDtoData();
                    LegD = LegD3;
                    ContentValues CVV = null;
                    if (pBasics.isNotNullAndEmpty(TI.getCodigo_Impuesto())){
                        CVV = cTicket.GetImpuestoByCodigo(TI.getCodigo_Impuesto());
                    }
                    LegD.Letra_Impuesto = " ";
                    if (CVV != null) {
                        // Zero rate gives "Z", and any other found rate gives "S".
                        if (CVV.getAsFloat("PorImpuesto") == 0)
                            LegD.Letra_Impuesto = "Z";
                        else
                            LegD.Letra_Impuesto = "S";
                    } else {
                        LegD.Letra_Impuesto = " ";
                    }
                    LegD.Descuento = -TI.getDescuentoTotal();
                    LegD.Label_Descuento = receipt.label_descuento;
                    receipt.AddDto(LegD3);
                }
            }



            if (pBasics.isEquals(gsRegionData.getSelectedRegion(), "10")){
                if (TI.getDescuentoBase() != 0){
                    TicketData.ReceiptDtoData LegD2 = receipt.new ReceiptDtoData();
                    LegD = LegD2;
                    if (pBasics.isNotNullAndEmpty(TI.getCodigo_Impuesto())){
                        cTicket.GetImpuestoByCodigo(TI.getCodigo_Impuesto());
                    }

                    LegD.Letra_Impuesto = " ";
                    // "*" only for tax code "1", matching the line marker rule of region "10".
                    if (pBasics.isEquals(TI.getCodigo_Impuesto(), "1"))
                        LegD.Letra_Impuesto = "*";
                    LegD.Descuento = -TI.getDescuentoTotal();
                    LegD.Label_Descuento = receipt.label_descuento;
                    receipt.AddDto(LegD2);
                }
            }

        }
    }
}
