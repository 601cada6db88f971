/*
 * Gathers the data for one printed receipt as public, mutable fields: issuer and customer details,
 * totals, tax and payment rows, header and footer lines, country-specific blocks and paired string
 * flags. Callers set scalar fields directly and append repeating rows through the Add… and add…
 * methods. Each of those methods creates its list on first use, so a list nobody appended to stays
 * null. The lists that have a get…Count method report 0 in that case. The row and list types are
 * inner (non-static) classes, so code outside this class must build them from an existing
 * instance, as in ticket.new ReceiptPieData(text); the String overloads do this against the
 * current ticket.
 */
package com.zenvatix.siodroid.commons.structs;

import java.util.ArrayList;

public class TicketData
{
    /**
     * Issuer fields start null, and nothing here fills them, so any reader of an unset field gets
     * null.
     */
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

    /**
     * These fields have no initializer, so they start null; each SUCURSAL list is created only by
     * its own add… method below.
     */
    public String HONDURAS_CAI;
    public String HONDURAS_FECHA_LIMITE;
    public String HONDURAS_RANGO_DESDE;
    public String HONDURAS_RANGO_HASTA;
    public SplittedDataList HONDURAS_SUCURSAL;

    public String COLOMBIA_CAI;
    public String COLOMBIA_FECHA_LIMITE;
    public String COLOMBIA_RANGO_DESDE;
    public String COLOMBIA_RANGO_HASTA;
    public SplittedDataList COLOMBIA_SUCURSAL;


    public String NumFactura = null;
    public String NumCocina = null;
    public String FechaHora = null;
    public String Articulos = null;
    public String Gracias = null;
    public byte[] Logotipo = null;
    /**
     * Amounts are boxed Floats that start at 0F rather than null; if one is later assigned null,
     * unboxing it throws NullPointerException.
     */
    public Float Total = 0F;
    public String Fecha = null;
    public String Hora = null;
    public String Empleado = null;
    public String imprimir_descuento = null;
    public String cortar_papel = null;
    public String cargar_logotipo = null;
    public String label_cliente = null;
    public String nombre_cliente = null;
    public String nif_cliente = null;
	public String nif2_cliente = null;
	public String direccion_cliente = null;
    public String poblacion_cliente = null;
    public String cpostal_cliente = null;
    public String provincia_cliente = null;
    public String telefono_cliente = null;
	public String is_nif2_cliente = null;
	public String isnot_nif2_cliente = null;
    public String label_articulos = null;
    public Float total_subtotal = 0F;
    public Float total_subtotal_con_descuento = 0F;
    public Float total_descuento = 0F;
    public String label_descuento = null;
    public String label_impuesto = null;
    public Float total_entregado = 0F;
    public Float total_cambio = 0F;
    public String imprimir_cliente = null;
    public String no_imprimir_cliente = null;
    public String imprimir_puesto = null;
    public String nombre_puesto = null;
    public String label_facturaabono = null;
    /**
     * Legs is typed as a plain ArrayList, not ReceiptLegDataList, and AddLeg creates a plain
     * ArrayList to match.
     */
    public ArrayList<ReceiptLegData> Legs = null;
    /**
     * Each of these lists stays null until its Add… method runs; use the matching get…Count method
     * rather than calling size() directly.
     */
    public ReceiptImpDataList Imps = null;
    public ReceiptEntDataList Ents = null;
    public ReceiptPieDataList Pies = null;
    public ReceiptCabeceraDataList Cabs = null;
	public ReceiptDtoDataList Dtos = null;
	/**
	 * These lists have no count method, so readers must null-check them; only the add… methods
	 * further down create them.
	 */
	public SplittedDataList germanwork_param1;
	public SplittedDataList germanwork_param2;
	public SplittedDataList germanwork_param3;
	public SplittedDataList germanwork_param4;
	public SplittedDataList totaltickettexto;
	public String germanwork_caption_param1;
	public String germanwork_caption_param2;
	public String germanwork_caption_param3;
	public String germanwork_caption_param4;
	public String germanwork_caption_param5;

    public String imprimir_comensales = null;
    public String imprimir_division = null;
    public Float comensales = 0F;
    public Float dividirentre = 0F;
    public Float importedividir = 0F;
    /**
     * Flags come in IS/ISNOT pairs held as separate strings; nothing in this class keeps a pair
     * opposite, so setting one means setting its partner as well.
     */
    public String ISIVAINCLUIDO = null;
    public String ISNOTIVAINCLUIDO = null;
    public String ISCABECERALIBRE = null;
    public String ISNOTCABECERALIBRE = null;
    public String MUSTPRINTLOGOTIPOCABECERA = null;
    public String MUSTNOTPRINTLOGOTIPOCABECERA = null;
    public String MUSTPRINTLOGOTIPOPIE = null;
    public String MUSTNOTPRINTLOGOTIPOPIE = null;
    /**
     * Unlike most fields here, these two start non-null: the flag is "No" and the barcode text is
     * the empty string.
     */
    public String MUSTPRINTSALEBARCODE = "No";
    public String salebarcode = "";
    public String IMPRIMIRNUMCOCINA = null;
    public String NOIMPRIMIRNUMCOCINA = null;
    public String codigobarras = null;

