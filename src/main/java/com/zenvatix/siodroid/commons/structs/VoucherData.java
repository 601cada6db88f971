/*
 * Gathers the data for one printed card-payment voucher as public, mutable fields: issuer details,
 * totals, tip and signature flags, and card transaction values such as terminal, merchant,
 * authorization and card data. Header and footer lines are appended through AddCabecera and
 * AddPie, which create their list on first use. The matching count methods return 0 while a list
 * is still null. The text row classes are inner classes, so outside code must create them from an
 * existing voucher instance.
 */
package com.zenvatix.siodroid.commons.structs;

import java.util.ArrayList;

public class VoucherData
{
    public String BetType = null;
    public String NombreFiscal = null;
    public String NombreEmpresa = null;
    public String Direccion = null;
    public String Poblacion = null;
    public String Provincia = null;
    public String CPostal = null;
    public String Telefono = null;
    public String Fax = null;
    public String Email = null;
    public String NIF = null;
    public String NumFactura = null;
    public String Fecha = null;
    public String Hora = null;
    public byte[] Logotipo = null;
    public Float Total = 0F;
    public String cortar_papel = null;
    public String cargar_logotipo = null;
    public String label_cliente = null;
    public String nombre_cliente = null;
    public String nif_cliente = null;
    public String direccion_cliente = null;
    public String poblacion_cliente = null;
    public String cpostal_cliente = null;
    public String provincia_cliente = null;
    public String imprimir_cliente = null;
    public VoucherPieDataList Pies = null;
    public VoucherCabeceraDataList Cabs = null;
    public String ISCABECERALIBRE = null;
    public String ISNOTCABECERALIBRE = null;
    public String MUSTPRINTLOGOTIPOCABECERA = null;
    public String MUSTNOTPRINTLOGOTIPOCABECERA = null;
    public String MUSTPRINTLOGOTIPOPIE = null;
    public String MUSTNOTPRINTLOGOTIPOPIE = null;
    public String codigobarras = null;

    /**
     * The tip amounts start at 0F, and the IS/ISNOT flag strings start null; nothing here keeps
     * each pair opposite.
     */
    public Float tips_ammount = 0F;
    public Float total_with_tips = 0F;
    public String tips_name = null;
    public String ISTIPENABLED = null;
    public String ISTIPNOTENABLED = null;
    public String ISTIPENTERED = null;
    public String ISTIPNOTENTERED = null;

    public String ISTIPNEEDED = null;
    public String ISNOTTIPNEEDED = null;

	/**
	 * Most transaction strings start as "" so they can be printed without a null check.
	 * carholderName, carholderNumber, carholderExpires, traceNumber, referenceNumber and
	 * transactionTime have no initializer and start null.
	 */
	public String terminalID="";
    public String merchantID = "";
    public String transactionStringDate = "";
    public String transactionStringTime = "";
    public String carholderName;
    public String carholderNumber;
    public String carholderExpires;
    public String carholderType = "";
    public String transactionAmount = "";
    public String authCode = "";
    public String RRN = "";
    public String AID = "";
    public String cardBrand = "";
    public String transactionType = "";
    public String transactionResult = "";
    public String entryMethod = "";
    public String purchaseSequence = "";
    public String ownerLiteral = "";
    public String traceNumber;
    public String referenceNumber;
    public String transactionSymbol = "";

    public String ISSIGNATURENEEDED = null;
    public String ISNOTSIGNATURENEEDED = null;

    /**
     * Signature bytes stay null unless set; check for null before reading this field.
     */
    public byte[] carholderSignature = null;
    public String transactionTime;

    public String ISEMBEDDED = null;
    public String ISNOTEMBEDDED = null;

    /**
     * Returns 0 while Pies is null, so the footer loop needs no separate null check.
     */
    public int getPiesCount() {
        return ((Pies == null) ? 0 : (Pies.size()));
    }

    /**
     * Creates Pies on the first call, then appends in call order without checking for duplicates.
     */
    public void AddPie(VoucherPieData pie) {
        if (Pies == null) Pies = new VoucherPieDataList();
        Pies.add(pie);
    }

    /**
     * Wraps the text in a VoucherPieData whose enclosing instance is this voucher, then uses
     * AddPie.
     */
    public void AddPie(String sTicketDescription) {

        VoucherPieData pie = new VoucherPieData(sTicketDescription);

        AddPie(pie);

    }

    /**
     * Returns 0 while Cabs is null, the same rule as for the footer.
     */
    public int getCabecerasCount() {
        return ((Cabs == null) ? 0 : (Cabs.size()));
    }

    /**
     * Creates Cabs lazily on the first call, then appends in call order.
     */
    public void AddCabecera(VoucherCabeceraData cab) {
        if (Cabs == null) Cabs = new VoucherCabeceraDataList();
        Cabs.add(cab);
    }

    public void AddCabecera(String sTicketDescription) {

        VoucherCabeceraData cab = new VoucherCabeceraData(sTicketDescription);

        AddCabecera(cab);

    }

    public class VoucherPieDataList
        extends ArrayList<VoucherPieData>
    {
        public VoucherPieDataList() {
        }
    }

    /**
     * Footer text row; the String constructor stores its argument unchanged, null included.
     */
    public class VoucherPieData
        {
        public String texto = null;

        public VoucherPieData() {
		}

        public VoucherPieData(String sTicketDescription) {
            texto = sTicketDescription;
        }
    }

    public class VoucherCabeceraDataList
        extends ArrayList<VoucherCabeceraData>
    {
        public VoucherCabeceraDataList() {
        }
    }

    /**
     * Header text row; the String constructor stores its argument unchanged, null included.
     */
    public class VoucherCabeceraData
        {
        public String texto = null;

        public VoucherCabeceraData() {
		}

        public VoucherCabeceraData(String sTicketDescription) {
            texto = sTicketDescription;
        }
    }
}
