package com.zenvatix.siodroid.commons.persistence;

import com.zenvatix.siobase.common.pBasics;
import com.zenvatix.siobase.data.gsConfigData;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class cTicket {

	// ========================================================
	// Adds and removes tip payment lines on a ticket and offers proforma printing overloads
	public class zTicket {
		
		//-------------------------------------------------------------------
		public void PrintProforma(sdTicket ticket, int TipoTicket, Boolean CutPaper) throws IOException {
			// Uses the printer language when no language is given.
			PrintProforma(ticket, TipoTicket, CutPaper, cCore.LanguageIdPrinter);
		}
		
		// =====================================================

		protected void addPropina(sdTicket TICKET) {
			if (TICKET != null) {
				// Tips are added here only when they are activated ("S") and set to automatic
				// ("A").
				if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "TIPS_ACTIVATED"), "S") && pBasics.isEquals(gsConfigData.GetConfig("CLNT", "TIPS_MANUALAUTO"), "A")) {
					
					String CODIGOPAGO_ANTERIOR = gsConfigData.GetConfig("CLNT", "TIPS_CODIGOPAGO");
					String PORCENTAJE_ANTERIOR = gsConfigData.GetConfig("CLNT", "TIPS_PORCENTAJE");
					String MESAS_ANTERIOR = gsConfigData.GetConfig("CLNT", "TIPS_SOLOMESAS");
					String NUM_COMENSALES = gsConfigData.GetConfig("CLNT", "TIPS_COMENSALES");


					// A non-numeric diner count or percentage throws inside this block, and the
					// ticket is then left without a tip line.
					try {
						int nCom = Integer.valueOf(NUM_COMENSALES);
						// The tip applies only when the ticket has at least the configured number
						// of diners.
						if (TICKET.GetCabecera().getComensales() >= nCom) {
							Float F1 = TICKET.GetCabecera().getImporte();
							Float F2 = Float.valueOf(PORCENTAJE_ANTERIOR);

							// The tip is a percentage of the ticket amount. For example, an amount
							// of 50 with a percentage of 10 gives 5.
							Float F3 = F1 * F2 / 100;

							sdTicketPago tNew;
							// With "N", every ticket gets the tip. Otherwise only tickets with a
							// non-empty puesto get it.
							if (pBasics.isEquals(MESAS_ANTERIOR, "N")) {
								tNew = TICKET.AddLineaPago();
								tNew.Freeze();
								tNew.setUsuarioCreacion(cCore._CodigoUsuario);
								// Creation time is stored as 14 digits, from the year down to the
								// second.
								SimpleDateFormat postFormater = new SimpleDateFormat("yyyyMMddHHmmss");
								tNew.setFechaCreacion(postFormater.format(new Date()));
								// The line number is the payment count read after AddLineaPago is
								// called.
								tNew.setLinea(TICKET.GetPagosTicket().size());
								tNew.setMedioPago(CODIGOPAGO_ANTERIOR);
								tNew.setMedioPago_Nombre(cTicket.getNombreMedio(CODIGOPAGO_ANTERIOR));
								tNew.setEstado("A");
								tNew.setDivisa(gsConfigData.GetConfig("CLNT", "DIVISA"));
								// The amount, the currency amount and the total received all take
								// the same tip value.
								tNew.setImporte(F3);
								tNew.setImporteDivisa(F3);
								tNew.setTotalRecibido(F3);
								tNew.setCajaCobro(gsConfigData.GetConfig("CAJA", "CAJA"));
								tNew.UnFreeze();
							} else {
								if (pBasics.isNotNullAndEmpty(TICKET.GetCabecera().getPuesto())) {
									tNew = TICKET.AddLineaPago();
									tNew.Freeze();
									tNew.setUsuarioCreacion(cCore._CodigoUsuario);
									SimpleDateFormat postFormater = new SimpleDateFormat("yyyyMMddHHmmss");
									tNew.setFechaCreacion(postFormater.format(new Date()));
									tNew.setLinea(TICKET.GetPagosTicket().size());
									tNew.setMedioPago(CODIGOPAGO_ANTERIOR);
									tNew.setMedioPago_Nombre(cTicket.getNombreMedio(CODIGOPAGO_ANTERIOR));
									tNew.setEstado("A");
									tNew.setDivisa(gsConfigData.GetConfig("CLNT", "DIVISA"));
									tNew.setImporte(F3);
									tNew.setImporteDivisa(F3);
									tNew.setTotalRecibido(F3);
									tNew.setCajaCobro(gsConfigData.GetConfig("CAJA", "CAJA"));
									tNew.UnFreeze();
								}
							}
						}
					} catch (Exception e) {

					}
				}
			}
		}

        //-------------------------------------------------------------------
        protected void addPropinaDeprecated(sdTicket TICKET) {

            if (TICKET!=null) {

                // Unlike addPropina, this method has no diner or puesto check, and a bad
                // percentage throws to the caller.
                if (pBasics.isEquals(gsConfigData.GetConfig("CLNT", "TIPS_ACTIVATED"), "S") && pBasics.isEquals(gsConfigData.GetConfig("CLNT", "TIPS_MANUALAUTO"), "A")) {

                    String CODIGOPAGO_ANTERIOR = gsConfigData.GetConfig("CLNT", "TIPS_CODIGOPAGO");
                    String PORCENTAJE_ANTERIOR = gsConfigData.GetConfig("CLNT", "TIPS_PORCENTAJE");
                    Float F1 = TICKET.GetCabecera().getImporte();
                    Float F2 = Float.valueOf(PORCENTAJE_ANTERIOR);

                    Float F3 = F1 * F2 / 100;

                    sdTicketPago tNew = TICKET.AddLineaPago();
                    tNew.Freeze();
                    tNew.setUsuarioCreacion(cCore._CodigoUsuario);
                    SimpleDateFormat postFormater = new SimpleDateFormat("yyyyMMddHHmmss");
                    tNew.setFechaCreacion(postFormater.format(new Date()));
                    tNew.setLinea(TICKET.GetPagosTicket().size());
                    tNew.setMedioPago(CODIGOPAGO_ANTERIOR);
                    tNew.setMedioPago_Nombre(cTicket.getNombreMedio(CODIGOPAGO_ANTERIOR));
                    tNew.setEstado("A");
                    tNew.setDivisa(gsConfigData.GetConfig("CLNT", "DIVISA"));
                    tNew.setImporte(F3);
                    tNew.setImporteDivisa(F3);
                    tNew.setTotalRecibido(F3);
                    tNew.setCajaCobro(gsConfigData.GetConfig("CAJA", "CAJA"));
                    tNew.UnFreeze();
                }
            }
        }

		// =====================================================
		// Removes every payment line whose state is not "T"
		protected void removePropina(sdTicket TICKET) {
			boolean Encontrado = true;

			// A removal shifts the later indexes, so the scan restarts from the start after each
			// one. The loop ends once a full pass removes nothing or no payment lines are left.
			while ((TICKET.GetPagosTicket().size()>0) && Encontrado) {
				Encontrado = false;
				for (int i=0; i<TICKET.GetPagosTicket().size(); i++) {
					if (!pBasics.isEquals(TICKET.GetPagosTicket().get(i).getEstado(), "T")) {
						TICKET.GetPagosTicket().remove(TICKET.GetPagosTicket().get(i));
						Encontrado = true;
						break;
					}
				}
			}
		}

		//-------------------------------------------------------------------
		public void PrintProforma(sdTicket ticket, int TipoTicket, Boolean CutPaper, int IDIOMA) throws IOException  {
			PrintProforma(ticket, TipoTicket, CutPaper, IDIOMA, true);
		}
	}
}