	public Float tips_ammount = 0F;
	public Float total_with_tips = 0F;
	public String tips_name = null;
	public String ISTIPENABLED = null;
	public String ISTIPENTERED = null;
	public String ISTIPNOTENTERED = null;
	public String imprimir_ss_empleado = null;
	public String ss_puesto = null;
	public String be_signature = null;
	public String plu_count = null;
	public String plu_hash = null;
	public String be_date = null;
	public String be_time = null;
	public String be_numticket = null;
	public String be_totaltickets = null;
	public String br_serialnumber = null;
	public String br_kindofticket = null;
	public String br_sioversion = null;
	public String br_controlemodule = null;
	public String br_vatsigningcard = null;
	public String br_num_plus_total_tickets = null;
    public String trainingticket = null;
	public String CajaCobro = null;
	public String NumFacturaSinCaja = null;
	public String ExtraParam0 = null;
	public String ExtraParam1 = null;
	public String NAMETITLE = null;
	public String NAMEVALUE = null;

	public String ISGERMANWORK =null;
	public String ISNOTGERMANWORK =null;
	public String ISGERMANWORKFILLED=null;
	public String ISNOTGERMANWORKFILLED=null;
    public String ISHONDURASSUCURSAL;
    public String ISNOTHONDURASSUCURSAL;
	public String ISCOLOMBIASUCURSAL;
	public String ISNOTCOLOMBIASUCURSAL;
	public String ISPRIMERAIMPRESION;
	public String ISNOTPRIMERAIMPRESION;
	public String printterminal;
	/**
	 * These pairs start with opposite defaults: full-code printing "Yes"/"No" and named
	 * "No"/"Yes". A fresh ticket therefore reads as full-code and unnamed until both halves are
	 * changed.
	 */
	public String ISFULLCODEPRINTING = "Yes";
	public String ISNOTFULLCODEPRINTING = "No";
	public String ISNAMED = "No";
	public String ISNOTNAMED = "Yes";



	/**
	 * Creates germanwork_param1 on the first call, then appends one SplittedData per call in call
	 * order; two calls give a two-row list. A null argument still adds a row, whose texto is null.
	 */
	public void addGermanWork_param1(String sDescription) {
        if (germanwork_param1 == null) {
			germanwork_param1 = new SplittedDataList();
		}
		germanwork_param1.add(new SplittedData(sDescription));
	}

	public void addGermanWork_param2(String sDescription) {
		if (germanwork_param2 == null) {
			germanwork_param2 = new SplittedDataList();
		}
		germanwork_param2.add(new SplittedData(sDescription));
	}

	public void addGermanWork_param3(String sDescription) {
		if (germanwork_param3 == null) {
			germanwork_param3 = new SplittedDataList();
		}
		germanwork_param3.add(new SplittedData(sDescription));
	}

	public void addGermanWork_param4(String sDescription) {
		if (germanwork_param4 == null) {
			germanwork_param4 = new SplittedDataList();
		}
		germanwork_param4.add(new SplittedData(sDescription));
	}

	/**
	 * Uses the same lazy-create-then-append pattern as the germanwork methods, here for
	 * totaltickettexto.
	 */
	public void addTotaltickettexto(String sDescription) {
		if (totaltickettexto == null) {
			totaltickettexto = new SplittedDataList();
		}
		totaltickettexto.add(new SplittedData(sDescription));
	}
	/**
	 * Fills the list that HONDURAS_SUCURSAL starts as null; there is no count method, so readers
	 * check for null.
	 */
	public void addHONDURAS_SUCURSAL(String sDescription) {
		if (HONDURAS_SUCURSAL == null) {
			HONDURAS_SUCURSAL = new SplittedDataList();
		}
		HONDURAS_SUCURSAL.add(new SplittedData(sDescription));
	}
	/**
	 * Fills the list that COLOMBIA_SUCURSAL starts as null; there is no count method, so readers
	 * check for null.
	 */
	public void addCOLOMBIA_SUCURSAL(String sDescription) {
		if (COLOMBIA_SUCURSAL == null) {
			COLOMBIA_SUCURSAL = new SplittedDataList();
		}
		COLOMBIA_SUCURSAL.add(new SplittedData(sDescription));
	}


