package com.zenvatix.siodroid.commons.persistence;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.common.pLogger;
import com.zenvatix.siobase.common.psCommon;
import com.zenvatix.siobase.components.devices.gsDevicePRT;
import com.zenvatix.siobase.components.devices.gsDeviceQManager;
import com.zenvatix.siobase.components.printerlib.CustomPrinterEngine;
import com.zenvatix.siobase.components.printerlib.TemplateManager;
import com.zenvatix.siobase.components.viewlib.CustomViewEngine;
import com.zenvatix.siobase.data.database.gsGenericDataLogger;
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

public class cTicket
{
/**
 * Passed to GetPaymentCodebarInfo to tell a proforma from a normal ticket.
 */
private enum PrintKind {
    Ticket,
    Proforma
};

public class zTicket
{
	public String ConnectionId = "main";

	/**
	 * Font sizes applied to the Belgian log rendering.
	 */
	float SIZECOMPRESS = 11;
	float SIZENORMAL = 15;

	/**
	 * Builds a proforma receipt from the ticket. It sends the receipt to the printer only when a
	 * printer device exists and PRINT is true, and under the Belgian engine it also writes a
	 * rendered copy to the log.
	 */
	public void PrintProforma(sdTicket ticket, int TipoTicket, Boolean CutPaper, int IDIOMA, boolean PRINT) throws IOException{
		if (ticket!=null){
			// On the "main" connection the action is logged with false, on any other connection
			// with true.
			if (pBasics.isEquals("main", ConnectionId))
				gsGenericDataLogger.addActionLog("PROF", "P", cCore._CodigoUsuario, false, "", ticket.GetCabecera().getImporte());
			else
				gsGenericDataLogger.addActionLog("PROF", "P", cCore._CodigoUsuario, true, "", ticket.GetCabecera().getImporte());
		}

		gsGenericDataSource gds_Empresa = new gsGenericDataSource(null);
		gds_Empresa.setConnectionId("main");
		gds_Empresa.setQuery("SELECT * from t0_Empresa");
		gds_Empresa.ActivateDataConnection();

		Cursor CurrentEmpresa = gds_Empresa.GetCursor().getCursor();
		// With no company row, CurrentEmpresa is null: header fields stay empty and the footer
		// falls back to a fixed thank-you line.
		if (CurrentEmpresa.getCount()>0){
			CurrentEmpresa.moveToFirst();
		}else{
			CurrentEmpresa=null;
		}

		String PruebaReceipt = "PruebaReceipt";

		TemplateManager templateManager = new TemplateManager();
		templateManager.PrintLanguage = IDIOMA;

		gsDevicePRT DevicePRT = dDevices.LoadDevicePRT();
		// Without a configured printer the default character map asset is used.
		if (DevicePRT == null) {
			templateManager.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
		}
		else {
			templateManager.Init(cCore.context.getAssets().open(DevicePRT.Get_Command_Characters()));
		}
		templateManager.DevicePRT = DevicePRT;

		// TipoTicket 1 to 6 selects ProformaN.xml; any other value loads no template.
		switch (TipoTicket){
			case 6:
				templateManager.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "Proforma6.xml", cTicket.getRegionPrefixForPrinting())), "ES", PruebaReceipt);
				break;
			case 5:
				templateManager.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "Proforma5.xml", cTicket.getRegionPrefixForPrinting())), "ES", PruebaReceipt);
				break;
			case 4:
				templateManager.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "Proforma4.xml", cTicket.getRegionPrefixForPrinting())), "ES", PruebaReceipt);
				break;
			case 3:
				templateManager.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "Proforma3.xml", cTicket.getRegionPrefixForPrinting())), "ES", PruebaReceipt);
				break;
			case 2:
				templateManager.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "Proforma2.xml", cTicket.getRegionPrefixForPrinting())), "ES", PruebaReceipt);
				break;
			case 1:
				templateManager.LoadTemplate(cCore.context.getAssets().open(gsDevicePRT.constructPath(DevicePRT, "Proforma1.xml", cTicket.getRegionPrefixForPrinting())), "ES", PruebaReceipt);
				break;
		}

		//CARGAR EL TICKET
		TicketData receipt = new TicketData();

		receipt.BetType = "multiple";

		if (CutPaper) {receipt.cortar_papel = "Yes";}
		else {receipt.cortar_papel = "No";}

		if (CurrentEmpresa!=null) {

			// The logo blob is sent only while the printer is not marked initialized. This method
			// marks it initialized at the end of every call, even when nothing was printed.
			if (!cTicket.getPRINTERINITIALIZED(DevicePRT)) {
				receipt.Logotipo = CurrentEmpresa.getBlob(CurrentEmpresa.getColumnIndex("Imagen"));
				receipt.cargar_logotipo = "Yes";
			} else {
				receipt.Logotipo = null;
				receipt.cargar_logotipo = "No";
			}

			// The device setting can still suppress the logo after the check above.
			if (DevicePRT != null) {
				if (!DevicePRT.Get_Command_PrintLogotipo()) {
					receipt.Logotipo = null;
					receipt.cargar_logotipo = "No";
				}
			}

			String FormatoCabecera = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("UsaCabeceraLibre"));

			if (pBasics.isEquals(FormatoCabecera, "S")) {
				receipt.ISCABECERALIBRE = "Yes";
				receipt.ISNOTCABECERALIBRE = "No";
				String CABEC = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("CabeceraLibre"));
				for (String sCAB : pBasics.StringToArrayList(CABEC)) {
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
				if (gsRegionData.GetConfigBoolean("NIF")) {
					receipt.NIF = cCore.getMasterLanguageString("NIF:", IDIOMA) + " " + CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("NIF"));
				} else receipt.NIF = "";
			}

			// Receipt number is the till plus "/" plus the formatted ticket number; any failure
			// leaves it empty.
			try{receipt.NumFactura =ticket.GetCabecera().getCaja() + "/" + cCore.dFormat.format(ticket.GetCabecera().getNumticket());}catch(Exception e){receipt.NumFactura ="";}
			receipt.NumFacturaSinCaja =cCore.dFormat.format(ticket.GetCabecera().getNumticket());
			receipt.CajaCobro=ticket.GetCabecera().getCaja();
			// An unreadable creation date falls back to the current date; the time line below does
			// the same.
			try{receipt.Fecha = pBasics.getStringFromDate(pBasics.getDateFromField(ticket.GetCabecera().getFechaCreacion()));}catch(Exception e){receipt.Fecha = pBasics.getStringFromDate(new Date());}
			try{receipt.Hora = pBasics.getStringFromTime(pBasics.getDateFromField(ticket.GetCabecera().getFechaCreacion()));}catch(Exception e){receipt.Hora = pBasics.getStringFromTime(new Date());}
			// HORA "N" hides the time, except under the Belgian engine, which always keeps it.
			if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "HORA"), "N"))
				if (cTicket.getFiscalEngineInternal()!=cCore.FISCAL_ENGINES.Belgium)
					receipt.Hora ="";
			receipt.Empleado = ticket.GetCabecera().getUsuarioCobro_Nombre();

		}else{
			receipt.ISCABECERALIBRE = "No";
			receipt.ISNOTCABECERALIBRE = "Yes";
		}

		// Paired with removePropina near the end. Everything in between reads the ticket in the
		// state addPropina leaves it.
		addPropina(ticket);

		cTicket.GetPaymentCodebarInfo(ticket,PrintKind.Proforma, receipt);

		// An empty Puesto code suppresses the place line.
		if (!pBasics.isNotNullAndEmpty(ticket.GetCabecera().getPuesto())){
			receipt.imprimir_puesto = "No";
			receipt.nombre_puesto = "";
		}else {
			receipt.imprimir_puesto = "Yes";
			receipt.nombre_puesto = ticket.GetCabecera().getPuesto_Nombre();
		}

		// Diners print only when nonzero and MODELO is "1".
		if (ticket.GetCabecera().getComensales()!=0 && "1".equals(gsConfigData.GetConfig("CLNT", "MODELO"))){
			receipt.imprimir_comensales = "Yes";
			receipt.comensales = (float)ticket.GetCabecera().getComensales();
		}else{			 
			receipt.imprimir_comensales = "No";
		}			

		// Split info prints only when DividirEntre is set and nonzero.
		if (ticket.GetCabecera().getDividirEntre()!=null && ticket.GetCabecera().getDividirEntre()!=0){
			receipt.imprimir_division = "Yes";
			receipt.dividirentre = ticket.GetCabecera().getDividirEntre();
			receipt.importedividir = ticket.GetCabecera().getTotalDividir();
		}else{
			receipt.imprimir_division = "No";
		}
		
		receipt.label_articulos= cCore.getMasterLanguageString("Artículos:",IDIOMA);
			
		// total_subtotal is reset to 0 in both branches because the line loop below accumulates it
		// item by item, and supplements included.
		if (ticket.GetDtosTicket().size()>0){
			receipt.imprimir_descuento = "Yes";
			receipt.total_subtotal = ticket.GetCabecera().getImporte_Bruto();
			receipt.label_descuento = ticket.GetDtosTicket().get(0).getDescuento_Nombre();

			//para no mostrar 2 importes, en el caso de DTOS en totales
			//en la linea de artículos y en la de subtotal ponemos 0
			receipt.total_subtotal=0f;

		}else{
			receipt.imprimir_descuento = "No";
			receipt.total_subtotal = 0f;
		}


		// Region "18" uses fixed English labels, and a negative total switches the label to
		// refund.
		if (pBasics.isEquals(gsRegionData.getSelectedRegion(),"18")){
			//PRO FORMA TICKET
			if (ticket.GetCabecera().getImporte() >= 0) receipt.label_facturaabono = "PRO FORMA TICKET:";
			else receipt.label_facturaabono = "PRO FORMA REFUND:";
		}else{
			//PROFORMA
			receipt.label_facturaabono = cCore.getMasterLanguageString("Num. Proforma:",IDIOMA);
		}
		
		int PLU_COUNT = 0;

		String IMPPRECIO0 = gsConfigData.GetConfig("CLNT", "PRECIO0");
		if (cTicket.getFiscalEngineInternal()==cCore.FISCAL_ENGINES.Belgium){
			IMPPRECIO0 = "S";
		}

		ArrayList<DtosImp> DTOSIMP = new ArrayList<DtosImp>();

		synchronized (ticket.lineasLockObject)
		{
			for( sdTicketLinea TL : ticket.GetLineasTicket()){

				// Lines in state "D" and lines of type "3" never reach the receipt.
				if (!pBasics.isNotNullAndEquals(TL.getEstado(),"D") && !pBasics.isNotNullAndEquals(TL.getTipo(),"3")){

					// Cleared for every sale line, so discount rows merge only within one line and
					// its own supplements, never across different lines.
					DTOSIMP.clear();

					// Lines totalling 0 are dropped unless PRECIO0 is "S"; under the Belgian
					// engine they are always printed.
					if (!pBasics.isEquals(IMPPRECIO0, "S") && TL.getImporteTotal()==0)
						continue;

					// PLU_COUNT counts each printed line once more when it carries a line
					// discount. Supplements are not counted. Skipped zero-price lines are not
					// counted either.
					PLU_COUNT++;
					TicketData.ReceiptLegData Leg = receipt.new ReceiptLegData();

					Leg.Codigo_Articulo = TL.getCodigoArticulo();

					FillProductLine(Leg);

					if (pBasics.isNotNullAndEmpty(TL.getNombre()))
						Leg.Nombre_Articulo = TL.getNombre();
					else
						Leg.Nombre_Articulo = TL.getNombreArticulo();

					Leg.Unidades = TL.getUnidades();

					// ImpuestoIncluido "S" prints tax-included amounts. Anything else prints base
					// amounts, and the subtotal is summed from the same figures.
					if (pBasics.isEquals(ticket.GetCabecera().getImpuestoIncluido(),"S")){
						Leg.Precio_Unitario = TL.getImporteArticulo();
						Leg.Precio_Bruto = TL.getUnidades() * TL.getImporteArticulo();
						Leg.Precio_Total = TL.getImporteTotal();
						receipt.total_subtotal = receipt.total_subtotal+TL.getImporteTotal();
					}else{
						Leg.Precio_Unitario = TL.ImporteArticuloBase;
						Leg.Precio_Bruto = TL.getUnidades() * TL.ImporteArticuloBase;
						Leg.Precio_Total = TL.ImporteTotalBase;
						receipt.total_subtotal = receipt.total_subtotal+TL.ImporteTotalBase;
					}
					
					// The exact float comparison decides whether a gross amount is printed: 2 at
					// 3.50 with total 7.00 prints nothing, with total 6.30 it prints the gross
					// 7.00.
					if (TL.getImporteTotal().equals(TL.getUnidades()*TL.getImporteArticulo()))
						Leg.Texto_Bruto="";
					else
						Leg.Texto_Bruto = cCore.nFormat.format(Leg.Precio_Bruto);

					if (TL.getPorcentajeDescuento()!=null && TL.getPorcentajeDescuento()!=0){
						PLU_COUNT++;
						Leg.imprime_descuento="Yes";
						// The percent is negated before formatting, so a 10 percent discount is
						// shown with a leading minus sign followed by "%".
						Leg.Porcentaje_Descuento = cCore.percentFormat.format(TL.getPorcentajeDescuento()*-1)+"%";
					}else{
						// Blank padding rather than an empty string is used when the line has no
						// discount.
						Leg.Porcentaje_Descuento = "       ";
						Leg.imprime_descuento="No";
					}

					AddTaxLetter(TL,Leg);

					receipt.AddLeg(Leg);

					// One discount row is emitted per tax code of the line. Its Precio_Bruto is
					// the negative difference, e.g. 2 units at 3.50 with total 6.30 gives -0.70. A
					// later supplement with the same first tax code adds into that row instead of
					// making a new one.
					if (TL.getPorcentajeDescuento()!=null && TL.getPorcentajeDescuento()!=0){
						TicketData.ReceiptLegData Leg1 = null;
						String CODIMP = null;
						if (TL.GetImpuestos().size()>0) CODIMP = TL.GetImpuestos().get(0).getImpuesto();
						if (CODIMP!=null){
							for (DtosImp DI: DTOSIMP){
								if (pBasics.isEquals(CODIMP,DI.COD_IMP)) Leg1 = DI.LEG_IMP;
							}
						}

						// A line with no tax entries has a null CODIMP, so it is never stored in
						// DTOSIMP and always gets its own discount row. The row label keeps the
						// percent of whichever item created it, even if merged items used other
						// percents.
						if (Leg1==null){
							Leg1 = receipt.new ReceiptLegData();
							Leg1.Codigo_Articulo = "";

							FillProductLine(Leg1);

							Leg1.Nombre_Articulo = cCore.getMasterLanguageString("Descuento",IDIOMA)+": (%) "+ cCore.percentFormat.format(TL.getPorcentajeDescuento())+"%";
							Leg1.Precio_Unitario = 0f;
							Leg1.Precio_Total = 0f;
							Leg1.Precio_Bruto = TL.getImporteTotal()-TL.getUnidades()*TL.getImporteArticulo();
							Leg1.Letra_Impuesto = Leg.Letra_Impuesto;
							Leg1.Porcentaje_Descuento = "       ";
							Leg1.imprime_descuento="No";
							Leg1.Is_Descuento = "Yes";
							Leg1.Is_Not_Descuento = "No";
							if (TL.getImporteTotal().equals(TL.getUnidades()*TL.getImporteArticulo()))
								Leg1.Texto_Bruto="";
							else
								Leg1.Texto_Bruto = cCore.nFormat.format(Leg1.Precio_Bruto);
							receipt.AddLeg(Leg1);

							if (CODIMP!=null){DtosImp DI = new DtosImp(); DI.COD_IMP = CODIMP; DI.LEG_IMP = Leg1; DTOSIMP.add(DI);}
						}else{
							Leg1.Precio_Bruto = Leg1.Precio_Bruto + TL.getImporteTotal()-TL.getUnidades()*TL.getImporteArticulo();
							if (TL.getImporteTotal().equals(TL.getUnidades()*TL.getImporteArticulo()))
								Leg1.Texto_Bruto="";
							else
								Leg1.Texto_Bruto = cCore.nFormat.format(Leg1.Precio_Bruto);
						}
					}

					for(sdTicketLinea TSUP : TL.GetSuplementos()){

						TicketData.ReceiptSuplementosData Suplemento = receipt.new ReceiptSuplementosData();
						Suplemento.Codigo_Articulo = TSUP.getCodigoArticulo();
						Suplemento.Nombre_Articulo = TSUP.getNombreArticulo();
						Suplemento.Unidades = TSUP.getUnidades();

						if (pBasics.isEquals(ticket.GetCabecera().getImpuestoIncluido(),"S")){
							Suplemento.Precio_Unitario = TSUP.getImporteArticulo();
							Suplemento.Precio_Bruto = TSUP.getUnidades() * TSUP.getImporteArticulo();
							Suplemento.Precio_Total = TSUP.getImporteTotal();
							receipt.total_subtotal = receipt.total_subtotal+TSUP.getImporteTotal();
						}else{
							Suplemento.Precio_Unitario = TSUP.ImporteArticuloBase;
							Suplemento.Precio_Bruto = TSUP.getUnidades() * TSUP.ImporteArticuloBase;
							Suplemento.Precio_Total = TSUP.ImporteTotalBase;
							receipt.total_subtotal = receipt.total_subtotal+TSUP.ImporteTotalBase;
						}
						
						AddTaxLetter(TSUP,Suplemento);

						Leg.AddSuplemento(Suplemento);

						if (TSUP.getPorcentajeDescuento()!=null && TSUP.getPorcentajeDescuento()!=0){
							if (TSUP.getPorcentajeDescuento()!=null && TSUP.getPorcentajeDescuento()!=0){
								TicketData.ReceiptLegData Leg1 = null;
								String CODIMP = null;
								if (TSUP.GetImpuestos().size()>0) CODIMP = TSUP.GetImpuestos().get(0).getImpuesto();
								if (CODIMP!=null){
									for (DtosImp DI: DTOSIMP){
										if (pBasics.isEquals(CODIMP,DI.COD_IMP)) Leg1 = DI.LEG_IMP;
									}
								}

								if (Leg1==null){
									Leg1 = receipt.new ReceiptLegData();
									Leg1.Codigo_Articulo = "";

									FillProductLine(Leg1);

									Leg1.Nombre_Articulo = cCore.getMasterLanguageString("Descuento",IDIOMA)+": (%) "+ cCore.percentFormat.format(TSUP.getPorcentajeDescuento())+"%";
									Leg1.Precio_Unitario = 0f;
									Leg1.Precio_Total = 0f;
									Leg1.Precio_Bruto = TSUP.getImporteTotal()-TSUP.getUnidades()*TSUP.getImporteArticulo();
									Leg1.Letra_Impuesto = Suplemento.Letra_Impuesto;
									Leg1.Porcentaje_Descuento = "       ";
									Leg1.imprime_descuento="No";
									Leg1.Is_Descuento = "Yes";
									Leg1.Is_Not_Descuento = "No";
									if (TSUP.getImporteTotal().equals(TSUP.getUnidades()*TSUP.getImporteArticulo()))
										Leg1.Texto_Bruto="";
									else
										Leg1.Texto_Bruto = cCore.nFormat.format(Leg1.Precio_Bruto);
									receipt.AddLeg(Leg1);

									if (CODIMP!=null){DtosImp DI = new DtosImp(); DI.COD_IMP = CODIMP; DI.LEG_IMP = Leg1; DTOSIMP.add(DI);}
								}else{
									Leg1.Precio_Bruto = Leg1.Precio_Bruto + TSUP.getImporteTotal()-TSUP.getUnidades()*TSUP.getImporteArticulo();
									if (TSUP.getImporteTotal().equals(TSUP.getUnidades()*TSUP.getImporteArticulo()))
										Leg1.Texto_Bruto="";
									else
										Leg1.Texto_Bruto = cCore.nFormat.format(Leg1.Precio_Bruto);
								}
							}
						}
					}
				}
			}

		}

		receipt.Total = ticket.GetCabecera().getImporte();
					
		synchronized (ticket.descuentosLockObject) {
			if(ticket.GetDtosTicket().size()>0){
				
				// Both branches compute total_subtotal_con_descuento from the positive discount
				// before the sign flip below. Example without tax included: subtotal 100, ticket
				// total 99 with 9 of taxes gives discount 100-(99-9)=10, subtotal after discount
				// 90, printed discount -10.
				if (pBasics.isEquals(ticket.GetCabecera().getImpuestoIncluido(),"S")){
					receipt.total_descuento = ticket.GetCabecera().getImporte_Descuentos();
					receipt.total_subtotal_con_descuento = receipt.total_subtotal - receipt.total_descuento;
				}else{
					Float TOTALTICKETCONIMPUESTOS = ticket.GetCabecera().getImporte();
					Float TOTALIMPUESTOS = 0f;

					for( sdTicketImpuesto TI : ticket.GetImpuestosTicket()){
						if (pBasics.isEquals(TI.getTipo(),"N")){
							// TipoImpuesto "1" counts only the quota, "3" adds the surcharge too.
							// Linear taxes ("I"/"F") count only their quota under either type. Any
							// other type leaves TOTALIMPUESTOS at 0.
							if (pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(),"1")){TOTALIMPUESTOS = TOTALIMPUESTOS+TI.getCuota();}
							if (pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(),"3")){TOTALIMPUESTOS = TOTALIMPUESTOS+TI.getCuota()+TI.getRecargo();}
						}
						if (pBasics.isEquals(TI.getTipo(),"I") ||  pBasics.isEquals(TI.getTipo(),"F")){
							if (pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(),"1") || pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(),"3")){TOTALIMPUESTOS = TOTALIMPUESTOS+TI.getCuota();}
						}
					}
					receipt.total_descuento = receipt.total_subtotal-(TOTALTICKETCONIMPUESTOS-TOTALIMPUESTOS);
					receipt.total_subtotal_con_descuento = receipt.total_subtotal - receipt.total_descuento;
				}
		
				receipt.total_descuento = receipt.total_descuento*-1;
			
			}else{
				receipt.total_descuento = 0f;
				receipt.total_subtotal_con_descuento = receipt.total_subtotal - receipt.total_descuento;
			}
		}

		//pagos----------------------------
		if ( pBasics.isEquals(gsConfigData.GetConfig("CLNT", "TIPS_ACTIVATED"),"S") )
			receipt.ISTIPENABLED="Yes";
		else
			receipt.ISTIPENABLED="No";
		Float ENTREGADO = new Float (0f);
		Boolean HAYTIPS = false;
		synchronized (ticket.pagosLockObject) {
			for (sdTicketPago TP : ticket.GetPagosTicket())
			{
				// Only payments in state "A" or "T" count here and in the payment list further
				// down.
				if (TP.getEstado().equals("A") || TP.getEstado().equals("T"))
				{
					// Payments whose medium type is "P" are tips. They add to tips_ammount, not to
					// the amount handed over, and the last tip medium names the tip.
					if (!pBasics.isEquals( cTicket.getTipoMedio(TP.getMedioPago()), "P"))
						ENTREGADO=ENTREGADO+TP.getImporte();
					else{
						receipt.tips_ammount=receipt.tips_ammount+TP.getImporte();
						receipt.tips_name = cTicket.getNombreMedio(TP.getMedioPago());
						
						//si es automatico, se comprueba si es el porcentaje sobre la venta y te lo pone
						//en tanto por ciento, en el nombre del medio
						if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "TIPS_MANUALAUTO"), "A")){
							String PORCENTAJE_ANTERIOR = gsConfigData.GetConfig("CLNT", "TIPS_PORCENTAJE");

							Float F1 = ticket.GetCabecera().getImporte();
							Float F2 = Float.valueOf(PORCENTAJE_ANTERIOR);
							Float F3 = F1*F2/100f;
							try{
								if (receipt.tips_ammount.floatValue()==F3.floatValue())
									receipt.tips_name+=" "+PORCENTAJE_ANTERIOR+"%";
							}catch (Exception e){};								
					
						}

						HAYTIPS = true;
					}
				}
			}
		}
		if (HAYTIPS){
			receipt.ISTIPENTERED="Yes";
			receipt.ISTIPNOTENTERED="No";}
		else
		{
			receipt.ISTIPENTERED="No";
			receipt.ISTIPNOTENTERED="Yes";
			receipt.tips_name=cCore.getMasterLanguageString("Propina");
		}

		receipt.total_entregado = ENTREGADO;
		
		receipt.total_with_tips=receipt.Total + receipt.tips_ammount;

		receipt.total_cambio = cTicket.CalcularCambio(ticket);

		//impuestos----------------------------
		synchronized (ticket.impuestosTicketLockObject) {
			for( sdTicketImpuesto TI : ticket.GetImpuestosTicket()){

				if (pBasics.isEquals(TI.getTipo(),"N")){
					if (pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(),"1")){
						TicketData.ReceiptImpData Leg = receipt.new ReceiptImpData();

						Leg.base_imponible = TI.getBase_Imponible();
						Leg.porcentaje = cCore.percentFormat3dec.format(TI.getPorcentaje())+"%";
						Leg.cuota_impuesto = TI.getCuota();
						Leg.nombre_impuesto = cTicket.GetNombreImpuesto(TI.getCodigo_Impuesto());
						Leg.RECARGOPRESENT = "No";

						receipt.AddImp(Leg);						
					}

					// Tax type "2" adds no tax row.
					if (pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(),"2")){
					}

					if (pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(),"3")){
						TicketData.ReceiptImpData Leg = receipt.new ReceiptImpData();

						Leg.base_imponible = TI.getBase_Imponible();
						Leg.porcentaje = cCore.percentFormat3dec.format(TI.getPorcentaje())+"%";
						Leg.cuota_impuesto = TI.getCuota();
						Leg.nombre_impuesto = cTicket.GetNombreImpuesto(TI.getCodigo_Impuesto());
						Leg.RECARGOPRESENT = "Yes";
						Leg.porcentaje_recargo = cCore.percentFormat3dec.format(TI.getPorcentajeRECARGO())+"%";
						Leg.recargo_impuesto = TI.getRecargo();

						receipt.AddImp(Leg);
						break;
					}
				}

				//IMPUESTO LINEAL
				if (pBasics.isEquals(TI.getTipo(),"I") ||  pBasics.isEquals(TI.getTipo(),"F")){
					if (pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(),"1") || pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(),"3")){

						TicketData.ReceiptImpData Leg = receipt.new ReceiptImpData();
						Leg.base_imponible = TI.getBase_Imponible();
						// Linear taxes show the amount with four decimals and no "%" sign.
						Leg.porcentaje = cCore.percentFormat4dec.format(TI.getImpuestoLineal());
						Leg.cuota_impuesto = TI.getCuota();
						Leg.nombre_impuesto = cTicket.GetNombreImpuesto(TI.getCodigo_Impuesto());
						Leg.RECARGOPRESENT = "No";

						receipt.AddImp(Leg);						

					}

					if (pBasics.isEquals(ticket.GetCabecera().getTipoImpuesto(),"2")){
					}
				}

				// Called for every tax entry, whatever its type.
				AddTaxDto(TI,receipt);
				
			}
		}

		synchronized (ticket.pagosLockObject) {
			for (sdTicketPago TP : ticket.GetPagosTicket())
			{
				if (TP.getEstado().equals("A") || TP.getEstado().equals("T"))
				{
					TicketData.ReceiptEntData Leg = receipt.new ReceiptEntData();

					Leg.medio_pago = TP.getMedioPago_Nombre();
					Leg.importe = TP.getImporte();

					receipt.AddEnt(Leg);
				}
			}
		}

		//Lineas Belgicas
		if (cCore.fiscalEngineRunning== cCore.FISCAL_ENGINES.Belgium){
			receipt.imprimir_ss_empleado = "Yes";
			receipt.ss_puesto = cTicket.getSSOCUsuario(ticket.GetCabecera().getUsuarioCobro());
			
			receipt.plu_count="";

			receipt.be_signature="";
			// Overwrites the creation date and time set earlier with the current moment.
			receipt.Fecha = pBasics.getStringFromDateDDMMYYYY(new Date());
			receipt.Hora = pBasics.getStringFromTimeHHMMSS(new Date());
			synchronized (ticket.infoextraLockObject) {
				for( sdTicketInfoExtra TIE : ticket.GetInfoExtraTicket()){
					if (pBasics.isEquals(TIE.getClase(),"FB_SIGNATURE")){
						receipt.be_signature=TIE.getValor();
					}
					if (pBasics.isEquals(TIE.getClase(),"PLU_HASH")){
						String AA = TIE.getValor();
						if (AA!=null){
							// Only the last 8 characters of the hash are printed; e.g.
							// "ABCDEFGHIJ" prints "CDEFGHIJ". A null value prints empty.
							if (AA.length()>8) receipt.plu_hash = AA.substring(AA.length()-8); else receipt.plu_hash = AA;
						}else{
								receipt.plu_hash = "";
						}
					}
					if (pBasics.isEquals(TIE.getClase(),"BFB_DATE")){
						// A value that does not parse as yyyyMMdd is printed as stored. The time
						// block below does the same with HHmmss.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
						Date dd = new Date();
						dd = null;
						try {
								dd = sdf.parse(TIE.getValor());
						} catch (ParseException e) {
						}
						if (dd!=null) receipt.be_date = pBasics.getStringFromDateDDMMYYYY(dd); else receipt.be_date = TIE.getValor();
					}
					if (pBasics.isEquals(TIE.getClase(),"BFB_TIME")){
						SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
						Date dd = new Date();
						dd = null;
						try {
								dd = sdf.parse(TIE.getValor());
						} catch (ParseException e) {
						}
						if (dd!=null) receipt.be_time = pBasics.getStringFromTimeHHMMSS(dd); else receipt.be_time = TIE.getValor();
					}
					if (pBasics.isEquals(TIE.getClase(),"BFB_VCSTICKETCOUNTER")){
						receipt.be_numticket=TIE.getValor();
					}
					if (pBasics.isEquals(TIE.getClase(),"BFB_VCSTICKETCOUNTERTOTAL")){
						receipt.be_totaltickets=TIE.getValor();
					}

					if (pBasics.isEquals(TIE.getClase(),"BFB_PRODUCTIONNUMBER")){
						receipt.br_controlemodule=TIE.getValor();
					}						
					if (pBasics.isEquals(TIE.getClase(),"BFB_VCSIDENTIFICATION")){
						receipt.br_vatsigningcard=TIE.getValor();
					}						
				}

				receipt.br_serialnumber= cTicket.CompoundBelgiumSerialNumber();
				// The sign of the total picks the kind: zero or positive is "PS", negative is
				// "PR".
				if (ticket.GetCabecera().getImporte() >= 0) receipt.br_kindofticket = "PS"; else receipt.br_kindofticket = "PR";
				receipt.br_sioversion = cTicket.GetVersion();

			}
			receipt.plu_count=String.valueOf(PLU_COUNT);
			int _count=0;
			// Non-numeric counters become 0. For example, "12" and "340" print as "12/340".
			try{_count=Integer.parseInt(receipt.be_numticket);}catch (Exception e){};
			int _total=0;
			try{_total=Integer.parseInt(receipt.be_totaltickets);}catch (Exception e){};
			
			// The pattern "0" prints whole numbers with no grouping.
			DecimalFormat DF = new DecimalFormat("0", psCommon.siodroidDecimalFormatSymbols);
			String FINAL = DF.format(_count)+"/"+DF.format(_total);
			receipt.br_num_plus_total_tickets=FINAL;


		}else{
			receipt.imprimir_ss_empleado = "No";
		}
		
		//pie libre
		if (CurrentEmpresa!=null) {				
			String PIE = CurrentEmpresa.getString(CurrentEmpresa.getColumnIndex("PieLibre"));			
			for( String sPIE : pBasics.StringToArrayList(PIE)){
				receipt.AddPie(sPIE);
			}
		}else{
			TicketData.ReceiptPieData Pie= receipt.new ReceiptPieData();
			Pie.texto=cCore.getMasterLanguageString("Gracias por su Compra",IDIOMA);
			receipt.AddPie(Pie);
		}

		//ocultar el cliente
		if (pBasics.isNotNullAndEmpty(ticket.GetCabecera().getCliente())){
			ContentValues CLIENTE = cTicket.GetClienteByCodigo(ticket.GetCabecera().getCliente());

			receipt.imprimir_cliente = "Yes";
			receipt.no_imprimir_cliente = "No";
			// A customer code with no matching record prints placeholder name, address and
			// zero-filled identifiers.
			if(CLIENTE!=null){
				receipt.nombre_cliente=CLIENTE.getAsString("Nombre");
				receipt.direccion_cliente=CLIENTE.getAsString("Direccion");
				receipt.poblacion_cliente=CLIENTE.getAsString("Poblacion");
				receipt.cpostal_cliente=CLIENTE.getAsString("CPostal");
				receipt.provincia_cliente=CLIENTE.getAsString("Provincia");
				receipt.nif_cliente=CLIENTE.getAsString("NIF");
				receipt.nif2_cliente=CLIENTE.getAsString("NIF2");
				receipt.telefono_cliente=CLIENTE.getAsString("Telefono");                            
				// NIF2 flags are set as a pair so the template can test either form.
				if (!pBasics.isNotNullAndEmpty(CLIENTE.getAsString("NIF2"))){
					receipt.is_nif2_cliente="No";
					receipt.isnot_nif2_cliente = "Yes";
				}
				else{
					receipt.is_nif2_cliente="Yes";
					receipt.isnot_nif2_cliente = "No";
				}
			}else{
				receipt.nombre_cliente=cCore.getMasterLanguageString("NOMBRE_DEL_CLIENTE");
				receipt.direccion_cliente=cCore.getMasterLanguageString("DIRECCION_DEL_CLIENTE");
				receipt.poblacion_cliente=cCore.getMasterLanguageString("POBLACION_DEL_CLIENTE");
				receipt.cpostal_cliente="00000";
				receipt.provincia_cliente=cCore.getMasterLanguageString("PROVINCIA_DEL_CLIENTE");
				receipt.nif_cliente="000000000";
				receipt.nif2_cliente = "";
				receipt.telefono_cliente="000000000";
				receipt.is_nif2_cliente="No";
				receipt.isnot_nif2_cliente = "Yes";
			}
		}else{
			receipt.imprimir_cliente = "No";
			receipt.no_imprimir_cliente = "Yes";
			receipt.is_nif2_cliente="No";
			receipt.isnot_nif2_cliente = "Yes";
		}

		//Limpiamos la propina al finalizar
		removePropina(ticket);

		// Without a printer device nothing is printed and the Belgian log is not written.
		if (DevicePRT!=null){

			if (DevicePRT.getPrintCabecera()){
				receipt.MUSTPRINTLOGOTIPOCABECERA = "Yes";
				receipt.MUSTNOTPRINTLOGOTIPOCABECERA = "No";
			}else{
				receipt.MUSTPRINTLOGOTIPOCABECERA= "No";
				receipt.MUSTNOTPRINTLOGOTIPOCABECERA = "Yes";
			}
			if (DevicePRT.getPrintPie()){
				receipt.MUSTPRINTLOGOTIPOPIE = "Yes";
				receipt.MUSTNOTPRINTLOGOTIPOPIE = "No";
			}else{
				receipt.MUSTPRINTLOGOTIPOPIE = "No";
				receipt.MUSTNOTPRINTLOGOTIPOPIE = "Yes";
			}
			//ISIVAINCLUIDO - para poner cartel de IVA incluido
			if (cCacheTarifa.GetTarifaIVAINCLUIDO(ticket.GetCabecera().getTarifa())){
				receipt.ISIVAINCLUIDO = "Yes";
				receipt.ISNOTIVAINCLUIDO = "No";
			}else{
				receipt.ISIVAINCLUIDO= "No";
				receipt.ISNOTIVAINCLUIDO = "Yes";
			}

			//IMPRIMIR TICKET
			if (PRINT){
				// Local data is filled in just before sending, after every field above has been
				// set.
				FillTicketWithLocalData(receipt, ticket);
				CustomPrinterEngine Engine = new CustomPrinterEngine( DevicePRT.getResolvedPort(), pBasics.BaudFromEnum(DevicePRT.getPortSpeed()), DevicePRT);
				Engine.setDataToPrint(receipt);
				Engine.Print(templateManager, "ES", PruebaReceipt, gsDeviceQManager.QManagerNewInstance());
			}
			
			if (cTicket.getFiscalEngineInternal()==cCore.FISCAL_ENGINES.Belgium){

				//Cargamos el Template para la GUARDAR el LOG
				com.zenvatix.siobase.components.viewlib.TemplateManager templateManagerLog = new com.zenvatix.siobase.components.viewlib.TemplateManager();
				templateManagerLog.PrintLanguage = cCore.LanguageIdPrinter;

				double AA = pBasics.getScreenInches((Activity) psCommon.context)-3;
				if (AA<0) AA=0;
				float fCorrector = (float)(1+(0.0667f * AA));
				templateManagerLog.sizeCompress = 7.9f*fCorrector;
				templateManagerLog.sizeNormal = 12.0f*fCorrector;

				templateManagerLog.sizeCompress = SIZECOMPRESS;
				templateManagerLog.sizeNormal = SIZENORMAL;

				gsDevicePRT DevicePRTLog = dDevices.LoadDevicePRT();
				if (DevicePRTLog == null) {
					templateManagerLog.Init(cCore.context.getAssets().open("xml/InternationalChars.xml"));
				}
				else {
					templateManagerLog.Init(cCore.context.getAssets().open(DevicePRTLog.Get_Command_Characters()));
				}

				templateManagerLog.DevicePRT = DevicePRTLog;

				// The slash is added only for a non-empty prefix, so the path is
				// "xml/Proforma1.xml" without one and "xml/R/Proforma1.xml" with prefix "R".
				String REGION_PREFIX = cTicket.getRegionPrefixForPrinting();
				if (pBasics.isNotNullAndEmpty(REGION_PREFIX)) REGION_PREFIX+="/";

				switch (TipoTicket){
					case 6:
						templateManagerLog.LoadTemplate(cCore.context.getAssets().open("xml/"+REGION_PREFIX+"Proforma6.xml"),"ES", PruebaReceipt, "xml/Proforma6.xml");
						break;
					case 5:
						templateManagerLog.LoadTemplate(cCore.context.getAssets().open("xml/"+REGION_PREFIX+"Proforma5.xml"),"ES", PruebaReceipt, "xml/Proforma5.xml");
						break;
					case 4:
						templateManagerLog.LoadTemplate(cCore.context.getAssets().open("xml/"+REGION_PREFIX+"Proforma4.xml"),"ES", PruebaReceipt, "xml/Proforma4.xml");
						break;
					case 3:
						templateManagerLog.LoadTemplate(cCore.context.getAssets().open("xml/"+REGION_PREFIX+"Proforma3.xml"),"ES", PruebaReceipt, "xml/Proforma3.xml");
						break;
					case 2:
						templateManagerLog.LoadTemplate(cCore.context.getAssets().open("xml/"+REGION_PREFIX+"Proforma2.xml"),"ES", PruebaReceipt, "xml/Proforma2.xml");
						break;
					case 1:
						templateManagerLog.LoadTemplate(cCore.context.getAssets().open("xml/"+REGION_PREFIX+"Proforma1.xml"),"ES", PruebaReceipt, "xml/Proforma1.xml");
						break;
				}

				FillTicketWithLocalData(receipt, ticket);

				CustomViewEngine EngineLog = new CustomViewEngine();

				EngineLog.setDataToPrint(receipt);

				try {
					// Failures while rendering the log are printed and swallowed; the paper
					// receipt was already sent.
					ArrayList<com.zenvatix.siobase.components.viewlib.TemplateManager.TemplateCreatedItem> tCIL = EngineLog.Print(templateManagerLog, "ES", PruebaReceipt);
					pLogger.AddRawEntry(GetTextFromCreatedItems(tCIL));
				}catch (Exception e){e.printStackTrace();}

			}
			//fin belgica
		}

		cTicket.setPRINTERINITIALIZED(true);

		// The cursor from this source is read up to the footer block, so closing must stay after
		// that.
		if (gds_Empresa!=null){
			gds_Empresa.CloseDataConnection();gds_Empresa.Destroy();
		}

	}

	/**
	 * Maps a tax code to the discount row already emitted for it within the current line.
	 */
	class DtosImp{
		String COD_IMP;
		TicketData.ReceiptLegData LEG_IMP;
	}
}

}