	/**
	 * Named list type for text rows, used by the germanwork, totaltickettexto and SUCURSAL fields.
	 */
	public class SplittedDataList
			extends ArrayList<SplittedData>
	{
		public SplittedDataList() {
		}
	}
	/**
	 * One text row; the String constructor stores its argument as given, including null.
	 */
	public class SplittedData {
        public String texto = null;

        public SplittedData() {
        }
        public SplittedData(String sSplittedDescription) {
			texto = sSplittedDescription;
		}
    }

    /**
     * Returns 0 while Legs is still null, so callers can loop over legs without a separate null
     * check.
     */
    public int getLegsCount() {
        return ((Legs == null) ? 0 : (Legs.size()));
    }

    /**
     * Creates Legs on the first call, then appends. There is no duplicate or null check, so the
     * same leg or a null entry can be added and counted more than once.
     */
    public void AddLeg(ReceiptLegData leg) {
        if (Legs == null) {
            Legs = new ArrayList<ReceiptLegData>();
        }
        Legs.add(leg);
    }

    /**
     * Because this overload runs inside TicketData, the new leg's enclosing instance is this
     * ticket.
     */
    public void AddLeg(String sTicketDescription) {

        ReceiptLegData leg = new ReceiptLegData(sTicketDescription);

        AddLeg(leg);

    }

    public class ReceiptLegDataList
        extends ArrayList<ReceiptLegData>
    {
        public ReceiptLegDataList() {
        }
    }

    /**
     * One line item. Its numeric fields have no initializer and start null, unlike the 0F defaults
     * on the ticket; only TicketDescription and the discount and text fields below get explicit
     * values.
     */
    public class ReceiptLegData{
        public String Codigo_Articulo;
        public String Nombre_Articulo;
        public Float Precio_Unitario;
        public Float Precio_Bruto;
        public Float Unidades;
        public String TextoUnidades;
        public Float Precio_Total;
        public String Letra_Impuesto;
        public String TicketDescription = null;
        public String imprime_descuento = null;
        public String Porcentaje_Descuento;
        public Float Importe_Descuento;
        public String Texto_Bruto = null;
        /**
         * Discount flags default to the no-discount state, "No" and "Yes"; change both together.
         */
        public String Is_Descuento = "No";
        public String Is_Not_Descuento = "Yes";
        /**
         * Supplements stay null until AddSuplemento runs; getSuplementosCount returns 0 in that
         * case.
         */
        public ReceiptSuplementosDataList Suplementos = null;
        public String ISWITHDECIMALS;
        public String ISWITHOUTDECIMALS;

        public ReceiptLegData() {
		}

        public ReceiptLegData(String sTicketDescription) {
            TicketDescription = sTicketDescription;
        }

        public int getSuplementosCount() {
            return ((Suplementos == null) ? 0 : (Suplementos.size()));
        }

        /**
         * Creates Suplementos lazily on the first call, then appends in call order without
         * checking for duplicates.
         */
        public void AddSuplemento(ReceiptSuplementosData suplemento) {
            if (Suplementos == null) {
	            Suplementos = new ReceiptSuplementosDataList();
            }
            Suplementos.add(suplemento);
        }

		/**
		 * Called inside the leg, so the new supplement's enclosing instance is the same TicketData
		 * that owns this leg.
		 */
		public void AddSuplemento(String sTicketDescription) {

            ReceiptSuplementosData leg = new ReceiptSuplementosData(sTicketDescription);

            AddSuplemento(leg);

        }

    }


    public class ReceiptSuplementosDataList
        extends ArrayList<ReceiptSuplementosData>
    {
        public ReceiptSuplementosDataList() {
        }
    }

    /**
     * A supplement row attached to a leg, with the same price fields as a leg but no discount
     * fields.
     */
    public class ReceiptSuplementosData
        {
        public String Codigo_Articulo;
        public String Nombre_Articulo;
        public Float Precio_Unitario;
        public Float Precio_Bruto;
        public Float Unidades;
        public Float Precio_Total;
        public String Letra_Impuesto;
        public String texto = null;

        public ReceiptSuplementosData() {
		}

        public ReceiptSuplementosData(String sTicketDescription) {
        }
    }


    /**
     * Returns 0 while Imps is null; the Ents, Pies, Dtos and Cabs counters below follow the same
     * rule.
     */
    public int getImpsCount() {
        return ((Imps == null) ? 0 : (Imps.size()));
    }

    /**
     * Creates Imps on the first call and appends. AddEnt, AddPie, AddDto and AddCabecera use the
     * same lazy pattern on their own lists.
     */
    public void AddImp(ReceiptImpData imp) {
        if (Imps == null) Imps = new ReceiptImpDataList();
        Imps.add(imp);
    }

    /**
     * Builds a row through the String constructor and hands it to AddImp, so list creation stays
     * in one place.
     */
    public void AddImp(String sTicketDescription) {

        ReceiptImpData imp = new ReceiptImpData(sTicketDescription);

        AddImp(imp);

    }

    public int getEntsCount() {
        return ((Ents == null) ? 0 : (Ents.size()));
    }

    public void AddEnt(ReceiptEntData ent) {
        if (Ents == null) Ents = new ReceiptEntDataList();
        Ents.add(ent);
    }

    public void AddEnt(String sTicketDescription) {

        ReceiptEntData ent = new ReceiptEntData(sTicketDescription);

        AddEnt(ent);

    }

	public int getPiesCount() {
        return ((Pies == null) ? 0 : (Pies.size()));
    }

    public void AddPie(ReceiptPieData pie) {
        if (Pies == null) Pies = new ReceiptPieDataList();
        Pies.add(pie);
    }

    public void AddPie(String sTicketDescription) {

        ReceiptPieData pie = new ReceiptPieData(sTicketDescription);

        AddPie(pie);

    }

	public int getDtosCount() {
		return ((Dtos == null) ? 0 : (Dtos.size()));
	}

	public void AddDto(ReceiptDtoData pie) {
		if (Dtos == null) Dtos = new ReceiptDtoDataList();
		Dtos.add(pie);
	}

	public void AddDto(String sTicketDescription) {

		ReceiptDtoData pie = new ReceiptDtoData(sTicketDescription);

		AddDto(pie);

	}

	public int getCabecerasCount() {
        return ((Cabs == null) ? 0 : (Cabs.size()));
    }

    public void AddCabecera(ReceiptCabeceraData cab) {
        if (Cabs == null) Cabs = new ReceiptCabeceraDataList();
        Cabs.add(cab);
    }

    public void AddCabecera(String sTicketDescription) {

        ReceiptCabeceraData cab = new ReceiptCabeceraData(sTicketDescription);

        AddCabecera(cab);

    }

    public class ReceiptImpDataList
        extends ArrayList<ReceiptImpData>
    {
        public ReceiptImpDataList() {
        }
    }

    /**
     * One tax row: its amounts start at 0F and its labels and RECARGOPRESENT start null.
     */
    public class ReceiptImpData
        {
        public Float base_imponible = 0F;
        public String porcentaje = null;
        public Float cuota_impuesto = 0F;
        public String nombre_impuesto = null;
        public String porcentaje_recargo = null;
        public Float recargo_impuesto = 0F;
        public String RECARGOPRESENT = null;

        public ReceiptImpData() {
		}

        public ReceiptImpData(String sTicketDescription) {
        }
    }

    public class ReceiptEntDataList
        extends ArrayList<ReceiptEntData>
    {
        public ReceiptEntDataList() {
        }
    }

    /**
     * One entry row holding a text field and an amount, which starts at 0F.
     */
    public class ReceiptEntData
        {
        public String medio_pago = null;
        public Float importe = 0F;

        public ReceiptEntData() {
		}

        public ReceiptEntData(String sTicketDescription) {
        }
    }

    public class ReceiptPieDataList
        extends ArrayList<ReceiptPieData>
    {
        public ReceiptPieDataList() {
        }
    }

    /**
     * Footer text row; the String constructor stores its argument as texto.
     */
    public class ReceiptPieData
        {
        public String texto = null;

        public ReceiptPieData() {
		}

        public ReceiptPieData(String sTicketDescription) {
            texto = sTicketDescription;
        }
    }

	public class ReceiptDtoDataList
			extends ArrayList<ReceiptDtoData>
	{
		public ReceiptDtoDataList() {
		}
	}

	/**
	 * Discount row: Descuento starts at 0F, and its two strings start null.
	 */
	public class ReceiptDtoData
	{
		public String Label_Descuento = null;
		public Float Descuento = 0F;
		public String Letra_Impuesto = null;

		public ReceiptDtoData() {
		}

		public ReceiptDtoData(String sTicketDescription) {
		}
	}

    public class ReceiptCabeceraDataList
        extends ArrayList<ReceiptCabeceraData>
    {
        public ReceiptCabeceraDataList() {
        }
    }

    /**
     * Header text row; the String constructor stores its argument as texto.
     */
    public class ReceiptCabeceraData
        {
        public String texto = null;

        public ReceiptCabeceraData() {
		}

        public ReceiptCabeceraData(String sTicketDescription) {
            texto = sTicketDescription;
        }
    }
}
